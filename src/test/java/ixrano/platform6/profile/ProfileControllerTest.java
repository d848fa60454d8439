/*
 * Tests profile options and their per-level values through the profile operation controller. It
 * covers list search and sort, the add and edit forms, save and delete counts, code validation,
 * and XML export and import, including a round trip that restores a deleted option. Options and
 * values are created by saveOption and saveValue, which assert success and return main_id. Every
 * code starts with a prefix drawn fresh before each test, and list searches filter on it, so rows
 * from other tests do not count. Exported bytes are fed back to import, which either reports a
 * conflict with existing options or adds the options under new ids.
 */
package ixrano.platform6.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import ixrano.platform6.ConsoleTestBase;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.jayway.jsonpath.JsonPath;

/**
 * Jobs 7-9: profile options, their values per level, XML export and import; then the code check and the XML round trip.
 */
class ProfileControllerTest extends ConsoleTestBase
{
    private static final String OP = "/platform/console/profile/operation/";

    /** A code prefix of this test, so rows of other tests don't count */
    private String p;

    @BeforeEach
    void prefix()
    {
        // Eight UUID characters per test keep codes unique across tests and runs.
        p = "P" + UUID.randomUUID().toString().substring(0, 8);
    }

    @Test
    void optionsListSearchFormsSaveDelete() throws Exception
    {
        // The manage page points its value grid at the sub/ path.
        mvc.perform(get("/platform/console/profile/toProfileManage")).andExpect(view().name("avicit/platform6/console/profile/SysProfileOptionManage"))
                .andExpect(request().attribute("surl", "console/profile/operation/sub/"));
        String a = saveOption(p + "A", "甲", "1");
        saveOption(p + "B", "乙", "0");
        // Both fields are searched with the prefix. The names 甲 and 乙 do not contain it, so rows
        // match on the code alone and not every keyWord field has to match.
        String keyWord = "{\"profileOptionCode\":\"" + p + "\",\"profileOptionName\":\"" + p + "\"}";
        // Code descending puts B first. validFlag and sysApplicationId come back as display text,
        // with 0 shown as 无效 and 1 as 有效.
        mvc.perform(post(OP + "getSysProfileOptionsByPage").param("keyWord", keyWord).param("sidx", "profileOptionCode").param("sord", "desc"))
                .andExpect(jsonPath("$.records").value(2)).andExpect(jsonPath("$.rows[*].validFlag", Matchers.contains("无效", "有效")))
                .andExpect(jsonPath("$.rows[0].sysApplicationId").value("平台管理控制台"));
        // The add form offers the applications, including id "1".
        mvc.perform(get(OP + "Add/null")).andExpect(view().name("avicit/platform6/console/profile/SysProfileOptionAdd"))
                .andExpect(model().attribute("appsList", Matchers.hasItem(Matchers.hasProperty("id", Matchers.is("1"))))).andExpect(request().attribute("mulValue", Matchers.notNullValue()));
        mvc.perform(get(OP + "Edit/" + a)).andExpect(model().attribute("sysProfileOptionDTO", Matchers.hasProperty("profileOptionName", Matchers.is("甲"))));
        // An update by id changes only what is posted and reports updateCount 1.
        mvc.perform(post(OP + "save").param("data", "{\"id\":\"" + a + "\",\"profileOptionName\":\"甲甲\"}")).andExpect(jsonPath("$.updateCount").value(1));
        // Inserting a code that is already taken fails with an error instead of adding a
        // duplicate.
        mvc.perform(post(OP + "save").param("data", "{\"id\":\"\",\"profileOptionCode\":\"" + p + "A\"}")).andExpect(jsonPath("$.flag").value("failure"))
                .andExpect(jsonPath("$.error").value("该语言已存在！"));
        // A save with no data at all fails with an error starting with 添加出错.
        mvc.perform(post(OP + "save")).andExpect(jsonPath("$.flag").value("failure")).andExpect(jsonPath("$.error", Matchers.startsWith("添加出错")));
        mvc.perform(post(OP + "delete").contentType(MediaType.APPLICATION_JSON).content("[\"" + a + "\"]")).andExpect(jsonPath("$.updateCount").value(1));
        // An empty id array deletes nothing and reports 0.
        mvc.perform(post(OP + "delete").contentType(MediaType.APPLICATION_JSON).content("[]")).andExpect(jsonPath("$.updateCount").value(0));
        mvc.perform(post(OP + "getSysProfileOptionsByPage").param("keyWord", keyWord)).andExpect(jsonPath("$.records").value(1));
    }

