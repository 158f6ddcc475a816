/*
 * Settings screen whose three checkboxes mirror flags stored through Utils for the close button,
 * notifications and contact blocking. onResume ticks each box whose flag is on, and itemClicked
 * writes a flag back when a box changes, calling AlarmSettingUtil.schedule for the notification
 * box. The screen also logs an analytics screen view and shows an AdMob ad on open and on back
 * when one is ready.
 */
package com.dravilix.calldetailblocker;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravilix.calldetailblocker.util.AlarmSettingUtil;
import com.dravilix.calldetailblocker.util.Utils;

public class SettingActivity extends Activity {
	CheckBox mcheckBox_closebutton;
	CheckBox mcheckBox_notification;
	CheckBox mcheckBox_blocker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setTitle(getResources().getString(R.string.app_name));
		mcheckBox_closebutton = (CheckBox) findViewById(R.id.checkBox_closebutton);
		mcheckBox_notification = (CheckBox) findViewById(R.id.checkBox_notification);
		mcheckBox_blocker = (CheckBox) findViewById(R.id.checkBox_blocker);

		// Analytics
		Tracker t = ((ApplicationController) getApplication()).getTracker();
		t.setScreenName("SettingActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
		// Shown only when an ad is already loaded; otherwise the screen opens without one.
		if (AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With an ad ready, back shows it, closes the screen and consumes the key; otherwise the
		// default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Click handler for the checkboxes; turning notifications on schedules the alarm, and turning
	 * them off cancels it.
	 */
	public void itemClicked(View v) {

		// Is the view now checked?
		boolean checked = ((CheckBox) v).isChecked();
		// Dispatches on the view id; each branch stores the box's new state, and any other id is
		// ignored.
		switch (v.getId()) {
		case R.id.checkBox_closebutton:
			if (checked)// set close button
				Utils.setCloseButton(this, true);
			else
				Utils.setCloseButton(this, false);
			break;
		case R.id.checkBox_notification:
			// Both branches store the flag before calling schedule, so schedule runs after the
			// stored value has changed either way.
			if (checked) {
				Utils.setNotification(this, true);
				AlarmSettingUtil.schedule(this);
			} else {
				Utils.setNotification(this, false);
				AlarmSettingUtil.schedule(this);

			}
			break;
		case R.id.checkBox_blocker:
			if (checked)
				Utils.setBlockContacts(this, true);
			else
				Utils.setBlockContacts(this, false);

			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		// Boxes are only ticked here, never cleared, so a box whose flag is off keeps whatever
		// state it already had.
		if (Utils.getCloseButton(this)) {
			mcheckBox_closebutton.setChecked(true);
		}
		if (Utils.getNotification(this)) {
			// With notifications on, the flag is written again and schedule is called on every
			// resume.
			Utils.setNotification(this, true);
			AlarmSettingUtil.schedule(this);
			mcheckBox_notification.setChecked(true);
		}
		if (Utils.getBlockContacts(this)) {
			mcheckBox_blocker.setChecked(true);
		}
		super.onResume();
	}
}
