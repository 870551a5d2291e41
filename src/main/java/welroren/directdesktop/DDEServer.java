package welroren.directdesktop;

import welroren.core.CoreUtils;
import welroren.core.Log;
import welroren.win32.Window;
import welroren.win32.WindowException;
import welroren.win32.WindowMessage;
import welroren.win32.Windows;

import com.ms.dll.DllLib;
import com.ms.win32.Kernel32;

/**
 * Receives Dynamic Data Exchange messages from other applications.
 */
public class DDEServer extends Window
{
// ==========================================================================
// CONSTANTS
// ==========================================================================

	static final String TOPIC = "System";
	
// ==========================================================================
// DLL DECS
// ==========================================================================

	static native int ReuseDDElParam
	(
		int							lParam,
		int							msg,
		int							replyMsg,
		int							release,
		int							handle
	);
	static native boolean UnpackDDElParam
	(
		int							msg,
		int							lParam,
		int[]						flags,
		int[]						handles
	);

// ==========================================================================
// CONSTRUCTION
// ==========================================================================

	/**
	 * Create a DDEServer.
	 */
	DDEServer()
	throws WindowException
	{
		// -------------------------------------
		// create a window to be notified of DDE
		// -------------------------------------
		
		create();  // create an invisible window.
	}

// ==========================================================================
// PUBLIC METHODS
// ==========================================================================

	/**
	 * Receive a command from another application.
	 * @param msg is unused
	 * @param wParam is the HWND of the other application
	 * @param lParam is the packed LPARAM containing the command
	 */
	void onDDEExecute
	(
		int						msg,
		int						wParam,
		int						lParam
	)
	{
		int flags[] = new int[1];
		int handles[] = new int[1];
		
		// ---------------------------------
		// copy the commands into our memory
		// ---------------------------------
		
		UnpackDDElParam(WM_DDE_EXECUTE, lParam, flags, handles);
		// GlobalLock gives a pointer to the command text in the client's memory; the text is
		// copied into a Java String before the block is unlocked.
		String commands = DllLib.ptrToString(Kernel32.GlobalLock(handles[0]));
		
		// The block is unlocked but not freed, because the same handle is handed back to the
		// client in the ACK.
		Kernel32.GlobalUnlock(handles[0]);
		
		// Only a .SUB file path is imported, and never while a command-line import is about to
		// quit the application.
		if (CoreUtils.isSubFile(commands))
		{
			Desktop theDesktop = Desktop.desktop();
			
			if (!theDesktop.quitAfterImport)
				theDesktop.importChannels(commands, false);
		}
		
		// --------------------------------------
		// reply with the same commands (as ACK)
		// --------------------------------------
		
		if (!Windows.PostMessage
				(
					wParam, 
					WM_DDE_ACK, 
					windowHandle, 
					ReuseDDElParam(lParam, WM_DDE_EXECUTE, WM_DDE_ACK, 1, handles[0])
				))
		{
			// Runs only when the ACK could not be posted, so the client never gets the reply.
			Kernel32.GlobalFree(lParam);
		}
		// An insert-after handle of 0 moves this window to the top of the Z order; its size and
		// position are kept.
		Windows.SetWindowPos(windowHandle, 0, 0, 0, 0, 0, SWP_NOSIZE | SWP_NOMOVE);
	}

	/**
	 * Kill ourselves.
	 * @param msg is unused
	 * @param wParam is the sender's HWND
	 * @param lParam is unused
	 */
	void onDDETerminate
	(
		int						msg,
		int						wParam,
		int						lParam
	)
	{
	    // The terminate is echoed to the sender before this conversation window is destroyed.
	    Windows.PostMessage(wParam, WM_DDE_TERMINATE, windowHandle, 0);
	    destroy();
	}

	/**
	 * Start a DDE connection and serve the commands in the WM_DDE_EXECUTE messages.
	 * @param msg is unused
	 * @param wParam is the sender's HWND
	 * @param lParam is the atoms of the app & topic that the sender wants.  We only
	 *  provide one app, and one topic.
	 */
	public static void onDDEInitiate
	(
		int						msg,
		int						wParam,
		int						lParam
	)
	{
		// The low word holds the requested application atom and the high word holds the topic
		// atom; 0 in either means "any".
		short aApp = (short) Windows.LOWORD(lParam);
		short aTopic = (short) Windows.HIWORD(lParam);
		
		// --------------------------------
		// return our DDEServer if possible
		// --------------------------------
		
		short ourApp = Kernel32.GlobalAddAtom(CoreUtils.THIS_APP_NAME);
		// GlobalAddAtom adds a reference to each atom, so the branch that does not use them must
		// delete them again.
		short ourTopic = Kernel32.GlobalAddAtom(DDEServer.TOPIC);
		
		if ((aApp == 0 || aApp == ourApp) &&
			(aTopic == 0 || aTopic == ourTopic) 
			)
		{
			// found it, see if we can create the window...
			
			try
			{
				// The ACK is sent synchronously from inside the initiate and names a new window
				// created for this conversation only.
				Windows.SendMessage
						(
							wParam, 
							WM_DDE_ACK, 
							(new DDEServer()).getHandle(), 
							Windows.MAKELPARAM(ourApp, ourTopic)
						);
			}
			catch (WindowException e)
			{
				Log.out("Problem creating DDE server: " + e);
			}
		}
		else
		{
			// did not provide the atoms, delete handles to the atoms
			
			Kernel32.GlobalDeleteAtom(ourApp);
			Kernel32.GlobalDeleteAtom(ourTopic);
		}
	}
	
// ==========================================================================
// OVERRIDDEN METHODS
// ==========================================================================

	/**
	 * Accept DDE messages.
	 */
	protected void windowProc
	(
		WindowMessage				msg
	)
	{
		// Only terminate and execute are handled here; every other message goes to the default
		// window procedure.
		switch (msg.msg)
		{
			case WM_DDE_TERMINATE:
				onDDETerminate(msg.msg, msg.wParam, msg.lParam);
				break;
			case WM_DDE_EXECUTE:
				onDDEExecute(msg.msg, msg.wParam, msg.lParam);
				break;
			default:
				super.windowProc(msg);
		}
	}

}
