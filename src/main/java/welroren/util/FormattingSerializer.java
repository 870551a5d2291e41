/*
 * Writes a tree of tables, vectors and leaf values as indented text: write recurses with one more
 * tab per nesting level, and writeObject finishes with a newline and a flush but no close, so the
 * stream stays the caller's to close. An IOException becomes a false result instead of being
 * thrown.
 */
package welroren.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes Hashtables, Vectors and Strings as readable text, which the
 * Deserializer reads back.
 */
public class FormattingSerializer {

	public static boolean writeObject(OutputStream out, Object o) {
		try {
			Writer w = new OutputStreamWriter(out);
			write(w, o, "");
			w.write("\n");
			w.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static void write(Writer w, Object o, String indent) throws IOException {
		String inner = indent + "\t";
		if (o instanceof Hashtable) {
			Vector keys = ((Hashtable)o).keysVector();
			w.write("{\n");
			for (int i = 0; i < keys.count(); i++) {
				w.write(inner);
				write(w, keys.elementAt(i), inner);
				w.write(" = ");
				write(w, ((Hashtable)o).get(keys.elementAt(i)), inner);
				w.write(";\n");
			}
			w.write(indent + "}");
		} else if (o instanceof Vector) {
			Vector v = (Vector)o;
			w.write("(\n");
			for (int i = 0; i < v.count(); i++) {
				w.write(inner);
				write(w, v.elementAt(i), inner);
				// Commas go only between elements, so the last element ends with a plain newline.
				w.write(i < v.count() - 1 ? ",\n" : "\n");
			}
			w.write(indent + ")");
		} else {
			w.write(quoted(String.valueOf(o)));
		}
	}

	static String quoted(String s) {
		// Only nonempty runs of letters, digits, '_', '.' and '-' are written bare: abc-1.2 stays
		// as is, while a b becomes "a b" and the empty string becomes "". A null leaf arrives as
		// the word null and is written bare.
		boolean plain = s.length() > 0;
		for (int i = 0; i < s.length() && plain; i++) {
			char c = s.charAt(i);
			plain = Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '-';
		}
		if (plain)
			return s;
		StringBuffer buf = new StringBuffer("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\')
				buf.append('\\').append(c);
			else if (c == '\n')
				buf.append("\\n");
			else if (c == '\t')
				buf.append("\\t");
			else
				buf.append(c);
		}
		return buf.append('"').toString();
	}
}
