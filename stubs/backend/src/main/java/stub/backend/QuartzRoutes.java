package stub.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Host "quartz": scheduled jobs (scheduling sets status R, unscheduling S, every run writes a history row of the
 * job), job variables, job calendars with their excluded dates, and the run history.
 */
final class QuartzRoutes {

    private static final String JOB = "/api/maintain/sysjob/SysJobRest/";
    private static final String VARIABLES = "/api/jobquar/sysjobvariables/SysJobVariablesRest/";
    private static final String CALENDAR = "/api/canledarzhuzi/sysjobcalendar/SysJobCalendarRest/";
    private static final String HISTORY = "/api/showhistory/sysjobhistory/SysJobHistoryRest/";

    private QuartzRoutes() {
    }

    static void register() {
        Backend.route("GET", JOB + "get/v1/{id}", c -> known("sysJob", c.var("id")));
        Backend.route("POST", JOB + "querySysJobByGroup/v1", c -> Store.find("sysJob", Map.of("jobGroup", c.text())));
        Backend.route("POST", JOB + "scheduleJob/v1", c -> status(c, "R"));
        Backend.route("POST", JOB + "unScheduleJob/v1", c -> status(c, "S"));
        Backend.route("POST", JOB + "execute/v1", c -> run(known("sysJob", (String) c.value("id"))));

        Backend.route("POST", VARIABLES + "searchSysJobVariablesByPage/v1", c -> search("sysJobVariables", c, null));
        Backend.route("POST", VARIABLES + "insertOrUpdateSysJobVariables/v1", QuartzRoutes::saveVariables);
        Backend.route("POST", VARIABLES + "deleteSysJobVariablesByIds/v1", c -> delete("sysJobVariables", c));

        Backend.route("POST", CALENDAR + "searchSysJobCalendarByPage/v1", c -> search("sysJobCalendar", c, null));
        Backend.route("POST", CALENDAR + "searchSysJobCalendarByPageOr/v1", c -> search("sysJobCalendar", c, ""));
        Backend.route("GET", CALENDAR + "getMain/v1/{id}", c -> known("sysJobCalendar", c.var("id")));
        Backend.route("POST", CALENDAR + "saveMain/v1", c -> Store.insertNew("sysJobCalendar", c.map()).get("id"));
        Backend.route("POST", CALENDAR + "updateMain/v1", c -> update("sysJobCalendar", c));
        Backend.route("POST", CALENDAR + "deleteSysJobCalendarByIds/v1", c -> delete("sysJobCalendar", c));
        Backend.route("POST", CALENDAR + "searchSysJobCalendarDateByPage/v1",
                c -> search("sysJobCalendarDate", c, null));
        Backend.route("POST", CALENDAR + "searchSysJobCalendarDateByPageOr/v1",
                c -> search("sysJobCalendarDate", c, "jobCalendarId"));
        Backend.route("GET", CALENDAR + "getSub/v1/{id}", c -> known("sysJobCalendarDate", c.var("id")));
        Backend.route("POST", CALENDAR + "insertSysJobCalendarDate/v1",
                c -> Store.insertNew("sysJobCalendarDate", c.map()).get("id"));
        Backend.route("POST", CALENDAR + "updateSubAll/v1", c -> {
            Map<String, Object> stored = known("sysJobCalendarDate", (String) c.value("id"));
            stored.clear();
            stored.putAll(c.map());
            return 1;
        });
        Backend.route("POST", CALENDAR + "deleteSysJobCalendarDateByIds/v1", c -> delete("sysJobCalendarDate", c));

        Backend.route("POST", HISTORY + "searchByPage/v1", c -> search("sysJobHistory", c, null));
        Backend.route("GET", HISTORY + "get/v1/{id}", c -> known("sysJobHistory", c.var("id")));
        Backend.route("POST", HISTORY + "save/v1", c -> Store.insertNew("sysJobHistory", c.map()).get("id"));
        Backend.route("POST", HISTORY + "updateSensitive/v1", c -> update("sysJobHistory", c));
        Backend.route("POST", HISTORY + "deleteSysJobHistoryByIds/v1", c -> delete("sysJobHistory", c));
    }

    private static Map<String, Object> known(String table, String id) {
        Map<String, Object> row = Store.get(table, id);
        if (row == null) {
            throw new Backend.Refused("no " + table + " row " + id);
        }
        return row;
    }

    /** scheduleJob arms the job (status R), unScheduleJob disarms it (status S). */
    private static Object status(Call c, String status) {
        known("sysJob", (String) c.value("id")).put("status", status);
        return null;
    }

    /** One run of a job, now: recorded as a history row of that job; the job's status stays. */
    private static Object run(Map<String, Object> job) {
        Map<String, Object> history = new LinkedHashMap<>();
        history.put("jobId", job.get("id"));
        history.put("startTime", System.currentTimeMillis());
        history.put("result", "success");
        Store.insertNew("sysJobHistory", history);
        return null;
    }

    /** Each row needs a data type (the console's list reads it); a blank or unknown id inserts, else updates. */
    @SuppressWarnings("unchecked")
    private static Object saveVariables(Call c) {
        List<Object> rows = c.list();
        for (Object row : rows) {
            Object type = ((Map<String, Object>) row).get("dataType");
            if (type == null || "".equals(type)) {
                throw new Backend.Refused("数据类型不能为空");
            }
        }
        for (Object row : rows) {
            if (Store.update("sysJobVariables", (Map<String, Object>) row) == null) {
                Store.insert("sysJobVariables", (Map<String, Object>) row);
            }
        }
        return null;
    }

    /** A paged search of {dto1: QueryReqBean, dto2: order text}; loose: see {@link #loose}. */
    private static Object search(String table, Call c, String loose) {
        return page(table, c.map("dto1"), (String) c.value("dto2"), loose);
    }

    @SuppressWarnings("unchecked")
    private static Object page(String table, Map<String, Object> query, String order, String loose) {
        Map<String, Object> params = (Map<String, Object>) query.get("searchParams");
        List<Map<String, Object>> rows = loose == null || params == null ? Store.find(table, params)
                : loose(table, params, loose);
        return Store.page(Store.sort(rows, order), (Map<String, Object>) query.get("pageParameter"));
    }

    /**
     * The "Or" search: the field named exact must equal (when given); of the other fields given, any one holding
     * the given text (case ignored) selects the row.
     */
    private static List<Map<String, Object>> loose(String table, Map<String, Object> params, String exact) {
        Map<String, Object> filter = new HashMap<>();
        filter.put(exact, params.get(exact));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : Store.find(table, filter)) {
            boolean asked = false;
            boolean hit = false;
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (!e.getKey().equals(exact) && e.getValue() != null && !"".equals(e.getValue())) {
                    asked = true;
                    hit |= String.valueOf(row.get(e.getKey())).toLowerCase()
                            .contains(String.valueOf(e.getValue()).toLowerCase());
                }
            }
            if (hit || !asked) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Writes the non-null fields into the known row of that id; answers the count. */
    private static Object update(String table, Call c) {
        known(table, (String) c.value("id"));
        Store.update(table, c.map());
        return 1;
    }

    private static Object delete(String table, Call c) {
        int count = 0;
        for (Object id : c.list()) {
            count += Store.delete(table, (String) id);
        }
        return count;
    }
}
