/*
 * Serves the position management console: two view routes, JSON paging queries for positions and
 * for the users of one position, batch save and delete, and client-side or server-side Excel
 * export. Queries, saves and deletes are forwarded to a remote REST service whose host is looked
 * up under the key consoleposition. Each REST helper throws a RuntimeException unless the reply
 * code is "200", and the request handlers catch it and report failure through the returned map or
 * model. Before saving, the injected position API checks code uniqueness, and the organization API
 * names the organization that already owns a duplicate code. Position search criteria and new
 * positions are bound to the organization identity from the session.
 */
package ixrano.platform6.msystem.position.controller;

import ixrano.platform6.api.sanyuan.SanYuanAPI;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syspermissionresource.permissionanalysis.core.support.LoaderConstant;
import ixrano.platform6.api.sysuser.SysOrgAPI;
import ixrano.platform6.api.sysuser.SysPositionAPI;
import ixrano.platform6.api.sysuser.SysRoleAPI;
import ixrano.platform6.api.sysuser.dto.SysPosition;
import ixrano.platform6.api.sysuser.dto.SysRole;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.component.GrantMethod;
import ixrano.platform6.core.excel.export.CilentExcelExport;
import ixrano.platform6.core.excel.export.ServerExcelExport;
import ixrano.platform6.core.excel.export.entity.DataGridHeader;
import ixrano.platform6.core.excel.export.headersource.JqExportDataGridHeaderSource;
import ixrano.platform6.core.excel.export.inf.IFormatField;
import ixrano.platform6.core.mybatis.pagehelper.Page;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti1Bean;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.modules.system.syslog.service.LogBaseFactory;
import ixrano.platform6.modules.system.syslog.service.SysLogUtil;
import ixrano.platform6.msystem.grantAuthorization.GrantPositionCom;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 岗位管理Controller
 *
 */
@Controller
@Scope("prototype")
@GrantPositionCom
@RequestMapping("/console/position")
public class ConsolePositionController implements LoaderConstant
{
    private final static Logger LOGGER = LoggerFactory.getLogger(ConsolePositionController.class);
    
    /**
     * Checks code uniqueness, loads positions by id or code, and lists all positions for the
     * server export.
     */
    @Autowired
    private SysPositionAPI positionApi;
    
    /**
     * Supplies each user's roles for the role-based filtering in togetSysUserByPostitionId.
     */
    @Autowired
    private SysRoleAPI sysRoleAPI;
    
    /**
     * Its sanYuanEnable switch decides whether that role-based filtering runs at all.
     */
    @Autowired
    private SanYuanAPI sanyuanAPI;
    
    /**
     * Turns an organization id into its display name for the duplicate-code error message.
     */
    @Autowired
    private SysOrgAPI orgApi;
    
    /**
     * Opens the position list page and exposes console/position to the view as the request
     * attribute url.
     */
    @GrantMethod
    @RequestMapping("toSysPositionManage")
    public ModelAndView toSysPositionManage(HttpServletRequest request,HttpServletResponse reponse)
    {
        ModelAndView mav = new ModelAndView();
        mav.setViewName("avicit/platform6/console/position/consolePositionList");
        request.setAttribute("url", "console/position");
        return mav;
    }
    
    /**
     * Same as toSysPositionManage, but renders the list view under the bs3centralcontrol folder
     * with the same url attribute.
     */
    @GrantMethod
    @RequestMapping("toccSysPositionManage")
    public ModelAndView toccSysPositionManage(HttpServletRequest request,HttpServletResponse reponse)
    {
        ModelAndView mav = new ModelAndView();
        mav.setViewName("avicit/platform6/bs3centralcontrol/position/consolePositionList");
        request.setAttribute("url", "console/position");
        return mav;
    }

