/*
 * Owns the single Google Play Games API client. nativeInit builds the client from the configured
 * API groups, and connect/signin and signout then drive it. A private "gpg" preference named
 * "signed_in" remembers across launches whether the user was signed in. Connection callbacks,
 * failure resolution through a resolution activity, and onActivityResult all report state the same
 * way: they emit an NB_GPGApiClientEvent carrying GPS_CONNECTED, GPS_DISCONNECTED or
 * GPS_CONNECTION_ERROR under the NB_API_CLIENT name. The lifecycle hooks sign in again on start
 * and disconnect on stop. nativeInit must run first, because _apiClient stays null until it builds
 * the client.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.aldelia.collection.Pair;
import com.aldelia.jnibridge.NativeBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.aldelia.plugin.AldeliaGPGConstants.GPS_CONNECTED;
import static com.aldelia.plugin.AldeliaGPGConstants.GPS_CONNECTION_ERROR;
import static com.aldelia.plugin.AldeliaGPGConstants.GPS_DISCONNECTED;
import static com.aldelia.plugin.AldeliaGPGConstants.RC_REQUEST_ACHIEVEMENT;
import static com.aldelia.plugin.AldeliaGPGConstants.RC_REQUEST_LEADERBOARD;
import static com.aldelia.plugin.AldeliaGPGConstants.RC_RESOLVE;
import static com.aldelia.plugin.AldeliaGPGConstants.RC_SIGN_IN;

public class AldeliaGPGAuthentication
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, PluginListener {

    public static final String NB_API_CLIENT ="GPG_API_CLIENT";
    public static final String GPG_APICLIENT_TAG = "AldeliaPlay";

    /**
     * Payload passed to NativeBridge.emit. Its only data is one of the GPS_* status codes from
     * AldeliaGPGConstants. Being an inner class, each instance also holds a reference to the
     * enclosing authentication object.
     */
    public class NB_GPGApiClientEvent {
        int _status;

        public NB_GPGApiClientEvent(int status) {
            _status = status;
        }

        public int getConnectionStatus() {
            return _status;
        }
    }

    /**
     * Maps a configuration group name to the Api/Scope pairs that the builder adds for it. The
     * static block below fills it once, and afterwards it is only read. Leaderboards and
     * achievements both map to Games.API with SCOPE_GAMES, so building with both groups adds that
     * same pair twice.
     */
    private static HashMap<String, List<Pair<Api<? extends Api.ApiOptions.NotRequiredOptions>, Scope>>> _apis = new HashMap<>();

    static {
        List<Pair<Api<? extends Api.ApiOptions.NotRequiredOptions>, Scope>> snapshot_pair = new ArrayList<>();
        snapshot_pair.add(new Pair<Api<? extends Api.ApiOptions.NotRequiredOptions>, Scope>(Drive.API, Drive.SCOPE_APPFOLDER));
        _apis.put("snapshot", snapshot_pair);

        List<Pair<Api<? extends Api.ApiOptions.NotRequiredOptions>, Scope>> leaderboard_pairs = new ArrayList<>();
        leaderboard_pairs.add(new Pair<Api<? extends Api.ApiOptions.NotRequiredOptions>, Scope>(Games.API, Games.SCOPE_GAMES));
        _apis.put("leaderboards", leaderboard_pairs);

        List<Pair<Api<? extends Api.ApiOptions.NotRequiredOptions>, Scope>> achievements_pairs = new ArrayList<>();
        achievements_pairs.add(new Pair<Api<? extends Api.ApiOptions.NotRequiredOptions>, Scope>(Games.API, Games.SCOPE_GAMES));
        _apis.put("achievements", achievements_pairs);
    }

    private GoogleApiClient _apiClient;
    /**
     * True while a resolution activity started by __resolveFailure is pending. onConnectionFailed
     * ignores new failures while it is set, and onActivityResult(RC_RESOLVE) and disconnect reset
     * it.
     */
    private boolean _resolvingConnectionFailure = false;
    /**
     * Taken from connect_on_start. When true, onStart calls signin even if no earlier sign-in was
     * stored.
     */
    private boolean _autoStartSignInflow = true;
    /**
     * Taken from connect_on_install, which defaults to true when absent.
     */
    private boolean _signInFlowOnInstall = false;
    private boolean _signInClicked = false;
    /**
     * Player fields cached by setPlayerFields on every connect, plus server_auth_code after a
     * successful RC_SIGN_IN result. getPlayerAccountField reads it. signout does not remove
     * entries.
     */
    private Map<String,String> _signInAccountData = new HashMap<>();
    private HashMap<String,AldeliaGPGBase> _gpg_plugins = new HashMap<>();

    /**
     * Always requests leaderboards and achievements, and adds snapshot (Drive app folder) only
     * when clound_save is true. Each group is added inside its own try, so a failing pair is only
     * logged and the other groups still get added. If build() throws, _apiClient stays null, and
     * connect and signout then only log.
     */
    private void buildApiClientForConfigurationListedPlugins(JSON params) {
        Context act = AldeLia.getContext();

        GoogleApiClient.Builder apiClientBuilder =
                new GoogleApiClient.Builder(act).addConnectionCallbacks(this).addOnConnectionFailedListener(this);
        List<String> api_scopes = new ArrayList<>();
        api_scopes.add("leaderboards");
        api_scopes.add("achievements");
        if (params.get("clound_save").getBooleanValue()) {
            api_scopes.add("snapshot");
        }

        for (String k : api_scopes) {
            List<Pair<Api<? extends Api.ApiOptions.NotRequiredOptions>, Scope>> pairs = _apis.get(k);
            if (pairs == null) {
                continue;
            }
            try {
                for (Pair<Api<? extends Api.ApiOptions.NotRequiredOptions>, Scope> p : pairs) {
                    apiClientBuilder.addApi(p.key).addScope(p.value);
                }
            } catch (Exception e) {
                AldeliaLog.e(GPG_APICLIENT_TAG, "Can't create %s api/scope pairs.", k);
            }
        }
        try {
            _apiClient = apiClientBuilder.build();
        } catch (Exception e) {

            AldeliaLog.e(GPG_APICLIENT_TAG, "api client build %s", e.getLocalizedMessage());
        }
    }

    /**
     * With connect_on_start and connect_on_install (default true) both true, sign-in starts at
     * once. With connect_on_start true but connect_on_install false, it starts only if signed_in
     * was stored by an earlier session. With connect_on_start false, nothing starts here. Returns
     * true even when the client failed to build.
     */
    public boolean nativeInit(JSON params) {
        buildApiClientForConfigurationListedPlugins(params);
        _autoStartSignInflow = params.get("connect_on_start").getBooleanValue();
        _signInFlowOnInstall = params.get("connect_on_install").getBooleanValue(true);
        if (_signInFlowOnInstall && _autoStartSignInflow) {
            signin();
        } else if (_autoStartSignInflow && wasPreviouslySignedIn()){
            signin();
        }
        return  true;
    }

    protected boolean wasPreviouslySignedIn() {
        // Reads the flag written by setLoggedInPreference and clearLoggedInPreference; it is false
        // when never written.
        SharedPreferences p = AldeLia.getContext().getSharedPreferences("gpg",Context.MODE_PRIVATE);
        boolean loggedIn = p.getBoolean("signed_in",false);
        AldeliaLog.d(GPG_APICLIENT_TAG, "Was previously logged in to google play: " + loggedIn );
        return loggedIn;
    }

    public GoogleApiClient getAPI() {
        return _apiClient;
    }

    public AldeliaGPGAuthentication(Context p) {
        // The Context argument is unused; the constructor only registers for lifecycle callbacks.
        AldeLia.addListener(this);
    }

    // GPG API
    public void signin() {
        connect();
    }

    public boolean isConnected() {
        // Returns false before nativeInit or after a failed build, instead of dereferencing a null
        // client.
        return (_apiClient!=null && _apiClient.isConnected());
    }

    public void disconnect() {
        // Cleared first so a later failure can launch a new resolution. Only a connected client is
        // signed out, so a client still connecting is left as it is.
        _resolvingConnectionFailure = false;
        if (isConnected()) {
            signout();
        }
    }

    protected void connect() {
        if (_apiClient == null) {
            AldeliaLog.i(GPG_APICLIENT_TAG,"apiclient is null.");
            return;
        }

        if (_apiClient.isConnected()) {
            AldeliaLog.i(GPG_APICLIENT_TAG,"Request connect and was already connected.");
            return;
        }

        // connect() is asynchronous, so the preference is set when the attempt starts rather than
        // when onConnected arrives.
        _apiClient.connect();
        setLoggedInPreference();
    }

    protected void setPreference(String pref, String key, boolean v) {
        // apply() writes the value in the background, and the call returns without waiting for the
        // write.
        AldeLia._sContext.getSharedPreferences(pref,Context.MODE_PRIVATE).edit().putBoolean(key,v).apply();
        AldeliaLog.d(GPG_APICLIENT_TAG,"set logged in preference " + v);
    }
    protected void clearLoggedInPreference() { setPreference("gpg","signed_in",false); }
    protected void setLoggedInPreference() { setPreference("gpg","signed_in",true); }

    public void signout() {
        if (_apiClient == null) {
            AldeliaLog.i(GPG_APICLIENT_TAG,"apiclient is null.");
            return;
        }

        if (!_apiClient.isConnected()) {
            AldeliaLog.i(GPG_APICLIENT_TAG, "Requesting signout from already not connected api client.");
            return;
        }

        try {
            // Runs before disconnect because Games.signOut needs the connected client. An
            // exception is only logged, and the disconnect still follows.
            Games.signOut(_apiClient);
        } catch (Exception e) {
            AldeliaLog.i(GPG_APICLIENT_TAG,"signout fail:" + e.toString());
        }

        _apiClient.disconnect();
        // Reports GPS_DISCONNECTED and clears signed_in, so the next start signs in automatically
        // only when connect_on_start is set.
        onConnectionSuspended(-1);
        clearLoggedInPreference();
    }

    public String getPlayerId() {
        // Queries the live client on every call, unlike getPlayerAccountField, which reads the
        // copy cached at connect time.
        return getPlayer().getPlayerId();
    }

    public String getDisplayName() {
        return getPlayer().getDisplayName();
    }

    public String getName() {
        return getPlayer().getName();
    }

    public String getPlayerAccountField(String fieldName) {
        // Keys are those written by setPlayerFields, such as player_id or display_name, plus
        // server_auth_code. The result is null for unknown keys or before the first connection.
        return _signInAccountData.get(fieldName);
    }

    ///-----------------------------------
    /// messaging
    /// ----------------------------------
    private static String errorCodeToString(int v) {
        String s;
        // Builds a log label from the constant name with the raw code in parentheses. Codes
        // outside this list give "Unknown error code" followed by the number.
        switch (v) {
            case ConnectionResult.DEVELOPER_ERROR:
                s = "DEVELOPER_ERROR(" + v + ")";
                break;
            case ConnectionResult.INTERNAL_ERROR:
                s = "INTERNAL_ERROR(" + v + ")";
                break;
            case ConnectionResult.INVALID_ACCOUNT:
                s = "INVALID_ACCOUNT(" + v + ")";
                break;
            case ConnectionResult.LICENSE_CHECK_FAILED:
                s = "LICENSE_CHECK_FAILED(" + v + ")";
                break;
            case ConnectionResult.NETWORK_ERROR:
                s = "NETWORK_ERROR(" + v + ")";
                break;
            case ConnectionResult.RESOLUTION_REQUIRED:
                s = "RESOLUTION_REQUIRED(" + v + ")";
                break;
            case ConnectionResult.SERVICE_DISABLED:
                s = "SERVICE_DISABLED(" + v + ")";
                break;
            case ConnectionResult.SERVICE_INVALID:
                s = "SERVICE_INVALID(" + v + ")";
                break;
            case ConnectionResult.SERVICE_MISSING:
                s = "SERVICE_MISSING(" + v + ")";
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                s = "SERVICE_VERSION_UPDATE_REQUIRED(" + v + ")";
                break;
            case ConnectionResult.SIGN_IN_REQUIRED:
                s = "SIGN_IN_REQUIRED(" + v + ")";
                break;
            case ConnectionResult.SUCCESS:
                s = "SUCCESS(" + v + ")";
                break;
            default:
                s = "Unknown error code " + v;
                break;
        }
        return s;
    }

    private static String activityResponseCodeToString(int v) {
        // Labels are for logging only; unmatched codes fall back to the decimal value.
        switch(v) {
            case Activity.RESULT_CANCELED: return "RESULT_CANCELED";
            case Activity.RESULT_OK: return "RESULT_OK";
            case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED: return "RESULT_APP_MISCONFIGURED";
            case GamesActivityResultCodes.RESULT_LEFT_ROOM: return "RESULT_LEFT_ROOM";
            case GamesActivityResultCodes.RESULT_LICENSE_FAILED: return "RESULT_LICENSE_FAILED";
            case GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED: return "RESULT_RECONNECT_REQUIRED";
            case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED: return "SIGN_IN_FAILED";
            default: return String.valueOf(v);
        }
    }

    ///-----------------------------------
    /// ConnectionCallbacks/OnConnectionFailedListener
    /// ----------------------------------
    @Override
    public void onConnectionSuspended(int i) {
        // Also called directly with -1 by signout, the cancel paths and disconnectedFromUI, as the
        // common way to emit GPS_DISCONNECTED. The cause argument is ignored.
        NativeBridge.emit(NB_API_CLIENT, new NB_GPGApiClientEvent(GPS_DISCONNECTED));
    }

    /**
     * resolve connection failure
     * @param result
     * @return if resolve action will be performed, return true, else return false.
     */
    protected boolean __resolveFailure(ConnectionResult result) {
        boolean gpg_needsToResolveError = false;
        // The resolution runs on the current context cast to Activity with RC_RESOLVE, so its
        // outcome comes back through onActivityResult. Without a resolution, or when it cannot be
        // started, it returns false, leaving the resolving flag clear; without one it also emits
        // GPS_CONNECTION_ERROR.
        if (result.hasResolution()) {
            AldeliaLog.i(GPG_APICLIENT_TAG, "Error connecting to play services, reason: '%s'.", errorCodeToString(result.getErrorCode()));
            try
            {
                android.app.Activity act = (android.app.Activity)AldeLia.getContext();
                result.startResolutionForResult(act, RC_RESOLVE);
                gpg_needsToResolveError = true;
            }
            catch (IntentSender.SendIntentException ex) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                _apiClient.connect();
                // Not reported as resolving, so a failure of the new connect is handled again.
                gpg_needsToResolveError = false;
             }
        } else {
            NativeBridge.emit(NB_API_CLIENT, new NB_GPGApiClientEvent(GPS_CONNECTION_ERROR));
        }
        return gpg_needsToResolveError;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Drops failures that arrive while a resolution is pending, so a second resolution
        // activity is not started on top of the first.
        if (_resolvingConnectionFailure) {
            AldeliaLog.i(GPG_APICLIENT_TAG,"onConnectionFailed while resolving error.");
            return;
        }
        _resolvingConnectionFailure = __resolveFailure(connectionResult);
    }

    Player getPlayer() {
        return Games.Players.getCurrentPlayer(_apiClient);
    }
    private void setPlayerFields() {
        // Snapshot of the player at connect time, stored as strings: URIs through toString and
        // timestamps through String.valueOf.
        Player p = getPlayer();
        _signInAccountData.put("display_name",p.getDisplayName());
        _signInAccountData.put("name",p.getName());
        _signInAccountData.put("player_id",p.getPlayerId());
        _signInAccountData.put("title",p.getTitle());
        // A player may have no image, and a missing URI becomes "".
        _signInAccountData.put("icon_image_uri",p.getIconImageUri() != null ? p.getIconImageUri().toString() : "");
        _signInAccountData.put("hires_image_uri",p.getHiResImageUri() != null ? p.getHiResImageUri().toString() : "");
        _signInAccountData.put("last_play_timestamp",String.valueOf(p.getLastPlayedWithTimestamp()));
        _signInAccountData.put("retrieved_timestamp",String.valueOf(p.getRetrievedTimestamp()));
    }
    @Override
    public void onConnected(Bundle bundle) {
        // Also invoked directly with null after an RC_SIGN_IN success, so it rechecks the client's
        // real state instead of assuming a connection.
        if (isConnected()) {
            setPlayerFields();
            NativeBridge.emit(NB_API_CLIENT,
                    new NB_GPGApiClientEvent(GPS_CONNECTED));
        } else {
            NativeBridge.emit(NB_API_CLIENT,
                    new NB_GPGApiClientEvent(GPS_DISCONNECTED));
        }
    }

    ///-----------------------------------
    /// PluginListener
    /// ----------------------------------
    @Override
    public void onStart() {
        // && binds tighter than ||, so the test reads (client built and previously signed in) or
        // connect_on_start. With connect_on_start true, signin runs even with no client, and
        // connect then only logs.
        if (_apiClient!=null && wasPreviouslySignedIn() || _autoStartSignInflow) {
            signin();
        }
    }

    @Override
    public void onStop() {
        // Only a connected client is disconnected. The signed_in preference is left alone so
        // onStart can reconnect.
        if (isConnected()) {
            _apiClient.disconnect();
            NativeBridge.emit(NB_API_CLIENT, new NB_GPGApiClientEvent(GPS_DISCONNECTED));
        }
    }

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public void onDestroy() {}

    @Override
    public boolean onBackPressed() { return false; }

    @Override
    public boolean onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Returns true for request codes this class handles (RC_RESOLVE, RC_SIGN_IN, and a
        // leaderboard or achievement screen asking to reconnect) and false otherwise.
        boolean result = true;
        if (requestCode == RC_RESOLVE) {
            if (responseCode == Activity.RESULT_OK) {
                AldeliaLog.d(GPG_APICLIENT_TAG,"Connection Ok. Connect current client again.");

                // Skips connect while an attempt is already in progress, to avoid a duplicate
                // connection.
                if (!_apiClient.isConnected() && !_apiClient.isConnecting()) {
                    connect();
                }
            }
            else if (responseCode == Activity.RESULT_CANCELED) {
                AldeliaLog.d(GPG_APICLIENT_TAG,"Connection Got a cancellation result, so disconnecting.");
                // The user backed out of the resolution. The client is dropped, a disconnect is
                // reported and the sign-in is forgotten, so auto start will not prompt again
                // unless connect_on_start is set.
                if (_apiClient!=null) {
                    _apiClient.disconnect();
                }
                onConnectionSuspended(-1);
                clearLoggedInPreference();
            }
            else {
                AldeliaLog.d(GPG_APICLIENT_TAG,"responseCode=%s, so giving up.",activityResponseCodeToString(responseCode));
                _apiClient.disconnect();
                onConnectionSuspended(-1);
                clearLoggedInPreference();
            }
            // Reset on every RC_RESOLVE outcome so a later failure can launch a new resolution.
            _resolvingConnectionFailure = false;
        } else if (requestCode == RC_SIGN_IN) {
            // A successful sign-in result reuses onConnected to cache the player fields and emit
            // the status.
            GoogleSignInResult result_ = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (result_.isSuccess()) {
                onConnected(null);
                setLoggedInPreference();
                try {
                    // A missing server auth code throws here. The exception is swallowed, so the
                    // sign-in still counts as successful and the key is just not stored.
                    String auth_code = result_.getSignInAccount().getServerAuthCode();
                    _signInAccountData.put("server_auth_code", auth_code);
                } catch (Exception e) {
                }
            } else {
                clearLoggedInPreference();
                NativeBridge.emit(NB_API_CLIENT, new NB_GPGApiClientEvent(GPS_CONNECTION_ERROR));
            }
        }
        else if ((requestCode == RC_REQUEST_LEADERBOARD || requestCode == RC_REQUEST_ACHIEVEMENT)
                && responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
            // RESULT_RECONNECT_REQUIRED from the leaderboard or achievement screen leads to a full
            // sign-out rather than a reconnect.
            signout();
        }
        else {
            result = false;
        }
        return  result;
    }

    protected void disconnectedFromUI() {
        // Does not disconnect the client; it only emits GPS_DISCONNECTED and clears signed_in.
        onConnectionSuspended(-1);
        clearLoggedInPreference();
    }
}
