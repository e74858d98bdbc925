/*
 * A custom-painted SWT tree of common-phrase rows that adds hover highlighting, a delayed tooltip,
 * click handling and permission-dependent row buttons on top of KSTree. Mouse movement keeps a
 * single hover item and restarts a 200 ms timer. That timer's shared Runnable shows the tooltip
 * for whatever item lies under the last recorded mouse position. mouseDown records the pressed
 * item and forwards the event to it, and mouseUp acts only when released over that same item,
 * deferring selection and expand/collapse through asyncExec. paintNode walks the tree recursively
 * and skips collapsed subtrees, drawing each visible row through drawHeadItem or drawItem, which
 * store the row bounds used for hit testing. checkCommonLangRight turns the user's privileges and
 * the node's owner fields into a level that decides whether a head row shows its extra button.
 */
package cn.jalsavel.main.shortcut.common;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KTree.KCItem;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.dialoglist.KTree.KVItem;
import cn.jalsavel.main.dialoglist.VTree.KTreeConstant;
import cn.jalsavel.main.dialoglist.tree.KSTree;
import cn.jalsavel.main.shortcut.CommonWordToolTip;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

public class CommonTree extends KSTree {

	/**
	 * Created lazily by the tooltip task and recreated there if it has been disposed; null until
	 * the pointer first rests on an item.
	 */
	private CommonWordToolTip toolTip;
	//悬浮 item
	private KItem hoverItem;
	//悬浮计时器
	private Runnable toolTipTask;
	//鼠标按下标识
	private boolean mouseDownFlag = false;
	// 按下 item
	private KItem pressedItem;

	private List<KItem> items = new ArrayList<>();
	
	public CommonTree(Composite parent, int style) {
		super(parent, style);
		
	}
	
	@Override
	protected void onMenuPress(MouseEvent e, KItem item) {
		// Menu presses go into the same subclass hook as ordinary presses, so one override handles
		// both.
		onItemMouseDown(e, item);
	}
	
