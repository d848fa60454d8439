/*
 * Holds a page request and its result: the page number and size (defaults 1 and 10), a total count
 * from which the page count and first index are derived, and the rows of the current page.
 */
package ixrano.platform6.core.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * 内存分页
 */
public class Paging<T>
{
    private int pageNo = 1;

    private int pageSize = 10;

    private boolean autoCount;

    private long totalCount;

    private List<T> result = new ArrayList<T>();

    public int getPageNo()
    {
        return pageNo;
    }

    public void setPageNo(int pageNo)
    {
        this.pageNo = pageNo;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    public void setAutoCount(boolean autoCount)
    {
        this.autoCount = autoCount;
    }

    public long getTotalCount()
    {
        return totalCount;
    }

    public void setTotalCount(long totalCount)
    {
        this.totalCount = totalCount;
    }

    public long getTotalPages()
    {
        // Rounds up: 25 rows at 10 per page give (25+9)/10 = 3 pages. A size of 0 or less gives 0
        // pages.
        return pageSize <= 0 ? 0 : (totalCount + pageSize - 1) / pageSize;
    }

    /** 本页第一条的下标，从 0 开始 */
    public int getFirst()
    {
        // Page 3 with a page size of 10 starts at index 20.
        return (pageNo - 1) * pageSize;
    }

    public List<T> getResult()
    {
        return result;
    }

    public void setResult(List<T> result)
    {
        this.result = result;
    }
}
