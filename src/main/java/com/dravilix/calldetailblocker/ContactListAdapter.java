/*
 * Shows one row per CallInfoAttributes entry with name, number, picture and location. It reads
 * entries from the list it was given rather than a copy, so addll and the location lookup both act
 * on what the rows display. When an entry has no location, getView starts a GetLocation task that
 * resolves it from the number off the main thread, writes it into the entry and refreshes the
 * list. Tapping a row adds a country code when the number lacks "+" and opens a CustomPickerLog
 * for that entry.
 */
package com.dravilix.calldetailblocker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.calldetailblocker.block.AsyncContactImageLoader;
import com.dravilix.calldetailblocker.util.CallInfoAttributes;
import com.dravilix.calldetailblocker.util.CustomPickerLog;
import com.dravilix.calldetailblocker.util.TelInfo;
import com.dravilix.calldetailblocker.util.UiUtiltity;
import com.dravilix.calldetailblocker.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference: GetLocation writes locations back into these entries, and addll swaps the
	 * whole list.
	 */
	private List<CallInfoAttributes> contactInfos;
	private LayoutInflater layoutInflater;
	AsyncContactImageLoader asyncContactImageLoader;
	CallInfoAttributes obj;
	/**
	 * Shared by every row; getView and each click handler overwrite it with the number of
	 * whichever row ran last.
	 */
	String phonenumber;


	public ContactListAdapter(Context context,
			List<CallInfoAttributes> contactInfos, PackageManager pm,
			AsyncContactImageLoader mAsyncImageLoader) {
		mContext = context;
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contactInfos = contactInfos;
		this.asyncContactImageLoader = mAsyncImageLoader;
	}


	public List<CallInfoAttributes> getContactInfos() {
		return contactInfos;
	}


	@Override
	public int getCount() {

		return this.contactInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return this.contactInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list is replaced or reordered.
		return position;
	}


	/**
	 * Rows are recycled, so a null name, number or location clears what a reused row showed.
	 */
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		if (view == null) {
			view = layoutInflater.inflate(R.layout.contact_list_item, null);
		}
		final TextView name = (TextView) view.findViewById(R.id.nameTV);
		final TextView number = (TextView) view.findViewById(R.id.numberTV);
		final TextView location = (TextView) view
				.findViewById(R.id.locationTV);
		final ImageView imageView = (ImageView) view
				.findViewById(R.id.callerpicIV);
		if (contactInfos.get(position).getContactName() != null) {
			name.setText(contactInfos.get(position).getContactName());
		} else {
			name.setText("");
		}
		if (contactInfos.get(position).getNUMBER() != null) {
			phonenumber = contactInfos.get(position).getNUMBER();
			number.setText(contactInfos.get(position).getNUMBER());
		} else {
			number.setText("");
		}
		
		if (contactInfos.get(position).getImageUri() != null) {
			imageView.setImageURI(contactInfos.get(position).getImageUri());
		} else {
			imageView.setImageResource(R.drawable.ic_contact);
		}
		// setImageURI can leave the view with no drawable when the URI cannot be loaded, so the
		// default icon is set again.
		if (imageView.getDrawable() == null) {
			imageView.setImageResource(R.drawable.ic_contact);
		}
		
		if (contactInfos.get(position).getLocation() != null) {
			location.setText(contactInfos.get(position).getLocation());

		} else {
			// Cleared first so a recycled row does not show another entry's location while the
			// lookup runs; a null number is passed to the task as is.
			location.setText("");
			new GetLocation(location, position).execute(contactInfos.get(position).getNUMBER());
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			// A new listener is made for each bound row, so this stays null when the entry has no
			// name and CustomPickerLog then receives null.
			private String contactName;

			@Override
			public void onClick(View v) {
				phonenumber = contactInfos.get(position).getNUMBER();
				// Numbers without a leading "+" go through UiUtiltity.getNumberWithCountryCode before
				// the picker is shown; the same step runs in GetLocation.
				if (phonenumber != null && !phonenumber.startsWith("+")) {
					phonenumber = UiUtiltity.getNumberWithCountryCode(phonenumber, mContext);
				}
				if (contactInfos.get(position).getContactName() != null) {
					contactName = contactInfos.get(position).getContactName();
				}
				if (phonenumber != null) {
					// Built only for its side effect, and nothing keeps the instance; rows with a
					// null number do nothing on tap.
					new CustomPickerLog(mContext, phonenumber, contactName,
							"center", 0, contactInfos.get(position));
				}

			}
		});
		return view;

	}

	/**
	 * Does not call notifyDataSetChanged, so the rows change only when something else refreshes
	 * the list.
	 */
	public void addll(ArrayList<CallInfoAttributes> contactInfos) {
		this.contactInfos = contactInfos;

	}

	private class GetLocation extends AsyncTask<String, String, TelInfo> {
		/**
		 * Index into contactInfos taken when the row was bound; the task writes its result back by
		 * index, not by entry.
		 */
		private int position;

		public GetLocation(TextView tv, int position) {
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected TelInfo doInBackground(String... params) {
			// Same step as the click handler: a number without "+" goes through
			// getNumberWithCountryCode before the country lookup.
			String number = params[0];
			if (number != null && !number.startsWith("+")) {
				number = UiUtiltity.getNumberWithCountryCode(number, mContext);
			}
			return Utils.getCountryInfo(number, mContext);
		}

		@Override
		protected void onPostExecute(TelInfo result) {

			if (result != null && result.getTelCircle() != null) {
				// The list may have been replaced through addll or shortened while the task ran,
				// so the index is bounds-checked first; a replacement list at least this long
				// still gets the value at this index.
				if (position < contactInfos.size()) {
					contactInfos.get(position)
							.setLocation(result.getTelCircle());
					notifyDataSetChanged();
				}
			} else if (position < contactInfos.size()) {
				// Storing a non-null fallback means getView shows it on the next bind and starts
				// no further lookup for this entry; no refresh is requested here.
				contactInfos.get(position).setLocation(
						mContext.getString(R.string.unKnown));

			}
			super.onPostExecute(result);
		}

	}
}
