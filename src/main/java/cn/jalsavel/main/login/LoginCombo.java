/*
 * Implements a combo box made of an icon label and a single-line text field, drawn over a tiled
 * two-state background image, with a borderless popup shell whose list composite paints the items
 * itself. Items are kept in `items`. Each popup paint rebuilds `visibleItems` from the prefix
 * filter in `filterText` and records each row's bounds and state-icon bounds, which the popup's
 * mouse and key listeners then use for hit-testing and arrow navigation. Typing in an editable
 * field sets the filter, highlights the first match and opens the popup 300 ms after the last key;
 * clicking the right area or the icon toggles it. setLeftArea and setRightArea should precede init
 * so the layout margins include them, and init must run before any selection call because it
 * creates the label and field. Choosing an item copies its image and text into the label and
 * field, and subclasses can override the empty onPopupToggle, onConfirm and onTextChanged hooks.
 */
package cn.jalsavel.main.login;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.widgets.KSComboItem;
import cn.jalsavel.resource.FontResources;

import java.util.ArrayList;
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
 * 下拉框
 */
public class LoginCombo extends Composite implements ResourceInterface {

	//弹出窗口
	private Shell         popupShell;

	//点击选项状态图标时派发的事件类型
	private int        itemEventType      = SWT.MouseUp;

	//图像
	private Label     iconLabel;

	//文本框
	private Text      textField;

	/**
	 * Applied only when an item has an image; that item's text then starts at padding plus the
	 * image width plus this gap.
	 */
	int itemSpacing=5;//图标和文字的间距

	/**
	 * Chooses which half of the background image is drawn: 0 while the pointer is outside, 1 while
	 * it is over the control or its text field; drawTiledImage multiplies it by the half-width to
	 * find the source x.
	 */
	private int       hoverState = 0;//鼠标悬停状态

	//右边按钮区域
	private Rectangle rightArea;

	//左边按钮区域
	private Rectangle leftArea;

	//背景图片key
	private String     imageKey;

	//下拉选项列表
	private List<KSComboItem> items;

	//满足过滤条件的选项列表
	private List<KSComboItem> visibleItems = new ArrayList<KSComboItem>();

	/**
	 * Set by typing, hovering, the arrow keys and selectItem; getValue returns its value. Arrow
	 * navigation starts from its index in visibleItems, which is -1 when absent, so Down goes to
	 * index 0 and Up wraps to the last item.
	 */
	private KSComboItem currentItem;//当前选中选项

	/**
	 * Receives an Event whose data is the clicked item; its type is itemEventType when the release
	 * lands on the item's state icon, and SWT.NONE otherwise.
	 */
	private Listener    selectListener;//点击选中选项触发事件

	/**
	 * Null or empty means every item matches; otherwise each item's trimmed text is tested with
	 * String.startsWith, so matching is case-sensitive.
	 */
	private String      filterText;//过滤条件 按前缀匹配

	/**
	 * Read only by the click handler that opens the popup; openings from the arrow keys and from
	 * the typing delay keep the current filter.
	 */
	private boolean     clearFilterOnOpen  = true;//是否在点击打开弹出框时清空过滤条件

	//默认背景色 白色
	private Color popupBackground = getDisplay().getSystemColor(SWT.COLOR_WHITE);
	//选中颜色
	private Color highlightColor  = swtResources.getColor(R.color_blue62);
	//选中项文字颜色
	private Color foregroundColor = swtResources.getColor(R.color_bluec3);

	/**
	 * Serves as the left inset for row content, the right inset for the state icon, and is doubled
	 * in measured text widths.
	 */
	private int          padding      = 5;//默认的一些间距

	private int          maxTextWidth;//字最大宽度

	/**
	 * Copied into each item when addItem creates it; popup height and the first painted index are
	 * both derived from item heights.
	 */
	private int          itemHeight   = 35;//每项 高度

	boolean isKeyReleased = false;
	/**
	 * Created once by getDelayedRunnable and reused, so that timerExec(-1, ...) with the same
	 * instance can cancel a pending opening.
	 */
	Runnable delayedRunnable;
	/**
	 * Pixel scroll position the popup paint uses to choose its first item; values strictly between
	 * 0 and itemHeight still start at item 0, and with itemHeight 35 an offset of 70 starts at
	 * index 2.
	 */
	int scrollOffset = 0;

	//弹出列表面板
	private Composite popupList;

	//鼠标悬停项
	private KSComboItem hoveredItem;

	//延迟打开弹出窗口
	private Runnable getDelayedRunnable(){
		// The same instance must come back every time, because Display.timerExec(-1, r) cancels
		// only a timer that was scheduled with that exact object.
		if (delayedRunnable == null) {
			delayedRunnable = new Runnable(){
				public void run(){
					//判断提示窗是否打开 没打开就打开
					if (popupShell == null || popupShell.isDisposed()) {
						// The popup is rebuilt here when it is missing, because
						// setPopupVisible(false) closes the shell, and a closed SWT shell is
						// disposed.
						createPopup();
					}
					setPopupVisible(true);//打开提示窗
				}
			};
		}
		return delayedRunnable;
	}

