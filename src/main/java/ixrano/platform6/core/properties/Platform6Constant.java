package ixrano.platform6.core.properties;

/**
 * Constants of the platform.
 */
public class Platform6Constant
{
    /** Menu type of the console (治理后台) menus, the third part of a menu param. */
    public static final String MENU_CONSOLE = "0";

    /** Menu type of the portal (用户门户) menus. */
    public static final String MENU_PORTAL = "1";
}
