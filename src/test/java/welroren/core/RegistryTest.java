/*
 * Writes an int and a string under a subkey of the app's registry key and reads them back; a name
 * that cannot exist returns the default it is given.
 */
package welroren.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RegistryTest {
	@Test
	void keepsWhatSetRegistryWrote() {
		String key = CoreUtils.appReg() + "\\RegistryTest";
		CoreUtils.setRegistry(key, "MOTD_VERSION", 42);
		CoreUtils.setRegistry(key, "CurrentUser", "Jo Smith");
		assertEquals(42, CoreUtils.getRegistry(key, "MOTD_VERSION", 0));
		assertEquals("Jo Smith", CoreUtils.getRegistry(key, "CurrentUser", ""));
		assertEquals("none", CoreUtils.getRegistry(key, "Missing" + System.nanoTime(), "none"));
	}
}
