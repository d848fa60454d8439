/*
 * Supplies export rows held on the server, either as a ready array of maps or converted from
 * objects by a data source.
 */
package ixrano.platform6.core.excel.export;

import ixrano.platform6.core.excel.export.datasource.DefaultTypeReferenceDataSource;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 服务端导出：导出服务端取得的数据行.
 */
public class ServerExcelExport extends ExcelExport {
    private List<Map<String, Object>> rows;
    private DefaultTypeReferenceDataSource<?> exportDataSource;

    public void setData(Map<String, Object>[] data) {
        this.rows = Arrays.asList(data);
    }

    public void setExportDataSource(DefaultTypeReferenceDataSource<?> exportDataSource) {
        this.exportDataSource = exportDataSource;
    }

    @Override
    protected List<Map<String, Object>> getRows() {
        // The data source wins when both are set; one of the two must be set before exportData, or
        // this returns null.
        return exportDataSource != null ? exportDataSource.getRows() : rows;
    }
}
