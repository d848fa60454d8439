/*
 * Serves the portal page and the JSON and view endpoints that manage portal layout records. Each
 * record is tied to a user (type "2"), a role (type "1") or no resource (type "0"), and carries an
 * is-default flag and HTML layout content. All reads and writes go through private helpers that
 * call a remote REST service. Each helper returns the body on retCode "200" and otherwise logs and
 * throws a RuntimeException. Making a role or public layout the default for the current user saves
 * a user-owned copy that points back to its source through systemDefinedId. The restore endpoint
 * deletes that copy again. The designer page also renders draggable widget HTML for the portlets
 * listed by PortletAPI.
 */
package ixrano.platform6.msystem.portal.controller;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysmenu.PortletAPI;
import ixrano.platform6.api.sysmenu.dto.MenuPortletDto;
import ixrano.platform6.api.sysshirolog.utils.SecurityUtil;
import ixrano.platform6.api.systhemesskins.dto.SysThemesSkinsPortlet;
import ixrano.platform6.api.sysuser.SysRoleAPI;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.dto.SysRole;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.commons.utils.UtilString;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.GenericType;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.HtmlUtils;

/**
 * PortletController
 *
 */
@Controller
@RequestMapping(value = "/portal/portlet")
public class PortletController {

	/**
	 * Records the error descriptions of failed remote calls and the messages of failed paged
	 * searches.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(PortletController.class);

	/**
	 * Used only by the designer page, to list portlets through its builder.
	 */
	@Autowired
	private PortletAPI portletAPI;

	/**
	 * Supplies the roles of a user for the layout fallback, and role names for the list and edit
	 * views.
	 */
	@Autowired
	private SysRoleAPI sysRoleApi;

	/**
	 * Resolves user display names for the list and edit views.
	 */
	@Autowired
	private SysUserAPI sysUserApi;

	@RequestMapping("/index")
	public ModelAndView portal(HttpSession session, @CookieValue(value = "P_L_CODE", defaultValue="zh_CN")String langcode) {
		// A logged-in user must be in the session, because the layout lookup reads its id
		// directly.
		final SysUser sysUser = (SysUser) session.getAttribute("CURRENT_LOGINUSER");
		ModelAndView mv = new ModelAndView();
		mv.setViewName("ixrano/platform6/portal/portlet/portlet");
		mv.addObject("portletContent",getLoginPortletContent(sysUser));
		return mv;
	}


    /**
     * One condition object is reused and changed across three stages, while appId and isDefault
     * "1" stay fixed. Role results from all of the user's roles are merged in the order the roles
     * are returned, and only the first record's content is used. For example, with no user default
     * and roles A then B both having defaults, A's layout wins.
     */
    private String getLoginPortletContent(SysUser sysUser){
		// 用户自己的默认布局，其次所属角色的默认布局，最后公共的默认布局
		SysThemesSkinsPortlet condition = new SysThemesSkinsPortlet();
		condition.setAppId(RestClientConfig.systemid);
		condition.setIsDefault("1");
		condition.setResourceType("2");
		condition.setResourceId(sysUser.getId());
		List<SysThemesSkinsPortlet> results = getPortletConfigByCondition(condition);
		if (results.isEmpty()) {
			condition.setResourceType("1");
			for (SysRole role : sysRoleApi.getRolesByUserId(sysUser.getId(), RestClientConfig.systemid)) {
				condition.setResourceId(role.getId());
				results.addAll(getPortletConfigByCondition(condition));
			}
		}
		if (results.isEmpty()) {
			condition.setResourceType("0");
			// The resource id is cleared so this query is not limited to the last role id left
			// over from the loop.
			condition.setResourceId(null);
			results = getPortletConfigByCondition(condition);
		}
		// No match, or a match without content, gives the view an empty string instead of null.
		if (results.isEmpty() || results.get(0).getContent() == null)
			return "";
		return results.get(0).getContent();
	}


