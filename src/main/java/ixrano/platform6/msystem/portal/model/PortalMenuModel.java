/*
 * A bean for one portal menu entry, parsed from the menu service's JSON. All of its fields are
 * strings.
 */
package ixrano.platform6.msystem.portal.model;

/**
 * A portal menu entry for the theme's menu HTML.
 */
public class PortalMenuModel
{
    /** id */
    private String id;
    /** name */
    private String menuName;
    /** CSS classes of the icon */
    private String menuIcon;
    /** address the menu opens */
    private String menuUrl;
    /** "0" disabled */
    private String menuStatus;
    /** "1" hidden */
    private String isShow;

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

    /**
     * Stored unescaped; ThemesSkinsAbst.getUrl HTML-escapes it and uses an empty string when it is
     * null.
     */
    public String getMenuUrl()
    {
        return menuUrl;
    }

    public void setMenuUrl(String menuUrl)
    {
        this.menuUrl = menuUrl;
    }

    /**
     * menuStatus and isShow are passed together to MenuAPIImpl.shown, and ThemesSkinsAbst drops
     * menus it rejects.
     */
    public String getMenuStatus()
    {
        return menuStatus;
    }

    public void setMenuStatus(String menuStatus)
    {
        this.menuStatus = menuStatus;
    }

    public String getIsShow()
    {
        return isShow;
    }

    public void setIsShow(String isShow)
    {
        this.isShow = isShow;
    }
}
