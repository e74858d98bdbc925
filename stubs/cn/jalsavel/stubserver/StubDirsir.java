/*
 * Stand-in for the vendor's customer-service server: the DIRSIR window's services (VIP info and groups, goods tracks, orders, coupons, goods cards), answered from what
 * it keeps (see StubArea).
 */
package cn.jalsavel.stubserver;

public class StubDirsir extends StubArea {
}
