/*
 * Exercises the REST-resource management controller on the url its manage page publishes. The test
 * saves resources for two systems of one org, lists them by system with sorting and keyWord
 * search, edits one, checks that an unknown id is rejected, and deletes. The json helper parses
 * each UTF-8 body into a Map, so whole answers can be compared with Map.of. The names helper pulls
 * the name column out of a grid answer in row order.
 */
package ixrano.platform6.msystem.newrestmanage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ixrano.platform6.ConsoleTestBase;
import ixrano.platform6.api.newrestmanage.dto.ResteasyResourcesDTO;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Job 10: the REST resources of the REST systems SYS1 (订单系统) and SYS2 (库存系统) of org ORG_ROOT,
 * called on the url the manage page is handed.
 */
class ResteasyResourcesControllerTest extends ConsoleTestBase
{
    private Map<String, Object> json(MockHttpServletRequestBuilder request) throws Exception
    {
        // The body is decoded as UTF-8 explicitly so the Chinese names compare equal. No status is
        // checked; only the body is read.
        return new ObjectMapper().readValue(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8), Map.class);
    }

    private List<Object> names(Map<String, Object> grid)
    {
        // Expects the grid's rows under "rows"; if that key is missing, this throws
        // NullPointerException.
        return ((List<Map<String, Object>>) grid.get("rows")).stream().map(r -> r.get("name")).collect(Collectors.toList());
    }

    @Test
    void managesRestResources() throws Exception
    {
        MvcResult manage = mvc.perform(get("/platform/platform6/newrestmanage/controller/ResteasyResourcesController/toResteasyResourcesManage")).andReturn();
        assertEquals("avicit/platfrom6/tablecol/resteasyresources/ResteasyResourcesManage", manage.getModelAndView().getViewName());
        // The request attribute is relative, so a leading slash is added. Every later path is this
        // url plus an action name.
        String url = "/" + manage.getRequest().getAttribute("url");

        // judge takes a bare JSON string and answers whether it is a system id or an org id.
        assertEquals(Map.of("flag", "system"), json(post(url + "judge").contentType(MediaType.APPLICATION_JSON).content("\"SYS1\"")));
        assertEquals(Map.of("flag", "org"), json(post(url + "judge").contentType(MediaType.APPLICATION_JSON).content("\"ORG_ROOT\"")));

        // "null" as the id gives a blank DTO that is already filled with the system from the path
        // and the org ORG_ROOT.
        ResteasyResourcesDTO blank = (ResteasyResourcesDTO) mvc.perform(get(url + "Add/null/SYS1")).andReturn().getModelAndView().getModel().get("resteasyResourcesDTO");
        assertEquals("SYS1|ORG_ROOT", blank.getSystemId() + "|" + blank.getOrgId());
        Map<String, Object> success = Map.of("flag", "success");
        for (String row : new String[] {"查询订单|SYS1", "新增订单|SYS1", "查询库存|SYS2"})
        {
            // Each row is "name|systemId". split takes a regex, hence the escaped pipe. An empty
            // id makes save insert.
            String data = "{\"id\":\"\",\"name\":\"" + row.split("\\|")[0] + "\",\"systemId\":\"" + row.split("\\|")[1] + "\",\"orgId\":\"ORG_ROOT\"}";
            assertEquals(success, json(post(url + "save").param("data", data)));
        }

        // sidx and sord sort by name descending, and that order puts 查询订单 before 新增订单.
        Map<String, Object> sys1 = json(post(url + "getResteasyResourcessByPage").param("page", "1").param("rows", "10")
                .param("systemId", "SYS1").param("sidx", "name").param("sord", "desc"));
        assertEquals(List.of("查询订单", "新增订单"), names(sys1));
        // keyWord's systemId is matched against the system's name, so 库存系统 finds the SYS2 row.
        // page and rows are omitted here and in the final query.
        assertEquals(List.of("查询库存"), names(json(post(url + "getResteasyResourcessByPage").param("keyWord", "{\"systemId\":\"库存系统\"}"))));
        assertEquals(List.of(), names(json(post(url + "getResteasyResourcessByPage").param("keyWord", "{\"systemId\":\"无此系统\"}"))));

        String id = (String) ((List<Map<String, Object>>) sys1.get("rows")).get(0).get("id");
        ResteasyResourcesDTO edit = (ResteasyResourcesDTO) mvc.perform(get(url + "Edit/" + id + "/SYS1")).andReturn().getModelAndView().getModel().get("resteasyResourcesDTO");
        assertEquals("查询订单|ORG_ROOT", edit.getName() + "|" + edit.getOrgId());
        // An update with only id and name succeeds. An id that exists nowhere makes save answer
        // failure instead of inserting.
        assertEquals(success, json(post(url + "save").param("data", "{\"id\":\"" + id + "\",\"name\":\"订单列表\"}")));
        assertEquals("failure", json(post(url + "save").param("data", "{\"id\":\"NO_SUCH_ID\",\"name\":\"x\"}")).get("flag"));

        assertEquals(success, json(post(url + "delete").contentType(MediaType.APPLICATION_JSON).content("[\"" + id + "\"]")));
        // Delete takes a JSON array body, and SYS1's list loses the deleted row.
        assertEquals(List.of("新增订单"), names(json(post(url + "getResteasyResourcessByPage").param("systemId", "SYS1"))));
    }
}
