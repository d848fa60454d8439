package ixrano.platform6.core.httpclient;

import ixrano.platform6.core.exception.EmptyBodyException;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 调用其他平台应用（SysApplication.getBasepath()）的HTTP接口.
 */
public class HttpClient
{
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * POST表单参数，应答的JSON读成type；应答为空时抛EmptyBodyException.
     */
    public static <T> T doPost(String url, Map<String, String> params, TypeReference<T> type) throws Exception
    {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet())
        {
            if (form.length() > 0)
            {
                form.append('&');
            }
            form.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), StandardCharsets.UTF_8));
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
        String body = java.net.http.HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
        if (body == null || body.trim().isEmpty())
        {
            throw new EmptyBodyException(url);
        }
        return MAPPER.readValue(body, type);
    }
}
