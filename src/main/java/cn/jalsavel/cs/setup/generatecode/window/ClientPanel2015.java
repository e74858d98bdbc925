/*
 * Abstract SWT base for scrollable settings pages. initLayout fills the panel with a vertically
 * scrolling composite, gives its content a one-column grid, lets the subclass build widgets in
 * createContent, and forwards scroll bar selections to onScroll. Helpers build titled section
 * boxes tied to tree children, label/text pairs, buttons, a language chooser, on/off toggle labels
 * and HTML editors. Edits made through these widgets set a shared dirty flag, and Enter in text or
 * combo fields calls saveOrUpate. Preview images load in background Jobs, are cached per path, and
 * are applied on the display thread.
 */
package cn.jalsavel.cs.setup.generatecode.window;

import cn.jalsavel.comm.LanguageType;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.setup.ImageViewer;
import cn.jalsavel.cs.ui.KSButton;
import cn.jalsavel.cs.ui.KSCommunal2015;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSBtn2016;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Call setTreeItem before createSectionPanel, because it reads children of treeItem. Call
 * setCommunal before a link label can be clicked, because the click passes communal on. Subclasses
 * override createContent and, as needed, initData, getValue and saveOrUpate.
 */
public abstract class ClientPanel2015 extends Composite implements ResourceUiInterface {
	/**
	 * treeItem
	 */
	protected KItem treeItem;

	/**
	 * 面板状态的数据键
	 */
	protected String stateKey = "state";

	/**
	 * 公共组件
	 */
	protected KSCommunal2015 communal;

	/**
	 * 滚动面板
	 */
	protected KSScrollComposite scrollComposite;

	/**
	 * 容器
	 */
	protected Composite contentComposite;
	
	/**
	 * Unsaved-change flag. It is set by modify listeners, language selection when requested,
	 * toggle clicks and HTML editor callbacks, and is cleared only through setDirty(false).
	 */
	private boolean dirty;
	
	/**
	 * Created lazily by getImageCache. Keys are trimmed image paths. Each value is a two-element
	 * array {ImageData[] frames, Integer repeat count}. It is volatile because Job threads read
	 * it.
	 */
	private volatile Map<String,Object[]> imageCache;

