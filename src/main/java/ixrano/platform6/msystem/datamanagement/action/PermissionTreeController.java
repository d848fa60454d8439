/*
 * Backs the permission-tree admin page by calling a remote permission service whose URLs are the
 * "sysresource" host plus _REST_URL plus an endpoint name. listResource returns the permission
 * resources of a menu node, each tagged with the menu's localized name. listAccess returns access
 * rules and turns each comma-separated id list into a name list. refreshResource rescans a menu's
 * page, or its eform table, for data-grid permission resources and saves only those not yet
 * stored. The type-code names used by listAccess are filled once by init after injection.
 */
package ixrano.platform6.msystem.datamanagement.action;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.eform.EformAPI;
import ixrano.platform6.api.sysmenu.MenuAPI;
import ixrano.platform6.api.sysmenu.SysMenuAPI;
import ixrano.platform6.api.sysmenu.dto.MenuDto;
import ixrano.platform6.api.syspermissionresource.dto.SysPermissionResource;
import ixrano.platform6.api.syspermissionresource.scantags.PermissionComponentUtil;
import ixrano.platform6.api.syspermissionresource.scantags.permcominterface.PermComRepositoryI;
import ixrano.platform6.api.sysresource.SysResourceAPI;
import ixrano.platform6.api.sysresource.dto.SysResource;
import ixrano.platform6.api.sysshirolog.utils.SecurityUtil;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysGroupAPI;
import ixrano.platform6.api.sysuser.SysPositionAPI;
import ixrano.platform6.api.sysuser.SysRoleAPI;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.GenericType;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/PermissionTreeController")
public class PermissionTreeController {

    /**
     * Base path put between the service host and each endpoint name on every remote call.
     */
    private static final String _REST_URL = "/api/platform6/syspermission/Permission/";
    private static Logger logger = LoggerFactory.getLogger(PermissionTreeController.class);
    /**
     * 权限类型编码对应的显示名称
     */
    private Map<String,String>  mapType=new HashMap<>(4);
    /**
     * Menu URLs containing this marker are handled as eform pages, and the segment after it names
     * the form's table.
     */
    private static String EFORM_URL = "platform/eform/formlayout/index/";
    @Autowired
    private SysMenuAPI sysMenuAPI;
    @Autowired
    private SysUserAPI sysUserAPI;
    @Autowired
    private SysDeptAPI sysDeptAPI;
    @Autowired
    private SysRoleAPI sysRoleAPI;
    @Autowired
    private SysGroupAPI sysGroupAPI;
    @Autowired
    private SysPositionAPI sysPositionAPI;
    @Autowired
    private SysResourceAPI sysResourceAPI;
    @Autowired
    private SysApplicationAPI appAPI;
    @Autowired
    private EformAPI eformAPI;

    @Autowired
    private MenuAPI menuAPI;


    /**
     * 页面 param json key
     */
    private static final String PARAMETERID = "id";

    /**
     * Runs once after injection; listPermissionAccess maps a row's "type" through these four
     * codes, and any other code gives a null typeName.
     */
    @PostConstruct
    private void init() {

        mapType.put("0", "个人");
        mapType.put("1", "部门领导");
        mapType.put("2", "跨部门领导");
        mapType.put("3", "全局");

    }

