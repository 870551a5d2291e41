/*
 * Dispatches a command string to a same-named method of the wrapped object by reflection.
 * performCommand searches the object's class, then its superclasses, for a declared method named
 * by the command that takes the data's class or one of its superclasses. If none is found it falls
 * back to a method with no parameters. A match is cached together with the command and data class.
 * Reflection failures are rethrown wrapped in TPException, and a command with no method is logged
 * and raised as NoSuchMethodError.
 */
package welroren.core;

import welroren.util.Target;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Class which proxies an object and implements Target.
 *
 * <p>The class finds a method on the object which corresponds to a command.  If it 
 * finds the method it invokes it
 */
public class TargetProxy implements Target {
	Object object;  
	Method method;  
	String command;  
	Class dataClass;
	
	public TargetProxy(Object realTarget) { 
		super(); 
		object = realTarget;
	}
				 
	public void performCommand(String cmd, Object obj) {
		Method meth;
		synchronized (this) {
			// The data must not be null, since its class keys both the cache and the parameter
			// search.
			Class cls = obj.getClass();

			// The cached method is reused only when both the command and the data class match the
			// last successful lookup. A failed lookup leaves method null, so the next call
			// searches again.
			if ((method == null) || !command.equals(cmd) || (dataClass != cls)) {
				Class[] args = new Class[1];
				Class cur = object.getClass();

				method = null;
				// For Integer data, each class tries cmd(Integer), cmd(Number), cmd(Object) and
				// then cmd() before moving to its superclass. Only superclasses of the data type
				// are tried, not its interfaces.
				while ((method==null) && (cur != null)) {
					Class data = cls;

					while ((method==null) && (data != null)) {
						try {
							args[0] = data;
							method = cur.getDeclaredMethod(cmd, args);
						} catch (NoSuchMethodException e) {
							data = data.getSuperclass();
						}
					}

					// see if the method simply does not take any arguments
					try {
						if (method == null)
							method = cur.getDeclaredMethod(cmd, null);
					} catch (NoSuchMethodException e) {
						cur = cur.getSuperclass();
					}
				}

				if (method != null) {
					command = cmd;
					dataClass = cls;
				}
			}
			meth = method;
		}

		// The call runs outside the lock, so one proxy can invoke methods from several threads at
		// once.
		if (meth != null) {
			try {
				if (meth.getParameterTypes().length == 0) {
					meth.invoke(object, null);
				} else {
					Object[] args = new Object[1];
					args[0] = obj;
					meth.invoke(object, args);
				}
			} catch (IllegalAccessException iae) {
				throw new TPException("IllegalAccessException: invoking method: " + cmd + " on object: " + object, iae);
			} catch (IllegalArgumentException iae) {
				throw new TPException("IllegalArgumentException: invoking method: " + cmd + " on object: " + object, iae);
			} catch (InvocationTargetException ite) {
				// The exception thrown by the invoked method itself is unwrapped and kept.
				throw new TPException("InvocationTargetException: invoking method: " + cmd + " on object: " + object, ite.getTargetException());
			}
		} else {
			Log.err ("Couldn't find method: " + cmd);
			throw new NoSuchMethodError("Couldn't find method: " + cmd + " on object: " + object);
		}
	}
	
	public static class TPException extends RuntimeException {
		Throwable targetException;
		
		public void printStackTrace(PrintStream ps) {
			// Prints the wrapped cause's trace instead of this exception's own.
			targetException.printStackTrace(ps);
		}
		
		public TPException(String s, Throwable t) {
			super(s);
			targetException = t;
		}
		
		public Throwable targetException() {
			return targetException;
		}
	}
}
