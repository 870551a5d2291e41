package welroren.fetch;

import welroren.core.CoreUtils;
import welroren.util.Hashtable;
import welroren.util.Sort;
import welroren.util.Vector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

/**
 * Net fetcher retrieves the desired resource from the net, or local drive.
 */
public class NetFetcher implements Runnable {

	/**
	 * reqLock guards requests; idle workers wait on it.
	 */
	Object reqLock;
	Vector requests;
	Thread [] threads;
	String [] acceptedProtocols;
	int maxContentLength;
	int defaultReadBite;
	int threadCount;
	static NetFetcher netFetcher;
	
	/**
	 * 256 * 1024 = 262144 bytes, which the error message reports as 262KB because it divides by
	 * 1000.
	 */
	static final int MAX_CONTENT_LENGTH = 256 * 1024;
	static final int READ_BITE = 1024 * 4;
	static final int FETCHER_THREAD_COUNT = 8;
	static final String[] ACCEPTED_PROTOCOLS = { "http", "ftp", "gopher", "file" };

/**
 *	true for file: urls
 */
boolean isFileURL(URL url) {
	return ("file".equals(url.getProtocol()));
}

/**
 * Return how many bytes to read or throw exception if file size is to big.
 */
int getReadBiteAndCheckContentSize(int contentLength) throws FetchTooLargeException {
	if (contentLength > maxContentLength) {
		throw new FetchTooLargeException("File excedes " + (maxContentLength/1000) + "KB maximum.");
	}
	// An unknown length (-1) or zero reads in 4096-byte bites; a known length becomes the buffer
	// size.
	if (contentLength <= 0) {
		return(defaultReadBite);
	}
	return(contentLength);
}

Hashtable getReplyHeaders(URLConnection con) {
	Hashtable headers;
	String keyName;
	String keyValue;
	// Index 0 is the status line, so header keys start at 1. Keys are upper-cased so lookups such
	// as "LAST-MODIFIED" match.
	int index = 1;
	headers = new Hashtable();
	while ((keyName = con.getHeaderFieldKey(index++)) != null) {
		if ((keyValue = con.getHeaderField(keyName)) != null) {
			headers.put(keyName.toUpperCase(), keyValue);
		}
	}
	return(headers);
}

public NetFetcher(
	int maxContentLength,
	int defaultReadBite,
	int threadCount,
	String [] acceptedProtocols
) {
	Thread t;
	this.maxContentLength = maxContentLength;
	this.defaultReadBite = defaultReadBite;
	this.threadCount = threadCount;
	this.acceptedProtocols = acceptedProtocols;

	reqLock = new Object();
	requests = new Vector();
	threads = new Thread [threadCount];
	// Workers start here and loop forever. They are daemons so they never keep the JVM alive; they
	// are named "0", "1" and so on.
	for (int i = 0; i < threads.length; ++i) {
		t = new Thread(this, i + "");
		t.setDaemon(true);
		t.setPriority(Thread.MIN_PRIORITY);
		threads[i] = t;
		t.start();
	}
}

/**
**	Retrieves, determines length, and formats file info and dynamically
**	generates html page that show directory contents.
**/
String htmlForDir(File file, String urlString) throws FileNotFoundException {
	boolean dir;
	String path;
	String dirname;
	String html;
	String [] children;

	// Trim preceding slash
	path = file.getAbsolutePath().substring(1);

	// Slash at the end please
	if (!path.endsWith("\\")) {
		path += "\\";
	}

	dirname = path;
	// For example, "a\bc\" gives the title "bc". Paths of 3 characters or fewer use the whole path
	// as the title.
	if (path.length() > 3) {
		// use the last path element as the title
		int start = path.lastIndexOf('\\', path.length() - 2)+ 1;
		if((start > 0) && (start < (path.length() - 2 ))) {
			dirname = path.substring(start, path.length() - 1);
		}
	}

	// a dir url ends in '/'
	if(!urlString.endsWith("/"))
		urlString = urlString + "/";

	html = "<html><head><title>" + dirname + "</title>";
	
	// base for the relative links below
	html += "<base href=\"" + urlString + "\"></head>";

	html += "<body><h1>" + path + "</h1>";
	// null when the path is not a listable directory.
	children = file.list();
	if (children == null) {
		throw new FileNotFoundException(path);
	}

	Sort.sortStrings(children, 0, children.length, true, true);

	for (int i = 0; i < children.length; ++i) {
		dir = new File(file, children[i]).isDirectory();
		html += "<a href=\"" + children[i];
		if (dir) {
			html += "/";
		}
		html += "\">" + children[i] + "</a><br>";
	}
	html += "</body></html>";
	return( html );

}

Ticket waitNextRequest() throws InterruptedException {
	Ticket ticket = null;
	synchronized(reqLock) {
		while (ticket == null) {
			if (requests.count() > 0) {
				// Takes from the front; request keeps the list ordered by priority.
				ticket = (Ticket)requests.removeElementAt(0);
			} else {
				reqLock.wait();
			}
		}
	}
	return( ticket );
}

