/*
 * Adapts a VersionRec to the conduit record type: id and serialization calls go to the wrapped
 * record, while the deleted, new and modified flags come from AbstractRecord.
 */
package welroren.pilot;

import welroren.chew.VersionRec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import palm.conduit.AbstractRecord;

/** This class wraps a VersionRec and implements palm.conduit.Record for use in syncing. */
public class ProxyRec extends AbstractRecord 
{
	public static final int NOT_ON_DEVICE = 0;
	public static final int ON_DEVICE = 2; 
	VersionRec rec;
	public boolean onDevice = true;

	public int getId() { return rec.id(); }
	public void setId( int id ) { rec.setId(id); }
	public void writeData( DataOutputStream outs ) throws IOException { rec.writeData(outs); }
	public void readData( DataInputStream ins ) throws IOException { rec.readData(ins); }
	public void setRec( VersionRec rec ) { this.rec = rec; }
	public ProxyRec( VersionRec rec ) { this.rec = rec; }

	/**
	 * Builds, for example, "7: MOD - " followed by the wrapped record's debug name, with flags in
	 * a fixed order.
	 */
	public String dbgName()
	{
		String str = getId()+": ";
		if (isDeleted()) str += "DEL ";
		if (isModified()) str += "MOD ";
		if (isNew()) str += "NEW ";
		str += "- "+ rec().dbgName();
		return str;
	}


	public VersionRec rec() { return rec; }
}
