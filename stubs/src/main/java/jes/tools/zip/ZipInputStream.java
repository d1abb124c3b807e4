/* Stand-in for the absent in-house framework (jes.tools.zip): zip reader whose file names default to GBK (Windows zips). */
package jes.tools.zip;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

/**
 * Reads a zip archive entry by entry: getNextEntry() moves to the next entry, and reading this stream
 * reads that entry's bytes (end of stream at the end of the entry). Names flagged as UTF-8 in the archive
 * are decoded as UTF-8, all others as GBK.
 */
public class ZipInputStream extends InputStream {

    private final java.util.zip.ZipInputStream in;

    public ZipInputStream(InputStream in) {
        this.in = new java.util.zip.ZipInputStream(in, Charset.forName("GBK"));
    }

    /** The next entry, or null when there are no more entries. */
    public ZipEntry getNextEntry() {
        try {
            java.util.zip.ZipEntry entry = in.getNextEntry();
            return entry == null ? null : new ZipEntry(entry);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
