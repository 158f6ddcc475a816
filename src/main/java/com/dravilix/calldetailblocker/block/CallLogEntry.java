package com.dravilix.calldetailblocker.block;

import android.database.Cursor;
import android.provider.CallLog.Calls;

import java.util.ArrayList;

/**
 * One call of the phone's call log; as a group entry it also counts and holds the caller's calls.
 */
public class CallLogEntry {
	public String contactId;
	public String cachedName;
	public String number;
	public long date;
	public long duration;
	public int type;
	/**
	 * A group entry counts its own call, so a single call reads 1.
	 */
	public int callCount = 1;
	/**
	 * getMdetail hands out this list itself, so changes made through it change the entry.
	 */
	private ArrayList<CallLogEntry> mdetail = new ArrayList<CallLogEntry>();

	public ArrayList<CallLogEntry> getMdetail() {
		return mdetail;
	}

	/**
	 * Reads the cursor's current CallLog.Calls row; the row's own _id stands for the contact id.
	 */
	public static CallLogEntry fromCursor(Cursor cursor) {
		CallLogEntry entry = new CallLogEntry();
		// The cursor must hold every column read here; getColumnIndex gives -1 for a missing one.
		entry.contactId = cursor.getString(cursor.getColumnIndex(Calls._ID));
		entry.cachedName = cursor.getString(cursor.getColumnIndex(Calls.CACHED_NAME));
		entry.number = cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
		entry.date = cursor.getLong(cursor.getColumnIndex(Calls.DATE));
		entry.duration = cursor.getLong(cursor.getColumnIndex(Calls.DURATION));
		entry.type = cursor.getInt(cursor.getColumnIndex(Calls.TYPE));
		return entry;
	}
}
