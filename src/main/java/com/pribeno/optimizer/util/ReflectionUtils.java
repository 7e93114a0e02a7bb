/*
 * Loads a class by name and returns its public method, inherited ones included, that matches the
 * given parameter types; a missing class or method surfaces as the declared checked exception.
 */
package com.pribeno.optimizer.util;

import java.lang.reflect.Method;

public class ReflectionUtils {

    public static Method findMethod(String className,String methodName,Class<?>... parameterTypes) throws NoSuchMethodException, ClassNotFoundException {
        Class<?> receiver = Class.forName(className);
        return receiver.getMethod(methodName, parameterTypes);
    }
}
