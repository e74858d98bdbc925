/*
 * Stand-in for the vendor's customer-service server: the visitor cards' services (card fields, card manager, customer types, contacts, orders, appointments, VIP members), answered from what
 * it keeps (see StubArea).
 */
package cn.jalsavel.stubserver;

public class StubCards extends StubArea {
}
