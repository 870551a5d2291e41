package welroren.fetch;

import welroren.chew.Channel;
import welroren.chew.Document;
import welroren.chew.DocumentManager;
import welroren.core.Log;
import welroren.core.Preferences;
import welroren.util.Hashtable;
import welroren.util.Target;
import welroren.util.Vector;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Properties;


/**
 * Requests and fetches HTML and image files over the net or disk that make
 * up channel 
 */
public class Fetcher implements Runnable {
	public static final String USER_AGENT_STRING = "WelroRen" + " " + "1.1";
	public static final String ABC_TYPE =	"application/x-" + "welroren" + "-abcData";
	/**
	 * Higher values are served first by the NetFetcher queue; a PRIORITY_HIGH request is reported
	 * as HTML, any other value as an image.
	 */
	public static final int PRIORITY_HIGH = 5;
	public static final int PRIORITY_LOW = 1;
	public static final int FETCH_UNKNOWN = 0;
	public static final int FETCH_OK = 1;
	public static final int FETCH_FAILED = 2;
	public static final int FETCH_NOT_MODIFIED = 3;
	public static final int FETCH_SERVED = 4;
	/**
	 * The run loop waits this long for a result before checking for overdue requests.
	 */
	public static final int WAIT_ON_RESULT = 500;	// milliseconds
	public static final String HTML_REQUESTED_COMMAND = "htmlRequested";
	public static final String IMAGE_REQUESTED_COMMAND = "imageRequested";
	public static final String HTML_FETCHED_COMMAND = "htmlFetched";
	public static final String IMAGE_FETCHED_COMMAND = "imageFetched";
	public static final String URL_PROCESSED_COMMAND = "urlProcessed";
	public static final String URL_PROCESSING_COMMAND = "urlProcessing";
	public static final String URL_PARSING_COMMAND = "urlParsing";

