/*
 * Stand-in for AdGeneration's native ad text field.
 */
package com.socdm.d.adgeneration.nativead;

public class ADGData {

    private final String value;

    ADGData(String value) { this.value = value; }

    public String getValue() { return value; }
}
