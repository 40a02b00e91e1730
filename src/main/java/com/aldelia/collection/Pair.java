/*
 * An immutable key/value pair.
 */
package com.aldelia.collection;

public class Pair<K, V> {

    /**
     * Both references are stored as given; either may be null.
     */
    public final K key;
    public final V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
