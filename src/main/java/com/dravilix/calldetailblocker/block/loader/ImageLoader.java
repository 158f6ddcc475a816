package com.dravilix.calldetailblocker.block.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Loads images into ImageViews off the UI thread; subclasses say how a bitmap is made from the
 * data.
 */
public abstract class ImageLoader {
	private int mImageSize;
	private boolean mFadeInBitmap;
	/**
	 * 0 until setLoadingImage is called.
	 */
	private int mLoadingImage;

	public ImageLoader(Context context, int imageSize, boolean fadeInBitmap) {
		mImageSize = imageSize;
		mFadeInBitmap = fadeInBitmap;
	}

	protected abstract Bitmap processBitmap(Object data);

	/**
	 * Stored only for subclasses to read; nothing here scales by it.
	 */
	public int getImageSize() {
		return mImageSize;
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	/**
	 * Shows the loading image, then the bitmap once processBitmap has made one. A recycled view
	 * takes only the bitmap of the data it was last given.
	 */
	public void loadImage(final Object data, final ImageView imageView) {
		imageView.setImageResource(mLoadingImage);
		// The tag records which data the view now waits for, so a recycled view drops an older
		// task's bitmap.
		imageView.setTag(data);
		// Null data keeps the loading image and starts no task.
		if (data == null)
			return;
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				// This runs off the UI thread, so processBitmap must not touch views.
				return processBitmap(data);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null && data.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
					if (mFadeInBitmap) {
						// The image starts transparent and fades to opaque.
						imageView.setAlpha(0f);
						imageView.animate().alpha(1f);
					}
				}
			}
		}.execute();
	}
}
