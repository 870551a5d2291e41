/*
 * Exception marking a cancelled fetch; FetchResult.newCancelledResult stores one as its error.
 */
package welroren.fetch;

public class FetchCancelledException extends Exception {
	public FetchCancelledException() {
		super("Request timed out");
	}
}
