/*
 * Backs the console screen that grants menu access: it renders the entry page, serves the menu
 * tree and its search to the page, and lists, grants, denies and deletes the role, department,
 * position, group and user bindings of one menu. Nearly all data comes from the sysmenu and
 * sysresource REST services through RestClient, and a failed call is rethrown by the read
 * endpoints but reported as a failure body by the write endpoints. Each later endpoint carries, as
 * its {param} path segment, the key appId-orgId-utype-langcode built by toAuthMgr. For example,
 * "1-ORG_ROOT-0-zh_CN" gives appId "1", org "ORG_ROOT", utype "0" and language "zh_CN". When utype
 * is "1", a synthetic portal-page node is added to the tree. After each successful write, a
 * RefreshPermissionEvent is posted for the app and org.
 */
package ixrano.platform6.msystem.authorization.controller;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysaccesscontrol.event.RefreshPermissionEvent;
import ixrano.platform6.api.sysmenu.MenuAPI;
import ixrano.platform6.api.sysmenu.PortletAPI;
import ixrano.platform6.api.sysmenu.dto.MenuPortletDto;
import ixrano.platform6.api.syspermissionresource.permissionanalysis.annotation.GrantSysCom;
import ixrano.platform6.api.syspermissionresource.permissionanalysis.core.support.LoaderConstant;
import ixrano.platform6.api.sysshirolog.utils.SecurityUtil;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysGroupTl;
import ixrano.platform6.api.sysuser.dto.SysPositionTl;
import ixrano.platform6.api.sysuser.dto.SysRole;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.core.component.GrantMethod;
import ixrano.platform6.core.eventbus.IxranoEvent;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.web.IxranoResponseBody;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.GenericType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.UriUtils;

/**
 * 菜单权限管理控制层
 */
@Controller
@GrantSysCom
@RequestMapping(value = "/console/authmenu")
public class MenuAuthController implements LoaderConstant {
	/**
	 * Path prefix on the sysmenu service host, used for the tree, search and portlet-page calls.
	 */
	private static final String _MENU_URL = "/api/platform6/menu";
	/**
	 * Path prefix on the sysresource service host, used for every binding read and write.
	 */
	private static final String _AUTH_URL = "/api/platform6/auth";
	/**
	 * Lists portlets through a builder when the tree expands the portal-page node or the root
	 * level.
	 */
	@Autowired
	private PortletAPI portletAPI;

	/**
	 * Used only to test whether the app and org have a console root before the grant page is
	 * shown.
	 */
	@Autowired
	private MenuAPI menuAPI;

	/**
	 * Event bus that refreshPerms posts to after each successful binding change.
	 */
	@Autowired
	private IxranoEvent ixranoEvent;

	/**
	 * 首次进入权限管理加载页面
	 * 入口函数
	 *
	 * @return
	 */
	@GrantMethod
	@RequestMapping(value = "/unified")
	public ModelAndView toDefaultAuthMgr(@RequestParam(value = "appid", required = false) String appid, HttpSession sesion,
										 @CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode) {
		// Passes an empty path param, so the utype placed in the key becomes "1" because it is not
		// "admin".
		return toAuthMgr(appid, sesion, "", langcode);
	}

	/**
	 * 首次进入权限管理加载页面 根据例如：0-12345-1拼接字符串获取权限
	 * 入口函数
	 *
	 * @param
	 * @return
	 */
	@GrantMethod
	@RequestMapping(value = "/unified/{param}")
	public ModelAndView toAuthMgr(@RequestParam(value = "appid", required = false) String appId, HttpSession sesion,
								  @PathVariable("param") String param,
								  @CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode) {
		// The module check runs first, before any session or service access.
		SecurityUtil.checkModule("/console/authmenu/unified");
		// A missing or empty appid query parameter falls back to the configured system id.
		if (StringUtils.isEmpty(appId)) {
			appId = RestClientConfig.systemid;
		}

		// Reads the org identity from the session; if the attribute is absent, toString throws a
		// NullPointerException.
		String orgId = sesion.getAttribute("CURRENT_ORG_IDENTITY").toString();

		// Any app other than "1" that has no console root for this org gets the menuAuthManager
		// view with an empty model instead of the tree page. App "1" skips this lookup.
		if(!"1".equals(appId) && menuAPI.builder().appId(appId).orgIndentity(orgId).getConsoleRoot() == null){
			ModelAndView mav = new ModelAndView();
			mav.setViewName("avicit/platform6/modules/system/sysaccesscontrol/menuAuthManager");
			return mav;
		}
		ModelAndView mav = new ModelAndView("avicit/platform6/console/authmenu/MenuAuth");
		// Builds the key that every other endpoint splits on "-". The path value "admin" maps to
		// utype "0" and anything else maps to "1". For example, app "1", org "ORG_ROOT", param "x"
		// and zh_CN give "1-ORG_ROOT-1-zh_CN". A "-" inside any part would shift the indexes.
		String param1 = Joiner.on("-").join(appId, orgId, "admin".equals(param) ? "0" : "1", langcode);
		String url = "console/authmenu/" + param1;

		mav.addObject("url", url);
		mav.addObject("appId", appId);
		mav.addObject("orgId", orgId);
		// Sets utype the same way as the key, so the page and the key agree.
		mav.addObject("utype", "admin".equals(param) ? "0" : "1");

		return mav;
	}

