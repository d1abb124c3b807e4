-- Stand-in for the absent in-house framework: seed rows of the framework tables (jes_*), applied only to an empty database (no jes_user rows).
-- Subsystem BEEHIVE (the SS_ID the code names), administered by admin.
INSERT INTO jes_sub_system(SS_ID, SS_NAME, SS_MENU_VISIBLE, SS_RUNNING_STATE, SS_ADMIN1, SS_DESC, SS_ORDER) VALUES ('BEEHIVE', '监管报表', 'Y', 'RUNNING', 'admin', '监管报表报送', 1);
-- Institution tree: a head office with two branches.
INSERT INTO jes_inst(INST_ID, INST_NAME, INST_SMP_NAME, PARENT_INST_ID, LEGAL_PERSON_CODE, LEGAL_PERSON_FLAG, MANAGER_FLAG, HEADQUARTERS_FLAG) VALUES ('10000', '总行', '总行', NULL, 'LP10000', 'Y', 'Y', 'Y');
INSERT INTO jes_inst(INST_ID, INST_NAME, INST_SMP_NAME, PARENT_INST_ID, LEGAL_PERSON_CODE, LEGAL_PERSON_FLAG, MANAGER_FLAG, HEADQUARTERS_FLAG) VALUES ('11000', '北京分行', '北京', '10000', 'LP10000', 'N', 'N', 'N');
INSERT INTO jes_inst(INST_ID, INST_NAME, INST_SMP_NAME, PARENT_INST_ID, LEGAL_PERSON_CODE, LEGAL_PERSON_FLAG, MANAGER_FLAG, HEADQUARTERS_FLAG) VALUES ('12000', '上海分行', '上海', '10000', 'LP10000', 'N', 'N', 'N');
INSERT INTO jes_inst_path(INST_ID, INST_PATH) VALUES ('10000', '/10000/');
INSERT INTO jes_inst_path(INST_ID, INST_PATH) VALUES ('11000', '/10000/11000/');
INSERT INTO jes_inst_path(INST_ID, INST_PATH) VALUES ('12000', '/10000/12000/');
INSERT INTO jes_department(DEPART_ID, DEPART_NAME) VALUES ('D001', '计划财务部');
-- Users: admin (the default user, super administrator) at the head office, one reporting user per branch.
INSERT INTO jes_user(USER_ID, USER_CNAME, INST_ID, DEPART_ID, ADMIN_FLAG) VALUES ('admin', '系统管理员', '10000', 'D001', 'Y');
INSERT INTO jes_user(USER_ID, USER_CNAME, INST_ID, DEPART_ID, ADMIN_FLAG) VALUES ('user1', '北京分行填报员', '11000', 'D001', 'N');
INSERT INTO jes_user(USER_ID, USER_CNAME, INST_ID, DEPART_ID, ADMIN_FLAG) VALUES ('user2', '上海分行填报员', '12000', 'D001', 'N');
-- Institution authorities: admin on the whole tree, each branch user on its branch.
INSERT INTO jes_inst_authority(SS_ID, USER_ID, INST_ID) VALUES ('BEEHIVE', 'admin', '10000');
INSERT INTO jes_inst_authority(SS_ID, USER_ID, INST_ID) VALUES ('BEEHIVE', 'admin', '11000');
INSERT INTO jes_inst_authority(SS_ID, USER_ID, INST_ID) VALUES ('BEEHIVE', 'admin', '12000');
INSERT INTO jes_inst_authority(SS_ID, USER_ID, INST_ID) VALUES ('BEEHIVE', 'user1', '11000');
INSERT INTO jes_inst_authority(SS_ID, USER_ID, INST_ID) VALUES ('BEEHIVE', 'user2', '12000');
-- Resource authorities: task template T01 (TASK_TPL) and the input step of report R01 (REPORT_STEP, "<step>@<reportId>").
INSERT INTO jes_user_res_authority(SS_ID, USER_ID, RES_ID, RES_IMP_ID) VALUES ('BEEHIVE', 'admin', 'TASK_TPL', 'T01');
INSERT INTO jes_user_res_authority(SS_ID, USER_ID, RES_ID, RES_IMP_ID) VALUES ('BEEHIVE', 'user1', 'TASK_TPL', 'T01');
INSERT INTO jes_user_res_authority(SS_ID, USER_ID, RES_ID, RES_IMP_ID) VALUES ('BEEHIVE', 'user2', 'TASK_TPL', 'T01');
INSERT INTO jes_user_res_authority(SS_ID, USER_ID, RES_ID, RES_IMP_ID) VALUES ('BEEHIVE', 'admin', 'REPORT_STEP', 'INPUT@R01');
INSERT INTO jes_user_res_authority(SS_ID, USER_ID, RES_ID, RES_IMP_ID) VALUES ('BEEHIVE', 'user1', 'REPORT_STEP', 'INPUT@R01');
INSERT INTO jes_user_res_authority(SS_ID, USER_ID, RES_ID, RES_IMP_ID) VALUES ('BEEHIVE', 'user2', 'REPORT_STEP', 'INPUT@R01');
-- Roles of BEEHIVE that duty officers are set by: the branch users fill in, department D001 reviews, admin audits.
INSERT INTO jes_auth_role(ROLE_ID, ROLE_NAME, SS_ID, ENABLED) VALUES ('R_INPUT', '填报岗', 'BEEHIVE', 'Y');
INSERT INTO jes_auth_role(ROLE_ID, ROLE_NAME, SS_ID, ENABLED) VALUES ('R_REVIEW', '复核岗', 'BEEHIVE', 'Y');
INSERT INTO jes_auth_role(ROLE_ID, ROLE_NAME, SS_ID, ENABLED) VALUES ('R_AUDIT', '审核岗', 'BEEHIVE', 'Y');
INSERT INTO jes_role_member(ROLE_ID, SS_ID, MEMBER_TYPE, ROLE_MEMBER) VALUES ('R_INPUT', 'BEEHIVE', 'P', 'user1');
INSERT INTO jes_role_member(ROLE_ID, SS_ID, MEMBER_TYPE, ROLE_MEMBER) VALUES ('R_INPUT', 'BEEHIVE', 'P', 'user2');
INSERT INTO jes_role_member(ROLE_ID, SS_ID, MEMBER_TYPE, ROLE_MEMBER) VALUES ('R_REVIEW', 'BEEHIVE', 'D', 'D001');
INSERT INTO jes_role_member(ROLE_ID, SS_ID, MEMBER_TYPE, ROLE_MEMBER) VALUES ('R_AUDIT', 'BEEHIVE', 'P', 'admin');
-- Seed rows of the services and mappers (jes.subsystem).
-- Summary type S01 of BEEHIVE: the head office sums up its two branches (top institution under "ROOT").
INSERT INTO jes_inst_summary_types(SS_ID, SUMMARY_TYPE_ID, SUMMARY_TYPE_NAME, LAST_MODIFY_DATE) VALUES ('BEEHIVE', 'S01', '法人汇总', '2024-01-01');
INSERT INTO jes_inst_summary_rela(SUMMARY_TYPE_ID, SUPERIOR_INST_ID, SUBORDINATE_INST_ID, CALC_FLAG, OPERATOR_FLAG) VALUES ('S01', 'ROOT', '10000', 'Y', '+');
INSERT INTO jes_inst_summary_rela(SUMMARY_TYPE_ID, SUPERIOR_INST_ID, SUBORDINATE_INST_ID, CALC_FLAG, OPERATOR_FLAG) VALUES ('S01', '10000', '11000', 'Y', '+');
INSERT INTO jes_inst_summary_rela(SUMMARY_TYPE_ID, SUPERIOR_INST_ID, SUBORDINATE_INST_ID, CALC_FLAG, OPERATOR_FLAG) VALUES ('S01', '10000', '12000', 'Y', '+');
INSERT INTO jes_summary_all(TYPE_ID, INST_ID, PARENT_INST_ID) VALUES ('S01', '10000', NULL);
INSERT INTO jes_summary_all(TYPE_ID, INST_ID, PARENT_INST_ID) VALUES ('S01', '11000', '10000');
INSERT INTO jes_summary_all(TYPE_ID, INST_ID, PARENT_INST_ID) VALUES ('S01', '12000', '10000');
-- Work calendar WD of BEEHIVE (a task template stores it as "BEEHIVE_WD"): Monday to Friday are work days, 2020 to 2030.
INSERT INTO jes_work_calendar(SS_ID, CALENDAR_ID, CALENDAR_NAME) VALUES ('BEEHIVE', 'WD', '工作日历');
INSERT INTO jes_work_calendar_day(SS_ID, CALENDAR_ID, WORK_DATE, WORK_FLAG) SELECT 'BEEHIVE', 'WD', FORMATDATETIME(DATEADD(DAY, X, DATE '2020-01-01'), 'yyyy-MM-dd'), CASE WHEN EXTRACT(ISO_DAY_OF_WEEK FROM DATEADD(DAY, X, DATE '2020-01-01')) <= 5 THEN 'Y' ELSE 'N' END FROM SYSTEM_RANGE(0, 4017);
-- My-tasks tabs of BEEHIVE (dictionary BEEHIVE_MYTASKS_MENU: menu id, report status, tab title, page opened per report).
INSERT INTO jes_dictionary(SS_ID, DICT_TYPE, DICT_KEY, DICT_VALUE, KEY_DESC, VALUE_EX, DICT_ORDER) VALUES ('BEEHIVE', 'BEEHIVE_MYTASKS_MENU', 'MYTASKS_INPUT', 'INPUT', '待填报', 'getReportLook.do?f=*.R0103', 1);
INSERT INTO jes_dictionary(SS_ID, DICT_TYPE, DICT_KEY, DICT_VALUE, KEY_DESC, VALUE_EX, DICT_ORDER) VALUES ('BEEHIVE', 'BEEHIVE_MYTASKS_MENU', 'MYTASKS_SUBMITED', 'SUBMITED', '待复核', 'getReportLook.do?f=*.R0103', 2);
INSERT INTO jes_dictionary(SS_ID, DICT_TYPE, DICT_KEY, DICT_VALUE, KEY_DESC, VALUE_EX, DICT_ORDER) VALUES ('BEEHIVE', 'BEEHIVE_MYTASKS_MENU', 'MYTASKS_REVIEWED', 'REVIEWED', '待本级审核', 'getReportLook.do?f=*.R0103', 3);
INSERT INTO jes_dictionary(SS_ID, DICT_TYPE, DICT_KEY, DICT_VALUE, KEY_DESC, VALUE_EX, DICT_ORDER) VALUES ('BEEHIVE', 'BEEHIVE_MYTASKS_MENU', 'MYTASKS_AUDIT_SELF_ED', 'AUDIT_SELF_ED', '待上级审核', 'getReportLook.do?f=*.R0103', 4);
INSERT INTO jes_user_res_authority(SS_ID, USER_ID, RES_ID, RES_IMP_ID) VALUES ('BEEHIVE', 'admin', 'MENU', 'MYTASKS_INPUT');
INSERT INTO jes_user_res_authority(SS_ID, USER_ID, RES_ID, RES_IMP_ID) VALUES ('BEEHIVE', 'admin', 'MENU', 'MYTASKS_SUBMITED');
INSERT INTO jes_user_res_authority(SS_ID, USER_ID, RES_ID, RES_IMP_ID) VALUES ('BEEHIVE', 'admin', 'MENU', 'MYTASKS_REVIEWED');
INSERT INTO jes_user_res_authority(SS_ID, USER_ID, RES_ID, RES_IMP_ID) VALUES ('BEEHIVE', 'admin', 'MENU', 'MYTASKS_AUDIT_SELF_ED');
INSERT INTO jes_user_res_authority(SS_ID, USER_ID, RES_ID, RES_IMP_ID) VALUES ('BEEHIVE', 'user1', 'MENU', 'MYTASKS_INPUT');
INSERT INTO jes_user_res_authority(SS_ID, USER_ID, RES_ID, RES_IMP_ID) VALUES ('BEEHIVE', 'user2', 'MENU', 'MYTASKS_INPUT');
-- Message templates of the reminders and of the not-passed notice (placeholders ${...}).
INSERT INTO jes_script(MODULE_ID, GROUP_ID, SCRIPT_ID, SCRIPT_NAME, SCRIPT_CONTENT) VALUES ('BEEHIVE', 'BEEHIVE_CUI_BAN', 'SINGLE_TEMPLATE', '单个催办', '【${ssName}】${date} 任务【${taskName}】机构【${bankName}】报表【${reportId}】当前状态为${taskStatus}，请尽快处理。');
INSERT INTO jes_script(MODULE_ID, GROUP_ID, SCRIPT_ID, SCRIPT_NAME, SCRIPT_CONTENT) VALUES ('BEEHIVE', 'BEEHIVE_CUI_BAN', 'BATCH_TEMPLATE', '批量催办', '【${ssName}】${date} 任务【${taskName}】机构【${bankName}】尚有报表未完成，请尽快处理。');
INSERT INTO jes_script(MODULE_ID, GROUP_ID, SCRIPT_ID, SCRIPT_NAME, SCRIPT_CONTENT) VALUES ('BEEHIVE', 'BEEHIVE_CUI_BAN', 'NOPASS_TEMPLATE', '审核不通过通知', '机构${bankText}的报表【${reportId}】（数据日期${dataDate}）于${time}被${userId}${lastWfOper}，请修改后重新提交。${nopassLog}');
-- Dependency type that ETL jobs report through jes_depend_flag.
INSERT INTO jes_depend_type(DEPEND_TYPE, DEPEND_NAME) VALUES ('ETL', 'ETL作业完成');

