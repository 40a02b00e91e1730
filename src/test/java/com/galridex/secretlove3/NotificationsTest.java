/*
 * Checks local and push notifications through CommonFunction. Scheduling sets AlarmManager alarms
 * and lists each name with a number, and cancelling removes them. Entries whose names start with
 * ABSOLUTE_ outlast cancelAllNotifications and a new process. Firing an alarm's PendingIntent
 * posts a notification whose tap opens AppActivity. registerNotifications returns false and offers
 * the notification settings when notifications are off, and FirebaseNotificationCenter posts a
 * push only while notifications are registered.
 */
package com.galridex.secretlove3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.galridex.gameengine.CommonFunction;
import com.galridex.gameengine.FirebaseNotificationCenter;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeSide.class)
public class NotificationsTest {

    private AppActivity activity;
    private CommonFunction cf;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        NativeSide.newProcess();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        cf = CommonFunction.getInstance();
        nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void scheduledNotificationsAreListedCancelledAndKeptAcrossStarts() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Read before scheduling, so trigger times can be compared as offsets from it.
        long now = ShadowSystem.currentTimeMillis();
        cf.scheduleNotification("Come back", "daily", 2, 30, false, 0);
        cf.scheduleNotification("Bonus", "ABSOLUTE_bonus", 1, 0, false, 120);
        // Each entry is a name, a space, its number and a newline, listed in scheduling order.
        assertEquals("daily 0\nABSOLUTE_bonus 1\n", cf.getScheduledNotifications());
        // 3600000 ms is one hour and 7200000 ms two hours, so the daily alarm first fires an hour
        // out and then repeats every two hours; 9000000 ms puts the bonus two and a half hours
        // out.
        assertEquals(now + 3600000, alarms.getScheduledAlarms().get(0).getTriggerAtMs());
        assertEquals(7200000, alarms.getScheduledAlarms().get(0).getIntervalMs());
        assertEquals(now + 9000000, alarms.getScheduledAlarms().get(1).getTriggerAtMs());
        assertTrue(cf.isNotificationScheduled("daily"));

        cf.cancelNotification("daily");
        assertFalse(cf.isNotificationScheduled("daily"));
        cf.scheduleNotification("Again", "weekly", 1, 0, false, 0);
        // weekly takes number 2 although the 0 that daily held is free again.
        assertEquals("ABSOLUTE_bonus 1\nweekly 2\n", cf.getScheduledNotifications());
        // cancelAllNotifications is expected to keep the ABSOLUTE_ entry and its alarm.
        cf.cancelAllNotifications();
        assertEquals("ABSOLUTE_bonus 1\n", cf.getScheduledNotifications());
        assertEquals(1, alarms.getScheduledAlarms().size());

        // A new process drops the singletons, yet the list survives, so it is stored outside them.
        NativeSide.newProcess();
        Robolectric.buildActivity(AppActivity.class).setup();
        cf = CommonFunction.getInstance();
        assertEquals("ABSOLUTE_bonus 1\n", cf.getScheduledNotifications());

        cf.scheduleNotification("Gift", "gift", 0, 10, false, 0);
        cf.scheduleNotification("Chest", "chest", 0, 20, false, 0);
        // After the restart, gift takes 0 and chest skips 1, which the kept bonus entry still
        // holds.
        assertEquals("ABSOLUTE_bonus 1\ngift 0\nchest 2\n", cf.getScheduledNotifications());
        assertEquals(3, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Sending each PendingIntent acts as the alarm going off; idle() then runs the posting
            // of the notification.
            alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shadowOf(nm).size());
    }

    @Test
    public void theAlarmPostsTheMessageAndTappingOpensTheApp() throws Exception {
        cf.scheduleNotification("Your hearts are full", "hearts", 0, 5, false, 0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Your hearts are full", shadowOf(n).getContentText());
        // The content intent's saved intent names AppActivity, so tapping the notification opens
        // the game.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void withNotificationsOffRegisteringAsksToOpenTheSettings() {
        shadowOf(nm).setNotificationsEnabled(false);
        // With notifications off, registering fails and shows a request dialog whose positive
        // button opens the app's notification settings.
        assertFalse(cf.registerNotifications());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.request_permission), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.galridex.secretlove3", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        shadowOf(nm).setNotificationsEnabled(true);
        // Once notifications are enabled, registering succeeds.
        assertTrue(cf.registerNotifications());
    }

    @Test
    public void aPushIsShownOnlyWhileNotificationsAreRegistered() {
        // Robolectric.setupService builds and creates the service, so onMessageReceived can be
        // called on it directly.
        FirebaseNotificationCenter push = Robolectric.setupService(FirebaseNotificationCenter.class);
        RemoteMessage message = new RemoteMessage.Builder("game").addData("message", "New story").build();
        cf.unregisterNotifications();
        push.onMessageReceived(message);
        // After unregistering, the message is dropped and nothing is posted.
        assertEquals(0, shadowOf(nm).size());

        cf.registerNotifications();
        push.onMessageReceived(message);
        // The data value under "message" becomes the notification's text.
        assertEquals("New story", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
    }
}
