/*
 * Runs one desktop-side sync pass for the channel and document databases through the conduit
 * interface. open redirects System.out and System.err into ConduitStream buffers, which echo to
 * the original streams and forward each line to a connected application or to a log file. It then
 * compares a sequence cookie with the channel database header to choose a fast sync, a slow sync
 * or a rebuild. Changes flow from the device into the managers, through a fetch dialog and back
 * into the DB states, and are committed with an incremented cookie if device memory allows. The
 * finally block ends the connection and restores the original streams.
 */
package welroren.pilot;

import welroren.chew.Channel;
import welroren.chew.ChannelManager;
import welroren.chew.Document;
import welroren.chew.DocumentManager;
import welroren.core.Connection;
import welroren.core.CoreUtils;
import welroren.core.Install;
import welroren.core.Log;
import welroren.core.Preferences;
import welroren.sync.SequenceCookie;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import palm.conduit.Conduit;
import palm.conduit.ConfigureConduitInfo;
import palm.conduit.SyncException;
import palm.conduit.SyncManager;
import palm.conduit.SyncProperties;

/** This class implements the Conduit interface, syncing the channel and document databases with the device. */
public class LocalSync implements Conduit
{
	/**
	 * These names are appended to the path with no separator, so pathName must already end with
	 * one.
	 */
	public static final String documentFilename = "documents.bak";
	public static final String channelFilename = "channels.bak";
	public static final String sequenceFilename = "sequence.data";
	public static final String panicFilename = "panic.del";
	static final String SAFE_SYNC_MARKER = "SyncSafe";
	static final String UNSAFE_SYNC_MARKER = "UnSafe";
	public static final String SOURCE_ID = "desktop";
	public static final String FETCH_COMPLETED = "fetchCompleted";
	/**
	 * Free device memory, 64 KiB, that must remain after the planned growth of both databases.
	 */
	static final int MIN_FREE_BYTES = 64 * 1024;
	/**
	 * Original streams saved by open; ConduitStream.flush writes to them, so they must be set
	 * before any redirected output.
	 */
	PrintStream oldErr;
	PrintStream oldOut;
	Connection appConnection;
	
