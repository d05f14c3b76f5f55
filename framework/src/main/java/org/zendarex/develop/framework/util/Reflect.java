/*
 * Loads classes by name through two class loaders in turn, and instantiates them through a public
 * constructor chosen by exact parameter types.
 */
package org.zendarex.develop.framework.util;

/**
 * Creates objects from class names, as XML definitions name them.
 */
public class Reflect {

	/**
	 * The class of the name, from this bundle's class loader or else the thread's context loader.
	 */
	public static Class<?> getClass(String className) throws ClassNotFoundException {
		try {
			return Class.forName(className, true, Reflect.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			ClassLoader context = Thread.currentThread().getContextClassLoader();
			if (context == null)
				throw e;
			return Class.forName(className, true, context);
		}
	}

	/**
	 * A new instance made with the public constructor of the given parameter types.
	 */
	public static Object getInstance(Class<?> clazz, Class<?>[] argTypes, Object[] args) throws Exception {
		// getConstructor finds public constructors only and matches the declared parameter types
		// exactly. An exception thrown by the constructor arrives wrapped in
		// InvocationTargetException.
		return clazz.getConstructor(argTypes).newInstance(args);
	}
}
