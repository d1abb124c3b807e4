/* Stand-in for the absent in-house framework (jes.utils): null-safe string helpers in the style of commons-lang StringUtils. */
package jes.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

public class StringUtils {

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isNotBlank(String value) {
        return value != null && value.trim().length() > 0;
    }

    /** Joins the elements with the separator; null elements count as "". Null collection gives null. */
    public static String join(Collection<?> values, String separator) {
        if (values == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        boolean first = true;
        for (Object value : values) {
            if (!first && separator != null) {
                buf.append(separator);
            }
            first = false;
            if (value != null) {
                buf.append(value);
            }
        }
        return buf.toString();
    }

    public static String join(Object[] values, char separator) {
        if (values == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                buf.append(separator);
            }
            if (values[i] != null) {
                buf.append(values[i]);
            }
        }
        return buf.toString();
    }

    /** Literal replace-all; null text stays null. */
    public static String replace(String text, String search, String replacement) {
        if (text == null || isEmpty(search) || replacement == null) {
            return text;
        }
        return text.replace(search, replacement);
    }

    /** Splits on any of the separator characters (literal, not a regex); empty tokens are dropped. */
    public static String[] split(String text, String separatorChars) {
        if (text == null) {
            return null;
        }
        if (separatorChars == null) {
            separatorChars = " \t\n\r\f";
        }
        List<String> parts = new ArrayList<String>();
        StringTokenizer tokenizer = new StringTokenizer(text, separatorChars);
        while (tokenizer.hasMoreTokens()) {
            parts.add(tokenizer.nextToken());
        }
        return parts.toArray(new String[0]);
    }
}
