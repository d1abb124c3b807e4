/* Stand-in for the absent in-house framework (jes.utils): download helpers (attachment file name, failed-download view). */
package jes.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.ui.ModelMap;
import org.springframework.web.util.JavaScriptUtils;

public class ServletUtil {

    /** View of a failed download: the page's "content" script shows the message. */
    public static String result4Download(ModelMap model, String message) {
        model.put("content", "alert('" + JavaScriptUtils.javaScriptEscape(String.valueOf(message)) + "');");
        return "nojspDownload";
    }

    /** Marks the response as an attachment named fileName (UTF-8, percent-encoded, also as RFC 5987 filename*). */
    public static void setExportName(HttpServletRequest request, HttpServletResponse response, String fileName) {
        String encoded;
        try {
            encoded = URLEncoder.encode(fileName == null ? "" : fileName, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        response.setHeader("Content-Disposition",
                "attachment; filename=\"" + encoded + "\"; filename*=UTF-8''" + encoded);
    }
}
