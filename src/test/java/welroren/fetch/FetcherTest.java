/*
 * Two checks on fetching. A reply streamed without a length must still hit the size cap and be
 * stored as a failed document. Many file fetches at once must each report their own file's date:
 * 5000 requests go to the shared NetFetcher together, and the results are read from one queue in
 * any order and matched by URL.
 */
package welroren.fetch;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import welroren.chew.Channel;
import welroren.chew.Document;
import welroren.chew.DocumentManager;
import welroren.core.CoreUtils;
import welroren.util.Hashtable;
import welroren.util.Vector;

class FetcherTest {

	@Test
	void sizeLimitHoldsWithoutContentLength(@TempDir File tmp) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			// 300 KB is past the 262KB limit, so the fetcher has to count bytes as they arrive.
			ex.sendResponseHeaders(200, 0); // chunked, no content length
			OutputStream out = ex.getResponseBody();
			for (int i = 0; i < 300; i++)
				out.write(new byte[1024]);
			ex.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/big";
			Hashtable h = new Hashtable();
			h.put(Channel.URL_KEY, url);
			h.put(Channel.TITLE_KEY, "Big");
			h.put(Channel.DEPTH_KEY, "1");
			Vector channels = new Vector();
			channels.addElement(Channel.channelFromHashtable(h));
			DocumentManager dm = new DocumentManager(tmp + "/data");
			new Fetcher(dm, channels, null, "fetchCompleted", false, null).start(false);
			Document doc = dm.getDocument(url);
			assertEquals(Fetcher.FETCH_FAILED, doc.statusCode());
			assertEquals("File excedes 262KB maximum.", doc.statusMessage());
		} finally {
			server.stop(0);
		}
	}

	@Test
	void fileDatesStayTheirOwnWhenFetchedAtOnce(@TempDir File tmp) throws Exception {
		Hashtable dates = new Hashtable();
		Vector urls = new Vector();
		for (int i = 0; i < 50; i++) {
			File f = new File(tmp, i + ".html");
			Files.write(f.toPath(), ("<p>" + i).getBytes());
			// The dates are 100 seconds apart, so a date given to the wrong file shows up.
			f.setLastModified(900000000000L + i * 100000L);
			urls.addElement("file:" + f.getPath());
			dates.put("file:" + f.getPath(), CoreUtils.stringForDate(new Date(f.lastModified())));
		}
		Queue results = new Queue();
		// 100 requests per file, all queued before any result is read.
		for (int i = 0; i < 5000; i++) {
			FetchRequest req = new FetchRequest((String)urls.elementAt(i % 50));
			req.setRequestHeaders(new Hashtable());
			NetFetcher.netFetcher().request(req, results);
		}
		for (int i = 0; i < 5000; i++) {
			FetchResult res = (FetchResult)results.waitNextResult();
			assertNull(res.error);
			// Results arrive in any order, so each one is checked against its own URL's date.
			assertEquals(dates.get(res.urlString), res.lastModified, res.urlString);
		}
	}
}
