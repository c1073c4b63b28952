/*
 * Posts plain-text status-bar notifications with the launcher icon, the current time and a tap
 * target activity. The boolean overload decides whether the notice is ongoing, and the other two
 * overloads post non-running notices.
 */
package com.beldarel.bbreader.controls;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dradator.common.AppBase;
import com.beldarel.readeroid.R;

class NotificationToolkit {

    /**
     * Request code for each PendingIntent, incremented on every post so successive notices do not
     * share one PendingIntent.
     */
    public static int NEXT_INTENT_NUM = 1;

    public static void showTextNotification(int notifyId, int strIdTitle,
            int strIdContent, Intent intent) {
        String title = AppBase.getString(strIdTitle);
        String content = AppBase.getString(strIdContent);
        showTextNotification(notifyId, title, content, intent);
    }

    /**
     * The title also serves as the ticker text.
     */
    public static void showTextNotification(int notifyId, String title,
            String content, Intent intent, boolean isRunning) {
        Context ctx = AppBase.getContext();
        NotificationManager notificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.ic_launcher,
                title, System.currentTimeMillis());

        // Running notices are ongoing and cannot be cleared by the user. Both kinds alert only
        // once, so posting again under the same id updates the notice without sounding or
        // vibrating a second time.
        if (isRunning) {
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        } else {
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        }

        // FLAG_UPDATE_CURRENT refreshes the extras if a matching PendingIntent already exists.
        PendingIntent contentItent = PendingIntent.getActivity(ctx,
                NEXT_INTENT_NUM++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(ctx, title, content,
                contentItent);
        notificationManager.notify(notifyId, notification);
    }

    public static void showTextNotification(int notifyId, String title,
            String content, Intent intent) {
        showTextNotification(notifyId, title, content, intent, false);
    }
}