	// 跳转到设置页面 resourceType appId
	@RequestMapping("/toPortletConfig")
	public ModelAndView getPortalConfig(String resourceType, String appId,String orgIdentity) {
		// Only orgIdentity and appId are passed on to the list view.
		ModelAndView mv = new ModelAndView();
		mv.addObject("orgIdentity",orgIdentity);
        mv.addObject("appId",appId);
        mv.setViewName("avicit/platform6/portal/portlet/portletConfig");
        return mv;
	}

	/**
	 * 设置界面列表展示(实现了对角色和用户解析显示)
	 * 
	 * @param request
	 * @param pageParameter
	 * @param appId
	 * @return
	 */
	@RequestMapping("/togGetPortalConfigJsonDataByPage")
	@ResponseBody
	public Map<String, Object> getPortalConfigJsonData(PageParameter pageParameter, HttpServletRequest request, String appId,String orgIdentity) {

		// Builds the paged search for the configuration grid. The filter comes from the "param" or
		// "keyWord" request values.
		QueryReqBean<SysThemesSkinsPortlet> queryReqBean = new QueryReqBean<SysThemesSkinsPortlet>();
		queryReqBean.setPageParameter(pageParameter);
		Map<String, Object> map = new HashMap<String, Object>();
		// Both values are JSON forms of SysThemesSkinsPortlet. keyWord is parsed second, so when
		// both are present its filter replaces the one from param.
		String json = ServletRequestUtils.getStringParameter(request, "param", "");
		String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");

		SysThemesSkinsPortlet param = null;
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		QueryRespBean<SysThemesSkinsPortlet> result = null;
		if (json != null && !"".equals(json)) {
			param = JsonHelper.getInstance().readValue(json, dateFormat,
					new TypeReference<SysThemesSkinsPortlet>() {});
			// appId and orgIdentity from the request always override any values inside the JSON
			// filter.
			param.setAppId(appId);
			param.setOrgIdentity(orgIdentity);
			queryReqBean.setSearchParams(param);
		}
		if (keyWord != null && !"".equals(keyWord)) {
			param = JsonHelper.getInstance().readValue(keyWord, dateFormat,
					new TypeReference<SysThemesSkinsPortlet>() {});
			param.setAppId(appId);
			param.setOrgIdentity(orgIdentity);
			queryReqBean.setSearchParams(param);
		}
			
		try {
		    // With no filter supplied, the search is still limited to the given appId and
		    // orgIdentity.
		    if (param == null) {
		    param = new SysThemesSkinsPortlet();
			param.setAppId(appId);
			param.setOrgIdentity(orgIdentity);
			queryReqBean.setSearchParams(param);
		    }
			result = searchByPage(queryReqBean);
			if (result != null && result.getResult() != null) {
				//这里新增处理角色用户名的显示 
				SysRole sysRole = null;
				// For role and user rows, the resourceId field is overwritten with the display
				// name. For example, a type "1" row with id r1 whose role name is "Admins" is
				// returned with resourceId "Admins". If the lookup gives null or an empty name,
				// the raw id stays.
				for(int r=0;r<result.getResult().size();r++) {
					String resourceType = result.getResult().get(r).getResourceType();
		    		String resourceId = "";
		    		String resourceName = "";
		    		if("1".equals(resourceType)) {//角色
		    			resourceId =result.getResult().get(r).getResourceId();
			    		resourceName = sysRoleApi.getSysRoleNameById(resourceId);
		    		} else if("2".equals(resourceType)) {//用户
		    			resourceId =result.getResult().get(r).getResourceId();
		    			resourceName = sysUserApi.getSysUserNameById(resourceId);
		    		}
		    		if(resourceName != null && !"".equals(resourceName)) {//等于空保持不变
		    			result.getResult().get(r).setResourceId(resourceName);
		    		}
				}
			}
		} catch (Exception ex) {
			// Any failure, including the RuntimeException from searchByPage, returns an empty map
			// without the paging keys.
			LOGGER.error(ex.getMessage());
			ex.printStackTrace();
			return map;
		}
		// The grid response holds the total record count, the current page, the page count and the
		// rows.
		map.put("records", result.getPageParameter().getTotalCount());
		map.put("page", result.getPageParameter().getPage());
		map.put("total", result.getPageParameter().getTotalPage());
		map.put("rows", result.getResult());
		return map;
	}

