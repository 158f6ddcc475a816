// Stand-in for the phone's Contacts and Call Log providers, which the Robolectric host lacks: an
// SQLite-backed provider answering the queries the app makes (contacts, contacts/filter/<text>,
// data, data/phones, phone_lookup/<number>, calls), with insert for runs and tests to put their
// own rows in. Tests and the start register it; the app does not.
package com.android.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

public class PhoneProvider extends ContentProvider {
	private static final String PHONE = "vnd.android.cursor.item/phone_v2";
	private SQLiteDatabase db;

	/** Registers one provider for the contacts authority and one for the call log. */
	public static void register() {
		Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		// The database is in memory and each registered instance gets its own, so contacts and
		// calls sit in separate stores and vanish with the provider, unlike the phone's persistent
		// providers.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT, photo_uri TEXT,"
				+ " photo_thumb_uri TEXT, photo_id INTEGER, has_phone_number INTEGER DEFAULT 0, starred INTEGER DEFAULT 0,"
				+ " times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER DEFAULT 0, contact_status TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT,"
				+ " is_super_primary INTEGER DEFAULT 0)");
		db.execSQL("CREATE VIEW phones AS SELECT data.*, display_name, lookup, starred, times_contacted, last_time_contacted"
				+ " FROM data JOIN contacts ON contacts._id = contact_id WHERE mimetype = '" + PHONE + "'");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER, type INTEGER,"
				+ " name TEXT, numberlabel TEXT, numbertype INTEGER, new INTEGER DEFAULT 1)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String path = uri.getPath();
		if (path.startsWith("/phone_lookup/"))
			return lookup(uri.getLastPathSegment(), projection);
		if (path.startsWith("/contacts/filter/")) {
			selection = "display_name LIKE ?" + (selection == null ? "" : " AND (" + selection + ")");
			selectionArgs = prepend("%" + uri.getLastPathSegment() + "%", selectionArgs);
		}
		return db.query(table(path), projection, selection, selectionArgs, null, null, sortOrder);
	}

	/** The contacts one of whose phone numbers is the same number as the given one. */
	private Cursor lookup(String number, String[] projection) {
		if (projection == null)
			projection = new String[] { "_id", "display_name", "lookup", "photo_thumb_uri" };
		MatrixCursor result = new MatrixCursor(projection);
		Cursor phones = db.rawQuery("SELECT contact_id, data1 FROM phones", null);
		while (phones.moveToNext()) {
			if (PhoneNumberUtils.compare(number, phones.getString(1))) {
				Cursor contact = db.query("contacts", projection, "_id = ?", new String[] { phones.getString(0) }, null, null, null);
				contact.moveToFirst();
				Object[] row = new Object[projection.length];
				for (int i = 0; i < row.length; i++)
					row[i] = contact.getString(i);
				contact.close();
				result.addRow(row);
			}
		}
		phones.close();
		return result;
	}

	private static String[] prepend(String first, String[] rest) {
		String[] all = new String[(rest == null ? 0 : rest.length) + 1];
		all[0] = first;
		if (rest != null)
			System.arraycopy(rest, 0, all, 1, rest.length);
		return all;
	}

	private static String table(String path) {
		if (path.startsWith("/calls"))
			return "calls";
		if (path.startsWith("/data/phones"))
			return "phones";
		return path.startsWith("/data") ? "data" : "contacts";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri.getPath());
		long id = db.insert(table, null, values);
		if (table.equals("data") && PHONE.equals(values.getAsString("mimetype")))
			db.execSQL("UPDATE contacts SET has_phone_number = 1 WHERE _id = ?", new Object[] { values.get("contact_id") });
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public String getType(Uri uri) {
		// Every uri gives null here, whereas the platform providers return a MIME type.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deleting always throws, though the platform Contacts and Call Log providers support it.
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Updating always throws, though the platform providers support it.
		throw new UnsupportedOperationException();
	}

	/** Puts in a contact with one data row of the given kind; returns the contact's id. */
	public static long addContact(ContentResolver cr, String name, String mimetype, String data1) {
		ContentValues contact = new ContentValues();
		contact.put("display_name", name);
		contact.put("lookup", "lookup-" + name);
		long id = ContentUris.parseId(cr.insert(ContactsContract.Contacts.CONTENT_URI, contact));
		addData(cr, id, mimetype, data1);
		return id;
	}

	public static long addContact(ContentResolver cr, String name, String number) {
		return addContact(cr, name, PHONE, number);
	}

	public static void addData(ContentResolver cr, long contactId, String mimetype, String data1) {
		ContentValues data = new ContentValues();
		data.put("contact_id", contactId);
		data.put("mimetype", mimetype);
		data.put("data1", data1);
		cr.insert(ContactsContract.Data.CONTENT_URI, data);
	}

	/** Puts in a call-log row; name is the cached name, null for an unknown caller. */
	public static void addCall(ContentResolver cr, String number, String name, long date, long duration, int type) {
		ContentValues call = new ContentValues();
		call.put("number", number);
		call.put("name", name);
		call.put("date", date);
		call.put("duration", duration);
		call.put("type", type);
		cr.insert(CallLog.Calls.CONTENT_URI, call);
	}
}
