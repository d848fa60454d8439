/*
 * Registers itself on the platform event bus when Spring builds it. On each RefreshPermissionEvent
 * it deletes the cache entry keyed by the event's app id plus "_NOT_".
 */
package ixrano.platform6.api.sysaccesscontrol.event;

import ixrano.platform6.api.sysshirolog.utils.SecurityUtil;
import ixrano.platform6.core.eventbus.IxranoEvent;

import com.google.common.eventbus.Subscribe;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 收到刷新权限事件时清除该应用缓存的权限
 */
@Component
public class RefreshPermissionSubscriber
{
    @Autowired
    public RefreshPermissionSubscriber(IxranoEvent ixranoEvent)
    {
        ixranoEvent.register(this);
    }

    @Subscribe
    public void refresh(RefreshPermissionEvent event)
    {
        // orgIdentity is not read here; only the app-level key is cleared.
        SecurityUtil.deleteCache(event.getAppId() + "_NOT_");
    }
}
