/* Stand-in for the absent in-house framework (jes.utils): builds a mutable list from its arguments. */
package jes.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListUtil {

    @SafeVarargs
    public static <T> List<T> makeList(T... items) {
        return new ArrayList<T>(Arrays.asList(items));
    }
}
