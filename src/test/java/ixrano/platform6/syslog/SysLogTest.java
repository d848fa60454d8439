/*
 * Exercises the system-log pages: listing and filtering the current log, counting rows against a
 * threshold taken from profile options, archiving the log into a new table, and exporting rows to
 * .xls or to a zip of .xls files. Before each test the log is cut down to its last row (this
 * test's login), and one role export is performed, which logs an operation; so every test starts
 * with exactly two rows, the operation first and the login second in the newest-first listing.
 * COLUMNS is used both for that role export and for the syslog exports. Some tests change
 * profile-option rows and archive tables in the shared Store.
 */
package ixrano.platform6.syslog;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import ixrano.platform6.ConsoleTestBase;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stub.backend.Store;

/** Jobs 16–18: the system log, its archives and its export. */
class SysLogTest extends ConsoleTestBase
{
    /**
     * The four columns appear in exported sheets from cell 1 onward; cell 0 holds another column,
     * so 时间 lands in cell 1.
     */
    private static final String COLUMNS = "[{\"name\":\"syslogTime\",\"label\":\"时间\"},{\"name\":\"syslogType\",\"label\":\"类型\"},"
            + "{\"name\":\"content\",\"label\":\"内容\"},{\"name\":\"sysApplicationId\",\"label\":\"应用\"}]";

    /** The current log holds this test's login only, with one operation done after it */
    @BeforeEach
    void oneLoginAndOneOperation() throws Exception
    {
        List<Map<String, Object>> log = Store.rows("sysLog");
        // subList(0, size - 1).clear() drops every row but the last; this needs at least one row
        // to be present, or subList rejects the negative bound.
        log.subList(0, log.size() - 1).clear();
        // The role export is logged as an operation, giving the second row, titled 角色管理.
        mvc.perform(post("/platform/console/role/exportClient").param("dataGridFields", COLUMNS)).andExpect(status().isOk());
    }

    @Test
    void browseTheLogWhatTheConsoleDid() throws Exception
    {
        mvc.perform(get("/platform/syslog/sysloginfo")).andExpect(view().name("ixrano/platform6/modules/system/syslog/syslog"))
                .andExpect(request().attribute("m", false)).andExpect(request().attribute("d", "1"));
        // The log-type lookup for application 1 maps code 1 to 登录日志 and code 2 to 操作日志.
        mvc.perform(get("/platform/syslog/initSysLogType/1")).andExpect(jsonPath("$[*].lookupCode", contains("1", "2")))
                .andExpect(jsonPath("$[*].lookupName", contains("登录日志", "操作日志")));
        // The path segments are the application id and the table, with -1 meaning the current log;
        // rows come newest first, so row 0 is the export and row 1 the login.
        mvc.perform(get("/platform/syslog/getSysLogDataByPage/1/-1").param("page", "1").param("rows", "10")).andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.rows[0].title").value("角色管理")).andExpect(jsonPath("$.rows[0].syslogType").value("操作日志"))
                .andExpect(jsonPath("$.rows[0].syslogUsername").value("admin")).andExpect(jsonPath("$.rows[1].content").value("登录成功"))
                .andExpect(jsonPath("$.rows[1].syslogType").value("登录日志"));
        // The "param" filter with syslogType 1 keeps only the login row, titled 登录.
        mvc.perform(get("/platform/syslog/getSysLogDataByPage/1/-1").param("page", "1").param("rows", "10").param("param", "{\"syslogType\":\"1\"}"))
                .andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.rows[0].title").value("登录"));
        // A non-numeric application id gives an empty page with total 0 rather than an error.
        mvc.perform(get("/platform/syslog/getSysLogDataByPage/gg/-1")).andExpect(jsonPath("$.total").value(0)).andExpect(jsonPath("$.rows", hasSize(0)));

        // An unknown logTable gives total 0 and leaves out the threshold field.
        mvc.perform(get("/platform/syslog/sysLogCount").param("logTable", "SYS_LOG_X")).andExpect(jsonPath("$.total").value(0)).andExpect(jsonPath("$.threshold").doesNotExist());
        // Removing both the option and its values makes the threshold fall back to
        // Integer.MAX_VALUE in the next call.
        Store.rows("sysProfileOptionValue").removeIf(value -> "THRESHOLD".equals(value.get("sysProfileOptionsId")));
        Store.rows("sysProfileOption").removeIf(option -> "THRESHOLD".equals(option.get("id")));
        mvc.perform(get("/platform/syslog/sysLogCount")).andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.threshold").value(Integer.MAX_VALUE));
        // Puts a threshold option back so the next call takes the configured path; a level-1 value
        // of 3 is reported as 30000.
        Store.insert("sysProfileOption", Map.of("id", "THRESHOLD", "profileOptionCode", "PLATFORM_SYSLOG_THRESHOLD"));
        Store.insert("sysProfileOptionValue", Map.of("sysProfileOptionsId", "THRESHOLD", "profileLevelCode", "1", "profileValue", "3"));
        mvc.perform(get("/platform/syslog/sysLogCount").param("appId", "1")).andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.threshold").value(30000));
    }

