package stub.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lookup types and codes with their translations, the lookup hierarchy, profile options with their values, and the
 * import history. A save always issues a fresh id, so an import of an export adds rows.
 */
final class LookupRoutes {

    private static final String LOOKUP = "/api/platform6/lookup";
    private static final String TYPE_TL = "/api/ys/syslookuptypetl/LookupTypeTlRest";
    private static final String CODE_TL = "/api/ys/syslookuptl/SysLookupTlRest";
    private static final String HIER = "/api/platform6/lookuphiberarchyrest";
    private static final String PROFILE = "/api/platform6/profile";

    private LookupRoutes() {
    }

    static void register() {
        // lookup types: names in the language asked for (dto3 / path), from the translations when it isn't the row's own
        Backend.route("POST", LOOKUP + "/searchMainByPage/v1", c -> search(c, "sysLookupType", null));
        Backend.route("POST", LOOKUP + "/searchMainByPageOr/v1", c -> search(c, "sysLookupType", "sysApplicationId"));
        Backend.route("GET", LOOKUP + "/getMain/v1/{lang}/{id}",
                c -> named("sysLookupType", Store.get("sysLookupType", c.var("id")), c.var("lang")));
        Backend.route("POST", LOOKUP + "/saveMain/v1", c -> Store.insertNew("sysLookupType", c.map()).get("id"));
        Backend.route("POST", LOOKUP + "/updateMain/v1", c -> count(Store.update("sysLookupType", c.map())));
        Backend.route("POST", LOOKUP + "/deleteSysLookupTypeByIds/v1", c -> delete("sysLookupType", c));
        // codes of a type
        Backend.route("POST", LOOKUP + "/searchSubByPage/v1", c -> search(c, "sysLookup", null));
        Backend.route("POST", LOOKUP + "/searchSubByPageOr/v1", c -> search(c, "sysLookup", "sysLookupTypeId"));
        Backend.route("POST", LOOKUP + "/insertSub/v1", c -> Store.insertNew("sysLookup", c.map()).get("id"));
        Backend.route("POST", LOOKUP + "/updateSub/v1", c -> count(Store.update("sysLookup", c.map())));
        Backend.route("POST", LOOKUP + "/deleteSubByIds/v1", c -> delete("sysLookup", c));
        Backend.route("GET", LOOKUP + "/getSubByPid/v1/{typeId}/{lang}", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : Store.find("sysLookup", filter("sysLookupTypeId", c.var("typeId")))) {
                rows.add(named("sysLookup", row, c.var("lang")));
            }
            return rows;
        });
        // translations: one row per parent and language; an empty id inserts
        Backend.route("POST", TYPE_TL + "/getAllLookupTypeLanguageById/v1", c -> translation("sysLookupTypeTl", c));
        Backend.route("POST", TYPE_TL + "/insertOrUpdateSysLookupTypeTl/v1", c -> saveTranslations("sysLookupTypeTl", c));
        Backend.route("POST", CODE_TL + "/getAllLookupLanguageById/v1", c -> translation("sysLookupTl", c));
        Backend.route("POST", CODE_TL + "/insertOrUpdateSysLookupTl/v1", c -> saveTranslations("sysLookupTl", c));
        // lookup hierarchy
        Backend.route("GET", HIER + "/getZtreeNode/{id}/{level}/{systemid}",
                c -> tree(c.var("id"), Integer.parseInt(c.var("level")), c.var("systemid")));
        Backend.route("GET", HIER + "/get/v1/{id}", c -> Store.get("sysLookupHiberarchy", c.var("id")));
        Backend.route("POST", HIER + "/save/v1", c -> Store.insertNew("sysLookupHiberarchy", c.map()).get("id"));
        Backend.route("POST", HIER + "/updateAll/v1", c -> count(Store.update("sysLookupHiberarchy", c.map())));
        Backend.route("POST", HIER + "/deleteById/v1", c -> delete("sysLookupHiberarchy", c));
        Backend.route("POST", HIER + "/searchBylookuptype/v1",
                c -> Store.find("sysLookupHiberarchy", filter("lookupType", c.text())).size());
        Backend.route("POST", HIER + "/searchTopBylookuptype/v1",
                c -> Store.find("sysLookupHiberarchy", filter("lookupType", c.text(), "parentId", "-1")));
        Backend.route("POST", HIER + "/searchNextBylookuptype/v1",
                c -> Store.find("sysLookupHiberarchy", filter("parentId", c.text())));
        // profile options (the code is unique) and their values
        Backend.route("POST", PROFILE + "/searchMainByPage/v1", c -> search(c, "sysProfileOption", null));
        Backend.route("POST", PROFILE + "/searchMainByPageOr/v1", c -> search(c, "sysProfileOption", "sysApplicationId"));
        Backend.route("GET", PROFILE + "/getMain/v1/{id}", c -> Store.get("sysProfileOption", c.var("id")));
        Backend.route("POST", PROFILE + "/saveMain/v1",
                c -> Store.insertNew("sysProfileOption", uniqueCode(c.map())).get("id"));
        Backend.route("POST", PROFILE + "/updateMain/v1",
                c -> count(Store.update("sysProfileOption", uniqueCode(c.map()))));
        Backend.route("POST", PROFILE + "/deleteSysProfileOptionByIds/v1", c -> delete("sysProfileOption", c));
        Backend.route("POST", PROFILE + "/searchMain/v1", c -> Store.find("sysProfileOption", params(c.map())));
        Backend.route("GET", PROFILE + "/getSubByPid/v1/{optionId}",
                c -> Store.find("sysProfileOptionValue", filter("sysProfileOptionsId", c.var("optionId"))));
        Backend.route("POST", PROFILE + "/searchSubByPage/v1", c -> search(c, "sysProfileOptionValue", null));
        Backend.route("POST", PROFILE + "/searchSubByPageOr/v1",
                c -> search(c, "sysProfileOptionValue", "sysProfileOptionsId"));
        Backend.route("GET", PROFILE + "/getSub/v1/{id}", c -> Store.get("sysProfileOptionValue", c.var("id")));
        Backend.route("POST", PROFILE + "/insertSub/v1", c -> Store.insertNew("sysProfileOptionValue", c.map()).get("id"));
        Backend.route("POST", PROFILE + "/updateSub/v1", c -> count(Store.update("sysProfileOptionValue", c.map())));
        Backend.route("POST", PROFILE + "/deleteSubByIds/v1", c -> delete("sysProfileOptionValue", c));
        // the import history of the lookup, profile and menu imports
        Backend.route("POST", "/api/platform6/importhistory/save/v1",
                c -> Store.insertNew("importHistory", c.map()).get("id"));
    }

    /**
     * A page of {dto1: {pageParameter, searchParams}, dto2: order[, dto3: language]}. Without orKey the search fields
     * must all be equal; with orKey (the keyword box) that field must be equal and any one other field contain its text.
     */
    @SuppressWarnings("unchecked")
    private static Object search(Call c, String table, String orKey) {
        Map<String, Object> query = c.map("dto1");
        Map<String, Object> params = (Map<String, Object>) query.get("searchParams");
        List<Map<String, Object>> rows = orKey == null ? Store.find(table, params) : anyContains(table, params, orKey);
        Object lang = c.map().get("dto3");
        if (lang != null) {
            List<Map<String, Object>> named = new ArrayList<>();
            for (Map<String, Object> row : rows) {
                named.add(named(table, row, (String) lang));
            }
            rows = named;
        }
        return Store.page(Store.sort(rows, (String) c.map().get("dto2")),
                (Map<String, Object>) query.get("pageParameter"));
    }

    private static List<Map<String, Object>> anyContains(String table, Map<String, Object> params, String key) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : Store.find(table, filter(key, params.get(key)))) {
            boolean any = true;
            for (Map.Entry<String, Object> p : params.entrySet()) {
                if (!p.getKey().equals(key) && p.getValue() != null && !"".equals(p.getValue())) {
                    Object value = row.get(p.getKey());
                    any = value != null && String.valueOf(value).contains(String.valueOf(p.getValue()));
                    if (any) {
                        break;
                    }
                }
            }
            if (any) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** A copy of a type or code row with its name (and description) in that language, when a translation has one. */
    private static Map<String, Object> named(String table, Map<String, Object> row, String lang) {
        boolean type = "sysLookupType".equals(table);
        if (row == null || !(type || "sysLookup".equals(table)) || lang.equals(row.get("sysLanguageCode"))) {
            return row;
        }
        String name = type ? "lookupTypeName" : "lookupName";
        Map<String, Object> copy = new LinkedHashMap<>(row);
        for (Map<String, Object> tl : Store.find(type ? "sysLookupTypeTl" : "sysLookupTl",
                filter(type ? "sysLookupTypeId" : "sysLookupId", row.get("id"), "sysLanguageCode", lang))) {
            if (tl.get(name) != null && !"".equals(tl.get(name))) {
                copy.put(name, tl.get(name));
                copy.put("description", tl.get("description"));
            }
        }
        return copy;
    }

    /** {dto1: parent id, dto2: language} → that translation row or null. */
    private static Object translation(String table, Call c) {
        String parentKey = "sysLookupTypeTl".equals(table) ? "sysLookupTypeId" : "sysLookupId";
        List<Map<String, Object>> rows = Store.find(table,
                filter(parentKey, c.map().get("dto1"), "sysLanguageCode", c.map().get("dto2")));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** {dto1: parent id, dto2: [rows]}: a row with an empty id is inserted, any other updated. */
    @SuppressWarnings("unchecked")
    private static Object saveTranslations(String table, Call c) {
        for (Object o : (List<Object>) c.map().get("dto2")) {
            Map<String, Object> row = (Map<String, Object>) o;
            if (row.get("id") == null || "".equals(row.get("id"))) {
                Store.insertNew(table, row);
            } else {
                Store.update(table, row);
            }
        }
        return c.map().get("dto1");
    }

    /** The nodes under pid of application app, level levels deep (children nested), as zTree nodes. */
    private static List<Map<String, Object>> tree(String pid, int level, String app) {
        List<Map<String, Object>> nodes = new ArrayList<>();
        for (Map<String, Object> row : Store.find("sysLookupHiberarchy",
                filter("parentId", pid, "sysApplicationId", app))) {
            String id = (String) row.get("id");
            int count = Store.find("sysLookupHiberarchy", filter("parentId", id)).size();
            Map<String, Object> node = new LinkedHashMap<>();
            node.put("id", id);
            node.put("_parentId", pid);
            node.put("text", row.get("typeValue"));
            node.put("state", count > 0 && level <= 1 ? "closed" : "open");
            node.put("attributes", filter("count", count));
            if (level > 1) {
                node.put("children", tree(id, level - 1, app));
            }
            nodes.add(node);
        }
        return nodes;
    }

    /** Refuses a profile option code that another option already has, as the unique key UK_PROFILE_OPTION_CODE. */
    private static Map<String, Object> uniqueCode(Map<String, Object> option) {
        Object code = option.get("profileOptionCode");
        if (code != null && !"".equals(code)) {
            for (Map<String, Object> row : Store.find("sysProfileOption", filter("profileOptionCode", code))) {
                if (!row.get("id").equals(option.get("id"))) {
                    throw new Backend.Refused("unique constraint UK_PROFILE_OPTION_CODE violated: " + code);
                }
            }
        }
        return option;
    }

    /** The searchParams of a QueryReqBean body; absent = no restriction. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> params(Map<String, Object> query) {
        Object params = query.get("searchParams");
        return params == null ? new HashMap<>() : (Map<String, Object>) params;
    }

    private static int delete(String table, Call c) {
        int count = 0;
        for (Object id : c.list()) {
            count += Store.delete(table, (String) id);
        }
        return count;
    }

    private static int count(Map<String, Object> updated) {
        return updated == null ? 0 : 1;
    }

    private static Map<String, Object> filter(Object... keyValues) {
        Map<String, Object> filter = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            filter.put((String) keyValues[i], keyValues[i + 1]);
        }
        return filter;
    }
}
