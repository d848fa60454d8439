/*
 * Serves the data-management console pages and the JSON behind their menu tree. The two page
 * handlers check module access and default the app to the system id. A non-"1" app with no console
 * root goes to the permission-resource page; otherwise the Data view gets a composite key
 * "appId-orgId-userType-langcode". The tree and search handlers receive that key as a path
 * segment, split it on "-", and query the sysmenu REST service. For user type "1" they also add a
 * portlet group node, whose id is "portlet" or "portlet" plus the org identity. Requesting that
 * node's id returns the app's portlets as leaves.
 */
package ixrano.platform6.msystem.datamanagement;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysmenu.MenuAPI;
import ixrano.platform6.api.sysmenu.PortletAPI;
import ixrano.platform6.api.sysmenu.dto.MenuPortletDto;
import ixrano.platform6.api.syspermissionresource.permissionanalysis.core.support.LoaderConstant;
import ixrano.platform6.api.sysshirolog.utils.SecurityUtil;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.GenericType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.UriUtils;

@Controller
@RequestMapping("/console/datamanagement")
public class DataMenuTreeController implements LoaderConstant {

    /**
     * Base path appended to the sysmenu REST host for both the tree and the search calls.
     */
    private static final String _REST_MENU_URL = "/api/platform6/menu";

    @Autowired
    private PortletAPI portletAPI;

    @Autowired
    private MenuAPI menuAPI;
    /**
     * 数据管理页面-数据菜单页面入口
     *
     * @param seesion seesion
     * @return ModelAndView data.jsp
     */
    @RequestMapping(value = "/data")
    public ModelAndView toDataMenuTree(@RequestParam(value = "appid", required = false) String appid, HttpSession seesion,
			@CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode) {
        // Passes an empty path param, so this entry always resolves to user type "1".
        return toDataTree(appid, seesion, "", langcode);
    }

    /**
     * 数据管理页面-行级数据权限或列级数据权限页面入口
     *
     * @param param  路径参数，"admin"表示管理员
     * @param sesion sesion
     * @return ModelAndView data.jsp
     */
    @RequestMapping("/data/{param}")
    public ModelAndView toDataTree(@RequestParam(value = "appid", required = false) String appId, HttpSession sesion, @PathVariable("param") String param,
			@CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode){
        // Both page entries are checked against the same module path, the plain data page.
        SecurityUtil.checkModule("/console/datamanagement/data");
        if(StringUtils.isEmpty(appId)) {
            // An absent or empty appid falls back to the configured system id.
            appId = RestClientConfig.systemid;
        }
        // 当前组织标识
        String orgId = sesion.getAttribute("CURRENT_ORG_IDENTITY").toString();

        // 应用无后台菜单根节点时转到数据权限资源页面
        if (!"1".equals(appId) && menuAPI.builder().appId(appId)
				.orgIndentity(orgId).getConsoleRoot() == null) {
            ModelAndView mav = new ModelAndView();
            // The app id travels to the resource page as a query string on the view name.
            mav.setViewName("ixrano/platform6/modules/system/sysdatapermission/SysPermissionResource.jsp?appid=" + appId);
            return mav;
        }
        ModelAndView mav = new ModelAndView("avicit/platform6/datamanagement/Data");
        // Example: appId "A", orgId "ORG_ROOT", param "admin", langcode "zh_CN" gives
        // "A-ORG_ROOT-0-zh_CN"; the tree and search handlers read parts 0 to 3 of this key by
        // position.
        String param1 = Joiner.on("-").join(appId, orgId, "admin".equals(param) ? "0" : "1", langcode);
        String url = "console/datamanagement/" + param1;
        mav.addObject("url", url);
        mav.addObject("appId", appId);
        mav.addObject("orgId", orgId);
        // 用户类型
        mav.addObject("utype", "admin".equals(param) ? "0" : "1");
        return mav;
    }

