/*
 * Robolectric shadow that replaces NativeBridge.emit, so plugin events are appended to a static
 * list in call order. Tests clear the list themselves and read it through last().
 */
package com.aldelia.plugin;

import com.aldelia.jnibridge.NativeBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Plays the game's native side: records each NativeBridge event as {channel, event}. */
@Implements(NativeBridge.class)
public class ShadowNativeBridge {
    static final List<Object[]> events = new ArrayList<>();

    @Implementation
    protected static void emit(String name, Object event) {
        events.add(new Object[] {name, event});
    }

    static Object last(String channel) {
        Object[] e = events.isEmpty() ? null : events.get(events.size() - 1);
        // Only the newest entry is checked; if it belongs to another channel, the result is null
        // rather than an older match.
        return e != null && e[0].equals(channel) ? e[1] : null;
    }
}
