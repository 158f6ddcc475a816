/*
 * One city name, as an element of a TelInfo's city list.
 */
package com.dravilix.calldetailblocker.util;

public class TellInfo_city {
	private String City;

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}
}
