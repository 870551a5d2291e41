/*
 * Holds the outcome of one fetch: the URL copied from its request, the status line and the code
 * parsed from it, the reply headers with three of them cached, the body bytes, and any error.
 */
package welroren.fetch;

import welroren.util.Hashtable;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class FetchResult {
	String urlString = "";
	String baseString = "";
	Throwable error;
		
	Hashtable replyHeaders;
	
	String response = "";
	int responseCode = -1;
	String lastModified = "";
	String expiresDate = "";
	String contentType = "";
	
	byte data[];
	
	public boolean skipBytes() {
		// Integer division gives the class: 404 gives 4 and 503 gives 5, which return true, while
		// 200, or the -1 of an unparsed reply, returns false.
		int responseCodeClass = responseCode / 100;
		
		if (4 == responseCodeClass) return true;
		if (5 == responseCodeClass) return true;
		
		return false;
	}
	
	public void setReplyHeaders(Hashtable replyHeaders) {
		this.replyHeaders = replyHeaders;
		// Lookups use upper-case keys, so the headers must be stored that way to be found.
		this.lastModified = (String)replyHeaders.get("LAST-MODIFIED");	
		this.expiresDate = (String)replyHeaders.get("EXPIRES");
		this.contentType = (String)replyHeaders.get("CONTENT-TYPE");
	}
	
	public FetchResult(FetchRequest request) {
		urlString = request.urlString;
		baseString = urlString;
	}
	
	static FetchResult newCancelledResult(FetchRequest request) {
		FetchResult result = new FetchResult(request);
		
		result.setError(new FetchCancelledException());
		return result;
	}
	
	public void setResponse(String response) {
		this.response = response;
		responseCode = parseResponseCode(response);
	}
	
	public void setData(byte data[]) {
		this.data = data;
	}
	
	public static int parseResponseCode(String response) {
		if (response == null || response.equals(""))
			return -1;
		
		if (!response.startsWith("HTTP"))
			return -1;
		
		StringTokenizer st = new StringTokenizer(response);
		int code = -1;
		
		// Skips the protocol token, so "HTTP/1.0 200 OK" drops "HTTP/1.0" and parses 200.
		st.nextToken();
		
		try {
			code = Integer.parseInt(st.nextToken());
		} catch (NumberFormatException e) {
			code = -1;
		} catch (NoSuchElementException e) {
			code = -1;
		}
		
		return code;
	}
	
	public void setError(Throwable error) {
		this.error = error;
	}
}