	public void open(SyncProperties p)
	{
		ConduitStream errorStream = null;
		ConduitStream outStream = null;
		PrintStream errorPrintStr = null;
		PrintStream outPrintStr = null;
		String path = p.pathName;
		// Sync type 6 returns before the try, so no connection or stream change happens and the
		// finally block never runs.
		if (p.syncType == 6) 
			return;
		
		try
		{				
			//Open connection to App, if one exists
			appConnection = new Connection(CoreUtils.CONDUIT_PORT);		
			appConnection.createServer();
			appConnection.connect();
			appConnection.sendCommandSync(CoreUtils.HOTSYNC_STARTED, "", CoreUtils.HOTSYNC_STARTED_ACK);
			
			oldErr = System.err;
			errorStream = new ConduitStream(this,true);
			errorPrintStr = new PrintStream(errorStream);
			System.setErr(errorPrintStr);
			
			oldOut =  System.out;
			outStream = new ConduitStream(this,false);
			outPrintStr = new PrintStream(outStream);
			System.setOut(outPrintStr);

			Log.setErrorHasOccurred(false);	
			CoreUtils.initArgs(new String[0] );
			Preferences.setUserDir(path);
			Install.runFirstInstallIfNecessary(true);
			
			try 
			{
				// Removes this database if present; only error code 16387 is ignored.
				SyncManager.deleteDB("SavedHistoryDB", 0); 
			} 
			catch (SyncException e) 
			{ 
				LocalDB.throwIfNotFileNotFound(e); 
			}
			
			LocalDB channelDB = newChannelDB();
			LocalDB documentDB = newDocumentDB();
			
			File panicFile = new File(path + panicFilename);
			// The panic file is removed along with both device databases, so the reset happens on
			// one sync only.
			if (panicFile.exists()) {
				panicFile.delete();
				channelDB.deleteIfExists();
				documentDB.deleteIfExists();
			}
			
			ChannelManager channelManager = new ChannelManager(p.pathName);
			DBState channelState = new DBState(channelDB, p.pathName + channelFilename);
			channelState.load();
			
			DocumentManager documentManager = new DocumentManager(p.pathName);
			DBState documentState = new DBState(documentDB, p.pathName + documentFilename);
			documentState.load();
			
			SequenceCookie cookie = new SequenceCookie(path + sequenceFilename, SOURCE_ID);
			// The channel database header holds the cookie bytes written at the end of the last
			// completed pass.
			switch (cookie.compare(channelDB.headerBytes())) {
			case SequenceCookie.IN_SEQUENCE:
				// The header holds the in-progress marker until one of the final header writes
				// below replaces it with cookie bytes.
				channelDB.setHeaderBytes(SequenceCookie.SYNC_IN_PROGRESS.getBytes());
				channelState.fastSync();
				documentState.fastSync();
				break;
			case SequenceCookie.OUT_OF_SEQUENCE:
				channelDB.setHeaderBytes(SequenceCookie.SYNC_IN_PROGRESS.getBytes());
				channelState.slowSync();
				documentState.slowSync();
				break;
			case SequenceCookie.WRONG_SOURCE:
			case SequenceCookie.LAST_SYNC_INCOMPLETE:
			case SequenceCookie.BAD_COOKIE:
				// Both device copies are discarded and each state is told its database is gone,
				// after which the header is marked in progress.
				channelDB.deleteIfExists();
				channelState.dbLostOnDevice();
				documentDB.deleteIfExists();
				documentState.dbLostOnDevice();
				channelDB.setHeaderBytes(SequenceCookie.SYNC_IN_PROGRESS.getBytes());
				break;
			default:
				break;
			}
	
			channelManager.update(channelState.newRecs(),channelState.modifiedRecs(),channelState.deletedRecs());
			documentManager.update(documentState.newRecs(), documentState.modifiedRecs(), documentState.deletedRecs());
			FetchDialog fd = new FetchDialog(channelManager, documentManager);
			if (!fd.fetchCanceled) {
				documentManager.computeReachable(channelManager);
				channelState.update(channelManager.channels());
				documentState.update(documentManager.documents());
				// Example: 200000 free bytes minus 65536 leaves 134464, so deltas of 100000 and
				// 40000 (140000) fail the check and nothing is written.
				if (availableBytes() - MIN_FREE_BYTES > documentState.sizeDelta() + channelState.sizeDelta()) {
					channelState.commit();
					documentState.commit();
					channelManager.save();
					documentManager.save();
					// Only this path advances the cookie; it is written to the device header
					// before being saved on the desktop.
					cookie.increment();
					channelDB.setHeaderBytes(cookie.toBytes());
					cookie.save();
				} else {
					// Restores the unchanged cookie so the in-progress marker does not remain on
					// the device.
					channelDB.setHeaderBytes(cookie.toBytes());
					Log.err("Error: Insufficient Device Memory. No changes written.");
				}

				if (!Log.errorHasOccurred())
					Log.out("OK " + "WelroRen");
				else
					Log.err("-- " + "WelroRen" +" update error.");
			} else {
				channelDB.setHeaderBytes(cookie.toBytes());
				Log.out("OK " + "WelroRen" +" update canceled.");
			}
		}
		catch (Throwable e) 
		{
			// System.err is still redirected here, so the report passes through ConduitStream to
			// the original stream and the app or log.
			e.printStackTrace(System.err);
			System.err.println("\nUNANTICIPATED SYNCHRONIZATION ERROR.");
			System.err.println("The next time you HotSync, the "+"WelroRen"+" Channel databases will be reconstructed...");
			System.err.println("If the problem is not corrected or persists, please contact 'support@helpdesk.example' and include the above error report.");
		}
		finally
		{		
			try { 
				// Send and destroy failures are ignored so that stream restoration below still
				// runs.
				appConnection.sendCommand(CoreUtils.HOTSYNC_FINISHED, "" );
			} catch(IOException e) {}
			
			try { 
				appConnection.destroy();
			} catch (IOException e) {}
			
			// Originals are restored before the ConduitStreams are closed, so later output
			// bypasses them.
			if (oldErr != null)
				System.setErr(oldErr);
			if (oldOut != null)
				System.setOut(oldOut);
			
			try {
				if (errorStream != null) {
					errorStream.close();
					errorStream = null;
				}
				if (errorPrintStr != null) {
					errorPrintStr.close();
					errorPrintStr = null;
				}
				if (outStream != null) {
					outStream.close();
					outStream = null;
				}
				if (outPrintStr != null) {
					outPrintStr.close();
					outPrintStr = null;
				}
			} 
			catch (IOException ex){}
			
			appConnection = null;
		}
		
		try{
			System.gc();
		}catch (Throwable err) { err.printStackTrace(); }
	}

