/*
 * Stand-in for ca.beq.util.win32.registry.ValueType (jRegistryKey, Windows registry): the value
 * type the client writes.
 */
package ca.beq.util.win32.registry;

public enum ValueType {
	REG_SZ
}
