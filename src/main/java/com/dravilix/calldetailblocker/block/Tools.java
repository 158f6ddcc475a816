package com.dravilix.calldetailblocker.block;

import android.text.format.DateUtils;

public class Tools {

	/**
	 * How long ago the time was, as text such as "5 minutes ago".
	 */
	public static String getDeltaTime(long date) {
		// The resolution is one minute, so seconds never show; a call two days back reads "2 days
		// ago".
		return DateUtils.getRelativeTimeSpanString(date, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
	}
}
