/*
 * Manages saved RESTful connection definitions by forwarding each request to a remote
 * "connectcenter" REST service, and reads SOAP operations and their inputs out of WSDL documents.
 * Most handlers take request parameters or a flat formDataJson object, reshape it into a
 * RestFulDTO or a paged query bean, and POST it to restHost plus an API path through
 * RestClient.doPost. Only a retCode of "200" counts as success. Any other code throws a
 * RuntimeException, which most handlers catch themselves to put flag and error on the returned
 * model. Save, edit and test share one step that turns paramN/paramV and headerN/headerV field
 * pairs into name-to-value maps.
 */
package ixrano.platform6.msystem.connectcenter.controller;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.connectcenter.ImportWsdl;
import ixrano.platform6.api.connectcenter.RestFulDTO;
import ixrano.platform6.api.connectcenter.WsMethodInfo;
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

import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.support.wsdl.WsdlImporter;
import com.eviware.soapui.model.iface.Operation;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/restful/restFulController")
public class RestFulController {

    /**
     * Static and shared by every request this controller handles.
     */
    private static Logger logger = LoggerFactory.getLogger(RestFulController.class);
    /**
     * Set by Spring field injection when the controller bean is created.
     */
    @Autowired
    private SysApplicationAPI sysApplicationAPI;   // 应用

