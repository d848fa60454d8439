/*
 * Exercises the lookup type controller: types with paging, search and forms; the codes of a type
 * under sub/; translations of type and code names; XML export and import; the code check; and an
 * export imported again after a delete. A random prefix p for type codes is picked before each
 * test, so searches by p count only this test's rows. The helpers post through ConsoleTestBase's
 * admin session: saveType returns the new type's main_id, saveCodes asserts success, check returns
 * the flag of validateLookupType, and export and importFile wrap the download and the multipart
 * upload.
 */
package ixrano.platform6.lookup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import ixrano.platform6.ConsoleTestBase;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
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
 * Jobs 1-4 of the lookup codes: types, their codes, translations, XML export and import; then the code check and the
 * XML round trip they rest on.
 */
class LookupTypeControllerTest extends ConsoleTestBase
{
    private static final String OP = "/platform/console/lookup/operation/";

    /** A code prefix of this test, so rows of other tests don't count */
    private String p;

    @BeforeEach
    void prefix()
    {
        // "T" followed by the first 8 characters of a random UUID.
        p = "T" + UUID.randomUUID().toString().substring(0, 8);
    }

    @Test
    void typesListSearchFormsSaveDelete() throws Exception
    {
        mvc.perform(get("/platform/console/lookup/toSysLookupTypeManage")).andExpect(view().name("avicit/platform6/console/lookuptype/SysLookupTypeManage"))
                .andExpect(request().attribute("surl", "console/lookup/operation/sub/"));
        String a = saveType(p + "A", "甲");
        saveType(p + "B", "乙");
        String keyWord = "{\"lookupType\":\"" + p + "\",\"lookupTypeName\":\"" + p + "\"}";
        // keyWord matches p in both code and name; with one row per page and two matches, records
        // is 2 and total, the page count, is 2; sorted descending by lookupType, the first row is
        // B.
        mvc.perform(post(OP + "getSysLookupTypesByPage").param("page", "1").param("rows", "1").param("keyWord", keyWord).param("sidx", "lookupType").param("sord", "desc"))
                .andExpect(jsonPath("$.records").value(2)).andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.rows[0].lookupType").value(p + "B"));
        // param filters on lookupType A and returns a's id.
        mvc.perform(post(OP + "getSysLookupTypesByPage").param("param", "{\"lookupType\":\"" + p + "A\"}")).andExpect(jsonPath("$.rows[0].id").value(a));
        // getSysLookupTypes takes keyWord URL-encoded.
        mvc.perform(post(OP + "getSysLookupTypes").param("keyWord", URLEncoder.encode(keyWord, StandardCharsets.UTF_8))).andExpect(jsonPath("$.records").value(2));
        // The id "null" opens the add form with no DTO in the model.
        mvc.perform(get(OP + "Add/null")).andExpect(view().name("ixrano/platform6/console/lookuptype/SysLookupTypeAdd")).andExpect(model().attributeDoesNotExist("sysLookupTypeDTO"));
        mvc.perform(get(OP + "Edit/" + a)).andExpect(view().name("ixrano/platform6/console/lookuptype/SysLookupTypeEdit"))
                .andExpect(model().attribute("sysLookupTypeDTO", Matchers.hasProperty("lookupTypeName", Matchers.is("甲"))));
        // A save whose data carries an existing id updates that type.
        mvc.perform(post(OP + "save").param("data", "{\"id\":\"" + a + "\",\"lookupType\":\"" + p + "A\",\"lookupTypeName\":\"甲甲\"}"))
                .andExpect(jsonPath("$.flag").value("success")).andExpect(jsonPath("$.updateCount").value(1));
        // A save with no data parameter answers failure with an error message.
        mvc.perform(post(OP + "save")).andExpect(jsonPath("$.flag").value("failure")).andExpect(jsonPath("$.error").isNotEmpty());
        mvc.perform(post(OP + "delete").contentType(MediaType.APPLICATION_JSON).content("[\"" + a + "\"]")).andExpect(jsonPath("$.updateCount").value(1));
        // An empty id list deletes nothing and answers updateCount 0.
        mvc.perform(post(OP + "delete").contentType(MediaType.APPLICATION_JSON).content("[]")).andExpect(jsonPath("$.updateCount").value(0));
        // After a's delete only B matches, so records is 1.
        mvc.perform(post(OP + "getSysLookupTypesByPage").param("keyWord", keyWord)).andExpect(jsonPath("$.records").value(1));
    }

