// Stand-in for the Microsoft VM's com.ms.dll.Root: int handles that keep Java objects reachable from "native" code.
package com.ms.dll;

import java.util.HashMap;
import java.util.Map;

public class Root {
	private static final Map<Integer, Object> roots = new HashMap<>();
	private static int next = 0x1000;

	public static synchronized int alloc(Object o) {
		int h = next++;
		roots.put(h, o);
		return h;
	}

	public static synchronized Object get(int handle) {
		return roots.get(handle);
	}

	public static synchronized void free(int handle) {
		roots.remove(handle);
	}
}
