/* Stand-in for the absent in-house framework (jes.subsystem.s): the progress log of a long operation (jes_online_log), polled by the browser. */
package jes.subsystem.s;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jes.pub.entity.OnlineLog;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Service;

@Service
public class OnlineLogService {

    private static final String COLUMNS = "SELECT THREAD_ID, USER_ID, LOG_TIME, LOG_INFO FROM jes_online_log WHERE THREAD_ID=?";

    private long lastMillis;

    /** Appends a line to log logId; each line's time is later than the one before, so polling by time loses none. */
    public void insertOnlineLog(String logId, String text, String userId) {
        JdbcSupportDAO.getJdbcTemplate().update(
                "INSERT INTO jes_online_log(THREAD_ID, USER_ID, LOG_TIME, LOG_INFO) VALUES(?,?,?,?)",
                logId, userId, nextLogTime(), text);
    }

    /** All lines of log.threadId (of log.userId when given), oldest first. */
    public List<OnlineLog> getonlineLogList(OnlineLog log) {
        return query(log, false);
    }

    /** The lines of log.threadId (of log.userId when given) written after log.logTime, oldest first. */
    public List<OnlineLog> getonlineLogListByLogTime(OnlineLog log) {
        return query(log, log.getLogTime() != null);
    }

    private List<OnlineLog> query(OnlineLog log, boolean afterTime) {
        StringBuilder sql = new StringBuilder(COLUMNS);
        List<Object> args = new ArrayList<Object>();
        args.add(log.getThreadId());
        if (log.getUserId() != null) {
            sql.append(" AND USER_ID=?");
            args.add(log.getUserId());
        }
        if (afterTime) {
            sql.append(" AND LOG_TIME>?");
            args.add(log.getLogTime());
        }
        sql.append(" ORDER BY LOG_TIME");
        return JdbcSupportDAO.getJdbcTemplate().query(sql.toString(), new BeanPropertyRowMapper<OnlineLog>(OnlineLog.class),
                args.toArray());
    }

    private synchronized String nextLogTime() {
        lastMillis = Math.max(System.currentTimeMillis(), lastMillis + 1);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(lastMillis));
    }
}
