/* Stand-in for the absent in-house framework (jes.tools.zip): an entry read by jes.tools.zip.ZipInputStream. */
package jes.tools.zip;

public class ZipEntry extends java.util.zip.ZipEntry {

    public ZipEntry(java.util.zip.ZipEntry entry) {
        super(entry);
    }
}
