/*
 * Stand-in for the vendor's customer-service server: the common words' and the robot knowledge's services (types, moves, import and export, Q&A records, robot settings), answered from what
 * it keeps (see StubArea).
 */
package cn.jalsavel.stubserver;

public class StubWords extends StubArea {
}
