/*
 * Popup tool shell that lists KSShowItem entries matching a keyword, paints them by hand on a
 * scrollable panel, and shows the selected entry's HTML content as plain text with the keyword in
 * red. Callers pass data in through setItems, position the shell with showAt, and forward key
 * codes to onKeyPressed. Mouse listeners and arrow keys both move selectedItem, and the paint
 * listener reads it to fill the detail pane. Painting records each visible row's bounds, and
 * findItemAt uses those bounds for hit-testing, so hover and click work only on rows already
 * painted. scrollOffset and contentHeight are shared by the key handler, scrollTo and
 * updateScrollBar, and choosing an item hands a CcCommonLangForm payload to the abstract
 * onFormChosen before the shell closes.
 */
package cn.jalsavel.main.shortcut;

import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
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

public abstract class KSWordQueryShell extends Shell implements ResourceUiInterface {
    // 通过设置scrollOffset来控制滚动条上下滚动的
	protected int scrollOffset = 0;
	/**
	 * Total pixel height of the list, estimated as the first item's height times the item count; a
	 * value below 1 makes scrollTo recompute it, and onScrollBarSelected forces that by setting it
	 * to 0.
	 */
	protected int contentHeight;
	// item的高
	private int itemHeight = 20;
	// 初始时提示文本
	private String hintText = "商宝小贴士\n• 移动鼠标或按键盘↑、↓键选择匹配内容，话术的详细信息会展示在这里\n• 按回车键即可选中对应匹配内容";
	// 显示文字的文案框
	private StyledText contentText;
	// 方框
	private Composite listPanel;
	// 选中的项
	private KSShowItem selectedItem;
	// 所有项
	private List<KSShowItem> items =  new ArrayList<KSShowItem>();
	/**
	 * Search text stored by setItems; painting and highlightKeywords search each title and content
	 * for it, so it must be set before the first paint with items.
	 */
	private String keyword;
	/**
	 * Pixels subtracted from the y passed to showAt, so the popup appears that far above the given
	 * point; set to 135 in the constructor.
	 */
	private int locationOffset;
	
	/**
	 * Holds any object a caller attaches; the class never reads it itself.
	 */
	private Object userData;
	/**
	 * NO_FOCUS, NO_TRIM and TOOL give an undecorated shell that does not take focus; the class has
	 * no key listener of its own, and key handling goes through onKeyPressed.
	 */
	public KSWordQueryShell(Shell parent) {
		super(parent, SWT.NO_FOCUS | SWT.NO_TRIM | SWT.TOOL);
		initLayout();
		locationOffset = 135;
	}
	
	/**
	 * Left empty so SWT accepts this subclass of Shell; the inherited check throws for subclasses
	 * outside SWT's own packages.
	 */
	@Override
	protected void checkSubclass() {
	}
	
	private void initLayout() {
		// Fixed 510x144 popup; the two grid columns hold the custom-drawn list on the left and the
		// 180-pixel-wide detail text on the right.
		setSize(510, 144);

		GridLayout layout = frameUtil.createGridLayout(2);
		layout.marginTop = 1;
		layout.marginLeft = 1;
		layout.marginRight = 1;
		layout.marginBottom = 1;
		setLayout(layout);
		// The shell background shows through the 1-pixel margins as a thin border around both
		// panes.
		setBackground(swtResources.getColor(R.dvListColor_wordlLne));
		
		// The list has no child widgets; its rows are drawn in the paint listener, and
		// DOUBLE_BUFFERED reduces flicker from the redraw issued on every mouse move.
		listPanel = new Composite(this, SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
		listPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		listPanel.setBackground(swtResources.getColor(R.dvListColor_wordBg));
		
		contentText = new StyledText(this, SWT.NO_FOCUS | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
		GridData layoutData = new GridData(GridData.FILL_VERTICAL);
		layoutData.widthHint = 180;
		contentText.setText(hintText);
		contentText.setLayoutData(layoutData);
		contentText.setLineSpacing(2);
		contentText.setMargins(5, 5, 5, 5);
		
		// Dragging the scroll bar goes to onScrollBarSelected, which scrolls by the bar's pixel
		// selection.
		final ScrollBar vbar = listPanel.getVerticalBar();
        if (vbar != null) {
            vbar.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                	onScrollBarSelected(event);
                }
            });
        }
		
