/*
 * Backs the admin pages for data-permission logs, sending each action to the log REST resource at
 * mainUrl and turning its reply into a grid map or a flag in the model. The paged query takes an
 * optional filter, or a keyword parsed as the filter, plus a sort clause built only from mapped
 * column names, and sends them with the org identity in a Muti3Bean. Before rows are returned,
 * each executor id is looked up through sysUserAPI and replaced with a readable name. Save, delete
 * and clear report success only when the service answers retCode "200".
 */
package ixrano.platform6.msystem.sysdatapermissions;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysdatapermissions.sysdatapermissionslog.dto.SysDataPermissionsLogDTO;
import ixrano.platform6.api.syspermissionresource.permissionanalysis.core.support.LoaderConstant;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti1Bean;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import com.fasterxml.jackson.core.type.TypeReference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.GenericType;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 *  日志 controller
 *  @ClassName: SysDataPermissionsLogController
 */
@Controller
@Scope("prototype")
@RequestMapping("platform6/msystem/sysdatapermissions/sysdatapermissionslog")
public class SysDataPermissionsLogController implements LoaderConstant{
    private static final Logger LOGGER = LoggerFactory.getLogger(SysDataPermissionsLogController.class);

    /**
     * Used only by the paged query, to turn executor ids into display names.
     */
    @Autowired
    private SysUserAPI sysUserAPI;

    /**
     * Built once per controller instance from the "rowdataauthorization" host. Endpoint paths are
     * appended directly, so the trailing slash must stay.
     */
    private String mainUrl = RestClientConfig.getRestHost("rowdataauthorization")+"/api/platform6/msystem/sysdatapermissions/SysDataPermissionsLogRest/";

    @RequestMapping("toSysDataPermissionsLogManage")
    public ModelAndView toSysDataPermissionsLogManage(HttpServletRequest request, HttpServletResponse reponse) {
        ModelAndView mav = new ModelAndView();
        mav.setViewName("avicit/platform6/console/sysdatapermissions/sysdatapermissionslog/SysDataPermissionsLogManage");
        // Prefix the page uses for its operation requests to this controller.
        mav.addObject("url","platform6/msystem/sysdatapermissions/sysdatapermissionslog/operation/");
        return mav;
    }

    @RequestMapping("/operation/getSysDataPermissionsLogsByPage")
    @ResponseBody
    public Map<String,Object> togetSysDataPermissionsLogByPage(PageParameter pageParameter, HttpServletRequest request){
        QueryReqBean<SysDataPermissionsLogDTO> queryReqBean = new QueryReqBean<>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String,Object> map = new HashMap<String, Object>();
        String json = ServletRequestUtils.getStringParameter(request, "param", "");
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");
        String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
        String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");
        // A non-empty keyWord replaces param, so it is parsed as the filter JSON. It also selects
        // the searchSysDataPermissionsLogByPageOr endpoint.
        if (!StringUtils.isEmpty(keyWord)) {
            json = keyWord;
        }
        String orderBy = "";
        String cloumnName = "";
        // 排序方向只允许asc或desc
        if (sidx != null&&sord!=null&&("asc".equalsIgnoreCase(sord)||"desc".equalsIgnoreCase(sord))) {
            if(!"".equals(sidx)){
                // A null result from getColumn means sidx matched no DTO field, so the suffix
                // fallback below is tried.
                cloumnName = ComUtil.getColumn(SysDataPermissionsLogDTO.class, sidx);
                if (cloumnName != null) {
                    orderBy = " " + cloumnName + " " + sord;
                }else {
                    // Alias wins over Name, and the text is cut at the last occurrence. For
                    // example, "executorName" is retried as "executor". If still unmatched,
                    // orderBy stays empty and no sort clause is sent.
                    if(sidx.indexOf("Alias")!=-1) {
                        cloumnName = sidx.substring(0, sidx.lastIndexOf("Alias"));
                        cloumnName = ComUtil.getColumn(SysDataPermissionsLogDTO.class, cloumnName);
                    }else if(sidx.indexOf("Name")!=-1){
                        cloumnName = sidx.substring(0, sidx.lastIndexOf("Name"));
                        cloumnName = ComUtil.getColumn(SysDataPermissionsLogDTO.class, cloumnName);
                    }
                    if (cloumnName != null) {
                        // The clause is built only from a mapped column and the validated sord,
                        // never from raw sidx.
                        orderBy = " " + cloumnName + " " + sord;
                    }
                }
            }
        }
        SysDataPermissionsLogDTO param = null;
        // Log filter dates are parsed to the minute (yyyy-MM-dd HH:mm), while the save handler
        // below reads only yyyy-MM-dd.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        QueryRespBean<SysDataPermissionsLogDTO> result = null;
        if (json != null && !"".equals(json)) {
            // Outside the try block, so malformed filter JSON escapes the handler instead of
            // producing the empty map.
            param = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<SysDataPermissionsLogDTO>() {});
            queryReqBean.setSearchParams(param);
        }
        try{
            String restUrl = "";
            if(!"".equals(keyWord)){
                restUrl = mainUrl + "searchSysDataPermissionsLogByPageOr/v1";
            } else {
                restUrl = mainUrl + "searchSysDataPermissionsLogByPage/v1";
            }
            Muti3Bean<QueryReqBean<SysDataPermissionsLogDTO>,String,String> muti3Bean = new Muti3Bean(queryReqBean, SessionHelper.getCurrentOrgIdentity(request),orderBy);
            ResponseMsg<QueryRespBean<SysDataPermissionsLogDTO>> responseMsg = RestClient.doPost(
                    restUrl,
                    muti3Bean,
                    new javax.ws.rs.core.GenericType<ResponseMsg<QueryRespBean<SysDataPermissionsLogDTO>>>() {});
            // A non-200 reply leaves result null, and the empty map is returned, just as after a
            // logged exception.
            if (responseMsg.getRetCode().equals("200")) {
                result = responseMsg.getResponseBody();
            }
        }catch (Exception ex){
            LOGGER.error(ex.getMessage(), ex);
            return map;
        }
        if (result == null) {
            return map;
        }

