/*
 * Holds shared constants: the "@" and "#" separators ("%23" is "#" percent-encoded for URLs), the
 * template path, a not-run flag and a task name, plus enums for batch start mode, verify status,
 * yes/no flags and calculation-context attribute names.
 */
package jes.beehive.model;

/**
 * 系统通用常量定义
 */
public class Constant {
	
	/** 指标口径标识符 */
	public static final String CALIBER_SEPARATOR = "@";
	/** 分隔符 */
	public static final String SEPARATOR = "#";
	/** 分隔符(char) */
	public static final char CHAR_SEPARATOR = '#';
	/** url分隔符 */
	public static final String URL_SEPARATOR = "%23";
	/** view目录 */
	public static final String VM_PATH = "jes/beehive/vm/";
	/** 标志位NOTRUN */
	public static final String NOTRUN = "NOTRUN";
	/** 任务名称 */
	public static final String DEPLORY_TASK_NAME = "DEPLORY_TASK";

	
	
	/** 批量启动方式 */
	public enum BATCH_START_MODE {
		/** 自动 */
		auto, manual;
	}
	/**批量校验状态*/
	public static enum VERIFY_STATUS {
		/**
		 * NOTRUN.name() gives the same text as the NOTRUN string constant above.
		 */
		PASS, NOTPASS, NOTRUN
	}
	/**是否*/
	public static enum WHETHER {
		Y, N
	}

	/** 运算环境参数名 */
	public static enum CALC_CONTEXT_ATTR {
		rc, calcResult, summarys, bankIds, errorMsg, mvelContext, summaryId
	}
	
	//**********extjs返回message定义************************/
	/** extjs成功请求返回 */
	public static final String EXTJS_RETURN_SUCCESS = "success";
	/** extjs失败请求返回 */
	public static final String EXTJS_RETURN_FAILURE = "failure";
}
