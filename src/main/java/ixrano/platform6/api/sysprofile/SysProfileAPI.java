package ixrano.platform6.api.sysprofile;

/**
 * 系统配置接口.
 */
public interface SysProfileAPI
{
    /** 系统中是否已存在该配置项编码. */
    boolean containsOptionCode(String profileOptionCode);

    /** 配置项在该应用下的值（应用级优先，其次站点级），没有时为null. */
    String getProfileValueByCodeByAppId(String profileOptionCode, String appId);
}
