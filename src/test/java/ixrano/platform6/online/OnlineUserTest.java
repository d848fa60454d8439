/*
 * Tests the online-user endpoints against real logins. Before each test, two fresh users are
 * stored, linked to the root department, and logged in, giving one session cookie each. Tests then
 * filter and page the online list, count and look up sessions, change a stored session so the
 * department filter drops it, and force a session off. The random name shared by both users is the
 * filter that keeps other sessions out of the counts.
 */
package ixrano.platform6.online;

import static org.hamcrest.Matchers.greaterThanOrEqualTo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import ixrano.platform6.ConsoleTestBase;
import ixrano.platform6.api.session.dto.SecurityUser;
import ixrano.platform6.core.filter.session.RedisSessionService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import stub.backend.Store;

class OnlineUserTest extends ConsoleTestBase
{
    private static final String LIST = "/platform/onlineuser/h5OnlineUserController/getOnlineUserListByPage";

    /**
     * Random per test; both users' ids, login names and display names start with it.
     */
    private String name;

    /**
     * Session cookies of the two users; their values also key their sessions in
     * RedisSessionService.
     */
    private Cookie first;

    private Cookie second;

    /** two users of this test, logged in */
    @BeforeEach
    void logInTwoUsers() throws Exception
    {
        // Eight characters of a UUID give each test its own users, so the userName filter counts
        // only these two.
        name = "online-" + UUID.randomUUID().toString().substring(0, 8);
        for (String suffix : new String[] {"a", "b"})
        {
            Map<String, Object> user = new HashMap<String, Object>();
            user.put("id", name + suffix);
            user.put("loginName", name + suffix);
            user.put("name", name + suffix);
            user.put("status", "1");
            user.put("userLocked", "0");
            // Copies admin's stored password so both users can log in with ADMIN_PASSWORD.
            user.put("password", Store.get("sysUser", "admin").get("password"));
            Store.insert("sysUser", user);
            Map<String, Object> link = new HashMap<String, Object>();
            link.put("userId", name + suffix);
            // The chief-department link to DEPT_ROOT supplies the department name that the list
            // filters on.
            link.put("deptId", "DEPT_ROOT");
            link.put("isChiefDept", "1");
            Store.insert("sysUserDeptPosition", link);
        }
        first = login(name + "a", ADMIN_PASSWORD);
        second = login(name + "b", ADMIN_PASSWORD);
    }

    @Test
    void listsWhoIsOnlineWithFiltersAndPaging() throws Exception
    {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // deptName 系统管理 matches 系统管理部, and with both dates set to today both sessions match.
        // result 0 marks success.
        mvc.perform(get(LIST).param("page", "1").param("rows", "10").param("userName", name).param("deptName", "系统管理")
                .param("startTime", today).param("endTime", today))
                .andExpect(jsonPath("$.result").value(0)).andExpect(jsonPath("$.records").value(2)).andExpect(jsonPath("$.rows.length()").value(2))
                .andExpect(jsonPath("$.rows[0].deptName").value("系统管理部"));
        // With rows 1, page 2 returns the second of the two sessions alone. Page 3 is past the end
        // and returns no rows, not an error.
        mvc.perform(get(LIST).param("page", "2").param("rows", "1").param("userName", name))
                .andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.page").value(2)).andExpect(jsonPath("$.rows.length()").value(1));
        mvc.perform(get(LIST).param("page", "3").param("rows", "1").param("userName", name)).andExpect(jsonPath("$.rows.length()").value(0));
        // An endTime before today excludes sessions that started today.
        mvc.perform(get(LIST).param("page", "1").param("rows", "10").param("userName", name).param("endTime", "2000-01-01"))
                .andExpect(jsonPath("$.records").value(0));
        // An unparseable date makes result 1 instead of an exception.
        mvc.perform(get(LIST).param("page", "1").param("rows", "10").param("startTime", "not a date")).andExpect(jsonPath("$.result").value(1));

        // At least three: the two sessions of this test plus at least one more.
        mvc.perform(get("/platform/onlineuser/h5OnlineUserController/getOnlineUserTotal")).andExpect(jsonPath("$.total", greaterThanOrEqualTo(3)));
        // The reported sessionId is the store key derived from the cookie value, not the raw
        // cookie value.
        mvc.perform(get("/platform/onlineuser/h5OnlineUserController/getPrinciplSessions").param("loginName", name + "a"))
                .andExpect(jsonPath("$.rows.length()").value(1)).andExpect(jsonPath("$.rows[0].name").value(name + "a"))
                .andExpect(jsonPath("$.rows[0].sessionId").value(RedisSessionService.getInstance().key(first.getValue())));
    }

    @Test
    void departmentFilterSkipsUsersWithoutADepartmentName() throws Exception
    {
        // The stored session is edited and then saved back so the next request sees the change.
        // The user without a deptName is skipped by the deptName filter, leaving 1 record.
        Map<String, Object> session = RedisSessionService.getInstance().load(first.getValue());
        ((SecurityUser) session.get("CURRENT_LOGINUSER_SECURITY")).getUser().setDeptName(null);
        RedisSessionService.getInstance().save(first.getValue(), session);
        mvc.perform(get(LIST).param("page", "1").param("rows", "10").param("userName", name).param("deptName", "系统管理"))
                .andExpect(jsonPath("$.result").value(0)).andExpect(jsonPath("$.records").value(1));
    }

    @Test
    void forcingASessionOffLogsItOutAndRecordsIt() throws Exception
    {
        String sessionId = RedisSessionService.getInstance().key(second.getValue());
        mvc.perform(get("/platform/onlineuser/h5OnlineUserController/deleteSession").param("sessionId", sessionId).param("userName", name + "b"))
                .andExpect(jsonPath("$.result").value(0));
        assertNull(RedisSessionService.getInstance().load(second.getValue()));
        // Built directly so the request carries the kicked user's cookie; the redirect shows that
        // session is gone.
        mvc.perform(MockMvcRequestBuilders.get("/platform/onlineuser/h5OnlineUserController/getOnlineUserTotal").servletPath("/platform").cookie(second)).andExpect(status().is3xxRedirection());
        // The forced logout is written to sysLog with the user's name in the content.
        assertTrue(Store.rows("sysLog").stream().anyMatch(row -> ("用户：" + name + "b被踢出！").equals(row.get("content"))));

        // Without a sessionId the endpoint answers result 1 with an error message.
        mvc.perform(get("/platform/onlineuser/h5OnlineUserController/deleteSession")).andExpect(jsonPath("$.result").value(1))
                .andExpect(jsonPath("$.msg").value("后台处理异常,SESSIONID 为空！"));
        // The other user's session survives the forced logout.
        assertEquals(name + "a", RedisSessionService.getInstance().load(first.getValue()).get("userId"));
    }
}
