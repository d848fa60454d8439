/*
 * Spring MVC controller behind the system log pages: it renders the log view, pages log records,
 * lists log types, exports logs to Excel, archives log tables and reports log counts. Application
 * id "1" is served by the central syslog REST service, found through RestClientConfig; any other
 * id is served by that application's own web endpoints under its registered base path.
 * getSysLogList is the single query path; the server export calls it once per block of 65500 rows.
 * The two formatter fields belong to the controller instance, so each export first resets their
 * application list before the export object reads it.
 */
package ixrano.platform6.msystem.syslog.action;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.application.dto.SysApplication;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syslog.dto.SysLog;
import ixrano.platform6.api.syslog.dto.SysLogArchived;
import ixrano.platform6.api.syslookup.dto.SysLookupSimpleVo;
import ixrano.platform6.api.sysprofile.SysProfileAPI;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.excel.export.CilentExcelExport;
import ixrano.platform6.core.excel.export.ServerExcelExport;
import ixrano.platform6.core.excel.export.datasource.DefaultTypeReferenceDataSource;
import ixrano.platform6.core.excel.export.entity.DataGridHeader;
import ixrano.platform6.core.excel.export.inf.IFormatField;
import ixrano.platform6.core.httpclient.HttpClient;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.LogBase;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.Muti5Bean;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.web.IxranoResponseBody;
import ixrano.platform6.modules.system.syslog.service.LogBaseFactory;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.GenericType;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/syslog")
public class SysLogControler {
    private Logger logger = LoggerFactory.getLogger(SysLogControler.class);
    private static final String SYS_LOG_TIME = "syslogTime";
    private static final String APP_NAME = "sysApplicationId";
    /**
     * Formatter for client exports; turns epoch-millisecond log times into readable dates.
     */
    private Formate _formate = new Formate();
    /**
     * Formatter for server exports; leaves log times as stored and only maps application ids to
     * names.
     */
    private FormateAppId _formateApp = new FormateAppId();

    @Autowired
    private SysApplicationAPI appAPI;

    @Autowired
    private SysProfileAPI sysProfileAPI;

    /**
     * Path relative to an application's base path, used when the logs live in that application
     * rather than in the central service.
     */
    private static final String WS_URI = "/platform/ws/syslog/getsyslog.json";

    @RequestMapping(value = "/sysloginfo")
    public ModelAndView toSysLogInfo(HttpServletRequest request, HttpServletResponse reponse) {
        ModelAndView mav = new ModelAndView("ixrano/platform6/modules/system/syslog/syslog");
        boolean mutiapp = false;
        // The page gets m=true only when more than one application is registered, which the view
        // can use to offer an application choice.
        if (appAPI.getAllSysApplicationList().size() > 1) {
            mutiapp = true;
        }
        request.setAttribute("m",mutiapp);
        request.setAttribute("d","1");
        return mav;
    }

