/*
 * Keeps a block list of contacts and number patterns, plus copied call log entries, in a local
 * SQLite database, and answers whether a name or an incoming number is on that list. The nested
 * helper creates both tables when the database file is first opened. The constructor opens the
 * database at once, so every method works through the shared db handle until close is called.
 * Contacts are written by addContact and removed by deleteContact, and call records are added by
 * addCallLogContact. The query methods return cursors already on their first row, the isTarget
 * methods match by display name, and isTargetNumber tests a number against the stored patterns.
 */
package com.dravilix.calldetailblocker.block.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.widget.Toast;

import com.dravilix.calldetailblocker.block.CallLogEntry;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class DBAdapter {


    private static final String TAG = DBAdapter.class.getSimpleName();
    private static final String DATABASE_NAME = "lite.db";
    /**
     * Raising this makes the helper call onUpgrade on an existing database instead of onCreate.
     */
    private static final byte DATABASE_VERSION = 1;

    //	Table name
    private static final String TABLE_CALL_LOG = "calllog";

//	Common column name
    private static final String _ID = "_id";
    private static final String CONTACT_ID = "contactid";
    /**
     * CTYPE and TYPE name the same "type" column. In the contact table it holds the list type, and
     * in the call log table it holds the call type.
     */
    private static final String CTYPE = "type";

    private static final String LOG_ID = "_id";
    private static final String DISPLAY_NAME = "displayname";
    private static final String LOOKUP = "lookupuri";
    private static final String URI = "contacturi";
    private static final String PHOTO_URI = "thumburi";
    private static final String CACHED_NAME = "cachedname";

    private static final String CONTACT = "contact";
    /**
     * A non-null value marks the row as a number pattern, not a contact. isTargetNumber reads the
     * values "Exactly Same", "Starts With", "Ends With" and "Includes" case-insensitively.
     */
    private static final String MATCH = "matchcriteria";

    private static final String NUMBER = "number";

    private static final String DATE = "date";
    private static final String DURATION = "duration";
    private static final String TYPE = "type";
	private static final String ID = "_id";

//	EXTRA COLUMN
    private static final String URL = "url";
    private static final String IMAGE_NAME= "imagename";
    private static final String SUCCESS= "success";

    /**
     * The db handle is set by open and used by every query, insert and delete. The context is kept
     * for the duplicate-contact toast.
     */
    private  DatabaseHelper  mOpenHelper;
    private  SQLiteDatabase db;
    private Context context ;

    /**
     * These are positions in ALL_COLUMNS_LOG, so they hold for cursors from getAllCallLogs and
     * getAllHiddenCall.
     */
    public static final int   INDEX_LOG_ID = 0;
    public static final int   INDEX_CONTACT_ID = 1;
    public static final int   INDEX_NUMBER = 2;
    public static final int   INDEX_CACHED_NAME = 3;
    public static final int   INDEX_DATE = 4;
    public static final int   INDEX_DURATION= 5;
    public static final int   INDEX_TYPE = 6;

    /**
     * These are positions in ALL_COLUMNS, for contact cursors. matchcriteria sits at position 7
     * and has no constant.
     */
    public static final int   INDEXCONTACT_ID = 1;
    public static final int   INDEXNAME = 2;
    public static final int   INDEXLOOKUP = 3;
    public static final int   INDEXURI = 4;
    public static final int   INDEXPHOTO_URI = 5;
    public static final int   INDEXCTYPE = 6;

    private final String[] ALL_COLUMNS = {_ID,CONTACT_ID,DISPLAY_NAME,LOOKUP,URI,PHOTO_URI,CTYPE,MATCH};
    private final String[] ALL_COLUMNS_LOG = {_ID,CONTACT_ID,NUMBER, CACHED_NAME,DATE,DURATION,TYPE};

    /**
     * Because date is UNIQUE, a second call entry with the same timestamp is dropped by the
     * ignore-on-conflict insert.
     */
    public static final String  CALL_LOG_TABLE_CREATE="CREATE TABLE calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT,contactid TEXT, number TEXT , cachedname TEXT , date  LONG UNIQUE,duration  LONG ,type INTEGER );";
    /**
     * Because contactid is UNIQUE, addContact's insert returns -1 for an id or pattern that is
     * already stored.
     */
    public static final String  CONTACT_TABLE_CREATE ="CREATE TABLE contact (_id INTEGER PRIMARY KEY AUTOINCREMENT,contactid TEXT UNIQUE, displayname TEXT , lookupuri  TEXT,contacturi  TEXT , thumburi TEXT, type TEXT, matchcriteria TEXT );";


    /**
     * The database is opened here, so an adapter is usable right after construction.
     */
    public DBAdapter(Context ctx) {
        mOpenHelper = new DatabaseHelper(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = ctx;
        open();
    }

    public Context getContext() {
        return context;
    }

    /**
     * If the writable open throws, a readable handle is taken instead, in which case writes may
     * not succeed.
     */
    public DBAdapter open() throws SQLiteException {
        try {
            db = mOpenHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            db = mOpenHelper.getReadableDatabase();
        }

        return this;
    }

    /**
     * The isOpen guard keeps a second close from touching an already closed handle.
     */
    public void close() {
        if (db != null && db.isOpen())
            db.close();

        Log.d("dbadapter", "********* DB Adapter Close***************");
    }

    public boolean isOpen() {
        return db != null ? db.isOpen() : false;
    }

    /**
     * The name is concatenated into the SQL, so it must be a bare table name.
     */
    public void dropTable(String tableName) {
        db.execSQL("DROP TABLE IF EXISTS "+tableName+";");
    }

    /**
     * The CREATE statements have no IF NOT EXISTS, so this throws if either table already exists.
     * It is meant to follow dropTable.
     */
    public void createTables(){
    	Log.e("dbadapter", "**********OnCreate***********************");
        mOpenHelper.createTables(db);
    }

    /**
     * When matchCriteria is given, name is a number pattern and is stored as the contactid too, so
     * the pattern becomes the unique key. For example, adding "555" with "Starts With" twice makes
     * the second call return false and show the toast. Otherwise the id is the key and the name is
     * only displayed.
     */
    public Boolean addContact(String id,String name,String lookupUri,String contactUri,String photoUri,String type, String matchCriteria) {
    	
    	ContentValues cv = new ContentValues();
        if(matchCriteria != null){
    		cv.put(CONTACT_ID,name);
    	}else{
    		cv.put(CONTACT_ID,id);
    	}
    	cv.put(DISPLAY_NAME, name);
    	cv.put(LOOKUP,lookupUri);
    	cv.put(URI, contactUri);
    	cv.put(PHOTO_URI, photoUri);
    	cv.put(CTYPE, type);
    	cv.put(MATCH, matchCriteria);

    	// With CONFLICT_IGNORE, a unique clash returns -1 instead of throwing.
    	long row =  db.insertWithOnConflict(CONTACT,null,cv,SQLiteDatabase.CONFLICT_IGNORE);
            if(row != -1){
            	Log.i("DB",id+" :  "+row);
                return true;
            }else{
            	// Toast.makeText needs a thread with a Looper, so callers reach this from the UI
            	// thread.
            	Toast.makeText(context, "Contact already exist", Toast.LENGTH_SHORT).show();
                Log.i("DB","** Not Inserted Successfully: "+name);
                return false;
            }
    }
    
    /**
     * Returns true for any non-null entry, even when the insert was ignored because its date
     * already exists. It returns false only for null.
     */
    public Boolean addCallLogContact(CallLogEntry entry) {

    	if(entry != null){

    		ContentValues cv = new ContentValues();
    		cv.put(CONTACT_ID, entry.contactId);
    		cv.put(NUMBER, entry.number);
    		cv.put(CACHED_NAME, entry.cachedName);
    		cv.put(DATE, entry.date);
    		cv.put(DURATION, entry.duration);
    		cv.put(CTYPE, entry.type);

    		db.insertWithOnConflict(TABLE_CALL_LOG,null,cv,SQLiteDatabase.CONFLICT_IGNORE);
    			Log.d("callLog",entry.cachedName+" "+entry.duration+entry.number);
    		return true;
    	}
        return false;
    }
   
    /**
     * Removes every row but keeps the table, unlike dropTable.
     */
    public void deleteTable(String tableName) {
        db.execSQL("DELETE FROM "+tableName+";");
    }

    /**
     * Sorted by display name ascending. The result is null if the query throws, and the caller
     * must close it.
     */
    public Cursor getAll()
    {
        Cursor cursor = null;
        try{
            cursor =  db.query(
                    CONTACT, ALL_COLUMNS,
                    null, null, null, null,
                    DISPLAY_NAME + " asc", null);
            // If there are no rows, moveToFirst returns false and the cursor stays before the
            // first row, so callers check the count.
            cursor.moveToFirst();
        }catch(Exception e){e.printStackTrace();}
        return cursor;
    }


	/**
	 * Filters by the type column and orders by _id, that is, insertion order.
	 */
	public Cursor getAllHiddenContact(String type) {
		
		Cursor cursor = null;
        try{
            cursor =  db.query(CONTACT, ALL_COLUMNS, CTYPE+ " = ?", new String[]{type}, null, null,
            		ALL_COLUMNS[0], null);
            cursor.moveToFirst();
        }catch(Exception e){e.printStackTrace();}
        return cursor;
	}



    /**
     * Selects call rows stored under the given contact id. ALL_COLUMNS[0] is "_id", which the call
     * log table also has.
     */
    public Cursor getAllHiddenCall(String contactid) {

        Cursor cursor = null;
        try{
            cursor =  db.query(TABLE_CALL_LOG, ALL_COLUMNS_LOG, CONTACT_ID+" = ?", new String[]{String.valueOf(contactid)}, null, null,
                    ALL_COLUMNS[0], null);
            cursor.moveToFirst();
        }catch(Exception e){e.printStackTrace();}
        return cursor;

    }
	/**
	 * Matches on the cached name only. The contactid argument does not affect the query.
	 */
	@Deprecated
	public Cursor getAllHiddenCall(String contactid, String contactName) {

		Cursor cursor = null;
		try{
			cursor =  db.query(TABLE_CALL_LOG, ALL_COLUMNS_LOG, CACHED_NAME+" = ?", new String[]{String.valueOf(contactName)}, null, null,
					ALL_COLUMNS[0], null);
			cursor.moveToFirst();
		}catch(Exception e){e.printStackTrace();}
		return cursor;

	}

    /**
     * Newest calls first, ordered by the date column.
     */
    public Cursor getAllCallLogs() {

        Cursor cursor = null;
        try{
            cursor =  db.query(
                    TABLE_CALL_LOG, ALL_COLUMNS_LOG,
                    null, null, null, null,
                    DATE+" DESC" , null);
            cursor.moveToFirst();
        }catch(Exception e){e.printStackTrace();}
        return cursor;
    }

	/**
	 * True when at least one contact row has both this display name and this type. A query error
	 * is caught and gives false.
	 */
	public boolean isTarget(String contactName, String type) {

		try{
			Cursor cursor =  db.query(CONTACT, ALL_COLUMNS, DISPLAY_NAME+" = ?"+" and "+CTYPE+" = ?", new String[]{String.valueOf(contactName), String.valueOf(type)}, null, null,
					ALL_COLUMNS[0], null);
			cursor.moveToFirst();
			if(cursor.getCount() > 0){

                    Log.d("adapter",cursor.getColumnName(0)+" "+cursor.getString(0)+ " "+cursor.getColumnName(1)+" "+cursor.getString(1));
					cursor.close();
					return true;
			}
			cursor.close();

		}catch(Exception e){e.printStackTrace();}
		return  false;
	}
	/**
	 * Checks the display name alone, whatever the type. Pattern rows store their pattern as the
	 * display name, so they take part in this match as well.
	 */
	public boolean isTarget(String contactName) {
		
		try{
			Cursor cursor =  db.query(CONTACT, new String[]{DISPLAY_NAME}, DISPLAY_NAME+" = ?", new String[]{String.valueOf(contactName)}, null, null,
					ALL_COLUMNS[0], null);
			cursor.moveToFirst();
			if(cursor.getCount() > 0){ 

				Log.d("adapter", " found Match! "+cursor.getColumnName(0)+" "+cursor.getString(0));
				cursor.close();
				return true;
			}
			cursor.close();
		}catch(Exception e){e.printStackTrace();}
		return  false;
	}

    /**
     * Scans only the pattern rows, where displayname holds the pattern, and returns true on the
     * first rule that matches. It returns false when there are no pattern rows, when none match,
     * or when an exception stops the scan. The finally block closes the cursor on every path.
     */
    public boolean isTargetNumber(String phonenumber) {

        Cursor cursor = null;
        String compareNo = null;
        String criteria = null;
        try{
            cursor =  db.rawQuery("SELECT displayname,matchcriteria from contact where matchcriteria NOT NULL", null);

            if(cursor.getCount() > 0) {
                // A rawQuery cursor starts before the first row, so the first moveToNext lands on
                // row 0.
                while (cursor.moveToNext()) {
                    compareNo = cursor.getString(0);
                    criteria = cursor.getString(1);

                    Log.d("adapter",compareNo+" :"+criteria+" phone number "+phonenumber);


                    // An unknown rule skips the row. For Starts With, the number is parsed with US
                    // as the default region and its national number is compared. For example, "+1
                    // 555 123 4567" gives 5551234567, which matches pattern "555". An unparseable
                    // number throws, and the catch ends the scan with false.
                    if(criteria != null && criteria.equalsIgnoreCase("Exactly Same")){

                        // PhoneNumberUtils.compare compares the two numbers loosely, tolerating
                        // formatting differences, rather than as exact strings.
                        if(PhoneNumberUtils.compare(phonenumber, compareNo)){
                            Log.e("adapter", "Matched:" + compareNo + " =>" + phonenumber);
                            return true;
                        }

                    }
                    else if(criteria != null && criteria.equalsIgnoreCase("Starts With")){

                        // Comparison starts after the country code, at the national number
                        if (String.valueOf(PhoneNumberUtil.getInstance().parse(phonenumber, "US").getNationalNumber())
                                .startsWith(compareNo)) {
                            Log.e("adapter", "Starts With" + compareNo + " :" + phonenumber);
                            return true;
                        }
                    }
                    else if(criteria != null && criteria.equalsIgnoreCase("Ends With")){

                        Log.e("adapter", "before number" + compareNo);
                        // The offset is the length difference. For example, number "5551234567"
                        // (10 chars) and pattern "4567" (4 chars) give offset 6, so chars 6 to 9
                        // are compared. A pattern longer than the number gives a negative offset,
                        // and regionMatches returns false.
                        if (phonenumber.regionMatches(phonenumber.length() - compareNo.length(), compareNo, 0, compareNo.length())) {
                            Log.e("adapter", "Ends With" + compareNo + " :" + phonenumber);
                            return true;
                        }
                    }
                    else if (criteria != null && criteria.equalsIgnoreCase("Includes")){

                        // A plain substring test on the number exactly as passed in, formatting
                        // characters included.
                        if (phonenumber.contains(compareNo)) {
                            Log.e("adapter", "Includes" + compareNo + " :" + phonenumber);
                            return true;
                        }
                    }


                }
                // Reached only when pattern rows exist but none matched.
                Log.e("adapter", "Did not Matched");
                return false;
            }

        }catch(Exception e){e.printStackTrace();}
        finally{if(cursor != null) cursor.close();}
        return  false;
    }

    /**
     * Deletes by the contactid column, which for pattern rows holds the pattern text. An unknown
     * id deletes nothing.
     */
    public void deleteContact(String contactID) {

		try{
			db.delete(CONTACT, CONTACT_ID+" = ?",  new String[]{contactID});
		}catch(Exception e){e.printStackTrace();}
	}


	private static class DatabaseHelper extends SQLiteOpenHelper{


        DatabaseHelper(Context cont, String name, SQLiteDatabase.CursorFactory factory,int version) {
            super(cont, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	// Runs only when the database file does not yet exist.
        	createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.e("dbadapter", "***************OnUpgrade*********************");
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            onCreate(db);
        }

        public void createTables(SQLiteDatabase db) {
            Log.e("dbadapter", "***********Database Created*****************");
            // Creates the contact table first, then the call log table.
            db.execSQL(CONTACT_TABLE_CREATE);
            db.execSQL(CALL_LOG_TABLE_CREATE);
        }


    }

}
