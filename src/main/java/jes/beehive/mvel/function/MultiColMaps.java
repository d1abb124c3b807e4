/*
 * A list of string-keyed maps; the constructor argument only sets the initial capacity, so the
 * list starts empty.
 */
package jes.beehive.mvel.function;

import java.util.ArrayList;
import java.util.Map;

public class MultiColMaps extends ArrayList<Map<String,Object>> {

    private static final long serialVersionUID = -1515379520446937530L;

    public MultiColMaps(int size) {
        super(size);
    }

}
