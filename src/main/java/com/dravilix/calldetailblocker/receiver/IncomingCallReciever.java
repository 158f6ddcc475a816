/*
 * Screens incoming calls. The first broadcast registers a call-state listener, and on each ring
 * the listener looks up the caller, then either silently hangs up or starts CallService with the
 * caller's details. A blocked call is followed by a background task that copies the newest
 * call-log row for that number into the app database, and, if enabled, by a notification linking
 * to BlackListActivity. Off-hook and idle states trigger a delayed widget refresh, and idle also
 * stops CallService. The listener and the helper methods share fields such as mcontext, madapter,
 * phonenumber and mSenderName, which the listener sets before the helpers read them.
 */
package com.dravilix.calldetailblocker.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.dravilix.calldetailblocker.R;
import com.dravilix.calldetailblocker.block.CallLogEntry;
import com.dravilix.calldetailblocker.block.ContactsManager;
import com.dravilix.calldetailblocker.block.db.DBAdapter;
import com.dravilix.calldetailblocker.block.ui.BlackListActivity;
import com.dravilix.calldetailblocker.service.CallService;
import com.dravilix.calldetailblocker.util.Utils;
import com.dravilix.calldetailblocker.widget.WidgetReceiver;

import java.lang.reflect.Method;

public class IncomingCallReciever extends BroadcastReceiver {
	private DBAdapter madapter;
	private ITelephony telephonyService;
	private int prev_state;
	private String phonenumber;
	Intent intent, intent1;
	Context mcontext;
	/**
	 * Static, so the listener is registered at most once per process; being an inner class, it
	 * keeps using the fields of the receiver instance that created it, even after later broadcasts
	 * build new instances.
	 */
	static MyPhoneStateListener phoneListener;
	public boolean mServiceOn;
	private static final int NOTIFICATION = 123;
	public static boolean launched;
	private String mSenderName;
	/**
	 * Saved by setMute(true) and put back by setMute(false); it starts at 0, RINGER_MODE_SILENT,
	 * so the two calls must come in mute-then-unmute order on the same instance.
	 */
	private int mRingerMode;

