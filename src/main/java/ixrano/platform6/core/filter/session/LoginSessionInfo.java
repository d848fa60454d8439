/*
 * A marker map: RedisSession.setAttribute merges its entries into the session instead of storing
 * the map itself.
 */
package ixrano.platform6.core.filter.session;

import java.util.HashMap;

/**
 * 登录信息批量写入会话：setAttribute 时逐项放入会话属性
 */
public class LoginSessionInfo extends HashMap<String, Object>
{
    private static final long serialVersionUID = 1L;
}
