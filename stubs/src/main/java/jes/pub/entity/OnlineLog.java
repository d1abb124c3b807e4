/* Stand-in for the absent in-house framework (jes.pub.entity): one line of an operation's online log, shown while a long import runs. */
package jes.pub.entity;

public class OnlineLog {

    private String threadId;
    private String userId;
    private String logTime;
    private String logInfo;

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLogTime() {
        return logTime;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }

    public String getLogInfo() {
        return logInfo;
    }

    public void setLogInfo(String logInfo) {
        this.logInfo = logInfo;
    }
}