    @Test
    void valuesPerLevel() throws Exception
    {
        String option = saveOption(p, "值", "1");
        // The value add form receives the option id as pid.
        mvc.perform(get(OP + "sub/Add/" + option)).andExpect(view().name("avicit/platform6/console/profile/SysProfileOptionValueAdd")).andExpect(request().attribute("pid", option));
        // One value at level 1 with level value 1, and one at level 4 for user admin.
        saveValue(option, "1", "1", "100");
        String userValue = saveValue(option, "4", "admin", "10");
        // Level codes are shown as names, and a user-level value as the user's display name.
        mvc.perform(post(OP + "sub/getSysProfileOptionValue").param("pid", option).param("sidx", "profileLevelCode").param("sord", "asc"))
                .andExpect(jsonPath("$.records").value(2)).andExpect(jsonPath("$.rows[*].profileLevelCode", Matchers.contains("地点", "用户")))
                .andExpect(jsonPath("$.rows[1].levelValue").value("系统管理员"));
        mvc.perform(get(OP + "sub/Edit/" + userValue)).andExpect(view().name("avicit/platform6/console/profile/SysProfileOptionValueEdit"))
                .andExpect(request().attribute("sysProfileOptionValueDTO", Matchers.hasProperty("levelValueAlias", Matchers.is("系统管理员"))));
        mvc.perform(post(OP + "sub/save").param("data", "{\"id\":\"" + userValue + "\",\"profileValue\":\"11\"}")).andExpect(jsonPath("$.updateCount").value(1));
        // A value save without data fails.
        mvc.perform(post(OP + "sub/save")).andExpect(jsonPath("$.flag").value("failure"));
        mvc.perform(post(OP + "sub/delete").contentType(MediaType.APPLICATION_JSON).content("[\"" + userValue + "\"]")).andExpect(jsonPath("$.updateCount").value(1));
        // Without a pid, no values are listed.
        mvc.perform(post(OP + "sub/getSysProfileOptionValue")).andExpect(jsonPath("$.records").value(0));
        mvc.perform(post(OP + "sub/getSiteList")).andExpect(jsonPath("$[0].code").value("Site"));
        mvc.perform(post(OP + "sub/getApplist")).andExpect(jsonPath("$[0].id").value("1"));
    }

    /** A sort direction other than asc/desc does not reach the order clause of either list */
    @Test
    void sortDirectionIsAscOrDesc() throws Exception
    {
        String a = saveOption(p + "A", "甲", "1");
        saveOption(p + "B", "乙", "1");
        String keyWord = "{\"profileOptionCode\":\"" + p + "\",\"profileOptionName\":\"" + p + "\"}";
        // Both options have validFlag 1, so the sort ties. If the rest of sord were applied, code
        // descending would put B first; the expected order A, B shows it was not applied.
        mvc.perform(post(OP + "getSysProfileOptionsByPage").param("keyWord", keyWord).param("sidx", "validFlag").param("sord", "asc, PROFILE_OPTION_CODE desc"))
                .andExpect(jsonPath("$.rows[*].profileOptionCode", Matchers.contains(p + "A", p + "B")));
        saveValue(a, "1", "1", "100");
        saveValue(a, "4", "admin", "10");
        // In the same way, a level-code descending clause would put 用户 first, but the expected
        // order starts with 地点.
        mvc.perform(post(OP + "sub/getSysProfileOptionValue").param("pid", a).param("sidx", "sysProfileOptionsId").param("sord", "asc, PROFILE_LEVEL_CODE desc"))
                .andExpect(jsonPath("$.rows[*].profileLevelCode", Matchers.contains("地点", "用户")));
    }

    @Test
    void exportAndImportXml() throws Exception
    {
        String a = saveOption(p + "A", "甲", "1");
        String b = saveOption(p + "B", "乙", "1");
        // With two options the filename is 系统参数配置_ followed by the first name and 等; with one
        // option it ends in that name alone. The filename is URL-encoded as UTF-8.
        export("[\"" + a + "\",\"" + b + "\"]").andExpect(header().string("Content-disposition", "attachment;filename=" + URLEncoder.encode("系统参数配置_甲等.xml", "utf-8")));
        byte[] xml = export("[\"" + a + "\"]").andExpect(header().string("Content-disposition", "attachment;filename=" + URLEncoder.encode("系统参数配置_甲.xml", "utf-8")))
                .andReturn().getResponse().getContentAsByteArray();
        // An id that matches nothing yields a .txt download.
        export("[\"nope\"]").andExpect(header().string("Content-disposition", Matchers.endsWith(".txt")));
        mvc.perform(get(OP + "importManage")).andExpect(view().name("avicit/platform6/console/profile/SysProfileOptionImport")).andExpect(request().attribute("url", "console/profile/operation/"));
        // Importing an export while its option still exists fails with a conflict message.
        importFile(xml).andExpect(jsonPath("$.flag").value("failure")).andExpect(jsonPath("$.msg", Matchers.containsString("冲突")));
        // An empty file, and XML that is not a list of options, both fail with the file-read
        // message.
        importFile(new byte[0]).andExpect(jsonPath("$.msg").value("文件读取失败！"));
        importFile("<list><java.io.File/></list>".getBytes(StandardCharsets.UTF_8)).andExpect(jsonPath("$.msg").value("文件读取失败！"));
    }

