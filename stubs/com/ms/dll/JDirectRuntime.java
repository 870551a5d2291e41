// Stand-in for the Microsoft VM's J/Direct call path: a native method of the program (given its class, name and
// descriptor) is bound once to the public static stand-in function of the same name, looked up in the function
// classes below in order, whose parameters accept the native's and whose return type is the native's.
package com.ms.dll;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;
import org.objectweb.asm.Type;

public class JDirectRuntime {
	static final String[] LIBRARIES = { "User32", "Gdi32", "Kernel32", "Comctl32", "Comdlg32", "Shell32", "Msvcrt", "Zlib" };
	private static final ConcurrentHashMap<String, Method> bound = new ConcurrentHashMap<>();

	public static Object invoke(Class<?> cls, String name, String desc, Object[] args) throws Throwable {
		String key = cls.getName() + "." + name + desc;
		Method m = bound.get(key);
		if (m == null) bound.put(key, m = bind(cls, name, desc));
		try {
			return m.invoke(null, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	private static Method bind(Class<?> cls, String name, String desc) {
		Method nat = null;
		for (Method d : cls.getDeclaredMethods())
			if (d.getName().equals(name) && Type.getMethodDescriptor(d).equals(desc)) nat = d;
		Class<?>[] p = nat.getParameterTypes();
		for (String lib : LIBRARIES) {
			Class<?> c;
			try {
				c = Class.forName("com.ms.win32." + lib, true, cls.getClassLoader());
			} catch (ClassNotFoundException e) {
				continue;
			}
			Method best = null;
			for (Method m : c.getMethods())
				if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers())
						&& m.getReturnType() == nat.getReturnType() && accepts(m.getParameterTypes(), p)
						&& (best == null || accepts(best.getParameterTypes(), m.getParameterTypes())))
					best = m;
			if (best != null) {
				best.setAccessible(true);
				return best;
			}
		}
		throw new UnsatisfiedLinkError(cls.getName() + "." + name + desc);
	}

	/** Each of to takes the matching from: primitives identical, references assignable. */
	private static boolean accepts(Class<?>[] to, Class<?>[] from) {
		if (to.length != from.length) return false;
		for (int i = 0; i < to.length; i++)
			if (to[i].isPrimitive() || from[i].isPrimitive() ? to[i] != from[i] : !to[i].isAssignableFrom(from[i]))
				return false;
		return true;
	}
}
