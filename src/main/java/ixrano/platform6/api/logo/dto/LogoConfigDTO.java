package ixrano.platform6.api.logo.dto;

import java.io.Serializable;

/**
 * 应用的 Logo 与标题栏设置
 */
public class LogoConfigDTO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;

    private String logoPath;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getLogoPath()
    {
        return logoPath;
    }

    public void setLogoPath(String logoPath)
    {
        this.logoPath = logoPath;
    }
}
