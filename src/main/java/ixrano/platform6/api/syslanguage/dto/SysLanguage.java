/*
 * Serializable pair of a language code and its display name, as returned in the language list.
 */
package ixrano.platform6.api.syslanguage.dto;

import java.io.Serializable;

/**
 * 语言.
 */
public class SysLanguage implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Code form used for language settings, like the zh_CN default in SessionHelper.
     */
    private String languageCode;
    private String languageName;

    public String getLanguageCode()
    {
        return languageCode;
    }

    public void setLanguageCode(String languageCode)
    {
        this.languageCode = languageCode;
    }

    public String getLanguageName()
    {
        return languageName;
    }

    public void setLanguageName(String languageName)
    {
        this.languageName = languageName;
    }
}
