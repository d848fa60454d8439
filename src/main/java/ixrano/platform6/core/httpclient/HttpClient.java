/*
 * Posts form parameters to a URL with one shared JDK HttpClient. It reads the response body as
 * JSON, through JsonHelper, into a class or a TypeReference.
 */
package ixrano.platform6.core.httpclient;

import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.exception.EmptyBodyException;

import com.fasterxml.jackson.core.type.TypeReference;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 调用其他平台应用：POST，参数作为表单字段（同时作为请求头），应答为目标类型的 JSON
 */
public class HttpClient
{
    /**
     * Created once and reused for every call.
     */
    private static final java.net.http.HttpClient CLIENT = java.net.http.HttpClient.newHttpClient();

    public static <T> T doPost(String url, Map<String, String> params, Class<T> type) throws Exception
    {
        return JsonHelper.getInstance().readValue(post(url, params), type);
    }

    public static <T> T doPost(String url, Map<String, String> params, TypeReference<T> type) throws Exception
    {
        return JsonHelper.getInstance().readValue(post(url, params), type);
    }

    /** 应答内容；没有内容时 EmptyBodyException */
    private static String post(String url, Map<String, String> params) throws Exception
    {
        StringBuilder form = new StringBuilder();
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        for (Map.Entry<String, String> param : params.entrySet())
        {
            // Parameters with null values are left out of both body and headers. A map iterating
            // as {a=1, b=null, c="x y"} sends the body a=1&c=x+y and the headers a: 1 and c: x y.
            if (param.getValue() != null)
            {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
                request.header(param.getKey(), param.getValue());
            }
        }
        // Sends synchronously. The status code is not examined, so any non-blank body goes on to
        // the JSON reader, where text that cannot be parsed throws UncheckedIOException.
        HttpResponse<String> response = CLIENT.send(request.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // A body of only whitespace also counts as empty.
        if (response.body() == null || response.body().trim().isEmpty())
        {
            throw new EmptyBodyException(url);
        }
        return response.body();
    }
}
