/*
 * Turns the JSON column list posted by the page into DataGridHeader objects, in posted order. It
 * leaves out columns named in the comma-separated skip list and columns that have no name.
 */
package ixrano.platform6.core.excel.export.headersource;

import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.excel.export.entity.DataGridHeader;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * jqGrid 列定义（页面提交的 dataGridFields）转为导出列.
 * 格式：JSON 数组 [{"name": 字段名, "label": 列标题}, ...]，label 缺省时用字段名.
 */
public class JqExportDataGridHeaderSource {
    private final String dataGridFields;
    private String unexportColumn = "";

    public JqExportDataGridHeaderSource(String dataGridFields) {
        this.dataGridFields = dataGridFields;
    }

    /**
     * @param unexportColumn 不导出的字段，逗号分隔
     */
    public void setUnexportColumn(String unexportColumn) {
        this.unexportColumn = unexportColumn == null ? "" : unexportColumn;
    }

    public List<DataGridHeader> getDataGridHeaders() {
        List<DataGridHeader> headers = new ArrayList<>();
        // Null or blank input gives no columns, so the export gets an empty title row.
        if (dataGridFields == null || dataGridFields.trim().isEmpty()) {
            return headers;
        }
        // Names are matched exactly with no trimming: the skip text "a, b" leaves out "a" and "
        // b", so a column named "b" is still exported.
        List<String> skip = Arrays.asList(unexportColumn.split(","));
        // Parsed again on every call; bad JSON throws UncheckedIOException from JsonHelper.
        List<Map<String, Object>> columns = JsonHelper.getInstance().readValue(dataGridFields, new TypeReference<List<Map<String, Object>>>() {});
        for (Map<String, Object> column : columns) {
            String name = (String) column.get("name");
            if (name == null || skip.contains(name)) {
                continue;
            }
            Object label = column.get("label");
            headers.add(new DataGridHeader(name, label == null ? name : label.toString()));
        }
        return headers;
    }
}
