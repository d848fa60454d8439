/*
 * Holds the counts and error rows of one import, and turns them into an ExcelImportResult whose
 * message sums up the outcome.
 */
package ixrano.platform6.core.excel.imp;

import ixrano.platform6.core.excel.imp.entity.ExcelImportResult;

import java.util.List;
import java.util.Map;

/**
 * 导入报告：成功、失败条数和出错记录（第 0 行为表头，键 0 为名称，键 1 为错误信息）
 */
public class ExcelImportReport
{
    private final String title;
    private final int successCount;
    private final int failedCount;
    private final List<Map<Integer, String>> errorRecord;

    public ExcelImportReport(String title, int successCount, int failedCount, List<Map<Integer, String>> errorRecord)
    {
        this.title = title;
        this.successCount = successCount;
        this.failedCount = failedCount;
        this.errorRecord = errorRecord;
    }

    /**
     * 生成导入记录，说明文字写明条数和每条出错记录，例如
     * "通用代码导入完成：成功1条，失败1条。A：通用代码类型冲突，系统中已存在A；"
     */
    public ExcelImportResult saveImportRecord()
    {
        // The counts are printed exactly as given; they are not derived from errorRecord.
        StringBuilder msg = new StringBuilder(title).append("完成：成功").append(successCount).append("条，失败")
                .append(failedCount).append("条。");
        // Starting at 1 skips the header row. errorRecord must hold at least that row, since
        // subList(1, 0) on an empty list throws IndexOutOfBoundsException.
        for (Map<Integer, String> row : errorRecord.subList(1, errorRecord.size()))
        {
            // A missing key 0 or 1 prints as null.
            msg.append(row.get(0)).append("：").append(row.get(1)).append("；");
        }
        ExcelImportResult result = new ExcelImportResult();
        result.setTitle(title);
        result.setSuccessCount(successCount);
        result.setFailedCount(failedCount);
        result.setMessage(msg.toString());
        return result;
    }
}
