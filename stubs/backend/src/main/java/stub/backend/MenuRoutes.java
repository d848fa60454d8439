package stub.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Menus, portlets, the logo and the portal layouts (issue 5).
 * A menu param is "appId-orgIdentity-menuType-languageCode", a portlet param "appId-orgIdentity-languageCode".
 */
class MenuRoutes {
    static final String MENU = "sysMenu";
    static final String PORTLET = "sysMenuPortlet";
    static final String LOGO = "logoConfig";
    static final String LAYOUT = "sysThemesSkinsPortlet";

    /** Name of the virtual root "-1" of every menu tree. */
    static final String ROOT_NAME = "菜单";

    static void register() {
        String m = "/api/platform6/menu";
        Backend.route("GET", m + "/getMenuTreeByPid/{level}/{pid}/{param}/v1", c -> tree(c.var("pid"), c.var("param"), Integer.parseInt(c.var("level"))));
        Backend.route("GET", m + "/getMenuSelectTreeByPid/{level}/{pid}/{param}/{selectFlag}/v1", c -> tree(c.var("pid"), c.var("param"), Integer.parseInt(c.var("level"))));
        Backend.route("POST", m + "/searchMenuTree/{param}/v1", c -> search(c.var("param"), c.text()));
        Backend.route("POST", m + "/searchMenuSelectTree/{param}/{selectFlag}/v1", c -> search(c.var("param"), c.text()));
        Backend.route("GET", m + "/getMenuListByPid/{pid}/{param}/v1", c -> children(c.var("pid"), c.var("param")));
        Backend.route("GET", m + "/getMenuById/{id}/{param}/v1", c -> menu(c.var("id")));
        Backend.route("POST", m + "/insertMenu/{param}/v1", c -> insertMenu(c.map(), c.var("param").split("-")));
        Backend.route("POST", m + "/updateMenu/{param}/v1", c -> Store.update(MENU, c.map()) == null ? 0 : 1);
        Backend.route("POST", m + "/deleteMenu/{param}/v1", c -> String.valueOf(delete(MENU, c.list())));
        Backend.route("POST", m + "/doMenuLink/v1", c -> link(c.text().split("#")));

        Backend.route("POST", m + "/getPortletsByPage/{param}/v1", c -> portlets(c.map(), c.var("param").split("-")));
        Backend.route("GET", m + "/getPortletById/{id}/{param}/v1", c -> found(Store.get(PORTLET, c.var("id"))));
        Backend.route("POST", m + "/insertPortlet/{param}/v1", c -> {
            Map<String, Object> row = c.map();
            String[] p = c.var("param").split("-");
            row.put("appId", p[0]);
            row.put("orgIdentity", p[1]);
            return Store.insertNew(PORTLET, row).get("id");
        });
        Backend.route("POST", m + "/updatePortlet/{param}/v1", c -> found(Store.update(PORTLET, c.map())) == null ? 0 : 1);
        Backend.route("POST", m + "/deletePortlet/{param}/v1", c -> String.valueOf(delete(PORTLET, c.list())));

        String l = "/api/platform6/logo";
        Backend.route("POST", l + "/insert/v1", c -> {
            Store.insertNew(LOGO, c.map());
            return 1;
        });
        Backend.route("POST", l + "/update/v1", c -> updateLogo(c.map("dto1"), String.valueOf(c.value("dto2"))));
        Backend.route("POST", l + "/clearTempLogo/v1", c -> {
            Map<String, Object> row = Store.get(LOGO, c.text());
            if (row == null) {
                return 0;
            }
            row.put("tempLogo", null);
            return 1;
        });

        String t = "/api/themes/systhemesskinsportlet/SysThemesSkinsPortletRest";
        Backend.route("POST", t + "/searchByPage/v1", c -> Store.page(Store.find(LAYOUT, c.map("searchParams")), c.map("pageParameter")));
        Backend.route("GET", t + "/get/v1/{id}", c -> Store.get(LAYOUT, c.var("id")));
        Backend.route("POST", t + "/save/v1", c -> Store.insertNew(LAYOUT, c.map()).get("id"));
        Backend.route("POST", t + "/update/v1", c -> found(Store.update(LAYOUT, c.map())).get("id"));
        Backend.route("GET", t + "/delete/v1/{id}", c -> String.valueOf(Store.delete(LAYOUT, c.var("id"))));
        Backend.route("POST", t + "/getPortletConfigByCondition/v1", c -> {
            // Only the owner, the default flag and the scope select; name, code, memo and order do not.
            Map<String, Object> filter = new HashMap<>();
            for (String key : new String[] {"resourceId", "resourceType", "isDefault", "appId", "orgIdentity"}) {
                filter.put(key, c.map().get(key));
            }
            return Store.find(LAYOUT, filter);
        });
        Backend.route("POST", t + "/getSysThemesSkinsPortletsNoCondition/v1", c -> nextOrder(Store.rows(LAYOUT)));
        Backend.route("POST", t + "/getSysThemesSkinsPortletsByCurrentUserId/v1", c -> {
            Map<String, Object> filter = new HashMap<>();
            filter.put("resourceId", c.text());
            return nextOrder(Store.find(LAYOUT, filter));
        });
    }

