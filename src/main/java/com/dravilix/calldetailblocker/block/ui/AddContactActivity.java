/*
 * Adds one entry to the block list through DBAdapter.addContact, taken from one of four sources: a
 * number that another app passes under the block-contact action, a number typed into the edit
 * field with a match rule chosen in the spinner, a contact returned by ListContactActivity, or a
 * call returned by PickCallActivity. onCreate reads the incoming intent and sets isIntentLaunch,
 * which done checks. onActivityResult handles the two picker results and closes the screen itself,
 * setting returnedSuccess for a picked contact. Each write opens its own DBAdapter and closes it
 * straight after.
 */
package com.dravilix.calldetailblocker.block.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravilix.calldetailblocker.ApplicationController;
import com.dravilix.calldetailblocker.R;
import com.dravilix.calldetailblocker.block.ContactsManager;
import com.dravilix.calldetailblocker.block.db.DBAdapter;

public class AddContactActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes given to startActivityForResult, so onActivityResult can tell a picked contact
	 * (0) from a picked call (109).
	 */
	private static final int PICK_CONTACT = 0;
	private EditText edtPhoneNumber;
	private Spinner spinner = null;
	private String number;
	private boolean returnedSuccess;
	private boolean isIntentLaunch;
	private boolean isPickCallLaunch;
	private String ACTION_BLOCK_CONTACT = "com.dravilix.call.blocker.ACTION_BLOCK_CONTACT";
	private int PICK_CALL = 109;
	@Override
	protected void onPause() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			overridePendingTransition(R.anim.activity_open_scale,
					R.anim.activity_close_translate);
		}
		super.onPause();
	}
	/**
	 * Handler for the done action. On an external launch, the passed number is stored with the
	 * default match rule and a "0" flag, and RESULT_OK goes back to the caller. For a typed
	 * number, the spinner's selected text becomes the match rule. An empty field stores nothing
	 * and just closes the screen.
	 */
	public void done(View view) {
		// this is the case when we are called from other application
		if (isIntentLaunch) {
			DBAdapter mdb = new DBAdapter(getBaseContext());
			// default match selected
			String matchCriteria = "Exactly Same";
			mdb.addContact("", number, "", "", "","0", matchCriteria);
			if (mdb != null) {
				mdb.close();
			}
			setResult(RESULT_OK);
			finish();
		}

		if (!returnedSuccess) {
			String number = edtPhoneNumber.getText().toString();
			String matchCriteria = spinner.getSelectedItem().toString();
			if (number != null && !number.isEmpty()) {
				DBAdapter mdb = new DBAdapter(getBaseContext());
				mdb.addContact("", number, "", "", "", "0", matchCriteria);
				if (mdb != null) {
					mdb.close();
				}
			}
			finish();
		} else {
			// done with manipulating list..
			finish();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_contact);
		overridePendingTransition(R.anim.activity_open_translate,
				R.anim.activity_close_scale);
		edtPhoneNumber = (EditText) findViewById(R.id.editTextPhoneNumber);
		spinner = (Spinner) findViewById(R.id.spinner_match);
		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.match_criteria, R.layout.spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout
				.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);
		// Only a launch with the block-contact action supplies the number that done stores on the
		// external path.
		if (ACTION_BLOCK_CONTACT.equals(getIntent().getAction())) {
			getIntent().getStringExtra("name");
			number = getIntent().getStringExtra("number");
			isIntentLaunch = true;
		}
		Tracker t = ((ApplicationController) getApplication()).getTracker();
		t.setScreenName("AddContactActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
		if (AdMobManager.isReady(this.getApplication())) {
			AdMobManager.show();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back shows the ad when AdMobManager reports one ready, then closes the screen and
		// consumes the key; otherwise default back handling applies.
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

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.addContactButtonPickContact:
			Intent intent = new Intent();
			intent.setClass(AddContactActivity.this, ListContactActivity.class);
			startActivityForResult(intent, PICK_CONTACT);
		break;
		case R.id.addContactButtonPickCall:
			Intent i = new Intent();
			i.setClass(AddContactActivity.this, PickCallActivity.class);
			i.putExtra("pickCall", true);
			startActivityForResult(i, PICK_CALL);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked contact is stored with its id, name, lookup key, URI and photo URI, and a null
		// match rule. A result with no name stores nothing and leaves the screen open.
		if (resultCode == RESULT_OK && requestCode == PICK_CONTACT) {
			if (data != null) {
				Log.e("Inside", "Pick Contact");
				String contactId = data.getExtras().getString("contactId");
				String ContactName = data.getExtras().getString("ContactName");
				String lookupKey = data.getExtras().getString("lookupKey");
				String contactUri = data.getExtras().getString("contactUri");
				String PhotoUri = data.getExtras().getString("PhotoUri");
				if (ContactName != null) {
					Log.e("Inside1", "Pick Contact");
					DBAdapter mdb = new DBAdapter(getBaseContext());
					mdb.addContact(contactId, ContactName, lookupKey,
							contactUri.toString(), PhotoUri, "0",null);
					if (mdb != null) {
						mdb.close();
					}
					returnedSuccess = true;
					finish();
				}

			}
		} else {
			if (resultCode == RESULT_OK && requestCode == PICK_CALL) {
				String name = data.getStringExtra("name");
				String ID = data.getExtras().getString("contactId");
				String PhotoUri = null;
				number = data.getStringExtra("number");
				// Index 0 of the returned array, when non-null, replaces the id sent by the
				// picker; index 2, when non-empty, becomes the photo URI.
				String[] array = ContactsManager.getContactNameThumbId(this, number);
				if(array[0]!=null)
					ID = array[0];
				
				if(!TextUtils.isEmpty(array[2])){
					PhotoUri = array[2];
				}
				isPickCallLaunch = true;
				if (isPickCallLaunch) {
					DBAdapter mdb = new DBAdapter(getBaseContext());
					// A call with no contact name is stored by its number alone, passed in the
					// name position, with every other field empty.
					if (name == null) {
						mdb.addContact("", number, "", "", "", "0",null);
					} else {
						mdb.addContact(ID, name, "", "", ((PhotoUri!=null)?PhotoUri:""), "0",null);
					}
					if (mdb != null) {
						mdb.close();
					}
					finish();
				}
			}
		}

	}
}