    /** The code check: success when no option has the code, or when it is the code of option id */
    @Test
    void codeCheck() throws Exception
    {
        String a = saveOption(p + "A", "甲", "1");
        saveOption(p + "B", "乙", "1");
        // No option has code C, so the check passes with no id.
        assertEquals("success", check(p + "C", ""));
        assertEquals("failure", check(p + "A", ""));
        // An option's own code passes when its own id is given, as when it is being edited.
        assertEquals("success", check(p + "A", a));
        // B's code belongs to a different option than a, so the check fails.
        assertEquals("failure", check(p + "B", a));
    }

    /** An import of an export adds the options it lacks under fresh ids, with their values */
    @Test
    void xmlRoundTripAddsRows() throws Exception
    {
        String a = saveOption(p + "A", "甲", "1");
        saveValue(a, "1", "1", "100");
        saveValue(a, "2", "1", "50");
        byte[] xml = export("[\"" + a + "\"]").andReturn().getResponse().getContentAsByteArray();
        // Deletes the option so the import finds no conflict.
        mvc.perform(post(OP + "delete").contentType(MediaType.APPLICATION_JSON).content("[\"" + a + "\"]"));
        // The message counts one added option.
        importFile(xml).andExpect(jsonPath("$.flag").value("success")).andExpect(jsonPath("$.msg", Matchers.containsString("成功1条")));
        // Searched through param on the exact code, which must match exactly one row.
        String rows = mvc.perform(post(OP + "getSysProfileOptionsByPage").param("param", "{\"profileOptionCode\":\"" + p + "A\"}")).andExpect(jsonPath("$.records").value(1))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        String copy = JsonPath.read(rows, "$.rows[0].id");
        // The restored option has a new id, and its two values were added under it.
        assertNotEquals(a, copy);
        mvc.perform(post(OP + "sub/getSysProfileOptionValue").param("pid", copy)).andExpect(jsonPath("$.records").value(2));
    }

    private String saveOption(String code, String name, String validFlag) throws Exception
    {
        String data = "{\"id\":\"\",\"profileOptionCode\":\"" + code + "\",\"profileOptionName\":\"" + name + "\",\"validFlag\":\"" + validFlag + "\",\"sysApplicationId\":\"1\"}";
        String answer = mvc.perform(post(OP + "save").param("data", data)).andExpect(jsonPath("$.flag").value("success")).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return JsonPath.read(answer, "$.main_id");
    }

    private String saveValue(String option, String level, String levelValue, String value) throws Exception
    {
        String data = "{\"id\":\"\",\"sysProfileOptionsId\":\"" + option + "\",\"profileLevelCode\":\"" + level + "\",\"levelValue\":\"" + levelValue + "\",\"profileValue\":\"" + value + "\"}";
        String answer = mvc.perform(post(OP + "sub/save").param("data", data)).andExpect(jsonPath("$.flag").value("success")).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return JsonPath.read(answer, "$.main_id");
    }

    private String check(String code, String id) throws Exception
    {
        // validateCode takes the code as filecode, plus the id of the option being edited (empty
        // for a new one), and the helper returns only the flag.
        return JsonPath.read(mvc.perform(post(OP + "validateCode").param("filecode", code).param("id", id)).andReturn().getResponse().getContentAsString(), "$.flag");
    }

    private ResultActions export(String ids) throws Exception
    {
        return mvc.perform(post(OP + "export").param("ids", ids));
    }

    private ResultActions importFile(byte[] xml) throws Exception
    {
        // Built directly as a multipart request with the file in field profileFile, so servletPath
        // and the admin cookie are set by hand.
        return mvc.perform(MockMvcRequestBuilders.multipart(OP + "import").file(new MockMultipartFile("profileFile", "profile.xml", "text/xml", xml))
                .servletPath("/platform").cookie(admin));
    }
}
