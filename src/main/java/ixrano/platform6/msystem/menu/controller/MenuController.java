/*
 * Spring MVC controller under /console/menu that serves the menu and portlet maintenance pages and
 * passes their data operations to a remote menu service over REST. The page handlers build a
 * dash-joined param string (application id, org identity, sometimes a menu type, then a language
 * code) and give the page a URL prefix; later tree, list, save, delete, export and import requests
 * carry that param back in their paths. Most data handlers put the param into a URL under the
 * sysmenu host plus _REST_URL and treat retCode "200" as success; otherwise they return a failure
 * body with errorDesc, return an empty list, or throw. Menu subtrees are read through MenuAPI and
 * exported as XStream XML. Imports are written back one level at a time, and each inserted node's
 * new id becomes the parent of its children. Exports and imports both write operation logs, and
 * imports also save an import history record.
 */
package ixrano.platform6.msystem.menu.controller;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.application.dto.SysApplication;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysmenu.MenuAPI;
import ixrano.platform6.api.sysmenu.dto.MenuDto;
import ixrano.platform6.api.sysmenu.dto.MenuSubDto;
import ixrano.platform6.api.syspermissionresource.permissionanalysis.annotation.GrantSysCom;
import ixrano.platform6.api.sysshirolog.utils.SecurityUtil;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.FileUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.component.GrantMethod;
import ixrano.platform6.core.excel.imp.ExcelImportReport;
import ixrano.platform6.core.excel.imp.entity.ExcelImportResult;
import ixrano.platform6.core.properties.Platform6Constant;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.properties.PlatformProperties;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.spring.SpringFactory;
import ixrano.platform6.core.web.IxranoResponseBody;
import ixrano.platform6.modules.system.excelimport.orguser.ImportHistoryRecord;
import ixrano.platform6.modules.system.syslog.service.LogBaseFactory;
import ixrano.platform6.modules.system.syslog.service.SysLogUtil;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Objects;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.GenericType;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

@Controller
@GrantSysCom
@RequestMapping("/console/menu")
public class MenuController {

    /**
     * Base path of the menu REST API; every remote URL here is RestClientConfig.getRestHost plus
     * this prefix plus an operation segment, with the param and "/v1" at the end.
     */
    private static final String _REST_URL = "/api/platform6/menu";

    /**
     * Used for direct reads: console root, portal menus, a menu by id and children by parent id.
     * Inserts, updates, deletes and links go through RestClient instead.
     */
    @Autowired
    private MenuAPI menuAPI;
    @Autowired
    private SysApplicationAPI appAPI;

    /**
     * 跳转到默认的平台治理后台
     *
     * @param model
     * @param request
     * @param appid
     */
    @GrantMethod
    @RequestMapping("/list")
    public String toMenuManager(Model model, HttpServletRequest request, @RequestParam(required = false) String appid) {
        // The org identity is read from the request before appid is resolved, because the
        // console-root lookup below needs both values.
        String orgIndentity = SessionHelper.getCurrentOrgIdentity(request);
        // With no appid query parameter, the page falls back to the application id held in the
        // session.
        if (appid == null)
            appid = SessionHelper.getApplicationId();
        // 若当前应用是平台管理应用，或此前有过治理后台节点
        if ("1".equals(appid) || menuAPI.builder().appId(appid).orgIndentity(orgIndentity).getConsoleRoot() != null) {
            // The menu.console.show property is passed to the list view as-is. sappId tells the
            // view which application's menus to manage.
            model.addAttribute("show", PlatformProperties.getProperty("menu.console.show"));
            model.addAttribute("sappId", appid);
            return "avicit/platform6/console/menu/MenuList";
        } else {
            //如果没有治理后台，则需要初始化菜单
            String url = "platform/sysmenu/" + appid + "/" + "zh_CN";
            model.addAttribute("url", url);
            return ComUtil.getExtView("ixrano/platform6/modules/system/sysmenu/sysmenu");
        }
    }

    @GrantMethod
    @RequestMapping("/console/{appid}")
    public ModelAndView toConsoleMenuManager(@PathVariable String appid, HttpSession sesion,
                                             @CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode) {
        ModelAndView mav = new ModelAndView("avicit/platform6/console/menu/MenuMgr");
        // The org identity comes from the CURRENT_ORG_IDENTITY session attribute; calling toString
        // on it means the attribute must be present.
        String orgId = sesion.getAttribute("CURRENT_ORG_IDENTITY").toString();
        // The param reads appid-org-MENU_CONSOLE-langcode, so after a split on "-" the menu type
        // sits at index 2, which toInsertOrUpdateMenu reads. This holds only if none of the four
        // parts contains a dash.
        String param = appid + "-" + orgId + "-" + Platform6Constant.MENU_CONSOLE + "-" + langcode;
        // The URL points at this controller's /console/{param} routes, so the tree, list, save and
        // delete calls from the page all get this param back.
        String url = "console/menu/console/" + param;
        mav.addObject("url", url);
        return mav;
    }