	/**
	 * URLFactory方法中进行异步加载子级菜单
	 *
	 * @param param
	 * @param level
	 * @param pid
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/{param}/{level}/tree")
	@ResponseBody
	@GrantMethod
	public List<Map<String, Object>> toGetConsoleMenuTree
	(@PathVariable("param") String param, @PathVariable("level") int level,
	 @RequestParam(value = "id", required = false) String pid, HttpServletRequest request) {
		List<Map<String, Object>> result = new ArrayList<>();
		String portletMenuId;
		// The synthetic portal node id is "portlet" for the top org and "portlet" plus the org
		// identity otherwise. For example, org "A1" gives "portletA1". The same rule is used where
		// the node is created, so a request to expand that node matches here.
		if ("ORG_ROOT".equals(SessionHelper.getCurrentOrgIdentity())) {
			portletMenuId = "portlet";
		} else {
			portletMenuId = "portlet" + SessionHelper.getCurrentOrgIdentity();
		}
		// Expanding the synthetic portal node lists the portlets of the app, org and language
		// taken from the key. Each portlet becomes a leaf under that node, and the method returns
		// without calling the menu service.
		if (Objects.equal(pid, portletMenuId)) {
			// 查询主菜单下的子目录 应该查询所有子表数据
			String[] params = param.split("-");
			// params[0], [1] and [3] are the appId, orgId and langcode placed by toAuthMgr.
			List<MenuPortletDto> portlets = portletAPI.builder().appId(params[0]).orgIndentity(params[1])
					.langCode(params[3]).invalid().listPortlets();
			for (MenuPortletDto dto : portlets) {
				Map<String, Object> map = new HashMap<>();
				map.put("id", dto.getId());
				map.put("text", dto.getMenuName());
				map.put("isParent", Boolean.FALSE);
				map.put("_parentId", portletMenuId);
				result.add(map);
			}
			return result;
		} else {
			// A null id means the first load, so the tree starts from the virtual root "-1" at the
			// requested level. Any node expansion forces the level to 1, so only direct children
			// are fetched.
			if (Objects.equal(pid, null)) {
				pid = "-1";
			} else {
				level = 1;
			}

			// 去rest应用获取数据
			String url = RestClientConfig.getRestHost("sysmenu") + _MENU_URL + "/getMenuTreeByPid/" + level + "/" + UriUtils.encodePathSegment(pid, "UTF-8") + "/" + UriUtils.encodePathSegment(param, "UTF-8") + "/v1";
			ResponseMsg<List<Map<String, Object>>> responseMsg = RestClient.<List<Map<String, Object>>>doGet(url,
					new GenericType<ResponseMsg<List<Map<String, Object>>>>() {
					});
			// A non-200 reply is not thrown; result stays empty, and the later steps still run on
			// the empty list.
			if (responseMsg.getRetCode().equals("200")) {
				result = responseMsg.getResponseBody();
			}
			// 过滤停用或隐藏的菜单
			List<Map<String, Object>> newResult = new ArrayList<>();
			// Only the top-level entries of the reply are screened here. Nested children are left
			// as returned, unlike filterData, which recurses.
			for (Map<String, Object> data : result) {
				String menuStatus = (String) data.get("menuStatus");
				String isShow = (String) data.get("isShow");
				// A menu is kept unless menuStatus is "0" or isShow is "1". A missing value passes
				// both tests and is kept.
				if (!"0".equals(menuStatus) && !"1".equals(isShow)){
					newResult.add(data);
				}
			}
			result = newResult;

			String[] params = param.split("-");
			// The portal node is added only for utype "1" and only on the root load. Admin keys
			// ("0") never show it.
			if (Objects.equal("1", params[2]) && Objects.equal(pid, "-1")) {
				// 查询主菜单下的子目录 应该查询所有子表数据
				List<MenuPortletDto> portlets = portletAPI.builder().appId(params[0]).orgIndentity(params[1])
						.langCode(params[3]).invalid().listPortlets();
				// The node is inserted only if portlets exist and exactly one root menu survived
				// filtering, because it must hang under that single root.
				if (portlets.size() > 0 && result.size() == 1) {
					Map<String, Object> rootMenu = result.get(0);
					Object subObject = rootMenu.get("children");
					if (!Objects.equal(subObject, null)) {
						// An unchecked cast: a non-List children value would throw
						// ClassCastException here.
						List<Object> subMenus = (List<Object>) subObject;
						Map<String, Object> portletMenu = new HashMap<>();
						// 判断当前登录组织，如果是顶级组织则portletMenu的id等于根节点id
						// 如果不是则portletMenu的id等于根节点id+组织认证id
						if ("ORG_ROOT".equals(SessionHelper.getCurrentOrgIdentity())) {
							portletMenu.put("id", "portlet");
						} else {
							portletMenu.put("id",
									"portlet" + SessionHelper.getCurrentOrgIdentity());
						}
						portletMenu.put("text", "门户小页");
						portletMenu.put("isParent", Boolean.TRUE);
						// Parents the node to the root menu, and isParent TRUE lets the client
						// expand it, which comes back through the pid match above.
						portletMenu.put("_parentId", rootMenu.get("id"));
						// Inserting at index 0 places the portal node before every other child of
						// the root.
						subMenus.add(0, portletMenu);
					}
				}
			}
			return result;
		}
	}

	/**
	 * 深度优先搜索，深层次bean在深层次需要过滤
	 *
	 * @param result
	 */
	private void filterData(List<Map<String, Object>> result) {
		// Removal goes through the iterator, so deleting during the walk does not throw
		// ConcurrentModificationException. Every list passed in, including the nested children,
		// must therefore be mutable.
		Iterator<Map<String, Object>> it = result.iterator();
		while (it.hasNext()){
			Map<String, Object> next = it.next();
			String menuStatus = (String) next.get("menuStatus");
			String isShow = (String) next.get("isShow");
			// Uses the same hide rule as the tree endpoint, menuStatus "0" or isShow "1". A
			// removed node's subtree is dropped without being visited.
			if ("0".equals(menuStatus) || "1".equals(isShow)){
				it.remove();
			}else {
				Object obj = next.get("children");
				if (obj!=null){
					List<Map<String, Object>> chidren = (List<Map<String, Object>>) obj;
					// Only kept nodes are descended into, so the filter applies depth-first to
					// every level of the search result.
					filterData(chidren);
				}
			}
		}
	}

