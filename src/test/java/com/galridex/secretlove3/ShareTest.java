/*
 * Drives the game's share and mail calls through CommonFunction in a Robolectric AppActivity, with
 * NativeSide as a shadow so native callbacks can be read back from NativeSide.calls. setUp starts
 * a new NativeSide process, builds the activity and initialises sharing before any share call
 * runs. installMailApp registers a compose activity that answers ACTION_SEND, so intent resolution
 * can find a mail handler. Each test then reads the intents that the shadow activity recorded, and
 * the share test feeds chooser results back in.
 */
package com.galridex.secretlove3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Parcelable;

import com.galridex.gameengine.CommonFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeSide.class)
public class ShareTest {

    private AppActivity activity;
    private CommonFunction cf;

    @Before
    public void setUp() throws Exception {
        NativeSide.newProcess();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        cf = CommonFunction.getInstance();
        cf.initGameShare();
    }

    private ComponentName installMailApp() throws Exception {
        ComponentName compose = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(compose);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/*");
        send.addDataType("text/plain");
        pm.addIntentFilterForActivity(compose, send);
        return compose;
    }

    @Test
    public void shareOffersTheListedAppsWithTheAssetImageAndReportsTheResult() throws Exception {
        ComponentName compose = installMailApp();
        cf.setGameShareInfo("My Game", "I found a new ending", "share.png", "http://page.example/game");
        cf.showGameShare();

        // The chooser must be started for a result with request code 13579. The listed app is its
        // first initial intent, and the text is the title, message and link joined by newlines.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(13579, chooser.requestCode);
        Parcelable[] targets = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Intent share = (Intent) targets[0];
        assertEquals(compose, share.getComponent());
        assertEquals("My Game\nI found a new ending\nhttp://page.example/game", share.getStringExtra(Intent.EXTRA_TEXT));
        // The image named in setGameShareInfo is offered through the GameShare content authority
        // under share/. A non-empty copy of it must also exist in the files directory.
        assertEquals(Uri.parse("content://com.galridex.secretlove3.GameShare/share/share.png"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(activity.getFilesDir(), "share.png").length() > 0);

        // Two results arrive for the same chooser, in this order. RESULT_OK must produce callback
        // argument 1, and RESULT_CANCELED with null data must produce 0.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("onCommonCallback GameShare 1", "onCommonCallback GameShare 0"), NativeSide.calls);
    }

    @Test
    public void mailOpensTheMailAppElseItsStorePage() throws Exception {
        // No mail app is installed yet, so the call must fall back to a market: URI for the mail
        // package.
        cf.showGameShareMail("friend@page.example", "Play with me", "Join me");
        assertEquals(Uri.parse("market://details?id=com.google.android.gm"), shadowOf(activity).getNextStartedActivity().getData());

        ComponentName compose = installMailApp();
        // Once the compose activity is registered, the same call must target it directly and carry
        // the subject.
        cf.showGameShareMail("friend@page.example", "Play with me", "Join me");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(compose, mail.getComponent());
        assertEquals("Play with me", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
