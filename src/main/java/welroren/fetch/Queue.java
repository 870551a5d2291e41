package welroren.fetch;

import welroren.util.Vector;

/**
 * The Queue is a simple vector wrapper which makes adding and removing 
 * thread safe.
 */
public class Queue {

	Object qLock = new Object();
	Vector elements = new Vector();

public Queue() {
}

public void enqueue(Object o) {
	synchronized(qLock) {
		elements.addElement(o);
		qLock.notify();
	}
}

public Object dequeue() {
	// Does not wait; returns null when empty.
	return( dequeue( 0 ) );
}

/**
 * Remove the first element, waiting up to msecToWait milliseconds for one
 * (forever if negative, not at all if zero).  Returns null if none came
 * or the thread was interrupted.
 */
public Object dequeue(int msecToWait)
{
	Object obj = null;
	synchronized(qLock) {
		while( elements.count( ) <= 0 )
		{
			// nothing queued and no more waiting, then just return null.
			if (msecToWait == 0)
				return(null);

			try {
				if (msecToWait < 0) {
					qLock.wait();
				}
				else {
					// Waits at most once. msecToWait then drops to 0, so an empty queue after the
					// wakeup returns null.
					qLock.wait(msecToWait);
				}
			}
			catch( InterruptedException ee )
			{
				// Restores the interrupt flag for the caller.
				Thread.currentThread().interrupt();
				return(null);
			}
			if (msecToWait > 0)
				msecToWait = 0;
		}
		obj = elements.removeFirstElement();
	}
	return( obj );
}

public Object waitNextResult() {
	return(dequeue(-1));
}

}
