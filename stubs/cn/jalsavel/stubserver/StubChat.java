/*
 * Stand-in for the vendor's customer-service server: the chat's services (refuse, invitations, transfers, robot hand-over, shake and rating, files, translation, pushed URLs, classification), answered from what
 * it keeps (see StubArea).
 */
package cn.jalsavel.stubserver;

public class StubChat extends StubArea {
}
