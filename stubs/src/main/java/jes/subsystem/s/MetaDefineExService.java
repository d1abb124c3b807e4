/* Stand-in for the absent in-house framework (jes.subsystem.s): records errors found in metadata definitions (jes_meta_define_ex). */
package jes.subsystem.s;

import java.text.SimpleDateFormat;
import java.util.Date;

import jes.pub.entity.MetaDefineEx;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class MetaDefineExService {
    private static final Logger logger = Logger.getLogger(MetaDefineExService.class);

    public void insert(MetaDefineEx ex) {
        logger.warn("metadata error [" + ex.getModule() + "][" + ex.getObjId() + "] " + ex.getErrorMsg());
        JdbcSupportDAO.getJdbcTemplate().update(
                "INSERT INTO jes_meta_define_ex(MODULE, OBJ_ID, ERROR_MSG, CREATE_TIME) VALUES(?,?,?,?)",
                ex.getModule(), ex.getObjId(), ex.getErrorMsg(),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }
}
