/*
 * Stand-in for ca.beq.util.win32.registry.RootKey (jRegistryKey, a Windows registry library over a
 * native DLL): the two root keys the client opens.
 */
package ca.beq.util.win32.registry;

public enum RootKey {
	HKEY_CURRENT_USER,
	HKEY_LOCAL_MACHINE
}
