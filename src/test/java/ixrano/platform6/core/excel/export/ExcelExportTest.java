/*
 * Exports two Entry rows through ServerExcelExport with a row-number column, one excluded column,
 * headers given as JSON and a formatField callback, then reads the sheet back as cell strings to
 * check header text, column order, values and row count.
 */
package ixrano.platform6.core.excel.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ixrano.platform6.core.excel.export.datasource.DefaultTypeReferenceDataSource;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.Test;

class ExcelExportTest
{
    /** a row object as the server side hands it over */
    public static class Entry
    {
        public String title;
        public Date time;
        public String hidden;
    }

    @Test
    void rowsFollowTheHeadersWithRowNumbersAndFormattedDates() throws Exception
    {
        Entry entry = new Entry();
        entry.title = "登录";
        entry.time = new Date(0);
        entry.hidden = "x";
        DefaultTypeReferenceDataSource<Entry> source = new DefaultTypeReferenceDataSource<Entry>();
        // The second Entry has every field null, to show an empty date cell and the callback's
        // fallback text.
        source.setData(Arrays.asList(entry, new Entry()));
        ServerExcelExport export = new ServerExcelExport();
        export.setSheetName("日志");
        export.setHasRowNum(true);
        // hidden appears in the headers but is excluded here, so the header row has three cells,
        // not four.
        export.setUnexportColumn("hidden");
        // title has no label, so its header falls back to the name "title", as row 0 shows.
        export.setDataGridHeaders("[{\"name\":\"time\",\"label\":\"时间\"},{\"name\":\"title\"},{\"name\":\"hidden\",\"label\":\"隐藏\"}]");
        // The callback replaces only a null title with "无"; every other field passes through, so
        // the null time of the second row stays an empty cell.
        export.setFormatField((header, data, field) -> "title".equals(field) && data.get(field) == null ? "无" : data.get(field));
        export.setExportDataSource(source);

        Workbook workbook = export.exportData();
        Sheet sheet = workbook.getSheet("日志");
        // Formatted in the JVM's default time zone, so the check holds only if the export uses
        // this pattern and zone for Date cells.
        String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(0));
        assertEquals(Arrays.asList("序号", "时间", "title"), cells(sheet, 0));
        // Row numbers read back as "1.0" and "2.0" because they are numeric cells and
        // Cell.toString prints numbers as doubles.
        assertEquals(Arrays.asList("1.0", time, "登录"), cells(sheet, 1));
        assertEquals(Arrays.asList("2.0", "", "无"), cells(sheet, 2));
        assertEquals(3, sheet.getPhysicalNumberOfRows());
    }

    private static List<String> cells(Sheet sheet, int row)
    {
        List<String> cells = new java.util.ArrayList<String>();
        sheet.getRow(row).forEach(cell -> cells.add(cell.toString()));
        return cells;
    }
}
