/* Stand-in for the absent in-house framework (jes.tools): an immutable key/value pair. */
package jes.tools;

public class Entry<K, V> {

    private final K key;
    private final V value;

    public Entry(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
