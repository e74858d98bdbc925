/*
 * Implements a search box that pairs an icon label and a text field with a hand-drawn drop-down
 * list shown in a separate no-trim shell. Typing new text puts the list in category mode
 * (pendingUpdate true), where it shows four category rows. Choosing a category stores it in
 * searchField, may open a record window, and switches to results mode, in which showPopup empties
 * items and calls the fillItemList hook; rows added through addFilteredItem are kept only when
 * matchesFilter finds keyword in the visitor form. Arrow keys, hover and clicks move selectedItem
 * and verticalScrollPos, and a click on a result forwards an Event carrying the row to
 * selectListener. queryRecords and queryRecentRecords run keyword lookups on a background Job and
 * hand results back on the UI thread.
 */
package cn.jalsavel.main.dialoglist;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalRecentContactImpl;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.dirsir.DirsirShortcutCtrl;
import cn.jalsavel.dirsir.DirsirTrackPanel;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSComboItem;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.MainShell;
import cn.jalsavel.main.message.KSMessageRecord;
import cn.jalsavel.main.message.KSMessageVisitorTrack;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class KSVistorQuery extends Composite implements ResourceInterface {
	private DialogListCtrl dialogListCtrl;
	private Shell           popupShell;
	/**
	 * Event type given to the forwarded selection event when a click lands inside a row's icon
	 * bounds.
	 */
	private int             selectEventType = SWT.MouseUp;
	private Label           iconLabel;
	private Text            inputText;
	
	/**
	 * Pixel gap after a row's image before its text, and between a row's right-hand icon and the
	 * list's right edge.
	 */
	int                         imageSpacing                = 5;
	/**
	 * Visual state of the box: 0 idle, 1 hovered or pressed, 2 pressed in the dirsir_query
	 * variant. drawTiles uses it as the frame column in the background image strip.
	 */
	private int                       pressState                = 0;
	/**
	 * Widths of rightRect and leftRect become the layout margins in initQuery and the fixed edge
	 * slices of the tiled background. rightRect is also the hit area that toggles the popup, and
	 * the paint listener moves it to the right edge.
	 */
	private Rectangle               rightRect;
	private Rectangle               leftRect;
	/**
	 * Image key of the background strip and also the mode switch compared against R.main_query and
	 * R.dirsir_query.
	 */
	private String                    queryType;
	/**
	 * Rows the popup currently paints: either the category rows (the same list object as
	 * defaultItems) or the search results added by the add methods.
	 */
	private List<KSComboItem> items;
	/**
	 * Upper bound for the popup height and the page size of its vertical scroll bar.
	 */
	int                               popupMaxHeight            = 250;
	/**
	 * Row that Enter and clicks act on; hover, the arrow keys and addItemWithTag all move it.
	 */
	private KSComboItem                 selectedItem;
	private Listener                  selectListener;
	/**
	 * Trimmed input captured on key release or on a drop-down click. An empty value means there is
	 * no query, so nothing is filtered or looked up.
	 */
	private String                    keyword                   = "";
	/**
	 * Background of the list, also used as the text colour on highlighted rows so text stays
	 * readable over highlightColor.
	 */
	private Color                     backgroundColor           = getDisplay().getSystemColor(SWT.COLOR_WHITE);
	/**
	 * Assigned in initQuery, so rows built before that call get a null highlight.
	 */
	private Color                     highlightColor;
	/**
	 * Cached category rows, rebuilt only when the list is null or empty.
	 */
	private List<KSComboItem>         defaultItems;
	private int                       itemPadding               = 5;
	/**
	 * Width of the widest row text plus padding; it only grows and drives the horizontal scroll
	 * range.
	 */
	private int                       maxItemWidth;
	private int                       itemHeight                = 30;
	/**
	 * True while the popup shows category rows rather than results; showPopup skips the
	 * empty-and-refill step while it is set.
	 */
	private boolean                   pendingUpdate;
	/**
	 * Text of the chosen category row. An empty value is treated like the visitor-name category
	 * when filtering.
	 */
	private String                    searchField               = ""; 
	/**
	 * Set on every key release; only read for logging.
	 */
	boolean                           keyReleasedFlag           = false;
	/**
	 * One Runnable kept for the whole life of the box so that timerExec(-1, ...) can cancel a run
	 * that is still pending.
	 */
	Runnable                          refreshTask;
	/**
	 * Pixel offset of the list's scroll position; paintItems turns it into the first row to draw.
	 */
	int                               verticalScrollPos         = 0;
	int                               horizontalScrollPos       = 0;
	private Composite                 listComposite;
	/**
	 * Row highlighted by the pointer, tracked separately so keyboard moves can clear its
	 * highlight.
	 */
	private KSComboItem                 hoverItem;
	
	/**
	 * Creates no child widgets; showQuery, showQueryWithListener or initQuery must run once before
	 * the box can be used.
	 */
	public KSVistorQuery(Composite parent, int style,DialogListCtrl dialogListCtrl) {
		super(parent, style);
		this.dialogListCtrl = dialogListCtrl;
	}
	
	/**
	 * Without a listener, clicks on result rows only hide the popup and notify nobody.
	 */
	public void showQuery(int style, String type) {
		showQueryWithListener(style, type, null);
	}
	
	public void showQueryWithListener(int style, String type, Listener listener) {
		initQuery(style, type, listener, true);
	}
	
	/**
	 * Builds the two-column layout of icon label and text field, then wires all listeners.
	 * leftRect and rightRect are read here only once, so they must be set beforehand for their
	 * widths to become margins.
	 */
	public void initQuery(int style, String type, Listener listener, boolean manageItems) {
		 this.highlightColor = swtResources.getColor(R.dvListColor_slVisitor);
		this.queryType = type;
		this.selectListener = listener;
		    // The text field's style starts as single-line and takes over only the listed bits
		    // from the composite's style.
		    int inputStyle = SWT.SINGLE;
		   if ((style & SWT.READ_ONLY) != 0) {
		        inputStyle |= SWT.READ_ONLY;
		    }
		    if ((style & 0x800000) != 0) {
		       inputStyle |= 0x800000;
		    }
		    if ((style & 0x400000) != 0) {
		       inputStyle |= 0x400000;
		   }
		    if (R.main_query.equals(type)) {
		       setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		    }
		    // Margins keep the label and text clear of the edge slices that the paint listener
		    // draws from leftRect and rightRect.
		    GridLayout compositeLayout = frameUtil.createGridLayout(2);
		   int leftMargin = 0;
		    int rightMargin = 0;
		    if (this.leftRect != null) {
		        leftMargin = this.leftRect.width;
		    }
		    if (this.rightRect != null) {
		        rightMargin = this.rightRect.width;
		    }
		    compositeLayout.marginLeft = leftMargin;
		    compositeLayout.marginRight = rightMargin;
		    setLayout(compositeLayout);
		   this.iconLabel = new Label(this, SWT.NONE);
		    this.iconLabel.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
		   this.iconLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		    this.iconLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, true));
		    this.inputText = new Text(this, inputStyle);
		    this.inputText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		   this.inputText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));
		    this.inputText.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
		   // Must run after iconLabel and inputText exist, because it attaches listeners to both.
		   setupListeners();
	}
	
	/**
	 * 默认显示的是访客名字
	 * <p>
	 * @return
	 */
	private List<KSComboItem> buildDefaultItems() {
		// Rows are created only when the cache is missing or empty; otherwise the cached list is
		// returned with its old highlight. A row whose text equals searchField is highlighted and
		// selected. If no row matches while nothing was selected, or searchField is empty, the
		// visitor-name row is used instead; for example searchField equal to dialog_dialogue
		// highlights the third row.
		if (this.defaultItems == null || this.defaultItems.size() < 1) {
			this.defaultItems = new ArrayList<KSComboItem>();
			KSComboItem item2 = new KSComboItem();
			item2.setText(Messages.dialog_visitorName);
			item2.setHeight(itemHeight);
			if (item2.getText().equals(this.searchField)) {
				item2.setBackground(this.highlightColor);
				this.selectedItem = item2;
			}
			defaultItems.add(item2);
			KSComboItem item = new KSComboItem();
			item.setText(Messages.dialog_visitorInfo);
			item.setHeight(itemHeight);
			if (item.getText().equals(this.searchField)) {
				item.setBackground(this.highlightColor);
				this.selectedItem = item;
			}
			defaultItems.add(item);
			KSComboItem item1 = new KSComboItem();
			item1.setText(Messages.dialog_dialogue);
			item1.setHeight(itemHeight);
			if (item1.getText().equals(this.searchField)) {
				item1.setBackground(this.highlightColor);
				this.selectedItem = item1;
			}
			defaultItems.add(item1);
			KSComboItem item3 = new KSComboItem();
			item3.setText(Messages.dialog_visitortrack);
			item3.setHeight(itemHeight);
			if (item3.getText().equals(this.searchField)) {
				item3.setBackground(this.highlightColor);
				this.selectedItem = item3;
			}
			defaultItems.add(item3);
			if ((this.selectedItem == null) || KSUtil.isEmpty(this.searchField) ) {
				item2.setBackground(this.highlightColor);
				this.selectedItem = item2;
			}
		}
		return this.defaultItems;
	}
	
	/**
	 * Returns the same instance on every call, which lets the Enter handler cancel a pending run
	 * before rescheduling it. The run recreates the popup if it was closed, shows it, repaints it,
	 * syncs the scroll bar and gives focus back to the text field.
	 */
	private Runnable getRefreshTask() {
		if (this.refreshTask == null) {
			this.refreshTask = new Runnable() {
				@Override
				public void run() {
					if (popupShell == null || popupShell.isDisposed()) {
						createPopup();
					}
					showPopup(true);
					listComposite.redraw();
					updateScrollBar();
					inputText.setFocus();
				}
			};
		}
		return this.refreshTask;
	}
	
	private void setupListeners() {
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				GC gc = event.gc;
				Rectangle clientArea = getClientArea();
				// drawTiles receives pressState in its windowWidth argument, so the frame drawn
				// follows hover and press.
				Rectangle drawArea = drawTiles(gc, queryType, pressState, new Rectangle(0, 0, clientArea.width, clientArea.height));
				// Keeps rightRect at the right edge and as tall as the background image after
				// resizes, so the hit test in mouseDown matches what is drawn.
				if (rightRect != null) {
					drawArea.width = clientArea.width - rightRect.width;
					rightRect.x = drawArea.width;
					rightRect.height = drawArea.height;
				}
				if (leftRect != null) {
					drawArea.width -= leftRect.width;
					drawArea.x = leftRect.width;
				}
			}
			// The image is a strip of equal frames, 2 or 3 for dirsir_query, and the frame is
			// picked by windowWidth times frame width. Each frame has a fixed left slice
			// (leftEdge), a middle that is repeated across the free width, and a fixed right
			// slice, all drawn flush with the bottom of sourceRect. Example: a 120-wide strip with
			// 2 frames gives srcWidth 60; with leftEdge 5, rightEdge 20 and pressState 1, srcX is
			// 60 and the middle unit is 35.
			private Rectangle drawTiles(GC gc, String imageKey, int windowWidth,
					Rectangle sourceRect) {
				Image tileImage = swtResources.getImage(imageKey);
				int tileCount = 2;
				if (R.dirsir_query.equals(queryType)) {
					tileCount = 3;
				}
				int srcWidth = tileImage.getBounds().width / tileCount; 
				int srcHeight = tileImage.getBounds().height;
				
				Rectangle destination = new Rectangle(sourceRect.x, sourceRect.height - srcHeight, srcWidth, srcHeight);
				
				int leftEdge = 0;
				int rightEdge = 0;
				if (leftRect != null) {
					leftEdge = leftRect.width;
				}
				if (rightRect != null) {
					rightEdge = rightRect.width;
				}
				int tileX = destination.x;
				int availWidth = sourceRect.width - (leftEdge + rightEdge); 
				int srcX = windowWidth * srcWidth;
				if (tileImage != null) {
					// 绘制左边界
					gc.drawImage(tileImage, srcX, 0, leftEdge, srcHeight, destination.x,
							destination.y, leftEdge, srcHeight);
					tileX += leftEdge;
					
					// When the free width exceeds one middle slice, whole slices are repeated and
					// then a partial one is added; for example availWidth 80 with unit 35 gives 2
					// tiles (70) plus a 10-pixel remainder. Otherwise a single slice is cropped to
					// availWidth.
					if (availWidth > (srcWidth - rightEdge - leftEdge)) {
						int tileUnit = (srcWidth - rightEdge - leftEdge);
						int tiles = (availWidth / tileUnit);
						if (tiles > 0) {
							for (int i = 0; i < tiles; i++) {
								gc.drawImage(tileImage,
										srcX + leftEdge, 0, tileUnit, srcHeight,
										tileX, destination.y, tileUnit, srcHeight);
								tileX += tileUnit;
							}
						}
						int remainder = availWidth % tileUnit;
						if( remainder > 0){
							gc.drawImage(tileImage,
									srcX + leftEdge, 0, remainder, srcHeight,
									tileX, destination.y, remainder, srcHeight);
							tileX += remainder;
						}
					} else { 
						gc.drawImage(tileImage, srcX + leftEdge, 0,
								availWidth, srcHeight, tileX, destination.y,
								availWidth, srcHeight);
						tileX += availWidth;
					}
					// 绘制右边界
					gc.drawImage(tileImage, srcX + srcWidth - rightEdge, 0,
							rightEdge, srcHeight, tileX, destination.y, rightEdge,
							srcHeight);
				}
				// Only destination's position is used by the caller; its width is one frame, which
				// the caller overwrites.
				return destination;
			}
		});
		// One adapter is shared by the composite, the label and the text field, so a press on any
		// of them changes the pressed look.
		MouseAdapter adapter = new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				Point point = new Point(event.x, event.y);
				boolean visible = false;
				if (R.dirsir_query.equals(queryType)) {
					pressState = 2;
				} else {
					pressState = 1;
				}
				Widget source = event.widget;
				// Only the rightRect area or the icon label toggles the popup. A visible popup in
				// results mode is hidden; otherwise the current text becomes keyword and the
				// results list is shown.
				if ((rightRect != null && rightRect.contains(point)) || source.equals(iconLabel)) {
					visible = popupShell != null && !popupShell.isDisposed() && popupShell.getVisible();
					if (visible && !pendingUpdate) {
						showPopup(false);
					} else { 
						keyword = inputText.getText().trim();
						// Returning here skips the redraw, so the pressed look appears only after
						// the next repaint.
						if (KSUtil.isEmpty(keyword)) {
							return;
						}
						if (popupShell == null || popupShell.isDisposed()) {
							createPopup();
						}
						// Cleared before showPopup so the popup refills with results through
						// fillItemList instead of keeping the category rows.
						pendingUpdate = false;
						showPopup(true);
						updateScrollBar();
						if(inputText!=null){
							inputText.setFocus();
						}
					}
				}
				redraw();
			}
			public void mouseUp(MouseEvent event) {
				pressState = 0;
				redraw();
			}
		};
		addMouseListener(adapter);
		iconLabel.addMouseListener(adapter);
		inputText.addMouseListener(adapter);
		
		// Hover gives the same look as a press; leaving returns to idle.
		MouseTrackAdapter trackAdapter = new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent event) {
				pressState = 1;
				redraw();
			}
			public void mouseExit(MouseEvent event) {
				pressState = 0;
				redraw();
			}
		};
		addMouseTrackListener(trackAdapter);
		iconLabel.addMouseTrackListener(trackAdapter);
		inputText.addMouseTrackListener(trackAdapter);
		// Focus given to the composite is passed on to the text field.
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent event) {
				inputText.setFocus();
			}
		});
		if ((getStyle() & SWT.READ_ONLY) != 0) {
			inputText.addMouseListener(adapter);
		} else {
			// In the editable variant, losing focus hides the popup unless focus moved into the
			// popup shell itself. That check keeps a click on a row from closing the list before
			// the click is handled.
			inputText.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent event) {
					if (popupShell != null && !popupShell.isDisposed() && popupShell != getDisplay().getActiveShell()) {
						showPopup(false);
					}
				}
				public void focusGained(FocusEvent event) {
					// Selecting all while no keyword has been captured lets the first keystroke
					// replace existing text such as the find tip.
					if(keyword == null || "".equals(keyword)){
						inputText.selectAll();
					}
					
				}
			});
		}
		inputText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				Text widget = (Text) event.widget;
		        String text = widget.getText().trim();
		        PrintInfoUtil.print("  text: "+text+" textStr: "+keyword);
		        // Empty text or the find-tip text closes the popup.
		        if ("".equals(text) || Messages.visitor_find_tip.equals(text)) {
		        	if (popupShell != null && !popupShell.isDisposed()) {
		        		popupShell.close();
		        	}
		        } else if ((!(text.equals(keyword))) && (!"".equals(text))) {
		        	verticalScrollPos = 0;
		            pendingUpdate = true;
		            // items may be the defaultItems list itself, so clearing it also empties the
		            // cache and forces buildDefaultItems to recreate rows highlighted from the
		            // current searchField.
		            if (items != null) {
		            	items.clear();
		            }
		            items = buildDefaultItems();
	    			
		            // In effect the popup is created only when none exists or the old one is
		            // disposed.
		            if ((popupShell == null || popupShell.isDisposed() || !popupShell.getVisible()) && (popupShell == null || popupShell.isDisposed())) {
		            	createPopup();
		            }
		            // pendingUpdate is true here, so showPopup keeps the category rows instead of
		            // calling fillItemList.
		            showPopup(true);
		            listComposite.redraw();
		         }
		      }
		});
		inputText.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
				keyReleasedFlag =  true;
				int keyCode = event.keyCode;
				Text inputWidget = (Text) event.widget;
				// keyword is refreshed on every key release, so it always holds the latest trimmed
				// text.
				keyword = inputWidget.getText().trim();
				if (KSUtil.isEmpty(keyword)) {
					return;
				}
				if (keyCode == SWT.CR || keyCode == SWT.KEYPAD_CR) {
					if (popupShell != null && !popupShell.isDisposed()	&& popupShell.getVisible()) {
						// Enter in category mode confirms the highlighted row as searchField, but
						// only if its text is one of the category rows. pendingUpdate is cleared
						// first so the showPopup below refills the list with results.
						if (pendingUpdate) {
							pendingUpdate = false;
							if (selectedItem != null) {
								String t = selectedItem.getText();
								List<KSComboItem> items = KSVistorQuery.this.buildDefaultItems(); 
								for (KSComboItem item : items) {
									if (item.getText().equals(t)) {
										searchField = t;
									}
								}
							}
							showPopup(true);
						} else {
							// In results mode Enter is handed to the list as an SWT.MouseUp event
							// instead of being handled here.
							SWTUtil.doSwtEvent(listComposite, SWT.MouseUp);
						}
					} else {
						// With the popup hidden, Enter shows it at once and reschedules the
						// refresh task for 300 ms later. The -1 call cancels an earlier pending
						// run, so a quick series of Enters leaves only one refresh.
						if (popupShell == null || popupShell.isDisposed()) {
							createPopup();
						}
						showPopup(true);
						// 取消尚未执行的刷新，300 毫秒后重新刷新
						getDisplay().timerExec(-1, getRefreshTask());
						getDisplay().timerExec(300, getRefreshTask());
					}
					pendingUpdate = false;
				} else if ((keyCode == SWT.ARROW_UP || keyCode == SWT.ARROW_DOWN) && popupShell != null && !popupShell.isDisposed() && popupShell.getVisible()
						&& items != null && !items.isEmpty()) {
					// Moving up from no selection goes to row 0; moving up from row 0 wraps to the
					// last row and scrolls to the bottom. Example: 12 rows of 30 give a content
					// height of 390, so with a 250-high client area verticalScrollPos becomes 140.
					// Any other move scrolls one row up.
					if (keyCode == SWT.ARROW_UP) {
						int scrollSize = verticalScrollPos;
						if (selectedItem != null) {
							selectedItem.setBackground((Color) null);
						}
						int index = getSelectedIndex();
						if (index < 0) {
							index = 0;
						} else {
							index--;
						}
						if (index < 0) {
							index = items.size() - 1;
							Rectangle rect = listComposite.getClientArea();
							int contentHeight = getContentHeight();
							if (contentHeight > rect.height) {
								verticalScrollPos = (contentHeight - rect.height);
								scrollSize = verticalScrollPos - 1;
							}
						} else {
							scrollSize = verticalScrollPos - itemHeight;
						}
						// Scroll offsets smaller than one row snap to the top; for example 45
						// minus 30 is 15, which becomes 0.
						if (scrollSize < itemHeight || scrollSize < 0) {
							scrollSize = 0;
						}

						KSComboItem item = items.get(index);
						item.setBackground(highlightColor);
						selectedItem = item;
						if (scrollSize >= 0 && scrollSize != verticalScrollPos) {
							setVerticalScroll(scrollSize, true);
						}
						// Drops the pointer's hover highlight so only the keyboard row stays
						// highlighted.
						clearHoverItem(item);
						if (listComposite != null && !listComposite.isDisposed()) {
							listComposite.redraw();
						}
					} else if (event.keyCode == SWT.ARROW_DOWN) {
						// Moving down wraps from the last row to row 0 and to the top. Otherwise
						// the offset grows by one row, and setVerticalScroll clamps it; for
						// example 120 plus 30 becomes 140 when the content is 390 high and the
						// thumb is 250.
						if (selectedItem != null) {
							selectedItem.setBackground((Color) null);
						}
						int scrollSize = verticalScrollPos;
						int index = getSelectedIndex();
						PrintInfoUtil.print("  index: "+index);
						int itemcount = items.size();
						if (index < 0) {
							index = 0;
						} else {
							index++;
						}
						if (index > (itemcount - 1)) {
							index = 0;
							scrollSize = 0;
						} else {
							scrollSize = verticalScrollPos + itemHeight;
						}
						KSComboItem item = items.get(index);
						item.setBackground(highlightColor);
						selectedItem = item;
						clearHoverItem(item);
						if ((scrollSize >= 0) && scrollSize != verticalScrollPos) {
							setVerticalScroll(scrollSize,	true);
						}
						if ((listComposite != null) && (!listComposite.isDisposed())) {
							listComposite.redraw();
						}
					}
				}
			}
		});
		
		// A wheel turn over the text field moves focus to the popup list.
		inputText.addListener(SWT.MouseWheel, new Listener() {
			public void handleEvent(Event event) {
				if ((listComposite != null) && (!listComposite.isDisposed())) {
					listComposite.setFocus();
				}
			}
		});
		// A display-wide MouseDown filter hides the popup when a click falls outside this
		// composite while the composite's shell is active.
		getDisplay().addFilter(SWT.MouseDown, new Listener() {
			// Walks the control tree depth-first and reports whether the clicked widget is the
			// control itself or any of its descendants.
			private boolean isInsideControl(Control control, Widget w) {
				if (control == w) {
					return true;
				}
				if ((control instanceof Composite)) {
					for (Control kid : ((Composite) control).getChildren()) {
						if (isInsideControl(kid, w)) {
							return true;
						}
					}
				}
				return false;
			}
			
			public void handleEvent(Event event) {
				// Once the composite is disposed, the filter unregisters itself on its next event.
				if (isDisposed()) {
					Display.getDefault().removeFilter(SWT.MouseDown, this);
				} else {
					// Clicks while another shell is active, including the popup, are ignored here.
					if (getDisplay().getActiveShell() != getShell()) {
						return;
					}
					if (isInsideControl(KSVistorQuery.this, event.widget)) {
						return;
					}
					if (popupShell != null && !popupShell.isDisposed() && popupShell != getDisplay().getActiveShell() ) {
						showPopup(false);
					}
				}
			}
		});
		// Drops the registry images keyed by queryType and R.long_del, and closes the popup, but
		// only when both queryType and the registry are non-null.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				ImageRegistry iregistry = swtResources.getImgRegistry();
				if (queryType != null && iregistry != null) {
					iregistry.remove(queryType);
					iregistry.remove(R.long_del);
					if (popupShell != null && !popupShell.isDisposed()) {
						popupShell.close();
					}
				}
			}
		});
	}
	
	/**
	 * Un-highlights the hovered row unless it is the row the keyboard just selected.
	 */
	private void clearHoverItem(KSComboItem currentItem) {
		if ((hoverItem != null) && (!hoverItem.equals(currentItem))) {
			hoverItem.setBackground((Color) null);
			hoverItem = null;
		}
	}
	
	/**
	 * Builds the popup shell and its double-buffered list canvas with a vertical scroll bar.
	 * showPopup(false) closes the shell, and closing an SWT shell disposes it, so each reopening
	 * runs this again and rebuilds every listener below.
	 */
	private void createPopup() {
		if (popupShell == null || popupShell.isDisposed()) {
			popupShell = new Shell(getShell(), SWT.NO_TRIM);
			popupShell.setLayout(new FillLayout());
			listComposite = new Composite(popupShell, SWT.DOUBLE_BUFFERED | SWT.BORDER | SWT.V_SCROLL);
			listComposite.setBackground(backgroundColor);
			listComposite.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent pe) {
					GC gc = pe.gc;
					paintItems(gc);
					PrintInfoUtil.print(" textStr:完成");
				}
			});
			
			// Because hovering keeps selectedItem in step with the pointer, the clicked row is
			// usually selectedItem. The bounds hit test runs only when nothing is selected.
			listComposite.addMouseListener(new MouseClickListener() {
				public void mouseClick(MouseEvent event) {
					try {
					Point point = new Point(event.x, event.y);
					if (items!=null && items.size() > 0) {
						KSComboItem item = null;
						if (selectedItem == null) {
							for (KSComboItem it : items) {
								Rectangle bar = it.getBounds();
								if ((bar != null) && (bar.contains(point))) {
									item = it;
									break;
								}
							}
						} else {
							item = selectedItem;
						}
						if ((selectListener != null) && (item != null)) {
							Event selectEvent = new Event();
							selectEvent.widget = event.widget;
							selectEvent.button = event.button;
							selectEvent.count = event.count;
							selectEvent.data = item;
							selectEvent.display = event.display;
							Rectangle removeIconRec = item.getIconBounds();
							// A click on the row's icon sends selectEventType. In results mode a
							// click elsewhere sends SWT.None and hides the popup before the
							// listener runs.
							if ((removeIconRec != null) && (removeIconRec.contains(point))) {
								selectEvent.type = selectEventType;
							} else if (pendingUpdate == false){
								selectEvent.type = SWT.None;
								showPopup(false); 
							}
							// 选中的是查询类别时，记录类别并打开对应的记录面板
							if (pendingUpdate) {
								pendingUpdate = false;
								   searchField = item.getText();
									openChatRecords(searchField);
									showPopup(true);
							} else {
								selectListener.handleEvent(selectEvent);
							}
						}
					}
					}catch (Exception e) {
						PrintInfoUtil.print("访客查询选中的内容", e);
					}
				}
				// Pressing on a row's icon shows the icon's pressed frame (2); every other row's
				// icon returns to frame 0.
				public void mouseDown(MouseEvent event) {
					Point point = new Point(event.x, event.y);
					if (items != null && items.size() > 0) {
						for (KSComboItem it : items) {
							Rectangle bar = it.getIconBounds();
							if ((bar != null) && (bar.contains(point))) {
								it.setIconState(2);
							} else {
								it.setIconState(0);
							}
						}
						listComposite.redraw();	
					}
				}
				
			});
			// Highlights the row under the pointer and clears all other rows. An icon under the
			// pointer shows its hover frame (1).
			listComposite.addMouseMoveListener(new MouseMoveListener(){
				public void mouseMove(MouseEvent event) {
					KSComboItem mouseOverItem = null;
					PrintInfoUtil.print(" 开始的  :");
					Point point = new Point(event.x, event.y);
					if (items!=null && items.size() > 0) {
						boolean closeDel = false;
						for (KSComboItem it : items) {
							Rectangle bar = it.getBounds();
							if ((bar != null) && (bar.contains(point))) {
								it.setBackground(highlightColor);
								mouseOverItem = it;
							} else{
								it.setBackground((Color) null);
							}
							bar = it.getIconBounds();
							if ((bar != null) && (bar.contains(point))) {
								closeDel = true;
								it.setIconState(1);
							} else {
								it.setIconState(0);
							}
						}
						PrintInfoUtil.print(" 设置选中  :");
						// selectedItem follows hover. The list repaints when the pointer leaves
						// every row, moves to another row, or is over an icon.
						if ((mouseOverItem == null) || (hoverItem != mouseOverItem) || (closeDel)) {
							hoverItem = mouseOverItem;
							selectedItem = hoverItem;
							listComposite.redraw();
						}
					}
				}
			});
			listComposite.addMouseTrackListener(new MouseTrackAdapter() {
				public void mouseExit(MouseEvent event) {
					if (items!=null && items.size() > 0) {
						for (KSComboItem it : items) {
							it.setIconState(0);
						}
						listComposite.redraw();	
					}
				}
				
			});
			// A resize resyncs the scroll bar only when the content is taller than the popup
			// limit.
			listComposite.addControlListener(new ControlAdapter() {
				public void controlResized(ControlEvent event) {
					int height = getContentHeight();
					if (height > popupMaxHeight) {
						updateScrollBar();
					}
				}
			});
			ScrollBar scrollbar = listComposite.getVerticalBar();
			if (scrollbar != null) {
				scrollbar.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						onVerticalScroll(event);
					}
				});
			}
		}
		
		
	}
	
	/**
	 * Rows are drawn from the first row the scroll offset has passed, starting at y 0, so an
	 * offset inside a row is dropped. Example: offsets 0 to 29 start at row 0, and 95 starts at
	 * row 3.
	 */
	private void paintItems(GC gc) {
		try {
			if(items == null || items.size()<1 ){
				return;
			}
		
			int top = 0;
			int width = 0;
			int height = 0;
			int itemLeftOffset = itemPadding;
			Rectangle area = listComposite.getClientArea();
			PrintInfoUtil.print(" 清空位置  :");
			// Clears all bounds first, so rows that are not painted keep null bounds and every hit
			// test skips them.
			resetItemSizes();
			PrintInfoUtil.print(" textStr:  "+keyword +" isKeyReleased: "+keyReleasedFlag);
			int firstIndex;
			if ((verticalScrollPos > 0)	&& (verticalScrollPos < itemHeight)) {
				firstIndex = 0;
			} else {
				firstIndex = verticalScrollPos / itemHeight;
			}
			gc.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
			for (int i = firstIndex; i < items.size(); i++) {
				KSComboItem item = items.get(i);
				itemLeftOffset = itemPadding;
				height = item.getHeight();
				Color itemBackgroundColor = item.getBackground();
				Image image = null;
				Rectangle imageBounds = null;
				String itemText = item.getText().trim();
				if (itemBackgroundColor != null) {
					Color preColor = gc.getBackground();
					gc.setBackground(itemBackgroundColor);
					gc.fillRectangle(0, top, area.width, height);
					gc.setBackground(preColor);
				}
				image = item.getImage();
				// A WxVisitorDialogForm row gets a border around its image. Other rows get their
				// mark value as a percentage centred over the image.
				if ((image != null)) {
					imageBounds = image.getBounds();
					width = imageBounds.width;
					int markerOffset = (height - imageBounds.height) / 2;
					gc.drawImage(image, itemLeftOffset, top + markerOffset);
					if(item.getData() instanceof WxVisitorDialogForm ){
						//这里是在画访客的微信头像图标周围的框
						
						Color old = gc.getForeground();
						Rectangle r = new Rectangle(itemLeftOffset+imageBounds.x-1, top+markerOffset-1, imageBounds.width+2, imageBounds.height+2);
						frameUtil.drawBorder(gc,r);
						gc.setForeground(old);
					}else {
						//在标记图标上居中画百分比
						String markerText = String.valueOf(item.getMarkValue()) + "%";
						Point markerSize = gc.textExtent(markerText);
						int markerYoffset = (height - markerSize.y) / 2;
						markerOffset = itemLeftOffset + (width - markerSize.x) / 2;
						gc.drawString(markerText, markerOffset, top + markerYoffset, true);
					}
					// Text starts after the image plus imageSpacing, or at itemPadding when there
					// is no image.
					itemLeftOffset = itemLeftOffset + width + imageSpacing;
					
				}
				int remainingSpace = area.width - itemLeftOffset;
				if ((itemText != null) && (!"".equals(itemText))) {
					// Text is shortened to fit the width left of its start.
					itemText = frameUtil.shortenText(gc, itemText, remainingSpace);
					Point textSize = gc.textExtent(itemText);
					int yOffset = (height - textSize.y) / 2;
					Color foreground = gc.getForeground();
					if (itemBackgroundColor != null) {
						gc.setForeground(backgroundColor);
					}
					gc.drawString(itemText, itemLeftOffset, top + yOffset,	true);
			
					if (itemBackgroundColor != null) {
						gc.setForeground(foreground);
					}
				}
				String iconKey = item.getIconKey();
				if (iconKey != null) {
					imageBounds = new Rectangle(0, top, area.width, height);
					// The icon strip has 3 frames, and the row's iconState picks which one to
					// draw; the returned rectangle becomes the icon hit area.
					item.setIconBounds(drawItemIcon(gc, null, iconKey,3, item.getIconState(), imageBounds));
				}
				// Bounds recorded here are what the mouse handlers test against.
				item.setBounds(new Rectangle(0,top,area.width,height));
				// Drawing stops after the first row that starts at or beyond popupMaxHeight. With
				// 30-pixel rows and a limit of 250, rows start at 0 through 270, so 10 rows are
				// drawn.
				if (top >= popupMaxHeight) {
					break;
				}
				top += height;
				
			}
		}catch (Exception e) {
			PrintInfoUtil.print(" 画显示的内容出错  " , e);
		}
		
	}
	
	private boolean matchesFilter(Object contextValue, String filterStr) {
		try {
			// A null value or an empty filter never matches.
			if ((contextValue == null) || (filterStr == null)	|| ("".equals(filterStr))) {
				return false;
			} else if (contextValue instanceof TdVisitorInfoForm) {
				TdVisitorInfoForm form = (TdVisitorInfoForm) contextValue;
				String[] fieldValues = null;
				int idx = 0;
				// An empty searchField or the visitor-name category checks only the name. The
				// visitor-info category fills an array of many form fields, and the result is
				// decided by KSUtil.isContain.
				if (("".equals(this.searchField)) || (Messages.dialog_visitorName.equals(this.searchField))) {
					fieldValues = new String[1];
					fieldValues[(idx++)] = KSUtil.getString(form.getVisitorName());
				} else if (Messages.dialog_visitorInfo.equals(this.searchField)) {
					fieldValues = new String[23];
					
					fieldValues[(idx++)] = KSUtil.getString(form.getVisitorName());
					fieldValues[(idx++)] = KSUtil.getString(form.getRecId());
					fieldValues[(idx++)] = KSUtil.getString(form.getVisitorId());
					fieldValues[(idx++)] = KSUtil.getString(form.getSourceIp());
					
					// Name of the last customer-service contact, looked up by preCsId; it is empty
					// when there is no id.
					Integer id = form.getPreCsId();
					String csName = "";
					if (id != null) {
						//根据访客的preCsId情况查找到访客途中最后接触的客服
						csName = dialogListCtrl.memoryService.getCustInfoName(form.getPreCsId());
					}
					fieldValues[(idx++)] = KSUtil.getString(csName);
					fieldValues[(idx++)] = KSUtil.dateToTimestampString(form.getFirstVisitTime());
					fieldValues[(idx++)] = KSUtil.dateToTimestampString(form.getPreVisitTime());
					fieldValues[(idx++)] = KSUtil.dateToTimestampString(form.getCurEnterTime());
					fieldValues[(idx++)] = KSUtil.getString(form.getTotalVisitTime());
					fieldValues[(idx++)] = KSUtil.getString(form.getPreVisitPages());
					fieldValues[(idx++)] = KSUtil.getString(form.getInfo());
					fieldValues[(idx++)] = KSUtil.getString(form.getSourceProvince());
					fieldValues[(idx++)] = KSUtil.getString(form.getSourceIpInfo());
					fieldValues[(idx++)] = KSUtil.getString(form.getSourceUrl());
					
					fieldValues[(idx++)] = KSUtil.getString(form.getCurViewPage());
					fieldValues[(idx++)] =  KSUtil.getString(form.getCurViewPageTitle());
					fieldValues[(idx++)] = KSUtil.getString(form.getDiaPage());
					fieldValues[(idx++)] = KSUtil.getString(form.getResolution());
					
					String tempStr = KSUtil.getString(form.getDisplayColor());
					
					// Display colour is used as-is when it already contains the unit suffix
					// checked here; otherwise it is formatted with the unit message.
					String tempVal = (tempStr.indexOf("位彩色")!= -1)?tempStr:KSUtil.getPromptingString(Messages.visitor_system_displaycolorunit,tempStr);
					fieldValues[(idx++)] = tempVal;
					
					fieldValues[(idx++)] = KSUtil.getString(form.getBrowser());
					fieldValues[(idx++)] = KSUtil.getBrowserLang(KSUtil.getString(form.getLanguage()));
						
					fieldValues[(idx++)] = KSUtil.getString(form.getKeyword());
					fieldValues[(idx++)] = KSUtil.getString(form.getOperatingSystem());
					
				}
				return KSUtil.isContain(new String[] { filterStr }, fieldValues);
			}else if (contextValue instanceof WxVisitorDialogForm) {
				//这里作筛选
				WxVisitorDialogForm baseWxVisitorInfo = (WxVisitorDialogForm) contextValue;
				 String[] fieldValues = null;
				int idx = 0;
				if (("".equals(this.searchField)) || (Messages.dialog_visitorName.equals(this.searchField))) {
					fieldValues = new String[1];
					fieldValues[(idx++)] = KSUtil.getString(baseWxVisitorInfo.getBaseVisitorName());
				} else if (Messages.dialog_visitorInfo.equals(this.searchField)) {
					fieldValues = new String[12];
					fieldValues[(idx++)] = KSUtil.getString(baseWxVisitorInfo.getBaseVisitorName());
					fieldValues[(idx++)] = KSUtil.getString(baseWxVisitorInfo.getBaseVisitorId());
					fieldValues[(idx++)] = KSUtil.getString(baseWxVisitorInfo.getBaseWxCity() );
					Integer id = baseWxVisitorInfo.getBasePreCsId();
					String csName = "";
					if(id!=null){
						
						csName = dialogListCtrl.memoryService.getCustInfoName(baseWxVisitorInfo.getBasePreCsId());
					}
					fieldValues[(idx++)] =  KSUtil.getString(csName);
					fieldValues[(idx++)] = DirsirShortcutCtrl.getInstance().buildWxSourceDescription(baseWxVisitorInfo);
					fieldValues[(idx++)] = KSUtil.dateToTimestampString(baseWxVisitorInfo.getLastEndDialogTime());
					fieldValues[(idx++)] =  KSUtil.getString(baseWxVisitorInfo.getAccountName());
				
				}
			
				return KSUtil.isContain(new String[] { filterStr }, fieldValues);
			}else if (contextValue instanceof SdkTdVisitorInfoForm) {
				SdkTdVisitorInfoForm visitorForm = (SdkTdVisitorInfoForm) contextValue;
				String[] fieldValues = null;
				int idx = 0;
				if (("".equals(this.searchField)) || (Messages.dialog_visitorName.equals(this.searchField))) {
					fieldValues = new String[1];
					fieldValues[(idx++)] = KSUtil.getString(visitorForm.getBaseVisitorName());
				} else if (Messages.dialog_visitorInfo.equals(this.searchField)) {
					fieldValues = new String[14];
					fieldValues[(idx++)] = KSUtil.getString(visitorForm.getVisitorId());
					fieldValues[(idx++)] = KSUtil.dateToTimestampString(visitorForm.getFirstVisitTime());
					fieldValues[(idx++)] = KSUtil.dateToTimestampString(visitorForm.getPreVisitTime());
					fieldValues[(idx++)] = KSUtil.dateToTimestampString(visitorForm.getCurVisitTime());
					fieldValues[(idx++)] = KSUtil.getString(visitorForm.getTotalVisitTime());
					
					// Province and app edition are added only when their checks pass, so later
					// fields shift down one slot.
					LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();

					boolean hasRe_OCViewArea = memoryService.isVisitorOnline(Privileges.RE_OCVIEWAREA.name());
					if (hasRe_OCViewArea) {
						fieldValues[(idx++)] = KSUtil.getString(visitorForm.getSourceProvince());
					}
					fieldValues[(idx++)] = KSUtil.getString(visitorForm.getSourceIp());
					
					String appId = visitorForm.getAppId();
					if(KSUtil.isNotEmpty(appId) && memoryService.getSdkAppCfg(appId) != null) {
						fieldValues[(idx++)] = KSUtil.getString(visitorForm.getAppEdition());
					}
					fieldValues[(idx++)] = KSUtil.getString(visitorForm.getVisitorId());
					fieldValues[(idx++)] = KSUtil.getString(visitorForm.getAppSys());
					fieldValues[(idx++)] = KSUtil.getString(visitorForm.getAppDevice());
					fieldValues[(idx++)] = KSUtil.getString(visitorForm.getAppDevice());
					
					Integer id = visitorForm.getBasePreCsId();
					String csName = "";
					if(id!=null){
						
						csName = dialogListCtrl.memoryService.getCustInfoName(visitorForm.getBasePreCsId());
					}
					fieldValues[(idx++)] =  KSUtil.getString(csName);
				
				}
			
				return KSUtil.isContain(new String[] { filterStr }, fieldValues);
			}
		}catch (Exception e) {
			PrintInfoUtil.print("查询访客是否包含关键词", e);
			
		}
		return false;
	}
	
	/**
	 * Always returns false; results arrive only through callback, on the UI thread. With an empty
	 * keyword no job is scheduled and callback is never called. The job reads keyword when it
	 * runs, not when it is scheduled.
	 */
	public boolean queryRecords(final int msgType,final KsCommCommand callback) {
		if ((this.keyword != null) && (!"".equals(keyword)) ) {
			new Job("isRecordIncludeKey") {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						final List results = dialogListCtrl.dbService.findVisitorsByKeyword(msgType, keyword);
						getDisplay().asyncExec(new Runnable() {
							public void run() {
								try{
									callback.doCallback(results);
								}catch (Exception e) {
									PrintInfoUtil.print("对话记录中查询" , e);
								}
								
							}
						});
					} catch (Throwable t) {
						PrintInfoUtil.print("对话记录中查询" , t);
					}
					// The job reports OK even after a failure, which is only logged.
					return Status.OK_STATUS;
				}
			}.schedule();
		}
		return false;
	}
	
