/*
 * Serves the job-variable management page and its data endpoints, which list Variable records page
 * by page, save them in a batch and delete them in a batch. Each endpoint turns request parameters
 * into DTOs and forwards them to a remote quartz REST service through private helpers, which throw
 * a RuntimeException whenever the reply code is not "200". The listing builds a whitelisted ORDER
 * BY fragment and search criteria, fetches a page, adds display names for data types and returns a
 * grid-shaped map. Save and delete catch errors and return a success or failure marker instead of
 * propagating them.
 */
package ixrano.platform6.msystem.quartz.action;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.quartz.dto.Variable;
import ixrano.platform6.api.syspermissionresource.permissionanalysis.core.support.LoaderConstant;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.properties.PlatformConstant.OpResult;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.web.IxranoResponseBody;

import com.fasterxml.jackson.core.type.TypeReference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * <p>
 * 对应Job参数Controller
 * </p>
 */
@Controller
@Scope("prototype")
@RequestMapping(value = "jobquar/sysjobvariables/JobVariablesController")
public class JobVariablesController implements LoaderConstant {

    private static final Logger LOGGER = LoggerFactory.getLogger(JobVariablesController.class);
    /**
     * Base path of the variable REST resource; each helper appends an operation name and /v1.
     */
    private static final String _REST_URL = "/api/jobquar/sysjobvariables/SysJobVariablesRest";

    @Autowired
    private SysApplicationAPI sysApplicationAPI;

    @RequestMapping(value="toSysJobVariablesManage")
    public ModelAndView toSysJobVariablesManage(HttpServletRequest request,HttpServletResponse reponse){

        ModelAndView mav = new ModelAndView();
        mav.setViewName("avicit/platform6/console/quartz/SysJobVariablesManage");
        // Exposes the operation base path to the view as the request attribute url.
        request.setAttribute("url", "platform/jobquar/sysjobvariables/JobVariablesController/operation/");//设置URL路径

        return mav;
    }

