/*
 * Serves the console screens that manage organizations and departments, combining the injected
 * SysOrgAPI and SysDeptAPI services with REST calls to other services. The tree endpoint loads one
 * level per request: the node type and id the client sends choose between listing child orgs plus
 * top-level departments, or listing sub-departments. On the first request, isFirstLoad also
 * expands the path down to the user's current org. The search endpoint gathers matching
 * departments, their ancestor departments and the related orgs as one flat list of nodes, then
 * parseToZTree links that list into a single rooted tree and sorts it by text. The grid, add/edit,
 * save and index endpoints map request parameters onto REST payloads and report results with
 * OpResult flags. Non-administrators get a tree rooted at their current org, and orgs flagged
 * IsMulOrg "Y" are hidden from them.
 */
package ixrano.platform6.msystem.dept.controller;

import ixrano.platform6.api.commonselect.ZTreeNode;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.session.SessionParam;
import ixrano.platform6.api.syspermissionresource.permissionanalysis.core.support.LoaderConstant;
import ixrano.platform6.api.sysshirolog.utils.SecurityUtil;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysOrgAPI;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysDeptTl;
import ixrano.platform6.api.sysuser.dto.SysOrg;
import ixrano.platform6.api.sysuser.dto.SysOrgDeptVo;
import ixrano.platform6.api.sysuser.dto.SysOrgTl;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.commons.utils.PojoUtil;
import ixrano.platform6.core.component.GrantMethod;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.Muti4Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.msystem.grantAuthorization.GrantOrgCom;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.GenericType;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * The controller holds no mutable fields of its own; everything a request needs comes from its
 * parameters, the SessionHelper lookups and the remote services.
 */
@GrantOrgCom
@Controller
@RequestMapping("/console/dept")
public class ConsoleDeptController implements LoaderConstant {
    /**
     * Used by the add/edit, save and REST helper paths to record error descriptions before they
     * return failure flags or throw.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ConsoleDeptController.class);

    /**
     * Org lookups: filtered and unfiltered child lists, names by language code, ancestor id
     * strings and single org records.
     */
    @Autowired
    private SysOrgAPI sysOrgAPI;
    /**
     * Department lookups: sub-departments of an org or of a department, translation rows and
     * single department records.
     */
    @Autowired
    private SysDeptAPI sysDeptAPI;

    /**
     * 函数功能说明 ： 进入部门管理.
     *
     * @param request
     * @return ModelAndView
     */
    @GrantMethod
    @RequestMapping("toSysDeptManage")
    public ModelAndView toSysDeptManage(HttpServletRequest request, HttpServletResponse response) {
        // Only the view name differs from toccSysDeptManage; both set the same "url" attribute.
        ModelAndView mav = new ModelAndView();
        mav.setViewName("avicit/platform6/console/org/consoleManager");
        // Gives the view this controller's base mapping path as the "url" request attribute.
        request.setAttribute("url", "console/dept");
        return mav;
    }

    /**
     * 函数功能说明 ： 进入部门管理.
     *
     * @param request
     * @return ModelAndView
     */
    @GrantMethod
    @RequestMapping("toccSysDeptManage")
    public ModelAndView toccSysDeptManage(HttpServletRequest request, HttpServletResponse response) {
        // Same as toSysDeptManage except for the view directory it renders.
        ModelAndView mav = new ModelAndView();
        mav.setViewName("avicit/platform6/bs3centralcontrol/org/consoleManager");
        request.setAttribute("url", "console/dept");
        return mav;
    }

    /**
     * 获取部门树.
     *
     * @param request
     * @return
     */
    @RequestMapping("getDeptList")
    @ResponseBody
    public List<ZTreeNode> getDeptSelectList(HttpServletRequest request, HttpServletResponse reponse) {
        // 当前节点类型
        String nodeType = ServletRequestUtils.getStringParameter(request, "nodeType", "");
        // An empty id means the client is asking for the first level of the tree.
        String id = ServletRequestUtils.getStringParameter(request, "id", "");// 点击节点的id
        // Decides whether orgs flagged IsMulOrg "Y" are shown, and whether isFirstLoad starts from
        // the "-1" root or from the current org.
        boolean isAdmin = SecurityUtil.isAdministrator(SessionHelper.getLoginName(request));// 判断当前用户是否是管理员
        // 若从前台传过来的没有nodeType，默认为组织type
        if (nodeType == null || nodeType.equals("")) {
            // Any request without a nodeType is handled as an org node.
            nodeType = "org";
        }
        // Stays empty for a nodeType other than "org" or "dept", so such requests get an empty
        // list.
        List<ZTreeNode> retlist = new ArrayList<>();
        List<SysOrg> list = new ArrayList<>();
        // An org node's children are its child orgs first, then its top-level departments, all in
        // one flat list.
        if (nodeType.equals("org")) { // 对于组织来说，需要得到的是所有的子节点中：组织+部门。
            if (id == null || id.equals("")) { // id为空，表示获取的是第一级别的数据
                // The first level has its own builder because it also expands the path to the
                // user's current org.
                return isFirstLoad(id, isAdmin, request);
            } else {
                // Filtered child list; the unfiltered variant is used below only to decide
                // isParent.
                list = sysOrgAPI.getSubSysOrgListBySysOrgId(id);// 获取所有的子节点
                if (null != list && list.size() >= 0) {
                    for (int i = 0; i < list.size(); i++) {
                        ZTreeNode node = new ZTreeNode();
                        SysOrg temp = list.get(i);
                        // 如果不是管理员账户,不需要把兼职机构添加到树上
                        if (isAdmin || !temp.getIsMulOrg().equals("Y")) {
                            // Reaching here requires getIsMulOrg() to be non-null, because the
                            // test above calls equals on it; non-admins skip every "Y" org.
                            node.setId(temp.getId());
                            // Names are always resolved with "zh_CN", not with the session
                            // language.
                            node.setText(sysOrgAPI.getSysOrgNameBySysOrgId(temp.getId(), "zh_CN"));
                            node.set_parentId(temp.getParentOrgId());
                            node.setOpen(false);

                            // 需要得到子节点中的机构 或者 部门，标识其是否还是父节点
                            List subOrgs = sysOrgAPI.getSubSysOrgListBySysOrgIdNoFilter(temp.getId());
                            // Child orgs are checked first, and departments are queried only when
                            // there are none. For example, an org with 0 sub-orgs and 2
                            // departments gets isParent true after the second query, and an org
                            // with 1 sub-org never triggers it.
                            if (subOrgs.size() > 0) {
                                node.setIsParent(true);
                            } else {
                                List subDepts = sysDeptAPI.getSubSysDeptsByOrgIdNoFilter(temp.getId());
                                if (subDepts.size() > 0) {
                                    node.setIsParent(true);
                                } else {
                                    node.setIsParent(false);
                                }
                            }

                            // The org icon class; department nodes use a different one.
                            node.setIconSkin("trv-icon-zuzhi");
                            // FontCss carries the "Y" marker so the client can style part-time
                            // orgs differently.
                            if (temp.getIsMulOrg().equals("Y")) {
                                // 用FontCss来标识兼职机构
                                node.setFontCss("Y");
                            }
                            // Org nodes carry only validFlag in their attributes; department nodes
                            // also carry ORG_ID.
                            Map orgmap = new HashMap();
                            orgmap.put("validFlag", temp.getValidFlag());
                            node.setAttributes(orgmap);
                            // The client sends this value back as nodeType when the node is
                            // expanded, which selects the branch above.
                            node.setNodeType("org");
                            retlist.add(node);
                        }

                    }

                    List<SysDept> deptList = new ArrayList<>();
                    // The helper asks the department service for records under this org whose
                    // parent department is "-1", so only top-level departments appear beside the
                    // child orgs.
                    deptList = getSubSysDeptsByOrgIdNoFilter(request, id);// 还应该把下面的部门也找出来，因为组织可以拥有部门。

                    // 下面是部门的
                    for (int i = 0; i < deptList.size(); i++) {
                        // Department nodes are appended after all the org nodes, so orgs come
                        // first in the response.
                        ZTreeNode node = new ZTreeNode();
                        SysDept temp = deptList.get(i);
                        node.setId(temp.getId());
                        // If no "zh_CN" translation row exists, the node text stays unset.
                        SysDeptTl sysdepttl = sysDeptAPI.getSysDeptTl(temp.getId(), "zh_CN");
                        if (sysdepttl != null) {
                            node.setText(sysdepttl.getDeptName());
                        }
                        // A top-level department's tree parent is its org, not a parent
                        // department.
                        node.set_parentId(temp.getOrgId());
                        node.setOpen(false);
                        node.setIconSkin("trv-icon-zuzhijiegou");
                        // 还需要把所属的机构id存入其中，点击部门节点的时候会用到
                        Map orgmap = new HashMap();
                        // Keeps the owning org id on the node so that a later click on the
                        // department knows which org it belongs to.
                        orgmap.put("ORG_ID", temp.getOrgId());
                        orgmap.put("validFlag", temp.getValidFlag());
                        node.setAttributes(orgmap);
                        // 得到下面所有的部门
                        List<SysDept> tempList = sysDeptAPI.getSubSysDeptListBySysDeptIdNoFilter(temp.getId());
                        // Only sub-departments count here; a department never has orgs beneath it
                        // in this tree.
                        if (tempList.size() > 0) {
                            node.setIsParent(true);
                        } else {
                            node.setIsParent(false);
                        }
                        node.setNodeType("dept");
                        retlist.add(node);
                    }
                }// 下面是当前节点为部门的情况（只处理了子部门的情况）。
            }
        } else if (nodeType.equals("dept")) {
            // 得到所有的子部门
            List<SysDept> deptList = sysDeptAPI.getSubSysDeptListBySysDeptIdNoFilter(id);
            // Under a department node, only sub-departments are listed, and they come from the
            // unfiltered query.
            if (deptList != null && deptList.size() > 0) {
                for (int i = 0; i < deptList.size(); i++) {
                    ZTreeNode node = new ZTreeNode();
                    SysDept temp = deptList.get(i);
                    node.setId(temp.getId());
                    SysDeptTl sysdepttl = sysDeptAPI.getSysDeptTl(temp.getId(), "zh_CN");
                    if (sysdepttl != null) {
                        node.setText(sysdepttl.getDeptName());
                    }
                    // Here the tree parent is the parent department, unlike the org branch, where
                    // it is the org.
                    node.set_parentId(temp.getParentDeptId());
                    node.setOpen(false);
                    node.setIconSkin("trv-icon-zuzhijiegou");
                    // 还需要把所属的机构id存入其中，点击部门节点的时候会用到
                    Map orgmap = new HashMap();
                    orgmap.put("ORG_ID", temp.getOrgId());
                    orgmap.put("validFlag", temp.getValidFlag());
                    node.setAttributes(orgmap);
                    // 得到下面所有的部门
                    List<SysDept> tempList = sysDeptAPI.getSubSysDeptListBySysDeptIdNoFilter(temp.getId());
                    if (tempList.size() > 0) {
                        node.setIsParent(true);
                    } else {
                        node.setIsParent(false);
                    }
                    node.setNodeType("dept");
                    retlist.add(node);
                }
            }
        }
        // Holds org nodes followed by department nodes for an org, only department nodes for a
        // department, or nothing for an unknown type.
        return retlist;
    }

