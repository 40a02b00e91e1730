/*
 * Sends plugin events to the game's native side: emit hands the channel name and the event
 * object to native code.
 */
package com.aldelia.jnibridge;

public class NativeBridge {

    public static native void emit(String name, Object event);
}
