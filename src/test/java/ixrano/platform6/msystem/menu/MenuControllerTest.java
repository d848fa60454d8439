/*
 * Drives the menu console end to end through the inherited MockMvc client. Tests create menus with
 * the add form's insert endpoint, then check list pages, lazy trees and search JSON, edit forms,
 * delete, XML export and import of a subtree, mounting another application's portal menu, and
 * portlet entries. Each test uses its own application id (a10 to a15) inside a dash-separated path
 * parameter, so menus added by one test do not show up in another test's trees or counts. The add
 * helper is the shared setup path: the id it returns is used later as a parent, a target or an
 * expected value.
 */
package ixrano.platform6.msystem.menu;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import ixrano.platform6.ConsoleTestBase;
import ixrano.platform6.msystem.MultipartBody;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MvcResult;

import com.jayway.jsonpath.JsonPath;

import stub.backend.Store;

class MenuControllerTest extends ConsoleTestBase
{
    private static final String BASE = "/platform/console/menu/";

    /** Adds a menu through the add form's save; its id */
    private String add(String param, String parentId, String name, int order) throws Exception
    {
        // The JSON is built by plain concatenation, so names must not contain quotes or
        // backslashes. menuUrl is always "/" plus the name, which the edit test reads back as
        // "/用户".
        String data = "{\"parentId\":\"" + parentId + "\",\"menuName\":\"" + name + "\",\"menuOrder\":" + order + ",\"menuUrl\":\"/" + name + "\"}";
        // The path parameter (application, org, a 0 or 1 segment, locale) picks the menu set the
        // menu lands in. Asserting the success flag here makes a failed insert stop the test at
        // setup rather than at a later lookup.
        String answer = mvc.perform(post(BASE + "console/" + param + "/save/insert").param("data", data))
                .andExpect(jsonPath("$.flag").value("success")).andReturn().getResponse().getContentAsString();
        return JsonPath.read(answer, "$.id");
    }

    @Test
    void menuManagementOpensPerApplication() throws Exception
    {
        // Without appid the list page opens for application "1" with show "true". For an
        // application that has no menus yet, another view opens and gets a url naming that
        // application and zh_CN.
        mvc.perform(get(BASE + "list")).andExpect(view().name("avicit/platform6/console/menu/MenuList")).andExpect(model().attribute("sappId", "1"))
                .andExpect(model().attribute("show", "true"));
        mvc.perform(get(BASE + "list").param("appid", "a10")).andExpect(view().name("ixrano/platform6/modules/system/sysmenu/sysmenu"))
                .andExpect(model().attribute("url", "platform/sysmenu/a10/zh_CN"));
        add("a10-ORG_ROOT-0-zh_CN", "-1", "治理后台", 10);
        // Once a10 has a menu, the same request gets the normal list view, so the view depends on
        // whether the application already has menus.
        mvc.perform(get(BASE + "list").param("appid", "a10")).andExpect(view().name("avicit/platform6/console/menu/MenuList"));
        // The console path hands the page a url whose third segment is 0, and the portal path one
        // whose third segment is 1. The param strings in the other tests follow this pattern.
        mvc.perform(get(BASE + "console/a10")).andExpect(view().name("avicit/platform6/console/menu/MenuMgr"))
                .andExpect(model().attribute("url", "console/menu/console/a10-ORG_ROOT-0-zh_CN"));
        mvc.perform(get(BASE + "portal/a10")).andExpect(model().attribute("url", "console/menu/console/a10-ORG_ROOT-1-zh_CN"));
    }

