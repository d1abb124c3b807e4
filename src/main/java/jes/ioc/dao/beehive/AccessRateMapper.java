/*
 * MyBatis mapper that reads subsystem ids and names, plus per-subsystem cell counts whose SQL
 * SqlProvider builds from a params map and whose rows come back as column-to-value maps. Each
 * method runs one independent query, with no shared state.
 */
package jes.ioc.dao.beehive;

import java.util.List;
import java.util.Map;

import jes.beehive.entity.SubSystem;

import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;

public  interface AccessRateMapper {

	/**
	 * Takes subsystem ids from beehive_report and DIS_TEMPLATE_INFO and drops the literal ids
	 * 'DIS' and 'HGYJ'. The inner join then keeps only ids that have a jes_sub_system row.
	 */
	@Select("SELECT r.SS_ID, s.SS_NAME FROM (select DISTINCT ss_id from beehive_report UNION select DISTINCT ss_id from DIS_TEMPLATE_INFO where ss_id<>'DIS') r JOIN jes_sub_system s ON s.SS_ID = r.SS_ID WHERE r.SS_ID <> 'HGYJ' GROUP BY r.SS_ID, s.SS_NAME")
	@Results({
		@Result(property="ssId", column="SS_ID"),
		@Result(property="ssName", column="SS_NAME")
	})
	public List<SubSystem> getSubSystemList();
	
	@Select("SELECT SS_ID, SS_NAME FROM jes_sub_system WHERE SS_ID = #{0, jdbcType=VARCHAR}")
	@Results({
		@Result(property = "ssId", column = "SS_ID"),
		@Result(property = "ssName", column = "SS_NAME")
	})
	SubSystem getSubSystemBySsId(String ssId);
	
	@SelectProvider(type=SqlProvider.class, method="getCellCount")
	List<Map<String, Object>> getCellCount(Map<String, String> params);
	
	@SelectProvider(type=SqlProvider.class, method="getFormulaCellCount")
	List<Map<String, Object>> getFormulaCellCount(Map<String, String> params);
	
	@SelectProvider(type=SqlProvider.class, method="getModifyCellCount")
	List<Map<String, Object>> getModifyCellCount(Map<String, String> params);
	

	
}
