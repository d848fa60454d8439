/*
 * Extension point for pages. matchUrl tells whether an implementation handles a page address, and
 * getAuthResource returns its extra authorizable resources for that page and application.
 */
package ixrano.platform6.api.sysshirolog.impl;

import ixrano.platform6.api.sysresource.dto.SysResource;

import java.util.Collection;

/**
 * 扩展：为认得的页面补充可授权的组件（可选的 Spring bean）.
 */
public interface BaseCompExtendService
{
    boolean matchUrl(String pageUrl);

    Collection<? extends SysResource> getAuthResource(String pageUrl, String appId);
}
