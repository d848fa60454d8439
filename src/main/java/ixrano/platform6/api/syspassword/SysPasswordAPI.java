package ixrano.platform6.api.syspassword;

import ixrano.platform6.api.syspassword.dto.SysPasswordTemplet;

import java.util.List;

/**
 * 密码策略接口.
 */
public interface SysPasswordAPI
{
    /** 该密级的密码策略项. */
    List<SysPasswordTemplet> getSysPasswordTemplet(String secretLevel);
}
