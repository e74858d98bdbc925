/*
 * Stand-in for the vendor's customer-service server: the WeChat and app (SDK) channels (dialogs, transfers, waiting queue, visitor data, groups and tags, appointment invitations), answered from what
 * it keeps (see StubArea).
 */
package cn.jalsavel.stubserver;

public class StubMicro extends StubArea {
}
