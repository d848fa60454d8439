/*
 * Turns Java-serialized session bytes back into objects, and converts between strings and UTF-8
 * bytes; for every method a null input gives null.
 */
package ixrano.platform6.commons.utils;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 会话值的 Java 反序列化与 UTF-8 文本转换
 */
public class SerializeUtil
{
    private static final Logger logger = LoggerFactory.getLogger(SerializeUtil.class);

    public static Object unserialize(byte[] bytes)
    {
        if (bytes == null)
        {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)))
        {
            return in.readObject();
        }
        catch (Exception e)
        {
            logger.warn("unserialize failed: {}", e.getMessage());
            // A read failure is logged and returned as null, so callers cannot tell corrupt or
            // incompatible bytes from absent ones.
            return null;
        }
    }

    public static byte[] encode(String text)
    {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    public static String encode(byte[] bytes)
    {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
