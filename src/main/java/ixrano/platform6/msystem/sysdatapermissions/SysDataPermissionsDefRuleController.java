/*
 * Backs the admin pages for data-permission rule definitions. Each handler either returns a view
 * name or turns request parameters into a payload, sends it over REST to the rule service at
 * defRuleUrl, and maps the reply back for the page. The two paged queries build a QueryReqBean
 * from the page parameters and a filter, wrap it with the session's org identity and a sort clause
 * in a Muti3Bean, and reshape the reply into the records/page/total/rows map the grid reads.
 * Detail, save and delete treat only a retCode of "200" as success; save and delete report the
 * outcome through a flag in the model.
 */
package ixrano.platform6.msystem.sysdatapermissions;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysdatapermissions.sysdatapermissionsdefrule.dto.SysDataPermissionsDefRuleDTO;
import ixrano.platform6.api.syspermissionresource.permissionanalysis.core.support.LoaderConstant;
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
 * 数据权限规则定义controller
 */
@Controller
@Scope("prototype")
@RequestMapping("platform6/msystem/sysdatapermissions/sysdatapermissionsdefrule/sysDataPermissionsDefRuleController")
public class SysDataPermissionsDefRuleController implements LoaderConstant{
    private static final Logger LOGGER = LoggerFactory.getLogger(SysDataPermissionsDefRuleController.class);
    /**
     * Built once per controller instance from the host configured under "rowdataauthorization".
     * Every endpoint below appends its path directly to this string, so it must keep its trailing
     * slash.
     */
    private String defRuleUrl = RestClientConfig.getRestHost("rowdataauthorization")+"/api/platform6/msystem/sysdatapermissions/SysDataPermissionsDefRuleRest/";


    /**
     * 跳转
     * @param request
     * @param reponse
     * @return
     */
    @RequestMapping("toSysDataPermissionsDefRuleManage")
    public ModelAndView toSysDataPermissionsDefRuleManage(HttpServletRequest request, HttpServletResponse reponse) {
        ModelAndView mav = new ModelAndView();
        mav.setViewName("avicit/platform6/console/sysdatapermissions/sysdatapermissionsdefrule/SysDataPermissionsDefRuleManage");
        // Prefix the page uses to build its follow-up operation requests to this controller.
        mav.addObject("url","platform/platform6/msystem/sysdatapermissions/sysdatapermissionsdefrule/sysDataPermissionsDefRuleController/operation/");
        return mav;
    }

