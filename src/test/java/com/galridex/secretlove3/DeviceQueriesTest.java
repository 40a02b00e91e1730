/*
 * Checks CommonFunction's device and app queries against Robolectric's package manager, and its
 * opening of web pages and other apps through activity starts. Another app is added to the shadow
 * package manager during the test, so isAppInstalled and openOtherApp are seen both before and
 * after the package exists.
 */
package com.galridex.secretlove3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.galridex.gameengine.CommonFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeSide.class)
public class DeviceQueriesTest {

    private AppActivity activity;
    private CommonFunction cf;

    @Before
    public void setUp() throws Exception {
        NativeSide.newProcess();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        cf = CommonFunction.getInstance();
    }

    @Test
    public void queriesAnswerFromTheDeviceAndTheManifest() {
        assertEquals("com.galridex.secretlove3", cf.getPackageName());
        assertEquals("1.0", cf.getPackageVersion());
        // Only the length bound is fixed here; the name itself depends on the test device.
        assertTrue(cf.getModelName().length() <= 25);
        assertFalse(cf.isTablet());
        // Under Robolectric this query is expected to report the API as available.
        assertTrue(cf.isGoogleApiAvailable());

        assertFalse(cf.isChinaRelease());
        // The flag is set after the activity is built, yet the next call sees it, so
        // isChinaRelease reads the meta-data on each call rather than once at start.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putBoolean("china_build", true);
        assertTrue(cf.isChinaRelease());

        cf.showWebSite("http://page.example/");
        assertEquals(Uri.parse("http://page.example/"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void otherAppsAreFoundAndOpenedOnlyWhenInstalled() {
        // An unknown package reads as not installed, and opening it starts no activity and throws
        // nothing.
        assertFalse(cf.isAppInstalled("com.other.game"));
        cf.openOtherApp("com.other.game");
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.other.game";
        pm.installPackage(info);
        ComponentName main = new ComponentName("com.other.game", "com.other.game.Main");
        // Registers a main activity with a MAIN and LAUNCHER filter; openOtherApp is expected to
        // start exactly that component.
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);

        assertTrue(cf.isAppInstalled("com.other.game"));
        cf.openOtherApp("com.other.game");
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
