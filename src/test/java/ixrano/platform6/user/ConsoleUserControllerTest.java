/*
 * Tests the console user controller across its features: creating, editing and deleting users,
 * paged listing by department with keyword and status filters, password reset, activation, change
 * and policy, department and role links, per-org secret levels, the lock log, Excel exports, and
 * pinyin rebuilding. Users and departments come from the UserFixtures helpers; state is checked
 * and sometimes changed directly in the Store. accountOperations resets every password, admin's
 * included, so it restores admin's stored password in a finally block.
 */
package ixrano.platform6.user;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import stub.backend.Store;

class ConsoleUserControllerTest extends UserFixtures
{
    private static final String USER = "/platform/console/user";

    private static final String LIST = USER + "/operation/getSysUsersByPage";

    /**
     * Builds the tree-node JSON passed as "param" so the list shows only users of that department.
     */
    private static String node(String deptId)
    {
        return "{\"id\":\"" + deptId + "\",\"nodeType\":\"dept\"}";
    }

    @Test
    void manageUsers() throws Exception
    {
        String dept = newDept("用户部", "-1");
        String id = unique("u");
        mvc.perform(get(USER + "/toSysUserManage")).andExpect(view().name("avicit/platform6/console/user/consoleUserManage"))
                .andExpect(request().attribute("url", "console/user"));
        // The insert form exposes the department's name under deptCode, maxSize as a long 512, and
        // isAdmin true for the logged-in admin.
        mvc.perform(get(USER + "/operation/insert/null").param("deptId", dept)).andExpect(view().name("avicit/platform6/console/user/consoleUserinsert"))
                .andExpect(request().attribute("deptCode", "用户部")).andExpect(model().attribute("maxSize", 512L)).andExpect(model().attribute("isAdmin", true));
        // An insert with an id and login name chosen by the client.
        mvc.perform(post(USER + "/operation/save").param("type", "insert").param("data", "{\"id\":\"" + id + "\",\"loginName\":\"" + id + "\",\"name\":\"王五\",\"deptId\":\"" + dept + "\"}"))
                .andExpect(jsonPath("$.flag").value("success"));
        newUser(dept, "赵六");
        // Both users are listed; each row carries its department name, and isChiefDept 1 marks the
        // user's main department link.
        mvc.perform(get(LIST).param("page", "1").param("rows", "10").param("param", node(dept))).andExpect(jsonPath("$.records").value(2))
                .andExpect(jsonPath("$.rows[0].deptName").value("用户部")).andExpect(jsonPath("$.rows[0].isChiefDept").value("1"));
        // The name keyword 王 matches only 王五.
        mvc.perform(get(LIST).param("page", "1").param("rows", "10").param("param", node(dept)).param("keyWord", "{\"name\":\"王\"}"))
                .andExpect(jsonPath("$.records").value(1)).andExpect(jsonPath("$.rows[0].id").value(id));

        // The edit type is lowercase "edit"; fields it does not send, such as loginName, keep
        // their values.
        mvc.perform(post(USER + "/operation/save").param("type", "edit").param("data", "{\"id\":\"" + id + "\",\"name\":\"王五五\",\"lastPasswordDate\":\"2026-01-01\"}"))
                .andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(get(USER + "/operation/edit/" + id)).andExpect(view().name("avicit/platform6/console/user/consoleUseredit"))
                .andExpect(model().attribute("consoleUser", hasProperty("name", is("王五五"))));
        assertEquals(id, Store.get("sysUser", id).get("loginName"));

        // A save with no "type" parameter answers 400.
        mvc.perform(post(USER + "/operation/save").param("data", "{}")).andExpect(status().isBadRequest());
        // An unknown type answers success but writes nothing, so no user "nobody" appears.
        mvc.perform(post(USER + "/operation/save").param("type", "other").param("data", "{\"id\":\"nobody\"}")).andExpect(jsonPath("$.flag").value("success"));
        assertNull(Store.get("sysUser", "nobody"));
        // Unparsable data gives flag "failure".
        mvc.perform(post(USER + "/operation/save").param("type", "insert").param("data", "{bad")).andExpect(jsonPath("$.flag").value("failure"));

        // Deleting the user also removes its department links, as the empty link lookup shows.
        mvc.perform(post(USER + "/operation/delete").contentType(MediaType.APPLICATION_JSON).content("[\"" + id + "\"]")).andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(get(LIST).param("page", "1").param("rows", "10").param("param", node(dept))).andExpect(jsonPath("$.records").value(1));
        assertTrue(Store.find("sysUserDeptPosition", Map.of("userId", id)).isEmpty());
    }

