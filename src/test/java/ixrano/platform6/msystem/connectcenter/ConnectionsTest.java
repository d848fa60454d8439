/*
 * Drives the RESTful and servlet connection controllers through MockMvc against a local JDK
 * HttpServer started once for the whole class. The server's /echo context answers with the request
 * method, query, body and X-Token header joined by bars, and /calc.wsdl serves the WSDL test
 * resource. Each test saves connections from form JSON built by form, reads them back through the
 * paged grid endpoints with json and rows, then tests, edits and deletes them. The static host is
 * set in serve, and it must be set before form runs because every form URL starts with it.
 */
package ixrano.platform6.msystem.connectcenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ixrano.platform6.ConsoleTestBase;
import ixrano.platform6.api.connectcenter.RestFulDTO;
import ixrano.platform6.api.connectcenter.ServletDTO;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.servlet.ModelAndView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Jobs 7, 8 and 9: RESTful and servlet connections, tested against a small server on 127.0.0.1
 * that echoes a call and serves the test WSDL.
 */
class ConnectionsTest extends ConsoleTestBase
{
    /**
     * Controller prefixes; each test appends an operation name such as save, saveEdit or
     * getRestFulsByPage.
     */
    private static final String REST = "/platform/restful/restFulController/operation/";
    private static final String SERVLET = "/platform/servlet/servletController/operation/";

    /**
     * Shared by every test in the class; host holds the scheme, address and port that the server
     * actually bound.
     */
    private static HttpServer server;
    private static String host;

