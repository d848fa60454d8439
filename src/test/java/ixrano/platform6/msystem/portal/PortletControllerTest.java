/*
 * Checks portal layouts through the portlet controller: saving them, designing their content,
 * listing them in a grid, choosing defaults per owner, and making and resetting a personal copy of
 * a shared layout. Layouts are created by the save helper and inspected either through later
 * requests or directly in the stub store table named by LAYOUTS. A layout's owner is given by
 * resourceType and resourceId; type 2 with admin is used for the current user and type 1 for a
 * role. Setting a default for an owner moves the flag among that owner's layouts. Most tests use
 * their own appId; the first and last use application 1.
 */
package ixrano.platform6.msystem.portal;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import ixrano.platform6.ConsoleTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import stub.backend.Store;

class PortletControllerTest extends ConsoleTestBase
{
    private static final String BASE = "/platform/portal/portlet/";

    /**
     * Stub-store table holding the layouts; tests read it directly to check fields that no page
     * shows.
     */
    private static final String LAYOUTS = "sysThemesSkinsPortlet";

    /** Saves a layout through the edit form's save; its id */
    private String save(String id, String appId, String resourceType, String resourceId, String name, String isDefault, String orderBy) throws Exception
    {
        // portletCode, memo and orgIdentity are fixed. An empty id inserts and a real id updates.
        // Values are put into the JSON by String.format without escaping.
        String data = String.format("{\"id\":\"%s\",\"resourceId\":\"%s\",\"resourceType\":\"%s\",\"portleName\":\"%s\",\"portletCode\":\"c\",\"memo\":\"\","
                + "\"appId\":\"%s\",\"orgIdentity\":\"ORG_ROOT\",\"isDefault\":\"%s\",\"orderBy\":\"%s\"}", id, resourceId, resourceType, name, appId, isDefault, orderBy);
        // The body is the layout's id as plain text, not JSON. The update test compares it with
        // the id it passed.
        return mvc.perform(post(BASE + "toSavePortletConfig").param("data", data)).andReturn().getResponse().getContentAsString();
    }

    /** The content of the layout the user designed and set as default */
    @Test
    void portalHomeShowsThePortletArea() throws Exception
    {
        // A user layout in application 1; it only becomes the home page once the default is set
        // below.
        String id = save("", "1", "2", "admin", "首页", "0", "1");
        mvc.perform(post(BASE + "toSavePortalConfigDesignContent").param("id", id).param("content", "<div>首页布局</div>").param("portletName", "首页").param("orderBy", "1"));
        mvc.perform(get(BASE + "toSetDefaultPortletConfig").param("id", id));
        mvc.perform(get(BASE + "index")).andExpect(view().name("ixrano/platform6/portal/portlet/portlet"))
                .andExpect(model().attribute("portletContent", "<div>首页布局</div>"));
    }

    @Test
    void layoutGridSearchesByKeyWord() throws Exception
    {
        save("", "a16", "2", "admin", "甲", "0", "1");
        save("", "a16", "2", "admin", "乙", "0", "2");
        // keyWord filters on portletName, so only 乙 matches.
        mvc.perform(get(BASE + "togGetPortalConfigJsonDataByPage").param("page", "1").param("rows", "10").param("appId", "a16").param("orgIdentity", "ORG_ROOT")
                .param("keyWord", "{\"portletName\":\"乙\"}")).andExpect(jsonPath("$.records").value(1)).andExpect(jsonPath("$.rows[0].portletName").value("乙"));
    }

    /** A new default of a user or role layout takes the default from the owner's others */
    @Test
    void portalLayoutsAreListedEditedSavedAndDeleted() throws Exception
    {
        mvc.perform(get(BASE + "toPortletConfig").param("appId", "a17").param("orgIdentity", "ORG_ROOT"))
                .andExpect(view().name("avicit/platform6/portal/portlet/portletConfig")).andExpect(model().attribute("appId", "a17"));
        // Saved as a default with order 500.
        String first = save("", "a17", "2", "admin", "我的首页", "1", "500");
        // Without an id, the edit form proposes orderBy "510" when the highest existing order is
        // 500. isAdmin is true for admin.
        mvc.perform(get(BASE + "toGetPortalConfigEdit").param("appId", "a17").param("orgIdentity", "ORG_ROOT"))
                .andExpect(view().name("ixrano/platform6/portal/portlet/portletConfig_edit")).andExpect(model().attribute("isAdmin", true))
                .andExpect(model().attribute("orderBy", "510"));
        // Also saved as a default, with an empty orderBy. This takes the default away from first.
        String second = save("", "a17", "2", "admin", "办公首页", "1", "");
        String role = save("", "a17", "1", "noSuchRole", "角色首页", "0", "3");

        // first's isDefault is now "0". userName shows the owner's display name, and orderBy is
        // the stored number 500, not a string.
        mvc.perform(get(BASE + "toGetPortalConfigEdit").param("id", first)).andExpect(model().attribute("isDefault", "0"))
                .andExpect(model().attribute("userName", "系统管理员")).andExpect(model().attribute("orderBy", 500));
        // The empty orderBy was stored as 0.
        mvc.perform(get(BASE + "toGetPortalConfigEdit").param("id", second)).andExpect(model().attribute("isDefault", "1")).andExpect(model().attribute("orderBy", 0));
        // Saving with an existing id updates the layout and answers that same id.
        assertEquals(second, save(second, "a17", "2", "admin", "办公首页二", "1", "7"));
        mvc.perform(get(BASE + "toGetPortalConfigEdit").param("id", second)).andExpect(model().attribute("portletName", "办公首页二"))
                .andExpect(model().attribute("isDefault", "1"));

        // The grid shows user layouts by the user's display name. A role id that matches no role
        // stays as given.
        mvc.perform(get(BASE + "togGetPortalConfigJsonDataByPage").param("page", "1").param("rows", "10").param("appId", "a17").param("orgIdentity", "ORG_ROOT"))
                .andExpect(jsonPath("$.records").value(3)).andExpect(jsonPath("$.rows[0].resourceId").value("系统管理员"))
                .andExpect(jsonPath("$.rows[2].resourceId").value("noSuchRole"));
        // Delete takes the ids comma-separated in data and answers with an empty body.
        mvc.perform(post(BASE + "toDeletePortletConfig").param("data", first + "," + role)).andExpect(content().string(""));
        mvc.perform(get(BASE + "togGetPortalConfigJsonDataByPage").param("page", "1").param("rows", "10").param("appId", "a17").param("orgIdentity", "ORG_ROOT"))
                .andExpect(jsonPath("$.records").value(1));
    }

