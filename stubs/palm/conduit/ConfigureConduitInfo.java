// Stand-in for the CDK's palm.conduit.ConfigureConduitInfo: the sync action that a conduit's configure dialog sets.
package palm.conduit;

public class ConfigureConduitInfo {
	/** The action for the next sync (0 synchronize, 6 do nothing). */
	public int syncNew;
	/** 1 permanent (set as default), 2 only for the next sync. */
	public int syncPref;
	/** The action currently set for the next sync. */
	public int syncTemporary;
}
