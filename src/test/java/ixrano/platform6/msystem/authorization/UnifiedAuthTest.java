/*
 * Drives the unified authorization endpoints under AUTH: the entry page, grantee lists by kind,
 * menu grants for one grantee, grants on page components, the Redis permission cache refresh, and
 * component reloads that pass to another application over HTTP. menu and rootTree are public
 * static helpers that MenuAuthTest also imports, and menu is how every test here creates its
 * sysMenu rows. A grant path has the form app-org-type-locale-grantee, followed by M for menus or
 * C for components and then a grantee-kind letter. Tests use distinct application ids so that one
 * test's menus do not enter another test's trees.
 */
package ixrano.platform6.msystem.authorization;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.nullValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import ixrano.platform6.ConsoleTestBase;
import ixrano.platform6.core.redis.RedisTemplate;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

import com.jayway.jsonpath.JsonPath;
import com.sun.net.httpserver.HttpServer;

import stub.backend.Store;

/**
 * Unified authorization (jobs 1–5, 8): grantees, menu grants, page components, the permission cache.
 */
public class UnifiedAuthTest extends ConsoleTestBase
{
    static final String AUTH = "/platform/console/auth/";

    /**
     * The cache test writes to and checks this template's raw connection directly, without going
     * through the controller.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    /** A menu row (app, parent, name, url, view; extra fields as key/value pairs); its id */
    public static String menu(String app, String type, String parentId, String name, String url, String view, String... more)
    {
        // Map.of rejects null values, so the url and view, which callers may pass as null, are
        // added with put on the mutable copy.
        Map<String, Object> row = new HashMap<>(Map.of("appId", app, "orgIdentity", "ORG_ROOT", "menuType", type, "parentId", parentId, "menuName", name));
        row.put("menuUrl", url);
        row.put("menuView", view);
        // more holds key/value pairs in turn; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < more.length; i += 2)
        {
            row.put(more[i], more[i + 1]);
        }
        // insertNew assigns the row id, so the id is read back from the returned row.
        return (String) Store.insertNew("sysMenu", row).get("id");
    }

    /** The tree request that the page's load() makes for the root, e.g. "/2/tree" */
    public static String rootTree(String view) throws IOException
    {
        // The JSP path is relative to the working directory, so this needs the project root; the
        // group captures the first quoted string appended to url in load()'s json call.
        Matcher load = Pattern.compile("function load\\(\\) \\{ json\\(url \\+ '([^']+)'").matcher(Files.readString(Path.of("src/main/webapp/WEB-INF/views/" + view + ".jsp")));
        // find must succeed before group(1) can be read; a load() written any other way fails here
        // instead of with an IllegalStateException.
        assertTrue(load.find());
        return load.group(1);
    }

    @Test
    void authorizationPageOpensForTheConsoleAndForAppsWithMenus() throws Exception
    {
        // With no appid the console view is chosen for application 1: the user url ends in 1 and
        // the menu url carries menu type 1.
        mvc.perform(get(AUTH + "unified")).andExpect(view().name("avicit/platform6/console/authorization/AuthMgr")).andExpect(model().attribute("appId", "1"))
                .andExpect(model().attribute("urlRole", "console/auth/ORG_ROOT")).andExpect(model().attribute("urlUser", "console/auth/ORG_ROOT/1"))
                .andExpect(model().attribute("urlMenu", "console/auth/1-ORG_ROOT-1-zh_CN"));
        // The admin entry switches both the user segment and the menu type to 0.
        mvc.perform(get(AUTH + "unified/admin")).andExpect(model().attribute("urlUser", "console/auth/ORG_ROOT/0"))
                .andExpect(model().attribute("urlMenu", "console/auth/1-ORG_ROOT-0-zh_CN"));
        // a61 has no menus yet, so the module view is chosen; once one menu exists, the admin
        // entry gets the console url.
        mvc.perform(get(AUTH + "unified").param("appid", "a61")).andExpect(view().name("avicit/platform6/modules/system/sysaccesscontrol/authManager"));
        menu("a61", "0", "-1", "后台", null, null);
        mvc.perform(get(AUTH + "unified/admin").param("appid", "a61")).andExpect(model().attribute("urlMenu", "console/auth/a61-ORG_ROOT-0-zh_CN"));
    }

