/*
 * Queries and bulk-updates the bank rows of a whole task template in beehive_tt_banks, where the
 * extending mapper works one row at a time. Lookups return the bank IDs or the full rows of one
 * ssId and taskTemplateId pair. The two tree queries inner-join those rows with jes_inst, or with
 * jes_summary_all filtered by summary type. A left join on parent_inst_id fills PARENT_INST_ID
 * only when the parent is also bound to the template. For example, if A's parent is not bound and
 * B's parent is A, the rows are (A, null) and (B, A), so A acts as a root; ordering by parent then
 * institution keeps siblings together.
 */
package jes.ioc.dao.beehive;

import java.util.List;
import java.util.Map;

import jes.beehive.entity.TaskTemplateBanks;
import jes.beehive.entity.TaskTemplateBanksKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

/**
 * Both batchSetDutyOfficer methods set each owner column to the smallest USER_ID among users whose
 * INST_ID is the row's bank and who hold the given role in that ssId. A user holds the role either
 * directly (MEMBER_TYPE 'P' matching the user ID) or through a department ('D' matching
 * DEPART_ID). The Oracle form uses correlated subqueries, so a bank with no matching user gets
 * NULL in that column. The MySQL form inner-joins four grouped subqueries, so a bank lacking a
 * user for any one of the four roles is left unchanged. getRoleBySsId lists the roles a caller can
 * pass in.
 */
public interface TaskTemplateBanksMapperDAO {
	
	 	/**
	 	 * Matches only ssId and taskTemplateId, so the key's bankId is ignored and every bank row
	 	 * of the template is removed. It returns the count deleted, which is 0 when the template
	 	 * has none.
	 	 */
	 	@Delete({
	        "delete from beehive_tt_banks",
	        "where SS_ID =#{ssId,jdbcType=VARCHAR}",
	          "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}"
	    })
	    int deleteByPrimary(TaskTemplateBanksKey key);
	
	    /**
	     * 根据遍历出来的批量taskTemplate查询出所有的bankId
	     * @param parmas(taskTemplateId,ssId)
	     */
	    @Select({
	    	"select BANK_ID from beehive_tt_banks t where SS_ID = #{ssId,jdbcType=VARCHAR}",
            "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}"})
	    public List<String> queryBankIdsByTaskTemp(Map<String,String> parmas);
	    
	    /**
	     * 根据模板ID和SsId 查询模板-银行 直接对应关系
	     * @param ssId
	     * @param taskTemplateId
	     */
	    @ResultMap("BaseResultMap")
	    @Select({
	        "select",
	        "SS_ID, TASK_TEMPLATE_ID, BANK_ID, INPUT_OWNER, INNER_LAST_OFFSET, REVIEW_OWNER, ",
	        "AUDIT_SELF_OWNER, AUDIT_SUP_OWNER, STATUS1, STATUS2",
	        "from beehive_tt_banks",
	        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
	          "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}"
	    })
	    public List<TaskTemplateBanks> queryByTempalteIdAndSsId( @Param(value="ssId")String ssId ,
	    		@Param(value="taskTemplateId") String taskTemplateId);
	    
	// ===========================================汇总 统计银行==========================================================================

	    /**
	     * 根据模板ID 和sysId 继续排出不属于当前模板的 汇总银行
	     * 按照模板进行条件查询
	     * @param ssId 体系ID
	     * @param taskTemplateId 模板ID
	     * @param summaryTypeId
	     */
	    @Select("select distinct i.INST_ID,t2.BANK_ID as PARENT_INST_ID" 
		        +	",t1.INNER_LAST_OFFSET,t1.INPUT_OWNER,t1.REVIEW_OWNER,t1.AUDIT_SELF_OWNER,t1.AUDIT_SUP_OWNER"
		        + " from  (select * from jes_summary_all where type_id=#{summaryTypeId,jdbcType=VARCHAR}) i"
		        + " inner join (select * from beehive_tt_banks t where t.ss_id=#{ssId,jdbcType=VARCHAR} and"
		        + " t.task_template_id=#{taskTemplateId,jdbcType=VARCHAR} ) t1"
		        + " on i.inst_id =t1.bank_id"
		        + " left join (select * from beehive_tt_banks t where t.ss_id=#{ssId,jdbcType=VARCHAR} and"
		        + " t.task_template_id=#{taskTemplateId,jdbcType=VARCHAR} ) t2 on i.parent_inst_id=t2.bank_id"
		        + " order by t2.BANK_ID,i.inst_id")
	    public List<Map<String, String>> getSummaryInstTreeByTemplate(@Param(value = "ssId") String ssId, @Param(value = "taskTemplateId") String taskTemplateId,@Param(value = "summaryTypeId") String summaryTypeId);

