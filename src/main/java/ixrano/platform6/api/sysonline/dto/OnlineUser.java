/*
 * Holds one online session for display: who the user is, their department, login and online times
 * as text, address and session id. It is a plain bean with no logic.
 */
package ixrano.platform6.api.sysonline.dto;

/**
 * 在线用户（一个会话一行）
 */
public class OnlineUser
{
    /**
     * Department of the user, with its display name kept beside it.
     */
    private String deptId;

    private String deptName;

    private String name;

    /**
     * Kept as text; no format is enforced here.
     */
    private String loginTime;

    /**
     * Also text, so any arithmetic on it needs parsing first.
     */
    private String onlineTime;

    private String ip;

    private String loginName;

    /**
     * Since each row is one session, the same userId can appear in several rows.
     */
    private String userId;

    /**
     * A primitive int, so it reads 0 when never set, unlike the String fields, which read null.
     */
    private int sessionNum;

    /**
     * The session this row stands for; it is the one field that tells apart rows of the same user.
     */
    private String sessionId;

    public String getDeptId()
    {
        return deptId;
    }

    public void setDeptId(String deptId)
    {
        this.deptId = deptId;
    }

    public String getDeptName()
    {
        return deptName;
    }

    public void setDeptName(String deptName)
    {
        this.deptName = deptName;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getLoginTime()
    {
        return loginTime;
    }

    public void setLoginTime(String loginTime)
    {
        this.loginTime = loginTime;
    }

    public String getOnlineTime()
    {
        return onlineTime;
    }

    public void setOnlineTime(String onlineTime)
    {
        this.onlineTime = onlineTime;
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public String getLoginName()
    {
        return loginName;
    }

    public void setLoginName(String loginName)
    {
        this.loginName = loginName;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public int getSessionNum()
    {
        return sessionNum;
    }

    public void setSessionNum(int sessionNum)
    {
        this.sessionNum = sessionNum;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }
}
