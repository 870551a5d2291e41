package welroren.parse;

/**
 * Thrown when HTML text cannot be read.
 */
public class HTMLParsingException extends Exception {
	public HTMLParsingException(String message) {
		super(message);
	}
}
