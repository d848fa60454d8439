/*
 * Serves the back-office user management screens under /console/user: it renders JSP views,
 * answers grid and form requests, and turns most edits into a POST or GET against REST endpoints
 * on the consoleuser and sysuser hosts that RestClientConfig resolves. Most private *Rest helpers
 * wrap their arguments in a Map or a Muti bean and check that the reply's retCode is "200". When
 * it is not, they throw a RuntimeException with the error description, and the public handlers
 * catch it and set a flag or result entry on the model. A few paths read or write through the
 * injected platform APIs instead: the full-user Excel export, the password policy view and the
 * session refresh after a batch department move. The controller keeps no mutable state of its own.
 * Per-user context comes from the HTTP session, SessionHelper and the P_L_CODE language cookie.
 */
package ixrano.platform6.msystem.user.controller;

import ixrano.platform6.api.commonselect.ZTreeNode;
import ixrano.platform6.api.sanyuan.SanYuanAPI;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.session.SessionParam;
import ixrano.platform6.api.session.dto.SecurityUser;
import ixrano.platform6.api.syslanguage.SysLanguageAPI;
import ixrano.platform6.api.syslanguage.dto.SysLanguage;
import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.api.syslookup.dto.SysLookupSimpleVo;
import ixrano.platform6.api.syspassword.SysPasswordAPI;
import ixrano.platform6.api.syspassword.dto.ChangeSelfPasswordVo;
import ixrano.platform6.api.syspassword.dto.SysPasswordTemplet;
import ixrano.platform6.api.syspermissionresource.permissionanalysis.core.support.LoaderConstant;
import ixrano.platform6.api.sysprofile.SysProfileAPI;
import ixrano.platform6.api.sysshirolog.utils.SecurityUtil;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysOrgAPI;
import ixrano.platform6.api.sysuser.SysPositionAPI;
import ixrano.platform6.api.sysuser.SysRoleAPI;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.SysUserDeptPositionAPI;
import ixrano.platform6.api.sysuser.SysUserRoleAPI;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysDeptTl;
import ixrano.platform6.api.sysuser.dto.SysOrg;
import ixrano.platform6.api.sysuser.dto.SysPosition;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.api.sysuser.dto.SysUserDeptPosition;
import ixrano.platform6.api.sysuser.dto.SysUserLockLog;
import ixrano.platform6.api.sysuser.dto.SysUserSecret;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.component.GrantMethod;
import ixrano.platform6.core.excel.export.CilentExcelExport;
import ixrano.platform6.core.excel.export.ServerExcelExport;
import ixrano.platform6.core.excel.export.entity.DataGridHeader;
import ixrano.platform6.core.excel.export.headersource.JqExportDataGridHeaderSource;
import ixrano.platform6.core.excel.export.inf.IFormatField;
import ixrano.platform6.core.filter.session.LoginSessionInfo;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.properties.PlatformProperties;
import ixrano.platform6.core.redis.JedisSentinelPool;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti1Bean;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.Muti5Bean;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.spring.SpringFactory;
import ixrano.platform6.modules.system.syslog.service.LogBaseFactory;
import ixrano.platform6.modules.system.syslog.service.SysLogUtil;
import ixrano.platform6.msystem.grantAuthorization.GrantUserCom;

import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.GenericType;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.util.Assert;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import redis.clients.jedis.ShardedJedis;

/**
 * 后台用户管理控制器.
 */
@Controller
@GrantUserCom
@RequestMapping(value="/console/user")
public class ConsoleUserController implements LoaderConstant {
    /**
     * Every handler logs through this one logger, which is named by the module label, not by the
     * class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("【用户管理】");

    /**
     * USERAPI is used for direct reads (user by id, by login name, all users) and for the
     * session-side user update after a batch move; most other user writes go over REST.
     */
    @Autowired
    private SysUserAPI USERAPI;

    @Autowired(required = true)
    private SysDeptAPI DEPTAPI;

    /**
     * USERROLEAPI and ROLEAPI decide the isNotSaveManager flag and list the fixed-role users that
     * the full export leaves out.
     */
    @Autowired
    private SysUserRoleAPI USERROLEAPI;

    @Autowired
    private SysRoleAPI ROLEAPI;

    @Autowired
    private SysOrgAPI ORGAPI;

    /**
     * The sanYuanEnable() switch turns on the extra role flags in the entry and edit pages and the
     * fixed-role exclusion in the server export.
     */
    @Autowired
    private SanYuanAPI SANYUANAPI;

    /**
     * Lookup lists feed the system flag list on the user form, secret level names for the export
     * and the org secret page, and the secret level name in the password view.
     */
    @Autowired
    private SysLookupAPI LOOKUPAPI;

    /**
     * Supplies the full language list shown on the user edit form.
     */
    @Autowired
    private SysLanguageAPI languageApi;

    /**
     * sudp supplies user-department-position relations: chief relations for the export, a user's
     * departments for the org picker, and the chief department read before a batch move.
     */
    @Autowired
    private SysUserDeptPositionAPI sudp;

    /**
     * Only the two password-change handlers use this pool. They borrow a connection and hand it
     * back in a finally block.
     */
    @Autowired
    private JedisSentinelPool jedisSentinelPool;

    /**
     * Position names, indexed by position id, label the chief position of each user in the server
     * export.
     */
    @Autowired
    private SysPositionAPI POSITIONAPI;

    @Autowired
    private SysProfileAPI sysProfileAPI;

    /**
     * Password policy templates, chosen by a user's secret level, fill the self-service password
     * view.
     */
    @Autowired
    private SysPasswordAPI syspasswordAPI;
    /**
     * 组织架构
     */
    private static final String ORG= "org";
    /**
     * 部门
     */
    private static final String DEPT= "dept";



    /**
     * 系统后台用户入口.
     * @param request 请求
     * @param reponse 应答
     * @return 进入视图
     */
    @GrantMethod
    @RequestMapping(value="toSysUserManage")
    public ModelAndView toSysUserManage(HttpServletRequest request, HttpServletResponse reponse){
        // Both entry pages share the same logic and differ only in the view name they render.
        ModelAndView mav = new ModelAndView();
        mav.setViewName("avicit/platform6/console/user/consoleUserManage");

        // The url request attribute gives the view its base path console/user.
        request.setAttribute("url","console/user");
        // The two role flags are added only when sanYuanEnable() is true, so with the mode off
        // neither attribute is in the model. isNotSaveManager is true only when the login user has
        // neither the safety_manager fixed role nor administrator status. For example, an
        // administrator without that role still gets false.
        if(SANYUANAPI.sanYuanEnable()) {
            mav.addObject("issanyuan",true);
            if (!USERROLEAPI.isHaveFiexedRole(SessionHelper.getLoginSysUserId(request), PlatformConstant.FixedRole.safety_manager) && !ROLEAPI.isAdministratorByUserId(SessionHelper.getLoginSysUserId(request))) {
                mav.addObject("isNotSaveManager",true);
            }else{
                mav.addObject("isNotSaveManager",false);
            }
        }
        return mav;
    }
    /**
     * Repeats the toSysUserManage logic line for line but renders the bs3centralcontrol view, so a
     * change to the role rule must be made in both methods.
     */
    @GrantMethod
    @RequestMapping(value="toccSysUserManage")
    public ModelAndView toccSysUserManage(HttpServletRequest request, HttpServletResponse reponse){
        ModelAndView mav = new ModelAndView();
        mav.setViewName("avicit/platform6/bs3centralcontrol/user/consoleUserManage");
        request.setAttribute("url","console/user");
        if(SANYUANAPI.sanYuanEnable()) {
            mav.addObject("issanyuan",true);
            if (!USERROLEAPI.isHaveFiexedRole(SessionHelper.getLoginSysUserId(request), PlatformConstant.FixedRole.safety_manager) && !ROLEAPI.isAdministratorByUserId(SessionHelper.getLoginSysUserId(request))) {
                mav.addObject("isNotSaveManager",true);
            }else{
                mav.addObject("isNotSaveManager",false);
            }
        }
        return mav;
    }

