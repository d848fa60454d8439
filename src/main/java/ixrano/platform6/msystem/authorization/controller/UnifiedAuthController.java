/*
 * Serves the authorization management page under /console/auth and relays most list, tree and
 * grant requests to the "sysresource" REST host under /api/platform6/auth. The paged role, user,
 * position and group lists each read an optional JSON keyWord filter and POST a QueryReqBean. They
 * then reshape the QueryRespBean into a records/page/total/rows grid map. The department trees are
 * built here from SysOrgAPI and SysDeptAPI lookups, and the department search rebuilds each hit's
 * ancestor chain through getParentTreeNode over one shared id-to-node map. After a successful
 * remote call, the grant, deny, remove and delete handlers call refreshPerms, which reads the
 * dash-separated param that toAuthMgr puts into urlMenu.
 */
package ixrano.platform6.msystem.authorization.controller;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.eform.EformAPI;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysaccesscontrol.event.RefreshPermissionEvent;
import ixrano.platform6.api.sysmenu.MenuAPI;
import ixrano.platform6.api.sysmenu.dto.MenuDto;
import ixrano.platform6.api.sysresource.dto.SysResource;
import ixrano.platform6.api.sysshirolog.impl.BaseCompExtendService;
import ixrano.platform6.api.sysshirolog.utils.AccesscontrollistProcessPageComponentServiceImpl;
import ixrano.platform6.api.sysshirolog.utils.SecurityUtil;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysOrgAPI;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysOrg;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.eventbus.IxranoEvent;
import ixrano.platform6.core.exception.EmptyBodyException;
import ixrano.platform6.core.httpclient.HttpClient;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.shiroSecurity.contextThread.ContextCommonHolder;
import ixrano.platform6.core.spring.SpringFactory;
import ixrano.platform6.core.web.IxranoResponseBody;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.GenericType;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * unified authorization controller
 * <p>
 * 统 一 授 权 管 理
 */
@Controller
@RequestMapping("/console/auth")
public class UnifiedAuthController {

    /**
     * Base path placed after the sysresource host in every remote call here;
     * loadResourcesDefinitionRest is the only call that uses a different host and path.
     */
    private static final String _REST_URL = "/api/platform6/auth";
    /**
     * Marker text for form-designer pages. In reloadAuthComList its presence anywhere in the
     * resource URL selects the eform branch, and the path piece after it, up to the next "/", is
     * read as the table name.
     */
    private static String EFORM_URL = "platform/eform/formlayout/index/";

    /**
     * Event bus used only by refreshPerms to post RefreshPermissionEvent after a permission
     * change.
     */
    @Autowired
    private IxranoEvent ixranoEvent;

    @Autowired
    private EformAPI eformAPI;
    @Autowired
    private SysOrgAPI orgAPI;
    @Autowired
    private SysDeptAPI deptAPI;
    @Autowired
    private MenuAPI menuAPI;

    /**
     * Type codes shared by the tree endpoints: 0 marks an org node and 1 a department node, in
     * both the map nodes and ZtreeDto. Incoming type parameters are compared against them, and the
     * shown code only reads them.
     */
    private int org = 0;
    private int dept = 1;

    /**
     * Used only by reloadAuthComList, to find the base path of the application that owns a menu
     * from another app.
     */
    @Autowired
    private SysApplicationAPI appAPI;

    /**
     * 默认菜单授权管理
     * 默认配置
     * @return
     */
    @RequestMapping("/unified")
    public ModelAndView toDefaultAuthMgr(@RequestParam(value = "appid", required = false) String appid, HttpSession sesion, @CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode) {
        // Checks module access before delegating. The empty param never equals "admin", so this
        // entry always produces the ordinary-user type "1".
        SecurityUtil.checkModule("/console/auth/unified");
        return toAuthMgr(appid, sesion, "", langcode);
    }

    /**
     * 菜单授权管理
     *
     * @param param   角色类型，"admin"表示管理员
     * @param session session对象
     * @return
     */
    @RequestMapping("/unified/{param}")
    public ModelAndView toAuthMgr(@RequestParam(value = "appid", required = false) String appid, HttpSession session, @PathVariable("param") String param, @CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode) {
        // The session must already hold CURRENT_ORG_IDENTITY; if the attribute is absent, toString
        // throws a NullPointerException.
        String orgId = session.getAttribute("CURRENT_ORG_IDENTITY").toString();
        if (StringUtils.isEmpty(appid)) {
            // With no appid parameter, or an empty one, the page works on this system's own id
            // from RestClientConfig.
            appid = RestClientConfig.systemid;
        }

        // App "1" always gets the unified page. Any other app falls back to the access-control
        // view when the menu builder finds no console root for that app and org.
        if (!"1".equals(appid) && menuAPI.builder().appId(appid).orgIndentity(orgId).getConsoleRoot() == null) {
            ModelAndView mav = new ModelAndView("avicit/platform6/modules/system/sysaccesscontrol/authManager");
            return mav;
        }
        // The URL values added below become base paths for the page's data requests, so each has
        // to match one of the request mappings in this controller.
        ModelAndView mav = new ModelAndView("avicit/platform6/console/authorization/AuthMgr");
        mav.addObject("appId", appid);
        String urlBase = "console/auth/" + orgId;
        mav.addObject("urlRole", urlBase);
        //角色的 0：管理员 1:普通用户
        String type = ("admin".equals(param)) ? "0" : "1";
        // Fits the /{orgId}/{type}/U/list mapping. For org "o1" with param "admin", urlUser is
        // "console/auth/o1/0".
        String urlUser = urlBase + "/" + type;
        mav.addObject("urlUser", urlUser);
        mav.addObject("urlDept", urlBase);
        mav.addObject("urlPost", urlBase);
        mav.addObject("urlGroup", urlBase);
        // For appid "1", org "o1", type "1" and langcode "zh_CN" the result is
        // "console/auth/1-o1-1-zh_CN". The last path piece becomes {param} in the menu and
        // component endpoints. refreshPerms takes its first two dash pieces ("1", "o1"), and
        // reloadAuthComList takes the first as the current app id.
        mav.addObject("urlMenu", "console/auth/" + appid + "-" + orgId + "-" + type + "-" + langcode);
        return mav;
    }

