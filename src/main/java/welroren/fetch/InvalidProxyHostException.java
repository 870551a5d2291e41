package welroren.fetch;

/**
**	InvalidProxyHostException is thrown when we try to access a url with an 
**	invalid proxy host.
**/
public class InvalidProxyHostException extends Exception
{
	/**
	**	Constructor.
	**	@param msg - The invalid host.
	**/
	public InvalidProxyHostException(String msg)
	{
		// The message holds the value as "host:port".
		super( msg );
	}
}