    @Test
    void codesListSearchSaveDelete() throws Exception
    {
        String type = saveType(p, "码");
        // Two codes, one valid and one not, saved as new rows under the type.
        saveCodes(type, "[{\"id\":\"\",\"lookupCode\":\"M\",\"lookupName\":\"男\",\"validFlag\":\"1\"},{\"id\":\"\",\"lookupCode\":\"F\",\"lookupName\":\"女\",\"validFlag\":\"0\"}]");
        // Sorted ascending by lookupCode, F comes before M; validFlagAlias is filled alongside the
        // raw flag "0".
        String list = mvc.perform(post(OP + "sub/getSysLookup").param("pid", type).param("sidx", "lookupCode").param("sord", "asc"))
                .andExpect(jsonPath("$.records").value(2)).andExpect(jsonPath("$.rows[0].lookupCode").value("F")).andExpect(jsonPath("$.rows[0].validFlag").value("0"))
                .andExpect(jsonPath("$.rows[0].validFlagAlias").isNotEmpty()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        String f = JsonPath.read(list, "$.rows[0].id");
        // A partial row with only id and lookupName updates that name.
        mvc.perform(post(OP + "sub/save").param("typeid", type).param("data", "[{\"id\":\"" + f + "\",\"lookupName\":\"女性\"}]")).andExpect(jsonPath("$.updateCount").value(1));
        // Finds the renamed row even though its code is F, so a match on the name is enough.
        mvc.perform(post(OP + "sub/getSysLookup").param("pid", type).param("keyWord", "{\"lookupCode\":\"女性\",\"lookupName\":\"女性\"}"))
                .andExpect(jsonPath("$.records").value(1)).andExpect(jsonPath("$.rows[0].id").value(f));
        // Without pid no type is chosen and no codes come back.
        mvc.perform(post(OP + "sub/getSysLookup")).andExpect(jsonPath("$.records").value(0));
        // A code save with no data answers failure with an error message.
        mvc.perform(post(OP + "sub/save").param("typeid", type)).andExpect(jsonPath("$.flag").value("failure")).andExpect(jsonPath("$.error").isNotEmpty());
        List<String> ids = JsonPath.read(list, "$.rows[*].id");
        // Both ids joined into a JSON array, so the delete answers updateCount 2.
        mvc.perform(post(OP + "sub/delete").contentType(MediaType.APPLICATION_JSON).content("[\"" + String.join("\",\"", ids) + "\"]")).andExpect(jsonPath("$.updateCount").value(2));
    }

    @Test
    void translationsOfTypeAndCodeNames() throws Exception
    {
        String type = saveType(p, "名");
        // Kind 1 points the translation page at type translations with the lookupTypeName field;
        // kind 2 points it at code translations, with flag false.
        mvc.perform(get(OP + "chooseLanguage/1/" + type)).andExpect(view().name("avicit/platform6/console/lookuptype/chooseLanguage"))
                .andExpect(model().attribute("url", "console/lookup/operation/syslookuptypetl/" + type + "/")).andExpect(model().attribute("name", "lookupTypeName"));
        mvc.perform(get(OP + "chooseLanguage/2/x")).andExpect(model().attribute("url", "console/lookup/operation/syslookuptl/x/")).andExpect(model().attribute("flag", false));
        String tl = OP + "syslookuptypetl/" + type + "/";
        // Before any translation is saved, the zh_CN row comes back with empty id and name, ready
        // to be filled.
        mvc.perform(post(tl + "getAllLanguage")).andExpect(jsonPath("$.rows[0].sysLanguageCode").value("zh_CN")).andExpect(jsonPath("$.rows[0].id").value(""))
                .andExpect(jsonPath("$.rows[0].lookupTypeName").value(""));
        mvc.perform(post(tl + "save").param("datas", "[{\"id\":\"\",\"lookupTypeName\":\"名称\",\"description\":\"说明\",\"sysLanguageCode\":\"zh_CN\",\"sysLanguageName\":\"简体中文\",\"sysLookupTypeId\":\"" + type + "\"}]"))
                .andExpect(jsonPath("$.flag").value("success"));
        // After the save the same row has the name and an id.
        mvc.perform(post(tl + "getAllLanguage")).andExpect(jsonPath("$.rows[0].lookupTypeName").value("名称")).andExpect(jsonPath("$.rows[0].id").isNotEmpty());
        // Code names use the same save and getAllLanguage pair under syslookuptl/ with the code's
        // id.
        mvc.perform(post(OP + "syslookuptl/c1/save").param("datas", "[{\"id\":\"\",\"lookupName\":\"代码名\",\"sysLanguageCode\":\"zh_CN\",\"sysLookupId\":\"c1\"}]"));
        mvc.perform(post(OP + "syslookuptl/c1/getAllLanguage")).andExpect(jsonPath("$.rows[0].lookupName").value("代码名"));
        // A translation save with no datas answers failure, but unlike the type save it carries no
        // error field.
        mvc.perform(post(tl + "save")).andExpect(jsonPath("$.flag").value("failure")).andExpect(jsonPath("$.error").doesNotExist());
    }

    @Test
    void exportAndImportXml() throws Exception
    {
        String a = saveType(p + "A", "甲");
        String b = saveType(p + "B", "乙");
        saveCodes(a, "[{\"id\":\"\",\"lookupCode\":\"1\",\"lookupName\":\"一\"},{\"id\":\"\",\"lookupCode\":\"2\",\"lookupName\":\"二\"}]");
        // The file name is the first type's name after "通用代码配置_", with "等" added when more than
        // one type is exported: two types give "通用代码配置_甲等.xml", one gives "通用代码配置_甲.xml".
        byte[] xml = export("[\"" + a + "\",\"" + b + "\"]").andExpect(header().string("Content-disposition", "attachment;filename=" + URLEncoder.encode("通用代码配置_甲等.xml", "utf-8")))
                .andReturn().getResponse().getContentAsByteArray();
        export("[\"" + a + "\"]").andExpect(header().string("Content-disposition", "attachment;filename=" + URLEncoder.encode("通用代码配置_甲.xml", "utf-8")));
        // An id with no type yields a .txt download whose text names that id.
        String missing = export("[\"nope\"]").andExpect(header().string("Content-disposition", Matchers.endsWith(".txt"))).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertTrue(missing.contains("nope"));
        mvc.perform(get(OP + "importManage")).andExpect(view().name("avicit/platform6/console/lookuptype/importSysLookup")).andExpect(request().attribute("url", "console/lookup/operation/"));
        // Importing types that still exist is refused as a conflict.
        importFile(xml).andExpect(jsonPath("$.flag").value("failure")).andExpect(jsonPath("$.msg", Matchers.containsString("冲突")));
        // An empty file and XML holding an element that is not a lookup row both answer the
        // read-failure message.
        importFile(new byte[0]).andExpect(jsonPath("$.msg").value("文件读取失败！"));
        importFile("<list><java.io.File/></list>".getBytes(StandardCharsets.UTF_8)).andExpect(jsonPath("$.msg").value("文件读取失败！"));
    }

    /** The code check: free for a new type; for an edit, its own code (case-sensitive) or a free one */
    @Test
    void codeCheck() throws Exception
    {
        String a = saveType(p + "A", "甲");
        saveType(p + "B", "乙");
        // New code already used: false; new free code: true; an edit keeping its own code: true;
        // an edit taking B's code: false; an edit to p + "a": true, since it differs from p + "A"
        // only by case and the check is case-sensitive.
        assertEquals(false, check(null, p + "A"));
        assertEquals(true, check(null, p + "C"));
        assertEquals(true, check(a, p + "A"));
        assertEquals(false, check(a, p + "B"));
        assertEquals(true, check(a, p + "a"));
    }

    /** An import of an export adds the types it lacks under fresh ids, with their codes linked to the new ids */
    @Test
    void xmlRoundTripAddsRows() throws Exception
    {
        String a = saveType(p + "A", "甲");
        String b = saveType(p + "B", "乙");
        saveCodes(a, "[{\"id\":\"\",\"lookupCode\":\"1\",\"lookupName\":\"一\"},{\"id\":\"\",\"lookupCode\":\"2\",\"lookupName\":\"二\"}]");
        byte[] xml = export("[\"" + a + "\",\"" + b + "\"]").andReturn().getResponse().getContentAsByteArray();
        // After a is deleted the export holds one missing type and one existing one.
        mvc.perform(post(OP + "delete").contentType(MediaType.APPLICATION_JSON).content("[\"" + a + "\"]"));
        // a is added again and b conflicts, so the import reports 1 success and 1 failure, with
        // flag failure overall.
        importFile(xml).andExpect(jsonPath("$.flag").value("failure")).andExpect(jsonPath("$.msg", Matchers.containsString("成功1条，失败1条")));
        String rows = mvc.perform(post(OP + "getSysLookupTypesByPage").param("param", "{\"lookupType\":\"" + p + "A\"}")).andExpect(jsonPath("$.records").value(1))
                .andExpect(jsonPath("$.rows[0].lookupTypeName").value("甲")).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        String copy = JsonPath.read(rows, "$.rows[0].id");
        // The re-added type gets a new id, and its two codes are linked to that id.
        assertNotEquals(a, copy);
        mvc.perform(post(OP + "sub/getSysLookup").param("pid", copy)).andExpect(jsonPath("$.records").value(2));
    }

    private String saveType(String code, String name) throws Exception
    {
        // An empty id makes the save an insert; main_id in the answer carries the new type's id.
        String answer = mvc.perform(post(OP + "save").param("data", "{\"id\":\"\",\"lookupType\":\"" + code + "\",\"lookupTypeName\":\"" + name + "\",\"validFlag\":\"1\"}"))
                .andExpect(jsonPath("$.flag").value("success")).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return JsonPath.read(answer, "$.main_id");
    }

    private void saveCodes(String type, String rows) throws Exception
    {
        mvc.perform(post(OP + "sub/save").param("typeid", type).param("data", rows)).andExpect(jsonPath("$.flag").value("success"));
    }

    private Boolean check(String id, String code) throws Exception
    {
        // A new type sends id as JSON null rather than a string.
        String body = "{\"id\":" + (id == null ? "null" : "\"" + id + "\"") + ",\"lookupCode\":\"" + code + "\"}";
        String answer = mvc.perform(post(OP + "validateLookupType").contentType(MediaType.APPLICATION_JSON).content(body)).andReturn().getResponse().getContentAsString();
        return JsonPath.read(answer, "$.flag");
    }

    private ResultActions export(String ids) throws Exception
    {
        return mvc.perform(get(OP + "export").param("ids", ids));
    }

    private ResultActions importFile(byte[] xml) throws Exception
    {
        // ConsoleTestBase's post builds no multipart request, so the servlet path and admin cookie
        // are added here; the upload part is named profileFile.
        return mvc.perform(MockMvcRequestBuilders.multipart(OP + "import").file(new MockMultipartFile("profileFile", "lookup.xml", "text/xml", xml))
                .servletPath("/platform").cookie(admin));
    }
}