    /**
     * 加载权限树节点对应的数据
     *
     * @param request HttpServletRequest
     */
    @RequestMapping("/listResource")
    public Map<String, Object> listPermissionResource(HttpServletRequest request) {

        // 所选节点的id
        String id = ServletRequestUtils.getStringParameter(request, "menuId", "");
        // 查询条件
        String queryParam = ServletRequestUtils.getStringParameter(request, "param", "");

        // Stays null if the remote call throws, so the response then carries null rows.
        List<Map<String, Object>> resourcelist = null;
        
        // If the catch block puts a failure result here first, the putIfAbsent at the end keeps it
        // instead of writing success.
        HashMap<String, Object> map1 = new HashMap<String, Object>();

        try
        {
        	// Posts the node id as dto1 and the query text as dto2; both are empty strings when
        	// the request parameters are missing.
        	String restUrl = RestClientConfig.getRestHost("sysresource") + _REST_URL + "searchSysPermissionResourceByParam/v1";
            Muti2Bean<String, String> data = new Muti2Bean<String,String>();
            data.setDto1(id);
            data.setDto2(queryParam);
            ResponseMsg<List<Map<String, Object>>> responseMsg = RestClient.doPost(restUrl,data, new GenericType<ResponseMsg<List<Map<String, Object>>>>(){});        
            
            // A non-"200" code returns a map holding only "error", with no rows or result.
            if (!responseMsg.getRetCode().equals("200")) {
            	logger.error("url:"+ restUrl+",error:"+responseMsg.getErrorDesc());
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("error", responseMsg.getErrorDesc());
				return map;
            }
            
            resourcelist = responseMsg.getResponseBody();
            
            // The CURRENT_LANGUAGE session attribute must be set; if it is missing, toString
            // throws and the catch reports failure, yet rows still holds the list assigned above,
            // without menu names.
            MenuDto menuTl=menuAPI.builder().langCode(request.getSession().getAttribute("CURRENT_LANGUAGE").toString()).getById(id);
            String menuname=null;
            if(menuTl!=null)
            {
            	menuname=menuTl.getMenuName();
            }else{
            	menuname="没有语言信息";
            }
   
            // Every row gets the same menu name so the grid can show it beside each resource.
            for (Map<String, Object> map :resourcelist)
            {
                   map.put("menuname", menuname);
            }
            
        }
        catch(Exception e)
        {
            logger.error(e.getMessage(), e);
            // The result is the enum's ordinal, a number, not the enum itself.
            map1.put("result", PlatformConstant.OpResult.failure.ordinal());
            map1.put("msg", "后台处理异常，"+e.getMessage());
        }

        map1.put("rows", resourcelist);
        map1.putIfAbsent("result", PlatformConstant.OpResult.success.ordinal());

        return map1;
    }

