/*
 * Adds dto3 to the chain. SysLogUtil sends one of these as the logger, the module and the action
 * text.
 */
package ixrano.platform6.core.rest.msg;

/**
 * 三参数请求体 {dto1, dto2, dto3}
 */
public class Muti3Bean<D1, D2, D3> extends Muti2Bean<D1, D2>
{
    private D3 dto3;

    public Muti3Bean()
    {
    }

    public Muti3Bean(D1 dto1, D2 dto2, D3 dto3)
    {
        super(dto1, dto2);
        this.dto3 = dto3;
    }

    public D3 getDto3()
    {
        return dto3;
    }

    public void setDto3(D3 dto3)
    {
        this.dto3 = dto3;
    }
}
