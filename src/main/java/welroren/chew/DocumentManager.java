/*
 * Keeps every Document in a hashtable keyed by URL, loaded from one data file when constructed and
 * written back by save. The file holds the id counter, the document count and then each document's
 * record from Document.writeData; save also exports the documents to documents.pdb. Ids come from
 * idCounter, starting at 2, and update, addDocumentEnsureUniqueId and addDocument keep ids unique
 * when documents arrive from elsewhere. computeReachable drops documents that no channel refers
 * to.
 */
package welroren.chew;

import welroren.util.Hashtable;
import welroren.util.Vector;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DocumentManager {

    public static final String defaultFilename = "documents.data";

    Hashtable documents;
    String dataDir;
    String filename = defaultFilename;
    /**
     * Next id to hand out; saved and loaded with the file so ids stay unique across runs.
     */
    int idCounter = 2;
    
    
    public DocumentManager(String aDataDir) throws IOException {
        setDataDir(aDataDir);
        load();
    }
    
    /**
     * Returns null when no document has that URL.
     */
    public Document getDocument(String urlString) {
        return ((Document) documents.get(urlString));
    }

    /**
     * Any id of zero or more counts as assigned.
     */
    boolean hasValidId(VersionRec doc) {
        if (doc.id() > -1) return true;
        return false;
    }
    
    public void setDataDir(String aDataDir) {
        dataDir = aDataDir;
    }
    
    public Vector documents() {
        return (documents.elementsVector());
    }
    
    /**
     * Applies one batch: added documents keep their own ids, with clashes resolved by
     * addDocumentEnsureUniqueId, modified ones replace the entry with the same URL, and deleted
     * ones are removed by URL. Deletions run last, so a URL both modified and deleted ends up
     * absent.
     */
    public void update(Vector docsAdded,
                              Vector docsModified, 
                              Vector docsDeleted) {
        int stop;
        Document aDoc;
        
        stop = docsAdded.count();
        for (int i = 0; i<stop; i++) {
            aDoc = (Document) docsAdded.elementAt(i);
            addDocumentEnsureUniqueId(aDoc);
        }
        stop = docsModified.count();
        for (int i = 0; i<stop; i++) {
            aDoc = (Document) docsModified.elementAt(i);
            addDocument(aDoc);
        }
        stop = docsDeleted.count();
        for (int i = 0; i<stop; i++) {
            aDoc = (Document) docsDeleted.elementAt(i);
            documents.remove(aDoc.urlString());
        }
    }
    
    public void load() throws IOException {
        FileInputStream fis = null;
        DataInputStream dis = null;
        
        try {
            // Paths join with a backslash. A missing file gives an empty table with idCounter left
            // as it was, and each loaded document without a valid id gets a fresh one in
            // addDocument.
            fis = new FileInputStream(dataDir + "\\" + filename);
            dis = new DataInputStream(fis);        
            idCounter = dis.readInt();
            int stop = dis.readInt();
            documents = new Hashtable();
            for (int i =0; i<stop; i++) {
                Document aDoc = new Document();
                aDoc.readData(dis);
                addDocument(aDoc);
            }
            
        } catch (FileNotFoundException e) {
            documents = new Hashtable();
            
        } finally {
            if (dis != null) dis.close();
            if (fis != null) fis.close();
        }
    }
    
    /**
     * Removes each document whose URL is not a key in the channel manager's ref table.
     */
    public synchronized void computeReachable(ChannelManager aChannelManager) {
        int stop;
        Hashtable refs = aChannelManager.channelRefTable();
        Vector docs = documents.elementsVector();
        stop = docs.count();
        for (int i = 0; i<stop; i++) { 
            Document doc = (Document) docs.elementAt(i);
            //if a Doc isn't in the channel ref list, the channel to which it belonged
            //was deleted when the channels were recently updated. Therefore, the doc
            //should be removed from the doc manager
            if (!refs.containsKey(doc.urlString())) {
                documents.remove(doc.urlString());
            }
        }
    }
    
    int newId() {
        return idCounter++;
    }
    
    /**
     * The file stream is closed even when a write fails, while failures writing documents.pdb
     * never make save fail.
     */
    public synchronized void save() throws IOException  {
        FileOutputStream fos = new FileOutputStream(dataDir + "\\" + filename);
        DataOutputStream dos = new DataOutputStream(fos);
        Document aDoc;
        int stop;
        
        try {
            dos.writeInt(idCounter);
            Vector docs = documents.elementsVector();
            stop = docs.count();
            dos.writeInt(stop);
            for (int i = 0; i<stop; i++) {
                aDoc = (Document) docs.elementAt(i);
                aDoc.writeData(dos);
            }
            fos.flush();
        } finally {
            fos.close();
        }
        
        /* also write the documents to documents.pdb */
        try {
            PDB.writeDocuments(dataDir + "\\" + "documents.pdb",
                               documents.elementsVector());
        } catch (IOException oops) {
            /* failing to write documents.pdb is ignored */
        }
        
    }

    /**
     * Keeps the incoming document's id and moves any other holder of that id to a fresh one.
     * Example: with idCounter 5 and an incoming id 7, idCounter becomes 8; if a stored document
     * already has id 7 it gets 8 and idCounter becomes 9.
     */
    public void addDocumentEnsureUniqueId(Document doc) {
        VersionRec tmpDoc;
        
        if(doc.id() >= idCounter) {
            idCounter = doc.id() + 1;
        }
        tmpDoc = documentWithId(doc.id());
        if (tmpDoc != null) tmpDoc.setId(newId());
        addDocument(doc);
    }
    
    /**
     * Linear scan that returns the first match, or null.
     */
    public Document documentWithId(int id) {
        Document currDoc;
        Vector docs = documents.elementsVector();
        int stop = docs.count();
        
        for (int i = 0; i<stop; i++) {
            currDoc = (Document) docs.elementAt(i);
            if (currDoc.id() == id) {
                return currDoc;
            }
        }
        return null;
    }
    
    /**
     * The new document is not stored in the table; callers add it through addDocument or update.
     */
    public Document newDocument() {
        Document newDoc = new Document();
        newDoc.setId(newId());
        newDoc.setModNumber(0);
        return newDoc;
    }
    
    /**
     * put replaces any document already stored under the same URL.
     */
    public void addDocument(Document doc) {
        if (!hasValidId(doc)) {
            doc.setId(newId());
            doc.setModNumber(0);
        }
        documents.put(doc.urlString(), doc);
    }
}