    @Test
    void archivingMovesTheCurrentLogIntoANewListedTable() throws Exception
    {
        // Emptied first so that the archive created below is the only stored one.
        Store.rows("sysLogArchived").clear();
        // With no archives stored and no appId, the list is empty.
        mvc.perform(get("/platform/syslog/getSysLogArchived")).andExpect(jsonPath("$.json", hasSize(0)));
        // Taken before archiving because the archive empties the current log; the copy keeps the
        // same row maps for the equality check.
        List<Map<String, Object>> before = List.copyOf(Store.rows("sysLog"));

        mvc.perform(get("/platform/syslog/archiveLog/1")).andExpect(jsonPath("$.flag").value("success"));
        // With appId the list holds the new archive followed by a pseudo-entry, table "-1" named
        // 当前日志, which stands for the current log.
        mvc.perform(get("/platform/syslog/getSysLogArchived").param("appId", "1")).andExpect(jsonPath("$.json", hasSize(2)))
                .andExpect(jsonPath("$.json[1].archiveTableName").value("-1")).andExpect(jsonPath("$.json[1].archiveName").value("当前日志"));
        // The archive table name is generated, so it is read from the archive list; its rows must
        // equal the snapshot, meaning the rows were moved unchanged.
        String table = (String) Store.rows("sysLogArchived").get(0).get("archiveTableName");
        assertEquals(before, Store.rows(table));
        mvc.perform(get("/platform/syslog/getSysLogDataByPage/1/-1")).andExpect(jsonPath("$.total").value(0));
        // The same page endpoint reads an archive when its table name takes the place of -1.
        mvc.perform(get("/platform/syslog/getSysLogDataByPage/1/" + table)).andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.rows[*].content", hasItem("登录成功")));
    }

    @Test
    void exportTheRowsOfThePageOrOfTheLog() throws Exception
    {
        String rows = mvc.perform(get("/platform/syslog/getSysLogDataByPage/1/-1")).andReturn().getResponse().getContentAsString();
        // Cuts the rows array out of the page JSON, from the first '[' to the last ']', and posts
        // it back as "datas"; this relies on rows being the outermost array in the response.
        rows = rows.substring(rows.indexOf('['), rows.lastIndexOf(']') + 1);
        // The file name travels URL-encoded as UTF-8 in Content-Disposition, followed by the .xls
        // suffix.
        Sheet client = sheet(mvc.perform(post("/platform/syslog/exportClient").param("dataGridFields", COLUMNS).param("datas", rows).param("fileName", "日志"))
                .andExpect(header().string("Content-Disposition", containsString("%E6%97%A5%E5%BF%97.xls"))).andReturn().getResponse()
                .getContentAsByteArray());
        // The server export reads the log rows itself; only the column list and total are sent.
        Sheet server = sheet(mvc.perform(post("/platform/syslog/exportServer").param("dataGridFields", COLUMNS).param("total", "2")).andReturn().getResponse()
                .getContentAsByteArray());
        for (Sheet sheet : List.of(client, server))
        {
            // Zero-based: a header row plus two data rows gives a last row number of 2.
            assertEquals(2, sheet.getLastRowNum());
            assertEquals("时间", sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals("操作日志", sheet.getRow(1).getCell(2).getStringCellValue());
            assertEquals("登录成功", sheet.getRow(2).getCell(3).getStringCellValue());
            // The sysApplicationId cell shows the application's name instead of its id.
            assertEquals("平台管理控制台", sheet.getRow(2).getCell(4).getStringCellValue());
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            // Only the yyyy-MM-dd prefix is compared, since the time part depends on when the
            // login happened.
            assertTrue(sheet.getRow(2).getCell(1).getStringCellValue().startsWith(today));
        }

        // With a total of 70000 the answer is a zip named from fileName rather than a bare .xls.
        byte[] zip = mvc.perform(post("/platform/syslog/exportServer").param("dataGridFields", COLUMNS).param("total", "70000").param("fileName", "log"))
                .andExpect(header().string("Content-Disposition", containsString("log.zip"))).andReturn().getResponse().getContentAsByteArray();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip)))
        {
            // The entry name gives the range of rows it holds, 1 to 2, which are the only two real
            // rows.
            assertEquals("ExportSysLog-from[1]to[2].xls", in.getNextEntry().getName());
            assertEquals(2, sheet(in.readAllBytes()).getLastRowNum());
        }
        // Exporting an unknown log table answers 204 No Content.
        mvc.perform(post("/platform/syslog/exportServer").param("logTable", "SYS_LOG_NONE")).andExpect(status().isNoContent());
    }

    private static Sheet sheet(byte[] xls) throws Exception
    {
        try (HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(xls)))
        {
            // Reads the bytes as an HSSF (.xls) workbook and returns its first sheet.
            return workbook.getSheetAt(0);
        }
    }
}