	/**
	 * 搜索菜单树
	 *
	 * @param param       ： 0-0-0-zh_CN 类似此种类型 权限控制标志
	 * @param searchText  ：搜索关键字
	 * @param request
	 */
	@RequestMapping(value = "/{param}/search")
	@ResponseBody
	public List<Map<String, Object>> toSearchMenuTree(@PathVariable("param") String param,
													  @RequestParam(required = true, value = "search_text") String searchText, HttpServletRequest request) {
		List<Map<String, Object>> result = new ArrayList<>();
		// searchText goes as the POST body rather than in the path, so it needs no encoding. Only
		// param is encoded.
		String restUrl = RestClientConfig.getRestHost("sysmenu") + _MENU_URL + "/searchMenuTree/" + UriUtils.encodePathSegment(param, "UTF-8") + "/v1";

		ResponseMsg<Map<String, Map<String, Object>>> responseMsg = RestClient.<Map<String, Map<String, Object>>>doPost(restUrl, searchText,
				new GenericType<ResponseMsg<Map<String, Map<String, Object>>>>() {
				});
		if (responseMsg.getRetCode().equals("200")) {
			// 取键为-1的根节点
			Map<String, Object> node = responseMsg.getResponseBody().get("-1");
			if (node != null) {
				result.add(node);
			}
			// 过滤停用或隐藏的菜单
			filterData(result);
			// 查询主菜单下的子目录 应该查询所有子表数据
			String[] params = param.split("-");
			// Portlet pages are searched only for utype "1". One page of up to 1000 portlets whose
			// menuName matches the search text is requested with opt "1".
			if (Objects.equal("1", params[2])) {
				PageParameter pageParameter = new PageParameter(1, 1000);
				QueryReqBean<Map<String, String>> queryReqBean = new QueryReqBean<Map<String, String>>();
				queryReqBean.setPageParameter(pageParameter);
				Map<String, String> map1 = new HashMap<>();
				map1.put("opt", "1");
				map1.put("menuName", searchText);
				queryReqBean.setSearchParams(map1);
				restUrl = RestClientConfig.getRestHost("sysmenu") + _MENU_URL + "/getPortletsByPage/" + UriUtils.encodePathSegment(param, "UTF-8") + "/v1";
				ResponseMsg<QueryRespBean<Map<String, Object>>> responseMsg1 = RestClient
						.<QueryRespBean<Map<String, Object>>>doPost(restUrl, queryReqBean,
								new GenericType<ResponseMsg<QueryRespBean<Map<String, Object>>>>() {
								});
				// Unlike the menu call, which leaves the result empty on failure, a failed portlet
				// call throws with the service's error text.
				if (responseMsg1.getRetCode().equals("200")) {
					List<Map<String, Object>> portlets = responseMsg1.getResponseBody().getResult().getResult();
					if (portlets.size() > 0) {
						// result holds zero or one node here. When the menu root is missing or was
						// filtered out, a synthetic root with id "1" is built to hold the portal
						// node, so matching portlets still appear.
						if (result.size() != 1) {
							Map<String, Object> root = Maps.newHashMapWithExpectedSize(7);
							root.put("id", "1");
							root.put("text", "前台菜单树");
							root.put("isParent", Boolean.TRUE);
							root.put("open", Boolean.TRUE);
							root.put("_parentId", "-1");
							Map<String, Object> portletRoot = Maps.newHashMapWithExpectedSize(7);
							// 判断当前登录组织，如果是顶级组织则portletMenu的id等于根节点id
							// 如果不是则portletMenu的id等于根节点id+组织认证id
							if ("ORG_ROOT".equals(SessionHelper.getCurrentOrgIdentity())) {
								portletRoot.put("id", "portlet");
							} else {
								portletRoot.put("id",
										"portlet" + SessionHelper.getCurrentOrgIdentity());
							}
							portletRoot.put("text", "门户小页");
							portletRoot.put("isParent", Boolean.TRUE);
							portletRoot.put("open", Boolean.TRUE);
							portletRoot.put("_parentId", "1");
							for (Map<String, Object> portlet : portlets) {
								// Copies menuName into text, the label key used by the other tree
								// nodes. The portlet maps from the reply are changed in place.
								portlet.put("text", portlet.get("menuName"));
							}
							portletRoot.put("children", portlets);
							// children is set to an array here, but to a List in the other branch.
							root.put("children", new Map[]{portletRoot});
							result.add(root);
						} else {
							// When one menu root exists, the portal node is inserted first among
							// its children, as in the tree endpoint, but already open and holding
							// the matched portlets.
							Map<String, Object> rootMenu = result.get(0);
							Object subObject = rootMenu.get("children");
							if (!Objects.equal(subObject, null)) {
								List<Object> subMenus = (List<Object>) subObject;
								Map<String, Object> portletMenu = new HashMap<>();
								// 判断当前登录组织，如果是顶级组织则portletMenu的id等于根节点id
								// 如果不是则portletMenu的id等于根节点id+组织认证id
								if ("ORG_ROOT".equals(SessionHelper.getCurrentOrgIdentity())) {
									portletMenu.put("id", "portlet");
								} else {
									portletMenu.put("id",
											"portlet" + SessionHelper.getCurrentOrgIdentity());
								}
								portletMenu.put("text", "门户小页");
								portletMenu.put("isParent", Boolean.TRUE);
								portletMenu.put("_parentId", rootMenu.get("id"));
								for (Map<String, Object> portlet : portlets) {
									portlet.put("text", portlet.get("menuName"));
								}
								portletMenu.put("open", Boolean.TRUE);
								portletMenu.put("children", portlets);
								subMenus.add(0, portletMenu);
							}
						}
					}
				} else {
					throw new RuntimeException(responseMsg1.getErrorDesc());
				}
			}
		} else {
			// A non-200 menu search throws the service's error description instead of returning an
			// empty tree.
			throw new RuntimeException(responseMsg.getErrorDesc());
		}
		return result;
	}

