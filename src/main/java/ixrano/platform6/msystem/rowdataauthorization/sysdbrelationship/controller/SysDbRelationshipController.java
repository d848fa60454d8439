/*
 * Spring MVC controller for row data authorization table relationships that serves two JSP views
 * and forwards list, save and delete requests to a remote REST service. Each request URL is the
 * "rowdataauthorization" host plus the _REST_URL1 path and an operation suffix, sent with
 * RestClient.doPost. A return code of "200" counts as success; any other code or exception becomes
 * a "flag" entry, a failure body or a failure model. The paged query turns request parameters into
 * a QueryReqBean and fills in display names for the rows. The table-list query deletes
 * relationships with no conditions set and turns type codes, yes/no flags and id lists into
 * readable labels.
 */
package ixrano.platform6.msystem.rowdataauthorization.sysdbrelationship.controller;

import ixrano.platform6.api.rowdataauthorization.sysdbrelationship.dto.SysDbRelationshipDTO;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syspermissionresource.permissionanalysis.core.support.LoaderConstant;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysGroupAPI;
import ixrano.platform6.api.sysuser.SysOrgAPI;
import ixrano.platform6.api.sysuser.SysPositionAPI;
import ixrano.platform6.api.sysuser.SysRoleAPI;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.web.IxranoResponseBody;

import com.fasterxml.jackson.core.type.TypeReference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

/**
 * <p>Description: [表控制器]</p >
 */
@Controller
@Scope("prototype")
@RequestMapping("rowdataauthorization/sysDbRelationshipController")
public class SysDbRelationshipController implements LoaderConstant {

    /**
     * The six injected APIs are used by getSysDbRelationshipsByTableList to replace the type
     * target id and the semicolon-separated department and user ids with display names.
     */
    @Autowired
    private SysRoleAPI sysRoleAPI;

    /**
     * Used for both the type-2 target name (zh_CN text) and each id in the pream6 department list.
     */
    @Autowired
    private SysDeptAPI sysDeptAPI;

    /**
     * Used for the type-5 target name and for each id in the pream7 user list.
     */
    @Autowired
    private SysUserAPI sysUserAPI;

    @Autowired
    private SysGroupAPI sysGroupAPI;

    @Autowired
    private SysPositionAPI sysPositionAPI;

    @Autowired
    private SysOrgAPI sysOrgAPI;

    /** LOGGER */
    private static final Logger LOGGER = LoggerFactory.getLogger(SysDbRelationshipController.class);
    /**表配服务URL*/
    private static final String _REST_URL1 = "/api/sysdbrelationship/SysDbRelationshipRest";

    /**
     * @return 表管理jsp
     */
    @RequestMapping("toSysDbRelationshipManage")
    public ModelAndView toSysDbRelationshipManage(HttpServletRequest request, HttpServletResponse reponse) {
        // Only sets the view and base URL; the grid data comes later from the operation endpoints.
        ModelAndView mav = new ModelAndView();
        mav.setViewName("avicit/platform6/console/rowdataauthorization/sysdbrelationship/SysDbRelationshipManage");
        // Exposes the relative base path of the "/operation/" endpoints so the page can build its
        // request URLs.
        request.setAttribute("url",
                "platform" + "/rowdataauthorization/sysDbRelationshipController/operation/");
        return mav;
    }

