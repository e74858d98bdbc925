/*
 * Builds and manages a paged alert popup that extends a tool tip: each show method builds a panel,
 * or reuses a cached one, and hands it to addPage. addPage moves the panel to the front of
 * pageList and makes it the top control of a StackLayout container. fillContent must run first,
 * because it creates the container, pageList and the bottom bar. The bottom bar holds a link that
 * removes the current page, previous/next buttons and an "n/total" counter. Link clicks go through
 * one shared listener, which dispatches on the text and tag stored on each link. removePage
 * disposes the whole popup when the page being removed is the only one left.
 */
package cn.jalsavel.main.status;

import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.maintool.VisitorCardCtrl;
import cn.jalsavel.cs.statistics.KSStatistics2016;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSToolTip;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.ec.EcSysMessageForm;
import cn.jalsavel.web.form.onlinecs.OcFreePhoneRecordForm;
import cn.jalsavel.web.form.onlinecs.OcFreePhoneStatusForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * 客服端提示信息弹窗
 */
public class SystemAlert2016 extends KSToolTip{
	
	/**
	 * Parent of every page; its StackLayout shows only the page set as topControl.
	 */
	private Composite container;
	private StackLayout stackLayout;
	private CLabel previousButton,nextButton;
	private Label pageLabel;
	/**
	 * Pages in display order, newest at index 0. addPage removes a page before inserting it, so
	 * each page appears once. The list is created in fillContent, so no page can be added before
	 * that runs.
	 */
	private List<Composite> pageList;
	
	/**
	 * Panels that their show methods reuse while they are undisposed. The other show methods build
	 * a fresh panel on every call.
	 */
	private Composite upgradePanel,promptPanel,leaveWordPanel,orderPanel;

	/**
	 * Height in pixels of the gradient strip painted along the bottom of the bottom bar; it
	 * matches the bar's height hint of 30.
	 */
	int bottomBarHeight = 30;
	
	/**
	 * Created lazily by getClickListener and shared by every link on every page.
	 */
	private MouseListener clickListener;
	
	/**
	 * Static, so it is looked up once in createPagingButton and then shared by every instance.
	 */
	private static Cursor handCursor;
	
	/**
	 * Created lazily and shared by both paging buttons and their background panels.
	 */
	private MouseTrackListener trackListener;

