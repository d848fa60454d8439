/*
 * Supplies export rows from the JSON text set by setData, which is parsed each time getRows is
 * called.
 */
package ixrano.platform6.core.excel.export;

import ixrano.platform6.commons.utils.JsonHelper;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 客户端导出：导出页面提交的数据行（datas，JSON 数组）.
 */
public class CilentExcelExport extends ExcelExport {
    private String data;

    /**
     * @param data 行数据的 JSON 数组
     */
    public void setData(String data) {
        this.data = data;
    }

    @Override
    protected List<Map<String, Object>> getRows() {
        // Null or blank data gives a sheet with only the title row, with no attempt to parse it.
        if (data == null || data.trim().isEmpty()) {
            return new ArrayList<>();
        }
        return JsonHelper.getInstance().readValue(data, new TypeReference<List<Map<String, Object>>>() {});
    }
}
