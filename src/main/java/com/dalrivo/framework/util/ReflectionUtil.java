/*
 * Finds a declared field or method by name on a class or its superclasses, returning null when
 * none matches.
 */
package com.dalrivo.framework.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ReflectionUtil {

    public static Field getDeclaredFieldInHierarchy(Class<?> clz, String name) {
        // Any visibility counts, since declared members are searched; the walk stops before Object
        // and also at a null class.
        while (clz != null && clz != Object.class) {
            try {
                return clz.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // go to the parent class
                clz = clz.getSuperclass();
            }
        }
        return null;
    }

    public static Method getDeclaredMethodInHierarchy(Class<?> clz, String name, Class<?>... paramTypes) {
        // Parameter types must match exactly, and Object's own methods are never searched.
        while (clz != Object.class) {
            try {
                return clz.getDeclaredMethod(name, paramTypes);
            } catch (NoSuchMethodException e) {
                // go to the parent class
                clz = clz.getSuperclass();
            }
        }

        return null;
    }
}
