/*
 * Builds permission resource records from the components marked on a web page. Both methods first
 * reduce the page address with SecurityUtil.buildSimpleUrl and then read the page through
 * PermissionComponentUtil. The class has no fields, so the shared instance carries no state
 * between calls.
 */
package ixrano.platform6.api.sysshirolog.utils;

import ixrano.platform6.api.syspermissionresource.scantags.PermissionComponentUtil;
import ixrano.platform6.api.sysresource.dto.SysResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面组件：读取页面（JSP）上以 data-perm 标记的组件.
 */
public class AccesscontrollistProcessPageComponentServiceImpl
{
    public static final AccesscontrollistProcessPageComponentServiceImpl instance = new AccesscontrollistProcessPageComponentServiceImpl();

    /** 页面存在且可扫描 */
    public Boolean checkUrl(String pageUrl)
    {
        return PermissionComponentUtil.readPage(SecurityUtil.buildSimpleUrl(pageUrl)) != null;
    }

    /** 页面上每个受控组件一条资源：code 为组件id，name 为标记的值，type "C"，value 为页面地址 */
    public List<SysResource> getPageComponent(String pageUrl, String appId)
    {
        List<SysResource> components = new ArrayList<SysResource>();
        for (String[] marked : PermissionComponentUtil.findMarked(PermissionComponentUtil.readPage(SecurityUtil.buildSimpleUrl(pageUrl)), PermissionComponentUtil.COMPONENT))
        {
            SysResource component = new SysResource();
            component.setCode(marked[0]);
            component.setName(marked[1]);
            component.setType("C");
            // Stores the caller's address unchanged, so "/app/a.jsp?id=1" is read as "app/a.jsp"
            // but saved with its slash and query string.
            component.setValue(pageUrl);
            components.add(component);
        }
        return components;
    }
}
