/*
 * Drives the role console's HTTP endpoints through MockMvc, seeding rows straight into Store and
 * checking both the JSON or .xls answers and the Store rows they leave behind. The tests cover
 * saving, listing, rejecting and deleting roles; adding and removing role members; and exporting
 * roles from the server or from posted page data. Role ids are never known in advance, so each
 * step reads them back by role code.
 */
package ixrano.platform6.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import stub.backend.Store;

class RoleControllerTest extends UserFixtures
{
    private static final String ROLE = "/platform/console/role";

    /**
     * Takes the first sysRole row with this code; if none exists, `get(0)` on the empty list
     * throws. The id comes from the save, so it is read again after each save.
     */
    private String idOf(String code)
    {
        return (String) Store.find("sysRole", Map.of("roleCode", code)).get(0).get("id");
    }

    /**
     * Writes the row directly with a unique code under ORG_ROOT, bypassing the save endpoint, and
     * returns the id that Store assigns.
     */
    private String newRole(String name, String appId)
    {
        return (String) Store.insertNew("sysRole", Map.of("roleCode", unique("R"), "roleName", name, "roleType", "1", "validFlag", "1", "usageModifier", "0",
                "orgIdentity", "ORG_ROOT", "sysApplicationId", appId)).get("id");
    }

    @Test
    void manageRoles() throws Exception
    {
        // A fresh code keeps the duplicate-code check from tripping on roles left by other runs.
        String a = unique("RA");
        mvc.perform(get(ROLE + "/toSysRoleManage")).andExpect(view().name("avicit/platform6/console/role/consoleRoleList")).andExpect(request().attribute("url", "console/role"));
        mvc.perform(post(ROLE + "/operation/save").param("data", "[{\"id\":\"\",\"roleCode\":\"" + a + "\",\"roleName\":\"角色甲\",\"roleType\":\"1\",\"validFlag\":\"1\",\"usageModifier\":\"0\"}]"))
                .andExpect(jsonPath("$.flag").value("success"));
        // The posted row had no sysApplicationId, so a stored "1" means the save filled it in.
        assertEquals("1", Store.get("sysRole", idOf(a)).get("sysApplicationId"));
        mvc.perform(get(ROLE + "/operation/getSysRolesByPage").param("page", "1").param("rows", "10").param("keyWord", "{\"roleCode\":\"" + a + "\"}"))
                .andExpect(jsonPath("$.records").value(1)).andExpect(jsonPath("$.rows[0].roleName").value("角色甲"));
        // An empty id with an existing code counts as a new role and is refused, and the message
        // names both the code and the org.
        mvc.perform(post(ROLE + "/operation/save").param("data", "[{\"id\":\"\",\"roleCode\":\"" + a + "\"}]"))
                .andExpect(jsonPath("$.error").value("角色编码 [" + a + "] 已在组织 [集团总部] 下存在,请重新填写。"));
        // The same code with the row's own id is an update, not a duplicate.
        mvc.perform(post(ROLE + "/operation/save").param("data", "[{\"id\":\"" + idOf(a) + "\",\"roleCode\":\"" + a + "\",\"roleName\":\"角色甲改\"}]"))
                .andExpect(jsonPath("$.flag").value("success"));
        assertEquals("角色甲改", Store.get("sysRole", idOf(a)).get("roleName"));
        // usageModifier was not posted in the update, and it must keep its stored "0".
        assertEquals("0", Store.get("sysRole", idOf(a)).get("usageModifier"));
        // A row lacking an id key and a name is answered with failure rather than an error
        // message.
        mvc.perform(post(ROLE + "/operation/save").param("data", "[{\"roleCode\":\"" + unique("RN") + "\"}]")).andExpect(jsonPath("$.flag").value("failure"));
        mvc.perform(post(ROLE + "/operation/delete").contentType(MediaType.APPLICATION_JSON).content("[\"" + idOf(a) + "\"]")).andExpect(jsonPath("$.flag").value("success"));
        assertTrue(Store.find("sysRole", Map.of("roleCode", a)).isEmpty());
    }

    @Test
    void roleMembers() throws Exception
    {
        String role = newRole("成员角色", "1");
        String dept = newDept("成员部", "-1");
        String a = newUser(dept, "成员甲");
        String b = newUser(dept, "成员乙");
        String c = newUser(dept, "成员丙");
        String members = ROLE + "/operation/togetSysUserByPostitionId/" + role;
        // insertRoleuser splits ids on ";", while the V2 path takes one id in data; three members
        // follow in total.
        mvc.perform(post(ROLE + "/operation/insertRoleuser").param("ids", a + ";" + b).param("roleId", role)).andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(post(ROLE + "/operation/insertRoleuserV2").param("data", c).param("roleId", role)).andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(post(members).param("page", "1").param("rows", "10")).andExpect(jsonPath("$.records").value(3));
        // deleteRoleuser reads ids as a JSON array, so the text in the later call fails to parse
        // and is refused.
        mvc.perform(post(ROLE + "/operation/deleteRoleuser").param("ids", "[\"" + a + "\",\"" + c + "\"]").param("roleId", role)).andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(post(members).param("page", "1").param("rows", "10")).andExpect(jsonPath("$.records").value(1)).andExpect(jsonPath("$.rows[0].id").value(b));
        mvc.perform(post(ROLE + "/operation/deleteRoleuser").param("ids", "not json").param("roleId", role)).andExpect(jsonPath("$.flag").value("failure"));
        // Empty ids still succeed but add no one, so the count stays at 1.
        mvc.perform(post(ROLE + "/operation/insertRoleuser").param("ids", "").param("roleId", role)).andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(post(members).param("page", "1").param("rows", "10")).andExpect(jsonPath("$.records").value(1));
    }

    @Test
    void exportRoles() throws Exception
    {
        String mine = newRole("本应用角色", "1");
        newRole("他应用角色", "2");
        // Marks only the app-1 role invalid, so the export must render validFlag "0" as text.
        Store.get("sysRole", mine).put("validFlag", "0");
        String fields = "[{\"name\":\"roleName\",\"label\":\"角色名称\"},{\"name\":\"validFlag\",\"label\":\"有效\"},{\"name\":\"usageModifier\",\"label\":\"使用\"}]";
        // With appId 1 and no row-number column, row 0 holds the labels and the app-2 role is left
        // out.
        List<List<String>> server = sheet(get(ROLE + "/exportServer").param("dataGridFields", fields).param("hasRowNum", "false").param("appId", "1"));
        assertEquals(Arrays.asList("角色名称", "有效", "使用"), server.get(0));
        assertTrue(server.contains(Arrays.asList("本应用角色", "无效", "公共使用")), server.toString());
        assertTrue(server.stream().noneMatch(row -> row.contains("他应用角色")));
        List<List<String>> client = sheet(get(ROLE + "/exportClient").param("dataGridFields", fields).param("datas", "[{\"roleName\":\"页面角色\",\"validFlag\":\"1\"}]"));
        // The client export copies posted values unmapped: "1" stays "1", and the absent
        // usageModifier becomes an empty cell.
        assertEquals(Arrays.asList("页面角色", "1", ""), client.get(1));
    }
}
