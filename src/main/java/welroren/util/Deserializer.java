/*
 * Parses one value in the {key = value;}, (a, b) and string syntax into nested Hashtables, Vectors
 * and Strings, reading a character at a time and pushing back at most one.
 */
package welroren.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;

/**
 * Reads what the FormattingSerializer writes: a Hashtable "{ key = value; }",
 * a Vector "( a, b )", and Strings, bare or quoted.
 */
public class Deserializer {
	/**
	 * PushbackReader's default buffer holds one char, which is enough because each path unreads
	 * one char before reading again.
	 */
	PushbackReader in;

	Deserializer(InputStream in) throws IOException {
		this.in = new PushbackReader(new InputStreamReader(in));
	}

	public static Object readObject(InputStream in) throws IOException {
		Deserializer d = new Deserializer(in);
		Object o = d.read();
		// Anything but white space after the first value is an error.
		if (d.next() != -1)
			throw new IOException("Deserializer: text after the object");
		return o;
	}

	// the next character that is not white space, -1 at the end
	int next() throws IOException {
		int c;
		do {
			c = in.read();
		} while (c != -1 && Character.isWhitespace((char)c));
		return c;
	}

	void expect(char expected) throws IOException {
		int c = next();
		if (c != expected)
			throw new IOException("Deserializer: expected '" + expected + "'");
	}

	Object read() throws IOException {
		int c = next();
		if (c == '{') {
			Hashtable table = new Hashtable();
			// Keys may be any value, not only strings; every entry, the last included, must end
			// with ';'.
			while ((c = next()) != '}') {
				in.unread(c);
				Object key = read();
				expect('=');
				table.put(key, read());
				expect(';');
			}
			return table;
		}
		if (c == '(') {
			Vector v = new Vector();
			if ((c = next()) == ')')
				return v;
			in.unread(c);
			// Elements need a comma between them, so a trailing comma fails when ')' is read as a
			// value.
			do {
				v.addElement(read());
			} while ((c = next()) == ',');
			if (c != ')')
				throw new IOException("Deserializer: expected ')'");
			return v;
		}
		if (c == '"') {
			StringBuffer buf = new StringBuffer();
			while ((c = in.read()) != '"') {
				if (c == -1)
					throw new IOException("Deserializer: unterminated string");
				// \n and \t become newline and tab; any other escaped char stands for itself, so
				// \" is a quote.
				if (c == '\\') {
					c = in.read();
					c = c == 'n' ? '\n' : c == 't' ? '\t' : c;
					if (c == -1)
						throw new IOException("Deserializer: unterminated string");
				}
				buf.append((char)c);
			}
			return buf.toString();
		}
		StringBuffer buf = new StringBuffer();
		// A bare string runs until white space, a delimiter or the end; the char that stops it is
		// pushed back for the caller.
		while (c != -1 && !Character.isWhitespace((char)c) && "{}()=;,\"".indexOf(c) == -1) {
			buf.append((char)c);
			c = in.read();
		}
		if (c != -1)
			in.unread(c);
		if (buf.length() == 0)
			throw new IOException("Deserializer: unexpected " + (c == -1 ? "end" : "'" + (char)c + "'"));
		return buf.toString();
	}
}
