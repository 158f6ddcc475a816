/*
 * Turns a call-log cursor into one list row per caller and binds each row's name, number, last
 * call time, call count, type color and photo. setCursor must run first: it clears the adapter and
 * adds the first entry seen for each contact name, or for each number when the name is empty,
 * adding later calls to that entry's count. getView reuses rows through a ViewCache tag, and
 * bindView fills them, loading photos asynchronously. When the adapter is built in log mode, each
 * row's block button opens BlockCallDialogFragment, which saves the caller to the local block
 * database.
 */
package com.dravilix.calldetailblocker.block.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.calldetailblocker.R;
import com.dravilix.calldetailblocker.block.AsyncContactImageLoader;
import com.dravilix.calldetailblocker.block.CallLogEntry;
import com.dravilix.calldetailblocker.block.ContactsManager;
import com.dravilix.calldetailblocker.block.db.DBAdapter;

import java.util.HashMap;

public class CallLogAdapter extends ArrayAdapter<CallLogEntry> {

	private Context mContext;
	private Resources mResources;

	private AsyncContactImageLoader mAsyncContactImageLoader;
	/**
	 * Set once in the constructor; true gives each row a working block button, false hides the
	 * button.
	 */
	private boolean ISLOG;

	public CallLogAdapter(final Context context, final AsyncContactImageLoader asyncContactImageLoader, final boolean isLog) {
		super(context, 0);
		mContext = context;
		mResources = mContext.getResources();

		mAsyncContactImageLoader = asyncContactImageLoader;
		ISLOG = isLog;
	}

	/**
	 * Holds a row's child views, looked up once per inflated row and stored as the view's tag, so
	 * recycled rows skip findViewById.
	 */
	private class ViewCache {
		public final ImageButton CallBlock;
		public final TextView contactCallCount;
		public final TextView contactInformation;

		public final TextView contactLastDialed;
		public final TextView contactName;
		public final ImageView contactImage;

		/**
		 * Constructor.
		 */
		public ViewCache(final View base) {
			contactName = (TextView) base.findViewById(R.id.ContactName);
			contactLastDialed = (TextView) base.findViewById(R.id.ContactLastDialed);
			contactInformation = (TextView) base.findViewById(R.id.ContactInformation);
			contactCallCount = (TextView) base.findViewById(R.id.ContactCallCount);
			contactImage = (ImageView) base.findViewById(R.id.ContactImage);
			CallBlock = (ImageButton) base.findViewById(R.id.ButtonBlockContact);

		}

	}

	public interface SpeakListener {
		public void onSpeakClick(int position, String name);
	}

	@Override
	public View getView(final int position, final View c, final ViewGroup parent) {
		View view = c;
		// A null convert view means a new row must be inflated and tagged; a recycled row already
		// carries its ViewCache.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_row_call_log, null);

			final ViewCache viewCache = new ViewCache(view);
			view.setTag(viewCache);


		}

		bindView(position, view);

