// Stand-in for the Microsoft VM's com.ms.dll.Callback: a Java method that "native" code calls through a function
// address. Subclasses declare a method named callback with int/boolean parameters and an int/boolean/void result.
package com.ms.dll;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Callback {
	private static final Map<Callback, Integer> addresses = new IdentityHashMap<>();
	private static final Map<Integer, Callback> callbacks = new HashMap<>();
	private static final Map<String, Method> methods = new ConcurrentHashMap<>();
	private static int next = 0x7F000000;	// function addresses, apart from DllLib's memory blocks

	/** The function address of cb, assigned on first use. */
	public static synchronized int addressOf(Callback cb) {
		Integer a = addresses.get(cb);
		if (a == null) {
			a = next;
			next += 16;
			addresses.put(cb, a);
			callbacks.put(a, cb);
		}
		return a;
	}

	/** Calls the Callback at functionAddress with args; a boolean result gives 1/0, void gives 0. */
	public static int call(int functionAddress, int[] args) {
		Callback cb;
		synchronized (Callback.class) {
			cb = callbacks.get(functionAddress);
		}
		if (cb == null)
			throw new IllegalArgumentException("no callback at 0x" + Integer.toHexString(functionAddress));
		Method m = methods.get(cb.getClass().getName() + "/" + args.length);
		for (Class<?> c = cb.getClass(); m == null && c != Callback.class; c = c.getSuperclass())
			for (Method d : c.getDeclaredMethods())
				if (d.getName().equals("callback") && d.getParameterCount() == args.length && !d.isBridge()) {
					methods.put(cb.getClass().getName() + "/" + args.length, m = d);
					break;
				}
		if (m == null)
			throw new IllegalArgumentException(cb.getClass().getName() + " has no callback of " + args.length + " parameters");
		Class<?>[] types = m.getParameterTypes();
		Object[] a = new Object[args.length];
		for (int i = 0; i < a.length; i++)
			a[i] = types[i] == boolean.class ? (Object) (args[i] != 0) : (Object) args[i];
		m.setAccessible(true);
		Object r;
		try {
			r = m.invoke(cb, a);
		} catch (InvocationTargetException e) {
			throw Callback.<RuntimeException>sneaky(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		if (r instanceof Boolean)
			return ((Boolean) r) ? 1 : 0;
		return r instanceof Integer ? (Integer) r : 0;
	}

	@SuppressWarnings("unchecked")
	static <T extends Throwable> T sneaky(Throwable t) throws T {
		throw (T) t;
	}
}