    /** The row, or a refusal when there is none. */
    static Map<String, Object> found(Map<String, Object> row) {
        if (row == null) {
            throw new Backend.Refused("记录不存在");
        }
        return row;
    }

    static int delete(String table, List<Object> ids) {
        int count = 0;
        for (Object id : ids) {
            count += Store.delete(table, String.valueOf(id));
        }
        return count;
    }

    static Map<String, Object> root() {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("id", "-1");
        root.put("menuName", ROOT_NAME);
        root.put("text", ROOT_NAME);
        root.put("isParent", true);
        return root;
    }

    static Map<String, Object> menu(String id) {
        return "-1".equals(id) ? root() : found(Store.get(MENU, id));
    }

    /** The children of pid in menu order; under the root "-1" only those of the param's application, org and type. */
    static List<Map<String, Object>> children(String pid, String param) {
        String[] p = param.split("-");
        Map<String, Object> filter = new HashMap<>();
        filter.put("parentId", pid);
        if ("-1".equals(pid)) {
            filter.put("appId", p[0]);
            filter.put("orgIdentity", p[1]);
            filter.put("menuType", p[2]);
        }
        List<Map<String, Object>> rows = new ArrayList<>(Store.find(MENU, filter));
        rows.sort(Comparator.comparingDouble(r -> order(r.get("menuOrder"))));
        return rows;
    }

    static double order(Object value) {
        return value == null || String.valueOf(value).isEmpty() ? Double.MAX_VALUE : Double.parseDouble(String.valueOf(value));
    }

    /** A tree node: the row with the keys the tree pages read. */
    static Map<String, Object> node(Map<String, Object> row, String param) {
        Map<String, Object> node = new LinkedHashMap<>(row);
        node.put("text", row.get("menuName"));
        node.put("_parentId", row.get("parentId"));
        node.put("isParent", !children(String.valueOf(row.get("id")), param).isEmpty());
        return node;
    }

    /** The nodes under pid, level levels deep, nested in "children". */
    static List<Map<String, Object>> tree(String pid, String param, int level) {
        List<Map<String, Object>> nodes = new ArrayList<>();
        for (Map<String, Object> row : children(pid, param)) {
            Map<String, Object> node = node(row, param);
            if (level > 1 && (Boolean) node.get("isParent")) {
                node.put("children", tree(String.valueOf(row.get("id")), param, level - 1));
            }
            nodes.add(node);
        }
        return nodes;
    }

