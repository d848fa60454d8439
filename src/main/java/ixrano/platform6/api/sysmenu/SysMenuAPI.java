package ixrano.platform6.api.sysmenu;

/**
 * The menu service as a whole; its bean is the MenuAPI bean.
 */
public interface SysMenuAPI
{
}
