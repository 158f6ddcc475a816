/*
 * Main screen that shows either the week's calls, grouped under a header, or the saved contacts,
 * in the same area. onCreate books the alarm through AlarmSettingUtil and starts GetCallLogInfos
 * with a progress dialog. That task's result reaches showCallLogs on the UI thread. The contact
 * adapter is bound at once to the list held in ContentSession, and is filled by a background load
 * only when that list is empty. The buttons' handlers swap which list is visible, or open the
 * block list, the per-caller call log or the settings.
 */
package com.dravilix.calldetailblocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dravilix.calldetailblocker.adapters.ExpandableListAdapter;
import com.dravilix.calldetailblocker.block.AsyncContactImageLoader;
import com.dravilix.calldetailblocker.block.ui.BlackListActivity;
import com.dravilix.calldetailblocker.block.ui.CLogActivity;
import com.dravilix.calldetailblocker.util.AlarmSettingUtil;
import com.dravilix.calldetailblocker.util.CallInfoAttributes;
import com.dravilix.calldetailblocker.util.CustomPickerLog;
import com.dravilix.calldetailblocker.util.GetCallLogInfos;
import com.dravilix.calldetailblocker.util.GetContactInfoListener;
import com.dravilix.calldetailblocker.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Main screen: the last week's calls grouped by location, biggest group first, or the contacts with
 * their location.
 */
public class CallLogScreen extends Activity {
	/**
	 * Gets a new adapter each time showCallLogs runs with a non-null list.
	 */
	private ExpandableListView mCallLogList;
	private ListView mContactList;
	/**
	 * Kept as a field so the contact loader's callback can refill the adapter already set on the
	 * list.
	 */
	private ContactListAdapter mContactListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_log_screen);
		mCallLogList = (ExpandableListView) findViewById(R.id.expandable_call_log);
		mContactList = (ListView) findViewById(R.id.listview_contacts);
		AlarmSettingUtil.schedule(this);

		// The third argument asks for the progress dialog. The listener runs after doInBackground
		// and gets null when the load threw.
		new GetCallLogInfos(this, new GetContactInfoListener() {
			@Override
			public void onGetContactInfoListener(List<CallInfoAttributes> callInfos) {
				showCallLogs(callInfos);
			}
		}, true).execute();

		// The adapter starts with whatever the session holds; on a first run that is empty until
		// the callback below stores the loaded contacts.
		mContactListAdapter = new ContactListAdapter(this, ContentSession.getInstance().getContactInfos(),
				getPackageManager(), new AsyncContactImageLoader(this, getResources().getDrawable(R.drawable.ic_contact)));
		mContactList.setAdapter(mContactListAdapter);
		// The contacts are read once per process and kept in ContentSession.
		if (ContentSession.getInstance().getContactInfos().isEmpty()) {
			new GetContactInfos(this, new GetContactInfoListener() {
				@Override
				public void onGetContactInfoListener(List<CallInfoAttributes> contactInfos) {
					// The result is copied into a new list before it goes into the session. The
					// adapter is then given the stored list through addll and redrawn.
					ContentSession.getInstance().setContactInfos(new ArrayList<CallInfoAttributes>(contactInfos));
					mContactListAdapter.addll(ContentSession.getInstance().getContactInfos());
					mContactListAdapter.notifyDataSetChanged();
				}
			}, false).execute();
		}
	}

	private void showCallLogs(List<CallInfoAttributes> callInfos) {
		// A null list means the load failed; the screen keeps whatever adapter the list had, or
		// none.
		if (callInfos == null)
			return;
		List<String> header = Utils.getDataHeader(callInfos);
		// Calls are grouped into a map keyed by the header strings. sortByComparator orders the
		// headers using that map: with two London calls and one New York call, London comes first.
		HashMap<String, List<CallInfoAttributes>> child = Utils.getDataChild(header, callInfos);
		final ExpandableListAdapter adapter = new ExpandableListAdapter(this, Utils.sortByComparator(header, child), child);
		mCallLogList.setAdapter(adapter);
		// The listener reads calls from the adapter built just above, so each showCallLogs
		// replaces the list's data and its click handler together. Returning true marks the tap as
		// handled.
		mCallLogList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				CallInfoAttributes call = adapter.getChild(groupPosition, childPosition);
				new CustomPickerLog(CallLogScreen.this, call.getNUMBER(), call.getCACHED_NAME(), "center", 0, call);
				return true;
			}
		});
	}

	/**
	 * The View parameter fits a handler named by android:onClick in the layout, which is how these
	 * buttons reach the activity.
	 */
	public void showCallLog(View view) {
		mCallLogList.setVisibility(View.VISIBLE);
		mContactList.setVisibility(View.GONE);
	}

	public void showContacts(View view) {
		mCallLogList.setVisibility(View.GONE);
		mContactList.setVisibility(View.VISIBLE);
	}

	/**
	 * Each of these opens its screen on top of this one and expects no result back.
	 */
	public void openBlockList(View view) {
		startActivity(new Intent(this, BlackListActivity.class));
	}

	public void openCallLog(View view) {
		startActivity(new Intent(this, CLogActivity.class));
	}

	public void openSettings(View view) {
		startActivity(new Intent(this, SettingActivity.class));
	}
}
