package welroren.pilot;

import welroren.chew.VersionRec;
import welroren.util.Vector;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class wraps a database with the state required to load the database from
 * disk and to synchronize it with the database on the Palm.
 */
public class DBState {

	String filename;

	Vector newVRecs = new Vector();

	Vector modifiedVRecs = new Vector();

	Vector deletedVRecs = new Vector();

	Vector records;

	DB db;

	/**
	 * Size of the database as it stands on the device. sizeDelta measures growth from it.
	 */
	long originalSize;

	/**
	 * Set when no saved file exists. fastSync then does a slow sync instead.
	 */
	boolean forceSlowSync;

	Vector updateRecs;

	Vector deleteRecs;

	/**
	 * Nothing is read here. load() must run first, since records stays null until then.
	 */
	public DBState(DB aDB, String aFilename) throws IOException {
		db = aDB;
		filename = aFilename;
	}

	/**
	 * Find the ProxyRec with the specified id. Return null if no such record.
	 */
	ProxyRec findRecordWithId(int aId) {
		int size = records.count();
		for (int i = 0; i < size; i++) {
			ProxyRec rec = (ProxyRec) records.elementAt(i);
			if (rec.getId() == aId) {
				return rec;
			}
		}
		return null;
	}

	/**
	 * Find the ProxyRec with the specified welroRen version id. Return null if no
	 * such record.
	 */
	ProxyRec findRecordWithVId(int aId) {
		int size = records.count();
		for (int i = 0; i < size; i++) {
			ProxyRec rec = (ProxyRec) records.elementAt(i);
			if (rec.rec().id() == aId) {
				return rec;
			}
		}
		return null;
	}

	/**
	 * Load the saved records from the file. If the file does not exist, start
	 * with no records and force a slow sync.
	 */
	public void load() throws IOException {
		try {
			File f = new File(filename);
			// 0 for a missing file. computeOriginalSize overwrites it after a sync.
			originalSize = f.length();
			FileInputStream is = new FileInputStream(f);
			DataInputStream dis = new DataInputStream(is);
			try {
				records = db.loadFromStream(dis);
			} finally {
				is.close();
			}
		} catch (FileNotFoundException e) {
			records = new Vector();
			forceSlowSync = true;
		}
	}

	/**
	 * Compare all records on the device with the saved records. Records not yet
	 * saved are added, changed ones replace the saved ones, and saved records
	 * missing on the device are marked as deleted.
	 */
	public void slowSync() throws IOException {
		// Saved records matched by a device record are removed from this copy. What remains has
		// vanished from the device.
		Vector notSeenOnDevice = (Vector) records.clone();
		Vector deviceRecords = db.allRecords();
		int size = deviceRecords.count();
		for (int i = 0; i < size; i++) {
			ProxyRec deviceRec = (ProxyRec) deviceRecords.elementAt(i);
			if (deviceRec.isDeleted()) {
				ProxyRec rec = findRecordWithId(deviceRec.getId());
				if (rec != null) {
					rec.setIsDeleted(true);
					rec.onDevice = false;
					deletedVRecs.addElement(rec.rec());
					notSeenOnDevice.removeElementIdentical(rec);
				}
			} else {
				ProxyRec rec = findRecordWithId(deviceRec.getId());
				if (rec != null) {
					if (!deviceRec.equals(rec)) {
						deviceRec.setIsModified(true);
						// The device record replaces the saved one at the same position.
						this.records.replaceElementAt(this.records
								.indexOfIdentical(rec), deviceRec);
						modifiedVRecs.addElement(deviceRec.rec());
					}
					notSeenOnDevice.removeElementIdentical(rec);
				} else {
					deviceRec.setIsNew(true);
					this.records.addElement(deviceRec);
					newVRecs.addElement(deviceRec.rec());
				}
			}
		}

		size = notSeenOnDevice.count();
		for (int i = 0; i < size; i++) {
			ProxyRec rec = (ProxyRec) notSeenOnDevice.elementAt(i);
			rec.setIsDeleted(true);
			rec.onDevice = false;
			deletedVRecs.addElement(rec.rec());
		}

		computeOriginalSize();
	}

