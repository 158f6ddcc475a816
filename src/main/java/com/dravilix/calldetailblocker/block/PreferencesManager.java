/*
 * Stores and reads two strings, a pin and a key, in one private shared-preferences file. Each
 * method fetches that file afresh, so the class holds no state. A getter returns null when its
 * value was never set.
 */
package com.dravilix.calldetailblocker.block;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {

	
	private static final String PREF_NAME="pref";

	public static void setPin(Context context, String pin){
		SharedPreferences pref =context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor= pref.edit();
		editor.putString("pin", pin);
		// commit finishes writing to storage before it returns, unlike apply.
		editor.commit();
	}
	public static String getPin(Context context){
		SharedPreferences pref =context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// A null default here means no pin was ever stored.
		return pref.getString("pin", null);
	}
	
	public static void setKey(Context context, String key){
		SharedPreferences pref =context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor= pref.edit();
		editor.putString("key", key);
		editor.commit();
	}
	public static String getKey(Context context){
		SharedPreferences pref =context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.getString("key", null);
	}
	
	
	
}
