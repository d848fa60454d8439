/*
 * Handles HTTP requests that start, stop or immediately run scheduled jobs, either one job by id
 * or every job of a group, and reports the outcome as flags in a ModelAndView. Each handler checks
 * its request parameter, then reaches a remote quartz REST service through private helpers. Those
 * helpers build URLs from the configured "quartz" host plus a fixed path, and throw a
 * RuntimeException whenever the reply code is not "200". Handlers catch those exceptions, log them
 * and set flag to failure, so a caller sees a failure flag rather than an error page. Group start
 * and stop first load the group, filter it by job status and only then act on each remaining job
 * in list order.
 */
package ixrano.platform6.msystem.quartz.action;

import ixrano.platform6.api.quartz.dto.Job;
import ixrano.platform6.core.properties.PlatformConstant.OpResult;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * Quartz任务调度器
 * 提供对任务调度器的各项操作: 如启动、停止等
 * 包含对任务组,任务的所有操作
 */
 @Controller
@Scope("prototype")
@RequestMapping("/jobSchedulerController")
public class JobSchedulerController {

    private static Logger log = LoggerFactory.getLogger(JobController.class);
    /**
     * Base path of the job REST resource; each helper appends an operation segment and a version,
     * for example /get/v1/ followed by the id.
     */
    private static final String _REST_URL = "/api/maintain/sysjob/SysJobRest";