	Hashtable requests;		// URL string -> FetchRequest
	Queue results;			// -> FetchResult
	Hashtable freshDocs;	// URL string -> Document
	Vector done;			// -> FetchRequests ready for notification
	DocumentManager docManager;
	Vector channelsToFetch;
	Target target;
	String command;
	boolean hardFetch;
	Thread fetchThread;
	boolean finished;
	PrintStream errors;
	/**
	 * Makes the warning header print only once per fetcher.
	 */
	boolean firstError;

/**
 * Submit a request for an HTML or Image file to be retrieved.
 */
void submitRequest(FetchRequest req) {
	Document doc;
	Hashtable headers = new Hashtable();

	headers.put("User-Agent", USER_AGENT_STRING);

	// A hard fetch never sends If-Modified-Since, so the server must send the full body again.
	if (!hardFetch && ((doc = docManager.getDocument(req.urlString)) != null) && (doc.lastModified() != null)) {
		// carry over the last modified value
		headers.put("If-Modified-Since", doc.lastModified());
	}
	// useAuth is only set after a 401 reply, so the first attempt always goes without credentials.
	if (req.useAuth) {
		headers.put("Authorization", req.authorization());
	}

	if (proxyUsesAuth()) {
		headers.put("Proxy-Authorization", proxyAuth());
	}

	req.setRequestHeaders(headers);

	// The result is posted to the results queue by a NetFetcher worker thread and is only consumed
	// in run.
	NetFetcher.netFetcher().request(req, results);
}

/**
 * Thread-safe access to the finished variable
 */
synchronized boolean finished() {
	return(finished);
}

public Fetcher(
	DocumentManager docManager,
	Vector channels,
	Target target,
	String command,
	boolean hardFetch,
	PrintStream errors
) throws InvalidProxyHostException {
	this.docManager = docManager;
	this.channelsToFetch = channels;
	this.target = target;
	this.command = command;
	this.hardFetch = hardFetch;
	this.errors = errors;

	requests = new Hashtable();
	results = new Queue();
	freshDocs = new Hashtable();
	done = new Vector();
	fetchThread = null;
	finished = false;

	setProxyHost();
}

public static void setProxyHost() throws InvalidProxyHostException
{
	String proxyHost = (String) Preferences.valueForKey("PROXY_HOST");
	String proxyPort = (String) Preferences.valueForKey("PROXY_PORT");
	Properties props = System.getProperties();
	
	// Empty strings clear a proxy left over from an earlier call. The proxy is checked as soon as
	// either the host or the port is set.
	if( (proxyHost== null || proxyHost.length( )== 0) && (proxyPort== null || proxyPort.length( )== 0) )
	{
		// no proxy configured
		props.put( "http.proxyHost", "" );
		props.put( "http.proxyPort", "" );
    }
    else
    {
		// This opens a real connection, so building a Fetcher blocks on the network and fails if
		// the proxy cannot be reached.
		if( !isValidProxyHost(proxyHost, proxyPort))
		{
			Log.err("Invalid proxy host: " + proxyHost + " port: " + proxyPort);
			throw new InvalidProxyHostException(proxyHost + ":" + proxyPort);
		}
	
	    props.put( "http.proxyHost", proxyHost );
	    props.put( "http.proxyPort", proxyPort );
	}

	// disable persistent connections
	props.put( "http.keepAlive", "false" );

	// update the current properties
	System.setProperties( props );
}

/**
 * Ask each channel to request its documents from this fetcher
 */
void prepairChannelsForFetch() {
	int c = channelsToFetch.count();
	for (int i = 0; i < c; ++i) {
		Channel ch = (Channel)channelsToFetch.elementAt(i);
		ch.fetchAllDocuments(this);
	}
}

/**
 * A request answered with 401 that was sent without authorization is
 * submitted again with the authorization header.
 * @param req Request that was just processed
 * @return true if someone else completes the request for us
 */
boolean willResubmitRequest(FetchRequest req) {
	// Retries only once, because useAuth stays true and a second 401 falls through to failure.
	if (req.result.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED && !req.useAuth) {
		req.useAuth = true;
		// The request stays in requests, so the new result is matched to it by url.
		req.result = null;
		submitRequest(req);
		return true;
	}
	return false;
}

/**
 * Request a document for a channel.  Fresh documents are queued for
 * notification right away, otherwise the url is fetched.
 */
public void requestDocument(String urlString, Channel ch, Object arg, int priority) {
	FetchRequest req;
	// The order matters: fresh docs from this run come first, then in-flight requests for the same
	// url, then a fetch, then the cached doc.
	if (freshDocs.containsKey(urlString)) {
		// we've already got a fresh one in the cache
		done.addElement(new FetchRequest(urlString, ch, arg, priority));
	} else if (requests.containsKey(urlString)) {
		// already requested - add another owner
		req = (FetchRequest)requests.get(urlString);
		// One network fetch serves every owner of the url.
		req.addOwner(ch, arg);
	} else if (hardFetch || docExpired(urlString)) {
		// fetch the document
		req = new FetchRequest(urlString, ch, arg, priority);
		requests.put(urlString, req);
		submitRequest(req);
		if (target != null) {
			if(req.priority == PRIORITY_HIGH)
				target.performCommand(HTML_REQUESTED_COMMAND, urlString);
			else
				target.performCommand(IMAGE_REQUESTED_COMMAND, urlString);
		}
	} else {
		// this is the easy case - already have the doc in the docManager
		freshDocs.put(urlString, docManager.getDocument(urlString));
		done.addElement(new FetchRequest(urlString, ch, arg, priority));
	}
}

/**
 * Runs once, after every request is finished and notified.
 */
void updateChannelsAfterFetch() {
	int c = channelsToFetch.count();
	for (int i = 0; i < c; ++i) {
		Channel ch;
		ch = (Channel)channelsToFetch.elementAt(i);
		ch.setFetched(true);
		ch.incModNumber();
	}
}

public static boolean isValidProxyHost( String proxyHost, String proxyPort )
{
	try
	{
		// A null or non-numeric port throws NumberFormatException and is reported as invalid.
		int port = Integer.parseInt(proxyPort);
	    Socket s = new Socket(proxyHost, port);
		s.close();
		return true;
    }
    catch( NumberFormatException e )
    {
		return false;
    }
	catch( IOException ie )	
	{
		return false;
	}
}

