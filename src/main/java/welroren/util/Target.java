package welroren.util;

/**
 * An object that performs named commands.
 */
public interface Target {
	public void performCommand(String command, Object data);
}
