/*
 * Drives a widget that lists call-log locations in pages. An update starts GetCallLogInfos, whose
 * list comes back through onGetContactInfoListener and goes to WidgetUpdateAsync. The built views
 * come back through onWidgetUpdate and are pushed to every instance of this provider. Those views
 * carry prev and next buttons that broadcast back here, and those broadcasts page through stored
 * data rather than reloading the call log.
 */
package com.dravilix.calldetailblocker.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dravilix.calldetailblocker.R;
import com.dravilix.calldetailblocker.util.CallInfoAttributes;
import com.dravilix.calldetailblocker.util.GetCallLogInfos;
import com.dravilix.calldetailblocker.util.GetContactInfoListener;
import com.dravilix.calldetailblocker.util.Utils;

import java.util.List;

public class WidgetReceiver extends AppWidgetProvider implements GetContactInfoListener, OnWidgetUpdateListener {

    private AppWidgetManager mAppWidgetManager;
    private int currentWidgetId;

    private List<CallInfoAttributes> infoAttributes;

    /**
     * Static, so every instance of this receiver shares it; each broadcast overwrites it before
     * any task starts.
     */
    private static Context mContext;

    private GetCallLogInfos mCallLogInfos;

    private WidgetUpdateAsync widgetUpdateAsync;

    private int startIndex = 0;

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        mAppWidgetManager = appWidgetManager;
        mContext = context;
        mCallLogInfos = new GetCallLogInfos(context, this, true);
        mCallLogInfos.execute();
        // Only the first id is kept here; onWidgetUpdate later updates every id the manager
        // reports.
        currentWidgetId = appWidgetIds[0];
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        if ("next".equals(intent.getAction())) {
            // The start comes from Utils rather than the field, because each stored-data rebuild
            // saves its own adjusted start there. A start of 5 asks for 10, which
            // WidgetUpdateAsync resets to 0 if it is past the list size.
            startIndex = Utils.getCallogsStartIndex(context);
            widgetUpdateAsync = new WidgetUpdateAsync(mContext, this, false, startIndex + WidgetUpdateAsync.maxItem);
            // With the flag false, the task does not read the list passed here.
            widgetUpdateAsync.execute(infoAttributes);
        } else if ("prev".equals(intent.getAction())) {
            // Prev steps back one page and clamps at zero: a start of 7 asks for 2, and a start of
            // 3 asks for 0.
            startIndex = Utils.getCallogsStartIndex(context);
            widgetUpdateAsync = new WidgetUpdateAsync(mContext, this, false,
                    (((startIndex - WidgetUpdateAsync.maxItem) < 0 ? 0 : (startIndex - WidgetUpdateAsync.maxItem))));
            widgetUpdateAsync.execute(infoAttributes);
        } else {
            // Any other action reloads the call log; for an update broadcast, super.onReceive also
            // dispatches to onUpdate, which starts a second load.
            mCallLogInfos = new GetCallLogInfos(context, this, false);
            mCallLogInfos.execute();
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onGetContactInfoListener(List<CallInfoAttributes> callInfos) {
        // A null result leaves the widget unchanged.
        if (callInfos != null) {
            widgetUpdateAsync = new WidgetUpdateAsync(mContext, this, true, 0);
            widgetUpdateAsync.execute(callInfos);
        }
    }

    @Override
    public void onWidgetUpdate(RemoteViews result) {
        if (result != null) {
            // The same RemoteViews goes to every instance of this provider, not only
            // currentWidgetId.
            ComponentName myWidget = new ComponentName(mContext.getApplicationContext(), WidgetReceiver.class);
            mAppWidgetManager = AppWidgetManager.getInstance(mContext);
            int ids[] = mAppWidgetManager.getAppWidgetIds(myWidget);
            if (ids != null && ids.length > 0) {
                for (int i = 0; i < ids.length; i++) {
                    currentWidgetId = ids[i];
                    setPrevNextClick(mContext, result);
                    mAppWidgetManager.updateAppWidget(currentWidgetId, result);
                }
            }
        }
    }

    private void setPrevNextClick(Context context, RemoteViews remoteViews) {
        remoteViews.setOnClickPendingIntent(R.id.button_prev, getPendingIntentForPrevious(context));
        remoteViews.setOnClickPendingIntent(R.id.button_next, getPendingIntentForNext(context));
    }

    private PendingIntent getPendingIntentForPrevious(Context context) {
        Intent intent = new Intent(context, WidgetReceiver.class);
        intent.setAction("prev");
        // Both intents use request code 901 but differ in action, so the system keeps them as
        // separate PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 901, intent, 0);
        return pendingIntent;
    }

    private PendingIntent getPendingIntentForNext(Context context) {
        Intent intent = new Intent(context, WidgetReceiver.class);
        intent.setAction("next");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 901, intent, 0);
        return pendingIntent;
    }

}
