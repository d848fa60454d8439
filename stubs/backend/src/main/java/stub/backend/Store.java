package stub.backend;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * The stand-in's tables, in memory: table name → rows, each row a map of JSON values with an "id".
 * Start data: backend-data.json beside this class on the class path, {"table":[rows]}.
 */
public final class Store {

    private static final Map<String, List<Map<String, Object>>> TABLES = load();

    private Store() {
    }

    private static Map<String, List<Map<String, Object>>> load() {
        try (InputStream in = Store.class.getResourceAsStream("/backend-data.json")) {
            return Backend.JSON.readValue(in, new TypeReference<LinkedHashMap<String, List<Map<String, Object>>>>() { });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The table's live row list (created empty when new). */
    public static synchronized List<Map<String, Object>> rows(String table) {
        return TABLES.computeIfAbsent(table, t -> new ArrayList<>());
    }

    /** The stored row with this id, null when none. */
    public static synchronized Map<String, Object> get(String table, String id) {
        for (Map<String, Object> row : rows(table)) {
            if (Objects.equals(str(row.get("id")), id)) {
                return row;
            }
        }
        return null;
    }

    /** Stores a copy of the row, keeping a non-blank id, else issuing one; returns the stored row. */
    public static synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        Map<String, Object> stored = new LinkedHashMap<>(row);
        if (str(stored.get("id")).isBlank()) {
            stored.put("id", newId());
        }
        rows(table).add(stored);
        return stored;
    }

    /** Stores a copy of the row under a fresh id; returns the stored row. */
    public static synchronized Map<String, Object> insertNew(String table, Map<String, Object> row) {
        Map<String, Object> stored = new LinkedHashMap<>(row);
        stored.put("id", newId());
        rows(table).add(stored);
        return stored;
    }

    /** Merges the row's non-null fields into the stored row of the same id; returns it, null when unknown. */
    public static synchronized Map<String, Object> update(String table, Map<String, Object> row) {
        Map<String, Object> stored = get(table, str(row.get("id")));
        if (stored != null) {
            row.forEach((k, v) -> {
                if (v != null) {
                    stored.put(k, v);
                }
            });
        }
        return stored;
    }

    /** Removes the rows with this id; returns how many. */
    public static synchronized int delete(String table, String id) {
        int before = rows(table).size();
        rows(table).removeIf(row -> Objects.equals(str(row.get("id")), id));
        return before - rows(table).size();
    }

    /**
     * The rows equal to every non-null, non-empty value of the filter (compared as strings; nested maps and lists
     * ignored); all rows for a null filter.
     */
    public static synchronized List<Map<String, Object>> find(String table, Map<String, ?> filter) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : rows(table)) {
            boolean fits = true;
            if (filter != null) {
                for (Map.Entry<String, ?> f : filter.entrySet()) {
                    String want = f.getValue() instanceof Map || f.getValue() instanceof List ? "" : str(f.getValue());
                    fits &= want.isEmpty() || want.equals(str(row.get(f.getKey())));
                }
            }
            if (fits) {
                found.add(row);
            }
        }
        return found;
    }

    /**
     * A sorted copy of the rows by an SQL order clause, e.g. " ORDER_BY asc, DEPT_CODE desc"
     * (UPPER_SNAKE column → camelCase property; numbers by value, nulls first). Blank clause: unchanged order.
     */
    public static List<Map<String, Object>> sort(List<Map<String, Object>> rows, String orderClause) {
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        Comparator<Map<String, Object>> order = null;
        for (String part : orderClause == null ? new String[0] : orderClause.trim().split("\\s*,\\s*")) {
            if (part.isBlank()) {
                continue;
            }
            String[] words = part.trim().split("\\s+");
            String property = camel(words[0]);
            Comparator<Map<String, Object>> c = (a, b) -> compare(a.get(property), b.get(property));
            if (words.length > 1 && words[1].equalsIgnoreCase("desc")) {
                c = c.reversed();
            }
            order = order == null ? c : order.thenComparing(c);
        }
        if (order != null) {
            sorted.sort(order);
        }
        return sorted;
    }

    /**
     * One page of the rows: {pageParameter{page, rows, totalCount, totalPage}, result}. Page counts from 1;
     * rows &lt;= 0 (or no pageParameter) gives all rows on one page.
     */
    public static Map<String, Object> page(List<Map<String, Object>> rows, Map<String, ?> pageParameter) {
        int page = pageParameter == null ? 1 : Math.max(1, num(pageParameter.get("page")));
        int size = pageParameter == null ? 0 : num(pageParameter.get("rows"));
        int total = rows.size();
        int per = size > 0 ? size : Math.max(total, 1);
        int from = Math.min((page - 1) * per, total);
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("page", page);
        param.put("rows", size);
        param.put("totalCount", total);
        param.put("totalPage", (total + per - 1) / per);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("pageParameter", param);
        answer.put("result", new ArrayList<>(rows.subList(from, Math.min(from + per, total))));
        return answer;
    }

    /** A fresh id: 32 hex characters. */
    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static int num(Object value) {
        return str(value).isBlank() ? 0 : Integer.parseInt(str(value).trim());
    }

    /** ORDER_BY (or t.ORDER_BY) → orderBy; a name already in camelCase stays. */
    private static String camel(String qualified) {
        String column = qualified.substring(qualified.lastIndexOf('.') + 1);
        if (!column.contains("_") && !column.equals(column.toUpperCase())) {
            return column;
        }
        StringBuilder out = new StringBuilder();
        for (String word : column.toLowerCase().split("_")) {
            out.append(out.length() == 0 ? word
                    : word.isEmpty() ? "" : Character.toUpperCase(word.charAt(0)) + word.substring(1));
        }
        return out.toString();
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a instanceof Number && b instanceof Number
                ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()) : str(a).compareTo(str(b));
    }
}
