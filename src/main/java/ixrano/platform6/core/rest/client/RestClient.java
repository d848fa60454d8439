/*
 * Calls back-end services over HTTP with one shared java.net.http client and one shared Jackson
 * mapper. doPost and doGet build the request, then send adds the JSON content type, blocks for the
 * reply and parses its body into the ResponseMsg type captured by the GenericType. Unknown JSON
 * fields in replies are ignored. Every failure reaches the caller as an unchecked exception.
 */
package ixrano.platform6.core.rest.client;

import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.core.GenericType;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 调用后台服务：JSON 请求与应答，String 请求体原样发送
 */
public class RestClient
{
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    public static <T> ResponseMsg<T> doPost(String url, Object body, GenericType<ResponseMsg<T>> type)
    {
        String json;
        try
        {
            // A String is sent unchanged, so JSON that is already serialized is not quoted a
            // second time; anything else is serialized by Jackson.
            json = body instanceof String ? (String) body : MAPPER.writeValueAsString(body);
        }
        catch (JsonProcessingException e)
        {
            // A body Jackson cannot serialize fails before any request is sent.
            throw new IllegalArgumentException(e);
        }
        return send(HttpRequest.newBuilder(URI.create(url)).POST(HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8)), type);
    }

    public static <T> ResponseMsg<T> doGet(String url, GenericType<ResponseMsg<T>> type)
    {
        return send(HttpRequest.newBuilder(URI.create(url)).GET(), type);
    }

    private static <T> ResponseMsg<T> send(HttpRequest.Builder builder, GenericType<ResponseMsg<T>> type)
    {
        HttpRequest request = builder.header("Content-Type", "application/json;charset=UTF-8").build();
        try
        {
            HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            // The HTTP status is not checked; whatever body arrives is parsed, so a non-JSON reply
            // fails here as an IOException.
            return MAPPER.readValue(response.body(), MAPPER.getTypeFactory().constructType(type.getType()));
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag before wrapping, so code further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(request.method() + " " + request.uri() + " failed: " + e.getMessage(), e);
        }
    }
}
