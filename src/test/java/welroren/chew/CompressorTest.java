package welroren.chew;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CompressorTest {
	@Test
	void compressesAndUncompressesABody() {
		StringBuilder sb = new StringBuilder();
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
		Compressor small = new Compressor(c.dest, body.length - 1);
		small.uncompress();
		assertEquals(Compressor.Z_BUF_ERROR, small.returnCode);
	}
}
