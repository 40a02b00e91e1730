/*
 * Per-tag log with a level (android.util.Log priorities). Messages take String.format arguments;
 * debug messages show only once a tag's level is lowered, as debug configs do with setLevel(0).
 */
package com.aldelia.plugin;

import android.util.Log;

import java.util.HashMap;

public class AldeliaLog {

    private static final HashMap<String, AldeliaLog> _logs = new HashMap<>();

    private final String _tag;
    private int _level = Log.INFO;

    private AldeliaLog(String tag) {
        _tag = tag;
    }

    public static synchronized AldeliaLog GetLog(String tag) {
        AldeliaLog log = _logs.get(tag);
        if (log == null) {
            log = new AldeliaLog(tag);
            _logs.put(tag, log);
        }
        return log;
    }

    public void setLevel(int level) {
        _level = level;
    }

    public static void d(String tag, String format, Object... args) {
        GetLog(tag).print(Log.DEBUG, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        GetLog(tag).print(Log.INFO, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        GetLog(tag).print(Log.ERROR, format, args);
    }

    private void print(int priority, String format, Object... args) {
        if (priority >= _level) {
            Log.println(priority, _tag, args.length == 0 ? format : String.format(format, args));
        }
    }
}
