/*
 * Bridges native game code to Google Play Games achievements. nativeInit must run first: it parses
 * a JSON config, fills a name-to-entry table, and stores the popup-notification flag. Each
 * @JNICallable operation then looks up an entry by name and checks that the inherited API client
 * is connected, and only then issues an asynchronous Play Games call. Every outcome goes back
 * through NativeBridge.emit as an NBEvent on the GPGAchievements channel, so native code learns of
 * results only through these events, never through return values.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.aldelia.jnibridge.NativeBridge;
import com.aldelia.reflect.JNICallable;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its own entry table and flags, so the instance that received nativeInit must
 * be the one that later serves the unlock, increment, reveal, setSteps and load calls.
 */
public class AldeliaGPGAchievements extends AldeliaGPGBase {

    /**
     * Channel name passed to every NativeBridge.emit call in this class, so all achievement events
     * share this one channel.
     */
    public static final String NB_PLUGIN_ACHIEVEMENTS = "GPGAchievements";

    /**
     * Keyed by the configured name, not the Play Games id; nativeInit fills it and every
     * per-achievement operation reads it. A duplicate name in the config replaces the earlier
     * entry, because HashMap.put keeps the last value.
     */
    protected HashMap<String, AchievementEntry> _achievementEntries = new HashMap<String, AchievementEntry>();

    /**
     * Kept only to build the hidden view that unlock uses to suppress popups.
     */
    private Context mContext;
    /**
     * Read from "show_achievement_notification" in nativeInit; false makes unlock redirect popups
     * to an invisible view.
     */
    private boolean mShowNotify;

    /**
     * One configured achievement: the Play Games id, the name callers use, and whether it counts
     * steps. unlock rejects incremental entries and increment rejects the others.
     */
    public static class AchievementEntry {
        public String id;
        public String name;
        public boolean incremental;

        public AchievementEntry(String id, String name, boolean incremental) {
            this.id = id;
            this.name = name;
            this.incremental = incremental;
        }
    }


    /**
     * Event object sent to native code. The type code decides which fields are meaningful; fields
     * a factory does not set keep Java defaults (null, 0, false). For example, an unlock event
     * carries no steps, so steps() reads 0.
     */
    public static class NBEvent {
        /**
         * Each operation has a success code and an error code one higher, except API_ERROR, which
         * covers a disconnected client, an unknown achievement name and a failed load.
         */
        public static final int API_ERROR = 1;
        public static final int OP_ACHIEVEMENTS_LOADED = 2;
        public static final int OP_SET_STEPS = 3;
        public static final int OP_SET_STEPS_ERROR = 4;
        public static final int OP_REVEAL = 5;
        public static final int OP_REVEAL_ERROR = 6;
        public static final int OP_INCREMENT = 7;
        public static final int OP_INCREMENT_ERROR = 8;
        public static final int OP_UNLOCK = 9;
        public static final int OP_UNLOCK_ERROR = 10;

        public int type;

        public boolean force_reload;
        public String json_achievements;
        public String achievement_name;
        public String achievement_id;
        public int steps;
        public int error_code;
        public String error_desc;

        /**
         * Sets only the type; the static factories below fill the fields that belong to each kind
         * of event.
         */
        public NBEvent(int t) {
            type = t;
        }

        public static NBEvent NewAPIErrorEvent() {
            return new NBEvent(API_ERROR);
        }

        /**
         * json_achievements is the serialized array built in loadAchievements; force_reload echoes
         * the caller's flag so native code can tell the two kinds of load apart.
         */
        public static NBEvent NewAchievementsLoadedEvent(boolean force_reload, String json_achievements) {
            NBEvent e = new NBEvent(OP_ACHIEVEMENTS_LOADED);
            e.force_reload = force_reload;
            e.json_achievements = json_achievements;
            return e;
        }

        /**
         * In the error variants, error_code is 1 when Play Games returned a failing status and 2
         * when issuing the call threw. error_desc is then "Code: <status>" or the exception
         * message.
         */
        public static NBEvent NewSetStepsEvent(String achievement_name, String achievement_id, int steps) {
            NBEvent e = new NBEvent(OP_SET_STEPS);
            e.achievement_id = achievement_id;
            e.achievement_name = achievement_name;
            e.steps = steps;
            return e;
        }
        public static NBEvent NewSetStepsErrorEvent(String achievement_name, String achievement_id, int steps, int ec, String ed) {
            NBEvent e = new NBEvent(OP_SET_STEPS_ERROR);
            e.achievement_id = achievement_id;
            e.achievement_name = achievement_name;
            e.steps = steps;
            e.error_code = ec;
            e.error_desc = ed;
            return e;
        }

