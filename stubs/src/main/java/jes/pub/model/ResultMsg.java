/* Stand-in for the absent in-house framework (jes.pub.model): a {success, message} reply. */
package jes.pub.model;

public class ResultMsg {

    private boolean success;
    private String message;

    public ResultMsg() {
    }

    public ResultMsg(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
