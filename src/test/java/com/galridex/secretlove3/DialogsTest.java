/*
 * Checks the alert and yes/no dialogs that CommonFunction builds. An alert opens its URL only from
 * its positive button and hides that button when its label is empty. The yes/no dialog reports
 * each answer to the game through NativeSide. Each click is followed by idle(), because the
 * dialog's button handler runs through the main looper.
 */
package com.galridex.secretlove3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.galridex.gameengine.CommonFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeSide.class)
public class DialogsTest {

    private AppActivity activity;
    private CommonFunction cf;

    @Before
    public void setUp() throws Exception {
        NativeSide.newProcess();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        cf = CommonFunction.getInstance();
    }

    /**
     * Runs everything queued on the paused main looper, including the dialog click handlers,
     * before a test reads the started activities or the recorded calls.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alertOpensTheUrlOnlyFromItsPositiveButton() {
        cf.showAlert("Update", "A new version is out", "Later", "Update", "market://details?id=game");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version is out", shadowOf(alert).getMessage());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button only closes the alert; no activity start is queued.
        assertNull(shadowOf(activity).getNextStartedActivity());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Uri.parse("market://details?id=game"), shadowOf(activity).getNextStartedActivity().getData());

        // An empty positive label and an empty URL give a note with one button.
        cf.showAlert("Note", "Saved", "Close", "", "");
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, note.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // The positive button is expected to be GONE, not merely blank, so it takes no space.
        assertEquals(View.GONE, note.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void yesNoDialogAnswersTheGame() {
        cf.showYNDialog("Quit", "Leave the game?", "Yes", "No");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A second dialog is shown for the other answer, and getLatestAlertDialog then returns
        // that one.
        cf.showYNDialog("Quit", "Leave the game?", "Yes", "No");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Answers arrive in the order they were clicked, one callback each.
        assertEquals(List.of("onClickYes", "onClickNo"), NativeSide.calls);
    }
}
