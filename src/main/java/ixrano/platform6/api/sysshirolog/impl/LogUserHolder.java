/*
 * Shares the logging-in user and client IP between the login steps through thread locals. Each
 * value is seen only by the thread that set it, until clearAll removes both.
 */
package ixrano.platform6.api.sysshirolog.impl;

import ixrano.platform6.api.sysuser.dto.SysUser;

/**
 * 一次登录过程中的用户与客户端 IP（线程变量）
 */
public class LogUserHolder
{
    private static final ThreadLocal<SysUser> USER = new ThreadLocal<SysUser>();

    private static final ThreadLocal<String> IP = new ThreadLocal<String>();

    public static void addSysUser(SysUser user)
    {
        USER.set(user);
    }

    public static SysUser getSysUser()
    {
        return USER.get();
    }

    public static void addLoginIp(String ip)
    {
        IP.set(ip);
    }

    public static String getLoginIp()
    {
        return IP.get();
    }

    public static void clearAll()
    {
        USER.remove();
        IP.remove();
    }
}
