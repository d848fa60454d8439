/*
 * Plain data holder for one task parameter: its own id, the owning task's id in masterId, a name,
 * a value kept as text, and a data type code with its display name. It has only getters and
 * setters with no checks, so any field may be null.
 */
package ixrano.platform6.api.quartz.dto;

/**
 * 任务参数, masterId 为所属任务的 id.
 */
public class Variable
{
    private String id;
    private String masterId;
    private String name;
    /**
     * Held as a String whatever dataType says; this class does no conversion.
     */
    private String value;
    private String dataType;
    private String dataTypeName;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getMasterId()
    {
        return masterId;
    }

    public void setMasterId(String masterId)
    {
        this.masterId = masterId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getDataType()
    {
        return dataType;
    }

    public void setDataType(String dataType)
    {
        this.dataType = dataType;
    }

    public String getDataTypeName()
    {
        return dataTypeName;
    }

    public void setDataTypeName(String dataTypeName)
    {
        this.dataTypeName = dataTypeName;
    }
}
