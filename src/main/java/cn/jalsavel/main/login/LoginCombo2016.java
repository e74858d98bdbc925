/*
 * Builds a single-line text field with an icon label and a borderless popup shell listing items,
 * filtered by a prefix typed into the field. The constructor only makes the composite, so create
 * must follow: it adds the icon label and text field, then bindListeners wires paint, mouse,
 * hover, key, focus, a display-wide mouse-down filter and disposal. Typing stores the trimmed text
 * in filterText and schedules filterTask, which builds the popup if needed and shows it. The
 * popup's paint listener draws only items whose text starts with filterText and records each drawn
 * row's bounds and the visible list; clicks, hover highlighting and arrow keys all read those.
 * selectedItem is shared by typing, hovering, arrow keys and selectItem, and getValue reads it.
 */
package cn.jalsavel.main.login;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.from.KSGcFrom;
import cn.jalsavel.frame.widgets.KSComboItem;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * swtResources, frameUtil and R are not declared here or in Composite, so they come from
 * ResourceInterface.
 */
public class LoginCombo2016 extends Composite implements ResourceInterface {

	/** 弹出框. */
	private Shell popupShell;

	/**
	 * Event type handed to itemListener when a row's delete icon is clicked; a plain row click
	 * sends SWT.NONE instead.
	 */
	private int eventType = SWT.MouseUp;

	/**
	 * Shows the selected item's image; a mouse down on it toggles the popup.
	 */
	private Label iconLabel;

	private Text textField;

	/**
	 * Pixel gap between an item's image and its text, and between the delete icon and the row's
	 * right edge.
	 */
	int iconGap = 5;

	/** 鼠标指向标志, 0: 无鼠标进入，1:鼠标指向(覆盖文本框区域). */
	private int hoverState = 0;

	/** 右边弹出列表按钮区域. */
	private Rectangle rightArea;

	/**
	 * Its width becomes the layout's left margin, so it must be set before create to have that
	 * effect.
	 */
	private Rectangle leftArea;

	/**
	 * Used to look up a KSGcFrom during paint and removed from the image registry on dispose.
	 */
	private String imageKey;

	/**
	 * Null until the first addItem; holds every item in insertion order, filtered or not.
	 */
	private List<KSComboItem> items;

	/**
	 * Rebuilt on each popup paint with the rows actually drawn; arrow-key navigation indexes into
	 * it, so it is empty until the popup has painted.
	 */
	private List<KSComboItem> visibleItems = new ArrayList<KSComboItem>();

	/**
	 * Written by typing, hovering, arrow keys and selectItem; getValue returns its value, so a
	 * hover that ends outside every row leaves it null.
	 */
	private KSComboItem selectedItem;

	/**
	 * Receives an Event whose data is the clicked item; while it is null, clicks in the popup
	 * neither select nor notify.
	 */
	private Listener itemListener;

	/** 需要输入的内容. */
	private String filterText;

	/**
	 * When true, opening the popup from the icon or right area clears filterText so every item is
	 * listed.
	 */
	private boolean resetFilterOnOpen = true;

	private Color backgroundColor = this.getDisplay().getSystemColor(SWT.COLOR_WHITE);

	private Color highlightColor = swtResources.getColor(R.color_blue62);

	/**
	 * Text colour for rows that have a background colour, i.e. highlighted rows.
	 */
	private Color textColor = swtResources.getColor(R.color_bluec3);

	private int padding = 5;

	private int maxTextWidth;

	/**
	 * Copied into each item by addItem, so changing it later does not resize existing items.
	 */
	private int itemHeight = 35;

	/** 下拉建议DIV是否被关闭. */
	private boolean dismissed;

	boolean keyHandled = false;

	/**
	 * Created once and reused, so timerExec(-1, filterTask) can cancel a pending run before
	 * timerExec(300, filterTask) reschedules it.
	 */
	Runnable filterTask;

	/**
	 * The popup paint starts at row scrollOffset / itemHeight; with itemHeight 35, an offset of 70
	 * starts at row 2, and 1 to 34 start at row 0.
	 */
	int scrollOffset = 0;

	private Composite popupList;

	/**
	 * Last row under the pointer; reset to null on open so the next mouse move updates
	 * selectedItem.
	 */
	private KSComboItem hoveredItem;

