/*
 * Shows the device call log in an expandable list and can turn typed keypad input into a contacts
 * query. onCreate builds the views, the adapter and a QueryHandler, then asks the handler for the
 * call log. The handler's background query reports back on the UI thread, where the cursor is
 * handed to the adapter. runQuery acts as a FilterQueryProvider: it replaces mContactsCursor using
 * a keypad-style pattern, and the T9 and favorite flags it reads decide the table, the filter and
 * the sort order. Numbers are dialed by starting an ACTION_CALL intent and then finishing the
 * activity.
 */
package com.dravilix.calldetailblocker.block.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.dravilix.calldetailblocker.R;
import com.dravilix.calldetailblocker.block.AsyncContactImageLoader;
import com.dravilix.calldetailblocker.block.MyListAdapter;

public class CLogActivity extends FragmentActivity implements AdapterView.OnItemClickListener, FilterQueryProvider {

	/**
	 * Loads contact photos for the adapter; it is built with the application context and the
	 * default user drawable.
	 */
	private AsyncContactImageLoader mAsyncContactImageLoader;

	private MyListAdapter mCallLogAdapter;
	/**
	 * Cursor produced by runQuery; each new query releases the previous one from activity
	 * management before replacing it.
	 */
	private Cursor mContactsCursor;
	private boolean mDialerEnabled;
	private boolean mFavoriteContactsFirst;
	private GestureDetector mGestureDetector;
	private QueryHandler mQueryHandler;

	private ExpandableListView mList;

	private boolean mT9MatchPhoneNumbers;
	private boolean mT9MatchStartOfNamesOnly;
	private boolean mT9OrderByTimesContacted;

	/**
	 * Preference keys; the vibration default is kept as a string, like the other values read under
	 * these keys.
	 */
	public static final String PREFERENCE_FAVORITE_CONTACTS_FIRST = "favorite_contacts_first";
	public static final String PREFERENCE_SENSOR_ROTATION = "sensor_rotation";
	public static final String PREFERENCE_SHOW_CALL_COUNTER = "show_call_counter";
	public static final String PREFERENCE_SPEED_DIAL_SLOT = "speedDialSlot";
	public static final String PREFERENCE_VIBRATION_LENGTH = "vibration_length";
	public static final String DEFAULT_VIBRATION_LENGTH = "25";

	public static final String PREFERENCE_T9_MATCH_PHONE_NUMBERS = "t9_match_phone_numbers";
	public static final String PREFERENCE_T9_MATCH_START_OF_NAMES_ONLY = "t9_match_start_of_names_only";
	public static final String PREFERENCE_T9_SORT_BY_TIMES_CONTACTED = "t9_sort_by_times_contacted";

	/**
	 * Columns requested by runQuery, whether it queries the Contacts table or the Phone table.
	 */
	public static final String[] PROJECTION = new String[] { BaseColumns._ID, ContactsContract.Contacts.LOOKUP_KEY,
			ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.CONTACT_STATUS,
			ContactsContract.Contacts.TIMES_CONTACTED, ContactsContract.Contacts.LAST_TIME_CONTACTED,
			ContactsContract.Contacts.STARRED };

	public static final int ACTIVITY_CONTACT_VIEW_DIALOG = 1;
	public static final int ACTIVITY_SELECT_NUMBER_DIALOG = 2;
	public static final int ACTIVITY_SELECT_SPEED_DIAL_SLOT_DIALOG = 3;

	/**
	 * Runs content-provider queries off the UI thread; the token given to startQuery tells
	 * onQueryComplete which kind of result arrived, and the cookie carries extra data such as the
	 * searched number.
	 */
	private class QueryHandler extends AsyncQueryHandler {

		private static final int TOKEN_GET_CALL_LOG = 1;
		private static final int TOKEN_CALL_CONTACT = 2;
		private static final int TOKEN_SHOW_CONTACT_FOR_NUMBER = 3;
		private static final int TOKEN_SHOW_CONTACT_FOR_LOOKUP_KEY = 4;

		public QueryHandler(final ContentResolver cr) {
			super(cr);
		}

