/*
 * Exercises the data-management console through MockMvc: opening the page and its menu tree,
 * scanning a menu's page for permission resources, editing them with access rules and a
 * precondition SQL, and deleting them. Menus and portlets are put into the Store back-end with
 * UnifiedAuthTest's menu and rootTree helpers, and Store is read directly to check what the
 * controllers wrote. A menu must be scanned with refreshResource before listResource and
 * listAccess return rows, and the resource ids read from the list JSON drive the later saves and
 * deletes. The last test calls the page scanner and PermissionComponentUtil directly on view files
 * and HTML strings.
 */
package ixrano.platform6.msystem.datamanagement;

import static ixrano.platform6.msystem.authorization.UnifiedAuthTest.menu;
import static ixrano.platform6.msystem.authorization.UnifiedAuthTest.rootTree;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import ixrano.platform6.ConsoleTestBase;
import ixrano.platform6.api.syspermissionresource.scantags.PermissionComponentUtil;
import ixrano.platform6.api.sysresource.dto.SysResource;
import ixrano.platform6.api.sysshirolog.utils.AccesscontrollistProcessPageComponentServiceImpl;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.jayway.jsonpath.JsonPath;

import stub.backend.Store;

/**
 * Data management (jobs 9, 10): the menu tree, and the data-permission resources of a menu with their access rules.
 */
class DataPermissionTest extends ConsoleTestBase
{
    /**
     * Controller prefixes for the menu tree and the resource endpoints.
     */
    private static final String TREE = "/platform/PermissionTreeController/";

    private static final String RES = "/platform/PermissionResourceController/";

    @Test
    void dataManagementPageOpensWithItsMenuTree() throws Exception
    {
        // The admin path, given no appid, builds the tree URL for application 1 with 0 as the
        // third segment.
        mvc.perform(get("/platform/console/datamanagement/data/admin")).andExpect(view().name("avicit/platform6/datamanagement/Data"))
                .andExpect(model().attribute("url", "console/datamanagement/1-ORG_ROOT-0-zh_CN")).andExpect(model().attribute("utype", "0"));
        // With an appid, the view name carries the query string, and the request is forwarded to
        // the JSP under /WEB-INF/views.
        mvc.perform(get("/platform/console/datamanagement/data").param("appid", "a81"))
                .andExpect(view().name("ixrano/platform6/modules/system/sysdatapermission/SysPermissionResource.jsp?appid=a81"))
                .andExpect(forwardedUrl("/WEB-INF/views/ixrano/platform6/modules/system/sysdatapermission/SysPermissionResource.jsp?appid=a81"));
        // menu returns the new id, which is then used as the parent of the next menu.
        String root = menu("a81", "0", "-1", "后台", null, null);
        menu("a81", "0", root, "停用", "/s", null, "menuStatus", "0");
        // Once a81 has menus, the tree URL names a81 and carries 1 as its third segment.
        mvc.perform(get("/platform/console/datamanagement/data").param("appid", "a81")).andExpect(model().attribute("url", "console/datamanagement/a81-ORG_ROOT-1-zh_CN"));
        String url = "/platform/console/datamanagement/a81-ORG_ROOT-0-zh_CN";
        // The child listing for the root includes the menu stored with menuStatus 0.
        mvc.perform(get(url + "/1/tree").param("id", root)).andExpect(jsonPath("$[*].text", contains("停用")));
        // An id containing "/" and "?" still resolves, because it travels as a query parameter and
        // not in the path.
        menu("a81", "0", "M/81?", "子菜单", "/c", null);
        mvc.perform(get(url + "/1/tree").param("id", "M/81?")).andExpect(jsonPath("$[*].text", contains("子菜单")));
        // Search results are nested under their ancestors, so the match sits three levels deep.
        mvc.perform(get(url + "/search").param("search_text", "停")).andExpect(jsonPath("$[0].children[0].children[0].text").value("停用"));
        // Leaving out search_text answers 400.
        mvc.perform(get(url + "/search")).andExpect(status().isBadRequest());

        // the front-end tree, loaded as the page loads it, shows the portlets under a "门户小页" node
        menu("a82", "1", menu("a82", "1", "-1", "门户", null, null), "首页", "/i", null);
        // The portlet row goes straight into the back-end store, which is where the front-end tree
        // reads it from.
        Store.insert("sysMenuPortlet", Map.of("id", "PORTLET_82", "appId", "a82", "orgIdentity", "ORG_ROOT", "menuName", "待办"));
        // The front-end tree of a82 shows the portlet group as the first child.
        mvc.perform(get("/platform/console/datamanagement/a82-ORG_ROOT-1-zh_CN" + rootTree("avicit/platform6/datamanagement/Data")))
                .andExpect(jsonPath("$[0].children[0].text").value("门户小页"));
    }

