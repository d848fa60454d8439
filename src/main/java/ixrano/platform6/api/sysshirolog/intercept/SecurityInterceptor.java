package ixrano.platform6.api.sysshirolog.intercept;

/**
 * 登录扩展点：登录控制器收集实现此接口的 bean
 */
public interface SecurityInterceptor
{
}
