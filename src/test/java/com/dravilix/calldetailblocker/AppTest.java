package com.dravilix.calldetailblocker;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.android.providers.PhoneProvider;
import com.dravilix.calldetailblocker.receiver.IncomingCallReciever;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Runs each test on the app with the phone's providers in place and background tasks run at once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ApplicationController app;
	protected ContentResolver cr;

	@Before
	public void setUpPhone() throws Exception {
		// the incoming-call listener is kept across tests in a static field
		Field listener = IncomingCallReciever.class.getDeclaredField("phoneListener");
		// The field is private, so it is opened before the write.
		listener.setAccessible(true);
		// A null target writes the static field, so each test starts with no listener.
		listener.set(null, null);
		PhoneProvider.register();
		// Background tasks run on the calling thread as soon as they are executed, so one idle
		// shows their results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = (ApplicationController) RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
	}

	/** Makes the incoming-call receiver listen to the phone, as the PHONE_STATE broadcast does. */
	protected void listenToThePhone() {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle();
	}

	/** The windows the app has put on the screen by itself, such as the caller overlay. */
	protected List<View> overlays() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	/** Runs what is posted to the UI thread. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs what is posted to the UI thread until done, while a worker thread answers a query. */
	protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// At most 250 rounds of 20 ms, about 5 seconds. It then returns without failing, and the
		// assertion that follows reports the failure.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	protected static long daysAgo(double days) {
		// The multiply is done in double, so fractions keep: 1.5 days is 1.5 * 86,400,000 =
		// 129,600,000 ms.
		return System.currentTimeMillis() - (long) (days * 24 * 3600 * 1000);
	}
}