    /** A hidden menu, and one disabled after its scan, is scanned and listed as a shown one */
    @Test
    void hiddenAndDisabledMenusAreScannedAndListed() throws Exception
    {
        // The extra pair stores isShow as "1" on the new menu.
        String menu = menu("1", "0", "-1", "隐藏", "platform/console/auth/unified", "avicit/platform6/console/authorization/AuthMgr", "isShow", "1");
        mvc.perform(get(TREE + "refreshResource").param("id", menu)).andExpect(jsonPath("$.flag").value("success"));
        // The stored row is changed in place after the first scan, and a second scan still
        // succeeds.
        Store.get("sysMenu", menu).put("menuStatus", "0");
        mvc.perform(get(TREE + "refreshResource").param("id", menu)).andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(get(TREE + "listResource").param("menuId", menu)).andExpect(jsonPath("$.rows[0].menuname").value("隐藏"));
    }

    @Test
    void resourcesAreScannedEditedWithAccessRulesAndDeleted() throws Exception
    {
        String menu = menu("1", "0", "-1", "统一授权", "platform/console/auth/unified", "avicit/platform6/console/authorization/AuthMgr");
        // Scanning twice must not duplicate resources, since the listing below expects exactly the
        // two grids.
        mvc.perform(get(TREE + "refreshResource").param("id", menu)).andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(get(TREE + "refreshResource").param("id", menu)).andExpect(jsonPath("$.flag").value("success"));
        String list = mvc.perform(get(TREE + "listResource").param("menuId", menu)).andExpect(jsonPath("$.result").value(0))
                .andExpect(jsonPath("$.rows[*].datagrid", containsInAnyOrder("granteeGrid", "comGrid"))).andExpect(jsonPath("$.rows[0].menuname").value("统一授权"))
                .andExpect(jsonPath("$.rows[0].orgIdentity").value("ORG_ROOT")).andReturn().getResponse().getContentAsString();
        // The param value filters the resources by grid, leaving only comGrid.
        mvc.perform(get(TREE + "listResource").param("menuId", menu).param("param", "com")).andExpect(jsonPath("$.rows[*].datagrid", contains("comGrid")));
        // The resource ids in listing order are used for every later save, access listing and
        // delete.
        List<String> ids = JsonPath.read(list, "$.rows[*].id");

        // Two rules: type 0 names a user, a department and comma-separated groups, and type 3
        // carries a presql.
        String access = "[{\"type\":\"0\",\"accessUser\":\"admin\",\"accessDept\":\"DEPT_ROOT\",\"accessGroup\":\"GROUP_AUDIT,GROUP_PROJECT\"},{\"type\":\"3\",\"presql\":\"1=1\"}]";
        // The secret flag "true" is stored as isSecret "1", and the presql parameter is stored as
        // the resource's sql.
        mvc.perform(post(RES + "saveResource").param("rows", "{\"id\":\"" + ids.get(0) + "\",\"menuname\":\"x\"}").param("accessdata", access)
                .param("presql", "ORG_ID = 'ORG_ROOT'").param("secret", "true")).andExpect(jsonPath("$.result").value(0));
        mvc.perform(get(TREE + "listResource").param("menuId", menu)).andExpect(jsonPath("$.rows[?(@.id=='" + ids.get(0) + "')].isSecret").value(contains("1")))
                .andExpect(jsonPath("$.rows[?(@.id=='" + ids.get(0) + "')].sql").value(contains("ORG_ID = 'ORG_ROOT'")));
        // listAccess takes the resource id under the parameter name menuId. The ids are resolved
        // to display names, and the two group ids map, in order, to comma-joined names.
        mvc.perform(get(TREE + "listAccess").param("menuId", ids.get(0))).andExpect(jsonPath("$.result").value(0)).andExpect(jsonPath("$.rows", hasSize(2)))
                .andExpect(jsonPath("$.rows[0].typeName").value("个人")).andExpect(jsonPath("$.rows[0].accessUserName").value("系统管理员"))
                .andExpect(jsonPath("$.rows[0].accessDeptName").value("系统管理部")).andExpect(jsonPath("$.rows[0].accessGroupName").value("审计组,项目组"))
                .andExpect(jsonPath("$.rows[0].logAppId").value("1")).andExpect(jsonPath("$.rows[1].typeName").value("全局"));
        // Saving again with one rule replaces both earlier rules, and listAccess then reports
        // result 1 with a single row.
        mvc.perform(post(RES + "saveResource").param("rows", "{\"id\":\"" + ids.get(0) + "\"}").param("accessdata", "[{\"type\":\"1\",\"accessUser\":\"nobody\"}]"))
                .andExpect(jsonPath("$.result").value(0));
        mvc.perform(get(TREE + "listAccess").param("menuId", ids.get(0))).andExpect(jsonPath("$.result").value(1)).andExpect(jsonPath("$.rows", hasSize(1)));
        // Malformed rows JSON answers result 1.
        mvc.perform(post(RES + "saveResource").param("rows", "{bad")).andExpect(jsonPath("$.result").value(1));

        // check accepts the SQL only when its brackets and quotes are paired. The second call
        // leaves a bracket open and gets the failure message.
        mvc.perform(get(RES + "check").param("sql", "DEPT_ID in ('1', '2')")).andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(get(RES + "check").param("sql", "DEPT_ID in ('1'")).andExpect(jsonPath("$.flag").value("failure"))
                .andExpect(jsonPath("$.msg").value("前提sql的括号或引号不成对"));

        // ids is a comma-joined list, and deleting the resources also removes their access rows in
        // the store.
        mvc.perform(post(RES + "deleteResource").param("ids", String.join(",", ids))).andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(get(TREE + "listResource").param("menuId", menu)).andExpect(jsonPath("$.rows", hasSize(0)));
        assertTrue(Store.find("sysPermissionAccess", Map.of("parentId", ids.get(0))).isEmpty());
        // deleteResource accepts POST only.
        mvc.perform(get(RES + "deleteResource")).andExpect(status().isMethodNotAllowed());

        // An unknown menu id and a menu without a url each answer with their own message. A form
        // URL with no view name still scans successfully.
        mvc.perform(get(TREE + "refreshResource").param("id", "no-such-menu")).andExpect(jsonPath("$.msg").value("没有找到该菜单资源！"));
        mvc.perform(get(TREE + "refreshResource").param("id", menu("1", "0", "-1", "无地址", null, null))).andExpect(jsonPath("$.msg").value("该菜单没有配置url"));
        mvc.perform(get(TREE + "refreshResource").param("id", menu("1", "0", "-1", "表单", "platform/eform/formlayout/index/T_ORDER/edit", null))).andExpect(jsonPath("$.flag").value("success"));
    }

