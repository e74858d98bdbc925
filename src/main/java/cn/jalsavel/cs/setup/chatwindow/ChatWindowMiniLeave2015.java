/*
 * Builds the settings screen for messages left from the mini chat window, in five sections: PC,
 * phone, email, SMS and a table of visitor fields. initUi lays out the sections and asks the
 * server for the config through initData. When the data arrives, applyCfgForm picks the per-site
 * entry for the site combo's id, fills the widgets from it and binds the language-specific topics.
 * Checkbox, custom-column and topic edits write straight into the shared cwLwSiteCfg and language
 * entries. validateInput copies the rest of the form into that entry before a site switch and
 * inside collectData, which hands the whole cwLwCfg back.
 */
package cn.jalsavel.cs.setup.chatwindow;

import cn.jalsavel.comm.LanguageType;
import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.setup.autoassign.AntiClientPanel;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSStringUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.from.KSLeavewordFiled;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.cw.CwLwCfgForm;
import cn.jalsavel.web.form.cw.CwLwSiteCfgForm;
import cn.jalsavel.web.form.cw.CwLwSiteLangCfgForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * 迷你窗口留言
 */
public class ChatWindowMiniLeave2015 extends AntiClientPanel {

	/**
	 * Controller used to load server data and, through memoryService, to decide whether the
	 * language switchers and their language tabs appear; initUi and initData read it, so they must
	 * run after the constructor has set it.
	 */
	private AutoAssignCtrl autoAssignCtrl;
	
	// #location(平台切换)
	private Combo siteCombo;
	// #location(滚动面板)
	private KSScrollComposite scrollPanel;
	
	// #location(电脑留言)
	private Composite pcLeavePanel;
	// #location(电话留言)
	private Composite phoneLeavePanel;
	// #location(邮件留言)
	private Composite emailLeavePanel;
	// #location(短信留言)
	private Composite mobileLeavePanel;
	// #location(文件留言)
	private Composite fileLeavePanel;
	
	
	//==================#location(电脑留言)==================
	private Text pcTopicText;
	/**
	 * Stays null unless the traditional Chinese or the English service is present; readers of its
	 * KS.VALUE then fall back to Chinese.
	 */
	private Composite pcLangHost;
	
	/**
	 * Radio with value "0" in the cwLwPageType group; its selection listener swaps the topic panel
	 * and the URL panel, and code fires that listener by hand after every data load.
	 */
	private Button pcTypeDefaultButton;
	
	
	//=====================#location(电话留言)===================
	private Text phoneTopicText;
	/**
	 * Null under the same service rule as pcLangHost, in which case the phone topic is bound to
	 * the Chinese language entry.
	 */
	private Composite phoneLangHost;
	/**
	 * Link that opens the ChatFreefone2015 panel; it is created in createPhoneLeaveContent and
	 * gets its mouse listener in addListeners.
	 */
	private Label dialLinkLabel;
	
	/**
	 * Radio with value "0" in the pwLwPageType group; it drives which phone controls are visible,
	 * in the same way as pcTypeDefaultButton.
	 */
	private Button phoneTypeDefaultButton;
	
	
	//======================#location(文件留言)===================
	private KSTable fileTable;
	
	
	/**
	 * Full config from the server; collectData returns this object, and applyCfgForm adds or
	 * replaces site and language entries inside its lists.
	 */
	private CwLwCfgForm cwLwCfg;
	
	/**
	 * Entry for the site now in siteCombo; validateInput copies form values into it, and the field
	 * checkboxes and custom-column texts edit it directly.
	 */
	private CwLwSiteCfgForm cwLwSiteCfg = null;
	/**
	 * Language entries list that bindLangForm searches and appends to; applyCfgForm points it at a
	 * config's list before binding.
	 */
	private List<CwLwSiteLangCfgForm> siteLangCfgs;
	
	/**
	 * Rebuilt by buildFiledList on each table fill, then extended with one entry per custom
	 * column.
	 */
	private List<KSLeavewordFiled> filedList;
	
	/**
	 * Single listener shared by every field checkbox, created lazily in getFiledCheckListener.
	 */
	private SelectionAdapter filedCheckListener;
	
	/**
	 * Default config cached after the first loadDefaultData request, so later calls skip the
	 * server.
	 */
	private CwLwCfgForm defaultCfg;
	
	
	/**
	 * Stores the controller only; widgets are built later in initUi.
	 */
	public ChatWindowMiniLeave2015(Composite parent, int style, AutoAssignCtrl menuCtrl) {
		super(parent, style);
		this.autoAssignCtrl = menuCtrl;
	}
	
