package stub.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Host "quartz": scheduled jobs (start sets status R, stop S, every run writes a history row),
 * job variables, job calendars with their excluded dates, and the run history.
 */
final class QuartzRoutes
{
    private static final String JOB = "/api/maintain/sysjob/SysJobRest/";
    private static final String VARIABLES = "/api/jobquar/sysjobvariables/SysJobVariablesRest/";
    private static final String CALENDAR = "/api/canledarzhuzi/sysjobcalendar/SysJobCalendarRest/";
    private static final String HISTORY = "/api/showhistory/sysjobhistory/SysJobHistoryRest/";

    private QuartzRoutes()
    {
    }

    static void register()
    {
        Backend.route("GET", JOB + "get/v1/{id}", c -> found("sysJob", c.var("id")));
        Backend.route("POST", JOB + "querySysJobByGroup/v1", c -> Store.find("sysJob", Map.of("jobGroup", c.text())));
        Backend.route("POST", JOB + "scheduleJob/v1", c -> setStatus(c, "R"));
        Backend.route("POST", JOB + "unScheduleJob/v1", c -> setStatus(c, "S"));
        Backend.route("POST", JOB + "execute/v1", c -> run(found("sysJob", (String) c.map().get("id"))));

        Backend.route("POST", VARIABLES + "searchSysJobVariablesByPage/v1", c -> search("sysJobVariables", c, null));
        Backend.route("POST", VARIABLES + "insertOrUpdateSysJobVariables/v1", QuartzRoutes::saveVariables);
        Backend.route("POST", VARIABLES + "deleteSysJobVariablesByIds/v1", c -> delete("sysJobVariables", c));

        Backend.route("POST", CALENDAR + "searchSysJobCalendarByPage/v1", c -> search("sysJobCalendar", c, null));
        Backend.route("POST", CALENDAR + "searchSysJobCalendarByPageOr/v1", c -> search("sysJobCalendar", c, ""));
        Backend.route("GET", CALENDAR + "getMain/v1/{id}", c -> found("sysJobCalendar", c.var("id")));
        Backend.route("POST", CALENDAR + "saveMain/v1", c -> insert("sysJobCalendar", c));
        Backend.route("POST", CALENDAR + "updateMain/v1", c -> update("sysJobCalendar", c));
        Backend.route("POST", CALENDAR + "deleteSysJobCalendarByIds/v1", c -> delete("sysJobCalendar", c));
        Backend.route("POST", CALENDAR + "searchSysJobCalendarDateByPage/v1", c -> search("sysJobCalendarDate", c, null));
        Backend.route("POST", CALENDAR + "searchSysJobCalendarDateByPageOr/v1",
                c -> search("sysJobCalendarDate", c, "jobCalendarId"));
        Backend.route("GET", CALENDAR + "getSub/v1/{id}", c -> found("sysJobCalendarDate", c.var("id")));
        Backend.route("POST", CALENDAR + "insertSysJobCalendarDate/v1", c -> insert("sysJobCalendarDate", c));
        Backend.route("POST", CALENDAR + "updateSubAll/v1", QuartzRoutes::replaceDate);
        Backend.route("POST", CALENDAR + "deleteSysJobCalendarDateByIds/v1", c -> delete("sysJobCalendarDate", c));

        Backend.route("POST", HISTORY + "searchByPage/v1", c -> page("sysJobHistory", c.map(), "", null));
        Backend.route("GET", HISTORY + "get/v1/{id}", c -> found("sysJobHistory", c.var("id")));
        Backend.route("POST", HISTORY + "save/v1", c -> insert("sysJobHistory", c));
        Backend.route("POST", HISTORY + "updateSensitive/v1", c -> update("sysJobHistory", c));
        Backend.route("POST", HISTORY + "deleteSysJobHistoryByIds/v1", c -> delete("sysJobHistory", c));
    }

    private static Map<String, Object> found(String table, String id) throws Backend.Refused
    {
        Map<String, Object> row = id == null ? null : Store.get(table, id);
        if (row == null)
        {
            throw new Backend.Refused("no " + table + " " + id);
        }
        return row;
    }