	/**
	 * 得到角色的权限信息
	 *
	 * @return
	 */
	@RequestMapping(value = "/{param}/R/list")
	@ResponseBody
	public List<Map<String, Object>> toGetRoleAuth(@RequestParam(required = true, value = "menuId") String menuId,
												   @RequestParam(required = false, value = "keyWord") String key) {
		// menuId is concatenated without encoding. The R segment selects role bindings, and the D,
		// P, G and U endpoints differ only in that letter and in the lookup below.
		String restUrl = RestClientConfig.getRestHost("sysresource") + _AUTH_URL + "/authrdugp/"
				+ menuId + "/R/v1";
		ResponseMsg<List<Map<String, Object>>> responseMsg = RestClient.<List<Map<String, Object>>>doGet(restUrl,
				new GenericType<ResponseMsg<List<Map<String, Object>>>>() {
				});
		if (!Objects.equal("200", responseMsg.getRetCode())) {
			throw new RuntimeException(responseMsg.getErrorDesc());
		}
		// A null or empty keyword sets isKey to true, so the filter keeps every binding.
		final boolean isKey = org.apache.commons.lang3.StringUtils.isEmpty(key);
		// transform and filter are lazy and run once per element when toList iterates. Each
		// binding map from the reply is changed in place, gaining a name and a desc.
		FluentIterable<Map<String, Object>> fluentIterable = FluentIterable
				.from(responseMsg.getResponseBody()).transform(new Function<Map<String, Object>, Map<String, Object>>() {

					/* (non-Javadoc)
                     * @see com.google.common.base.Function#apply(java.lang.Object)
                     */
					public Map<String, Object> apply(Map<String, Object> input) {
						// sysRoleLoader is not declared here, so it is inherited from
						// LoaderConstant. The binding's tid field is the role id, and a missing
						// tid throws a NullPointerException.
						SysRole sysRole = sysRoleLoader.getSysRoleById(input.get("tid").toString());
						if (Objects.equal(sysRole, null)) {
							// An unknown role gets a placeholder name, so the filter below can
							// recognise it.
							input.put("name", "无效的角色");
							return input;
						}
						input.put("name", sysRole.getRoleName());
						input.put("desc", sysRole.getDesc());
						return input;
					}
				})
				.filter(new com.google.common.base.Predicate<Map<String, Object>>() {
					@Override
					public boolean apply(Map<String, Object> input) {
						// The keyword test is a case-sensitive substring match. Role bindings
						// whose role was not found are dropped even without a keyword.
						return (isKey || input.get("name").toString().contains(key))&& !org.apache.commons.lang3.StringUtils.equals(input.get("name").toString(),"无效的角色");
					}
				});
		return fluentIterable.toList();
	}

