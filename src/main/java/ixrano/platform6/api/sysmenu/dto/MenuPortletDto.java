/*
 * Carries one portlet as read from the menu service's paged portlet list, with every field null
 * until set; the portlet query filters on its status, checks grants by its id and sorts by its
 * order.
 */
package ixrano.platform6.api.sysmenu.dto;

/**
 * A portlet entry (门户小页).
 */
public class MenuPortletDto
{
    /** id */
    private String id;
    /** name */
    private String menuName;
    /** CSS classes of the icon */
    private String menuIcon;
    /** address of the portlet's page */
    private String menuUrl;
    /** address of its "more" link */
    private String moreUrl;
    /** "0" hides the title */
    private String showTitle;
    /** refresh interval in minutes */
    private String refresh;
    /** order */
    private Integer menuOrder;
    /** "0" = disabled */
    private String menuStatus;

    /**
     * The portlet query sends this id to the grant lookup, so a null id still triggers a request,
     * built with "null" in its path.
     */
    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getMenuName()
    {
        return menuName;
    }

    public void setMenuName(String menuName)
    {
        this.menuName = menuName;
    }

    public String getMenuIcon()
    {
        return menuIcon;
    }

    public void setMenuIcon(String menuIcon)
    {
        this.menuIcon = menuIcon;
    }

    public String getMenuUrl()
    {
        return menuUrl;
    }

    public void setMenuUrl(String menuUrl)
    {
        this.menuUrl = menuUrl;
    }

    public String getMoreUrl()
    {
        return moreUrl;
    }

    public void setMoreUrl(String moreUrl)
    {
        this.moreUrl = moreUrl;
    }

    /**
     * Only the value "0" has a stated meaning; anything else, null included, leaves the title
     * shown.
     */
    public String getShowTitle()
    {
        return showTitle;
    }

    public void setShowTitle(String showTitle)
    {
        this.showTitle = showTitle;
    }

    /**
     * Returned as stored text; nothing here parses it, so a reader needing a number must handle
     * null and non-numeric values.
     */
    public String getRefresh()
    {
        return refresh;
    }

    public void setRefresh(String refresh)
    {
        this.refresh = refresh;
    }

    /**
     * May be null; an ordered portlet query places such portlets after all numbered ones.
     */
    public Integer getMenuOrder()
    {
        return menuOrder;
    }

    public void setMenuOrder(Integer menuOrder)
    {
        this.menuOrder = menuOrder;
    }

    /**
     * The portlet query drops portlets whose status is "0" unless invalid() was called.
     */
    public String getMenuStatus()
    {
        return menuStatus;
    }

    public void setMenuStatus(String menuStatus)
    {
        this.menuStatus = menuStatus;
    }
}
