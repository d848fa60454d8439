/*
 * Fixed platform values: the result and operation-type enums, the three fixed admin roles, and a
 * map from log type code to name.
 */
package ixrano.platform6.core.properties;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 平台常量
 */
public class PlatformConstant
{
    /** 操作结果，序号 0 为成功 */
    public enum OpResult
    {
        /**
         * success is declared first, so its ordinal is 0; reordering these changes ordinals.
         */
        success, failure
    }

    /** 操作类型 */
    public enum OpType
    {
        select, insert, update, delete
    }

    /** 三员角色 */
    public enum FixedRole
    {
        system_manager, safety_manager, safety_auditor;

        public String getCode()
        {
            return name();
        }
    }

    /** 日志类型代码与名称 */
    public static Map<String, String> logTypeMap = new LinkedHashMap<String, String>();

    /**
     * LinkedHashMap keeps insertion order, so iteration yields "1" before "2".
     */
    static
    {
        logTypeMap.put("1", "登录日志");
        logTypeMap.put("2", "操作日志");
    }
}
