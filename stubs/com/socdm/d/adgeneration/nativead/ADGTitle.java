/*
 * Stand-in for AdGeneration's native ad title.
 */
package com.socdm.d.adgeneration.nativead;

public class ADGTitle {

    private final String text;

    ADGTitle(String text) { this.text = text; }

    public String getText() { return text; }
}
