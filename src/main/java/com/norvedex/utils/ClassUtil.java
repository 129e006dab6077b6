/*
 * Calls a public setter by reflection; for example, fieldName "amount" with type String invokes
 * setAmount(String).
 */
package com.norvedex.utils;

import java.lang.reflect.InvocationTargetException;

/**
 * 反射调用属性的set方法
 */
public class ClassUtil {

    public static void setValue(Object target, String fieldName, Object value, Class<?> type)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        String methodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
        // The parameter type must match exactly, or NoSuchMethodException is thrown.
        target.getClass().getMethod(methodName, type).invoke(target, value);
    }
}