	/**
	 * 得到部门的权限信息
	 *
	 * @return
	 */
	@RequestMapping(value = "/{param}/D/list")
	@ResponseBody
	public List<Map<String, Object>> toGetDeptAuth(@RequestParam(required = true, value = "menuId") String menuId,
												   @RequestParam(required = false, value = "keyWord") String key) {
		String restUrl = RestClientConfig.getRestHost("sysresource") + _AUTH_URL + "/authrdugp/"
				+ menuId + "/D/v1";
		ResponseMsg<List<Map<String, Object>>> responseMsg = RestClient.<List<Map<String, Object>>>doGet(restUrl,
				new GenericType<ResponseMsg<List<Map<String, Object>>>>() {
				});
		if (!Objects.equal("200", responseMsg.getRetCode())) {
			throw new RuntimeException(responseMsg.getErrorDesc());
		}
		final boolean isKey = org.apache.commons.lang3.StringUtils.isEmpty(key);
		FluentIterable<Map<String, Object>> fluentIterable = FluentIterable
				.from(responseMsg.getResponseBody()).transform(new Function<Map<String, Object>, Map<String, Object>>() {

					/* (non-Javadoc)
                     * @see com.google.common.base.Function#apply(java.lang.Object)
                     */
					public Map<String, Object> apply(Map<String, Object> input) {
						// Existence is checked by dept id. The displayed name is then resolved
						// separately, in the session's current language.
						SysDept sysDept = sysDeptLoader.getSysDeptBySysDeptId(input.get("tid").toString());
						if (Objects.equal(sysDept, null)) {
							// Unlike the role list, bindings to unknown departments stay in the
							// result under this placeholder name and are matched against the
							// keyword like any other name.
							input.put("name", "无效的部门");
							return input;
						}
						// The tid is read again to fetch the name in the session's language, while
						// code comes from the dept object already loaded.
						input.put("name", sysDeptLoader.getSysDeptNameBySysDeptId(input.get("tid").toString(), SessionHelper.getCurrentLanguageCode()));
						input.put("code", sysDept.getDeptCode());
						return input;
					}
				}).filter(new com.google.common.base.Predicate<Map<String, Object>>() {
					@Override
					public boolean apply(Map<String, Object> input) {
						return isKey || input.get("name").toString().contains(key);
					}
				});
		return fluentIterable.toList();
	}

