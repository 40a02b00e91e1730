/*
 * Robolectric tests for the achievements plugin, reached through the AldeLia plugin registry and
 * observed through the events that ShadowNativeBridge records. setUp builds a fresh activity and
 * gives the plugin a JSON config of five named entries. It then starts the authentication plugin
 * with connect_on_start and idles the main looper so sign-in completes before each test. Each test
 * calls a plugin method and, where the answer is asynchronous, idles the looper before reading the
 * newest event on the achievements channel; reading before idling sees only what the call reported
 * at once.
 */
package com.aldelia.plugin;

import static com.aldelia.plugin.AldeliaGPGAchievements.NBEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeBridge.class)
public class AldeliaGPGAchievementsTest {
    private Activity activity;
    private AldeliaGPGAuthentication auth;
    private AldeliaGPGAchievements ach;

    @Before
    public void setUp() throws Exception {
        // The event list is static, so it still holds events from earlier tests unless it is
        // cleared here.
        ShadowNativeBridge.events.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AldeLia.init(activity);
        // Plugins are looked up by a slash-separated class path; the cast throws
        // ClassCastException if another type sits under that key.
        ach = (AldeliaGPGAchievements) AldeLia.getPlugin("com/aldelia/plugin/AldeliaGPGAchievements");
        // Entries: first (plain), steps (incremental), hidden, refused (id is a single space) and
        // noid (id is empty); the tests below address each one by name.
        assertTrue(ach.nativeInit("{\"debug\":true,\"show_achievement_notification\":false,\"achievements\":["
                + "{\"id\":\"CgkI_first\",\"name\":\"first\"},"
                + "{\"id\":\"CgkI_steps\",\"name\":\"steps\",\"incremental\":true},"
                + "{\"id\":\"CgkI_hidden\",\"name\":\"hidden\"},"
                + "{\"id\":\" \",\"name\":\"refused\"},"
                + "{\"id\":\"\",\"name\":\"noid\"}]}"));
        auth = (AldeliaGPGAuthentication) AldeLia.getPlugin("com/aldelia/plugin/AldeliaGPGAuthentication");
        // connect_on_start makes the auth plugin sign in once the looper runs, and the achievement
        // calls below need a signed-in session.
        auth.nativeInit(JsonUtils.jsonToAldeLiaJson(new JSONObject("{\"connect_on_start\":true}")));
        // Runs the queued sign-in; the clear that follows drops the connection events it emitted,
        // so every test starts from an empty list.
        idle();
        ShadowNativeBridge.events.clear();
    }

    private static void idle() {
        // Runs every task already due on the main looper, which is where the plugins deliver their
        // asynchronous answers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AldeliaGPGAchievements.NBEvent last() {
        // Yields null when the newest event is on another channel, so a following getType() throws
        // instead of reading an older achievements event.
        return (AldeliaGPGAchievements.NBEvent) ShadowNativeBridge.last(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS);
    }

    @Test
    public void unlockEmitsItsIdOrApiError() {
        ach.unlock("first");
        idle();
        assertEquals(OP_UNLOCK, last().getType());
        // unlock is addressed by name, and the event carries both the configured id and that name.
        assertEquals("CgkI_first", last().achievementId());
        assertEquals("first", last().achievementName());

        for (String name : new String[] {"unknown", "noid"}) {
            ach.unlock(name);
            // An unknown name and the entry with an empty id both fail at once with API_ERROR,
            // with no looper idle needed.
            assertEquals(API_ERROR, last().getType());
        }
        // Signed out before the load answers: a failure, not an empty list.
        ach.loadAchievements(false);
        // signout runs before the looper idles, so the pending load is answered only after
        // sign-out.
        auth.signout();
        idle();
        assertEquals(API_ERROR, last().getType());
        // While signed out, load and show both fail synchronously with API_ERROR.
        ach.loadAchievements(false);
        assertEquals(API_ERROR, last().getType());
        ach.showAchievements();
        assertEquals(API_ERROR, last().getType());
        // A config that is not JSON makes nativeInit return false.
        assertFalse(ach.nativeInit("not json"));
    }

    @Test
    public void stepsRevealAndLoad() throws Exception {
        ach.increment("steps", 3);
        idle();
        assertEquals(OP_INCREMENT, last().getType());
        // The event echoes the step count that was passed to increment.
        assertEquals(3, last().steps());
        ach.setSteps("steps", 40);
        idle();
        assertEquals(OP_SET_STEPS, last().getType());
        assertEquals("CgkI_steps", last().achievementId());
        ach.reveal("hidden");
        idle();
        assertEquals(OP_REVEAL, last().getType());

        // Wrong kind: logged only, no event.
        int n = ShadowNativeBridge.events.size();
        ach.unlock("steps");
        ach.increment("first", 1);
        idle();
        assertEquals(n, ShadowNativeBridge.events.size());

        ach.loadAchievements(true);
        idle();
        assertEquals(OP_ACHIEVEMENTS_LOADED, last().getType());
        // The force-reload flag is echoed in the loaded event, and the event holds the whole list
        // as a JSON string.
        assertTrue(last().forceReload());
        JSONArray list = new JSONArray(last().JSONAchievements());
        JSONObject steps = null, hidden = null;
        // Entries are found by id because the test does not rely on list order.
        for (int i = 0; i < list.length(); i++) {
            JSONObject a = list.getJSONObject(i);
            if (a.getString("id").equals("CgkI_steps")) steps = a;
            if (a.getString("id").equals("CgkI_hidden")) hidden = a;
        }
        assertEquals(Achievement.TYPE_INCREMENTAL, steps.getInt("type"));
        // After increment(3) and then setSteps(40), the count is 40, not 43, so setSteps replaces
        // the count rather than adding to it.
        assertEquals(40, steps.getInt("current_steps"));
        assertEquals("40", steps.getString("formatted_current_steps"));
        // reveal moved hidden into the revealed state; a non-incremental entry has no
        // current_steps key, and its unlocked_image_uri is present but empty.
        assertEquals(Achievement.STATE_REVEALED, hidden.getInt("state"));
        assertFalse(hidden.has("current_steps"));
        assertEquals("", hidden.getString("unlocked_image_uri"));
    }

    @Test
    public void failingStatusGivesErrorCodeOne() {
        // A failing status from the games service is reported as errorCode 1, with the service's
        // status code in errorDesc; each operation uses its own *_ERROR type.
        ach.unlock("refused");
        idle();
        assertEquals(OP_UNLOCK_ERROR, last().getType());
        assertEquals(1, last().errorCode());
        assertEquals("Code: 3001", last().errorDesc());
        ach.reveal("refused");
        idle();
        assertEquals(OP_REVEAL_ERROR, last().getType());
        ach.setSteps("refused", 2);
        idle();
        assertEquals(OP_SET_STEPS_ERROR, last().getType());
        // The error event still carries the requested step count, 2.
        assertEquals(2, last().steps());
    }

    @Test
    public void showAchievementsStartsItsScreen() {
        ach.showAchievements();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The achievements screen is started for a result under RC_REQUEST_ACHIEVEMENT.
        assertEquals(AldeliaGPGConstants.RC_REQUEST_ACHIEVEMENT, started.requestCode);
        assertEquals(Achievements.ACTION_SHOW_ACHIEVEMENTS, started.intent.getAction());
        // The screen asks to reconnect: the result reaches the sign-in plugin past this one.
        assertTrue(AldeLia.onActivityResult(started.requestCode, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null));
        // onActivityResult returns true because a plugin handled the code, and that result leaves
        // auth disconnected.
        assertFalse(auth.isConnected());
    }
}
