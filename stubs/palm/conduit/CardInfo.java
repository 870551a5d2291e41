// Stand-in for the CDK's palm.conduit.CardInfo: what SyncManager.readSingleCardInfo tells of a memory card.
package palm.conduit;

public class CardInfo {
	public int freeRam;
}
