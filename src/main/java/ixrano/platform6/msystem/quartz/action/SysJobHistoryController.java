/*
 * Serves a management page for job history records and the operations behind it: a paged JSON
 * list, detail or edit views, and save and delete actions. Every data operation goes over REST to
 * the host configured under "quartz", at the base path below plus an operation segment. Each
 * private helper returns the response body when the return code is "200"; otherwise it logs the
 * error description and throws a RuntimeException. The list, save and delete handlers catch that
 * exception and report it as a failure "flag" plus an "error" message, while toOpertionPage lets
 * it propagate.
 */
package ixrano.platform6.msystem.quartz.action;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.quartz.dto.JobHistory;
import ixrano.platform6.api.syspermissionresource.permissionanalysis.core.support.LoaderConstant;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti2Bean;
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
 * <p/>
 * Description: SysJobHistory(调度作业历史表) 实体的 [Action]
 * <p/>
 */
@Controller
@Scope("prototype")
@RequestMapping("/sysJobHistoryController")
public class SysJobHistoryController implements LoaderConstant{

    private static final Logger LOGGER = LoggerFactory.getLogger(SysJobHistoryController.class);

	@Autowired
    private SysApplicationAPI sysApplicationAPI;

	/**
	 * Base path shared by all helpers, which append an operation name and a "/v1" version segment
	 * to it.
	 */
	private static final String _REST_URL = "/api/showhistory/sysjobhistory/SysJobHistoryRest";

    /**
     * Description: <br>去sysJobHistory页面
     */
    @RequestMapping("toSysJobHistoryManage")
    public ModelAndView toSysJobHistoryManage(HttpServletRequest request, HttpServletResponse reponse) {
        // Defaults to an empty string when the request has no jobId; it is passed to the view so
        // the page can later ask for that job's history.
        String jobId= ServletRequestUtils.getStringParameter(request,"jobId","");
        ModelAndView mav = new ModelAndView();
        mav.setViewName("avicit/platform6/console/quartz/SysJobHistoryManage");
        //设置url
        request.setAttribute("url", "sysJobHistoryController/operation/");
        mav.addObject("jobId",jobId);
        return mav;
    }

	/**
     * Description: <br>getSysJobHistorysByPage 分页数据
     */
    @RequestMapping("/operation/getSysJobHistorysByPage")
    @ResponseBody
    public Map<String, Object> togetSysJobHistoryByPage(PageParameter pageParameter, HttpServletRequest request) {

        QueryReqBean<JobHistory> queryReqBean = new QueryReqBean<JobHistory>();

        queryReqBean.setPageParameter(pageParameter);

        Map<String, Object> map = new HashMap<String, Object>();
        String jobId= ServletRequestUtils.getStringParameter(request,"jobId","");
        //保存排序字段
        String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
        String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");
        // Stays empty unless sidx and sord are both non-empty, sidx resolves to a column through
        // ComUtil.getColumn, and sord is asc or desc in any case. For example, sord "DESC" with a
        // resolvable sidx gives " <column> DESC", with a leading space and sord kept as sent.
        String oderby = "";
        if(sidx != null && sord != null && !sord.equals("") && !sidx.equals("")){
            String cloumnName = ComUtil.getColumn(JobHistory.class, sidx);
            //排序方向只允许asc或desc
            if(cloumnName != null && ("asc".equalsIgnoreCase(sord) || "desc".equalsIgnoreCase(sord))){
                oderby = " " + cloumnName + " " + sord;
            }
        }

		//查询条件选择
        JobHistory param = new JobHistory();
		QueryRespBean<JobHistory> result =null ;
        // Search params are set only for a non-empty jobId; otherwise the request carries just the
        // page parameters, so all history rows are paged.
        if (jobId != null && !"".equals(jobId)) {
            param.setJobId(jobId);
            queryReqBean.setSearchParams(param);
        }

        try {
            // Any failure, including a non-200 return code, is logged and returned early as a
            // failure map, so the reads below run only after a successful call.
            result = searchSysJobHistoryByPage(queryReqBean, oderby);
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            ex.printStackTrace();
            map.put("flag", PlatformConstant.OpResult.failure);
            map.put("error", ex.getMessage());
            return map;
        }

        // Totals and page numbers come from the page parameter that the service returns, not from
        // the one sent in the request.
        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());

        LOGGER.info("成功获取SysJobHistoryDTO分页数据");

