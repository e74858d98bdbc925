/*
 * Stand-in for the vendor's customer-service server: the dialog history's services (download, query, export, delete, annotations, colleague history, leave words, e-mail), answered from what
 * it keeps (see StubArea).
 */
package cn.jalsavel.stubserver;

public class StubHistory extends StubArea {
}
