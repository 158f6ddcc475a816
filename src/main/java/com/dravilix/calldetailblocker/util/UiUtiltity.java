/*
 * Static helpers over the Android contacts provider, the telephony service and app string
 * resources. getContactInfo merges two cursors sorted by contact id into CallInfoAttributes: one
 * holds contacts that have phone numbers, the other holds their phone and e-mail data rows. The
 * remaining methods resolve contact photo URIs and media file paths, build initials, prefix a
 * SIM-country dialing code taken from R.array.CountryCodes, fetch a contact's number, and tidy
 * location strings. picUri is a static field written during getContactInfo, so concurrent calls
 * share it.
 */
package com.dravilix.calldetailblocker.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dravilix.calldetailblocker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class UiUtiltity {

	private static Uri picUri;
	/**
	 * Both column names are fixed once at class load; the photo column is PHOTO_URI on Honeycomb
	 * and later, and PHOTO_ID before.
	 */
	private static final String PERSON_NAME;
	private static final String PERSON_PHOTO;
	static {
		String mPersonName = ContactsContract.Contacts.DISPLAY_NAME;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		}
		PERSON_NAME = mPersonName;

		String mPersonPhoto = ContactsContract.Contacts.PHOTO_ID;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mPersonPhoto = ContactsContract.Contacts.PHOTO_URI;
		}
		PERSON_PHOTO = mPersonPhoto;
	}

	/**
	 * Any exception is printed and the list built up to that point is returned, so callers may
	 * receive a partial or empty list.
	 */
	public static List<CallInfoAttributes> getContactInfo(Context context) {

		Cursor cur = null;
		List<CallInfoAttributes> contactDetail = new ArrayList<CallInfoAttributes>();
		try {

			ContentResolver cr = context.getContentResolver();
			cur = cr.query(Contacts.CONTENT_URI, null,
					Contacts.HAS_PHONE_NUMBER + " != 0", null,
					Contacts._ID + " ASC");
			Cursor dataCursor = context.getContentResolver().query(Data.CONTENT_URI, null, Data.MIMETYPE + "=?" + " OR "
					+ Data.MIMETYPE + "=?",
					new String[] { Email.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE },
					Data.CONTACT_ID + " ASC");
			int contactIdIdx = cur
					.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
			int nameIdx = cur.getColumnIndexOrThrow(PERSON_NAME);
			// getColumnIndex rather than the throwing variant, so a missing photo column fails
			// only inside the per-contact try below.
			int photoUriIdx = cur.getColumnIndex(PERSON_PHOTO);

			int JOIN_IDX = dataCursor.getColumnIndexOrThrow(Data.CONTACT_ID);
			int DATA1IDX = dataCursor.getColumnIndexOrThrow(Data.DATA1);
			int MIMETYPE_IDX = dataCursor.getColumnIndexOrThrow(Data.MIMETYPE);
			String phoneNumber = null;
			// Primed before the loop; it stays true while dataCursor sits on a valid row, and each
			// contact resumes from the row the previous one stopped at.
			boolean hasDataRow = dataCursor.moveToNext();
			long join;

			String mSelectName = null;
			while (cur.moveToNext()) {
				long id = cur.getLong(contactIdIdx);
				mSelectName = cur.getString(nameIdx);
				try {
					String photoUri = cur.getString(photoUriIdx);
					// Contacts without a photo fall back to the app's icon_contact drawable,
					// addressed as an android.resource URI.
					if (photoUri != null) {
						picUri = Uri.parse(photoUri);
					} else {
						picUri = Uri
								.parse("android.resource://"
										+ context.getPackageName()
										+ "/drawable/icon_contact");
					}

					System.out.println("Contact(" + id + "): "
							+ cur.getString(nameIdx));
					System.out.println("Contact IMgae(" + id + "): "
							+ cur.getString(photoUriIdx));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Both cursors are sorted by contact id, so walk the data rows alongside the contacts
				if (hasDataRow) {
					join = dataCursor.getLong(JOIN_IDX);
					// Consumes every data row up to this id; with several phone rows the last one
					// becomes the value, and e-mail rows are skipped.
					while (join <= id && hasDataRow) {
						// Example: for contact 7, with data rows (5, phone), (7, email), (7,
						// phone), (9, phone), rows 5 and both 7s are consumed, the phone row for 7
						// supplies the number, and the walk stops at 9 for the next contact.
						if (join == id && Phone.CONTENT_ITEM_TYPE.equals(dataCursor.getString(MIMETYPE_IDX))) {
							System.out.println("\t(" + join + "/" + id
									+ ").data1:" + dataCursor.getString(DATA1IDX));
							phoneNumber = dataCursor.getString(DATA1IDX);
							Log.e("Phone Number", " " + phoneNumber);

						}
						hasDataRow = dataCursor.moveToNext();
						if (hasDataRow) {
							join = dataCursor.getLong(JOIN_IDX);
						}
					}
				}

				// One entry per contact row, in ascending id order.
				CallInfoAttributes contactAttributes = new CallInfoAttributes();
				contactAttributes.setID(String.valueOf(id));
				contactAttributes.setContactName(mSelectName );
				contactAttributes.setNUMBER(phoneNumber);

				contactAttributes.setImageUri(picUri);
				contactDetail.add(contactAttributes);

			}

			cur.close();
			dataCursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return contactDetail;
	}

	/**
	 * Looks the number up through PhoneLookup's filter URI, with the number encoded; only the
	 * first match's _ID is used, and the result is null when nothing matches.
	 */
	public static Uri getContactImageByNumber(Context ctx, String number) {
		Uri photoUri = null;

		ContentResolver cr = ctx.getContentResolver();
		Uri uri = Uri
				.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = cr.query(uri, new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup._ID }, null,
				null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(PhoneLookup._ID));

			photoUri = getPhotoUri(ctx, id);
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return photoUri;

	}

	public static Uri getPhotoUri(Context ctx, long contactId) {
		ContentResolver contentResolver = ctx.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(
					ContactsContract.Data.CONTENT_URI,
					null,
					ContactsContract.Data.CONTACT_ID
							+ "="
							+ contactId
							+ " AND "
							+ ContactsContract.Data.MIMETYPE
							+ "='"
							+ ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId),
			Contacts.Photo.CONTENT_DIRECTORY);
	}

	/**
	 * Reads the MediaStore DATA column from the first row; any exception, including an empty
	 * cursor or a null cursor, leaves "" as the result.
	 */
	public static String getFilePathFromUri(Uri uri, Context con) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		String filePath = "";

		try {
			Cursor cursor = con.getContentResolver().query(uri,
					filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			filePath = cursor.getString(columnIndex);
			cursor.close();
		} catch (Exception e) {

		}
		return filePath;
	}

	/**
	 * Builds initials from the first two space-separated words, each preceded by a space: "John
	 * Smith Doe" gives " J S", and "" gives "". name must be non-null.
	 */
	public static String getShortName(String name) {
		StringTokenizer strTkn = new StringTokenizer(name, " ");
		int count = 2;
		String str = "";

		for (int i = 0; i < count; i++) {
			if (strTkn.hasMoreTokens()) {
				str = str + " " + strTkn.nextToken().charAt(0);
			}
		}
		return str;
	}

	/**
	 * Numbers already containing "+" are returned unchanged; others get "+" and the SIM country's
	 * dialing code prefixed, when that code is known.
	 */
	public static String getNumberWithCountryCode(String phonenumber, Context context) {
		String countryDialingCode = "";
		String CountryID = "";

		if (phonenumber != null && !phonenumber.contains("+")) {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The SIM country ISO code is typically lowercase, such as "gb"; the lookup below
			// ignores case.
			CountryID = manager.getSimCountryIso();
			if (CountryID != null) {
				countryDialingCode = getCountryDialingCode(context, CountryID);
				// With no SIM or an unlisted country there is no code to add.
				if (countryDialingCode.length() == 0)
					return phonenumber;
				// For example, code "44" and number "2071234567" become "+442071234567".
				StringBuilder mPhnNumber = new StringBuilder("+"
						+ countryDialingCode);
				mPhnNumber.append(phonenumber);
				phonenumber = mPhnNumber.toString();
				return phonenumber;
			}

		}
		return phonenumber;
	}

	/**
	 * Each array entry must read "code,iso". The first entry whose second field matches the ISO
	 * code, ignoring case and outer spaces, supplies its first field. With no match the result is
	 * "".
	 */
	private static String getCountryDialingCode(Context context, String CountryID) {
		String countryDialingCode = "";
		String[] countryCodes = context.getResources().getStringArray(
				R.array.CountryCodes);
		for (int i = 0; i < countryCodes.length; i++) {
			String[] codeAndIso = countryCodes[i].split(",");
			if (codeAndIso[1].trim().equalsIgnoreCase(CountryID.trim())) {
				countryDialingCode = codeAndIso[0];
				break;
			}
		}
		return countryDialingCode;
	}

	/**
	 * Every phone row of the contact is walked and the last one wins; a contact with no phone rows
	 * yields null.
	 */
	public static String getPhoneNumberById(Context context, String contactID) {

		ContentResolver cres = context.getContentResolver();
		String number = null;
		Cursor pCur = cres
				.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?",
						new String[] { contactID }, null);
		while (pCur.moveToNext()) {
			number = pCur.getString(pCur.getColumnIndex(Phone.NUMBER));
		}
		pCur.close();
		return number;
	}

	/**
	 * Used by filterLocation; the two single words are removed only once the full phrase has been
	 * found.
	 */
	private static String CITY_CIRCLE = "Telecom Circle", TELECOM = "Telecom", CIRCLE = "Circle";

	/**
	 * Example: "Delhi Telecom Circle (Metro)." loses the dot, is cut at "(", then loses both
	 * words, leaving "Delhi" plus trailing spaces, which are not trimmed. A null input makes each
	 * step throw, and each exception is caught, so null is returned.
	 */
	public static String filterLocation(String mCity_) {
		try {
			if (mCity_.contains(".")) {
				mCity_ = mCity_.replace(".", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (mCity_.contains("(")) {
				// Drops the first "(" and everything after it.
				mCity_ = mCity_.substring(0, mCity_.indexOf("("));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Once the phrase matches, every "Telecom" and "Circle" anywhere in the string is
			// removed.
			if (mCity_.contains(CITY_CIRCLE)) {
				mCity_ = mCity_.replace(TELECOM, "");
				mCity_ = mCity_.replace(CIRCLE, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mCity_;
	}

}
