/*
 * Immutable message naming an application and an organization whose authorizations changed; both
 * values are fixed at construction and may be null.
 */
package ixrano.platform6.api.sysaccesscontrol.event;

/**
 * 刷新权限事件：某应用、某组织的授权已改变
 */
public class RefreshPermissionEvent
{
    private final String appId;

    private final String orgIdentity;

    public RefreshPermissionEvent(String appId, String orgIdentity)
    {
        this.appId = appId;
        this.orgIdentity = orgIdentity;
    }

    public String getAppId()
    {
        return appId;
    }

    public String getOrgIdentity()
    {
        return orgIdentity;
    }
}