    /**
     * gridList分页查询
     *
     * @param pageParameter :分页信息
     * @param request       :请求,含查询条件
     * @return : 分页数据
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/operation/getSysDbRelationshipsByPage")
    @ResponseBody
    public Map<String, Object> togetSysDbRelationshipByPage(PageParameter pageParameter, HttpServletRequest request) {
        // The client's page number and size go to the service unchanged; the service's own
        // PageParameter is read back from the response.
        QueryReqBean<SysDbRelationshipDTO> queryReqBean = new QueryReqBean<>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String, Object> map = new HashMap<>();
        QueryRespBean<SysDbRelationshipDTO> result = null;
        // "param" holds the search criteria as a JSON object; an absent parameter defaults to an
        // empty string.
        String json = ServletRequestUtils.getStringParameter(request, "param", "");
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");
        String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
        String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");
        // A non-empty keyWord replaces the param JSON as the criteria and also selects the "Or"
        // search endpoint below.
        if (!"".equals(keyWord)) {
            json = keyWord;
        }
        // The sort clause stays empty unless both sidx and sord are given, sidx maps to a column
        // and sord is asc or desc.
        String oderby = "";
        if (sidx != null && sord != null && !"".equals(sord) && !"".equals(sidx)) {
            String cloumnName = ComUtil.getColumn(SysDbRelationshipDTO.class, sidx);
            // Only "asc" or "desc" (any case, trimmed) are accepted, so arbitrary sord text never
            // reaches the order clause.
            if (cloumnName != null && ("asc".equalsIgnoreCase(sord.trim()) || "desc".equalsIgnoreCase(sord.trim()))) {
                // For example, sord " DESC " with a mapped column c gives " c DESC", with a
                // leading space.
                oderby = " " + cloumnName + " " + sord.trim();
            }
        }
        SysDbRelationshipDTO param = null;
        // With empty criteria no search params are set, so the service receives only the page
        // parameter.
        if (json != null && !"".equals(json)) {
            // Date fields in the criteria JSON must use the yyyy-MM-dd pattern.
            DateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd");
            param = JsonHelper.getInstance().readValue(json, dateFormat,
                    new TypeReference<SysDbRelationshipDTO>() {
                    });
            queryReqBean.setSearchParams(param);
        }
        try {
            if (!"".equals(keyWord)) {
                String url = RestClientConfig.getRestHost("rowdataauthorization") + _REST_URL1 + "/searchSysDbRelationshipByPageOr/v1";
                // The three values travel as dto1 = query bean, dto2 = current org identity from
                // the session, dto3 = order clause.
                Muti3Bean<QueryReqBean<SysDbRelationshipDTO>, String, String> pream = new Muti3Bean<>(); // 传递3个参数
                pream.setDto1(queryReqBean);
                pream.setDto2(SessionHelper.getCurrentOrgIdentity(request));
                pream.setDto3(oderby);
                ResponseMsg<QueryRespBean<SysDbRelationshipDTO>> responseMsg = RestClient.doPost(url, pream, new GenericType<ResponseMsg<QueryRespBean<SysDbRelationshipDTO>>>() {
                });
                // The return code is compared as the string "200"; any other code ends the request
                // with the service's error text under "flag".
                if (responseMsg.getRetCode().equals("200")) {
                    result = responseMsg.getResponseBody();
                } else {
                    LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                    map.put("flag", responseMsg.getErrorDesc());
                    return map;
                }
            } else {
                // Same three-part payload as the keyword branch, but sent to the plain paged
                // search endpoint.
                String url2 = RestClientConfig.getRestHost("rowdataauthorization") + _REST_URL1 + "/searchSysDbRelationshipByPage/v1";
                Muti3Bean<QueryReqBean<SysDbRelationshipDTO>, String, String> pream2 = new Muti3Bean<>(); // 传递3个参数
                pream2.setDto1(queryReqBean);
                pream2.setDto2(SessionHelper.getCurrentOrgIdentity(request));
                pream2.setDto3(oderby);
                ResponseMsg<QueryRespBean<SysDbRelationshipDTO>> responseMsg2 = RestClient.doPost(url2, pream2, new GenericType<ResponseMsg<QueryRespBean<SysDbRelationshipDTO>>>() {
                });
                if (responseMsg2.getRetCode().equals("200")) {
                    result = responseMsg2.getResponseBody();
                } else {
                    LOGGER.error("url2:" + url2 + ",error:" + responseMsg2.getErrorDesc());
                    map.put("flag", responseMsg2.getErrorDesc());
                    return map;
                }
            }
        } catch (Exception ex) {
            // Any exception while calling the service is logged and its text put under "flag", as
            // for a failed return code.
            LOGGER.error(ex.getMessage(), ex);
            map.put("flag", ex.getMessage());
            return map;
        }
        // Each returned row gets alias fields: pream6 is read as a department id resolved in the
        // session's language, and pream7 as a user id resolved to a user name.
        for (SysDbRelationshipDTO dto : result.getResult()) {
            dto.setPream6Alias(sysDeptLoader.getSysDeptNameBySysDeptId(dto.getPream6(), SessionHelper.getCurrentLanguageCode()));
            dto.setPream7Alias(sysUserLoader.getSysUserNameById(dto.getPream7()));
        }
        // The grid reads "records" as the total row count, "page" as the current page, "total" as
        // the page count and "rows" as the data.
        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());
        LOGGER.info("成功获取SysDbRelationshipDTO分页数据");
        return map;
    }

    /**
     * 新增或者修改表信息
     *
     * @param request：将要保存的表信息
     * @return : 操作结果
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = {"/operation/save"}, method = RequestMethod.POST)
    @ResponseBody
    public IxranoResponseBody saveOrUpdateSysDbRelationship(HttpServletRequest request) {
        // An absent or empty "data" parameter returns success without calling the service.
        String datas = ServletRequestUtils.getStringParameter(request, "data", "");
        if ("".equals(datas)) {
            return new IxranoResponseBody(PlatformConstant.OpResult.success);
        }
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // "data" must be a JSON array of relationship DTOs; the whole list is sent in one
            // insert-or-update call.
            List<SysDbRelationshipDTO> list = JsonHelper.getInstance().readValue(datas, dateFormat, new TypeReference<List<SysDbRelationshipDTO>>() {
            });
            String url = RestClientConfig.getRestHost("rowdataauthorization") + _REST_URL1 + "/insertOrUpdateSysDbRelationship";
            ResponseMsg<Integer> responseMsg = RestClient.doPost(url, list, new GenericType<ResponseMsg<Integer>>() {
            });
            if (responseMsg.getRetCode().equals("200")) {
                return new IxranoResponseBody(PlatformConstant.OpResult.success);
            } else {
                LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                // Rethrowing routes a non-200 result into the same catch as parse or transport
                // errors, so both return failure with the message.
                throw new Exception(responseMsg.getErrorDesc());
            }
        } catch (Exception ex) {
            return new IxranoResponseBody(PlatformConstant.OpResult.failure, ex.getMessage());
        }
    }

    /**
     * 根据表id删除表信息
     *
     * @param ids：要删除的表id数组
     * @return : 操作结果
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = {"/operation/delete"}, method = RequestMethod.POST)
    public ModelAndView deleteSysDbRelationship(@RequestBody String[] ids, HttpServletRequest request) {
        // No view name is set; the result is passed back only through the "flag" and, on failure,
        // "error" model entries.
        ModelAndView mav = new ModelAndView();
        try {
            String url = RestClientConfig.getRestHost("rowdataauthorization") + _REST_URL1 + "/deleteSysDbRelationshipByIds";
            // The id array from the request body is posted as is; an empty array is still sent.
            ResponseMsg<String> responseMsg = RestClient.doPost(url, ids, new GenericType<ResponseMsg<String>>() {
            });
            if (responseMsg.getRetCode().equals("200")) {
                mav.addObject("flag", PlatformConstant.OpResult.success);
                return mav;
            } else {
                LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                throw new Exception(responseMsg.getErrorDesc());
            }
        } catch (Exception ex) {
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
        }
        return mav;
    }

    /**
     * @return 表关联详情jsp
     */
    @RequestMapping("toSysDbRelationDetail/{tableId}")
    public ModelAndView toSysDbRelationDetail(HttpServletRequest request, @PathVariable(value = "tableId") String tableId,
                                              HttpServletResponse reponse) {
        ModelAndView mav = new ModelAndView();
        // The detail page lives under the sysdbsubject view folder, and tableId goes into the
        // model for that page to use.
        mav.setViewName("avicit/platform6/console/rowdataauthorization/sysdbsubject/SysDbSubjectRelaDetail");
        mav.addObject("tableId", tableId);
        request.setAttribute("url",
                "platform" + "/rowdataauthorization/sysDbRelationshipController/operation/");
        return mav;
    }