    /** The tree goes as deep as asked from the root, one level below an expanded node; the search nests the matches along their paths */
    @Test
    void menuTreeBrowsesAndSearches() throws Exception
    {
        String param = "a11-ORG_ROOT-0-zh_CN";
        String a = add(param, "-1", "系统", 10);
        String b = add(param, a, "用户", 10);
        String c = add(param, b, "用户导入", 10);
        add(param, "-1", "日志", 5);
        String url = BASE + "console/" + param;
        // Depth 2 from the root. Top-level nodes are ordered by menuOrder, so 日志 (5) comes before
        // 系统 (10). 用户 appears one level down and is flagged isParent because 用户导入 sits under it,
        // but its own children are not loaded.
        mvc.perform(get(url + "/2/tree")).andExpect(jsonPath("$[*].text", org.hamcrest.Matchers.contains("日志", "系统")))
                .andExpect(jsonPath("$[1].children[0].id").value(b)).andExpect(jsonPath("$[1].children[0].isParent").value(true))
                .andExpect(jsonPath("$[1].children[0].children").doesNotExist());
        // Expanding b with depth 3 still returns only the one level below b, so the single row is
        // c.
        mvc.perform(get(url + "/3/tree").param("id", b)).andExpect(jsonPath("$", hasSize(1))).andExpect(jsonPath("$[0].id").value(c));
        mvc.perform(get(url + "/2/tree/1")).andExpect(jsonPath("$[1].children[0].id").value(b));
        // Search results hang under a synthetic root with id "-1". The path runs root, 系统, 用户,
        // then the match 用户导入 three levels below the root's first child.
        mvc.perform(get(url + "/search").param("search_text", "导入")).andExpect(jsonPath("$[0].id").value("-1"))
                .andExpect(jsonPath("$[0].children[0].id").value(a)).andExpect(jsonPath("$[0].children[0].children[0].children[0].text").value("用户导入"));
        // A term that matches nothing gives an empty array, not a root without children.
        mvc.perform(get(url + "/searchSelect/1").param("search_text", "无此菜单")).andExpect(jsonPath("$", hasSize(0)));
        mvc.perform(get(url + "/list").param("pid", a)).andExpect(jsonPath("$.flag").value("success")).andExpect(jsonPath("$.data[0].menuName").value("用户"));
        // search_text is required; leaving it out is rejected with status 400.
        mvc.perform(get(url + "/search")).andExpect(status().isBadRequest());
    }

    @Test
    void menusAreAddedEditedAndDeleted() throws Exception
    {
        String param = "a12-ORG_ROOT-0-zh_CN";
        String url = BASE + "console/" + param;
        // With no children under -1 the add form proposes orderBy "10". After a child with order
        // 23 exists it proposes "30", so the suggestion follows the largest existing order.
        mvc.perform(get(url + "/-1/null")).andExpect(view().name("avicit/platform6/console/menu/MenuAdd")).andExpect(model().attribute("orderBy", "10"))
                .andExpect(model().attribute("type", "0"));
        String a = add(param, "-1", "系统", 23);
        mvc.perform(get(url + "/-1/null")).andExpect(model().attribute("orderBy", "30")).andExpect(model().attribute("pId", "-1"));
        String b = add(param, a, "用户", 10);

        // The update posts only id, name and an end date. The later menuUrl check shows that
        // fields absent from the data keep their stored value.
        mvc.perform(post(url + "/save/update").param("data", "{\"id\":\"" + b + "\",\"menuName\":\"用户管理\",\"markEndDate\":\"2030-01-02\"}"))
                .andExpect(jsonPath("$.flag").value("success"));
        // The edit path is the parent id and then the menu id. movemenuName carries the parent's
        // name, and markEndDate comes back as a Date although it was posted as a yyyy-MM-dd
        // string.
        MvcResult edit = mvc.perform(get(url + "/" + a + "/" + b)).andExpect(view().name("avicit/platform6/console/menu/MenuEdit")).andReturn();
        Map<?, ?> menu = (Map<?, ?>) edit.getModelAndView().getModel().get("menu");
        assertEquals("用户管理", menu.get("menuName"));
        assertEquals("系统", menu.get("movemenuName"));
        assertEquals("/用户", menu.get("menuUrl"));
        assertEquals(Date.class, menu.get("markEndDate").getClass());

        // Delete takes a JSON array of ids in the request body, not a form parameter.
        mvc.perform(post(url + "/delete").contentType(MediaType.APPLICATION_JSON).content("[\"" + b + "\"]")).andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(get(url + "/list").param("pid", a)).andExpect(jsonPath("$.data", hasSize(0)));
    }

