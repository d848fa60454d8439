/*
 * One excluded date of a task calendar, tied to it by a jobCalendarId that matches the
 * JobCalendar's id.
 */
package ixrano.platform6.api.quartz.dto;

import java.util.Date;

/**
 * 任务日历的排除日期.
 */
public class JobCalendarDate
{
    private String id;
    private String jobCalendarId;
    /**
     * A full Date, so it carries a time of day as well; it is stored by reference.
     */
    private Date excludeDate;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getJobCalendarId()
    {
        return jobCalendarId;
    }

    public void setJobCalendarId(String jobCalendarId)
    {
        this.jobCalendarId = jobCalendarId;
    }

    public Date getExcludeDate()
    {
        return excludeDate;
    }

    public void setExcludeDate(Date excludeDate)
    {
        this.excludeDate = excludeDate;
    }
}
