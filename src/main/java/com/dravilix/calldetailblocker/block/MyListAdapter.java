package com.dravilix.calldetailblocker.block;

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
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.calldetailblocker.R;
import com.dravilix.calldetailblocker.block.db.DBAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An adapter for display ArrayList by grouping them.
 * 
 */
public class MyListAdapter extends BaseExpandableListAdapter {
	
	protected static final String MARKET_LINK =
			"https://play.google.com/store/apps/details?id=com.km.pranks.fakecaller";
	private AsyncContactImageLoader mAsyncContactImageLoader;
	String ACTION_BLOCK_CONTACT = "com.dravilix.call.blocker.ACTION_BLOCK_CONTACT";
	private Context context;
	private Resources mResources;

	private ArrayList<CallLogEntry> mainList = new ArrayList<CallLogEntry>();
	private final Drawable mIncomingDrawable;
	private final Drawable mOutgoingDrawable;
	private final Drawable mMissedDrawable;

	/**
	 * The context must be a FragmentActivity, because showBlockDialog casts it to one to reach the
	 * support fragment manager.
	 */
	public MyListAdapter(Context context, AsyncContactImageLoader mAsyncContactImageLoader) {
		this.context = context;
		mResources = context.getResources();
		this.mAsyncContactImageLoader = mAsyncContactImageLoader;
		mIncomingDrawable = mResources.getDrawable(R.drawable.overlay_incoming);
		mOutgoingDrawable = mResources.getDrawable(R.drawable.overlay_outgoing);
		mMissedDrawable = mResources.getDrawable(R.drawable.overlay_missed);
	}

	/**
	 * Child positions index the group's detail list, whose first element is the group's own entry
	 * (see setCursor).
	 */
	public Object getChild(int groupPosition, int childPosition) {
		ArrayList<CallLogEntry> callList = mainList
				.get(groupPosition).getMdetail();
		return callList.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		final CallLogEntry detailInfo = (CallLogEntry) getChild(groupPosition, childPosition);
		if (view == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = infalInflater.inflate(R.layout.child_row, null);
		}
		TextView txt_call_date = (TextView) view
				.findViewById(R.id.child_ietm_contact_date);
		TextView txt_call_dur = (TextView) view
				.findViewById(R.id.child_ietm_contact_duration);
		TextView txt_call_number = (TextView) view
				.findViewById(R.id.child_ietm_contact_number);
		ImageView overlay = (ImageView) view.findViewById(R.id.ContactOverlayImage);

		int type = detailInfo.type;

		switch (type) {
		case Calls.INCOMING_TYPE:
			overlay.setImageDrawable(mIncomingDrawable);
			break;

		case Calls.OUTGOING_TYPE:
			overlay.setImageDrawable(mOutgoingDrawable);
			break;

		case Calls.MISSED_TYPE:
			overlay.setImageDrawable(mMissedDrawable);
			break;

		default:
			overlay.setImageDrawable(null);
			break;
		}

		// Only the three known call types get an overlay; any other type clears the one a
		// recycled view showed before.
		txt_call_date.setText(Tools.getDeltaTime(detailInfo.date));
		txt_call_dur.setText(formatDuration(detailInfo.duration));
		txt_call_number.setText(detailInfo.number + "");

		return view;
	}

	public int getChildrenCount(int groupPosition) {
		ArrayList<CallLogEntry> callList = mainList
				.get(groupPosition).getMdetail();
		// At most five calls are shown per group
		return callList.size() > 5 ? 5 : callList.size();
	}

	public Object getGroup(int groupPosition) {
		return mainList.get(groupPosition);
	}

	public int getGroupCount() {
		return mainList.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater
					.from(context).inflate(R.layout.list_row_call_log, null);
			ViewCache viewCache = new ViewCache(convertView);

			convertView.setTag(viewCache);
		}

