/*
 * One splitting helper built on commons-lang.
 */
package ixrano.platform6.commons.utils;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

/**
 * 字符串工具.
 */
public class UtilString
{
    /**
     * 按separator（原样，非正则）拆分；null或空串得空列表.
     */
    public static ArrayList<String> split(String text, String separator)
    {
        if (StringUtils.isEmpty(text))
        {
            return new ArrayList<String>();
        }
        // Arrays.asList is fixed-size, so the result is copied into an ArrayList the caller can
        // add to; adjacent separators count as one.
        return new ArrayList<String>(Arrays.asList(StringUtils.splitByWholeSeparator(text, separator)));
    }
}
