/* Stand-in for the absent in-house framework (jes.tools): HashMap with a chainable put. */
package jes.tools;

import java.util.HashMap;

public class EasyMap<K, V> extends HashMap<K, V> {

    private static final long serialVersionUID = 1L;

    /** Puts the pair and returns this map, so calls can be chained. */
    public EasyMap<K, V> putValue(K key, V value) {
        put(key, value);
        return this;
    }
}
