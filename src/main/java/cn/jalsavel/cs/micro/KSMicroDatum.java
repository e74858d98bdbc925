/*
 * Builds an SWT panel that shows and edits one visitor's contact card: account details, a
 * custom-painted avatar header, editable contact fields, group and industry combos, tags, and
 * save, smart-fill and push buttons. Widgets must be created first with buildLayout or
 * buildDefault, because loadVisitor, saveVisitor and the loaders all touch them. Each input
 * control is tagged under KS.NAME with a data key. loadVisitor fetches a visitor, stores it in
 * visitorInfo and fills controls by those keys. saveVisitor collects the controls by the same
 * keys, submits them, then updates the dialog list and message view, and can chain into
 * pushVisitor.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalDBMicroImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSCardAutoTip;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KSMicroList;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.weixin.WxGroupForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorInfoForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * 微信名片
 */
public class KSMicroDatum extends Composite implements ResourceUiInterface{
	/**
	 * Set once in the constructor; its online customer list turns the ids of joined agents into
	 * names.
	 */
	public LocalMemoryService memoryService;
	/**
	 * Used after a successful save to look up the locally stored dialog record by WeChat id.
	 */
	public LocalDBMicroImpl dbMicro;
	/**
	 * When set and not disposed, the save-success prompt is shown through this shell; otherwise an
	 * in-panel tip is used.
	 */
	private KSMicroDatumShell shell;
	/**
	 * May be null; after a successful save it receives a small JSON string with the visitor id,
	 * real name and nickname.
	 */
	private KsCommCommand callback;
	private KSMicroTagPanel tagPanel;
	/** 信息面板 */
	private Composite infoArea;
	private Composite scrollContent;
	private Combo industryCombo;
	private CLabel saveButton;
	/** 非访客时显示 */
	private Label notVisitorLabel;
	private Combo groupCombo;
	private Label groupLink;
	private Text accountText;
	private Text phoneText;
	private Text emailText;
	private Text qqText;
	private Text weixinText;
	/**
	 * Scaled to 45x45 on first paint with an empty avatarKey, and rebuilt if it has since been
	 * disposed.
	 */
	private Image defaultAvatar;
	private CLabel pushButton;
	/**
	 * Set by updateDisplayName; each paint truncates it to the available width and writes the
	 * truncated text back into this field.
	 */
	private String displayName = "";
	private Composite avatarPanel;
	private KSScrollComposite scrollComposite;
	/**
	 * Null until a visitor loads successfully. saveVisitor, collectFormData and the smart-fill
	 * handler all read it.
	 */
	private WxVisitorInfoForm visitorInfo;
	/**
	 * Record id passed to loadVisitor; after a save it selects that visitor in the dialog list and
	 * seeds a new dialog form.
	 */
	private Long baseRecId;
	/** 当前微信账号 */
	private String currentWxId;
	/**
	 * An empty value makes the avatar panel paint defaultAvatar. Otherwise it is the cache key
	 * handed to KSMicroImageUtil.
	 */
	private String avatarKey = "";
	/**
	 * Set once by selectGroup and never reset here, so that path triggers at most one extra
	 * loadGroups.
	 */
	private boolean groupLoaded;
	/**
	 * Fetched lazily from MainCtrl by getShortcutCtrl; every server request goes through it.
	 */
	private ShortcutCtrl shortcutCtrl;
	
	/**
	 * 构造方法
	 *
	 * @param parent the parent
	 * @param style the style
	 */
	public KSMicroDatum(Composite parent, int style) {
		// Delegates with a null shell and a null callback.
		this(null,parent, style);
	}
	
	/**
	 * 构造方法
	 *
	 * @param shell the shell
	 * @param parent the parent
	 * @param style the style
	 */
	public KSMicroDatum(KSMicroDatumShell shell, Composite parent, int style) {
		// Delegates with a null save callback.
		this(shell, parent, style, null);
	}
	
	/**
	 * 
	 * @param shell
	 * @param parent
	 * @param style
	 * @param callback
	 */
	public KSMicroDatum(KSMicroDatumShell shell, Composite parent, int style, KsCommCommand callback) {
		super(parent, style);
		// Only references are stored here; no widgets exist until buildLayout runs.
		this.shell = shell;
		this.callback = callback;
		memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		dbMicro = LocalDBMicroImpl.getInstance();
	}
	
	public void buildDefault(){
		// The default layout uses the smaller top margin of 3 pixels.
		buildLayout(false);
	}
	
