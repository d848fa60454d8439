/*
 * Tests the console position controller: the manage pages, batch saves that create or update
 * positions and reject duplicate codes within an org, keyword paging, listing the users who hold a
 * position, deletion, and client and server exports. Positions are stored in the Store's
 * sysPosition table and found again by code through idOf.
 */
package ixrano.platform6.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import stub.backend.Store;

class ConsolePositionControllerTest extends UserFixtures
{
    private static final String POSITION = "/platform/console/position";

    /**
     * Returns the id of the first position with this code; get(0) throws when no such position
     * exists.
     */
    private String idOf(String code)
    {
        return (String) Store.find("sysPosition", Map.of("positionCode", code)).get(0).get("id");
    }

    @Test
    void managePositions() throws Exception
    {
        String a = unique("PA");
        String b = unique("PB");
        mvc.perform(get(POSITION + "/toSysPositionManage")).andExpect(view().name("avicit/platform6/console/position/consolePositionList"))
                .andExpect(request().attribute("url", "console/position"));
        mvc.perform(get(POSITION + "/toccSysPositionManage")).andExpect(view().name("avicit/platform6/bs3centralcontrol/position/consolePositionList"));
        // Save takes a JSON array of rows; an empty id creates a position, and the new row gets
        // the user's orgIdentity.
        mvc.perform(post(POSITION + "/operation/save").param("data", "[{\"id\":\"\",\"positionCode\":\"" + a + "\",\"positionName\":\"岗甲\"},"
                + "{\"id\":\"\",\"positionCode\":\"" + b + "\",\"positionName\":\"岗乙\"}]")).andExpect(jsonPath("$.flag").value("success"));
        assertEquals("ORG_ROOT", Store.get("sysPosition", idOf(a)).get("orgIdentity"));
        // keyWord is a JSON object; filtering on the unique code leaves one record.
        mvc.perform(get(POSITION + "/operation/getSysPositionsByPage").param("page", "1").param("rows", "10").param("keyWord", "{\"positionCode\":\"" + a + "\"}"))
                .andExpect(jsonPath("$.records").value(1)).andExpect(jsonPath("$.rows[0].positionName").value("岗甲"));
        // A second position with an existing code in the same org is rejected; the message names
        // the code and the org name, with two spaces after 岗位编码.
        mvc.perform(post(POSITION + "/operation/save").param("data", "[{\"id\":\"\",\"positionCode\":\"" + a + "\",\"positionName\":\"重复\"}]"))
                .andExpect(jsonPath("$.flag").value("failure")).andExpect(jsonPath("$.error").value("岗位编码  [" + a + "] 已在组织 [集团总部] 下存在,请重新填写。"));
        // Renaming b to a's code is also rejected, while saving b with its own code succeeds.
        mvc.perform(post(POSITION + "/operation/save").param("data", "[{\"id\":\"" + idOf(b) + "\",\"positionCode\":\"" + a + "\"}]")).andExpect(jsonPath("$.flag").value("failure"));
        mvc.perform(post(POSITION + "/operation/save").param("data", "[{\"id\":\"" + idOf(b) + "\",\"positionCode\":\"" + b + "\",\"positionName\":\"岗乙改\"}]"))
                .andExpect(jsonPath("$.flag").value("success"));
        assertEquals("岗乙改", Store.get("sysPosition", idOf(b)).get("positionName"));
        // A row with no "id" key at all fails, unlike a row with an empty id.
        mvc.perform(post(POSITION + "/operation/save").param("data", "[{\"positionCode\":\"" + unique("PN") + "\"}]")).andExpect(jsonPath("$.flag").value("failure"));
        // Delete takes a JSON array of position ids in the body.
        mvc.perform(post(POSITION + "/operation/delete").contentType(MediaType.APPLICATION_JSON).content("[\"" + idOf(a) + "\",\"" + idOf(b) + "\"]"))
                .andExpect(jsonPath("$.flag").value("success"));
        assertTrue(Store.find("sysPosition", Map.of("positionCode", a)).isEmpty());
    }

    @Test
    void usersHoldingAPosition() throws Exception
    {
        // insertNew returns the stored row, which includes its generated id.
        Map<String, Object> position = Store.insertNew("sysPosition", Map.of("positionCode", unique("PH"), "positionName", "岗丙", "orgIdentity", "ORG_ROOT"));
        String dept = newDept("岗位部", "-1");
        String holder = newUser(dept, "持岗人");
        newUser(dept, "无岗人");
        // Only the holder's department link gets the position, so the other user in the same
        // department must not be listed.
        Store.find("sysUserDeptPosition", Map.of("userId", holder)).get(0).put("positionId", position.get("id"));
        // The endpoint name is spelled "Postition"; it pages the users whose link row has this
        // position id.
        mvc.perform(post(POSITION + "/operation/togetSysUserByPostitionId/" + position.get("id")).param("page", "1").param("rows", "10"))
                .andExpect(jsonPath("$.records").value(1)).andExpect(jsonPath("$.rows[0].id").value(holder));
        // A name keyword that matches no holder gives zero records.
        mvc.perform(post(POSITION + "/operation/togetSysUserByPostitionId/" + position.get("id")).param("page", "1").param("rows", "10").param("keyWord", "{\"name\":\"别人\"}"))
                .andExpect(jsonPath("$.records").value(0));
    }

    @Test
    void exportPositions() throws Exception
    {
        String code = unique("PE");
        Store.insertNew("sysPosition", Map.of("positionCode", code, "positionName", "导出岗", "orgIdentity", "ORG_ROOT"));
        String fields = "[{\"name\":\"positionCode\",\"label\":\"岗位编码\"},{\"name\":\"positionName\",\"label\":\"岗位名称\"}]";
        // The client export strips HTML: for the span, its title attribute C1 replaces the visible
        // text C.
        List<List<String>> client = sheet(get(POSITION + "/exportClient").param("dataGridFields", fields)
                .param("datas", "[{\"positionCode\":\"<span title=\\\"C1\\\">C</span>\",\"positionName\":\"甲\"}]"));
        assertEquals(Arrays.asList(Arrays.asList("岗位编码", "岗位名称"), Arrays.asList("C1", "甲")), client);
        List<List<String>> server = sheet(get(POSITION + "/exportServer").param("dataGridFields", fields).param("hasRowNum", "false"));
        // Other tests leave positions in the store, so the check looks for this row instead of
        // comparing the whole sheet.
        assertTrue(server.contains(Arrays.asList(code, "导出岗")), server.toString());
    }
}