	/**
	 * 编辑查看
	 * 
	 * @param request
	 * @param id
	 * @param appId
	 * @return
	 */
	@RequestMapping("/toGetPortalConfigEdit")
	public ModelAndView getPortalConfigEdit(HttpServletRequest request, String id, String appId,String orgIdentity) {
		ModelAndView mv = new ModelAndView();
		String username = SessionHelper.getLoginName(request);
		// The admin flag is derived from the session's login name and is only handed to the view.
		Boolean isAdmin = SecurityUtil.isAdministrator(username);
		mv.addObject("isAdmin", isAdmin);
		
		// A non-blank id edits an existing record. get throws if the remote call fails, so model
		// is not null on failure.
		if (id != null && id.trim().length() > 0) {
			SysThemesSkinsPortlet model = get(id);
			mv.addObject("portletName", model.getPortletName());
			mv.addObject("portletCode", model.getPortletCode());
			mv.addObject("orderBy", model.getOrderBy());
			// A role record fills ruleId and roleName, and a user record fills userId and
			// userName. The other name key is left unset in each branch.
			if ("1".equals(model.getResourceType())) {// 角色
				mv.addObject("ruleId", model.getResourceId() == null ? "" : model.getResourceId());
				SysRole role = sysRoleApi.getSysRoleById(model.getResourceId());
				mv.addObject("roleName", role == null ? "": (role.getRoleName() == null ? "" : role.getRoleName()));
				mv.addObject("userId", "");
			} else if("2".equals(model.getResourceType())){// 用户
				mv.addObject("ruleId", "");
				mv.addObject("userId", model.getResourceId() == null ? "": model.getResourceId());
				mv.addObject("userName", sysUserApi.getSysUserNameById(model.getResourceId()));// 用id获取用户姓名
			} else {
				mv.addObject("ruleId", "");
			    mv.addObject("userId", "");
			}
			mv.addObject("memo", model.getMemo() == null ? "" : model.getMemo());
			mv.addObject("resourceType", model.getResourceType());
			mv.addObject("isDefault", model.getIsDefault());
		} else {// 新增
			mv.addObject("portletName", "");
			mv.addObject("portletCode", "");
			mv.addObject("ruleId", "");
			mv.addObject("userId", "");
			mv.addObject("memo", "");
			mv.addObject("roleName", "");
			mv.addObject("userName", "");
			mv.addObject("resourceType", "1");
			mv.addObject("isDefault", "0");
			
			// 查询orderBy
			SysThemesSkinsPortlet sysThemesSkinsPortlet = new SysThemesSkinsPortlet();
			// The suggested order number for a new record comes from the remote service, called
			// with an empty record. Any non-200 reply falls back to "10".
			ResponseMsg<Integer> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleothemesskins") + "/api/themes/systhemesskinsportlet/SysThemesSkinsPortletRest/getSysThemesSkinsPortletsNoCondition/v1",sysThemesSkinsPortlet,new GenericType<ResponseMsg<Integer>>() {});
			if(responseMsg.getRetCode().equals("200")) {
				mv.addObject("orderBy", responseMsg.getResponseBody().toString());
			}else {
				mv.addObject("orderBy", "10");
			}
			
		}
		// A new record gets id "", so saving the form takes the insert path, which checks for a
		// blank id.
		mv.addObject("id", id == null ? "" : id);
		mv.addObject("appId", appId);
	    mv.addObject("orgIdentity", orgIdentity);

		mv.setViewName("ixrano/platform6/portal/portlet/portletConfig_edit");
		return mv;
	}

