/*
 * Stand-in for ca.beq.util.win32.registry.RegistryKey (jRegistryKey, which reads and writes the
 * Windows registry through a native DLL). There is no registry on Linux: this one is kept in
 * memory for the run and starts empty, so every value the client reads (autorun entry, "My
 * Documents", install path, IE version) answers "not set" until the client itself sets it.
 */
package ca.beq.util.win32.registry;

import java.util.HashMap;
import java.util.Map;

public class RegistryKey {

	private static final Map<String, Map<String, RegistryValue>> KEYS = new HashMap<String, Map<String, RegistryValue>>();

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

	private Map<String, RegistryValue> values(boolean create) {
		synchronized (KEYS) {
			String name = getName().toLowerCase();
			Map<String, RegistryValue> values = KEYS.get(name);
			if (values == null && create) {
				values = new HashMap<String, RegistryValue>();
				KEYS.put(name, values);
			}
			return values;
		}
	}

	public boolean hasValue(String name) {
		return getValue(name) != null;
	}

	/** The value, or null when it is not set. */
	public RegistryValue getValue(String name) {
		Map<String, RegistryValue> values = values(false);
		synchronized (KEYS) {
			return values == null ? null : values.get(name.toLowerCase());
		}
	}

	public void setValue(RegistryValue value) {
		Map<String, RegistryValue> values = values(true);
		synchronized (KEYS) {
			values.put(value.getName().toLowerCase(), value);
		}
	}

	public void deleteValue(String name) {
		Map<String, RegistryValue> values = values(false);
		synchronized (KEYS) {
			if (values != null) {
				values.remove(name.toLowerCase());
			}
		}
	}
}