	/** 
	 * 创建Layout
	 */
	public void buildLayout(boolean hasTopMargin) {
		// FillLayout makes the vertically scrolling composite cover the whole panel. All rows go
		// into its content composite.
		this.setLayout(new FillLayout());
		scrollComposite = new KSScrollComposite(this, SWT.NONE, SWT.V_SCROLL);
		scrollContent = scrollComposite.getContent();
		scrollContent.setLayout(frameUtil.createColumnLayout(1));
		scrollContent.setBackground(swtResources.getColor(R.color_white));
		scrollContent.setBackgroundMode(SWT.INHERIT_FORCE);
		// notVisitorLabel and infoArea are siblings. loadVisitor shows exactly one of them,
		// depending on whether a visitor id was given.
		notVisitorLabel = projectGuiUtil.createLabel(scrollContent, SWT.NONE, Messages.base_isnotvisitor);
		final GridData notVisitorLayoutData = new GridData(GridData.CENTER, GridData.FILL, true, false);
		notVisitorLayoutData.verticalIndent = 10;
		notVisitorLabel.setLayoutData(notVisitorLayoutData);
		infoArea = new Composite(scrollContent, SWT.NONE);
		infoArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Two columns: each row is a right-aligned title label followed by its control. Full-width
		// rows set horizontalSpan to 2.
		GridLayout layout = new GridLayout(2, false);
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.verticalSpacing = 7;
		if(hasTopMargin){
			layout.marginTop = 15;
		}else{
			layout.marginTop = 3;
		}
		//两列
		infoArea.setLayout(layout);
		//账号昵称
		if(KSKey.ISMICROLIST){
			addReadOnlyRow(infoArea, Messages.micro_nickname, "wxNick");
			accountText = addReadOnlyRow(infoArea, Messages.micro_account, "wxId");
			addReadOnlyRow(infoArea, Messages.micro_area, "wxCity");
			addReadOnlyRow(infoArea, Messages.micro_sex, "wxSex");
		}
		// Double-buffered header, 110 pixels high, painted entirely by the listener below rather
		// than by child widgets.
		avatarPanel = new Composite(infoArea, SWT.DOUBLE_BUFFERED);
		GridData avatarLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		avatarLayoutData.horizontalSpan = 2;
		avatarLayoutData.heightHint = 110;
		avatarLayoutData.verticalIndent = 5;
		avatarPanel.setLayoutData(avatarLayoutData);
		avatarPanel.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle clientArea = avatarPanel.getClientArea();
				// The avatar box is 45x45 at x=5. A remote image may be drawn smaller, so the
				// returned bestRect, not this box, positions everything else.
				Rectangle avatarRect = new Rectangle(5, 0, 45, 45);
				Rectangle bestRect = null;
				if(avatarKey == null || "".equals(avatarKey)){
					if(defaultAvatar == null || defaultAvatar.isDisposed()){
						Image origin = swtResources.getImage(R.microImg_test46);
						defaultAvatar = frameUtil.scaleImage(origin, R.microImg_test46, 45, 45);
					}
					gc.drawImage(defaultAvatar, avatarRect.x, avatarRect.y);
					bestRect = new Rectangle(avatarRect.x, avatarRect.y, 45, 45);
				}else{
					bestRect = KSMicroImageUtil.getInstance().drawImage2(gc, avatarRect, avatarKey, false);		
				}
				// Border sits one pixel outside the image. For example, bestRect (5,0,45,45) gives
				// a border of (4,-1,47,47).
				Rectangle borderRect = new Rectangle(bestRect.x - 1, bestRect.y - 1, bestRect.width + 2, bestRect.height + 2);
				Color origin = gc.getForeground();
				frameUtil.drawBorder(gc, borderRect);
				gc.setForeground(origin);
				// Text starts 5 pixels right of the image; with the default avatar, left = 5 + 45
				// + 5 = 55.
				int left = bestRect.x + bestRect.width + 5;
				int y = 3;
				if(displayName == null){
					displayName = "";
				}
				gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
				// The name may use the client width minus the left offset and a 20-pixel gap. For
				// a 300-pixel-wide panel: 300 - 55 - 20 = 225 pixels.
				int width = clientArea.width - left - 20;
				displayName = frameUtil.truncateText(gc, displayName, width);
				gc.drawString(displayName, left, y, true);
				// The sex icon is placed 2 pixels after the drawn name's measured width.
				int dw = gc.textExtent(displayName).x + 2;
				int sexLeft = left + dw;
				if(visitorInfo != null){
					Integer sex = visitorInfo.getWxSex();
					// A sex value of 1 draws the male icon and 2 the female icon; any other value
					// draws nothing.
					if(NumberUtils.isEqualsInt(sex, 1)){//男
						gc.drawImage(swtResources.getImage(R.microImg_man), sexLeft, y);
					}else if(NumberUtils.isEqualsInt(sex, 2)){
						gc.drawImage(swtResources.getImage(R.microImg_woman), sexLeft, y);
					}
					gc.setForeground(swtResources.getColor(R.color_grayae));
					int x = bestRect.x + bestRect.width + 5;
					// Vertical positions: name at y=3, account at 23, first separator at 63,
					// source account line at 71, second separator at 96.
					y += 20;
					String wxId = visitorInfo.getWxId();
					width = clientArea.width - x - 20;
					wxId = frameUtil.truncateText(gc, wxId, width);
					gc.drawString("账号:" + wxId, x, y, true);
					
					y += 40;
					gc.setForeground(swtResources.getColor(R.color_grayf0f));
					gc.drawLine(0, y, clientArea.width, y);
					
					gc.setForeground(origin);
					String sourcePublic = visitorInfo.getAccountName();
					x = 0;
					y += 8;
					gc.drawString("来源公众号:", x, y, true);
					// Values start 65 pixels right of the source label, leaving 5 pixels on the
					// right before truncation.
					x += 65;
					gc.setForeground(swtResources.getColor(R.color_grayae));
					width = clientArea.width - x - 5;
					sourcePublic = frameUtil.truncateText(gc, sourcePublic, width);
					gc.drawString(sourcePublic, x, y, true);
					
					gc.setForeground(swtResources.getColor(R.color_grayf0f));
					y += 25;
					gc.drawLine(0, y, clientArea.width, y);
					gc.setForeground(origin);
				}
			}
		});
		// Each row's KS.NAME key, here "realName", is the key that collectFormData and
		// fillControls use to match this control.
		addTextRow(infoArea, Messages.micro_actual, 30, "realName");
		addTitleLabel(infoArea, Messages.micro_group);
		Composite groupPanel = new Composite(infoArea, SWT.NONE);
		groupPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		groupPanel.setLayout(frameUtil.createColumnLayout(2));
		// Read-only group combo. loadGroups fills it, with index 0 as the "please select" entry
		// and null data.
		groupCombo = projectGuiUtil.createCombo(groupPanel, SWT.READ_ONLY);
		groupCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		groupCombo.setData(KS.NAME, "groupId");
		// Clicking this link opens group management; registerListeners wires the click.
		groupLink = projectGuiUtil.createLabelLink(groupPanel, R.base_add, null);
		GridData groupLinkLayoutData = new GridData();
		groupLinkLayoutData.horizontalIndent = 5;
		groupLink.setLayoutData(groupLinkLayoutData);
		
		addTextRow(infoArea, Messages.micro_address, 100, "addr");
		phoneText = addTextRow(infoArea, Messages.micro_phone, 50, "phone");
		emailText = addTextRow(infoArea, Messages.micro_email, 50, "email");
		qqText = addTextRow(infoArea, Messages.micro_qq, 20, "qq");
		weixinText = addTextRow(infoArea, Messages.micro_weixin, 20, "weiXin");
		addTextRow(infoArea, Messages.micro_comname, 50, "compName");
		addTitleLabel(infoArea, Messages.micro_trade);
		// Entries come asynchronously from initData; the "industry" key ties the selection into
		// form collection.
		industryCombo = projectGuiUtil.createCombo(infoArea, SWT.READ_ONLY);
		industryCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		industryCombo.setData(KS.NAME, "industry");
		// Multi-line remark: 60 pixels tall, wrapped, limited to 200 characters.
		GridData remarkLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		remarkLayoutData.heightHint = 60;
		addTitleLabel(infoArea, Messages.micro_remarks);
		//备注
		final Text remarkText = projectGuiUtil.createText(infoArea, SWT.WRAP
				| SWT.V_SCROLL | SWT.BORDER);
		remarkText.setLayoutData(remarkLayoutData);
		remarkText.setTextLimit(200);
		remarkText.setData(KS.NAME, "remark");
		if(KSKey.ISMICROLIST){
			//会话数 接待座席
			addReadOnlyRow(infoArea, Messages.micro_num, "dialogCount");
			addReadOnlyRow(infoArea, Messages.micro_service, "joinCsIds");
		}
		//最后接触时间
		addReadOnlyRow(infoArea, Messages.micro_touchtime, "lastDialogTime");
		//访客标签
		addTitleLabel(infoArea, "访客标签");
		tagPanel = new KSMicroTagPanel(infoArea, this, SWT.NONE);
		tagPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Empty labels with horizontal grab placed before and after the buttons push the buttons
		// toward the centre.
		Composite buttonArea = new Composite(infoArea, SWT.NONE);
		final GridData buttonLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		buttonLayoutData.horizontalSpan = 2;
		buttonArea.setLayoutData(buttonLayoutData);
		buttonArea.setLayout(new GridLayout(4, false));
		projectGuiUtil.createLabel(buttonArea).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// The button disables itself against repeated clicks. saveVisitor re-enables it on the
		// guard failure, on error and on success.
		saveButton = projectGuiUtil.createFocusButton(buttonArea, Messages.base_save, new Listener(){
			@Override
			public void handleEvent(Event event) {
				saveButton.setEnabled(false);
				saveVisitor(false);
			}
		});
		// The smart-fill button is created only when isVisitorBlocked returns true for the
		// AF_SMARTCARD name.
		if(getShortcutCtrl().memoryService.isVisitorBlocked(IncrementServices.AF_SMARTCARD.name())){
			projectGuiUtil.createFocusButton(buttonArea, Messages.base_smartmsg, new Listener(){
				@Override
				public void handleEvent(Event event) {
					// Account type maps to channel: 3 miniapp, 4 microblog, 5 douyin, 6 wxkf, 7
					// qywx, anything else (including null) weixin.
					Integer accountType = visitorInfo.getAccountType();
					String channelType = "weixin";
					if(NumberUtils.isEqualsInt(accountType, 3)){
						channelType = "miniapp";
					}else if(NumberUtils.isEqualsInt(accountType, 4)){
						channelType = "microblog";
					}else if(NumberUtils.isEqualsInt(accountType, 5)){
						channelType = "douyin";
					}else if(NumberUtils.isEqualsInt(accountType, 6)){
						channelType = "wxkf";
					}else if(NumberUtils.isEqualsInt(accountType, 7)){
						channelType = "qywx";
					}
					OcVisitorCardForm form = new OcVisitorCardForm();
					form.setChannelType(channelType);
					form.setVisitorId(visitorInfo.getWxId());
					// The reply is applied only if its visitorId equals the currently loaded wxId.
					// Otherwise, or on a null reply, the "no data, retry" tip is shown.
					getShortcutCtrl().requestSmartCard(visitorInfo.getLastRecId(), form, new KsCommCommand(){
						@Override
						public void doCallback(Object data) {
							Map<String, Object> bean = (Map<String, Object>) data;
							if(bean != null && visitorInfo != null && visitorInfo.getWxId().equals(bean.get("visitorId"))){
								//手机号码
								String phone = KSUtil.getString(bean.get("phone"));
								if(KSUtil.isEmpty(phone)){
									phone = KSUtil.getString(bean.get("mobile"));
								}
								if(KSUtil.isNotEmpty(phone)){
									phoneText.setText(phone);
								}
								//QQ
								String qq = KSUtil.getString(bean.get("qq"));
								if(KSUtil.isNotEmpty(qq)){
									qqText.setText(qq);
								}
								//微信
								String weixin = KSUtil.getString(bean.get("msn"));
								if(KSUtil.isNotEmpty(weixin)){
									weixinText.setText(weixin);
								}
								//邮箱
								String email = KSUtil.getString(bean.get("email"));
								if(KSUtil.isNotEmpty(email)){
									emailText.setText(email);
								}
							}else{
								//空数据
								SWTUtil.show3SecondSuccTip(scrollContent, "智能获取数据没有取到，请重试");
							}
						}
						
						@Override
						public void doException(Throwable e) {
							SWTUtil.show3SecondErrorTip(scrollContent, KSPromptDialog.resolveErrorMessage(e));
						}
					});					
				}
			});
		}
		// The push button exists only when isVisitorOnline returns true for the push privilege
		// name; otherwise pushButton stays null.
		if(getShortcutCtrl().memoryService.isVisitorOnline(Privileges.RE_OCHDHISTORY_PUSH.name())){
			pushButton = projectGuiUtil.createFocusButton(buttonArea, Messages.base_push, new Listener(){
				@Override
				public void handleEvent(Event event) {
					// Both buttons are disabled; with push set, a successful save continues into
					// pushVisitor.
					saveButton.setEnabled(false);
					pushButton.setEnabled(false);
					saveVisitor(true);
				}
			});
		}
		projectGuiUtil.createLabel(buttonArea).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Run last, because loading fills the combos and tag panel, and the listener needs
		// groupLink to exist.
		initData();
		registerListeners();
	}
	
	/**
	 * 注册监听器
	 */
	private void registerListeners(){
		addControlListener(new ControlListener(){
			public void controlMoved(ControlEvent e) {}
			// Re-lays out the panel on every resize so the scroll content tracks the new size.
			public void controlResized(ControlEvent e) {
				KSMicroDatum.this.layout();
			}
		});
		
		MouseClickListener adapter = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				//分组链接点击
				if(e.widget.equals(groupLink)){
					// Groups are reloaded right after open() returns, so the combo picks up any
					// changes made in the dialog.
					new KSMicroGroupManage(getShell()).open();
					loadGroups();
				}
			}
		};
		groupLink.addMouseListener(adapter);
	}
	
	/**
	 * 增加一行 可编辑文本
	 * @param title
	 */
	private Text addTextRow(Composite infoArea, String title, int textLimit, String name){
		addTitleLabel(infoArea, title);
		//单行文本
		final Text text = projectGuiUtil.createText(infoArea, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.setTextLimit(textLimit);
		text.setData(KS.NAME, name);
		return text;
	}
	
	/**
	 * 增加一行 文本不能编辑
	 * @param title 标题
	 * @param dataKey 数据KEY
	 */
	private Text addReadOnlyRow(Composite infoArea, String title, String dataKey) {
		addTitleLabel(infoArea, title);
		// The field is created in the infoArea field, not the parameter; every call in this class
		// passes that same composite.
		final Text text = projectGuiUtil.createText(this.infoArea, SWT.READ_ONLY);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Clears any selected text when focus leaves, so read-only fields show no leftover
		// highlight.
		text.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				Widget widget = e.widget;
				if (widget instanceof Text) {
					Text t = (Text) widget;
					t.clearSelection();
				}
			}
		});
		text.setData(KS.NAME, dataKey);
		return text;
	}
	
	/**
	 * 增加右对齐标签
	 * @param title
	 */
	private void addTitleLabel(Composite infoArea, String title) {
		// A full-width colon is appended to each title.
		Label label = projectGuiUtil.createLabel(infoArea, SWT.RIGHT,  title + "：");
		GridData data = new GridData();
		data.horizontalAlignment = SWT.RIGHT;
		label.setLayoutData(data);
	}
	
	/**
	 * 保存访客名片
	 * @param push 保存后是否推送
	 */
	private void saveVisitor(boolean push){
		// With no loaded visitor or no WeChat id, it shows error 1242 and re-enables save, since
		// the click handler had disabled it.
		if(visitorInfo == null || visitorInfo.getWxId() == null){
			KSPromptDialog.showErrorShort(getShell(), Messages.getErrString("1242"));
			saveButton.setEnabled(true);
			return;
		}
		// Values are captured before the async request, so the success handler uses what was
		// submitted even if the fields change meanwhile.
		final Map<String, Object> data = collectFormData();
		final String realName = KSUtil.getString(data.get("realName"));
		// KS.isNewLongurl selects the newer interface code.
		String interfaceCode = "wx_updateVisitor";
		if(KS.isNewLongurl){
			interfaceCode = "wechat_updateVisitorInfo";
		}
		getShortcutCtrl().editMicroDaumData(interfaceCode, data, new KsCommCommandImpl((Shell) getShell()){
			@Override
			public void doException(Throwable e) {
				saveButton.setEnabled(true);
				String errorMsg = e.getMessage();
				// An error message containing "1111" reloads the group list and shows err_1255;
				// any other error shows the default exception dialog.
				if(errorMsg != null && errorMsg.contains(KSUtil.getString(Integer.valueOf(1111)))){
					loadGroups();
					KSPromptDialog.showErrorShort(getOwner(), Messages.err_1255);
				}else{
					KSPromptDialog.showExceptionDefault(getOwner(), e);
				}
			}
			@Override
			public void onSuccess(Object result) {
				saveButton.setEnabled(true);
				try{
					//修改本地名片
					if(visitorInfo != null){
						// Mirrors the submitted group into the local visitorInfo, parsing the
						// combo value to Long; no group gives null.
						Object gId = data.get("groupId");
						Long groupId = null;
						if(gId != null){
							groupId = KSUtil.getLong(String.valueOf(gId));
						}
						visitorInfo.setGroupId(groupId);
					}
					if(KSMicroDatum.this.callback != null){
						// Hand-built JSON, e.g. wxId "a1", real name "R", nickname "N" gives
						// {"visitorId":"a1","linkman":"R", "wxNick":"N"}.
						StringBuffer sb = new StringBuffer();
						Object visitorId = data.get("wxId");
						sb.append("{\"visitorId\":\"").append(visitorId).append("\",");
						sb.append("\"linkman\":\"").append(KSUtil.getString(realName)).append("\",");
						sb.append(" \"wxNick\":\"").append(visitorInfo.getWxNick()).append("\"}");
						KSMicroDatum.this.callback.doCallback(sb.toString());
					}
					KSVerShell verShell = MainCtrl.getInstance().getMainShell();
					if(verShell != null){
						KSDialogList ksDialogList = verShell.getKsDialogList();
						// If there is no local record but baseRecId is known, a minimal dialog
						// form is built and sent to the dialog list. If a record exists, its real
						// name is updated in the micro list and dialog list.
						WxVisitorDialogForm updVisitor = dbMicro.findVisitorByWxId(visitorInfo.getWxId());
						if(updVisitor == null){
							if(baseRecId != null){
								updVisitor = new WxVisitorDialogForm();
								updVisitor.setBaseVisitorId(visitorInfo.getWxId());
								updVisitor.setBaseRecId(baseRecId);
								updVisitor.setWxNick(visitorInfo.getWxNick());
								updVisitor.setRealName(realName);
								updVisitor.setAccountType(visitorInfo.getAccountType());
								if(ksDialogList != null){
									ksDialogList.updateWxVisitor(updVisitor);
								}
							}
						}else{
							updVisitor.setRealName(realName);
							if(ksDialogList != null){
								KSMicroList micList = ksDialogList.getMicroList();
								if(micList != null){
									micList.addOrUpdateVisitor(updVisitor);
								}
								ksDialogList.updateWxVisitor(updVisitor);
							}
							// bigContact is false only when a dialog list exists and its current
							// view is not KSMicroList.
							boolean bigContact = true;
							if(ksDialogList != null){
								Class<?> currentView = ksDialogList.getCurrentView();
								if(KSMicroList.class.equals(currentView)){
									bigContact = true;
								}else{
									bigContact = false;
								}
							}
							Class<?> currentView = ksDialogList != null ? ksDialogList.getCurrentView() : null;
							KSMicroMessage micMessage = verShell.getMicroMessage();
							if(micMessage != null){
								// The message view switches to the updated visitor only when a
								// current view exists and it is not the recent-contact view.
								if(currentView != null && !currentView.equals(KSRecentContact.class)){
									micMessage.switchVisitor(updVisitor, bigContact, "saveData");
								}
							}
						}
						if(ksDialogList != null && baseRecId != null){
							ksDialogList.setSelectedVisitor(baseRecId);
						}
					}
					// A push shows its own result tip; a plain save shows the saved prompt through
					// the shell or as an in-panel tip.
					if(push){
						pushVisitor();
					}else{
						if(KSMicroDatum.this.shell != null && !KSMicroDatum.this.shell.isDisposed()){
							KSPromptDialog.showPrompt(KSMicroDatum.this.shell, Messages.ok_save, true);
						}else{
							KSMicroDatum.this.showTip(scrollContent, Messages.ok_save);
						}
					}
				}catch(Exception e){
					PrintInfoUtil.print(e);
				}
			}
		});
	}
	
	/**
	 * 收集表单数据
	 * @return 提交参数
	 */
	private Map<String, Object> collectFormData() {
		Map<String, Object> controlMap = new HashMap<String, Object>();
		// frameUtil fills controlMap from the controls in infoArea, keyed by their KS.NAME tags.
		frameUtil.collectFormData(infoArea, controlMap);
		Map<String, Object> data = new HashMap<String, Object>();
		//置入两个参数
		String realName = KSUtil.getString(controlMap.get("realName"));
		data.put("wxId", visitorInfo.getWxId());
		data.put("realName", realName);
		data.put("addr", controlMap.get("addr"));
		
		// Index 1 of the masked-contact result is the view flag. When the user may not view the
		// phone, the field holds masked text, so the stored phone is sent instead.
		String[] maskedInfo = getShortcutCtrl().getMaskedContact(visitorInfo, "phone", true);
		boolean canViewer = NumberUtils.object2boolean(maskedInfo[1]);
		if(!canViewer){
			data.put("phone", visitorInfo.getPhone());
		}else{
			data.put("phone", controlMap.get("phone"));
		}
		
		data.put("email", controlMap.get("email"));
		data.put("compName", controlMap.get("compName"));
		data.put("remark", controlMap.get("remark"));
		data.put("groupId", controlMap.get("groupId"));
		data.put("industry", controlMap.get("industry"));
		data.put("qq", controlMap.get("qq"));
		data.put("weiXin", controlMap.get("weiXin"));
		data.put("userName", getShortcutCtrl().getCurrentCustomer().getBaseUserName());
		if(tagPanel != null){
			String tags = tagPanel.getTags();
			data.put("tags", KSUtil.getString(tags));
		}
		// Same account-type mapping as the smart-fill button, except that unmatched types give an
		// empty string.
		String channelType = "";
		Integer accountType = visitorInfo.getAccountType();
		if(NumberUtils.isEqualsInt(accountType, 3)){
			channelType = "miniapp";
		}else if(NumberUtils.isEqualsInt(accountType, 4)){
			channelType = "microblog";
		}else if(NumberUtils.isEqualsInt(accountType, 5)){
			channelType = "douyin";
		}else if(NumberUtils.isEqualsInt(accountType, 6)){
			channelType = "wxkf";
		}else if(NumberUtils.isEqualsInt(accountType, 7)){
			channelType = "qywx";
		}
		data.put("channelType", channelType);
		return data;
	}
	
	/**
	 * 推送聊天记录
	 */
	private void pushVisitor(){
		// The full form is serialised to a JSON string under "data", sent with the last record id
		// and the current company and customer ids.
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, Object> data = collectFormData();
		JSONObject jData = JSONObject.fromObject(data);
		params.put("data", jData.toString());
		params.put("recId", visitorInfo.getLastRecId());
		BaseCustInfoForm csInfo = getShortcutCtrl().getCurrentCustomer();
		params.put("commCompId", csInfo.getBaseCompId());
		params.put("commCustId", csInfo.getBaseCustomerId());
		pushButton.setEnabled(false);
		getShortcutCtrl().pushMicroDaumData("kaapi_handpushmanualchannel", params, new KsCommCommandImpl((Shell) this.getShell()) {
			@Override
			public void doException(Throwable e) {
				pushButton.setEnabled(true);
				SWTUtil.show3SecondErrorTip(infoArea, KSPromptDialog.resolveErrorMessage(e));
			}
			@Override
			public void onSuccess(Object result) {
				pushButton.setEnabled(true);
				SWTUtil.show3SecondSuccTip(infoArea, "推送成功");
			}
		});
	}
	
	/**
	 * 加载访客
	 * @param visitorId 微信
	 * @param baseRecId 
	 */
	public void loadVisitor(final String visitorId, Long baseRecId) {
		// Both fields are stored even when visitorId is empty; currentWxId is what the response
		// handler compares against.
		this.baseRecId = baseRecId;
		currentWxId = visitorId;
		if(KSUtil.isNotEmpty(visitorId)){
			// The avatar key is cleared so the default image shows until the new one arrives.
			avatarKey = "";
			notVisitorLabel.setVisible(false);
			infoArea.setVisible(true);
			scrollContent.layout();
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("wxId", visitorId);
			String interfaceCode = "wx_queryVisitorInfo";
			if(KS.isNewLongurl){
				interfaceCode = "wechat_queryVisitorInfo";
			}
			String channelType = KSMicroCtrl.getInstance().getAccountTypeName(visitorId);
			paramsMap.put("channelType", channelType);
			getShortcutCtrl().editMicroDaumData(interfaceCode, paramsMap ,new KsCommCommandImpl((Shell) getShell()){
				@Override
				public void onSuccess(Object result) {
					if(result instanceof WxVisitorInfoForm){
						WxVisitorInfoForm info = (WxVisitorInfoForm) result;
						updateDisplayName(info);
						// The image-key callback redraws the header when the image becomes ready;
						// the immediate redraw paints the new name first.
						avatarKey = frameUtil.getMicroImageKey(KSUtil.getString(info.getWxIcon()), 
								getShortcutCtrl().getCurrentCustomer().getBaseCompId(), 45, 45, info.getWxId(), info.getAccountType(), new KsCommCommand(){
							public void doException(Throwable e) {
							}
							public void doCallback(Object data) {
								avatarPanel.redraw();
							}});
						avatarPanel.redraw();
						String infoVisitorId = info.getWxId();
						// If the reply's wxId differs from currentWxId, the visitor changed while
						// the request was in flight, so a blank form is set and the controls are
						// left unfilled.
						if(info == null || (infoVisitorId != null && !infoVisitorId.equals(currentWxId))){
							visitorInfo = new WxVisitorInfoForm();
							showStatus(Messages.card_add);
							return;
						}
						visitorInfo = info;
						showStatus(Messages.card_update);
						// The bean becomes a map that fillControls can consume. Display values
						// then replace raw ones: a timestamp string, and sex text for 1, 0, 2 or
						// null; other sex values keep the raw number.
						Map<String, Object> map = KSUtil.setBean2Map(visitorInfo);
						Integer sex = visitorInfo.getWxSex();
						map.put("lastDialogTime", KSUtil.dateToTimestampString(visitorInfo.getLastDialogTime()));
						if(sex != null){
							if(sex.intValue() == 1){
								map.put("wxSex", Messages.base_men);
							}else if(sex.intValue() == 0){
								map.put("wxSex", Messages.micro_unknown);
							}else if(sex.intValue() == 2){
								map.put("wxSex", Messages.base_women);
							}
						}else{
							map.put("wxSex", Messages.micro_unknown);
						}
						// The phone field shows index 0 of the masked result and is disabled with
						// a grey background when it may not be viewed.
						String[] maskedInfo = getShortcutCtrl().getMaskedContact(visitorInfo, "phone", true);
						map.put("phone", maskedInfo[0]);
						Boolean canViewer = NumberUtils.object2boolean(maskedInfo[1]);
						phoneText.setEnabled(canViewer);
						if(!canViewer){
							phoneText.setBackground(swtResources.getColor(R.color_grayd3));
						}else{
							phoneText.setBackground(null);
						}
						// Comma-separated agent ids become names of online agents only; ids not
						// online are dropped. For example, "7,9" with only agent 9 online gives
						// that agent's name.
						String joinCsIds = visitorInfo.getJoinCsIds();
						StringBuffer joinCsNames = new StringBuffer();
						if(StringUtils.isNotBlank(joinCsIds)){
							List<BaseCustInfoForm> custInfos = memoryService.getOnlineCustInfos();
							String[] split = joinCsIds.split(",");
							if(split != null && split.length > 0){
								for (String id : split) {
									for (BaseCustInfoForm base : custInfos) {
										if(id.equals(base.getBaseCustomerId().toString())){
											if(joinCsNames.length()>0){
												joinCsNames.append(",");
											}
											joinCsNames.append(base.getBaseUserName());
										}
									}
								}
							}
						}
						map.put("joinCsIds", joinCsNames.toString());
						if(accountText != null){
							accountText.setToolTipText(KSUtil.getString(map.get("wxId")));
						}
						// Controls whose KS.NAME matches a map key receive its value; combos are
						// then selected separately.
						frameUtil.fillControls(infoArea, map);
						selectGroup(visitorInfo);
						selectIndustry(visitorInfo);
						if(tagPanel != null){
							tagPanel.setVisitorInfo(visitorInfo);
							KSMicroDatum.this.relayout();
						}
					}
				}
			});
		}else{
			notVisitorLabel.setVisible(true);
			infoArea.setVisible(false);
			scrollContent.layout();
		}
	}
	
	/**
	 * Example: real name "R", nickname "N", type 1 gives "R(N)"; type 3 gives just "R"; an empty
	 * real name gives "N".
	 */
	private void updateDisplayName(WxVisitorInfoForm info){
		String realName = info.getRealName();
		if(realName == null || "".equals(realName)){
			displayName = info.getWxNick();
		}else{
			Integer accountType = info.getAccountType();
			if(accountType != null && accountType == 3){
				displayName = realName;
			}else{
				displayName = realName + "(" + info.getWxNick() + ")";
			}
		}
	}
	
	@Override
	public void refreshSkin() {}
	
	@Override
	public boolean saveOrUpate() {return false;}
	
	@Override
	public void initData() {
		// Index 0 is the "please select" entry with null data; each industry's data is its name,
		// stored under its index as a string. Errors are ignored, leaving the combo empty.
		getShortcutCtrl().queryData("nv_csi_companyInfo_industryList", null, new KsCommCommand(){
			@Override
			public void doException(Throwable e) {}
			@Override
			public void doCallback(Object data) {
				List<Map<String, Object>> list = (List<Map<String, Object>>) data;
				if (list != null) {
					int i = 0;
					industryCombo.add(KSUtil.getString(Messages.base_please_select));
					industryCombo.setData(i + "", null);
					i++;
					for (Map<String, Object> map : list) {
						industryCombo.add(KSUtil.getString(map.get("industryName")));
						industryCombo.setData(i + "", KSUtil.getString(map.get("industryName")));
						i++;
					}
				}
				// The list arrives asynchronously, so the current visitor's industry is
				// re-selected once entries exist.
				selectIndustry(visitorInfo);
				KSMicroDatum.this.relayout();
			}
		});
		loadGroups();
		if(tagPanel != null){
			tagPanel.initData();
		}
	}
	
	/**
	 * Reloads only when the updated record is the visitor on display, using its last record id as
	 * baseRecId.
	 */
	public void onVisitorUpdated(WxVisitorDialogForm visitorInfo) {
		try{
			if(visitorInfo == null || this.visitorInfo == null){
				return;
			}
			String visitorId = visitorInfo.getBaseVisitorId();
			String currenId = this.visitorInfo.getWxId();
			if(currenId != null && currenId.equals(visitorId)){
				loadVisitor(currenId, this.visitorInfo.getLastRecId());
			}
		}catch(Exception e){
			PrintInfoUtil.print("右侧修改微信资料", e);
		}
	}
	
	/**
	 * 只更新该表签下面的列表
	 */
	public void refreshTags(){
		if(tagPanel != null){
			// Rebinds the tag panel to the current visitor without relayout.
			tagPanel.setVisitorInfo(visitorInfo);
		}
	}
	
	/**
	 * 更新标签和列表
	 * @param tags 新标签
	 */
	public void setTagsAndRefresh(String tags){
		// The tags string is stored on the local visitor before the panel rebinds, so the panel
		// reads the new value.
		if(this.visitorInfo != null){
			this.visitorInfo.setTags(tags);
		}
		if(tagPanel != null){
			tagPanel.setVisitorInfo(visitorInfo);
		}
		KSMicroDatum.this.relayout();
	}
	
	/**
	 * 加载微信分组
	 */
	private void loadGroups(){
		// removeAll runs first so repeated loads never duplicate entries. The loaded visitor's
		// group is selected by matching groupId; if none matches, selectGroup decides.
		getShortcutCtrl().queryData("wx_queryGroups", null, new KsCommCommand() {
			public void doException(Throwable e) {}
			public void doCallback(Object data) {
				PrintInfoUtil.print(" bean: " + data);
				Long groupId = null;
				if(visitorInfo != null){
					groupId = visitorInfo.getGroupId();
				}
				groupCombo.removeAll();
				boolean isDefault = true;
				List<WxGroupForm> wxGroups = (List<WxGroupForm>) data;
				if (wxGroups != null) {
					int i = 0;
					groupCombo.add(KSUtil.getString(Messages.base_please_select));
					groupCombo.setData(i + "", null);//默认id传空
					i++;
					for (WxGroupForm wxGroupForm : wxGroups) {
						Long id = wxGroupForm.getGroupId();
						groupCombo.add(KSUtil.getString(wxGroupForm.getGroupName()));
						groupCombo.setData(i + "", wxGroupForm.getGroupId());
						if(groupId != null && groupId.equals(id)){
							isDefault = false;
							groupCombo.select(i);
						}
						i++;
					}
				}
				if(isDefault){
					selectGroup(visitorInfo);
				}else{
					KSMicroDatum.this.relayout();
				}
			}
		});
	}
	
	/**
	 * 设置分组所在选项
	 * @param info
	 */
	private void selectGroup(WxVisitorInfoForm info){
		// When selectComboItem returns true, index 0 is selected. If the visitor has a group and
		// no retry has happened yet, the list is reloaded once; groupLoaded stops a
		// loadGroups/selectGroup loop.
		if(info != null){
			Long groupId = info.getGroupId();
			if(frameUtil.selectComboItem(groupCombo, groupId)){
				groupCombo.select(0);
				if(groupId != null && !groupLoaded){
					groupLoaded = true;
					loadGroups();
				}
			}
		}else{
			groupCombo.select(0);
		}
		KSMicroDatum.this.relayout();
	}
	
	/**
	 * Lays out the content, then refreshes the scroll composite so its scroll range matches the
	 * new size.
	 */
	public void relayout(){
		scrollContent.layout();
		scrollComposite.refreshLayout();
	}
	
	/**
	 * 设置行业所在选项
	 * @param info
	 */
	private void selectIndustry(WxVisitorInfoForm info){
		// Same rule as selectGroup: a true result from selectComboItem, or no visitor, selects
		// index 0. There is no reload.
		if(info != null){
			String industry = info.getIndustry();
			if(frameUtil.selectComboItem(industryCombo, industry)){
				industryCombo.select(0);
			}
		}else{
			industryCombo.select(0);
		}
	}
	
	private void showStatus(String status){
	}
	
	private ShortcutCtrl getShortcutCtrl(){
		// Resolved on first use, then cached for the panel's lifetime.
		if(shortcutCtrl == null){
			shortcutCtrl = MainCtrl.getInstance().getShortcutCtrl();
		}
		return shortcutCtrl;
	}
	
	//############################ 工具方法 #############################
	public void showTopTip(Control parent, String message){
		// Same as showTip but with position 4 passed to the tip.
		showTipAt(parent, message, 4, null);
	}
	
	public void showTip(Control parent, String message){
		showTipWithListener(parent, message, null);
	}
	
	public void showTipWithListener(Control parent, String message, Listener listener){
		showTipAt(parent, message, SWT.NONE, listener);
	}
	
	/**
	 * 
	 * @param parent
	 * @param message
	 * @param position
	 * @param listener
	 */
	public void showTipAt(Control parent, String message, int position, Listener listener){
		// The tip uses the parent's bounds with y forced to 30 and height to 30. For example,
		// (0,120,280,500) becomes (0,30,280,30).
		KSCardAutoTip tip = new KSCardAutoTip(parent.getShell(), listener);
		Rectangle bounds = parent.getBounds();
		bounds.y = 30;
		bounds.height = 30;
		tip.show(parent, message, bounds, position, true);
	}
	
}
