/*
 * Drives the quartz console controllers through MockMvc, checking JSON flags, view names and
 * request or model attributes, while reading and writing job rows straight through the Store
 * backend. The job-level helpers (group, status, statusOf, statuses, runs) set up job statuses and
 * count history rows without going through the web layer. The request helpers (job, save, delete,
 * variables, dates, history) send the calls. Most tests build names from a random UUID so their
 * rows stay apart from other rows in the shared Store. The first test instead needs jobs
 * JOB_REPORT_DAILY and JOB_REPORT_MONTHLY already stored, both in group report.
 */
package ixrano.platform6.quartz;

import static org.hamcrest.Matchers.notNullValue;
import static org.hamcrest.Matchers.nullValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import ixrano.platform6.ConsoleTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

import com.jayway.jsonpath.JsonPath;

import stub.backend.Store;

/**
 * Jobs 1-4 of the quartz screens (start/stop/run jobs and groups, job variables, job calendars with their dates,
 * run history), then the status rules of start, stop and the group calls and the data type names of variables.
 */
class QuartzTest extends ConsoleTestBase
{
    /**
     * Base paths of the four controllers under test; requests are built by appending an operation
     * name to one of them.
     */
    private static final String JOBS = "/platform/jobSchedulerController/";
    private static final String VARS = "/platform/jobquar/sysjobvariables/JobVariablesController/";
    private static final String CALENDARS = "/platform/canledarzhuzi/sysjobcalendar/sysJobCalendarController/";
    private static final String HISTORY = "/platform/sysJobHistoryController/";
    /**
     * View name prefix shared by the variable, calendar and history screens.
     */
    private static final String VIEWS = "avicit/platform6/console/quartz/";

    /**
     * Walks single-job start and stop, run-now, and the group calls over the two report jobs, then
     * the id and lookup failures.
     */
    @Test
    void startsStopsAndRunsJobsAndGroups() throws Exception
    {
        // Statuses are forced in the Store first so the start and stop assertions do not depend on
        // what earlier tests left behind.
        status("JOB_REPORT_DAILY", "S");
        status("JOB_REPORT_MONTHLY", "R");
        job("executeStartJob", "id", "JOB_REPORT_DAILY").andExpect(jsonPath("$.flag").value("success"));
        assertEquals("R", statusOf("JOB_REPORT_DAILY"));
        // A second start on a job already in R is refused and flagged with jobRunning.
        job("executeStartJob", "id", "JOB_REPORT_DAILY").andExpect(jsonPath("$.flag").value("failure")).andExpect(jsonPath("$.jobRunning").value("true"));
        job("executeStopJob", "id", "JOB_REPORT_DAILY").andExpect(jsonPath("$.flag").value("success"));
        assertEquals("S", statusOf("JOB_REPORT_DAILY"));

        // History rows pile up across tests, so counts are taken before and only the growth is
        // checked.
        int daily = runs("JOB_REPORT_DAILY");
        int monthly = runs("JOB_REPORT_MONTHLY");
        job("executeRunRightNow", "id", "JOB_REPORT_DAILY").andExpect(jsonPath("$.flag").value("success"));
        job("executeImmediate", "group", "report").andExpect(jsonPath("$.flag").value("success"));
        // Daily gains one row from the run-now call and one from the group run, so daily+2;
        // monthly is only in the group run, so monthly+1.
        assertEquals(daily + 2, runs("JOB_REPORT_DAILY"));
        assertEquals(monthly + 1, runs("JOB_REPORT_MONTHLY"));

        job("executeStopGroupJob", "group", "report").andExpect(jsonPath("$.flag").value("success"));
        assertEquals(Arrays.asList("S", "S"), Arrays.asList(statusOf("JOB_REPORT_DAILY"), statusOf("JOB_REPORT_MONTHLY")));
        job("executeStartGroupJob", "group", "report").andExpect(jsonPath("$.flag").value("success"));
        assertEquals(Arrays.asList("R", "R"), Arrays.asList(statusOf("JOB_REPORT_DAILY"), statusOf("JOB_REPORT_MONTHLY")));

        // An empty id answers idError, as does executeImmediate sent with no group parameter at
        // all; an unknown job id fails outright.
        job("executeStartJob", "id", "").andExpect(jsonPath("$.flag").value("failure")).andExpect(jsonPath("$.idError").value("true"));
        mvc.perform(get(JOBS + "executeImmediate")).andExpect(jsonPath("$.flag").value("failure")).andExpect(jsonPath("$.idError").value("true"));
        job("executeRunRightNow", "id", "NO_SUCH_JOB").andExpect(jsonPath("$.flag").value("failure"));
    }

