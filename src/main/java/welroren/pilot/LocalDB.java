/*
 * Wraps one device database, found by name and card number, behind SyncManager calls keyed by an
 * integer file handle that open and create set and close resets to zero. The bulk methods (update,
 * modifiedRecords, allRecords, headerBytes, setHeaderBytes) open the database, read or write, and
 * close it again, while the record-level methods expect the handle to be open already. The bulk
 * readers treat a SyncException with code 16387 as the end of data or an absent database and
 * return what they have gathered, and any other code propagates.
 */
package welroren.pilot;

import welroren.util.Vector;

import java.io.IOException;

import palm.conduit.AbstractRecord;
import palm.conduit.Record;
import palm.conduit.SyncException;
import palm.conduit.SyncManager;

public class LocalDB
   extends DB {

   public int  recordCount() throws SyncException
     {
     return SyncManager.getDBRecordCount(filehandle);
     }

   public void writeRecord(Record r) throws IOException 
     {
     SyncManager.writeRec(filehandle, r);
     }

   public void recordWithId(Record r) throws IOException 
     {
     SyncManager.readRecordById(filehandle, r);
     }

   public void nextModifiedRecord(Record r) throws IOException
     {
     SyncManager.readNextModifiedRec(filehandle, r);
     }
   
   public void deleteRecord(Record r) throws SyncException
     {
     SyncManager.deleteRecord(filehandle, r);
     }
  
  /**
   * Swallows only a SyncException with code 16387 from delete; any other error propagates.
   */
  public void deleteIfExists() throws SyncException
    {
    try {
    	delete();
    	} 
    catch (SyncException e)
      {
      throwIfNotFileNotFound(e);
      }
    }

  public void setAppInfoBlock(byte[] data) throws SyncException 
    {
    SyncManager.writeDBAppInfoBlock(filehandle, name, data);
    }

   /**
    * Applies all deletions before any writes, then purges and resets the sync flags while the
    * handle is still open; the finally closes the database even when a record operation fails.
    */
   public void update(Vector recs, Vector deletedRecs) throws IOException
     {
     openOrCreate();
     try {
        if (deletedRecs != null) {
           int n = deletedRecs.count();
           for (int i = 0; i < n; i++) {
             // Each element must be a ProxyRec, or the cast throws ClassCastException.
             AbstractRecord rec = (ProxyRec) deletedRecs.elementAt(i);
             // The record is sent with only the deleted flag set.
             rec.setIsDeleted(true);
             rec.setIsNew(false);
             rec.setIsModified(false);
             deleteRecord(rec);
           }
        }
        if (recs != null) {
           int n = recs.count();
           for (int i = 0; i < n; i++) {
             AbstractRecord rec = (ProxyRec) recs.elementAt(i);
             // Written records go out with all three flags cleared.
             rec.setIsDeleted(false);
             rec.setIsNew(false);
             rec.setIsModified(false);
             writeRecord(rec);
           }
        }
        purgeDeletedRecs();
        resetSyncFlags();
     }
     finally {
       close();
     }
     }

   /**
    * The loop has no normal exit: it ends when nextModifiedRecord throws. Code 16387 ends the scan
    * and returns the records gathered so far, any other code propagates, and the record whose read
    * failed is never added.
    */
   public Vector modifiedRecords() throws IOException
     {
     Vector modifiedRecords = new Vector();
     int id = 0;
     try {
        open();
        // runs until the device reports no further modified record
        while (true) {
          ProxyRec rec = newRecord();
          // Each read starts from the id the previous read reported, and the first starts from 0.
          rec.setId(id);
          nextModifiedRecord(rec);
          id = rec.getId();
          modifiedRecords.addElement(rec);
        }
     }
     catch (SyncException e) {
       if (isOpen())
         close();
       throwIfNotFileNotFound(e);
     }
     return modifiedRecords;
     }

   /**
    * Reads records by index from 0 to count minus one; on code 16387 it returns whatever was read,
    * which is empty if the open failed.
    */
   public Vector allRecords() throws IOException
     {
     Vector all = new Vector();
     try {
        open();
        int n = recordCount();
        for (int i = 0; i < n; i++) {
          ProxyRec rec = newRecord();
          rec.setIndex(i);
          recordAt(rec);
          all.addElement(rec);
        } 
        close();
     }
     catch (SyncException e) {
       if (isOpen())
         close();
       throwIfNotFileNotFound(e);
     }
     return all;
     }

   public byte[] headerBytes() throws IOException
     {
     // Stays empty when the database cannot be opened with code 16387.
     byte[] header = new byte[0];
     try {
        open();
        header = appInfoBlock();
        close();
        }
     catch (SyncException e) 
        { 
        if (isOpen())
          close();
        throwIfNotFileNotFound(e); 
        }
     return header;
     }

   public void setHeaderBytes(byte[] header) throws IOException
     {
     // Creates the database when it is missing, so the header can be written on a first sync.
     openOrCreate();
     setAppInfoBlock(header);
     close();
     }

    public void open() throws SyncException 
      {  
      filehandle = SyncManager.openDB(name, cardNum, 224);
      }

    public void close() throws SyncException 
      {
      SyncManager.closeDB(filehandle);
      // Zero marks the handle as closed, and isOpen relies on it.
      filehandle = 0;
      }

    public byte[] appInfoBlock() throws SyncException 
      {
      return SyncManager.readDBAppInfoBlock(filehandle, name);
      }

  /**
   * Any open failure other than code 16387 propagates; otherwise create runs, which also sets the
   * handle, so the database is open on return either way.
   */
  public void openOrCreate() throws SyncException 
    {
    try 
       {
       open();
       }
    catch (SyncException e) 
       {
       throwIfNotFileNotFound(e);
       create();
       }
    }

  public void delete() throws SyncException
    {
    SyncManager.deleteDB(name, cardNum);
    }

  public void resetSyncFlags() throws SyncException
    {
    SyncManager.resetSyncFlags(filehandle);
    }

   public void create() throws SyncException
     {
     filehandle = SyncManager.createDB(LocalDB.strSigToInt(creator), dbFlags, cardNum, name, LocalDB.strSigToInt(dbType));
     }

   public void purgeDeletedRecs() throws SyncException
     {
     SyncManager.purgeDeletedRecs(filehandle);
     }

    public boolean isOpen()
      {
      return filehandle != 0;
      }

   public void recordAt(Record r) throws IOException 
     {
     SyncManager.readRecordByIndex(filehandle, r);
     }

    /**
     * Rethrows e unless its error code is 16387, letting callers ignore that single case.
     */
    public static void throwIfNotFileNotFound(SyncException e) 
                        throws SyncException { if (e.errorCode != 16387) throw e; }
  
  public LocalDB(String creator, int dbFlags, int cardNum, String name, 
                 String dbType, Class recClass)
    {
    super(creator, dbFlags, cardNum, name, dbType, recClass);
    }

  }
