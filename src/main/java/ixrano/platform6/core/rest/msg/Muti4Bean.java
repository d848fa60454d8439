/*
 * Adds dto4 to the chain of request bodies. Earlier fields are stored by the parent constructors.
 */
package ixrano.platform6.core.rest.msg;

/**
 * 四参数请求体 {dto1 .. dto4}
 */
public class Muti4Bean<D1, D2, D3, D4> extends Muti3Bean<D1, D2, D3>
{
    private D4 dto4;

    public Muti4Bean()
    {
    }

    public Muti4Bean(D1 dto1, D2 dto2, D3 dto3, D4 dto4)
    {
        // Passes dto1 to dto3 up through Muti3Bean and Muti2Bean.
        super(dto1, dto2, dto3);
        this.dto4 = dto4;
    }

    public D4 getDto4()
    {
        return dto4;
    }

    public void setDto4(D4 dto4)
    {
        this.dto4 = dto4;
    }
}
