/*
 * A HashMap written as the JSON body of AJAX replies: "flag" holds the OpResult and "msg" the
 * text. The no-arg constructor leaves it empty.
 */
package ixrano.platform6.core.web;

import ixrano.platform6.core.properties.PlatformConstant.OpResult;

import java.util.HashMap;

/**
 * AJAX 操作结果：flag 为操作结果，msg 为说明
 */
public class IxranoResponseBody extends HashMap<String, Object>
{
    private static final long serialVersionUID = 1L;

    public IxranoResponseBody()
    {
    }

    public IxranoResponseBody(OpResult result)
    {
        put("flag", result);
    }

    public IxranoResponseBody(OpResult result, String message)
    {
        this(result);
        put("msg", message);
    }
}