    @Test
    void granteesAreListedByKind() throws Exception
    {
        Store.insert("sysRole", Map.of("id", "ROLE_61", "roleName", "稽核员甲", "orgIdentity", "ORG_ROOT", "sysApplicationId", "1", "validFlag", "1", "roleCode", "R61", "roleType", "1", "usageModifier", "0"));
        // ROLE_62 belongs to application 2, so the appId 1 filter leaves it out.
        Store.insert("sysRole", Map.of("id", "ROLE_62", "roleName", "他应用", "orgIdentity", "ORG_ROOT", "sysApplicationId", "2", "validFlag", "1", "roleCode", "R62", "roleType", "1", "usageModifier", "0"));
        Store.insert("sysPosition", Map.of("id", "POS_61", "positionName", "出纳", "orgIdentity", "ORG_ROOT"));
        Store.insert("sysDept", Map.of("id", "DEPT_61", "deptName", "稽核部甲", "orgId", "ORG_ROOT", "orgIdentity", "ORG_ROOT", "parentDeptId", "DEPT_ROOT", "validFlag", "1", "roleCode", "R61", "roleType", "1", "usageModifier", "0"));
        String org = AUTH + "ORG_ROOT/";
        // keyWord is a JSON object of a field and a substring; only ROLE_61 matches both the name
        // and application 1, which gives one record.
        mvc.perform(get(org + "R/list").param("appId", "1").param("page", "1").param("rows", "10").param("keyWord", "{\"roleName\":\"稽核员\"}"))
                .andExpect(jsonPath("$.records").value(1)).andExpect(jsonPath("$.rows[0].id").value("ROLE_61"));
        // The segment after the org decides whether admin is listed: 0 includes it and 1 leaves it
        // out.
        mvc.perform(get(org + "0/U/list").param("page", "1").param("rows", "10")).andExpect(jsonPath("$.rows[*].loginName", hasItem("admin")));
        mvc.perform(get(org + "1/U/list").param("page", "1").param("rows", "10")).andExpect(jsonPath("$.rows[*].loginName", not(hasItem("admin"))));
        mvc.perform(get(org + "P/list").param("page", "1").param("rows", "10")).andExpect(jsonPath("$.rows[*].positionName", hasItem("出纳")));
        // Two groups match while a page holds one row, so records and total are both 2 and the
        // page carries a single row.
        mvc.perform(get(org + "G/list").param("page", "1").param("rows", "1").param("keyWord", "{\"groupName\":\"组\"}"))
                .andExpect(jsonPath("$.records").value(2)).andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.rows", hasSize(1)));
        // A role list without paging parameters is refused with 400.
        mvc.perform(get(org + "R/list")).andExpect(status().isBadRequest());

        // Without an id, the department tree starts at the organization node, whose _parentId is
        // -1, and DEPT_ROOT is flagged as a parent because DEPT_61 lies under it.
        mvc.perform(get(org + "D/list")).andExpect(jsonPath("$[0].id").value("ORG_ROOT")).andExpect(jsonPath("$[0]._parentId").value("-1"))
                .andExpect(jsonPath("$[0].children[?(@.id=='DEPT_ROOT')].isParent").value(contains(true)));
        mvc.perform(get(org + "D/list").param("id", "DEPT_ROOT").param("type", "1")).andExpect(jsonPath("$[*].text", hasItem("稽核部甲")));
        // The type parameter selects what is listed under a node: 1 returns the child department
        // and 7 returns nothing.
        mvc.perform(get(org + "D/list").param("id", "DEPT_ROOT").param("type", "7")).andExpect(jsonPath("$", hasSize(0)));
        // A search returns the full path from the organization through DEPT_ROOT down to the
        // match, with flag 1.
        mvc.perform(get(org + "D/search").param("v", "稽核部甲")).andExpect(jsonPath("$.flag").value(1)).andExpect(jsonPath("$.data[0].id").value("ORG_ROOT"))
                .andExpect(jsonPath("$.data[0].children[0].id").value("DEPT_ROOT")).andExpect(jsonPath("$.data[0].children[0].children[0].text").value("稽核部甲"));
        mvc.perform(get(org + "D/search").param("v", "无此部门")).andExpect(jsonPath("$.data", hasSize(0)));
        // No search value gives 400, whereas a value with no match gives flag data of size zero.
        mvc.perform(get(org + "D/search")).andExpect(status().isBadRequest());
    }

