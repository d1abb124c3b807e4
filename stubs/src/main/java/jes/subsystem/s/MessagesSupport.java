/* Stand-in for the absent in-house framework (jes.subsystem.s): message texts; no bundle ships, so the caller's default text is used, with its arguments filled in. */
package jes.subsystem.s;

import java.text.MessageFormat;
import java.util.Locale;

public class MessagesSupport {

    private MessagesSupport() {
    }

    /** defaultText (or the key when there is none) with {0}, {1}, ... replaced by args. */
    public static String getMessage(String key, Object[] args, String defaultText, Locale locale) {
        String text = defaultText == null ? key : defaultText;
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        MessageFormat format = new MessageFormat(text, locale == null ? Locale.getDefault() : locale);
        return format.format(args);
    }
}
