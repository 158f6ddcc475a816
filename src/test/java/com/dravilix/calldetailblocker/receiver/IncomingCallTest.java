/*
 * Checks how a ringing phone leads to the caller-details overlay and the block list. Each test
 * sets the call state on the Robolectric shadow of the TelephonyManager and lets the main looper
 * run. Any service the app asks to start is then built from that intent, and the test checks the
 * overlay views, the DBAdapter block list and call log, and the posted notification. Other tests
 * cover the number-matching criteria, the carrier lookup and the test screen's length threshold.
 * The before step must run first, because ring uses the phone field it sets.
 */
package com.dravilix.calldetailblocker.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.PhoneProvider;
import com.dravilix.calldetailblocker.AppTest;
import com.dravilix.calldetailblocker.R;
import com.dravilix.calldetailblocker.TestingActivity;
import com.dravilix.calldetailblocker.block.db.DBAdapter;
import com.dravilix.calldetailblocker.block.ui.BlackListActivity;
import com.dravilix.calldetailblocker.service.CallService;
import com.dravilix.calldetailblocker.util.TelInfo;
import com.dravilix.calldetailblocker.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class IncomingCallTest extends AppTest {
	private TelephonyManager phone;

	@Before
	public void listen() {
		// ring drives this manager's shadow, so every test depends on it being fetched here.
		phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		listenToThePhone();
	}

	/** Rings with the number and runs the caller-details service if the receiver started it. */
	private ServiceController<CallService> ring(String number) {
		// Only the shadow state changes here; idling next lets the app's listener react on the
		// main looper.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		idle();
		// This pops the next service-start intent. Null means the app started no service for this
		// ring, which is how a blocked number shows up in the tests.
		Intent started = shadowOf(app).getNextStartedService();
		// The service is built from the very intent the app sent, so its extras reach it, and it
		// gets a first start command with startId 1.
		return started == null ? null : Robolectric.buildService(CallService.class, started).create().startCommand(0, 1);
	}

	private static String text(View overlay, int id) {
		TextView view = (TextView) overlay.findViewById(id);
		// A hidden field reads as "-". In "- | +919820012345 | Vodafone GSM | Mumbai", for
		// example, the name view is not visible.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
	}

	private static String details(View overlay) {
		return text(overlay, R.id.textView_name) + " | " + text(overlay, R.id.textView_number) + " | "
				+ text(overlay, R.id.textView_carrier) + " | " + text(overlay, R.id.textView_circle);
	}

	private int blockedEntries() {
		Cursor all = new DBAdapter(app).getAll();
		return all.getCount();
	}

	@Test
	public void ringingShowsCallerDetailsUntilClosedOrIdle() {
		ServiceController<CallService> service = ring("+919820012345");
		// A second start command with startId 2 still leaves one overlay, so a repeat start does
		// not stack a second one.
		service.startCommand(0, 2);
		assertEquals(1, overlays().size());
		assertEquals("- | +919820012345 | Vodafone GSM | Mumbai", details(overlays().get(0)));
		// The close button alone removes the overlay while the service is still alive.
		overlays().get(0).findViewById(R.id.imageViewClose).performClick();
		assertTrue(overlays().isEmpty());
		service.destroy();

		// With a saved contact the name appears, and the carrier field is hidden for this US
		// number.
		PhoneProvider.addContact(cr, "Asha", "+12125550100");
		service = ring("+12125550100");
		assertEquals("Asha | +12125550100 | - | New York, NY", details(overlays().get(0)));
		// Going idle makes the app stop CallService, which the next line checks by class name.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "+12125550100");
		assertEquals(CallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// Only after destroy() is the overlay gone, so ending the call removes it through the
		// service's teardown.
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void blockFromTheOverlaySavesTheCallerOnYesOnly() {
		ring("+919820012345");
		View overlay = overlays().get(0);
		overlay.findViewById(R.id.textview_callblock).performClick();
		// Two clicks give only one confirmation overlay on top of the details overlay, so the
		// count is 2, not 3.
		overlay.findViewById(R.id.textview_callblock).performClick();
		assertEquals(2, overlays().size());
		overlays().get(1).findViewById(R.id.button_no).performClick();
		assertEquals(1, overlays().size());
		// Answering no saves nothing.
		assertEquals(0, blockedEntries());

		overlay.findViewById(R.id.textview_callblock).performClick();
		overlays().get(1).findViewById(R.id.button_yes).performClick();
		assertEquals(1, blockedEntries());
		assertTrue(new DBAdapter(app).isTargetNumber("+919820012345"));
		// Once saved, the same number starts no service at all.
		assertNull(ring("+919820012345"));
	}

	@Test
	public void listedCallerIsEndedLoggedAndNotifiedWhileBlockingIsOn() {
		PhoneProvider.addContact(cr, "Asha", "+12125550100");
		// The entry holds the contact's name rather than a number and has a null criterion. The
		// ring with the contact's number below is still blocked.
		new DBAdapter(app).addContact("7", "Asha", "", "", "", "0", null);
		PhoneProvider.addCall(cr, "+12125550100", "Asha", daysAgo(0), 0, Calls.MISSED_TYPE);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

		assertNull(ring("+12125550100"));
		// The ringer mode set before the blocked call is the same afterwards.
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		Cursor logged = new DBAdapter(app).getAllCallLogs();
		assertEquals("+12125550100 Asha", logged.getString(2) + " " + logged.getString(3));
		// The blocked-call notice is looked up by id 123, and its tap intent opens
		// BlackListActivity.
		Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(123);
		assertEquals(BlackListActivity.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

		// A "Starts With" rule of 98200 blocks +919820012345, so the prefix is checked after the
		// +91 country code.
		new DBAdapter(app).addContact("", "98200", "", "", "", "0", "Starts With");
		assertNull(ring("+919820012345"));

		Utils.setBlockContacts(app, false);
		ring("+919820012345");
		assertEquals(1, overlays().size());
		// With blocking turned off the call shows the overlay again, but the block controls are
		// gone.
		assertEquals(View.GONE, overlays().get(0).findViewById(R.id.blockCallLayout).getVisibility());
	}

	@Test
	public void testScreenStartsTheOverlayForEightCharactersOrMore() {
		TestingActivity screen = Robolectric.buildActivity(TestingActivity.class).setup().get();
		TextView number = (TextView) screen.findViewById(R.id.editext_test);
		// The run button is taken as the number field's next sibling in the layout.
		View run = ((ViewGroup) number.getParent()).getChildAt(1);
		number.setText("+91982");
		run.performClick();
		// Six characters ("+91982") start nothing; the thirteen-character number below starts the
		// service with the "Number" extra.
		assertNull(shadowOf(app).getNextStartedService());
		number.setText("+919820012345");
		run.performClick();
		assertEquals("+919820012345", shadowOf(app).getNextStartedService().getStringExtra("Number"));
	}

	@Test
	public void numberRulesMatchEachCriterion() {
		DBAdapter list = new DBAdapter(app);
		list.addContact("", "+919820012345", "", "", "", "0", "Exactly Same");
		list.addContact("", "9845", "", "", "", "0", "Starts With");
		list.addContact("", "4321", "", "", "", "0", "Ends With");
		list.addContact("", "5550", "", "", "", "0", "Includes");
		// Spaces are ignored, so "+91 98200 12345" equals the exact entry.
		assertTrue(list.isTargetNumber("+91 98200 12345"));
		// "Starts With 9845" matches both "+919845000000" and "9845012345", so the prefix is taken
		// after any +91.
		assertTrue(list.isTargetNumber("+919845000000"));
		assertTrue(list.isTargetNumber("9845012345"));
		assertTrue(list.isTargetNumber("+15550004321"));
		assertTrue(list.isTargetNumber("+12125550100"));
		assertFalse(list.isTargetNumber("+919820012346"));
		// Here 9845 appears only after "+9112", not at the start, so it fails.
		assertFalse(list.isTargetNumber("+911298450000"));
		// 4321 only leads this number, so "Ends With" fails.
		assertFalse(list.isTargetNumber("+14321000000"));
		assertFalse(list.isTargetNumber("+919000000000"));
	}

	@Test
	public void indianMobilesComeFromTheCarriersDatabaseOthersFromTheLibrary() {
		TelInfo mobile = Utils.getDetailOfCaller(app, "+919845012345");
		assertEquals("Airtel GSM | Karnataka Telecom Circle", mobile.getCarrier() + " | " + mobile.getTelCircle());
		TelInfo unlisted = Utils.getDetailOfCaller(app, "+919999912345");
		assertEquals(app.getString(R.string.not_found), unlisted.getTelCircle());
		TelInfo landline = Utils.getDetailOfCaller(app, "+911123456789");
		// Landlines take their type and place from the number library, not from the carriers
		// database.
		assertEquals("FIXED_LINE | New Delhi", landline.getNumberType() + " | " + landline.getTelCircle());
	}
}
