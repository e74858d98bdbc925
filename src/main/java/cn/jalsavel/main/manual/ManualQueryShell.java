/*
 * Shows a borderless popup that lists KSShowItem titles, paints each occurrence of the current
 * keyword in red, and passes the chosen item to the subclass's onItemSelected before closing.
 * setItems loads the list and keyword, selects the first row and sizes the scroll bar. A paint
 * listener then draws rows with a GC, starting from a row index derived from scrollOffset, and
 * records each painted row's rectangle so findItemAt can map mouse points back to items. Mouse
 * movement and the arrow keys passed to handleKey move selectedItem, while a click or Enter
 * chooses it. scrollOffset and contentHeight are shared by the painter, scrollTo and
 * updateScrollBar, and a contentHeight below 1 means it must be estimated again.
 */
package cn.jalsavel.main.manual;

import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.main.shortcut.KSShowItem;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Subclasses must implement onItemSelected, which runs just before the popup closes after a click
 * or Enter that lands on an item.
 */
public abstract class ManualQueryShell extends Shell implements ResourceUiInterface{

	/**
	 * Scroll bar position in pixels, but painting turns it into a first row index by dividing by
	 * scrollStep, so the drawn rows are not shifted pixel by pixel.
	 */
	protected int scrollOffset = 0;
	/**
	 * Estimated total height of all rows. scrollTo recomputes it only when it is below 1, which is
	 * why onScroll resets it to 0.
	 */
	protected int contentHeight;
	private Composite contentArea;
	/**
	 * Row drawn with the selection background and returned by getSelectedItem. close clears it.
	 */
	private KSShowItem selectedItem;
	/**
	 * setItems clears and refills this list instead of replacing it, and the painter draws nothing
	 * while it is empty.
	 */
	private List<KSShowItem> items = new ArrayList<KSShowItem>();
	private int locationOffset;//定位 偏移量
	/**
	 * Also the divisor that maps scrollOffset to a row index, and the distance one arrow key press
	 * scrolls.
	 */
	private int scrollStep = 20;//滚动步长
	private String keyword;
	/**
	 * Kept for callers in the package; this class never reads it.
	 */
	private Object userData;
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
		
	}
	
	public ManualQueryShell(Shell parent) {
		// The shell has no key listener of its own, so keyboard navigation comes only through
		// handleKey.
		super(parent, SWT.NO_TRIM | SWT.TOOL | SWT.NO_FOCUS);
		buildLayout();
		// Used by showAt, which places the popup's top edge this many pixels above the given y.
		locationOffset = 135;
	}
	private void buildLayout() {
		setSize(510, 144);
		GridLayout layout = frameUtil.createZeroMarginLayout(2);
		// The shell background set below shows through these 1-pixel margins as a border around
		// contentArea.
		layout.marginTop = 1;
		layout.marginLeft = 1;
		layout.marginRight = 1;
		layout.marginBottom = 1;
		setLayout(layout);
		setBackground(swtResources.getColor(R.dvListColor_wordlLne));
		
		contentArea = new Composite(this, SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
		contentArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		contentArea.setBackground(swtResources.getColor(R.dvListColor_wordBg));
		
		GridData gd = new GridData(GridData.FILL_VERTICAL);
		gd.widthHint = 180;
		final ScrollBar vScroll = contentArea.getVerticalBar();
		if (vScroll != null) {
			// Dragging the scroll bar goes through onScroll, which re-estimates contentHeight
			// before scrolling.
			vScroll.addListener(SWT.Selection, this::onScroll);
		}
		addListeners();
	}
	private void addListeners() {
		contentArea.addPaintListener(e -> {
			// setItems assigns keyword before it adds rows, so keyword is already set by the time
			// painting reaches indexOf below.
			if (items!=null && items.size()>0) {
				Composite c = (Composite) e.widget;
				Rectangle rect = c.getClientArea();
				GC gc = e.gc;
				// x y 偏移量
				int offsetX = 10;
				int offsetY = 5;
				int textShowWidth = 0;
				// 画图框的 可视区宽度
				int width = rect.width;
				gc.setFont(swtResources.getFont(FontResources.f10,SWT.NONE));
				
				int j = 0;
				//floor
				if (scrollOffset>0 && scrollOffset<scrollStep) {				
					j = 0;
				} else {
					j = scrollOffset / scrollStep;
				}
				
				// Every item is reset with setBounds(null) before the visible rows get a new Rectangle, so
				// rows not painted in this pass keep no rectangle from an earlier scroll position.
				for (KSShowItem item: items) {
					item.setBounds(null);
				}
				for (int i=j; i<items.size(); i++ ) {
					KSShowItem item = items.get(i);
					// This is the row height; it also advances offsetY to the next row.
					int widthShow = item.getHeight();
					Color currentColor = gc.getForeground();
					
					// Each row is getHeight() pixels tall and spans the full client width. findItemAt
					// checks against the rectangle given here.
					item.setBounds(new Rectangle(0, offsetY, rect.width, widthShow));
					// 画列表选择背景色 列表文本内容  listItem
					if (selectedItem != null && selectedItem.equals(item)) {
						// The old background is restored so that only this row's rectangle is
						// filled with the selection color.
						Color oldColor = gc.getBackground();
						gc.setBackground(swtResources.getColor(R.dvListColor_wordSl));//选中背景色
						gc.fillRectangle(0, offsetY, rect.width, widthShow);
						gc.setBackground(oldColor);
						Object obj = item.getData();
						// Only items whose data is a CcCommonLangForm have their HTML content
						// turned into text and scanned for keyword ranges.
						if (obj instanceof CcCommonLangForm) {
							setKeywordColors(HtmlUtil.Html2Text(((CcCommonLangForm)obj).getContent()));
						}
					} else {
						gc.setForeground(currentColor);						
					}
					String text = item.getTitle();
					// Titles are shortened to the client width before the keyword search, so a
					// keyword cut off by truncation is not highlighted.
					text = frameUtil.truncateText(gc, text, width);
					int index = text.indexOf(keyword);
					int len = text.length();
					int keywordLen = keyword.length();
					Point strPoint = gc.textExtent(text);
					
					// 文本在行内垂直居中
					int textY = (widthShow - strPoint.y)/2 + offsetY;
					// indexOf with an empty keyword returns 0, so the non-empty check keeps an
					// empty keyword off the highlight path.
					if (index > -1 && KSUtil.isNotEmpty(keyword)) {
						drawHighlighted(gc,  item,text, offsetX, textY, index, len, keywordLen);
												
						// offsetX returns to the left margin and offsetY moves down one row height
						// for the next item.
						offsetX=10;
						offsetY+=widthShow;						
					} else {
						//文本内容
						gc.drawString(text, offsetX, textY, true);
						offsetX=10;
						offsetY+=widthShow;	
					}
					gc.setForeground(currentColor);
					// Stops once the next row would start below the visible area plus the 5-pixel
					// top margin. Rows after that keep null bounds.
					if (offsetY > rect.height+5)
						break;								
				}
			}
		});
		contentArea.addMouseTrackListener(new MouseTrackListener() {
			@Override
			public void mouseHover(MouseEvent e) {
			}
			@Override
			public void mouseExit(MouseEvent e) {
				// Leaving the area keeps the selection. The cursor is reset only when the exit
				// point is not on a row.
				Point evs = new Point(e.x, e.y);
				KSShowItem ksItem = findItemAt(evs);
				if (ksItem == null) {
					contentArea.setCursor(null);
				}
				contentArea.redraw();
			}
			@Override
			public void mouseEnter(MouseEvent e) {
				// Entering over a row selects it; entering over empty space clears the selection.
				Point evs = new Point(e.x, e.y);
				KSShowItem ksItem = findItemAt(evs);
				if (ksItem != null) {
					selectedItem = ksItem;
					contentArea.setCursor(swtResources.getCursor(KS.HAND));
				} else {
					selectedItem = null;
					contentArea.setCursor(null);
				}
				contentArea.redraw();
			}
		});
		// Unlike mouseEnter, moving over empty space keeps the last selected row highlighted.
		contentArea.addMouseMoveListener(e -> {
			KSShowItem ksItem = findItemAt(new Point(e.x, e.y));
			if (ksItem != null) {
				selectedItem = ksItem;
				contentArea.setCursor(swtResources.getCursor(KS.HAND));
			} else {
				contentArea.setCursor(null);
			}
			contentArea.redraw();
		});
		contentArea.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				Point evs = new Point(e.x, e.y);
				// A click on empty space gives null, and chooseItem then closes without calling
				// onItemSelected.
				KSShowItem ksItem =  findItemAt(evs);
				selectedItem = ksItem;
				contentArea.redraw();
				chooseItem(ksItem);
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
	 * Collects a red StyleRange for each keyword occurrence, with offsets counted in the full
	 * text. Example: text "abab" and keyword "ab" give (0,2), then fromNum is 2 and the remainder
	 * is "ab", giving (2,2). The remainder is then not longer than index + len, so the loop stops.
	 */
	private void setKeywordColors(String text) {
		try {
			List<StyleRange> styleRangeList = new ArrayList<StyleRange>();//关键词样式
			int index = text.indexOf(keyword);
			int len = keyword.length();
			int fromNum = 0;
			while (index > -1 && KSUtil.isNotEmpty(keyword)) {
				styleRangeList.add(new StyleRange(fromNum+index, len, swtResources.getColor(R.color_red), null));
				fromNum+= index + len;//从 偏移量 fromNum+index+len开始设置颜色
				if (text.length()>index + len) {
					text = text.substring(index + len);
				} else {
					break;
				}
				index = text.indexOf(keyword);
			}
			if (styleRangeList.size() >0) {

			}
		} catch (Exception e) {
			PrintInfoUtil.print("\u8bbe\u7f6e\u5e38\u7528\u8bed\u5185\u5bb9\u7684\u5173\u952e\u8bcd\u989c\u8272 ",e);
		}
	}
	/**
	 * Draws the text in three parts: the part before the keyword in the current color, the keyword
	 * in red, then the rest. offsetX advances by each part's textExtent width, and the method
	 * recurses on the rest while it still contains the keyword. Example: "foo bar foo" with
	 * keyword "foo" draws a red "foo", then recurses on " bar foo" to draw " bar " and a second
	 * red "foo".
	 */
	private void drawHighlighted(GC gc, KSShowItem item, String text, int offsetX,int offsetY,
			int index, int len,int keywordLen) {
		try {
			String preWord = ""; //预示 关键词之前的 text
			String suffix ="";		//text      = preWord+keyword+suffix;
			String keywordWord ="";	    	 //关键词的内容
			int indexKeyword = index + keywordLen;//最后一个关键文本的偏移量
			if (index == 0) {
				keywordWord = text.substring(index, indexKeyword);
			} else {
				preWord = text.substring(0, index);
				keywordWord = text.substring(index, indexKeyword);
			}			
			// When the keyword ends the text, suffix stays empty and nothing more is drawn.
			if (indexKeyword < len) {
				suffix = text.substring(indexKeyword);
			}
			Point preWordPoint = null;
			if (KSUtil.isNotEmpty(preWord)) {
				preWordPoint = gc.textExtent(preWord);
				gc.drawString(preWord, offsetX, offsetY, true);
				offsetX+=preWordPoint.x;	
			}
			// The foreground is saved after the prefix and restored after the keyword, so the
			// suffix uses the caller's color.
			Color currentColor = gc.getForeground();
			if (KSUtil.isNotEmpty(keywordWord)) {
				Point keywordPoint = gc.textExtent(keywordWord);
				gc.setForeground(swtResources.getColor(R.color_red));
				gc.drawString(keywordWord, offsetX, offsetY, true);
				gc.setForeground(currentColor);
				offsetX+=keywordPoint.x;
			}
			if (KSUtil.isNotEmpty(suffix)) {
				int suffixIndex = suffix.indexOf(keyword);
				if (suffixIndex > -1 && KSUtil.isNotEmpty(keyword)) {
					drawHighlighted(gc,  item, suffix, offsetX, offsetY, suffixIndex, len, keywordLen);
				} else {
					gc.drawString(suffix, offsetX, offsetY, true);
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("\u5e38\u7528\u8bed\u67e5\u8be2  \u753b\u754c\u9762 ",e);
		}
	}
	
  /**
   * A null or empty list closes the popup whatever the keyword is. Otherwise the list replaces the
   * current items, the first item is selected, and the scroll bar is resized; soure is only
   * logged.
   */
  public void setItems(List<KSShowItem> listItems, String keyStr, String soure) {
    if (KSUtil.isEmpty(keyStr) && (listItems == null || listItems.size() <1) ) {
    	close();
      	return;    
    } 
    if(listItems == null || listItems.size() <1) {
    	close();
		return;
	}
	keyword = KSUtil.getString(keyStr);
	if (items != null)
		items.clear();
	PrintInfoUtil.print(" \u8bbe\u7f6e\u6570\u636e  keyStr: "+keyStr + " size: "+listItems.size()+"  soure: "+soure);
	this.items.addAll(listItems);
	this.selectedItem = null;
	if (listItems.size() >0) {
		// The first row starts selected, so Enter chooses it without any pointer movement.
		selectedItem = listItems.get(0);
		PrintInfoUtil.print(" \u8bbe\u7f6e\u6570\u636e   111 id: "+ selectedItem.getId());
	} 
	if (listItems.size()<1) {
		if (!isDisposed())
			close();
	} else {
		contentArea.redraw();//重画 图形区域
	}
	// Runs after the items change so contentHeight matches the new count. Its forced scrollTo
	// clamps or resets an old scrollOffset.
	updateScrollBar();
  }
  /**
   * Up and Down move the selection, which is matched by getId, and wrap around at either end of
   * the list. Each step shifts scrollOffset by scrollStep, which the painter turns into one row.
   */
  public void handleKey(int keyCode) {
	  if (contentArea.isDisposed()) return;
	  int newsOffset = scrollOffset;
	  switch (keyCode) {
	  case SWT.CR:
	  case SWT.KEYPAD_CR:
		  newsOffset = scrollOffset;
		  // With no selection, chooseItem only closes the popup.
		  chooseItem(selectedItem);
		  break;
	  case SWT.ARROW_UP:
		  newsOffset = scrollOffset;
		  if (items != null) {
			  int iIndex = -1;
			  if (selectedItem != null) {
				  // The selected row is found by comparing getId() values, not by equals.
				  Long curId = selectedItem.getId();
				  for (int i=0; i<items.size(); i++) {
					  if (curId.equals(items.get(i).getId())) {
						  iIndex = i;
						  break;
					  }
				  }
			  }
			  // When no row matches, or nothing is selected, the selection starts at the first row
			  // instead of moving.
			  if (iIndex<0) {
				  iIndex = 0;
			  } else {
				  iIndex--;				  
			  }
			  if (iIndex<0) {  //最底下的一位
				  // Wrapping to the last row scrolls to the bottom. newsOffset is one below
				  // scrollOffset so that the change check after the switch still calls scrollTo.
				  iIndex = items.size()-1;
				  Rectangle try_r = contentArea.getClientArea();
				  if (contentHeight > try_r.height) {
					  scrollOffset = contentHeight - try_r.height;
					  newsOffset = scrollOffset-1;
				  }
			  } else {
				  newsOffset = scrollOffset-scrollStep;
			  }
			  // Example: scrollOffset 30 gives 10, which is below one step and becomes 0.
			  if (newsOffset<scrollStep || newsOffset<0) {	//无法继续向上滚动
				  newsOffset = 0;
			  }
			  // With a single row, the selection is left as it is.
			  if (items.size()>1) {
				  KSShowItem item = items.get(iIndex);
				  selectedItem = item;
				//合法判断
				  deselectIfDifferent(item);
			  }
		  }
		  break;
	  case SWT.ARROW_DOWN:
		  newsOffset = scrollOffset;
		  if (items != null) {
			  int iIndex = -1;
			  if (selectedItem != null) {
				  Long cunId = selectedItem.getId();
				  for (int i=0; i<items.size(); i++) {
					  if (cunId.equals(items.get(i).getId())) {
						  iIndex = i;
						  break;
					  }
				  }
			  }
			  int listSie = items.size();
			  if (iIndex<0) {
				  iIndex = 0;
			  } else {
				  iIndex++;				  
			  }
			  if (iIndex > listSie-1) {  // 最上面一位
				  // Moving past the last row wraps to the first row and scrolls back to the top.
				  iIndex = 0;
				  newsOffset = 0;
			  } else {
				  // scrollTo later clamps this to the largest offset the scroll bar allows.
				  newsOffset = scrollOffset + scrollStep;
			  }
			  KSShowItem item = items.get(iIndex);
			  selectedItem = item;
			//合法判断
			  deselectIfDifferent(item);
		  }
		  break;
	  case SWT.ARROW_LEFT:
	  case SWT.ARROW_RIGHT:
		  // Left and Right only repaint the shell, and return before any scrolling.
		  if(selectedItem!=null) {
			  redraw();
		  }
		  return;
	  default:
	}
	// force is true, so the content is repainted even when clamping in scrollTo leaves
	// scrollOffset unchanged.
	if (newsOffset>=0 && newsOffset != scrollOffset) {
		scrollTo(newsOffset, true);
	}
	if (null != contentArea && !contentArea.isDisposed()) {
		
		contentArea.redraw();
	}
  }
	
  /**
   * Clears the selection only when one exists and is not equal to item.
   */
  private void deselectIfDifferent(KSShowItem item) {
	if (selectedItem != null && !selectedItem.equals(item)) {
		selectedItem = null;
	}
  }
  
  /**
   * Every path ends in close. onItemSelected runs first, and only for a non-null item.
   */
  private void chooseItem(KSShowItem item) {	  
	if (item == null) {
		close();
	} else {
		onItemSelected(item);
		close();
	}
  }
  
  /**
   * The scroll bar's selection becomes the target offset, and contentHeight is zeroed so scrollTo
   * re-estimates it from the current items.
   */
  private void onScroll(Event e) {
    ScrollBar sbar = contentArea.getVerticalBar();
    if (sbar == null) return;
    int newsOffset = sbar.getSelection();
    if (newsOffset == scrollOffset) return;
    contentHeight = 0;
    scrollTo(newsOffset, false);
  }
  
  /**
   * Without force, a target equal to the current offset returns without a repaint.
   */
  protected void scrollTo(int newsOffset, boolean force) {
    final ScrollBar sbar = contentArea.getVerticalBar();
    Rectangle rect = contentArea.getClientArea();
    // The height is estimated from the first row's getHeight() for every row, with 20 pixels added at 8 or
    // more items. For example, 10 rows of 24 give 260.
    if (contentHeight < 1) {
      if (items == null || items.size()<1) {
        contentHeight = 0;
      } else {
    	  int height = items.get(0).getHeight();
    	  int size = items.size();
    	  if (size < 8) {
    		  contentHeight = height * size;
    	  } else {
    		  contentHeight = height * items.size() + 20;
    	  }
      }
    }
    if (contentHeight>rect.height) { //需要滚动条
       // The first time the bar is shown, its thumb and page increment are set to the client
       // height; later calls keep them.
       if (!sbar.getVisible()) {
		 sbar.setPageIncrement(rect.height);
		 sbar.setThumb(rect.height);
		 sbar.setVisible(true);
       }
       sbar.setMaximum(contentHeight); //initial
       int max = sbar.getMaximum();
       int thumb = sbar.getThumb();
       // Example: contentHeight 260 with a 140-pixel thumb caps the offset at 120.
       if (newsOffset > max - thumb) newsOffset = max - thumb;
       if (newsOffset < 0) newsOffset = 0;
       if (newsOffset == scrollOffset && !force) return;
       if (newsOffset != scrollOffset) {
	      scrollOffset = newsOffset;
	      sbar.setSelection(scrollOffset);
       }
       contentArea.redraw(); //弹出层,消息内容刷新 
    } else { //不需要滚动条
	    // When everything fits, the bar is hidden and scrollOffset goes back to 0 so drawing
	    // starts at the first row.
	    if (sbar.getVisible()) {
	      sbar.setVisible(false);
	      scrollOffset = 0;
	      sbar.setThumb(rect.height);
	      contentArea.redraw(); //弹出层,消息内容刷新 
	    } else {
	      if (force) {
	    	  contentArea.redraw(); //弹出层,消息内容刷新 
	      }
	    }
    }
  }
  
  /**
   * Uses the same height estimate as scrollTo and shows the bar when the content is taller than
   * the client area or the view is already scrolled. When visible, the bar gets scrollOffset as
   * selection, contentHeight as maximum, the client height as thumb and page increment, and 10 as
   * increment.
   */
  public void updateScrollBar() {
	  if (contentArea.isDisposed()) return;
	  ScrollBar sbar = contentArea.getVerticalBar();
	  if (sbar != null) {
		    if (items == null || items.size()<1) {
		        contentHeight = 0;
		    } else {
		    	  int height = items.get(0).getHeight();
		    	  int size = items.size();
		    	  if (size < 8) {
		    		  contentHeight = height * size;
		    	  } else {
		    		  contentHeight = height * items.size() + 20;
		    	  }
		    }
		    Rectangle rect = contentArea.getClientArea();
		    sbar.setVisible(rect.height < contentHeight || scrollOffset > 0);
		    if (sbar.getVisible()) {
		      sbar.setValues(scrollOffset, sbar.getMinimum(), contentHeight, rect.height, 10, rect.height);
		      scrollTo(scrollOffset, true);
		    } else {
		      // In the hidden case the bar is sized to the client height and the view scrolls to
		      // 0.
		      sbar.setMaximum(rect.height);
		      sbar.setThumb(1);
		      scrollTo(0, true);
		    }
		  }
  }
  
  /**
   * Called by chooseItem with the chosen non-null item just before the popup closes.
   */
  public abstract void onItemSelected(KSShowItem item);
	    
	/**
	 * With show false the location is left alone and the shell is hidden, but setActive and
	 * updateScrollBar still run.
	 */
	public void showAt(boolean show, int x, int y) {
		if(show) {
			setLocation(x, y-locationOffset);		
		}
		if(!isDisposed())
			setVisible(show);
		if(!isDisposed())
			setActive();
	 	  updateScrollBar();
	}
	
	  /**
	   * Returns the first item whose last painted rectangle contains pos. Rows not painted in the
	   * latest pass have null bounds and never match, and a null pos gives null.
	   */
	  public KSShowItem findItemAt(Point pos) {
		    if (pos == null) return null;
		    for (KSShowItem item:items) {
		    	Rectangle rect = item.getBounds();
		      if (rect != null) {
		        if (rect.contains(pos)) {
		        return item;
		        }
		      }
		    }
		    return null;
	  }
	
	public KSShowItem getSelectedItem() {
		return selectedItem;
	}
	@Override
	public void refreshSkin() {

	}

	@Override
	public void close() {
		// Clearing the selection first means getSelectedItem returns null after any close. The
		// isDisposed check lets chooseItem and setItems call close on a shell that is already
		// gone.
		this.selectedItem =null;
		if (!isDisposed()) {
			super.close();
		}
	}
	@Override
	public void initData() {
		
	}

	@Override
	public boolean saveOrUpate() {
		return false;
	}
	
	/**
	 * Clips the shell to its current bounds minus three pixels at each corner. The top-left cuts
	 * remove (0,0), (1,0) and (0,1). It uses the width and height at the time of the call.
	 */
	public void roundCorners() {
        Region region = new Region(this.getDisplay());
        Rectangle rect = this.getBounds();
        int width = rect.width;
        int height = rect.height;
        region.add(0, 0, width, height);

        // 切左上角
          region.subtract(0, 0, 2, 1);
          region.subtract(0, 0+1, 1, 1);
          
          // 切右下角
          region.subtract(width-1, height-2, 2, 2);
          region.subtract(width-2, height-1, 1, 1);
          
          // 切左下角
          region.subtract(0, height - 2, 1, 2);
          region.subtract(0 + 1, height - 1, 1, 1);  
          	          
          // 切右上角
          region.subtract(width-2, 0, 2, 1);
          region.subtract(width-1, 0+1, 1, 1);
          
          this.setRegion(region);        
	 	  region.dispose();
 
	}

    /**
     * Returns the keyword from the last setItems call that was given a non-empty list.
     */
    public String getKeyword() {
        return this.keyword;
    }
    
	public void setUserData(Object obj) {
		this.userData = obj;
	}
	Object getUserData() {
		return userData;
	}
}
