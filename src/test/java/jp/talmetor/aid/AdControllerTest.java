/*
 * Exercises AdController's exit and on-demand dialogs, its background loader and the featured-apps
 * wall against AdServer, which is started before each test and stopped after it. Dialog contents
 * are found by walking the window's view tree with views. Buttons are picked by their text, and
 * the ad image is the last ImageView found. load joins the controller's loader thread and then
 * idles the main looper, so results posted back to it are applied before the asserts run.
 */
package jp.talmetor.aid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.talmetor.aid.AdController.DialogType;
import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AdServer.stop();
    }

    @Test
    public void exitDialogShowsDefaultImageThenTheLoadedAd() throws Exception {
        // Before any load the controller has no frame set, so the dialog shows a single still
        // bitmap. Each button lookup is itself an assertion, because button throws when no button
        // has that text.
        AdController controller = new AdController("key7", activity);
        controller.showDialog(DialogType.ON_EXIT);
        assertTrue(controller.isDialogShowing());
        assertNotNull(((BitmapDrawable) image(ShadowDialog.getLatestDialog()).getDrawable()).getBitmap());
        button(ShadowDialog.getLatestDialog(), "Check Now");
        button(ShadowDialog.getLatestDialog(), "Quit App");
        button(ShadowDialog.getLatestDialog(), "Cancel").performClick();
        assertFalse(controller.isDialogShowing());

        // After loading, the ad has two frames. The dialog plays them as an AnimationDrawable
        // whose frames reuse the frame set's own bitmaps and durations.
        load(controller);
        FrameSet frameSet = controller.getFrameSet();
        assertEquals(2, frameSet.getFrameCount());
        controller.showDialog(DialogType.ON_EXIT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        AnimationDrawable animation = (AnimationDrawable) image(dialog).getDrawable();
        assertEquals(2, animation.getNumberOfFrames());
        for (int i = 0; i < 2; i++) {
            assertSame(frameSet.getFrame(i), ((BitmapDrawable) animation.getFrame(i)).getBitmap());
            assertEquals(frameSet.getDuration(i), animation.getDuration(i));
        }
        // The play button's text carries the key. Clicking it must open the store page for that
        // key and close the dialog.
        button(dialog, "Play key7").performClick();
        assertEquals("market://details?id=key7", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(controller.isDialogShowing());
    }

    @Test
    public void quitClosesTheDialogAndFinishesTheActivity() {
        AdController controller = new AdController("key7", activity);
        controller.showDialog(DialogType.ON_EXIT);
        button(ShadowDialog.getLatestDialog(), "Quit App").performClick();
        assertFalse(controller.isDialogShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stoppedLoadAndEmptyKeyLeaveNoAd() throws Exception {
        AdController controller = new AdController("key7", activity);
        // Stops right after starting. Joining the captured loader thread and idling the looper
        // shows that a stopped load leaves no frame set, while a later start loads normally.
        controller.startLoading();
        Thread loader = controller.loader;
        controller.stopLoading();
        loader.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.getFrameSet());
        load(controller); // startLoading() after stopLoading() loads again
        assertNotNull(controller.getFrameSet());

        // With an empty key the load ends without a frame set, yet the exit dialog still shows its
        // default layout with the Check Now button.
        AdController empty = new AdController("", activity);
        load(empty);
        assertNull(empty.getFrameSet());
        empty.showDialog(DialogType.ON_EXIT);
        button(ShadowDialog.getLatestDialog(), "Check Now");
    }

    @Test
    public void onDemandDialogClosesOnItsCloseButton() {
        AdController controller = new AdController("key7", activity);
        controller.showDialog(DialogType.ON_DEMAND);
        List<ImageView> images = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImageView.class);
        ImageView close = images.get(1); // logo, close, ad image
        assertTrue(close.hasOnClickListeners());
        close.performClick();
        assertFalse(controller.isDialogShowing());
    }

    @Test
    public void featuredAppsWallLoadsTheUrlWithBothTokens() {
        // The controller is built but not used further. The wall must then load the AdServer URL
        // with the key as m and _unknown_ as u.
        new AdController("key7", activity);
        Dialog dialog = FeaturedAppsDialog.showFeaturedAppsDialog(activity, "key7", null);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        WebView wall = views(dialog.getWindow().getDecorView(), WebView.class).get(0);
        assertEquals("http://127.0.0.1:" + AdServer.PORT + "/aid/wall?m=key7&u=_unknown_",
                shadowOf(wall).getLastLoadedUrl());
    }

    /**
     * Needs startLoading to have set controller.loader before the join. The idle then applies
     * whatever the loader posted to the main thread.
     */
    private static void load(AdController controller) throws InterruptedException {
        controller.startLoading();
        controller.loader.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The last ImageView in walk order is taken as the ad image. On the on-demand dialog it comes
     * after the logo and close images.
     */
    private static ImageView image(Dialog dialog) {
        List<ImageView> images = views(dialog.getWindow().getDecorView(), ImageView.class);
        return images.get(images.size() - 1);
    }

    /**
     * Compares with contentEquals because getText returns a CharSequence. Throwing an
     * AssertionError makes a missing button fail the test even where the result is ignored.
     */
    private static Button button(Dialog dialog, String text) {
        for (Button b : views(dialog.getWindow().getDecorView(), Button.class)) {
            if (text.contentEquals(b.getText())) return b;
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Walks the tree depth-first, adding a view before its children and taking children in index
     * order. This fixed order is what the image lookup and the close-button index rely on.
     */
    private static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
