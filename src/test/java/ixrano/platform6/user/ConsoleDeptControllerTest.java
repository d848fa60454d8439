/*
 * Tests the console department controller: loading and searching the org/department tree, the
 * org-department grid, the Add and Edit forms, saves that resolve the parent and org, and
 * rebuilding the pinyin and index-tree fields. Departments are created with the UserFixtures
 * helper newDept, taking a name and a parent id, where "-1" means top level under the root org
 * ORG_ROOT, and results are checked against the Store.
 */
package ixrano.platform6.user;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import stub.backend.Store;

class ConsoleDeptControllerTest extends UserFixtures
{
    private static final String DEPT = "/platform/console/dept";

    @Test
    void browseOrgsAndDepartments() throws Exception
    {
        // unique keeps names apart from departments made by other tests, so the name search below
        // matches this branch only.
        String top = newDept(unique("浏览部"), "-1");
        String child = newDept(unique("浏览子部"), top);
        // The stored name is read back because unique changes the name that was passed in.
        String text = (String) Store.get("sysDept", child).get("deptName");
        mvc.perform(get(DEPT + "/toSysDeptManage")).andExpect(view().name("avicit/platform6/console/org/consoleManager")).andExpect(request().attribute("url", "console/dept"));
        mvc.perform(get(DEPT + "/toccSysDeptManage")).andExpect(view().name("avicit/platform6/bs3centralcontrol/org/consoleManager"));
        // With no id, the tree starts at the root org ORG_ROOT, opened, with top-level departments
        // among its children.
        mvc.perform(get(DEPT + "/getDeptList")).andExpect(jsonPath("$[0].id").value("ORG_ROOT")).andExpect(jsonPath("$[0].open").value(true))
                .andExpect(jsonPath("$[0].children[*].id", hasItem(top)));
        // An org node expands to its top-level departments, and a dept node to its child
        // departments.
        mvc.perform(get(DEPT + "/getDeptList").param("id", "ORG_ROOT").param("nodeType", "org")).andExpect(jsonPath("$[*].id", hasItem(top)));
        mvc.perform(get(DEPT + "/getDeptList").param("id", top).param("nodeType", "dept")).andExpect(jsonPath("$[0].id").value(child));
        // The search answers the path from the root: the root keeps exactly one child (top), which
        // holds the matching child, so unrelated branches are pruned.
        mvc.perform(get(DEPT + "/search").param("search_text", text)).andExpect(jsonPath("$[0].id").value("ORG_ROOT")).andExpect(jsonPath("$[0].children.length()").value(1))
                .andExpect(jsonPath("$[0].children[0].id").value(top)).andExpect(jsonPath("$[0].children[0].children[0].id").value(child));
        // With no parent given, the grid has a single row, the root org 集团总部.
        mvc.perform(get(DEPT + "/getSysOrgDeptList")).andExpect(jsonPath("$.rows.length()").value(1)).andExpect(jsonPath("$.rows[0].name").value("集团总部"));
        // parentId -1 together with orgId lists the org's top-level entries, filtered here to
        // those of type dept.
        mvc.perform(get(DEPT + "/getSysOrgDeptList").param("parentId", "-1").param("orgId", "ORG_ROOT")).andExpect(jsonPath("$.rows[?(@.type == 'dept')].id", hasItem(top)));
        mvc.perform(get(DEPT + "/getSysOrgDeptList").param("parentId", top)).andExpect(jsonPath("$.rows.length()").value(1)).andExpect(jsonPath("$.rows[0].id").value(child))
                .andExpect(jsonPath("$.rows[0].orderBy").value(0));
    }

    @Test
    void treeNodesCarryTheirKindAndChildren() throws Exception
    {
        // Fixed names are fine here because every check selects the node by id.
        String top = newDept("节点部", "-1");
        String child = newDept("节点子部", top);
        // The child is marked invalid; it is still listed, carrying validFlag 0 among its
        // attributes.
        Store.get("sysDept", child).put("validFlag", "0");
        // A top-level department shows isParent true because it has a child, its org as _parentId,
        // nodeType dept, and ORG_ID in its attributes.
        mvc.perform(get(DEPT + "/getDeptList").param("id", "ORG_ROOT").param("nodeType", "org"))
                .andExpect(jsonPath("$[?(@.id == '" + top + "')].text").value("节点部")).andExpect(jsonPath("$[?(@.id == '" + top + "')].isParent").value(true))
                .andExpect(jsonPath("$[?(@.id == '" + top + "')]._parentId").value("ORG_ROOT")).andExpect(jsonPath("$[?(@.id == '" + top + "')].nodeType").value("dept"))
                .andExpect(jsonPath("$[?(@.id == '" + top + "')].attributes.ORG_ID").value("ORG_ROOT"));
        // The leaf has isParent false, and its _parentId is the parent department.
        mvc.perform(get(DEPT + "/getDeptList").param("id", top).param("nodeType", "dept")).andExpect(jsonPath("$[0].isParent").value(false))
                .andExpect(jsonPath("$[0]._parentId").value(top)).andExpect(jsonPath("$[0].attributes.validFlag").value("0"));
        // The root node is of type org, with its own icon and _parentId "-1".
        mvc.perform(get(DEPT + "/getDeptList")).andExpect(jsonPath("$[0].nodeType").value("org")).andExpect(jsonPath("$[0].iconSkin").value("trv-icon-zuzhi"))
                .andExpect(jsonPath("$[0]._parentId").value("-1"));
    }