    @Test
    void centralControlPageCallsTheUserPaths() throws Exception
    {
        // The central-control page points at the same console/user paths.
        mvc.perform(get(USER + "/toccSysUserManage")).andExpect(request().attribute("url", "console/user"));
    }

    @Test
    void statusSearchMapsToTheLockFlag() throws Exception
    {
        String dept = newDept("锁定部", "-1");
        String open = newUser(dept, "甲");
        String locked = newUser(dept, "乙");
        Store.get("sysUser", locked).put("userLocked", "1");
        // Status "0" picks the unlocked user and "lock" the locked one.
        mvc.perform(get(LIST).param("page", "1").param("rows", "10").param("param", node(dept)).param("searchdatapara", "{\"status\":\"0\"}"))
                .andExpect(jsonPath("$.records").value(1)).andExpect(jsonPath("$.rows[0].id").value(open));
        mvc.perform(get(LIST).param("page", "1").param("rows", "10").param("param", node(dept)).param("searchdatapara", "{\"status\":\"lock\"}"))
                .andExpect(jsonPath("$.records").value(1)).andExpect(jsonPath("$.rows[0].id").value(locked));
        // After the open user's status is set to "0", status "1" returns only the locked user, so
        // this value is matched against the status field rather than the lock flag.
        Store.get("sysUser", open).put("status", "0");
        mvc.perform(get(LIST).param("page", "1").param("rows", "10").param("param", node(dept)).param("searchdatapara", "{\"status\":\"1\"}"))
                .andExpect(jsonPath("$.records").value(1)).andExpect(jsonPath("$.rows[0].id").value(locked));
    }

    @Test
    void accountOperations() throws Exception
    {
        String dept = newDept("账号部", "-1");
        String a = newUser(dept, "甲");
        String b = newUser(dept, "乙");
        Store.get("sysUser", b).put("userLocked", "1");
        // ids is a comma-separated list; result 0 means success, and afterwards the user can log
        // in with the default reset password.
        mvc.perform(get(USER + "/resetPassword").param("ids", a + "," + b)).andExpect(jsonPath("$.result").value(0));
        assertNotNull(login(a, "Ixrano@123"));
        // Activation sets lastPasswordDate, setValidFlag sets status to "0", and unlocking sets
        // userLocked to "0".
        mvc.perform(get(USER + "/activationPassword").param("ids", a)).andExpect(jsonPath("$.result").value(0));
        assertNotNull(Store.get("sysUser", a).get("lastPasswordDate"));
        mvc.perform(get(USER + "/setValidFlag").param("ids", a)).andExpect(jsonPath("$.result").value(0));
        assertEquals("0", Store.get("sysUser", a).get("status"));
        mvc.perform(get(USER + "/doUnLockSysUser").param("ids", b)).andExpect(jsonPath("$.result").value(0));
        assertEquals("0", Store.get("sysUser", b).get("userLocked"));
        // An empty ids value answers result 1 with a message; a request with no ids at all also
        // answers result 1.
        mvc.perform(get(USER + "/resetPassword").param("ids", "")).andExpect(jsonPath("$.result").value(1)).andExpect(jsonPath("$.msg").value("参数不正确！"));
        mvc.perform(get(USER + "/doUnLockSysUser")).andExpect(jsonPath("$.result").value(1));

        // resetAllPassword resets admin too, so its stored password is kept here and put back in
        // the finally block for the later logins of other tests.
        Object adminPassword = Store.get("sysUser", "admin").get("password");
        try
        {
            mvc.perform(get(USER + "/resetAllPassword")).andExpect(jsonPath("$.result").value(0));
            // After the reset, b logs in with the default password and no longer with
            // ADMIN_PASSWORD.
            assertNotNull(login(b, "Ixrano@123"));
            assertNull(login(b, ADMIN_PASSWORD));
        }
        finally
        {
            Store.get("sysUser", "admin").put("password", adminPassword);
        }
    }

