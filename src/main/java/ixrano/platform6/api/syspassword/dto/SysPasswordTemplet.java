/*
 * One policy entry as a key/value pair of strings, returned in a list for one secret level.
 */
package ixrano.platform6.api.syspassword.dto;

import java.io.Serializable;

/**
 * 密码策略项.
 */
public class SysPasswordTemplet implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Both parts are text; any number or flag in the value needs parsing by the reader.
     */
    private String templetKey;
    private String templetValue;

    public String getTempletKey()
    {
        return templetKey;
    }

    public void setTempletKey(String templetKey)
    {
        this.templetKey = templetKey;
    }

    public String getTempletValue()
    {
        return templetValue;
    }

    public void setTempletValue(String templetValue)
    {
        this.templetValue = templetValue;
    }
}
