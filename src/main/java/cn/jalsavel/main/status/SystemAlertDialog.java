/*
 * Shows alerts as a stack of panels in a small popup shell, one panel per alert, paged with
 * previous and next arrows in a painted bottom bar. Each show method builds a Composite inside
 * contentHost, or re-pushes a cached one, and hands it to pushPanel. pushPanel puts the panel at
 * the front of panelStack, makes it the StackLayout top, then resizes and repositions the shell.
 * Link labels carry their action text and routing data as widget data, and one shared click
 * listener dispatches on that data on the UI thread, in most branches after removing the current
 * panel. removePanel disposes a panel later through asyncExec and shows a neighbouring panel, or
 * closes the shell when none is left.
 */
package cn.jalsavel.main.status;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.JobConstant;
import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.dialogList.TransferThisCompanyCtrl;
import cn.jalsavel.cs.controller.maintool.VisitorCardCtrl;
import cn.jalsavel.cs.statistics.KSStatistics2016;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.DialogListCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.ec.EcSysMessageForm;
import cn.jalsavel.web.form.onlinecs.OcFreePhoneRecordForm;
import cn.jalsavel.web.form.onlinecs.OcFreePhoneStatusForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.BooleanUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * 系统消息弹窗
 */
public class SystemAlertDialog extends SystemPShell {
	/**
	 * Parent of every alert panel. Each panel is created as its direct child so the StackLayout
	 * shows exactly one of them at a time. It is package-visible because VisitorLookupCallback
	 * passes it to showTip.
	 */
	Composite contentHost;
	/**
	 * Its topControl is the panel on screen. The navigation arrows, the elide link and the click
	 * listener all treat it as the current alert and look it up in panelStack.
	 */
	StackLayout contentStack;
	
	/**
	 * Arrow labels sit inside small containers built by createNavButton; the navigation listener
	 * tells them apart by comparing the event widget with these two fields.
	 */
	private CLabel prevButton;
	private CLabel nextButton;
	/**
	 * Shows "position/total", where position is 1-based and counted from the newest panel.
	 */
	private Label pageLabel;

	/**
	 * Ordered newest first: pushPanel inserts at index 0, so position 1 in the page label is
	 * always the latest alert. A panel stays here until the deferred body of removePanel takes it
	 * out and disposes it.
	 */
	private List<Composite> panelStack = new ArrayList<Composite>();
	/**
	 * Cached panels for prompts that are built once and then re-pushed while still undisposed.
	 * Their text comes from the call that first created them.
	 */
	private Composite upgradePanel;
	private Composite simplePanel;
	private Composite leaveWordPanel;
	private Composite todayAppointPanel;

	/**
	 * Height of the gradient band painted at the bottom of the bar; it matches the bar's height
	 * hint of 30.
	 */
	int bottomBarHeight = 30;
	/**
	 * Keys are the visitor record id followed by the warn type, joined as text. An entry exists
	 * while a robot warning panel for that pair is alive, so a repeat of the same warning is
	 * dropped until that panel is disposed.
	 */
	private Map<String, Boolean> shownWarnings = new HashMap<String, Boolean>();

	/**
	 * Created on the first transfer request and reused for every later one.
	 */
	private TransferThisCompanyCtrl transferCtrl;
	