    @Test
    void changePasswordsAndReadThePolicy() throws Exception
    {
        String u = newUser(newDept("密码部", "-1"), "丙");
        // A wrong old password answers with an "f" key instead of "s".
        mvc.perform(get(USER + "/" + u + "/changePassword").param("oldPassword", "wrong").param("newPassword", "New@1234")).andExpect(jsonPath("$.f").exists());
        // Users made by newUser start with ADMIN_PASSWORD; the spaces around the new password are
        // trimmed, as the login with the trimmed value shows.
        mvc.perform(get(USER + "/" + u + "/changePassword").param("oldPassword", ADMIN_PASSWORD).param("newPassword", " New@1234 "))
                .andExpect(jsonPath("$.s").value("修改密码成功"));
        assertNotNull(login(u, "New@1234"));
        // The admin variant needs no old password; an unknown user gets 用户不存在.
        mvc.perform(get(USER + "/" + u + "/changePasswordbyadmin").param("newPassword", "Admin@999")).andExpect(jsonPath("$.s").value("修改密码成功"));
        assertNotNull(login(u, "Admin@999"));
        mvc.perform(get(USER + "/nobody/changePasswordbyadmin").param("newPassword", "x")).andExpect(jsonPath("$.f").value("用户不存在"));
        // Leaving out oldPassword answers 400.
        mvc.perform(get(USER + "/" + u + "/changePassword").param("newPassword", "x")).andExpect(status().isBadRequest());

        // lastPasswordDate is stored as epoch milliseconds; sysPsw must show the expiry date,
        // which is this date plus the 90-day period given in howLongModify.
        Store.get("sysUser", u).put("lastPasswordDate", 1767225600000L);
        mvc.perform(get(USER + "/" + u + "/getChangeSelfPasswordVo")).andExpect(jsonPath("$.minlength").value("8")).andExpect(jsonPath("$.howLongModify").value("90"))
                .andExpect(jsonPath("$.sysPsw", containsString("2026-04-01")));
    }

    @Test
    void departmentsAndPositionsOfAUser() throws Exception
    {
        String from = newDept("原部门", "-1");
        String to = newDept("新部门", "-1");
        String u = newUser(from, "丁");
        mvc.perform(get(USER + "/toDeptList").param("id", u)).andExpect(view().name("avicit/platform6/console/user/deptlistManage")).andExpect(model().attribute("id", u));
        // json runs the request and parses its JSON body into a map.
        Map<String, Object> rows = json(get(USER + "/getMapDept").param("id", u));
        @SuppressWarnings("unchecked")
        Map<String, Object> link = ((List<Map<String, Object>>) rows.get("rows")).get(0);
        assertEquals("原部门", link.get("deptName"));
        assertEquals("ORG_ROOT", link.get("orgIdentityId"));
        // A row with an empty id adds a second, non-chief link.
        mvc.perform(post(USER + "/saveMapDept").param("userId", u).param("data", "[{\"id\":\"\",\"deptId\":\"" + to + "\",\"isChiefDept\":\"0\"}]"))
                .andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(get(USER + "/getMapDept").param("id", u)).andExpect(jsonPath("$.rows.length()").value(2));
        // Deleting takes link ids, not department ids, so only the new department stays linked.
        mvc.perform(post(USER + "/deleteMapDept").contentType(MediaType.APPLICATION_JSON).content("[\"" + link.get("id") + "\"]")).andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(get(USER + "/getMapDept").param("id", u)).andExpect(jsonPath("$.rows.length()").value(1)).andExpect(jsonPath("$.rows[0].deptId").value(to));

        String v = newUser(from, "戊");
        // The batch move replaces the user's link to the old department with one to the new
        // department.
        mvc.perform(get(USER + "/saveBatchMoveDept").param("userIds", v).param("oldDeptIds", from).param("newDeptId", to)).andExpect(jsonPath("$.result").value(0));
        mvc.perform(get(USER + "/getMapDept").param("id", v)).andExpect(jsonPath("$.rows[0].deptId").value(to));

        // An empty id answers a bare {}; an empty userId on save fails, and a batch move without
        // oldDeptIds answers a message.
        mvc.perform(get(USER + "/getMapDept").param("id", "")).andExpect(content().string("{}"));
        mvc.perform(post(USER + "/saveMapDept").param("userId", "").param("data", "[]")).andExpect(jsonPath("$.flag").value("failure"));
        mvc.perform(get(USER + "/saveBatchMoveDept").param("userIds", v).param("newDeptId", to)).andExpect(jsonPath("$.msg").value("处理失败，部门参数不正确！"));
    }

