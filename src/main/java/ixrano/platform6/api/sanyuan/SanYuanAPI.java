package ixrano.platform6.api.sanyuan;

import java.util.List;

/**
 * 三员（系统管理员、安全保密管理员、安全审计员）管理
 */
public interface SanYuanAPI
{
    /** 是否启用三员管理（设置 platform.sanyuan.enable） */
    boolean sanYuanEnable();

    /** 三员角色的 id */
    List<String> getSanyuanIdNotStartUP();
}
