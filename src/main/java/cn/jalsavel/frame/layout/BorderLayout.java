package cn.jalsavel.frame.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * 边框布局：上、下区域占满宽度，左、右区域占剩余高度，中间区域占剩下的全部空间。
 * 同一区域的多个控件依次排列；隐藏的控件不占空间。没有BorderData的控件放在中间。
 */
public class BorderLayout extends Layout {

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		int topHeight = 0, bottomHeight = 0, leftWidth = 0, rightWidth = 0;
		int width = 0, height = 0, centerWidth = 0, centerHeight = 0;
		for (Control control : composite.getChildren()) {
			if (!control.getVisible()) {
				continue;
			}
			BorderData data = getData(control);
			Point size = getSize(control, data, flushCache);
			switch (data.region) {
			case SWT.TOP:
				topHeight += size.y;
				width = Math.max(width, size.x);
				break;
			case SWT.BOTTOM:
				bottomHeight += size.y;
				width = Math.max(width, size.x);
				break;
			case SWT.LEFT:
				leftWidth += size.x;
				height = Math.max(height, size.y);
				break;
			case SWT.RIGHT:
				rightWidth += size.x;
				height = Math.max(height, size.y);
				break;
			default:
				centerWidth = Math.max(centerWidth, size.x);
				centerHeight = Math.max(centerHeight, size.y);
				break;
			}
		}
		width = Math.max(width, leftWidth + centerWidth + rightWidth);
		height = topHeight + Math.max(height, centerHeight) + bottomHeight;
		if (wHint != SWT.DEFAULT) {
			width = wHint;
		}
		if (hHint != SWT.DEFAULT) {
			height = hHint;
		}
		return new Point(width, height);
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		Rectangle area = composite.getClientArea();
		int top = area.y, bottom = area.y + area.height;
		int left = area.x, right = area.x + area.width;
		Control[] children = composite.getChildren();
		// 先排上下，再排左右，最后是中间
		for (Control control : children) {
			BorderData data = getData(control);
			if (!control.getVisible() || (data.region != SWT.TOP && data.region != SWT.BOTTOM)) {
				continue;
			}
			int h = getSize(control, data, flushCache).y;
			if (data.region == SWT.TOP) {
				control.setBounds(area.x, top, area.width, h);
				top += h;
			} else {
				bottom -= h;
				control.setBounds(area.x, bottom, area.width, h);
			}
		}
		for (Control control : children) {
			BorderData data = getData(control);
			if (!control.getVisible() || (data.region != SWT.LEFT && data.region != SWT.RIGHT)) {
				continue;
			}
			int w = getSize(control, data, flushCache).x;
			if (data.region == SWT.LEFT) {
				control.setBounds(left, top, w, Math.max(0, bottom - top));
				left += w;
			} else {
				right -= w;
				control.setBounds(right, top, w, Math.max(0, bottom - top));
			}
		}
		for (Control control : children) {
			BorderData data = getData(control);
			if (!control.getVisible() || data.region == SWT.TOP || data.region == SWT.BOTTOM
					|| data.region == SWT.LEFT || data.region == SWT.RIGHT) {
				continue;
			}
			control.setBounds(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
		}
	}

	private BorderData getData(Control control) {
		Object data = control.getLayoutData();
		return data instanceof BorderData ? (BorderData) data : new BorderData();
	}

	private Point getSize(Control control, BorderData data, boolean flushCache) {
		Point size = control.computeSize(data.widthHint, data.heightHint, flushCache);
		if (data.widthHint != SWT.DEFAULT) {
			size.x = data.widthHint;
		}
		if (data.heightHint != SWT.DEFAULT) {
			size.y = data.heightHint;
		}
		return size;
	}

}
