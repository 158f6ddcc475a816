/*
 * Builds the widget's RemoteViews off the main thread and hands them to OnWidgetUpdateListener in
 * onPostExecute. When isFromDb is true, it groups the given entries by location via Utils, sorts
 * them, shows the first page, and saves every group as a location-and-count string. Otherwise it
 * parses that string and shows the page at startIndex, saving the start it used. Both paths set
 * button visibility from the page bounds.
 */
package com.dravilix.calldetailblocker.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import com.dravilix.calldetailblocker.CallLogScreen;
import com.dravilix.calldetailblocker.R;
import com.dravilix.calldetailblocker.util.CallInfoAttributes;
import com.dravilix.calldetailblocker.util.UiUtiltity;
import com.dravilix.calldetailblocker.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class WidgetUpdateAsync extends AsyncTask<List<CallInfoAttributes>, Integer, RemoteViews> {

	private OnWidgetUpdateListener listener;
	private boolean isFromDb = true;
	private List<String> listDataHeader;
	private HashMap<String, List<CallInfoAttributes>> listDataChild;
	private Context mContext;
	String mStringUnknown;
	/**
	 * Page size, also the step WidgetReceiver uses for prev and next.
	 */
	public static int maxItem = 5;
	private int startIndex = 0;

	public WidgetUpdateAsync(Context context, OnWidgetUpdateListener updateListener, boolean isFrmDatabase, int startIndexes) {
		isFromDb = isFrmDatabase;
		mContext = context;
		listener = updateListener;
		startIndex = startIndexes;
		mStringUnknown = mContext.getString(R.string.unKnown);
	}

	protected RemoteViews doInBackground(List<CallInfoAttributes>... params) {
		List<CallInfoAttributes> callInfoAttributes = params[0];
		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.remoteview_main);
		Intent intent = new Intent(mContext, CallLogScreen.class);
		PendingIntent pending = PendingIntent.getActivity(mContext, 700, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.layout_main_widget, pending);
		remoteViews.setOnClickPendingIntent(R.id.linear_layout_remoteview, pending);
		remoteViews.setOnClickPendingIntent(R.id.linear_layout_table_header, pending);
		// Clears the row container so only the rows added below appear.
		remoteViews.removeAllViews(R.id.linear_layout_remoteview);
		// Both buttons start hidden, and -1 keeps them hidden on the early returns.
		setVisibilityOfPrevNextButton(remoteViews, 0, 0, -1);
		if (isFromDb) {
			if (callInfoAttributes == null || callInfoAttributes.size() <= 0) {
				return remoteViews;
			}
			listDataHeader = Utils.getDataHeader(callInfoAttributes);
			if (listDataHeader != null && listDataHeader.size() > 0) {
				listDataChild = Utils.getDataChild(listDataHeader, callInfoAttributes);
				listDataHeader = Utils.sortByComparator(listDataHeader, listDataChild);
			} else {
				return remoteViews;
			}

			// Stored as a sequence of "location;count entries
			String prefData = "";
			// The first page starts at 0, so only next can show, and only with more than maxItem
			// groups.
			setVisibilityOfPrevNextButton(remoteViews, 0, maxItem, listDataHeader.size());
			for (int i = 0; i < listDataHeader.size(); i++) {
				// Every group is appended, not only the shown page, so later paging can read the
				// whole list. For example, a location with 3 calls gives a quote, the location,
				// then ;3.
				prefData = prefData + "\"" + (!listDataHeader.get(i).trim().isEmpty() ? listDataHeader.get(i) : mStringUnknown)//
						+ ";" + listDataChild.get(listDataHeader.get(i)).size();
				if (i < maxItem) {
					remoteViews.addView(R.id.linear_layout_remoteview,//
							getRemoteViews(mContext, remoteViews, (!listDataHeader.get(i).trim().isEmpty() ? listDataHeader.get(i) : mStringUnknown),//
									listDataChild.get(listDataHeader.get(i)).size()));
				}
			}
			Utils.setStoredCallogs(mContext, prefData);
		} else {
			String datas = Utils.getStoredCallogs(mContext);
			if (datas == null) {
				return remoteViews;
			}
			// StringTokenizer returns no empty tokens, so the text before the first quote is
			// skipped. Each piece then splits on ';', and a piece without a count gets 0.
			StringTokenizer tokenizer = new StringTokenizer(datas, "\"");
			List<String> locationList = new ArrayList<String>();
			List<Integer> sizeList = new ArrayList<Integer>();
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				StringTokenizer tokenizerItem = new StringTokenizer(token, ";");
				String location;
				int size = 0;
				if (tokenizerItem != null && tokenizerItem.hasMoreTokens()) {
					location = tokenizerItem.nextToken();
					if (tokenizerItem.hasMoreTokens()) {
						size = Integer.parseInt(tokenizerItem.nextToken().trim());
					}
					locationList.add(location);
					sizeList.add(size);
				}
			}
			// A start past the end wraps to the first page: with 12 entries, next from 10 asks for
			// 15, which becomes 0.
			startIndex = (startIndex <= locationList.size()) ? startIndex : 0;
			// Saved so the next prev or next broadcast steps from it.
			Utils.setCallogsStartIndex(mContext, startIndex);
			setVisibilityOfPrevNextButton(remoteViews, startIndex, startIndex + maxItem, locationList.size());
			if (startIndex <= locationList.size()) {
			// Draws at most maxItem rows: a start of 10 out of 12 entries draws entries 10 and 11.
			for (int i = startIndex; (i < locationList.size() && (i < sizeList.size()) && i < (startIndex + maxItem)); i++) {
				remoteViews.addView(R.id.linear_layout_remoteview,//
						getRemoteViews(mContext, remoteViews, locationList.get(i), sizeList.get(i)));
			}
			}
		}
		return remoteViews;
	}

	private RemoteViews getRemoteViews(Context context, final RemoteViews remoteViews, String location, int size) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_item_widget);

		// Null or blank locations show the unknown label.
		if (location != null) {
			if (location.trim().isEmpty()) {
				location = mStringUnknown;
			}
		} else {
			location = mStringUnknown;
		}
		views.setTextViewText(R.id.textview_widget_location, UiUtiltity.filterLocation(location));
		views.setTextViewText(R.id.textview_widget_count, String.valueOf(size));
		return views;
	}

	@Override
	protected void onPostExecute(RemoteViews result) {
		listener.onWidgetUpdate(result);
		super.onPostExecute(result);
	}

	/**
	 * Hides both buttons, then, unless the size is -1, shows prev when start is above 0 and next
	 * when end is below the size; start 5, end 10 and size 12 show both.
	 */
	private void setVisibilityOfPrevNextButton(RemoteViews remoteViews, int start, int end, int sizeOfList) {
		remoteViews.setViewVisibility(R.id.button_next, View.INVISIBLE);
		remoteViews.setViewVisibility(R.id.button_prev, View.INVISIBLE);
		if (sizeOfList != -1) {
			if (start > 0) {
				remoteViews.setViewVisibility(R.id.button_prev, View.VISIBLE);
			}
			if (end < sizeOfList) {
				remoteViews.setViewVisibility(R.id.button_next, View.VISIBLE);
			}
		}
	}

}
