/*
 * Reads raw data rows as maps from column name to value. Two fixed queries take three positional
 * filters. A third query's SQL is produced at runtime by SqlProvider from a parameter map.
 */
package jes.ioc.dao.beehive;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;

public interface ZbDataMapper {
	
	/**
	 * #{0}, #{1} and #{2} bind the arguments by position: dataDate, bankId, then currId.
	 */
	@Select({
        "SELECT BANK_ID, DATA_DATE, CURR_ID, KM, JFYE, JFFSE, DFYE, DFFSE, JC, DC, KMYE, V1, V2, V3 ",
        "FROM data_km_data WHERE DATA_DATE=#{0,jdbcType=VARCHAR} AND BANK_ID=#{1,jdbcType=VARCHAR} AND CURR_ID=#{2,jdbcType=VARCHAR} ",
        
    })	
	public List<Map<String, Object>> selectKmData(String dataDate, String bankId, String currId);

	@Select({
        "SELECT OBJECT_ID, DATA_DATE, INDEX_ID,  V0, V1, V2, V3, V4, V5, V6, V7, V8, V9 ",
        "FROM data_zb_data WHERE DATA_DATE=#{0,jdbcType=VARCHAR} AND OBJECT_ID=#{1,jdbcType=VARCHAR} AND INDEX_ID=#{2,jdbcType=VARCHAR} ",
        
    })	
	public List<Map<String, Object>> selectZbData(String dataDate, String objectId, String indexId);
	
	/**
	 * The statement text comes from SqlProvider.selectZbDataByTableName, which receives this same
	 * params map.
	 */
	@SelectProvider(type=SqlProvider.class, method="selectZbDataByTableName")
	public List<Map<String, Object>> selectZbDataByTableName(Map<String, String> params);
	
}