    @RequestMapping("/portal/{appid}")
    public ModelAndView toPortalMenuManager(@PathVariable String appid, HttpSession session,
                                            @CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode) {
        ModelAndView mav = new ModelAndView("avicit/platform6/console/menu/MenuMgr");
        String orgId = session.getAttribute("CURRENT_ORG_IDENTITY").toString();
        // The only difference from the console page is the MENU_PORTAL type segment. The URL still
        // uses the console/menu/console prefix, so portal menus go through the same tree, list and
        // save handlers.
        String param = appid + "-" + orgId + "-" + Platform6Constant.MENU_PORTAL + "-" + langcode;
        String url = "console/menu/console/" + param;
        mav.addObject("url", url);
        return mav;
    }

    /**
     * 弹出一个用户门户的应用选择页面给用户选择，选择的应用为被挂载的应用
     *
     * @param toMenuId
     * @return
     */
    @RequestMapping("/portal/mappMenuLink")
    public ModelAndView mappMenuLink(String toMenuId) {
        // Builds the picker for the app whose portal menus will be linked. toMenuId is passed
        // through unchanged so the page can post it back to doMenuLink.
        ModelAndView mav = new ModelAndView();
        mav.setViewName("avicit/platform6/console/menu/mappMenuLink");
        mav.addObject("toMenuId", toMenuId);
        //所有应用
        List<SysApplication> applicationList = appAPI.getAllSysApplicationList();
        //删除当前平台管理应用
        Iterator<SysApplication> it = applicationList.iterator();
        // Removal uses the iterator so the list can be changed while it is walked; removing
        // through the list inside a for-each would throw ConcurrentModificationException.
        while (it.hasNext()) {
            SysApplication application = it.next();
            if ("1".equals(application.getId())) {
                it.remove();
            }
        }
        mav.addObject("applicationList", applicationList);
        return mav;
    }

    /**
     * 根据appId生成此应用的用户门户树
     *
     * @param request
     * @return
     */
    @RequestMapping("/appPortalMenuTree")
    @ResponseBody
    public List<Map<String, String>> appPortalMenuTree(HttpServletRequest request) {
        // appId comes straight from the query string. The org identity comes from the session
        // helper's no-argument overload, not from this request.
        String appId = request.getParameter("appId");
        List<Map<String, String>> back = new ArrayList<Map<String, String>>();
        // Each portal menu becomes a flat node holding only id, pId and name, with string values.
        // The client builds the tree from the pId links.
        List<MenuDto> allMenuPortal = menuAPI.builder().appId(appId).orgIndentity(SessionHelper.getCurrentOrgIdentity()).listAllMenuPortal();
        for (MenuDto menu : allMenuPortal) {
            Map<String, String> node = new HashMap<String, String>();
            node.put("id", menu.getId());
            node.put("pId", menu.getParentId());
            node.put("name", menu.getMenuName());
            // open is the string "true", not a boolean, because the map type only holds Strings.
            node.put("open", "true");
            back.add(node);
        }
        return back;
    }