    @BeforeAll
    static void serve() throws Exception
    {
        // Port 0 lets the system choose a free port, and backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The four parts are joined with "|". getQuery gives null when there is no query, and
        // getFirst gives null when the header is absent, so a call with only a form body echoes
        // "POST|null|<body>|null".
        server.createContext("/echo", ex -> answer(ex, ex.getRequestMethod() + "|" + ex.getRequestURI().getQuery() + "|"
                + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "|" + ex.getRequestHeaders().getFirst("X-Token")));
        server.createContext("/calc.wsdl", ex -> {
            // The WSDL is read from the test classpath, and try-with-resources closes the stream
            // after the answer is written.
            try (InputStream in = ConnectionsTest.class.getResourceAsStream("/wsdl/calc.wsdl"))
            {
                answer(ex, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        });
        server.start();
        // The port is read back from the bound address because port 0 was requested.
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Writes text as a UTF-8 body and closes the exchange. Only the exact path /echo/missing gets
     * status 404, and every other path gets 200. The declared length is the byte count, not the
     * character count, so "北京" counts as 6 bytes.
     */
    private static void answer(HttpExchange ex, String text) throws IOException
    {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/echo/missing") ? 404 : 200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    @AfterAll
    static void stop()
    {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Parses the response body as UTF-8 into a raw Map, so a whole-number field such as records
     * comes back as an Integer and compares equal to an int literal.
     */
    private Map<String, Object> json(MockHttpServletRequestBuilder request) throws Exception
    {
        return new ObjectMapper().readValue(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8), Map.class);
    }

    /**
     * Returns the view name and model so the Add and Edit pages can be checked without rendering
     * them.
     */
    private ModelAndView page(MockHttpServletRequestBuilder request) throws Exception
    {
        return mvc.perform(request).andReturn().getModelAndView();
    }

    /** The form JSON of a connection page: name URL-encoded, one parameter, one header */
    private static String form(String id, String name, String path, String method)
    {
        // Only the name is URL-encoded, while id and url are placed into the JSON as they are. The
        // fixed rows give one query parameter, city=北京, and one header, X-Token=t1.
        return "{\"id\":\"" + id + "\",\"name\":\"" + URLEncoder.encode(name, StandardCharsets.UTF_8) + "\",\"url\":\"" + host + path
                + "\",\"method\":\"" + method + "\",\"paramN1\":\"city\",\"paramV1\":\"北京\",\"headerN1\":\"X-Token\",\"headerV1\":\"t1\"}";
    }

    /** The rows of a grid answer */
    private static List<Map<String, Object>> rows(Map<String, Object> grid)
    {
        // This is an unchecked cast, and the order of the rows is the order of the JSON array.
        return (List<Map<String, Object>>) grid.get("rows");
    }

    @Test
    void managesRestFulConnections() throws Exception
    {
        Map<String, Object> success = Map.of("flag", "success");
        // Two connections are saved under classId 6, and the later assertions count and sort them.
        for (String name : new String[] {"天气接口", "汇率接口"})
        {
            assertEquals(success, json(post(REST + "save").param("formDataJson", form("", name, "/echo", "GET")).param("classId", "6")));
        }
        // records is the total count for class 6, which is 2 after the two saves.
        assertEquals(2, json(post(REST + "getRestFulsByPage").param("page", "1").param("rows", "10").param("id", "6")).get("records"));
        // Sorting by name in descending order puts 汇率接口 ahead of 天气接口.
        assertEquals("汇率接口", rows(json(post(REST + "getRestFulsByPage").param("id", "6").param("sidx", "name").param("sord", "desc"))).get(0).get("name"));
        // keyWord is a JSON filter on name. It matches exactly one row, whose id is used for the
        // rest of the test.
        List<Map<String, Object>> found = rows(json(post(REST + "getRestFulsByPage").param("page", "1").param("rows", "10")
                .param("keyWord", "{\"name\":\"天气接口\"}")));
        assertEquals(1, found.size());
        String id = (String) found.get(0).get("id");

        // Add/null opens an empty form, so no restFulDTO is put into the model.
        assertNull(page(get(REST + "Add/null")).getModel().get("restFulDTO"));
        ModelAndView edit = page(get(REST + "Edit/" + id));
        assertEquals("avicit/platform6/modules/system/connectcenter/restful/RestFulEdit", edit.getViewName());
        assertEquals("天气接口", ((RestFulDTO) edit.getModel().get("restFulDTO")).getName());
        // saveEdit renames the existing record, and the next line checks that the same id now
        // appears under the new name.
        assertEquals(success, json(post(REST + "saveEdit").param("formDataJson", form(id, "天气预报", "/echo", "GET"))));
        assertEquals(id, rows(json(post(REST + "getRestFulsByPage").param("keyWord", "{\"name\":\"天气预报\"}"))).get(0).get("id"));

        // Unlike save, testRestFul expects the whole form JSON URL-encoded once more. The expected
        // echo "GET|city=北京||t1" shows that the parameter travels in the query, the body is empty
        // and the header is passed on.
        String test = URLEncoder.encode(form(id, "天气预报", "/echo", "GET"), StandardCharsets.UTF_8);
        assertEquals(Map.of("flag", "success", "result", "GET|city=北京||t1"), json(post(REST + "testRestFul").param("formDataJson", test)));
        // The failure message names the full called URL, with the query in its UTF-8 URL-encoded
        // form, and the 404 status.
        String missing = URLEncoder.encode(form(id, "天气预报", "/echo/missing", "GET"), StandardCharsets.UTF_8);
        assertEquals(Map.of("flag", "failure", "error", "call to " + host + "/echo/missing?city=%E5%8C%97%E4%BA%AC answered 404"),
                json(post(REST + "testRestFul").param("formDataJson", missing)));
        // testConnection loads the stored record by id, so the failing URL is saved first to get
        // the same 404 failure as the ad-hoc test.
        assertEquals(success, json(post(REST + "saveEdit").param("formDataJson", form(id, "天气预报", "/echo/missing", "GET"))));
        assertEquals(Map.of("flag", "failure", "error", "call to " + host + "/echo/missing?city=%E5%8C%97%E4%BA%AC answered 404"), json(get(REST + "testConnection").param("id", id)));

        // delete takes a JSON array of ids in the request body, and one connection remains in
        // class 6 afterwards.
        assertEquals(success, json(post(REST + "delete").contentType(MediaType.APPLICATION_JSON).content("[\"" + id + "\"]")));
        assertEquals(1, json(post(REST + "getRestFulsByPage").param("id", "6")).get("records"));
    }

    @Test
    void managesServletConnections() throws Exception
    {
        Map<String, Object> success = Map.of("flag", "success");
        // Same flow for servlets, under classId 7 and with POST as the method.
        for (String name : new String[] {"上传服务", "下载服务"})
        {
            assertEquals(success, json(post(SERVLET + "save").param("formDataJson", form("", name, "/echo", "POST")).param("classId", "7")));
        }
        List<Map<String, Object>> listed = rows(json(post(SERVLET + "getServletsByPage").param("page", "1").param("rows", "10").param("id", "7")));
        assertEquals(2, listed.size());
        // The unsorted listing keeps save order, so the first row is 上传服务, which the Edit page
        // confirms.
        String id = (String) listed.get(0).get("id");
        assertEquals("下载服务", rows(json(post(SERVLET + "getServletsByPage").param("id", "7").param("sidx", "name").param("sord", "desc"))).get(0).get("name"));

        ModelAndView edit = page(get(SERVLET + "Edit/" + id));
        assertEquals("avicit/platform6/modules/system/connectcenter/servlet/ServletEdit", edit.getViewName());
        assertEquals("上传服务", ((ServletDTO) edit.getModel().get("servletDTO")).getName());
        assertEquals(success, json(post(SERVLET + "saveEdit").param("formDataJson", form(id, "上传文件", "/echo", "POST"))));

        String test = URLEncoder.encode(form(id, "上传文件", "/echo", "POST"), StandardCharsets.UTF_8);
        // The servlet call sends the parameter as a URL-encoded form body, with no query, and the
        // X-Token header does not arrive. testServlet reports the echo under "result", while
        // testConnection below uses "testResult".
        assertEquals("POST|null|city=%E5%8C%97%E4%BA%AC|null", json(post(SERVLET + "testServlet").param("formDataJson", test)).get("result"));
        assertEquals(Map.of("flag", "success", "testResult", "POST|null|city=%E5%8C%97%E4%BA%AC|null"), json(get(SERVLET + "testConnection").param("id", id)));

        assertEquals(success, json(post(SERVLET + "delete").contentType(MediaType.APPLICATION_JSON).content("[\"" + id + "\"]")));
        // After the first id is deleted, 下载服务 is the row left.
        assertEquals("下载服务", rows(json(post(SERVLET + "getServletsByPage").param("id", "7"))).get(0).get("name"));
    }

    /** A save or an edit that the back-end refuses, or that cannot reach it, answers failure */
    @Test
    void saveReportsBackEndFailure() throws Exception
    {
        // Both controllers are checked for both kinds of failure.
        for (String base : new String[] {REST, SERVLET})
        {
            // Editing an id that the back-end does not hold answers failure.
            assertEquals("failure", json(post(base + "saveEdit").param("formDataJson", form("NO_SUCH_ID", "改名", "/echo", "GET"))).get("flag"));
            // The system property points the back-end at port 1 so that the save cannot reach it.
            // The finally block clears the property so that later tests use the normal back-end.
            System.setProperty("rest.host.connectcenter", "http://127.0.0.1:1");
            try
            {
                assertEquals("failure", json(post(base + "save").param("formDataJson", form("", "新连接", "/echo", "GET")).param("classId", "6")).get("flag"));
            }
            finally
            {
                System.clearProperty("rest.host.connectcenter");
            }
        }
    }

    @Test
    void testLeavesOutEmptyRows() throws Exception
    {
        // The single closing brace of the form JSON is replaced, which appends empty second
        // parameter and header rows. The expected echo is the same as with one row, so empty rows
        // are left out of the call.
        String rows = form("", "空行", "/echo", "GET").replace("}", ",\"paramN2\":\"\",\"paramV2\":\"\",\"headerN2\":\"\",\"headerV2\":\"\"}");
        assertEquals(Map.of("flag", "success", "result", "GET|city=北京||t1"),
                json(post(REST + "testRestFul").param("formDataJson", URLEncoder.encode(rows, StandardCharsets.UTF_8))));
    }

    @Test
    void readsWsdlOperationsAndParameters() throws Exception
    {
        // This is a file: URL to the test WSDL, so the WSDL is read without HTTP.
        String file = getClass().getResource("/wsdl/calc.wsdl").toString();
        // The spaces around wsdlurl are tolerated, and the CalcSoap port lists its operations Add
        // and Ping.
        assertEquals(Map.of("flag", "success", "wsdlOperNameList", List.of("Add", "Ping")),
                json(get(REST + "resolveWsdlMethod").param("wsdlurl", " " + file + " ").param("wsinterface", "CalcSoap")));
        // An unknown port name still answers success, with an empty operation list.
        assertEquals(Map.of("flag", "success", "wsdlOperNameList", List.of()),
                json(get(SERVLET + "resolveWsdlMethod").param("wsdlurl", file).param("wsinterface", "NoSuchPort")));
        // Here the WSDL is fetched over HTTP from the local server. For SOAP 1.2 the soapAction
        // comes back URL-encoded, with its colon written as %3A.
        assertEquals(Map.of("flag", "success", "paramList", List.of("a", "b"), "soapAction", "urn%3AAdd12"),
                json(get(REST + "resolveWsdlParam").param("soapVersion", "1.2").param("wsdlurl", host + "/calc.wsdl").param("wsMethod", "Add")));
        // With SOAP 1.1, Ping has the single parameter text and an empty soapAction.
        assertEquals(Map.of("flag", "success", "paramList", List.of("text"), "soapAction", ""),
                json(get(SERVLET + "resolveWsdlParam").param("soapVersion", "1.1").param("wsdlurl", file).param("wsMethod", "Ping")));
        // A WSDL location that does not exist answers failure.
        assertEquals("failure", json(get(REST + "resolveWsdlParam").param("soapVersion", "1.1").param("wsdlurl", file + ".missing")
                .param("wsMethod", "Add")).get("flag"));
    }
}
