// Stand-in for the Microsoft VM's com.ms.lang.RegKey (the Windows registry): values are kept in the properties file
// named by the system property welroren.registry (default registry.properties in the working folder), keyed by
// root, key and value name; the file is read before each access and written after each change, so processes share it.
package com.ms.lang;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

public class RegKey {
	private final String path;

	public RegKey(int root, String key, int access) {
		path = root + "\\" + key + "\\";
	}

	private static File file() {
		return new File(System.getProperty("welroren.registry", "registry.properties"));
	}

	private static Properties load() {
		Properties p = new Properties();
		if (file().exists())
			try (InputStream in = new FileInputStream(file())) {
				p.load(in);
			} catch (IOException e) {
				throw new RegKeyException(e.toString());
			}
		return p;
	}

	private String get(String name) {
		String v = load().getProperty(path + name);
		if (v == null) throw new RegKeyException("no value " + path + name);
		return v;
	}

	private void set(String name, String value) {
		synchronized (RegKey.class) {
			Properties p = load();
			p.setProperty(path + name, value);
			File tmp = new File(file().getPath() + ".tmp");
			try (OutputStream out = new FileOutputStream(tmp)) {
				p.store(out, null);
				out.close();
				Files.move(tmp.toPath(), file().toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (IOException e) {
				throw new RegKeyException(e.toString());
			}
		}
	}

	public String getStringValue(String name) {
		return get(name);
	}

	public int getIntValue(String name) {
		try {
			return Integer.parseInt(get(name));
		} catch (NumberFormatException e) {
			throw new RegKeyException("not a number: " + path + name);
		}
	}

	public void setValue(String name, String value) {
		set(name, value);
	}

	public void setValue(String name, int value) {
		set(name, Integer.toString(value));
	}
}
