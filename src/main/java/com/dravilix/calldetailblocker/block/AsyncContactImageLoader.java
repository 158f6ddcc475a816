package com.dravilix.calldetailblocker.block;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Contact photos by phone number: a known photo, or the default image, comes back at once; a new
 * number is looked up in the background and handed to the callback on the UI thread.
 */
public class AsyncContactImageLoader {
	private Context mContext;
	private Drawable mDefaultImage;
	/**
	 * Only touched on the UI thread, by the caller and by onPostExecute, so it is not locked.
	 */
	private HashMap<String, Drawable> mCache = new HashMap<String, Drawable>();

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String number);
	}

	public AsyncContactImageLoader(Context context, Drawable defaultImage) {
		mContext = context;
		mDefaultImage = defaultImage;
	}

	/**
	 * Returns the image to show now; a photo found later arrives through callback. Each number is
	 * looked up once per loader, even when it has no photo.
	 */
	public Drawable loadDrawableForNumber(final String number, final ImageCallback callback) {
		if (number == null)
			return mDefaultImage;
		if (mCache.containsKey(number))
			return mCache.get(number);
		// The default stands in while the lookup runs, and stays when the contact has no photo.
		mCache.put(number, mDefaultImage);
		new AsyncTask<Void, Void, Drawable>() {
			@Override
			protected Drawable doInBackground(Void... params) {
				// Index 2 of getContactNameThumbId's array is the photo thumbnail uri.
				String photoUri = ContactsManager.getContactNameThumbId(mContext, number)[2];
				if (photoUri == null)
					return null;
				try {
					InputStream stream = mContext.getContentResolver().openInputStream(Uri.parse(photoUri));
					Drawable drawable = Drawable.createFromStream(stream, photoUri);
					stream.close();
					return drawable;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Drawable drawable) {
				// Null means there is no photo. The callback is then not called, and the default
				// stays cached.
				if (drawable != null) {
					mCache.put(number, drawable);
					callback.imageLoaded(drawable, number);
				}
			}
		}.execute();
		return mDefaultImage;
	}
}
