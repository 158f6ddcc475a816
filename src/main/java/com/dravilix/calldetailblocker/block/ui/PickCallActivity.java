/*
 * Lets the user pick an entry from the device call log and hands it back to the calling activity
 * as a result. onCreate attaches a CallLogAdapter to the list and asks the inner QueryHandler to
 * load the call log asynchronously; its onQueryComplete then gives the cursor to the adapter. A
 * tap in onItemClick returns contactId, name and number as extras, or RESULT_CANCELED when no
 * entry is found. runQuery builds T9-style contact searches, and the handler can also pick a
 * contact's preferred number and dial it.
 */
package com.dravilix.calldetailblocker.block.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravilix.calldetailblocker.ApplicationController;
import com.dravilix.calldetailblocker.R;
import com.dravilix.calldetailblocker.block.AsyncContactImageLoader;
import com.dravilix.calldetailblocker.block.CallLogEntry;

public class PickCallActivity extends ActionBarActivity implements AdapterView.OnItemClickListener, FilterQueryProvider {

	/**
	 * Contact columns requested by runQuery, both for the Contacts URI and, in phone-number mode,
	 * for the Phone data URI.
	 */
	public static final String[] PROJECTION = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY,
			ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.CONTACT_STATUS, ContactsContract.Contacts.TIMES_CONTACTED,
			ContactsContract.Contacts.LAST_TIME_CONTACTED, ContactsContract.Contacts.STARRED, };

	private CallLogAdapter mCallLogAdapter;
	private boolean mDialerEnabled;

	private QueryHandler mQueryHandler;

	private AsyncContactImageLoader mAsyncContactImageLoader;
	private boolean mFavoriteContactsFirst;
	private boolean mT9OrderByTimesContacted;
	private boolean mT9MatchPhoneNumbers;
	private boolean mT9MatchStartOfNamesOnly;
	/**
	 * Cursor from the latest runQuery, kept so that the next call can stop managing it before it
	 * is replaced.
	 */
	private Cursor mContactsCursor;

	public ListView contactList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_call);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_top));
		// Created before the query at the end of onCreate; its callbacks run on this activity's
		// thread and update the adapter.
		mQueryHandler = new QueryHandler(this.getContentResolver());
		contactList = (ListView) this.findViewById(R.id.ContactListView);

		mContactsCursor = null;

		mAsyncContactImageLoader = new AsyncContactImageLoader(getApplicationContext(), getResources().getDrawable(R.drawable.ic_defaultuser));
		// The adapter is set on the list before getCallLog runs, so the cursor that arrives later
		// has somewhere to go.
		mCallLogAdapter = new CallLogAdapter(getApplicationContext(), mAsyncContactImageLoader, false);
		mDialerEnabled = true;
		mT9MatchStartOfNamesOnly = false;
		mT9OrderByTimesContacted = false;
		prepareListeners();
		contactList.setAdapter(mCallLogAdapter);

		// Asynchronous: the list stays empty until onQueryComplete receives TOKEN_GET_CALL_LOG.
		mQueryHandler.getCallLog();

		Tracker t = ((ApplicationController) getApplication()).getTracker();
		t.setScreenName("PickCallActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
		if (AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When an ad is ready, Back shows it, closes the screen and returns true, so the default
		// back handling is skipped. Otherwise the event goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/* Initialize all the listeners */
	private void prepareListeners() {
		contactList.setOnItemClickListener(this);
	}

	@Override
	public void onPause() {
		// The exit transition is applied only above Honeycomb; older versions keep the default
		// animation.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
		}
		super.onPause();
	}

	// If the calllog item is clicked.
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CallLogEntry entry = mCallLogAdapter.getItem(position);

		// A null entry ends the screen with RESULT_CANCELED rather than a result with empty
		// extras.
		if (entry != null) {
			Intent i = new Intent();
			Bundle data = new Bundle();
			// These three keys must match the ones the receiving activity reads from the result
			// intent.
			data.putString("contactId", entry.contactId);
			data.putString("name", entry.cachedName);
			data.putString("number", entry.number);
			i.putExtras(data);
			setResult(RESULT_OK, i);
			finish();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void callNumberAndFinish(CharSequence number) {
		// A null or empty number shows a toast and leaves the screen open. Otherwise the number is
		// URI-encoded into a tel: URI, dialed with ACTION_CALL, and the screen closes.
		if (number == null || number.length() == 0) {
			Toast.makeText(this, R.string.contact_has_no_phone_number, Toast.LENGTH_SHORT).show();
		} else {
			Uri uri = Uri.parse("tel:" + Uri.encode(number.toString()));
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public Cursor runQuery(CharSequence constraint) {
		// Takes the previous cursor out of activity management before the field is replaced; on
		// the first call the field is null.
		this.stopManagingCursor(mContactsCursor);
		// An empty constraint lists every contact that has a phone number, sorted by name, with
		// starred contacts first when mFavoriteContactsFirst is set.
		if (constraint == null || constraint.length() == 0) {
			mContactsCursor = this.managedQuery(ContactsContract.Contacts.CONTENT_URI, PROJECTION, ContactsContract.Contacts.HAS_PHONE_NUMBER
					+ "=1", null, mFavoriteContactsFirst ? ContactsContract.Contacts.STARRED + " DESC, "
					+ ContactsContract.Contacts.DISPLAY_NAME : ContactsContract.Contacts.DISPLAY_NAME);
			return mContactsCursor;
		}

		String[] t9Lookup = this.getResources().getStringArray(R.array.t9lookup);

		StringBuilder where = new StringBuilder();
		String constraintStr = constraint.toString();
		int len = constraintStr.length();
		// Builds a GLOB pattern one character at a time: a digit expands to the t9lookup entry at
		// that index, '+' stays literal, and any other character becomes a two-case class, so 'a'
		// becomes '[aA]'.
		for (int i = 0; i < len; i++) {
			char ch = constraintStr.charAt(i);
			if (ch >= '0' && ch <= '9') {
				where.append(t9Lookup[ch - '0']);
			} else if (ch == '+') {
				where.append(ch);
			} else {
				where.append("[").append(Character.toLowerCase(ch)).append(Character.toUpperCase(ch)).append("]");
			}
		}

		Uri uri = mT9MatchPhoneNumbers ? ContactsContract.CommonDataKinds.Phone.CONTENT_URI : ContactsContract.Contacts.CONTENT_URI;

		// A leading '*' lets the pattern match anywhere in the name; without it, only at the
		// start. For constraint 'ab' with start-only off, the argument is '*[aA][bB]*'.
		String pattern1 = mT9MatchStartOfNamesOnly ? "" : "*";
		// Phone mode matches the name pattern, or a number that begins with the raw constraint
		// through LIKE 'constraint%'. Contact mode requires a phone number and matches on the name
		// only.
		String selection = mT9MatchPhoneNumbers ? ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
				+ " GLOB ? OR "
				+ ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?" : ContactsContract.Contacts.HAS_PHONE_NUMBER
				+ "=1 AND "
				+ ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " GLOB ?";

		String selectionArgs[] = mT9MatchPhoneNumbers ? new String[] { pattern1 + where.toString() + "*", constraintStr + "%" }
				: new String[] { pattern1 + where.toString() + "*" };

		// With both flags set, the order reads 'starred DESC,times_contacted
		// DESC,last_time_contacted DESC, display_name'. Display name is always the last key.
		StringBuilder sortOrder = new StringBuilder();
		if (mFavoriteContactsFirst) {
			sortOrder.append(ContactsContract.Contacts.STARRED).append(" DESC,");
		}

		if (mT9OrderByTimesContacted) {
			sortOrder.append(ContactsContract.Contacts.TIMES_CONTACTED).append(" DESC,");
			sortOrder.append(ContactsContract.Contacts.LAST_TIME_CONTACTED).append(" DESC, ");
		}

		sortOrder.append(ContactsContract.Contacts.DISPLAY_NAME);

		mContactsCursor = managedQuery(uri, PROJECTION, selection, selectionArgs, sortOrder.toString());
		return mContactsCursor;
	}

	/**
	 * Runs the queries and forwards the results to the UI
	 */
	private class QueryHandler extends AsyncQueryHandler {
		/**
		 * Each startQuery is tagged with a token so that onQueryComplete can tell the results
		 * apart.
		 */
		private static final int TOKEN_GET_CALL_LOG = 1;
		private static final int TOKEN_CALL_CONTACT = 2;
		private static final int TOKEN_SHOW_CONTACT_FOR_NUMBER = 3;
		private static final int TOKEN_SHOW_CONTACT_FOR_LOOKUP_KEY = 4;

		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
				case TOKEN_GET_CALL_LOG:
					// Set the cursor for the call log list view
					startManagingCursor(cursor);
					// startManagingCursor ties the call log cursor to the activity lifecycle, so
					// it is not closed here the way the contact cursor below is.
					mCallLogAdapter.setCursor(cursor);
					break;

				case TOKEN_CALL_CONTACT: {
					// Keeps the first row's number as a fallback, then scans for a row flagged
					// IS_SUPER_PRIMARY and uses its number instead. An empty cursor does nothing
					// and leaves the screen open.
					if (cursor.moveToFirst()) {
						String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
						do {
							if (cursor.getInt(cursor.getColumnIndex(Phone.IS_SUPER_PRIMARY)) == 1) {
								number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
								break;
							}
						} while (cursor.moveToNext());
						cursor.close();
						Uri uri = Uri.parse("tel:" + Uri.encode(number));
						Intent intent = new Intent(Intent.ACTION_CALL, uri);
						startActivity(intent);
						finish();
					}
				}
					break;

				default:
					break;
			}
		}

		public void getCallLog() {
			// Loads the whole call log, with no projection or filter, in the provider's default
			// sort order.
			startQuery(TOKEN_GET_CALL_LOG, null, CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
		}

		public void showContactForNumber(String number) {
			// Looks up the lookup key of the contact that owns this number; the number is passed
			// to onQueryComplete as the cookie.
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			startQuery(TOKEN_SHOW_CONTACT_FOR_NUMBER, number, uri, new String[] { PhoneLookup.LOOKUP_KEY }, null, null, null);
		}

	}
}
