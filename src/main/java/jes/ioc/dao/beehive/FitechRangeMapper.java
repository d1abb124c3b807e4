package jes.ioc.dao.beehive;

import java.util.List;

import jes.beehive.entity.FitechRange;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;

/**
 * Mapper for beehive_fitech_range, which pairs FR_ID with BANK_ID. One frId can hold several bank
 * ids, and insertSelective takes its SQL from the mapper XML.
 */
public interface FitechRangeMapper {

	/**
	 * @param fitechRange
	 * @return int
	 */
	@Insert({ "insert into beehive_fitech_range (FR_ID, BANK_ID)",
			"values (#{frId,jdbcType=VARCHAR}, #{bankId,jdbcType=VARCHAR})" })
	int insert(FitechRange fitechRange);
	
	/**
	 * 描述:根据frId删除
	 * @param frId
	 * @return int
	 */
	@Delete("delete from beehive_fitech_range where FR_ID = #{frId,jdbcType=VARCHAR}")
	int deleteByfrId(String frId);
	
	/**
	 * 描述:根据bankId删除
	 * @param bankId
	 * @return int
	 */
	@Delete("delete from beehive_fitech_range where BANK_ID = #{BankId,jdbcType=VARCHAR}")
	int deleteByBankId(String bankId);

	/**
	 * @param frId
	 * @return List<String>
	 */
	@Select("select BANK_ID from beehive_fitech_range  where FR_ID=#{frId,jdbcType=VARCHAR}")
	List<String> getBankIdsByfrId(String frId);
	
	
	
    /**
     * insertSelective
     *
     * @param record
     */
	int insertSelective(FitechRange record);
}
