/*
 * Builds and runs an SWT settings page for one generated code's mobile chat window, with sections
 * for skin and window style, company info, ad text, optional timed replies and tools. initLayout
 * builds the widgets through createContent, hooks skin-panel input in addListeners, then initData
 * asks the server for the GcMbCwCfgForm and applyConfig pushes it into the widgets. Edits mark the
 * panel dirty. getValue then runs validateForm, which writes widget values back into the same
 * mbCwCfgForm object. selectedSkin, skinRects and the theme colour label are shared between the
 * paint and mouse listeners and the load/save code. onScroll and initExtraUi mark the current
 * section by setting stateKey to 2 on it and 0 on the others.
 */
package cn.jalsavel.cs.setup.phonecode.window;

import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.setup.AntiClientSet2015;
import cn.jalsavel.cs.setup.ImageViewer;
import cn.jalsavel.cs.setup.chatwindow.ChatFreefone2015;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeShell;
import cn.jalsavel.cs.setup.generatecode.window.ClientPanel2015;
import cn.jalsavel.cs.ui.KSButton;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.generalmanage.GmChatWinSkinForm;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2MobileNewChatCfgFrom;
import cn.jalsavel.web.form.generatecode3.GcMbCwCfgForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * 	手机代码 - 窗口设置
 */
