// Stand-in for the CDK's palm.conduit.Log: the HotSync log, here the HotSync Manager's standard error.
package palm.conduit;

public class Log {
	public static void err(String message) {
		System.err.println(message);
	}
}
