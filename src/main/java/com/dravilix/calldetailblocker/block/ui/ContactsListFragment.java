/*
 * Fragment that lists contacts having a phone number, sorted by display name, through a
 * SimpleCursorAdapter that shows only the name. onActivityCreated builds the adapter and runs the
 * first query. setSearchQuery reruns the query through the contacts filter URI once the adapter
 * exists. A tap reads the tapped cursor row and hands it to the host activity, which must
 * implement OnContactsInteractionListener or the cast fails.
 */
package com.dravilix.calldetailblocker.block.ui;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

/**
 * The contacts that have a phone number, narrowed by a search query; a tap hands the contact to
 * the activity.
 */
public class ContactsListFragment extends ListFragment {
	/**
	 * onListItemClick reads the row by index 0 to 3, so reordering these columns changes what
	 * onContactSelected receives.
	 */
	private static final String[] PROJECTION = { Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME,
			Contacts.PHOTO_THUMBNAIL_URI };
	private String mSearchTerm;
	private SimpleCursorAdapter mAdapter;

	public interface OnContactsInteractionListener {
		public void onContactSelected(Uri contactUri, String contactId, String lookupKey, String displayName, String photoUri);

		public void onSelectionCleared();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
				new String[] { Contacts.DISPLAY_NAME }, new int[] { android.R.id.text1 }, 0);
		setListAdapter(mAdapter);
		loadContacts();
	}

	public void setSearchQuery(String query) {
		mSearchTerm = query;
		// Before onActivityCreated the adapter is null, so an early query is only stored, and the
		// first load there uses it.
		if (mAdapter != null)
			loadContacts();
	}

	private void loadContacts() {
		// A null or empty term lists all contacts; any other term is URI-encoded and appended to
		// the filter URI.
		Uri uri = (mSearchTerm == null || mSearchTerm.length() == 0) ? Contacts.CONTENT_URI
				: Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(mSearchTerm));
		// changeCursor closes the cursor it replaces, so each new search releases the previous
		// query.
		mAdapter.changeCursor(getActivity().getContentResolver().query(uri, PROJECTION,
				Contacts.HAS_PHONE_NUMBER + "=1", null, Contacts.DISPLAY_NAME));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Cursor cursor = mAdapter.getCursor();
		// List positions match cursor rows because the adapter is backed by this cursor. The
		// contact id is read as a long for the URI and again as a string.
		cursor.moveToPosition(position);
		((OnContactsInteractionListener) getActivity()).onContactSelected(
				ContentUris.withAppendedId(Contacts.CONTENT_URI, cursor.getLong(0)), cursor.getString(0),
				cursor.getString(1), cursor.getString(2), cursor.getString(3));
	}
}
