/*
 * A request body with one field, serialized as {dto1}.
 */
package ixrano.platform6.core.rest.msg;

/**
 * 单参数请求体 {dto1}
 */
public class Muti1Bean<D1>
{
    private D1 dto1;

    public Muti1Bean()
    {
    }

    /**
     * The cast is unchecked, so a value of the wrong type fails only when dto1 is later read as
     * D1.
     */
    @SuppressWarnings("unchecked")
    public Muti1Bean(Object dto1)
    {
        this.dto1 = (D1) dto1;
    }

    public D1 getDto1()
    {
        return dto1;
    }

    public void setDto1(D1 dto1)
    {
        this.dto1 = dto1;
    }
}
