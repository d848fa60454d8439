/*
 * Wraps one shared Jackson ObjectMapper, reached through getInstance, that ignores unknown JSON
 * properties. The read and write methods turn Jackson's checked IOExceptions into
 * UncheckedIOException, so callers need no try blocks. transformDto converts between object shapes
 * without going through JSON text.
 */
package ixrano.platform6.commons.utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.DateFormat;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON 读写（Jackson），未知属性忽略，失败时抛出非受检异常
 */
public class JsonHelper
{
    private static final JsonHelper INSTANCE = new JsonHelper();

    /**
     * Configured once here and not changed afterwards by any method in this class, which lets all
     * callers share it.
     */
    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static JsonHelper getInstance()
    {
        return INSTANCE;
    }

    public <T> T readValue(String json, DateFormat dateFormat, TypeReference<T> type)
    {
        try
        {
            // copy() gives a separate mapper with the same settings, so the date format applies to
            // this read only and the shared mapper keeps its default.
            return mapper.copy().setDateFormat(dateFormat).readValue(json, type);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public <T> T readValue(String json, TypeReference<T> type)
    {
        try
        {
            return mapper.readValue(json, type);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public <T> T readValue(String json, Class<T> type)
    {
        try
        {
            return mapper.readValue(json, type);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public String writeValueAsString(Object value)
    {
        try
        {
            return mapper.writeValueAsString(value);
        }
        catch (JsonProcessingException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public <T> T transformDto(Object source, TypeReference<T> type)
    {
        // convertValue works on Jackson's token buffer rather than on text; a shape mismatch comes
        // out as Jackson's IllegalArgumentException, not UncheckedIOException.
        return mapper.convertValue(source, type);
    }
}
