/*
 * Gives static access to the Spring ApplicationContext. Spring passes the context to
 * setApplicationContext, and the static getters then look beans up by name or type. Because it is
 * a BeanFactoryPostProcessor, the container creates it before ordinary beans.
 */
package ixrano.platform6.core.spring;

import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 静态取得 Spring 容器；作为 BeanFactoryPostProcessor 先于普通 bean 创建
 */
@Component
public class SpringFactory implements ApplicationContextAware, BeanFactoryPostProcessor
{
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context)
    {
        applicationContext = context;
    }

    /**
     * Does no processing.
     */
    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory)
    {
    }

    public static ApplicationContext getApplicationContext()
    {
        return applicationContext;
    }

    /**
     * Before setApplicationContext has run, applicationContext is null and both getBean methods
     * throw NullPointerException.
     */
    public static Object getBean(String name)
    {
        return applicationContext.getBean(name);
    }

    public static <T> T getBean(Class<T> type)
    {
        return applicationContext.getBean(type);
    }
}