    /**
     * 方法描述: 分页查询RestFul对象
     */
    @RequestMapping(value = {"/operation/getRestFulsByPage"})
    public
    @ResponseBody
    Map<String, Object> togetRestFulByPage(PageParameter pageParameter, HttpServletRequest request) {
        // Spring binds PageParameter from same-named request parameters, and this bean sends those
        // paging values on to the remote search.
        QueryReqBean<RestFulDTO> queryReqBean = new QueryReqBean<RestFulDTO>();
        queryReqBean.setPageParameter(pageParameter);

        Map<String, Object> map = new HashMap<String, Object>();
        // Each parameter falls back to an empty string when absent, so the null checks below on
        // sord and sidx never fail.
        String json = ServletRequestUtils.getStringParameter(request, "searchParam", "");
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");
        String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
        String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");

        // 获取树节点ID
        String nodeid = ServletRequestUtils.getStringParameter(request, "id", "");
        // A non-empty keyWord replaces searchParam entirely, so it must also be a JSON object of
        // RestFulDTO fields.
        if (!"".equals(keyWord)) {
            json = keyWord;
        }
        String oderby = "";
        // 排序
        if (sidx != null && sord != null && !sord.equals("") && !sidx.equals("")) {
            // ComUtil.getColumn maps the sidx field name to a column for RestFulDTO. A null result
            // drops sorting altogether.
            String cloumnName = ComUtil.getColumn(RestFulDTO.class, sidx);
            //排序方向只允许asc或desc
            if (cloumnName != null && ("asc".equalsIgnoreCase(sord) || "desc".equalsIgnoreCase(sord))) {
                // With column C and sord "DESC", oderby becomes " C DESC", keeping the caller's
                // case. Any sord other than asc or desc leaves it empty.
                oderby = " " + cloumnName + " " + sord;
            }
        }
        RestFulDTO param = new RestFulDTO();
        // Lets JsonHelper parse date fields written as yyyy-MM-dd in the search JSON.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        QueryRespBean<RestFulDTO> result = null;
        if (json != null && !"".equals(json)) {
            @SuppressWarnings("serial")
			TypeReference<RestFulDTO> typeReference = new TypeReference<RestFulDTO>() {
            };
            // With no search JSON, param stays an empty DTO, so the remote search receives only
            // the tree node filter.
            param = JsonHelper.getInstance().readValue(json, dateFormat, typeReference);

        }
        // Always applied, even as an empty string, and it overrides any classId inside the search
        // JSON.
        param.setClassId(nodeid);
        queryReqBean.setSearchParams(param);
        try {
            String restHost = RestClientConfig.getRestHost("connectcenter");
            String restURL = restHost + "/api/RestFulRest/searchByPage/v1";
            // Muti2Bean carries the query bean and the order-by text together. The anonymous
            // GenericType subclass keeps the nested generic type so the response can be
            // deserialized.
            ResponseMsg<QueryRespBean<RestFulDTO>> responseMsg = RestClient.doPost(restURL, new Muti2Bean<>(queryReqBean, oderby), new GenericType<ResponseMsg<QueryRespBean<RestFulDTO>>>() {
            });
            // A null retCode would throw NullPointerException here, and the catch below handles it
            // like any other failure.
            if (!responseMsg.getRetCode().equals("200")) {
                logger.info("调用rest服务出错：:" + restURL + "," + responseMsg.getRetCode() + "," + responseMsg.getErrorDesc());
                throw new RuntimeException(responseMsg.getErrorDesc());
            } else {
                logger.debug("调用rest服务成功：" + restURL);
                result = responseMsg.getResponseBody();
            }
        } catch (Exception ex) {
            // On failure the JSON map holds only flag and error, with none of the paging keys.
            logger.error(ex.getMessage());
            ex.printStackTrace();
            map.put("flag", PlatformConstant.OpResult.failure);
            map.put("error", ex.getMessage());
            return map;
        }

        // records is the total matching count, page is the current page, total is the page count,
        // and rows holds this page's DTOs.
        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());
        logger.info("成功获取RestFulDTO分页数据");
        return map;
    }

    @RequestMapping(value = {"/operation/{type}/{id}"})
    public ModelAndView toOpertionPage(@PathVariable String type, @PathVariable String id, HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();

        // The literal text "null" as id means there is no record to load, so the view opens with
        // no restFulDTO in its model.
        if (!"null".equals(id)) {
            String restHost = RestClientConfig.getRestHost("connectcenter");
            String restURL = restHost + "/api/RestFulRest/get/v1";
            // The id string itself is the POST body.
            ResponseMsg<RestFulDTO> responseMsg = RestClient.doPost(restURL, id, new GenericType<ResponseMsg<RestFulDTO>>() {
            });
            if (!responseMsg.getRetCode().equals("200")) {
                logger.info("调用rest服务出错：:" + restURL + "," + responseMsg.getRetCode() + "," + responseMsg.getErrorDesc());
                // There is no try here, so this exception leaves the handler and is handled by
                // Spring's error handling.
                throw new RuntimeException(responseMsg.getErrorDesc());
            } else {
                logger.debug("调用rest服务成功：" + restURL);
                RestFulDTO dto = responseMsg.getResponseBody();
                mav.addObject("restFulDTO", dto);
            }
        }

        // The path segment picks the view: type "Edit" renders the view whose name ends in
        // RestFulEdit.
        mav.setViewName("avicit/platform6/modules/system/connectcenter/restful/RestFul" + type);
        return mav;
    }

    /**
     * 方法描述：保存RestFul对象
     */
    @RequestMapping(value = {"/operation/save"}, method = RequestMethod.POST)
    public ModelAndView toSaveRestFulDTO(HttpServletRequest request)
            throws UnsupportedEncodingException {
        ModelAndView mav = new ModelAndView();
        // formDataJson is a flat JSON object of string form fields, including numbered
        // paramN/paramV and headerN/headerV rows.
        String formDataJson = request.getParameter("formDataJson");
        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            @SuppressWarnings("serial")
			TypeReference<Map<String, String>> typeReference = new TypeReference<Map<String, String>>() {
            };
            // Every value is read as a string.
            Map<String, String> formMap = JsonHelper.getInstance().readValue(formDataJson, dateFormat, typeReference);

            Map<String, String> paramMap = new HashMap<String, String>();
            Map<String, String> headerMap = new HashMap<String, String>();
            // Pairs each name field with the value field of the same suffix. For example,
            // paramN2="city" and paramV2="Paris" add city=Paris to paramMap. A missing value field
            // maps the name to null, and when two rows share a name the one iterated later wins,
            // in HashMap order.
            for (Iterator<String> it = formMap.keySet().iterator(); it.hasNext(); ) {
                String paramName = it.next();
                if (paramName.startsWith("paramN")) {
                    String key = formMap.get(paramName);
                    // 6 is the length of "paramN", so index is the row suffix, for example "2".
                    String index = paramName.substring(6, paramName.length());
                    String valueName = "paramV" + index;
                    String value = formMap.get(valueName);
                    paramMap.put(key, value);
                } else if (paramName.startsWith("headerN")) {
                    String key = formMap.get(paramName);
                    // 7 is the length of "headerN".
                    String index = paramName.substring(7, paramName.length());
                    String valueName = "headerV" + index;
                    String value = formMap.get(valueName);
                    headerMap.put(key, value);
                }
            }


            // The two maps are stored back as JSON strings under "param" and "header", and the
            // whole form is reserialized. The original paramN/paramV entries stay in it as well.
            ObjectMapper objectMapper = new ObjectMapper();
            String paramValueMap = objectMapper.writeValueAsString(paramMap);
            formMap.put("param", paramValueMap);
            String headerValueMap = objectMapper.writeValueAsString(headerMap);
            formMap.put("header", headerValueMap);

            formDataJson = objectMapper.writeValueAsString(formMap);
        } catch (JsonProcessingException e1) {
            // If serialization fails, formDataJson may still hold the request's original text, and
            // the save goes on with that.
            e1.printStackTrace();
        }

        String classId = request.getParameter("classId");

        RestFulDTO restFulDTO = new RestFulDTO();
        // Read again as a plain map only to pull out id and name.
        Map<String, String> m = JsonHelper.getInstance().readValue(formDataJson, HashMap.class);
        String id = m.get("id");
        String name = m.get("name");
        // The name arrives URL-encoded and is decoded as UTF-8. A form without name makes
        // URLDecoder throw outside any try, so the exception leaves the handler.
        name = URLDecoder.decode(name, "UTF-8");

        restFulDTO.setName(name);
        restFulDTO.setId(id);
        // The whole reshaped form is stored as UTF-8 bytes, keeping every field, including the
        // param and header JSON, for later reloading.
        restFulDTO.setConnectInfo(formDataJson.getBytes("UTF-8"));
        // classId comes from its own request parameter, not from the form JSON.
        restFulDTO.setClassId(classId);
        // Every save marks the record with isUsed "0".
        restFulDTO.setIsUsed("0");

        try {
            String restHost = RestClientConfig.getRestHost("connectcenter");
            String restURL = restHost + "/api/RestFulRest/save/v1";
            ResponseMsg<String> responseMsg = RestClient.doPost(restURL, restFulDTO, new GenericType<ResponseMsg<String>>() {
            });
            if (!responseMsg.getRetCode().equals("200")) {
                logger.info("调用rest服务出错：:" + restURL + "," + responseMsg.getRetCode() + "," + responseMsg.getErrorDesc());
                throw new RuntimeException(responseMsg.getErrorDesc());
            } else {
                logger.debug("调用rest服务成功：" + restURL);
            }
        } catch (Exception e) {
            // Failure returns the model with error and flag, and success sets only flag. Neither
            // sets a view name.
            e.printStackTrace();
            mav.addObject("error", e.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }

        mav.addObject("flag", PlatformConstant.OpResult.success);
        return mav;
    }

    /**
     * 方法描述：保存修改后的RestFul对象
     *
     */
    @RequestMapping(value = {"/operation/saveEdit"}, method = RequestMethod.POST)
    public ModelAndView toSaveEditRestFulDTO(HttpServletRequest request) throws UnsupportedEncodingException {
        ModelAndView mav = new ModelAndView();
        String formDataJson = request.getParameter("formDataJson");
        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            @SuppressWarnings("serial")
			TypeReference<Map<String, String>> typeReference = new TypeReference<Map<String, String>>() {
            };
            Map<String, String> formMap = JsonHelper.getInstance().readValue(formDataJson, dateFormat, typeReference);

            // Same pairing as the save handler: paramN<k>/paramV<k> and headerN<k>/headerV<k> rows
            // become two maps, which are then written back into the form JSON.
            Map<String, String> paraMap = new HashMap<String, String>();
            Map<String, String> headerMap = new HashMap<String, String>();
            for (Iterator<String> it = formMap.keySet().iterator(); it.hasNext(); ) {
                String paramName = it.next();
                if (paramName.startsWith("paramN")) {
                    String key = formMap.get(paramName);
                    String index = paramName.substring(6, paramName.length());
                    String valueName = "paramV" + index;
                    String value = formMap.get(valueName);
                    paraMap.put(key, value);
                } else if (paramName.startsWith("headerN")) {
                    String key = formMap.get(paramName);
                    String index = paramName.substring(7, paramName.length());
                    String valueName = "headerV" + index;
                    String value = formMap.get(valueName);
                    headerMap.put(key, value);
                }
            }


            ObjectMapper objectMapper = new ObjectMapper();
            String paramValueMap = objectMapper.writeValueAsString(paraMap);
            formMap.put("param", paramValueMap);
            String headerValueMap = objectMapper.writeValueAsString(headerMap);
            formMap.put("header", headerValueMap);

            formDataJson = objectMapper.writeValueAsString(formMap);
        } catch (JsonProcessingException e1) {
            // On serialization failure formDataJson may keep the original request text and the
            // update still proceeds.
            e1.printStackTrace();
        }

        // Unlike save, no classId is set, so the update carries only id, name, connectInfo and
        // isUsed.
        RestFulDTO restFulDTO = new RestFulDTO();
        Map<String, String> m = JsonHelper.getInstance().readValue(formDataJson, HashMap.class);
        String id = m.get("id");
        String name = m.get("name");
        // A missing name throws NullPointerException here, outside the try, and it propagates out
        // of the handler.
        name = URLDecoder.decode(name, "UTF-8");

        restFulDTO.setName(name);
        restFulDTO.setId(id);
        restFulDTO.setConnectInfo(formDataJson.getBytes("UTF-8"));
        // Editing also resets isUsed to "0".
        restFulDTO.setIsUsed("0");

        try {
            String restHost = RestClientConfig.getRestHost("connectcenter");
            // Posts to updateSensitive rather than save, and the reply body is an Integer.
            String restURL = restHost + "/api/RestFulRest/updateSensitive/v1";
            ResponseMsg<Integer> responseMsg = RestClient.doPost(restURL, restFulDTO, new GenericType<ResponseMsg<Integer>>() {
            });
            if (!responseMsg.getRetCode().equals("200")) {
                logger.info("调用rest服务出错：:" + restURL + "," + responseMsg.getRetCode() + "," + responseMsg.getErrorDesc());
                throw new RuntimeException(responseMsg.getErrorDesc());
            } else {
                logger.debug("调用rest服务成功：" + restURL);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mav.addObject("error", e.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }

        mav.addObject("flag", PlatformConstant.OpResult.success);
        return mav;
    }

    /**
     * 方法描述：测试RestFul服务
     *
     */
    @RequestMapping(value = {"/operation/testRestFul"}, method = RequestMethod.POST)
    public ModelAndView testRestFul(HttpServletRequest request) throws UnsupportedEncodingException {
        ModelAndView mav = new ModelAndView();
        String formDataJson = request.getParameter("formDataJson");
        // Here the whole form JSON is URL-decoded before parsing, while save and edit decode only
        // the name.
        formDataJson = URLDecoder.decode(formDataJson, "UTF-8");

        RestFulDTO restFulDTO = new RestFulDTO();
        // JsonHelper fills the DTO's matching fields straight from the form JSON. The new DTO
        // created just above is then discarded.
        restFulDTO = JsonHelper.getInstance().readValue(formDataJson, RestFulDTO.class);
        // connectInfo holds the decoded form as sent, without the param and header entries that
        // save adds.
        restFulDTO.setConnectInfo(formDataJson.getBytes("UTF-8"));
        restFulDTO.setIsUsed("0");

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        @SuppressWarnings("serial")
		TypeReference<Map<String, String>> typeReference2 = new TypeReference<Map<String, String>>() {
        };
        // The same text is parsed a second time, as a string map, for the name/value pairing.
        Map<String, String> formMap = JsonHelper.getInstance().readValue(formDataJson, dateFormat, typeReference2);
        Map<String, Object> paraMap = new HashMap<String, Object>();
        Map<String, Object> headerMap = new HashMap<String, Object>();
        // Pairing rule as in save: the suffix after paramN or headerN selects the matching paramV
        // or headerV field, and a missing value gives null.
        for (Iterator<String> it = formMap.keySet().iterator(); it.hasNext(); ) {
            String paramName = it.next();
            if (paramName.startsWith("paramN")) {
                String key = formMap.get(paramName);
                String index = paramName.substring(6, paramName.length());
                String valueName = "paramV" + index;
                String value = formMap.get(valueName);
                paraMap.put(key, value);
            } else if (paramName.startsWith("headerN")) {
                String key = formMap.get(paramName);
                String index = paramName.substring(7, paramName.length());
                String valueName = "headerV" + index;
                String value = formMap.get(valueName);
                headerMap.put(key, value);
            }
        }

        // Parameters go to the test service both as a JSON string in param and as a map in
        // paramMap, while headers go only as a map.
        String paraMapJson = JsonHelper.getInstance().writeValueAsString(paraMap);
        restFulDTO.setParam(paraMapJson);
        restFulDTO.setHeaderMap(headerMap);
        restFulDTO.setParamMap(paraMap);
        try {
            String restHost = RestClientConfig.getRestHost("connectcenter");
            String restURL = restHost + "/api/RestFulRest/testRestFul/v1";
            ResponseMsg<String> responseMsg = RestClient.doPost(restURL, restFulDTO, new GenericType<ResponseMsg<String>>() {
            });
            if (!responseMsg.getRetCode().equals("200")) {
                // The catch below overwrites this error entry with the same text, because the
                // thrown exception's message is this errorDesc.
                mav.addObject("error", responseMsg.getErrorDesc());
                logger.info("调用rest服务出错：:" + restURL + "," + responseMsg.getRetCode() + "," + responseMsg.getErrorDesc());
                throw new RuntimeException(responseMsg.getErrorDesc());
            } else {
                logger.debug("调用rest服务成功：" + restURL);
                mav.addObject("flag", PlatformConstant.OpResult.success);
                // result is the string the remote test call returned.
                mav.addObject("result", responseMsg.getResponseBody());
            }
        } catch (Exception e) {
            e.printStackTrace();
            mav.addObject("error", e.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
        }

        return mav;
    }

    /**
     * 方法描述：删除RestFul对象
     *
     */
    @RequestMapping(value = {"/operation/delete"}, method = RequestMethod.POST)
    public ModelAndView toDeleteRestFulDTO(@RequestBody String[] ids, HttpServletRequest request) {
        // ids is the JSON array from the request body, forwarded unchanged to the remote delete.
        ModelAndView mav = new ModelAndView();
        try {
            String restHost = RestClientConfig.getRestHost("connectcenter");
            String restURL = restHost + "/api/RestFulRest/deleteById/v1";
            ResponseMsg<Integer> responseMsg = RestClient.doPost(restURL, ids, new GenericType<ResponseMsg<Integer>>() {
            });
            if (!responseMsg.getRetCode().equals("200")) {
                // Only the message is logged on failure, so the stack trace is not kept.
                logger.info("调用rest服务出错：:" + restURL + "," + responseMsg.getRetCode() + "," + responseMsg.getErrorDesc());
                throw new RuntimeException(responseMsg.getErrorDesc());
            } else {
                logger.debug("调用rest服务成功：" + restURL);
                mav.addObject("flag", PlatformConstant.OpResult.success);
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
        }

        return mav;
    }

    /**
     * 方法描述: 解析wsdl方法
     */
    @RequestMapping(value = {"/operation/resolveWsdlMethod"})
    public
    @ResponseBody
    ModelAndView resolveWsdlMethod(String wsdlurl, String wsinterface, HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        List<Operation> wsdlOperList = new ArrayList<Operation>();
        List<String> wsdlOperNameList = new ArrayList<String>();
        try {
            // A new soapUI WsdlProject is built on every call only to host the import, and nothing
            // keeps it afterwards.
            WsdlProject project = new WsdlProject();
            // wsdlurl is trimmed first. A null wsdlurl throws here and is reported through the
            // catch as a failure.
            WsdlInterface[] wsdls = WsdlImporter.importWsdl(project, wsdlurl.trim());

            for (int i = 0; i < wsdls.length; i++) {
                String name = wsdls[i].getName();
                // Takes the first interface whose name equals wsinterface exactly and stops
                // looking.
                if (wsinterface.equals(name)) {
                    wsdlOperList = wsdls[i].getOperationList();
                    break;
                }
            }
            if (wsdlOperList.size() > 0) {
                for (int j = 0; j < wsdlOperList.size(); j++) {
                    wsdlOperNameList.add(wsdlOperList.get(j).getName());
                }
            }
            // If no interface matches, the name list stays empty and the flag is still success.
            mav.addObject("flag", PlatformConstant.OpResult.success);
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
        // The model carries only the operation names, in the order soapUI lists them.
        mav.addObject("wsdlOperNameList", wsdlOperNameList);
        return mav;
    }

    /**
     * 方法描述: 解析wsdl参数
     */
    @RequestMapping(value = {"/operation/resolveWsdlParam"})
    public
    @ResponseBody
    ModelAndView resolveWsdlParam(String soapVersion, String wsdlurl, String wsMethod, HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        // ImportWsdl parses the WSDL for the given SOAP version and returns one WsMethodInfo per
        // method.
        ImportWsdl wsdl = new ImportWsdl();
        List<String> inputNames = new ArrayList<String>();
        List<String> inputNamesStrList = new ArrayList<String>();
        String soapAction = "";
        try {
            // 获得方法的集合
            List<WsMethodInfo> getProBySoap = wsdl.getProBySoap(soapVersion, wsdlurl.trim());
            for (WsMethodInfo bean : getProBySoap) {
                // 方法名等于点击的方法
                if (bean.getMethodName().equals(wsMethod)) {
                    inputNames = bean.getInputNames();
                    soapAction = bean.getMethodSoapAction();
                    // The SOAP action is URL-encoded as UTF-8 before it goes into the model. A
                    // null action throws and is reported as a failure.
                    soapAction = URLEncoder.encode(soapAction, "UTF-8");
                    for (int i = 0; i < inputNames.size(); i++) {
                        String inputNamesStr = inputNames.get(i);
                        // Keeps the text after the last colon: "tns:userId" becomes "userId". A
                        // name with no colon gives lastIndexOf -1, so the start is 0 and the whole
                        // string is kept.
                        inputNamesStr = inputNamesStr.substring(inputNamesStr.lastIndexOf(":") + 1, inputNamesStr.length());
                        inputNamesStrList.add(inputNamesStr);
                    }
                    break;
                }
            }
            // With no matching method, paramList is empty, soapAction stays "" and the flag is
            // still success.
            mav.addObject("flag", PlatformConstant.OpResult.success);
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
        mav.addObject("paramList", inputNamesStrList);
        mav.addObject("soapAction", soapAction);
        return mav;
    }

    /**
     * 方法描述: 测试连接，按id读出已保存的RestFul对象，经测试服务调用它
     */
    @RequestMapping(value = {"/operation/testConnection"})
    public
    @ResponseBody
    ModelAndView testConnection(String id, HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        String result = "";
        try {
            String restHost = RestClientConfig.getRestHost("connectcenter");
            // First call: loads the saved definition by id, the same way the edit page does.
            ResponseMsg<RestFulDTO> responseMsg = RestClient.doPost(restHost + "/api/RestFulRest/get/v1", id, new GenericType<ResponseMsg<RestFulDTO>>() {
            });
            if (!responseMsg.getRetCode().equals("200")) {
                throw new RuntimeException(responseMsg.getErrorDesc());
            }
            // Second call: the loaded DTO is sent to the test endpoint as returned, without the
            // paramMap and headerMap that testRestFul builds from form fields.
            ResponseMsg<String> testMsg = RestClient.doPost(restHost + "/api/RestFulRest/testRestFul/v1", responseMsg.getResponseBody(), new GenericType<ResponseMsg<String>>() {
            });
            // A non-200 code from either call ends in the catch with that call's errorDesc as the
            // error.
            if (!testMsg.getRetCode().equals("200")) {
                throw new RuntimeException(testMsg.getErrorDesc());
            }
            result = testMsg.getResponseBody();
            mav.addObject("flag", PlatformConstant.OpResult.success);
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
        // Unlike testRestFul, which uses "result", the reply is exposed under "testResult".
        mav.addObject("testResult", result);
        return mav;
    }
}
