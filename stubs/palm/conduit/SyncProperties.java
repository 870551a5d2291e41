// Stand-in for the CDK's palm.conduit.SyncProperties: what the HotSync Manager tells a conduit about this sync.
package palm.conduit;

public class SyncProperties {
	/** The user's folder for this conduit, ending with a separator. */
	public String pathName;
	/** 0 fast, 1 slow, 6 do nothing (the values of ConfigureConduitInfo's sync actions). */
	public int syncType;
}
