/*
 * Adds dto2 to Muti1Bean, so the serialized body carries both dto1 and dto2.
 */
package ixrano.platform6.core.rest.msg;

/**
 * 双参数请求体 {dto1, dto2}
 */
public class Muti2Bean<D1, D2> extends Muti1Bean<D1>
{
    private D2 dto2;

    public Muti2Bean()
    {
    }

    public Muti2Bean(D1 dto1, D2 dto2)
    {
        // dto1 is stored by the parent.
        super(dto1);
        this.dto2 = dto2;
    }

    public D2 getDto2()
    {
        return dto2;
    }

    public void setDto2(D2 dto2)
    {
        this.dto2 = dto2;
    }
}
