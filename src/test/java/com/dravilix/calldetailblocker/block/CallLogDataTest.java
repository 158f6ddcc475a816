package com.dravilix.calldetailblocker.block;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.provider.CallLog.Calls;

import com.android.providers.PhoneProvider;
import com.dravilix.calldetailblocker.AppTest;
import com.dravilix.calldetailblocker.R;
import com.dravilix.calldetailblocker.util.CallInfoAttributes;
import com.dravilix.calldetailblocker.util.GetCallLogInfos;
import com.dravilix.calldetailblocker.util.GetContactInfoListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CallLogDataTest extends AppTest {

	@Test
	public void contactNameIsTheSavedNameElseTheHiddenCallerText() {
		PhoneProvider.addContact(cr, "Asha", "+919810012345");
		assertEquals("Asha", ContactsManager.getContactName(app, "+919810012345"));
		assertEquals(app.getString(R.string.chat_call_hidden), ContactsManager.getContactName(app, "+12125550100"));
	}

	@Test
	public void callLogEntryReadsACallLogRow() {
		PhoneProvider.addCall(cr, "+12125550100", "Ben", 1000L, 75, Calls.MISSED_TYPE);
		Cursor cursor = cr.query(Calls.CONTENT_URI, null, null, null, null);
		cursor.moveToFirst();
		CallLogEntry entry = CallLogEntry.fromCursor(cursor);
		assertEquals("+12125550100 Ben 1000 75 3 1", entry.number + " " + entry.cachedName + " " + entry.date + " "
				+ entry.duration + " " + entry.type + " " + entry.callCount);
	}

	@Test
	public void getCallLogInfosHandsOnlyTheLastWeeksCallsToItsListener() {
		PhoneProvider.addCall(cr, "+12125550100", null, daysAgo(2), 30, Calls.INCOMING_TYPE);
		PhoneProvider.addCall(cr, "+12125550199", null, daysAgo(9), 30, Calls.INCOMING_TYPE);
		final List<CallInfoAttributes> got = new ArrayList<CallInfoAttributes>();
		new GetCallLogInfos(app, new GetContactInfoListener() {
			public void onGetContactInfoListener(List<CallInfoAttributes> calls) {
				got.addAll(calls);
			}
		}, false).execute();
		idle();
		assertEquals(1, got.size());
		assertEquals("+12125550100", got.get(0).getNUMBER());
		assertEquals("New York, NY", got.get(0).getLocation());
	}
}
