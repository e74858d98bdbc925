/*
 * Stand-in for ca.beq.util.win32.registry.RegistryKey (jRegistryKey, which reads and writes the
 * Windows registry through a native DLL). There is no registry on Linux: this one keeps its values
 * in ~/.jalsavel-registry.properties, from one start to the next, and starts empty, so every value
 * the client reads (autorun entry, "My Documents", install path, IE version) answers "not set"
 * until the client itself sets it.
 */
package ca.beq.util.win32.registry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class RegistryKey {

	/** "key name\\value name" (lower case) -> the value's text */
	private static final Properties KEYS = new Properties();
	private static final File FILE = new File(System.getProperty("user.home"), ".jalsavel-registry.properties");
	static {
		if (FILE.exists()) {
			try (InputStream in = new FileInputStream(FILE)) {
				KEYS.load(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private RootKey root;
	private String path;

	public RegistryKey(RootKey root, String path) {
		this.root = root;
		this.path = path;
	}

	/** Full name of the key, e.g. "HKEY_LOCAL_MACHINE\SOFTWARE\...". */
	public String getName() {
		return root + "\\" + path;
	}

	private String key(String name) {
		return (getName() + "\\" + name).toLowerCase();
	}

	private static void save() {
		try (OutputStream out = new FileOutputStream(FILE)) {
			KEYS.store(out, "Stand-in of the Windows registry");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean hasValue(String name) {
		return getValue(name) != null;
	}

	/** The value, or null when it is not set. */
	public RegistryValue getValue(String name) {
		synchronized (KEYS) {
			String data = KEYS.getProperty(key(name));
			return data == null ? null : new RegistryValue(name, ValueType.REG_SZ, data);
		}
	}

	public void setValue(RegistryValue value) {
		synchronized (KEYS) {
			KEYS.setProperty(key(value.getName()), String.valueOf(value.getStringValue()));
			save();
		}
	}

	public void deleteValue(String name) {
		synchronized (KEYS) {
			if (KEYS.remove(key(name)) != null) {
				save();
			}
		}
	}
}
