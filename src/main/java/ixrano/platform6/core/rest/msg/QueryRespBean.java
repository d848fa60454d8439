/*
 * A paged query result holding paging state and the rows as a Page. Both fields start as empty
 * objects, so the getters return non-null unless a setter stored null.
 */
package ixrano.platform6.core.rest.msg;

import ixrano.platform6.core.mybatis.pagehelper.Page;

/**
 * 分页查询结果
 */
public class QueryRespBean<T>
{
    private PageParameter pageParameter = new PageParameter();

    private Page<T> result = new Page<T>();

    public PageParameter getPageParameter()
    {
        return pageParameter;
    }

    public void setPageParameter(PageParameter pageParameter)
    {
        this.pageParameter = pageParameter;
    }

    public Page<T> getResult()
    {
        return result;
    }

    public void setResult(Page<T> result)
    {
        this.result = result;
    }
}