	/**
	 * 得到岗位的权限信息
	 *
	 * @return
	 */
	@RequestMapping(value = "/{param}/P/list")
	@ResponseBody
	public List<Map<String, Object>> toGetPositionAuth(@RequestParam(required = true, value = "menuId") String menuId,
													   @RequestParam(required = false, value = "keyWord") String key) {
		String restUrl = RestClientConfig.getRestHost("sysresource") + _AUTH_URL + "/authrdugp/"
				+ menuId + "/P/v1";
		ResponseMsg<List<Map<String, Object>>> responseMsg = RestClient.<List<Map<String, Object>>>doGet(restUrl,
				new GenericType<ResponseMsg<List<Map<String, Object>>>>() {
				});
		if (!Objects.equal("200", responseMsg.getRetCode())) {
			throw new RuntimeException(responseMsg.getErrorDesc());
		}
		final boolean isKey = org.apache.commons.lang3.StringUtils.isEmpty(key);
		FluentIterable<Map<String, Object>> fluentIterable = FluentIterable
				.from(responseMsg.getResponseBody()).transform(new Function<Map<String, Object>, Map<String, Object>>() {

					/* (non-Javadoc)
                     * @see com.google.common.base.Function#apply(java.lang.Object)
                     */
					public Map<String, Object> apply(Map<String, Object> input) {
						// Looks up the position without a language code. The shown code never
						// fixes which translation is returned.
						SysPositionTl sysPosition = sysPositionLoader
								.getSysPositionTlWithoutLanguageCode(input.get("tid").toString());
						if (Objects.equal(sysPosition, null)) {
							input.put("name", "无效的岗位");
							return input;
						}
						input.put("name", sysPosition.getPositionName());
						// desc is filled with the position name too, so the name and desc columns
						// show the same text.
						input.put("desc", sysPosition.getPositionName());
						return input;
					}
				}).filter(new com.google.common.base.Predicate<Map<String, Object>>() {
					@Override
					public boolean apply(Map<String, Object> input) {
						return isKey || input.get("name").toString().contains(key);
					}
				});
		return fluentIterable.toList();
	}

	/**
	 * 得到组的权限信息
	 *
	 * @return
	 */
	@RequestMapping(value = "/{param}/G/list")
	@ResponseBody
	public List<Map<String, Object>> toGetGroupAuth(@RequestParam(required = true, value = "menuId") String menuId,
													@RequestParam(required = false, value = "keyWord") String key) {
		String restUrl = RestClientConfig.getRestHost("sysresource") + _AUTH_URL + "/authrdugp/"
				+ menuId + "/G/v1";
		ResponseMsg<List<Map<String, Object>>> responseMsg = RestClient.<List<Map<String, Object>>>doGet(restUrl,
				new GenericType<ResponseMsg<List<Map<String, Object>>>>() {
				});
		if (!Objects.equal("200", responseMsg.getRetCode())) {
			throw new RuntimeException(responseMsg.getErrorDesc());
		}
		final boolean isKey = org.apache.commons.lang3.StringUtils.isEmpty(key);
		FluentIterable<Map<String, Object>> fluentIterable = FluentIterable
				.from(responseMsg.getResponseBody()).transform(new Function<Map<String, Object>, Map<String, Object>>() {

					/* (non-Javadoc)
                     * @see com.google.common.base.Function#apply(java.lang.Object)
                     */
					public Map<String, Object> apply(Map<String, Object> input) {
						// Looks up the group without a language code, like the position lookup. An
						// unknown group keeps its binding under the placeholder name.
						SysGroupTl sysGroup = sysGroupLoader.getSysGroupTlWithoutLanguageCode(input.get("tid").toString());
						if (Objects.equal(sysGroup, null)) {
							input.put("name", "无效的群组");
							return input;
						}
						input.put("name", sysGroup.getGroupName());
						input.put("desc", sysGroup.getGroupDesc());
						return input;
					}
				}).filter(new com.google.common.base.Predicate<Map<String, Object>>() {
					@Override
					public boolean apply(Map<String, Object> input) {
						return isKey || input.get("name").toString().contains(key);
					}
				});
		return fluentIterable.toList();
	}