	/**
	 * Builds only the empty composite; an init overload must follow to create the label and text
	 * field and to install the listeners.
	 */
	public LoginCombo(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * 初始化 一
	 * @param style
	 * @param imageKey
	 */
	public void init(int style, String imageKey){
		init(style, imageKey, null);
	}

	/**
	 * 初始化 二
	 * @param style
	 * @param imageKey
	 * @param listener
	 */
	public void init(int style, String imageKey, Listener listener){
		init(style, imageKey, listener, true);
	}

	/**
	 * 初始化 三
	 * 设置监听
	 * @param style
	 * @param imageKey
	 * @param listener
	 * @param clearFilterOnOpen
	 */
	public void init(int style, String imageKey, Listener listener, boolean clearFilterOnOpen){
		// These fields are read later by the paint, mouse and dispose listeners, so they are set
		// before any listener is installed.
		this.imageKey = imageKey;
		this.selectListener = listener;
		this.clearFilterOnOpen = clearFilterOnOpen;

		// Only the three style bits tested below are copied from the style parameter; the
		// read-only branch in addListeners tests getStyle() instead, which is the style given to
		// the constructor.
		int textStyle = SWT.SINGLE;//单行

		//设置显示模式
		if ((SWT.READ_ONLY & style) != 0) {//不可编辑
			textStyle |= SWT.READ_ONLY;
		}
		// This bit is passed through to the Text unchanged when it is present in style.
		if((0x800000 & style) != 0){
			textStyle |= 0x800000;
		}
		if((SWT.PASSWORD & style) != 0){//密码输入框
			textStyle |= SWT.PASSWORD;
		}

		//默认 布局
		GridLayout gridLayout = frameUtil.createGridLayout(2);

		// Margins equal to the button-area widths keep the label and field between the painted end
		// buttons; for example, a 20-pixel rightArea gives a 20-pixel right margin.
		int marginLeft  = 0;
		int marginRight = 0;

		//设置左右边距 默认为0
		if(leftArea  != null) marginLeft  = leftArea.width;
		if(rightArea != null) marginRight = rightArea.width;

		gridLayout.marginLeft  = marginLeft;
		gridLayout.marginRight = marginRight;

		//设置布局
		setLayout(gridLayout);

		//标签 图标
		iconLabel = new Label(this, SWT.NONE);
		iconLabel.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));
		iconLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		iconLabel.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, true));//固定不可变

		textField = new Text(this, textStyle);
		textField.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		textField.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, true));//可变 可拉伸
		textField.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));

			// Listeners are installed last because they reference iconLabel and textField, which
			// must already exist.
			addListeners();

	}

	/**
	 * 增加监听
	 */
	private void addListeners() {

		/*******************************************背景图片*******************************************/
		addPaintListener(new PaintListener(){//通过paint 来绘制背景 图片

			// Runs on every redraw and draws the background for the current hoverState across the
			// whole client area.
			public void paintControl(PaintEvent e){

				GC gc = e.gc;

				Rectangle cLArea = getClientArea();//主要用于设置背景底纹位置
				Rectangle area = new Rectangle(0, 0, cLArea.width, cLArea.height);

				//绘制图片
				Rectangle imgRect = drawTiledImage(gc, imageKey, hoverState, area);

				if(rightArea != null){//右边按钮区域

					// Moves rightArea to the right edge and sets its height to the image height,
					// so later mouse hit-tests use the painted position; a 200-pixel client with a
					// 30-pixel rightArea puts it at x 170.
					int barImgWidth = cLArea.width - rightArea.width;
					imgRect.width = barImgWidth;
					rightArea.x   = barImgWidth;
					rightArea.height = imgRect.height;

				}

				if(leftArea != null){//同上

					imgRect.width -= leftArea.width;
					imgRect.x = leftArea.width;

				}

			}
			//控制图片绘制 参数：图片key 鼠标悬浮状态  绘制区域
			private Rectangle drawTiledImage(GC gc, String imgKey, int xOffset, Rectangle area){

				//获取背景图像
				Image image = swtResources.getImage(imgKey);

				// The image holds two equal-width states side by side; state n begins at source x
				// n * imageWidth.
				int imageWidth = image.getBounds().width / 2;//整张图分成2张 对应不同的悬浮状态
				int imageHeight = image.getBounds().height;
				// The image bottom is aligned with the bottom of the area (y = area.height -
				// imageHeight), so a taller control leaves a gap above and a shorter one clips the
				// top.
				Rectangle pageImageBounds = new Rectangle(area.x, area.height - imageHeight, imageWidth, imageHeight);

				//左右按钮的宽度
				int barWidth1 = 0;
				int barWidth2 = 0;
				if(leftArea  != null) barWidth1 = leftArea.width;
				if(rightArea != null) barWidth2 = rightArea.width;

				int x = pageImageBounds.x;
				// This is the width to fill between the left and right end caps.
				int width  = area.width - (barWidth1 + barWidth2);

				if (image != null) {

					//绘制左边
					gc.drawImage(image, xOffset * imageWidth, 0, barWidth1, imageHeight,
							pageImageBounds.x, pageImageBounds.y, barWidth1,imageHeight);

					x += barWidth1;

      /***************************begin平铺图片***************************/
					int iminc = imageWidth - barWidth1 - barWidth2;//图片中间部分的宽度

					if(width > iminc){//需要平铺多次
						int rowRepeatCount = width/iminc;//需要完整重复的次数
						//平铺绘制中间主体部分
						if(rowRepeatCount > 0){

							for (int i = 0; i < rowRepeatCount; i++) {
								gc.drawImage(image, xOffset * imageWidth + barWidth1, 0, iminc, imageHeight,
										x, pageImageBounds.y, iminc, imageHeight);
								x += iminc;
							}

						}

						int rowLeftWidth = width%iminc;//剩下的 一小段
						if(rowLeftWidth > 0){//填补剩下的一小段
							gc.drawImage(image, xOffset * imageWidth + barWidth1, 0, rowLeftWidth, imageHeight,
									x, pageImageBounds.y, rowLeftWidth, imageHeight);
							x += rowLeftWidth;
						}

					}else{//只需绘制一次中间部分
						// When the middle fits in a single copy, only its first width pixels are
						// used.
						gc.drawImage(image, xOffset * imageWidth + barWidth1, 0, width, imageHeight,
								x, pageImageBounds.y, width, imageHeight);
						x += width;

					}
				    /*************************end平铺图片***************************/

					//绘制右边
					gc.drawImage(image, xOffset * imageWidth + (imageWidth - barWidth2), 0, barWidth2, imageHeight,
							x, pageImageBounds.y, barWidth2, imageHeight);

				}
				return pageImageBounds;
			}

		});

		/*******************************************标签鼠标点击*******************************************/
		MouseAdapter ml = new MouseAdapter(){//鼠标监听
			// Shared by the composite, the icon label and, when read-only, the text field; me.x
			// and me.y are relative to whichever of these received the press.
			public void mouseDown(MouseEvent me){

				Point location = new Point(me.x, me.y);

				Widget widget = me.widget;

				if((rightArea != null && rightArea.contains(location))        //右边按钮区域
						|| widget.equals(iconLabel)){      //图标标签
					//如果显示状态 就隐藏 反之显示
					boolean isVisible = (popupShell != null
							  	&& !popupShell.isDisposed()
								&& popupShell.getVisible());

				   // Toggles the popup: a visible one is closed; otherwise it is created if needed
				   // and then shown.
				   if(isVisible){//隐藏
					   setPopupVisible(false);
				   }else{//显示 >> 如果无对象就创建再显示

					   if (popupShell == null || popupShell.isDisposed()) {

						   createPopup();//创建弹出部分

					   }

					   // The filter is reset before showing, so computePopupHeight and the paint
					   // both count every item.
					   if(clearFilterOnOpen) filterText = null;//清空查询条件

					   setPopupVisible(true);//显示起来

					   // Clearing this makes the first move over any row count as a change, which
					   // triggers a repaint.
					   hoveredItem = null;

					   // Focus goes to the list so its key listener handles Up and Down.
					   if (popupList != null && !popupList.isDisposed())
						   popupList.setFocus();//获取焦点

				   }
				}
			}
		};

		addMouseListener(ml);//鼠标监听
		iconLabel.addMouseListener(ml);//鼠标监听

		MouseTrackAdapter mt = new MouseTrackAdapter(){

			public void mouseEnter(MouseEvent e){

				hoverState = 1;//设置图片绘制状态
				redraw();

			}

			public void mouseExit(MouseEvent e){

				hoverState = 0;
				redraw();//重新绘制图像
			}

		};

		addMouseTrackListener(mt);
		// Also registered on the text field, which covers most of the control, so hovering over
		// the field switches the background as well.
		textField.addMouseTrackListener(mt);

		/*****************************文本框 监听事件**********************************/
		if ((getStyle() & SWT.READ_ONLY) != 0) {//判断是否可手动输入

			//只读时 只启用点击 和 键盘事件
			textField.addMouseListener(ml);//鼠标点击
			textField.addKeyListener(new KeyAdapter(){
				@Override
				public void keyReleased(KeyEvent e){
					//回车键 或 小键盘回车键
					boolean isConfirmKey = (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR);

					// Enter calls onConfirm only while no popup is showing.
					if (isConfirmKey && //弹出框未显示时 回车确认
							(popupShell == null || popupShell.isDisposed() || !popupShell.getVisible())) {

						onConfirm();

					}
				}
			});

			// Focus given to the composite is passed on to the text field.
			addFocusListener(new FocusAdapter(){//焦点事件
				public void focusGained(FocusEvent fe){

					textField.setFocus();//获取焦点

				}

			});
		} else {

			textField.addFocusListener(new FocusAdapter(){
				// The popup stays open when it has become the active shell, as when focus moves
				// into the list; in every case a pending delayed opening is cancelled.
				public void focusLost(FocusEvent fe){//失去焦点
					//焦点不在弹出窗口上时 关闭弹出窗口
					if( popupShell != null && !popupShell.isDisposed()
							&& popupShell !=  LoginCombo.this.getDisplay().getActiveShell()){

						setPopupVisible(false);

					}
					//取消延迟弹出
					LoginCombo.this.getDisplay().timerExec(-1, getDelayedRunnable());

				}
				public void focusGained(FocusEvent fe){

					// Text is selected on focus only while no filter is active, so refocusing
					// after typing keeps the typed prefix unselected.
					if (filterText == null || "".equals(filterText))
						textField.selectAll();//全选

				}

			});

			/**
			 * 键盘 事件
			 */
			textField.addKeyListener(new KeyAdapter() {  //键盘事件

				//键盘释放事件
				@Override
				public void keyReleased(KeyEvent e) {
					try{

						isKeyReleased = true;

						//回车键 或 小键盘回车键
						boolean isConfirmKey = (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR);
						/*************************************判断弹出框状态*************************************/
						boolean isVisible = (popupShell != null
								&& !popupShell.isDisposed()&&popupShell.getVisible());

						/*************************************判断回车键事件*************************************/
						if (isConfirmKey){

							//下拉列表不显示的时候
							if(!isVisible){

								onConfirm();
							}else{
								//列表可视时 向列表派发鼠标事件 选中当前项
								if(popupList != null){

									// With the popup showing, Enter is passed to the list as an
									// SWT.MouseUp through SWTUtil.doSwtEvent.
									SWTUtil.doSwtEvent(popupList, SWT.MouseUp);

								}

							}
							// Enter handling returns here, so Enter never changes the filter.
							return;
						}
						//上下方向键 打开列表
						if (e.keyCode == SWT.ARROW_UP ||
								e.keyCode == SWT.ARROW_DOWN) {
							// Up and Down open the popup with the current filter, creating it if
							// needed, and move focus to the list, where later arrow presses step
							// through visibleItems.
							if (popupShell == null || popupShell.isDisposed()) {

								createPopup();//创建
							}
							setPopupVisible(true);//可视化
							if (popupList != null){

								popupList.setFocus();//获取焦点

							}
							return;
						}
						/************************************开始按键匹配*************************************/
						Text textField1 = (Text) e.widget;

						// Each other key release re-reads the whole trimmed text as the prefix
						// filter; typing "ab" leaves only items whose trimmed text starts with
						// "ab".
						filterText = textField1.getText().trim();//检索

						// Cancelling first means a burst of keystrokes keeps restarting the 300 ms
						// delay, so the popup opens once, after typing pauses.
						LoginCombo.this.getDisplay().timerExec(-1, getDelayedRunnable());//取消之前的延迟弹出

						if (filterText != null && !"".equals(filterText) && items!= null) {

							KSComboItem sc = null;

							for (int i = 0; i < items.size(); i++) {//循环 items 集合

								KSComboItem l = items.get(i);

								String text = l.getText().trim();

								//检索条件
								if (filterText == null || "".equals(filterText) || text.startsWith(filterText)) {

									// Only the first match in items order is highlighted and
									// becomes currentItem; every other item loses its background.
									// With no match, currentItem becomes null.
									if(sc == null){//得到第一个作为current

										sc = l;
										//把 满足条件 的值 着蓝
										sc.setBackground(highlightColor);

									}else{

										l.setBackground((Color)null);//去蓝

									}

								}else{

									l.setBackground((Color)null);

								}
							}

							currentItem = sc;//首个满足条件的项

							// When the filter is empty or there are no items, the else branch
							// closes the popup instead, unless it is the active shell, and leaves
							// currentItem unchanged.
							LoginCombo.this.getDisplay().timerExec(300, getDelayedRunnable());//300毫秒后弹出列表

						} else {
							//关闭弹出窗口
							if (popupShell != null && !popupShell.isDisposed()
									//焦点不在弹出窗口上
									&& popupShell != LoginCombo.this.getDisplay().getActiveShell())
								setPopupVisible(false);

						}
					} catch (Exception e1) {
						// Exceptions from key handling are passed to PrintInfoUtil.print instead
						// of escaping the listener.
						PrintInfoUtil.print(e1);
					}

				}
			});
		}

		// Fires on every text change, including setText from selectItem, so onTextChanged also
		// runs on programmatic selection.
		textField.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				//文本改变
				onTextChanged();
			}

		});

		//点击本控件以外的地方时 关闭弹出窗口
		getDisplay().addFilter(SWT.MouseDown, new Listener() { //在处理系统事件之前调用的过滤器
			/**
			 * 判断控件本身或其子控件是否为指定控件
			 * @param parent
			 * @param target
			 * @return
			 */
			private boolean containsWidget(Control parent, Widget target){

				// Walks the control tree below parent recursively; returns true when target is
				// parent itself or any descendant.
				if (parent == target) return true;

				if (parent instanceof Composite) {

					Control[] ch = ((Composite) parent).getChildren();

					for (Control c : ch) {
						if (containsWidget(c, target)) {

							return true;

						}
					}
				}

				return false;
			}

			@Override
			public void handleEvent(Event event) {

				// The filter sees every MouseDown on the display before its target does, and
				// removes itself on the first press after this control is disposed. Otherwise it
				// closes the popup only when the press is in this control's shell, falls outside
				// the combo and its children, and the popup is not the active shell.
				if (isDisposed()) {//控件已经被销毁

					Display.getDefault().removeFilter(SWT.MouseDown, this);//移除鼠标按下过滤

				} else if (getDisplay().getActiveShell() == getShell() &&
						!containsWidget(LoginCombo.this, event.widget) &&
						//弹出窗口是否被销毁
						popupShell != null && !popupShell.isDisposed() &&
						popupShell != LoginCombo.this.getDisplay().getActiveShell()) {
					//关闭窗口
					setPopupVisible(false);
				}
			}
		});

		addDisposeListener(new DisposeListener() {//销毁时释放图片并关闭弹出窗口
			public void widgetDisposed(DisposeEvent e) {

				// On dispose, removes the imageKey and R.long_del entries from the shared
				// ImageRegistry and closes the popup shell.
				ImageRegistry imgRgt = swtResources.getImgRegistry();

				if (imageKey != null && imgRgt != null) {

					imgRgt.remove(imageKey);
					imgRgt.remove(R.long_del);

				}

				if (popupShell != null && !popupShell.isDisposed())

					popupShell.close();

			}

		});

	}

	/**
	 * 创建弹出窗口 和 一些事件
	 */
	private void createPopup() {

		// The guard lets createPopup be called whenever the shell is missing or disposed.
		if (popupShell == null || popupShell.isDisposed()) {

			// The shell is a trimless child of this control's shell; setPopupVisible sets its
			// position and size.
			popupShell = new Shell(getShell(), SWT.NO_TRIM);//无边框

			popupShell.setLayout(new FillLayout());

			// The double-buffered list fills the shell through FillLayout and paints every row
			// itself.
			popupList = new Composite(popupShell, SWT.DOUBLE_BUFFERED | SWT.BORDER);
			popupList.setBackground(popupBackground);

			popupList.addPaintListener(new PaintListener() { //绘制各个选项
						/**
						 * 控制 各个项的绘制
						 */
						public void paintControl(PaintEvent pe) {

							// Each paint rebuilds visibleItems and writes the bounds of each drawn
							// row, so the mouse listeners can only hit-test rows after a paint.
							if (items != null && items.size() > 0) {

								GC gc = pe.gc;
								gc.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));
								visibleItems.clear();//清空 可见项
								int x = 0;
								int y = 0;
								int p  = padding;//间隙

								Rectangle area = popupList.getClientArea();//绘制区域
								PrintInfoUtil.print(" \u6e05\u7a7a\u4f4d\u7f6e  :");

								//计算最大文字宽度 并重置各项区域
								measureMaxTextWidth();

								PrintInfoUtil.print(" textStr:  " + filterText+" isKeyReleased: "+isKeyReleased);

								int start;

								if(scrollOffset > 0 && scrollOffset < itemHeight)
									start = 0;
								else
									start = (scrollOffset/itemHeight);

								//开始绘制
								for (int i = start; i < items.size(); i++) {

									KSComboItem l = items.get(i);

									String text = l.getText().trim();

									//检索条件
									if (filterText == null || "".equals(filterText) || text.startsWith(filterText)) {

										visibleItems.add(l);//符合条件 items 集合

										x = p;

										int height = l.getHeight();//高度

										// A non-null item background marks the row as highlighted;
										// it fills the full row width and switches the text to
										// foregroundColor.
										Color itemColor = l.getBackground();//获取每项背景 颜色

										//填充背景
										if(itemColor != null){

											Color background = gc.getBackground();//先存起 变量

											gc.setBackground(itemColor);
											gc.fillRectangle(0, y, area.width, height);
											gc.setBackground(background);

										}

										Image image = l.getImage();

										if (image != null) {//头像

											int imgWidth = image.getBounds().width;
											// The image is centered vertically in the row: a
											// 35-pixel row with a 16-pixel image gives an offset
											// of 9.
											gc.drawImage(image, x, y + (height - image.getBounds().height)/2);
											x += (imgWidth + itemSpacing);
										}

										//将显示内容
										String listText = l.getText().trim();

										Rectangle markRect = null;
										String subText = l.getStateImageKey();//状态图标
										int textx = x;

										//处理状态绘制
										if(subText != null){

											Rectangle imgRect = new Rectangle(0, y, area.width, height);//该项所在区域
											//绘制状态图标
											markRect = drawItemIcon(gc, null, subText, 3,
													l.getState(), imgRect);

											l.setStateBounds(markRect);//记录状态图标区域

											// textx only limits the space left for text, which is
											// still drawn at x; for example, width 200, x 5, a
											// 20-pixel icon and padding 5 give textx 35, so text
											// is shortened to fit 165 pixels.
											textx += (markRect.width + 2*padding);//文字可用宽度减去状态图标宽度和间距
										}

										if(listText != null && !"".equals(listText)){

											//按可用宽度截取文字
											String text1 = frameUtil.shortenText(gc, listText, area.width - textx);
											//获取文字的 宽高
											Point size = gc.textExtent(text1);
											//文字垂直位置
											int tx = ((height - size.y)/2) - 1;
											Color oldForegroundColor = gc.getForeground();//获取前景色
											//选中项使用自定义的文字颜色
											if(itemColor != null)
												gc.setForeground(foregroundColor);

											gc.drawString(text1, x, y + tx, true);

											//把前景色 再设置回去
											if(itemColor != null)
												gc.setForeground(oldForegroundColor);
										}

										// Rows are recorded as full-width bands stacked downward
										// from y 0; mouse handlers compare pointer positions
										// against these bands.
										l.setBounds(new Rectangle(0, y, area.width, height));//记录该项区域

										y += height;//高度累加

									}
								}
								PrintInfoUtil.print(" textStr:\u5b8c\u6210");
							}

						}

						/**
						 * 绘制状态图标
						 * @param gc 画布
						 * @param txt 图标上的文字
						 * @param imgKey 图片key
						 * @param divide 图片分成几份
						 * @param row 使用第几份
						 * @param area 该项所在区域
						 */
						 public Rectangle drawItemIcon(
							GC gc,
							String txt,
							String imgKey,
							int divide,
							int row,
							Rectangle area) {
						// The frame is right-aligned with a padding gap: a 60-pixel strip split
						// into 3 inside a 200-pixel row gives a 20-pixel frame at x 175, centered
						// vertically in the row.
						Image image = swtResources.getImage(imgKey);

						//按份数得到宽高 靠右 垂直居中
						int imageWidth = image.getBounds().width / divide;
						int imageHeight = image.getBounds().height;
						int xOffset = (area.width - imageWidth - padding);//靠右
						int yOffset = ((area.height - imageHeight) / 2) + area.y;
						Rectangle pageImageBounds = new Rectangle(xOffset, yOffset, imageWidth, imageHeight);

										gc.drawImage(image, imageWidth * row, 0, imageWidth, imageHeight,
														xOffset, yOffset, imageWidth,imageHeight);

										if (txt != null && !"".equals(txt)) {

											Point pt = gc.textExtent(txt);
											int x = 0;

											if (area.width > 0) {
												x = (int) Math.ceil((imageWidth- area.width - pt.x) / 2.0);
											} else {
												x = (imageWidth - pt.x) / 2;
											}

											int y = (imageHeight - pt.y) / 2;
											gc.drawString(txt, x, y, true);
										}

										// The returned rectangle becomes the item's stateBounds,
										// which the mouse listeners use for icon hit-tests.
										return pageImageBounds;
					}

				});

			popupList.addMouseListener(new MouseAdapter(){
				// Acts on the first item whose recorded bounds contain the point; selecting and
				// closing happen only inside the selectListener branch, so without a listener the
				// release changes nothing.
				public void mouseUp(MouseEvent me){
					Point location = new Point(me.x, me.y);

					//查找鼠标所在的选项
					if (items != null && items.size() > 0) {
						for (KSComboItem l : items) {

							Rectangle rect = l.getBounds();

							if (rect != null && rect.contains(location)) {

								if (selectListener != null) {//在选择项触发时监听

									Event event = new Event();

									event.widget = me.widget;
									event.button = me.button;
									event.count  = me.count;
									event.data   = l;
									event.display= me.display;

									Rectangle checkRect = l.getStateBounds();

									// A release on the state icon clears the filter and fires
									// itemEventType without selecting or closing; a release
									// elsewhere in the row selects the item, closes the popup and
									// fires SWT.NONE.
									if(checkRect != null && checkRect.contains(location)){

										filterText = null;
										event.type = itemEventType;

									}else{

										event.type = SWT.NONE;

										selectItem(l);
										setPopupVisible(false);//退出

									}
									selectListener.handleEvent(event);
								}
								break;
							}
						}
					}

				}

				// A press sets state 2 on each item whose icon contains the point and 0 on all the
				// others, then repaints to show the pressed frame.
				public void mouseDown(MouseEvent me){

					Point location = new Point(me.x, me.y);

					if (items != null && items.size() > 0) {
						for (KSComboItem l : items) {

							Rectangle rect = l.getStateBounds();
							if (rect != null && rect.contains(location)) {
								l.setState(2);
							}else{
								l.setState(0);
							}

						}

						popupList.redraw();
					}
				}

			});

			popupList.addMouseMoveListener(new MouseMoveListener(){//鼠标在弹出框内移动 >> 更新悬停项

				public void mouseMove(MouseEvent me) {

					PrintInfoUtil.print(" \u5f00\u59cb\u7684  :");
					Point location = new Point(me.x, me.y);

					boolean isHovered = false;

					if (items != null && items.size() > 0) {

						KSComboItem o = null;

						// Each item under the pointer, by row or by icon, is highlighted and all
						// others are cleared; hovering an icon also sets that item's state to 1.
						for (KSComboItem l : items) {
							//每项的区域
							Rectangle rect = l.getBounds();
							Rectangle ckrect = l.getStateBounds();
							//在区域内
							if ((rect != null && rect.contains(location))
								   //状态图标区域
								|| (ckrect != null && ckrect.contains(location))) {

								l.setBackground(highlightColor);
								o = l;

							}else{

								l.setBackground((Color)null);

							}
							if (ckrect != null && ckrect.contains(location)) {
								l.setState(1);
								l.setBackground(highlightColor);
								o = l;
								isHovered = true;
							} else {
								l.setState(0);
							}
						}
						PrintInfoUtil.print(" \u8bbe\u7f6e\u9009\u4e2d  :");
						// Repaints when the hovered item changed, when the pointer is over no
						// item, or when it is over an icon; the hovered item also becomes
						// currentItem, which getValue and the arrow keys then use.
						if (o == null || (hoveredItem != o) || isHovered) {
							hoveredItem = o;//悬停项
							currentItem = o;//当前选中项
							popupList.redraw();
						}
					}
				}
			});

			popupList.addKeyListener(new KeyAdapter() {//在下拉框拥有焦点时
				@Override
				public void keyPressed(KeyEvent e) {

					int keyCode = e.keyCode;

					// Up and Down move currentItem through visibleItems from the last paint, with
					// wraparound: with 3 visible items, Down from index 2 goes to 0 and Up from 0
					// goes to 2.
					if(keyCode == SWT.ARROW_UP){
						//取消当前选中项
						if(currentItem != null) currentItem.setBackground((Color)null);
						int currentIndex = getCurrentIndex();
						--currentIndex;
						if(currentIndex < 0){//越过开头则跳到最后一项
							currentIndex = visibleItems.size()-1;
						}
						KSComboItem l = visibleItems.get(currentIndex);
						currentItem = l;
						l.setBackground(highlightColor);

					}else if(keyCode == SWT.ARROW_DOWN){

						if(currentItem != null) currentItem.setBackground((Color) null);

						int currentIndex = getCurrentIndex();
						++currentIndex;
						if(currentIndex > visibleItems.size()-1){//越过结尾则赋为 0

							currentIndex = 0;
						}
						KSComboItem l = visibleItems.get(currentIndex);
						currentItem = l;
						l.setBackground(highlightColor);

					}
					popupList.redraw();

				}
			});

			popupShell.addShellListener(new ShellAdapter() {

				public void shellDeactivated(ShellEvent e) {
					PrintInfoUtil.print("=================popup==============");
					// When the popup shell loses activation, for example through a click
					// elsewhere, it is closed.
					setPopupVisible(false);

				}

			});

		}
	}

	/**
	 * 计算最大文字宽度 并重置各项区域
	 */
	private void measureMaxTextWidth() {
		if (items != null && items.size()>0) {

			// A temporary GC on the display measures the trimmed texts and is disposed afterward.
			GC gc = new GC(getDisplay());
			for(KSComboItem item : items){

				item.setStateBounds((Rectangle)null);
				item.setBounds((Rectangle)null);
				Point size = gc.textExtent(item.getText().trim());

				if (maxTextWidth < size.x) maxTextWidth = size.x + 2*padding;
			}
			gc.dispose();//释放资源

		}
	}

	/**
	 * 计算弹出框高度
	 * @return
	 */
	private int computePopupHeight() {
		// Sums the heights of the items that match the filter: four matches at the default 35 give
		// 140. The result is 0 with no items or no matches, and setPopupVisible treats 0 as a
		// request to close.
		int height = 0;

		if (items != null && items.size()>0) {
			for(KSComboItem item : items) {

				String text = item.getText().trim();

				//检索条件
				if (filterText == null || "".equals(filterText) || text.startsWith(filterText)) {

					height += item.getHeight();

				}
			}
		}
		return height;
	}

	/**
	 * 设置弹出框显示状态
	 * @param b
	 */
	public void setPopupVisible(boolean b) {

		// The hook runs on every call, whether showing or hiding, before anything else.
		onPopupToggle();
		if (b) {

			// When something matches, popupShell must already exist, so callers run createPopup
			// before showing.
			int height = computePopupHeight();//计算高度

			if (height < 1) { //没有符合要求的条目

				if(popupShell != null && !popupShell.isDisposed())
				popupShell.close();

				return;
			}

			Rectangle area = getBounds();
			// Places the popup just below the control and slightly inset: a control at display
			// (100, 50) sized 200x30 gives a popup at (103, 79) that is 194 wide.
			Point pt = toDisplay(-1, -1);

			popupShell.setBounds(pt.x + 4,
								 pt.y + area.height,
							  area.width - 6,
							  height);
			popupShell.setVisible(true);

		} else {//隐藏状态直接关闭
			// Hiding closes the shell, so the next show must recreate it.
			if (popupShell != null && !popupShell.isDisposed())
			popupShell.close();

		}
	}

	/**
	 * Empty hooks for subclasses: onPopupToggle runs on every setPopupVisible call, onConfirm on
	 * Enter while no popup shows, and onTextChanged on every text modification.
	 */
	public void onPopupToggle(){

	}
	public void onConfirm(){

	}
	public void onTextChanged(){

	}

	/**
	 * Call before init so the layout margin includes it; the background paint later updates its x
	 * and its height.
	 */
	public void setRightArea(Rectangle rightArea) {
		this.rightArea = rightArea;
	}

	/**
	 * Call before init so the left layout margin and the paint's left cap use its width.
	 */
	public void setLeftArea(Rectangle leftArea) {
		this.leftArea = leftArea;
	}

	/**
	 * 增加数据
	 * @param imgKeys
	 * @param texts
	 * @return
	 */
	public LoginCombo addItems(String[] imgKeys, String[] texts){
		return addItems(imgKeys, texts, null);
	}

	/**
	 * texts drives the loop and must not be null; imgKeys and values, when given, are indexed in
	 * step with it and need at least texts.length entries.
	 */
	public LoginCombo addItems(String[] imgKeys, String[] texts, Object[] values){

		for (int i = 0; i < texts.length; i++) {
			addItem(imgKeys != null ? imgKeys[i] : null,
					texts != null ? texts[i] : "",
					values != null ? values[i] : null);
		}
		return this;
	}

	public void addItem(String text, Object value){
		addItem(null, text, value);
	}
	public void addItem(String imgKey, String text, Object value){
		addItem(imgKey, text, value, null);
	}

	/**
	 * Creates the list on first use; a non-null category becomes the state image key, which adds
	 * the three-frame icon at the right of the row, starting in state 0.
	 */
	public void addItem(String imgKey, String text, Object value, String category){
		if(items == null) items = new ArrayList<KSComboItem>();

		KSComboItem item = new KSComboItem();
		if(imgKey != null)    item.setImage(swtResources.getImage(imgKey));
		item.setText(KSUtil.getString(text));
		item.setHeight(itemHeight);
		item.setValue(value);

		if(category != null){
			item.setStateImageKey(category);
			item.setState(0);

		}
		items.add(item);
	}

	/**
	 * An index past the last item is ignored; the list repaints whenever it exists.
	 */
	public void removeItem(int index) {
		if(items != null){
			if((items.size() - 1) >= index){

				KSComboItem item = items.get(index);
				if(item != null) items.remove(item);
			}

			if(popupList != null && !popupList.isDisposed()) popupList.redraw();
		}

	}

	/**
	 * Removes the first item whose value equals the given one, where null matches null; if the
	 * list is open, it clears the filter and reshows the popup with the remaining items.
	 */
	public void removeItemByValue(Object value){

		if (items != null && items.size() > 0) {
			for (KSComboItem item : items) {

				Object v = item.getValue();
				if ((v == null && value == null)
						 || (value != null && value.equals(v))) {

					//删除该项
					items.remove(item);
					break;

				}
			}
		}
		//刷新弹出框
		if(popupList != null && !popupList.isDisposed()){

			filterText = null;//重置
			popupList.redraw();

			setPopupVisible(true);

		}

	}

	/**
	 * 选择
	 * @param value
	 */
	public void selectItemByValue(Object value){

		// Null or an empty string clears the label image, the text and currentItem. Otherwise the
		// first item matching by value or by trimmed text is selected.
		if(value == null || "".equals(value)){

			iconLabel.setImage(null);//重置标签
			textField.setText("");//删除文本
			currentItem = null;//置空选项

			return;

		}

		if (items != null && items.size() > 0) {
			for (KSComboItem item : items) {

				Object v = item.getValue();
				String text = item.getText().trim();

			    //值相同 或 显示内容相同
				if ((v == null && value == null)
					|| (value != null && value.equals(v))
					|| text.equals(value) ) {//选择项目
					selectItem(item);
					break;//选中即退
				}
			}
		}
	}

	/**
	 * The index is not range-checked beyond the list being non-empty, so callers must pass a valid
	 * index.
	 */
	public void selectItemAt(int index) {

		if (items != null && items.size() > 0) {

			selectItem(items.get(index));
		}
	}

	/**
	 * Listeners are attached to the inner field, so they also fire on the setText done by
	 * selectItem.
	 */
	public void addModifyListener(ModifyListener ml){
		textField.addModifyListener(ml);
	}

	//选择当前项
	private void selectItem(KSComboItem l){
		// The label image changes only when the item has one, so an imageless item keeps the
		// previous image; the highlight moves from the old currentItem to this item, and setting
		// the text fires the modify listeners.
		Image image = l.getImage();//获取小图标

		String text = l.getText().trim();//去空格

		if (image != null) {
			iconLabel.setImage(image);
			iconLabel.getParent().layout();//重新布局
		}
		if(currentItem != null) currentItem.setBackground((Color)null);
		l.setBackground(highlightColor);

		currentItem = l;
		l.setState(1);
		//文本框显示该项文字
		textField.setText(KSUtil.getString(text));

		currentItem = l;

	}

	/**
	 * 获取选择值
	 * @return
	 */
	public Object getValue(){
		// Returns the current item's value, or the trimmed text when none is selected; typing a
		// non-empty filter resets currentItem to its first match or to null, so unmatched typed
		// text is returned as-is.
		Object value = null;
		if(currentItem != null) value = currentItem.getValue();//当前选中项的值
		else                    value = textField.getText().trim();//获取文本内容
		return value;
	}

	/**
	 * 获取文本框内容
	 * @return
	 */
	public Object getTextValue(){
		Object value = null;

		// Always returns the trimmed field text, whatever item is selected.
		value = textField.getText().trim();
		if(value == null && currentItem != null) value = currentItem.getValue();

		return value;
	}

	/**
	 * Returns -1 when nothing is visible or currentItem is not in the list built by the last
	 * paint.
	 */
	public int getCurrentIndex(){
		int index = -1;
		if(visibleItems != null && visibleItems.size() > 0 && visibleItems != null)
			index = visibleItems.indexOf(currentItem);
		return index;
	}

	/**
	 * 获取项目个数
	 * @return
	 */
	public int getItemCount(){
		// Counts every item, regardless of the filter.
		int count = 0;
		if(items != null) count = items.size();
		return count;
	}
	/**
	 * 清空集合
	 */
	public void clearItems(){
		// Empties the list only; it neither repaints nor clears currentItem or the field text.
		if(items != null) items.clear();
	}

	/**
	 * Gives callers direct access to the inner Text for styling or extra listeners.
	 */
	public Text getTextField(){
		return textField;
	}

}
