/*
 * Posts a notification with the app name as the title and the given text as its message. Tapping
 * it opens ActivityMyMessage with that activity's parent activities rebuilt as the back stack.
 */
package com.lanmevia.chargestation.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.user.ActivityMyMessage;

public class NotificationUtil {

    /**
     * Using one fixed id means each new call replaces the notification already showing instead of
     * adding another.
     */
    private final static int ID_NOTIFICATION = 1;

    public static void showString(Context context, String message) {
        CharSequence title = context.getResources().getText(R.string.app_name);
        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.push)
                .setContentTitle(title)
                .setContentText(message);
        Intent resultIntent = new Intent(context, ActivityMyMessage.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
// Adds the back stack
        stackBuilder.addParentStack(ActivityMyMessage.class);
// Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
// Gets a PendingIntent containing the entire back stack
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses and updates one
        // PendingIntent.
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
// ID_NOTIFICATION allows you to update the notification later on.
        mNotificationManager.notify(ID_NOTIFICATION, mBuilder.build());
    }
}