    @Test
    void menuSubtreeExportsAndImportsUnderAnotherNode() throws Exception
    {
        String param = "a13-ORG_ROOT-0-zh_CN";
        String url = BASE + "console/" + param;
        String a = add(param, "-1", "系统", 10);
        add(param, add(param, a, "用户", 10), "用户导入", 10);
        String target = add(param, "-1", "备份", 20);

        // ids is a JSON array. The response header names a percent-encoded .xml file for the
        // exported menu.
        MvcResult export = mvc.perform(get(url + "/export").param("ids", "[\"" + a + "\"]"))
                .andExpect(org.springframework.test.web.servlet.result.MockMvcResultMatchers.header().string("Content-disposition", containsString("%E7%B3%BB%E7%BB%9F.xml"))).andReturn();
        String xml = export.getResponse().getContentAsString(StandardCharsets.UTF_8);
        // The export carries no database ids, so the import below has to create fresh ones.
        assertEquals(false, xml.contains(a));

        mvc.perform(get(url + "/importManage")).andExpect(view().name("avicit/platform6/console/menu/importMenu")).andExpect(request().attribute("url", "console/menu/console/" + param));
        // currentNodeId names the node the imported subtree is hung under, here 备份.
        mvc.perform(MultipartBody.with(post(url + "/import"), "menuFile", xml.getBytes(StandardCharsets.UTF_8), "currentNodeId", target)).andExpect(jsonPath("$.flag").value("success"));
        // A new 系统 appears under 备份 with an id different from the original.
        mvc.perform(get(url + "/3/tree").param("id", target)).andExpect(jsonPath("$[0].text").value("系统")).andExpect(jsonPath("$[0].id", not(a)));
        // Both 系统 (order 10) and 备份 (order 20) now contain a 用户导入, so the root has two children.
        // The second path runs 备份, the copied 系统, 用户, 用户导入.
        mvc.perform(get(url + "/search").param("search_text", "用户导入")).andExpect(jsonPath("$[0].children", hasSize(2)))
                .andExpect(jsonPath("$[0].children[1].children[0].children[0].children[0].text").value("用户导入"));

        // An empty file is reported with flag failure and the file-read message, not with an HTTP
        // error.
        mvc.perform(MultipartBody.with(post(url + "/import"), "menuFile", new byte[0], "currentNodeId", target)).andExpect(jsonPath("$.flag").value("failure"))
                .andExpect(jsonPath("$.msg").value("文件读取失败！"));
    }

    @Test
    void portalMenuOfAnotherApplicationIsMounted() throws Exception
    {
        // The extra application goes straight into the stub store and is removed in finally. That
        // way it cannot reach other tests even when an assertion here fails.
        Store.insert("sysApplication", Map.of("id", "a14", "applicationName", "协同办公"));
        try
        {
            // The target menu lives in application 1's portal set. The linked menu 公文 sits under
            // 办公 in a14's portal set.
            String to = add("1-ORG_ROOT-1-zh_CN", "-1", "门户", 10);
            String link = add("a14-ORG_ROOT-1-zh_CN", add("a14-ORG_ROOT-1-zh_CN", "-1", "办公", 10), "公文", 10);

            MvcResult page = mvc.perform(get(BASE + "portal/mappMenuLink").param("toMenuId", to)).andExpect(view().name("avicit/platform6/console/menu/mappMenuLink"))
                    .andExpect(model().attribute("toMenuId", to)).andReturn();
            // The mount page's application list holds exactly a14 here.
            assertEquals("[a14]", String.valueOf(((java.util.List<?>) page.getModelAndView().getModel().get("applicationList")).stream()
                    .map(app -> ((ixrano.platform6.api.application.dto.SysApplication) app).getId()).toList()));
            // a14's portal tree is a flat list with parents before children. Only the first node's
            // open flag is asserted, as "true".
            mvc.perform(get(BASE + "appPortalMenuTree").param("appId", "a14")).andExpect(jsonPath("$[*].name", org.hamcrest.Matchers.contains("办公", "公文")))
                    .andExpect(jsonPath("$[1].id").value(link)).andExpect(jsonPath("$[0].open").value("true"));
            // After linking, the linked menu shows as a child of the target in application 1's
            // list. An unknown link id returns success false.
            mvc.perform(get(BASE + "doMenuLink").param("toMenuId", to).param("linkMenuId", link)).andExpect(jsonPath("$.success").value(true));
            mvc.perform(get(BASE + "console/1-ORG_ROOT-1-zh_CN/list").param("pid", to)).andExpect(jsonPath("$.data[0].menuName").value("公文"));
            mvc.perform(get(BASE + "doMenuLink").param("toMenuId", to).param("linkMenuId", "none")).andExpect(jsonPath("$.success").value(false));
        }
        finally
        {
            Store.delete("sysApplication", "a14");
        }
    }

