package stub.backend;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.NullNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the stand-in: the path's {name} values, the query and the body (UTF-8, JSON as a rule; a bare id
 * posted verbatim is read with {@link #text()}).
 */
public final class Call {

    private final Map<String, String> vars;
    private final Map<String, String> query;
    private final String raw;

    Call(Map<String, String> vars, Map<String, String> query, String raw) {
        this.vars = vars;
        this.query = query;
        this.raw = raw;
    }

    /** The path segment matched by {name}, URL-decoded. */
    public String var(String name) {
        return vars.get(name);
    }

    /** A query parameter, URL-decoded; null when absent. */
    public String query(String name) {
        return query.get(name);
    }

    /** The body as sent. */
    public String raw() {
        return raw;
    }

    /** The body as a string: a JSON string literal unquoted, anything else (a bare id, a number) as sent. */
    public String text() {
        try {
            JsonNode node = json();
            return node.isTextual() ? node.asText() : raw;
        } catch (IllegalArgumentException notJson) {
            return raw;
        }
    }

    /** The body as a JSON tree (NullNode when empty); IllegalArgumentException when it is not JSON. */
    public JsonNode json() {
        if (raw.isBlank()) {
            return NullNode.getInstance();
        }
        try {
            return Backend.JSON.readTree(raw);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("body is not JSON: " + raw, e);
        }
    }

    /** The body as a map, {} when empty. */
    public Map<String, Object> map() {
        Map<String, Object> map = Backend.JSON.convertValue(json(), new TypeReference<Map<String, Object>>() { });
        return map == null ? new LinkedHashMap<>() : map;
    }

    /** A field of the body as a map (e.g. map("dto1")), {} when absent or null. */
    public Map<String, Object> map(String field) {
        Map<String, Object> map = Backend.JSON.convertValue(json().path(field),
                new TypeReference<Map<String, Object>>() { });
        return map == null ? new LinkedHashMap<>() : map;
    }

    /** The body as a list. */
    public List<Object> list() {
        return Backend.JSON.convertValue(json(), new TypeReference<List<Object>>() { });
    }

    /** Any JSON value of a body field (String, Number, Boolean, Map, List), null when absent or null. */
    public Object value(String field) {
        return Backend.JSON.convertValue(json().path(field), Object.class);
    }
}
