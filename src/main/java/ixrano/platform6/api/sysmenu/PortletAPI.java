package ixrano.platform6.api.sysmenu;

import ixrano.platform6.api.sysmenu.dto.MenuPortletDto;

import java.util.List;

/**
 * Reads portlets (门户小页).
 */
public interface PortletAPI
{
    /**
     * A new query. Application, org and language default to the session's; disabled portlets are
     * left out unless invalid() is called.
     */
    Query builder();

    /**
     * A query on the portlets of one application.
     */
    interface Query
    {
        /**
         * Replaces the session's application for this query only; the same query is returned, so
         * calls chain.
         */
        Query appId(String appId);

        /**
         * Replaces the session's organisation identity.
         */
        Query orgIndentity(String orgIdentity);

        /**
         * Replaces the session's language code.
         */
        Query langCode(String languageCode);

        /** Also disabled portlets. */
        Query invalid();

        /** Sorted by the portlets' order. */
        Query orderBy();

        /** Only the portlets granted to the logged-in user. */
        Query authorize();

        /** The portlets; never null. */
        List<MenuPortletDto> listPortlets();
    }
}
