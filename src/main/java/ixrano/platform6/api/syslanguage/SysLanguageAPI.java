package ixrano.platform6.api.syslanguage;

import ixrano.platform6.api.syslanguage.dto.SysLanguage;

import java.util.List;

/**
 * 语言接口.
 */
public interface SysLanguageAPI
{
    /** 系统支持的全部语言. */
    List<SysLanguage> getAllSysLanguages();
}
