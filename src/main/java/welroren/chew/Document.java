/*
 * Holds one fetched web resource as its converted bytes (the ABC) plus URL, title, status and date
 * metadata, and stores it as a binary record. recreateFromNet turns raw network data into an HTML,
 * image or plain-text resource, caps its size and copies it in through recreateFromResource.
 * writeData and readData write and read the record layout described below the fields, followed by
 * the VersionRec part. The ABC is held either plain in abc or compressed in compressedAbc, and
 * abc(), compressFromAbc and uncompressToAbc switch between the two, with abcChanged telling
 * whether the compressed copy is stale. Link lists are pulled from the ABC lazily and dropped
 * whenever setAbc replaces it.
 */
package welroren.chew;

import welroren.core.CoreUtils;
import welroren.core.Log;
import welroren.core.StringUtils;
import welroren.fetch.Fetcher;
import welroren.util.Vector;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Document extends VersionRec {
    
    /**
     * Global switch read by shouldCompress; when false, no document compresses its ABC and
     * writeData writes records uncompressed.
     */
    public static boolean useCompression = true;
    
    /**
     * Record layout versions stored in the first two bytes; readData reads the version-1 fields
     * only for version 1 or higher, and the VersionRec part only for version 2.
     */
    static final int RECORD_VERSION_0 = 0;
    static final int RECORD_VERSION_1 = 1;
    static final int RECORD_VERSION_2 = 2;
    static final int CURRENT_RECORD_VERSION = RECORD_VERSION_2;
    
    public static final int HTML_TYPE = 0;
    public static final int IMAGE_TYPE = 1;

    /**
     * Bits OR-ed into the two-byte flags word; writeData sets only COMPRESSED_BIT and
     * PALM_PILOT_FRIENDLY_BIT, and readData tests the same two.
     */
    static final int NEW_BIT = 1;
    static final int MODIFIED_BIT = 2;
    static final int DELETED_BIT = 4;
    static final int COMPRESSED_BIT = 8;
    static final int PALM_PILOT_FRIENDLY_BIT = 16;

    /* largest ABC a document may have; bigger ones are replaced by an
       error document */
    public static int MAX_ABC_LENGTH = 31 * 1024;
    
    int contentType; // 0 = html, 1 = image, w/ constants defined above
    int statusCode;
    String statusMessage;
    String urlString;
    String title;
    String lastModified;
    String expiresDate;
    /**
     * Plain ABC bytes; null while the content is held only in compressedAbc, so read it through
     * abc() rather than directly.
     */
    byte[] abc;
    String lastModifiedLocalTime;
    int imageHeight;
    int imageWidth;
    /**
     * Compressed ABC, or null when none has been made or it was dropped after uncompressing;
     * uncompressedLength gives the size to restore.
     */
    byte[] compressedAbc;
    int uncompressedLength; // for decompressing real ABC 
    boolean abcChanged = true; // compressedAbc matches abc -- need to recompress?
    /**
     * Set once compression fails; compressFromAbc then skips further attempts until abcChanged
     * says the ABC is new.
     */
    boolean noCompressionPossible; // no use trying to compress
    /**
     * Copied from the resource and kept in PALM_PILOT_FRIENDLY_BIT of the record flags.
     */
    boolean isPalmPilotFriendly;
    
    /* size of the raw data coming in from the network, used for the
       compression statistics */
    int rawDataLength;

    /* refs extracted from abc, computed lazily */
    Vector htmlRefs;
    /**
     * Both ref lists stay null until first asked for; htmlRefs() or imageRefs() then fills both at
     * once through extractRefs.
     */
    Vector imageRefs;
    

    /* record data format: 
       - first 2 bytes - version number, currently 2, used by readData to know how
           to interpret incoming documents
       - flags, 2 bytes, as follows:
           - compressed bit, values COMPRESSED_BIT,0 - used by readwritedata
           - PDAFriendly bit, values PALM_PILOT_FRIENDLY_BIT,0
           other bits unused.
       - content type, 2 bytes, int, same semantics as contentType()
       - then three null-terminated strings
           - url, same semantics as urlString()
           - title, same semantics as title()
           - lastModified, a date string (see CoreUtils.stringForDate and
             dateForString)

       - then shorts-worth of the size in bytes of the data segment:   short dataLength;
         - tells us where data() ends
       - then (v1)
           - statusCode(), 2 bytes, u_short.
           - statusMessage(), null-terminated string
           - expiresDate(), null-terminated string
           - lastModifiedLocalTime(), null-terminated string
           - length of data when uncompressed, 2 bytes
           - image height and width, 2 bytes each
       - then, 0-3 padding bytes to round-out to a multiple of 4 bytes
       - then the data: 'dataLength' bytes (see dataLength above), which is ABC
         if not compressed, and compressed ABC if compressed.
       - then (v2) the VersionRec portion
     */
    
    public int compressedSize () {
        // Compressing here discards the plain ABC, so a later abc() or documentSize() uncompresses
        // again. The compressed length is returned only if compression succeeded; otherwise the
        // plain length, or 0 when there is no ABC.
        if (shouldCompress()) {
            compressFromAbc();
            if (compressedAbc != null)
                return compressedAbc.length;
        }
        if (abc() != null)
            return abc().length;
        else
            return 0;
    }

    public String lastModifiedLocalTime () {
        return lastModifiedLocalTime;
    }
    
    /**
     * Thin factories keep recreateFromNet's type switch short; only the HTML one takes baseString.
     */
    private static Resource resourceForHtml (String urlString, String baseString,
                                             String lastModified, 
                                             String expiresDate,
                                             byte[] abc) {
        return HtmlResource.createResource (urlString,baseString,lastModified,
                                            expiresDate,abc);
    }
    
    /**
     * Replaces all content fields from rsrc, using useDataInstead as the ABC when it is non-null;
     * recreateFromNet passes null for an oversized document so the error page's own bytes are
     * used.
     */
    public void recreateFromResource (Resource rsrc, byte[] useDataInstead) {
        setContentType(rsrc.contentTypeCode());
        setStatusCode(rsrc.statusCode());
        // The URL is set before the title so setTitle can fall back to the new URL when the
        // resource has no title.
        setUrlString(rsrc.urlString());
        setTitle(rsrc.title());
        setLastModified(rsrc.lastModified());
        setExpiresDate(rsrc.expiresDate());
        if (useDataInstead == null) {
            setAbc(rsrc.abc());
        } else {
            setAbc(useDataInstead);
        }
        // Refs are taken before compressing because compressFromAbc nulls abc; extracting them
        // afterwards would uncompress the bytes again just to read them.
        if (shouldCompress()) {
            extractRefs();
            compressFromAbc();
        }
        // Only image resources carry device dimensions; other types keep whatever imageHeight and
        // imageWidth held before.
        if (rsrc instanceof ImageRsrc) {
            imageHeight = ((ImageRsrc)rsrc).deviceHeight();
            imageWidth = ((ImageRsrc)rsrc).deviceWidth();
        }
        isPalmPilotFriendly = rsrc.isPalmPilotFriendly;
    }
    
    private static Resource resourceForImage (String urlString, 
                                              String lastModified,
                                              String expiresDate,
                                              byte[] abc) 
        throws ResourceFormatException 
    {
        return new ImageRsrc(urlString,lastModified,expiresDate,abc);
    }
    
    /**
     * Clamps an expiry date to at most seven days from now: an unparseable string gives "", a date
     * already past gives null, and anything later than a week ahead is cut to exactly now plus
     * seven days. For example, an expiry thirty days out is stored as a date seven days out, while
     * one three days out is kept unchanged.
     */
    public String mungeExpirationDate (String originalExpireDate) {
        Date expireParsedTo = CoreUtils.dateForString(originalExpireDate);
        if (expireParsedTo == null)
            return "";
        // Calendar.getInstance holds the current moment, so todaysDate is now; the GMT zone makes
        // the seven-day addition count GMT calendar days.
        Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Date todaysDate = gmtCalendar.getTime();
        if (Log.debug())
            Log.dbg("parsingExpirationDate = { url = \"" + urlString
                    + "\"; originalExpireDate = \"" + originalExpireDate
                    + "\"; todaysDate = \"" 
                    + CoreUtils.stringForDate(todaysDate)
                    + "\"; expireParsedTo = \""
                    + CoreUtils.stringForDate(expireParsedTo)
                    + "\"; };");
        if (expireParsedTo.before(todaysDate)) {
            return null;
        } else {
            gmtCalendar.setTime(todaysDate);
            gmtCalendar.add(Calendar.DATE,7); // get _7_day_ max expire interval
            Date nextWeek = gmtCalendar.getTime();
            if (nextWeek.before(expireParsedTo))
                expireParsedTo = nextWeek;
            return CoreUtils.stringForDate(expireParsedTo);
        }
    }

    /**
     * Non-HTML content has no links, so it gets empty lists rather than null, which stops
     * htmlRefs() and imageRefs() from re-extracting on every call.
     */
    private void extractRefs () {
        if (contentType == HTML_TYPE) {
            htmlRefs = HtmlNode.extractHtmlRefs(abc());
            imageRefs = HtmlNode.extractImageRefs(abc());
        } else {
            htmlRefs = new Vector();
            imageRefs = new Vector();
        }
    }

    public String urlString () {
        return urlString;
    }

    private static Resource resourceForPlainText (String urlString,
                                                  String lastModified,
                                                  String expiresDate,
                                                  byte[] abc) 
    {
        return new PlainTextResource(urlString,lastModified,expiresDate,abc);
    }
    
    /* involves side effects, etc */
    public void setAbc (byte[] newAbc) {
        // Marking abcChanged and dropping the compressed copy and both ref lists keeps them from
        // describing the old bytes; the next compressFromAbc or ref query rebuilds them from
        // newAbc.
        abc = newAbc;
        abcChanged = true;
        compressedAbc = null;
        htmlRefs = null;
        imageRefs = null;
    }
    public Vector imageRefs () {
        if (imageRefs == null)
            extractRefs();
        return imageRefs;
    }
    
    /**
     * Images skip compression, so their ABC stays in abc and is written raw.
     */
    public boolean shouldCompress () {
        if (!useCompression)
            return false;
        if (contentType == IMAGE_TYPE)
            return false; // images are stored uncompressed
        return true;
    }
    
    /**
     * The file extension decides first, and a URL with none of the listed endings falls back to
     * sniffing the bytes. For example "a/pic.JPG" matches nothing because endsWith is
     * case-sensitive, so its bytes decide.
     */
    private static String guessContentType (String url, byte[] data) {
        String result;
        if (url.endsWith(".html")||url.endsWith(".htm"))
            result = "text/html";
        else
            if (url.endsWith(".gif"))
                result = "image/gif";
            else
                if (url.endsWith(".jpeg")||url.endsWith(".jpg"))
                    result = "image/jpeg";
                else
                    result = guessContentTypeForData(data);
        return result;
    }
    
    /**
     * Null becomes "" so equals can call equals on the message without a null check.
     */
    public void setStatusMessage (String newStatusMessage) {
        if (newStatusMessage == null) {
            statusMessage = "";
        } else
            statusMessage = newStatusMessage;
    }

    /**
     * Builds a small HTML error page with message as the heading followed by the URL, an empty
     * lastModified and no expiry.
     */
    public static Resource createFailedDocument (String urlString, 
                                                 String baseString,
                                                 String message) {
        return HtmlResource.createResource
            (urlString,baseString,"",null, ("<HTML><HEAD><TITLE>Error</TITLE>"
                                       + "</HEAD><BODY>"
                                       + "<H1>"+message+"</H1>"
                                       +urlString
                                       +"</BODY></HTML>").getBytes());
    }

    public String lastModified () {
        return lastModified;
    }

    public void setLastModified (String newLastModified) {
        lastModified = newLastModified;
        // convert from 'time at site' to 'local time', like finger does'.  we
        // guess the timezone, using the default one, and if the GMT date is
        // during daylight-savings time, assume the server is in the same
        // daylight-savings-y/n status
        Date gmtDate = CoreUtils.dateForString(newLastModified);
        // An empty or unparseable date leaves lastModifiedLocalTime as "", which is how the
        // failure path of recreateFromNet clears it.
        if (gmtDate != null) {
            DateFormat ldf = CoreUtils.userReadableDateFormat();
            TimeZone defaultTZ = TimeZone.getDefault();
            if (defaultTZ.inDaylightTime(gmtDate)) {
                Calendar c = Calendar.getInstance();
                c.setTime(gmtDate);
                // subtract one hour from date, then localize
                c.add(c.HOUR,-1);
                gmtDate = c.getTime();
            }
            String friendlyDate = ldf.format(gmtDate);
            lastModifiedLocalTime = friendlyDate;
        } else {
            lastModifiedLocalTime = "";
        }
    }

    /**
     * Compares metadata fields and then the ABC byte by byte, calling abc() on both sides, which
     * may uncompress either document as a side effect; imageHeight, imageWidth and the VersionRec
     * fields are not compared.
     */
    public boolean equals (Object otherObj) {
        Document otherDoc = (Document)otherObj;
        boolean result = true;
        if ((otherDoc.contentType != contentType)
            || (otherDoc.statusCode != statusCode)
            || (!otherDoc.urlString.equals(urlString))
            || (!otherDoc.title.equals(title))
            || (!otherDoc.statusMessage.equals(statusMessage))
            || (!otherDoc.lastModified.equals(lastModified))
            || (!otherDoc.expiresDate.equals(expiresDate)))
            result = false;
        else if (otherDoc.abc().length != abc().length)
            result = false;
        else {
            byte[] otherAbc = otherDoc.abc();
            byte[] myAbc = abc();
            for (int i=0;i<otherAbc.length;i++)
                if (otherAbc[i] != myAbc[i]) {
                    result = false;
                    break;
                }
        }
        return result;
    }

    /**
     * An absent title falls back to urlString, so call this after setUrlString to pick up the new
     * URL.
     */
    public void setTitle (String newTitle) {
        if ((newTitle == null) || newTitle.equals("")) {
            newTitle = urlString;
        }
        title = newTitle;
    }
    
    public int contentType () {
        return contentType;
    }

    public void setContentType (int newtype) {
        contentType = newtype;
    }

    public String statusMessage () {
        return statusMessage;
    }

    /**
     * Forces the plain ABC back into memory, dropping the compressed copy, and returns its length;
     * compressedSize does the reverse.
     */
    public int documentSize () {
        uncompressToAbc();
        if (abc() != null)
            return abc().length;
        else
            return 0;
    }
    
    /**
     * Turns a fetch result into this document's content. A failed fetch, or a resource constructor
     * that rejects the data, lands in the catch block; otherwise the data is typed, converted to a
     * resource, size-checked and copied in, and the mod number rises only when the ABC actually
     * changed.
     */
    public void recreateFromNet (String url,
                                 String baseString,
                                 String newStatusMessage,
                                 int statusCode,
                                 String contentType, 
                                 String lastModified,
                                 String expireDate,
                                 byte[] netData) {
        Resource rsrc;
        try {
            if (statusCode == Fetcher.FETCH_FAILED) {
                throw new ResourceFormatException(newStatusMessage);
            }
            setStatusMessage("");
            // Missing or "unknown" content types are guessed from the URL extension and then the
            // bytes.
            if ((contentType == null) || contentType.equals("") 
                ||(contentType.indexOf("unknown") != -1))
                contentType = guessContentType(url,netData);
            // compressFromAbc reports savings against rawDataLength, so it is recorded here from
            // the network bytes before recreateFromResource compresses.
            if (netData != null)
                rawDataLength = netData.length; // must do before compression
            else
                rawDataLength = 1; // 'unknown size' maps to a size of 1
            // startsWith lets values with parameters after the type still match; anything neither
            // HTML nor image is treated as plain text.
            if (contentType.startsWith("text/html")) {
                rsrc = resourceForHtml(url,baseString,lastModified,expireDate,
                                       netData);
            } else if (contentType.startsWith("image/")) {
                rsrc = resourceForImage(url,lastModified,expireDate,netData);
            } else {
                rsrc = resourceForPlainText(url,lastModified,expireDate,
                                            netData);
            }
            byte[] newABC = rsrc.abc();
            
            // MAX_ABC_LENGTH is 31 * 1024 = 31,744, so for example a 40,000-byte ABC is swapped
            // for a "Document too large" page; newABC is set to null so recreateFromResource uses
            // that page's bytes.
            if (newABC.length > MAX_ABC_LENGTH) {
                rsrc = createFailedDocument(url,baseString,"Document too large");
                newABC = null;
            }
            // abcEqual is false whenever either side is null, so an oversized document, or one
            // with no previous ABC, always goes on to be modified.
            if (abcEqual(newABC,abc())) // don't bother modifying anything
                return;
            incModNumber();
            recreateFromResource(rsrc,newABC);
            // Runs after recreateFromResource because that copies the error page's own status
            // code, which this then overrides.
            if (newABC == null) {
                setStatusCode(Fetcher.FETCH_FAILED);
                setStatusMessage("Document too large");
            }
        } catch (ResourceFormatException rfe) {
            incModNumber();
            // An existing ABC is kept on failure so the last good copy stays available, marked
            // failed; only a document with no content gets the error page.
            if (abc() == null) {
                rsrc = createFailedDocument(url, baseString, rfe.getMessage());
                recreateFromResource(rsrc,rsrc.abc());
            }
            setStatusCode(Fetcher.FETCH_FAILED);
            setStatusMessage(rfe.getMessage());
            // Clearing lastModified also sets lastModifiedLocalTime to "".
            setLastModified("");
        }
    }
    
    public void setStatusCode (int httpStatus) {
        statusCode = httpStatus;
    }

    /* private method that does the compression, using welroren.chew.Compressor */
    private void compressFromAbc() {
        int finalSize;
        // Work is done only when there is no compressed copy or the ABC changed, and a document
        // marked noCompressionPossible is retried only after a change.
        if ((compressedAbc == null) || abcChanged) {
            if (!noCompressionPossible || abcChanged) {
                // An absent or empty ABC is left alone, and abcChanged stays as it was.
                if ((abc() != null) && (abc().length >= 1)) {
                    int origAbcLength;
                    if (this.rawDataLength < 1)
                        this.rawDataLength = abc.length; // for non-netrequest-
                                                         // derived documents,
                                                         // i guess abc.length
                                                         // is the best you can
                                                         // do.
                    finalSize = origAbcLength = rawDataLength; // no compression yet
                    if (contentType == IMAGE_TYPE)
                        origAbcLength = abc.length; // images: measure against
                                                    // the stored length
                    Compressor cpr = new Compressor(abc());
                    cpr.compress();
                    // On success the plain bytes are dropped and uncompressedLength remembers
                    // their size for uncompressToAbc. On failure abc stays the content and
                    // noCompressionPossible stops further attempts; under Z_BUF_ERROR finalSize
                    // keeps the raw length for the statistics.
                    if (cpr.returnCode == Compressor.Z_OK) {
                        finalSize = cpr.dest.length;
                        compressedAbc = cpr.dest;
                        uncompressedLength = abc.length;
                        abc = null;
                    } else {
                        if (cpr.returnCode != Compressor.Z_BUF_ERROR)
                            finalSize = abc.length;
                        noCompressionPossible = true;
                    }
                    if (Log.debug()) {
                        /* data can be 'compressed' to larger sizes; report
                           those as uncompressed */
                        if (finalSize > origAbcLength)
                            finalSize = origAbcLength;
                        // Saving as a fraction of the original: with origAbcLength 1000 and
                        // finalSize 500, fPercent is 0.5 and the line shows " = 50.0 %" after
                        // padding and cutting to eight characters.
                        float fPercent = (float)(origAbcLength - finalSize)
                            / (float)origAbcLength;
                        System.out.print("compressionStat = \"");
                        System.out.print(urlString);
                        System.out.print(" : " + finalSize + " / "
                                         + origAbcLength);
                        
                        System.out.print((" = " + (fPercent * 100.0) 
                                          + "        ").substring(0,8)
                                         + "%");
                        
                        System.out.println("\";");
                    }
                    // Cleared only after an attempt, so an empty ABC still counts as changed.
                    abcChanged = false;
                }
            }
        }
    }

    /**
     * Restores abc from compressedAbc when plain bytes are missing or marked stale, then drops the
     * compressed copy, so the next writeData or compressedSize must compress again. On failure abc
     * is left as it was and only codes other than Z_BUF_ERROR are logged under debug; abcChanged
     * is cleared either way.
     */
    private void uncompressToAbc () {
        if ((compressedAbc != null) && (compressedAbc.length >= 1)
            && (abcChanged || (abc == null))) {
            Compressor cpr = new Compressor(compressedAbc,uncompressedLength);
            cpr.uncompress();
            if (cpr.returnCode == Compressor.Z_OK) {
                abc = cpr.dest;
                compressedAbc = null;
            } else if (Log.debug() && (cpr.returnCode != Compressor.Z_BUF_ERROR)) {
                System.out.print("comprErrStat = \"");
                System.out.print(urlString);
                System.out.println(": uncompression err: returnCode: "
                                   +cpr.returnCode);
            }
            abcChanged = false;
        }
    }
    
    /**
     * Writes the record in the layout described above the fields. Compression is attempted when
     * shouldCompress allows, but the record is marked compressed only if a compressed copy exists
     * afterwards; otherwise body is the plain ABC from abc(), which may itself uncompress. index
     * tracks the bytes written so far, only to size the padding before the data.
     */
    public void writeData (DataOutputStream dos) throws IOException {
        int index = 0;
        int flags = 0;
        boolean bIsCompressed = shouldCompress();
        byte[] body = null;
        if (bIsCompressed)
            compressFromAbc(); // should be up-to-date anyway
        if (compressedAbc == null)
            bIsCompressed = false;
        if (!bIsCompressed)
            body = abc();
        dos.writeShort(CURRENT_RECORD_VERSION);        index += 2;
        if (bIsCompressed)
            flags |= COMPRESSED_BIT;
        if (isPalmPilotFriendly)
            flags |= PALM_PILOT_FRIENDLY_BIT;
        dos.writeShort(flags);                         index += 2;
        dos.writeShort(contentType);                   index += 2;
        // Strings are null-terminated; title, lastModified, statusMessage, expiresDate and
        // lastModifiedLocalTime are written as empty strings when null, so readData always finds a
        // terminator.
        dos.write(urlString.getBytes());               dos.write(0);             index += 1 + urlString.length(); 
        if (title != null) {
            dos.write(title.getBytes());                                     index += title.length(); 
        }
        dos.write(0);                                  index += 1;

        /* a null lastModified is written as an empty string */
        if (lastModified == null) {
            dos.write(0);                              index += 1;
        } else {
            dos.write(lastModified.getBytes());        dos.write(0);             index += 1 + lastModified.length();
        }
        // Lengths go out as two-byte shorts and are read back unsigned; plain ABC built by
        // recreateFromNet is capped at 31,744 bytes, within that range.
        if (bIsCompressed)
            dos.writeShort(compressedAbc.length);
        else
            dos.writeShort(body.length);               index += 2;

        /* end of version 0 data */
        
        dos.writeShort(statusCode);                    index += 2;
        if (statusMessage != null) {
            dos.write(statusMessage.getBytes());                                    index += statusMessage.length(); 
        }
        dos.write(0);                                  index += 1;
        if (expiresDate != null) {
            dos.write(expiresDate.getBytes());                                 index += expiresDate.length(); 
        }
        dos.write(0);                                  index += 1;
        if (lastModifiedLocalTime != null) {
            dos.write(lastModifiedLocalTime.getBytes());                       index += lastModifiedLocalTime.length(); 
        }
        dos.write(0);                                  index += 1;
        // For compressed records this carries the size uncompressToAbc must restore; for plain
        // ones it repeats the data length.
        if (bIsCompressed)
            dos.writeShort(uncompressedLength);
        else
            dos.writeShort(body.length);               index += 2;
        dos.writeShort(imageHeight);                   index += 2;
        dos.writeShort(imageWidth);                    index += 2;

        /* end of version 1 data */
        
        if ((index % 4) != 0) {
            int stop = 4 - (index % 4);
            while ((stop--) > 0)
                dos.write(0);
        }
        if (bIsCompressed)
            dos.write(compressedAbc);
        else
            dos.write(body);
        
        // VersionRec data follows the body, matching the RECORD_VERSION_2 branch of readData.
        super.writeData(dos);
    }

    /* version 0 data is a prefix of version 1 data, so the fields added in
       version 1 are read only when the record version says they are there */
    public void readData (DataInputStream dis) throws IOException {
        // Reads one record written by writeData, leaving compressed content compressed: abc stays
        // null until abc() is first called, and abcChanged is cleared so the stored compressed
        // copy is reused rather than rebuilt.
        int index = 0;
        int dataVersion = dis.readUnsignedShort();     index += 2;
        int flags = dis.readUnsignedShort();
        isPalmPilotFriendly = ((flags & PALM_PILOT_FRIENDLY_BIT) != 0);
        // statusCode defaults to 0 for version-0 records, which carry none.
        statusCode = 0;                                index += 2;
        contentType = dis.readUnsignedShort();         index += 2;
        urlString = StringUtils.readCString(dis);      index += urlString.length() + 1;
        title = StringUtils.readCString(dis);          index += title.length() + 1;
        lastModified = StringUtils.readCString(dis);   index += lastModified.length() + 1;

        int dataLen = dis.readUnsignedShort();         index += 2;
        int fullABCLen=0;
        if (dataVersion >= RECORD_VERSION_1) {
            statusCode = dis.readUnsignedShort();      index += 2;
            setStatusMessage(StringUtils.readCString(dis)); 
            index += statusMessage().length() + 1;
            // The stored expiry and local time are set directly, bypassing mungeExpirationDate and
            // the conversion in setLastModified, so they are not re-clamped or re-converted on
            // load.
            _setExpiresDateString(StringUtils.readCString(dis)); 
            index += expiresDateString().length() + 1;
            _setLastModifiedLocalTime(StringUtils.readCString(dis)); 
            index += lastModifiedLocalTime().length() + 1;
            // fullABCLen is the uncompressed size, used only when the compressed flag is set.
            fullABCLen = dis.readUnsignedShort(); index += 2;
            imageHeight = dis.readUnsignedShort(); index += 2;
            imageWidth = dis.readUnsignedShort(); index += 2;
        } else {
            // Version-0 records lack these fields, so defaults are applied.
            setStatusMessage("");
            setExpiresDate(null);
            imageHeight = 0;
            imageWidth = 0;
        }
        
        // skip padding
        if ((index % 4) != 0) {
            int stop = 4 - (index % 4);
            while ((stop--) > 0)
                dis.read();
        }

        // ----------------------------------- init deferred data structures
        // that come w/ this data in the file, to 'not tapped' state
        
        byte[] body = new byte[dataLen];
        dis.readFully(body);
        // The record's flag, not shouldCompress, decides how the body is read, so records written
        // compressed still load when useCompression is false.
        if ((flags & COMPRESSED_BIT) != 0) {
            compressedAbc = body;
            uncompressedLength = fullABCLen;
            abc = null;
        } else {
            compressedAbc = null;
            uncompressedLength = 0;
            abc = body;
        }
        abcChanged = false;
        // Refs are rebuilt lazily from the loaded ABC on first request.
        htmlRefs = null;
        imageRefs = null;
        
        // ---------------------------- read VersionRec portion also
        if (dataVersion >= RECORD_VERSION_2) {
            // Version 0 and 1 records end after the body, so VersionRec data is read only when
            // present.
            super.readData(dis);
        }
    }
    
    public String expiresDateString () {
        return expiresDate;
    }

    public int statusCode () {
        return statusCode;
    }

    /**
     * Sets the raw string without the seven-day clamp that setExpiresDate applies.
     */
    void _setExpiresDateString (String string) {
        expiresDate = string;
    }

    /**
     * The title falls back to the URL only when none is set; an existing title is kept.
     */
    public void setUrlString (String url) {
        urlString = url;
        if ((title == null) || title.equals("")) {
            title = url;
        }
    }
    
    /**
     * Uncompresses lazily on the first read after compression or load; may return null when there
     * is no content or uncompression failed.
     */
    public byte[] abc () {
        if ((abc == null) && (compressedAbc != null))
            uncompressToAbc();
        return abc;
    }

    public Vector htmlRefs () {
        if (htmlRefs == null)
            extractRefs();
        return htmlRefs;
    }

    public String title () {
        return title;
    }

    public String toString () {
        return ("{\n"
                + "contentType = " + contentType + ";\n"
                + "statusCode = " + statusCode + ";\n"
                + "statusMessage = " + statusMessage + ";\n"
                + "urlString = " + urlString + ";\n"
                + "title = " + title + ";\n"
                + "abc = " + abc + ";\n"
                + "htmlRefs = " + htmlRefs + ";\n"
                + "imageRefs = " + imageRefs + ";\n"
                + "expiresDate = " + expiresDate + ";\n"
                + "}");
    }

    /**
     * Serializes to an in-memory byte array through writeData, which can also compress or
     * uncompress the ABC as a side effect.
     */
    public byte[] recordBytes () throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bytes);
        writeData(dos);
        dos.flush();
        return bytes.toByteArray();
    }

    public String dbgName () {
        return "Doc: " + urlString + " " + super.dbgName();
    }

    private static String guessContentTypeForData (byte[] netData) {
        // "GIF" magic means an image; otherwise the first non-whitespace
        // character decides between html ('<') and plain text
        if (netData.length > 3){
            // The GIF check needs at least four bytes, so a three-byte "GIF" is judged by its
            // first character and becomes text/plain.
            if (((netData[0] == 'G') || (netData[0] == 'g'))
                && ((netData[1] == 'I') || (netData[1] == 'i'))
                && ((netData[2] == 'F') || (netData[2] == 'f'))) {
                return "image/gif";
            }
        }
        // Skips spaces, tabs, carriage returns and line feeds: a newline and two spaces before
        // "<p>" give text/html, "Hello" gives text/plain, and empty or all-whitespace data is
        // plain text.
        for (int i=0;i<netData.length;i++) {
            int ch = netData[i] & 0xFF;
            if ((ch == 0x20)
                ||(ch == 0x09)
                ||(ch == 0x0D)
                ||(ch == 0x0A)) {
                continue;
            } else {
                if (ch != 0x3C)
                    return "text/plain";
                else
                    return "text/html";
            }
            
        }
        return "text/plain";
    }

    /**
     * Resets content to a zero-length ABC and empty ref lists; abcChanged is set, but
     * compressFromAbc skips an empty ABC, so nothing is compressed.
     */
    public void clear () {
        if (htmlRefs != null)
            htmlRefs.removeAllElements();
        if (imageRefs != null)
            imageRefs.removeAllElements();
        htmlRefs = new Vector();
        imageRefs = new Vector();
        abc = new byte[0];
        abcChanged = true;
        compressedAbc = null;
    }
    /**
     * Parses the stored string on every call; expiresDateString returns it unparsed.
     */
    public Date expiresDate () {
        return CoreUtils.dateForString(expiresDate);
    }
    /**
     * A past date is stored as null and an unparseable one as "".
     */
    public void setExpiresDate (String newExpiresDate) {
        expiresDate = mungeExpirationDate(newExpiresDate);
    }
    
    /**
     * Byte-by-byte comparison in which null is never equal, not even to null.
     */
    boolean abcEqual (byte[] newAbc, byte[] oldAbc) {
        if ((newAbc == null) || (oldAbc == null))
            return false;
        if (newAbc.length != oldAbc.length)
            return false;
        for (int i=0;i<newAbc.length;i++)
            if (newAbc[i] != oldAbc[i])
                return false;
        return true;
    }
    /**
     * Sets the display string directly, without deriving it from lastModified as setLastModified
     * does.
     */
    public void _setLastModifiedLocalTime (String str) {
        lastModifiedLocalTime = str;
    }    
}
