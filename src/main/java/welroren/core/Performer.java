/*
 * Hands a command to be run later on the thread that processes messages for a window.
 * performCommandLater wraps the target, command and data in a Performance, turns it into an
 * integer handle with Root.alloc, and posts that handle as wParam of a PERFORM_COMMAND message.
 * PerformerWindow's windowProc turns the handle back into the object, frees it and calls the
 * target. init must run first to create the window and record its handle, which stays -1 until
 * then.
 */
package welroren.core;

import welroren.util.Target;
import welroren.win32.Window;
import welroren.win32.WindowException;
import welroren.win32.WindowMessage;
import welroren.win32.Windows;

import com.ms.dll.Root;

/**
 * This class is used to transfer a method invocation to the thread that
 * processes the messages of the performance window.
 */
public class Performer  implements Target {
    
    Target realTarget;
    
    static final int PERFORM_COMMAND = 1124;
    
    static PerformerWindow performanceWindow;
    
    static int performanceWindowHwnd = -1;
    
    public static synchronized void performCommandLater(Target target, String command, Object data) {
        // create the work data 
        Performance performance = new Performance();
        performance.target = target;
        performance.command = command;
        performance.data = data;

        // get a handle to make available to 
        // windows message callback
        try {
            // The handle keeps the object reachable while only an integer crosses the message
            // queue, and windowProc frees it. Any Throwable from allocating or posting is caught,
            // and the command is then not run.
            int handle =  Root.alloc(performance);
            // pass to other thread to be executed
            Windows.PostMessage(performanceWindowHwnd, PERFORM_COMMAND, handle, 0);
        } catch (Throwable t) {
            t.toString();
        }
    }
        
    static class Performance {
        Target target;
        String command;
        Object data;
    }
    
    public Performer(Target target) {
        realTarget = target;
    }
    
    /**
     * Performer is itself a Target that defers every command to realTarget by this route.
     */
    public void performCommand(String cmd, Object obj) {
        Performer.performCommandLater(realTarget, cmd, obj);
    }
    
    public static void init() {
        performanceWindow = new PerformerWindow();
        try {
            performanceWindow.create();
            performanceWindowHwnd = performanceWindow.getHandle();
        } catch (WindowException e) {
            System.out.println("Problem creating performance window: " + e);
        }
    }
    
    static class PerformerWindow extends Window {
        protected void windowProc (WindowMessage wm) {
            if (wm.msg == Performer.PERFORM_COMMAND) {
                int handle = wm.wParam;
                Performance performance = (Performance)Root.get(handle);
                // Freeing the handle before the call means each posted handle is released once,
                // even if performCommand throws.
                Root.free(handle);
                performance.target.performCommand(performance.command,performance.data);
            } else {
                super.windowProc(wm);   
            }
        }
    }
}
