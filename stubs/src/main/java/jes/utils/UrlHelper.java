/* Stand-in for the absent in-house framework (jes.utils): HTTP GET of a URL's body as text. */
package jes.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class UrlHelper {

    private static final Logger logger = Logger.getLogger(UrlHelper.class);

    private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);

    /**
     * GETs the URL and returns the body, decoded with the charset of the Content-Type (UTF-8 when none is given).
     * Returns null when the call fails or the status is not 2xx.
     */
    public static String getUrlContent(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                logger.error("GET " + url + " answered HTTP " + status);
                return null;
            }
            Charset charset = StandardCharsets.UTF_8;
            String contentType = conn.getContentType();
            if (contentType != null) {
                Matcher m = CHARSET.matcher(contentType);
                if (m.find() && Charset.isSupported(m.group(1))) {
                    charset = Charset.forName(m.group(1));
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                IOUtil.copy(in, out);
            }
            return new String(out.toByteArray(), charset);
        } catch (Exception e) {
            logger.error("GET " + url + " failed", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
