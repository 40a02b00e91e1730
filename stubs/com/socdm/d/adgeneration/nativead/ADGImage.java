/*
 * Stand-in for AdGeneration's native ad image (its url).
 */
package com.socdm.d.adgeneration.nativead;

public class ADGImage {

    private final String url;

    ADGImage(String url) { this.url = url; }

    public String getUrl() { return url; }
}
