/*
 * Serves the Shiro-based login and logout endpoints: a login page view, a form login that decrypts
 * the submitted password, two CAS logins that redirect to a source URI, a logout that also expires
 * the Redis session, and a license info endpoint. Each login handler builds an
 * IxranoUsernamePasswordToken and passes it, with the subject, request and response, through the
 * IxranoSubject.$AuthRegistry() builder, whose authSubject call signals failure by throwing, which
 * sends the browser to /login. On success the form login and the POST CAS login call getThemeSkin,
 * which fetches the logo config over REST into the session. The form login stores its chosen view
 * as the session attribute CURRENT_INDEX, which the /login page later reuses for a user who is
 * already logged in.
 */
package ixrano.platform6.msystem.login.controller;

import ixrano.platform6.api.logo.dto.LogoConfigDTO;
import ixrano.platform6.api.sanyuan.SanYuanAPI;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysshirolog.impl.AfterLoginSessionProcess;
import ixrano.platform6.api.sysshirolog.impl.IxranoSubject;
import ixrano.platform6.api.sysshirolog.impl.LogUserHolder;
import ixrano.platform6.api.sysshirolog.impl.LoginLogUtils;
import ixrano.platform6.api.sysshirolog.impl.SanYuanCheckProcess;
import ixrano.platform6.api.sysshirolog.impl.SecurityLogServiceImpl;
import ixrano.platform6.api.sysshirolog.intercept.SecurityInterceptor;
import ixrano.platform6.api.sysshirolog.token.IxranoUsernamePasswordToken;
import ixrano.platform6.api.sysshirolog.utils.HttpRequestResponseHolder;
import ixrano.platform6.api.sysshirolog.utils.SecurityUtil;
import ixrano.platform6.commons.utils.AesEncryptUtil;
import ixrano.platform6.commons.utils.DESUtils;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.commons.utils.SerializeUtil;
import ixrano.platform6.core.filter.session.RedisSessionService;
import ixrano.platform6.core.properties.PlatformProperties;
import ixrano.platform6.core.redis.RedisTemplate;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.LogBase;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.spring.SpringFactory;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.GenericType;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.util.WebUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPipeline;

@Controller
public class IxranoFromAuthenticationProvider
{
    @Autowired
    private RedisTemplate redisTemplate;
    private static final Logger logger = LoggerFactory.getLogger(IxranoFromAuthenticationProvider.class);

    /**
     * Filled from SpringFactory while the controller instance is being constructed, so the
     * application context must already be available at that point.
     */
    private Collection<SecurityInterceptor> securityInterceptorCollection = SpringFactory.getApplicationContext().getBeansOfType(SecurityInterceptor.class).values();

    private static final String INDEX = "index";
    private static final String AUTO_REDIRECT = "platform.enable.autoRedirect";
    private static final String LOGIN = "redirect:/login/toplogin.jsp";
    private static final String LOGIN_ADMIN = "redirect:/login";

    /**
     * Session attribute name for a login or logout error message: logout removes it and
     * getLoginUrl sets it.
     */
    private static final String error_key = "exception_msg_";
    //定向到登陆,退出,默认页面
    private static final String LOGOUT_PATH = "/login/console/logout_forCas.jsp";

    private static final String REDIRECT = "redirect:";

    @Autowired
    private SanYuanCheckProcess sanYuanCheckProcess;
    @Autowired
    private SecurityLogServiceImpl securityLogServiceImpl;

    @Autowired
    private AfterLoginSessionProcess afterLoginSessionProcess;

    /**
     * Decided once, when the class loads, from SecurityUtil.fixieBrowser$IE_67(): true gives the
     * easyui login view and false the console one, and it does not vary per request.
     */
    private static final String loginView = SecurityUtil.fixieBrowser$IE_67() ? "login/easyuilogin/login" : "login/console/login";

    @Autowired
    private SanYuanAPI sanYuanAPI;

