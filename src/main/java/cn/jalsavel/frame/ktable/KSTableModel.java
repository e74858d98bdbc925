/*
 * Supplies a sorted KTable with cell values stored in a map keyed by "col/row", one fixed header
 * row, an optional checkbox column 0 and striped body rows. Three anonymous renderers draw the
 * cells: a header renderer with a two-tone background and sort arrow, a checkbox renderer for
 * CheckForm values, and a text renderer for strings and ContentForm items, including embedded
 * controls that it positions. doGetContentAt also sets the stripe color on the shared check and
 * text renderers, so their background follows the row fetched last. Column widths come from a
 * local map with defaults, and resized widths can be saved through MySetupDao under each column's
 * key.
 */
package cn.jalsavel.frame.ktable;

import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;

import de.kupzog.ktable.KTableCellEditor;
import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableModel;
import de.kupzog.ktable.KTableSortedModel;
import de.kupzog.ktable.SWTX;
import de.kupzog.ktable.editors.KTableCellEditorCheckbox2;
import de.kupzog.ktable.renderers.CheckableCellRenderer;
import de.kupzog.ktable.renderers.FixedCellRenderer;
import de.kupzog.ktable.renderers.TextCellRenderer;

import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class KSTableModel extends KTableSortedModel {
	
	/** 数据行的数量（不包括固定行数）*/
	private int rowCount = 1;
	
	/** 数据列的数量（不包括固定列数）*/
	private int columnCount = 1;
	
	/** 是否包含多选框 */
	private boolean checkboxEnabled = true;
	
	/** 各列的名称(Key)*/
	private List<String> columnKeys;
	/**
	 * Flags passed to GC.textExtent when measuring each item of an inline multi-item cell, so that
	 * tabs, line delimiters and mnemonic characters are measured as SWT would draw them.
	 */
	int textFlags = SWT.DRAW_TRANSPARENT | SWT.DRAW_DELIMITER | SWT.DRAW_TAB | SWT.DRAW_MNEMONIC;
	
	/** 多选框渲染器 */
	private CheckableCellRenderer checkRenderer = new CheckableCellRenderer(-2147483552) {
		// Draws a CheckForm cell as the checked or unchecked image plus its text, with null text
		// drawn as empty. Any other element goes to the library renderer. Focus swaps the
		// foreground for the system selection-text color.
		@Override
		public void drawCell(GC gc, Rectangle rect, int col, int row, Object element, boolean hasFocus,
				boolean isFixed, boolean isClicked, KTableModel model) {

			gc.setFont(SWTResourceManager.getInstance().getFont(FontResources.f9,SWT.NORMAL));
			if (element instanceof CheckForm) {
				CheckForm cf = (CheckForm) element;
				Image image = cf.checked?IMAGE_CHECKED:IMAGE_UNCHECKED;
				Color fg = this.getForeground();
				if (hasFocus) {
					fg = Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
				}
				// Each branch draws the cell border first, then draws content, focus outline and
				// comment sign inside the rectangle it returns. Focus with style bit 0x10 uses the
				// focus background and an outline, 0x20 uses the row-focus color, and otherwise
				// the renderer's current background is used.
				Rectangle dstRect;
				// Draw the selection in any of the ways?
				if (hasFocus && (m_Style & 0x10) != 0) {
					dstRect = drawDefaultSolidCellLine(gc, rect, CheckableCellRenderer.COLOR_LINE_LIGHTGRAY, CheckableCellRenderer.COLOR_LINE_LIGHTGRAY);
					gc.drawFocus(dstRect.x,dstRect.y,dstRect.width,dstRect.height);
					drawCellContent(gc, dstRect, cf.text == null ? "":cf.text , image, fg, CheckableCellRenderer.COLOR_BGFOCUS);
				} else if (hasFocus && (m_Style & 0x20) != 0) {
					dstRect = drawDefaultSolidCellLine(gc, rect, CheckableCellRenderer.COLOR_BGROWFOCUS, CheckableCellRenderer.COLOR_BGROWFOCUS);
					drawCellContent(gc, dstRect, cf.text == null ? "":cf.text, image, fg, CheckableCellRenderer.COLOR_BGROWFOCUS);
				} else {
					dstRect = drawDefaultSolidCellLine(gc, rect, CheckableCellRenderer.COLOR_LINE_LIGHTGRAY, CheckableCellRenderer.COLOR_LINE_LIGHTGRAY);
					drawCellContent(gc, dstRect, cf.text == null ? "":cf.text, image, fg, this.getBackground());
				}
				// Style bit 0x80 adds the comment marker on top of whichever branch ran.
				if ((m_Style & 0x80) != 0) {
					drawCommentSign(gc, dstRect);
				}
			} else {
				super.drawCell(gc, rect, col, row, element, hasFocus, isFixed, isClicked, model);
			}
		}
		
		/**
		 * Draws the check mark (or the empty rectangle) together with the text.
		 */
		@Override
		protected void drawCheckableImage(GC gc, Rectangle rect, Object content, Color fg, boolean hasFocus) {
			gc.setFont(SWTResourceManager.getInstance().getFont(FontResources.f9,SWT.NORMAL));
			// Same CheckForm handling as drawCell, but here the fg parameter is used as the
			// background and focus turns the text red.
			if (content instanceof CheckForm) {
				CheckForm cf = (CheckForm) content;
				Image image = cf.checked?IMAGE_CHECKED:IMAGE_UNCHECKED;
				Color fgs = this.getForeground();
				
				if (hasFocus) {
					fgs = Display.getDefault().getSystemColor(SWT.COLOR_RED);
				}
				drawCellContent(gc, rect, cf.text == null ? "":cf.text, image, fgs, fg);
			} else {
				super.drawCheckableImage(gc, rect, content, fg, hasFocus);
			}
		}
	};
	
	/** 表头渲染器 */
	private FixedCellRenderer headerRenderer = new FixedCellRenderer(28) {
		// Draws a header cell and adds a sort arrow only in row 0 of the sorted column, when style
		// bit 8 is set and the model is sorted. Sort state 1 gives the down arrow, 2 the up arrow,
		// and anything else no arrow.
		@Override
		protected void drawCellContent(GC gc, Rectangle rect, int col, int row, Object content, KTableModel model, 
				Color bg, Color fg) {
			if (content == null)
				content = "";
			
			gc.setFont(SWTResourceManager.getInstance().getFont(FontResources.f9,SWT.NORMAL));
			// Original right edge, kept because rect.width may shrink below; it limits the strip
			// repainted behind the arrow.
			int tempRight = rect.x + rect.width;
			KTableSortedModel tableModel = null;
			Image sortImage = null;
			
			// Account for the images?
			int imageIndent = 0;
			int imageRealIndent = 0;
			int imageY = 0;
			
			// Check for sorting conditions
			if ((m_Style & 8) != 0 // Display sorting column
					&& model instanceof KTableSortedModel) {
				tableModel = (KTableSortedModel) model;
				if (tableModel.getSortColumn() == col
						&& model.getFixedHeaderRowCount() > row && row == 0) {
					
					int sortState = tableModel.getSortState();
					
					if (sortState == 1) {
						sortImage = IMAGE_ARROWDOWN;
					} else if (sortState == 2) {
						sortImage = IMAGE_ARROWUP;
					}
					
					if (sortImage != null) {
						// The arrow sits just after the text if it fits. With rect.x 100, width 90
						// and text 40 pixels wide, textRight is 151 and the right-edge slot is
						// 178, so the arrow goes at 151. Otherwise it is pinned at the right edge,
						// and the text area shrinks by the arrow width plus 8.
						int textRight = rect.x + 11 + gc.stringExtent(content.toString()).x;
						imageRealIndent = rect.x + rect.width - 12;
						if (textRight < imageRealIndent) {
							imageIndent = textRight;
						} else {
							imageIndent = imageRealIndent;
							rect.width -= sortImage.getBounds().width + 8;
						}
						imageY = (rect.y + rect.height / 2) - (sortImage.getBounds().height / 2);
						
						// Cut off the image?
						if (rect.width + 4 < sortImage.getBounds().width) {
							rect.width += sortImage.getBounds().width + 8;
							sortImage = null;
						}
					}
				}
			}
			
			drawCellContent(gc, rect, content.toString(),null, fg,bg);
			
			// Repaints the two-tone background in the strip right of the text area before drawing
			// the arrow over it. The strip is the arrow width plus 8, limited by the original
			// right edge, minus 2.
			if (sortImage != null) {
				int bgHeight = rect.height / 2;
				gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
				gc.fillRectangle(rect.x + rect.width, rect.y, Math.min(sortImage.getBounds().width + 8, tempRight - (rect.x + rect.width) - 1 )-2, bgHeight);
				gc.setBackground(getRegisteredColor(TABLE_HEAD_BMT));
				gc.fillRectangle(rect.x + rect.width, rect.y + bgHeight, Math.min(sortImage.getBounds().width + 8, tempRight - (rect.x + rect.width) - 1 )-2, bgHeight + 1);
				
				gc.drawImage(sortImage, imageIndent, imageY);
				
				gc.setForeground(getRegisteredColor(TABLE_HEAD_BOTTOM));
				gc.drawLine(rect.x + rect.width + rect.height, rect.height + 1, rect.x + rect.width, rect.height + 1);
			}
		}
		/**
		 * 绘制表格头部
		 */
		@Override
		protected void drawCellContent(GC gc, Rectangle rect, String str, Image image, Color fg, Color bg) {
			// Paints the header as a white upper half and a TABLE_HEAD_BMT lower half, with a
			// one-pixel gradient separator at the right edge and a bottom line. It then restores
			// bg and fg before drawing the text inset 8 pixels from the left.
			gc.fillRectangle(rect);
			int bgHeight = rect.height / 2;
			gc.setFont(SWTResourceManager.getInstance().getFont(FontResources.f9,SWT.NORMAL));
			gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			gc.fillRectangle(rect.x, rect.y, rect.width, bgHeight);
			
			gc.setBackground(getRegisteredColor(TABLE_HEAD_BMT));
			gc.fillRectangle(rect.x, rect.y + bgHeight, rect.width, bgHeight + 1);
			
			gc.setForeground(getRegisteredColor(TABLE_HEAD_BMT));
			gc.setBackground(getRegisteredColor(TABLE_HEAD_RIGHT_LINE));
			gc.fillGradientRectangle(rect.x + rect.width, rect.y, 1, bgHeight, true);
			gc.setForeground(getRegisteredColor(TABLE_HEAD_RIGHT_LINE));
			gc.setBackground(getRegisteredColor(TABLE_HEAD_BMT));
			gc.fillGradientRectangle(rect.x + rect.width, rect.y + bgHeight, 1, bgHeight + 1, true);
			
			gc.setForeground(getRegisteredColor(TABLE_HEAD_BOTTOM));
			gc.drawLine(rect.x, rect.y + rect.height, rect.x + rect.width, rect.y + rect.height);
			
			gc.setBackground(bg);
			gc.setForeground(fg);

			if (str == null)
				str = "";
			
			SWTX.drawTextImage(gc, str, getAlignment(), image,
				getAlignment(), rect.x + 8, rect.y + 2,	rect.width - 6, rect.height - 4);
		}
	};
	
	/**
	 * Renderer for body cells other than the checkbox column. A value may be a ContentForm, a list
	 * of ContentForm, or otherwise a String.
	 */
	private final TextCellRenderer textRenderer = new TextCellRenderer(32) {
		@Override
		public void drawCell(GC gc, Rectangle rect, int col, int row, Object element, boolean hasFocus,
				boolean isFixed, boolean isClicked, KTableModel model) {
			// A null value is drawn as empty text.
			if(element == null) {
				element = "";
			}
			if (element != null && element instanceof ContentForm){
				ContentForm form = (ContentForm) element;
				drawForm(gc, rect, hasFocus, form);
			}else if(element != null && element instanceof List<?>){
				List<ContentForm> itemForm = (List<ContentForm>) element;
				// A list whose first item has no control is drawn inline, and rect itself is
				// moved. Each item draws at rect.x, which then advances by that item's text width
				// plus 10, plus any image width. For example, text 30 wide with a 16-pixel image
				// moves the next item 56 pixels right. Otherwise all items are laid out as
				// controls.
				if(itemForm.get(0).getControl() == null) {
					int size = itemForm.size();
					for(int a=0;a<size;a++) {
						ContentForm form = itemForm.get(a);
						drawForm(gc, rect, hasFocus, form);
						
						// 有多少对象放多过一个文字
						if(a != size - 1){
							// 计算字串的大小
							Point ps = gc.textExtent((form.getText() == null)?"":form.getText(), textFlags);
							rect.x = rect.x + ps.x + 10;
							if(form.getImage() != null){
								rect.x = rect.x+form.getImage().getBounds().width;					
							}
						}
					}
				}else {
					drawFormList(gc, rect, hasFocus, itemForm);
				}				
			}else{
				// Values other than forms and lists are cast to String.
				drawText(gc, rect, hasFocus, (String)element, this.getForeground(), null, false);						
			}
		}
		
		// 使用多个小组件 
		private void drawFormList(GC gc, Rectangle rect, boolean hasFocus, List<ContentForm> itemForm) {
			// Places each item's control left to right, starting 2 pixels in, vertically centred
			// using its getSize height and separated by 2 pixels. The same bounds are recorded on
			// the form. For example, two 20-wide controls at rect.x 0 land at x 2 and 24.
			int ctrlInnerMargin = 2; // 控件与控件之间的空白
			int ctrlLeft = rect.x + ctrlInnerMargin;
			for(ContentForm cf : itemForm){
				Control control = cf.getControl();					
				// 保持水平居中
				Rectangle ruleCtrlRect = cf.getSize();
				Rectangle innerRect = new Rectangle(ctrlLeft, rect.y + (rect.height - ruleCtrlRect.height) /2, ruleCtrlRect.width, ruleCtrlRect.height);
				control.setBounds(innerRect);
				cf.setBounds(innerRect);
				ctrlLeft = ctrlLeft + ruleCtrlRect.width + ctrlInnerMargin;
				
				// Foreground falls back to the link color for links, then to the renderer's
				// foreground.
				Color foreground = cf.getForeground();
				if(foreground == null && cf.isLink()) {
					foreground = getRegisteredColor(COLOR_LINK);
				}else if(foreground == null) {
					foreground = this.getForeground();
				}
				
				// Control colors follow the focus style bits only when the cell has focus.
				// Otherwise the control gets the foreground on the current row background.
				if (hasFocus) {
					// Draw the selection in any of the ways?
					if ((m_Style & 0x10) != 0) {
						control.setForeground(foreground);
						control.setBackground(COLOR_BGFOCUS);
					} else if ((m_Style & 0x20) != 0) {
						control.setForeground(COLOR_FGROWFOCUS);
						control.setBackground(COLOR_BGROWFOCUS);
					}else{
						control.setForeground(foreground);
						control.setBackground(this.getBackground());
					}
				}else{
					control.setForeground(foreground);
					control.setBackground(this.getBackground());
				}
				
				drawText(gc, rect, hasFocus, (cf.getText() == null)?"":cf.getText(), foreground, cf.getImage(), cf.isUnderlined());
				//如果有背景色，则显示
				Color bgColor = cf.getBackgroundColor();
				// A form with a background color gets a 16-pixel square filled at the cell's left
				// edge, vertically centred, and the GC background is restored afterwards.
				if(bgColor != null) {
					Color original = gc.getBackground();
					gc.setBackground(bgColor);
					int sqrSize=16;
					int top = rect.y + (rect.height - sqrSize)/2;
					gc.fillRectangle(new Rectangle(rect.x, top, sqrSize, sqrSize));
					gc.setBackground(original);
				}
			}
		}
		
		// 使用一个小组件
		private void drawForm(GC gc, Rectangle rect, boolean hasFocus, ContentForm form) {
			// Centres the form's control in the cell both ways using getSize, then draws the text.
			// Afterwards it overwrites the form bounds with the area of the text or image at the
			// cell's left, so a form with both a control and text ends up with the text's bounds.
			Control control = form.getControl();
			if(control != null) {
				Rectangle ruleCtrlRect = form.getSize();
				Rectangle innerRect = new Rectangle(rect.x + (rect.width - ruleCtrlRect.width) / 2, rect.y + (rect.height - ruleCtrlRect.height) /2,  ruleCtrlRect.width, ruleCtrlRect.height);
				control.setBounds(innerRect);
				form.setBounds(innerRect);
			}
			
			Color foreground = form.getForeground();
			if(foreground == null && form.isLink()) {
				foreground = getRegisteredColor(COLOR_LINK);
			}else if(foreground == null) {
				foreground = this.getForeground();
			}
			drawText(gc, rect, hasFocus, (form.getText() == null)?"":form.getText(), foreground, form.getImage(), form.isUnderlined());
			//如果有背景色，则显示
			Color bgColor = form.getBackgroundColor();
			if(bgColor != null) {
				Color original = gc.getBackground();
				gc.setBackground(bgColor);
				int sqrSize=16;
				int top = rect.y + (rect.height - sqrSize)/2;
				gc.fillRectangle(new Rectangle(rect.x, top, sqrSize, sqrSize));
				gc.setBackground(original);
			}
			//设置坐标
			Image image = form.getImage();
			// With no text, the bounds cover the image, vertically centred at rect.x. With text,
			// the width is the cached text extent plus any image width. If there is neither text
			// nor image, the bounds keep what was set above.
			if(form.getText() == null || "".equals(form.getText())) {
				if(image != null) {
					Rectangle imgRect = image.getBounds();
					int top =  rect.y + (rect.height - imgRect.height) / 2;
					form.setBounds(new Rectangle(rect.x, top, imgRect.width, imgRect.height));
				}
			}else{
				Point ps = SWTX.getCachedStringExtent(gc, form.getText());
				int width=ps.x;
				int top =   rect.y + (rect.height - ps.y) / 2;
				if(form.getImage() != null){
					width = width + form.getImage().getBounds().width;
				}
				form.setBounds(new Rectangle(rect.x, top, width, ps.y));
			}
		}
		
		// 直接在表格内部的 针对文字类型的处理
		private void drawText(GC gc, Rectangle rect, boolean hasFocus, String text, Color foreground, Image image, boolean isUnderlineText) {
			this.applyFont(gc);
			
			// Non-empty text gets a trailing space, which is also counted in the underline length
			// below.
			if(text != null && !"".equals(text)) {
				text += " ";
			}
			gc.setFont(SWTResourceManager.getInstance().getFont(FontResources.f9,SWT.NORMAL));
			Rectangle dstRect = rect;
			// Focus with style 0x10 fills with the focus color and outlines the cell. Focus with
			// 0x20 uses the row-focus colors for both text and background. In every other case the
			// given foreground is drawn on the current row background.
			if (hasFocus) {
				// Draw the selection in any of the ways?
				if ((m_Style & 0x10) != 0) {
					dstRect = drawDefaultSolidCellLine(gc, rect, COLOR_LINE_LIGHTGRAY, COLOR_LINE_LIGHTGRAY);
					drawCellContent(gc, dstRect, text, image, foreground, COLOR_BGFOCUS);
					gc.drawFocus(dstRect.x,dstRect.y,dstRect.width,dstRect.height);
				} else if ((m_Style & 0x20) != 0) {
					dstRect = drawDefaultSolidCellLine(gc, rect, COLOR_BGROWFOCUS, COLOR_BGROWFOCUS);
					drawCellContent(gc, dstRect, text,  image,COLOR_FGROWFOCUS, COLOR_BGROWFOCUS);
				} else{ 
					dstRect = drawDefaultSolidCellLine(gc, rect, COLOR_LINE_LIGHTGRAY, COLOR_LINE_LIGHTGRAY);
					drawCellContent(gc, dstRect, text, image, foreground, this.getBackground());
				}
			} else {
				dstRect = drawDefaultSolidCellLine(gc, rect, COLOR_LINE_LIGHTGRAY, COLOR_LINE_LIGHTGRAY);
				drawCellContent(gc, dstRect, text, image, foreground, this.getBackground());
			}
			
			// The underline spans the text extent from dstRect.x + 1, shifted right by the image
			// width plus 2 when an image precedes the text. It sits at the bottom of the
			// vertically centred text; for example, a 25-high cell with 15-high text puts it at y
			// + 20.
			if(isUnderlineText) {
				Point ps = SWTX.getCachedStringExtent(gc, text);
				int left =  dstRect.x + 1;
				int right = dstRect.x + ps.x + 1;
				int bottom =  dstRect.y + (dstRect.height+ ps.y )/ 2;
				if(image != null){
					left = left + image.getBounds().width + 2;
					right = right + image.getBounds().width + 2;
				}
				gc.drawLine(left, bottom, right, bottom);
			}
			
			if ((m_Style & 0x80) != 0) {
				drawCommentSign(gc, dstRect);
			}
			this.resetFont(gc);
		}
	};
	
	/** 白色背景 */
	private Color whiteColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
	
	/** 斑马线背景 */
	private Color stripedColor = getRegisteredColor(TABLE_MOD);
	
	/** 当前行的背景色 */
	private Color rowBackground = whiteColor;
	
	/** 当前对象中表格数据的临时存储环境 */
	private HashMap<String, Object> cellContents = new HashMap<String, Object>();
	
	/** 列的初始宽度 */
	private HashMap<Integer,Integer> columnWidths = new HashMap<Integer, Integer>();

	/**
	 * Keys into the shared colorRegistry, resolved through getRegisteredColor.
	 */
	public static final String FIXED_HEAD = "fixedhead";
	public static final String TABLE_HEAD = "tablehead";
	public static final String TABLE_HEAD_TOP = "tableheadtop";
	public static final String TABLE_HEAD_BOTTOM = "tableheadbottom";
	
	// 表头底部渐变色
	public static final String TABLE_HEAD_BMT = "tableheadbmt";
	public static final String TABLE_HEAD_RIGHT_LINE = "tableheadrightline";
	public static final String COLOR_LINK = "colorlink";
	public static final String TABLE_MOD = "tablemod";
	/**
	 * Static registry shared by every model, filled once in the static block below. The registry
	 * turns each RGB into a Color when it is asked for one.
	 */
	private static final ColorRegistry colorRegistry = new ColorRegistry() ;
	
	static {
		colorRegistry.put(FIXED_HEAD,new RGB(238, 238, 238));
		colorRegistry.put(COLOR_LINK,new RGB(3, 109, 183));
		colorRegistry.put(TABLE_MOD,new RGB(237, 246, 247));
		colorRegistry.put(TABLE_HEAD_TOP,new RGB(235, 235, 235));
		colorRegistry.put(TABLE_HEAD,new RGB(255, 255, 255));
		colorRegistry.put(TABLE_HEAD_BMT,new RGB(244, 244, 244));
		colorRegistry.put(TABLE_HEAD_BOTTOM,new RGB(213, 213, 213));
		colorRegistry.put(TABLE_HEAD_RIGHT_LINE,new RGB(218, 218, 218));
	}
	public KSTableModel() {
		super();
		this.initialize();
		// These assignments change static fields of the library renderer classes, so they apply to
		// every table using those classes, not only to this model.
		FixedCellRenderer.COLOR_LINE_DARKGRAY = getRegisteredColor(TABLE_HEAD);
		FixedCellRenderer.COLOR_LINE_DARKGRAY = getRegisteredColor(TABLE_HEAD_TOP);
		TextCellRenderer.COLOR_LINE_LIGHTGRAY = whiteColor;
		this.headerRenderer.setBackground(getRegisteredColor(TABLE_HEAD));
		this.checkRenderer.setBackground(whiteColor);
		this.textRenderer.setBackground(whiteColor);
	}
	
	/**
	 * Besides returning the value, this sets the stripe background on the shared check and text
	 * renderers. Even rows get the striped color and odd rows get white, so a renderer's
	 * background reflects the row fetched most recently.
	 */
	@Override
	public Object doGetContentAt(int col, int row) {
		
		if(row % 2 == 0){
			rowBackground = stripedColor;
		}else{
			rowBackground = whiteColor;
		}
		
		this.checkRenderer.setBackground(rowBackground);
		this.textRenderer.setBackground(rowBackground);
		
		// 第一个字段的返回值则比较特殊
		if (this.checkboxEnabled && row >= 0 && col == 0) {
			// In checkbox column 0, a Boolean value is returned as is. An empty cell is filled
			// lazily with an unchecked CheckForm whose text is the row number; for example, row 3
			// gets "3". A non-Boolean cell 0/0 returns the Messages.base_autosn header text
			// instead.
			Object obj = cellContents.get(col + "/" + row);
			if(obj instanceof Boolean){
				return obj;
			}
			if(obj == null || obj instanceof CheckForm){
				CheckForm cf = null;
				if(obj != null){
					cf = (CheckForm)obj;
				}
				if (cf == null) {
					obj = cf = new CheckForm();
					cf.checked = false;
					cf.text = String.valueOf(row);
					cellContents.put(col + "/" + row, cf);
					if (row == 0 && col == 0) {
						return Messages.base_autosn;
					}
				}
			}
			if (row == 0 && col == 0) {
				return Messages.base_autosn;
			} else {
				return obj;
			}
		} else if (row == 0 && col == 0) {
			return Messages.base_autosn;
		}else{
			// Other cells are read from cellContents under the "col/row" key and are null when
			// never set.
			Object obj = cellContents.get(col + "/" + row);
			if(obj != null){
				cellContents.put(col + "/" + row, obj);
			}
			return obj;
		}
	}
	
	/**
	 * Column 0 of every row, header included, gets a checkbox editor sized to the check image plus
	 * 10 pixels each way, whether or not checkboxes are enabled. Other cells have no editor.
	 */
	@Override
	public KTableCellEditor doGetCellEditor(int col, int row) {
		if (row >= 0 && col == 0) {
			Rectangle imgRect = CheckableCellRenderer.IMAGE_CHECKED.getBounds();
			Point pt = new Point(imgRect.width + 10,imgRect.height + 10);
			return new KTableCellEditorCheckbox2(pt, 1, 48){
				@Override
				public void close(boolean save) {
					// Closing toggles a CheckForm's checked flag, stores it back via setContentAt,
					// then closes with save false so the editor does not store its own value.
					// Non-CheckForm cells close normally. Exceptions are printed, not rethrown.
					try{
						Object obj = m_Model.getContentAt(m_Col, m_Row);
						if(obj instanceof CheckForm){
							((CheckForm) obj).checked=!((CheckForm) obj).checked; //选中与否
							m_Model.setContentAt(m_Col,m_Row,obj);
							super.close(false);
						}else{
							super.close(save);
						}
					}catch(Exception ex){
						PrintInfoUtil.print(ex);
					}
				}				
			};		
		}
		return null;
	}

	@Override
	public KTableCellRenderer doGetCellRenderer(int col, int row) {
		// Fixed cells (the single header row) use the header renderer. Column 0 below the header
		// uses the checkbox renderer only while checkboxes are enabled.
		if (this.isFixedCell(col, row)) {
			return headerRenderer;
		} else {
			if (this.checkboxEnabled && row > 0 && col == 0) {
				return this.checkRenderer;
			} else {
				return this.textRenderer;
			}
		}
	}
	@Override
	public void doSetContentAt(int col, int row, Object value) {
		cellContents.put(col + "/" + row, value);
	}
	
	/**
	 * One fixed header row and no fixed columns; none of the fixed rows or columns is selectable.
	 */
	@Override
	public int getFixedHeaderRowCount() {
		return 1;
	}
	public int getFixedHeaderColumnCount() {
		return 0;
	}
	@Override
	public int getFixedSelectableRowCount() {
		return 0;
	}
	@Override
	public int getFixedSelectableColumnCount() {
		return 0;
	}
	@Override
	public boolean isColumnResizable(int col) {
		return true;
	}
	
	public int getInitialFirstRowHeight() {
		return 22;
	}

	public boolean isRowResizable(int row) {
		return true; 
	}	
	public int getRowHeightMinimum() {
		return 22;
	}
	
	//计算和各表的表头各自的wid
	@Override
	public int getInitialColumnWidth(int column) {
		// Column 0 is always 50 pixels, whatever width is stored for it. Other columns use the
		// width set by setInitialColumnWidth, or 90 when it is unset or negative.
		Integer wid = columnWidths.get(column);
		if(column == 0){
			return 50;
		}
		if(wid == null || wid < 0){
			wid = 90;
		}
		return wid;
	}
	
	/**
	 * When true, setColumnWidth saves each new width through MySetupDao under the column's key.
	 */
	private boolean persistWidths;
	@Override
	public void setColumnWidth(int col, int width){
		// Negative widths are clamped to 0. The width is saved only if persistence is on and a key
		// exists for the column, and it is then always applied via the superclass.
		if(width < 0) width = 0;
		if( persistWidths && columnKeys != null && columnKeys.size() > col ){
			String key = columnKeys.get(col);
			MySetupDao.newInstance().updateConfigValue(key,String.valueOf(width));
		}
		super.setColumnWidth(col, width);
	}
	
	public int getInitialRowHeight(int row) {
		if(row == 0 ){
			// Every row, header included, starts 25 pixels high.
			return 25;
		}else{
			return 25;
		}
	}
	
	
	//获取列表提示
	public String doGetTooltipAt(int col, int row) {
		// Checkbox-column cells below the header show the row number. Other cells show a
		// ContentForm's text, or the value's toString, or empty text when the cell is null.
		String str = "";
		//处理多选框的
		if( row > 0 && col == 0 ) {
			 str = String.valueOf(row);
		}else {
			Object _ojb = getContentAt(col,row) ;			
			if ( _ojb == null ) return str ;
			else{
				if( _ojb instanceof ContentForm){
					str =  ((ContentForm)_ojb).getText();
				}else{
					str = _ojb.toString();
				}
			}					
		}
		return str;
	}
	
	@Override
	public int doGetRowCount() {
		return this.getDataRowCount();
	}
	@Override
	public int doGetColumnCount() {
		return this.getDataColumnCount();
	}
	
	//清除值
	public void clearCellContents(){
		// Removes stored values for rows 1 to rowCount - 1 in every column, so the header row's
		// values stay. Entries beyond the current counts are left in the map.
		for(int row = 1 ; row < this.rowCount ; row++ ){
			for(int col = 0 ; col < this.columnCount ; col++ ){
				cellContents.remove( col + "/" + row );
			}
		}
	}
	


	//设置初始化宽度
	public void setInitialColumnWidth(int col,int width){
		// Only getInitialColumnWidth reads this map, so a width stored for column 0 has no effect.
		columnWidths.put(col, width);		
	}
	
	public int getDataRowCount() {
		return rowCount;
	}
	public void setDataRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public void setRowCount(int rowCount) {
		setDataRowCount(rowCount);
	}
	public int getDataColumnCount() {
		return columnCount;
	}
	
	public void setDataColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public void setColumnCount(int columnCount) {
		setDataColumnCount(columnCount);
	}


	public List<String> getColumnKeys() {
		return columnKeys;
	}

	public void setColumnKeys(List<String> columnKeys) {
		this.columnKeys = columnKeys;
	}

	/**
	 * Turning checkboxes off makes column 0 behave like other cells in doGetContentAt and
	 * doGetCellRenderer. doGetCellEditor and doGetTooltipAt still treat it as a checkbox column.
	 */
	public void setCheckboxEnabled(boolean checkboxEnabled) {
		this.checkboxEnabled = checkboxEnabled;
	}

	
	public static Color getRegisteredColor(String key){
		// Returns null for keys not registered in the static block.
		return colorRegistry.get(key);
	}
	public CheckableCellRenderer getCheckRenderer() {
		return checkRenderer;
	}
	public TextCellRenderer getTextRenderer() {
		return textRenderer;
	}
	public Color getWhiteColor() {
		return whiteColor;
	}
	public Color getStripedColor() {
		return stripedColor;
	}
	public void setPersistWidths(boolean persistWidths) {
		this.persistWidths = persistWidths;
	}
}