	/**
	 * 得到用户的权限信息
	 *
	 * @return
	 */
	@RequestMapping(value = "/{param}/U/list")
	@ResponseBody
	public List<Map<String, Object>> toGetUserAuth(@RequestParam(required = true, value = "menuId") String menuId,
												   @RequestParam(required = false, value = "keyWord") String key) {
		String restUrl = RestClientConfig.getRestHost("sysresource") + _AUTH_URL + "/authrdugp/"
				+ menuId + "/U/v1";
		ResponseMsg<List<Map<String, Object>>> responseMsg = RestClient.<List<Map<String, Object>>>doGet(restUrl,
				new GenericType<ResponseMsg<List<Map<String, Object>>>>() {
				});
		if (!Objects.equal("200", responseMsg.getRetCode())) {
			throw new RuntimeException(responseMsg.getErrorDesc());
		}
		final boolean isKey = org.apache.commons.lang3.StringUtils.isEmpty(key);
		FluentIterable<Map<String, Object>> fluentIterable = FluentIterable
				.from(responseMsg.getResponseBody()).transform(new Function<Map<String, Object>, Map<String, Object>>() {

					/* (non-Javadoc)
                     * @see com.google.common.base.Function#apply(java.lang.Object)
                     */
					public Map<String, Object> apply(Map<String, Object> input) {
						// Users are resolved by id. The result carries loginName instead of desc,
						// and only the display name is matched against the keyword.
						SysUser sysUser = sysUserLoader.getSysUserById(input.get("tid").toString());
						if (Objects.equal(sysUser, null)) {
							input.put("name", "无效的用户");
							return input;
						}
						input.put("name", sysUser.getName());
						input.put("loginName", sysUser.getLoginName());
						return input;
					}
				}).filter(new com.google.common.base.Predicate<Map<String, Object>>() {
					@Override
					public boolean apply(Map<String, Object> input) {
						return isKey || input.get("name").toString().contains(key);
					}
				});
		return fluentIterable.toList();
	}

	/**
	 * 允许权限绑定
	 *
	 * @return
	 */
	@RequestMapping(value = "/{param}/allow")
	@ResponseBody
	public IxranoResponseBody doAllowRudgpAuth(@PathVariable("param") String param,
											   @RequestParam(value = "data", required = true) String ids, HttpServletRequest request) {
		// param is the whole key, passed unencoded. The service receives the raw ids string from
		// the data parameter as the POST body.
		String restUrl = RestClientConfig.getRestHost("sysresource") + _AUTH_URL
				+ "/authrdugp/allow/" + param + "/v1";
		ResponseMsg<Integer> responseMsg = RestClient.<Integer>doPost(restUrl, ids,
				new GenericType<ResponseMsg<Integer>>() {
				});
		if (responseMsg.getRetCode().equals("200")) {
			// The permission cache is refreshed only after the service reports success. A failure
			// is returned as a failure body rather than thrown.
			refreshPerms(param);
			return new IxranoResponseBody(PlatformConstant.OpResult.success);
		} else {
			return new IxranoResponseBody(PlatformConstant.OpResult.failure, responseMsg.getErrorDesc());
		}

	}