	public LoginCombo2016(Composite parent, int style) {
		super(parent, style);
	}

	public void create(int style, String imageKey) {
		create(style, imageKey, null);
	}

	public void create(int style, String imageKey, Listener itemListener) {
		create(style, imageKey, itemListener, true);
	}

	/**
	 * Only READ_ONLY, PASSWORD and the 0x800000 bit are carried from style to the Text; the
	 * read-only branch in bindListeners tests getStyle(), which is the constructor's style, not
	 * this argument.
	 */
	public void create(int style, String imageKey, Listener itemListener, boolean resetFilterOnOpen) {
		this.imageKey = imageKey;
		this.itemListener = itemListener;
		this.resetFilterOnOpen = resetFilterOnOpen;
		int textStyles = SWT.SINGLE;
		if ((style & SWT.READ_ONLY) != 0) {
			textStyles |= SWT.READ_ONLY;
		}
		if ((style & 0x800000) != 0) {
			textStyles |= 0x800000;
		}
		if ((style & SWT.PASSWORD) != 0) {
			textStyles |= SWT.PASSWORD;
		}
		// Margins come from leftArea and rightArea as they are now, so setLeftArea and
		// setRightArea must be called before create.
		GridLayout layout = frameUtil.createGridLayout(2);
		int leftMragWidth = 0;
		int rightMragWidth = 0;
		if (leftArea != null) {
			leftMragWidth = leftArea.width;
		}
		if (rightArea != null) {
			rightMragWidth = rightArea.width;
		}
		layout.marginLeft = leftMragWidth;
		layout.marginRight = rightMragWidth;
		setLayout(layout);
		setBackgroundMode(SWT.INHERIT_FORCE);
		iconLabel = new Label(this, SWT.NONE);
		iconLabel.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));
		iconLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		iconLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, true));
		textField = new Text(this, textStyles);
		textField.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		textField.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));
		textField.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
		textField.setForeground(swtResources.getColor(R.color_black17));
		// Must run after iconLabel and textField exist, because listeners are attached to both.
		bindListeners();
	}

	/**
	 * Returned task builds the popup when it is missing or disposed, then tries to show it;
	 * setPopupVisible closes it again if no item matches filterText.
	 */
	private Runnable getFilterTask() {
		if (filterTask == null) {
			filterTask = new Runnable() {
				public void run() {
					if (LoginCombo2016.this.popupShell == null || LoginCombo2016.this.popupShell.isDisposed()) {
						createPopup();
					}
					setPopupVisible(true);
				}
			};
		}
		return filterTask;
	}

	/**
	 * 绑定事件.
	 */
	private void bindListeners() {
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				GC gc = event.gc;
				Rectangle cst = getClientArea();
				Rectangle rect = new Rectangle(0, 0, cst.width, cst.height);
				// The hover state is passed along but getPlaceArea decides only from whether a
				// KSGcFrom is registered for imageKey.
				rect = getPlaceArea(gc, imageKey, hoverState, rect);
				if (rightArea != null) {
					// Moves the right area to the client's right edge: with a client width of 200
					// and a right area 30 wide, rect.width and rightArea.x both become 170.
					int oldWidth = rect.width = cst.width - rightArea.width;
					rightArea.x = oldWidth;
					rightArea.height = rect.height;
				}
				if (leftArea != null) {
					rect.width = rect.width - leftArea.width;
					rect.x = leftArea.width;
				}
			}

			// Returns a copy of the registered KSGcFrom place, or the given rect when nothing is
			// registered for the key.
			private Rectangle getPlaceArea(GC gc, String key, int stt, Rectangle rect) {
				Rectangle rectangle = null;
				KSGcFrom gcFrom = swtResources.getKSGcFrom(key);
				if (gcFrom == null) {
					rectangle = rect;
				} else {
					Rectangle place = gcFrom.getPlace();
					rectangle = new Rectangle(place.x, place.y, place.width, place.height);
				}
				return rectangle;
			}
		});

		// 左键按下弹出或关闭下拉选择框
		MouseAdapter mouseAdapter = new MouseAdapter() {
			// Coordinates are relative to the widget that got the event; only a press inside
			// rightArea or on iconLabel toggles the popup, other presses are ignored.
			public void mouseDown(MouseEvent e) {
				boolean visible = false;
				Point p = new Point(e.x, e.y);
				Widget widget = e.widget;
				if (rightArea != null && rightArea.contains(p) || widget.equals(iconLabel)) {
					visible = popupShell != null && !popupShell.isDisposed() && popupShell.getVisible();
					// hide and return if already open
					if (visible) {
						setPopupVisible(false);
						return;
					}
					if (popupShell == null || popupShell.isDisposed()) {
						createPopup();
					}
					if (resetFilterOnOpen) {
						filterText = null;
					}
					setPopupVisible(true);
					hoveredItem = null;
					if (popupList != null && !popupList.isDisposed()) {
						// Focus moves to the list so its key listener receives arrow keys.
						popupList.setFocus();
					}
					return;
				}
			}
		};
		LoginCombo2016.this.addMouseListener(mouseAdapter);
		// The same adapter serves the composite and the icon, which is why mouseDown tests
		// e.widget.
		iconLabel.addMouseListener(mouseAdapter);

		MouseTrackAdapter mouseTrackAdapter = new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				hoverState = 1;
				redraw();
			}

			public void mouseExit(MouseEvent e) {
				hoverState = 0;
				redraw();
			}
		};
		// 鼠标悬浮
		addMouseTrackListener(mouseTrackAdapter);
		// Also on the text field so that moving from the composite onto the field keeps hoverState
		// at 1 after the field reports entry.
		textField.addMouseTrackListener(mouseTrackAdapter);

		if ((getStyle() & SWT.READ_ONLY) != 0) {
			// 只读文本
			textField.addMouseListener(mouseAdapter);
			textField.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					clearPlaceholder(e);
				}

				public void keyReleased(KeyEvent e) {
					// Enter calls onEnterPressed only while the popup is not showing; with it open
					// the read-only field ignores Enter.
					if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {
						if (popupShell == null || popupShell.isDisposed() || !popupShell.getVisible()) {
							onEnterPressed();
						}
					}
				}
			});
			// Focus given to the composite is forwarded to the text field.
			LoginCombo2016.this.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					textField.setFocus();
				}
			});
		} else {
			// 编辑文本
			textField.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					// Selects all text on focus only when no filter is active, so a typed filter
					// is not replaced by the next keystroke.
					if (filterText == null || "".equals(filterText)) {
						textField.selectAll();
					}
				}

				public void focusLost(FocusEvent e) {
					// Hides the popup unless it is the active shell, which means focus moved into
					// the popup itself.
					if (popupShell != null && !popupShell.isDisposed() && popupShell != getDisplay().getActiveShell()) {
						setPopupVisible(false);
					}
					// Cancels a pending filter run so the popup is not reopened after focus has
					// left.
					getDisplay().timerExec(-1, getFilterTask());
				}
			});
			textField.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					clearPlaceholder(e);
				}

				public void keyReleased(KeyEvent e) {
					try {
						keyHandled = true;
						// Enter with the popup closed calls onEnterPressed; with it open it acts
						// on the popup list and returns without refiltering.
						if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {
							// 回车
							if (popupShell == null || popupShell.isDisposed() || !popupShell.getVisible()) {
								onEnterPressed();
								return;
							}
							if (popupList != null) {
								// 选中输入框筛选后的第一个
								SWTUtil.doSwtEvent(popupList, SWT.MouseUp);
							}
							return;
						}
						// Arrow keys open the popup and hand focus to the list, whose key listener
						// then moves the highlight.
						if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN) {
							// 上下键
							if (popupShell == null || popupShell.isDisposed()) {
								createPopup();
							}
							setPopupVisible(true);
							if (popupList != null) {
								popupList.setFocus();
							}
							return;
						}
						Text t = (Text) e.widget;
						filterText = t.getText().trim();
						// 搜索过滤，延迟更新弹出菜单
						getDisplay().timerExec(-1, getFilterTask());
						if (filterText == null || "".equals(filterText) || items == null) {
							// 没有值时关闭弹出框
							if (popupShell != null && !popupShell.isDisposed()) {
								if (popupShell != getDisplay().getActiveShell()) {
									setPopupVisible(false);
								}
							}
							return;
						} else {
							// 确定最新选中值
							KSComboItem selectItem = null;
							// Highlights only the first item whose trimmed text starts with the
							// filter and clears the rest; with items "admin", "alice", "bob" and
							// filter "a", admin becomes selectedItem, and with no match
							// selectedItem becomes null.
							for (int i = 0; i < items.size(); i++) {
								KSComboItem item = items.get(i);
								String label = item.getText().trim();
								if (filterText != null && !"".equals(filterText) && !label.startsWith(filterText)) {
									item.setBackground((Color) null);
								} else {
									if (selectItem == null) {
										selectItem = item;
										selectItem.setBackground(highlightColor);
									} else {
										item.setBackground((Color) null);
									}
								}
							}
							selectedItem = selectItem;
							getDisplay().timerExec(300, getFilterTask());
						}
					} catch (Exception e1) {
						PrintInfoUtil.print(e1);
					}
				}
			});
		}
		textField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Fires for every text change, including the setText done by selectItem and
				// selectItemByValue.
				onTextModified();
			}
		});

		// A display filter sees every mouse down in the application, including clicks in other
		// shells.
		this.getDisplay().addFilter(SWT.MouseDown, new Listener() {
			// Walks the whole child tree of comp recursively and reports whether widget is comp or
			// any descendant.
			private boolean containsWidget(Control comp, Widget widget) {
				if (comp == widget) {
					return true;
				} else if (comp instanceof Composite) {
					for (Control c : ((Composite) comp).getChildren()) {
						if (containsWidget(c, widget)) {
							return true;
						}
					}
				}
				return false;
			}

			public void handleEvent(Event event) {
				if (isDisposed()) {
					// Removes itself once the combo is disposed, so the filter stays active only
					// for the combo's lifetime.
					Display.getDefault().removeFilter(SWT.MouseDown, this);
				} else if (getDisplay().getActiveShell() == getShell() && !containsWidget(LoginCombo2016.this, event.widget)
						&& (popupShell != null && !popupShell.isDisposed())) {
					// Reached only when the combo's shell is active, the click was outside the
					// combo and a popup exists; a click inside the active popup does not dismiss.
					if (popupShell != getDisplay().getActiveShell()) {
						dismissed = true;
						setPopupVisible(false);
					}
				}
			}
		});

		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				ImageRegistry imgRegistry = swtResources.getImgRegistry();
				if (imageKey != null && imgRegistry != null) {
					// Both the combo image and the delete image are removed from the shared
					// registry when the combo goes away.
					imgRegistry.remove(imageKey);
					imgRegistry.remove(R.long_del);
				}
				if (popupShell != null && !popupShell.isDisposed()) {
					popupShell.close();
				}
			}
		});
	}

	/**
	 * When the field still holds the Messages.pc_loginname text, a key press empties it so typing
	 * replaces that text instead of appending to it.
	 */
	private void clearPlaceholder(KeyEvent e) {
		String thisText = textField.getText().trim();
		if (Messages.pc_loginname.equals(thisText)) {
			textField.setText("");
		}
	}

	/**
	 * 弹出下拉区.
	 */
	private void createPopup() {
		if (popupShell == null || popupShell.isDisposed()) {
			// A trimless child of the combo's shell, so it floats over the form; FillLayout makes
			// popupList fill it.
			popupShell = new Shell(getShell(), SWT.NO_TRIM);
			popupShell.setLayout(new FillLayout());
			popupList = new Composite(popupShell, SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
			popupList.setBackground(backgroundColor);
			popupList.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					if (items != null && items.size() > 0) {
						GC gc = e.gc;
						Font font = swtResources.getFont(FontResources.f9, SWT.NONE);
						gc.setFont(font);
						// visibleItems and, through measureItems, every item's bounds are reset
						// each paint, so rows filtered out keep null bounds and cannot be hit by
						// clicks or hover.
						visibleItems.clear();
						int y = 0;
						int xpadding = padding;
						Rectangle cst = popupList.getClientArea();
						measureItems();
						int curPage = 0;
						if (scrollOffset > 0 && scrollOffset < itemHeight) {
							curPage = 0;
						} else {
							curPage = scrollOffset / itemHeight;
						}
						for (int i = curPage; i < items.size(); i++) {
							KSComboItem item = items.get(i);
							String label = item.getText().trim();
							// Case-sensitive prefix test on trimmed text, the same rule used by
							// the key handler and computePopupHeight.
							if (filterText != null && !"".equals(filterText) && !label.startsWith(filterText)) {// 判断输入框的值是否在下来中出现
								continue;
							} else {
								visibleItems.add(item);
							}
							xpadding = padding;
							int h = item.getHeight();
							// 选择区域的背景色
							Color background = item.getBackground();
							// Only highlighted rows carry a background; the old GC background is
							// restored so later rows are not tinted.
							if (background != null) {
								// item selected
								Color oldBG = gc.getBackground();
								gc.setBackground(background);
								gc.fillRectangle(0, y, cst.width, h);
								gc.setBackground(oldBG);
							}
							Image img = item.getImage();
							if (img != null) {
								int offset = img.getBounds().width;
								gc.drawImage(img, xpadding, y + (h - img.getBounds().height) / 2);
								xpadding += offset + iconGap;
							}
							String text = item.getText().trim();
							String ext = item.getDeleteImageKey();
							int w = xpadding;
							// The delete icon is placed at the row's right edge and its width plus
							// two paddings is taken from the room left for text.
							if (ext != null) {
								Rectangle rectangle = new Rectangle(0, y, cst.width, h);
								Rectangle bounds = drawIconWithText(gc, null, ext, 3, item.getIconState(), rectangle);
								item.setDeleteBounds(bounds);
								w += bounds.width + padding * 2;
							}
							if (text != null && !"".equals(text)) {
								// Text is shortened to the width remaining after the image and
								// delete icon, then centred vertically, one pixel above true
								// centre.
								String val = frameUtil.shortenText(gc, text, cst.width - w);
								Point pt = gc.textExtent(val);
								int center = (h - pt.y) / 2 - 1;
								Color temp = gc.getForeground();
								if (background != null) {
									gc.setForeground(textColor);
								}
								gc.drawString(val, xpadding, y + center, true);
								if (background != null) {
									gc.setForeground(temp);
								}
							}
							// Stores the full-width row rectangle that mouseUp and mouseMove use
							// for hit testing.
							item.setBounds(new Rectangle(0, y, cst.width, h));
							y += h;
						}
					}
				}

				/**
				 * 删除图标的管理.
				 */
				public Rectangle drawIconWithText(GC gc, String title, String key, int w, int line, Rectangle rect) {
					Image thisImg = swtResources.getImage(key);
					int width = thisImg.getBounds().width / w;
					int height = thisImg.getBounds().height;
					int x = rect.width - width - iconGap;
					int y = ((rect.height - height) / 2) + rect.y;
					Rectangle target = new Rectangle(x, y, width, height);
					gc.drawImage(thisImg, width * line, 0, width, height, x, y, width, height);
					// The paint listener always passes a null title, so this text branch is not
					// reached from there.
					if (title != null && !"".equals(title)) {
						Point pt = gc.textExtent(title);
						int xx = 0;
						int rectWidth = rect.width;
						if (rectWidth > 0) {
							xx = (int) Math.ceil((width - rectWidth - pt.x) / 2.0);
						} else {
							xx = (width - pt.x) / 2;
						}
						gc.drawString(title, xx, (height - pt.y) / 2, true);
					}
					return target;
				}
			});
			popupList.addMouseListener(new MouseAdapter() {
				// Acts on the first item whose bounds hold the point; a delete-icon hit clears the
				// filter and leaves the popup open, any other hit selects the item and closes it,
				// and then itemListener is called.
				public void mouseUp(MouseEvent e) {
					Point p = new Point(e.x, e.y);
					if (items != null && items.size() > 0) {
						for (Iterator it = items.iterator(); it.hasNext();) {
							KSComboItem item = (KSComboItem) it.next();
							Rectangle rectangle = item.getBounds();
							if (rectangle != null && rectangle.contains(p)) {
								if (itemListener != null) {
									Event event = new Event();
									event.widget = e.widget;
									event.button = e.button;
									event.count = e.count;
									event.data = item;
									event.display = e.display;
									Rectangle b = item.getDeleteBounds();
									if (b != null && b.contains(p)) {
										// 单击删除的处理
										filterText = null;
										event.type = eventType;
									} else {
										event.type = SWT.NONE;
										selectItem(item);
										setPopupVisible(false);
									}
									itemListener.handleEvent(event);
									return;
								} else {
									return;
								}
							}
						}
					}
				}

				// Sets iconState 2 on the item whose delete icon was pressed and 0 on all others,
				// then repaints to show the pressed frame.
				public void mouseDown(MouseEvent e) {
					Point p = new Point(e.x, e.y);
					if (items != null && items.size() > 0) {
						for (Iterator it = items.iterator(); it.hasNext();) {
							KSComboItem item = (KSComboItem) it.next();
							Rectangle b = item.getDeleteBounds();
							if (b != null && b.contains(p)) {
								item.setIconState(2);
							} else {
								item.setIconState(0);
							}
						}
						popupList.redraw();
					}
				}
			});
			popupList.addMouseMoveListener(new MouseMoveListener() {
				// Highlights the row, or the delete icon, under the pointer and clears every other
				// row; over a delete icon iconState becomes 1.
				public void mouseMove(MouseEvent e) {
					Point p = new Point(e.x, e.y);
					if (items != null && items.size() > 0) {
						int flg = 0;
						KSComboItem item = null;
						for (Iterator it = items.iterator(); it.hasNext();) {
							KSComboItem loopItem = (KSComboItem) it.next();
							Rectangle a = loopItem.getBounds();
							Rectangle b = loopItem.getDeleteBounds();
							if ((a != null && a.contains(p)) || (b != null && b.contains(p))) {
								loopItem.setBackground(highlightColor);
								item = loopItem;
							} else {
								loopItem.setBackground((Color) null);
							}
							if (b != null && b.contains(p)) {
								loopItem.setIconState(1);
								loopItem.setBackground(highlightColor);
								flg = 1;
								item = loopItem;
							} else {
								loopItem.setIconState(0);
							}
						}
						// selectedItem follows the pointer when it leaves all rows (becoming
						// null), moves to a different row, or is over a delete icon.
						if (item == null || hoveredItem != item || flg != 0) {
							hoveredItem = item;
							selectedItem = item;
						}
						popupList.redraw();
					}
				}
			});
			popupList.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					int keyCode = e.keyCode;
					// Moves within visibleItems and wraps: up from index 0 goes to the last row,
					// and a selection not among visible rows gives -1, so up lands on the last row
					// and down on the first.
					if (keyCode == SWT.ARROW_UP) {
						if (selectedItem != null) {
							selectedItem.setBackground((Color) null);
						}
						int idx = getSelectedIndex();
						idx -= 1;
						if (idx < 0) {
							idx = visibleItems.size() - 1;
						}
						KSComboItem item = (KSComboItem) visibleItems.get(idx);
						selectedItem = item;
						item.setBackground(highlightColor);
					} else if (keyCode == SWT.ARROW_DOWN) {
						if (selectedItem != null) {
							selectedItem.setBackground((Color) null);
						}
						int idx = getSelectedIndex();
						idx += 1;
						if (idx > visibleItems.size() - 1) {
							idx = 0;
						}
						KSComboItem item = (KSComboItem) visibleItems.get(idx);
						selectedItem = item;
						item.setBackground(highlightColor);
					}
					popupList.redraw();
				}
			});
			popupShell.addShellListener(new ShellAdapter() {
				// Any deactivation of the popup, such as clicking elsewhere, hides it.
				public void shellDeactivated(ShellEvent e) {
					PrintInfoUtil.print("=================popup==============");
					setPopupVisible(false);
				}
			});
		}
	}

	/**
	 * 字符串长度计算管理.
	 */
	private void measureItems() {
		// Clears every item's row and delete bounds before painting; maxTextWidth only ever grows.
		if (items != null && items.size() > 0) {
			GC gc = new GC(this.getDisplay());
			for (Iterator it = items.iterator(); it.hasNext();) {
				KSComboItem item = (KSComboItem) it.next();
				item.setDeleteBounds((Rectangle) null);// 清空删除区域
				item.setBounds((Rectangle) null);// 清空每一行对应的区域
				Point pt = gc.textExtent(item.getText().trim());
				if (maxTextWidth < pt.x) {
					maxTextWidth = pt.x + padding * 2;
				}
			}
			gc.dispose();
		}
	}

	/**
	 * 弹出建议选框的高度.
	 */
	private int computePopupHeight() {
		// Sums heights of items matching the current filter; three matches at 35 pixels give 105,
		// and zero tells setPopupVisible to close.
		int h = 0;
		if (items != null && items.size() > 0) {
			for (Iterator it = items.iterator(); it.hasNext();) {
				KSComboItem item = (KSComboItem) it.next();
				String label = item.getText().trim();
				if (filterText != null && !"".equals(filterText) && !label.startsWith(filterText)) {
					continue;
				}
				h += item.getHeight();
			}
		}
		return h;
	}

	/**
	 * Returns true only when the popup ends up shown; onPopupUpdate runs before every show or
	 * hide.
	 */
	public boolean setPopupVisible(boolean visible) {
		if (popupShell == null || popupShell.isDisposed()) {
			createPopup();
		}
		onPopupUpdate();
		if (visible) {
			int h = computePopupHeight();
			// 没有数据隐藏选框
			if (h < 1) {
				if (popupShell == null || popupShell.isDisposed()) {
					return false;
				}
				// Closing disposes the shell, so the next show rebuilds it through createPopup.
				popupShell.close();
				return false;
			}
			Rectangle rect = this.getBounds();
			Point p = toDisplay(-1, -1);
			// Positions the popup 5 pixels left of and 6 pixels below the combo, 30 pixels wider
			// and exactly as tall as the matching rows.
			popupShell.setBounds(p.x - 5, p.y + rect.height + 6, rect.width + 30, h);
			popupShell.setVisible(true);
			return true;
		} else {
			if (popupShell == null || popupShell.isDisposed()) {
				return false;
			}
			popupShell.close();
			return false;
		}
	}

	/**
	 * 在显示或隐藏下拉选择之前调用.
	 */
	public void onPopupUpdate() {
	}

	/**
	 * Empty; called when Enter is released while the popup is not showing.
	 */
	public void onEnterPressed() {
	}

	/**
	 * Empty; called on every text change.
	 */
	public void onTextModified() {
	}

	/**
	 * The paint listener overwrites this rectangle's x and height, so the caller's object changes
	 * after the first paint.
	 */
	public void setRightArea(Rectangle r) {
		rightArea = r;
	}

	public void setLeftArea(Rectangle r) {
		leftArea = r;
	}

	public LoginCombo2016 addItems(String[] images, String[] titles) {
		return addItems(images, titles, null);
	}

	/**
	 * Iterates over titles; non-null images and values arrays need at least as many entries as
	 * titles.
	 */
	public LoginCombo2016 addItems(String[] images, String[] titles, Object[] values) {
		for (int i = 0; i < titles.length; i++) {
			addItem(images != null ? images[i] : null, titles != null ? titles[i] : "", values != null ? values[i] : null);
		}
		return this;
	}

	public void addItem(String title, Object value) {
		addItem(null, title, value);
	}

	public void addItem(String imgKey, String title, Object value) {
		addItem(imgKey, title, value, null);
	}

	/**
	 * A non-null key gives the item a delete icon drawn from that image strip, starting at frame
	 * 0.
	 */
	public void addItem(String imgKey, String title, Object value, String key) {
		if (items == null) {
			items = new ArrayList<KSComboItem>();
		}
		KSComboItem item = new KSComboItem();
		if (imgKey != null) {
			item.setImage(swtResources.getImage(imgKey));
		}
		item.setText(KSUtil.getString(title));
		item.setHeight(itemHeight);
		item.setValue(value);
		if (key != null) {
			// 删除的图标
			item.setDeleteImageKey(key);
			item.setIconState(SWT.NONE);
		}
		items.add(item);
	}

	/**
	 * Removes by index from items only; selectedItem and visibleItems keep any reference until the
	 * next paint or selection.
	 */
	public void removeItem(int idx) {
		if (items != null) {
			items.remove(idx);
			if (popupList != null && !popupList.isDisposed()) {
				popupList.redraw();
			}
		}
	}

	/**
	 * Removes only the first item whose value equals the given one, where null matches null, then
	 * clears the filter and reopens the popup if it was ever created.
	 */
	public void removeItemByValue(Object value) {
		if (items != null && items.size() > 0) {
			for (Iterator it = items.iterator(); it.hasNext();) {
				KSComboItem item = (KSComboItem) it.next();
				Object curItemValue = item.getValue();
				if (curItemValue == null && value == null || (value != null && value.equals(curItemValue))) {
					items.remove(item);
					break;
				}
			}
		}
		if (popupList != null) {
			filterText = null;
			if (!popupList.isDisposed()) {
				popupList.redraw();
			}
			setPopupVisible(true);
		}
	}

	/**
	 * Null or an empty string clears icon, text and selection; otherwise the first item matching
	 * by value or by trimmed text is selected, and no match changes nothing.
	 */
	public void selectItemByValue(Object value) {
		if (value == null || "".equals(value)) {
			iconLabel.setImage((Image) null);
			textField.setText("");
			selectedItem = null;
			return;
		}
		if (items != null && items.size() > 0) {
			for (Iterator it = items.iterator(); it.hasNext();) {
				KSComboItem item = (KSComboItem) it.next();
				Object curItemValue = item.getValue();
				String curText = item.getText().trim();
				if ((curItemValue == null && value == null) || (value != null && value.equals(curItemValue)) || curText.equals(value)) {
					selectItem(item);
					return;
				}
			}
		}
	}

	public void selectItem(int idx) {
		if (items != null && items.size() > 0) {
			KSComboItem item = items.get(idx);
			selectItem(item);
		}
	}

	/**
	 * 绑定change事件.
	 */
	public void addModifyListener(ModifyListener listener) {
		// Listeners added here also fire when selectItem sets the text.
		textField.addModifyListener(listener);
	}

	public void bindFocusListener(FocusAdapter adapter) {
		textField.addFocusListener(adapter);
	}

	/**
	 * 更新文本的值.
	 */
	private void selectItem(KSComboItem item) {
		// The icon is replaced only when the item has an image, so an item without one keeps the
		// previous item's icon.
		Image img = item.getImage();
		String teat = item.getText().trim();
		if (img != null) {
			iconLabel.setImage(img);
			iconLabel.getParent().layout();
		}
		if (selectedItem != null && selectedItem != item) {
			selectedItem.setBackground((Color) null);
		}
		item.setBackground(highlightColor);
		selectedItem = item;
		item.setIconState(1);
		textField.setText(KSUtil.getString(teat));
		selectedItem = item;
	}

	/**
	 * 获取选中Item的值.
	 */
	public Object getValue() {
		// With a selection returns that item's value, otherwise the trimmed text as typed.
		Object val = null;
		if (selectedItem != null) {
			val = selectedItem.getValue();
		} else {
			String inputText = textField.getText().trim();
			val = inputText;
		}
		return val;
	}

	/**
	 * 获取手工输入值.
	 */
	public Object getInputValue() {
		Object val = null;
		// Always returns the trimmed field text, whether or not an item is selected.
		String inputText = textField.getText().trim();
		val = inputText;
		if (val == null) {
			if (selectedItem != null) {
				val = selectedItem.getValue();
			}
		}
		return val;
	}

	public int getSelectedIndex() {
		// Index within the rows drawn on the last paint, or -1 when none were drawn or the
		// selection is not among them.
		int idx = -1;
		if (visibleItems != null && visibleItems.size() > 0) {
			if (visibleItems != null) {
				idx = visibleItems.indexOf(selectedItem);
			}
		}
		return idx;
	}

	public int getItemCount() {
		int cnt = 0;
		if (items != null) {
			cnt = items.size();
		}
		return cnt;
	}

	public void clearItems() {
		// Clears only items; selectedItem and visibleItems are left as they are until the next
		// selection or paint.
		if (items != null) {
			items.clear();
		}
	}

	public Text getTextField() {
		return textField;
	}

	public boolean isPopupShowing() {
		// True only while the popup shell exists, is undisposed and is visible.
		return popupShell != null && !popupShell.isDisposed() && popupShell.getVisible();
	}

	public boolean isDismissed() {
		return dismissed;
	}

	/**
	 * Only the display filter sets this to true; callers reset it here.
	 */
	public void setDismissed(boolean dismissed) {
		this.dismissed = dismissed;
	}

	/**
	 * Takes effect on the next popup paint, height computation or show.
	 */
	public void setFilterText(String filterText) {
		this.filterText = filterText;
	}
}