		public void getCallLog() {
			// With no projection or selection, every column of every call log row comes back, in
			// the provider's default sort order.
			startQuery(TOKEN_GET_CALL_LOG, null, Calls.CONTENT_URI, null, null, null, Calls.DEFAULT_SORT_ORDER);
		}

		@Override
		protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
			switch (token) {
			case TOKEN_GET_CALL_LOG:
				// A managed cursor follows the activity lifecycle: it is deactivated on stop,
				// requeried on restart and closed on destroy.
				startManagingCursor(cursor);
				mCallLogAdapter.setCursor(cursor);
				break;

			case TOKEN_CALL_CONTACT:
				if (cursor.moveToFirst()) {
					// Starts with the first row's number, so a contact with no super-primary entry
					// is still dialed at its first number.
					String numberToCall = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));

					// Prefer the number marked as super primary
					do {
						// Rows are scanned in order and the scan stops at the first flagged one;
						// for example, flags 0, 1, 0 dial the second number.
						if (cursor.getInt(cursor.getColumnIndex(Data.IS_SUPER_PRIMARY)) == 1) {
							numberToCall = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
							break;
						}
					} while (cursor.moveToNext());

					// This cursor is not managed, so it is closed here; the number has already
					// been copied out.
					cursor.close();

					final Uri uri = Uri.parse("tel:" + Uri.encode(numberToCall));
					final Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
					// Finishing after startActivity keeps this activity from staying behind the
					// call screen.
					finish();

				}
				break;

			}
		}

		public void showContactForNumber(final String theNumber) {

			// The PhoneLookup filter URI takes the encoded number as its last path segment and
			// matches it against stored numbers.
			final Uri searchUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(theNumber));
			final String[] projection = new String[] { PhoneLookup.LOOKUP_KEY };
			// The number itself is passed as the cookie, so it comes back with the result.
			startQuery(TOKEN_SHOW_CONTACT_FOR_NUMBER, theNumber, searchUri, projection, null, null, null);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_clog);
		// The opening animation pair is applied right after the content is set, so it affects the
		// transition into this activity.
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

		mQueryHandler = new QueryHandler(getContentResolver());
		mList = (ExpandableListView) findViewById(R.id.ContactListView);
		mContactsCursor = null;
		mAsyncContactImageLoader = new AsyncContactImageLoader(getApplicationContext(), getResources().getDrawable(R.drawable.ic_defaultuser));
		mCallLogAdapter = new MyListAdapter(this, mAsyncContactImageLoader);
		mDialerEnabled = true;

		mGestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
				// Only upward flings, where the end point is above the start, count, and only
				// while the dialer is enabled; the listener always returns false and leaves the
				// event unconsumed.
				if ((e2.getY() < e1.getY()) && (mDialerEnabled)) {
					final int orientation = getResources().getConfiguration().orientation;

				}

				return false;
			}

		});

		mT9MatchStartOfNamesOnly = false;
		mT9OrderByTimesContacted = false;

		prepareListeners();

		mList.setAdapter(mCallLogAdapter);
		// Starts the asynchronous call-log load; the list stays empty until onQueryComplete hands
		// the cursor to the adapter.
		mQueryHandler.getCallLog();

	}

	private void prepareListeners() {

		mList.setOnItemClickListener(this);

	}
	@Override
	public void onPause() {
		// The closing animation pair is applied only above Honeycomb, before the pause completes.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
		}
		super.onPause();
	}
	@Override
	protected void onNewIntent(final Intent newIntent) {
		super.onNewIntent(newIntent);

	}
	@Override
	public void onItemClick(final AdapterView<?> arg0, final View currentView, final int index, final long id) {
	}
	private void callNumberAndFinish(final CharSequence numberToCall) {
		// A null or empty number shows a toast and keeps the activity open; otherwise the number
		// is dialed and the activity finishes.
		if ((numberToCall == null) || (numberToCall.length() == 0)) {
			Toast.makeText(CLogActivity.this, R.string.contact_has_no_phone_number, Toast.LENGTH_SHORT).show();
		} else {
			final Uri uri = Uri.parse("tel:" + Uri.encode(numberToCall.toString()));
			final Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
			finish();
		}
	}
	@Override
	public Cursor runQuery(final CharSequence constraint) {
		// The old cursor is released from management before a new query replaces it.
		stopManagingCursor(mContactsCursor);

		if ((constraint == null) || (constraint.length() == 0)) {

			// An empty constraint lists every contact that has a number, sorted by name, with
			// starred contacts first when the favorites flag is on, e.g. "starred DESC,
			// display_name".
			mContactsCursor = managedQuery(Contacts.CONTENT_URI, PROJECTION, Contacts.HAS_PHONE_NUMBER + "=1", null, (mFavoriteContactsFirst ? Contacts.STARRED
					+ " DESC, " : "") + Contacts.DISPLAY_NAME);
			return mContactsCursor;
		}

		// Entry i of this resource array is the pattern fragment appended for key i.
		final String[] t9lookup = getResources().getStringArray(R.array.t9lookup);

		// Turn the typed digits into a GLOB pattern of the matching letters
		final StringBuilder pattern = new StringBuilder();
		final String constraintString = constraint.toString();
		// Each digit d appends t9lookup[d], a '+' is kept as is, and any other character matches
		// both cases; for example "a+" becomes "[aA]+".
		for (int i = 0, constraintLength = constraintString.length(); i < constraintLength; i++) {
			final char c = constraintString.charAt(i);
			if ((c >= '0') && (c <= '9')) {
				pattern.append(t9lookup[c - '0']);
			} else if (c == '+') {
				pattern.append(c);
			} else {
				pattern.append("[" + Character.toLowerCase(c) + Character.toUpperCase(c) + "]");
			}
		}

		// When phone matching is on, Phone rows are queried so the typed text can match a number
		// as well as a name.
		final Uri uri = mT9MatchPhoneNumbers ? Phone.CONTENT_URI : Contacts.CONTENT_URI;
		// A leading "*" lets the pattern match anywhere in the name; an empty string anchors it to
		// the start.
		final String softWildcard = mT9MatchStartOfNamesOnly ? "" : "*";
		final String where = mT9MatchPhoneNumbers ? "(" + Phone.DISPLAY_NAME + " GLOB ?" + ") OR (" + Phone.NUMBER + " LIKE ?"
				+ ")" : "(" + Contacts.HAS_PHONE_NUMBER + " = 1" + ") AND " + Contacts.DISPLAY_NAME + " GLOB ?";
		// For the constraint "a" without start-only matching, the name argument is "*[aA]*"; the
		// number argument is the raw typed text plus "%", a prefix LIKE.
		final String[] selectionArgs = mT9MatchPhoneNumbers ? new String[] { softWildcard + pattern.toString() + "*",
				constraintString + "%" } : new String[] { softWildcard + pattern.toString() + "*" };
		// Sort keys chain in a fixed order: starred, then times contacted and last contacted, then
		// name as the final tie-breaker; with both flags on this gives "starred
		// DESC,times_contacted DESC,last_time_contacted DESC, display_name".
		final StringBuilder order = new StringBuilder();
		if (mFavoriteContactsFirst) {
			order.append(mT9MatchPhoneNumbers ? Phone.STARRED : Contacts.STARRED);
			order.append(" DESC,");
		}
		if (mT9OrderByTimesContacted) {
			order.append(mT9MatchPhoneNumbers ? Phone.TIMES_CONTACTED : Contacts.TIMES_CONTACTED);
			order.append(" DESC,");
			order.append(mT9MatchPhoneNumbers ? Phone.LAST_TIME_CONTACTED : Contacts.LAST_TIME_CONTACTED);
			order.append(" DESC, ");
		}
		order.append(mT9MatchPhoneNumbers ? Phone.DISPLAY_NAME : Contacts.DISPLAY_NAME);
		// managedQuery ties the new cursor to the activity lifecycle, which is why the next call
		// to runQuery must stop managing it first.
		mContactsCursor = managedQuery(uri, PROJECTION, where, selectionArgs, order.toString());

		return mContactsCursor;
	}

}
