/*
 * Lets the user pick a contact from ContactsListFragment and returns it to the caller as an
 * activity result. When started with a search intent, it passes the query to the fragment, shows
 * the query in the title and refuses further search requests. onContactSelected puts the contact's
 * id, name, lookup key, URI and photo URI into the result and finishes. On startup it sends an
 * analytics screen view, and both startup and the back key show an AdMob ad when one is ready.
 */
package com.dravilix.calldetailblocker.block.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravilix.calldetailblocker.ApplicationController;
import com.dravilix.calldetailblocker.R;
import com.dravilix.calldetailblocker.util.Utils;

@SuppressLint("NewApi")
public class ListContactActivity extends FragmentActivity implements ContactsListFragment.OnContactsInteractionListener {
	/**
	 * Determines if this Activity is being displayed as a result of the user performing a search.
	 */
	private boolean isSearchResultView = false;
	ContentResolver cr = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cr = getContentResolver();

		// A NoSuchMethodError from this block is caught and printed, and the screen goes on
		// without the custom bar background.
		if (Utils.aboveGingerbread()) {
			try {
				final ActionBar bar = getActionBar();
				if (bar != null) {
					bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_top));
				}
			} catch (final NoSuchMethodError e) {
				e.printStackTrace();
			}
		}

		setContentView(R.layout.activity_contact);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

		// If this activity was started with an intent action of android.intent.action.SEARCH, then this is a search query
		// and we need to extract that query from the Intent.
		if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
			final String query = getIntent().getStringExtra(SearchManager.QUERY);

			// Tell the ContactsListFragment to display search results for this query.
			final ContactsListFragment mContactsListFragment = (ContactsListFragment) getSupportFragmentManager().findFragmentById(R.id.contact_list);
			isSearchResultView = true;

			// The fragment is found by id in the layout set above, so setContentView must run
			// before this lookup.
			mContactsListFragment.setSearchQuery(query);

			// Show the query in the title
			final String title = getString(R.string.contacts_list_search_results_title, query);
			// The query is put into the title format string resource.
			setTitle(title);

		}

		// Sends a screenview hit when this activity is loaded
		final Tracker t = ((ApplicationController) getApplication()).getTracker();
		// The screen name is set on the shared tracker before the hit is sent, so the view is
		// recorded under this name.
		t.setScreenName("ListContactActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
		if (AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
		}

	}
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result;
		// Back with a ready ad shows the ad, finishes and consumes the key; every other case falls
		// through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
			finish();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);

		return result;
	}
	@Override
	public void onContactSelected(final Uri contactUri, final String contactId, final String lookupKey, final String displayName, final String photoUri) {

		final Intent intent = new Intent();
		// The caller must read back these exact extra keys; contactUri is passed as a string.
		intent.putExtra("contactId", contactId);
		intent.putExtra("ContactName", displayName);
		intent.putExtra("lookupKey", lookupKey);
		intent.putExtra("contactUri", contactUri.toString());
		intent.putExtra("PhotoUri", photoUri);
		setResult(Activity.RESULT_OK, intent);
		finish();

	}

	@Override
	public void onSelectionCleared() {

	}

	@Override
	public void onPause() {
		// The closing animation pair is applied only above Honeycomb.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
		}
		super.onPause();
	}

	@Override
	public boolean onSearchRequested() {
		// Returns false in the search result view, so no new search opens over the results.
		return isSearchResultView ? false : super.onSearchRequested();
	}
}