    /**
     * 查询分页
     * @param pageParameter
     * @param request
     * @return
     */
    @RequestMapping("/operation/getSysDataPermissionsDefRulesByPage")
    @ResponseBody
    public Map<String,Object> togetSysDataPermissionsDefRuleByPage(PageParameter pageParameter, HttpServletRequest request){
        QueryReqBean<SysDataPermissionsDefRuleDTO> queryReqBean = new QueryReqBean<>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String,Object> map = new HashMap<String, Object>();
        String json = ServletRequestUtils.getStringParameter(request, "param", "");
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");
        String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
        String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");
        // A non-empty keyWord replaces param, so the keyword text itself is parsed as the filter
        // JSON below. It also switches the call to the searchByPageOr endpoint.
        if (!StringUtils.isEmpty(keyWord)) {
            json = keyWord;
        }
        String orderBy = "";
        String cloumnName = "";
        // 排序方向只允许asc或desc
        if (sidx != null&&sord!=null&&("asc".equalsIgnoreCase(sord)||"desc".equalsIgnoreCase(sord))) {
            if(!"".equals(sidx)){
                // sidx is first looked up as-is on the DTO. A null result from getColumn means no
                // match, and the suffix fallback below is tried.
                cloumnName = ComUtil.getColumn(SysDataPermissionsDefRuleDTO.class, sidx);
                if (cloumnName != null) {
                    orderBy = " " + cloumnName + " " + sord;
                }else {
                    // Alias is checked before Name, and the text is cut at the last occurrence.
                    // For example, "ownerNameAlias" is retried as "ownerName" and "stateName" as
                    // "state". When both lookups return null, orderBy stays empty and no sort
                    // clause is sent.
                    if(sidx.indexOf("Alias")!=-1) {
                        cloumnName = sidx.substring(0, sidx.lastIndexOf("Alias"));
                        cloumnName = ComUtil.getColumn(SysDataPermissionsDefRuleDTO.class, cloumnName);
                    }else if(sidx.indexOf("Name")!=-1){
                        cloumnName = sidx.substring(0, sidx.lastIndexOf("Name"));
                        cloumnName = ComUtil.getColumn(SysDataPermissionsDefRuleDTO.class, cloumnName);
                    }
                    if (cloumnName != null) {
                        // orderBy is only ever built from a column returned by getColumn plus the
                        // validated sord, giving for example " <column> desc", and never from raw
                        // sidx.
                        orderBy = " " + cloumnName + " " + sord;
                    }
                }
            }
        }
        SysDataPermissionsDefRuleDTO param = null;
        // Filter dates are read as yyyy-MM-dd.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        QueryRespBean<SysDataPermissionsDefRuleDTO> result = null;
        if (json != null && !"".equals(json)) {
            // This parse sits outside the try block, so malformed filter JSON is not caught here
            // and propagates out of the handler instead of producing the empty map.
            param = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<SysDataPermissionsDefRuleDTO>() {});
            queryReqBean.setSearchParams(param);
        }
        try{
            String restUrl = "";
            if(!"".equals(keyWord)){
                restUrl = defRuleUrl + "searchByPageOr/v1";
            } else {
                restUrl = defRuleUrl + "searchByPage/v1";
            }
            // The query, the caller's org identity and the sort clause are passed in that order.
            Muti3Bean<QueryReqBean<SysDataPermissionsDefRuleDTO>,String,String> muti3Bean = new Muti3Bean(queryReqBean, SessionHelper.getCurrentOrgIdentity(request),orderBy);
            ResponseMsg<QueryRespBean<SysDataPermissionsDefRuleDTO>> responseMsg = RestClient.doPost(
                    restUrl,
                    muti3Bean,
                    new javax.ws.rs.core.GenericType<ResponseMsg<QueryRespBean<SysDataPermissionsDefRuleDTO>>>() {});
            // Any other retCode leaves result null, so the empty map is returned below, the same
            // as when an exception was logged.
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

        // Codes are replaced in place with display text. matchSymbol "0" becomes 或 and any other
        // value, null included, becomes 且. state "0" becomes 启用 and anything else becomes 停用.
        for(SysDataPermissionsDefRuleDTO dto:result.getResult()){
            dto.setMatchSymbol("0".equals(dto.getMatchSymbol())?"或":"且");
            dto.setState("0".equals(dto.getState())?"启用":"停用");
        }
        // records is the total row count, page is the current page number, total is the page
        // count, and rows holds the converted DTOs.
        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());
        LOGGER.info("成功获取SysDataPermissionsDefRuleDTO分页数据");
        return map;
    }

    /**
     * 查询分页
     * @param pageParameter
     * @param request
     * @return
     */
    @RequestMapping("/getEffectiveRulesByPage")
    @ResponseBody
    public Map<String,Object> getEffectiveRulesByPage(PageParameter pageParameter, HttpServletRequest request){
        QueryReqBean<SysDataPermissionsDefRuleDTO> queryReqBean = new QueryReqBean<>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String,Object> map = new HashMap<String, Object>();
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");
        // No sort parameters are read here, so the request always carries an empty sort clause.
        String orderBy = "";
        // Unlike the general query, the filter is always a fresh DTO and no JSON is parsed.
        // keyWord only fills ruleName.
        SysDataPermissionsDefRuleDTO param = new SysDataPermissionsDefRuleDTO();
        QueryRespBean<SysDataPermissionsDefRuleDTO> result = null;
        if (!StringUtils.isEmpty(keyWord)) {
            param.setRuleName(keyWord);
        }

        // Forcing state "0" restricts the result to rules with state "0", the code the general
        // listing shows as 启用.
        param.setState("0");
        queryReqBean.setSearchParams(param);

        try{
            Muti3Bean<QueryReqBean<SysDataPermissionsDefRuleDTO>,String,String> muti3Bean = new Muti3Bean(queryReqBean, SessionHelper.getCurrentOrgIdentity(request),orderBy);
            ResponseMsg<QueryRespBean<SysDataPermissionsDefRuleDTO>> responseMsg = RestClient.doPost(
                    defRuleUrl + "searchByPage/v1",
                    muti3Bean,
                    new javax.ws.rs.core.GenericType<ResponseMsg<QueryRespBean<SysDataPermissionsDefRuleDTO>>>() {});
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

        // Only matchSymbol is translated here. state is left as the raw code, which is always "0"
        // given the filter above.
        for(SysDataPermissionsDefRuleDTO dto:result.getResult()){
            dto.setMatchSymbol("0".equals(dto.getMatchSymbol())?"或":"且");
        }
        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());
        LOGGER.info("成功获取getEffectiveRulesByPage分页数据");
        return map;
    }


    /**
     * 根据操作类型跳转到对应页面，非新增时按ID加载规则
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
        // For any type other than "Add", the rule is fetched by id. A non-200 reply still adds the
        // model attribute, with a null value. This GET is not wrapped in a try block, so its
        // exceptions leave the method.
        if (!"Add".equals(type)) {
            SysDataPermissionsDefRuleDTO dto = null;
            ResponseMsg<SysDataPermissionsDefRuleDTO> responseMsg = RestClient.doGet(
                    defRuleUrl + "get/v1/" + id,
                    new javax.ws.rs.core.GenericType<ResponseMsg<SysDataPermissionsDefRuleDTO>>() {});
            if(responseMsg.getRetCode().equals("200")){
                dto = responseMsg.getResponseBody();
            }
            mav.addObject("sysDataPermissionsDefRuleDTO",dto);
        }
        // type is appended to the view path to choose the page. For example, "Edit" gives a path
        // ending in SysDataPermissionsDefRuleEdit.
        mav.setViewName("avicit/platform6/console/sysdatapermissions/sysdatapermissionsdefrule/SysDataPermissionsDefRule" + type);
        return mav;
    }

    /**
     *增加和修改时保存方法
     * @param request
     * @return
     */
    @RequestMapping(value = "/operation/save", method = RequestMethod.POST)
    public ModelAndView toSaveSysDataPermissionsDefRuleDTO(HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        String jsonData = ServletRequestUtils.getStringParameter(request, "data", "");
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Any exception from parsing the data parameter or from the REST call ends in the
            // catch block and is reported only as a failure flag, without logging.
            SysDataPermissionsDefRuleDTO sysDataPermissionsDefRuleDTO = JsonHelper.getInstance().readValue(jsonData, dateFormat, new TypeReference<SysDataPermissionsDefRuleDTO>() {});
            ResponseMsg<?> responseMsg;
            // An empty id marks a new rule: it is stamped with the session's org identity and
            // posted to save/v1. Otherwise it goes to updateSensitive/v1 with the org identity
            // taken unchanged from the posted JSON.
            if(StringUtils.isEmpty(sysDataPermissionsDefRuleDTO.getId())){
                sysDataPermissionsDefRuleDTO.setOrgIdentity(SessionHelper.getCurrentOrgIdentity(request));
                responseMsg = RestClient
                        .doPost(defRuleUrl+"save/v1", sysDataPermissionsDefRuleDTO, new GenericType<ResponseMsg<String>>() {});
            } else {
                responseMsg = RestClient
                        .doPost(defRuleUrl+"updateSensitive/v1", sysDataPermissionsDefRuleDTO, new GenericType<ResponseMsg<Integer>>() {});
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
    public ModelAndView toDeleteSysDataPermissionsDefRuleDTO(@RequestBody String[] ids, HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        try {
            String restUrl = defRuleUrl+"deleteSysDataPermissionsDefRuleByIds/v1";
            // The ids are read from the JSON request body and sent as the single value of a
            // Muti1Bean.
            Muti1Bean<String[]> muti1Bean = new Muti1Bean<String[]>(ids);
            ResponseMsg<Integer> responseMsg = RestClient.doPost(restUrl, muti1Bean, new GenericType<ResponseMsg<Integer>>() {});
            // Any retCode other than "200", as well as any exception, yields the failure flag.
            if(responseMsg.getRetCode().equals("200")){
                mav.addObject("flag", PlatformConstant.OpResult.success);
            } else {
                mav.addObject("flag", PlatformConstant.OpResult.failure);
            }
        } catch (Exception ex) {
            mav.addObject("flag", PlatformConstant.OpResult.failure);
        }

        return mav;
    }
}
