/*
 * Drives the menu-authorization endpoints under MENU through MockMvc: the entry pages, the menu
 * tree that is loaded level by level and searched, and the list of grantees of one menu. Menus are
 * written to the stub Store through UnifiedAuthTest.menu, and other rows such as roles, positions
 * and portlets are inserted directly before the requests that read them. A path segment of the
 * form app-org-type-locale picks the application, organization, menu type and language for every
 * tree and grant request. Each test uses its own application id, a71 or a72, so that one test's
 * menus do not show up in the other test's trees.
 */
package ixrano.platform6.msystem.authorization;

import static ixrano.platform6.msystem.authorization.UnifiedAuthTest.menu;
import static ixrano.platform6.msystem.authorization.UnifiedAuthTest.rootTree;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import ixrano.platform6.ConsoleTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.jayway.jsonpath.JsonPath;

import stub.backend.Store;

/**
 * Menu authorization (jobs 6, 7): the menu tree, and who is granted one menu.
 */
class MenuAuthTest extends ConsoleTestBase
{
    private static final String MENU = "/platform/console/authmenu/";

    @Test
    void menuAuthorizationPageBrowsesAndSearchesTheMenuTree() throws Exception
    {
        // With no appid the console page is chosen for application 1, and its model url has the
        // app-org-type-locale form that later requests use as their path prefix.
        mvc.perform(get(MENU + "unified")).andExpect(view().name("avicit/platform6/console/authmenu/MenuAuth"))
                .andExpect(model().attribute("url", "console/authmenu/1-ORG_ROOT-1-zh_CN")).andExpect(model().attribute("utype", "1"));
        // a71 has no menus yet, so the admin entry falls back to the module view; after the menus
        // below are added, the same request yields the console url instead.
        mvc.perform(get(MENU + "unified/admin").param("appid", "a71")).andExpect(view().name("avicit/platform6/modules/system/sysaccesscontrol/menuAuthManager"));
        String root = menu("a71", "0", "-1", "后台", null, null);
        // menuStatus 0 keeps this second root out of the tree: the root listing below expects
        // exactly one root text.
        menu("a71", "0", "-1", "停用", null, null, "menuStatus", "0");
        String users = menu("a71", "0", root, "用户", "/u", null);
        // isShow is the extra key/value pair that menu() puts on the row; the listings below
        // expect different results for this child.
        menu("a71", "0", root, "隐藏", "/h", null, "isShow", "1");
        mvc.perform(get(MENU + "unified/admin").param("appid", "a71")).andExpect(model().attribute("url", "console/authmenu/a71-ORG_ROOT-0-zh_CN"))
                .andExpect(model().attribute("orgId", "ORG_ROOT"));
        String url = MENU + "a71-ORG_ROOT-0-zh_CN";
        // Without an id, the level-2 tree returns the roots with their children embedded; two
        // children are expected under the single root.
        mvc.perform(get(url + "/2/tree")).andExpect(jsonPath("$[*].text", contains("后台"))).andExpect(jsonPath("$[0].children", hasSize(2)));
        // With an id only that node's children come back, and the expected list is exactly the
        // users menu.
        mvc.perform(get(url + "/2/tree").param("id", root)).andExpect(jsonPath("$[*].id", contains(users)));
        // A search answers with a wrapper node of id -1 that holds the path down to the matches;
        // here the second level's children list is expected to be empty.
        mvc.perform(get(url + "/search").param("search_text", "隐")).andExpect(jsonPath("$[0].id").value("-1")).andExpect(jsonPath("$[0].children[0].children", hasSize(0)));
        // A non-numeric level segment and a search without search_text are both refused with 400.
        mvc.perform(get(url + "/x/tree")).andExpect(status().isBadRequest());
        mvc.perform(get(url + "/search")).andExpect(status().isBadRequest());

        // the front-end tree (utype 1) shows the portlets under a "门户小页" node
        String front = menu("a71", "1", "-1", "门户", null, null);
        menu("a71", "1", front, "首页", "/i", null);
        // A portlet row for the same application and organization, which the front tree shows
        // under a node with id "portlet".
        Store.insert("sysMenuPortlet", Map.of("id", "PORTLET_71", "appId", "a71", "orgIdentity", "ORG_ROOT", "menuName", "待办"));
        String portal = MENU + "a71-ORG_ROOT-1-zh_CN";
        // rootTree reads the root request from the page's own load(), so this follows the JSP if
        // its path changes; the portlet node is expected first, ahead of the front menus.
        mvc.perform(get(portal + rootTree("avicit/platform6/console/authmenu/MenuAuth"))).andExpect(jsonPath("$[0].children[0].id").value("portlet")).andExpect(jsonPath("$[0].children[1].text").value("首页"));
        // Expanding the "portlet" node lists each portlet row by its own id, with menuName as its
        // text.
        mvc.perform(get(portal + "/1/tree").param("id", "portlet")).andExpect(jsonPath("$[0].id").value("PORTLET_71")).andExpect(jsonPath("$[0].text").value("待办"));
        // The front-tree search wraps its results under a named top node, and the matching portlet
        // sits three levels down.
        mvc.perform(get(portal + "/search").param("search_text", "待办")).andExpect(jsonPath("$[0].text").value("前台菜单树"))
                .andExpect(jsonPath("$[0].children[0].children[0].text").value("待办"));
    }

