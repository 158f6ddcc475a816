/*
 * Holds one process-wide list of CallInfoAttributes behind a lazily created instance.
 * getContactInfos returns the live list, and clear puts in a new empty list instead of emptying
 * the old one, so earlier holders keep their entries.
 */
package com.dravilix.calldetailblocker;

import com.dravilix.calldetailblocker.util.CallInfoAttributes;

import java.util.ArrayList;

public class ContentSession {
	private static ContentSession contentSession;
	private  ArrayList<CallInfoAttributes> ContactInfos=new ArrayList<CallInfoAttributes>();

	private ContentSession() {
	}

	public static ContentSession getInstance() {
		if (contentSession == null) {
			contentSession = new ContentSession();
		}
		return contentSession;
	}

	public ArrayList<CallInfoAttributes> getContactInfos() {
		return ContactInfos;
	}
	
	public void clear(){
		
		this.ContactInfos=new ArrayList<CallInfoAttributes>();
	}
	public void setContactInfos(ArrayList<CallInfoAttributes> contactInfos) {
		ContactInfos = contactInfos;
	}
	
	
	
}
