/*
 * Read queries over task templates, and over the institutions that have task instances for a
 * template and a data date, plus the writes that link roles to a template. The paged list and its
 * count get their SQL from SqlProvider at run time. Four queries return child and parent pairs: a
 * parent is filled only when the parent institution also has a matching task instance, so a caller
 * can assemble a tree from them. The Asyn queries return one level at a time for a given node.
 * Role links are kept in jes_role_resource under RES_ID 'TASK_TPL', which is the value
 * getCheckedRole reads.
 */
package jes.ioc.dao.beehive;

import java.util.List;
import java.util.Map;

import jes.beehive.entity.TaskTemplate;
import jes.tools.ParentChild;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.type.JdbcType;

public interface TaskTemplateMapperDAO {
	
	/**
	 * SqlProvider.getTaskTemplates builds the SQL from the filter map. MyBatis takes the RowBounds
	 * argument out of the parameters and uses it for offset and limit, so the provider sees only
	 * the map. Rows map through MapWithSummaryTypeName, which also carries the summary type name.
	 */
	@SelectProvider(type = SqlProvider.class, method = "getTaskTemplates")
	@ResultMap("MapWithSummaryTypeName")
	public List<TaskTemplate> getTaskTemplates(final RowBounds rb,
			final Map<String, String> map);


	/**
	 * Counts rows with the SQL built by SqlProvider.selectTemplatesCount from the same kind of
	 * filter map.
	 */
	@SelectProvider(type = SqlProvider.class, method = "selectTemplatesCount")
	public int selectTemplatesCount(final Map<String, String> map);
	
	/**
	 * Has no SS_ID filter, so templates of every SS_ID come back together, ordered by task_batch.
	 */
	@Select("select * from beehive_task_template order by task_batch")
	@ResultMap("BaseResultMap")
	public List<TaskTemplate> getAllTaskTemplate();
	
	
	/**
	 * The left join keeps a template whose summary type has no row in jes_inst_summary_types. For
	 * such a template the CASE puts a fixed literal label in summary_type_name. The result is a
	 * list, so no match gives an empty list rather than null.
	 */
	@ResultMap("MapWithSummaryTypeName")
	@Select("select t.*,case when s.summary_type_name is null then '行政机构' else s.summary_type_name end as summary_type_name from " +
			"beehive_task_template t left join jes_inst_summary_types s on s.ss_id=t.ss_id and " +
			"s.summary_type_id=t.summary_type_id where t.ss_id=#{ssId,jdbcType=VARCHAR} and " +
			"t.TASK_TEMPLATE_ID=#{taskTemplateId,jdbcType=VARCHAR}")
	public List<TaskTemplate> getTaskTemplateByTaskTemplateId(Map<String, String> params);
	
	
	/**
	 * Light rows for a selection list: only five columns, as maps, for one SS_ID, ordered by
	 * template id.
	 */
	@Select("select SS_ID,TASK_TEMPLATE_ID,TASK_TEMPLATE_NAME,TASK_FREQUENCE,SUMMARY_TYPE_ID from " +
			"beehive_task_template where ss_id=#{ssId,jdbcType=VARCHAR} order by task_Template_Id")
	public List<Map<String,String>> getTaskTemplatesForCombo(String ssId);
	
