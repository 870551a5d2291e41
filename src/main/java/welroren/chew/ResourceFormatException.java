/*
 * Checked exception that carries only a message string.
 */
package welroren.chew;

public class ResourceFormatException extends Exception {
    public ResourceFormatException(String s) {
        super(s);
    }
}
