/*
 * Shows the stored block list and lets the user add, delete, call or text entries. onResume loads
 * DBAdapter.getAll into ContactsAdapter, which binds each row's name and hands its photo URI to an
 * ImageLoader. That loader decodes the image through loadContactPhotoThumbnail at a size derived
 * from the screen height. A long press toggles a row in the adapter's position-keyed selection and
 * starts SelectionActionMode; while that mode is active, plain taps toggle rows too, and ending
 * the mode clears the selection. The action menu deletes every selected row, or dials or texts the
 * number of exactly one selected row.
 */
package com.dravilix.calldetailblocker.block.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravilix.calldetailblocker.ApplicationController;
import com.dravilix.calldetailblocker.CallLogScreen;
import com.dravilix.calldetailblocker.R;
import com.dravilix.calldetailblocker.util.Utils;
import com.dravilix.calldetailblocker.block.db.DBAdapter;
import com.dravilix.calldetailblocker.block.loader.ImageLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BlackListActivity extends ActionBarActivity implements
		View.OnClickListener {

	private static final String TAG = "block list";
	private DBAdapter mDbAdapter;
	private ContactsAdapter mAdapter;
	private ListView mList;
	private Context context;
	// image loader
	private ImageLoader mImageLoader;
	/**
	 * Icon edge in pixels, set by getIconSize in onCreate; being static, it is shared by every
	 * instance of this activity.
	 */
	private static short iconsize = 0;

	/**
	 * Opens AddContactActivity; the new entry appears here because onResume reloads the list when
	 * this screen comes back.
	 */
	public void addBlockedContact(View view) {
		Intent intent = new Intent();
		intent.setClass(BlackListActivity.this, AddContactActivity.class);
		startActivity(intent);
	}

	/**
	 * Switches to the call log screen and finishes this one, so Back from there does not return
	 * here.
	 */
	public void switchCallerLocation(View view) {
		Intent callDetailIntent = new Intent(this, CallLogScreen.class);
		startActivity(callDetailIntent);
		finish();
	}

	@Override
	protected void onPause() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			overridePendingTransition(R.anim.activity_open_scale,
					R.anim.activity_close_translate);
		}
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blacklist);
		overridePendingTransition(R.anim.activity_open_translate,
				R.anim.activity_close_scale);
		changeTitleTextColor();
		context = this;
		mDbAdapter = new DBAdapter(context);
		mAdapter = new ContactsAdapter(getBaseContext());
		mList = (ListView) this.findViewById(R.id.listview);
		mList.setEmptyView(findViewById(android.R.id.empty));
		mList.setAdapter(mAdapter);
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				onListItemSelect(position);
				return true;
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Plain taps select rows only after a long press has started the action mode.
				if (mMode != null)
					onListItemSelect(position);

			}

		});

		// A 1280-pixel-high screen gives an icon size of 190, so the loader works at 190 - 47 =
		// 143 pixels (integer division of 190 by 4).
		iconsize = getIconSize(context);
		// thumbnails are loaded at three quarters of the icon size
		mImageLoader = new ImageLoader(this, (iconsize - (iconsize / 4)), false) {
			@Override
			protected Bitmap processBitmap(Object data) {
				// The loader's data object is the photo URI string that bindView passes to
				// loadImage.
				return loadContactPhotoThumbnail((String) data, getImageSize());
			}

		};
		mImageLoader.setLoadingImage(R.drawable.ic_defaultuser);

		Tracker t = ((ApplicationController) getApplication()).getTracker();
		t.setScreenName("BlackListActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
		if (AdMobManager.isReady(this.getApplication())) {
			AdMobManager.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (AdMobManager.isReady(this.getApplication())) {
				AdMobManager.show();
				finish();
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Toggles the row at this list position and keeps the action mode in step with the selection:
	 * the first selected row starts it, and clearing the last one finishes it. The title then
	 * shows the current count.
	 */
	private void onListItemSelect(int position) {
		mAdapter.toggleSelection(position);

		boolean hasCheckedItems = mAdapter.getSelectedCount() > 0;

		if (hasCheckedItems && mMode == null)
			// there are some selected items, start the actionMode
			mMode = startActionMode(new SelectionActionMode());
		else if (!hasCheckedItems && mMode != null)
			// there no selected items, finish the actionMode
			mMode.finish();

		if (mMode != null)
			// set the title e.g. "2 selected"
			mMode.setTitle(String.valueOf(mAdapter.getSelectedCount())
					+ " selected");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter keeps its cursor when the table has no rows, and the empty cursor is closed;
		// a new cursor replaces the old one, which is closed. The progress view is hidden either way.
		Cursor cursor = mDbAdapter.getAll();
		if (cursor != null && cursor.moveToFirst()) {
			mAdapter.changeCursor(cursor);
			findViewById(R.id.progressEmptyViewLL).setVisibility(View.GONE);
		} else {
			if (cursor != null)
				cursor.close();
			findViewById(R.id.progressEmptyViewLL).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
	}

	private void changeTitleTextColor() {
	
	}

	/**
	 * Non-null only while the selection action mode is shown; onDestroyActionMode sets it back to
	 * null.
	 */
	ActionMode mMode;

	/**
	 * Cursor-backed adapter that starts with no cursor and records selected rows as list positions
	 * in a SparseBooleanArray. A selection therefore refers to positions in the current cursor,
	 * not to stored ids.
	 */
	private class ContactsAdapter extends CursorAdapter implements
			SectionIndexer {

		private LayoutInflater mInflater;
		private SparseBooleanArray mSelectedItemsIds;

		public ContactsAdapter(Context context) {
			super(context, null, 0);
			mSelectedItemsIds = new SparseBooleanArray();
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Re-runs the cursor's query so a deleted row drops out, then redraws the list. The
		 * positions of rows after the deleted one move down by one as a result.
		 */
		public void remove(String contactID) {
			getCursor().requery();
			notifyDataSetChanged();
		}

		// The newView method is used to inflate a new view and return it,
		// you don't bind any data to the view at this point.
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
			View itemLayout = mInflater.inflate(
					R.layout.contact_list_item_block, viewGroup, false);
			// Creates a ViewHolder and store references to the two children
			// views
			// we want to bind data to.
			ViewHolder holder = new ViewHolder();
			holder.text1 = (TextView) itemLayout
					.findViewById(android.R.id.text1);
			holder.icon = (QuickContactBadge) itemLayout
					.findViewById(android.R.id.icon);
			// Stores the viewHolder as the view's tag
			itemLayout.setTag(holder);
			return itemLayout;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.resetViews();

			// Column positions follow the cursor from DBAdapter.getAll: 0 and 1 give the row id and
			// the contactid key (a contact's id, or a number rule's pattern), 2 the display name, 5
			// the photo URI.
			String photoUri = cursor.getString(5);
			String displayName = cursor.getString(2);
			holder.text1.setText(displayName);
			ContactsContract.Contacts.getLookupUri(cursor.getLong(0),
					cursor.getString(1));
			mImageLoader.loadImage(photoUri, holder.icon);
			// Selection is looked up by cursor position, matching the keys toggleSelection stores.
			// The background is set in both branches because row views are recycled, so a reused
			// view must not keep the previous row's highlight.
			if (mSelectedItemsIds.get(cursor.getPosition())) {
				view.setBackgroundColor(0x9934b5e4);
			} else {
				view.setBackgroundResource(R.drawable.selector_highlight);
			}
		}

		private class ViewHolder {
			TextView text1;
			QuickContactBadge icon;

			/**
			 * Clears the text and icon before binding, so a recycled view does not show the
			 * previous row's name or photo while the new photo loads.
			 */
			public void resetViews() {
				text1.setText("");
				icon.setImageDrawable(null);
			}
		}

		public void toggleSelection(int position) {
			selectView(position, !mSelectedItemsIds.get(position));
		}

		public void removeSelection() {
			mSelectedItemsIds = new SparseBooleanArray();
			notifyDataSetChanged();
		}

		/**
		 * Unselected positions are deleted rather than stored as false, so the array's size equals
		 * the selected count that getSelectedCount reports.
		 */
		public void selectView(int position, boolean value) {
			if (value)
				mSelectedItemsIds.put(position, value);
			else
				mSelectedItemsIds.delete(position);
			notifyDataSetChanged();
		}

		public int getSelectedCount() {
			return mSelectedItemsIds.size();
		}

		public SparseBooleanArray getSelectedIds() {
			return mSelectedItemsIds;
		}

		@Override
		public int getPositionForSection(int section) {
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public Cursor swapCursor(Cursor newCursor) {
			return super.swapCursor(newCursor);
		}

		@Override
		public int getCount() {
			// The adapter is built with a null cursor and keeps it until onResume finds rows, so
			// the count is 0 until then.
			return getCursor() == null ? 0 : super.getCount();
		}
	}

	/**
	 * Maps screen height in pixels to an icon size: 320–479 gives 40, 480–799 gives 60, 800–959
	 * gives 120, 960–1023 gives 170, 1024 and up gives 190. Anything below 320 keeps the default
	 * of 50. If the display metrics throw or report 0, the default display's height is used
	 * instead.
	 */
	private short getIconSize(Context context) {
		short screenHeight = 0;
		short size = 50;
		try {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			screenHeight = (short) metrics.heightPixels;
		} catch (Exception e) {
			screenHeight = 0;
		}
		if (screenHeight == 0) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			screenHeight = (short) display.getHeight();
		}
		if (screenHeight >= 320 && screenHeight < 480) {
			size = 40;
		} else if (screenHeight > 479 && screenHeight < 800) {
			size = 60;
		} else if (screenHeight > 799 && screenHeight < 960) {
			size = 120;
		} else if (screenHeight > 959 && screenHeight < 1024) {
			size = 170;
		} else if (screenHeight > 1023) {
			size = 190;
		}
		return size;
	}

	/**
	 * Returns the decoded photo, or null when the resource cannot be opened; the stream is closed
	 * whichever way the method exits. From Honeycomb on, the argument is parsed directly as a
	 * photo URI; on older releases it is treated as a contact id, and the URI is built from the
	 * contacts table plus the photo directory.
	 */
	private Bitmap loadContactPhotoThumbnail(String photoData, int imageSize) {
		// Opens an InputStream for the thumbnail and decodes it to a Bitmap.
		InputStream stream = null;
		try {
			// Devices running Android 3.0 (Honeycomb) or later can
			// load high resolution thumbnails with a direct URI.
			if (Utils.hasHoneycomb()) {
				Uri uri = Uri.parse(photoData);
				stream = getContentResolver().openInputStream(uri);
				return BitmapFactory.decodeStream(stream);

				// On older devices, we need to get our thumbnails by
				// constructing a contact URI using the contacts' IDs, the
				// URI to load a photo directly wasn't available until
				// Android 3.0.
			} else {
				Uri u = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, photoData);
				Uri uri = Uri.withAppendedPath(u, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
				stream = getContentResolver().openInputStream(uri);
				return BitmapFactory.decodeStream(stream);
			}
		} catch (FileNotFoundException e) {
			return null;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Contextual action bar for the selected rows. Actions are matched by menu title, so the
	 * titles added in onCreateActionMode and tested in onActionItemClicked must stay identical.
	 */
	private final class SelectionActionMode implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			menu.add("Delete").setIcon(android.R.drawable.ic_menu_delete)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add("Call").setIcon(android.R.drawable.ic_menu_call)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add("Send SMS").setIcon(R.drawable.ic_sms_small)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// update the menu here if the selection changes...
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if(item.getTitle().toString().equalsIgnoreCase("Delete")){
				Log.e("Delete", "Clicked");
				SparseBooleanArray selected = mAdapter.getSelectedIds();
				// Walks the selected positions from highest to lowest, because each removal
				// requeries the cursor and shifts later rows down. Deleting from the end keeps the
				// remaining lower positions pointing at the right rows. The value in column 1 is
				// what deleteContact receives.
				for (int i = (selected.size() - 1); i >= 0; i--) {
					Log.e("Inside", "Loop");
					if (selected.valueAt(i)) {
						Cursor selectedItem = (Cursor) mAdapter.getItem(selected.keyAt(i));
						String contactID = selectedItem.getString(1);
						mDbAdapter.deleteContact(contactID);
						mAdapter.remove(contactID);
					}
				}
				// Close CAB
				mode.finish();
			} else if(item.getTitle().toString().equalsIgnoreCase("Call")){
				SparseBooleanArray selected = mAdapter.getSelectedIds();
				// Calling needs exactly one selected row; zero or several selected rows show a
				// message instead.
				if(selected.size() == 1) {
					Cursor selectedItem = (Cursor) mAdapter.getItem(selected.keyAt(0));
					String contactID = selectedItem.getString(1);
					String name = selectedItem.getString(2);
					String number = null;
					// A name made only of digits, or containing a plus sign, is taken as the
					// number itself. Otherwise the contact's first phone number from the contacts
					// provider is used.
					if(name != null && (TextUtils.isDigitsOnly(name) || (name.contains("+")))){
						number = name;
					}
					if(number == null){
						ArrayList<String> numbers = getPhoneNumbers(contactID);
						if(numbers != null && numbers.size() > 0)
						number = numbers.get(0);
					}
					try {
						// An entry with no number left to dial gets the same message as a failed call.
						if (number == null)
							throw new ActivityNotFoundException();
						Intent intent = new Intent(Intent.ACTION_CALL);
						// The number is prefixed with "+" before dialling unless it already starts
						// with one; ACTION_CALL places the call directly rather than opening the dialler.
						intent.setData(Uri.parse(number != null && number.startsWith("+") ? "tel:"+number : "tel:+"+number));
						startActivity(intent);	
					}
					catch (ActivityNotFoundException e) {
						e.printStackTrace();	
						Toast.makeText(getBaseContext(), "Call not possible", Toast.LENGTH_SHORT).show();
					}
					
				} else {
					Toast.makeText(getBaseContext(), "Unable to call either too many contact selected or nothing selected", Toast.LENGTH_SHORT).show();
				}
			} else {
				SparseBooleanArray selected = mAdapter.getSelectedIds();
				// Same single-row rule and number lookup as the Call action, but it opens a
				// messaging app addressed to the number.
				if(selected.size() == 1) {
					Cursor selectedItem = (Cursor) mAdapter.getItem(selected.keyAt(0));
					String contactID = selectedItem.getString(1);
					String name = selectedItem.getString(2);
					String number = null;
					if(name != null && (TextUtils.isDigitsOnly(name) || (name.contains("+")))){
						number = name;
					}
					if(number == null ){
						ArrayList<String> numbers = getPhoneNumbers(contactID);
						if(numbers != null && numbers.size() > 0)
						number = numbers.get(0);
					}
					try {
						if (number == null)
							throw new ActivityNotFoundException();
						Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
						sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
						sendIntent.setType("vnd.android-dir/mms-sms");
						sendIntent.setData(Uri.parse("sms:"+number));
						startActivity(sendIntent);	
					}
					catch (ActivityNotFoundException e) {
						e.printStackTrace();	
						Toast.makeText(getBaseContext(), "Unable to send SMS!", Toast.LENGTH_SHORT).show();
					}
					
				} else {
					Toast.makeText(getBaseContext(), "Unable to send sms too many contact selected or nothing selected!", Toast.LENGTH_SHORT).show();
				}
			}
			// done
			mode.finish();
			return true;
		}
		
		/**
		 * Collects every phone number the contacts provider holds for the given contact id, in the
		 * provider's order; an id with no phones gives an empty list.
		 */
		public ArrayList<String> getPhoneNumbers(String id) {
			ArrayList<String> phones = new ArrayList<String>();
			Cursor pCur = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					new String[] { id }, null);
			while (pCur.moveToNext()) {
				String phone = pCur
						.getString(pCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				phones.add(phone);
			}
			pCur.close();
			return phones;
		}
		
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing the selection and mMode here lets the next long press start a fresh action
			// mode.
			mAdapter.removeSelection();
			mMode = null;
		}
	}
}
