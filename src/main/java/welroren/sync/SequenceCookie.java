package welroren.sync;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 *
 * Utility for managing incrimental two-way sync.  Persistant data includes
 * the last sync number and a random sync origin that is used to verify
 * source integrity.
 *
 */

public class SequenceCookie
{
    String filename;
    int syncNumber;
    int syncOrigin;
    String sourceId;

    public final static int IN_SEQUENCE = 0;
    public final static int OUT_OF_SEQUENCE = 1;
    public final static int WRONG_SOURCE = 2;
    public final static int LAST_SYNC_INCOMPLETE = 3;
    public final static int BAD_COOKIE = 4;

    public static String SYNC_COMPLETE = "syncComplete";
    public static String SYNC_IN_PROGRESS = "syncInProgess";

    /**
     * Constructor
     *
     * Initialize the state of the Cookie based on the contents of the file.
     * bytes per field: Int32
     *
     * @param filename of persistant data for the cookie
     * @param sourceId source of most recent sync if known
     */
    public SequenceCookie(String filename, String sourceId) throws IOException
    {
        this.filename = filename;
        this.sourceId = sourceId;

        load();
    }

    /**
     * Increment
     *
     * Increment sync number.
     */
    public void increment()
    {
        // Past Integer.MAX_VALUE this wraps to Integer.MIN_VALUE; compare tests only equality.
        syncNumber++;
    }

    /**
     * Load
     *
     * Load the state of the cookie from the filesystem.
     */
    public void load() throws IOException
    {
        FileInputStream is = null;
        DataInputStream dis;

        try {
            is = new FileInputStream(filename);
            dis = new DataInputStream(is);

            syncNumber = dis.readInt();
            syncOrigin = dis.readInt();
        }
        catch(IOException e) {
            // File not there means fresh start
            syncNumber = 0;
            // Any read failure, including a file holding fewer than eight bytes, restarts at
            // number 0 with a new random origin, so older cookies stop matching.
            syncOrigin = new Random().nextInt();
        }
        finally {
            if (is != null)
                is.close();
        }
    }

    /**
     * Compare
     *
     * Compare the state to the cookie in the given byte stream.
     *
     * @param cookie in byte array
     *
     * @return
     *     IN_SEQUENCE -- match.
     *     OUT_OF_SEQUENCE -- sync number or sync origin does not match.
     *     WRONG_SOURCE -- cookie source does not match.
     *     LAST_SYNC_INCOMPLETE -- last sync did not terminate normally.
     *     BAD_COOKIE -- error in cookie extraction.
     */
    public int compare(byte[] cookie)
    {
        String cookieString = "";
        String cookieSource = "";
        int cookieSyncNumber = 0;
        int cookieSyncOrigin = 0;

        try {
            DataInputStream dis = new DataInputStream(
                    new ByteArrayInputStream(cookie));

            // The transport layout is the marker, then the source, then the number and the origin;
            // the file holds only the two ints.
            cookieString = dis.readUTF();

            // An in-progress marker is returned before the rest of the cookie is read.
            if (SYNC_IN_PROGRESS.equals(cookieString))
                return LAST_SYNC_INCOMPLETE;

            if (SYNC_COMPLETE.equals(cookieString)) {
                cookieSource = dis.readUTF();

                // A null sourceId never equals the decoded source, so compare then always returns
                // WRONG_SOURCE, even for a cookie from toBytes with "" as its source.
                if (!cookieSource.equals(sourceId))
                    return WRONG_SOURCE;

                cookieSyncNumber = dis.readInt();
                cookieSyncOrigin = dis.readInt();

                if (cookieSyncNumber == syncNumber &&
                    cookieSyncOrigin == syncOrigin) {
                    return IN_SEQUENCE;
                }
                else {
                    // On mismatch the cookie's number and origin replace the local state, so the
                    // next toBytes echoes the peer; the file changes only on a later save.
                    syncNumber = cookieSyncNumber;
                    syncOrigin = cookieSyncOrigin;

                    return OUT_OF_SEQUENCE;
                }
            }
            else {
                return BAD_COOKIE;
            }
        }
        catch (IOException e) {
            // A truncated or malformed stream counts as a bad cookie.
            return BAD_COOKIE;
        }
    }

    /**
     * Save
     *
     * Write the cookie to persistent storage.
     */
    public void save() throws IOException
    {
        FileOutputStream os;
        DataOutputStream dos;

        // Opening truncates the file, so a failed write leaves it short and the next load starts
        // fresh.
        os = new FileOutputStream(filename);
        dos = new DataOutputStream(os);

        try {
            dos.writeInt(syncNumber);
            dos.writeInt(syncOrigin);

            os.flush();
        }
        finally {
            os.close();
        }
    }

    /**
     * To Bytes
     *
     * Convert the cookie to a byte array for transport.
     */
    public byte[] toBytes()
    {
        ByteArrayOutputStream baos;
        DataOutputStream dos;

        baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);

        try {
            dos.writeUTF(SYNC_COMPLETE);
            dos.writeUTF(sourceId != null ? sourceId : "");

            dos.writeInt(syncNumber);
            dos.writeInt(syncOrigin);

            dos.flush();
            dos.close();
        }
        catch (IOException e) {
            // Do nothing because this should never happen.
        }

        return baos.toByteArray();
    }
}
