/*
 * Spring MVC controller under /console/role for managing roles. It serves the role list page,
 * returns paged roles and paged role members, saves or updates roles with a role-code uniqueness
 * check, adds and removes role members, deletes roles, and prepares client-side and server-side
 * Excel exports. Searches and writes go out as RestClient.doPost calls to the "consolerole" REST
 * host. Each private helper that posts treats retCode "200" as success and otherwise logs and
 * throws a RuntimeException; the public handler catches it and returns a map with flag failure and
 * the error text. Before a role search or save, the current org identity and application id from
 * SessionHelper are written onto the SysRole.
 */
package ixrano.platform6.msystem.role.controller;

import ixrano.platform6.api.sanyuan.SanYuanAPI;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysuser.SysOrgAPI;
import ixrano.platform6.api.sysuser.SysRoleAPI;
import ixrano.platform6.api.sysuser.SysUserRoleAPI;
import ixrano.platform6.api.sysuser.dto.SysRole;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.commons.utils.PojoUtil;
import ixrano.platform6.core.component.GrantMethod;
import ixrano.platform6.core.excel.export.CilentExcelExport;
import ixrano.platform6.core.excel.export.ServerExcelExport;
import ixrano.platform6.core.excel.export.entity.DataGridHeader;
import ixrano.platform6.core.excel.export.headersource.JqExportDataGridHeaderSource;
import ixrano.platform6.core.excel.export.inf.IFormatField;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.modules.system.syslog.service.LogBaseFactory;
import ixrano.platform6.modules.system.syslog.service.SysLogUtil;
import ixrano.platform6.msystem.grantAuthorization.GrantRoleCom;

import com.fasterxml.jackson.core.type.TypeReference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.GenericType;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * Description: 角色管理
 */
@Controller
@GrantRoleCom
@RequestMapping("/console/role")
public class RoleController {

    private static final Logger LOGGER = LoggerFactory.getLogger(RoleController.class);

    @Autowired
    private SysUserRoleAPI userRoleApi;
    /**
     * Used for role-code existence checks, unfiltered lookups by id or by code and application,
     * and the full role list for the server export.
     */
    @Autowired
    private SysRoleAPI roleApi;
    /**
     * Used only to turn an org identity into a display name for the duplicate role-code message.
     */
    @Autowired
    private SysOrgAPI orgApi;
    /**
     * Consulted by the server export to decide whether certain role ids bypass or are dropped from
     * the app and org filters.
     */
    @Autowired
    private SanYuanAPI sanyuanAPI;

    /**
     * 展示已有的角色管理首页
     *
     * @param request  请求
     * @param reponse  响应
     * @return modelandview
     */
    @GrantMethod
    @RequestMapping("toSysRoleManage")
    public ModelAndView toSysRoleManage(HttpServletRequest request, HttpServletResponse reponse) {
        ModelAndView mav = new ModelAndView();
        mav.setViewName("avicit/platform6/console/role/consoleRoleList");
        // Passes this controller's base path to the rendered list page as the request attribute
        // url.
        request.setAttribute("url", "console/role");
        return mav;
    }