	@RequestMapping(value = "/toSavePortletConfig", method = RequestMethod.POST)
	@ResponseBody
	public String toSavePortletConfig(HttpSession session, String data)
			throws JsonParseException, JsonMappingException, IOException {

		ObjectMapper objectMapper = new ObjectMapper();
		// The request body is a flat JSON object of string values.
		Map<String, String> map = objectMapper.readValue(data, new TypeReference<Map<String, String>>() {});
		SysThemesSkinsPortlet model = new SysThemesSkinsPortlet();
		model.setId(map.get("id"));
		model.setResourceId(map.get("resourceId"));
		model.setResourceType(map.get("resourceType"));
		// The name is read from the key "portleName", so the client must send that exact key.
		model.setPortletName(map.get("portleName"));
		model.setPortletCode(map.get("portletCode"));
		model.setMemo(map.get("memo"));
		model.setAppId(map.get("appId"));
		model.setOrgIdentity(map.get("orgIdentity"));
		model.setIsDefault(map.get("isDefault"));// 默认标识
		// A missing or blank orderBy becomes 0. A non-numeric value throws NumberFormatException
		// out of the handler.
		int orderBy = Integer.parseInt(map.get("orderBy") != null && map.get("orderBy").trim().length() > 0? map.get("orderBy") : "0");
		model.setOrderBy(orderBy);
		
		// 更新其他门户默认设置
		updateOtherDefalut(model);
		// Default clearing runs before the write, so the record written here is not among those it
		// resets. A blank id inserts the record and returns the service's new id. Any other id
		// updates the record and echoes the id back.
		if (model.getId() != null && model.getId().trim().length() != 0) {
			updatePortletConfig(model);
			return model.getId();
		}
		return savePortletConfig(model);
	}

	/**
	 * Acts only on default user or role records. Public defaults are never cleared here. The
	 * incoming model itself is the query condition, and every record returned is set to "0" and
	 * updated with its other returned fields.
	 */
	private void updateOtherDefalut(SysThemesSkinsPortlet model) {
		if (("1").equals(model.getIsDefault()) && ("2".equals(model.getResourceType()) || ("1".equals(model.getResourceType())))) {
			List<SysThemesSkinsPortlet> lists = getPortletConfigByCondition(model);
			for (SysThemesSkinsPortlet data : lists) {
				data.setIsDefault("0");
				updatePortletConfig(data);
			}
		}
	}

	// 布局代码框
	@RequestMapping("/toSavePortalConfigDesignContent")
	@ResponseBody
	public String savePortletConfigContent(String id, String content, String portletName, String orderBy) {
		// Replaces the content and name of an existing record. A blank orderBy keeps the stored
		// order, and a non-numeric one throws NumberFormatException.
		SysThemesSkinsPortlet model = get(id);
		model.setContent(content);
		model.setPortletName(portletName);
		if (StringUtils.isNotBlank(orderBy))
			model.setOrderBy(Integer.parseInt(orderBy));
		updatePortletConfig(model);
		return "";
	}

	// 删除门户配置
	@RequestMapping(value = "/toDeletePortletConfig", method = RequestMethod.POST)
	@ResponseBody
	public String toDeletePortletConfig(String data) {
		// Ids are comma-separated and deleted one at a time. A failed delete throws and stops the
		// loop, and earlier deletions stay done.
		ArrayList<String> ids = UtilString.split(data, ",");
		for (String id : ids) {
			delete(id);
		}
		return "";
	}

