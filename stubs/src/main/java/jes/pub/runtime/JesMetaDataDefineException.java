/* Stand-in for the absent in-house framework (jes.pub.runtime): an unchecked exception for a missing or bad metadata (report, caliber, cell) definition. */
package jes.pub.runtime;

public class JesMetaDataDefineException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JesMetaDataDefineException(String message) {
        super(message);
    }
}