    /** Nodes keyed by id: the root "-1" with the matching menus nested under it along their paths. */
    static Map<String, Object> search(String param, String text) {
        String[] p = param.split("-");
        Set<String> kept = new HashSet<>();
        for (Map<String, Object> row : Store.rows(MENU)) {
            if (p[0].equals(row.get("appId")) && p[1].equals(row.get("orgIdentity")) && p[2].equals(row.get("menuType"))
                    && String.valueOf(row.get("menuName")).contains(text)) {
                Map<String, Object> r = row;
                while (r != null && kept.add(String.valueOf(r.get("id")))) {
                    r = Store.get(MENU, String.valueOf(r.get("parentId")));
                }
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        if (!kept.isEmpty()) {
            Map<String, Object> root = root();
            root.put("children", searchTree("-1", param, kept, result));
            result.put("-1", root);
        }
        return result;
    }

    static List<Map<String, Object>> searchTree(String pid, String param, Set<String> kept, Map<String, Object> result) {
        List<Map<String, Object>> nodes = new ArrayList<>();
        for (Map<String, Object> row : children(pid, param)) {
            String id = String.valueOf(row.get("id"));
            if (kept.contains(id)) {
                Map<String, Object> node = node(row, param);
                node.put("children", searchTree(id, param, kept, result));
                result.put(id, node);
                nodes.add(node);
            }
        }
        return nodes;
    }

    /** A menu from the add form (raw JSON, dates as yyyy-MM-dd) or from an import (a MenuDto). */
    static Object insertMenu(Map<String, Object> row, String[] p) throws Exception {
        row.put("appId", p[0]);
        row.put("orgIdentity", p[1]);
        row.put("menuType", p[2]);
        Object end = row.get("markEndDate");
        if (end instanceof String) {
            row.put("markEndDate", ((String) end).isEmpty() ? null : new SimpleDateFormat("yyyy-MM-dd").parse((String) end).getTime());
        }
        return Store.insertNew(MENU, row).get("id");
    }

    /** Mounts a copy of menu linkMenuId, marked with linkMenuId, under menu toMenuId, in the target's application. */
    static Object link(String[] ids) {
        Map<String, Object> to = found(Store.get(MENU, ids[0]));
        Map<String, Object> row = new LinkedHashMap<>(found(Store.get(MENU, ids[1])));
        row.remove("id");
        row.put("parentId", ids[0]);
        row.put("appId", to.get("appId"));
        row.put("orgIdentity", to.get("orgIdentity"));
        row.put("menuType", to.get("menuType"));
        row.put("linkMenuId", ids[1]);
        return Store.insertNew(MENU, row).get("id");
    }

    /** A page of the portlets of the param's application and org; opt "1" = any field contains its text, else every one. */
    static Object portlets(Map<String, Object> query, String[] p) {
        @SuppressWarnings("unchecked")
        Map<String, Object> search = query.get("searchParams") == null ? new HashMap<>() : new HashMap<>((Map<String, Object>) query.get("searchParams"));
        boolean any = "1".equals(search.remove("opt"));
        search.values().removeIf(v -> v == null || String.valueOf(v).isEmpty());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : Store.rows(PORTLET)) {
            if (!p[0].equals(row.get("appId")) || !p[1].equals(row.get("orgIdentity"))) {
                continue;
            }
            long hits = search.entrySet().stream().filter(e -> String.valueOf(row.get(e.getKey())).contains(String.valueOf(e.getValue()))).count();
            if (search.isEmpty() || (any ? hits > 0 : hits == search.size())) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingDouble(r -> order(r.get("menuOrder"))));
        @SuppressWarnings("unchecked")
        Map<String, Object> page = (Map<String, Object>) query.get("pageParameter");
        return Store.page(rows, page);
    }

    /** Updates the application's config; fields that arrive null keep their stored values. */
    static Object updateLogo(Map<String, Object> dto, String appId) {
        Map<String, Object> filter = new HashMap<>();
        filter.put("sysApplicationId", appId);
        List<Map<String, Object>> rows = Store.find(LOGO, filter);
        if (rows.isEmpty()) {
            return 0;
        }
        dto.put("id", rows.get(0).get("id"));
        Store.update(LOGO, dto);
        return 1;
    }

    /** The order offered for a new layout: ten past the highest. */
    static int nextOrder(List<Map<String, Object>> rows) {
        int max = 0;
        for (Map<String, Object> row : rows) {
            if (row.get("orderBy") != null) {
                max = Math.max(max, Integer.parseInt(String.valueOf(row.get("orderBy"))));
            }
        }
        return max + 10;
    }
}
