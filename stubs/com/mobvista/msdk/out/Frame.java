/*
 * Stand-in for Mobvista's ad frame (only named by the listener here).
 */
package com.mobvista.msdk.out;

public class Frame {
}
