package ixrano.platform6.user;

import ixrano.platform6.ConsoleTestBase;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import stub.backend.Store;

/**
 * Rows of the stand-in made for one test (a dept under ORG_ROOT, users in it), and readers of the answers.
 */
public abstract class UserFixtures extends ConsoleTestBase
{
    protected static final ObjectMapper JSON = new ObjectMapper();

    /** a name no other test uses */
    protected static String unique(String prefix)
    {
        // Uses eight hex characters of a random UUID, so unique("R") is 9 characters long. Clashes
        // are unlikely but not impossible.
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** a new dept under the given parent dept ("-1" = top of ORG_ROOT); its id */
    protected static String newDept(String name, String parentDeptId)
    {
        Map<String, Object> dept = new HashMap<String, Object>();
        dept.put("id", unique("D"));
        dept.put("deptName", name);
        // deptCode is the name, so two depts given the same name share a code.
        dept.put("deptCode", name);
        dept.put("orgId", "ORG_ROOT");
        dept.put("orgIdentity", "ORG_ROOT");
        dept.put("parentDeptId", parentDeptId);
        dept.put("validFlag", "1");
        return (String) Store.insert("sysDept", dept).get("id");
    }

    /** a new valid, unlocked user (password Admin@123) whose chief dept is the given one; its id = login name */
    protected static String newUser(String deptId, String name)
    {
        String id = unique("u");
        Map<String, Object> user = new HashMap<String, Object>();
        user.put("id", id);
        user.put("no", id);
        user.put("loginName", id);
        user.put("name", name);
        user.put("status", "1");
        user.put("userLocked", "0");
        user.put("sex", "1");
        // Copies whatever password the "admin" row stores, so "Admin@123" holds only while that is
        // admin's password. Without an "admin" user this line fails.
        user.put("password", Store.get("sysUser", "admin").get("password"));
        Store.insert("sysUser", user);
        Map<String, Object> link = new HashMap<String, Object>();
        link.put("userId", id);
        link.put("deptId", deptId);
        // This link row alone ties the user to the dept, and marks that dept as the chief one.
        link.put("isChiefDept", "1");
        Store.insert("sysUserDeptPosition", link);
        return id;
    }

    protected Map<String, Object> json(MockHttpServletRequestBuilder request) throws Exception
    {
        MvcResult result = mvc.perform(request).andReturn();
        // Decodes as UTF-8 whatever the response declares, so Chinese messages compare correctly.
        return JSON.readValue(result.getResponse().getContentAsString(StandardCharsets.UTF_8), new TypeReference<Map<String, Object>>() {});
    }

    /** the cells of the first sheet of the .xls answer, as text */
    protected List<List<String>> sheet(MockHttpServletRequestBuilder request) throws Exception
    {
        MvcResult result = mvc.perform(request).andReturn();
        List<List<String>> rows = new ArrayList<List<String>>();
        // HSSF reads only the binary .xls format; an .xlsx or non-Excel body makes this throw.
        try (HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(result.getResponse().getContentAsByteArray())))
        {
            Sheet sheet = workbook.getSheetAt(0);
            // Rows and cells that were never created are skipped, so a gap shifts later values
            // left. Cell.toString gives a numeric 1 as "1.0", not "1".
            for (Row row : sheet)
            {
                List<String> cells = new ArrayList<String>();
                row.forEach(cell -> cells.add(cell.toString()));
                rows.add(cells);
            }
        }
        return rows;
    }
}
