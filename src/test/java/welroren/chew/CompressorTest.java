/*
 * Round-trips bodies through Compressor and through a Document's record. compress fills dest and
 * returnCode, and uncompress needs the original length up front as the size of its output buffer.
 */
package welroren.chew;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import org.junit.jupiter.api.Test;

class CompressorTest {
	@Test
	void compressesAndUncompressesABody() {
		StringBuilder sb = new StringBuilder();
		// 400 lines with only 37 distinct numbers repeat heavily, so the output must be under a
		// quarter of the input.
		for (int i = 0; i < 400; i++) sb.append("<p>Channel item ").append(i % 37).append(" of the day</p>\n");
		byte[] body = sb.toString().getBytes();
		Compressor c = new Compressor(body);
		c.compress();
		assertEquals(Compressor.Z_OK, c.returnCode);
		assertTrue(c.dest.length < body.length / 4);
		Compressor u = new Compressor(c.dest, body.length);
		u.uncompress();
		assertEquals(Compressor.Z_OK, u.returnCode);
		assertArrayEquals(body, u.dest);
		// One byte short of the real length, the buffer cannot hold the body, and uncompress
		// reports Z_BUF_ERROR.
		Compressor small = new Compressor(c.dest, body.length - 1);
		small.uncompress();
		assertEquals(Compressor.Z_BUF_ERROR, small.returnCode);
	}

	@Test
	void documentBodyComesBackFromItsRecord() throws Exception {
		// The non-ASCII title checks that the text survives writing the record and reading it
		// back.
		StringBuilder page = new StringBuilder("<html><head><title>Café © News</title></head><body>");
		for (int i = 0; i < 200; i++) page.append("<p>Channel item ").append(i % 37).append(" of the day</p>");
		Document d = new Document();
		d.recreateFromNet("http://127.0.0.1/day.html", null, "", 1, "text/html", "", "", page.append("</body></html>").toString().getBytes());
		ByteArrayOutputStream record = new ByteArrayOutputStream();
		d.writeData(new DataOutputStream(record));
		// The record holds the compressed body, so it is smaller than the chewed bytes.
		assertTrue(record.size() < d.abc().length);
		Document back = new Document();
		back.readData(new DataInputStream(new ByteArrayInputStream(record.toByteArray())));
		assertArrayEquals(d.abc(), back.abc());
		assertEquals("Café © News", back.title());
		Document changed = new Document();
		changed.readData(new DataInputStream(new ByteArrayInputStream(record.toByteArray())));
		// setAbc after readData must replace the compressed body that was read from the record.
		changed.setAbc(new byte[] { 1, 2, 3 });
		assertEquals(3, changed.documentSize());                   // the new body, not the old compressed one
	}
}
