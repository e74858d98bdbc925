/*
 * A borderless tool popup paints a scrollable list of KSComboItem rows, colouring each occurrence
 * of a keyword, and closes when a row is clicked or Enter is pressed. A subclass fills items and
 * highlightText through bindForm, and showAt places, shows and activates the shell, then rebuilds
 * the scroll bar. Each paint stores every visible row's bounds, which itemAt then uses for hover
 * and click hit tests, so hit testing depends on a paint having run. handleKey moves the selection
 * by item id and scrolls by one row through scrollTo, which keeps scrollOffset and the scroll bar
 * selection equal.
 */
package cn.jalsavel.main.dialoglist;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.widgets.KSComboItem;
import cn.jalsavel.main.message.KSMessageEditor;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Abstract because bindForm, which supplies the rows and the keyword, is left to subclasses.
 */
public abstract class KSVisitorEnquiryShell extends Shell implements ResourceUiInterface {
	/**
	 * Subtracted from the requested screen Y in showAt, so the popup opens 135 pixels above that
	 * point.
	 */
	private int offsetY;
	/**
	 * SWT normally refuses subclasses of Shell outside its own package; this empty override allows
	 * this subclass.
	 */
	protected void checkSubclass() {}
	/**
	 * Pixel distance the list is scrolled down; the paint listener divides it by rowHeight to find
	 * the first row to draw.
	 */
	protected int scrollOffset=0;
	/**
	 * A value below 1 means unknown; scrollTo then estimates it from the first item's height times
	 * the item count plus 10.
	 */
	protected int contentHeight;//内容高度
	/**
	 * 行高
	 */
	private int rowHeight=25;
	private Composite listComposite;//显示列表的区域
	/**
	 * 选中的选项
	 */
	private KSComboItem selectedItem;
	