    /**
     * 角色分页展示
     *
     * @param pageParameter  page parameter
     * @param request        request
     * @return map
     */
    @GrantMethod
    @RequestMapping("/operation/getSysRolesByPage")
    @ResponseBody
    public Map<String, Object> togetSysRoleByPage(PageParameter pageParameter, HttpServletRequest request) {
        // Page number and size come from PageParameter, which Spring binds from the request; the
        // same object is read back from the response for the grid's counters.
        QueryReqBean<SysRole> queryReqBean = new QueryReqBean<SysRole>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String, Object> map = new HashMap<String, Object>();
        // Both param and keyWord carry a JSON-encoded SysRole filter; they default to an empty
        // string when absent, so the null checks below never fail on their own.
        String json = ServletRequestUtils.getStringParameter(request, "param", "");
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");
        SysRole param = new SysRole();
        // Date fields in the filter JSON are parsed with the pattern yyyy-MM-dd; a value in
        // another format makes readValue fail outside the try block.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        QueryRespBean<SysRole> result = null;
        // param takes precedence, and keyWord is read only when param is empty. With both empty,
        // an empty SysRole is used. In all three branches org identity and application id are
        // overwritten from the session, so values sent for them in the JSON have no effect.
        if (json != null && !"".equals(json)) {
            param = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<SysRole>(){});
            param.setOrgIdentity(SessionHelper.getCurrentOrgIdentity(request));

            param.setSysApplicationId(SessionHelper.getApplicationId());
            queryReqBean.setSearchParams(param);
        } else if (keyWord != null && !"".equals(keyWord)) {
            param = JsonHelper.getInstance().readValue(keyWord, dateFormat, new TypeReference<SysRole>(){});
            param.setOrgIdentity(SessionHelper.getCurrentOrgIdentity(request));

            param.setSysApplicationId(SessionHelper.getApplicationId());
            queryReqBean.setSearchParams(param);
        } else {
            param = new SysRole();
            param.setOrgIdentity(SessionHelper.getCurrentOrgIdentity(request));

            param.setSysApplicationId(SessionHelper.getApplicationId());
            queryReqBean.setSearchParams(param);
        }
        // Any failure, including a non-200 retCode from the REST call, yields an empty map, so the
        // grid receives no records, page, total or rows keys rather than an error status.
        try {
            result = this.searchSysRoleByPage(queryReqBean);
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
            ex.printStackTrace();
            return map;
        }
        // Grid reply: records is the total row count, page the current page, total the number of
        // pages, and rows the entries of this page.
        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());
        LOGGER.info("成功获取SysUser分页数据");
        LOGGER.info("成功获取SysRole分页数据");
        return map;
    }

    /**
     * 角色人员全部带出
     *
     * @param pageParameter  page parameter
     * @param roleId         role id
     * @param request        request
     * @return map
     */
    @GrantMethod
    @RequestMapping("/operation/togetSysUserByPostitionId/{roleId}")
    @ResponseBody
    public Map<String, Object> togetSysUserByPostitionId(PageParameter pageParameter, @PathVariable String roleId,
                                                         HttpServletRequest request) {
        QueryReqBean<SysUser> queryReqBean = new QueryReqBean<SysUser>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String, Object> map = new HashMap<String, Object>();
        String json = ServletRequestUtils.getStringParameter(request, "param", "");
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");
        // Unlike the role search, no org or application scope is written here. Both ifs run, so
        // when param and keyWord are both present the keyWord filter replaces the param filter.
        // With neither, no search params are set at all.
        SysUser param = null;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        QueryRespBean<SysUser> result = null;
        if (json != null && !"".equals(json)) {
            param = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<SysUser>(){});
            queryReqBean.setSearchParams(param);
        }
        if (keyWord != null && !"".equals(keyWord)) {
            param = JsonHelper.getInstance().readValue(keyWord, dateFormat, new TypeReference<SysUser>(){});
            queryReqBean.setSearchParams(param);
        }
        try {
            // roleId from the URL path is not validated here; it is passed straight into the REST
            // path built by searchSysUserByPage.
            result = this.searchSysUserByPage(queryReqBean, roleId);

        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
            ex.printStackTrace();
            return map;
        }
        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());
        LOGGER.info("成功获取SysUser分页数据");
        LOGGER.info("成功获取Sysrole分页数据");
        return map;
    }

    /**
     * search sysrole by page
     *
     * @param queryReqBean query request bean
     * @return query response bean
     */
    private QueryRespBean<SysRole> searchSysRoleByPage(QueryReqBean<SysRole> queryReqBean) {

        // Posts the whole QueryReqBean, page parameters and filter together. The retCode is
        // compared as the string "200". Any other code becomes a RuntimeException carrying
        // errorDesc, which togetSysRoleByPage turns into an empty map.
        ResponseMsg<QueryRespBean<SysRole>> responseMsg = RestClient.doPost(
                RestClientConfig.getRestHost("consolerole") + "/api/role/consolerole/RoleRest/searchByPage/v1",
                queryReqBean,
                new GenericType<ResponseMsg<QueryRespBean<SysRole>>>() {

                });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * search sysuser by page
     *
     * @param queryReqBean query request bean
     * @param roleId       role id
     * @return query response bean
     */
    private QueryRespBean<SysUser> searchSysUserByPage(QueryReqBean<SysUser> queryReqBean, String roleId) {

        // roleId and the session's current org identity are appended as path segments: roleId r1
        // in org o1 gives .../searchSysuserByPage/v1/r1/o1. The no-argument SessionHelper variant
        // is used here, whereas the callers pass the request.
        ResponseMsg<QueryRespBean<SysUser>> responseMsg = RestClient.doPost(
                RestClientConfig.getRestHost("consolerole")
                        + "/api/role/consolerole/RoleRest/searchSysuserByPage/v1/" + roleId + "/"
                        + SessionHelper.getCurrentOrgIdentity(),
                queryReqBean,
                new GenericType<ResponseMsg<QueryRespBean<SysUser>>>() {

                });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 保存或者修改sysRole
     *
     * @param request  请求
     * @return flag
     */
    @GrantMethod
    @RequestMapping(value = "/operation/save", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> toSaveSysRole(HttpServletRequest request) {
        Map<String, Object> mav = new HashMap<String, Object>();
        // data is a JSON array, so one request can create and update several roles. An unparsable
        // array lands in the catch and returns failure.
        String jsonData = ServletRequestUtils.getStringParameter(request, "data", "");
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Role date fields use the yyyy-MM-dd pattern set above.
            List<SysRole> listRole = JsonHelper.getInstance().readValue(jsonData, dateFormat, new TypeReference<List<SysRole>>(){});
            for (SysRole role : listRole) {
                // checkRoleCode is called for every role; a true result is treated as the code
                // already being taken.
                Boolean flag = roleApi.checkRoleCode(role.getRoleCode());
                // Only an empty-string id marks a new role; any other id value takes the update
                // branch and is looked up in the store.
                if ("".equals(role.getId())) {
                    if (flag) {
                        // Processing stops at the first conflicting code. Roles earlier in the
                        // array are already inserted or updated and stay saved. For an array of
                        // three where the second conflicts, the first is saved, the third is never
                        // reached, and the reply is failure with the duplicate message.
                        getErrorMessage(mav, request, role);
                        return mav;
                    } else {
                        role.setOrgIdentity(SessionHelper.getCurrentOrgIdentity(request));

                        role.setSysApplicationId(SessionHelper.getApplicationId());
                        this.insertSysRoleRest(role);
                    }
                } else {
                    // For an existing role the code check matters only when the code changed.
                    // Keeping its own stored code does not trip the duplicate check even though
                    // checkRoleCode returns true for it.
                    SysRole roleData = roleApi.getSysRoleByIdNoFilter(role.getId());
                    if (!StringUtils.equals(roleData.getRoleCode(), role.getRoleCode())) {
                        if (flag) {
                            getErrorMessage(mav, request, role);
                            return mav;
                        }
                    }
                    // Org identity and application id are reset from the session before the
                    // update, just as for an insert.
                    role.setOrgIdentity(SessionHelper.getCurrentOrgIdentity(request));

                    role.setSysApplicationId(SessionHelper.getApplicationId());
                    this.updateSysRoleSensitiveRest(role);
                }
            }
            // The success flag is set only after every role in the array has been handled.
            mav.put("flag", PlatformConstant.OpResult.success);
        } catch (Exception ex) {
            // The exception message goes to the client under error, next to flag failure; only the
            // message is logged, not the stack trace.
            LOGGER.error(ex.getMessage());
            mav.put("error", ex.getMessage());
            mav.put("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
        return mav;

    }


    /**
     * 添加人员
     *
     * @param request    请求
     * @return flag
     */
    @RequestMapping(value = "/operation/insertRoleuser", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> toSaveSysRoleUser(HttpServletRequest request) {
        Map<String, Object> mav = new HashMap<String, Object>();
        String ids = ServletRequestUtils.getStringParameter(request, "ids", "");
        String roleId = ServletRequestUtils.getStringParameter(request, "roleId", "");
        try {
            // ids is semicolon-separated: "u1;u2" becomes ["u1","u2"]. An empty ids parameter
            // splits to a one-element array holding an empty string, which is still sent.
            this.insertSysRoleUserRest(ids.split(";"), roleId, SessionHelper.getApplicationId());
            mav.put("flag", PlatformConstant.OpResult.success);
            return mav;
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            mav.put("error", ex.getMessage());
            mav.put("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
    }
    
    /**
     * 添加人员
     *
     * @param request    请求
     * @return flag
     */
    @RequestMapping(value = "/operation/insertRoleuserV2", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> toSaveSysRoleUserV2(HttpServletRequest request) {
        Map<String, Object> mav = new HashMap<String, Object>();
        String roleId = ServletRequestUtils.getStringParameter(request, "roleId", "");
        String data = ServletRequestUtils.getStringParameter(request, "data", "");
        
        try {
            // data is forwarded as the raw request string; this controller does not parse it, and
            // the v2 endpoint receives it as is.
            this.insertSysRoleUserRestV2(data, roleId, SessionHelper.getApplicationId());
            mav.put("flag", PlatformConstant.OpResult.success);
            return mav;
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            mav.put("error", ex.getMessage());
            mav.put("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
    }

    /**
     * 删除人员
     *
     * @param request    请求
     * @return flag
     */
    @RequestMapping(value = "/operation/deleteRoleuser", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> toDeleteSysRoleUser(HttpServletRequest request) {
        Map<String, Object> mav = new HashMap<String, Object>();
        String ids = ServletRequestUtils.getStringParameter(request, "ids", "");
        String roleId = ServletRequestUtils.getStringParameter(request, "roleId", "");
        try {
            // Here ids must be a JSON array string such as ["u1","u2"], unlike the semicolon list
            // used for adding members. Malformed JSON ends in the failure reply.
            String[] userids = JsonHelper.getInstance().readValue(ids, new TypeReference<String[]>(){});
            this.deleteSysRoleUserRest(userids, roleId, SessionHelper.getApplicationId());
            mav.put("flag", PlatformConstant.OpResult.success);
            return mav;
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            mav.put("error", ex.getMessage());
            mav.put("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
    }



    /**
     * delete sysrole user
     *
     * @param ids           id
     * @param roleId        role id
     * @param applicationId application id
     */
    private void deleteSysRoleUserRest(final String[] ids, final String roleId, final String applicationId) {
        // Muti3Bean packs the three values in the order user ids, role id, application id; the
        // REST endpoint reads them in that order.
        Muti3Bean<String[], String, String> parameter = new Muti3Bean<String[], String, String>(ids, roleId, applicationId);
        ResponseMsg<SysRole> responseMsg = RestClient.doPost(
                RestClientConfig.getRestHost("consolerole") + "/api/role/consolerole/RoleRest/deleteRoleuser/v1",
                parameter,
                new GenericType<ResponseMsg<SysRole>>() {

                });
        // Nothing is read from the response body on success; only the return code matters.
        if (responseMsg.getRetCode().equals("200")) {
            //success
        } else {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * insert sysrole user
     *
     * @param ids           id
     * @param roleId        role id
     * @param applicationId application id
     */
    private void insertSysRoleUserRest(final String[] ids, final String roleId, final String applicationId) {
        // Same three-value payload and order as member deletion, posted to the member insert
        // endpoint.
        Muti3Bean<String[], String, String> parameter = new Muti3Bean<String[], String, String>(ids, roleId, applicationId);
        ResponseMsg<SysRole> responseMsg = RestClient.doPost(
                RestClientConfig.getRestHost("consolerole") + "/api/role/consolerole/RoleRest/inserRoleuser/v1",
                parameter,
                new GenericType<ResponseMsg<SysRole>>() {

                });
        if (responseMsg.getRetCode().equals("200")) {
            //success
        } else {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }
    
    /**
     * insert sysrole user
     *
     * @param data          data
     * @param roleId        role id
     * @param applicationId application id
     */
    private void insertSysRoleUserRestV2(final String data, final String roleId, final String applicationId) {
        // The v2 payload carries the raw data string instead of an id array. The Integer in the
        // response is not used.
        Muti3Bean<String, String, String> parameter = new Muti3Bean<String, String, String>(data, roleId, applicationId);
        ResponseMsg<Integer> responseMsg = RestClient.doPost(
                RestClientConfig.getRestHost("consolerole") + "/api/role/consolerole/RoleRest/inserRoleuser/v2",
                parameter,
                new GenericType<ResponseMsg<Integer>>() {

                });
        if (responseMsg.getRetCode().equals("200")) {
            //success
        } else {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * update sysrole sensitive
     *
     * @param sysRole sysrole
     */
    private void updateSysRoleSensitiveRest(final SysRole sysRole) {
        // The stored role is fetched again, although toSaveSysRole has already loaded it for the
        // code comparison. PojoUtil.copyProperties then combines it with the submitted values, and
        // oldRole, not the submitted object, is what gets posted.
        SysRole oldRole = roleApi.getSysRoleByIdNoFilter(sysRole.getId());
        PojoUtil.copyProperties(oldRole, sysRole, true);
        ResponseMsg<SysRole> responseMsg = RestClient.doPost(
                RestClientConfig.getRestHost("consolerole") + "/api/role/consolerole/RoleRest/updateSensitive/v1",
                oldRole,
                new GenericType<ResponseMsg<SysRole>>() {

                });
        if (responseMsg.getRetCode().equals("200")) {
            //success
        } else {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * insert sysrole
     *
     * @param sysRole sysrole
     */
    private void insertSysRoleRest(final SysRole sysRole) {
        // The role sent already has org identity and application id set by toSaveSysRole; its
        // empty id is sent unchanged.
        ResponseMsg<SysRole> responseMsg = RestClient.doPost(
                RestClientConfig.getRestHost("consolerole") + "/api/role/consolerole/RoleRest/save/v1",
                sysRole,
                new GenericType<ResponseMsg<SysRole>>() {

                });
        if (responseMsg.getRetCode().equals("200")) {
            //success
        } else {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 删除角色
     *
     * @param ids     id
     * @param request 请求
     * @return flag
     */
    @RequestMapping(value = "/operation/delete", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> toDeleteSysRole(@RequestBody String[] ids, HttpServletRequest request) {
        Map<String, Object> mav = new HashMap<String, Object>();
        try {
            // ids comes from the JSON request body as a string array; a body that is not an array
            // fails during binding, before this method runs.
            this.deleteSysRoleByIdsRest(ids);
            mav.put("flag", PlatformConstant.OpResult.success);
            return mav;
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            mav.put("error", ex.getMessage());
            mav.put("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
    }

    /**
     * delete sysrole by ids
     *
     * @param ids id
     */
    private void deleteSysRoleByIdsRest(final String[] ids) {
        // One POST per id, in array order, with the bare id string as the body. The first failure
        // throws and stops the loop: for ["a","b","c"] with "b" failing, "a" stays deleted and "c"
        // is never attempted.
        for (String id : ids) {
            ResponseMsg<Integer> responseMsg = RestClient.doPost(
                    RestClientConfig.getRestHost("consolerole") + "/api/role/consolerole/RoleRest/deleteById/v1",
                    id,
                    new GenericType<ResponseMsg<Integer>>() {

                    });
            if (responseMsg.getRetCode().equals("200")) {
                //success
            } else {
                LOGGER.error("error:" + responseMsg.getErrorDesc());
                throw new RuntimeException(responseMsg.getErrorDesc());
            }
        }
    }

    /**
     * export data
     * @param request   request
     * @param map       map
     * @return  url
     */
    @RequestMapping("/exportClient")
    public String toClientExport(HttpServletRequest request, ModelMap map) {
        // The rows to export come from the client in datas; this export runs no query. fileName
        // and sheetName fall back to their defaults when absent.
        String fileName = ServletRequestUtils.getStringParameter(request, "fileName", "导出excel");
        String dataGridheaders = ServletRequestUtils.getStringParameter(request, "dataGridFields", "");
        boolean hasRowNum = ServletRequestUtils.getBooleanParameter(request, "hasRowNum", false);
        String unContainFields = ServletRequestUtils.getStringParameter(request, "unContainFields", "");
        String formateFields = ServletRequestUtils.getStringParameter(request, "formateFields", "");
        String[] formateFieldsArray = formateFields.split(",");
        final List<String> container = Arrays.asList(formateFieldsArray);
        String datas = ServletRequestUtils.getStringParameter(request, "datas", "");
        String sheetName = ServletRequestUtils.getStringParameter(request, "sheetName", "sheet1");

        CilentExcelExport clientExp = new CilentExcelExport();
        clientExp.setFileName(fileName);
        clientExp.setSheetName(sheetName);
        clientExp.setHasRowNum(hasRowNum);
        // The excluded column list is set on both the exporter and the header source, so excluded
        // fields are dropped from both headers and data.
        clientExp.setUnexportColumn(unContainFields);
        // dataGridFields holds the grid's column definitions as a string, which the header source
        // turns into export headers.
        JqExportDataGridHeaderSource jqExportDataGridHeaderSource = new JqExportDataGridHeaderSource(dataGridheaders);
        jqExportDataGridHeaderSource.setUnexportColumn(unContainFields);
        clientExp.setUserDefinedGridHeader(jqExportDataGridHeaderSource);
        //定义字段格式化规则定义
        clientExp.setFormatField(new IFormatField() {
            public Object formatField(DataGridHeader header, Map<String, Object> o, String s) {
                String result = "";
                // Group 3 is the lazily matched text between the opening quote after title= and
                // the next quote character. The pattern is compiled again for every cell.
                String REGEXP_PROP_TITLE = "(.*?)(\\s*\\btitle\\b\\s*=\\s*[\"|'])(.*?)([\"|'])";
                Pattern title = Pattern.compile(REGEXP_PROP_TITLE, Pattern.CASE_INSENSITIVE);
                if (o.get(s) != null) {
                    Matcher matcher = title.matcher(o.get(s).toString());
                    if (matcher.find()) {
                        result = matcher.group(3);
                    } else {
                        result = o.get(s).toString();
                    }
                }
                return result;
            }
        });
        clientExp.setData(datas);
        // A success entry is written to the system log before the file is produced; export
        // failures later in the view are not reflected in it.
        SysLogUtil.log("角色管理", "导出当前页角色", PlatformConstant.OpType.select, PlatformConstant.OpResult.success, LogBaseFactory.getLogBase());
        map.addAttribute("export", clientExp);
        // The excel.down view renders the exporter stored under the model key export.
        return "excel.down";
    }

    /**
     * Exports all roles visible to the current org and the chosen application, building rows on
     * the server instead of taking them from the client. hasRowNum defaults to true here, but to
     * false in the client export.
     */
    @RequestMapping("/exportServer")
    public String toServerExport(HttpServletRequest request, ModelMap map, @CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode) {
        String fileName = ServletRequestUtils.getStringParameter(request, "fileName", "导出excel");
        String dataGridheaders = ServletRequestUtils.getStringParameter(request, "dataGridFields", "");
        boolean hasRowNum = ServletRequestUtils.getBooleanParameter(request, "hasRowNum", true);
        String unContainFields = ServletRequestUtils.getStringParameter(request, "unContainFields", "");
        String sheetName = ServletRequestUtils.getStringParameter(request, "sheetName", "sheet1");
        String appid = ServletRequestUtils.getStringParameter(request, "appId", "");
        ServerExcelExport serverExp = new ServerExcelExport();
        serverExp.setFileName(fileName);
        serverExp.setSheetName(sheetName);
        serverExp.setHasRowNum(hasRowNum);
        serverExp.setUnexportColumn(unContainFields);
        JqExportDataGridHeaderSource jqExportDataGridHeaderSource = new JqExportDataGridHeaderSource(dataGridheaders);
        jqExportDataGridHeaderSource.setUnexportColumn(unContainFields);
        serverExp.setUserDefinedGridHeader(jqExportDataGridHeaderSource);


        // Filtering happens in memory on the full role list; an empty or missing current org
        // identity disables the org filter.
        String currentOrgId = SessionHelper.getCurrentOrgIdentity(request);
        List<SysRole> data = roleApi.getAllSysRoles();
        List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
        for (SysRole role : data) {
            boolean isSany = false;
            // The id list is fetched again for every role in the loop.
            List<String> sanyIds = sanyuanAPI.getSanyuanIdNotStartUP();
            // A role in this list is dropped when sanYuanEnable is true; otherwise it is kept
            // regardless of the app and org filters below. Other roles pass the app filter first:
            // appid "-11" drops roles whose usage modifier is "1", any other non-empty appid keeps
            // only roles of that application, and an empty appid keeps all. The org filter then
            // keeps only the current org's roles.
            if (sanyIds.contains(role.getId())) {
                if(sanyuanAPI.sanYuanEnable()) {
                    continue;
                }
                isSany = true;
            }
            if(!isSany){
                if (appid != null && !"".equals(appid)) {
                    if (appid.equals("-11")) {
                        if (role.getUsageModifier().equals("1")) {
                            continue;
                        }
                    } else {
                        if (!role.getSysApplicationId().equals(appid)) {
                            continue;
                        }
                    }
                }
                if (currentOrgId != null && !"".equals(currentOrgId)) {
                    if (!currentOrgId.equals(role.getOrgIdentity())) {
                        continue;
                    }
                }
            }

            //数据清理
            if (role.getValidFlag().equals("1")) {
                // validFlag "1" becomes the label 有效 and any other value 无效. The SysRole objects
                // in the fetched list are changed in place.
                role.setValidFlag("有效");
            } else
                role.setValidFlag("无效");

            // This relabelling must come after the "-11" filter above, which reads the raw "0"/"1"
            // code; "0" becomes 公共使用 and any other value 私有使用.
            if (role.getUsageModifier().equals("0")) {
                role.setUsageModifier("公共使用");
            } else
                role.setUsageModifier("私有使用");

            // Each role becomes a map keyed by its property names, the row shape ServerExcelExport
            // takes as data.
            Map<String, Object> tempMap = JsonHelper.getInstance().transformDto(role, new TypeReference<Map<String, Object>>() {
            });
            tempList.add(tempMap);
        }
        // The array length equals the number of roles that passed the filters; with none, an empty
        // array is exported.
        Map<String, Object>[] result = tempList.toArray(new Map[tempList.size()]);
        serverExp.setData(result);
        SysLogUtil.log("角色管理", "导出所有角色", PlatformConstant.OpType.select, PlatformConstant.OpResult.success, LogBaseFactory.getLogBase());
        map.addAttribute("export", serverExp);
        return "excel.down";
    }

    /**
     * 获取异常信息
     *
     * @param mav     mav
     * @param request 请求
     * @param role    角色
     */
    private void getErrorMessage(Map<String, Object> mav, HttpServletRequest request, SysRole role) {

        // Finds the role already holding this code in the current application, then names its org
        // in the user's language. If that lookup throws, the exception reaches toSaveSysRole's
        // catch and produces the generic failure reply instead of this message.
        String orgName = "";
        orgName = orgApi.getSysOrgNameBySysOrgId(roleApi.getSysRoleByRoleCodeAndAppId(role.getRoleCode(),SessionHelper.getApplicationId()).getOrgIdentity(),
                SessionHelper.getCurrentUserLanguageCode(request));

        // Writes failure and a message naming the code and the org that already uses it;
        // toSaveSysRole returns the map right after this call.
        mav.put("flag", PlatformConstant.OpResult.failure);
        mav.put("error", "角色编码 [" + role.getRoleCode() + "] 已在组织 [" + orgName + "] 下存在,请重新填写。");
    }
}
