/*
 * Checked exception carrying a URL as its message.
 */
package welroren.fetch;

public class FetchTooLargeException extends Exception {
	
	public FetchTooLargeException(String url) {
		super(url);
	}
}
