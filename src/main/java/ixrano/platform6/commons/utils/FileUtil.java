package ixrano.platform6.commons.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * File helpers.
 */
public class FileUtil
{
    /**
     * The name of a downloaded file for the Content-disposition header: URL-encoded UTF-8, which
     * the browsers decode, so Chinese names survive.
     *
     * @param fileName  the file name
     * @param userAgent the browser's User-Agent
     * @return the encoded name
     */
    public static String getFileName(String fileName, String userAgent)
    {
        // URLEncoder turns a space into "+", which browsers keep as a literal plus, so "a b.xls"
        // must become "a%20b.xls".
        return URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
