/*
 * Serves the console pages and AJAX calls for a tree of lookup hierarchy types, passing each
 * request on to a remote "syslookup" REST service. Every handler builds its URL from the service
 * host, the base path in _REST_URL and an operation suffix, then unwraps a ResponseMsg whose
 * retCode must equal the string "200". Most handlers catch errors and report them through "flag"
 * and "error" model entries instead of throwing. Saving calls the private duplicate-key check
 * first and stops early when a sibling already uses the same typeKey.
 */
package ixrano.platform6.msystem.lookuphiberarchy.controller;

import ixrano.platform6.api.commonselect.ZTreeNode;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syslookup.dto.LookupHiberarchyDTO;
import ixrano.platform6.api.syspermissionresource.permissionanalysis.core.support.LoaderConstant;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.UriUtils;

/**
 * Prototype scope gives a new controller instance per bean lookup; the class keeps no instance
 * fields, only static constants.
 */
@Controller
@Scope("prototype")
@RequestMapping("/console/LookupHiberarchy")
public class LookupHiberarchyController implements LoaderConstant {

    private static final Logger LOGGER = LoggerFactory.getLogger(LookupHiberarchyController.class);

    /**
     * Base path of the remote lookup hierarchy API; each handler appends its own operation segment
     * to it after the host from RestClientConfig.
     */
    private static final String _REST_URL = "/api/platform6/lookuphiberarchyrest";

    /**
     * 跳转到管理页面
     * 
     * @param request
     * @param reponse
     * @return
     */
    @RequestMapping("toLookupHiberarchyManage")
    public ModelAndView toSysLookupHiberarchyManage(HttpServletRequest request, HttpServletResponse reponse) {
        ModelAndView mav = new ModelAndView();
        mav.setViewName("avicit/platform6/console/lookuphiberarchy/SysLookupHiberarchyManage");
        // The view reads this attribute as the base for the operation routes below, so it must
        // stay in step with the class-level mapping plus "/operation/".
        request.setAttribute("url", "console/LookupHiberarchy/operation/");
        return mav;
    }

    /**
     * 获取类型树
     * 
     * @param level
     * @param id
     * @return
     */
    @RequestMapping("/operation//gettree/{level}")
    @ResponseBody
    public List<ZTreeNode> getSysLookupHiberarchyByParentId(@PathVariable("level") int level, @RequestParam(required = false) String id) {
        // With no id, the tree loads from the root marker "-1" at the level taken from the path;
        // once a node id is given, level is forced to 1 so only that node's direct children come
        // back. For example /gettree/3 with no id requests getZtreeNode/-1/3/systemid, while
        // id=abc requests getZtreeNode/abc/1/systemid.
        if (id == null) {
            id = "-1";
        }
        else {
            level = 1;
        }
        List<ZTreeNode> result = new ArrayList<ZTreeNode>();
        try {
            // The id is encoded as a single path segment, so characters such as "/" or spaces
            // cannot split or break the URL.
            String url = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/getZtreeNode/" + UriUtils.encodePathSegment(id, "UTF-8") + "/" + level + "/" + RestClientConfig.systemid;
            // The anonymous GenericType subclass keeps the full generic type, so the client can
            // deserialize the body as a list of ZTreeNode.
            ResponseMsg<List<ZTreeNode>> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<List<ZTreeNode>>>() {
            });
            if (!responseMsg.getRetCode().equals("200")) {
                LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                throw new Exception(responseMsg.getErrorDesc());
            }
            result = responseMsg.getResponseBody();
        }
        catch (Exception ex) {
            // Errors are logged and swallowed, so the caller gets an empty list rather than an
            // error response when the service fails.
            LOGGER.error(ex.getMessage());
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 查看信息
     * 
     * @param type
     * @param id
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping("/operation/{type}/{id}")
    public ModelAndView toInsertOrModifySysLookupHiberarchy(@PathVariable("type") String type, @PathVariable("id") String id,
            HttpServletRequest request) throws Exception {
        ModelAndView mav = new ModelAndView();
        // Unlike the other handlers, this one has no try block: a non-200 reply is rethrown and
        // reaches Spring's exception handling.
        String url = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/get/v1/" + UriUtils.encodePathSegment(id, "UTF-8");
        ResponseMsg<LookupHiberarchyDTO> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<LookupHiberarchyDTO>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            LookupHiberarchyDTO dto = responseMsg.getResponseBody();
            // Only the "Edit" view gets the DTO, stamped with the session language; any other type
            // renders with just url and id.
            if ("Edit".equals(type)) {
                dto.setSysLanguageCode(SessionHelper.getCurrentLanguageCode());
                mav.addObject("sysLookupHiberarchyDTO", dto);
            }
            mav.addObject("url", url);
            mav.addObject("id", id);
            // The type path segment is appended directly to the view name, so type "Edit" resolves
            // to SysLookupHiberarchyEdit.
            mav.setViewName("avicit/platform6/console/lookuphiberarchy/SysLookupHiberarchy" + type);
        }
        else {
            LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new Exception(responseMsg.getErrorDesc());
        }
        return mav;
    }