    /**
     * The id argument is replaced before it is used. Admins start from the children of the virtual
     * root "-1", and everyone else starts from the single node of their current org. Each
     * top-level node whose id appears in the current org's ancestor string is then expanded
     * breadth-first, adding child orgs and departments as nested children so the client receives
     * the path already open.
     */
    private List<ZTreeNode> isFirstLoad(String id, boolean isAdmin, HttpServletRequest request) {
        List<SysOrg> list =
                new ArrayList<>();
        List<ZTreeNode> retlist = new ArrayList<>();
        // 当前组织的所有上级组织ID，用于展开树
        String currentOrgId = SessionHelper.getCurrentOrgIdentity();
        // The ancestor ids of the current org, joined with commas; the expansion below only
        // follows orgs whose ids appear in this text.
        String parentIds = sysOrgAPI.getAllParentSysOrgIdBySysOrgId(currentOrgId, ",");
        // 如果是管理员
        if (isAdmin) {
            // "-1" is the id whose children are the top-level orgs.
            id = "-1";
            list = sysOrgAPI.getSubSysOrgListBySysOrgId(id);
        } else {
            // Non-admins see a single root: the org stored in their session.
            id = SessionHelper.getCurrentOrgIdentity();// 直接是当前用户所在的组织。
            SysOrg org = sysOrgAPI.getSysOrgBySysOrgId(id);
            list.add(org);
        }
        // 若不是管理员，直接是登录人所在组织标识为根节点。否则从ID为-1的根节点开始查找。
        if (list != null && list.size() >= 0) {
            for (int i = 0; i < list.size(); i++) {
                ZTreeNode node = new ZTreeNode();
                SysOrg temp = list.get(i);
                node.setId(temp.getId());
                node.setText(sysOrgAPI.getSysOrgNameBySysOrgId(temp.getId(), "zh_CN"));
                node.set_parentId(temp.getParentOrgId());
                node.setOpen(false);
                node.setIconSkin("trv-icon-zuzhi");
                // First-level nodes are always marked as parents, without querying their children.
                node.setIsParent(true);
                Map orgmap = new HashMap();

                orgmap.put("validFlag", temp.getValidFlag());
                node.setAttributes(orgmap);
                // Unlike the child loops, this test puts no admin filter on first-level nodes; it
                // only styles them.
                if (temp.getIsMulOrg().equals("Y")) {
                    // 用FontCss来标识兼职机构
                    node.setFontCss("Y");
                }
                node.setNodeType("org");
                retlist.add(node);
            }
        }

        // 下面就开始展开某此数据
        if (!(parentIds == null || parentIds.equals(""))) {
            // A queue shared by all top-level matches; it is empty again before each outer
            // iteration, because the inner loop drains it.
            LinkedList<ZTreeNode> nodeQueue = new LinkedList<ZTreeNode>();
            for (ZTreeNode treeNode : retlist) {
                // This is a substring test on the joined text, so it matches when the node id
                // appears anywhere in parentIds.
                if (parentIds.contains(treeNode.getId())) {
                    nodeQueue.offer(treeNode);
                    while (!nodeQueue.isEmpty()) {
                        ZTreeNode curTreeNode = nodeQueue.poll();
                        // Every node taken from the queue lies on the ancestor path, so it is
                        // opened and treated as a parent.
                        curTreeNode.setOpen(true);// 展开
                        curTreeNode.setIsParent(true);
                        // The children are attached to curTreeNode itself, so the result nests
                        // instead of being flat like getDeptSelectList.
                        List<SysOrg> childOrgs = sysOrgAPI.getSubSysOrgListBySysOrgId(curTreeNode.getId());// 用于下面一个循环
                        for (SysOrg childOrg : childOrgs) { // 首先得到当前节点的所有组织
                            ZTreeNode childOrgNode = new ZTreeNode();
                            // 此处需要注意有可能在多组织下，需要过滤掉不是管理员的兼职机构。
                            if (isAdmin || !childOrg.getIsMulOrg().equals("Y")) {// 如果是管理员添加所有组织到节点上，如果不是管理员过滤掉兼职机构
                                // Non-admins skip "Y" orgs here as well, and getIsMulOrg() must be
                                // non-null for that test.
                                childOrgNode.setId(childOrg.getId());
                                childOrgNode.setText(sysOrgAPI.getSysOrgNameBySysOrgId(childOrg.getId(), "zh_CN"));
                                childOrgNode.set_parentId(childOrg.getParentOrgId());
                                childOrgNode.setOpen(false);
                                // Child orgs are marked as parents without checking their own
                                // children, so the client can try to expand them lazily.
                                childOrgNode.setIsParent(true);
                                childOrgNode.setIconSkin("trv-icon-zuzhi");
                                if (childOrg.getIsMulOrg().equals("Y")) {
                                    // 用FontCss来标识兼职机构
                                    childOrgNode.setFontCss("Y");
                                }
                                Map orgmap = new HashMap();
                                orgmap.put("validFlag", childOrg.getValidFlag());
                                childOrgNode.setAttributes(orgmap);
                                childOrgNode.setNodeType("org");
                                curTreeNode.getChildren().add(childOrgNode);

                                // Only child orgs that are themselves ancestors join the queue, so
                                // the walk follows the single path down to the current org and
                                // leaves sibling orgs collapsed.
                                if (parentIds.contains(childOrg.getId())) {
                                    nodeQueue.offer(childOrgNode);
                                }
                            }
                        }
                        // Departments are attached only to nodes on the expanded path; they are
                        // never queued, because the path consists of orgs.
                        List<SysDept> childDepts = sysDeptAPI.getSubSysDeptsByOrgId(curTreeNode.getId());
                        for (SysDept childDept : childDepts) { // 再得到当前节点的所有部门
                            ZTreeNode childDeptnode = new ZTreeNode();
                            childDeptnode.setId(childDept.getId());
                            SysDeptTl sysdepttl = sysDeptAPI.getSysDeptTl(childDept.getId(), "zh_CN");
                            if (sysdepttl != null) {
                                childDeptnode.setText(sysdepttl.getDeptName());
                            }
                            // The tree parent is the owning org, as in getDeptSelectList's org
                            // branch.
                            childDeptnode.set_parentId(childDept.getOrgId());
                            childDeptnode.setOpen(false);
                            childDeptnode.setIconSkin("trv-icon-zuzhijiegou");
                            // 还需要把所属的机构id存入其中，点击部门节点的时候会用到
                            Map orgmap = new HashMap();
                            // Attributes on this path hold ORG_ID only, without validFlag.
                            orgmap.put("ORG_ID", childDept.getOrgId());
                            childDeptnode.setAttributes(orgmap);
                            // 得到下面所有的部门
                            List<SysDept> tempList = sysDeptAPI.getSubSysDeptListBySysDeptIdNoFilter(childDept.getId());
                            // Departments get a real child check, unlike the child orgs above.
                            if (tempList.size() > 0) {
                                childDeptnode.setIsParent(true);
                            } else {
                                childDeptnode.setIsParent(false);
                            }
                            childDeptnode.setNodeType("dept");
                            curTreeNode.getChildren().add(childDeptnode);
                        }
                    }
                } else {
                    // Top-level nodes outside the ancestor path stay collapsed and have no
                    // children.
                    continue;
                }
            }
        }
        // Holds the first-level nodes, with the ancestor path nested inside whichever of them
        // matched.
        return retlist;
    }

