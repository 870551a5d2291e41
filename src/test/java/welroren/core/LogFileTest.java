package welroren.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogFileTest {
	@TempDir
	Path dir;

	@Test
	void writesThroughTheCRuntimeAndTrims() throws Exception {
		// The log file name is read from the preferences in the user dir, so they are written
		// before logging.
		Preferences.setUserDir(dir.toString());
		Preferences.setValueForKey("LOG_FILE", "test.log");
		Preferences.writePreferences();
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < 26; i++) {	// 26 lines of 2000 bytes: past the 50000 bytes of MAX_LOG_SIZE
			String line = String.format("line %02d ", i) + "x".repeat(1991) + "\n";
			Log.logToFile(line.getBytes(), 0, line.length());
			all.append(line);
		}
		File log = new File(dir.toFile(), "test.log");
		// All 52000 bytes are still there; the trim shows only at the next write.
		assertEquals(all.toString(), Files.readString(log.toPath()));
		// Offset 2 and length 5 write just "last\n".
		Log.logToFile("> last\n".getBytes(), 2, 5);	// from an offset
		// the first 5000 bytes and the rest of that line go
		assertEquals(all.substring(3 * 2000) + "last\n", Files.readString(log.toPath()));
	}
}
