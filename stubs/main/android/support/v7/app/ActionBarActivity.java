// Stand-in for appcompat-v7's ActionBarActivity, which no registry here serves: a support-v4
// FragmentActivity whose support action bar styles the platform action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

	public ActionBar getSupportActionBar() {
		// Never null, unlike appcompat, which gives null when the window has no action bar.
		return new ActionBar(getActionBar());
	}
}
