/*
 * Serves the pages and grid data for managing job calendars and their dated child entries, and
 * relays every read and write to a remote service whose host is looked up under the key "quartz".
 * Page handlers choose a view and set request attributes. Grid handlers turn paging, filter,
 * keyword and sort parameters into a QueryReqBean and return a map with records, page, total and
 * rows. Save and delete handlers decode JSON, call a private helper, and report the outcome
 * through a "flag" object, plus an "error" message on failure. Every helper returns the response
 * body when retCode is "200" and otherwise logs and throws RuntimeException, which the calling
 * handler catches.
 */
package ixrano.platform6.msystem.quartz.action;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.quartz.dto.JobCalendar;
import ixrano.platform6.api.quartz.dto.JobCalendarDate;
import ixrano.platform6.api.session.SessionHelper;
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
import java.util.Date;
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
 * JOB日历控制器
 */
@Controller
@Scope("prototype")
@RequestMapping("canledarzhuzi/sysjobcalendar/sysJobCalendarController")
public class SysJobCalendarController implements LoaderConstant {
    private static final Logger LOGGER = LoggerFactory.getLogger(SysJobCalendarController.class);
    @Autowired
    private SysApplicationAPI sysApplicationAPI;
    /**
     * quartz服务接口
     */
    private static final String _REST_URL = "/api/canledarzhuzi/sysjobcalendar/SysJobCalendarRest";
    private static final String _REST_URL_DATE = "/api/canledarzhuzi/sysjobcalendar/SysJobCalendarDateRest";

    /**
     * Opens the management page. It hands the page two URL prefixes: "url" for calendar operations
     * and "surl" for dated-entry operations, which lead to the /operation/ and /operation/sub/
     * mappings below.
     */
    @RequestMapping("toSysJobCalendarManage")
    public ModelAndView toSysJobCalendarManage(HttpServletRequest request, HttpServletResponse reponse) {
        ModelAndView mav = new ModelAndView();
        mav.setViewName("avicit/platform6/console/quartz/SysJobCalendarManage");
        request.setAttribute("url", "platform/canledarzhuzi/sysjobcalendar/sysJobCalendarController/operation/");
        request.setAttribute("surl", "platform/canledarzhuzi/sysjobcalendar/sysJobCalendarController/operation/sub/");
        return mav;
    }

    /**
     * 获取系统日历分页数据
     *
     * @param pageParameter PageParameter
     * @param request       HttpServletRequest
     * @return Map<String, Object>
     */
    @RequestMapping("/operation/getSysJobCalendarsByPage")
    @ResponseBody
    public Map<String, Object> toGetSysJobCalendarByPage(PageParameter pageParameter, HttpServletRequest request) {
        // Returns one grid page of calendars. The helper that runs the query depends on whether
        // "keyWord" is present, and the result is flattened into the four keys the page reads.
        QueryReqBean<JobCalendar> queryReqBean = new QueryReqBean<>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String, Object> map = new HashMap<>();
        // "param" holds form filter JSON. A non-empty "keyWord" replaces it, so only one of the
        // two filters is ever applied to a request.
        String json = ServletRequestUtils.getStringParameter(request, "param", "");              //查询参数
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");        //是否进行了查询
        String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
        String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");
        // For example, keyWord set to some JSON makes json equal to that JSON, and further down it
        // selects searchSysJobCalendarByPageOr instead of searchSysJobCalendarByPage.
        if (!"".equals(keyWord)) {
            json = keyWord;
        }
        // Stays empty unless both sort parameters pass the checks below. An empty string tells the
        // service to apply no explicit ordering.
        String oderby = "";
        //排序方向只允许asc/desc
        if (null != sidx && null != sord && !sord.equals("") && !sidx.equals("")
                && ("asc".equalsIgnoreCase(sord) || "desc".equalsIgnoreCase(sord))) {
            // The client's sort field is mapped through the JobCalendar type rather than used
            // directly. A null result leaves oderby empty, so only a mapped column name and an
            // asc/desc direction ever reach the order string.
            String cloumnName = ComUtil.getColumn(JobCalendar.class, sidx);
            if (null != cloumnName) {
                // The result has a leading space and keeps the client's direction case. For
                // example, if the mapping returns COL and sord is "Desc", the result is " COL
                // Desc".
                oderby = " " + cloumnName + " " + sord;
            }
        }
        JobCalendar param = null;
        QueryRespBean<JobCalendar> result = null;
        // With no filter JSON, no search params are set, and the service receives paging and
        // ordering only.
        if (null != json && !"".equals(json)) {
            // Date fields in the filter JSON are parsed as yyyy-MM-dd. A new SimpleDateFormat is
            // created on each call because instances of that class are not thread-safe.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            param = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<JobCalendar>() {
            });

