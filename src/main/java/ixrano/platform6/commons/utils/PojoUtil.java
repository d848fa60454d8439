/*
 * Copies values between beans, and from maps into beans, through Spring BeanWrapper. BeanWrapper
 * finds getters and setters by property name and converts value types where it can.
 */
package ixrano.platform6.commons.utils;

import java.beans.PropertyDescriptor;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

/**
 * 对象属性复制.
 */
public class PojoUtil
{
    /**
     * 把source的同名属性复制到target；skipNulls时source中为null的属性不覆盖.
     */
    public static void copyProperties(Object target, Object source, boolean skipNulls)
    {
        BeanWrapper from = PropertyAccessorFactory.forBeanPropertyAccess(source);
        BeanWrapper to = PropertyAccessorFactory.forBeanPropertyAccess(target);
        for (PropertyDescriptor property : from.getPropertyDescriptors())
        {
            String name = property.getName();
            // Properties with no getter on source or no setter on target are skipped; this also
            // drops the read-only "class" property that comes from getClass.
            if (from.isReadableProperty(name) && to.isWritableProperty(name))
            {
                Object value = from.getPropertyValue(name);
                // With skipNulls true, a source of {name=null, age=5} sets only age on target;
                // with false, name on target is also overwritten with null.
                if (value != null || !skipNulls)
                {
                    to.setPropertyValue(name, value);
                }
            }
        }
    }

    /**
     * 以map的各项设置target的同名属性；没有对应属性的项忽略.
     */
    public static void Map2Pojo(Map<String, Object> map, Object target)
    {
        BeanWrapper to = PropertyAccessorFactory.forBeanPropertyAccess(target);
        for (Map.Entry<String, Object> entry : map.entrySet())
        {
            if (to.isWritableProperty(entry.getKey()))
            {
                to.setPropertyValue(entry.getKey(), entry.getValue());
            }
        }
    }
}
