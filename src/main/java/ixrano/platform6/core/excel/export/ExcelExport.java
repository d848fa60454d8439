/*
 * Builds an .xls workbook in memory. Columns come from a JqExportDataGridHeaderSource, rows come
 * from the subclass's getRows, and an optional IFormatField turns each row and column into a cell
 * value. The setters configure the export first. exportData then writes a title row, followed by
 * one sheet row per data row, with an optional leading row-number column.
 */
package ixrano.platform6.core.excel.export;

import ixrano.platform6.core.excel.export.entity.DataGridHeader;
import ixrano.platform6.core.excel.export.headersource.JqExportDataGridHeaderSource;
import ixrano.platform6.core.excel.export.inf.IFormatField;

import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Excel(.xls) 导出的公共部分：列、格式化与生成工作簿；数据行由子类给出.
 */
public abstract class ExcelExport {
    private String fileName;
    private String sheetName;
    private boolean hasRowNum;
    private String unexportColumn = "";
    private IFormatField formatField;
    private JqExportDataGridHeaderSource gridHeaderSource;

    /**
     * @return 导出的数据行
     */
    protected abstract List<Map<String, Object>> getRows();

    /**
     * 生成工作簿：第一行为列标题，之后每行一条数据.
     * @return 工作簿
     * @throws Exception 异常
     */
    public Workbook exportData() throws Exception {
        // Pushed into the header source on every export, so the skip list also applies to a source
        // given through setUserDefinedGridHeader and replaces any list set on it there. A source
        // must have been set first, or this line throws NullPointerException.
        gridHeaderSource.setUnexportColumn(unexportColumn);
        List<DataGridHeader> headers = gridHeaderSource.getDataGridHeaders();
        Workbook workbook = new HSSFWorkbook();
        Sheet sheet = workbook.createSheet(sheetName == null || sheetName.isEmpty() ? "sheet1" : sheetName);
        // With row numbers on, every column shifts right by one: two headers go to columns 1 and
        // 2, and data row r=0 lands on sheet row 1 with 1 in column 0.
        int first = hasRowNum ? 1 : 0;
        Row titleRow = sheet.createRow(0);
        if (hasRowNum) {
            titleRow.createCell(0).setCellValue("序号");
        }
        for (int c = 0; c < headers.size(); c++) {
            titleRow.createCell(first + c).setCellValue(headers.get(c).getTitle());
        }
        List<Map<String, Object>> rows = getRows();
        for (int r = 0; r < rows.size(); r++) {
            Map<String, Object> data = rows.get(r);
            Row row = sheet.createRow(r + 1);
            if (hasRowNum) {
                row.createCell(0).setCellValue(r + 1);
            }
            for (int c = 0; c < headers.size(); c++) {
                DataGridHeader header = headers.get(c);
                // Without a formatter the raw map value is used; with one, the header's field is
                // also passed separately as the third argument.
                Object value = formatField == null ? data.get(header.getField()) : formatField.formatField(header, data, header.getField());
                // Every cell holds text made with toString; a missing or null value gives an empty
                // cell.
                row.createCell(first + c).setCellValue(value == null ? "" : value.toString());
            }
        }
        return workbook;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public void setHasRowNum(boolean hasRowNum) {
        this.hasRowNum = hasRowNum;
    }

    /**
     * @param unexportColumn 不导出的字段，逗号分隔
     */
    public void setUnexportColumn(String unexportColumn) {
        this.unexportColumn = unexportColumn == null ? "" : unexportColumn;
    }

    public void setFormatField(IFormatField formatField) {
        this.formatField = formatField;
    }

    public void setUserDefinedGridHeader(JqExportDataGridHeaderSource gridHeaderSource) {
        this.gridHeaderSource = gridHeaderSource;
    }

    /**
     * @param dataGridHeaders 页面提交的列定义原文
     */
    public void setDataGridHeaders(String dataGridHeaders) {
        // Replaces any source given through setUserDefinedGridHeader; whichever of the two setters
        // runs last wins.
        this.gridHeaderSource = new JqExportDataGridHeaderSource(dataGridHeaders);
    }
}
