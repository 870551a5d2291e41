/*
 * Writes a global prefs file into the app folder, sets one user value over it, and checks that
 * reads fall back from the user file to the global one. The change target gets one notification
 * per key that is set. Preferences are process-wide, so the file is deleted and the state reset in
 * finally.
 */
package welroren.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import welroren.util.FormattingSerializer;
import welroren.util.Hashtable;
import welroren.util.Target;
import welroren.util.Vector;

class PreferencesTest {

	@Test
	void writesAndReadsBackUserValuesOverGlobalOnes(@TempDir File userDir) throws IOException {
		// The app folder comes from a system property that the test expects to be set.
		String appDir = System.getProperty("welroren.appDir");
		CoreUtils.initArgs(new String[] { "-appDir", appDir });
		new File(appDir).mkdirs();
		File global = new File(appDir, "welroren.prefs");
		Hashtable globals = new Hashtable();
		globals.put("PROXY_HOST", "global.example.com");
		globals.put("PROXY_PORT", "8080");
		FileOutputStream out = new FileOutputStream(global);
		FormattingSerializer.writeObject(out, globals);
		out.close();
		try {
			final Vector told = new Vector();
			Target target = new Target() {
				public void performCommand(String command, Object data) {
					told.addElement(command + " " + data);
				}
			};
			Preferences.setUserDir(userDir.getPath());
			Preferences.addChangeTarget(target);
			Preferences.setValueForKey("PROXY_HOST", "user.example.com");
			Preferences.writePreferences();
			Preferences.removeChangeTarget(target);
			// Only setValueForKey notifies; writePreferences adds no further notification.
			assertEquals(1, told.count());
			assertEquals("preferenceChanged PROXY_HOST", told.elementAt(0));

			// Reloads from disk, so the values below come from the files, not from memory.
			Preferences.resetPreferences();
			assertEquals("user.example.com", Preferences.valueForKey("PROXY_HOST"));
			// PROXY_PORT is only in the global file.
			assertEquals("8080", Preferences.valueForKey("PROXY_PORT"));
			assertNull(Preferences.valueForKey("PROXY_NAME"));
		} finally {
			global.delete();
			Preferences.resetPreferences();
		}
	}
}
