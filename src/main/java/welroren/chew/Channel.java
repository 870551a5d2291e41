/*
 * Holds one subscribed site: title, root url, crawl depth, image and update flags, a
 * basic-authorization login, and the page and image urls of its last crawl. channelFromHashtable
 * builds one from a .SUB entry. writeData and readData move it to and from a record in the same
 * field order, with the VersionRec part last. fetchAllDocuments empties both url lists and asks
 * the Fetcher for the root page. Each document then comes back through documentFetched, which
 * records its url, requests its links one level deeper and, when images are on, requests its
 * images.
 */
package welroren.chew;

import welroren.core.CoreUtils;
import welroren.core.Log;
import welroren.core.StringUtils;
import welroren.fetch.Fetcher;
import welroren.util.Hashtable;
import welroren.util.Vector;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Channel extends VersionRec {

    /* keys of a channel in a .SUB file; every value is a String */
    public static final String TITLE_KEY = "title";
    public static final String URL_KEY = "url";
    public static final String DEPTH_KEY = "depth";                 // levels of pages, the root page is 1
    public static final String IMAGES_KEY = "images";               // "true" or "false"
    public static final String KEEP_UP_TO_DATE_KEY = "keepUpToDate"; // "true" or "false"
    public static final String USER_NAME_KEY = "userName";          // for the site's basic authorization
    public static final String PASSWORD_KEY = "password";

    /**
     * Written first in each record; readData reads past it without checking it.
     */
    static final int CURRENT_RECORD_VERSION = 0;

    /**
     * Bits of the flags short: a fetched channel with images but not kept up to date writes 1 | 2
     * = 3.
     */
    static final int FETCHED_BIT = 1;
    static final int IMAGES_BIT = 2;
    static final int KEEP_UP_TO_DATE_BIT = 4;

    String title;
    String rootUrlString;
    int depth = 2;
    boolean images = true;
    boolean keepUpToDate = true;
    boolean fetched;
    /**
     * writeData calls getBytes on these, so they start empty rather than null.
     */
    String userName = "";
    String password = "";
    Vector htmlUrlStrings = new Vector();   // the pages of the last fetch
    Vector imageUrlStrings = new Vector();  // and their images

    /* record data format:
       - version, 2 bytes, currently 0
       - flags, 2 bytes: FETCHED_BIT, IMAGES_BIT, KEEP_UP_TO_DATE_BIT
       - depth, 2 bytes
       - four null-terminated strings: title, root url, user name, password
       - 0-3 padding bytes to round out to a multiple of 4 bytes
       - the string tables (see StringUtils.writeStringTable) of the page urls
         and of the image urls, each padded to an even length
       - then the VersionRec portion */
    public void writeData(DataOutputStream dos) throws IOException {
        int flags = 0;
        if (fetched)
            flags |= FETCHED_BIT;
        if (images)
            flags |= IMAGES_BIT;
        if (keepUpToDate)
            flags |= KEEP_UP_TO_DATE_BIT;
        dos.writeShort(CURRENT_RECORD_VERSION);
        dos.writeShort(flags);
        dos.writeShort(depth);
        String[] strings = { title, rootUrlString, userName, password };
        // Bytes counted so far: 6 for the three shorts, then each string's length plus its
        // terminating zero.
        int index = 6;
        for (int i = 0; i < strings.length; i++) {
            dos.write(strings[i].getBytes());
            dos.write(0);
            index += strings[i].length() + 1;
        }
        // Pads to a multiple of 4: strings "ab", "c", "" and "" bring the count to 6+3+2+1+1 = 13,
        // so zeros go out at 13, 14 and 15, and the loop stops at 16.
        while ((index++ % 4) != 0)
            dos.write(0);
        StringUtils.writeStringTable(dos, htmlUrlStrings);
        // A table of "a" and "bc" counts 4+4+2+3 = 13 bytes by tableLength, so it gets one zero.
        if (tableLength(htmlUrlStrings) % 2 != 0)
            dos.write(0);
        StringUtils.writeStringTable(dos, imageUrlStrings);
        if (tableLength(imageUrlStrings) % 2 != 0)
            dos.write(0);
        super.writeData(dos);
    }

    public void readData(DataInputStream dis) throws IOException {
        dis.readUnsignedShort();
        int flags = dis.readUnsignedShort();
        fetched = (flags & FETCHED_BIT) != 0;
        images = (flags & IMAGES_BIT) != 0;
        keepUpToDate = (flags & KEEP_UP_TO_DATE_BIT) != 0;
        depth = dis.readUnsignedShort();
        title = StringUtils.readCString(dis);
        rootUrlString = StringUtils.readCString(dis);
        userName = StringUtils.readCString(dis);
        password = StringUtils.readCString(dis);
        // Rebuilds writeData's count before padding, the 4 being the four strings' zeros, so that
        // the same pad bytes are skipped.
        int index = 6 + title.length() + rootUrlString.length() + userName.length() + password.length() + 4;
        while ((index++ % 4) != 0)
            dis.read();
        htmlUrlStrings = StringUtils.readStringTable(dis);
        if (tableLength(htmlUrlStrings) % 2 != 0)
            dis.read();
        imageUrlStrings = StringUtils.readStringTable(dis);
        if (tableLength(imageUrlStrings) % 2 != 0)
            dis.read();
        super.readData(dis);
    }

    /**
     * Bytes this code counts for a string table: 4, plus 2 per string, plus each string's length
     * and one more; used only to decide the even-length padding.
     */
    static int tableLength(Vector strings) {
        int length = 4 + 2 * strings.count();
        for (int i = 0; i < strings.count(); i++)
            length += ((String)strings.elementAt(i)).length() + 1;
        return length;
    }

    public String rootUrlString() {
        return rootUrlString;
    }

    public String title() {
        return title;
    }

    public boolean keepUpToDate() {
        return keepUpToDate;
    }

    public boolean fetched() {
        return fetched;
    }

    public void setFetched(boolean fetched) {
        this.fetched = fetched;
    }

    public void clearAllUrlStrings() {
        htmlUrlStrings.removeAllElements();
        imageUrlStrings.removeAllElements();
    }

    public Vector htmlUrlStrings() {
        return htmlUrlStrings;
    }

    public Vector imageUrlStrings() {
        return imageUrlStrings;
    }

    /* the crawl begins at the root page, on level 1; each page's arg is its level */
    public void fetchAllDocuments(Fetcher f) {
        // The lists then hold only this crawl's urls; the root goes out as level 1 at high
        // priority.
        clearAllUrlStrings();
        f.requestDocument(rootUrlString, this, new Integer(1), Fetcher.PRIORITY_HIGH);
    }

    /* an image comes back with a null arg */
    public void documentFetched(Fetcher f, Document doc, Object arg) {
        String url = doc.urlString();
        // Images are requested with a null arg, so null marks an image; its url is recorded once
        // and nothing further is requested.
        if (arg == null) {
            if (!imageUrlStrings.contains(url))
                imageUrlStrings.addElement(url);
            return;
        }
        if (htmlUrlStrings.contains(url))
            return;
        htmlUrlStrings.addElement(url);
        int level = ((Integer)arg).intValue();
        // With depth 2 the root, at level 1, requests its links as level 2, and those pages
        // request none because 2 < 2 fails.
        if (level < depth)
            request(f, doc.htmlRefs(), htmlUrlStrings, new Integer(level + 1), Fetcher.PRIORITY_HIGH);
        if (images)
            request(f, doc.imageRefs(), imageUrlStrings, null, Fetcher.PRIORITY_LOW);
    }

    /**
     * done holds the urls documentFetched has recorded, not the ones still pending; a url
     * requested twice before it arrives is dropped by documentFetched's own contains check.
     */
    void request(Fetcher f, Vector urls, Vector done, Object arg, int priority) {
        for (int i = 0; i < urls.count(); i++) {
            if (!done.contains(urls.elementAt(i)))
                f.requestDocument((String)urls.elementAt(i), this, arg, priority);
        }
    }

    public String authorization() {
        // The value for an HTTP Basic Authorization header.
        return "Basic " + encode64(userName + ":" + password);
    }

    static final String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * Base64 of the platform-default bytes of s, three bytes to four chars, with '=' filling a
     * short last group: "ab" is 0x61 0x62, so n = 0x616200, the indexes are 24, 22 and 8, and the
     * result is "YWI=".
     */
    public static String encode64(String s) {
        byte[] b = s.getBytes();
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < b.length; i += 3) {
            int n = (b[i] & 0xff) << 16;
            if (i + 1 < b.length)
                n |= (b[i + 1] & 0xff) << 8;
            if (i + 2 < b.length)
                n |= b[i + 2] & 0xff;
            out.append(BASE64.charAt(n >> 18));
            out.append(BASE64.charAt((n >> 12) & 63));
            out.append(i + 1 < b.length ? BASE64.charAt((n >> 6) & 63) : '=');
            out.append(i + 2 < b.length ? BASE64.charAt(n & 63) : '=');
        }
        return out.toString();
    }

    /* one channel of a .SUB file; null without a usable url or depth */
    public static Channel channelFromHashtable(Hashtable h) {
        Channel c = new Channel();
        // Logs and returns null when the url is missing or validateUrl yields null; the check
        // below does the same when depth is not an integer.
        String url = (String)h.get(URL_KEY);
        c.rootUrlString = (url == null) ? null : CoreUtils.validateUrl(url);
        if (c.rootUrlString == null) {
            Log.err("Can't import a Channel with the url " + url);
            return null;
        }
        c.title = (h.get(TITLE_KEY) == null) ? c.rootUrlString : (String)h.get(TITLE_KEY);
        try {
            if (h.get(DEPTH_KEY) != null)
                c.depth = Integer.parseInt((String)h.get(DEPTH_KEY));
        } catch (NumberFormatException e) {
            Log.err("Can't import the Channel " + c.title + ": bad depth " + h.get(DEPTH_KEY));
            return null;
        }
        // Any value other than "true", in any case, turns the flag off; an absent key keeps the
        // default true.
        if (h.get(IMAGES_KEY) != null)
            c.images = "true".equalsIgnoreCase((String)h.get(IMAGES_KEY));
        if (h.get(KEEP_UP_TO_DATE_KEY) != null)
            c.keepUpToDate = "true".equalsIgnoreCase((String)h.get(KEEP_UP_TO_DATE_KEY));
        if (h.get(USER_NAME_KEY) != null)
            c.userName = (String)h.get(USER_NAME_KEY);
        if (h.get(PASSWORD_KEY) != null)
            c.password = (String)h.get(PASSWORD_KEY);
        return c;
    }
}
