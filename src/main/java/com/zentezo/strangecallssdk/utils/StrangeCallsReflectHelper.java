/*
 * Calls a public method on an object by name through reflection and returns its result. It returns
 * null when the target is null, the method is not found, or the call throws, and callers such as
 * hasPermission read that null as failure.
 */
package com.zentezo.strangecallssdk.utils;

import java.lang.reflect.Method;

public class StrangeCallsReflectHelper {
    /**
     * 调用方法
     *
     * @param target         要调用的对象
     * @param name           方法名
     * @param parameterTypes 参数类型
     * @param parameters     参数
     * @return invoke后的返回值
     */
    public static Object invokeMethod(Object target,
                                String name,
                                Class<?>[] parameterTypes,
                                Object[] parameters) {

        Object object = null;

        if (target != null) {
            Class<?> clazz = target.getClass();
            try {
                // getMethod finds only public methods, inherited ones included, whose parameter
                // types match parameterTypes exactly.
                Method method = clazz.getMethod(name, parameterTypes);
                object = method.invoke(target, parameters);
            } catch (NoSuchMethodException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    }
}
