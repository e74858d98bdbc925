/*
 * Stand-in for widgets.custom.nav.tab.folder.TabFolder, a vertical navigation tab folder from a
 * library that is not served. The items stand one under the other, each a header (image and
 * text, drawn by the TabFolderRenderer) over its body; only the selected item's body is shown,
 * filling the space between its header and the next one. A click on a header selects that item;
 * the first item is selected when it is made.
 */
package widgets.custom.nav.tab.folder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class TabFolder extends Composite {

	List<TabItem> items = new ArrayList<TabItem>();
	TabItem selection;
	TabFolderRenderer renderer = new TabFolderRenderer();

	public TabFolder(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		setLayout(layout);
	}

	public void setRenderer(TabFolderRenderer renderer) {
		this.renderer = renderer;
		for (TabItem item : items) {
			((GridData) item.header.getLayoutData()).heightHint = renderer.getHeaderHeight();
			item.header.redraw();
		}
		layout(true);
	}

	void addItem(TabItem item) {
		items.add(item);
		if (selection == null) {
			setSelection(item);
		} else {
			item.showBody(false);
		}
	}

	public void setSelection(TabItem item) {
		if (item == null || item.parent != this) {
			return;
		}
		selection = item;
		for (TabItem each : items) {
			each.showBody(each == item);
			each.header.redraw();
		}
		layout(true, true);
	}
}