    /**
     * 将用户门户的菜单挂在其他应用的用户门户下
     *
     * @param request
     * @return
     */
    @RequestMapping("/doMenuLink")
    @ResponseBody
    public Map<String, Boolean> doMenuLink(HttpServletRequest request) {
        String toMenuId = request.getParameter("toMenuId");
        String linkMenuId = request.getParameter("linkMenuId");
        Map<String, Boolean> back = new HashMap<String, Boolean>();
        // Both ids are sent as one plain-text body joined by "#", for example "m10#m25" for
        // toMenuId m10 and linkMenuId m25.
        ResponseMsg<String> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/doMenuLink/v1", toMenuId + "#" + linkMenuId, new GenericType<ResponseMsg<String>>() {
        });
        // The result collapses to a single success flag; the remote errorDesc is not passed on to
        // the caller.
        if (responseMsg.getRetCode().equals("200")) {
            back.put("success", true);
        } else {
            back.put("success", false);
        }
        return back;
    }


    /**
     * Lazy-loading endpoint for the menu tree. The first call comes without an id; expanding a
     * node sends that node's id.
     */
    @GrantMethod
    @RequestMapping("/console/{param}/{level}/tree")
    @ResponseBody
    public List<Map<String, Object>> toGetConsoleMenuTree(@PathVariable("param") String param, @PathVariable("level") int level, @RequestParam(value = "id", required = false) String pid, HttpServletRequest request) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        // With no id, pid becomes "-1" and level keeps its path value. With an id, level is forced
        // to 1, so expanding a node always asks for one level below it.
        if (Objects.equal(pid, null)) {
            pid = "-1";
        } else {
            level = 1;
        }
        // Example: param app-org-type-zh_CN, level 2, no id gives
        // .../getMenuTreeByPid/2/-1/app-org-type-zh_CN/v1.
        String url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/getMenuTreeByPid/" + level + "/" + pid + "/" + param + "/v1";
        ResponseMsg<List<Map<String, Object>>> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<List<Map<String, Object>>>>() {
        });
        // A non-200 response becomes an empty list, so the tree shows no nodes instead of an
        // error.
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        }
        return result;
    }

    @RequestMapping("/console/{param}/search")
    @ResponseBody
    public List<Map<String, Object>> toSearchMenuTree(@PathVariable("param") String param, @RequestParam(required = true, value = "search_text") String searchText, HttpServletRequest request) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        String restUrl = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/searchMenuTree/" + param + "/v1";
        // The search text is posted as the raw request body. The reply is a map of nodes keyed by
        // id.
        ResponseMsg<Map<String, Map<String, Object>>> responseMsg = RestClient.doPost(restUrl, searchText, new GenericType<ResponseMsg<Map<String, Map<String, Object>>>>() {

        });
        if (responseMsg.getRetCode().equals("200")) {
            // Only the entry keyed "-1" is returned, as a one-element list; if that key is
            // missing, the result is empty even on success.
            Map<String, Object> node = responseMsg.getResponseBody().get("-1");
            if (node != null) {
                result.add(node);
            }
            return result;
        }
        return result;
    }


    /**
     * pid is required. The child list is wrapped in a success body under "data"; on failure the
     * body carries the remote errorDesc instead.
     */
    @RequestMapping("/console/{param}/list")
    @ResponseBody
    public IxranoResponseBody toGetConsoleMenuList(@PathVariable("param") String param, @RequestParam(value = "pid", required = true) String pid, HttpServletRequest request) {
        String url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/getMenuListByPid/" + pid + "/" + param + "/v1";
        ResponseMsg<List<Map<String, Object>>> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<List<Map<String, Object>>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            IxranoResponseBody result = new IxranoResponseBody(PlatformConstant.OpResult.success);
            result.put("data", responseMsg.getResponseBody());
            return result;
        }
        return new IxranoResponseBody(PlatformConstant.OpResult.failure, responseMsg.getErrorDesc());
    }

    /**
     * A single URL opens both forms: the literal string "null" as id means a new menu under pid,
     * and any other id loads that menu for editing.
     */
    @RequestMapping("/console/{param}/{pid}/{id}")
    public ModelAndView toInsertOrUpdateMenu(@PathVariable("param") String param, @PathVariable("pid") String pid, @PathVariable("id") String id, HttpServletRequest request) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        // Only index 2, the menu type, is used; it is passed to both views as "type". A param with
        // fewer than three dash parts throws ArrayIndexOutOfBoundsException.
        String[] paramArray = param.split("-");
        // 新增
        if ("null".equals(id)) {
            ModelAndView mav = new ModelAndView("avicit/platform6/console/menu/MenuAdd");
            String searchurl = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/getMenuListByPid/" + pid + "/" + param + "/v1";
            // 获取当前父节点下的子节点列表
            ResponseMsg<List<Map<String, Object>>> responseMsg = RestClient.doGet(searchurl, new GenericType<ResponseMsg<List<Map<String, Object>>>>() {
            });
            // A default order is proposed only when the parent already has children; otherwise the
            // new menu starts at 10.
            if (responseMsg.getRetCode().equals("200") && responseMsg.getResponseBody().size() > 0) {
                result = responseMsg.getResponseBody();
                // The menuOrder of the last child in the returned list is used as the current
                // maximum; the value must parse as an int.
                int maxOrderby = Integer.parseInt(result.get(result.size() - 1).get("menuOrder").toString());
                // lastnum is the final decimal digit of that order, taken as a one-character
                // string.
                String lastnum = String.valueOf(maxOrderby).substring(String.valueOf(maxOrderby).length() - 1);
                // Rounds up to the next multiple of 10. For example, 23 has last digit 3, so 23 +
                // 7 = 30; 30 has last digit 0, so it gives 40, always moving past the existing
                // value.
                int orderBy = maxOrderby + (10 - Integer.parseInt(lastnum));
                mav.addObject("orderBy", String.valueOf(orderBy));
            } else {
                mav.addObject("orderBy", "10");
            }
            mav.addObject("pId", pid);
            mav.addObject("type", paramArray[2]);
            return mav;
        }
        // 编辑
        String url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/getMenuById/" + id + "/" + param + "/v1";
        // Editing loads the menu by id through the remote service; if that fails, the method
        // throws instead of opening the form.
        ResponseMsg<Map<String, Object>> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<Map<String, Object>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            ModelAndView mav = new ModelAndView("avicit/platform6/console/menu/MenuEdit");
            Map<String, Object> map = responseMsg.getResponseBody();
            // markEndDate is expected to arrive as epoch milliseconds in a Long and is turned into
            // a Date for the form. Any other numeric type would fail the cast.
            if (null != map && null != map.get("markEndDate")) {
                map.put("markEndDate", new Date((Long) map.get("markEndDate")));
            }
            // The parent's name is looked up in the session language and stored as movemenuName.
            // The same map object is then passed to the view as menu, so the view sees both added
            // keys.
            MenuDto parentDto = menuAPI.getMenusById((String) map.get("parentId"), SessionHelper.getCurrentLanguageCode());
            map.put("movemenuName", parentDto.getMenuName());
            mav.addObject("menu", responseMsg.getResponseBody());
            mav.addObject("type", paramArray[2]);
            return mav;
        }
        throw new RuntimeException(responseMsg.getErrorDesc());
    }

    /**
     * Only the exact type "insert" creates a menu. Any other value, not just "update", is treated
     * as a change to an existing menu.
     */
    @RequestMapping("/console/{param}/save/{type}")
    @ResponseBody
    public IxranoResponseBody toSaveMenu(@PathVariable("param") String param, @PathVariable("type") String type, HttpServletRequest request) {
        if ("insert".equals(type)) {
            return saveInsertMenu(param, request);
        } else {
            return saveModifyMenu(param, request);
        }
    }

    /**
     * The ids come as a JSON array in the request body and are posted on as one array, so a batch
     * is deleted in a single remote call.
     */
    @RequestMapping("/console/{param}/delete")
    @ResponseBody
    public IxranoResponseBody toDelMenu(@PathVariable("param") String param, @RequestBody String[] ids, HttpServletRequest request) {
        String url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/deleteMenu/" + param + "/v1";
        ResponseMsg<String> responseMsg = RestClient.doPost(url, ids, new GenericType<ResponseMsg<String>>() {
        });
        if ("200".equals(responseMsg.getRetCode())) {
            IxranoResponseBody result = new IxranoResponseBody(PlatformConstant.OpResult.success);
            return result;
        }
        return new IxranoResponseBody(PlatformConstant.OpResult.failure, responseMsg.getErrorDesc());
    }

    /**
     * Streams the selected menus, each with its whole subtree, as a downloadable XML file. The
     * tree is read through menuAPI in the cookie language.
     */
    @RequestMapping("/console/{param}/export")
    public void exportMenu(@PathVariable("param") String param, HttpServletResponse response, HttpServletRequest request,
                           @CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode) {
        // ids is a JSON array string such as ["a","b"]. An absent parameter gives an empty string,
        // which the JSON reader must then accept.
        String ids = ServletRequestUtils.getStringParameter(request, "ids", "");
        JsonHelper jsonHelper = JsonHelper.getInstance();
        String[] menuIds = jsonHelper.readValue(ids, String[].class);

        List<MenuSubDto> menuSubDtoList = new ArrayList<MenuSubDto>();
        List<String> menuNameList = new ArrayList<String>();
        // Each selected id is exported with its full subtree. If one selected menu is inside
        // another, it is written twice.
        for (String menuId : menuIds) {
            MenuSubDto subDto = assembleSubMenu(menuId, langcode);
            menuSubDtoList.add(subDto);
            String menuName = subDto.getMenuDto().getMenuName();
            menuNameList.add(menuName);
        }
        // At least one id is needed, because the file name starts with the first menu's name. For
        // more than one menu, 等 is added, so two menus named A and B give A等.xml.
        String fileName = menuSubDtoList.get(0).getMenuDto().getMenuName();
        if (menuSubDtoList.size() > 1) {
            fileName = fileName + "等";
        }
        fileName = fileName + ".xml";
        // The user agent is passed to FileUtil.getFileName, which encodes the name for the
        // browser. Commas are replaced with underscores first because a raw comma would split the
        // Content-disposition header value.
        final String agent = request.getHeader("USER-AGENT");
        //设置要下载的文件的名称
        response.setHeader("Content-disposition", "attachment;filename="
                + FileUtil.getFileName(fileName.replace(",", "_"), agent));
        // The stream is obtained in a separate try block. If getOutputStream fails, only the stack
        // trace is printed and the write below goes on with a null stream.
        OutputStream outputStream = null;
        try {
            outputStream = response.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Export uses a plain XStream with no type restrictions. The XML keeps the MenuSubDto
            // class names, which the import side allows through its ixrano.platform6 wildcard.
            XStream xstream = new XStream();
            String menuXml = xstream.toXML(menuSubDtoList);
            outputStream.write(menuXml.getBytes(Charset.forName("UTF-8")));
            outputStream.flush();
            // Closing the stream ends the response body, so the log call after it runs only once
            // the whole file has been written.
            outputStream.close();

            // The operation is logged as a select, together with every exported top-level menu
            // name.
            SysLogUtil.log("菜单维护模块", "导出前台菜单" + menuNameList.toString(), PlatformConstant.OpType.select,
                    PlatformConstant.OpResult.success, LogBaseFactory.getLogBase());
        } catch (Exception e) {
            // On failure the log entry is marked failure with the same names, and the exception is
            // re-thrown wrapped, so the caller sees an error.
            e.printStackTrace();
            SysLogUtil.log("菜单维护模块", "导出前台菜单" + menuNameList.toString(), PlatformConstant.OpType.select,
                    PlatformConstant.OpResult.failure, LogBaseFactory.getLogBase());
            throw new RuntimeException(e);
        }
    }

    @RequestMapping("/console/{param}/importManage")
    public ModelAndView toMenuImportManage(HttpServletRequest request, @PathVariable("param") String param, HttpServletResponse reponse) {
        ModelAndView mav = new ModelAndView();
        mav.setViewName("avicit/platform6/console/menu/importMenu");
        // The import page gets back the same console/menu/console/{param} prefix, so its upload
        // goes to importMenu with this param.
        String url = "console/menu/console/" + param;
        request.setAttribute("url", url);
        return mav;
    }

    /**
     * The reply is a JSON string sent as text/html, not as a JSON body. The page reads the flag
     * and msg keys from it.
     */
    @RequestMapping(value = "/console/{param}/import", produces = {"text/html;charset=utf-8"})
    @ResponseBody
    public String importMenu(@RequestParam(value = "menuFile") MultipartFile file,
                             @PathVariable("param") String param, HttpServletRequest request,
                             @CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode) {
        String url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/insertMenu/" + param + "/v1";
        // result ends up with just two keys, flag and msg, in every path out of this method.
        Map result = new HashMap(2);
        // currentNodeId is the node that receives the imported top-level menus. Its name, in the
        // cookie language, goes into the log title.
        String currentNodeId = request.getParameter("currentNodeId");
        // 获取当前节点的菜单名称
        String currentNodeName = menuAPI.getMenusById(currentNodeId, langcode).getMenuName();
        String logTitle = String.format("菜单%s导入", currentNodeName);
        // An empty upload skips all processing and reaches the failure reply at the end.
        if (!file.isEmpty()) {
            try {
                XStream xStream = new XStream();
                // 只允许反序列化平台自身及基础类型
                XStream.setupDefaultSecurity(xStream);
                xStream.allowTypesByWildcard(new String[]{"ixrano.platform6.**"});
                // The LinkedList is used as a FIFO queue, so menus are inserted level by level,
                // and a parent always gets its new id before its children are sent.
                LinkedList<MenuSubDto> menuSubDtoList = new LinkedList<MenuSubDto>();
                int successCount = 0;
                int failedCount = 0;
                // Row 0 of errorRecord is the header: menu name, then error message. Each failed
                // insert adds one row under those two columns.
                List<Map<Integer, String>> errorRecord = new ArrayList<Map<Integer, String>>();
                Map<Integer, String> errorColTitle = new HashMap(2);
                errorColTitle.put(0, "菜单名称");
                errorColTitle.put(1, "错误信息");
                errorRecord.add(errorColTitle);

                // The file must hold the List of MenuSubDto written by exportMenu. A bad file, or
                // a type outside the allowed set, throws, and the catch below turns that into the
                // failure reply.
                List<MenuSubDto> fileSubDots = (List<MenuSubDto>) xStream.fromXML(file.getInputStream());
                // 待导入菜单name集合
                List<String> importmMenuList = new ArrayList<String>();
                menuSubDtoList.addAll(fileSubDots);
                // Breadth-first walk: poll removes the head, and each successful insert adds that
                // node's children at the tail.
                while (!menuSubDtoList.isEmpty()) {
                    MenuSubDto menuSubDto = menuSubDtoList.poll();
                    MenuDto menuDto = menuSubDto.getMenuDto();
                    // Top-level entries have a null parentId because assembleSubMenu clears it on
                    // export, so they attach under currentNodeId. Children already had the new
                    // parent id set when they were queued.
                    if (menuDto.getParentId() == null) {
                        menuDto.setParentId(currentNodeId);
                    }
                    importmMenuList.add(menuDto.getMenuName());
                    ResponseMsg<String> responseMsg = RestClient.doPost(url, menuDto, new GenericType<ResponseMsg<String>>() {
                    });
                    // On success, the body is the new menu id, and it becomes the parentId of
                    // every direct child before the children are queued.
                    if ("200".equals(responseMsg.getRetCode())) {
                        successCount++;
                        String id = responseMsg.getResponseBody();
                        for (MenuSubDto subDto : menuSubDto.getSubMenus()) {
                            subDto.getMenuDto().setParentId(id);
                            menuSubDtoList.offer(subDto);
                        }
                    } else {
                        // A failed insert adds one error row, and its children are never queued. A
                        // failed parent therefore drops its whole subtree, which is not counted as
                        // either success or failure.
                        Map<Integer, String> errorInfo = new HashMap(2);
                        errorInfo.put(0, menuDto.getMenuName());
                        errorInfo.put(1, responseMsg.getErrorDesc());
                        errorRecord.add(errorInfo);
                        failedCount++;
                    }
                }
                // The counts and error rows go into a report titled 菜单导入, which saveImportRecord
                // turns into the result whose message is sent back.
                ExcelImportReport report = new ExcelImportReport("菜单导入", successCount, failedCount, errorRecord);
                // 写入导入历史记录
                ImportHistoryRecord importHistoryRecord = SpringFactory.getBean(ImportHistoryRecord.class);
                String appId = SessionHelper.getApplicationId();
                String languageCode = SessionHelper.getSystemDefaultLanguageCode();
                String loginName = SessionHelper.getLoginName(request);
                // The history row records the session's application id, the system default
                // language and the current login name.
                ExcelImportResult importResult = report.saveImportRecord();
                importHistoryRecord.generate2Db(importResult, appId, languageCode, loginName);
                // flag is success only when no menu failed. A partial import still reports
                // failure, with the same report message.
                if (failedCount == 0) {
                    result.put("flag", "success");
                    result.put("msg", importResult.getMessage());
                    SysLogUtil.log("菜单维护模块", logTitle + importmMenuList.toString(), PlatformConstant.OpType.insert, PlatformConstant.OpResult.success, LogBaseFactory.getLogBase());
                } else {
                    result.put("flag", "failure");
                    result.put("msg", importResult.getMessage());
                    SysLogUtil.log("菜单维护模块", logTitle + importmMenuList.toString(), PlatformConstant.OpType.insert, PlatformConstant.OpResult.failure, LogBaseFactory.getLogBase());
                }
                return JsonHelper.getInstance().writeValueAsString(result);
            } catch (Exception e) {
                // Any exception in the import is printed and then falls through to the generic
                // failure reply, so the menus already inserted stay in place.
                e.printStackTrace();
            }
        }
        // Reached for an empty file or an exception. The message says the file could not be read,
        // whatever the real cause was.
        result.put("flag", "failure");
        result.put("msg", "文件读取失败！");
        SysLogUtil.log("菜单维护模块", logTitle, PlatformConstant.OpType.insert, PlatformConstant.OpResult.failure, LogBaseFactory.getLogBase());
        return JsonHelper.getInstance().writeValueAsString(result);
    }

    /**
     * Copies a menu and, recursively, all its descendants into a MenuSubDto tree for export. It
     * makes one getMenusById call and one getMenusByPid call per node.
     */
    private MenuSubDto assembleSubMenu(String menuId, String languageCode) {
        MenuSubDto menuChildDto = new MenuSubDto();
        MenuDto menuDto = menuAPI.getMenusById(menuId, languageCode);
        // id and parentId are cleared on the copied MenuDto, so the exported XML carries no ids
        // and importMenu can give every node new ids and a new parent.
        menuDto.setParentId(null);
        menuDto.setId(null);
        menuChildDto.setMenuDto(menuDto);
        List<MenuSubDto> menuChildDtoList = new ArrayList<MenuSubDto>();
        menuChildDto.setSubMenus(menuChildDtoList);
        //获取下一级子菜单
        List<MenuDto> childMenus = menuAPI.getMenusByPid(menuId, languageCode);
        // The original child id is read here before the recursive call clears it on the child's
        // own copy.
        for (MenuDto child : childMenus) {
            menuChildDtoList.add(assembleSubMenu(child.getId(), languageCode));
        }
        return menuChildDto;
    }

    /**
     * The form data string is posted as-is. On success, the new menu id is returned under "id" for
     * the page to use.
     */
    private IxranoResponseBody saveInsertMenu(String param, HttpServletRequest request) {
        String url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/insertMenu/" + param + "/v1";
        String datas = ServletRequestUtils.getStringParameter(request, "data", "");
        ResponseMsg<String> responseMsg = RestClient.doPost(url, datas, new GenericType<ResponseMsg<String>>() {
        });

        if ("200".equals(responseMsg.getRetCode())) {
            IxranoResponseBody result = new IxranoResponseBody(PlatformConstant.OpResult.success);
            result.put("id", responseMsg.getResponseBody());
            return result;
        }
        return new IxranoResponseBody(PlatformConstant.OpResult.failure, responseMsg.getErrorDesc());
    }


    /**
     * Unlike insert, an update first parses the JSON into a MenuDto, reading date fields as
     * yyyy-MM-dd, and then posts the object.
     */
    private IxranoResponseBody saveModifyMenu(String param, HttpServletRequest request) {
        String url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/updateMenu/" + param + "/v1";
        String datas = ServletRequestUtils.getStringParameter(request, "data", "");
        // Dates must use the yyyy-MM-dd pattern; a date in any other pattern makes the parse fail
        // before any remote call is made.
        MenuDto dto = JsonHelper.getInstance().readValue(datas, new SimpleDateFormat("yyyy-MM-dd"), new TypeReference<MenuDto>() {
        });
        ResponseMsg<Integer> responseMsg = RestClient.doPost(url, dto, new GenericType<ResponseMsg<Integer>>() {
        });
        if ("200".equals(responseMsg.getRetCode())) {
            IxranoResponseBody result = new IxranoResponseBody(PlatformConstant.OpResult.success);
            return result;
        }
        return new IxranoResponseBody(PlatformConstant.OpResult.failure, responseMsg.getErrorDesc());
    }

    /**
     * Clears the permission cache whose key is the session application id plus "_NOT_", then asks
     * the security service to reload its permission cache. A non-200 reply throws with the remote
     * errorDesc.
     */
    private void loadResourcesDefinitionRest() {
        // 清除当前应用角色权限缓存
        SecurityUtil.deleteCache(SessionHelper.getApplicationId() + "_NOT_");
        // 重新加载权限缓存
        String url = RestClientConfig.getRestHost("syshirosecurity") + "/api/platform6/shiroSecurity/permisstion/reloadPermisstonCache/v1";
        ResponseMsg<Void> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<Void>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            return;
        }
        throw new RuntimeException(responseMsg.getErrorDesc());
    }


    /**
     * The portlet param has three parts, appid-org-langcode, with no menu-type segment, and
     * portlet pages use the console/menu/portlet prefix.
     */
    @RequestMapping("/portlet/{appid}")
    public ModelAndView toPortletMenuManager(@PathVariable String appid, HttpSession sesion,
                                             @CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode) {
        ModelAndView mav = new ModelAndView("avicit/platform6/console/menu/PortletMgr");
        String orgId = sesion.getAttribute("CURRENT_ORG_IDENTITY").toString();
        String param = appid + "-" + orgId + "-" + langcode;
        String url = "console/menu/portlet/" + param;
        mav.addObject("url", url);
        return mav;
    }

    /**
     * Returns one page of portlets. The map keys are records (total count), page, total (page
     * count) and rows.
     */
    @RequestMapping("/portlet/{param}/getPortletsByPage")
    @ResponseBody
    public Map<String, Object> toGetPortlet(HttpServletRequest request, PageParameter pageParameter, @PathVariable("param") String param
            , @CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode) {
        QueryReqBean<Map<String, String>> queryReqBean = new QueryReqBean<>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String, Object> map = new HashMap(4);
        Map<String, String> map1 = new HashMap<String, String>();
        String json = ServletRequestUtils.getStringParameter(request, "keyWord", "");
        // A non-empty keyWord JSON object takes precedence and is marked opt "1". Otherwise a
        // non-empty param JSON object is used and marked opt "0".
        if (!StringUtils.isEmpty(json)) {
            map1 = JsonHelper.getInstance().readValue(json, new TypeReference<HashMap<String, String>>() {
            });
            map1.put("opt", "1");
        } else {
            // This reads a request parameter named param, separate from the path variable of the
            // same name. If both are empty, the search map stays empty and has no opt key.
            json = ServletRequestUtils.getStringParameter(request, "param", "");
            if (!StringUtils.isEmpty(json)) {
                map1 = JsonHelper.getInstance().readValue(json, new TypeReference<HashMap<String, String>>() {
                });
                map1.put("opt", "0");
            }
        }
        queryReqBean.setSearchParams(map1);
        String restUrl = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/getPortletsByPage/" + param + "/v1";
        QueryRespBean<Map<String, Object>> result = null;
        ResponseMsg<QueryRespBean<Map<String, Object>>> responseMsg = RestClient.doPost(restUrl, queryReqBean, new GenericType<ResponseMsg<QueryRespBean<Map<String, Object>>>>() {

        });
        // The counts come from the PageParameter echoed back in the response. A non-200 reply
        // throws, unlike the menu tree handlers, which return empty lists.
        if (responseMsg.getRetCode().equals("200")) {
            result = responseMsg.getResponseBody();
            map.put("records", result.getPageParameter().getTotalCount());
            map.put("page", result.getPageParameter().getPage());
            map.put("total", result.getPageParameter().getTotalPage());
            map.put("rows", result.getResult());
            return map;
        }
        throw new RuntimeException(responseMsg.getErrorDesc());
    }

    @RequestMapping("/portlet/{param}/{id}")
    public ModelAndView toInsertOrUpdatePortlet(@PathVariable("param") String param, @PathVariable("id") String id,
                                                HttpServletRequest request) {
        // 新增
        if ("null".equals(id)) {
            // The string "null" as id opens the empty add form without calling the remote service.
            ModelAndView mav = new ModelAndView("avicit/platform6/console/menu/PortletAdd");
            return mav;
        }
        //编辑
        String url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/getPortletById/" + id + "/" + param + "/v1";
        // Editing loads the portlet by id and passes it to the view as menu; a failed load throws
        // with the remote errorDesc.
        ResponseMsg<Map<String, Object>> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<Map<String, Object>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            ModelAndView mav = new ModelAndView("avicit/platform6/console/menu/PortletEdit");
            mav.addObject("menu", responseMsg.getResponseBody());
            return mav;
        }
        throw new RuntimeException(responseMsg.getErrorDesc());
    }

    /**
     * As with menus, only "insert" creates; any other type value updates.
     */
    @RequestMapping("/portlet/{param}/save/{type}")
    @ResponseBody
    public IxranoResponseBody toSavePortlet(@PathVariable("param") String param, @PathVariable("type") String type, HttpServletRequest request) {
        if ("insert".equals(type)) {
            return saveInsertPortlet(param, request);
        } else {
            return saveModifyPortlet(param, request);
        }
    }

    /**
     * The raw data string is posted, and on success the new portlet id is returned under "id".
     */
    private IxranoResponseBody saveInsertPortlet(String param, HttpServletRequest request) {
        String url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/insertPortlet/" + param + "/v1";
        String datas = ServletRequestUtils.getStringParameter(request, "data", "");
        ResponseMsg<String> responseMsg = RestClient.doPost(url, datas, new GenericType<ResponseMsg<String>>() {
        });

        if ("200".equals(responseMsg.getRetCode())) {
            IxranoResponseBody result = new IxranoResponseBody(PlatformConstant.OpResult.success);
            result.put("id", responseMsg.getResponseBody());
            return result;
        }
        return new IxranoResponseBody(PlatformConstant.OpResult.failure, responseMsg.getErrorDesc());
    }

    private IxranoResponseBody saveModifyPortlet(String param, HttpServletRequest request) {
        String url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/updatePortlet/" + param + "/v1";
        String datas = ServletRequestUtils.getStringParameter(request, "data", "");
        // Portlet updates post the raw data string without parsing it into a DTO first, unlike
        // saveModifyMenu.
        ResponseMsg<Integer> responseMsg = RestClient.doPost(url, datas, new GenericType<ResponseMsg<Integer>>() {
        });

        if ("200".equals(responseMsg.getRetCode())) {
            IxranoResponseBody result = new IxranoResponseBody(PlatformConstant.OpResult.success);
            return result;
        }
        return new IxranoResponseBody(PlatformConstant.OpResult.failure, responseMsg.getErrorDesc());
    }

    /**
     * The ids array from the request body goes to the remote service in a single delete call.
     */
    @RequestMapping("/portlet/{param}/delete")
    @ResponseBody
    public IxranoResponseBody toDelPortlet(@PathVariable("param") String param, @RequestBody String[] ids,
                                           HttpServletRequest request) {
        String url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/deletePortlet/" + param + "/v1";
        ResponseMsg<String> responseMsg = RestClient.doPost(url, ids, new GenericType<ResponseMsg<String>>() {
        });
        if ("200".equals(responseMsg.getRetCode())) {
            IxranoResponseBody result = new IxranoResponseBody(PlatformConstant.OpResult.success);
            return result;
        }
        return new IxranoResponseBody(PlatformConstant.OpResult.failure, responseMsg.getErrorDesc());
    }


    /**
     * Same lazy-loading rule as toGetConsoleMenuTree, with selectFlag passed through as an extra
     * path segment.
     */
    @GrantMethod
    @RequestMapping("/console/{param}/{level}/tree/{selectFlag}")
    @ResponseBody
    public List<Map<String, Object>> toGetConsoleMenuSelectTree(@PathVariable("param") String param, @PathVariable("level") int level, @PathVariable("selectFlag") String selectFlag, @RequestParam(value = "id", required = false) String pid, HttpServletRequest request) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        // With no id, pid becomes "-1" and level keeps its path value; with an id, level is forced
        // to 1.
        if (Objects.equal(pid, null)) {
            pid = "-1";
        } else {
            level = 1;
        }
        // selectFlag comes between param and the version segment. For example:
        // .../getMenuSelectTreeByPid/1/m5/app-org-type-zh_CN/flag/v1.
        String url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/getMenuSelectTreeByPid/" + level + "/" + pid + "/" + param + "/" + selectFlag + "/v1";
        ResponseMsg<List<Map<String, Object>>> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<List<Map<String, Object>>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        }
        return result;
    }

    @RequestMapping("/console/{param}/searchSelect/{selectFlag}")
    @ResponseBody
    public List<Map<String, Object>> toSearchMenuSelectTree(@PathVariable("param") String param, @PathVariable("selectFlag") String selectFlag, @RequestParam(required = true, value = "search_text") String searchText, HttpServletRequest request) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        String restUrl = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/searchMenuSelectTree/" + param + "/" + selectFlag + "/v1";
        ResponseMsg<Map<String, Map<String, Object>>> responseMsg = RestClient.doPost(restUrl, searchText, new GenericType<ResponseMsg<Map<String, Map<String, Object>>>>() {

        });
        if (responseMsg.getRetCode().equals("200")) {
            // As in toSearchMenuTree, only the node keyed "-1" is returned, wrapped in a list that
            // is empty when the key is missing.
            Map<String, Object> node = responseMsg.getResponseBody().get("-1");
            if (node != null) {
                result.add(node);
            }
            return result;
        }
        return result;
    }
}