    /**
     * 启动指定任务
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping("/executeStartJob")
    public ModelAndView executeStartJob(HttpServletRequest request)throws Exception
    {
        // A missing id parameter defaults to an empty string, so the hasText check below covers
        // both absence and blank values.
        String id = ServletRequestUtils.getStringParameter(request, "id", "");
        ModelAndView mav = new ModelAndView();
        if(!StringUtils.hasText(id))
        {
            mav.addObject("flag", OpResult.failure);
            mav.addObject("idError", "true");
            return mav;
        }
        try{
            // Throws if the remote lookup fails, which lands in the catch and yields a failure
            // flag.
            Job job = querySysJobByPrimaryKey(id);
            // A job in status R is reported through jobRunning and is not scheduled again; any
            // other status is passed to scheduleJob.
            if("R".equals(job.getStatus()))
            {
                mav.addObject("flag", OpResult.failure);
                mav.addObject("jobRunning", "true");

            }else {
            	scheduleJob(job);
                mav.addObject("flag", OpResult.success);
            }
        }catch (Exception e) {
            log.error(e.getMessage(), e);
            mav.addObject("flag", OpResult.failure);
        }
        return mav;
    }

    /**
     * 启动指定JOB分组
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping("/executeStartGroupJob")
    public ModelAndView executeStartGroupJob(HttpServletRequest request)throws Exception
    {
        // Read with getParameter, so a missing group is null; hasText treats null, empty and
        // whitespace-only values alike as invalid, and the response reuses the idError marker.
        String group = request.getParameter("group");
        ModelAndView mav = new ModelAndView();
        if(!StringUtils.hasText(group))
        {
            mav.addObject("flag", OpResult.failure);
            mav.addObject("idError", "true");
            return mav;
        }
        try{
            // Resolves to the private String overload, which traps its own remote errors and
            // returns flag false plus an optional reason key.
            Map<String,Object> rmap = executeStartGroupJob(group);
            // Unboxing is sound because every return path of the overload puts a Boolean under
            // flag.
            boolean flag = (Boolean)rmap.get("flag");
            if(flag)
            {
                mav.addObject("flag", OpResult.success);
            }else{
                mav.addObject("flag", OpResult.failure);
                // Both reason keys are checked independently; a remote error inside the overload
                // yields failure with neither key set.
                if(rmap.containsKey("jobsEmpty"))
                {
                    mav.addObject("jobsEmpty", "true");
                }
                if(rmap.containsKey("jobsAllRunning"))
                {
                    mav.addObject("jobsAllRunning", "true");
                }
            }
        }catch (Exception e) {
            log.error(e.getMessage(), e);
            mav.addObject("flag", OpResult.failure);
        }
        return mav;
    }

    /**
     * 停止指定任务
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping("/executeStopJob")
    public ModelAndView executeStopJob(HttpServletRequest request)throws Exception
    {
        String id = ServletRequestUtils.getStringParameter(request, "id", "");
        ModelAndView mav = new ModelAndView();
        if(!StringUtils.hasText(id))
        {
            mav.addObject("flag", OpResult.failure);
            mav.addObject("idError", "true");
            return mav;
        }
        try{
            Job job = querySysJobByPrimaryKey(id);
            // A job already in status S gets only the jobStoped marker and is not unscheduled; any
            // other status is sent to unScheduleJob.
            if("S".equals(job.getStatus()))
            {
                mav.addObject("jobStoped", "true");
            }else {
            	unScheduleJob(job);
                mav.addObject("flag", OpResult.success);
            }
        }catch (Exception e) {
            log.error(e.getMessage(), e);
            mav.addObject("flag", OpResult.failure);
        }
        return mav;
    }

    /**
     * 停止指定JOB分组
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping("/executeStopGroupJob")
    public ModelAndView executeStopGroupJob(HttpServletRequest request)throws Exception
    {
        String group = request.getParameter("group");
        ModelAndView mav = new ModelAndView();
        if(!StringUtils.hasText(group))
        {
            mav.addObject("flag", OpResult.failure);
            mav.addObject("idError", "true");
            return mav;
        }
        try{
            // Uses the private overload, which keeps only jobs in status R or C; its reason keys
            // mirror the start path, with jobsAllStoped in place of jobsAllRunning.
            Map<String,Object> rmap = executeStopGroupJob(group);
            boolean flag = (Boolean)rmap.get("flag");
            if(flag)
            {
                mav.addObject("flag", OpResult.success);
            }else{
                mav.addObject("flag", OpResult.failure);
                if(rmap.containsKey("jobsEmpty"))
                {
                    mav.addObject("jobsEmpty", "true");
                }
                if(rmap.containsKey("jobsAllStoped"))
                {
                    mav.addObject("jobsAllStoped", "true");
                }
            }
        }catch (Exception e) {
            log.error(e.getMessage(), e);
            mav.addObject("flag", OpResult.failure);
        }
        return mav;
    }

    /**
     * 立即执行指定任务一次
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping("/executeRunRightNow")
    public ModelAndView executeRunRightNow(HttpServletRequest request)throws Exception
    {
        String id = ServletRequestUtils.getStringParameter(request, "id", "");
        ModelAndView mav = new ModelAndView();
        if(!StringUtils.hasText(id))
        {
            mav.addObject("flag", OpResult.failure);
            mav.addObject("idError", "true");
            return mav;
        }
        try{
            Job job = querySysJobByPrimaryKey(id);

            // Unlike start and stop, no status check is made here, so the job is triggered
            // whatever its current status.
            execute(job);
            mav.addObject("flag", OpResult.success);

        }catch (Exception e) {
            log.error(e.getMessage(), e);
            mav.addObject("flag", OpResult.failure);
        }
        return mav;
    }

    /**
     * 指定Job分组立即执行一次
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping("/executeImmediate")
    public ModelAndView executeImmediate(HttpServletRequest request)throws Exception
    {
        String group = request.getParameter("group");
        ModelAndView mav = new ModelAndView();
        if(!StringUtils.hasText(group))
        {
            mav.addObject("flag", OpResult.failure);
            mav.addObject("idError", "true");
            return mav;
        }
        try{
            List<Job> jobs = querySysJobByGroup(group);
            // An empty group is reported with jobsEmpty before any remote trigger call is made.
            if(jobs.isEmpty())
            {
                mav.addObject("flag", OpResult.failure);
                mav.addObject("jobsEmpty", "true");
                return mav;
            }
            // Every job in the group is triggered regardless of status; the first failing call
            // ends the loop, so jobs earlier in the list have already run while later ones have
            // not.
            for(Job job :jobs)
            {
                execute(job);
            }
            mav.addObject("flag", OpResult.success);


        }catch (Exception e) {
            log.error(e.getMessage(), e);
            mav.addObject("flag", OpResult.failure);
        }
        return mav;
    }

    /**
     * 启动Job分组
     * 1. Job组是否存在
     * 2. Job是否都是非正在运行
     * @param group String
     * @return Map<String,Object>
     * @throws Exception
     */
    private Map<String, Object> executeStartGroupJob(String group) throws Exception {
        // Throws IllegalArgumentException outside the try for a blank group; the public handler
        // has already rejected that case before calling.
        Assert.hasText(group);

        Map<String, Object> rmap = new HashMap<String, Object>();
        try{
            //判断Job组是否存在
            List<Job> allJobs = querySysJobByGroup(group);
            if(allJobs.isEmpty())
            {
                rmap.put("flag", false);
                rmap.put("jobsEmpty", true);
                return rmap;
            }
            //判断是否有未运行的任务
            List<Job> jobs = new ArrayList<Job>();
            for (Job job : allJobs) {
                // Only S and D jobs are eligible; for example, a group whose jobs have statuses R,
                // S and D schedules the second and third and leaves the first alone.
                if("S".equals(job.getStatus()) || "D".equals(job.getStatus()))
                {
                    jobs.add(job);
                }
            }
            // A non-empty group with no eligible job is reported as jobsAllRunning.
            if(jobs.isEmpty())
            {
                rmap.put("flag", false);
                rmap.put("jobsAllRunning", true);
                return rmap;
            }
            //加入任务队列
            for (Job job : jobs) {
            	// A failure partway through leaves the jobs already scheduled in place, while the
            	// map reports flag false.
            	scheduleJob(job);
            }
            rmap.put("flag", true);
        }catch (Exception e) {
            log.error(e.getMessage(), e);
            rmap.put("flag", false);
        }
        return rmap;
    }