	@Override
	public void mouseMove(MouseEvent evt) {
		try {
			super.mouseMove(evt);
			// Stored on the field because the deferred tooltip task reads this position when it
			// runs, not the event.
			mousePos = new Point(evt.x, evt.y);
			
			KItem item = getItemAt(mousePos);

			//先清除原有的悬浮效果
			clearHover();
			
			// On an item, the tooltip timer is cancelled with -1 and then re-armed for 200 ms with
			// the same Runnable, so every move restarts the delay and the tooltip appears only
			// once the pointer rests.
			if(item != null){
				// The selected row keeps its selection colour; applying the hover colour would
				// overwrite it.
				if (item.equals(selectedItem)) {
					//选中item 不处理悬浮事件
					clearHover();
				} else {
					//不同状态更改鼠标样式势
					if (item instanceof CommonHeadItem) {
						CommonHeadItem headItem = (CommonHeadItem) item;
						//根据当前状态进行校正悬浮效果 (校正图标显示效果)
						if (headItem.isSelected()) {
							// Align picks a frame of the head icon strip: hover uses 3 or 1, while
							// clearHover and onItemToggled use 2 or 0, giving each expanded state
							// a normal frame and a hover frame.
							headItem.setAlign(3);
						} else {
							headItem.setAlign(1);
						}
						//校验是否不具有此节点的权限
						headItem.setLevel(checkCommonLangRight(headItem.getUserObject()));
						// Hit bounds are filled in by drawHeadItem when the button was last drawn,
						// so they stay null until then and the cursor is not changed.
						Rectangle rectangle = headItem.getHitBounds();
						if (null != rectangle && rectangle.contains(mousePos)) {
							this.setCursor(swtResources.getCursor(KS.HAND));
						} else {
							this.setCursor(null);
						}
					}
					//悬浮效果
					item.setForeground(colorRegistry.getColor(KTreeConstant.KTreeColor.BLUE_E3.getValue()));
					//记录悬浮 item
					hoverItem = item;
					redraw();
				}
				//悬浮计时器
				this.getDisplay().timerExec(-1, getToolTipTask());
				//悬浮 200ms 触发计时器
				this.getDisplay().timerExec(200, getToolTipTask());
			}else{
				//清除悬浮计时器，并清除列表项悬浮效果
				getDisplay().timerExec(-1, getToolTipTask());
				// Off every item, the pointer reverts to the default cursor, any visible tooltip
				// is hidden and the hover state is dropped.
				this.setCursor(null);
				if (toolTip != null) {
					toolTip.show(null, null, false);
				}
				if(hoverItem != null){
					clearHover();
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("常用语 鼠标移动", e);
		}
	}
	
	/**
	 * Always returns the one cached Runnable; timerExec cancels and reschedules by Runnable
	 * identity, so a new instance per call would leave earlier timers running.
	 */
	private Runnable getToolTipTask() {
		if(toolTipTask == null){
			toolTipTask = new Runnable() {

				@Override
				public void run() {
					try {
						// mousePos is still null before the first move or release.
						if(mousePos == null) return;
						if (toolTip == null || toolTip.isDisposed()) {
							toolTip = new CommonWordToolTip(getShell());
						}
						
						// The item is hit-tested again when the timer fires, using the last stored
						// position, so the tooltip follows where the pointer is now.
						KItem item = getItemAt(mousePos);
						//坐标在tree 上，并且 item不为空
						if(item != null){
							Rectangle rectangle = item.getBounds();
							
							//显示位置 以当前item 的位置为参考
							toolTip.show(item, rectangle, true);
						}
					} catch (Exception e) {
						PrintInfoUtil.print("常用语提示", e);
					}
				}
			};
		}
		return toolTipTask;
	}
	
	/**
	 * Undoes the hover state: non-hover icon frame (2 if expanded, 0 if not), level 0 and no row
	 * colour; it does nothing for the selected row so that its selection colour survives.
	 */
	private void clearHover(){
		if(hoverItem != null && !hoverItem.equals(selectedItem)){
			if (hoverItem instanceof CommonHeadItem) {
				CommonHeadItem item = (CommonHeadItem) hoverItem;
				if (item.isSelected()) {
					item.setAlign(2);
				} else {
					item.setAlign(0);
				}
				item.setLevel(0);
			}
			hoverItem.setForeground((Color) null);
			hoverItem = null;
			redraw();
		}
	}
	
	/**
	 * Empty override: entering the control does nothing here, and hover only starts from
	 * mouseMove.
	 */
	@Override
	public void mouseEnter(MouseEvent e) {
	}

	@Override
	public void mouseExit(MouseEvent e) {
		super.mouseExit(e);
		clearHover();
		this.setCursor(null);
		if (toolTip != null) {
			toolTip.show(null, null, false);
		}
		// Cancelling the timer stops the tooltip from popping up after the pointer has already
		// left.
		getDisplay().timerExec(-1, getToolTipTask());
		redraw();
	}

	@Override
	public void mouseDown(MouseEvent evt) {
		// The flag lets mouseUp ignore releases whose press did not happen on this control.
		mouseDownFlag=true;
		//鼠标按下标记
		mouseDownFlag = true;
		
		// Null when the press lands on empty space; pressedItem then becomes null and mouseUp will
		// not act.
		KItem item = getItemAt(new Point(evt.x, evt.y));
		if(item != pressedItem){
			pressedItem = item;
		}
		if(item instanceof KVItem){
			//会话 item 
			KVItem kVItem = (KVItem) item;
			// The SWT Event is rebuilt from the mouse event's button and coordinates so the item's
			// own handler can tell where and with which button it was hit.
			Event event=new Event();
			event.button=evt.button;
			event.x=evt.x;
			event.y=evt.y;
			kVItem.onEvent(event);
			
		}else if(item instanceof KCItem){
			//组件item 展开列表
			KCItem kCItem = (KCItem) item;
			Event event=new Event();
			event.button=evt.button;
			event.x=evt.x;
			event.y=evt.y;
			kCItem.onEvent(event);
			
		}else if(item instanceof CommonHeadItem){
			//常用语 标题栏
			CommonHeadItem commonItem = (CommonHeadItem) item;
			Event event=new Event();
			event.button=evt.button;
			event.x=evt.x;
			event.y=evt.y;
			commonItem.onMouseUp(event);
		}
		//鼠标按下操作 
		if (evt.button != 3) {
			// Right-button presses (button 3) skip the subclass hook here.
			onItemMouseDown(evt, pressedItem);
		}
		//由子类去实现
		
	}

	@Override
	public void mouseUp(MouseEvent evt) {
		//按下标识未设置，表示此组件上没有按下操作
		if(!mouseDownFlag) return;
		// Cleared straight away so that a second release without a new press is ignored.
		mouseDownFlag=false;
		try {
			mousePos = new Point(evt.x, evt.y);
			// 获取抬起时鼠标所在的 item
			KItem item = getItemAt(mousePos);
			// 按下和抬起为同一item
			if (pressedItem != null && item == pressedItem) {
				contentHeight = 0;
				int button = evt.button;
				// The run is deferred, so it acts on the item pressed now, even if another press
				// comes before it runs.
				final KItem clickedItem = pressedItem;
				if (button == 3 && (pressedItem instanceof KVItem || pressedItem instanceof KCItem)) {
					// Right-click acts only on KVItem and KCItem; other items ignore it.
					this.getDisplay().asyncExec(new Runnable() {
						public void run() {
							onItemSelected(clickedItem);
							// Toggles to the opposite of the current expanded state; onItemToggled
							// ignores KVItem, so only head and other rows expand or collapse.
							onItemToggled(clickedItem, !clickedItem.isSelected());
						}
					});
				} else if (button != 3) {
					//非右键操作才会进行 ，入组或者展开列表
					this.getDisplay().asyncExec(new Runnable() {
						public void run() {
							onItemSelected(clickedItem);
							onItemToggled(clickedItem, !clickedItem.isSelected());
						}
					});
				}


				
			}
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
		// Focus is taken on every handled release, even a miss, so that the arrow, Home and End
		// keys reach keyReleased.
		forceFocus();
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
		int code = e.keyCode;
		PrintInfoUtil.print("  常用树 key 键盘下  code: " + code);
		KItem item = null;
		switch (code) {
		case SWT.ARROW_DOWN:
		case SWT.ARROW_UP:
			//方向键
			navigate(code);
			//方向键按下，取消鼠标悬浮效果
			clearHover();
			break;
		case SWT.HOME:
			// Jumps to the top and selects the first top-level row;
			// DefaultMutableTreeNode.getFirstChild throws when the root has no children.
			scrollY = 0;
			item = (KItem) rootNode.getFirstChild();
			//方向键按下，取消鼠标悬浮效果
			clearHover();
			//选中第一个 item
			onItemSelected(item);
			redraw();
			break;
		case SWT.END:
			// The full height is measured again and the view is scrolled to show its end. For
			// example, 900 px of content in a 300 px view gives scrollY 600. If the content is
			// shorter than the view the result is negative, and paintNode later clamps it to 0.
			contentHeight = measureHeight(rootNode, 0);
			scrollY = contentHeight - lastClientHeight;
			// Selects the deepest visible last row, descending through expanded head rows.
			item = findLastVisibleLeaf((KItem) rootNode.getLastChild());
			onItemSelected(item);
			//方向键按下，取消鼠标悬浮效果
			clearHover();
			redraw();
			break;
		}
		

	}
	
	/**
	 * 找到当前item下面展开的children中的最后一个item，分类item继续向下查找；
	 * 如果没有children也返回自身
	 */
	private KItem findLastVisibleLeaf(KItem item) {
		// Descends only while the item is expanded (isSelected) and has children, and recurses
		// only through head rows. If an exception occurs, the deepest item reached so far is
		// returned.
		try {
			if (item.isSelected()) {
				int i = item.getChildCount();
				if (i > 0) {
					KItem gotItem = (KItem) item.getChildAt(i - 1);
					if (gotItem != null) {
						item = gotItem;
						// 分类item继续向下查找
						if (item instanceof CommonHeadItem) {
							item = findLastVisibleLeaf(item);
						}
					}
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("取得展开的最后一个 item ", e);
		}
		return item;
	}
	
	/**
	 * 常用语树鼠标按下，由子类实现
	 */
	public void onItemMouseDown(MouseEvent evt, KItem kitem) {
		
	}
	
	
	/**
	 * In this tree, an item's isSelected flag holds its expanded state, separate from
	 * selectedItem, the highlighted row. The call does nothing when the item is already in the
	 * requested state or is a KVItem. Head rows switch icon frame (2 open, 0 closed), while other
	 * rows swap their arrow icon. updateScroll follows because the content height changes.
	 */
	@Override
	public void onItemToggled(KItem item, boolean toggle) {
		if (item == null) return;
		if (item.isSelected() == toggle) return;
		boolean opened = toggle;
		if (item instanceof KVItem) {
			return;
		} else if (item instanceof CommonHeadItem) {
			CommonHeadItem headItem = (CommonHeadItem) item;
			//设置高亮图标
			if (opened) {
				headItem.setAlign(2);
			} else {
				headItem.setAlign(0);
			}
			headItem.setSelected(opened);
			updateScroll();
			redraw();
		} else {
			//入组
			if (opened) {
				item.setIcon(swtResources.getImage(R.ktree_iconDown));
			} else {
				item.setIcon(swtResources.getImage(R.ktree_iconight));
			}
			item.setSelected(opened);

			updateScroll();

			redraw();
		}
		
		
	}
	
	@Override
	public void onItemSelected(KItem item) {
		// The previous row loses its highlight colour and level, so its extra button disappears
		// before the new row is marked.
		if (selectedItem != null) {
			selectedItem.setForeground((Color) null);
			if (selectedItem instanceof CommonHeadItem) {
				((CommonHeadItem) selectedItem).setLevel(0);
			}
		}
		// pressedItem follows the selection, so keyboard and programmatic selection also move it.
		pressedItem = item;
		selectedItem = item;
		if (item instanceof CommonHeadItem) {
			//校验是否不具有此节点的权限
			CommonHeadItem comHeadItem = (CommonHeadItem) item;
			comHeadItem.setLevel(checkCommonLangRight(((CommonHeadItem) item).getUserObject()));
		}
		if (item != null) {
			// The row's prior colour, such as the hover colour, is kept in customColor before the
			// selection colour replaces it.
			customColor = item.getForeground();
			item.setForeground(colorRegistry.getColor(KTreeConstant.KTreeColor.BLUE_AF.getValue()));
		} else {
			customColor = null;
		}
		forceFocus();
		updateScroll();
		redraw();
	}
	
	
	/**
	 * 功能描述： 重写绘制函数
	 */
	@Override
	protected int paintNode(DefaultMutableTreeNode root, GC gc, int offsetY) {
		// Returns the content-space y just below the last row walked; screen y is that minus
		// scrollY. For example, offsetY 120 with scrollY 100 draws the row at y 20.
		if(null == root) return offsetY;
		int count = root.getChildCount();
		if (count < 1) return offsetY;
		
		Rectangle rect = getClientArea();
		int width = rect.width;
		int height = rect.height;
		// Clamps a negative scroll, such as the one End produces when the content is shorter than
		// the view.
		if (scrollY < 0) {
			scrollY = 0;
		}
		KItem item;
		for(int i = 0; i < count && count > 0; i++){
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt(i);
			if(child instanceof KItem){
				item = (KItem) child;
				// 项目总高度
				int itemHeight = item.getItemHeight();
				// 画图起始 Y 轴坐标
				int startY = offsetY - scrollY;
				KItem parentItem = item.getParentItem();

				// 当前item是否在绘画区域
				boolean isInCanvas = (offsetY >= scrollY)
						&& (startY < height)
						&& (parentItem == null ||  parentItem.isSelected());
				
				// A row above the top edge fails offsetY >= scrollY and is not drawn, although its
				// bottom part may still show. When the current row starts within the previous
				// row's height, that row is redrawn at startY minus its height. For example, a 30
				// px row above one at y 12 is drawn at -18.
				if(startY < height && startY > 0){
					DefaultMutableTreeNode prevNode = item.getPreviousNode();
					if(prevNode instanceof KItem){
						//找到上一个节点对应的可见 item
						KItem prevItem = findVisibleItem((KItem) prevNode);
						if(isInCanvas && prevItem != null){
							//如果当前 item 处于绘制区域内，且上一个 item 不为空，则需要补绘制上一个item，以处理高亮背景色，
							//不然背景色会消失
							int prevItemHeight = prevItem.getItemHeight();
							if(startY < prevItemHeight){
								int pstartY = startY - prevItemHeight;
								
								// 画笔
								if(prevItem instanceof CommonLangItem){
									drawLangItem((CommonLangItem) prevItem, gc, pstartY, width);
								}else if(prevItem instanceof CommonHeadItem){
									drawHeadItem((CommonHeadItem) prevItem, gc, pstartY, width);
								}else {
									drawItem(prevItem, gc, pstartY, width);
								}
							}
						}
					}
				}
				
				if(isInCanvas){
					// 画笔
					if(item instanceof CommonLangItem){
						drawLangItem((CommonLangItem) item, gc, startY, width);
					}else if(item instanceof CommonHeadItem){
						drawHeadItem((CommonHeadItem) item, gc, startY, width);
					}else {
						drawItem(item, gc, startY, width);
					}
					// 递归子元素绘画，传递偏移量
					offsetY = paintNode(child, gc, offsetY + itemHeight);
				}else {
					// A row below the view has startY of at least the view height, which exceeds
					// its own height whenever the view is taller than a row, so the walk stops and
					// later siblings are not visited.
					if(startY > itemHeight){
						//超出绘画区域返回
						return offsetY;
					}
					// Rows above the view still recurse into expanded children so that offsetY
					// advances past them and later rows land at the right y.
					if((parentItem == null ||  parentItem.isSelected())){
						// 未超出绘制区
						offsetY = paintNode(child, gc, offsetY + itemHeight);
					}
					// Bounds are cleared for rows that are not drawn; drawn rows receive fresh
					// bounds in drawHeadItem or drawItem.
					item.setBounds((Rectangle) null);
				}
			}
		}
		
		return offsetY;
	}
	
	private KItem findVisibleItem(KItem item){
		KItem parentItem = item.getParentItem();
		
		// An item returns itself when it is top level, or when its parent is expanded; otherwise
		// the search moves up to the parent.
		if(parentItem == null && !item.isSelected()){
			//节点在最外层
			return item;
		}
		
		if(parentItem != null && !parentItem.isSelected()){
			//父节点未展开，继续向上查找
			return findVisibleItem(parentItem);
		}
		return item;
	}
	
	private void drawLangItem(CommonLangItem item, GC gc, int offsetY,
			int canvasW) {
		drawItem(item, gc, offsetY, canvasW);
	}
	
	/**
	 * Layout runs left to right: icon strip frame, decoration icon, text or inline editor, title,
	 * hint, and, when level > 0, a right-aligned button whose rectangle is saved as the hit
	 * bounds.
	 */
	private void drawHeadItem(CommonHeadItem item, GC gc, int offsetY,
			int canvasW) {
		
		int offsetX = 0;
		int itemHeight = item.getItemHeight();
		// 获取当前 item 的文字
		String text = item.getText();
		
		//更改全局字体
		gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
		
		Color bgColor = gc.getBackground();
		Color fgColor = gc.getForeground();
		// 填充 item 的 bounds
		Color color = item.getForeground();
		// The item's foreground colour is used as the row fill, set by hover or selection; the row
		// is left unfilled when it is null.
		if(color != null && !color.isDisposed()){
			Color lastColor = gc.getBackground();
			gc.setBackground(color);
			gc.fillRectangle(offsetX, offsetY, canvasW, itemHeight);
			gc.setBackground(lastColor);
		}
		gc.setForeground(fgColor);
		gc.setBackground(bgColor);
		
		// 记录 item 的 bounds
		Rectangle bounds = new Rectangle(offsetX, offsetY, canvasW, itemHeight);
		item.setBounds(bounds);
		// Registers the row under its rectangle for later hit testing.
		itemRects.put(bounds, item);
		
		int textW, imgY = 0;
		// 在 offsetY 处绘制 图标，如果有的话

		Image image = item.getIcon3();
		// 图标区宽度
		int drawW = 2 * indentWidth + item.getIndent(); 
		if (image != null && !image.isDisposed()) {
			Rectangle imgRect = image.getBounds();
			// The icon is a horizontal strip of four equal frames, and align selects one. A 64 px
			// strip gives 16 px frames, so align 2 reads from x 32.
			int imageW = imgRect.width/4;
			int imageH = imgRect.height;
			// 图标 y 偏移量，绘画图片超出项目区域不处理
			imgY = (itemHeight - imgRect.height) / 2;
			gc.drawImage(image, item.getAlign() * imageW, 0, imageW, imageH,
					drawW, offsetY + imgY, imageW, imageH);
			drawW += imageW + indentWidth;
		}
		Image decorate = item.getIcon();
		if (decorate != null && !decorate.isDisposed()) {
			Rectangle rect = decorate.getBounds();
			imgY = (itemHeight - rect.height) / 2;
			gc.drawImage(decorate, drawW, offsetY + imgY);
			drawW += rect.width + indentWidth;
		}
		int bubbleStat = 0;
		int level = item.getLevel();
		// With a button (level > 0), the text width also gives up 2 * indentWidth + 14 px at the
		// right so the text stays clear of the button.
		if (level > 0) {
			// 剩余经可填充宽度
			textW = canvasW - drawW - 2 * indentWidth - 14;
		} else {
			// 剩余经可填充宽度
			textW = canvasW - drawW - indentWidth;
		}
		// 获取颜色是否为空
		Color foreground = item.getBackground();
		// 记录当前画笔颜色
		
		Color lastColor = gc.getForeground();
		// The item's background colour serves as the text colour here.
		if (foreground != null) {
			
			gc.setForeground(foreground);
		}
		
		Text restLangText = item.getEditor();
		// While an editor Text control is attached, it is positioned over the row as a 20 px high
		// field in place of the drawn text.
		if (restLangText != null) {
			imgY = (itemHeight - 20) / 2;
			restLangText.setBounds(new Rectangle(drawW, offsetY + imgY, canvasW - drawW - 10, 20));
			gc.setForeground(lastColor);
		} else {
			Point textSize = null;
			if (text != null) {
				textSize = gc.textExtent(text);
				text = frameUtil.shortenText(gc, text, textW);
				imgY = (itemHeight - textSize.y) / 2;
				// 绘制主文字，超出项目区域不处理
				gc.drawString(text, drawW, offsetY + imgY, true);
				drawW += textSize.x;
				gc.setForeground(lastColor);
			}
			
		}

		// 绘制标记文字
		text = item.getTitle();
		if (text != null && !"".equals(text)) {
			// 颜色对象
			Color color1 = gc.getForeground();
			// 标记文字颜色
			color = item.getHighlightColor();

			if (color != null && !color.isDisposed()) {
				gc.setForeground(color);
			}
			gc.drawString(text, drawW, offsetY + imgY, true);
			gc.setForeground(color1);
			drawW += gc.textExtent(text).x;
		}

		Image expand = item.getAltIcon();
		// The button is drawn only for permitted rows, at canvasW - imageWidth - 2 * indentWidth;
		// mouseMove tests its saved rectangle to show the hand cursor.
		if (level > 0 && expand != null && !expand.isDisposed()) {
			Rectangle rect = item.getHitBounds();
			Rectangle imgRect = expand.getBounds();
			if (rect == null)
				rect = new Rectangle(0, 0, imgRect.width, imgRect.height);
			int btnX = canvasW - imgRect.width - 2 * indentWidth;
			int btnY = offsetY + (itemHeight - imgRect.height) / 2;
			rect.x = btnX;
			rect.y = btnY;
			// 绘制收缩按钮，超出项目区域不处理
			gc.drawImage(expand, btnX, btnY);
			item.setHitBounds(rect);
		}

		// 绘制额外文字
		text = item.getHint();
		if (text != null && !"".equals(text)) {
			// 颜色对象
			Color color1 = gc.getForeground();
			// 额外文字颜色

			gc.setForeground(colorRegistry.getColor(KTreeConstant.KTreeColor.BULUE_00.getValue()));
			gc.drawString(text, drawW, offsetY + imgY, true);
			gc.setForeground(color1);
		}
		
		
	}
	
	/**
	 * Unlike head rows, this always fills the row, using the GC's current background when the item
	 * has no colour, so any earlier content in the row is painted over.
	 */
	private void drawItem(KItem item, GC gc, int offsetY,
			int canvasW) {
		
		int offsetX = 0;
		int itemHeight = item.getItemHeight();
		// 获取当前 item 的文字
		String text = item.getText();
		
		//更改全局字体
		gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
		
		Color bgColor = gc.getBackground();
		Color fgColor = gc.getForeground();
		// 填充 item 的 bounds
		Color color = item.getForeground();
		if(color != null && !color.isDisposed()){
			Color lastColor = gc.getBackground();
			gc.setBackground(color);
			gc.fillRectangle(offsetX, offsetY, canvasW, itemHeight);
			gc.setBackground(lastColor);
		}else {
			// 填充 item 的 bounds
			gc.fillRectangle(offsetX, offsetY, canvasW, itemHeight);
		}
		gc.setForeground(fgColor);
		gc.setBackground(bgColor);
		
		// 记录 item 的 bounds
		Rectangle bounds = new Rectangle(offsetX, offsetY, canvasW, itemHeight);
		item.setBounds(bounds);
		itemRects.put(bounds, item);
		
		int imgY = 0;
		// 在 offsetY 处绘制 图标，如果有的话

		Image image = item.getIcon();
		// 图标区宽度
		int drawW = 2 * indentWidth + item.getIndent(); 
		if (image != null && !image.isDisposed()) {
			Rectangle imgRect = image.getBounds();
			// 图标 y 偏移量，绘画图片超出项目区域不处理
			imgY = (itemHeight - imgRect.height) / 2;
			gc.drawImage(image, drawW, offsetY + imgY);
			drawW += imgRect.width + indentWidth;
		}

		// 剩余经可填充宽度
		int textW = canvasW - drawW;
		// 获取颜色是否为空
		Color foreground = item.getBackground();
		// 记录当前画笔颜色
		
		Color lastColor = gc.getForeground();
		if (foreground != null) {
			gc.setForeground(foreground);
		}
		
		Point textSize = null;
		if (text != null) {
			textSize = gc.textExtent(text);
			// 计算文字长度，超出项目区域加省略号
			text = frameUtil.shortenText(gc, text, textW);
			imgY = (itemHeight - textSize.y) / 2;
			// 绘制主文字，超出项目区域不处理
			gc.drawString(text, drawW, offsetY + imgY, true);
			drawW += textSize.x;
			gc.setForeground(lastColor);
		}

		// 绘制标记文字
		text = item.getTitle();
		if (text != null && !"".equals(text)) {
			// 颜色对象
			Color color1 = gc.getForeground();
			// 标记文字颜色
			color = item.getHighlightColor();

			if (color != null && !color.isDisposed()) {
				gc.setForeground(color);
			}
			gc.drawString(text, drawW, offsetY + imgY, true);
			gc.setForeground(color1);
			drawW += gc.textExtent(text).x;
		}

		// 绘制额外文字
		text = item.getHint();
		if (text != null && !"".equals(text)) {
			// 颜色对象
			Color color1 = gc.getForeground();
			// 额外文字颜色

			gc.setForeground(colorRegistry.getColor(KTreeConstant.KTreeColor.BULUE_00.getValue()));
			gc.drawString(text, drawW, offsetY + imgY, true);
			gc.setForeground(color1);
		}
		
		
	}

	/**
	 * 常用语 节点权限衡量
	 */
	public int checkCommonLangRight(Object obj) {// 判斷此常用語节点,鼠标悬浮的权限
		// Returns 1 if the user may change the node, and 0 otherwise, including for other object
		// types or a null owner or type. Type and phrase forms follow the same rules: belongType 0
		// owned by the current customer needs the own-node privilege, belongType 1 needs the hide
		// privilege, and anything else needs the other-node privilege. For example, belongType 0
		// with owner 7 while the current id is 9 gives 1 only when the other-node privilege is
		// held.
		int level = 0;
		// The privileges and the current customer come from the global MainCtrl instance at call
		// time, so the result follows the active session.
		ShortcutCtrl shortcutCtrl = MainCtrl.getInstance().getShortcutCtrl();
		//获取当前会话用户信息
		BaseCustInfoForm custInfo = shortcutCtrl.getCurrentCustomer();
				
		boolean hideRight =shortcutCtrl.memoryService.hasPrivilege(Privileges.RE_CCCOMMONLANG_HIDECOMP.name());//隐藏公共常用语权限
		boolean changeOwnRight =shortcutCtrl.memoryService.hasPrivilege(Privileges.RE_CCCOMMONLANG_SELF_UP.name());//更改自己节点权限
		boolean changeOthRight =shortcutCtrl.memoryService.hasPrivilege(Privileges.RE_CCCOMMONLANG_OTHER_UP.name());//更改他人节点权限
		
		//类型权限衡量
		if (obj instanceof CcCommonLangTypeForm ) {
			
			CcCommonLangTypeForm datas = (CcCommonLangTypeForm)obj;
			Integer belongType = datas.getBelongType();
			Integer compCsId = datas.getCompCsId();
			
			
			if (compCsId != null && belongType != null) {
				//私密，获取其客服id值判断是否为当前用户私密组件
				if (NumberUtils.isEqualsInt(0, belongType) && compCsId.equals(custInfo.getBaseCustomerId())) {
					if (changeOwnRight) {//客服更改自己节点
						level = 1;
					}
				}else if (NumberUtils.isEqualsInt(1, belongType)) {//隐藏，判断是否有隐藏公共权限 hideRight
					if (hideRight) {//隐藏权限
						level = 1;
					}

				}else if (changeOthRight) {//更改他人节点
					level = 1;
				}
			}
			
		}else if (obj instanceof CcCommonLangForm) {
			CcCommonLangForm datas=(CcCommonLangForm)obj;
			
					Integer belongType = datas.getBelongType();

					Integer compCsId = datas.getCompCsId();

					if (compCsId != null && belongType != null) {
						//私密，获取其客服id值判断是否为当前用户私密组件
						if (NumberUtils.isEqualsInt(0, belongType) && compCsId.equals(custInfo.getBaseCustomerId())) {
							if (changeOwnRight) {//客服更改自己节点
								level = 1;
							}
						}else if (NumberUtils.isEqualsInt(1, belongType)) {//隐藏，判断是否有隐藏公共权限 hideRight
							if (hideRight) {//隐藏权限
								level = 1;
							}

						}else if (changeOthRight) {//更改他人节点
							level = 1;
						}
					}
					
		}
		return level;
	}

}
