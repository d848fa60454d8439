package ixrano.platform6.api.connectcenter;

/**
 * A data source filed under a connection type (classId); connectInfo holds the UTF-8 bytes of URL-encoded JSON carrying its name.
 */
public class DataBase
{
    private String id;
    private String classId;
    private String isUsed;
    /**
     * Raw bytes, not a String, so decode them as UTF-8 and URL-decode them before reading the
     * JSON. The getter returns this same array, so writing to it changes this object.
     */
    private byte[] connectInfo;
    /**
     * Set separately from the name inside connectInfo. Nothing here keeps the two equal.
     */
    private String name;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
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

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
