/*
 * Stand-in for et299.ET299, the Java/JNI library of the ET299 USB key ("UKey") through which
 * cn.jalsavel.cs.util.ET299JUitl reads a key's serial number. The key's driver is Windows-only and
 * no key can be plugged in here: FindToken finds none, and the calls that need an open key answer
 * with the same "no token" error. UKey accounts are therefore refused, as on a machine without
 * the key.
 */
package et299;

public class ET299 {

	/** The error code for "no token with this PID is present". */
	static final int ERR_NO_TOKEN = 0xA0100004;

	public ET299() {
	}

	/** Counts the keys with this PID into count[0]: none here. */
	public int FindToken(String pid, int[] count) {
		count[0] = 0;
		return ERR_NO_TOKEN;
	}

	public int OpenToken(String pid, int index) {
		return ERR_NO_TOKEN;
	}

	/** Fills the 8 bytes of the open key's serial number; no key is open here. */
	public int GetSN(byte[] sn) {
		return ERR_NO_TOKEN;
	}

	public int CloseToken() {
		return ERR_NO_TOKEN;
	}
}