    /**
     * 停止Job分组
     * 1. Job组是否存在
     * 2. Job是否都是非停止
     * @param group String
     * @return Map<String,Object>
     * @throws Exception
     */
    private Map<String, Object> executeStopGroupJob(String group) throws Exception {
        Assert.hasText(group);

        Map<String, Object> rmap = new HashMap<>();
        List<Job> jobs = new ArrayList<Job>();
        try{
            //Job组在不在？
            List<Job> allJobs = querySysJobByGroup(group);
            if(allJobs.isEmpty())
            {
                rmap.put("flag", false);
                rmap.put("jobsEmpty", true);
                return rmap;
            }
            //判断要停止的Job中是否有正在运行的
            for (Job job : allJobs) {
                // Only R and C jobs are stopped; a group whose jobs all have other statuses ends
                // with jobsAllStoped.
                if("R".equals(job.getStatus()) || "C".equals(job.getStatus()))
                {
                    jobs.add(job);
                }
            }
            if(jobs.isEmpty())
            {
                rmap.put("flag", false);
                rmap.put("jobsAllStoped", true);
                return rmap;
            }
            //开始停止Job分组
            for (Job job : jobs) {
                unScheduleJob(job);
            }
            rmap.put("flag", true);
        }catch (Exception e) {
            // Errors here are printed to standard error instead of the logger, then reported as
            // flag false.
            e.printStackTrace();
            rmap.put("flag", false);
        }
        return rmap;

    }


    private Job querySysJobByPrimaryKey(String id){
        // The id is concatenated straight into the URL path, so its value becomes a path segment
        // exactly as given.
        ResponseMsg<Job> responseMsg =  RestClient.doGet(RestClientConfig.getRestHost("quartz")+_REST_URL+"/get/v1/"+id, new GenericType<ResponseMsg<Job>>(){});

        // Any reply code other than "200" is logged with its error description and rethrown; the
        // public handlers turn that into a failure flag.
        if (responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else{
            log.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    private List<Job> querySysJobByName(String group){
        ResponseMsg<List<Job>> responseMsg =  RestClient.doPost(RestClientConfig.getRestHost("quartz")+_REST_URL+"/querySysJobByName/v1", group,new GenericType<ResponseMsg<List<Job>>>(){});

        if (responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else{
            log.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    private List<Job> querySysJobByGroup(String group){
        // Sends the group name as the POST body and returns the matching jobs; the handlers treat
        // an empty list as a group with no jobs.
        ResponseMsg<List<Job>> responseMsg =  RestClient.doPost(RestClientConfig.getRestHost("quartz")+_REST_URL+"/querySysJobByGroup/v1", group,new GenericType<ResponseMsg<List<Job>>>(){});

        if (responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else{
            log.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    private void unScheduleJob(Job job){
        // Posts the whole Job, not just its id; with a Void body, success is signalled only by the
        // "200" code.
        ResponseMsg<Void> responseMsg =  RestClient.doPost(RestClientConfig.getRestHost("quartz")+_REST_URL+"/unScheduleJob/v1", job,new GenericType<ResponseMsg<Void>>(){});

        if (responseMsg.getRetCode().equals("200")){
            return;
        }else{
            log.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    private void scheduleJob(Job job){
        // Same contract as unScheduleJob: returns quietly on "200" and throws otherwise.
        ResponseMsg<Void> responseMsg =  RestClient.doPost(RestClientConfig.getRestHost("quartz")+_REST_URL+"/scheduleJob/v1", job,new GenericType<ResponseMsg<Void>>(){});

        if (responseMsg.getRetCode().equals("200")){
            return;
        }else{
            log.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    private void execute(Job job){
        // Asks the service to run the job once now; a non-"200" reply is propagated as a
        // RuntimeException.
        ResponseMsg<Void> responseMsg =  RestClient.doPost(RestClientConfig.getRestHost("quartz")+_REST_URL+"/execute/v1", job,new GenericType<ResponseMsg<Void>>(){});

        if (responseMsg.getRetCode().equals("200")){
            return;
        }else{
            log.error("error:" + responseMsg.getErrorDesc());
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }
}
