/* Stand-in for the absent in-house framework (org.mvel2 addition, not public MVEL): variable map of one calculation. */
package org.mvel2;

import java.util.HashMap;

public class MvelContext<K, V> extends HashMap<K, V> {

    private static final long serialVersionUID = 1L;

    public MvelContext() {
        super();
    }

    /** put that returns this context. */
    public MvelContext<K, V> putValue(K key, V value) {
        put(key, value);
        return this;
    }
}
