/*
 * Adds dto5. There is only the implicit no-arg constructor, so dto5 is filled through setDto5.
 */
package ixrano.platform6.core.rest.msg;

/**
 * 五参数请求体 {dto1 .. dto5}
 */
public class Muti5Bean<D1, D2, D3, D4, D5> extends Muti4Bean<D1, D2, D3, D4>
{
    private D5 dto5;

    public D5 getDto5()
    {
        return dto5;
    }

    public void setDto5(D5 dto5)
    {
        this.dto5 = dto5;
    }
}
