/*
 * Keeps the in-memory list of Channel records, stores it in a binary file inside a data directory,
 * and hands out channel ids from a counter that is saved along with the list. The constructor
 * loads the file. Callers then add, replace, merge or remove channels, apply batched changes
 * through update, and call save to write both the data file and a PDB copy. Channel ids act as
 * keys: addChannel rejects a duplicate id, and most lookups scan the list for a matching id.
 */
package welroren.chew;

import welroren.util.Hashtable;
import welroren.util.Vector;

import java.io.File;
import java.io.IOException;

public class ChannelManager {
    public static final String defaultFilename = "channels.data";
    String filename = defaultFilename;
    Vector channels;
    String dataDir;
    /**
     * Next id to hand out; newId returns this value and then increments it, so with no data file
     * the first new channel gets id 2.
     */
    int idCounter = 2;

    public String dataDir() {
	return dataDir;
    }

//=============================================================================
    public synchronized void mergeChannel(Channel chan) {
        // Two channels count as the same when both the root URL and the title match; a channel
        // missing either value is ignored.
        String anyUrlString = chan.rootUrlString();
        String anyTitle = chan.title();
        if (anyUrlString == null || anyTitle == null)
            return;
        for (int i = 0, n = channels.count(); i < n; i++) {
            Channel old = (Channel) channels.elementAt(i);
            if (anyUrlString.equals(old.rootUrlString()) &&
                anyTitle.equals(old.title())) {
                // The old entry is dropped by its id while the new one keeps its own id, so
                // addChannel still throws if that id belongs to another stored channel.
                removeChannel(old);
                addChannel(chan);
                return;
            }
        }
        addChannel(chan);
    }

//=============================================================================
// Collect the channels to fetch: those kept up to date or not fetched yet
    public Vector fetchChannels() {
        int count = channels.count();
        Vector out = new Vector();
        for (int i = 0; i < count; i++) {
            Channel chan = (Channel) channels.elementAt(i);
            if (chan.keepUpToDate() || !chan.fetched())
                out.addElement(chan);
        }
        return out;
    }

//=============================================================================
    public ChannelManager(String dataDir) throws IOException {
        // Loading needs dataDir, so the directory must be set before load runs.
        setDataDir(dataDir);
        load();
    }

//=============================================================================
// build a table of all the urls referenced by all channels.
    public Hashtable channelRefTable() {
	// Each URL is stored as both key and value, so the table works as a set: a URL used by several
	// channels appears once.
	Hashtable ht = new Hashtable();
	for (int i = 0, nChannels = channels.count(); i < nChannels; i++) {
	    Channel chan = (Channel) channels.elementAt(i);
	    addRefs(ht, chan.htmlUrlStrings());
	    addRefs(ht, chan.imageUrlStrings());
	}
	return ht;
    }

//=============================================================================
    boolean hasValidId(VersionRec vrec) {
	// Only negative ids count as unassigned; 0 is a valid id.
	if (vrec.id() <= -1)
	    return false;
	else
	    return true;
    }

//=============================================================================
    public void setDataDir(String dir) {
	this.dataDir = dir;
    }

//=============================================================================
    public void update(Vector added, Vector modified, Vector deleted) {
	// The three passes run in a fixed order: additions first, then replacements, then deletions,
	// which check mod numbers against whatever the earlier passes stored.
	for (int i = 0, n = added.count(); i < n; i++) {
	    addChannelEnsureUniqueId((Channel) added.elementAt(i));
	}
	for (int i = 0, n = modified.count(); i < n; i++) {
	    replaceChannel((Channel) modified.elementAt(i));
	}
	for (int i = 0, n = deleted.count(); i < n; i++) {
	    removeChannelIfNotModified((Channel) deleted.elementAt(i));
	}
    }

//=============================================================================
    public synchronized void removeChannelIfNotModified(Channel lastChannel) {
	Channel channel = channelWithId(lastChannel.id());
	if (channel != null) {
	    // A deletion is skipped when the stored copy has a higher mod number than the deleted one,
	    // for example stored 4 against deleted 3.
	    if (channel.modNumber() <= lastChannel.modNumber())
		removeChannel(channel);
	}
    }

//=============================================================================
    public synchronized void replaceChannel(Channel chan) {
        // Removal is by identity of the stored object; if no channel has the id, this becomes a
        // plain add.
        Channel oldChan = channelWithId(chan.id());
        if (oldChan != null)
            channels.removeElementIdentical(oldChan);
        addChannel(chan);
    }

//=============================================================================
    public void load() throws java.io.IOException {
        java.io.DataInputStream in = null;
        java.io.InputStream fin = null;
	try {
            int nChannels, i;
            fin = new java.io.FileInputStream(dataDir + "\\" + filename);
            in = new java.io.DataInputStream(fin);
            // File layout is the id counter, then the channel count, then that many Channel
            // records, matching what save writes.
            idCounter = in.readInt();
            nChannels = in.readInt();
            channels = new Vector(nChannels);
            for (i = 0; i < nChannels; i++) {
		Channel chan = new Channel();
                chan.readData(in);
                channels.addElement(chan);
            }
	}
	catch (java.io.FileNotFoundException err) {
	    // A missing file gives an empty list and leaves idCounter at its current value.
	    channels = new Vector();
	}
	finally {
	    if (in != null) in.close();
	    if (fin != null) fin.close();
	}
    }

//=============================================================================
    static void addRefs(Hashtable ht, Vector refs) {
	for (int i = 0, n = refs.count(); i < n; i++) {
	    ht.put(refs.elementAt(i), refs.elementAt(i));
	}
    }

//=============================================================================
    public synchronized void save() throws java.io.IOException {
	File f = new File(dataDir);
	// mkdir creates only the last directory level.
	if (!f.exists()) 
	    f.mkdir();
        // The path is built with a backslash separator.
        java.io.FileOutputStream fo = new java.io.FileOutputStream(dataDir + "\\" + filename);
        java.io.DataOutputStream out = new java.io.DataOutputStream(fo);
        try {
            out.writeInt(idCounter);
            int n = channels.count();
            out.writeInt(n);
            for (int i = 0; i < n; i++) {
	        ((Channel) channels.elementAt(i)).writeData(out);
	    }
            fo.flush();
        } finally {
            fo.close();
        }
	// The PDB copy is written after channels.data has been closed, so an IOException here does not
	// reach the caller.
	try {
            PDB.writeChannels(dataDir + "\\channels.pdb", channels);
	} catch (IOException ex) {
	}
    }

//=============================================================================
    int newId() {
        return idCounter++;
    }

//=============================================================================
    public synchronized void addChannelEnsureUniqueId(Channel chan) {
	// Bumping the counter past an incoming id keeps later newId results from reusing it: with
	// idCounter 5 and an incoming id 7, the counter becomes 8.
	if (chan.id() >= idCounter)
	    idCounter = chan.id() + 1;
	// On a clash the stored channel is renumbered, not the incoming one: with idCounter 5 and both
	// ids 3, the stored one becomes 5, the counter 6, and the incoming channel keeps 3.
	VersionRec vrec = channelWithId(chan.id());
	if (vrec != null)
	    vrec.setId(newId());
        addChannel(chan);
    }

//=============================================================================
    public Channel channelWithId(int id) {
	for (int i = 0, count = channels.count(); i < count; i++) {
	    Channel chan;
	    chan = (Channel)channels.elementAt(i);
	    if (chan.id() == id)
		return chan;
	}
	return null;
    }

//=============================================================================
    public synchronized void removeChannel(Channel chan) {
	// The scan runs from the end and removes only the first match, found by id rather than by
	// identity.
	for (int i = channels.count(); --i >= 0;) {
	    Channel channel = (Channel)channels.elementAt(i);
	    if (channel.id() == chan.id()) {
		channels.removeElementAt(i);
		return;
	    }
	}
    }

//=============================================================================
    public Vector channels() {
	// Returns the stored Vector itself, so changes the caller makes affect this manager.
	return channels;
    }

//=============================================================================
    public Channel newChannel() {
	Channel channel = new Channel();
	// A fresh channel starts with mod number 0.
	channel.setId(newId());
	channel.setModNumber(0);
	return channel;
    }

//=============================================================================
    public synchronized void addChannel(Channel chan) {
	// A channel without an id gets a new one, and its mod number is reset to 0.
	if (!hasValidId(chan)) {
	    chan.setId(newId());
	    chan.setModNumber(0);
	}
	if (channelWithId(chan.id()) != null)
	    throw new RuntimeException("Duplicate ID's");
	channels.addElement(chan);
    }
}
