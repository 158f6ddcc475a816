/*
 * Replaces the pending reminder broadcast to AlarmReceiver. It cancels the PendingIntent with
 * request code 901, then, only when the notification setting is on, sets a one-shot RTC_WAKEUP
 * alarm for seven days from now.
 */
package com.dravilix.calldetailblocker.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dravilix.calldetailblocker.receiver.AlarmReceiver;

import java.util.Calendar;

public class AlarmSettingUtil {
	public static void schedule(Context context) {
		Intent alarmIntent = new Intent(context, AlarmReceiver.class);
		PendingIntent recurringAlarm = PendingIntent.getBroadcast(context, 901, alarmIntent, 0);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling first means that turning the setting off also drops any alarm already set.
		alarms.cancel(recurringAlarm);
		Calendar updateTime = Calendar.getInstance();
		// one week from now
		long nextWeekInMillis= updateTime.getTimeInMillis() + AlarmManager.INTERVAL_DAY*7;
		
		if (Utils.getNotification(context))
			alarms.set(AlarmManager.RTC_WAKEUP, nextWeekInMillis,  recurringAlarm);
	}
}
