/*
 * Tests the row-level data authorization relationship controller through MockMvc, checking results
 * both in the JSON answers and in the Store. Before each test the relationship rows are cleared
 * and the R_AUDIT role and G_AUDIT group are stored again, so counts are exact and names can be
 * translated. The save helper posts a JSON batch and itself requires success. The tests cover
 * sorted and filtered paging, the per-table detail list that shows names instead of ids, delete,
 * and how save tells creates from updates.
 */
package ixrano.platform6.rowdataauthorization;

import static org.hamcrest.Matchers.contains;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import ixrano.platform6.ConsoleTestBase;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import stub.backend.Store;

/** Jobs 11 and 12: table relationships of row-level data authorization. */
class SysDbRelationshipTest extends ConsoleTestBase
{
    private static final String BASE = "/platform/rowdataauthorization/sysDbRelationshipController/";

    /**
     * Five flag fields all set to 0, added to most saved rows; a test sets one of them to 1 by
     * text replacement.
     */
    private static final String FLAGS = "\"pream1\":\"0\",\"pream2\":\"0\",\"pream9\":\"0\",\"pream10\":\"0\",\"pream11\":\"0\"";

    @BeforeEach
    void noRelationships()
    {
        // Relationship rows are cleared so each test counts only its own rows.
        Store.rows("sysDbRelationship").clear();
        // The role and the group are removed before being inserted so repeated runs never leave
        // two copies.
        Store.rows("sysRole").removeIf(role -> "R_AUDIT".equals(role.get("id")));
        Store.insert("sysRole", Map.of("id", "R_AUDIT", "roleName", "审计角色", "validFlag", "1"));
        Store.rows("sysGroup").removeIf(group -> "G_AUDIT".equals(group.get("id")));
        Store.insert("sysGroup", Map.of("id", "G_AUDIT", "groupName", "审计组"));
    }

    @Test
    void manageRelationships() throws Exception
    {
        mvc.perform(get(BASE + "toSysDbRelationshipManage")).andExpect(view().name("avicit/platform6/console/rowdataauthorization/sysdbrelationship/SysDbRelationshipManage"))
                .andExpect(request().attribute("url", "platform/rowdataauthorization/sysDbRelationshipController/operation/"));
        // Saves three rows: a type 1 row for role R_AUDIT, a type 5 row for user admin with a
        // condition in pream3, and a type 2 row on T_USER.
        save("[{\"tableId\":\"T_ORDER\",\"type\":\"1\",\"typeId\":\"R_AUDIT\",\"pream6\":\"DEPT_ROOT\",\"pream7\":\"admin\"," + FLAGS + "},"
                + "{\"tableId\":\"T_ORDER\",\"type\":\"5\",\"typeId\":\"admin\",\"pream3\":\"amount > 0\"," + FLAGS + "},"
                + "{\"tableId\":\"T_USER\",\"type\":\"2\",\"typeId\":\"DEPT_ROOT\"," + FLAGS + "}]");
        // A save with no data parameter still answers success and adds nothing, so the count stays
        // 3.
        mvc.perform(post(BASE + "operation/save")).andExpect(jsonPath("$.flag").value("success"));
        assertEquals(3, Store.rows("sysDbRelationship").size());

        // Even with spaces around it, desc sorts T_USER first; the type 1 row is rows[1], and its
        // department and user ids come back with alias names.
        mvc.perform(post(BASE + "operation/getSysDbRelationshipsByPage").param("page", "1").param("rows", "10").param("sidx", "tableId").param("sord", " desc "))
                .andExpect(jsonPath("$.records").value(3)).andExpect(jsonPath("$.rows[*].tableId", contains("T_USER", "T_ORDER", "T_ORDER")))
                .andExpect(jsonPath("$.rows[1].pream6Alias").value("系统管理部")).andExpect(jsonPath("$.rows[1].pream7Alias").value("系统管理员"));
        // param filters on exact field values, here table and type.
        mvc.perform(post(BASE + "operation/getSysDbRelationshipsByPage").param("param", "{\"tableId\":\"T_ORDER\",\"type\":\"5\"}"))
                .andExpect(jsonPath("$.rows[*].pream3", contains("amount > 0")));
        // A keyword found in tableId is enough to match, though no row's pream3 contains it.
        mvc.perform(post(BASE + "operation/getSysDbRelationshipsByPage").param("keyWord", "{\"tableId\":\"USER\",\"pream3\":\"USER\"}"))
                .andExpect(jsonPath("$.rows[*].tableId", contains("T_USER")));

        String id = (String) Store.find("sysDbRelationship", Map.of("tableId", "T_USER")).get(0).get("id");
        mvc.perform(post(BASE + "operation/delete").contentType(MediaType.APPLICATION_JSON).content("[\"" + id + "\"]")).andExpect(jsonPath("$.flag").value("success"));
        // Deleting an empty list also succeeds and removes nothing.
        mvc.perform(post(BASE + "operation/delete").contentType(MediaType.APPLICATION_JSON).content("[]")).andExpect(jsonPath("$.flag").value("success"));
        assertNull(Store.get("sysDbRelationship", id));
        assertEquals(2, Store.rows("sysDbRelationship").size());
    }

