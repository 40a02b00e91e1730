/*
 * Lifecycle hooks that AldeLia fans out to each registered plugin. onBackPressed and
 * onActivityResult return true when the plugin handled the event.
 */
package com.aldelia.plugin;

import android.content.Intent;

public interface PluginListener {
    void onStart();
    void onStop();
    void onResume();
    void onPause();
    void onDestroy();
    boolean onBackPressed();
    boolean onActivityResult(int requestCode, int responseCode, Intent intent);
}
