/*
 * A Spring MVC controller for managing REST resource records that keeps no data itself and passes
 * each data operation to the remote "restmanage" service through RestClient.doPost. Every such
 * call treats any return code other than "200" as an error and throws a RuntimeException carrying
 * the error description. The paged list turns request parameters into a search DTO, can swap a
 * system name for a system id, and reshapes the paged reply into records/page/total/rows. The
 * other handlers classify a tree node, prepare an add or edit form with the owning system's orgId,
 * and save, update or delete records, reporting the outcome through a "flag" attribute.
 */
package ixrano.platform6.msystem.newrestmanage;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.newrestmanage.dto.ResteasyResourcesDTO;
import ixrano.platform6.api.newrestmanage.dto.ResteasySystemDTO;
import ixrano.platform6.api.syspermissionresource.permissionanalysis.core.support.LoaderConstant;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import com.fasterxml.jackson.core.type.TypeReference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@Scope("prototype")
@RequestMapping("platform6/newrestmanage/controller/ResteasyResourcesController")

public class ResteasyResourcesController implements LoaderConstant {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResteasyResourcesController.class);
    @Autowired
    private SysApplicationAPI sysApplicationAPI;


    /**
     * <p>Title : ResteasyResourcesController</p>
     * <p>Description : 进入ResteasyResourcesDTO页面</p>
     */
    @RequestMapping("toResteasyResourcesManage")
    public ModelAndView toResteasyResourcesManage(HttpServletRequest request, HttpServletResponse reponse) {
        ModelAndView mav = new ModelAndView();
        mav.setViewName("avicit/platfrom6/tablecol/resteasyresources/ResteasyResourcesManage");
        // The page receives this as a request attribute, not a model entry, and uses it as the
        // base path for the /operation/ handlers below, with an extra leading "platform/" segment.
        request.setAttribute("url", "platform/platform6/newrestmanage/controller/ResteasyResourcesController/operation/");

        return mav;
    }


    /**
     * <p>Title : getResteasyResourcessByPage</p>
     * <p>Description : 分页获取ResteasyResourcesDTO列表</p>
     *
     * @param pageParameter 分页参数
     * @param request       HttpServletRequest对象
     * @return map          分页数据
     * @throws Exception e
     */
    @RequestMapping("/operation/getResteasyResourcessByPage")
    @ResponseBody
    public Map<String, Object> togetResteasyResourcesByPage(PageParameter pageParameter, HttpServletRequest request)
            throws Exception {

        QueryReqBean<ResteasyResourcesDTO> queryReqBean = new QueryReqBean<>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String, Object> map = new HashMap<>();
        // Each parameter defaults to an empty string when it is absent, so the checks below
        // compare against "".
        String jsonParam = ServletRequestUtils.getStringParameter(request, "param", "");
        String jsonSystemId = ServletRequestUtils.getStringParameter(request, "systemId", "");
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");
        String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
        String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");
        String json = "";
        // A non-empty keyWord takes precedence over param. Both carry JSON for a
        // ResteasyResourcesDTO, and only one of them is used.
        if (!"".equals(keyWord)) {
            json = keyWord;
        } else {
            json = jsonParam;
        }
        String oderby = "";
        // Ordering applies only when ComUtil.getColumn resolves sidx against the DTO class to a
        // non-null column and sord is asc or desc in any case. For example, sord "DESC" yields a
        // leading space, then the column, a space and "DESC". In every other case oderby stays
        // empty.
        if (sidx != null && sord != null && !sord.equals("") && !sidx.equals("")) {
            String cloumnName = ComUtil.getColumn(ResteasyResourcesDTO.class, sidx);
            // 排序方向只接受asc/desc，防止拼入排序语句
            if (cloumnName != null && ("asc".equalsIgnoreCase(sord) || "desc".equalsIgnoreCase(sord))) {
                oderby = " " + cloumnName + " " + sord;
            }
        }
        ResteasyResourcesDTO param = new ResteasyResourcesDTO();
        ResteasySystemDTO resteasySystemDTO = new ResteasySystemDTO();
        // This pattern parses date fields in the incoming JSON. A new instance is built per
        // request.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        QueryRespBean<ResteasyResourcesDTO> result = null;

        // With no JSON, the only filter is the systemId taken straight from the request.
        if (json == null||"".equals(json)) {
            param.setSystemId(jsonSystemId);
        } else {
            //此处将前台传过来的json串转成实体类
            param = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<ResteasyResourcesDTO>() {
            });
            // If the JSON leaves systemId null or empty, the request's systemId fills it.
            if (param.getSystemId() == null||param.getSystemId().equals("")) {
                param.setSystemId(jsonSystemId);
            } else {
                // In keyword mode the systemId field holds a system name, not an id. The name is
                // sent to getRestSystemTree as systemName, and the id of the first returned system
                // replaces it.
                if (!"".equals(keyWord)) {
                    String systemName = param.getSystemId();//根据systemName搜索systemId
                    resteasySystemDTO.setSystemName(systemName);
                    List<ResteasySystemDTO> listSystemAll = null;
                    ResponseMsg<List<ResteasySystemDTO>> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("restmanage") + "/platform6/newrestmanage/rest/ResteasySystemRest/getRestSystemTree/v1",resteasySystemDTO,new GenericType<ResponseMsg<List<ResteasySystemDTO>>>() {
                    });
                    // This sits outside the try below, so a failed name lookup propagates out of
                    // the handler instead of producing an empty map.
                    if (!responseMsg.getRetCode().equals("200")) {
                        throw new RuntimeException(responseMsg.getErrorDesc());
                    }else{
                        listSystemAll = responseMsg.getResponseBody();
                    }
                    // When the lookup returns null or an empty list, the literal "-999" is used as
                    // the systemId, so the request's systemId is not applied in keyword mode.
                    String systemNameToId = "-999";
                    if (null != listSystemAll && listSystemAll.size() != 0) {
                        systemNameToId = listSystemAll.get(0).getId();
                    }
                    param.setSystemId(systemNameToId);
                }
            }
        }

        queryReqBean.setSearchParams(param);

        // 得到该对象下的总条数
        // 将得到queryReqBean，通过该bean得到QueryRespBean<ResteasyResourcesDTO>
        try {
            // Muti2Bean packs the query bean (dto1) and the order-by fragment (dto2) into a single
            // POST body for searchByPage.
            Muti2Bean<QueryReqBean<ResteasyResourcesDTO>, String> queryConditions = new Muti2Bean<>();
            queryConditions.setDto1(queryReqBean);
            queryConditions.setDto2(oderby);
            ResponseMsg<QueryRespBean<ResteasyResourcesDTO>> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("restmanage") + "/platform6/newrestmanage/rest/ResteasyResourcesRest/searchByPage/v1",queryConditions,new GenericType<ResponseMsg<QueryRespBean<ResteasyResourcesDTO>>>() {
            });
            if (!responseMsg.getRetCode().equals("200")) {
                throw new RuntimeException(responseMsg.getErrorDesc());
            }else{
                result = responseMsg.getResponseBody();
            }
        } catch (Exception ex) {
            // Any failure here, including a non-200 reply, is logged and answered with the empty
            // map instead of an error.
            LOGGER.error(ex.getMessage());
            ex.printStackTrace();
            return map;
        }
        // records is the total row count, page is the current page, total is the page count, and
        // rows is the result list.
        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());
        LOGGER.info("成功获取ResteasyResourcesDTO分页数据");
        return map;
    }


    /**
     * The body is a raw string. A literal "null" or an empty body means no parent, so the flag is
     * "org".
     */
    @RequestMapping(value = "/operation/judge", method = {RequestMethod.POST})
    public ModelAndView judgeNode(@RequestBody String pid, HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        String nodeType=null;
        if ("null".equals(pid)||"".equals(pid)) {
            mav.addObject("flag", "org");
        } else {
            // This drops the first and last characters, which strips the quotes from a JSON string
            // body. For example, "\"abc\"" becomes abc before it is posted to judgeCurrentNode.
            pid = pid.substring(1, pid.length() - 1);
            ResponseMsg<String> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("restmanage") + "/platform6/newrestmanage/rest/ResteasyResourcesRest/judgeCurrentNode/v1",pid,new GenericType<ResponseMsg<String>>() {
            });
            if (!responseMsg.getRetCode().equals("200")) {
                throw new RuntimeException(responseMsg.getErrorDesc());
            } else {
                nodeType = responseMsg.getResponseBody();
               }
            // Only the exact reply "system" gives flag "system". Any other node type falls back to
            // "org".
            if (nodeType.equals("system")) {//判断节点为系统节点
                mav.addObject("flag", "system");
            } else {
                mav.addObject("flag", "org");
            }
        }
        return mav;
    }

    /**
     * <p>Title : toOpertionPage</p>
     * <p>Description : 进行修改，新增操作</p>
     *
     * @param type    操作标识
     * @param id      要修改的ID
     * @param pid     所属系统ID
     * @param request HttpServletRequest对象
     * @return mav
     * @throws Exception 异常信息
     */
    @RequestMapping("/operation/{type}/{id}/{pid}")
    public ModelAndView toOpertionPage(@PathVariable String type, @PathVariable String id, @PathVariable String pid,
                                       HttpServletRequest request) throws Exception {
        // The literal path segment "null" for id selects add mode. Any other value loads that
        // record for editing.
        ModelAndView mav = new ModelAndView();
        ResteasySystemDTO resteasySystemDTO = new ResteasySystemDTO();
        ResteasyResourcesDTO dto = new ResteasyResourcesDTO();

        List<ResteasySystemDTO> listSystemAll = null;
        if (!"null".equals(id)) {
            ResteasyResourcesDTO editDto = null;
            ResponseMsg<ResteasyResourcesDTO> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("restmanage") + "/platform6/newrestmanage/rest/ResteasyResourcesRest/get/v1",id,new GenericType<ResponseMsg<ResteasyResourcesDTO>>() {
            });
            if (!responseMsg.getRetCode().equals("200")) {
                throw new RuntimeException(responseMsg.getErrorDesc());
            }else{
                editDto = responseMsg.getResponseBody();
            }
            // The record's systemId is looked up through getRestSystemTree, and the orgId of the
            // first system returned is copied onto the DTO shown in the form.
            resteasySystemDTO.setId(editDto.getSystemId());
            // 查询所属系统以拿到orgId
            ResponseMsg<List<ResteasySystemDTO>> responseMsgSystem = RestClient.doPost(RestClientConfig.getRestHost("restmanage") + "/platform6/newrestmanage/rest/ResteasySystemRest/getRestSystemTree/v1",resteasySystemDTO,new GenericType<ResponseMsg<List<ResteasySystemDTO>>>() {
            });
            if (!responseMsgSystem.getRetCode().equals("200")) {
                throw new RuntimeException(responseMsgSystem.getErrorDesc());
            }else{
                listSystemAll = responseMsgSystem.getResponseBody();
            }
            String tempOrgId = listSystemAll.get(0).getOrgId();
            editDto.setOrgId(tempOrgId);
            mav.addObject("resteasyResourcesDTO", editDto);
        } else {
            // In add mode the empty DTO is pre-filled with the path's pid as its systemId and gets
            // its orgId through the same system lookup.
            dto.setSystemId(pid);
            resteasySystemDTO.setId(pid);
            // 查询所属系统以拿到orgId
            ResponseMsg<List<ResteasySystemDTO>> responseMsgSystem = RestClient.doPost(RestClientConfig.getRestHost("restmanage") + "/platform6/newrestmanage/rest/ResteasySystemRest/getRestSystemTree/v1",resteasySystemDTO,new GenericType<ResponseMsg<List<ResteasySystemDTO>>>() {
            });
            if (!responseMsgSystem.getRetCode().equals("200")) {
                throw new RuntimeException(responseMsgSystem.getErrorDesc());
            }else{
                listSystemAll = responseMsgSystem.getResponseBody();
            }
            String tempOrgId = listSystemAll.get(0).getOrgId();
            dto.setOrgId(tempOrgId);
            mav.addObject("resteasyResourcesDTO", dto);
        }
        // The type path segment becomes the view-name suffix. For example, type "Edit" selects the
        // view ending in "RestResourcesEdit".
        mav.setViewName("avicit/platform6/console/newRestmanage/RestResources" + type);
        return mav;
    }


    /**
     * <p>Title : toSaveResteasyResourcesDTO</p>
     * <p>Description : 保存或更新实体</p>
     *
     * @param request HttpServletRequest
     * @return mav 保存结果
     */
    @RequestMapping(value = "/operation/save", method = RequestMethod.POST)
    public ModelAndView toSaveResteasyResourcesDTO(HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        // When data is absent it defaults to an empty string, and parsing it throws inside the
        // try, so the request ends with the failure flag.
        String jsonData = ServletRequestUtils.getStringParameter(request, "data", "");
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {

            // 此处将前台传过来的json串转成实体类
            ResteasyResourcesDTO resteasyResourcesDTO = JsonHelper.getInstance().readValue(jsonData, dateFormat, new TypeReference<ResteasyResourcesDTO>() {
            });
            // id为空则新增，否则修改
            if ("".equals(resteasyResourcesDTO.getId())) {
                // 新增实体
                ResponseMsg<String> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("restmanage") + "/platform6/newrestmanage/rest/ResteasyResourcesRest/save/v1",resteasyResourcesDTO,new GenericType<ResponseMsg<String>>() {
                });
                // A non-200 reply throws into the catch below, which converts it into flag failure
                // plus an "error" message. The reply body is not read.
                if (!responseMsg.getRetCode().equals("200")) {
                    throw new RuntimeException(responseMsg.getErrorDesc());
                }

            } else {
                // 修改实体
                ResponseMsg<Integer> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("restmanage") + "/platform6/newrestmanage/rest/ResteasyResourcesRest/updateSensitive/v1",resteasyResourcesDTO,new GenericType<ResponseMsg<Integer>>() {
                });
                // This branch is also taken when id is null, because only an exact empty-string id
                // selects the save call.
                if (!responseMsg.getRetCode().equals("200")) {
                    throw new RuntimeException(responseMsg.getErrorDesc());
                }else{
                    // Unboxing the Integer body throws NullPointerException if the body is null,
                    // and the catch turns that into the failure flag.
                    int status = responseMsg.getResponseBody();
                }
            }
            // The success flag is set only when parsing and the remote call both finished without
            // an exception.
            mav.addObject("flag", PlatformConstant.OpResult.success);
        } catch (Exception ex) {
            // The exception message is passed to the view as "error", next to the failure flag.
            LOGGER.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
        }
        return mav;
    }

    /**
     * <p>Title : toDeleteResteasyResourcesDTO</p>
     * <p>Description : 删除实体</p>
     *
     * @param ids     要删除的ids
     * @param request HttpServletRequest
     * @return 返回消息提示
     */
    @RequestMapping(value = "/operation/delete", method = RequestMethod.POST)
    public ModelAndView toDeleteResteasyResourcesDTO(@RequestBody String[] ids, HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        try {
            // The ids array is posted unchanged as the body of deleteResteasyResourcesByIds. The
            // success and failure handling matches the save handler.
            ResponseMsg<Integer> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("restmanage") + "/platform6/newrestmanage/rest/ResteasyResourcesRest/deleteResteasyResourcesByIds/v1",ids,new GenericType<ResponseMsg<Integer>>() {
            });
            if (!responseMsg.getRetCode().equals("200")) {
                throw new RuntimeException(responseMsg.getErrorDesc());
            }else{
                // As in save, a null body fails on unboxing and ends up as the failure flag.
                int status = responseMsg.getResponseBody();
            }
            mav.addObject("flag", PlatformConstant.OpResult.success);
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
        }
        return mav;
    }

}
