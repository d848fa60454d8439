/*
 * Reads menus through the "sysmenu" REST service, treating a reply as successful only when its
 * retCode is "200". Every call sends a key made of application, org, menu type and language. The
 * two direct methods take application and org from the session and always use the console menu
 * type. builder() returns a fresh MenuQuery that captures session defaults when it is created; its
 * tree reads turn each JSON node into a MenuDto and keep it only if it passes the flag filter.
 */
package ixrano.platform6.api.sysmenu.impl;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysmenu.MenuAPI;
import ixrano.platform6.api.sysmenu.SysMenuAPI;
import ixrano.platform6.api.sysmenu.dto.MenuDto;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.properties.Platform6Constant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.GenericType;

import org.springframework.stereotype.Service;

/**
 * The menu API, reading the back-end's menu service.
 */
@Service
public class MenuAPIImpl implements MenuAPI, SysMenuAPI
{
    /**
     * Base path of the menu endpoints; each URL is the "sysmenu" host, this path, an operation,
     * its arguments, then "/v1".
     */
    private static final String _REST_URL = "/api/platform6/menu";

    /** Depth that reaches every menu of a tree. */
    private static final int ALL_LEVELS = 99;

    /**
     * Shared type token for JsonHelper, used to convert raw tree nodes into MenuDto.
     */
    private static final TypeReference<MenuDto> MENU = new TypeReference<MenuDto>()
    {
    };

    @Override
    public MenuDto getMenusById(String id, String languageCode)
    {
        // No flag filtering here: a disabled or hidden menu comes back as the service returned it.
        return getMenu(id, param(SessionHelper.getApplicationId(), SessionHelper.getCurrentOrgIdentity(), Platform6Constant.MENU_CONSOLE, languageCode));
    }

    @Override
    public List<MenuDto> getMenusByPid(String parentId, String languageCode)
    {
        // Passing "-1" as the parent lists the menus directly under the root.
        String url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/getMenuListByPid/" + parentId + "/"
                + param(SessionHelper.getApplicationId(), SessionHelper.getCurrentOrgIdentity(), Platform6Constant.MENU_CONSOLE, languageCode) + "/v1";
        ResponseMsg<List<MenuDto>> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<List<MenuDto>>>()
        {
        });
        // Any other retCode gives an empty mutable list, while a "200" reply passes its body
        // through unchanged.
        return "200".equals(responseMsg.getRetCode()) ? responseMsg.getResponseBody() : new ArrayList<MenuDto>();
    }

    @Override
    public Query builder()
    {
        return new MenuQuery();
    }

    /**
     * Whether the readers keep a menu: neither disabled (menuStatus "0") nor hidden (isShow "1").
     */
    public static boolean shown(String menuStatus, String isShow)
    {
        // For example, shown("1", "0") is true and shown("0", "0") is false; a null argument
        // passes its test, which keep() uses to switch a test off.
        return !"0".equals(menuStatus) && !"1".equals(isShow);
    }

    private static String param(String appId, String orgIdentity, String menuType, String languageCode)
    {
        // For example, appId "a1", org "o1", language "en" and menu type T give "a1-o1-T-en"; a
        // null part is written as the text "null".
        return appId + "-" + orgIdentity + "-" + menuType + "-" + languageCode;
    }

    private static MenuDto getMenu(String id, String param)
    {
        String url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/getMenuById/" + id + "/" + param + "/v1";
        ResponseMsg<MenuDto> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<MenuDto>>()
        {
        });
        // Null on any reply other than "200".
        return "200".equals(responseMsg.getRetCode()) ? responseMsg.getResponseBody() : null;
    }

    private static List<Map<String, Object>> getTree(int level, String param)
    {
        // The tree always starts at the root "-1" and goes down level levels: getConsoleRoot asks
        // for 1, listAllMenuPortal for ALL_LEVELS.
        String url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/getMenuTreeByPid/" + level + "/-1/" + param + "/v1";
        ResponseMsg<List<Map<String, Object>>> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<List<Map<String, Object>>>>()
        {
        });
        // Failure and a null body both yield an empty list, so callers can loop without a null
        // check.
        if ("200".equals(responseMsg.getRetCode()) && responseMsg.getResponseBody() != null)
        {
            return responseMsg.getResponseBody();
        }
        return new ArrayList<Map<String, Object>>();
    }

    /**
     * One query; the bean is shared, so each builder() call gets its own.
     */
    private static class MenuQuery implements Query
    {
        /**
         * These initialisers run inside builder(), so the session is read on the calling thread
         * when the query is made, not when it runs.
         */
        private String appId = SessionHelper.getApplicationId();
        private String orgIdentity = SessionHelper.getCurrentOrgIdentity();
        private String languageCode = SessionHelper.getCurrentLanguageCode();
        /**
         * Both false by default, which drops disabled and hidden menus.
         */
        private boolean invalid;
        private boolean allShow;

        @Override
        public Query appId(String appId)
        {
            this.appId = appId;
            return this;
        }

        @Override
        public Query orgIndentity(String orgIdentity)
        {
            this.orgIdentity = orgIdentity;
            return this;
        }

        @Override
        public Query langCode(String languageCode)
        {
            this.languageCode = languageCode;
            return this;
        }

        @Override
        public Query invalid()
        {
            this.invalid = true;
            return this;
        }

        @Override
        public Query allShow()
        {
            this.allShow = true;
            return this;
        }

        @Override
        public MenuDto getConsoleRoot()
        {
            // Returns the first top-level node that keep() accepts, in the service's order, or
            // null when the tree is empty or none passes.
            for (Map<String, Object> node : getTree(1, param(appId, orgIdentity, Platform6Constant.MENU_CONSOLE, languageCode)))
            {
                MenuDto menu = JsonHelper.getInstance().transformDto(node, MENU);
                if (keep(menu))
                {
                    return menu;
                }
            }
            return null;
        }

        @Override
        public List<MenuDto> listAllMenuPortal()
        {
            List<MenuDto> menus = new ArrayList<MenuDto>();
            // Pre-order walk: each parent is added before its children, and siblings keep the
            // service's order.
            flatten(getTree(ALL_LEVELS, param(appId, orgIdentity, Platform6Constant.MENU_PORTAL, languageCode)), menus);
            return menus;
        }

        @Override
        public MenuDto getById(String id)
        {
            // Skips keep(), so invalid() and allShow() have no effect here; it always uses the
            // console menu type.
            return getMenu(id, param(appId, orgIdentity, Platform6Constant.MENU_CONSOLE, languageCode));
        }

        @SuppressWarnings("unchecked")
        private void flatten(List<Map<String, Object>> nodes, List<MenuDto> menus)
        {
            for (Map<String, Object> node : nodes)
            {
                MenuDto menu = JsonHelper.getInstance().transformDto(node, MENU);
                // A rejected node takes its whole sub-tree with it, because the walk descends only
                // inside this branch.
                if (keep(menu))
                {
                    menus.add(menu);
                    if (node.get("children") != null)
                    {
                        flatten((List<Map<String, Object>>) node.get("children"), menus);
                    }
                }
            }
        }

        private boolean keep(MenuDto menu)
        {
            // Passing null switches a test off; for example, after invalid(), a menu with status
            // "0" and isShow "0" becomes shown(null, "0"), which is true.
            return shown(invalid ? null : menu.getMenuStatus(), allShow ? null : menu.getIsShow());
        }
    }
}
