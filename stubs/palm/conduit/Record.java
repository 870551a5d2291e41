// Stand-in for the CDK's palm.conduit.Record: a record as the Sync Manager reads it from and writes it to the handheld.
package palm.conduit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Record {
	int getId();
	void setId(int id);
	int getIndex();
	void setIndex(int index);
	boolean isNew();
	boolean isModified();
	boolean isDeleted();
	void setIsNew(boolean b);
	void setIsModified(boolean b);
	void setIsDeleted(boolean b);
	void readData(DataInputStream in) throws IOException;
	void writeData(DataOutputStream out) throws IOException;
}