	/**
	 * Children are the institutions of type summaryTypeId that have a task instance for the
	 * template and dataDate. The left join supplies a parent only when that parent also has such
	 * an instance; otherwise the parent is null and the child acts as a root. DISTINCT removes
	 * repeats when one institution has several matching instances.
	 */
	@Select("select distinct i.inst_id,t2.INST_ID as parent_inst_id from " +
			"(select * from jes_summary_all where type_id=#{summaryTypeId,jdbcType=VARCHAR}) i inner join(select * from " +
			"beehive_task_inst t where t.ss_id=#{ssId,jdbcType=VARCHAR} and t.task_template_id=#{taskTemplateId,jdbcType=VARCHAR} and t.data_date=#{dataDate,jdbcType=VARCHAR} ) " +
			"t1 on i.inst_id =t1.INST_ID " +
			"left join (select * from beehive_task_inst t where t.ss_id=#{ssId,jdbcType=VARCHAR} " +
			"and t.task_template_id=#{taskTemplateId,jdbcType=VARCHAR} and t.data_date=#{dataDate,jdbcType=VARCHAR} )" +
			" t2 on i.parent_inst_id=t2.INST_ID order by t2.INST_ID,i.inst_id")
    @Results({
    	@Result(property = "child",column = "INST_ID",javaType = String.class,jdbcType = JdbcType.VARCHAR),
    	@Result(property = "parent",column = "PARENT_INST_ID",javaType = String.class,jdbcType = JdbcType.VARCHAR)})
	public List<ParentChild<String, String>> getInstSummaryRela(Map<String, String> params);
	
	
	
	
	/**
	 * Same pairing as getInstSummaryRela, but children come from every institution in jes_inst
	 * instead of one summary type.
	 */
	@Select("select distinct i.inst_id,t2.INST_ID as parent_inst_id from " +
			"jes_inst i inner join(select * from " +
			"beehive_task_inst t where t.ss_id=#{ssId,jdbcType=VARCHAR} and t.task_template_id=#{taskTemplateId,jdbcType=VARCHAR} and t.data_date=#{dataDate,jdbcType=VARCHAR} ) " +
			"t1 on i.inst_id =t1.INST_ID " +
			"left join (select * from beehive_task_inst t where t.ss_id=#{ssId,jdbcType=VARCHAR} " +
			"and t.task_template_id=#{taskTemplateId,jdbcType=VARCHAR} and t.data_date=#{dataDate,jdbcType=VARCHAR} )" +
			" t2 on i.parent_inst_id=t2.INST_ID order by t2.INST_ID,i.inst_id")
    @Results({
    	@Result(property = "child",column = "INST_ID",javaType = String.class,jdbcType = JdbcType.VARCHAR),
    	@Result(property = "parent",column = "PARENT_INST_ID",javaType = String.class,jdbcType = JdbcType.VARCHAR)})
	public List<ParentChild<String, String>> getInstAuthRela(Map<String, String> params);
	
	
	
	/**
	 * Adds USER_ID to both the child and the parent side. An institution then gets a parent only
	 * if that parent's instance also belongs to the same user; otherwise it becomes a root.
	 */
	@Select("select distinct i.inst_id,t2.INST_ID as parent_inst_id from " +
			"jes_inst i inner join(select * from " +
			"beehive_task_inst t where t.ss_id=#{ssId,jdbcType=VARCHAR} and t.task_template_id=#{taskTemplateId,jdbcType=VARCHAR} and t.data_date=#{dataDate,jdbcType=VARCHAR} and  t.USER_ID=#{userId,jdbcType=VARCHAR} ) " +
			"t1 on i.inst_id =t1.INST_ID " +
			"left join (select * from beehive_task_inst t where t.ss_id=#{ssId,jdbcType=VARCHAR} " +
			"and t.task_template_id=#{taskTemplateId,jdbcType=VARCHAR} and t.data_date=#{dataDate,jdbcType=VARCHAR} and  t.USER_ID=#{userId,jdbcType=VARCHAR} )" +
			" t2 on i.parent_inst_id=t2.INST_ID order by t2.INST_ID,i.inst_id")
    @Results({
    	@Result(property = "child",column = "INST_ID",javaType = String.class,jdbcType = JdbcType.VARCHAR),
    	@Result(property = "parent",column = "PARENT_INST_ID",javaType = String.class,jdbcType = JdbcType.VARCHAR)})
	public List<ParentChild<String, String>> getInstAuthTreeByTask(Map<String, String> params);
	
	
	/**
	 * No annotation, so the SQL comes from a statement with this id defined outside this
	 * interface.
	 */
	public List<ParentChild<String, String>> getInstAuthTreeByTask2(Map<String, String> params);
	
	
	
