/*
 * Drives login and logout through the console's controllers against the Backend's data: the form
 * login and the session values it stores, failed logins, a locked user, the two CAS entries,
 * logout and which sessions it ends, and the licence page. Each test begins with the admin cookie
 * from ConsoleTestBase, so the session checks read the session that setup created.
 */
package ixrano.platform6.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import ixrano.platform6.ConsoleTestBase;
import ixrano.platform6.api.session.dto.SecurityUser;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.core.filter.session.RedisSessionService;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import stub.backend.Store;

class LoginTest extends ConsoleTestBase
{
    @Test
    void formLoginFillsTheSessionAndWrongPasswordsGoBack() throws Exception
    {
        // Without a cookie the login page renders the login view with sanYuanEnable false.
        mvc.perform(MockMvcRequestBuilders.get("/platform/login").servletPath("/platform")).andExpect(view().name("login/console/login")).andExpect(model().attribute("sanYuanEnable", false));

        // Read straight from RedisSessionService by the cookie value, so these checks see exactly
        // what the login stored.
        Map<String, Object> session = RedisSessionService.getInstance().load(admin.getValue());
        assertEquals("admin", session.get("userId"));
        assertEquals("DEPT_ROOT", session.get("deptId"));
        assertEquals("ORG_ROOT", session.get("CURRENT_ORG_IDENTITY"));
        assertEquals("系统管理部", session.get("CURRENT_DEPT_TL"));
        assertEquals("zh_CN", session.get("CURRENT_LANGUAGE"));
        assertEquals(Boolean.TRUE, session.get("USER_ADMIN"));
        assertEquals("index", session.get("CURRENT_INDEX"));
        assertEquals("DEPT_ROOT", ((SysDept) session.get("CURRENT_DEPT")).getId());
        assertEquals("DEPT_ROOT", ((SysUser) session.get("CURRENT_LOGINUSER")).getAttribute05());
        SecurityUser securityUser = (SecurityUser) session.get("CURRENT_LOGINUSER_SECURITY");
        assertEquals("系统管理部", securityUser.getUser().getDeptName());
        assertNotNull(securityUser.getCurrentLoginDateTime());
        assertNotNull(session.get("logoConfigDTO"));
        // With admin's cookie the same URL goes to the index view, matching the stored
        // CURRENT_INDEX.
        mvc.perform(MockMvcRequestBuilders.get("/platform/login").servletPath("/platform").cookie(admin)).andExpect(view().name("index"));

        // A wrong password and an empty user name both leave no userId in any session, so login
        // returns null.
        assertNull(login("admin", "wrong"));
        assertNull(login("", ADMIN_PASSWORD));
        // A failed form login redirects back to /login.
        mvc.perform(MockMvcRequestBuilders.post("/platform/admin/login").servletPath("/platform").param("username_", "admin").param("password_", encrypt("wrong")))
                .andExpect(redirectedUrl("/login"));
        // The login URL accepts only POST.
        mvc.perform(MockMvcRequestBuilders.get("/platform/admin/login").servletPath("/platform")).andExpect(status().isMethodNotAllowed());
    }

    @Test
    void lockedOrInvalidUsersCannotLogIn() throws Exception
    {
        // The test relies on Store.get returning the row map the Backend serves, so the put
        // changes what the login reads; the finally block resets it so later tests in the same JVM
        // can still log in as admin.
        Map<String, Object> user = Store.get("sysUser", "admin");
        user.put("userLocked", "1");
        try
        {
            assertNull(login("admin", ADMIN_PASSWORD));
        }
        finally
        {
            user.put("userLocked", "0");
        }
    }

    @Test
    void casLoginRedirectsToTheSourceUri() throws Exception
    {
        // The CAS form entry takes the user name DES-encrypted in ECB mode and Base64-encoded; DES
        // needs an 8-byte key.
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("cas6des8".getBytes(StandardCharsets.UTF_8), "DES"));
        String name = Base64.getEncoder().encodeToString(des.doFinal("admin".getBytes(StandardCharsets.UTF_8)));
        // sourceQueryString is URL-encoded and uses ";;;;" where "&" belongs: it decodes to
        // "a=1;;;;b=2", which the redirect turns into "a=1&b=2".
        mvc.perform(MockMvcRequestBuilders.post("/platform/caslogin").servletPath("/platform").param("username_", name).param("sourceURI", "/platform/login")
                .param("sourceQueryString", "a%3D1%3B%3B%3B%3Bb%3D2")).andExpect(redirectedUrl("/platform/login?a=1&b=2"));
        // The header entry takes the user name in clear; a known user is sent to sourceURI, an
        // unknown one back to /login.
        mvc.perform(MockMvcRequestBuilders.get("/platform/casloginHttpHeader").servletPath("/platform").param("username_", "admin").param("sourceURI", "/platform/login"))
                .andExpect(redirectedUrl("/platform/login"));
        mvc.perform(MockMvcRequestBuilders.get("/platform/casloginHttpHeader").servletPath("/platform").param("username_", "nobody").param("sourceURI", "/platform/login"))
                .andExpect(redirectedUrl("/login"));
    }

    @Test
    void logoutEndsTheSession() throws Exception
    {
        mvc.perform(get("/platform/admin/logout")).andExpect(redirectedUrl("/login/console/logout_forCas.jsp"));
        // Logout removes the session from Redis, not only the cookie.
        assertNull(RedisSessionService.getInstance().load(admin.getValue()));
        // The old cookie now matches no session, so a protected URL redirects to the login page.
        String next = mvc.perform(get("/platform/onlineuser/h5OnlineUserController/getOnlineUserTotal")).andExpect(status().is3xxRedirection())
                .andReturn().getResponse().getRedirectedUrl();
        assertTrue(next.endsWith("/platform/login"));
    }

    /** A second, shorter session cookie on the logout ends no other session */
    @Test
    void logoutLeavesOtherSessionsAlone() throws Exception
    {
        Cookie other = login("admin", ADMIN_PASSWORD);
        // The other session's cookie value cut to its first 31 characters matches no session, so
        // this logout must leave that session in Redis.
        mvc.perform(get("/platform/admin/logout").cookie(new Cookie(RedisSessionService.COOKIE, other.getValue().substring(0, 31))));
        assertNotNull(RedisSessionService.getInstance().load(other.getValue()));
    }

    @Test
    void licenceInformationNeedsAnInstalledLicence()
    {
        // Without an installed licence the page fails with an exception, which MockMvc passes out
        // of perform.
        assertThrows(Exception.class, () -> mvc.perform(get("/platform/show/1")));
    }
}
