package com.mintegral.ad.wrapper.library;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads fields and calls methods that the object's class or one of its superclasses declares,
 * private ones included. A member that is not found, or cannot be reached, gives null.
 */
final class ReflectionUtils {

    private ReflectionUtils() {
    }

    public static Object getFieldValue(Object object, String fieldName) {
        for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // declared further up, if at all
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Null parameterTypes and args stand for a method without parameters. An exception thrown by
     * the method itself comes out as InvocationTargetException.
     */
    public static Object invokeMethod(Object object, String methodName, Class[] parameterTypes, Object[] args)
            throws InvocationTargetException {
        for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                return method.invoke(object, args);
            } catch (NoSuchMethodException e) {
                // declared further up, if at all
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
