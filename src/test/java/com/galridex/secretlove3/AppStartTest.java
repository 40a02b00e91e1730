/*
 * Checks what AppActivity does on start and on later calls. It opens the URL passed in the
 * "openurl" extra, adds its two layout layers, and starts crash reporting unless the manifest
 * marks a debug build. It also hands lifecycle, back and activity-result calls to a registered
 * PluginListener, whose answers decide whether the activity acts itself. A recording listener logs
 * each call into the plugin list, and pluginHandles sets what its back and result calls return.
 * NativeSide records what reaches the game.
 */
package com.galridex.secretlove3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.aldelia.plugin.AldeLia;
import com.aldelia.plugin.PluginListener;
import com.crashlytics.android.Crashlytics;
import com.igaworks.IgawCommon;

import io.fabric.sdk.android.Fabric;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeSide.class)
public class AppStartTest {

    /**
     * Holds the listener's calls in the order they arrive, with each result tagged by its request
     * code.
     */
    private final List<String> plugin = new ArrayList<>();
    /**
     * Sets what the listener's back and result calls return; true means the plugin takes the call
     * and the activity should not act.
     */
    private boolean pluginHandles;

    @Before
    public void setUp() throws Exception {
        NativeSide.newProcess();
        // Cleared so that a test sees only what this activity start sets; the debug-build test
        // relies on it staying null.
        Fabric.kits = null;
    }

    private void addPlugin() {
        AldeLia.addListener(new PluginListener() {
            public void onStart() { plugin.add("start"); }
            public void onStop() { plugin.add("stop"); }
            public void onResume() { plugin.add("resume"); }
            public void onPause() { plugin.add("pause"); }
            public void onDestroy() { plugin.add("destroy"); }
            public boolean onBackPressed() { plugin.add("back"); return pluginHandles; }
            public boolean onActivityResult(int requestCode, int responseCode, Intent intent) {
                plugin.add("result " + requestCode);
                return pluginHandles;
            }
        });
    }

    @Test
    public void startSetsUpTheGameAndOpensTheUrlExtra() {
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("openurl", "http://page.example/news");
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, launch).setup();
        AppActivity activity = controller.get();

        // getNextStartedActivity takes the intent off Robolectric's queue, so each later check
        // sees only the starts made since.
        assertEquals(Uri.parse("http://page.example/news"), shadowOf(activity).getNextStartedActivity().getData());
        ViewGroup game = (ViewGroup) Cocos2dxGLSurfaceView.getInstance().getParent();
        // Child 1 of the game view's parent is the layer that NativeBannersTest reads the
        // createAdGenerationBanner containers from.
        assertTrue(game.getChildAt(1) instanceof FrameLayout);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 1 of the content view is the layer that NativeBannersTest reads the initMobvista
        // items from.
        assertTrue(content.getChildAt(1) instanceof RelativeLayout);
        assertTrue(Fabric.kits.get(0) instanceof Crashlytics);
        assertSame(activity.getApplication(), IgawCommon.trackedApplication);

        controller.newIntent(new Intent().putExtra("openurl", "http://page.example/sale"));
        assertEquals(Uri.parse("http://page.example/sale"), shadowOf(activity).getNextStartedActivity().getData());
        // A new intent without the extra must start nothing.
        controller.newIntent(new Intent());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void debugBuildLeavesCrashReportingOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The flag goes into the manifest meta-data before the activity is built, so the start
        // already reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("debug_build", true);
        Robolectric.buildActivity(AppActivity.class).setup();
        assertNull(Fabric.kits);
    }

    @Test
    public void lifecycleAndBackGoToThePluginsFirst() {
        // Only create runs before the listener is added, so the recorded list begins with "start"
        // and holds no create call.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create();
        addPlugin();
        controller.start().resume().pause().stop();
        assertEquals(List.of("start", "resume", "pause", "stop"), plugin);

        AppActivity activity = controller.get();
        Cocos2dxGLSurfaceView game = Cocos2dxGLSurfaceView.getInstance();
        controller.start().resume().visible();
        EditText field = new EditText(activity);
        activity.addContentView(field, new ViewGroup.LayoutParams(10, 10));
        // The added text field takes focus away from the game view, which sets up the focus checks
        // below.
        field.requestFocus();
        pluginHandles = true;
        // The plugin takes this press, so the activity does nothing and focus stays on the field.
        activity.onBackPressed();
        assertFalse(game.hasFocus());
        pluginHandles = false;
        // Now the activity handles the press itself: the first press only returns focus to the
        // game view, and only a later press finishes.
        activity.onBackPressed();
        assertTrue(game.hasFocus());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void activityResultsGoToThePluginsElseToTheShare() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        addPlugin();
        pluginHandles = true;
        // With the plugin taking the result, nothing reaches the game.
        shadowOf(activity).callOnActivityResult(13579, Activity.RESULT_OK, new Intent());
        assertEquals(List.of(), NativeSide.calls);
        pluginHandles = false;
        // When the plugin declines, RESULT_OK reaches the game as GameShare 1; the RESULT_CANCELED
        // case below is reported as 0.
        shadowOf(activity).callOnActivityResult(13579, Activity.RESULT_OK, new Intent());
        assertEquals(List.of("onCommonCallback GameShare 1"), NativeSide.calls);
        // The listener saw both results, including the one the activity then handled.
        assertEquals(List.of("result 13579", "result 13579"), plugin);

        // The Play Games plugins take only their own results.
        AldeLia.getPlugin("com/aldelia/plugin/AldeliaGPGAchievements");
        // A null data intent is accepted and still reported to the game.
        shadowOf(activity).callOnActivityResult(13579, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("onCommonCallback GameShare 1", "onCommonCallback GameShare 0"), NativeSide.calls);
    }
}
