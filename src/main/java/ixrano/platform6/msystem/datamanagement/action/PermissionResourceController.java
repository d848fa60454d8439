/*
 * Backs the column-level data permission screens by forwarding request parameters to the
 * sysresource REST service under the Permission path. One handler deletes resources by ids, one
 * validates a precondition SQL, and one saves a resource together with its access entries as a
 * single Muti2Bean payload. A non-200 reply puts the service's error text under "error" and
 * returns early. Delete and save also catch exceptions and report a failure marker.
 */
package ixrano.platform6.msystem.datamanagement.action;

import ixrano.platform6.api.syspermissionresource.SysPermissionResourceAPI;
import ixrano.platform6.api.syspermissionresource.dto.SysPermissionAccess;
import ixrano.platform6.api.syspermissionresource.dto.SysPermissionResource;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * 列级数据权限
 *
 */

@Controller
@RequestMapping("/PermissionResourceController")
public class PermissionResourceController {
    private Logger logger = LoggerFactory.getLogger(PermissionResourceController.class);

    /**
     * Each handler appends its operation name and "/v1" to this path.
     */
    private static final String _REST_URL = "/api/platform6/syspermission/Permission/";

    @Autowired
    private SysPermissionResourceAPI permissionResourceAPI;

    @RequestMapping(value = "/deleteResource", method = RequestMethod.POST)
    public ModelAndView deleteResource(HttpServletResponse response, HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        // The ids parameter is posted as the body unchanged, so its format is whatever the service
        // expects.
        String ids = request.getParameter("ids");
        try {
            String restUrl = RestClientConfig.getRestHost("sysresource") + _REST_URL + "deleteSysPermissionResource" + "/v1";
            ResponseMsg<Void> responseMsg = RestClient.doPost(restUrl, ids, new GenericType<ResponseMsg<Void>>() {
            });
            if (!responseMsg.getRetCode().equals("200")) {
                logger.error("url:" + restUrl + ",error:" + responseMsg.getErrorDesc());
                mav.addObject("error", responseMsg.getErrorDesc());
                // The early return skips both the flag and the null view below.
                return mav;
            }
            mav.addObject("flag", PlatformConstant.OpResult.success);
        } catch (Exception e) {
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            // Exceptions are logged only at debug level; the caller sees just the failure flag.
            logger.debug(e.getMessage(), e);
        }
        mav.setView(null);
        return mav;
    }

    /**
     * @Description：校验前提sql的格式
     */
    @RequestMapping("/check")
    public ModelAndView checkPreSql(HttpServletRequest req) {
        ModelAndView mv = new ModelAndView();
        // A missing sql parameter is posted as an empty string.
        String sql = ServletRequestUtils.getStringParameter(req, "sql", "");

        String restUrl = RestClientConfig.getRestHost("sysresource") + _REST_URL + "checkPreSql/v1";
        ResponseMsg<String>  responseMsg = RestClient.doPost(restUrl, sql, new GenericType<ResponseMsg<String>>() {});

        if(responseMsg.getRetCode().equals("200")){
            String result=responseMsg.getResponseBody();

            // A null body means the SQL passed validation.
            if (result == null) {
                mv.addObject("flag", PlatformConstant.OpResult.success);
            }else{
                // Example: "ERR:bad syntax" becomes "bad syntax"; text without a colon is kept
                // whole.
                int colonIndex=result.indexOf(":");
                result=(colonIndex == -1) ? result : result.substring(colonIndex+1);
                mv.addObject("flag", PlatformConstant.OpResult.failure);
                mv.addObject("msg", result);
            }
        }else{
            logger.error("url:"+restUrl+",error:"+responseMsg.getErrorDesc());
            mv.addObject("error", responseMsg.getErrorDesc());
            return mv;
        }
        return mv;
    }

    @RequestMapping("/saveResource")
    public ModelAndView saveResource(HttpServletRequest request) throws Exception {
        ModelAndView mv = new ModelAndView();
        // "rows" holds the resource as JSON; "accessdata" holds a JSON array of access entries.
        String datas = ServletRequestUtils.getStringParameter(request, "rows", "");
        SysPermissionResource sysRes = null;
        String accessdatas = ServletRequestUtils.getStringParameter(request, "accessdata", "");
        String sql = ServletRequestUtils.getStringParameter(request, "presql", "");
        SysPermissionAccess[] access = null;
        String secret = ServletRequestUtils.getStringParameter(request, "secret", "");
        try {
            sysRes = JsonHelper.getInstance().readValue(datas, SysPermissionResource.class);
            sysRes.setSql(sql);
            sysRes.setLogAppId(RestClientConfig.systemid);
            // Only the exact text "true" gives "1"; anything else, including absence, gives "0".
            String secretValue = "true".equals(secret) ? "1" : "0";
            sysRes.setIsSecret(secretValue);
            // Parse errors on either JSON field land in the catch below and yield the failure
            // result.
            access = JsonHelper.getInstance().readValue(accessdatas, SysPermissionAccess[].class);
            for (SysPermissionAccess accessItem : access) {
                // Every access entry is stamped with the same system id as the resource.
                accessItem.setLogAppId(RestClientConfig.systemid);
            }
            String restUrl = RestClientConfig.getRestHost("sysresource") + _REST_URL + "updateSysPermissionResourceandAcess/v1";
            Muti2Bean<SysPermissionResource, SysPermissionAccess[]> data = new Muti2Bean<SysPermissionResource, SysPermissionAccess[]>();
            data.setDto1(sysRes);
            data.setDto2(access);
            ResponseMsg<String> responseMsg = RestClient.doPost(restUrl, data, new GenericType<ResponseMsg<String>>() {
            });

            if (!responseMsg.getRetCode().equals("200")) {
                logger.error("url:" + restUrl + ",error:" + responseMsg.getErrorDesc());
                mv.addObject("error", responseMsg.getErrorDesc());
                return mv;
            }
            // Stores the enum's ordinal under "result", whereas delete and check store the enum
            // itself under "flag".
            mv.addObject("result", PlatformConstant.OpResult.success.ordinal());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            mv.addObject("result", PlatformConstant.OpResult.failure.ordinal());
            // The client gets a fixed message; the exception detail goes only to the log.
            mv.addObject("msg", "后台处理异常,请联系管理员！");
        }
        return mv;
    }


}