	/**
	 * Apply only the records modified on the device to the saved records. Falls
	 * back to a slow sync when no saved records could be loaded.
	 */
	public void fastSync() throws IOException {
		// Without saved records there is nothing to apply changes to, so every device record is
		// compared instead.
		if (forceSlowSync) {
			slowSync();
			return;
		}
		Vector recs = db.modifiedRecords();
		int size = recs.count();
		for (int i = 0; i < size; i++) {
			ProxyRec deviceRec = (ProxyRec) recs.elementAt(i);
			if (deviceRec.isDeleted()) {
				ProxyRec rec = findRecordWithId(deviceRec.getId());
				if (rec != null) {
					rec.setIsDeleted(true);
					rec.onDevice = false;
					deletedVRecs.addElement(rec.rec());
				}
			} else {
				// Unlike slowSync, no comparison is made and the modified flag is not set. Every
				// reported record replaces the saved copy.
				ProxyRec rec = findRecordWithId(deviceRec.getId());
				if (rec != null) {
					this.records.replaceElementAt(this.records
							.indexOfIdentical(rec), deviceRec);
					modifiedVRecs.addElement(deviceRec.rec());
				} else {
					deviceRec.setIsNew(true);
					this.records.addElement(deviceRec);
					newVRecs.addElement(deviceRec.rec());
				}
			}
		}
		computeOriginalSize();
	}

	/**
	 * Work out which records have to be written to and deleted from the device
	 * so that it matches savedRecs. The changes are applied by commit().
	 */
	public void update(Vector savedRecs) throws IOException {
		updateRecs = new Vector();
		// Starts with every record. Each one matched in savedRecs is removed, leaving those to
		// drop.
		deleteRecs = (Vector) records.clone();
		// Put all of the records not on the device into updateRecs,
		// and all records that aren't in savedRecs into deleteRecs.

		int size = savedRecs.count();
		for (int i = 0; i < size; i++) {
			VersionRec rec = (VersionRec) savedRecs.elementAt(i);
			// Matched by welroRen version id, not by device record id.
			ProxyRec myRec = findRecordWithVId(rec.id());

			if (myRec == null) {
				myRec = new ProxyRec(rec);
				myRec.onDevice = false;
				records.addElement(myRec);
			} else {
				// The desktop version changed, so the record has to be
				// written to the device again.
				if (myRec.rec().modNumber() != rec.modNumber()) {
					myRec.setRec(rec);
					myRec.onDevice = false;
				}
				deleteRecs.removeElementIdentical(myRec);
			}
			// Covers new records, changed ones and ones already absent from the device.
			if (!myRec.onDevice) {
				updateRecs.addElement(myRec);
			}

		}// END for

		// Drop everything that isn't in savedRecs.
		int i = deleteRecs.count();
		// Walks backwards because removing from deleteRecs shifts later elements. Every leftover
		// record leaves records either way.
		while (i-- > 0) {
			ProxyRec rec = (ProxyRec) deleteRecs.elementAt(i);
			if (rec.onDevice) {
				// This record is on the device but no longer in the
				// database, so keep it to delete it there.
			} else {
				// This record is not on the device, so there is
				// nothing to delete there.
				deleteRecs.removeElementIdentical(rec);
			}
			records.removeElementIdentical(rec);
		}
	}

	/**
	 * Marks every record for rewriting on the next update().
	 */
	public void dbLostOnDevice() {
		int size = records.count();
		for (int i = 0; i < size; i++) {
			ProxyRec rec = (ProxyRec) records.elementAt(i);
			rec.onDevice = false;
		}
	}

	/**
	 * update() must have run first, or updateRecs and deleteRecs are null.
	 */
	public void commit() throws IOException {
		db.update(updateRecs, deleteRecs);
		save();
	}

	/**
	 * Compute the size of the database holding only the records that are on
	 * the device.
	 */
	void computeOriginalSize() throws IOException {
		// Works on a clone so records keeps the off-device entries. Removes backwards so indexes
		// stay valid.
		Vector validRecords = (Vector) records.clone();
		int size = validRecords.count();
		while (size-- > 0) {
			if (!((ProxyRec) validRecords.elementAt(size)).onDevice) {
				validRecords.removeElementAt(size);
			}
		}
		originalSize = currentSize(validRecords);
	}

	/**
	 * Figure out the size of a database holding the given records. This changes
	 * as we update records.
	 */
	public long currentSize(Vector recs) throws IOException {
		// Serializes into memory only to count bytes. The timestamp changes no length.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		db.saveToStream(dos, recs);
		bos.flush();
		bos.close();
		return bos.size();
	}

	/**
	 * Returns the change in the size of the database relative to the original
	 * size.
	 */
	public long sizeDelta() throws IOException {
		return currentSize(records) - originalSize;
	}

	/**
	 * Save the database out to the file specified in the constructor.
	 */
	void save() throws IOException {
		FileOutputStream fos = new FileOutputStream(filename);
		DataOutputStream dos = new DataOutputStream(fos);
		try {
			db.saveToStream(dos, records);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * Return a vector containing the welroRen versions of all of the new records
	 * that were added to the database on the Palm.
	 */
	public Vector newRecs() {
		return newVRecs;
	}

	/**
	 * @return A vector containing the welroRen versions of all of the records
	 *         that were modified on the Palm.
	 */
	public Vector modifiedRecs() {
		return modifiedVRecs;
	}

	public Vector deletedRecs() {
		return deletedVRecs;
	}
}
