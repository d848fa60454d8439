/*
 * Keeps one cookie id per thread. Nothing removes it, so on a reused thread a value stays until it
 * is set again.
 */
package ixrano.platform6.core.shiroSecurity.contextThread;

/**
 * 当前请求线程的公共信息
 */
public class ContextCommonHolder
{
    private static final ThreadLocal<String> COOKE_MID = new ThreadLocal<String>();

    /** 请求方的 cookie id */
    public static String getCookeMid()
    {
        return COOKE_MID.get();
    }

    public static void setCookeMid(String cookeMid)
    {
        COOKE_MID.set(cookeMid);
    }
}