        // One user lookup is made per row. A found user turns executor into name【loginName】, for
        // example "Admin【admin】". Otherwise the raw id is kept.
        for(SysDataPermissionsLogDTO dto:result.getResult()){
            SysUser sysUser = sysUserAPI.getSysUserById(dto.getExecutor());
            if (sysUser != null) {
                dto.setExecutor(sysUser.getName()+"【"+sysUser.getLoginName()+"】");
            }
        }
        // records is the total row count, page the current page number, total the page count, and
        // rows the rewritten DTOs.
        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());
        LOGGER.info("成功获取SysDataPermissionsLogDTO分页数据");
        return map;
    }


    /**
     * 根据操作类型跳转到对应页面，非新增时按ID加载日志
     * @param type
     * @param id
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping("/operation/{type}/{id}")
    public ModelAndView toOpertionPage(@PathVariable String type, @PathVariable String id,
                                       HttpServletRequest request) throws Exception {
        ModelAndView mav = new ModelAndView();
        // Any type other than "Add" loads the log by id. A non-200 reply still adds the attribute
        // with a null value, and exceptions from this GET leave the method.
        if (!"Add".equals(type)) {
            SysDataPermissionsLogDTO dto = null;
            ResponseMsg<SysDataPermissionsLogDTO> responseMsg = RestClient.doGet(
                    mainUrl + "get/v1/" + id,
                    new javax.ws.rs.core.GenericType<ResponseMsg<SysDataPermissionsLogDTO>>() {});
            if(responseMsg.getRetCode().equals("200")){
                dto = responseMsg.getResponseBody();
            }
            mav.addObject("sysDataPermissionsLogDTO",dto);
        }
        // type is appended to the view path, so it selects which page renders.
        mav.setViewName("avicit/platform6/console/sysdatapermissions/sysdatapermissionslog/SysDataPermissionsLog" + type);
        return mav;
    }

    /**
     *增加和修改时保存方法
     * @param request
     * @return
     */
    @RequestMapping(value = "/operation/save", method = RequestMethod.POST)
    public ModelAndView toSaveSysDataPermissionsLogDTO(HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        String jsonData = ServletRequestUtils.getStringParameter(request, "data", "");
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Any exception from parsing or from the REST call is caught and reported only as a
        // failure flag, without logging.
        try {
            SysDataPermissionsLogDTO sysDataPermissionsLogDTO = JsonHelper.getInstance().readValue(jsonData, dateFormat, new TypeReference<SysDataPermissionsLogDTO>() {});
            ResponseMsg<?> responseMsg;
            // An empty id means a new entry, stamped with the session's org identity and posted to
            // save/v1. Otherwise the entry goes to updateSensitive/v1 as posted.
            if(StringUtils.isEmpty(sysDataPermissionsLogDTO.getId())){
                sysDataPermissionsLogDTO.setOrgIdentity(SessionHelper.getCurrentOrgIdentity(request));
                responseMsg = RestClient
                        .doPost(mainUrl+"save/v1", sysDataPermissionsLogDTO, new GenericType<ResponseMsg<QueryRespBean<String>>>() {});
            } else {
                responseMsg = RestClient
                        .doPost(mainUrl+"updateSensitive/v1", sysDataPermissionsLogDTO, new GenericType<ResponseMsg<QueryRespBean<Integer>>>() {});
            }

            mav.addObject("flag", "200".equals(responseMsg.getRetCode()) ? PlatformConstant.OpResult.success : PlatformConstant.OpResult.failure);
        } catch (Exception ex) {
            mav.addObject("flag", PlatformConstant.OpResult.failure);
        }

        return mav;
    }


    /**
     * 删除的方法
     * @param ids
     * @param request
     * @return
     */
    @RequestMapping(value = "/operation/delete", method = RequestMethod.POST)
    public ModelAndView toDeleteSysDataPermissionsLogDTO(@RequestBody String[] ids, HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        try {
            // The ids come from the JSON request body and travel as the single value of a
            // Muti1Bean.
            Muti1Bean<String[]> muti1Bean = new Muti1Bean<String[]>(ids);
            ResponseMsg<Integer> responseMsg = RestClient
                    .doPost(mainUrl+"toDeleteSysDataPermissionsLogDTO/v1", muti1Bean, new GenericType<ResponseMsg<Integer>>() {});
            mav.addObject("flag", "200".equals(responseMsg.getRetCode()) ? PlatformConstant.OpResult.success : PlatformConstant.OpResult.failure);
        } catch (Exception ex) {
            mav.addObject("flag", PlatformConstant.OpResult.failure);
        }

        return mav;
    }

    /**
     * 清空所有日志数据
     * @return
     */
    @RequestMapping(value = "/operation/clear", method = RequestMethod.POST)
    public ModelAndView clearAllData(HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        try {
            // The handler accepts only POST, but calls the service with a GET that carries no ids,
            // filter or org identity.
            ResponseMsg<Void> responseMsg = RestClient
                    .doGet(mainUrl+"clearAllData/v1", new GenericType<ResponseMsg<Void>>() {});
            mav.addObject("flag", "200".equals(responseMsg.getRetCode()) ? PlatformConstant.OpResult.success : PlatformConstant.OpResult.failure);
        } catch (Exception ex) {
            mav.addObject("flag", PlatformConstant.OpResult.failure);
        }

        return mav;
    }

}