    /**
     * 根据组织架构或者部门获取子部门和用户分页数据.
     * @param pageParameter 页码信息
     * @param request 请求
     * @return 用户信息
     * @throws Exception 异常
     * 树节点用户分页查询ac_panel页面，paramsArr
     * 组织用户分页查询ac_currentOrgUser页面，queryFormCondition
     */
    @GrantMethod
    @RequestMapping(value="/operation/getSysUsersByPage")
    @ResponseBody
    public Map<String,Object> togetSysUserByPage(PageParameter pageParameter, HttpServletRequest request) throws Exception{
        // The grid can send three JSON strings: param holds the selected tree node, searchdatapara
        // an advanced filter and keyWord a quick-search user. Each defaults to an empty string
        // when absent.
        QueryReqBean<SysUser> queryReqBean = new QueryReqBean<>();
        queryReqBean.setPageParameter(pageParameter);
        // This map becomes the JSON response body. resultMap fills it with paging keys after the
        // query.
        HashMap<String, Object> map = new HashMap<String, Object>();
        String treeJson = ServletRequestUtils.getStringParameter(request, "param", "");
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord","");
        String serarchjson = ServletRequestUtils.getStringParameter(request, "searchdatapara", "");

        SysUser user = new SysUser();
        // One yyyy-MM-dd formatter is passed to every JSON parse in this method, so date fields in
        // all three inputs are read with that pattern.
        DateFormat dateFormat = new  SimpleDateFormat("yyyy-MM-dd");
        ZTreeNode nodeParameter = new ZTreeNode();
        QueryRespBean<SysUser> result = null;
        // 处理请求传参
        if (treeJson!=null&&!treeJson.equals("")){
            nodeParameter = JsonHelper.getInstance().readValue(treeJson, dateFormat,new TypeReference<ZTreeNode>(){});
        } else {
            // 树节点参数为空则以当前登录用户所在组织架构查询用户
            nodeParameter.setId(SessionHelper.getCurrentOrgIdentity());
            // The node type is set to the ORG constant, so without a tree selection the query
            // covers the login user's whole organisation rather than a single department.
            nodeParameter.setNodeType(ORG);
        }
        if (serarchjson!=null&&!serarchjson.equals("")){
            user = JsonHelper.getInstance().readValue(serarchjson, dateFormat,new TypeReference<SysUser>(){});
            // The status filter overloads one field. "0" becomes an unlocked filter and "lock" a
            // locked filter, and both clear status so that only userLocked filters. For example,
            // status "lock" leaves status "" and userLocked "1". Any other value, such as "1",
            // passes through unchanged.
            if (user.getStatus() !=null ){
                if( user.getStatus().equals("0")){
                    user.setStatus("");
                    user.setUserLocked("0");
                } else if(user.getStatus().equals("lock")){
                    user.setStatus("");
                    user.setUserLocked("1");
                }
            }
        }
        // A non-empty keyWord replaces the user parsed from searchdatapara entirely and routes the
        // query to the v1 endpoint. Otherwise the filter user, which may be empty, goes to
        // getUserFormRestByDept.
        if (keyWord!=null&&!keyWord.equals("")){
            user = JsonHelper.getInstance().readValue(keyWord, dateFormat,new TypeReference<SysUser>(){});
            result = getUserFormRestByKeywordDept(pageParameter,nodeParameter,user);
        } else {
            result = getUserFormRestByDept(pageParameter, nodeParameter, user);
        }
        // Exceptions from either query path are not caught, so a REST failure leaves this handler
        // as an exception rather than as an error entry.
        resultMap(map, result);
        return map;
    }
    private void resultMap(HashMap<String, Object> map ,QueryRespBean<SysUser> result ){
        map.put("records",result.getPageParameter().getTotalCount()- 1L);
        // records ends up as the total row count reported by the service, page as the current page
        // index and total as the page count. rows holds the SysUser list for that page.
        map.put("records",result.getPageParameter().getTotalCount());
        map.put("page",result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows",result.getResult());
    }
    /**
     * Sends page, tree node and keyword user as one three-slot bean to getConsoleUserList/v1.
     */
    private QueryRespBean<SysUser> getUserFormRestByKeywordDept(PageParameter pageParameter ,ZTreeNode nodeParameter,SysUser param){
        Muti3Bean<PageParameter,ZTreeNode,SysUser> beanParameter = new Muti3Bean<PageParameter,ZTreeNode,SysUser>(pageParameter, nodeParameter,param);
        ResponseMsg<QueryRespBean<SysUser>> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleuser") + "/api/user/consoleuser/UserRest/getConsoleUserList/v1",
                beanParameter, new GenericType<ResponseMsg<QueryRespBean<SysUser>>> () {});
        // A non-200 retCode is logged and rethrown with the service's error description as the
        // message.
        if(responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else{
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }
    /**
     * 优先调用本地userService查询，不存在时调用REST接口.
     * @param pageParameter
     * @param nodeParameter
     * @return
     */
    private QueryRespBean<SysUser> getUserFormRestByDept(PageParameter pageParameter ,ZTreeNode nodeParameter,SysUser user) throws Exception {
        // Looks for a local bean named userService first. Any lookup failure is swallowed and
        // leaves api null, which selects the REST path below.
        Object api = null;
        try {
            api = SpringFactory.getBean("userService");
        } catch (Exception e) {
        }
        // A local bean, when present, fully replaces the REST call; the v2 endpoint is reached
        // only when no such bean could be obtained.
        if(api!=null){
            // The bean is called by reflection, so it only needs a public
            // getUserListPage(PageParameter, ZTreeNode, SysUser) method. If that signature is
            // absent, getMethod throws NoSuchMethodException, which propagates instead of falling
            // back to REST.
            Method getUserlistpage = api.getClass().getMethod("getUserListPage", PageParameter.class ,ZTreeNode.class,SysUser.class);
            // The cast is unchecked. Whatever the local method returns is passed back as the page,
            // and an exception thrown inside it reaches the caller wrapped by Method.invoke.
            QueryRespBean<SysUser> userlist = (QueryRespBean<SysUser>)getUserlistpage.invoke(api,pageParameter ,nodeParameter,user);
            return userlist;
        }
        // The REST fallback posts the same three-slot bean to the v2 endpoint. Errors are logged
        // and rethrown as RuntimeException.
        Muti3Bean<PageParameter,ZTreeNode,SysUser> beanParameter = new Muti3Bean<PageParameter,ZTreeNode,SysUser>(pageParameter,nodeParameter,user);
        ResponseMsg<QueryRespBean<SysUser>> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleuser") + "/api/user/consoleuser/UserRest/getConsoleUserList/v2",
                beanParameter, new GenericType<ResponseMsg<QueryRespBean<SysUser>>> () {});
        if(responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else{
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 操作入口页面，支持增删改，包括系统用户页面、系统用户配置页面.
     * @param type 操作类型，插入、修改、删除
     * @param id 用户id
     * @param request 请求
     * @return 操作视图
     */
    @RequestMapping(value="/operation/{type}/{id}")
    public ModelAndView toOpertionPage(@PathVariable String type, @PathVariable String id, HttpServletRequest request,@CookieValue(value = "P_L_CODE",defaultValue = "zh_CN")String langcode){
        // Builds the form model shared by insert and edit: all languages, admin status of the
        // login name, the PLATFORM_SYSTEM_FLAG lookup in the cookie language, and the photo size
        // limit.
        ModelAndView mav = new ModelAndView();
        List<SysLanguage> language = languageApi.getAllSysLanguages();
        mav.addObject("language", language);
        String username = SessionHelper.getLoginName(request);
        Boolean isAdmin = SecurityUtil.isAdministrator(username);
        mav.addObject("isAdmin", isAdmin);
        Collection<SysLookupSimpleVo> isManager = LOOKUPAPI.getLookUpListByTypeByAppIdWithLg("PLATFORM_SYSTEM_FLAG", RestClientConfig.systemid,langcode);
        mav.addObject("isManager", isManager);
        // platform.userPhotoMaxSize defaults to 512 when the property is not set. The int is
        // widened to long before it reaches the model.
        long maxsize = PlatformProperties.getInt("platform.userPhotoMaxSize", 512);
        mav.addObject("maxSize", maxsize);
        // The literal string "null" in the path marks a new user. Any other id is fetched over
        // REST, which throws when the service does not answer 200.
        if(!"null".equals(id)) {
            SysUser dto = getSysUserByIdFormRest(id);
            mav.addObject("deflanguageCode", dto.getLanguageCode());
            mav.addObject("consoleUser", dto);
            // userId in the request is the existing id on edit or a fresh ComUtil.getId() key on
            // insert, so both form modes receive an id.
            request.setAttribute("userId", dto.getId());
            // The role flags are set only on this edit branch, so a new-user form never carries
            // issanyuan.
            if(SANYUANAPI.sanYuanEnable()) {
                mav.addObject("issanyuan",true);
                if (!USERROLEAPI.isHaveFiexedRole(SessionHelper.getLoginSysUserId(request), PlatformConstant.FixedRole.safety_manager) && !ROLEAPI.isAdministratorByUserId(SessionHelper.getLoginSysUserId(request))) {
                    mav.addObject("isNotSaveManager",true);
                }else{
                    mav.addObject("isNotSaveManager",false);
                }
            }
        }else{
            // 操作类型为新增时，需生成新的主键
            request.setAttribute("userId", ComUtil.getId());
        }

        // An optional deptId parameter preselects a department. It is echoed back only when the
        // department exists, and that department's name goes into the deptCode attribute.
        if(!"".equals(request.getParameter("deptId"))&&null!=request.getParameter("deptId")){
            String deptId = request.getParameter("deptId");
            if(DEPTAPI.getSysDeptBySysDeptId(deptId)!=null){
                String deptName = DEPTAPI.getSysDeptBySysDeptId(deptId).getDeptName();
                request.setAttribute("deptCode", deptName);
                request.setAttribute("deptId", deptId);
            }

        }

        // The view name is built directly from the type path segment, so type Add would render
        // consoleUserAdd.
        mav.setViewName("avicit/platform6/console/user/consoleUser" + type);

        return mav;
    }

    /**
     * 保存后台用户！提交的之前的DTO对象.
     * @param request 请求
     * @param type 操作类型，插入、修改、删除
     * @return 操作结果
     */
    @RequestMapping(value = "/operation/save", method = RequestMethod.POST)
    public ModelAndView toSaveSysUserDTO(HttpServletRequest request, @RequestParam String type) {
        // Parses the data parameter into a SysUser with yyyy-MM-dd dates, then dispatches on type.
        // The session application id is appended to either endpoint URL.
        ModelAndView mav = new ModelAndView();
        String jsonData = ServletRequestUtils.getStringParameter(request, "data","");
        DateFormat dateFormat = new  SimpleDateFormat("yyyy-MM-dd");
        try {
            SysUser sysUserDTO = JsonHelper.getInstance().readValue(jsonData, dateFormat, new TypeReference<SysUser>(){});
            // Only insert and edit reach the REST service: insert posts to save/v1 and edit posts
            // to updateSensitive/v1.
            if(type!=null&&type.equals("insert")){
                saveUserFormRest(sysUserDTO);
            }
            else if(type!=null&&type.equals("edit")){
                updateUserFormRest(sysUserDTO);
            }
            mav.addObject("object", sysUserDTO);
            mav.addObject("flag", PlatformConstant.OpResult.success);
            return mav;
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
    }

    /**
     * 根据用户id删除用户，支持批量删除.
     *
     * @param ids 用户ID
     * @param request 请求
     * @return 删除结果
     */
    @RequestMapping(value = "/operation/delete", method = RequestMethod.POST)
    public ModelAndView toDeleteSysUserDTO(@RequestBody String[] ids, HttpServletRequest request) {
        // Posts every id to the service in one request instead of a loop, and reports that call's
        // failure as a failure flag with the message.
        ModelAndView mav = new ModelAndView();
        try {
            // The id array arrives as the JSON request body and is forwarded unchanged.
            deleteSysUserByIdsRest(ids);
            mav.addObject("flag", PlatformConstant.OpResult.success);
            return mav;
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
    }

    /**
     * 重置密码.
     *
     * @param request 请求
     * @return 结果消息提示
     */
    @RequestMapping(value="/resetPassword")
    public ModelAndView resetPassword(HttpServletRequest request){
        // resetPassword, setValidFlag and activationPassword all call restOperationsRest with the
        // same comma-separated ids. They differ only in the operation code: 0 here, 1 for
        // setValidFlag and 2 for activationPassword.
        ModelAndView mv = new ModelAndView();

        try {

            String userIds = request.getParameter("ids");
            // Assert.hasText throws IllegalArgumentException for a missing, empty or
            // whitespace-only ids parameter. The first catch turns that into a failure result
            // carrying the assertion text.
            Assert.hasText(userIds,"参数不正确！");
            restOperationsRest(userIds,0);
            // result holds the enum ordinal, not its name, so clients compare numbers, and
            // reordering the OpResult constants would change what they receive.
            mv.addObject("result", PlatformConstant.OpResult.success.ordinal());
        }catch(IllegalArgumentException arge){
            LOGGER.error(arge.getMessage(),arge);
            mv.addObject("result",PlatformConstant.OpResult.failure.ordinal());
            mv.addObject("msg",arge.getMessage());
        }catch(Exception e){
            LOGGER.error(e.getMessage(),e);
            mv.addObject("result",PlatformConstant.OpResult.failure.ordinal());
            mv.addObject("msg",e.getMessage());
        }
        return mv;
    }

    /**
     * 激活用户密码.
     *
     * @param request 请求
     * @return 结果消息提示
     */
    @RequestMapping(value="/activationPassword")
    public ModelAndView activationPassword(HttpServletRequest request){
        ModelAndView mv = new ModelAndView();

        try {

            // Operation code 2 goes to the same restOperations endpoint as the password reset,
            // with the same id validation and error reporting.
            String userIds = request.getParameter("ids");
            Assert.hasText(userIds,"参数不正确！");
            restOperationsRest(userIds,2);
            mv.addObject("result", PlatformConstant.OpResult.success.ordinal());
        }catch(IllegalArgumentException arge){
            LOGGER.error(arge.getMessage(),arge);
            mv.addObject("result",PlatformConstant.OpResult.failure.ordinal());
            mv.addObject("msg",arge.getMessage());
        }catch(Exception e){
            LOGGER.error(e.getMessage(),e);
            mv.addObject("result",PlatformConstant.OpResult.failure.ordinal());
            mv.addObject("msg",e.getMessage());
        }
        return mv;
    }

    /**
     * 修改用户密码--管理中心.
     * @param request 请求
     * @return 修改用户返回json对象
     */
    @RequestMapping(value="/resetAllPassword")
    public ModelAndView resetAllPassword(HttpServletRequest request){
        ModelAndView mv = new ModelAndView();

        try {
            // No ids are read here. The scope comes from restResetPasswordRest, which sends
            // operation 0 together with the session application id and current org identity.
            restResetPasswordRest(0);
            mv.addObject("result", PlatformConstant.OpResult.success.ordinal());
        }catch(IllegalArgumentException arge){
            LOGGER.error(arge.getMessage(),arge);
            mv.addObject("result",PlatformConstant.OpResult.failure.ordinal());
            mv.addObject("msg",arge.getMessage());
        }catch(Exception e){
            LOGGER.error(e.getMessage(),e);
            mv.addObject("result",PlatformConstant.OpResult.failure.ordinal());
            mv.addObject("msg",e.getMessage());
        }
        return mv;
    }

    /**
     * 修改用户密码--自助中心.
     * @param request 请求
     * @return 修改用户返回json对象
     */
    @RequestMapping("/{uid}/changePassword")
    @ResponseBody
    public Map<String, String> changePassword(HttpServletRequest request, @PathVariable("uid")String uid,
                                              @RequestParam String newPassword, @RequestParam String oldPassword){
        Map<String, String> result = new HashMap<String, String>();
        // The target user is loaded by the uid path segment first, so an unknown id returns the
        // "f" message at once without touching Redis or the REST service.
        SysUser sysUser = USERAPI.getSysUserById(uid);
        if (sysUser == null){
            result.put("f", "用户不存在");
            return result;
        }

        String key = "1";
        // A pooled Redis connection is borrowed to read a value into key. Read errors are ignored
        // and key keeps its initial value. The finally block returns the connection to the pool on
        // every path, including a failed read.
        ShardedJedis jedis = jedisSentinelPool.getResource();
        try {
            key = jedis.get("__&&key");
        } catch (Exception ex) {
        } finally {
            jedisSentinelPool.returnResource(jedis);
        }
        // The change is made by modifyPassword, with the session user as the acting user.
        // newPassword is trimmed, while oldPassword is sent exactly as typed.
        result = modifyPassword(SessionHelper.getLoginSysUserId(request), oldPassword,newPassword.trim(), sysUser, RestClientConfig.systemid);
        // A missing "f" entry marks success. On failure modifyPassword returns an immutable
        // singletonMap, which is never written here because the put runs only when "f" is absent.
        if(result.get("f")==null){
            result.put("s","修改密码成功");
        }
        return result;
    }


    /**
     * 修改用户密码--管理中心.
     * @param request 请求
     * @return 修改用户返回json对象
     */
    @RequestMapping("/{uid}/changePasswordbyadmin")
    @ResponseBody
    public Map<String, String> changePasswordbyadmin(HttpServletRequest request, @PathVariable("uid")String uid,
                                              @RequestParam String newPassword){
        // Admin variant of changePassword: same user check and Redis read, but no old password is
        // taken from the request.
        Map<String, String> result = new HashMap<String, String>();
        SysUser sysUser = USERAPI.getSysUserById(uid);
        if (sysUser == null){
            result.put("f", "用户不存在");
            return result;
        }

        String key = "1";
        ShardedJedis jedis = jedisSentinelPool.getResource();
        try {
            key = jedis.get("__&&key");
        } catch (Exception ex) {
        } finally {
            jedisSentinelPool.returnResource(jedis);
        }
        // An empty string fills the old-password slot, and the call goes to the
        // modifyPasswordbyadmin endpoint with the session user as the actor.
        result = modifyPasswordbyadmin(SessionHelper.getLoginSysUserId(request), "",newPassword.trim(), sysUser, RestClientConfig.systemid);
        if(result.get("f")==null){
            result.put("s","修改密码成功");
        }
        return result;
    }


    /**
     * 修改用户密码-自助中心.
     * @return 修改用户返回json对象
     */
    public Map<String, String> modifyPassword(String userid, String oldPassword, String newPassword, SysUser sysUser, String appId) {
        // Packs the acting user id, old password, new password, target user and app id into slots
        // dto1 to dto5, in that order.
        Muti5Bean<String, String, String, SysUser, String> mult5Bean = new Muti5Bean<String, String, String, SysUser, String>();
        mult5Bean.setDto1(userid);
        mult5Bean.setDto2(oldPassword);
        mult5Bean.setDto3(newPassword);
        mult5Bean.setDto4(sysUser);
        mult5Bean.setDto5(appId);

        String url = RestClientConfig.getRestHost("consoleuser") + "/api/user/consoleuser/UserRest/modifyPassword/v1";

        ResponseMsg<Map<String, String>> responseMsg = RestClient.doPost(url,mult5Bean,new GenericType<ResponseMsg<Map<String, String>>>() {});
        // A 200 reply returns the service's own map. Any other reply becomes a one-entry immutable
        // map whose "f" key holds the error description, so callers receive failures as data
        // instead of exceptions.
        if(responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else{
            return Collections.singletonMap("f",responseMsg.getErrorDesc());
        }
    }

    /**
     * 修改用户密码-管理中心.
     * @return 修改用户返回json对象
     */
    public Map<String, String> modifyPasswordbyadmin(String userid, String oldPassword, String newPassword, SysUser sysUser, String appId) {
        // Same five-slot layout and error-to-"f" conversion as modifyPassword; only the endpoint
        // differs.
        Muti5Bean<String, String, String, SysUser, String> mult5Bean = new Muti5Bean<String, String, String, SysUser, String>();
        mult5Bean.setDto1(userid);
        mult5Bean.setDto2(oldPassword);
        mult5Bean.setDto3(newPassword);
        mult5Bean.setDto4(sysUser);
        mult5Bean.setDto5(appId);

        String url = RestClientConfig.getRestHost("consoleuser") + "/api/user/consoleuser/UserRest/modifyPasswordbyadmin/v1";

        ResponseMsg<Map<String, String>> responseMsg = RestClient.doPost(url,mult5Bean,new GenericType<ResponseMsg<Map<String, String>>>() {});
        if(responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else{
            return Collections.singletonMap("f",responseMsg.getErrorDesc());
        }
    }

    /**
     * 用户导出--客户端导出.
     * @param request 请求
     * @param map 返回
     * @return 导出文件
     */
    @RequestMapping("/exportClient")
    public String toClientExport(HttpServletRequest request,ModelMap map){
        // Exports the rows the browser already holds. datas arrives as a string parameter, headers
        // come from dataGridFields, and unContainFields is applied to both the exporter and the
        // header source.
        String fileName = ServletRequestUtils.getStringParameter(request, "fileName","导出excel");
        String dataGridheaders = ServletRequestUtils.getStringParameter(request, "dataGridFields","");
        String unContainFields = ServletRequestUtils.getStringParameter(request, "unContainFields","");
        String datas = ServletRequestUtils.getStringParameter(request, "datas","");
        String sheetName = ServletRequestUtils.getStringParameter(request, "sheetName","sheet1");
        CilentExcelExport clientExp = new CilentExcelExport();
        clientExp.setFileName(fileName);
        clientExp.setSheetName(sheetName);
        // Row numbers are always off for the client export, whereas the server export reads
        // hasRowNum with a default of true.
        clientExp.setHasRowNum(false);
        clientExp.setUnexportColumn(unContainFields);
        JqExportDataGridHeaderSource jqHeaderSource = new JqExportDataGridHeaderSource(dataGridheaders);
        jqHeaderSource.setUnexportColumn(unContainFields);
        clientExp.setUserDefinedGridHeader(jqHeaderSource);
        // Converts each cell to plain text. Four field names get special handling, and every other
        // field falls through to title extraction.
        clientExp.setFormatField(new IFormatField(){
            @Override
            public Object formatField(DataGridHeader header, Map<String, Object> data, String field) {
                String result = "";
                // A null cell value skips every branch and exports as an empty string.
                if (data.get(field) != null) {
                    // 用户类型字段含有计算字段，只能根据字段值取位于<>中间的字符
                    if (field.equals("consoleType")) {
                        // consoleType cells carry HTML. The text inside the first font tag pair is
                        // taken, so <font color=red>Admin</font> yields Admin, and a value without
                        // font tags is exported as is.
                        String REGEXP_PROP_FONT = "<font.*?>(.*?)</font>";
                        Pattern consoletype = Pattern.compile(REGEXP_PROP_FONT, Pattern.CASE_INSENSITIVE);
                        Matcher matcher = consoletype.matcher(data.get(field).toString());
                        if (matcher.find()) {
                            result = matcher.group(1);
                        } else {
                            result = data.get(field).toString();
                        }
                    } else if (field.equals("status")) {
                        // status, sex and isChiefDept map codes to labels. Only "1" selects the
                        // first label, so any other value, including "0" or "2", gets the second.
                        if(data.get(field).toString().equals("1")){
                            result = "有效用户" ;
                        } else {
                            result = "无效用户";
                        }
                    } else if (field.equals("sex")) {
                        if(data.get(field).toString().equals("1")){
                            result = "男";
                        } else {
                            result = "女";
                        }
                    } else if (field.equals("isChiefDept")) {
                        if(data.get(field).toString().equals("1")){
                            result = "主部门";
                        } else {
                            result = "兼职部门";
                        }
                    }  else {
                        // Other cells are scanned for a title attribute, and its value is taken up
                        // to the first quote, pipe, apostrophe or whitespace. For <span
                        // title="Sales">x</span> group 3 is Sales; for title="North Sales" it
                        // would be North. Cells without a title export as their plain string.
                        String REGEXP_PROP_TITLE = "(.*?)(\\s*\\btitle\\b\\s*=\\s*[\"|']?)(.*?)([\"|'|\\s])";
                        Pattern title = Pattern.compile(REGEXP_PROP_TITLE, Pattern.CASE_INSENSITIVE);
                        Matcher matcher = title.matcher(data.get(field).toString());
                        if (matcher.find()) {
                            result = matcher.group(3);
                        } else {
                            result = data.get(field).toString();
                        }
                    }
                }
                return result;
            }
        });
        clientExp.setData(datas);
        // The export is logged as a successful select. The returned excel.down view name is paired
        // with the exporter stored under the export key.
        SysLogUtil.log("用户管理","导出当前页用户", PlatformConstant.OpType.select, PlatformConstant.OpResult.success,LogBaseFactory.getLogBase());
        map.addAttribute("export", clientExp);
        return "excel.down";
    }

    /**
     * 导出全部用户.
     * @param request 请求
     * @param map 返回
     * @return 导出文件
     */
    @RequestMapping("/exportServer")
    public String toServerExport(HttpServletRequest request,ModelMap map,@CookieValue(value = "P_L_CODE",defaultValue = "zh_CN")String langcode){
        // Unlike the client export, this builds every row on the server from
        // USERAPI.getAllSysUsers(), joining lookup, department, position and organisation data in
        // memory before filtering.
        String fileName = ServletRequestUtils.getStringParameter(request, "fileName","导出excel");
        String dataGridheaders = ServletRequestUtils.getStringParameter(request, "dataGridFields","");
        boolean hasRowNum = ServletRequestUtils.getBooleanParameter(request, "hasRowNum",true);
        String unContainFields = ServletRequestUtils.getStringParameter(request, "unContainFields","");
        String sheetName = ServletRequestUtils.getStringParameter(request, "sheetName","sheet1");
        ServerExcelExport serverExp = new ServerExcelExport();
        serverExp.setFileName(fileName);
        serverExp.setSheetName(sheetName);
        serverExp.setHasRowNum(hasRowNum);
        serverExp.setUnexportColumn(unContainFields);
        JqExportDataGridHeaderSource jqHeaderSource = new JqExportDataGridHeaderSource(dataGridheaders);
        jqHeaderSource.setUnexportColumn(unContainFields);
        serverExp.setUserDefinedGridHeader(jqHeaderSource);

        // The full user list is loaded before any filtering, so the filters below cut rows from
        // this list rather than narrowing the query.
        List<SysUser> data = USERAPI.getAllSysUsers();
        // Secret level codes map to names from the PLATFORM_USER_SECRET_LEVEL lookup of the
        // session application. A code missing from the lookup becomes null in the export.
        Collection<SysLookupSimpleVo> lookupTypes = LOOKUPAPI.getLookUpListByTypeByAppId("PLATFORM_USER_SECRET_LEVEL",SessionHelper.getApplicationId());
        Map<String,String> userSecretMap = new HashMap<String,String>();
        if(lookupTypes != null && lookupTypes.size() > 0) {
            for(SysLookupSimpleVo lookupSimpleVo : lookupTypes) {
                userSecretMap.put(lookupSimpleVo.getLookupCode(),lookupSimpleVo.getLookupName());
            }
        }
        // Chief relations are indexed by user id. If a user had more than one chief relation, the
        // later one in the list wins, because HashMap.put replaces the earlier entry.
        List<SysUserDeptPosition> userDeptPositionList = sudp.getAllChiefUDPRelations();
        List<SysDept> deptList = DEPTAPI.getAllSysDeptList();
        Map<String,SysDept> deptMap = new HashMap<String, SysDept>();
        if (deptList != null) {
            for (int i = 0; i < deptList.size(); i++) {
                deptMap.put(deptList.get(i).getId(), deptList.get(i));
            }
        }

        List<SysPosition> positionList = POSITIONAPI.getAllSysPositionList();
        Map<String,String> positionMap = new HashMap<String, String>();
        if (positionList != null) {
            for (int i = 0; i < positionList.size(); i++) {
                positionMap.put(positionList.get(i).getId(),positionList.get(i).getPositionName());
            }
        }

        Map<String,SysDept> userDeptMap = new HashMap<String,SysDept>();
        Map<String,String> userPositionMap = new HashMap<String,String>();
        if(userDeptPositionList != null && userDeptPositionList.size() > 0) {
            for(SysUserDeptPosition userDeptPosition : userDeptPositionList) {
                String userId = userDeptPosition.getUserId();
                // deptMap.get returns null for a department id that is not in the department list.
                // Such users are dropped later by the null check on sysDept.
                userDeptMap.put(userId,deptMap.get(userDeptPosition.getDeptId()));
                userPositionMap.put(userId,positionMap.get(userDeptPosition.getPositionId()));
            }
        }
        List<SysOrg> orgList = ORGAPI.getAllSysOrgList();

        Map<String, String> orgMap = new HashMap<String,String>();
        String languageCode = SessionHelper.getCurrentUserLanguageCode(request);
        // Organisation names are fetched with one getSysOrgNameBySysOrgId call per organisation,
        // in the session user's language.
        if (orgList != null) {
            for (int i = 0; i < orgList.size(); i++) {
                String orgId = orgList.get(i).getId();
                String orgName = ORGAPI.getSysOrgNameBySysOrgId(orgId,languageCode);
                orgMap.put(orgId, orgName);
            }
        }
        Set<String> sanYuanUserIdSet = new HashSet<String>();
        // With the mode enabled, users holding the system_manager, safety_manager or
        // safety_auditor fixed role, plus the user with login name admin, are collected so the
        // loop can leave them out of the export.
        if(SANYUANAPI.sanYuanEnable()) {
            List<String> sanYuanRoleCodeList = new ArrayList<String>();
            sanYuanRoleCodeList.add(PlatformConstant.FixedRole.system_manager.getCode());//系统管理员
            sanYuanRoleCodeList.add(PlatformConstant.FixedRole.safety_manager.getCode());//安全管理员
            sanYuanRoleCodeList.add(PlatformConstant.FixedRole.safety_auditor.getCode());//安全审计员
            List<SysUser> sanyuanUserList = new ArrayList<SysUser>();
            for(String roleCode:sanYuanRoleCodeList) {
                List<SysUser> users= USERROLEAPI.getSysUserListBySysRoleCode(roleCode);
                if (users != null)
                    sanyuanUserList.addAll(users);
            }
            for (SysUser user : sanyuanUserList) {
                sanYuanUserIdSet.add(user.getId());
            }
            // A missing admin account is tolerated; only a found user's id is added to the
            // excluded set.
            SysUser admin = USERAPI.getSysUserByLoginName("admin");
            if (admin != null)
                sanYuanUserIdSet.add(admin.getId());
        }

        List<Map<String,Object>> tempList = new ArrayList<Map<String, Object>>();
        // 根据权限获取可管理的用户
        boolean isAdmin = SecurityUtil.isAdministrator(SessionHelper.getLoginName(request));
        String loginOrgId = SessionHelper.getCurrentOrgIdentity();
        for(SysUser user: data) {
            // Row rules apply in this order: fixed-role users are dropped, codes are rewritten to
            // labels on the SysUser objects from getAllSysUsers, then users without a resolved
            // chief department are dropped before the org check.
            if(sanYuanUserIdSet.contains(user.getId()))
                continue;
            // Sex "1" and "2" become labels and any other code becomes empty, which differs from
            // the client export, where every value other than "1" gets the second label.
            if("1".equals(user.getSex())){
                user.setSex("男");
            } else if ("2".equals(user.getSex())) {
                user.setSex("女");
            } else {
                user.setSex("");
            }
            // A locked user shows the locked label regardless of status. For example, userLocked
            // "1" with status "1" exports as locked, not as a valid user.
            if ("1".equals(user.getUserLocked())) {
                user.setStatus("锁定");
            } else if ("1".equals(user.getStatus())) {
                user.setStatus("有效用户");
            } else {
                user.setStatus("无效用户");
            }
            // The secret level field is overwritten with its display name in place, so the
            // exported column shows names rather than codes.
            user.setSecretLevel(userSecretMap.get(user.getSecretLevel()));
            if ("1".equals(user.getConsoleType())) {
                user.setConsoleType("前台用户");
            } else {
                user.setConsoleType("后台用户");
            }
            if ("1".equals(user.getIsManager())) {
                user.setIsManager("是");
            } else {
                user.setIsManager("否");
            }
            // Every exported row is labelled as a chief department, because only chief relations
            // were loaded above.
            user.setIsChiefDept("主部门");

            user.setPositionName(userPositionMap.get(user.getId()));
            SysDept sysDept = userDeptMap.get(user.getId());
            // This skip runs after the label rewriting, so users dropped here still had their
            // objects changed.
            if(sysDept == null)
                continue;

            //非管理员需要过滤能管理的用户
            if(!isAdmin && loginOrgId != null) {
                String userOrgId = sysDept.getOrgIdentity();
                if(!loginOrgId.equals(userOrgId)) {
                    continue;
                }
            }

            user.setDeptName(sysDept.getDeptName());
            user.setOrgIdentityName(orgMap.get(sysDept.getOrgIdentity()));
            // Each kept user is converted to a map keyed by field name through JsonHelper, which
            // is the row shape the exporter receives.
            Map<String,Object> tempMap = JsonHelper.getInstance().transformDto(user,new TypeReference<Map<String,Object>>(){});
            tempList.add(tempMap);
        }
        // The list is copied into a raw Map array, which is why the unchecked warning is
        // suppressed; setData on ServerExcelExport takes an array.
        @SuppressWarnings("unchecked")
		Map<String,Object>[] result = tempList.toArray(new Map[tempList.size()]);
        serverExp.setData(result);
        SysLogUtil.log("用户管理", "导出所有用户", PlatformConstant.OpType.select, PlatformConstant.OpResult.success, LogBaseFactory.getLogBase());
        map.addAttribute("export", serverExp);
        return "excel.down";
    }

    /**
     * 根据组织架构id 获取名称.
     * @param request 请求对象
     * @return 组织名称
     */
    @RequestMapping("/getOrgNameByid")
    @ResponseBody
    public String getOrgName(HttpServletRequest request,@CookieValue(value = "P_L_CODE",defaultValue = "zh_CN")String langcode){
        // Returns the organisation name in the cookie language, or in zh_CN when the P_L_CODE
        // cookie is absent.
        String orgId = request.getParameter("orgId");
        String orgName = ORGAPI.getSysOrgNameBySysOrgId(orgId,langcode);
        return orgName;
    }

    /**
     * 设置用户的有效无效标志.
     * @param request 请求
     * @return 操作结果
     */
    @RequestMapping("/setValidFlag")
    public ModelAndView setValidFlag(HttpServletRequest request){
        // Sends operation code 1 to the shared restOperations endpoint, reporting failures with
        // the same ordinal and message shape as resetPassword.
        ModelAndView mv = new ModelAndView();

        try {

            String userIds = request.getParameter("ids");
            Assert.hasText(userIds,"参数不正确！");
            restOperationsRest(userIds,1);
            mv.addObject("result", PlatformConstant.OpResult.success.ordinal());
        }catch(IllegalArgumentException arge){
            LOGGER.error(arge.getMessage(),arge);
            mv.addObject("result",PlatformConstant.OpResult.failure.ordinal());
            mv.addObject("msg",arge.getMessage());
        }catch(Exception e){
            LOGGER.error(e.getMessage(),e);
            mv.addObject("result", PlatformConstant.OpResult.failure.ordinal());
            mv.addObject("msg", e.getMessage());
        }
        return mv;
    }

    /**
     * 解锁用户.
     * @param request 请求
     * @return 操作结果
     */
    @RequestMapping("/doUnLockSysUser")
    public ModelAndView doUnLockSysUser(HttpServletRequest request){
        // The ids go as one comma-separated string to doUnLockSysUser/v1.
        ModelAndView mv = new ModelAndView();
        try {
            String userIds = request.getParameter("ids");
            Assert.hasText(userIds,"参数不正确！");
            doUnLockSysUserRest(userIds);
            mv.addObject("result", PlatformConstant.OpResult.success.ordinal());
        }catch(IllegalArgumentException arge){
            LOGGER.error(arge.getMessage(),arge);
            mv.addObject("result",PlatformConstant.OpResult.failure.ordinal());
            mv.addObject("msg",arge.getMessage());
        }catch(Exception e){
            LOGGER.error(e.getMessage(),e);
            mv.addObject("result", PlatformConstant.OpResult.failure.ordinal());
            // General failures get a prefixed message, while assertion failures return the bare
            // assertion text.
            mv.addObject("msg", "处理失败，"+e.getMessage());
        }
        return mv;
    }

    /**
     * 获取该用户所在部门.
     * @param request 请求
     * @param response 应答
     * @return 返回用户部门信息
     */
    @RequestMapping("/getMapDept")
    public ModelAndView getMapDept(HttpServletResponse response,HttpServletRequest request){
        ModelAndView mav = new ModelAndView();

        // id defaults to "-2" when the parameter is missing, so only an explicitly empty id
        // returns the empty model. The value -2 itself is sent to the service.
        String id = ServletRequestUtils.getStringParameter(request, "id","-2");
        // currentLanguageCode is packed from the request into a parameter map that travels with
        // the id.
        Map<String,Object> sessionParam= SessionParam.makeSessionParam(request,"currentLanguageCode");

        if("".equals(id)) {
            return mav;
        }

        List<Map<String,Object>> resultDeptMap = getMapDeptRest(id, sessionParam);
        // 页面使用orgIdentity作为orgIdentityId
        for(Map<String, Object> deptInfo : resultDeptMap){
            if(deptInfo.containsKey("orgIdentity")) {
                deptInfo.put("orgIdentityId", deptInfo.get("orgIdentity"));
            }
        }

        mav.addObject("rows", resultDeptMap);
        return mav;
    }

    /**
     * 获取该用户所拥有的角色.
     * @param request 请求
     * @param response 应答
     * @return 角色信息
     */
    @RequestMapping(value = "/getMapUserRole", method = RequestMethod.POST)
    public ModelAndView getMapUserRole(HttpServletResponse response,HttpServletRequest request) {
        // Role rows come back with upper-case column keys and are reshaped by queryForMapJava. An
        // empty id returns an empty model.
        ModelAndView mav = new ModelAndView();
        String id = ServletRequestUtils.getStringParameter(request, "id","");

        if("".equals(id)) {
            return mav;
        }

        Map<String,String> parameter=new HashMap<String, String>();
        parameter.put("sysUserId",id);
        List<Map<String, String>> userRoleMap = new ArrayList<Map<String, String>>();
        ResponseMsg<List<Map<String, String>>> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleuser") + "/api/user/consoleuser/UserRest/getSysRoleListBySysUserId/v1",
                parameter, new GenericType<ResponseMsg<List<Map<String, String>>>> () {});
        if(responseMsg.getRetCode().equals("200")){
            userRoleMap = responseMsg.getResponseBody();
        }else{
            throw new RuntimeException(responseMsg.getErrorDesc());
        }

        // A non-200 reply has already thrown above, so the reshaping only ever sees a successful
        // body.
        List<Map<String,String>> resultMap= queryForMapJava(userRoleMap);

        mav.setView(null);
        mav.addObject("rows",resultMap);

        return mav;
    }

    /**
     * 查询角色信息.
     * @param userRoleMap 角色集合
     * @return 根据用户查询角色信息
     */
    private List<Map<String, String>> queryForMapJava(List<Map<String, String>> userRoleMap) {
        // Maps each row's upper-case keys to camelCase keys. roleType and validFlag are each
        // written twice, so both the plain key and its Id key carry the raw code.
        List<Map<String,String>> resultMap = new ArrayList<Map<String,String>>();
        for(Map<String,String> map:userRoleMap){
            Map<String,String> newmap = new HashMap<String,String>();
            newmap.put("id", map.get("ID"));
            newmap.put("roleName", map.get("ROLE_NAME"));
            newmap.put("sysRoleId", map.get("SYS_ROLE_ID"));
            newmap.put("roleType", map.get("ROLE_TYPE"));
            newmap.put("roleTypeId", map.get("ROLE_TYPE"));
            newmap.put("validFlag", map.get("VALID_FLAG"));
            newmap.put("validFlagId", map.get("VALID_FLAG"));
            // orgIdentity and orgIdentityId both receive the raw ORG_IDENTITY value, not a
            // looked-up name.
            String orgId = map.get("ORG_IDENTITY");
            String orgName = orgId;
            newmap.put("orgIdentity",orgName);
            newmap.put("orgIdentityId",orgName);

            /*添加sysdeptid  和sysdeptname*/
            String sysUserId = map.get("SYS_USER_ID");
            String sysDeptId = map.get("SYS_DEPT_ID");
            String sysDeptName = "";
            // The department name is looked up only when SYS_DEPT_ID is non-blank, always in
            // zh_CN, so rows without a department get an empty name.
            if(StringUtils.isNotBlank(sysDeptId)){
                SysDeptTl sysDeptTl = DEPTAPI.getSysDeptTl(sysDeptId, "zh_CN");
                sysDeptName = sysDeptTl.getDeptName();

            }
            newmap.put("sysDeptId",sysDeptId);
            newmap.put("sysDeptName", sysDeptName);

            resultMap.add(newmap);
        }
        return resultMap;
    }
    /**
     * 保存用户角色.
     * @param request 请求
     * @param response 应答
     * @return 用户角色保存结果
     */
    @RequestMapping(value = "/saveMapRole", method = RequestMethod.POST)
    public ModelAndView saveMapRole(HttpServletResponse response,HttpServletRequest request) {
        // roleIds is the raw data string. It is handed to insertOrUpdateUserRole with the
        // configured system id and the request's org identity.
        ModelAndView mav = new ModelAndView();
        mav.setView(null);
        String roleIds = ServletRequestUtils.getStringParameter(request, "data", "");
        String userId = ServletRequestUtils.getStringParameter(request, "userId", "");
        if("".equals(userId)) {
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }

        try {
            insertUserRoleRest(userId, roleIds, RestClientConfig.systemid, SessionHelper.getCurrentOrgIdentity(request));
            mav.addObject("flag", PlatformConstant.OpResult.success);
        } catch (Exception ex) {
            // Failures are logged only at debug level but are still reported through the error and
            // flag entries.
            LOGGER.debug(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
        return mav;
    }

    /**
     * 删除用户角色.
     * @param request 请求
     * @return 删除结果
     */
    @RequestMapping(value = "/deleteMapRole", method = RequestMethod.POST)
    public ModelAndView deleteMapRole(@RequestBody String[] ids,HttpServletRequest request) {
        // Each role id is removed with its own REST call. The first failure ends the loop, so
        // roles before it stay deleted and the rest remain.
        ModelAndView mav = new ModelAndView();
        String userId = ServletRequestUtils.getStringParameter(request, "userId", "");
        try {
            for(String roleId:ids){
                // A null session application id is replaced by RestClientConfig.systemid inside
                // deleteUserRoleRest.
                deleteUserRoleRest(userId, roleId, SessionHelper.getApplicationId());
            }
            mav.addObject("flag",PlatformConstant.OpResult.success);
        } catch (Exception e) {
            mav.addObject("error", e.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            LOGGER.error(e.getMessage(), e);
        }

        return mav;
    }

    /**
     * 删除用户部门.
     * @param request 请求
     * @return 删除结果
     */
    @RequestMapping(value = "/deleteMapDept", method = RequestMethod.POST)
    public ModelAndView deleteMapDept(@RequestBody String[] ids, HttpServletRequest request) {
        // Relation ids are deleted with one call each, stopping at the first failure.
        ModelAndView mav = new ModelAndView();
        try {
            for (String id : ids) {
                deleteSysUserDeptPositionRest(id, request);
            }
            mav.addObject("flag", PlatformConstant.OpResult.success);
        } catch (Exception e) {
            // Unlike deleteMapRole, no error message is put in the model; the failure is only
            // logged, at debug level.
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            LOGGER.debug(e.getMessage(), e);
        }
        mav.setView(null);
        return mav;
    }

    /**
     * 保存用户部门，并返回主部门信息.
     * @param request 请求
     * @param response 应答
     * @return 保存结果
     */
    @RequestMapping(value = "/saveMapDept", method = RequestMethod.POST)
    public ModelAndView saveMapDept(HttpServletResponse response,HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        mav.setView(null);
        // data is a JSON array of relation rows. An empty userId fails before any parsing.
        String datas = ServletRequestUtils.getStringParameter(request, "data", "");
        String userId = ServletRequestUtils.getStringParameter(request, "userId", "");
        if("".equals(userId)) {
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }

        Map<String, String>[] mapTemp = null;
        List<SysUserDeptPosition> list = new ArrayList<SysUserDeptPosition>();
        try {
            // Each row's deptId, id, positionId, isChiefDept and isManager go into a
            // SysUserDeptPosition, and the whole list is saved in one call together with userId.
            mapTemp = JsonHelper.getInstance().readValue(datas, new TypeReference<Map<String, String>[]>() {});
            for (int i = 0; i < mapTemp.length; i++) {
                Map<String, String> valuemap = mapTemp[i];
                SysUserDeptPosition userdeptposition = new SysUserDeptPosition();
                userdeptposition.setDeptId(valuemap.get("deptId"));
                userdeptposition.setId(valuemap.get("id"));
                userdeptposition.setPositionId(valuemap.get("positionId"));
                userdeptposition.setIsChiefDept(valuemap.get("isChiefDept"));
                userdeptposition.setIsManager(valuemap.get("isManager"));
                list.add(userdeptposition);
            }

            insertOrUpdateSysUserDeptPositionRest(list, userId, request);
            mav.addObject("flag", PlatformConstant.OpResult.success);
        } catch (Exception ex) {
            LOGGER.debug(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }

        // After a successful save, the first row with isChiefDept "1" is echoed back. list and
        // mapTemp share indexes, so deptName and positionName come from the same submitted row.
        // For rows [part-time, chief], index 1 supplies all five values; with no chief row, none
        // are added.
        for (int i = 0, length = list.size(); i < length; i++) {
            if ("1".equals(list.get(i).getIsChiefDept())) {
                mav.addObject("deptId", list.get(i).getDeptId());
                mav.addObject("deptName", mapTemp[i].get("deptName"));
                mav.addObject("positionId", list.get(i).getPositionId());
                mav.addObject("positionName", mapTemp[i].get("positionName"));
                mav.addObject("isManager", list.get(i).getIsManager());
                break;
            }
        }

        return mav;
    }


/**************密级与组织start*/
    /**
     * 获取组织密级数据信息.
     * @param request 请求
     * @param response 应答
     * @return 相应密级信息
     */
    @RequestMapping("/getUserOrgSecret")
    public ModelAndView getUserOrgSecret(HttpServletResponse response,HttpServletRequest request){
        ModelAndView mav = new ModelAndView();
        // Secret records are queried by user id only, on the sysuser host. An empty id returns an
        // empty model.
        String userId = ServletRequestUtils.getStringParameter(request, "id","");
        if("".equals(userId)) {
            return mav;
        }

        SysUserSecret param = new SysUserSecret();
        param.setUserId(userId);
        // Only userId is set on the query object, so every secret record of that user is returned.
        ResponseMsg<List<SysUserSecret>> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("sysuser") + "/api/user/consoleuser/UserRest/getSysSecretListByQuery/v1",
                param, new GenericType<ResponseMsg<List<SysUserSecret>>> () {});
        if(responseMsg.getRetCode().equals("200")){
            List<SysUserSecret> list = responseMsg.getResponseBody();
            mav.addObject("rows", list);
            return mav;
        }else{
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    @RequestMapping(value = "/deleteUserOrgSecret", method = RequestMethod.POST)
    public ModelAndView deleteUserOrgSecret(@RequestBody String[] ids, HttpServletRequest request) {
        // Each id is posted alone as the request body. A non-200 reply throws inside the loop, so
        // later ids are not attempted, and the failure flag carries the message.
        ModelAndView mav = new ModelAndView();
        try {
            for (String id : ids) {

                ResponseMsg<Void> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("sysuser") + "/api/user/consoleuser/UserRest/deleteUserSecret/v1",
                        id, new GenericType<ResponseMsg<Void>> () {});
                if(!responseMsg.getRetCode().equals("200")){
                    throw new RuntimeException(responseMsg.getErrorDesc());
                }
            }
            mav.addObject("flag", PlatformConstant.OpResult.success);
        } catch (Exception e) {
            mav.addObject("error", e.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            LOGGER.error(e.getMessage(), e);
        }

        return mav;
    }

    @RequestMapping(value = "/saveUserOrgSecret", method = RequestMethod.POST)
    public ModelAndView saveUserOrgSecret(HttpServletResponse response,HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        // Every submitted record is bound to the userId parameter before saving, replacing any
        // userId in the JSON.
        String userId = ServletRequestUtils.getStringParameter(request, "userId", "");
        String datas = ServletRequestUtils.getStringParameter(request, "data", "");
        if("".equals(userId)) {
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }

        try {
            List<SysUserSecret> lists = JsonHelper.getInstance().readValue(datas, new TypeReference<List<SysUserSecret>>() {});
            for(SysUserSecret data:lists){
                data.setUserId(userId);
                // A blank id marks a new record: it gets a ComUtil.getId() key and goes to
                // insertUserSecret, while records that have an id go to updateUserSecret. A list
                // of one new and one existing record makes two POSTs in list order, and the first
                // failure stops the rest.
                if(StringUtils.isBlank(data.getId())){
                    data.setId(ComUtil.getId());
                    ResponseMsg<Void> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("sysuser") + "/api/user/consoleuser/UserRest/insertUserSecret/v1",
                            data, new GenericType<ResponseMsg<Void>> () {});
                    if(!responseMsg.getRetCode().equals("200")){
                        throw new RuntimeException(responseMsg.getErrorDesc());
                    }
                }else{
                    ResponseMsg<Void> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("sysuser") + "/api/user/consoleuser/UserRest/updateUserSecret/v1",
                            data, new GenericType<ResponseMsg<Void>> () {});
                    if(!responseMsg.getRetCode().equals("200")){
                        throw new RuntimeException(responseMsg.getErrorDesc());
                    }
                }
            }
            mav.addObject("flag", PlatformConstant.OpResult.success);
        } catch (Exception ex) {
            LOGGER.debug(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
        }

        return mav;
    }

    /**
     * 根据用户id以及角色id删除用户角色.
     * @param userId 用户id
     * @param roleId 角色id
     * @param applicationId 应用程序id
     */
    private void deleteUserRoleRest(String userId,String roleId,String applicationId){
        // Null user and role ids become empty strings, and a null application id falls back to
        // RestClientConfig.systemid, so none of the three map values is null.
        Map<String,Object> parameter=new HashMap<String, Object>();
        parameter.put("userId", userId==null?"":userId);
        parameter.put("roleId", roleId==null?"":roleId);
        parameter.put("applicationId",applicationId==null?RestClientConfig.systemid:applicationId);
        ResponseMsg<Void> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleuser") + "/api/user/consoleuser/UserRest/deleteUserRole/v1",
                parameter,new GenericType<ResponseMsg<Void>> () {});
        if(!responseMsg.getRetCode().equals("200")){
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 删除用户和部门的关联.
     * @param id 关联id
     */
    private void deleteSysUserDeptPositionRest(String id,HttpServletRequest request){
        // The relation id travels in a single-slot Muti1Bean. A non-200 reply is logged and
        // rethrown to the calling loop.
        Muti1Bean<String> bean = new Muti1Bean<String>(id);
        ResponseMsg<Void> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleuser") + "/api/user/consoleuser/UserRest/deleteSysUserDeptPosition/v1",
                bean,new GenericType<ResponseMsg<Void>> () {});
        if(!responseMsg.getRetCode().equals("200")){
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 新增或更新用户部门信息.
     * @param list 部门信息集合
     * @param userId 用户id
     * @param request 请求
     */
    private void insertOrUpdateSysUserDeptPositionRest(List<SysUserDeptPosition> list,String userId,HttpServletRequest request){
        // Only the first two slots of the three-slot bean are filled; the third is typed Void and
        // stays empty. Only the retCode of the reply is checked, not its Boolean body.
        Muti3Bean<List<SysUserDeptPosition>,String,Void> parameterbean=new Muti3Bean<List<SysUserDeptPosition>,String,Void>();
        parameterbean.setDto1(list);
        parameterbean.setDto2(userId);
        ResponseMsg<Boolean> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleuser") + "/api/user/consoleuser/UserRest/insertOrUpdateSysUserDeptPosition/v1",
                parameterbean,new GenericType<ResponseMsg<Boolean>> () {});
        if(!responseMsg.getRetCode().equals("200")){
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 跳转部门信息展示页面.
     * @param request 请求
     * @param id id
     * @return 视图句柄
     */
    @RequestMapping("/toDeptList")
    public ModelAndView toDeptList(HttpServletRequest request,@PathParam("id") String id){
        // Renders the department list page, passing the id on to the view.
        ModelAndView mav = new ModelAndView();
        mav.setViewName("avicit/platform6/console/user/deptlistManage");
        mav.addObject("id", id);
        return mav;
    }
    /**
     * 跳转用户角色展示页面.
     * @param request 请求
     * @param id id
     * @return 视图句柄
     */
    @RequestMapping("/toRoleList")
    public ModelAndView toRoleList(HttpServletRequest request,@PathParam("id") String id) {
        ModelAndView mav = new ModelAndView();
        mav.setViewName("avicit/platform6/console/user/rolelistManage");
        mav.addObject("id", id);
        return mav;
    }

    /**
     * 跳转组织架构和密级列表页面.
     * @param request 请求
     * @param session session对象
     * @return 对应视图句柄
     */
    @RequestMapping("/toOrgSecretList/{id}")
    public ModelAndView toOrgSecretList(HttpServletRequest request,HttpSession session,@PathVariable String id){
        // Builds two JSON maps for the page: selectable organisations keyed by id, and secret
        // level codes mapped to names.
        ModelAndView mav = new ModelAndView();
        mav.setViewName("avicit/platform6/console/user/orgSecretListManage");
        mav.addObject("id", id);
        Boolean isAdmin = (Boolean)session.getAttribute("USER_ADMIN");

        List<Map<String,String>> resultOrg = new ArrayList<Map<String,String>>();
        // Administrators, marked by USER_ADMIN in the session, get every valid multi-org
        // organisation; others get the organisations of their own departments.
        if(isAdmin) {
            getOrgList(resultOrg);
        } else {
            getOrgList(session,resultOrg);
        }
        // If two entries share an id, the later name replaces the earlier one in multiOrgList.
        Map<String,String> multiOrgList = new HashMap<String, String>();
        for(int i=0;i<resultOrg.size();i++){
            Map<String,String> org1 = resultOrg.get(i);
            String orgId = org1.get("id");
            String orgName =org1.get("name");
            multiOrgList.put(orgId, orgName);
        }
        mav.addObject("multiOrgList", JsonHelper.getInstance().writeValueAsString(multiOrgList));
        Map<String,String> secretList = new HashMap<String, String>();
        // Secret level names are always read in zh_CN, whatever the language cookie says.
        Collection<SysLookupSimpleVo> planAcceptModeLookupList = LOOKUPAPI.getLookUpListByTypeByAppIdWithLg("PLATFORM_USER_SECRET_LEVEL", RestClientConfig.systemid,"zh_CN");
        for(SysLookupSimpleVo sysLookupSimpleVo:planAcceptModeLookupList){
            secretList.put(sysLookupSimpleVo.getLookupCode(), sysLookupSimpleVo.getLookupName());
        }
        mav.addObject("secretList", JsonHelper.getInstance().writeValueAsString(secretList));
        return mav;
    }

    /**
     * 获取所属组织架构集合.
     * @param result 集合
     */
    private void getOrgList(List<Map<String,String>> result){
        // An organisation is kept only when its validFlag is not "0" and isMulOrg is "Y". Names
        // are fetched with one call per kept organisation, in zh_CN.
        List<SysOrg> allOrgs= ORGAPI.getAllSysOrgList();
        for(SysOrg org:allOrgs){
            if(org.getValidFlag().equals("0")) {
                continue;
            } else {
                if(!("Y".equals(org.getIsMulOrg()))){
                    continue;
                }
            }
            Map<String,String> torg = new HashMap<String,String>(2,1f);
            torg.put("id", org.getId());
            torg.put("name", ORGAPI.getSysOrgNameBySysOrgId(org.getId(),"zh_CN"));
            result.add(torg);
        }
    }

    /**
     * 获取所属部门信息.
     * @param session 会话
     * @param result 结果集
     */
    private void getOrgList(HttpSession session,List<Map<String,String>> result){
        // The session's userId attribute selects the departments. exist records the org identities
        // already added, so each organisation appears once even when several departments share it.
        // For departments in orgs A, A and B the result holds A, then B.
        String userId = session.getAttribute("userId").toString();
        List<SysDept> allDepts = sudp.getSysDeptListBySysUserId(userId);
        List<String> exist = new ArrayList<String>(allDepts.size());
        for(SysDept dept:allDepts){
            if(!exist.contains(dept.getOrgIdentity())){
                Map<String,String> org= new HashMap<String,String>(2,1f);
                org.put("id", dept.getOrgIdentity());
                org.put("name", ORGAPI.getSysOrgNameBySysOrgId(dept.getOrgIdentity(),"zh_CN"));
                exist.add(dept.getOrgIdentity());
                result.add(org);
            }
        }
    }

    /**************密级与组织end*/

    /**
     * 新增或更新用户角色信息.
     * @param userId 用户id
     * @param roleIds 角色id
     * @param applicationId 应用程序id
     * @param orgIdentity 组织身份
     */
    private void insertUserRoleRest(String userId,String roleIds,String applicationId,String orgIdentity){
        // Only userId and roleIds are defaulted to empty strings; applicationId and orgIdentity
        // are sent exactly as given.
        Map<String,Object> parameter=new HashMap<String, Object>();
        parameter.put("userId", userId==null?"":userId);
        parameter.put("roleIds", roleIds==null?"":roleIds);
        parameter.put("applicationId",applicationId);
        parameter.put("orgIdentity",orgIdentity);
        ResponseMsg<Void> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleuser") + "/api/user/consoleuser/UserRest/insertOrUpdateUserRole/v1",
                parameter,new GenericType<ResponseMsg<Void>> () {});
        if(!responseMsg.getRetCode().equals("200")){
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }
    /**
     * 获取用户所拥有的部门信息.
     * @param id 用户id
     * @param sessionParam 会话参数
     * @return 结果集
     */
    private List<Map<String,Object>> getMapDeptRest(String id,Map<String,Object> sessionParam){
        // Puts the user id and session parameters in the first two slots of a three-slot bean and
        // posts it to the sysuser department-list endpoint; the third slot is left empty.
        Muti3Bean<String,Map<String,Object>,Void> mutiBean2 = new Muti3Bean<String,Map<String,Object>,Void>();
        mutiBean2.setDto1(id);
        mutiBean2.setDto2(sessionParam);
        ResponseMsg<List<Map<String,Object>>> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("sysuser") + "/api/platform6/sysorguser/SysUserDeptPosition/getDeptListInfoByUserId/v1",
                mutiBean2, new GenericType<ResponseMsg<List<Map<String,Object>>>> () {});
        if(responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else{
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 移除用户锁定.
     * @param userIds 用户id
     */
    private void doUnLockSysUserRest(String userIds){
        // A null userIds becomes an empty string. Non-200 replies throw without logging here, and
        // the handler does the logging.
        Map<String,Object> parameter=new HashMap<String, Object>();
        parameter.put("userIds", userIds==null?"":userIds);
        ResponseMsg<Void> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleuser") + "/api/user/consoleuser/UserRest/doUnLockSysUser/v1",
                parameter,new GenericType<ResponseMsg<Void>> () {});
        if(!responseMsg.getRetCode().equals("200")){
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }


    /*===============用户锁定start============*/

    /**
     * 跳转用户锁定页面.
     * @param request 请求
     * @return 对应视图句柄
     */
    @RequestMapping(value="/toUserLockJsp")
    public ModelAndView toUserLockJsp(HttpServletRequest request){
        // The user's number from getNo serves as the lock-log username. It stays empty when no id
        // is given or the user lookup fails, and the log query still runs with that empty name.
        ModelAndView mav = new ModelAndView();
        String id = request.getParameter("id");
        String username = "";
        if(id!=null&&!"".equals(id)){
            String url = RestClientConfig.getRestHost("sysuser") + "/api/platform6/sysorguser/SysUser/sysuserlocklog/getUser/v1";
            ResponseMsg<SysUser> responseMsg = RestClient.doPost(url,id,new GenericType<ResponseMsg<SysUser>>() {});
            if(responseMsg.getRetCode().equals("200")){
                username = responseMsg.getResponseBody().getNo();
            }
        }
        mav.setViewName("avicit/platform6/console/user/queryLockLog");
        mav.addObject("url","platform/sysuser/");

        mav.addObject("username", username);
        Map<String,Object> paramMap = new HashMap<String,Object>();
        // No page parameter is set on this query bean. From the reply only the total count is
        // used, and only when the returned page holds rows; otherwise lockSize is 0.
        QueryReqBean<SysUserLockLog> queryReqBean = new QueryReqBean<>();
        paramMap.put("appId", SessionHelper.getApplicationId());
        paramMap.put("username", username);

        Muti2Bean<Map<String, Object>, QueryReqBean<SysUserLockLog>> mutiBean= new Muti2Bean<>();
        mutiBean.setDto1(paramMap);
        mutiBean.setDto2(queryReqBean);
        String url =  RestClientConfig.getRestHost("sysuser") + "/api/platform6/sysorguser/SysUser/sysuserlocklog/getData/v1";
        ResponseMsg<QueryRespBean<SysUserLockLog>> responseMsg = RestClient.doPost(url,mutiBean,new GenericType<ResponseMsg<QueryRespBean<SysUserLockLog>>>() {});
        if(responseMsg.getRetCode().equals("200")){
            QueryRespBean<SysUserLockLog> result = responseMsg.getResponseBody();
            if (result.getResult().size() > 0) {
                mav.addObject("lockSize",result.getPageParameter().getTotalCount());
            } else {
                mav.addObject("lockSize",0);
            }
            mav.addObject("id", id);
            return mav;
        }else{
            LOGGER.error("url:"+url+",error:" + responseMsg.getErrorDesc());
            // A non-200 log query is logged with its URL, and the handler returns null instead of
            // a view.
            return null;
        }
    }

    /**
     * 获取用户锁定日志.
     * @param pageParameter 页码
     * @param request 请求
     * @param id id
     * @return 分页信息
     */
    @RequestMapping(value = "{id}/getUserLockLog", method = RequestMethod.POST)
    public ModelAndView getUserListByCondition(PageParameter pageParameter,HttpServletRequest request, @PathVariable("id")String id){
        // An optional param JSON seeds the filter map, with the grid's paging carried in the query
        // bean.
        QueryReqBean<SysUserLockLog> queryReqBean = new QueryReqBean<>();
        queryReqBean.setPageParameter(pageParameter);
        ModelAndView mav = new ModelAndView();
        String json = ServletRequestUtils.getStringParameter(request, "param", "");
        String username = "";
        Map<String,Object> paramMap = new HashMap<String,Object>();
        if(json!=null&&!"".equals(json)) {
            paramMap = JsonHelper.getInstance().readValue(json, new TypeReference<Map<String, Object>>() {
            });
        }
        if(id!=null&&!"".equals(id)){
            String url = RestClientConfig.getRestHost("sysuser") + "/api/platform6/sysorguser/SysUser/sysuserlocklog/getUser/v1";
            ResponseMsg<SysUser> responseMsg = RestClient.doPost(url,id,new GenericType<ResponseMsg<SysUser>>() {});
            if(responseMsg.getRetCode().equals("200")){
                username = responseMsg.getResponseBody().getNo();
            }
        }
        // appId and username are written after the param JSON is read, so any values under those
        // keys in param are replaced.
        paramMap.put("appId", SessionHelper.getApplicationId());
        paramMap.put("username", username);
        Muti2Bean<Map<String, Object>, QueryReqBean<SysUserLockLog>> mutiBean= new Muti2Bean<>();
        mutiBean.setDto1(paramMap);
        mutiBean.setDto2(queryReqBean);
        String url =  RestClientConfig.getRestHost("sysuser") + "/api/platform6/sysorguser/SysUser/sysuserlocklog/getData/v1";
        ResponseMsg<QueryRespBean<SysUserLockLog>> responseMsg = RestClient.doPost(url,mutiBean,new GenericType<ResponseMsg<QueryRespBean<SysUserLockLog>>>() {});
        if(responseMsg.getRetCode().equals("200")){
            QueryRespBean<SysUserLockLog> result = responseMsg.getResponseBody();
            // An empty page returns total 0 and an empty rows list without records or page.
            // Otherwise rows, records, page and total come from the service's page.
            if (result.getResult().size() > 0) {
                mav.addObject("rows",result.getResult());
                mav.addObject("records",result.getPageParameter().getTotalCount());
                mav.addObject("page", result.getPageParameter().getPage());
                mav.addObject("total", result.getPageParameter().getTotalPage());
            } else {
                mav.addObject("total", 0);
                mav.addObject("rows",new ArrayList<SysUserLockLog>());
            }
            return mav;
        }else{
            LOGGER.error("url:"+url+",error:" + responseMsg.getErrorDesc());
            return null;
        }
    }
    /*===============用户锁定end============*/

    /**
     * 批量移动用户部门，并更新当前登录用户的session.
     * @param request 请求
     * @return 更新结果
     */
    @RequestMapping(value="/saveBatchMoveDept")
    public ModelAndView saveBatchMoveDept(HttpServletRequest request){
        // Reads the login user from CURRENT_LOGINUSER and that user's chief department before the
        // move, so the later comparison uses the pre-move value.
        HttpSession session = request.getSession();
        SysUser sysUser = (SysUser) session.getAttribute("CURRENT_LOGINUSER");
        ModelAndView mv = new ModelAndView();
        String userIds = null;
        String newDeptId = null;
        String oldDeptIds = null;
        //当前用户主部门
        String chiefDeptId = sudp.getChiefDeptIdBySysUserId(sysUser.getId());
        try {
            userIds = request.getParameter("userIds");
            oldDeptIds = request.getParameter("oldDeptIds");
            newDeptId = request.getParameter("newDeptId");
            // All three parameters must contain text. Any assertion or REST failure returns a
            // failure result with a prefixed message and skips the session update.
            Assert.hasText(userIds,"用户参数不正确！");
            Assert.hasText(newDeptId,"部门参数不正确！");
            Assert.hasText(oldDeptIds,"部门参数不正确！");
            doBachMoveDeptRest(userIds,oldDeptIds,newDeptId);
            mv.addObject("result", PlatformConstant.OpResult.success.ordinal());
        } catch (Exception e) {
            LOGGER.error(e.getMessage(),e);
            mv.addObject("result", PlatformConstant.OpResult.failure.ordinal());
            mv.addObject("msg","处理失败，"+e.getMessage());
            return mv;
        }
        //修改用户时更新session中主部门等信息
        SecurityUser securityUser = (SecurityUser) session.getAttribute("CURRENT_LOGINUSER_SECURITY");
        // The session changes only when the login user is among the moved ids and the session
        // deptId still equals their chief department. Ids are matched exactly after a comma split,
        // so "u1,u2" matches login u2, but "u1, u2" would not.
        if (Arrays.asList(userIds.split(",")).contains(sysUser.getId())) {
            if(chiefDeptId != null && chiefDeptId.equals(session.getAttribute("deptId"))) {
                // The new department id is stored in attribute05 of the session user. That user is
                // then persisted with updateSysUserNotEvent and wrapped, with the security user
                // and the new department data, in a LoginSessionInfo.
                sysUser.setAttribute05(newDeptId);
                securityUser.setUser(sysUser);
                LoginSessionInfo lsi = new LoginSessionInfo();
                lsi.put("CURRENT_LOGINUSER_SECURITY",securityUser);
                lsi.put("CURRENT_LOGINUSER",sysUser);
                lsi.put("deptId",newDeptId);
                lsi.put("CURRENT_DEPT_TL",DEPTAPI.getSysDeptBySysDeptId(newDeptId));
                lsi.put("CURRENT_DEPT_TL",DEPTAPI.getSysDeptNameBySysDeptId(newDeptId, SessionHelper.getSystemDefaultLanguageCode()));
                USERAPI.updateSysUserNotEvent(sysUser);
                session.setAttribute("", lsi);
            }
        }
        return mv;
    }
    /**
     * 用户批量移动部门并更新用户部门关系表主部门信息.
     * @param userIds 用户id
     * @param oldDeptIds 旧部门id
     * @param newDeptId 新部门id
     */
    private void doBachMoveDeptRest(String userIds,String oldDeptIds,String newDeptId){
        // Null inputs become empty strings. The ids stay comma-separated strings, exactly as
        // received.
        Map<String,Object> parameter=new HashMap<String, Object>();
        parameter.put("userIds", userIds==null?"":userIds);
        parameter.put("oldDeptIds", oldDeptIds==null?"":oldDeptIds);
        parameter.put("newDeptId", newDeptId==null?"":newDeptId);
        ResponseMsg<Void> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleuser") + "/api/user/consoleuser/UserRest/doBachMoveDept/v1",
                parameter,new GenericType<ResponseMsg<Void>> () {});
        if(!responseMsg.getRetCode().equals("200")){
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 根据用户id对用户进行操作.
     * @param userIds 用户id
     * @param operation 操作类别
     */
    private void restOperationsRest(String userIds,int operation){
        // The operation code travels under key i next to the ids, paired with the session
        // application id in a two-slot bean. The callers in this class pass 0, 1 or 2.
        Map<String,Object> parameter=new HashMap<String, Object>();
        parameter.put("userIds", userIds==null?"":userIds);
        parameter.put("i", operation);
        Muti2Bean<Map<String,Object>, String> args= new Muti2Bean<Map<String,Object>, String>(parameter,SessionHelper.getApplicationId());
        ResponseMsg<Void> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleuser") + "/api/user/consoleuser/UserRest/restOperations/v1",
                args, new GenericType<ResponseMsg<Void>> () {});
        if(!responseMsg.getRetCode().equals("200")){
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }
    /**
     * 重置所有用户密码.
     * @param operation 操作类别
     */
    private void restResetPasswordRest(int operation){
        // Sends only the operation code, with the session application id and current org identity
        // as the second and third slots. resetAllPassword passes 0.
        Map<String,Object> parameter=new HashMap<String, Object>();
        parameter.put("i", operation);
        Muti3Bean<Map<String,Object>, String,String> args= new Muti3Bean<Map<String,Object>, String,String>(parameter,SessionHelper.getApplicationId(),SessionHelper.getCurrentOrgIdentity());
        ResponseMsg<Void> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleuser") + "/api/user/consoleuser/UserRest/restAllPassword/v1",
                args, new GenericType<ResponseMsg<Void>> () {});
        if(!responseMsg.getRetCode().equals("200")){
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 根据条件获取用户列表.
     * @param queryReqBean 请求参数封装
     * @param sfnConditions 附加查询条件
     * @return 用户查询结果列表
     */
    private QueryRespBean<SysUser> getUserFormRest(QueryReqBean<SysUser> queryReqBean,String sfnConditions){
        // Posts a query bean and a condition string as a two-slot bean to the same
        // getConsoleUserList/v1 endpoint that keyword search uses with three slots.
        Muti2Bean<QueryReqBean<SysUser>,String> beanParameter = new Muti2Bean<QueryReqBean<SysUser>,String>(queryReqBean, sfnConditions);
        ResponseMsg<QueryRespBean<SysUser>> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleuser") + "/api/user/consoleuser/UserRest/getConsoleUserList/v1",
                beanParameter, new GenericType<ResponseMsg<QueryRespBean<SysUser>>> () {});
        if(responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else{
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }
    private List<SysUser> getUserFormRestNoPage(QueryReqBean<SysUser> queryReqBean){
        // Unpaged variant: the query bean goes to search/v1 and the reply body is a plain list.
        // Errors are logged and rethrown.
        ResponseMsg<List<SysUser>> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleuser") + "/api/user/consoleuser/UserRest/search/v1",
                queryReqBean, new GenericType<ResponseMsg<List<SysUser>>> () {});
        if(responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else{
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }
    /**
     * 保存用户.
     * @param sysUserDTO 用户信息
     */
    private void saveUserFormRest(SysUser sysUserDTO){
        // The session application id is appended as the last path segment. The String body of a
        // 200 reply is discarded.
        ResponseMsg<String> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleuser") + "/api/user/consoleuser/UserRest/save/v1/"+SessionHelper.getApplicationId(),
                sysUserDTO, new GenericType<ResponseMsg<String>> () {});
        if(responseMsg.getRetCode().equals("200")){
            return ;
        }else{
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 更新用户信息.
     * @param sysUserDTO 用户对象
     */
    private void updateUserFormRest(SysUser sysUserDTO){
        // Edits go to updateSensitive/v1, with the application id in the path as in save.
        ResponseMsg<String> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleuser") + "/api/user/consoleuser/UserRest/updateSensitive/v1/"+SessionHelper.getApplicationId(),
                sysUserDTO, new GenericType<ResponseMsg<String>> () {});
        if(responseMsg.getRetCode().equals("200")){
            return ;
        }else{
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 根据用户ID获取用户信息.
     * @param id 用户id
     * @return 用户信息
     */
    private SysUser getSysUserByIdFormRest(String id){
        // The id is concatenated into the get/v1 path and fetched with doGet. A non-200 reply is
        // logged and thrown, and toOpertionPage does not catch it.
        ResponseMsg<SysUser> responseMsg = RestClient.doGet(RestClientConfig.getRestHost("consoleuser") + "/api/user/consoleuser/UserRest/get/v1/"+id,
                new GenericType<ResponseMsg<SysUser>> () {});
        if(responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else{
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 根据用户id删除用户以及相关联的信息.
     * @param ids 用户id
     */
    private void deleteSysUserByIdsRest(String[] ids){
        // The whole id array is the POST body. The SysUser-typed body of the reply is not read;
        // only the retCode decides success.
        ResponseMsg<SysUser> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleuser") + "/api/user/consoleuser/UserRest/deleteById/v1",
                ids, new GenericType<ResponseMsg<SysUser>> () {});
        if(responseMsg.getRetCode().equals("200")){
            return ;
        }else{
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    @RequestMapping("/{uid}/getChangeSelfPasswordVo")
    @ResponseBody
    public ChangeSelfPasswordVo getChangeSelfPasswordVo(@PathVariable("uid")String uid,@CookieValue(value = "P_L_CODE",defaultValue = "zh_CN")String langcode){
        // Password policy rows are chosen by the target user's secret level and copied into the
        // view object by templet key. Unknown keys are ignored, and a repeated key overwrites the
        // earlier value.
        ChangeSelfPasswordVo changeSelfPasswordVo = new ChangeSelfPasswordVo();
        SysUser sysUser = USERAPI.getSysUserById(uid);
        //按用户密级获取密码策略
        List<SysPasswordTemplet> list = syspasswordAPI.getSysPasswordTemplet(sysUser.getSecretLevel());
        Iterator<SysPasswordTemplet> e = list.iterator();
        while(e.hasNext()){
            SysPasswordTemplet templet = e.next();
            if("intensity".equals(templet.getTempletKey())){
                changeSelfPasswordVo.setIntensity(templet.getTempletValue());
            }else if("distinctBefore".equals(templet.getTempletKey())){
                changeSelfPasswordVo.setDistinctBefore(templet.getTempletValue());
            }else if("difference".equals(templet.getTempletKey())){
                changeSelfPasswordVo.setDifference(templet.getTempletValue());
            }else if("maxlength".equals(templet.getTempletKey())){
                changeSelfPasswordVo.setMaxlength(templet.getTempletValue());
            }else if("minlength".equals(templet.getTempletKey())){
                changeSelfPasswordVo.setMinlength(templet.getTempletValue());
            }else if("modifyDefault".equals(templet.getTempletKey())){
                changeSelfPasswordVo.setModifyDefault(templet.getTempletValue());
            }else if("howLongModify".equals(templet.getTempletKey())){
                // howLongModify also sets sysPsw: the policy value in days is added to the last
                // password date, or to now when none is recorded, and formatted as yyyy-MM-dd
                // HH:mm:ss. A value of 90 gives a time 90 days after the last change. A null value
                // adds 0 days, and a non-numeric value throws NumberFormatException.
                changeSelfPasswordVo.setHowLongModify(templet.getTempletValue());
                //设置修改密码时间  和提示更改密码时间
                int i=0;
                if(templet.getTempletValue()!=null){
                    i=Integer.parseInt(templet.getTempletValue());
                }
                Date d = sysUser.getLastPasswordDate();
                if(d == null) {
                    d = new Date();
                }
                Calendar c = Calendar.getInstance();
                c.setTime(d);
                c.add(Calendar.DATE,i);
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                changeSelfPasswordVo.setSysPsw(df.format(c.getTime()));
            }
        }
        // The secret level display name uses the cookie language and the configured system id, not
        // the session application id.
        changeSelfPasswordVo.setSecretLevelName(LOOKUPAPI.getNameByLooupTypeCodeAndLooupCodeByAppId("PLATFORM_USER_SECRET_LEVEL",sysUser.getSecretLevel(),RestClientConfig.systemid,langcode));
        return changeSelfPasswordVo;
    }
    /**
     * 初始化用户搜索字段.
     * @param ids 用户id
     * @param request 请求
     * @return 返回初始化结果，成功与失败
     */
    @RequestMapping(value = "/operation/initUserPinYin", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> initUserPinYin(@RequestBody String[] ids, HttpServletRequest request) {
        // Posts the ids in one call. Non-200 replies and exceptions both return a failure flag
        // with an error message.
        Map<String, Object> mav = new HashMap<>();
        try {
            ResponseMsg<String> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleuser") + "/api/user/consoleuser/UserRest/initUserPinYin/v1",
                    ids, new GenericType<ResponseMsg<String>>() {
                    });
            // The success flag is set only when the reply body is exactly success, so a 200 reply
            // with any other body returns a map with no flag at all.
            if (responseMsg.getRetCode().equals("200")) {
                if(StringUtils.equals(responseMsg.getResponseBody(),"success")){
                    mav.put("flag",PlatformConstant.OpResult.success);
                }
            } else {
                mav.put("error", responseMsg.getErrorDesc());
                mav.put("flag", PlatformConstant.OpResult.failure);
                LOGGER.error("error:" + responseMsg.getErrorDesc());
            }
            return mav;
        }catch(Exception ex){
            LOGGER.error(ex.getMessage());
            mav.put("error",ex.getMessage());
            mav.put("flag",PlatformConstant.OpResult.failure);
            return mav;
        }
    }
}