    /**
     * Covers the variable screen: batch create, update by id, filtered paging, the required data
     * type and delete.
     */
    @Test
    void managesJobVariables() throws Exception
    {
        // The manage view receives the operation URL, without a leading slash, as a request
        // attribute.
        mvc.perform(get(VARS + "toSysJobVariablesManage")).andExpect(view().name(VIEWS + "SysJobVariablesManage"))
                .andExpect(request().attribute("url", "platform/jobquar/sysjobvariables/JobVariablesController/operation/"));
        String job = "VARS-" + UUID.randomUUID();
        // One save takes a batch; an empty id means each row is created under masterId job.
        save(VARS, "[{'id':'','masterId':'" + job + "','name':'keepDays','value':'30','dataType':'Integer'},"
                + "{'id':'','masterId':'" + job + "','name':'path','value':'/tmp','dataType':'String'}]").andExpect(jsonPath("$.flag").value("success"));
        // variables sorts by name ascending, so keepDays comes before path; its generated id is
        // read back for the update below.
        String id = JsonPath.read(variables(job).andExpect(jsonPath("$.records").value(2)).andExpect(jsonPath("$.rows[0].name").value("keepDays"))
                .andReturn().getResponse().getContentAsString(), "$.rows[0].id");

        // Sending the same id updates the row in place, here changing value to 60 and type to
        // Long.
        save(VARS, "[{'id':'" + id + "','masterId':'" + job + "','name':'keepDays','value':'60','dataType':'Long'}]").andExpect(jsonPath("$.flag").value("success"));
        // The param filter combines masterId and name, so exactly the updated row matches, now
        // carrying the type name for Long.
        mvc.perform(post(VARS + "operation/getSysJobVariablessByPage").param("page", "1").param("rows", "10")
                .param("param", json("{'masterId':'" + job + "','name':'keepDays'}")))
                .andExpect(jsonPath("$.records").value(1)).andExpect(jsonPath("$.rows[0].value").value("60")).andExpect(jsonPath("$.rows[0].dataTypeName").value("长整型"));
        // A row without a dataType is refused with a message rather than stored.
        save(VARS, "[{'id':'','masterId':'" + job + "','name':'noType'}]").andExpect(jsonPath("$.flag").value("failure"))
                .andExpect(jsonPath("$.msg").value("数据类型不能为空"));

        // Delete takes a JSON array of ids; afterwards only the path variable is left.
        delete(VARS + "operation/delete", id).andExpect(jsonPath("$.flag").value("success"));
        variables(job).andExpect(jsonPath("$.records").value(1)).andExpect(jsonPath("$.rows[0].name").value("path"));
    }

