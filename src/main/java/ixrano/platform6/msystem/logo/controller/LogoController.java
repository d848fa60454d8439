/*
 * Spring MVC controller behind the console logo settings screen: it renders the settings page,
 * saves logo settings, streams the logo image and renders a portal preview built from unsaved
 * settings. Every read and write goes through a remote REST service at the "sysmenu" host plus
 * _REST_URL, keyed by the application id held in the session. A save with isTemp "2" stores only
 * an uploaded preview image as tempLogo; getLogo with isTemp=2 serves that image, falling back to
 * corLogo. toPortalTemp builds the preview page whose logo path points at getLogo?isTemp=2, so a
 * preview upload should come before the preview is opened.
 */
package ixrano.platform6.msystem.logo.controller;

import ixrano.platform6.api.logo.dto.LogoConfigDTO;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.api.syslookup.dto.SysLookupSimpleVo;
import ixrano.platform6.api.syspermissionresource.permissionanalysis.core.support.LoaderConstant;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.modules.system.sysfileupload.util.IOUtils;
import ixrano.platform6.msystem.portal.skins.ThemesSkinsFactory;
import ixrano.platform6.msystem.portal.skins.ThemesSkinsInterface;
import ixrano.platform6.msystem.portal.skins.ThemesSkinsManagerConfig;
import ixrano.platform6.msystem.portal.skins.model.ThemesSkinsModel;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.GenericType;

import nl.bitwalker.useragentutils.Browser;
import nl.bitwalker.useragentutils.UserAgent;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;

import java.util.Base64;

@Controller
@RequestMapping("/console/logo")
public class LogoController implements LoaderConstant {
    /**
     * Base path of the remote logo service; each endpoint URL below is the sysmenu host, this path
     * and an endpoint suffix such as "/findLogoConfigByAppId/v1/" followed by the application id.
     */
    private static final String _REST_URL = "/api/platform6/logo";

    /**
     * Supplies the font choices shown on the settings page, read by lookup type, application and
     * language.
     */
    @Autowired
    private SysLookupAPI sysLookupAPI;


    /**
     * logo设置页面
     *
     * @return 页面视图
     */
    @RequestMapping(value = "/toLogoConfig")
    public ModelAndView logoConfig(String appId, HttpServletRequest request) throws Exception {
        // The record is looked up by the session's application id, not the appId parameter. A
        // non-200 code or an empty body both fall back to a blank DTO, so the page receives a JSON
        // object even when no record exists yet.
        ModelAndView mv = new ModelAndView();
        LogoConfigDTO logoConfigDTO = null;
        String url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/findLogoConfigByAppId/v1/" + SessionHelper.getApplicationId();
        ResponseMsg<LogoConfigDTO> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<LogoConfigDTO>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            logoConfigDTO = responseMsg.getResponseBody();
        } else {
            logoConfigDTO = new LogoConfigDTO();
        }
        if (logoConfigDTO == null) {
            logoConfigDTO = new LogoConfigDTO();
        }
        // The saved logo bytes are embedded as a data URL so the page can show the current logo
        // without a second request; the prefix names jpg whatever format the bytes are in.
        if (logoConfigDTO.getCorLogo() != null) {
            String base64str = ImageToBase64(logoConfigDTO.getCorLogo());
            mv.addObject("corLogoBase64", "data:image/jpg;base64," + base64str);
        }

        mv.addObject("logoConfigDTOJson", JSON.toJSONString(logoConfigDTO));

