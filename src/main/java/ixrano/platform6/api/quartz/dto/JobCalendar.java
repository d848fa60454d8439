/*
 * A named task calendar with create and update audit fields; its excluded dates live in separate
 * JobCalendarDate rows that point back to it through jobCalendarId.
 */
package ixrano.platform6.api.quartz.dto;

import java.util.Date;

/**
 * 任务日历.
 */
public class JobCalendar
{
    private String id;
    private String calendarName;
    /**
     * java.util.Date is mutable and is stored and returned by reference, so a caller that changes
     * the instance changes this record; updateDate works the same way.
     */
    private Date createDate;
    /**
     * A user string with no check here; updateUser is handled the same way.
     */
    private String createUser;
    private Date updateDate;
    private String updateUser;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getCalendarName()
    {
        return calendarName;
    }

    public void setCalendarName(String calendarName)
    {
        this.calendarName = calendarName;
    }

    public Date getCreateDate()
    {
        return createDate;
    }

    public void setCreateDate(Date createDate)
    {
        this.createDate = createDate;
    }

    public String getCreateUser()
    {
        return createUser;
    }

    public void setCreateUser(String createUser)
    {
        this.createUser = createUser;
    }

    public Date getUpdateDate()
    {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate)
    {
        this.updateDate = updateDate;
    }

    public String getUpdateUser()
    {
        return updateUser;
    }

    public void setUpdateUser(String updateUser)
    {
        this.updateUser = updateUser;
    }
}
