/*
 * Starts one local HTTP server for the whole class, then drives the fetch pipeline end to end.
 * Channel descriptions are parsed from property-list text into Channel objects and handed to a
 * Fetcher that fills a DocumentManager; the test then checks the stored documents, the channels'
 * URL lists and the written files. The server's count of 304 replies is static state shared by
 * every request, and only the first test reads it, after a second fetch of the same channels.
 * Other tests cover deletions reported by the handheld, a folder URL, and the chewing rules for
 * links, size and images.
 */
package welroren.chew;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import welroren.fetch.Fetcher;
import welroren.util.Deserializer;
import welroren.util.Hashtable;
import welroren.util.Vector;

/** Channels fetched from a local web server and from a folder, chewed and stored. */
class ChannelTest {
    /**
     * Sent as Last-Modified on every reply and compared exactly with If-Modified-Since, so a
     * refetch that sends it back gets a 304.
     */
    static final String MODIFIED = "Tue, 01 Sep 1998 10:00:00 GMT";
    static HttpServer server;
    static String site;
    /**
     * Counts 304 replies over all requests since the server started; it is static and never reset,
     * so it only grows across the tests of this class.
     */
    static int notModified;

    @BeforeAll
    static void serve() throws Exception {
        // root.html links to page2, to a path the server lacks and to secret.html, and it embeds
        // pic.png; page2 links back to root and on to page3, which lies beyond depth 2.
        Map<String, String> pages = Map.of(
            "/root.html", "<html><head><title>Root</title></head><body>" + "News of the day. ".repeat(40)
                + "<a href=page2.html>2</a> <a href=/missing.html>gone</a> <a href=secret.html>s</a> <img src=pic.png></body></html>",
            "/page2.html", "<title>Second</title><a href=root.html>back</a><a href=page3.html>3</a>",
            "/page3.html", "<title>Third</title>",
            "/secret.html", "<title>Secret</title>");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 320x40 PNG; the assertions later expect the stored image at 160x20, half of each
        // side.
        ImageIO.write(new BufferedImage(320, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which is read back into site once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Any unknown path gives an empty body, which the next line turns into a 404.
            byte[] body = path.equals("/pic.png") ? png.toByteArray() : pages.getOrDefault(path, "").getBytes();
            int code = body.length == 0 ? 404 : 200;
            // secret.html needs Basic credentials for ann:pw, encoded with Channel.encode64; this
            // check comes first, so a request without them never reaches the 304 branch.
            if (path.equals("/secret.html") && !("Basic " + Channel.encode64("ann:pw")).equals(ex.getRequestHeaders().getFirst("Authorization")))
                code = 401;
            else if (code == 200 && MODIFIED.equals(ex.getRequestHeaders().getFirst("If-Modified-Since"))) {
                code = 304;
                notModified++;
            }
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "text/html");
            ex.getResponseHeaders().set("Last-Modified", MODIFIED);
            // A length of -1 sends no body, which the 304, 401 and 404 replies need.
            ex.sendResponseHeaders(code, code == 200 ? body.length : -1);
            if (code == 200)
                ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        site = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    /**
     * Parses text such as ( { title = ...; url = ...; } ) with Deserializer into a Vector of
     * Hashtables, turns each into a Channel and keeps their order.
     */
    static Vector channels(String sub) throws Exception {
        Vector v = (Vector)Deserializer.readObject(new ByteArrayInputStream(sub.getBytes()));
        Vector out = new Vector();
        for (int i = 0; i < v.count(); i++)
            out.addElement(Channel.channelFromHashtable((Hashtable)v.elementAt(i)));
        return out;
    }

    static void fetch(DocumentManager dm, Vector channels) throws Exception {
        // The callers assert on the results as soon as this returns, so start(false) must finish
        // the whole fetch before it returns.
        new Fetcher(dm, channels, null, "fetchCompleted", false, null).start(false);
    }

    @Test
    void channelIsFetchedChewedAndStored(@TempDir File tmp) throws Exception {
        // Both channels start at root.html: News at depth 2 with images and credentials, Short at
        // depth 1 without images, so one fetch must fill both lists.
        Vector chans = channels("( { title = News; url = \"" + site + "root.html\"; depth = 2; images = true;"
            + " keepUpToDate = true; userName = ann; password = pw; },"
            + " { title = Short; url = \"" + site + "root.html\"; depth = 1; images = false; } )");
        String data = tmp + "/data";
        DocumentManager dm = new DocumentManager(data);
        fetch(dm, chans);

        Document root = dm.getDocument(site + "root.html");
        assertEquals("Root", root.title());
        // Byte 3 of the stored record carries the compressed flag; a body of forty repeated
        // sentences is expected to be stored compressed.
        assertTrue((root.recordBytes()[3] & Document.COMPRESSED_BIT) != 0);
        // The three link refs are page2, missing and secret; the image is kept apart in imageRefs.
        assertEquals(3, root.htmlRefs().count());
        assertEquals(site + "pic.png", root.imageRefs().elementAt(0));
        assertEquals("Second", dm.getDocument(site + "page2.html").title());
        assertEquals("Secret", dm.getDocument(site + "secret.html").title());
        Document gone = dm.getDocument(site + "missing.html");
        // A 404 is still stored as a document, with FETCH_FAILED and a message that names the
        // status.
        assertEquals(Fetcher.FETCH_FAILED, gone.statusCode());
        assertTrue(gone.statusMessage().contains("404"), gone.statusMessage());
        Document pic = dm.getDocument(site + "pic.png");
        assertEquals(Document.IMAGE_TYPE, pic.contentType());
        assertEquals(160, pic.imageWidth);
        assertEquals(20, pic.imageHeight);

        Channel news = (Channel)chans.elementAt(0), shortOne = (Channel)chans.elementAt(1);
        assertTrue(news.fetched());
        assertEquals(4, news.htmlUrlStrings().count());          // root, page2, missing, secret: not page3
        assertNull(dm.getDocument(site + "page3.html"));
        assertEquals(1, news.imageUrlStrings().count());
        assertEquals(1, shortOne.htmlUrlStrings().count());      // depth 1
        assertEquals(0, shortOne.imageUrlStrings().count());     // images off

        // Saves channels and documents, then reads both back through new managers on the same
        // folder, so the files alone must carry the state.
        ChannelManager cm = new ChannelManager(data);
        cm.addChannel(news);
        cm.save();
        dm.save();
        Channel back = (Channel)new ChannelManager(data).channels().elementAt(0);
        assertEquals(news.htmlUrlStrings().toString(), back.htmlUrlStrings().toString());
        assertEquals("News", back.title());
        assertEquals(2, back.depth);
        Document loaded = new DocumentManager(data).getDocument(site + "root.html");
        assertEquals("Root", loaded.title());
        assertEquals(3, loaded.htmlRefs().count());                 // read from the uncompressed body
        // Joined with a backslash, as the program joins paths, so the test opens the file under
        // the same name it was written to.
        Vector pdbDocs = PDB.readDocuments(data + "\\documents.pdb");
        assertEquals(dm.documents().count(), pdbDocs.count());
        Channel pdbChan = (Channel)PDB.readChannels(data + "\\channels.pdb").elementAt(0);
        assertEquals(news.imageUrlStrings().toString(), pdbChan.imageUrlStrings().toString());
        assertEquals(news.id(), pdbChan.id());

        // Kept so the test can show that the refetch leaves the document untouched.
        int mod = root.modNumber();
        fetch(dm, chans);                                         // If-Modified-Since: 304
        // On the refetch at least root, page2, secret and pic.png answer 304, while the missing
        // page stays a 404; the bound is a minimum because the counter is shared.
        assertTrue(notModified >= 4, "304s: " + notModified);
        // A 304 keeps the stored document, so its modification number and its links stay the same.
        assertEquals(mod, dm.getDocument(site + "root.html").modNumber());
        assertEquals(3, dm.getDocument(site + "root.html").htmlRefs().count());
        assertEquals(4, news.htmlUrlStrings().count());
    }

    @Test
    void documentDeletedOnTheHandheldLeavesTheStore(@TempDir File tmp) throws Exception {
        DocumentManager dm = new DocumentManager(tmp + "/data");
        // deleted is a new Document that carries only page2's URL and is not the stored object;
        // after update the stored page2 must be gone and root.html kept.
        Document kept = dm.newDocument(), gone = dm.newDocument(), deleted = new Document();
        kept.setUrlString(site + "root.html");
        gone.setUrlString(site + "page2.html");
        deleted.setUrlString(site + "page2.html");
        Vector none = new Vector(), deletedRecs = new Vector();
        deletedRecs.addElement(deleted);
        dm.addDocument(kept);
        dm.addDocument(gone);
        // The first two lists are empty, so only the list of records deleted on the handheld is
        // exercised.
        dm.update(none, none, deletedRecs);
        assertEquals(1, dm.documents().count());
        assertNull(dm.getDocument(site + "page2.html"));
    }

    @Test
    void folderUrlGivesDirectoryPage(@TempDir File tmp) throws Exception {
        // NetFetcher names the folder of file:target/dirtest/ "target\dirtest\" as Windows would
        File dir = new File("target/dirtest");
        // mkdir fails quietly if the folder is already there; the files are then reused, and the
        // finally block removes them either way.
        dir.mkdir();
        new File(dir, "note.txt").createNewFile();
        new File(dir, "sub").mkdir();
        try {
            DocumentManager dm = new DocumentManager(tmp + "/data");
            fetch(dm, channels("( { title = Folder; url = \"file:target/dirtest/\"; depth = 1; } )"));
            Document page = dm.getDocument("file:target/dirtest/");
            assertEquals("dirtest", page.title());
            // The listing gives one ref per entry, and the subfolder gets a trailing slash.
            assertEquals("(file:target/dirtest/note.txt, file:target/dirtest/sub/)", page.htmlRefs().toString());
        } finally {
            new File(dir, "note.txt").delete();
            new File(dir, "sub").delete();
            dir.delete();
        }
    }

    @Test
    void chewingRules() throws Exception {
        // refs read back from ABC, relative ones made absolute against <BASE>; mail links left out
        HtmlResource page = (HtmlResource)HtmlResource.createResource("http://a.example/x/page.html", null, "", null,
            ("<html><head><base href=\"http://b.example/y/\"><meta name=HandheldFriendly content=true></head>"
                + "<body><a href=\"z.html#part\">z</a> <a href=mailto:me@a.example>me</a>"
                + " <a href=\"/top.html?a=1&amp;b=2\">t</a><img src=\"../i.gif\"></body></html>").getBytes());
        byte[] abc = page.abc();
        // The fragment is dropped and &amp; is decoded; the root-relative link resolves against
        // the base host b.example, not the page's a.example.
        assertEquals("(http://b.example/y/z.html, http://b.example/top.html?a=1&b=2)", HtmlNode.extractHtmlRefs(abc).toString());
        // ../i.gif climbs from the base's /y/ up to its root.
        assertEquals("(http://b.example/i.gif)", HtmlNode.extractImageRefs(abc).toString());
        // Set by the HandheldFriendly meta tag.
        assertTrue(page.isPalmPilotFriendly);
        // With no title element, the title is the last path segment of the URL.
        assertEquals("page.html", page.title());

        // a page whose ABC is over Document.MAX_ABC_LENGTH becomes an error page
        Document big = new Document();
        // MAX_ABC_LENGTH x's plus the paragraph tags make the chewed body go past the limit.
        big.recreateFromNet("http://a.example/big.html", "", "", 1, "text/html", "", "",
            ("<p>" + "x".repeat(Document.MAX_ABC_LENGTH) + "</p>").getBytes());
        assertEquals("Error", big.title());
        assertTrue(new String(big.abc()).contains("Document too large"));
        assertEquals(Fetcher.FETCH_FAILED, big.statusCode());

        // no image
        assertThrows(ResourceFormatException.class, () -> new ImageRsrc("http://a.example/i.gif", "", "", "GIF?".getBytes()));
    }
}
