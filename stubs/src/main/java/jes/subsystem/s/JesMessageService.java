/* Stand-in for the absent in-house framework (jes.subsystem.s): in-app messages to users, stored in jes_message. */
package jes.subsystem.s;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class JesMessageService {
    private static final Logger logger = Logger.getLogger(JesMessageService.class);

    /** Stores message for user toUserId of subsystem ssId, sent by the signed-in user (if any). */
    public void sendMessage(String toUserId, String message, String ssId) {
        if (toUserId == null || toUserId.isEmpty()) {
            logger.warn("message without receiver dropped: " + message);
            return;
        }
        Login login = LoginManager.getLogin();
        String sender = login == null ? null : login.getUserId();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JdbcSupportDAO.getJdbcTemplate().update(
                "INSERT INTO jes_message(MSG_ID, SS_ID, TO_USER, SEND_USER, SEND_TIME, MSG_CONTENT, READ_FLAG) VALUES(?,?,?,?,?,?,'N')",
                UUID.randomUUID().toString(), ssId, toUserId, sender, now, message);
    }
}
