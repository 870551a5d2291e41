// Stand-in for the Palm Conduit Development Kit's palm.conduit.Conduit: what the HotSync Manager calls in a conduit.
package palm.conduit;

public interface Conduit {
	void open(SyncProperties props);
	int configure(ConfigureConduitInfo info);
	String name();
}