-- The subsystem's settings (config.do), each at the value the code falls back to when it is not set.
INSERT INTO jes_ss_config(SS_ID, CONFIG_KEY, CONFIG_VALUE, CONFIG_NAME) VALUES ('BEEHIVE', 'BEEHIVE_FLOW_FILE_UPLOAD', 'N', '审批流程上传附件');
INSERT INTO jes_ss_config(SS_ID, CONFIG_KEY, CONFIG_VALUE, CONFIG_NAME) VALUES ('BEEHIVE', 'BEEHIVE_SAVE_DATA_HISTORY', 'N', '保存数据修改历史');
INSERT INTO jes_ss_config(SS_ID, CONFIG_KEY, CONFIG_VALUE, CONFIG_NAME) VALUES ('BEEHIVE', 'BEEHIVE_DEPLORY_TASK_DJOB', 'N', '集群作业下发任务');
INSERT INTO jes_ss_config(SS_ID, CONFIG_KEY, CONFIG_VALUE, CONFIG_NAME) VALUES ('BEEHIVE', 'BEEHIVE_BATCH_OPER_LOG', 'N', '批量操作日志');
INSERT INTO jes_ss_config(SS_ID, CONFIG_KEY, CONFIG_VALUE, CONFIG_NAME) VALUES ('BEEHIVE', 'BEEHIVE_VERIFY_INFO_AUTO_UNIT', 'Y', '校验信息自动单位');
INSERT INTO jes_ss_config(SS_ID, CONFIG_KEY, CONFIG_VALUE, CONFIG_NAME) VALUES ('BEEHIVE', 'INIT_VALUE_MODE', 'batch-last', '初始值模式');
INSERT INTO jes_ss_config(SS_ID, CONFIG_KEY, CONFIG_VALUE, CONFIG_NAME) VALUES ('BEEHIVE', 'DATAFILL_USE_INST_TREE', 'N', '填报使用机构树');
INSERT INTO jes_ss_config(SS_ID, CONFIG_KEY, CONFIG_VALUE, CONFIG_NAME) VALUES ('BEEHIVE', 'BUS_ADMIN_FORCE_SUBMIT', 'N', '业务管理员强制上报');
INSERT INTO jes_ss_config(SS_ID, CONFIG_KEY, CONFIG_VALUE, CONFIG_NAME) VALUES ('BEEHIVE', 'SUBMIT_CHECK_DEPEND_REPORT', 'N', '上报检查依赖报表');
INSERT INTO jes_ss_config(SS_ID, CONFIG_KEY, CONFIG_VALUE, CONFIG_NAME) VALUES ('BEEHIVE', 'SUBMISSION_CHECK_DEFINE_STATUS', 'SUBMIT_TIME', '报送检查时间口径');
INSERT INTO jes_ss_config(SS_ID, CONFIG_KEY, CONFIG_VALUE, CONFIG_NAME) VALUES ('BEEHIVE', 'STRATEGY_OF_SUPCHECK_WHEN_BACKOUT', 'cancel', '撤回时上级审核策略');
INSERT INTO jes_ss_config(SS_ID, CONFIG_KEY, CONFIG_VALUE, CONFIG_NAME) VALUES ('BEEHIVE', 'REPORTSTATUS&REPORTSETSTATUS_BUTTON_DISPLAY', 'Y', '报表状态按钮显示');
INSERT INTO jes_ss_config(SS_ID, CONFIG_KEY, CONFIG_VALUE, CONFIG_NAME) VALUES ('BEEHIVE', 'FORBIDDEN_BACK_OUT_SELF', 'N', '禁止撤回本人报表');
INSERT INTO jes_ss_config(SS_ID, CONFIG_KEY, CONFIG_VALUE, CONFIG_NAME) VALUES ('BEEHIVE', 'ALLOW_QUERY_FUTURE', 'Y', '允许查询未来日期');
INSERT INTO jes_ss_config(SS_ID, CONFIG_KEY, CONFIG_VALUE, CONFIG_NAME) VALUES ('BEEHIVE', 'TZYY_DELETE', 'N', '允许删除调整原因');
INSERT INTO jes_ss_config(SS_ID, CONFIG_KEY, CONFIG_VALUE, CONFIG_NAME) VALUES ('BEEHIVE', 'REPORT_NUMERIC_ALIGN_INHERIT', 'N', '数值对齐继承');
-- The framework's file store: one small file under the key TASK_DESC_M, for a task template's attachment (fileDescRef).
INSERT INTO jes_file_store(SS_ID, FILE_KEY, FILE_NAME, THE_FILE) VALUES ('BEEHIVE', 'TASK_DESC_M', '月报填报说明.txt', STRINGTOUTF8('月报R01、R02：取数、计算、校验后提交复核。'));
