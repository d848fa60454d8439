/*
 * One export column: field is the key looked up in each row map, and title is the text written in
 * the title row.
 */
package ixrano.platform6.core.excel.export.entity;

/**
 * 导出表格的一列：字段名与列标题.
 */
public class DataGridHeader {
    private final String field;
    private final String title;

    public DataGridHeader(String field, String title) {
        this.field = field;
        this.title = title;
    }

    public String getField() {
        return field;
    }

    public String getTitle() {
        return title;
    }
}