    /**
     * 查询组织.
     *
     * @param request
     * @return
     */
    @RequestMapping("search")
    @ResponseBody
    @GrantMethod
    public List<ZTreeNode> searchOrg(HttpServletRequest request) {

        // Receives the success or failure code and message; the response body is rootnodeList.
        ModelAndView mv = new ModelAndView();
        ZTreeNode rootTreeNode = null;
        List<ZTreeNode> nodeList = new ArrayList<>();

        List<ZTreeNode> rootnodeList = new ArrayList<>();
        // An exception from any remote call or from parseToZTree lands in the catch below, and
        // rootnodeList is returned as it stands, which is normally empty.
        try {
            //判断是否是管理员
            String username = SessionHelper.getLoginName(request);
            // Chooses the tree root: "-1" for admins, the current org (renamed "root") for
            // everyone else.
            Boolean isAdmin = SecurityUtil.isAdministrator(username);
            String currentOrgId = SessionHelper.getCurrentOrgIdentity(request);
            // Defaults to "", which is then sent as an empty, encoded path segment.
            String search_text = ServletRequestUtils.getStringParameter(request, "search_text", "");
            //根据文本查找部门
            String url = RestClientConfig.getRestHost("sysuser") + "/api/platform6/sysorguser/SysDept/searchDeptByText/v1" + "/" + encodePathSegment(search_text) + "/" + isAdmin + "/" + currentOrgId + "/" + SessionHelper.getSystemDefaultLanguageCode();
            // The search text is percent-encoded into the path. Each returned map is read for ID,
            // DEPT_NAME, PARENT_DEPT_ID, ORG_ID and CHILD_COUNT.
            List<Map<String, Object>> searchDeptList = RestClient.doGet(url, new GenericType<ResponseMsg<List<Map<String, Object>>>>() {
            }).getResponseBody();

            // Org ids whose ancestor chains must be fetched later; it fills up from org hits and
            // from the orgs of top-level departments.
            List<String> searchOrgList = new ArrayList<>();
            //根据文本查找组织，并保存到待处理列表
            Muti4Bean<String, Boolean, String, String> bean = new Muti4Bean<String, Boolean, String, String>(search_text, isAdmin, currentOrgId, SessionHelper.getSystemDefaultLanguageCode());

            String search_url = RestClientConfig.getRestHost("sysuser") + "/api/platform6/sysorguser/SysOrgContrl/searchOrgByText/v1";
            List<Map<String, Object>> searchOrgMapList = RestClient.doPost(search_url, bean, new GenericType<ResponseMsg<List<Map<String, Object>>>>() {
            }).getResponseBody();
            // Org hits add only their ids here; their nodes are built later from the ancestor
            // response.
            for (Map<String, Object> map : searchOrgMapList) {
                searchOrgList.add((String) map.get("ID"));
            }

            for (Map<String, Object> deptMap : searchDeptList) {
                ZTreeNode node = new ZTreeNode();
                String deptId = (String) deptMap.get("ID");
                String deptName = (String) deptMap.get("DEPT_NAME");
                String parentId = (String) deptMap.get("PARENT_DEPT_ID");
                String orgId = (String) deptMap.get("ORG_ID");
                // CHILD_COUNT must be present, because toString is called on it. For example, a
                // count of 3 marks the node as an open parent, and 0 marks it as a leaf.
                Integer child_count = Integer.valueOf(deptMap.get("CHILD_COUNT").toString());

                node.setId(deptId);
                node.setText(deptName);
                node.setNodeType("dept");
                node.setIconSkin("trv-icon-zuzhijiegou");
                if (child_count > 0) {
                    node.setIsParent(true);
                    node.setOpen(true);
                } else {
                    node.setIsParent(false);
                }
                // The map is changed in place before it becomes the node's attributes, so the
                // "type" key is also present when searchDeptList is posted in mapArg below.
                deptMap.put("type", "dept");
                node.setAttributes(deptMap);
                // 这是根节点，那么后面无需处理，直接创建响应的组织节点
                if ("-1".equals(parentId) && StringUtils.isNotEmpty(orgId)) {
                    // 将查询的内容放到待查询列表
                    if (!searchOrgList.contains(orgId)) {
                        // Skips ids already queued, so each org is requested once.
                        searchOrgList.add(orgId);
                    }
                    // A top-level department ("-1" parent) hangs from its org node, which is built
                    // later from parentOrgList.
                    node.set_parentId(orgId);
                } else {
                    // Deeper departments hang from their parent department, which should arrive in
                    // parentList.
                    node.set_parentId(parentId);
                }

                nodeList.add(node);
            }


            // The ancestor lookup receives the whole hit list together with the language code.
            Map<String, Object> mapArg = new HashMap<>();
            // 准备获取父部门信息
            mapArg.put("searchDeptList", searchDeptList);
            // This flow uses the system default language, while getSysOrgDeptList uses the current
            // session language.
            mapArg.put("currentLanguageCode", SessionHelper.getSystemDefaultLanguageCode());

            String path_url = RestClientConfig.getRestHost("sysuser") + "/api/platform6/sysorguser/SysDept/getParentDeptListByPath/v1";
            // Ancestor departments of the hits; each is built as an open parent because it leads
            // to a hit.
            List<Map<String, Object>> parentList = RestClient.doPost(path_url, mapArg, new GenericType<ResponseMsg<List<Map<String, Object>>>>() {
            }).getResponseBody();
            //遍历父部门列表
            for (Map<String, Object> deptMap : parentList) {
                String deptId = (String) deptMap.get("ID");
                String deptName = (String) deptMap.get("DEPT_NAME");
                String parentId = (String) deptMap.get("PARENT_DEPT_ID");
                String orgId = (String) deptMap.get("ORG_ID");

                ZTreeNode node = new ZTreeNode();
                node.setId(deptId);
                node.setText(deptName);
                // Ancestors are always marked as open parents, unlike hits, which use CHILD_COUNT.
                node.setIsParent(true);
                node.setOpen(true);
                node.setNodeType("dept");
                node.setIconSkin("trv-icon-zuzhijiegou");

                deptMap.put("type", "dept");
                node.setAttributes(deptMap);
                // The node is added before its parent id is set; since the same object is changed
                // afterwards, the order does not matter.
                nodeList.add(node);
                // 这是根节点，那么后面无需处理，直接创建响应的组织节点
                if ("-1".equals(parentId) && StringUtils.isNotEmpty(orgId)) {
                    // 将查询的内容放到待查询列表
                    if (!searchOrgList.contains(orgId)) {
                        searchOrgList.add(orgId);
                    }
                    // The same rule as for hits: a top-level ancestor hangs from its org and
                    // queues that org.
                    node.set_parentId(orgId);
                } else {
                    node.set_parentId(parentId);
                }
            }

            // 下面是处理过的组织
            List<String> unRepeatList = new ArrayList<>();// 不要重复的组织
            // Filled by whichever branch runs; null or empty means no root is built.
            List<Map<String, Object>> parentOrgList = null;
            // 搜索到相关组织后，根据组织节点查询父组织，再构建完整树结构
            // 如果当前有待处理的组织，那么遍历处理。
            // 准备获取父组织信息
            if ((null != searchOrgList && searchOrgList.size() > 0) || (null != nodeList && nodeList.size() > 0)) {
                // 如果是管理员，那么跟节点变成"-1"
                if (isAdmin) {
                    // The admin payload matches the non-admin one except for the extra isAdmin
                    // entry.
                    Map<String, Object> mapById = new HashMap<>();
                    mapById.put("orgIdList", searchOrgList);
                    mapById.put("currentLanguageCode", SessionHelper.getSystemDefaultLanguageCode());
                    mapById.put("orgIdentity", SessionHelper.getCurrentOrgIdentity(request));
                    mapById.put("isAdmin", isAdmin);
                    String byId_url = RestClientConfig.getRestHost("sysuser") + "/api/platform6/sysorguser/SysDept/getParentOrgListById/v1";
                    // Expected to return the queued orgs together with their ancestor orgs, read
                    // for ID, ORG_NAME and PARENT_ORG_ID.
                    parentOrgList = RestClient.doPost(byId_url, mapById, new GenericType<ResponseMsg<List<Map<String, Object>>>>() {
                    }).getResponseBody();
                    // 遍历组织信息
                    if (null != parentOrgList && parentOrgList.size() > 0) {
                        for (Map<String, Object> orgMap : parentOrgList) {
                            String oid = (String) orgMap.get("ID");
                            String oName = (String) orgMap.get("ORG_NAME");
                            String parentOrgId = (String) orgMap.get("PARENT_ORG_ID");
                            // 剔除重复的组织
                            if (unRepeatList.contains(oid)) {
                                // Duplicates are dropped only within this response; parseToZTree
                                // also keeps just the first node for each id.
                                continue;
                            }
                            ZTreeNode orgNode = new ZTreeNode();
                            orgNode.setId(oid);
                            orgNode.setNodeType("org");
                            // Both branches set the same text, so the match test does not change
                            // the result.
                            if (oName.indexOf(search_text) >= 0) {
                                orgNode.setText(oName);
                            } else {
                                orgNode.setText(oName);
                            }
                            orgMap.put("type", "org");
                            orgNode.setAttributes(orgMap);
                            orgNode.setIconSkin("trv-icon-zuzhi");
                            orgNode.setIsParent(true);
                            // Top-level orgs keep the parent id "-1", which is the root flag
                            // passed to parseToZTree below.
                            orgNode.set_parentId(parentOrgId);
                            nodeList.add(orgNode);

                            unRepeatList.add(oid);
                        }
                        // Links the flat list under the node whose parent is "-1"; any node whose
                        // parent id is not in the list makes parseToZTree throw.
                        rootTreeNode = parseToZTree(nodeList, true, "-1");
                        // Reached only when parentOrgList has entries; otherwise the department
                        // hits are discarded and an empty list is returned.
                        rootnodeList.add(rootTreeNode);
                    }
                } else {
                    // 如果不是管理员，那么跟节点变成当前登录的组织ID
                    Map<String, Object> mapById = new HashMap<>();
                    // Unlike the admin payload, this one has no isAdmin entry.
                    mapById.put("orgIdList", searchOrgList);
                    mapById.put("currentLanguageCode", SessionHelper.getSystemDefaultLanguageCode());
                    mapById.put("orgIdentity", SessionHelper.getCurrentOrgIdentity(request));
                    String byId_url = RestClientConfig.getRestHost("sysuser") + "/api/platform6/sysorguser/SysDept/getParentOrgListById/v1";
                    // Expected to return the queued orgs and their ancestors for the non-admin
                    // case.
                    parentOrgList = RestClient.doPost(byId_url, mapById, new GenericType<ResponseMsg<List<Map<String, Object>>>>() {
                    }).getResponseBody();
                    // 遍历组织信息
                    if (null != parentOrgList && parentOrgList.size() > 0) {
                        for (Map<String, Object> orgMap : parentOrgList) {
                            String oid = (String) orgMap.get("ID");
                            String oName = (String) orgMap.get("ORG_NAME");
                            String parentOrgId = (String) orgMap.get("PARENT_ORG_ID");
                            // 剔除重复的组织
                            if (unRepeatList.contains(oid)) {
                                // Skips orgs already built from this response, as in the admin
                                // branch.
                                continue;
                            }

                            ZTreeNode orgNode = new ZTreeNode();
                            orgNode.setId(oid);
                            orgNode.setNodeType("org");
                            // Both branches set the same text here too.
                            if (oName.indexOf(search_text) >= 0) {
                                orgNode.setText(oName);
                            } else {
                                orgNode.setText(oName);
                            }
                            orgMap.put("type", "org");
                            orgNode.setAttributes(orgMap);
                            orgNode.setIconSkin("trv-icon-zuzhi");
                            orgNode.setIsParent(true);
                            // 如果是当前组织，那么将父组织的ID置为"root"
                            if (currentOrgId.equals(oid)) {
                                // Renaming the current org's parent to "root" makes it the tree
                                // root, so any ancestors above it must not point back into the
                                // list under another parent that is missing.
                                orgNode.set_parentId("root");
                            } else {
                                orgNode.set_parentId(parentOrgId);
                            }
                            nodeList.add(orgNode);

                            unRepeatList.add(oid);
                        }
                        // Roots the tree at the node whose parent id is "root", so non-admin
                        // results start at the current org.
                        rootTreeNode = parseToZTree(nodeList, true, "root");
                        rootnodeList.add(rootTreeNode);
                    }
                }
            }
            mv.addObject("result", PlatformConstant.OpResult.success.ordinal());
        } catch (Exception e) {
            // The stack trace goes to standard error, not to LOGGER.
            e.printStackTrace();
            mv.addObject("result", PlatformConstant.OpResult.failure.ordinal());
            mv.addObject("msg", "后台处理异常,请联系管理员！");
        }
        return rootnodeList;
    }

