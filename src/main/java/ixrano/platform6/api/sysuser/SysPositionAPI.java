package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.SysPosition;
import ixrano.platform6.api.sysuser.dto.SysPositionTl;

import java.util.List;

/**
 * 岗位接口.
 */
public interface SysPositionAPI
{
    /** 按id取岗位，不存在时为null. */
    SysPosition getSysPositionBySysPositionId(String id);

    /** 岗位名称信息，不存在时为null. */
    SysPositionTl getSysPositionTl(String id, String languageCode);

    /** 岗位名称信息，不存在时为null. */
    SysPositionTl getSysPositionTlWithoutLanguageCode(String id);

    /** 该岗位编码是否已存在. */
    Boolean checkPositionCode(String positionCode);

    /** 岗位编码对应的岗位id，不存在时为null. */
    String getSysPositionIdBySysPositionCode(String positionCode);

    /** 全部岗位. */
    List<SysPosition> getAllSysPositionList();
}
