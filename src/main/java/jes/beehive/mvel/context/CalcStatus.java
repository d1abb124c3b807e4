package jes.beehive.mvel.context;

/**
 * 计算状态
 * <BR>
 * 1.等待计算
 * 2.存在公式
 * 3.计算成功
 * 4.没有公式
 */
public enum CalcStatus {
	
	/**
	 * Declaration order follows the numbered list above; reordering changes ordinal().
	 */
	WAITCALC,
	
	HASFORMULA,
	
	CALCSUCCESS,
	
	NOFORMULA;

}