    @Test
    void theDetailOfOneTableShowsNamesAndDropsEmptyRelationships() throws Exception
    {
        // The detail view gets the table id in the model and the operation URL as a request
        // attribute.
        mvc.perform(get(BASE + "toSysDbRelationDetail/T_ORDER")).andExpect(view().name("avicit/platform6/console/rowdataauthorization/sysdbsubject/SysDbSubjectRelaDetail"))
                .andExpect(model().attribute("tableId", "T_ORDER")).andExpect(request().attribute("url", "platform/rowdataauthorization/sysDbRelationshipController/operation/"));
        // Rows: a role row with pream2 set to 1 and two department ids joined by a semicolon, a
        // group row, a type 6 row, a T_USER row with pream1 set, and a T_ITEM row without flags.
        save("[{\"tableId\":\"T_ORDER\",\"type\":\"1\",\"typeId\":\"R_AUDIT\",\"pream6\":\"DEPT_ROOT;DEPT_ROOT\",\"pream7\":\"admin\"," + FLAGS.replace("\"pream2\":\"0\"", "\"pream2\":\"1\"") + "},"
                + "{\"tableId\":\"T_ORDER\",\"type\":\"3\",\"typeId\":\"G_AUDIT\",\"pream8\":\"x\"," + FLAGS + "},"
                + "{\"tableId\":\"T_ORDER\",\"type\":\"6\",\"typeId\":\"ORG_ROOT\"," + FLAGS + "},"
                + "{\"tableId\":\"T_USER\",\"type\":\"5\",\"typeId\":\"admin\",\"pream1\":\"1\"},"
                + "{\"tableId\":\"T_ITEM\",\"type\":\"5\",\"typeId\":\"admin\",\"pream3\":\"x\"}]");

        // Only the role and group rows of T_ORDER are listed, with type, role, group, department
        // and user names in place of codes and the pream2 flag turned into words.
        mvc.perform(get(BASE + "operation/getSysDbRelationshipsByTableList").param("tableId", "T_ORDER")).andExpect(jsonPath("$.records").value(2))
                .andExpect(jsonPath("$.page").value(1)).andExpect(jsonPath("$.rows[*].type", contains("角色", "群组")))
                .andExpect(jsonPath("$.rows[*].typeId", contains("审计角色", "审计组"))).andExpect(jsonPath("$.rows[*].pream2", contains("是", "否")))
                .andExpect(jsonPath("$.rows[0].pream6").value("系统管理部;系统管理部")).andExpect(jsonPath("$.rows[0].pream7").value("系统管理员"));
        // Listing the table also removed the type 6 row from the Store, not just from the answer.
        assertEquals(0, Store.find("sysDbRelationship", Map.of("type", "6")).size());
        // The T_ITEM row, saved without pream1, still shows pream1 as the word used for a set
        // flag.
        mvc.perform(get(BASE + "operation/getSysDbRelationshipsByTableList").param("tableId", "T_ITEM")).andExpect(jsonPath("$.rows[0].pream1").value("是"));
        // Without a tableId no rows are listed.
        mvc.perform(get(BASE + "operation/getSysDbRelationshipsByTableList")).andExpect(jsonPath("$.records").value(0));
    }

    @Test
    void saveCreatesRowsWithoutAnIdAndUpdatesRowsWithOne() throws Exception
    {
        // A row without an id is created and then read back from the Store for its generated id.
        save("[{\"tableId\":\"T_ORDER\",\"type\":\"5\",\"typeId\":\"admin\"," + FLAGS + "}]");
        Map<String, Object> row = Store.rows("sysDbRelationship").get(0);
        // In one batch, the row with an id is updated with only pream4 and the row without one is
        // created.
        save("[{\"id\":\"" + row.get("id") + "\",\"pream4\":\"status = 1\"},{\"tableId\":\"T_ORDER\",\"type\":\"1\",\"typeId\":\"R_AUDIT\"," + FLAGS + "}]");
        assertEquals(2, Store.rows("sysDbRelationship").size());
        // The update keeps fields it did not send, so typeId is still admin.
        assertEquals("status = 1", Store.rows("sysDbRelationship").get(0).get("pream4"));
        assertEquals("admin", Store.rows("sysDbRelationship").get(0).get("typeId"));
    }

    private void save(String data) throws Exception
    {
        mvc.perform(post(BASE + "operation/save").param("data", data)).andExpect(jsonPath("$.flag").value("success"));
    }
}
