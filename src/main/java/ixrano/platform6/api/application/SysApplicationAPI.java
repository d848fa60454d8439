package ixrano.platform6.api.application;

import ixrano.platform6.api.application.dto.SysApplication;

import java.util.List;

/**
 * 应用接口.
 */
public interface SysApplicationAPI
{
    /** 全部应用（新的可修改列表）. */
    List<SysApplication> getAllSysApplicationList();

    /** 应用名称，不存在时为null. */
    String getAllSysApplicationNameById(String id);

    /** 当前应用id. */
    String getCurrentAppId();

    /** 按id取应用，不存在时为null. */
    SysApplication getSysApplication(String id);
}
