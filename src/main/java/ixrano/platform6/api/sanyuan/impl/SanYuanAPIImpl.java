/*
 * Implements the three-administrator switch and role lookup. The switch is read from a platform
 * property. The role ids come from resolving each FixedRole code to a role of the current
 * application through the lazily injected role API.
 */
package ixrano.platform6.api.sanyuan.impl;

import ixrano.platform6.api.sanyuan.SanYuanAPI;
import ixrano.platform6.api.sysuser.SysRoleAPI;
import ixrano.platform6.api.sysuser.dto.SysRole;
import ixrano.platform6.core.properties.PlatformConstant.FixedRole;
import ixrano.platform6.core.properties.PlatformProperties;
import ixrano.platform6.core.rest.client.RestClientConfig;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class SanYuanAPIImpl implements SanYuanAPI
{
    /**
     * Injected lazily, so the role API bean is resolved on first use rather than when this service
     * is built.
     */
    @Autowired
    @Lazy
    private SysRoleAPI sysRoleAPI;

    @Override
    public boolean sanYuanEnable()
    {
        // parseBoolean gives true only for "true" in any letter case, so a missing or misspelt
        // property gives false.
        return Boolean.parseBoolean(PlatformProperties.getProperty("platform.sanyuan.enable"));
    }

    @Override
    public List<String> getSanyuanIdNotStartUP()
    {
        List<String> ids = new ArrayList<String>();
        for (FixedRole role : FixedRole.values())
        {
            // A role that does not exist for this application is skipped, so the list can be
            // shorter than FixedRole.values() or empty.
            SysRole sysRole = sysRoleAPI.getSysRoleByRoleCodeAndAppId(role.getCode(), RestClientConfig.systemid);
            if (sysRole != null)
            {
                ids.add(sysRole.getId());
            }
        }
        return ids;
    }
}
