/*
 * Plain bean holding one import's outcome, filled in by ExcelImportReport.saveImportRecord;
 * message carries the full text with the counts and each failed record's name and error.
 */
package ixrano.platform6.core.excel.imp.entity;

/**
 * 一次导入的结果：标题、成功与失败条数，以及给用户看的说明文字
 */
public class ExcelImportResult
{
    private String title;
    private int successCount;
    private int failedCount;
    /**
     * Built as one string, so the errors are not kept as separate items.
     */
    private String message;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getSuccessCount()
    {
        return successCount;
    }

    public void setSuccessCount(int successCount)
    {
        this.successCount = successCount;
    }

    public int getFailedCount()
    {
        return failedCount;
    }

    public void setFailedCount(int failedCount)
    {
        this.failedCount = failedCount;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
}