	static boolean proxyUsesAuth() {
		return "TRUE".equals(Preferences.valueForKey("PROXY_USES_AUTH"));
	}

	static String proxyAuth() {
		String name = (String)Preferences.valueForKey("PROXY_NAME");
		String password = (String)Preferences.valueForKey("PROXY_PASSWORD");
		// Basic scheme: base64 of "name:password".
		return ("Basic " + Channel.encode64(name + ":" + password));
	}

/**
 * Start fetching requested resources, either in a background thread or
 * in the calling thread.  Call requestDocument instead of this method to
 * add more urls to fetch.
 */
public void start(boolean inBackground) {
	synchronized (this) {
		// Channels queue their requests before the loop starts. Otherwise run would see nothing
		// pending and finish at once.
		prepairChannelsForFetch();

		if ((fetchThread != null) || finished) {
			throw new RuntimeException("Multiple attempts made to run same fetcher");
		}
		if (inBackground) {
			fetchThread = new Thread(this, "Fetcher");
			fetchThread.setDaemon(true);
			fetchThread.setPriority(Thread.MIN_PRIORITY);
		} else {
			// In the foreground, run executes in the caller and blocks until the fetch is
			// finished.
			fetchThread = Thread.currentThread();
		}
	}

	if (inBackground) {
		fetchThread.start();
	} else {
		this.run();
	}
}

void completeRequest(FetchRequest req) {
	Document doc;
	// A resubmitted request records nothing here and stays pending.
	if (!willResubmitRequest(req)) {
		// record the result of the request
		boolean fabricateDoc = true;
		doc = docManager.getDocument(req.urlString);
		// A Document exists for every requested url, even on failure, so owners always receive
		// one.
		if (doc == null) {
			doc = docManager.newDocument();
			doc.setUrlString(req.urlString);
			docManager.addDocument(doc);
		}
		try {
			// Errors set by the worker thread are rethrown so the catches below map them to a
			// status.
			if (req.result.error != null) throw req.result.error;
			switch (req.result.responseCode) {

				case HttpURLConnection.HTTP_NOT_MODIFIED:
					req.setStatus(FETCH_NOT_MODIFIED, "Ok");
					// 304 keeps the document's existing content.
					fabricateDoc = false;
					break;

				case HttpURLConnection.HTTP_UNAUTHORIZED:
				case HttpURLConnection.HTTP_PAYMENT_REQUIRED:
				case HttpURLConnection.HTTP_FORBIDDEN:
				case HttpURLConnection.HTTP_NOT_FOUND:
				case HttpURLConnection.HTTP_BAD_METHOD:
				case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
				case HttpURLConnection.HTTP_PROXY_AUTH:
				case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
				case HttpURLConnection.HTTP_CONFLICT:
				case HttpURLConnection.HTTP_GONE:
				case HttpURLConnection.HTTP_LENGTH_REQUIRED:
				case HttpURLConnection.HTTP_PRECON_FAILED:
				case HttpURLConnection.HTTP_ENTITY_TOO_LARGE:
				case HttpURLConnection.HTTP_REQ_TOO_LONG:
				case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
				case HttpURLConnection.HTTP_INTERNAL_ERROR:
				case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
				case HttpURLConnection.HTTP_BAD_GATEWAY:
				case HttpURLConnection.HTTP_UNAVAILABLE:
				case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
				case HttpURLConnection.HTTP_VERSION:
					// The status line becomes the message, which the generic catch below prefers.
					throw new Exception(req.result.response);

				case HttpURLConnection.HTTP_OK:
				case HttpURLConnection.HTTP_CREATED:
				case HttpURLConnection.HTTP_ACCEPTED:
				case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
				case HttpURLConnection.HTTP_NO_CONTENT:
				case HttpURLConnection.HTTP_RESET:
				case HttpURLConnection.HTTP_PARTIAL:
				case HttpURLConnection.HTTP_MOVED_PERM:
				case HttpURLConnection.HTTP_MOVED_TEMP:
				case HttpURLConnection.HTTP_SEE_OTHER:
				case HttpURLConnection.HTTP_USE_PROXY:
				// Redirects and unknown codes are all treated as success.
				default:
					req.setStatus(FETCH_OK, "Ok");
					break;
			}
		} catch (UnknownHostException e) {
				req.setStatus(FETCH_FAILED, "Unknown Host: " + e.getMessage());
		} catch (FileNotFoundException e) {
				req.setStatus(FETCH_FAILED, "File Not Found");
		} catch (Throwable e) {
			if(Log.debug())
				e.printStackTrace();

			// Prefers the server's status line, then the exception message, then the exception
			// class name.
			if (req.result.error == null && req.result.response != null && !"".equals(req.result.response))
				req.setStatus(FETCH_FAILED, req.result.response);
			else if (e.getMessage() != null && !"".equals(e.getMessage()))
				req.setStatus(FETCH_FAILED, e.getMessage());
			else
				req.setStatus(FETCH_FAILED, e.getClass().getName());
		}

		if (fabricateDoc) {
			try {
				doc.recreateFromNet(
					req.urlString,
					req.result.baseString,
					req.statusMessage,
					req.statusCode,
					req.result.contentType,
					req.result.lastModified,
					req.result.expiresDate,
					req.result.data);
			} catch (Throwable exception) {
				System.err.println("Error creating document: " + req.urlString);
				exception.printStackTrace(System.err);
				req.setStatus(FETCH_FAILED, exception.getClass().getName() + " : " + exception.getMessage());
				// Rebuilt with the failed status so the document records the failure; this call is
				// not guarded.
				doc.recreateFromNet(
					req.urlString,
					req.result.baseString,
					req.statusMessage,
					req.statusCode,
					req.result.contentType,
					req.result.lastModified,
					req.result.expiresDate,
					req.result.data);
			}
		}

		// Later requests for this url in the same run are served from freshDocs without fetching
		// again.
		freshDocs.put(req.urlString, doc);
		requests.remove(req.urlString);
		done.addElement(req);
		if (target != null) {
			if(req.priority == PRIORITY_HIGH)
				this.target.performCommand(HTML_FETCHED_COMMAND, doc.title());
			else
				this.target.performCommand(IMAGE_FETCHED_COMMAND, doc.title());
		}
		// recreateFromNet copied req's status into the document.
		if ((doc.statusCode() == Fetcher.FETCH_FAILED) && (errors != null)) {
			if (!firstError) {
				firstError = true;
				errors.println("Channel update warning(s)...");
			}
			errors.println(doc.statusMessage() + ": " + doc.urlString());
		}
	}
}

/**
 *	Cancel and complete the requests that have been pending too long
 */
void timeoutDeliquentRequests() {
	Vector requestsVector;
	FetchRequest req;
	int c;
	requestsVector = requests.elementsVector();
	c = requestsVector.count();
	// Works backwards over a snapshot, because completeRequest removes entries from requests.
	while (c-- > 0) {
		req = (FetchRequest)requestsVector.elementAt(c);
		if (req.isDeliquent()) {
			req.cancel();
			// Stands in for the worker's result. A late real result for this url finds no request
			// in run and is dropped.
			req.result = FetchResult.newCancelledResult(req);
			completeRequest(req);
		}
	}
}