    @Test
    void savingDepartmentsAnswersTheChiefOne() throws Exception
    {
        String first = newDept("一部", "-1");
        String second = newDept("二部", "-1");
        String u = newUser(first, "己");
        String linkId = (String) Store.find("sysUserDeptPosition", Map.of("userId", u)).get(0).get("id");
        // The first link is demoted through its link id and a new chief link is added; the
        // response returns the chief row's department, position and manager fields.
        mvc.perform(post(USER + "/saveMapDept").param("userId", u).param("data", "[{\"id\":\"" + linkId + "\",\"deptId\":\"" + first + "\",\"deptName\":\"一部\",\"isChiefDept\":\"0\"},"
                + "{\"id\":\"\",\"deptId\":\"" + second + "\",\"deptName\":\"二部\",\"positionId\":\"P9\",\"positionName\":\"岗九\",\"isChiefDept\":\"1\",\"isManager\":\"1\"}]"))
                .andExpect(jsonPath("$.flag").value("success")).andExpect(jsonPath("$.deptId").value(second)).andExpect(jsonPath("$.deptName").value("二部"))
                .andExpect(jsonPath("$.positionId").value("P9")).andExpect(jsonPath("$.positionName").value("岗九")).andExpect(jsonPath("$.isManager").value("1"));
        // The Store now marks the second department as chief.
        mvc.perform(get(USER + "/getMapDept").param("id", u)).andExpect(jsonPath("$.rows[?(@.isChiefDept == '1')].deptId").value(second));
    }

    @Test
    void rolesOfAUser() throws Exception
    {
        String u = newUser(newDept("角色部", "-1"), "庚");
        Map<String, Object> role = Store.insertNew("sysRole", Map.of("roleCode", unique("R"), "roleName", "角色甲", "roleType", "1", "validFlag", "1", "usageModifier", "0",
                "orgIdentity", "ORG_ROOT", "sysApplicationId", "1"));
        mvc.perform(get(USER + "/toRoleList").param("id", u)).andExpect(view().name("avicit/platform6/console/user/rolelistManage")).andExpect(model().attribute("id", u));
        // Here "data" is a plain role id, not JSON.
        mvc.perform(post(USER + "/saveMapRole").param("userId", u).param("data", (String) role.get("id"))).andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(post(USER + "/getMapUserRole").param("id", u)).andExpect(jsonPath("$.rows.length()").value(1)).andExpect(jsonPath("$.rows[0].roleName").value("角色甲"))
                .andExpect(jsonPath("$.rows[0].sysRoleId").value(role.get("id"))).andExpect(jsonPath("$.rows[0].orgIdentity").value("ORG_ROOT"));
        // Removal takes the userId as a parameter and the role ids, not link ids, in the body.
        mvc.perform(post(USER + "/deleteMapRole").param("userId", u).contentType(MediaType.APPLICATION_JSON).content("[\"" + role.get("id") + "\"]"))
                .andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(post(USER + "/getMapUserRole").param("id", u)).andExpect(jsonPath("$.rows.length()").value(0));
        // An empty id answers {}, and saving with an empty userId fails.
        mvc.perform(post(USER + "/getMapUserRole").param("id", "")).andExpect(content().string("{}"));
        mvc.perform(post(USER + "/saveMapRole").param("userId", "").param("data", "x")).andExpect(jsonPath("$.flag").value("failure"));
    }

