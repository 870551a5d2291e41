/*
 * Describes one URL fetch that is shared between the requesting channels and the fetching side.
 * Owners are Channel and argument pairs, and notifyOwners calls each of them back with the fetched
 * document. The status starts as FETCH_FAILED until setStatus changes it. Cancellation and timeout
 * share the object's lock, and each cancelled() poll records a ping time that isDeliquent()
 * measures against timeoutTicks.
 */
package welroren.fetch;

import welroren.chew.Channel;
import welroren.chew.Document;
import welroren.core.Preferences;
import welroren.util.Hashtable;
import welroren.util.Vector;

import java.util.Date;

public class FetchRequest {
	String urlString = "";
	Vector owners = new Vector(); /* RequestOwners */
	int priority;
	boolean useAuth;
	boolean cancelled;
	
	int statusCode = Fetcher.FETCH_FAILED;
	String statusMessage = "";
	
	// timeout fields.
	public static int defaultTimeoutTicks = 20 * 1000;
	
	Date lastPingTime;
	int timeoutTicks = defaultTimeoutTicks;
	
	Hashtable requestHeaders;
	FetchResult result;
	
	/**
	 * Uses the first owner only, so at least one owner must be present.
	 */
	public String authorization() {
		return ((RequestOwner)owners.elementAt(0)).owner.authorization();
	}
	
	public synchronized boolean cancelled() {
		lastPingTime = new Date();
		return cancelled;
	}
	
	public void notifyOwners(Fetcher f, Document doc) {
		int i, size = owners.count();
		
		for (i = 0; i < size; i++) {
			RequestOwner ro = (RequestOwner)owners.elementAt(i);
			
			ro.owner.documentFetched(f, doc, ro.arg);
		}	
	}
	
	public FetchRequest(String urlString) {
		this.urlString = urlString;
		// Replaces the field initializer with the DEFAULT_TIMEOUT_TICKS preference when that value
		// parses.
		this.timeoutTicks = defaultTimeoutTicks();
	}
	
	public FetchRequest(String urlString, Channel owner, Object arg, int priority) {
		this(urlString);
		this.addOwner(owner, arg);
		this.priority = priority;
	}
	
	/**
	 * Returns false until cancelled() has been called once; with a limit of 20000, a last poll
	 * 25000 ms ago yields true.
	 */
	public synchronized boolean isDeliquent() {
		if (lastPingTime != null) {
			Date now = new Date();
		
			if (now.getTime() - lastPingTime.getTime() > timeoutTicks)
				return true;
		}
		
		return false;
	}
	
	static int defaultTimeoutTicks() {
		try {
			String value = (String)Preferences.valueForKey("DEFAULT_TIMEOUT_TICKS");
		
			if (value == null)
				return defaultTimeoutTicks;
			// A non-numeric value such as "abc" falls back to the 20000 default.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultTimeoutTicks;
		}
	}
	
	public void removeOwner(Channel owner) {
		int i;
		
		if (null == owner) return;
		
		i = owners.count();
		// Walks backwards so that removals do not shift unvisited elements; every pair holding the
		// same Channel instance is removed.
		while (i-- > 0) {
			RequestOwner ro = (RequestOwner)owners.elementAt(i);
			
			if (owner == ro.owner)
				owners.removeElementAt(i);
		}
	}
	
	public void addOwner(Channel owner, Object arg) {
		if (null != owner)
			owners.addElement(new RequestOwner(owner, arg));
	}
	
	public void setStatus(int code, String message) {
		statusCode = code;
		statusMessage = message;
	}
	
	public int ownerCount() {
		return owners.count();
	}
	
	public void setRequestHeaders(Hashtable headers) {
		requestHeaders = headers;
	}
	
	public synchronized void cancel() {
		cancelled = true;
	}
}
