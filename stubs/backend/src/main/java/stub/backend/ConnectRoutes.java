package stub.backend;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts connectcenter, restmanage and imp: connection types, data sources, RESTful and servlet
 * connections (their test calls are made from here to the url of the form), REST systems and
 * resources, and the Excel-import sheet columns and sheet-table relations.
 */
final class ConnectRoutes {
    private ConnectRoutes() {
    }

    static void register() {
        String type = "/api/platform6/connectcenter/connectrest/";
        Backend.route("POST", type + "getConnectTypeList/v1", c -> Store.find("connectType", c.map()));
        Backend.route("POST", type + "isParentNodeOfConnectType/v1", c -> !Store.find("connectType", Map.of("parentId", c.text())).isEmpty());
        Backend.route("POST", type + "saveConnectType/v1", c -> {
            Map<String, Object> row = c.map();
            row.remove("id");
            Store.insert("connectType", row);
            return 1;
        });
        Backend.route("POST", type + "getConnectType/v1", c -> found(Store.get("connectType", c.text())));
        Backend.route("POST", type + "updateConnectType/v1", c -> {
            found(Store.update("connectType", c.map()));
            return 1;
        });
        Backend.route("POST", type + "deleteConnectTypeById/v1", c -> Store.delete("connectType", c.text()));
        // The node type of a tree node: the code of a connection type, "database" for a data source.
        Backend.route("POST", type + "getNodeTypeById/v1", c -> {
            Map<String, Object> connectType = Store.get("connectType", c.text());
            if (connectType != null) {
                return connectType.get("code");
            }
            found(Store.get("dataBase", c.text()));
            return "database";
        });
        String dataBase = "/api/platform6/database/manage/";
        Backend.route("POST", dataBase + "isParentNodeOfDataBase/v1", c -> !Store.find("dataBase", Map.of("classId", c.text())).isEmpty());
        Backend.route("POST", dataBase + "getDataBaseList/v1", c -> Store.find("dataBase", c.map()));

        connections("/api/RestFulRest/", "restFul", "testRestFul/v1");
        connections("/api/ServletRest/", "servlet", "testServlet/v1");

        String system = "/platform6/newrestmanage/rest/ResteasySystemRest/";
        Backend.route("POST", system + "getRestSystemTree/v1", c -> Store.find("resteasySystem", c.map()));
        String resources = "/platform6/newrestmanage/rest/ResteasyResourcesRest/";
        Backend.route("POST", resources + "searchByPage/v1", c -> search("resteasyResources", c, null));
        Backend.route("POST", resources + "judgeCurrentNode/v1", c -> Store.get("resteasySystem", c.text()) != null ? "system" : "org");
        Backend.route("POST", resources + "get/v1", c -> found(Store.get("resteasyResources", c.text())));
        Backend.route("POST", resources + "save/v1", c -> Store.insert("resteasyResources", c.map()).get("id"));
        Backend.route("POST", resources + "updateSensitive/v1", c -> update("resteasyResources", c.map()));
        Backend.route("POST", resources + "deleteResteasyResourcesByIds/v1", c -> delete("resteasyResources", c));

        Backend.route("POST", "/api/SysImpColumnFiledResRest/searchByPage", c -> search("sysImpColumnFiledRes", c, "sheetId"));
        Backend.route("POST", "/api/SysImpColumnFiledResRest/updateSensitive/v1", c -> update("sysImpColumnFiledRes", c.map()));
        Backend.route("POST", "/api/SysImpColumnFiledResRest/deleteByIds", c -> delete("sysImpColumnFiledRes", c));
        Backend.route("POST", "/api/SysImpSheetTableResRest/searchByPage", c -> search("sysImpSheetTableRes", c, "excelId"));
        Backend.route("POST", "/api/SysImpSheetTableResRest/insertOrUpdateSysImpSheetTableRes", c -> {
            int n = 0;
            for (Object row : c.list()) {
                Map<String, Object> map = (Map<String, Object>) row;
                if (map.get("id") == null || "".equals(map.get("id"))) {
                    Store.insertNew("sysImpSheetTableRes", map);
                } else {
                    update("sysImpSheetTableRes", map);
                }
                n++;
            }
            return String.valueOf(n);
        });
    }