    /**
     * Combines the summary type filter of getInstSummaryRela with the USER_ID filter of
     * getInstAuthTreeByTask on both sides.
     */
    @Select("select distinct i.INST_ID,t2.INST_ID as PARENT_INST_ID from " +
    		"(select * from jes_summary_all where type_id=#{summaryTypeId,jdbcType=VARCHAR}) i inner join(select * from " +
			"beehive_task_inst t where t.ss_id=#{ssId,jdbcType=VARCHAR} and t.task_template_id=#{taskTemplateId,jdbcType=VARCHAR} and t.data_date=#{dataDate,jdbcType=VARCHAR} and  t.USER_ID=#{userId,jdbcType=VARCHAR} ) " +
			"t1 on i.inst_id =t1.INST_ID " +
			"left join (select * from beehive_task_inst t where t.ss_id=#{ssId,jdbcType=VARCHAR} " +
			"and t.task_template_id=#{taskTemplateId,jdbcType=VARCHAR} and t.data_date=#{dataDate,jdbcType=VARCHAR} and  t.USER_ID=#{userId,jdbcType=VARCHAR} )" +
			" t2 on i.parent_inst_id=t2.INST_ID order by t2.INST_ID,i.inst_id")
    @Results({
    	@Result(property = "child",column = "INST_ID",javaType = String.class,jdbcType = JdbcType.VARCHAR),
    	@Result(property = "parent",column = "PARENT_INST_ID",javaType = String.class,jdbcType = JdbcType.VARCHAR)})
	public List<ParentChild<String, String>> getSummaryInstAuthTreeByTask(Map<String, String> params);
    
	
	/**
	 * Resolved like getInstAuthTreeByTask2, from a statement with this id outside the annotations.
	 */
	public List<ParentChild<String, String>> getSummaryInstAuthTreeByTask2(Map<String, String> params);
	
	
    
    /**
     * Returns only the direct children of node. The CASE turns a missing parent into '_root_', so
     * node '_root_' gives the top level and node 'X' gives the institutions whose parent instance
     * is X. Rows are maps with INST_ID and PARENT_INST_ID, and no DISTINCT is applied.
     */
    @Select("SELECT i.INST_ID,t2.INST_ID AS PARENT_INST_ID FROM " +
            "jes_inst i INNER JOIN(select * from beehive_task_inst t where t.ss_id=#{ssId,jdbcType=VARCHAR} " +
            "and t.task_template_id=#{taskTemplateId,jdbcType=VARCHAR} and t.data_date=#{dataDate,jdbcType=VARCHAR} and  t.USER_ID=#{userId,jdbcType=VARCHAR} ) " +
            "t1 on i.inst_id =t1.INST_ID " +
            "left join (select * from beehive_task_inst t where t.ss_id=#{ssId,jdbcType=VARCHAR} " +
            "and t.task_template_id=#{taskTemplateId,jdbcType=VARCHAR} and t.data_date=#{dataDate,jdbcType=VARCHAR} and  t.USER_ID=#{userId,jdbcType=VARCHAR} )" +
            " t2 on i.parent_inst_id=t2.INST_ID where case when t2.inst_id is null then '_root_' else  t2.inst_id end = #{node,jdbcType=VARCHAR} "+
            " order by t2.INST_ID,i.inst_id")
	public List<Map<String, String>> getAsynInstAuthTreeByTask(Map<String, String> params);
	
	
    
    
    
    /**
     * Lazy-loading form of getSummaryInstAuthTreeByTask: the same '_root_' rule for node, with
     * children limited to summaryTypeId.
     */
    @Select("select i.INST_ID,t2.INST_ID AS PARENT_INST_ID FROM (select * from jes_summary_all where type_id=#{summaryTypeId,jdbcType=VARCHAR}) " +
    		"i inner join(select * from beehive_task_inst t " +
            "where t.ss_id=#{ssId,jdbcType=VARCHAR} and t.task_template_id=#{taskTemplateId,jdbcType=VARCHAR}  and t.data_date=#{dataDate,jdbcType=VARCHAR} and  t.USER_ID=#{userId,jdbcType=VARCHAR} ) " +
            "t1 on i.inst_id =t1.INST_ID " +
            "left join (select * from beehive_task_inst t where t.ss_id=#{ssId,jdbcType=VARCHAR} " +
            " and t.task_template_id=#{taskTemplateId,jdbcType=VARCHAR} and t.data_date=#{dataDate,jdbcType=VARCHAR}  and  t.USER_ID=#{userId,jdbcType=VARCHAR} )" +
            " t2 on i.parent_inst_id=t2.INST_ID where case when t2.inst_id is null then '_root_' else  t2.inst_id end = #{node,jdbcType=VARCHAR} "+
            " order by t2.INST_ID,i.inst_id")
	public List<Map<String, String>> getAsynSummaryInstAuthTreeByTask(Map<String, String> params);

