/*
 * Serves a single HTTP endpoint under /ws that reloads the permission component list for a menu.
 * It stores the request's cookieid parameter in a thread-bound holder, then passes the path value,
 * the required menu id and the request to the unified authorization controller.
 */
package ixrano.platform6.msystem.authorization.ws;

import ixrano.platform6.core.shiroSecurity.contextThread.ContextCommonHolder;
import ixrano.platform6.core.web.IxranoResponseBody;
import ixrano.platform6.msystem.authorization.controller.UnifiedAuthController;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 统一权限控制台.
 * 
 * restful接口 支持 HTTP+JSON 请求与响应
 * 
 */
@Controller
@RequestMapping(value = "/ws")
public class WsConsole {

	@Autowired
	private UnifiedAuthController unifiedAuthController;
	
	/**
	 * 重新加载权限组件列表
	 *
	 * @param param	路径参数
	 * @param menuid	菜单id
	 * @param request	请求
	 * @return IxranoResponseBody
	 * @throws Exception
	 */

	@RequestMapping(value = "/{param}/C/{type}/reloadComp")
	@ResponseBody
	public IxranoResponseBody reloadAuthComList(@PathVariable("param") String param,
			@RequestParam(value = "menuid", required = true) String menuid,HttpServletRequest request) throws Exception {
		// The holder is filled before delegating so that the delegated call on the same thread can
		// read it. A missing cookieid parameter stores null, because getStringParameter returns
		// null for an absent parameter.
		ContextCommonHolder.setCookeMid(ServletRequestUtils.getStringParameter(request, "cookieid"));
		return this.unifiedAuthController.reloadAuthComList(param,menuid,request);
	}
	
}
