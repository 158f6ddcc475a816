package com.dravilix.calldetailblocker;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Looper;

import com.android.providers.PhoneProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs each test on the app with the phone's providers in place and background tasks run at once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ApplicationController app;
	protected ContentResolver cr;

	@Before
	public void setUpPhone() {
		PhoneProvider.register();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = (ApplicationController) RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
	}

	/** Runs what is posted to the UI thread. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static long daysAgo(double days) {
		return System.currentTimeMillis() - (long) (days * 24 * 3600 * 1000);
	}
}
