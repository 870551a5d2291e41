/*
 * Reads and writes Palm database files of VersionRec records. The layout is a 78-byte header, one
 * 8-byte entry (offset, id) per record, a 2-byte zero gap, then the record bodies back to back.
 * Writing buffers all bodies first so their offsets are known before the entry list is emitted.
 * Reading instantiates the given record class reflectively per entry, then lets each record read
 * its own body in order. The document and channel helpers fix the creator, database name and type.
 */
package welroren.chew;

import welroren.pilot.ByteDataOutputStream;
import welroren.util.Vector;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class PDB {

    static public void writeDocuments(String name, Vector docs) throws IOException {
        writePDB(name, docs, "BSbs", 0, 0, "BombSightDocumentDB", "Docs");
    }

    static public Vector readDocuments(String name)     throws IOException {
        return readPDB(name, new Document().getClass());
    }

    static public void writeChannels(String name, Vector chans) throws IOException {
        writePDB(name, chans, "BSbs", 0, 0, "BombSightClusterDB", "Clus");
    }

    static public Vector readChannels(String name)     throws IOException {
        return readPDB(name, new Channel().getClass());
    }

    static public void writePDB(String name, Vector records, String creator,
                                int attr, int version, String dbName, String dbType) throws IOException {

        FileOutputStream fos = new FileOutputStream(name);
        DataOutputStream dos = new DataOutputStream(fos);
        try {
            writePDB(dos, records, creator, attr, version, dbName, dbType);
            dos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * recordClass needs an accessible no-arg constructor; reflective failures become
     * RuntimeException, and a class that is not a VersionRec fails the cast.
     */
    public static VersionRec newRecord(Class recordClass) {
        try {
            return (VersionRec)recordClass.newInstance();
        } catch(InstantiationException e) {
            throw new RuntimeException("Error creating new VersionRec");
        } catch(IllegalAccessException e) {
            throw new RuntimeException("Error creating new VersionRec");
        }
    }

    /**
     * The stream is closed in finally, so it is released even when parsing throws.
     */
    static public Vector readPDB(String filename, Class recordClass) throws IOException {
        File f = new File(filename);

        FileInputStream fis = new FileInputStream(f);

        try {
            return readPDB(new DataInputStream(fis), recordClass);
        } finally {
            fis.close();
        }
    }

    /** write an ASCII string into the given output stream, padded with nulls to the target length */
    static void writePaddedString(DataOutputStream dos, String s, int targetLength) throws IOException {
        int i;

        // Example: "Docs" into 4 bytes pads 0, while a 5-character string throws before anything
        // is written; writeBytes keeps only the low byte of each char.
        int padLength = targetLength - s.length();
        if (padLength < 0) {
            throw new IOException("string too long: " + s);
        }

        dos.writeBytes(s);
        for (i=0; i < padLength; i++) {
            dos.write(0);
        }

    }

    /** read length bytes from an input stream, and return the non-nul characters */
    static String readPaddedString(DataInputStream dis, int length) throws IOException {
        // Every NUL is dropped wherever it appears, not only trailing padding; each byte is read,
        // so exactly length bytes are consumed.
        String ret = "";
        while (length-->0) {
            byte ch = dis.readByte();
            if (ch != 0) {
                ret += (char)ch;
            }
        }
        return ret;
    }

    static public Vector readPDB(DataInputStream dis, Class clazz) throws IOException {
        int i;

        // Header fields other than num are read only to advance the stream past the 78-byte
        // header.
        String name = readPaddedString(dis, 32);
        int attr = dis.readShort();
        int version = dis.readShort();
        int create = dis.readInt();
        int mod = dis.readInt();
        int bak = dis.readInt();
        int mod_no = dis.readInt();
        int app_inf = dis.readInt();
        int sort_inf = dis.readInt();
        String type = readPaddedString(dis, 4);
        String creator = readPaddedString(dis, 4);
        int uid = dis.readInt();
        int nextrec = dis.readInt();
        short num = dis.readShort();

        Vector v = new Vector(num);

        int[] offsets;
        offsets = new int[num];

        for (i=0; i < num; i++) {
            VersionRec rec = PDB.newRecord(clazz);
            v.addElement(rec);
            offsets[i] = dis.readInt();
            // For a base VersionRec, readData later overwrites this id with the id stored in the
            // record body.
            rec.setId(dis.readInt());
        }

        // Consumes the 2-byte gap that writePDB writes as zero.
        int skip = dis.readShort();

        // Bodies are read sequentially in entry order right after the gap, which matches the
        // contiguous, list-ordered layout writePDB produces.
        for (i=0; i < num; i++) {
            VersionRec rec = (VersionRec)v.elementAt(i);
            rec.readData(dis);
        }

        return v;
    }

    static public void writePDB(DataOutputStream dos, Vector records, String creator,
                                int attr, int version, String dbName, String dbType) throws IOException {

        int i, len;

        // seconds between the Palm epoch (1904) and the Unix epoch (1970)
        int now = (int)(((new java.util.Date()).getTime() / 1000) + 2082844800);

        writePaddedString(dos, dbName, 32);
        dos.writeShort(attr);
        dos.writeShort(version);
        dos.writeInt(now);  //create
        dos.writeInt(now);  //mod
        dos.writeInt(0);  //bak
        dos.writeInt(0);  //mod_#
        dos.writeInt(0);  //app_inf
        dos.writeInt(0);  //sort_inf
        writePaddedString(dos, dbType, 4);
        writePaddedString(dos, creator, 4);

        dos.writeInt(0); //uid
        dos.writeInt(0); //nextrec

        int numRecords = records.count();
        dos.writeShort(numRecords);

        // 78 header bytes plus the 2-byte gap give 80; with 3 records, 80 + 24 = 104 is where the
        // first body starts.
        int recordOffsetBase = 80 + numRecords * 8;

        int [] offsets;

        offsets = new int[records.count()];

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteDataOutputStream bdos = new ByteDataOutputStream(baos);

        len = records.count();
        for (i = 0; i < len; i++) {
            // Each offset is taken before its record is written, so it points at that record's
            // start; a plain VersionRec writes 8 bytes, giving offsets 104, 112 and 120 for three
            // records.
            offsets[i] = recordOffsetBase + bdos.count();
            VersionRec rec = (VersionRec)records.elementAt(i);
            rec.writeData(bdos);
        }

        // The entry list can only be written once every body is buffered, because the offsets
        // depend on the body lengths.
        for (i=0; i < len; i++) {
            VersionRec rec = (VersionRec)records.elementAt(i);
            dos.writeInt(offsets[i]);
            dos.writeInt(rec.id());
        }

        dos.writeShort(0);

        baos.flush();
        baos.close();
        dos.write(baos.toByteArray());

        dos.flush();
    }
}
