/*
 * Spring singleton that wraps one Guava EventBus. register adds objects whose @Subscribe methods
 * receive posted events, and doPost delivers each event synchronously on the calling thread.
 */
package ixrano.platform6.core.eventbus;

import com.google.common.eventbus.EventBus;

import org.springframework.stereotype.Component;

/**
 * 平台事件总线：事件交给已登记的订阅者（Guava EventBus）
 */
@Component
public class IxranoEvent
{
    private final EventBus eventBus = new EventBus("ixrano");

    /** 登记订阅者（其 @Subscribe 方法接收事件） */
    public void register(Object subscriber)
    {
        eventBus.register(subscriber);
    }

    /** 发布事件 */
    public void doPost(Object event)
    {
        eventBus.post(event);
    }
}