    @Test
    void layoutDesignerShowsPortletsAndSavesContent() throws Exception
    {
        // A portlet entry for a18 whose url the designer must embed.
        mvc.perform(post("/platform/console/menu/portlet/a18-ORG_ROOT-zh_CN/save/insert").param("data", "{\"menuName\":\"我的待办\",\"menuUrl\":\"/todo\",\"refresh\":\"5\"}"));
        String id = save("", "a18", "2", "admin", "设计", "0", "4");
        // The designer lists a18's portlets with their url as src. A layout that is not a personal
        // copy gets isDisplayDelete true and isRestDefault false.
        mvc.perform(get(BASE + "toGetPortalConfigDesign").param("id", id).param("isPortal", "false").param("appId", "a18"))
                .andExpect(view().name("avicit/platform6/portal/portlet/portletConfigDesigner")).andExpect(model().attribute("orderBy", "4"))
                .andExpect(model().attribute("portletComponetContent", containsString("src='/todo'"))).andExpect(model().attribute("isDisplayDelete", true))
                .andExpect(model().attribute("isRestDefault", false));
        // A layout with no content yet returns the placeholder tip.
        mvc.perform(get(BASE + "toGetPortalConfigDesignContent").param("id", id)).andExpect(content().string("<div class=\"layoutTip\">拖动布局到此区域</div>"));
        // Saving design content also updates the name and the order.
        mvc.perform(post(BASE + "toSavePortalConfigDesignContent").param("id", id).param("content", "<div>布局</div>").param("portletName", "设计二").param("orderBy", "6"));
        mvc.perform(get(BASE + "toGetPortalConfigDesignContent").param("id", id)).andExpect(content().string("<div>布局</div>"));
        // A save without portletName and orderBy still answers an empty body, and the stored order
        // stays 6.
        mvc.perform(post(BASE + "toSavePortalConfigDesignContent").param("id", id).param("content", "x")).andExpect(content().string(""));
        assertEquals(6, Store.get(LAYOUTS, id).get("orderBy"));
    }

    @Test
    void userSetsAndResetsTheirOwnDefaultLayout() throws Exception
    {
        String shared = save("", "1", "1", "role19", "角色布局", "0", "1");
        // Setting another owner's layout as default, with content, leaves that layout as it is.
        // Instead it adds a copy for the current user, linked back through systemDefinedId.
        mvc.perform(get(BASE + "toSetDefaultPortletConfig").param("id", shared).param("content", "<div>我的</div>")).andExpect(content().string(""));
        List<Map<String, Object>> copies = Store.find(LAYOUTS, Map.of("systemDefinedId", shared));
        assertEquals(1, copies.size());
        Map<String, Object> copy = copies.get(0);
        // The copy belongs to user admin (type 2), is the default, holds the posted content and
        // keeps ORG_ROOT.
        assertEquals(List.of("2", "admin", "1", "<div>我的</div>", "ORG_ROOT"),
                List.of(copy.get("resourceType"), copy.get("resourceId"), copy.get("isDefault"), copy.get("content"), copy.get("orgIdentity")));
        // The copy's designer offers a reset to the shared default.
        mvc.perform(get(BASE + "toGetPortalConfigDesign").param("id", (String) copy.get("id")).param("isPortal", "true"))
                .andExpect(model().attribute("isRestDefault", true));

        String own = save("", "1", "2", "admin", "自己的", "0", "2");
        // Making one of the user's own layouts the default clears the flag on the copy.
        mvc.perform(get(BASE + "toSetDefaultPortletConfig").param("id", own));
        assertEquals("0", copy.get("isDefault"));
        assertEquals("1", Store.get(LAYOUTS, own).get("isDefault"));

        // The reset answers the shared layout's id and name and removes the copy from the store.
        mvc.perform(get(BASE + "toRestDefaultPortletConfig").param("id", (String) copy.get("id")))
                .andExpect(jsonPath("$.id").value(shared)).andExpect(jsonPath("$.portletName").value("角色布局"));
        assertNull(Store.get(LAYOUTS, (String) copy.get("id")));
    }
}
