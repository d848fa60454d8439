/*
 * Holds one application record as three string properties with plain getters and setters;
 * SysApplicationAPIImpl fills a list of these from the sysuser service and matches entries by id.
 */
package ixrano.platform6.api.application.dto;

import java.io.Serializable;

/**
 * 应用.
 */
public class SysApplication implements Serializable
{
    /**
     * Fixed at 1, so adding a field does not by itself stop older serialized copies from being
     * read; the new field comes back null.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String applicationName;
    private String basepath;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getApplicationName()
    {
        return applicationName;
    }

    public void setApplicationName(String applicationName)
    {
        this.applicationName = applicationName;
    }

    public String getBasepath()
    {
        return basepath;
    }

    public void setBasepath(String basepath)
    {
        this.basepath = basepath;
    }
}
