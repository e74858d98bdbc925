/*
 * Stand-in for the vendor's customer-service server: the login's checks, the forced password change, the site change, the version check and the log requests, answered from what
 * it keeps (see StubArea).
 */
package cn.jalsavel.stubserver;

public class StubLogin extends StubArea {
}