	    // ===========================================机构部门树==========================================================================	    
	    
	    /**
	     * 按照模板进行条件查询,查找机构对应关系. 即使没有选择模板,也不会影响. 因为总机构是不变的.
	     * @param ssId 体系ID
	     * @param taskTemplateId 模板ID
	     */
	    @Select("select distinct i.INST_ID,t2.BANK_ID as PARENT_INST_ID" 
	        +	",t1.INNER_LAST_OFFSET,t1.INPUT_OWNER,t1.REVIEW_OWNER,t1.AUDIT_SELF_OWNER,t1.AUDIT_SUP_OWNER"
	        + " from jes_inst i"
	        + " inner join"
	        + "(select * from beehive_tt_banks t where t.ss_id= #{ssId,jdbcType=VARCHAR}  and t.task_template_id=#{taskTemplateId,jdbcType=VARCHAR} ) t1"
	        + " on i.inst_id =t1.bank_id"
	        + " left join (select * from beehive_tt_banks t where t.ss_id= #{ssId,jdbcType=VARCHAR} and"
	        + " t.task_template_id=#{taskTemplateId,jdbcType=VARCHAR} )"
	        + " t2 on i.parent_inst_id=t2.bank_id "
	        + " order by t2.bank_id,i.inst_id"
	        )
	    public List<Map<String, String>> getInstTreeByTemplate(@Param(value="ssId") String ssId, @Param(value="taskTemplateId") String taskTemplateId);

	    /**
	     * 批量设置责任人 获取每个角色列表
	     */
	    @Select("select r.ROLE_ID,r.ROLE_NAME from jes_auth_role r where r.SS_ID=#{ssId,jdbcType=VARCHAR}")
	    public List<Map<String, Object>> getRoleBySsId(@Param(value="ssId") String ssId);

	    // for oracle
	    @Select("update beehive_tt_banks tb" 
	    		+ "  set INPUT_OWNER=("
	    					  + " SELECT min(u.USER_ID) from jes_user u "
	    					  + "INNER JOIN jes_role_member m "
	    					  + "on  m.ROLE_ID=#{input,jdbcType=VARCHAR} "
	    					  + "and m.ss_id=#{ssId,jdbcType=VARCHAR} "
	    					  + "and (( m.MEMBER_TYPE='P'  and m.ROLE_MEMBER=u.user_id) "
	    					  + "OR( m.MEMBER_TYPE='D'  and m.ROLE_MEMBER=u.DEPART_ID)) "
	    					  + "WHERE u.INST_ID=tb.bank_id ),"
	    					  + " REVIEW_OWNER=(SELECT min(u.USER_ID) from jes_user u "
	    					  + "INNER JOIN jes_role_member m "
	    					  + "on  m.ROLE_ID=#{review,jdbcType=VARCHAR} "
	    					  + "and m.ss_id=#{ssId,jdbcType=VARCHAR} "
	    					  + "and (( m.MEMBER_TYPE='P'  and m.ROLE_MEMBER=u.user_id) " 
	    					  + "OR( m.MEMBER_TYPE='D'  and m.ROLE_MEMBER=u.DEPART_ID)) " 
	    					  + "WHERE u.INST_ID=tb.bank_id ),"
	    					  + " AUDIT_SELF_OWNER=(SELECT min(u.USER_ID) from jes_user u " 
	    					  + "INNER JOIN jes_role_member m " 
	    					  + "on  m.ROLE_ID=#{auditSelf,jdbcType=VARCHAR} " 
	    					  + "and m.ss_id=#{ssId,jdbcType=VARCHAR} "
	    					  + "and (( m.MEMBER_TYPE='P'  and m.ROLE_MEMBER=u.user_id) " 
	    					  + "OR( m.MEMBER_TYPE='D'  and m.ROLE_MEMBER=u.DEPART_ID)) " 
	    					  + "WHERE u.INST_ID=tb.bank_id ),"
	    					  + " AUDIT_SUP_OWNER=(SELECT min(u.USER_ID) from jes_user u "
	    					  + "INNER JOIN jes_role_member m "
	    					  + "on  m.ROLE_ID=#{auditSup,jdbcType=VARCHAR} "
	    					  + "and m.ss_id=#{ssId,jdbcType=VARCHAR} "
	    					  + "and (( m.MEMBER_TYPE='P'  and m.ROLE_MEMBER=u.user_id) " 
	    					  + "OR( m.MEMBER_TYPE='D'  and m.ROLE_MEMBER=u.DEPART_ID)) " 
	    					  + "WHERE u.INST_ID=tb.bank_id )"  
        	+ " where tb.SS_ID=#{ssId,jdbcType=VARCHAR} "
        	+ "and tb.TASK_TEMPLATE_ID=#{taskTemplateId,jdbcType=VARCHAR} ")
	    public List<Map<String, String>> batchSetDutyOfficerForOracel(@Param(value="ssId")String ssId, 
	    						@Param(value="taskTemplateId")String taskTemplateId,
	    			    		@Param(value="input")String input, 
	    					    @Param(value="review")String review, 
	    						@Param(value="auditSelf")String auditSelf,
	    						@Param(value="auditSup")String auditSup );
	    
