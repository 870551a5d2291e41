package welroren.win32;

/**
 * The call-back Interface of a timer.
 */
public interface ITimerListener
{
	/**
	 * Called with the timer that fired, its ID and the times count supplied by the timer.
	 */
	public void onTimer(Timer timer,int timerID,int times);
}
