// Stand-in for the CDK's palm.conduit.SyncManager: the Sync Manager calls with which a conduit reads and writes the
// handheld's databases (here the Handheld's, in memory). "Not found" is SyncException 16387.
package palm.conduit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SyncManager {
	static class Open {
		Handheld.Database db;
		int next; // where readNextModifiedRec goes on
	}

	static final Map<Integer, Open> handles = new HashMap<>();
	static int lastHandle;

	static String sig(int s) {
		return "" + (char) (s >>> 24) + (char) (s >> 16 & 255) + (char) (s >> 8 & 255) + (char) (s & 255);
	}

	static SyncException notFound(String what) {
		return new SyncException(SyncException.NOT_FOUND, what + " not found");
	}

	static Open open(int handle) throws SyncException {
		Open o = handles.get(handle);
		if (o == null)
			throw new SyncException(16389, "database not open: handle " + handle);
		return o;
	}

	static Handheld.Rec rec(int handle, int id) throws SyncException {
		Handheld.Rec r = open(handle).db.record(id);
		if (r == null)
			throw notFound("record " + id);
		return r;
	}

	static int newHandle(Handheld.Database db) {
		Open o = new Open();
		o.db = db;
		handles.put(++lastHandle, o);
		return lastHandle;
	}

	static void fill(Handheld.Rec r, Record rec) throws IOException {
		rec.setId(r.id);
		rec.setIsNew(r.isNew);
		rec.setIsModified(r.isModified);
		rec.setIsDeleted(r.isDeleted);
		rec.readData(new DataInputStream(new ByteArrayInputStream(r.data)));
	}

	/**
	 * The mode is ignored in this stub, so any handle can read and write, unlike the CDK's Sync
	 * Manager, which opens the database with the access the mode asks for.
	 */
	public static synchronized int openDB(String name, int card, int mode) throws SyncException {
		Handheld.Database db = Handheld.database(name);
		if (db == null || db.card != card)
			throw notFound("database " + name);
		return newHandle(db);
	}

	public static synchronized int createDB(int creator, int flags, int card, String name, int type) throws SyncException {
		Handheld.Database db = new Handheld.Database();
		db.name = name;
		db.creator = creator;
		db.flags = flags;
		db.card = card;
		db.type = type;
		Handheld.databases.put(name, db);
		return newHandle(db);
	}

	public static synchronized void closeDB(int handle) throws SyncException {
		open(handle);
		handles.remove(handle);
	}

	/**
	 * The card is ignored in this stub: the database of that name goes whatever card it was made
	 * on, whereas the CDK deletes it only from the card given.
	 */
	public static synchronized void deleteDB(String name, int card) throws SyncException {
		if (Handheld.databases.remove(name) == null)
			throw notFound("database " + name);
	}

	public static synchronized int getDBRecordCount(int handle) throws SyncException {
		return open(handle).db.records.size();
	}

	public static synchronized void readRecordByIndex(int handle, Record rec) throws IOException {
		Handheld.Database db = open(handle).db;
		if (rec.getIndex() < 0 || rec.getIndex() >= db.records.size())
			throw notFound("record index " + rec.getIndex());
		fill(db.records.get(rec.getIndex()), rec);
	}

	public static synchronized void readRecordById(int handle, Record rec) throws IOException {
		fill(rec(handle, rec.getId()), rec);
	}

	/** The next record marked new, modified or deleted since the last sync; at the end "not found". */
	public static synchronized void readNextModifiedRec(int handle, Record rec) throws IOException {
		Open o = open(handle);
		while (o.next < o.db.records.size()) {
			Handheld.Rec r = o.db.records.get(o.next++);
			if (r.isNew || r.isModified || r.isDeleted) {
				fill(r, rec);
				return;
			}
		}
		throw notFound("modified record");
	}

	/** Writes the record's bytes under its id (a new id when 0), with its attributes. */
	public static synchronized void writeRec(int handle, Record rec) throws IOException {
		Handheld.Database db = open(handle).db;
		if (rec.getId() == 0) {
			int id = 1;
			for (Handheld.Rec r : db.records)
				id = Math.max(id, r.id + 1);
			rec.setId(id);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		rec.writeData(new DataOutputStream(bytes));
		Handheld.Rec r = db.record(rec.getId());
		if (r == null) {
			r = new Handheld.Rec();
			r.id = rec.getId();
			db.records.add(r);
		}
		r.data = bytes.toByteArray();
		r.isNew = rec.isNew();
		r.isModified = rec.isModified();
		r.isDeleted = rec.isDeleted();
	}

	public static synchronized void deleteRecord(int handle, Record rec) throws SyncException {
		open(handle).db.records.remove(rec(handle, rec.getId()));
	}

	public static synchronized void purgeDeletedRecs(int handle) throws SyncException {
		open(handle).db.records.removeIf(r -> r.isDeleted);
	}

	public static synchronized void resetSyncFlags(int handle) throws SyncException {
		for (Handheld.Rec r : open(handle).db.records)
			r.isNew = r.isModified = false;
	}

	public static synchronized byte[] readDBAppInfoBlock(int handle, String name) throws SyncException {
		byte[] info = open(handle).db.appInfo;
		if (info == null)
			throw notFound("app info block of " + name);
		return info.clone();
	}

	public static synchronized void writeDBAppInfoBlock(int handle, String name, byte[] data) throws SyncException {
		open(handle).db.appInfo = data.clone();
	}

	/**
	 * The card number is ignored and only freeRam is set, unlike the CDK, which reports the given
	 * card's details.
	 */
	public static synchronized CardInfo readSingleCardInfo(int card) throws SyncException {
		CardInfo info = new CardInfo();
		info.freeRam = Handheld.freeRam();
		return info;
	}
}