	public ClientPanel2015(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * 页面初始化
	 */
	public void initLayout() {
		// FillLayout lets the single scroll component take the whole panel area.
		this.setLayout(new FillLayout());
		// 创建滚动组件
		scrollComposite = new KSScrollComposite(this, SWT.NONE, SWT.V_SCROLL);
		// Subclasses add their widgets to this content composite, not to the panel itself.
		contentComposite = scrollComposite.getContent();
		// 容器
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 14;
		gridLayout.marginRight = 14;
		gridLayout.marginBottom = 50;
		// The 30-pixel vertical spacing is the gap between stacked section panels.
		gridLayout.verticalSpacing = 30;
		contentComposite.setLayout(gridLayout);
		ScrolledComposite scrolledComposite = scrollComposite.getScrolledComposite();

		// The grid layout is already set when createContent runs, so subclasses only need to
		// supply layout data.
		createContent(contentComposite);

		// Only vertical scrollbar movement reaches onScroll. Subclasses can use it to, for
		// example, sync the tree selection.
		scrolledComposite.getVerticalBar().addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				onScroll(event);
			}
		});

	}

	public abstract void createContent(Composite mainComposite);

	/**
	 * A hook that does nothing by default.
	 */
	protected void onScroll(Event event) {

	}

	/**
	 * Creates a group box whose border and title are painted by hand. The title sits in the top
	 * margin, centred vertically. The composite is stored as the user object of the treeItem child
	 * at treeIndex, so that child can find its section. A cast fails if that child is not a KItem.
	 */
	protected Composite createSectionPanel(Composite parent, final String title, int treeIndex) {
		final Composite composite = new KsEnableVisiblePanel(parent, SWT.DOUBLE_BUFFERED);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		gridLayout.marginLeft = 4;
		gridLayout.marginTop = 20;
		gridLayout.marginRight = 4;
		gridLayout.marginBottom = 20;
		composite.setLayout(gridLayout);

		// Starts in state 0. Any other code that sets this key to 2 and then redraws gets a blue,
		// double-width border.
		composite.setData(stateKey, 0);
		composite.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				final GC gc = event.gc;

				Composite parentComposite = (Composite) event.widget;

				// 面板状态，为2时边框高亮加粗
				int state = KSUtil.getInteger(parentComposite.getData(stateKey));
				// 背景区域
				Rectangle clientArea = parentComposite.getClientArea();

				GridLayout parentLayout = (GridLayout) parentComposite.getLayout();

				// The original foreground is saved here and restored at the end, so later painting
				// with this GC keeps its colour.
				Color orgForegroundColor = gc.getForeground();

				// 边框颜色
				if (state == 2) {
					gc.setForeground(swtResources.getColor(R.color_blue37));
				} else {
					gc.setForeground(swtResources.getColor(R.color_graycf));
				}
				// 起始位置
				int x1 = 0, y1 = 0;
				// The border runs through the middle of the top margin. With marginTop 20, y2 =
				// (20 - 2) / 2 = 9, and the left stub runs from x 0 to x 16.
				int x2 = 16, y2 = (parentLayout.marginTop - 2) / 2;
				gc.drawLine(x1, y2, x2, y2);
				if (state == 2) {
					gc.drawLine(x1, y2 + 1, x2, y2 + 1);
				}

				// 标题
				x1 = x2 + 5;
				Font orgFont = gc.getFont();
				gc.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.BOLD));
				Point ext = gc.textExtent(title);
				int extHeight = ext.y;
				// This centres the title in the top margin. A text height of 16 gives y1 = (20 -
				// 16) / 2 = 2, so the border line at y 9 passes through the text.
				y1 = (parentLayout.marginTop - extHeight) / 2;
				// Outside state 2, the border colour is kept here while the title is drawn in
				// blue, then restored for the remaining lines.
				Color orgForeground = null;// 已用过的颜色
				if (state != 2) {
					orgForeground = gc.getForeground();
					gc.setForeground(swtResources.getColor(R.color_blue37));
				}
				gc.drawString(title, x1, y1, true);
				if (orgForeground != null) {
					gc.setForeground(orgForeground);
				}
				gc.setFont(orgFont);
				// The top line resumes 5 pixels after the title, at 16 + 5 + textWidth + 5, and
				// runs to the right edge.
				x1 += ext.x + 5;

				y1 = y2;
				x2 = clientArea.width;
				y2 = y1;
				gc.drawLine(x1, y1, x2, y2);
				if (state == 2) {
					gc.drawLine(x1, y1 + 1, x2, y2 + 1);
				}

				// 左边框
				x1 = 0;
				y1 = y2;
				y2 = clientArea.height;
				gc.drawLine(x1, y1, x1, y2);
				if (state == 2) {
					gc.drawLine(x1 + 1, y1, x1 + 1, y2);
				}
				// 右边框
				if (state == 2) {
					gc.drawLine(clientArea.width - 2, y1, clientArea.width - 2, y2 - 1);
				}
				// The right edge is drawn at width - 1, since pixel columns run from 0 to width -
				// 1. State 2 adds an inner line at width - 2.
				gc.drawLine(clientArea.width - 1, y1, clientArea.width - 1, y2 - 1);
				// 底边框
				y1 = y2;
				x2 = clientArea.width;
				if (state == 2) {
					gc.drawLine(x1, y1 - 2, x1 + x2 - 2, y1 - 2);
				}
				// The bottom edge is at height - 1 and x1 is 0 here, so it spans the full width.
				gc.drawLine(x1, y1 - 1, x1 + x2 - 1, y1 - 1);

				gc.setForeground(orgForegroundColor);

			}
		});

		// The index must exist among treeItem's children.
		KItem item = (KItem) treeItem.getChildAt(treeIndex);
		item.setUserObject(composite);
		return composite;
	}
	
	/**
	 * Any modification in baseGroup's descendants marks the panel dirty. Exceptions reported by
	 * the callback are ignored.
	 */
	public void bindModifyListener(Control baseGroup) {
		SWTUtil.addDeepChildrenModifyListener(baseGroup, new KsCommCommand() {

			@Override
			public void doException(Throwable e) {
				
			}

			@Override
			public void doCallback(Object obj) {
				markDirty();
			}
		});
	}
	
	public boolean isDirty() {
		return dirty;
	}
	
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	public void markDirty() {
		dirty = true;
	}

	/**
	 * Creates two label-and-text rows without indent.
	 */
	protected Control[] createTextPair(Composite parent, String lableKey, String textKey, String extraStr) {
		// Delegates with a null indent, so neither label gets a horizontalIndent.
		return createIndentedTextPair(parent , null ,lableKey,textKey,extraStr);
	}
	
	/**
	 * Creates a label, text and optional hint for the first key, then a label and text for the
	 * second key, in the parent's grid order. The result is {first text, second text, hint label}.
	 * The hint label is null when extraStr is null or empty.
	 */
	protected Control[] createIndentedTextPair(Composite parent ,Integer iInteger, String labelKey, String textKey, String extraStr) {
		Label label = projectGuiUtil.createRightLabel(parent, labelKey + "：");
		// The label's layout data is cast to GridData, so createRightLabel must have given it
		// GridData.
		if(iInteger != null){
			((GridData)label.getLayoutData()).horizontalIndent = iInteger;
		}
		label.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
		Text textText = projectGuiUtil.createText(parent, SWT.BORDER, 100, null);
		textText.setLayoutData(new GridData(320, -1));
		Label extraLabel = null;
		if (extraStr != null && !"".equals(extraStr)) {
			extraLabel = projectGuiUtil.createLabel(parent, extraStr, null, R.color_gray72);
			extraLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f9,SWT.NORMAL));
		}

		Label label2 = projectGuiUtil.createRightLabel(parent, textKey + "：");
		label2.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
		if (iInteger != null) {
			((GridData) label2.getLayoutData()).horizontalIndent = iInteger;
		}
		Text text2 = projectGuiUtil.createText(parent, SWT.BORDER, 500, null);
		text2.setLayoutData(new GridData(320, -1));

		return new Control[] { textText, text2, extraLabel };
	}


	protected KSButton createButton(Composite parent, int width, String image, String text) {
		KSButton button = projectGuiUtil.crateKSButton(parent, width, image, text);
		button.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
		return button;
	}

	protected CLabel createLinkLabel(Composite parent, String value, String url) {
		CLabel linkLabel = projectGuiUtil.createCLabelLink(parent, SWT.RIGHT, value, null);
		linkLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
		// Only these two message texts get the click icon and horizontal fill. Other link texts
		// stay plain.
		if (Messages.industrial_clickrendering.equals(value) || Messages.code_howgoure.equals(value)) {
			linkLabel.setImage(swtResources.getImage(R.industrial_click));
			linkLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		linkLabel.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				// The url and communal are read at click time, not at creation time.
				MainCtrl.getInstance().openPreview(url, communal);
			}
		});
		return linkLabel;
	}

	/**
	 * Does nothing for a null or disposed control, so it can be called on optional controls such
	 * as the hint label from createIndentedTextPair.
	 */
	protected void setNameData(Control control, String name) {
		if (control != null && !control.isDisposed()) {
			control.setData(KS.NAME, name);
		}
	}

	protected void setValueData(Control control, String value) {
		if (control != null && !control.isDisposed()) {
			control.setData(KS.VALUE, value);
		}
	}

	/**
	 * 初始化Tree
	 */
	public void setTreeItem(KItem treeItem) {
		this.treeItem = treeItem;
	}

	/**
	 * 设置公共组件
	 */
	public void setCommunal(KSCommunal2015 communal) {
		this.communal = communal;
	}

	/**
	 * 刷新皮肤
	 */
	public void refreshSkin() {

	}

	/**
	 * 设置数据
	 */
	public void initData() {

	}

	/**
	 * 保存
	 */
	public boolean saveOrUpate() {
		// By default nothing is saved and false is returned. The Enter key listener calls this
		// method.
		return false;
	}

	public void initExtraUi(Composite mainComposite) {

	}

	public Map<String, Object> getValue() {
		// Same as getValue(false).
		return getValue(false);
	}

	/**
	 * 获得页面的值
	 */
	public Map<String, Object> getValue(boolean submitToServer) {
		// By default there are no page values. Subclasses return their field map.
		return null;
	}
	
	protected void previewImage(final String filePath , final ImageViewer previewArea){
		// Same as the three-argument version, with no callback.
		this.previewImage(filePath, previewArea,null);
	}
	
	
	/**
	 * 异步加载并预览图片，加载过的图片会缓存
	 * @param previewArea
	 */
	protected void previewImage(final String filePath , final ImageViewer previewArea,final Runnable run){
		// A blank path or the text "0" means there is no image, and nothing is shown or loaded.
		final String imagePath2 = StringUtils.trimToNull(filePath);
		if(imagePath2 == null || imagePath2.equals("0")){
			return;
		}
		if(previewArea == null || previewArea.isDisposed()){
			return;
		}
		// Fetching runs on a background Job so a slow URL does not block the UI thread. All widget
		// access goes through Display.asyncExec.
		new Job("previewImg"){
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try{
					Object[]imageDatas = null;
					// The cache is read without creating it. Creation happens later in
					// getImageCache.
					if(imageCache != null){
						imageDatas = imageCache.get(imagePath2);
					}
					if(imageDatas == null){
						// The loading animation is shown only on a cache miss. A cached image
						// replaces the preview directly.
						showLoading2(previewArea);
						
							ImageLoader loader = new ImageLoader();
						try {
							// The path is opened as a URL, so it must carry a protocol such as
							// file: or http:. A bare path throws, goes to the catch, and clears
							// the preview.
							InputStream in = new URL(imagePath2).openStream();
							try {
								imageDatas = loader.load(in);
							} finally {
								in.close();
							}
							// The frames are wrapped as {frames, repeatCount}. A load that returns
							// zero frames leaves a zero-length array, which the length check below
							// rejects, so it is neither shown nor cached.
							if(imageDatas != null && imageDatas.length > 0){
								imageDatas = new Object[]{imageDatas,loader.repeatCount};
							}
						}catch (Exception e) {
							PrintInfoUtil.print(e);
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									 if(previewArea != null && !previewArea.isDisposed()){
										 previewArea.setImage((ImageData)null);
									 }
								}
							});
							
						}
					}
					
					
					// This also covers a failed fetch, where imageDatas stays null.
					if(imageDatas == null || imageDatas.length < 2){
						return Status.OK_STATUS;
					}
					final ImageData[]imageDatas2=(ImageData[])imageDatas[0];
					final Integer repeatCount = NumberUtils.object2Integer(imageDatas[1]);
					/**
					 * 设置图片
					 */
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							try{
								if(previewArea != null && !previewArea.isDisposed()){
								try{	
									//运行一次
									if(run != null){
										run.run();
									}
								}catch (Exception e) {
									return;
								}
								// Clears the marker that showLoading2 set while the spinner was
								// showing.
								previewArea.setData("loading", null);
								//设置图片
								if(imageDatas2.length == 1){
									previewArea.setImage(imageDatas2[0]);	
								}else{
									previewArea.setImages(imageDatas2,repeatCount);	
								}
								
								// A viewer inside a KSScrollComposite stores it under "scroll".
								// The scroll composite is re-laid out because the image size has
								// changed.
								KSScrollComposite scroll =(KSScrollComposite)previewArea.getData("scroll");
								if(scroll != null){
									scroll.refreshLayout();
								}
								}
							}catch (Exception e) {
								PrintInfoUtil.print(e);
							}
						}
					});
					
					// The entry is stored even if the viewer was disposed meanwhile. Later
					// previews of the same path skip the network.
					getImageCache().put(imagePath2, imageDatas);
				}catch (Exception e) {
					PrintInfoUtil.print(e);
				}
				return Status.OK_STATUS;
			}
			
		}.schedule();
	}
	
	
	

	/**
	 * Synchronized lazy creation, so concurrent Jobs end up with one map. The map itself is
	 * synchronized for their puts and gets.
	 */
	private synchronized Map<String,Object[]> getImageCache(){
		if(imageCache == null){
			imageCache = Collections.synchronizedMap(new HashMap<String, Object[]>());
		}
		return imageCache;
	}

	/**
	 * 显示滚动轮
	 * @param previewArea
	 */
	private void showLoading2(final ImageViewer previewArea){
		if(previewArea == null || previewArea.isDisposed()){
			return;
		}	
		Object[]imageDatas = null;
			// When no cache exists yet, one is created and the lookup is skipped, so the loading
			// image is read from disk.
			if(imageCache == null){
				getImageCache();
			}else{
				imageDatas = imageCache.get(R.base_loading);
			}
			
			if(imageDatas == null){
				// The loading image is read from the application directory. If the file is
				// missing, no spinner is shown and the real load still goes ahead.
				String imagePath = FileUtil.getAppPath() + "/" + swtResources.getImagePath(R.base_loading);
				File imageFile = new File(imagePath);
				if (!imageFile.exists() || !imageFile.isFile()) {
					return;
				}
				ImageLoader loader = new ImageLoader();
				ImageData[]datas = loader.load(imagePath);
				imageDatas =new Object[]{datas,loader.repeatCount};
			}
			
			if(imageDatas != null){
				final ImageData[]imageDatas2=(ImageData[])imageDatas[0];
				final Integer repeatCount = NumberUtils.object2Integer(imageDatas[1]);
				//设置图片
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// The viewer may be disposed between scheduling and execution, so it is
						// checked again on the UI thread.
						if(previewArea.isDisposed()){
							return;
						}
						PrintInfoUtil.print("showLoading(final ImageViewer previewArea)");
						
						//设置图片
						if(imageDatas2.length == 1){
							previewArea.setImage(imageDatas2[0]);	
						}else{
							previewArea.setImages(imageDatas2,repeatCount);	
						}
						
						
						KSScrollComposite scroll =(KSScrollComposite)previewArea.getData("scroll");
						if(scroll != null){
						  scroll.refreshLayout();
						}
						previewArea.setData("loading", true);
					}
				});
			}

	}
	

	/**
	 * Creates an arrow button with the default frame image.
	 */
	protected KSArrowBtn createArrowBtn(Composite parent, String labelKey, Listener listener) {
		KSArrowBtn button = new KSArrowBtn(parent, SWT.NONE);
		button.setLabel(labelKey);
		button.setHitArea(null);
		button.setForeground(swtResources.getColor(R.color_black));
		button.initImageWithFrames(R.auto_btn, 5, listener);
		return button;
	}
	
	/**
	 * Creates an arrow button with the given frame image.
	 */
	protected KSArrowBtn createArrowButton(Composite parent, String labelKey, String imagePath, int frameCount, Listener listener) {
		KSArrowBtn button = new KSArrowBtn(parent, SWT.NONE);
		button.setLabel(labelKey);
		button.setHitArea(null);
		button.setForeground(swtResources.getColor(R.color_black));
		button.initImageWithFrames(imagePath, frameCount, listener);
		((GridData) button.getLayoutData()).grabExcessVerticalSpace = false;
		return button;
	}
	
	/**
	 * Creates a KSBtn2016 button.
	 */
	protected KSBtn2016 createBtn2016(Composite parent, String text, String bgImageKey, Listener listener) {
		KSBtn2016 button = new KSBtn2016(parent, SWT.NONE);
		button.setText(text);
		button.setRightAreaBounds(null);
		button.setForeground(swtResources.getColor(R.color_black));
		button.setupFrames(bgImageKey, 3, listener);
		return button;
	}

	/**
	 * Adds a row holding the default button.
	 */
	protected void addDefaultButton(Composite parent, Listener listener) {
		addButtonRow(parent, listener, 0, 1);
	}

	/**
	 * Adds a row holding the default button, with the given left margin and column span.
	 */
	protected void addButtonRow(Composite mainComposite, Listener listener, int leftMargin, int column) {
		// The row spans `column` columns of the parent grid. marginWidth is 0, so only leftMargin
		// offsets the default button.
		Composite rowComposite = new Composite(mainComposite, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalSpan = column;
		rowComposite.setLayoutData(gd);
		GridLayout layout = new GridLayout(1, false);
		layout.marginLeft = leftMargin;
		layout.marginWidth = 0;
		rowComposite.setLayout(layout);
		createArrowBtn(rowComposite, Messages.base_default, listener);
	}

	/**
	 * 创建语言选择行(选择时标记已修改)
	 */
	protected Composite createColorRow(Composite rowComposite, String labelKey, String errorKey, Listener listener) {
		// Same as createColorChooserRow, with dirty marking turned on.
		return createColorChooserRow(rowComposite, labelKey, errorKey, listener, true);
	}
	

	
	/**
	 * 创建语言选择行，返回选择区域
	 */
	protected Composite createColorChooserRow(Composite rowComposite, String labelKey, String errorKey, Listener listener,
			boolean markDirtyOnSelect) {
		// Despite the name, this paints a row of selectable language boxes. It returns the
		// chooser, whose KS.VALUE holds the selected language value, starting from
		// myDao.getLanguage(). The listener gets an event whose data is the clicked Rectangle. The
		// new value is read from the chooser.
		Composite mainComposite = new Composite(rowComposite, SWT.NONE);
		mainComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		mainComposite.setLayout(layout);
		
		Label label = projectGuiUtil.createRightLabel(mainComposite, labelKey + "：");
		label.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));

		final Composite colorChooser = new Composite(mainComposite, SWT.DOUBLE_BUFFERED);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = 25;
		colorChooser.setLayoutData(data);


		//当前的语言
		colorChooser.setData(KS.VALUE, myDao.getLanguage());

		// Hit areas are filled during painting and read by the mouse handlers, so clicks only work
		// after the first paint. Rectangle compares by value, so repaints overwrite equal keys.
		final Map<Rectangle, String> colorMap = new HashMap<Rectangle, String>();
		colorChooser.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
				
				GC gc = event.gc;

				// 背景色宽度，高度
				int width = 20, height = 20;

				gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));

				Composite colorComposite = (Composite) event.widget;
				Rectangle clientArea = colorComposite.getClientArea();
				String typeValue = KSUtil.getString(colorComposite.getData(KS.VALUE));
				// 位置
				int y = (clientArea.height - height) / 2;

				int x = 0;
				//显示区域
				for (LanguageType type : LanguageType.values()) {
					y = (clientArea.height - height) / 2;
					
					String currtype = type.getValue();
					String name = type.getName();
					
					if(LanguageType.CHINESE.getValue().equals(currtype)){
						name = Messages.chat_leavecn;
					}else if(LanguageType.CHINESETRADITIONAL.getValue().equals(currtype)){
					    if(!memoryService.isVisitorBlocked(IncrementServices.AF_OC_LANG_ZH_TW.name())){
					    	continue;
					    }else{
					    	name = Messages.chat_leavetw;
					    }
					}else if(LanguageType.ENGLISH.getValue().equals(currtype)){
						if(!memoryService.isVisitorBlocked(IncrementServices.AF_OC_LANG_EN.name())){
					    	continue;
					    }else{
					    	name = Messages.chat_leaveen;
					    }
					}else{
						continue;
					}
					// The selected language gets white text on blue. The others get gray text on
					// light gray.
					if (typeValue.equals(currtype)) {
						
						gc.setForeground(swtResources.getColor(R.color_white));
						gc.setBackground(swtResources.getColor(R.color_blue28));
					} else {
						gc.setForeground(swtResources.getColor(R.color_gray67));
						gc.setBackground(swtResources.getColor(R.color_grayef));
					}
					gc.fillRoundRectangle(x, y, width, height, 2, 2);

					Rectangle rec = new Rectangle(x, y, width, height);
					colorMap.put(rec, currtype);

					// 上面的字符
					Point ext = gc.textExtent(name);
					// This centres the label on the 20-pixel box and advances x by x1 + 30. A
					// label 12 wide gives x1 = 4, a step of 34. A label 30 wide gives x1 = -5, so
					// the text overflows the box and the step is 25.
					int x1 = (width - ext.x) / 2;
					int y1 = y + (height - ext.y) / 2;
					gc.drawString(name, x + x1, y1, true);
					x += x1 + (width + 10);
				}
			}
		});

		// 游标效果
		colorChooser.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent event) {
				Composite colorComposite = (Composite) event.widget;
				boolean hand = false;
				for (Rectangle item : colorMap.keySet()) {
					if (item != null) {
						if (item.contains(event.x, event.y)) {
							colorComposite.setCursor(swtResources.getCursor(KS.HAND));
							hand = true;
							break;
						}
					}
				}
				if (!hand) {
					colorComposite.setCursor(null);
				}
			}
		});
		colorChooser.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent event) {
				Composite colorComposite = (Composite) event.widget;
				boolean hand = false;
				for (Rectangle item : colorMap.keySet()) {
					if (item != null) {
						if (item.contains(event.x, event.y)) {
							colorComposite.setCursor(swtResources.getCursor(KS.HAND));
							hand = true;
							break;
						}
					}
				}
				if (!hand) {
					colorComposite.setCursor(null);
				}
			}

			@Override
			public void mouseExit(MouseEvent event) {
				Composite colorComposite = (Composite) event.widget;
				colorComposite.setCursor(null);
			}
		});
		// 点击选择语言
		colorChooser.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent event) {
				Composite colorComposite = (Composite) event.widget;
				for (Rectangle item : colorMap.keySet()) {
					if (item != null) {
						if (item.contains(event.x, event.y)) {
							if (markDirtyOnSelect) {
								markDirty();
							}
							colorComposite.setData(KS.VALUE, colorMap.get(item));
							colorComposite.redraw();
							if (listener != null) {
								Event event2 = new Event();
								event2.data = item;
								listener.handleEvent(event2);
							}
							break;
						}
					}
				}

			}
		});

		return colorChooser;
	}
	

	/**
	 * 添加键入监听
	 */
	protected void bindKeyListeners(Composite composite) {
		if (composite == null || composite.isDisposed()) {
			return;
		}
		Control[] children = composite.getChildren();
		if (children == null) {
			return;
		}
		for (Control control : children) {
			if (control instanceof Text) {// 输入框
				control.addKeyListener(getKeyListener());
			} else if (control instanceof Combo) {// 下拉框
				control.addKeyListener(getKeyListener());
			} else if (control instanceof Composite) {// 子容器
				bindKeyListeners((Composite) control);
			}
		}
		return;
	}

	/**
	 * Created lazily and shared by all bound fields.
	 */
	protected KeyListener keyListener;

	/**
	 * 获得键盘监听器
	 */
	KeyListener getKeyListener() {
		if (keyListener == null) {
			keyListener = new KeyAdapter() {
				@Override
				public void keyPressed(final KeyEvent e) {
					// A press of exactly Ctrl (no other modifiers) with Enter or keypad Enter is
					// vetoed, so a multi-line Text does not insert a newline.
					if (e.stateMask == SWT.CONTROL && (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR)) {// 监听ctrl+enter
						e.doit = false;
					}
				}

				@Override
				public void keyReleased(final KeyEvent e) {
					// A multi-line Text skips saving unless Ctrl+Enter was used. Plain Enter
					// there, or Ctrl with keypad Enter, just edits. In a single-line Text or
					// Combo, Enter or keypad Enter calls saveOrUpate.
					if (e.widget instanceof Text && (((Text) e.widget).getStyle() & SWT.MULTI) != 0
							&& (e.stateMask != SWT.CONTROL || e.keyCode != SWT.CR)) {
						return;
					}
					if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR
							|| (e.stateMask == SWT.CONTROL && (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR))) {
						saveOrUpate();
					}
				}
			};
		}
		return keyListener;
	}

	/**
	 * Builds a Label that works as an on/off switch. The state is stored as a Boolean under
	 * KS.VALUE and shown by the image. Hover and press show variant images. A click flips the
	 * state, marks the panel dirty, and tells the listener.
	 */
	public Label createHiccupToggle(Composite rowComposite, int alignment, boolean on, Listener listener) {
		Label label = projectGuiUtil.createLabel(rowComposite, alignment);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.verticalSpan = 1;
		label.setLayoutData(gridData);
		label.setData(KS.VALUE, on);
		if (on) {
			label.setImage(swtResources.getImage(R.hiccup_filter));
		} else {
			label.setImage(swtResources.getImage(R.hiccup_gray));
		}

		label.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseDown(MouseEvent e) {
				Label label = (Label) e.widget;
				Object value = label.getData(KS.VALUE);
				if (value == null) {
					value = "";
				}
				// A missing value becomes "", and its text form goes to KSUtil.isTrue. Pressing
				// shows the "down" image for the current state.
				boolean state = KSUtil.isTrue(value.toString());
				if (state) {
					label.setImage(swtResources.getImage(R.hiccup_filterDown));
				} else {
					label.setImage(swtResources.getImage(R.hiccup_down));
				}
			}

			@Override
			public void mouseClick(MouseEvent e) {
				Label label = (Label) e.widget;
				Object value = label.getData(KS.VALUE);
				if (value == null) {
					value = "";
				}
				boolean state = KSUtil.isTrue(value.toString());// 状态
				if (state) {// 取消icon
					label.setImage(swtResources.getImage(R.hiccup_gray));
				} else {// 选中icon
					label.setImage(swtResources.getImage(R.hiccup_filter));
				}
				// Image and stored value switch to the opposite state, so a second click returns
				// to the start.
				boolean state2 = !state;
				label.setData(KS.VALUE, state2);
				markDirty();
				if (listener != null) {
					Event event = new Event();
					// The listener receives the new state in event.doit.
					event.doit = state2;
					listener.handleEvent(event);
				}
			}
		});

		// 游标效果
		label.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				Label label = (Label) e.widget;
				Object obState = label.getData(KS.VALUE);
				if (obState == null) {
					obState = "";
				}
				boolean state = KSUtil.isTrue(obState.toString());// 状态
				if (state) {
					label.setImage(swtResources.getImage(R.hiccup_filterEnter));
				} else {
					label.setImage(swtResources.getImage(R.hiccup_enter));
				}
			}

			@Override
			public void mouseExit(MouseEvent e) {
				Label label = (Label) e.widget;
				Object obState = label.getData(KS.VALUE);
				if (obState == null) {
					obState = "";
				}
				boolean state = KSUtil.isTrue(obState.toString());// 状态
				if (state) {// 选中icon
					label.setImage(swtResources.getImage(R.hiccup_filter));
				} else {// 取消icon
					label.setImage(swtResources.getImage(R.hiccup_gray));
				}
			}
		});
		return label;
	}

	/**
	 * 设置开关标签的状态
	 * 
	 * @param label
	 * @param choose
	 *            false :gray true:color
	 */
	public void setHiccupState(Label label, boolean choose) {
		if (label == null ) {
			return;
		}
		label.setData(KS.VALUE, choose);
		if (choose) {
			label.setImage(swtResources.getImage(R.hiccup_filter));
		} else {
			label.setImage(swtResources.getImage(R.hiccup_gray));
		}
	}

	protected boolean getHiccupState(Label label) {
		// Unboxing fails with NullPointerException if no value is stored, and the cast fails if
		// the value is not a Boolean.
		return (Boolean) label.getData(KS.VALUE);
	}


	/**
	 * 创建富文本
	 */
	protected HtmlEditor createHtmlEditor(Composite rowComposite) {
		// Delegates with SWT.NONE.
		return createHtmlEditorAt(rowComposite, SWT.NONE);
	}

	protected HtmlEditor createHtmlEditorAt(Composite rowComposite, int alignment) {
		// A fixed 520×210 container spans three parent grid columns with a 15-pixel left margin.
		Composite mainComposite = new Composite(rowComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginLeft = 15;
		gridLayout.marginHeight = 0;
		mainComposite.setLayout(gridLayout);
		GridData gridData = new GridData();
		gridData.widthHint = 520;
		gridData.heightHint = 210;
		gridData.horizontalSpan = 3;
		mainComposite.setLayoutData(gridData);

		// Both editor callbacks set the panel's dirty flag, so content and title changes count as
		// unsaved edits.
		HtmlEditor htmlEditor = new HtmlEditor(mainComposite) {
			@Override
			public void onContentSet() {
				ClientPanel2015.this.setDirty(true);
			}

			@Override
			public void onTitleChanged() {
				markDirty();
			}
		};

		htmlEditor.setModifyListenerEnabled(true);

		return htmlEditor;
	}

}
