// Stand-in for the Microsoft VM's com.ms.lang.SystemX: the local (Windows-1252) code page to Java text.
package com.ms.lang;

import java.nio.charset.Charset;

public class SystemX {
	/** s holds one Windows-1252 byte per char. */
	public static String LocalStringToJavaString(String s) {
		byte[] b = new byte[s.length()];
		for (int i = 0; i < b.length; i++) b[i] = (byte) s.charAt(i);
		return new String(b, Charset.forName("windows-1252"));
	}
}
