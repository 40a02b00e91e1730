/*
 * Plugin core. init keeps the game's activity as the context; getPlugin returns the plugin
 * registered under a class path such as "com/aldelia/plugin/AldeliaGPGAuthentication", creating it
 * through its (Context) constructor on the first request. The activity's lifecycle calls fan out
 * to every listener.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AldeLia {

    public static Context _sContext = null;

    private static final List<PluginListener> _listeners = new ArrayList<>();
    private static final HashMap<String, Object> _plugins = new HashMap<>();

    /** Starts a fresh plugin registry for the activity. */
    public static void init(Activity activity) {
        _sContext = activity;
        _listeners.clear();
        _plugins.clear();
    }

    public static Context getContext() {
        return _sContext;
    }

    public static void addListener(PluginListener listener) {
        _listeners.add(listener);
    }

    /** Returns null when no such plugin class can be created. */
    public static Object getPlugin(String path) {
        Object plugin = _plugins.get(path);
        if (plugin == null) {
            try {
                plugin = Class.forName(path.replace('/', '.')).getConstructor(Context.class).newInstance(_sContext);
                _plugins.put(path, plugin);
            } catch (Exception e) {
                AldeliaLog.e("AldeLia", "Can't create plugin %s: %s", path, e);
            }
        }
        return plugin;
    }

    public static void onStart() {
        for (PluginListener l : _listeners) l.onStart();
    }

    public static void onStop() {
        for (PluginListener l : _listeners) l.onStop();
    }

    public static void onResume() {
        for (PluginListener l : _listeners) l.onResume();
    }

    public static void onPause() {
        for (PluginListener l : _listeners) l.onPause();
    }

    /** The first listener that handles back ends the walk. */
    public static boolean onBackPressed() {
        for (PluginListener l : _listeners) {
            if (l.onBackPressed()) return true;
        }
        return false;
    }

    /** Every listener sees the result, each picking out its own request codes. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        for (PluginListener l : _listeners) {
            handled |= l.onActivityResult(requestCode, resultCode, data);
        }
        return handled;
    }
}