    @Test
    void secretLevelsPerOrg() throws Exception
    {
        String u = newUser(newDept("密级部", "-1"), "辛");
        String org = unique("ORG");
        // An org flagged isMulOrg Y is offered in the user's multiOrgList.
        Store.insert("sysOrg", Map.of("id", org, "orgIdentity", org, "orgName", "兼职机构", "parentOrgId", "ORG_ROOT", "isMulOrg", "Y", "validFlag", "1"));
        mvc.perform(get(USER + "/toOrgSecretList/" + u)).andExpect(view().name("avicit/platform6/console/user/orgSecretListManage"))
                .andExpect(model().attribute("multiOrgList", containsString("\"" + org + "\":\"兼职机构\"")));
        mvc.perform(post(USER + "/saveUserOrgSecret").param("userId", u).param("data", "[{\"id\":\"\",\"orgId\":\"" + org + "\",\"secretLevel\":\"2\"}]"))
                .andExpect(jsonPath("$.flag").value("success"));
        String id = (String) Store.find("sysUserSecret", Map.of("userId", u)).get(0).get("id");
        // Saving with the existing row id updates that row's level to 3 instead of adding a second
        // row.
        mvc.perform(post(USER + "/saveUserOrgSecret").param("userId", u).param("data", "[{\"id\":\"" + id + "\",\"orgId\":\"" + org + "\",\"secretLevel\":\"3\"}]"))
                .andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(get(USER + "/getUserOrgSecret").param("id", u)).andExpect(jsonPath("$.rows.length()").value(1)).andExpect(jsonPath("$.rows[0].secretLevel").value("3"));
        // Secret rows are deleted by their own ids; an empty userId on save fails.
        mvc.perform(post(USER + "/deleteUserOrgSecret").contentType(MediaType.APPLICATION_JSON).content("[\"" + id + "\"]")).andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(get(USER + "/getUserOrgSecret").param("id", u)).andExpect(jsonPath("$.rows.length()").value(0));
        mvc.perform(post(USER + "/saveUserOrgSecret").param("userId", "").param("data", "[]")).andExpect(jsonPath("$.flag").value("failure"));
    }

    @Test
    void adminIsOfferedItsOrgAndNamedLevels() throws Exception
    {
        // Admin is offered its own org, and the level list maps 1 to 非密.
        mvc.perform(get(USER + "/toOrgSecretList/admin")).andExpect(model().attribute("multiOrgList", containsString("\"ORG_ROOT\":\"集团总部\"")))
                .andExpect(model().attribute("secretList", containsString("\"1\":\"非密\"")));
    }

    @Test
    void lockLog() throws Exception
    {
        // lockSize is a Long here; admin has one lock entry, recorded from 127.0.0.1.
        mvc.perform(get(USER + "/toUserLockJsp").param("id", "admin")).andExpect(view().name("avicit/platform6/console/user/queryLockLog"))
                .andExpect(model().attribute("username", "admin")).andExpect(model().attribute("lockSize", 1L));
        mvc.perform(post(USER + "/admin/getUserLockLog").param("page", "1").param("rows", "10")).andExpect(jsonPath("$.records").value(1))
                .andExpect(jsonPath("$.rows[0].ip").value("127.0.0.1"));
        String u = newUser(newDept("日志部", "-1"), "壬");
        // A user with no lock entries gives total 0.
        mvc.perform(post(USER + "/" + u + "/getUserLockLog").param("page", "1").param("rows", "10")).andExpect(jsonPath("$.total").value(0));
    }