    /**
     * 获取Job配置参数
     * @param pageParameter
     * @param request
     * @return
     */
    @RequestMapping(value = "/operation/getSysJobVariablessByPage")
    public
    @ResponseBody
    Map<String, Object> togetSysJobVariablesByPage(PageParameter pageParameter, HttpServletRequest request) {

        QueryReqBean<Variable> queryReqBean = new QueryReqBean<Variable>();
        queryReqBean.setPageParameter(pageParameter);
        HashMap<String, Object> map = new HashMap<String, Object>();
        // All four grid parameters default to empty strings when absent, so the null checks below
        // never fire; only an empty value turns a feature off.
        String json = ServletRequestUtils.getStringParameter(request, "param", "");
        String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
        String pid = ServletRequestUtils.getStringParameter(request, "pid", "");
        String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");
        String oderby = "";
        //排序字段
        if (sidx != null && sord != null && !sord.equals("") && !sidx.equals("")) {
            // The grid column name is resolved against Variable through ComUtil.getColumn; a null
            // result drops the sort entirely, so an unrecognised name never reaches the query
            // text.
            String cloumnName = ComUtil.getColumn(Variable.class, sidx);
            //排序方向只允许asc或desc
            if (cloumnName != null && ("asc".equalsIgnoreCase(sord) || "desc".equalsIgnoreCase(sord))) {
                oderby = " " + cloumnName + " " + sord;
            }
        }
        Variable param = null;
        QueryRespBean<Variable> result = null;

        if (json != null && !"".equals(json)) {
            // Dates inside the param JSON are parsed in yyyy-MM-dd form.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            param = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<Variable>() {
            });
            queryReqBean.setSearchParams(param);
        }
        // A pid replaces any criteria taken from param, so a request carrying both searches by
        // master id only.
        if(pid!=null && !"".equals(pid)){
            Variable jobVariablesDTO = new Variable();
            jobVariablesDTO.setMasterId(pid);
            queryReqBean.setSearchParams(jobVariablesDTO);
        }
        // On a remote failure the method returns the still-empty map rather than an error body.
        try {
            result = searchSysJobVariablesByPage(queryReqBean, oderby);
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            ex.printStackTrace();
            return map;
        }
        // Only the five listed type codes receive a display name; any other code leaves
        // dataTypeName untouched.
        for(Variable dto : result.getResult()){//用于设置数据类型中文名称

            if(dto.getDataType().equals("String"))
            {
                dto.setDataTypeName("字符串");//设置数据类型为中文名称
            }
            else if(dto.getDataType().equals("Integer"))
            {
                dto.setDataTypeName("整型");
            }
            else if(dto.getDataType().equals("Date"))
            {
                dto.setDataTypeName("日期类型");
            }
            else if(dto.getDataType().equals("Long"))
            {
                dto.setDataTypeName("长整型");
            }
            else if(dto.getDataType().equals("Float"))
            {
                dto.setDataTypeName("浮点型");
            }
        }
        // The keys records, page, total and rows carry the total count, the current page, the page
        // count and the rows themselves for the grid.
        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());
        LOGGER.info("成功获取JobVariablesDTO分页数据");
        return map;
    }

    /**
     * 保存或更新Job配置信息
     * @param request
     * @return
     */
    @RequestMapping(value="/operation/save", method = RequestMethod.POST)
    public @ResponseBody
    IxranoResponseBody saveOrUpdateSysJobVariables(HttpServletRequest request) {

        String datas = ServletRequestUtils.getStringParameter(request, "data", "");

        // An empty or missing data parameter is treated as a no-op and reported as success without
        // a remote call.
        if ("".equals(datas)) {
            return new IxranoResponseBody(OpResult.success);
        }
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // data must be a JSON array of Variable objects; the whole list goes to the remote
            // insert-or-update operation in one call.
            List<Variable> list = JsonHelper.getInstance().readValue(datas, dateFormat, new TypeReference<List<Variable>>() {});

            insertOrUpdateSysJobVariables(list);

            return new IxranoResponseBody(OpResult.success);
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            // The exception message is returned to the caller alongside the failure result.
            return new IxranoResponseBody(OpResult.failure, ex.getMessage());
        }
    }

    /**
     * 删除任务参数配置
     * @param ids
     * @param request
     * @return
     */
    @RequestMapping(value="/operation/delete", method = RequestMethod.POST)
    public ModelAndView deleteSysJobVariables(@RequestBody String[] ids,HttpServletRequest request)
    {
        ModelAndView mav = new ModelAndView();
        try{
            // ids are bound from the request body as a string array; the count returned by the
            // remote call is discarded.
            deleteSysJobVariablesByIds(ids);
            mav.addObject("flag", OpResult.success);
        }catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            // On failure the exception message is exposed under error next to the failure flag.
            mav.addObject("error",ex.getMessage());
            mav.addObject("flag", OpResult.failure);
        }
        return mav;
    }

    private void insertOrUpdateSysJobVariables(List<Variable> variableList){
        // The whole list is sent in a single POST; a non-"200" reply is logged and rethrown for
        // the handler to report.
        ResponseMsg<Void> responseMsg =  RestClient.doPost(RestClientConfig.getRestHost("quartz")+_REST_URL+"/insertOrUpdateSysJobVariables/v1", variableList,new GenericType<ResponseMsg<Void>>(){});

        if (responseMsg.getRetCode().equals("200")){
            return;
        }else{
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    private Integer deleteSysJobVariablesByIds(String[] ids){
        // Returns the Integer body of a "200" reply; any other code becomes a RuntimeException.
        ResponseMsg<Integer> responseMsg =  RestClient.doPost(RestClientConfig.getRestHost("quartz")+_REST_URL+"/deleteSysJobVariablesByIds/v1", ids,new GenericType<ResponseMsg<Integer>>(){});

        if (responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else{
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    private QueryRespBean<Variable> searchSysJobVariablesByPage(QueryReqBean<Variable> queryReqBean, String orderby){
        // Bundles the query bean and the ORDER BY fragment into one pair so both travel in a
        // single POST body; the listing passes an empty orderby when no valid sort was given.
        Muti2Bean<QueryReqBean<Variable>, String> muti2Bean = new Muti2Bean<>(queryReqBean, orderby);
        ResponseMsg<QueryRespBean<Variable>> responseMsg =  RestClient.doPost(RestClientConfig.getRestHost("quartz")+_REST_URL+"/searchSysJobVariablesByPage/v1", muti2Bean,new GenericType<ResponseMsg<QueryRespBean<Variable>>>(){});

        if (responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else{
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }
}
