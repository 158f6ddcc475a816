package com.dravilix.calldetailblocker.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

/**
 * Loads the last week's calls in the background and hands them to the listener on the UI thread;
 * the list is null when loading failed.
 */
public class GetCallLogInfos extends AsyncTask<Void, Void, List<CallInfoAttributes>> {
	private Context mContext;
	private GetContactInfoListener listener;
	private boolean isProgressReq;
	private ProgressDialog pd;

	public GetCallLogInfos(Context context, GetContactInfoListener listener, boolean isProgressReq) {
		mContext = context;
		this.listener = listener;
		this.isProgressReq = isProgressReq;
	}

	@Override
	protected void onPreExecute() {
		// A context that cannot hold a dialog, such as a receiver's, loads without one.
		if (isProgressReq) {
			try {
				// Indeterminate and not cancelable; it stays until onPostExecute dismisses it.
				pd = ProgressDialog.show(mContext, null, "Loading...", true, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected List<CallInfoAttributes> doInBackground(Void... params) {
		try {
			// Any failure becomes a null list for the listener.
			return Utils.getLatestCallLogDetails(mContext);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(List<CallInfoAttributes> result) {
		// Null when no dialog was asked for or showing it failed.
		if (pd != null)
			pd.dismiss();
		// Called even when result is null, so the listener must handle null.
		listener.onGetContactInfoListener(result);
	}
}
