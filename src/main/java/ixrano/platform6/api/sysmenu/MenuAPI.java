package ixrano.platform6.api.sysmenu;

import ixrano.platform6.api.sysmenu.dto.MenuDto;

import java.util.List;

/**
 * Reads menus.
 */
public interface MenuAPI
{
    /**
     * One menu by id; "-1" is the root.
     */
    MenuDto getMenusById(String id, String languageCode);

    /**
     * The direct children of a menu, in menu order.
     */
    List<MenuDto> getMenusByPid(String parentId, String languageCode);

    /**
     * A new query. Application, org and language default to the session's; disabled and hidden
     * menus are left out unless invalid() and allShow() are called.
     */
    Query builder();

    /**
     * A query on the menus of one application.
     */
    interface Query
    {
        /**
         * Replaces the session's application for this query only; the same query is returned, so
         * calls chain.
         */
        Query appId(String appId);

        /**
         * Replaces the session's organisation identity for this query.
         */
        Query orgIndentity(String orgIdentity);

        /**
         * Replaces the session's language code; names are read in this language.
         */
        Query langCode(String languageCode);

        /** Also disabled menus. */
        Query invalid();

        /** Also hidden menus. */
        Query allShow();

        /** The root of the application's console menu tree, or null when it has none. */
        MenuDto getConsoleRoot();

        /** Every portal menu of the application as a flat list. */
        List<MenuDto> listAllMenuPortal();

        /** One menu by its id, whatever its flags, or null. */
        MenuDto getById(String id);
    }
}
