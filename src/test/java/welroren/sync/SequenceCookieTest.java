/*
 * Checks how a reloaded sequence cookie compares with the bytes of another. Bytes saved and
 * reloaded under the same source are in sequence. After increment they are out of sequence until
 * the cookie takes over their numbers. A different or null source is the wrong source, a
 * sync-in-progress marker means the last sync was incomplete, and unreadable bytes are a bad
 * cookie.
 */
package welroren.sync;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SequenceCookieTest {

	@Test
	void comparesCookies(@TempDir File dir) throws IOException {
		String file = new File(dir, "sequence.data").getPath();
		SequenceCookie cookie = new SequenceCookie(file, "desktop-1");
		byte[] sent = cookie.toBytes();
		cookie.save();

		SequenceCookie reloaded = new SequenceCookie(file, "desktop-1");
		assertEquals(SequenceCookie.IN_SEQUENCE, reloaded.compare(sent));

		reloaded.increment();
		assertEquals(SequenceCookie.OUT_OF_SEQUENCE, reloaded.compare(sent));
		// the cookie's numbers were taken over
		assertEquals(SequenceCookie.IN_SEQUENCE, reloaded.compare(sent));

		assertEquals(SequenceCookie.WRONG_SOURCE, new SequenceCookie(file, "desktop-2").compare(sent));
		// a cookie whose source is not known matches no source
		SequenceCookie unknown = new SequenceCookie(file, null);
		assertEquals(SequenceCookie.WRONG_SOURCE, unknown.compare(sent));
		assertEquals(SequenceCookie.WRONG_SOURCE, reloaded.compare(unknown.toBytes()));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeUTF(SequenceCookie.SYNC_IN_PROGRESS);
		assertEquals(SequenceCookie.LAST_SYNC_INCOMPLETE, reloaded.compare(bytes.toByteArray()));

		// Both arrays follow writeUTF's two-byte length prefix: the first is a whole
		// three-character string that is no cookie, the second promises 12 bytes but holds only
		// one.
		assertEquals(SequenceCookie.BAD_COOKIE, reloaded.compare(new byte[] { 0, 3, 'x', 'y', 'z' }));
		assertEquals(SequenceCookie.BAD_COOKIE, reloaded.compare(new byte[] { 0, 12, 's' }));
	}
}