	/**
	 * Print the names of the threads in this group whose name contains "live"
	 */
	void lookForKeepAliveTimers() {
		try
		{
			int n = Thread.currentThread().activeCount( );
			Thread [] t = new Thread[n];
			Thread.currentThread().getThreadGroup( ).enumerate( t );
			for( int m=0; m<n; m++ )
			{
				Thread th = t[m];
				if(th.getName().indexOf("live") >= 0)
					System.out.println(th.getName());
			}
		} catch( Throwable e )
		{
			e.printStackTrace( );
		}
	}
/**
 *	Fetch url's via the NetFetcher and copied resources.  Once the url's have been fetched
 * each interested object is notified that the document assoicated with the url is
 * ready.
 */
public void run() {
	FetchRequest req;
	FetchResult res;
	Document doc;

	// Each pass holds the lock for one step: notify one done request, wait for one result, or
	// finish. While dequeue waits, cancel and start are blocked for up to WAIT_ON_RESULT.
	while (!finished()) {
		synchronized(this) {
			if (done.count() > 0) {
				// Notifications go out in FIFO order.
				req = (FetchRequest)done.removeElementAt(0);
				doc = (Document)freshDocs.get(req.urlString);
				req.notifyOwners(this, doc);
			} else if (requests.count() > 0) {
				res = (FetchResult)results.dequeue(WAIT_ON_RESULT);
				if (res != null) {
					req = (FetchRequest)requests.get(res.urlString);
					// Null when the url was already timed out or cancelled.
					if (req != null) {
						req.result = res;
						completeRequest(req);
					}
				} else {
					// no result in time - time out overdue requests
					timeoutDeliquentRequests();
				}
			} else {
				// Reached only when nothing is left to notify and nothing is pending.
				updateChannelsAfterFetch();
				if (target != null) {
					target.performCommand(command, this);
				}
				finish();
			}
		}
	}
}

