/*
 * A JSON value: an object (new JSON() and put), an array (JSON[]), a string, a number, a boolean
 * or null. get on a missing key gives a null value, which reads as false (or the given default),
 * as "" and as a null array. toString gives JSON text.
 */
package com.aldelia.plugin;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class JSON {

    private final Object _value;

    public JSON() {
        _value = new LinkedHashMap<String, JSON>();
    }

    public JSON(Object value) {
        _value = value;
    }

    @SuppressWarnings("unchecked")
    public JSON get(String key) {
        JSON v = _value instanceof Map ? ((Map<String, JSON>) _value).get(key) : null;
        return v != null ? v : new JSON(null);
    }

    @SuppressWarnings("unchecked")
    public void put(String key, JSON value) {
        ((Map<String, JSON>) _value).put(key, value);
    }

    public boolean getBooleanValue() {
        return getBooleanValue(false);
    }

    public boolean getBooleanValue(boolean defaultValue) {
        return _value instanceof Boolean ? (Boolean) _value : defaultValue;
    }

    public String getStringValue() {
        return _value instanceof String ? (String) _value : "";
    }

    public JSON[] getArrayElements() {
        return _value instanceof JSON[] ? (JSON[]) _value : null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (_value instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) _value).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(JSONObject.quote((String) e.getKey())).append(':').append(e.getValue());
            }
            return sb.append('}').toString();
        }
        if (_value instanceof JSON[]) {
            sb.append('[');
            for (JSON item : (JSON[]) _value) {
                if (sb.length() > 1) sb.append(',');
                sb.append(item);
            }
            return sb.append(']').toString();
        }
        if (_value instanceof String) {
            return JSONObject.quote((String) _value);
        }
        return String.valueOf(_value);
    }
}