    /** Allow, allow-visible and deny replace each other for one grantee; remove drops only that grantee's grant */
    @Test
    void menusAreGrantedToAGranteeAndDenyReplacesAllow() throws Exception
    {
        String root = menu("a62", "0", "-1", "后台", null, null);
        String users = menu("a62", "0", root, "用户", "/u", null);
        String logs = menu("a62", "0", root, "日志", "/l", null);
        // Two role grantees on the same menus, to show that the later changes touch only ROLE_A.
        String role = AUTH + "a62-ORG_ROOT-0-zh_CN-ROLE_A/M/R/";
        String other = AUTH + "a62-ORG_ROOT-0-zh_CN-ROLE_B/M/R/";
        mvc.perform(get(role + "list")).andExpect(jsonPath("$[0].id").value(root)).andExpect(jsonPath("$[0].isParent").value(true));
        mvc.perform(post(role + "allow").param("data", "[\"" + users + "\",\"" + logs + "\"]")).andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(post(other + "allow").param("data", "[\"" + users + "\"]")).andExpect(jsonPath("$.flag").value("success"));
        // Deny replaces ROLE_A's allow on users rather than being added next to it.
        mvc.perform(post(role + "deny").param("data", "[\"" + users + "\"]")).andExpect(jsonPath("$.flag").value("success"));
        // allowCur replaces the allow on logs, which gives state "2".
        mvc.perform(post(role + "allowCur").param("data", "[\"" + logs + "\"]")).andExpect(jsonPath("$.flag").value("success"));
        // The children come in creation order, users then logs, with states "0" and "2".
        mvc.perform(get(role + "list").param("id", root)).andExpect(jsonPath("$[*].authState", contains("0", "2")));
        mvc.perform(post(role + "remove").param("data", "[\"" + users + "\"]")).andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(get(role + "list").param("id", root)).andExpect(jsonPath("$[0].authState").value(nullValue()));
        // ROLE_B's grant on users survives ROLE_A's remove.
        mvc.perform(get(other + "list").param("id", root)).andExpect(jsonPath("$[0].authState").value("1"));
        mvc.perform(post(role + "allow")).andExpect(status().isBadRequest());
        // Without a grantee segment the request reaches the handler and answers with a failure
        // flag, not 400.
        mvc.perform(post(AUTH + "a62-ORG_ROOT-0-zh_CN/M/R/allow").param("data", "[\"" + users + "\"]")).andExpect(jsonPath("$.flag").value("failure"));
    }

    /** The user kind U makes /{param}/M/U/list clash with /{orgId}/{type}/U/list; the page sends it as u, the same grants as U */
    @Test
    void userGrantsTravelAsLowerCaseU() throws Exception
    {
        String root = menu("a65", "0", "-1", "后台", null, null);
        String param = AUTH + "a65-ORG_ROOT-0-zh_CN-admin/M/";
        // MockMvc rethrows the handler-mapping error raised by the two clashing patterns, so
        // perform itself throws.
        assertThrows(Exception.class, () -> mvc.perform(get(param + "U/list")));
        mvc.perform(post(param + "u/allow").param("data", "[\"" + root + "\"]")).andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(get(param + "u/list")).andExpect(jsonPath("$[0].authState").value("1"));
        // The grant made under u is read from the menu side under the upper-case U list.
        mvc.perform(get("/platform/console/authmenu/a65-ORG_ROOT-0-zh_CN/U/list").param("menuId", root)).andExpect(jsonPath("$[0].loginName").value("admin"));
    }

    @Test
    void componentsOfAMenuPageAreReloadedAndGranted() throws Exception
    {
        // The menu view is a real JSP under WEB-INF/views, so reloadComp has a page from which to
        // read components; the url also carries a query string.
        String menu = menu("1", "0", "-1", "统一授权", "platform/console/auth/unified?x=1", "avicit/platform6/console/authorization/AuthMgr");
        String com = AUTH + "1-ORG_ROOT-0-zh_CN-ROLE_C/C/R/";
        mvc.perform(get(com + "list").param("menuid", menu)).andExpect(jsonPath("$", hasSize(0)));
        // reloadComp reads the menu's page and stores its components, so the list is empty before
        // the reload and filled after it.
        mvc.perform(get(com + "reloadComp").param("menuid", menu)).andExpect(jsonPath("$.flag").value("success"));
        String list = mvc.perform(get(com + "list").param("menuid", menu)).andExpect(jsonPath("$[*].code", hasItem("btnAllow")))
                .andExpect(jsonPath("$[?(@.code=='btnAllow')].name").value(contains("允许"))).andReturn().getResponse().getContentAsString();
        // Component ids are generated, so they are picked out by code from the reloaded list.
        String allow = JsonPath.<List<String>>read(list, "$[?(@.code=='btnAllow')].id").get(0);
        String deny = JsonPath.<List<String>>read(list, "$[?(@.code=='btnDeny')].id").get(0);
        mvc.perform(post(com + "allow").param("data", "[\"" + allow + "\"]")).andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(post(com + "deny").param("data", "[\"" + deny + "\"]")).andExpect(jsonPath("$.flag").value("success"));
        // Reloading a second time keeps the existing grants: btnAllow still shows authState "1".
        mvc.perform(get(com + "reloadComp").param("menuid", menu)).andExpect(jsonPath("$.flag").value("success"));
        list = mvc.perform(get(com + "list").param("menuid", menu)).andExpect(jsonPath("$[?(@.id=='" + allow + "')].authState").value(contains("1")))
                .andReturn().getResponse().getContentAsString();
        // delete takes grant ids (authId), not component ids.
        String grant = JsonPath.<List<String>>read(list, "$[?(@.id=='" + deny + "')].authId").get(0);
        mvc.perform(post(com + "delete").param("data", "[\"" + grant + "\"]")).andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(get(com + "list").param("menuid", menu)).andExpect(jsonPath("$[?(@.id=='" + deny + "')].authState").value(contains(nullValue())));

        String noUrl = menu("1", "0", "-1", "无地址", null, null);
        // A menu with no url fails, and the message names the menu and its id.
        mvc.perform(get(com + "reloadComp").param("menuid", noUrl)).andExpect(jsonPath("$.flag").value("failure"))
                .andExpect(jsonPath("$.msg").value("无地址【" + noUrl + "】没有url地址，无法加载页面组件!"));
        String noPage = menu("1", "0", "-1", "无页面", "/x", "no/such/View");
        // A view with no matching JSP fails, and the message names the view.
        mvc.perform(get(com + "reloadComp").param("menuid", noPage)).andExpect(jsonPath("$.msg").value("资源URL【no/such/View】没有对应的页面资源!"));
        // An unknown menu id reports success; a missing menuid gives 400.
        mvc.perform(get(com + "reloadComp").param("menuid", "no-such-menu")).andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(get(com + "reloadComp")).andExpect(status().isBadRequest());
        mvc.perform(get(com + "delete")).andExpect(status().isBadRequest());
    }

