/*
 * Reads platform.properties from the classpath root once, during class initialization, decoding it
 * as UTF-8. Each lookup prefers a JVM system property of the same key over the file's value.
 */
package ixrano.platform6.core.properties;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 平台设置：类路径上的 platform.properties，同名的系统属性优先
 */
public class PlatformProperties
{
    private static final Properties PROPERTIES = new Properties();

    static
    {
        // Any IOException while loading fails class initialization.
        try (InputStream in = PlatformProperties.class.getResourceAsStream("/platform.properties"))
        {
            PROPERTIES.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public static String getProperty(String key)
    {
        return System.getProperty(key, PROPERTIES.getProperty(key));
    }

    public static String getString(String key)
    {
        return getProperty(key);
    }

    public static int getInt(String key, int defaultValue)
    {
        String value = getProperty(key);
        // Absent or blank gives defaultValue; " 7 " gives 7; a non-numeric value throws
        // NumberFormatException.
        return value == null || value.trim().isEmpty() ? defaultValue : Integer.parseInt(value.trim());
    }
}
