/* Stand-in for the absent in-house framework (jes.utils): file locations. */
package jes.utils;

public class FileUtil {

    /** Directory for temporary files (the JVM's temp directory). */
    public static final String TEMP_PATH_NAME = System.getProperty("java.io.tmpdir");
}