		bindListeners();
	}
	
	private void bindListeners() {
		listPanel.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				// With no items, the detail pane falls back to the hint text and no rows are
				// drawn.
				if(items == null || items.size() <= 0) {
					contentText.setText(hintText);
					return;
				}
				Composite composite = (Composite) e.widget;
				Rectangle bounds = composite.getClientArea();
				GC gc = e.gc;
				int x = 10, y = 5;
				int wLimit = bounds.width;
				int hLimit = bounds.height;
				gc.setFont(swtResources.getFont(FontResources.f10, SWT.NORMAL));
				// Rows scrolled fully above the top are skipped: startIndex is scrollOffset
				// divided by itemHeight (20), so an offset of 45 skips 2 rows and any offset under
				// 20 starts at row 0.
				int startIndex = 0;
				if (scrollOffset > 0 && scrollOffset < itemHeight) {
					startIndex = 0;
				} else {
					startIndex = scrollOffset / itemHeight;
				}
				// All bounds are cleared first, so rows that are skipped or lie below the bottom
				// cannot be hit by findItemAt.
				for (KSShowItem item : items) {
					item.setBounds((Rectangle) null);
				}
				
				//重新画
				for (int i = startIndex; i < items.size(); i++) {
					KSShowItem item = items.get(i);
					int realHeight = item.getHeight();
					
					Color oldColor = gc.getForeground();
					item.setBounds(new Rectangle(0, y, bounds.width, realHeight));
					// Painting the selected row also refreshes the detail pane: form content is
					// converted from HTML to plain text and its keyword occurrences are colored.
					if (null != selectedItem && selectedItem.equals(item)) {
						Color oldBGColor = gc.getBackground();
						gc.setBackground(swtResources.getColor(R.dvListColor_wordSl));
						gc.fillRectangle(0, y, bounds.width, realHeight);
						gc.setBackground(oldBGColor);
						Object data = item.getData();
						if(data instanceof CcCommonLangForm) {
							String content = HtmlUtil.Html2Text(((CcCommonLangForm)data).getContent());
							contentText.setText(content);
							highlightKeywords(content);
						} else {
							contentText.setStyleRange(null);
						}
					} else {
						gc.setForeground(oldColor);
					}
					String str = item.getTitle();
					// The title is shortened to fit the width before the keyword is searched, so a
					// keyword cut off by shortening is drawn without highlight.
					str = frameUtil.shortenText(gc, str, wLimit);
					int index2 = str.indexOf(keyword);
					int start = str.length();
					int length = keyword.length();
					int titleHeight = gc.textExtent(str).y;
					// Centers the text vertically: a 20-pixel row with 14-pixel-high text gets 3
					// pixels above it.
					int startPadding = (realHeight - titleHeight) / 2;
					int startY = startPadding + y;
					if (index2 > -1 && KSUtil.isNotEmpty(keyword)) {
						drawHighlighted(gc, item, str, x, startY, index2, start, length);
					} else {
						gc.drawString(str, x, startY, true);
					}
					gc.setForeground(oldColor);
					y += realHeight;
					// Drawing stops once y passes the client height plus 5, so only visible rows,
					// at most one of them partly cut off, are painted and get bounds.
					if (y > hLimit + 5) {
						break;
					}
				}
			}
		});

		listPanel.addMouseTrackListener(new MouseTrackListener() {

			@Override
			public void mouseHover(MouseEvent e) {
			}

			@Override
			public void mouseExit(MouseEvent e) {
				// On leaving, the hand cursor is removed unless the exit point still lies inside a
				// row's stored bounds; the selection is kept.
				Point point = new Point(e.x, e.y);
				KSShowItem item = findItemAt(point);
				if (null == item) {
					listPanel.setCursor(null);
				}
				listPanel.redraw();
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				// Entering selects the row under the pointer, or clears the selection when the
				// pointer is over empty space.
				Point point = new Point(e.x, e.y);
				KSShowItem item = findItemAt(point);
				if (null != item) {
					selectedItem = item;
					listPanel.setCursor(swtResources.getCursor(KS.HAND));
				} else {
					selectedItem = null;
					listPanel.setCursor(null);
				}
				listPanel.redraw();
			}
		});

		listPanel.addMouseMoveListener(new MouseMoveListener() {

			@Override
			public void mouseMove(MouseEvent e) {

				// Unlike mouseEnter, moving over empty space keeps the last selected row selected
				// and only resets the cursor.
				Point point = new Point(e.x, e.y);
				KSShowItem item = findItemAt(point);
				if (null != item) {
					selectedItem = item;
					listPanel.setCursor(swtResources.getCursor(KS.HAND));
				} else {
					listPanel.setCursor(null);
				}
				listPanel.redraw();
			}
		});
		listPanel.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
				// A click on empty space gives a null item, which chooseItem treats as a dismissal
				// and simply closes the shell.
				Point point = new Point(e.x, e.y);
				KSShowItem item = findItemAt(point);
				
					// 单选
					selectedItem = item;
					listPanel.redraw();
					chooseItem(item);
				
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
	}
	
	/**
	 * Adds a red StyleRange for each keyword occurrence by repeatedly cutting the text after the
	 * last match; currentOffset maps each match position in the shrinking substring back to an
	 * offset in the full content. Example: content "abab" with keyword "ab" gives a range at 0,
	 * then the remainder "ab" matches at 0, which maps to 2, and the loop stops because that match
	 * ends at the remainder's end. Matches never overlap.
	 */
	private void highlightKeywords(String content) {
		try {
			List<StyleRange> ranges = new ArrayList<StyleRange>();
			int occurrence = content.indexOf(keyword);
			int currentOffset = 0, start = occurrence;
			int length = keyword.length();
			// The isNotEmpty check keeps an empty keyword, which indexOf finds at 0, from
			// producing zero-length ranges.
			while (occurrence > -1 && KSUtil.isNotEmpty(keyword)) {
				StyleRange styleRange = new StyleRange(currentOffset + start, length, swtResources.getColor(R.color_red), null);
				currentOffset = styleRange.start + length;
				ranges.add(styleRange);
				int length2 = content.length();
				int endIndex = start + length;
				// Stops when a match ends at the end of the text, since nothing is left to search.
				if (endIndex >= length2) {
					break;
				}
				content = content.substring(endIndex);
				occurrence = content.indexOf(keyword);
				start = occurrence;
			}
			int size = ranges.size();
			// setStyleRanges is called only when at least one match was found.
			if (size > 0) {
				contentText.setStyleRanges(ranges.toArray(new StyleRange[size]));
			}
		} catch (Exception e) {
			PrintInfoUtil.print("设置常用语内容的关键词颜色 ", e);
		}
	}
	
	/**
	 * Draws str as a left part, a red keyword and a right part, moving x by each part's text
	 * extent; the right part is handled recursively, so every later occurrence is also red.
	 * 'start' is the caller's full title length and is passed unchanged to deeper calls, while
	 * 'occurrence' indexes the current substring. Example: title "abcab" with keyword "ab" draws
	 * red "ab", then recurses on "cab", drawing "c" followed by red "ab".
	 */
	private void drawHighlighted(GC gc, KSShowItem item, String str, int startX, int startY, int occurrence, int start, int length) {
		try {
			String leftContent = "", currentContent = "", rightContent = "";
			int endIndex = occurrence + length;
			if (occurrence == 0) {
				currentContent = str.substring(occurrence, endIndex);
			} else {
				leftContent = str.substring(0, occurrence);// 搜索文本左边
				currentContent = str.substring(occurrence, endIndex);// 搜索文本关键词
			}
			if (endIndex < start) {
				rightContent = str.substring(endIndex);
			}
			if (KSUtil.isNotEmpty(leftContent)) {
				Point extent = gc.textExtent(leftContent);
				gc.drawString(leftContent, startX, startY, true);
				startX += extent.x;
			}
			// The caller's foreground is restored after the red segment, so the right part is
			// drawn in the normal color.
			Color foreground = gc.getForeground();
			if (KSUtil.isNotEmpty(currentContent)) {
				Point extent = gc.textExtent(currentContent);
				gc.setForeground(swtResources.getColor(R.color_red));
				gc.drawString(currentContent, startX, startY, true);
				gc.setForeground(foreground);
				startX += extent.x;
			}

			if (KSUtil.isNotEmpty(rightContent)) {
				int newRight = rightContent.indexOf(keyword);
				if (newRight > -1 && KSUtil.isNotEmpty(keyword)) {
					drawHighlighted(gc, item, rightContent, startX, startY, newRight, start, length);
				} else {
					gc.drawString(rightContent, startX, startY, true);
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("常用语查询  画界面 ", e);
		}
	}
    
     // 外部通过调用这个函数来传值进来
	public void setItems(List<KSShowItem> itemsData, String keyStr, String soure) {
		if (KSUtil.isEmpty(keyStr) && (itemsData == null || itemsData.size() < 1)) {
			close();
			return;
		}
		if (itemsData == null || itemsData.size() < 1) {
			close();
			return;
		}
		keyword = KSUtil.getString(keyStr);
		if (null != items) {
			items.clear();
		} 
		PrintInfoUtil.print(" 设置数据  keyStr: " + keyStr + " size: " + itemsData.size() + "  soure: " + soure);
		// Only the list is copied, not the items, so later changes to the caller's list do not
		// change which rows are shown.
		items.addAll(itemsData);
		
		/*  这里设置默认是第一条 */
		selectedItem = null;
		scrollOffset = 0;
		if (itemsData != null && itemsData.size() > 0) {
			KSShowItem firstItem = itemsData.get(0);
			if (null != selectedItem) {
				for (KSShowItem item : itemsData) {
					if (NumberUtils.isEqualsLong(selectedItem.getId(), item.getId())) {
						selectedItem = item;
						break;
					}
				}
			} else {
				selectedItem = firstItem;
				PrintInfoUtil.print(" 设置数据   111 id: " + selectedItem.getId());
			}
		}
		
    	if(itemsData != null && itemsData.size() >= 1) {
    		listPanel.redraw();
    	}else {
    		if (!this.isDisposed()) {
				this.close();
			}
    	}
	    // Recomputes contentHeight for the new list and applies the reset offset of 0 to the bar.
	    updateScrollBar();
		return;
	}
	
    /**
     * Enter chooses the selected item, up and down move the selection with wrap-around and shift
     * scrollOffset by one row, and left or right only redraw the shell. Rows are found by id
     * through NumberUtils.isEqualsLong, so among items sharing an id the first one is used.
     */
    public void onKeyPressed(int keyCode) {
		if (listPanel.isDisposed()) {
			return;
		}
		// Starts at the current offset; scrollTo runs at the end only if the target changed and is
		// not negative.
		int newScrollOffset = this.scrollOffset;
		switch (keyCode) {
		case SWT.KEYPAD_CR:
		case SWT.CR:
			chooseItem(selectedItem);
			break;
		case 38:
		case SWT.ARROW_UP:
			// 选择上一项
			if (items == null) {
				break;
			}
			int indexNum = -1;
			if (selectedItem != null) {
				Long id = selectedItem.getId();
				for (int i = 0; i < items.size(); i++) {
					if (NumberUtils.isEqualsLong(id, items.get(i).getId())) {
						indexNum = i;
						break;
					}
				}
			}

			// With no current selection, up selects the first row; otherwise it steps back one
			// row.
			if (indexNum < 0) {
				indexNum = 0;
			} else {
				indexNum = indexNum - 1;
			}
			// Stepping up from the first row wraps to the last and jumps to the bottom: with
			// contentHeight 200 and client height 100, scrollOffset becomes 100 and the target 99,
			// so scrollTo moves the bar.
			if (indexNum < 0) {
				indexNum = items.size() - 1;
				Rectangle clientArea = listPanel.getClientArea();
				if (contentHeight > clientArea.height) {
					scrollOffset = contentHeight - clientArea.height;
					newScrollOffset = scrollOffset - 1;
				}
			} else {
				newScrollOffset = scrollOffset - itemHeight;
			}
			// Targets within the first row height snap to the top; for example, offset 30 minus 20
			// gives 10, which becomes 0.
			if (newScrollOffset < itemHeight || newScrollOffset < 0) {
				newScrollOffset = 0;
			}

			// With a single item, up leaves the selection unchanged.
			if (items.size() > 1) {
				KSShowItem item = items.get(indexNum);
				selectedItem = item;
				clearSelectionExcept(item);
			}
			break;
		case 40:
		case SWT.ARROW_DOWN:

			if (items == null) {
				break;
			}

			int indexNum2 = -1;
			if (selectedItem != null) {
				Long id = selectedItem.getId();
				for (int i = 0; i < items.size(); i++) {
					if (NumberUtils.isEqualsLong(id, items.get(i).getId())) {
						indexNum2 = i;
						break;
					}
				}
			}
			int maxSize = items.size();
			// With no selection, down selects the first row; stepping down from the last row wraps
			// to the first and resets the offset to 0, and any other step adds one row height,
			// which scrollTo limits to the bar's maximum minus its thumb.
			if (indexNum2 < 0) {
				indexNum2 = 0;
			} else {
				indexNum2 = indexNum2 + 1;
			}
			if (indexNum2 > maxSize - 1) {
				indexNum2 = 0;
				newScrollOffset = 0;
			} else {
				newScrollOffset = scrollOffset + itemHeight;
			}
			KSShowItem item = items.get(indexNum2);
			selectedItem = item;
			clearSelectionExcept(item);
			break;
		case SWT.ARROW_LEFT:
		case SWT.ARROW_RIGHT:
			// Left and right return early, skipping the scroll and the list redraw below.
			if (selectedItem != null) {
				redraw();
			}
			return;
		default:
			break;
		}
		if (newScrollOffset >= 0 && newScrollOffset != scrollOffset) {
			scrollTo(newScrollOffset, true);
		}
		if (listPanel != null && !listPanel.isDisposed()) {
			listPanel.redraw();
		}
	}
	
	/**
	 * Drops the selection when it is not equal to item; in onKeyPressed it runs right after
	 * selectedItem is set to item, so the selection is kept there.
	 */
	private void clearSelectionExcept(KSShowItem item) {
		if (selectedItem != null && !selectedItem.equals(item)) {
			selectedItem = null;
		}
	}
	
	/**
	 * Only CcCommonLangForm payloads reach onFormChosen, and the popup closes in every case, right
	 * away for a null item.
	 */
	private void chooseItem(KSShowItem item) {
		if (item == null) {
			close();
			return;
		}
		Object obj = item.getData();
		if (obj instanceof CcCommonLangForm) {
			onFormChosen((CcCommonLangForm) obj);
		} 
		close();
	}
	
	/**
	 * Ignores events that leave the selection equal to scrollOffset; otherwise it zeroes
	 * contentHeight so scrollTo estimates it again before applying the dragged position.
	 */
	private void onScrollBarSelected(Event event) {
		final ScrollBar vbar = listPanel.getVerticalBar();
		if (vbar == null) {
			return;
		}
		int selection = vbar.getSelection();
		if (selection == scrollOffset) {
			return;
		}
		contentHeight = 0;
		scrollTo(selection, false);
	}
	
	/**
	 * Moves the list to a pixel offset. contentHeight is estimated as size times the first item's
	 * height, plus 20 once there are 8 or more items, so 10 rows of 20 give 220. If that exceeds
	 * the client height, the bar is shown, the offset is clamped to 0..maximum-thumb and
	 * scrollOffset follows it; otherwise the bar is hidden and the offset resets to 0.
	 * adjustScrollBar forces a redraw even when the offset is unchanged.
	 */
	protected void scrollTo(int selection, boolean adjustScrollBar) {
    	 final ScrollBar vbar = listPanel.getVerticalBar();
         Rectangle clientArea = listPanel.getClientArea();
         if (contentHeight < 1) {
	         if(items != null && items.size() >= 1){
	        	 int realHeight = items.get(0).getHeight();
	        	 int size = items.size();
	        	 if(size < 8) {
	        		 contentHeight = realHeight * size ;
	        	 }else {
	        		 contentHeight = realHeight * size + 20;
	        	 }
	         }else {
	        	 contentHeight = 0;
	         }
         }
         
         if (contentHeight > clientArea.height) {//内容超过窗体显示范围
             // Page increment and thumb are set only when the bar first becomes visible; later
             // calls keep them.
             if (!vbar.getVisible()) {
                 vbar.setPageIncrement(clientArea.height);
                 vbar.setThumb(clientArea.height);
                 vbar.setVisible(true);
             }
             vbar.setMaximum(contentHeight);
             int maximum = vbar.getMaximum();
             int thumb = vbar.getThumb();
             // With maximum 220 and thumb 120, any offset above 100 is cut to 100.
             if (selection > (maximum - thumb)) {
                 selection = maximum - thumb;
             }
             if (selection < 0) {
                 selection = 0;
             }
             if ((selection != scrollOffset) || adjustScrollBar) {
                 if (selection != scrollOffset) {
                     scrollOffset = selection;
                     vbar.setSelection(scrollOffset);
                 }

                 listPanel.redraw();
             }
         } else if (vbar.getVisible()) {
        	
             vbar.setVisible(false);
             scrollOffset = 0;
             vbar.setThumb(clientArea.height);
             listPanel.redraw();
         } else {
             if (adjustScrollBar) {
                 listPanel.redraw();
             }
         }
    }
	
    /**
     * Recomputes contentHeight with the same formula as scrollTo, sets the bar's values from
     * scrollOffset and calls scrollTo to apply them; the bar stays visible while the content is
     * taller than the client area or the list is still scrolled.
     */
    public void updateScrollBar() {
    	if(listPanel.isDisposed()) {
    		return ;
    	}
		final ScrollBar vbar = listPanel.getVerticalBar();
        if(vbar != null){
        	if(items != null && items.size() >= 1){
	        	 int realHeight = items.get(0).getHeight();
	        	 int size = items.size();
	        	 if(size < 8) {
	        		 contentHeight = realHeight * size ;
	        	 }else {
	        		 contentHeight = realHeight * size + 20;
	        	 }
	        }else {
	        	contentHeight = 0;
	        }
        	 
	    	Rectangle clientArea = listPanel.getClientArea();
	    	vbar.setVisible(clientArea.height < contentHeight | scrollOffset > 0);
	        if (vbar.getVisible()) {
	 			   vbar.setValues(scrollOffset, vbar.getMinimum(),
	 					   contentHeight, clientArea.height, 10, clientArea.height);
	 			   scrollTo(scrollOffset, true);
	 		   } else { 
	                // When the bar is hidden, its maximum becomes the client height with a 1-pixel
	                // thumb, and scrollTo(0, true) returns to the top.
	                vbar.setMaximum(clientArea.height);
	                vbar.setThumb(1);
	                scrollTo(0, true);
	            }
		}
    }
    
   
    /**
     * Called by chooseItem with the chosen item's form, just before the popup closes.
     */
    public abstract void onFormChosen(CcCommonLangForm form);
	
    /**
     * Places the popup locationOffset pixels above y only when available is true, sets visibility
     * to available, activates the shell and refreshes the scroll bar; with available false the
     * location is left unchanged.
     */
    public void showAt(boolean available , int x, int y) {
    	int realY = y - locationOffset;
    	if(available) {
    		setLocation(x, realY);
    	}
    	if (this != null && !this.isDisposed()) {
			this.setVisible(available);
		}
    	if (this != null && !this.isDisposed()) {
			this.setActive();
		}
    	updateScrollBar();
    }
    
    /**
     * Returns the first item whose bounds from the last paint contain the point; rows not painted
     * have null bounds and never match.
     */
    public KSShowItem findItemAt(Point point) {
		if (null == point) {
			return null;
		}
		for (KSShowItem item : items) {
			Rectangle itemBounds = item.getBounds();
			if (null != itemBounds && itemBounds.contains(point)) {
				return item;
			}
		}
		return null;
	}
	
	public KSShowItem getSelectedItem () {
		return selectedItem;
	}

	@Override
	public void refreshSkin() {
	}

	@Override
	public void initData() {
	}

	/**
	 * Clears the selection and closes the shell only if it is not yet disposed, so a second call
	 * just clears the selection.
	 */
	@Override
	public void close() {
		// 释放资源 
		selectedItem = null;
		if (!this.isDisposed()) {
			super.close();
		}
	}

	/**
	 * Returns false and does nothing else.
	 */
	@Override
	public boolean saveOrUpate() {
		return false;
	}
	
	// 把界面显示成圆角的代码
	public void applyRoundedRegion() {
	    Region region = new Region(getDisplay());
	    Rectangle bounds = getBounds();
	    int width = bounds.width;
	    int height = bounds.height;

	    // 创建一个大的矩形区域来覆盖整个形状
	    region.add(0, 0, width, height);

	    // 逐个像素地减去矩形区域，以创建圆角效果
	    region.subtract(0, 0, 2, 1);
	    region.subtract(0, 1, 1, 1);

	    region.subtract(width - 1, height - 2, 2, 2);
	    region.subtract(width - 2, height - 1, 1, 1);

	    region.subtract(0, height - 2, 1, 2);
	    region.subtract(1, height - 1, 1, 1);

	    region.subtract(width - 2, 0, 2, 1);
	    region.subtract(width - 1, 1, 1, 1);

	    // 应用形状区域
	    setRegion(region);

	    // 释放区域资源
	    region.dispose();
	    region = null;

	}

	public String getKeyword() {
		return keyword;
	}
	
	public void setUserData (Object data) {
		this.userData = data;
	}

	public Object getUserData () {
		return this.userData;
	}
}
