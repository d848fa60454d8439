/*
 * Drives the data-permission rule and data-permission log controllers through MockMvc against the
 * in-memory Store, checking views, model attributes, JSON flags, paging, sorting, keyword filters
 * and how codes are turned into labels. The @BeforeEach method empties both tables, so counts such
 * as records=2 and the expected sort orders hold whatever order the tests run in. saveRule and
 * saveLog post a JSON "data" parameter and insist on success, so they serve both as setup and as a
 * check. The last test points the back-end host property at a local HTTP server that answers every
 * request with retCode 500, and expects every write to report flag "failure".
 */
package ixrano.platform6.sysdatapermissions;

import static org.hamcrest.Matchers.contains;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import ixrano.platform6.ConsoleTestBase;
import ixrano.platform6.api.sysdatapermissions.sysdatapermissionsdefrule.dto.SysDataPermissionsDefRuleDTO;
import ixrano.platform6.api.sysdatapermissions.sysdatapermissionslog.dto.SysDataPermissionsLogDTO;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import com.sun.net.httpserver.HttpServer;

import stub.backend.Store;

/** Jobs 13–15: data-permission rules, the rule picker, the data-permission log. */
class SysDataPermissionsTest extends ConsoleTestBase
{
    /**
     * Ends in a slash so operation paths can be appended directly; the manage page's "url"
     * attribute is this path without its leading slash, followed by "operation/".
     */
    private static final String RULE = "/platform/platform6/msystem/sysdatapermissions/sysdatapermissionsdefrule/sysDataPermissionsDefRuleController/";

    private static final String RULE_VIEW = "avicit/platform6/console/sysdatapermissions/sysdatapermissionsdefrule/SysDataPermissionsDefRule";

    private static final String LOG = "/platform/platform6/msystem/sysdatapermissions/sysdatapermissionslog/";

    private static final String LOG_VIEW = "avicit/platform6/console/sysdatapermissions/sysdatapermissionslog/SysDataPermissionsLog";

    @BeforeEach
    void noRulesNorLog()
    {
        // Without this, rows saved by another test would change the record counts and sort orders
        // asserted below.
        Store.rows("sysDataPermissionsDefRule").clear();
        Store.rows("sysDataPermissionsLog").clear();
    }

    @Test
    void manageRules() throws Exception
    {
        // The "url" model attribute keeps the whole controller path (minus the leading slash),
        // unlike the log page, whose url starts at "platform6".
        mvc.perform(get(RULE + "toSysDataPermissionsDefRuleManage")).andExpect(view().name(RULE_VIEW + "Manage"))
                .andExpect(model().attribute("url", RULE.substring(1) + "operation/"));
        // The literal id "null" asks for an empty Add form, so no DTO may be placed in the model.
        mvc.perform(get(RULE + "operation/Add/null")).andExpect(view().name(RULE_VIEW + "Add")).andExpect(model().attributeDoesNotExist("sysDataPermissionsDefRuleDTO"));
        // These two rules carry opposite matchSymbol and state codes so that the list check below
        // sees both labels of each code.
        saveRule("{\"ruleName\":\"本部门\",\"matchSymbol\":\"0\",\"state\":\"0\"}");
        saveRule("{\"ruleName\":\"本人\",\"matchSymbol\":\"1\",\"state\":\"1\"}");
        // Malformed JSON must come back as flag "failure" and add no row; the records=2 check that
        // follows depends on that.
        mvc.perform(post(RULE + "operation/save").param("data", "{not json")).andExpect(jsonPath("$.flag").value("failure"));

        // With sidx=stateName and sord=desc the state-1 rule (本人) comes before the state-0 one;
        // codes come back as labels: matchSymbol 1→且, 0→或, state 1→停用, 0→启用.
        mvc.perform(post(RULE + "operation/getSysDataPermissionsDefRulesByPage").param("page", "1").param("rows", "10").param("sidx", "stateName").param("sord", "desc"))
                .andExpect(jsonPath("$.records").value(2)).andExpect(jsonPath("$.rows[*].ruleName", contains("本人", "本部门")))
                .andExpect(jsonPath("$.rows[*].matchSymbol", contains("且", "或"))).andExpect(jsonPath("$.rows[*].state", contains("停用", "启用")));
        // In the manage list keyWord is a JSON object; 部门 is a substring of 本部门 only, so exactly
        // one row is left.
        mvc.perform(post(RULE + "operation/getSysDataPermissionsDefRulesByPage").param("keyWord", "{\"ruleName\":\"部门\"}"))
                .andExpect(jsonPath("$.rows[*].ruleName", contains("本部门")));

        // The generated id is read back from the Store because the test never supplied one.
        String id = (String) Store.find("sysDataPermissionsDefRule", Map.of("ruleName", "本人")).get(0).get("id");
        // The Edit view exposes the DTO under "sysDataPermissionsDefRuleDTO", so the test takes it
        // from the ModelAndView and checks its fields.
        SysDataPermissionsDefRuleDTO rule = (SysDataPermissionsDefRuleDTO) mvc.perform(get(RULE + "operation/Edit/" + id)).andExpect(view().name(RULE_VIEW + "Edit"))
                .andReturn().getModelAndView().getModel().get("sysDataPermissionsDefRuleDTO");
        assertEquals("本人", rule.getRuleName());
        // Delete takes a JSON array of ids as the request body, not a request parameter.
        mvc.perform(post(RULE + "operation/delete").contentType(MediaType.APPLICATION_JSON).content("[\"" + id + "\"]")).andExpect(jsonPath("$.flag").value("success"));
        // An empty id array still answers success and removes nothing, so two saved minus one
        // deleted leaves the count at 1.
        mvc.perform(post(RULE + "operation/delete").contentType(MediaType.APPLICATION_JSON).content("[]")).andExpect(jsonPath("$.flag").value("success"));
        assertEquals(1, Store.rows("sysDataPermissionsDefRule").size());
    }

