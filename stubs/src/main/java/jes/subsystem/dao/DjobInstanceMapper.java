/* Stand-in for the absent in-house framework (jes.subsystem.dao): MyBatis mapper of the distributed job instances (djob_instance) that ClusterService.issuedDjob records. */
package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.DjobInstance;
import jes.pub.entity.DjobInstanceKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface DjobInstanceMapper {

    @Select("SELECT DJOB_ID AS djobId, DATA_DATE AS dataDate, SS_ID AS ssId, RUNNING_PARAMS AS runningParams"
            + " FROM djob_instance WHERE DJOB_ID=#{djobId,jdbcType=VARCHAR} AND DATA_DATE=#{dataDate,jdbcType=VARCHAR}"
            + " ORDER BY CREATE_TIME")
    List<DjobInstance> getdjobInstanceByDjobIdAndDate(@Param("djobId") String djobId, @Param("dataDate") String dataDate);

    @Delete("DELETE FROM djob_instance WHERE DJOB_ID=#{djobId,jdbcType=VARCHAR} AND DATA_DATE=#{dataDate,jdbcType=VARCHAR}"
            + " AND SS_ID IS NOT DISTINCT FROM #{ssId,jdbcType=VARCHAR}"
            + " AND RUNNING_PARAMS IS NOT DISTINCT FROM #{runningParams,jdbcType=VARCHAR}")
    int deleteByPrimaryKey(DjobInstanceKey key);
}