    /**
     * Covers calendars and their excluded dates: add and edit views, search, rename, date changes
     * and delete.
     */
    @Test
    void managesCalendarsAndTheirExcludedDates() throws Exception
    {
        String url = CALENDARS + "operation/";
        // The manage view gets surl, the base of the date operations under sub/.
        mvc.perform(get(CALENDARS + "toSysJobCalendarManage")).andExpect(view().name(VIEWS + "SysJobCalendarManage"))
                .andExpect(request().attribute("surl", "platform/canledarzhuzi/sysjobcalendar/sysJobCalendarController/operation/sub/"));
        // Add/null opens the add form with no DTO in the model.
        mvc.perform(get(url + "Add/null")).andExpect(view().name(VIEWS + "SysJobCalendarAdd")).andExpect(model().attributeDoesNotExist("sysJobCalendarDTO"));
        String name = "cal-" + UUID.randomUUID();
        // Both calendars share the random prefix, so searches on it see exactly these two.
        save(CALENDARS, "{'id':'','calendarName':'" + name + " holidays'}").andExpect(jsonPath("$.flag").value("success"));
        save(CALENDARS, "{'id':'','calendarName':'" + name + " windows'}").andExpect(jsonPath("$.flag").value("success"));
        // keyWord with the upper-cased name still finds both, so that match ignores case; sorted
        // by name, the holidays calendar is rows[0] and its id is kept.
        String calendar = JsonPath.read(mvc.perform(post(url + "getSysJobCalendarsByPage").param("page", "1").param("rows", "10")
                .param("sidx", "calendarName").param("sord", "asc").param("keyWord", json("{'calendarName':'" + name.toUpperCase() + "'}")))
                .andExpect(jsonPath("$.records").value(2)).andExpect(jsonPath("$.rows[0].createUser").value("admin"))
                .andReturn().getResponse().getContentAsString(), "$.rows[0].id");

        mvc.perform(get(url + "Edit/" + calendar)).andExpect(view().name(VIEWS + "SysJobCalendarEdit"))
                .andExpect(model().attribute("sysJobCalendarDTO", notNullValue()));
        // Saving with the existing id renames holidays to 2027; an exact param search then finds
        // one row with updateUser set.
        save(CALENDARS, "{'id':'" + calendar + "','calendarName':'" + name + " 2027'}").andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(post(url + "getSysJobCalendarsByPage").param("page", "1").param("rows", "10").param("param", json("{'calendarName':'" + name + " 2027'}")))
                .andExpect(jsonPath("$.records").value(1)).andExpect(jsonPath("$.rows[0].updateUser").value("admin"));

        // The date add view gets the calendar id as pid.
        mvc.perform(get(url + "sub/Add/" + calendar)).andExpect(view().name(VIEWS + "SysJobCalendarDateAdd")).andExpect(request().attribute("pid", calendar));
        // Dates are saved out of order; dates sorts by excludeDate ascending, so rows[0] is the
        // January date.
        for (String day : new String[] {"2027-10-01", "2027-01-01"})
        {
            save(CALENDARS + "operation/sub/", "{'id':'','jobCalendarId':'" + calendar + "','excludeDate':'" + day + "'}").andExpect(jsonPath("$.flag").value("success"));
        }
        String date = JsonPath.read(dates(calendar).andExpect(jsonPath("$.records").value(2)).andReturn().getResponse().getContentAsString(), "$.rows[0].id");
        // An empty pid matches no dates.
        dates("").andExpect(jsonPath("$.records").value(0));
        mvc.perform(get(url + "sub/Edit/" + date)).andExpect(view().name(VIEWS + "SysJobCalendarDateEdit"))
                .andExpect(request().attribute("JobCalendarDateDTO", notNullValue()));
        // Moving the date keeps its id, which the keyWord search on the new date returns.
        save(CALENDARS + "operation/sub/", "{'id':'" + date + "','jobCalendarId':'" + calendar + "','excludeDate':'2027-01-02'}").andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(post(url + "sub/getSysJobCalendarDate").param("pid", calendar).param("keyWord", json("{'excludeDate':'2027-01-02'}")))
                .andExpect(jsonPath("$.records").value(1)).andExpect(jsonPath("$.rows[0].id").value(date));
        delete(url + "sub/delete", date).andExpect(jsonPath("$.flag").value("success"));
        dates(calendar).andExpect(jsonPath("$.records").value(1));

        // Deleting the renamed calendar leaves only the windows calendar under the shared prefix,
        // so one record.
        delete(url + "delete", calendar).andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(post(url + "getSysJobCalendarsByPage").param("keyWord", json("{'calendarName':'" + name + "'}"))).andExpect(jsonPath("$.records").value(1));
    }

    /**
     * Covers run history: the run-now row, a manually saved row, sorting, partial update, a failed
     * update and delete.
     */
    @Test
    void reviewsRunHistory() throws Exception
    {
        String job = "HISTORY-" + UUID.randomUUID();
        // Creates one job, job + "-0", in status S.
        group(job, "S");
        mvc.perform(get(HISTORY + "toSysJobHistoryManage").param("jobId", job + "-0")).andExpect(view().name(VIEWS + "SysJobHistoryManage"))
                .andExpect(model().attribute("jobId", job + "-0")).andExpect(request().attribute("url", "sysJobHistoryController/operation/"));
        // Run-now writes a history row with result success, then a second row is saved by hand
        // with result manual.
        job("executeRunRightNow", "id", job + "-0").andExpect(jsonPath("$.flag").value("success"));
        mvc.perform(get(HISTORY + "operation/Add/null")).andExpect(view().name(VIEWS + "SysJobHistoryAdd"));
        save(HISTORY, "{'id':'','jobId':'" + job + "-0','startTime':'2026-12-01','result':'manual'}").andExpect(jsonPath("$.flag").value("success"));
        // Unsorted, the run-now row comes first, so rows[1] is the manual row whose id is kept.
        String id = JsonPath.read(history(job + "-0").andExpect(jsonPath("$.records").value(2)).andExpect(jsonPath("$.rows[0].result").value("success"))
                .andReturn().getResponse().getContentAsString(), "$.rows[1].id");
        // Sorting by result ascending puts manual ahead of success.
        mvc.perform(get(HISTORY + "operation/getSysJobHistorysByPage").param("jobId", job + "-0").param("sidx", "result").param("sord", "asc"))
                .andExpect(jsonPath("$.rows[0].result").value("manual"));

        mvc.perform(get(HISTORY + "operation/Edit/" + id)).andExpect(view().name(VIEWS + "SysJobHistoryEdit"))
                .andExpect(model().attribute("sysJobHistoryDTO", notNullValue()));
        // An update sending only id and result changes result and leaves jobId as it was.
        save(HISTORY, "{'id':'" + id + "','result':'edited'}").andExpect(jsonPath("$.flag").value("success"));
        history(job + "-0").andExpect(jsonPath("$.rows[1].result").value("edited")).andExpect(jsonPath("$.rows[1].jobId").value(job + "-0"));
        // An id with no stored row fails and carries an error field.
        save(HISTORY, "{'id':'NO_SUCH_ROW','result':'x'}").andExpect(jsonPath("$.flag").value("failure")).andExpect(jsonPath("$.error", notNullValue()));

        delete(HISTORY + "operation/delete", id).andExpect(jsonPath("$.flag").value("success"));
        history(job + "-0").andExpect(jsonPath("$.records").value(1));
    }