    /**
     * Picks one of three sources by appid: "gg" gives an empty page, "1" asks the central syslog
     * service and any other id asks the application itself. Each path returns a map with "total"
     * and "rows" for the grid. isExport is passed on to the remote side; toServerExport sets it to
     * true.
     */
    @RequestMapping(value = "/getSysLogDataByPage/{appId}/{logTable}")
    @ResponseBody
    public Map<String, Object> getSysLogList(PageParameter pageParameter, HttpServletRequest request,
                                             @PathVariable("appId") String appid,
                                             @PathVariable("logTable") String logTable, boolean isExport) {
        QueryReqBean<SysLog> queryReqBean = new QueryReqBean();
        queryReqBean.setPageParameter(pageParameter);
        String param = ServletRequestUtils.getStringParameter(request, "param", "");
        // "gg" makes no remote call and always answers with an empty page.
        if ("gg".equals(appid)) {
            Map<String, Object> map = new HashMap<>(2);
            map.put("total", 0);
            map.put("rows", new ArrayList());
            return map;
        } else if ("1".equals(appid)) {
            /**********************console日志********************************************/
            Map<String, Object> map = new HashMap<>(2);
            if (logger.isDebugEnabled()) {
                logger.debug("日志查询参数end......参数为:::::::::::::" + param);
            }
            // The five parts are the filter text, the logged-in user id, the query bean holding
            // the page parameter, the export flag and the current org identity.
            Muti5Bean<String, String, QueryReqBean<SysLog>, Boolean, String> mutiBean = new Muti5Bean();
            mutiBean.setDto1(param);
            mutiBean.setDto2(SessionHelper.getLoginSysUserId(request));
            mutiBean.setDto3(queryReqBean);
            mutiBean.setDto4(isExport);
            SessionHelper.getCurrentOrgIdentity(request);
            mutiBean.setDto5(SessionHelper.getCurrentOrgIdentity(request));
            // appid and logTable go straight into the path, so the remote service picks both the
            // application and the log table.
            String url = RestClientConfig.getRestHost("syslog") + "/api/platform6/syslog/SysLog/getPageList/" + appid + "/" + logTable + "/v1";
            ResponseMsg<QueryRespBean<SysLog>> responseMsg = RestClient.doPost(url, mutiBean, new GenericType<ResponseMsg<QueryRespBean<SysLog>>>() {
            });
            // Any code other than "200" becomes a RuntimeException carrying the service's error
            // text; toServerExport catches it and aborts the export.
            if (responseMsg.getRetCode().equals("200")) {
                QueryRespBean<SysLog> result = responseMsg.getResponseBody();
                // Records are converted in place before they go into the map, so the grid receives
                // converted values.
                switchSysLog(result.getResult());
                // The total comes from the service's page parameter, not from the row count, so
                // the grid can page past the current block.
                if (result.getResult().size() > 0) {
                    map.put("total", result.getPageParameter().getTotalCount());
                    map.put("rows", result.getResult());
                } else {
                    map.put("total", 0);
                    map.put("rows", new ArrayList());
                }
                return map;
            } else {
                logger.debug(responseMsg.getErrorDesc());
                throw new RuntimeException(responseMsg.getErrorDesc());
            }
            /**********************console日志********************************************/
        } else {
            /**********************app日志********************************************/
            Map<String, Object> map = new HashMap<>(2);
            // The application endpoint takes plain form fields, so page numbers are sent as
            // strings.
            Map<String, String> data = new HashMap<>(2);
            data.put("page", String.valueOf(pageParameter.getPage()));
            data.put("rows", String.valueOf(pageParameter.getRows()));
            data.put("param", param);
            data.put("userId", SessionHelper.getLoginSysUserId(request));
            data.put("logTable", logTable);
            data.put("appid", appid);
            data.put("orgIdentity", SessionHelper.getCurrentOrgIdentity(request));
            String baseUrl = appAPI.getSysApplication(appid).getBasepath();
            // An application without a base path cannot be queried, so it answers with an empty
            // page instead of failing.
            if (StringUtils.isEmpty(baseUrl)) {
                // The caller's page parameter is updated as well, so a caller that keeps the
                // object sees the same total as the map.
                pageParameter.setTotalCount(0L);
                map.put("total", 0);
                map.put("rows", new ArrayList());
                return map;
            }
            String url = baseUrl + WS_URI;
            QueryRespBean<SysLog> result = null;
            // Unlike the console branch, any failure here is logged and turned into an empty page;
            // no exception reaches the caller.
            try {
                result = HttpClient.doPost(url, data, new TypeReference<QueryRespBean<SysLog>>() {
                });
            } catch (Exception e) {
                logger.error("查询应用id" + appid + "日志数据出错：", e);
                pageParameter.setTotalCount(0L);
                map.put("total", 0);
                map.put("rows", new ArrayList());
                return map;
            }
            switchSysLog(result.getResult());
            if (result.getResult().size() > 0) {
                // Example: 140000 matching records on the remote side give total 140000 even
                // though rows holds at most one page.
                long t = result.getPageParameter().getTotalCount();
                pageParameter.setTotalCount(t);
                map.put("total", t);
                map.put("rows", result.getResult());
            } else {
                pageParameter.setTotalCount(0L);
                map.put("total", 0);
                map.put("rows", new ArrayList());
            }

            // The query is also recorded with the central service through insertWebserviceLog.
            // This is reached only when the remote query returned, and its response is not
            // checked.
            Muti3Bean<String, QueryReqBean<SysLog>, Boolean> mutiBean = new Muti3Bean();
            mutiBean.setDto1(param);
            mutiBean.setDto2(queryReqBean);
            mutiBean.setDto3(isExport);
            url = RestClientConfig.getRestHost("syslog") + "/api/platform6/syslog/SysLog/insertWebserviceLog/" + appid + "/v1";
            RestClient.doPost(url, mutiBean, new GenericType<ResponseMsg<Void>>() {
            });
            return map;
            /**********************app日志********************************************/
        }
    }

