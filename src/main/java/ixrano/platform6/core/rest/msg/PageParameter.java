/*
 * Paging state for a table query: the requested page and page size, plus total row and page counts
 * carried back.
 */
package ixrano.platform6.core.rest.msg;

/**
 * 分页参数，由表格的 page、rows 请求参数绑定
 */
public class PageParameter
{
    /**
     * Defaults to page 1 with 20 rows. Nothing here checks that page and rows are positive.
     */
    private int page = 1;

    private int rows = 20;

    private long totalCount;

    /**
     * Not derived from totalCount and rows here; each total is set on its own.
     */
    private long totalPage;

    public PageParameter()
    {
    }

    public PageParameter(int page, int rows)
    {
        this.page = page;
        this.rows = rows;
    }

    public int getPage()
    {
        return page;
    }

    public void setPage(int page)
    {
        this.page = page;
    }

    public int getRows()
    {
        return rows;
    }

    public void setRows(int rows)
    {
        this.rows = rows;
    }

    public long getTotalCount()
    {
        return totalCount;
    }

    public void setTotalCount(long totalCount)
    {
        this.totalCount = totalCount;
    }

    public long getTotalPage()
    {
        return totalPage;
    }

    public void setTotalPage(long totalPage)
    {
        this.totalPage = totalPage;
    }
}