    /**
     * 查询组织部门列表
     *
     * @param request
     * @return Object
     */
    @RequestMapping("/getSysOrgDeptList")
    public ModelAndView getSysOrgDeptList(HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        // Only non-empty parameters are added, so the REST side receives whichever of parentId and
        // orgId were given.
        Map<String, String> parameter = new HashMap<>();
        String parentId = request.getParameter("parentId");
        String orgId = request.getParameter("orgId");
        boolean isAdmin = SecurityUtil.isAdministrator(SessionHelper.getLoginName(request));// 判断当前用户是否是管理员
        List<SysOrgDeptVo> list =
                new ArrayList<>();
        if ((parentId == null || "".equals(parentId)) && (orgId == null || "".equals(orgId))) {
            // With neither parameter, the grid shows a single row: the user's current org.
            String loadOrgId = SessionHelper.getCurrentOrgIdentity(); // 获取默认加载的组织ID
            SysOrg loadOrg = sysOrgAPI.getSysOrgBySysOrgId(loadOrgId);
            SysOrgDeptVo record = new SysOrgDeptVo();

            // An unknown current org produces an empty "rows" list instead of an error.
            if (null == loadOrg) {
                mav.addObject("rows", list);
                return mav;
            }
            record.setType("org");
            record.setId(loadOrg.getId());
            record.setCode(loadOrg.getOrgCode());
            // For an org row, the id and orgId are the same value.
            record.setOrgId(loadOrg.getId());
            record.setFax(loadOrg.getFax());
            record.setEmail(loadOrg.getEmail());
            record.setWorkCalendarId(loadOrg.getWorkCalendarId());
            record.setPost(loadOrg.getPost());
            record.setTel(loadOrg.getTel());
            record.setValidFlag(loadOrg.getValidFlag());
            record.setParentId(loadOrg.getParentOrgId());

            // 管理部门ID和管理部门名称不参与业务逻辑，只用于客户端显示。故将其添加到这里
            record.setResponsibleDeptId(loadOrg.getResponsibleDeptId());
            // The responsible department is shown by name only, translated into the current
            // session language.
            if (loadOrg.getResponsibleDeptId() != null) {
                String deptId = loadOrg.getResponsibleDeptId();
                SysDeptTl deptTl = sysDeptAPI.getSysDeptTl(deptId, SessionHelper.getCurrentLanguageCode());
                if (deptTl != null) {
                    record.setResponsibleDeptName(deptTl.getDeptName());
                }
            }

            record.setOrderBy(loadOrg.getOrderBy());

            // Text fields come from the translation row in the current language; if it is missing,
            // name, description and place stay unset.
            SysOrgTl loadOrgTl = sysOrgAPI.getSysOrgTl(loadOrgId, SessionHelper.getCurrentLanguageCode());

            if (loadOrgTl != null) {
                record.setName(loadOrgTl.getOrgName());
                record.setDesc(loadOrgTl.getOrgDesc());
                record.setPlace(loadOrgTl.getOrgPlace());
                record.setSysLanguageCode(loadOrgTl.getSysLanguageCode());
                record.setTlId(loadOrgTl.getId());
            }
            list.add(record);
            mav.addObject("rows", list);
            return mav;
        }
        if (parentId != null && !parentId.equals("")) {
            // Either filter may be sent alone or together with the other.
            parameter.put("parentId", parentId);
        }
        if (orgId != null && !orgId.equals("")) {
            parameter.put("orgId", orgId);
        }
        // These session values travel with the parameters, for example so the REST side can pick
        // the language.
        String[] sessionKeys = {"currentLanguageCode", "systemDefaultLanguageCode", "currentOrgId"};
        Map<String, Object> sessionParam = SessionParam.makeSessionParam(request, sessionKeys);
        // The same bean is posted to both the org and the department endpoints.
        Muti2Bean<Map<String, String>, Map<String, Object>> bean = new Muti2Bean<Map<String, String>, Map<String, Object>>(parameter, sessionParam);
        String org_url = RestClientConfig.getRestHost("consoledept") + "/api/dept/consoledept/DeptRest/getSysOrgByParentId/v1";
        // Child orgs are read as flat maps keyed by upper-case column names.
        List<Map<String, Object>> sysOrgRecords = RestClient.doPost(org_url, bean, new GenericType<ResponseMsg<List<Map<String, Object>>>>() {
        }).getResponseBody();
        if (sysOrgRecords != null && sysOrgRecords.size() > 0) {
            for (Map map : sysOrgRecords) {
                // 如果不是管理员，那么不显示兼职机构
                if (!isAdmin && null != map.get("IS_MUL_ORG") && map.get("IS_MUL_ORG").equals("Y")) {
                    // Non-admins never see part-time orgs in the grid; a missing IS_MUL_ORG counts
                    // as not part-time.
                    continue;
                }
                SysOrgDeptVo record = new SysOrgDeptVo();
                record.setType("org");
                // ID and ORDER_BY are read without a null check, while every other column falls
                // back to "".
                record.setId(map.get("ID").toString());
                record.setCode(map.get("ORG_CODE") == null ? "" : map.get("ORG_CODE").toString());
                record.setOrgId(map.get("ID") == null ? "" : map.get("ID").toString());
                record.setFax(map.get("FAX") == null ? "" : map.get("FAX").toString());
                record.setEmail(map.get("EMAIL") == null ? "" : map.get("EMAIL").toString());
                record.setWorkCalendarId(map.get("WORK_CALENDAR_ID") == null ? "" : map.get("WORK_CALENDAR_ID").toString());
                record.setSysLanguageCode(map.get("SYS_LANGUAGE_CODE") == null ? "" : map.get("SYS_LANGUAGE_CODE").toString());
                record.setName(map.get("ORG_NAME") == null ? "" : map.get("ORG_NAME").toString());
                record.setDesc(map.get("ORG_DESC") == null ? "" : map.get("ORG_DESC").toString());
                record.setPlace(map.get("ORG_PLACE") == null ? "" : map.get("ORG_PLACE").toString());
                record.setPost(map.get("POST") == null ? "" : map.get("POST").toString());
                record.setTel(map.get("TEL") == null ? "" : map.get("TEL").toString());
                record.setValidFlag(map.get("VALID_FLAG") == null ? "" : map.get("VALID_FLAG").toString());
                record.setParentId(map.get("PARENT_ORG_ID") == null ? "" : map.get("PARENT_ORG_ID").toString());
                record.setTlId(map.get("TL_ID") == null ? "" : map.get("TL_ID").toString());
                // 管理部门ID和管理部门名称不参与业务逻辑，只用于客户端显示。故将其添加到这里
                record.setResponsibleDeptId(map.get("RESPONSIBLE_DEPT_ID") == null ? "" : map.get("RESPONSIBLE_DEPT_ID").toString());
                record.setResponsibleDeptName(map.get("RESPONSIBLE_DEPT_NAME") == null ? "" : map.get("RESPONSIBLE_DEPT_NAME").toString());
                // ORDER_BY must be present and numeric, because Integer.parseInt throws otherwise
                // and this method has no catch.
                record.setOrderBy(Integer.parseInt(map.get("ORDER_BY").toString()));
                list.add(record);
            }
        }
        // Department rows are appended after the org rows, so the grid lists orgs first.
        String dept_url = RestClientConfig.getRestHost("consoledept") + "/api/dept/consoledept/DeptRest/getSysDeptByCondition/v1";
        List<Map<String, Object>> sysDeptRecords = RestClient.doPost(dept_url, bean, new GenericType<ResponseMsg<List<Map<String, Object>>>>() {
        }).getResponseBody();
        if (sysDeptRecords != null && sysDeptRecords.size() > 0) {
            for (Map map : sysDeptRecords) {
                SysOrgDeptVo record = new SysOrgDeptVo();
                record.setType("dept");
                record.setId(map.get("ID").toString());
                record.setCode(map.get("DEPT_CODE") == null ? "" : map.get("DEPT_CODE").toString());
                record.setOrgId(map.get("ORG_ID") == null ? "" : map.get("ORG_ID").toString());
                record.setFax(map.get("FAX") == null ? "" : map.get("FAX").toString());
                record.setEmail(map.get("EMAIL") == null ? "" : map.get("EMAIL").toString());
                record.setWorkCalendarId(map.get("WORK_CALENDAR_ID") == null ? "" : map.get("WORK_CALENDAR_ID").toString());
                record.setSysLanguageCode(map.get("SYS_LANGUAGE_CODE") == null ? "" : map.get("SYS_LANGUAGE_CODE").toString());
                record.setName(map.get("DEPT_NAME") == null ? "" : map.get("DEPT_NAME").toString());
                record.setDesc(map.get("DEPT_DESC") == null ? "" : map.get("DEPT_DESC").toString());
                record.setPlace(map.get("DEPT_PLACE") == null ? "" : map.get("DEPT_PLACE").toString());
                record.setPost(map.get("POST") == null ? "" : map.get("POST").toString());
                record.setTel(map.get("TEL") == null ? "" : map.get("TEL").toString());
                record.setValidFlag(map.get("VALID_FLAG") == null ? "" : map.get("VALID_FLAG").toString());
                // For a department row, parentId is the parent department id and orgId is the
                // owning org.
                record.setParentId(map.get("PARENT_DEPT_ID") == null ? "" : map.get("PARENT_DEPT_ID").toString());
                record.setTlId(map.get("TL_ID") == null ? "" : map.get("TL_ID").toString());
                record.setDeptAlias(map.get("DEPT_ALIAS") == null ? "" : map.get("DEPT_ALIAS").toString());
                record.setDeptType(map.get("DEPT_TYPE") == null ? "" : map.get("DEPT_TYPE").toString());
                record.setOrderBy(Integer.parseInt(map.get("ORDER_BY").toString()));
                list.add(record);
            }
        }
        // Every path returns the rows under the same "rows" key.
        mav.addObject("rows", list);
        return mav;
    }

