// Stand-in for the CDK's palm.conduit.SyncException: a failed call to the handheld, with the Sync Manager's error code.
package palm.conduit;

import java.io.IOException;

public class SyncException extends IOException {
	/** The Sync Manager's "not found" code: no such database or record, or no further modified record. */
	public static final int NOT_FOUND = 16387;
	public int errorCode;

	public SyncException(int errorCode, String message) {
		super(message + " (" + errorCode + ")");
		this.errorCode = errorCode;
	}
}