    /** The six paths of the RESTful and the servlet connections. */
    private static void connections(String base, String table, String testPath) {
        // An empty classId (no tree node selected) lists every connection.
        Backend.route("POST", base + "searchByPage/v1", c -> search(table, c, null));
        Backend.route("POST", base + "get/v1", c -> found(Store.get(table, c.text())));
        Backend.route("POST", base + "save/v1", c -> Store.insert(table, c.map()).get("id"));
        Backend.route("POST", base + "updateSensitive/v1", c -> update(table, c.map()));
        Backend.route("POST", base + testPath, ConnectRoutes::test);
        Backend.route("POST", base + "deleteById/v1", c -> delete(table, c));
    }

    /**
     * Calls the url of the connection form (connectInfo) with its method (GET unless "POST"),
     * paramMap as query or form parameters and headerMap as headers (a saved connection, sent without them: its
     * form's "param" and "header"), leaving out those whose name is blank (the form's empty rows); answers the reply text.
     */
    private static Object test(Call c) throws Exception {
        Map<String, Object> dto = c.map();
        String info = new String(Base64.getDecoder().decode((String) dto.get("connectInfo")), StandardCharsets.UTF_8);
        Map<String, Object> form = Backend.JSON.readValue(info, Map.class);
        StringBuilder query = new StringBuilder();
        Map<String, Object> params = dto.get("paramMap") == null ? saved(form, "param") : (Map<String, Object>) dto.get("paramMap");
        params.keySet().removeIf(String::isBlank);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
        }
        String url = (String) form.get("url");
        boolean post = "POST".equalsIgnoreCase((String) form.get("method"));
        if (!post && query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url));
        if (post) {
            request.header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(query.toString()));
        }
        Map<String, Object> headers = dto.get("headerMap") == null ? saved(form, "header") : (Map<String, Object>) dto.get("headerMap");
        headers.keySet().removeIf(String::isBlank);
        for (Map.Entry<String, Object> e : headers.entrySet()) {
            request.header(e.getKey(), String.valueOf(e.getValue()));
        }
        HttpResponse<String> response;
        try {
            response = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build().send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (Exception e) {
            throw new Backend.Refused("call to " + url + " failed: " + e);
        }
        if (response.statusCode() >= 400) {
            throw new Backend.Refused("call to " + url + " answered " + response.statusCode());
        }
        return response.body();
    }

    /** The map that a saved form holds as JSON text under key; empty when none. */
    private static Map<String, Object> saved(Map<String, Object> form, String key) throws Exception {
        return form.get(key) == null ? new HashMap<>() : Backend.JSON.readValue((String) form.get(key), Map.class);
    }

    /** Muti2Bean/Muti3Bean {dto1: QueryReqBean, dto2: order text[, dto3: parent id]}: one page. */
    private static Object search(String table, Call c, String parentField) {
        Map<String, Object> query = c.map("dto1");
        Map<String, Object> filter = query.get("searchParams") == null ? new HashMap<>() : new HashMap<>((Map<String, Object>) query.get("searchParams"));
        if (parentField != null) {
            filter.put(parentField, c.value("dto3"));
        }
        List<Map<String, Object>> rows = Store.sort(new ArrayList<>(Store.find(table, filter)), (String) c.value("dto2"));
        return Store.page(rows, (Map<String, Object>) query.get("pageParameter"));
    }

    private static Object update(String table, Map<String, Object> row) {
        if (row.get("id") == null || "".equals(row.get("id"))) {
            throw new Backend.Refused("no id");
        }
        found(Store.update(table, row));
        return 1;
    }

    private static Object delete(String table, Call c) {
        int n = 0;
        for (Object id : c.list()) {
            n += Store.delete(table, (String) id);
        }
        return n;
    }

    private static <T> T found(T row) {
        if (row == null) {
            throw new Backend.Refused("no such row");
        }
        return row;
    }
}