    /**
     * 打开部门操作窗口.
     *
     * @param type：表示打开窗口操作类型如（添加、修改），id：表示要修改对象的id
     */
    @RequestMapping("/operation/{type}/{cate}/{id}")
    public ModelAndView toOpertionPage(@PathVariable String type, @PathVariable String id, @PathVariable String cate, HttpServletRequest request) {

        ModelAndView mav = new ModelAndView();
        // 如果操作类型为修改，需要返回修改对象
        if ("null".equals(type) || !type.equals("Edit")) {
            // Any type other than "Edit", including the literal "null", opens a create form with a
            // freshly generated id.
            mav.addObject("id", ComUtil.getId());
            // The view name is built from the path segments; for example, cate "dept" with type
            // "Add" ends in "consoledeptAdd".
            mav.setViewName("ixrano/platform6/console/org/console" + cate + type);
        } else {
            // 如果是编辑页面的话，那么就需要返回要编辑的对象
            if (cate.equals("org")) {
                // An org being edited is loaded through REST; a failure there throws out of this
                // method, because it has no catch.
                SysOrg org = getOrgByidFromRest(id);
                mav.addObject("consoleOrg", org);
            } else {
                // The department's name is replaced with its "zh_CN" name before the form shows
                // it.
                SysDept dept = sysDeptAPI.getSysDeptBySysDeptId(id);
                dept.setDeptName(sysDeptAPI.getSysDeptNameBySysDeptId(id, "zh_CN"));
                // The department goes into the model under "consoleorg", while an org uses
                // "consoleOrg".
                mav.addObject("consoleorg", dept);
            }
            mav.setViewName("ixrano/platform6/console/org/console" + cate + type);
        }
        return mav;
    }