    /**
     * 加载子数据菜单
     *
     * @param param "appId-orgId-用户类型-语言"
     * @return 数据菜单树
     */
    @RequestMapping("/{param}/{level}/tree")
    @ResponseBody
    public List<Map<String, Object>> toGetConsoleMenuTree(@PathVariable("param") String param, @PathVariable("level") int level,
            @RequestParam(value = "id", required = false) String pid, HttpServletRequest request) {
        // Stays empty when the menu service answers with a non-200 code, so the tree shows nothing
        // instead of an error.
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        String portletMenuId;
		// The group id is rebuilt exactly as when the node is inserted below, so that a request
		// for that node's children is recognised by comparing ids.
		if ("ORG_ROOT".equals(SessionHelper.getCurrentOrgIdentity())) {
		  	portletMenuId = "portlet";
		} else {
		  	portletMenuId = "portlet" + SessionHelper.getCurrentOrgIdentity();
		}
        if (Objects.equal(pid, portletMenuId)) {
            // Requires at least four "-"-separated parts: app, org, user type, language.
            String[] params = param.split("-");
            List<MenuPortletDto> portlets = portletAPI.builder().appId(params[0]).orgIndentity(params[1])
					.langCode(params[3]).invalid()
					.listPortlets();
            for (MenuPortletDto dto : portlets) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", dto.getId());
                map.put("text", dto.getMenuName());
                // Portlets are leaves, so the tree makes no further requests under them.
                map.put("isParent", Boolean.FALSE);
                map.put("_parentId", portletMenuId);
                result.add(map);
            }
            return result;
        } else{
            // A null id marks the first load: the root is requested as "-1" with the caller's
            // level; any other id forces level 1.
            if(Objects.equal(pid, null)) {
                pid="-1";
            }
            else{
                level=1;
            }
            // Both the parent id and the composite key are encoded as single path segments before
            // the "/v1" suffix.
            String url = RestClientConfig.getRestHost("sysmenu")+_REST_MENU_URL +"/getMenuTreeByPid/" + level+"/"+UriUtils.encodePathSegment(pid, "UTF-8")+"/"+UriUtils.encodePathSegment(param, "UTF-8")+"/v1";
            ResponseMsg<List<Map<String,Object>>> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<List<Map<String,Object>>>>() {});
            if (responseMsg.getRetCode().equals("200")) {
                result = responseMsg.getResponseBody();
            }

