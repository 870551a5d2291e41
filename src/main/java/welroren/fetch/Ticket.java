package welroren.fetch;

/**
 * A Ticket marries a FetchRequest object with the Queue that
 * will receive the FetchResult object.
 */  
 
class Ticket {
	FetchRequest req;
	/**
	 * The worker posts the result here; for a Fetcher, this is its results queue.
	 */
	Queue dst;
	Ticket(FetchRequest req, Queue dst) {
		this.req = req;
		this.dst = dst;
	}
}
