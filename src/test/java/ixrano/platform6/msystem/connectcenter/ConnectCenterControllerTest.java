/*
 * Drives the connect-center controller: adding, editing and deleting connection types, the icon
 * each type code gets, the node-type lookup, and the trees the pickers load. text returns a
 * response body, and tree parses a JSON node array into a map keyed by node id in answer order, so
 * assertions can pick nodes by id. The last test checks that isParent follows a type's child types
 * as they are added and removed.
 */
package ixrano.platform6.msystem.connectcenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import ixrano.platform6.ConsoleTestBase;
import ixrano.platform6.api.connectcenter.ConnectType;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.servlet.ModelAndView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Jobs 5 and 6: the connection types and the trees the pickers use (start rows: types "1", "2",
 * the DB type DB_TYPE owning data sources DB1 in use and DB2 not, "6", "7", "8" and "81" under "8").
 */
class ConnectCenterControllerTest extends ConsoleTestBase
{
    private static final String BASE = "/platform/connectcenter/connectCenterController/";
    private static final String DB_TYPE = "c0a80001c0a80001c0a80001c0a80001";

    private String text(MockHttpServletRequestBuilder request) throws Exception
    {
        // The UTF-8 argument is the fallback used when the response names no charset, which keeps
        // the Chinese names readable.
        return mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    /** The tree nodes of an answer by id */
    private Map<String, Map<String, String>> tree(String handler, String id) throws Exception
    {
        MockHttpServletRequestBuilder request = get(BASE + handler);
        // A null id sends no id parameter, which is how the webservice tree is fetched whole.
        if (id != null)
        {
            request.param("id", id);
        }
        // Every node value is read as a String, so flags compare as "true" or "false", and an
        // absent key reads as null.
        List<Map<String, String>> nodes = new ObjectMapper().readValue(text(request), new TypeReference<List<Map<String, String>>>() { });
        Map<String, Map<String, String>> byId = new LinkedHashMap<>();
        // If two nodes share an id, the later one replaces the earlier but keeps the earlier one's
        // position.
        nodes.forEach(n -> byId.put(n.get("id"), n));
        return byId;
    }

    @Test
    void managesConnectTypes() throws Exception
    {
        Map<String, Map<String, String>> root = tree("getConnectTypeTree", "-1");
        assertEquals("trv-icon-moxingku", root.get("1").get("iconSkin"));
        assertEquals("true", root.get("1").get("open"));
        // The icon depends on the type: the DB type gets the database icon and type 8 the
        // webservice icon.
        assertEquals("trv-icon-database", root.get(DB_TYPE).get("iconSkin"));
        assertEquals("trv-icon-webservice", root.get("8").get("iconSkin"));

        String add = "{\"name\":\"消息服务\",\"code\":\"JNDI\",\"parentId\":\"1\"}";
        assertEquals("{\"result\":1}", text(post(BASE + "subAddConnectType").param("formDataJson", add)));
        // The new type's id is generated, so it is found by name among the children of type 1.
        Map<String, String> added = tree("getConnectTypeTree", "1").values().stream()
                .filter(n -> "消息服务".equals(n.get("name"))).findFirst().get();
        String id = added.get("id");
        // Generated ids are 32 characters long, the same length as DB_TYPE.
        assertEquals(32, id.length());
        assertEquals("trv-icon-jiekou", added.get("iconSkin"));

        String views = "avicit/platform6/modules/system/connectcenter/connecttype/";
        assertEquals(views + "addConnectType", mvc.perform(get(BASE + "addConnectType")).andReturn().getModelAndView().getViewName());
        ModelAndView form = mvc.perform(get(BASE + "editConnectType").param("id", id)).andReturn().getModelAndView();
        assertEquals(views + "editConnectType", form.getViewName());
        assertEquals("消息服务", ((ConnectType) form.getModel().get("connectType")).getName());
        String edit = "{\"id\":\"" + id + "\",\"name\":\"消息中间件\",\"code\":\"ZooKeeper\",\"parentId\":\"1\"}";
        // Changing the code from JNDI to ZooKeeper changes the icon, so the icon follows the code
        // on edit as well.
        assertEquals("{\"result\":1}", text(post(BASE + "subEditConnectType").param("formDataJson", edit)));
        assertEquals("trv-icon-zookeeper", tree("getConnectTypeTree", "1").get(id).get("iconSkin"));
        assertEquals("ZooKeeper", text(get(BASE + "operation/judgeNodeType").param("id", id)));
        // A type id answers with its code, while a data-source id answers "database".
        assertEquals("database", text(get(BASE + "operation/judgeNodeType").param("id", "DB1")));

        Map<String, String> refused = Map.of("status", "error", "msg", "该分类下存在数据源，不能删除！");
        ObjectMapper json = new ObjectMapper();
        // A type that still owns data sources is refused, and an empty id gets the same refusal.
        assertEquals(refused, json.readValue(text(post(BASE + "deleteConnectType").param("id", DB_TYPE)), Map.class));
        assertEquals(refused, json.readValue(text(post(BASE + "deleteConnectType").param("id", "")), Map.class));
        // A successful delete answers "{}", and the type then drops out of the tree.
        assertEquals("{}", text(post(BASE + "deleteConnectType").param("id", id)));
        assertFalse(tree("getConnectTypeTree", "1").containsKey(id));
    }

    @Test
    void listsPickerTrees() throws Exception
    {
        Map<String, Map<String, String>> out = tree("getOutConnectTree", "-1");
        // The picker shows the DB type as a parent but not as a database, and leaves type 6 out.
        assertEquals("true", out.get(DB_TYPE).get("isParent"));
        assertEquals("false", out.get(DB_TYPE).get("isDatabase"));
        assertFalse(out.containsKey("6"));
        Map<String, Map<String, String>> sources = tree("getOutConnectTree", DB_TYPE);
        // Only the data source in use is listed under its type, with exactly these four fields.
        assertEquals(Map.of("id", "DB1", "pId", DB_TYPE, "name", "本机数据库", "isDatabase", "true"), sources.get("DB1"));
        assertFalse(sources.containsKey("DB2"));

        Map<String, Map<String, String>> webservice = tree("getWebserviceTree", null);
        // Without an id the whole webservice tree comes back, child 81 first; root 8 has pId "0".
        assertEquals(List.of("81", "8"), List.copyOf(webservice.keySet()));
        assertEquals("0", webservice.get("8").get("pId"));

        Map<String, Map<String, String>> both = tree("getWebserviceAndRestfulTree", "-1");
        assertEquals("true", both.get("2").get("isParent"));
        // One-character ids are the top types, and the DB type is left out of this tree.
        assertEquals(List.of("1", "2", "6", "7", "8"), both.keySet().stream().filter(k -> k.length() == 1).sorted().toList());
        assertFalse(both.containsKey(DB_TYPE));
    }

    /** A type is marked as a parent exactly while some type names it as its parent. */
    @Test
    void marksParentsByChildTypes() throws Exception
    {
        assertNull(tree("getConnectTypeTree", "2").get("6").get("isParent"));
        assertEquals("true", tree("getConnectTypeTree", "2").get("8").get("isParent"));
        // Adding a child under type 6 turns it into a parent; deleting that child removes the flag
        // again.
        text(post(BASE + "subAddConnectType").param("formDataJson", "{\"name\":\"天气\",\"code\":\"http(s)\",\"parentId\":\"6\"}"));
        assertEquals("true", tree("getConnectTypeTree", "2").get("6").get("isParent"));
        String child = tree("getConnectTypeTree", "6").keySet().iterator().next();
        text(post(BASE + "deleteConnectType").param("id", child));
        assertNull(tree("getConnectTypeTree", "2").get("6").get("isParent"));
    }
}
