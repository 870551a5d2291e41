/*
 * Checks the parsing of the HTTP date forms, and the normalising of web addresses, drive paths and
 * folder paths into URLs.
 */
package welroren.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreUtilsTest {

	@Test
	void parsesInternetDates() {
		long t = 784111777000L; // Sun, 06 Nov 1994 08:49:37 GMT
		assertEquals(t, CoreUtils.dateForString("Sun, 06 Nov 1994 08:49:37 GMT").getTime());
		assertEquals(t, CoreUtils.dateForString("Sunday, 06-Nov-94 08:49:37 GMT").getTime());
		// Text after a semicolon is ignored.
		assertEquals(t, CoreUtils.dateForString("Sun, 06 Nov 1994 08:49:37 GMT; length=1234").getTime());
		assertNull(CoreUtils.dateForString("yesterday"));
		assertNull(CoreUtils.dateForString(null));
		assertEquals("Sun, 06 Nov 1994 08:49:37 GMT", CoreUtils.stringForDate(new Date(t)));
	}

	@Test
	void validatesUrls(@TempDir File dir) {
		assertEquals("http://www.example.com/a.html", CoreUtils.validateUrl("http://www.example.com/a.html#top"));
		assertEquals("http://www.example.com", CoreUtils.validateUrl("www.example.com"));
		assertEquals("file:/c:/docs/a.htm", CoreUtils.validateUrl("c:\\docs\\a.htm"));
		assertEquals("file:/c:/", CoreUtils.validateUrl("c:"));
		// An existing folder gets a trailing slash.
		assertEquals("file:" + dir.getPath() + "/", CoreUtils.validateUrl("file:" + dir.getPath()));
		assertNull(CoreUtils.validateUrl(""));
		// A network share path gives null.
		assertNull(CoreUtils.validateUrl("\\\\server\\share"));
	}
}
