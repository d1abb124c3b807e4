/* Stand-in for the absent in-house framework (jes.utils): reads a stream to its end into a byte array, without closing it. */
package jes.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class InputStreamUtil {

    /** Reads until the stream reports its end (for a zip stream: the end of the current entry); the stream stays open. */
    public static byte[] inputStreamTOByte(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOUtil.copy(in, out);
        return out.toByteArray();
    }
}