public class PhoneWindowSetup2015 extends ClientPanel2015{
	/**
	 * Maps each swatch rectangle drawn on skinPanel to its skin. The paint listener clears and
	 * refills it on every repaint, and the mouse listeners hit-test the pointer against its keys.
	 * initData creates it.
	 */
	private ConcurrentHashMap<Rectangle, GmChatWinSkinForm> skinRects;// 皮肤对应的 Rectangle
	private AutoAssignCtrl autoAssignCtrl;// 任务分配的 Controller
	private GenerateCodeShell codeShell;// 代码生成的 shell
	private Composite skinSection, skinPanel, firmSection, sloganSection, toolsSection, timeReplySection;// 皮肤、公司信息、广告语、工具设置等 composite
	private CLabel navLabel;// 导航栏
	/**
	 * basicCfgForm comes from the code item selected in codeShell and supplies codeId and
	 * codeName. mbCwCfgForm is the server-loaded config: applyConfig reads it and validateForm
	 * writes back into it.
	 */
	private Gc2BasicCfgForm basicCfgForm; private GcMbCwCfgForm mbCwCfgForm;// 设置的值
	/**
	 * skinSign of the chosen skin. The skin paint listener draws the matching swatch larger with a
	 * mark, and validateForm copies it into mbCwCfgForm.
	 */
	private String selectedSkin;// 选中的皮肤
	private List<GmChatWinSkinForm> skinForms;// 所有皮肤信息
	private ImageViewer previewViewer;// 预览
	/**
	 * The chatWinStyle radio with value 1. Its selection decides whether windowSettingsPanel or
	 * the older settings block is shown.
	 */
	private Button windowStyleRadio;// 窗口类型
	private Composite windowSettingsPanel;// 窗口设置 Panel
	/**
	 * Works as a colour picker: its background is the shown colour, and its KS.VALUE data holds
	 * the hex string that validateForm saves as themeColor.
	 */
	private Label themeColorLabel;// 主题颜色
	private KSButton fullScreenRadio;// 全屏窗口
	private Composite bubblePreview;// 窗口设置 - 预览
	private Text chatHeightText;// 窗口高度
	/**
	 * autoExpandAgainRadio is only created when the AF_OC_DIAFORCE feature is present, so callers
	 * check it for null.
	 */
	private KSButton autoExpandAgainRadio,autoExpandRadio;// 收起对话框、弹出浮层
	// 新版窗口的返回按钮
	private KSButton newBackMinimizeRadio,newBackPopupRadio;// 直接最小化窗口、弹出最小化提示
	private Text newBackText;// 提示内容
	// 窗口名称、logo 的缓存
	private String dialogTitle="", dialogLogo="";
	private Composite previewPanel;// 预览
	private Text logoText;// 网站LOGO文字输入
	private Composite titleRowPanel;// 名称的 row Panel
	private HtmlEditor adEditor;// 广告词 Editor
	private Label leaveGoLink;// 免费电话设置链接
	/**
	 * Checkbox bound to dialogCallVisible. Its selection shows or hides the phone options block,
	 * and applyConfig fires it so the block matches the loaded data.
	 */
	private Button callVisibleCheck;
	/**
	 * 初始化赋值数据
	 * 
	 * @param parent
	 * @param style
	 * @param asCtrl
	 * @param shell
	 */
	public PhoneWindowSetup2015(Composite parent, int style, AutoAssignCtrl asCtrl, GenerateCodeShell shell) {
		super(parent, style);
		// The controller serves server loads and feature/privilege checks, and the shell supplies
		// the selected code item. Both must be set before initLayout runs, since createContent and
		// initData use them.
		this.autoAssignCtrl = asCtrl;
		this.codeShell=shell;
	}
	/**初始化、数据、界面设置*/
	@Override
	public void initLayout() {
		// One column: a fixed 33-pixel location bar on top, then a vertically scrolling content
		// area that takes the rest.
		this.setLayout(frameUtil.createGridLayout(1));
		Composite nowWodblockPlace=new Composite(this, SWT.DOUBLE_BUFFERED);
		nowWodblockPlace.setBackground(swtResources.getColor(R.color_grayf4));
		GridData wapgd=new GridData(GridData.FILL_HORIZONTAL);wapgd.heightHint=33;
		nowWodblockPlace.setLayoutData(wapgd);
		GridLayout wapgl=new GridLayout(4, false); // 数字 = 显示列数
		wapgl.marginLeft=15;wapgl.marginRight=15;
		nowWodblockPlace.setLayout(wapgl);
		// “当前位置：” 文字
		projectGuiUtil.createLabel(nowWodblockPlace, SWT.NONE, Messages.code_nowplace+"：");
		// Starts with placeholder text. initData replaces it with "current tab > code name >
		// window settings".
		navLabel=projectGuiUtil.createCLabel(nowWodblockPlace, SWT.NONE, Messages.code_nowplace+"：");
		navLabel.setForeground(swtResources.getColor(R.color_gray72));
		navLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// content 内容 Composite
		scrollComposite=new KSScrollComposite(this, SWT.NONE, SWT.V_SCROLL);
		scrollComposite.setContentLayoutData(new GridData(GridData.FILL_BOTH));
		
		contentComposite=scrollComposite.getContent();
		GridLayout cpsl=frameUtil.createGridLayout(1);
		cpsl.marginTop=10;cpsl.marginLeft=14;cpsl.marginRight=14;cpsl.marginBottom=50;cpsl.verticalSpacing=30;
		contentComposite.setLayout(cpsl);
		final ScrolledComposite scc=scrollComposite.getScrolledComposite();
		// createContent must run before addListeners, because addListeners hooks skinPanel, which
		// createContent builds. bindModifyListener goes last so it covers every widget
		// createContent made.
		createContent(contentComposite);
		// Each vertical scroll step runs onScroll, which highlights the section near the top of
		// the view.
		scc.getVerticalBar().addListener(SWT.Selection, new Listener(){
			@Override
			public void handleEvent(Event e) {
				onScroll(e);
			}
		});
		addListeners();
		initData();
		bindModifyListener(contentComposite);
	}
	private void addListeners() {
		MouseClickListener listener=new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				// Only a click on the free-phone link opens the ChatFreefone2015 panel.
				if(e.widget.equals(leaveGoLink)){
					AntiClientSet2015.openPanel(PhoneWindowSetup2015.this.getShell(), ChatFreefone2015.class); // 免费电话
				}
			}
		};
		// The link exists only when the user has the RE_MCCHATWINSET privilege, so it can be null
		// here.
		if(leaveGoLink!=null)leaveGoLink.addMouseListener(listener);
		skinPanel.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc=e.gc;
				// Rectangles are rebuilt on each paint so hit-testing always matches what is
				// currently drawn.
				if(skinRects!=null)skinRects.clear();
				Composite cpse=(Composite)e.widget;
				Rectangle skp=cpse.getClientArea();
				Image leftUpImg=ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.code_dirslskin);
				Rectangle leftUpBounds=leftUpImg.getBounds();
				// Swatches start at x=5. A normal swatch is 24x24 and the selected one is 33x33,
				// each centred vertically. With a 44-pixel panel, the selected swatch gets
				// y=(44-33)/2=5 and the others y=(44-24)/2=10.
				int x=5,y=(skp.height-44)/2,itemW=24,itemH=24,itemSeW=33;
				Rectangle rct=new Rectangle(x, y, 0, skp.height);
				if(skinForms!=null){
					for(GmChatWinSkinForm skin : skinForms){
						String color=skin.getColor();
						gc.setBackground(ResourceUiInterface.swtResources.getColor(SWTResourceManager.value16ToRgb(color)));
						String skinSign=skin.getSkinSign();
						// The skin signed "black" is neither drawn nor stored, so it can never be
						// picked here.
						if("black".equals(skinSign))continue;
						Rectangle seimrct;
						if(skinSign.equals(selectedSkin)){// 选中的皮肤画大一些
							rct.y=(skp.height-itemSeW)/2;
							seimrct=new Rectangle(rct.x, rct.y, itemSeW, itemSeW);
						}else{
							rct.y=(skp.height-itemH)/2;
							seimrct=new Rectangle(rct.x, rct.y, itemW, itemH);
						}
						gc.fillRoundRectangle(seimrct.x, seimrct.y, seimrct.width, seimrct.height, 3, 3);
						if(skinSign.equals(selectedSkin)){// 选中标记
							int wrt=0;
							// The selection mark image is centred horizontally over the enlarged
							// swatch and vertically in the panel.
							gc.drawImage(leftUpImg, rct.x+(seimrct.width-leftUpBounds.width)/2, (skp.height-leftUpBounds.height)/2);
						}
						// The next swatch starts 15 pixels after this one. An unselected swatch at
						// x=5 moves x to 44; a selected one at x=44 moves it to 92.
						rct.x+=seimrct.width+15;
						skinRects.put(seimrct, skin);
					}
				}
			}
		});
		// Hover feedback shows a hand cursor over a swatch and the default cursor elsewhere.
		// mouseEnter and mouseMove run the same test, so the cursor is right both on entry and
		// while moving.
		skinPanel.addMouseTrackListener(new MouseTrackListener() {
			public void mouseHover(MouseEvent e) {}
			public void mouseExit(MouseEvent e) {
				skinPanel.setCursor(null); // 恢复光标
			}
			public void mouseEnter(MouseEvent e) {
				Point point=new Point(e.x, e.y);
				if(skinRects!=null){
					boolean breakW=true;
					for(Rectangle rectangle : skinRects.keySet()){
						if(rectangle!=null && rectangle.contains(point)){// 点在皮肤的范围，变光标
							skinPanel.setCursor(ResourceUiInterface.swtResources.getCursor(KS.HAND)); // 光标变手掌
							breakW=false;
							break;
						}
					}
					if(breakW)skinPanel.setCursor(null); // 恢复光标
				}
			}
		});
		skinPanel.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {
				Point point=new Point(e.x, e.y);
				if(skinRects!=null){
					boolean breakW=true;
					for(Rectangle rectangle : skinRects.keySet()){
						if(rectangle!=null && rectangle.contains(point)){// 点在皮肤的范围，变光标
							skinPanel.setCursor(ResourceUiInterface.swtResources.getCursor(KS.HAND)); // 光标变手掌
							breakW=false;
							break;
						}
					}
					if(breakW)skinPanel.setCursor(null); // 恢复光标
				}
			}
		});
		skinPanel.addMouseListener(new MouseAdapter() {
			// The 15-pixel gaps keep swatches from overlapping, so at most one rectangle contains
			// the click point.
			public void mouseUp(MouseEvent e) {
				Point point=new Point(e.x, e.y);
				if(skinRects!=null){
					for(Rectangle rectangle : skinRects.keySet()){
						if(rectangle!=null && rectangle.contains(point)){// 点在皮肤的范围，选中该皮肤
							GmChatWinSkinForm form=skinRects.get(rectangle);
							// Picking a skin updates selectedSkin, loads its mobile preview image
							// and marks the panel dirty. The redraw then draws this swatch
							// enlarged.
							selectedSkin=form.getSkinSign();
							// 窗口预览
							previewImage(form.getPreviewMbUrl(), previewViewer);
							// 标记已修改；重画皮肤
							markDirty();skinPanel.redraw();
							break;
						}
					}
				}
			}
		});
	}
	@Override
	public void initData() {
		try {
			// The selected code item carries its Gc2BasicCfgForm under the data key "value". If
			// either is missing, an error dialog is shown and loading stops.
			Composite selected = codeShell.getSelectedCodeItem();
			if(selected == null ){
				KSPromptDialog.showErrorDefaultTitle(communal, Messages.err_gc_noinitdata, true);
				return;
			}
			basicCfgForm = (Gc2BasicCfgForm)selected.getData("value");
			if(this.basicCfgForm == null){
				KSPromptDialog.showErrorDefaultTitle(communal, Messages.err_gc_noinitdata, true);
				return;
			}
		} catch (Exception e) {PrintInfoUtil.print(e);}
		StringBuilder navigationMsg=new StringBuilder(this.codeShell.getCurrentTab());
		navigationMsg.append(" > ");
		navigationMsg.append(basicCfgForm.getCodeName()).append(" > ");
		navigationMsg.append(Messages.pcwin_set);
		navLabel.setText(navigationMsg.toString());
		// Created only once, on the first initData call.
		if(skinRects==null)skinRects=new ConcurrentHashMap<Rectangle, GmChatWinSkinForm>();
		Map<String, Object> paramMap=new HashMap<String, Object>();
		// Asks the server for this code's MCCWCFG panel data, keyed by codeId.
		paramMap.put("panelType", OcConstant.Gc2015SetParams.MCCWCFG.name());
		paramMap.put("codeId", basicCfgForm.getCodeId());
		communal.setProgressVisible(true);
		autoAssignCtrl.loadServerData("nv2015_gc_queryByPanel", paramMap, new KsCommCommandImpl(communal) {
			@Override
			public void onSuccess(Object data) {
				PrintInfoUtil.print("  bean: "+data);
				// The result is stored in mbCwCfgForm before applyConfig runs, because applyConfig
				// reads the new-chat sub-config through this field.
				mbCwCfgForm = (GcMbCwCfgForm)data;
				// 验证，设置数据
				applyConfig(mbCwCfgForm);
				// 清空标脏
				PhoneWindowSetup2015.this.setDirty(false);
			}
		});
	}
	@SuppressWarnings("unchecked")
	private void applyConfig(GcMbCwCfgForm wbCwCfgForm){
		// Set before the skins load so the redraw below enlarges the saved skin.
		selectedSkin = wbCwCfgForm.getDialogChatSkin();
		try {
			// Load failures are swallowed; the empty check below reports them instead.
			skinForms=codeShell.getController().loadChatSkins();
		} catch (Exception e) {}
		// With no skins, the error dialog is shown and none of the other form values are filled
		// in.
		if(skinForms==null || skinForms.size()<1){
			KSPromptDialog.showErrorDefaultTitle(communal, Messages.err_gc_noinitdata, true);
			return;
		}
		Boolean dialogServiceEvaluateVisible=wbCwCfgForm.getDialogServiceEvaluateVisible();
		// dialogServiceEvaluateVisible 为 null 时，默认启用服务评价功能
		Map<String, Object> initValue=KSUtil.setBean2Map(wbCwCfgForm);
		// A missing evaluate flag is treated as true, so the checkbox starts ticked for older
		// configs.
		if(dialogServiceEvaluateVisible == null || dialogServiceEvaluateVisible)
			initValue.put("dialogServiceEvaluateVisible", true);
		// Stops if the panel was disposed while the request was in flight.
		if(skinPanel==null || skinPanel.isDisposed())return;
		skinPanel.redraw(); // 皮肤信息已在，直接重画皮肤
		// Shows the preview of the first skin whose sign equals selectedSkin. If none matches, the
		// preview is left as it was.
		for(GmChatWinSkinForm skin : skinForms){// 预览
			if(skin.getSkinSign().equals(selectedSkin)){
				this.previewImage(skin.getPreviewMbUrl(), this.previewViewer);
				break;
			}
		}
		dialogTitle=wbCwCfgForm.getDialogTitle(); dialogLogo=wbCwCfgForm.getDialogLogo();// 名称、LOGO
		if(previewPanel!=null)previewPanel.redraw();

		if(adEditor != null){
			String adMsg = KSUtil.getString(wbCwCfgForm.getDialogAdMsg());
			adEditor.setContent(KSUtil.getString(wbCwCfgForm.getDialogAdMsg()));
			// An empty ad message gets a single space as the editor's deferred default content.
			if("".equals(adMsg))adEditor.setDefaultContentLater(" ");
		}

		Gc2MobileNewChatCfgFrom newChatCfgFrom=mbCwCfgForm.getNewChatCfgFrom();// 窗口样式
		// chatWinStyle lives on the sub-config, but its radios sit in contentComposite, so the
		// value is copied into the main map before that map is applied.
		if(newChatCfgFrom!=null)initValue.put("chatWinStyle", newChatCfgFrom.getChatWinStyle());// 设值
		frameUtil.setFormValues(contentComposite, initValue);
		if(newChatCfgFrom!=null){
			Map<String, Object> initNcV=KSUtil.setBean2Map(newChatCfgFrom);
			// windowSettingsPanel is filled a second time from the sub-config's own map, so its
			// fields take the sub-config values.
			frameUtil.setFormValues(windowSettingsPanel, initNcV);// 窗口设置
			// 主题颜色 themeColor
			String themeColorV=newChatCfgFrom.getThemeColor();
			// The hex string is turned into a colour for the label. The raw string is kept in
			// KS.VALUE, so saving without picking a new colour writes the same value back.
			Color themeColorT=swtResources.getColor(SWTResourceManager.value16ToRgb(themeColorV));
			themeColorLabel.setBackground(themeColorT);// 设置背景颜色
			themeColorLabel.setData(KS.VALUE, themeColorV);
			String textColor = newChatCfgFrom.getTextColor();
			bubblePreview.redraw();
	
			scrollComposite.refreshLayout();
		}
		// Firing Selection on each controlling button runs its listener, which shows or hides the
		// dependent widgets to match the values just set. autoExpandAgainRadio exists only with
		// the AF_OC_DIAFORCE feature.
		SWTUtil.doSwtEvent(callVisibleCheck, SWT.Selection);// 刷新工具设置显示
		SWTUtil.doSwtEvent(fullScreenRadio, SWT.Selection);
		SWTUtil.doSwtEvent(windowStyleRadio, SWT.Selection);// 页面刷新
		if(autoExpandAgainRadio != null)SWTUtil.doSwtEvent(autoExpandAgainRadio, SWT.Selection);
		if(autoExpandRadio != null)SWTUtil.doSwtEvent(autoExpandRadio, SWT.Selection);
	}
	// 验证页面中的值并写入配置
	private boolean validateForm(){
		Map<String,Object> initVdate=new HashMap<String,Object>();
		// Gathers every named widget value under contentComposite into the map.
		frameUtil.collectFormData(contentComposite, initVdate);
		// Each check stops at the first failure. It shows a short error, notifies communal and
		// scrolls the offending section into view with initExtraUi.
		if(!KSValidateUtil.isUrl(KSUtil.getString(initVdate.get("dialogLogo")))){
			KSPromptDialog.showErrorShort(this.getShell(), KSValidateDialog.invalidUrlMessage(Messages.code_cathetadvert));
			communal.onPanelCreated(this, firmSection);
			this.initExtraUi(firmSection); return false;
		}
		if(!KSValidateUtil.isUrl(KSUtil.getString(initVdate.get("dialogLogoUrl")))){
			KSPromptDialog.showErrorShort(this.getShell(), KSValidateDialog.invalidUrlMessage(Messages.code_catheturl));
			communal.onPanelCreated(this, firmSection);
			this.initExtraUi(firmSection); return false;
		}
		// HTML 编辑器验证
		String adMsg=KSUtil.getString(adEditor.getContent());
		// The 4000-byte limit is checked on the editor's HTML. A failure is only reported when
		// sloganSection exists.
		if(!KSValidateUtil.isMaxBytes(adMsg, 4000) && sloganSection != null) {
			KSPromptDialog.showErrorShort(this.getShell(), KSValidateDialog.tooLargeBytesMessage(Messages.phone_ialogadmsg, 4000));
			communal.onPanelCreated(this, sloganSection);
			this.initExtraUi(sloganSection);return false;
		}
		// 选择默认号码时，号码不能为空
		String dialogPhoneType=KSUtil.getString(initVdate.get("dialogPhoneType"));
		String dialogPhoneNum=KSUtil.getString(initVdate.get("dialogPhoneNum"));// 输入电话
		// Type "0" is the default-number radio, which needs a number. Type "1" has no number
		// check.
		if(dialogPhoneType.equals(String.valueOf(0)) && "".equals(dialogPhoneNum)){
			KSPromptDialog.showErrorShort(this.getShell(), KSValidateDialog.notEmptyMessage(Messages.phone_defnum));
			communal.onPanelCreated(this, toolsSection);
			this.initExtraUi(toolsSection); return false;
		}
		// 广告词
		initVdate.put("dialogAdMsg", adMsg);
		SWTUtil.map2Bean(initVdate, mbCwCfgForm);
		// 新版窗口设置
		Gc2MobileNewChatCfgFrom ncCfgForm=mbCwCfgForm.getNewChatCfgFrom();
		if(ncCfgForm != null) {
			Map<String, Object> initVdate2=new HashMap<String, Object>();
			frameUtil.collectFormData(windowSettingsPanel, initVdate2);
			// chatWinStyle is read from the first map because its radios live in contentComposite,
			// not in windowSettingsPanel.
			Integer chatWinStyle=KSUtil.getInteger(initVdate.get("chatWinStyle"));// 窗口类型
			Integer chatHeight=KSUtil.getInteger(initVdate2.get("chatWinHeight"));// 窗口高度
			// For style 1, a missing height or one below 50 becomes 50 in both the field and the
			// saved value. For example, 30 becomes 50, while 75 is kept.
			if(NumberUtils.isEqualsInt(1, chatWinStyle) && (chatHeight==null || chatHeight<50)){
				// 窗口高度不低于 50
				chatHeightText.setText("50");
				initVdate2.put("chatWinHeight", 50);
			}
			initVdate2.put("chatWinStyle", chatWinStyle);
			SWTUtil.map2Bean(initVdate2, ncCfgForm);
			// The theme colour comes from the label's data, not the form map.
			ncCfgForm.setThemeColor(KSUtil.getString(themeColorLabel.getData(KS.VALUE)));
		}
		mbCwCfgForm.setDialogChatSkin(selectedSkin);

		return true;
	}
	/**
	 * Result cases: no content yet, or no changes, returns null. Dirty with isValidate set returns
	 * {"validate": false} without validating. Otherwise validateForm runs: on success the map
	 * holds codeId plus the updated form under MCCWCFG, and on failure it is {"validate": true}.
	 */
	@Override
	public Map<String, Object> getValue(boolean isValidate) {
		if(contentComposite==null)return null;
		boolean isDirty=this.isDirty();
		if(isValidate && isDirty){
			Map<String, Object> valid2=new HashMap<String, Object>(); valid2.put("validate", false);
			return valid2;
		}else if(isDirty){
			if(this.validateForm()){
				Map<String, Object> valid3=new HashMap<String, Object>();
				valid3.put("codeId",basicCfgForm.getCodeId());
				valid3.put(OcConstant.Gc2015SetParams.MCCWCFG.name(), mbCwCfgForm);
				return valid3;
			}else{
				Map<String, Object> valid4=new HashMap<String, Object>(); valid4.put("validate", true);
				return valid4;
			}
		}else return null; // 没修改就返回 null
	}
	@Override
	public void createContent(Composite contentSection) {
		// 皮肤
		int index=0;
		// The running index gives each section its position. The skin section starts out
		// highlighted with stateKey 2.
		skinSection=this.createSectionPanel(contentSection, Messages.phone_skin, index ++);
		createStyleSection(skinSection);skinSection.setData(stateKey, 2);
		// 公司信息
		firmSection=this.createSectionPanel(contentSection, Messages.phone_firm, index ++);
		createTitleSection(firmSection);
		Composite toolsSetSection=null;
		// 广告语
		sloganSection=this.createSectionPanel(contentSection, Messages.code_sloganset, index ++);
		createAdSection(sloganSection); toolsSetSection=sloganSection;
		// The timed-reply section is built only with AF_OC_TIMEREPLY. toolsSetSection tracks the
		// most recently created section.
		if(autoAssignCtrl.memoryService.hasFeature(IncrementServices.AF_OC_TIMEREPLY.name())){
			// 定时回复信息（需开通定时回复功能）
			timeReplySection=this.createSectionPanel(contentSection, Messages.code_timereply, index ++);
			createTimeReplySection(timeReplySection); toolsSetSection=timeReplySection;
		}
		// 工具设置
		toolsSection=this.createSectionPanel(contentSection, Messages.phone_toolsset, index ++);
		createToolsSection(toolsSection);toolsSetSection=toolsSection;
		// 最下面的空间设置
		int ds=communal.getBounds().height - 100 - 80;
		int innerH=toolsSetSection.computeSize(-1, -1).y;
		int creBit=ds-innerH;
		if(creBit>0){
			Composite emptySection=new Composite(contentSection,SWT.NONE); // 空 Composite
			GridData emsgt=new GridData(GridData.FILL_HORIZONTAL); emsgt.heightHint=creBit;
			emptySection.setLayoutData(emsgt);
		}
		this.bindKeyListeners(contentSection);
	}
	/**
	 * @param contentSection
	 */
	private void createStyleSection(Composite contentSection) {
		Composite contentSection1=new KsEnableVisiblePanel(contentSection,SWT.NONE);
		// Two columns in a label/value layout.
		GridLayout gl=frameUtil.createGridLayout(2);
		gl.marginTop=10;gl.marginLeft=18;gl.marginRight=18;gl.marginBottom=0;gl.horizontalSpacing=5;gl.verticalSpacing=10;
		contentSection1.setLayout(gl);
		contentSection1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label label=projectGuiUtil.createLabel(contentSection1,SWT.NONE, Messages.pcwin_stype+"：");
		label.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		GridData gd=new GridData();gd.horizontalIndent=28; label.setLayoutData(gd);

		Composite cpsa2=new Composite(contentSection1, SWT.NONE);
		cpsa2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cpsa2.setLayout(new GridLayout(2, false));

		// chatWinStyle radios: value 1 is the new window and value 0 is the default, preselected.
		windowStyleRadio=this.createButton(cpsa2, SWT.RADIO, "chatWinStyle", Messages.pcwin_window1);
		windowStyleRadio.setData(KS.VALUE, 1);
		Button jWebBtn=this.createButton(cpsa2, SWT.RADIO, "chatWinStyle", Messages.pcwin_window2);
		jWebBtn.setData(KS.VALUE, 0);jWebBtn.setSelection(true);// default

		// Spans both columns and stays hidden until the value-1 radio is selected.
		windowSettingsPanel=new KsEnableVisiblePanel(contentSection1, SWT.NONE);
		GridData gda=new GridData(GridData.FILL_BOTH); gda.horizontalSpan=2;
		windowSettingsPanel.setLayoutData(gda); windowSettingsPanel.setVisible(false);
		GridLayout gl2=frameUtil.createGridLayout(2);
		gl2.verticalSpacing=10;
		windowSettingsPanel.setLayout(gl2);
		createWindowSection(windowSettingsPanel);

		// Holds the older-style settings, which are shown while chatWinStyle is 0.
		Composite cpds=new Composite(contentSection1, SWT.NONE);
		GridData gdc=new GridData(GridData.FILL_BOTH); gdc.horizontalSpan=2;
		cpds.setLayoutData(gdc);
		GridLayout gl2ds=frameUtil.createGridLayout(2);
		gl2ds.horizontalSpacing =10;
		gl2ds.verticalSpacing =10;
		cpds.setLayout(gl2ds);
		
		projectGuiUtil.createRightLabel(cpds, Messages.pcwin_skin+"：").setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		skinPanel=new Composite(cpds, SWT.DOUBLE_BUFFERED);
		GridData skg=new GridData(GridData.FILL_HORIZONTAL);skg.heightHint=44;
		skinPanel.setLayoutData(skg);
		
		this.createInputRowCombo(cpds, 5 ,"dialogInputRow");
		Label dialogPreviewLabel=projectGuiUtil.createRightLabel(cpds, "点击向下箭头效果：");
		dialogPreviewLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		dialogPreviewLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, true));

		Composite cpst=new KsEnableVisiblePanel(cpds,SWT.NONE);
		cpst.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gst=frameUtil.createGridLayout(1);
		gst.horizontalSpacing =10;gst.verticalSpacing =5;
		cpst.setLayout(gst);
		// oldBackEnable value 1 returns directly and hides the tip field; value 2 pops up a prompt
		// and shows it.
		KSButton dzNotPrompt2=this.createButton(cpst, SWT.RADIO, "oldBackEnable", "直接返回上一界面");
		dzNotPrompt2.setData(KS.VALUE, 1);
		this.createButton(cpst, SWT.RADIO, "oldBackEnable", "弹出返回提示").setData(KS.VALUE, 2);
		StyledText dialogBackTipL=projectGuiUtil.createStyledText(cpst, "提示内容", 15, 1);
		Text dialogBackTipText=projectGuiUtil.createText(cpst, SWT.BORDER,50, "oldBackText");
		GridData gridData3=new GridData(300, SWT.DEFAULT);gridData3.horizontalIndent=15;
		dialogBackTipText.setLayoutData(gridData3);
		GridData gridData4=new GridData(300, SWT.DEFAULT);gridData4.horizontalIndent=15;
		// newBackText is assigned in createWindowSection, called above, so that call must come
		// before this line.
		newBackText.setLayoutData(gridData4);
		// 预览
		Label dialogPreLabel=projectGuiUtil.createRightLabel(cpds, Messages.phone_skinpvw+"：");
		dialogPreLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		dialogPreLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, true));
		Composite cps=new Composite(cpds, SWT.NONE);
		GridData cpssgtd = new GridData();cpssgtd.heightHint=280;cpssgtd.widthHint=260;cpssgtd.horizontalIndent=5;
		cps.setLayoutData(cpssgtd);
		cps.setLayout(new FillLayout());
		// The preview image scrolls inside its own 260x280 box. The viewer keeps that scroller
		// under the data key "scroll".
		final KSScrollComposite scProv=new KSScrollComposite(cps);
		final Composite cpP=scProv.getContent();cpP.setLayout(frameUtil.createGridLayout(1));
		previewViewer=new ImageViewer(cpP, SWT.NONE);
		GridData gd2=new GridData(GridData.HORIZONTAL_ALIGN_CENTER);gd2.grabExcessHorizontalSpace=true;
		previewViewer.setLayoutData(gd2);
		previewViewer.setData("scroll", scProv);

		// One adapter serves both radios and branches on the source widget.
		SelectionAdapter sAdapter=new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Widget basicSelf=e.widget;
				// SWT also sends Selection to a radio when it is deselected, so choosing the other
				// chatWinStyle radio runs this branch with getSelection false.
				if(basicSelf.equals(windowStyleRadio)){// 窗口样式切换显示的面板
					Button butn=(Button)basicSelf;
					boolean clsy=butn.getSelection();
					if(clsy){
						windowSettingsPanel.setVisible(true);cpds.setVisible(false);
					} else {
						cpds.setVisible(true);windowSettingsPanel.setVisible(false);
					}
					PhoneWindowSetup2015.this.refreshFormData();
					butn.getParent().layout();
					PhoneWindowSetup2015.this.scrollComposite.refreshLayout();
				}else if(basicSelf.equals(dzNotPrompt2)){// 直接返回上一界面时隐藏提示内容
					Button butn=(Button)basicSelf;
					boolean clsy=butn.getSelection();
					if(clsy){
						dialogBackTipL.setVisible(false);dialogBackTipText.setVisible(false);
					}else{
						dialogBackTipL.setVisible(true);dialogBackTipText.setVisible(true);
					}
					butn.getParent().layout();
					PhoneWindowSetup2015.this.scrollComposite.refreshLayout();
				}
			}
		};
		windowStyleRadio.addSelectionListener(sAdapter);dzNotPrompt2.addSelectionListener(sAdapter);
	}
	/** 窗口设置块 */
	private void createWindowSection(Composite section){
		Composite composite=createSectionPanel2(section, "窗口类型", 2);
		// chatWinType value 4 is full screen (preselected) and value 5 is not full screen.
		fullScreenRadio=this.createButton(composite, SWT.RADIO, "chatWinType", "全屏窗口");
		fullScreenRadio.setData(KS.VALUE, 4);
		fullScreenRadio.setSelection(true);
		this.createButton(composite, SWT.RADIO, "chatWinType", "非全屏窗口").setData(KS.VALUE, 5);
		
		composite = createSectionPanel2(section, "颜色设置", 4);
		projectGuiUtil.createLabel(composite, SWT.NONE, "主题颜色");
		themeColorLabel=projectGuiUtil.createLabel(composite, SWT.CENTER | SWT.BORDER);// 当作颜色选择器
		bindColorPicker(themeColorLabel);// 绑定选择颜色事件
		
		Label label=projectGuiUtil.createRightLabel(section, "窗口高度：");
		label.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		Composite pds=new Composite(section, SWT.NONE);
		pds.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pds.setLayout(new GridLayout(4, false));
		
		Label label2=projectGuiUtil.createLabel(pds, SWT.NONE,"高度比例");
		GridData gd=new GridData(); gd.horizontalIndent=10;
		label2.setLayoutData(gd);
		// 窗口高度 chatHeight
		chatHeightText=projectGuiUtil.createText(pds, SWT.BORDER,3, "chatWinHeight");
		GridData grd=new GridData(30, SWT.DEFAULT);
		chatHeightText.setLayoutData(grd);
		// Keeps the height field numeric and at most 100.
		chatHeightText.addListener(SWT.Verify, new Listener() {
			@Override
			public void handleEvent(Event e) {
				String text = e.text;
				int keyCode=e.keyCode;
				int start=e.start;
				Text baseText=(Text)e.widget;
				char[] cs=new char[text.length()];
				// With keyCode 0 (text set with no key) or an insertion at position 0, only the
				// digit check runs and the 100 limit is skipped.
				if(keyCode==0 || start==0){
					text.getChars(0, cs.length, cs, 0);
					for (int i = 0; i < cs.length; i++) {
						if ('0' > cs[i] || cs[i] > '9'){// 非数字，就不让输入
							e.doit = false;
							break;
						};
					}
					return;
				}else{
					String dvalue=baseText.getText();
					// With two or more characters present, the typed text is appended to the
					// current text and parsed. "10" plus "5" gives 105 and is rejected; "10" plus
					// "0" gives 100 and is allowed.
					if(dvalue.length()>=2){
						int val=KSUtil.getInt(dvalue+text);
						if(val>100){e.doit=false; return;} // 高于100时候，不输
					}
				}
				// Any non-digit in the inserted text cancels the edit.
				text.getChars(0, cs.length, cs, 0);
				for (int i = 0; i < cs.length; i++) {
					if ('0' > cs[i] || cs[i] > '9'){ // 非数字，就不让输入
						e.doit = false;
						break;
					}
				}
			}
		});
		chatHeightText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				Text bt=(Text)e.widget;
				Integer height = KSUtil.getInt(bt.getText().trim());
				// On focus loss, a value below 50 is replaced by 50, the same minimum validateForm
				// enforces.
				if(height < 50) bt.setText("50");//不能低于50
			}
		});
		projectGuiUtil.createLabel(pds, SWT.NONE, "%");
		projectGuiUtil.createLabel(pds, "（限制50~100）", null, R.color_gray67);

		// 窗口模式
		final Label modelLabel = projectGuiUtil.createRightLabel(section, "窗口模式：");
		modelLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		final Composite groupModel = new Composite(section, SWT.NONE);
		GridData groupGridData2 = new GridData(GridData.FILL_HORIZONTAL);
		groupGridData2.horizontalIndent = 10;
		groupModel.setLayoutData(groupGridData2);
		groupModel.setLayout(new GridLayout(2, false));
		// 弹出浮层
		autoExpandRadio = createButton(groupModel, SWT.RADIO, "chatWinModel", "弹出浮层");
		autoExpandRadio.setData(KS.VALUE, 1); // default
		autoExpandRadio.setSelection(true);
		// 页面跳转
		KSButton autoLoad=createButton(groupModel, SWT.RADIO, "chatWinModel", "页面跳转");
		autoLoad.setData(KS.VALUE, 2);
		Label lbd=projectGuiUtil.createLabel(groupModel, "该窗口模式对链接地址打开的聊天窗口不生效，链接地址打开的聊天窗口均为页面跳转形式", null, R.color_gray72);
		GridData lbdgd=new GridData(GridData.FILL_HORIZONTAL); lbdgd.horizontalSpan=2;
		lbd.setLayoutData(lbdgd);
		
		this.createInputRowCombo(section, 15, "chatWinInputRow");
		
		// 窗口显示规则
		if(autoAssignCtrl.memoryService.hasFeature(IncrementServices.AF_OC_DIAFORCE.name())){
			GridData gridData=new GridData(SWT.FILL, SWT.BEGINNING, false, true); gridData.verticalIndent=5;
			Composite groupLayout2 = createLabeledPanel(section, "窗口显示规则", 4, gridData);
			// 客服在线时，打开网页自动展开对话框的时间
			final KSButton enableAutoExpand = createButton(groupLayout2, SWT.CHECK, "enableAutoExpand", "客服在线时，打开网页");
			enableAutoExpand.setSelection(true);
			final Text dialogExpandTx = projectGuiUtil.createText(groupLayout2, SWT.BORDER, 3, "autoExpandTimes");
			GridData gridDatadialog1 = new GridData(30, SWT.DEFAULT);
			dialogExpandTx.setLayoutData(gridDatadialog1);
			SWTUtil.setTextDigitsListener(dialogExpandTx, 3);
			Label dialogcomLeab = projectGuiUtil.createLabel(groupLayout2, SWT.NONE, "秒后自动展开对话框");
			dialogcomLeab.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
			Label dialogUnitLeab = projectGuiUtil.createLabel(groupLayout2, "（0或空不生效）", null, R.color_gray67);
			dialogUnitLeab.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
			// 收起对话框
			autoExpandAgainRadio = createButton(groupLayout2, SWT.CHECK, "enableAutoExpandAgain", "收起对话框");
			autoExpandAgainRadio.setSelection(true);
			final Text dialogExpandAgaTx = projectGuiUtil.createText(groupLayout2, SWT.BORDER, 3, "enableAutoExpandAgainTimes");
			GridData gridDatadialog2 = new GridData(30, SWT.DEFAULT);
			dialogExpandAgaTx.setLayoutData(gridDatadialog2);
			SWTUtil.setTextDigitsListener(dialogExpandAgaTx, 3);
			final Label dialogcomLeab3 = projectGuiUtil.createLabel(groupLayout2, SWT.NONE, "秒后再次自动展开对话框");
			dialogcomLeab3.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
			final Label dialogUnitLeab3 = projectGuiUtil.createLabel(groupLayout2, "（0或空不生效）", null, R.color_gray67);
			dialogUnitLeab3.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
			// 对话过的访客，系统不再自动展开对话框
			KSButton oldExpand=createButton(groupLayout2, SWT.CHECK, "enableChattedNotExpand", "对话过的访客，系统不再自动展开对话框");
			GridData oldg=new GridData(GridData.FILL_HORIZONTAL);oldg.horizontalSpan=4;
			oldExpand.setLayoutData(oldg);
			
			// Deselecting the popup mode, including the deselect event SWT sends when the
			// page-jump radio is chosen, hides the "expand again" controls and the mode note.
			autoExpandRadio.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Button eb=(Button)e.widget;
					boolean st=eb.getSelection();
					autoExpandAgainRadio.setVisible(st);
					dialogExpandAgaTx.setVisible(st);dialogcomLeab3.setVisible(st);dialogUnitLeab3.setVisible(st);
					lbd.setVisible(st);
					autoExpandAgainRadio.getParent().layout();// 窗口显示规则
					eb.getParent().layout();// 窗口模式
					scrollComposite.refreshLayout();
				}
			});
		}
		Label lab4=projectGuiUtil.createRightLabel(section, "点击向下箭头效果：");
		lab4.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		lab4.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, true));

		Composite cpnC=new KsEnableVisiblePanel(section, SWT.NONE);
		GridData gdND=new GridData(GridData.FILL_HORIZONTAL);gdND.horizontalIndent=10;
		cpnC.setLayoutData(gdND);
		GridLayout golbe=new GridLayout(1, false);
		cpnC.setLayout(golbe);
		// newBackEnable value 1 minimizes directly and value 2 pops up a prompt. Their labels are
		// swapped by the full-screen listener below.
		newBackMinimizeRadio=this.createButton(cpnC, SWT.RADIO, "newBackEnable", "直接最小化窗口");
		newBackMinimizeRadio.setData(KS.VALUE, 1);newBackMinimizeRadio.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		newBackPopupRadio=this.createButton(cpnC, SWT.RADIO, "newBackEnable", "弹出最小化提示");
		newBackPopupRadio.setData(KS.VALUE, 2);newBackPopupRadio.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		final StyledText newBackTextL=projectGuiUtil.createStyledText(cpnC, "提示内容", 15, 1);
		newBackText=projectGuiUtil.createText(cpnC, SWT.BORDER, 50, "newBackText");
		GridData newBackTextGd=new GridData(300, SWT.DEFAULT);newBackTextGd.horizontalIndent=15;
		newBackText.setLayoutData(newBackTextGd);
		
		// 预览
		Label label2w= projectGuiUtil.createRightLabel(section, Messages.phone_skinpvw+"：");
		label2w.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		label2w.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, true));
		
		// Sized to the background image plus 4 pixels each way, leaving room for the outline.
		bubblePreview=new Composite(section, SWT.DOUBLE_BUFFERED);
		GridData gReddata =new GridData();
		Image imgPrv=swtResources.getImage(R.phone_winpreview);// 预览背景的图片
		final Image winPreview=imgPrv;
		Rectangle imgPrvBounds=imgPrv.getBounds();
		final Rectangle cacheBounds=imgPrvBounds;
		gReddata.heightHint=imgPrvBounds.height+4; gReddata.widthHint =imgPrvBounds.width+4; gReddata.horizontalIndent=12;
		bubblePreview.setLayoutData(gReddata);
		// Paints a mock chat window so theme colour changes can be seen right away.
		bubblePreview.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc=e.gc;
				int minusX=2, minusY = 0, bubbleW=120, bubbleH=30;
				gc.drawImage(winPreview, minusX + 1, minusY + 1);
				gc.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.SKINR.system_frame));
				gc.drawRectangle(minusX, minusY, cacheBounds.width, cacheBounds.height); // 预览图片的轮廓
				Color ForegroundCache=gc.getForeground();
				// 1. 窗口：【顶部】
				gc.setFont(ResourceUiInterface.swtResources.getFont("微软雅黑", FontResources.f11, SWT.NORMAL));
				// The top bar is filled 323x43 with the label's current background, so a new
				// colour shows up on the next redraw.
				gc.setBackground(themeColorLabel.getBackground());// themeColor 的颜色fill
				gc.fillRectangle(1 + minusX, 1 + minusY, 323, 43);
				gc.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_white));
				int firstX=13, firstY=13;
				// 左箭头
				gc.drawLine(firstX, firstY+7, firstX+6, firstY+1);
				gc.drawLine(firstX, firstY+8, firstX+7, firstY+1);
				gc.drawLine(firstX, firstY+7, firstX+7, firstY+14);
				gc.drawLine(firstX, firstY+8, firstX+6, firstY+14);
				String zxA="客服A";
				// The agent name is centred vertically in a 40-pixel band.
				gc.drawString(zxA, firstX+16, (40-gc.textExtent(zxA).y)/2, true);
				// 2. 窗口：【客户消息】气泡
				gc.setForeground(themeColorLabel.getBackground());
				int bubbleX=180, bubbleY=230;
				// The 120x30 visitor bubble at (180,230) is filled with the background colour set
				// for the top bar.
				gc.fillRoundRectangle(bubbleX, bubbleY, bubbleW, bubbleH, 6, 6);
				gc.drawRoundRectangle(bubbleX, bubbleY, bubbleW-1, bubbleH-1, 6, 6);
				// 气泡右侧的小三角
				int arrowX=bubbleX+bubbleW, arrowY=bubbleY+7;
				gc.drawLine(arrowX, arrowY, arrowX, arrowY);
				gc.drawLine(arrowX, arrowY+1, arrowX+1, arrowY+1);
				gc.drawLine(arrowX, arrowY+2, arrowX+2, arrowY+2);
				gc.drawLine(arrowX, arrowY+3, arrowX+3, arrowY+3);
				gc.drawLine(arrowX, arrowY+4, arrowX+4, arrowY+4);
				gc.drawLine(arrowX, arrowY+5, arrowX+3, arrowY+5);
				gc.drawLine(arrowX, arrowY+6, arrowX+2, arrowY+6);
				gc.drawLine(arrowX, arrowY+7, arrowX+1, arrowY+7);
				gc.drawLine(arrowX, arrowY+8, arrowX, arrowY+8);
				gc.setFont(ResourceUiInterface.swtResources.getFont("微软雅黑", FontResources.f10, SWT.NORMAL));
				gc.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_white));
				String yz="可以直接打电话？";
				gc.drawString(yz, 190, 230 + (30-gc.textExtent(yz).y)/2, true);
				// 3. 窗口：【发送】按钮
				gc.setForeground(themeColorLabel.getBackground());
				int sendX=282, sendY=435;
				gc.fillRoundRectangle(sendX, sendY, 38, 29, 6, 6);
				gc.drawRoundRectangle(sendX, sendY, 37, 28, 6, 6);
				gc.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_white));
				String bc="发送";
				gc.drawString(bc, 288, 435 + (30-gc.textExtent(bc).y)/2, true);
				// Restores the foreground saved after the outline was drawn.
				gc.setForeground(ForegroundCache);
			}
		});
		// Full screen hides the height row, shows the mode row and relabels the back options as
		// return actions. Non-full-screen does the reverse. Deselect events trigger this too.
		fullScreenRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button eb=(Button)e.widget;
				if(eb.getSelection()){// 全屏窗口
					label.setVisible(false);pds.setVisible(false);
					modelLabel.setVisible(true);groupModel.setVisible(true);
					newBackMinimizeRadio.setLabelText("直接返回上一页面");newBackMinimizeRadio.redraw();
					newBackPopupRadio.setLabelText("弹出返回提示");newBackPopupRadio.redraw();
				}else{// 非全屏窗口
					label.setVisible(true);pds.setVisible(true);
					modelLabel.setVisible(false);groupModel.setVisible(false);
					newBackMinimizeRadio.setLabelText("直接最小化窗口");newBackMinimizeRadio.redraw();
					newBackPopupRadio.setLabelText("弹出最小化提示");newBackPopupRadio.redraw();
				}
				eb.getParent().layout();
				scrollComposite.refreshLayout();
			}
		});
		// Selecting direct minimize hides the prompt text; the popup option shows it.
		newBackMinimizeRadio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button eb=(Button)e.widget;
				if(eb.getSelection()){
					newBackTextL.setVisible(false);newBackText.setVisible(false);
				}else{
					newBackTextL.setVisible(true);newBackText.setVisible(true);
				}
				eb.getParent().layout();
				scrollComposite.refreshLayout();
			}
		});
	}
	/** 输入框高度下拉框（1~3行） */
	private void createInputRowCombo(Composite composite, int horizontalIndent, String name) {
		projectGuiUtil.createRightLabel(composite, "输入框高度：")
			.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		Combo combo=projectGuiUtil.createCombo(composite, SWT.READ_ONLY);
		combo.setData(KS.NAME, name);
		GridData gd=new GridData(50, SWT.DEFAULT);gd.horizontalIndent=horizontalIndent;
		combo.setLayoutData(gd);
		Map<String, String> rows=new HashMap<String, String>();
		rows.put(String.valueOf(1), "1行");
		rows.put(String.valueOf(2), "2行");
		rows.put(String.valueOf(3), "3行");
		// Adds "1行", "2行" and "3行" at indices 0 to 2. Each index string is stored as a data key
		// mapped to its row number, so "1" maps to 2. The first item is then selected.
		for(int i=0;i<rows.size();i++){
			int row=i+1;
			combo.add(rows.get(String.valueOf(row)));
			combo.setData(String.valueOf(i), row);
		}
		combo.select(0);
	}
	private Composite createSectionPanel2(Composite contentSection,String sectionDesc,int num) {
		// Same as createLabeledPanel, without custom layout data for the label.
		return createLabeledPanel(contentSection, sectionDesc, num, null);
	}
	/** 创建带标签的面板 */
	private Composite createLabeledPanel(Composite contentSection,String sectionDesc,int num, GridData layoutD) {
		// A right-aligned label followed by a panel with num columns, indented 10 pixels.
		Label label = projectGuiUtil.createRightLabel(contentSection, sectionDesc+"：");
		label.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		if(layoutD!=null)label.setLayoutData(layoutD);
		Composite panel=new KsEnableVisiblePanel(contentSection, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalIndent = 10;
		panel.setLayoutData(gridData);
		panel.setLayout(new GridLayout(num, false));
		return panel;
	}
	/** 绑定颜色选择 */
	private void bindColorPicker(Label label) {
		// Fixed at 45x15 and vertically centred. KS.NAME is set to an empty string on the label.
		GridData gd=new GridData(45, 15);gd.verticalAlignment=SWT.CENTER;
		label.setLayoutData(gd);
		label.setCursor(swtResources.getCursor(KS.HAND)); // 光标变手掌
		label.setData(KS.NAME, "");
		label.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				try {
					Label lable = (Label)e.widget;
					if(lable == null)return;
					ColorDialog colorDialog = new ColorDialog(lable.getShell());
					// The dialog opens at the label's current colour. Cancel returns null and
					// leaves everything unchanged.
					colorDialog.setRGB(lable.getBackground().getRGB());
					final RGB result = colorDialog.open();
					if(result!=null){
						// Stores the hex string, repaints the label, marks the panel dirty and
						// redraws the bubble preview.
						String name=SWTResourceManager.rgbTo16Value(result);
						lable.setBackground(ResourceUiInterface.swtResources.getColor(result));
						lable.setData(KS.VALUE, name);
						markDirty();
						bubblePreview.redraw();
					}
				} catch (Exception e2) {}
			}
		});
	}
	/**处理数据*/
	private void refreshFormData(){
		HashMap<String, Object> data=new HashMap<String, Object>();
		// Called after the window style switches; it passes an empty value map to setFormValues
		// over the whole content area.
		frameUtil.setFormValues(contentComposite, data);
	}
	/** 公司信息：窗口名称 */
	private void createTitleSection(Composite contentSection2) {
		Composite composite=new KsEnableVisiblePanel(contentSection2, SWT.NONE);
		GridLayout gl=frameUtil.createGridLayout(2);// 2列 = label、value 布局
		gl.marginTop=10;gl.marginLeft=18;gl.marginRight=18;gl.marginBottom=7;gl.horizontalSpacing=10;
		composite.setLayout(gl);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		titleRowPanel=new Composite(composite, SWT.NONE);
		titleRowPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout c4gl=new GridLayout(2, false);c4gl.verticalSpacing=10;
		titleRowPanel.setLayout(c4gl);
		// Company name field, named dialogTitle, limited by maxLen 30.
		final Text titkeTextF=createTextRow(titleRowPanel, Messages.phone_frimname, "dialogTitle", 30, null);
		// Losing focus and pressing Enter both refresh the cached name and logo and redraw the
		// preview panel, when those widgets exist.
		FocusAdapter fa=new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				dialogTitle=titkeTextF.getText().trim();
				if(logoText!=null)dialogLogo=logoText.getText().trim();
				if(previewPanel!=null)previewPanel.redraw();
			}
		};
		titkeTextF.addFocusListener(fa);
		if(logoText!=null)logoText.addFocusListener(fa);
		titkeTextF.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				int keyCode=e.keyCode;
				if(keyCode==SWT.CR || keyCode==SWT.KEYPAD_CR){
					dialogTitle=titkeTextF.getText().trim();
					if(logoText!=null)dialogLogo=logoText.getText().trim();
					if(previewPanel!=null)previewPanel.redraw();
				}
			}
		});
	}
	/** 广告词 HtmlEditor */
	private void createAdSection(Composite contentSection6) {
		Composite composite=new Composite(contentSection6, SWT.NONE);
		GridLayout gl=frameUtil.createGridLayout(2);// 2列 = label、value 布局
		gl.marginTop=10;gl.marginLeft=15;gl.marginRight=18;gl.marginBottom=7;gl.horizontalSpacing=10;
		composite.setLayout(gl);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		projectGuiUtil.createRightLabel(composite, Messages.phone_adv+"：");
		Composite composite2 = new Composite (composite, SWT.NONE);
		GridData composite2gd=new GridData(GridData.FILL_HORIZONTAL);composite2gd.heightHint=205;
		composite2gd.verticalSpan=2;
		composite2.setLayoutData(composite2gd);
		composite2.setLayout(frameUtil.createGridLayout(1));
		// onContentSet leaves a dirty panel dirty and keeps a clean one clean, so loading content
		// does not count as an edit. A title change marks the panel dirty.
		adEditor=new HtmlEditor(composite2){
			@Override
			public void onContentSet() { // 设置内容后不标脏
				if(PhoneWindowSetup2015.this.isDirty())return;
				PhoneWindowSetup2015.this.setDirty(false);
			}
			@Override
			public void onTitleChanged() {
				PhoneWindowSetup2015.this.markDirty();
			}
		};
		adEditor.setModifyListenerEnabled(true);
		projectGuiUtil.createLabel(composite, Messages.phone_advtip, null, R.color_gray72).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, true));
	}
	/** 定时回复信息
	 * @param composite
	 */
	private void createTimeReplySection(Composite composite) {
		final Composite dimg=new KsEnableVisiblePanel(composite,SWT.NONE);
		GridLayout gl = frameUtil.createGridLayout(1);
		gl.marginTop = 10;gl.marginLeft = 18;gl.marginRight = 18;gl.marginBottom = 2;gl.horizontalSpacing = 10;
		gl.verticalSpacing = 5;
		dimg.setLayout(gl);
		dimg.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		String tip="对话被接待后，将根据所配置的时间进行自动发送消息；相应信息将以当前接待客服的身份发送";
		projectGuiUtil.createLabel(dimg, tip, null, R.color_gray72);

		// Three reply rows with empty names. Only the last is built without a trailing spacer.
		createReplyEditor(dimg, "回复消息1：对话开启", "");
		createReplyEditor(dimg, "回复消息2：对话开启", "");
		HtmlEditor fbc = createReplyRow(dimg, "回复消息3：对话开启", "", false); // 最后一条不加间隔
	}
	private HtmlEditor createReplyEditor(Composite composite, String label, String name) {
		return createReplyRow(composite, label, name, true);
	}
	/** 回复消息行：发送时间 + HtmlEditor */
	private HtmlEditor createReplyRow(Composite composite, String label, String name, boolean addSpacer) {
		Composite row=new Composite(composite, SWT.NONE);
		row.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// One row holds the label, the seconds field, "秒后发送" and a hint. The editor is placed
		// below the row in the parent.
		GridLayout gl=new GridLayout(4, false);gl.marginWidth=0;
		row.setLayout(gl);
		projectGuiUtil.createLabel(row, SWT.NONE, label);
		Text txt=projectGuiUtil.createText(row, SWT.BORDER, name);
		// The seconds field is passed to setTextDigitsListener with a limit of 2.
		SWTUtil.setTextDigitsListener(txt, 2);
		txt.setLayoutData(new GridData(40, SWT.DEFAULT));
		projectGuiUtil.createLabel(row, SWT.NONE, "秒后发送");
		projectGuiUtil.createLabel(row, "（0表示不发送）", null, R.color_gray72);
		HtmlEditor editor=createHtmlEditor(composite);
		editor.setModifyListenerEnabled(true);
		if(addSpacer){
			Label spacer=projectGuiUtil.createLabel(composite);
			GridData gd=new GridData(GridData.FILL_HORIZONTAL);gd.heightHint=10;
			spacer.setLayoutData(gd);
		}
		return editor;
	}
	private Text createTextRow(Composite composite2,
			String label,String textField, int maxLen, String tip) {
		projectGuiUtil.createRightLabel(composite2, label + "：")
			.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		Text txt=projectGuiUtil.createText(composite2, SWT.BORDER, maxLen, textField);
		txt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// An optional tip spans both columns, indented 63 pixels.
		if(tip!=null) { Label tipLabel=projectGuiUtil.createLabel(composite2, tip, null, R.color_gray72);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL); 
			gd.horizontalSpan = 2; gd.horizontalIndent = 63; 
			tipLabel.setLayoutData(gd); 
		}
		return txt;
	}
	/** 工具设置 */
	private void createToolsSection(Composite contentSection6) {
		Composite composite=new KsEnableVisiblePanel(contentSection6, SWT.NONE);
		GridLayout gl=frameUtil.createGridLayout(2);// 2列 = label、value 布局
		gl.marginTop=10;gl.marginLeft=18;gl.marginRight=18;gl.marginBottom=7;gl.horizontalSpacing=5;gl.verticalSpacing=5;
		composite.setLayout(gl);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.callVisibleCheck=this.createButton(composite, SWT.CHECK, "dialogCallVisible", Messages.phone_opncall);
		
		this.createLinkLabel(composite, Messages.code_servedesign, PreviewKeys.GC_PHONE_ADCOLUMN.toString());
		
		final Composite radiocompC = new Composite(composite,SWT.NONE);
		GridData gridRadio = new GridData(GridData.FILL_HORIZONTAL);
		gridRadio.horizontalSpan = 2;
		radiocompC.setLayoutData(gridRadio);
		GridLayout layoutRadio = new GridLayout(2,false);
		layoutRadio.marginLeft=15;layoutRadio.marginHeight=0;layoutRadio.marginBottom=5;
		radiocompC.setLayout(layoutRadio);
		// dialogPhoneType value "1" selects the free-call rule. Value "0", below, is the default
		// number that validateForm requires dialogPhoneNum for.
		this.setValueData(this.createButton(radiocompC, SWT.RADIO, "dialogPhoneType", Messages.free_ruel), String.valueOf(1));
		
		// Without the privilege, a blank label takes the link's cell so the two-column grid stays
		// aligned.
		if(autoAssignCtrl.memoryService.hasPrivilege(Privileges.RE_MCCHATWINSET.name())){
			leaveGoLink=projectGuiUtil.createLabelLink(radiocompC, Messages.chat_leavego);
		}else{
			projectGuiUtil.createLabel(radiocompC);
		}
		this.setValueData(this.createButton(radiocompC, SWT.RADIO, "dialogPhoneType", Messages.phone_defnum+"："), String.valueOf(0));
		final Text phoneNum=projectGuiUtil.createText(radiocompC, SWT.BORDER,20, "dialogPhoneNum");
		GridData phoneNGd=new GridData(); phoneNGd.widthHint=180;
		phoneNum.setLayoutData(phoneNGd);
		phoneNum.addListener(SWT.Verify, new Listener(){
			@Override
			public void handleEvent(Event e) {
				String text = e.text;
				// Text containing a hyphen passes unchecked; anything else must be all digits. A
				// paste of "010-" passes, while "12a" is rejected.
				if("-".equals(text) || text!=null && text.contains("-"))return;// 包含横线，不判断数字
				char[] cs=new char[text.length()];
				text.getChars(0, cs.length, cs, 0);
				for (int i = 0; i < cs.length; i++) {
					if('0' > cs[i] || cs[i] > '9'){e.doit = false; return;}
				}
			}
		});
		
		final Composite numBt=new Composite(radiocompC, SWT.NONE);
		GridData numGd=new GridData(GridData.FILL_HORIZONTAL);numGd.horizontalSpan=2;
		numBt.setLayoutData(numGd);
		GridLayout numlay=new GridLayout(2, false);
		numlay.marginLeft=20;numlay.marginHeight=0;
		numBt.setLayout(numlay);
		
		createButton(numBt, SWT.CHECK, "dialogPhoneNumEnable", Messages.phone_numclient);
		// 号码类型
		final Combo phoneCBox=projectGuiUtil.createCombo(numBt, SWT.READ_ONLY);
		// dialogPhoneNumType items map "0" to 0 for a landline and "1" to 1 for a mobile.
		phoneCBox.setData(KS.NAME, "dialogPhoneNumType");
		phoneCBox.add(Messages.base_phone);
		phoneCBox.setData("0", 0);
		phoneCBox.add(Messages.base_mobile);
		phoneCBox.setData("1", 1);
		phoneCBox.select(0); // 默认选中第一项
		Label numtiplabel=projectGuiUtil.createLabel(numBt, Messages.phone_numclienttip, null, R.color_gray72);
		GridData griDataNTip=new GridData(GridData.FILL_HORIZONTAL);griDataNTip.horizontalSpan=2;griDataNTip.horizontalIndent=20;
		numtiplabel.setLayoutData(griDataNTip);
		
		// 窗口上显示的号码
		KSButton phocBtn=this.createButton(numBt, SWT.CHECK, "dialogPhoneNumVisible", Messages.phone_winnum);
		GridData gd32=new GridData();gd32.verticalIndent=3;
		phocBtn.setLayoutData(gd32);
		
		// 发送图片
		createButton(composite, SWT.CHECK, "dialogSendImgVisible", Messages.phone_sendimg);
		projectGuiUtil.createLabel(composite, Messages.phone_sendimgtip, null, R.color_gray72);
		
		// 服务评价功能
		createButton(composite, SWT.CHECK, "dialogServiceEvaluateVisible", "启用服务评价功能");
		projectGuiUtil.createLabel(composite, "（启用后手机访客端才能看到服务评价操作）", null, R.color_gray72);
		
		
		
		// Attached only to callVisibleCheck. Ticking it shows the phone options block and
		// unticking hides it.
		SelectionAdapter sd=new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Widget wd=e.widget;
				if(wd instanceof Button){
					Button showBtn=(Button)wd;
					if(showBtn.getSelection())radiocompC.setVisible(true);
					else radiocompC.setVisible(false);
					showBtn.getParent().layout();
					PhoneWindowSetup2015.this.scrollComposite.refreshLayout();
				}
			}
		};
		callVisibleCheck.addSelectionListener(sd);
	}
	@Override
	protected void onScroll(Event e) {
		// The probe point sits at x=20, 50 pixels below the scroll origin; an origin y of 300
		// probes (20,350).
		Point point=this.scrollComposite.getOrigin();
		Rectangle skrRect=skinSection.getBounds();
		Rectangle firmSectionRect=firmSection.getBounds();
		Rectangle sloganSectionRect=null;
		if (sloganSection!=null)sloganSectionRect=sloganSection.getBounds();
		Rectangle winSectionRect=null;
		if (toolsSection!=null)winSectionRect=toolsSection.getBounds();
		Rectangle timeSectionRect=null;
		if (timeReplySection!=null)timeSectionRect=timeReplySection.getBounds();
		
		Composite activeComposite=null;
		Point sp=new Point(20,point.y + 50);
		// Sections are tested in order: skin, timed reply, tools, slogan, firm. The first one
		// containing the probe becomes active and communal is notified.
		if(skrRect.contains(sp)){activeComposite=skinSection; skinSection.setData(stateKey, 2);communal.onPanelCreated(this, skinSection);}
		else if(timeSectionRect!=null && timeSectionRect.contains(sp)){activeComposite=timeReplySection; timeReplySection.setData(stateKey, 2);communal.onPanelCreated(this, timeReplySection);}
		else if(winSectionRect!=null && winSectionRect.contains(sp)){activeComposite=toolsSection; toolsSection.setData(stateKey, 2);communal.onPanelCreated(this, toolsSection); }
		else if(sloganSectionRect!=null && sloganSectionRect.contains(sp)){activeComposite=sloganSection; sloganSection.setData(stateKey, 2);communal.onPanelCreated(this, sloganSection);}
		else if(firmSectionRect.contains(sp)){activeComposite=firmSection; firmSection.setData(stateKey, 2);communal.onPanelCreated(this, firmSection);}
		
		// With an active section, all the others get stateKey 0 and every section is redrawn. If
		// no section matches, nothing changes.
		if(activeComposite != null){
			if(!activeComposite.equals(skinSection)) skinSection.setData(stateKey, 0);
			if(!activeComposite.equals(firmSection)) firmSection.setData(stateKey, 0);
			if(sloganSection!=null && !activeComposite.equals(sloganSection)) sloganSection.setData(stateKey, 0);
			if(timeReplySection!=null && !activeComposite.equals(timeReplySection)) timeReplySection.setData(stateKey, 0);
			if(!activeComposite.equals(toolsSection)) toolsSection.setData(stateKey, 0);
			skinSection.redraw();firmSection.redraw();
			if(sloganSection!=null)sloganSection.redraw();
			if(timeReplySection!=null)timeReplySection.redraw();
			if(toolsSection!=null)toolsSection.redraw();
		}
	}
	/**
	 * 使选中界面可见，滚动到该界面上沿向上 10 像素的位置
	 * @param section
	 */
	@Override
	public void initExtraUi(Composite section) {
		if(section==null)return;
		PrintInfoUtil.print("  设置选中的界面 开始 ------");
		ScrollBar scBar=this.scrollComposite.getVerticalBar();
		int min=scBar.getMinimum();
		int slt=scBar.getSelection();
		Rectangle bounds=null;
		// The matched section gets stateKey 2. A section that is none of the five leaves bounds
		// null and does nothing.
		if(section.equals(skinSection)){bounds=skinSection.getBounds(); skinSection.setData(stateKey, 2);}
		else if(section.equals(firmSection)){bounds=firmSection.getBounds(); firmSection.setData(stateKey, 2);}
		else if(section.equals(sloganSection)) {bounds=sloganSection.getBounds(); sloganSection.setData(stateKey, 2);}
		else if(section.equals(timeReplySection)){bounds=timeReplySection.getBounds(); timeReplySection.setData(stateKey, 2);}
		else if(section.equals(toolsSection)) {bounds=toolsSection.getBounds(); toolsSection.setData(stateKey, 2);}

		if(bounds != null){
			if(!section.equals(skinSection)) skinSection.setData(stateKey, 0);
			if(!section.equals(firmSection)) firmSection.setData(stateKey, 0);
			if(!section.equals(sloganSection)) sloganSection.setData(stateKey, 0);
			if(!section.equals(toolsSection)) toolsSection.setData(stateKey, 0);
			if(timeReplySection!=null && !section.equals(timeReplySection)) timeReplySection.setData(stateKey, 0);
			skinSection.redraw();firmSection.redraw();sloganSection.redraw();
			if(toolsSection!=null)toolsSection.redraw();
			if(timeReplySection!=null)timeReplySection.redraw();
			// Moves the scroll bar to bounds.y minus its minimum and the origin to 10 pixels above
			// the section. A section at y=600 puts the origin at y=590.
			scBar.setSelection(bounds.y-min);
			this.scrollComposite.setOrigin(new Point(bounds.x, bounds.y - 10));
		}
	}
}
