/*
 * Drives the exit dialog through CommonFunction. It sets up the AID with a key and starts loading,
 * then keeps showing the dialog until one carries a "Play key9" button, closing each earlier
 * dialog with Cancel. It then checks that a second show, made while that dialog is up, builds no
 * new dialog, and that "Quit App" finishes the activity. Each test resets the app's singletons
 * through NativeSide and starts AdServer before the activity is built.
 */
package com.galridex.secretlove3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galridex.gameengine.CommonFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeSide.class)
public class AidDialogTest {

    private AppActivity activity;
    private CommonFunction cf;

    @Before
    public void setUp() throws Exception {
        NativeSide.newProcess();
        AdServer.start();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        cf = CommonFunction.getInstance();
    }

    @After
    public void tearDown() {
        AdServer.stop();
    }

    @Test
    public void exitDialogShowsTheLoadedAdOnceAndQuitLeaves() throws Exception {
        cf.initAID("key9");
        cf.startAIDLoading();
        Button action = null;
        // Polls at most 100 times with a 50 ms sleep, about five seconds in all, because the ad
        // may take real time to arrive. Each pass idles the main looper before and after the show,
        // so anything posted runs before the dialog is read.
        for (int i = 0; i < 100 && action == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            cf.showAIDDialog();
            shadowOf(Looper.getMainLooper()).idle();
            action = button(ShadowDialog.getLatestDialog(), "Play key9");
            // A dialog without the ad is closed before the next try, so the next pass reads the
            // fresh dialog as the latest one.
            if (action == null) button(ShadowDialog.getLatestDialog(), "Cancel").performClick();
        }
        assertTrue(action != null);

        // The later assertion compares against this dialog, so a second show that built a new
        // dialog would fail it.
        Dialog shown = ShadowDialog.getLatestDialog();
        cf.showAIDDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getLatestDialog());

        button(shown, "Quit App").performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Searches the dialog's whole window, from its decor view down, for a button with exactly this
     * text, and returns null when there is none.
     */
    private static Button button(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    private static Button find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
