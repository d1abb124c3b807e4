/*
 * Returns, as JSON, the subsystems that the logged-in user is authorised for and that have at
 * least one row in beehive_report. Each entry is a text/id pair taken from the authority list. Two
 * fixed nodes, "科目" (km) and "指标" (zb), are always added at the end.
 */
package jes.ioc.s.beehive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.beehive.SubSystemMapper2;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.AuthorityService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.Entry;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 子系统列表查询
 */
@Service
public class SubSystemService2 {
    @Autowired
    private SubSystemMapper2 subSystemMapper;
    @Autowired
    private AuthorityService authorityService;
    
    /**
     *查询用户有权限且存在报表的子系统，加上科目、指标
     */
	public String getSsIdList() {
		/*获取该用户所有权限*/ 
		List<Entry<String, String>> authSubSystem = authorityService.getAllSsidByUserId(LoginManager.getUserId());
		/*最终返回的子系统信息*/
		List<Map<String,String>> res = new ArrayList<Map<String,String>>();
		
		//查出报表表中所有的子系统id
		List<Map<String, Object>> ssTemplate2 = JdbcSupportDAO.getJdbcTemplate().queryForList(
				"SELECT SS_ID FROM beehive_report group by SS_ID");
		
		//通过权限反馈子系统名称
		for (Entry<String, String> ssId : authSubSystem) {
			for (Map<String, Object> m2 : ssTemplate2) {
				// Each grouped row holds only SS_ID, so containsValue matches it against the
				// authorised id. Output follows the order of the authority list.
				if (m2.containsValue(ssId.getKey())) {
					HashMap<String,String> tmp = new HashMap<String,String>();
					tmp.put("text",ssId.getValue().toString());
					tmp.put("id",ssId.getKey().toString());
					res.add(tmp);
				}
			}
		}
		
		//树：科目、指标
		HashMap<String,String> km = new HashMap<String,String>();
		HashMap<String,String> zb = new HashMap<String,String>();
		km.put("text","科目");
		km.put("id","km");
		zb.put("text","指标");
		zb.put("id","zb");
		// km and zb are appended even when no subsystem matched, so the list is never empty.
		res.add(km);
		res.add(zb);
		return StringUtil.jsonFromObject(res);
	}
	

}
