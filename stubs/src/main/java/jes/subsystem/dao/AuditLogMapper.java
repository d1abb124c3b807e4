/* Stand-in for the absent in-house framework (jes.subsystem.dao): MyBatis mapper of the audit trail (jes_audit_log); an AuditLog is a map keyed by its property names. */
package jes.subsystem.dao;

import jes.pub.entity.AuditLog;

import org.apache.ibatis.annotations.Insert;

public interface AuditLogMapper {

    @Insert({"<script>",
        "<bind name='logId' value='@java.util.UUID@randomUUID().toString()'/>",
        "INSERT INTO jes_audit_log(LOG_ID, SS_ID, OPER_TYPE, OPER_OBJECT, OPER_OBJECT_KEY, OPER_CONTENT, OPER_USER,",
        " USER_CNAME, OPER_DATE_TIME, AUTIT_DATE_TIME)",
        " VALUES(#{logId,jdbcType=VARCHAR}, #{ssId,jdbcType=VARCHAR}, #{operType,jdbcType=VARCHAR},",
        " #{operObject,jdbcType=VARCHAR}, #{operObjectKey,jdbcType=VARCHAR}, #{operContent,jdbcType=VARCHAR},",
        " #{operUser,jdbcType=VARCHAR}, #{userCname,jdbcType=VARCHAR}, #{operDateTime,jdbcType=VARCHAR},",
        " #{autitDateTime,jdbcType=VARCHAR})",
        "</script>"})
    int insert(AuditLog log);

    @Insert({"<script>",
        "<bind name='logId' value='@java.util.UUID@randomUUID().toString()'/>",
        "INSERT INTO jes_audit_log",
        "<trim prefix='(' suffix=')' suffixOverrides=','>",
        "LOG_ID,",
        "<if test='ssId != null'>SS_ID,</if>",
        "<if test='operType != null'>OPER_TYPE,</if>",
        "<if test='operObject != null'>OPER_OBJECT,</if>",
        "<if test='operObjectKey != null'>OPER_OBJECT_KEY,</if>",
        "<if test='operContent != null'>OPER_CONTENT,</if>",
        "<if test='operUser != null'>OPER_USER,</if>",
        "<if test='userCname != null'>USER_CNAME,</if>",
        "<if test='operDateTime != null'>OPER_DATE_TIME,</if>",
        "<if test='autitDateTime != null'>AUTIT_DATE_TIME,</if>",
        "</trim>",
        "<trim prefix='VALUES(' suffix=')' suffixOverrides=','>",
        "#{logId,jdbcType=VARCHAR},",
        "<if test='ssId != null'>#{ssId,jdbcType=VARCHAR},</if>",
        "<if test='operType != null'>#{operType,jdbcType=VARCHAR},</if>",
        "<if test='operObject != null'>#{operObject,jdbcType=VARCHAR},</if>",
        "<if test='operObjectKey != null'>#{operObjectKey,jdbcType=VARCHAR},</if>",
        "<if test='operContent != null'>#{operContent,jdbcType=VARCHAR},</if>",
        "<if test='operUser != null'>#{operUser,jdbcType=VARCHAR},</if>",
        "<if test='userCname != null'>#{userCname,jdbcType=VARCHAR},</if>",
        "<if test='operDateTime != null'>#{operDateTime,jdbcType=VARCHAR},</if>",
        "<if test='autitDateTime != null'>#{autitDateTime,jdbcType=VARCHAR},</if>",
        "</trim>",
        "</script>"})
    int insertSelective(AuditLog log);
}
