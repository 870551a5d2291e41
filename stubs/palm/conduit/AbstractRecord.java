// Stand-in for the CDK's palm.conduit.AbstractRecord: the index and the attributes of a record; its id and bytes are
// the subclass's.
package palm.conduit;

public abstract class AbstractRecord implements Record {
	int index;
	boolean isNew, isModified, isDeleted;

	public int getIndex() { return index; }
	public void setIndex(int index) { this.index = index; }
	public boolean isNew() { return isNew; }
	public boolean isModified() { return isModified; }
	public boolean isDeleted() { return isDeleted; }
	public void setIsNew(boolean b) { isNew = b; }
	public void setIsModified(boolean b) { isModified = b; }
	public void setIsDeleted(boolean b) { isDeleted = b; }
}
