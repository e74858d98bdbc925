/*
 * Stand-in for the vendor's customer-service server: the settings' services (personal settings, greetings, backup, setup pages, chat code styles, chat window and allocation panels, automatic replies, marketing), answered from what
 * it keeps (see StubArea).
 */
package cn.jalsavel.stubserver;

public class StubSettings extends StubArea {
}
