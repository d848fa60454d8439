/*
 * A paged query request pairing a PageParameter with search conditions of the caller's type. Both
 * fields start null.
 */
package ixrano.platform6.core.rest.msg;

/**
 * 分页查询请求：分页参数与查询条件
 */
public class QueryReqBean<T>
{
    private PageParameter pageParameter;

    private T searchParams;

    public PageParameter getPageParameter()
    {
        return pageParameter;
    }

    public void setPageParameter(PageParameter pageParameter)
    {
        this.pageParameter = pageParameter;
    }

    public T getSearchParams()
    {
        return searchParams;
    }

    public void setSearchParams(T searchParams)
    {
        this.searchParams = searchParams;
    }
}