		return view;
	}

	/**
	 * The cursor must not be null; clear() runs first, so a repeated call replaces the rows
	 * instead of appending to them.
	 */
	public void setCursor(final Cursor cursor) {
		// An empty cursor leaves the list empty.
		clear();
		if (cursor.moveToFirst()) {
			// Separate maps keep named and unnamed callers apart, so a number string never merges
			// with a contact name.
			final HashMap<String, CallLogEntry> seenContacts = new HashMap<String, CallLogEntry>();
			final HashMap<String, CallLogEntry> seenNumbers = new HashMap<String, CallLogEntry>();

			// Group calls by contact name, or by number when the caller is unknown
			do {
				// Example: rows Ann, 555, Ann, 555 in cursor order give two list entries, and each
				// first-seen entry has its count raised by one.
				final CallLogEntry callLogEntry = CallLogEntry.fromCursor(cursor);

				if ((callLogEntry.cachedName == null) || ("".equals(callLogEntry.cachedName))) {
					if (!seenNumbers.containsKey(callLogEntry.number)) {
						add(callLogEntry);
						seenNumbers.put(callLogEntry.number, callLogEntry);
					} else {
						final CallLogEntry entry = seenNumbers.get(callLogEntry.number);
						entry.callCount += 1;
					}
				} else {
					if (!seenContacts.containsKey(callLogEntry.cachedName)) {
						add(callLogEntry);
						seenContacts.put(callLogEntry.cachedName, callLogEntry);
					} else {
						final CallLogEntry entry = seenContacts.get(callLogEntry.cachedName);
						entry.callCount += 1;
					}
				}
			} while (cursor.moveToNext());
		}
	}

	private void bindView(final int position, final View view) {
		final ViewCache viewCache = (ViewCache) view.getTag();
		final CallLogEntry entry = getItem(position);

		// In non-log mode the button is hidden; in log mode the listener is replaced on every
		// bind, so a recycled row blocks the entry it shows now.
		if (!ISLOG) {
			viewCache.CallBlock.setVisibility(View.GONE);
		} else {
			viewCache.CallBlock.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					showBlockDialog(entry.contactId, entry.cachedName, entry.number);
				}
			});

		}

		// A null or empty name falls back to the "unknown" string resource.
		viewCache.contactName
				.setText((entry.cachedName != null) && !"".equals(entry.cachedName) ? entry.cachedName : mResources.getString(R.string.unknown));
		// A date of 0 is shown as not contacted; any other value is shown as a relative time span
		// from now.
		if (entry.date == 0) {
			viewCache.contactLastDialed.setText(mResources.getString(R.string.not_contacted));
		} else {
			viewCache.contactLastDialed.setText(DateUtils.getRelativeTimeSpanString(entry.date));
		}
		viewCache.contactInformation.setText(entry.number);

		// A count of 0 leaves the counter blank; a count of 3 shows "(3)".
		if (entry.callCount != 0) {
			viewCache.contactCallCount.setText("(" + entry.callCount + ")");
		} else {
			viewCache.contactCallCount.setText("");
		}

		viewCache.contactCallCount.setTextColor(getColorForCallType(entry.type));
		// The row's number is stored as the image view's tag, and the async callback checks its
		// key against it.
		viewCache.contactImage.setTag(entry.number);

		final Drawable d = mAsyncContactImageLoader.loadDrawableForNumber(entry.number,

				new AsyncContactImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(final Drawable imageDrawable, final String PhoneNumber) {
						// Only apply the image if the row still shows the same number
						if ((PhoneNumber != null) && (PhoneNumber.equals(viewCache.contactImage.getTag()))) {
							// A recycled row may show a different number by the time the image
							// arrives; the tag check keeps a late image off the wrong row.
							viewCache.contactImage.setImageDrawable(imageDrawable);
						}
					}
				});

		// The drawable returned right away is shown now, and the callback can replace it later.
		viewCache.contactImage.setImageDrawable(d);
	}

	@SuppressWarnings("deprecation")
	private int getColorForCallType(final int type) {
		// Any type other than incoming, outgoing or missed keeps 0, which as a color int is fully
		// transparent.
		int result = 0;
		switch (type) {
		case Calls.INCOMING_TYPE:
			result = mResources.getColor(R.color.label_incoming);
			break;
		case Calls.OUTGOING_TYPE:
			result = mResources.getColor(R.color.label_outgoing);
			break;
		case Calls.MISSED_TYPE:
			result = mResources.getColor(R.color.label_missed);
			break;
		}
		return result;
	}

	public void showBlockDialog(final String id, final String cachedName, final String number) {
		final DialogFragment newFragment = new BlockCallDialogFragment(id, cachedName, number);
		// mContext must be a FragmentActivity, or this cast throws ClassCastException.
		newFragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), "DialogFragment");

	}

	/**
	 * A static fragment that keeps its values in its arguments, so the fragment manager can make it
	 * again when the activity is recreated; it is only created through showBlockDialog.
	 */
	@SuppressLint("ValidFragment")
	public static class BlockCallDialogFragment extends DialogFragment {

		private String cachedName;

		private String contactId;

		private String number;

		public BlockCallDialogFragment() {
		}

		public BlockCallDialogFragment(final String id, final String cachedName, final String number) {
			final Bundle args = new Bundle();
			args.putString("contactId", id);
			args.putString("cachedName", cachedName);
			args.putString("number", number);
			setArguments(args);
		}

		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			contactId = getArguments().getString("contactId");
			cachedName = getArguments().getString("cachedName");
			number = getArguments().getString("number");
			// The activity is captured here so the OK listener can open the database helper.
			final Context mContext = getActivity();
			// Use the Builder class for convenient dialog construction
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The title uses the name if there is one, otherwise the number; if both are empty the
			// dialog has no title.
			if ((cachedName != null) && !"".equals(cachedName)) {
				builder.setTitle("Block " + cachedName);
			} else {
				if ((number != null) && !"".equals(number)) {
					builder.setTitle("Block " + number);
				}
			}

			builder.setMessage(R.string.block_contact)

					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							final DBAdapter mdb = new DBAdapter(mContext);

							String PhotoUri = null;

							// A caller with both a name and a contact id is saved as a contact,
							// with the thumbnail from the third element of the lookup by number,
							// or "" if there is none; otherwise only the number is saved, with the
							// "Exactly Same" criterion.
							if ((cachedName != null) && !"".equals(cachedName) && (contactId != null) && !"".equals(contactId)) {
								final String[] array = ContactsManager.getContactNameThumbId(mContext, number);

								if (!TextUtils.isEmpty(array[2])) {
									PhotoUri = array[2];
								}

								mdb.addContact(contactId, cachedName, "", "", PhotoUri == null ? "" : PhotoUri, "0", null);
							} else {
								final String matchCriteria = "Exactly Same";
								mdb.addContact("", number, "", "", "", "0", matchCriteria);
							}

							// The database helper is closed once the entry is written.
							if (mdb != null) {
								mdb.close();
							}
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						// Cancel adds nothing beyond the dialog's normal dismissal.
						public void onClick(final DialogInterface dialog, final int id) {
						}
					});

			return builder.create();
		}

	}

}
