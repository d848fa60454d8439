/*
 * ExcelExport calls this once per cell and passes the header's own field as field.
 */
package ixrano.platform6.core.excel.export.inf;

import ixrano.platform6.core.excel.export.entity.DataGridHeader;

import java.util.Map;

/**
 * 导出单元格的格式化：返回一行数据中某字段的单元格值.
 */
public interface IFormatField {
    Object formatField(DataGridHeader header, Map<String, Object> data, String field);
}
