/*
 * Round-trips property-list text through FormattingSerializer and Deserializer. Tables keep
 * strings holding quotes, backslashes, separators and newlines. Vectors of tables parse from
 * hand-written text with quoted or bare values, and malformed text raises IOException. Also checks
 * Sort.sortStrings on part of an array and on all of it.
 */
package welroren.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class SerializerTest {

	/**
	 * Writes o to memory and parses the bytes back; writeObject must report success, so a value it
	 * cannot format fails here rather than in the parse.
	 */
	static Object roundTrip(Object o) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(FormattingSerializer.writeObject(out, o));
		return Deserializer.readObject(new ByteArrayInputStream(out.toByteArray()));
	}

	@Test
	void prefsTableRoundTrip() throws IOException {
		Hashtable prefs = new Hashtable();
		prefs.put("PROXY_HOST", "proxy.example.com");
		prefs.put("PROXY_PASSWORD", "a \"quoted\" pass\\word; = (x)\n");
		prefs.put("EMPTY", "");
		Hashtable back = (Hashtable)roundTrip(prefs);
		assertEquals(3, back.count());
		assertEquals("proxy.example.com", back.get("PROXY_HOST"));
		assertEquals("a \"quoted\" pass\\word; = (x)\n", back.get("PROXY_PASSWORD"));
		assertEquals("", back.get("EMPTY"));
	}

	@Test
	void subscriptionVectorRoundTrip() throws IOException {
		Vector subs = (Vector)Deserializer.readObject(new ByteArrayInputStream(
				"( { title = \"My News\"; url = \"http://127.0.0.1/news/\"; depth = 2; }, {title=Other;} )".getBytes()));
		assertEquals(2, subs.count());
		assertEquals("My News", ((Hashtable)subs.elementAt(0)).get("title"));
		// A bare number is read back as the string "2", not as a number.
		assertEquals("2", ((Hashtable)subs.elementAt(0)).get("depth"));
		Vector back = (Vector)roundTrip(subs);
		assertEquals("http://127.0.0.1/news/", ((Hashtable)back.elementAt(0)).get("url"));
		assertEquals("Other", ((Hashtable)back.elementAt(1)).get("title"));
		assertEquals(0, ((Vector)roundTrip(new Vector())).count());
	}

	@Test
	void malformedInputFails() {
		// In order: a table entry without its semicolon, an unclosed vector, an entry without '=',
		// an unclosed quote, empty input, and text left over after a complete value.
		String[] bad = { "{ a = b }", "( a, b", "{ a b; }", "\"open", "", "( a ) b" };
		for (int i = 0; i < bad.length; i++) {
			final String text = bad[i];
			assertThrows(IOException.class, () -> Deserializer.readObject(new ByteArrayInputStream(text.getBytes())), text);
		}
	}

	@Test
	void sortStrings() {
		String[] a = { "z", "b", "B", "a", "c" };
		// Starting at index 1 leaves "z" alone at 0, and the asserted ends show an ascending order
		// here; the second call over the whole array gives a descending one, with "B" after every
		// lowercase letter.
		Sort.sortStrings(a, 1, 5, true, true);
		assertEquals("z", a[0]);
		assertEquals("a", a[1]);
		assertEquals("c", a[4]);
		Sort.sortStrings(a, 0, 5, false, false);
		assertArrayEquals(new String[] { "z", "c", "b", "a", "B" }, a);
	}
}
