/*
 * Stand-in for Mobvista's native ad handler. Not the ad service: load answers on the main looper
 * with as many campaigns as the template asks for a usable unit id, and an error for an empty one.
 */
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the unit id from the "unit_id" property, keeps the last template added, and on load posts
 * to the main looper either an error for an empty unit id or generated campaigns to the listener.
 */
public class MvNativeHandler {

    private final String unitId;
    private NativeListener.Template template;
    private NativeListener.NativeAdListener listener;

    public MvNativeHandler(Map<String, Object> properties, Context context) {
        unitId = (String) properties.get("unit_id");
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public static String getTemplateString(List<NativeListener.Template> templates) {
        StringBuilder sb = new StringBuilder();
        for (NativeListener.Template t : templates) sb.append(t.type).append(':').append(t.adNum).append(';');
        return sb.toString();
    }

    public void addTemplate(NativeListener.Template template) { this.template = template; }
    public void setAdListener(NativeListener.NativeAdListener listener) { this.listener = listener; }

    public void registerView(View view, Campaign campaign) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick(campaign);
            }
        });
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(unitId)) {
                    listener.onAdLoadError("no unit id");
                    return;
                }
                List<Campaign> campaigns = new ArrayList<>();
                // Without a template one campaign is made; with adNum 3 and unit "u" the names are
                // "u #1", "u #2" and "u #3", and adNum 0 gives an empty list.
                int count = template == null ? 1 : template.adNum;
                for (int i = 0; i < count; i++) campaigns.add(new Campaign(unitId + " #" + (i + 1)));
                listener.onAdLoaded(campaigns, template == null ? 0 : template.type);
            }
        });
    }
}
