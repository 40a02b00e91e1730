/*
 * Robolectric tests for the sign-in plugin. Each test gets a fresh activity and AldeLia, then
 * configures the plugin through start(), which idles the main looper so any automatic sign-in has
 * finished. start() may run more than once in a test with a different config. Results are read
 * three ways: the newest connection status on the NB_API_CLIENT channel, isConnected(), and a
 * signed_in flag in the "gpg" shared preferences that survives a disconnect and decides whether a
 * later start signs in again.
 */
package com.aldelia.plugin;

import static com.aldelia.plugin.AldeliaGPGConstants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeBridge.class)
public class AldeliaGPGAuthenticationTest {
    private Activity activity;

    @Before
    public void setUp() {
        ShadowNativeBridge.events.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AldeLia.init(activity);
    }

    private AldeliaGPGAuthentication start(String config) throws Exception {
        AldeliaGPGAuthentication auth = (AldeliaGPGAuthentication) AldeLia.getPlugin("com/aldelia/plugin/AldeliaGPGAuthentication");
        // The JSONObject is converted to AldeLia's JSON form before nativeInit, which must accept
        // it.
        assertTrue(auth.nativeInit(JsonUtils.jsonToAldeLiaJson(new JSONObject(config))));
        shadowOf(Looper.getMainLooper()).idle();
        return auth;
    }

    private int lastStatus() {
        Object e = ShadowNativeBridge.last(AldeliaGPGAuthentication.NB_API_CLIENT);
        // 0 means no event at all, or a newer event on another channel, because
        // ShadowNativeBridge.last checks only the newest entry.
        return e == null ? 0 : ((AldeliaGPGAuthentication.NB_GPGApiClientEvent) e).getConnectionStatus();
    }

    private boolean signedIn() {
        // Reads the stored flag directly, independent of the live connection state.
        return activity.getSharedPreferences("gpg", Context.MODE_PRIVATE).getBoolean("signed_in", false);
    }

    @Test
    public void connectOnStartSignsInAndReadsPlayer() throws Exception {
        AldeliaGPGAuthentication auth = start("{\"connect_on_start\":true}");
        assertSame(auth, AldeLia.getPlugin("com/aldelia/plugin/AldeliaGPGAuthentication"));
        assertEquals(GPS_CONNECTED, lastStatus());
        assertTrue(auth.isConnected());
        assertTrue(signedIn());
        // The player fields come from the signed-in account, and getPlayerId matches the player_id
        // field.
        assertEquals("standin_player", auth.getPlayerAccountField("player_id"));
        assertEquals("Stand-in Player", auth.getPlayerAccountField("display_name"));
        assertEquals(auth.getPlayerId(), auth.getPlayerAccountField("player_id"));
    }

    @Test
    public void autoSignInRules() throws Exception {
        AldeliaGPGAuthentication auth = start("{\"connect_on_start\":false}");
        // With connect_on_start false, not even onStart signs in, and no event of any kind is
        // emitted.
        AldeLia.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(auth.isConnected());
        assertTrue(ShadowNativeBridge.events.isEmpty());

        // Not on install: only an earlier sign-in starts it.
        auth = start("{\"connect_on_start\":true,\"connect_on_install\":false}");
        // No earlier sign-in is stored yet, so this config stays disconnected.
        assertFalse(auth.isConnected());
        // commit() writes synchronously, so the next start already sees the flag.
        activity.getSharedPreferences("gpg", Context.MODE_PRIVATE).edit().putBoolean("signed_in", true).commit();
        auth = start("{\"connect_on_start\":true,\"connect_on_install\":false}");
        assertTrue(auth.isConnected());
    }

    @Test
    public void signoutAndStopDisconnect() throws Exception {
        AldeliaGPGAuthentication auth = start("{\"connect_on_start\":true}");
        // onStop disconnects and emits GPS_DISCONNECTED but keeps the signed_in flag, which lets
        // onStart reconnect.
        AldeLia.onStop();
        assertFalse(auth.isConnected());
        assertEquals(GPS_DISCONNECTED, lastStatus());
        assertTrue(signedIn());
        AldeLia.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GPS_CONNECTED, lastStatus());

        // Unlike onStop, signout also clears the stored flag.
        auth.signout();
        assertFalse(auth.isConnected());
        assertEquals(GPS_DISCONNECTED, lastStatus());
        assertFalse(signedIn());
    }

    @Test
    public void resolutionAndSignInResults() throws Exception {
        AldeliaGPGAuthentication auth = start("{\"connect_on_start\":true}");
        // A SIGN_IN_REQUIRED failure starts the resolution activity under RC_RESOLVE.
        auth.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
        assertEquals(RC_RESOLVE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // A second failure while that resolution is still pending starts nothing more.
        auth.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // A cancelled resolution is handled, leaves the plugin disconnected and clears the flag.
        assertTrue(AldeLia.onActivityResult(RC_RESOLVE, Activity.RESULT_CANCELED, null));
        assertFalse(auth.isConnected());
        assertEquals(GPS_DISCONNECTED, lastStatus());
        assertFalse(signedIn());

        // A NETWORK_ERROR failure is reported as GPS_CONNECTION_ERROR.
        auth.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
        assertEquals(GPS_CONNECTION_ERROR, lastStatus());

        // A cancelled RC_SIGN_IN result is handled and leaves the last status at
        // GPS_CONNECTION_ERROR.
        assertTrue(AldeLia.onActivityResult(RC_SIGN_IN, Activity.RESULT_CANCELED, null));
        assertEquals(GPS_CONNECTION_ERROR, lastStatus());
        auth.signin();
        shadowOf(Looper.getMainLooper()).idle();
        // signin followed by an OK result with an Intent connects and makes the server auth code
        // readable.
        assertTrue(AldeLia.onActivityResult(RC_SIGN_IN, Activity.RESULT_OK, new Intent()));
        assertEquals(GPS_CONNECTED, lastStatus());
        assertEquals("standin-auth-code", auth.getPlayerAccountField("server_auth_code"));

        // No plugin claims request code 1, so onActivityResult returns false.
        assertFalse(AldeLia.onActivityResult(1, Activity.RESULT_OK, null));
    }
}
