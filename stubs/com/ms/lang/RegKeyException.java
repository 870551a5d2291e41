// Stand-in for the Microsoft VM's com.ms.lang.RegKeyException: a registry key or value that cannot be read or written.
package com.ms.lang;

public class RegKeyException extends RuntimeException {
	public RegKeyException(String s) {
		super(s);
	}
}