	/**
	 * 门户配置设计
	 * 
	 * @param session
	 * @param langcode
	 * @param id
	 * @param resourceType
	 * @param isPortal
	 * @param appId
	 * @return
	 */
	@RequestMapping("/toGetPortalConfigDesign")
	public ModelAndView getPortalConfigDesign(HttpSession session,
			@CookieValue(value = "P_L_CODE", defaultValue = "zh_CN")String langcode, String id, String resourceType, String isPortal, String appId) {
		// The session must hold CURRENT_ORG_IDENTITY, because toString is called on it directly.
		String orgId = session.getAttribute("CURRENT_ORG_IDENTITY").toString();
		ModelAndView mv = new ModelAndView();
		SysThemesSkinsPortlet model = get(id);
		mv.addObject("id", id == null ? "" : id);
		mv.addObject("resourceType", model.getResourceType() == null ? "" : model.getResourceType());
		mv.addObject("portletName", model.getPortletName() == null ? "" : model.getPortletName());
		mv.addObject("orgId", orgId);
		mv.addObject("isPortal", isPortal);
		
		// 当前配置的排序号
		String orderBy = "";
		// The record's own order number is shown when present. Otherwise one is fetched from the
		// remote service by the record's resource id, and a non-200 reply leaves orderBy unset.
		if(model.getOrderBy() != null && !"".equals(model.getOrderBy())) {
			orderBy = model.getOrderBy().toString();
		}
		
		// 配置的资源id
		String uid = model.getResourceId();
		// 没有排序号时按资源id查询
		if(orderBy != null && !"".equals(orderBy)) {
			mv.addObject("orderBy", orderBy);
		} else {
			ResponseMsg<Integer> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleothemesskins") + "/api/themes/systhemesskinsportlet/SysThemesSkinsPortletRest/getSysThemesSkinsPortletsByCurrentUserId/v1",uid,new GenericType<ResponseMsg<Integer>>() {});
		    if(responseMsg.getRetCode().equals("200")) {
		        mv.addObject("orderBy", responseMsg.getResponseBody().toString());
		    }
		}
		
		List<MenuPortletDto> portlets = null;
		// A missing appId falls back to this system's id.
		if (appId == null)
			appId = RestClientConfig.systemid;
		
		// Portal mode adds the authorize() step to the portlet query. Boolean.parseBoolean accepts
		// "true" in any letter case; anything else, including null, means false.
		if (Boolean.parseBoolean(isPortal)) {
			portlets = portletAPI.builder().orgIndentity(orgId).appId(appId).langCode(langcode).orderBy().authorize().listPortlets();
		} else {
			portlets = portletAPI.builder().orgIndentity(orgId).appId(appId).langCode(langcode).orderBy().listPortlets();
		}
		mv.addObject("portletComponetContent", getPortletComponetContent(portlets));
		
		// An explicit resourceType parameter takes priority over the record's type, and only "2"
		// counts. Outside portal mode the delete control is always shown, but the disabled
		// attribute still follows the type. For example, isPortal false with a type "1" record
		// gives isDisplayDelete true and disabled "disabled".
		boolean isDisplayDelete = "2".equals(resourceType == null ? model.getResourceType() : resourceType);
		if (!Boolean.valueOf(isPortal)) 
			mv.addObject("isDisplayDelete", true);
		else
			mv.addObject("isDisplayDelete", isDisplayDelete);
		
		mv.addObject("disabled", isDisplayDelete ? "" : "disabled");
		mv.addObject("isPortal", Boolean.valueOf(isPortal));
		
		// Restore is offered only in portal mode, for a user record that has a systemDefinedId.
		// Such records are the copies made by setDefaultPortletConfig.
		if (Boolean.valueOf(isPortal)) {
			if ("2".equals(model.getResourceType()) && model.getSystemDefinedId() != null) {
				mv.addObject("isRestDefault", true);
			} else {
				mv.addObject("isRestDefault", false);
			}
		} else {
			mv.addObject("isRestDefault", false);
		}
		
		mv.setViewName("avicit/platform6/portal/portlet/portletConfigDesigner");
		return mv;
	}

	// 获取到布局内容
	@RequestMapping("/toGetPortalConfigDesignContent")
	@ResponseBody
	public String getPortletConfigContent(String id) {
		// The tip is returned when the record is null or has no content.
		String tip ="<div class=\"layoutTip\">拖动布局到此区域</div>";
		SysThemesSkinsPortlet model = get(id);
		if (model != null) 
			return model.getContent() == null ? tip : model.getContent();
		return tip;
	}