        public static NBEvent NewRevealEvent(String achievement_name, String achievement_id) {
            NBEvent e = new NBEvent(OP_REVEAL);
            e.achievement_id = achievement_id;
            e.achievement_name = achievement_name;
            return e;
        }
        public static NBEvent NewRevealEventError(String achievement_name, String achievement_id, int ec, String ed) {
            NBEvent e = new NBEvent(OP_REVEAL_ERROR);
            e.achievement_id = achievement_id;
            e.achievement_name = achievement_name;
            e.error_code = ec;
            e.error_desc = ed;
            return e;
        }

        public static NBEvent NewIncrementEvent(String achievement_name, String achievement_id, int steps) {
            NBEvent e = new NBEvent(OP_INCREMENT);
            e.achievement_id = achievement_id;
            e.achievement_name = achievement_name;
            e.steps = steps;
            return e;
        }
        public static NBEvent NewIncrementErrorEvent(String achievement_name, String achievement_id, int steps, int ec, String ed) {
            NBEvent e = new NBEvent(OP_INCREMENT_ERROR);
            e.achievement_id = achievement_id;
            e.achievement_name = achievement_name;
            e.steps = steps;
            e.error_code = ec;
            e.error_desc = ed;
            return e;
        }

        public static NBEvent NewUnlockEvent(String achievement_name, String achievement_id) {
            NBEvent e = new NBEvent(OP_UNLOCK);
            e.achievement_id = achievement_id;
            e.achievement_name = achievement_name;
            return e;
        }
        public static NBEvent NewUnlockErrorEvent(String achievement_name, String achievement_id, int ec, String ed) {
            NBEvent e = new NBEvent(OP_UNLOCK_ERROR);
            e.achievement_id = achievement_id;
            e.achievement_name = achievement_name;
            e.error_code = ec;
            e.error_desc = ed;
            return e;
        }

        /**
         * Plain accessors over the public fields, one per field.
         */
        public int getType() {return type;}
        public boolean forceReload(){return force_reload;}
        public String JSONAchievements() { return json_achievements; }
        public String achievementName() {return achievement_name;}
        public String achievementId() {return achievement_id;}
        public int steps() {return steps;}
        public int errorCode() {return error_code;}
        public String errorDesc() {return error_desc;}
    }


