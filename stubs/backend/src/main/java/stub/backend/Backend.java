package stub.backend;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A stand-in for the platform6 back-end REST services, which can't be had: serves the paths the console calls,
 * keeping its tables in memory ({@link Store}). Every answer is a ResponseMsg envelope
 * {"retCode":"200","errorDesc":null,"responseBody":...}; a {@link Refused} handler gives retCode "500" (HTTP 200),
 * any other handler exception retCode "500" (HTTP 500), an unknown path retCode "404" (HTTP 404).
 * Run: {@code mvn -f stubs/backend/pom.xml compile exec:java -Dbackend.port=8081}.
 */
public final class Backend {

    /** Answers one path: returns the responseBody (null allowed). */
    public interface Handler {
        Object handle(Call c) throws Exception;
    }

    /** A refusal the caller reads as retCode "500" with this message as errorDesc. */
    public static class Refused extends RuntimeException {

        private static final long serialVersionUID = 1L;

        public Refused(String msg) {
            super(msg);
        }
    }

    static final ObjectMapper JSON = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);

    /** Registered paths by "METHOD pattern". */
    private static final Map<String, Handler> ROUTES = new LinkedHashMap<>();

    private static final Object NO_ROUTE = new Object();

    private static boolean registered;

    private Backend() {
    }

    public static void main(String[] args) throws IOException {
        int port = start(Integer.getInteger("backend.port", 8081));
        System.out.println("back-end stand-in on http://127.0.0.1:" + port);
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port) and returns the bound port; paths are registered once. */
    public static synchronized int start(int port) throws IOException {
        if (!registered) {
            registered = true;
            LoginRoutes.register();
            MenuRoutes.register();
            AuthRoutes.register();
            UserRoutes.register();
            LogRoutes.register();
            LookupRoutes.register();
            QuartzRoutes.register();
            ConnectRoutes.register();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Backend::serve);
        server.start();
        return server.getAddress().getPort();
    }

    /** Registers a handler; pattern is the full path, a {name} segment matches any one segment. */
    public static synchronized void route(String method, String pattern, Handler h) {
        if (ROUTES.putIfAbsent(method + " " + pattern, h) != null) {
            throw new IllegalStateException("path registered twice: " + method + " " + pattern);
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        int status = 200;
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("retCode", "200");
        msg.put("errorDesc", null);
        try {
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object body = dispatch(method, ex.getRequestURI().getRawPath(), raw, params(ex.getRequestURI().getRawQuery()));
            if (body == NO_ROUTE) {
                status = 404;
                msg.put("retCode", "404");
                msg.put("errorDesc", "no such path: " + method + " " + ex.getRequestURI().getPath());
            } else {
                msg.put("responseBody", body);
            }
        } catch (Refused e) {
            msg.put("retCode", "500");
            msg.put("errorDesc", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            msg.put("retCode", "500");
            msg.put("errorDesc", String.valueOf(e.getMessage()));
        }
        byte[] out = JSON.writeValueAsBytes(msg);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Runs the handler whose pattern fits (fewest {name} segments wins); NO_ROUTE when none fits. */
    private static synchronized Object dispatch(String method, String rawPath, String raw, Map<String, String> query)
            throws Exception {
        String[] path = rawPath.split("/", -1);
        Handler best = null;
        Map<String, String> bestVars = null;
        for (Map.Entry<String, Handler> r : ROUTES.entrySet()) {
            String[] pattern = r.getKey().split(" ", 2)[1].split("/", -1);
            if (!r.getKey().startsWith(method + " ") || pattern.length != path.length) {
                continue;
            }
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; vars != null && i < path.length; i++) {
                String seg = decode(path[i].replace("+", "%2B"));
                if (pattern[i].startsWith("{") && pattern[i].endsWith("}")) {
                    vars.put(pattern[i].substring(1, pattern[i].length() - 1), seg);
                } else if (!pattern[i].equals(seg)) {
                    vars = null;
                }
            }
            if (vars != null && (bestVars == null || vars.size() < bestVars.size())) {
                best = r.getValue();
                bestVars = vars;
            }
        }
        return best == null ? NO_ROUTE : best.handle(new Call(bestVars, query, raw));
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return query;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
