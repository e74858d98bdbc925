/*
 * Draws an accordion-style tree of header rows (styleHeadItem) and content rows
 * (ShrinkContentItem) on KSTree, and turns mouse input into hover, selection and expansion. A
 * press forwards itself to KVItem and KCItem rows. A matching release posts onItemSelected and
 * then onItemToggled to the display thread. A header counts as expanded while it is selected, and
 * selectedHead holds the one header chosen that way. paintNode lays rows out recursively in
 * content coordinates, skips children of unselected headers and hidden content rows, and records
 * each drawn row's rectangle in itemRects.
 */
package cn.jalsavel.cs.ui.shrink;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.main.dialoglist.KTree.KCItem;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.dialoglist.KTree.KVItem;
import cn.jalsavel.main.dialoglist.VTree.KTreeConstant;
import cn.jalsavel.main.dialoglist.tree.KSTree;
import cn.jalsavel.resource.FontResources;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * 树
 */
public class ShrinkTree extends KSTree{
	/**
	 * Row last given hover mode 1. Its mode is reset to 0 before each new hit test and on exit,
	 * but the reference is kept.
	 */
	private KItem hoverItem;
	/**
	 * Set by mouseDown and consumed by mouseUp, so a release with no press in this control is
	 * ignored.
	 */
	private boolean pressed = false;
	/**
	 * Row under the last press. mouseUp only acts when the release lands on this same row.
	 */
	private KItem clickedItem;
	/**
	 * Header that paintNode treats as expanded. onItemToggled deselects the previous one before
	 * storing a new one.
	 */
	public KItem selectedHead;
	public ShrinkTree(Composite parent, int style){
		super(parent,style);
	}
	public void handleEvent2(Event event){
	}
	
	/**
	 * Gives hover mode 1 and the HAND cursor to any row under the pointer except selectedItem, so
	 * the selected row never shows the hover gradient. Exceptions are logged, not thrown.
	 */
	@Override
	public void mouseMove(MouseEvent e) {
		try{
			if(hoverItem!=null){
				hoverItem.setMode(0);
			}
			KItem item = this.getItemAt(new Point(e.x,e.y));
			if(item != null && !item.equals(selectedItem)){
				this.setCursor(swtResources.getCursor(KS.HAND));
				item.setMode(1);
				hoverItem = item;
			}else{
				if(item != null){
					item.setMode(0);
				}
				this.setCursor(null);
			}
			this.redraw();
			super.mouseMove(e);
		}catch (Exception ex) {
			PrintInfoUtil.print("常用语 鼠标移动", ex);
		}
	}

	@Override
	public void mouseEnter(MouseEvent e) {
	}
	
	@Override
	public void mouseExit(MouseEvent e) {
		this.setCursor(null);
		if(hoverItem != null){
			hoverItem.setMode(0);
		}
		this.redraw();
		super.mouseExit(e);
	}

	@Override
	public void mouseDown(MouseEvent e) {
		pressed = true;
		pressed = true;
		KItem item = getItemAt(new Point(e.x,e.y));
		if(item != null && item!=clickedItem){
			clickedItem = item;
			item.setMode(0);
		}
		// KVItem and KCItem rows get a fresh SWT Event carrying the button and coordinates, so
		// their embedded controls see the press.
		if(item instanceof KVItem){
			KVItem vItem = (KVItem)item;
			Event event = new Event();//转发事件到子控件上去
			event.button = e.button;
			event.x = e.x;
			event.y = e.y;
			vItem.onEvent(event);
		}else if(item instanceof KCItem){
			KCItem cItem = (KCItem)item;
			Event event = new Event();//转发事件到子控件上去
			event.button = e.button;
			event.x = e.x;
			event.y = e.y;
			cItem.onEvent(event);
		}
		this.onItemPressed(e, clickedItem);
	}
	
