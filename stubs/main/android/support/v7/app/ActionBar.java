// Stand-in for appcompat-v7's ActionBar: hands the calls on to the platform action bar.
package android.support.v7.app;

import android.graphics.drawable.Drawable;

public class ActionBar {
	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public void setBackgroundDrawable(Drawable d) {
		if (bar != null)
			bar.setBackgroundDrawable(d);
	}
}