    /**
     * Returns the view stored in CURRENT_INDEX when the session already holds a userId, a deptId
     * and that view. Otherwise it renders the login view with the sanYuanEnable flag and the
     * context path as baseurl.
     */
    @RequestMapping(value = "/login")
    public ModelAndView admin(HttpServletRequest request, HttpServletResponse response)
    {
        ModelAndView mv = new ModelAndView();
        HttpSession session = request.getSession();
        String userId = (String) session.getAttribute("userId");
        String deptId = (String) session.getAttribute("deptId");
        // Both ids must be non-empty; a session with only userId still gets the login page.
        if (!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(deptId))
        {
            String currentIndex = (String) session.getAttribute("CURRENT_INDEX");
            if (!StringUtils.isEmpty(currentIndex))
            {
                mv.setViewName(currentIndex);

                return mv;
            }
        }
        //easyUi,goodlook登陆前后端
        mv.setViewName(loginView);
        mv.addObject("sanYuanEnable", sanYuanAPI.sanYuanEnable());
        mv.addObject("baseurl", WebUtils.getContextPath(request));
        return mv;
    }

    @Autowired
    private ShiroFilterFactoryBean shiroFilter;

    public static final String usernameParameter = "username_";
    public static final String passwordParameter = "password_";

    /**
     * Form login. The username is trimmed, while the password arrives AES-encrypted and is
     * decrypted with a fixed key. The token carries a LogBase built from the system id, the
     * username and the client IP. Any exception from authentication or from getThemeSkin returns
     * the /login redirect, so a failed logo fetch also fails the login.
     */
    @RequestMapping(value = "/admin/login", method = RequestMethod.POST)
    public String login(HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {

        logger.debug(new StringBuffer("@ixrano user logining start.........").append(request.getParameter(usernameParameter)).toString());
        // Guards the method apart from the mapping: any other HTTP method raises an exception
        // instead of returning a redirect.
        if (!request.getMethod().equals("POST"))
        {
            throw new Exception("ShiroSecuritAuth method not supported: " + request.getMethod());
        }

        String username;
        String password;
        String sanyuanLog;
        username = org.apache.commons.lang.StringUtils.trimToEmpty(request.getParameter(usernameParameter));
        //解密
        password = AesEncryptUtil.aesDecrypt(request.getParameter(passwordParameter), "PLACEHOLDERKEY16");
        sanyuanLog = org.apache.commons.lang.StringUtils.trimToEmpty(request.getParameter("sanyuanLog"));

        Subject currentUser = SecurityUtils.getSubject();
        IxranoUsernamePasswordToken token = new IxranoUsernamePasswordToken(username, password, new LogBase(RestClientConfig.systemid, username, username, username, SessionHelper.getClientIp(request)));
        // Every form login asks Shiro to remember the user.
        token.setRememberMe(true);
        try
        {

            // Authentication and the logo lookup run in this order, so the session only gets a
            // logoConfigDTO after authSubject has returned without throwing.
            IxranoSubject.$AuthRegistry().setUserName(username).setPassword(password).setSubject(currentUser).setHttpServletRequest(request).setHttpServletResponse(response).setToken(token).build().authSubject();
            getThemeSkin(request);
        }
        //登录失败返回登录页
        catch (Exception ae)
        {
            logger.error(ae.getMessage());
            // LogUserHolder.clearAll is called on both the failure path and the success path.
            LogUserHolder.clearAll();
            return LOGIN_ADMIN;
        }

        LogUserHolder.clearAll();
        // A second auth object is built from the same values only so
        // SecurityUtil.fixie$IE_67FromBrowser can test it. True redirects to the easyui refuse
        // page and false gives the index view. Either result is saved as CURRENT_INDEX, which
        // /login then returns directly.
        String index = SecurityUtil.fixie$IE_67FromBrowser(IxranoSubject.$AuthRegistry().setUserName(username).setPassword(password).setSubject(currentUser).setHttpServletRequest(request).setHttpServletResponse(response).setToken(token).build()) ? "redirect:/login/easyuilogin/login_fixie_refuse.jsp" : INDEX;
        HttpSession session = request.getSession();
        session.setAttribute("CURRENT_INDEX", index);
        return index;
    }


    private void beforeLogin(HttpRequestResponseHolder httpRequestResponseHolder, String userName)
            throws Exception
    {

        // The security log hook runs before the SanYuan check, and an exception from the first
        // stops the second from running.
        securityLogServiceImpl.beforeLogin(httpRequestResponseHolder, userName);
        sanYuanCheckProcess.beforeLogin(httpRequestResponseHolder, userName);
    }

    private void afterLogin(HttpRequestResponseHolder httpRequestResponseHolder, boolean isCas)
            throws Exception
    {
        // Session processing runs before the security log's afterLogin, which is also told whether
        // the login came through CAS.
        afterLoginSessionProcess.afterLogin(httpRequestResponseHolder);
        securityLogServiceImpl.afterLogin(httpRequestResponseHolder, isCas);
    }

    /************************************CAS单点登录****************************************************/
    @RequestMapping(value = "/caslogin", method = RequestMethod.POST)
    public String caslogin(HttpServletRequest request,
                           HttpServletResponse response)
    {

        logger.debug(new StringBuffer("@ixrano user logining start.........").append(request.getParameter(usernameParameter)).toString());
        // POST CAS login. The username is trimmed and then DES-decrypted, while the password is
        // only trimmed, and the token uses the constructor with an extra true argument. On success
        // the logo config is loaded and the browser is sent to the target built from sourceURI. On
        // failure LoginLogUtils records the message and the browser goes to /login.
        String username = org.apache.commons.lang.StringUtils.trimToEmpty(request.getParameter(usernameParameter));
        String password = org.apache.commons.lang.StringUtils.trimToEmpty(request.getParameter(passwordParameter));
        String tokenurl = request.getParameter("sourceURI");
        username = DESUtils.decrypt(username);
        Subject currentUser = SecurityUtils.getSubject();
        IxranoUsernamePasswordToken token = new IxranoUsernamePasswordToken(username, password, true, new LogBase(RestClientConfig.systemid, username, username, username, SessionHelper.getClientIp(request)));
        try
        {
            IxranoSubject.$AuthRegistry().setUserName(username).setPassword(password).setSubject(currentUser).setHttpServletRequest(request).setHttpServletResponse(response).setToken(token).build().authSubject();
            //登录成功获取logo配置信息
            getThemeSkin(request);
        }
        catch (Exception ae)
        {

            LoginLogUtils.failture(ae.getMessage());
            return LOGIN_ADMIN;
        }
        logger.info(new StringBuffer(username + " cas 登录成功.....").toString());
        return "redirect:/" + casUrlFormateforplat(tokenurl, request);
    }

    @RequestMapping(value = "/casloginHttpHeader", method = RequestMethod.GET)
    public String casloginHttpHeader(HttpServletRequest request,
                                     HttpServletResponse response)
    {

        logger.debug(new StringBuffer("@ixrano user logining start.........").append(request.getParameter(usernameParameter)).toString());
        // GET variant of the CAS login. It uses the same token and redirect, but takes the
        // username as sent, without DES decryption. It does not call getThemeSkin, so this path
        // puts no logoConfigDTO into the session.
        String username = org.apache.commons.lang.StringUtils.trimToEmpty(request.getParameter(usernameParameter));
        String password = org.apache.commons.lang.StringUtils.trimToEmpty(request.getParameter(passwordParameter));
        String tokenurl = request.getParameter("sourceURI");
        Subject currentUser = SecurityUtils.getSubject();
        IxranoUsernamePasswordToken token = new IxranoUsernamePasswordToken(username, password, true, new LogBase(RestClientConfig.systemid, username, username, username, SessionHelper.getClientIp(request)));
        try
        {
            IxranoSubject.$AuthRegistry().setUserName(username).setPassword(password).setSubject(currentUser).setHttpServletRequest(request).setHttpServletResponse(response).setToken(token).build().authSubject();
        }
        catch (Exception ae)
        {

            LoginLogUtils.failture(ae.getMessage());
            return LOGIN_ADMIN;
        }

        logger.info(new StringBuffer(username + " cas 登录成功.....").toString());
        return "redirect:/" + casUrlFormateforplat(tokenurl, request);
    }

    /**
     * Returns the post-login path without a leading slash, because the callers prepend
     * "redirect:/". Example: context /app, tokenurl /app/main/home.jsp, no gateway,
     * sourceQueryString a=1;;;;b=2 gives main/home.jsp?a=1&b=2.
     */
    private String casUrlFormateforplat(String tokenurl, HttpServletRequest request)
    {
        String queryString = request.getParameter("sourceQueryString");
        String koalGateWay = PlatformProperties.getString("koal_gateway_address");
        if (StringUtils.isEmpty(tokenurl))
        {
            // With no sourceURI the target is the session attribute LOGINSUCCESSNEXTURL_, used
            // unchanged, without a gateway prefix or query string.
            return request.getSession().getAttribute("LOGINSUCCESSNEXTURL_").toString();
        }

        // Cuts off the context path and the slash after it, so tokenurl must start with both. With
        // an empty context path only the leading slash is removed.
        tokenurl = tokenurl.substring(request.getContextPath().length() + 1);

        if (!StringUtils.isEmpty(koalGateWay))
        {
            // The gateway address is joined directly, with no separator added, so any slash
            // between the two parts must come from the configured value.
            tokenurl = koalGateWay + tokenurl;
        }

        if (!StringUtils.isEmpty(queryString))
        {
            try
            {
                // Two rounds of decoding undo a value that was URL-encoded twice, for example
                // %253D becomes %3D and then =. If decoding fails, the error is logged and the
                // query string is kept as received.
                queryString = URLDecoder.decode(URLDecoder.decode(queryString, "UTF-8"), "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                logger.error(e.getMessage());
            }
            //将查询串中的;;;;替换成&
            queryString = queryString.replaceAll(";;;;", "&");
            return tokenurl + "?" + queryString;
        }
        else
        {
            return tokenurl;
        }
    }

    /**
     * Returns null for a null ShardedJedis; otherwise it returns a new pipeline on it.
     */
    private ShardedJedisPipeline getShardeJedisPipeline(ShardedJedis jedis)
            throws RuntimeException
    {

        ShardedJedisPipeline p = null;
        if (jedis != null)
        {
            p = jedis.pipelined();
        }
        return p;
    }

    //导致session的超时失效
    public void syncSession(final String sid)
    {
        // Looks redisTemplate up from SpringFactory when injection has left it null, and keeps it
        // for later calls.
        if (redisTemplate == null)
        {
            redisTemplate = (RedisTemplate) SpringFactory.getBean("redisTemplate");
        }
        redisTemplate.execute(new RedisCallback<Void>()
        {
            @Override
            public Void doInRedis(RedisConnection jedis)
            {

                // The Redis key comes from RedisSessionService.key(sid) and is given a TTL of -2.
                // Redis deletes a key whose expiry is not positive, so the stored session
                // disappears at once.
                jedis.expire(RedisSessionService.getInstance().key(sid).getBytes(), -2);
                return null;
            }
        });
    }

    /**
     * Combined with the "_platform6" prefix in logout, this gives the cookie name _platform6sid
     * that holds the session id.
     */
    private String sessionId = "sid";

    @RequestMapping(value = "/admin/logout")
    public String logout(HttpServletRequest request, HttpServletResponse response)
    {
        // Order: clear the error message, optionally reset the firstUrl cookie, log the Shiro
        // subject out, then expire the Redis session from the sid cookie, and finally redirect to
        // the console logout page.
        Subject currentUser = SecurityUtils.getSubject();

        if (logger.isDebugEnabled())
        {
            logger.debug(new StringBuffer("user logout start........").append(currentUser.getPrincipal()).toString());
        }
        currentUser.getSession().removeAttribute(error_key);
        // Boolean.valueOf accepts only "true", ignoring case, so any other value skips this block.
        // When it runs, a firstUrl=false cookie with path / and a browser-session lifetime (max
        // age -1) replaces the first firstUrl cookie found.
        if (PlatformProperties.getProperty(AUTO_REDIRECT) != null && Boolean.valueOf(PlatformProperties.getProperty(AUTO_REDIRECT)))
        {
            Cookie[] cookies = request.getCookies();
            Cookie sCookie = null;
            if (cookies != null && cookies.length > 0)
            {
                for (int i = 0; i < cookies.length; i++)
                {
                    sCookie = cookies[i];
                    if (sCookie.getName().equals("firstUrl"))
                    {
                        Cookie mycookies1 = new Cookie("firstUrl", "false");
                        mycookies1.setMaxAge(-1);
                        mycookies1.setPath("/");
                        response.addCookie(mycookies1);
                        break;
                    }
                }
            }
        }
        currentUser.logout();
        String sid = "";
        // The sid is read from the cookies the request arrived with, so calling logout just before
        // does not remove it from this array.
        Cookie[] cookies = request.getCookies();
        Cookie sCookie = null;
        if (cookies != null && cookies.length > 0)
        {
            // The loop does not stop at a match, so if several cookies share the name, the last
            // one's value is used.
            for (int i = 0; i < cookies.length; i++)
            {
                sCookie = cookies[i];
                if (sCookie.getName().equals("_platform6" + sessionId))
                {
                    sid = sCookie.getValue();
                }
            }
        }
        // sid starts as "" and only takes cookie values, so in practice only the empty case skips
        // the Redis step.
        if (sid != null && !sid.equals(""))
        {
            syncSession(sid);
        }

        // /login/console/logout_forCas.jsp  控制台Shiro filter的退出
        return "redirect:" + LOGOUT_PATH;
    }

    private String getLoginUrl(HttpServletRequest request)
    {
        // A null or empty Shiro login URL stores an error message under error_key and falls back
        // to the toplogin.jsp redirect; otherwise the configured URL is returned as a redirect.
        String loginUrl = shiroFilter.getLoginUrl();
        if (loginUrl != null && !("").equalsIgnoreCase(loginUrl))
        {
            return REDIRECT + loginUrl;
        }
        request.getSession().setAttribute(error_key, "退出界面没有配置");
        return LOGIN;
    }

    /**
     * Reads the license record from Redis under a fixed key, parses it as a JSON string map and
     * returns chosen fields under Chinese display labels. Fields missing from the record are put
     * into the result with null values.
     */
    @RequestMapping("/show/1")
    @ResponseBody
    public Map<String, Object> showLisence()
    {
        //获取license信息
        Map<String, String> map = (Map<String, String>) redisTemplate.execute(new RedisCallback<Map<String, String>>()
        {
            @Override
            public Map<String, String> doInRedis(RedisConnection jedis)
                    throws DataAccessException
            {
                // SerializeUtil.encode is used in both directions here: it turns the key String
                // into bytes for the lookup and the stored bytes back into the JSON String.
                String result = SerializeUtil.encode(jedis.get(SerializeUtil.encode("platform6.license.bean")));
                JsonHelper mapper = JsonHelper.getInstance();
                return (Map<String, String>) mapper.readValue(result, new TypeReference<Map<String, String>>()
                {
                });
            }
        });
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("授权对象", map.get("customName"));
        result.put("授权ip地址", map.get("ip"));
        result.put("授权Mac地址", map.get("mac"));
        result.put("服务器ip地址", map.get("hostIp"));
        result.put("服务器Mac地址", map.get("hostMac"));
        result.put("授权信息", map.get("versionDes"));
        // The expiry date is added only when version is not "2", which includes a missing version.
        if (!"2".equals(map.get("version")))
        {
            result.put("到期时间", map.get("deadLine"));
        }
        return result;
    }

    /**
     * 获取Logo和换肤配置, 登录成功后,放入session
     */
    private void getThemeSkin(HttpServletRequest request)
            throws Exception
    {
        LogoConfigDTO logoConfigDTO = null;

        // Requests the logo config from the sysmenu REST host for the current application id, and
        // accepts the body only when retCode is "200". Exceptions from RestClient reach the login
        // handler's catch block.
        String url = RestClientConfig.getRestHost("sysmenu") + "/api/platform6/logo/findLogoConfigByAppId/v1/" + SessionHelper.getApplicationId();
        ResponseMsg<LogoConfigDTO> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<LogoConfigDTO>>()
        {
        });
        if (responseMsg.getRetCode().equals("200"))
        {
            logoConfigDTO = responseMsg.getResponseBody();
        }
        // A found config with id 7 gets logo path platform/console/logo/operation/getLogo?id=7.
        // Otherwise an empty DTO with id -1 is used, so the session always receives a
        // logoConfigDTO that has a logo path.
        if (logoConfigDTO != null)
        {
            logoConfigDTO.setLogoPath("platform/console/logo/operation/getLogo?id=" + logoConfigDTO.getId());
        }
        else
        {
            logoConfigDTO = new LogoConfigDTO();
            logoConfigDTO.setLogoPath("platform/console/logo/operation/getLogo?id=-1");
        }
        request.getSession().setAttribute("logoConfigDTO", logoConfigDTO);
    }
}
