/*
 * Callback through which a finished widget build returns its RemoteViews.
 */
package com.dravilix.calldetailblocker.widget;

import android.widget.RemoteViews;

public interface OnWidgetUpdateListener {
    public void onWidgetUpdate(RemoteViews result);
}
