/*
 * Stand-in for widgets.custom.nav.tab.folder.TabFolderRenderer (library not served): draws the
 * item headers of the vertical navigation TabFolder, image then text on one line, the selected
 * header in the selection colours.
 */
package widgets.custom.nav.tab.folder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class TabFolderRenderer {

	static final int MARGIN = 8;

	public int getHeaderHeight() {
		return 32;
	}

	public void paintHeader(GC gc, Rectangle bounds, TabItem item, boolean selected) {
		Display display = Display.getCurrent();
		gc.setBackground(display.getSystemColor(selected ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_WIDGET_BACKGROUND));
		gc.setForeground(display.getSystemColor(selected ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_WIDGET_FOREGROUND));
		gc.fillRectangle(bounds);
		int x = bounds.x + MARGIN;
		Image image = item.getImage();
		if (image != null && !image.isDisposed()) {
			Rectangle imageBounds = image.getBounds();
			gc.drawImage(image, x, bounds.y + (bounds.height - imageBounds.height) / 2);
			x += imageBounds.width + MARGIN / 2;
		}
		Point extent = gc.textExtent(item.getText());
		gc.drawText(item.getText(), x, bounds.y + (bounds.height - extent.y) / 2, true);
		gc.setForeground(display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawLine(bounds.x, bounds.y + bounds.height - 1, bounds.x + bounds.width, bounds.y + bounds.height - 1);
	}
}
