package ixrano.platform6.msystem.portal.skins;

import ixrano.platform6.msystem.portal.skins.model.ThemesSkinsModel;
import ixrano.platform6.msystem.portal.skins.oa.impl.PortalThemesSkinsOAImplIe;

import java.util.HashMap;
import java.util.Map;

/**
 * The portal themes the console knows, by theme key.
 */
public class ThemesSkinsManagerConfig
{
    /** Key of the OA theme, the default one. */
    public static final String DEFAULT_THEME = "oa";

    /**
     * Filled once in the static block and only read after that. An unknown key, or null, gets null
     * back from get.
     */
    private static final Map<String, ThemesSkinsModel> THEMES = new HashMap<String, ThemesSkinsModel>();

    static
    {
        ThemesSkinsModel oa = new ThemesSkinsModel();
        oa.setTypeKey(DEFAULT_THEME);
        oa.setIndexJsp("ixrano/platform6/portal/themes/oa/jsp/index.jsp");
        // Uses a class literal, not a string, so renaming the implementation class keeps this
        // entry in step.
        oa.setImplClass(PortalThemesSkinsOAImplIe.class.getName());
        oa.setSkinsType("default");
        THEMES.put(DEFAULT_THEME, oa);
    }

    /**
     * The theme of that key, or null.
     */
    public static ThemesSkinsModel get(String themeTypeKey)
    {
        return THEMES.get(themeTypeKey);
    }
}