    /**
     * 保存新建或编辑的类型
     * 
     * @param request
     * @param tree
     * @return
     */
    @RequestMapping(value = "/operation/save", method = RequestMethod.POST)
    public ModelAndView toSaveSysLookupHiberarchy(HttpServletRequest request, @RequestBody LookupHiberarchyDTO tree) throws Exception {
        ModelAndView mav = new ModelAndView();
        ZTreeNode treeNode = new ZTreeNode();
        // 判断typekey 是否存在;
        mav = checkCodeIsExist(tree);
        // A non-null, non-empty typeKeyExist means a sibling already uses the key; the check's
        // model, whose flag says success, is returned unchanged so the page can show the clash.
        if (!("").equals(mav.getModelMap().get("typeKeyExist")) && mav.getModelMap().get("typeKeyExist") != null) {
            return mav;
        }
        // A fresh model drops the check's entries before the real save result is built.
        mav = new ModelAndView();
        try {
            // Only an empty-string id counts as a new record; any other value, null included,
            // takes the update branch.
            if ("".equals(tree.getId())) {
                tree.setParentId(tree.getParentId());
                // New records take language and application from the current session rather than
                // from the submitted body.
                tree.setSysLanguageCode(SessionHelper.getCurrentLanguageCode());
                tree.setSysApplicationId(SessionHelper.getApplicationId());
                String url = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/save/v1";
                ResponseMsg<String> responseMsg = RestClient.doPost(url, tree, new GenericType<ResponseMsg<String>>() {
                });
                if (!responseMsg.getRetCode().equals("200")) {
                    LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                    throw new Exception(responseMsg.getErrorDesc());
                }
                // "type" tells the page which case ran: "1" for insert and "2" for update.
                mav.addObject("type", "1");
                HashMap<String, Object> attr = new HashMap<String, Object>(1);
                attr.put("count", 0);
                // 默认结点为叶子结点
                treeNode.setAttributes(attr);
                // For inserts the service returns the generated id as the response body, and the
                // new tree node uses it.
                treeNode.setId(responseMsg.getResponseBody());
            }
            else {
                String url = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/updateAll/v1";
                ResponseMsg<Integer> responseMsg = RestClient.doPost(url, tree, new GenericType<ResponseMsg<Integer>>() {
                });
                if (!responseMsg.getRetCode().equals("200")) {
                    LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                    throw new Exception(responseMsg.getErrorDesc());
                }
                // Auto-unboxing here throws if the body is null; the catch below turns that into a
                // failure flag.
                int count = responseMsg.getResponseBody();
                mav.addObject("updateCount", count);
                mav.addObject("type", "2");
                treeNode.setId(tree.getId());
            }
            mav.addObject("flag", PlatformConstant.OpResult.success);
            // The returned node carries parent, text from typeValue and an open state, so the page
            // can add or refresh it in the tree without reloading.
            treeNode.set_parentId(tree.getParentId());
            treeNode.setText(tree.getTypeValue());
            treeNode.setState("open");
            mav.addObject("data", treeNode);
            mav.addObject("pid", tree.getParentId());
            return mav;

        }
        catch (Exception e) {
            // Failures from either branch end here and are reported through "error" and a failure
            // flag instead of an exception.
            LOGGER.error(e.getMessage());
            mav.addObject("error", e.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);

        }

        return mav;
    }

