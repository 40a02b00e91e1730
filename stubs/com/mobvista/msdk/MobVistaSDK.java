/*
 * Stand-in for Mobvista's SDK object: configuration, init and preload do nothing here.
 */
package com.mobvista.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {

    public Map<String, String> getMVConfigurationMap(String appKey, String appId) {
        Map<String, String> map = new HashMap<>();
        map.put("appKey", appKey);
        map.put("appId", appId);
        return map;
    }

    public void init(Map<String, String> configuration, Context context) {}

    public void preload(Map<String, Object> parameters) {}
}
