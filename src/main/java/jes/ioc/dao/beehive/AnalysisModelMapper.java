/*
 * MyBatis mapper for beehive_analysis_model that lists the models a user may see in one subsystem,
 * fetches one by id, inserts and deletes. Both selects map the same seven columns onto
 * AnalysisModel in the same way, reading MODEL_CONFIG as a CLOB into a String.
 */
package jes.ioc.dao.beehive;

import java.util.List;

import jes.beehive.entity.AnalysisModel;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.type.JdbcType;

public  interface AnalysisModelMapper {
	/**
	 * The OR group is in parentheses, so every row must match SS_ID and then be created by the
	 * user, be 'pub', or be 'dept' with the creator and the user in one department. Example:
	 * creator and user both in department D1 give COUNT(DISTINCT DEPART_ID)=1, so the row shows;
	 * D1 and D2 give 2, so it is hidden. #{0} and #{1} are the first and second arguments.
	 */
	@Select({"SELECT MODEL_ID, MODEL_NAME, MODEL_TYPE, SS_ID, MODEL_CONFIG, CREATE_USER, MODEL_ROLE FROM beehive_analysis_model am",
			 "WHERE SS_ID=#{0,jdbcType=VARCHAR} AND (CREATE_USER=#{1,jdbcType=VARCHAR}", 
			 "OR (MODEL_ROLE='dept' AND 1=(SELECT COUNT(DISTINCT DEPART_ID) FROM jes_user WHERE USER_ID in (am.CREATE_USER , #{1,jdbcType=VARCHAR}))) OR MODEL_ROLE='pub')"})
	@Results({
		@Result(property = "modelId",  column = "MODEL_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
		@Result(property = "modelName", column = "MODEL_NAME", javaType = String.class, jdbcType = JdbcType.VARCHAR),
		@Result(property = "modelType", column = "MODEL_TYPE", javaType = String.class, jdbcType = JdbcType.VARCHAR),
		@Result(property = "ssId", column = "SS_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
		@Result(property = "modelConfig", column = "MODEL_CONFIG", javaType = String.class, jdbcType = JdbcType.CLOB),
		@Result(property = "createUser", column = "CREATE_USER", javaType = String.class, jdbcType = JdbcType.VARCHAR),
		@Result(property = "modelRole", column = "MODEL_ROLE", javaType = String.class, jdbcType = JdbcType.VARCHAR)
	})
	public List<AnalysisModel> selectByUser(String ssId, String userId);
	
	@Insert({"INSERT INTO beehive_analysis_model(MODEL_ID, MODEL_NAME, MODEL_TYPE, SS_ID, MODEL_CONFIG, CREATE_USER, MODEL_ROLE)",
			 "VALUES(#{modelId,jdbcType=VARCHAR},#{modelName,jdbcType=VARCHAR},#{modelType,jdbcType=VARCHAR},",
			 "#{ssId,jdbcType=VARCHAR},#{modelConfig,jdbcType=VARCHAR},#{createUser,jdbcType=VARCHAR},#{modelRole,jdbcType=VARCHAR})"})
	public void save(AnalysisModel model);
	
	/**
	 * Matches on MODEL_ID alone; CREATE_USER is not part of the condition.
	 */
	@Delete({"DELETE FROM beehive_analysis_model WHERE MODEL_ID=#{0,jdbcType=VARCHAR}"})
	public void delete(String modelId);
	
	/**
	 * Returns null when no row matches, and MyBatis raises an error if more than one does.
	 */
	@Select("SELECT MODEL_ID, MODEL_NAME, MODEL_TYPE, SS_ID, MODEL_CONFIG, CREATE_USER, MODEL_ROLE FROM beehive_analysis_model WHERE MODEL_ID=#{0,jdbcType=VARCHAR}")
	@Results({
		@Result(property = "modelId",  column = "MODEL_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
		@Result(property = "modelName", column = "MODEL_NAME", javaType = String.class, jdbcType = JdbcType.VARCHAR),
		@Result(property = "modelType", column = "MODEL_TYPE", javaType = String.class, jdbcType = JdbcType.VARCHAR),
		@Result(property = "ssId", column = "SS_ID", javaType = String.class, jdbcType = JdbcType.VARCHAR),
		@Result(property = "modelConfig", column = "MODEL_CONFIG", javaType = String.class, jdbcType = JdbcType.CLOB),
		@Result(property = "createUser", column = "CREATE_USER", javaType = String.class, jdbcType = JdbcType.VARCHAR),
		@Result(property = "modelRole", column = "MODEL_ROLE", javaType = String.class, jdbcType = JdbcType.VARCHAR)
	})
	public AnalysisModel selectById(String modelId);
}
