/*
 * Custom-paints an SWT tree of recent contacts and handles its mouse input. paintNode walks the
 * Swing node model recursively and draws each KLastItem row with drawLastItem. drawLastItem draws
 * the avatar, name, last message, right-hand time or source text, unread badge and a three-frame
 * thumbnail. Mouse handlers share hoverItem2, selectedItem, selectedItem6 and the base class's
 * mousePos. They set row highlight colours and thumbnail frames, select on a press and release
 * over the same row, and show one of five tip shells, chosen by the row's form type, after a
 * delay. redraw is throttled so bursts of events repaint at most about once per 112 ms.
 */
package cn.jalsavel.main.dialoglist.KTree;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.micro.KSMicroImageUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.main.dialoglist.KSIconsFrom;
import cn.jalsavel.main.dialoglist.KSSDKTip;
import cn.jalsavel.main.dialoglist.KSVistorTip;
import cn.jalsavel.main.dialoglist.Micro.KSDouyinTip;
import cn.jalsavel.main.dialoglist.Micro.KSMicroTip;
import cn.jalsavel.main.dialoglist.Micro.KSMiniAppTip;
import cn.jalsavel.main.dialoglist.VTree.KTreeConstant;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class KSRecentContactTree extends KTree{

	protected static Timer timer;
	/**
	 * Rows at this height never trigger the partial repaint of a taller previous row in paintNode.
	 */
	protected int defaultItemHeight = 24;
	private KSVistorTip visitorTip2;
	private KItem hoverItem2;
	private KSMicroTip microTip2;
	private KSSDKTip sdkTip2;
	private KSMiniAppTip miniAppTip2;
	private KSDouyinTip douyinTip2;
	/**
	 * Set by mouseDown and cleared by mouseUp, so a release only acts when this tree also received
	 * the press.
	 */
	private boolean pressed = false;
	/**
	 * Last record id seen by getSelectedRecId; it keeps its old value when the selection is
	 * cleared.
	 */
	protected Long lastRecId;
	/**
	 * Built once by getHideTipTask2 and reused, so timerExec(-1, ...) cancels the same instance
	 * that was scheduled.
	 */
	private Runnable hideTipTask2;
	/**
	 * Null until the first redraw, which then paints at once.
	 */
	private Long lastRedrawTime2;
	/**
	 * True while no delayed redraw is queued; redraw sets it false when it schedules one.
	 */
	private boolean redrawPending2 = true;

	public KSRecentContactTree(final Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * 绘制当前node
	 * @param node
	 * @param gc
	 * @param y
	 * @return
	 */
	@Override
	protected int paintNode(DefaultMutableTreeNode node, GC gc,
			int y) {
		// y is the virtual top of the next row before scrolling; the return value is the virtual y
		// after this subtree, so callers chain it into the next sibling.
		if(node == null) return y;
		if(node.getChildCount() < 1) return y;
		Rectangle ca = getClientArea();
		int clientAreaWidth = ca.width;
		int clientAreaHeight = ca.height;
		for(int i=0;i<node.getChildCount();i++){
			if(!(node.getChildCount() > 0)) return y;
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
			if(!(child instanceof KItem)) continue;
			try{
				KItem childItem = (KItem)child;
				int itemHeight = childItem.getItemHeight();
				// Viewport-relative top of the row; shouldDraw is true only when the row starts at
				// or below the scroll offset and above the bottom edge.
				int absY = y - scrollY;
				boolean shouldDraw = y >= scrollY && absY < clientAreaHeight;

				KItem finalPreNode = null;
				// A row that starts inside the viewport may sit below a taller previous row whose
				// top is scrolled off. That row is painted again at a negative y so its lower part
				// stays visible. If the previous node's parent is collapsed, the parent is painted
				// instead.
				if(absY < clientAreaHeight && absY > 0 && childItem.getPreviousNode() instanceof KItem){
					KItem preNode = (KItem)childItem.getPreviousNode();
					KItem parent = preNode.getParentItem();
					if(parent != null && !parent.isSelected()){
						finalPreNode = parent;
					}else{
						finalPreNode = preNode;
					}
					int preItemHeight = finalPreNode.getItemHeight();
					// Only rows whose height differs from the default need this. Example: a
					// previous row 60 high and absY 20 gives finalY -40, showing its bottom 20
					// pixels.
					if(absY < preItemHeight && preItemHeight != defaultItemHeight)
					{
						int finalY = absY - preItemHeight;
						if(finalPreNode instanceof KLastItem)
							drawLastItem((KLastItem)finalPreNode, gc, finalY, clientAreaWidth);
						else paintItem(finalPreNode, gc, finalY, clientAreaWidth);
					}
				}

				KItem parentItem = childItem.getParentItem();
				// Parsed as (parent collapsed) or (row not visible). isSelected acts as the
				// expanded flag, as onItemToggled shows.
				if(parentItem != null && !parentItem.isSelected() || !shouldDraw){
					// The row is below the viewport, so this level stops and returns without
					// walking later siblings.
					if (absY > itemHeight) {
						return y;
					} else {
						// Children of a collapsed parent add no height. Visible-parent rows above
						// the viewport still advance y so later rows land at the right place.
						if(parentItem == null || parentItem.isSelected()) {
							y += itemHeight;
							y = paintNode((DefaultMutableTreeNode)child, gc, y);
						}
						// Rows not painted lose their bounds, so onItemChanged skips them.
						childItem.setBounds(null);
						continue;
					}
				}

				// draw item
				if(childItem instanceof KLastItem) drawLastItem((KLastItem)childItem, gc, absY, clientAreaWidth);
				else paintItem(childItem, gc, absY, clientAreaWidth);

				y += itemHeight;
				// Children follow their parent row directly, so recursion paints depth-first in
				// display order.
				y = paintNode((DefaultMutableTreeNode)child, gc, y);
			}catch(Exception e){
				// A failure on one row is logged and the loop moves to the next sibling.
				PrintInfoUtil.print("paintControl", e);
			}
		}
		return y;
	}
	/**
	 * 重绘
	 * @param item
	 */
	public void refreshItem(final KItem item)
	{
		// asyncExec queues the repaint on the display's UI thread, so this can be called from
		// other threads.
		if (!this.isDisposed())
			this.getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					try
					{
						onItemChanged(item);
					}
					catch (Exception e)
					{
						PrintInfoUtil.print(e);
					}
				}
			});
	}

	@Override
	public void onItemChanged(KItem item){
		if(item == null) return;
		// Uses the bounds saved by the last full paint; null bounds mean the row was off-screen or
		// hidden, and nothing is drawn.
		Rectangle itemBounds = item.getBounds();
		if(itemBounds == null) return;
		int itemY = itemBounds.y;
		int itemWidth = itemBounds.width;
		// Paints straight onto the control with a short-lived GC instead of a full redraw. Only
		// KLastItem rows are drawn; the GC is disposed in every case.
		GC gc = new GC(this);
		if(item instanceof KLastItem) drawLastItem((KLastItem)item, gc, itemY, itemWidth);
		gc.dispose();
		gc = null;
	}

	/**
	 * Draws one contact row at viewport y. Space is taken left to right by advancing iconCursorX:
	 * indent, channel image or item icon, 40px source avatar, then small icons. Text placed on the
	 * right narrows the name width.
	 */
	private void drawLastItem(KLastItem item, GC gc, int y, int clientAreaWidth)
	{
		BaseVisitorInfoForm userForm = null;
		try{
			userForm = (BaseVisitorInfoForm)(item.getUserObject());
			int areaWidth = clientAreaWidth;
			int iconX = 0;
			int itemHeight = item.getItemHeight();
			gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
			String visitor = item.getText();
			Color oldBg = gc.getBackground();
			Color oldFg = gc.getForeground();
			// The item's foreground colour is used as the row fill. mouseMove sets it for hover,
			// onItemSelected for selection, and clearHover clears it.
			Color fg = item.getForeground();
			if (fg != null && !fg.isDisposed())
			{
				Color bg = gc.getBackground();
				gc.setBackground(fg);
				gc.fillRectangle(iconX, y, areaWidth, itemHeight);
				gc.setBackground(bg);
			}
			gc.setForeground(oldFg);
			gc.setBackground(oldBg);

			Rectangle itemF = new Rectangle(iconX, y, areaWidth, itemHeight);
			item.setBounds(itemF);
			// Records the painted rectangle against the item in itemRects, alongside the item's
			// own bounds.
			itemRects.put(itemF, item);
			int iconCursorX = iconX + item.getIndent();

			int iconY = 0;
			int iconMargin = 10;
			Image icon = item.getImage();
			Object obj = item.getUserObject();
			if (obj instanceof WxVisitorDialogForm)
			{
				String gcFrom = (String) item.getName();
				boolean isDrawGcFrom = false;
				// The channel image is drawn only when KSMicroImageUtil knows the item name as a
				// gcFrom value; otherwise the item icon is used.
				if (KSMicroImageUtil.getInstance().getGcFrom(gcFrom) != null && gcFrom != null && !"".equals(gcFrom))
				{
					isDrawGcFrom = true;
				}
				if (isDrawGcFrom) //渠道
				{
					// The channel image is given a 45px-wide box. The cursor advances by the width
					// actually drawn plus indentWidth, and a white border is drawn one pixel
					// outside it.
					Rectangle itemBounds = new Rectangle(iconCursorX, iconY + y, 45, itemHeight);
					Rectangle rect = KSMicroImageUtil.getInstance().drawImage3(gc, itemBounds, gcFrom);
					// draw frame
					if (rect != null)
					{
						iconCursorX += rect.width + indentWidth;
						Rectangle frameRect = new Rectangle(rect.x - 1, rect.y - 1, rect.width + 2, rect.height + 2);
						frameUtil.drawWhiteBorder(gc, frameRect);
					}
					gc.setForeground(oldFg);
				}
				else if (icon != null && !icon.isDisposed())
				{
					Rectangle r = icon.getBounds();
					gc.drawImage(icon, iconCursorX, y + (itemHeight - r.height)/2);
					gc.setForeground(oldFg);
					iconCursorX += r.width + indentWidth;
				}
			}
			else
			{
				if (icon != null && !icon.isDisposed())
				{
					Rectangle r = icon.getBounds();
					// Top offset that centres the icon vertically. Example: a 60-high row with a
					// 32-high icon gives 14.
					int iconHeight = (itemHeight - r.height) / 2;
					gc.drawImage(icon, iconCursorX, y + iconHeight);
					// Within this branch the frame is drawn only for SdkTdVisitorInfoForm objects.
					if (obj instanceof WxVisitorDialogForm || obj instanceof SdkTdVisitorInfoForm)
					{
						Rectangle frameRect = new Rectangle(iconCursorX + r.x - 1, y + iconHeight - 1, r.width + 2, r.height + 2);
						frameUtil.drawWhiteBorder(gc, frameRect);
						gc.setForeground(oldFg);
					}
					iconCursorX += r.width + iconMargin;
				}
			}
			try
			{
				KSIconsFrom froms = (KSIconsFrom) item.getSource();
				if (froms != null)
				{
					int iconSize = 40;
					// Vertically centres the 40px avatar: a 60-high row gives iY 10.
					int iY = (itemHeight - iconSize) / 2;
					Rectangle rect = new Rectangle(iconCursorX, y + iY, iconSize, iconSize);
					String iconKey = froms.getIconKey();
					Rectangle r = null;
					// Source type 7 is drawn through drawSourceImage; every other type goes
					// through drawImage.
					if (NumberUtils.isEqualsInt(7, froms.getSourceType()))
					{
						r = swtResources.drawSourceImage(gc, rect, iconKey);
					}
					else
					{
						r = swtResources.drawImage(gc, rect, iconKey);
					}
					if (r == null)
					{
						// When the keyed image can't be drawn, the default source image is used.
						// "Ash" is appended to the key when the visitor status is not 1.
						String curStatus = "";
						if(!NumberUtils.isEqualsInt(userForm.getBaseCurStatus(), 1))
							curStatus = "Ash";
						iconKey = R.lastSource_default + curStatus;
						r = swtResources.drawImage(gc, rect, iconKey);
					}
					iconCursorX += r.width + 8;
				}
			}
			catch (Exception e)
			{
				PrintInfoUtil.print("最近联系人，画访客头像", e);
			}
			int cursorX = iconCursorX;
			List<KSIconsFrom> icons = item.getIcons();
			if(icons != null)
			{
				// Small icons start 10px below the row top. The zero width and height are passed
				// as is, and x advances by each drawn width plus 2.
				Rectangle itemBounds = new Rectangle(cursorX, y + iconMargin, 0, 0);
				int index = 0;
				for(KSIconsFrom ico : icons)
				{
					String key = ico.getIconKey();
					Rectangle r = swtResources.drawImage(gc, itemBounds, key);
					ico.setBounds(r);
					// Icons that fail to draw keep null bounds and don't count toward the limit.
					if(r == null) continue;
					itemBounds.x += r.width + 2;
					cursorX = itemBounds.x;
					// Stops once the next icon would pass the right edge or after the fourth drawn
					// icon, because index reaches 3 only after three icons.
					if (cursorX > clientAreaWidth - r.width || index >= 3)
					{
						break;
					}
					index += 1;
				}
				cursorX += 1;
			}

			String sourceName = item.getSourceName();
			String newTime = item.getTime();

			int textTop = 10;
			int offset = 7;
			// Source name takes precedence over the time. Either is right-aligned 7px from the
			// edge at y+12.
			if(sourceName != null)
			{
				gc.setForeground(colorRegistry.getColor(KTreeConstant.KTreeColor.GREY_9B.getValue()));
				Point po = gc.textExtent(sourceName);
				gc.drawString(sourceName, clientAreaWidth - (offset + po .x), y + 12, true);
			}
			else if(newTime != null)
			{
				Point p = gc.textExtent(newTime);
				gc.drawString(newTime, clientAreaWidth - (offset + p.x), y + 12, true);
			}

			int unread = item.getSortIndex();
			// Counts above 99 show "99+" on the oval image; others show the number on the circle
			// image. The badge sits 13px from the right edge, and its top is textTop plus the
			// badge height below the row top.
			if (unread > 0)
			{
				String unreadText = "";
				Image uIcon = null;
				if (unread > 99)
				{
					unreadText = "99+";
					uIcon = swtResources.getImage(R.leave_oval);
				}
				else
				{
					unreadText = String.valueOf(unread);
					uIcon = swtResources.getImage(R.leave_circle);
				}
				Color oldFont = colorRegistry.getColor(KTreeConstant.KTreeColor.WHITE.getValue());
				gc.setForeground(oldFont);
				Rectangle rect = uIcon.getBounds();
				int unreadY = textTop + rect.height;
				int diffX = clientAreaWidth - rect.width - 13;
				gc.drawImage(uIcon, diffX, y + unreadY);
				Point point = gc.textExtent(unreadText);
				// Centres the text inside the badge image: a 20-wide badge with 8-wide text gives
				// textX diffX+6.
				int textX = diffX + (rect.width - point.x) / 2;
				int textY = unreadY + (rect.height - point.y) / 2;
				gc.drawString(unreadText, textX, y + textY, true);
				gc.setForeground(oldFg);
			}
			// A status of 1 gives the darker grey message text; any other status gives the lighter
			// one.
			boolean isRead = NumberUtils.isEqualsInt(userForm.getBaseCurStatus(), 1);

			//名字
			gc.setForeground(colorRegistry.getColor(KTreeConstant.KTreeColor.BLACK_24.getValue()));
			// The item's background colour, when set, overrides the default name colour.
			Color fontColor = item.getBackground();
			if (fontColor != null && !fontColor.isDisposed()) gc.setForeground(fontColor);
			Point p = gc.textExtent(visitor);
			// Name width is the client width minus 8, the right-hand text width and the start x.
			// Example: width 300, cursorX 100 and a 30px time leave 162.
			int textWidth = clientAreaWidth - 8;
			if(sourceName != null && !"".equals(sourceName))
				textWidth = textWidth - gc.textExtent(sourceName).x - cursorX;
			else
				if(newTime != null && !"".equals(newTime)) textWidth = textWidth - gc.textExtent(newTime).x - cursorX;
				else
					textWidth = textWidth - cursorX;
			String textFiled = frameUtil.clipText(gc, visitor, textWidth);
			gc.drawString(textFiled, cursorX, y + textTop, true);

			//消息
			if(isRead)
				gc.setForeground(colorRegistry.getColor(KTreeConstant.KTreeColor.GREY_7A.getValue()));
			else
				gc.setForeground(colorRegistry.getColor(KTreeConstant.KTreeColor.GREY_CC.getValue()));
			String msg = item.getMessage();
			if (msg != null)
			{
				// The message sits two pixels below the name line. It starts at iconCursorX, so it
				// runs under the small icons, not after them.
				int msgY = textTop + p.y + 2;
				// Fixed widths: client width minus 55, and 110 less again when a source name is
				// shown.
				int msgWidth = clientAreaWidth - 55;
				if(sourceName != null && !"".equals(sourceName))
				{
					msgWidth = msgWidth - 110;
				}
				textFiled = frameUtil.clipText(gc, msg, msgWidth);
				gc.drawString(textFiled, iconCursorX, y + msgY, true);
			}

			Image thumbnail = item.getThumbnail();
			if (thumbnail != null && !thumbnail.isDisposed())
			{
				// The thumbnail image holds three frames side by side. item.getWidth picks frame
				// 0, 1 or 2, which the mouse handlers set for normal, hover and press.
				int frameAt = item.getWidth();
				Rectangle textW = thumbnail.getBounds();
				int w = textW.width / 3;
				int x = (itemHeight - textW.height) / 2;
				// A 34px band at the right edge is filled and stored with setFrame, and mouse
				// handlers hit-test it. The chosen frame is centred in the band.
				Rectangle q = new Rectangle(0,y,34,itemHeight);
				int realX = clientAreaWidth - q.width;
				q.x = realX;
				realX += (q.width - w) / 2;
				gc.setBackground(colorRegistry.getColor(KTreeConstant.KTreeColor.YELLOW_FFE.getValue()));
				gc.fillRectangle(q.x, y, q.width , itemHeight);
				item.setFrame(q);
				gc.drawImage(thumbnail, w * frameAt, 0, w, textW.height, realX, y + x, w, textW.height);
			}
			gc.setForeground(oldFg);
		}catch(Exception e)
		{
			// Errors are logged with the visitor and record ids when the user object was read.
			StringBuffer logStr = new StringBuffer();
			logStr.append("画最近联系的访客 drawLastVIem ");
			if(userForm != null)
			{
				logStr.append(" visId: ").append(userForm.getBaseVisitorId());
				logStr.append(" recId ").append(userForm.getBaseRecId());
			}
			PrintInfoUtil.print(logStr.toString(), e);
		}
	}

	/**
	 * 鼠标移动事件
	 */
	@Override
	public void mouseMove(MouseEvent e)
	{
		super.mouseMove(e);
		// mousePos comes from the base class; if it is null, nothing else is done.
		if (this.mousePos == null) return;
		// Resets the previous hover row, unless it is the selected one, before the new row is
		// looked up.
		this.clearHover();
		KItem item = this.getItemAt(mousePos);
		if (item instanceof KLastItem)
		{
			KLastItem node = (KLastItem) item;
			if (item != this.selectedItem)
			{
				item.setForeground(colorRegistry.getColor(KTreeConstant.KTreeColor.YELLOW_FF7.getValue()));
				// Only rows whose status is not 1 switch the thumbnail to frame 1 while the
				// pointer is inside its band, and back to 0 when it isn't.
				if(!NumberUtils.isEqualsInt(((BaseVisitorInfoForm)item.getUserObject()).getBaseCurStatus(),1))
				{
					Rectangle frameBunds = node.getFrame();
					if (frameBunds != null && frameBunds.contains(mousePos)) 
						node.setWidth(1);
					else node.setWidth(0);
				}
			}
			// For an unselected row, clearHover has already nulled hoverItem2, so this runs on
			// each move. It hides all tips, cancels the pending task and restarts the 220 ms
			// delay, so a tip shows only once the pointer rests.
			if (hoverItem2 != item)
			{
				if (visitorTip2 != null && !visitorTip2.isDisposed()) visitorTip2.setVisible(false);
				if (this.microTip2 != null && !this.microTip2.isDisposed()) this.microTip2.setVisible(false);
				if (this.douyinTip2 != null && !this.douyinTip2.isDisposed()) this.douyinTip2.setVisible(false);
				if (this.sdkTip2 != null && !this.sdkTip2.isDisposed()) this.sdkTip2.setVisible(false);
				if (this.miniAppTip2 != null && !this.miniAppTip2.isDisposed()) this.miniAppTip2.setVisible(false);
				this.getDisplay().timerExec(-1, getHideTipTask2());
				this.getDisplay().timerExec(220, getHideTipTask2()); 
			}
			// Only KLastItem rows are stored here, which clearHover's cast relies on.
			hoverItem2 = item;
			setCursor(swtResources.getCursor(KS.HAND));
			this.redraw();

			List<KSIconsFrom> letFrom = node.getIcons();
			// The hint of the first small icon whose frame holds the pointer is shown in a shell
			// tip below the pointer; if none matches, the tip is hidden.
			if(letFrom != null && letFrom.size() > 0)
			{
				boolean isHide = true;
				for(KSIconsFrom won : letFrom)
				{
					Rectangle frameBunds = won.getFrame();
					String hint = won.getHint();
					if (frameBunds != null && frameBunds.contains(mousePos)) 
					{
						Rectangle itemBounds = new Rectangle(mousePos.x, mousePos.y, 0, frameBunds.height + 5);
						
						frameUtil.showShellTip(this, hint, itemBounds);
						isHide = false;
						break;
					}
				}
				if(isHide) frameUtil.hideShellTip();
				return;
			}
		}
		else
		{
			// Pointer is off any contact row: reset the cursor, hide every tip and cancel the
			// delayed tip task.
			frameUtil.hideShellTip();
			setCursor(null);
			if (visitorTip2 != null && !visitorTip2.isDisposed()) visitorTip2.setVisible(false);
			if(this.microTip2 != null && !this.microTip2.isDisposed()) this.microTip2.setVisible(false);
			if(this.douyinTip2 != null && !this.douyinTip2.isDisposed()) this.douyinTip2.setVisible(false);
			if(this.sdkTip2 != null && !this.sdkTip2.isDisposed()) this.sdkTip2.setVisible(false);
			if(this.miniAppTip2 != null && !this.miniAppTip2.isDisposed()) this.miniAppTip2.setVisible(false);
			this.getDisplay().timerExec(-1, getHideTipTask2());
			hoverItem2 = null;
		}
	}

	private void clearHover()
	{
		// The selected row keeps its highlight and thumbnail; any other hover row is reset to
		// frame 0 with no thumbnail.
		if (this.hoverItem2 != null && hoverItem2 != selectedItem)
		{
			hoverItem2.setForeground(null);
			KLastItem node = (KLastItem) hoverItem2;
			node.setThumbnail(null);
			node.setWidth(0);
			hoverItem2 = null;
			redraw();
		}
	}

	/** 鼠标按下事件 * */
	@Override
	public void mouseDown(MouseEvent e)
	{
		Point p = new Point(e.x ,e.y);
		KItem item = getItemAt(p);
		// Remembers the pressed row so mouseUp can check that the release lands on the same row.
		if(item != selectedItem6) selectedItem6 = item;
		pressed = true;
		// The right button's menu is built on MenuDetect (KTree).
		if (e.button != 3) {
			handleItemMouse(e, item);
		}
		if (item instanceof KLastItem)
		{
			KLastItem node = (KLastItem) item;
			Rectangle frameBunds = node.getFrame();
			Image thumbnail = node.getThumbnail();
			if (frameBunds != null && frameBunds.contains(p) && thumbnail != null)
			{
				// Pressing inside the thumbnail band shows frame 2 until the button is released.
				node.setWidth(2);
				this.redraw();
			}
		}
	}

	/** 鼠标抬起事件 * */
	@Override
	public void mouseUp(MouseEvent e)
	{
		// Ignores a release without a matching press, for example a press that began outside this
		// control.
		if (!pressed)
		{
			return;
		}
		pressed = false;

		try
		{
			Point p = new Point(e.x, e.y);
			KItem item = getItemAt(p);

			if (selectedItem6 != null && item == selectedItem6)
			{

				// Selection and toggle run later on the UI thread. The toggle passes the inverse
				// of the current state, which flips a group row and is ignored for KLastItem rows.
				getDisplay().asyncExec(new Runnable()
				{
					public void run()
					{
						onItemSelected(selectedItem6);
						onItemToggled(selectedItem6, !selectedItem6.isSelected());					
					}
				});

			}

			if (item instanceof KLastItem)
			{
				KLastItem node = (KLastItem) item;
				Rectangle frameBunds = node.getFrame();
				Image thumbnail = node.getThumbnail();
				if (frameBunds != null && frameBunds.contains(p) && thumbnail != null)
				{
					// Releasing on the thumbnail band restores frame 0 and calls
					// onLastItemIconClick, which does nothing here.
					node.setWidth(0);
					onLastItemIconClick(node, true);
				}
			}
		}
		catch (Throwable t)
		{
			PrintInfoUtil.print("鼠标起错误", t);
		}

	}

	protected void onLastItemIconClick(KLastItem item, boolean selected){}

	/** 鼠标移开事件 **/
	@Override
	public void mouseExit(MouseEvent e)
	{
		super.mouseExit(e);
		setCursor(null);
		this.clearHover();
		// Leaving the control hides every tip and cancels the delayed task, so no tip appears
		// after the pointer has left.
		if(this.visitorTip2 != null && !this.visitorTip2.isDisposed()) this.visitorTip2.setVisible(false);
		if(this.microTip2 != null && !this.microTip2.isDisposed()) this.microTip2.setVisible(false);
		if(this.douyinTip2 != null && !this.douyinTip2.isDisposed()) this.douyinTip2.setVisible(false);
		if(this.sdkTip2 != null && !this.sdkTip2.isDisposed()) this.sdkTip2.setVisible(false);
		if(this.miniAppTip2 != null && !this.miniAppTip2.isDisposed()) this.miniAppTip2.setVisible(false);
		this.getDisplay().timerExec(-1, getHideTipTask2());
	}

	@Override
	public void handleItemMouse(MouseEvent e, KItem item) {
	}

	@Override
	public void onItemSelected(KItem item) {
		// Clears the old selection's highlight and thumbnail before the new one is taken. Both
		// selection fields are then set to the same item.
		if(this.selectedItem != null && this.selectedItem != item) {
			selectedItem.setForeground(null);
			if(selectedItem instanceof KLastItem){
				KLastItem node = (KLastItem) selectedItem;
				node.setThumbnail(null);
				node.setWidth(0);
			}
		}
		this.selectedItem6 = item;
		this.selectedItem = item;
		if(item instanceof KLastItem) 
		{
			item.setForeground(colorRegistry.getColor(KTreeConstant.KTreeColor.YELLOW_FF1.getValue()));
			// Rows whose status is not 1 return to thumbnail frame 0 when selected.
			if(!NumberUtils.isEqualsInt(((BaseVisitorInfoForm)item.getUserObject()).getBaseCurStatus(),1))
				((KLastItem)item).setWidth(0);
		}
		updateScroll();
		redraw();
	}

	/**
	 * Refreshes lastRecId from the selected form. With no selection, or a non-form user object,
	 * the last cached id is returned.
	 */
	public Long getSelectedRecId(){
		if(selectedItem != null){
			Object obj = selectedItem.getUserObject();
			if(obj instanceof BaseVisitorInfoForm){
				BaseVisitorInfoForm form = (BaseVisitorInfoForm)obj;
				this.lastRecId = form.getBaseRecId();
			}
		}
		return lastRecId;
	}

	public Long getCachedRecId(){
		return lastRecId;
	}
	
	public BaseVisitorInfoForm getSelectedForm(){
		BaseVisitorInfoForm form = null;
		if(selectedItem != null){
			Object obj = selectedItem.getUserObject();
			if(obj instanceof BaseVisitorInfoForm){
				form = (BaseVisitorInfoForm)obj;
			}
		}
		return form;
	}

	@Override
	public void onItemToggled(KItem item, boolean selected) {
		if(item == null) return;
		if(item.isSelected() == selected) return;
		if(item instanceof KLastItem) return;
		if(selected) item.setImage(swtResources.getImage(R.ktree_iconDown));
		else item.setImage(swtResources.getImage(R.ktree_iconight));
		item.setSelected(selected);
		updateScroll();
		this.redraw();
	}

	/**
	 *  返回一个延时隐藏提示框的 runable
	 * @return
	 */
	private Runnable getHideTipTask2() {
		if (hideTipTask2 == null) {
			hideTipTask2 = new Runnable() {
				public void run() {
					try {
						// 如果鼠标还在tree上就再显示悬停框， 不然就隐藏
						if (mousePos != null) {
							// When the delay ends with the pointer still over the tree, the tip
							// for the row under it is shown; otherwise all tips are hidden.
							showTip(mousePos);
						} else {
							if (visitorTip2 != null && !visitorTip2.isDisposed())
								visitorTip2.setVisible(false);
							if (microTip2 != null && !microTip2.isDisposed())
								microTip2.setVisible(false);
							if (douyinTip2 != null && !douyinTip2.isDisposed()) 
								douyinTip2.setVisible(false);
							if (sdkTip2 != null && !sdkTip2.isDisposed())
								sdkTip2.setVisible(false);
							if (miniAppTip2 != null && !miniAppTip2.isDisposed())
								miniAppTip2.setVisible(false);
						}
					} catch (Exception e) {
						PrintInfoUtil.print(e);
					}
				}
			};
		}
		return hideTipTask2;
	}

	@Override
	public void showTip(Point pos) 
	{
		KItem item = getItemAt(pos);
		if (item instanceof KLastItem) 
		{
			// When this boolean config value is true, no tip is shown and any pending task is
			// cancelled.
			boolean isHidden = myDao.getBooleanConfigValue("a_mose_t");
			if (isHidden) {
				this.getDisplay().timerExec(-1, getHideTipTask2());
				return;
			}
			// Each tip shell is created on first use and recreated if it was disposed, so all five
			// exist before one is chosen.
			if (visitorTip2 == null || visitorTip2.isDisposed()) {
				visitorTip2 = new KSVistorTip(this, this.getShell(), SWT.NO_FOCUS | SWT.ON_TOP);
				visitorTip2.initShell(KSVistorTip.class);
			}
			if (microTip2 == null || microTip2.isDisposed()) {
				microTip2 = new KSMicroTip(this, this.getShell(), SWT.NO_FOCUS);
				microTip2.init();
			}
			if (douyinTip2 == null || douyinTip2.isDisposed()) {
				douyinTip2 = new KSDouyinTip(this, this.getShell(), SWT.NO_FOCUS);
				douyinTip2.init();
			}
			if (sdkTip2 == null || sdkTip2.isDisposed()) {
				sdkTip2 = new KSSDKTip(this, this.getShell(), SWT.NO_FOCUS);
				sdkTip2.initShell(KSSDKTip.class);
			}
			if (miniAppTip2 == null || miniAppTip2.isDisposed()) {
				miniAppTip2 = new KSMiniAppTip(this, this.getShell(), SWT.NO_FOCUS);
				miniAppTip2.init();
			}
			Rectangle itemR = item.getBounds();
			Point p = null;
			// Tips are anchored at the row's top-right corner in display coordinates.
			p = this.toDisplay(itemR.x + itemR.width, itemR.y);

			Object obj = item.getUserObject();
			if (obj instanceof TdVisitorInfoForm) {
				if (microTip2 != null && !microTip2.isDisposed())
					microTip2.setVisible(false);
				if (douyinTip2 != null && !douyinTip2.isDisposed())
					douyinTip2.setVisible(false);
				if (sdkTip2 != null && !sdkTip2.isDisposed())
					sdkTip2.setVisible(false);
				if (this.miniAppTip2 != null && !this.miniAppTip2.isDisposed()) 
					this.miniAppTip2.setVisible(false);

				visitorTip2.show(this, (TdVisitorInfoForm) obj, p, itemR);
			} else if (obj instanceof WxVisitorDialogForm) {
				if (visitorTip2 != null && !visitorTip2.isDisposed())
					this.visitorTip2.setVisible(false);
				if (sdkTip2 != null && !sdkTip2.isDisposed())
					sdkTip2.setVisible(false);

				WxVisitorDialogForm wxVisitor = (WxVisitorDialogForm) obj;
				// WxVisitorDialogForm rows choose a tip in order: account type 5 uses douyinTip2,
				// mini-program visitors per KSMicroCtrl use miniAppTip2, and all others use
				// microTip2.
				if (NumberUtils.isEqualsInt(wxVisitor.getAccountType(), 5)) {
					if (microTip2 != null && !microTip2.isDisposed())
						microTip2.setVisible(false);
					if (this.miniAppTip2 != null && !this.miniAppTip2.isDisposed()) 
						this.miniAppTip2.setVisible(false);
					douyinTip2.showVisitorInfo(wxVisitor, p, itemR);
				} else if (KSMicroCtrl.getInstance().isMiniProgramVisitor(wxVisitor)) { //小程序访客
					if (microTip2 != null && !microTip2.isDisposed()) microTip2.setVisible(false);
					if (douyinTip2 != null && !douyinTip2.isDisposed()) douyinTip2.setVisible(false);
					this.miniAppTip2.showVisitorInfo(wxVisitor, p, itemR);
				}else {
					if (this.miniAppTip2 != null && !this.miniAppTip2.isDisposed())
						this.miniAppTip2.setVisible(false);
					if (douyinTip2 != null && !this.douyinTip2.isDisposed()) 
						this.douyinTip2.setVisible(false);
					microTip2.showVisitorInfo((WxVisitorDialogForm) obj, p, itemR);
				}
			}else if (obj instanceof SdkTdVisitorInfoForm) {
				if (visitorTip2 != null && !visitorTip2.isDisposed())
					visitorTip2.setVisible(false);
				if (miniAppTip2 != null && !miniAppTip2.isDisposed()) 
					miniAppTip2.setVisible(false);
				if (microTip2 != null && !microTip2.isDisposed())
					microTip2.setVisible(false);
				if (douyinTip2 != null && !douyinTip2.isDisposed())
					douyinTip2.setVisible(false);
				sdkTip2.showVisitorInfo((SdkTdVisitorInfoForm)obj, p, itemR);
			}
			Display display = this.getDisplay();
			Shell activeShell = display.getActiveShell();
			// Focus returns to the tree only when its own shell is the active one.
			if (this.getShell().equals(activeShell)) this.setFocus();
		}
		else 
		{
			if(visitorTip2 != null && !visitorTip2.isDisposed())
				visitorTip2.setVisible(false);
			if (microTip2 != null && !microTip2.isDisposed())
				microTip2.setVisible(false);
			if (douyinTip2 != null && !douyinTip2.isDisposed())
				douyinTip2.setVisible(false);
			if (sdkTip2 != null && !sdkTip2.isDisposed()) 
				sdkTip2.setVisible(false);
			if (miniAppTip2 != null && !miniAppTip2.isDisposed())
				miniAppTip2.setVisible(false);
		}
	}



	/**
	 * 格式化时间
	 * @param date
	 * @return
	 */
	public String formatTime(Date date) {
		if(date == null) return "";
		try {
			Calendar curDay = Calendar.getInstance();
			// Shifts the current time by the seconds offset from myDao. Calendar's lenient set
			// rolls over, so 10:00:50 plus 20 becomes 10:01:10.
			String times = myDao.getDifferSeconds();
			curDay.set(Calendar.SECOND, curDay.get(Calendar.SECOND) + NumberUtils.object2int(times));

			Calendar recDay = Calendar.getInstance();
			recDay.setTime(date);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String completeTime = sdf.format(date);
			// A different year gives yyyy-MM-dd. In the same year, a day-of-year gap above 1 gives
			// MM-dd, exactly 1 gives "昨天", and 0 or less gives HH:mm.
			if(curDay.get(Calendar.YEAR) != recDay.get(Calendar.YEAR)) {
				return completeTime;
			}else if((curDay.get(Calendar.DAY_OF_YEAR) - recDay.get(Calendar.DAY_OF_YEAR)) > 1){
				sdf = new SimpleDateFormat("MM-dd");
				return sdf.format(date);
			}else if((curDay.get(Calendar.DAY_OF_YEAR) - recDay.get(Calendar.DAY_OF_YEAR)) == 1){
				return "昨天";
			}else{
				sdf = new SimpleDateFormat("HH:mm");
				return sdf.format(date);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("取得时间的短显示", e);
		}
		return "";
	}

	@Override
	public void redraw(){
		try {
			// Minimum gap in milliseconds between real repaints.
			long MINI_TIME = 112; //0.112
			if (lastRedrawTime2 == null) {
				redrawPending2 = true;
				super.redraw();
				lastRedrawTime2 = System.currentTimeMillis();
				return;
			}
			long now = System.currentTimeMillis();
			long elaplsed = Math.abs(System.currentTimeMillis() - lastRedrawTime2);
			// Repaints at once when enough time has passed. Otherwise one delayed repaint is
			// queued. Example: last repaint at 1000 and a call at 1050 queue a retry after 63 ms;
			// calls before it fires are dropped because redrawPending2 is false.
			if (elaplsed >= MINI_TIME){
				redrawPending2 = true;
				super.redraw(); //刷新界面
				lastRedrawTime2 = now;
			}else {
				if (redrawPending2) {
					redrawPending2 = false;
					Display.getDefault().timerExec((int) (MINI_TIME - elaplsed) + 1,
							new Runnable() {
								public void run() {
									redrawPending2 = true;
									redraw();
								}
							});
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("tree 更新界面 33", e);
		}
	}
}
