/*
 * Serializable code-and-name pair that SysLookupAPIImpl builds from each row of a type's code
 * list.
 */
package ixrano.platform6.api.syslookup.dto;

import java.io.Serializable;

/**
 * 通用代码项.
 */
public class SysLookupSimpleVo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String lookupCode;
    /**
     * Display name in the language that was asked for when the list was fetched.
     */
    private String lookupName;

    public String getLookupCode()
    {
        return lookupCode;
    }

    public void setLookupCode(String lookupCode)
    {
        this.lookupCode = lookupCode;
    }

    public String getLookupName()
    {
        return lookupName;
    }

    public void setLookupName(String lookupName)
    {
        this.lookupName = lookupName;
    }
}
