/*
 * Bean of plain getters and setters with no logic or checks. A single City field sits beside a
 * list of TellInfo_city entries, each of which holds one city name.
 */
package com.dravilix.calldetailblocker.util;

import java.util.List;

/**
 * What is known of a phone number: the contact, the carrier, the circle (region) and the number's
 * series in the carriers database.
 */
public class TelInfo {
	private String Number;
	private String ContactName;
	private String Carrier;
	private String TelCircle;
	private String NumberType;
	/**
	 * The only numeric field; the rest are strings.
	 */
	private int NumSeries;
	private String City;
	/**
	 * The field shares its type's name. Java keeps the two apart, so TellInfo_city in a
	 * declaration means the type, and in an expression it means this field.
	 */
	private List<TellInfo_city> TellInfo_city;

	public String getNumber() {
		return Number;
	}

	public void setNumber(String number) {
		Number = number;
	}

	public String getContactName() {
		return ContactName;
	}

	public void setContactName(String contactName) {
		ContactName = contactName;
	}

	public String getCarrier() {
		return Carrier;
	}

	public void setCarrier(String carrier) {
		Carrier = carrier;
	}

	public String getTelCircle() {
		return TelCircle;
	}

	public void setTelCircle(String telCircle) {
		TelCircle = telCircle;
	}

	public String getNumberType() {
		return NumberType;
	}

	public void setNumberType(String numberType) {
		NumberType = numberType;
	}

	public void setNumSeries(int numSeries) {
		NumSeries = numSeries;
	}

	public String getCity() {
		return City;
	}

	public List<TellInfo_city> getTellInfo_city() {
		return TellInfo_city;
	}

	public void setTellInfo_city(List<TellInfo_city> tellInfo_city) {
		TellInfo_city = tellInfo_city;
	}
}
