/*
 * Holds one servlet request and its response together so they travel as a single argument; both
 * references are final and set only by the constructor, while the objects they point to stay
 * mutable.
 */
package ixrano.platform6.api.sysshirolog.utils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 一次登录的请求与应答
 */
public class HttpRequestResponseHolder
{
    private final HttpServletRequest request;

    private final HttpServletResponse response;

    public HttpRequestResponseHolder(HttpServletRequest request, HttpServletResponse response)
    {
        this.request = request;
        this.response = response;
    }

    public HttpServletRequest getRequest()
    {
        return request;
    }

    public HttpServletResponse getResponse()
    {
        return response;
    }
}
