package cn.jalsavel.main;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import cn.jalsavel.main.dialoglist.KSVisitorList;

/**
 * What many jobs rest on: a visitor's update that the socket hands to a job reaches the visitor
 * list on the display thread.
 */
public class CoreJobTest extends JobTestSupport {

	@BeforeClass
	public static void start() throws Exception {
		startServer();
		login("agent", "agent123");
		// the main window's parts get their sizes (its painting is not needed here)
		mainShell.layout(true, true);
	}

	@Test
	public void visitorUpdateFromTheSocketUpdatesTheRow() throws Exception {
		KSVisitorList list = mainShell.getKsDialogList().getVisitorList();
		// visitors come (2/9, handled in a job) until their rows are taller than the list: its scroll bar shows
		for (int i = 0; i < 40 && !list.getVerticalBar().getVisible(); i++) {
			Long recId = ((Number) visitor("enter", "name=Guest" + i)).longValue();
			assertTrue("the waiting visitor's row", waitFor(10, () -> list.getVisitorItemById(recId) != null));
			waitFor(1, () -> list.getVerticalBar().getVisible());
		}
		assertTrue("the list's scroll bar follows its rows", list.getVerticalBar().getVisible());
	}
}