    @Test
    void permissionCacheIsRefreshed() throws Exception
    {
        // A raw key is written, and the refresh is expected to remove it.
        redisTemplate.getConnectionFactory().getConnection().set("1_NOT_test".getBytes(StandardCharsets.UTF_8), "x".getBytes(StandardCharsets.UTF_8));
        mvc.perform(get(AUTH + "ORG_ROOT/authRefresh")).andExpect(jsonPath("$.flag").value("success"));
        assertFalse(redisTemplate.getConnectionFactory().getConnection().exists("1_NOT_test".getBytes(StandardCharsets.UTF_8)));
    }

    /** Another application asks this console to reload a menu's components; this console asks the menu's application */
    @Test
    void componentsAreReloadedForAndByOtherApplications() throws Exception
    {
        String menu = menu("1", "0", "-1", "数据", "/d", "avicit/platform6/datamanagement/Data");
        // servletPath "/platform" makes MockMvc split the path the way the ws endpoint is mapped;
        // cookieid comes along with the menu.
        mvc.perform(request(HttpMethod.POST, "/platform/ws/1-ORG_ROOT-0-zh_CN/C/R/reloadComp").servletPath("/platform").param("menuid", menu).param("cookieid", "c1"))
                .andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(get(AUTH + "1-ORG_ROOT-0-zh_CN-ROLE_W/C/R/list").param("menuid", menu)).andExpect(jsonPath("$", hasSize(0)));
        mvc.perform(request(HttpMethod.POST, "/platform/ws/1-ORG_ROOT-0-zh_CN/C/R/reloadComp").servletPath("/platform")).andExpect(status().isBadRequest());

        Map<String, String> asked = new HashMap<>();
        // Port 0 lets the system pick a free port; the handler records each request URI so the
        // forwarded address can be checked.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            asked.put("uri", ex.getRequestURI().toString());
            byte[] answer = asked.get("uri").contains("empty") ? new byte[0] : "{\"flag\":\"success\"}".getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, for URIs containing "empty".
            ex.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        other.start();
        try
        {
            String base = "http://127.0.0.1:" + other.getAddress().getPort();
            // basepath points the console at the local server for application a66.
            Store.insert("sysApplication", Map.of("id", "a66", "applicationName", "其他应用", "basepath", base));
            String remote = menu("a66", "0", "-1", "远程", "/r", null);
            mvc.perform(get(AUTH + "a66-ORG_ROOT-0-zh_CN/C/R/reloadComp").param("menuid", remote)).andExpect(jsonPath("$.flag").value("success"));
            // The console forwards to the other application's ws path and passes on only the
            // menuid.
            assertEquals("/platform/ws/a66-ORG_ROOT-0-zh_CN/C/R/reloadComp?menuid=" + remote, asked.get("uri"));
            // The grantee segment carries "empty", so the stub answers with no body, and the
            // console reports the base address with 404.
            mvc.perform(get(AUTH + "a66-ORG_ROOT-0-zh_CN-empty/C/R/reloadComp").param("menuid", remote))
                    .andExpect(jsonPath("$.msg").value("地址【" + base + "】404!"));
        }
        finally
        {
            // Stopping the server and deleting the a66 row in finally keeps them out of other
            // tests even when an assertion fails.
            other.stop(0);
            Store.delete("sysApplication", "a66");
        }
    }
}