    @Test
    void thePickerListsEnabledRules() throws Exception
    {
        // Two enabled rules (state 0) and one disabled rule; the picker must show only the first
        // two, in the order they were saved.
        saveRule("{\"ruleName\":\"本部门\",\"matchSymbol\":\"0\",\"state\":\"0\"}");
        saveRule("{\"ruleName\":\"本人\",\"matchSymbol\":\"1\",\"state\":\"0\"}");
        saveRule("{\"ruleName\":\"停用\",\"matchSymbol\":\"1\",\"state\":\"1\"}");
        // The picker sits outside the "operation/" path and is called with GET; it uses the same
        // matchSymbol labels as the manage list.
        mvc.perform(get(RULE + "getEffectiveRulesByPage").param("page", "1").param("rows", "10")).andExpect(jsonPath("$.rows[*].ruleName", contains("本部门", "本人")))
                .andExpect(jsonPath("$.rows[*].matchSymbol", contains("或", "且")));
        // Here keyWord is a plain string, not the JSON object the manage list takes.
        mvc.perform(get(RULE + "getEffectiveRulesByPage").param("keyWord", "本人")).andExpect(jsonPath("$.records").value(1));
    }

    @Test
    void saveCreatesInTheUsersOrgOrUpdatesByTheId() throws Exception
    {
        // A rule saved without an id is created with the logged-in user's orgIdentity, ORG_ROOT.
        saveRule("{\"ruleName\":\"本部门\",\"matchSymbol\":\"0\",\"state\":\"0\"}");
        // Holds the stored map itself; the assertions after the update read this same object, so
        // the update has to change it in place.
        Map<String, Object> rule = Store.rows("sysDataPermissionsDefRule").get(0);
        assertEquals("ORG_ROOT", rule.get("orgIdentity"));
        // A partial update that sends only id and state; ruleName is not sent and must keep its
        // value.
        saveRule("{\"id\":\"" + rule.get("id") + "\",\"state\":\"1\"}");
        // Still one row, which shows that an id leads to an update and not to a second insert.
        assertEquals(1, Store.rows("sysDataPermissionsDefRule").size());
        assertEquals("1", rule.get("state"));
        assertEquals("本部门", rule.get("ruleName"));
    }

