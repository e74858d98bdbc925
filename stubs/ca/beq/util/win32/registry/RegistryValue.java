/*
 * Stand-in for ca.beq.util.win32.registry.RegistryValue (jRegistryKey, Windows registry): a named
 * value as RegistryKey stores it.
 */
package ca.beq.util.win32.registry;

public class RegistryValue {

	private String name;
	private ValueType type;
	private Object data;

	public RegistryValue(String name, ValueType type, Object data) {
		this.name = name;
		this.type = type;
		this.data = data;
	}

	String getName() {
		return name;
	}

	public String getStringValue() {
		return data == null ? null : data.toString();
	}
}