	// 设置为默认
	@RequestMapping("/toSetDefaultPortletConfig")
	@ResponseBody
	public String setDefaultPortletConfig(HttpSession session, HttpServletRequest request, String id, String content) {
		// A user-type record is made the default in place, and the content parameter is not used
		// in that branch. A role or public record is left unchanged; instead a user-owned default
		// copy is saved with the submitted content and systemDefinedId set to the source id.
		SysThemesSkinsPortlet model = get(id);
		if (!model.getResourceType().equals("0") && !model.getResourceType().equals("1")) {// 类型既不是0也不是角色
			resetDefaultPortletConfig(request);
			model.setIsDefault("1");
			updatePortletConfig(model);
		} else {
			// The current user's defaults are cleared before the copy is saved, so the new copy is
			// not reset.
			resetDefaultPortletConfig(request);
			SysThemesSkinsPortlet resultModel = new SysThemesSkinsPortlet();
			resultModel.setIsDefault("1");
			resultModel.setResourceType("2");
			resultModel.setOrderBy(model.getOrderBy());
			resultModel.setContent(content);
			resultModel.setPortletName(model.getPortletName());
			resultModel.setPortletCode(model.getPortletCode());
			resultModel.setResourceId(SessionHelper.getLoginSysUserId(request));
			resultModel.setSystemDefinedId(model.getId());
			resultModel.setMemo(model.getMemo());
			resultModel.setAppId(RestClientConfig.systemid);
			resultModel.setOrgIdentity(session.getAttribute("CURRENT_ORG_IDENTITY").toString());
			savePortletConfig(resultModel);
		}
		return "";
	}

	// 设置为默认恢复
	@RequestMapping("/toRestDefaultPortletConfig")
	@ResponseBody
	public Map<String, String> restDefaultPortletConfig(HttpServletRequest request, String id) {
		// Loads the copy and then its source through systemDefinedId. It returns the source id and
		// name so the page can switch back, and only after that deletes the copy.
		SysThemesSkinsPortlet model = get(id);
		SysThemesSkinsPortlet defaultModel = get(model.getSystemDefinedId());
		Map<String, String> map = new HashMap<>();
		map.put("id", model.getSystemDefinedId());
		map.put("portletName", defaultModel.getPortletName());
		delete(id);
		return map;
	}

	/**
	 * Finds the current user's default user-type records without an appId limit. Each one gets an
	 * update carrying only its id, isDefault "0" and its name.
	 */
	private void resetDefaultPortletConfig(HttpServletRequest request) {
		String userId = SessionHelper.getLoginSysUserId(request);// 获取当前登录用户id
		SysThemesSkinsPortlet condition = new SysThemesSkinsPortlet();
		condition.setResourceId(userId);
		condition.setIsDefault("1");
		condition.setResourceType("2");
		List<SysThemesSkinsPortlet> results = getPortletConfigByCondition(condition);
		for (SysThemesSkinsPortlet result : results) {
			SysThemesSkinsPortlet model = new SysThemesSkinsPortlet();
			model.setId(result.getId());
			model.setIsDefault("0");
			model.setPortletName(result.getPortletName());
			updatePortletConfig(model);
		}
	}

	/**
	 * Concatenates widget HTML for each non-null portlet in list order. A null or empty list
	 * yields "".
	 */
	private String getPortletComponetContent(List<MenuPortletDto> portlets) {
		StringBuffer buffer = new StringBuffer();
		if (portlets != null && portlets.size() > 0) {
			for (int i = 0; i < portlets.size(); i++) {
				MenuPortletDto portlet = portlets.get(i);
				if (portlet != null) {
					buffer.append(getPortletComponetContentHtml(portlet));
				}
			}
		}
		return buffer.toString();
	}