    /**
     * 删除
     * 
     * @param ids
     * @param request
     * @return
     */
    @RequestMapping(value = "/operation/delete", method = RequestMethod.POST)
    public ModelAndView toDeleteSysLookupHiberarchy(@RequestBody String[] ids, HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();

        try {
            String url = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/deleteById/v1";
            // The whole id array is posted as the request body, and the service returns how many
            // rows it removed.
            ResponseMsg<Integer> responseMsg = RestClient.doPost(url, ids, new GenericType<ResponseMsg<Integer>>() {
            });
            if (!responseMsg.getRetCode().equals("200")) {
                LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                throw new Exception(responseMsg.getErrorDesc());
            }
            int deleteCount = responseMsg.getResponseBody();
            // The delete count is stored under "updateCount", the same key the update branch of
            // save uses.
            mav.addObject("updateCount", deleteCount);
            mav.addObject("flag", PlatformConstant.OpResult.success);
        }
        catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);

        }
        return mav;
    }

    /**
     * 查询LookupType下是否有数据
     * 
     * @param lookuptype
     * @param request
     * @return
     */
    @RequestMapping(value = "/operation//searchlookuptype/{lookuptype}", method = RequestMethod.POST)    
    public ModelAndView toSearchSysLookupHiberarchyByLookupType(@PathVariable("lookuptype") String lookuptype, HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        try {
            String url = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/searchBylookuptype/v1";
            // The lookup type code is posted as the body; the returned integer is how many entries
            // exist under that type.
            ResponseMsg<Integer> responseMsg = RestClient.doPost(url, lookuptype, new GenericType<ResponseMsg<Integer>>() {
            });
            if (!responseMsg.getRetCode().equals("200")) {
                LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                throw new Exception(responseMsg.getErrorDesc());
            }
            int count = responseMsg.getResponseBody();
            mav.addObject("count", count);
            mav.addObject("flag", PlatformConstant.OpResult.success);
        }
        catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);

        }
        return mav;
    }
    
    /**
     * 查询父层号
     * @param lookupTypeCode
     * @param request
     * @return
     */
    @RequestMapping("/searchTopLookupType/{lookupTypeCode}")
    public ModelAndView toSearchTopSysLookupHiberarchy(
            @PathVariable("lookupTypeCode") String lookupTypeCode,
            HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        try {
            // Fetches the top-level hierarchy records for a lookup type code and exposes them as
            // "sysLookupHiberarchyDTOs".
            String url = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/searchTopBylookuptype/v1";
            ResponseMsg<List<LookupHiberarchyDTO>> responseMsg = RestClient.doPost(url, lookupTypeCode, new GenericType<ResponseMsg<List<LookupHiberarchyDTO>>>() {
            });
            if (!responseMsg.getRetCode().equals("200")) {
                LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                throw new Exception(responseMsg.getErrorDesc());
            }
            List<LookupHiberarchyDTO> dtos = responseMsg.getResponseBody();
            mav.addObject("sysLookupHiberarchyDTOs", dtos);
            mav.addObject("flag", PlatformConstant.OpResult.success);
        }
        catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
        }
        return mav;
    }

    /**
     * 查询父类型下的类型
     * 
     * @param pid
     * @param request
     * @return
     */
    @RequestMapping("/searchNextlookuptype/{pid}")
    public ModelAndView toSearchNextSysLookupHiberarchy(@PathVariable("pid") String pid, HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        try {
            // Posts the parent id and returns its child records; checkCodeIsExist uses this same
            // endpoint to get the siblings of a record being saved.
            String url = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/searchNextBylookuptype/v1";
            ResponseMsg<List<LookupHiberarchyDTO>> responseMsg = RestClient.doPost(url, pid, new GenericType<ResponseMsg<List<LookupHiberarchyDTO>>>() {
            });
            if (!responseMsg.getRetCode().equals("200")) {
                LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                throw new Exception(responseMsg.getErrorDesc());
            }
            List<LookupHiberarchyDTO> dtos = responseMsg.getResponseBody();
            mav.addObject("sysLookupHiberarchyDTOs", dtos);
            mav.addObject("flag", PlatformConstant.OpResult.success);
        }
        catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);

        }
        return mav;
    }

    /**
     * 校验typekey 唯一性
     * 
     * @param lookupHiberarchyDTO
     * @return
     * @throws Exception
     */
    private ModelAndView checkCodeIsExist(LookupHiberarchyDTO lookupHiberarchyDTO) throws Exception {
        // When no duplicate is found the returned model is empty, which the save handler reads as
        // "typeKeyExist" being null.
        ModelAndView mav = new ModelAndView();
        String url = "";
        url = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/searchNextBylookuptype/v1";
        // The siblings are all records under the submitted parentId; key uniqueness is checked
        // only among them, not across the whole tree.
        ResponseMsg<List<LookupHiberarchyDTO>> responseMsgType =
                RestClient.doPost(url, lookupHiberarchyDTO.getParentId(), new GenericType<ResponseMsg<List<LookupHiberarchyDTO>>>() {
                });
        if (responseMsgType.getRetCode().equals("200")) {

            // A null body means the parent has no children, so there is nothing to clash with.
            if (responseMsgType.getResponseBody() != null) {
                for (int i = 0; i < responseMsgType.getResponseBody().size(); i++) {
                    // For a new record any sibling with an equal typeKey is a clash.
                    if ("".equals(lookupHiberarchyDTO.getId())) {
                        // 新增
                        if (responseMsgType.getResponseBody().get(i).getTypeKey().equals(lookupHiberarchyDTO.getTypeKey())) {
                            mav.addObject("flag", PlatformConstant.OpResult.success);
                            mav.addObject("typeKeyExist", lookupHiberarchyDTO.getTypeKey());
                            return mav;
                        }
                    }
                    else {
                        // 修改,过滤自己
                        if ((!responseMsgType.getResponseBody().get(i).getTypeKey().equals(lookupHiberarchyDTO.getTypeKey()) || !responseMsgType
                                .getResponseBody().get(i).getId().equals(lookupHiberarchyDTO.getId()))
                                && responseMsgType.getResponseBody().get(i).getTypeKey().equals(lookupHiberarchyDTO.getTypeKey())) {
                            mav.addObject("flag", PlatformConstant.OpResult.success);
                            mav.addObject("typeKeyExist", lookupHiberarchyDTO.getTypeKey());
                            return mav;
                        }
                    }
                }
            }

        }
        else {
            LOGGER.error("url:" + url + ",error:" + responseMsgType.getErrorDesc());
            // A non-200 reply from the sibling lookup is thrown to the save handler, which does
            // not catch it.
            throw new Exception(responseMsgType.getErrorDesc());
        }
        return mav;
    }

}