    /**
     * 打开添加或者修改部门界面.
     * type 操作类型
     * cate 是一个标识符，org 和 dept 用于组织和部门
     * id 初始化编辑页面时，返回数据的ID
     * parentid，如果组织的就是组织ID，如果是部门的就是部门ID，其目的就是标识父节点
     * parentType 标识父部门的类型，如果是部门就是dept，如果是组织就是org
     *
     */
    @RequestMapping("/operation/{type}/{cate}/{id}/{parentId}/{parentType}")
    public ModelAndView toAddDetp(@PathVariable String type, @PathVariable String id, @PathVariable String cate, @PathVariable String parentId, @PathVariable String parentType, HttpServletRequest request) {

        ModelAndView mav = new ModelAndView();
        // Failures from the lookups are caught below, and the view then gets error and flag
        // entries; the view name is still unset if the failure happened before setViewName.
        try {
            // 如果操作类型为修改，需要返回修改对象
            if ("null".equals(type) || !type.equals("Edit")) {
                // A create form shows the name of the parent it will be created under, read from
                // the org service or the department service depending on parentType.
                if (parentType.equals("org")) {
                    SysOrg org = getOrgByidFromRest(parentId);
                    mav.addObject("parentDeptName", org.getOrgName());
                } else {
                    SysDept dept = sysDeptAPI.getSysDeptBySysDeptId(parentId);
                    mav.addObject("parentDeptName", dept.getDeptName());
                }
                // The new record's id is generated here, before the form is saved.
                mav.addObject("id", ComUtil.getId());
                mav.setViewName("ixrano/platform6/console/org/console" + cate + type);
            } else { // 如果是编辑页面的话，那么就需要返回要编辑的对象，并带上上级名称
                if (parentType.equals("org")) {

                    // When editing a top-level department, its parentId path segment names the
                    // owning org.
                    SysDept dept = getSysDeptBySysDeptIdFromRest(id);
                    SysOrg org = getOrgByidFromRest(parentId);
                    dept.setParentDeptName(org.getOrgName());
                    mav.addObject("consoleDept", dept);
                } else {
                    SysDept dept = getSysDeptBySysDeptIdFromRest(id);
                    // When editing a nested department, the parent comes from the record's own
                    // parentDeptId, not from the path.
                    SysDept parentdept = sysDeptAPI.getSysDeptBySysDeptId(dept.getParentDeptId());
                    dept.setParentDeptName(parentdept.getDeptName());
                    mav.addObject("consoleDept", dept);
                }
                mav.setViewName("ixrano/platform6/console/org/console" + cate + type);
            }
            return mav;
        } catch (Exception ex) {
            // Only the message is logged, without the stack trace.
            LOGGER.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
    }

    /**
     * Any return code other than the string "200" is logged and thrown as a RuntimeException
     * carrying the error description, which the callers' catch blocks turn into failure flags.
     */
    private SysDept getSysDeptBySysDeptIdFromRest(String id) {
        ResponseMsg<SysDept> responseMsg = RestClient.doGet(RestClientConfig.getRestHost("consoledept") + "/api/dept/consoledept/DeptRest/get/v1/" + encodePathSegment(id), new GenericType<ResponseMsg<SysDept>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            SysDept dept = responseMsg.getResponseBody();
            return dept;
        } else {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }


    /**
     * 操作保存
     */
    @RequestMapping(value = "/operation/save", method = RequestMethod.POST)
    public ModelAndView toSaveSysOrgDTO(HttpServletRequest request) {

        ModelAndView mav = new ModelAndView();
        // The whole department form arrives as one JSON string in the "data" parameter.
        String jsonData = ServletRequestUtils.getStringParameter(request, "data", "");
        String parentDeptId = ServletRequestUtils.getStringParameter(request, "parentDeptId", "");
        String parentType = ServletRequestUtils.getStringParameter(request, "parentType", "");
        String type = ServletRequestUtils.getStringParameter(request, "type", "");
        // Dates in the JSON are parsed with the "yyyy-MM-dd" pattern.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            SysDept sysdeptDTO = JsonHelper.getInstance().readValue(jsonData, dateFormat, new TypeReference<SysDept>() {
            });
            // Any type other than "Add" is handled as an update.
            if (type.equals("Add")) {
                if (parentType.equals("org")) {
                    // "-1" as the parent department marks a top-level department; the org id and
                    // identity come from the parent org.
                    sysdeptDTO.setParentDeptId("-1");
                    sysdeptDTO.setOrgId(parentDeptId);
                    SysOrg org = sysOrgAPI.getSysOrgBySysOrgId(parentDeptId);
                    sysdeptDTO.setOrgIdentity(org.getOrgIdentity());
                } else if (parentType.equals("dept")) {
                    // A nested department takes its org id and identity from its parent
                    // department.
                    sysdeptDTO.setParentDeptId(parentDeptId);
                    SysDept parentDept = sysDeptAPI.getSysDeptBySysDeptId(parentDeptId);
                    sysdeptDTO.setOrgId(parentDept.getOrgId());
                    sysdeptDTO.setOrgIdentity(parentDept.getOrgIdentity());
                }
                // A parentType other than "org" or "dept" still saves, with none of these fields
                // set.
                saveDeptFormRest(sysdeptDTO);
            } else {
                // On update, the org id follows the submitted parent department; if no such
                // department exists, the submitted value is kept.
                SysDept parentDept = sysDeptAPI.getSysDeptBySysDeptId(sysdeptDTO.getParentDeptId());
                if (parentDept != null) {
                    sysdeptDTO.setOrgId(parentDept.getOrgId());
                }
                // The stored record is reloaded, and the non-null submitted fields are copied onto
                // it. For example, a form that sends only a name and a tel leaves every other
                // stored field unchanged.
                SysDept dept = getSysDeptBySysDeptIdFromRest(sysdeptDTO.getId());
                PojoUtil.copyProperties(dept, sysdeptDTO, true);// null属性的字段，不覆盖。
                // Updates go to the "updateSensitive" endpoint, while creates go to "save".
                updateDeptFormRest(dept);
            }
            // Reached only when the save or update helper returned without throwing.
            mav.addObject("flag", PlatformConstant.OpResult.success);
            return mav;
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
    }

