package stub.backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Paths of the login and of what it reads: password check, permissions, log entries, the user, his depts,
 * the logo config, applications and languages. Users are kept with `password` = SHA-256 hex, never returned.
 */
final class LoginRoutes {

    private static final String SECURITY = "/api/platform6/shiroSecurity/permisstion";
    private static final String USER = "/api/user/consoleuser/UserRest";

    private LoginRoutes() {
    }

    static void register() {
        Backend.route("POST", SECURITY + "/checkPassword/v1", c -> {
            Map<String, Object> user = user((String) c.value("loginName"));
            return user != null && sha256((String) c.value("password")).equals(user.get("password"));
        });
        Backend.route("POST", SECURITY + "/commonrecordlog/v1", c -> {
            Map<String, Object> log = new LinkedHashMap<>();
            for (String field : List.of("sysApplicationId", "syslogUsername", "syslogUsernameZh", "syslogIp",
                    "orgIdentity")) {
                log.put(field, c.map("dto1").get(field));
            }
            log.put("title", c.value("dto2"));
            log.put("content", c.value("dto3"));
            log.put("syslogType", "登录".equals(c.value("dto2")) ? LogRoutes.LOGIN_TYPE : LogRoutes.OPERATION_TYPE);
            log.put("syslogTime", System.currentTimeMillis());
            Store.insertNew("sysLog", log);
            return null;
        });
        Backend.route("POST", USER + "/search/v1", c -> {
            List<Map<String, Object>> users = new ArrayList<>();
            for (Map<String, Object> user : Store.find("sysUser", c.map("searchParams"))) {
                users.add(withoutPassword(user));
            }
            return users;
        });
        Backend.route("GET", USER + "/get/v1/{id}", c -> withoutPassword(known("sysUser", c.var("id"))));
        Backend.route("GET", "/api/dept/consoledept/DeptRest/get/v1/{id}", c -> known("sysDept", c.var("id")));
        Backend.route("POST", "/api/platform6/sysorguser/SysUserDeptPosition/getDeptListInfoByUserId/v1", c -> {
            List<Map<String, Object>> depts = new ArrayList<>();
            for (Map<String, Object> link : Store.find("sysUserDeptPosition", Map.of("userId", c.value("dto1")))) {
                Map<String, Object> dept = Store.get("sysDept", (String) link.get("deptId"));
                Map<String, Object> position = Store.get("sysPosition", (String) link.get("positionId"));
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", link.get("id"));
                row.put("deptId", link.get("deptId"));
                row.put("deptName", dept == null ? null : dept.get("deptName"));
                row.put("positionId", link.get("positionId"));
                row.put("positionName", position == null ? null : position.get("positionName"));
                row.put("isChiefDept", link.get("isChiefDept"));
                row.put("isManager", link.get("isManager"));
                row.put("orgIdentity", dept == null ? null : dept.get("orgIdentity"));
                depts.add(row);
            }
            return depts;
        });
        Backend.route("GET", "/api/platform6/logo/findLogoConfigByAppId/v1/{appId}", c -> {
            List<Map<String, Object>> found = Store.find("logoConfig", Map.of("sysApplicationId", c.var("appId")));
            return found.isEmpty() ? null : found.get(0);
        });
        Backend.route("GET", "/api/platform6/sysapplication/SysApplication/list/v1", c -> Store.rows("sysApplication"));
        Backend.route("GET", "/api/platform6/syslanguage/SysLanguage/list/v1", c -> Store.rows("sysLanguage"));
    }

    /** SHA-256 of the UTF-8 text, as lower-case hex: the form of a stored `password`. */
    static String sha256(String text) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().formatHex(hash);
    }

    /** A copy of a user row without `password`. */
    static Map<String, Object> withoutPassword(Map<String, Object> user) {
        Map<String, Object> copy = new LinkedHashMap<>(user);
        copy.remove("password");
        return copy;
    }

    /** The user with exactly this login name (a blank one included), null when none. */
    private static Map<String, Object> user(String loginName) {
        for (Map<String, Object> user : Store.rows("sysUser")) {
            if (Objects.equals(user.get("loginName"), loginName)) {
                return user;
            }
        }
        return null;
    }

    /** The row with this id; Refused when unknown. */
    private static Map<String, Object> known(String table, String id) {
        Map<String, Object> row = Store.get(table, id);
        if (row == null) {
            throw new Backend.Refused("no " + table + " with id " + id);
        }
        return row;
    }
}
