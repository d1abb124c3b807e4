/* Stand-in for the absent in-house framework (jes.utils): copies bean properties, source first (Spring BeanUtils). */
package jes.utils;

import org.springframework.beans.BeanUtils;

public class BeanUtil {

    /** Copies every readable property of source onto the matching writable property of target. */
    public static void copyProperties(Object source, Object target) {
        BeanUtils.copyProperties(source, target);
    }
}