    /**
     * @param request
     * @return 根据tabid获取表关联信息
     */
    @RequestMapping(value = "/operation/getSysDbRelationshipsByTableList")
    @ResponseBody
    @SuppressWarnings("unchecked")
    public Map<String, Object> getSysDbRelationshipsByTableList(HttpServletRequest request) {
        QueryReqBean<SysDbRelationshipDTO> queryReqBean = new QueryReqBean<>();
        Map<String, Object> map = new HashMap<>();
        // A missing tableId is sent to the service as an empty string.
        String tableId = ServletRequestUtils.getStringParameter(request, "tableId", "");
        List<SysDbRelationshipDTO> result = null;
        List<SysDbRelationshipDTO> lastresult = new ArrayList<>();
        try {
            String url = RestClientConfig.getRestHost("rowdataauthorization") + _REST_URL1 + "/findRelationshipDtosByTableId";
            ResponseMsg<List<SysDbRelationshipDTO>> responseMsg = RestClient.doPost(url, tableId, new GenericType<ResponseMsg<List<SysDbRelationshipDTO>>>() {
            });
            if (responseMsg.getRetCode().equals("200")) {
                result = responseMsg.getResponseBody();
            } else {
                LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                throw new Exception(responseMsg.getErrorDesc());
            }
            // The checks below count a relationship as having no conditions when pream1, pream2,
            // pream9, pream10 and pream11 all equal "0" and pream3 to pream8 are each null or
            // empty.
            for (SysDbRelationshipDTO dto : result) {
                // 所有条件均为空的关联直接删除,不返回
                if ("0".equals(dto.getPream1()) && "0".equals(dto.getPream2())
                        && "0".equals(dto.getPream10()) && "0".equals(dto.getPream11())
                        && (dto.getPream3() == null || dto.getPream3().equals(""))
                        && (dto.getPream4() == null || dto.getPream4().equals(""))
                        && (dto.getPream5() == null || dto.getPream5().equals(""))
                        && (dto.getPream6() == null || dto.getPream6().equals(""))
                        && (dto.getPream7() == null || dto.getPream7().equals(""))
                        && (dto.getPream8() == null || dto.getPream8().equals(""))
                        && "0".equals(dto.getPream9())) {
                    // Deletion is a separate remote call per id; a non-200 reply throws, which
                    // stops the loop and leaves later rows unprocessed.
                    String urlx = RestClientConfig.getRestHost("rowdataauthorization") + _REST_URL1 + "/deleteById/v1";
                    ResponseMsg<String> responseMsgx = RestClient.doPost(urlx, dto.getId(), new GenericType<ResponseMsg<String>>() {
                    });
                    if (!responseMsgx.getRetCode().equals("200")) {
                        LOGGER.error("urlx:" + urlx + ",error:" + responseMsgx.getErrorDesc());
                        throw new Exception(responseMsgx.getErrorDesc());
                    }
                } else {
                    // Type codes "1" to "6" map to role, department, group, position, user and
                    // organisation. The type becomes a Chinese label and typeId becomes the
                    // target's name, mostly looked up with zh_CN. Any other code leaves both
                    // fields unchanged.
                    if (dto.getType() != null && !dto.getType().equals("") && dto.getType().equals("1")) {
                        dto.setType("角色");
                        // If a lookup returns null, the name call throws and the exception ends
                        // processing in the catch below.
                        dto.setTypeId(sysRoleAPI.getSysRoleById(dto.getTypeId()).getRoleName());
                    } else if (dto.getType() != null && !dto.getType().equals("") && dto.getType().equals("2")) {
                        dto.setType("部门");
                        dto.setTypeId(sysDeptAPI.getSysDeptTl(dto.getTypeId(), "zh_CN").getDeptName());
                    } else if (dto.getType() != null && !dto.getType().equals("") && dto.getType().equals("3")) {
                        dto.setType("群组");
                        dto.setTypeId(sysGroupAPI.getSysGroupTl(dto.getTypeId(), "zh_CN").getGroupName());
                    } else if (dto.getType() != null && !dto.getType().equals("") && dto.getType().equals("4")) {
                        dto.setType("岗位");
                        dto.setTypeId(sysPositionAPI.getSysPositionTl(dto.getTypeId(), "zh_CN").getPositionName());
                    } else if (dto.getType() != null && !dto.getType().equals("") && dto.getType().equals("5")) {
                        dto.setType("用户");
                        dto.setTypeId(sysUserAPI.getSysUserNameById(dto.getTypeId()));
                    } else if (dto.getType() != null && !dto.getType().equals("") && dto.getType().equals("6")) {
                        dto.setType("组织");
                        dto.setTypeId(sysOrgAPI.getSysOrgNameBySysOrgId(dto.getTypeId(), "zh_CN"));
                    }
                    // Each flag becomes 否 only when it equals "0"; null, empty or any other value
                    // becomes 是. For example, pream1 null shows as 是.
                    if (dto.getPream1() != null && !dto.getPream1().equals("") && dto.getPream1().equals("0")) {
                        dto.setPream1("否");
                    } else {
                        dto.setPream1("是");
                    }
                    if (dto.getPream2() != null && !dto.getPream2().equals("") && dto.getPream2().equals("0")) {
                        dto.setPream2("否");
                    } else {
                        dto.setPream2("是");
                    }
                    if (dto.getPream9() != null && !dto.getPream9().equals("") && dto.getPream9().equals("0")) {
                        dto.setPream9("否");
                    } else {
                        dto.setPream9("是");
                    }
                    if (dto.getPream10() != null && !dto.getPream10().equals("") && dto.getPream10().equals("0")) {
                        dto.setPream10("否");
                    } else {
                        dto.setPream10("是");
                    }
                    if (dto.getPream11() != null && !dto.getPream11().equals("") && dto.getPream11().equals("0")) {
                        dto.setPream11("否");
                    } else {
                        dto.setPream11("是");
                    }
                    // pream6 holds semicolon-separated department ids; for example, "d1;d2"
                    // becomes "NameOfD1;NameOfD2" in the same order. Unlike the paged query, this
                    // lookup passes no language code.
                    if (dto.getPream6() != null && !dto.getPream6().equals("")) {
                        String[] depts = dto.getPream6().split(";");
                        String names = "";
                        for (int i = 0; i < depts.length; i++) {
                            names += sysDeptAPI.getSysDeptBySysDeptId(depts[i]).getDeptName();
                            if (i < depts.length - 1) {
                                names += ";";
                            }
                        }
                        dto.setPream6(names);
                    }
                    // pream7 holds semicolon-separated user ids, turned into names joined by ";"
                    // in the same order.
                    if (dto.getPream7() != null && !dto.getPream7().equals("")) {
                        String[] users = dto.getPream7().split(";");
                        String names = "";
                        for (int j = 0; j < users.length; j++) {
                            names += sysUserAPI.getSysUserNameById(users[j]);
                            if (j < users.length - 1) {
                                names += ";";
                            }
                        }
                        dto.setPream7(names);
                    }
                    // Only relationships with at least one condition reach the result; deleted
                    // ones are left out.
                    lastresult.add(dto);
                }
            }
        } catch (Exception e) {
            // The error is logged and its text put under "flag", not rethrown, so the caller
            // always receives the response map.
            LOGGER.error(e.getMessage(), e);
            map.put("flag", e.getMessage());
        }
        // The whole list is one page, so "page" is fixed at 1 and "records" and "total" both equal
        // the row count. After an error these reflect only the rows finished before it.
        map.put("records", lastresult.size());
        map.put("page", 1);
        map.put("total", lastresult.size());
        map.put("rows", lastresult);
        return map;
    }
}