	        String[] params = param.split("-");
            // The portlet group is added only for user type "1" and only on the top-level load.
            if(Objects.equal("1", params[2])&&Objects.equal(pid, "-1")){
                List<MenuPortletDto> portlets = portletAPI.builder().appId(params[0]).orgIndentity(params[1])
						.langCode(params[3]).invalid()
						.listPortlets();
                // The group is grafted only when portlets exist and the service returned exactly
                // one root; a root without a "children" entry gets nothing.
                if(portlets.size()>0&&result.size()==1){
                    Map<String, Object> rootMenu = result.get(0);
                    Object subObject = rootMenu.get("children");
                    if(!Objects.equal(subObject, null)){
                        // The root's own children list is changed in place; inserting at index 0
                        // puts the group first.
                        List<Object> subMenus = (List)subObject;
                        Map<String, Object> portletMenu = new HashMap<String, Object>();
                        if ("ORG_ROOT".equals(SessionHelper.getCurrentOrgIdentity())) {
                      	  	portletMenu.put("id", "portlet");
                        } else {
                      	  	portletMenu.put("id", "portlet" + SessionHelper.getCurrentOrgIdentity());
                        }
                        portletMenu.put("text", "门户小页");
                        // Marked as a parent so the tree asks for its children with this id, which
                        // takes the portlet branch above.
                        portletMenu.put("isParent", Boolean.TRUE);
                        portletMenu.put("_parentId", rootMenu.get("id"));
                        subMenus.add(0, portletMenu);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Posts the search text to the menu service, and for user type "1" also searches portlets by
     * name, merging them under a portlet group node.
     */
    @RequestMapping("/{param}/search")
    @ResponseBody
    public List<Map<String, Object>> toSearchMenuTree(@PathVariable("param") String param,
            @RequestParam(required = true,value = "search_text") String searchText, HttpServletRequest request) {
        List<Map<String, Object>> result = new ArrayList<>();
        String restUrl = RestClientConfig.getRestHost("sysmenu")+_REST_MENU_URL + "/searchMenuTree/" + UriUtils.encodePathSegment(param, "UTF-8") + "/v1";
        ResponseMsg<Map<String, Map<String, Object>>> responseMsg = RestClient.doPost(restUrl, searchText,
				new GenericType<ResponseMsg<Map<String, Map<String, Object>>>>() {
				});
        if (responseMsg.getRetCode().equals("200")) {
            // The service keys the matching tree by root id; only the "-1" entry is used.
            Map<String, Object> node = responseMsg.getResponseBody().get("-1");
            if(node != null) {
                result.add(node);
            }
            String[] params = param.split("-");
            if(Objects.equal("1", params[2])){
                // Asks for the first page of 1000 rows, so only that page of matching portlets is
                // merged.
                PageParameter pageParameter = new PageParameter(1,1000);
                QueryReqBean<Map<String, String>> queryReqBean=new QueryReqBean<>();
                queryReqBean.setPageParameter(pageParameter);
                Map<String, String> map1 = new HashMap<String, String>();
                map1.put("opt", "1");
                map1.put("menuName",searchText);
                queryReqBean.setSearchParams(map1);
                restUrl = RestClientConfig.getRestHost("sysmenu")+ _REST_MENU_URL + "/getPortletsByPage/" + UriUtils.encodePathSegment(param, "UTF-8") + "/v1";
                ResponseMsg<QueryRespBean<Map<String,Object>>> responseMsg1 = RestClient.doPost(restUrl, queryReqBean,
                        new GenericType<ResponseMsg<QueryRespBean<Map<String,Object>>>>() {});
                if (!responseMsg1.getRetCode().equals("200")) {
                    // A failed portlet search throws instead of returning the menu matches alone.
                    throw new RuntimeException(responseMsg1.getErrorDesc());
                }
                List<Map<String,Object>> portlets = responseMsg1.getResponseBody().getResult().getResult();
                if(portlets.size() > 0){
                    // With no menu root found, a synthetic root with id "1" is built to hold the
                    // portlet group; with exactly one root, the group goes first among its
                    // children.
                    if(result.size() != 1) {
                        Map<String, Object> root = Maps.newHashMapWithExpectedSize(7);
                        root.put("id", "1");
                        root.put("text", "前台菜单树");
                        root.put("isParent", Boolean.TRUE);
                        root.put("open", Boolean.TRUE);
                        root.put("_parentId", "-1");
                        Map<String, Object> portletRoot = Maps.newHashMapWithExpectedSize(7);
                        if ("ORG_ROOT".equals(SessionHelper.getCurrentOrgIdentity())) {
                            portletRoot.put("id", "portlet");
                        } else {
                            portletRoot.put("id", "portlet" + SessionHelper.getCurrentOrgIdentity());
                        }
                        portletRoot.put("text", "门户小页");
                        portletRoot.put("isParent", Boolean.TRUE);
                        portletRoot.put("open", Boolean.TRUE);
                        portletRoot.put("_parentId", "1");

                        for(Map<String,Object> portlet:portlets){
                            // The tree shows the "text" key, so each portlet's menuName is copied
                            // into it.
                            portlet.put("text", portlet.get("menuName"));
                        }

                        portletRoot.put("children",portlets);
                        // Here the children are a one-element array; in the other branch the group
                        // is inserted into an existing list.
                        root.put("children", new Map[]{portletRoot});
                        result.add(root);
                    }
                    else{
                        Map<String, Object> rootMenu = result.get(0);
                        Object subObject = rootMenu.get("children");
                        if(!Objects.equal(subObject, null)){
                            List<Object> subMenus = (List)subObject;
                            Map<String, Object> portletMenu = new HashMap<String, Object>();
                            if ("ORG_ROOT".equals(SessionHelper.getCurrentOrgIdentity())) {
                      	  	    portletMenu.put("id", "portlet");
                            } else {
                      	  	    portletMenu.put("id", "portlet" + SessionHelper.getCurrentOrgIdentity());
                            }
                            portletMenu.put("text", "门户小页");
                            portletMenu.put("isParent", Boolean.TRUE);
                            portletMenu.put("_parentId", rootMenu.get("id"));

                            for(Map<String,Object> portlet:portlets){
                                portlet.put("text", portlet.get("menuName"));
                            }
                            portletMenu.put("open", Boolean.TRUE);
                            portletMenu.put("children",portlets);
                            subMenus.add(0, portletMenu);
                        }
                    }
                }
            }
        }else {
            // Unlike the tree handler, a failed menu search raises an exception.
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
        return result;
    }
}
