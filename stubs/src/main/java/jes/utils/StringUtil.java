/* Stand-in for the absent in-house framework (jes.utils): null-safe string helpers, JSON through Jackson and ${key} placeholder filling. */
package jes.utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public class StringUtil {

    /** Separator of safeJoin/safeSplit; a control character that ids and dates never contain. */
    private static final String SAFE_SEPARATOR = "\u0001";

    private static final Pattern NUMERIC = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** True for null, an empty text, collection, map or array. */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }

    /** Null, empty, or the text "null". */
    public static boolean isNullValue(String value) {
        return isBlank(value) || "null".equalsIgnoreCase(value.trim());
    }

    /** Plain decimal number with optional sign ("-12.50", "+3", ".5"); no blanks, no exponent. */
    public static boolean isNumeric(String value) {
        return value != null && NUMERIC.matcher(value).matches();
    }

    public static boolean isY(String value) {
        return "Y".equals(value);
    }

    public static String nvl(String value, String fallback) {
        return value == null ? fallback : value;
    }

    public static String convertToStr(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Double || value instanceof Float) {
            return BigDecimal.valueOf(((Number) value).doubleValue()).stripTrailingZeros().toPlainString();
        }
        return value.toString();
    }

    public static String doubleToString(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** Strips trailing zeros of the decimal part and then a trailing ".": "12.500" gives "12.5", "3.00" gives "3". */
    public static String subZeroAndDot(String value) {
        if (value != null && value.indexOf('.') > 0) {
            value = value.replaceAll("0+$", "");
            value = value.replaceAll("\\.$", "");
        }
        return value;
    }

    public static String getErrorDetailMessage(Exception e) {
        if (e == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Display text "[id]name". */
    public static String idNameText(String id, String name) {
        return "[" + (id == null ? "" : id) + "]" + (name == null ? "" : name);
    }

    public static String collectionToCommaDelimitedString(Collection<?> values) {
        return collectionToDelimitedString(values, ",");
    }

    public static String collectionToDelimitedString(Collection<?> values, String delimiter) {
        return org.springframework.util.StringUtils.collectionToDelimitedString(values, delimiter);
    }

    /** Literal (non-regex) replace-all; null text stays null. */
    public static String replace(String text, String search, String replacement) {
        if (text == null || isEmpty(search) || replacement == null) {
            return text;
        }
        return text.replace(search, replacement);
    }

    public static String safeCut(String value, int max) {
        if (value == null || value.length() <= max) {
            return value;
        }
        return value.substring(0, max);
    }

    public static String safeJoin(String p1, String p2) {
        return join(p1, p2);
    }

    public static String safeJoin(String p1, String p2, String p3) {
        return join(p1, p2, p3);
    }

    public static String safeJoin(String p1, String p2, String p3, String p4) {
        return join(p1, p2, p3, p4);
    }

    /** Inverse of safeJoin. */
    public static String[] safeSplit(String joined) {
        if (joined == null) {
            return new String[0];
        }
        return joined.split(SAFE_SEPARATOR, -1);
    }

    private static String join(String... parts) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                buf.append(SAFE_SEPARATOR);
            }
            buf.append(parts[i] == null ? "" : parts[i]);
        }
        return buf.toString();
    }

    /** Splits on a character and keeps empty tokens: "a##b" gives "a", "", "b". Null gives null. */
    public static String[] splitPreserveAllTokens(String text, char separator) {
        if (text == null) {
            return null;
        }
        if (text.isEmpty()) {
            return new String[0];
        }
        List<String> parts = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == separator) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[0]);
    }

    /** Full-width characters (U+FF01..U+FF5E, U+3000) to their half-width forms. */
    public static String toSemiangle(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }

    public static String newString(byte[] bytes, String charset) {
        if (bytes == null) {
            return null;
        }
        return new String(bytes, Charset.forName(charset));
    }

    /** Replaces each ${key} with its value from the map (null gives ""); placeholders without a key in the map stay as they are. */
    public static String makeTruthString(String template, Map<String, ?> values) {
        if (template == null || values == null) {
            return template;
        }
        Matcher matcher = PLACEHOLDER.matcher(template);
        StringBuffer buf = new StringBuffer();
        while (matcher.find()) {
            String key = matcher.group(1);
            String replacement;
            if (values.containsKey(key)) {
                Object value = values.get(key);
                replacement = value == null ? "" : value.toString();
            } else {
                replacement = matcher.group(0);
            }
            matcher.appendReplacement(buf, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(buf);
        return buf.toString();
    }

    public static String jsonFromObject(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (IOException e) {
            throw new UncheckedIOException("JSON serialisation failed", e);
        }
    }

    /** JSON array text to a List; null or blank text gives an empty list. */
    @SuppressWarnings("rawtypes")
    public static List listFromjson(String json) {
        if (isBlank(json)) {
            return new ArrayList<Object>();
        }
        try {
            return MAPPER.readValue(json, List.class);
        } catch (IOException e) {
            throw new IllegalArgumentException("not a JSON array: " + json, e);
        }
    }

    /** JSON text to an object of the given class; null or blank text gives null. */
    public static <T> T objectFormJson(String json, Class<T> type) {
        if (isBlank(json)) {
            return null;
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new IllegalArgumentException("JSON cannot be read as " + type.getName() + ": " + json, e);
        }
    }
}
