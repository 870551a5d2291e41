/*
 * Holds elements in array[0..count-1] and keeps every slot at or past count null, because
 * removeElementAt and removeAllElements clear the slots they vacate. A full array doubles on
 * insert, and removal by value finds elements with indexOf (equals, with null matching null) or
 * indexOfIdentical (==).
 */
package welroren.util;

/**
 * A growable array of objects.
 */
public class Vector implements Cloneable {
	Object[] array;
	int count;

	public Vector() {
		this(8);
	}

	public Vector(int initialCapacity) {
		array = new Object[initialCapacity > 0 ? initialCapacity : 1];
	}

	public int count() {
		return count;
	}

	public Object elementAt(int index) {
		// Only the upper bound is checked here; a negative index fails on the array access with
		// the same exception type.
		if (index >= count)
			throw new ArrayIndexOutOfBoundsException(index);
		return array[index];
	}

	public void addElement(Object element) {
		insertElementAt(element, count);
	}

	public void insertElementAt(Object element, int index) {
		if (index > count)
			throw new ArrayIndexOutOfBoundsException(index);
		if (count == array.length) {
			// Capacity is at least 1, so doubling never gives 0: a full 8-slot array grows to 16.
			Object[] grown = new Object[count * 2];
			System.arraycopy(array, 0, grown, 0, count);
			array = grown;
		}
		// Shifts index..count-1 one slot to the right; when index == count, nothing moves.
		System.arraycopy(array, index, array, index + 1, count - index);
		array[index] = element;
		count++;
	}

	public Object replaceElementAt(int index, Object element) {
		Object old = elementAt(index);
		array[index] = element;
		return old;
	}

	public Object removeElementAt(int index) {
		Object old = elementAt(index);
		System.arraycopy(array, index + 1, array, index, count - index - 1);
		array[--count] = null;
		return old;
	}

	public Object removeFirstElement() {
		// A null result does not tell an empty vector apart from a removed null element, and
		// removeElement and removeElementIdentical below behave the same way.
		return count == 0 ? null : removeElementAt(0);
	}

	public int indexOf(Object element) {
		for (int i = 0; i < count; i++)
			if (element == null ? array[i] == null : element.equals(array[i]))
				return i;
		return -1;
	}

	public int indexOfIdentical(Object element) {
		for (int i = 0; i < count; i++)
			if (array[i] == element)
				return i;
		return -1;
	}

	public boolean contains(Object element) {
		return indexOf(element) != -1;
	}

	public Object removeElement(Object element) {
		int i = indexOf(element);
		return i == -1 ? null : removeElementAt(i);
	}

	public Object removeElementIdentical(Object element) {
		int i = indexOfIdentical(element);
		return i == -1 ? null : removeElementAt(i);
	}

	public void removeAllElements() {
		for (int i = 0; i < count; i++)
			array[i] = null;
		count = 0;
	}

	public Object clone() {
		Vector copy = new Vector(count);
		System.arraycopy(array, 0, copy.array, 0, count);
		copy.count = count;
		return copy;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer("(");
		for (int i = 0; i < count; i++)
			buf.append(i == 0 ? "" : ", ").append(array[i]);
		return buf.append(")").toString();
	}
}
