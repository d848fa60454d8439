/*
 * Builds the HTML for a three-level navigation menu for one organization, and returns any
 * non-blank HTML held in the parent class's cache in place of building it. Each first-level menu
 * from the parent becomes an li item. A first-level menu with children gets a clickable span and a
 * subList block: each second-level menu becomes a subChild block holding a ul of third-level
 * entries. A first-level menu with no children gets only a positioned name span. Menu names and
 * icon classes are HTML-escaped, and link attributes come from the parent's getUrl.
 */
package ixrano.platform6.msystem.portal.skins.oa.impl;

import ixrano.platform6.msystem.portal.model.PortalMenuModel;
import ixrano.platform6.msystem.portal.skins.ThemesSkinsAbst;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.util.HtmlUtils;

public class PortalThemesSkinsOAImplIe extends ThemesSkinsAbst{

	public PortalThemesSkinsOAImplIe(String _typeKey){
		super(_typeKey);
	}
	
	@Override
	public String getMenus(String userId, String orgIndentity) {
		
		//是否获取缓存中的HTML
		String cache = super.getCache(userId,orgIndentity);
		// A null or whitespace-only cached value counts as a miss, so the tree is rebuilt from the
		// menu lists.
		if(cache!=null&&cache.trim().length()>0){
			return cache;
		}
		
		StringBuffer buffer = new StringBuffer();
		
		//取出第一层的菜单
		List<PortalMenuModel> firstMenus = super.getFirstMenuList(orgIndentity);
		String defaultMenuIcon = "icon icon-menu2";
		String menuIcon="";
		for (PortalMenuModel firstModel:firstMenus){
			menuIcon = firstModel.getMenuIcon() ;
			// A blank icon falls back to a default class; second-level items use their own default
			// further down.
			if (StringUtils.isEmpty(menuIcon)){
				menuIcon = defaultMenuIcon; 
			}
			buffer.append("<li>\n");
			buffer.append(" <i class=\"").append(HtmlUtils.htmlEscape(menuIcon)).append("\"></i>\n");
			//第二层菜单
			List<PortalMenuModel> secondMenus = super.getSecondSubMenuList(firstModel.getId());
			// Only a first-level menu with at least one child gets the clickable span and the
			// nested subList; otherwise the else branch writes a bare name span.
			if(secondMenus.size()>0){
				buffer.append(" 	<span class='hlist taburl' ")
					.append(getUrl(firstModel)).append(">")
					.append(HtmlUtils.htmlEscape(firstModel.getMenuName()))
					.append("</span>\n");
				buffer.append("     <div class='subList'>\n");
				for(PortalMenuModel secondMenu : secondMenus){
					menuIcon = secondMenu.getMenuIcon();
					if (StringUtils.isEmpty(menuIcon)){
						menuIcon = "icon icon-point"; 
					}
					buffer.append("     <div class='subChild'>\n");
						buffer.append("       <div class='c-title taburl ")
							.append("' ")
							.append(getUrl(secondMenu)).append(">")
							.append("<i class=\""+HtmlUtils.htmlEscape(menuIcon)+"\"></i>")
							.append(HtmlUtils.htmlEscape(secondMenu.getMenuName()))
							.append("</div>\n");
						
						//最后一层菜单
						buffer.append("          <ul>\n");
						// A second-level menu with no children still gets an empty ul.
						List<PortalMenuModel> thirdMenus = super.getThirdSubMenuList(secondMenu.getId());
						for(PortalMenuModel thirdMenu:thirdMenus){
							buffer.append("             <li class='afont taburl' title='")
							.append(HtmlUtils.htmlEscape(thirdMenu.getMenuName())).append("' ").append(getUrl(thirdMenu)).append(">")
							.append(HtmlUtils.htmlEscape(thirdMenu.getMenuName())).append("</li>\n");
						}
						buffer.append("          </ul>\n");
					buffer.append("     </div>\n");
				}
				buffer.append("     </div>\n");
			}else{
				buffer.append("<span style='position:relative;top: 14px;left: -3px;'>").append(HtmlUtils.htmlEscape(firstModel.getMenuName())).append("</span>");
			}
			buffer.append("</li>\n");
		}
		
		return buffer.toString();
	}

	@Override
	public Map<String, Object> getMap() {
		// This skin supplies no extra map and returns null.
		return null;
	}

}