	String threadname() {
		return (Thread.currentThread().getName());
	}

public void request(FetchRequest req, Queue dst) {
	Ticket ticket;
	int c;
	int i;
	synchronized(reqLock) {
		ticket = new Ticket(req, dst);
		c = requests.count();
		i = 0;
		// Inserts after every ticket of equal or higher priority, so requests stay FIFO within one
		// priority.
		while ((i < c) && (req.priority < ((Ticket)requests.elementAt(i)).req.priority)) {
			++i;
		}
		requests.insertElementAt(ticket, i);
		reqLock.notify();
	}
}

void processURLRequest(FetchRequest req, FetchResult res, URL url) throws Exception {
	URLConnection con = url.openConnection();
	int length;

	setRequestHeaders(con, req.requestHeaders);
	// Checks for cancellation before connecting.
	checkCancelled(req);
	con.connect();

	res.setResponse(con.getHeaderField(0));		// status line
	// After redirects, con.getURL is the final address, so relative links resolve against where
	// the content came from.
	res.baseString = con.getURL().toExternalForm();

	res.setReplyHeaders(getReplyHeaders(con));

	if (!res.skipBytes()) {
		length = getReadBiteAndCheckContentSize(con.getContentLength());
		res.setData(getBytes(con.getInputStream(), length, req));
	}
}

void checkCancelled(FetchRequest req) throws FetchCancelledException {
	if (req.cancelled()) {
		throw new FetchCancelledException();
	}
}

/**
 * One shared worker pool per JVM; synchronized so concurrent first calls do not start two pools.
 */
public static synchronized NetFetcher netFetcher() {
	if (netFetcher == null) {
		netFetcher = new NetFetcher(MAX_CONTENT_LENGTH, READ_BITE, FETCHER_THREAD_COUNT, ACCEPTED_PROTOCOLS);
	}
	return (netFetcher);
}

/**
 * Process file requests by copying the file from disk, or generating the directory html for to the caller.
 */
void processFileRequest(FetchRequest req, FetchResult res, URL url) throws Exception {
	File file = nativeFileForUrl(url);
	Date fileModified;
	String reqModifiedString;
	String fileModifiedString;
	URLConnection con;
	int length;
	Hashtable headers;

	fileModified = new Date(file.lastModified());
	headers = req.requestHeaders;
	reqModifiedString = (String)headers.get("If-Modified-Since");
	fileModifiedString = CoreUtils.stringForDate(fileModified);

	// Compares formatted strings, so a match needs the same CoreUtils format as the LAST-MODIFIED
	// reply set below.
	if (fileModifiedString.equals(reqModifiedString)) {
		res.setResponse("HTTP/1.0 304 Not Modified");
	} else {
		res.setResponse("HTTP/1.0 200 OK");
	}
	headers = new Hashtable();
	headers.put("LAST-MODIFIED", fileModifiedString);
	res.setReplyHeaders(headers);

	// A directory listing is generated even when a 304 was set.
	if (file.isDirectory()) {
		String html = htmlForDir(file, req.urlString);
		res.setData(html.getBytes());
	} else {
		// data expected
		if (!res.skipBytes()) {
			con = url.openConnection();
			con.connect();
			length = getReadBiteAndCheckContentSize(con.getContentLength());
			res.setData(getBytes(con.getInputStream(), length, req));
		}
	}
}

/**
 * Read the stream to its end, checking for cancellation and the size limit between reads.
 */
byte [] getBytes(InputStream stream, int length, FetchRequest req) throws IOException, FetchCancelledException, FetchTooLargeException {
	ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
	byte [] buffer = new byte[length];
	int c;
	try {
		do {
			checkCancelled(req);
			try {
				c = stream.read(buffer);
			} catch (InterruptedIOException ee) {
				// Bytes read before a timeout are kept. Zero bytes gives c == 0, so the loop
				// continues.
				c = ee.bytesTransferred;
			}
			if (c > 0) {
				bytesOut.write(buffer, 0, c);
				// Checks the running total, so a stream with no declared length still stops past
				// the limit.
				getReadBiteAndCheckContentSize(bytesOut.size());
			}
		} while (c >= 0);
	} finally {
		// Close errors are ignored; the bytes already read are returned.
		try {
			stream.close();
			bytesOut.flush();
			bytesOut.close();
		} catch (IOException e) {
		}
	}
	return (bytesOut.toByteArray());
}

/**
 * the NetFetcher can only handle urls with certain 
 * protocols, check the url and throw an exception
 * if the protocol is not supported.
 */
URL verifyProtocolAndCreateURL(String url) throws MalformedURLException {
	URL fromURL;
	String protocol;
	fromURL = new URL(url);
	protocol = fromURL.getProtocol();
	for (int i = 0; i < acceptedProtocols.length; ++i) {
		if (acceptedProtocols[i].equals(protocol)) {
			return (fromURL);
		}
	}
	throw new MalformedURLException("Unsupported URL protocol: " + protocol);
}

/**
 * Worker loop: takes the next ticket, fetches its url and posts the
 * result, with any error set on it, to the ticket's queue.
 */
public void run() {
	Ticket ticket;
	FetchRequest req;
	FetchResult res;
	URL url;
	while (true) {
		try {
			ticket = waitNextRequest();
			req = ticket.req;
			res = new FetchResult(req);
			try {
				url = verifyProtocolAndCreateURL(req.urlString);
				if (isFileURL(url))
					processFileRequest(req, res, url);
				else
					processURLRequest(req, res, url);
			} catch (Throwable e) { res.setError(e); }
			ticket.dst.enqueue(res);
		} catch (Throwable e) { 
			e.printStackTrace();
		}
	}
}

/**
 * Set the http request headers
 */
void setRequestHeaders(URLConnection con, Hashtable headers) {
	Vector keys;
	String key;
	int c;
	if (headers != null) {
		keys = headers.keysVector();
		c = keys.count();
		for (int i = 0; i < c; ++i) {
			key = (String) keys.elementAt(i);
			con.setRequestProperty(key, (String)headers.get(key));
		}
	}
}

/**
 *	set a file system path to point to a native file (ie \ not /)
 */
File nativeFileForUrl(URL url) {
	// For example, "/c:/dir/a.html" becomes "\c:\dir\a.html".
	String path = url.getFile().replace('/', '\\');
	return(new File(path));
}

}