	/**
	 * A click counts only when the release follows a press and lands on clickedItem. Button 3
	 * selects only KVItem or KCItem rows, while any other button selects every row type.
	 */
	@Override
	public void mouseUp(MouseEvent e) {
		if(!pressed){ //没有对应的mouseDown时忽略
			return;
		}
		pressed = false;
		try {
			KItem item = getItemAt(new Point(e.x,e.y));
			if(clickedItem!=null && item==clickedItem){
				item.setMode(0);
				this.contentHeight = 0;
				int button = e.button;
				if(button==3 && (clickedItem instanceof KVItem || clickedItem instanceof KCItem)){
					// The runnable reads the clickedItem field when it runs on the display thread,
					// not when it is posted.
					this.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							onItemSelected(clickedItem);
							onItemToggled(clickedItem, !clickedItem.isSelected());
						}
					});
				}else if(button!=3){
					this.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							onItemSelected(clickedItem);
							onItemToggled(clickedItem, !clickedItem.isSelected());
						}
					});
				}
			}
		}catch(Exception ex){
			PrintInfoUtil.print(ex);
		}
	}
	
	public void onItemPressed(MouseEvent e,KItem item) {}
	
	/**
	 * Only headers react, and the isSelected flag is not read: a header toggle always leaves that
	 * header selected and the previous selectedHead deselected. Null or the current selectedHead
	 * returns at once.
	 */
	@Override
	public void onItemToggled(KItem item, boolean isSelected){
		if(item==null || selectedHead == item){
			return;
		}
		if(item instanceof ShrinkContentItem){
			
		}
		if(item instanceof styleHeadItem){
			if(selectedHead!=null){
				selectedHead.setSelected(false);
			}
			item.setSelected(true);
			selectedHead = item;
			updateScroll();
			redraw();
		}
	}

	/**
	 * A content row gets the highlight and the previous selection gets its plain look back. A
	 * header is expanded and its first child selected, unless the current selection already lies
	 * beneath it.
	 */
	@Override
	public void onItemSelected(KItem item) {
		if(item!=null && item instanceof ShrinkContentItem){
			//恢复上一次选中，如果有点击变色的话
			if(selectedItem!=null && customColor!=null){
				selectedItem.setForeground(customColor);
				selectedItem.setBackground(colorRegistry.getColor(KTreeConstant.KTreeColor.BLACK.getValue()));
				selectedItem.setImage(swtResources.getImage(R.anti_dotBack));
				KItem parentItem = selectedItem.getParentItem();
				if(parentItem!=null){
					parentItem.setForeground(swtResources.getColor(R.color_grayf4));
				}
			}
			clickedItem = item;
			selectedItem = item;
			
			//保存默认颜色
			((ShrinkContentItem)item).setForeground(colorRegistry.getColor(KTreeConstant.KTreeColor.WHITE.getValue()));
			customColor = item.getForeground();
			// Selected look: BLUE_37 fill and WHITE text, with a white fill on the parent header.
			item.setForeground(colorRegistry.getColor(KTreeConstant.KTreeColor.BLUE_37.getValue()));
			item.setBackground(colorRegistry.getColor(KTreeConstant.KTreeColor.WHITE.getValue()));
			item.setImage(swtResources.getImage(R.anti_dotWhite));
			KItem parentItem = item.getParentItem();
			if(parentItem!=null){
				parentItem.setForeground(swtResources.getColor(R.color_white));
			}
			updateScroll();
			redraw();
		}else if(item instanceof styleHeadItem){
			int cCount = item.getChildCount();
			// Example: clicking a collapsed header with three children makes it selectedHead
			// through onItemToggled, then selects child 0. The onItemToggled call that mouseUp
			// makes next for the same header returns early, since it already equals selectedHead.
			if(!item.isNodeChild(selectedItem) && cCount>0){
				KItem cItem = (KItem)item.getChildAt(0);
				this.onItemToggled(item, !item.isSelected());
				this.onItemSelected(cItem);
			}
		}
	}
	
	/**
	 * Paints parent's children recursively. y is the content coordinate of the next row and is
	 * returned after the subtree, and relY = y - scrollY is that row's screen position. Null or
	 * childless nodes return y unchanged.
	 */
	@Override
	protected int paintNode(DefaultMutableTreeNode parent, GC gc, int y){
		if(parent==null){
			return y;
		}
		if(parent.getChildCount() < 1){
			return y;
		}
		Rectangle clientArea = this.getClientArea();
		int width = clientArea.width;
		int height = clientArea.height;

		for (int i = 0; i < parent.getChildCount() && parent.getChildCount() > 0; i++) {
			DefaultMutableTreeNode item = (DefaultMutableTreeNode) parent.getChildAt(i);
			if (!(item instanceof KItem)) {
				continue;
			}
			KItem kitem = (KItem) item;
			int _y = 0;
			int itemHeight = kitem.getItemHeight();
			int relY = y - scrollY;
			_y = relY;
			// True when the row's top lies in view: at or below the scroll offset and above the
			// client area's bottom.
			boolean _flag = y >= scrollY && relY < height;

			//如果前一个节点不可见显示的时候，在第一个节点显示
			if(relY<height && relY>0){
				KItem cKitem = (KItem)kitem.getPreviousNode();
				KItem pKitem = cKitem.getParentItem();
				KItem showItem = null;
				if(pKitem!=null && pKitem.isSelected()==false){
					showItem = pKitem;
				}else{
					showItem = cKitem;
				}
				int itemHeight2 = showItem.getItemHeight();
				if(relY<itemHeight2){//剪切显示位置
					_y = relY - itemHeight2;
					if(showItem instanceof styleHeadItem){
						this.drawHead((styleHeadItem)showItem, gc, _y, width);
					}else if(showItem instanceof ShrinkContentItem){
						this.drawContent((ShrinkContentItem)showItem, gc, _y, width);
					}else{
						this.drawItem(showItem, gc, _y, width);
					}
				}
			}
			KItem pItem = kitem.getParentItem();
			if((pItem!=null && pItem.isSelected()==false) || !_flag){//如果父级控件没有展开的时候,或者不是可显示节点
				// A row more than its own height down the screen ends this level without advancing
				// y. Below the view nothing more can appear, and its siblings share the same
				// collapsed parent.
				if(relY>itemHeight){
					return y;
				}else{
					// A row above the view still advances y and lays out its children, so later
					// rows keep their content positions. Children of a collapsed header add
					// nothing.
					if(pItem==null || pItem.isSelected()){
						y = this.paintNode(item, gc, y+itemHeight);
					}
					kitem.setBounds(null);
				}
			}else{
				if(kitem instanceof styleHeadItem){
					this.drawHead((styleHeadItem)kitem, gc, relY, width);
				}else if(kitem instanceof ShrinkContentItem){
					ShrinkContentItem contentItem = (ShrinkContentItem)kitem;
					drawContent(contentItem, gc, relY, width);
					// drawContent drew nothing, and subtracting the height cancels the
					// y+itemHeight below. With y 200 and height 30, the children start again at
					// 200.
					if(contentItem.getVisible() == false){
						y = y - itemHeight;
					}
				}else{
					this.drawItem(kitem, gc, relY, width);
				}
				y = this.paintNode(item, gc, y+itemHeight);
			}
		}
		return y;
	}
	
	/**
	 * Paints a header at screen y across the full width and registers its rectangle in itemRects.
	 * Hover mode 1 gives a vertical GREY_FA to GREY_E3 gradient; otherwise the foreground colour
	 * fills the row. GC colours are restored afterwards.
	 */
	private void drawHead(styleHeadItem item, GC gc, final int y, final int width) {
		final int x = 0;
		final int h = item.getItemHeight();
		String text = item.getText();
		gc.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
		final Color oldBk = gc.getBackground();
		final Color oldFg = gc.getForeground();
		
		int mode = item.getMode();
		final Color foreground = item.getForeground();
		if(mode == 1){
			Color color1 = colorRegistry.getColor(KTreeConstant.KTreeColor.GREY_FA.getValue());
			Color color2 = colorRegistry.getColor(KTreeConstant.KTreeColor.GREY_E3.getValue());
			gc.setForeground(color1);
			gc.setBackground(color2);
			gc.fillGradientRectangle(x, y, width, h, true);
			
		}else if(foreground!=null && !foreground.isDisposed()){
			final Color oldBK = gc.getBackground();
			gc.setBackground(foreground);
			gc.fillRectangle(x, y, width, h);
			gc.setBackground(oldBK);
		}
		gc.setForeground(oldFg);
		gc.setBackground(oldBk);
		Rectangle rect = new Rectangle(x, y, width, h);
		item.setBounds(rect);
		itemRects.put(rect, item);
		
		int offsetX = 0;
		int offsetY = 0;
		//画图标
		Image icon = item.getIcon();
		// Example: indentWidth 8 and indent 16 put the icon at x 32. An icon 16 high in a 30-pixel
		// row gets offsetY 7.
		offsetX += indentWidth*2;
		offsetX += item.getIndent();//child缩进
		if(icon != null && !icon.isDisposed()){
			Rectangle iconRect = icon.getBounds();
			offsetY = (h - iconRect.height)/2;
			gc.drawImage(icon, offsetX, y+offsetY);
			offsetX += iconRect.width + indentWidth;
		}
		//画小图标
		String iconName = item.getIconName();
		if(iconName!=null && !"".equals(iconName)){
			// The named image is placed as if 18 pixels high. Its returned width plus a gap
			// advances offsetX, and a null result advances nothing.
			int iconOffsetY = (h-18)/2;
			Rectangle rect1 = new Rectangle(offsetX,y+iconOffsetY,0,0);
			Rectangle imageRect = swtResources.drawImage(gc, rect1, iconName);
			if(imageRect!=null){
				offsetX += imageRect.width + indentWidth;
			}
		}
		//画文字
		int afterWidth = 0;
		int clipWidth = width - offsetX;
		Color background1 = item.getBackground();
		Color oldColor = gc.getForeground();
		if(background1!=null){
			gc.setForeground(background1);
		}
		if(text != null){
			Point p = gc.textExtent(text);
			String tmpStr = frameUtil.clipText(gc,text,clipWidth-afterWidth);
			offsetY = (h - p.y)/2;
			gc.drawString(tmpStr, offsetX, y+offsetY, true);
			// offsetX moves by the unclipped text width. Title and hint reuse offsetY, which is
			// the icon's offset, or 0 when there is neither text nor icon.
			offsetX += p.x;
			gc.setForeground(oldColor);
		}
		//值
		String title = item.getTitle();
		if(title!=null && !"".equals(title)){
			final Color oldForeground = gc.getForeground();
			final Color highlightColor = item.getHighlightColor();
			if(highlightColor!=null && !highlightColor.isDisposed()){
				gc.setForeground(highlightColor);
			}
			gc.drawString(title, offsetX, y+offsetY, true);
			gc.setForeground(oldForeground);
			offsetX += gc.textExtent(title).x;
		}
		//提示
		String hint = item.getHint();
		if(hint!=null && !"".equals(hint)){
			final Color oldForeground = gc.getForeground();
			gc.setForeground(colorRegistry.getColor(KTreeConstant.KTreeColor.BULUE_00.getValue()));
			gc.drawString(hint, offsetX, y+offsetY, true);
			gc.setForeground(oldForeground);
		}
	}
	
	/**
	 * Same layout as drawHead but in the f9 font, with no named image and no gap after the icon.
	 * An invisible row returns before drawing or registering bounds.
	 */
	private void drawContent(ShrinkContentItem item, GC gc, final int y, final int width) {
		if(item.getVisible() == false){
			return;
		}
		
		final int x = 0;
		final int h = item.getItemHeight();
		String text = item.getText();
		gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		final Color oldBk = gc.getBackground();
		final Color oldFg = gc.getForeground();
		
		final Color foreground = item.getForeground();
		if(item.getMode() == 1){
			Color color1 = colorRegistry.getColor(KTreeConstant.KTreeColor.GREY_FA.getValue());
			Color color2 = colorRegistry.getColor(KTreeConstant.KTreeColor.GREY_E3.getValue());
			gc.setForeground(color1);
			gc.setBackground(color2);
			gc.fillGradientRectangle(x, y, width, h, true);
			
		}else if(foreground!=null && !foreground.isDisposed()){
			final Color oldBK = gc.getBackground();
			gc.setBackground(foreground);
			gc.fillRectangle(x, y, width, h);
			gc.setBackground(oldBK);
		}
		gc.setForeground(oldFg);
		gc.setBackground(oldBk);
		Rectangle rect = new Rectangle(x, y, width, h);
		item.setBounds(rect);
		itemRects.put(rect, item);
		
		int offsetX = 0;
		int offsetY = 0;
		//画图标
		Image icon = item.getIcon();
		offsetX += indentWidth*2;
		offsetX += item.getIndent();//child缩进
		if(icon != null && !icon.isDisposed()){
			Rectangle iconRect = icon.getBounds();
			offsetY = (h - iconRect.height)/2;
			gc.drawImage(icon, offsetX, y+offsetY);
			offsetX += iconRect.width;
		}
		//画文字
		int afterWidth = 0;
		int clipWidth = width - offsetX;
		Color background1 = item.getBackground();
		Color oldColor = gc.getForeground();
		if(background1!=null){
			gc.setForeground(background1);
		}
		if(text != null){
			Point p = gc.textExtent(text);
			String tmpStr = frameUtil.clipText(gc,text,clipWidth-afterWidth);
			offsetY = (h - p.y)/2;
			gc.drawString(tmpStr, offsetX, y+offsetY, true);
			offsetX += p.x;
			gc.setForeground(oldColor);
		}
		//值
		String title = item.getTitle();
		if(title!=null && !"".equals(title)){
			final Color oldForeground = gc.getForeground();
			final Color highlightColor = item.getHighlightColor();
			if(highlightColor!=null && !highlightColor.isDisposed()){
				gc.setForeground(highlightColor);
			}
			gc.drawString(title, offsetX, y+offsetY, true);
			gc.setForeground(oldForeground);
			offsetX += gc.textExtent(title).x;
		}
		//提示
		String hint = item.getHint();
		if(hint!=null && !"".equals(hint)){
			final Color oldForeground = gc.getForeground();
			gc.setForeground(colorRegistry.getColor(KTreeConstant.KTreeColor.BULUE_00.getValue()));
			gc.drawString(hint, offsetX, y+offsetY, true);
			gc.setForeground(oldForeground);
		}
	}
	
	/**
	 * Fallback for other row types. Here a live foreground fill takes precedence, so the hover
	 * gradient shows only on rows without a foreground colour.
	 */
	private void drawItem(KItem item, GC gc, final int y, final int width) {
		final int x = 0;
		final int h = item.getItemHeight();
		String text = item.getText();
		gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		final Color oldBk = gc.getBackground();
		final Color oldFg = gc.getForeground();

		final Color foreground = item.getForeground();
		if(foreground!=null && !foreground.isDisposed()){
			final Color oldBK = gc.getBackground();
			gc.setBackground(foreground);
			gc.fillRectangle(x, y, width, h);
			gc.setBackground(oldBK);
		}else if(item.getMode() == 1){
			Color color1 = colorRegistry.getColor(KTreeConstant.KTreeColor.GREY_FA.getValue());
			Color color2 = colorRegistry.getColor(KTreeConstant.KTreeColor.GREY_E3.getValue());
			gc.setForeground(color1);
			gc.setBackground(color2);
			gc.fillGradientRectangle(x, y, width, h, true);
		}
		gc.setForeground(oldFg);
		gc.setBackground(oldBk);
		Rectangle rect = new Rectangle(x, y, width, h);
		item.setBounds(rect);
		itemRects.put(rect, item);
		
		int offsetX = 0;
		int offsetY = 0;
		//画图标
		Image icon = item.getIcon();
		offsetX += indentWidth*2;
		offsetX += item.getIndent();//child缩进
		if(icon != null && !icon.isDisposed()){
			Rectangle iconRect = icon.getBounds();
			offsetY = (h - iconRect.height)/2;
			gc.drawImage(icon, offsetX, y+offsetY);
			offsetX += iconRect.width;
		}
		//画文字
		int afterWidth = 0;
		int clipWidth = width - offsetX;
		Color background1 = item.getBackground();
		Color oldColor = gc.getForeground();
		if(background1!=null){
			gc.setForeground(background1);
		}
		if(text != null){
			Point p = gc.textExtent(text);
			String tmpStr = frameUtil.clipText(gc,text,clipWidth-afterWidth);
			offsetY = (h - p.y)/2;
			gc.drawString(tmpStr, offsetX, y+offsetY, true);
			offsetX += p.x;
			gc.setForeground(oldColor);
		}
		//值
		String title = item.getTitle();
		if(title!=null && !"".equals(title)){
			final Color oldForeground = gc.getForeground();
			final Color highlightColor = item.getHighlightColor();
			if(highlightColor!=null && !highlightColor.isDisposed()){
				gc.setForeground(highlightColor);
			}
			gc.drawString(title, offsetX, y+offsetY, true);
			gc.setForeground(oldForeground);
			offsetX += gc.textExtent(title).x;
		}
		//提示
		String hint = item.getHint();
		if(hint!=null && !"".equals(hint)){
			final Color oldForeground = gc.getForeground();
			gc.setForeground(colorRegistry.getColor(KTreeConstant.KTreeColor.BULUE_00.getValue()));
			gc.drawString(hint, offsetX, y+offsetY, true);
			gc.setForeground(oldForeground);
		}
	}
}