        // 查询字体
        Collection<SysLookupSimpleVo> list = sysLookupAPI.getLookUpListByType("PLATFORM_LOGO_FONT_FAMILY", SessionHelper.getApplicationId(), SessionHelper.getCurrentLanguageCode());
        // Each lookup entry becomes an id/text pair, e.g. code "F1" with name "Arial" gives
        // {"id":"F1","text":"Arial"}, and the list is serialized with fastjson for the page.
        List<Map<String, String>> fontList = new ArrayList<>();
        for (SysLookupSimpleVo sysLookupSimpleVo : list) {
            Map<String, String> fontMap = new HashMap<>();
            fontMap.put("id", sysLookupSimpleVo.getLookupCode());
            fontMap.put("text", sysLookupSimpleVo.getLookupName());
            fontList.add(fontMap);
        }
        mv.addObject("fontJson", JSON.toJSONString(fontList));
        mv.setViewName("ixrano/platform6/console/portalconfig/logoconfig");
        return mv;
    }


    /**
     * 保存logo设置信息
     *
     * @return 成功返回success，失败返回failure
     */
    @RequestMapping(value = "/operation/save", method = RequestMethod.POST, produces = "text/plain")
    @ResponseBody
    public String saveLogoConfigDTO(HttpServletRequest request, HttpServletResponse response) {
        // Starts as "success" and turns to "failure" on a non-200 reply from an insert or update,
        // or on any exception in either branch; the value is returned as plain text.
        String result = "success";
        String isTemp = request.getParameter("isTemp");
        // "2" selects the preview path, which touches only the temporary logo; any other value,
        // including a missing parameter, runs the full save below.
        if ("2".equals(isTemp)) { // 临时操作
            String isInit = request.getParameter("isInit");
            LogoConfigDTO logoConfigDTO = null;
            try {
                String url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/findLogoConfigByAppId/v1/" + SessionHelper.getApplicationId();
                ResponseMsg<LogoConfigDTO> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<LogoConfigDTO>>() {
                });
                // Unlike the page load, a missing body yields a new DTO stamped with the
                // application id, so an insert of it still carries the owning application.
                if (responseMsg.getRetCode().equals("200") && responseMsg.getResponseBody() != null) {
                    logoConfigDTO = responseMsg.getResponseBody();
                } else {
                    logoConfigDTO = new LogoConfigDTO();
                    logoConfigDTO.setSysApplicationId(SessionHelper.getApplicationId());
                }
                // The cast needs a multipart request; anything else throws ClassCastException,
                // which the outer catch turns into "failure".
                MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest) request;
                MultipartFile logo = multiRequest.getFile("logo");
                InputStream is = null;
                // A file together with isInit "2" stores a new preview image; a missing file or
                // any other isInit value clears the stored preview instead.
                if (logo != null && "2".equals(isInit)) {
                    try {
                        is = logo.getInputStream();
                        // The buffer is sized from the upload's reported size and readNBytes keeps
                        // reading until it is full or the stream ends; a zero-byte upload reads 0
                        // bytes and leaves tempLogo as it was.
                        byte[] b = new byte[(int) logo.getSize()];
                        if (is.readNBytes(b, 0, b.length) > 0) {
                            logoConfigDTO.setTempLogo(b);
                        }
                    } catch (Exception e) { // logo生成异常
                        // Rethrowing sends the error to the outer catch, which reports "failure";
                        // the finally block still closes the stream first.
                        throw e;
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // An empty id means the fetch found no stored record, so the DTO is inserted;
                    // otherwise the whole fetched record, with its new tempLogo, is sent to update
                    // paired with the application id.
                    if (StringUtils.isEmpty(logoConfigDTO.getId())) { //第一次保存
                        url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/insert/v1";
                        ResponseMsg<Integer> responseMsg1 = RestClient.doPost(url, logoConfigDTO, new GenericType<ResponseMsg<Integer>>() {
                        });
                        if (!responseMsg1.getRetCode().equals("200")) {
                            result = "failure";
                        }
                    } else {
                        Muti2Bean<LogoConfigDTO, String> param = new Muti2Bean<>();
                        param.setDto1(logoConfigDTO);
                        param.setDto2(SessionHelper.getApplicationId());
                        url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/update/v1";
                        ResponseMsg<Integer> responseMsg1 = RestClient.doPost(url, param, new GenericType<ResponseMsg<Integer>>() {
                        });
                        if (!responseMsg1.getRetCode().equals("200")) {
                            result = "failure";
                        }
                    }
                } else { //清除临时logo
                    // Only the record id is posted, and the reply is not inspected, so this path
                    // reports "success" unless the call throws.
                    url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/clearTempLogo/v1";
                    RestClient.doPost(url, logoConfigDTO.getId(), new GenericType<ResponseMsg<Integer>>() {
                    });
                }
            } catch (Exception e) {
                result = "failure";
                e.printStackTrace();
            }
        } else {
            // The full save builds a fresh DTO purely from request parameters, so any setting not
            // sent in the form goes to the service as null.
            LogoConfigDTO logoConfigDTO = new LogoConfigDTO();
            try {
                logoConfigDTO.setThemeTypeKey(request.getParameter("themeTypeKey"));
                logoConfigDTO.setId(request.getParameter("id"));
                logoConfigDTO.setOneTitle(request.getParameter("oneTitle"));
                logoConfigDTO.setOneFont(request.getParameter("oneFont"));
                logoConfigDTO.setOneFontSize(request.getParameter("oneFontSize"));
                logoConfigDTO.setOneFontColor(request.getParameter("oneFontColor"));
                logoConfigDTO.setSecondTitle(request.getParameter("secondTitle"));
                logoConfigDTO.setSecondFont(request.getParameter("secondFont"));
                logoConfigDTO.setSecondFontColor(request.getParameter("secondFontColor"));
                logoConfigDTO.setSecondFontSize(request.getParameter("secondFontSize"));
                logoConfigDTO.setExtTitle(request.getParameter("extTitle"));
                logoConfigDTO.setExtFont(request.getParameter("extFont"));
                logoConfigDTO.setExtFontSize(request.getParameter("extFontSize"));
                logoConfigDTO.setExtFontColor(request.getParameter("extFontColor"));
                logoConfigDTO.setBgColor(request.getParameter("bgColor"));
                // Each bold and italic flag defaults to "N" when its parameter is missing or
                // empty; any other value is stored as sent.
                if (StringUtils.isEmpty(request.getParameter("oneFontBold"))) {
                    logoConfigDTO.setOneFontBold("N");
                } else {
                    logoConfigDTO.setOneFontBold(request.getParameter("oneFontBold"));
                }
                if (StringUtils.isEmpty(request.getParameter("oneFontItalic"))) {
                    logoConfigDTO.setOneFontItalic("N");
                } else {
                    logoConfigDTO.setOneFontItalic(request.getParameter("oneFontItalic"));
                }

                if (StringUtils.isEmpty(request.getParameter("secondFontBold"))) {
                    logoConfigDTO.setSecondFontBold("N");
                } else {
                    logoConfigDTO.setSecondFontBold(request.getParameter("secondFontBold"));
                }
                if (StringUtils.isEmpty(request.getParameter("secondFontItalic"))) {
                    logoConfigDTO.setSecondFontItalic("N");
                } else {
                    logoConfigDTO.setSecondFontItalic(request.getParameter("secondFontItalic"));
                }

                if (StringUtils.isEmpty(request.getParameter("extFontBold"))) {
                    logoConfigDTO.setExtFontBold("N");
                } else {
                    logoConfigDTO.setExtFontBold(request.getParameter("extFontBold"));
                }
                if (StringUtils.isEmpty(request.getParameter("extFontItalic"))) {
                    logoConfigDTO.setExtFontItalic("N");
                } else {
                    logoConfigDTO.setExtFontItalic(request.getParameter("extFontItalic"));
                }

                logoConfigDTO.setSysApplicationId(SessionHelper.getApplicationId());
                MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest) request;
                MultipartFile logo = multiRequest.getFile("logo");
                InputStream is = null;
                // Without an uploaded file corLogo stays null in the payload sent to insert or
                // update.
                if (logo != null) {
                    try {
                        is = logo.getInputStream();
                        byte[] b = new byte[(int) logo.getSize()];
                        if (is.readNBytes(b, 0, b.length) > 0) {
                            logoConfigDTO.setCorLogo(b);
                        }
                    } catch (Exception e) { // logo生成异常
                        throw e;
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }


                // The stored record is fetched again to choose insert or update; here the choice
                // rests on whether a body came back, not on the id field as in the preview branch.
                LogoConfigDTO dto = null;
                String url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/findLogoConfigByAppId/v1/" + SessionHelper.getApplicationId();
                ResponseMsg<LogoConfigDTO> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<LogoConfigDTO>>() {
                });
                if (responseMsg.getRetCode().equals("200")) {
                    dto = responseMsg.getResponseBody();
                }
                if (dto == null) {
                    // A new record is inserted with isTemp set to "Y"; the reply type here is
                    // ResponseMsg of String, while the update below expects Integer.
                    logoConfigDTO.setIsTemp("Y");
                    url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/insert/v1";
                    ResponseMsg<String> responseMsg1 = RestClient.doPost(url, logoConfigDTO, new GenericType<ResponseMsg<String>>() {
                    });
                    if (responseMsg1.getRetCode().equals("200")) {
                        result = "success";
                    } else {
                        result = "failure";
                    }
                } else {
                    // Update takes the form data together with the application id in one Muti2Bean
                    // wrapper.
                    Muti2Bean<LogoConfigDTO, String> param = new Muti2Bean<>();
                    param.setDto1(logoConfigDTO);
                    param.setDto2(SessionHelper.getApplicationId());
                    url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/update/v1";
                    ResponseMsg<Integer> responseMsg1 = RestClient.doPost(url, param, new GenericType<ResponseMsg<Integer>>() {
                    });
                    if (responseMsg1.getRetCode().equals("200")) {
                        result = "success";
                    } else {
                        result = "failure";
                    }
                }

                // 设置地址
                logoConfigDTO.setLogoPath("platform/console/logo/operation/getLogo");

                // The submitted settings are put in the session even when the service answered
                // with a failure code, since this line does not check result.
                request.getSession().setAttribute("logoConfigDTO", logoConfigDTO);
            } catch (Exception e) {
                result = "failure";
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 将图片字节转换为base64字符串
     */
    private static String ImageToBase64(byte[] data) {
        // Requires non-null input (the caller checks corLogo first); the standard Base64 alphabet
        // has no whitespace or '*', so the replace leaves the encoded text unchanged.
        Base64.Encoder encoder = Base64.getEncoder();
        String bTemp = encoder.encodeToString(Objects.requireNonNull(data));
        bTemp = bTemp.replaceAll("[\\s*\t\n\r]", "");
        return bTemp;
    }


    /**
     * 查看logo图像，无logo时输出默认图片
     *
     * @throws IOException
     */
    @RequestMapping(value = "/operation/getLogo", method = RequestMethod.GET)
    public void getLogo(HttpServletResponse response, HttpServletRequest request) throws IOException{
        response.setCharacterEncoding("UTF-8");
        // A generic image type is sent because the stored bytes carry no format information.
        response.setContentType("image/*");
        String isTemp = request.getParameter("isTemp");
        try {
            LogoConfigDTO logoConfigDTO = null;
            String url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/findLogoConfigByAppId/v1/" + SessionHelper.getApplicationId();
            ResponseMsg<LogoConfigDTO> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<LogoConfigDTO>>() {
            });
            if (responseMsg.getRetCode().equals("200")) {
                logoConfigDTO = responseMsg.getResponseBody();
            }
            byte[] bytes = null;
            if (logoConfigDTO != null) {
                // isTemp "2" prefers the preview image and falls back to the saved logo when no
                // preview exists; any other value serves the saved logo.
                if ("2".equals(isTemp)) {
                    bytes = logoConfigDTO.getTempLogo();
                    if(bytes == null){
                        bytes = logoConfigDTO.getCorLogo();
                    }
                }else{
                    bytes = logoConfigDTO.getCorLogo();
                }
            }

            // With no record or no image bytes, the bundled logo.png under the web app root is
            // streamed; if that file does not exist the response ends with no body.
            if (null == logoConfigDTO || null == bytes) {
                String path = request.getSession().getServletContext().getRealPath("/");
                File file = new File(path, "ixrano/platform6/portal/logo.png");
                if (file.exists()){
                    FileInputStream in = null;
                    BufferedInputStream bis = null;
                    in = new FileInputStream(file);
                    bis = new BufferedInputStream(in);
                    try {
                        // available() on a fresh file stream reports the file size, so an empty
                        // file writes nothing.
                        int len = in.available();
                        if(len>0){
                            IOUtils.copy(bis, response.getOutputStream());
                        }
                    } finally {
                        bis.close();
                        in.close();
                    }
                }

                return;
            }

            // Exceptions here and above are only printed; part of the image may already be written
            // when one occurs.
            InputStream is = new ByteArrayInputStream(bytes);
            BufferedInputStream bis = new BufferedInputStream(is);
            IOUtils.copy(bis, response.getOutputStream());
            bis.close();
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 门户切换信息
     *
     * @return 页面视图
     */
    @RequestMapping(value = "/operation/toPortalTemp")
    @ResponseBody
    public ModelAndView toPortalTemp(HttpServletRequest request, HttpSession session
            , @CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode) {
        // Read before the try block, so a missing themeTypeKey parameter throws out of the method
        // instead of reaching the login fallback.
        String themeTypeKey = request.getParameter("themeTypeKey").toString();
        // The "data" parameter carries the unsaved settings as JSON; dates inside it are parsed
        // with the yyyy-MM-dd pattern.
        String jsonData = ServletRequestUtils.getStringParameter(request, "data", "");
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            LogoConfigDTO logoConfigDTO = JsonHelper.getInstance().readValue(jsonData
                    , dateFormat, new TypeReference<LogoConfigDTO>() {
                    });
            // getCommonPortal reads the theme key back from this request attribute, so it must be
            // set before that call.
            request.setAttribute("themeTypeKey", themeTypeKey);
            // A user who is not logged in, or JSON that fails to parse, falls through to the login
            // view below.
            if (isSysUserLoggedIn(session))
                return getCommonPortal(request, session, langcode, logoConfigDTO);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ModelAndView mv = new ModelAndView();
        mv.setViewName("login/toplogin");
        return mv;
    }

    /**
     * Records the chosen skin in the session, e.g. theme "blue" with skin "default" gives
     * ixrano/platform6/portal/themes/blue/skins/default/skin/style.css.
     */
    private void setSessionSkinsValue(HttpSession _session, String _themes, String _skins) {
        _session.setAttribute("userSkinType", _skins);
        _session.setAttribute("userSkin", "ixrano/platform6/portal/themes/" +
                _themes + "/skins/" + _skins +
                "/skin/" + "style.css");
    }

    private ModelAndView getCommonPortal(HttpServletRequest request, HttpSession session
            , String langcode, LogoConfigDTO logoConfigDTO) {
        String themeTypeKey = request.getAttribute("themeTypeKey").toString();
        // The theme's configured index page supplies the JSP name; substring from lastIndexOf
        // keeps the leading slash, e.g. "a/b/main.jsp" gives "/main.jsp", while the default
        // "index.jsp" has none.
        ThemesSkinsModel themesSkinsModel = ThemesSkinsManagerConfig.get(themeTypeKey);
        String indexJsp = themesSkinsModel.getIndexJsp();
        String tempJspName = "index.jsp";
        if (StringUtils.isNotEmpty(indexJsp)) {
            tempJspName = indexJsp.substring(indexJsp.lastIndexOf("/"), indexJsp.length());
        }
        ModelAndView mv = new ModelAndView();
        SysUser sysUser = SessionHelper.getLoginSysUser(request);
        String orgIdentity = SessionHelper.getCurrentOrgIdentity(request);
        String currentDeptId = SessionHelper.getCurrentDept(request).getId();
        String currentDeptName = SessionHelper.getCurrentDeptName(request);
        // The user's own theme provider is resolved first so its skin type can be reused; if
        // resolving by theme key fails, that first provider stays in use.
        ThemesSkinsInterface impl = ThemesSkinsFactory.getInstance().getThemesSkins(sysUser, orgIdentity, langcode);
        try {
            impl = ThemesSkinsFactory.getInstance().getThemesSkinsByTypeKey(langcode, themeTypeKey
                    , "ixrano/platform6/portal/themes/" + themeTypeKey + "/jsp/" + tempJspName
                    , impl.getSkinsType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mv.addObject("menus", impl.getMenus(sysUser.getId(), orgIdentity));
        mv.addObject("indexMenu", "");
        mv.addObject("userName", SessionHelper.getLoginSysUser(request).getName());
        mv.addObject("_theme", themeTypeKey);
        mv.addObject("_skins", impl.getSkinsType());
        // The random query value makes each portlet URL distinct, so a cached response is not
        // reused.
        mv.addObject("portletURI", "portal/portlet/index" + "?j=" + Math.random());
        setSessionSkinsValue(session, themeTypeKey, impl.getSkinsType());
        mv.setViewName(impl.getViewName());
        // System defaults are added before the provider's own map, so a key in both ends up with
        // the provider's value; null values are skipped in both.
        Map<String, Object> defaultMap = impl.getSystemDefaultMap(sysUser, currentDeptId, currentDeptName, orgIdentity);
        if (defaultMap != null) {
            for (Map.Entry<String, Object> entry : defaultMap.entrySet()) {
                if (entry.getValue() != null)
                    mv.addObject(entry.getKey(), entry.getValue());
            }
        }
        Map<String, Object> map = impl.getMap();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry.getValue() != null)
                    mv.addObject(entry.getKey(), entry.getValue());
            }
        }
        // The preview page loads its logo from the temporary-image endpoint, which falls back to
        // the saved logo when no preview was uploaded.
        logoConfigDTO.setLogoPath("platform/console/logo/operation/getLogo?isTemp=2");
        mv.addObject("logoConfigDTO", logoConfigDTO);
        mv.addObject("isTemp", true);
        mv.addObject("jqueryVersion", getJqueryVersion(request));
        return mv;
    }

    private String getJqueryVersion(HttpServletRequest request) {
        // The browser name is parsed from the User-Agent header to choose the jQuery file for the
        // page.
        String ua = request.getHeader("User-Agent");
        // 转成UserAgent对象
        UserAgent userAgent = UserAgent.parseUserAgentString(ua);
        // 获取浏览器信息
        Browser browser = userAgent.getBrowser();
        String browserName = browser.getName();
        // IE 9 and IE 10 match exactly; Mozilla, Chrome and Firefox match ignoring case; all of
        // them get 2.2.4 and every other browser, including older IE, gets 1.9.1.
        if (browserName.equals("Internet Explorer 9") ||
                browserName.equals("Internet Explorer 10") ||
                browserName.toUpperCase().equals("MOZILLA") ||
                browserName.toUpperCase().equals("CHROME") ||
                browserName.toUpperCase().equals("FIREFOX")) {
            return "jquery-2.2.4.js";
        }
        return "jquery-1.9.1.js";
    }


    /**
     * 用户是否已经登录平台
     *
     * @return 已登录返回true
     */
    public boolean isSysUserLoggedIn(HttpSession _session) {
        // A user counts as logged in when the CURRENT_LOGINUSER session attribute holds a SysUser;
        // toPortalTemp relies on this before building the portal view.
        SysUser sysUser = (SysUser) _session.getAttribute("CURRENT_LOGINUSER");
        return sysUser == null ? false : true;
    }

}
