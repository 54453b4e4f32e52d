package com.qihoo.gamecenter.sdk.common.util;

import java.lang.reflect.Method;

public class ReflectUtils {
	/**
	 * Calls target's method of that name and those parameter types (null for none), declared by
	 * its class or a superclass, hidden or not. Gives the result, or null when it fails.
	 */
	public static Object invoke(Object target, String methodName, Class[] types, Object[] args) {
		if (target == null) {
			return null;
		}
		Class[] paramTypes = types == null ? new Class[0] : types;
		// Walks up from the runtime class, so a subclass's override is found before its
		// superclass's method.
		for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod(methodName, paramTypes);
				method.setAccessible(true);
				return method.invoke(target, args == null ? new Object[0] : args);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			} catch (Throwable e) {
				// This also catches an exception thrown by the method itself, which arrives
				// wrapped in InvocationTargetException, and a wrong argument count.
				Logger.e("ReflectUtils", "invoke ", methodName, ": ", e);
				return null;
			}
		}
		return null;
	}
}
