package com.dravilix.calldetailblocker.block;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import com.dravilix.calldetailblocker.R;

/**
 * Finds the saved contact behind a phone number.
 */
public class ContactsManager {

	/**
	 * The contact's display name, or the hidden-caller text when no contact has the number.
	 */
	public static String getContactName(Context context, String number) {
		String name = getContactNameThumbId(context, number)[1];
		return name != null ? name : context.getString(R.string.chat_call_hidden);
	}

	/**
	 * {contact id, display name, photo thumbnail uri} of the first contact with the number; nulls
	 * where nothing is found.
	 */
	public static String[] getContactNameThumbId(Context context, String number) {
		String[] result = new String[3];
		// A null or empty number skips the query and gets all three nulls.
		if (number == null || number.length() == 0)
			return result;
		// Uri.encode keeps characters such as '+' or '#' from breaking the path.
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_THUMBNAIL_URI }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Columns are read by position, so the projection order fixes the array order: id,
				// name, photo.
				for (int i = 0; i < result.length; i++)
					result[i] = cursor.getString(i);
			}
			// Closed whether or not a row was found.
			cursor.close();
		}
		return result;
	}
}