	/**
	 * Lists each enabled role of ssId once per matching link row. CHECKED is '1' when a link to
	 * this template exists and '0' otherwise. The link conditions sit in the ON clause, so roles
	 * without a link still appear.
	 */
	@Select("SELECT r.ROLE_ID,r.ROLE_NAME, case when s.ROLE_ID is null then '0' else '1' end as CHECKED " +
			"from jes_auth_role r left join jes_role_resource s on r.SS_ID=s.SS_ID and s.RES_ID='TASK_TPL' " +
			"and s.RES_IMP_ID=#{taskTemplateId,jdbcType=VARCHAR} and r.ROLE_ID=s.ROLE_ID where r.SS_ID=#{ssId,jdbcType=VARCHAR} " +
			"and ENABLED='Y' order by r.ROLE_ID")
	public List<Map<String, String>> getCheckedRole(Map<String, String> params);

	
	
	/**
	 * Removes every role link for the given resource and implementation id in one SS_ID. Calling
	 * it before addRoleTaskTpl replaces a template's role set instead of adding duplicates.
	 */
	@Delete("delete from jes_role_resource where res_id=#{resId,jdbcType=VARCHAR} and res_imp_id=#{resImpId,jdbcType=VARCHAR} and ss_id=#{ssId,jdbcType=VARCHAR}")
	public int deleteBy3PrimaryKeyForTaskTpl(Map<String, String> params);
	
	/**
	 * Inserts one link row from the map keys resId, roleId, resImpId, resImpName and ssId.
	 * getCheckedRole only shows the link when resId is 'TASK_TPL' and resImpId is the template id.
	 */
	@Insert({ "insert into jes_role_resource (RES_ID, ROLE_ID, ", "RES_IMP_ID, RES_IMP_NAME, ",
			"SS_ID)", "values (#{resId,jdbcType=VARCHAR}, #{roleId,jdbcType=VARCHAR}, ",
			"#{resImpId,jdbcType=VARCHAR}, #{resImpName,jdbcType=VARCHAR}, ",
			"#{ssId,jdbcType=VARCHAR})" })
	public int addRoleTaskTpl(Map<String, String> params);

	
	
	/**
	 * Returns the templates of ssId that have a beehive_ti_reports row for reportId on dataDate.
	 * Because the join is inner, its ON filters act like WHERE conditions, and a template with no
	 * such report row is left out.
	 */
	@Select({
        "select",
        "t.SS_ID, t.TASK_TEMPLATE_ID, t.TASK_TEMPLATE_NAME, t.TASK_FREQUENCE, t.TASK_BATCH, t.SYSTEM_DEADLINE, ",
            "t.INNER_DEADLINE, t.START_MODE, t.OFFSET_DAYS, t.START_TIME, t.SUMMARY_TYPE_ID, t.TASK_DESC, ",
            "t.FILE_DESC_REF, t.STATUS1, t.STATUS2, t.CREATE_USER, t.MODIFY_USER, t.MODIFY_TIME, t.NEED_REDAY, ",
            "t.NEED_REVIEW, t.NEED_AUDIT_SELF, t.NEED_FOUR_EYES, t.NEED_AUDIT_SUP, t.AUDIT_SUP_MODE, ",
            "t.NEED_SUBMIT_CHECK, t.BANK_BY_SUM_TYPE, t.INIT_OPERS, t.INIT_AUTO, t.CONSULTANT, t.ETL_JOB_ID",
        "from beehive_task_template t inner join beehive_ti_reports r on r.SS_ID=t.SS_ID and r.TASK_TEMPLATE_ID=t.TASK_TEMPLATE_ID",
        "and r.SS_ID = #{ssId,jdbcType=VARCHAR} and r.REPORT_ID = #{reportId,jdbcType=VARCHAR} and r.DATA_DATE=#{dataDate,jdbcType=VARCHAR}",
    	"where t.SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
	public List<TaskTemplate> selectTaskTemplateByReportId(Map<String, String> params);
	
	
	@Select("SELECT PARENT_INST_ID from jes_inst where INST_ID=#{intId,jdbcType=VARCHAR}")
    public String getInstParent(@Param("intId") String intId);
	
	
	@Select("SELECT SUPERIOR_INST_ID from jes_inst_summary_rela where SUMMARY_TYPE_ID=#{summaryId,jdbcType=VARCHAR} and SUBORDINATE_INST_ID=#{instId,jdbcType=VARCHAR}")
	public String getInstParentBySummary(@Param("summaryId") String summaryId, @Param("instId") String instId);

}
