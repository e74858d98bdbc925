/*
 * Paints and drives a scrolling SWT tree whose rows are KItem nodes in a Swing
 * DefaultMutableTreeNode hierarchy, drawing each row by hand onto a GC. The mouse and key handlers
 * share selectedItem2: mouseDown records the pressed row, mouseUp fires selection and toggling
 * only when release lands on that same row, and the arrow keys step between rows through navigate.
 * Resting the pointer on a new row starts a 200 ms timer whose runnable shows a visitor tip for
 * KVItem rows. bindVisitor fills a KVItem's text and avatar from a WxVisitorDialogForm before it
 * is painted.
 */
package cn.jalsavel.main.dialoglist.Micro;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.main.dialoglist.KSIconsFrom;
import cn.jalsavel.main.dialoglist.KTree.KCItem;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.dialoglist.KTree.KVItem;
import cn.jalsavel.main.dialoglist.VTree.KTreeConstant;
import cn.jalsavel.main.dialoglist.tree.KSTree;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

public class KSMTree extends KSTree{
	
	/**
	 * Row last seen under the pointer; a change restarts the tip timer.
	 */
	private KItem hoverItem;
	private KSMicroTip microTip;
	private KSMiniAppTip miniAppTip;
	/**
	 * Row that keyboard navigation and the deferred click handlers act on; set by mouseDown,
	 * onItemSelected and onItemToggled, and may be null after a click on empty space.
	 */
	private KItem selectedItem2;
	/**
	 * Null whenever the pointer is not over a row, which makes a pending tip runnable hide the tip
	 * instead of showing it.
	 */
	private Point mousePoint;
	/**
	 * Created once and reused so that timerExec(-1, ...) cancels the very instance that is
	 * pending.
	 */
	private Runnable tipRunnable;
	