	/**
	 ** A document is expired unless it is known and its expiry date is still ahead
	 **/
	boolean docExpired( String urlString ) {
		boolean expired = true;
		Document doc;
		Date date;
		Date expiresDate;
		if( (doc = docManager.getDocument(urlString)) != null ) {
			date = new Date();
			expiresDate = doc.expiresDate();
			// A document with no expiry date always counts as expired.
			if ((expiresDate != null) && date.before(expiresDate)) {
				expired = false;
			}
		}
		return(expired);
	}

void finish() {
	finished = true;
	done.removeAllElements();
	requests.clear();
}

/**
 * Remove the channel from the pending and finished requests, cancelling
 * those left without owners.
 */
public void cancelRequestsForChannel(Channel ch) {
	Vector requestsVector;
	Vector doneVector;
	FetchRequest req;
	int c;
	// Snapshot, because entries are removed while looping.
	requestsVector = requests.elementsVector();
	c = requestsVector.count();
	while (c-- > 0) {
		req = (FetchRequest)requestsVector.elementAt(c);
		req.removeOwner(ch);
		// A request is kept while any other channel still owns it.
		if (req.ownerCount() == 0) {
			req.cancel();
			requests.remove(req.urlString);
		}
	}
	doneVector = done;
	c = doneVector.count();
	// Backwards, so removeElementAt does not shift elements not yet visited.
	while (c-- > 0) {
		req = (FetchRequest)doneVector.elementAt(c);
		req.removeOwner(ch);
		if (req.ownerCount() == 0) {
			req.cancel();
			doneVector.removeElementAt(c);
		}
	}
}

/**
 *	Cancel all pending requests and finish fetching.
 */
public synchronized void cancel() {
	Vector requestsVector;
	int c;
	requestsVector = requests.elementsVector();
	c = requestsVector.count();
	// NetFetcher workers check the cancelled flag between reads; finish then empties the tables so
	// run exits.
	while (c-- > 0) {
		((FetchRequest)requestsVector.elementAt(c)).cancel();
	}
	finish();
}

}
