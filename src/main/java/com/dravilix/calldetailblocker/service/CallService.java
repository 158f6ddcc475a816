/*
 * Flow starts in onStartCommand, which reads the caller from the intent extras and looks up its
 * details. It clears any earlier overlay, builds a new one in initViews, and adds it to the window
 * manager. The block button opens a confirmation window. Its yes button ends the call through
 * reflection and then saves the caller with DBAdapter. The fields number, view, inflater and
 * mWindowManager are shared between these steps and the click callbacks, and initViews must run
 * before either window is added or removed.
 */
package com.dravilix.calldetailblocker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.dravilix.calldetailblocker.R;
import com.dravilix.calldetailblocker.block.ContactsManager;
import com.dravilix.calldetailblocker.block.db.DBAdapter;
import com.dravilix.calldetailblocker.util.TelInfo;
import com.dravilix.calldetailblocker.util.Utils;

import java.lang.reflect.Method;

/**
 * Shows caller details in a system overlay during an incoming call and lets the user block that
 * caller, which ends the call and saves the number. Views are created per start command, and a
 * later start removes the earlier overlay first.
 */
public class CallService extends Service {
	private LayoutInflater inflater;
	private WindowManager mWindowManager;
	private LinearLayout mLinearBlockedCall, mLinearTopLayout;
	private String number;
	private TelInfo mPhoneInfo;
	private String mIncomingContactName;
	private View view, mConfirmDialogView;
	/**
	 * Static so other components can tell whether the caller overlay is still on screen. It is set
	 * to false just before the overlay is added, back to true if adding it fails, and to true
	 * whenever removal is attempted, even if removal failed.
	 */
	public static boolean isViewRemoved;
	WindowManager.LayoutParams paramsLocation;
	private WindowManager.LayoutParams mParamsBlock;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			number = intent.getStringExtra("Number");
			mIncomingContactName = intent.getStringExtra("Name");
			// Numbers shorter than 8 characters keep this empty TelInfo and are not looked up. For
			// example, "12345" has 5 characters and skips the lookup.
			mPhoneInfo = new TelInfo();

			if (number != null && number.length() >= 8)
				mPhoneInfo = Utils.getDetailOfCaller(this, number);

