package ixrano.platform6.msystem.portal.skins;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysmenu.impl.MenuAPIImpl;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.core.properties.Platform6Constant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.msystem.portal.model.PortalMenuModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.GenericType;

import org.springframework.web.util.HtmlUtils;

/**
 * The common part of the portal themes: the portal menus of the session's application, read
 * from the back-end's menu service in menu order, without the disabled and hidden ones.
 */
public abstract class ThemesSkinsAbst implements ThemesSkinsInterface
{
    /** Theme key, the folder under ixrano/platform6/portal/themes/ */
    private final String typeKey;
    private String viewName;
    private String skinsType;
    private String languageCode;

    public ThemesSkinsAbst(String typeKey)
    {
        this.typeKey = typeKey;
    }

    /**
     * The cached menu HTML of the user; no cache is kept, so null.
     */
    public String getCache(String userId, String orgIdentity)
    {
        // Always null, so the menu HTML is built on every call.
        return null;
    }

    /** The first level of the portal menus. */
    public List<PortalMenuModel> getFirstMenuList(String orgIdentity)
    {
        // -1 is the parent id of the top level.
        return getMenuList("-1", orgIdentity);
    }

    /** The children of a first-level menu. */
    public List<PortalMenuModel> getSecondSubMenuList(String parentMenuId)
    {
        // The org comes from the current session, unlike getFirstMenuList, which takes it as an
        // argument.
        return getMenuList(parentMenuId, SessionHelper.getCurrentOrgIdentity());
    }

    /** The children of a second-level menu. */
    public List<PortalMenuModel> getThirdSubMenuList(String parentMenuId)
    {
        return getMenuList(parentMenuId, SessionHelper.getCurrentOrgIdentity());
    }

    /**
     * The attributes that carry the menu's address in its opening tag.
     */
    public String getUrl(PortalMenuModel menu)
    {
        // id must not be null, because htmlEscape rejects null. A null url becomes an empty
        // attribute. Both are escaped for use inside double quotes.
        return "data-id=\"" + HtmlUtils.htmlEscape(menu.getId()) + "\" data-url=\""
                + HtmlUtils.htmlEscape(menu.getMenuUrl() == null ? "" : menu.getMenuUrl()) + "\"";
    }

    private List<PortalMenuModel> getMenuList(String parentMenuId, String orgIdentity)
    {
        // Example: application app1, org org9 and language zh_CN give "app1-org9-1-zh_CN"; the 1
        // is MENU_PORTAL. languageCode is whatever setLanguageCode last set.
        String param = SessionHelper.getApplicationId() + "-" + orgIdentity + "-" + Platform6Constant.MENU_PORTAL + "-" + languageCode;
        String url = RestClientConfig.getRestHost("sysmenu") + "/api/platform6/menu/getMenuListByPid/" + parentMenuId + "/" + param + "/v1";
        ResponseMsg<List<PortalMenuModel>> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<List<PortalMenuModel>>>()
        {
        });
        // A non-200 answer or a null body gives an empty list, so failures show as no menus.
        if ("200".equals(responseMsg.getRetCode()) && responseMsg.getResponseBody() != null)
        {
            // Filters the deserialized list in place and keeps the service's order.
            responseMsg.getResponseBody().removeIf(menu -> !MenuAPIImpl.shown(menu.getMenuStatus(), menu.getIsShow()));
            return responseMsg.getResponseBody();
        }
        return new ArrayList<PortalMenuModel>();
    }

    @Override
    public abstract String getMenus(String userId, String orgIdentity);

    @Override
    public abstract Map<String, Object> getMap();

    @Override
    public Map<String, Object> getSystemDefaultMap(SysUser sysUser, String currentDeptId, String currentDeptName, String orgIdentity)
    {
        // A new mutable map on each call.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("currentDeptId", currentDeptId);
        map.put("currentDeptName", currentDeptName);
        map.put("orgIdentity", orgIdentity);
        return map;
    }

    @Override
    public String getViewName()
    {
        return viewName;
    }

    public void setViewName(String viewName)
    {
        this.viewName = viewName;
    }

    @Override
    public String getSkinsType()
    {
        return skinsType;
    }

    public void setSkinsType(String skinsType)
    {
        this.skinsType = skinsType;
    }

    public void setLanguageCode(String languageCode)
    {
        this.languageCode = languageCode;
    }
}