	public SystemAlertDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Lays out the window: the stacked content area on top, then a five-column bar holding the
	 * elide link, a filler, the previous arrow, the page label and the next arrow, in that order.
	 */
	@Override
	public void createContent(Composite parent) {
		parent.setLayout(frameUtil.createGridLayout(1));

		contentHost = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		contentStack = new StackLayout();
		// The fixed width hint keeps every panel 310 pixels wide, so the pack() call in pushPanel
		// mostly changes the height.
		gd.widthHint = 310;
		contentHost.setLayoutData(gd);
		contentHost.setLayout(contentStack);

		// The bar is double-buffered because its whole background is repainted by hand in the
		// paint listener below.
		final Composite bottomBar = new Composite(parent, SWT.DOUBLE_BUFFERED);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 30;
		bottomBar.setLayoutData(gd);
		GridLayout layout = frameUtil.createGridLayout(5);
		layout.marginLeft = 20;
		layout.marginRight = 10;
		bottomBar.setLayout(layout);

		addElideLink(bottomBar);

		// This grabbing filler pushes the paging controls to the right edge of the bar.
		projectGuiUtil.createLabel(bottomBar).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		String prevIcon = R.insideBar_pagingUp;
		String nextIcon = R.insideBar_pagingNext;
		// dirsirMode swaps in its own arrow images; the tip icon and the hover background follow
		// the same flag.
		if(dirsirMode){
			prevIcon = R.dirsir_pagingUp;
			nextIcon = R.dirsir_pagingNext;
		}
		prevButton = createNavButton(bottomBar, Messages.base_previouspage, prevIcon);
		// Reads 0/0 until the first panel is pushed.
		pageLabel = projectGuiUtil.createLabel(bottomBar, SWT.CENTER, "0/0");
		pageLabel.setLayoutData(new GridData(30, -1));
		nextButton = createNavButton(bottomBar, Messages.base_nextpage, nextIcon);
		// Must run after both arrows exist, since the shared listener compares the click source
		// against prevButton and nextButton.
		addNavigationListeners();

		bottomBar.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				// 设置背景颜色和填充方式
				gc.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));
				Color fromColor = swtResources.getColor(ResourceUiInterface.SKINR.system_btomFback);
				Color toColor = swtResources.getColor(ResourceUiInterface.SKINR.system_btomBback);
				// Saves the GC colours so they can be restored after the gradient and line,
				// leaving later painting on this GC unaffected.
				Color fc = gc.getForeground(), bc = gc.getBackground();
				Rectangle rect = bottomBar.getBounds();
				int width = rect.width;
				gc.setForeground(fromColor);
				gc.setBackground(toColor);
				// The band starts bottomBarHeight above the bar's bottom edge. With the bar 30
				// pixels high this gives 0, so the gradient fills the whole bar and the separator
				// line runs along its top.
				int startx = 0, starty = (rect.height - bottomBarHeight);
				// Vertical gradient from system_btomFback at the top to system_btomBback at the
				// bottom, starting at x 1.
				gc.fillGradientRectangle(1, starty, width, bottomBarHeight, true);
				gc.setForeground(swtResources.getColor(ResourceUiInterface.SKINR.system_line));
				gc.drawLine(startx, starty, startx + rect.width, starty);
				gc.setForeground(fc);
				gc.setBackground(bc);
			}
		});
	}

	/**
	 * Builds the dismiss link; a click drops whichever panel is currently on top.
	 */
	private void addElideLink(Composite bottomBar) {
		final CLabel elideLabel = projectGuiUtil.createCLabelLink(bottomBar, Messages.base_elide);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL, GridData.CENTER, false, true);
		elideLabel.setLayoutData(gd);
		elideLabel.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				// Read before removePanel does anything: the removal runs later through asyncExec,
				// so top.getData below still reads a live widget.
				Composite top = (Composite) contentStack.topControl;
				removePanel(top);
				// Dismissing a daily reminder also tells the server to ignore it, in a background
				// job.
				if("SchedulingReminder".equals(top.getData(KS.NAME))){
					scheduleReminderJob();
				}
			}
		});
	}
	
	/**
	 * Sends the ignore-reminder request off the UI thread. Any error, including a reply code other
	 * than 8, is only logged and the job still reports OK, so a failure is neither retried nor
	 * shown.
	 */
	private void scheduleReminderJob(){
		Job job = new Job("autoSchedulingReminder") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					//******************************忽略提醒*******************************
					KsMessage msg = (KsMessage)Httptools.requestCoreJson("login_scheduling_ignoreReminder", null,null);
					// Reply code 8 is the only one treated as success.
					if(msg.getCode() != 8){
						throw new ServerException(msg.getCode());
					}
				}catch(Exception e){
					PrintInfoUtil.print(e);
				}
				return Status.OK_STATUS;
			}
		};
		// Starts the job after a 220 millisecond delay.
		job.schedule(220);
	}

	/**
	 * Upgrade notice. tip[0] is the message text, and tip[1], when it is Boolean true, adds the
	 * red highlight based on vipsions_willvoid. The tip is only read when the panel has to be
	 * built; while the cached panel is alive it is just moved back to the front.
	 */
	public void showVersionPrompt(Object[] tip) {
		if (upgradePanel == null || upgradePanel.isDisposed()) {
			upgradePanel = new Composite(contentHost, SWT.NONE);
			GridLayout layout = frameUtil.createGridLayout(2);
			layout.marginLeft = 15;
			layout.marginRight = 15;
			layout.marginBottom = 10;
			upgradePanel.setLayout(layout);
			addTipIcon(upgradePanel);
			// tip[0] must be a String and tip[1] a Boolean or null; BooleanUtils.isTrue treats
			// null as false.
			Label tipText = createIndentedLabel(upgradePanel, (String) tip[0]);
			if (BooleanUtils.isTrue((Boolean) tip[1])) {
				attachPaintHint(tipText, Messages.vipsions_willvoid);
			}
			// One link column; clicking the link runs checkUpdate after removing the panel.
			Composite subPanel = createSubComposite(upgradePanel, 1);
			createLink(subPanel, Messages.versions_cupgrade);
		}
		// Whether it was just built or taken from the cache, the panel moves to the front and is
		// shown.
		pushPanel(upgradePanel);
	}

	/**
	 * Two-line notice built from tip[0] and tip[1], with no links. It is cached like the upgrade
	 * panel, so a later tip is ignored while the panel lives.
	 */
	public void showSimplePrompt(String[] tip) {
		if (simplePanel == null || simplePanel.isDisposed()) {
			simplePanel = new Composite(contentHost, SWT.NONE);
			GridLayout layout = frameUtil.createGridLayout(2);
			layout.marginLeft = 15;
			layout.marginRight = 15;
			layout.marginBottom = 10;
			simplePanel.setLayout(layout);
			addTipIcon(simplePanel);
			createIndentedLabel(simplePanel, tip[0]);
			projectGuiUtil.createCLabel(simplePanel, SWT.NONE, tip[1]);
		}
		pushPanel(simplePanel);
	}

	/**
	 * 留言提示
	 */
	public void showLeaveWordPrompt(String tip) {
		// Cached like the other reusable prompts. The value filled into the label is repainted in
		// red using leaveword_prompt2 as the template. The details link carries no leaveId, so a
		// click falls to the default branch of the click listener, which opens the leave-word
		// list.
		if (leaveWordPanel == null || leaveWordPanel.isDisposed()) {
			leaveWordPanel = new Composite(contentHost, SWT.NONE);
			GridLayout layout = frameUtil.createGridLayout(2);
			layout.marginLeft = 15;
			layout.marginRight = 15;
			layout.marginBottom = 10;
			leaveWordPanel.setLayout(layout);
			addTipIcon(leaveWordPanel);
			Label tl = createIndentedLabel(leaveWordPanel, tip);
			attachPaintHint(tl, Messages.leaveword_prompt2);
			Composite subPanel = createSubComposite(leaveWordPanel, 2);
			createLink(subPanel, Messages.base_clkdetails);
		}
		pushPanel(leaveWordPanel);
	}

	/**
	 * 订单工单提醒
	 **/
	public void showWorkOrderPrompt(Object tip, String orderP) {

		// Work-order panels are built fresh on every call, so repeated alerts stack up as separate
		// pages.
		Composite worderPanel = new Composite(contentHost, SWT.NONE);
		GridLayout layout = frameUtil.createGridLayout(2);
		layout.marginLeft = 15;
		layout.marginRight = 15;
		layout.marginBottom = 10;
		worderPanel.setLayout(layout);
		addTipIcon(worderPanel);

		String ShowTip = "";

		// orderP "600" selects the new personal order text, "601" the new group order text, and
		// "p_nujw" with an Integer tip fills in the unresolved count. Any other combination leaves
		// the text empty.
		if (orderP.equals(String.valueOf(600))) {
			ShowTip = "您有新到一个工单，请及时处理";
		}

		else if (orderP.equals(String.valueOf(601))) {
			ShowTip = "您有新到组内工单，请及时处理";
		}

		else if (orderP.equals("p_nujw") && tip instanceof Integer) {
			ShowTip = KSUtil.getPromptingString("您还有{0}个工单未解决，请及时处理", KSUtil.getString(tip));
		}

		// Added even when no case above matched, giving a panel with only the icon and an empty
		// label.
		createIndentedLabel(worderPanel, ShowTip);

		pushPanel(worderPanel);
	}

	/**
	 * 对话管理-对话列表中-访客的名片显示
	 */
	public void showVisitorCardPrompt(OcVisitorCardForm ocVisitorCardForm,boolean isSystemCard ,
			Integer csId,String leaveId) {
		// Visitor card alert for a new leave message. leaveId is stored on the links so the
		// default click branch can open that message.
		Composite cardPanel = new Composite(contentHost, SWT.NONE);
		GridLayout layout = frameUtil.createGridLayout(2);
		layout.marginLeft = 15;
		layout.marginRight = 15;
		layout.marginBottom = 10;
		cardPanel.setLayout(layout);

		Control[] list = cardPanel.getChildren();
		for (Control l : list) {
			if (l == null || l.isDisposed()) {
				continue;
			}
			l.dispose();
		}

		addTipIcon(cardPanel);
		
		// Linkman name shown in the prompt; it is shortened below when it is 100 pixels wide or
		// more.
		String user = KSUtil.getString(ocVisitorCardForm.getLinkman());
		// A failure while measuring is logged and the prompt goes on with the name as it stood.
		try{
			GC gc = new GC(cardPanel);
			gc.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));
			Point size = gc.textExtent(user);
			int width = size.x, showWidth = 100;
			if (width >= showWidth) {
				// Estimates the average character width, then keeps as many characters as fit in
				// 100 pixels at that width plus 3. Example: a 10-character name measuring 120
				// pixels gives 12 per character, and 100 / 15 = 6, so six characters plus "..."
				// remain.
				int pcl = size.x / user.length();
				int umber = (int) Math.floor(showWidth / (pcl + 3));
				//余下部分...显示
				user = user.substring(0, umber) + "...";
			}
			gc.dispose();
		}catch(Throwable e){
			PrintInfoUtil.print(e);
		}

		String tip = "";
		
			// Without a linkman, the text is the card's last-change time (now, if unset) and a
			// fixed new-message line, joined by the platform line separator.
			if (KSUtil.isEmpty(user)) {
				Date tM = ocVisitorCardForm.getLastChangeTime();
				if (tM == null) {
					tM = new Date();
				}
				String LedTip1 = KSUtil.dateToTimestampString(tM);
				String LedTip2 = "您收到1条新的留言";
				String keyV = System.getProperty("line.separator");
				tip = LedTip1 + keyV + LedTip2;
				createIndentedLabel(cardPanel, tip);
			}
			else {
				// With a linkman, the name fills leaveword_prompt1 and is repainted in green over
				// the label.
				tip = KSUtil.getPromptingString(Messages.leaveword_prompt1, user);
				Label tl = createIndentedLabel(cardPanel, tip);
				paintHighlight(tl, Messages.leaveword_prompt1, swtResources.getColor(R.color_green0));
			}
		
		// Two link columns, for the details link and the card-settings link.
		Composite subPanel = createSubComposite(cardPanel, 2);

		Integer crmid = ocVisitorCardForm.getCrmid();
		Integer msCardCsId = ocVisitorCardForm.getCustomerId();

		// Card settings are offered when the card has no crmid, is a system card, or belongs to
		// csId. csId is dereferenced here, so it must not be null when the first two tests fail.
		if (crmid == null || isSystemCard || csId.equals(msCardCsId)) {
			// Returns the card-settings link, which gets the card form as its value so the click
			// handler can open that card.
			CLabel clkDetailsBtn = createLinks(subPanel, new String[]{Messages.base_seedetails, Messages.dialog_cardset}, leaveId);
			if(clkDetailsBtn != null){
				clkDetailsBtn.setData(KS.VALUE, ocVisitorCardForm);
			}
		} else {
			// All other cards get only the details link.
			createLinks(subPanel, Messages.base_clkdetails, leaveId);
		}

		pushPanel(cardPanel);
	}

	/**
	 * 过度骚扰提示 cwDiaNumCtrStatus对话次数是否控制
	 */
	public void showAntiHarassPrompt(Object tip) {
		// Only Map tips produce a panel; anything else is ignored.
		if (tip instanceof Map) {
			Map map = (Map) tip;
			Composite cardPanel = new Composite(contentHost, SWT.NONE);
			GridLayout layout = frameUtil.createGridLayout(2);
			layout.marginLeft = 15;
			layout.marginRight = 15;
			layout.marginBottom = 10;
			cardPanel.setLayout(layout);
			addTipIcon(cardPanel);
			
			// The cwDiaNumCtrStatus entry picks between the enabled and the disabled
			// anti-harassment text.
			Boolean cwDiaNumCtrStatus = NumberUtils.object2Boolean(map.get("cwDiaNumCtrStatus"));
			String str = "";
			if (cwDiaNumCtrStatus) {
				str = Messages.anti_openharasstip;
			} else {
				str = Messages.anti_closeharasstip;
			}
			projectGuiUtil.createLabel(cardPanel, SWT.WRAP, str).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, true));
			
			pushPanel(cardPanel);
		}
	}
	
	/** 免费电话提示 ***/
	public void showFreePhonePrompt(String user,Object info){
		// Body text: a record form whose tip type is NOMONEY or NOTOPEN fills its message with the
		// hidden phone number, a status form gives free_paybalance, and any other case leaves it
		// null.
		String str=null;
		Integer type=null;
		if(info instanceof OcFreePhoneRecordForm){
			type=((OcFreePhoneRecordForm)info).getTipType();
			if(NumberUtils.isEqualsInt(OcConstant.FreePhoneRecordType.NOMONEY.type(), type)){
				final String hiddenKey = ((OcFreePhoneRecordForm)info).getHiddenTelNum();
				str=KSUtil.getPromptingString(Messages.free_balance, hiddenKey);
			} else if(NumberUtils.isEqualsInt(OcConstant.FreePhoneRecordType.NOTOPEN.type(), type)){
				final String hiddenKey = ((OcFreePhoneRecordForm)info).getHiddenTelNum();
				str=KSUtil.getPromptingString(Messages.free_nodredge, hiddenKey);
			}
		}else if(info instanceof OcFreePhoneStatusForm){
			str=Messages.free_paybalance;
		}
		
		
		Composite cardPanel = new Composite(contentHost, SWT.NONE);
		GridLayout layout = frameUtil.createGridLayout(2);
		layout.marginLeft = 15;
		layout.marginRight = 15;
		layout.marginBottom = 10;
		cardPanel.setLayout(layout);
		addTipIcon(cardPanel);
		// Right-hand column holding the painted header line above the body text.
		Composite automatic=new Composite(cardPanel,SWT.NONE);
		automatic.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout lay=new GridLayout(1, false);
		lay.marginWidth=0;
		automatic.setLayout(lay);
		
		String string=Messages.free_dial;
		final Object data=info; 
		Label label= projectGuiUtil.createLabel(automatic, SWT.NONE);
		// The header is painted by hand so that the value in the "{0}" slot can be drawn in red:
		// the hidden number for a record form, or the funds amount for a status form.
		label.addPaintListener(new  PaintListener() {
			public void paintControl(PaintEvent e) {
				 GC gc= e.gc;
				 gc.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));
				 String str = null;
				 String hiddenKey=""; 
				 if(data instanceof OcFreePhoneRecordForm){
					 OcFreePhoneRecordForm ocForm=((OcFreePhoneRecordForm)data);
					 str=Messages.free_dial;
					 hiddenKey=ocForm.getHiddenTelNum();
				 }else if(data instanceof OcFreePhoneStatusForm){
					 hiddenKey=KSUtil.getString(((OcFreePhoneStatusForm)data).getFunds());
					 str=Messages.free_nobalance;
				 }
				gc.setFont(swtResources.getBoldFont(FontResources.f9));
				int fromY = 5, fromx = 0;
				// Splits the template at the placeholder. Example: "Call {0} now" gives p = 5;
				// "Call " is drawn first, the red value right after it, then " now" taken from p +
				// 3, each at the x reached by the text before it.
				int p = str.indexOf("{0}");
				// A template without a placeholder, or with it at index 0, is drawn as it is,
				// without the value.
				if(p > 0 && p < str.length() -1) {
					String before = str.substring(0, p);
					gc.drawString(before, fromx, fromY, true);
					fromx += gc.textExtent(before).x;
					Color c = gc.getForeground();
					gc.setForeground(swtResources.getColor(R.color_red));
					gc.drawString(hiddenKey, fromx, fromY, true);
					gc.setForeground(c);
					if(p + 3 < str.length()) {
						String after = str.substring(p + 3);
						if(after != null) {
							fromx += gc.textExtent(hiddenKey).x;
							gc.drawString(after, fromx, fromY, true);
						}
					}
				} else {
					gc.drawString(str, fromx, fromY,true);
				}
			}
		});//注意多语言
		// Fixed 20-pixel row for the painted header, since a label with no text would otherwise
		// take no height.
		GridData topGrid = new GridData(GridData.FILL_HORIZONTAL);
		topGrid.heightHint = 20;
		label.setLayoutData(topGrid);
		// Disabled, wrapping body text that takes no focus and no edits.
		StyledText visitorText = projectGuiUtil.createStyledText(automatic, SWT.MULTI | SWT.WRAP | SWT.NO_FOCUS);
		visitorText.setLineSpacing(3);
		visitorText.setEnabled(false);
		visitorText.setLayoutData(new GridData(GridData.FILL_BOTH));
		visitorText.setText(KSUtil.getString(str));
		Composite subPanel = createSubComposite(cardPanel, 2);
		// The settings link, tagged "Freefone", appears only for the two record types that
		// produced text above; its click opens the free-phone call record tab.
		if(NumberUtils.isEqualsInt(OcConstant.FreePhoneRecordType.NOMONEY.type(), type) 
				|| NumberUtils.isEqualsInt(OcConstant.FreePhoneRecordType.NOTOPEN.type(), type)){
			CLabel cLabel=createLink(subPanel, Messages.free_cardset);
			if(cLabel!=null){
				cLabel.setData(KS.NAME, "Freefone");
			}
		}
		pushPanel(cardPanel);
		
	}
	
	/**
	 * 微聊提醒
	 */
	public void showChatMessage(Object tip) {
		// Only MessageBean tips produce a panel; the sender name and the message content fill
		// micro_yserve.
		if(tip instanceof MessageBean) {
			MessageBean msg = (MessageBean)tip;
			Composite cardPanel = new Composite(contentHost, SWT.CENTER);
			GridLayout layout = frameUtil.createGridLayout(2);
			layout.marginLeft = 15;
			layout.marginRight = 15;
			layout.marginBottom = 10;
			cardPanel.setLayout(layout);
			addTipIcon(cardPanel);
			String str = KSUtil.getPromptingString(Messages.micro_yserve, KSUtil.getString(msg.getSenderName()), KSUtil.getString(msg.getMsgContent()));
			projectGuiUtil.createLabel(cardPanel, SWT.WRAP, str).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, true));
			pushPanel(cardPanel);
		}
	}
	
	
	/**
	 * Outbound-call visitor details. The full number is shown only when the RE_OCWINPHONE
	 * privilege check passes; otherwise the hidden number is used.
	 */
	public void showFreePhoneVisitor(OcFreePhoneRecordForm form){
		//外呼访客信息
		Composite automatic = new Composite(contentHost, SWT.NONE);
		GridLayout layout = frameUtil.createGridLayout(2);
		layout.marginLeft = 15;
		layout.marginRight = 15;
		layout.marginBottom = 10;
		automatic.setLayout(layout);
		addTipIcon(automatic);
		Composite visitor = new Composite(automatic, SWT.NONE);
		visitor.setLayoutData(new GridData(GridData.FILL_BOTH));
		visitor.setLayout(new GridLayout(2, false));
		Label header = projectGuiUtil.createLabel(visitor, SWT.NONE);
		GridData topGrid = new GridData(GridData.FILL_HORIZONTAL);
		topGrid.horizontalSpan = 2;
		header.setLayoutData(topGrid);
		header.setFont(swtResources.getBoldFont(FontResources.f9));
		header.setText(Messages.free_visdial);
		LocalMemoryService service = LocalSourceCtrl.getInstance().getMemoryService();
		boolean hasPriI = service.isVisitorOnline(Privileges.RE_OCWINPHONE.name());
		Label content = createFieldLabel(visitor, Messages.free_visphone);
		if(hasPriI){
			content.setText(KSUtil.getString(form.getTelNum()));
		}else{
			content.setText(KSUtil.getString(form.getHiddenTelNum()));
		}
		content = createFieldLabel(visitor, Messages.visitor_source_province);
		content.setText(KSUtil.getString(form.getSourceProvince()));
		String formatTime = KSUtil.dateToTimestampString(form.getLastTime());
		// The last-dial row is added only when the time formats to a non-empty string.
		if (KSUtil.isNotEmpty(formatTime)) {
			content = createFieldLabel(visitor, Messages.free_lastdial);
			content.setText(KSUtil.getString(formatTime));
		}
		Composite subPanel = createSubComposite(automatic, 2);
		CLabel l;
		// The details link, tagged "free", opens the call records and appears only when the
		// RE_FC_MIN check passes.
		if (service.isVisitorOnline(Privileges.RE_FC_MIN.name())) {
			 l=createLink(subPanel, Messages.base_seedetails);
			 if(l!=null){
				 l.setData(KS.NAME, "free");
			 }
		}
					
		pushPanel(automatic);
	}
	/**
	 * Adds a right-aligned caption ending in a full-width colon, then returns the empty value
	 * label next to it for the caller to fill.
	 */
	private Label createFieldLabel(Composite p, String text) {
		Label l = projectGuiUtil.createLabel(p, SWT.RIGHT);
		l.setText(text + "：");
		l = projectGuiUtil.createLabel(p, SWT.NONE);
		l.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return l;
	}
	
	
	/**
	 * 系统弹窗，外线呼入未应答情况
	 */
	public void showSystemDialog(Object system) {
		// Expects an Integer array: info[0] and info[1] fill system_dmessage, and info[1] is also
		// drawn in red inside the title.
		Integer[] info = (Integer[])system;
		if(info==null||info.length<1){
			return;
		}
		
		String dialog=Messages.system_dmessage;
		dialog=KSUtil.getPromptingString(dialog, KSUtil.getString(info[0]),KSUtil.getString(info[1]));
			
		Composite dialogPanel = new Composite(contentHost, SWT.NONE);
		GridLayout layout = frameUtil.createGridLayout(2);
		layout.marginLeft = 15;
		layout.marginRight = 15;
		layout.marginBottom = 10;
		dialogPanel.setLayout(layout);
		addTipIcon(dialogPanel);
		
		Composite dialogComposite=new Composite(dialogPanel,SWT.NONE);
		dialogComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout dl=new GridLayout(1, false);
		dl.marginWidth=0;
		dialogComposite.setLayout(dl);
		
		String Info = KSUtil.getString(info[1]);
		Label dt = projectGuiUtil.createLabel(dialogComposite, SWT.NONE);
		// Same placeholder splitting as the free-phone header: the title's "{0}" slot is drawn in
		// red with info[1].
		dt.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				String dmessage = Messages.system_dtitle;
				gc.setFont(swtResources.getBoldFont(FontResources.f9));
				int fromY = 5, fromx = 0;
				int p = dmessage.indexOf("{0}");
				if(p > 0 && p < dmessage.length() -1) {
					String before = dmessage.substring(0, p);
					gc.drawString(before, fromx, fromY, true);
					fromx += gc.textExtent(before).x;
					Color c = gc.getForeground();
					gc.setForeground(swtResources.getColor(R.color_red));
					gc.drawString(Info, fromx, fromY, true);
					gc.setForeground(c);
					if(p + 3 < dmessage.length()) {
						String after = dmessage.substring(p + 3);
						if(after != null) {
							fromx += gc.textExtent(Info).x;
							gc.drawString(after, fromx, fromY, true);
						}
					}
				} else {
					gc.drawString(dmessage, fromx, fromY, true);
				}
			}
		});
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 20;
		dt.setLayoutData(gd);
		StyledText visitorText = projectGuiUtil.createStyledText(dialogComposite, SWT.MULTI | SWT.WRAP | SWT.NO_FOCUS);
		visitorText.setLineSpacing(3);
		visitorText.setEnabled(false);
		visitorText.setLayoutData(new GridData(GridData.FILL_BOTH));
		visitorText.setText(KSUtil.getString(dialog));
		LocalMemoryService memoryService=LocalSourceCtrl.getInstance().getMemoryService();
		// The details link, tagged "missdialog", opens the statistics window. It needs the RE_STAT
		// check and at least one of the two market service checks to pass.
		boolean bis = memoryService.isVisitorBlocked(IncrementServices.AF_CFS_MARKET.name());
		boolean jxBis = memoryService.isVisitorBlocked(IncrementServices.AF_CFS_MARKET_JX.name());
		boolean hasSeePr = memoryService.isVisitorOnline(Privileges.RE_STAT.name());
		if(hasSeePr && (bis || jxBis)){
			Composite dialogDetails=createSubComposite(dialogPanel, 2);
			CLabel label=createLink(dialogDetails, Messages.base_clkdetails);
			label.setData(KS.NAME, "missdialog");
		}
		pushPanel(dialogPanel);
	}
	/**
	 * 机器人答复提示
	 */
	public void showRobotAnswerPrompt(Object tips) {
		// Robot asks for help. Both links are tagged "answer" and carry the message, so the click
		// handler can find the visitor from its receiver id.
		if(tips instanceof MessageBean){
			MessageBean tip  = (MessageBean)tips;
			Composite answerPanel = new Composite(contentHost, SWT.NONE);
			GridLayout Alout = frameUtil.createGridLayout(2);
			Alout.marginLeft = 15;
			Alout.marginRight = 15;
			Alout.marginBottom = 10;
			answerPanel.setLayout(Alout);
			addTipIcon(answerPanel);
			String visitorname = tip.getSenderName();
			
			Composite answerComposite=new Composite(answerPanel,SWT.NONE);
			answerComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
			GridLayout vql=new GridLayout(2, false);
			vql.marginTop = 15;
			answerComposite.setLayout(vql);
			
			StyledText visitorText = projectGuiUtil.createStyledText(answerComposite, SWT.MULTI | SWT.WRAP | SWT.NO_FOCUS);
			visitorText.setLineSpacing(3);
			visitorText.setEnabled(false);
			GridData layData = new GridData(GridData.FILL_BOTH);
			layData.horizontalSpan = 2;
			visitorText.setLayoutData(layData);
			// The text names the visitor by the message's sender name.
			String str = KSUtil.getPromptingString("访客【{0}】的咨询，机器人接待吃力，是否接入协助？", visitorname);
			visitorText.setText(str);
			
			MainCtrl mainCtrl = MainCtrl.getInstance();
			// The details link only selects the visitor in the dialog list; the direct-access link
			// also opens the transfer control.
			CLabel l = createLink(answerComposite, Messages.base_seedetails);
			l.setData(KS.NAME, "answer");
			l.setData(KS.VALUE, tip);
			
			// Direct access is offered only when the transfer service check and both transfer
			// privilege checks pass.
			boolean visible = mainCtrl.localMemoryService.isVisitorBlocked(IncrementServices.AF_OC_TRANSFERDIA.name()) 
					&& mainCtrl.localMemoryService.isVisitorOnline(Privileges.RE_OCTRANSFERDIA.name()) 
					&& mainCtrl.localMemoryService.isVisitorOnline(Privileges.RE_TRANSFER_ROBOT_DIALOGUE.name());
			if(visible){
			CLabel l2 = createLink(answerComposite, Messages.dialog_directaccess);
			l2.setData(KS.NAME, "answer");
			l2.setData(KS.VALUE, tip);
			}
					
			pushPanel(answerPanel);
		}
	}
	
	/**
	 * 自定义每日提醒  
	 */
	public void showSchedulingReminder(Object info){
		// Daily reminder built from a Map holding "title" and "msgContent"; it has no tip icon and
		// no links.
		if(info instanceof Map){
			Map visitInfo = (Map)info;
			Composite cardPanel = new Composite(contentHost, SWT.NONE);
			GridLayout layout = frameUtil.createGridLayout(2);
			layout.marginTop = 15;
			layout.marginLeft = 15;
			layout.marginRight = 15;
			layout.marginBottom = 10;
			layout.verticalSpacing = 8;
			cardPanel.setLayout(layout);
			
			Label titleLabel = projectGuiUtil.createLabel(cardPanel, SWT.NONE);
			GridData godi = new GridData(GridData.FILL_HORIZONTAL);
			godi.horizontalSpan = 2;
			titleLabel.setLayoutData(godi);
			titleLabel.setFont(swtResources.getBoldFont(FontResources.f9));
			String title = (String)visitInfo.get("title");
			titleLabel.setText(title);
			
			StyledText visitorText = projectGuiUtil.createStyledText(cardPanel, SWT.MULTI | SWT.WRAP | SWT.NO_FOCUS);
			visitorText.setLineSpacing(3);
			visitorText.setEnabled(false);
			GridData layData = new GridData(GridData.FILL_BOTH);
			layData.horizontalSpan = 2;
			visitorText.setLayoutData(layData);
			String msgContent =(String) visitInfo.get("msgContent");
			msgContent = KSUtil.getString(msgContent);
			visitorText.setText(msgContent);
			// This name marks the panel so that dismissing it through the elide link also sends
			// the ignore request.
			cardPanel.setData(KS.NAME, "SchedulingReminder");
			pushPanel(cardPanel);
		}
	}
	
	/**
	 * 机器人接待不佳提醒
	 */
	public void showPoorReceptionPrompt(Object info){
		// Robot poor-reception alert for the visitor whose record id is in the receiver ids.
		// Nothing is shown when that visitor is not in local memory.
		if(info instanceof MessageBean){
			MessageBean msg = (MessageBean)info;
			Long receiverId = NumberUtils.object2Long(msg.getReceiverIds());
			BaseVisitorInfoForm form = MainCtrl.getInstance().localMemoryService.getBaseVisitorInfo(receiverId,false);
			if(form == null) {
				return;
			}
		    String content = KSUtil.getString(msg.getMsgContent());
		    // Content that starts with "{" is parsed as JSON, and a positive warnType gets the
		    // detailed warning panel. Anything else, including plain text or a warnType of 0 or
		    // less, gets the simple panel.
		    if(content.startsWith("{")){
				JSONObject obj = JSONObject.fromObject(content);
				int warnType = obj.getInt("warnType");
				if(warnType > 0) {
					showRobotWarning(msg, obj, form);
					return;
				}
		    } 
		    // Passes the original info object, so the details link carries the whole message.
		    showPoorReceptionSimple(info, form);
		}
	}

	private void showRobotWarning(final MessageBean msg, JSONObject data, BaseVisitorInfoForm form) {
		// Joins the record id and the warn type as text to form the duplicate key.
		final String key = form.getBaseRecId() + data.getString("warnType");
		if(shownWarnings.get(key) != null){
			return;
		}
		// Marked before the panel is built, so a repeat arriving while this panel exists is
		// dropped.
		shownWarnings.put(key, true);
		
		Composite reminderPanel = new Composite(contentHost, SWT.NONE);
		GridLayout layout = frameUtil.createGridLayout(2);
		layout.marginLeft = 15;
		layout.marginRight = 15;
		layout.marginBottom = 10;
		reminderPanel.setLayout(layout);
		// Removing the key on dispose lets the same warning be shown again once this panel is
		// gone.
		reminderPanel.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				shownWarnings.remove(key);
			}
		});
		
		// Flags the visitor as poorly served; the dialog list is asked to update this record's
		// status near the end of the method.
		form.setIdentifyPoor(true);
		
		addTipIcon(reminderPanel);
		Composite dialogComposite = new Composite(reminderPanel, SWT.NONE);
		dialogComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout dl = new GridLayout(1, false);
		dl.marginTop = 15;
		dl.verticalSpacing = 5;
		layout.marginBottom = 10;
		dialogComposite.setLayout(dl);
		projectGuiUtil.createLabel(dialogComposite, SWT.NONE, data.getString("msgTitle"));
		
		Composite infoComposite = new Composite(dialogComposite, SWT.NONE);
		GridLayout gl = frameUtil.createGridLayout(2);
		gl.verticalSpacing = 5;
		infoComposite.setLayout(gl);
		GridData layData = new GridData(GridData.FILL_HORIZONTAL);
		layData.verticalIndent = 5;
		infoComposite.setLayoutData(layData);
		projectGuiUtil.createLabel(infoComposite, SWT.NONE, "访客名称：", null, R.color_gray72, null, null);
		StyledText visitorText = projectGuiUtil.createStyledText(infoComposite, SWT.MULTI | SWT.WRAP | SWT.NO_FOCUS);
		visitorText.setLineSpacing(3);
		visitorText.setEnabled(false);
		visitorText.setText(data.getString("visitorName"));
		
		projectGuiUtil.createLabel(infoComposite, SWT.NONE, "接待客服：", null, R.color_gray72, null, null);
		visitorText = projectGuiUtil.createStyledText(infoComposite, SWT.MULTI | SWT.WRAP | SWT.NO_FOCUS);
		visitorText.setLineSpacing(3);
		visitorText.setEnabled(false);
		visitorText.setText(data.getString("robotName"));
		
		// The reminder-type row is added only when the JSON carries a non-empty poorReceptionType.
		String text = KSUtil.getString(data.get("poorReceptionType"));
		if(KSUtil.isNotEmpty(text)) {
			projectGuiUtil.createLabel(infoComposite, SWT.NONE, "提醒类型：", null, R.color_gray72, null, null);
			visitorText = projectGuiUtil.createStyledText(infoComposite, SWT.MULTI | SWT.WRAP | SWT.NO_FOCUS);
			visitorText.setLineSpacing(3);
			visitorText.setEnabled(false);
			visitorText.setText(text);
		}
		
		// Four columns: the details link, a filler, and the two optional transfer links.
		Composite subPanel = new Composite(dialogComposite, SWT.NONE);
		subPanel.setLayout(frameUtil.createGridLayout(4));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		subPanel.setLayoutData(gd);
		CLabel l = createLink(subPanel, Messages.base_seedetails);
		l.setData(KS.NAME, "receptionRemind");
		l.setData(KS.VALUE, msg);
		projectGuiUtil.createLabel(subPanel, SWT.NONE).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		MainCtrl mainCtrl = MainCtrl.getInstance();
		boolean visible = mainCtrl.localMemoryService.isVisitorBlocked(IncrementServices.AF_OC_TRANSFERDIA.name()) 
				&& mainCtrl.localMemoryService.isVisitorOnline(Privileges.RE_OCTRANSFERDIA.name()) 
				&& mainCtrl.localMemoryService.isVisitorOnline(Privileges.RE_TRANSFER_ROBOT_DIALOGUE.name());
		if(visible){
			// Both transfer links need the service and privilege checks plus isUserType accepting
			// the visitor's current agent id. Direct access, tagged "access", goes to
			// openTransferDialog; the switch link goes to openDialogVisitor with a transfer.
			if(mainCtrl.isUserType(form.getBaseCurCsId())) {
				CLabel l13 = createLink(subPanel, Messages.dialog_directaccess);
				l13.setData(KS.NAME, "access");
				l13.setData(KS.VALUE, msg);
			}
		}
				
		if(visible) {
			if(mainCtrl.isUserType(form.getBaseCurCsId())){
				CLabel l12 = createLink(subPanel, Messages.dialog_switch);
				l12.setData(KS.NAME, "answer");
				l12.setData(KS.VALUE, msg);
			}
		}
				
		// Asks the dialog list to update this record after the flag above is set, then shows the
		// panel.
		mainCtrl.getMainShell().getKsDialogList().updateVisitorStatus(form.getBaseRecId());
		pushPanel(reminderPanel);
	}

	/**
	 * Layout used when no JSON warning applies. It shows the visitor name from local memory and
	 * the nickname of the current agent id, and its details link passes the original message to
	 * the message-centre handler.
	 */
	private void showPoorReceptionSimple(Object info, BaseVisitorInfoForm form) {
		Composite poorPanel = new Composite(contentHost, SWT.NONE);
		GridLayout layout = frameUtil.createGridLayout(2);
		layout.marginLeft = 15;
		layout.marginRight = 15;
		layout.marginBottom = 10;
		poorPanel.setLayout(layout);
		
		addTipIcon(poorPanel);
		Composite dialogComposite=new Composite(poorPanel,SWT.NONE);
		dialogComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout dl = new GridLayout(1, false);
		dl.marginTop = 15;
		dl.verticalSpacing = 5;
		layout.marginBottom = 10;
		dialogComposite.setLayout(dl);
		projectGuiUtil.createLabel(dialogComposite, SWT.NONE, "您收到一条机器人接待不佳提醒：");
		
		dialogComposite = new Composite(dialogComposite, SWT.NONE);
		GridLayout gl = frameUtil.createGridLayout(2);
		gl.verticalSpacing = 5;
		dialogComposite.setLayout(gl);
		GridData layData = new GridData(GridData.FILL_HORIZONTAL);
		layData.verticalIndent = 5;
		dialogComposite.setLayoutData(layData);
		projectGuiUtil.createLabel(dialogComposite, SWT.NONE, "访客名称：", null, R.color_gray72, null, null);
		StyledText visitorText = projectGuiUtil.createStyledText(dialogComposite, SWT.MULTI | SWT.WRAP | SWT.NO_FOCUS);
		visitorText.setLineSpacing(3);
		visitorText.setEnabled(false);
		visitorText.setText(form.getBaseVisitorName());
		
		projectGuiUtil.createLabel(dialogComposite, SWT.NONE, "接待客服：", null, R.color_gray72, null, null);
		visitorText = projectGuiUtil.createStyledText(dialogComposite, SWT.MULTI | SWT.WRAP | SWT.NO_FOCUS);
		visitorText.setLineSpacing(3);
		visitorText.setEnabled(false);
		visitorText.setText(frameUtil.getCustomerNickName(form.getBaseCurCsId()));
		
		// Added directly to poorPanel, with no separate link bar.
		CLabel l = createLink(poorPanel, Messages.base_seedetails);
		l.setData(KS.NAME, "receptionRemind");
		l.setData(KS.VALUE, info);
		
		
		pushPanel(poorPanel);
	}
	
	/**
	 * 推送获联访客信息分配记录 - 消息中心
	 */
	public void showAcquisitionInfo(Object tips) {
		// Lead-assignment record. It needs the receiver visitor in local memory and a non-empty
		// Map as message content; otherwise nothing is shown.
		if(tips instanceof MessageBean){
			MessageBean tip  = (MessageBean)tips;
			Long receiveId = NumberUtils.object2Long(tip.getReceiverIds());
			BaseVisitorInfoForm visitor = MainCtrl.getInstance().localMemoryService.getBaseVisitorInfo(receiveId,false);
			if(visitor == null) {
				return;
			}
			Object obj = tip.getMsgContent();
			Map msgContentMap = null;
			if(obj instanceof Map){
				msgContentMap = (Map) obj;
			}
			if(msgContentMap == null || msgContentMap.size() < 1){
				return;
			}
			
			Composite dialogPanel = new Composite(contentHost, SWT.NONE);
			GridLayout ga = frameUtil.createGridLayout(2);
			ga.marginLeft = 15;
			ga.marginRight = 15;
			ga.marginBottom = 10;
			dialogPanel.setLayout(ga);
			addTipIcon(dialogPanel);
			
			Composite dialogComposite = new Composite(dialogPanel, SWT.NONE);
			dialogComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
			GridLayout dl = frameUtil.createMarginlessGridLayout(1, false);
			dl.marginTop = 15;
			dl.verticalSpacing = 5;
			ga.marginBottom = 10;
			dialogComposite.setLayout(dl);
			Label header = projectGuiUtil.createLabel(dialogComposite, SWT.NONE, "您收到一条获联信息分配记录：");
			header.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
			dialogComposite = new Composite(dialogComposite, SWT.NONE);
			GridLayout gl = frameUtil.createGridLayout(2);
			gl.verticalSpacing = 5;
			dialogComposite.setLayout(gl);
			GridData layData = new GridData(GridData.FILL_HORIZONTAL);
			layData.verticalIndent = 5;
			dialogComposite.setLayoutData(layData);
			
			// Rows whose value is empty are skipped by addInfoRow, so the grid holds only the
			// fields that were sent.
			addInfoRow(dialogComposite,"项目：",msgContentMap.get("consultProject"));
			addInfoRow(dialogComposite,"名称：",msgContentMap.get("visitorName"));
			addInfoRow(dialogComposite,"手机：",msgContentMap.get("mobile"));
			addInfoRow(dialogComposite,"微信：",msgContentMap.get("wechat"));
			addInfoRow(dialogComposite,"Q  Q：",msgContentMap.get("qq"));
			addInfoRow(dialogComposite,"邮箱：",msgContentMap.get("email"));
			
			// Carries the whole message; the click handler opens the lead record tab for it.
			CLabel l = createLink(dialogPanel, Messages.base_seedetails);
			l.setData(KS.NAME, "acquisitionInfo");
			l.setData(KS.VALUE, tips);
			
			pushPanel(dialogPanel);
		}
	}

	/**
	 * Adds a grey caption and its value to the two-column grid, but only when the value's string
	 * form is not empty.
	 */
	private void addInfoRow(Composite panel, String title, Object content){
		content = KSUtil.getString(content);
		if(!"".equals(content)){
			projectGuiUtil.createLabel(panel, SWT.NONE, title, null, R.color_gray72, null, null);
			StyledText visitorText = projectGuiUtil.createStyledText(panel, SWT.MULTI | SWT.WRAP | SWT.NO_FOCUS);
			visitorText.setLineSpacing(3);
			visitorText.setEnabled(false);
			visitorText.setText((String)content);
		}
	}
	
	/**
	 * VIP会员，订购，续费，延期提示 ,
	 */
	public void showVipMember(Object tips) {
		// VIP order notice with labelled rows: send time as the operation time, sender name as the
		// member name, and the content as history.
		if(tips instanceof MessageBean){
			MessageBean tip  = (MessageBean)tips;
		
			Composite dialogPanel = new Composite(contentHost, SWT.NONE);
			GridLayout layout = new GridLayout(2, false);
			layout.marginLeft = 10;
			dialogPanel.setLayout(layout);
			
			String ls = Messages.vip_oparTime;
			Date time = tip.getSendTime();
			String txt = KSUtil.dateToTimestampString(time);
			addTextRow(dialogPanel, ls, txt);
			ls=Messages.vip_mbName;
			String mbName = KSUtil.getString(tip.getSenderName());
			addTextRow(dialogPanel, ls, mbName);
			ls=Messages.vip_history;
			GridData gd = new GridData(GridData.FILL_BOTH);
			String hist = KSUtil.getString(tip.getMsgContent());
			addStyledTextRow(dialogPanel, ls, hist, gd);
			
			// Empty right-aligned label fills the caption column so that the link lines up under
			// the values.
			Label l = projectGuiUtil.createLabel(dialogPanel, SWT.RIGHT, "");
			gd = new GridData();
			gd.horizontalAlignment=SWT.RIGHT;
			l.setLayoutData(gd);
			
			// Tagged "VIPMember"; the click opens VIP member management.
			CLabel dLink = createLink(dialogPanel, Messages.base_seedetails);
			dLink.setData(KS.NAME, "VIPMember");
			
			pushPanel(dialogPanel);
		}
	}

	/**
	 * Single-line row whose value fills the row horizontally.
	 */
	private void addTextRow(Composite p, String loc, String infoTex) {
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		addStyledTextRow(p, loc, infoTex, gd);
	}

	/**
	 * Right-aligned caption with a full-width colon, then a disabled, wrapping StyledText laid out
	 * with gd.
	 */
	private void addStyledTextRow(Composite p, String loc, String infoTex, GridData gd) {
		Label l = projectGuiUtil.createLabel(p, SWT.RIGHT, loc + "：");
		GridData lgd = new GridData();
		lgd.horizontalAlignment=SWT.RIGHT;
		l.setLayoutData(lgd);
		StyledText infoSt = projectGuiUtil.createStyledText(p, SWT.MULTI | SWT.WRAP | SWT.NO_FOCUS);
		infoSt.setLineSpacing(3);
		infoSt.setEnabled(false);
		infoSt.setLayoutData(gd);
		infoTex = KSUtil.getString(infoTex);
		infoSt.setText(infoTex);
	}

	/**
	 * 今日预约单提醒
	 */
	public void showTodayAppoints(String tip){
		// Cached like the upgrade panel; its link opens the order manager.
		if (todayAppointPanel==null||todayAppointPanel.isDisposed()){
			todayAppointPanel = new Composite(contentHost, SWT.NONE);
			GridLayout layout=frameUtil.createGridLayout(2);
			layout.marginLeft=15;
			layout.marginRight=15;
			layout.marginBottom = 10;
			todayAppointPanel.setLayout(layout);
			addTipIcon(todayAppointPanel);
			Label content = createIndentedLabel(todayAppointPanel, tip);
			attachPaintHint(content, Messages.ororder_todayappoints);
			Composite subPanel = createSubComposite(todayAppointPanel, 1);
			createLink(subPanel, Messages.ororder_search);
		}
		pushPanel(todayAppointPanel);
	}
	
	/**
	 * Plain text panel for EcSysMessageForm messages; any other type is ignored.
	 */
	public void showEcMessage(Object msg) {
		if(msg instanceof EcSysMessageForm) {
			String message = ((EcSysMessageForm)msg).getMsgContent();
			Composite messagePanel = new Composite(contentHost, SWT.NONE);
			GridLayout ga = frameUtil.createGridLayout(2);
			ga.marginLeft = 15;
			ga.marginRight = 15;
			ga.marginTop = 10;
			ga.marginBottom = 10;
			messagePanel.setLayout(ga);
			
			addTipIcon(messagePanel);
			StyledText visitorText = projectGuiUtil.createStyledText(messagePanel, SWT.MULTI | SWT.WRAP | SWT.NO_FOCUS);
			visitorText.setLineSpacing(3);
			visitorText.setEnabled(false);
			GridData layData = new GridData(GridData.FILL_BOTH);
			visitorText.setLayoutData(layData);
			visitorText.setText(KSUtil.getString(message));
			pushPanel(messagePanel);
		}
	}
	
	/**
	 * 客户端下载错误提示   
	 */
	public void showDownloadError(Object error){
		// Any error while building is logged under a fixed label, and no panel is pushed.
		try{
			String message = KSUtil.getString(error);
			Composite dialogPanel = new Composite(contentHost, SWT.NONE);
			GridLayout gl = frameUtil.createGridLayout(2);
			gl.marginLeft = 15;
			gl.marginRight = 15;
			gl.marginTop = 10;
			gl.marginBottom = 10;
			dialogPanel.setLayout(gl);
			addTipIcon(dialogPanel);
			StyledText visitorText = projectGuiUtil.createStyledText(dialogPanel, SWT.MULTI | SWT.WRAP | SWT.NO_FOCUS);
			visitorText.setLineSpacing(3);
			visitorText.setEnabled(false);
			GridData layData = new GridData(GridData.FILL_BOTH);
			visitorText.setLayoutData(layData);
			visitorText.setText(KSUtil.getString(message));
			// A link bar with zero link columns, so it has two; the link's click calls restartAuto
			// and leaves the panel in place.
			CLabel linkBtn = createLink(createSubComposite(dialogPanel, 0), Messages.offline_applong);
			pushPanel(dialogPanel);
		}catch(Exception e){
			PrintInfoUtil.print("客服端下载错误提示", e);
		}
	}
	
	/**
	 * 关注敏感词提示   
	 */
	public void showKeywordAlert(Object message){
		// Null or non-Map input shows nothing; errors while building are logged.
		if(message == null){
			return;
		}
		try{
			if(message instanceof Map){
				Map data = (Map)message;
				String text = KSUtil.getString(data.get("words"));
				// Caps the watched words at 50 characters plus "...".
				if(text.length() > 50){
					text = text.substring(0, 50);
					text += "...";
				}
				// The visitor name and the capped words fill system_paytowords.
				String tip = KSUtil.getPromptingString(Messages.system_paytowords,
						KSUtil.getString(data.get("visitorName")), text);
				
				Composite dialogPanel = new Composite(contentHost, SWT.NONE);
				GridLayout gl = frameUtil.createGridLayout(2);
				gl.marginLeft = 15;
				gl.marginRight = 15;
				gl.marginTop = 10;
				gl.marginBottom = 10;
				dialogPanel.setLayout(gl);
				addTipIcon(dialogPanel);
				
				// The cast expects a Date; a missing sendTime falls back to now.
				Date sendTime=(Date)data.get("sendTime");
				if(sendTime==null){
					sendTime=new Date();
				}
				String sendTimeTip=KSUtil.dateToTimestampString(sendTime);
				String content = sendTimeTip+"\n\n"+tip;
				StyledText visitorText = projectGuiUtil.createStyledText(dialogPanel, SWT.MULTI | SWT.WRAP | SWT.NO_FOCUS);
				visitorText.setLineSpacing(3);
				visitorText.setEnabled(false);
				GridData layData = new GridData(GridData.FILL_BOTH);
				visitorText.setLayoutData(layData);
				visitorText.setText(KSUtil.getString(content));
				// Greys the timestamp, which is the first sendTimeTip.length() characters of the
				// text.
				StyleRange sr=new StyleRange(0, sendTimeTip.length(), swtResources.getColor(R.color_gray72), null);
				visitorText.setStyleRange(sr);
				//******************访客状态************************
				Integer curStatus=KSUtil.getInteger(data.get("curStatus"));
				Integer curCsId=KSUtil.getInteger(data.get("curCsId"));
				if(curStatus != null){
					String statusDesc="";
					// Status 1, 2 and 4 each get a status row, and any other value adds none.
					// Status 2 also clears curCsId, so no agent row follows it.
					switch(curStatus){
					case 1:
						statusDesc="对话中";
						break;
					case 2:
						statusDesc="转接中";
						curCsId=null;
						break;
					case 4:
						statusDesc="等待应答";
						break;
					default:
						break;
					}
					if(!"".equals(statusDesc)){
						StyledText visitorText2 = projectGuiUtil.createStyledText(dialogPanel, SWT.MULTI | SWT.WRAP | SWT.NO_FOCUS);
						visitorText2.setLineSpacing(3);
						visitorText2.setEnabled(false);
						GridData layData2 = new GridData(GridData.FILL_HORIZONTAL);
						layData2.verticalIndent=10;
						visitorText2.setLayoutData(layData2);
						String txt="访客状态："+statusDesc;
						visitorText2.setText(txt);
						// Offset 5 skips the five-character "访客状态：" prefix, so only the status
						// word gets the dark colour.
						StyleRange sr2=new StyleRange(5, statusDesc.length(), swtResources.getColor(R.color_gray0), null);
						visitorText2.setStyleRange(sr2);
					}
				}
				//**************************************************
				//******************客服信息************************
				if(curCsId != null){
					StyledText visitorText2 = projectGuiUtil.createStyledText(dialogPanel, SWT.MULTI | SWT.WRAP | SWT.NO_FOCUS);
					visitorText2.setLineSpacing(3);
					visitorText2.setEnabled(false);
					GridData layData2 = new GridData(GridData.FILL_HORIZONTAL);
					layData2.verticalIndent=10;
					visitorText2.setLayoutData(layData2);
					
					// The agent row is added only when an agent id survives the status check
					// above.
					String csName=SystemFrame.getInstance().getCustomerNickName(curCsId);
					String txt="接待客服："+csName;
					visitorText2.setText(txt);
					// Same offset as above: "接待客服：" is also five characters.
					StyleRange sr2=new StyleRange(5, csName.length(), swtResources.getColor(R.color_gray0), null);
					visitorText2.setStyleRange(sr2);
				}
				/***************************************************/
				pushPanel(dialogPanel);
			}
					
		}catch(Exception e){
			PrintInfoUtil.print("关注敏感词提示", e);
		}
	}
	
	/**
	 * 关于要 {0} 相关字符串标红
	 */
	private void attachPaintHint(final Label lable, final String bases) {
		// Red is what paintHighlight uses when no colour is passed.
		paintHighlight(lable, bases, null);
	}
	
	/**
	 * Repaints the filled-in value of a label in colour. The value is taken as the text from the
	 * placeholder's index in the template up to the last space in the label, and it is drawn at
	 * the pixel width of the template prefix. Example: template "ab {0} cd" filled as "ab XYZ cd"
	 * gives index 3 and last space 6, so "XYZ" is drawn after the width of "ab ". A template
	 * without "{0}", or a text without a space, draws nothing extra.
	 */
	private void paintHighlight(final Label lable, final String bases, final Color color) {
		lable.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				try{
					Label l = (Label) e.widget;
					GC gc = e.gc;
					gc.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));
					Point bs;
					// The trimmed text must follow the template's layout up to the placeholder for
					// the index arithmetic below to land on the value.
					String string = l.getText().trim();
					int index = bases.indexOf("{0}");
					if(index == -1) {
						return;
					}
					int nextS = string.lastIndexOf(" ");
					if(nextS == -1) {
						return;
					}
					String destStr = string.substring(index, nextS);
					gc.setFont(l.getFont());
					bs = gc.textExtent(bases.substring(0, index),
							SWT.DRAW_DELIMITER | SWT.DRAW_TAB | SWT.DRAW_MNEMONIC | SWT.DRAW_TRANSPARENT);
					if(color == null) {
						gc.setForeground(swtResources.getColor(R.color_red));
					} else {
						gc.setForeground(color);
					}
					// Centred vertically on the label's height.
					gc.drawText(destStr, bs.x, (e.height - bs.y) / 2, true);
				}catch(Throwable t){
					PrintInfoUtil.print(t);
				}
			}
		});
	}

	/** **********************公共UI部分********************** */

	// 将提示添加到左边的标记
	private void addTipIcon(Composite panel) {
		// In dirsirMode a blank 13-pixel spacer spanning three rows takes the icon's place;
		// otherwise the tip image spans four rows.
		if(dirsirMode){
			Label lb = projectGuiUtil.createLabel(panel, SWT.NONE);
			GridData gd = new GridData(GridData.FILL_VERTICAL);
			gd.verticalSpan = 3;
			gd.heightHint = 50;
			gd.widthHint = 13;
			lb.setLayoutData(gd);
			return;
		}
		
		Label label = projectGuiUtil.createLabel(panel, SWT.NONE);
		label.setImage(swtResources.getImage(R.main_tipks));
		GridData gd = new GridData(GridData.FILL_VERTICAL);
		gd.verticalSpan = 4;
		label.setLayoutData(gd);
	}

	/* 设置有缩进的Label */
	private Label createIndentedLabel(Composite panel, String tip) {
		// The main prompt line, indented 12 pixels from the top and 3 from the left.
		Label tl = projectGuiUtil.createLabel(panel, SWT.NONE, tip);
		GridData gd = new GridData();
		gd.verticalIndent = 12;
		gd.horizontalIndent = 3;
		tl.setLayoutData(gd);
		return tl;
	}
	
	/* 创建链接按钮区域 */
	private Composite createSubComposite(Composite parent, int links) {
		// The column count is links + 2; for example, two links give four columns.
		Composite subPanel = new Composite(parent, SWT.NONE);
		subPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = frameUtil.createGridLayout(0);
		layout.numColumns = links + 2;
		subPanel.setLayout(layout);
		return subPanel;
	}

	/* 构建各个按钮 ****/
	private MouseListener linkListener;

	private CLabel createLink(Composite p, Object click) {
		// Single link with no leaveId attached.
		return createLinks(p, click, null);
	}
	
	/**
	 * A String creates one link and returns it without the trailing label. A String[] creates one
	 * link per name, adds a trailing label, and returns the first card-settings link, or null if
	 * there is none. Any other value adds only the label and returns null. The link text is stored
	 * as "obj", which the click listener dispatches on, and infoId is stored as "leaveId".
	 */
	private CLabel createLinks(Composite p, Object click, String infoId) {
		CLabel rst = null;
		if(click instanceof String) {
			CLabel clkDetailsBtn = projectGuiUtil.createCLabelLink(p, KSUtil.getString((String) click));
			clkDetailsBtn.setData("obj", (String) click);
			if(infoId != null) {
				clkDetailsBtn.setData("leaveId", infoId);
			}
			GridData lgd = new GridData();
			lgd.horizontalIndent = 0;
			clkDetailsBtn.setLayoutData(lgd);
			clkDetailsBtn.setLeftMargin(3); // 左边距
			clkDetailsBtn.addMouseListener(getLinkClickListener());
			return clkDetailsBtn;
		}else if(click instanceof String[]){
			//******************创建多个按钮******************
			String[] btnNames = (String[])click;
			for(String btnName : btnNames){
				CLabel clkBtn = projectGuiUtil.createCLabelLink(p, KSUtil.getString(btnName));
				if(Messages.dialog_cardset.equals(btnName) && rst == null){
					rst = clkBtn;
					// The card-settings link stays visible only when the AF_EC_NOCARD service
					// check returns true.
					boolean hasSeePr = MainCtrl.getInstance().localMemoryService.isVisitorBlocked(IncrementServices.AF_EC_NOCARD.name());
					if(!hasSeePr){
						clkBtn.setVisible(false);
					}
				}
				clkBtn.setData("obj", btnName);
				if(infoId != null) {
					clkBtn.setData("leaveId", infoId);
				}
				GridData lgd = new GridData();
				lgd.horizontalIndent = 0;
				clkBtn.setLayoutData(lgd);
				clkBtn.setLeftMargin(3); // 左边距
				clkBtn.addMouseListener(getLinkClickListener());
			}
			//******************创建多个按钮******************
		}
		// Trailing filler label placed after the buttons.
		projectGuiUtil.createLabel(p);
		return rst;
	}

	/**
	 * Builds the click listener on first use; every link shares that one instance.
	 */
	private MouseListener getLinkClickListener() {
		if(linkListener == null) {
			linkListener = new MouseClickListener() {

				@Override
				public void mouseClick(final MouseEvent e) {
					final CLabel l = (CLabel) e.getSource();
					// Routing data read from the clicked link: "obj" is the link text, "leaveId"
					// the visitor id, KS.NAME the type and KS.VALUE the payload set by the show
					// method.
					final String action = (String) l.getData("obj");
					final Long visitorId = KSUtil.getLong(KSUtil.getString(l.getData("leaveId")));
					final String type = (String)l.getData(KS.NAME);
					final Object value = l.getData(KS.VALUE);
					// Links without action text are ignored.
					if(KSUtil.isEmpty(action)) {
						return;
					}
					// The action runs later on the UI thread, and any error is logged under a
					// fixed message rather than passed on.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							try {
								if (Messages.versions_cupgrade.equals(action)) {
									// Most branches remove the current panel first. The removal is
									// itself deferred, so it completes only after the action
									// started here.
									removePanel((Composite)contentStack.topControl);
									MainCtrl.getInstance().checkUpdate((OnlineCsVersionForm) null);
								} else if (Messages.base_seedetails.equals(action)
										|| Messages.base_clkdetails.equals(action)
										|| Messages.free_cardset.equals(action)) {
									// Details links route by their type tag; untyped ones fall to
									// the last branch, which opens the leave-word list at leaveId.
									if("free".equals(type)) {// 外呼
										removePanel((Composite)contentStack.topControl);
										MainCtrl.getInstance().launchFreePhoneUrl(l, null, KSKey.FUNCTIONKEY.KEY_MIN.name(),"all_call_record");
									}else if("missdialog".equals(type)) {
										removePanel((Composite)contentStack.topControl);
										KSStatistics2016.showStatisticsWindow(MainCtrl.getInstance().getMainShell().getDisplay(), "semresult","dialog_bydate");
									}else if ("VIPMember".equals(type)) { // 查看VIP会员详情
										removePanel((Composite)contentStack.topControl);
										MainCtrl.getInstance().openVipMemberManage();
									}else if ("jobWork".equals(type)) { // 查看工单详情
										removePanel((Composite)contentStack.topControl);
										MainCtrl.getInstance().openCoreBrowserWithIcon("webVersion2016_cslogin", JobConstant.KSTabButton.ecmgr.name(),visitorId);
									}else if("Freefone".equals(type)){
										removePanel((Composite)contentStack.topControl);
										String tab = JobConstant.KSTabButton.cfgmgr.name()+"/"+JobConstant.KSTabButton.freephonecallrecord.name();
										MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin",tab);
									}else if("answer".equals(type)){
										// "answer" keeps the panel here; openDialogVisitor removes
										// it only when the visitor is found.
										openDialogVisitor(false,value);
									}else if("receptionRemind".equals(type)){
										handleRobotAssistant(value,type);
									}else if("acquisitionInfo".equals(type)){
										handleRobotAssistant(value,type);
									}else {
										MainCtrl.getInstance().getVisitorLeaveWordCtrl().openAndSelect(visitorId, true);
									}
								}else if (Messages.ororder_search.equals(action)) {
									removePanel((Composite)contentStack.topControl);
									MainCtrl.getInstance().getOrderManageCtrl().showOrderShell();
								}else if (Messages.base_opennow.equals(action)) {
									removePanel((Composite)contentStack.topControl);
									MainCtrl.getInstance().openBusinessLink(null, IncrementServices.AF_FC_MIN.name());
								}
								else if (Messages.free_cardset.equals(action)) {
									removePanel((Composite)contentStack.topControl);
									String tab = JobConstant.KSTabButton.cfgmgr.name() + "/" + JobConstant.KSTabButton.freephonecallrecord.name();
									MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", tab);
								}else if (Messages.dialog_cardset.equals(action)) {
									removePanel((Composite)contentStack.topControl);
									// Only a card form payload is opened.
									if(value instanceof OcVisitorCardForm){
										OcVisitorCardForm card = (OcVisitorCardForm)value;
										openVisitorCard(card);
									}
								} else if(Messages.dialog_switch.equals(action)){// 机器人切换到客服
									openDialogVisitor(true,value);
								} else if(Messages.dialog_directaccess.equals(action)){// 机器人直接接入
									// Direct access tagged "access" uses the robot transfer; the
									// one tagged "answer" opens the transfer control.
									if("access".equals(type)){
										openTransferDialog(value);									
									}else{
										openDialogVisitor(true,value);
									}
								} else if(Messages.offline_applong.equals(action)){
									MainCtrl.getInstance().restartAuto();
								}
							} catch (Throwable e) {
								PrintInfoUtil.print("显示右下角系统提示信息出错", e);
							}
						}
					});
				}

			};
		}
		return linkListener;
	}

	/**
	 * 直接处理机器人请求
	 */
	private void openTransferDialog(Object obj) {
		// Expects the MessageBean stored as the link's value; the visitor is looked up by its
		// receiver id.
		MessageBean message = (MessageBean)obj;
		Long visitorId = NumberUtils.object2Long(message.getReceiverIds());
		BaseVisitorInfoForm visitorForm = MainCtrl.getInstance().localMemoryService.getBaseVisitorInfo(visitorId, false);
		
		MainCtrl mainCtrl = MainCtrl.getInstance();
		KSVerShell shell = mainCtrl.getMainShell();
		KSDialogList dialogList = shell.getKsDialogList();
		// Only a TdVisitorInfoForm whose current agent passes isUserType is transferred. Otherwise
		// a tip is shown, and its listener removes the top panel.
		if(visitorForm instanceof TdVisitorInfoForm && mainCtrl.isUserType(visitorForm.getBaseCurCsId())){
			removePanel((Composite)contentStack.topControl);
			// Shows the main shell and selects the visitor before the transfer starts.
			shell.showMainShell(true);
			dialogList.selectVisitorById(visitorId);
			TdVisitorInfoForm tdform= (TdVisitorInfoForm) visitorForm;
			new TransferThisCompanyCtrl().robotTransfer(tdform);
			removePanel((Composite)contentStack.topControl);
		} else {
			showTip(contentHost, "对话列表未找到相应的访客", new Listener() {
				public void handleEvent(Event event) {
					removePanel((Composite)contentStack.topControl);
				}
			});
		}
	}

	/***
	 * 处理机器人协助请求
	 */
	private void handleRobotAssistant(Object value, String type){
		// Opens a browser tab: the lead record list for "acquisitionInfo", otherwise the unread
		// message-centre entry named by the content map's "mid". Non-Map content is treated as an
		// empty map. The panel is removed afterwards, and errors are logged.
		try{
			MainCtrl mainCtrl = MainCtrl.getInstance();
			KSVerShell shell = mainCtrl.getMainShell();
			KSDialogList dialogList = shell.getKsDialogList();
			MessageBean messageBean  = (MessageBean)value;
			Long visitorId = NumberUtils.object2Long(messageBean.getReceiverIds());
			BaseVisitorInfoForm visitorForm = mainCtrl.localMemoryService.getBaseVisitorInfo(visitorId,false);
			Object msgContent = messageBean.getMsgContent();
			Map msgContentMap = null;
			if (msgContent instanceof Map) {
				msgContentMap = ((Map) msgContent);
			} else {
				msgContentMap = new HashMap();
			}
			if("acquisitionInfo".equals(type)){//处理消息中心获联信息
				String tab = JobConstant.KSTabButton.cfgmgr.name()+"/"+JobConstant.KSTabButton.jointrecord.name();
				MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin",tab);
			}else{//处理机器人接待不佳提醒
				String tab = JobConstant.KSTabButton.msgcenter.name()+"/"+JobConstant.KSTabButton.unread.name()+"/"+KSUtil.getString(msgContentMap.get("mid"));
				mainCtrl.openCoreBrowser("webVersion2016_cslogin",tab);
			}
			removePanel((Composite)contentStack.topControl);
		}catch(Exception e){
			PrintInfoUtil.print("机器人助手，点击查看详情", e);
		}
	}

	/**
	 * 机器人答复提示，机器人答复提示主动带入 (转接至客服)
	 */
	private void openDialogVisitor(boolean hasTransfer, Object value) {
		// Looks the visitor up by receiver id, then by sender id. It goes on only when the dialog
		// list exists, the form is found and isRobotById accepts the form's current agent;
		// otherwise it shows a tip.
		MainCtrl mainCtrl = MainCtrl.getInstance();
		DialogListCtrl steDialogListSte = mainCtrl.getDialogListCtrl();
		KSVerShell shell = mainCtrl.getMainShell();
		KSDialogList dialogList = shell.getKsDialogList();
		MessageBean tip  = (MessageBean)value;
		Long visitorId = NumberUtils.object2Long(tip.getReceiverIds());
		BaseVisitorInfoForm visitorForm =mainCtrl.localMemoryService.getBaseVisitorInfo(visitorId,false);
		if(visitorForm==null) {
			visitorId = NumberUtils.object2Long(tip.getSenderId());
			visitorForm = mainCtrl.localMemoryService.getBaseVisitorInfo(visitorId,false);
		}

		if(dialogList != null && visitorForm != null && steDialogListSte.isRobotById(visitorForm.getBaseCurCsId())){
			removePanel((Composite)contentStack.topControl);
			shell.showMainShell(true);
			// Selection uses the id under which the form was found.
			dialogList.selectVisitorById(visitorId);
			// Without a transfer, selecting the visitor is the whole result.
			if(!hasTransfer) {
				return;
			}
			if (transferCtrl == null) {
				transferCtrl = new TransferThisCompanyCtrl();
			}
			// Opens the transfer control for the visitor and its current robot agent.
			transferCtrl.show(visitorId,visitorForm.getBaseCurCsId());
		} else {
			showTip(contentHost, "对话列表未找到相应的访客", new Listener() {
				public void handleEvent(Event event) {
					removePanel((Composite)contentStack.topControl);
				}
			});
		}
	}

	/**
	 * Requests the card details for the card's visitor, using operate_viscard_detail instead of
	 * oc_viscard_detail when KS.isNewLongurl is set.
	 */
	private void openVisitorCard(final OcVisitorCardForm ocVisitorCardForm) {
		if (ocVisitorCardForm == null) {
			return;
		}
		
		final String visitorId = ocVisitorCardForm.getVisitorId();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("visitorId", visitorId);
		final VisitorCardCtrl vcCtrl = MainCtrl.getInstance().getVisitorCardCtrl();
		String action = "oc_viscard_detail";
		params.put("channelType", "online");
		if(KS.isNewLongurl){
			action = "operate_viscard_detail";
		}
		// The callback runs when the request completes; errors are only logged.
		vcCtrl.requestCardData(action, params, new KsCommCommand() {
			@Override
			public void doException(Throwable e) {
				PrintInfoUtil.print(" 系统提示信息- 设置名片", e);
			}

			@Override
			public void doCallback(Object rtnObject) {
				Integer siteId = ocVisitorCardForm.getSiteId();
				Long recId = ocVisitorCardForm.getRecId();
				OcVisitorCardForm ocCard = (OcVisitorCardForm) rtnObject;
				Integer csId = vcCtrl.getCurrentCustomer().getBaseCustomerId();
				// A missing card, or one without a linkman, is replaced by a blank card with the
				// original's visitor, site and record ids and the current agent as its owner.
				if (ocCard == null || KSUtil.isEmpty(ocCard.getLinkman())) {
					ocCard = new OcVisitorCardForm();
					ocCard.setVisitorId(visitorId);
					ocCard.setSiteId(siteId);
					ocCard.setRecId(recId);
					ocCard.setCustomerId(csId);
				}
				Integer cardCsId = ocCard.getCustomerId();
				// Without permission an error prompt is shown instead of the editor.
				if (!vcCtrl.checkCardPermission(ocCard, cardCsId)) {
					KSPromptDialog.showErrorShort(getShell(),Messages.card_manageprivile);
				} else {
					final String name = KSUtil.getString(ocVisitorCardForm.getLinkman());
					vcCtrl.openModify(ocCard, name);
				}
			}
		});
	}

	// ============提示面板浏览相关===============

	private void showPanel(Composite panel) {
		// Lays out the panel before it becomes the top, so its size is current when the host lays
		// out again.
		panel.layout();
		contentStack.topControl = panel;
		contentHost.layout();
	}

	private void pushPanel(Composite panel) {
		// Removing first keeps a re-pushed cached panel from appearing twice; it simply moves to
		// the front.
		panelStack.remove(panel);
		panelStack.add(0, panel);
		showPanel(panel); // 先显示最新提示面板
		// Resizes the shell for the new panel and repositions it before the label is set to
		// 1/size.
		pack();
		showAtBottomRight();
		updatePageLabel(1);
	}

	/**
	 * Deferred with asyncExec, so callers may still read the panel right after calling. A panel no
	 * longer in the stack is ignored, and an empty stack closes the shell.
	 */
	public void removePanel(final Composite panel) {
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				int size = panelStack.size();
				if(size == 0) {
					close(); // 没有剩余面板
					return;
				}else{
					int showIndex = 0;
					int index = panelStack.indexOf(panel);
					if(index == -1) { // 已经被删除
						return;
					}
					Composite shows = null;
					// With one panel, index stays 0 and shows becomes the panel itself, which is
					// disposed below, so the shell closes.
					if(size == 1) { // 只剩一个要显示，直接执行下面的删除操作
						shows = null;
					}else if(index == size - 1) {
						index--; // 当前要删除的是最后一个，显示前一个
						showIndex = index + 1;
					}else{
						// Otherwise the next panel is shown; after removal it moves into the old
						// index, whose 1-based position equals the incremented index. Example:
						// with 3 panels, removing index 1 shows the panel at 2, which becomes
						// index 1, and the label reads "2/2".
						index++; // 显示下一个
						showIndex = index;
					}
					shows = panelStack.get(index);
					panelStack.remove(panel);
					panel.dispose();
					if(shows == null || shows.isDisposed()) {
						close();// 要显示的已经被销毁了
						return;
					}
					showPanel(shows);
					updatePageLabel(showIndex);
				}
			}
		});
	}
	
	
	/**
	 * One listener serves both arrows. Previous moves toward newer panels (lower index) and next
	 * toward older ones; both stop at the ends and set the label to the new 1-based position.
	 */
	protected void addNavigationListeners() {
		MouseClickListener listener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				Widget source = e.widget;
				if (source == prevButton) {
					Composite top = (Composite)contentStack.topControl;
					int index = panelStack.indexOf(top);
					// Index 0 is the newest panel, so there is nothing before it.
					if(index == 0) {
						return;
					}
					index--;
					Control panel = panelStack.get(index);
					showPanel((Composite)panel);
					updatePageLabel(index + 1);
				} else if (source == nextButton) {
					Composite top = (Composite)contentStack.topControl;
					int index = panelStack.indexOf(top);
					// At the last index the oldest panel is already shown.
					if(index + 1 == panelStack.size()) {
						return;
					}
					index++;
					Control panel = panelStack.get(index);
					showPanel((Composite)panel);
					updatePageLabel(index + 1);
				}
			}
		};
		prevButton.addMouseListener(listener);
		nextButton.addMouseListener(listener);
	}
	/**
	 * The total is read at call time, so this must be called after panelStack changes.
	 */
	private void updatePageLabel(int index) {
		pageLabel.setText(index + "/" + panelStack.size());
	}
	/**
	 * Wraps the arrow in a 22 by 21 container so the hover listener can paint the container's
	 * background behind the icon.
	 */
	private CLabel createNavButton(Composite parent, String tooltip, String imageKey) {
		Composite container = new Composite(parent, SWT.NONE);
		GridData gd = new GridData();
		gd.widthHint = 22;
		gd.heightHint = 21;
		container.setLayoutData(gd);
		container.setLayout(frameUtil.createGridLayout(1));
		CLabel label = projectGuiUtil.createCLabel(container);
		label.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
		label.setImage(swtResources.getImage(imageKey));
		label.setToolTipText(tooltip);
		
		if(handCursor == null){
			handCursor = swtResources.getCursor(KS.HAND);
		}
		label.addMouseTrackListener(getTrackListener());
		container.addMouseTrackListener(getTrackListener());
		return label;
	}
	
	/**
	 * Static, so it is loaded once by the first arrow created and shared by every instance.
	 */
	private static Cursor handCursor;
	private MouseTrackListener trackListener;
	/**
	 * One adapter serves both arrows and their containers. A CLabel is resolved to its parent
	 * container, so the hover background always lands on the same composite. Exit clears the image
	 * but keeps the hand cursor.
	 */
	private MouseTrackListener getTrackListener(){
		if(trackListener == null){
			trackListener = new MouseTrackAdapter(){
				@Override
				public void mouseEnter(MouseEvent e) {
					Control obj =  (Control)e.widget;
					try{
						Composite container;
						if(obj instanceof CLabel){
							container = (Composite)obj.getParent();
						} else {
							container = (Composite) obj;
						}
						String marg = R.main_systemBack;
						if(dirsirMode){
							marg = R.dirsir_pagingSl;
						}
						container.setBackgroundImage(swtResources.getImage(marg));
						obj.setCursor(handCursor);
					}catch(Exception ex){
						PrintInfoUtil.print(ex);
					}
				}
				@Override
				public void mouseExit(MouseEvent e) {
					Control obj =  (Control)e.widget;
					try{
						Composite container;
						if(obj instanceof CLabel){
							container = (Composite)obj.getParent();
						} else {
							container = (Composite) obj;
						}
						container.setBackgroundImage(null);
						obj.setCursor(handCursor);
					}catch(Exception ex){
						PrintInfoUtil.print(ex);
					}
				}
			};
		}
		return trackListener;
	}
	
	@Override
	public void refreshSkin() {
		super.refreshSkin();
	}
	
	/**
	 * Number of panels still in the stack, counting any whose deferred removal has not run yet.
	 */
	public int getPanelCount(){
		return panelStack.size();
	}
}
