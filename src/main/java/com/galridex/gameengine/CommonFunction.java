/*
 * Connects the game engine to Android services: ads, local notifications, sharing, dialogs, device
 * details and purchase tracking. One lazily created instance holds the activity and two overlay
 * layouts, and initInstance sets these up once. Nearly every other method reads that activity, so
 * initInstance must run first. Lifecycle hooks fan out to the ad manager singletons, and most ad
 * methods simply forward their arguments, adding integer parsing only for numeric spot ids.
 * Notification scheduling keeps an in-memory list of tag and ID pairs mirrored into default shared
 * preferences, so alarms can be found and cancelled after a restart, and yes/no dialog choices
 * return to the engine through static native callbacks.
 */
package com.galridex.gameengine;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galridex.secretlove3.R;
import com.galridex.secretlove3.ShareManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductAttrModel;
import com.igaworks.commerce.IgawCommerceProductCategoryModel;
import com.igaworks.commerce.IgawCommerceProductModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.talmetor.aid.AdController;

import org.cocos2dx.lib.Cocos2dxHelper;

public class CommonFunction {

  private static final String TAG = "CommonFunction";

  /**
   * Set at the end of initInstance; once true, later initInstance calls return at once without
   * touching the activity, the overlays or the saved notification list.
   */
  private boolean _inited = false;

  /**
   * Created on the first getInstance call; the constructor is private, so this is the only
   * instance any caller can reach.
   */
  private static CommonFunction _instance;

  //  string param
  public static native void onCommonCallback(String key, String value);

  //  yes or no param
  public static native void onClickYes();
  /**
   * Like onClickYes above, this is bound to the loaded native library rather than a Java body;
   * showYNDialog calls it for the negative button and again when the dialog is cancelled.
   */
  public static native void onClickNo();

  //  video ads
  public static native void onAdsVideoStarted();
  public static native void onAdsVideoReady();
  public static native void onAdsVideoFailed();
  public static native void onAdsVideoReward();
  public static native void onAdsVideoClosed();

  //  interstitial
  public static native void onAdsInterstitialStarted();
  public static native void onAdsInterstitialReady();
  public static native void onAdsInterstitialFailed();
  public static native void onAdsInterstitialReward();
  public static native void onAdsInterstitialClosed();

  /**
   * Static so the static banner methods near the end can reach it without the instance; set once
   * by initInstance and read by almost every other method, which throw NullPointerException if
   * called before that.
   */
  private static Activity _activity;

  /**
   * Overlay added inside the engine's view by initInstance and handed to the ad managers that
   * place banners and native video over the game.
   */
  private static FrameLayout _adsFrameLayout;
  /**
   * Full-window overlay added as extra content view of the activity; only initMobvista passes it
   * on, to the banner manager.
   */
  private static RelativeLayout _relativeLayout;

  /**
   * While true, setAppSession ignores every change, so the session flag keeps its value even
   * across onStop.
   */
  private boolean _appSessionLock = false;
  /**
   * Starts true and is cleared by onStop unless the lock is set; only setAppSession changes it.
   */
  private boolean _appSession = true;

  private final String KEY_NOTIFREG = "NotifReg";
  private final String KEY_NOTIFLIST = "NotifList";
  /**
   * Each time it changes it is copied into FirebaseNotificationCenter.notifEnabled and persisted
   * under KEY_NOTIFREG, so the three stay in step.
   */
  private boolean _notifReg = true;

  /**
   * Next candidate notification ID, also used as the PendingIntent request code. initInstance and
   * cancelAllNotifications reset it to 0, and scheduleNotification steps it past saved IDs.
   */
  private int _notifID = 0;
  /**
   * Each pair is a tag and its notification ID as decimal text; static and shared, rebuilt from
   * preferences by initInstance and rewritten to preferences after each change.
   */
  static List<Pair<String, String>> _notifList;

  /**
   * Null until the UI-thread task posted by initAID builds it; each AID method returns early while
   * it is still null.
   */
  private AdController _aidSdkController = null;

  /**
   * Lazy creation under the class lock, so two threads calling at the same moment cannot build two
   * instances.
   */
  public static synchronized CommonFunction getInstance() {
    if (_instance == null) {
      _instance = new CommonFunction();
    }
    return _instance;
  }

  private CommonFunction() {
    _inited = false;
  }