    /**
     * Same contract as getSysDeptBySysDeptIdFromRest, but against the org service: the string
     * "200" returns the body, and anything else is logged and thrown.
     */
    private SysOrg getOrgByidFromRest(String id) {
        ResponseMsg<SysOrg> responseMsg = RestClient.doGet(RestClientConfig.getRestHost("consoleorg") + "/api/org/consoleorg/OrgRest/get/v1/" + encodePathSegment(id), new GenericType<ResponseMsg<SysOrg>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            SysOrg sysOrg = responseMsg.getResponseBody();
            return sysOrg;
        } else {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Prepares a value for use as one URL path segment. URLEncoder uses form encoding, which turns
     * spaces into "+", so those are rewritten to "%20"; a literal "+" in the input is already
     * "%2B" and is left alone. For example, "a b/c" becomes "a%20b%2Fc", and null becomes the text
     * "null".
     */
    private static String encodePathSegment(String value) {
        if (value == null) {
            return String.valueOf(value);
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this exception is not
            // expected here.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns quietly on the string "200"; any other code is logged and rethrown for the caller's
     * catch block.
     */
    private void saveDeptFormRest(SysDept sysDeptDTO) {
        ResponseMsg<String> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoledept") + "/api/dept/consoledept/DeptRest/save/v1", sysDeptDTO, new GenericType<ResponseMsg<String>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return;
        } else {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Same contract as saveDeptFormRest, posting to the updateSensitive endpoint.
     */
    private void updateDeptFormRest(SysDept sysDeptDTO) {
        ResponseMsg<String> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoledept") + "/api/dept/consoledept/DeptRest/updateSensitive/v1", sysDeptDTO, new GenericType<ResponseMsg<String>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return;
        } else {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Posts the same payload that searchOrg builds inline; a code other than "200" yields null,
     * not an exception.
     */
    private List<Map<String, Object>> getParentDeptListByPathRest(List<Map<String, Object>> searchDeptList, String currentLanguageCode) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("searchDeptList", searchDeptList);
        parameter.put("currentLanguageCode", currentLanguageCode);
        ResponseMsg<List<Map<String, Object>>> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("sysuser") + "/api/platform6/sysorguser/SysDept/getParentDeptListByPath/v1", parameter, new GenericType<ResponseMsg<List<Map<String, Object>>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            List<Map<String, Object>> mapList = responseMsg.getResponseBody();
            return mapList;
        } else {
            return null;
        }
    }

    /**
     * A POST form of the department text search, with the criteria wrapped under "param"; a code
     * other than "200" yields null.
     */
    private List<Map<String, Object>> searchDeptByTextRest(Map<String, Object> param, boolean isAdmin, String currentOrgId, String currentLanguageCode) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("param", param);
        parameter.put("isAdmin", isAdmin);
        parameter.put("currentOrgId", currentOrgId);
        parameter.put("currentLanguageCode", currentLanguageCode);
        ResponseMsg<List<Map<String, Object>>> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("sysuser") + "/api/platform6/sysorguser/SysDept/searchDeptByText/v1", parameter, new GenericType<ResponseMsg<List<Map<String, Object>>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            List<Map<String, Object>> mapList = responseMsg.getResponseBody();
            return mapList;
        } else {
            return null;
        }
    }

    /**
     * Posts the same payload as the non-admin branch of searchOrg; a code other than "200" yields
     * null.
     */
    private List<Map<String, Object>> getParentOrgListByIdRest(List<String> searchOrgList, String currentLanguageCode, String orgIdentity) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("orgIdList", searchOrgList);
        parameter.put("currentLanguageCode", currentLanguageCode);
        parameter.put("orgIdentity", orgIdentity);
        ResponseMsg<List<Map<String, Object>>> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("sysuser") + "/api/platform6/sysorguser/SysDept/getParentOrgListById/v1", parameter, new GenericType<ResponseMsg<List<Map<String, Object>>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            List<Map<String, Object>> mapList = responseMsg.getResponseBody();
            return mapList;
        } else {
            return null;
        }
    }

