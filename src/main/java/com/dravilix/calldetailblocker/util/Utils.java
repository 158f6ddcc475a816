/*
 * Looks up caller details for phone numbers, groups recent calls by location, and stores a set of
 * settings. getDetailOfCaller and getCountryInfo parse a number with libphonenumber. For Indian
 * numbers they first try a local database lookup through getIndiaNumDetail, then fall back to the
 * offline geocoder and carrier mapper in getNumDetailFromLib. getLatestCallLogDetails reads the
 * last week of the call log and tags each call with the circle from getDetailOfCaller.
 * getDataHeader, getDataChild and sortByComparator then turn that list into location headers and
 * per-location groups ordered by group size; sortByComparator needs the map from getDataChild to
 * hold every header. The remaining methods format times and read or write values in one private
 * SharedPreferences file.
 */
package com.dravilix.calldetailblocker.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.format.DateUtils;

import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.dravilix.calldetailblocker.R;
import com.dravilix.calldetailblocker.db.DatabaseHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Utils {

	/**
	 * Compared against the first three characters of a number in getIndiaNumDetail; only numbers
	 * starting with exactly this prefix reach the database lookup.
	 */
	public static final String INDIA_CODE = "+91";

	/**
	 * Names the SharedPreferences file that every setter and getter below opens at call time, so
	 * assigning a new value moves all stored settings to a different file.
	 */
	public static String APP_Name = "Caller Location";

	/**
	 * GINGERBREAD_MR1 is API 10, so this is true from API 11 up, the same range hasHoneycomb
	 * reports.
	 */
	public static boolean aboveGingerbread() {
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Returns the contact name, number type, circle and carrier for a number, or null when the
	 * contacts query yields no cursor. The number is parsed as given, with the US as default
	 * region, so it needs a leading plus and country code to be read as Indian.
	 */
	public static TelInfo getDetailOfCaller(Context context,
			String incomingnumber) {

		TelInfo mPhoneInfo = new TelInfo();
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		PhoneNumberOfflineGeocoder geocoder = PhoneNumberOfflineGeocoder
				.getInstance();
		PhoneNumberToCarrierMapper carrierMapper = PhoneNumberToCarrierMapper
				.getInstance();
		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(incomingnumber));

		String[] projection = new String[] {
				ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup._ID };

		Cursor cursor = context.getContentResolver().query(uri, projection,
				null, null, null);

		// A null cursor makes this method return null instead of a TelInfo, so callers must check
		// for null.
		if (cursor == null) {
			mPhoneInfo = null;
		} else {
			try {
				// If several contacts match, each non-null name overwrites the previous one, so
				// the last matching row's name is kept.
				if (cursor.moveToFirst()) {
					do {
						String contactName = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
						if (contactName != null) {
							mPhoneInfo.setContactName(contactName);
						}
					} while (cursor.moveToNext());
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {

				// The "US" region only applies to numbers without a leading plus; "+919876543210"
				// parses with country code 91 and region "IN".
				PhoneNumber numberProto = phoneUtil.parse(incomingnumber, "US");
				String countryname = phoneUtil.getRegionCodeForNumber(numberProto);
				if(countryname!=null && countryname.equals("IN")){
					PhoneNumberType numberType = phoneUtil
							.getNumberType(numberProto);
					// For fixed lines the library is asked first; the fallback call repeats the
					// same two lookups when either came back null.
					if (numberType.equals(PhoneNumberType.FIXED_LINE)) {
						mPhoneInfo.setNumberType("FIXED_LINE");
						String numberCircle = geocoder.getDescriptionForNumber(
								numberProto, Locale.ENGLISH);
						mPhoneInfo.setTelCircle(numberCircle);
						String numberCarrier = carrierMapper
								.getNameForNumber(numberProto, Locale.ENGLISH);
						mPhoneInfo.setCarrier(numberCarrier);
						if (mPhoneInfo.getCarrier() == null
								|| mPhoneInfo.getTelCircle() == null) {
							mPhoneInfo = getNumDetailFromLib(geocoder,
									carrierMapper, mPhoneInfo, numberProto);
						}
					}

					else if (numberType.equals(PhoneNumberType.MOBILE)) {

						// getIndiaNumDetail can throw, for example on a number shorter than seven
						// characters; the empty catch keeps mPhoneInfo as it was, and the null
						// check below fills circle and carrier from the library.
						try {
							mPhoneInfo.setNumberType("MOBILE");
							mPhoneInfo = getIndiaNumDetail(incomingnumber,
									mPhoneInfo, context);
						} catch (Exception e) {
						}
						if (mPhoneInfo.getCarrier() == null
								|| mPhoneInfo.getTelCircle() == null) {
							mPhoneInfo = getNumDetailFromLib(geocoder,
									carrierMapper, mPhoneInfo, numberProto);
						}
					} else if (numberType
							.equals(PhoneNumberType.FIXED_LINE_OR_MOBILE)) {

						try {
							mPhoneInfo.setNumberType("FIXED_LINE_OR_MOBILE");
							mPhoneInfo = getIndiaNumDetail(incomingnumber,
									mPhoneInfo, context);
						} catch (Exception e) {
						}
						if (mPhoneInfo.getCarrier() == null
								|| mPhoneInfo.getTelCircle() == null) {
							mPhoneInfo = getNumDetailFromLib(geocoder,
									carrierMapper, mPhoneInfo, numberProto);

						}

					} else if (numberType.equals(PhoneNumberType.UNKNOWN)
							|| numberType.equals(PhoneNumberType.UAN)
							|| numberType.equals(PhoneNumberType.TOLL_FREE)) {
						// Unlike getCountryInfo, which stores the literal "UNKNOWN", this stores
						// the localized unknown string.
						mPhoneInfo.setNumberType(context
								.getString(R.string.unKnown));
						mPhoneInfo = getNumDetailFromLib(geocoder, carrierMapper,
								mPhoneInfo, numberProto);

					} else {
						// Other types, such as PREMIUM_RATE or VOIP, get a circle and carrier but
						// no number type.
						mPhoneInfo = getNumDetailFromLib(geocoder, carrierMapper,
								mPhoneInfo, numberProto);
					}
				}else{
					// Non-Indian numbers, and ones with no region, skip the database and use only
					// the library.
					mPhoneInfo = getNumDetailFromLib(geocoder, carrierMapper, mPhoneInfo, numberProto);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Set after the try, so the original input is recorded even when parsing fails and
			// nothing else was filled in.
			mPhoneInfo.setNumber(incomingnumber);
		}
		return mPhoneInfo;

	}

	/**
	 * Does the same type-based lookup as getDetailOfCaller but without the contacts query, and
	 * never returns null. On a parse failure it returns whatever fields were set before the
	 * exception.
	 */
	public static TelInfo getCountryInfo(String incomingnumber,
			Context mContext) {
		TelInfo mPhoneInfo = new TelInfo();
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		PhoneNumberOfflineGeocoder geocoder = PhoneNumberOfflineGeocoder
				.getInstance();
		PhoneNumberToCarrierMapper carrierMapper = PhoneNumberToCarrierMapper
				.getInstance();
		// The number is first normalized by UiUtiltity.getNumberWithCountryCode, and every later
		// parse and lookup uses that result rather than the raw input.
		String fullNumber = UiUtiltity.getNumberWithCountryCode(incomingnumber, mContext);
		try {
			PhoneNumber numberProto = phoneUtil.parse(fullNumber, "US");
			// A null region code makes this comparison throw, and the outer catch then returns a
			// TelInfo with no fields set.
			if (phoneUtil.getRegionCodeForNumber(numberProto).equals("IN")) {
				PhoneNumberType numberType = phoneUtil.getNumberType(numberProto);
				if (numberType.equals(PhoneNumberType.FIXED_LINE)) {
					try {
						mPhoneInfo.setNumberType("FIXED_LINE");
						mPhoneInfo = getIndiaNumDetail(fullNumber, mPhoneInfo,
								mContext);
					} catch (Exception e) {
					}
					// These library values overwrite whatever the database lookup just set, so for
					// fixed lines circle and carrier always come from the library.
					String numberCircle = geocoder.getDescriptionForNumber(
							numberProto, Locale.ENGLISH);
					mPhoneInfo.setTelCircle(numberCircle);
					String numberCarrier = carrierMapper.getNameForNumber(
							numberProto, Locale.ENGLISH);
					mPhoneInfo.setCarrier(numberCarrier);
				} else if (numberType.equals(PhoneNumberType.MOBILE)) {
					try {
						mPhoneInfo.setNumberType("MOBILE");
						mPhoneInfo = getIndiaNumDetail(fullNumber, mPhoneInfo,
								mContext);
					} catch (Exception e) {
					}
					// The database result is kept only when both fields are set and the circle is
					// not the unknown string; otherwise the library values replace it.
					if (mPhoneInfo.getCarrier() != null
							&& mPhoneInfo.getTelCircle() != null) {
						if (mPhoneInfo.getTelCircle().equals(
								mContext.getString(R.string.unKnown))) {
							mPhoneInfo = getNumDetailFromLib(geocoder,
									carrierMapper, mPhoneInfo, numberProto);
						}
					} else {
						mPhoneInfo = getNumDetailFromLib(geocoder, carrierMapper,
								mPhoneInfo, numberProto);
					}
				} else if (numberType.equals(PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
					try {
						mPhoneInfo.setNumberType("FIXED_LINE_OR_MOBILE");
						mPhoneInfo = getIndiaNumDetail(fullNumber, mPhoneInfo,
								mContext);

					} catch (Exception e) {
					}
					if (mPhoneInfo.getCarrier() == null
							|| mPhoneInfo.getTelCircle() == null) {
						mPhoneInfo = getNumDetailFromLib(geocoder, carrierMapper,
								mPhoneInfo, numberProto);

					}

				} else if (numberType.equals(PhoneNumberType.UNKNOWN)
						|| numberType.equals(PhoneNumberType.UAN)
						|| numberType.equals(PhoneNumberType.TOLL_FREE)) {
					// Types not covered by these branches, such as PREMIUM_RATE, leave mPhoneInfo
					// with no type, circle or carrier.
					mPhoneInfo.setNumberType("UNKNOWN");
					mPhoneInfo = getNumDetailFromLib(geocoder, carrierMapper,
							mPhoneInfo, numberProto);

				}
			} else {
				mPhoneInfo = getNumDetailFromLib(geocoder, carrierMapper,
						mPhoneInfo, numberProto);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return mPhoneInfo;
	}

	/**
	 * Only numbers whose first three characters are "+91" are looked up, and the next four
	 * characters form the query, so "+919876543210" queries "9876". Any other prefix returns info
	 * unchanged, and a number shorter than seven characters throws from substring.
	 */
	public static TelInfo getIndiaNumDetail(String number, TelInfo info,
			Context context) {

		String country = number.substring(0, 3);
		
		if (country != null) {
			if (country.equals(INDIA_CODE)) {
				String query = number.substring(3, 7);
				// The handler's returned TelInfo replaces info, so callers must use this method's
				// return value rather than their own reference.
				info = DatabaseHandler.getInstance(context).getNumberDetail(
						query, info);
				
			}
		}

		return info;
	}

	/**
	 * Overwrites circle and carrier on info with the offline library's English descriptions,
	 * whatever they held before, and returns the same object.
	 */
	public static TelInfo getNumDetailFromLib(
			PhoneNumberOfflineGeocoder geocoder,
			PhoneNumberToCarrierMapper carriermapper, TelInfo info,
			PhoneNumber numberProto) {

			String numberCircle = geocoder
					.getDescriptionForNumber(numberProto, Locale.ENGLISH);
			info.setTelCircle(numberCircle);
			String numberCarrier = carriermapper.getNameForNumber(numberProto,
					Locale.ENGLISH);
			info.setCarrier(numberCarrier);
	
		return info;
	}

	/**
	 * A new formatter is built on each call, using the default locale; dateFormat follows
	 * SimpleDateFormat patterns, and an invalid pattern throws IllegalArgumentException.
	 */
	public static String getParsedDate(long milliSeconds, String dateFormat) {
		DateFormat formatter = new SimpleDateFormat(dateFormat);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);

		return formatter.format(calendar.getTime());
	}

	/**
	 * Hours are not wrapped at 24: 3725 gives "01:02:05" and 90000 gives "25:00:00".
	 */
	public static String getSecondsInHMS(long timeInSeconds) {

		return getTwoDigitsValue((timeInSeconds / 3600)) + ":"
				+ getTwoDigitsValue(((timeInSeconds % 3600) / 60)) + ":"
				+ getTwoDigitsValue((timeInSeconds % 60));

	}

	/**
	 * Pads only 0 to 9 to two digits; larger values such as 100 and negatives such as -5 come back
	 * as plain decimal text.
	 */
	public static String getTwoDigitsValue(long value) {

		String strValue = "" + value;
		if (value >= 0 && value <= 9) {
			strValue = "0" + value;
		}
		return strValue;
	}

	@SuppressLint("InlinedApi")
	public static List<CallInfoAttributes> getLatestCallLogDetails(Context context) {
		// Sorting by date descending gives newest first, which also sets the first-seen order of
		// locations in getDataHeader.
		String strOrder =  android.provider.CallLog.Calls.DATE + " desc";
		int noOfDays = 7;
		List<CallInfoAttributes> callInfoAttributes = new ArrayList<CallInfoAttributes>();
		Calendar cal=Calendar.getInstance();
		// Seven days in milliseconds, a long: 7 × 86,400,000 = 604,800,000.
		long periodInMillis = noOfDays * DateUtils.DAY_IN_MILLIS;
		// cal now holds the cutoff, and the query compares DATE against its millisecond value
		// passed as a string argument.
		cal.setTimeInMillis(cal.getTimeInMillis()-periodInMillis);

		// Fetches only calls from the last seven days, newest first. A null cursor gives an empty
		// list.
		Cursor managedCursor = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI,
				null, CallLog.Calls.DATE + ">=?", new String[]{""+cal.getTimeInMillis()},
				strOrder);
		if (managedCursor == null)
			return callInfoAttributes;

		// Column indexes are resolved once before the loop, since every row has the same columns.
		int idIn = managedCursor.getColumnIndex(android.provider.CallLog.Calls._ID);
		int nameIn = managedCursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME);
		int cachedNumIn = managedCursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NUMBER_LABEL);
		int cachedNuTypeIn = managedCursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NUMBER_TYPE);
		int dateIn = managedCursor.getColumnIndex(android.provider.CallLog.Calls.DATE);
		int durationIn = managedCursor.getColumnIndex(android.provider.CallLog.Calls.DURATION);
		int newIn = managedCursor.getColumnIndex(android.provider.CallLog.Calls.NEW);

		int numberIn = managedCursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
		int typeIn = managedCursor.getColumnIndex(android.provider.CallLog.Calls.TYPE);


		// moveToNext on a fresh cursor moves to the first row, so the loop visits every row and
		// does nothing on an empty result.
		while (managedCursor.moveToNext()) {
			CallInfoAttributes mInfoAttributes = new CallInfoAttributes();

			String id = managedCursor.getString(idIn);
			String name = managedCursor.getString(nameIn);
			String cachedNumberLabel = managedCursor.getString(cachedNumIn);
			String cachedNumberType = managedCursor.getString(cachedNuTypeIn);
			String date = managedCursor.getString(dateIn);
			String duration = managedCursor.getString(durationIn);
			String neW = managedCursor.getString(newIn);
			String number = managedCursor.getString(numberIn);
			String type = managedCursor.getString(typeIn);



			mInfoAttributes.setCACHED_NUMBER_LABEL(cachedNumberLabel);
			mInfoAttributes.setCACHED_NUMBER_TYPE(cachedNumberType);

			mInfoAttributes.setDATE(date);
			mInfoAttributes.setDURATION(duration);
			mInfoAttributes.setNEW(neW);

			if(number!=null){
				// Stored in normalized form, so the number kept on the call and the one looked up
				// below share the same format.
				number = UiUtiltity.getNumberWithCountryCode(number, context);
			}
			mInfoAttributes.setNUMBER(number);
			mInfoAttributes.setTYPE(type);
			mInfoAttributes.setID(id);



			// Null and whitespace-only names are both replaced by the localized unknown string.
			if (name!=null){
				if(name.trim().isEmpty()) {
					name = context.getString(R.string.unKnown);
				}
			}else{
				name = context.getString(R.string.unKnown);
			}
			mInfoAttributes.setCACHED_NAME(name);

			// Each row runs a contacts query and phone-number lookups, so the cost grows with the
			// number of calls in the week. A null TelInfo leaves the location null, and
			// getDataHeader then skips that call.
			TelInfo info= Utils.getDetailOfCaller(context, UiUtiltity.getNumberWithCountryCode( mInfoAttributes.getNUMBER(), context));
			mInfoAttributes.setLocation(info != null ? info.getTelCircle() : null);
			callInfoAttributes.add(mInfoAttributes);
		}
		managedCursor.close();
		return callInfoAttributes;



	}
	
	
	
	
	/**
	 * Builds one list per non-null location, holding the calls whose location equals it in their
	 * input order. A call with a null location is compared as "", so it only lands under an
	 * empty-string header; a duplicate location rebuilds the same list.
	 */
	public static HashMap<String, List<CallInfoAttributes>> getDataChild(
			List<String> locationList,
			List<CallInfoAttributes> mListCallInfoAttributes) {
		HashMap<String, List<CallInfoAttributes>> listDataChild = new HashMap<String, List<CallInfoAttributes>>();

		// Adding child data
		for (int i = 0; i < locationList.size(); i++) {
			List<CallInfoAttributes> list = new ArrayList<CallInfoAttributes>();
			String location = locationList.get(i);
			if (location != null) {
				for (CallInfoAttributes callInfoAttributes : mListCallInfoAttributes) {
					String callLocation = callInfoAttributes.getLocation();
					if(callLocation==null){
						callLocation = "";
					}
					if (location.equals(callLocation)) {
						list.add(callInfoAttributes);
					}
				}

				listDataChild.put(location, list);
			}
		}
		
		return listDataChild;
	}

	
	/**
	 * Returns each distinct non-null location once, in the order first seen; a null or empty input
	 * gives an empty list.
	 */
	public static List<String> getDataHeader(List<CallInfoAttributes> mListCallInfoAttributes) {
		List<String> listDataHeader = new ArrayList<String>();

		if (mListCallInfoAttributes != null && mListCallInfoAttributes.size()>0) {
			
			for (CallInfoAttributes callInfoAttributes : mListCallInfoAttributes) {
				String location = callInfoAttributes.getLocation();
				if (location != null) {
					if (!listDataHeader.contains(location)) {
						listDataHeader.add(location);
					}
				}
			}
		}
		
		return listDataHeader;

	}
	
	/**
	 * Sorts listLocations in place, largest group first, and returns the same list. Every location
	 * must be a key of unsortMap, or get returns null and size throws. With group sizes 2, 5, 3:
	 * at i=0, j=1 swaps to 5, 2, 3; at i=1, j=2 swaps to 5, 3, 2. Equal sizes never swap directly,
	 * but earlier swaps can still reorder them.
	 */
	public static List<String> sortByComparator(List<String> listLocations,HashMap<String, List<CallInfoAttributes>> unsortMap) {
		if(listLocations!= null && unsortMap!=null){

		 for(int i =0;i<listLocations.size();i++){
	  		 
	  		 for(int j=i;j<listLocations.size();j++){
	  			 if(unsortMap.get(listLocations.get(i)).size()<unsortMap.get(listLocations.get(j)).size()){
	  				String x =listLocations.get(i);
	  				listLocations.set(i, listLocations.get(j));
	  				listLocations.set(j, x);
	  			 }
	  		 }
	  	 }
		}
		return listLocations;
	}
	
	
	
	
	
	
	/**
	 * commit writes synchronously, blocking the calling thread until the file is saved;
	 * getStoredCallogs reads this value back and returns null if it was never set.
	 */
	public static void setStoredCallogs(Context context,String values){
		SharedPreferences prefs = context.getSharedPreferences(APP_Name,
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString("calllogs",values);
		editor.commit();
		
	}
	public static String getStoredCallogs(Context context){
		SharedPreferences prefs = context.getSharedPreferences(APP_Name,
				Context.MODE_PRIVATE);
		return prefs.getString("calllogs",null);
		
	}	
	
	/**
	 * getCallogsStartIndex returns 0 until this has been called.
	 */
	public static void setCallogsStartIndex(Context context,int values){
		SharedPreferences prefs = context.getSharedPreferences(APP_Name,
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putInt("calllogsindex",values);
		editor.commit();
		
	}
	public static int getCallogsStartIndex(Context context){
		SharedPreferences prefs = context.getSharedPreferences(APP_Name,
				Context.MODE_PRIVATE);
		return prefs.getInt("calllogsindex",0);
		
	}	
	
	
	public static void setNotification(Context context,boolean values){
		SharedPreferences prefs = context.getSharedPreferences(APP_Name,
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean("notification",values);
		editor.commit();
		
	}
	public static boolean getNotification(Context context){
		SharedPreferences prefs = context.getSharedPreferences(APP_Name,
				Context.MODE_PRIVATE);
		// Defaults to true, as do the close-button, detail-screen and block flags below, so each
		// is on until set to false.
		return prefs.getBoolean("notification",true);
		
	}
	
	
	public static void setCloseButton(Context context,boolean values){
		SharedPreferences prefs = context.getSharedPreferences(APP_Name,
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean("closebutton",values);
		editor.commit();
		
	}
	public static boolean getCloseButton(Context context){
		SharedPreferences prefs = context.getSharedPreferences(APP_Name,
				Context.MODE_PRIVATE);
		return prefs.getBoolean("closebutton",true);
		
	}
	
	
	
	public static void setCallDetailScreen(Context context,boolean values){
		SharedPreferences prefs = context.getSharedPreferences(APP_Name,
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean("detailscreen",values);
		editor.commit();
		
	}
	public static boolean getCallDetailScreen(Context context){
		SharedPreferences prefs = context.getSharedPreferences(APP_Name,
				Context.MODE_PRIVATE);
		return prefs.getBoolean("detailscreen",true);
		
	}
	
	
	
	public static void setBlockContacts(Context context,boolean values){
		SharedPreferences prefs = context.getSharedPreferences(APP_Name,
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean("block",values);
		editor.commit();
		
	}
	public static boolean getBlockContacts(Context context){
		SharedPreferences prefs = context.getSharedPreferences(APP_Name,
				Context.MODE_PRIVATE);
		return prefs.getBoolean("block",true);
		
	}

}