    /** Start refuses only a job in R, stop only a job in S (and answers without a flag); any other status goes on. */
    @Test
    void singleStartSkipsOnlyRunningAndSingleStopOnlyStopped() throws Exception
    {
        String id = group("SINGLE-" + UUID.randomUUID(), "S").get(0);
        // Each loop pass sets a status other than R, including none, and start must move it to R.
        for (String before : Arrays.asList(null, "S", "D", "C"))
        {
            status(id, before);
            job("executeStartJob", "id", id).andExpect(jsonPath("$.flag").value("success"));
            assertEquals("R", statusOf(id));
        }
        // The loop leaves the job in R, so this start is refused.
        job("executeStartJob", "id", id).andExpect(jsonPath("$.flag").value("failure")).andExpect(jsonPath("$.jobRunning").value("true"));
        // Each status other than S, including none, must be stopped into S.
        for (String before : Arrays.asList(null, "R", "D", "C"))
        {
            status(id, before);
            job("executeStopJob", "id", id).andExpect(jsonPath("$.flag").value("success"));
            assertEquals("S", statusOf(id));
        }
        // The loop leaves the job in S; that stop answers jobStoped and no flag at all.
        job("executeStopJob", "id", id).andExpect(jsonPath("$.jobStoped").value("true")).andExpect(jsonPath("$.flag").doesNotExist());
    }

    /** A group start takes the jobs in S or D, a group stop those in R or C; a run now takes each job, status kept. */
    @Test
    void groupCallsTakeOnlyTheJobsTheirStatusesAllow() throws Exception
    {
        String group = "GROUP-" + UUID.randomUUID();
        // Four jobs, group-0 to group-3, in S, D, R and C.
        List<String> ids = group(group, "S", "D", "R", "C");
        job("executeStartGroupJob", "group", group).andExpect(jsonPath("$.flag").value("success"));
        // S and D become R, R stays R and C is left alone, giving R, R, R, C; no job is then in S
        // or D, so the next start answers jobsAllRunning.
        assertEquals(Arrays.asList("R", "R", "R", "C"), statuses(ids));
        job("executeStartGroupJob", "group", group).andExpect(jsonPath("$.flag").value("failure")).andExpect(jsonPath("$.jobsAllRunning").value("true"));

        // Job 1 is put back to D to show that stop skips D.
        status(ids.get(1), "D");
        job("executeStopGroupJob", "group", group).andExpect(jsonPath("$.flag").value("success"));
        // R, D, R, C become S, D, S, S; with none left in R or C the next stop answers
        // jobsAllStoped.
        assertEquals(Arrays.asList("S", "D", "S", "S"), statuses(ids));
        job("executeStopGroupJob", "group", group).andExpect(jsonPath("$.flag").value("failure")).andExpect(jsonPath("$.jobsAllStoped").value("true"));

        // Run-now runs each job once whatever its status; the group is new, so each has exactly
        // one history row and statuses stay unchanged.
        job("executeImmediate", "group", group).andExpect(jsonPath("$.flag").value("success"));
        for (String id : ids)
        {
            assertEquals(1, runs(id));
        }
        assertEquals(Arrays.asList("S", "D", "S", "S"), statuses(ids));

        // A group with no jobs fails on all three calls with jobsEmpty.
        for (String call : new String[] {"executeStartGroupJob", "executeStopGroupJob", "executeImmediate"})
        {
            job(call, "group", group + "-none").andExpect(jsonPath("$.flag").value("failure")).andExpect(jsonPath("$.jobsEmpty").value("true"));
        }
    }

