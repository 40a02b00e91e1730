/*
 * Posts notifications for two callers: alarm broadcasts arrive through onReceive, and the push
 * service calls post directly. post creates the channel on Android O and later, keys the launch
 * PendingIntent by the notification ID, and shows the notification under that same ID.
 */
package com.galridex.gameengine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.galridex.secretlove3.R;

/**
 * Receives the alarms that CommonFunction.scheduleNotification sets and posts NotifMsg as a
 * notification under NotifID. Tapping the notification opens the app.
 */
public class NotificationCenter extends BroadcastReceiver {

  /**
   * The channel ID is shared by every notification posted here, alarm and push alike.
   */
  private static final String CHANNEL_ID = "notifications";

  // The ID of the notification scheduled last.
  public static int notifID = 0;

  @Override
  public void onReceive(Context context, Intent intent) {
    // NotifID arrives as a string extra. A missing or non-numeric value makes parseInt throw
    // NumberFormatException, so nothing is posted.
    post(context, Integer.parseInt(intent.getStringExtra("NotifID")), intent.getStringExtra("NotifMsg"));
  }

  static void post(Context context, int id, String message) {
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Channels exist only from API 26. Creating one whose ID already exists does not add a second
    // channel, so this call can repeat on every post.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
          context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
    }
    Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // The ID doubles as the request code, so each notification ID gets its own PendingIntent.
    // FLAG_UPDATE_CURRENT makes a later post with the same ID reuse that intent.
    PendingIntent pi = PendingIntent.getActivity(context, id, open,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(R.drawable.notification_icon)
        .setContentTitle(context.getString(R.string.app_name))
        .setContentText(message)
        .setContentIntent(pi)
        .setAutoCancel(true)
        .build();
    // Posting again under an ID that is still showing replaces that notification rather than
    // adding another.
    nm.notify(id, notification);
  }
}
