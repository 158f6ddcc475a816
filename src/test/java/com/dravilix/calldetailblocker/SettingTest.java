/*
 * Robolectric tests of SettingActivity. The first test checks that the three boxes start checked,
 * that unchecking them is stored through Utils, that a new screen reads the stored values, and
 * that CallService's overlay then hides its close button and block area. The second test checks
 * that opening the screen books a weekly alarm, that firing it posts a notification opening
 * CallLogScreen while one alarm stays booked, and that unchecking notifications cancels it.
 */
package com.dravilix.calldetailblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.dravilix.calldetailblocker.service.CallService;
import com.dravilix.calldetailblocker.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class SettingTest extends AppTest {

	private CheckBox box(SettingActivity screen, int id) {
		return (CheckBox) screen.findViewById(id);
	}

	@Test
	public void settingsAreStoredShownAgainAndChangeTheOverlay() {
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity screen = controller.get();
		int[] boxes = { R.id.checkBox_closebutton, R.id.checkBox_notification, R.id.checkBox_blocker };
		for (int id : boxes) {
			// All three options default to on.
			assertTrue(box(screen, id).isChecked());
			box(screen, id).performClick();
		}
		assertFalse(Utils.getCloseButton(app) || Utils.getNotification(app) || Utils.getBlockContacts(app));
		// Destroying the screen and building a new one shows the boxes take their state from
		// storage, not from the old views.
		controller.pause().stop().destroy();
		screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		for (int id : boxes)
			assertFalse(box(screen, id).isChecked());

		// Starting the service with a number puts its overlay on screen; the last view added is
		// taken as that overlay.
		Robolectric.buildService(CallService.class, new Intent(app, CallService.class).putExtra("Number", "+919820012345"))
				.create().startCommand(0, 1);
		View overlay = overlays().get(overlays().size() - 1);
		assertEquals(View.GONE, overlay.findViewById(R.id.imageViewClose).getVisibility());
		assertEquals(View.GONE, overlay.findViewById(R.id.blockCallLayout).getVisibility());
	}

	@Test
	public void weeklyReminderIsBookedNotifiesAndIsCancelledWhenOff() throws Exception {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		long week = AlarmManager.INTERVAL_DAY * 7;
		// The trigger must fall within one minute of now plus seven days.
		assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - week) < 60000);

		// Sends the alarm's PendingIntent; idle then runs what it posts, so the notification
		// exists.
		alarm.operation.send();
		idle();
		Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals(app.getString(R.string.review_past_week), shadowOf(reminder).getContentText());
		assertEquals(CallLogScreen.class.getName(),
				shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
		// After firing, exactly one alarm is still booked.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

		// Unchecking the notification box removes every booked alarm.
		box(screen, R.id.checkBox_notification).performClick();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}
}