	@Override
	public void initUi() {
		// One column: a fixed-height site bar on top, with the scrolling sections below it.
		this.setLayout(frameUtil.createGridLayout(1));
		
		//平台切换
		Composite platformPanel = new Composite(this, SWT.NONE);
		GridData gd5 = new GridData(GridData.FILL_HORIZONTAL);
		gd5.heightHint = 30;
		platformPanel.setLayoutData(gd5);
		platformPanel.setBackground(this.swtResources.getColor(R.color_grayf4));
		
		// Five columns: the filler label grabs all spare width, which pushes the site label and
		// combo to the right edge.
		GridLayout gl2 = new GridLayout(5, false);
		gl2.marginRight = 10;
		platformPanel.setLayout(gl2);
		
		Label tempLabel = projectGuiUtil.createLabel(platformPanel);
		tempLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		projectGuiUtil.createLabel(platformPanel, SWT.NONE, Messages.base_site+"：");
		// The combo's value is read as the site id by applyCfgForm, bindLangForm and the site
		// selection listener.
		siteCombo = frameUtil.createSiteComboSpan(platformPanel, 1);
		
		//滚动面板
		this.scrollPanel = new KSScrollComposite(this, SWT.NONE, SWT.V_SCROLL);
		// Every section is added to the scroll content, and later code addresses that content as
		// container.
		this.container = scrollPanel.getContent();
		GridData gd = new GridData(GridData.FILL_BOTH);
		this.scrollPanel.setContentLayoutData(gd);
		
		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginTop = 10;
		layout.marginLeft = 14;
		layout.marginRight = 14;
		// Sections are 30 px apart with a 50 px bottom margin; handleScroll relies on these gaps,
		// since a probe point in a gap selects no section.
		layout.marginBottom = 50;
		layout.verticalSpacing = 30;
		container.setLayout(layout);
		
		final ScrolledComposite scrolledComp = this.scrollPanel.getScrolledComposite();
		
		// Passed to createSectionHeader as 0 to 4, in the same order the sections appear.
		int index = 0;
		
		//电脑平台留言
		pcLeavePanel = createSectionHeader(container, Messages.chat_leavepc, index++);
		createPcLeaveContent(pcLeavePanel);
		// State 2 marks the highlighted section, the same value handleScroll and prepareLayout
		// give the active one while setting the rest to 0, so the PC header starts highlighted.
		pcLeavePanel.setData(stateKey, Integer.valueOf(2));
		
		//电话留言
		phoneLeavePanel = createSectionHeader(container, Messages.chat_leavephone, index++);
		createPhoneLeaveContent(phoneLeavePanel);
		
		//邮件留言
		emailLeavePanel = createSectionHeader(container, Messages.chat_leaveemail, index++);
		createEmailLeaveContent(emailLeavePanel);
		
		//短信留言
		mobileLeavePanel = createSectionHeader(container, Messages.chat_leavemobile, index++);
		createMobileLeaveContent(mobileLeavePanel);
		
		//文件留言
		fileLeavePanel = createSectionHeader(container, Messages.chat_leavefiled, index++);
		createFiledLeaveContent(fileLeavePanel);
		
		
		//======================监听《滚动面板监听事件》===================
		scrolledComp.getVerticalBar().addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				handleScroll(event);
			}
		});
		
		// Starts the server load; the reply fills the widgets later through applyCfgForm.
		initData();
		
		addListeners();
		
		// Spacer height is the client height minus 163 minus the file section's preferred height,
		// which leaves room below the last section. For example, 700 - 163 - 300 gives a 237 px
		// spacer; a result of zero or less adds nothing.
		int tempHeight = clientSet.getBounds().height - 163 - fileLeavePanel.computeSize(-1, -1).y;
		if(tempHeight>0){
			Composite tempComp = new Composite(container, SWT.NONE);
			GridData gd6 = new GridData(GridData.FILL_HORIZONTAL);
			gd6.heightHint = tempHeight;
			tempComp.setLayoutData(gd6);
		}
		
		// Runs after every section and the spacer exist, so it sees the whole widget tree under
		// container.
		listenForChanges(container);
		
		// Strips every Modify listener now on siteCombo, including any added by the steps above. A
		// site change then reaches this panel only through the selection listener in addListeners.
		SWTUtil.removeListener(siteCombo, SWT.Modify, siteCombo.getListeners(SWT.Modify));
	}
	
	/**
	 * Wires the site combo and the dial link. Both widgets are null-checked before a listener is
	 * added.
	 */
	private void addListeners(){
		//平台切换监听事件
		SelectionAdapter siteSelectListener = new SelectionAdapter() {
			// Index the combo returns to when validation fails; it starts at 0, so the first item
			// is assumed to be selected at first.
			private int lastIndex = 0;
			@Override
			public void widgetSelected(SelectionEvent event) {
				Widget widget = event.widget;
				if(widget.equals(siteCombo)){
					Combo combo = (Combo)widget;
					// validateInput copies the current form into the old site's entry before the
					// switch, so edits stay in cwLwCfg. On failure it has already shown an error,
					// and the combo is reset to lastIndex.
					boolean validate = validateInput();
					if(!validate){
						event.doit = false;	
						combo.select(lastIndex);
					} else {
						lastIndex = combo.getSelectionIndex();
						// Re-reads the combo and rebinds every widget to the newly selected site's
						// entry.
						applyCfgForm(cwLwCfg);
					}
				}
			}
		};
		if(siteCombo != null) siteCombo.addSelectionListener(siteSelectListener);
		
		
		//拨打增值电话监听事件
		MouseClickListener dialClickListener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent event) {
				Widget widget = event.widget;
				if(widget.equals(dialLinkLabel)){
					// Shows the free-phone settings panel in the same client-set window.
					clientSet.showPanel(ChatFreefone2015.class);
				}
			}
		};
		if(dialLinkLabel != null) dialLinkLabel.addMouseListener(dialClickListener);
	}
	
	//根据滚动位置选中对应的面板
	private void handleScroll(Event event){
		// Picks the section under a probe point 20 px from the left and 50 px below the current
		// scroll origin. For example, with origin y 400 the probe sits at y 450, and a phone
		// section spanning y 300 to 700 becomes active.
		final Point point = this.scrollPanel.getOrigin();
		
		final Rectangle r1 = pcLeavePanel.getBounds();
		final Rectangle r2 = phoneLeavePanel.getBounds();
		final Rectangle r3 = emailLeavePanel.getBounds();
		final Rectangle r4 = mobileLeavePanel.getBounds();
		final Rectangle r5 = fileLeavePanel.getBounds();
		
		Composite targetComp = null;
		Point px = new Point(20, point.y + 50);
		// Tested from the last section up, so the first match wins; the sections do not overlap,
		// so at most one can match.
		if(r5.contains(px)){
			targetComp = fileLeavePanel;
			fileLeavePanel.setData(stateKey, Integer.valueOf(2));
			this.clientSet.focusPanel(this, fileLeavePanel);
		} else if(r4.contains(px)){
			targetComp = mobileLeavePanel;
			mobileLeavePanel.setData(stateKey, Integer.valueOf(2));
			this.clientSet.focusPanel(this, mobileLeavePanel);
		} else if(r3.contains(px)){
			targetComp = emailLeavePanel;
			emailLeavePanel.setData(stateKey, Integer.valueOf(2));
			this.clientSet.focusPanel(this, emailLeavePanel);
		} else if(r2.contains(px)){
			targetComp = phoneLeavePanel;
			phoneLeavePanel.setData(stateKey, Integer.valueOf(2));
			this.clientSet.focusPanel(this, phoneLeavePanel);
		} else if(r1.contains(px)){
			targetComp = pcLeavePanel;
			pcLeavePanel.setData(stateKey, Integer.valueOf(2));
			this.clientSet.focusPanel(this, pcLeavePanel);
		}

		// When the probe lands in a gap between sections, no state changes and nothing is redrawn.
		if(targetComp != null){
			if(!targetComp.equals(pcLeavePanel)){
				pcLeavePanel.setData(stateKey, Integer.valueOf(0));
			}
			if(!targetComp.equals(phoneLeavePanel)){
				phoneLeavePanel.setData(stateKey, Integer.valueOf(0));
			}
			if(!targetComp.equals(emailLeavePanel)){
				emailLeavePanel.setData(stateKey, Integer.valueOf(0));
			}
			if(!targetComp.equals(mobileLeavePanel)){
				mobileLeavePanel.setData(stateKey, Integer.valueOf(0));
			}
			if(!targetComp.equals(fileLeavePanel)){
				fileLeavePanel.setData(stateKey, Integer.valueOf(0));
			}

			// Redraws every header so each one repaints with its new state value.
			pcLeavePanel.redraw();
			phoneLeavePanel.redraw();
			emailLeavePanel.redraw();
			mobileLeavePanel.redraw();
			fileLeavePanel.redraw();
		}
	}
	
	
	
	//#################################【电脑留言】###############################################
	
	private void createPcLeaveContent(final Composite parent){
		
		// The section body sits in a KsEnableVisiblePanel; the email, SMS and file bodies use a
		// plain Composite.
		final Composite composite = new KsEnableVisiblePanel(parent, SWT.NONE);
		GridLayout layout = frameUtil.createGridLayout(2);
		layout.marginTop = 10;
		layout.marginLeft = 18;
		layout.marginRight = 18;
		layout.marginBottom = 0;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 8;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		
		//默认
		pcTypeDefaultButton = createButton(composite, SWT.RADIO, "cwLwPageType", Messages.chat_defultleave);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		pcTypeDefaultButton.setLayoutData(gd);
		setControlValue(pcTypeDefaultButton, String.valueOf(0));
		
		
		//语言切换面板
		Composite langHostPanel = new Composite(composite, SWT.NONE);
		GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
		gd2.horizontalSpan = 2;
		GridLayout layout2 = new GridLayout(3, false);
		layout2.marginWidth = 0;
		langHostPanel.setLayout(layout2);
		// The switcher appears only if at least one extra language service exists; otherwise only
		// Chinese is used.
		if(autoAssignCtrl.memoryService.hasService(IncrementServices.AF_OC_LANG_ZH_TW.name()) 
				|| autoAssignCtrl.memoryService.hasService(IncrementServices.AF_OC_LANG_EN.name())){
			//加载语言切换按钮
			pcLangHost = createLangSwitcher(langHostPanel, "pcLang");
		}
		
		//留言主题
		pcTopicText = createLabeledText(langHostPanel, Messages.chat_cwlwtip, null);
		// Topic capped at 110 characters.
		pcTopicText.setTextLimit(110);
		
		
		//自定义
		Button typeCustomButton = createButton(composite, SWT.RADIO, "cwLwPageType", Messages.chat_customleave);
		GridData gd3 = new GridData();
		gd3.horizontalSpan = 2;
		typeCustomButton.setLayoutData(gd3);
		setControlValue(typeCustomButton, String.valueOf(1));
		
		
		//自定义url面板
		Composite urlPanel = new Composite(composite, SWT.NONE);
		GridData gd4 = new GridData(GridData.FILL_HORIZONTAL);
		gd4.horizontalSpan = 2;
		urlPanel.setLayout(new GridLayout(3, false));
		
		Label urlLabel = projectGuiUtil.createRightLabel(urlPanel, Messages.code_logourl+"：");
		GridData gd5 = new GridData();
		gd5.horizontalIndent = 20;
		urlLabel.setLayoutData(gd5);
		
		// Bound to cwLwUrl and capped at 100 characters; validateInput requires a non-empty,
		// well-formed URL when the page type is 1.
		Text urlText = projectGuiUtil.createText(urlPanel, SWT.BORDER, "cwLwUrl");
		GridData gd6 = new GridData();
		gd6.widthHint = 395;
		urlText.setLayoutData(gd6);
		urlText.setTextLimit(100);
		projectGuiUtil.createReqLabel(urlPanel);
		
		//切换事件
		pcTypeDefaultButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				Button tempButton = (Button) event.widget;
				if (tempButton.getSelection()){
					langHostPanel.setVisible(true);
					urlPanel.setVisible(false);
				} else {
					langHostPanel.setVisible(false);
					urlPanel.setVisible(true);
				}
				((Composite)tempButton.getParent()).layout();
				scrollPanel.updateMinSize();
			}
		});
	}
	
	
	/**
	 * Draws clickable language tabs by hand. The composite's KS.VALUE holds the current language,
	 * and rectMap maps each drawn box to its language value. A click saves the topic typed for the
	 * old language, then shows the topic for the new one.
	 */
	private Composite createLangSwitcher(final Composite parent, final String langKey){
		Label tempLabel = projectGuiUtil.createRightLabel(parent, Messages.base_sellang+"：");
		tempLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		
		// Double buffered because the whole strip is repainted by hand on every redraw.
		final Composite composite = new Composite(parent, SWT.DOUBLE_BUFFERED);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 25;
		gd.horizontalSpan = 2;
		composite.setLayoutData(gd);
		// Starts on the language myDao reports.
		composite.setData(KS.VALUE, myDao.getLanguage());
		
		// Filled only while painting, so clicks and cursor changes work after the first paint. SWT
		// Rectangle compares by value, so repaints with the same geometry reuse the same keys.
		final Map<Rectangle, String> rectMap = new HashMap<Rectangle, String>();
		composite.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				int startX = 0;
				int startY = 0;
				int width = 20;
				int height = 20;
				
				gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
				
				Composite currentComposite = (Composite) e.widget;
				Rectangle rect = currentComposite.getClientArea();
				String currentLangValue = KSUtil.getString(currentComposite.getData(KS.VALUE));
				
				// Centres each 20 px box vertically; with the 25 px height hint, (25 - 20) / 2
				// gives y 2.
				startY = (rect.height - height) / 2;
				for(LanguageType languageType : LanguageType.values()){
					startY = (rect.height - height) / 2;
					
					String value = languageType.getValue();
					String name = languageType.getName();
					
					// Chinese is drawn in every case; traditional Chinese and English are drawn
					// only with their services, and any other language type is skipped.
					String langName = null;
					if(LanguageType.CHINESE.getValue().equals(value)){
						langName = Messages.chat_leavecn;
					} else if(LanguageType.CHINESETRADITIONAL.getValue().equals(value)){
						if(autoAssignCtrl.memoryService.hasService(IncrementServices.AF_OC_LANG_ZH_TW.name())){
							langName = Messages.chat_leavetw;
						} else{
							continue;
						}
					} else if(LanguageType.ENGLISH.getValue().equals(value)){
						if(autoAssignCtrl.memoryService.hasService(IncrementServices.AF_OC_LANG_EN.name())){
							langName = Messages.chat_leaveen;
						} else{
							continue;
						}
					} else{
						continue;
					}
					
					// The current language is drawn white on blue, the others gray on light gray.
					if(currentLangValue.equals(value)){
						gc.setForeground(swtResources.getColor(R.color_white));
						gc.setBackground(swtResources.getColor(R.color_blue28));
					} else {
						gc.setForeground(swtResources.getColor(R.color_gray67));
						gc.setBackground(swtResources.getColor(R.color_grayef));
					}
					// Fills with the background colour just chosen.
					gc.fillRoundRectangle(startX, startY, width, height, 2, 2);
					
					Rectangle k = new Rectangle(startX, startY, width, height);
					rectMap.put(k, value);
					
					Point langPoint = gc.textExtent(langName);
					// Centres the label in the box; a label wider than 20 px gives a negative
					// offset and spills over both sides.
					int startX2 = startX + (width - langPoint.x) / 2;
					int startY2 = startY + (height - langPoint.y) / 2;
					gc.drawString(langName, startX2, startY2, true);
					
					// The next box starts 30 px after the text start, not after the box. For
					// example, a 12 px wide label drawn at startX 0 starts at 4, so the next box
					// is at 34.
					startX = startX2 + (width + 10);
				}
				
			}
		});
		
		// Shows the hand cursor only while the pointer is over a drawn box.
		composite.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent event) {
				Composite currentComposite = (Composite) event.widget;
				boolean flag = false;
				for (Rectangle k : rectMap.keySet()) {
					if (k != null && k.contains(event.x, event.y)) {
						currentComposite.setCursor(swtResources.getCursor(KS.HAND));
						flag = true;
						break;
					}
				}
				if (flag == false) {
					currentComposite.setCursor(null);
				}
			}
		});
		
		// Repeats the hit test on entry, so the cursor is right even before the mouse moves.
		composite.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent event) {
				Composite currentComposite = (Composite) event.widget;
				boolean flag = false;
				for (Rectangle k : rectMap.keySet()) {
					if (k != null && k.contains(event.x, event.y)) {
						currentComposite.setCursor(swtResources.getCursor(KS.HAND));
						flag = true;
						break;
					}
				}
				if (flag == false) {
					currentComposite.setCursor(null);
				}
			}
			
			public void mouseExit(MouseEvent event) {
				Composite composite = (Composite) event.widget;
				composite.setCursor(null);
			}
		});
		
		// Acts on mouse up inside any drawn box, the current language's box included.
		composite.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent event) {
				Composite currentComposite = (Composite) event.widget;
				for (Rectangle k : rectMap.keySet()) {
					if (k != null && k.contains(event.x, event.y)) {
						String langValue = rectMap.get(k);
						String oldLangValue = KSUtil.getString(currentComposite.getData(KS.VALUE));
						// Must come before bindLangForm, which replaces the topic text and the
						// entry stored in its KS.VALUE; in the other order the typed topic would
						// be lost.
						saveLangTopic(langKey, oldLangValue);
						
						currentComposite.setData(KS.VALUE, rectMap.get(k));
						currentComposite.redraw();
						
						// No template list is passed, so bindLangForm only finds or creates the
						// entry for this site and language.
						bindLangForm(siteLangCfgs, null, langKey, langValue);
						break;
					}
				}
			}
		});
		
		return composite;
	}
	
	
	//#################################【电话留言】###############################################
	
	private void createPhoneLeaveContent(final Composite parent){
		// Same layout as the PC section, but with 10 px horizontal spacing.
		final Composite composite = new KsEnableVisiblePanel(parent, SWT.NONE);
		GridLayout layout = frameUtil.createGridLayout(2);
		layout.marginTop = 10;
		layout.marginLeft = 18;
		layout.marginRight = 18;
		layout.marginBottom = 0;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 8;
		composite.setLayout(layout);
		
		//默认
		phoneTypeDefaultButton = createButton(composite, SWT.RADIO, "pwLwPageType", Messages.chat_defultleave);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		phoneTypeDefaultButton.setLayoutData(gd);
		setControlValue(phoneTypeDefaultButton, String.valueOf(0));
		
		
		// Holds the language switcher and the required topic row; it is visible only with the
		// default page type.
		Composite phoneLangPanel = new Composite(composite, SWT.NONE);
		GridData gd5 = new GridData(GridData.FILL_HORIZONTAL);
		gd5.horizontalSpan = 2;
		new GridLayout(3, false);
		GridLayout gl5 = new GridLayout(3, false);
		gl5.marginWidth = 0;
		phoneLangPanel.setLayout(gl5);
		if(autoAssignCtrl.memoryService.hasService(IncrementServices.AF_OC_LANG_ZH_TW.name()) 
				|| autoAssignCtrl.memoryService.hasService(IncrementServices.AF_OC_LANG_EN.name())){
			//加载语言切换按钮
			phoneLangHost = createLangSwitcher(phoneLangPanel, "phoneLang");
		}
		
		//留言主题
		phoneTopicText = createLabeledText(phoneLangPanel, Messages.phone_firm, "cwLwmTopic");
		// Capped at 30 characters; validateInput requires it to be non-empty when the default page
		// type is chosen.
		phoneTopicText.setTextLimit(30);
		projectGuiUtil.createReqLabel(phoneLangPanel);
		
		
		// Checkbox bound to pwLwPhoneEnabled.
		final Button dialButton = createButton(composite, SWT.CHECK, "pwLwPhoneEnabled", Messages.chat_leavedial);
		GridData gd8 = new GridData();
		gd8.horizontalIndent = 20;
		gd8.horizontalSpan = 2;
		dialButton.setLayoutData(gd8);
		
		
		final Composite phoneTypePanel = new Composite(composite, SWT.NONE);
		GridLayout gl9 = new GridLayout(2, false);
		gl9.marginLeft = 30;
		phoneTypePanel.setLayout(gl9);
		// pwLwPhoneType radios: 0 for the free line, which has a link to its own settings, and 1
		// for a typed number.
		Button dialTypeDefaultButton = createButton(phoneTypePanel, SWT.RADIO, "pwLwPhoneType", Messages.chat_leavefree);
		GridData gd3 = new GridData();
		gd3.horizontalIndent = 20;
		setControlValue(dialTypeDefaultButton, String.valueOf(0));
		
		this.dialLinkLabel = projectGuiUtil.createLabelLink(phoneTypePanel, Messages.chat_leavego);
		
		Button dialTypeValueButton= createButton(phoneTypePanel, SWT.RADIO, "pwLwPhoneType", Messages.chat_leavenum);
		GridData gd7 = new GridData();
		gd7.horizontalIndent = 20;
		setControlValue(dialTypeValueButton, String.valueOf(1));
		
		// Number field bound to pwLwPhone; the 20 is passed to createText with the key.
		Text dialText = projectGuiUtil.createText(phoneTypePanel, SWT.BORDER, 20, "pwLwPhone");
		GridData gd14 = new GridData();
		gd14.widthHint = 120;
		dialText.setLayoutData(gd14);
		
		// Any insert that contains a hyphen passes without the digit check. Otherwise every
		// character must be 0 to 9, so pasting "123" passes while "12a" is dropped whole. An empty
		// insert, such as a deletion, has nothing to check and passes.
		dialText.addListener(SWT.Verify, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				String text = event.text;
				if("-".equals(text) || ((text != null) && text.contains("-"))){
					
				} else {
					char[] v=new char[text.length()];
					text.getChars(0, v.length, v, 0);
					for(int i=0; i<v.length; i++) 
					{
						if('0' > v[i] || v[i] > '9'){
							event.doit=false; 
							break;
						}
					}
				}
			}
		});
		
		
		// Value 1 of the pwLwPageType group.
		Button typeCustomButton = createButton(composite, SWT.RADIO, "pwLwPageType", Messages.chat_customleave);
		GridData gd4 = new GridData();
		gd4.horizontalSpan = 2;
		typeCustomButton.setLayoutData(gd4);
		setControlValue(typeCustomButton, String.valueOf(1));
		
		
		Composite urlPanel = new Composite(composite, SWT.NONE);
		GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
		gd2.horizontalSpan = 2;
		urlPanel.setLayout(new GridLayout(3, false));
		Label urlLabel = projectGuiUtil.createRightLabel(urlPanel, Messages.code_logourl+"：");
		GridData gd10 = new GridData();
		gd10.horizontalIndent = 20;
		urlLabel.setLayoutData(gd10);
		// Bound to pwLwUrl; validateInput checks it only when pwLwPageType is 1.
		Text urlText = projectGuiUtil.createText(urlPanel, SWT.BORDER, 100, "pwLwUrl");
		GridData gd11 = new GridData();
		gd11.widthHint = 395;
		urlText.setLayoutData(gd11);
		projectGuiUtil.createReqLabel(urlPanel);
		
		
		//切换事件
		phoneTypeDefaultButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				Button tempButton = (Button) event.widget;
				
				if (tempButton.getSelection()){
					phoneLangPanel.setVisible(true);
					dialButton.setVisible(true);
					phoneTypePanel.setVisible(true);
					
					urlPanel.setVisible(false);
				} else {
					phoneLangPanel.setVisible(false);
					dialButton.setVisible(false);
					phoneTypePanel.setVisible(false);
					
					urlPanel.setVisible(true);
				}
				((Composite)tempButton.getParent()).layout();
				scrollPanel.updateMinSize();
			}
		});
	}
	
	
	//#################################【邮件留言】###############################################
	
	
	private void createEmailLeaveContent(final Composite parent){
		// Only a hint label and one bound text, with no page-type switch.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginTop = 10;
		layout.marginLeft = 18;
		layout.marginRight = 18;
		layout.marginBottom = 0;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 8;
		composite.setLayout(layout);
		
		Label text1 = projectGuiUtil.createLabel(composite, SWT.NONE, Messages.chat_leaveemailtip);
		text1.setForeground(this.swtResources.getColor(R.color_gray72));
		
		// Bound to cwLwEmail and capped at 200 characters; validateInput does not check its
		// content.
		Text emailText = projectGuiUtil.createText(composite, SWT.BORDER|SWT.MULTI|SWT.WRAP|SWT.V_SCROLL, "cwLwEmail");
		GridData gd4 = new GridData();
		gd4.widthHint = 395;
		gd4.heightHint = 90;
		gd4.horizontalSpan = 2;
		emailText.setLayoutData(gd4);
		emailText.setTextLimit(200);
	}
	
	//#################################【短信留言】###############################################
	
	private void createMobileLeaveContent(final Composite parent){
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginTop = 10;
		layout.marginLeft = 18;
		layout.marginRight = 18;
		layout.marginBottom = 0;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 8;
		composite.setLayout(layout);
		
		Label text1 = projectGuiUtil.createLabel(composite, SWT.NONE, Messages.chat_leaveemobiletip);
		text1.setForeground(this.swtResources.getColor(R.color_gray72));
		
		// Bound to cwLwSMS and capped at 100 characters. validateInput splits it by line and
		// checks each line as a mobile number.
		Text emailText = projectGuiUtil.createText(composite, SWT.BORDER|SWT.MULTI|SWT.WRAP|SWT.V_SCROLL, "cwLwSMS");
		GridData gd4 = new GridData();
		gd4.widthHint = 395;
		gd4.heightHint = 90;
		gd4.horizontalSpan = 2;
		emailText.setLayoutData(gd4);
		emailText.setTextLimit(100);
	}
	
	//#################################【文件留言】###############################################

	private void createFiledLeaveContent(final Composite parent){
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginTop = 10;
		layout.marginLeft = 18;
		layout.marginRight = 18;
		layout.marginBottom = 0;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 8;
		composite.setLayout(layout);
		
		Label text1 = projectGuiUtil.createLabel(composite, SWT.NONE, Messages.chat_leaveefiledtip);
		text1.setForeground(this.swtResources.getColor(R.color_gray72));
		
		// 250 + 300 - 280 gives a 270 px high box. The 2 px fill margins leave room for the border
		// painted below.
		Composite tableWrapper = new Composite(composite, SWT.DOUBLE_BUFFERED);
		GridData gd6 = new GridData();
		gd6.heightHint = 250 +300-280;
		gd6.widthHint = 580;
		tableWrapper.setLayoutData(gd6);
		
		FillLayout fill = new FillLayout();
		fill.marginHeight = 2;
		fill.marginWidth = 2;
		tableWrapper.setLayout(fill);
		
		tableWrapper.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				Composite customerTools = (Composite) event.widget;
				GC gc = event.gc;
				
				gc.setForeground(swtResources.getColor(R.color_graycf));
				Rectangle itemRect = customerTools.getClientArea();
				// Width and height minus 1 keep the right and bottom edges of the 1 px border
				// inside the client area.
				gc.drawRectangle(0, 0, itemRect.width - 1, itemRect.height - 1);
			}
		});
		
		// Row selection does nothing; rows are edited through their own cells.
		this.fileTable = new KSTable(tableWrapper, SWT.NONE){
			@Override
			public void onItemSelected(KsTableItem item) {
				
			}
		};
		this.fileTable.setHeaderImage(this.swtResources.getImage(R.insideBar_tableHead));
		this.fileTable.setRowHeight(28);
		
		// Six columns: number, field name, PC, mini, phone and required. fillFiledTable adds cells
		// per row in this same order, and the name column takes the remaining width.
		new KSColumn(this.fileTable, SWT.NONE, Messages.base_autosn).setWidth(50);
		new KSColumn(this.fileTable, SWT.NONE, Messages.chat_leaveefiledname).setGrabHorizontal(true);
		new KSColumn(this.fileTable, SWT.NONE, Messages.chat_leaveepcshow).setWidth(90);
		new KSColumn(this.fileTable, SWT.NONE, Messages.chat_leaveeminishow).setWidth(120);
		new KSColumn(this.fileTable, SWT.NONE, Messages.chat_leaveephoneshow).setWidth(120);
		new KSColumn(this.fileTable, SWT.NONE, Messages.chat_leaveevereist).setWidth(70);
		
		this.fileTable.recalculateColumns();
	}
	
	//###############################################################################
	
	@Override
	public void initData(){
		// Requests the LEAVEWORD panel data and shows progress until the command object handles
		// the reply.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("panelType", OcConstant.ClientSetParams.LEAVEWORD.name());
		
		this.clientSet.setProgressVisible(true);
		this.autoAssignCtrl.loadServerData("nv2015_clientset_queryByPanel", params, new KsCommCommandImpl(this.clientSet){
			@Override
			public void onSuccess(Object data) {
				PrintInfoUtil.print("  bean: " + data);
				
				CwLwCfgForm onlineSetForm = (CwLwCfgForm) data;
				// Stored first, because applyCfgForm's template branch reads lists from cwLwCfg
				// itself.
				cwLwCfg = onlineSetForm;
				
				applyCfgForm(cwLwCfg);
				
				// Re-fires the radio listeners so each section's visibility matches the page types
				// just filled in.
				SWTUtil.doSwtEvent(pcTypeDefaultButton, SWT.Selection);
				SWTUtil.doSwtEvent(phoneTypeDefaultButton, SWT.Selection);
				
				// Cleared last, so that filling the widgets by code does not count as a user edit.
				setChanged(false);
			}
		});
		
	}
	
	/**
	 * Picks the site entry for the combo's site id and fills the form from it. An entry with no
	 * site id or id 1 is treated as a template: it is cloned, given the selected id, and put in
	 * cwLwCfg in place of the entry held for the same site. Its language entries are then passed on
	 * as templates too. The template is used only when the list holds no entry for the site. If no
	 * entry is held after the loop, an empty one for the site is added.
	 */
	private void applyCfgForm(CwLwCfgForm _cwLwCfg){
		List<CwLwSiteCfgForm> cwLwSiteCfgs = _cwLwCfg.getCwLwSiteCfgForms();
		// Site id now selected in the combo; it decides which entry is used and which id cloned
		// entries receive.
		Integer selectSiteId = KSUtil.getInteger(SWTUtil.getComboValue(siteCombo));
		
		List<CwLwSiteLangCfgForm> cwLwSiteLangCfgs = null;
		// Remembered so the template branch can drop the old entry when it stands for the same
		// site.
		CwLwSiteCfgForm previousCfg = cwLwSiteCfg;
		cwLwSiteCfg = null;
		
		if(cwLwSiteCfgs != null){
			siteFor:
			for(CwLwSiteCfgForm cwSiteCfg : cwLwSiteCfgs){
				Integer siteId = cwSiteCfg.getSiteId();
				// Worked case: with entries for sites 1 and 5, selecting 5 skips the id 1 entry,
				// because hasSiteCfg is true, and uses entry 5 as it is. Selecting 7 clones the id
				// 1 entry as site 7.
				if((siteId == null || siteId  == 1) && !hasSiteCfg(cwLwSiteCfgs, selectSiteId)){
					try {
						// The template's language list becomes the source for bindLangForm, while
						// siteLangCfgs and the site list are both taken from cwLwCfg. With
						// defaultCfg passed in, defaults are therefore copied into the working
						// config.
						cwLwSiteLangCfgs = _cwLwCfg.getCwLwSiteLangCfgForms();
						siteLangCfgs = cwLwCfg.getCwLwSiteLangCfgForms();
						
						List<CwLwSiteCfgForm> cwLwSiteCfgMaps = cwLwCfg.getCwLwSiteCfgForms();
						// Removing the old entry for the same site keeps the list from holding two
						// entries for one site when defaults are applied again.
						if(previousCfg != null && NumberUtils.isEqualsInt(selectSiteId, previousCfg.getSiteId())) cwLwSiteCfgMaps.remove(previousCfg);
						
						// BeanUtils cloneBean makes a new bean and copies its properties, so later
						// edits do not touch the template entry.
						cwLwSiteCfg = (CwLwSiteCfgForm) BeanUtilsBean.getInstance().cloneBean(cwSiteCfg);
						cwLwSiteCfg.setSiteId(selectSiteId);
						
						cwLwSiteCfgMaps.add(cwLwSiteCfg);
						break;
					} catch (Exception e) {
						PrintInfoUtil.print("setPanelData", e);
					}
				} else if(NumberUtils.isEqualsInt(selectSiteId, siteId)){
					// Leaves cwLwSiteLangCfgs null, so the entry's language data is found and
					// bound without any template copy.
					siteLangCfgs = _cwLwCfg.getCwLwSiteLangCfgForms();
					cwLwSiteCfg = cwSiteCfg;
					break siteFor;
				}
			}
		}
		
		// Reached when the list is null or empty, when a clone failed, or when no entry matched.
		// The new entry goes into the list of the config passed in.
		if(cwLwSiteCfg == null){
			cwLwSiteCfg = new CwLwSiteCfgForm();
			cwLwSiteCfg.setSiteId(selectSiteId);
			if(cwLwSiteCfgs != null) cwLwSiteCfgs.add(cwLwSiteCfg);
		}
		
		//填充数据
		frameUtil.setFormValues(container, KSUtil.setBean2Map(cwLwSiteCfg));
		
		//填充filed表格
		fillFiledTable(cwLwSiteCfg);
		
		// Binds whichever language each switcher shows, or Chinese where there is no switcher.
		String pcLang = LanguageType.CHINESE.getValue(), phoneLang = LanguageType.CHINESE.getValue();
		if(pcLangHost != null) pcLang = KSUtil.getString(pcLangHost.getData(KS.VALUE));
		if(phoneLangHost != null) phoneLang = KSUtil.getString(phoneLangHost.getData(KS.VALUE));
		
		bindLangForm(siteLangCfgs, cwLwSiteLangCfgs, "pcLang", pcLang);
		bindLangForm(siteLangCfgs, cwLwSiteLangCfgs, "phoneLang", phoneLang);
		
		// Re-syncs the page-type panels with the radio values that setFormValues just applied.
		SWTUtil.doSwtEvent(pcTypeDefaultButton, SWT.Selection);
		SWTUtil.doSwtEvent(phoneTypeDefaultButton, SWT.Selection);
	}
	
	/**
	 * Linear scan using NumberUtils.isEqualsInt; an empty list gives false.
	 */
	private boolean hasSiteCfg(List<CwLwSiteCfgForm> cwLwSiteCfgs, Integer siteId){
		for(CwLwSiteCfgForm cwSiteCfg : cwLwSiteCfgs){
			if(NumberUtils.isEqualsInt(siteId, cwSiteCfg.getSiteId())) return true;
		}
		return false;
	}
	
	/**
	 * Finds the entry for the selected site and language in the old list. If the template list has
	 * an entry for that language, a clone of it stamped with the site replaces the one found.
	 * Otherwise a new empty entry is added. The entry's topic is then shown in the matching text,
	 * and the entry is stored in that text's KS.VALUE for saveLangTopic.
	 */
	private void bindLangForm(List<CwLwSiteLangCfgForm> oldSiteLangCfgs, List<CwLwSiteLangCfgForm> newSiteLangCfgs, String langKey, String langValue){
		Integer selectSiteId = KSUtil.getInteger(SWTUtil.getComboValue(siteCombo));
		CwLwSiteLangCfgForm oldLangCfg = null;
		
		if(oldSiteLangCfgs != null){
			for(CwLwSiteLangCfgForm siteLangCfg : oldSiteLangCfgs){
				Integer siteId = siteLangCfg.getSiteId();
				String tempLangKey = siteLangCfg.getLanguageType();
				
				// Entries with no site or site 1 are templates and are never bound to a topic
				// text.
				if(siteId == null || siteId  == 1){
					continue;
				} else if(NumberUtils.isEqualsInt(selectSiteId, siteId) && langValue != null && langValue.equals(tempLangKey)){
					oldLangCfg = siteLangCfg;
					break;
				}
			}
		}
		
		if(newSiteLangCfgs != null){
			for(CwLwSiteLangCfgForm siteLangCfg : newSiteLangCfgs){
				try {
					String tempLangKey = siteLangCfg.getLanguageType();
					if(langValue != null && langValue.equals(tempLangKey)){
						// The clone replaces the entry found for this site and language, so the
						// list keeps one entry for that pair.
						oldSiteLangCfgs.remove(oldLangCfg);
						
						oldLangCfg = (CwLwSiteLangCfgForm) BeanUtilsBean.getInstance().cloneBean(siteLangCfg);
						oldLangCfg.setSiteId(selectSiteId);
						
						oldSiteLangCfgs.add(oldLangCfg);
						break;
					}
				} catch (Exception e) {
				}
				
			}
			
		}
		
		// Creates and adds a blank entry, so a topic typed for a new site and language has
		// somewhere to be stored.
		if(oldLangCfg == null){
			oldLangCfg = new CwLwSiteLangCfgForm();
			oldLangCfg.setSiteId(selectSiteId);
			oldLangCfg.setLanguageType(langValue);
			oldSiteLangCfgs.add(oldLangCfg);
		}
		
		// PC topics use cwLwTopic and phone topics use cwLwmTopic, although both live on the same
		// language entry type.
		if("pcLang".equals(langKey)){
			pcTopicText.setText(KSUtil.getString(oldLangCfg.getCwLwTopic()));
			pcTopicText.setData(KS.VALUE, oldLangCfg);
		} else if("phoneLang".equals(langKey)){
			phoneTopicText.setText(KSUtil.getString(oldLangCfg.getCwLwmTopic()));
			phoneTopicText.setData(KS.VALUE, oldLangCfg);
		}
		
	}
	
	/**
	 * Writes the trimmed text back into the entry that bindLangForm stored on the text, and does
	 * nothing if no entry is stored yet.
	 */
	private void saveLangTopic(String langKey, String langValue){
		if("pcLang".equals(langKey)){
			CwLwSiteLangCfgForm langCfg = (CwLwSiteLangCfgForm) pcTopicText.getData(KS.VALUE);
			if(langCfg != null){
				langCfg.setCwLwTopic(pcTopicText.getText().trim());
			}
		} else if("phoneLang".equals(langKey)){
			CwLwSiteLangCfgForm langCfg = (CwLwSiteLangCfgForm) phoneTopicText.getData(KS.VALUE);
			if(langCfg != null){
				langCfg.setCwLwmTopic(phoneTopicText.getText().trim());
			}
		}
		
		
	}

	/**
	 * Rebuilds every row from the entry: first the five fixed fields, then one row per custom
	 * column parsed from cwLwDiyCol. Each row gets four checkboxes that edit the entry's comma
	 * lists.
	 */
	private void fillFiledTable(CwLwSiteCfgForm cwLwSiteCfg){
		try {
			fileTable.clearItems();
			
			List<KSLeavewordFiled> userFiledList = buildFiledList();
			if(userFiledList == null) return;
			
			int j = 1;
			// A leading comma lets ",phone" match the first item too. For example,
			// "username,phone" becomes ",username,phone", which contains ",username".
			String cwLwDis = "," + KSUtil.getString(cwLwSiteCfg.getCwLwDis());
			String cwMiniLwDis = "," + KSUtil.getString(cwLwSiteCfg.getCwMiniLwDis());
			String cwMbLwDis = "," + KSUtil.getString(cwLwSiteCfg.getCwMbLwDis());
			String cwLwReq = "," + KSUtil.getString(cwLwSiteCfg.getCwLwReq());
			
			for (KSLeavewordFiled filed : userFiledList) {
				final KsTableItem item = new KsTableItem(fileTable, SWT.NONE);
				item.setData(KS.VALUE, filed);
				
				//序号
				new KsTableItemCell(item, SWT.NONE, " " + (j++));
				//字段名
				new KsTableItemCell(item, KSUtil.getString(filed.getFiledName()));
				//pc行列
				addFiledCheckbox(item, cwLwDis, cwLwSiteCfg, filed, "cwLwDis");
				//移动端行列
				addFiledCheckbox(item, cwMiniLwDis, cwLwSiteCfg, filed, "cwMiniLwDis");
				//手机版行列
				addFiledCheckbox(item, cwMbLwDis, cwLwSiteCfg, filed, "cwMbLwDis");
				//必填行列
				addFiledCheckbox(item, cwLwReq, cwLwSiteCfg, filed, "cwLwReq");
			}
			
			// An empty value falls back to KSStringUtil.LEAVE_DIYCOLDEFAULT, so custom rows are
			// built in any case.
			final String cwLwDiyCol;
			if(KSUtil.isEmpty(cwLwSiteCfg.getCwLwDiyCol())){
				cwLwDiyCol = KSStringUtil.LEAVE_DIYCOLDEFAULT;
			} else {
				cwLwDiyCol =cwLwSiteCfg.getCwLwDiyCol();
			}
			
			final Map<String, String> diyMap = new LinkedHashMap<String, String>();
			// The format is "key:name" pairs joined by "|"; each pair must hold a ":" or reading
			// index 1 fails, and the Throwable catch below stops the fill.
			String[] temps = cwLwDiyCol.split("\\|");
			if(temps != null && temps.length>0){
				for(String temp : temps){
					String[] temps2 = temp.split(":");
					final String diyKey = temps2[0];
					final String diyName = temps2[1];
					diyMap.put(diyKey, diyName);
					
					KSLeavewordFiled tempFiled = new KSLeavewordFiled();
					tempFiled.setFiledValue(diyKey);
					tempFiled.setFiledName(diyName);
					
					// Added to the same list buildFiledList returned, so the field list also
					// covers the custom columns.
					userFiledList.add(tempFiled);
					
					final KsTableItem item = new KsTableItem(fileTable, SWT.NONE);
					item.setData(KS.VALUE, tempFiled);
					
					new KsTableItemCell(item, SWT.NONE, " " + (j++));
					
					// The name cell holds an editable text, since custom column names can be
					// renamed here.
					KsTableItemCell itemCell2 = new KsTableItemCell(item, null);
					Text diyColText = projectGuiUtil.createText(itemCell2, SWT.BORDER);
					
					SWTUtil.addTipFocusListener(diyColText, diyName, false);
					diyColText.setForeground(swtResources.getColor(R.color_black));
					diyColText.setBackground(swtResources.getColor(R.color_white));
					
					diyColText.setText(KSUtil.getString(tempFiled.getFiledName()));
					
					GridData gd = new GridData(GridData.CENTER, GridData.CENTER, true, true);
					gd.widthHint = 90;
					diyColText.setLayoutData(gd);
					
					// Custom column names are capped at 4 characters.
					diyColText.setTextLimit(4);
					// Clearing the text stores the literal "null", which validateInput rejects for
					// diyCol1 to diyCol3. The string is rebuilt in the map's insertion order, so
					// {diyCol1:A, diyCol2:null} gives "diyCol1:A|diyCol2:null".
					diyColText.addModifyListener(new ModifyListener() {
						@Override
						public void modifyText(ModifyEvent event) {
							Text text = (Text) event.widget;
							String value = text.getText().trim();
							if(KSUtil.isEmpty(value)){
								value = "null";
							}
							diyMap.put(diyKey, value);
							
							String cwLwDiyCol = "";
							for(String tempKey : diyMap.keySet()){
								cwLwDiyCol += "|" + tempKey + ":" + diyMap.get(tempKey);
							}
							if(!"".equals(cwLwDiyCol)){
								cwLwDiyCol = cwLwDiyCol.substring(1);
							}
							cwLwSiteCfg.setCwLwDiyCol(cwLwDiyCol);
							
							ChatWindowMiniLeave2015.this.setChanged(true);
						}
					});
					
					// Blocks ":" and "|" because they are the separators of the cwLwDiyCol string.
					diyColText.addListener(SWT.Verify, new Listener() {
						@Override
						public void handleEvent(Event event) {
							String text = event.text;
							if(text != null && (text.contains(":") || text.contains("|"))){
								event.doit=false;
							}  
						}
					});
					
					//pc
					addFiledCheckbox(item, cwLwDis, cwLwSiteCfg, tempFiled, "cwLwDis");
					//移动端
					addFiledCheckbox(item, cwMiniLwDis, cwLwSiteCfg, tempFiled, "cwMiniLwDis");
					//手机版
					addFiledCheckbox(item, cwMbLwDis, cwLwSiteCfg, tempFiled, "cwMbLwDis");
					//是否必填
					addFiledCheckbox(item, cwLwReq, cwLwSiteCfg, tempFiled, "cwLwReq");
				}
			}
			
			// Column widths and the display are refreshed once, after all rows exist.
			fileTable.recalculateColumns();
			fileTable.refresh();
		} catch (Throwable e) {
			PrintInfoUtil.print("设置表格数据", e);
		}
		
	}
	
	
	/**
	 * Adds one checkbox cell. The button carries the site entry, the ",value" token and the list
	 * name, so the shared listener knows what to edit. It starts checked if the comma list
	 * contains the token.
	 */
	private void addFiledCheckbox(final KsTableItem item, String temp, final CwLwSiteCfgForm cwLwSiteCfg, final KSLeavewordFiled filed, String menu){
		String tempValue = "," + filed.getFiledValue();
		
		KsTableItemCell cell1 = new KsTableItemCell(item, null);
		Button pcCheckbox = projectGuiUtil.crateKSButton(cell1, SWT.CHECK, null, "");
		pcCheckbox.setData(KS.VALUE, cwLwSiteCfg);
		pcCheckbox.setData("filedName", tempValue);
		pcCheckbox.setData("filedType", menu);
		pcCheckbox.addSelectionListener(this.getFiledCheckListener());
		
		GridData gd = new GridData(GridData.CENTER, GridData.CENTER, true, true);
		gd.widthHint = 17;
		pcCheckbox.setLayoutData(gd);
		if(temp.contains(tempValue)){
			pcCheckbox.setSelection(true);
		}
	}
	
	/**
	 * Returns a new list of the five fixed fields. Their values (username, phone, qq, email,
	 * leaveTopic) are the tokens used in the comma lists.
	 */
	private List<KSLeavewordFiled> buildFiledList(){
		// The previous list is emptied before it is replaced, so any caller still holding it sees
		// no entries.
		if(filedList != null){
			filedList.clear();
			filedList = null;
		}
		if(filedList == null){
			filedList = new ArrayList<KSLeavewordFiled>();
		}
		
		KSLeavewordFiled filed1 = new KSLeavewordFiled();
		filed1.setFiledName(Messages.visitor_truename);
		filed1.setFiledValue("username");
		filedList.add(filed1);
		
		KSLeavewordFiled filed2 = new KSLeavewordFiled();
		filed2.setFiledName(Messages.visitor_phone);
		filed2.setFiledValue("phone");
		filedList.add(filed2);
		
		KSLeavewordFiled filed3 = new KSLeavewordFiled();
		filed3.setFiledName(Messages.base_qq);
		filed3.setFiledValue("qq");
		filedList.add(filed3);
		
		KSLeavewordFiled filed4 = new KSLeavewordFiled();
		filed4.setFiledName(Messages.leaveword_mailbox);
		filed4.setFiledValue("email");
		filedList.add(filed4);
		
		KSLeavewordFiled filed5 = new KSLeavewordFiled();
		filed5.setFiledName(Messages.leaveword_title);
		filed5.setFiledValue("leaveTopic");
		filedList.add(filed5);
		
		return filedList;
	}
	
	/**
	 * One listener serves every checkbox, because all it needs is stored on the button itself.
	 */
	private SelectionAdapter getFiledCheckListener(){
		if(this.filedCheckListener == null){
			this.filedCheckListener = new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					Widget widget = event.widget;
					if(widget instanceof Button) {
						Button button = (Button) widget;
						
						CwLwSiteCfgForm cwLwSiteCfg = (CwLwSiteCfgForm) button.getData(KS.VALUE);
						String filedName = KSUtil.getString(button.getData("filedName"));
						String filedType = KSUtil.getString(button.getData("filedType"));
						boolean selection = button.getSelection();
						
						// Marked changed before the edit, so collectData validates and returns
						// cwLwCfg.
						ChatWindowMiniLeave2015.this.setChanged(true);
						if("cwLwDis".equals(filedType)){
							// The leading comma matches the ",value" token format that
							// toggleFlagList expects.
							String cwLwDis = "," + cwLwSiteCfg.getCwLwDis();
							cwLwSiteCfg.setCwLwDis(toggleFlagList(cwLwDis, filedName, selection));
						} else if("cwMiniLwDis".equals(filedType)){
							String cwMiniLwDis = "," + cwLwSiteCfg.getCwMiniLwDis();
							cwLwSiteCfg.setCwMiniLwDis(toggleFlagList(cwMiniLwDis, filedName, selection));
						} else if("cwMbLwDis".equals(filedType)){
							String cwMbLwDis = "," + cwLwSiteCfg.getCwMbLwDis();
							cwLwSiteCfg.setCwMbLwDis(toggleFlagList(cwMbLwDis, filedName, selection));
						} else if("cwLwReq".equals(filedType)){
							String cwLwReq = "," + cwLwSiteCfg.getCwLwReq();
							cwLwSiteCfg.setCwLwReq(toggleFlagList(cwLwReq, filedName, selection));
						}
					}
				}
			};
		}
		return this.filedCheckListener;
	}
	
	
	/**
	 * Checking appends the token, then rebuilds the list in CwLwDisKey declaration order, keeping
	 * only keys of that enum that are present. Unchecking removes every occurrence of the token.
	 * The leading comma is then cut off; for example, unchecking ",phone" in ",username,phone"
	 * gives "username".
	 */
	private String toggleFlagList(String k, String value, boolean flag){
		String temp = "";
        if(flag){
        	k += value;
            for(CcConstant.CwLwDisKey tempKey : CcConstant.CwLwDisKey.values()){
                String key = "," + tempKey;
                if(k.contains(key)){
                    temp = temp + key;
                }
            }
        } else {
            if(k.contains(value)){
                temp = k.replace(value, "");
            } else {
                temp = k;
            }
        }
        
        if(KSUtil.isNotEmpty(temp)){
            temp = temp.substring(1);
        }
        return temp;
    }
	
	
	/**
	 * Highlights the given section, dims the rest and scrolls so that its top sits 10 px below the
	 * view top. For example, a section at y 600 puts the origin at y 590.
	 */
	@Override
	public void prepareLayout(Composite selComposite) {
		// A null section does nothing, and a section that is not one of the five changes nothing
		// either.
		if(selComposite == null) return;
		PrintInfoUtil.print("  设置选中的界面 开始 ------");
		final ScrollBar bar = this.scrollPanel.getVerticalBar();
		int min = bar.getMinimum();
		int start = bar.getSelection();
		
		Rectangle bounds = null;
		if(selComposite.equals(pcLeavePanel)){
			bounds = pcLeavePanel.getBounds();
			pcLeavePanel.setData(stateKey, Integer.valueOf(2));
			
		} else if(selComposite.equals(phoneLeavePanel)){
			bounds = phoneLeavePanel.getBounds();
			phoneLeavePanel.setData(stateKey, Integer.valueOf(2));
			
		} else if(selComposite.equals(emailLeavePanel)){
			bounds = emailLeavePanel.getBounds();
			emailLeavePanel.setData(stateKey, Integer.valueOf(2));
			
		} else if(selComposite.equals(mobileLeavePanel)){
			bounds = mobileLeavePanel.getBounds();
			mobileLeavePanel.setData(stateKey, Integer.valueOf(2));
			
		} else if(selComposite.equals(fileLeavePanel)){
			bounds = fileLeavePanel.getBounds();
			fileLeavePanel.setData(stateKey, Integer.valueOf(2));
		}
		
		if(bounds != null){
			if(!selComposite.equals(pcLeavePanel)){
				pcLeavePanel.setData(stateKey, Integer.valueOf(0));
				
			}
			if(!selComposite.equals(phoneLeavePanel)){
				phoneLeavePanel.setData(stateKey, Integer.valueOf(0));
				
			}
			if(!selComposite.equals(emailLeavePanel)){
				emailLeavePanel.setData(stateKey, Integer.valueOf(0));
				
			}
			if(!selComposite.equals(mobileLeavePanel)){
				mobileLeavePanel.setData(stateKey, Integer.valueOf(0));
				
			}
			if(!selComposite.equals(fileLeavePanel)){
				fileLeavePanel.setData(stateKey, Integer.valueOf(0));
			}

			pcLeavePanel.redraw();
			phoneLeavePanel.redraw();
			emailLeavePanel.redraw();
			mobileLeavePanel.redraw();
			fileLeavePanel.redraw();
			
			// Sets the scrollbar first, then the origin with its 10 px offset.
			bar.setSelection(bounds.y - min);
			this.scrollPanel.setOrigin(new Point(bounds.x, bounds.y - 10));
			
		}
	}
	
	/**
	 * Collects all bound values from container into map1, then checks the PC URL, the phone URL or
	 * topic, and each SMS number, in that order. The first failure shows an error, scrolls to its
	 * section and returns false. After these pass, the map is copied into cwLwSiteCfg, the custom
	 * names are checked and the topics are saved.
	 */
	private boolean validateInput(){
		//pc端
		Map<String, Object> map1 = new HashMap<String, Object>();
		frameUtil.validateControl(container, map1);
		
		int cwLwPageType = NumberUtils.object2int(map1.get("cwLwPageType"));
		// Page type 1 means a custom page, which needs a non-empty, well-formed URL.
		if(cwLwPageType == 1){
			String cwLwUrl = KSUtil.getString(map1.get("cwLwUrl"));
			if("".equals(cwLwUrl)){
				KSPromptDialog.showError(getShell(), Messages.chat_leavepctip+KSValidateDialog.getRequiredMessage(Messages.code_logourl));
				clientSet.focusPanel(this, pcLeavePanel);
				this.prepareLayout(pcLeavePanel);
				return false;
			}
			if(!KSValidateUtil.isUrl(cwLwUrl)) {
				KSPromptDialog.showError(getShell(), Messages.chat_leavepctip+KSValidateDialog.invalidFormatMessage(Messages.code_logourl));
				clientSet.focusPanel(this, pcLeavePanel);
				this.prepareLayout(pcLeavePanel);
				return false;
			}
		}
		
		
		//电话留言
		int pwLwPageType = NumberUtils.object2int(map1.get("pwLwPageType"));
		if(pwLwPageType == 1){
			String pwLwUrl = KSUtil.getString(map1.get("pwLwUrl"));
			if("".equals(pwLwUrl)){
				KSPromptDialog.showError(getShell(), Messages.chat_leavephonetip + KSValidateDialog.getRequiredMessage(Messages.code_logourl));
				clientSet.focusPanel(this, phoneLeavePanel);
				this.prepareLayout(phoneLeavePanel);
				return false;
			}
			if(!KSValidateUtil.isUrl(pwLwUrl)) {
				KSPromptDialog.showError(getShell(), Messages.chat_leavephonetip + KSValidateDialog.invalidFormatMessage(Messages.code_logourl));
				clientSet.focusPanel(this, phoneLeavePanel);
				this.prepareLayout(phoneLeavePanel);
				return false;
			}
		} else {
			// The topic is required only when the phone section uses the default page.
			if("".equals(phoneTopicText.getText().trim())){
				KSPromptDialog.showError(getShell(), KSValidateDialog.getRequiredMessage(Messages.phone_firm));
				clientSet.focusPanel(this, phoneLeavePanel);
				this.prepareLayout(phoneLeavePanel);
				return false;
			}
		}
		
		
		
		//校验短信
		String cwLwSMS = KSUtil.getString(map1.get("cwLwSMS"));
		if(!"".equals(cwLwSMS)){
			// Splits on the system line separator, or "\n" if it is unset. ASCII and full-width
			// spaces are removed from each line before the mobile check.
			String tempStrs[] = cwLwSMS.split(System.getProperty("line.separator", "\n"));
			List<String> errorPhones = new ArrayList<String>();
			if(tempStrs != null && tempStrs.length > 0){
				for(String phoneStr : tempStrs){
					String phone = phoneStr.replaceAll(" |　",  "");
					if(!KSValidateUtil.isMobile(phone)){
						errorPhones.add(phone);
					}
				}
			}
			
			// Every bad number is listed in a single message rather than one dialog per line.
			if(errorPhones != null && errorPhones.size() > 0 ){
				String message = KSUtil.getPromptingString(Messages.rk_phoneerror, KSUtil.list2String(errorPhones));
				KSPromptDialog.showError(getShell(), message);
				clientSet.focusPanel(this, mobileLeavePanel);
				this.prepareLayout(mobileLeavePanel);
				return false;
			}
		}
		
		// Form values reach the entry only here; if a custom-name check below then fails, the
		// entry has already been updated.
		SWTUtil.map2Bean(map1, this.cwLwSiteCfg);
		
		final String cwLwDiyCol;
		if(KSUtil.isEmpty(this.cwLwSiteCfg.getCwLwDiyCol())){
			cwLwDiyCol = KSStringUtil.LEAVE_DIYCOLDEFAULT;
		} else {
			cwLwDiyCol = this.cwLwSiteCfg.getCwLwDiyCol();
		}
		
		String[] temps = cwLwDiyCol.split("\\|");
		if(temps != null && temps.length>0){
			for(String temp : temps){
				String[] temps2 = temp.split(":");
				final String diyKey = temps2[0];
				final String diyName = temps2[1];
				
				// A "null" name comes from a cleared custom text. These checks show the error but
				// do not scroll to any section.
				if(KSStringUtil.LEAVE_DIYCOL.diyCol1.name().equals(diyKey) && "null".equals(diyName)){
					KSPromptDialog.showError(getShell(), KSValidateDialog.getRequiredMessage(KSStringUtil.LEAVE_DIYCOL.diyCol1.getValue()));
					return false;
				}
				
				if(KSStringUtil.LEAVE_DIYCOL.diyCol2.name().equals(diyKey) && "null".equals(diyName)){
					KSPromptDialog.showError(getShell(), KSValidateDialog.getRequiredMessage(KSStringUtil.LEAVE_DIYCOL.diyCol2.getValue()));
					return false;
				}
				
				if(KSStringUtil.LEAVE_DIYCOL.diyCol3.name().equals(diyKey) && "null".equals(diyName)){
					KSPromptDialog.showError(getShell(), KSValidateDialog.getRequiredMessage(KSStringUtil.LEAVE_DIYCOL.diyCol3.getValue()));
					return false;
				}
			}
		}
		
		
		// Topics are saved last, into the entries bound for each switcher's current language.
		String pcLang = LanguageType.CHINESE.getValue(), phoneLang = LanguageType.CHINESE.getValue();
		if(pcLangHost != null) pcLang = KSUtil.getString(pcLangHost.getData(KS.VALUE));
		if(phoneLangHost != null) phoneLang = KSUtil.getString(phoneLangHost.getData(KS.VALUE));
		
		saveLangTopic("pcLang", pcLang);
		saveLangTopic("phoneLang", phoneLang);
		
		return true;
	}
	
	/**
	 * Returns null when the panel was never built or nothing changed. A change with validate set
	 * gives {"validate": false}. Otherwise a change runs validateInput and gives {"validate":
	 * true} on failure, or the LEAVEWORD key mapped to cwLwCfg on success.
	 */
	@Override
	public Map<String, Object> collectData(boolean validate) {
		if(this.container == null) return null;
		
		boolean changed = this.isChanged();
		
		if(validate && changed) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("validate", false);
			return params;
		}
		
		if(changed){
			boolean validateInput = this.validateInput();
			
			if(!validateInput){
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("validate", true);
				return params;
			} else {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put(OcConstant.ClientSetParams.LEAVEWORD.name(), this.cwLwCfg);
				return params;
			}
			
		}
		
		return null;
	}
	
	/**
	 * Fetches the default config once with isDefault set and caches it. Each call applies it as a
	 * template onto the current config for the selected site. Unlike initData, it leaves the
	 * changed flag as it is.
	 */
	public void loadDefaultData() {
		if(this.defaultCfg == null){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("panelType", OcConstant.ClientSetParams.LEAVEWORD.name());
			params.put("isDefault", true);
			
			this.clientSet.setProgressVisible(true);
			this.autoAssignCtrl.loadServerData("nv2015_clientset_queryByPanel", params, new KsCommCommandImpl(this.clientSet){
				@Override
				public void onSuccess(Object data) {
					PrintInfoUtil.print("  bean: " + data);
					
					CwLwCfgForm onlineSetForm = (CwLwCfgForm) data;
					defaultCfg = onlineSetForm;
					
					applyCfgForm(defaultCfg);
					
					SWTUtil.doSwtEvent(pcTypeDefaultButton, SWT.Selection);
					SWTUtil.doSwtEvent(phoneTypeDefaultButton, SWT.Selection);
				}
			});
		} else {
			applyCfgForm(defaultCfg);
			SWTUtil.doSwtEvent(pcTypeDefaultButton, SWT.Selection);
			SWTUtil.doSwtEvent(phoneTypeDefaultButton, SWT.Selection);
		}
		
	}

}
