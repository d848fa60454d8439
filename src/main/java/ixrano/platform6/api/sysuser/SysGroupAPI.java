package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.SysGroupTl;

/**
 * 群组接口.
 */
public interface SysGroupAPI
{
    /** 群组名称信息，不存在时为null. */
    SysGroupTl getSysGroupTl(String id, String languageCode);

    /** 群组名称信息，不存在时为null. */
    SysGroupTl getSysGroupTlWithoutLanguageCode(String id);
}