// 查询最近聊天记录
	
public boolean queryRecentRecords(final int msgType,final KsCommCommand callback) {
	// Same pattern as queryRecords. Record ids from dbService are merged with matches from the
	// local recent-contact store when that lookup returns a list.
	if ((this.keyword != null) && (!"".equals(keyword)) ) {
		new Job("isRecordLastIncludeKey") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					final List	results = dialogListCtrl.dbService.findRecIdsByKeyword(msgType, keyword);
					List recIds =  LocalRecentContactImpl.getInstance().findRecIdsByContent(msgType, keyword);
						if(recIds!= null) results.addAll(recIds);
					
					getDisplay().asyncExec(new Runnable() {
						public void run() {
							try{
								callback.doCallback(results);
							}catch (Exception e) {
								PrintInfoUtil.print("对话记录中查询" , e);
							}
							
						}
					});
				} catch (Throwable t) {
					PrintInfoUtil.print("对话记录中查询" , t);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	return false;
}
	
	/**
	 * The icon is a strip of op equal frames; frame index is drawn at the right end of bounds,
	 * centred vertically. Example: a 48-wide strip with op 3 gives a 16-wide frame, and bounds
	 * width 300 puts it at x 279. The returned rectangle is the frame's clickable area.
	 */
	private Rectangle drawItemIcon(GC gc, String text, String savedIcon, int op, int index,Rectangle bounds) {
		Image icon = swtResources.getImage(savedIcon); 
		int width = icon.getBounds().width / op;
		int height = icon.getBounds().height;
		int x = bounds.width - width - imageSpacing;
		int y = (bounds.height - height) / 2 + bounds.y; 
		Rectangle clickableRect = new Rectangle(x, y, width, height);
		gc.drawImage(icon, width * index, 0, width, height, x, y, width, height);
		// Text is drawn only when given; the call in paintItems passes null.
		if ((text != null) && (!"".equals(text))) {
			Point textSize = gc.textExtent(text);
			int textX =2;
			int area = bounds.width;
			if (area > 0) {
				int space = (int) Math.ceil((width - area - textSize.x) / 2.0);
				textX = space;
			} else {
				textX = (width - textSize.x) / 2; 
			}
			int textY = (height - textSize.y) / 2;
			gc.drawString(text, textX, textY, true);
		}
		return clickableRect;
	}
	/**
	 * Measures text with a temporary GC that is disposed afterwards. When a text is wider than
	 * maxItemWidth, maxItemWidth becomes that width plus both paddings, so 120 becomes 130.
	 */
	private void resetItemSizes() {
		if (this.items != null && this.items.size() > 0) {
			GC gc = new GC(getDisplay());
			for (KSComboItem item : this.items) {
				item.setIconBounds((Rectangle) null);
				item.setBounds((Rectangle) null);
				Point size = gc.textExtent(item.getText().trim());
				if (this.maxItemWidth < size.x) {
					this.maxItemWidth = (size.x + 2 * itemPadding);		
				}
			}
			gc.dispose();	
		}
	}
	
	/**
	 * The bar shows only when content is taller than popupMaxHeight. Example: 10 rows give 330
	 * against a thumb of 250, so the scroll range is 0 to 80. Otherwise the offset returns to 0.
	 */
	private void updateScrollBar() {
		ScrollBar scrollbar = listComposite.getVerticalBar();
		if (scrollbar != null) {
			int contentHeight = getContentHeight();
			scrollbar.setVisible(popupMaxHeight < contentHeight);
			if (scrollbar.getVisible()) {
				scrollbar.setValues(verticalScrollPos, scrollbar.getMinimum(), contentHeight, popupMaxHeight, 10, popupMaxHeight);
				setVerticalScroll(verticalScrollPos, true);
			} else {
				scrollbar.setMaximum(popupMaxHeight);
				scrollbar.setThumb(10);
				setVerticalScroll(0, true);
			}
		}
	}
	/**
	 * Redraws only when the bar's selection actually differs from the stored offset.
	 */
	protected void onVerticalScroll(Event event) {
		ScrollBar scrollbar = listComposite.getVerticalBar();
		if (scrollbar == null)
			return;
		int value = scrollbar.getSelection();
		if (value == verticalScrollPos) {
			return;
		}
		setVerticalScroll(value, false);	
	}
	protected void onHorizontalScroll(Event event) {
		ScrollBar scrollbar = listComposite.getHorizontalBar();
		if (scrollbar == null) {
			return;	
		}
		int value = scrollbar.getSelection();
		if (value == horizontalScrollPos) {
			return;	
		}
		setHorizontalScroll(value, false);
	}
	/**
	 * Same approach as setVerticalScroll, measured against maxItemWidth and the list's client
	 * width.
	 */
	private void setHorizontalScroll(int horizontalPos, boolean always) {
		ScrollBar hscroll = listComposite.getHorizontalBar();
		int clientWidth = listComposite.getClientArea().width;
		if (this.maxItemWidth < clientWidth) {
			hscroll.setVisible(false);
			if (hscroll.getVisible()) {
				hscroll.setVisible(false);
				horizontalScrollPos = 0;
				hscroll.setThumb(clientWidth);
				listComposite.redraw();
			} else if (always) {
				listComposite.redraw();
			}
		} else {
			if (!hscroll.getVisible()) {
				hscroll.setPageIncrement(clientWidth);
				hscroll.setThumb(clientWidth);
				hscroll.setVisible(true);
			}
			hscroll.setMaximum(this.maxItemWidth);
			if (horizontalPos > hscroll.getMaximum() - hscroll.getThumb()) {
				horizontalPos = hscroll.getMaximum() - hscroll.getThumb();
			}
			if (horizontalPos < 0) {
				horizontalPos = 0;
			}
			if ((horizontalPos != horizontalScrollPos) || (always)) {
				if (horizontalPos != horizontalScrollPos) {
					horizontalScrollPos = horizontalPos;
					hscroll.setSelection(horizontalScrollPos);
				}
				listComposite.redraw();
			}
			
		}
	}
	/**
	 * Clamps the offset to the range from 0 to maximum minus thumb; with 330 of content and a 250
	 * thumb, a request of 100 becomes 80. When the content fits, the bar is hidden and the offset
	 * reset to 0. always forces a repaint even when nothing changed.
	 */
	private void setVerticalScroll(int verticalPos, boolean always) {
		ScrollBar vscroll = listComposite.getVerticalBar();
		int contentHeight = getContentHeight();
		if (contentHeight > popupMaxHeight) {
			if (!vscroll.getVisible()) {
				vscroll.setPageIncrement(popupMaxHeight);
				vscroll.setThumb(popupMaxHeight);
				vscroll.setVisible(true);
			}
			vscroll.setMaximum(contentHeight);
			if (verticalPos > vscroll.getMaximum() - vscroll.getThumb()) {
				verticalPos = vscroll.getMaximum() - vscroll.getThumb();
			}
			if (verticalPos < 0) {
				verticalPos = 0;
			}
			if ((verticalPos != verticalScrollPos) || (always)) {
				if (verticalPos != verticalScrollPos) {
					verticalScrollPos = verticalPos;
					vscroll.setSelection(verticalScrollPos);
				}
				listComposite.redraw();
			}
		} else if (vscroll.getVisible()) {
			vscroll.setVisible(false);
			verticalScrollPos = 0;
			vscroll.setThumb(popupMaxHeight);
			listComposite.redraw();
		} else if (always) {
			listComposite.redraw();	
		}
	}
	/**
	 * Walks the cumulative bottom edges of the rows without the scroll offset. It returns the
	 * first row whose bottom is below y and whose text contains keyword, or null.
	 */
	public KSComboItem itemAt(int x, int y) {
		Point loc = new Point(x, y);
		Rectangle bar = new Rectangle(0, 0, 0, 0);
		KSComboItem hoveredItem = null;
		for (KSComboItem item : this.items) {
			int itemHeight = item.getHeight();
			bar.y += itemHeight;
			String itemText = item.getText().trim();
			if (bar.y > loc.y) {
				bar.height = itemHeight;
				if ((keyword != null && !"".equals(keyword) && itemText.contains(keyword))) {
					hoveredItem = item;
					break;
				} 
			}
		}
		return hoveredItem;
	}
	/**
	 * Sum of the row heights plus one extra row height, or 0 when empty; the four category rows
	 * give 150.
	 */
	private int getContentHeight() {
		int contentHeight = 0;
		if (this.items != null && this.items.size() > 0) {
			for (KSComboItem item : items) {
				contentHeight += item.getHeight();
			}
			contentHeight+=this.itemHeight;
		}
		return contentHeight;
	}
	public void showPopup(boolean visible) {
		// Outside category mode the list is emptied and refilled by fillItemList every time the
		// popup is shown or hidden.
		if (!pendingUpdate) {
				if (this.items == null) {
					this.items = new ArrayList<KSComboItem>();
				} else {
					this.items.clear();
				}
				
				fillItemList();
			
		}
		// Showing requires createPopup to have run, since popupShell and listComposite are used
		// directly.
		if (visible) {
			int popupHeight = getContentHeight();
			if (popupHeight > this.popupMaxHeight) {
				popupHeight = popupMaxHeight;
			}
			// Height is capped at popupMaxHeight and then raised to at least 200, so 4 rows (150)
			// give 200 and 20 rows give 250.
			if(popupHeight<200){
				popupHeight = 200;
			}
			updateScrollBar();
			ScrollBar hscroll = listComposite.getHorizontalBar();
			if (hscroll != null && hscroll.getVisible()) {
				popupHeight += hscroll.getSize().y;
			}
			Rectangle compositeBounds = getBounds();
			Point point = toDisplay(-1, -1);
			// For dirsir_query the popup sits above the box. Example: composite at display y 500,
			// 30 high, popup 200 high: the y becomes 499 - 30 - 200 = 269, and setBounds adds 30,
			// so the popup spans 299 to 499.
			if (R.dirsir_query.equals(queryType)) {
				point.y = point.y - compositeBounds.height - popupHeight;
			}
			popupShell.setBounds(point.x + 4, point.y + compositeBounds.height,	compositeBounds.width - 6, popupHeight);
			popupShell.setVisible(true);
		} else if ((this.popupShell != null) && (!this.popupShell.isDisposed())) {
			this.popupShell.close();
		}
	}
	
	/**
	 * Hook called by showPopup on each refill outside category mode; empty here, so the result
	 * list stays empty unless it is overridden.
	 */
	public void fillItemList() {
	}
	
	public void onPopupOpen() {
	}
	
	public void onPopupClose() {
	}
	
	/**
	 * Must be called before initQuery for the width to become a layout margin.
	 */
	public void setRightRect(Rectangle rect) {
		this.rightRect = rect;
	}
	
	public void setLeftRect(Rectangle rect) {
		this.leftRect = rect;
	}
	
	/**
	 * Row count follows itemLabels. markers and values, when given, must be at least as long;
	 * markers are image keys.
	 */
	public KSVistorQuery addItems(String[] markers, String[] itemLabels) {
		return addItems(markers, itemLabels, null);
	}
	
	public KSVistorQuery addItems(String[] markers, String[] itemLabels, Object[] values) {
		for (int i = 0; i < itemLabels.length; i++) {
			addItem(markers != null ? markers[i] : null, itemLabels != null ? itemLabels[i] : "", values != null ? values[i] : null);
		}
		return this;
	}
	public void addFilteredItem(String itemLabel, Object value) {
		boolean filtered = true;
		// Filtering applies only to an empty searchField or the name or info categories. For the
		// dialogue and track categories, filtered stays true and any non-empty keyword lets the
		// row in.
		if (("".equals(this.searchField)) || (Messages.dialog_visitorName.equals(this.searchField)) || (Messages.dialog_visitorInfo.equals(this.searchField))) {
			filtered = matchesFilter(value, this.keyword);  
		}
		if ((this.keyword == null) || ("".equals(this.keyword)) || (!filtered)) {
			return;
		}
		addItem(null, itemLabel, value);
	}
	
	public void addItem(String marker, String label, Object value) {
		addItemWithTag(marker, label, value, null);
	}
	
	/**
	 * labelTag is used as an image key, iconUrl as the row text and iconPath as the key of the
	 * right-hand icon strip. Visitor forms then replace the image: TdVisitorInfoForm gets
	 * R.DL_marketSmall plus a mark value, and WxVisitorDialogForm gets a 21-by-21 icon.
	 */
	public void addItemWithTag(String labelTag, String iconUrl, Object data, String iconPath) {
		if (this.items == null) {
			this.items = new ArrayList<KSComboItem>();
		}
		KSComboItem item = new KSComboItem();
		if (labelTag != null) {
			item.setImage(swtResources.getImage(labelTag));
		}
		item.setText(KSUtil.getString(iconUrl));
		item.setHeight(itemHeight);
		item.setData(data);
		if (iconPath != null) {
			item.setIconKey(iconPath);
			item.setIconState(0);
		}
		if (data instanceof TdVisitorInfoForm) {
			TdVisitorInfoForm form = (TdVisitorInfoForm) data;
			Object[] labelTags = frameUtil.calcMarketingIndex(form, this.dialogListCtrl.memoryService); 
			item.setMarkValue(KSUtil.getInteger(labelTags[0]));
			item.setImage(swtResources.getImage(R.DL_marketSmall));
		}else if (data instanceof WxVisitorDialogForm) {
			WxVisitorDialogForm form = (WxVisitorDialogForm) data;
			Rectangle drawBox = new Rectangle(0, 0, 21, 21);
			item.setImage(KSMicroCtrl.getInstance().loadVisitorIcon(null,form, drawBox));
		}
		// The first row added to an empty list becomes selected and highlighted.
		if (items.size() == 0) {
			this.selectedItem = item;
			item.setBackground(this.highlightColor);
		}
		this.items.add(item);
	}
	
	/**
	 * index must be valid, or List.remove throws.
	 */
	public void removeItemAt(int index) {
		if (this.items != null) {
			this.items.remove(index);
			if (this.listComposite != null) {
				this.listComposite.redraw();
				updateScrollBar();		
			}
		}
	}
	
	public void removeItem(Object data) {
		if ((this.items != null) && (this.items.size() > 0)) {
			// Removes only the first row whose data equals data, where two nulls count as equal;
			// the break leaves the loop right after the removal.
			for (KSComboItem item : this.items) {
				Object obj = item.getData();
				if (((obj == null) && (data == null)) || ((data != null) && (data.equals(obj)))) {
					this.items.remove(item);
					break;
				}
			}
		}
		if (this.listComposite != null) {
			// Clearing keyword means the next typed text always counts as new input in the modify
			// listener.
			this.keyword = null;
			this.listComposite.redraw();
			// Held as pending so showPopup resizes the popup without emptying and refilling the list.
			boolean pending = pendingUpdate;
			pendingUpdate = true;
			showPopup(true);
			pendingUpdate = pending;
			updateScrollBar();	
		}
	}
	
	public void selectItem(Object data) {
		// Null or an empty string clears the icon, the text and the selection.
		if ((data == null) || ("".equals(data))) {
			this.iconLabel.setImage((Image) null);
			this.inputText.setText("");
			this.selectedItem = null;
			return;
		}
		if ((this.items != null) && (this.items.size() > 0)) {
			for (KSComboItem item : this.items) {
				Object obj = item.getData();
				String labelText = item.getText().trim();
				// Matches by data, or by the row's trimmed text equalling data.
				if (((obj == null) && (data == null)) || ((data != null) && (data.equals(obj))) || (labelText.equals(data))) { 
					applyItem(item);
					break;
				}
			}
		}
	}
	
	public void selectItemAt(int index) {
		if ((this.items != null) && (this.items.size() > 0)) {
			// index must be valid, or List.get throws.
			KSComboItem item = this.items.get(index);
			applyItem(item);
		}
	}
	
	private void applyItem(KSComboItem item) {
		Image icon = item.getImage();
		String text = item.getText().trim();
		if (icon != null) {
			this.iconLabel.setImage(icon);
			// The parent is laid out again so the label gets room for its new image.
			this.iconLabel.getParent().layout();
		}
		item.setBackground(this.highlightColor);
		item.setIconState(1);
		// Setting the text fires the modify listener, so a text that differs from keyword reopens
		// the category popup.
		this.inputText.setText(KSUtil.getString(text));
		this.selectedItem = item;
	}
	
	/**
	 * Returns the selected row's data, or the trimmed text when nothing is selected.
	 */
	public Object getValue() {
		Object value;
		if (this.selectedItem != null) {
			value = this.selectedItem.getData();
		} else {
			value = this.inputText.getText().trim();
		}
		return value;
	}
	public Object getTextValue() {
		Object value;
		value = this.inputText.getText().trim();
		if(value==null && selectedItem!=null)value = this.selectedItem.getData(); 
		return value;
	}
	
	/**
	 * Returns -1 when there are no rows or no selection.
	 */
	public int getSelectedIndex() {
		int index = -1;
		if ((this.items != null) && (this.items.size() > 0) && (selectedItem != null)) {
			index = this.items.indexOf(selectedItem);
		}
		return index;
	}
	
	public int getItemCount() {
		int count = 0;
		if (this.items != null) {
			count = this.items.size();
		}
		return count; 
	}
	
	public void clearItems() {
		if (this.items != null) {
			this.items.clear();
		}
	}
	
	public Text getInputText() {
		return this.inputText;
	}
	
	public String getSearchField() {
		return this.searchField;
	}
	
	public void refreshList() {
		if ((this.listComposite != null) && (!this.listComposite.isDisposed())) {
			this.listComposite.redraw();
		}
	}
	
	/**
	 * dialog_dialogue opens the KSMessageRecord window and dialog_visitortrack the
	 * KSMessageVisitorTrack window in a MainShell. A DirsirMainShell shows its track panel for
	 * either category, and other categories do nothing. Exceptions are only logged.
	 */
	private void openChatRecords(String search) {
		try{
		KSVerShell mainShell =  MainCtrl.getInstance().getMainShell();
		if(Messages.dialog_dialogue.equals(search)){
			if(mainShell instanceof MainShell){
		 	 ((MainShell)mainShell).getMessagePanel().openWindow(KSMessageRecord.class);
			}else if(mainShell instanceof DirsirMainShell){
				DirsirTrackPanel panel = (DirsirTrackPanel) ((DirsirMainShell)mainShell).getDriMessage().getContentComposite();
				if (panel != null) {
					panel.showShell();
				} 
			}
				
		}else if(Messages.dialog_visitortrack.equals(search)){
			if(mainShell instanceof MainShell){
		 	 ((MainShell)mainShell).getMessagePanel().openWindow(KSMessageVisitorTrack.class);
			}else if(mainShell instanceof DirsirMainShell){
				DirsirTrackPanel panel = (DirsirTrackPanel) ((DirsirMainShell)mainShell).getDriMessage().getContentComposite();
				if (panel != null) {
					panel.showShell();
				} 
			}
		}
		}catch (Exception e) {
			PrintInfoUtil.print("设置显示聊天记录界面 setVisitorTrack", e);
		}
	}
	
}
