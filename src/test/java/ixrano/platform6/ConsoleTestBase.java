/*
 * Sets up every console test: a static block starts the Backend server with port 0 and puts the
 * address it reports into the rest.host property, then before each test a MockMvc is built from
 * the web application context with the encoding, Redis session and Shiro filters in front and
 * admin logs in through the real login form. Subclasses send requests through get and post, which
 * add the /platform servlet path and admin's session cookie, or call login for a session of their
 * own.
 */
package ixrano.platform6;

import ixrano.platform6.core.filter.session.RedisSessionFilter;
import ixrano.platform6.core.filter.session.RedisSessionService;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.Filter;
import javax.servlet.http.Cookie;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.CharacterEncodingFilter;

import stub.backend.Backend;

/**
 * The console as web.xml joins it (encoding, Redis session and Shiro filters before the dispatcher at /platform/*),
 * with the back-end stand-in started in this JVM; each test starts logged in as admin.
 */
@SpringJUnitWebConfig(locations = "classpath:spring/applicationContext.xml")
public abstract class ConsoleTestBase
{
    public static final String ADMIN_PASSWORD = "Admin@123";

    /**
     * Runs once per JVM when the class initializes, before any test instance exists and so before
     * Spring loads the context for it; beans that read rest.host therefore see the Backend's
     * address.
     */
    static
    {
        try
        {
            System.setProperty("rest.host", "http://127.0.0.1:" + Backend.start(0));
        }
        catch (Exception e)
        {
            // A static initializer can't throw a checked exception, so a failed start is wrapped;
            // the class then fails to initialize and every subclass test errors.
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    private WebApplicationContext context;

    /**
     * MockMvc does not read web.xml, so the Shiro filter is fetched as the Spring bean named
     * shiroFilter and added by hand.
     */
    @Autowired
    @Qualifier("shiroFilter")
    private Filter shiroFilter;

    protected MockMvc mvc;

    /**
     * Session cookie of the admin login made before each test; get and post attach it.
     */
    protected Cookie admin;

    @BeforeEach
    void startConsole() throws Exception
    {
        // Filters run in the order given; the true flag makes CharacterEncodingFilter force UTF-8
        // on the response as well as the request.
        mvc = MockMvcBuilders.webAppContextSetup(context).addFilters(new CharacterEncodingFilter("UTF-8", true), new RedisSessionFilter(), shiroFilter).build();
        // A fresh login per test means a test that logs out or changes its session leaves the next
        // test unaffected.
        admin = login("admin", ADMIN_PASSWORD);
    }

    /** Logs in with the login form; the session cookie, or null when the login failed */
    protected Cookie login(String loginName, String password) throws Exception
    {
        Cookie cookie = mvc.perform(MockMvcRequestBuilders.post("/platform/admin/login").servletPath("/platform")
                .param("username_", loginName).param("password_", encrypt(password))).andReturn().getResponse().getCookie(RedisSessionService.COOKIE);
        // A returned cookie is not proof of success: only a stored session holding userId counts,
        // so a failed login yields null whether or not a cookie came back.
        Map<String, Object> session = cookie == null ? null : RedisSessionService.getInstance().load(cookie.getValue());
        return session != null && session.containsKey("userId") ? cookie : null;
    }

    protected MockHttpServletRequestBuilder get(String url)
    {
        return MockMvcRequestBuilders.get(url).servletPath("/platform").cookie(admin);
    }

    protected MockHttpServletRequestBuilder post(String url)
    {
        return MockMvcRequestBuilders.post(url).servletPath("/platform").cookie(admin);
    }

    /** What the login page does to the password before posting it */
    protected static String encrypt(String password) throws Exception
    {
        // The same bytes serve as the AES key and the CBC IV, so they must be 16 bytes, the AES
        // block size; the Base64 of the padded ciphertext is what the password field carries.
        byte[] key = "PLACEHOLDERKEY16".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
    }
}
