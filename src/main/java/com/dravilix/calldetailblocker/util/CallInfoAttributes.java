/*
 * Data holder with getters and setters and no logic, used for both call-log rows and contacts.
 * Almost every value is kept as a string, whatever its source type, and nothing is checked or
 * converted. ImageUri is the only typed field.
 */
package com.dravilix.calldetailblocker.util;

import android.net.Uri;

/**
 * One call-log row or one contact, as the lists and dialogs show it.
 */
public class CallInfoAttributes {
	private String ID;
	private String ContactName;
	private String NUMBER;
	private Uri ImageUri;
	private String Location;
	/**
	 * Together with NUMBER, this is what CallLogScreen passes to the caller-detail dialog when a
	 * call row is tapped.
	 */
	private String CACHED_NAME;
	private String DATE;
	private String TYPE;
	private String DURATION;
	private String NEW;
	private String CACHED_NUMBER_LABEL;
	private String CACHED_NUMBER_TYPE;

	public void setID(String iD) {
		ID = iD;
	}

	public String getContactName() {
		return ContactName;
	}

	public void setContactName(String contactName) {
		ContactName = contactName;
	}

	public String getNUMBER() {
		return NUMBER;
	}

	public void setNUMBER(String nUMBER) {
		NUMBER = nUMBER;
	}

	public Uri getImageUri() {
		return ImageUri;
	}

	public void setImageUri(Uri imageUri) {
		ImageUri = imageUri;
	}

	public String getLocation() {
		return Location;
	}

	public void setLocation(String location) {
		Location = location;
	}

	public String getCACHED_NAME() {
		return CACHED_NAME;
	}

	public void setCACHED_NAME(String cACHED_NAME) {
		CACHED_NAME = cACHED_NAME;
	}

	public String getDATE() {
		return DATE;
	}

	public void setDATE(String dATE) {
		DATE = dATE;
	}

	public String getTYPE() {
		return TYPE;
	}

	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}

	public void setDURATION(String dURATION) {
		DURATION = dURATION;
	}

	public void setNEW(String nEW) {
		NEW = nEW;
	}

	public void setCACHED_NUMBER_LABEL(String cACHED_NUMBER_LABEL) {
		CACHED_NUMBER_LABEL = cACHED_NUMBER_LABEL;
	}

	public void setCACHED_NUMBER_TYPE(String cACHED_NUMBER_TYPE) {
		CACHED_NUMBER_TYPE = cACHED_NUMBER_TYPE;
	}
}
