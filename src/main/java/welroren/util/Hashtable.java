/*
 * Hands every call to a wrapped java.util.Hashtable, so its rules hold here: a null key or value
 * throws NullPointerException, and calls are synchronized on the inner table.
 */
package welroren.util;

/**
 * A table of keys and values.
 */
public class Hashtable {
	java.util.Hashtable table;

	public Hashtable() {
		table = new java.util.Hashtable();
	}

	public Hashtable(int initialCapacity) {
		// java.util.Hashtable rejects a negative capacity, so anything below 1 is raised to 1.
		table = new java.util.Hashtable(initialCapacity > 0 ? initialCapacity : 1);
	}

	public int count() {
		return table.size();
	}

	public Object get(Object key) {
		return table.get(key);
	}

	public Object put(Object key, Object value) {
		return table.put(key, value);
	}

	public Object remove(Object key) {
		return table.remove(key);
	}

	public boolean containsKey(Object key) {
		return table.containsKey(key);
	}

	public void clear() {
		table.clear();
	}

	public Enumeration keys() {
		final java.util.Enumeration e = table.keys();
		return new Enumeration() {
			public boolean hasMoreElements() {
				return e.hasMoreElements();
			}

			public Object nextElement() {
				return e.nextElement();
			}
		};
	}

	/**
	 * Returns a snapshot: later puts and removes don't change the returned Vector, unlike keys(),
	 * which walks the live table.
	 */
	public Vector keysVector() {
		Vector v = new Vector(table.size());
		for (java.util.Enumeration e = table.keys(); e.hasMoreElements();)
			v.addElement(e.nextElement());
		return v;
	}

	public Vector elementsVector() {
		Vector v = new Vector(table.size());
		for (java.util.Enumeration e = table.elements(); e.hasMoreElements();)
			v.addElement(e.nextElement());
		return v;
	}
}
