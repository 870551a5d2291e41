/*
 * Base class for a Palm database whose records are VersionRec objects wrapped in ProxyRec. It
 * holds the header fields and leaves listing and updating records to subclasses. loadFromStream
 * and saveToStream read and write one image laid out as a 78-byte header, then an 8-byte entry
 * (offset, id) for each record, then a 2-byte gap, then the record bytes in list order. newRecord
 * builds each record from recordClass.
 */
package welroren.pilot;

import welroren.chew.VersionRec;
import welroren.core.StringUtils;
import welroren.util.Vector;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public abstract class DB {

	int filehandle;

	int cardNum;

	String dbType = "";

	String name = "";

	String creator = "";

	int version;

	int dbFlags;

	int modNumber;

	int index;

	long createDate;

	long modDate;

	long backupDate;

	long recCount;

	long dwReserved;

	Class recordClass;

	public DB(String creator, int dbFlags, int cardNum, String name, String dbType, Class recordClass) {
		this.creator = creator;
		this.dbFlags = dbFlags;
		this.cardNum = cardNum;
		this.name = name;
		this.dbType = dbType;
		this.recordClass = recordClass;
	}

	public abstract Vector allRecords() throws IOException;

	public abstract Vector modifiedRecords() throws IOException;

	public static int strSigToInt(String strSig) {
		// Packs four characters into one int, first character in the high byte, so "ABCD" becomes
		// 0x41424344; the string must have at least four characters.
		return (strSig.charAt(0) << 24) + (strSig.charAt(1) << 16)
				+ (strSig.charAt(2) << 8) + strSig.charAt(3);
	}

	public static String intSigToStr(int intSig) {
		// Reverses strSigToInt: each byte, from high to low, becomes one character, so 0x41424344
		// gives "ABCD".
		return "" + (char) ((intSig & 0xff000000) >>> 24)
				+ (char) ((intSig & 0xff0000) >>> 16)
				+ (char) ((intSig & 0xff00) >>> 8)
				+ (char) (intSig & 0xff);
	}

	public abstract void update(Vector recs, Vector deletedRecs)
			throws IOException;

	public ProxyRec newRecord() {
		// recordClass must be a VersionRec with an accessible no-argument constructor; a failure
		// to create it becomes a RuntimeException.
		try {
			return new ProxyRec((VersionRec) recordClass
					.newInstance());
		} catch (InstantiationException e) {
			throw new RuntimeException("Error creating new VersionRec");
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Error creating new VersionRec");
		}
	}

	public Vector loadFromStream(DataInputStream dataInputStream)
			throws IOException {
		// The header fields are read only to move past them; none of them are stored in this
		// object.
		StringUtils.readPaddedString(dataInputStream, 32);
		dataInputStream.readShort();
		dataInputStream.readShort();
		dataInputStream.readInt();
		dataInputStream.readInt();
		dataInputStream.readInt();
		dataInputStream.readInt();
		dataInputStream.readInt();
		dataInputStream.readInt();
		StringUtils.readPaddedString(dataInputStream, 4);
		StringUtils.readPaddedString(dataInputStream, 4);
		dataInputStream.readInt();
		dataInputStream.readInt();
		// Read as unsigned, so counts from 0 to 65535 are accepted; 0 gives an empty Vector.
		int numberOfRecords = dataInputStream.readUnsignedShort();
		Vector recordsVector = new Vector(numberOfRecords);
		int rgRecordOffsets[] = new int[numberOfRecords];
		for (int i = 0; i < numberOfRecords; i++) {
			ProxyRec rec = newRecord();
			recordsVector.addElement(rec);

			rgRecordOffsets[i] = dataInputStream.readInt();
			int recordId = dataInputStream.readInt();
			rec.setId(recordId);
		}

		// Skips the 2-byte gap. The record data is then read in list order without seeking, so
		// each readData must consume exactly the bytes of its own record.
		dataInputStream.readShort();
		for (int i = 0; i < numberOfRecords; i++) {
			ProxyRec rec = (ProxyRec) recordsVector.elementAt(i);
			rec.readData(dataInputStream);
		}

		return recordsVector;
	}

	public void saveToStream(DataOutputStream dataOutputStream,
			Vector records) throws IOException {
		// Seconds between the Palm epoch (1904) and the Java epoch (1970)
		int timeNow = (int) (new Date().getTime() / 1000)
				+ 2082844800;
		StringUtils.writePaddedString(dataOutputStream, this.name, 32);
		dataOutputStream.writeShort(dbFlags);
		dataOutputStream.writeShort(version);
		// The creation and modification dates are both set to now, and the backup date is written
		// as 0.
		dataOutputStream.writeInt(timeNow);
		dataOutputStream.writeInt(timeNow);
		dataOutputStream.writeInt(0);
		dataOutputStream.writeInt(modNumber);
		dataOutputStream.writeInt(0);
		dataOutputStream.writeInt(0);
		StringUtils.writePaddedString(dataOutputStream, dbType, 4);
		StringUtils.writePaddedString(dataOutputStream, creator, 4);
		dataOutputStream.writeInt(0);
		dataOutputStream.writeInt(0);
		int numRecords = records.count();
		dataOutputStream.writeShort(numRecords);
		// Record data starts after the header, the record list and the 2-byte gap
		int sizeSoFar = 80 + numRecords * 8;
		// The record list comes before the data, so the records are first written to a buffer.
		// This lets the offset of each record be known before the list is written.
		ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
		ByteDataOutputStream dataStream = new ByteDataOutputStream(
				bufferStream);
		int count = records.count();
		int rgRecordOffset[] = new int[count];
		for (int i = 0; i < count; i++) {
			ProxyRec rec = (ProxyRec) records.elementAt(i);
			rgRecordOffset[i] = sizeSoFar + dataStream.count();
			rec.writeData(dataStream);
		}

		for (int i = 0; i < count; i++) {
			ProxyRec rec = (ProxyRec) records.elementAt(i);
			dataOutputStream.writeInt(rgRecordOffset[i]);
			dataOutputStream.writeInt(rec.getId());
		}

		// This 2-byte gap is the one counted in the 80 above and skipped by loadFromStream.
		dataOutputStream.writeShort(0);
		bufferStream.flush();
		bufferStream.close();
		dataOutputStream.write(bufferStream.toByteArray());
		dataOutputStream.flush();
	}

	public void saveToFile(String fileName, Vector records)
			throws IOException {
		FileOutputStream fileOutputStream = new FileOutputStream(fileName);
		DataOutputStream dataOutputStream = new DataOutputStream(
				fileOutputStream);
		try {
			saveToStream(dataOutputStream, records);
			fileOutputStream.flush();
		} finally {
			// saveToStream already flushes the data stream, so closing only the file stream loses
			// no buffered bytes, even when the save fails.
			fileOutputStream.close();
		}
	}

}
