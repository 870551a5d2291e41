/*
 * Fetches a bulletin on a background thread, parses it and decides what the bulletin dialog should
 * show. start runs _run on a daemon thread: fetchMOTD downloads the body, parseMotd splits it into
 * version numbers, two URLs and the message text, and the versions are compared with the ones
 * stored in the registry. Whatever the outcome, run then hands this object back to the target
 * through Desktop's performCommandLater, and the dialog reads the public fields and flags. The
 * cancel flag is shared with the UI thread, which sets it when the dialog closes.
 */
package welroren.directdesktop;

import welroren.core.CoreUtils;
import welroren.fetch.FetchResult;
import welroren.fetch.Fetcher;
import welroren.fetch.InvalidProxyHostException;
import welroren.util.Target;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class MotdBackground
implements Runnable
{
// ==========================================================================
// DATA
// ==========================================================================
	
	Target		target;
	/**
	 * Command name posted back to the target, with this object as its argument, once the fetch
	 * finishes.
	 */
	String		command;
	/**
	 * Raw bulletin body; null when the fetch failed.
	 */
	byte[]		data;
	
	/**
	 * Filled by parseMotd, in the order the bulletin lists them.
	 */
	int			motdVersion;
	int			softwareVersion;
	int			channelsVersion;
	String		softwareURL;
	String		channelsURL;
	String		motd;
	
	/**
	 * Set only when all six parts of the bulletin were found.
	 */
	boolean		parseSucceeded;
	
	/**
	 * Read by MotdDialog.refreshUI and showMotd; set only after a complete, uncancelled parse.
	 */
	boolean		showMotd;
	boolean		enableSoftwareButton;
	boolean		enableChannelsButton;

	/**
	 * Read on the fetch thread and written on the UI thread, so it is accessed only through the
	 * synchronized cancel and setCancel.
	 */
	boolean		cancel;
	
// ==========================================================================
// CONSTANTS
// ==========================================================================
	
	static final String BULLETIN_ERROR = "Error retrieving bulletin.";
	static final String MOTD_URL = "http://www.vendor.example/motd/1.1";
	
// ==========================================================================
// PRIVATE CODE
// ==========================================================================
	
// ==========================================================================
	public void saveMotdVersion(int version)
	{
		CoreUtils.setRegistry(CoreUtils.appReg(), "MOTD_VERSION", version);
	}

// ==========================================================================
	public int lastSoftwareVersion()
	{
		// Always returns the fixed default, and nothing is saved for it, so any published software
		// version other than 1 enables the button on every fetch.
		return MotdDialog.DEFAULT_SOFTWARE_VERSION;
	}
	
// ==========================================================================
	public int lastChannelsVersion()
	{
		return CoreUtils.getRegistry(CoreUtils.appReg(), "MOTD_CHANNELS_VERSION", MotdDialog.DEFAULT_CHANNELS_VERSION);
	}

// ==========================================================================
	public void saveChannelsVersion(int version)
	{
		CoreUtils.setRegistry(CoreUtils.appReg(), "MOTD_CHANNELS_VERSION", version);
	}
	

// ==========================================================================
	public void parseMotd()
	throws NumberFormatException
	{
		// Expects whitespace-separated tokens: motd version, software version, software URL,
		// channels version, channels URL, then the message. For example "3 1 u 2 v Hello world"
		// gives motdVersion 3, softwareVersion 1, softwareURL "u", channelsVersion 2, channelsURL
		// "v" and motd "Hello world".
		int start = MotdBackground.nextNonWhite(data, 0);
		int end = MotdBackground.nextWhite(data, start);
		
		// A zero-length token means the data ran out; returning here leaves parseSucceeded false,
		// with the fields parsed so far already set.
		if(end - start <= 0)
			return;
		
		motdVersion = Integer.parseInt(new String(data, start, end - start));

		start = MotdBackground.nextNonWhite(data, end);
		end = MotdBackground.nextWhite(data, start);
		
		if(end - start <= 0)
			return;
		
		softwareVersion = Integer.parseInt(new String(data, start, end - start));

		start = MotdBackground.nextNonWhite(data, end);
		end = MotdBackground.nextWhite(data, start);
				
		if(end - start <= 0)
			return;
		
		softwareURL = new String(data, start, end - start);

		start = MotdBackground.nextNonWhite(data, end);
		end = MotdBackground.nextWhite(data, start);
						
		if(end - start <= 0)
			return;
		
		channelsVersion = Integer.parseInt(new String(data, start, end - start));

		start = MotdBackground.nextNonWhite(data, end);
		end = MotdBackground.nextWhite(data, start);

		if(end - start <= 0)
			return;
		
		channelsURL = new String(data, start, end - start);

		start = MotdBackground.nextNonWhite(data, end);
		// Everything after the channels URL, inner spaces and line breaks included, is the
		// message.
		end = data.length;
		
		if(end - start <= 0)
			return;
		
		motd = new String(data, start, end - start);
		
		parseSucceeded = true;
	}
	
// ==========================================================================
	public String toString()
	{
		return new StringBuffer()
					.append("motdVersion = ").append(motdVersion)
					.append("\n")
					.append("softwareVersion = ").append(softwareVersion)
					.append("\n")
					.append("softwareURL = ").append(softwareURL)
					.append("\n")
					.append("channelsVersion = ").append(channelsVersion)
					.append("\n")
					.append("channelsURL = ").append(channelsURL)
					.append("\n")
					.append("motd = ").append(motd)
					.append("\n")
					.append("showMotd = ").append(showMotd)
					.append("\n")
					.append("enableSoftwareButton = ").append(enableSoftwareButton)
					.append("\n")
					.append("enableChannelsButton = ").append(enableChannelsButton)
					.toString();
	}
	
// ==========================================================================
// CONSTRUCTION
// ==========================================================================
	
// ==========================================================================
	public MotdBackground(Target sendTo, String command)
	{
		this.target = sendTo;
		this.command = command;
		// Placeholder shown by the dialog until the fetch result replaces it.
		motd = "Retrieving bulletin...";
	}

// ==========================================================================
	public static byte[] fetchMOTD()
	throws IOException
	{
		// ==============
		// FETCHER SETUP
		// ==============

		try
		{
			// A bad proxy setting is ignored and the fetch still goes ahead.
			Fetcher.setProxyHost();
		}
		catch (InvalidProxyHostException ex)
		{
		}

		URL url;

		try
		{

			url = new URL(MotdBackground.MOTD_URL);

		}
		catch (MalformedURLException e)
		{
			return null;
		}

		// Caching is turned off so every fetch asks the server for the current bulletin.
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		connection.setUseCaches(false);
		connection.connect();

		// ==============
		// CHECK RESPONSE
		// ==============

		int responseCode = FetchResult.parseResponseCode(connection.getHeaderField(0));

		// Any status other than 200 yields null, which _run reports as an error.
		if (responseCode != HttpURLConnection.HTTP_OK)
		{
			return null;
		}

		// ----------------------
		// pre-allocate the buffer
		// ----------------------

		int size = connection.getContentLength(), total = 0, n;

		// The buffer is sized from Content-Length, so an unknown length (-1) or an empty body
		// gives null.
		if (size <= 0)
		{
			return null;
		}

		InputStream in = connection.getInputStream();
		byte[] data = new byte[size];

		// ---------------------
		// read save it all into
		// our buf
		// ---------------------

		try
		{
			do
			{
				try
				{
					// Reads into whatever part of the buffer is still unfilled.
					n = in.read(data, total, data.length - total);
				}
				catch (InterruptedIOException e)
				{
					// A timed-out read still counts the bytes it did transfer.
					n = e.bytesTransferred;
				}

				total += n;
			} while (n >= 0 && total < data.length);
		}
		finally
		{
			in.close();

			connection.disconnect();
		}

		// The stream ended before the declared size, e.g. 60 of 100 bytes followed by -1, so the
		// partial body is dropped.
		if (n < 0)
			return null;

		return data;
	}
// ==========================================================================
	public static int nextWhite(byte[] b, int begin)
	{
		// Returns the index of the first whitespace byte at or after begin, or b.length if there
		// is none or begin is out of range.
		int s = begin;
		
		while(s >= 0 && s < b.length)
			if(Character.isWhitespace((char)b[s++]))
				return s - 1;

		return b.length;
	}
	
// ==========================================================================
	public void start()
	{
		Thread t = new Thread(this, "MOTD");
		// A daemon thread keeps a slow fetch from holding the VM open at exit.
		t.setDaemon(true);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

// ==========================================================================
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		try
		{
			_run();
		}
		catch(Exception e)
		{
			// Any exception from _run becomes the error text; the result is still posted below.
			motd = BULLETIN_ERROR;
		}
  
		// ================================
		// tell the desktop we've got data
		// ================================
		Desktop.desktop().performCommandLater(target, command, this);
		
	}
	
	private void _run()
	{
		try
		{
			data = fetchMOTD();
		}
		catch (IOException e)
		{
			data = null;
		}
		
		// Covers all fetch failures: an I/O exception, a bad URL, a bad status, a missing length
		// and a short body.
		if (data == null)
		{
			motd = BULLETIN_ERROR;
			return;
		}
		else
		{
			try
			{
				parseMotd();
			}
			catch (NumberFormatException e)
			{
				motd = BULLETIN_ERROR;
				return;
			}
 
			// An incomplete bulletin counts as an error even when every number it did contain
			// parsed.
			if (!parseSucceeded)
			{
				motd = BULLETIN_ERROR;
				return;
			}
		}
		
		// =====================
		// ARE WE BEING CANCELED
		// =====================
		
		if (cancel())
		{
			// Returning before the comparisons leaves showMotd false and stores no versions, so a
			// closed dialog is not reopened and the bulletin counts as unseen next time.
			return;
		}
		
		if (softwareVersion != lastSoftwareVersion())
			enableSoftwareButton = true;
		if (channelsVersion != lastChannelsVersion())
		{
			enableChannelsButton = true;
			// Saving the new channels version means the button is enabled only on the first fetch
			// that sees it.
			saveChannelsVersion(channelsVersion);
		}
		if (motdVersion != lastMotdVersion())
		{
			showMotd = true;
			// Saving the motd version means a given bulletin opens the dialog automatically only
			// once.
			saveMotdVersion(motdVersion);
		}
	}
	
// ==========================================================================
	public static int nextNonWhite(byte[] b, int begin)
	{
		// Returns the index of the first non-whitespace byte at or after begin, or b.length if
		// none or begin is out of range.
		int s = begin;
		
		while(s >= 0 && s < b.length)
			if(!Character.isWhitespace((char)b[s++]))
				return (s - 1);

		return b.length;
	}

	synchronized boolean cancel()
	{
		return cancel;
	}
	
	synchronized void setCancel(boolean c)
	{
		cancel = c;
	}

// ==========================================================================
	public int lastMotdVersion()
	{
		return CoreUtils.getRegistry(CoreUtils.appReg(), "MOTD_VERSION", MotdDialog.DEFAULT_MOTD_VERSION);
	}
// ==========================================================================
}