    /** A page's components are the tags with an id marked data-perm, its data grids those marked data-perm-grid */
    @Test
    void pageScanFindsMarkedComponentsAndGrids() throws Exception
    {
        // The scanner is used through its static instance instead of through a controller.
        AccesscontrollistProcessPageComponentServiceImpl scan = AccesscontrollistProcessPageComponentServiceImpl.instance;
        // The view URL may carry a query string. Components come back in page order, identified by
        // the ids of tags marked data-perm.
        List<SysResource> components = scan.getPageComponent("/avicit/platform6/console/authorization/AuthMgr?appid=1", "1");
        assertEquals(List.of("btnRefresh", "btnAllow", "btnAllowCur", "btnDeny", "btnRemove"), components.stream().map(SysResource::getCode).toList());
        assertEquals("C", components.get(1).getType());
        // checkUrl is true for the login page even though that page has no marked components.
        assertTrue(scan.checkUrl("login/index.jsp"));
        assertTrue(scan.getPageComponent("login/index.jsp", "1").isEmpty());
        assertFalse(scan.checkUrl("no/such/page.jsp"));
        // findMarked returns arrays whose first element is the tag id. The table without an id is
        // skipped, and a data-perm tag does not count as a grid.
        assertEquals(List.of("comGrid"), PermissionComponentUtil.findMarked("<table data-perm-grid=\"无id\"><table id=\"comGrid\" data-perm-grid=\"组件\"><b id=\"x\" data-perm=\"y\">",
                PermissionComponentUtil.DATAGRID).stream().map(m -> m[0]).toList());
        // An unknown view yields an empty result and no error.
        assertTrue(PermissionComponentUtil.getAllComponentOfPage("no/such/View").getPermResourceWithDataGrid().isEmpty());
    }
}
