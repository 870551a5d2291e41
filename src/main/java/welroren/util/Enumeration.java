/*
 * Iteration contract: check hasMoreElements before each nextElement call.
 */
package welroren.util;

public interface Enumeration {
	public boolean hasMoreElements();

	public Object nextElement();
}
