/*
 * Same shape as RestFulDTO without headerMap: id, name, classId, isUsed, the connectInfo bytes,
 * and a param string beside a parameter map. This class never syncs the param string or the map
 * with the bytes.
 */
package ixrano.platform6.api.connectcenter;

import java.util.Map;

/**
 * A servlet connection; connectInfo holds the UTF-8 bytes of the form JSON (url, method, parameter pairs).
 */
public class ServletDTO
{
    private String id;
    private String name;
    private String classId;
    private String isUsed;
    /**
     * Stored and returned by reference, not copied, so edits to an array a caller holds show up
     * here.
     */
    private byte[] connectInfo;
    private String param;
    /**
     * Null until set; callers must cast its Object values.
     */
    private Map<String, Object> paramMap;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getClassId()
    {
        return classId;
    }

    public void setClassId(String classId)
    {
        this.classId = classId;
    }

    public String getIsUsed()
    {
        return isUsed;
    }

    public void setIsUsed(String isUsed)
    {
        this.isUsed = isUsed;
    }

    public byte[] getConnectInfo()
    {
        return connectInfo;
    }

    public void setConnectInfo(byte[] connectInfo)
    {
        this.connectInfo = connectInfo;
    }

    public String getParam()
    {
        return param;
    }

    public void setParam(String param)
    {
        this.param = param;
    }

    public Map<String, Object> getParamMap()
    {
        return paramMap;
    }

    public void setParamMap(Map<String, Object> paramMap)
    {
        this.paramMap = paramMap;
    }
}
