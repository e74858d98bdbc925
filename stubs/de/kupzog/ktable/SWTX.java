/*
 * Stand-in for de.kupzog.ktable.SWTX (KTable library, not served): text measuring and the
 * image-and-text drawing the cell renderers use.
 */
package de.kupzog.ktable;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class SWTX {

	public static final int ALIGN_HORIZONTAL_LEFT = 1;
	public static final int ALIGN_HORIZONTAL_CENTER = 2;
	public static final int ALIGN_HORIZONTAL_RIGHT = 4;
	public static final int ALIGN_VERTICAL_TOP = 16;
	public static final int ALIGN_VERTICAL_BOTTOM = 32;
	public static final int ALIGN_VERTICAL_CENTER = 48;

	/** Space between the image and the text. */
	static final int GAP = 3;

	private static final Map<Font, Map<String, Point>> EXTENTS = new HashMap<Font, Map<String, Point>>();

	/** gc.stringExtent(text), remembered per font. */
	public static Point getCachedStringExtent(GC gc, String text) {
		Font font = gc.getFont();
		Map<String, Point> extents = EXTENTS.get(font);
		if (extents == null || extents.size() > 2000) {
			extents = new HashMap<String, Point>();
			EXTENTS.put(font, extents);
		}
		Point extent = extents.get(text);
		if (extent == null) {
			extent = gc.stringExtent(text);
			extents.put(text, extent);
		}
		return new Point(extent.x, extent.y);
	}

	/**
	 * Draws image then text (transparently) in the box x, y, w, h, placed by the ALIGN_ bits of
	 * textAlign (horizontally, and the text vertically) and of imageAlign (the image vertically).
	 */
	public static void drawTextImage(GC gc, String text, int textAlign, Image image, int imageAlign, int x, int y, int w, int h) {
		if (text == null) {
			text = "";
		}
		Point textExtent = text.length() == 0 ? new Point(0, 0) : gc.textExtent(text);
		Rectangle imageBounds = image == null || image.isDisposed() ? null : image.getBounds();
		int imageWidth = imageBounds == null ? 0 : imageBounds.width + (text.length() == 0 ? 0 : GAP);
		int left = horizontal(textAlign, x, w, imageWidth + textExtent.x);
		Rectangle clipping = gc.getClipping();
		gc.setClipping(clipping.intersection(new Rectangle(x, y, w, h)));
		if (imageBounds != null) {
			gc.drawImage(image, left, vertical(imageAlign, y, h, imageBounds.height));
		}
		if (text.length() > 0) {
			gc.drawText(text, left + imageWidth, vertical(textAlign, y, h, textExtent.y), true);
		}
		gc.setClipping(clipping);
	}

	/** Left edge of something width wide in the box x, w, by the ALIGN_HORIZONTAL_ bits. */
	public static int horizontal(int align, int x, int w, int width) {
		if ((align & ALIGN_HORIZONTAL_CENTER) != 0) {
			return x + (w - width) / 2;
		} else if ((align & ALIGN_HORIZONTAL_RIGHT) != 0) {
			return x + w - width;
		}
		return x;
	}

	/** Top edge of something height high in the box y, h, by the ALIGN_VERTICAL_ bits. */
	public static int vertical(int align, int y, int h, int height) {
		if ((align & ALIGN_VERTICAL_CENTER) == ALIGN_VERTICAL_CENTER) {
			return y + (h - height) / 2;
		} else if ((align & ALIGN_VERTICAL_BOTTOM) != 0) {
			return y + h - height;
		}
		return y;
	}
}
