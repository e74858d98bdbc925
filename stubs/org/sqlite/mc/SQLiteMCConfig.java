/*
 * Stand-in for org.sqlite.mc.SQLiteMCConfig of the SQLite3 Multiple Ciphers JDBC driver, which is
 * not served. It is xerial's org.sqlite.SQLiteConfig with the same Builder. The key can't be
 * applied without the cipher library, which xerial's driver does not have: withKey is accepted
 * and ignored, so databases open as plain SQLite files. Plain files (those made on this machine)
 * open as before; encrypted files copied from a Windows install can't be read, and a wrong key
 * is not detected.
 */
package org.sqlite.mc;

import org.sqlite.SQLiteConfig;

public class SQLiteMCConfig extends SQLiteConfig {

	public SQLiteMCConfig() {
		super();
	}

	public static class Builder {

		public Builder withKey(String key) {
			return this;
		}

		/** The cipher's SQL functions; there is no cipher here. */
		public Builder useSQLInterface(boolean useSQLInterface) {
			return this;
		}

		public SQLiteMCConfig build() {
			return new SQLiteMCConfig();
		}
	}
}
