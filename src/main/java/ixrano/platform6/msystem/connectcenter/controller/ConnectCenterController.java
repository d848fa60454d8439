/*
 * Acts as a thin proxy between the connection-center pages and a remote REST service. Each handler
 * builds a URL from the "connectcenter" REST host, posts an object or id through RestClient, and
 * turns the ResponseMsg into tree-node JSON, a view, or a small result map. The tree handlers
 * fetch one level of connect types, and a second level as well when the parent id is "-1". They
 * then make one extra remote call per node to decide whether it has children. A retCode other than
 * "200" becomes a RuntimeException carrying the error description, except in judgeNodeType. No
 * state is shared between requests beyond the static logger.
 */
package ixrano.platform6.msystem.connectcenter.controller;

import ixrano.platform6.api.connectcenter.ConnectType;
import ixrano.platform6.api.connectcenter.DataBase;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/connectcenter/connectCenterController")
public class ConnectCenterController {
    /**
     * Used by getOutConnectTree and judgeNodeType to log remote failures before rethrowing or
     * falling back.
     */
    private static Logger logger = LoggerFactory.getLogger(ConnectCenterController.class);

    /**
     * Returns a flat JSON array of nodes (id, pId, name, and optionally isParent, open, iconSkin)
     * for the children of the id request parameter. The id parameter is required: without it,
     * pId.equals throws NullPointerException. For id "-1" the grandchildren are appended after the
     * children. For example, 3 children with 2 sub-types each give 3 + 6 = 9 nodes, costing 1 + 3
     * list calls plus 9 isParent calls.
     */
    @RequestMapping(value = "/getConnectTypeTree")
    @ResponseBody
    public String getConnectTypeTree(HttpServletRequest request) {
        String pId = request.getParameter("id");
        ConnectType parm = new ConnectType();
        parm.setParentId(pId);

        String url = RestClientConfig.getRestHost("connectcenter") + "/api/platform6/connectcenter/connectrest/getConnectTypeList/v1";
        // The anonymous GenericType subclass keeps the full generic type at runtime, so the body
        // can be read as a list of ConnectType.
        ResponseMsg<List<ConnectType>> responseMsg = RestClient.doPost(url, parm, new GenericType<ResponseMsg<List<ConnectType>>>(){});
        if(responseMsg.getRetCode().equals("200")){
            List<ConnectType> connectTypeList = responseMsg.getResponseBody();
            List<ConnectType> allConnectTypeList = new ArrayList<ConnectType>();
            // Copying into a new list lets sub-levels be appended without changing the list being
            // iterated in the loop below.
            allConnectTypeList.addAll(connectTypeList);
            // Only the root request expands a second level. Other requests return direct children
            // only and mark expandable ones through isParent.
            if (pId.equals("-1")) {
                for (ConnectType connectType : connectTypeList) {
                    ConnectType subParm = new ConnectType();
                    subParm.setParentId(connectType.getId());
                    ResponseMsg<List<ConnectType>> subResponseMsg = RestClient.doPost(url, subParm, new GenericType<ResponseMsg<List<ConnectType>>>(){});
                    if(subResponseMsg.getRetCode().equals("200")){
                        List<ConnectType> subConnectTypeList = subResponseMsg.getResponseBody();
                        allConnectTypeList.addAll(subConnectTypeList);
                    }else{
                        throw new RuntimeException(subResponseMsg.getErrorDesc());
                    }
                }
            }

            List<Map> backList = new ArrayList<Map>();
            for (int i = 0; i < allConnectTypeList.size(); i++) {
                ConnectType connectType = allConnectTypeList.get(i);
                Map item = new HashMap();
                item.put("id", connectType.getId());
                item.put("pId", connectType.getParentId());
                item.put("name", connectType.getName());
                String url2 = RestClientConfig.getRestHost("connectcenter") + "/api/platform6/connectcenter/connectrest/isParentNodeOfConnectType/v1";
                // Each node needs its own remote call to decide isParent. A non-200 answer aborts
                // the whole tree instead of skipping that node.
                ResponseMsg<Boolean> responseMsg2 = RestClient.doPost(url2, connectType.getId(), new GenericType<ResponseMsg<Boolean>>(){});
                if(!responseMsg2.getRetCode().equals("200")){
                    throw new RuntimeException(responseMsg2.getErrorDesc());
                }
                boolean isParentNodeOfConnectType = responseMsg2.getResponseBody();
                if (isParentNodeOfConnectType) {
                    item.put("isParent", "true");
                }
                // Nodes directly under "-1" are shown open with the library icon. Deeper nodes get
                // an icon chosen by their lower-cased code, and a code matching none of the five
                // values gets no iconSkin entry.
                if (connectType.getParentId().equals("-1")) {
                    item.put("open", "true");
                    item.put("iconSkin", "trv-icon-moxingku");
                } else {
                    if ("db".equals(connectType.getCode().toLowerCase())) {
                        item.put("iconSkin", "trv-icon-database");
                    } else if ("http(s)".equals(connectType.getCode().toLowerCase())) {
                        item.put("iconSkin", "trv-icon-http");
                    } else if ("zookeeper".equals(connectType.getCode().toLowerCase())) {
                        item.put("iconSkin", "trv-icon-zookeeper");
                    } else if ("jndi".equals(connectType.getCode().toLowerCase())) {
                        item.put("iconSkin", "trv-icon-jiekou");
                    } else if ("soap webservice".equals(connectType.getCode().toLowerCase())) {
                        item.put("iconSkin", "trv-icon-webservice");
                    }
                }
                backList.add(item);
            }
            // The list of maps is serialized to a JSON array string, which @ResponseBody writes as
            // the response body.
            return JsonHelper.getInstance().writeValueAsString(backList);
        }else{
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Builds the same kind of node list, limited to database classes. The second level under "-1"
     * is queried with code "DB", and every connect-type node carries isDatabase "false". When the
     * id is exactly 32 characters long, the in-use databases of that class are appended as leaf
     * nodes with isDatabase "true".
     */
    @RequestMapping(value = "/getOutConnectTree")
    @ResponseBody
    public String getOutConnectTree(HttpServletRequest request) throws UnsupportedEncodingException {
        String pId = request.getParameter("id");

        ConnectType parm = new ConnectType();
        parm.setParentId(pId);

        String url = RestClientConfig.getRestHost("connectcenter") + "/api/platform6/connectcenter/connectrest/getConnectTypeList/v1";
        ResponseMsg<List<ConnectType>> responseMsg = RestClient.doPost(url, parm, new GenericType<ResponseMsg<List<ConnectType>>>(){});
        if(responseMsg.getRetCode().equals("200")){
            List<ConnectType> connectTypeList = responseMsg.getResponseBody();
            List<ConnectType> allConnectTypeList = new ArrayList<ConnectType>();
            allConnectTypeList.addAll(connectTypeList);
            if (pId.equals("-1")) {
                for (ConnectType connectType : connectTypeList) {
                    ConnectType subParm = new ConnectType();
                    subParm.setParentId(connectType.getId());
                    // Unlike in getConnectTypeTree, the sub-level query sends code "DB" together
                    // with the parent id.
                    subParm.setCode("DB");
                    ResponseMsg<List<ConnectType>> subResponseMsg = RestClient.doPost(url, subParm, new GenericType<ResponseMsg<List<ConnectType>>>(){});
                    if(subResponseMsg.getRetCode().equals("200")){
                        List<ConnectType> subConnectTypeList = subResponseMsg.getResponseBody();
                        allConnectTypeList.addAll(subConnectTypeList);
                    }else{
                        throw new RuntimeException(subResponseMsg.getErrorDesc());
                    }
                }
            }

            List<Map> backList = new ArrayList<Map>();
            for (int i = 0; i < allConnectTypeList.size(); i++) {
                ConnectType connectType = allConnectTypeList.get(i);
                Map item = new HashMap();
                item.put("id", connectType.getId());
                item.put("pId", connectType.getParentId());
                item.put("name", connectType.getName());
                item.put("isDatabase", "false");
                String url2 = RestClientConfig.getRestHost("connectcenter") + "/api/platform6/connectcenter/connectrest/isParentNodeOfConnectType/v1";
                ResponseMsg<Boolean> responseMsg2 = RestClient.doPost(url2, connectType.getId(), new GenericType<ResponseMsg<Boolean>>(){});
                if(!responseMsg2.getRetCode().equals("200")){
                    throw new RuntimeException(responseMsg2.getErrorDesc());
                }
                boolean isParentNodeOfConnectType = responseMsg2.getResponseBody();
                if (isParentNodeOfConnectType) {
                    item.put("isParent", "true");
                }
                // A node counts as a parent if either the connect-type check or the database check
                // says so. The two calls combine as an OR, and neither one clears isParent.
                String url3 = RestClientConfig.getRestHost("connectcenter") + "/api/platform6/database/manage/isParentNodeOfDataBase/v1";
                ResponseMsg<Boolean> responseMsg3 = RestClient.doPost(url3, connectType.getId(), new GenericType<ResponseMsg<Boolean>>(){});
                if(!responseMsg3.getRetCode().equals("200")){
                    throw new RuntimeException(responseMsg3.getErrorDesc());
                }
                boolean isParentNodeOfDataBase = responseMsg3.getResponseBody();
                if (isParentNodeOfDataBase) {
                    item.put("isParent", "true");
                }
                // Only nodes under "-1" get the open flag; this handler sets no iconSkin.
                if (connectType.getParentId().equals("-1")) {
                    item.put("open", "true");
                }
                backList.add(item);
            }
            List<DataBase> dataBaseList = null;
            // Databases are fetched only when the id is exactly 32 characters long. "-1" has
            // length 2 and never qualifies, so the root request returns connect types only and
            // dataBaseList stays null.
            if (pId.length() == 32) {
                try {
                    DataBase ds = new DataBase();
                    // The getDataBaseList filter is isUsed "1" plus the requested class id.
                    ds.setIsUsed("1");
                    ds.setClassId(pId);
                    String url0 = RestClientConfig.getRestHost("connectcenter") + "/api/platform6/database/manage/getDataBaseList/v1";
                    ResponseMsg<List<DataBase>> responseMsg0 = RestClient.doPost(url0, ds, new GenericType<ResponseMsg<List<DataBase>>>(){});
                    if(!responseMsg0.getRetCode().equals("200")){
                        throw new RuntimeException(responseMsg0.getErrorDesc());
                    }
                    dataBaseList = responseMsg0.getResponseBody();
                } catch (Exception ex) {
                    logger.error(ex.getMessage());
                    ex.printStackTrace();
                    throw new RuntimeException(ex.getMessage(), ex);
                }
            }
            if (dataBaseList != null) {
                for (int i = 0; i < dataBaseList.size(); i++) {
                    DataBase dataBase = dataBaseList.get(i);
                    // connectInfo holds URL-encoded JSON as bytes. The bytes are read as UTF-8,
                    // URL-decoded (which also turns '+' into a space) and parsed as a DataBase,
                    // only to read the display name. The id and pId come from the outer record.
                    // Invalid UTF-8 encoding names would raise UnsupportedEncodingException, which
                    // the method declares.
                    byte[] b = dataBase.getConnectInfo();
                    String dataBaseInfo = new String(b, "UTF-8");
                    dataBaseInfo = URLDecoder.decode(dataBaseInfo, "UTF-8");
                    DataBase ds = JsonHelper.getInstance().readValue(dataBaseInfo, DataBase.class);
                    String name = ds.getName();
                    Map item = new HashMap();
                    item.put("id", dataBase.getId());
                    item.put("pId", dataBase.getClassId());
                    item.put("name", name);
                    item.put("isDatabase", "true");
                    backList.add(item);
                }
            }
            return JsonHelper.getInstance().writeValueAsString(backList);
        }else{
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Only returns the add-form view name; no model data is attached.
     */
    @RequestMapping(value = "/addConnectType")
    public ModelAndView addConectType(HttpServletRequest request) {
        ModelAndView mv = new ModelAndView();
        mv.setViewName("avicit/platform6/modules/system/connectcenter/connecttype/addConnectType");
        return mv;
    }

    /**
     * Parses the formDataJson parameter into a ConnectType and posts it to the save service.
     * Returns {"result": n}, where n is the integer in the service's response body.
     */
    @RequestMapping(value = "/subAddConnectType")
    @ResponseBody
    public String subAddConnectType(HttpServletRequest request) {
        String formDataJson = request.getParameter("formDataJson");
        ConnectType data = JsonHelper.getInstance().readValue(formDataJson, ConnectType.class);

        String url = RestClientConfig.getRestHost("connectcenter") + "/api/platform6/connectcenter/connectrest/saveConnectType/v1";
        ResponseMsg<Integer> responseMsg = RestClient.doPost(url, data, new GenericType<ResponseMsg<Integer>>(){});
        if(responseMsg.getRetCode().equals("200")){
            int result = responseMsg.getResponseBody();
            Map<String, Integer> back = new HashMap<String, Integer>();
            back.put("result", result);
            return JsonHelper.getInstance().writeValueAsString(back);
        }else{
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Loads one connect type by the id parameter and exposes it to the edit view as "connectType".
     * A failed lookup throws instead of rendering the view.
     */
    @RequestMapping(value = "/editConnectType")
    public ModelAndView editConnectType(HttpServletRequest request) {
        String id = request.getParameter("id");

        String url = RestClientConfig.getRestHost("connectcenter") + "/api/platform6/connectcenter/connectrest/getConnectType/v1";
        ResponseMsg<ConnectType> responseMsg = RestClient.doPost(url, id, new GenericType<ResponseMsg<ConnectType>>(){});
        if(responseMsg.getRetCode().equals("200")){
            ConnectType connectType = responseMsg.getResponseBody();
            ModelAndView mv = new ModelAndView();
            mv.addObject("connectType", connectType);
            mv.setViewName("avicit/platform6/modules/system/connectcenter/connecttype/editConnectType");
            return mv;
        }else{
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Follows the same flow as subAddConnectType, but posts to the update service; the {"result":
     * n} shape is the same.
     */
    @ResponseBody
    @RequestMapping(value = "/subEditConnectType")
    public String subEditConnectType(HttpServletRequest request) {
        String formDataJson = request.getParameter("formDataJson");
        ConnectType data = JsonHelper.getInstance().readValue(formDataJson, ConnectType.class);

        String url = RestClientConfig.getRestHost("connectcenter") + "/api/platform6/connectcenter/connectrest/updateConnectType/v1";
        ResponseMsg<Integer> responseMsg = RestClient.doPost(url, data, new GenericType<ResponseMsg<Integer>>(){});
        if(responseMsg.getRetCode().equals("200")){
            int result = responseMsg.getResponseBody();
            Map<String, Integer> back = new HashMap<String, Integer>();
            back.put("result", result);
            return JsonHelper.getInstance().writeValueAsString(back);
        }else{
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Deletes a connect type only when no database belongs to it. If getDataBaseList returns any
     * entry for the class id, the response is status "error" with a message, and no delete call is
     * made. Unlike getOutConnectTree, this query sets only the class id, not isUsed.
     */
    @RequestMapping(value = "/deleteConnectType")
    @ResponseBody
    public String deleteConnectType(HttpServletRequest request) {
        String id = request.getParameter("id");

        DataBase typeParm = new DataBase();
        typeParm.setClassId(id);
        String typeUrl = RestClientConfig.getRestHost("connectcenter") + "/api/platform6/database/manage/getDataBaseList/v1";
        ResponseMsg<List<DataBase>> responseMsg = RestClient.doPost(typeUrl, typeParm, new GenericType<ResponseMsg<List<DataBase>>>(){});
        if(responseMsg.getRetCode().equals("200")){
            List<DataBase> subDataBaseList = responseMsg.getResponseBody();

            // The size check needs a non-null body. With an empty list, the flow continues to the
            // delete service.
            if (subDataBaseList.size() != 0) {
                Map<String, String> back = new HashMap<String, String>();
                back.put("status", "error");
                back.put("msg", "该分类下存在数据源，不能删除！");
                return JsonHelper.getInstance().writeValueAsString(back);
            } else {
                String url = RestClientConfig.getRestHost("connectcenter") + "/api/platform6/connectcenter/connectrest/deleteConnectTypeById/v1";
                ResponseMsg<Integer> responseMsg3 = RestClient.doPost(url, id, new GenericType<ResponseMsg<Integer>>(){});
                if(responseMsg3.getRetCode().equals("200")){
                    Map<String, Integer> back = new HashMap<String, Integer>();
                    // On success an empty map is written, so the client receives {} with no status
                    // key. Callers can tell success from refusal only by the missing "status"
                    // entry.
                    return JsonHelper.getInstance().writeValueAsString(back);
                }else{
                    throw new RuntimeException(responseMsg3.getErrorDesc());
                }
            }
        }else{
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Asks the remote service for the node type of id and returns it as the response text. Any
     * exception, including a transport error from RestClient, is logged and answered with "9999"
     * instead of an error status.
     */
    @RequestMapping(value = "/operation/judgeNodeType", method = RequestMethod.GET)
    @ResponseBody
    public String judgeNodeType(String id, HttpServletRequest request) {
        // "9999" reaches the catch unchanged, because type is reassigned only after the retCode
        // check passes.
        String type = "9999";
        try {
            String url = RestClientConfig.getRestHost("connectcenter") + "/api/platform6/connectcenter/connectrest/getNodeTypeById/v1";
            ResponseMsg<String> responseMsg = RestClient.doPost(url, id, new GenericType<ResponseMsg<String>>(){});
            // A non-200 answer ends in the catch below, so it gives "9999" too.
            if(!responseMsg.getRetCode().equals("200")){
                throw new RuntimeException(responseMsg.getErrorDesc());
            }
            type = responseMsg.getResponseBody();
            return type;
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            return type;
        }
    }

    /**
     * Serves the Soap WebService subtree. A missing id or "0" is mapped to parent "8" and its
     * children are listed. For that first request, a node {id "8", pId "0", name "Soap
     * WebService", isParent "true"} is appended after them. Unlike the other tree handlers, it
     * adds no second level, icons or open flags.
     */
    @RequestMapping(value = "/getWebserviceTree")
    @ResponseBody
    public String getWebserviceTree(HttpServletRequest request) {
        String pId = request.getParameter("id");
        if (null==pId)
            pId = "0";
        // initPid keeps the requested id, so the extra root node is added only when the caller
        // asked for "0" or sent no id, even though pId has been rewritten to "8". For example, a
        // request with id "8" lists the same children without the extra node.
        String initPid = pId;
        if ("0".equals(pId)) {
            pId = "8";
        }

        ConnectType parm = new ConnectType();
        parm.setParentId(pId);

        String url = RestClientConfig.getRestHost("connectcenter") + "/api/platform6/connectcenter/connectrest/getConnectTypeList/v1";
        ResponseMsg<List<ConnectType>> responseMsg = RestClient.doPost(url, parm, new GenericType<ResponseMsg<List<ConnectType>>>(){});
        if(responseMsg.getRetCode().equals("200")){
            List<ConnectType> connectTypeList = responseMsg.getResponseBody();
            List<ConnectType> allConnectTypeList = new ArrayList<ConnectType>();
            // The copy is kept for parity with the other tree handlers; nothing is appended to it
            // here.
            allConnectTypeList.addAll(connectTypeList);

            List<Map> backList = new ArrayList<Map>();
            for (int i = 0; i < allConnectTypeList.size(); i++) {
                ConnectType connectType = allConnectTypeList.get(i);
                Map item = new HashMap();
                item.put("id", connectType.getId());
                item.put("pId", connectType.getParentId());
                item.put("name", connectType.getName());
                String url2 = RestClientConfig.getRestHost("connectcenter") + "/api/platform6/connectcenter/connectrest/isParentNodeOfConnectType/v1";
                ResponseMsg<Boolean> responseMsg2 = RestClient.doPost(url2, connectType.getId(), new GenericType<ResponseMsg<Boolean>>(){});
                if(!responseMsg2.getRetCode().equals("200")){
                    throw new RuntimeException(responseMsg2.getErrorDesc());
                }
                boolean isParentNodeOfConnectType = responseMsg2.getResponseBody();
                if (isParentNodeOfConnectType) {
                    item.put("isParent", "true");
                }
                backList.add(item);
            }

            // This check uses the original id, not pId, which is already "8" at this point.
            if ("0".equals(initPid)) {
                Map item = new HashMap();
                item.put("id", "8");
                item.put("pId", "0");
                item.put("name", "Soap WebService");
                item.put("isParent", "true");
                backList.add(item);
            }

            return JsonHelper.getInstance().writeValueAsString(backList);
        }else{
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Gives the same output as getConnectTypeTree, except that at the "-1" level only sub-types
     * with id "8", "7" or "6" are appended. All first-level types are still listed, and the id
     * parameter is required in the same way.
     */
    @RequestMapping(value = "/getWebserviceAndRestfulTree")
    @ResponseBody
    public String getWebserviceAndRestfulTree(HttpServletRequest request) {
        String pId = request.getParameter("id");

        ConnectType parm = new ConnectType();
        parm.setParentId(pId);

        String url = RestClientConfig.getRestHost("connectcenter") + "/api/platform6/connectcenter/connectrest/getConnectTypeList/v1";
        ResponseMsg<List<ConnectType>> responseMsg = RestClient.doPost(url, parm, new GenericType<ResponseMsg<List<ConnectType>>>(){});
        if(responseMsg.getRetCode().equals("200")){
            List<ConnectType> connectTypeList = responseMsg.getResponseBody();
            List<ConnectType> allConnectTypeList = new ArrayList<ConnectType>();
            allConnectTypeList.addAll(connectTypeList);
            if (pId.equals("-1")) {
                for (ConnectType connectType : connectTypeList) {
                    ConnectType subParm = new ConnectType();
                    subParm.setParentId(connectType.getId());
                    ResponseMsg<List<ConnectType>> subResponseMsg = RestClient.doPost(url, subParm, new GenericType<ResponseMsg<List<ConnectType>>>(){});
                    if(subResponseMsg.getRetCode().equals("200")){
                        List<ConnectType> subConnectTypeList = subResponseMsg.getResponseBody();
                        // The filter checks ids only, under every first-level type. For example,
                        // children with ids 6, 9 and 8 append 6 and 8 and drop 9.
                        for(ConnectType subConnectType:subConnectTypeList){
                            if("8".equals(subConnectType.getId())||"7".equals(subConnectType.getId())||"6".equals(subConnectType.getId())){
                                allConnectTypeList.add(subConnectType);
                            }
                        }
                    }else{
                        throw new RuntimeException(subResponseMsg.getErrorDesc());
                    }
                }
            }
            List<Map> backList = new ArrayList<Map>();
            for (int i = 0; i < allConnectTypeList.size(); i++) {
                ConnectType connectType = allConnectTypeList.get(i);
                Map item = new HashMap();
                item.put("id", connectType.getId());
                item.put("pId", connectType.getParentId());
                item.put("name", connectType.getName());
                String url2 = RestClientConfig.getRestHost("connectcenter") + "/api/platform6/connectcenter/connectrest/isParentNodeOfConnectType/v1";
                ResponseMsg<Boolean> responseMsg2 = RestClient.doPost(url2, connectType.getId(), new GenericType<ResponseMsg<Boolean>>(){});
                if(!responseMsg2.getRetCode().equals("200")){
                    throw new RuntimeException(responseMsg2.getErrorDesc());
                }
                boolean isParentNodeOfConnectType = responseMsg2.getResponseBody();
                if (isParentNodeOfConnectType) {
                    item.put("isParent", "true");
                }
                // The open flag and icon choice repeat getConnectTypeTree's rules, so both trees
                // render alike.
                if (connectType.getParentId().equals("-1")) {
                    item.put("open", "true");
                    item.put("iconSkin", "trv-icon-moxingku");
                } else {
                    if ("db".equals(connectType.getCode().toLowerCase())) {
                        item.put("iconSkin", "trv-icon-database");
                    } else if ("http(s)".equals(connectType.getCode().toLowerCase())) {
                        item.put("iconSkin", "trv-icon-http");
                    } else if ("zookeeper".equals(connectType.getCode().toLowerCase())) {
                        item.put("iconSkin", "trv-icon-zookeeper");
                    } else if ("jndi".equals(connectType.getCode().toLowerCase())) {
                        item.put("iconSkin", "trv-icon-jiekou");
                    } else if ("soap webservice".equals(connectType.getCode().toLowerCase())) {
                        item.put("iconSkin", "trv-icon-webservice");
                    }
                }
                backList.add(item);
            }
            return JsonHelper.getInstance().writeValueAsString(backList);
        }else{
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }
}
