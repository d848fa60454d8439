/*
 * Checks the grid, save and delete endpoints for import column fields and sheet-table relations
 * through MockMvc, starting from rows already present in the back-end for SHEET1, SHEET2 and
 * EXCEL1. Responses are parsed with json, and column pulls one field from each grid row in row
 * order, so sort order and edits can be compared as lists.
 */
package ixrano.platform6.msystem.imp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ixrano.platform6.ConsoleTestBase;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Jobs 11 and 12: the column fields of the sheets SHEET1/SHEET2 and the sheet-table relations of
 * the Excel imports EXCEL1/EXCEL2 (start rows).
 */
class ImpSettingsTest extends ConsoleTestBase
{
    /**
     * Controller prefixes for the column-field and the sheet-table endpoints.
     */
    private static final String COLUMNS = "/platform/platform6/msystem/imp/sysimpcolumnfiledres/sysImpColumnFiledResController/operation/";
    private static final String SHEETS = "/platform/platform6/msystem/imp/sysimpsheettableres/sysImpSheetTableResController/operation/";

    private Map<String, Object> json(MockHttpServletRequestBuilder request) throws Exception
    {
        return new ObjectMapper().readValue(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8), Map.class);
    }

    /**
     * This is an unchecked cast of the rows array, and a null is kept wherever a row lacks the
     * field.
     */
    private List<Object> column(Map<String, Object> grid, String field)
    {
        return ((List<Map<String, Object>>) grid.get("rows")).stream().map(r -> r.get(field)).collect(Collectors.toList());
    }

    @Test
    void editsSheetColumnFields() throws Exception
    {
        // The builder is kept and performed again after each edit, so the same sorted page for
        // SHEET1 is re-read.
        MockHttpServletRequestBuilder sheet1 = post(COLUMNS + "getSysImpColumnFiledRessByPage").param("page", "1").param("rows", "10")
                .param("excelId", "SHEET1").param("sidx", "field").param("sord", "asc");
        assertEquals(List.of("LOGIN_NAME", "NAME"), column(json(sheet1), "field"));
        // Without an excelId, the grid answers an empty map instead of an empty page.
        assertEquals(Map.of(), json(post(COLUMNS + "getSysImpColumnFiledRessByPage").param("page", "1").param("rows", "10")));

        // Updates are partial: COL1 changes its description and length, and COL2 changes only
        // required. The following assertions show that 姓名 and 100 stay as they were.
        String data = "[{\"id\":\"COL1\",\"fieldDesc\":\"账号\",\"vcharlength\":\"64\"},{\"id\":\"COL2\",\"required\":\"N\"}]";
        assertEquals(Map.of("flag", "success"), json(post(COLUMNS + "save").param("data", data)));
        assertEquals(List.of("账号", "姓名"), column(json(sheet1), "fieldDesc"));
        assertEquals(List.of("64", "100"), column(json(sheet1), "vcharlength"));
        // A row with an empty id is not inserted; the whole save answers failure.
        assertEquals("failure", json(post(COLUMNS + "save").param("data", "[{\"id\":\"\",\"field\":\"NEW\"}]")).get("flag"));

        // Deleting COL3 leaves SHEET2 with no records.
        assertEquals(Map.of("flag", "success"), json(post(COLUMNS + "delete").contentType(MediaType.APPLICATION_JSON).content("[\"COL3\"]")));
        assertEquals(0, json(post(COLUMNS + "getSysImpColumnFiledRessByPage").param("excelId", "SHEET2")).get("records"));
    }

    @Test
    void editsSheetTableRelations() throws Exception
    {
        MockHttpServletRequestBuilder excel1 = post(SHEETS + "getSysImpSheetTableRessByPage").param("page", "1").param("rows", "10")
                .param("excelId", "EXCEL1").param("sidx", "tableName").param("sord", "asc");
        assertEquals(List.of("SYS_DEPT", "SYS_USER"), column(json(excel1), "tableName"));
        // With no parameters at all, the grid again answers an empty map.
        assertEquals(Map.of(), json(post(SHEETS + "getSysImpSheetTableRessByPage")));

        // Unlike column fields, relations treat an empty id as an insert: SYS_ROLE is added, and
        // ST1 is renamed from SYS_USER to SYS_USER_INFO.
        String data = "[{\"id\":\"ST1\",\"tableName\":\"SYS_USER_INFO\"},{\"id\":\"\",\"excelId\":\"EXCEL1\",\"sheetName\":\"角色\",\"tableName\":\"SYS_ROLE\"}]";
        assertEquals(Map.of("flag", "success"), json(post(SHEETS + "save").param("data", data)));
        assertEquals(List.of("SYS_DEPT", "SYS_ROLE", "SYS_USER_INFO"), column(json(excel1), "tableName"));
        // An empty data string answers success without changing any row.
        assertEquals(Map.of("flag", "success"), json(post(SHEETS + "save").param("data", "")));
    }
}
