/* Stand-in for the absent in-house framework (jes.tools.zip): zip writer that several POI workbooks can be written into. */
package jes.tools.zip;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import org.apache.tools.zip.ZipOutputStream;

/**
 * POI's workbook.write(out) closes the stream it was given, so close() here only flushes and leaves the
 * archive open for the next putNextEntry(); closeStream() finishes the archive and closes the underlying
 * stream. File names are written in GBK (callers also call setEncoding("GBK")).
 */
public class ZipOutputStream4POI extends ZipOutputStream {

    public ZipOutputStream4POI(OutputStream out) {
        super(out);
        setEncoding("GBK");
    }

    /** Does not end the archive; see closeStream(). */
    @Override
    public void close() throws IOException {
        flush();
    }

    /** Writes the central directory and closes the underlying stream. */
    public void closeStream() {
        try {
            super.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