    /** scheduleJob / unScheduleJob: arm or disarm the job, i.e. set its status. */
    private static Object setStatus(Backend.Call c, String status) throws Backend.Refused
    {
        Map<String, Object> job = found("sysJob", (String) c.map().get("id"));
        job.put("status", status);
        return null;
    }

    /** One run of a job: it is recorded as a history row of that job. */
    private static Object run(Map<String, Object> job)
    {
        Map<String, Object> history = new LinkedHashMap<>();
        history.put("jobId", job.get("id"));
        history.put("startTime", System.currentTimeMillis());
        history.put("result", "success");
        Store.insertNew("sysJobHistory", history);
        return null;
    }

    /** Every row needs a data type (the console's list reads it); blank id inserts, else updates. */
    private static Object saveVariables(Backend.Call c) throws Backend.Refused
    {
        List<Map<String, Object>> rows = c.list();
        for (Map<String, Object> row : rows)
        {
            if (row.get("dataType") == null || "".equals(row.get("dataType")))
            {
                throw new Backend.Refused("数据类型不能为空");
            }
        }
        for (Map<String, Object> row : rows)
        {
            if (Store.update("sysJobVariables", row) == null)
            {
                Store.insert("sysJobVariables", row);
            }
        }
        return null;
    }

    /** A paged search of {dto1: QueryReqBean, dto2: order}; loose: see {@link #loose}. */
    private static Object search(String table, Backend.Call c, String loose)
    {
        return page(table, c.map("dto1"), (String) c.value("dto2"), loose);
    }

    @SuppressWarnings("unchecked")
    private static Object page(String table, Map<String, Object> request, String order, String loose)
    {
        Map<String, Object> params = (Map<String, Object>) request.get("searchParams");
        if (params == null)
        {
            params = new HashMap<>();
        }
        List<Map<String, Object>> rows = loose == null ? Store.find(table, params) : loose(table, params, loose);
        return Store.page(Store.sort(rows, order), (Map<String, Object>) request.get("pageParameter"));
    }

    /**
     * The "Or" search: the field named exact (if any) must equal; of the other fields given, any one
     * containing the given text (case ignored) selects the row.
     */
    private static List<Map<String, Object>> loose(String table, Map<String, Object> params, String exact)
    {
        Map<String, Object> filter = new HashMap<>();
        filter.put(exact, params.get(exact));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : Store.find(table, filter))
        {
            boolean asked = false;
            boolean hit = false;
            for (Map.Entry<String, Object> e : params.entrySet())
            {
                if (!e.getKey().equals(exact) && e.getValue() != null && !"".equals(e.getValue()))
                {
                    asked = true;
                    hit |= String.valueOf(row.get(e.getKey())).toLowerCase()
                            .contains(String.valueOf(e.getValue()).toLowerCase());
                }
            }
            if (hit || !asked)
            {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Insert with a new id (the console sends none or ""); answers the id. */
    private static Object insert(String table, Backend.Call c)
    {
        Map<String, Object> row = c.map();
        Store.insertNew(table, row);
        return row.get("id");
    }

    /** Write the non-null fields of a known row; answers the count. */
    private static Object update(String table, Backend.Call c) throws Backend.Refused
    {
        Map<String, Object> row = c.map();
        found(table, (String) row.get("id"));
        Store.update(table, row);
        return 1;
    }

    /** updateSubAll: the whole date row is replaced. */
    private static Object replaceDate(Backend.Call c) throws Backend.Refused
    {
        Map<String, Object> row = c.map();
        Map<String, Object> stored = found("sysJobCalendarDate", (String) row.get("id"));
        stored.clear();
        stored.putAll(row);
        return 1;
    }

    private static Object delete(String table, Backend.Call c)
    {
        int count = 0;
        for (Object id : c.list())
        {
            count += Store.delete(table, (String) id);
        }
        return count;
    }
}
