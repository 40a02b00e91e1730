/*
 * Checks the banner layers that CommonFunction builds over the game. It covers banners created by
 * index, a native layout filled with texts, shows and hides by index, reloads, item positions,
 * calls made from another thread, and the task that fills an ImageView from a URI. Views are found
 * by position: child 1 of the game view's parent holds the createAdGenerationBanner containers,
 * one per index. Child 1 of the content view holds the initMobvista items, and item i is child i +
 * 1.
 */
package com.galridex.secretlove3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galridex.gameengine.BannerImageTask;
import com.galridex.gameengine.CommonFunction;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Jobs 10 and 20: AdGeneration banners (plain and native layout) and the Mobvista native banner. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeSide.class)
public class NativeBannersTest {

    private AppActivity activity;
    private CommonFunction cf;

    @Before
    public void setUp() throws Exception {
        NativeSide.newProcess();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        cf = CommonFunction.getInstance();
    }

    /**
     * Runs the main looper's queued work, so views posted by the banner calls exist before they
     * are read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects each TextView's text depth first, parent before children and children in order.
     * Button extends TextView, so button labels such as "Open" and "Install" are included.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    @Test
    public void adGenerationBannersShowAndHideByIndexAndANativeOneIsLaidOut() {
        cf.initAdGeneration();
        cf.createAdGenerationBanner(0, "plain-spot", 320, 50, 320, 50, 640, 1136, 1080, 1920, false);
        cf.createAdGenerationBanner(1, "native-spot", 320, 568, 320, 250, 640, 1136, 1080, 1920, true);
        // An empty spot at index 2 still gets its container at child 2 of the layer.
        cf.createAdGenerationBanner(2, "", 320, 50, 320, 50, 640, 1136, 1080, 1920, true);
        idle();
        ViewGroup layer = (ViewGroup) ((ViewGroup) Cocos2dxGLSurfaceView.getInstance().getParent()).getChildAt(1);
        ViewGroup plain = (ViewGroup) layer.getChildAt(0);
        ViewGroup nativeAd = (ViewGroup) layer.getChildAt(1);
        // The width is expected to equal the 1080 passed in the call, not its 320.
        assertEquals(1080, plain.getChildAt(0).getLayoutParams().width);
        assertEquals(1, plain.getChildCount());
        // Texts come in view-tree order, so this list also fixes the order of the native layout's
        // views.
        assertEquals(List.of("Ad native-spot", "Sponsored", "Ad text for native-spot", "Sponsored", "Open"),
                texts(nativeAd.getChildAt(1)));
        // No ad for an empty spot, and no retry.
        assertEquals(1, ((ViewGroup) layer.getChildAt(2)).getChildCount());

        // A reload replaces the native layout.
        cf.pauseAdsLoading();
        cf.resumeAdsLoading();
        idle();
        // Still two children after the reload, so the new layout replaces the old one instead of
        // being added beside it.
        assertEquals(2, nativeAd.getChildCount());

        // Showing index 1 is expected to make index 0 invisible as well, not only to show index 1.
        cf.showAdGenerationBanner(1);
        assertEquals(View.INVISIBLE, plain.getVisibility());
        assertEquals(View.VISIBLE, nativeAd.getVisibility());
        cf.showAdGenerationBanner(0);
        cf.hideAdGenerationBanner(1);
        assertEquals(View.VISIBLE, plain.getVisibility());
        // Hiding leaves a container INVISIBLE rather than GONE, so it keeps its place in the
        // layer.
        assertEquals(View.INVISIBLE, nativeAd.getVisibility());
    }

    @Test
    public void mobvistaBannerItemsShowHideAndMoveByIndex() {
        CommonFunction.initMobvista("app", "key", "unit", 2, 0, 0, 320, 50, 640, 1136, 1080, 1920);
        idle();
        ViewGroup layer = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
        // Three children: the items sit at children 1 and 2, so index i maps to child i + 1.
        assertEquals(3, layer.getChildCount());
        View first = layer.getChildAt(1);
        View second = layer.getChildAt(2);
        assertEquals(List.of("unit #2", "About unit #2", "Install"), texts(second));
        assertEquals(168, second.getLayoutParams().height);
        // Items start hidden at a height of 168 and stay hidden until shown by index.
        assertEquals(View.INVISIBLE, second.getVisibility());

        CommonFunction.showMobvistaNativeBanner(1);
        assertEquals(View.INVISIBLE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());
        CommonFunction.changeNativePos(1, 568);
        // The expected Y is 876, written as 960 minus 84, half of the 168-pixel item height
        // asserted above.
        assertEquals(960 - 84, second.getY(), 0.01f);
        CommonFunction.hideMobvistaNativeBanner(1);
        assertEquals(View.INVISIBLE, second.getVisibility());
    }

    @Test
    public void mobvistaItemShownFromTheEngineThreadRightAfterItIsMade() throws Exception {
        // The show follows the init at once from a thread other than the main one. After idle()
        // runs what both calls queued, the item must be visible, so a show that arrives before its
        // item is built still takes effect.
        Thread engine = new Thread(() -> {
            CommonFunction.initMobvista("app", "key", "unit", 2, 0, 0, 320, 50, 640, 1136, 1080, 1920);
            CommonFunction.showMobvistaNativeBanner(1);
        });
        engine.start();
        engine.join();
        idle();
        ViewGroup layer = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
        assertEquals(View.VISIBLE, layer.getChildAt(2).getVisibility());
    }

    @Test
    public void bannerImageTaskSetsTheImageFromItsAddress() throws Exception {
        File png = File.createTempFile("icon", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(activity);
        BannerImageTask task = new BannerImageTask(view);
        // Loads from a file URI; get() waits for the background step, and idle() then runs the
        // main-thread step that sets the drawable.
        task.execute(png.toURI().toString());
        task.get();
        idle();
        assertNotNull(view.getDrawable());
    }

    @Test
    public void mobvistaBannerWithoutAUnitStaysEmpty() {
        CommonFunction.initMobvista("app", "key", "", 1, 0, 0, 320, 50, 640, 1136, 1080, 1920);
        idle();
        ViewGroup layer = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
        // With an empty unit the single item's container is made but stays empty.
        assertEquals(0, ((ViewGroup) layer.getChildAt(1)).getChildCount());
    }
}