    @Test
    void portletEntriesAreListedSearchedAndMaintained() throws Exception
    {
        // Portlet paths have no 0/1 segment: only application, org and locale.
        mvc.perform(get(BASE + "portlet/a15")).andExpect(view().name("avicit/platform6/console/menu/PortletMgr"))
                .andExpect(model().attribute("url", "console/menu/portlet/a15-ORG_ROOT-zh_CN"));
        String url = BASE + "portlet/a15-ORG_ROOT-zh_CN";
        String answer = mvc.perform(post(url + "/save/insert").param("data", "{\"menuName\":\"我的待办\",\"menuUrl\":\"/todo\",\"menuOrder\":2}"))
                .andExpect(jsonPath("$.flag").value("success")).andReturn().getResponse().getContentAsString();
        String todo = JsonPath.read(answer, "$.id");
        mvc.perform(post(url + "/save/insert").param("data", "{\"menuName\":\"通知公告\",\"menuUrl\":\"/notice\",\"menuOrder\":1}"));

        // Grid rows are sorted by menuOrder, so 通知公告 (1) comes before 我的待办 (2).
        mvc.perform(get(url + "/getPortletsByPage").param("page", "1").param("rows", "10")).andExpect(jsonPath("$.records").value(2))
                .andExpect(jsonPath("$.rows[0].menuName").value("通知公告"));
        mvc.perform(get(url + "/getPortletsByPage").param("page", "1").param("rows", "10").param("keyWord", "{\"menuName\":\"待办\",\"menuUrl\":\"待办\"}"))
                .andExpect(jsonPath("$.rows[*].id", org.hamcrest.Matchers.contains(todo)));
        // param fields are ANDed: no row has 待办 in its name and notice in its url, so there are 0
        // records.
        mvc.perform(get(url + "/getPortletsByPage").param("page", "1").param("rows", "10").param("param", "{\"menuName\":\"待办\",\"menuUrl\":\"notice\"}"))
                .andExpect(jsonPath("$.records").value(0));

        // "null" as the id opens the add form; a real id opens the edit form.
        mvc.perform(get(url + "/null")).andExpect(view().name("avicit/platform6/console/menu/PortletAdd"));
        mvc.perform(post(url + "/save/update").param("data", "{\"id\":\"" + todo + "\",\"menuName\":\"待办事项\"}")).andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(get(url + "/" + todo)).andExpect(view().name("avicit/platform6/console/menu/PortletEdit"))
                .andExpect(model().attribute("menu", org.hamcrest.Matchers.hasEntry("menuName", "待办事项")));
        mvc.perform(post(url + "/delete").contentType(MediaType.APPLICATION_JSON).content("[\"" + todo + "\"]")).andExpect(jsonPath("$.flag").value("success"));
        // Only one of the two entries remains after the delete.
        mvc.perform(get(url + "/getPortletsByPage").param("page", "1").param("rows", "10")).andExpect(jsonPath("$.records").value(1));
    }
}