    /**
     * The context is passed to the base class and also kept here for creating views.
     */
    public AldeliaGPGAchievements(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Returns false only when param is not valid JSON; in that case the base class is never
     * initialised and the table stays empty. Any other config, even one with no achievements,
     * returns true.
     */
    public boolean nativeInit(String param) {
        JSON config;
        try {
            // Converts the org.json object into the SDK's own JSON type, which the rest of the
            // method reads with get().
            config = JsonUtils.jsonToAldeLiaJson(new JSONObject(param));
        } catch (JSONException e) {
            AldeliaLog.e("AldeliaPlay",
                    "nativeInit error %s.", e.getLocalizedMessage());
            return false;
        }
        // Base initialisation runs before the achievement entries are read.
        super.nativeInit(config);

        mShowNotify = config.get( "show_achievement_notification" ).getBooleanValue();

        // A missing or non-array "achievements" is assumed to come back as null here, which takes
        // the informational-log branch below.
        JSON[] achievements = config.get("achievements").getArrayElements();

        if (achievements != null) {
            for (JSON ach : achievements) {

                String achievement_id = ach.get("id").getStringValue();
                String name = ach.get("name").getStringValue();
                boolean incremental = ach.get("incremental").getBooleanValue();

                // An entry whose id or name equals "" is logged and skipped, so later calls that
                // use that name find no entry and emit API_ERROR.
                if (achievement_id.equals("") || name.equals("")) {
                    AldeliaLog.e("AldeliaPlay", "An achievement entry is invalid. No id or name.");
                } else {
                    _achievementEntries.put(name, new AchievementEntry(achievement_id, name, incremental));
                }
            }

        } else {
            AldeliaLog.i("AldeliaPlay", "Achievements info is null.");
        }

        return true;
    }

    /**
     * Returns null for a name that was never configured.
     */
    protected AchievementEntry getAchievementByName(String name) {
        return _achievementEntries.get(name);
    }

    /**
     * True only when the inherited _apiClient exists and reports connected.
     */
    protected boolean checkOperation() {
        return !(_apiClient == null || !_apiClient.isConnected());
    }

    /**
     * A null result merges two cases, a disconnected client and an unknown name, and callers
     * cannot tell which one happened.
     */
    protected AchievementEntry checkOperation(String achievementName) {
        if (!checkOperation())
            return null;
        return getAchievementByName(achievementName);
    }

    /**
     * Unlocks a non-incremental achievement by its configured name. The result arrives later as
     * OP_UNLOCK or OP_UNLOCK_ERROR.
     */
    @JNICallable
    public void unlock(final String achievement) {
        // Both a disconnected client and an unconfigured name lead to an API_ERROR event.
        AchievementEntry entry = checkOperation(achievement);
        if (entry == null) {
            onAPIClientNotConnected();
            return;
        }

        // An incremental entry is only logged; no event is emitted, so native code receives no
        // reply for this call.
        if (entry.incremental) {
            AldeliaLog.e("AldeliaPlay", "Tried to Unlock incremental achievement: %s", achievement);
            return;
        }

        // Captured as final so the asynchronous callback can report the id.
        final String id = entry.id;

        try {
            // With notifications off, popups are pointed at a new View set to GONE, so Play Games
            // has nowhere visible to draw them. A failure here is logged at debug level and the
            // unlock still goes ahead.
            if (_apiClient != null && !mShowNotify) {
                View v = new View(mContext);
                v.setVisibility(View.GONE);
                Games.setViewForPopups(_apiClient.getAPI(), v);
            }
        }
        catch(Exception e){
            AldeliaLog.d("AldeliaPlay", "setViewForPopups error %s", e.getLocalizedMessage());
        }

        try {
            Games.Achievements.unlockImmediate(_apiClient.getAPI(), id)
                    .setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                        @Override
                        public void onResult(Achievements.UpdateAchievementResult updateAchievementResult) {
                            int status = updateAchievementResult.getStatus().getStatusCode();
                            // A failing status reports error_code 1 with the numeric status in the
                            // description; for example, status 7 gives "Code: 7".
                            if (!updateAchievementResult.getStatus().isSuccess()) {
                                AldeliaLog.e("AldeliaPlay", "Error unlocking achievement %s with error: %d", achievement, status);
                                onAchievementUnlockError(achievement, id, 1, "Code: " + status);
                            } else {
                                // This flag feeds only the debug log below; both branches emit the
                                // same success event.
                                boolean newly = status == 3003;
                                onAchievementUnlocked(achievement, id);
                                AldeliaLog.d("AldeliaPlay", "Achievement unlocked. newly: %d", newly ? 1 : 0);
                            }
                        }
                    });
        } catch (Exception e) {
            // Reached when issuing the request throws; this reports error_code 2 with the
            // exception message.
            onAchievementUnlockError(achievement, id, 2, e.getMessage());
            AldeliaLog.d("AldeliaPlay", "Achievement unlock error %s", e.getLocalizedMessage());
        }
    }

    /**
     * Adds increment steps to an incremental achievement. The event echoes the requested
     * increment, not the new total.
     */
    @JNICallable
    public void increment(String achievement_name, final int increment) {
        AchievementEntry entry = checkOperation(achievement_name);
        if (entry == null) {
            onAPIClientNotConnected();
            return;
        }
        // A non-incremental entry is logged and dropped without emitting any event.
        if (!entry.incremental) {
            AldeliaLog.e("AldeliaPlay", "Tried to increment non incremental achievement %s", achievement_name);
            return;
        }

        // Both values are copied into final locals so the anonymous callback can capture them.
        final String id = entry.id;
        final String achievement = achievement_name;

        try {
            Games.Achievements.incrementImmediate(_apiClient.getAPI(), id, increment)
                    .setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                        @Override
                        public void onResult(Achievements.UpdateAchievementResult updateAchievementResult) {
                            int status = updateAchievementResult.getStatus().getStatusCode();
                            if (!updateAchievementResult.getStatus().isSuccess()) {
                                AldeliaLog.d("AldeliaPlay", "Error unlocking achievement %s with increment %d and error: %d", achievement,increment, status);
                                // error_code 1 means Play Games answered with a failing status.
                                onIncrementAchievementError(achievement, id, increment, 1, "Code: "+status);
                            } else {
                                onIncrementAchievement(achievement, id, increment);
                            }
                        }
                    });
        } catch (Exception e) {
            // error_code 2 means the call itself threw, so no status code exists.
            onIncrementAchievementError(achievement_name, id, increment, 2, e.getMessage());
            AldeliaLog.d("AldeliaPlay", "incrementAchievement for unknown achievement: %s", achievement_name);
        }
    }

    /**
     * Reveals a hidden achievement. It accepts any configured entry, whatever its incremental
     * flag.
     */
    @JNICallable
    public void reveal(String achievement_name) {
        AchievementEntry entry = checkOperation(achievement_name);
        if (entry == null) {
            onAPIClientNotConnected();
            return;
        }

        final String id = entry.id;
        final String achievement = achievement_name;

        // The success and error paths emit OP_REVEAL and OP_REVEAL_ERROR, with the same 1-versus-2
        // error_code rule as unlock.
        try {
            Games.Achievements.revealImmediate(_apiClient.getAPI(), id)
                    .setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                        @Override
                        public void onResult(Achievements.UpdateAchievementResult updateAchievementResult) {
                            if (!updateAchievementResult.getStatus().isSuccess()) {
                                int status = updateAchievementResult.getStatus().getStatusCode();
                                AldeliaLog.d("AldeliaPlay", "Error revealing achievement %s:%s error code %d.", achievement, id,status);
                                onRevealAchievementError(achievement, id, 1, "Code: "+status);
                            } else {
                                AldeliaLog.d("AldeliaPlay", "Revealing achievement %s:%s ok.", achievement, id);
                                onRevealAchievement(achievement, id);
                            }
                        }
                    });
        } catch (Exception e) {
            onRevealAchievementError(achievement_name, id, 2, e.getMessage());
        }
    }

    /**
     * Sets the step count to an absolute value rather than adding to it. Any configured entry is
     * accepted, and both outcomes echo the requested steps.
     */
    @JNICallable
    public void setSteps(String achievement_name, final int steps) {
        AchievementEntry entry = checkOperation(achievement_name);
        if (entry == null) {
            onAPIClientNotConnected();
            return;
        }
        final String id = entry.id;
        final String achievement = achievement_name;

        try {
            Games.Achievements.setStepsImmediate(_apiClient.getAPI(), id, steps)
                    .setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                        @Override
                        public void onResult(Achievements.UpdateAchievementResult updateAchievementResult) {
                            if (!updateAchievementResult.getStatus().isSuccess()) {
                                int status = updateAchievementResult.getStatus().getStatusCode();
                                AldeliaLog.d("AldeliaPlay", "Set achievement steps error %s:%s error code %d.", achievement, id, status);
                                onSetStepsError(achievement, id, steps, 1, "Code: " + status);
                            }
                            else {
                                AldeliaLog.d("AldeliaPlay", "Set achievement %s:%s steps %d.", achievement, id, steps);
                                onSetSteps(achievement, id, steps);
                            }
                        }
                    });
        } catch (Exception e) {
            // error_code 2 marks a throw while issuing the request.
            onSetStepsError(achievement, id, steps, 2, e.getMessage());
        }
    }

    /**
     * Loads the player's achievements from Play Games and emits them as one JSON array string.
     * Only connectivity is checked before the call, because no configured name is involved; a
     * failed load emits API_ERROR.
     */
    @JNICallable
    public void loadAchievements(final boolean force_reload) {
        if (!checkOperation()) {
            onAPIClientNotConnected();
            return;
        }

        AldeliaLog.d("AldeliaPlay", "Load achievements.");
        // The force_reload flag goes straight to Play Games and is echoed in the resulting event.
        // This call sits outside any try block, so an exception here propagates to the caller.
        Games.Achievements.load(_apiClient.getAPI(), force_reload)
                .setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                    @Override
                    public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult) {
                        AldeliaLog.d("AldeliaPlay", "Load achievements processing result.");
                        // A failed load (network or sign-in) is reported as API_ERROR, not as an
                        // empty list.
                        if (!loadAchievementsResult.getStatus().isSuccess()) {
                            onAPIClientNotConnected();
                            return;
                        }
                        ArrayList<JSON> list = new ArrayList<JSON>();
                        // Each achievement becomes one JSON object; the array keeps the order in
                        // which the result yields them.
                        for (Achievement a : loadAchievementsResult.getAchievements()) {
                            JSON ach = new JSON();
                            ach.put("id", new JSON(a.getAchievementId()));
                            ach.put("name", new JSON(a.getName()));
                            ach.put("xp_value", new JSON(a.getXpValue()));
                            ach.put("last_updated_timestamp", new JSON(a.getLastUpdatedTimestamp()));
                            ach.put("description", new JSON(a.getDescription()));
                            ach.put("state", new JSON(a.getState()));
                            ach.put("type", new JSON(a.getType()));
                            // Image URIs may be absent, so a missing URI becomes "" and the key is
                            // always present.
                            ach.put("unlocked_image_uri", new JSON(a.getUnlockedImageUri() != null ? a.getUnlockedImageUri().toString() : ""));
                            ach.put("revealed_image_uri", new JSON(a.getRevealedImageUri() != null ? a.getRevealedImageUri().toString() : ""));

                            // Step fields appear only for incremental achievements, so native
                            // readers must treat these keys as optional.
                            if (a.getType() == Achievement.TYPE_INCREMENTAL) {
                                ach.put("formatted_current_steps", new JSON(a.getFormattedCurrentSteps()));
                                ach.put("formatted_total_steps", new JSON(a.getFormattedTotalSteps()));

                                ach.put("current_steps", new JSON(a.getCurrentSteps()));
                                ach.put("total_steps", new JSON(a.getTotalSteps()));
                            }
                            list.add(ach);
                        }

                        // The list is converted to a JSON array; with no achievements the result
                        // is an empty array, and an event is still emitted.
                        JSON json = new JSON(list.toArray(new JSON[list.size()]));
                        AldeliaLog.d("AldeliaPlay", "Load achievements processing result: " + json.toString());
                        onAchievementsLoaded(force_reload, json.toString());
                    }
                });
    }

    /**
     * Opens the Play Games achievements screen. The code emits no event for this call, except
     * API_ERROR when the client is disconnected.
     */
    @JNICallable
    public void showAchievements() {
        if (!checkOperation()) {
            onAPIClientNotConnected();
            return;
        }

        try {
            // The cast assumes AldeLia.getContext() returns an Activity; any other context type
            // would throw ClassCastException, which this try block does not catch.
            Activity context = (Activity) AldeLia.getContext();
            // The result comes back through the activity's onActivityResult with this request
            // code.
            context.startActivityForResult(Games.Achievements
                    .getAchievementsIntent(_apiClient.getAPI()), AldeliaGPGConstants.RC_REQUEST_ACHIEVEMENT);
        } catch (IllegalStateException e) {
            AldeliaLog.e("AldeliaPlay", "showAchievements: Api client is not connected.");
        }
    }


    // Native bridge notifications

    protected void onAPIClientNotConnected() {
        // Emitted for a disconnected client, an unknown achievement name and a failed load, and
        // carries no other fields.
        NativeBridge.emit(NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewAPIErrorEvent());
    }

    /**
     * The methods below each wrap one NBEvent factory and emit on the shared channel; the
     * callbacks and catch blocks above call them.
     */
    protected void onAchievementsLoaded(boolean forced, String jsonAchievements) {
        NativeBridge.emit(NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewAchievementsLoadedEvent(forced, jsonAchievements));
    }

    protected void onSetSteps(String name, String id, int steps) {
        NativeBridge.emit(NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewSetStepsEvent(name, id, steps));
    }

    protected void onSetStepsError(String name, String id, int steps, int error_code, String desc ) {
        NativeBridge.emit(NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewSetStepsErrorEvent(name,id, steps, error_code, desc));
    }

    protected void onRevealAchievement(String name, String id) {
        NativeBridge.emit(NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewRevealEvent(name,id));
    }

    protected void onRevealAchievementError(String name, String id, int error_code, String desc ) {
        NativeBridge.emit(NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewRevealEventError(name,id, error_code, desc));
    }

    protected void onIncrementAchievement(String name, String id, int steps) {
        NativeBridge.emit(NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewIncrementEvent(name,id, steps));
    }

    protected void onIncrementAchievementError(String name, String id, int steps, int error_code, String desc ) {
        NativeBridge.emit(NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewIncrementErrorEvent(name,id,steps,error_code, desc));
    }

    /**
     * Emitted only after Play Games reports success.
     */
    protected void onAchievementUnlocked(String name, String id) {
        NativeBridge.emit(NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewUnlockEvent(name,id));
    }

    /**
     * Shared by the status-failure path (code 1) and the exception path (code 2).
     */
    protected void onAchievementUnlockError(String name, String id, int error_code, String desc ) {
        NativeBridge.emit(NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewUnlockErrorEvent(name,id,error_code, desc));
    }

}
