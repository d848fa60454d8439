/*
 * Exercises the lookup hierarchy controller: nodes saved under the root id "-1" or under another
 * node, the tree with its child counts, the add and edit forms, deletes and the count per lookup
 * type, the top and next levels, and the rule that a key is unique only among siblings. Each test
 * gets a random lookup type p, used as the lookup type of every save and as a prefix of top-level
 * keys, so rows of other tests never enter a count. save posts one node as JSON; id asserts
 * success and returns the new node's data.id.
 */
package ixrano.platform6.lookup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import ixrano.platform6.ConsoleTestBase;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

import com.jayway.jsonpath.JsonPath;

/**
 * Jobs 5 and 6: the lookup hierarchy tree and its levels per lookup type; then the sibling-key check.
 */
class LookupHiberarchyControllerTest extends ConsoleTestBase
{
    private static final String OP = "/platform/console/LookupHiberarchy/operation/";

    /** The lookup type (and key prefix) of this test */
    private String p;

    @BeforeEach
    void prefix()
    {
        // "H" followed by the first 8 characters of a random UUID, such as "H1a2b3c4d".
        p = "H" + UUID.randomUUID().toString().substring(0, 8);
    }

    @Test
    void treeBrowseFormsSaveDeleteCount() throws Exception
    {
        mvc.perform(get("/platform/console/LookupHiberarchy/toLookupHiberarchyManage")).andExpect(view().name("avicit/platform6/console/lookuphiberarchy/SysLookupHiberarchyManage"))
                .andExpect(request().attribute("url", "console/LookupHiberarchy/operation/"));
        // "-1" is the parent id of top-level nodes; the add form keeps it as its id.
        mvc.perform(get(OP + "Add/-1")).andExpect(view().name("avicit/platform6/console/lookuphiberarchy/SysLookupHiberarchyAdd")).andExpect(model().attribute("id", "-1"));
        // A new node answers type "1", its parent as pid and the node in data, whose count starts
        // at 0.
        String a = save("", "-1", p + "A", "甲").andExpect(jsonPath("$.type").value("1")).andExpect(jsonPath("$.pid").value("-1"))
                .andExpect(jsonPath("$.data.text").value("甲")).andExpect(jsonPath("$.data.attributes.count").value(0)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        String aId = JsonPath.read(a, "$.data.id");
        String child = id(save("", aId, "K1", "甲一"));
        id(save("", aId, "K2", "甲二"));
        id(save("", "-1", p + "B", "乙"));
        // The tree nests children in their parent; A's count is 2 for K1 and K2.
        String tree = mvc.perform(get(OP + "gettree/2")).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertEquals(List.of(2), JsonPath.read(tree, "$[?(@.id=='" + aId + "')].attributes.count"));
        assertEquals(List.of("甲一", "甲二"), JsonPath.read(tree, "$[?(@.id=='" + aId + "')].children[*].text"));
        // With an id, gettree/1 returns only that node's two children, each pointing back through
        // _parentId.
        mvc.perform(get(OP + "gettree/1").param("id", aId)).andExpect(jsonPath("$.length()").value(2)).andExpect(jsonPath("$[0]._parentId").value(aId));
        mvc.perform(get(OP + "Edit/" + child)).andExpect(view().name("avicit/platform6/console/lookuphiberarchy/SysLookupHiberarchyEdit"))
                .andExpect(model().attribute("sysLookupHiberarchyDTO", Matchers.hasProperty("typeKey", Matchers.is("K1"))));
        // A save that carries an id updates: type "2" and updateCount 1.
        save(child, aId, "K1", "甲壹").andExpect(jsonPath("$.type").value("2")).andExpect(jsonPath("$.updateCount").value(1)).andExpect(jsonPath("$.data.text").value("甲壹"));
        // A duplicate key under the same parent still answers flag success; only typeKeyExist,
        // naming the key, shows nothing was stored, so callers must check it rather than flag.
        save("", aId, "K2", "重复").andExpect(jsonPath("$.flag").value("success")).andExpect(jsonPath("$.typeKeyExist").value("K2"));
        // Four nodes of type p: A, K1, K2 and B; the duplicate K2 was not stored.
        mvc.perform(post(OP + "searchlookuptype/" + p)).andExpect(jsonPath("$.count").value(4));
        mvc.perform(post(OP + "delete").contentType(MediaType.APPLICATION_JSON).content("[\"" + child + "\"]")).andExpect(jsonPath("$.updateCount").value(1));
        // An empty id list deletes nothing and still answers with updateCount 0.
        mvc.perform(post(OP + "delete").contentType(MediaType.APPLICATION_JSON).content("[]")).andExpect(jsonPath("$.updateCount").value(0));
        // One fewer after the child's delete: 4 minus 1 gives 3.
        mvc.perform(post(OP + "searchlookuptype/" + p)).andExpect(jsonPath("$.count").value(3));
    }

    @Test
    void levelsOfALookupType() throws Exception
    {
        String a = id(save("", "-1", p + "A", "甲"));
        id(save("", "-1", p + "B", "乙"));
        id(save("", a, "A1", "甲一"));
        // Only nodes under "-1" are listed, in the order A, B; A1 under A is not.
        mvc.perform(get("/platform/console/LookupHiberarchy/searchTopLookupType/" + p)).andExpect(jsonPath("$.flag").value("success"))
                .andExpect(jsonPath("$.sysLookupHiberarchyDTOs[*].typeKey", Matchers.contains(p + "A", p + "B")));
        mvc.perform(get("/platform/console/LookupHiberarchy/searchNextlookuptype/" + a)).andExpect(jsonPath("$.sysLookupHiberarchyDTOs[*].typeValue", Matchers.contains("甲一")));
        // A parent id with no children gives an empty list.
        mvc.perform(get("/platform/console/LookupHiberarchy/searchNextlookuptype/none")).andExpect(jsonPath("$.sysLookupHiberarchyDTOs.length()").value(0));
    }

    /** A key is unique among siblings only: another parent may reuse it, an edit may keep its own, not take a sibling's */
    @Test
    void siblingKeyCheck() throws Exception
    {
        String a = id(save("", "-1", p + "A", "甲"));
        String b = id(save("", "-1", p + "B", "乙"));
        // Reusing A's key under A itself is allowed because the check looks only at siblings.
        String under = id(save("", a, p + "A", "甲下"));
        // An edit may keep its own key.
        save(under, a, p + "A", "甲下二").andExpect(jsonPath("$.updateCount").value(1));
        // B may not take its sibling A's key; the edit form then still shows B's old key.
        save(b, "-1", p + "A", "乙").andExpect(jsonPath("$.typeKeyExist").value(p + "A"));
        mvc.perform(get(OP + "Edit/" + b)).andExpect(model().attribute("sysLookupHiberarchyDTO", Matchers.hasProperty("typeKey", Matchers.is(p + "B"))));
    }

    private ResultActions save(String id, String parentId, String typeKey, String typeValue) throws Exception
    {
        // The JSON is built without escaping, so keys and values must not contain quotes; an empty
        // id makes the save an insert.
        String body = "{\"id\":\"" + id + "\",\"parentId\":\"" + parentId + "\",\"lookupType\":\"" + p + "\",\"typeKey\":\"" + typeKey + "\",\"typeValue\":\"" + typeValue + "\"}";
        return mvc.perform(post(OP + "save").contentType(MediaType.APPLICATION_JSON).content(body));
    }

    private static String id(ResultActions saved) throws Exception
    {
        // Fails the test unless the save answered flag success.
        return JsonPath.read(saved.andExpect(jsonPath("$.flag").value("success")).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8), "$.data.id");
    }
}