	// Asks the widget to refresh itself
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			mcontext.sendBroadcast(new Intent(mcontext, WidgetReceiver.class));
			return true;
		}
	});

	@Override
	public void onReceive(Context context, Intent intent) {
		mcontext = context;
		madapter = new DBAdapter(mcontext);
		try {
			TelephonyManager tmgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (phoneListener == null) {
				phoneListener = new MyPhoneStateListener(mcontext);
				// If listen throws after phoneListener is assigned, later broadcasts will not
				// retry registration, because the field is no longer null.
				tmgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			}

		} catch (Exception e) {
			Log.e("Phone Receive Error", " " + e);
		}

	}

	private class MyPhoneStateListener extends PhoneStateListener {
		private static final String TAG = "CustomPhoneStateListener";

		public MyPhoneStateListener(Context context) {
			mcontext = context;
		}

		public void onCallStateChanged(int state, String incomingNumber) {
			intent = new Intent(mcontext, CallService.class);
			// Stored for StoreCallLogs and showNumberBlockerIcon, which read this shared field
			// rather than a parameter.
			phonenumber = incomingNumber;
			// switch on the phone state
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				launched = false;

				Log.d(TAG, "CALL_STATE_RINGING");
				prev_state = state;
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(mcontext);
				Boolean enablevalue = mcontext.getResources().getBoolean(
						R.bool.default_enable);
				boolean enabled = sp.getBoolean(
						mcontext.getString(R.string.enable), enablevalue);

				Boolean value = mcontext.getResources().getBoolean(
						R.bool.default_notification);
				boolean notification = sp.getBoolean(
						mcontext.getString(R.string.enable_notification),
						value);

				if (enabled) {
					mSenderName = ContactsManager.getContactName(mcontext,
							incomingNumber);

					// The branch turns on whether the contact lookup returned the chat_call_hidden
					// string: other names take the saved-contact checks, and that string takes the
					// unknown-caller checks.
					if (!mSenderName.equalsIgnoreCase(mcontext
							.getString(R.string.chat_call_hidden))) {
						// A name matched by isTarget is hung up only when Utils.getBlockContacts
						// allows it; otherwise the call keeps ringing and CallService is started
						// with the contact's name.
						if (madapter.isTarget(mSenderName)) {
							Log.e("hi1", "saved isTarget");
							if (Utils.getBlockContacts(mcontext)) {
								// Silencing before hanging up keeps the ring from sounding;
								// afterwards the ringer is restored to its earlier mode.
								setMute(true);
								endCall();
								setMute(false);
								// Run off the main thread because getCallLog sleeps before
								// querying.
								new StoreCallLogs().execute();
								if (notification) {
									showNotification();
								}
							} else {
								showNumberBlockerIcon("Saved");

							}
						} else {
							Log.e("hi1", " not saved isTarget");
							mSenderName = ContactsManager.getContactName(
									mcontext, incomingNumber);
							showNumberBlockerIcon("Saved");

						}
					} else {
						Log.e("Inside", "unknownEnabled");
						boolean unknownEnabled = sp.getBoolean(
								mcontext.getString(R.string.enable_unknown_block), false);
						// This preference defaults to false; when it is on, every caller in this
						// branch is hung up without consulting the stored list or
						// getBlockContacts.
						if (unknownEnabled) {
							Log.e("hi2", "unknownEnabled");
							setMute(true);
							endCall();
							setMute(false);
							new StoreCallLogs().execute();
							if (notification) {
								showNotification();
							}
						}

						else if (madapter.isTargetNumber(incomingNumber)) {
							Log.v("hi2", "isTargetNumber " + incomingNumber
									+ " ");
							if (Utils.getBlockContacts(mcontext)) {
								setMute(true);
								endCall();
								setMute(false);
								new StoreCallLogs().execute();
								if (notification) {
									showNotification();
								}
							} else {
								showNumberBlockerIcon("Unknown");

							}

						} else {
							mSenderName = mcontext.getString(R.string.unknown);
							showNumberBlockerIcon("Unknown");

						}

					}

				}

				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// Three seconds after the call is answered or ends, the handler broadcasts to
				// WidgetReceiver so the widget refreshes.
				handler.sendEmptyMessageDelayed(0, 3000);
				break;

			case TelephonyManager.CALL_STATE_IDLE:
				handler.sendEmptyMessageDelayed(0, 3000);
				if (mcontext != null && intent != null) {
					Log.e("inside_idle state ", incomingNumber);
					intent1 = new Intent(mcontext, CallService.class);
					// Ending the call stops CallService, which showNumberBlockerIcon may have
					// started during the ring.
					mcontext.stopService(intent1);
				}
				break;
			}
		}

	}

	/**
	 * Silences the ringer, keeping its mode, and restores that mode on unmute.
	 */
	private void setMute(boolean mute) {
		AudioManager audioManager = (AudioManager) mcontext
				.getSystemService(Context.AUDIO_SERVICE);

		if (mute) {
			mRingerMode = audioManager.getRingerMode();
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} else {
			audioManager.setRingerMode(mRingerMode);

		}
	}

	/**
	 * Hangs up through the hidden getITelephony method, found by reflection on the
	 * TelephonyManager's runtime class; any Throwable, such as a missing method or a refused
	 * permission, is printed and the call is left as it is.
	 */
	public void endCall() {
		TelephonyManager telephony = (TelephonyManager) mcontext
				.getSystemService(Context.TELEPHONY_SERVICE);

		try {

			// Get the hidden getITelephony() method
			Class c = Class.forName(telephony.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			telephonyService = (ITelephony) m.invoke(telephony);
			telephonyService.endCall();

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void showNotification() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mcontext);
		Boolean value = mcontext.getResources().getBoolean(
				R.bool.default_notification);
		boolean showNotification = sp.getBoolean(
				mcontext.getString(R.string.enable_notification), value);

		// Rechecks the preference the listener already read, so a notification appears only when
		// enable_notification, or its resource default, is true.
		if (showNotification) {
			// Get a reference to the NotificationManager:
			NotificationManager mNM = (NotificationManager) mcontext
					.getSystemService(Context.NOTIFICATION_SERVICE);

			CharSequence title = mcontext.getString(R.string.notification_title);
			int icon = R.drawable.ic_launcher;
			CharSequence text = mcontext.getString(R.string.notification_text);
			long time = System.currentTimeMillis();
			Notification notification = new Notification(icon, text, time);

			PendingIntent contentIntent = PendingIntent.getActivity(mcontext, 0,
					new Intent(mcontext, BlackListActivity.class), 0);
			notification.setLatestEventInfo(mcontext, title, text, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// The fixed id 123 makes each blocked call replace the previous notification rather
			// than add another.
			mNM.notify(NOTIFICATION, notification);

		}
	}

	private class StoreCallLogs extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... arg0) {
			getCallLog(phonenumber);
			return "Done";
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Copies the newest call-log row for the exact number into the database and returns it, or
	 * null when no row matches or the query fails.
	 */
	private CallLogEntry getCallLog(String phoneNumber) {
		CallLogEntry logentry = null;
		Cursor managedCursor = null;

		try {
			// Give the system time to write the call log entry
			Thread.sleep(3500);
			// The sort string appends LIMIT 1, so at most one row comes back and the loop below
			// runs at most once.
			managedCursor = mcontext.getContentResolver().query(
					CallLog.Calls.CONTENT_URI, null, android.provider.CallLog.Calls.NUMBER + " = ? ", new String[] { phoneNumber },
					"date DESC LIMIT 1");
			if (managedCursor.moveToFirst()) {
				do {
					logentry = CallLogEntry.fromCursor(managedCursor);
					logentry.toString();
					madapter.addCallLogContact(logentry);
				} while (managedCursor.moveToNext());
			}
		} catch (Exception ex) {
			// Any failure, including a null cursor or a missing permission, is only logged, and
			// the method returns whatever entry it had built.
			Log.v("deleteNumber",
					"Exception, unable to remove # from call log: "
							+ ex.toString());
		} finally {
			if (managedCursor != null)
				managedCursor.close();
		}

		return logentry;
	}

	/**
	 * Starts CallService only when it is not already running, so a second ring while it runs
	 * leaves the earlier extras in place; for Saved the Name extra is mSenderName, and for Unknown
	 * both extras hold the phone number.
	 */
	private void showNumberBlockerIcon(String contactType) {
		boolean running = isServiceRunning();

		if (!running) {
			Intent i = new Intent(mcontext, CallService.class);
			if (contactType.equalsIgnoreCase("Saved")) {
				i.putExtra("Name", mSenderName);
				i.putExtra("Number", phonenumber);
			} else if (contactType.equalsIgnoreCase("Unknown")) {
				i.putExtra("Name", phonenumber);
				i.putExtra("Number", phonenumber);
			}
			ComponentName cn = mcontext.startService(i);

			if (cn == null) {
				Log.e("flow",
						"startService for RecordService returned null ComponentName");
			} else {
				Log.i("flow", "startService returned " + cn.flattenToString());
			}

		}
	}

	/**
	 * Scans every running service that ActivityManager reports and matches on CallService's class
	 * name.
	 */
	private boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) mcontext
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (CallService.class.getName().equals(
					service.service.getClassName())) {
				Log.e("flow", "MyService. running = true");
				return true;
			}
		}
		Log.e("flow", "MyService. running = false");
		return false;
	}

}
