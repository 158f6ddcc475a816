/*
 * Ships a prebuilt SQLite database in the app's assets and answers read-only lookups of carrier,
 * region and country for phone-number prefixes. The database is copied into the app's database
 * directory on first use, or when its stored version differs from DB_VERSION. getInstance builds
 * one shared instance: its constructor sets DbConstants.DB_PATH and runs the copy, then the file
 * is opened read-only into mDataBase, which every lookup method queries. Lookups fill a TelInfo
 * supplied by the caller and return that same object; the region-specific methods retry with a
 * shorter prefix when the full one finds no row.
 */
package com.dravilix.calldetailblocker.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dravilix.calldetailblocker.R;
import com.dravilix.calldetailblocker.util.TelInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHandler extends SQLiteOpenHelper {

	/** Context to create object from this class */
	private Context mContext;

	/** Database object */
	private SQLiteDatabase mDataBase;

	/** Database manager objects */
	private static DatabaseHandler databaseHandler;

	/**
	 * Keeps the given context for reading assets and strings. DB_PATH must be set before
	 * createDataBase, because both the check and the copy build their path from it. A failed copy
	 * surfaces as an Error and passes through the catch below.
	 */
	private DatabaseHandler(Context app) {
		super(app, DbConstants.DB_NAME, null, DbConstants.DB_VERSION);
		this.mContext = app;
		// For example, a database path ending in '/databases/Tel_Carriers_db' gives the directory
		// '.../databases/'.
		DbConstants.DB_PATH = mContext.getDatabasePath(DbConstants.DB_NAME).getParent() + "/";
		try {
			createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static DatabaseHandler getInstance(Context context) {
		// Only the first call builds the instance and opens the database; later calls return the
		// same object and ignore their context.
		if (databaseHandler == null) {
			Log.i("DatabaseHandler", "Database handler is null");
			databaseHandler = new DatabaseHandler(context);
			// mDataBase stays null until this runs, so it must follow construction and its copy.
			// getReadableDatabase then also opens the helper's own connection, which close
			// releases.
			databaseHandler.openDataBase();
			databaseHandler.getReadableDatabase();
		}
		return databaseHandler;
	}

	public void createDataBase() throws IOException {
		boolean dbExist = checkDataBase();
		// getReadableDatabase first has the helper create or open the file in its database
		// directory, so the directory exists before FileOutputStream writes there. The copy then
		// overwrites that file.
		if (!dbExist) {
			this.getReadableDatabase();
			try {
				copyDataBase();
			} catch (IOException e) {
				// A copy failure becomes an unchecked Error with a localized message, so it does
				// not come back through the declared IOException.
				throw new Error(mContext.getString(R.string.error_copying_db));
			}
		}
	}

	/**
	 * The database counts as present only if it opens read-only and has the current version; any
	 * SQLiteException means it is missing or unreadable. An older version is copied again.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		boolean current = false;
		try {
			String myPath = DbConstants.DB_PATH + DbConstants.DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
			current = checkDB.getVersion() == DbConstants.DB_VERSION;
		} catch (SQLiteException e) {
		}
		// Closed whether or not the version matched, so the check leaves no connection open.
		if (checkDB != null)
			checkDB.close();
		return current;
	}

	private void copyDataBase() throws IOException {
		// Streams the asset in 1024-byte chunks until read returns -1 at end of stream.
		// FileOutputStream truncates any existing file, so the copy fully replaces it.
		InputStream myInput = mContext.getAssets().open(DbConstants.DB_NAME);
		String outFileName = DbConstants.DB_PATH + DbConstants.DB_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	public void openDataBase() throws SQLException {
		String myPath = DbConstants.DB_PATH + DbConstants.DB_NAME;

		// Read-only connection shared by every lookup below; it throws SQLException if the file
		// cannot be opened.
		mDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READONLY);
	}

	@Override
	public synchronized void close() {
		// Closes the lookup connection first, then the helper's own connection opened in
		// getInstance.
		if (mDataBase != null)
			mDataBase.close();
		super.close();
	}

	/**
	 * Left empty because the schema comes from the copied asset, not from SQL run here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops only these three tables and onCreate recreates nothing; createDataBase
		// then copies the bundled data over the file.
		db.execSQL("DROP TABLE IF EXISTS " + DbConstants.PROVIDER_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + DbConstants.TEL_CIRCLE_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + DbConstants.TEL_SERIES_TABLE_NAME);

		onCreate(db);
	}

	/**
	 * Exact match on the series column of the US and Canada table. A match sets the series and,
	 * when it is not null, stores the area as the circle. No match leaves tel unchanged, unlike
	 * getNumberDetail.
	 */
	public TelInfo getUSCanadianNumDetail(String number, TelInfo tel) {

		String[] from = { DbConstants.COL_SERIES, DbConstants.COL_US_STATE };
		String selection = DbConstants.COL_SERIES + "=?";
		String[] selectionArgs = new String[] { number };
		Cursor cursor = mDataBase.query(DbConstants.TEL_US_SERIES_TABLE_NAME, from,
				selection, selectionArgs, null, null, null);

		if (cursor.moveToFirst()) {
			tel.setNumSeries(cursor.getInt(cursor
					.getColumnIndex(DbConstants.COL_SERIES)));
			String circleCode = cursor.getString(cursor
					.getColumnIndex(DbConstants.COL_US_STATE));
			if (circleCode != null) {
				tel.setTelCircle(circleCode);
			}

		}
		if (cursor != null) {
			cursor.close();
		}

		return tel;

	}

	/**
	 * Exact series match. The carrier and state columns hold codes, which getCarrierByCode and
	 * getTelCircleByCode translate; a translation that finds nothing is stored as null. With no
	 * row, the series becomes 0 and both fields get the not_found string.
	 */
	public TelInfo getNumberDetail(String number, TelInfo tel) {

		String[] from = { DbConstants.COL_SERIES, DbConstants.COL_CARRIER,
				DbConstants.COL_STATE };
		String selection = DbConstants.COL_SERIES + "=?";
		String[] selectionArgs = new String[] { number };
		Cursor cursor = mDataBase.query(DbConstants.TEL_SERIES_TABLE_NAME, from,
				selection, selectionArgs, null, null, null);

		if (cursor.moveToFirst()) {
			tel.setNumSeries(cursor.getInt(cursor
					.getColumnIndex(DbConstants.COL_SERIES)));
			String carrierCode = cursor.getString(cursor
					.getColumnIndex(DbConstants.COL_CARRIER));
			String circleCode = cursor.getString(cursor
					.getColumnIndex(DbConstants.COL_STATE));
			if (carrierCode != null) {

				tel.setCarrier(getCarrierByCode(carrierCode));
			}

			if (circleCode != null) {
				tel.setTelCircle(getTelCircleByCode(circleCode));
			}

		} else {
			tel.setNumSeries(0);
			tel.setCarrier(mContext.getString(R.string.not_found));
			tel.setTelCircle(mContext.getString(R.string.not_found));

		}
		if (cursor != null) {
			cursor.close();
		}
		return tel;

	}

	/**
	 * Returns the name of the first matching row, or null.
	 */
	public String getCarrierByCode(String code) {
		String[] from = { DbConstants.COL_CARRIER_NAME };

		// COL_PROVIDER_CODE and COL_CIRCLE_CODE both name a 'code' column, each in its own table.
		String selection = DbConstants.COL_PROVIDER_CODE + "=?";
		String[] selectionArgs = new String[] { code };

		String namebyCode = null;

		Cursor cursor = mDataBase.query(DbConstants.PROVIDER_TABLE_NAME, from,
				selection, selectionArgs, null, null, null);
		if (cursor.moveToFirst()) {
			namebyCode = cursor.getString(cursor
					.getColumnIndex(DbConstants.COL_CARRIER_NAME));
		}
		cursor.close();

		return namebyCode;
	}

	/**
	 * Same pattern as getCarrierByCode, run against the circle table: returns the first matching
	 * area name, or null.
	 */
	public String getTelCircleByCode(String code) {

		String[] from = { DbConstants.COL_CIRCLE_AREA };

		String selection = DbConstants.COL_CIRCLE_CODE + "=?";
		String[] selectionArgs = new String[] { code };

		String namebyCode = null;

		Cursor cursor = mDataBase.query(DbConstants.TEL_CIRCLE_TABLE_NAME, from,
				selection, selectionArgs, null, null, null);
		if (cursor.moveToFirst()) {
			namebyCode = cursor.getString(cursor
					.getColumnIndex(DbConstants.COL_CIRCLE_AREA));
		}
		cursor.close();

		return namebyCode;
	}

	/**
	 * Maps a time zone string to a country name, or null when no row matches. The finally block
	 * closes the cursor even if the query or the read throws.
	 */
	public String getCountryByTimeZone(String code) {

		String[] from = { DbConstants.COL_COUNTRY_NAME };

		String selection = DbConstants.COL_TIMEZONE + "=?";
		String[] selectionArgs = new String[] { code };

		String countryInfoByTimezone = null;
		Cursor mCursor = null;

		try {
			mCursor = mDataBase.query(DbConstants.TEL_TIMEZONE__TABLE_NAME,
					from, selection, selectionArgs, null, null, null);

			if (mCursor.moveToFirst()) {
				countryInfoByTimezone = mCursor
						.getString(mCursor
								.getColumnIndex(DbConstants.COL_COUNTRY_NAME));
			}
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}

		}

		return countryInfoByTimezone;
	}

	// /////////////////// Pk FixedLine
	public TelInfo getNumberDetailFixedLinePakistan(String number, TelInfo tel) {

		// Both attempts compare the string exactly with area_code; for '4212345', the second
		// attempt uses '42'.
		String[] from = { DbConstants.COL_PK_FIXED_LOCATION,
				DbConstants.COL_PK_FIXED_LINE_AREA_CODE };
		String selection = DbConstants.COL_PK_FIXED_LINE_AREA_CODE + "=?";
		String[] selectionArgs = new String[] { number };
		Cursor cursor = mDataBase.query(
				DbConstants.TABLE_PAKISTAN_FIXED_LINE_AREA_CODE, from,
				selection, selectionArgs, null, null, null);

		// When the full number finds no row, the query runs a second time with its first two
		// digits.
		if (cursor == null || (cursor != null && cursor.getCount() < 1)) {
			// substring(0, 2) throws StringIndexOutOfBoundsException when the number is shorter
			// than two characters.
			String twodigits = number.substring(0, 2);

			if (cursor != null)
				cursor.close();
			cursor = mDataBase.query(
					DbConstants.TABLE_PAKISTAN_FIXED_LINE_AREA_CODE, from,
					selection, new String[] { twodigits }, null, null, null);
		}

		if (cursor.moveToFirst()) {
			tel.setNumSeries(cursor.getInt(cursor
					.getColumnIndex(DbConstants.COL_PK_FIXED_LINE_AREA_CODE)));
			String location = cursor.getString(cursor
					.getColumnIndex(DbConstants.COL_PK_FIXED_LOCATION));
			if (location != null) {
				// The circle becomes the location followed by ' , Pakistan', for example 'X ,
				// Pakistan'. With no row, the series becomes 0 and the carrier gets not_found,
				// while the circle keeps its earlier value.
				tel.setTelCircle(location + " , " + "Pakistan");
			}

		} else {
			tel.setNumSeries(0);
			tel.setCarrier(mContext.getString(R.string.not_found));

		}
		if (cursor != null) {
			cursor.close();
		}

		return tel;

	}

	// EGYPT FIXED LINE
	public TelInfo getNumberDetailFixedLineEgypt(String number, TelInfo tel) {

		// Same two-step lookup as the Pakistan fixed-line method, except that the retry uses only
		// the first digit: '2123' falls back to '2'.
		String[] from = { DbConstants.COL_EGYPT_FIXED_LOCATION,
				DbConstants.COL_EGYPT_FIXED_LINE_AREA_CODE };
		String selection = DbConstants.COL_EGYPT_FIXED_LINE_AREA_CODE + "=?";
		String[] selectionArgs = new String[] { number };
		Cursor cursor = mDataBase.query(DbConstants.TABLE_EGYPT_FIXED_LINE_AREA_CODE,
				from, selection, selectionArgs, null, null, null);

		if (cursor == null || (cursor != null && cursor.getCount() < 1)) {
			// substring(0, 1) throws StringIndexOutOfBoundsException on an empty string.
			String firstDigit = number.substring(0, 1);

			if (cursor != null)
				cursor.close();
			cursor = mDataBase.query(
					DbConstants.TABLE_EGYPT_FIXED_LINE_AREA_CODE, from,
					selection, new String[] { firstDigit }, null, null, null);
		}

		if (cursor != null && cursor.moveToFirst()) {
			tel.setNumSeries(cursor.getInt(cursor
					.getColumnIndex(DbConstants.COL_EGYPT_FIXED_LINE_AREA_CODE)));
			String location = cursor.getString(cursor
					.getColumnIndex(DbConstants.COL_EGYPT_FIXED_LOCATION));
			if (location != null) {
				tel.setTelCircle(location + " , " + "Egypt");
			}

		} else {
			// With no row, only the series and the carrier are marked; the circle keeps what it
			// had.
			tel.setNumSeries(0);
			tel.setCarrier(mContext.getString(R.string.not_found));

		}

		if (cursor != null) {
			cursor.close();
		}

		return tel;

	}

	// EGYPT MOBILE
	public TelInfo getNumberDetailMobileEgypt(String number, TelInfo tel) {

		// Reads the location from the Egypt area-code table with the same exact-then-first-digit
		// retry as the fixed-line method, then fills the carrier from the provider table.
		String[] from = { DbConstants.COL_EGYPT_FIXED_LOCATION,
				DbConstants.COL_EGYPT_FIXED_LINE_AREA_CODE };
		String selection = DbConstants.COL_EGYPT_FIXED_LINE_AREA_CODE + "=?";
		String[] selectionArgs = new String[] { number };
		Cursor cursor = mDataBase.query(DbConstants.TABLE_EGYPT_FIXED_LINE_AREA_CODE,
				from, selection, selectionArgs, null, null, null);

		if (cursor == null || (cursor != null && cursor.getCount() < 1)) {
			String firstDigit = number.substring(0, 1);

			if (cursor != null)
				cursor.close();
			cursor = mDataBase.query(
					DbConstants.TABLE_EGYPT_FIXED_LINE_AREA_CODE, from,
					selection, new String[] { firstDigit }, null, null, null);
		}

		if (cursor != null && cursor.moveToFirst()) {
			tel.setNumSeries(cursor.getInt(cursor
					.getColumnIndex(DbConstants.COL_EGYPT_FIXED_LINE_AREA_CODE)));
			String location = cursor.getString(cursor
					.getColumnIndex(DbConstants.COL_EGYPT_FIXED_LOCATION));
			if (location != null) {
				tel.setTelCircle(location + " , " + "Egypt");
			}

		} else {
			tel.setNumSeries(0);
			tel.setCarrier(mContext.getString(R.string.not_found));

		}

		if (cursor != null) {
			cursor.close();
		}
		// set carrier
		String[] from2 = { DbConstants.COL_EGYPT_NETWORK_PROVIDER };
		String selection2 = DbConstants.COL_EGYPT_PROVIDER_CODE + "=?";

		// This query reuses selectionArgs, so it matches the full original number, never the
		// one-digit fallback. A provider name found here replaces the carrier, including a
		// not_found written above; no match keeps whatever was set.
		cursor = mDataBase.query(DbConstants.TABLE_EGYPT_NETWORK_PROVIDER,
				from2, selection2, selectionArgs, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			String carrier = cursor.getString(cursor
					.getColumnIndex(DbConstants.COL_EGYPT_NETWORK_PROVIDER));
			if (carrier != null) {
				tel.setCarrier(carrier);
			}

		}

		if (cursor != null) {
			cursor.close();
		}
		return tel;
	}

	/**
	 * Follows the Egypt mobile method on the Pakistan tables: an area lookup with the two-digit
	 * retry, then the carrier from the provider table, keyed by the full number.
	 */
	public TelInfo getNumberDetailMobilePakistan(String number, TelInfo tel) {

		// getNumber detail
		String[] from = { DbConstants.COL_PK_FIXED_LOCATION,
				DbConstants.COL_PK_FIXED_LINE_AREA_CODE };
		String selection = DbConstants.COL_PK_FIXED_LINE_AREA_CODE + "=?";
		String[] selectionArgs = new String[] { number };
		Cursor cursor = mDataBase.query(
				DbConstants.TABLE_PAKISTAN_FIXED_LINE_AREA_CODE, from,
				selection, selectionArgs, null, null, null);

		if (cursor == null || (cursor != null && cursor.getCount() < 1)) {
			// Throws StringIndexOutOfBoundsException when the number has fewer than two
			// characters.
			String twodigits = number.substring(0, 2);

			if (cursor != null)
				cursor.close();
			cursor = mDataBase.query(
					DbConstants.TABLE_PAKISTAN_FIXED_LINE_AREA_CODE, from,
					selection, new String[] { twodigits }, null, null, null);
		}

		if (cursor != null && cursor.moveToFirst()) {
			tel.setNumSeries(cursor.getInt(cursor
					.getColumnIndex(DbConstants.COL_PK_FIXED_LINE_AREA_CODE)));
			String location = cursor.getString(cursor
					.getColumnIndex(DbConstants.COL_PK_FIXED_LOCATION));
			if (location != null) {
				tel.setTelCircle(location + " , " + "Pakistan");
			}

		} else {
			tel.setNumSeries(0);
			tel.setCarrier(mContext.getString(R.string.not_found));

		}

		if (cursor != null) {
			cursor.close();
		}

		// set carrier
		String[] from2 = { DbConstants.COL_PAKISTAN_NETWORK_PROVIDER };
		String selection2 = DbConstants.COL_PAKISTAN_PROVIDER_CODE + "=?";

		// A provider name found here overrides a not_found carrier; no match leaves the carrier
		// unchanged.
		cursor = mDataBase.query(
				DbConstants.TABLE_PAKISTAN_NETWORK_PROVIDER, from2, selection2,
				selectionArgs, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			String carrier = cursor.getString(cursor
					.getColumnIndex(DbConstants.COL_PAKISTAN_NETWORK_PROVIDER));
			if (carrier != null) {
				tel.setCarrier(carrier);
			}

		}

		if (cursor != null) {
			cursor.close();
		}

		return tel;

	}

}