    /**
     * Links a flat node list into a tree. Nodes are indexed by id, with the first node kept for a
     * duplicate id. A node whose parent equals parentFlg becomes the root, and every other node is
     * added to its parent's children. For example, A(parent "-1"), B(parent A) and C(parent B)
     * with parentFlg "-1" give root A, with B under A and C under B. A missing parent throws, and
     * if several nodes carry parentFlg, only the last one reached in HashMap iteration is
     * returned.
     */
    public ZTreeNode parseToZTree(List<ZTreeNode> list, boolean isOpen, String parentFlg) throws Exception {

        ZTreeNode rootNode = null;
        Map<String, ZTreeNode> treeMap = new HashMap<>();
        for (ZTreeNode tvo : list) {
            // A later node with the same id is dropped, together with its attributes.
            if (!treeMap.containsKey(tvo.getId())) {
                treeMap.put(tvo.getId(), tvo);
            }
        }

        for (ZTreeNode node : treeMap.values()) {
            String parentId = node.get_parentId();
            String text = node.getText();
            if (parentFlg.equals(parentId)) {
                rootNode = node;
                continue;
            }

            // Children are appended in HashMap iteration order; the sort below then orders them.
            ZTreeNode parentNode = treeMap.get(parentId);
            if (null == parentNode) {
                // Reports the text and the missing parent id of the node that could not be
                // attached.
                throw new Exception("找不到父节点[" + text + "/" + parentId + "],树不完整，请检查数据！");
            }
            // With isOpen, every node that has at least one child is shown as an open parent.
            if (isOpen) {
                parentNode.setIsParent(true);
                parentNode.setOpen(true);
            }
            parentNode.getChildren().add(node);
        }

        // Returns null without sorting when no node carried parentFlg.
        sortZtreeNode(rootNode);
        return rootNode;
    }

    /**
     * 将整个树结构排序一下
     *
     * @param root
     */
    private void sortZtreeNode(ZTreeNode root) {

        // Handles the null root that parseToZTree returns when no node matched the flag.
        if (null == root) {
            return;
        }

        List<ZTreeNode> children = root.getChildren();
        // Leaves are where the recursion stops; its depth equals the depth of the tree.
        if (null == children || children.size() <= 0) {
            return;
        } else {
            // 将整个数组排序一下
            Collections.sort(children, new ZTreeNodeComparatorByText());
            // Each level is sorted before its children are visited, so the whole tree ends up
            // ordered.
            for (ZTreeNode zTreeNode : children) {
                sortZtreeNode(zTreeNode);
            }
            return;
        }
    }

    /**
     * 排序
     */
    class ZTreeNodeComparatorByText implements Comparator<ZTreeNode> {
        /**
         * Orders nodes by text in ascending order, using String.compareTo, which compares UTF-16
         * code units and applies no locale collation. Both texts must be non-null.
         */
        @Override
        public int compare(ZTreeNode o1, ZTreeNode o2) {
            // 开始排序,规则是按Text字段升序排列
            if (o1.getText().compareTo(o2.getText()) > 0) {
                return 1;
            } else if (o1.getText().compareTo(o2.getText()) == 0) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * The parentId here is fixed at "-1", so the request always asks for the top-level departments
     * of orgId. The returned records carry only the id, org id, valid flag, translation id, alias
     * and type, with no name, so callers look up names separately.
     */
    private List<SysDept> getSubSysDeptsByOrgIdNoFilter(HttpServletRequest request, String orgId) {
        // 根据orgId找到父部门ID为-1的部门，即最上级部门
        List<SysDept> resList =
                new ArrayList<>();

        Map<String, String> parameter = new HashMap<>();
        String parentId = "-1";
        if (parentId != null && !parentId.equals("")) {
            parameter.put("parentId", parentId);
        }
        if (orgId != null && !orgId.equals("")) {
            parameter.put("orgId", orgId);
        }
        String[] sessionKeys = {"currentLanguageCode", "systemDefaultLanguageCode", "currentOrgId"};
        Map<String, Object> sessionParam = SessionParam.makeSessionParam(request, sessionKeys);
        Muti2Bean<Map<String, String>, Map<String, Object>> bean = new Muti2Bean<Map<String, String>, Map<String, Object>>(parameter, sessionParam);

        String dept_url = RestClientConfig.getRestHost("consoledept") + "/api/dept/consoledept/DeptRest/getSysDeptByCondition/v1";
        List<Map<String, Object>> sysDeptRecords = RestClient.doPost(dept_url, bean, new GenericType<ResponseMsg<List<Map<String, Object>>>>() {
        }).getResponseBody();
        if (sysDeptRecords != null && sysDeptRecords.size() > 0) {
            for (Map map : sysDeptRecords) {
                SysDept record = new SysDept();
                // ID must be present in every record, because toString is called on it without a
                // check.
                record.setId(map.get("ID").toString());
                record.setOrgId(map.get("ORG_ID") == null ? "" : map.get("ORG_ID").toString());
                record.setValidFlag(map.get("VALID_FLAG") == null ? "" : map.get("VALID_FLAG").toString());
                record.setTlId(map.get("TL_ID") == null ? "" : map.get("TL_ID").toString());
                record.setDeptAlias(map.get("DEPT_ALIAS") == null ? "" : map.get("DEPT_ALIAS").toString());
                record.setDeptType(map.get("DEPT_TYPE") == null ? "" : map.get("DEPT_TYPE").toString());
                resList.add(record);
            }
        }
        return resList;
    }

    /**
     * 初始化部门拼音.
     *
     * @param ids
     * @param request
     * @return
     */
    @RequestMapping(value = "/operation/initDeptPinYin", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> initDeptPinYin(@RequestBody String[] ids, HttpServletRequest request) {
        // The ids are forwarded unchanged as the request body.
        Map<String, Object> mav = new HashMap<>();
        try {
            // The request goes to the "consoleuser" host, even though the path is on the
            // department REST resource.
            ResponseMsg<String> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleuser") + "/api/dept/consoledept/DeptRest/initDeptPinYin/v1", ids, new GenericType<ResponseMsg<String>>() {
            });
            if (responseMsg.getRetCode().equals("200")) {
                // A "200" reply whose body is not "success" leaves the map without a flag.
                if (StringUtils.equals(responseMsg.getResponseBody(), "success")) {
                    mav.put("flag", PlatformConstant.OpResult.success);
                }
            } else {
                // Non-200 replies pass the remote error description on to the client and also log
                // it.
                mav.put("error", responseMsg.getErrorDesc());
                mav.put("flag", PlatformConstant.OpResult.failure);
                LOGGER.error("error:" + responseMsg.getErrorDesc());
            }

            return mav;
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            mav.put("error", ex.getMessage());
            mav.put("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
    }

    @RequestMapping(value = "/operation/doInitDeptIndexTreeNoLevel", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> doInitDeptIndexTreeNoLevel(@RequestBody String[] ids) {
        // Unlike initDeptPinYin, a "200" reply counts as success whatever its body says.
        Map<String, Object> mav = new HashMap<>();
        try {
            ResponseMsg<String> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleuser") + "/api/dept/consoledept/DeptRest/doInitDeptIndexTreeNoLevel/v1", ids, new GenericType<ResponseMsg<String>>() {
            });
            if (responseMsg.getRetCode().equals("200")) {
                mav.put("flag", PlatformConstant.OpResult.success);
            } else {
                // A non-200 reply gets a fixed message, and the remote error description is
                // neither returned nor logged.
                mav.put("error", "初始化树形索引失败");
                mav.put("flag", PlatformConstant.OpResult.failure);
            }

            return mav;
        } catch (Exception ex) {
            // Exceptions from the call itself, such as connection failures, are logged and
            // reported with their message.
            LOGGER.error(ex.getMessage());
            mav.put("error", ex.getMessage());
            mav.put("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
    }

}
