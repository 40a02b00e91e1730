/*
 * Converts org.json values into the plugins' JSON type; JSONObject.NULL becomes a null value.
 */
package com.aldelia.plugin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

public class JsonUtils {

    /**
     * Walks every key of the object and converts each value recursively, so nested objects and
     * arrays become nested JSON values.
     */
    public static JSON jsonToAldeLiaJson(JSONObject object) {
        JSON json = new JSON();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            json.put(key, toJson(object.opt(key)));
        }
        return json;
    }

    private static JSON toJson(Object value) {
        if (value instanceof JSONObject) {
            return jsonToAldeLiaJson((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            // The array keeps the source length, and each slot is converted in order.
            JSON[] items = new JSON[array.length()];
            for (int i = 0; i < items.length; i++) {
                items[i] = toJson(array.opt(i));
            }
            return new JSON(items);
        }
        // Any other value, such as a string, number or boolean, is wrapped as it is.
        // JSONObject.NULL becomes a null value, which reads as false or "".
        return new JSON(value == JSONObject.NULL ? null : value);
    }
}