	/**
	 * 禁止权限绑定
	 *
	 * @return
	 */
	@RequestMapping(value = "/{param}/deny")
	@ResponseBody
	public IxranoResponseBody doDenyRudgpAuth(@PathVariable("param") String param,
											  @RequestParam(value = "data", required = true) String ids, HttpServletRequest request) {
		String restUrl = RestClientConfig.getRestHost("sysresource") + _AUTH_URL
				+ "/authrdugp/deny/" + param + "/v1";
		ResponseMsg<Integer> responseMsg = RestClient.<Integer>doPost(restUrl, ids,
				new GenericType<ResponseMsg<Integer>>() {
				});
		if (responseMsg.getRetCode().equals("200")) {
			// Runs the same refresh-on-success step as allow, so a denial takes effect without
			// waiting for another refresh.
			refreshPerms(param);
			return new IxranoResponseBody(PlatformConstant.OpResult.success);
		} else {
			return new IxranoResponseBody(PlatformConstant.OpResult.failure, responseMsg.getErrorDesc());
		}
	}

	/**
	 * 删除权限绑定
	 *
	 * @return
	 */
	@RequestMapping(value = "/{param}/del")
	@ResponseBody
	public IxranoResponseBody doDelRudgpAuth(@PathVariable("param") String param,
											 @RequestParam(value = "data", required = true) String ids, HttpServletRequest request) {
		String restUrl = RestClientConfig.getRestHost("sysresource") + _AUTH_URL
				+ "/authrdugp/del/" + param + "/v1";
		ResponseMsg<Integer> responseMsg = RestClient.<Integer>doPost(restUrl, ids,
				new GenericType<ResponseMsg<Integer>>() {
				});
		if (responseMsg.getRetCode().equals("200")) {
			// Deletion refreshes permissions the same way. The reply's Integer body is not
			// inspected, only the return code.
			refreshPerms(param);
			return new IxranoResponseBody(PlatformConstant.OpResult.success);
		} else {
			return new IxranoResponseBody(PlatformConstant.OpResult.failure, responseMsg.getErrorDesc());
		}

	}

	/**
	 * 刷新菜单访问权限列表
	 *
	 * @param param
	 */
	private void refreshPerms(String param) {
		// The commons-lang3 split treats adjacent dashes as one separator and drops empty tokens,
		// unlike String.split. A key with fewer than two parts throws
		// ArrayIndexOutOfBoundsException.
		String[] params = org.apache.commons.lang3.StringUtils.split(param, "-");
		// Posts the appId and orgId from the key, so permission lists for that app and org are
		// rebuilt.
		ixranoEvent.doPost(new RefreshPermissionEvent(params[0], params[1]));
	}

	/**
	 * 授权
	 *
	 * @return
	 */
	@RequestMapping(value = "/{param}/allow/add")
	@ResponseBody
	public IxranoResponseBody doAddRudgpAuth(@PathVariable("param") String param,
											 @RequestParam(value = "data", required = true) String ids,
											 @RequestParam(value = "menuId", required = true) String menuId,
											 @RequestParam(value = "type", required = true) String type,
											 HttpServletRequest request) {
		// Uses the same portal-node id rule as the tree and search endpoints, computed from the
		// session org.
		String portletMenuId;
		if ("ORG_ROOT".equals(SessionHelper.getCurrentOrgIdentity())) {
			portletMenuId = "portlet";
		} else {
			portletMenuId = "portlet" + SessionHelper.getCurrentOrgIdentity();
		}

		// 门户小页根节点本身不授权
		if (Objects.equal(portletMenuId, menuId)) {
			// Granting on the synthetic portal node returns success without a service call or a
			// refresh, because that node is not a real menu.
			return new IxranoResponseBody(PlatformConstant.OpResult.success);
		} else {
			// Joiner puts "/" between the parts. For example, the key 1-ORG_ROOT-1-zh_CN, menu m1
			// and type R give
			// host/api/platform6/auth/authrdugp/allow/add/1-ORG_ROOT-1-zh_CN/m1/R/v1, with nothing
			// encoded.
			String url = Joiner.on("/").join(RestClientConfig.getRestHost("sysresource")
					+ _AUTH_URL, "authrdugp/allow/add", param, menuId, type, "v1");
			ResponseMsg<Integer> responseMsg = RestClient.<Integer>doPost(url, ids,
					new GenericType<ResponseMsg<Integer>>() {
					});

			if (responseMsg.getRetCode().equals("200")) {
				// As with the other writes, the refresh happens only after a 200 reply.
				refreshPerms(param);
				return new IxranoResponseBody(PlatformConstant.OpResult.success);
			} else {
				return new IxranoResponseBody(PlatformConstant.OpResult.failure, responseMsg.getErrorDesc());
			}

		}
	}
}
