package ixrano.platform6.msystem.portal.skins.model;

/**
 * A portal theme: its key, its index page and the class that builds its menus.
 */
public class ThemesSkinsModel
{
    /** theme key, the folder under ixrano/platform6/portal/themes/ */
    private String typeKey;
    /** path of the theme's index page */
    private String indexJsp;
    /** implementation class, constructed with the theme key */
    private String implClass;
    /** default skin */
    private String skinsType;

    /**
     * A plain bean with no checks in its setters, so any field stays null until it is set.
     * ThemesSkinsManagerConfig sets all four fields for its theme.
     */
    public String getTypeKey()
    {
        return typeKey;
    }

    public void setTypeKey(String typeKey)
    {
        this.typeKey = typeKey;
    }

    public String getIndexJsp()
    {
        return indexJsp;
    }

    public void setIndexJsp(String indexJsp)
    {
        this.indexJsp = indexJsp;
    }

    public String getImplClass()
    {
        return implClass;
    }

    public void setImplClass(String implClass)
    {
        this.implClass = implClass;
    }

    public String getSkinsType()
    {
        return skinsType;
    }

    public void setSkinsType(String skinsType)
    {
        this.skinsType = skinsType;
    }
}
