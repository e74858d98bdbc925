/*
 * Edits the mini chat-window settings of the selected code item in a dialog with two tabs: display
 * settings beside a painted or image preview, and advanced settings holding per-language ad text,
 * FAQ entries and two card tabs. initData clones the item's Gc2BasicCfgForm into cloneCfgForm and
 * fills the controls. Edits live in that clone, in commWords and in the dirExParams maps.
 * saveOrUpate collects the controls and submits the dir properties, the config-window form and
 * every language map. It copies values back into the base form only in the server callback. Tab
 * bodies are built on first selection, so several fields stay null until then.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.constant.GcConstant;
import cn.jalsavel.cs.setup.ImageViewer;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.ktable.ContentForm;
import cn.jalsavel.frame.ktable.KSTable;
import cn.jalsavel.frame.ktable.KSTableClickListener;
import cn.jalsavel.frame.ktable.KSTableModel;
import cn.jalsavel.frame.ktable.KsTableColumn;
import cn.jalsavel.frame.ktable.KsTableItem;
import cn.jalsavel.frame.ktable.KsTableItemCell;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.dialoglist.KSFellowList;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.generalmanage.GmChatWinSkinForm;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2CodeCommWordForm;
import cn.jalsavel.web.form.generatecode2.Gc2CodeConfigWinForm;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class GenerateCodeDirectDialog extends GenerateCodePopup implements SetData {

	private StackLayout tabStack;
	private ImageViewer previewViewer2;
	private CLabel showSetTab;// 显示设置
	private CLabel advSetTab;// 高级设置
	/**
	 * Filled by the skin strip's paint listener with the drawn swatch rectangles and cleared at
	 * the start of each paint, so the mouse handlers always test against the last painted layout;
	 * Rectangle compares by value, so two swatches with equal bounds would share one entry.
	 */
	private ConcurrentHashMap<Rectangle, GmChatWinSkinForm> skinRects;// 记录皮肤的区域
	private Composite renderPanel;
	private Composite directPanel;// 右侧迷你框预览
	private HtmlEditor adEditor;// 广告内容
	private StackLayout tagStack;
	private Composite tagContainer;
	private Composite rightAdPanel;// 广告内容容器
	private Label adTitleLabel;// 广告名称
	private Label adTipLabel;// 广告提示
	/**
	 * Hit areas of the three painted tabs, recomputed on every paint of the tab strip and read by
	 * its mouse handlers; they are null until the strip has been painted once.
	 */
	private Rectangle commonRect;// 常见问题区域
	/**
	 * State codes of the painted tabs: drawTabLabel fills a tab's background only when its code is
	 * even. A click first resets all three to odd values (1, 3, 5) and then gives the clicked tab
	 * an even one (0, 2 or 4), so one tab is highlighted; at start only the FAQ tab is.
	 */
	private int commonTab = 0;
	private Rectangle fellowRect;
	private int fellowTab = 3;
	private Rectangle customRect;
	private int customTab = 5;
	private Composite commonPanel;
	private Composite fellowPanel; //第一个标签的内容容器
	private Composite recentPanel; //第二个标签的内容容器
	private Text cardName2Text;//第二个标签的名片名称文本框
	private HtmlEditor cardContent2Editor;//第二个标签的名片内容编辑器
	private Text cardName1Text;//第一个标签的名片名称文本框
	private HtmlEditor cardContent1Editor;//第一个标签的名片内容编辑器
	private KSTable faqTable;
	protected KSTableModel faqModel;
	/**
	 * FAQ entries of the language currently loaded, rendered by refreshFaqTable in list order.
	 * saveAndLoadLanguage serializes it into the current language map and then sets it to null, so
	 * code that adds to it must recreate it first, as the add button does.
	 */
	private List<Gc2CodeCommWordForm> commWords = new ArrayList<Gc2CodeCommWordForm>();
	private KSArrowBtn addFaqBtn;// 添加常见问题按钮
	/**
	 * Codes used by resetTabSelection and the tab click handler: 3 and 5 are the odd unselected
	 * codes of the card tabs and 4 is the even selected code of the custom tab; refreshFaqTable
	 * also passes 4 as the add button's disabled state.
	 */
	private int tabDefault3 = 3;// 标签位置
	private int tabDefault4 = 4;// 标签位置
	private int tabDefault5 = 5;
	private CLabel selectedTab;// 当前选择的标签
	private Composite skinPanel;
	private Text widthText;
	private Text heightText;
	private Composite sizePanel;
	private Composite dialogPanel;
	private Button mandatoryBtn;
	private Button windowStyleBtn;
	private Composite windowStylePanel;// 窗口样式面板
	private Button standardTypeBtn;// 窗口样式类型
	private Label themeColorLabel;// 主题色
	private String avatarUrl;
	private Button rightBottomBtn;// 页面右下角
	/**
	 * Skin sign highlighted in the skin strip; a click on a swatch changes it only here, and
	 * saveOrUpate writes it into cloneCfgForm.
	 */
	private String dirSkinSign;// 皮肤编号
	private List<GmChatWinSkinForm> skinForms;// 皮肤列表
	/**
	 * Working copy the dialog edits, made in initData by cloning baseCfgForm; when cloning throws,
	 * it is the same object as baseCfgForm.
	 */
	private Gc2BasicCfgForm cloneCfgForm;// 当前的备份

	/**
	 * Per-language maps returned asynchronously by queryDirChatAds, read through the keys
	 * languageType, dirAdMsg and commWord; null until that reply arrives, and submitted as a whole
	 * on save.
	 */
	private List<Map<String, Object>> dirExParams;// 所有语言的迷你框扩展属性
	/**
	 * The element of dirExParams for the language shown now; edits are written into this same map
	 * object, which is how they end up in dirExParams.
	 */
	private Map<String, Object> currentLangMap;// 当前选择的语言扩展属性

	/**
	 * Form stored on the selected code item under data key "value"; it receives the saved values
	 * only after the server call succeeds.
	 */
	private Gc2BasicCfgForm baseCfgForm;// 基础配置
	private KsTableItem selectedFaqItem;
	private KSTableClickListener faqClickListener;  // 常见问题表格操作的监听器
	public GenerateCodeDirectDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.code_directdialog);
		shell.setSize(940, 720);
		languageSelectable = true;
	}

	/** 填入内容 */
	@Override
	public void fillContent(Composite parent) {
		setCompactTitle(Messages.code_directdialog);
		createTitleBar(parent);
		// Created only once, so a repeated fillContent keeps the existing map instance.
		if (skinRects == null) {
			skinRects = new ConcurrentHashMap<Rectangle, GmChatWinSkinForm>();
		}
		Composite tabPanel = new Composite(parent, SWT.NONE);
		Image backImg = swtResources.getImage(R.code_buttonback);
		tabPanel.setBackgroundImage(backImg);
		tabPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// The strip is exactly as tall as its background image, so the image does not repeat
		// vertically.
		gd.heightHint = backImg.getBounds().height;
		tabPanel.setLayoutData(gd);

		GridLayout gl = frameUtil.createGridLayout(4);
		gl.marginLeft = 15;
		gl.marginTop = 6;
		gl.horizontalSpacing = 8;
		tabPanel.setLayout(gl);
		// Each tab label owns one fill panel inside stackPanel, and this layout shows only the
		// selected one.
		tabStack = new StackLayout();
		Composite stackPanel = new Composite(parent, SWT.NONE);
		stackPanel.setLayout(tabStack);
		GridData gd2 = new GridData(GridData.FILL_BOTH);
		stackPanel.setLayoutData(gd2);
		showSetTab = createTabLabel(tabPanel, Messages.bar_showset, stackPanel);
		advSetTab = createTabLabel(tabPanel, Messages.phone_advset, stackPanel);
		advSetTab.setForeground(swtResources.getColor(R.color_white));
		// Selecting the display tab builds the settings panel, which creates skinPanel,
		// standardTypeBtn, widthText and the other controls that initControls and initData use
		// without null checks, so this call must come first. The later selectTab in initControls
		// returns at once because this tab is already selected.
		selectTab(showSetTab);
		initControls();
	}

	/** 创建右侧迷你框的预览容器 */
	private void createDirectPanel(Composite parent) {
		KsEnableVisiblePanel contentPanel = new KsEnableVisiblePanel(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		contentPanel.setLayoutData(gd);
		GridLayout gl = frameUtil.createGridLayout(3);
		contentPanel.setLayout(gl);
		// 创建设置面板
		createSettingPanel(contentPanel);

		GridData gd2 = new GridData(GridData.FILL_VERTICAL);
		gd2.widthHint = 2;
		Label splitLabel = projectGuiUtil.createLabel(contentPanel);
		splitLabel.setLayoutData(gd2);

		directPanel = new Composite(contentPanel, SWT.NONE);
		GridData gd3 = new GridData(GridData.FILL_VERTICAL);
		gd3.widthHint = 470;
		directPanel.setBackground(swtResources.getColor(R.color_white));
		directPanel.setLayoutData(gd3);
		directPanel.setVisible(false);
		// Builds the image-based preview as the alternative to directPanel; the window-type radio
		// listener in initControls shows one of the two. Element 0 of the returned array is the
		// ImageViewer that showPreview fills with a skin's preview image.
		Composite[] createScrollPanel = createScrollPanel(contentPanel, Messages.code_directrendering, 410);
		previewViewer2 = (ImageViewer) createScrollPanel[0];// 预览区域
		renderPanel = createScrollPanel[1];
		// Added after createSettingPanel has run, so standardTypeBtn and themeColorLabel, which
		// the paint code reads, already exist.
		addPreviewPaintListener(directPanel);
	}

	private void addPreviewPaintListener(final Composite target) {
		// The code id is read once when the listener is added and reused for every repaint's
		// avatar request.
		final Integer codeId = getCodeCtrl().getCurrentCustomer().getBaseCompId();
		target.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Composite t = (Composite) e.widget;
				// The standard type draws the wide window, otherwise the compact mini window; the
				// type radio, the color picker and the avatar callback all trigger a redraw of
				// this panel.
				if(standardTypeBtn.getSelection()){
					drawStandardWindow(gc, t, codeId);
				}else{
					drawMiniWindow(gc,t,codeId);
				}
			}
		});
	}

	/**
	 * Paints a static mock-up of the mini window over the invite_mini background: positions are
	 * fixed pixel offsets into that image, and only the theme color and avatar follow the
	 * settings. The theme color, taken from themeColorLabel's background, fills the header bar,
	 * the info strip, the question bubble and the send button.
	 */
	private void drawMiniWindow(GC gc, final Composite target, Integer codeId) {
		int left = 0;
		int top = 0;
		gc.drawImage(swtResources.getImage(R.invite_mini), left, top);// 弹框主体
		// 画大标题
		left = 18;
		top = 46;
		gc.setForeground(swtResources.getColor(SKINR.system_frame));
		Color oldCol = gc.getForeground();
		gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		gc.setBackground(themeColorLabel.getBackground());
		gc.fillRoundRectangle(left, top, 264, 34, 5, 5);
		Image zxh = swtResources.getImage(R.invite_news);
		Rectangle zxh_rect = zxh.getBounds();
		left += 10;
		// Vertically centers the icon inside the 34-pixel header that starts near y 48: an icon 16
		// pixels high lands at (34-16)/2+48 = 57.
		gc.drawImage(zxh, left, (34 - zxh_rect.height) / 2 + 48);
		left += zxh_rect.width + 5;
		String bigTitle = "正在与客服A 聊天";
		// Same centering for the title text, one pixel higher; with a text height of 17 it is
		// drawn at y (34-17)/2+47 = 55.
		gc.drawString(bigTitle, left, (34 - gc.textExtent(bigTitle).y) / 2 + 47, true);
		Image closeImg = swtResources.getImage(R.invite_cmin);
		Rectangle closeRect = closeImg.getBounds();
		// Right-aligns the close icon so its right edge sits at x 275, centered in the header like
		// the icon above.
		left = 275 - closeRect.width;
		top = (34 - closeRect.height) / 2 + 48;
		gc.drawImage(closeImg, left, top);
		// 画信息
		top += 70;
		// The info strip starts 70 pixels below the close icon's top, so its position follows that
		// icon's height: a 14-pixel icon sits at 58, giving a strip at y 128.
		left = 19;
		gc.fillRectangle(left, top, 312, 50);
		gc.setForeground(swtResources.getColor(R.color_white));
		gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		gc.setForeground(swtResources.getColor(R.color_white));
		Rectangle dr = null;
		swtResources.getImage(R.invite_news);
		int offset = 30;
		int oldTop = top;
		// 画客服头像
		Image avatarImg = frameUtil.getDownloadedImage(avatarUrl, codeId, 34, 34, 0L, new KsCommCommandImpl(this) {
			@Override
			public void execute(Object object) {
				if (target != null && !target.isDisposed()) {
					target.redraw();
				}
			}
		});
		// The avatar is requested at 34×34 and its callback redraws the preview only while the
		// target exists. A null or disposed image falls back to the bundled default icon, and the
		// rounded frame below is drawn only around a real avatar.
		boolean avatarLoaded = true;
		if (avatarImg == null || avatarImg.isDisposed()) {
			avatarLoaded = false;
			avatarImg = swtResources.getImage(R.invite_normicon);
		}
		dr = avatarImg.getBounds();
		left = offset;
		// Centers the avatar in a 52-pixel band from the strip top: a 34-pixel image gets
		// (52-34)/2 = 9 pixels above it.
		top = (52 - dr.height) / 2 + oldTop;
		gc.drawImage(avatarImg, left, top);
		// 头像外框
		if (avatarLoaded) {
			gc.drawRoundRectangle(left - 1, top - 1, dr.width + 1, dr.height + 1, 3, 3);
		}
		// 画客服名称
		gc.setFont(swtResources.getFont("微软雅黑", FontResources.f11, SWT.NONE));
		top = oldTop;
		String serviceName = "客服A";
		Point m = gc.textExtent(serviceName);
		left = offset + dr.width + 8;
		gc.drawString(serviceName, left, top + (50 - m.y) / 2, true);
		// 画最小化按钮
		Image minImg = swtResources.getImage(R.invite_min);
		Rectangle minRect = minImg.getBounds();
		// Right-aligns the minimize icon at x 322 and centers it in the 50-pixel strip.
		gc.drawImage(minImg, 322 - minRect.width, top + (50 - minRect.height) / 2);
		// 画问题气泡
		gc.setForeground(themeColorLabel.getBackground());
		int x = 180;
		int y = 305;
		int w = 137;
		int h = 35;
		// The bubble is filled and outlined in the theme color; the outline is one pixel smaller
		// because drawRoundRectangle covers width+1 by height+1 pixels.
		gc.fillRoundRectangle(x, y, w, h, 6, 6);
		gc.drawRoundRectangle(x, y, w - 1, h - 1, 6, 6);
		x += w;
		y += 7;
		// These nine one-pixel rows form the bubble's tail pointing right from x 317 (180+137):
		// row lengths grow 0, 1, 2, 3, 4 and shrink back to 0 over rows y 312 to 320.
		gc.drawLine(x, y, x, y);
		gc.drawLine(x, y + 1, x + 1, y + 1);
		gc.drawLine(x, y + 2, x + 2, y + 2);
		gc.drawLine(x, y + 3, x + 3, y + 3);
		gc.drawLine(x, y + 4, x + 4, y + 4);
		gc.drawLine(x, y + 5, x + 3, y + 5);
		gc.drawLine(x, y + 6, x + 2, y + 6);
		gc.drawLine(x, y + 7, x + 1, y + 7);
		gc.drawLine(x, y + 8, x, y + 8);
		gc.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
		gc.setForeground(swtResources.getColor(R.color_white));
		String giventTitle = "可以直接打电话吗？";
		// Centers the question text within the 35-pixel bubble height.
		int yy = (h - gc.textExtent(giventTitle).y) / 2;
		gc.drawString(giventTitle, 188, 305 + yy, true);
		// 画转人工
		x = 278;
		y = 430;
		gc.setForeground(themeColorLabel.getBackground());
		gc.drawString("转人工", x, y, true);
		// 画发送消息按钮
		x = 265;
		y = 491;
		// Send button: filled, then outlined one pixel smaller by the same rule as the bubble,
		// with its label drawn in white on top.
		gc.fillRoundRectangle(x, y, 55, 25, 6, 6);
		gc.drawRoundRectangle(x, y, 54, 24, 6, 6);
		x = 278;
		y += 2;
		gc.setForeground(swtResources.getColor(R.color_white));
		gc.drawString("发 送", x, y, true);
		// 还原颜色
		gc.setForeground(oldCol);
		gc.setForeground(oldCol);
	}

	/**
	 * Paints the wider standard-window mock-up over invite_normbg with the same parts as the mini
	 * version at other offsets: a 270×36 header at (16,44), an info strip 440 wide and 51 high at
	 * y 125 (oldH), and a 440×370 frame from there. ow and oh are the question bubble's width and
	 * height.
	 */
	private void drawStandardWindow(GC gc, final Composite target, Integer codeId) {
		int left = 0;
		int top = 0;
		int ow = 105;
		int oh = 22;
		int oldH = 125;
		gc.drawImage(swtResources.getImage(R.invite_normbg), left, top + 1);// 弹框主体
		// 画大标题
		Color oldCol = gc.getForeground();
		gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		gc.setBackground(themeColorLabel.getBackground());
		left += 16;
		gc.fillRoundRectangle(left, top + 44, 270, 36, 5, 5);
		// The strip is filled with the theme color before the frame color is set, so only the
		// outlines use system_frame.
		gc.fillRectangle(left, top + oldH, 440, 51);
		gc.setForeground(swtResources.getColor(SKINR.system_frame));
		gc.drawRoundRectangle(left, top + 44, 270, 36, 5, 5);
		gc.drawRectangle(left, top + oldH, 440, 370);
		gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		gc.setForeground(swtResources.getColor(R.color_white));
		Image zxh = swtResources.getImage(R.invite_news);
		Rectangle zxh_rect = zxh.getBounds();
		left += 10;
		// Centers the icon in the 36-pixel header starting at y 44; a 16-pixel icon is drawn at y
		// 54.
		gc.drawImage(zxh, left, (36 - zxh_rect.height) / 2 + 44);
		left += zxh_rect.width + 5;
		String bigTitle = "正在与客服A 聊天";
		gc.drawString(bigTitle, left, (36 - gc.textExtent(bigTitle).y) / 2 + 43, true);
		Image closeImg = swtResources.getImage(R.invite_cmin);
		Rectangle closeRect = closeImg.getBounds();
		gc.drawImage(closeImg, 280 - closeRect.width, (36 - closeRect.height) / 2 + 44);
		// 画信息
		Rectangle dr = null;
		int offset = 29;
		// 画客服头像
		Image avatarImg = frameUtil.getDownloadedImage(avatarUrl, codeId, 34, 34, 0L, new KsCommCommandImpl(this) {
			@Override
			public void execute(Object object) {
				target.redraw();
			}
		});
		// Same fallback as the mini preview: the default icon without a frame when no usable
		// avatar image is returned.
		boolean avatarLoaded = true;
		if (avatarImg == null || avatarImg.isDisposed()) {
			avatarLoaded = false;
			avatarImg = swtResources.getImage(R.invite_normicon);
		}
		dr = avatarImg.getBounds();
		left = offset;
		// Offset inside the 51-pixel strip plus one pixel: a 34-pixel avatar gets (51-34)/2+1 = 9
		// and is drawn at y 125+9 = 134.
		top = (51 - dr.height) / 2 + 1;
		gc.drawImage(avatarImg, left, oldH + top);
		// 头像外框
		if (avatarLoaded) {
			gc.drawRoundRectangle(left - 1, oldH + top - 1, dr.width + 1, dr.height + 1, 3, 3);
		}
		// 画客服名称
		String serviceName = "客服A";
		Point m = gc.textExtent(serviceName);
		left = offset + dr.width + 5;
		gc.drawString(serviceName, left, oldH + (51 - m.y) / 2, true);
		// 画最小化按钮
		Image minImg = swtResources.getImage(R.invite_min);
		Rectangle minRect = minImg.getBounds();
		// Places the minimize icon with its right edge at x 450, centered vertically in the strip.
		gc.drawImage(minImg, 450 - minRect.width, oldH + (51 - minRect.height) / 2);
		// 画问题气泡
		gc.setForeground(themeColorLabel.getBackground());
		int x = 190;
		int y = 257;
		int w = ow;
		int h = oh;
		gc.fillRoundRectangle(x, y, w, h, 6, 6);
		gc.drawRoundRectangle(x, y, w - 1, h - 1, 6, 6);
		// The tail starts at the bubble's right edge, x 190+105 = 295, and is drawn row by row as
		// in the mini window.
		x += w;
		y += 7;
		gc.drawLine(x, y, x, y);
		gc.drawLine(x, y + 1, x + 1, y + 1);
		gc.drawLine(x, y + 2, x + 2, y + 2);
		gc.drawLine(x, y + 3, x + 3, y + 3);
		gc.drawLine(x, y + 4, x + 4, y + 4);
		gc.drawLine(x, y + 5, x + 3, y + 5);
		gc.drawLine(x, y + 6, x + 2, y + 6);
		gc.drawLine(x, y + 7, x + 1, y + 7);
		gc.drawLine(x, y + 8, x, y + 8);
		gc.setFont(swtResources.getFont("微软雅黑", FontResources.f8, SWT.NONE));
		gc.setForeground(swtResources.getColor(R.color_white));
		String giventTitle = "可以直接打电话？";
		int yy = (h - gc.textExtent(giventTitle).y) / 2;
		gc.drawString(giventTitle, 200, 257 + yy, true);
		// 画转人工
		x = 260;
		y = 410;
		gc.setForeground(themeColorLabel.getBackground());
		gc.drawString("转人工", x, y, true);
		// 画发送消息按钮
		x = 248;
		y = 468;
		gc.fillRoundRectangle(x, y, 48, 20, 6, 6);
		gc.drawRoundRectangle(x, y, 47, 19, 6, 6);
		x = 260;
		y += 2;
		gc.setForeground(swtResources.getColor(R.color_white));
		gc.drawString("发 送", x, y, true);
		// 还原颜色
		gc.setForeground(oldCol);
	}

	
	/** 创建高级设置容器 */
	private void createAdPanel(Composite parent) {
		GridLayout gl = frameUtil.createGridLayout(1);
		gl.marginTop = 10;
		gl.marginLeft = 10;
		gl.marginRight = 200;
		gl.marginBottom = 10;
		// Lays out the advanced tab's fill panel as one column with a 200-pixel right margin and a
		// white background inherited by every child. The first child is the ad editor, whose
		// content saveAndLoadLanguage swaps per language under dirAdMsg; its content and title
		// changes mark the dialog modified.
		parent.setLayout(gl);
		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		parent.setBackground(swtResources.getColor(R.color_white));
		parent.setBackgroundMode(SWT.INHERIT_FORCE);
		// 迷你框下的欢迎编辑框
		adEditor = new HtmlEditor(parent, SWT.BORDER) {

			@Override
			public void onContentSet() {
				GenerateCodeDirectDialog.this.setModified(true);
			}

			@Override
			public void onTitleChanged() {
				GenerateCodeDirectDialog.this.markModified();
			}
		};
		adEditor.setModifyListenerEnabled(true);
		// *********************创建右侧广告内容区域**************************
		adTitleLabel = projectGuiUtil.createLabel(parent, SWT.NONE, "右侧广告");
		adTitleLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.BOLD));
		GridData gd3 = new GridData(GridData.FILL_HORIZONTAL);
		gd3.verticalIndent = 10;
		adTitleLabel.setLayoutData(gd3);
		adTipLabel = projectGuiUtil.createLabel(parent, "内容与标签名称有一个为空，则相应选项卡不显示", null, R.color_gray67);
		adTipLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
		rightAdPanel = new Composite(parent, SWT.BORDER);
		GridData gd4 = new GridData(GridData.FILL_HORIZONTAL);
		gd4.heightHint = 220;
		rightAdPanel.setLayoutData(gd4);
		GridLayout gl3 = frameUtil.createGridLayout(1);
		rightAdPanel.setLayout(gl3);
		Composite tagTitleContainer = new Composite(rightAdPanel, SWT.NONE);
		GridData tagTitleData = new GridData(GridData.FILL_HORIZONTAL);
		Image tagTitleImage = swtResources.getImage(SKINR.message_mBack);
		tagTitleData.heightHint = tagTitleImage.getBounds().height;
		tagTitleContainer.setLayoutData(tagTitleData);
		tagTitleContainer.setBackgroundImage(tagTitleImage);
		// The tag container stacks the three tab bodies; selectTab(Class) creates each body on
		// first use and makes it the top control.
		tagStack = new StackLayout();
		tagContainer = new Composite(rightAdPanel, SWT.NONE);
		GridData tagData = new GridData(GridData.FILL_BOTH);
		tagContainer.setLayoutData(tagData);
		tagContainer.setLayout(tagStack);
		// 标签
		selectTab(Composite.class);
		// The FAQ body has just been built and shown, matching the FAQ tab's initial highlight.
		// The right ad area is visible only for the standard window type; this panel can be built
		// long after the type radio was set, so it is synced here, and standardTypeBtn's listener
		// keeps it in sync afterwards.
		if (standardTypeBtn != null) {
			boolean show = standardTypeBtn.getSelection();
			if (adTitleLabel != null) {
				adTitleLabel.setVisible(show);
			}
			if (adTipLabel != null) {
				adTipLabel.setVisible(show);
			}
			if (rightAdPanel != null) {
				rightAdPanel.setVisible(show);
			}
		}
		addTabListeners(tagTitleContainer);	
	}

	/**
	 * Paints three tab headers directly on the strip and handles their clicks: the paint listener
	 * records each tab's rectangle, the mouse-down listener uses them to switch the body and
	 * highlight, and the move listener to show the hand cursor.
	 */
	private void addTabListeners(Composite rightTabContainer) {
		rightTabContainer.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				// Hit areas are rebuilt on each paint; each tab starts where the previous tab's
				// returned width ends, beginning at x 5.
				fellowRect = null;
				commonRect = null;
				Composite target = (Composite) e.widget;
				GC gc = e.gc;
				gc.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.BOLD));
				Rectangle clientArea = target.getClientArea();
				Rectangle relative = new Rectangle(5, 0, clientArea.width, clientArea.height);
				commonRect = drawTabLabel(gc, "常见问题", R.message_msgSel, commonTab, -1, relative);
				relative.x += commonRect.width;
				fellowRect = drawTabLabel(gc, "企业名片", R.message_msgSel, fellowTab, -1, relative);
				relative.x += fellowRect.width;
				customRect = drawTabLabel(gc, "自定义", R.message_msgSel, customTab, -1, relative);
				relative.x += customRect.width;
			}

			// Draws one tab bottom-aligned in the strip and returns its hit rectangle. With a
			// title, the width is a third of (strip width − 10), and the image is stretched by
			// drawing its 8-pixel left and right caps and tiling its middle slice. Example: a
			// 430-wide strip and a 40-pixel image give labelWidth 140, middle 124 and slice 24, so
			// five slices plus a 4-pixel rest: 8+120+4+8 = 140. Without a title the image's own
			// size is returned and nothing is drawn.
			private Rectangle drawTabLabel(GC gc, String title, String imgKey, int index, int alignment, Rectangle relative) {
				Image img = swtResources.getImage(imgKey);
				int imgWidth = img.getBounds().width;
				int imgHeight = img.getBounds().height;
				Rectangle result = new Rectangle(relative.x, relative.height - imgHeight, imgWidth, imgHeight);
				if (title != null && !"".equals(title)) {
					Point p = gc.textExtent(title);
					int xTextWidth = p.x;
					int xTextHeight = p.y;
					int y = relative.height - imgHeight + (imgHeight - xTextHeight) / 2;
					int labelWidth = (relative.width - 10) / 3;// 一行显示三个标签
					int realMiddleWidth = labelWidth;
					int labelLeft = result.x;
					int iconCover = 8;// 图标覆盖宽度
					realMiddleWidth = labelWidth - iconCover * 2;
					// 绘制标签
					if (img != null && index % 2 == 0 && alignment < 0) {// 绘制左边
						// Only an even state code gets the background; all three callers pass −1
						// as alignment, so the code alone decides.
						gc.drawImage(img, 0, 0, iconCover, imgHeight, result.x, result.y, iconCover, imgHeight);// 左镜像宽度
						labelLeft += iconCover;
						int left0 = imgWidth - iconCover * 2;// 标签中间部分可复制的宽度
						if (realMiddleWidth > left0) {// 中间镜像
							int number = realMiddleWidth / left0;
							if (number > 0) {
								for (int i = 0; i < number; i++) {
									gc.drawImage(img, iconCover, 0, left0, imgHeight, labelLeft, result.y, left0, imgHeight);
									labelLeft += left0;
								}
							}
							int leftWidth = realMiddleWidth % left0;// 剩下的宽度
							if (leftWidth > 0) {
								gc.drawImage(img, iconCover, 0, leftWidth, imgHeight, labelLeft, result.y, leftWidth, imgHeight);
								labelLeft += leftWidth;
							}
						} else {
							// When the middle is no wider than one slice, a single partial slice
							// covers it.
							gc.drawImage(img, iconCover, 0, realMiddleWidth, imgHeight, labelLeft, result.y, realMiddleWidth, imgHeight);
							labelLeft += realMiddleWidth;
						}
						gc.drawImage(img, imgWidth - iconCover, 0, iconCover, imgHeight, labelLeft, result.y, iconCover, imgHeight);// 右镜像宽度
					}
					if (index == 2) {
						gc.drawString(title, relative.x + (labelWidth - xTextWidth) / 2, y, true);
					} else {
						gc.drawString(title, relative.x + (labelWidth - xTextWidth) / 2, y, true);
					}
					// The returned width is the label width, not the image width, so the next tab
					// starts right after this one.
					result.width = labelWidth;
				}
				return result;
			}
		});
		rightTabContainer.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				Point m = new Point(e.x, e.y);
				Composite c = (Composite) e.widget;
				// Every click first gives all three tabs odd codes, so even a click outside every
				// tab resets them; after the next repaint no tab is highlighted, while the body
				// shown stays the same.
				resetTabSelection(0);
				if (commonRect != null && commonRect.contains(m)) {
					commonTab = 0;
					selectTab(Composite.class);
					c.setFocus();
					c.redraw();
				} else if (fellowRect != null && fellowRect.contains(m)) {
					fellowTab = 2;
					selectTab(KSFellowList.class);
					c.redraw();
				} else if (customRect != null && customRect.contains(m)) {
					customTab = tabDefault4;
					selectTab(KSRecentContact.class);
					c.redraw();
				}
			}
		});
		rightTabContainer.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {
				Point m = new Point(e.x, e.y);
				Composite c = (Composite) e.widget;
				// Shows the hand cursor over any tab rectangle and the default cursor elsewhere.
				if (commonRect != null && commonRect.contains(m)) {
					c.setCursor(swtResources.getCursor(KS.HAND));
				} else if (fellowRect != null && fellowRect.contains(m)) {
					c.setCursor(swtResources.getCursor(KS.HAND));
				} else if (customRect != null && customRect.contains(m)) {
					c.setCursor(swtResources.getCursor(KS.HAND));
				} else {
					c.setCursor(null);
				}
			}
		});
	}

	/**
	 * Uses class tokens only as keys for the three bodies: Composite selects the FAQ body,
	 * KSFellowList the first card, KSRecentContact the second. Each body is created once inside
	 * tagContainer and then reused; card bodies are passed to watchModifications when created. Any
	 * other class leaves the stack unchanged.
	 */
	private void selectTab(Class type) {
		Composite showPanel = null;
		if (Composite.class.equals(type)) {
			if (commonPanel == null) {
				commonPanel = new Composite(tagContainer, SWT.NONE);
				GridLayout gl = frameUtil.createGridLayout(1);
				commonPanel.setLayout(gl);
				createFaqPanel(commonPanel);
			}
			showPanel = commonPanel;
		} else if (KSFellowList.class.equals(type)) {
			if (fellowPanel == null) {
				fellowPanel = new Composite(tagContainer, SWT.NONE);
				fellowPanel.setLayout(new GridLayout(2, false));
				createCardOne(fellowPanel);
				watchModifications(fellowPanel);
			}
			showPanel = fellowPanel;
		} else if (KSRecentContact.class.equals(type)) {
			if (recentPanel == null) {
				recentPanel = new Composite(tagContainer, SWT.NONE);
				recentPanel.setLayout(new GridLayout(2, false));
				createCardTwo(recentPanel);
				watchModifications(recentPanel);
			}
			showPanel = recentPanel;
		}
		if (showPanel != null) {
			tagStack.topControl = showPanel;
			// The stack's parent must be laid out again for the new top control to appear.
			showPanel.getParent().layout();
		}
	}

	/** 自定义标签设置 */
	private void createCardTwo(Composite parent) {
		// Builds the second card body: a name field with placeholder and an HTML editor for its
		// content, prefilled from cloneCfgForm.
		projectGuiUtil.createRightLabel(parent, "标签名称：");
		cardName2Text = projectGuiUtil.createText(parent, SWT.BORDER, "cardName2");
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		cardName2Text.setLayoutData(gd);
		// The placeholder is installed first, so an empty field shows the hint; a saved name below
		// then replaces it and sets KS.VALUE, which the tip listener treats as real content.
		setTipHint(cardName2Text, Messages.code_tagname);

		projectGuiUtil.createRightLabel(parent, "内容：");
		cardContent2Editor = new HtmlEditor(parent, SWT.BORDER) {
			@Override
			public void onContentSet() {
				GenerateCodeDirectDialog.this.setModified(true);
			}

			@Override
			public void onTitleChanged() {
				GenerateCodeDirectDialog.this.markModified();
			}
		};
		cardContent2Editor.setModifyListenerEnabled(true);
		// Card bodies are built only when their tab is clicked, so initData has run by now; the
		// null checks cover an initData that stopped early. An empty saved name keeps the
		// placeholder.
		if (cloneCfgForm != null) {
			Gc2CodeConfigWinForm codeConfigWinForm = cloneCfgForm.getCodeConfigWinForm();
			if (codeConfigWinForm != null) {
				String cardName2 = KSUtil.getString(codeConfigWinForm.getCardName2());
				if (!"".equals(cardName2)) {
					// The 4-character limit matches the one TipFocusListener sets for real names;
					// only the placeholder is allowed 20.
					cardName2Text.setTextLimit(4);
					cardName2Text.setForeground(swtResources.getColor(R.color_black));
					cardName2Text.setText(cardName2);
					cardName2Text.setData(KS.VALUE, cardName2);
				}
				cardContent2Editor.setContent(KSUtil.getString(codeConfigWinForm.getCardContent2()));
			}
		}
	}
	
	/** 企业名片设置-面板一设置 */
	private void createCardOne(Composite parent) {
		projectGuiUtil.createRightLabel(parent, "标签名称：");
		cardName1Text = projectGuiUtil.createText(parent, SWT.BORDER, "cardName1");
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		cardName1Text.setLayoutData(gd);
		// Same placeholder and prefill sequence as createCardTwo, reading cardName1 and
		// cardContent1 from the config-window form.
		setTipHint(cardName1Text, Messages.code_tagname);

		projectGuiUtil.createRightLabel(parent, "内容：");
		cardContent1Editor = new HtmlEditor(parent, SWT.BORDER) {
			@Override
			public void onContentSet() {
				GenerateCodeDirectDialog.this.setModified(true);
			}

			@Override
			public void onTitleChanged() {
				GenerateCodeDirectDialog.this.markModified();
			}
		};
		cardContent1Editor.setContentLength2(4000);
		cardContent1Editor.setModifyListenerEnabled(true);
		if (cloneCfgForm != null) {
			Gc2CodeConfigWinForm codeConfigWinForm = cloneCfgForm.getCodeConfigWinForm();
			if (codeConfigWinForm != null) {
				String cardName1 = KSUtil.getString(codeConfigWinForm.getCardName1());
				if (!"".equals(cardName1)) {
					cardName1Text.setTextLimit(4);
					cardName1Text.setForeground(swtResources.getColor(R.color_black));
					cardName1Text.setText(cardName1);
					cardName1Text.setData(KS.VALUE, cardName1);
				}
				cardContent1Editor.setContent(KSUtil.getString(codeConfigWinForm.getCardContent1()));
			}
		}
	}
	
	/** 创建常见问题容器，显示操作类型-上移、下移、编辑、删除 */
	private void createFaqPanel(Composite parent) {
		// Builds the FAQ body: an add button with its limit hint above a table whose rows
		// refreshFaqTable fills.
		Composite topPanel = new Composite(parent, SWT.NONE);
		GridData tgd = new GridData(GridData.FILL_HORIZONTAL);
		tgd.heightHint = 35;
		topPanel.setLayoutData(tgd);
		GridLayout tgl = new GridLayout(3, false);
		topPanel.setLayout(tgl);
		// 添加问题
		addFaqBtn = new KSArrowBtn(topPanel, SWT.NONE);
		addFaqBtn.setLabel(Messages.base_add);
		addFaqBtn.setHitArea(null);
		addFaqBtn.setForeground(swtResources.getColor(R.color_black));
		// Opens the FAQ editor for a new entry whose indexNo is one past the current count, for
		// example 4 when three entries exist. The list is recreated when null, which happens after
		// saveAndLoadLanguage stored one language and the next had no FAQ value.
		addFaqBtn.initImageWithFrames(R.auto_btn, 5, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// 添加
				int indexNo = 0;
				if (commWords == null) {
					commWords = new ArrayList<Gc2CodeCommWordForm>();
				}
				indexNo = commWords.size() + 1;
				Gc2CodeCommWordForm faqForm = new Gc2CodeCommWordForm();
				faqForm.setCodeId(baseCfgForm.getCodeId());
				faqForm.setIndexNo(indexNo);
				new GenerateCodeFaq(GenerateCodeDirectDialog.this, faqForm).open();
			}
		});
		projectGuiUtil.createLabel(topPanel, "最多可添加8条常见问题", null, R.color_gray67);
		// 表格
		Composite tableContainer = new Composite(parent, SWT.NONE);
		tableContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		tableContainer.setLayout(new FillLayout());
		faqTable = new KSTable(tableContainer, 197376);
		Color tre = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		faqTable.setBackground(tre);
		faqTable.setColorTopBorder(KSTableModel.getRegisteredColor("tableheadtop"));
		faqTable.setColorLeftBorder(tre);
		faqTable.setColorRightBorder(tre);
		faqModel = new KSTableModel();
		faqModel.setCheckboxEnabled(false);
		faqTable.setModel(faqModel);
		// init columns
		List<String> columnKeys = new ArrayList<String>();
		// Column indices start at 1; column 0 is the sequence-number column that refreshFaqTable
		// fills.
		int i = 1;
		int length = 0;
		KsTableColumn column;
		{
			length = 160;
			column = new KsTableColumn(faqTable, SWT.NONE, i, KSUtil.getString("问题"));
			column.setColumnWidth(i++, length);
			columnKeys.add("leaveTime");
		}
		{
			length = 290;
			column = new KsTableColumn(faqTable, SWT.NONE, i, KSUtil.getString("回答"));
			column.setColumnWidth(i++, length);
			columnKeys.add("leaveTime");
		}
		{
			length = 80;
			column = new KsTableColumn(faqTable, SWT.NONE, i, KSUtil.getString("操作"));
			column.setColumnWidth(i++, length);
			columnKeys.add("leaveTime");
		}
		// Three data columns plus that number column give the model 4 columns.
		faqModel.setColumnCount(columnKeys.size() + 1);
		faqModel.setColumnKeys(columnKeys);
	}

	/**
	 * Rebuilds every FAQ row from commWords, first adding the given form if it is new. A form
	 * counts as new when its question id is null or empty; it goes to the head of the list unless
	 * the list already contains it, so a form with an id is only re-rendered. With a null list
	 * only the header row remains.
	 */
	public void refreshFaqTable(Gc2CodeCommWordForm faqForm) {
		int sort = 1;
		if (commWords != null) {
			// 添加
			if (faqForm != null) {
				String qId = faqForm.getQId();
				if (qId == null || "".equals(qId)) {// 新添加
					if (!commWords.contains(faqForm)) {
						commWords.add(0, faqForm);
					}
				}
			}
			int r = 1;
			int c = 0;
			// At 8 or more entries the add button turns gray, gets state 4 and is disabled inside
			// a 200 ms timer; below 8 it is enabled again at once with state 0.
			if (commWords.size() >= 8) {
				Display.getDefault().timerExec(200, new Runnable() {
					@Override
					public void run() {
						addFaqBtn.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_gray6));
						addFaqBtn.setState(tabDefault4);
						addFaqBtn.setEnabled(false);
					}
				});
			}else{
				addFaqBtn.setEnabled(true);
				addFaqBtn.setForeground(swtResources.getColor(R.color_black));
				addFaqBtn.setState(0);
			}
			// One extra row for the header, so row r holds list index r−1; the click listener
			// relies on this when it subtracts 1.
			faqModel.setRowCount(commWords.size() + 1);
			for (Gc2CodeCommWordForm form : commWords) {
				c = 0;
				KsTableItem item = new KsTableItem(faqTable, SWT.NONE);
				faqTable.putItem(r, item);
				// The first cell shows display order (1, 2, 3…), not the entry's indexNo; the form
				// is attached to the row under KS.VALUE so the click listener can find it.
				new KsTableItemCell(item, r, c++, String.valueOf(sort));
				item.setData(KS.VALUE, form);
				new KsTableItemCell(item, r, c++, KSUtil.getString(form.getQTitle()));
				// Answers are shown as plain text converted from their HTML.
				new KsTableItemCell(item, r, c++, HtmlUtil.Html2Text(form.getQContent()));
				// 上移，下移，编辑，删除
				List<ContentForm> operateBtns = new ArrayList<ContentForm>();
				// All four action links share one lazily created listener, which tells them apart
				// by the link text.
				operateBtns.add(new ContentForm(Messages.base_moveup, null, true, getFaqClickListener()));
				operateBtns.add(new ContentForm(Messages.base_movedown, null, true, getFaqClickListener()));
				operateBtns.add(new ContentForm(Messages.base_editor, null, true, getFaqClickListener()));
				operateBtns.add(new ContentForm(Messages.base_del, null, true, getFaqClickListener()));
				new KsTableItemCell(item, r, c++, operateBtns.size() > 0 ? operateBtns : "");
				r++;
				sort++;
			}
		} else {
			faqModel.setRowCount(1);
		}
		faqModel.initialize();
		faqTable.redraw();
	}

	/**
	 * Puts all three painted tabs into their odd, unhighlighted codes 1, 3 and 5.
	 */
	private void resetTabSelection(int reset) {
		commonTab = 1;
		fellowTab = tabDefault3;
		customTab = tabDefault5;
	}

	/**
	 * Creates a top tab sized to the unselected button image; a click calls selectTab(CLabel).
	 * With a stack panel, an empty fill panel is created and stored under data key "name", which
	 * selectTab reads to find what to show.
	 */
	private CLabel createTabLabel(Composite tabPanel, String title, Composite stackPanel) {
		CLabel tab = projectGuiUtil.createCLabel(tabPanel, SWT.CENTER, title);
		GridData gd = new GridData(GridData.FILL, GridData.CENTER, false, true);
		Image bgImage = swtResources.getImage(R.code_buttonnon);
		gd.widthHint = bgImage.getBounds().width;
		gd.heightHint = bgImage.getBounds().height;
		tab.setFont(swtResources.getBoldFont(FontResources.f10));
		tab.setLayoutData(gd);
		tab.setBackground(bgImage);
		tab.addMouseListener(new MouseClickListener() {

			@Override
			public void mouseClick(MouseEvent e) {
				selectTab(tab);
			}
		});
		if (stackPanel != null) {
			Composite fillPanel = new Composite(stackPanel, SWT.NONE);
			fillPanel.setLayout(frameUtil.createGridLayout(1));
			tab.setData("name", fillPanel);
		}
		return tab;
	}

	/**
	 * Swaps the background images of the old and new tab, builds the tab's body the first time its
	 * fill panel has no children, and shows that panel. The display tab gets createDirectPanel;
	 * the advanced tab gets createAdPanel, is passed to watchModifications and loads the current
	 * language's ad text and FAQs right away. Re-selecting the current tab returns at once.
	 */
	private void selectTab(CLabel tab) {
		if (tab == null || tab.equals(selectedTab)) {
			return;
		}
		if (selectedTab != null && !selectedTab.isDisposed()) {
			selectedTab.setBackground(swtResources.getImage(R.code_buttonnon));
			selectedTab.setForeground(swtResources.getColor(R.color_white));
		}
		this.selectedTab = tab;
		tab.setBackground(swtResources.getImage(R.code_buttonsel));
		selectedTab.setForeground(swtResources.getColor(R.color_black));
		Composite fillPanel = (Composite) tab.getData("name");
		Control[] children = fillPanel.getChildren();
		if (children == null || children.length < 1) {
			if (tab == showSetTab) {
				createDirectPanel(fillPanel);
			} else if (tab == advSetTab) {
				createAdPanel(fillPanel);
				watchModifications(fillPanel);
				saveAndLoadLanguage();
			}
		}
		// The language combo is enabled only on the advanced tab, whose content
		// saveAndLoadLanguage swaps per language.
		if (tab == showSetTab && languageCombo != null) {// 语言
			languageCombo.setEnabled(false);
		} else if (tab == advSetTab && languageCombo != null) {
			languageCombo.setEnabled(true);
		}
		tabStack.topControl = fillPanel;
		fillPanel.layout();
		fillPanel.getParent().layout();
	}

	/** 创建迷你框设置面板 */
	private void createSettingPanel(Composite rootPanel) {
		dialogPanel = new KsEnableVisiblePanel(rootPanel, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		dialogPanel.setLayoutData(gd);
		GridLayout gl = new GridLayout(2, false);
		gl.marginLeft = 25;
		dialogPanel.setLayout(gl);
		dialogPanel.setBackground(swtResources.getColor(R.color_blueef));
		dialogPanel.setBackgroundMode(SWT.INHERIT_FORCE);

		Label windowTypeTitleLabel = createSectionHeader(dialogPanel, "迷你框类型");
		GridData tgd = new GridData();
		tgd.horizontalIndent = 5;
		windowTypeTitleLabel.setLayoutData(tgd);
		Composite windowTypeContainer = new Composite(dialogPanel, SWT.NONE);
		GridData wrgd = new GridData(GridData.FILL_HORIZONTAL);
		wrgd.horizontalSpan = 2;
		wrgd.horizontalIndent = 20;
		windowTypeContainer.setLayoutData(wrgd);
		GridLayout wrgl = new GridLayout(2, false);
		wrgl.marginHeight = 0;
		windowTypeContainer.setLayout(wrgl);
		// Window-type radios: value 1 shows the style group and the painted preview, value 2
		// (selected by default) shows the skin and size group with the image preview; the switch
		// happens in the listener added in initControls.
		windowStyleBtn = projectGuiUtil.createButton(windowTypeContainer, SWT.RADIO, Messages.pcwin_window1, null);
		windowStyleBtn.setData(KS.VALUE, Integer.valueOf(1));
		windowStyleBtn.setData(KS.NAME, "winStyle");
		Button miniBtn = projectGuiUtil.createButton(windowTypeContainer, SWT.RADIO, Messages.pcwin_window2, null);
		miniBtn.setData(KS.VALUE, Integer.valueOf(2));
		miniBtn.setSelection(true);
		miniBtn.setData(KS.NAME, "winStyle");

		// 窗口样式
		windowStylePanel = new Composite(dialogPanel, SWT.NONE);
		GridData windgd = new GridData(GridData.FILL_HORIZONTAL);
		windgd.horizontalSpan = 2;
		windowStylePanel.setLayoutData(windgd);
		// Hidden at first to match the default selection of value 2.
		windowStylePanel.setVisible(false);
		GridLayout windowgl = new GridLayout(2, false);
		windowStylePanel.setLayout(windowgl);

		createWindowStyleGroup(windowStylePanel);
		// 样式尺寸面板
		sizePanel = new Composite(dialogPanel, SWT.NONE);
		GridData scgd = new GridData(GridData.FILL_HORIZONTAL);
		scgd.widthHint = 440;
		sizePanel.setLayoutData(scgd);
		GridLayout scgl = new GridLayout(2, false);
		scgl.marginTop = 0;
		sizePanel.setLayout(scgl);
		createSectionHeader(sizePanel, Messages.code_direskin);
		// Swatches are painted rather than built from widgets; double buffering keeps a click's
		// repaint from flickering.
		skinPanel = new Composite(sizePanel, SWT.DOUBLE_BUFFERED);
		GridData skingd = new GridData(GridData.FILL_HORIZONTAL);
		skingd.heightHint = 44;
		skingd.horizontalSpan = 2;
		skingd.horizontalIndent = 20;
		skinPanel.setLayoutData(skingd);
		// 迷你框位置设置项
		createSectionHeader(sizePanel, Messages.code_direposition);
		Control[] cells = createDistanceRow(sizePanel, Messages.code_leveldirection);
		templateCombo = (Combo) cells[0];
		templateCombo.setData("name", "dirHAlign");
		templateCombo.add(Messages.code_align_left);
		templateCombo.add(Messages.code_align_center);
		templateCombo.add(Messages.code_align_right);
		// Each item's index is stored as data under its own string key ("0" → 0, "1" → 1, "2" →
		// 2), the same index-to-data scheme saveAndLoadLanguage reads from languageCombo.
		int k = 0;
		templateCombo.setData(k + "", k++);
		templateCombo.setData(k + "", k++);
		templateCombo.setData(k + "", k++);
		bindComboToText(templateCombo, (Text) cells[1]);
		cells[1].setData("name", "dirHSize");
		Control[] cells2 = createDistanceRow(sizePanel, Messages.code_verticaldirection);
		typeCombo = (Combo) cells2[0];
		typeCombo.setData("name", "dirVAlign");
		typeCombo.add(Messages.code_align_top);
		typeCombo.add(Messages.code_align_center);
		typeCombo.add(Messages.code_align_bottom);
		int types = 0;
		typeCombo.setData(types + "", types++);
		typeCombo.setData(types + "", types++);
		typeCombo.setData(types + "", types++);
		bindComboToText(typeCombo, (Text) cells2[1]);
		cells2[1].setData("name", "dirVSize");
		// 添加尺寸
		createSectionHeader(sizePanel, Messages.code_direszie);
		Text[] inputs = createSizeInputs(sizePanel, Messages.code_chatdir_size, "chatDirWidth", "chatDirHeight");
		widthText = inputs[0];
		heightText = inputs[1];
		// 显示规则
		createSectionHeader(dialogPanel, Messages.code_direiconrule);
		Button shrinkBtn = projectGuiUtil.createButton(dialogPanel, SWT.RADIO);
		shrinkBtn.setText(Messages.code_direshrink);
		GridData shrinkgd = new GridData(GridData.FILL_HORIZONTAL);
		shrinkgd.horizontalSpan = 2;
		shrinkgd.horizontalIndent = 25;
		shrinkBtn.setLayoutData(shrinkgd);
		shrinkBtn.setData("name", "invAutoInviteType");
		shrinkBtn.setData("value", Integer.valueOf(0));

		mandatoryBtn = projectGuiUtil.createButton(dialogPanel, SWT.RADIO);
		mandatoryBtn.setText(Messages.code_diremandatory);
		GridData mandgd = new GridData();
		mandgd.horizontalIndent = 25;
		mandatoryBtn.setLayoutData(mandgd);
		mandatoryBtn.setData("name", "invAutoInviteType");
		mandatoryBtn.setData("value", Integer.valueOf(1));
		// 判断是否开启
		final boolean autoInviteEnabled = checkPurchased(sizePanel, Messages.code_autodialogue, IncrementServices.AF_OC_DIAFORCE.name());
		// The purchase check gates the mandatory option: without the service, mandatoryBtn stays
		// disabled and its listener keeps the auto-invite row disabled whatever the selection.
		mandatoryBtn.setEnabled(autoInviteEnabled);
		// 客服在线时
		final Composite autoInviteRow = new Composite(dialogPanel, SWT.NONE);
		GridData inviteGd = new GridData(GridData.FILL_HORIZONTAL);
		inviteGd.horizontalSpan = 2;
		autoInviteRow.setLayoutData(inviteGd);
		GridLayout inviteLayout = new GridLayout(4, false);
		inviteLayout.marginHeight = 0;
		inviteLayout.marginLeft = 35;
		autoInviteRow.setLayout(inviteLayout);

		// Each timed row yields four cells (check box, seconds field, unit label, suffix) for the
		// four-column row; the check box gets the given key and the returned field is named here.
		Text autoInviteDelayText = createTimedInputRow(autoInviteRow, "客服在线时，打开网页", "后自动展开对话框", "dirAutoInviteEnable", Integer.valueOf(3));
		autoInviteDelayText.setData("name", "dirAutoInviteTime");
		
		final Button autoWhenDialogBtn = projectGuiUtil.createButton(dialogPanel, SWT.CHECK);
		autoWhenDialogBtn.setText(Messages.code_direautowhendia);
		GridData autowhengd = new GridData(GridData.FILL_HORIZONTAL);
		autowhengd.horizontalSpan = 2;
		autowhengd.horizontalIndent = 40;
		autoWhenDialogBtn.setLayoutData(autowhengd);
		autoWhenDialogBtn.setData("name", "dirDisabledWhenDialoged");

		// 弹出设置项
		createSectionHeader(dialogPanel, Messages.code_ejectdire);
		Composite ejectRow = new Composite(dialogPanel, SWT.NONE);
		GridData ejectGd = new GridData(GridData.FILL_HORIZONTAL);
		ejectGd.horizontalSpan = 2;
		ejectGd.horizontalIndent = 25;
		ejectRow.setLayoutData(ejectGd);
		GridLayout ejectLayoutData = new GridLayout(4, false);
		ejectLayoutData.marginHeight = 0;
		ejectRow.setLayout(ejectLayoutData);

		Button ejectBtn = projectGuiUtil.createButton(ejectRow, SWT.CHECK);
		ejectBtn.setText(Messages.code_direfloaticon);
		GridData ejectGrid = new GridData(GridData.FILL_HORIZONTAL);
		ejectGrid.horizontalSpan = 4;
		ejectBtn.setLayoutData(ejectGrid);
		ejectBtn.setData("name", "dirOpenOnClick");

		Text reopenDirText = createTimedInputRow(ejectRow, "收起迷你对话框", "后再次自动展开对话框", "dirAutoOpenAgain", Integer.valueOf(3));
		reopenDirText.setData("name", "dirAutoOpenAgainTime");

		// 监听勾选事件,未勾选，则全部置灰
		mandatoryBtn.addSelectionListener(new SelectionAdapter() {
			// Radio buttons also send Selection when they lose selection, so reading getSelection
			// here disables the row when the shrink option is picked. Every Button, Label and Text
			// in the row follows sel, as does the check box below it; initData raises this event
			// once after filling to apply the loaded state.
			public void widgetSelected(SelectionEvent e) {
				Widget btn = e.widget;
				if (btn instanceof Button) {
					boolean sel = ((Button) btn).getSelection() && autoInviteEnabled;
					autoWhenDialogBtn.setEnabled(sel);
					Control[] children = autoInviteRow.getChildren();
					if (children != null) {
						for (Control ct : children) {
							if (ct instanceof Button) {
								ct.setEnabled(sel);
							} else if (ct instanceof Label) {
								ct.setEnabled(sel);
							} else if (ct instanceof Text) {
								ct.setEnabled(sel);
							}
						}
					}
				}
			}
		});
		// 监听焦点事件，最小显示340*300
		FocusAdapter fl = new FocusAdapter() {
			// Minimums for the chat-window size: a width of 200 becomes 340 when the field loses
			// focus, a height under 300 becomes 300; values above the minimum are left as typed.
			// saveOrUpate checks the same minimums.
			public void focusLost(FocusEvent e) {
				Text text = (Text) e.widget;
				if (widthText.equals(text)) {
					int witdh = NumberUtils.object2int(text.getText());
					Integer wVal = Integer.valueOf(witdh);
					if (wVal < 340) {
						text.setText("340");
					}
				} else if (heightText.equals(text)) {
					Integer wVal = Integer.valueOf(NumberUtils.object2int(heightText.getText()));
					if (wVal < 300) {
						text.setText("300");
					}
				}
			}
		};
		widthText.addFocusListener(fl);
		heightText.addFocusListener(fl);
		watchModifications(dialogPanel);
	}

	private void refreshSettings() {

	}

	/**
	 * Builds the style group shown for window type 1: mini and standard type radios, the theme
	 * color swatch, the corner position with its two margins and the window size with
	 * type-dependent ranges. Controls are tagged with names such as winType, positionType,
	 * marginLeft, marginBottom, layoutWidth and layoutHeight.
	 */
	private void createWindowStyleGroup(Composite rootPanel) {
		// 选择对话框样式
		createSectionHeader(rootPanel, "迷你框样式");
		Composite frameContainer = new Composite(rootPanel, SWT.NONE);
		GridData framegd = new GridData(GridData.FILL_HORIZONTAL);
		framegd.horizontalIndent = 20;
		frameContainer.setLayoutData(framegd);
		frameContainer.setLayout(new GridLayout(2, false));
		Button minBtn = projectGuiUtil.createButton(frameContainer, SWT.RADIO, "迷你型", null);
		minBtn.setData(KS.VALUE, String.valueOf(1));
		minBtn.setData(KS.NAME, "winType");
		standardTypeBtn = projectGuiUtil.createButton(frameContainer, SWT.RADIO, "标准型", null);
		standardTypeBtn.setData(KS.VALUE, String.valueOf(2));
		// Standard is the default type; the preview's paint listener reads this radio to choose
		// which window to draw.
		standardTypeBtn.setSelection(true);
		standardTypeBtn.setData(KS.NAME, "winType");
		// 颜色设置
		createSectionHeader(rootPanel, "颜色设置");
		Composite colorContainer = new Composite(rootPanel, SWT.NONE);
		GridData colorgd = new GridData(GridData.FILL_HORIZONTAL);
		colorgd.horizontalIndent = 20;
		colorContainer.setLayoutData(colorgd);
		colorContainer.setLayout(new GridLayout(4, false));
		projectGuiUtil.createLabel(colorContainer, SWT.NONE, "主题颜色");
		themeColorLabel = projectGuiUtil.createLabel(colorContainer, SWT.CENTER | SWT.BORDER);
		addColorPicker(themeColorLabel);

		// 迷你框位置
		createSectionHeader(rootPanel, "迷你框位置");
		Composite xyContainer = new Composite(rootPanel, SWT.NONE);
		GridData xygd = new GridData(GridData.FILL_HORIZONTAL);
		xygd.horizontalIndent = 20;
		xyContainer.setLayoutData(xygd);
		xyContainer.setLayout(new GridLayout(3, false));
		projectGuiUtil.createLabel(xyContainer, SWT.NONE, "位置：");
		// Position radios carry the string values "1" and "2"; the first margin label follows the
		// right-corner radio.
		Button pageLeftBottomBtn = projectGuiUtil.createButton(xyContainer, SWT.RADIO, "页面左下角", null);
		pageLeftBottomBtn.setData(KS.NAME, "positionType");
		pageLeftBottomBtn.setData(KS.VALUE, String.valueOf(1));
		rightBottomBtn = projectGuiUtil.createButton(xyContainer, SWT.RADIO, "页面右下角", null);
		rightBottomBtn.setData(KS.NAME, "positionType");
		rightBottomBtn.setData(KS.VALUE, String.valueOf(2));

		final int leftDistanceWidth = 50;
		projectGuiUtil.createLabel(xyContainer, SWT.NONE, "边距：");
		Composite boudryLine = new Composite(xyContainer, SWT.NONE);
		GridData bgd = new GridData(GridData.FILL_HORIZONTAL);
		bgd.horizontalSpan = 2;
		boudryLine.setLayoutData(bgd);
		GridLayout bgl = frameUtil.newGridLayout(6, false);
		bgl.horizontalSpacing = 5;
		boudryLine.setLayout(bgl);
		final Label leftDistanceTitle = projectGuiUtil.createLabel(boudryLine, SWT.NONE, "左边距");
		final Text leftDistance = projectGuiUtil.createText(boudryLine, SWT.BORDER, "marginLeft");
		leftDistance.setBackground(swtResources.getColor(R.color_white));
		GridData ld = new GridData();
		ld.widthHint = leftDistanceWidth;
		leftDistance.setLayoutData(ld);
		// An emptied margin field becomes 0 on focus loss, so the field never stays blank.
		leftDistance.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				Text text = (Text) e.widget;
				String tt = text.getText().trim();
				if ("".equals(tt)) {
					text.setText("0");
				}
			}
		});
		SWTUtil.setTextDigitsListener(leftDistance, 3);
		projectGuiUtil.createLabel(boudryLine, SWT.NONE, "像素");

		// Selection also fires when this radio is deselected, so choosing the left corner flips
		// the label back to the left margin; initData raises this event after a short delay to
		// label the loaded value.
		rightBottomBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Widget ele = e.widget;
				if (((Button) ele).getSelection()) {
					leftDistanceTitle.setText("右边距");
				} else {
					leftDistanceTitle.setText("左边距");
				}
			}
		});
		Label topDistance = projectGuiUtil.createLabel(boudryLine, SWT.NONE, "下边距");
		GridData tgd = new GridData();
		tgd.horizontalIndent = 30;
		topDistance.setLayoutData(tgd);
		Text topInput = projectGuiUtil.createText(boudryLine, SWT.BORDER, "marginBottom");
		topInput.setBackground(swtResources.getColor(R.color_white));
		GridData tid = new GridData();
		tid.widthHint = leftDistanceWidth;
		topInput.setLayoutData(tid);
		SWTUtil.setTextDigitsListener(topInput, 3);
		topInput.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				Text text = (Text) e.widget;
				String tt = text.getText().trim();
				if ("".equals(tt)) {
					text.setText("0");
				}
			}
		});
		projectGuiUtil.createLabel(boudryLine, SWT.NONE, "像素");

		// 尺寸
		createSectionHeader(rootPanel, "迷你框尺寸");
		Composite sizeContainer = new Composite(rootPanel, SWT.NONE);
		GridData sgd = new GridData(GridData.FILL_HORIZONTAL);
		sgd.horizontalIndent = 20;
		sizeContainer.setLayoutData(sgd);
		sizeContainer.setLayout(new GridLayout(4, false));
		projectGuiUtil.createLabel(sizeContainer, SWT.NONE, "宽度");
		final Text layoutWidthText = projectGuiUtil.createText(sizeContainer, SWT.BORDER, "layoutWidth");
		layoutWidthText.setBackground(swtResources.getColor(R.color_white));
		GridData wgd = new GridData();
		wgd.widthHint = leftDistanceWidth;
		layoutWidthText.setLayoutData(wgd);
		SWTUtil.setTextDigitsListener(layoutWidthText, 3);
		projectGuiUtil.createLabel(sizeContainer, SWT.NONE, "像素");
		final Label widthRangeLabel = projectGuiUtil.createLabel(sizeContainer, "（设置范围：340~400像素）", null, R.color_gray67);
		projectGuiUtil.createLabel(sizeContainer, SWT.NONE, "高度");
		final Text layoutHeightText = projectGuiUtil.createText(sizeContainer, SWT.BORDER, "layoutHeight");
		GridData hgd = new GridData();
		hgd.widthHint = leftDistanceWidth;
		layoutHeightText.setLayoutData(hgd);
		layoutHeightText.setBackground(swtResources.getColor(R.color_white));
		SWTUtil.setTextDigitsListener(layoutHeightText, 3);
		projectGuiUtil.createLabel(sizeContainer, SWT.NONE, "像素");
		final Label heightRangeLabel = projectGuiUtil.createLabel(sizeContainer, "（设置范围：480~600像素）", null, R.color_gray67);

		// 设置宽度、高度范围
		FocusAdapter fl = new FocusAdapter() {
			// Clamps a size field on focus loss using the ranges of the currently selected type;
			// see clampWidth and clampHeight.
			public void focusLost(FocusEvent e) {
				Text ele = (Text) e.widget;
				if (standardTypeBtn != null) {
					boolean sbtn = standardTypeBtn.getSelection();
					if (layoutWidthText.equals(ele)) {
						clampWidth(ele, sbtn);
					} else if (layoutHeightText.equals(ele)) {
						clampHeight(layoutHeightText, sbtn);
					}
				}
			}
		};
		layoutWidthText.addFocusListener(fl);
		layoutHeightText.addFocusListener(fl);
		if (standardTypeBtn != null) {
			// Switching type shows the right ad area only for the standard type, swaps the range
			// hints, clamps both size fields into the new range, relayouts and repaints the
			// preview and recenters the shell. Example: switching to standard with width 380 sets
			// it to 600.
			standardTypeBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					boolean f = ((Button) e.widget).getSelection();
					if (adTitleLabel != null) {
						adTitleLabel.setVisible(f);
					}
					if (adTipLabel != null) {
						adTipLabel.setVisible(f);
					}
					if (rightAdPanel != null) {
						rightAdPanel.setVisible(f);
					}
					if (adTitleLabel != null) {
						adTitleLabel.getParent().layout();
					}
					if (f) {
						redrawTitleBar();
						widthRangeLabel.setText("（设置范围：600~750像素）");
						heightRangeLabel.setText("（设置范围：450~550像素）");
					} else {
						redrawTitleBar();
						widthRangeLabel.setText("（设置范围：340~400像素）");
						heightRangeLabel.setText("（设置范围：480~600像素）");
					}
					clampWidth(layoutWidthText, f);
					clampHeight(layoutHeightText, f);
					directPanel.getParent().layout();
					if (directPanel != null) {
						directPanel.redraw();
					}
					frameUtil.centerShell(getParentShell());
				}
			});
		}
	}

	/**
	 * Standard type allows 600–750, mini 340–400; out-of-range values snap to the nearer bound,
	 * e.g. 800 → 750 for standard and 300 → 340 for mini. The value is written back even when
	 * unchanged.
	 */
	private void clampWidth(Text widthText, boolean f) {
		int w = NumberUtils.object2int(widthText.getText().trim());
		if (f) {
			if (w < 600) {
				w = 600;
			} else if (w > 750) {
				w = 750;
			}
		} else {
			if (w < 340) {
				w = 340;
			} else if (w > 400) {
				w = 400;
			}
		}
		widthText.setText(String.valueOf(w));
	}

	/**
	 * Standard type allows 450–550, mini 480–600; e.g. 470 becomes 480 for mini but stays 470 for
	 * standard, and 700 becomes 550 or 600.
	 */
	private void clampHeight(Text heightText, boolean f) {
		int w = NumberUtils.object2int(heightText.getText().trim());
		if (f) {
			if (w < 450) {
				w = 450;
			} else if (w > 550) {
				w = 550;
			}
		} else {
			if (w < 480) {
				w = 480;
			} else if (w > 600) {
				w = 600;
			}
		}
		heightText.setText(String.valueOf(w));
	}

	/** 添加颜色选择器 */
	private void addColorPicker(Label pickerLabel) {
		GridData llgd = new GridData(45, 15);
		llgd.verticalAlignment = SWT.CENTER;
		pickerLabel.setLayoutData(llgd);
		pickerLabel.setCursor(swtResources.getCursor(KS.HAND));
		pickerLabel.setData(KS.NAME, "");
		pickerLabel.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent me) {
				try {
					Label src = (Label) me.widget;
					if (src == null) {
						return;
					}
					// The dialog opens at the label's current color; cancelling returns null and
					// changes nothing. A chosen color becomes the label background, which both
					// previews and saveOrUpate read, and its hex string is kept as KS.VALUE.
					ColorDialog colorDlg = new ColorDialog(src.getShell());
					Color bg = src.getBackground();
					RGB rgb = bg.getRGB();
					colorDlg.setRGB(rgb);
					RGB nowRgb = colorDlg.open();
					if (nowRgb != null) {
						String value = SWTResourceManager.rgbTo16Value(nowRgb);
						Color color = swtResources.getColor(nowRgb);
						src.setBackground(color);
						src.setData(KS.VALUE, value);
						markModified();
						if (directPanel != null) {
							directPanel.redraw();
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Builds a width/height row in a 9-column composite, each field given a 4-digit digits
	 * listener, plus a tip label placed in the parent across two columns; returns the two fields,
	 * width first.
	 */
	private Text[] createSizeInputs(Composite parent, String title, String mKey, String hKey) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gl = frameUtil.newGridLayout(9, false);
		gl.horizontalSpacing = 2;
		gl.marginLeft = 25;
		composite.setLayout(gl);
		projectGuiUtil.createLabel(composite, SWT.NONE, Messages.base_width + "：");
		Text width = projectGuiUtil.createText(composite, SWT.BORDER, mKey);
		SWTUtil.setTextDigitsListener(width, 4);
		GridData wgd = new GridData(60, SWT.DEFAULT);
		width.setLayoutData(wgd);
		width.setBackground(swtResources.getColor(R.color_white));
		projectGuiUtil.createLabel(composite, SWT.NONE, "px");

		frameUtil.createSpacer(composite, Integer.valueOf(10));
		projectGuiUtil.createLabel(composite, SWT.NONE, Messages.base_high + "：");
		Text height = projectGuiUtil.createText(composite, SWT.BORDER, hKey);
		GridData hgd = new GridData(60, SWT.DEFAULT);
		height.setLayoutData(hgd);
		SWTUtil.setTextDigitsListener(height, 4);
		height.setBackground(swtResources.getColor(R.color_white));
		projectGuiUtil.createLabel(composite, SWT.NONE, "px");
		Label tipLabel = projectGuiUtil.createLabel(parent, Messages.code_chatdirtip, null, R.color_gray72);
		GridData tgd = new GridData(GridData.FILL_HORIZONTAL);
		tgd.horizontalIndent = 25;
		tgd.horizontalSpan = 2;
		tipLabel.setLayoutData(tgd);
		return new Text[] { width, height };
	}

	/**
	 * Wires listeners that depend on controls built by the first selectTab(showSetTab): skin-strip
	 * painting, cursor and clicks, the language combo and the window-type radio, then loads the
	 * data. It must run after fillContent has selected the display tab.
	 */
	public void initControls() {
		// 导航
		Composite maiPanel = getCodeShell().getSelectedCodeItem();
		if (maiPanel != null) {
			Gc2BasicCfgForm baseForm = (Gc2BasicCfgForm) maiPanel.getData("value");
			if (baseForm != null) {
				// The breadcrumb shows the code name followed by the two fixed section titles.
				updateNavigation(new String[] { baseForm.getCodeName(), Messages.code_guiset, Messages.code_directdialog });
			}
		}
		// **************************皮肤添加**********************************
		skinPanel.addPaintListener(new PaintListener() {
			// Paint state kept in the listener: normal swatches 24×24, the selected one 33×33, 15
			// pixels apart; left stays 0 and top is recomputed for each swatch.
			int left = 0;
			int top = 0;
			int offwid = 15;
			int with = 33;
			int newWith = 24;
			int hi = 24;

			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				if (skinRects != null) {
					// The hit map is rebuilt on every paint, so the mouse handlers always test the
					// rectangles last drawn.
					skinRects.clear();
				}
				Composite parent = (Composite) e.widget;

				Rectangle pr = parent.getClientArea();
				Rectangle leftR = null;
				Image selectImage = swtResources.getImage(R.code_dirslskin);
				Rectangle selectImg = selectImage.getBounds();
				top = (pr.height - 44) / 2;
				int plus = 5;// 起始的x坐标
				// Swatches run left to right from x 5, centered vertically: in the 44-pixel strip
				// a normal swatch starts at y 10 and the selected one at y 5. For three skins with
				// the second selected, x runs 5, 44 (5+24+15), then 92 (44+33+15).
				leftR = new Rectangle(left + plus, top, 0, pr.height);
				Rectangle dr = null;
				if (skinForms != null) {
					dr = null;
					for (GmChatWinSkinForm skin : skinForms) {
						String color = skin.getColor();
						// The skin's hex color string is converted to RGB for its fill.
						gc.setBackground(swtResources.getColor(SWTResourceManager.value16ToRgb(color)));
						String skinSign = skin.getSkinSign();
						if (skinSign.equals(dirSkinSign)) {
							top = (pr.height - with) / 2;
							dr = new Rectangle(leftR.x, top, with, with);
						} else {
							top = (pr.height - hi) / 2;
							dr = new Rectangle(leftR.x, top, newWith, hi);
						}
						gc.fillRoundRectangle(dr.x, dr.y, dr.width, dr.height, 3, 3);
						if (skinSign.equals(dirSkinSign)) {
							int l = 0;
							// The selection marker image is centered on the larger selected
							// swatch.
							gc.drawImage(selectImage, l + leftR.x + (dr.width - selectImg.width) / 2, 0 + (pr.height - selectImg.height) / 2);
						}
						leftR.x += dr.width + offwid;
						skinRects.put(dr, skin);
					}
				}
			}
		});
		skinPanel.addMouseTrackListener(new MouseTrackListener() {
			public void mouseHover(MouseEvent me) {

			}

			public void mouseExit(MouseEvent me) {
				skinPanel.setCursor(null);
			}

			// Enter and move use the same test: the hand cursor appears only over a recorded
			// swatch rectangle.
			public void mouseEnter(MouseEvent me) {
				Point p = new Point(me.x, me.y);
				if (skinRects != null) {
					boolean contains = false;
					Set<Rectangle> keySet = skinRects.keySet();
					for (Rectangle rect : keySet) {
						if (rect == null) {
							continue;
						}
						if (rect.contains(p)) {
							skinPanel.setCursor(swtResources.getCursor(KS.HAND));
							contains = true;
							break;
						}
					}
					if (!contains) {
						skinPanel.setCursor(null);
						return;
					}
				}
			}
		});
		skinPanel.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent me) {
				Point p = new Point(me.x, me.y);
				if (skinRects != null) {
					boolean contains = false;
					Set<Rectangle> keySet = skinRects.keySet();
					for (Rectangle rect : keySet) {
						if (rect == null) {
							continue;
						}
						if (rect.contains(p)) {
							skinPanel.setCursor(swtResources.getCursor(KS.HAND));
							contains = true;
							break;
						}
					}
					if (!contains) {
						skinPanel.setCursor(null);
						return;
					}
				}
			}
		});
		// 点击事件，显示生效选择皮肤 ，未保存
		skinPanel.addMouseListener(new MouseAdapter() {
			// Choosing a swatch changes dirSkinSign and the image preview at once; nothing reaches
			// the forms until saveOrUpate copies dirSkinSign into cloneCfgForm.
			public void mouseUp(MouseEvent me) {
				Point p = new Point(me.x, me.y);
				if (skinRects != null) {
					Set<Rectangle> keySet = skinRects.keySet();
					for (Rectangle rect : keySet) {
						if (rect == null) {
							continue;
						}
						if (rect.contains(p)) {
							GmChatWinSkinForm skin = skinRects.get(rect);
							dirSkinSign = skin.getSkinSign();
							showPreview(skin.getPreviewDirUrl(), previewViewer2);
							skinPanel.redraw();
							break;
						}
					}
					return;
				}
			}
		});
		languageCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Stores the previous language's ad text and FAQs and loads those of the newly
				// selected language; nothing happens while the advanced tab has never been opened.
				saveAndLoadLanguage();
			}
		});
		// 窗口样式
		SelectionAdapter btnSel = new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				Widget btn = e.widget;
				// Only windowStyleBtn has this listener, but Selection also fires on deselection,
				// so picking the other radio runs the else branch and restores the skin and size
				// view.
				if (btn.equals(windowStyleBtn)) {
					if (((Button) btn).getSelection()) {
						directPanel.setVisible(true);
						renderPanel.setVisible(false);
						windowStylePanel.setVisible(true);
						sizePanel.setVisible(false);
					} else {
						renderPanel.setVisible(true);
						directPanel.setVisible(false);
						sizePanel.setVisible(true);
						windowStylePanel.setVisible(false);
					}
					windowStylePanel.getParent().layout();
					directPanel.getParent().layout();
					refreshSettings();
				}
			}
		};
		windowStyleBtn.addSelectionListener(btnSel);
		// Already selected by fillContent, so this returns without changes.
		selectTab(showSetTab);
		initData();// 初始化数据
	}

	/**
	 * Loads the selected code item's form into the controls. When there is no selected item, no
	 * clone or no skins, it shows the same error and stops, leaving the controls unfilled.
	 */
	@Override
	public void initData() {
		try {
			Composite maiPanel = getCodeShell().getSelectedCodeItem();
			if (maiPanel == null) {
				KSPromptDialog.showError(getFrameShell(), Messages.err_gc_noinitdata, true);
				return;
			}
			baseCfgForm = (Gc2BasicCfgForm) maiPanel.getData("value");
			try {
				// Defaults are applied to the base form itself before cloning, so both copies
				// start with them.
				fillDefaults(baseCfgForm);
				// BeanUtils.cloneBean copies properties into a new bean and shares nested objects,
				// so the config-window form is cloned separately; if cloning throws, the dialog
				// edits the base form directly.
				this.cloneCfgForm = (Gc2BasicCfgForm) BeanUtils.cloneBean(baseCfgForm);
				if (baseCfgForm.getCodeConfigWinForm() != null) {
					this.cloneCfgForm.setCodeConfigWinForm((Gc2CodeConfigWinForm) BeanUtils.cloneBean(baseCfgForm.getCodeConfigWinForm()));
				}
			} catch (Exception e) {
				this.cloneCfgForm = baseCfgForm;
			}
			if (this.cloneCfgForm == null) {
				KSPromptDialog.showError(getFrameShell(), Messages.err_gc_noinitdata, true);
				return;
			}
			this.skinForms = getCodeCtrl().loadChatSkins();
			if (skinForms == null || skinForms.size() < 1) {
				KSPromptDialog.showError(getFrameShell(), Messages.err_gc_noinitdata, true);
				return;
			}
			this.widthText.setText(KSUtil.getString(this.cloneCfgForm.getChatDirWidth()));
			this.heightText.setText(KSUtil.getString(this.cloneCfgForm.getChatDirHeight()));
			this.dirSkinSign = this.cloneCfgForm.getDirSkin();
			// Without a saved mini-window skin the chat skin is used.
			if (dirSkinSign == null) {
				dirSkinSign = this.cloneCfgForm.getChatSkin();
			}
			// Control values are looked up by property name in one map: base form properties
			// first, then the config-window form's, which overwrite any with the same name.
			Map<String, Object> formProp = KSUtil.setBean2Map(this.cloneCfgForm);
			Gc2CodeConfigWinForm codeConfigWinForm = baseCfgForm.getCodeConfigWinForm();
			if (codeConfigWinForm != null) {
				formProp.putAll(KSUtil.setBean2Map(codeConfigWinForm));
			}
			frameUtil.fillControls(dialogPanel, formProp);
			if (themeColorLabel != null && codeConfigWinForm != null) {
				themeColorLabel.setBackground(swtResources.getColor(SWTResourceManager.value16ToRgb(codeConfigWinForm.getThemeColor())));
				// Card fields exist here only if their bodies were already built; otherwise they
				// are filled from cloneCfgForm when first created.
				if(cardName2Text!=null){
					cardName2Text.setText(codeConfigWinForm.getCardName2());
				}
				if(cardContent2Editor!=null){
					cardContent2Editor.setContent(codeConfigWinForm.getCardContent2());
				}
				if(cardName1Text!=null){
					cardName1Text.setText(codeConfigWinForm.getCardName1());
				}
				if(cardContent1Editor!=null){
					cardContent1Editor.setContent(codeConfigWinForm.getCardContent1());
				}
			}
			skinPanel.redraw();
			// Shows the image preview of the skin matching dirSkinSign; with no match the preview
			// stays as it was.
			for (GmChatWinSkinForm skinForm : skinForms) {
				if (skinForm.getSkinSign().equals(dirSkinSign)) {
					showPreview(skinForm.getPreviewDirUrl(), previewViewer2);
					break;
				}
			}
			// Raising Selection on these controls runs the listeners added earlier, so enabled
			// states, texts and visible panels match the values just filled.
			SWTUtil.doSwtEvent(this.mandatoryBtn, SWT.Selection);
			if (templateCombo != null) {
				templateCombo.notifyListeners(SWT.Selection, null);
			}
			if (typeCombo != null) {
				typeCombo.notifyListeners(SWT.Selection, null);
			}
			if (windowStyleBtn != null) {
				SWTUtil.doSwtEvent(this.windowStyleBtn, SWT.Selection);
			}
			// Delayed 100 ms: the type radio's listener then applies ad-area visibility, range
			// hints, clamping and recentering, and the corner radio's listener sets the margin
			// label.
			getFrameShell().getDisplay().timerExec(100, new Runnable() {
				@Override
				public void run() {
					if (standardTypeBtn != null) {
						SWTUtil.doSwtEvent(standardTypeBtn, SWT.Selection);
					}
					if (standardTypeBtn != null) {
						SWTUtil.doSwtEvent(rightBottomBtn, SWT.Selection);
					}
				}
			});
			// Started last and answered asynchronously; until the reply arrives dirExParams is
			// null and switching language finds nothing to load.
			loadDirExParams();
		} catch (Exception e) {
			PrintInfoUtil.print(e);
			KSPromptDialog.showException(getFrameShell(), e, true);
		}
	}

	private void loadDirExParams() {
		Integer siteId = baseCfgForm.getSiteId();
		Integer codeId = cloneCfgForm.getCodeId();
		// The site id comes from the base form and the code id from the clone; the reply is stored
		// as the list of per-language maps.
		getCodeCtrl().queryDirChatAds(siteId, codeId, new KsCommCommandImpl(this) {
			@Override
			public void execute(Object resObj) {
				dirExParams = (List<Map<String, Object>>) resObj;
			}
		});
	}
	
	/** 当语言控件选中变化时，保存当前语言对应的界面数据，载入新语言对应的界面数据 */
	private void saveAndLoadLanguage() {
		// adEditor exists only after the advanced tab was opened; before that there is nothing to
		// save or load.
		if (adEditor == null) {
			return;
		}
		// 保存当前数据
		if (currentLangMap != null) {
			// Writes the editor text and the serialized FAQ list into the map of the language
			// shown so far; that map is an element of dirExParams, so the edits travel with it on
			// save. The list is then cleared and set to null so its entries are not carried into
			// the next language.
			String content = adEditor.getContent();
			currentLangMap.put("dirAdMsg", content);
			if (commWords != null) {
				currentLangMap.put("commWord", KSUtil.Object2JSONArray(commWords));
				this.commWords.clear();
				commWords = null;
			}
		}
		// 获取当前语言
		int sel = this.languageCombo.getSelectionIndex();
		// The combo item's data under its index key is the language code compared with each map's
		// languageType.
		Object data = this.languageCombo.getData(String.valueOf(sel));
		String lang = KSUtil.getString(data);
		if (dirExParams != null) {
			for (Map<String, Object> map : dirExParams) {
				String l = KSUtil.getString(map.get("languageType"));
				if (lang.equals(l)) {
					currentLangMap = map;
					Object disObj = map.get("dirAdMsg");
					String displayEditContent = KSUtil.getString(disObj);
					this.adEditor.setContent(displayEditContent);
					// 加载常见问题
					Object commWord = map.get("commWord");
					if (commWord != null && !commWord.equals("null")) {
						// A missing value and the string "null" both skip parsing, leaving
						// commWords as the save step left it; otherwise a fresh list is built.
						commWords = new ArrayList<>();
						// Each JSON object becomes a form with codeId, indexNo, QContent, QTitle
						// and QId, kept in array order.
						JSONArray array = JSONArray.fromObject(commWord);
						Iterator iter = array.iterator();
						while (iter.hasNext()) {
							JSONObject job = (JSONObject) iter.next();
							Gc2CodeCommWordForm form = new Gc2CodeCommWordForm();
							form.setCodeId(NumberUtils.object2Integer(job.get("codeId")));
							form.setIndexNo(NumberUtils.object2Integer(job.get("indexNo")));
							form.setQContent(KSUtil.getString(job.get("QContent")));
							form.setQTitle(KSUtil.getString(job.get("QTitle")));
							form.setQId(KSUtil.getString(job.get("QId")));
							commWords.add(form);
						}
					}
					// The table is rebuilt even when the language has no FAQs. When no language
					// matches, the editor and table stay as they are and currentLangMap keeps
					// referring to the previous language's map.
					refreshFaqTable((Gc2CodeCommWordForm) null);
					break;
				}
			}
		}

	}

	/**
	 * Derives mini-window settings for a form that has none yet, writing them into the given form.
	 */
	private void fillDefaults(Gc2BasicCfgForm baseForm) {
		if (baseForm == null) {
			return;
		}
		Boolean enableDirIcon = baseForm.getEnableDirIcon();
		// An unset icon flag becomes true only when invAutoInviteType is 1.
		if (enableDirIcon == null) {
			int type = KSUtil.getInt(baseForm.getInvAutoInviteType());
			if (1 == type) {
				baseForm.setEnableDirIcon(true);// 显示迷你框小icon
			} else {
				baseForm.setEnableDirIcon(false);
			}
		}
		// 页面展开
		if (baseForm.getDirSkin() == null) {
			// 客服处于在线
			baseForm.setDirAutoInviteEnable(baseForm.getInvDisabledWhenDialoged());
			// A null mini-window skin is taken as never configured, so the invite delay and skin
			// are copied over. The enable flag set just before is then replaced: it is true only
			// for a delay above 1 second, e.g. 3 → true and 1 → false.
			baseForm.setDirAutoInviteTime(baseForm.getInvAutoInviteTime());
			int sec = KSUtil.getInt(baseForm.getDirAutoInviteTime());
			baseForm.setDirAutoInviteEnable(sec > 1);
			// 皮肤
			baseForm.setDirSkin(baseForm.getChatSkin());
		}
	}

	/**
	 * Validates, collects and submits the settings; the dialog closes only from the server
	 * callback.
	 */
	@Override
	public boolean saveOrUpate() {
		// Must run first: it moves the visible language's ad text and FAQs into dirExParams, which
		// is submitted below.
		saveAndLoadLanguage();// 保存迷你框当前语言的扩展属性
		Integer valueOf = KSUtil.getInteger(widthText.getText());// 会出现空值
		Integer hval = KSUtil.getInteger(heightText.getText());
		// Missing size values stop the save with a warning, and so do values below 340×300, the
		// same minimums the focus listener applies.
		if (valueOf == null || hval == null) {
			KSPromptDialog.showWarning(getShell(), KSValidateDialog.notEmptyMessage(Messages.code_direszie));
			return false;
		} else {
			if (valueOf < 340 || hval < 300) {
				KSPromptDialog.showWarning(getShell(), Messages.code_chatdir_sizetip);
				return false;
			}
		}
		boolean isModify = false;
		// Normally set by initData; otherwise re-read from the selected item, or a new empty form
		// when nothing is selected.
		if (baseCfgForm == null) {// 不应该为null
			Composite maiPanel = getCodeShell().getSelectedCodeItem();
			if(maiPanel==null){
				baseCfgForm = new Gc2BasicCfgForm();
			}else{
				baseCfgForm = (Gc2BasicCfgForm) maiPanel.getData("value");
			}
		}
		if (baseCfgForm == null) {// 不应该为null
			return false;
		}
		// 提交的对话框数据
		Map<String, Object> map = new HashMap<String, Object>();
		// Control values from the settings panel are copied into the clone; width, height and skin
		// are then set from their own fields.
		frameUtil.collectValues(dialogPanel, map);
		SWTUtil.map2Bean(map, this.cloneCfgForm);
		this.cloneCfgForm.setChatDirWidth(valueOf);
		cloneCfgForm.setChatDirHeight(hval);
		cloneCfgForm.setDirSkin(dirSkinSign);
		Gc2CodeConfigWinForm codeConfigWinForm = this.cloneCfgForm.getCodeConfigWinForm();
		Map<String, Object> submitBaseCfg = new HashMap<String, Object>();
		final Object[] noArgs = new Object[] {};
		final List<PropertyDescriptor> descriptors = new ArrayList<PropertyDescriptor>();
		// Only Gc2BasicCfgForm properties whose name contains "dir" in any case, plus
		// invAutoInviteType, are submitted and later copied back; chatDirWidth and dirSkin, for
		// example, qualify. The same descriptor list drives the write-back in the callback.
		PropertyDescriptor[] pds = BeanUtilsBean.getInstance().getPropertyUtils().getPropertyDescriptors(Gc2BasicCfgForm.class);
		for (PropertyDescriptor pd : pds) {
			String key = pd.getName();
			if (key.toLowerCase().contains("dir") || key.equals("invAutoInviteType")) {
				descriptors.add(pd);
				Object baseValue = null;
				Method readMethod = pd.getReadMethod();
				try {
					// Each value is read from the clone by reflection; a getter that throws is
					// logged and that name is submitted with null.
					baseValue = readMethod.invoke(cloneCfgForm, noArgs);
					if (!isModify) {// 未更改,继续判断是否更改了
						Object newValue = readMethod.invoke(baseCfgForm, noArgs);
						if (!KSUtil.eq(newValue, baseValue)) {
							isModify = true;
						}
					}
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
				submitBaseCfg.put(pd.getName(), baseValue);
			}
		}
		if (codeConfigWinForm != null) {
			// The config-window form gets the same collected values, the theme color as a hex
			// string from the label, and the card names and contents.
			SWTUtil.map2Bean(map, codeConfigWinForm);
            codeConfigWinForm.setThemeColor(SWTResourceManager.rgbTo16Value(themeColorLabel.getBackground().getRGB()));
            if(this.cardName1Text!=null){
            	String cardName1=this.cardName1Text.getText().trim();
            	// A name still equal to the placeholder text counts as empty.
            	if(Messages.code_tagname.equals(cardName1)){
            		codeConfigWinForm.setCardName1("");
            	}else{
            		codeConfigWinForm.setCardName1(cardName1);
            	}
            }
            if(this.cardContent1Editor!=null){
            	codeConfigWinForm.setCardContent1(cardContent1Editor.getContent());
            }
            if(this.cardName2Text!=null){
            	String cardName2=this.cardName2Text.getText().trim();
            	if(Messages.code_tagname.equals(cardName2)){
            		codeConfigWinForm.setCardName2("");
            	}else{
            		codeConfigWinForm.setCardName2(cardName2);
            	}
            }
            if(this.cardContent2Editor!=null){
            	codeConfigWinForm.setCardContent2(cardContent2Editor.getContent());
            }
            // The whole config-window form is sent as one JSON value under configWin.
            submitBaseCfg.put("configWin", KSUtil.Object2JSON(KSUtil.setBean2Map(codeConfigWinForm)));
		}
		final List<PropertyDescriptor> finalDescrips = descriptors;
		submitBaseCfg.put("action", GcConstant.GcBaseAction.dirSet.toString());
		submitBaseCfg.put("codeId", cloneCfgForm.getCodeId());
		// 多语言的迷你框扩展属性
		submitBaseCfg.put("dirExParams", KSUtil.Object2JSONArray(dirExParams));
		// Every language's map, including the one just updated, goes out as one JSON array
		// alongside the action and code id.
		getCodeCtrl().updateInviteSet(submitBaseCfg, new KsCommCommandImpl(GenerateCodeDirectDialog.this) {
			@Override
			public void execute(Object res) {
				// When cloning failed in initData, the clone is the base form itself and already
				// holds the edits, so copying is skipped. Otherwise the submitted properties and the
				// config-window form are written back to baseCfgForm, and only after the server
				// call succeeded.
				if (baseCfgForm != cloneCfgForm) {// 同步数据到baseForm
					for (PropertyDescriptor pd : finalDescrips) {
						try {
							Method readMethod = pd.getReadMethod();
							Method writeMethod = pd.getWriteMethod();
							Object keyValue = readMethod.invoke(cloneCfgForm, noArgs);
							PrintInfoUtil.print(pd.getName() + ":" + keyValue);
							writeMethod.invoke(baseCfgForm, keyValue);
						} catch (Exception e) {
							PrintInfoUtil.print(e);
						}
					}
					baseCfgForm.setCodeConfigWinForm(cloneCfgForm.getCodeConfigWinForm());
				}
				GenerateCodeDirectDialog.this.close();
			}
		});
		// True means the request was sent; closing and the copy back to the base form happen in
		// the callback.
		return true;
	}

	/**
	 * Adds a check box named checkKey with the prefix text, a narrow seconds field (given a digits
	 * listener when digits is positive), the seconds unit label and, if present, the suffix label;
	 * the caller names the returned field.
	 */
	private Text createTimedInputRow(Composite parent, String prefix, String suffix, String checkKey, Integer digits) {
		projectGuiUtil.createButton(parent, SWT.CHECK, prefix, null).setData("name", checkKey);
		Text input = projectGuiUtil.createText(parent, SWT.BORDER, Integer.valueOf(5), null);
		if (digits != null && digits.intValue() > 0) {
			SWTUtil.setTextDigitsListener(input, digits.intValue());
		}
		input.setLayoutData(new GridData(35, SWT.DEFAULT));
		input.setBackground(swtResources.getColor(R.color_white));
		projectGuiUtil.createLabel(parent, SWT.NONE, Messages.base_second);
		if (suffix != null) {
			projectGuiUtil.createLabel(parent, SWT.NONE, suffix);
		}
		return input;
	}

	@Override
	public void reset() {

	}

	@Override
	public String getValidationError() {
		return null;
	}

	/**
	 * Installs the placeholder with gray hint text; see TipFocusListener.
	 */
	public void setTipHint(Control input, String text) {
		setTipHintWithMode(input, text, true);
	}

	/**
	 * The tip is applied immediately, so an empty field shows it before it ever gets focus.
	 */
	public void setTipHintWithMode(Control input, String text, boolean disGray) {
		TipFocusListener tgl = new TipFocusListener(text, disGray);
		input.addFocusListener(tgl);
		tgl.applyTip(input);
	}

	/**
	 * Placeholder handling for short text fields: while empty, the field shows tipText (gray if
	 * requested) and KS.VALUE holds an empty string; on focus the hint is removed, and on focus
	 * loss real text is kept and mirrored into KS.VALUE. The text limit switches between 20
	 * characters for the hint and 4 for real input.
	 */
	private static class TipFocusListener implements FocusListener {
		private String tipText;
		private boolean showGrayWhenEmpty;

		private TipFocusListener(String tipText, boolean showGrayWhenEmpty) {
			this.tipText = tipText;
			this.showGrayWhenEmpty = showGrayWhenEmpty;
		}

		public void focusLost(FocusEvent e) {
			applyTip(e.widget);
		}

		public void focusGained(FocusEvent e) {
			clearTip(e.widget);
		}

		private void applyTip(Widget w) {
			Text input = (Text) w;
			// Text equal to the tip counts as empty, so leaving a field that still shows the hint
			// keeps it a hint.
			if (StringUtils.isEmpty(input.getText().trim()) || this.tipText.equals(input.getText().trim())) {
				input.setTextLimit(20);
				input.setText(this.tipText);
				input.setData(KS.VALUE, "");
				if (this.showGrayWhenEmpty) {
					input.setForeground(swtResources.getColor(R.color_gray8));
				}
			} else {
				input.setTextLimit(4);
				input.setForeground(swtResources.getColor(R.color_black));
				input.setData(KS.VALUE, input.getText().trim());
			}
		}

		/**
		 * If the field shows the hint it is cleared; otherwise the stored KS.VALUE text is put
		 * back and the caret moved to its end.
		 */
		private void clearTip(Widget w) {
			Text input = (Text) w;
			input.setTextLimit(4);
			if (this.tipText.equals(input.getText().trim())) {
				input.setText("");
				input.setData(KS.VALUE, "");
				input.setForeground(swtResources.getColor(R.color_black));
			} else {
				input.setForeground(swtResources.getColor(R.color_black));
				Object data = input.getData(KS.VALUE);
				if (data != null && data instanceof String) {
					input.setText((String) data);
					moveCaretToEnd(input);
				}
			}
		}

		/**
		 * Places the caret after the trimmed text length; null, disposed and non-Text controls are
		 * ignored.
		 */
		public static void moveCaretToEnd(Control input) {
			if (input == null) {
				return;
			}
			if (!input.isDisposed()) {
				if (input instanceof Text) {
					Text textField = (Text) input;
					int len = textField.getText().trim().length();
					textField.setSelection(len, len);
				}
			}
		}
	}
	
	/**
	 * One listener shared by all action links, created on first use. The table row maps to list
	 * index row − 1 because row 0 is the header, and the form attached to the row identifies the
	 * entry to edit or delete.
	 */
	private KSTableClickListener getFaqClickListener() {
		if (faqClickListener == null) {
			faqClickListener = new KSTableClickListener() {
				@Override
				public void onClick(Event event, ContentForm item, String value, int column, int row) {
					selectedFaqItem = faqTable.getItem(row);
					if (selectedFaqItem == null) {
						KSPromptDialog.showNoSelectionError(getFrameShell());
						return;
					}
					Gc2CodeCommWordForm faqForm = (Gc2CodeCommWordForm) selectedFaqItem.getData(KS.VALUE);
					if (faqForm == null) {
						return;
					}
					if (Messages.base_editor.equals(value)) {// 编辑
						new GenerateCodeFaq(GenerateCodeDirectDialog.this,faqForm).open();
						GenerateCodeDirectDialog.this.setModified(true);
					} else {
						if (Messages.base_del.equals(value)) {// 删除
							// Deletion needs confirmation; the table is then rebuilt so the
							// display numbers close up.
							if (KSConfirmDialog.confirmDelete(GenerateCodeDirectDialog.this.getShell())) {
									commWords.remove(faqForm);
									refreshFaqTable((Gc2CodeCommWordForm) null);
									GenerateCodeDirectDialog.this.setModified(true);
							}
						} else {
							int type = 0;
							if (Messages.base_moveup.equals(value)) {// 上移
								GenerateCodeDirectDialog.this.setModified(true);
								type = -1;
								int indexNo = faqForm.getIndexNo();
								// Up passes −1 and down +1 as the step; moveFaq ignores moves past
								// either end of the list.
								moveFaq(row - 1, indexNo, type);
							} else if (Messages.base_movedown.equals(value)) {// 下移
								GenerateCodeDirectDialog.this.setModified(true);
								type = 1;
								int indexNo = faqForm.getIndexNo();
								moveFaq(row - 1, indexNo, type);
							}
						}
					}
				}
			};
		}
		return faqClickListener;
	}

	/**
	 * Moves an entry one step by swapping it with its neighbour in commWords, then rebuilds the
	 * table. A move outside the list, such as up from the first entry, returns without change. For
	 * adjacent positions only the first swapFaq runs; the second covers distances above 1.
	 */
	private void moveFaq(int faqIndex, int faqNO, int type) {
		int to = faqIndex + type;
		// 判断交换的双方是否都在
		if (faqIndex < 0 || faqIndex >= commWords.size() || to < 0 || to >= commWords.size() || faqIndex == to) {
			return;
		}
		if (faqIndex > to) { // 说明是上移
			swapFaq(to, faqIndex);
			if (faqIndex - to > 1) {
				swapFaq(faqIndex, to + 1);
			}
		} else if (faqIndex < to) {
			swapFaq(faqIndex, to);
			if (to - faqIndex > 1) {
				swapFaq(to, faqIndex + 1);
			}
		}
		refreshFaqTable((Gc2CodeCommWordForm) null);
	}

	/**
	 * Exchanges the entries at oLoc and cLoc for the adjacent case used here and swaps their
	 * indexNo values. Example: [A,B,C] with (0,1) reads A, removes B to leave [A,C], swaps indexNo
	 * and inserts B at 0, giving [B,A,C].
	 */
	private void swapFaq(int oLoc, int cLoc) {
		Gc2CodeCommWordForm oForm = commWords.get(oLoc);
		Gc2CodeCommWordForm cForm = commWords.remove(cLoc);
		Integer onSort = oForm.getIndexNo();
		oForm.setIndexNo(cForm.getIndexNo());
		cForm.setIndexNo(onSort);
		commWords.add(oLoc, cForm);
	}

}
