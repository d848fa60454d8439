/*
 * Holds the logo and title-bar settings of one application: a logo path, two logo images, a
 * background colour, and three title lines, each with its own text and font settings. Every value
 * is a String or byte array reached through plain getters and setters, with no defaults, checks or
 * logic, so the object serializes as it stands. The three title groups (one, second, ext) share
 * the same six parallel fields, and a field added to one group has no counterpart in the others
 * unless it is added there too.
 */
package ixrano.platform6.api.logo.dto;

import java.io.Serializable;

/**
 * 应用的 Logo 与标题栏设置
 */
public class LogoConfigDTO implements Serializable
{
    /**
     * Fixed at 1, so adding fields keeps older serialized copies readable, with the new fields
     * left null.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    private String logoPath;

    /**
     * An application id; nothing here checks that such an application exists.
     */
    private String sysApplicationId;

    private String themeTypeKey;

    /**
     * Raw image bytes. The getter and setter pass the array itself, so a caller that edits the
     * array edits this object.
     */
    private byte[] corLogo;

    /**
     * Handled by reference, the same as corLogo.
     */
    private byte[] tempLogo;

    /**
     * A text value, not a boolean. Nothing in this class uses it to choose between corLogo and
     * tempLogo, so that choice sits with the caller.
     */
    private String isTemp;

    /**
     * Colour held as text; its format is not checked here.
     */
    private String bgColor;

    /**
     * Text of the first title line; the five fields below it carry the style for this line only.
     */
    private String oneTitle;

    private String oneFont;

    /**
     * Size held as text, with no unit or range enforced here.
     */
    private String oneFontSize;

    private String oneFontColor;

    /**
     * Bold and italic are strings too, so their true and false values are whatever the writer
     * stores.
     */
    private String oneFontBold;

    private String oneFontItalic;

    /**
     * Text of the second title line, styled by the five fields that follow, in parallel with the
     * oneFont group.
     */
    private String secondTitle;

    private String secondFont;

    private String secondFontSize;

    private String secondFontColor;

    private String secondFontBold;

    private String secondFontItalic;

    /**
     * Text of the third title line, with the same six-field layout.
     */
    private String extTitle;

    private String extFont;

    private String extFontSize;

    private String extFontColor;

    private String extFontBold;

    private String extFontItalic;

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

    public String getSysApplicationId()
    {
        return sysApplicationId;
    }

    public void setSysApplicationId(String sysApplicationId)
    {
        this.sysApplicationId = sysApplicationId;
    }

    public String getThemeTypeKey()
    {
        return themeTypeKey;
    }

    public void setThemeTypeKey(String themeTypeKey)
    {
        this.themeTypeKey = themeTypeKey;
    }

    public byte[] getCorLogo()
    {
        return corLogo;
    }

    public void setCorLogo(byte[] corLogo)
    {
        this.corLogo = corLogo;
    }

    public byte[] getTempLogo()
    {
        return tempLogo;
    }

    public void setTempLogo(byte[] tempLogo)
    {
        this.tempLogo = tempLogo;
    }

    public String getIsTemp()
    {
        return isTemp;
    }

    public void setIsTemp(String isTemp)
    {
        this.isTemp = isTemp;
    }

    public String getBgColor()
    {
        return bgColor;
    }

    public void setBgColor(String bgColor)
    {
        this.bgColor = bgColor;
    }

    public String getOneTitle()
    {
        return oneTitle;
    }

    public void setOneTitle(String oneTitle)
    {
        this.oneTitle = oneTitle;
    }

    public String getOneFont()
    {
        return oneFont;
    }

    public void setOneFont(String oneFont)
    {
        this.oneFont = oneFont;
    }

    public String getOneFontSize()
    {
        return oneFontSize;
    }

    public void setOneFontSize(String oneFontSize)
    {
        this.oneFontSize = oneFontSize;
    }

    public String getOneFontColor()
    {
        return oneFontColor;
    }

    public void setOneFontColor(String oneFontColor)
    {
        this.oneFontColor = oneFontColor;
    }

    public String getOneFontBold()
    {
        return oneFontBold;
    }

    public void setOneFontBold(String oneFontBold)
    {
        this.oneFontBold = oneFontBold;
    }

    public String getOneFontItalic()
    {
        return oneFontItalic;
    }

    public void setOneFontItalic(String oneFontItalic)
    {
        this.oneFontItalic = oneFontItalic;
    }

    public String getSecondTitle()
    {
        return secondTitle;
    }

    public void setSecondTitle(String secondTitle)
    {
        this.secondTitle = secondTitle;
    }

    public String getSecondFont()
    {
        return secondFont;
    }

    public void setSecondFont(String secondFont)
    {
        this.secondFont = secondFont;
    }

    public String getSecondFontSize()
    {
        return secondFontSize;
    }

    public void setSecondFontSize(String secondFontSize)
    {
        this.secondFontSize = secondFontSize;
    }

    public String getSecondFontColor()
    {
        return secondFontColor;
    }

    public void setSecondFontColor(String secondFontColor)
    {
        this.secondFontColor = secondFontColor;
    }

    public String getSecondFontBold()
    {
        return secondFontBold;
    }

    public void setSecondFontBold(String secondFontBold)
    {
        this.secondFontBold = secondFontBold;
    }

    public String getSecondFontItalic()
    {
        return secondFontItalic;
    }

    public void setSecondFontItalic(String secondFontItalic)
    {
        this.secondFontItalic = secondFontItalic;
    }

    public String getExtTitle()
    {
        return extTitle;
    }

    public void setExtTitle(String extTitle)
    {
        this.extTitle = extTitle;
    }

    public String getExtFont()
    {
        return extFont;
    }

    public void setExtFont(String extFont)
    {
        this.extFont = extFont;
    }

    public String getExtFontSize()
    {
        return extFontSize;
    }

    public void setExtFontSize(String extFontSize)
    {
        this.extFontSize = extFontSize;
    }

    public String getExtFontColor()
    {
        return extFontColor;
    }

    public void setExtFontColor(String extFontColor)
    {
        this.extFontColor = extFontColor;
    }

    public String getExtFontBold()
    {
        return extFontBold;
    }

    public void setExtFontBold(String extFontBold)
    {
        this.extFontBold = extFontBold;
    }

    public String getExtFontItalic()
    {
        return extFontItalic;
    }

    public void setExtFontItalic(String extFontItalic)
    {
        this.extFontItalic = extFontItalic;
    }
}
