/*
 * Builds SQL statement text for queries and deletes on reports, task templates and instances,
 * batches, formulas, data-entry history, cell attention settings and cell counts. Each public
 * method returns the statement as a String, built from a parameter map or an entity. Named markers
 * such as #{ssId,jdbcType=VARCHAR} stay in the text and are bound by name from that same map or
 * entity, so the map keys must match the marker names. Optional filters are appended only when
 * their map values are non-empty. Many builders pass the finished template and the map to
 * JdbcUtil.makeSqlCondition, and the paired list and count builders mostly repeat the same joins
 * and filters. The only shared state is CELL_COUNT_MAP, filled once per instance and read by the
 * three cell-count builders; getIndexCondtion and checkTableName are private helpers.
 */
package jes.ioc.dao.beehive;

import java.util.Map;

import jes.beehive.entity.SyncCell;
import jes.beehive.entity.design.Formula;
import jes.pub.runtime.LoginManager;
import jes.tools.EasyMap;
import jes.tools.frequence.FrequenceType;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.springframework.util.StringUtils;

/**
 * 返回SQL语句的类
 * 
 */
public class SqlProvider {

	/**
	 * 根据条件获取报表总共的条数
	 * 
	 * @param map
	 * @return
	 */
	public String getReportCount(Map<String, String> map) {
		// The always-true (1=1) gives any later AND clause a WHERE to attach to, so no
		// first-condition special case is needed.
		String sql = "select count(*) from beehive_report t where (1=1)";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	/**
	 * 根据条件分页查询报表信息
	 * 
	 * @param map
	 * @return
	 */
	public String getReportByPage(Map<String, String> map) {
		// Copies report_id into a second column, old_report_id, beside t.*. ${condition} sits
		// before ORDER BY, so any text put there lands inside the WHERE.
		StringBuilder sql = new StringBuilder(
				"select t.*, report_id as old_report_id from beehive_report t where (1=1) ${condition} order by report_id");
		return JdbcUtil.makeSqlCondition(map, sql.toString());
	}

	/**
	 * 根据条件获取任务模板列表
	 * 
	 * @param map
	 * @return
	 */
	public String getTaskTemplates(Map<String, String> map) {
		StringBuilder sql = new StringBuilder("select t.*");
		// A template whose summary type has no match in the left join gets the fixed label 行政机构
		// instead of null. The join needs both ss_id and summary_type_id to match.
		sql.append(",case when s.summary_type_name is null then '行政机构' else s.summary_type_name end as summary_type_name ");
		sql.append(" from beehive_task_template t ");
		sql.append("left join jes_inst_summary_types s on s.ss_id=t.ss_id and s.summary_type_id=t.summary_type_id ");
		sql.append(" where (1=1) ${condition} order by t.task_Template_Id");
		return JdbcUtil.makeSqlCondition(map, sql.toString());
	}

	/**
	 * 根据条件查询任务模板的所有数量
	 * 
	 * @param map
	 * @return
	 */
	public String selectTemplatesCount(Map<String, String> map) {
		// Counts templates without the summary-type join, so conditions passed here may only name
		// columns of alias t.
		String sql = "select count(*) from beehive_task_template t where (1=1) ${condition}";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	/**
	 * 根据传入条件为空时都进行查询出任务实例列表
	 * 
	 * @param map
	 * @return
	 */
	public String getTaskInstances(Map<String, String> map) {
		// Only the presence of each value is tested here. The values themselves reach the query
		// through the #{...} markers, so each marker name must equal its map key.
		String ssId = map.get("ssId");
		String templateId = map.get("taskTemplateId");
		String dataDate = map.get("dataDate");
		String status = map.get("taskStatus");
		String frequence = map.get("frequence");
		// 查询出所有任务实例并内关联模板表i.TASK_TEMPLATE_ID=t.TASK_TEMPLATE_ID
		StringBuilder sql = new StringBuilder(
				"SELECT i.*,t.TASK_TEMPLATE_NAME FROM beehive_task_instance i INNER JOIN beehive_task_template t ON i.SS_ID=t.SS_ID AND i.TASK_TEMPLATE_ID=t.TASK_TEMPLATE_ID ");

		// Appended before WHERE, so a non-empty frequence becomes part of the INNER JOIN's ON
		// clause. For an inner join this drops the same rows a WHERE test would. It needs no
		// leading space because the base string already ends in one.
		sql.append(StringUtil.isEmpty(frequence)?"":"AND t.TASK_FREQUENCE=#{frequence,jdbcType=VARCHAR}");
		
		// ssId is added unconditionally, unlike the filters below. A missing value binds null, and
		// i.SS_ID = null matches no row.
		sql.append(" WHERE i.SS_ID=#{ssId,jdbcType=VARCHAR}");
		// 根据任务模板编号进行查询
		if (!StringUtil.isEmpty(templateId)) {
			sql.append(" AND i.TASK_TEMPLATE_ID=#{taskTemplateId,jdbcType=VARCHAR}");
		}
		// 根据数据日期进行查询
		if (!StringUtil.isEmpty(dataDate)) {
			sql.append(" AND i.DATA_DATE=#{dataDate,jdbcType=VARCHAR}");
		}
		// 根据任务状态进行查询
		if (!StringUtil.isEmpty(status)) {
			sql.append(" AND i.TASK_STATUS=#{taskStatus,jdbcType=VARCHAR}");
		}
		// Newest data dates come first, then rows are ordered by template within each date.
		sql.append(" ORDER BY i.DATA_DATE DESC,i.TASK_TEMPLATE_ID");
		return sql.toString();
	}

	/**
	 * 获取任务实例对应关键字的总个数
	 * 
	 * @param map
	 * @return
	 */
	public String getInstancesCountByTemplateKey(Map<String, String> map) {
		String ssId = map.get("ssId");
		String templateId = map.get("taskTemplateId");
		String dataDate = map.get("dataDate");
		String status = map.get("taskStatus");

		// Count companion of getTaskInstances, with the same ssId, template, date and status
		// filters but without the template join.
		StringBuilder sql = new StringBuilder(
				"SELECT count(*) FROM beehive_task_instance i where i.ss_id="
						+ "#{ssId,jdbcType=VARCHAR}");

		if (!StringUtil.isEmpty(templateId)) {
			sql.append(" and i.task_template_id=#{taskTemplateId,jdbcType=VARCHAR}");
		}
		if (!StringUtil.isEmpty(dataDate)) {
			sql.append(" and i.data_date=#{dataDate,jdbcType=VARCHAR}");
		}
		if (!StringUtil.isEmpty(status)) {
			sql.append(" and i.task_status=#{taskStatus,jdbcType=VARCHAR}");
		}
		if (!StringUtil.isEmpty(map.get("frequence"))) {
			// With no join to beehive_task_template here, the frequency filter becomes an EXISTS
			// test against the instance's own template. It restricts rows the same way as the
			// ON-clause filter in getTaskInstances.
			sql.append(" and exists (select 1 from beehive_task_template t where t.ss_id=i.ss_id and t.task_template_id=i.task_template_id and t.task_frequence=#{frequence,jdbcType=VARCHAR})");
		}
		return sql.toString();
	}

	/**
	 * 获取批信息列表信息，关联模板表查询任务名称
	 * 
	 * @param map
	 * @return
	 */
	public String getBatchInfos(Map<String, String> map) {
		String ssId = map.get("ssId");
		String templateId = map.get("taskTemplateId");
		String dataDate = map.get("dataDate");
		String startMode = map.get("startMode");

		// The inner query left-joins beehive_batch_err, so a batch with several errors yields
		// several rows. Grouping on every batch column folds them back to one row, and count(err)
		// counts only non-null error ids. A batch with no errors gets ERROR_OPERATES 0; one with 3
		// error rows gets 3. All filters follow HAVING, so they test the grouped columns.
		StringBuilder sql = new StringBuilder(
				"select count(err) as ERROR_OPERATES,BATCH_ID,TASK_TEMPLATE_NAME,SS_ID,OWNER,START_MODE,START_TIME,END_TIME,"
						+ "TASK_TEMPLATE_ID,DATA_DATE,BANKS,REPORTS,OPERATES,TOTAL_OPERATES,FINISH_OPERATES,HOST,PORT,THREAD_ID,RUN_FLAG from "
						+ "(SELECT i.*,t.TASK_TEMPLATE_NAME,e.BATCH_ID AS "
						+ "ERR FROM beehive_batch_info i INNER JOIN beehive_task_template t ON i.SS_ID=t.SS_ID and "
						+ "i.TASK_TEMPLATE_ID=t.TASK_TEMPLATE_ID LEFT JOIN beehive_batch_err e ON e.BATCH_ID=i.BATCH_ID) t GROUP"
						+ " BY BATCH_ID,TASK_TEMPLATE_NAME,SS_ID,OWNER,START_MODE,START_TIME,END_TIME,TASK_TEMPLATE_ID,"
						+ "DATA_DATE,BANKS,REPORTS,OPERATES,TOTAL_OPERATES,FINISH_OPERATES,HOST,PORT,THREAD_ID,RUN_FLAG "
						+ "HAVING SS_ID=#{ssId,jdbcType=VARCHAR}");

		// 根据任务模板编号进行查询
		if (!StringUtil.isEmpty(templateId)) {
			sql.append(" AND TASK_TEMPLATE_ID=#{taskTemplateId,jdbcType=VARCHAR}");
		}
		// 根据数据日期进行查询
		if (!StringUtil.isEmpty(dataDate)) {
			sql.append(" AND DATA_DATE=#{dataDate,jdbcType=VARCHAR}");
		}
		// 根据开始模式进行查询
		if (!StringUtil.isEmpty(startMode)) {
			sql.append(" AND START_MODE=#{startMode,jdbcType=VARCHAR}");
		}
		// Most recently started batches first.
		sql.append(" ORDER BY START_TIME DESC");
		return sql.toString();
	}

	/**
	 * 批信息的总个数
	 * 
	 * @param map
	 * @return
	 */
	public String getBatchInfoCount(Map<String, String> map) {
		String ssId = map.get("ssId");
		String templateId = map.get("taskTemplateId");
		String dataDate = map.get("dataDate");
		String startMode = map.get("startMode");

		// Counts batches without the error join, so each batch counts once however many errors it
		// has. This matches the one-row-per-batch result of getBatchInfos.
		StringBuilder sql = new StringBuilder(
				"SELECT count(*) FROM beehive_batch_info i INNER JOIN "
						+ "beehive_task_template t ON i.SS_ID=t.SS_ID AND i.TASK_TEMPLATE_ID=t.TASK_TEMPLATE_ID WHERE i.SS_ID="
						+ "#{ssId,jdbcType=VARCHAR}");

		if (!StringUtil.isEmpty(templateId)) {
			sql.append(" AND i.TASK_TEMPLATE_ID=#{taskTemplateId,jdbcType=VARCHAR}");
		}
		if (!StringUtil.isEmpty(dataDate)) {
			sql.append(" AND i.DATA_DATE=#{dataDate,jdbcType=VARCHAR}");
		}
		if (!StringUtil.isEmpty(startMode)) {
			sql.append(" AND i.START_MODE=#{startMode,jdbcType=VARCHAR}");
		}
		return sql.toString();
	}
        
        /** 根据主键删除一条公式信息
	  * @param formula
	  * @return
	  */
     public String deleteFormulaByKey(Formula formula){
         // Deletes formula rows matching caliber, calc type and group, plus the row and column
         // position.
         StringBuffer sql = new StringBuffer("delete ");
		sql.append("from ").append("beehive_formula");
		// A blank rowId or colId (null or "" under Spring's StringUtils.isEmpty) turns into IS
		// NULL, because comparing with a null bound value matches nothing. For example, a formula
		// with rowId null and colId C1 gives ROW_ID is null and COL_ID=#{colId}.
		sql.append(" where ").append("CALIBER_ID=#{caliberId,jdbcType=VARCHAR}")
		.append(" and ").append("CALC_TYPE=#{calcType,jdbcType=VARCHAR}")
		.append(" and ").append("GROUP_ID=#{groupId,jdbcType=VARCHAR}")
		.append(" and ").append("ROW_ID")
		.append(StringUtils.isEmpty(formula.getRowId()) ? " is null" : "=#{rowId,jdbcType=VARCHAR}").append(" and ").append("COL_ID")
		.append(StringUtils.isEmpty(formula.getColId()) ? " is null" : "=#{colId,jdbcType=VARCHAR}");
		 return sql.toString(); 
     }
     
     /***
 	 * 获取当前系统下启用的报表及其口径信息.
 	 * @param map
 	 * @return
 	 */
 	public String getReportBySsidBeehive(Map<String, String> map) {
 		// Returns enabled reports of one system, each paired with its caliber rows. Template
 		// authority, frequency, batch and date filters are added from the map.
 		StringBuffer sql = new StringBuffer();


 		// A caliber belongs to the report either through the report's own REPORT_ID or through its
 		// BASE_REPORT. This way a derived report picks up the calibers of the report it is built
 		// on.
 		sql.append("select * from beehive_report br join beehive_caliber bc on (br.REPORT_ID=bc.REPORT_ID or br.BASE_REPORT=bc.REPORT_ID) ");
 		// Only enabled (USING_FLAG='Y') reports of the bound system are selected.
 		sql.append("WHERE br.USING_FLAG='Y' and br.SS_ID=#{ssId,jdbcType=VARCHAR} ");
 		
     
     //去掉作为其他报表来源的基础报表
     sql.append(" and br.report_id not in (select DISTINCT BASE_REPORT from BEEHIVE_REPORT WHERE BASE_REPORT IS NOT NULL OR BASE_REPORT <> '')");
     
     // The template-authority and frequency filters apply only when frequence is given. Without
     // it, every enabled report passing the other filters is returned, whatever templates it
     // belongs to.
     if(!StringUtil.isEmpty(map.get("frequence"))){
         //根据任务模板过滤报表信息
         sql.append(" and ( ");
         sql.append(" br.report_id in (select  distinct t.report_id from beehive_tt_reports t  ");
         // The user id is read from LoginManager while the SQL is built and written into the text
         // as a literal, so the string reflects that login. Template ids come from the joined
         // beehive_tt_reports rows.
         sql.append(" inner join jes_res_authority r on  r.ss_id =#{ssId,jdbcType=VARCHAR} and r.res_id= 'TASK_TPL'  and r.user_id='"+LoginManager.getUserId()+"' and r.res_imp_id=t.task_template_id");
         sql.append(" where t.ss_id=#{ssId,jdbcType=VARCHAR}  ) ");
         // Reports not attached to any template are kept as well, so only template-bound reports
         // need the user's TASK_TPL authority.
         sql.append(" or br.report_id not in (select report_id from beehive_tt_reports)  ");
         sql.append(" )");
         
    	 //频度的过滤
    	 if("RH*".equals(map.get("frequence")) && "JRTJ".equals(map.get("ssId"))){
    		// For system JRTJ with frequence RH*, every report frequency starting with RH
    		// qualifies.
    		sql.append(" AND br.REPORT_FREQENCE LIKE 'RH%' "); 
    	 }else{   	 
    		 // Otherwise the report frequency must equal frequence, or equal it with RH in front.
    		 // For example, frequence M matches M and RHM.
    		 sql.append(" AND (br.REPORT_FREQENCE=#{frequence,jdbcType=VARCHAR} OR br.REPORT_FREQENCE=CONCAT('RH', #{frequence,jdbcType=VARCHAR}) )");
    	 }
     }
     
     // 批次过滤
 	 if(!StringUtil.isEmpty(map.get("custom"))){
 		 // custom narrows the result to reports whose REPORT_BATCH equals it.
 		 sql.append(" AND br.REPORT_BATCH=#{custom,jdbcType=VARCHAR}");
 	 }
     
       // 将dataDate加入到查询条件中
 		if (!StringUtil.isEmpty(map.get("dataDate"))) {
 			// Keeps only calibers whose start and end dates enclose dataDate; BETWEEN includes
 			// both ends.
 			sql.append(" and #{dataDate,jdbcType=VARCHAR} between bc.START_DATE and bc.END_DATE ");
 		}

 		sql.append(" order by br.REPORT_ID");  

 		return sql.toString();
 	}
 	
	 /**
	  * 删除批信息表中的无用数据
	  * @param map
	  * @return
	  */
	 public String delBatchInfo(Map<String,String> map){
		 // Returns an empty string when key is neither key1 nor key2. key must be present in the
		 // map, because equals is called on it.
		 String sql ="";
		 if(map.get("key").equals("key1")){
			 // key1 removes the system's batches that started at or before param, compared as
			 // VARCHAR values.
			 sql = "delete from beehive_batch_info  WHERE SS_ID=#{ssId,jdbcType=VARCHAR} AND START_TIME<=#{param,jdbcType=VARCHAR}";
		 }
		 if(map.get("key").equals("key2")){
			// key2 removes the system's batches that have no row in beehive_batch_err, keeping
			// batches with recorded errors.
			sql = "delete from beehive_batch_info WHERE  BATCH_ID NOT IN(SELECT DISTINCT BATCH_ID  FROM beehive_batch_err) AND SS_ID=#{ssId,jdbcType=VARCHAR}";
		 }
		return sql;
	 }
	 /**
	  * 查询总条数
	  * @param map
	  * @return
	  */
	 public String countQueryFormula(Map<String,String> map ){
		 // All joins are inner, so a formula is counted only when its caliber, report, column, row
		 // and a jes_dev_info entry whose INFO_KEY equals its CALC_TYPE all exist.
		 String sql =  "SELECT count(*) from BEEHIVE_REPORT r JOIN BEEHIVE_CALIBER c on r.REPORT_ID = c.REPORT_ID JOIN " +
		 		"BEEHIVE_FORMULA f on c.CALIBER_ID = f.CALIBER_ID JOIN BEEHIVE_COLUMN bc ON f.CALIBER_ID=bc.CALIBER_ID AND f.COL_ID=bc.COL_ID JOIN " +
		 		"BEEHIVE_ROW br ON f.CALIBER_ID=br.CALIBER_ID AND f.ROW_ID=br.ROW_ID JOIN jes_dev_info di ON f.CALC_TYPE=di.INFO_KEY" +
		 		" WHERE r.SS_ID=#{ssId,jdbcType=VARCHAR} ${condition}";
		 return JdbcUtil.makeSqlCondition(map, sql);
	 }
	 
	 /**
	  * 分页查询
	  * @param map
	  * @return
	  */
	 public String listQueryFormula(Map<String,String> map ){
		 // Lists formulas with the report name, column and row names, and the calc type's display
		 // text (di.INFO_VALUE). Column and row are LEFT JOINs, so a formula whose name lookup
		 // fails is still listed, with null names. Added conditions land before ORDER BY.
		 String sql =  "SELECT r.REPORT_NAME,f.CALIBER_ID,f.COL_ID,bc.COL_NAME,f.ROW_ID,br.ROW_NAME,f.CALC_TYPE,di.INFO_VALUE,f.CONTENT," +
				"f.CONTENT_DESC,f.GROUP_ID,f.SYSTEM_FLAG,f.ENABLED,f.NEED_MEMO from BEEHIVE_REPORT r JOIN BEEHIVE_CALIBER c on r.REPORT_ID = c.REPORT_ID JOIN " +
		 		"BEEHIVE_FORMULA f on c.CALIBER_ID = f.CALIBER_ID LEFT JOIN BEEHIVE_COLUMN bc on f.CALIBER_ID=bc.CALIBER_ID AND f.COL_ID=bc.COL_ID LEFT JOIN " +
		 		"BEEHIVE_ROW br ON f.CALIBER_ID=br.CALIBER_ID AND f.ROW_ID=br.ROW_ID JOIN jes_dev_info di ON f.CALC_TYPE=di.INFO_KEY" +
		 		" WHERE r.SS_ID=#{ssId,jdbcType=VARCHAR} ${condition} ORDER BY r.REPORT_NAME";
		 return JdbcUtil.makeSqlCondition(map, sql);
	 }
	 /**
	  * 根据批次获取批次中的表信息
	  * @param map
	  * @return
	  */
	 public String getReportInfoListByssID(Map<String,String> map){
		 // Reads r1104_report_info. Any filtering comes only through ${condition} and the map.
		 String sql = "SELECT REPORT_ID, REPORT_ALIAS_ID, REPROT_VERSION, GROUP_COUNT," +
                 "V1, V2, V3, V4, V5," +
                "G1, G2, G3, G4, G5 from r1104_report_info  where  (1=1) ${condition}";
		 return JdbcUtil.makeSqlCondition(map, sql);
	 }
	 /**
	  * 获取总条数
	  * @param map
	  * @return
	  */
	 public String getReportInfoCountByssID(Map<String,String> map ){
		 // Count companion of getReportInfoListByssID over the same table and condition.
		 String sql ="SELECT COUNT(1) from r1104_report_info  where (1=1) ${condition}";
		 return JdbcUtil.makeSqlCondition(map, sql); 
	 }
	 
	 /**
	  * 获取数据录入历史信息
	  * @param map
	  * @return
	  */
		 public String getDataHistory(Map<String,String> map ){
		     
		       // START_DATE, END_DATE and userName are read directly and bound below. The rest of
		       // the map goes to makeSqlCondition.
		       String START_DATE=map.get("START_DATE");
		       String END_DATE=map.get("END_DATE");
		       String userName=map.get("userName");
                 StringBuffer sql = new StringBuffer();
			     // TO_VALUE is returned as COL_VALUE beside FROM_VALUE, so each row shows the
			     // value after and before the change. The LEFT JOIN keeps history rows whose user
			     // is missing from jes_user, with USER_CNAME null.
			     sql.append("SELECT h.REPORT_ID, h.BANK_ID, h.DATA_DATE, h.COL_ID, h.ROW_ID, h.USER_ID, h.MODIFY_TIME, h.TO_VALUE AS COL_VALUE, u.USER_CNAME");
			     sql.append(",h.FROM_VALUE FROM beehive_data_history h LEFT JOIN jes_user u ON u.USER_ID = h.USER_ID WHERE 1=1   ${condition} ");
			     //将数据日期范围加入到查询条件中
			      if(StringUtil.isNotBlank(START_DATE) && StringUtil.isNotBlank(END_DATE)){
			          sql.append(" AND h.DATA_DATE BETWEEN #{START_DATE,jdbcType=VARCHAR} AND #{END_DATE,jdbcType=VARCHAR}  ");
			      }
			      // Each bound is also applied on its own. A lone START_DATE gives an open range
			      // from that date, and a lone END_DATE a range up to it. With both set, the
			      // result equals the BETWEEN range.
			      if(StringUtil.isNotBlank(START_DATE)){
                            sql.append(" AND h.DATA_DATE >= #{START_DATE,jdbcType=VARCHAR}  ");
                    }if(StringUtil.isNotBlank(END_DATE)){
                       sql.append(" AND h.DATA_DATE <= #{END_DATE,jdbcType=VARCHAR}  ");
                    }
			      //将USER_ID 或者USER_CNAME加入到查询条件中
			      if(StringUtil.isNotBlank(userName)){
			          // userName matches as a substring of either the user id or the user's name.
			          // For example, userName li matches id lili and any name containing li.
			          sql.append(" AND  ( u.USER_ID  LIKE  CONCAT(CONCAT('%', #{userName,jdbcType=VARCHAR}), '%')  OR  u.USER_CNAME  LIKE CONCAT(CONCAT('%', #{userName,jdbcType=VARCHAR}), '%') )   ");
			      }
			     // Starts without a space, relying on the trailing spaces every earlier append
			     // leaves. Each cell's edits end up together, newest first.
			     sql.append("order by h.BANK_ID, h.REPORT_ID, h.ROW_ID, h.COL_ID, h.MODIFY_TIME desc");
			      return JdbcUtil.makeSqlCondition(map,  sql.toString());  
		 }
	/**
	 * 获取数据录入历史信息
	 * @param map
	 * @return
	 */
	public String getDataHistoryCount(Map<String,String> map ){

		  // Same filters as getDataHistory without ORDER BY. Both must change together so paged
		  // totals agree with the listed rows.
		  String START_DATE=map.get("START_DATE");
		  String END_DATE=map.get("END_DATE");
		  String userName=map.get("userName");
		  StringBuffer sql = new StringBuffer();
		  sql.append("SELECT count(1) FROM beehive_data_history h LEFT JOIN jes_user u ON u.USER_ID = h.USER_ID WHERE 1=1 ${condition}");
		  //将数据日期范围加入到查询条件中
		  if(StringUtil.isNotBlank(START_DATE) && StringUtil.isNotBlank(END_DATE)){
			  sql.append(" AND h.DATA_DATE BETWEEN #{START_DATE,jdbcType=VARCHAR} AND #{END_DATE,jdbcType=VARCHAR}  ");
		  }
		  if(StringUtil.isNotBlank(START_DATE)){
			  sql.append(" AND h.DATA_DATE >= #{START_DATE,jdbcType=VARCHAR}  ");
		  }if(StringUtil.isNotBlank(END_DATE)){
			sql.append(" AND h.DATA_DATE <= #{END_DATE,jdbcType=VARCHAR}  ");
		}

		  //将USER_ID 或者USER_CNAME加入到查询条件中
		  if(StringUtil.isNotBlank(userName)){
			  sql.append(" AND  ( u.USER_ID  LIKE  CONCAT(CONCAT('%', #{userName,jdbcType=VARCHAR}), '%')  OR  u.USER_CNAME  LIKE CONCAT(CONCAT('%', #{userName,jdbcType=VARCHAR}), '%') )   ");
		  }

		  return JdbcUtil.makeSqlCondition(map,  sql.toString());
	}
	  /**
	  * 数据录入关注配置分页查询的Count总记录
	  * @param map
	  * @return
	  */

	 public String getDataSyncConfigCount(Map<String, String> map) {

         final String dataDate = map.get("dataDate");
         final String attention = map.get("attention");

         StringBuilder sql = new StringBuilder();
         // Builds every row-by-column pair of each report caliber in force on dataDate, with an
         // optional beehive_cell row. Pairs whose cell has IN_REPORT other than Y are dropped;
         // pairs with no cell row are kept. With attention Y the attention join is inner, so only
         // pairs with a shared attention row (att.USER_ID null) count. Any other value makes it a
         // LEFT JOIN, and all pairs count.
         sql.append("SELECT COUNT(1) ")
             .append("FROM beehive_report report ")
             .append("JOIN beehive_caliber caliber ON report.REPORT_ID = caliber.REPORT_ID AND ")
             .append("#{dataDate,jdbcType=VARCHAR} BETWEEN START_DATE AND END_DATE ")
             .append("JOIN beehive_row r ON caliber.CALIBER_ID = r.CALIBER_ID ")
             .append("JOIN beehive_column col ON caliber.CALIBER_ID = col.CALIBER_ID ")
             .append("LEFT JOIN beehive_cell cell  ON caliber.CALIBER_ID=cell.CALIBER_ID AND " +
                     " r.ROW_ID=cell.ROW_ID  AND col.COL_ID=cell.COL_ID  ")
             .append("Y".equals(attention)? "" : "LEFT ")
             .append("JOIN beehive_cell_attention att ON report.REPORT_ID = att.REPORT_ID AND ")
             .append("caliber.CALIBER_ID=att.CALIBER_ID AND r.ROW_ID = att.ROW_ID AND col.COL_ID = att.COL_ID AND att.USER_ID is null")
             .append(" WHERE 1=1 and (cell.IN_REPORT='Y' or  cell.IN_REPORT is null )  ${condition}").append(getIndexCondtion(map));

        // getIndexCondtion is appended after ${condition} and needs the aliases r and col defined
        // above.
        return JdbcUtil.makeSqlCondition(map, sql.toString());
	 }
	 
	 /**
	  * 数据录入关注配置分页查询的结果
	  * @param map
	  * @return
	  */
	 public String getDataSyncConfigList(Map<String, String> map) {

         final String bankId = map.get("bankId");
         final String dataDate = map.get("dataDate");
         final String attention = map.get("attention");

         StringBuilder sql = new StringBuilder();
         // Uses the same joins and filters as getDataSyncConfigCount. ATTENTION is Y when a shared
         // attention row matched and N otherwise. bankId and dataDate are echoed back as constant
         // columns on every row.
         sql.append("SELECT report.REPORT_ID, report.REPORT_NAME, r.ROW_ID, r.ROW_NAME, ")
             .append("col.COL_ID, col.COL_NAME,caliber.CALIBER_ID, ")
             .append("CASE WHEN att.REPORT_ID IS NULL THEN 'N' ELSE 'Y' END AS ATTENTION, ")
             .append("#{bankId,jdbcType=VARCHAR} AS BANK_ID, ")
             .append("#{dataDate,jdbcType=VARCHAR} AS DATA_DATE ")
             .append("FROM beehive_report report ")
             .append("JOIN beehive_caliber caliber ON report.REPORT_ID = caliber.REPORT_ID AND ")
             .append("#{dataDate,jdbcType=VARCHAR} BETWEEN START_DATE AND END_DATE ")
             .append("JOIN beehive_row r ON caliber.CALIBER_ID = r.CALIBER_ID ")
             .append("JOIN beehive_column col ON caliber.CALIBER_ID = col.CALIBER_ID ")
             .append("LEFT JOIN beehive_cell cell  ON caliber.CALIBER_ID=cell.CALIBER_ID AND " +
                     " r.ROW_ID=cell.ROW_ID  AND col.COL_ID=cell.COL_ID  ")
             .append("Y".equals(attention)? "" : "LEFT ")
             .append("JOIN beehive_cell_attention att ON report.REPORT_ID = att.REPORT_ID  AND caliber.CALIBER_ID=att.CALIBER_ID " +
                     " AND r.ROW_ID = att.ROW_ID AND col.COL_ID = att.COL_ID AND att.USER_ID is null ")
             .append("  WHERE 1=1  and (cell.IN_REPORT='Y' or  cell.IN_REPORT is null )  ${condition}").append(getIndexCondtion(map));
         
         // Keep these joins in step with getDataSyncConfigCount so the page total matches the
         // rows.
         return JdbcUtil.makeSqlCondition(map, sql.toString());
	 }
     
     /**
      * 获取用户设置关注之后无指标的配置分页查询的Count总记录
      * @param map
      * @return
      */
     public String getDataSyncCount(Map<String,String> map ){
         
         final String dataDate = map.get("dataDate");
         final String userId = map.get("userId");
         
         StringBuilder sql = new StringBuilder();
         // Starts from beehive_cell_attention rows and looks up the report, the caliber in force
         // on dataDate, and row and column names. The WHERE test caliber.CALIBER_ID=a.CALIBER_ID
         // drops attention rows with no caliber in force on that date, despite the left joins. The
         // NOT EXISTS drops a shared row (a.USER_ID null) when userId has its own attention row
         // for the same report, row and column. Rows carrying a user id always pass that test.
         sql.append("SELECT COUNT(1) ")
         .append("FROM beehive_cell_attention    a    ")
         .append("left join beehive_report  report  ON a.REPORT_ID=report.REPORT_ID  ")
         .append("left join beehive_caliber caliber ON "
         		+ "report.REPORT_ID = caliber.REPORT_ID AND ")
         .append("#{dataDate,jdbcType=VARCHAR} BETWEEN START_DATE AND END_DATE   AND caliber.CALIBER_ID=a.CALIBER_ID  ")
         .append("left join beehive_row r ON caliber.CALIBER_ID = r.CALIBER_ID  AND  a.ROW_ID=r.ROW_ID ")
         .append("left join beehive_column col ON caliber.CALIBER_ID = col.CALIBER_ID  AND a.COL_ID=col.COL_ID ")
         .append("where ")
         .append("not exists(SELECT * FROM BEEHIVE_CELL_ATTENTION  b where  a.REPORT_ID=b.REPORT_ID  "
         		+ "and a.ROW_ID=b.ROW_ID and a.COL_ID=b.COL_ID and b.USER_ID =")
         .append("#{userId,jdbcType=VARCHAR} and  a.USER_ID is null  )  AND caliber.CALIBER_ID=a.CALIBER_ID  ")
         .append("   ${condition}")
         .append(getIndexCondtion(map));
         
         // The keyword filter from getIndexCondtion tests r and col, which are null for attention
         // rows whose row or column did not match.
         return JdbcUtil.makeSqlCondition(map, sql.toString());
     }
     
     /**
      * 获取用户设置关注之后无指标的配置分页查询
      * @param map
      * @return
      */
     public String getDataSyncList(Map<String,String> map ){
         
         final String userId = map.get("userId");
         final String bankId = map.get("bankId");
         final String dataDate = map.get("dataDate");
         StringBuilder sql = new StringBuilder();
         // Row-level counterpart of getDataSyncCount with the same joins and tests. ATTENTION is Y
         // for a row with a user id and N for a shared row with null USER_ID.
         sql.append("SELECT a.REPORT_ID, report.REPORT_NAME, r.ROW_ID, a.CALIBER_ID ,r.ROW_NAME, col.COL_ID, col.COL_NAME, ")
         .append("CASE WHEN a.USER_ID IS NULL THEN 'N' ELSE 'Y' END  AS ATTENTION, ")
         .append("#{bankId,jdbcType=VARCHAR} AS BANK_ID, ")
         .append("#{dataDate,jdbcType=VARCHAR} AS DATA_DATE ")
         .append("FROM beehive_cell_attention    a    ")
         .append("left join beehive_report  report  ON a.REPORT_ID=report.REPORT_ID  ")
         .append("left join beehive_caliber caliber ON "
         		+ "report.REPORT_ID = caliber.REPORT_ID AND ")
         .append("#{dataDate,jdbcType=VARCHAR} BETWEEN START_DATE AND END_DATE  AND caliber.CALIBER_ID=a.CALIBER_ID  ")
         .append("left join beehive_row r ON caliber.CALIBER_ID = r.CALIBER_ID  AND  a.ROW_ID=r.ROW_ID ")
         .append("left join beehive_column col ON caliber.CALIBER_ID = col.CALIBER_ID  AND a.COL_ID=col.COL_ID ")
         .append("where  ")
         .append("not exists(SELECT * FROM BEEHIVE_CELL_ATTENTION  b where  a.REPORT_ID=b.REPORT_ID "
         		+ "and a.ROW_ID=b.ROW_ID and a.COL_ID=b.COL_ID and b.USER_ID =")
         .append("#{userId,jdbcType=VARCHAR} and  a.USER_ID is null  )   AND caliber.CALIBER_ID=a.CALIBER_ID    ")
         .append("   ${condition} ")
         .append(getIndexCondtion(map));
          return JdbcUtil.makeSqlCondition(map, sql.toString());
     }

    /**
     * 删除用户关注数据同步的配置设置
     * @param cell
     * @return
     */
     public String deleteCellAttention(SyncCell cell){
     	// Deletes one attention row identified by report, row, column and caliber.
     	StringBuffer sql = new StringBuffer("delete ");
 		sql.append("from ").append("beehive_cell_attention");
 		sql.append(" where ").append("REPORT_ID=#{reportId,jdbcType=VARCHAR}")
		.append(" and ").append("ROW_ID=#{rowId,jdbcType=VARCHAR}")
		.append(" and ").append("COL_ID=#{colId,jdbcType=VARCHAR}")
		.append(" and ").append("CALIBER_ID=#{caliberId,jdbcType=VARCHAR}");
 		// An empty userId targets the shared row with null USER_ID, since USER_ID = null would
 		// match nothing. Otherwise only that user's row is removed.
 		if(StringUtil.isEmpty(cell.getUserId())){
 			sql.append("  and ").append("USER_ID is null  ");
 		}else{
 			sql.append("  and ").append("USER_ID= ")
 	 		.append("#{userId,jdbcType=VARCHAR}");
 		}
 		return sql.toString();
     }

    /**
     * 获取审核信息信息
     * @param map
     * @return
     */
    public String queryAuditFlowInfos(Map<String, String> map) {
        StringBuilder sql = new StringBuilder();
        // Joins every bank of the task instance to each of its reports, because beehive_ti_banks
        // matches on system, template and date only. Each report must be enabled and have a
        // caliber, its own or its base report's, in force on the data date. Status and template
        // come through LEFT JOINs, so a report with no status row still appears with null
        // INPUT_STATUS.
        sql.append("SELECT i.TASK_TEMPLATE_ID,i.DATA_DATE,i.REPORT_ID,r.REPORT_NAME,b.BANK_ID,s.INPUT_STATUS,")
                .append("b.INPUT_OWNER,b.REVIEW_OWNER,b.AUDIT_SELF_OWNER,b.AUDIT_SUP_OWNER,p.NEED_REVIEW,p.NEED_AUDIT_SELF,p.NEED_AUDIT_SUP ")
                .append("FROM beehive_ti_reports i ")
                .append("INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id and i.task_template_id=b.task_template_id and i.data_date=b.data_date ")
                .append("INNER JOIN beehive_report r ON r.report_id=i.report_id ")
                .append("AND r.ss_id=i.ss_id AND USING_FLAG='Y' ")
                .append("INNER JOIN beehive_caliber c ON (c.report_id=i.report_id OR c.report_id=r.BASE_REPORT) ")
                .append("AND c.start_date<=i.data_date AND c.end_date >=i.data_date ")
                .append("left JOIN beehive_report_status s ON s.report_id=i.report_id AND ")
                .append("s.bank_id=b.bank_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date ")
                .append("left join beehive_task_template p on p.ss_id=i.ss_id and p.task_template_id=i.task_template_id ")
                .append("WHERE 1=1 ${condition} ");

        return JdbcUtil.makeSqlCondition(map, sql.toString());
    }

    /**
     * 获取审核信息总数
     * @param map
     * @return
     */
    public String queryAuditFlowInfoCount(Map<String, String> map) {
        StringBuilder sql = new StringBuilder();
        // Uses the same inner joins as queryAuditFlowInfos but not its LEFT JOINs. Conditions
        // passed here must not name aliases s or p, which exist only in the list query.
        sql.append("SELECT count(1) FROM beehive_ti_reports i ")
                .append("INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id and i.task_template_id=b.task_template_id and i.data_date=b.data_date ")
                .append("INNER JOIN beehive_report r ON r.report_id=i.report_id ")
                .append("AND r.ss_id=i.ss_id AND USING_FLAG='Y' ")
                .append("INNER JOIN beehive_caliber c ON (c.report_id=i.report_id OR c.report_id=r.BASE_REPORT) ")
                .append("AND c.start_date<=i.data_date AND c.end_date >=i.data_date ")
                .append("WHERE 1=1 ${condition} ");

        return JdbcUtil.makeSqlCondition(map, sql.toString());
    }

    /**
     * 不同统计层级对应的编号列与名称列
     */
    private Map<String, Map<String, String>> CELL_COUNT_MAP;
    {
        // Filled in an instance initializer, so every SqlProvider gets its own map before any
        // builder runs. Level sys groups by SS_ID and SS_NAME; level report uses REPORT_ID as both
        // key and name.
        CELL_COUNT_MAP = new EasyMap()
         .putValue("sys", new EasyMap()
         .putValue("key", "SS_ID").putValue("name", "SS_NAME"))
         .putValue("report", new EasyMap()
         .putValue("key", "REPORT_ID").putValue("name", "REPORT_ID"));
    }

    /**
     * 获取指标个数统计
     * @param map
     * @return
     */
    public String getCellCount(Map<String, String> map) {
        // Counts report cells (row and column pairs) in force on dataDate, either as one total or
        // grouped by system or report.
        StringBuilder sql = new StringBuilder("SELECT ");

        String groupBy = "";
        final String level = map.get("level");
        final String ssId = map.get("ssId");
        final String freq = map.get("freq");
        final String dataDate = map.get("dataDate");

        // level must be blank, sys or report. A blank level leaves out ID, NAME and GROUP BY, so
        // one total row comes back.
        if(StringUtil.isNotBlank(level)) {
            Map<String, String> levelConfig = CELL_COUNT_MAP.get(level);
            String key = levelConfig.get("key");
            String name = levelConfig.get("name");
            sql.append(key).append(" AS ID, ");
            sql.append(name).append(" AS NAME, ");
            groupBy = "GROUP BY " + key + "," + name;
            // For report level, NAME repeats REPORT_ID, so the report name is added as CNAME and
            // to the grouping. The result selects REPORT_ID AS ID, REPORT_ID AS NAME, REPORT_NAME
            // AS CNAME, grouped by REPORT_ID,REPORT_ID,REPORT_NAME.
            if("report".equals(level)) {
                sql.append("REPORT_NAME AS CNAME, ");
                groupBy += ",REPORT_NAME";
            }
        } 
        
        // The inner DISTINCT keeps one row per system, report, row id and column id. Each cell
        // therefore counts once even when several calibers in force on dataDate repeat it.
        sql.append("COUNT(*) AS CT FROM( ")
            .append("SELECT DISTINCT br.SS_ID, s.SS_NAME, br.REPORT_ID, br.REPORT_NAME, r.ROW_ID, c.COL_ID FROM beehive_report br ")
            .append("JOIN jes_sub_system s ON s.SS_ID = br.SS_ID ");
            // The ssId filter sits in the inner join to jes_sub_system, so reports of other
            // systems are removed.
            if(StringUtil.isNotBlank(ssId)) {
                sql.append("AND s.SS_ID=").append("#{ssId,jdbcType=VARCHAR}").append(" ");
            }
            // The NOT EXISTS that follows drops pairs whose beehive_cell row says IN_REPORT N.
            // Pairs without a cell row still count.
            sql.append("JOIN beehive_caliber cb ON cb.REPORT_ID = br.REPORT_ID AND ").append("#{dataDate,jdbcType=VARCHAR}")
            .append(" BETWEEN START_DATE AND END_DATE ")
            .append("JOIN beehive_row r ON r.CALIBER_ID = cb.CALIBER_ID ")
            .append("JOIN beehive_column c ON c.CALIBER_ID = cb.CALIBER_ID ")
            .append("WHERE NOT EXISTS( ")
                .append("SELECT 1 FROM beehive_cell bc WHERE bc.CALIBER_ID = cb.CALIBER_ID AND bc.ROW_ID = r.ROW_ID AND bc.COL_ID = c.COL_ID AND bc.IN_REPORT = 'N') ")
            .append("AND br.SYSTEM_FLAG='Y'");

        // freq
        if (StringUtil.isNotBlank(freq)) {
            // The string value of FrequenceType.cfFrence selects every frequency starting with RH.
            // Any other freq is matched as a suffix, so freq M counts reports with frequency M or
            // RHM.
            if (FrequenceType.cfFrence.getValueString().equals(freq)) {
                sql.append("AND br.REPORT_FREQENCE LIKE 'RH%' ");
            } else {
                sql.append("AND br.REPORT_FREQENCE LIKE CONCAT('%', #{freq,jdbcType=VARCHAR}) ");
            }
        }

        // HGYJ reports are always left out. groupBy, possibly empty, closes the outer query.
        sql.append("AND br.SS_ID<>'HGYJ') t ").append(groupBy);
        return sql.toString();
    }

    /**
     * 获取公式指标个数统计
     * @param map
     * @return
     */
    public String getFormulaCellCount(Map<String, String> map) {
        // Counts distinct cells that carry a formula, taking row and column from beehive_formula,
        // grouped like getCellCount.
        StringBuilder sql = new StringBuilder("SELECT ");

        String groupBy = "";
        final String level = map.get("level");
        final String ssId = map.get("ssId");
        final String freq = map.get("freq");
        final String dataDate = map.get("dataDate");
        final String filterModify = map.get("filterModify");
        final String formulaType = map.get("formulaType");

        if(StringUtil.isNotBlank(level)) {
            Map<String, String> levelConfig = CELL_COUNT_MAP.get(level);
            String key = levelConfig.get("key");
            String name = levelConfig.get("name");
            sql.append(key).append(" AS ID, ").append(name).append(" AS NAME, ");
            // For report level, key and name are both REPORT_ID, so the column is grouped once.
            // Level sys groups by SS_ID,SS_NAME.
            if(key.equals(name)) {
                groupBy = "GROUP BY " + key;
            } else {
                groupBy = "GROUP BY " + key + "," + name;
            }
        }

        sql.append("COUNT(*) AS CT FROM( ")
            .append("SELECT DISTINCT br.SS_ID, s.SS_NAME, br.REPORT_ID, br.REPORT_NAME, f.ROW_ID, f.COL_ID FROM beehive_report br ")
            .append("JOIN jes_sub_system s ON s.SS_ID = br.SS_ID ");
        if(StringUtil.isNotBlank(ssId)) {
            sql.append("AND s.SS_ID=").append("#{ssId,jdbcType=VARCHAR}").append(" ");
        }
        sql.append("JOIN beehive_caliber cb ON cb.REPORT_ID = br.REPORT_ID AND ").append("#{dataDate,jdbcType=VARCHAR}")
            .append(" BETWEEN START_DATE AND END_DATE ")
            .append("JOIN beehive_formula f ON cb.CALIBER_ID = f.CALIBER_ID AND  ");
        // formulaType init counts init and calc_reports formulas, and calc counts only calc. Any
        // other or missing value counts all three types.
        if("init".equals(formulaType)) {
        	sql.append("(CALC_TYPE = 'init' OR CALC_TYPE = 'calc_reports') ");
        } else if("calc".equals(formulaType)) {
        	sql.append("CALC_TYPE = 'calc' ");
        } else {
        	sql.append("(CALC_TYPE = 'calc' OR CALC_TYPE = 'calc_reports' OR CALC_TYPE = 'init') ");
        }
        sql.append("WHERE NOT EXISTS( ")
            .append("SELECT 1 FROM beehive_cell bc WHERE bc.CALIBER_ID = cb.CALIBER_ID AND bc.ROW_ID = f.ROW_ID AND bc.COL_ID = f.COL_ID AND bc.IN_REPORT = 'N') ")
            .append("AND br.SYSTEM_FLAG='Y' ");
        
        // exclude modified cells
        if(StringUtil.isNotBlank(filterModify)) {
            // With filterModify set, any cell with a history row for this report, row, column and
            // dataDate is left out.
            sql.append("AND NOT EXISTS( ")
                .append("SELECT 1 FROM beehive_data_history h WHERE h.REPORT_ID = br.REPORT_ID AND h.ROW_ID = f.ROW_ID AND h.COL_ID = f.COL_ID AND h.DATA_DATE = ")
                .append("#{dataDate,jdbcType=VARCHAR}")
            .append(") ");
        }

        // freq
        if (StringUtil.isNotBlank(freq)) {
            if (FrequenceType.cfFrence.getValueString().equals(freq)) {
                sql.append("AND br.REPORT_FREQENCE LIKE 'RH%' ");
            } else {
                sql.append("AND br.REPORT_FREQENCE LIKE CONCAT('%', #{freq,jdbcType=VARCHAR}) ");
            }
        }
        // Ends the same way as getCellCount: HGYJ reports are excluded, then the optional grouping
        // is appended.
        sql.append("AND br.SS_ID<>'HGYJ') t ").append(groupBy);
        return sql.toString();
    }

    /**
     * 获取修改指标个数
     * @param map
     * @return
     */
    public String getModifyCellCount(Map<String, String> map) {
        // Counts distinct cells edited on dataDate, grouped by system or report.
        StringBuilder sql = new StringBuilder("SELECT ");

        String groupBy = "";
        final String level = map.get("level");
        final String ssId = map.get("ssId");
        final String freq = map.get("freq");
        final String dataDate = map.get("dataDate");

        if(StringUtil.isNotBlank(level)) {
            Map<String, String> levelConfig = CELL_COUNT_MAP.get(level);
            String key = levelConfig.get("key");
            String name = levelConfig.get("name");
            sql.append(key).append(" AS ID, ").append(name).append(" AS NAME, ");
            if(key.equals(name)) {
                groupBy = "GROUP BY " + key;
            } else {
                groupBy = "GROUP BY " + key + "," + name;
            }
        }

        // Counts distinct edited cells per report and system. History rows with MODIFY_TYPE modify
        // or excelImport on dataDate qualify.
        sql.append("COUNT(*) AS CT FROM( ")
            .append("SELECT DISTINCT h.REPORT_ID, h.ROW_ID, h. COL_ID, r.SS_ID, r.REPORT_NAME, s.SS_NAME FROM beehive_data_history h ")
           .append("JOIN beehive_report r ON r.REPORT_ID = h.REPORT_ID AND r.SS_ID<>'HGYJ' AND r.SYSTEM_FLAG='Y' ")
           .append("JOIN beehive_caliber cb ON cb.REPORT_ID = r.REPORT_ID AND ").append("#{dataDate,jdbcType=VARCHAR}")
            .append(" BETWEEN START_DATE AND END_DATE ");
        // freq
        if (StringUtil.isNotBlank(freq)) {
            // This frequency test lands in the caliber join's ON clause. For an inner join it
            // filters the same rows a WHERE would.
            if (FrequenceType.cfFrence.getValueString().equals(freq)) {
                sql.append("AND r.REPORT_FREQENCE LIKE 'RH%' ");
            } else {
                sql.append("AND r.REPORT_FREQENCE LIKE CONCAT('%', #{freq,jdbcType=VARCHAR}) ");
            }
        }

        // The formula join matches on caliber only. It requires the report's caliber in force on
        // dataDate to hold at least one init or calc_reports formula, and it repeats each history
        // row once per such formula. The DISTINCT above folds those repeats.
        sql.append("JOIN beehive_formula f ON cb.CALIBER_ID = f.CALIBER_ID AND (CALC_TYPE = 'init' OR CALC_TYPE = 'calc_reports') ")
           .append("JOIN jes_sub_system s ON s.SS_ID = r.SS_ID ");
        // The system filter is part of the inner join to jes_sub_system.
        if(StringUtil.isNotBlank(ssId)) {
            sql.append("AND s.SS_ID=").append("#{ssId,jdbcType=VARCHAR}").append(" ");
        }
        sql.append("WHERE h.MODIFY_TYPE in ('modify', 'excelImport') and h.DATA_DATE = ").append("#{dataDate,jdbcType=VARCHAR}").append(" ")
        .append(") t ").append(groupBy);
        return sql.toString();
    }
   /**
    *  通过表名动态查询数据信息
    * @param map
    * @return
    */
    public String selectZbDataByTableName(Map<String, String> map) {

        // A table name cannot be a bound #{...} parameter, so tableName is written into the text
        // only after checkTableName passes it. Date, bank and indicator stay bound.
        String tableName=map.get("tableName");
        String dataDate=map.get("dataDate");
        String bankId=map.get("bankId");
        String zb=map.get("zb");
       StringBuilder sql = new StringBuilder(" SELECT OBJECT_ID, DATA_DATE, INDEX_ID,  V0, V1, V2, V3, V4, V5, V6, V7, V8, V9 FROM  ");
       sql.append("  "+checkTableName(tableName));
       sql.append(" WHERE  DATA_DATE =#{dataDate,jdbcType=VARCHAR}").append(" AND OBJECT_ID=#{bankId,jdbcType=VARCHAR}").append("  AND INDEX_ID=#{zb,jdbcType=VARCHAR}");
       return sql.toString();
    }

    private String checkTableName(String tableName) {
        // Accepts one or two runs of word characters (letters, digits, underscore) joined by a
        // single dot, such as T_DATA or SCHEMA.T_DATA. Null, a.b.c, or names with spaces or quotes
        // throw IllegalArgumentException, and no SQL is returned.
        if (tableName == null || !tableName.matches("\\w+(\\.\\w+)?")) {
            throw new IllegalArgumentException("Invalid table name: " + tableName);
        }
        return tableName;
    }
    
    /**
     * 查询当前所有可录入的报表(包含了给部门配置的权限相关信息)
     * @param map
     * @return
     */
    public String selectMyReportsByInputStatus(Map<String, String> map) {
    	
        // These values reach the SQL only through the #{...} markers. isNull alone changes the
        // shape of the text.
        final String userId=map.get("userId");
        final String bankId=map.get("bankId");
        final String isNull=map.get("isNull");
        final String ssId=map.get("ssId");
        StringBuilder sql = new  StringBuilder();
        // The user must hold TASK_TPL authority on the instance's template, and the instance
        // status must be null or not FINISH. The status LEFT JOIN matches a row whose BANK_ID or
        // BANK_STEP equals bankId, so reports the bank has not started appear with null status.
        // The ti_banks join requires bankId to be a bank of that instance. The report must be
        // enabled, with a caliber of its own or of its base report in force on the data date.
        // DISTINCT removes rows the joins repeat with identical values.
        sql.append("select  DISTINCT  i.SS_ID,   i.TASK_TEMPLATE_ID,   i.DATA_DATE,   i.REPORT_ID,  r.REPORT_NAME, ") 
        	.append(" r.LENGTH_FLAG,   r.CAN_FORCE_SUBMIT,   r.NEED_TOTAL_VERIFY,  r.COUNT_DEPT,   r.STATUS1 AS DEPT_ID, ") 
            .append(" c.CALIBER_ID,  ")
           	.append(" s.BANK_ID, "). append(" s.BANK_STEP,   ")
           	.append("  s.INPUT_STATUS,   s.FORCE_SUBMIT,  s.FORCE_DESC, ") 
           	.append("  s.VERIFY_STATUS,  s.TOTAL_VERIFT_STATUS,   s.WARNING_STATUS,  s.WARNING_DESC, ")
           	.append("  s.SUBMIT_USER,    s.SUBMIT_TIME,   s.REVIEW_USER,   s.REVIEW_TIME,  s.AUDIT_SELF_USER, ") 
           	.append(" s.AUDIT_SELF_TIME,  s.AUDIT_SUP_USER, ")
           	.append("  s.AUDIT_SUP_TIME,   s.STATUS1,   s.STATUS2,    s.DEPT1, " + "  s.DEPT2,  ")
           	.append(" s.DEPT3,   s.DEPT4,    s.DEPT5,    s.DEPT6,  ") 
           	.append(" s.DEPT7,  ") 
           	.append("s.DEPT8,   s.DEPT9,")
           	.append(" s.LAST_WF_OPER, s.BACK_OUT_TIMES, s.SAVE_LOCK , ")
           	.append("t2.SYS_AUD_DEADLINE , ")
           	.append("t2.SYS_REP_DEADLINE,")
           	.append("t5.INNER_LAST_DATE ")
           	.append(" from beehive_ti_reports i  ")
            .append("INNER JOIN   jes_res_authority t1  on   i.SS_ID = t1.SS_ID  AND i.TASK_TEMPLATE_ID = t1.RES_IMP_ID  AND t1.RES_ID = 'TASK_TPL'  ")
            .append("INNER JOIN  beehive_task_instance  t2  ON i.SS_ID = t2.SS_ID  AND i.TASK_TEMPLATE_ID = t2.TASK_TEMPLATE_ID   and  i.DATA_DATE=t2.DATA_DATE ")
            .append("LEFT JOIN  beehive_report_status s  ON  s.report_id=i.report_id  AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND ")
            .append("s.data_date=i.data_date AND ( s.BANK_ID =#{bankId,jdbcType=VARCHAR}  or  s.BANK_STEP= #{bankId,jdbcType=VARCHAR} )")
            .append("INNER JOIN  beehive_ti_banks t5  ON  i.SS_ID = t5.SS_ID  AND i.TASK_TEMPLATE_ID = t5.TASK_TEMPLATE_ID  ")
            .append("AND i.DATA_DATE = t5.DATA_DATE   AND  t5.BANK_ID=#{bankId,jdbcType=VARCHAR} ")
            .append("INNER JOIN  beehive_report r ON  r.report_id=i.report_id AND r.ss_id=i.ss_id AND USING_FLAG='Y' ")
            .append("INNER JOIN   beehive_caliber c ON  (  c.report_id=i.report_id OR  c.report_id=r.BASE_REPORT) AND ")
            .append("c.start_date<=i.data_date AND c.end_date >=i.data_date ")
            .append("where   i.ss_id=#{ssId,jdbcType=VARCHAR}  ")
          	.append("  AND  t1.USER_ID=#{userId,jdbcType=VARCHAR}  ")
            .append(" AND ( t2.TASK_STATUS IS NULL  OR  t2.TASK_STATUS != 'FINISH')  ")
       	    .append(StringUtil.isNotEmpty(isNull) ? " AND ( 1=1 ${condition} " : " ${condition}  ");
            // With isNull set, the text becomes AND ( 1=1 <condition> OR s.INPUT_STATUS is null ).
            // Because AND binds tighter than OR, a condition such as AND s.INPUT_STATUS='X'
            // returns rows with status X plus rows with no status. Without isNull, the condition
            // is appended as is.
            if(StringUtil.isNotEmpty(isNull)){
            	sql.append(" OR s.INPUT_STATUS is null )  ");
          }
            // Rows are ordered by data date, then report.
            sql.append("ORDER BY i.DATA_DATE, i.REPORT_ID");
           return  JdbcUtil.makeSqlCondition(map, sql.toString());
    }

    /**
     * 查询所有可录入的报表(包含了给部门配置的权限相关信息)的条数
     * @param map
     * @return
     */
    public String selectMyEndReportsByInputStatusCount(Map<String, String> map) {
    	
    	final String userId=map.get("userId");
        final String bankId=map.get("bankId");
        final String isNull=map.get("isNull");
        final String ssId=map.get("ssId");
        StringBuilder sql = new  StringBuilder();
        // Count form of selectMyReportsByInputStatus, with the same joins, filters and isNull
        // grouping. It counts joined rows without that query's DISTINCT.
        sql.append("select  count(*)  ")
           	.append("   from beehive_ti_reports i  ")
            .append("INNER JOIN   jes_res_authority t1  on   i.SS_ID = t1.SS_ID  AND i.TASK_TEMPLATE_ID = t1.RES_IMP_ID  AND t1.RES_ID = 'TASK_TPL'  ")
            .append("INNER JOIN  beehive_task_instance  t2  ON i.SS_ID = t2.SS_ID  AND i.TASK_TEMPLATE_ID = t2.TASK_TEMPLATE_ID   and  i.DATA_DATE=t2.DATA_DATE ")
            .append("LEFT JOIN  beehive_report_status s  ON  s.report_id=i.report_id  AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND ")
            .append("s.data_date=i.data_date AND (s.BANK_ID =#{bankId,jdbcType=VARCHAR}  or  s.BANK_STEP= #{bankId,jdbcType=VARCHAR} )")
            .append("INNER JOIN  beehive_ti_banks t5  ON  i.SS_ID = t5.SS_ID  AND i.TASK_TEMPLATE_ID = t5.TASK_TEMPLATE_ID  ")
            .append("AND i.DATA_DATE = t5.DATA_DATE   AND  t5.BANK_ID=#{bankId,jdbcType=VARCHAR} ")
            .append("INNER JOIN  beehive_report r ON  r.report_id=i.report_id AND r.ss_id=i.ss_id AND USING_FLAG='Y' ")
            .append("INNER JOIN   beehive_caliber c ON  (  c.report_id=i.report_id OR  c.report_id=r.BASE_REPORT) AND ")
            .append("c.start_date<=i.data_date AND c.end_date >=i.data_date ")
            .append("where   i.ss_id=#{ssId,jdbcType=VARCHAR}  ")
          	.append("  AND  t1.USER_ID=#{userId,jdbcType=VARCHAR}  ")
            .append(" AND ( t2.TASK_STATUS IS NULL  OR  t2.TASK_STATUS != 'FINISH')  ")
       	    .append(StringUtil.isNotEmpty(isNull) ? " AND ( 1=1 ${condition} " : " ${condition}  ");
            // Closes the parenthesis opened with AND ( 1=1 when isNull is set, exactly as in the
            // list query.
            if(StringUtil.isNotEmpty(isNull)){
            	sql.append(" OR s.INPUT_STATUS is null )  ");
          }
           return  JdbcUtil.makeSqlCondition(map, sql.toString());
    }

    /**
     * The data-date test sits in the LEFT JOIN's ON clause, so every template matching the
     * conditions is listed, with null instance columns when it has no instance for dataDate. The
     * CASE maps INPUT or FINISH to 已跑完, INIT to 正在跑..., null or empty to 未跑, and any other status
     * to an empty string.
     */
    public String getBatchList(Map<String, String> map){
        final String dataDate=map.get("dataDate");

        StringBuilder sql=new StringBuilder(
        "SELECT" +
                " tt.TASK_TEMPLATE_ID," +
                "tt.TASK_TEMPLATE_NAME," +
                "tt.TASK_FREQUENCE,"+
                "t.TASK_STATUS ," +
                "t.DATA_DATE," +
                "CASE " +
                "WHEN t.TASK_STATUS = 'INPUT' OR t.TASK_STATUS = 'FINISH' THEN '已跑完'" +
                " WHEN t.TASK_STATUS='INIT' THEN '正在跑...'" +
                " WHEN t.TASK_STATUS is null OR t.TASK_STATUS='' THEN '未跑' " +
                "ELSE ''" +
                " END BATCH_STATUS" +
                " FROM" +
                " beehive_task_template  tt" +
                " left join BEEHIVE_TASK_INSTANCE  t" +
                " on tt.TASK_TEMPLATE_ID = t.TASK_TEMPLATE_ID AND tt.SS_ID = t.SS_ID AND t.Data_date =#{dataDate,jdbcType=VARCHAR} "+
                "  WHERE (1=1) ${condition}");
        return JdbcUtil.makeSqlCondition(map, sql.toString());
    }
    
    /**
     * Lists report id, name, system and frequency. Filtering comes only from the map through
     * makeSqlCondition.
     */
    public String getReportListBySsId(Map<String, String> map){
    	StringBuilder sql=new StringBuilder(
        "SELECT" +
                " REPORT_ID," +
                " REPORT_NAME," +
                " SS_ID," +
                " REPORT_FREQENCE" +
                " FROM " +
                " beehive_report" +
                " where (1=1) ${condition}");
        return JdbcUtil.makeSqlCondition(map, sql.toString());
    }

    /**
     * Returns an empty string when INDEX_NAME is empty. Otherwise it builds a substring match of
     * INDEX_NAME against row id, row name, column name or column id; for example, INDEX_NAME loan
     * matches a row named loan balance. The aliases r and col must exist in the calling query, as
     * they do in the four data-sync builders.
     */
    private String getIndexCondtion(Map<String, String> map){
    	String condition = "";
    	if(StringUtil.isNotEmpty(map.get("INDEX_NAME"))){
    		String pattern = "CONCAT(CONCAT('%', #{INDEX_NAME,jdbcType=VARCHAR}), '%')";
    		condition = " AND ( r.ROW_ID like "+pattern+" OR r.ROW_NAME like "+pattern+" " +
    				"OR col.COL_NAME like "+pattern+" OR col.COL_ID like "+pattern+")";
    	}
    	return condition;
    }
    
    /**
     * Reads memo flags of beehive_fill_memo_flag filtered only by what the map supplies through
     * makeSqlCondition.
     */
    public String selectByMemoFlagKey(Map<String,String> map) {
		return JdbcUtil.makeSqlCondition(map,
				"select REPORT_ID,BANK_ID,DATA_DATE,ROW_ID,COL_ID,SUB_KEY,FOR_WHAT from beehive_fill_memo_flag where (1=1) ${condition}");
	}
}
