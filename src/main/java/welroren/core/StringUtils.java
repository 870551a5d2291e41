package welroren.core;

import welroren.util.Vector;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class StringUtils {
	/**
	 * Writes exactly limit bytes: one byte per char, then zero padding. For example, "abc" with
	 * limit 8 gives 3 bytes plus 5 zeros. A string longer than limit throws before anything is
	 * written.
	 */
	public static void writePaddedString(DataOutputStream dos, String str, int limit) throws IOException {
		int toPad = limit-str.length();
		
		if (toPad < 0) {
			throw new IOException("string too long: " + str);
		}
		
		dos.writeBytes(str);
		
		// Pad with nulls to file line buffer size...
		for (int i=0; i<toPad; i++) {
			dos.write(0);
		}
	}	
	
	/**
	 * Reads a fixed-size field buffer from stream and returns its characters as a
	 * String, dropping any \000 bytes.
	 */
	public static String readPaddedString(DataInputStream dis, int limit) throws IOException {
		String str = "";
		
		// Always consumes exactly limit bytes. Zero bytes are skipped wherever they occur, not
		// only at the end.
		while (limit-- > 0) {
			byte b = dis.readByte();
			
			if (b != 0) {
				str = str + (char)b;
			}
		}
		
		return str;
	}
	
	
	/**
	 * Reads a C string from stream -- Reads up to a zero byte
	 */
	public static String readCString(DataInputStream dis) throws IOException {
		int c;
		StringBuffer buf = new StringBuffer();
		
		do {
			c = dis.read();
			
			// Stops at a zero byte or at end of stream (-1). An unterminated string at EOF returns
			// what was read.
			if (c > 0) {
				buf.append((char)c);
			}
		} while (c > 0);
		
		return buf.toString();
	}
	
	public static Vector readStringTable(DataInputStream dis) throws IOException {
		// The length header and the index table are read and discarded; the strings are simply
		// read in order.
		dis.readUnsignedShort(); // For now, just skip buffer length header
		
		int numStrings = dis.readUnsignedShort();
		Vector v = new Vector(numStrings);
		// Skip indices of strings in this buffer
		dis.skipBytes(numStrings*2);
		
		// read data out
		for (int i=0; i<numStrings; i++) {
			String str = StringUtils.readCString(dis);
			v.addElement(str);
		}
		
		return v;
	}
	
	/**
	 * Write a cString table to stream.  Essentially, just write a fixed buffer to
	 * stream (length of total buffer + 4bytes of header) followed by 2bytes of
	 * string count followed by a string index table (2bytes each) followed by the
	 * series of cStrings (basic zero-terminated strings).
	 */ 
	public static void writeStringTable(DataOutputStream dos, Vector strings) throws IOException {
	
		if (strings == null) {
		   throw new RuntimeException("Null strs vector passed to writeStringTable");
   		}
   		
		int numStrings = strings.count();
			
		int [] indices = new int[numStrings];
		int dataSize = 0;
		// Must calculate total length of buffer first...
		for (int i=0; i<numStrings; i++) {
			String str = (String) strings.elementAt(i);
			// Each index is the offset within the string data. For example, "ab" and "c" give
			// indices 0 and 3 and a dataSize of 5. With a header of 4+2*2=8, the first short is
			// 13.
			indices[i] = dataSize;
			
			// 1 for null-termination of strings
			dataSize += str.length()+1;
		}
		
		// bytesize of header: 4 bytes for first 2 shorts
		// 2bytes for each string index in array
		int headerSize = 4 + 2*numStrings;
		
		dos.writeShort(dataSize + headerSize);
		dos.writeShort(numStrings);
		
		// Write indices
		for (int i=0; i<numStrings; i++) {
			dos.writeShort(indices[i]);
		}
		
		// Now, write cStrings
		for (int i=0; i<numStrings; i++) {
			String str = (String) strings.elementAt(i);
			dos.write(str.getBytes());
			dos.write(0);
		}					  
		   
	}
}
