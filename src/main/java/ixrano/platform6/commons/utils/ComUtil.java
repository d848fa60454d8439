/*
 * Static helpers: getColumn maps a DTO field name to an upper-case underscore column name, getId
 * makes record ids, and getExtView returns the view name unchanged.
 */
package ixrano.platform6.commons.utils;

import java.util.UUID;

/**
 * 通用工具.
 */
public class ComUtil
{
    /**
     * DTO属性对应的表列名（驼峰转大写下划线），该类及其父类没有这个字段时为null.
     */
    public static String getColumn(Class<?> dtoClass, String fieldName)
    {
        // getDeclaredField sees fields of any visibility but only in one class, so the loop climbs
        // superclasses until there are none left.
        for (Class<?> type = dtoClass; type != null; type = type.getSuperclass())
        {
            try
            {
                type.getDeclaredField(fieldName);
                // An underscore goes before each capital: "userName" gives "USER_NAME", and "Name"
                // gives "_NAME".
                return fieldName.replaceAll("([A-Z])", "_$1").toUpperCase();
            }
            catch (NoSuchFieldException e)
            {
                // 查父类
            }
        }
        return null;
    }

    /**
     * 新记录的32位唯一id.
     */
    public static String getId()
    {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 要显示的视图名：没有扩展视图，即原视图名.
     */
    public static String getExtView(String viewName)
    {
        return viewName;
    }
}