    /**
     * 根据条件分页查询岗位
     *
     * @param pageParameter
     * @param request
     * @return
     */
    @RequestMapping("/operation/getSysPositionsByPage")
    @ResponseBody
    public Map<String, Object> togetSysPositionByPage(PageParameter pageParameter, HttpServletRequest request)
    {
        QueryReqBean<SysPosition> queryReqBean = new QueryReqBean<SysPosition>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String, Object> map = new HashMap<String, Object>();
        String json = ServletRequestUtils.getStringParameter(request, "param", "");
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");

        SysPosition param = null;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        QueryRespBean<SysPosition> result = null;
        // Criteria come from the first non-empty value of the param and keyWord JSON parameters,
        // and an empty SysPosition is used when neither is given. Every branch sets the session's
        // organization identity on the criteria, so results are limited to the current
        // organization.
        if (json != null && !"".equals(json))
        {
            // Dates inside the JSON are parsed with the yyyy-MM-dd format built above.
            param = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<SysPosition>()
            {
            });
            param.setOrgIdentity(SessionHelper.getCurrentOrgIdentity());
            queryReqBean.setSearchParams(param);
        }else if (keyWord != null && !"".equals(keyWord))
        {
            param = JsonHelper.getInstance().readValue(keyWord, dateFormat, new TypeReference<SysPosition>()
            {
            });
            param.setOrgIdentity(SessionHelper.getCurrentOrgIdentity());
            queryReqBean.setSearchParams(param);
        }else{
            param = new SysPosition();
            param.setOrgIdentity(SessionHelper.getCurrentOrgIdentity());
            queryReqBean.setSearchParams(param);
        }

