/*
 * Static bridge that lets a Unity game create, place, play and remove native movie ad views, one
 * per app ID, over the activity's content. initialize stores the activity, attaches a tagged root
 * UnityLayout, builds a hidden 320x180 view and routes its load results back to Unity as text
 * messages. show puts that view into the root layout at the requested position and size, hide
 * detaches it, and the lifecycle methods fan out to every registered view. UI work is posted
 * through the stored activity, so initialize must run before any other method.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class AdfurikunMovieNativeAdViewController {
    /**
     * Activity saved by initialize; every later runOnUiThread call goes through it, and a second
     * initialize replaces it.
     */
    private static Activity activity = null;
    /**
     * Views keyed by app ID; put overwrites, so initializing the same app ID twice keeps only the
     * newer view in the map.
     */
    private static HashMap<String, AdfurikunMovieNativeAdView> nativeAdViews = new HashMap<>();

    public static void initialize(final Activity activity, final String appID) {
        AdfurikunMovieNativeAdViewController.activity = activity;

        // Everything below runs later on the UI thread, so the map entry for appID exists only
        // once this runnable has run; a play issued from another thread right after initialize
        // can find no entry.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Called with attach true so the root layout exists before show and hide look it
                // up with attach false.
                AdfurikunMovieNativeAdViewController.getOrCreateLayout(activity, true);

                final AdfurikunMovieNativeAdView nativeAdView = new AdfurikunMovieNativeAdView(activity, 320, 180);
                nativeAdViews.put(appID, nativeAdView);
                // 広告ビューを初期化してリスナーを設定する。
                nativeAdView.init(activity, appID, AdfurikunMovieNativeAdView.LayoutPattern.LAYOUT_PATTERN_1, new AdfurikunMovieNativeAdViewListener() {
                    @Override
                    public void onNativeMovieAdViewLoadFinish(final String appID) {
                        // Callbacks re-post to the UI thread before messaging Unity, whatever
                        // thread the view calls them on.
                        AdfurikunMovieNativeAdViewController.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With an app ID of A the message is
                                // stateName:LoadFinish;appID:A;adnetworkKey:; with an empty third
                                // field.
                                UnityPlayer.UnitySendMessage("AdfurikunMovieNativeAdViewUtility", "MovieNativeAdViewCallback", AdfurikunMovieNativeAdViewController.buildCallbackMessage("LoadFinish", appID, ""));
                            }
                        });
                    }

                    @Override
                    public void onNativeMovieAdViewLoadError(final AdfurikunMovieError adfurikunMovieError, final String appID) {
                        AdfurikunMovieNativeAdViewController.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the third field carries the error type's string form
                                // instead of an ad network key.
                                UnityPlayer.UnitySendMessage("AdfurikunMovieNativeAdViewUtility", "MovieNativeAdViewCallback", AdfurikunMovieNativeAdViewController.buildCallbackMessage("LoadError", appID, adfurikunMovieError.errorType.toString()));
                            }
                        });
                    }
                });
                nativeAdView.setVisibility(View.INVISIBLE);
            }
        });
    }

    public static void load(final String appID) {
        // Posted to the UI thread like show and hide, so it runs after initialize has put the
        // entry; an app ID with no entry loads nothing.
        AdfurikunMovieNativeAdViewController.activity.runOnUiThread(new Runnable() {
            public void run() {
                final AdfurikunMovieNativeAdView nativeAdView = nativeAdViews.get(appID);
                if (nativeAdView != null) {
                    nativeAdView.load();
                }
            }
        });
    }

    public static void show(final String appID, final float x, final float y, final float width, final float height) {
        AdfurikunMovieNativeAdViewController.activity.runOnUiThread(new Runnable() {
            public void run() {
                String tag = "AdfurikunMoiveNativeView_" + appID;

                Activity activity = AdfurikunMovieNativeAdViewController.activity;
                UnityLayout unityLayout = AdfurikunMovieNativeAdViewController.getOrCreateLayout(activity, false);

                // ネイティブ広告の位置とサイズを変える。
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                p.leftMargin = (int)x;
                p.topMargin = (int)y;
                // Adding 0.5 before the cast rounds positive sizes to the nearest pixel: a width
                // of 320.6 becomes 321 and 320.4 becomes 320, while x of 10.9 above is truncated
                // to 10.
                p.width = (int)(width+0.5f);
                p.height = (int)(height+0.5f);
                // アドフリくんSDKから取得したネイティブ広告を設定する。
                final AdfurikunMovieNativeAdView nativeAdView = nativeAdViews.get(appID);
                if (nativeAdView != null) {
                    View target = unityLayout.findViewWithTag(tag);
                    if (target != null) {
                        nativeAdView.setLayoutParams(p);
                    }
                    else {
                        // A view can have only one parent, so it is removed from any earlier
                        // parent before being tagged and added to the root layout.
                        ViewGroup vg = (ViewGroup)nativeAdView.getParent();
                        if (vg != null) {
                            vg.removeView(nativeAdView);
                        }
                        nativeAdView.setTag(tag);
                        unityLayout.addView(nativeAdView, p);
                    }
                }

                // ネイティブ広告の動画を表示する。
                if (nativeAdView != null) {
                    nativeAdView.showVideo();
                }
            }
        });
    }

    /**
     * play, pause and the auto-reload toggles call the view directly on the caller's thread,
     * unlike load, show and hide.
     */
    public static void play(String appID) {
        nativeAdViews.get(appID).playVideo();
    }

    public static void pause(String appID) {
        nativeAdViews.get(appID).pauseVideo();
    }

    public static void hide(final String appID) {
        AdfurikunMovieNativeAdViewController.activity.runOnUiThread(new Runnable() {
            public void run() {
                if (nativeAdViews.get(appID) == null) {
                    return;
                }
                // 自動リロードを止めてから、ネイティブ広告を一時停止する。
                nativeAdViews.get(appID).stopAutoReload();
                nativeAdViews.get(appID).pauseVideo();

                // ViewGroupからネイティブ広告ビューを削除する。
                Activity activity = AdfurikunMovieNativeAdViewController.activity;
                UnityLayout unityLayout = AdfurikunMovieNativeAdViewController.getOrCreateLayout(activity, false);
                unityLayout.removeView(nativeAdViews.get(appID));
            }
        });
    }

    public static void startAutoReload(String appID) {
        nativeAdViews.get(appID).startAutoReload();
    }

    public static void stopAutoReload(String appID) {
        nativeAdViews.get(appID).stopAutoReload();
    }

    /**
     * Finds the root by tag in the window's decor view. If none is found, or the tagged view is
     * not a UnityLayout, a full-size layout is created, tagged and added only when attach is true;
     * otherwise the result is null.
     */
    private static UnityLayout getOrCreateLayout(Activity activity, boolean attach) {
        UnityLayout ret = null;
        String tag = "AdfurikunMoiveNativeViewRoot";
        View root = activity.getWindow().getDecorView().findViewWithTag(tag);
        // Activityが所有するViewGroupの取得
        if (root != null && root instanceof UnityLayout) {
            ret = (UnityLayout)root;
        }
        else if (attach) {
            ViewGroup.LayoutParams layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ret = new UnityLayout(activity);
            ret.setTag(tag);
            activity.addContentView(ret, layout);
        }
        return ret;
    }

    public static void onResume() {
        if (!nativeAdViews.isEmpty()) {
            AdfurikunMovieNativeAdViewController.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (AdfurikunMovieNativeAdView nativeAdView : nativeAdViews.values()) {
                        if (nativeAdView != null) {
                            nativeAdView.onResume();
                        }
                    }
                }
            });
        }
    }

    public static void onPause() {
        if (!nativeAdViews.isEmpty()) {
            AdfurikunMovieNativeAdViewController.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (AdfurikunMovieNativeAdView nativeAdView : nativeAdViews.values()) {
                        if (nativeAdView != null) {
                            nativeAdView.onPause();
                        }
                    }
                }
            });
        }
    }

    public static void onDestroy() {
        if (!nativeAdViews.isEmpty()) {
            AdfurikunMovieNativeAdViewController.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (AdfurikunMovieNativeAdView nativeAdView : nativeAdViews.values()) {
                        if (nativeAdView != null) {
                            nativeAdView.remove();
                        }
                    }
                    // Cleared inside the same runnable after every view is removed, so later calls
                    // for any app ID find no entry until initialize runs again.
                    nativeAdViews.clear();
                }
            });
        }
    }

    public static void mes(String message) {
        Log.d("test", message);
    }

    /**
     * Builds semicolon-terminated key:value pairs in the fixed order stateName, appID,
     * adnetworkKey, joining values as given without escaping colons or semicolons.
     */
    private static String buildCallbackMessage(String stateName, String appID, String adnetworkKey) {
        return "stateName:" + stateName + ";appID:" + appID + ";adnetworkKey:" + adnetworkKey + ";";
    }
}
