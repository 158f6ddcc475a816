/*
 * Robolectric tests of CallLogScreen against the fake phone providers set up in AppTest. The first
 * test checks grouping, group order, row text and the detail dialog a tap opens. The second checks
 * the contact list's rows and their locations.
 */
package com.dravilix.calldetailblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.PhoneProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class CallLogScreenTest extends AppTest {

	@Before
	public void clearSession() {
		// CallLogScreen loads contacts only when the session list is empty. Without this, contacts
		// kept in the singleton from an earlier test would hide this test's contacts.
		ContentSession.getInstance().clear();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void callsShowUnderTheirLocationsBiggestGroupFirst() {
		// Noon yesterday gives a known time text, "12 : 00 PM", whenever the test runs.
		Calendar noon = Calendar.getInstance();
		noon.add(Calendar.DATE, -1);
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 0);
		PhoneProvider.addCall(cr, "+12125550100", null, noon.getTimeInMillis(), 30, Calls.INCOMING_TYPE);
		PhoneProvider.addCall(cr, "+442079460000", "Dora", daysAgo(1.5), 30, Calls.OUTGOING_TYPE);
		PhoneProvider.addCall(cr, "+442079460001", null, daysAgo(2), 30, Calls.MISSED_TYPE);
		// Ten days old, so it falls outside the week. New York keeps one call and London, with
		// two, comes first.
		PhoneProvider.addCall(cr, "+12125550100", null, daysAgo(10), 30, Calls.INCOMING_TYPE);
		CallLogScreen screen = Robolectric.buildActivity(CallLogScreen.class).setup().get();
		// Lets the load's result, posted to the UI thread, reach showCallLogs.
		idle();
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.expandable_call_log);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		assertEquals("London", text(adapter.getGroupView(0, false, null, list), R.id.lblListHeader));
		assertEquals(2, adapter.getChildrenCount(0));
		// Dora's call is newer than the missed London call, so it is the group's first child.
		assertEquals("Dora", text(adapter.getChildView(0, 0, false, null, list), R.id.ContactName));
		View newYork = adapter.getChildView(1, 0, false, null, list);
		assertEquals("+12125550100 12 : 00 PM", text(newYork, R.id.ContactNumber) + " " + text(newYork, R.id.textview_calltime));

		// a tap on a call shows its caller's details
		list.expandGroup(1);
		// With London collapsed and New York expanded, flat position 0 is London's header, 1 is
		// New York's header, and 2 is its only call.
		list.performItemClick(null, 2, 0);
		Dialog details = ShadowDialog.getLatestDialog();
		assertTrue(details.isShowing());
		assertEquals("New York, NY", ((TextView) details.findViewById(R.id.service_region)).getText().toString());
	}

	@Test
	public void contactsShowWithNumberAndLocation() {
		long carl = PhoneProvider.addContact(cr, "Carl", "+12125550100");
		// A non-phone data row must not add a contact row, so the count stays at two.
		PhoneProvider.addData(cr, carl, Email.CONTENT_ITEM_TYPE, "carl@example.com");
		PhoneProvider.addContact(cr, "Eve", "+61291234567");
		CallLogScreen screen = Robolectric.buildActivity(CallLogScreen.class).setup().get();
		idle();
		screen.findViewById(R.id.button_contacts).performClick();
		ListView list = (ListView) screen.findViewById(R.id.listview_contacts);
		assertEquals(View.VISIBLE, list.getVisibility());
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());
		// a tap before the row's location is known still shows the caller's region
		adapter.getView(1, null, list).performClick();
		View region = ShadowDialog.getLatestDialog().findViewById(R.id.service_region);
		assertEquals(View.VISIBLE + " Sydney", region.getVisibility() + " " + ((TextView) region).getText());
		// The first bind starts the row's location lookup and idle delivers it. The second bind
		// then shows the location.
		adapter.getView(0, null, list);
		idle();
		View row = adapter.getView(0, null, list);
		assertEquals("Carl +12125550100 New York, NY", text(row, R.id.nameTV) + " " + text(row, R.id.numberTV) + " "
				+ text(row, R.id.locationTV));
	}
}
