package welroren.fetch;

import welroren.chew.Channel;

/**
 * This class is used to keep track of Channel objects that are interested
 * in a certain FetchRequest's results.  An arg field is provided for
 * use by the channel object.
 */
class RequestOwner {
	Channel owner;
	Object arg;
	/**
	 * Both values are stored as given; nothing here checks them.
	 */
	RequestOwner(Channel owner, Object arg) {
		this.owner = owner;
		this.arg = arg;
	}
}
