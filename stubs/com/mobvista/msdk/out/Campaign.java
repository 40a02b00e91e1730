/*
 * Stand-in for Mobvista's campaign (one native ad): texts made from the unit id, no icon.
 */
package com.mobvista.msdk.out;

public class Campaign {

    private final String appName;

    Campaign(String appName) {
        this.appName = appName;
    }

    public String getIconUrl() { return ""; }
    public String getAppName() { return appName; }
    public String getAppDesc() { return "About " + appName; }
    public String getAdCall() { return "Install"; }
}
