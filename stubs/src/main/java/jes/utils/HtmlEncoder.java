/* Stand-in for the absent in-house framework (jes.utils): escapes text for an HTML page. */
package jes.utils;

public class HtmlEncoder {

    /** Escapes &amp; &lt; &gt; " and ' and turns line breaks into &lt;br/&gt;, so multi-line text shows as lines. */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder buf = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                case '\r': break;
                case '\n': buf.append("<br/>"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }
}