	public KSMTree(Composite parent, int style){
		// Vertical scrolling and double buffering are always added to the caller's style bits.
		super(parent, style | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
	}
	
	@Override
	protected void onMenuPress(MouseEvent e, KItem item) {
		// Menu presses are routed to handleItemMouse, which does nothing in this class.
		handleItemMouse(e, item);
	}
	
	@Override
	public void mouseMove(MouseEvent e) {
		try{
			super.mouseMove(e);
			mousePoint = new Point(e.x,e.y);
			KItem item = getItemAt(mousePoint);
			// The arrow cursor is forced except over a KVItem, where the cursor set by the
			// superclass is kept.
			if(item == null || !(item instanceof KVItem)){
				setCursor(swtResources.getCursor(SWT.CURSOR_ARROW));
			}
			// Off any row, both hover state and pointer are cleared and the tip hidden.
			if(item == null) {
				hoverItem = null;
				mousePoint = null;
				if(microTip!=null && !microTip.isDisposed()){
					microTip.setVisible(false);
				}
				return;
			}
			if(hoverItem != item){
				hoverItem = item;
				if(microTip!=null && !microTip.isDisposed()){
					microTip.setVisible(false);
				}
				// Cancelling first keeps a single pending timer; the tip then appears 200 ms after
				// entering the row, at whatever point mousePoint holds by then.
				getDisplay().timerExec(-1, getTipRunnable());
				getDisplay().timerExec(200, getTipRunnable());
			}
		}catch(Exception ex){
			PrintInfoUtil.print(ex);
		}
	}
	
	@Override
	public void mouseExit(MouseEvent e) {
		super.mouseExit(e);
		// Clearing mousePoint makes an already scheduled tip runnable hide the tip rather than
		// show it.
		mousePoint = null;
		hoverItem = null;
		if(microTip!=null && !microTip.isDisposed()){
			microTip.setVisible(false);
		}
	}
	
	@Override
	public void mouseDown(MouseEvent e) {
		final KItem item = getItemAt(new Point(e.x, e.y));
		if(item != selectedItem2){
			selectedItem2 = item;
		}
		if (item instanceof KVItem) {
			KVItem kitem = (KVItem) item;
			// Button and coordinates are copied into an Event so the row can react to where inside
			// it the press fell.
			Event event = new Event();
			event.button = e.button;
			event.x = e.x;
			event.y = e.y;
			kitem.onEvent(event);
		} else if (item instanceof KCItem) {
			KCItem kitem = (KCItem) item;
			Event event = new Event();
			event.button = e.button;
			event.x = e.x;
			event.y = e.y;
			kitem.onEvent(event);
		}
		// Right-button presses skip handleItemMouse.
		if(e.button != 3){
			handleItemMouse(e,selectedItem2);
		}
		// Keyboard focus is taken for every press except on a KCItem.
		if(!(item instanceof KCItem)){
			setFocus();
		}
	}
	
	@Override
	public void mouseUp(MouseEvent e) {
		try{
			KItem item = getItemAt(new Point(e.x, e.y));
			// A press and release on the same row counts as a click; releasing elsewhere does
			// nothing.
			if (selectedItem2 == null || !(item == selectedItem2)) {
				return;
			}
			contentHeight = 0;
			int button =  e.button;;
			// The right button acts only on KVItem and KCItem rows; any other button acts on every
			// row type.
			if (button==3 && (selectedItem2 instanceof KVItem || selectedItem2 instanceof KCItem)) {
				Runnable runnable = new Runnable(){
					public void run(){
						onItemSelected(selectedItem2);
						onItemToggled(selectedItem2, !selectedItem2.isSelected());
					}
				};
				// Deferred with asyncExec, so the runnable reads selectedItem2 when it runs, not
				// when the release happened.
				getDisplay().asyncExec(runnable);
			} else if (button!=3) {
				Runnable runnable = new Runnable(){
					public void run(){
						onItemSelected(selectedItem2);
						onItemToggled(selectedItem2, !selectedItem2.isSelected());
					}
				};
				getDisplay().asyncExec(runnable);
			}
		}catch(Exception ex){
			PrintInfoUtil.print(ex);
		}
	}
	
	public void  handleKeyEvent(Event event){
		int keyCode = event.keyCode;
		// Ctrl+Alt combinations are swallowed
		if(event.stateMask == 327680){
			event.doit =false;
		} else if (keyCode == SWT.ARROW_LEFT && selectedItem2 != null 
				&& !(selectedItem2 instanceof KVItem) &&!(selectedItem2 instanceof KCItem)) {
			if (selectedItem2.isSelected()) {
				onItemToggled(selectedItem2, false);
			}
		} else if (keyCode == SWT.ARROW_RIGHT&& selectedItem2 != null 
				&& !(selectedItem2 instanceof KVItem) &&!(selectedItem2 instanceof KCItem)) {
			if (!selectedItem2.isSelected()) {
				onItemToggled(selectedItem2, true);
			}
		} else {
			// Every other key goes to navigate, which reacts only to the up and down arrows.
			navigate(keyCode);
		}
	}
	
	@Override
	public int paintNode(DefaultMutableTreeNode node, GC gc, int y) {
		if (node == null) {
			return y;
		}
		if(node.getChildCount() < 1){
			return y;
		}
		Rectangle r = getClientArea();
		int w = r.width;
		int h = r.height;
		for (int i = 0; i < node.getChildCount() && node.getChildCount() > 0; i++) {
			DefaultMutableTreeNode obj = (DefaultMutableTreeNode) node.getChildAt(i);
			if(obj instanceof KItem){
				KItem item = (KItem) obj;
				int itemHeight = item.getItemHeight();
				boolean isVisible = true;
				// Screen position of the row; for example y 120 with scrollY 100 gives itemY 20.
				int itemY = y - scrollY;
				if (y < scrollY || itemY >= h) {
					isVisible = false;
				}
				// When a row's top lies within the height of the row before it, that earlier row
				// (or its collapsed parent) is painted above at a negative y; with itemY 10 and a
				// 30 pixel predecessor it is drawn at -20, so its lower 10 pixels show.
				if (itemY < h && itemY > 0) {
					KItem next = (KItem) item.getPreviousNode();
					KItem nextItem = next.getParentItem();
					KItem chItem = null;
					if (nextItem != null && !nextItem.isSelected()) {
						chItem = nextItem;
					} else {
						chItem = next;
					}
					int chItemHeight = chItem.getItemHeight();
					if (itemY < chItemHeight) {
						int chItemY = itemY - chItemHeight;
						if (chItem instanceof KVItem) {
							drawValueItem((KVItem)chItem, gc,chItemY, w);
						}else if(chItem instanceof KCItem){
							drawCategoryItem((KCItem)chItem, gc,chItemY, w);
						} else {
							drawItem(chItem, gc, chItemY, w);
						}
					}
				}
				KItem parentItem = item.getParentItem();
				// Rows under a collapsed parent, or off screen, are not drawn here.
				if ((parentItem != null && !parentItem.isSelected()) || !isVisible) {
					// Once such a row lies more than one row height below the top, the walk of
					// this level stops.
					if (itemY > itemHeight) {
						return y;
					}
					// Rows scrolled above the view whose parent is expanded still add their height
					// and recurse, so later rows get correct offsets; collapsed children add no
					// height.
					if (parentItem == null || parentItem.isSelected()) {
						y = paintNode(obj, gc, y + itemHeight);
					}
					// Bounds are cleared for rows that were not drawn.
					item.setBounds(null);
					continue;
				}
				if(item instanceof KVItem){
					drawValueItem((KVItem)item, gc,itemY, w);
				} else if(item instanceof KCItem){
					drawCategoryItem((KCItem)item, gc,itemY, w);
				} else{
					drawItem(item, gc, itemY, w);
				}
				// Children start one row height below this row.
				y = paintNode(obj, gc, y + itemHeight);
			}
		}
		return y;
	}
	
	private void drawItem(KItem item, GC gc, int y, int w) {
		int x = 0;
		int itemHeight = item.getItemHeight();
		gc.setFont(swtResources.getFont(FontResources.f9, 0));
		
		String text4 = item.getText();
		Color background = gc.getBackground();
		Color foreground = gc.getForeground();
		// The item's foreground colour serves as a solid row fill; without it a grey gradient with
		// a top rule is drawn.
		Color bg = item.getForeground();
		if (bg != null && !bg.isDisposed()) {
			Color bbg = gc.getBackground();
			gc.setBackground(bg);
			gc.fillRectangle(x, y, w, itemHeight);
			gc.setBackground(bbg);
		} else {
			Color color1 = colorRegistry.getColor(KTreeConstant.KTreeColor.GREY_F8.getValue());
			Color color2 = colorRegistry.getColor(KTreeConstant.KTreeColor.GREY_E8.getValue());
			gc.setForeground(color1);
			gc.setBackground(color2);
			gc.fillGradientRectangle(x, y, w, itemHeight, true);
			Color color3 = colorRegistry.getColor(KTreeConstant.KTreeColor.GREY_DF.getValue());
			gc.setForeground(color3);
			gc.drawLine(x, y, x + w, y);
			KItem lastItem = (KItem) rootNode.getLastChild();
			// A bottom rule is added for the root's last child and for an expanded row that has
			// children.
			if (lastItem == item || (item.isSelected() && item.getChildCount() > 0)) {
				gc.setForeground(color3);
				gc.drawLine(x, y + itemHeight - 1, x + w, y + itemHeight - 1);
			}
		}
		gc.setForeground(foreground);
		gc.setBackground(background);
		Rectangle rect = new Rectangle(x, y, w, itemHeight);
		item.setBounds(rect);
		// itemRects maps each drawn rectangle back to its row.
		itemRects.put(rect,item);
		
		// Group rows are indented by two indent widths plus the item's own indent.
		int hx = 2 * indentWidth + item.getIndent(); 
		int hy = 0;
		Image img = item.getImage();
		if (img != null&&!img.isDisposed()) {// 头像
			Rectangle r = img.getBounds();
			hy = (itemHeight - r.height) / 2;
			gc.drawImage(img, hx, y + hy);
			hx += r.width + indentWidth;
		}
		int availableWidth = w - hx;

		Color bg2 = item.getBackground();
		Color fg = gc.getForeground();
		// The item's background colour is used as the text colour.
		if (bg2 != null) {
			gc.setForeground(bg2);
		}
		if(text4!=null){
			Font tf = gc.getFont();
			gc.setFont(swtResources.getFont(FontResources.f10, 0));
			Point size = gc.textExtent(text4);
			String visText = frameUtil.shortenText(gc, text4, availableWidth);
			hy = (itemHeight - size.y) / 2;
			gc.drawString(visText, hx, y + hy, true);
			// hx advances by the full text width even when a shortened string was drawn; title and
			// hint follow on the same vertical offset.
			hx += size.x;
			gc.setFont(tf);
			gc.setForeground(fg);
		}
		String title = item.getTitle();
		if (title != null && !"".equals(title)) {
			Color highlightColor = gc.getForeground();
			Color fgColor = item.getHighlightColor();
			if (fgColor != null && !fgColor.isDisposed()) {
				gc.setForeground(fgColor);
			}
			gc.drawString(title, hx, y + hy,true);
			gc.setForeground(highlightColor);
			Point titleSize = gc.textExtent(title);
			hx += titleSize.x;
		}
		String hostUnit = item.getHint();
		if (hostUnit != null && !"".equals(hostUnit)) {
			Color cc = gc.getForeground();
			gc.setForeground(colorRegistry.getColor(KTreeConstant.KTreeColor.BULUE_00.getValue()));
			gc.drawString(hostUnit, hx, y + hy,true);
			gc.setForeground(cc);
		}
	}
	
	/**
	 * Draws nothing, so KCItem rows keep their height in paintNode but get no bounds from this
	 * class.
	 */
	private void drawCategoryItem(KCItem item, GC gc, int y, int w) {
	}
	
	private void drawValueItem(KVItem item, GC gc, int y, int w){
		int x = 0;
		int itemHeight = item.getItemHeight();
		String id = item.getText();
		gc.setFont(swtResources.getFont(FontResources.f9, 0));
		Color background = gc.getBackground();
		Color foreground = gc.getForeground();
		Color bg = item.getForeground();
		if (bg != null && !bg.isDisposed()) {
			Color bbg = gc.getBackground();
			gc.setBackground(bg);
			gc.fillRectangle(x, y, w, itemHeight);
			gc.setBackground(bbg);
		} 
		gc.setForeground(foreground);
		gc.setBackground(background);
		Rectangle rect = new Rectangle(x, y, w, itemHeight);
		item.setBounds(rect);
		itemRects.put(rect,item);
		boolean pressed = item.isPressed();
		//==========================头像===============================
		int hx = indentWidth + item.getIndent();
		int hy = 0;
		Image img = item.getImage();
		if (img != null && !img.isDisposed()) {
			Rectangle r = img.getBounds();
			hy = (itemHeight - r.height) / 2;
			Rectangle headRect = new Rectangle(hx, y+hy, r.width, r.height);
			item.setCellBounds(headRect);
			gc.drawImage(img, hx, y + hy);
			Color selectColor = gc.getForeground();
			Rectangle headRect2 = new Rectangle(hx-1,y+hy-1, headRect.width+2, headRect.height+2);
			frameUtil.drawBorder(gc, headRect2);
			gc.setForeground(selectColor);
			hx += r.width + indentWidth;
			
			// The percent label is centred over the avatar: with avatar left 20, width 26,
			// indentWidth 5 and text width 10, hx is 51 and the label x is 51 - 18 - 5 = 28, which
			// is 20 + (26 - 10) / 2. A value of -1 shows nothing.
			int stars = item.getPercent();
			String starStr = String.valueOf(stars)+"%";
			if(stars == -1){
				starStr = "";
			}
			if(pressed){
				if (starStr != null && !"".equals(starStr)) {
					Font tf = gc.getFont();
					gc.setFont(swtResources.getFont(FontResources.f11, 0));
					Point size = gc.textExtent(starStr);
					hy = (itemHeight - size.y) / 2;
					gc.drawString(starStr, hx-((r.width+size.x)/2) -indentWidth, y+hy,true);
					gc.setFont(tf);
				}
			} else{
				if (starStr != null && !"".equals(starStr)) {
					Point size = gc.textExtent(starStr);
					hy = (itemHeight - size.y) / 2;
					gc.drawString(starStr, hx-((r.width+size.x)/2) -indentWidth, y+hy,true);
				}
			}
		}
		List<KSIconsFrom> iconsList = item.getAttachments();
		// Pressed rows use a two-line layout: the name in the larger font, then title and hint
		// beneath.
		if(pressed){
			int hy2 =  y;
			Color fg = item.getTextColor();
			if (fg != null && !fg.isDisposed()) {
				gc.setForeground(fg);
			} 
			int availableWidth2 = w-hx;
			Font tf2 = gc.getFont();
			// The extent of an empty string gives the line height of the current font, used to
			// centre the two lines together.
			Point sz = gc.textExtent("");
			gc.setFont(swtResources.getFont(FontResources.f11, 0));
			String id1= frameUtil.shortenText(gc, id, availableWidth2);
			Point info1 = gc.textExtent(id1);
			int hx2 = hx;
			int hy3 = hy2 + (itemHeight - info1.y-sz.y)/2-2;
			Point present = gc.textExtent(id1);
			gc.drawString(id1, hx2, hy3,true);
			item.setHitBounds(new Rectangle(hx2,hy3,info1.x,info1.y));
			gc.setFont(tf2);
			// second line
			hx2 = hy3 +present.y+3;
			String title = item.getTitle();
			Point info2 = null;
			if (title != null && !"".equals(title)) {
				Color fgStar = item.getHighlightColor();
				if (fgStar != null&&!fgStar.isDisposed()) {
					gc.setForeground(fgStar);
				}
				gc.drawString(title, hx, hx2,true);
				gc.setForeground(foreground);
				info2 = gc.textExtent(title);
			}else{
				info2 = gc.textExtent("");
			}
			// The hint starts one indent width after the title and is shortened to the remaining
			// width.
			int hx3 = hx+info2.x+indentWidth;
			String hint = item.getHint();
			if (hint != null && !"".equals(hint)) {
				gc.setForeground(swtResources.getColor(R.color_gray6));
				String hintStr = frameUtil.shortenText(gc, hint, w-hx3);
				gc.drawString(hintStr, hx3, hx2,true);
			}
			gc.setForeground(foreground);
			//==========================分隔线===============================
			int screen_y = y + itemHeight-1;
			int sep_y = screen_y;
			// The separator is drawn as one-pixel dots 4 pixels apart along the row's last line.
			int lineNum = w >> 1;
			for (int j = 0; j < lineNum; j++) {
				gc.drawLine(j << 2, sep_y, j << 2, sep_y);
			}
		}else{
			// Unpressed rows use one line: attachment icons, then the name, with the clock and
			// time right-aligned.
			int hy2 =  y;
			
			if(iconsList != null){
				// Icons sit in 16 by 16 slots centred vertically; a null drawn rectangle leaves
				// the slot position unchanged.
				int hyIcon = (itemHeight-16)/2;
				Rectangle pRect = new Rectangle(hx, hy2+hyIcon, 16, 16);//area
				for (KSIconsFrom icon : iconsList) {
					String iconPath = icon.getIconPath();
					boolean isSourceImg = NumberUtils.isEqualsInt(7, icon.getIconType());//是否是resources图片	
					Rectangle imgRect = null;
					if(isSourceImg){
						imgRect = swtResources.drawSourceImage(gc, pRect, iconPath);
					}else{
						imgRect = swtResources.drawImage(gc, pRect, iconPath);
					}
					icon.setIconBounds(imgRect);
					if(imgRect == null) continue;
					pRect.x += imgRect.width; 
					hx = pRect.x;
					// The strip stops once the next icon would pass the right edge.
					if(hx > w - imgRect.width){
						break;
					}
				}
				hx += indentWidth;
			}
			
			//==========================时间===============================
			Image timeImg = swtResources.getImage(R.DL_clock);
			Point size2 = null;
			int wEditPic = 0;
			int wTime = 0;
			if (timeImg != null && !timeImg.isDisposed()) {
				String time = item.getTimeText();
				Rectangle info2 = timeImg.getBounds();
				if (time != null && !"".equals(time)) {
					size2 = gc.textExtent(time);
					int fty2 = (itemHeight - size2.y)/2;
					// Clock and time are placed so the text ends near the right edge, leaving
					// about two indent widths of margin.
					int offx = w - info2.width - 2*indentWidth -size2.x;
					gc.drawImage(timeImg,offx, y+fty2);
					gc.drawString(time, offx + info2.width+5, y+fty2,true);
				}
				if(size2!=null){
					// wEditPic is the width left for the name between the icons and the time.
					wTime = info2.width + 2*indentWidth+size2.x;
					wEditPic = w - hx - wTime - 0; 
				}else{
					wEditPic = w - hx;
				}
			}
			String title2 = frameUtil.shortenText(gc, id, wEditPic);
			Color oldForeground = gc.getForeground();
			Color fgColor = item.getTextColor();
			if (fgColor != null && !fgColor.isDisposed()) {
				gc.setForeground(fgColor);
			}
			int hy4 = (itemHeight - gc.textExtent(title2).y)/2;
			gc.drawString(title2, hx, hy2+hy4,true);
			Point idInfo = gc.textExtent(title2);
			// Hit bounds cover only the drawn name text.
			item.setHitBounds(new Rectangle(hx,hy2+hy4,idInfo.x,idInfo.y));
			gc.setForeground(oldForeground);
		}
	}
	
	@Override
	public void onItemChanged(KItem item) {
		if (item == null) {
			return;
		}
		// Only rows drawn in the last paint have bounds, so others are not repainted; the row is
		// redrawn at its last y with a temporary GC that is then disposed.
		Rectangle rect = item.getBounds();
		if (rect != null) {
			int y = rect.y;
			int w = rect.width;
			GC gc = new GC(this);
			if(item instanceof KVItem){
				drawValueItem((KVItem)item, gc,y, w);
			} else if(item instanceof KCItem){
				drawCategoryItem((KCItem)item, gc,y, w);
			} else{
				drawItem(item, gc, y, w);
			}
			gc.dispose();
			gc = null;
		}
	}
	
	public void handleItemMouse(MouseEvent e,KItem item){
		
	}
	
	@Override
	public void onItemToggled(KItem item,boolean toggled){
		if (item == null) {
			return;
		}
		// selectedItem2 is updated even when the state does not change.
		boolean isSelected = item.isSelected();
		selectedItem2 = item;
		if (isSelected != toggled) {
			boolean toggle = toggled;
			// KVItem rows never expand or collapse; for other rows the image is swapped to show
			// the new state, the scroll range updated and the whole tree redrawn because rows
			// below move.
			if(!(item instanceof KVItem)) {
				if (toggle) {
					item.setImage(swtResources.getImage(R.DL_NEX));
				} else {
					item.setImage(swtResources.getImage(R.DL_NPX));
				}
				item.setSelected(toggle);
				updateScroll();
				redraw();
			}
		}
	}
	
	@Override
	public void navigate(int direction) {
		if (selectedItem2 == null) {
			return;
		}
		// The scroll target starts at the current offset and moves by one row height.
		int y = 0;
		y = scrollY;
		KItem item = null;
		DefaultMutableTreeNode node = null;
		if (direction==SWT.ARROW_DOWN) {
			KItem parent = selectedItem2.getParentItem();
			KItem selectedParent = null;
			if (parent == null) {
				selectedParent = selectedItem2;
			} else {
				selectedParent = parent;
			}
			// Inside an expanded group the step goes to the next node depth first, entering
			// children; in a collapsed one it jumps to the next sibling.
			if (selectedParent.isSelected()) {
				node = selectedItem2.getNextNode();
			} else {
				node = selectedItem2.getNextSibling();
			}
			if (node != null && node instanceof KItem) {
				item = (KItem) node;
				int itemHeight = item.getItemHeight();
				y = scrollY + itemHeight;
				// KVItem rows are toggled on arrival, which for them only updates selectedItem2.
				if (item instanceof KVItem) {
					onItemToggled(item, !item.isSelected());
				}
				onItemSelected(item);
			}
		} else if (direction==SWT.ARROW_UP) {
			node = selectedItem2.getPreviousNode();
			if(node==null || "null".equals(node)){
				return;
			}
			if (node instanceof KItem) {
				KItem parentItem = ((KItem) node).getParentItem();
				// If the previous node lies inside a collapsed group, the previous sibling is
				// taken instead.
				if (parentItem != null && !parentItem.isSelected()) {
					node = selectedItem2.getPreviousSibling();
				}
			}
			if (node != null && node instanceof KItem) {
				item = (KItem) node;
				int itemHeight = item.getItemHeight();
				y = scrollY - itemHeight;
				// Scroll is clamped to 0 when it would fall below one row height; for example
				// scrollY 40 and height 30 give 10, which becomes 0.
				if (y < itemHeight || y < 0) {
					y = 0;
				}
				if (item instanceof KVItem) {
					onItemToggled(item, !item.isSelected());
				}
				onItemSelected(item);
			}
		}
		// The view scrolls only when the target differs from the current offset.
		if (y >= 0 && y != scrollY) {
			updateVerticalScroll(y,true);
		}
	}
	
	public void bindVisitor(KVItem node,WxVisitorDialogForm visitor,KSMicroCtrl microCtrl){
		// Uses a default 26 by 26 avatar size.
		bindVisitor(node, visitor, microCtrl,new Rectangle(0,0, 26,26));
	}
	
	public void bindVisitor(KVItem node,WxVisitorDialogForm visitor,KSMicroCtrl microCtrl,Rectangle iconRect){
		node.setIndent(10);
		String realName = visitor.getRealName();
		String title2 = null;
		// Text becomes "realName(nick)" when a real name exists, otherwise the nickname alone.
		if(KSUtil.isNotEmpty(realName)){
			title2 = realName+"("+KSUtil.getString(visitor.getWxNick())+")";
		}else{
			title2 = KSUtil.getString(visitor.getWxNick());
		}
		node.setText(KSUtil.getString(title2));
		node.setRowIndex(-1);
		String iconUrl = visitor.getWxIcon();
		Image iconImg = null;
		// Account type 3 always gets the bundled microImg_miniapp45 image; other visitors get a
		// cached image from their icon URL keyed by company id, falling back to microImg_test46
		// when none is available or it is disposed.
		if(NumberUtils.isEqualsInt(visitor.getAccountType(), 3)){
			Image _iconImg = swtResources.getImage(R.microImg_miniapp45);
			iconImg = frameUtil.scaleImage(_iconImg, R.microImg_miniapp45,iconRect.width,iconRect.height);
		}else{
			if(KSUtil.isNotEmpty(iconUrl)){
				Integer compId = microCtrl.myInfo().getBaseCompId();
				iconImg = frameUtil.getCachedTreeImage(node, iconUrl, compId,iconRect.width,iconRect.height);
			}
			if(iconImg == null || iconImg.isDisposed()){
				Image _iconImg = swtResources.getImage(R.microImg_test46);
				iconImg = frameUtil.scaleImage(_iconImg,R.microImg_test46,iconRect.width,iconRect.height);
			}
		}
		node.setImage(iconImg);
	}
	
	@Override
	public void onItemSelected(KItem item) {
		selectedItem2 = item;
	}
	
	private Runnable getTipRunnable() {
		// The runnable shows the tip at the pointer position current when the timer fires, or
		// hides it if the pointer has left.
		if (tipRunnable == null) {
			tipRunnable = new Runnable() {
				public void run() {
					try{
						if (mousePoint != null) {
							showTipAt(mousePoint);
						} else {
							if(microTip!=null && !microTip.isDisposed()){
								microTip.setVisible(false);
							}
						}
					}catch(Exception ex){
						PrintInfoUtil.print(ex);
					}
				}
			};
		}
		return tipRunnable;
	}
	
	public void showTipAt(Point point) {
		KItem item = getItemAt(point);
		if (item instanceof KVItem) {
			// While the config flag a_mose_t is true, the pending timer is cancelled and no tip is
			// shown.
			boolean isshowing = myDao.getBooleanConfigValue("a_mose_t");
			if(isshowing){
				getDisplay().timerExec(-1, getTipRunnable());
				return;
			}
			// Tip popups are created lazily and recreated after disposal; only microTip is filled
			// here.
			if(microTip==null || microTip.isDisposed()){
				microTip = new KSMicroTip(this, getShell(), 524292);
				microTip.init();
			}
			if(miniAppTip==null || miniAppTip.isDisposed()){
				miniAppTip = new KSMiniAppTip(this, getShell(), 524288);
				miniAppTip.init();
			}
			Rectangle bounds = item.getBounds();
			// The tip is anchored at the row's top-right corner in display coordinates.
			Point parentLocation = toDisplay(bounds.x+bounds.width,bounds.y);
			Object appData = item.getUserObject();
			if(appData instanceof WxVisitorDialogForm){
				microTip.showVisitorInfo((WxVisitorDialogForm)appData, parentLocation, bounds);
			}
			Display display = getDisplay();
			// Focus returns to the tree only when its shell is the active one.
			if(getShell().equals(display.getActiveShell())){
				setFocus();
			}
		}else{
			if(microTip!=null && !microTip.isDisposed()){
				microTip.setVisible(false);
			}
		}
	}
}
