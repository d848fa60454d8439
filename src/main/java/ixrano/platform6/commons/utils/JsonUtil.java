/*
 * Parses a JSON array of objects into a list of maps through the shared JsonHelper; malformed text
 * throws UncheckedIOException.
 */
package ixrano.platform6.commons.utils;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * JSON工具.
 */
public class JsonUtil
{
    /**
     * JSON对象数组转为（可修改的）Map列表.
     */
    public static List<Map<String, Object>> parseJSON2List(String json)
    {
        return JsonHelper.getInstance().readValue(json, new TypeReference<List<Map<String, Object>>>()
        {
        });
    }
}
