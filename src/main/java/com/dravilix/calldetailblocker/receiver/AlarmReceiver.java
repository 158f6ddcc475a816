/*
 * Posts a reminder notification whenever its alarm broadcast arrives, then asks AlarmSettingUtil
 * to schedule the next alarm. The notification opens CallLogScreen when tapped, plays the default
 * notification sound and clears itself once touched.
 */
package com.dravilix.calldetailblocker.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.dravilix.calldetailblocker.CallLogScreen;
import com.dravilix.calldetailblocker.R;
import com.dravilix.calldetailblocker.util.AlarmSettingUtil;

public class AlarmReceiver extends BroadcastReceiver {
    NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Send notification to remind
        sendNotification(context);

        // After firing alarm, schedule next alarm
        AlarmSettingUtil.schedule(context);
    }

    /**
     * Public and static so it can be called without a receiver instance; it needs only a Context
     * for strings, system services and the activity intent.
     */
    public static void sendNotification(Context context) {
        String msg = context.getString(R.string.review_past_week);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(msg).setOngoing(false).setAutoCancel(true);
        mBuilder.getNotification().flags = Notification.FLAG_AUTO_CANCEL;

        // Set Sound
        Uri uri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(uri);

        Intent intent = new Intent(context, CallLogScreen.class);

        // The hash of the message text is both the PendingIntent request code and, below, the
        // notification id, so while the string is unchanged each new reminder replaces the earlier
        // one instead of stacking.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                msg.hashCode(), intent, 0);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The id allows the notification to be updated later on.
        mNotificationManager.notify(msg.hashCode(), mBuilder.build());
    }
}