    /**
     * 获取角色列表
     *
     * @param request       request对象
     * @param pageParameter 分页数据
     * @param orgIndentiy   租户/单位 ID
     * @return 角色数据
     */
    @RequestMapping("/{orgId}/R/list")
    @ResponseBody
    public Map<String, Object> getRoleListByPage(HttpServletRequest request, PageParameter pageParameter, @PathVariable("orgId") String orgIndentiy, @RequestParam(value = "appId", required = true) String appId) {
        // Role grid. Of the four paged lists, this is the only one whose remote URL also carries
        // the appId.
        QueryReqBean<Map<String, String>> queryReqBean = new QueryReqBean<Map<String, String>>();
        queryReqBean.setPageParameter(pageParameter);
        HashMap<String, Object> map = new HashMap<String, Object>(4);
        Map<String, String> map1 = new HashMap<String, String>();
        // keyWord must be a JSON object whose values are strings. When it is missing or empty, the
        // search map stays empty and the remote side receives no filters.
        String json = ServletRequestUtils.getStringParameter(request, "keyWord", "");
        if (!StringUtils.isEmpty(json)) {
            map1 = JsonHelper.getInstance().readValue(json, new TypeReference<HashMap<String, String>>() {
            });
        }
        queryReqBean.setSearchParams(map1);
        //APPEND SYSRESOURCE URL
        StringBuilder restUrl = new StringBuilder();
        // Produces host + /api/platform6/auth/getRoleByPage/{orgId}/{appId}/v1.
        restUrl
                .append(RestClientConfig.getRestHost("sysresource"))
                .append(_REST_URL)
                .append("/getRoleByPage/")
                .append(orgIndentiy)
                .append("/").append(appId)
                .append("/v1");

        QueryRespBean<Map<String, Object>> result = null;
        ResponseMsg<QueryRespBean<Map<String, Object>>> responseMsg = RestClient.doPost(restUrl.toString(), queryReqBean,
                new GenericType<ResponseMsg<QueryRespBean<Map<String, Object>>>>() {
                });
        // The return code is compared as the string "200". Any other code throws a
        // RuntimeException carrying errorDesc out of the handler instead of returning an empty
        // grid.
        if (responseMsg.getRetCode().equals("200")) {
            result = responseMsg.getResponseBody();
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }

        // Grid shape shared by all four paged lists: records is the total row count, page is the
        // current page, total is the page count and rows is the page data. The map's initial
        // capacity of 4 matches these four keys.
        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());
        return map;
    }

    /**
     * 获取用户列表
     *
     * @param request       request对象
     * @param pageParameter 分页数据
     * @param orgIndentiy   租户/单位 ID
     * @return 用户数据
     */
    @RequestMapping("/{orgId}/{type}/U/list")
    @ResponseBody
    public Map<String, Object> getUserListByPage(HttpServletRequest request, PageParameter pageParameter, @PathVariable("orgId") String orgIndentiy,
                                                 @PathVariable("type") String type) {
        // User grid. It follows the same flow as the role list, plus a type code taken from the
        // path.
        QueryReqBean<Map<String, String>> queryReqBean = new QueryReqBean<Map<String, String>>();
        queryReqBean.setPageParameter(pageParameter);
        HashMap<String, Object> map = new HashMap<String, Object>(4);
        Map<String, String> map1 = new HashMap<String, String>();
        String json = ServletRequestUtils.getStringParameter(request, "keyWord", "");
        if (!StringUtils.isEmpty(json)) {
            map1 = JsonHelper.getInstance().readValue(json, new TypeReference<HashMap<String, String>>() {
            });
        }
        // The path type is written after the keyWord JSON is parsed, so it overrides any "type"
        // key the client sent in the filter.
        map1.put("type", type);
        queryReqBean.setSearchParams(map1);

        //APPEND SYSRESOURCE URL
        StringBuilder restUrl = new StringBuilder();
        // Produces host + /api/platform6/auth/getUserByPage/{orgId}/v1; the type travels in the
        // search params, not the URL.
        restUrl
                .append(RestClientConfig.getRestHost("sysresource"))
                .append(_REST_URL)
                .append("/getUserByPage/")
                .append(orgIndentiy)
                .append("/v1");

        QueryRespBean<Map<String, Object>> result = null;
        ResponseMsg<QueryRespBean<Map<String, Object>>> responseMsg = RestClient.doPost(restUrl.toString(), queryReqBean,
                new GenericType<ResponseMsg<QueryRespBean<Map<String, Object>>>>() {
                });
        // A non-200 code throws with errorDesc, the same as the role list.
        if (responseMsg.getRetCode().equals("200")) {
            result = responseMsg.getResponseBody();
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }

        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());
        return map;
    }

    /**
     * 获取岗位列表
     *
     * @param request       request对象
     * @param pageParameter 分页数据
     * @param orgIndentiy   租户/单位 ID
     * @return 岗位数据
     */
    @RequestMapping("/{orgId}/P/list")
    @ResponseBody
    public Map<String, Object> getPostionListByPage(HttpServletRequest request, PageParameter pageParameter, @PathVariable("orgId") String orgIndentiy) {
        // Position grid. It uses the same filter parsing, error handling and grid shape as the
        // role list, but without an app id.
        QueryReqBean<Map<String, String>> queryReqBean = new QueryReqBean<Map<String, String>>();
        queryReqBean.setPageParameter(pageParameter);
        HashMap<String, Object> map = new HashMap<String, Object>(4);
        Map<String, String> map1 = new HashMap<String, String>();
        String json = ServletRequestUtils.getStringParameter(request, "keyWord", "");
        if (!StringUtils.isEmpty(json)) {
            map1 = JsonHelper.getInstance().readValue(json, new TypeReference<HashMap<String, String>>() {
            });
        }
        queryReqBean.setSearchParams(map1);
        //APPEND SYSRESOURCE URL
        StringBuilder restUrl = new StringBuilder();
        // Produces host + /api/platform6/auth/getPositionByPage/{orgId}/v1.
        restUrl
                .append(RestClientConfig.getRestHost("sysresource"))
                .append(_REST_URL)
                .append("/getPositionByPage/")
                .append(orgIndentiy)
                .append("/v1");

        QueryRespBean<Map<String, Object>> result = null;
        ResponseMsg<QueryRespBean<Map<String, Object>>> responseMsg = RestClient.doPost(restUrl.toString(), queryReqBean,
                new GenericType<ResponseMsg<QueryRespBean<Map<String, Object>>>>() {
                });
        if (responseMsg.getRetCode().equals("200")) {
            result = responseMsg.getResponseBody();
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }

        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());
        return map;
    }

    /**
     * <pre>
     * DESCRIPTION: 获取部门列表
     *
     * @params orgIndentity 单位ID
     * @params type 获取的部门树的类型
     * @params id 部门id
     * @return
     * </pre>
     */
    @RequestMapping("/{orgIndentity}/D/list")
    @ResponseBody
    public List<Map<String, Object>> getDeptTreeByPage(@PathVariable("orgIndentity") String orgIndentity, @RequestParam(value = "type", required = false) Integer type, @RequestParam(value = "id", required = false) String id, HttpServletRequest request) {

        // Depth control for the tree. With no id (first load) it starts at 2 and is decremented to
        // 1 before getOrgsByPid, so the result is the root plus one level of children. With an id
        // (expanding a node) it is 1, so only that node's direct children come back, and any child
        // that has children of its own carries "children": null.
        int level = 2;
        if (id != null) {
            level = 1;
        }
        // A missing type is treated as an org node. This only matters when an id is given, because
        // the root branch below ignores type.
        if (type == null) {
            type = this.org;
        }
        //未传id时加载根单位
        if (id == null) {
            // The org id from the path must resolve to an org; a null result would fail at
            // rootOrg.getId().
            SysOrg rootOrg = orgAPI.getSysOrgBySysOrgId(orgIndentity);

            Map<String, Object> rootNode = new HashMap<String, Object>();
            // "-1" marks a node with no parent in the client tree; deptSearchList uses the same
            // marker for its root.
            rootNode.put("_parentId", "-1");
            rootNode.put("id", rootOrg.getId());
            // Node names are always looked up in zh_CN, whatever the P_L_CODE cookie holds.
            rootNode.put("text", orgAPI.getSysOrgNameBySysOrgId(rootOrg.getId(), "zh_CN"));
            rootNode.put("isParent", true);
            rootNode.put("open", true);
            // Spends one level on the root itself, so getOrgsByPid receives 1 and returns direct
            // children only.
            level--;
            List<Map<String, Object>> subOrgs = getOrgsByPid(level, orgIndentity);
            // Counts only the children actually returned, so sub-orgs skipped for IsMulOrg "Y" are
            // not included.
            Integer count = subOrgs.size();
            rootNode.put("count", count);
            rootNode.put("type", org);
            rootNode.put("iconSkin", "trv-icon-zuzhi");
            rootNode.put("children", subOrgs);

            List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
            result.add(rootNode);
            return result;
        }

        // Integer type is unboxed for these comparisons. Codes other than 0 or 1 return an empty
        // list rather than an error.
        if (type == this.org) {
            return getOrgsByPid(level, id);
        } else if (type == this.dept) {
            return getDeptsByPid(level, id);
        } else {
            return new ArrayList<Map<String, Object>>();
        }

    }

    /**
     * Searches departments by text. It keeps only hits that belong to this org, then rebuilds each
     * hit's chain of parents up to the org, so the client receives a single tree rooted at the
     * org.
     */
    @RequestMapping("/{orgId}/D/search")
    @ResponseBody
    public Map<String, Object> deptSearchList(@RequestParam(required = true, value = "v") String searchText, @PathVariable("orgId") String orgIdentity) {
        Map<String, Object> result = new HashMap<String, Object>();
        StringBuilder restUrl = new StringBuilder();
        restUrl
                .append(RestClientConfig.getRestHost("sysresource"))
                .append(_REST_URL)
                .append("/searchDeptTree/")
                .append(orgIdentity)
                .append("/v1");
        // The raw search text is posted as the request body.
        ResponseMsg<List<Map<String, String>>> responseMsg = RestClient.doPost(restUrl.toString(), searchText,
                new GenericType<ResponseMsg<List<Map<String, String>>>>() {
                });
        // Unlike the paged lists, a remote failure comes back as flag 0 with the error text rather
        // than an exception.
        if (!responseMsg.getRetCode().equals("200")) {
            result.put("flag", 0);
            result.put("msg", responseMsg.getErrorDesc());
            return result;
        }
        result.put("flag", 1);
        List<Map<String, String>> deptList = responseMsg.getResponseBody();
        // No hits returns flag 1 with an empty list. Every other path returns an array of
        // ZtreeDto.
        if (deptList.size() == 0) {
            result.put("data", new ArrayList<ZtreeDto>(0));
            return result;
        }
        Map<String, ZtreeDto> mapTree = new HashMap<String, ZtreeDto>();
        List<ZtreeDto> treeList = new ArrayList<ZtreeDto>(deptList.size());
        //通过搜索结果的id查找属于本单位的部门
        for (Map<String, String> map : deptList) {
            // Each hit is fetched again so its org can be checked. Unknown ids, and departments of
            // another org, are dropped.
            SysDept dept = deptAPI.getSysDeptBySysDeptId(map.get("id"));
            if (dept == null||!orgIdentity.equals(dept.getOrgIdentity())) {
                continue;
            }
            ZtreeDto node = new ZtreeDto();
            node.setId(dept.getId());
            // The label comes from the search result's "name", not from a fresh name lookup.
            node.setText(map.get("name"));
            node.set_parentId(dept.getParentDeptId());
            // Counts direct sub-departments. isParent is set only when there are some, and
            // otherwise stays null.
            Integer count = deptAPI.getSubSysDeptListBySysDeptId(dept.getId()).size();
            if (count > 0) {
                node.setIsParent(true);
            }
            node.setCount(count);
            node.setType(this.dept);
            node.setIconSkin("trv-icon-zuzhijiegou");
            treeList.add(node);
            // mapTree holds every node created so far, keyed by id. Ancestors shared by several
            // hits are therefore built once, and later walks attach to them.
            mapTree.put(dept.getId(), node);
        }
        //把所有最底层id的子节点存储,存储完了之后查找它们的父亲节点,直到单位id
        for (ZtreeDto treeNode : treeList) {
            // Processing order matters: if a hit's parent is itself an earlier hit or an
            // earlier-built ancestor, the walk finds it in mapTree and attaches there instead of
            // creating a duplicate.
            getParentTreeNode(treeNode, orgIdentity, mapTree);
        }
        // The org node exists only if at least one walk reached it. If every hit was dropped, or
        // every chain stopped at a missing org or department, data is an empty array.
        if (mapTree.containsKey(orgIdentity)) {
            ZtreeDto tree = mapTree.get(orgIdentity);
            // Resets the root's parent to "-1", replacing the parentOrgId copied in when the node
            // was built.
            tree.set_parentId("-1");
            result.put("data", new ZtreeDto[]{tree});
        } else {
            result.put("data", new ZtreeDto[0]);
        }
        return result;
    }

    /**
     * <pre>
     * 递归查找部门的父节点
     * @param nowNode 当前的Node
     * @param orgIdentity 单位id
     * @param mapTree 已加载的树的数据
     * </pre>
     */
    private void getParentTreeNode(ZtreeDto nowNode, String orgIdentity, Map<String, ZtreeDto> mapTree) {
        //已到达单位节点,结束递归
        if (orgIdentity.equals(nowNode.getId())) {
            // The walk ends once the current node is the target org itself.
            return;
        }
        // Built ahead of time but used only when no existing node can take nowNode; in that case
        // it becomes the next node the walk climbs from.
        ZtreeDto parentNode = new ZtreeDto();
        // Example walk for a hit D2 whose parent is D1, where D1 is top-level in org O. D2 finds
        // no D1 in the map, so a D1 node is built holding D2 and the walk climbs. D1 has parent
        // "-1", so its org O is looked up, built holding D1, and the walk climbs again. O equals
        // orgIdentity, so it stops.
        String parentId = nowNode.get_parentId();
        // A "-1" parent means nowNode has no parent department, so its owning org is looked up
        // through the department record instead.
        if ("-1".equals(parentId)) {
            SysDept sysdept = deptAPI.getSysDeptBySysDeptId(nowNode.getId());
            SysOrg parentOrg = orgAPI.getSysOrgBySysOrgId(sysdept.getOrgId());
            if (parentOrg == null) {
                return;
            }
            //所属单位已加载,把当前节点挂到该单位下
            if (mapTree.containsKey(parentOrg.getId())) {
                ZtreeDto parent = mapTree.get(parentOrg.getId());
                parent.setOpen(true);
                parent.setIsParent(true);
                List<ZtreeDto> chilren = parent.getChildren();
                if (chilren == null) {
                    chilren = new ArrayList<ZtreeDto>();
                    chilren.add(nowNode);
                    parent.setChildren(chilren);
                } else {
                    chilren.add(nowNode);
                }
                return;
            }
            // New org ancestor, created with nowNode as its only child so far. Count is not set on
            // ancestors created during the walk.
            parentNode.setId(parentOrg.getId());
            parentNode.set_parentId(parentOrg.getParentOrgId());
            parentNode.setOpen(true);
            parentNode.setIsParent(true);
            parentNode.setText(this.orgAPI.getSysOrgNameBySysOrgId(parentOrg.getId(), "zh_CN"));
            parentNode.setType(this.org);
            parentNode.setIconSkin("trv-icon-zuzhi");
            List<ZtreeDto> child = new ArrayList<ZtreeDto>();
            child.add(nowNode);
            parentNode.setChildren(child);
            mapTree.put(parentOrg.getId(), parentNode);
        } else {
            //如果不是顶级部门,判断该节点是部门还是租户,租户和部门使用mapTree存放的键都是id不同的
            if (this.dept == nowNode.getType()) {
                // Same attach-and-stop step as for orgs: an existing parent already has its chain
                // above it.
                if (mapTree.containsKey(parentId)) {
                    ZtreeDto parent = mapTree.get(parentId);
                    parent.setOpen(true);
                    parent.setIsParent(true);
                    List<ZtreeDto> chilren = parent.getChildren();
                    if (chilren == null) {
                        chilren = new ArrayList<ZtreeDto>();
                        chilren.add(nowNode);
                        parent.setChildren(chilren);
                    } else {
                        chilren.add(nowNode);
                    }
                    return;
                }
                SysDept sysdept = deptAPI.getSysDeptBySysDeptId(parentId);
                // An unknown parent department ends the walk, leaving this branch cut off from the
                // org. If no other chain reaches the org, deptSearchList returns an empty result.
                if (sysdept == null) {
                    return;
                }
                parentNode.setId(sysdept.getId());
                // Carries the parent's own parent id, so the next step of the walk can continue
                // upward.
                parentNode.set_parentId(sysdept.getParentDeptId());
                parentNode.setOpen(true);
                parentNode.setIsParent(true);
                parentNode.setText(this.deptAPI.getSysDeptNameBySysDeptId(sysdept.getId(), "zh_CN"));
                parentNode.setType(this.dept);
                parentNode.setIconSkin("trv-icon-zuzhijiegou");
                List<ZtreeDto> child = new ArrayList<ZtreeDto>();
                child.add(nowNode);
                parentNode.setChildren(child);
                mapTree.put(sysdept.getId(), parentNode);

            } else {
                if (mapTree.containsKey(parentId)) {
                    ZtreeDto parent = mapTree.get(parentId);
                    parent.setOpen(true);
                    parent.setIsParent(true);
                    List<ZtreeDto> chilren = parent.getChildren();
                    if (chilren == null) {
                        chilren = new ArrayList<ZtreeDto>();
                        chilren.add(nowNode);
                        parent.setChildren(chilren);
                    } else {
                        chilren.add(nowNode);
                    }
                    return;
                }
                // Parent of an org node is another org. A missing one ends the walk, just as a
                // missing department does.
                SysOrg parentOrg = orgAPI.getSysOrgBySysOrgId(parentId);
                if (parentOrg == null) {
                    return;
                }
                parentNode.setId(parentOrg.getId());
                parentNode.set_parentId(parentOrg.getParentOrgId());
                parentNode.setOpen(true);
                parentNode.setIsParent(true);
                parentNode.setText(this.orgAPI.getSysOrgNameBySysOrgId(parentOrg.getId(), "zh_CN"));
                parentNode.setType(this.org);
                parentNode.setIconSkin("trv-icon-zuzhi");
                List<ZtreeDto> child = new ArrayList<ZtreeDto>();
                child.add(nowNode);
                parentNode.setChildren(child);
                mapTree.put(parentOrg.getId(), parentNode);
            }
        }
        if (!orgIdentity.equals(nowNode.getId())) {
            // Climbs from the ancestor just created. The walk stops when it reaches the org, when
            // it attaches to an existing node, or when a lookup returns null.
            getParentTreeNode(parentNode, orgIdentity, mapTree);
        }
    }

    /**
     * Node shape for the search tree. Its fields mirror the map keys that getOrgsByPid and
     * getDeptsByPid put into their nodes, so both kinds of tree data share one layout. type holds
     * the org/dept codes, and children is filled by getParentTreeNode.
     */
    class ZtreeDto {
        private String id;
        private String _parentId;
        private String text;
        private Boolean isParent;
        private Boolean open;
        private String iconSkin;
        private List<ZtreeDto> children;
        private Integer type;
        private Integer count;

        public String getIconSkin() {
            return iconSkin;
        }

        public void setIconSkin(String iconSkin) {
            this.iconSkin = iconSkin;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String get_parentId() {
            return _parentId;
        }

        public void set_parentId(String _parentId) {
            this._parentId = _parentId;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public Boolean getIsParent() {
            return isParent;
        }

        public void setIsParent(Boolean isParent) {
            this.isParent = isParent;
        }

        public Boolean getOpen() {
            return open;
        }

        public void setOpen(Boolean open) {
            this.open = open;
        }

        public List<ZtreeDto> getChildren() {
            return children;
        }

        public void setChildren(List<ZtreeDto> children) {
            this.children = children;
        }

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public Integer getCount() {
            return count;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        @Override
        public String toString() {
            // Returns label-id, for example "Finance-d1".
            return this.text + "-" + this.id;
        }
    }

    /**
     * <pre>
     * 获取某个单位下的部门以及子单位
     *
     * @params level 获取层级
     * @params pid 父节点id
     * @return
     * </pre>
     */
    private List<Map<String, Object>> getOrgsByPid(int level, String pid) {
        // A level of 0 returns null, not an empty list. The parent that asked for it therefore
        // stores "children": null even though its count is above zero.
        List<Map<String, Object>> tree = new ArrayList<Map<String, Object>>();
        if (level == 0) {
            return null;
        }
        level--;
        //获取子单位信息
        List<SysOrg> cacheOrgs = orgAPI.getSubSysOrgListBySysOrgId(pid);
        for (SysOrg cacheOrg : cacheOrgs) {
            // Orgs flagged IsMulOrg "Y" are left out of the tree along with their whole subtree.
            if("Y".equals(cacheOrg.getIsMulOrg())){
                // 跳过IsMulOrg为Y的单位
                continue;
            }
            Map<String, Object> node = new HashMap<String, Object>();
            // Org nodes keep the parent id from the org record, while department nodes below use
            // pid directly.
            node.put("_parentId", cacheOrg.getParentOrgId());
            node.put("id", cacheOrg.getId());
            node.put("text", orgAPI.getSysOrgNameBySysOrgId(cacheOrg.getId(), "zh_CN"));
            // Direct sub-orgs plus the org's departments, as returned by the APIs. For example, 2
            // sub-orgs and 3 departments give 5, which also sets isParent.
            Integer count = orgAPI.getSubSysOrgListBySysOrgId(cacheOrg.getId()).size() + deptAPI.getSubSysDeptsByOrgId(cacheOrg.getId()).size();
            node.put("count", count);
            node.put("type", org);
            node.put("iconSkin", "trv-icon-zuzhi");
            if (count > 0) {
                node.put("isParent", true);
                // open is set only when the next level is actually fetched in this call. Nodes at
                // the last level are marked as parents but left closed.
                if (level > 0) {
                    node.put("open", true);
                }
                node.put("children", getOrgsByPid(level, cacheOrg.getId()));
            }
            tree.add(node);
        }
        //获取部门信息
        List<SysDept> cacheDepts = deptAPI.getSubSysDeptsByOrgId(pid);
        for (SysDept sysDept : cacheDepts) {
            Map<String, Object> node = new HashMap<String, Object>();
            node.put("_parentId", pid);
            node.put("id", sysDept.getId());
            node.put("text", deptAPI.getSysDeptNameBySysDeptId(sysDept.getId(), "zh_CN"));
            Integer count = deptAPI.getSubSysDeptListBySysDeptId(sysDept.getId()).size();
            node.put("count", count);
            node.put("type", dept);
            node.put("iconSkin", "trv-icon-zuzhijiegou");
            if (count > 0) {
                node.put("isParent", true);
                if (level > 0) {
                    node.put("open", true);
                }
                node.put("children", getDeptsByPid(level, sysDept.getId()));
            }
            tree.add(node);
        }
        return tree;
    }

    /**
     * <pre>
     * 获取某个部门下的子部门
     *
     * @params level 获取的部门层级
     * @params pid 父节点id
     * @return
     * </pre>
     */
    private List<Map<String, Object>> getDeptsByPid(int level, String pid) {
        // Same depth rule as getOrgsByPid: 0 returns null, and each recursion spends one level.
        List<Map<String, Object>> tree = new ArrayList<Map<String, Object>>();
        if (level == 0) {
            return null;
        }
        level--;
        List<SysDept> cacheDepts = deptAPI.getSubSysDeptListBySysDeptId(pid);
        for (SysDept sysDept : cacheDepts) {
            Map<String, Object> node = new HashMap<String, Object>();
            node.put("_parentId", pid);
            node.put("id", sysDept.getId());
            node.put("text", deptAPI.getSysDeptNameBySysDeptId(sysDept.getId(), "zh_CN"));
            // Each child makes another sub-department lookup just to fill count and isParent. A
            // wide tree therefore makes one extra lookup per node even where recursion stops.
            Integer count = deptAPI.getSubSysDeptListBySysDeptId(sysDept.getId()).size();
            node.put("count", count);
            node.put("type", dept);
            node.put("iconSkin", "trv-icon-zuzhijiegou");
            if (count > 0) {
                node.put("isParent", true);
                if (level > 0) {
                    node.put("open", true);
                }
                node.put("children", getDeptsByPid(level, sysDept.getId()));
            }
            tree.add(node);
        }
        return tree;
    }

	/**
	 * 获取群组列表
	 * @param request request对象
	 * @param pageParameter 分页数据
	 * @param orgIndentiy 租户/单位 ID
	 * @return 群组数据
	 */
	@RequestMapping("/{orgId}/G/list")
	@ResponseBody
	public Map<String, Object> getGroupListByPage(HttpServletRequest request,
																								PageParameter pageParameter,
																								@PathVariable("orgId") String orgIndentiy){
		// Group grid. It follows the same flow, error handling and grid shape as the role list.
		QueryReqBean<Map<String,String>> queryReqBean = new QueryReqBean<Map<String,String>>();
		queryReqBean.setPageParameter(pageParameter);
		HashMap<String, Object> map = new HashMap<String, Object>(4);
		Map<String,String> map1 = new HashMap<String, String>();
		String json = ServletRequestUtils.getStringParameter(request, "keyWord", "");
		if(!StringUtils.isEmpty(json)){
			map1 = JsonHelper.getInstance().readValue(json, new TypeReference<HashMap<String, String>>() {});
		}
		queryReqBean.setSearchParams(map1);
		//APPEND SYSRESOURCE URL
		StringBuilder restUrl = new StringBuilder();
		// Produces host + /api/platform6/auth/getGroupByPage/{orgId}/v1.
		restUrl
				.append(RestClientConfig.getRestHost("sysresource"))
				.append(_REST_URL)
				.append("/getGroupByPage/")
				.append(orgIndentiy)
				.append("/v1");

		QueryRespBean<Map<String,Object>> result = null;
		ResponseMsg<QueryRespBean<Map<String,Object>>> responseMsg = RestClient.doPost(restUrl.toString(), queryReqBean,
				new GenericType<ResponseMsg<QueryRespBean<Map<String,Object>>>>() {});
		if(responseMsg.getRetCode().equals("200")) {
			result = responseMsg.getResponseBody();
		} else {
			throw new RuntimeException(responseMsg.getErrorDesc());
		}

		map.put("records", result.getPageParameter().getTotalCount());
		map.put("page", result.getPageParameter().getPage());
		map.put("total", result.getPageParameter().getTotalPage());
		map.put("rows", result.getResult());
		return map;
	}

    /**
     * <pre>
     * description : 获取菜单树
     * param: param 租户/单位 ID,角色id,用户id..
     * type: 授权对象的类型
     * </pre>
     */
    @RequestMapping("/{param}/M/{type}/list")
    @ResponseBody
    public List<Map<String, Object>> getAuthMenuTree(@PathVariable("param") String param, @PathVariable("type") String type,
                                                     @RequestParam(value = "id", required = false) String id, HttpServletRequest request) {

        // A missing id asks the remote side for the tree from its "root" node.
        if (id == null) {
            id = "root";
        }
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

        //APPEND SYSRESOURCE URL
        StringBuilder restUrl = new StringBuilder();
        // For example, param "1-o1-1-zh_CN", type "R" and no id give
        // .../getAuthMenuTree/1-o1-1-zh_CN/R/root/v1.
        restUrl
                .append(RestClientConfig.getRestHost("sysresource"))
                .append(_REST_URL)
                .append("/getAuthMenuTree/")
                .append(param)
                .append("/").append(type)
                .append("/").append(id)
                .append("/v1");

        ResponseMsg<List<Map<String, Object>>> responseMsg = RestClient.doGet(restUrl.toString(),
                new GenericType<ResponseMsg<List<Map<String, Object>>>>() {
                });
        // Any non-200 reply returns an empty list without an error, so the client sees an empty
        // tree.
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        }
        return result;
    }

    /** ---------------------------------菜单的操作的授权管理  start --------------------------------------------*/

    /**
     * 允许可见授权
     *
     * @param request
     * @return
     */
    @RequestMapping("/{param}/M/{type}/allowCur")
    @ResponseBody
    public IxranoResponseBody doAllowCurAuth(@PathVariable("param") String param,
                                             @PathVariable("type") String type,
                                             @RequestParam(value = "data", required = true) String ids,
                                             HttpServletRequest request) {
        //APPEND SYSRESOURCE URL
        StringBuilder restUrl = new StringBuilder();
        // Produces .../doAllowCurAuth/{param}/{type}/v1. The data parameter is posted unchanged as
        // the body.
        restUrl
                .append(RestClientConfig.getRestHost("sysresource"))
                .append(_REST_URL)
                .append("/doAllowCurAuth/")
                .append(param)
                .append("/").append(type)
                .append("/v1");

        ResponseMsg<Integer> responseMsg = RestClient.doPost(restUrl.toString(), ids, new GenericType<ResponseMsg<Integer>>() {
        });
        // The permission cache is refreshed only after the remote change succeeds.
        if (responseMsg.getRetCode().equals("200")) {
            refreshPerms(param);
            return new IxranoResponseBody(PlatformConstant.OpResult.success);
        } else {
            return new IxranoResponseBody(PlatformConstant.OpResult.failure, responseMsg.getErrorDesc());
        }
    }

    //刷新缓存事件
    private void refreshPerms(String param) {
        // StringUtils.split drops empty pieces, so "1--o1" gives ["1", "o1"]. A param with no dash
        // gives one element, and params[1] then throws ArrayIndexOutOfBoundsException.
        String[] params = StringUtils.split(param, "-");
        // Posts the app id and org id pieces of param, in that order.
        ixranoEvent.doPost(new RefreshPermissionEvent(params[0], params[1]));
    }

    /**
     * 允许授权
     *
     * @param ids 授权数据
     */
    @RequestMapping("/{param}/*/{type}/allow")
    @ResponseBody
    public IxranoResponseBody doAllowAuth(@PathVariable("param") String param,
                                          @PathVariable("type") String type,
                                          @RequestParam(value = "data", required = true) String ids,
                                          HttpServletRequest request) {
        //APPEND SYSRESOURCE URL
        StringBuilder restUrl = new StringBuilder();
        // The "*" segment in the mapping matches any single path piece, so this one handler serves
        // allow requests for menus, components and any other kind.
        restUrl
                .append(RestClientConfig.getRestHost("sysresource"))
                .append(_REST_URL)
                .append("/doAllowAuth/")
                .append(param)
                .append("/").append(type)
                .append("/v1");

        // The body is the raw data string. The Integer reply is not read; only the return code
        // decides the outcome.
        ResponseMsg<Integer> responseMsg = RestClient.doPost(restUrl.toString(), ids, new GenericType<ResponseMsg<Integer>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            refreshPerms(param);
            return new IxranoResponseBody(PlatformConstant.OpResult.success);
        } else {
            return new IxranoResponseBody(PlatformConstant.OpResult.failure, responseMsg.getErrorDesc());
        }
    }

    /**
     * 拒绝授权
     *
     * @param ids 授权数据
     */
    @RequestMapping("/{param}/*/{type}/deny")
    @ResponseBody
    public IxranoResponseBody doDenyAuth(@PathVariable("param") String param,
                                         @PathVariable("type") String type,
                                         @RequestParam(value = "data", required = true) String ids,
                                         HttpServletRequest request) {
        //APPEND SYSRESOURCE URL
        StringBuilder restUrl = new StringBuilder();
        // Produces .../doDenyAuth/{param}/{type}/v1, for any resource kind because of the "*"
        // segment.
        restUrl
                .append(RestClientConfig.getRestHost("sysresource"))
                .append(_REST_URL)
                .append("/doDenyAuth/")
                .append(param)
                .append("/").append(type)
                .append("/v1");

        ResponseMsg<Integer> responseMsg = RestClient.doPost(restUrl.toString(), ids, new GenericType<ResponseMsg<Integer>>() {
        });
        // On success it refreshes cached permissions, like the other grant changes.
        if (responseMsg.getRetCode().equals("200")) {
            refreshPerms(param);
            return new IxranoResponseBody(PlatformConstant.OpResult.success);
        } else {
            return new IxranoResponseBody(PlatformConstant.OpResult.failure, responseMsg.getErrorDesc());
        }
    }

    /**
     * <pre>
     * 取消授权
     * </pre>
     */
    @RequestMapping("/{param}/*/{type}/remove")
    @ResponseBody
    public IxranoResponseBody doRemoveAuth(@PathVariable("param") String param,
                                           @PathVariable("type") String type,
                                           @RequestParam(value = "data", required = true) String ids,
                                           HttpServletRequest request) {
        //APPEND SYSRESOURCE URL
        StringBuilder restUrl = new StringBuilder();
        // Produces .../doRemoveAuth/{param}/{type}/v1, again for any resource kind.
        restUrl
                .append(RestClientConfig.getRestHost("sysresource"))
                .append(_REST_URL)
                .append("/doRemoveAuth/")
                .append(param)
                .append("/").append(type)
                .append("/v1");

        ResponseMsg<Integer> responseMsg = RestClient.doPost(restUrl.toString(), ids, new GenericType<ResponseMsg<Integer>>() {
        });
        // Success refreshes cached permissions for the app and org named in param.
        if (responseMsg.getRetCode().equals("200")) {
            refreshPerms(param);
            return new IxranoResponseBody(PlatformConstant.OpResult.success);
        } else {
            return new IxranoResponseBody(PlatformConstant.OpResult.failure, responseMsg.getErrorDesc());
        }
    }

    /**----------------------------- 菜单的操作的授权管理 end ----------------------------------------*/


/** ---------------------------------页面组件的授权管理 start --------------------------------------------*/

    /**
     * 读取组件的授权信息
     *
     * @param menuid 菜单id
     */
    @RequestMapping("/{param}/C/{type}/list")
    @ResponseBody
    public List<Map<String, Object>> getAuthComList(@PathVariable("param") String param,
                                                    @PathVariable("type") String type,
                                                    @RequestParam(value = "menuid", required = true) String menuid,
                                                    HttpServletRequest request) {
        // Returned unchanged when the remote reply is not 200, so failures show as no components.
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        //APPEND SYSRESOURCE URL
        StringBuilder restUrl = new StringBuilder();
        // For example, .../getAuthComList/{param}/{type}/{menuid}/v1; the menu id goes in the
        // path, not the body.
        restUrl
                .append(RestClientConfig.getRestHost("sysresource"))
                .append(_REST_URL)
                .append("/getAuthComList/")
                .append(param)
                .append("/").append(type)
                .append("/").append(menuid)
                .append("/v1");

        ResponseMsg<List<Map<String, Object>>> responseMsg = RestClient.doGet(restUrl.toString(),
                new GenericType<ResponseMsg<List<Map<String, Object>>>>() {
                });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        }
        return result;
    }

    /**
     * Used only by reloadAuthComList, to record a lookup of a missing menu.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * <pre>
     * 刷新菜单对应页面的组件列表
     *
     * @param menuid 菜单id,通过菜单找到相应页面并重新加载页面资源
     * @return IxranoResponseBody
     * </pre>
     */
    @RequestMapping("/{param}/C/{type}/reloadComp")
    @ResponseBody
    public IxranoResponseBody reloadAuthComList(@PathVariable("param") String param,
                                                @RequestParam(value = "menuid", required = true) String menuid,
                                                HttpServletRequest request) {
        // A menu id that cannot be found is reported as success, so nothing is reloaded for it.
        MenuDto sysMenu = menuAPI.builder().invalid().allShow().getById(menuid);
        if(sysMenu==null){
            logger.debug("菜单id为["+menuid+"]的菜单不存在，默认刷新成功。");
            return new IxranoResponseBody(PlatformConstant.OpResult.success);
        }
        //跨应用请求后续处理的资源
        if (!RestClientConfig.systemid.equals(sysMenu.getAppId())) {
            String baseUrl = appAPI.getSysApplication(sysMenu.getAppId()).getBasepath();
            String url = baseUrl + "/platform/ws/" + param + "/C/R/reloadComp?menuid=" + menuid;
            Map<String, String> header = new HashMap<String, String>(2);
            //将cookeid放入请求头
            header.put("cookieid", ContextCommonHolder.getCookeMid());
            try {
                return HttpClient.doPost(url, header, IxranoResponseBody.class);
            } catch (EmptyBodyException e) {
                // An empty response body is reported as a 404 at that app's base path. Any other
                // exception is reported with its own message.
                return new IxranoResponseBody(PlatformConstant.OpResult.failure, "地址【"+baseUrl+"】404!");
            } catch (Exception e) {
                return new IxranoResponseBody(PlatformConstant.OpResult.failure, e.getMessage());
            }
        }

        // First dash piece of param; for "1-o1-1-zh_CN" this is "1".
        String currentAppid = param.split("-")[0];
        //APPEND SYSRESOURCE URL
        String url = new StringBuilder()
                .append(RestClientConfig.getRestHost("sysresource"))
                .append(_REST_URL)
                .append("/getsysresource/")
                .append(menuid)
                .append("/v1")
                .toString();

        // The return code is not checked here; a failed or empty reply shows up as a null body
        // below.
        ResponseMsg<SysResource> resp = RestClient.doGet(url, new GenericType<ResponseMsg<SysResource>>() {
        });
        SysResource resource = resp.getResponseBody();
        if (resource == null) {
            return new IxranoResponseBody(PlatformConstant.OpResult.failure, sysMenu.getMenuName() + "【" + menuid + "】没有查找到对应资源SysResource，无法加载页面组件!");
        }
        String pageUrl = resource.getValue();
        // A blank resource URL fails with a message, because there is no page to read components
        // from.
        if (pageUrl == null || "".equals(pageUrl.trim())) {
            return new IxranoResponseBody(PlatformConstant.OpResult.failure, sysMenu.getMenuName() + "【" + menuid + "】没有url地址，无法加载页面组件!");
        }
        // Detected by contains rather than starts-with, so the marker can appear anywhere in the
        // URL.
        boolean isEform = pageUrl.indexOf(UnifiedAuthController.EFORM_URL) >= 0;
        // Keeps the query string together with its "?"; for "a/b.do?x=1" this is "?x=1".
        String oldParam = pageUrl.indexOf("?") > -1 ? pageUrl.substring(pageUrl.indexOf("?")) : "";
        // URLs not ending in ".jsp" are replaced by the menu view plus the original query. This
        // includes a ".jsp" URL followed by a query string. For example, menu view "v/list" with
        // "?x=1" becomes "v/list?x=1".
        if (!pageUrl.trim().endsWith(".jsp") && !isEform) {
            pageUrl = sysMenu.getMenuView() + oldParam;
        }
        List<SysResource> components = null;
        List<SysResource> list = null;
        if (isEform) {
            // Cuts off the marker's length from the start and keeps the first path piece. For
            // "platform/eform/formlayout/index/abc/xyz" the table name is "abc".
            String tmp = pageUrl.substring(UnifiedAuthController.EFORM_URL.length(), pageUrl.length());
            String tableName = tmp.split("\\/")[0];
            list = eformAPI.getEformResource(tableName, currentAppid);
            if (list != null) {
                components = list;
            }
        } else {
            // Pages rejected by checkUrl leave components null, which produces the failure reply
            // below.
            Boolean b = AccesscontrollistProcessPageComponentServiceImpl.instance.checkUrl(pageUrl);
            if (b) {
                list = AccesscontrollistProcessPageComponentServiceImpl.instance.getPageComponent(pageUrl, currentAppid);
                // Extension services add their resources to the same list before the null check. A
                // null list is left null.
                addCompAccesscontrol(list, pageUrl, currentAppid);
                if (list != null) {
                    components = list;
                }
            }
        }
        // Null means no source produced a list. An empty list passes and is still posted.
        if(components==null){
            return new IxranoResponseBody(PlatformConstant.OpResult.failure, "资源URL【"+pageUrl+"】没有对应的页面资源!");
        }
        //开始授权，刷新组件菜单列表
        String restUrl = new StringBuilder()
                .append(RestClientConfig.getRestHost("sysresource"))
                .append(_REST_URL)
                .append("/reloadAuthComList/")
                .append(param)
                .append("/")
                .append(menuid)
                .append("/v1")
                .toString();

        //提交组件列表
        ResponseMsg<String> responseMsg = RestClient.doPost(restUrl, components, new
                GenericType<ResponseMsg<String>>() {
                });
        // Only the return code of the submission decides success; the String body is not read.
        if (responseMsg.getRetCode().equals("200")) {
            return new IxranoResponseBody(PlatformConstant.OpResult.success);
        } else {
            return new IxranoResponseBody(PlatformConstant.OpResult.failure, responseMsg.getErrorDesc());
        }
    }

    private void addCompAccesscontrol(List<SysResource>list, String pageUrl, String systemid) {
        // Asks Spring for every bean of type BaseCompExtendService, keyed by bean name.
        Map<String, BaseCompExtendService> servers = SpringFactory.getApplicationContext().getBeansOfType(BaseCompExtendService.class);
        if (servers != null) {
            for (String key :
                    servers.keySet()) {
                BaseCompExtendService service = servers.get(key);
                // Each service whose matchUrl accepts the page appends its resources in place. The
                // list must therefore be modifiable, since addAll on an unmodifiable list throws
                // UnsupportedOperationException.
                if (list != null && service.matchUrl(pageUrl)) {
                    list.addAll(service.getAuthResource(pageUrl, systemid));
                }
            }
        }

    }

    /**
     * <pre>
     * 删除组件的授权
     *
     * @return
     * </pre>
     */
    @RequestMapping("/{param}/C/{type}/delete")
    @ResponseBody
    public IxranoResponseBody deleteAuthCom(@PathVariable("param") String param,
                                            @RequestParam(value = "data", required = true) String ids,
                                            HttpServletRequest request) {

        //APPEND SYSRESOURCE URL
        String url = new StringBuilder()
                .append(RestClientConfig.getRestHost("sysresource"))
                .append(_REST_URL)
                .append("/deleteAuthCom/v1")
                .toString();

        // The data string is the whole request. param is used only for the cache refresh after
        // success.
        ResponseMsg<String> responseMsg = RestClient.doPost(url, ids, new GenericType<ResponseMsg<String>>() {
        });
        // Compares with the literal first, so a null return code counts as failure instead of
        // throwing.
        if ("200".equals(responseMsg.getRetCode())) {
            IxranoResponseBody result = new IxranoResponseBody(PlatformConstant.OpResult.success);
            // The response object is created before the refresh, but the refresh still runs before
            // the method returns.
            refreshPerms(param);
            return result;
        } else {
            return new IxranoResponseBody(PlatformConstant.OpResult.failure, responseMsg.getErrorDesc());
        }

    }

    /** ----------------------------- 页面组件的授权管理 end ----------------------------------------*/

    /**
     * <pre>
     * 刷新权限缓存
     *
     * @return
     * </pre>
     */
    @RequestMapping("/{orgIndentity}/authRefresh")
    @ResponseBody
    public IxranoResponseBody authRefresh() {
        // Any exception from the reload, including a non-200 reply, is returned as a failure
        // carrying its message. The orgIndentity path piece is not read.
        try {
            loadResourcesDefinitionRest();
            return new IxranoResponseBody(PlatformConstant.OpResult.success);
        } catch (Exception e) {
            return new IxranoResponseBody(PlatformConstant.OpResult.failure, e.getMessage());
        }
    }

    /**
     * Deletes the local "_NOT_" entry for this application first, then asks the security service
     * to rebuild its permission cache. A failed rebuild therefore leaves the local entry already
     * cleared.
     */
    private void loadResourcesDefinitionRest() {
        //清除缓存
        SecurityUtil.deleteCache(SessionHelper.getApplicationId() + "_NOT_");
        // Calls the "syshirosecurity" host, not sysresource, with a GET and no request body.
        String url = RestClientConfig.getRestHost("syshirosecurity") + "/api/platform6/shiroSecurity/permisstion/reloadPermisstonCache/v1";
        ResponseMsg<Void> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<Void>>() {
        });
        // A non-200 reply throws with errorDesc, which authRefresh turns into a failure response.
        if (responseMsg.getRetCode().equals("200")) {
            return;
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

}
