/*
 * Stable insertion sort: an equal string stops the shifting, so equal strings keep their order;
 * ignoreCase compares lower-cased copies, and a range of one or no elements is left alone.
 */
package welroren.util;

public class Sort {
	/**
	 * Sorts a[from] to a[to - 1] in place.
	 */
	public static void sortStrings(String[] a, int from, int to, boolean ascending, boolean ignoreCase) {
		for (int i = from + 1; i < to; i++) {
			String s = a[i];
			int j = i;
			for (; j > from; j--) {
				int c = ignoreCase ? a[j - 1].toLowerCase().compareTo(s.toLowerCase()) : a[j - 1].compareTo(s);
				if (ascending ? c <= 0 : c >= 0)
					break;
				a[j] = a[j - 1];
			}
			a[j] = s;
		}
	}
}
