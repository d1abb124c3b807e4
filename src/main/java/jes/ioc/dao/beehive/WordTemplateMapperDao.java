package jes.ioc.dao.beehive;

import java.util.List;

import jes.beehive.entity.WordTemplate;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

public interface WordTemplateMapperDao {
	
	/**
	 * Report name and frequency come from the joined report. It is matched on subsystem and report id, and
	 * templates without that report are dropped.
	 */
	@Select({
        "select w.TEMPLATE_ID, w.SS_ID, w.TEMPLATE_NAME, w.BASE_REPORT, w.CREATE_USER, w.LAST_MODIFY_DATE, ",
        "w.TEMPLATE_DESC,r.REPORT_NAME,r.REPORT_FREQENCE from beehive_word_template w inner join beehive_report r on r.report_id=w.base_report and r.SS_ID=w.SS_ID ",
        "where w.SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    @ResultMap("ResultMapWithOther")
    List<WordTemplate> getWordTmplatesByBeehiveSsId(@Param("ssId")String ssId);
	
	/**
	 * Reads templates alone, so templates with no matching report are kept too.
	 */
	@Select({
        "select * ",
        "from beehive_word_template w ",
        "where w.SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    List<WordTemplate> getWordTmplatesBySsId(@Param("ssId")String ssId);	
}
