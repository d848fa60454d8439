/*
 * One run record of a task: jobId matches a Job's id, alongside the run's start time and a result
 * string.
 */
package ixrano.platform6.api.quartz.dto;

import java.util.Date;

/**
 * 任务的一次运行记录.
 */
public class JobHistory
{
    private String id;
    private String jobId;
    /**
     * Stored by reference, like any java.util.Date.
     */
    private Date startTime;
    /**
     * Free text; this class imposes no fixed values on it.
     */
    private String result;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getJobId()
    {
        return jobId;
    }

    public void setJobId(String jobId)
    {
        this.jobId = jobId;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    public String getResult()
    {
        return result;
    }

    public void setResult(String result)
    {
        this.result = result;
    }
}