    /**
     * Converts each record in place; the list must not be null.
     */
    private void switchSysLog(List<SysLog> paging) {
        for (SysLog log : paging) {
            log.convert();
        }
    }


    /**
     * Only the keys of the returned map are used: each key becomes a lookup code, and its display
     * name is looked up in PlatformConstant.logTypeMap, not taken from the response.
     */
    @RequestMapping(value = "/initSysLogType/{appid}")
    @ResponseBody
    public ResponseEntity<String> initSysLogType(HttpServletRequest request, HttpServletResponse response, @PathVariable("appid") String appid) {

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        String url = RestClientConfig.getRestHost("syslog") + "/api/platform6/syslog/SysLog/getLogTypeByLoginUserId/" + appid + "/v1";
        ResponseMsg<Map<String, String>> responseMsg = RestClient.doPost(url, SessionHelper.getLoginSysUserId(request), new GenericType<ResponseMsg<Map<String, String>>>() {
        });
        Map<String, String> logTypeMap = responseMsg.getResponseBody();
        Collection<SysLookupSimpleVo> list = new ArrayList<>();
        Set<Map.Entry<String, String>> set = logTypeMap.entrySet();
        Iterator<Map.Entry<String, String>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            SysLookupSimpleVo slvo = new SysLookupSimpleVo();
            slvo.setLookupCode(entry.getKey());
            slvo.setLookupName(PlatformConstant.logTypeMap.get(entry.getKey()));
            list.add(slvo);
        }
        // The result is a JSON array of code/name pairs, written with an explicit JSON content
        // type.
        String result = JsonHelper.getInstance().writeValueAsString(list);
        return new ResponseEntity<>(result, headers, HttpStatus.OK);
    }

    /**
     * The rows to export come from the client in the "datas" parameter, so no log query is made
     * here.
     */
    @RequestMapping(value = "/exportClient")
    public String toClientExport(HttpServletRequest request, ModelMap map) {
        String fileName = ServletRequestUtils.getStringParameter(request, "fileName", "导出excel");
        String dataGridheaders = ServletRequestUtils.getStringParameter(request, "dataGridFields", "");
        boolean hasRowNum = ServletRequestUtils.getBooleanParameter(request, "hasRowNum", true);
        String unContainFields = ServletRequestUtils.getStringParameter(request, "unContainFields", "");
        String datas = ServletRequestUtils.getStringParameter(request, "datas", "");
        String sheetName = ServletRequestUtils.getStringParameter(request, "sheetName", "sheet1");
        CilentExcelExport clientExp = new CilentExcelExport();
        clientExp.setFileName(fileName);
        clientExp.setSheetName(sheetName);
        clientExp.setHasRowNum(hasRowNum);
        clientExp.setUnexportColumn(unContainFields);
        clientExp.setDataGridHeaders(dataGridheaders);
        clientExp.setFormatField(_formate);
        // The shared formatter must get the current application list before the export view
        // formats the appId column.
        _formate.setAppList(appAPI.getAllSysApplicationList());
        clientExp.setData(datas);
        map.addAttribute("export", clientExp);
        // "excel.down" is the view that writes the export object placed under "export".
        return "excel.down";
    }

    @RequestMapping(value = "/exportServer")
    public String toServerExport(HttpServletRequest request, ModelMap map) throws Exception {
        String fileName = ServletRequestUtils.getStringParameter(request, "fileName", "导出excel");
        String dataGridheaders = ServletRequestUtils.getStringParameter(request, "dataGridFields", "");
        boolean hasRowNum = ServletRequestUtils.getBooleanParameter(request, "hasRowNum", true);
        String unContainFields = ServletRequestUtils.getStringParameter(request, "unContainFields", "");
        String sheetName = ServletRequestUtils.getStringParameter(request, "sheetName", "sheet1");
        String appId = ServletRequestUtils.getStringParameter(request, "appid", "1");
        String logTable = ServletRequestUtils.getStringParameter(request, "logTable", "-1");
        // When no total is sent, the default of 65500 sends the request down the single-workbook
        // path.
        String total = ServletRequestUtils.getStringParameter(request, "total", "65500");
        ServerExcelExport serverExp = new ServerExcelExport();
        serverExp.setFileName(fileName);
        serverExp.setSheetName(sheetName);
        serverExp.setHasRowNum(hasRowNum);
        serverExp.setUnexportColumn(unContainFields);
        serverExp.setDataGridHeaders(dataGridheaders);
        // A non-numeric total makes parseInt throw NumberFormatException before any query is made.
        int totalcount = Integer.parseInt(total);
        // Up to 65500 rows fit in one sheet, so a single query for page 1 of 65500 rows is enough.
        if (totalcount <= 65500) {
            //在Excel单个sheet页数据上限内时，直接导出为Excel
            PageParameter pp = new PageParameter(1, 65500);
            Map<String, Object> rst = null;
            try {
                // If the query fails, the same view is returned without an "export" attribute.
                rst = getSysLogList(pp, request, appId, logTable, true);
            } catch (Exception e) {
                logger.error("数据查询异常:" + e.getMessage(), e);
                return "excel.down";
            }
            ArrayList<SysLog> rows = (ArrayList<SysLog>) rst.get("rows");
            DefaultTypeReferenceDataSource<SysLog> dt = new DefaultTypeReferenceDataSource();
            dt.setData(rows);
            // The server export keeps the time field as stored and only replaces application ids
            // with names.
            serverExp.setFormatField(_formateApp);
            serverExp.setExportDataSource(dt);
            _formateApp.setAppList(appAPI.getAllSysApplicationList());
            map.addAttribute("export", serverExp);
            return "excel.down";
        } else {
            //导出为.zip
            //每个excel生成文件中的数据量(元素个数为指定量)
            int size = 65500;
            //总页数 每个页的数据量size
            int page = totalcount / size;
            //总量不能被Excel单页整除的情况
            if (totalcount % size != 0) {
                // Example: a total of 140000 gives 140000 / 65500 = 2 with 9000 left over, so 3
                // pages.
                page++;
            }
            //此baps用来传输给页面
            ByteArrayOutputStream baps = new ByteArrayOutputStream();
            //将生成的Excel文件压缩 一次循环写入一个压缩条目
            ZipOutputStream out = new ZipOutputStream(baps);
            //for循环(依次遍历每一页数据),分别导出各自的临时数据
            for (int i = 1; i <= page; i++) {
                // Page i asks for rows (i-1)*65500+1 to i*65500 of the query.
                PageParameter pp = new PageParameter(i, size);
                Map<String, Object> rst = null;
                try {
                    rst = getSysLogList(pp, request, appId, logTable, true);
                } catch (Exception e) {
                    logger.error("数据查询异常:" + e.getMessage(), e);
                    return "excel.down";
                }
                Object rowTotal = rst.get("total");
                // If the service reports fewer records than the client asked for, the page count
                // is computed again so the loop stops early. Example: 140000 asked but 100000
                // reported gives 2 pages instead of 3.
                if (rowTotal instanceof Number && ((Number) rowTotal).longValue() < totalcount) {
                    totalcount = (int) Math.max(0L, ((Number) rowTotal).longValue());
                    page = totalcount / size;
                    if (totalcount % size != 0) {
                        page++;
                    }
                }
                // With a reported total of 0 the page count drops to 0 and the loop ends at once,
                // leaving an empty archive.
                if (i > page) {
                    break;
                }
                //将每页的当前数据按顺序加入到sheet中
                int first;
                // first and end are 1-based, inclusive row numbers, used only in the entry name.
                int end;
                //最后一页的情况:
                if (i * size > totalcount) {
                    // Example: total 140000 and i=3 give 196500 > 140000, so first=131001 and
                    // end=140000.
                    end = totalcount;
                    first = (i - 1) * size + 1;
                } else {
                    first = (i - 1) * size + 1;
                    end = i * size;
                }
                ArrayList<SysLog> rows = (ArrayList<SysLog>) rst.get("rows");
                DefaultTypeReferenceDataSource<SysLog> dt = new DefaultTypeReferenceDataSource();
                dt.setData(rows);
                // One export object is reused for every page; its data source and formatter are
                // replaced before each workbook is built.
                serverExp.setExportDataSource(dt);
                // 设置时间格式化和系统转换
                serverExp.setFormatField(_formateApp);
                _formateApp.setAppList(appAPI.getAllSysApplicationList());
                // exportData builds a workbook from the data source that was just set, so it must
                // come after setExportDataSource.
                Workbook workbook = serverExp.exportData();
                ZipEntry entry = new ZipEntry("ExportSysLog-from[" + first + "]to[" + end + "].xls");
                // Each page becomes its own .xls entry; the next putNextEntry closes the previous
                // entry before it opens a new one.
                out.putNextEntry(entry);
                workbook.write(out);
            }
            // Closing finishes the archive; without it toByteArray would return an incomplete zip.
            out.close();
            map.addAttribute("byte", baps.toByteArray());
            map.addAttribute("name", fileName + ".zip");
            // "byte.down" sends the bytes under "byte" as a download named by "name".
            return "byte.down";
        }
    }


    /**
     * 格式化时间和系统应用名称
     *
     */
    private class Formate implements IFormatField {
        /**
         * FastDateFormat is thread-safe, so one instance can serve concurrent exports.
         */
        private final FastDateFormat sdf = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");
        /**
         * setAppList must be called before any appId field is formatted, because the loop below
         * reads this list.
         */
        private List<SysApplication> appList;


        @Override
        public Object formatField(DataGridHeader header, Map<String, Object> data, String field) {
            if (SYS_LOG_TIME.equalsIgnoreCase(field)) {
                // The stored time is read as epoch milliseconds; a missing or non-numeric value
                // throws.
                return sdf.format(new Date(Long.parseLong(data.get(field).toString())));
            } else if (APP_NAME.equalsIgnoreCase(field)) {
                for (SysApplication app : appList) {
                    // The id is compared with equals against the raw field value, so both must be
                    // the same type to match; with no match a fixed placeholder name is returned.
                    if (app.getId().equals(data.get(field))) {
                        return app.getApplicationName();
                    }
                }
                return "没有系统应用名称";
            }
            // All other fields pass through unchanged.
            return data.get(field);
        }

        public void setAppList(List<SysApplication> appList) {
            this.appList = appList;
        }
    }

    /**
     * Same lookup as Formate, but the time field is returned as its stored string with no date
     * formatting.
     */
    private class FormateAppId implements IFormatField {
        private List<SysApplication> appList;

        public void setAppList(List<SysApplication> appList) {
            this.appList = appList;
        }

        @Override
        public Object formatField(DataGridHeader header, Map<String, Object> data, String field) {
            if (SYS_LOG_TIME.equalsIgnoreCase(field)) {
                return data.get(field).toString();
            } else if (APP_NAME.equalsIgnoreCase(field)) {
                for (SysApplication app : appList) {
                    if (app.getId().equals(data.get(field))) {
                        return app.getApplicationName();
                    }
                }
                return "没有系统应用名称";
            }
            return data.get(field);
        }
    }


    /**
     * Archiving runs in two steps: the owning side, either the application endpoint or the central
     * service for "1", archives the current log and returns the archive table name; that name is
     * then recorded with the central service through insertSysLogArchived.
     */
    @RequestMapping(value = "/archiveLog/{appId}")
    @ResponseBody
    public IxranoResponseBody archiveLog(@PathVariable("appId") String appId, HttpServletRequest request) {
        //当前应用的表名
        String tableName = "";
        //非console应用的归档
        if (!"1".equals(appId)) {
            String baseUrl = appAPI.getSysApplication(appId).getBasepath();
            String urlWs = baseUrl + "/platform/ws/syslog/archiveLog.json";
            try {
                Map<String, String> data = new HashMap<>(2);
                data.put("appId", appId);
                // The operator's name, id, IP and org identity from LogBaseFactory are sent along
                // with the archive request.
                LogBase lb = LogBaseFactory.getLogBase();
                data.put("userName", lb.getSyslogUsernameZh());
                data.put("userId", lb.getSyslogUsername());
                data.put("ip", lb.getSyslogIp());
                data.put("orgIdentity", lb.getOrgIdentity());
                Map<String, String> result = HttpClient.doPost(urlWs, data, new TypeReference<Map<String, String>>() {
                });
                // The archive table name is read from the "tname" key of the application's reply.
                tableName = result.get("tname");
            } catch (Exception e) {
                // Any exception from the application call ends the request as a failure carrying
                // its message, and no archive record is written.
                return new IxranoResponseBody(PlatformConstant.OpResult.failure, e.getMessage());
            }
        } else {
            //console应用的归档
            String url = RestClientConfig.getRestHost("syslog") + "/api/platform6/syslog/SysLog/archiveLog/" + appId + "/v1";
            // A failed central archive returns its error description right away, so nothing is
            // recorded.
            ResponseMsg<String> responseMsg = RestClient.doPost(url, 1, new GenericType<ResponseMsg<String>>() {
            });
            if (!"200".equals(responseMsg.getRetCode())) {
                return new IxranoResponseBody(PlatformConstant.OpResult.failure, responseMsg.getErrorDesc());
            }
            tableName = responseMsg.getResponseBody();
        }
        String urlLog = RestClientConfig.getRestHost("syslog") + "/api/platform6/syslog/SysLog/insertSysLogArchived/" + appId + "/" + tableName + "/v1";
        // The response of the record call is not checked; success is reported once the archive
        // step itself has succeeded.
        RestClient.doGet(urlLog, new GenericType<ResponseMsg<Integer>>() {
        });
        return new IxranoResponseBody(PlatformConstant.OpResult.success);
    }

    /**
     * Returns the known archives under "json", with a trailing "current log" entry whose table
     * name is "-1", the value other handlers treat as the live table.
     */
    @RequestMapping(value = "/getSysLogArchived")
    @ResponseBody
    public Map<String, Object> getArchiveLog(HttpServletRequest request) {
        Map<String, Object> map = new HashMap<>(1);
        String appId = ServletRequestUtils.getStringParameter(request, "appId", "1");
        List<SysLogArchived> archivedList = new ArrayList<SysLogArchived>();
        String url = RestClientConfig.getRestHost("syslog") + "/api/platform6/syslog/SysLog/sysLogArchivedList/" + appId + "/v1";
        ResponseMsg<List<SysLogArchived>> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<List<SysLogArchived>>>() {
        });
        // On a non-200 answer the list stays empty, and no current entry is added.
        if (responseMsg.getRetCode().equals("200")) {
            archivedList = responseMsg.getResponseBody();
        }
        if (archivedList.size() > 0) {
            SysLogArchived currentLog = new SysLogArchived();
            currentLog.setArchiveTableName("-1");
            currentLog.setArchiveName("当前日志");
            archivedList.add(currentLog);
        }
        map.put("json", archivedList);
        return map;
    }

    /**
     * Counts apply only to the live table ("-1"); any archive table answers total 0 without a
     * remote call.
     */
    @RequestMapping(value = "/sysLogCount")
    @ResponseBody
    public Map<String, Integer> getLogCount(HttpServletRequest request) {
        String appId = ServletRequestUtils.getStringParameter(request, "appId", "1");
        String logTable = ServletRequestUtils.getStringParameter(request, "logTable", "-1");
        Map<String, Integer> m = new HashMap<>();
        if (!"-1".equals(logTable)) {
            m.put("total", 0);
            return m;
        }
        if (!"1".equals(appId)) {
            // For an application the endpoint's map is returned as it is, so it has no "threshold"
            // key unless that endpoint adds one; a failure gives total 0.
            String baseUrl = appAPI.getSysApplication(appId).getBasepath();
            String url = baseUrl + "/platform/ws/syslog/getSysLogCount.json";
            try {
                Map<String, String> data = new HashMap<>(1);
                data.put("appId", appId);
                return HttpClient.doPost(url, data, new TypeReference<Map<String, Integer>>() {
                });
            } catch (Exception e) {
                logger.error("查询应用id" + appId + "日志数量出错：", e);
                m.put("total", 0);
                return m;
            }
        }
        // Only appId "1" reaches this point, so the threshold below is read for that id.
        String url = RestClientConfig.getRestHost("syslog") + "/api/platform6/syslog/SysLog/sysLogCount/v1";
        ResponseMsg<Integer> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<Integer>>() {
        });
        if ("200".equals(responseMsg.getRetCode())) {
            m.put("total", responseMsg.getResponseBody());
        } else {
            m.put("total", 0);
        }
        // PLATFORM_SYSLOG_THRESHOLD counts in units of ten thousand: a value of "5" gives 50000.
        // With no value set the threshold is Integer.MAX_VALUE.
        String v = sysProfileAPI.getProfileValueByCodeByAppId("PLATFORM_SYSLOG_THRESHOLD", appId);
        Integer i = Integer.MAX_VALUE;
        if (!org.springframework.util.StringUtils.isEmpty(v)) {
            i = Integer.valueOf(v)*10000;
        }
        m.put("threshold",i);
        return m;
    }
}
