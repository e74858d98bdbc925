/*
 * Stand-in for the vendor's customer-service server: the tools' services (statistics, function centre, work orders, SMS, help and notices, the post-login downloads), answered from what
 * it keeps (see StubArea).
 */
package cn.jalsavel.stubserver;

public class StubTools extends StubArea {
}
