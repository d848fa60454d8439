package ixrano.platform6.msystem.portal.skins;

import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.msystem.portal.skins.model.ThemesSkinsModel;

/**
 * Builds the portal theme objects.
 */
public class ThemesSkinsFactory
{
    private static final ThemesSkinsFactory INSTANCE = new ThemesSkinsFactory();

    public static ThemesSkinsFactory getInstance()
    {
        return INSTANCE;
    }

    /**
     * The user's theme: the default theme with its default skin.
     */
    public ThemesSkinsInterface getThemesSkins(SysUser sysUser, String orgIdentity, String languageCode)
    {
        // Uses the default theme's own index page and skin.
        ThemesSkinsModel model = ThemesSkinsManagerConfig.get(ThemesSkinsManagerConfig.DEFAULT_THEME);
        try
        {
            return getThemesSkinsByTypeKey(languageCode, model.getTypeKey(), model.getIndexJsp(), model.getSkinsType());
        }
        catch (Exception e)
        {
            // Wraps the checked reflection failures so callers need not handle them.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The theme of that key, rendered with the index page at viewPath (a path under the views,
     * ending in .jsp) and that skin.
     */
    public ThemesSkinsInterface getThemesSkinsByTypeKey(String languageCode, String themeTypeKey, String viewPath, String skinsType) throws Exception
    {
        ThemesSkinsModel model = ThemesSkinsManagerConfig.get(themeTypeKey);
        // implClass must name a ThemesSkinsAbst subclass with a public String constructor, which
        // receives the theme key.
        ThemesSkinsAbst impl = (ThemesSkinsAbst) Class.forName(model.getImplClass()).getConstructor(String.class).newInstance(themeTypeKey);
        // Example: "/views//portal/index.jsp" becomes "/views/portal/index".
        impl.setViewName(viewPath.replaceAll("/+", "/").replaceAll("\\.jsp$", ""));
        // Each call builds a new instance, so these setters affect only this theme object.
        impl.setSkinsType(skinsType);
        impl.setLanguageCode(languageCode);
        return impl;
    }
}
