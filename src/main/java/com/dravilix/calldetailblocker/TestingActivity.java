/*
 * Reads a number typed into a text field and, if it has at least 8 characters, starts CallService
 * with it under the "Number" extra; "1234567" (7 characters) starts nothing.
 */
package com.dravilix.calldetailblocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dravilix.calldetailblocker.service.CallService;

public class TestingActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testing);

	}

	public void onClickRun(View v) {

		String stringnumber =((EditText) findViewById(R.id.editext_test)).getText().toString();
		
		if (stringnumber!=null && stringnumber.length()>=8) {
			Intent intent = new Intent(this, CallService.class);
			intent.putExtra("Number", stringnumber);
			startService(intent);
		}
	}
}