	/**
	 * 鼠标移上去的数据项
	 */
	private KSComboItem hoveredItem;
	/**
	 * 数据项. A subclass's bindForm fills it and the keyword to highlight.
	 */
	protected List<KSComboItem> items;
	/**
	 * Must be non-null whenever items is non-empty, because the paint listener calls indexOf and
	 * length on it before its emptiness check.
	 */
	protected String highlightText;
	public KSVisitorEnquiryShell(final Shell shell, KSMessageEditor messageEditor){
		super(shell, SWT.NO_FOCUS | SWT.NO_TRIM | SWT.TOOL);
		initLayout();
		this.offsetY = 135;
	}
	/**
	 * A one-column grid with a 1 pixel margin lets the shell show as a thin frame around the list,
	 * and INHERIT_FORCE gives children the shell's background.
	 */
	private void initLayout() {
		GridLayout layout = new GridLayout(1,false);
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		this.setLayout(layout);
		this.setBackgroundMode(SWT.INHERIT_FORCE);
		
		// Double buffering keeps the full repaint triggered on every mouse move from flickering,
		// and V_SCROLL supplies the bar that scrollTo manages by hand.
		listComposite = new Composite(this, SWT.DOUBLE_BUFFERED|SWT.V_SCROLL);
		listComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		ScrollBar scrollBar = listComposite.getVerticalBar();
		if (scrollBar != null) {
			scrollBar.addListener(SWT.Selection,new Listener() {
				public void handleEvent(Event event) {
					onScrollBar(event);
				}
			});
		}
		initListeners();
		
		roundCorners();

	}
	private void initListeners() {
		listComposite.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				if (KSVisitorEnquiryShell.this.items == null || KSVisitorEnquiryShell.this.items.size() <= 0) {
					return;
				}
				Composite panel = (Composite) e.widget;
				Rectangle bounds = panel.getClientArea();
				GC gc = e.gc;
				int x = 10;
				int y = 5;
				int startIndex = 0;
				int contentWidth = bounds.width;
				gc.setFont(swtResources.getFont(FontResources.f10,SWT.NORMAL));
				int scrollOffset = KSVisitorEnquiryShell.this.scrollOffset;
				// Integer division covers both branches: offset 40 with row height 25 gives start
				// index 1, and offsets 1 to 24 give 0 either way.
				if (scrollOffset > 0 && scrollOffset < KSVisitorEnquiryShell.this.rowHeight) {
					startIndex = 0;
				} else {
					startIndex = scrollOffset / KSVisitorEnquiryShell.this.rowHeight;
				}
				// 初始化所有项目的位置信息
				for(KSComboItem item:items){
					// Bounds are cleared first so rows above the start index keep no stale
					// rectangle from an earlier paint and cannot match in itemAt.
					item.setBounds(null);
				}
				// 绘制数据项
				for (int i = startIndex; i < KSVisitorEnquiryShell.this.items.size(); i++) {
					KSComboItem item = KSVisitorEnquiryShell.this.items.get(i);
					int height = item.getHeight();
					Color oldForeground = gc.getForeground();
					// Rows span the full client width in list coordinates, starting at y 5 and
					// stacking by each item's height.
					item.setBounds(new Rectangle(0, y, bounds.width, height));
					// 背景一致化
					if ((KSVisitorEnquiryShell.this.selectedItem != null&& KSVisitorEnquiryShell.this.selectedItem.equals(item))|| (KSVisitorEnquiryShell.this.hoveredItem  != null&& KSVisitorEnquiryShell.this.hoveredItem .equals(item))) {
						Color background = gc.getBackground();
						gc.setBackground(swtResources.getColor(R.color_blue31));
						gc.fillRectangle(0, y, bounds.width, height);
						gc.setBackground(background);
						gc.setForeground(swtResources.getColor(R.color_white));
					} else {
						gc.setForeground(oldForeground);
					}
					// 文字高亮化显示
					String text = item.getText();
					// Shortening happens before the keyword search, so the match index refers to
					// the text actually drawn.
					text = frameUtil.shortenText(gc, text, contentWidth);
					int idx = text.indexOf(highlightText);
					int length = text.length();
					int keyLength = highlightText.length();
					Point extent = gc.textExtent(text);
					// Centres text vertically in the row: a height of 25 with a text extent of 17
					// gives textY = y + 4.
					int textY = (height-extent.y)/2+y;
					if (idx > -1&& KSUtil.isNotEmpty(highlightText)) {
						// 高亮显示关键字
						drawHighlighted(gc, item, text, x, textY, idx, length,
								keyLength);
						x = 10;
						y += height;
					} else {
						// 显示所有文字
						gc.drawString(text, x, textY, true);
						x = 10;
						y += height;
					}
					// The foreground is restored per row so the highlight colour does not leak
					// into the next row.
					gc.setForeground(oldForeground);
				}
			}
		});
		listComposite.addMouseTrackListener(new MouseTrackListener() {
			public void mouseHover(MouseEvent e) {
			}
			public void mouseExit(MouseEvent e) {
				// The pointer is looked up again, and hover is cleared only when no painted row
				// lies under the exit point.
				Point pt = new Point(e.x, e.y);
				KSComboItem item = KSVisitorEnquiryShell.this.itemAt(pt);
				if (item == null) {
					KSVisitorEnquiryShell.this.hoveredItem = null;
					KSVisitorEnquiryShell.this.listComposite.setCursor(null);
				}
				
				KSVisitorEnquiryShell.this.listComposite.redraw();
			}
			public void mouseEnter(MouseEvent e) {
				Point pt = new Point(e.x, e.y);
				KSComboItem item = KSVisitorEnquiryShell.this.itemAt(pt);
				if (item != null) {
					KSVisitorEnquiryShell.this.hoveredItem = item;
					KSVisitorEnquiryShell.this.listComposite.setCursor(swtResources.getCursor(KS.HAND));
				}else{
					KSVisitorEnquiryShell.this.hoveredItem = null;
					KSVisitorEnquiryShell.this.listComposite.setCursor(null);
				}
				KSVisitorEnquiryShell.this.listComposite.redraw();
			}

		});
		listComposite.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				Point pt = new Point(e.x, e.y);
				KSComboItem item = KSVisitorEnquiryShell.this.itemAt(pt);
				if (item != null) {
					KSVisitorEnquiryShell.this.hoveredItem = item;
					KSVisitorEnquiryShell.this.listComposite.setCursor(swtResources.getCursor(KS.HAND));
				}else{
					KSVisitorEnquiryShell.this.hoveredItem = null;
					KSVisitorEnquiryShell.this.listComposite.setCursor(null);
				}
				KSVisitorEnquiryShell.this.listComposite.redraw();
			}

		});
		
		// Selection is whatever row is under the pointer, possibly null, and the popup then
		// closes; close resets selectedItem to null.
		listComposite.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
				Point pt = new Point(e.x, e.y);
				KSComboItem item=KSVisitorEnquiryShell.this.itemAt(pt);
				KSVisitorEnquiryShell.this.selectedItem=item;
				KSVisitorEnquiryShell.this.listComposite.redraw();
				KSVisitorEnquiryShell.this.closeWith(item);
			}
			public void mouseDown(MouseEvent e) {}
			public void mouseDoubleClick(MouseEvent e) {}
		});
	}
	/**
	 * 高亮显示指定关键字
	 * @param gc 图形设备
	 * @param item  选择项
	 * @param text  选择项数据
	 * @param x 绘制初始位置
	 * @param y 绘制初始位置
	 * @param idx 选择项数据中关键字的起始位置
	 * @param textLength 选择项数据的长度
	 * @param length 关键字长度
	 */
	private void drawHighlighted(GC gc, KSComboItem item, String text, int x, int y, int idx, int textLength, int length) {
		try {
			String key = "";
			String left = "";
			String right = "";
			if (idx == 0) {
				key = text.substring(idx, idx + length);
			} else {
				left = text.substring(0, idx);
				key = text.substring(idx, idx + length);
			}
			int right_begin = idx + length;
			if (right_begin < textLength) {
				right = text.substring(idx + length);
			}
			if (KSUtil.isNotEmpty(left)) {
				Point leftPt = gc.textExtent(left);
				gc.drawString(left, x, y, true);
				x = x + leftPt.x; // 下一个的绘制位置
			}
			Color oldForeground = gc.getForeground();
			if (KSUtil.isNotEmpty(key)) {
				Point keyPt = gc.textExtent(key);
				// 绘制关键字
				gc.setForeground(swtResources.getColor(R.color_red));
				gc.drawString(key, x, y, true);
				// After the keyword, a selected row returns to white text and other rows return to
				// the colour in use before the keyword.
				if(KSVisitorEnquiryShell.this.selectedItem != null&& KSVisitorEnquiryShell.this.selectedItem.equals(item)){
					gc.setForeground(swtResources.getColor(R.color_white));
				}else{
					gc.setForeground(oldForeground);
				}
				x = x + keyPt.x;
			}
			// 如果关键字右边也有高亮部分，进行迭代
			if (KSUtil.isNotEmpty(right)) {
				int rightIdx = right.indexOf(this.highlightText);
				if (rightIdx > -1 && KSUtil.isNotEmpty(this.highlightText)) {
					drawHighlighted(gc, item, right, x, y, rightIdx, textLength, length);
				} else {
					// 绘制剩余的文字
					gc.drawString(right, x, y, true);
				}
			}
		} catch (Exception e) {
			// A failure while drawing is logged and any segments not yet drawn for that row are
			// skipped.
			PrintInfoUtil.print("常用语查询  画界面 ", e);
		}
	}
	
	/**
	 * 处理键盘事件
	 * @param keyCode 键盘码
	 */
	public void handleKey(int keyCode) {
		if (listComposite.isDisposed()) {
			return;
		}
		// 取得当前滚动内容位置
		int currentOffset = this.scrollOffset;
		switch (keyCode) {
			case SWT.CR:
			case SWT.KEYPAD_CR:{
				closeWith(selectedItem);
			}break;
			case SWT.ARROW_UP: {
				// 向上选择一格
				if (this.items != null) { // 有数据项
					int idx = -1;
					if (this.selectedItem != null) {
						Long selId = this.selectedItem.getId();
						for (int i = 0 ; i < this.items.size(); i++) {
							// The current position is found by id, so a selected item with a null
							// id never matches and the selection restarts at the first row.
							if (selId != null && selId.equals(this.items.get(i).getId())) {
								idx = i;
								break;
							}
						}
					}
					if (idx < 0) { // 没有选中的项
						idx = 0;
					} else {
						idx--;
					}

					if (idx < 0) { // 已经是第一项
						// 最后一项
						idx = this.items.size() - 1;
						// 显示最末尾
						Rectangle clientArea = listComposite.getClientArea();
						// Going up from the first row wraps to the last, and scrollOffset jumps to
						// the bottom; e.g. content 260 with client 200 gives 60.
						scrollOffset = Math.max(0, contentHeight- clientArea.height);
						// One less than the new offset keeps the check below from seeing no
						// change, so scrollTo still runs.
						currentOffset = scrollOffset - 1;
					}else{
						currentOffset = scrollOffset - rowHeight;
					}

					// Any target within the first row's height snaps to the very top.
					if (currentOffset < rowHeight || currentOffset < 0) {
						currentOffset = 0;
					}
					this.selectedItem = this.items.get(idx);
				}
			}break;
			case SWT.ARROW_DOWN: {
				// 向下选择一格
				if (this.items != null) { // 有数据项
					int idx = -1;
					if (this.selectedItem != null) {
						Long selId = this.selectedItem.getId();
						for (int i = 0 ; i < this.items.size(); i++) {
							if (selId != null && selId.equals(this.items.get(i).getId())) {
								idx = i;
								break;
							}
						}
					}
					int size = this.items.size();
					if (idx < 0) { // 没有选中的项
						idx = 0;
					} else {
						idx++;
					}
					if (idx > size - 1) { // 已经是最后一项
						// 第一项
						idx = 0;
						// Going down from the last row wraps to the first and scrolls back to the
						// top.
						currentOffset = 0;
					}else{
						// Always steps one row down; scrollTo later clamps the value to maximum
						// minus thumb.
						currentOffset = scrollOffset + rowHeight;
					}
					this.selectedItem = this.items.get(idx);
				}
			}break;
		}
		// Negative targets are skipped, and an unchanged offset needs only the redraw that
		// follows.
		if(currentOffset >= 0 && currentOffset != scrollOffset){ // 如果值发生改变进行滚动
			this.scrollTo(currentOffset, true);
		}
		this.listComposite.redraw();
	}
	
	/**
	 * 关闭选择区域
	 * @param selectedItem 值
	 */
	private void closeWith(KSComboItem selectedItem) {
		if(selectedItem == null){
			this.close();
			return;
		}
		this.close();
	}
	
	/**
	 * 处理滚动事件
	 * @param event 事件对象
	 */
	private void onScrollBar(Event event){
		ScrollBar scrollBar = listComposite.getVerticalBar();
		if (scrollBar == null) {
			return;
		}
		int visible = scrollBar.getSelection();
		if (visible == this.scrollOffset) {
			return;
		}
		this.contentHeight = 0;
		this.scrollTo(visible, false);
	}
	
	/**
	 * 滚动到指定的位置
	 * @param mScrollOffset 指定的位置
	 * @param isRefresh 是否刷新界面
	 */
	protected void scrollTo(int mScrollOffset,boolean isRefresh){
		// 取得滚动条
		ScrollBar scrollBar = listComposite.getVerticalBar();
		//取得的是可用部分的大小，不算滚动条的宽度
		int clientHeight = listComposite.getClientArea().height;
		// The estimate assumes every row is as tall as the first: 8 items of height 25 give 210.
		if (contentHeight<1) {  // 如果没有取得内容的高，进行设定
			if(this.items != null && this.items.size() >= 1){
				this.contentHeight = this.items.get(0).getHeight() * this.items.size() + 10;
			}else{
				this.contentHeight = 0;
			}
		}
		// When content is taller than the client area, the thumb and page size equal the client
		// height, so with content 210 and client 150 the offset is clamped to 0 through 60.
		if (this.contentHeight > clientHeight) { // 如果显示区域不足
			if (!scrollBar.getVisible()) { // 如果滚动条没有显示
				scrollBar.setPageIncrement(clientHeight); // 把页面大小设定成可见区域的高度
				scrollBar.setThumb(clientHeight);
				scrollBar.setVisible(true);
			}
			scrollBar.setMaximum(contentHeight);
			int maxScrollSize = scrollBar.getMaximum(); // 取得最大的滚动值
			int thumbSize = scrollBar.getThumb();      // 取得当前能显示的值
			if (mScrollOffset > maxScrollSize - thumbSize) {
				mScrollOffset = maxScrollSize - thumbSize;
			}
			if (mScrollOffset < 0) {
				mScrollOffset = 0;
			}
			if (mScrollOffset != this.scrollOffset || isRefresh) { // 有改变进行重画
				if (mScrollOffset != this.scrollOffset) { 
					this.scrollOffset = mScrollOffset;    //保存滚动条的信息
					scrollBar.setSelection(this.scrollOffset);
				}
				listComposite.redraw();
			}
		} else {
			// When content fits, the bar is hidden and the offset returns to 0 so the paint starts
			// at the first row.
			if (scrollBar.getVisible()) {
				scrollBar.setVisible(false); // 不显示滚动条
				this.scrollOffset = 0;
				scrollBar.setThumb(clientHeight); // 重设最小滚动大小
				listComposite.redraw();
			} else if (isRefresh) { // 存在改变
				listComposite.redraw();
			}
		}
	}
	
	/**
	 * 更新滚动条
	 */
	public void updateScrollBar() {
		ScrollBar scrollBar = listComposite.getVerticalBar();
		if (scrollBar != null) {
			if(this.items != null && this.items.size() >= 1){
				this.contentHeight = this.items.get(0).getHeight() * this.items.size() + 10;
			}else{
				this.contentHeight = 0;
			}
			int clientHeight = listComposite.getClientArea().height;
			scrollBar.setVisible(clientHeight < this.contentHeight
					|| this.scrollOffset > 0);
			if (scrollBar.getVisible()) {
				int savedSelectionValue = this.scrollOffset;
				scrollBar.setValues(savedSelectionValue, scrollBar
						.getMinimum(), this.contentHeight, clientHeight, 10, clientHeight);
				this.scrollTo(this.scrollOffset, true);
			} else {
				// With the bar hidden, the list is reset to the top.
				scrollBar.setMaximum(clientHeight);
				scrollBar.setThumb(1);
				this.scrollTo(0, true);
			}
		}
	}
	/**
	 * 绑定数据
	 * @param form 表单对象用于控制界面
	 */
	public abstract void bindForm(CcCommonLangForm form);
	/**
	 * 显示指定位置的值
	 * @param visible 是否可视
	 * @param screenX X坐标
	 * @param screenY Y坐标
	 */
	public void showAt(boolean visible, int screenX, int screenY) {
		if (visible) {
			this.setLocation(screenX, screenY - this.offsetY);
		}
		if (this != null && !this.isDisposed()) {
			this.setVisible(visible);
		}
		if (this != null && !this.isDisposed()) {
			this.setActive();
		}
		this.updateScrollBar();
	}
	/**
	 * 取得指定位置的数据项
	 * @param pt 指定位置
	 * @return KSComboItem项目
	 */
	public KSComboItem itemAt(Point pt) {
		if (pt == null || items == null) {
			return null;
		}
		for(KSComboItem item:items){
			Rectangle rect = item.getBounds();
			if (rect != null && rect.contains(pt)) {
				return item;
			}
		}
		return null;
	}
	/**
	 * 取得选中的选项
	 * @return 选中的选项
	 */
	public KSComboItem getSelectedItem() {
		return selectedItem;
	}
	

	
	
	
	public void refreshSkin() {
	}
	/**
	 * Clearing the selection first means getSelectedItem returns null once the popup is closed,
	 * and a disposed shell is not closed again.
	 */
	public void close(){
		this.selectedItem = null;
		if(!this.isDisposed()){
			super.close();
		}
	}
	public void initData() {}
	public boolean saveOrUpate() {return false;}
	/**
	 * Builds a region covering the shell's current bounds and removes a few pixels at each corner,
	 * so the window edge appears rounded.
	 */
	public void roundCorners(){
		Region region = new Region(this.getDisplay());
		Rectangle bounds = this.getBounds();
		int width = bounds.width;
		int height = bounds.height;
		region.add(0, 0, width, height);
		region.subtract(0, 0, 2, 1);
		region.subtract(0, 1, 1, 1);
		region.subtract(width - 1, height - 2, 2, 2);
		region.subtract(width - 2, height - 1, 1, 1);
		region.subtract(0, height - 2, 1, 2);
		region.subtract(1, height - 1, 1, 1);
		region.subtract(width - 2, 0, 2, 1);
		region.subtract(width - 1, 1, 1, 1);
		this.setRegion(region);
		region.dispose();
		region=null;
	}
	
}
