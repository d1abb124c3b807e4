/*
 * MyBatis mapper for the jes_sub_system table, keyed by the single string column SS_ID. Annotated
 * methods carry their SQL inline and bind SubSystem properties by #{name}. The methods without
 * annotations, and the BaseResultMap named by both selects, are looked up by MyBatis under this
 * interface's namespace. Writes return the affected row count, so a caller can tell a hit (1) from
 * an SS_ID that matches no row (0).
 */
package jes.ioc.dao.beehive;

import java.util.List;

import jes.beehive.entity.SubSystem;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * SubSystemMapperDao2 declares nothing, so the statements below are the whole of this mapper.
 */
public interface SubSystemMapper2 extends SubSystemMapperDao2{
    @Delete({
        "delete from jes_sub_system",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String ssId);

    /**
     * Writes all 19 columns, so a null property of record is stored as NULL rather than left to a
     * column default. SS_ORDER is sent as DECIMAL and every other column as VARCHAR.
     */
    @Insert({
        "insert into jes_sub_system (SS_ID, SS_NAME, ",
        "SS_INNER_URL, SS_OUTER_URL, ",
        "SS_ICON, SS_MENU_VISIBLE, ",
        "SS_RUNNING_STATE, SS_TEST_URI, ",
        "SS_DEAFULT_PAGE, SS_ADMIN1, ",
        "SS_ADMIN2, SS_ADMIN3, ",
        "SS_SUBJECT, SS_EXT, ",
        "SS_DESC, SS_ORDER, ",
        "SS_URL_EXT, SS_SHOW_TYPE, ",
        "SS_DATASOURCE_ID)",
        "values (#{ssId,jdbcType=VARCHAR}, #{ssName,jdbcType=VARCHAR}, ",
        "#{ssInnerUrl,jdbcType=VARCHAR}, #{ssOuterUrl,jdbcType=VARCHAR}, ",
        "#{ssIcon,jdbcType=VARCHAR}, #{ssMenuVisible,jdbcType=VARCHAR}, ",
        "#{ssRunningState,jdbcType=VARCHAR}, #{ssTestUri,jdbcType=VARCHAR}, ",
        "#{ssDeafultPage,jdbcType=VARCHAR}, #{ssAdmin1,jdbcType=VARCHAR}, ",
        "#{ssAdmin2,jdbcType=VARCHAR}, #{ssAdmin3,jdbcType=VARCHAR}, ",
        "#{ssSubject,jdbcType=VARCHAR}, #{ssExt,jdbcType=VARCHAR}, ",
        "#{ssDesc,jdbcType=VARCHAR}, #{ssOrder,jdbcType=DECIMAL}, ",
        "#{ssUrlExt,jdbcType=VARCHAR}, #{ssShowType,jdbcType=VARCHAR}, ",
        "#{ssDatasourceId,jdbcType=VARCHAR})"
    })
    int insert(SubSystem record);

    /**
     * Has no SQL annotation; MyBatis binds it by its qualified name to a statement registered
     * under this namespace.
     */
    int insertSelective(SubSystem record);

    /**
     * Returns null when no row has the given SS_ID; columns are mapped through BaseResultMap
     * rather than by auto-mapping.
     */
    @Select({
        "select",
        "SS_ID, SS_NAME, SS_INNER_URL, SS_OUTER_URL, SS_ICON, SS_MENU_VISIBLE, SS_RUNNING_STATE, ",
        "SS_TEST_URI, SS_DEAFULT_PAGE, SS_ADMIN1, SS_ADMIN2, SS_ADMIN3, SS_SUBJECT, SS_EXT, ",
        "SS_DESC, SS_ORDER, SS_URL_EXT, SS_SHOW_TYPE, SS_DATASOURCE_ID",
        "from jes_sub_system",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    SubSystem selectByPrimaryKey(String ssId);

    int updateByPrimaryKeySelective(SubSystem record);

    /**
     * Overwrites all 18 non-key columns from record, so a field left null clears its column.
     * Returns 0 when ssId matches no row.
     */
    @Update({
        "update jes_sub_system",
        "set SS_NAME = #{ssName,jdbcType=VARCHAR},",
          "SS_INNER_URL = #{ssInnerUrl,jdbcType=VARCHAR},",
          "SS_OUTER_URL = #{ssOuterUrl,jdbcType=VARCHAR},",
          "SS_ICON = #{ssIcon,jdbcType=VARCHAR},",
          "SS_MENU_VISIBLE = #{ssMenuVisible,jdbcType=VARCHAR},",
          "SS_RUNNING_STATE = #{ssRunningState,jdbcType=VARCHAR},",
          "SS_TEST_URI = #{ssTestUri,jdbcType=VARCHAR},",
          "SS_DEAFULT_PAGE = #{ssDeafultPage,jdbcType=VARCHAR},",
          "SS_ADMIN1 = #{ssAdmin1,jdbcType=VARCHAR},",
          "SS_ADMIN2 = #{ssAdmin2,jdbcType=VARCHAR},",
          "SS_ADMIN3 = #{ssAdmin3,jdbcType=VARCHAR},",
          "SS_SUBJECT = #{ssSubject,jdbcType=VARCHAR},",
          "SS_EXT = #{ssExt,jdbcType=VARCHAR},",
          "SS_DESC = #{ssDesc,jdbcType=VARCHAR},",
          "SS_ORDER = #{ssOrder,jdbcType=DECIMAL},",
          "SS_URL_EXT = #{ssUrlExt,jdbcType=VARCHAR},",
          "SS_SHOW_TYPE = #{ssShowType,jdbcType=VARCHAR},",
          "SS_DATASOURCE_ID = #{ssDatasourceId,jdbcType=VARCHAR}",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(SubSystem record);
    
    /**
     * Reads the whole table ordered by SS_ORDER ascending; rows with equal SS_ORDER come back in
     * no guaranteed order.
     */
    @Select({
        "select * from jes_sub_system order by SS_ORDER"
    })
    @ResultMap("BaseResultMap")
    List<SubSystem> getAll();
}
