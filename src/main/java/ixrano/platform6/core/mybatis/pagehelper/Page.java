/*
 * An ArrayList holding one page of rows; getResult returns the list itself.
 */
package ixrano.platform6.core.mybatis.pagehelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页数据
 */
public class Page<E> extends ArrayList<E>
{
    private static final long serialVersionUID = 1L;

    public List<E> getResult()
    {
        return this;
    }
}
