/*
 * Loads contact entries off the main thread through UiUtiltity.getContactInfo and sorts them by
 * name. It then hands them to the listener on the main thread, optionally behind a spinner that
 * cannot be cancelled.
 */
package com.dravilix.calldetailblocker;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dravilix.calldetailblocker.util.CallInfoAttributes;
import com.dravilix.calldetailblocker.util.GetContactInfoListener;
import com.dravilix.calldetailblocker.util.UiUtiltity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetContactInfos extends AsyncTask<String, Void, String> {
	private Context mContext;
	private boolean isProgressReq;
	private List<CallInfoAttributes> contactInfos;
	private GetContactInfoListener contactInfoListener;
	private ProgressDialog pd;

	public GetContactInfos(final Context mActivity,
			GetContactInfoListener listener,
			boolean isProgressReq) {
		mContext = mActivity;
		contactInfoListener = listener;
		this.isProgressReq = isProgressReq;
	}



	@Override
	protected void onPreExecute() {
		if (isProgressReq && mContext != null) {
			try {
				pd = new ProgressDialog(mContext);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setMessage("Loading...");
				pd.setCancelable(false);
				pd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected String doInBackground(String... urls) {
		// Any exception from the load or the sort is printed and swallowed; if the sort fails, the
		// loaded list is still delivered, possibly not fully ordered.
		try {
			
			contactInfos = UiUtiltity.getContactInfo(mContext);

			if (contactInfos != null) {
				Collections.sort(contactInfos, new ObjectComparator());
			}

		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {

		if (isProgressReq)
			pd.dismiss();
		// A null or empty result skips the callback, so the listener hears nothing when there are
		// no contacts.
		if (contactInfos != null && contactInfos.size()>0) {			
			contactInfoListener.onGetContactInfoListener(contactInfos);
		}
	}

	public class ObjectComparator implements Comparator<CallInfoAttributes> {

		@Override
		public int compare(CallInfoAttributes obj1, CallInfoAttributes obj2) {

			// String.compareTo orders by character code, so case matters: "Zoe" (Z is 90) comes
			// before "adam" (a is 97). A null name throws inside the sort.
			return obj1.getContactName().compareTo(obj2.getContactName());
		}

	}
}