            queryReqBean.setSearchParams(param);          //表单参数
        }
        // A remote failure or a non-"200" retCode ends up here. The method then returns the empty
        // map, so the page gets none of the records, page, total or rows keys.
        try {
            if (!"".equals(keyWord)) {
                result = searchSysJobCalendarByPageOr(queryReqBean, oderby);  //模糊查询条件
            } else {
                result = searchSysJobCalendarByPage(queryReqBean, oderby);

            }
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            return map;
        }
        for (JobCalendar dto : result.getResult()) {
        }
        // Totals and the current page come from the PageParameter echoed back by the service, not
        // from the one the request sent.
        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());
        LOGGER.info("成功获取SysJobCalendar分页数据");
        return map;
    }

    /**
     * 操作页面
     *
     * @param type     操作类型
     * @param id       记录ID
     * @param request  HttpServletRequest
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/operation/{type}/{id}")
    public ModelAndView toOpertionPage(@PathVariable String type, @PathVariable String id, HttpServletRequest request) throws Exception {
        // Loads the calendar only when the id path segment is not the literal string "null". A
        // path like /operation/Add/null therefore renders the form with no sysJobCalendarDTO.
        ModelAndView mav = new ModelAndView();
        if (!"null".equals(id)) {
            JobCalendar dto = querySysJobCalendarByPrimaryKey(id);
            mav.addObject("sysJobCalendarDTO", dto);
        }
        // The type segment picks the view suffix. For example, type "Edit" renders
        // .../SysJobCalendarEdit.
        mav.setViewName("avicit/platform6/console/quartz/SysJobCalendar" + type);
        return mav;
    }

    /**
     * 保存JOB日历数据
     *
     * @param request HttpServletRequest
     * @return ModelAndView
     */
    @RequestMapping(value = "/operation/save", method = RequestMethod.POST)
    public ModelAndView toSaveSysJobCalendar(HttpServletRequest request) {
        // Saves one calendar from the "data" JSON. JSON parsing, the session lookup and the remote
        // call all run inside one try, so a failure at any step yields flag failure with the
        // exception message.
        ModelAndView mav = new ModelAndView();
        try {
            String jsonData = ServletRequestUtils.getStringParameter(request, "data", "");
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            JobCalendar sysJobCalendar = JsonHelper.getInstance().readValue(jsonData, dateFormat, new TypeReference<JobCalendar>() {
            });
            // An id that is null or empty means a new record. Any other id updates the existing
            // one. Only the audit fields for the chosen branch are stamped, with the current time
            // and the logged-in user's login name.
            if (null != sysJobCalendar.getId() && !"".equals(sysJobCalendar.getId())) {
                sysJobCalendar.setUpdateDate(new Date());
                sysJobCalendar.setUpdateUser(SessionHelper.getLoginSysUser(request).getLoginName());
                updateSysJobCalendarSensitive(sysJobCalendar);
            } else {
                sysJobCalendar.setCreateDate(new Date());
                sysJobCalendar.setCreateUser(SessionHelper.getLoginSysUser(request).getLoginName());
                insertSysJobCalendar(sysJobCalendar);
            }
            // Set only after the helper returns without throwing, which means the service answered
            // with retCode "200".
            mav.addObject("flag", PlatformConstant.OpResult.success);
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
        }
        return mav;
    }

    /**
     * 删除系统数据
     *
     * @param ids     要删除的实体ID数组
     * @param request HttpServletRequest
     * @return ModelAndView
     */
    @RequestMapping(value = "/operation/delete", method = RequestMethod.POST)
    public ModelAndView toDeleteSysJobCalendar(@RequestBody String[] ids, HttpServletRequest request) {
        // Deletes the calendars whose ids arrive as a JSON array in the request body. The array
        // goes to the service unchanged, and any failure is reported through flag and error.
        ModelAndView mav = new ModelAndView();
        try {
            deleteSysJobCalendarByIds(ids);
            mav.addObject("flag", PlatformConstant.OpResult.success);
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
        }
        return mav;
    }

    /**
     * Returns one grid page of dated entries for one calendar. It follows the same keyword, sort
     * and result-map rules as the calendar grid, and it always filters by a parent id.
     */
    @RequestMapping(value = "/operation/sub/getSysJobCalendarDate", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> toGetSysJobCalendarDateByPid(PageParameter pageParameter, HttpServletRequest request) {
        QueryReqBean<JobCalendarDate> queryReqBean = new QueryReqBean<>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String, Object> map = new HashMap<>();
        String json = ServletRequestUtils.getStringParameter(request, "param", "");              //查询参数
        String pid = ServletRequestUtils.getStringParameter(request, "pid", "");
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");        //是否进行了查询
        String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
        String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");
        // A non-empty keyWord replaces the param JSON and selects the OR-style search, as in the
        // calendar grid.
        if (!"".equals(keyWord)) {
            json = keyWord;
        }
        String oderby = "";
        //排序方向只允许asc/desc
        if (null != sidx && null != sord && !sord.equals("") && !sidx.equals("")
                && ("asc".equalsIgnoreCase(sord) || "desc".equalsIgnoreCase(sord))) {
            // Sort fields are mapped through JobCalendarDate. As above, a null mapping means no
            // ordering.
            String cloumnName = ComUtil.getColumn(JobCalendarDate.class, sidx);
            if (null != cloumnName) {
                oderby = " " + cloumnName + " " + sord;
            }
        }
        JobCalendarDate param = null;
        QueryRespBean<JobCalendarDate> result = null;
        // A missing or empty pid becomes "-1", so the query always carries a parent id filter. For
        // example, a request without pid searches with jobCalendarId "-1".
        if (null == pid || "".equals(pid)) {
            pid = "-1";
        }
        if (null != json && !"".equals(json)) {
            param = JsonHelper.getInstance().readValue(json, new TypeReference<JobCalendarDate>() {
            });
            // The pid from the request overwrites any jobCalendarId inside the filter JSON, so the
            // filter cannot point at a different parent.
            param.setJobCalendarId(pid);

            queryReqBean.setSearchParams(param);          //表单参数
        } else {
            // Without filter JSON, a new entry carrying only the parent id becomes the search
            // params.
            param = new JobCalendarDate();
            param.setJobCalendarId(pid);

            queryReqBean.setSearchParams(param);
        }

        // Failures are handled as in the calendar grid: the error is logged and an empty map is
        // returned.
        try {
            if (!"".equals(keyWord)) {
                result = searchSysJobCalendarDateByPageOr(queryReqBean, oderby);  //模糊查询条件
            } else {
                result = searchSysJobCalendarDateByPage(queryReqBean, oderby);

            }
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            return map;
        }
        for (JobCalendarDate dto : result.getResult()) {
        }
        // Builds the same four keys as the calendar grid, taken from the service's PageParameter
        // and result list.
        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());
        LOGGER.info("成功获取JobCalendarDate分页数据");
        return map;
    }

    @RequestMapping("/operation/sub/{type}/{id}")
    public ModelAndView toOpertionSubPage(@PathVariable String type, @PathVariable String id, HttpServletRequest request) throws Exception {
        // The meaning of id depends on type. For "Add", id is the parent calendar's id and is
        // exposed as "pid" for the new entry. For any other type, id is the entry's own key, and
        // the loaded entry is exposed as "JobCalendarDateDTO". Both are request attributes, not
        // model objects.
        ModelAndView mav = new ModelAndView();
        if (!"Add".equals(type)) {
            JobCalendarDate dto = querySysJobCalendarDateByPrimaryKey(id);
            request.setAttribute("JobCalendarDateDTO", dto);
        } else {
            request.setAttribute("pid", id);
        }
        // For example, type "Add" renders .../SysJobCalendarDateAdd.
        mav.setViewName("avicit/platform6/console/quartz/SysJobCalendarDate" + type);
        return mav;
    }

    @RequestMapping(value = "/operation/sub/save", method = RequestMethod.POST)
    public ModelAndView toSaveJobCalendarDateDTO(HttpServletRequest request) {
        // Saves one dated entry from the "data" JSON. Unlike the calendar save, it sets no audit
        // fields.
        ModelAndView mav = new ModelAndView();
        String jsonData = ServletRequestUtils.getStringParameter(request, "data", "");
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            JobCalendarDate jobCalendarDateDTO = JsonHelper.getInstance().readValue(jsonData, dateFormat, new TypeReference<JobCalendarDate>() {
            });
            // Only an id equal to "" inserts. Any other value, including null, goes to the update
            // call.
            if ("".equals(jobCalendarDateDTO.getId())) {
                insertSysJobCalendarDate(jobCalendarDateDTO);
            } else {
                updateSysJobCalendarDateSensitive(jobCalendarDateDTO);
            }
            // Set only when the insert or update helper returned normally.
            mav.addObject("flag", PlatformConstant.OpResult.success);
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
        }
        return mav;
    }


    @RequestMapping(value = "/operation/sub/delete", method = RequestMethod.POST)
    public ModelAndView toDeleteJobCalendarDateDTO(@RequestBody String[] ids, HttpServletRequest request) {
        // Deletes dated entries by the id array in the request body. Errors are reported through
        // flag and error, as in the calendar delete.
        ModelAndView mav = new ModelAndView();
        try {
            deleteSysJobCalendarDateByIds(ids);
            mav.addObject("flag", PlatformConstant.OpResult.success);
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
        }
        return mav;
    }

    /**
     * 调用Quartz服务接口插入JOB日历
     *
     * @param dto dto
     * @return String
     */
    private String insertSysJobCalendar(JobCalendar dto) {
        // Every helper builds its URL the same way: the host for "quartz", then the base path,
        // then the action name, then "/v1". The retCode check is a string comparison on the
        // response message, so the body is returned only when the service reports "200".
        ResponseMsg<String> responseMsg = RestClient.doPost(
                RestClientConfig.getRestHost("quartz") + _REST_URL + "/saveMain/v1",
                dto,
                new GenericType<ResponseMsg<String>>() {
                });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            // The service's error description becomes the exception message. The save and delete
            // handlers then show it as "error".
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 调用Quartz服务接口修改JOB日历
     *
     * @param dto dto
     * @return Integer
     */
    private Integer updateSysJobCalendarSensitive(JobCalendar dto) {
        // Posts the changed calendar to updateMain. The Integer body is returned, but
        // toSaveSysJobCalendar does not use it.
        ResponseMsg<Integer> responseMsg = RestClient.doPost(
                RestClientConfig.getRestHost("quartz") + _REST_URL + "/updateMain/v1",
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

    /**
     * 调用Quartz服务模糊查询JOB日历(分页)
     *
     * @param queryReqBean queryReqBean
     * @param orderBy      orderBy
     * @return QueryRespBean<JobCalendar>
     */
    private QueryRespBean<JobCalendar> searchSysJobCalendarByPageOr(QueryReqBean<JobCalendar> queryReqBean, String orderBy) {
        // Muti2Bean packs the query bean and the order string into one POST body. The order string
        // may be "", meaning no ordering.
        Muti2Bean<QueryReqBean<JobCalendar>, String> muti2Bean = new Muti2Bean<>(queryReqBean, orderBy);
        ResponseMsg<QueryRespBean<JobCalendar>> responseMsg = RestClient.doPost(
                RestClientConfig.getRestHost("quartz") + _REST_URL + "/searchSysJobCalendarByPageOr/v1",
                muti2Bean,
                new GenericType<ResponseMsg<QueryRespBean<JobCalendar>>>() {
                });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 调用Quartz服务分页查询JOB日历
     *
     * @param queryReqBean queryReqBean
     * @param orderBy      orderBy
     * @return QueryRespBean<JobCalendar>
     */
    private QueryRespBean<JobCalendar> searchSysJobCalendarByPage(QueryReqBean<JobCalendar> queryReqBean, String orderBy) {
        // Same request shape as the keyword search. Only the endpoint name differs.
        Muti2Bean<QueryReqBean<JobCalendar>, String> muti2Bean = new Muti2Bean<>(queryReqBean, orderBy);
        ResponseMsg<QueryRespBean<JobCalendar>> responseMsg = RestClient.doPost(
                RestClientConfig.getRestHost("quartz") + _REST_URL + "/searchSysJobCalendarByPage/v1",
                muti2Bean,
                new GenericType<ResponseMsg<QueryRespBean<JobCalendar>>>() {
                });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 调用Quartz服务根据ID查询JOB日历
     *
     * @param id id
     * @return JobCalendar
     */
    private JobCalendar querySysJobCalendarByPrimaryKey(String id) {
        // The id is appended as the last path segment of a GET. A non-"200" reply throws, so
        // toOpertionPage fails instead of rendering an empty form.
        ResponseMsg<JobCalendar> responseMsg = RestClient.doGet(
                RestClientConfig.getRestHost("quartz") + _REST_URL + "/getMain/v1/" + id,
                new GenericType<ResponseMsg<JobCalendar>>() {
                });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 调用Quartz服务批量删除JOB日历
     *
     * @param ids ids
     * @return Integer
     */
    private Integer deleteSysJobCalendarByIds(String[] ids) {
        // The id array is sent as the POST body. The Integer body is returned, but
        // toDeleteSysJobCalendar does not use it.
        ResponseMsg<Integer> responseMsg = RestClient.doPost(
                RestClientConfig.getRestHost("quartz") + _REST_URL + "/deleteSysJobCalendarByIds/v1",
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
     * 调用Quartz服务接口模糊查询JOB日历排除日期(分页)
     *
     * @param queryReqBean queryReqBean
     * @param orderBy      orderBy
     * @return QueryRespBean<JobCalendarDate>
     */
    private QueryRespBean<JobCalendarDate> searchSysJobCalendarDateByPageOr(QueryReqBean<JobCalendarDate> queryReqBean, String orderBy) {
        // Keyword search for dated entries. It is posted to searchSysJobCalendarDateByPageOr under
        // _REST_URL, with the same Muti2Bean pairing as the calendar searches.
        Muti2Bean<QueryReqBean<JobCalendarDate>, String> muti2Bean = new Muti2Bean<>(queryReqBean, orderBy);
        ResponseMsg<QueryRespBean<JobCalendarDate>> responseMsg = RestClient.doPost(
                RestClientConfig.getRestHost("quartz") + _REST_URL + "/searchSysJobCalendarDateByPageOr/v1",
                muti2Bean,
                new GenericType<ResponseMsg<QueryRespBean<JobCalendarDate>>>() {
                });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 调用Quartz服务接口分页查询JOB日历排除日期
     *
     * @param queryReqBean queryReqBean
     * @param orderBy      orderBy
     * @return QueryRespBean<JobCalendarDate>
     */
    private QueryRespBean<JobCalendarDate> searchSysJobCalendarDateByPage(QueryReqBean<JobCalendarDate> queryReqBean, String orderBy) {
        // Non-keyword page search for dated entries. It differs from the keyword variant only in
        // the endpoint name.
        Muti2Bean<QueryReqBean<JobCalendarDate>, String> muti2Bean = new Muti2Bean<>(queryReqBean, orderBy);
        ResponseMsg<QueryRespBean<JobCalendarDate>> responseMsg = RestClient.doPost(
                RestClientConfig.getRestHost("quartz") + _REST_URL + "/searchSysJobCalendarDateByPage/v1",
                muti2Bean,
                new GenericType<ResponseMsg<QueryRespBean<JobCalendarDate>>>() {
                });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 调用Quartz服务接口批量删除JOB日历排除日期
     *
     * @param ids ids
     * @return Integer
     */
    private Integer deleteSysJobCalendarDateByIds(String[] ids) {
        // Sends the array built from the request body to deleteSysJobCalendarDateByIds. Success or
        // failure follows the retCode rule shared by all helpers.
        ResponseMsg<Integer> responseMsg = RestClient.doPost(
                RestClientConfig.getRestHost("quartz") + _REST_URL + "/deleteSysJobCalendarDateByIds/v1",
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
     * 调用Quartz服务接口根据ID查询JOB日历排除日期
     *
     * @param id id
     * @return JobCalendarDate
     */
    private JobCalendarDate querySysJobCalendarDateByPrimaryKey(String id) {
        // Fetches one dated entry through the getSub endpoint, with the id as the last path
        // segment. toOpertionSubPage calls it for every type except "Add".
        ResponseMsg<JobCalendarDate> responseMsg = RestClient.doGet(
                RestClientConfig.getRestHost("quartz") + _REST_URL + "/getSub/v1/" + id,
                new GenericType<ResponseMsg<JobCalendarDate>>() {
                });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            LOGGER.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 调用Quartz服务接口插入JOB日历排除日期
     *
     * @param dto dto
     * @return String
     */
    private String insertSysJobCalendarDate(JobCalendarDate dto) {
        // Posts a new dated entry. The returned String body is not used by
        // toSaveJobCalendarDateDTO.
        ResponseMsg<String> responseMsg = RestClient.doPost(
                RestClientConfig.getRestHost("quartz") + _REST_URL + "/insertSysJobCalendarDate/v1",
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
     * 调用Quartz服务接口修改JOB日历排除日期
     *
     * @param dto dto
     * @return int
     */
    private int updateSysJobCalendarDateSensitive(JobCalendarDate dto) {
        // Posts the entry to updateSubAll. The Integer body is unboxed into the int return value
        // when the retCode is "200".
        ResponseMsg<Integer> responseMsg = RestClient.doPost(
                RestClientConfig.getRestHost("quartz") + _REST_URL + "/updateSubAll/v1",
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

}