	public SystemAlert2016(Control parent, int style) {
		super(parent, style);
	}
	public SystemAlert2016(Control parent, int style, GridData gridData,
			Class contentClass) {
		super(parent, style, gridData, contentClass);
	}

	
	/**
	 * The container gets a width hint of 310 and all spare space. The five-column bottom bar
	 * holds, in order, the remove link, a filler label that takes the spare width, the previous
	 * button, the page counter and the next button. The counter starts as "0/0" and changes only
	 * when a page is added, removed or paged. dirsirMode switches both arrow images.
	 */
	@Override
	public void fillContent(final Composite shell) {
		pageList = new ArrayList<Composite>();
		shell.setLayout(frameUtil.createGridLayout(1));
		shell.setBackgroundMode(SWT.INHERIT_FORCE);
		
		container = new Composite(shell, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL|GridData.FILL_BOTH);
		stackLayout = new StackLayout();
		gridData.widthHint = 310;
		container.setLayoutData(gridData);
		container.setLayout(stackLayout);
		
		final Composite bottomBar = new Composite(shell, SWT.DOUBLE_BUFFERED);
		GridData barGridData = new GridData(GridData.FILL_HORIZONTAL);
		barGridData.heightHint = 30;
		bottomBar.setLayoutData(barGridData);
		GridLayout gridLayout = frameUtil.createGridLayout(5);
		gridLayout.marginLeft = 20;
		gridLayout.marginRight = 10;
		bottomBar.setLayout(gridLayout);
		
		addElideLink(bottomBar);
		
		projectGuiUtil.createLabel(bottomBar).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		String insideBar_pagingUp = ResourceUiInterface.R.insideBar_pagingUp;
		String insideBar_pagingNext = ResourceUiInterface.R.insideBar_pagingNext;
		if(dirsirMode){
			insideBar_pagingUp = ResourceUiInterface.R.dirsir_pagingUp;
			insideBar_pagingNext = ResourceUiInterface.R.dirsir_pagingNext;
		}
		
		previousButton = createPagingButton(bottomBar,Messages.base_previouspage,insideBar_pagingUp);
		pageLabel = projectGuiUtil.createLabel(bottomBar, SWT.CENTER, "0/0");
		pageLabel.setLayoutData(new GridData(30, -1));
		nextButton = createPagingButton(bottomBar,Messages.base_nextpage,insideBar_pagingNext);
		
		
		bindPagingButtons();
		
		// Paints a vertical gradient over the bottom 30 pixels of the bar, with a separator line
		// on its top edge. For a bar 30 pixels high, lineY is 0, so the gradient covers the whole
		// bar. The GC's original colors are restored afterwards so later painting is unaffected.
		bottomBar.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				gc.setFont(ResourceUiInterface.swtResources.getFont(FontResources.f9, SWT.NONE));
				
				Color gradientTopStart = ResourceUiInterface.swtResources.getColor(ResourceUiInterface.SKINR.system_btomFback);
				Color gradientTopEnd = ResourceUiInterface.swtResources.getColor(ResourceUiInterface.SKINR.system_btomBback);
				
				Color fGC = gc.getForeground();
				Color bGC = gc.getBackground();

				Rectangle r = bottomBar.getBounds();
				int width = r.width;
				gc.setForeground(gradientTopStart);
				gc.setBackground(gradientTopEnd);

				int lineY = r.height-bottomBarHeight;
				
				gc.fillGradientRectangle(1, lineY, width,  bottomBarHeight, true);
				gc.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.SKINR.system_line));
				gc.drawLine(0, lineY, r.width, lineY);
				gc.setForeground(fGC);
				gc.setBackground(bGC);
			}
		});
		
		
	}

	
	/**
	 * Adds a page with a label and a bordered text field of height hint 120, through the same
	 * addPage path that real alerts use.
	 */
	public void addTestPanel(){

		Composite panel = new Composite(container, SWT.NONE);
		panel.setLayout(new GridLayout(2, false));
		
		Label label = new Label(panel, SWT.NONE);
		label.setText(" 测试胜利");
		
		final GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 120;
		final Text text = new Text(panel, SWT.BORDER);
		text.setLayoutData(gridData);
		this.addPage(panel);
	}

	
	/**
	 * Clicking this link removes whichever page is on top; when that page is the only one, the
	 * popup is disposed.
	 */
	private void addElideLink(Composite bottomBar){
		final CLabel link = projectGuiUtil.createCLabelLink(bottomBar, Messages.base_elide);
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL, GridData.CENTER, false, true));
		link.addMouseListener(new MouseClickListener(){
			public void mouseClick(MouseEvent e) {
				removePage((Composite)stackLayout.topControl);
			}
		});
	}
	
	public void showVersionAlert(final Object[] parameters) {
		// The panel is built only once while it is alive, and the parameters are read only then.
		// Later calls reuse it unchanged and move it to the front of pageList, where it stands
		// once. parameters[0] is the text and parameters[1] a Boolean; null counts as false.
		if (upgradePanel == null || upgradePanel.isDisposed()) {
			upgradePanel = new Composite(container, SWT.NONE);
			final GridLayout gridLayout = frameUtil.createGridLayout(2);
			gridLayout.marginLeft = 15;
			gridLayout.marginRight = 15;
			gridLayout.marginBottom = 10;
			upgradePanel.setLayout(gridLayout);

			addTipIcon(upgradePanel);
			final Label note = addIndentedLabel(upgradePanel, (String)parameters[0]);
			// With the flag set, the placeholder value in the note is overpainted in red, located
			// by the position of "{0}" in the vipsions_willvoid template.
			if(BooleanUtils.isTrue((Boolean)parameters[1])){
				highlightPlaceholder(note,Messages.vipsions_willvoid);
			}
			// Link row with 1 + 2 columns. The link's upgrade text makes the click listener remove
			// the top page and start an update check.
			final Composite subLinkPanel = createSubPanel(upgradePanel,1);
			addLink(subLinkPanel, Messages.versions_cupgrade);
		}
		addPage(upgradePanel);
	}

	

	/**
	 * Like showVersionAlert, the panel is built once while undisposed. parameters[0] becomes the
	 * indented text and parameters[1] a plain label, so later calls bring back the first strings
	 * unchanged.
	 */
	public void showPromptPair(final String[] parameters) {
		if (promptPanel == null || promptPanel.isDisposed()) {
			promptPanel = new Composite(container, SWT.NONE);
			final GridLayout gridLayout = frameUtil.createGridLayout(2);
			gridLayout.marginLeft = 15;
			gridLayout.marginRight = 15;
			gridLayout.marginBottom = 10;
			promptPanel.setLayout(gridLayout);
			
			addTipIcon(promptPanel);
			addIndentedLabel(promptPanel, (String)parameters[0]);
			projectGuiUtil.createCLabel(promptPanel, 0, parameters[1]);
		}
		addPage(promptPanel);
	}
	
	
	
	
	
	/**
	 * 留言
	 */
	public void showLeaveWordAlert(final String content) {
		// content is read only when the panel is built; later calls just bring the existing panel
		// to the front. The details link has no tag, so a click takes the listener's default
		// branch, which removes the top page and opens the leave-word view.
		if (leaveWordPanel == null || leaveWordPanel.isDisposed()) {
			leaveWordPanel = new Composite(container, SWT.NONE);
			final GridLayout gridLayout = frameUtil.createGridLayout(2);
			gridLayout.marginLeft = 15;
			gridLayout.marginRight = 15;
			gridLayout.marginBottom = 10;
			leaveWordPanel.setLayout(gridLayout);
			
			addTipIcon(leaveWordPanel);
			final Label note = addIndentedLabel(leaveWordPanel, content);
			highlightPlaceholder(note,Messages.leaveword_prompt2);
			
			final Composite subLinkPanel = createSubPanel(leaveWordPanel,2);
			addLink(subLinkPanel, Messages.base_clkdetails);
		}
		addPage(leaveWordPanel);
	}
	
	
	
	/**
	 * 显示访客名片
	 */
	public void showVisitorCard(OcVisitorCardForm visitorCard,boolean isOwner, Integer currentCustomerId, final String leaveId) {
		// Builds a new panel on every call, so several visitor cards can be queued as separate
		// pages.
		Composite visitorCardPanel = new Composite(container, SWT.NONE);
		final GridLayout gridLayout = frameUtil.createGridLayout(2);
		gridLayout.marginLeft = 15;
		gridLayout.marginRight = 15;
		gridLayout.marginBottom = 10;
		visitorCardPanel.setLayout(gridLayout);
		
		for(Control child : visitorCardPanel.getChildren()){
			if(child == null || child.isDisposed()){
				continue;
			}
			child.dispose();
		}
		
		addTipIcon(visitorCardPanel);
		
		String linkman = KSUtil.getString(visitorCard.getLinkman());
		// Shortens long contact names so the template line stays compact. Any error while
		// measuring is printed and the name is kept as it was.
		try{
			int i = 4;	//最大4个字开始考虑省略
			GC gc = new GC(visitorCardPanel);
			gc.setFont(ResourceUiInterface.swtResources.getFont(FontResources.f9, SWT.NONE));
			Point point = gc.textExtent(linkman);
			
			// A name measuring at least 100 pixels (4 × 25) is cut to 100 / (average char width +
			// 3) characters plus "...". Example: a 10-character name 120 pixels wide gives 120 /
			// 10 = 12 and 100 / 15 = 6, so six characters remain.
			if(point.x >= i * 25){
				linkman = linkman.substring(0, (int)Math.floor(100 / (point.x / linkman.length()+3))) + "...";
			}
			gc.dispose();
		}catch(Throwable t){
			PrintInfoUtil.print(t);
		}
		
		
		// The name is filled into the template, then the placeholder span is overpainted in green.
		final Label note = addIndentedLabel(visitorCardPanel, KSUtil.getPromptingString(Messages.leaveword_prompt1,linkman));
		addHighlightPainter(note,Messages.leaveword_prompt1,swtResources.getColor(R.color_green0));
		
		Composite subLinkPanel = createSubPanel(visitorCardPanel,2);
		
		Integer crmId = visitorCard.getCrmid();
		Integer customerId = visitorCard.getCustomerId();
		//名片已关联CRM、非本人且不属于当前客服时，只提供查看详情
		String cardInfo;
		// currentCustomerId is dereferenced only when crmId is set and isOwner is false, so it
		// must be non-null in that case. The first branch adds a details link and a card-setting
		// link, and the card-setting link carries the card for the click listener. The second
		// branch adds only a details link.
		if(crmId == null || isOwner || currentCustomerId.equals(customerId)){
			cardInfo = Messages.dialog_cardset;
			CLabel cardInfoLabel = this.addLinkLabel(subLinkPanel, new String[]{Messages.base_seedetails,cardInfo}, leaveId);
			if(cardInfoLabel != null) cardInfoLabel.setData(KS.VALUE, visitorCard);
		}else{
			cardInfo = Messages.base_clkdetails;
			this.addLinkLabel(subLinkPanel, cardInfo, leaveId);
		}
		
		addPage(visitorCardPanel);
	}
	
	
	
	
	
	/**
	 * 反骚扰
	 */
	public void showAntiHarassAlert(final Object status) {	
		// Anything other than a Map is ignored and no page is added.
		if(!(status instanceof Map)){
			return;
		}
		Map statusMap = (Map)status;
		
		Composite antiHarassPanel = new Composite(container, SWT.NONE);
		final GridLayout gridLayout = frameUtil.createGridLayout(2);
		gridLayout.marginLeft = 15;
		gridLayout.marginRight = 15;
		gridLayout.marginBottom = 10;
		antiHarassPanel.setLayout(gridLayout);
		
		
		addTipIcon(antiHarassPanel);
		
		// The value under this key chooses between the opened and the closed anti-harassment
		// message.
		Boolean alertFlag = NumberUtils.object2Boolean(statusMap.get("cwDiaNumCtrStatus"));
		String alertMessage = "";
		if(alertFlag){
			alertMessage = Messages.anti_openharasstip;
		}else{
			alertMessage = Messages.anti_closeharasstip;
		}
		
		Label alertContentLabel = projectGuiUtil.createLabel(antiHarassPanel, SWT.WRAP,alertMessage);
		alertContentLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));
		
		addPage(antiHarassPanel);
	}
	
	
	/**
	 * 免费电话
	 * @param titlePrompt
	 * @param detail
	 */
	public void showFreePhoneAlert(final String titlePrompt,final Object detail) {
		// The body text depends on detail. A record form with the no-money or not-open tip type
		// gets a message containing the caller's number, and a status form gets the pay-balance
		// text. Anything else leaves content null.
		String content = null;
		if(detail instanceof OcFreePhoneRecordForm){
			Integer type = ((OcFreePhoneRecordForm)detail).getTipType();
			if(OcConstant.FreePhoneRecordType.NOMONEY.type() == type.intValue()){
				String phone = getPhoneNumber((OcFreePhoneRecordForm)detail);
				content = KSUtil.getPromptingString(Messages.free_balance,phone);
			}else if(OcConstant.FreePhoneRecordType.NOTOPEN.type() == type.intValue()){
				String phone = getPhoneNumber((OcFreePhoneRecordForm)detail);
				content = KSUtil.getPromptingString(Messages.free_nodredge,phone);
			}
		}else if(detail instanceof OcFreePhoneStatusForm){
			content = Messages.free_paybalance;
		}
		
		
		Composite alertPanel = new Composite(container, SWT.NONE);
		final GridLayout gridLayout = frameUtil.createGridLayout(2);
		gridLayout.marginLeft = 15;
		gridLayout.marginRight = 15;
		gridLayout.marginBottom = 10;
		alertPanel.setLayout(gridLayout);
		
		
		addTipIcon(alertPanel);
		
		
		Composite msgPanel = new Composite(alertPanel, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		msgPanel.setLayoutData(gridData);
		GridLayout msgPanelLayout = new GridLayout(1, false);
		msgPanelLayout.marginWidth=0;
		msgPanel.setLayout(msgPanelLayout);
	
		final String title = Messages.free_dial;
		Label titleLabel = projectGuiUtil.createLabel(msgPanel, 0);
		titleLabel.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				
				GC gc = e.gc;
				gc.setFont(ResourceUiInterface.swtResources.getFont(FontResources.f9, SWT.NONE));
				// The title template and the red value are chosen by the type of detail: the
				// free-dial template with the caller's number, or the no-balance template with the
				// funds.
				String title = null;
				String text = "";
				if(detail instanceof OcFreePhoneRecordForm){
					OcFreePhoneRecordForm record = (OcFreePhoneRecordForm)detail;
					title = Messages.free_dial;
					text = getPhoneNumber(record);
				}else if(detail instanceof OcFreePhoneStatusForm){
					text = KSUtil.getString(((OcFreePhoneStatusForm)detail).getFunds());
					title = Messages.free_nobalance;
				}
				gc.setFont(ResourceUiInterface.swtResources.getBoldFont(FontResources.f9));
				
				// The template is split at "{0}": the left part is drawn, then the value in red,
				// then the rest after the value's width. For "A{0}B", startIndex is 1, so "A" is
				// drawn, then the value, then "B" from index 4. When "{0}" is absent, at index 0
				// or in the last character position, the template is drawn as plain text.
				int startIndex = title.indexOf("{0}");
				
				int x = 0;
				int y = 5;
				if(startIndex <=0 || startIndex >= title.length()-1){
					gc.drawString(title, x, y, true);
					return;
				}
				
				String left = title.substring(0, startIndex);
				gc.drawString(left, x, y, true);
				Point p = gc.textExtent(left);
				x = x + p.x;
				
				Color fGC = gc.getForeground();
				gc.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_red));
				gc.drawString(text, x, y, true);
				gc.setForeground(fGC);
				
				startIndex = startIndex +3;
				if(startIndex < title.length()){
					String right = title.substring(startIndex);
					if(right != null){
						p = gc.textExtent(text);
						x = x + p.x;
						gc.drawString(right, x, y, true);
					}
				}
			}
		});
		// No text is set on this label; its height comes from this 20-pixel hint, and its content
		// is painted.
		GridData titleSettings = new GridData(GridData.FILL_HORIZONTAL);
		titleSettings.heightHint = 20;
		titleLabel.setLayoutData(titleSettings);
		
		
		// Disabled and unfocusable, so the body is shown as wrapping, read-only text.
		StyledText messageBar = projectGuiUtil.createStyledText(msgPanel, SWT.MULTI | SWT.NO_FOCUS|SWT.WRAP);
		messageBar.setLineSpacing(3);
		messageBar.setEnabled(false);
		messageBar.setLayoutData(new GridData(GridData.FILL_BOTH));
		messageBar.setText(KSUtil.getString(content));
		
		// The open-now text makes the click listener open the business link for the AF_FC_MIN
		// service.
		final Composite subLinkPanel = createSubPanel(alertPanel,2);
		addLink(subLinkPanel, Messages.base_opennow);
		
		addPage(alertPanel);
	}

	/**
	 * Returns the full number when the current user holds RE_OCWINPHONE, otherwise the record's
	 * hidden number.
	 */
	private String getPhoneNumber(OcFreePhoneRecordForm record){
		MainCtrl mainCtrl = MainCtrl.getInstance();
		String phone = "";
		if(mainCtrl.localMemoryService.hasPrivilege(Privileges.RE_OCWINPHONE.name())){
			phone = record.getTelNum();
		}else{
			phone = record.getHiddenTelNum();
		}
		return phone;
	}
	
	/**
	 * 微客服消息
	 * @param message
	 */
	public void showMicroMessage(Object message) {	
		// Input that is not a MessageBean is ignored. The label shows the sender name and message
		// content filled into the micro-service template.
		if(!(message instanceof MessageBean)){
			return;
		}
		MessageBean msg = (MessageBean)message;
		
		Composite clientMessagePanel = new Composite(container, SWT.CENTER);
		final GridLayout gridLayout = frameUtil.createGridLayout(2);
		gridLayout.marginLeft = 15;
		gridLayout.marginRight = 15;
		gridLayout.marginBottom = 10;
		clientMessagePanel.setLayout(gridLayout);
		
		addTipIcon(clientMessagePanel);
		
		
		String conetnt = KSUtil.getPromptingString(Messages.micro_yserve,KSUtil.getString(msg.getSenderName()),KSUtil.getString((Object)msg.getMsgContent()));
		Label messageLabel = projectGuiUtil.createLabel(clientMessagePanel, SWT.WRAP,conetnt);
		messageLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));
		
		addPage(clientMessagePanel);
	}

	
	
	/**
	 * 访客拨打免费电话信息
	 */
	public void showVisitorPhoneAlert(OcFreePhoneRecordForm record) {
		// Builds a fresh panel per call. msgPanel has two columns, so the title spans both and
		// each createKeyValueLabel call fills one row.
		Composite alertPanel = new Composite(container, SWT.NONE);
		final GridLayout gridLayout = frameUtil.createGridLayout(2);
		gridLayout.marginLeft = 15;
		gridLayout.marginRight = 15;
		gridLayout.marginBottom = 10;
		alertPanel.setLayout(gridLayout);
		
		addTipIcon(alertPanel);
		
		Composite msgPanel = new Composite(alertPanel, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		msgPanel.setLayoutData(gridData);
		
		GridLayout msgPanelLayout = new GridLayout(2, false);
		msgPanel.setLayout(msgPanelLayout);
		
		//标题
		Label titleLabel = projectGuiUtil.createLabel(msgPanel, SWT.NONE);
		GridData titleGridData = new GridData(GridData.FILL_HORIZONTAL);
		titleGridData.horizontalSpan = 2;
		titleLabel.setLayoutData(titleGridData);
		titleLabel.setFont(swtResources.getBoldFont(FontResources.f9));
		titleLabel.setText(Messages.free_visdial);
		
		//加入呼叫号码
		LocalMemoryService memService = LocalSourceCtrl.getInstance().getMemoryService();
		// Same privilege test as getPhoneNumber, here read through LocalSourceCtrl's memory
		// service.
		boolean isInvitation = memService.hasPrivilege(Privileges.RE_OCWINPHONE.name());
		Label infoRow = createKeyValueLabel(msgPanel, Messages.free_visphone);
		if(isInvitation){
			infoRow.setText(KSUtil.getString(record.getTelNum()));
		}else{
			infoRow.setText(KSUtil.getString(record.getHiddenTelNum()));
		}
		
		
		//加入呼叫地址
		infoRow = createKeyValueLabel(msgPanel, Messages.visitor_source_province);
		infoRow.setText(KSUtil.getString(record.getSourceProvince()));
		
		
		//加入上次拨打时间
		String lastTimeStr = KSUtil.dateToTimestampString(record.getLastTime());
		// The last-call row is added only when the formatted time is non-empty.
		if(KSUtil.isNotEmpty(lastTimeStr)){
			infoRow = createKeyValueLabel(msgPanel, Messages.free_lastdial);
			infoRow.setText(KSUtil.getString(lastTimeStr));
		}
		
		
		Composite subLinkPanel = createSubPanel(alertPanel,2);
		// The details link appears only with RE_FC_MIN; its "free" tag makes the click listener
		// open the call-record page.
		if(memService.hasPrivilege(Privileges.RE_FC_MIN.name())){
			CLabel shotFeeCLabel = addLink(subLinkPanel, Messages.base_seedetails);
			shotFeeCLabel.setData(KS.NAME, "free");
		}
		addPage(alertPanel);
	}
	
	/**
	 * Adds a right-aligned key label ending in a full-width colon, then an empty value label that
	 * fills the rest of the row. The value label is returned for the caller to fill.
	 */
	private Label createKeyValueLabel(Composite panel,String key){
		Label label = projectGuiUtil.createLabel(panel, SWT.RIGHT);
		label.setText(key + "：");

		label = projectGuiUtil.createLabel(panel, SWT.NONE);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return label;
	}

	
	/**
	 * 系统漏接弹出框
	 * @param object
	 */
	public void showSystemDialogAlert(Object object) {
		// The cast fails for anything but an Integer array, and a null or empty array adds no
		// page. param[0] and param[1] fill the message template; param[1] is also the red value in
		// the title.
		Integer[] param = (Integer[])object;
		if(param == null || param.length <= 0){
			return;
		}
		String promptingMessage = KSUtil.getPromptingString(Messages.system_dmessage, KSUtil.getString(param[0]),KSUtil.getString(param[1]));
		
		Composite alertPanel = new Composite(container, SWT.NONE);
		final GridLayout gridLayout = frameUtil.createGridLayout(2);
		gridLayout.marginLeft = 15;
		gridLayout.marginRight = 15;
		gridLayout.marginBottom = 10;
		alertPanel.setLayout(gridLayout);
		
		addTipIcon(alertPanel);

		Composite msgPanel = new Composite(alertPanel, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		msgPanel.setLayoutData(gridData);
		GridLayout msgPanelLayout = new GridLayout(1, false);
		msgPanelLayout.marginWidth=0;
		msgPanel.setLayout(msgPanelLayout);
	
		final String detail = KSUtil.getString(param[1]);
		Label titleLabel = projectGuiUtil.createLabel(msgPanel, 0);
		// Same split-at-placeholder drawing as the free-phone title, using the system dialog title
		// template with param[1] drawn in red.
		titleLabel.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				
				GC gc = e.gc;
				String text = Messages.system_dtitle;
				gc.setFont(ResourceUiInterface.swtResources.getBoldFont(FontResources.f9));
				
				int startIndex = text.indexOf("{0}");
				
				int x = 0;
				int y = 5;
				if(startIndex <=0 || startIndex >= text.length()-1){
					gc.drawString(text, x, y, true);
					return;
				}
				
				String left = text.substring(0, startIndex);
				gc.drawString(left, x, y, true);
				Point p = gc.textExtent(left);
				x = x + p.x;
				
				Color fGC = gc.getForeground();
				gc.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_red));
				gc.drawString(detail, x, y, true);
				gc.setForeground(fGC);
				
				startIndex = startIndex +3;
				if(startIndex < text.length()){
					String right = text.substring(startIndex);
					if(right != null){
						p = gc.textExtent(detail);
						x = x + p.x;
						gc.drawString(right, x, y, true);
					}
				}
			}
		});
		GridData titleSettings = new GridData(GridData.FILL_HORIZONTAL);
		titleSettings.heightHint = 20;
		titleLabel.setLayoutData(titleSettings);
		
		StyledText messageBar = projectGuiUtil.createStyledText(msgPanel, SWT.MULTI | SWT.NO_FOCUS|SWT.WRAP);
		messageBar.setLineSpacing(3);
		messageBar.setEnabled(false);
		messageBar.setLayoutData(new GridData(GridData.FILL_BOTH));
		messageBar.setText(KSUtil.getString(promptingMessage));
		
		
		//有统计权限且开通任一营销服务时才显示详情链接
		final LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		boolean ec = localMemoryService.hasIncrementService(IncrementServices.AF_CFS_MARKET.name());
		boolean ec_jx = localMemoryService.hasIncrementService(IncrementServices.AF_CFS_MARKET_JX.name());
		if(localMemoryService.hasPrivilege(Privileges.RE_STAT.name()) && (ec || ec_jx)){
			final Composite subLinkPanel = createSubPanel(alertPanel,2);
			CLabel seeMore = addLink(subLinkPanel, Messages.base_clkdetails);
			// The "missdialog" tag makes a click open the statistics window on the by-date dialog
			// view.
			seeMore.setData(KS.NAME, "missdialog");
		}
		addPage(alertPanel);
		
	}

	/**
	 * VIP会员提示
	 * @param object
	 */
	public void showVipMemberAlert(Object object) {
		// Only a MessageBean is shown, as a two-column grid of rows: send time, sender, and
		// history, with the history row filling both directions.
		if(!(object instanceof MessageBean)) return;
		
		MessageBean msg = (MessageBean)object;
		
		Composite panel = new Composite(container, SWT.NONE);
		GridLayout layout = new GridLayout(2,false);
		layout.marginLeft = 10;
		panel.setLayout(layout);
		
		addKeyValueRow(panel,Messages.vip_oparTime,KSUtil.dateToTimestampString(msg.getSendTime()));
		addKeyValueRow(panel,Messages.vip_mbName,KSUtil.getString(msg.getSenderName()));
		GridData data = new GridData(GridData.FILL_BOTH);
		addKeyValueRow(panel,Messages.vip_history,KSUtil.getString((Object)msg.getMsgContent()),data);
		
		// An empty label takes the key column, so the details link lands under the values. Its
		// "VIPMember" tag opens member management.
		Label label = projectGuiUtil.createLabel(panel, SWT.RIGHT, "");
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.END;
		label.setLayoutData(gridData);
		
		final CLabel seeMore = addLink(panel, Messages.base_seedetails);
		seeMore.setData(KS.NAME, "VIPMember");
		addPage(panel);
		
	}
	/**
	 * The default value cell fills horizontally only.
	 */
	private void addKeyValueRow(Composite panel,String key,String value){
		GridData layout = new GridData(GridData.FILL_HORIZONTAL);
		addKeyValueRow(panel,key,value,layout);
	}
	/**
	 * The key cell is right-aligned with a full-width colon. The value goes in a disabled,
	 * wrapping StyledText so long text breaks over lines.
	 */
	private void addKeyValueRow(Composite panel,String key,String value,GridData data){
		Label label = projectGuiUtil.createLabel(panel, SWT.RIGHT,key + "：");
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.END;
		label.setLayoutData(gridData);
		
		final StyledText valueTextBox = projectGuiUtil.createStyledText(panel, SWT.MULTI | SWT.NO_FOCUS|SWT.WRAP);
		valueTextBox.setLineSpacing(3);
		valueTextBox.setEnabled(false);
		valueTextBox.setLayoutData(data);
		valueTextBox.setText(KSUtil.getString(value));
	}

	
	
	
	/**
	 * 今日订单提示
	 */
	public void showOrderAlert(final String content) {
		// As with the other cached panels, content is read only on the first build; later calls
		// reuse the panel and move it to the front.
		if (orderPanel == null || orderPanel.isDisposed()) {
			orderPanel = new Composite(container, SWT.NONE);
			final GridLayout gridLayout = frameUtil.createGridLayout(2);
			gridLayout.marginLeft = 15;
			gridLayout.marginRight = 15;
			gridLayout.marginBottom = 10;
			orderPanel.setLayout(gridLayout);
			
			addTipIcon(orderPanel);
			final Label note = addIndentedLabel(orderPanel, content);
			highlightPlaceholder(note,Messages.ororder_todayappoints);
			
			final Composite subLinkPanel = createSubPanel(orderPanel,1);
			addLink(subLinkPanel, Messages.ororder_search);
		}
		addPage(orderPanel);
	}
	
	/**
	 * EC系统消息
	 * @param object
	 */
	public void showEcSysMessage(Object object) {
		// Input that is not an EcSysMessageForm is ignored. The bordered panel shows the message
		// text and has no link row.
		if(!(object instanceof EcSysMessageForm)) return;
		EcSysMessageForm ecSysMessage = (EcSysMessageForm)object;
		String content = ecSysMessage.getMsgContent();
		
		Composite contentPanel = new Composite(container, SWT.BORDER);
		final GridLayout gridLayout = frameUtil.createGridLayout(2);
		gridLayout.marginLeft = 15;
		gridLayout.marginRight = 15;
		gridLayout.marginTop = 10;
		gridLayout.marginBottom = 10;
		contentPanel.setLayout(gridLayout);
		
		addTipIcon(contentPanel);
		
		StyledText messageBar = projectGuiUtil.createStyledText(contentPanel, SWT.MULTI | SWT.NO_FOCUS|SWT.WRAP);
		messageBar.setLineSpacing(3);
		messageBar.setEnabled(false);
		messageBar.setLayoutData(new GridData(GridData.FILL_BOTH));
		messageBar.setText(KSUtil.getString(content));
		
		addPage(contentPanel);
	}
	

	/**
	 * With no color given, addHighlightPainter paints in red.
	 */
	private void highlightPlaceholder(Label note,final String content){
		addHighlightPainter(note, content,null);
	}
	/**
	 * Overpaints, in color, the part of a label's text that replaced "{0}" in the template
	 * content. Errors during painting are printed, not thrown.
	 */
	private void addHighlightPainter(Label note,final String content,final Color color){
		note.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				try{
					Label label = (Label)e.widget;
					GC gc = e.gc;
					gc.setFont(ResourceUiInterface.swtResources.getFont(
							FontResources.f9, SWT.NONE));
					
					String text = label.getText().trim();
					int l = content.indexOf("{0}");
					if(l == -1 || text.lastIndexOf(" ") == -1){
						return;
					}
					// The highlighted text runs from the placeholder's offset in the template to
					// the label's last space. For the template "Got {0} items" and the text "Got 5
					// items", l is 4 and the last space is at 5, so "5" is redrawn. Nothing is
					// drawn when the template has no "{0}" or the text has no space.
					String highlightText = text.substring(l,text.lastIndexOf(" "));
					gc.setFont(label.getFont());
	
					Point p = gc.textExtent(content.substring(0, l),SWT.DRAW_DELIMITER|SWT.DRAW_TAB|SWT.DRAW_MNEMONIC|SWT.DRAW_TRANSPARENT);
					int x = p.x;
					// x is the width of the template's prefix, and y / 2 centers the line
					// vertically in the label.
					int y = e.height-p.y;
	
					if(color == null)
						gc.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_red));
					else 
						gc.setForeground(color);
					
					gc.drawText(highlightText, x, y/2, true);
					
				}catch(Throwable t){
					PrintInfoUtil.print(t);
				}
			}
		});
	}

	/**
	 * In dirsirMode a blank 13×50 spacer stands in for the icon; otherwise the tip image is shown.
	 * Spanning two rows keeps the icon in the first column while the text and link rows share the
	 * second.
	 */
	private void addTipIcon(Composite content) {
		if(dirsirMode){
			Label icon = projectGuiUtil.createLabel(content, SWT.NONE);
			GridData layout = new GridData(GridData.FILL_VERTICAL);
			layout.verticalSpan = 2;
			layout.heightHint = 50;
			layout.widthHint = 13;
			icon.setLayoutData(layout);
		}else{
			Label icon = projectGuiUtil.createLabel(content, SWT.NONE);
			icon.setImage(swtResources.getImage(R.main_tipks));
			GridData layout = new GridData(GridData.FILL_VERTICAL);
			layout.verticalSpan = 2;
			icon.setLayoutData(layout);
		}
	}

	/**
	 * Moves the text 12 pixels down and 3 pixels right within its cell.
	 */
	private Label addIndentedLabel(Composite content, String note) {
		final Label label = projectGuiUtil.createLabel(content, SWT.NONE, note);
		final GridData layout = new GridData();
		layout.verticalIndent = 12;
		layout.horizontalIndent = 3;
		label.setLayoutData(layout);
		return label;
	}

	/**
	 * The column count is count + 2: three columns for count 1, four for count 2.
	 */
	private Composite createSubPanel(Composite content, int count) {
		final Composite panel = new Composite(content, SWT.NONE);
		final GridData layout = new GridData(GridData.FILL_HORIZONTAL);
		panel.setLayoutData(layout);
		
		GridLayout gridLayout = frameUtil.createGridLayout(0);
		gridLayout.numColumns = count + 2;
		panel.setLayout(gridLayout);
		return panel;
	}

	private CLabel addLink(Composite subLinkPanel,Object linkObj) {
		return addLinkLabel(subLinkPanel, linkObj, null);
	}

	
	/**
	 * A String yields one link, which is also returned. A String[] yields one link per entry and
	 * returns the card-setting link, or null if there is none. Any other type adds no link and
	 * returns null. Each link stores its text under "obj", plus leaveId when given, for the click
	 * listener. A filler label is always added last.
	 */
	private CLabel addLinkLabel(Composite subLinkPanel,Object linkObj,final String leaveId) {
		CLabel mainLink = null;
		if(linkObj instanceof String){
			final CLabel link = projectGuiUtil.createCLabelLink(subLinkPanel,KSUtil.getString((String)linkObj));
			link.setData("obj", (String)linkObj);
			if(leaveId != null) link.setData("leaveId", leaveId);
			GridData gridData = new GridData();
			gridData.horizontalIndent = 0;
			link.setLayoutData(gridData);
			link.setLeftMargin(3);
			link.addMouseListener(getClickListener());
			return link;
		}else if(linkObj instanceof String[]){
			String[] linkObjs = (String[])linkObj;
			for(final String obj : linkObjs){
				final CLabel link = projectGuiUtil.createCLabelLink(subLinkPanel,KSUtil.getString(obj));
				// Only the first card-setting link is kept as the result. It is hidden unless the
				// AF_EC_NOCARD increment service is present.
				if(mainLink == null && Messages.dialog_cardset.equals(obj)){
					mainLink = link;
					if(!MainCtrl.getInstance().localMemoryService.hasIncrementService(IncrementServices.AF_EC_NOCARD.name())){
						link.setVisible(false);
					}
				}
				link.setData("obj", obj);
				if(leaveId != null) link.setData("leaveId", leaveId);
				GridData gridData = new GridData();
				gridData.horizontalIndent = 0;
				link.setLayoutData(gridData);
				link.setLeftMargin(3);
				link.addMouseListener(getClickListener());
			}
		}
		projectGuiUtil.createLabel(subLinkPanel);
		return mainLink;
	}
	
	/**
	 * The link's data is read on the click itself; the action runs later through asyncExec. Any
	 * error in the action is printed.
	 */
	private MouseListener getClickListener(){
		if(clickListener == null){
			clickListener = new MouseClickListener() {
				public void mouseClick(MouseEvent e) {
					CLabel link = (CLabel)e.getSource();
					final String obj = (String)link.getData("obj");
					final Long leaveId = KSUtil.getLong(KSUtil.getString(link.getData("leaveId")));
					String name = (String)link.getData(KS.NAME);
					final Object value = link.getData(KS.VALUE);
					// Links without stored text do nothing.
					if(KSUtil.isEmpty(obj)) return;
					
					Display.getDefault().asyncExec(new Runnable(){
						public void run() {
							try{
								// Dispatches on the link text. Details links are further split by
								// their KS.NAME tag, and an untagged details link removes the top
								// page and opens the leave-word view for leaveId. The card-setting
								// text acts only when the link also carries a visitor card.
								if(Messages.versions_cupgrade.equals(obj)){
									removePage((Composite)stackLayout.topControl);
									MainCtrl.getInstance().checkUpdate((OnlineCsVersionForm)null);
								}else if(Messages.base_seedetails.equals(obj) || Messages.base_clkdetails.equals(obj)){
									if("free".equals(name)){
										MainCtrl.getInstance().launchFreePhoneUrl(link, null, KSKey.FUNCTIONKEY.KEY_MIN.name(), "all_call_record");
									}else if("missdialog".equals(name)){
										KSStatistics2016.showStatisticsWindow(MainCtrl.getInstance().getMainShell().getDisplay(),"semresult","dialog_bydate");
									}else if("VIPMember".equals(name)){
										MainCtrl.getInstance().openVipMemberManage();
									}else{
										removePage((Composite)stackLayout.topControl);
										MainCtrl.getInstance().getVisitorLeaveWordCtrl().openAndSelect(leaveId,true);
									}
								}else if(Messages.ororder_search.equals(obj)){
									removePage((Composite)stackLayout.topControl);
									MainCtrl.getInstance().getOrderManageCtrl().showOrderShell();
								}else if(Messages.base_opennow.equals(obj)){
									MainCtrl.getInstance().openBusinessLink(null, IncrementServices.AF_FC_MIN.name());
								}else if(Messages.dialog_cardset.equals(obj) && value instanceof OcVisitorCardForm){
									OcVisitorCardForm card = (OcVisitorCardForm)value;
									openVisitorCardDetail(card);
								}
							}catch(Throwable t){
								PrintInfoUtil.print("显示右下角系统提示信息出错",t);
							}
						}
					});
				}
			};
		}
		return clickListener;
	}

	
	/**
	 * Requests the card details for the visitor, then opens the card editor from the callback, or
	 * shows a permission error.
	 */
	private void openVisitorCardDetail(final OcVisitorCardForm v){
		if(v == null){
			return;
		}
		final String visitorId = v.getVisitorId();

		Map parameterMap = new HashMap();
		parameterMap.put("visitorId",visitorId);
		final VisitorCardCtrl cardCtrl = MainCtrl.getInstance().getVisitorCardCtrl();
		
		String requestName = "oc_viscard_detail";
		parameterMap.put("channelType","online");
		// The request name depends on KS.isNewLongurl; the parameters are the same either way.
		if(KS.isNewLongurl){
			requestName = "operate_viscard_detail";
		}
		cardCtrl.requestCardData(requestName, parameterMap, new KsCommCommand(){
			public void doException(Throwable t) {
				PrintInfoUtil.print(" 系统提示信息- 设置名片",t);
			}
			public void doCallback(Object obj) {
				Integer siteId = v.getSiteId();
				Long recId = v.getRecId();
				OcVisitorCardForm visitorCard = (OcVisitorCardForm)obj;
				Integer customerId = cardCtrl.getCurrentCustomer().getBaseCustomerId();
				// When no card, or no card with a contact name, comes back, a blank card is built
				// from the alert's visitor, site and record ids and the current customer's base
				// id.
				if(visitorCard == null || KSUtil.isEmpty(visitorCard.getLinkman())){
					visitorCard = new OcVisitorCardForm();
					visitorCard.setVisitorId(visitorId);
					visitorCard.setSiteId(siteId);
					visitorCard.setRecId(recId);
					visitorCard.setCustomerId(customerId);
				}
				// The permission check uses the card's own customer id; for a blank card that is
				// the current customer's id. The editor is opened with the contact name from the
				// alert's card, not the fetched one.
				Integer currentCustomerId = visitorCard.getCustomerId();
				if(!cardCtrl.checkCardPermission(visitorCard,currentCustomerId)){
					KSPromptDialog.showErrorShort(contentArea.getShell(),Messages.card_manageprivile);
					return;
				}else{
					String linkman = KSUtil.getString(v.getLinkman());
			    	cardCtrl.openModify(visitorCard,linkman);
				}
			}
		});
	}
	
	
	/**
	 * The page is laid out before it becomes topControl, and the container is laid out after, so
	 * the StackLayout shows it at its current size.
	 */
	private void showPage(Composite page){
		page.layout();
		stackLayout.topControl = page;
		container.layout();
	}
	
	/**
	 * The page goes to index 0 and is shown, and the container and contentArea are repacked so the
	 * popup fits it. The counter becomes "1/size"; for example, adding a third page shows "1/3".
	 */
	private void addPage(final Composite page) {
		pageList.remove(page);
		pageList.add(0, page);
		showPage(page);
		
		container.pack();
		container.layout();
		contentArea.pack();
		contentArea.layout();
		
		updatePageIndicator(1);
	}

	/**
	 * Runs asynchronously. With one page left, or none, the popup is disposed. Otherwise the page
	 * after the removed one is shown, or the one before it when the removed page was last. With
	 * [A, B, C], removing B shows C and removing C shows B, both as "2/2".
	 */
	public void removePage(final Composite page) {
		contentArea.getDisplay().asyncExec(new Runnable(){
			public void run() {
				int pageCount = pageList.size();
				if(pageCount == 0){
					contentArea.dispose();
					return;
				}
				
				int index = pageList.indexOf(page);
				int currentPageIndex = 0;
				
				Composite topPage = null;
				if(pageCount == 1){
					topPage = null;
					currentPageIndex = 0;
				}else{
					// For the last page the previous page is shown; after removal its 1-based
					// position equals the removed page's old index.
					if(index == pageCount - 1){
						currentPageIndex = index - 1;
						topPage = pageList.get(currentPageIndex);
						currentPageIndex = currentPageIndex + 1;
					}
					else{
						// The following page moves down to the removed page's index after removal,
						// so its 1-based position is index + 1.
						topPage = pageList.get(index + 1);
						currentPageIndex = index + 1;
					}
				}
				pageList.remove(page);
				page.dispose();
				
				if(topPage != null && !topPage.isDisposed()){
					showPage(topPage);
					updatePageIndicator(currentPageIndex);
				}else{
					contentArea.dispose();//当只有一个消息的时候把消息框关闭
				}
			}
		});
	}

	/**
	 * Previous moves toward index 0, the newer pages, and next toward the end; each stops at its
	 * end of the list. The counter shows the new 1-based position.
	 */
	protected void bindPagingButtons() {
        final MouseClickListener listener = new MouseClickListener(){
            public void mouseClick(MouseEvent e){
                Widget widget = e.widget;
                if(widget == previousButton)
                {
                    Composite currentPage = (Composite)stackLayout.topControl;
                    int currentIndex = pageList.indexOf(currentPage);
                    if(currentIndex == 0)
                    	return;
                    currentIndex = currentIndex - 1;
                    currentPage = (Composite)pageList.get(currentIndex);
                    showPage(currentPage);
                    updatePageIndicator(currentIndex+1);
                } else
                if(widget == nextButton)
                {
                    Composite currentPage = (Composite)stackLayout.topControl;
                    int currentIndex = pageList.indexOf(currentPage);
                    if(currentIndex + 1 == pageList.size())
                    	return;
                    currentIndex = currentIndex + 1;
                    currentPage = (Composite)pageList.get(currentIndex);
                    showPage(currentPage);
                    updatePageIndicator(currentIndex+1);
                }
            }
        };
       previousButton.addMouseListener(listener);
       nextButton.addMouseListener(listener);
    }

	/**
	 * index is the 1-based position of the shown page; the total is the current size of pageList.
	 */
	private void updatePageIndicator(int index) {
		pageLabel.setText(index + "/" + pageList.size());
	}
	
	/**
	 * Wraps each arrow in a 22×21 panel so that hovering can paint a background image behind it.
	 */
	private CLabel createPagingButton(Composite bottomBar, String description,String imageName) {
		Composite topBgPanel = new Composite(bottomBar,SWT.NONE);
		GridData layout = new GridData();
		layout.widthHint = 22;
		layout.heightHint = 21;
		topBgPanel.setLayoutData(layout);
		topBgPanel.setLayout(frameUtil.createGridLayout(1));
		
		CLabel link = projectGuiUtil.createCLabel(topBgPanel);
		link.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
		link.setImage(swtResources.getImage(imageName));
		link.setToolTipText(description);
		
		if(handCursor == null){
			handCursor = swtResources.getCursor(KS.HAND);
		}
		link.addMouseTrackListener(getHoverListener());
		topBgPanel.addMouseTrackListener(getHoverListener());
		return link;
	}
	
	/**
	 * The button's panel is found from either the label (its parent) or the panel itself. On enter
	 * the panel gets the hover background, the dirsirMode image when that mode is on; on exit the
	 * background is cleared. The hand cursor is set in both cases.
	 */
	private MouseTrackListener getHoverListener(){
		if(trackListener == null){
			trackListener = new MouseTrackAdapter(){
				public void mouseEnter(MouseEvent e) {
					Control source = (Control)e.widget;
					try{
						Composite parent = null;
						if(source instanceof CLabel){
							parent = (Composite)source.getParent();
						}else{
							parent = (Composite)source;
						}
						String main_systemBack = ResourceUiInterface.R.main_systemBack;
						if(dirsirMode){
							main_systemBack = ResourceUiInterface.R.dirsir_pagingSl;
						}
						parent.setBackgroundImage(ResourceUiInterface.swtResources.getImage(main_systemBack));
		            	source.setCursor(handCursor);
					}catch(Exception t){
						PrintInfoUtil.print(t);
					}
				}
				public void mouseExit(MouseEvent e) {
					Control source = (Control)e.widget;
					try{
						Composite parent = null;
						if(source instanceof CLabel){
							parent = (Composite)source.getParent();
						}else{
							parent = (Composite)source;
						}
						parent.setBackgroundImage(null);
		            	source.setCursor(handCursor);
					}catch(Exception t){
						PrintInfoUtil.print(t);
					}
				}
			};
		}
		return trackListener;
	}

	/**
	 * removePage disposes contentArea when the last page goes, which is when this check takes
	 * effect.
	 */
	@Override
	public void refreshSkin(){
		if(!contentArea.isDisposed()){	//窗口已销毁时不再刷新皮肤
			super.refreshSkin();
		}
	}
}
