/*
 * Tests the logo and portal-preview endpoints: saving a logo and title settings by multipart post,
 * reading the logo bytes back, opening the config page, and rendering the OA theme's menu HTML in
 * preview mode. save posts through MultipartBody and expects the plain answer success, and logo
 * calls getLogo with name-value query pairs. Logo rows are edited directly through Store, and
 * session contents are read through RedisSessionService with the base class's admin value. Tests
 * that need a known start remove or reset the logoConfig rows first, because other tests in the
 * class save logos too.
 */
package ixrano.platform6.msystem.logo;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import ixrano.platform6.ConsoleTestBase;
import ixrano.platform6.api.logo.dto.LogoConfigDTO;
import ixrano.platform6.core.filter.session.RedisSessionService;
import ixrano.platform6.msystem.MultipartBody;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import stub.backend.Store;

class LogoControllerTest extends ConsoleTestBase
{
    private static final String BASE = "/platform/console/logo/";

    /**
     * query is read as name-value pairs, so logo("isTemp", "2") adds isTemp=2. An odd count fails
     * on the missing value.
     */
    private byte[] logo(String... query) throws Exception
    {
        MockHttpServletRequestBuilder get = get(BASE + "operation/getLogo");
        for (int i = 0; i < query.length; i += 2)
        {
            get.param(query[i], query[i + 1]);
        }
        return mvc.perform(get).andReturn().getResponse().getContentAsByteArray();
    }

    private void save(byte[] file, String... fields) throws Exception
    {
        // A null file sends no file part at all, while an empty array sends a logo part with no
        // bytes. The two cases are checked separately below.
        mvc.perform(MultipartBody.with(post(BASE + "operation/save"), file == null ? null : "logo", file, fields)).andExpect(content().string("success"));
    }

    /** A save without a logo file, or with an empty file field, keeps the stored logo */
    @Test
    void logoAndTitleBarAreSavedAndTheLogoReadBack() throws Exception
    {
        // Removing application 1's config makes getLogo fall back to the default image file in the
        // webapp.
        Store.rows("logoConfig").removeIf(row -> "1".equals(row.get("sysApplicationId")));
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/webapp/ixrano/platform6/portal/logo.png")), logo());
        // With no stored logo, the page model has no corLogoBase64, and the font list is offered
        // as JSON.
        mvc.perform(get(BASE + "toLogoConfig")).andExpect(view().name("ixrano/platform6/console/portalconfig/logoconfig"))
                .andExpect(model().attributeDoesNotExist("corLogoBase64")).andExpect(model().attribute("fontJson", containsString("{\"id\":\"SimSun\",\"text\":\"宋体\"}")));

        save(new byte[] {1, 2, 3}, "themeTypeKey", "oa", "oneTitle", "平台", "oneFontBold", "Y", "bgColor", "#fff");
        assertArrayEquals(new byte[] {1, 2, 3}, logo());
        // The save also puts the config into the admin's session, and its logo path points back at
        // getLogo.
        LogoConfigDTO inSession = (LogoConfigDTO) RedisSessionService.getInstance().load(admin.getValue()).get("logoConfigDTO");
        assertEquals("platform/console/logo/operation/getLogo", inSession.getLogoPath());

        // A save with no file part, or with an empty one, keeps the stored bytes.
        save(null, "themeTypeKey", "oa", "oneTitle", "平台二");
        assertArrayEquals(new byte[] {1, 2, 3}, logo());
        save(new byte[0], "themeTypeKey", "oa", "oneTitle", "平台二");
        assertArrayEquals(new byte[] {1, 2, 3}, logo());
        // The stored bytes 1, 2, 3 encode to AQID. oneFontBold, left out of the last save, reads
        // back as N.
        mvc.perform(get(BASE + "toLogoConfig")).andExpect(model().attribute("corLogoBase64", "data:image/jpg;base64,AQID"))
                .andExpect(model().attribute("logoConfigDTOJson", containsString("\"oneTitle\":\"平台二\"")))
                .andExpect(model().attribute("logoConfigDTOJson", containsString("\"oneFontBold\":\"N\"")));
    }

