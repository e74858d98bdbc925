/*
 * Stand-in for widgets.custom.nav.tab.folder.TabItem (library not served): one item of the
 * vertical navigation TabFolder, a clickable header with image and text and a body Composite
 * that the caller fills.
 */
package widgets.custom.nav.tab.folder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class TabItem {

	TabFolder parent;
	Canvas header;
	Composite body;
	private String text = "";
	private Image image;

	public TabItem(TabFolder parent, int style) {
		this.parent = parent;
		header = new Canvas(parent, SWT.DOUBLE_BUFFERED);
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		data.heightHint = parent.renderer.getHeaderHeight();
		header.setLayoutData(data);
		header.setCursor(parent.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		header.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				TabItem.this.parent.renderer.paintHeader(e.gc, header.getClientArea(), TabItem.this, TabItem.this.parent.selection == TabItem.this);
			}
		});
		header.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				if (e.button == 1) {
					TabItem.this.parent.setSelection(TabItem.this);
				}
			}
		});
		body = new Composite(parent, SWT.NONE);
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		parent.addItem(this);
	}

	void showBody(boolean show) {
		((GridData) body.getLayoutData()).exclude = !show;
		body.setVisible(show);
	}

	/** The Composite under the header that holds the item's content. */
	public Composite getBody() {
		return body;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		header.redraw();
	}

	public String getText() {
		return text;
	}

	public void setImage(Image image) {
		this.image = image;
		header.redraw();
	}

	public Image getImage() {
		return image;
	}
}