    /** String, Integer, Date, Long and Float get their Chinese names; any other type gets none. */
    @Test
    void variablesNameTheFiveDataTypes() throws Exception
    {
        // Each row is named after its own type, so the name sort gives Boolean, Date, Float,
        // Integer, Long, String; rows[0] is Boolean, which gets no type name.
        String job = "TYPES-" + UUID.randomUUID();
        StringBuilder rows = new StringBuilder();
        for (String type : new String[] {"String", "Integer", "Date", "Long", "Float", "Boolean"})
        {
            // The first row opens the array with a bracket and each later row is joined by a
            // comma.
            rows.append(rows.length() == 0 ? "[" : ",").append("{'id':'','masterId':'" + job + "','name':'" + type + "','dataType':'" + type + "'}");
        }
        save(VARS, rows + "]").andExpect(jsonPath("$.flag").value("success"));
        variables(job).andExpect(jsonPath("$.rows[0].dataTypeName").value(nullValue())).andExpect(jsonPath("$.rows[1].dataTypeName").value("日期类型"))
                .andExpect(jsonPath("$.rows[2].dataTypeName").value("浮点型")).andExpect(jsonPath("$.rows[3].dataTypeName").value("整型"))
                .andExpect(jsonPath("$.rows[4].dataTypeName").value("长整型")).andExpect(jsonPath("$.rows[5].dataTypeName").value("字符串"));
    }

    /**
     * Sends a GET to JOBS + call with one request parameter.
     */
    private ResultActions job(String call, String name, String value) throws Exception
    {
        return mvc.perform(get(JOBS + call).param(name, value));
    }

    private ResultActions save(String base, String data) throws Exception
    {
        // A base ending in /sub/ posts to base + save, any other to base + operation/save; for
        // example CALENDARS + operation/sub/ becomes .../operation/sub/save.
        return mvc.perform(post(base + (base.endsWith("/sub/") ? "save" : "operation/save")).param("data", json(data)));
    }

    private ResultActions delete(String url, String id) throws Exception
    {
        // The body is a JSON array holding the one id, inserted without escaping.
        return mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content("[\"" + id + "\"]"));
    }

    private ResultActions variables(String job) throws Exception
    {
        // Lists the variables of one master job, first ten rows, sorted by name ascending.
        return mvc.perform(post(VARS + "operation/getSysJobVariablessByPage").param("page", "1").param("rows", "10").param("pid", job)
                .param("sidx", "name").param("sord", "asc"));
    }

    private ResultActions dates(String calendar) throws Exception
    {
        // Lists the dates of one calendar, sorted by excludeDate ascending.
        return mvc.perform(post(CALENDARS + "operation/sub/getSysJobCalendarDate").param("page", "1").param("rows", "10").param("pid", calendar)
                .param("sidx", "excludeDate").param("sord", "asc"));
    }

    private ResultActions history(String job) throws Exception
    {
        // No sort parameters are sent, so rows come in the controller's own order.
        return mvc.perform(get(HISTORY + "operation/getSysJobHistorysByPage").param("page", "1").param("rows", "10").param("jobId", job));
    }

    /** JSON written with single quotes, for short literals */
    private static String json(String text)
    {
        // Every single quote becomes a double quote, so values written this way cannot hold an
        // apostrophe.
        return text.replace('\'', '"');
    }

    /** jobs "group-0", "group-1", ... of a new group, in these statuses */
    private static List<String> group(String group, String... statuses)
    {
        List<String> ids = new ArrayList<String>();
        for (String status : statuses)
        {
            Map<String, Object> job = new HashMap<String, Object>();
            // The id suffix is the current list size, so group G with statuses S and D yields G-0
            // and G-1; jobName and jobGroup are both set to the group.
            job.put("id", group + "-" + ids.size());
            job.put("jobName", group);
            job.put("jobGroup", group);
            job.put("status", status);
            ids.add((String) Store.insert("sysJob", job).get("id"));
        }
        return ids;
    }

    private static void status(String id, String status)
    {
        // The stored status is replaced in place; a null status leaves the job with no status.
        Store.get("sysJob", id).put("status", status);
    }

    private static Object statusOf(String id)
    {
        return Store.get("sysJob", id).get("status");
    }

    private static List<Object> statuses(List<String> ids)
    {
        List<Object> statuses = new ArrayList<Object>();
        for (String id : ids)
        {
            statuses.add(statusOf(id));
        }
        return statuses;
    }

    private static int runs(String jobId)
    {
        // Counts every history row of the job in the Store, including rows left by earlier tests.
        return Store.find("sysJobHistory", Map.of("jobId", jobId)).size();
    }
}
