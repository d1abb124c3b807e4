/*
 * Stores memo entries against a memo flag, with the two linked through a sub key. getSubKey finds
 * the flag's sub key, or creates the flag with a new UUID. The insertMemoList methods attach an
 * entry stamped with the current user and time to that sub key, and deleteByMemoListKey removes
 * the flag once its last entry is gone.
 */
package jes.ioc.s.beehive;

import java.util.List;
import java.util.Map;

import jes.beehive.entity.FillMemoFlag;
import jes.beehive.entity.FillMemoFlagKey;
import jes.beehive.entity.FillMemoList;
import jes.beehive.entity.FillMemoListKey;
import jes.ioc.dao.beehive.FillMemoFlagMapper;
import jes.ioc.dao.beehive.FillMemoListMapper;
import jes.pub.runtime.LoginManager;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FillMemoService {

    @Autowired
    private FillMemoFlagMapper fillMemoFlagMapper;

    @Autowired
    private FillMemoListMapper fillMemoListMapper;

    public void saveMemoFlag(FillMemoFlag flag) {
        fillMemoFlagMapper.insertSelective(flag);
    }

    /**
     * Reports whether selectByPrimaryKey found a flag, judged by StringUtil.isEmpty on the
     * looked-up object.
     */
    public boolean hashSubKey(FillMemoFlagKey flagKey) {
        FillMemoFlag mf = fillMemoFlagMapper.selectByPrimaryKey(flagKey);
        if (StringUtil.isEmpty(mf)) return false;
        return true;
    }

    /**
     * Creates the flag lazily: on first use a UUID is generated, set on the passed flag and
     * inserted, so later calls with the same key return that same sub key.
     */
    public String getSubKey(FillMemoFlag flag) {
        FillMemoFlag mf = fillMemoFlagMapper.selectByPrimaryKey(flag);

        String subkey = null;
        if (StringUtil.isEmpty(mf)) {
            subkey = StringUtil.getUUID();
            flag.setSubKey(subkey);
            fillMemoFlagMapper.insertSelective(flag);
        } else {
            subkey = mf.getSubKey();
        }

        return subkey;
    }

    public void insertMemoList(FillMemoFlag flag, String memo) {
        String subKey = this.getSubKey(flag);

        FillMemoList ml = new FillMemoList();
        ml.setSubKey(subKey);
        ml.setUserId(LoginManager.getUserId());
        ml.setTheTimeStamp(DateUtil.getFullTimeStamp());
        ml.setTheMemo(memo);
        fillMemoListMapper.insertSelective(ml);
    }

    /**
     * Works like the two-argument form, and also stores the file name and bytes on the entry.
     */
    public void insertMemoList(FillMemoFlag flag, String memo, String fileName, byte[] file) {
        String subKey = this.getSubKey(flag);

        FillMemoList ml = new FillMemoList();
        ml.setSubKey(subKey);
        ml.setUserId(LoginManager.getUserId());
        ml.setTheTimeStamp(DateUtil.getFullTimeStamp());
        ml.setTheMemo(memo);
        ml.setFileName(fileName);
        ml.setTheFile(file);
        fillMemoListMapper.insertSelective(ml);
    }

    public List<FillMemoList> selectByMemoFlagKey(FillMemoFlagKey fillMemoFlagKey) {
        return fillMemoListMapper.selectByMemoFlagKey(fillMemoFlagKey);
    }

    public FillMemoList selectByMemoListKey(FillMemoListKey fillMemoListKey) {
        return fillMemoListMapper.selectByPrimaryKey(fillMemoListKey);
    }

    public List<FillMemoFlag> selectByFillMemoFlagKey(Map<String, String> params) {
        return fillMemoFlagMapper.selectByMemoFlagKey(params);
    }

    public List<FillMemoList> selectByFillMemoListKey(FillMemoList fillMemoListKey) {
        return fillMemoListMapper.selectByMemoListKey(fillMemoListKey);
    }

    /**
     * Deletes one entry, then drops the flag for its sub key when no entries remain, so the next
     * insert for that flag creates a fresh sub key. It returns 1 whatever the delete affected.
     */
    public int deleteByMemoListKey(FillMemoListKey fillMemoListKey) {
        fillMemoListMapper.deleteByPrimaryKey(fillMemoListKey);
        if (0 == fillMemoListMapper.selectCountBySubKey(fillMemoListKey.getSubKey())) {
            fillMemoFlagMapper.deleteBySubKey(fillMemoListKey.getSubKey());
        }
        return 1;
    }

}
