/*
 * Base for the Play Games feature plugins. nativeInit fetches the AldeliaGPGAuthentication plugin
 * from AldeLia into a static field, so all subclasses share that one API client, and it lowers the
 * log level when debug is set. Its lifecycle hooks do nothing, and onActivityResult claims no
 * result, so the results it does not handle go on to the activity.
 */
package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;

public class AldeliaGPGBase implements PluginListener {

    public static final String GPG_TAG = "AldeliaPlay";
    public static final String S_NOT_CONNECTED = "Api client not connected.";

    /**
     * Static, and assigned by each nativeInit; isConnected needs some subclass to have initialized
     * first.
     */
    static protected AldeliaGPGAuthentication _apiClient = null;

    public boolean nativeInit(JSON params) {
        __injectAPIClient();
        if (params.get("debug").getBooleanValue()) {
            // With debug true, the AldeliaPlay log level is set to 0.
            AldeliaLog.GetLog(GPG_TAG).setLevel(0);
        }
        return true;
    }

    private void __injectAPIClient() {
        _apiClient = (AldeliaGPGAuthentication)AldeLia.getPlugin("com/aldelia/plugin/AldeliaGPGAuthentication");
    }

    public boolean isConnected() {
        return _apiClient.isConnected();
    }

    public AldeliaGPGBase(Context p) {
        AldeLia.addListener(this);
    }
    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPressed() { return false; }

    @Override
    public boolean onActivityResult(int requestCode, int responseCode, Intent intent) { return false; }
}
