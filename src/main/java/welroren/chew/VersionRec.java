/*
 * Record base used by PDB. It holds an id and a modification number, both -1 until set or read. It
 * serializes them as two big-endian ints, id then modNumber, and readData must mirror that order.
 */
package welroren.chew;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class VersionRec {
    private int id = -1;
    private int modNumber = -1;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void readData(DataInputStream dis) throws IOException {
        id = dis.readInt();
        modNumber = dis.readInt();
    }

    public void writeData(DataOutputStream dos) throws IOException {
        dos.writeInt(id);
        dos.writeInt(modNumber);
    }

    public int id() { return id; }

    /**
     * Starting from the initial -1, the first increment yields 0.
     */
    public void incModNumber() { modNumber++; }

    public String dbgName() { return "id: " + id; }

    public int modNumber() {
        return modNumber;
    }

    public void setModNumber(int modNumber) {
        this.modNumber = modNumber;
    }

}
