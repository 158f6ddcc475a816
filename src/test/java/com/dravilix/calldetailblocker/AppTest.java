package com.dravilix.calldetailblocker;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Looper;

import com.android.providers.PhoneProvider;

import java.util.function.BooleanSupplier;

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

	/** Runs what is posted to the UI thread until done, while a worker thread answers a query. */
	protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	protected static long daysAgo(double days) {
		return System.currentTimeMillis() - (long) (days * 24 * 3600 * 1000);
	}
}