    @Test
    void manageTheDataPermissionLog() throws Exception
    {
        // The log page's url is LOG with "/platform/" removed, plus "operation/", unlike the rule
        // page, which keeps the whole path.
        mvc.perform(get(LOG + "toSysDataPermissionsLogManage")).andExpect(view().name(LOG_VIEW + "Manage"))
                .andExpect(model().attribute("url", "platform6/msystem/sysdatapermissions/sysdatapermissionslog/operation/"));
        mvc.perform(get(LOG + "operation/Add/null")).andExpect(view().name(LOG_VIEW + "Add"));
        // The three executeTime values differ so the descending sort below has a fixed order; the
        // third executor, "nobody", matches no user.
        saveLog("{\"executor\":\"admin\",\"executeTime\":\"2026-12-01\",\"content\":\"查询订单\"}");
        saveLog("{\"executor\":\"admin\",\"executeTime\":\"2026-12-02\",\"content\":\"查询用户\"}");
        saveLog("{\"executor\":\"nobody\",\"executeTime\":\"2026-11-30\",\"content\":\"已删用户\"}");
        // A save with no "data" parameter at all must fail.
        mvc.perform(post(LOG + "operation/save")).andExpect(jsonPath("$.flag").value("failure"));
        // A log saved without an id gets the user's orgIdentity, like a rule does.
        assertEquals("ORG_ROOT", Store.rows("sysDataPermissionsLog").get(0).get("orgIdentity"));

        // Sorted by executeTime desc gives 查询用户, 查询订单, 已删用户; a known login is shown as
        // 系统管理员【admin】, while an unknown login such as "nobody" is returned as it was saved.
        mvc.perform(post(LOG + "operation/getSysDataPermissionsLogsByPage").param("page", "1").param("rows", "10").param("sidx", "executeTime").param("sord", "desc"))
                .andExpect(jsonPath("$.rows[*].content", contains("查询用户", "查询订单", "已删用户"))).andExpect(jsonPath("$.rows[0].executor").value("系统管理员【admin】"))
                .andExpect(jsonPath("$.rows[2].executor").value("nobody"));
        String id = (String) Store.find("sysDataPermissionsLog", Map.of("content", "查询用户")).get(0).get("id");
        // Updates only the content of the newest log, keeping its executor.
        saveLog("{\"id\":\"" + id + "\",\"content\":\"查询用户表\"}");
        // Only the edited row contains 用户表, so the JSON keyword filter returns one record.
        mvc.perform(post(LOG + "operation/getSysDataPermissionsLogsByPage").param("keyWord", "{\"content\":\"用户表\"}")).andExpect(jsonPath("$.records").value(1));
        SysDataPermissionsLogDTO log = (SysDataPermissionsLogDTO) mvc.perform(get(LOG + "operation/Edit/" + id)).andExpect(view().name(LOG_VIEW + "Edit"))
                .andReturn().getModelAndView().getModel().get("sysDataPermissionsLogDTO");
        // The Edit DTO keeps the raw login "admin", not the display form that the list shows.
        assertEquals("admin", log.getExecutor());

        mvc.perform(post(LOG + "operation/delete").contentType(MediaType.APPLICATION_JSON).content("[\"" + id + "\"]")).andExpect(jsonPath("$.flag").value("success"));
        // An empty delete list is a successful no-op, just as it is for rules.
        mvc.perform(post(LOG + "operation/delete").contentType(MediaType.APPLICATION_JSON).content("[]")).andExpect(jsonPath("$.flag").value("success"));
        // Clear is mapped to POST only; a GET answers 405 and the two rows left after the delete
        // stay, as the count check shows.
        mvc.perform(get(LOG + "operation/clear")).andExpect(status().isMethodNotAllowed());
        assertEquals(2, Store.rows("sysDataPermissionsLog").size());
        // A POST to clear empties the whole log table.
        mvc.perform(post(LOG + "operation/clear")).andExpect(jsonPath("$.flag").value("success"));
        assertEquals(0, Store.rows("sysDataPermissionsLog").size());
    }

    /** A save, update, delete or clear that the back-end refuses is a failure */
    @Test
    void whatTheBackEndRefusesFails() throws Exception
    {
        // Port 0 lets the OS pick a free port, which is read back through getAddress() when the
        // property is set.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", ex -> {
            // The HTTP status is 200 while the body carries retCode 500, so "failure" must come
            // from reading retCode and not from the HTTP status.
            byte[] answer = "{\"retCode\":\"500\",\"errorDesc\":\"refused\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            // Closing the exchange ends the response so the caller is not left waiting for more
            // body bytes.
            ex.close();
        });
        refusing.start();
        // The test relies on this system property being read when each back-end call is made, so
        // that every request made after this point reaches the refusing server.
        System.setProperty("rest.host.rowdataauthorization", "http://127.0.0.1:" + refusing.getAddress().getPort());
        try
        {
            // Each of the two save paths is tried once without an id (create) and once with an id
            // (update).
            for (String url : List.of(RULE, LOG))
            {
                mvc.perform(post(url + "operation/save").param("data", "{}")).andExpect(jsonPath("$.flag").value("failure"));
                mvc.perform(post(url + "operation/save").param("data", "{\"id\":\"1\"}")).andExpect(jsonPath("$.flag").value("failure"));
            }
            // Delete and clear exist only on the log controller, so only those are tried there.
            mvc.perform(post(LOG + "operation/delete").contentType(MediaType.APPLICATION_JSON).content("[\"1\"]")).andExpect(jsonPath("$.flag").value("failure"));
            mvc.perform(post(LOG + "operation/clear")).andExpect(jsonPath("$.flag").value("failure"));
        }
        finally
        {
            // Runs even when an expectation fails, so later tests do not inherit the refusing
            // host; stop(0) shuts the server down without waiting.
            System.clearProperty("rest.host.rowdataauthorization");
            refusing.stop(0);
        }
    }

    private void saveRule(String data) throws Exception
    {
        // Fails the test at once if setup data could not be saved, rather than at a later count.
        mvc.perform(post(RULE + "operation/save").param("data", data)).andExpect(jsonPath("$.flag").value("success"));
    }

    private void saveLog(String data) throws Exception
    {
        mvc.perform(post(LOG + "operation/save").param("data", data)).andExpect(jsonPath("$.flag").value("success"));
    }
}