  /**
   * Synchronized together with the _inited check, so concurrent or repeated calls create the
   * overlays and load the saved list at most once.
   */
  public synchronized void initInstance(Activity activity,
                                        FrameLayout cocosView) {
    if (_inited) {
      return;
    }

    _activity = activity;

    //  set frame layout at top of GLSurfaceView
    _adsFrameLayout = new FrameLayout(_activity);
    _adsFrameLayout.setFocusable(false);
    // Added as a child of the engine's view so anything the ad managers draw in it sits above the
    // game surface.
    cocosView.addView(_adsFrameLayout);

    //  set relative layout at top of canvas for native mobvista ad
    _relativeLayout = new RelativeLayout(_activity);
    _relativeLayout.setFocusable(false);
    // MATCH_PARENT on both axes makes it cover the whole window; both overlays are made
    // non-focusable so key input keeps going to the game.
    activity.addContentView(_relativeLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT));

    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(_activity);

    // Defaults to true when nothing was saved, so notifications start enabled on a fresh install.
    _notifReg = sp.getBoolean(KEY_NOTIFREG, true);
    FirebaseNotificationCenter.notifEnabled = _notifReg;
    _notifID = 0;
    // A fresh list replaces any earlier one before the saved entries are parsed into it.
    _notifList = new ArrayList<>();

    //  saved list format: "tag,id:tag,id:"
    String notifList = sp.getString(KEY_NOTIFLIST, "");
    // An empty string means nothing was saved. Example: "daily,0:weekly,1:" splits on colons into
    // "daily,0" and "weekly,1", since split drops the trailing empty piece, and each piece then
    // splits on its comma into tag and ID.
    if (!notifList.isEmpty()) {
      String[] notifSplit = notifList.split(":");
      for (String aNotifSplit : notifSplit) {
        String[] pairSplit = aNotifSplit.split(",");
        _notifList.add(new Pair<>(pairSplit[0], pairSplit[1]));
      }
    }

