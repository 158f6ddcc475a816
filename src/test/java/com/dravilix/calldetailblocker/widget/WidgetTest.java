/*
 * Checks the home-screen widget that WidgetReceiver and WidgetUpdateAsync build: incoming calls in
 * the fake call log are counted per location and shown five rows a page, with prev and next
 * buttons. The tests also check that the widget refreshes after a call ends and that paging works
 * from a stored "location;count" string. Each step idles the main looper and then reads the
 * rendered view back through the shadow AppWidgetManager.
 */
package com.dravilix.calldetailblocker.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.providers.PhoneProvider;
import com.dravilix.calldetailblocker.AppTest;
import com.dravilix.calldetailblocker.CallLogScreen;
import com.dravilix.calldetailblocker.R;
import com.dravilix.calldetailblocker.util.CallInfoAttributes;
import com.dravilix.calldetailblocker.util.Utils;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

public class WidgetTest extends AppTest {

	/** The widget's rows as "location count", and which of prev and next show. */
	private static String shown(View widget) {
		StringBuilder text = new StringBuilder();
		ViewGroup rows = (ViewGroup) widget.findViewById(R.id.linear_layout_remoteview);
		for (int i = 0; i < rows.getChildCount(); i++)
			text.append(((TextView) rows.getChildAt(i).findViewById(R.id.textview_widget_location)).getText()).append(" ")
					.append(((TextView) rows.getChildAt(i).findViewById(R.id.textview_widget_count)).getText()).append("; ");
		// Trimming drops the trailing space, so a widget with no rows and no buttons reads as ""
		// and a single row reads "New York, NY 1;".
		return text.append(widget.findViewById(R.id.button_prev).getVisibility() == View.VISIBLE ? "prev " : "")
				.append(widget.findViewById(R.id.button_next).getVisibility() == View.VISIBLE ? "next" : "").toString().trim();
	}

	@Test
	public void widgetCountsTheWeeksCallsPerLocationFiveAPage() {
		// Series i gets 6 − i calls, each number ending in the call's own digit so every call is
		// distinct. That gives New York 6 calls down to Mumbai 1, all from one day ago.
		String[] series = { "+1212555010", "+44207946000", "+6129123456", "+49301234567", "+8131234567", "+91982001234" };
		for (int i = 0; i < series.length; i++)
			for (int calls = series.length - i; calls > 0; calls--)
				PhoneProvider.addCall(cr, series[i] + calls, null, daysAgo(1), 10, Calls.INCOMING_TYPE);
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int id = shadowOf(manager).createWidget(WidgetReceiver.class, R.layout.remoteview_main);
		idle();
		View widget = shadowOf(manager).getViewFor(id);
		// Six locations over five rows per page put Mumbai alone on page two, so only next shows
		// here.
		assertEquals("New York, NY 6; London 5; Sydney 4; Berlin 3; Tokyo 2; next", shown(widget));

		widget.findViewById(R.id.button_next).performClick();
		idle();
		// Each click re-renders the widget, so its view is fetched again before reading.
		widget = shadowOf(manager).getViewFor(id);
		assertEquals("Mumbai 1; prev", shown(widget));
		widget.findViewById(R.id.button_prev).performClick();
		idle();
		widget = shadowOf(manager).getViewFor(id);
		assertEquals("New York, NY 6; London 5; Sydney 4; Berlin 3; Tokyo 2; next", shown(widget));

		// Tapping the widget body opens CallLogScreen.
		widget.findViewById(R.id.layout_main_widget).performClick();
		assertEquals(CallLogScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void widgetIsRefreshedWhenACallEnds() {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int id = shadowOf(manager).createWidget(WidgetReceiver.class, R.layout.remoteview_main);
		idle();
		// With no calls logged there are no rows and no buttons.
		assertEquals("", shown(shadowOf(manager).getViewFor(id)));
		listenToThePhone();
		PhoneProvider.addCall(cr, "+12125550100", null, daysAgo(0), 10, Calls.INCOMING_TYPE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(
				TelephonyManager.CALL_STATE_IDLE, "+12125550100");
		// The main looper's clock moves four seconds ahead, so a refresh scheduled after the call
		// ends gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		idle();
		assertEquals("New York, NY 1;", shown(shadowOf(manager).getViewFor(id)));
	}

	/** Builds the widget from the stored "location;count" list, starting at the given row. */
	private String page(int start) {
		// This one-slot array lets the anonymous listener hand its result out to this method.
		final RemoteViews[] built = new RemoteViews[1];
		new WidgetUpdateAsync(app, new OnWidgetUpdateListener() {
			public void onWidgetUpdate(RemoteViews result) {
				built[0] = result;
			}
		}, false, start).execute((List<CallInfoAttributes>) null);
		idle();
		// The RemoteViews are inflated into a throwaway FrameLayout so shown can read them like a
		// real view.
		return shown(built[0].apply(app, new FrameLayout(app)));
	}

	@Test
	public void pagingReadsTheStoredListAndKeepsOrResetsTheStart() {
		// Entries are split on the quote mark, giving A to G. G has no count and so shows as 0.
		Utils.setStoredCallogs(app, "\"A;7\"B;6\"C;5\"D;4\"E;3\"F;2\"G");
		// Start 5 shows rows 5 and 6 (F and G) with prev only, and the start is saved.
		assertEquals("F 2; G 0; prev", page(5));
		assertEquals(5, Utils.getCallogsStartIndex(app));
		// Start 7 equals the entry count, so the page is empty but the start is kept and prev
		// shows.
		assertEquals("prev", page(7));
		// Start 8 is past the end, so it resets to 0 and shows the first five rows.
		assertEquals("A 7; B 6; C 5; D 4; E 3; next", page(8));
		assertEquals(0, Utils.getCallogsStartIndex(app));
		Utils.setStoredCallogs(app, "\"A;7\"B;6");
		// Two entries fit on one page, so neither button shows.
		assertEquals("A 7; B 6;", page(0));
	}
}