        return map;
    }

	/**
     * Description: <br>推送操作请求到sysJobHistory页面
     * @param type 操作类型
     * @param id sysJobHistory id
     * @param request 请求参数
     * @throws Exception
     */
    @RequestMapping("/operation/{type}/{id}")
    public ModelAndView toOpertionPage(@PathVariable String type, @PathVariable String id,
                              HttpServletRequest request) throws Exception {
        ModelAndView mav = new ModelAndView();
        // The literal string "null" means there is no record, for example when opening an empty
        // form, so the view gets no DTO. Any other id is loaded by key, and a failed load
        // propagates out of this handler.
        if (!"null".equals(id)) {
            JobHistory dto = querySysJobHistoryByPrimaryKey(id);
            mav.addObject("sysJobHistoryDTO", dto);
        }

        // The type is appended directly to the view name, so "/operation/Edit/abc" renders the
        // view ending in "SysJobHistoryEdit".
        mav.setViewName("avicit/platform6/console/quartz/SysJobHistory" + type);
        return mav;
    }

	/**
     * Description: <br>sysJobHistory信息新增或修改
     */
    @RequestMapping(value = "/operation/save", method = RequestMethod.POST)
    public ModelAndView toSaveSysJobHistoryDTO(HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        String jsonData = ServletRequestUtils.getStringParameter(request, "data", "");
		// Dates in the posted JSON are parsed with this day-only pattern.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {

			JobHistory sysJobHistoryDTO = JsonHelper.getInstance().readValue(jsonData,dateFormat, new TypeReference<JobHistory>() {
            });
            // Only an id exactly equal to "" selects insert; any other value, including a null id,
            // goes to the update path.
            if ("".equals(sysJobHistoryDTO.getId())) {
                insertSysJobHistory(sysJobHistoryDTO);
            } else {
                updateSysJobHistorySensitive(sysJobHistoryDTO);
            }
            mav.addObject("flag", PlatformConstant.OpResult.success);
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
        }

        return mav;
    }

	/**
     * Description: <br>sysJobHistory信息删除
     */
    @RequestMapping(value = "/operation/delete", method = RequestMethod.POST)
    public ModelAndView toDeleteSysJobHistoryDTO(@RequestBody String[] ids, HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        try {
            // The ids come from a JSON array in the request body; the count the service returns is
            // not used here.
            deleteSysJobHistoryByIds(ids);
            mav.addObject("flag", PlatformConstant.OpResult.success);
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
        }

        return mav;
    }


	/**
     * 分页查询
     */
    private QueryRespBean<JobHistory> searchSysJobHistoryByPage(QueryReqBean<JobHistory> queryReqBean,String oderby) {

        // The order-by string travels next to the query bean in a Muti2Bean and may be empty,
        // meaning no sort was requested.
        ResponseMsg<QueryRespBean<JobHistory>> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("quartz") + _REST_URL + "/searchByPage/v1",
                new Muti2Bean<>(queryReqBean, oderby),
                new GenericType<ResponseMsg<QueryRespBean<JobHistory>>>() {
                });
        // The return code is compared as the string "200"; any other code becomes a
        // RuntimeException carrying the service's error description.
        if (responseMsg.getRetCode().equals("200")) {
			return responseMsg.getResponseBody();
        } else {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Posts the id array as is and returns the service's integer result; a non-200 code throws.
     */
    private int deleteSysJobHistoryByIds(String[] ids) {
        ResponseMsg<Integer> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("quartz") + _REST_URL + "/deleteSysJobHistoryByIds/v1",
                ids,
                new GenericType<ResponseMsg<Integer>>() {
                });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }
    /**
     * Posts the new record to the save endpoint and returns the string body of the response; the
     * caller ignores this value.
     */
    private String insertSysJobHistory(JobHistory dto) {
        ResponseMsg<String> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("quartz") + _REST_URL + "/save/v1",
                dto,
                new GenericType<ResponseMsg<String>>() {
                });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }
    /**
     * Sends the record to the "updateSensitive" endpoint and returns the service's integer result.
     */
    private int updateSysJobHistorySensitive(JobHistory dto) {
        ResponseMsg<Integer> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("quartz") + _REST_URL + "/updateSensitive/v1",
                dto,
                new GenericType<ResponseMsg<Integer>>() {
                });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }
    private JobHistory querySysJobHistoryByPrimaryKey(String id) {
        // Issues a GET with the id appended as the final path segment, without encoding, after
        // "/get/v1/".
        ResponseMsg<JobHistory> responseMsg = RestClient.doGet(RestClientConfig.getRestHost("quartz") + _REST_URL + "/get/v1/" + id,
                new GenericType<ResponseMsg<JobHistory>>() {
                });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

}
