/*
 * Robolectric tests of the block list and of the ways entries reach it. The block list offers
 * Call, Send SMS and Delete from its action mode. AddContactActivity adds entries by typing, by
 * picking a contact or a call, or from another app's intent. The per-caller call log blocks
 * through a confirm dialog. MyListAdapter groups repeated callers and formats durations. Block
 * entries are checked through blocked(), which joins each stored row's name or number with its
 * match type.
 */
package com.dravilix.calldetailblocker.block.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.support.v4.widget.CursorAdapter;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.android.providers.PhoneProvider;
import com.dravilix.calldetailblocker.AppTest;
import com.dravilix.calldetailblocker.R;
import com.dravilix.calldetailblocker.block.MyListAdapter;
import com.dravilix.calldetailblocker.block.db.DBAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BlockListTest extends AppTest {

	/**
	 * Column 2 holds the entry's name or number and column 7 its match type, as in "4321 Ends
	 * With;". The first row is read before any moveToNext, so this expects getAll to return a
	 * cursor already on its first row.
	 */
	private String blocked() {
		StringBuilder all = new StringBuilder();
		Cursor cursor = new DBAdapter(app).getAll();
		for (boolean row = cursor.getCount() > 0; row; row = cursor.moveToNext())
			all.append(cursor.getString(2)).append(" ").append(cursor.getString(7)).append(";");
		return all.toString();
	}

	/**
	 * Long-pressing a row starts the action mode and checks that row, then the menu item with the
	 * given title is run. If no title matches, nothing happens.
	 */
	private static void act(BlackListActivity screen, int position, String title) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		ActionMode mode = screen.mMode;
		for (int i = 0; i < mode.getMenu().size(); i++)
			if (mode.getMenu().getItem(i).getTitle().equals(title))
				((MenuBuilder) mode.getMenu()).performItemAction(mode.getMenu().getItem(i), 0);
	}

	@Test
	public void blockListDeletesCallsAndTextsItsEntries() {
		long asha = PhoneProvider.addContact(cr, "Asha", "+919820012345");
		DBAdapter db = new DBAdapter(app);
		// Contact-based entries are stored with a null match type. Typed numbers carry one, such
		// as "Exactly Same" or "Ends With".
		db.addContact(String.valueOf(asha), "Asha", "", "", "", "0", null);
		db.addContact("", "12125550100", "", "", "", "0", "Exactly Same");
		db.addContact("", "4321", "", "", "", "0", "Ends With");
		db.addContact("99", "Zed", "", "", "", "0", null);
		ActivityController<BlackListActivity> controller = Robolectric.buildActivity(BlackListActivity.class).setup();
		BlackListActivity screen = controller.get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		assertEquals(4, list.getAdapter().getCount());
		// each return to the screen reads the list again and closes the cursor it had
		Cursor shown = ((CursorAdapter) list.getAdapter()).getCursor();
		controller.pause().resume();
		assertTrue(shown.isClosed());

		// Row 0 is the typed entry stored as "12125550100"; it is dialled with a leading plus.
		act(screen, 0, "Call");
		assertEquals("tel:+12125550100", shadowOf(screen).getNextStartedActivity().getDataString());
		// Row 2 is Asha. Her number is taken from her contact, not from the stored entry.
		act(screen, 2, "Call");
		assertEquals("tel:+919820012345", shadowOf(screen).getNextStartedActivity().getDataString());
		act(screen, 2, "Send SMS");
		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " sms:+919820012345", sms.getAction() + " " + sms.getDataString());
		// a contact with no phone number left is not dialled
		act(screen, 3, "Call");
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("Call not possible", ShadowToast.getTextOfLatestToast());
		// A long press on row 0 before act checks a second row, so Call finds more than one
		// selected and refuses with a toast.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		act(screen, 1, "Call");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to call either too many"));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Rows 0 and 2 are checked, so Delete removes the typed number and Asha. That leaves 4321
		// and Zed.
		act(screen, 2, "Delete");
		assertEquals("4321 Ends With;Zed null;", blocked());
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void entriesAreAddedTypedPickedOrSentByAnotherApp() throws Exception {
		AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
		ViewGroup form = (ViewGroup) add.findViewById(R.id.editTextPhoneNumber).getParent();
		// Child 4 of the form is the save button. With no number typed, nothing is stored.
		form.getChildAt(4).performClick();
		assertEquals("", blocked());
		((TextView) add.findViewById(R.id.editTextPhoneNumber)).setText("98450");
		((Spinner) add.findViewById(R.id.spinner_match)).setSelection(1);
		form.getChildAt(4).performClick();
		assertEquals("98450 Starts With;", blocked());

		PhoneProvider.addContact(cr, "Asha", "+919820012345");
		PhoneProvider.addContact(cr, "Ravi", "+919845012345");
		add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
		add.findViewById(R.id.addContactButtonPickContact).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		// The pick intent is reused as a search for "av". It matches Ravi but not Asha, so one row
		// is shown.
		Intent search = new Intent(pick).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "av");
		ListContactActivity contacts = Robolectric.buildActivity(ListContactActivity.class, search).setup().get();
		ListView found = (ListView) contacts.findViewById(android.R.id.list);
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(null, 0, 0);
		// Hands the picked contact back to the form; the contact is stored with a null match type.
		shadowOf(add).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		assertTrue(blocked().contains("Ravi null;"));

		PhoneProvider.addCall(cr, "+12125550177", null, daysAgo(1), 20, Calls.MISSED_TYPE);
		add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
		add.findViewById(R.id.addContactButtonPickCall).performClick();
		pick = shadowOf(add).getNextStartedActivityForResult().intent;
		PickCallActivity calls = Robolectric.buildActivity(PickCallActivity.class, pick).setup().get();
		final ListView callList = (ListView) calls.findViewById(R.id.ContactListView);
		// The calls load on a worker thread, so this polls every 20 ms, up to about 5 s, until a
		// row appears.
		idleUntil(() -> callList.getAdapter().getCount() > 0);
		callList.performItemClick(null, 0, 0);
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(calls).getResultIntent());
		assertTrue(blocked().contains("+12125550177 null;"));

		// Another app's block action carrying a number fills the form, and saving stores it with
		// the default "Exactly Same" match.
		Intent other = new Intent("com.dravilix.call.blocker.ACTION_BLOCK_CONTACT").putExtra("number", "+447700900123");
		add = Robolectric.buildActivity(AddContactActivity.class, other).setup().get();
		((ViewGroup) add.findViewById(R.id.editTextPhoneNumber).getParent()).getChildAt(4).performClick();
		assertTrue(blocked().contains("+447700900123 Exactly Same;"));
	}

	@Test
	public void callLogPerCallerBlocksOnOkOnly() throws Exception {
		// One missed unknown caller and two calls from Asha give two groups. The newer unknown
		// caller is group 0 and Asha is group 1.
		PhoneProvider.addCall(cr, "+12125550177", null, daysAgo(1), 20, Calls.MISSED_TYPE);
		PhoneProvider.addCall(cr, "+919820012345", "Asha", daysAgo(2), 3725, Calls.INCOMING_TYPE);
		PhoneProvider.addCall(cr, "+919820012345", "Asha", daysAgo(3), 65, Calls.OUTGOING_TYPE);
		ActivityController<CLogActivity> log = Robolectric.buildActivity(CLogActivity.class).setup();
		final ExpandableListView list = (ExpandableListView) log.get().findViewById(R.id.ContactListView);
		idleUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		MyListAdapter callers = (MyListAdapter) list.getExpandableListAdapter();
		assertEquals(2, callers.getGroupCount());
		View asha = callers.getGroupView(1, false, null, list);
		assertEquals("Asha", ((TextView) asha.findViewById(R.id.ContactName)).getText().toString());
		assertEquals(2, callers.getChildrenCount(1));
		View call = callers.getChildView(1, 0, false, null, list);
		// The first child is the two-day-old call. Its 3725 s is 1 h 2 min 5 s, shown as
		// "01:02:05".
		assertEquals("2 days ago 01:02:05", ((TextView) call.findViewById(R.id.child_ietm_contact_date)).getText() + " "
				+ ((TextView) call.findViewById(R.id.child_ietm_contact_duration)).getText());

		callers.getGroupView(0, false, null, list).findViewById(R.id.ButtonBlockContact).performClick();
		idle();
		// Cancelling the unknown caller's dialog stores nothing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("", blocked());
		asha.findViewById(R.id.ButtonBlockContact).performClick();
		idle();
		// the dialog comes back when the screen is made again, as on a turn of the device
		log.recreate();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Asha null;", blocked());
	}

	@Test
	public void callLogGroupsRepeatedCallersByNameElseNumber() {
		// Dates of 3000, 2000, 1000 and 500 ms since the epoch fix the order for the date DESC
		// query.
		PhoneProvider.addCall(cr, "+12125550177", null, 3000, 59, Calls.MISSED_TYPE);
		// An empty cached name counts as no name. This call groups by number with the nameless
		// call above, giving a count of 2.
		PhoneProvider.addCall(cr, "+12125550177", "", 2000, 60, Calls.MISSED_TYPE);
		PhoneProvider.addCall(cr, "+919820012345", "Asha", 1000, 3600, Calls.INCOMING_TYPE);
		// Same name but a different number: it still joins Asha's group, which then holds 2 calls.
		PhoneProvider.addCall(cr, "+919820099999", "Asha", 500, 0, Calls.OUTGOING_TYPE);
		MyListAdapter adapter = new MyListAdapter(app, null);
		adapter.setCursor(cr.query(Calls.CONTENT_URI, null, null, null, "date DESC"));
		assertEquals(2, adapter.getGroupCount());
		assertEquals("+12125550177 2", adapter.getItem(0).number + " " + adapter.getItem(0).callCount);
		assertEquals("Asha 2", adapter.getItem(1).cachedName + " " + adapter.getItem(1).getMdetail().size());
		// 59 gives 00:00:59, 60 carries into the minutes as 00:01:00, and 3600 gives 01:00:00.
		assertEquals("00:00:59 00:01:00 01:00:00", adapter.formatDuration(59) + " " + adapter.formatDuration(60) + " "
				+ adapter.formatDuration(3600));
	}
}