    /** Each grantee kind is named from its own table; an unknown one is named invalid; the same grants are seen by grantee */
    @Test
    void granteesOfOneMenuAreAddedAllowedDeniedAndDeleted() throws Exception
    {
        // The role and position rows give the names and descriptions that the R and P lists must
        // resolve.
        Store.insert("sysRole", Map.of("id", "ROLE_71", "roleName", "审计员", "desc", "审计", "orgIdentity", "ORG_ROOT", "sysApplicationId", "1", "validFlag", "1", "roleCode", "R71", "usageModifier", "0"));
        Store.insert("sysPosition", Map.of("id", "POS_71", "positionName", "会计", "orgIdentity", "ORG_ROOT"));
        String menu = menu("a72", "0", "-1", "日志", "/l", null);
        String url = MENU + "a72-ORG_ROOT-0-zh_CN/";
        // Each pair is a grantee kind and id: R role, D department, P position, G group, U user;
        // NO_GROUP has no group row but is still granted.
        for (String[] grant : new String[][] {{"R", "ROLE_71"}, {"D", "DEPT_ROOT"}, {"P", "POS_71"}, {"G", "GROUP_AUDIT"}, {"U", "admin"}, {"G", "NO_GROUP"}})
        {
            // data is a JSON array of grantee ids, while menuId and type pick the menu and the
            // grantee kind.
            mvc.perform(post(url + "allow/add").param("data", "[\"" + grant[1] + "\"]").param("menuId", menu).param("type", grant[0]))
                    .andExpect(jsonPath("$.flag").value("success"));
        }
        mvc.perform(get(url + "R/list").param("menuId", menu)).andExpect(jsonPath("$[0].name").value("审计员")).andExpect(jsonPath("$[0].desc").value("审计"));
        mvc.perform(get(url + "D/list").param("menuId", menu)).andExpect(jsonPath("$[0].name").value("系统管理部")).andExpect(jsonPath("$[0].code").value("DEPT_ROOT"));
        mvc.perform(get(url + "P/list").param("menuId", menu)).andExpect(jsonPath("$[0].desc").value("会计"));
        mvc.perform(get(url + "U/list").param("menuId", menu)).andExpect(jsonPath("$[0].loginName").value("admin"));
        // The unknown group is expected after the valid one with the invalid-group name; the body
        // is kept so that its grant ids can be read.
        String groups = mvc.perform(get(url + "G/list").param("menuId", menu)).andExpect(jsonPath("$[*].name", contains("审计组", "无效的群组")))
                .andReturn().getResponse().getContentAsString();
        // keyWord filters each list by a substring of the shown name.
        mvc.perform(get(url + "G/list").param("menuId", menu).param("keyWord", "计组")).andExpect(jsonPath("$[*].name", contains("审计组")));
        mvc.perform(get(url + "D/list").param("menuId", menu).param("keyWord", "管理部")).andExpect(jsonPath("$[*].name", contains("系统管理部")));
        for (String kind : new String[] {"D", "P", "U"})
        {
            // A keyword that matches no department, position or user name gives an empty list for
            // each of those kinds.
            mvc.perform(get(url + kind + "/list").param("menuId", menu).param("keyWord", "计管员部")).andExpect(jsonPath("$", hasSize(0)));
        }
        mvc.perform(get(url + "R/list").param("menuId", menu).param("keyWord", "计x")).andExpect(jsonPath("$", hasSize(0)));

        // These ids identify grants, not groups, because deny, allow and del take no menuId; the
        // first is GROUP_AUDIT's grant and the second NO_GROUP's, following the order asserted
        // above.
        List<String> ids = JsonPath.read(groups, "$[*].id");
        mvc.perform(post(url + "deny").param("data", "[\"" + ids.get(0) + "\"]")).andExpect(jsonPath("$.flag").value("success"));
        // The same grant is read from the grantee side under the unified auth path, and after the
        // deny its authState is "0".
        mvc.perform(get("/platform/console/auth/a72-ORG_ROOT-0-zh_CN-GROUP_AUDIT/M/G/list")).andExpect(jsonPath("$[0].authState").value("0"));
        mvc.perform(post(url + "allow").param("data", "[\"" + ids.get(0) + "\"]")).andExpect(jsonPath("$.flag").value("success"));
        // Deleting the invalid group's grant leaves one group row, whose state is back to "1"
        // after the allow.
        mvc.perform(post(url + "del").param("data", "[\"" + ids.get(1) + "\"]")).andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(get(url + "G/list").param("menuId", menu)).andExpect(jsonPath("$[*].state", contains("1")));

        // Granting on the "portlet" pseudo-node reports success, yet the list for that node stays
        // empty.
        mvc.perform(post(url + "allow/add").param("data", "[\"ROLE_71\"]").param("menuId", "portlet").param("type", "R")).andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(get(url + "R/list").param("menuId", "portlet")).andExpect(jsonPath("$", hasSize(0)));
        // A missing menuId or missing data is refused with 400 instead of a failure flag.
        mvc.perform(post(url + "allow/add").param("data", "[\"ROLE_71\"]").param("type", "R")).andExpect(status().isBadRequest());
        mvc.perform(get(url + "R/list")).andExpect(status().isBadRequest());
        mvc.perform(post(url + "del")).andExpect(status().isBadRequest());
    }
}
