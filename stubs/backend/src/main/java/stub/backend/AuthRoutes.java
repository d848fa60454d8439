package stub.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Paths of the unified and menu authorization screens and of the data-permission resources (issue 6).
 * <ul>
 * <li>Grantees: pages of sysRole, sysUser (through their depts' org), sysPosition, sysGroup of an org.</li>
 * <li>sysAuth: one grant per (resourceId, type, tid) with state "1" allow, "0" deny, "2" allow-visible; resourceId is a
 * menu id or a page component id, type the grantee kind R/D/P/G/U, tid the grantee id, plus appId and orgIdentity.
 * A grant param is "appId-orgIdentity-utype-languageCode-granteeId"; the {@code data} of a grant is a JSON array of
 * ids (resources, grants or grantees, as each path says).</li>
 * <li>sysAuthCom: the components scanned from a menu's page (parentId = menu id, code = component id on the page).
 * A menu's own resource is its sysMenu row: value = menuUrl.</li>
 * <li>sysPermissionResource (parentId = menu id, datagrid, name, sql, isSecret) and sysPermissionAccess
 * (parentId = resource id, type, accessUser/Dept/Role/Group/Position, presql).</li>
 * </ul>
 */
final class AuthRoutes {

    private static final String AUTH = "/api/platform6/auth";
    private static final String PERM = "/api/platform6/syspermission/Permission/";
    private static final String GRANT = "sysAuth";
    private static final String COM = "sysAuthCom";
    private static final String RES = "sysPermissionResource";
    private static final String ACCESS = "sysPermissionAccess";

    private AuthRoutes() {
    }

    static void register() {
        grantees();
        grants();
        components();
        resources();
        Backend.route("GET", "/api/platform6/shiroSecurity/permisstion/reloadPermisstonCache/v1", c -> null);
        Backend.route("GET", "/api/platform6/eform/getEformResource/{tableName}/{appId}/v1", c -> List.of());
        Backend.route("GET", "/api/platform6/eform/getEformDataResource/{tableName}/{menuId}/v1", c -> List.of());
    }

    /** The grantee pickers: a page of each kind in an org, the page's keyWord fields matched as substrings. */
    private static void grantees() {
        Backend.route("POST", AUTH + "/getRoleByPage/{orgId}/{appId}/v1", c -> grid(c,
                Store.find("sysRole", Map.of("orgIdentity", c.var("orgId"), "sysApplicationId", c.var("appId")))));
        Backend.route("POST", AUTH + "/getPositionByPage/{orgId}/v1",
                c -> grid(c, Store.find("sysPosition", Map.of("orgIdentity", c.var("orgId")))));
        Backend.route("POST", AUTH + "/getGroupByPage/{orgId}/v1",
                c -> grid(c, Store.find("sysGroup", Map.of("orgIdentity", c.var("orgId")))));
        Backend.route("POST", AUTH + "/getUserByPage/{orgId}/v1", c -> {
            // searchParams.type: "0" console (administrator) users, "1" front-end users, as the user's consoleType
            Map<String, Map<String, Object>> users = new LinkedHashMap<>();
            for (Map<String, Object> link : Store.rows("sysUserDeptPosition")) {
                Map<String, Object> dept = Store.get("sysDept", str(link.get("deptId")));
                Map<String, Object> user = Store.get("sysUser", str(link.get("userId")));
                if (dept != null && user != null && c.var("orgId").equals(dept.get("orgIdentity"))
                        && str(c.map("searchParams").get("type")).equals(str(user.get("consoleType")))) {
                    users.put(str(user.get("id")), LoginRoutes.withoutPassword(user));
                }
            }
            Map<String, Object> search = new LinkedHashMap<>(c.map("searchParams"));
            search.remove("type");
            return Store.page(matching(new ArrayList<>(users.values()), search), c.map("pageParameter"));
        });
        Backend.route("POST", AUTH + "/searchDeptTree/{orgId}/v1", c -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> dept : Store.rows("sysDept")) {
                if (str(dept.get("deptName")).contains(c.text())) {
                    found.add(Map.of("id", str(dept.get("id")), "name", str(dept.get("deptName"))));
                }
            }
            return found;
        });
    }

    /** Menu grants, seen by grantee (unified authorization) and by menu (menu authorization). */
    private static void grants() {
        Backend.route("GET", AUTH + "/getAuthMenuTree/{param}/{type}/{id}/v1", c -> {
            String pid = "root".equals(c.var("id")) ? "-1" : c.var("id");
            List<Map<String, Object>> nodes = new ArrayList<>();
            for (Map<String, Object> row : MenuRoutes.children(pid, c.var("param"))) {
                nodes.add(withGrant(MenuRoutes.node(row, c.var("param")), c.var("param"), c.var("type")));
            }
            return nodes;
        });
        state("doAllowCurAuth", "2");
        state("doAllowAuth", "1");
        state("doDenyAuth", "0");
        Backend.route("POST", AUTH + "/doRemoveAuth/{param}/{type}/v1", c -> {
            int count = 0;
            for (Object id : c.list()) {
                Map<String, Object> grant = grant(str(id), c.var("type"), tid(c.var("param")));
                count += grant == null ? 0 : Store.delete(GRANT, str(grant.get("id")));
            }
            return count;
        });
        Backend.route("GET", AUTH + "/authrdugp/{menuId}/{type}/v1", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> grant : Store.find(GRANT, Map.of("resourceId", c.var("menuId"), "type", kind(c.var("type"))))) {
                rows.add(new LinkedHashMap<>(grant));
            }
            return rows;
        });
        Backend.route("POST", AUTH + "/authrdugp/allow/{param}/v1", c -> setById(c.list(), "1"));
        Backend.route("POST", AUTH + "/authrdugp/deny/{param}/v1", c -> setById(c.list(), "0"));
        Backend.route("POST", AUTH + "/authrdugp/del/{param}/v1", c -> {
            int count = 0;
            for (Object id : c.list()) {
                count += Store.delete(GRANT, str(id));
            }
            return count;
        });
        Backend.route("POST", AUTH + "/authrdugp/allow/add/{param}/{menuId}/{type}/v1", c -> {
            for (Object tid : c.list()) {
                put(c.var("menuId"), c.var("type"), str(tid), c.var("param"), "1");
            }
            return c.list().size();
        });
    }

    /** The page components of a menu and their grants. */
    private static void components() {
        Backend.route("GET", AUTH + "/getsysresource/{menuid}/v1", c -> {
            Map<String, Object> menu = Store.get(MenuRoutes.MENU, c.var("menuid"));
            if (menu == null) {
                return null;
            }
            Map<String, Object> resource = new LinkedHashMap<>();
            resource.put("id", menu.get("id"));
            resource.put("code", menu.get("id"));
            resource.put("name", menu.get("menuName"));
            resource.put("type", "M");
            resource.put("value", menu.get("menuUrl"));
            return resource;
        });
        Backend.route("POST", AUTH + "/reloadAuthComList/{param}/{menuid}/v1", c -> {
            // the stored list becomes the posted one; a component keeps its id (and so its grants) by its code
            Map<String, String> ids = new LinkedHashMap<>();
            for (Map<String, Object> old : Store.find(COM, Map.of("parentId", c.var("menuid")))) {
                ids.put(str(old.get("code")), str(old.get("id")));
            }
            Store.rows(COM).removeIf(row -> c.var("menuid").equals(row.get("parentId")));
            for (Object o : c.list()) {
                @SuppressWarnings("unchecked")
                Map<String, Object> com = new LinkedHashMap<>((Map<String, Object>) o);
                com.put("id", ids.get(str(com.get("code"))));
                com.put("parentId", c.var("menuid"));
                com.put("appId", c.var("param").split("-")[0]);
                Store.insert(COM, com);
            }
            return String.valueOf(c.list().size());
        });
        Backend.route("GET", AUTH + "/getAuthComList/{param}/{type}/{menuid}/v1", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> com : Store.find(COM, Map.of("parentId", c.var("menuid")))) {
                rows.add(withGrant(new LinkedHashMap<>(com), c.var("param"), c.var("type")));
            }
            return rows;
        });
        Backend.route("POST", AUTH + "/deleteAuthCom/v1", c -> {
            int count = 0;
            for (Object id : c.list()) {
                count += Store.delete(GRANT, str(id));
            }
            return String.valueOf(count);
        });
    }

    /** Data-permission resources of a menu and their access rules. */
    private static void resources() {
        Backend.route("POST", PERM + "searchSysPermissionResourceByParam/v1", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> res : Store.find(RES, Map.of("parentId", str(c.value("dto1"))))) {
                String text = str(c.value("dto2"));
                if (str(res.get("name")).contains(text) || str(res.get("datagrid")).contains(text)) {
                    rows.add(new LinkedHashMap<>(res));
                }
            }
            return rows;
        });
        Backend.route("POST", PERM + "getSysPermssionAccessByPid/v1", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> access : Store.find(ACCESS, Map.of("parentId", c.text()))) {
                rows.add(new LinkedHashMap<>(access));
            }
            return rows;
        });
        Backend.route("POST", PERM + "getSysPermissionResourceByParam/v1", c -> Store.find(RES,
                Map.of("parentId", str(c.map().get("PARENT_ID")), "datagrid", str(c.map().get("DATAGRID")))).size());
        Backend.route("POST", PERM + "saveRefreshedPermRes/v1", c -> {
            Map<String, Object> res = strings(c.map("dto1"));
            res.put("parentId", str(c.value("dto2")));
            return Store.insertNew(RES, res).get("id");
        });
        Backend.route("POST", PERM + "updateSysPermissionResourceandAcess/v1", c -> {
            Map<String, Object> res = Store.update(RES, strings(c.map("dto1")));
            if (res == null) {
                throw new Backend.Refused("没有该权限资源");
            }
            String id = str(res.get("id"));
            Store.rows(ACCESS).removeIf(row -> id.equals(row.get("parentId")));
            for (Object o : c.json().path("dto2").isArray() ? Backend.JSON.convertValue(c.json().path("dto2"), List.class)
                    : List.of()) {
                @SuppressWarnings("unchecked")
                Map<String, Object> access = strings((Map<String, Object>) o);
                access.put("parentId", id);
                Store.insertNew(ACCESS, access);
            }
            return id;
        });
        Backend.route("POST", PERM + "checkPreSql/v1", c -> checkSql(c.text()));
        Backend.route("POST", PERM + "deleteSysPermissionResource/v1", c -> {
            for (String id : c.text().split(",")) {
                Store.delete(RES, id.trim());
                Store.rows(ACCESS).removeIf(row -> id.trim().equals(row.get("parentId")));
            }
            return null;
        });
    }

    /**
     * A pre-condition SQL is a condition fragment: no ";", balanced parentheses and quotes. Null when acceptable,
     * else "SQL:" and the reason.
     */
    static String checkSql(String sql) {
        int depth = 0;
        for (char ch : sql.replaceAll("'[^']*'", "").toCharArray()) {
            depth += ch == '(' ? 1 : ch == ')' ? -1 : 0;
            if (depth < 0) {
                break;
            }
        }
        if (sql.contains(";")) {
            return "SQL:前提sql不能含有分号";
        }
        if (depth != 0 || sql.chars().filter(ch -> ch == '\'').count() % 2 != 0) {
            return "SQL:前提sql的括号或引号不成对";
        }
        return null;
    }

    /** Sets the state of the grantee (in the param) on the posted resource ids. */
    private static void state(String path, String state) {
        Backend.route("POST", AUTH + "/" + path + "/{param}/{type}/v1", c -> {
            for (Object id : c.list()) {
                put(str(id), c.var("type"), tid(c.var("param")), c.var("param"), state);
            }
            return c.list().size();
        });
    }

    private static int setById(List<Object> ids, String state) {
        int count = 0;
        for (Object id : ids) {
            Map<String, Object> grant = Store.get(GRANT, str(id));
            if (grant != null) {
                grant.put("state", state);
                count++;
            }
        }
        return count;
    }

    /** Creates or updates the grant of (resourceId, type, tid). */
    private static void put(String resourceId, String type, String tid, String param, String state) {
        if (tid == null) {
            throw new Backend.Refused("没有授权对象");
        }
        Map<String, Object> grant = grant(resourceId, type, tid);
        if (grant == null) {
            String[] p = param.split("-");
            grant = new LinkedHashMap<>();
            grant.put("resourceId", resourceId);
            grant.put("type", kind(type));
            grant.put("tid", tid);
            grant.put("appId", p[0]);
            grant.put("orgIdentity", p[1]);
            grant = Store.insertNew(GRANT, grant);
        }
        grant.put("state", state);
    }

    private static Map<String, Object> grant(String resourceId, String type, String tid) {
        List<Map<String, Object>> found = Store.find(GRANT, Map.of("resourceId", resourceId, "type", kind(type)));
        found.removeIf(g -> !str(g.get("tid")).equals(tid));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The node with the grantee's grant: authState (null when none) and authId. */
    private static Map<String, Object> withGrant(Map<String, Object> node, String param, String type) {
        String tid = tid(param);
        Map<String, Object> grant = tid == null ? null : grant(str(node.get("id")), type, tid);
        node.put("authState", grant == null ? null : grant.get("state"));
        node.put("authId", grant == null ? null : grant.get("id"));
        return node;
    }

    /** The grantee id: the fifth part of the param, null when absent. */
    private static String tid(String param) {
        String[] p = param.split("-");
        return p.length > 4 ? p[4] : null;
    }

    /** The grantee kind, upper case (the unified page may send the user kind as "u", see its view). */
    private static String kind(String type) {
        return type.toUpperCase();
    }

    /** A page of the rows whose fields contain every non-empty search value. */
    private static Object grid(Call c, List<Map<String, Object>> rows) {
        return Store.page(matching(rows, c.map("searchParams")), c.map("pageParameter"));
    }

    private static List<Map<String, Object>> matching(List<Map<String, Object>> rows, Map<String, Object> search) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            boolean fits = true;
            for (Map.Entry<String, Object> s : search.entrySet()) {
                fits &= str(s.getValue()).isEmpty() || str(row.get(s.getKey())).contains(str(s.getValue()));
            }
            if (fits) {
                found.add(row);
            }
        }
        return found;
    }

    /** The non-null values as strings (the console reads resource and access maps as strings). */
    private static Map<String, Object> strings(Map<String, Object> row) {
        Map<String, Object> out = new LinkedHashMap<>();
        row.forEach((k, v) -> {
            if (v != null) {
                out.put(k, str(v));
            }
        });
        return out;
    }

    private static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
