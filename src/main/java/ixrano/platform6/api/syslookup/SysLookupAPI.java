package ixrano.platform6.api.syslookup;

import ixrano.platform6.api.syslookup.dto.SysLookupSimpleVo;

import java.util.Collection;

/**
 * 通用代码接口. 列表方法在类型不存在时返回空列表.
 */
public interface SysLookupAPI
{
    /** 应用下该类型的代码，按语言取名称. */
    Collection<SysLookupSimpleVo> getLookUpListByType(String lookupType, String appId, String languageCode);

    /** 应用下该类型的代码，按语言取名称. */
    Collection<SysLookupSimpleVo> getLookUpListByTypeByAppIdWithLg(String lookupType, String appId, String languageCode);

    /** 应用下该类型的代码，名称取系统默认语言. */
    Collection<SysLookupSimpleVo> getLookUpListByTypeByAppId(String lookupType, String appId);

    /** 代码的名称，找不到时返回代码本身. */
    String getNameByLooupTypeCodeAndLooupCodeByAppId(String lookupType, String lookupCode, String appId, String languageCode);

    /** 代码的名称（当前语言），找不到时返回代码本身. */
    String getNameByLooupTypeCodeAndLooupCodeByAppId(String lookupType, String lookupCode, String appId);

    /** 系统中是否已存在该类型编码. */
    boolean containsLookupType(String lookupType);
}