			// No overlay is shown unless the lookup produced a circle. The null check also covers
			// getDetailOfCaller returning null.
			if (mPhoneInfo != null && mPhoneInfo.getTelCircle() != null) {
				// Must come before initViews, which replaces view and mWindowManager. Removing
				// afterwards would lose the reference to the earlier overlay window.
				removeViews();
				initViews();
				try {
					isViewRemoved = false;
					// If adding fails, the flag is reset so other components do not think the
					// overlay is on screen.
					mWindowManager.addView(view, paramsLocation);
				} catch (Exception e) {
					e.printStackTrace();
					isViewRemoved = true;

				}
			}

		}
		return super.onStartCommand(intent, flags, startId);
	}

	public void onCreate() {
		super.onCreate();
	}

	private void getDisplayWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(metrics);
	}

	/**
	 * Builds the overlay and its layout params but does not add the overlay; onStartCommand does
	 * that. The block row is shown only when the block-contacts setting is on; otherwise the top
	 * layout gets the caller-info background and the row is hidden.
	 */
	public void initViews() {
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.layout_call, null);
		mLinearBlockedCall = (LinearLayout) view
				.findViewById(R.id.blockCallLayout);
		mLinearTopLayout = (LinearLayout) view.findViewById(R.id.top_layout);
		if (Utils.getBlockContacts(getApplicationContext()))
			mLinearBlockedCall.setVisibility(View.VISIBLE);
		else {
			mLinearTopLayout.setBackgroundResource(R.drawable.bg_callerinfo);
			mLinearBlockedCall.setVisibility(View.GONE);
		}
		TextView mTextViewName = (TextView) view
				.findViewById(R.id.textView_name);
		TextView mTextViewNumber = (TextView) view
				.findViewById(R.id.textView_number);
		TextView mTextViewCarrier = (TextView) view
				.findViewById(R.id.textView_carrier);
		TextView mTextViewCircle = (TextView) view
				.findViewById(R.id.textView_circle);
		ImageView mImageViewCallBlock = (ImageView) view
				.findViewById(R.id.textview_callblock);
		ImageView mImageClose = (ImageView) view
				.findViewById(R.id.imageViewClose);
		// The listener below is attached even when the button stays in its layout default
		// visibility.
		if (Utils.getCloseButton(this))
			mImageClose.setVisibility(View.VISIBLE);
		mImageClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (view != null) {
					try {
						mWindowManager.removeView(view);

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						isViewRemoved = true;
					}

				}
			}
		});
		mImageViewCallBlock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addConfirmationDialog();
			}
		});
		if (number != null) {
			mTextViewNumber.setText(number);
		} else {
			mTextViewNumber.setVisibility(View.GONE);
		}
		if (mPhoneInfo != null) {

			// A name of a single space counts as missing and leaves an invisible gap. A carrier is
			// checked after trimming, so any all-blank carrier is hidden. A circle is hidden only
			// when null or exactly one space.
			if (mPhoneInfo.getContactName() != null
					&& !mPhoneInfo.getContactName().equals(" ")) {
				mTextViewName.setText(mPhoneInfo.getContactName());
			} else {
				mTextViewName.setVisibility(View.INVISIBLE);
			}
			if (mPhoneInfo.getCarrier() != null
					&& !(mPhoneInfo.getCarrier().trim().equals(""))) {
				mTextViewCarrier.setText(mPhoneInfo.getCarrier());
			} else {
				mTextViewCarrier.setVisibility(View.GONE);
			}

			if (mPhoneInfo.getTelCircle() != null
					&& !mPhoneInfo.getTelCircle().equals(" ")) {
				mTextViewCircle.setText(mPhoneInfo.getTelCircle());
			} else {
				mTextViewCircle.setVisibility(View.GONE);
			}
		} else {
			mTextViewCarrier.setVisibility(View.GONE);
			mTextViewCircle.setVisibility(View.GONE);
			mTextViewName.setVisibility(View.GONE);
		}
		getDisplayWidth();
		// The window type and flags depend on the close-button setting: TYPE_SYSTEM_ERROR when it
		// is on, TYPE_SYSTEM_OVERLAY with FLAG_WATCH_OUTSIDE_TOUCH when it is off. Both are not
		// focusable.
		if (Utils.getCloseButton(this))
			paramsLocation = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
		else
			paramsLocation = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT,

					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,

					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,

					PixelFormat.TRANSLUCENT);
		paramsLocation.gravity = Gravity.CENTER;

	}

	/**
	 * Relies on initViews having set inflater and mWindowManager. A non-null mConfirmDialogView
	 * marks the dialog as on screen until one of its buttons or removeViews clears it.
	 */
	private void addConfirmationDialog() {

		// While a dialog is shown, further taps add no other.
		if (mConfirmDialogView != null)
			return;
		mConfirmDialogView = inflater.inflate(
				R.layout.block_confirmation_dialog, null);

		// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog pass to the windows behind it.
		mParamsBlock = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,

				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		mParamsBlock.gravity = Gravity.CENTER;
		mWindowManager.addView(mConfirmDialogView, mParamsBlock);
		mConfirmDialogView.findViewById(R.id.button_yes).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The call is ended first, then the dialog is removed, then the caller is
						// saved. endCallIfBlocked catches every failure, so the save runs even if
						// ending the call failed.
						endCallIfBlocked(CallService.this, number);
						if (mConfirmDialogView != null) {
							mWindowManager.removeView(mConfirmDialogView);
							mConfirmDialogView = null;
						}
						insertData();
					}
				});
		mConfirmDialogView.findViewById(R.id.button_no).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mConfirmDialogView != null) {
							mWindowManager.removeView(mConfirmDialogView);
							mConfirmDialogView = null;
						}
					}
				});

	}

	/**
	 * phoneInfo index 0 gives the contact ID and index 2 the photo URI, both defaulting to empty.
	 * With no incoming name, the number goes in the second argument and the other fields stay
	 * empty. With a name, the name goes there with the ID and photo URI. Both use match criteria
	 * "Exactly Same".
	 */
	private void insertData() {
		String ID = "";
		String matchCriteria = "Exactly Same";
		String[] phoneInfo = ContactsManager.getContactNameThumbId(this,
				number);
		if (phoneInfo[0] != null)
			ID = phoneInfo[0];
		String imageUri = null;
		if (!TextUtils.isEmpty(phoneInfo[2]))
			imageUri = phoneInfo[2];
		DBAdapter mdb = new DBAdapter(getBaseContext());
		if (mIncomingContactName == null) {
			mdb.addContact("", number, "", "", "", "0", matchCriteria);
			Log.e("Contact", "" + mdb.isTarget(mIncomingContactName));
		} else
			mdb.addContact(ID, mIncomingContactName, "", "",
					imageUri == null ? "" : imageUri, "0", matchCriteria);
		Log.v("blocker", "cotact id " + ID);
		if (mdb != null)
			mdb.close();

	}

	/**
	 * Looks up the non-public getITelephony method on the runtime TelephonyManager class, makes it
	 * accessible, and calls endCall on the result. Any Throwable is printed and swallowed, so
	 * callers carry on whether or not the call ended.
	 */
	private void endCallIfBlocked(Context context, String phoneNumber) {

		try {
			Log.e("Service", "Call Blocked");
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// ends the current call through the hidden ITelephony interface
			Class<?> c = Class.forName(telephonyManager.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			ITelephony telephonyService = (ITelephony) m.invoke(telephonyManager);
			telephonyService.endCall();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean stopService(Intent name) {
		removeViews();
		return super.stopService(name);
	}

	/**
	 * Overlays are removed on destroy so no window outlives the service, an open confirmation
	 * dialog included.
	 */
	public void onDestroy() {
		super.onDestroy();
		removeViews();
	}

	/**
	 * view is not cleared after removal, so a repeat call reaches removeView again; that exception
	 * is caught and the flag is still set to true.
	 */
	private void removeViews() {
		if (view != null) {
			try {
				mWindowManager.removeView(view);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				isViewRemoved = true;
			}

		}
		if (mConfirmDialogView != null) {
			mWindowManager.removeView(mConfirmDialogView);
			mConfirmDialogView = null;
		}

	}

}
