package com.galridex.gameengine;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives push messages and shows each one's "message" as a notification, but only while
 * notifications are registered.
 */
public class FirebaseNotificationCenter extends FirebaseMessagingService {

  private static final int PUSH_NOTIF_ID = -1;

  // Whether notifications are registered. CommonFunction keeps it in step with its own flag.
  public static boolean notifEnabled = true;

  @Override
  public void onMessageReceived(RemoteMessage message) {
    if (!notifEnabled) {
      return;
    }
    NotificationCenter.post(this, PUSH_NOTIF_ID, message.getData().get("message"));
  }
}