	/**
	 * Returns the available bytes on the Pilot.
	 * @return The available bytes on the Pilot.
	 * @exception SyncException If there is a syncing error.
	 */
	public int availableBytes() throws SyncException { return SyncManager.readSingleCardInfo(0).freeRam; }

	/**
	 * Both databases share creator "BSbs", flags 0 and card 0, and differ by name, type and record
	 * class.
	 */
	static LocalDB newChannelDB() { return new LocalDB(
				"BSbs", 0, 0,
				"BombSightClusterDB", "Clus",
				new Channel().getClass()); }
		
	static LocalDB newDocumentDB() { return new LocalDB(
				"BSbs", 0, 0,
				"BombSightDocumentDB", "Docs",
				new Document().getClass()); }

	/**
	 * Returns -1 when the dialog throws FileNotFoundException and 0 otherwise.
	 */
	public int configure( ConfigureConduitInfo info )
	{
		try 
		{ 
			new ConfigureDialog(info); 
		}
		catch (FileNotFoundException ex)
		{
			return -1;
		}

		return	0;
	}

	public String name() { return "WelroRen"; }

	/**
	 * Line buffer that passes output to the saved original stream and to the app connection or log
	 * file.
	 */
	static class ConduitStream extends OutputStream
	{
		byte[] buff;
		final LocalSync sync;
		int index;
		boolean isErrStream;
		
		ConduitStream(LocalSync syn, boolean isErr)
		{
			sync = syn;
			buff = new byte[1024];
			isErrStream = isErr;
		}

		public void write(int b) throws IOException 
		{
			char c = (char) b;
			buff[index++] = (byte) c;
			
			// Flushes at each newline or when full: the 1024th byte lands at index 1023, index
			// becomes 1024, which exceeds 1023.
			if (c == '\n' || index > buff.length - 1)
				flush();
		}

		public  void write(byte[] b) throws IOException 
		{
			for (int i = 0; i < b.length; i++)
				write(b[i]);
		}

		public  void write(byte[] b, int off, int len) throws IOException 
		{
			// Writes bytes off through off+len-1 one at a time so that each newline triggers a
			// flush.
			for (int i = off; i - off < len; i++)
				write(b[i]);
		}

		public  void flush() throws IOException 
		{
			if (index > 0) 
			{
				// The string is built before index is reset, as it covers exactly the buffered
				// bytes.
				String s = new String(buff,0,index);	
				
				if (isErrStream) {
					sync.oldErr.write(buff, 0, index);
					sync.oldErr.flush();	
				}
				else {
					sync.oldOut.write(buff, 0, index);
					sync.oldOut.flush();	
				}
				
				// Lines go to the application while it is connected, and otherwise to the log
				// file.
				if(sync.appConnection  != null && sync.appConnection.isConnected ()){
					sync.appConnection.sendCommand(CoreUtils.LOG_TO_CONSOLE, s);
				}else {
					Log.logToFile (buff, 0, index);
				}	

				index = 0;
			}
		}

		/**
		 * Closing does nothing, so the original streams stay open.
		 */
		public void close() throws IOException {	}
	}

}