	private String getPortletComponetContentHtml(MenuPortletDto portlet) {
		String defaultIcon = "icon icon-wodedaiban";
		// An empty menu icon falls back to the default class. The icon is HTML-escaped before
		// being placed in the class attribute.
		String portletIcon = portlet.getMenuIcon();
		if (StringUtils.isEmpty(portletIcon)) 
			portletIcon = defaultIcon;
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("<div class=\"box box-element ui-draggable\" >\n");
		buffer.append("	<a href=\"#close\" class=\"remove label\" title=\"移除\">\n");
		buffer.append("		<i class=\"icon-trash\"></i>\n");
		buffer.append("	</a> \n");
		buffer.append("	<span class=\"drag label\" title=\"移动\">\n");
		buffer.append("		<i class=\"icon-move\"></i>\n");
		buffer.append("	</span>\n");
		buffer.append("	<a hef=\"javascript:void(0);\" class=\"setting label\" title=\"设置\">\n");
		buffer.append("		<i class=\"icon-setting-1\"></i>\n");
		buffer.append("	</a>  \n");
		buffer.append("  <div title=\"" + portlet.getMenuName() + "\" class=\"preview\">").append(portlet.getMenuName()).append("</div>\n");
		buffer.append("	   <div class=\"view\">\n");
		buffer.append("		 <div class=\"guider\" style=\"width:100%;\">\n");
		if (portlet.getShowTitle() != null && portlet.getShowTitle().equals("0")) 
		    buffer.append("			<div class=\"g-title\" style=\"display:none;\" _showTitle=\"0\">\n");
		else
			buffer.append("			<div class=\"g-title\" _showTitle=\"1\">\n");
		
		buffer.append("				<div class=\"l\"><i class=\"" + HtmlUtils.htmlEscape(portletIcon) + "\"></i>").append(portlet.getMenuName()).append("</div>\n");
		buffer.append("				<div class=\"r\">\n");
		// This single generated id links the iframe, the refresh link's data-src and both scripts,
		// so they all target the same frame.
		String iframeId = ComUtil.getId();
		buffer.append("	<a class=\"refresh-a\" href=\"javascript:void(0);\" data-src=\"").append(iframeId).append("\" >")
				.append("<i title='刷新' class=\"icon iconfont icon-shuaxin\"></i></a>\n");
		// The "more" link uses moreUrl when it is non-empty, and menuUrl otherwise.
		buffer.append("	<a class=\"more-a\" href=\"javascript:void(0);\" data-src=\"").append(StringUtils.isEmpty(portlet.getMoreUrl()) ? portlet.getMenuUrl() : portlet.getMoreUrl())
				.append("\" data-title=\"").append(portlet.getMenuName()).append("\"><i title='更多' class=\"icon iconfont icon-ziyuan\"></i></a>\n");
		        buffer.append("	</div>\n");
		buffer.append("			</div>\n");
		buffer.append("			<div class=\"cont\" style=\"height:315px;\">\n");
		buffer.append("				<iframe id=").append(iframeId).append(" src='").append(portlet.getMenuUrl()).append("'")
		.append("frameborder='0' scrolling='auto' width=\"100%\" height=\"315px;\"></iframe>\n");
		buffer.append("<script>\n")
			  .append("window.onload = createIframe; \n")
			  .append("function createIframe() { \n")
			  .append("document.getElementById('").append(iframeId).append("').src = '")
			  .append(portlet.getMenuUrl()).append("' ;\n")
			  .append("}\n")
			  .append("</script>");
		// The refresh value is in minutes and converted to milliseconds. For example, "5" gives
		// 5*60*1000 = 300000. Zero or negative values add no timer, and a non-numeric value throws
		// NumberFormatException.
		if (portlet.getRefresh()!=null) {
			int intervalValue=Integer.parseInt(portlet.getRefresh());
			if (intervalValue > 0) {
				buffer.append("<script>\n")
				.append("         setInterval(function(){\n")
				.append("                document.getElementById('").append(iframeId).append("').src = '")
				.append(portlet.getMenuUrl()).append("' ;\n")
				.append("        },")
				.append(intervalValue*60*1000)
				.append(")")
				.append("</script>");
			}
		}
		buffer.append("			</div>\n");
		buffer.append("		</div>\n");
		buffer.append("	 </div>\n");
		buffer.append("</div>\n");
		return buffer.toString();
	}

