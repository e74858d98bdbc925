package cn.jalsavel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.main.dialoglist.KSMicroList;
import cn.jalsavel.main.dialoglist.KSVisitorList;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

/**
 * The lists' right-click menus as the platform opens them: a right click of the X server over the
 * row where it was drawn, whose menu GTK takes before the control's MouseDown listeners run. The
 * menu that shows is the row's, and its items act on that row. The visitor list's test runs first:
 * once a follower comes, the WeChat panel takes the list's place.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobTest extends JobTestSupport {

	@BeforeClass
	public static void start() throws Exception {
		startServer();
		login("agent", "agent123");
		// the main window as the program shows it, so the lists are drawn where the pointer goes
		mainShell.open();
	}

	/** the right mouse button clicked over the row as drawn last, by the X server (xdotool); the menu that shows */
	private static Menu rightClick(Composite tree, Object row) throws Exception {
		assertTrue("the row is drawn", waitFor(10, () -> drawn(tree, row) != null));
		Rectangle r = drawn(tree, row);
		Point p = tree.toDisplay(r.x + r.width / 2, r.y + r.height / 2);
		// SWT's Display.post puts a button event without its screen position, which GTK hands to MenuDetect
		new ProcessBuilder("xdotool", "mousemove", "" + p.x, "" + p.y, "click", "3").inheritIO().start().waitFor();
		assertTrue("a menu shows", waitFor(5, () -> tree.getMenu() != null && tree.getMenu().isVisible()));
		return tree.getMenu();
	}

	/** the row's rectangle of the tree's last paint */
	@SuppressWarnings("unchecked")
	private static Rectangle drawn(Composite tree, Object row) throws Exception {
		for (Map.Entry<Rectangle, ?> e : ((Map<Rectangle, ?>) field(tree, "itemRects")).entrySet()) {
			if (e.getValue() == row) {
				return e.getKey();
			}
		}
		return null;
	}

	/** the item of that label chosen from the open menu, which then closes */
	private static void choose(Menu menu, String label) {
		for (MenuItem item : menu.getItems()) {
			if (label.equals(item.getData(KS.NAME))) {
				item.notifyListeners(SWT.Selection, new Event());
				menu.setVisible(false);
				return;
			}
		}
		fail("no menu item " + label);
	}

	private static int status(String side, Long recId) throws Exception {
		return ((Number) ((Map<?, ?>) visitor(side, "recId=" + recId)).get("curStatus")).intValue();
	}

	// one waiting visitor's menu, then another's, each opened by its right click; accept acts on the second alone
	@Test
	public void aRightClickOpensTheMenuOfTheVisitorUnderThePointer() throws Exception {
		Long kate = ((Number) visitor("enter", "name=Kate")).longValue();
		Long tom = ((Number) visitor("enter", "name=Tom")).longValue();
		KSVisitorList list = mainShell.getKsDialogList().getVisitorList();
		assertTrue(waitFor(10, () -> list.getVisitorItemById(kate) != null && list.getVisitorItemById(tom) != null));

		Menu menu = rightClick(list, list.getVisitorItemById(kate));
		assertEquals(kate, ((TdVisitorInfoForm) field(field(list, "visitorMenu"), "visitorForm")).getRecId());
		menu.setVisible(false);
		choose(rightClick(list, list.getVisitorItemById(tom)), Messages.dialog_accept);
		assertTrue("the visitor clicked is accepted", waitFor(10, () -> status("read", tom) == 1));
		assertEquals("the other still waits", 4, status("read", kate));
	}

	// in the WeChat panel a waiting follower's own menu, opened by its right click, takes the follower
	@Test
	public void aWaitingFollowersMenuOpensInTheWeChatPanel() throws Exception {
		Long recId = ((Number) visitor("wx/enter", "name=Ann")).longValue();
		KSDialogList lists = mainShell.getKsDialogList();
		assertTrue(waitFor(10, () -> lists.getMicroList() != null && lists.getMicroList().isVisible()
				&& ((Map<?, ?>) field(lists.getMicroList(), "itemsById")).get(recId) != null));
		KSMicroList list = lists.getMicroList();

		choose(rightClick(list, ((Map<?, ?>) field(list, "itemsById")).get(recId)), Messages.dialog_receive);
		assertTrue("the follower is taken", waitFor(10, () -> status("wx/read", recId) == 1));
	}

	// the main toolbar's status menu opens over the status alone, and a refresh keeps one painter and one click
	@Test
	public void mainToolBarsStatusAreaEndsAtItsArrow() throws Exception {
		KSToolBar bar = field(mainShell, "toolBar");
		assertTrue("the toolbar is drawn", waitFor(10, () -> field(bar, "returnButtonBounds") != null));
		Rectangle status = field(bar, "statusButtonBounds");
		Rectangle back = field(bar, "returnButtonBounds");
		assertTrue("the return button is not under the status area", status.x + status.width <= back.x);
		int paints = bar.getListeners(SWT.Paint).length;
		int clicks = bar.getListeners(SWT.MouseUp).length;
		bar.onRefresh();
		assertEquals(paints, bar.getListeners(SWT.Paint).length);
		assertEquals(clicks, bar.getListeners(SWT.MouseUp).length);
	}
}
