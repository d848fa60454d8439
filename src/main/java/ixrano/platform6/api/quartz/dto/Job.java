package ixrano.platform6.api.quartz.dto;

/**
 * 调度任务: status R 运行, S 停止 (D, C 由后台服务给出); 整个对象回传给后台服务.
 */
public class Job
{
    private String id;
    /**
     * Any string, including null, is stored here unchecked and goes back to the service as given.
     */
    private String status;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }
}
