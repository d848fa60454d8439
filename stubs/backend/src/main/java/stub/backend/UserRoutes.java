package stub.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * Paths of the user, department, position and role screens: users and their links to depts/positions, roles and
 * secret levels, the lock log, orgs and depts (tree, search, children, save), positions, roles and their members,
 * password templates. Tables: sysUser, sysOrg, sysDept, sysUserDeptPosition, sysPosition, sysRole, sysUserRole
 * {sysUserId, sysRoleId, sysDeptId, orgIdentity, sysApplicationId}, sysUserSecret, sysUserLockLog,
 * sysPasswordTemplet {templetKey, templetValue, secretLevel (absent = every level)}, sysGroup.
 * A new or reset password is {@link #DEFAULT_PASSWORD}.
 */
final class UserRoutes {

    /** The password of a new user and after a reset. */
    static final String DEFAULT_PASSWORD = "Ixrano@123";

    private static final String USER = "/api/user/consoleuser/UserRest";
    private static final String DEPT = "/api/dept/consoledept/DeptRest";
    private static final String ORGUSER = "/api/platform6/sysorguser";
    private static final String POSITION = "/api/position/cosoleposition/PositionRest";
    private static final String ROLE = "/api/role/consolerole/RoleRest";
    private static final String LINK = "sysUserDeptPosition";

    private UserRoutes() {
    }

    static void register() {
        users();
        links();
        orgsAndDepts();
        table(POSITION, "sysPosition");
        table(ROLE, "sysRole");
        Backend.route("POST", POSITION + "/searchSysuserByPage/v1/{positionId}/{orgIdentity}",
                c -> usersOf(c, Store.find(LINK, Map.of("positionId", c.var("positionId"))), "userId"));
        Backend.route("POST", ROLE + "/searchSysuserByPage/v1/{roleId}/{orgIdentity}",
                c -> usersOf(c, Store.find("sysUserRole", Map.of("sysRoleId", c.var("roleId"))), "sysUserId"));
        Backend.route("POST", ROLE + "/inserRoleuser/v1", c -> {
            for (Object userId : list(c, "dto1")) {
                linkRole(str(userId), str(c.value("dto2")), null, str(c.value("dto3")));
            }
            return null;
        });
        Backend.route("POST", ROLE + "/inserRoleuser/v2", c -> {
            int count = 0;
            for (String userId : str(c.value("dto1")).split(",")) {
                count += linkRole(userId, str(c.value("dto2")), null, str(c.value("dto3")));
            }
            return count;
        });
        Backend.route("POST", ROLE + "/deleteRoleuser/v1", c -> {
            for (Object userId : list(c, "dto1")) {
                unlinkRole(str(userId), str(c.value("dto2")));
            }
            return null;
        });
    }

    /** Users: list, save, delete, account operations, passwords, pinyin, lock log. */
    private static void users() {
        Backend.route("POST", USER + "/getConsoleUserList/v2", c -> userList(c, false));
        Backend.route("POST", USER + "/getConsoleUserList/v1", c -> userList(c, true));
        Backend.route("POST", USER + "/save/v1/{applicationId}", c -> {
            Map<String, Object> user = c.map();
            user.put("password", LoginRoutes.sha256(DEFAULT_PASSWORD));
            for (String[] d : new String[][] {{"status", "1"}, {"userLocked", "0"}}) {
                if (str(user.get(d[0])).isEmpty()) {
                    user.put(d[0], d[1]);
                }
            }
            String id = str(Store.insert("sysUser", user).get("id"));
            if (!str(user.get("deptId")).isEmpty()) {
                Map<String, Object> link = new LinkedHashMap<>();
                link.put("userId", id);
                link.put("deptId", user.get("deptId"));
                link.put("isChiefDept", "1");
                link.put("isManager", user.get("isManager"));
                Store.insertNew(LINK, link);
            }
            return id;
        });
        Backend.route("POST", USER + "/updateSensitive/v1/{applicationId}", c -> {
            Map<String, Object> user = c.map();
            user.remove("password");
            return str(known("sysUser", Store.update("sysUser", user), user.get("id")).get("id"));
        });
        Backend.route("POST", USER + "/deleteById/v1", c -> {
            for (Object id : c.list()) {
                Store.delete("sysUser", str(id));
                Store.rows(LINK).removeIf(r -> str(id).equals(r.get("userId")));
                Store.rows("sysUserRole").removeIf(r -> str(id).equals(r.get("sysUserId")));
                Store.rows("sysUserSecret").removeIf(r -> str(id).equals(r.get("userId")));
            }
            return null;
        });
        Backend.route("POST", USER + "/restOperations/v1", c -> {
            String i = str(c.map("dto1").get("i"));
            for (String id : str(c.map("dto1").get("userIds")).split(",")) {
                Map<String, Object> user = known("sysUser", Store.get("sysUser", id), id);
                if ("0".equals(i)) {
                    user.put("password", LoginRoutes.sha256(DEFAULT_PASSWORD));
                } else if ("1".equals(i)) {
                    user.put("status", "1".equals(user.get("status")) ? "0" : "1");
                } else {
                    user.put("lastPasswordDate", System.currentTimeMillis());
                }
            }
            return null;
        });
        Backend.route("POST", USER + "/restAllPassword/v1", c -> {
            String org = str(c.value("dto3"));
            for (Map<String, Object> user : Store.rows("sysUser")) {
                for (Map<String, Object> link : Store.find(LINK, Map.of("userId", str(user.get("id"))))) {
                    Map<String, Object> dept = Store.get("sysDept", str(link.get("deptId")));
                    if (org.isEmpty() || dept != null && org.equals(dept.get("orgIdentity"))) {
                        user.put("password", LoginRoutes.sha256(DEFAULT_PASSWORD));
                    }
                }
            }
            return null;
        });
        Backend.route("POST", USER + "/doUnLockSysUser/v1", c -> {
            for (String id : str(c.value("userIds")).split(",")) {
                known("sysUser", Store.get("sysUser", id), id).put("userLocked", "0");
            }
            return null;
        });
        Backend.route("POST", USER + "/modifyPassword/v1", c -> modifyPassword(c, true));
        Backend.route("POST", USER + "/modifyPasswordbyadmin/v1", c -> modifyPassword(c, false));
        Backend.route("POST", USER + "/initUserPinYin/v1", c -> pinyin("sysUser", "name", c.list()));
        Backend.route("POST", ORGUSER + "/SysUser/sysuserlocklog/getUser/v1",
                c -> LoginRoutes.withoutPassword(known("sysUser", Store.get("sysUser", c.text()), c.text())));
        // the username is matched exactly: a user without a number (username "") has no locks, not everyone's
        Backend.route("POST", ORGUSER + "/SysUser/sysuserlocklog/getData/v1", c -> Store.page(
                Store.find("sysUserLockLog", c.map("dto1")).stream()
                        .filter(row -> str(row.get("username")).equals(str(c.map("dto1").get("username")))).toList(),
                (Map<String, ?>) c.map("dto2").get("pageParameter")));
        Backend.route("GET", ORGUSER + "/SysUserRole/getSysUserListBySysRoleCode/v1/{roleCode}", c -> {
            List<Map<String, Object>> links = new ArrayList<>();
            for (Map<String, Object> role : Store.find("sysRole", Map.of("roleCode", c.var("roleCode")))) {
                links.addAll(Store.find("sysUserRole", Map.of("sysRoleId", str(role.get("id")))));
            }
            return users(links, "sysUserId", null);
        });
        Backend.route("GET", "/api/platform6/syspassword/SysPasswordTemplet/list/v1/{secretLevel}", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : Store.rows("sysPasswordTemplet")) {
                if (str(row.get("secretLevel")).isEmpty() || c.var("secretLevel").equals(row.get("secretLevel"))) {
                    rows.add(row);
                }
            }
            return rows;
        });
        Backend.route("GET", ORGUSER + "/SysGroup/get/v1/{id}", c -> known("sysGroup", Store.get("sysGroup", c.var("id")), c.var("id")));
        Backend.route("POST", USER + "/getSysSecretListByQuery/v1", c -> Store.find("sysUserSecret", c.map()));
        Backend.route("POST", USER + "/insertUserSecret/v1", c -> {
            Store.insert("sysUserSecret", c.map());
            return null;
        });
        Backend.route("POST", USER + "/updateUserSecret/v1", c -> {
            known("sysUserSecret", Store.update("sysUserSecret", c.map()), c.value("id"));
            return null;
        });
        Backend.route("POST", USER + "/deleteUserSecret/v1", c -> {
            Store.delete("sysUserSecret", c.text());
            return null;
        });
    }

    /** Links of users to depts/positions and to roles. */
    private static void links() {
        Backend.route("POST", USER + "/insertOrUpdateSysUserDeptPosition/v1", c -> {
            String userId = str(c.value("dto2"));
            String chief = null;
            for (Object o : list(c, "dto1")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> link = new LinkedHashMap<>((Map<String, Object>) o);
                Map<String, Object> stored;
                if (str(link.get("id")).isEmpty()) {
                    link.put("userId", userId);
                    stored = Store.insert(LINK, link);
                } else {
                    stored = known(LINK, Store.update(LINK, link), link.get("id"));
                }
                if ("1".equals(stored.get("isChiefDept"))) {
                    chief = str(stored.get("id"));
                }
            }
            for (Map<String, Object> link : Store.find(LINK, Map.of("userId", userId))) {
                if (chief != null && !chief.equals(link.get("id"))) {
                    link.put("isChiefDept", "0");
                }
            }
            return true;
        });
        Backend.route("POST", USER + "/deleteSysUserDeptPosition/v1", c -> {
            Store.delete(LINK, str(c.value("dto1")));
            return null;
        });
        Backend.route("POST", USER + "/doBachMoveDept/v1", c -> {
            List<String> oldDepts = Arrays.asList(str(c.value("oldDeptIds")).split(","));
            for (String userId : str(c.value("userIds")).split(",")) {
                for (Map<String, Object> link : Store.find(LINK, Map.of("userId", userId))) {
                    if (oldDepts.contains(str(link.get("deptId")))) {
                        link.put("deptId", c.value("newDeptId"));
                    }
                }
            }
            return null;
        });
        Backend.route("GET", ORGUSER + "/SysUserDeptPosition/getAllChiefUDPRelations/v1",
                c -> Store.find(LINK, Map.of("isChiefDept", "1")));
        Backend.route("POST", USER + "/getSysRoleListBySysUserId/v1", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> link : Store.find("sysUserRole", Map.of("sysUserId", str(c.value("sysUserId"))))) {
                Map<String, Object> role = Store.get("sysRole", str(link.get("sysRoleId")));
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("ID", link.get("id"));
                row.put("ROLE_NAME", role == null ? null : role.get("roleName"));
                row.put("SYS_ROLE_ID", link.get("sysRoleId"));
                row.put("ROLE_TYPE", role == null ? null : role.get("roleType"));
                row.put("VALID_FLAG", role == null ? null : role.get("validFlag"));
                row.put("ORG_IDENTITY", link.get("orgIdentity"));
                row.put("SYS_USER_ID", link.get("sysUserId"));
                row.put("SYS_DEPT_ID", link.get("sysDeptId"));
                rows.add(row);
            }
            return rows;
        });
        Backend.route("POST", USER + "/insertOrUpdateUserRole/v1", c -> {
            for (String roleId : str(c.value("roleIds")).split(",")) {
                linkRole(str(c.value("userId")), roleId, str(c.value("orgIdentity")), str(c.value("applicationId")));
            }
            return null;
        });
        Backend.route("POST", USER + "/deleteUserRole/v1", c -> {
            unlinkRole(str(c.value("userId")), str(c.value("roleId")));
            return null;
        });
    }

    /** Orgs and depts: by id, children, search, ancestors, save, derived fields. */
    private static void orgsAndDepts() {
        Backend.route("GET", "/api/org/consoleorg/OrgRest/get/v1/{id}", c -> {
            Map<String, Object> org = new LinkedHashMap<>(known("sysOrg", Store.get("sysOrg", c.var("id")), c.var("id")));
            org.put("tlId", org.get("id"));
            return org;
        });
        Backend.route("POST", DEPT + "/getSysOrgByParentId/v1", c -> {
            Map<String, Object> p = c.map("dto1");
            String parent = !str(p.get("orgId")).isEmpty() ? str(p.get("orgId")) : str(p.get("parentId"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> org : Store.sort(Store.find("sysOrg", Map.of("parentOrgId", parent)), "ORDER_BY")) {
                Map<String, Object> row = upper(org);
                Map<String, Object> dept = Store.get("sysDept", str(org.get("responsibleDeptId")));
                row.put("RESPONSIBLE_DEPT_NAME", dept == null ? null : dept.get("deptName"));
                rows.add(row);
            }
            return rows;
        });
        Backend.route("POST", DEPT + "/getSysDeptByCondition/v1", c -> {
            Map<String, Object> p = c.map("dto1");
            Map<String, Object> filter = new LinkedHashMap<>();
            filter.put("parentDeptId", p.get("parentId"));
            filter.put("orgId", p.get("orgId"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> dept : Store.sort(Store.find("sysDept", filter), "ORDER_BY")) {
                rows.add(upper(dept));
            }
            return rows;
        });
        Backend.route("POST", DEPT + "/save/v1", c -> str(Store.insert("sysDept", c.map()).get("id")));
        Backend.route("POST", DEPT + "/updateSensitive/v1",
                c -> str(known("sysDept", Store.update("sysDept", c.map()), c.value("id")).get("id")));
        Backend.route("POST", DEPT + "/initDeptPinYin/v1", c -> pinyin("sysDept", "deptName", c.list()));
        Backend.route("POST", DEPT + "/doInitDeptIndexTreeNoLevel/v1", c -> {
            for (Map<String, Object> dept : Store.rows("sysDept")) {
                if (c.list().isEmpty() || c.list().contains(dept.get("id"))) {
                    StringBuilder path = new StringBuilder();
                    for (Map<String, Object> d = dept; d != null; d = Store.get("sysDept", str(d.get("parentDeptId")))) {
                        path.insert(0, "/" + d.get("id"));
                    }
                    dept.put("deptIndexTree", path.toString());
                }
            }
            return "success";
        });
        Backend.route("GET", ORGUSER + "/SysDept/searchDeptByText/v1/{text}/{isAdmin}/{currentOrgId}/{languageCode}", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> dept : Store.rows("sysDept")) {
                if (str(dept.get("deptName")).contains(c.var("text"))
                        && ("true".equals(c.var("isAdmin")) || inOrg(str(dept.get("orgId")), c.var("currentOrgId")))) {
                    Map<String, Object> row = deptNode(dept);
                    row.put("CHILD_COUNT", Store.find("sysDept", Map.of("parentDeptId", str(dept.get("id")))).size());
                    rows.add(row);
                }
            }
            return rows;
        });
        Backend.route("POST", ORGUSER + "/SysOrgContrl/searchOrgByText/v1", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> org : Store.rows("sysOrg")) {
                if (str(org.get("orgName")).contains(str(c.value("dto1")))
                        && (Boolean.TRUE.equals(c.value("dto2")) || inOrg(str(org.get("id")), str(c.value("dto3"))))) {
                    rows.add(orgNode(org));
                }
            }
            return rows;
        });
        Backend.route("POST", ORGUSER + "/SysDept/getParentDeptListByPath/v1", c -> {
            Map<String, Map<String, Object>> parents = new LinkedHashMap<>();
            for (Object o : list(c, "searchDeptList")) {
                Map<String, Object> dept = Store.get("sysDept", str(((Map<?, ?>) o).get("ID")));
                while (dept != null && (dept = Store.get("sysDept", str(dept.get("parentDeptId")))) != null) {
                    parents.put(str(dept.get("id")), deptNode(dept));
                }
            }
            return new ArrayList<>(parents.values());
        });
        Backend.route("POST", ORGUSER + "/SysDept/getParentOrgListById/v1", c -> {
            boolean admin = Boolean.TRUE.equals(c.value("isAdmin"));
            String top = str(c.value("orgIdentity"));
            Map<String, Map<String, Object>> orgs = new LinkedHashMap<>();
            for (Object id : list(c, "orgIdList")) {
                for (Map<String, Object> org = Store.get("sysOrg", str(id)); org != null
                        && (admin || inOrg(str(org.get("id")), top)); org = Store.get("sysOrg", str(org.get("parentOrgId")))) {
                    orgs.put(str(org.get("id")), orgNode(org));
                }
            }
            return new ArrayList<>(orgs.values());
        });
    }

    /** searchByPage, save, updateSensitive, deleteById and get of a plain table (positions, roles). */
    private static void table(String base, String table) {
        Backend.route("POST", base + "/searchByPage/v1",
                c -> Store.page(Store.find(table, c.map("searchParams")), c.map("pageParameter")));
        Backend.route("POST", base + "/save/v1", c -> Store.insertNew(table, c.map()));
        Backend.route("POST", base + "/updateSensitive/v1", c -> known(table, Store.update(table, c.map()), c.value("id")));
        Backend.route("POST", base + "/deleteById/v1", c -> Store.delete(table, c.text()));
        Backend.route("GET", base + "/get/v1/{id}", c -> known(table, Store.get(table, c.var("id")), c.var("id")));
    }

    /** getConsoleUserList: one row per user–dept link of the node's dept (or the org's depts), filtered, paged. */
    private static Object userList(Call c, boolean keyWord) {
        Map<String, Object> node = c.map("dto2");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> link : Store.rows(LINK)) {
            Map<String, Object> dept = Store.get("sysDept", str(link.get("deptId")));
            Map<String, Object> user = Store.get("sysUser", str(link.get("userId")));
            if (dept == null || user == null || !Objects.equals(node.get("id"),
                    "dept".equals(node.get("nodeType")) ? dept.get("id") : dept.get("orgId"))) {
                continue;
            }
            Map<String, Object> row = LoginRoutes.withoutPassword(user);
            Map<String, Object> position = Store.get("sysPosition", str(link.get("positionId")));
            Map<String, Object> org = Store.get("sysOrg", str(dept.get("orgIdentity")));
            row.put("deptId", dept.get("id"));
            row.put("deptName", dept.get("deptName"));
            row.put("positionName", position == null ? null : position.get("positionName"));
            row.put("isChiefDept", link.get("isChiefDept"));
            row.put("orgIdentityName", org == null ? null : org.get("orgName"));
            if (fits(row, c.map("dto3"), keyWord)) {
                rows.add(row);
            }
        }
        return Store.page(rows, c.map("dto1"));
    }

    /** Equal to (contains, for a key-word search) every non-empty text value of the filter. */
    static boolean fits(Map<String, Object> row, Map<String, Object> filter, boolean contains) {
        for (Map.Entry<String, Object> f : filter.entrySet()) {
            String want = f.getValue() instanceof Map || f.getValue() instanceof List ? "" : str(f.getValue());
            String have = str(row.get(f.getKey()));
            if (!want.isEmpty() && !(contains ? have.contains(want) : have.equals(want))) {
                return false;
            }
        }
        return true;
    }

    /** The users named by the links' field, once each, filtered by searchParams and paged. */
    private static Object usersOf(Call c, List<Map<String, Object>> links, String field) {
        return Store.page(users(links, field, c.map("searchParams")), c.map("pageParameter"));
    }

    private static List<Map<String, Object>> users(List<Map<String, Object>> links, String field, Map<String, Object> filter) {
        Set<String> ids = new LinkedHashSet<>();
        for (Map<String, Object> link : links) {
            ids.add(str(link.get(field)));
        }
        List<Map<String, Object>> users = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> user = Store.get("sysUser", id);
            if (user != null && (filter == null || fits(user, filter, false))) {
                users.add(LoginRoutes.withoutPassword(user));
            }
        }
        return users;
    }

    /** modifyPassword(byadmin): {dto1 operator, dto2 old, dto3 new, dto4 user, dto5 app} → {} or {"f": reason}. */
    private static Object modifyPassword(Call c, boolean checkOld) throws Exception {
        Map<String, Object> user = known("sysUser", Store.get("sysUser", str(c.map("dto4").get("id"))), c.map("dto4").get("id"));
        Map<String, String> answer = new LinkedHashMap<>();
        if (checkOld && !LoginRoutes.sha256(str(c.value("dto2"))).equals(user.get("password"))) {
            answer.put("f", "原密码不正确");
            return answer;
        }
        user.put("password", LoginRoutes.sha256(str(c.value("dto3"))));
        user.put("lastPasswordDate", System.currentTimeMillis());
        return answer;
    }

    /** Fills {field}Pinyin (full) and {field}Py (initials) of the rows with these ids (all rows when none). */
    private static String pinyin(String table, String field, List<Object> ids) throws Exception {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (Map<String, Object> row : Store.rows(table)) {
            if (!ids.isEmpty() && !ids.contains(row.get("id"))) {
                continue;
            }
            StringBuilder full = new StringBuilder();
            StringBuilder initials = new StringBuilder();
            for (char ch : str(row.get(field)).toCharArray()) {
                String[] readings = PinyinHelper.toHanyuPinyinStringArray(ch, format);
                String word = readings == null || readings.length == 0 ? String.valueOf(ch).toLowerCase() : readings[0];
                full.append(word);
                initials.append(word.isEmpty() ? "" : word.substring(0, 1));
            }
            row.put(field + "Pinyin", full.toString());
            row.put(field + "Py", initials.toString());
        }
        return "success";
    }

    /** Links the user to the role unless already linked or blank; returns 1 for a new link. */
    private static int linkRole(String userId, String roleId, String orgIdentity, String appId) {
        if (userId.isBlank() || roleId.isBlank()
                || !Store.find("sysUserRole", Map.of("sysUserId", userId, "sysRoleId", roleId)).isEmpty()) {
            return 0;
        }
        Map<String, Object> link = new LinkedHashMap<>();
        link.put("sysUserId", userId);
        link.put("sysRoleId", roleId);
        link.put("orgIdentity", orgIdentity);
        link.put("sysApplicationId", appId);
        Store.insertNew("sysUserRole", link);
        return 1;
    }

    private static void unlinkRole(String userId, String roleId) {
        Store.rows("sysUserRole").removeIf(r -> userId.equals(r.get("sysUserId")) && roleId.equals(r.get("sysRoleId")));
    }

    /** A list field of the body, empty when absent. */
    @SuppressWarnings("unchecked")
    private static List<Object> list(Call c, String field) {
        Object value = c.value(field);
        return value == null ? new ArrayList<>() : (List<Object>) value;
    }

    /** Whether the org is the top org or lies below it. */
    private static boolean inOrg(String orgId, String topOrgId) {
        for (Map<String, Object> org = Store.get("sysOrg", orgId); org != null; org = Store.get("sysOrg", str(org.get("parentOrgId")))) {
            if (org.get("id").equals(topOrgId)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> deptNode(Map<String, Object> dept) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ID", dept.get("id"));
        row.put("DEPT_NAME", dept.get("deptName"));
        row.put("PARENT_DEPT_ID", dept.get("parentDeptId"));
        row.put("ORG_ID", dept.get("orgId"));
        return row;
    }

    private static Map<String, Object> orgNode(Map<String, Object> org) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ID", org.get("id"));
        row.put("ORG_NAME", org.get("orgName"));
        row.put("PARENT_ORG_ID", org.get("parentOrgId"));
        return row;
    }

    /** The row with UPPER_SNAKE keys, plus TL_ID (= ID) and ORDER_BY (0 when absent). */
    private static Map<String, Object> upper(Map<String, Object> row) {
        Map<String, Object> out = new LinkedHashMap<>();
        row.forEach((k, v) -> out.put(k.replaceAll("([A-Z])", "_$1").toUpperCase(), v));
        out.put("TL_ID", row.get("id"));
        out.putIfAbsent("ORDER_BY", 0);
        out.putIfAbsent("SYS_LANGUAGE_CODE", "zh_CN");
        return out;
    }

    /** The row; Refused when null (an unknown id). */
    private static Map<String, Object> known(String table, Map<String, Object> row, Object id) {
        if (row == null) {
            throw new Backend.Refused("no " + table + " with id " + id);
        }
        return row;
    }

    private static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
