// The start: runs the main screen under Robolectric on a small sample of contacts and calls put
// into the phone's providers, prints both lists as the screen shows them, and writes the window
// to target/start-calls.png and target/start-contacts.png. Run with: mvn -B test -Dtest=Start
package com.android.providers;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.calldetailblocker.CallLogScreen;
import com.dravilix.calldetailblocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private static final long HOUR = 3600 * 1000;

	@Test
	public void start() throws Exception {
		PhoneProvider.register();
		// Async tasks run at once on the calling thread, not on the platform's background pool.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		long carl = PhoneProvider.addContact(cr, "Carl Diaz", "+12125550100");
		PhoneProvider.addData(cr, carl, Email.CONTENT_ITEM_TYPE, "carl@example.com");
		PhoneProvider.addContact(cr, "Dora Hill", "+442079460000");
		PhoneProvider.addContact(cr, "Eve Shaw", "+61291234567");
		PhoneProvider.addContact(cr, "Ravi Rao", "+919820012345");
		long now = System.currentTimeMillis();
		String[][] calls = { { "+12125550100", "Carl Diaz", "2" }, { "+442079460000", "Dora Hill", "5" },
				{ "+12125550177", null, "3" }, { "+442079460011", null, "1" }, { "+12125550100", "Carl Diaz", "1" },
				{ "+61291234567", "Eve Shaw", "2" }, { "+12125550100", "Carl Diaz", "3" }, { "+919820012345", "Ravi Rao", "1" },
				{ "+919845012345", null, "3" }, { "+919820055555", null, "1" } };
		for (int i = 0; i < calls.length; i++)
			PhoneProvider.addCall(cr, calls[i][0], calls[i][1], now - (i * 15 + 2) * HOUR, 40 * i + 15,
					Integer.parseInt(calls[i][2]));

		CallLogScreen screen = Robolectric.buildActivity(CallLogScreen.class).setup().get();
		idle();
		ExpandableListView callList = (ExpandableListView) screen.findViewById(R.id.expandable_call_log);
		ExpandableListAdapter calls7 = callList.getExpandableListAdapter();
		System.out.println("== Calls of the last 7 days, by location");
		for (int g = 0; g < calls7.getGroupCount(); g++) {
			callList.expandGroup(g);
			System.out.println(texts(calls7.getGroupView(g, true, null, callList)));
			for (int c = 0; c < calls7.getChildrenCount(g); c++)
				System.out.println("    " + texts(calls7.getChildView(g, c, false, null, callList)));
		}
		idle();
		picture(screen.getWindow().getDecorView(), "target/start-calls.png");

		screen.findViewById(R.id.button_contacts).performClick();
		ListView contacts = (ListView) screen.findViewById(R.id.listview_contacts);
		for (int i = 0; i < contacts.getAdapter().getCount(); i++)
			contacts.getAdapter().getView(i, null, contacts);
		idle();
		System.out.println("== Contacts");
		for (int i = 0; i < contacts.getAdapter().getCount(); i++)
			System.out.println(texts(contacts.getAdapter().getView(i, null, contacts)));
		idle();
		picture(screen.getWindow().getDecorView(), "target/start-contacts.png");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder line = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = texts(((ViewGroup) view).getChildAt(i));
				if (text.length() > 0)
					line.append(line.length() > 0 ? " | " : "").append(text);
			}
		return line.toString();
	}

	private static void picture(View window, String file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote " + file);
	}
}