	private QueryRespBean<SysThemesSkinsPortlet> searchByPage(QueryReqBean<SysThemesSkinsPortlet> queryReqBean) {
		// The paged search is the only helper that uses the "consolerole" host. The others use
		// "consoleothemesskins".
		ResponseMsg<QueryRespBean<SysThemesSkinsPortlet>> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consolerole") + "/api/themes/systhemesskinsportlet/SysThemesSkinsPortletRest/searchByPage/v1",queryReqBean,new GenericType<ResponseMsg<QueryRespBean<SysThemesSkinsPortlet>>>() {});                            
		//查询结果
		if(responseMsg.getRetCode().equals("200")) {
			return responseMsg.getResponseBody();
		}else {
			LOGGER.error("error:" + responseMsg.getErrorDesc());
			throw new RuntimeException(responseMsg.getErrorDesc());
		}
	}
	
	private SysThemesSkinsPortlet get(String id) {
		// Fetches one record by id in the URL path. Failure throws rather than returning null, but
		// a 200 reply may still carry a null body, which getPortletConfigContent checks for.
		ResponseMsg<SysThemesSkinsPortlet> responseMsg = RestClient.doGet(RestClientConfig.getRestHost("consoleothemesskins") + "/api/themes/systhemesskinsportlet/SysThemesSkinsPortletRest/get/v1/" + id,new GenericType<ResponseMsg<SysThemesSkinsPortlet>>() {});                            
		//查询结果
		if(responseMsg.getRetCode().equals("200")) {
			return responseMsg.getResponseBody();
		}else {
			LOGGER.error("error:" + responseMsg.getErrorDesc());
			throw new RuntimeException(responseMsg.getErrorDesc());
		}
	}
	
	private String savePortletConfig(SysThemesSkinsPortlet dto) {
		// The response body is the stored record's id, which the save endpoint returns to the
		// client.
		ResponseMsg<String> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleothemesskins") + "/api/themes/systhemesskinsportlet/SysThemesSkinsPortletRest/save/v1", dto,new GenericType<ResponseMsg<String>>() {});                            
		//查询结果
		if(responseMsg.getRetCode().equals("200")) {
			return responseMsg.getResponseBody();
		}else {
			LOGGER.error("error:" + responseMsg.getErrorDesc());
			throw new RuntimeException(responseMsg.getErrorDesc());
		}
	}
	
	
	private List<SysThemesSkinsPortlet> getPortletConfigByCondition(SysThemesSkinsPortlet sysThemes) {
		// Callers use this same query both for default lookups and for finding records to reset.
		ResponseMsg<List<SysThemesSkinsPortlet>> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleothemesskins") + "/api/themes/systhemesskinsportlet/SysThemesSkinsPortletRest/getPortletConfigByCondition/v1",sysThemes,new GenericType<ResponseMsg<List<SysThemesSkinsPortlet>>>() {});                            
		//查询结果
		if(responseMsg.getRetCode().equals("200")) {
			return responseMsg.getResponseBody();
		}else {
			LOGGER.error("error:" + responseMsg.getErrorDesc());
			throw new RuntimeException(responseMsg.getErrorDesc());
		}
	}
	
	private void updatePortletConfig(SysThemesSkinsPortlet dto) {
		// A 200 reply returns nothing. Any other reply throws, which aborts the remaining steps of
		// the calling loop or handler.
		ResponseMsg<String> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("consoleothemesskins") + "/api/themes/systhemesskinsportlet/SysThemesSkinsPortletRest/update/v1", dto,new GenericType<ResponseMsg<String>>() {});                            
		//查询结果
		if(responseMsg.getRetCode().equals("200")) {
			return ;
		}else {
			LOGGER.error("error:" + responseMsg.getErrorDesc());
			throw new RuntimeException(responseMsg.getErrorDesc());
		}
	}
	
	private void delete(String id) {
		// Deletion is sent as a GET with the id in the path.
		ResponseMsg<String> responseMsg = RestClient.doGet(RestClientConfig.getRestHost("consoleothemesskins") + "/api/themes/systhemesskinsportlet/SysThemesSkinsPortletRest/delete/v1/" + id,new GenericType<ResponseMsg<String>>() {});                            
		//查询结果
		if(responseMsg.getRetCode().equals("200")) {
			return ;
		}else {
			LOGGER.error("error:" + responseMsg.getErrorDesc());
			throw new RuntimeException(responseMsg.getErrorDesc());
		}
	}
}