	    // for mysql
	    @Select("update beehive_tt_banks tb "
	    		+ " inner join  (SELECT u.INST_ID, MIN(u.USER_ID) as user_id from jes_user u "
	    					  + "INNER JOIN jes_role_member m "
	    					  + "on  m.ROLE_ID=#{input,jdbcType=VARCHAR} "
	    					  + "and m.ss_id=#{ssId,jdbcType=VARCHAR} "
	    					  + "and (( m.MEMBER_TYPE='P'  and m.ROLE_MEMBER=u.user_id) "
	    					  + "OR( m.MEMBER_TYPE='D'  and m.ROLE_MEMBER=u.DEPART_ID)) "
	    					  + "group by inst_id) i "
	    					  + "on i.INST_ID=tb.bank_id "
	    		+ "inner join  (SELECT u.INST_ID, MIN(u.USER_ID) as user_id from jes_user u "
				  + "INNER JOIN jes_role_member m "
				  + "on  m.ROLE_ID=#{review,jdbcType=VARCHAR} "
				  + "and m.ss_id=#{ssId,jdbcType=VARCHAR} "
				  + "and (( m.MEMBER_TYPE='P'  and m.ROLE_MEMBER=u.user_id) " 
				  + "OR( m.MEMBER_TYPE='D'  and m.ROLE_MEMBER=u.DEPART_ID)) " 
				  + "group by inst_id) r "
				  + "on r.INST_ID=tb.bank_id "
				  + "inner join  (SELECT u.INST_ID, MIN(u.USER_ID) as user_id from jes_user u " 
				  + "INNER JOIN jes_role_member m " 
				  + "on  m.ROLE_ID=#{auditSelf,jdbcType=VARCHAR} " 
				  + "and m.ss_id=#{ssId,jdbcType=VARCHAR} "
				  + "and (( m.MEMBER_TYPE='P'  and m.ROLE_MEMBER=u.user_id) " 
				  + "OR( m.MEMBER_TYPE='D'  and m.ROLE_MEMBER=u.DEPART_ID)) " 
				  + "group by inst_id) a "
				  + "on a.INST_ID=tb.bank_id "
				  + "inner join  (SELECT u.INST_ID, MIN(u.USER_ID) as user_id from jes_user u "
				  + "INNER JOIN jes_role_member m "
				  + "on  m.ROLE_ID=#{auditSup,jdbcType=VARCHAR} "
				  + "and m.ss_id=#{ssId,jdbcType=VARCHAR} "
				  + "and (( m.MEMBER_TYPE='P'  and m.ROLE_MEMBER=u.user_id) " 
				  + "OR( m.MEMBER_TYPE='D'  and m.ROLE_MEMBER=u.DEPART_ID)) " 
				  + "group by inst_id) s "
				  + "on s.INST_ID=tb.bank_id "
				  + "set INPUT_OWNER= i.USER_ID," 
				  + " REVIEW_OWNER= r.USER_ID," 
				  + " AUDIT_SELF_OWNER= a.USER_ID," 
				  + " AUDIT_SUP_OWNER= s.USER_ID "
				  + "where tb.SS_ID=#{ssId,jdbcType=VARCHAR} "
				  + "and tb.TASK_TEMPLATE_ID=#{taskTemplateId,jdbcType=VARCHAR}  ")
	    public List<Map<String, String>> batchSetDutyOfficerForMysql( @Param(value="ssId")String ssId, 
				    						@Param(value="taskTemplateId")String taskTemplateId,
				    			    		@Param(value="input")String input, 
				    					    @Param(value="review")String review, 
				    						@Param(value="auditSelf")String auditSelf,
				    						@Param(value="auditSup")String auditSup );
}
