/*
 * Sets up process-wide state when the app starts. onCreate stores this instance for getInstance
 * and configures the shared ImageLoader with memory and disk caches and default display options,
 * so it must run before any image loads. getInstance throws until onCreate has run. getTracker
 * creates one Tracker on first call; it is synchronized so that threads calling it at the same
 * time get the same object.
 */
package com.dravilix.calldetailblocker;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.FileCountLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ApplicationController extends Application {

	public static final String LOG_TAG = ApplicationController.class.getSimpleName();

	/**
	 * Null until onCreate runs, and set again by each onCreate.
	 */
	private static ApplicationController applicationController = null;

	private Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getInstance works before the image loader setup below finishes or
		// fails.
		applicationController = this;
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "UniversalImageLoader/Cache");
		// Loading images show the contact drawable as a placeholder, are cached in memory and on
		// disk, and are scaled to their exact target size.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_contact)
				.cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config;
		// Five loader threads run one step below normal priority (NORM_PRIORITY - 1 = 4). The
		// memory cache is bounded at 10 * 1024 * 1024 = 10,485,760 bytes, and the disk cache keeps
		// at most 20 files named by hash code.
		config = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory().memoryCache(new WeakMemoryCache())
				.memoryCache(new LRULimitedMemoryCache(10 * 1024 * 1024)).discCache(new FileCountLimitedDiscCache(cacheDir, 20))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator()).defaultDisplayImageOptions(options).build();
		imageLoader.init(config);

	}

	/**
	 * The analytics tracker, made on first use and kept for the process.
	 */
	public synchronized Tracker getTracker() {
		if (tracker == null)
			tracker = new Tracker();
		return tracker;
	}

	/**
	 * Throws IllegalStateException if called before onCreate has stored the instance.
	 */
	public static ApplicationController getInstance() {
		checkInstance();
		return applicationController;
	}

	private static void checkInstance() {
		// With no instance there are no resources to read the message from.
		if (applicationController == null)
			throw new IllegalStateException("The application is not created yet");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {

		super.onTerminate();
	}

}