        try
        {
            // Any failure, including a non-200 reply that searchSysPositionByPage turns into a
            // RuntimeException, returns an empty map without any of the grid keys.
            result = searchSysPositionByPage(queryReqBean);
        }
        catch (Exception ex)
        {
            LOGGER.error(ex.getMessage());
            ex.printStackTrace();
            return map;
        }
        // records is the total row count, page the current page number, total the page count and
        // rows the data of this page.
        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());

        LOGGER.info("成功获取SysUser分页数据");
        LOGGER.info("成功获取SysPosition分页数据");
        return map;
    }
    
    /**
     * 根据条件分页查询人员
     *
     * @param pageParameter
     * @param request
     * @return
     */
    @RequestMapping("/operation/togetSysUserByPostitionId/{positionId}")
    @ResponseBody
    public Map<String, Object> togetSysUserByPostitionId(PageParameter pageParameter, @PathVariable String positionId, HttpServletRequest request)
    {
        QueryReqBean<SysUser> queryReqBean = new QueryReqBean<SysUser>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String, Object> map = new HashMap<String, Object>();
        String json = ServletRequestUtils.getStringParameter(request, "param", "");
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");

        SysUser param = null;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        QueryRespBean<SysUser> result = null;
        // Both parameters are read in turn, so when both are present the keyWord criteria replace
        // the param criteria. With neither, no search parameters are set, and the organization
        // travels in the request path built by searchSysUserByPage.
        if (json != null && !"".equals(json))
        {
            param = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<SysUser>()
            {
            });
            queryReqBean.setSearchParams(param);
        }
        if (keyWord != null && !"".equals(keyWord))
        {
            param = JsonHelper.getInstance().readValue(keyWord, dateFormat, new TypeReference<SysUser>()
            {
            });
            queryReqBean.setSearchParams(param);
        }

        try
        {
            result = searchSysUserByPage(queryReqBean, positionId);
            // When the switch is on, users holding the system manager, safety manager or safety
            // auditor fixed role in the current application are removed from the returned page.
            boolean isShowSanYuan = sanyuanAPI.sanYuanEnable();
            if(isShowSanYuan)
            {
                // The response's result is a page wrapper; its inner getResult is the user list
                // walked here, and a new Page is built to replace it.
                List<SysUser> listUser = result.getResult().getResult();
                Page<SysUser> pageUser = new Page<SysUser>();
                for(SysUser user:listUser)
                {
                    boolean isSanYuan = false;
                    String userId = user.getId();
                    // Roles are fetched per user, which makes one API call for each user on the
                    // page.
                    List<SysRole> rolesByUserId = sysRoleAPI.getRolesByUserId(userId,SessionHelper.getApplicationId());
                    for (SysRole sysRole : rolesByUserId) 
                    {
                        String roleCode = sysRole.getRoleCode();
                        // hasLength skips null or empty role codes, and the first matching role
                        // ends the scan for that user.
                        if(StringUtils.hasLength(roleCode) && (PlatformConstant.FixedRole.system_manager.getCode().equals(roleCode)
                                || PlatformConstant.FixedRole.safety_manager.getCode().equals(roleCode)
                                || PlatformConstant.FixedRole.safety_auditor.getCode().equals(roleCode)))
                        {
                            isSanYuan = true;
                            break;
                        }
                    }
                    if(!isSanYuan)
                    {
                        pageUser.add(user);
                    }
                    
                }
                // Only the rows are replaced; the paging counts read below are taken unchanged
                // from the service response.
                result.setResult(pageUser);
            }
        }
        catch (Exception ex)
        {
            LOGGER.error(ex.getMessage());
            ex.printStackTrace();
            return map;
        }
        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());

        LOGGER.info("成功获取SysUser分页数据");
        LOGGER.info("成功获取SysPosition分页数据");
        return map;
    }

    /**
     * Posts the criteria and paging to the searchByPage endpoint and unwraps the body. Any code
     * other than "200" is logged and raised as a RuntimeException carrying the error text.
     */
    private QueryRespBean<SysPosition> searchSysPositionByPage(QueryReqBean<SysPosition> queryReqBean)
    {
        Muti1Bean<SysPosition> muti1 = new Muti1Bean<SysPosition>(queryReqBean);

        ResponseMsg<QueryRespBean<SysPosition>> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleposition") + "/api/position/cosoleposition/PositionRest/searchByPage/v1",
                queryReqBean, new GenericType<ResponseMsg<QueryRespBean<SysPosition>>>()
                {
                });

        if (responseMsg.getRetCode().equals("200"))
        {
            return responseMsg.getResponseBody();
        }
        else
        {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }
    
    /**
     * Follows the pattern of searchSysPositionByPage, but appends the position id and the
     * session's organization identity as path segments. For example, position P1 in organization
     * ORG1 posts to .../searchSysuserByPage/v1/P1/ORG1.
     */
    private QueryRespBean<SysUser> searchSysUserByPage(QueryReqBean<SysUser> queryReqBean, String positionId)
    {
        ResponseMsg<QueryRespBean<SysUser>> responseMsg = RestClient.doPost(
                RestClientConfig.getRestHost("consoleposition") + "/api/position/cosoleposition/PositionRest/searchSysuserByPage/v1/" + positionId + "/" + SessionHelper.getCurrentOrgIdentity(), 
                queryReqBean, new GenericType<ResponseMsg<QueryRespBean<SysUser>>>()
                {
                });

        if (responseMsg.getRetCode().equals("200"))
        {
            return responseMsg.getResponseBody();
        }
        else
        {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 新增岗位信息
     * 
     * @param request
     * @return
     */
    @RequestMapping(value = "/operation/save", method = RequestMethod.POST)
    public ModelAndView toSaveSysPosition(HttpServletRequest request)
    {
        ModelAndView mav = new ModelAndView();
        // data holds a JSON array of positions with yyyy-MM-dd dates. An entry whose id is an
        // empty string is inserted, and any other entry is updated.
        String jsonData = ServletRequestUtils.getStringParameter(request, "data", "");
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try
        {
            List<SysPosition> listPosition = JsonHelper.getInstance().readValue(jsonData, dateFormat, new TypeReference<List<SysPosition>>()
            {
            });
            for (SysPosition position : listPosition)
            {
                // checkPositionCode is asked once per position before the branch, and a true
                // answer is treated as the code already existing.
                Boolean flag = positionApi.checkPositionCode(position.getPositionCode());
                // Only an id equal to "" counts as new; a null id goes to the update branch.
                if (("").equals(position.getId()))
                {
                    // A duplicate code ends the loop and returns the failure model built by
                    // getErrorMessage. Positions earlier in the array have already been saved by
                    // then.
                    if(flag){
                        getErrorMessage(mav,request,position);
                        return mav;
                    }
                    // A new position is bound to the organization identity of this request's
                    // session before it is sent.
                    position.setOrgIdentity(SessionHelper.getCurrentOrgIdentity(request));
                    insertSysPositionRest(position);
                }
                else
                {
                    // For an update, the duplicate check applies only when the code changed.
                    // Keeping the same code passes, even though checkPositionCode reports it as
                    // existing.
                    SysPosition positionData = positionApi.getSysPositionBySysPositionId(position.getId());
                    //判断如果岗位code被修改，并且新的岗位code同样存在，提示报错
                    if(!org.apache.commons.lang.StringUtils.equals(positionData.getPositionCode(), position.getPositionCode())){
                        if(flag){
                            getErrorMessage(mav,request,position);
                            return mav;
                        }
                    }
                    updateSysPositionSensitiveRest(position);
                    
                }
            }
            // success is set only after every position is handled; an exception from any REST call
            // lands in the catch with its message.
            mav.addObject("flag", PlatformConstant.OpResult.success);
        }
        catch (Exception ex)
        {
            LOGGER.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
        }
        return mav;
    }
    
    /**
     * Sends the whole position to the updateSensitive endpoint. Only the reply code is checked,
     * and the returned body is ignored.
     */
    private void updateSysPositionSensitiveRest(SysPosition sysPosition)
    {
        ResponseMsg<SysPosition> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleposition") + "/api/position/cosoleposition/PositionRest/updateSensitive/v1", sysPosition,
                new GenericType<ResponseMsg<SysPosition>>()
                {
                });

        if (!responseMsg.getRetCode().equals("200"))
        {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }

    }

    /**
     * Sends the new position to the save endpoint and fails the same way on a non-200 code.
     */
    private void insertSysPositionRest(SysPosition sysPosition)
    {
        ResponseMsg<SysPosition> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleposition") + "/api/position/cosoleposition/PositionRest/save/v1", sysPosition,
                new GenericType<ResponseMsg<SysPosition>>()
                {
                });

        if (!responseMsg.getRetCode().equals("200"))
        {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    @RequestMapping(value = "/operation/delete", method = RequestMethod.POST)
    public ModelAndView toDeleteSysPosition(@RequestBody() String[] ids, HttpServletRequest request)
    {
        ModelAndView mav = new ModelAndView();
        try
        {
              deleteSysPositionByIdsRest(ids);
              mav.addObject("flag", PlatformConstant.OpResult.success);
        }
        catch (Exception ex)
        {
            LOGGER.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
        }
        return mav;
    }

    private void deleteSysPositionByIdsRest(String[] ids)
    {
        // Deletes one id per REST call. The first failure throws, so the ids before it stay
        // deleted and the rest are left untouched.
        for (String id : ids)
        {
            ResponseMsg<Integer> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleposition") + "/api/position/cosoleposition/PositionRest/deleteById/v1", id,
                    new GenericType<ResponseMsg<Integer>>()
                    {
                    });

            if (!responseMsg.getRetCode().equals("200"))
            {
                LOGGER.error("error:" + responseMsg.getErrorDesc());
                throw new RuntimeException(responseMsg.getErrorDesc());
            }
        }

    }

    /**
     * Exports the rows the browser sent in datas, shaped by the grid headers in dataGridFields
     * minus the columns listed in unContainFields. The export is handed to the excel.down view
     * under the model key export.
     */
    @RequestMapping("/exportClient")
    public String toClientExport(HttpServletRequest request, ModelMap map)
    {
        String fileName = ServletRequestUtils.getStringParameter(request, "fileName", "导出excel");
        String dataGridheaders = ServletRequestUtils.getStringParameter(request, "dataGridFields", "");
        // The client export defaults hasRowNum to false, while the server export defaults it to
        // true.
        boolean hasRowNum = ServletRequestUtils.getBooleanParameter(request, "hasRowNum", false);
        String unContainFields = ServletRequestUtils.getStringParameter(request, "unContainFields", "");
        String formateFields = ServletRequestUtils.getStringParameter(request, "formateFields", "");
        String[] formateFieldsArray = formateFields.split(",");
        List<String> formateFieldList = Arrays.asList(formateFieldsArray);
        String datas = ServletRequestUtils.getStringParameter(request, "datas", "");
        String sheetName = ServletRequestUtils.getStringParameter(request, "sheetName", "sheet1");

        CilentExcelExport clientExp = new CilentExcelExport();
        clientExp.setFileName(fileName);
        clientExp.setSheetName(sheetName);
        clientExp.setHasRowNum(hasRowNum);
        clientExp.setUnexportColumn(unContainFields);
        JqExportDataGridHeaderSource jqExportDataGridHeaderSource = new JqExportDataGridHeaderSource(dataGridheaders);
        jqExportDataGridHeaderSource.setUnexportColumn(unContainFields);
        clientExp.setUserDefinedGridHeader(jqExportDataGridHeaderSource);
        clientExp.setFormatField(new IFormatField()
        {

            // A cell value containing a title attribute exports as that attribute's text instead
            // of the markup. For example, <span title='Manager'>x</span> exports as Manager. A
            // value without a title passes through as text, and a null value gives an empty
            // string.
            @Override
            public Object formatField(DataGridHeader header, Map<String, Object> data, String field)
            {
                String result = "";
                // Group 3 is the lazily matched text between the opening and closing quote that
                // follow title=.
                String REGEXP_PROP_TITLE = "(.*?)(\\s*\\btitle\\b\\s*=\\s*[\"|'])(.*?)([\"|'])";
                Pattern title = Pattern.compile(REGEXP_PROP_TITLE, Pattern.CASE_INSENSITIVE);
                if (data.get(field) != null)
                {
                    Matcher matcher = title.matcher(data.get(field).toString());
                    if (matcher.find())
                    {
                        result = matcher.group(3);
                    }
                    else
                    {
                        result = data.get(field).toString();
                    }
                }
                return result;
            }

        });

        clientExp.setData(datas);

        // The export is recorded in the system log as a successful select operation before the
        // view renders it.
        SysLogUtil.log("岗位管理", "导出当前页岗位", PlatformConstant.OpType.select, PlatformConstant.OpResult.success, LogBaseFactory.getLogBase());

        map.addAttribute("export", clientExp);
        return "excel.down";
    }
    
    /**
     * Exports positions loaded on the server through the position API, instead of rows sent by the
     * browser, using the same header and column settings as the client export.
     */
    @RequestMapping("/exportServer")
    public String toServerExport(HttpServletRequest request, ModelMap map, @CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode)
    {
        String fileName = ServletRequestUtils.getStringParameter(request, "fileName", "导出excel");
        String dataGridheaders = ServletRequestUtils.getStringParameter(request, "dataGridFields", "");
        boolean hasRowNum = ServletRequestUtils.getBooleanParameter(request, "hasRowNum", true);
        String unContainFields = ServletRequestUtils.getStringParameter(request, "unContainFields", "");
        String  sheetName = ServletRequestUtils.getStringParameter(request, "sheetName", "sheet1");
        
        ServerExcelExport serverExp = new ServerExcelExport();
        serverExp.setFileName(fileName);
        serverExp.setSheetName(sheetName);
        serverExp.setHasRowNum(hasRowNum);
        serverExp.setUnexportColumn(unContainFields);
        JqExportDataGridHeaderSource jqExportDataGridHeaderSource = new JqExportDataGridHeaderSource(dataGridheaders);
        jqExportDataGridHeaderSource.setUnexportColumn(unContainFields);
        serverExp.setUserDefinedGridHeader(jqExportDataGridHeaderSource);
       
        List<SysPosition> data = positionApi.getAllSysPositionList();
        List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
        String currentOrgId = SessionHelper.getCurrentOrgIdentity(request);
        for (SysPosition position : data)
        {
            // With no organization identity in the session every position is exported; otherwise
            // only positions whose orgIdentity equals it.
            if(currentOrgId==null || currentOrgId.equals("") ||  currentOrgId.equals(position.getOrgIdentity()))
            {
                // Each position is converted to a field-name map, because the server export takes
                // its rows as an array of such maps.
                Map<String, Object> tempMap =JsonHelper.getInstance().transformDto(position,new TypeReference<Map<String, Object>>()
                {
                });
                tempList.add(tempMap);
            }
        }

        Map<String, Object>[] result = tempList.toArray(new Map[tempList.size()]);
        serverExp.setData(result);
        
        SysLogUtil.log("岗位管理", "导出所有岗位", PlatformConstant.OpType.select, PlatformConstant.OpResult.success, LogBaseFactory.getLogBase()); 
        
        map.addAttribute("export", serverExp);
        return "excel.down";
    }
    /**
     * Builds the duplicate-code failure by finding the position that already owns the code and
     * then that position's organization. The organization name is given in the current user's
     * language, so the message says where the code is already taken.
     */
    private void getErrorMessage(ModelAndView mav,HttpServletRequest request,SysPosition position){
        String orgName="";
        String positionId = positionApi.getSysPositionIdBySysPositionCode(position.getPositionCode());
        String orgIdentity = positionApi.getSysPositionBySysPositionId(positionId).getOrgIdentity();
        orgName = orgApi.getSysOrgNameBySysOrgId(orgIdentity,
                SessionHelper.getCurrentUserLanguageCode(request));
        // This sets the same flag and error keys that the catch in toSaveSysPosition uses, so the
        // view handles both failures alike.
        mav.addObject("flag", PlatformConstant.OpResult.failure);
        mav.addObject("error", "岗位编码  [" + position.getPositionCode() + "] 已在组织 ["
                + orgName + "] 下存在,请重新填写。");
    }
}