		bindView(groupPosition, convertView);
		return convertView;

	}

	/**
	 * Returns the group entry at a position. Each group stands for one name or one number.
	 */
	public CallLogEntry getItem(int position) {
		return (mainList != null) ? mainList.get(position) : null;
	}

	/**
	 * Fills a recycled group row. The row's tag must hold a ViewCache, which getGroupView sets
	 * when it inflates the row.
	 */
	private void bindView(final int position, final View view) {
		final ViewCache viewCache = (ViewCache) view.getTag();
		final CallLogEntry entry = mainList.get(position);

		// A null or empty cached name shows the "unknown" string instead.
		viewCache.contactName.setText(entry.cachedName != null
				&& !"".equals(entry.cachedName) ? entry.cachedName
				: mResources.getString(R.string.unknown));

		// A date of 0 means no call time is known, so the "not contacted" text replaces the
		// relative time.
		if (entry.date == 0) {
			viewCache.contactLastDialed.setText(mResources.getString(R.string.not_contacted));
		} else {
			viewCache.contactLastDialed.setText(DateUtils
					.getRelativeTimeSpanString(entry.date));
		}

		// Setting the information line of the contact
		viewCache.contactInformation.setText(entry.number);

		// Lazy-load the contact's image
		viewCache.contactImage.setTag(entry.number);

		// The loader may return a drawable at once and may also call back later. The callback only
		// applies the image if the ImageView's tag still holds this number, so a row recycled for
		// another contact meanwhile is not overwritten.
		Drawable d = mAsyncContactImageLoader.loadDrawableForNumber(entry.number,
				new AsyncContactImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable,
					String phoneNumber) {
				if (phoneNumber != null && phoneNumber.equals(viewCache.contactImage.getTag())) {
					viewCache.contactImage.setImageDrawable(imageDrawable);
				}
			}
		});
		viewCache.contactImage.setImageDrawable(d);

		viewCache.blockContact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBlockDialog(entry.contactId, entry.cachedName, entry.number);
			}
		});
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Groups call log rows by cached name when one is present, otherwise by number. The first row
	 * seen for a key becomes the group entry and also its own first detail. Later rows with that
	 * key increment its callCount and are appended to its details. An empty cursor leaves the
	 * list empty.
	 */
	public void setCursor(Cursor cursor) {
		// Reset the list
		clear();
		if (cursor.moveToFirst()) {
			// Rows with a name and rows without one are keyed in separate maps. A name and a
			// number with the same text therefore never merge.
			HashMap<String, CallLogEntry> histoName = new HashMap<String, CallLogEntry>();
			HashMap<String, CallLogEntry> histoNumber = new HashMap<String, CallLogEntry>();
			do {
				CallLogEntry entry = CallLogEntry.fromCursor(cursor);
				if (entry.cachedName != null && !"".equals(entry.cachedName)) {
					if (!histoName.containsKey(entry.cachedName)) {
						add(entry);
						histoName.put(entry.cachedName, entry);
						entry.getMdetail().add(entry);
					} else {
						CallLogEntry groupEntry = histoName.get(entry.cachedName);
						groupEntry.callCount++;
						groupEntry.getMdetail().add(entry);
					}
				} else {
					if (!histoNumber.containsKey(entry.number)) {
						add(entry);
						histoNumber.put(entry.number, entry);
						entry.getMdetail().add(entry);
					} else {
						CallLogEntry detailentry = entry;
						entry = histoNumber.get(entry.number);
						entry.callCount++;
						entry.getMdetail().add(detailentry);
					}
				}
			} while (cursor.moveToNext());
		}
		notifyDataSetChanged();
	}

	private void clear() {
		mainList.clear();
	}

	private void add(CallLogEntry entry) {
		mainList.add(entry);
	}

	private static class ViewCache {
		public final TextView contactName;
		public final TextView contactLastDialed;
		public final TextView contactInformation;
		public final TextView contactCallCount;
		public final ImageView contactImage;
		public final ImageButton blockContact;

		public ViewCache(View base) {
			// Caches the TextView for the contact's name
			contactName = (TextView) base
					.findViewById(R.id.ContactName);

			// Caches the TextView for the contact's last call date
			contactLastDialed = (TextView) base
					.findViewById(R.id.ContactLastDialed);

			// Caches the TextView for the contact's information
			contactInformation = (TextView) base
					.findViewById(R.id.ContactInformation);

			// Caches the TextView for the contact's call count
			contactCallCount = (TextView) base
					.findViewById(R.id.ContactCallCount);

			// Caches the ImageView for the contact's image
			contactImage = (ImageView) base.findViewById(R.id.ContactImage);

			// Caches the button for blocking the contact
			blockContact = (ImageButton) base.findViewById(R.id.ButtonBlockContact);
		}
	}

	/**
	 * Formats seconds as hh:mm:ss, padding each part below 10 with a leading zero. For example,
	 * 125 gives "00:02:05". Minutes are within the hour, so 3725 gives "01:02:05".
	 */
	public String formatDuration(long duration) {
		long sec = duration % 60;
		long min = duration / 60 % 60;
		long hh = duration / 3600;
		return (String.valueOf(hh / 10 >= 1 ? hh : ("0" + hh)) + ":"
				+ String.valueOf(min / 10 >= 1 ? min : ("0" + min)) + ":"
				+ String.valueOf(sec / 10 >= 1 ? sec : ("0" + sec)));
	}

	/**
	 * The dialog captures the entry's values at click time.
	 */
	public void showBlockDialog(String contactId, String cachedName, String number) {
		// Create an instance of the dialog fragment and show it
		DialogFragment dialog = new BlockCallDialogFragment(contactId, cachedName, number);
		dialog.show(((FragmentActivity)context).getSupportFragmentManager(), "DialogFragment");
	}

	/**
	 * Static, with the values in its arguments, so the fragment manager can make it again when the
	 * activity is recreated.
	 */
	@SuppressLint("ValidFragment")
	public static class BlockCallDialogFragment extends DialogFragment {

		private String contactId;
		private String cachedName;
		private String number;

		public BlockCallDialogFragment() {
		}

		public BlockCallDialogFragment(String contactId, String cachedName, String number) {
			Bundle args = new Bundle();
			args.putString("contactId", contactId);
			args.putString("cachedName", cachedName);
			args.putString("number", number);
			setArguments(args);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			contactId = getArguments().getString("contactId");
			cachedName = getArguments().getString("cachedName");
			number = getArguments().getString("number");
			final Context context = getActivity();

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The title uses the name if there is one, else the number. With neither, the dialog
			// has no title.
			if (cachedName != null && !"".equals(cachedName)) {
				builder.setTitle("Block " + cachedName);
			} else if (number != null && !"".equals(number)) {
				builder.setTitle("Block " + number);
			}
			builder.setMessage(R.string.block_contact)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String PhotoUri = null;
					DBAdapter mdb = new DBAdapter(context);
					// With both a name and a contact id, the block is stored against the contact,
					// with a photo value if the lookup returns one. Otherwise only the number is
					// stored, with the "Exactly Same" match criteria.
					if (cachedName != null && !"".equals(cachedName) && contactId != null && !"".equals(contactId)) {
						String[] array = ContactsManager.getContactNameThumbId(context, number);
						if (!TextUtils.isEmpty(array[2])) {
							PhotoUri = array[2];
						}
						mdb.addContact(contactId, cachedName, "", "", PhotoUri == null ? "" : PhotoUri, "0", null);
					} else {
						String matchCriteria = "Exactly Same";
						// The name argument slot receives the number here, since no name is
						// available.
						mdb.addContact("", number, "", "", "", "0", matchCriteria);
					}
					if (mdb != null) {
						mdb.close();
					}
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// User cancelled the dialog
				}
			});

			// Create the AlertDialog object and return it
			return builder.create();

		}

	}

}
