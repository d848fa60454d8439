/*
 * The envelope each back-end reply is parsed into by RestClient: a status code string, an error
 * text and a typed body. The callers shown treat only retCode "200" as success.
 */
package ixrano.platform6.core.rest.msg;

/**
 * 后台服务应答：retCode 为 "200" 表示成功，否则 errorDesc 说明原因
 */
public class ResponseMsg<T>
{
    private String retCode;

    private String errorDesc;

    private T responseBody;

    public String getRetCode()
    {
        return retCode;
    }

    public void setRetCode(String retCode)
    {
        this.retCode = retCode;
    }

    public String getErrorDesc()
    {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc)
    {
        this.errorDesc = errorDesc;
    }

    public T getResponseBody()
    {
        return responseBody;
    }

    public void setResponseBody(T responseBody)
    {
        this.responseBody = responseBody;
    }
}