    @Test
    void addAndEditADepartment() throws Exception
    {
        // The client chooses the new department's id; unique keeps it from clashing.
        String id = unique("D");
        // The path segments are node type, id (literal null for a new one), parent id and parent
        // type; the form shows the parent's name and supplies an id.
        mvc.perform(get(DEPT + "/operation/Add/dept/null/ORG_ROOT/org")).andExpect(view().name("ixrano/platform6/console/org/consoledeptAdd"))
                .andExpect(model().attribute("parentDeptName", "集团总部")).andExpect(model().attributeExists("id"));
        // A department whose parent is an org is stored with parentDeptId "-1", as checked below.
        mvc.perform(post(DEPT + "/operation/save").param("type", "Add").param("parentDeptId", "ORG_ROOT").param("parentType", "org")
                .param("data", "{\"id\":\"" + id + "\",\"deptCode\":\"ADD\",\"deptName\":\"新增部\",\"validFlag\":\"1\"}")).andExpect(jsonPath("$.flag").value("success"));
        // A sub-department sends no org; it takes ORG_ROOT from its parent department.
        mvc.perform(post(DEPT + "/operation/save").param("type", "Add").param("parentDeptId", id).param("parentType", "dept")
                .param("data", "{\"deptName\":\"新增子部\"}")).andExpect(jsonPath("$.flag").value("success"));
        Map<String, Object> sub = Store.find("sysDept", Map.of("parentDeptId", id)).get(0);
        assertEquals("ORG_ROOT", sub.get("orgId"));
        assertEquals("-1", Store.get("sysDept", id).get("parentDeptId"));

        // The Edit path carries type, id, parent id and parent type; the model's parentDeptName
        // comes from the parent, 新增部.
        mvc.perform(get(DEPT + "/operation/Edit/dept/" + sub.get("id") + "/" + id + "/dept")).andExpect(view().name("ixrano/platform6/console/org/consoledeptEdit"))
                .andExpect(model().attribute("consoleDept", hasProperty("parentDeptName", is("新增部"))));
        // An edit changes only the fields it sends; deptCode keeps its earlier value ADD.
        mvc.perform(post(DEPT + "/operation/save").param("type", "Edit").param("data", "{\"id\":\"" + id + "\",\"deptName\":\"改名部\",\"parentDeptId\":\"-1\"}"))
                .andExpect(jsonPath("$.flag").value("success"));
        assertEquals("改名部", Store.get("sysDept", id).get("deptName"));
        assertEquals("ADD", Store.get("sysDept", id).get("deptCode"));

        // An edit without an id fails, as does an Add under an org that does not exist.
        mvc.perform(post(DEPT + "/operation/save").param("type", "Edit").param("data", "{\"deptName\":\"无主键\"}")).andExpect(jsonPath("$.flag").value("failure"));
        mvc.perform(post(DEPT + "/operation/save").param("type", "Add").param("parentDeptId", "NO_ORG").param("parentType", "org").param("data", "{}"))
                .andExpect(jsonPath("$.flag").value("failure"));
    }

    @Test
    void rebuildDerivedFields() throws Exception
    {
        String top = newDept("研发中心", "-1");
        String child = newDept("测试组", top);
        // The pinyin of 测试组 is stored as ceshizu.
        mvc.perform(post(DEPT + "/operation/initDeptPinYin").contentType(MediaType.APPLICATION_JSON).content("[\"" + child + "\"]")).andExpect(jsonPath("$.flag").value("success"));
        assertEquals("ceshizu", Store.get("sysDept", child).get("deptNamePinyin"));
        mvc.perform(post(DEPT + "/operation/doInitDeptIndexTreeNoLevel").contentType(MediaType.APPLICATION_JSON).content("[\"" + child + "\"]"))
                .andExpect(jsonPath("$.flag").value("success"));
        // The index tree is "/" followed by each ancestor id and then the department's own id,
        // each separated by "/".
        assertEquals("/" + top + "/" + child, Store.get("sysDept", child).get("deptIndexTree"));
    }
}
