package stub.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Paths of row-level data authorization and the logs: table relationships (sysDbRelationship), data-permission
 * rules (sysDataPermissionsDefRule), the data-permission log (sysDataPermissionsLog), the system log (sysLog, written
 * by commonrecordlog) with its archives (each a table of its own, listed in sysLogArchived).
 */
final class LogRoutes {

    private static final String RELATION = "/api/sysdbrelationship/SysDbRelationshipRest";
    private static final String RULE = "/api/platform6/msystem/sysdatapermissions/SysDataPermissionsDefRuleRest/";
    private static final String DPLOG = "/api/platform6/msystem/sysdatapermissions/SysDataPermissionsLogRest/";
    private static final String SYSLOG = "/api/platform6/syslog/SysLog/";

    /** Log-type codes (PlatformConstant.logTypeMap): "1" the login, "2" any other operation. */
    static final String LOGIN_TYPE = "1";
    static final String OPERATION_TYPE = "2";

    private LogRoutes() {
    }

    static void register() {
        String rel = "sysDbRelationship";
        Backend.route("POST", RELATION + "/searchSysDbRelationshipByPage/v1", c -> search(c, rel, false));
        Backend.route("POST", RELATION + "/searchSysDbRelationshipByPageOr/v1", c -> search(c, rel, true));
        Backend.route("POST", RELATION + "/insertOrUpdateSysDbRelationship", c -> {
            int count = 0;
            for (Object row : c.list()) {
                @SuppressWarnings("unchecked")
                Map<String, Object> dto = (Map<String, Object>) row;
                count++;
                if (str(dto.get("id")).isEmpty() || Store.update(rel, dto) == null) {
                    Store.insert(rel, dto);
                }
            }
            return count;
        });
        Backend.route("POST", RELATION + "/deleteSysDbRelationshipByIds", c -> String.valueOf(deleteAll(rel, c.list())));
        Backend.route("POST", RELATION + "/findRelationshipDtosByTableId", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : Store.rows(rel)) {
                if (str(row.get("tableId")).equals(c.text())) {
                    rows.add(row);
                }
            }
            return rows;
        });
        Backend.route("POST", RELATION + "/deleteById/v1", c -> String.valueOf(Store.delete(rel, c.text())));

        String rule = "sysDataPermissionsDefRule";
        Backend.route("POST", RULE + "searchByPage/v1", c -> search(c, rule, false));
        Backend.route("POST", RULE + "searchByPageOr/v1", c -> search(c, rule, true));
        Backend.route("GET", RULE + "get/v1/{id}", c -> Store.get(rule, c.var("id")));
        Backend.route("POST", RULE + "save/v1", c -> Store.insertNew(rule, c.map()).get("id"));
        Backend.route("POST", RULE + "updateSensitive/v1", c -> Store.update(rule, c.map()) == null ? 0 : 1);
        Backend.route("POST", RULE + "deleteSysDataPermissionsDefRuleByIds/v1", c -> deleteAll(rule, (List<?>) c.value("dto1")));

        String dplog = "sysDataPermissionsLog";
        Backend.route("POST", DPLOG + "searchSysDataPermissionsLogByPage/v1", c -> search(c, dplog, false));
        Backend.route("POST", DPLOG + "searchSysDataPermissionsLogByPageOr/v1", c -> search(c, dplog, true));
        Backend.route("GET", DPLOG + "get/v1/{id}", c -> Store.get(dplog, c.var("id")));
        // The console reads these two answers as a QueryRespBean: none is given.
        Backend.route("POST", DPLOG + "save/v1", c -> {
            Store.insertNew(dplog, c.map());
            return null;
        });
        Backend.route("POST", DPLOG + "updateSensitive/v1", c -> {
            Store.update(dplog, c.map());
            return null;
        });
        Backend.route("POST", DPLOG + "toDeleteSysDataPermissionsLogDTO/v1", c -> deleteAll(dplog, (List<?>) c.value("dto1")));
        Backend.route("GET", DPLOG + "clearAllData/v1", c -> {
            Store.rows(dplog).clear();
            return null;
        });

        sysLog();
    }

    private static void sysLog() {
        Backend.route("POST", SYSLOG + "getPageList/{appId}/{logTable}/v1", c -> {
            // dto1: the page's criteria as JSON text, each non-empty field contained in the row's
            Map<String, Object> criteria = str(c.value("dto1")).isBlank() ? Map.of()
                    : Backend.JSON.readValue(str(c.value("dto1")), Map.class);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : logTable(c.var("logTable"))) {
                if (c.var("appId").equals(row.get("sysApplicationId")) && fits(row, criteria, true, false)) {
                    rows.add(row);
                }
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> page = (Map<String, Object>) c.map("dto3").get("pageParameter");
            return Store.page(Store.sort(rows, " SYSLOG_TIME desc"), page);
        });
        Backend.route("POST", SYSLOG + "insertWebserviceLog/{appId}/v1", c -> {
            Map<String, Object> log = new LinkedHashMap<>();
            log.put("sysApplicationId", "1");
            log.put("syslogType", OPERATION_TYPE);
            log.put("title", "系统日志");
            log.put("content", "查询应用" + c.var("appId") + "的日志");
            log.put("syslogTime", System.currentTimeMillis());
            Store.insertNew("sysLog", log);
            return null;
        });
        Backend.route("POST", SYSLOG + "getLogTypeByLoginUserId/{appId}/v1", c -> {
            Map<String, String> types = new LinkedHashMap<>();
            types.put(LOGIN_TYPE, "login");
            types.put(OPERATION_TYPE, "operation");
            return types;
        });
        Backend.route("POST", SYSLOG + "archiveLog/{appId}/v1", c -> {
            String table = "SYS_LOG_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
            List<Map<String, Object>> archive = Store.rows(table);
            for (Map<String, Object> row : new ArrayList<>(Store.rows("sysLog"))) {
                if (c.var("appId").equals(row.get("sysApplicationId"))) {
                    archive.add(row);
                    Store.rows("sysLog").remove(row);
                }
            }
            return table;
        });
        Backend.route("GET", SYSLOG + "insertSysLogArchived/{appId}/{tableName}/v1", c -> {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("sysApplicationId", c.var("appId"));
            row.put("archiveTableName", c.var("tableName"));
            row.put("archiveName", "归档日志 " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            Store.insertNew("sysLogArchived", row);
            return 1;
        });
        Backend.route("GET", SYSLOG + "sysLogArchivedList/{appId}/v1",
                c -> Store.find("sysLogArchived", Map.of("sysApplicationId", c.var("appId"))));
        Backend.route("GET", SYSLOG + "sysLogCount/v1", c -> Store.rows("sysLog").size());
    }

    /** "-1": the current log; else an archive listed in sysLogArchived. */
    private static List<Map<String, Object>> logTable(String name) {
        if ("-1".equals(name)) {
            return Store.rows("sysLog");
        }
        if (Store.find("sysLogArchived", Map.of("archiveTableName", name)).isEmpty()) {
            throw new Backend.Refused("no log table " + name);
        }
        return Store.rows(name);
    }

    /**
     * Muti3Bean{QueryReqBean, orgIdentity, orderBy}: the rows of the org (rows saved without one too) that fit the
     * searchParams (every field equal; any field contained for the Or search), ordered and paged.
     */
    private static Object search(Call c, String table, boolean or) {
        String org = str(c.value("dto2"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : Store.rows(table)) {
            String rowOrg = str(row.get("orgIdentity"));
            if ((org.isEmpty() || rowOrg.isEmpty() || org.equals(rowOrg)) && fits(row, c.map("dto1").get("searchParams"), or, or)) {
                rows.add(row);
            }
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> page = (Map<String, Object>) c.map("dto1").get("pageParameter");
        return Store.page(Store.sort(rows, str(c.value("dto3"))), page);
    }

    /**
     * Whether the row fits the criteria's non-empty values: each equal (contained when contains), or, when any, at
     * least one of them. No criteria: it fits.
     */
    @SuppressWarnings("unchecked")
    private static boolean fits(Map<String, Object> row, Object criteria, boolean contains, boolean any) {
        int given = 0;
        int met = 0;
        for (Map.Entry<String, Object> f : criteria == null ? List.<Map.Entry<String, Object>>of()
                : ((Map<String, Object>) criteria).entrySet()) {
            String want = str(f.getValue());
            if (!want.isEmpty()) {
                given++;
                String have = str(row.get(f.getKey()));
                met += (contains ? have.contains(want) : have.equals(want)) ? 1 : 0;
            }
        }
        return any ? given == 0 || met > 0 : met == given;
    }

    private static int deleteAll(String table, List<?> ids) {
        int count = 0;
        for (Object id : ids == null ? List.of() : ids) {
            count += Store.delete(table, str(id));
        }
        return count;
    }

    private static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
