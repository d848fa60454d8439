package ixrano.platform6.api.sysmenu.dto;

import java.util.Date;

/**
 * A menu in one language: the unit of the menu API, the edit form and the XML export.
 */
public class MenuDto
{
    /** id */
    private String id;
    /** id of the parent menu, "-1" under the root */
    private String parentId;
    /** name */
    private String menuName;
    /** application */
    private String appId;
    /** organisation identity */
    private String orgIdentity;
    /** address the menu opens */
    private String menuUrl;
    /** view of the menu's page */
    private String menuView;
    /** CSS classes of the icon */
    private String menuIcon;
    /** order among its siblings */
    private Integer menuOrder;
    /** end of validity */
    private Date markEndDate;
    /** "0" = disabled */
    private String menuStatus;
    /** "1" = hidden */
    private String isShow;

    /**
     * The id goes into the back-end's request path as it stands when a menu is read by id.
     */
    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * The value getMenusByPid takes; the tree readers always start from "-1".
     */
    public String getParentId()
    {
        return parentId;
    }

    public void setParentId(String parentId)
    {
        this.parentId = parentId;
    }

    public String getMenuName()
    {
        return menuName;
    }

    public void setMenuName(String menuName)
    {
        this.menuName = menuName;
    }

    public String getAppId()
    {
        return appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public String getOrgIdentity()
    {
        return orgIdentity;
    }

    public void setOrgIdentity(String orgIdentity)
    {
        this.orgIdentity = orgIdentity;
    }

    public String getMenuUrl()
    {
        return menuUrl;
    }

    public void setMenuUrl(String menuUrl)
    {
        this.menuUrl = menuUrl;
    }

    public String getMenuView()
    {
        return menuView;
    }

    public void setMenuView(String menuView)
    {
        this.menuView = menuView;
    }

    public String getMenuIcon()
    {
        return menuIcon;
    }

    public void setMenuIcon(String menuIcon)
    {
        this.menuIcon = menuIcon;
    }

    /**
     * Boxed, so it may be null when the source gives no order.
     */
    public Integer getMenuOrder()
    {
        return menuOrder;
    }

    public void setMenuOrder(Integer menuOrder)
    {
        this.menuOrder = menuOrder;
    }

    public Date getMarkEndDate()
    {
        return markEndDate;
    }

    public void setMarkEndDate(Date markEndDate)
    {
        this.markEndDate = markEndDate;
    }

    /**
     * Only "0" counts as disabled; null and any other value are kept by MenuAPIImpl.shown.
     */
    public String getMenuStatus()
    {
        return menuStatus;
    }

    public void setMenuStatus(String menuStatus)
    {
        this.menuStatus = menuStatus;
    }

    /**
     * Only "1" counts as hidden; null and any other value count as shown.
     */
    public String getIsShow()
    {
        return isShow;
    }

    public void setIsShow(String isShow)
    {
        this.isShow = isShow;
    }
}
