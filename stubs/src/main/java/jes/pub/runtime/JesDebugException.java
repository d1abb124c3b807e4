/* Stand-in for the absent in-house framework (jes.pub.runtime): an unchecked exception that marks a state worth debugging. */
package jes.pub.runtime;

public class JesDebugException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JesDebugException(String message) {
        super(message);
    }
}
