/* Stand-in for the absent in-house framework (jes.subsystem.s): writes audit-trail records through AuditLogMapper. */
package jes.subsystem.s;

import java.util.List;
import java.util.Map;

import jes.pub.entity.AuditLog;
import jes.subsystem.dao.AuditLogMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AuditLogService {

    @Autowired
    private AuditLogMapper auditLogMapper;

    public void addAuditLog(AuditLog log) {
        auditLogMapper.insertSelective(log);
    }

    /** Inserts every record; each is an AuditLog or a map keyed by AuditLog's property names. */
    @Transactional
    public void insertBatchAuditLog(List<? extends Map<String, Object>> logs) {
        for (Map<String, Object> item : logs) {
            AuditLog log;
            if (item instanceof AuditLog) {
                log = (AuditLog) item;
            } else {
                log = new AuditLog();
                log.putAll(item);
            }
            auditLogMapper.insertSelective(log);
        }
    }
}