    /** The OA skin's menu HTML: a first-level menu with children opens a sub list of second-level titles over their third-level items */
    @Test
    void logoAndThemeArePreviewedBeforeSaving() throws Exception
    {
        save(new byte[] {1, 2, 3}, "themeTypeKey", "oa");
        // isTemp 2 stores a separate preview logo. Its empty upload in the next save keeps 9, 9,
        // and the saved logo stays 1, 2, 3.
        save(new byte[] {9, 9}, "isTemp", "2", "isInit", "2");
        save(new byte[0], "isTemp", "2", "isInit", "2");
        assertArrayEquals(new byte[] {9, 9}, logo("isTemp", "2"));
        assertArrayEquals(new byte[] {1, 2, 3}, logo());

        // The insert endpoint answers JSON with the new id, which is read with JsonPath to build
        // children.
        String portal = "/platform/console/menu/console/1-ORG_ROOT-1-zh_CN/save/insert";
        mvc.perform(post(portal).param("data", "{\"parentId\":\"-1\",\"menuName\":\"个人\",\"menuOrder\":30}"));
        String office = com.jayway.jsonpath.JsonPath.read(mvc.perform(post(portal).param("data", "{\"parentId\":\"-1\",\"menuName\":\"办公<1>\",\"menuOrder\":20,\"menuUrl\":\"/oa?a=1&b=2\"}"))
                .andReturn().getResponse().getContentAsString(), "$.id");
        String docs = com.jayway.jsonpath.JsonPath.read(mvc.perform(post(portal).param("data", "{\"parentId\":\"" + office + "\",\"menuName\":\"公文\",\"menuIcon\":\"icon-doc\"}"))
                .andReturn().getResponse().getContentAsString(), "$.id");
        mvc.perform(post(portal).param("data", "{\"parentId\":\"" + docs + "\",\"menuName\":\"收文\",\"menuUrl\":\"/in\"}"));

        String data = "{\"oneTitle\":\"预览\",\"themeTypeKey\":\"oa\"}";
        // The Chrome User-Agent selects the jquery-2.2.4 script. The expected HTML shows the menu
        // name and URL escaped, and a first-level menu with children rendered as an hlist with a
        // sub list holding the second-level title over its third-level items.
        mvc.perform(get(BASE + "operation/toPortalTemp").param("themeTypeKey", "oa").param("data", data).header("User-Agent", "Mozilla/5.0 Chrome/120.0"))
                .andExpect(view().name("ixrano/platform6/portal/themes/oa/jsp/index")).andExpect(model().attribute("_theme", "oa"))
                .andExpect(model().attribute("_skins", "default")).andExpect(model().attribute("isTemp", true))
                .andExpect(model().attribute("jqueryVersion", "jquery-2.2.4.js"))
                .andExpect(model().attribute("menus", containsString("<span class='hlist taburl' data-id=\"" + office + "\" data-url=\"/oa?a=1&amp;b=2\">办公&lt;1&gt;</span>\n"
                        + "     <div class='subList'>\n     <div class='subChild'>\n       <div class='c-title taburl ' data-id=\"" + docs
                        + "\" data-url=\"\"><i class=\"icon-doc\"></i>公文</div>\n          <ul>\n             <li class='afont taburl' title='收文' ")))
                .andExpect(model().attribute("menus", containsString("<span style='position:relative;top: 14px;left: -3px;'>个人</span>")))
                .andExpect(model().attribute("menus", not(containsString("class='hlist taburl' data-id=\"" + docs))));
        // The preview also stores the skin stylesheet path in the session.
        Map<String, Object> session = RedisSessionService.getInstance().load(admin.getValue());
        assertEquals("ixrano/platform6/portal/themes/oa/skins/default/skin/style.css", session.get("userSkin"));

        // A preview save without a file brings the preview logo back to the saved one.
        save(null, "isTemp", "2");
        assertArrayEquals(new byte[] {1, 2, 3}, logo("isTemp", "2"));
        // Without themeTypeKey, the preview request fails with a ServletException.
        assertThrows(ServletException.class, () -> mvc.perform(get(BASE + "operation/toPortalTemp").param("data", data)));
    }

    @Test
    void previewMenuBarLeavesOutDisabledAndHiddenMenus() throws Exception
    {
        String portal = "/platform/console/menu/console/1-ORG_ROOT-1-zh_CN/save/insert";
        mvc.perform(post(portal).param("data", "{\"parentId\":\"-1\",\"menuName\":\"可见菜单\"}"));
        mvc.perform(post(portal).param("data", "{\"parentId\":\"-1\",\"menuName\":\"停用菜单\",\"menuStatus\":\"0\"}"));
        mvc.perform(post(portal).param("data", "{\"parentId\":\"-1\",\"menuName\":\"隐藏菜单\",\"isShow\":\"1\"}"));
        // Menus stored with menuStatus 0 or isShow 1 are left out of the preview menu bar.
        mvc.perform(get(BASE + "operation/toPortalTemp").param("themeTypeKey", "oa").param("data", "{}").header("User-Agent", "Mozilla/5.0 Chrome/120.0"))
                .andExpect(model().attribute("menus", allOf(containsString("可见菜单"), not(containsString("停用菜单")), not(containsString("隐藏菜单")))));
    }

    /** The logo table as the stand-in starts with it; the first preview stores the upload */
    @Test
    void firstPreviewAfterANewStartShowsTheUploadedLogo() throws Exception
    {
        // The logo rows are reset to the logoConfig list in the backend-data.json resource, or to
        // no rows when that key is absent.
        Store.rows("logoConfig").clear();
        Store.rows("logoConfig").addAll(new ObjectMapper().readValue(getClass().getResource("/backend-data.json"),
                new TypeReference<Map<String, List<Map<String, Object>>>>() {}).getOrDefault("logoConfig", List.of()));
        // The first preview save with isInit 2 must serve the uploaded bytes right away.
        save(new byte[] {7}, "isTemp", "2", "isInit", "2");
        assertArrayEquals(new byte[] {7}, logo("isTemp", "2"));
    }

    @Test
    void firstPreviewWithNoStoredConfigShowsTheUploadedLogo() throws Exception
    {
        Store.rows("logoConfig").removeIf(row -> "1".equals(row.get("sysApplicationId")));
        // The same holds when application 1 has no config row at all.
        save(new byte[] {5}, "isTemp", "2", "isInit", "2");
        assertArrayEquals(new byte[] {5}, logo("isTemp", "2"));
    }

    @Test
    void menuIconsAreEscapedInTheMenuBar() throws Exception
    {
        // The icon value contains double quotes, which must come out as &quot; inside the class
        // attribute.
        mvc.perform(post("/platform/console/menu/console/1-ORG_ROOT-1-zh_CN/save/insert").param("data", "{\"parentId\":\"-1\",\"menuName\":\"图标\",\"menuIcon\":\"icon \\\"a\\\"\"}"));
        mvc.perform(get(BASE + "operation/toPortalTemp").param("themeTypeKey", "oa").param("data", "{}").header("User-Agent", "Mozilla/5.0 Chrome/120.0"))
                .andExpect(model().attribute("menus", containsString("<i class=\"icon &quot;a&quot;\"></i>")));
    }
}