    @Test
    void aUserWithoutNumberHasNoLocks() throws Exception
    {
        String u = newUser(newDept("无号部", "-1"), "癸");
        Store.get("sysUser", u).remove("no");
        // A user without "no" gets lockSize as the Integer 0; equals-based matching makes the type
        // part of the check, unlike the Long expected for admin.
        mvc.perform(get(USER + "/toUserLockJsp").param("id", u)).andExpect(model().attribute("lockSize", 0));
    }

    @Test
    void exportUsers() throws Exception
    {
        String fields = "[{\"name\":\"name\",\"label\":\"姓名\"},{\"name\":\"sex\",\"label\":\"性别\"},{\"name\":\"status\",\"label\":\"状态\"},"
                + "{\"name\":\"isChiefDept\",\"label\":\"主部门\"},{\"name\":\"consoleType\",\"label\":\"类型\"},{\"name\":\"deptName\",\"label\":\"部门\"}]";
        // The content type is Excel, and the file name travels URL-encoded in Content-Disposition.
        mvc.perform(get(USER + "/exportClient").param("fileName", "用户").param("dataGridFields", fields).param("datas", "[]"))
                .andExpect(content().contentTypeCompatibleWith("application/vnd.ms-excel")).andExpect(header().string("Content-Disposition", containsString("%E7%94%A8%E6%88%B7.xls")));
        // unContainFields drops the deptName column; HTML is stripped, so the a tag yields its
        // title and the font tag its text.
        List<List<String>> client = sheet(get(USER + "/exportClient").param("dataGridFields", fields).param("unContainFields", "deptName")
                .param("datas", "[{\"name\":\"<a title='癸'>x</a>\",\"sex\":\"2\",\"status\":\"1\",\"isChiefDept\":\"0\",\"consoleType\":\"<font color=red>前台用户</font>\"}]"));
        // Codes become labels: sex 2→女, status 1→有效用户, isChiefDept 0→兼职部门.
        assertEquals(Arrays.asList(Arrays.asList("姓名", "性别", "状态", "主部门", "类型"), Arrays.asList("癸", "女", "有效用户", "兼职部门", "前台用户")), client);

        String u = newUser(newDept("导出部", "-1"), "导出人");
        List<List<String>> server = sheet(get(USER + "/exportServer").param("dataGridFields", fields));
        // The server export adds a 序号 column first, which the row check below skips through
        // subList(1, …).
        assertEquals(Arrays.asList("序号", "姓名", "性别", "状态", "主部门", "类型", "部门"), server.get(0));
        // A fixture user is shown as 男, 有效用户, 主部门 and 后台用户.
        assertTrue(server.stream().anyMatch(row -> row.subList(1, row.size()).equals(Arrays.asList("导出人", "男", "有效用户", "主部门", "后台用户", "导出部"))), server.toString());
        Store.rows("sysUserDeptPosition").removeIf(link -> u.equals(link.get("userId")));
        // Once the user's department links are removed, the server export no longer lists them, so
        // it only reaches users through those links.
        assertTrue(sheet(get(USER + "/exportServer").param("dataGridFields", fields)).stream().noneMatch(row -> row.contains("导出人")));
    }

    @Test
    void orgNameAndPinyinFields() throws Exception
    {
        // The org name is answered as plain text, not JSON.
        mvc.perform(get(USER + "/getOrgNameByid").param("orgId", "ORG_ROOT")).andExpect(content().string("集团总部"));
        String u = newUser(newDept("拼音部", "-1"), "张三丰");
        mvc.perform(post(USER + "/operation/initUserPinYin").contentType(MediaType.APPLICATION_JSON).content("[\"" + u + "\"]")).andExpect(jsonPath("$.flag").value("success"));
        assertEquals("zhangsanfeng", Store.get("sysUser", u).get("namePinyin"));
        // namePinyin holds the full pinyin of 张三丰 and namePy its initials.
        assertEquals("zsf", Store.get("sysUser", u).get("namePy"));
    }
}
