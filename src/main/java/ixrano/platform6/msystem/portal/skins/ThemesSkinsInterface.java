package ixrano.platform6.msystem.portal.skins;

import ixrano.platform6.api.sysuser.dto.SysUser;

import java.util.Map;

/**
 * A portal theme: what the portal frame is rendered with.
 */
public interface ThemesSkinsInterface
{
    /** The skin, a folder under ixrano/platform6/portal/themes/{theme}/skins/. */
    String getSkinsType();

    /** The menu HTML of the portal frame. */
    String getMenus(String userId, String orgIdentity);

    /** The view of the theme's index page. */
    String getViewName();

    /** Model entries about the user, or null. */
    Map<String, Object> getSystemDefaultMap(SysUser sysUser, String currentDeptId, String currentDeptName, String orgIdentity);

    /** More model entries of the theme, or null. */
    Map<String, Object> getMap();
}
