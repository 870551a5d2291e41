// Stand-in for the Palm handheld itself: its databases, kept in memory for the life of the process, and its RAM card.
// SyncManager works on it as the HotSync Manager did over the cradle; the user's own actions on the handheld
// (deleting a record) are methods here too.
package palm.conduit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Handheld {
	/** Size of the RAM card; what the databases hold is taken from it. */
	public static int ramSize = Integer.getInteger("palm.ramSize", 2 * 1024 * 1024);

	public static final Map<String, Database> databases = new LinkedHashMap<>();

	public static class Database {
		public String name;
		public int creator, type, flags, card;
		public byte[] appInfo;
		public final List<Rec> records = new ArrayList<>();

		/** Bytes the database takes in RAM: a 78-byte header, 8 bytes a record entry, the records and app info. */
		int size() {
			int n = 78 + (appInfo == null ? 0 : appInfo.length);
			for (Rec r : records)
				n += 8 + r.data.length;
			return n;
		}

		public Rec record(int id) {
			for (Rec r : records)
				if (r.id == id)
					return r;
			return null;
		}
	}

	public static class Rec {
		public int id;
		public boolean isNew, isModified, isDeleted;
		public byte[] data;
	}

	public static synchronized int freeRam() {
		int used = 0;
		for (Database db : databases.values())
			used += db.size();
		return ramSize - used;
	}

	public static synchronized Database database(String name) { return databases.get(name); }

	/** The user deletes a record on the handheld: it stays, marked deleted, until the next sync purges it. */
	public static synchronized void userDeletes(String dbName, int id) {
		Rec r = databases.get(dbName).record(id);
		r.isDeleted = true;
	}

	/** One line a database: name, type/creator, records and app info size. */
	public static synchronized String describe() {
		StringBuilder sb = new StringBuilder();
		for (Database db : databases.values())
			sb.append(db.name).append(' ').append(SyncManager.sig(db.type)).append('/').append(SyncManager.sig(db.creator))
					.append(": ").append(db.records.size()).append(" records, app info ")
					.append(db.appInfo == null ? 0 : db.appInfo.length).append(" bytes\n");
		return sb.append("free RAM ").append(freeRam()).append(" of ").append(ramSize).append(" bytes\n").toString();
	}
}