    /**
     * 查询权限信息
     *
     * @param request HttpServletRequest
     * @return ModelAndView
     */
    @RequestMapping("/listAccess")
    public ModelAndView listPermissionAccess(HttpServletRequest request) {
        String id = ServletRequestUtils.getStringParameter(request, "menuId", "");
        ModelAndView mv = new ModelAndView();
        // Null until the remote call succeeds; both rows and depId get this same reference.
        List<Map<String, Object>> resourcelist = null;
        try {
            // The request body is the raw menu id string.
            String restUrl = RestClientConfig.getRestHost("sysresource") + _REST_URL + "getSysPermssionAccessByPid/v1";
            ResponseMsg<List<Map<String, Object>>> responseMsg = RestClient.doPost(restUrl, id, new GenericType<ResponseMsg<List<Map<String, Object>>>>(){});


            // On a non-"200" code the view model carries only "error".
            if (!responseMsg.getRetCode().equals("200")) {
                logger.error("url:" + restUrl + ",error:" + responseMsg.getErrorDesc());
                mv.addObject("error", responseMsg.getErrorDesc());
                return mv;
            }
            resourcelist = responseMsg.getResponseBody();

            // One builder is reused for all five id lists of every row and cleared after each
            // list.
            StringBuilder sb = new StringBuilder();
            String user = "accessUser";
            String dept = "accessDept";
            String role = "accessRole";
            String group = "accessGroup";
            String position = "accessPosition";
            String name = "";
            // 设置当前显示的名称
            for (Map<String, Object> r : resourcelist) {
                r.put("typeName", mapType.get(r.get("type")));

                // The value must be a String or null. Each comma-separated id is looked up and the
                // names are joined with commas, so "u1,u2" becomes "name1,name2" once deleteCharAt
                // drops the trailing comma.
                if (!StringUtils.isEmpty((String) r.get(user))) {

                    for (String str : r.get(user).toString().split(",")) {
                        // If a lookup returns null, getName throws and the whole request reports
                        // failure, not just this row.
                        sb.append(sysUserAPI.getSysUserById(str).getName()).append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    name = sb.toString();
                    r.put("accessUserName", name);
                    sb.delete(0, sb.length());
                }

                if (!StringUtils.isEmpty((String) r.get(dept))) {
                    for (String str : r.get(dept).toString().split(",")) {
                        sb.append(sysDeptAPI.getSysDeptTlWithoutLanguageCode(str).getDeptName()).append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    name = sb.toString();
                    r.put("accessDeptName", name);
                    sb.delete(0, sb.length());
                }

                if (!StringUtils.isEmpty((String) r.get(role))) {
                    for (String str : r.get(role).toString().split(",")) {
                        // The role API returns the name directly, so there is no DTO to
                        // dereference.
                        sb.append(sysRoleAPI.getSysRoleNameById(str)).append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    name = sb.toString();
                    sb.delete(0, sb.length());
                    r.put("accessRoleName", name);
                }

                if (!StringUtils.isEmpty((String) r.get(group))) {
                    for (String str : r.get(group).toString().split(",")) {
                        sb.append(sysGroupAPI.getSysGroupTlWithoutLanguageCode(str).getGroupName()).append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    name = sb.toString();
                    sb.delete(0, sb.length());
                    r.put("accessGroupName", name);
                }

                if (!StringUtils.isEmpty((String) r.get(position))) {
                    for (String str : r.get(position).toString().split(",")) {
                        sb.append(sysPositionAPI.getSysPositionTlWithoutLanguageCode(str).getPositionName()).append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    name = sb.toString();
                    sb.delete(0, sb.length());
                    r.put("accessPositionName", name);
                }

                // presqlName is set only when presql is absent; rows that have presql are left as
                // they are.
                if (r.get("presql") == null) {
                    r.put("presqlName", "");
                }
            }
            // Success is recorded only after every row has been processed.
            mv.addObject("result", PlatformConstant.OpResult.success.ordinal());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            mv.addObject("result", PlatformConstant.OpResult.failure.ordinal());
            mv.addObject("msg", "后台处理异常，" + e.getMessage());
        }
        mv.addObject("rows", resourcelist);
        // depId receives the same list as rows.
        mv.addObject("depId", resourcelist);
        return mv;
    }

    /**
     * 刷新菜单权限资源信息
     *
     * @param request HttpServletRequest
     * @return ModelAndView
     */
    @RequestMapping("/refreshResource")
    public ModelAndView refreshResource(HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        mav.setView(null);
        
        // The menu id comes from the "id" parameter, and that id must name both a resource and a
        // menu.
        String menuId = ServletRequestUtils.getStringParameter(request, PARAMETERID, "");

        SysResource resource = sysResourceAPI.getSysResourceById(menuId);
        if (resource == null) {
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            mav.addObject("msg", "没有找到该菜单资源！");
            return mav;
        }

        // The language comes from SessionHelper here, not from the session attribute that
        // listResource reads.
        MenuDto sysMenu = menuAPI.builder().langCode(SessionHelper.getCurrentLanguageCode()).getById(menuId);
        if (sysMenu == null) {
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            mav.addObject("msg", "没有找到该菜单资源！");
            return mav;
        }
        String pageUrl = sysMenu.getMenuUrl();
        // Decided from the menu URL before it may be swapped for the view path, so an eform URL
        // never takes the view-path route.
        boolean isEform = pageUrl != null && pageUrl.indexOf(EFORM_URL) >= 0;
        if (pageUrl != null && !"".equals(pageUrl.trim())) {
            // A URL not ending in .jsp, other than an eform page, is treated as a route, and the
            // menu's configured view path is used in its place.
            if (!pageUrl.trim().endsWith(".jsp") && !isEform) {
                // url不是以jsp为结尾的页面，需要找到实际配置的view路径
                pageUrl = sysMenu.getMenuView();
                // A non-JSP route needs a non-blank configured view; otherwise it fails just like
                // a menu without a URL.
                if (pageUrl == null || "".equals(pageUrl.trim())) {
                    mav.addObject("flag", PlatformConstant.OpResult.failure);
                    mav.addObject("msg", "该菜单没有配置url");
                    return mav;
                }
            }
        } else {
            // A null or blank menu URL ends the refresh with a failure flag.
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            mav.addObject("msg", "该菜单没有配置url");
            return mav;
        }

           // 重新获取页面需要的权限
           List<SysPermissionResource> permRes = null;

        Map<String, String> para = null;
        // 获得当前页面的地址
        if (!isEform) {
            // The URL is reduced by buildSimpleUrl, the page's components are scanned, and only
            // their data-grid permission resources are kept.
            pageUrl = SecurityUtil.buildSimpleUrl(pageUrl);
            PermComRepositoryI permComRepository = PermissionComponentUtil.getAllComponentOfPage(pageUrl);
            permRes = permComRepository.getPermResourceWithDataGrid();
        } else {
            // 获取对应的表单名称
            String tmp = pageUrl.substring(EFORM_URL.length(), pageUrl.length());
            // For "platform/eform/formlayout/index/t_order/edit", tmp is "t_order/edit" and the
            // table name is "t_order".
            String tableName = tmp.split("\\/")[0];
            permRes = eformAPI.getEformDataResource(tableName, sysMenu.getId());
        }
        // Every resource saved in this refresh is stamped with this application id.
        String appid = RestClientConfig.systemid;

        // Each resource gets the app id and the menu's org identity before the existence check, so
        // a saved resource carries both.
        for (SysPermissionResource sysRes : permRes) {
            sysRes.setLogAppId(appid);
            sysRes.setOrgIdentity(sysMenu.getOrgIdentity());


            // A resource counts as existing when one matches this menu id and the same datagrid
            // value.
            para = new HashMap<>();
            para.put("PARENT_ID", menuId);
            para.put("DATAGRID", sysRes.getDatagrid());

            // 只保存尚不存在的权限资源
            if (querySysPermissionResource(para) < 1) {
	        	// Posts the resource with the menu id as dto2 so it is saved under this menu.
	        	String restUrl = RestClientConfig.getRestHost("sysresource") + _REST_URL + "saveRefreshedPermRes/v1";
	            Muti2Bean<SysPermissionResource, String> data = new Muti2Bean<SysPermissionResource,String>();
	            data.setDto1(sysRes);
	            data.setDto2(menuId);
	            ResponseMsg<String> responseMsg = RestClient.doPost(restUrl,data, new GenericType<ResponseMsg<String>>(){});
                // The first failed save stops the loop; resources saved before it stay saved, and
                // the model carries "error" without a flag.
                if (!responseMsg.getRetCode().equals("200"))
                {
                	logger.error("url:"+ restUrl+",error:"+responseMsg.getErrorDesc());
                    mav.addObject("error", responseMsg.getErrorDesc());
                    return mav;
                }
            }
        }

        // The flag holds the enum constant itself, while the other endpoints send its ordinal.
        mav.addObject("flag", PlatformConstant.OpResult.success);
        return mav;
    }

    /**
     * 查询权限信息
     *
     * @param parameter 查询条件
     * @return int
     */
    private int querySysPermissionResource(Map<String, String> parameter) {
        // A null map is rejected up front; refreshResource always builds a fresh one.
        if (parameter == null) {
            throw new java.lang.RuntimeException("查询条件为空!");
        }
        String restUrl = RestClientConfig.getRestHost("sysresource") + _REST_URL + "getSysPermissionResourceByParam/v1";
        // Returns the count of matching stored resources; a non-"200" code throws, and since
        // refreshResource has no try block the exception leaves that handler.
        ResponseMsg<Integer> responseMsg = RestClient.doPost(restUrl, parameter, new GenericType<ResponseMsg<Integer>>(){} );
        if(responseMsg.getRetCode().equals("200"))
		{
			return responseMsg.getResponseBody();
		}
		else
		{
			logger.error("url:"+ restUrl+",error:"+responseMsg.getErrorDesc());
			throw new RuntimeException(responseMsg.getErrorDesc());
		}
		
    }

}