    _inited = true;
  }

  public void onCreate(Bundle savedInstanceState) {

  }

  public void onStart() {
    // Only AdfurikunManager receives start and stop; the other ad managers are driven by
    // pauseAdsLoading, resumeAdsLoading and onDestroy.
    AdfurikunManager.getInstance().start();
  }

  public void onSaveInstanceState(Bundle savedInstanceState) {

  }

  public void onStop() {
    // The session flag is cleared before ads stop, but setAppSession leaves it unchanged while the
    // lock is set.
    setAppSession(false);
    AdfurikunManager.getInstance().stop();
  }

  public void onPause() {

  }

  public void onResume() {

  }

  public void onDestroy() {
    // Tears down every ad manager this class drives, including the interstitial manager, which has
    // no pause or resume hook here.
    AdsManager.getInstance().onDestroy();

    AdGenerationManager.getInstance().onDestroy();

    ImobileManager.getInstance().onDestroy();

    InterstitialAdManager.getInstance().releaseAll();

    AdfurikunManager.getInstance().destroy();
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the share manager receives activity results, so a share flow that starts another
    // activity gets its outcome through here.
    ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  }

  public void setAppSessionLock(boolean appSessionLock) {
    _appSessionLock = appSessionLock;
  }

  public void setAppSession(boolean appSession) {
    // While locked the call is ignored, so for example onStop cannot mark the session as ended.
    if (_appSessionLock) {
      return;
    }

    _appSession = appSession;
  }

  public boolean getAppSession() {
    return _appSession;
  }

  public String getPackageName() {
    // Uses the engine helper's package name; getPackageVersion and the notification settings
    // intent both rely on it.
    return Cocos2dxHelper.getCocos2dxPackageName();
  }

  public String getPackageVersion() {
    // If the lookup throws, this single space is what the caller gets back.
    String versionName = " ";
    try {
      PackageInfo pInfo = _activity.getPackageManager().getPackageInfo(getPackageName(), 0);
      versionName = pInfo.versionName;
    } catch (Exception e) {
      e.getMessage();
    }

    return versionName;
  }

  public String getOSVersion() {
    return String.valueOf(Build.VERSION.RELEASE);
  }

  public String getModelName() {
    // Cuts the model name to at most 25 characters: a 30-character name keeps characters 0 to 24,
    // and a name of exactly 25 comes back unchanged because the substring covers all of it.
    if (Build.MODEL.length() >= 25) {
      return Build.MODEL.substring(0, 25);
    } else {
      return Build.MODEL;
    }
  }

  public String getRegion() {
    // Country of the default locale, which is an empty string when that locale has no country set.
    return Locale.getDefault().getCountry();
  }

  public long getCurrentTime() {
    // Seconds since the epoch; integer division drops the milliseconds, so 12,345 ms becomes 12 s.
    return System.currentTimeMillis() / 1000;
  }

  @SuppressWarnings("unused")
  public boolean isAppInstalled(String packagename) {
    PackageManager pm = _activity.getPackageManager(); //Get package manager object
    List<PackageInfo> packages = pm.getInstalledPackages(0);
    for (PackageInfo packageInfo : packages) {
      // Only the exact package name counts, so "com.a" does not match "com.abc".
      if (packageInfo.packageName.equals(packagename)) {
        return true;
      }
    }
    return false;
  }

  public boolean isTablet() {
    // Masks out the size bits of screenLayout and compares them; large and xlarge layouts count as
    // tablets, small and normal do not.
    return (_activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
        >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  public boolean isGoogleApiAvailable() {
    GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
    int result = googleApiAvailability.isGooglePlayServicesAvailable(_activity);
    // Any status other than SUCCESS, including one that only needs an update, yields false.
    return (result == ConnectionResult.SUCCESS);
  }

  @SuppressWarnings("deprecation")
  public boolean isChinaRelease() {
    boolean chinaBuild = false;
    try {
      ApplicationInfo ai = _activity.getPackageManager().
          getApplicationInfo(_activity.getPackageName(), PackageManager.GET_META_DATA);
      // Reads a boolean china_build entry from the application's manifest meta-data, defaulting to
      // false when that key is absent.
      chinaBuild = ai.metaData.getBoolean("china_build", false);
    } catch (PackageManager.NameNotFoundException e) {
      // Only a missing package is caught here; the result then stays false.
      e.printStackTrace();
    }
    return chinaBuild;
  }

  public boolean checkNotificationsPermission() {
    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(_activity);
    // Reports whether the user allowed notifications for this app at system level, independent of
    // the _notifReg flag.
    return notificationManager.areNotificationsEnabled();
  }

  public boolean registerNotifications() {
    // When notifications are blocked at system level, a dialog offering the settings screen is
    // posted and the method returns false at once, leaving the saved flag as it was.
    if (!checkNotificationsPermission()) {
      _activity.runOnUiThread(new Runnable() {
        public void run() {
          AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
          builder.setTitle(R.string.request_permission);
          builder.setMessage(R.string.request_permission_notification);
          builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
              Intent intent;
              // Android 8.0 and later can open this app's own notification page; older versions
              // fall back to the general settings screen.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the settings screen out of the
                // recent-apps list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
              } else {
                intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
              }
              _activity.startActivity(intent);
            }
          });
          builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
              dialog.cancel();
            }
          });
          builder.create().show();
        }
      });
      return false;
    } else {
      // Permission is granted: enable, mirror to the Firebase flag and persist, so initInstance
      // restores the choice on the next launch.
      _notifReg = true;
      FirebaseNotificationCenter.notifEnabled = _notifReg;
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(_activity);
      // apply writes asynchronously, so the new value is visible in memory at once but reaches
      // disk later.
      sp.edit().putBoolean(KEY_NOTIFREG, _notifReg).apply();
      return _notifReg;
    }
  }

  public void unregisterNotifications() {
    // Only the flags change; alarms already scheduled stay registered with AlarmManager.
    _notifReg = false;
    FirebaseNotificationCenter.notifEnabled = _notifReg;
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(_activity);
    sp.edit().putBoolean(KEY_NOTIFREG, _notifReg).apply();
  }

  public void scheduleNotification(String message,
                                   String tag,
                                   int hours,
                                   int minutes,
                                   boolean isFirstSpin,
                                   int scheduleInterval) {

    Calendar scheduleCalendar = Calendar.getInstance();
    Log.d(TAG, "scheduleNotification now time " + System.currentTimeMillis());
    // The delay is added to the current time, so hours 1 and minutes 30 give a time 90 minutes
    // from now.
    scheduleCalendar.setTimeInMillis(System.currentTimeMillis() +
        TimeUnit.HOURS.toMillis(hours) +
        TimeUnit.MINUTES.toMillis(minutes));
    Log.d(TAG, "scheduleNotification set time " + scheduleCalendar.getTime());

    //  remove second for first spin
    if (isFirstSpin) {
      // Only the seconds field is zeroed, so 10:15:42 becomes 10:15:00; this call does not touch
      // milliseconds, which keep their value.
      scheduleCalendar.set(
          scheduleCalendar.get(Calendar.YEAR),
          scheduleCalendar.get(Calendar.MONTH),
          scheduleCalendar.get(Calendar.DAY_OF_MONTH),
          scheduleCalendar.get(Calendar.HOUR_OF_DAY),
          scheduleCalendar.get(Calendar.MINUTE),
          0);
      Log.d(TAG, "scheduleNotification set round sec time " + scheduleCalendar.getTime());
    }

    // The pass over the list is repeated until no saved entry holds the ID, so the ID steps past
    // every saved ID in any order. With saved IDs "1,0" the result is 2.
    boolean taken = true;
    while (taken) {
      taken = false;
      for (Pair<String, String> pr : _notifList) {
        int pID = Integer.valueOf(pr.second);
        if (pID == _notifID) {
          _notifID++; //assign ID for current notification ID
          taken = true;
        }
      }
    }

    Intent intent = new Intent(_activity, NotificationCenter.class);
    // Extras go as strings; the ID is sent as its decimal text, the same form in which the pair
    // stores it.
    intent.putExtra("NotifID", Integer.toString(_notifID));
    intent.putExtra("NotifMsg", message);
    intent.putExtra("NotifTag", tag);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Also published through a static field on NotificationCenter, which then holds the most
    // recently assigned ID.
    NotificationCenter.notifID = _notifID;

    // The ID doubles as request code, so each saved entry maps to its own PendingIntent;
    // FLAG_CANCEL_CURRENT drops any earlier one with that code before this one is made.
    PendingIntent pi = PendingIntent.getBroadcast(_activity, _notifID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    AlarmManager am = (AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE);
    if (scheduleInterval > 0) {
      // scheduleInterval is read as minutes and turned into whole hours by integer division: 1440
      // gives 24 hours, and 90 gives 1 hour.
      am.setRepeating(AlarmManager.RTC_WAKEUP, scheduleCalendar.getTimeInMillis(), scheduleInterval / 60 * AlarmManager.INTERVAL_HOUR, pi);
    } else {
      // Without an interval the alarm fires once; RTC_WAKEUP wakes the device at that wall-clock
      // time.
      am.set(AlarmManager.RTC_WAKEUP, scheduleCalendar.getTimeInMillis(), pi);
    }
    // Added only after the alarm is set; the same tag may appear more than once if it is scheduled
    // again.
    _notifList.add(Pair.create(tag, Integer.toString(_notifID)));

    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(_activity);
    // The whole list is reserialized in the "tag,id:" form that initInstance parses, so adding one
    // entry rewrites the entire saved string.
    String saveList = "";
    for (Pair<String, String> pr : _notifList) {
      saveList += pr.first + "," + pr.second + ":";
    }
    sp.edit().putString(KEY_NOTIFLIST, saveList).apply();
    Log.d(TAG, "scheduleNotification tag " + tag + " " + intent.getStringExtra("NotifMsg"));
    Log.d(TAG, "scheduleNotification saveList " + saveList);
  }

  public boolean isNotificationScheduled(String tag) {
    // Only the first pair whose tag contains the given text is checked; the loop then stops
    // whether or not its alarm still exists.
    boolean res = false;

    for (Pair<String, String> pr : _notifList) {
      // Uses contains rather than equals, so tag "DAY" also matches a saved "DAY_1".
      if (pr.first.contains(tag)) {
        Log.d(TAG, "isNotificationScheduled tag " + tag + " is on the list");
        Intent intent = new Intent(_activity, NotificationCenter.class);
        // FLAG_NO_CREATE returns null instead of making a PendingIntent, so a non-null result
        // means one with that request code still exists; the list entry alone does not count.
        PendingIntent pi = PendingIntent.getBroadcast(_activity, Integer.valueOf(pr.second), intent, PendingIntent.FLAG_NO_CREATE);
        if (pi != null) {
          res = true;
        }
        break;
      }
    }
    return res;
  }

  public String getScheduledNotifications() {
    String result = "";
    for (Pair<String, String> pr : _notifList) {
      // One line per entry with tag and ID separated by a space, such as "daily 0\nweekly 1\n";
      // the result is empty when nothing is saved.
      result = result + pr.first + " " + pr.second + "\n";
    }
    Log.d(TAG, "getScheduledNotifications get all notifications: \n" + result);
    return result;
  }

  public void cancelNotification(String tag) {
    //search exists tag
    Iterator<Pair<String, String>> iter = _notifList.iterator();
    // Removes at most one entry, the first whose tag contains the given text, as the break after
    // iter.remove shows.
    while (iter.hasNext()) {
      Pair<String, String> pr = iter.next();

      if (!pr.first.contains(tag)) {
        continue;
      }

      Intent intent = new Intent(_activity, NotificationCenter.class);
      AlarmManager am = (AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE);
      // This intent carries no extras, but PendingIntent matching ignores extras, so with the same
      // target class and request code it refers to the alarm set in scheduleNotification.
      PendingIntent sender = PendingIntent.getBroadcast(_activity, Integer.valueOf(pr.second), intent, 0);

      Log.d(TAG, "cancelNotification tag " + pr.first + " message " + pr.second);
      am.cancel(sender);

      iter.remove();
      break;
    }

    // The list is saved again even when no tag matched, which just rewrites the same content.
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(_activity);
    String saveList = "";
    for (Pair<String, String> pr : _notifList) {
      saveList = saveList + pr.first + "," + pr.second + ":";
    }
    sp.edit().putString(KEY_NOTIFLIST, saveList).apply();

    Log.d(TAG, "cancelNotification saveList " + saveList);
  }

  public void cancelAllNotifications() {

    //  cancel every notification except those tagged ABSOLUTE
    Iterator<Pair<String, String>> iter = _notifList.iterator();
    while (iter.hasNext()) {
      Pair<String, String> pr = iter.next();

      // Matched with contains, so any tag holding ABSOLUTE anywhere, such as "DAILY_ABSOLUTE",
      // survives along with its alarm.
      if (pr.first.contains("ABSOLUTE")) {
        continue;
      }

      Intent intent = new Intent(_activity, NotificationCenter.class);
      AlarmManager am = (AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE);
      PendingIntent sender = PendingIntent.getBroadcast(_activity, Integer.valueOf(pr.second), intent, 0);

      Log.d("Notifications", "Cancel all... " + sender.toString());
      am.cancel(sender);

      // Removal goes through the iterator because the loop keeps iterating; removing through the
      // list itself would make the next step throw ConcurrentModificationException.
      iter.remove();
    }

    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(_activity);
    String saveList = "";
    for (Pair<String, String> pr : _notifList) {
      saveList = saveList + pr.first + "," + pr.second + ":";
    }
    sp.edit().putString(KEY_NOTIFLIST, saveList).apply();

    // The counter restarts at 0 even when ABSOLUTE entries remain. The next scheduleNotification
    // repeats its pass over the list until the ID steps past every ID those entries still hold.
    _notifID = 0;
    Log.d(TAG, "cancelAllNotifications cancelled all notifications");
    Log.d(TAG, "cancelAllNotifications saveList " + saveList);
  }

  /**
   * 游戏分享功能
   */

  public void showGameShareFacebook() {

  }

  public void showGameShareLine() {

  }

  public void showGameShareInstagram() {

  }

  public void showGameShareWeibo() {

  }

  public void showGameShareTwitter() {

  }

  public void initGameShare() {
    // Hands the activity to the share manager; the other share methods call the manager without
    // passing it again.
    ShareManager.getInstance().init(_activity);
  }

  public void setGameShareInfo(String shareTitle, String shareDescription, String sharePicPath, String shareWebPage) {
    // The manager takes the web page before the picture path, the reverse of this method's own
    // parameter order.
    ShareManager.getInstance().setShareInfo(shareTitle, shareDescription, shareWebPage, sharePicPath);
  }

  public void showGameShare() {
    ShareManager.getInstance().showSheet();
  }

  public void showGameShareMail(String address, String subject, String message) {
    ShareManager.getInstance().showMail(address, subject, message);
  }

  public void pauseAdsLoading() {
    // Pauses every ad manager except InterstitialAdManager, which only takes part in onDestroy.
    AdsManager.getInstance().onPause();

    AdGenerationManager.getInstance().onPause();

    ImobileManager.getInstance().onPause();

    AdfurikunManager.getInstance().pause();
  }

  public void resumeAdsLoading() {
    AdsManager.getInstance().onResume();

    AdGenerationManager.getInstance().onResume();

    ImobileManager.getInstance().onResume();

    AdfurikunManager.getInstance().resume();
  }

  public void showAlert(final String title, final String message, final String negative, final String positive, final String url) {
    // Posted to the UI thread, where dialogs must be built; the call returns before the dialog
    // appears, and neither button reports back to the engine.
    _activity.runOnUiThread(new Runnable() {
      public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // Each button is added only when its text is non-empty.
        if (!TextUtils.isEmpty(negative)) {
          builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
              dialog.cancel();
            }
          });
        }
        if (!TextUtils.isEmpty(positive)) {
          builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
              // The positive button hands url to whichever app handles ACTION_VIEW; the negative
              // button only cancels the dialog.
              Intent intent = new Intent(Intent.ACTION_VIEW);
              intent.setData(Uri.parse(url));
              _activity.startActivity(intent);
            }
          });
        }
        AlertDialog alert = builder.create();
        alert.show();
      }
    });
  }

  /**
   * AdMob
   */

  public void initAdmob(String testDeviceId) {
    // Gives the ad manager the overlay created in initInstance, so this only works after
    // initInstance has run.
    AdsManager.getInstance().init(_activity, _adsFrameLayout, testDeviceId);
  }

  public void createAdmobBanner(int index,
                                String adId,
                                float originX, float originY,
                                float sizeWidth, float sizeHeight,
                                float scaleX, float scaleY,
                                float pageX, float pageY,
                                boolean show) {
    // Every layout value is passed through unchanged; how origin, size, scale and page combine is
    // decided by the manager.
    AdsManager.getInstance().addBanner(index, adId, originX, originY, sizeWidth, sizeHeight, scaleX, scaleY, pageX, pageY, show);
  }

  public void showAdmobBanner(int index) {
    AdsManager.getInstance().showBanner(index);
  }

  public void hideAdmobBanner(int index) {
    AdsManager.getInstance().hideBanner(index);
  }

  public void createAdmobInterstitial(String adId, boolean show) {
    AdsManager.getInstance().addInterstitial(adId, show);
  }

  public boolean isAdmobInterstitialReady(String adId) {
    return AdsManager.getInstance().isInterstitialLoaded(adId);
  }

  public void showAdmobInterstitial(String adId, boolean show) {
    AdsManager.getInstance().showInterstitial(adId, show);
  }

  public void createAdmobVideo(String adId) {
    AdsManager.getInstance().loadRewardedVideo(adId);
  }

  public boolean isAdmobVideoReady() {
    return AdsManager.getInstance().isRewardedVideoLoaded();
  }

  public void showAdmobVideo() {
    AdsManager.getInstance().showRewardedVideo();
  }

  public void initAdGeneration() {
    // Shares the same overlay as the other banner managers, so their views are stacked in one
    // FrameLayout.
    AdGenerationManager.getInstance().init(_activity, _adsFrameLayout);
  }

  public void createAdGenerationBanner(final int index,
                                       final String spotId,
                                       float originX, float originY,
                                       float sizeWidth, float sizeHeight,
                                       float scaleX, float scaleY,
                                       float pageX, float pageY,
                                       boolean show) {
    AdGenerationManager.getInstance().createBanner(index, spotId, originX, originY, sizeWidth, sizeHeight, scaleX, scaleY, pageX, pageY, show);
  }

  public void showAdGenerationBanner(final int index) {
    AdGenerationManager.getInstance().showBanner(index);
  }

  public void hideAdGenerationBanner(final int index) {
    AdGenerationManager.getInstance().hideBanner(index);
  }

  /**
   * AID
   */

  public void initAID(final String apiKey) {
    if (_aidSdkController != null) {
      return;
    }

    // Construction is posted to the UI thread, so the controller exists only after that task runs,
    // and the AID methods below return early until then.
    _activity.runOnUiThread(new Runnable() {
      public void run() {
        try {
          //  AID initialization
          _aidSdkController = new AdController(apiKey, _activity);
        } catch (Exception e) {
          // A failing constructor is caught and logged, leaving the controller null so the other
          // AID methods stay no-ops.
          e.printStackTrace();
        }
      }
    });
  }

  public void showAIDDialog() {
    if (_aidSdkController == null) {
      return;
    }

    _activity.runOnUiThread(new Runnable() {
      public void run() {
        try {
          //  get aid dialog controller state
          if (!_aidSdkController.isDialogShowing()) {
            _aidSdkController.showDialog(AdController.DialogType.ON_EXIT);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  public void startAIDLoading() {
    if (_aidSdkController == null) {
      return;
    }

    _activity.runOnUiThread(new Runnable() {
      public void run() {
        _aidSdkController.startLoading();
      }
    });
  }

  public void stopAIDLoading() {
    if (_aidSdkController == null) {
      return;
    }

    _activity.runOnUiThread(new Runnable() {
      public void run() {
        _aidSdkController.stopLoading();
      }
    });
  }

  /**
   * Nend API
   */

  public void initNend() {
    InterstitialAdManager.getInstance().init(_activity);
  }

  public void createNendInterstitial(String apiKey, String spotId) {
    try {
      // All three values passed to the manager, apart from apiKey, must parse as int. Otherwise
      // the load is skipped and only a debug log is written.
      InterstitialAdManager.getInstance().loadInterstitial(apiKey, Integer.parseInt(spotId));
    } catch (NumberFormatException e) {
      Log.d(TAG, "createNendInterstitial failed, spotId is not vaild.");
    }
  }

  public void showNendInterstitial() {
    InterstitialAdManager.getInstance().showInterstitial();
  }

  public void createNendInterstitialVideo(String apiKey, String spotId, String fallbackApiKey, String fallbackSpotId, boolean show) {
    try {
      // Both spot ids are parsed before the call, so if either is not a number the whole request
      // is skipped and only a debug line is logged.
      InterstitialAdManager.getInstance().addVideoAd(
          apiKey,
          Integer.parseInt(spotId),
          fallbackApiKey,
          Integer.parseInt(fallbackSpotId),
          show);
    } catch (NumberFormatException e) {
      Log.d(TAG, "createInterstitialVideo failed, spotId is not vaild.");
    }
  }

  public boolean isNendInterstitialVideoReady(String spotId) {
    try {
      // If the spot id is not a number, the manager is asked with -1 instead.
      return InterstitialAdManager.getInstance().isVideoReady(Integer.parseInt(spotId));
    } catch (NumberFormatException e) {
      return InterstitialAdManager.getInstance().isVideoReady(-1);
    }
  }

  public void showNendInterstitialVideo(String spotId, boolean show) {
    try {
      InterstitialAdManager.getInstance().showVideoAd(Integer.parseInt(spotId), show);
    } catch (NumberFormatException e) {
      Log.d(TAG, "showNendInterstitialVideo failed, spotId is not vaild.");
    }
  }

  /**
   * Full Board
   */

  public void createNendFullBoard(String apiKey, String spotId, boolean show) {
    try {
      // Follows the same pattern as the video methods: parse the spot id, then forward; a
      // non-numeric id only logs.
      InterstitialAdManager.getInstance().addBoardAd(
          apiKey,
          Integer.parseInt(spotId),
          show);
    } catch (NumberFormatException e) {
      Log.d(TAG, "createNendFullBoard failed, spotId is not vaild.");
    }
  }

  public boolean isNendFullBoardReady(String spotId) {
    try {
      return InterstitialAdManager.getInstance().isBoardReady(Integer.parseInt(spotId));
    } catch (NumberFormatException e) {
      // Falls back to asking about -1, the same way isNendInterstitialVideoReady does.
      return InterstitialAdManager.getInstance().isBoardReady(-1);
    }
  }

  public void showNendFullBoard(String spotId, boolean show) {
    try {
      InterstitialAdManager.getInstance().showBoardAd(Integer.parseInt(spotId), show);
    } catch (NumberFormatException e) {
      Log.d(TAG, "showNendFullBoard failed, spotId is not vaild.");
    }
  }

  /**
   * Imobile
   */

  public void initImobile(String pubId, String mediaId) {
    ImobileManager.getInstance().init(_activity, pubId, mediaId);
  }

  public void createImobile(String spotId, boolean show) {
    ImobileManager.getInstance().registerSpot(spotId, show);
  }

  public boolean isImobileReady(String spotId) {
    return ImobileManager.getInstance().isReady(spotId);
  }

  public void showImobile(String spotId, boolean show) {
    ImobileManager.getInstance().showSpot(spotId, show);
  }

  //  Adfurikun Ads

  public void initAdfurikun() {
    // Uses the shared overlay too; this manager is also the one started and stopped by onStart and
    // onStop.
    AdfurikunManager.getInstance().init(_activity, _adsFrameLayout);
  }

  public void createAdfurikunInterstitial(String apiKey, boolean show) {
    AdfurikunManager.getInstance().addInterstitial(apiKey, show);
  }

  public boolean isAdfurikunInterstitialReady(String apiKey) {
    return AdfurikunManager.getInstance().isInterstitialReady(apiKey);
  }

  public void showAdfurikunInterstitial(String apiKey, boolean show) {
    AdfurikunManager.getInstance().showInterstitial(apiKey, show);

  }

  public void createAdfurikunVideo(String apiKey) {
    AdfurikunManager.getInstance().prepareVideo(apiKey);
  }

  public boolean isAdfurikunVideoReady() {
    return AdfurikunManager.getInstance().isVideoReady();
  }

  public void showAdfurikunVideo() {
    AdfurikunManager.getInstance().showVideo();
  }

  public void createAdfurikunNativeVideo(String apiKey,
                                         float originX, float originY,
                                         float sizeWidth, float sizeHeight,
                                         float scaleX, float scaleY,
                                         float pageX, float pageY) {
    AdfurikunManager.getInstance().addNativeVideo(apiKey, originX, originY, sizeWidth, sizeHeight, scaleX, scaleY, pageX, pageY);
  }

  public void showAdfurikunNativeVideo() {
    AdfurikunManager.getInstance().showNativeVideo();
  }

  public void hideAdfurikunNativeVideo() {
    AdfurikunManager.getInstance().hideNativeVideo();
  }

  //  AdBrix IAP Tracking
  public void adBrixIAPTracking(final String orderId, final String productId, final String productName,
                                final float price, final String currency) {

    boolean foundCurrency = true;
    IgawCommerce.Currency realCurrency = IgawCommerce.Currency.US_USD;
    // Matched with contains in a fixed order, and the first hit wins; "KRW" maps to KR_KRW, and a
    // string holding two codes takes the earlier one in this chain.
    if (currency.contains("KRW")) {
      realCurrency = IgawCommerce.Currency.KR_KRW;
    } else if (currency.contains("USD")) {
      realCurrency = IgawCommerce.Currency.US_USD;
    } else if (currency.contains("JPY")) {
      realCurrency = IgawCommerce.Currency.JP_JPY;
    } else if (currency.contains("EUR")) {
      realCurrency = IgawCommerce.Currency.EU_EUR;
    } else if (currency.contains("GBP")) {
      realCurrency = IgawCommerce.Currency.UK_GBP;
    } else if (currency.contains("CHY")) {
      realCurrency = IgawCommerce.Currency.CH_CHY;
    } else if (currency.contains("TWD")) {
      realCurrency = IgawCommerce.Currency.TW_TWD;
    } else if (currency.contains("HKD")) {
      realCurrency = IgawCommerce.Currency.HK_HKD;
    } else {
      // Any other currency sets this to false, and the purchase is then not reported at all.
      foundCurrency = false;
    }

    if (!foundCurrency) {
      return;
    }

    HashMap<String, String> productAttributeMap = new HashMap<>();
    // Fixed attribute values and a fixed category are sent for every purchase; only order id,
    // product id, name, price and currency vary between calls.
    productAttributeMap.put("att1", "value1");
    productAttributeMap.put("att2", "value2");
    productAttributeMap.put("att3", "value3");
    IgawCommerceProductAttrModel productAttrModel = new IgawCommerceProductAttrModel(productAttributeMap);

    // The float price is widened to double; the 0.0 and 1 that follow fill the next two model
    // fields with constants on every call.
    IgawCommerceProductModel productModel = IgawCommerceProductModel.create(
        productId,
        productName,
        Double.valueOf(price),
        0.0,
        1,
        realCurrency,
        IgawCommerceProductCategoryModel.create("cat1"),
        productAttrModel);

    IgawAdbrix.purchase(_activity, orderId, productModel, IgawCommerce.IgawPaymentMethod.MobilePayment);
  }

  //  Mobvista

  public static void initMobvista(String adId, String apiKey,
                                  String unitId, int adType,
                                  float originX, float originY,
                                  float sizeWidth, float sizeHeight,
                                  float scaleX, float scaleY,
                                  float pageX, float pageY) {
    // Static, so it runs without the instance, yet it still reads _activity and _relativeLayout
    // set by initInstance; the manager's init runs again on each call before the banner is
    // created.
    BannerAdManager.getInstance().init(_activity, _relativeLayout);
    BannerAdManager.getInstance().createBanner(adId, apiKey, unitId, adType, originX, originY, sizeWidth, sizeHeight, scaleX, scaleY, pageX, pageY);
  }

  public static void showMobvistaNativeBanner(int value) {
    BannerAdManager.getInstance().showBannerAt(value);
  }

  public static void hideMobvistaNativeBanner(int value) {
    BannerAdManager.getInstance().hideBannerAt(value);
  }

  public static void changeNativePos(int index, float value) {
    BannerAdManager.getInstance().setBannerOffset(index, value);
  }

  public void openOtherApp(String name) {
    Log.v("tettttst", "tests");
    // getLaunchIntentForPackage returns null for a package that is not installed or has no
    // launcher activity, and then nothing is started.
    Intent launchIntent = _activity.getPackageManager().getLaunchIntentForPackage(name);
    if (launchIntent != null) {
      _activity.startActivity(launchIntent);
    }
  }


  public void initYomob(String apiKey) {

  }

  public void createYomobVideo(String adId) {

  }

  public boolean isYomobVideoReady() {
    // Always false, so an engine that checks readiness before showing never reaches
    // showYomobVideo.
    return false;
  }

  public void showYomobVideo(){

  }

  public void showYomobTestView(){

  }

  public void createAdmobNative(){

  }

  public void initLoadingIndicator(){

  }

  public void showLoadingIndicator(String message){

  }

  public void hideLoadingIndicator(){

  }

  /**
   * The native callbacks onClickYes and onClickNo are the only way the engine learns which button
   * was pressed. Dismissing the dialog with the back button or a touch outside counts as no.
   */
  public void showYNDialog(final String title, final String message, final String positive, final String negative) {
    _activity.runOnUiThread(new Runnable() {
      public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            onClickYes();
          }
        });
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            onClickNo();
          }
        });
        // Cancel covers the back button and touches outside; a button click dismisses without
        // cancelling, so each path reports to the engine exactly once.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            onClickNo();
          }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
      }
    });
  }

  public void showWebSite(final String url) {
    // Runs on the calling thread, unlike the dialog methods, and opens the URL in whichever app
    // handles ACTION_VIEW.
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    _activity.startActivity(intent);
  }
}
