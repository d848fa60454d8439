/*
 * Converts a list of objects into the map rows that ServerExcelExport exports.
 */
package ixrano.platform6.core.excel.export.datasource;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 服务端导出的数据源：把对象行转为 Map 行，日期写成本地时间 yyyy-MM-dd HH:mm:ss.
 */
public class DefaultTypeReferenceDataSource<T> {
    private List<T> data = new ArrayList<>();

    public void setData(List<T> data) {
        this.data = data;
    }

    public List<Map<String, Object>> getRows() {
        // A fresh mapper and SimpleDateFormat are made on every call, so no format instance is
        // shared; the JVM default zone replaces Jackson's default UTC, so times come out as local
        // time.
        ObjectMapper mapper = new ObjectMapper().setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).setTimeZone(TimeZone.getDefault());
        return mapper.convertValue(data, new TypeReference<List<Map<String, Object>>>() {});
    }
}
