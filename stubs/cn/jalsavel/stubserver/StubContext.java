/*
 * Stand-in for the vendor's customer-service server: the visitor's context (record actions, suggestions, tracks, filters, blacklist, malicious clicks, colleagues, recent contacts, supervision, outbound, reminders, auto-replies), answered from what
 * it keeps (see StubArea).
 */
package cn.jalsavel.stubserver;

public class StubContext extends StubArea {
}
