/*
 * Builds and drives the visitor card side panel. buildLayout creates the empty-state area, the
 * unsaved-warning strip and the scrollable card area. buildFields then turns the configured column
 * list into a three-column grid of title, input and marker, and adds a customer selector and the
 * save, push, smart-fetch and restore buttons. showCard and setCardData load a visitor's card into
 * the controls, keep edits still on screen, mask contact data and park the previous visitor's
 * unsaved edits as a draft in the shortcut controller. saveCard reads the controls back, restores
 * real contact values behind masks, checks required fields and hands the data to the controller,
 * with an optional push afterwards. currentCard and currentRecId describe the loaded card,
 * shownRecId the visible one, and userModified whether the user has typed since the last load.
 */
package cn.jalsavel.main.shortcut;

import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.controller.maintool.WorkOrderCtrl;
import cn.jalsavel.cs.maintool.note.NoteSendNoteShell;
import cn.jalsavel.cs.maintool.visCard.KSMacropulseEdite;
import cn.jalsavel.cs.maintool.visCard.VisitorClientType2018;
import cn.jalsavel.cs.maintool.visCard.VisitorTagPanel;
import cn.jalsavel.cs.maintool.visCard.WorkCompany;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.from.CardRequiredFrom;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSCardAutoTip;
import cn.jalsavel.frame.widgets.KSCheckCombo;
import cn.jalsavel.frame.widgets.KSComboItem;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSRawCombo;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.main.dialoglist.KTree.KLastItem;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.job.JobCompanyInfoForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.lang.BooleanUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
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

/**
 * 右侧的访客名片
 * 
 */
public class KSVisitorCard extends KsEnableVisiblePanel implements ResourceUiInterface {

	/**
	 * 快捷回复控制器
	 */
	private ShortcutCtrl shortcutCtrl;

	/**
	 * 内容面板
	 */
	private Composite contentComposite;

	/**
	 * 对方不是访客时的界面
	 */
	private Composite emptyPanel;

	/***
	 * 是名片界面
	 */
	private Composite cardPanel;
	
	/***
	 * 按钮区域
	 */
	private Composite buttonBar;
	/***
	 * 同时显示推送和智能抽取按钮时，单独放置恢复按钮的区域
	 */
	private Composite restoreBar;

	/**
	 * 联系人字段的显示名称
	 */
	private String linkmanDisName;

	/**
	 * 可滚动的面板
	 */
	private KSScrollComposite scrollComposite;

	/**
	 * 是否有查看访客名称号码的权限
	 */
	private Boolean visitorNameNumberRight;

	/**
	 * 脱敏后显示的联系人
	 */
	private String maskedLinkman;

	/**
	 * 是否开启了工单服务
	 */
	private boolean jobSheetEnabled;

	/**
	 * 未保存的提醒面板
	 */
	private Composite unsavedTipPanel;

	/**
	 * 未保存提醒标签
	 */
	private CLabel unsavedTipLabel;

	/**
	 * 智能抽取按钮
	 */
	private CLabel smartFetchButton;

	/**
	 * 推送按钮
	 */
	private CLabel pushButton;

	/**
	 * 保存按钮
	 */
	private CLabel saveButton;


	/**
	 * 客户类型的添加标签
	 */
	private Label cusTypeAddLink;

	/**
	 * 发短信链接
	 */
	private Label sendSmsLink;

	/**
	 * 客服下拉框
	 */
	private Combo customerCombo;

	private int reserveIndex;

	/**
	 * 要求必填字段
	 */
	private Map<String, CardRequiredFrom> requiredFieldMap = new HashMap<String, CardRequiredFrom>();

	/**
	 * 名片字段的子选项
	 */
	private List<McVisitorCardColumnSubForm> columnSubForms;
	/**
	 * Tag panel used for the customer type column instead of a dropdown. It is set only when a
	 * type-2 column named cusType is built, and saveCard and collectFormData read the selected
	 * tags back from it.
	 */
	private VisitorTagPanel cusTypeTagPanel;

	/**
	 * Column names of check-box (form type 4) fields, cleared on every buildFields. Their stored
	 * value is a comma-joined string, which setCardData splits into a list before filling, so
	 * "1,3" becomes ["1", "3"].
	 */
	private List<String> multiValueColumns = new ArrayList<String>();

	/**
	 * Template card holding each column's configured default value; createControl creates it
	 * lazily. setCardData copies it into a fresh card when the visitor has no card or no contact
	 * name yet.
	 */
	private OcVisitorCardForm defaultForm;
	
	/**
	 * 手机号码文本框
	 */
	private Text mobileText;
	/**
	 * 固定电话文本框
	 */
	private Text phoneText;
	/**
	 * QQ文本框
	 */
	private Text qqText;
	/**
	 * MSN文本框
	 */
	private Text msnText;
	/**
	 * 工单控制
	 */
	private WorkOrderCtrl workOrderCtrl;
	/**
	 * 公司下拉框
	 */
	private KSRawCombo companyCombo;
	/**
	 * 联系人文本框
	 */
	private Text linkmanText;

	/**
	 * Record id last loaded into the controls. setCardData reloads the fields only when the
	 * incoming id differs from this one. showCardTip sets it to null, so the next refresh reloads
	 * even the same record.
	 */
	private Long currentRecId;
	/**
	 * Card the controls currently stand for. saveCard reads ids, owner and real contact values
	 * from it, and swapDraft treats it as the previous visitor when the selection changes.
	 */
	private OcVisitorCardForm currentCard;
	/**
	 * Record id of the card visible right now, or null while the empty panel is shown. Save and
	 * push results are compared with it to decide whether a tip or an error dialog applies to the
	 * screen.
	 */
	private Long shownRecId = null;
	
	/**
	 * 系统显示的手机号码
	 */
	private String originalMobile;
	/**
	 * 系统显示的固定电话
	 */
	private String originalPhone;
	/**
	 * 系统显示的QQ
	 */
	private String originalQq;
	/**
	 * 系统显示的MSN
	 */
	private String originalMsn;

	
	/**
	 * 小提示
	 */
	private KSCardAutoTip autoTip;
	
	/**
	 * 标题文本的宽度 默认80px
	 */
	private int textWidthHint = 80;	
	
	/**
	 * Set by the deep modify listener from watchModify whenever a child control changes, and
	 * cleared after a load or a save. swapDraft uses it to decide whether leaving a visitor should
	 * park a draft.
	 */
	private boolean userModified = false;

	/**
	 * Creates nothing by itself. buildLayout must run before buildFields, because buildFields
	 * fills the contentComposite that buildLayout creates.
	 */
	public KSVisitorCard(Composite arg0, int arg1) {
		super(arg0, arg1);
	}

	public void buildLayout() {
		this.setLayout(frameUtil.newGridLayout(1));

		// Both flags are read once here and kept for the life of the panel. The job sheet service
		// turns compName into a company combo, and the name/number privilege decides whether the
		// contact name is masked.
		jobSheetEnabled = getShortcutCtrl().memoryService
				.hasIncrementService(IncrementServices.AF_JOBSHEET.name());
		visitorNameNumberRight = getShortcutCtrl().memoryService.hasPrivilege(
				Privileges.RE_VISITORNAME_NUMBER.name());

		// Shown instead of the card when setCardData receives a null record id, that is, when the
		// selected conversation has no visitor record.
		emptyPanel = new Composite(this, SWT.NONE);
		emptyPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		emptyPanel.setVisible(false);
		emptyPanel.setLayout(new GridLayout());

		// Under this main version the empty panel paints its own 35-pixel tip bar with an icon and
		// the message. Otherwise a plain centred label carries the same message.
		final String mainver = myDao.getBaseConfigValue("mainver");
		if(PcConstant.KSMIANVER.DIRSIR.name().equals(mainver)) {
			emptyPanel.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent e) {
					GC gc = e.gc;
					Composite c = (Composite) e.widget;
					Rectangle r = c.getClientArea();
					
					int tipMsgH = 35;
					gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
					gc.setBackground(swtResources.getColor(ResourceUiInterface.R.color_blueef));
					gc.fillRectangle(0, 0, r.width, tipMsgH);
					
					
					
					// The icon path lies under the resource directory's plugins/images folder,
					// with backslashes replaced by forward slashes before the file is opened.
					final String imagePath = SWTResourceManager.getDir().replace("\\", "/")+"/plugins/images/dirsir_notip.png";
					
					int startx = 10;
					int starty = 0;
					
					// If the icon cannot be loaded, the exception is swallowed and the text starts
					// at x = 10. Otherwise the text starts 3 pixels to the right of the icon.
					try {
						Image img = swtResources.getImage(new FileInputStream(imagePath));
						
						org.eclipse.swt.graphics.Rectangle imageBox = img.getBounds();
						gc.drawImage(img, startx, (tipMsgH- imageBox.height)/2);
						startx = startx +imageBox.width+3;
					} catch (Exception err) {					
					}
					final String tipMsg = Messages.shortcut_isnotvisitor;
					// Icon and text are centred vertically in the 35-pixel bar. For example, text
					// 17 pixels high is drawn at y = (35 - 17) / 2 = 9.
					gc.drawString(tipMsg, startx, (tipMsgH- gc.textExtent(tipMsg).y)/2, true);
				}
			});
		} else {
			projectGuiUtil.createLabel(emptyPanel, SWT.NONE, Messages.shortcut_isnotvisitor)
							.setLayoutData(new GridData(GridData.CENTER, GridData.FILL, true, false));					
		}

		// Warning strip, 30 pixels high, shown above the card when the visitor has a cached draft
		// or a failed save. showUnsavedTip replaces its label text according to the status.
		unsavedTipPanel = new Composite(this, SWT.NONE);
		GridData tiplGd = new GridData(GridData.FILL_HORIZONTAL);
		tiplGd.heightHint = 30;
		unsavedTipPanel.setLayoutData(tiplGd);
		unsavedTipPanel.setLayout(new GridLayout(1, false));
		unsavedTipPanel.setBackground(swtResources.getColor(R.dirColor_errorbg));
		unsavedTipPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		unsavedTipPanel.setVisible(false);
		unsavedTipLabel = projectGuiUtil.createCLabel(unsavedTipPanel, SWT.NONE, "您还未保存信息");
		unsavedTipLabel.setForeground(swtResources.getColor(R.dirColor_errorfg));
		final GridData gridData = new GridData(GridData.CENTER, GridData.CENTER, true, true);
		unsavedTipLabel.setLayoutData(gridData);
		

		// Holds the scroller. Every field that buildFields creates goes into contentComposite
		// inside the KSScrollComposite, not directly into this panel.
		cardPanel = new Composite(this, SWT.NONE);
		cardPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		cardPanel.setLayout(new FillLayout());

		scrollComposite = new KSScrollComposite(cardPanel, false, SWT.V_SCROLL);
		contentComposite = scrollComposite.getContent();

		// Each row has three columns: a title, the input control, and a third cell. The third cell
		// holds a red required star, an add or SMS link, or an empty filler label. The branches in
		// buildFields fill these cells so the rows stay aligned.
		final GridLayout gridLayout=new GridLayout(3, false);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		contentComposite.setLayout(gridLayout);

		applySkin();
	}

	/**
	 * 根据名片字段配置创建名片控件、客服下拉框和操作按钮
	 * 
	 * @param labels
	 *            名片字段
	 * @param mccfs
	 *            字段的子选项
	 */
	public void buildFields(List<McVisitorCardColumnForm> labels, List<McVisitorCardColumnSubForm> mccfs) {
		// Each rebuild starts from scratch. The multi-value and required lists are cleared and
		// every existing child of the content area is disposed, so calling this again with a new
		// column list replaces the whole card.
		multiValueColumns.clear();
		requiredFieldMap.clear();

		columnSubForms = mccfs;

		// 销毁，做一次清理工作
		Control[] children = contentComposite.getChildren();
		if (children != null && children.length > 0) {
			for (Control c : children) {
				if (c != null && !c.isDisposed()) {
					c.dispose();
				}
			}
		}
		if (labels != null) {
			for (McVisitorCardColumnForm form : labels) {
				// 去掉隐藏的表单栏：
				if (BooleanUtils.isTrue(form.getIfDisForm())) {
					// createControl adds the title and input cells and returns the input. For form
					// types 6 and 7 it creates nothing and returns null, and the branch for those
					// types below adds no third cell, so such a row is skipped entirely. The first
					// matching branch decides the third cell.
					Control from = createControl(form, mccfs);
					// The contact name always shows a red star but is not put in requiredFieldMap.
					// saveCard checks it separately and can fall back to the visitor's name.
					if ("linkman".equals(form.getColName())) {
						Label linkManStar = projectGuiUtil.createLabel(contentComposite);
						linkManStar.setText("*");
						linkManStar.setForeground(swtResources.getColor(R.color_red));
						linkmanDisName = form.getDisName();
					} else if ("cusType".equals(form.getColName()) && getShortcutCtrl().memoryService.hasPrivilege(Privileges.RE_MCCRMCUSTTYPE_QUERY.name())) {
						// 客户类型添加权限的添加 + 按钮
						final Composite subPabel = new Composite(contentComposite, SWT.NONE);
						// With the customer-type query privilege, the third cell becomes a small
						// two-column panel. It holds the optional star and a plus link that opens
						// the customer type dialog.
						GridLayout gridLayout = frameUtil.newGridLayout(2);
						gridLayout.horizontalSpacing = 3;
						subPabel.setLayout(gridLayout);
						

						boolean require = NumberUtils.object2boolean(form.getIsRequired());
						if (require) {
							Label linkManStar = projectGuiUtil.createLabel(subPabel);
							linkManStar.setText("*");
							linkManStar.setForeground(swtResources.getColor(R.color_red));

							if (from != null) {
								// A required column is treated as an extra form only when it is
								// flagged as one and its control is not a plain Text. For such a
								// column, saveCard requires the value to contain one of the
								// column's sub-option values.
								boolean isExtraForm = NumberUtils.object2boolean(form.getIfExtraForm()) && !(from instanceof Text);
								requiredFieldMap.put(form.getColName(), new CardRequiredFrom(form.getDisName(), from, form.getColId(),isExtraForm));
							}
						}

						cusTypeAddLink = projectGuiUtil.createLabelLink(subPabel, null);
						cusTypeAddLink.setImage(swtResources.getImage(R.base_add));
					} else if (getShortcutCtrl().getExcludedFields().contains(form.getColName())) {
						// Fields the controller excludes are shown disabled with an empty third
						// cell and are never registered as required. An addType text field is
						// re-tagged with the name addTypeAndPosition.
						from.setEnabled(false);
						if("addType".equals(form.getColName())){
							if(from instanceof Text){
								final Text tmpText=(Text)from;
								tmpText.setData(KS.NAME, "addTypeAndPosition");
							}
						}
						projectGuiUtil.createLabel(contentComposite);
					} else if ("mobile".equals(form.getColName())) {
						// The mobile row gets a panel with the optional star. For customers
						// allowed to send SMS it also gets a message link, which setCardData hides
						// when the number cannot be seen.
						final Composite subPabel = new Composite(contentComposite, SWT.NONE);
						final GridLayout gridLayout = frameUtil.newGridLayout(2);
						gridLayout.horizontalSpacing = 3;
						subPabel.setLayout(gridLayout);
						
						boolean require = NumberUtils.object2boolean(form.getIsRequired());
						if (require) {
							Label linkManStar = projectGuiUtil.createLabel(subPabel);
							linkManStar.setText("*");
							linkManStar.setForeground(swtResources.getColor(R.color_red));

							if (from != null) {
								boolean isExtraForm = NumberUtils.object2boolean(form.getIfExtraForm()) && !(from instanceof Text);
								requiredFieldMap.put(form.getColName(), new CardRequiredFrom(form.getDisName(), from, form.getColId(),isExtraForm));
							}
						}
						
						// 有发短信的权限才显示此
						if(getShortcutCtrl().memoryService.hasPrivilege(Privileges.RE_SENDSMS.name())){
							sendSmsLink = projectGuiUtil.createLabelLink(subPabel, null);
							sendSmsLink.setImage(swtResources.getImage(R.base_notesem));
							sendSmsLink.setToolTipText(Messages.note_sendnote);
						}
						
					}else if (NumberUtils.isEqualsInt(form.getFormType(), 6) || NumberUtils.isEqualsInt(form.getFormType(), 7)) {
						// 不显示这两类字段
					} else {
						boolean require = NumberUtils.object2boolean(form.getIsRequired());
						if (require) {
							Label linkManStar = projectGuiUtil.createLabel(contentComposite);
							linkManStar.setText("*");
							linkManStar.setForeground(swtResources.getColor(R.color_red));
							if (from != null) {
								boolean isExtraForm = NumberUtils.object2boolean(form.getIfExtraForm()) && !(from instanceof Text);
								requiredFieldMap.put(form.getColName(), new CardRequiredFrom(form.getDisName(), from, form.getColId(),isExtraForm));
							}
						} else {
							projectGuiUtil.createLabel(contentComposite);
						}
					}
				}
			}
		}

		// 后台配置的客服列表
		List<BaseCustInfoForm> custInfoFormList = getShortcutCtrl().memoryService.getCustomerList();

		projectGuiUtil.createRightLabel(contentComposite, Messages.card_server + "：").setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
		// 客服控件
		customerCombo = frameUtil.createSiteCombo(contentComposite);
		customerCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		customerCombo.removeAll();
		// Item i of the selector stores its customer id under the data key "i"; for example, the
		// third listed customer sits under "2". Null entries are skipped without using up an
		// index. The signed-in customer is pre-selected, or index 0 when that customer is not in
		// the list.
		int count = 0;
		int currentCustomerIndex = 0;
		BaseCustInfoForm currentCustomer = getShortcutCtrl().memoryService.getCustInfo();
		for (BaseCustInfoForm cif : custInfoFormList) {
			if (cif != null) {
				String esrvicerName = frameUtil.getCustomerDisplayName(cif);
				customerCombo.add(esrvicerName);
				customerCombo.setData(count+"", cif.getBaseCustomerId());
				setNameTag(customerCombo, "customerId");
				
				// 如果用当前客服 ，默认选中用当前客服
				Integer resCustomerId = cif.getBaseCustomerId();

				if (NumberUtils.isEqualsInt(currentCustomer.getBaseCustomerId(), resCustomerId)) {
					currentCustomerIndex = count;
				}
				
				setValueTag(customerCombo, cif.getBaseCustomerId()+"");
				
				count++;
			}
		}
		customerCombo.select(currentCustomerIndex);

		// The selector can be changed only with the manage-others privilege, or with the job sheet
		// service together with the modify-other-info privilege.
		boolean enabled = getShortcutCtrl().memoryService
				.hasPrivilege(Privileges.RE_OCVISITORCARD_MGROTHER.name())
				|| (jobSheetEnabled && getShortcutCtrl().memoryService
						.hasPrivilege(Privileges.RE_CT_OTHERINFO_MODIFY.name()));
		customerCombo.setEnabled(enabled);

		// The button row spans all three grid columns and has six inner columns. The trailing
		// filler label takes the spare width, so the buttons stay left-aligned.
		buttonBar = new Composite(contentComposite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		gd.verticalIndent = 10;
		buttonBar.setLayoutData(gd);
		GridLayout gl = frameUtil.newGridLayout(6);
		gl.horizontalSpacing = 5;
		buttonBar.setLayout(gl);

		// Save calls saveCard without push and without extra data.
		saveButton = projectGuiUtil.createFocusButton(buttonBar, Messages.base_save, new Listener() {
			@Override
			public void handleEvent(Event event) {
				saveCard(false, null, null);
			}
		});

		// Read once here and captured by the smart-fetch callback. When the own-number service is
		// on but the view privilege is missing, fetched contact values are masked before display.
		final boolean allowMyselfNumber = getShortcutCtrl().memoryService.hasIncrementService(IncrementServices.AF_MYSELF_NUMBER.name());
		final boolean canViewMyselfNumber = getShortcutCtrl().memoryService.hasPrivilege(Privileges.RE_MYSELF_NUMBER.name());

		final boolean smartCardEnabled = getShortcutCtrl().memoryService.hasIncrementService(IncrementServices.AF_SMARTCARD.name());
		if(smartCardEnabled) {
			// 智能抽取
			smartFetchButton = projectGuiUtil.createFocusButton(buttonBar, Messages.base_smartmsg, new Listener() {
				@Override
				public void handleEvent(Event event) {
					// While the fetch runs, all action buttons and the card are disabled. Both the
					// error path and the success path enable them again.
					smartFetchButton.setText("抽取中...");
					setActionButtons(false, "");
					shortcutCtrl.requestSmartCard(currentRecId, currentCard, new KsCommCommand() {
						@Override
						public void doException(Throwable e) {
							setActionButtons(true, "");
							String errMsg = KSPromptDialog.resolveErrorMessage(e);
							SWTUtil.show3SecondSuccTip(KSVisitorCard.this, errMsg);
						}
						@Override
						public void doCallback(Object paramObject) {
							if (paramObject instanceof Map<?, ?>) {
								@SuppressWarnings("unchecked")
								Map<String, Object> cardData = (Map<String, Object>) paramObject;
								// The result is applied only if it belongs to the visitor still
								// loaded. A response that arrives after switching visitors is
								// dropped, but the buttons are still re-enabled.
								if(currentCard.getVisitorId().equals(cardData.get("visitorId"))) {
									try {
										// 有本人号码服务但无查看权限时，对返回的联系方式脱敏
										if (allowMyselfNumber && !canViewMyselfNumber) {
											// Real values go onto currentCard and only masked
											// copies go to the controls. "13812345678" is shown as
											// "138****", while values of three characters or fewer
											// are shown unchanged. fillUnmaskedContacts later
											// sends the stored real value when the masked text is
											// left untouched.
											String mobileIn = KSUtil.getString(cardData.get("mobile"));
											currentCard.setMobile(mobileIn);
											String mobileShow = mobileIn;
											if (mobileIn.length() > 3) {
												mobileShow = mobileIn.substring(0, 3) + "****";
											}
											cardData.put("mobile", mobileShow);
		
											String qqIn = KSUtil.getString(cardData.get("qq"));
											currentCard.setQq(qqIn);
											String qqShow = qqIn;
											if (qqIn.length() > 3) {
												qqShow = qqIn.substring(0, 3) + "****";
											}
											cardData.put("qq", qqShow);
		
											String msnIn = KSUtil.getString(cardData.get("msn"));
											currentCard.setMsn(msnIn);
											String msnShow = msnIn;
											if (msnIn.length() > 3) {
												msnShow = msnIn.substring(0, 3) + "****";
											}
											cardData.put("msn", msnShow);
		
											// In the remark, each run of a digit, two digits or
											// hyphens, and then four or more digits is cut after
											// its first three characters. So "13812345678" becomes
											// "138****" and "010-12345678" becomes "010-****".
											String remark = KSUtil.getString(cardData.get("remark"));
											currentCard.setRemark(remark);
											String remarkShow = remark;
											if (remarkShow.length() > 3) {
												remarkShow = remarkShow.replaceAll("(\\d[-\\d]{2})(\\d{4,})", "$1****");
											}
											cardData.put("remark", remarkShow);
										}
									} catch (Throwable e) {
										PrintInfoUtil.print("判断抽取的信息", e);
									}
									// Walks the content area recursively and fills each leaf
									// control from the fetched map.
									fillControls(contentComposite, cardData);
								}
							} else {
								SWTUtil.show3SecondSuccTip(KSVisitorCard.this,"智能获取名片数据没有取到，请重试");
							}  
							setActionButtons(true, "");
						}				
					});
				}
			});
		}

		// The push button appears when any of three push-related services is on and the push
		// privilege is held. The handler uses the first enabled service, in the order yonghe,
		// hongmai data, history push.
		final boolean plugHongmaiData = getShortcutCtrl().memoryService.hasIncrementService(IncrementServices.AF_PLUGHONGMAI_DATA.name());
		final boolean yonghe = getShortcutCtrl().memoryService.hasIncrementService(IncrementServices.AF_YONGHEUSERID.name());
		final boolean ochdPush = getShortcutCtrl().memoryService.hasIncrementService(IncrementServices.AF_OCHDHISTORY_PUSH.name());
		boolean isShowPush = (ochdPush || plugHongmaiData || yonghe)
				&& (getShortcutCtrl().memoryService
						.hasPrivilege(Privileges.RE_OCHDHISTORY_PUSH.name()));
		if (isShowPush) {

			pushButton = projectGuiUtil.createFocusButton(buttonBar, Messages.base_push, new Listener() {
				@Override
				public void handleEvent(Event event) {
					// The yonghe path passes an empty extra key and no data. The history push path
					// passes null for both. The hongmai path passes the dialog's values and key.
					if (yonghe) {
						saveCard(true, null, "");
					}
					// 获取弹出的宏脉数据，保存信息，并且推送数据
					else if (plugHongmaiData) {
						// The hongmai dialog saves its own form first. The card is saved and
						// pushed with the dialog's values only when that save succeeds, so
						// cancelling or failing in the dialog leaves the card unsaved.
						final KSMacropulseEdite macropulseEdite = new KSMacropulseEdite(getShell(), shortcutCtrl) {
							@Override
							public boolean saveOrUpate() {
								boolean result = super.saveOrUpate();
								if (result) {
									Map macroMap = getFormValues();
									String key = getCurrentKey();
									// 保存宏脉数据到控件
									saveCard(true, macroMap, key);
								}
								return result;
							}
						};
						macropulseEdite.open();
					} else if (ochdPush) {
						saveCard(true, null, null);
					}
				}
			});
			// The push button always exists inside this branch, so this in-row restore button is
			// added only when smart fetch is off. When both are on, restoreBar below holds the
			// restore button instead.
			if(!isShowPush ||!smartCardEnabled) {
				projectGuiUtil.createFocusButton(buttonBar, "恢复", new Listener() {
					@Override
					public void handleEvent(Event event) {
						// Restore removes the visitor's saving or draft entry and reruns the
						// controller's visitor card task after 200 ms. Without that entry,
						// showUnsavedTip and swapDraft find no draft or failed status for this
						// visitor.
						ShortcutCtrl scc = getShortcutCtrl();
						if(currentCard!=null){
							scc.removeSavingCard(currentCard.getVisitorId());
						}
						getDisplay().timerExec(200, scc.getVisitorCardTask());
					}
				});
			}
		}
		Label l = projectGuiUtil.createLabel(buttonBar);
		l.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// A second row is needed when push and smart fetch are both shown; it holds only the
		// restore button and a filler.
		if(isShowPush &&smartCardEnabled) {
			restoreBar = new Composite(contentComposite, SWT.NONE);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 3;
			gd.verticalIndent = 10;
			restoreBar.setLayoutData(gd);
			gl = frameUtil.newGridLayout(5);
			gl.horizontalSpacing = 5;
			restoreBar.setLayout(gl);
			projectGuiUtil.createFocusButton(restoreBar, "恢复", new Listener() {
				@Override
				public void handleEvent(Event event) {
					ShortcutCtrl scc = getShortcutCtrl();
					if(currentCard!=null){
						scc.removeSavingCard(currentCard.getVisitorId());
					}
					getDisplay().timerExec(200, scc.getVisitorCardTask());
				}
			});
			
			l = projectGuiUtil.createLabel(restoreBar);
			l.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}

		// Order matters. The links get their listeners, the layout is refreshed so the scroller
		// knows the new size, modify watching starts only after every control exists, and
		// refreshCard then passes the current card to showCard.
		addLinkListeners();
		contentComposite.layout();
		scrollComposite.refreshLayout();
				
		watchModify(contentComposite);

		refreshCard();
	}


	/**
	 * Runs the save path or the push path according to the saveandpush_type config. 0 saves, 1
	 * repeats the push button's choice of service, and any other value does nothing.
	 */
	private void saveByConfig() {
		int config = myDao.getIntConfigValue("saveandpush_type");
		if (config == 0) {
			// 保存按钮
			saveCard(false, null, null);
		} else if (config == 1) {
			// 推送按钮
			boolean plugHongmaiData = getShortcutCtrl().memoryService
					.hasIncrementService(IncrementServices.AF_PLUGHONGMAI_DATA.name());
			boolean yongheServiceOpen = getShortcutCtrl().memoryService
					.hasIncrementService(IncrementServices.AF_YONGHEUSERID.name());
			boolean ochdPush = getShortcutCtrl().memoryService
					.hasIncrementService(IncrementServices.AF_OCHDHISTORY_PUSH.name());
			if (yongheServiceOpen) {

				saveCard(true, null, "");
			}
			// 获取弹出的宏脉数据，保存信息，并且推送数据
			else if (plugHongmaiData) {
				KSMacropulseEdite macropulseEdite = new KSMacropulseEdite(
						getShell(), shortcutCtrl) {
					@Override
					public boolean saveOrUpate() {
						boolean result = super.saveOrUpate();
						if (result) {
							Map macroMap = getFormValues();
							String key = getCurrentKey();
							// 保存宏脉数据到控件
							saveCard(true, macroMap, key);
						}
						return result;
					}

				};
				macropulseEdite.open();
			} else if (ochdPush) {
				saveCard(true, null, null);
			}
		}
	}

	// 填充客户信息的控件值
	private void fillControls(Composite ncomposite, Map<String, Object> valueMap) {
		// Recursively fills leaf controls from valueMap. A KsEnableVisiblePanel is walked through
		// getAllChildren rather than getChildren.
		if(ncomposite instanceof Composite){
		
		Control[] children ;
		if( ncomposite instanceof KsEnableVisiblePanel) {
				children = ((KsEnableVisiblePanel)ncomposite).getAllChildren();
		} else {
			children = ncomposite.getChildren();
		}

			for (Control c : children) {
				if (c instanceof Composite) {
					fillControls((Composite) c, valueMap);
				} else {
					frameUtil.fillControl(c, valueMap);
				}
			}
		}else{
			//单个控件赋值
			frameUtil.fillControls(ncomposite, valueMap);
		}
	}



	/**
	 * 创建一个名片控件
	 * 
	 * @param form
	 *            名片字段
	 * @param subForm
	 *            字段的子选项
	 */
	private Control createControl(McVisitorCardColumnForm form,
			List<McVisitorCardColumnSubForm> subForm) {
		// The column length becomes the text limit for type 0 and type 1 fields. A null length or
		// one below 1 falls back to 200 characters.
		Integer width = form.getColLen();

		if (width == null || width.intValue() < 1) {
			width = 200;
		}
		
		// 设置一下默认值
		try{
			// Each column's default value, with commas removed, is written into defaultForm by
			// property name; "1,000" is stored as "1000". sex is converted to an Integer first. A
			// column name that is not a card property throws, and the exception is only logged, so
			// building continues.
			if(defaultForm==null){
				defaultForm = new OcVisitorCardForm();
			}
			String defVal=form.getDefVal();
			if(KSUtil.isNotEmpty(defVal)){
				defVal=defVal.replace(",", "");
				String colName=form.getColName();
				if("sex".equals(colName)){
					BeanUtilsBean.getInstance().getPropertyUtils().setProperty(defaultForm, colName, NumberUtils
							.object2Integer(defVal));
				}else{
					BeanUtilsBean.getInstance().getPropertyUtils().setProperty(defaultForm, colName,defVal);
				}
			}
			
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
		
		
		Control from = null;
		// Form type 0 is a single-line field. When the job sheet service is on and the column is
		// compName, it becomes a company combo instead.
		if (NumberUtils.isEqualsInt(form.getFormType(), 0)) {
			createTitleText(contentComposite, KSUtil.getString(form.getDisName()) + "：");

			PrintInfoUtil.print("-------Text------ form.getDisName(): "+form.getDisName()+" form.getColLen():"+form.getColLen());
			
			if (jobSheetEnabled && "compName".equals(form.getColName())) {
				final Composite subPabel = new Composite(contentComposite, SWT.NONE);
				subPabel.setLayout(frameUtil.createGridLayout(2, false));
				subPabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

				// The company list loads on demand. Opening the dropdown reloads the options for
				// currentCard, and so does every text edit. A text edit first clears the
				// selection, so typed text alone never carries a stale company id into saveCard.
				companyCombo = new KSRawCombo(subPabel, 0) {
					@Override
					public void toggleDropdown(Widget arrowButton) {
						if (workOrderCtrl == null) {
							workOrderCtrl = new WorkOrderCtrl();
						}
						frameUtil.loadCompanyOptions(this, workOrderCtrl, currentCard, false);
						
						super.toggleDropdown(arrowButton);                       
					}

					@Override
					public void onTextModified() {
						setSelectedItem((KSComboItem) null);
						if (workOrderCtrl == null) {
							workOrderCtrl = new WorkOrderCtrl();
						}
						frameUtil.loadCompanyOptions(this, workOrderCtrl, currentCard, false);
					}
				};
				GridData companyTextGd = new GridData(GridData.FILL_HORIZONTAL);
				companyTextGd.heightHint = 17;
				companyCombo.setLastBounds(new Rectangle(0, 0, 5, 0));
				companyCombo.setInitialBounds(new Rectangle(0, 0, 26, 0));
				companyCombo.setLayoutData(companyTextGd);
				companyCombo.initializeWithListener(0,R.widget_kscombo, new Listener() {
					@Override
					public void handleEvent(Event event) {
					}
				});
				companyCombo.getTextField().setTextLimit(50);
				setNameTag(companyCombo, "cid");
				
				// The plus link opens the company dialog. A company it returns is added to the
				// combo and selected.
				Label l = projectGuiUtil.createLabelLink(subPabel, R.base_add, null);
				GridData gdLp = new GridData();
				gdLp.horizontalIndent = 5;
				l.setLayoutData(gdLp);
				l.addMouseListener(new MouseAdapter() {
					public void mouseUp(MouseEvent e) {
						if (workOrderCtrl == null) {
							workOrderCtrl = new WorkOrderCtrl();
						}
						WorkCompany dd = new WorkCompany(getShell(), workOrderCtrl);
						dd.open();
						JobCompanyInfoForm cif = dd.getCompanyInfo();
						if (cif != null) {
							companyCombo.addItemData(cif.getCname(), cif.getCid());
							companyCombo.setValue(cif.getCid());
						}
					};
				});
				from = companyCombo;
			} else {
				 // A plain text field keeps its column default. It is stored in a field when its
				 // column is linkman, mobile, phone, qq or msn, because setCardData and saveCard
				 // mask and unmask those fields by direct reference.
				 Text text = projectGuiUtil.createText(contentComposite, SWT.BORDER);
				 text.setTextLimit(width);
				 if("linkman".equals(form.getColName())){
					 linkmanText = text;
				 }
				GridData gData = new GridData(GridData.FILL_HORIZONTAL);
				text.setLayoutData(gData);
				setNameTag(text, form.getColName());
				String vData=KSUtil.getString(form.getDefVal());
				text.setText(vData);
				text.setBackground(swtResources.getColor(R.color_white));
				String colName=form.getColName();
				if("mobile".equals(colName)) {
					mobileText = text;
				} else if("phone".equals(colName)) {
					phoneText = text;
				} else if("qq".equals(colName)) {
					qqText = text;
				} else if("msn".equals(colName)) {
					msnText = text;
				}
				
				from = text;
			}
		} else if (NumberUtils.isEqualsInt(form.getFormType(), 1)) {
			// Form type 1 is a wrapping, vertically scrolling multi-line field 50 pixels high,
			// limited to the column length.
			createTitleText(contentComposite, KSUtil.getString(form.getDisName()) + "：");

			final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.heightHint = 50;
			PrintInfoUtil.print("----------------parent: "+contentComposite+" from: "+form+" form.getColLen():"+form.getColLen());
			Text text = projectGuiUtil.createText(contentComposite, SWT.WRAP | SWT.BORDER | SWT.V_SCROLL );

			text.setTextLimit(KSUtil.getInt(width));
			text.setLayoutData(gridData);
			setNameTag(text, form.getColName());
			String vData=form.getDefVal();
			text.setBackground(swtResources.getColor(R.color_white));
			text.setText(KSUtil.getString(vData));

			from = text;
		} else if (NumberUtils.isEqualsInt(form.getFormType(), 2)) {
			// 客户类型使用标签面板
			if ("cusType".equals(form.getColName())) {
				// In form type 2, the customer type column becomes a tag panel and any other
				// column a dropdown of its sub-options.
				createTitleText(contentComposite, Messages.cust_type + "：");
				cusTypeTagPanel = new VisitorTagPanel(contentComposite, SWT.NONE, null, scrollComposite);
				cusTypeTagPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				
				// Hook called right after the tag panel is built and before it is returned. The
				// method body is empty in this class, so subclasses can extend it.
				afterTagPanelCreated();
				from=cusTypeTagPanel;
			}else{
				createTitleText(contentComposite, KSUtil.getString(form.getDisName()) + "：");
				final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
				gridData.heightHint = 17;
				KSRawCombo from1 = frameUtil.createRawCombo(contentComposite, SWT.BORDER,
						gridData, new Listener() {
					@Override
					public void handleEvent(Event event) {
					}
				});
	
				// offset counts only this column's options, so it equals the dropdown index. The
				// option whose name equals the default is selected; if it is the third matching
				// option, selectItemAt(2) runs.
				int offset = 0;
				for (final McVisitorCardColumnSubForm csf : subForm) {
					if (csf.getColId().equals(form.getColId())) {
							from1.addItemData(KSUtil.getString(csf.getSubName()), csf.getSubValue());
							
							String defVal = form.getDefVal();
							String subVal= csf.getSubName();
							
							PrintInfoUtil.print("  subForm--defVal:"+defVal+" subVal:"+subVal);
							if(KSUtil.isNotEmpty(defVal) && defVal.equals(subVal)){
								from1.selectItemAt(offset);
							}
							offset++;
					}
				}
				
				setNameTag(from1, form.getColName());
				
				from = from1;
			}

		} else if (NumberUtils.isEqualsInt(form.getFormType(), 3)) {
			// Form type 3 is one radio button per sub-option inside a row panel, and the panel is
			// returned as the control. Each button's value tag holds the option value, while the
			// default is matched by option name.
			createTitleText(contentComposite, KSUtil.getString(form.getDisName()) + "：");
			final Composite subLable = new Composite(contentComposite, SWT.NONE);
			final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			subLable.setLayoutData(gridData);
			final RowLayout rowLayout = new RowLayout();
			subLable.setLayout(rowLayout);
			from = subLable;
			for (final McVisitorCardColumnSubForm csf : subForm) {
				if (csf.getColId().equals(form.getColId())) {
					Button button = projectGuiUtil.createButton(subLable, SWT.RADIO);
					button.setText(KSUtil.getString(csf.getSubName()));
					setNameTag(button, form.getColName());
					
					String defVal = form.getDefVal();
					String subVal= csf.getSubName();
					
					
					if(KSUtil.isNotEmpty(defVal) && defVal.equals(subVal)){
							button.setSelection(true);
							button.redraw();
					}
					
					setValueTag(button, csf.getSubValue());
				}
			}

		} else if (NumberUtils.isEqualsInt(form.getFormType(), 4)) {
			// Form type 4 is a set of check boxes sharing the column's name tag. The first box is
			// returned as the control, and the column is listed in multiValueColumns so its value
			// is handled as a list.
			createTitleText(contentComposite, KSUtil.getString(form.getDisName()) + "：");
			final Composite subLable = new Composite(contentComposite, SWT.NONE);
			final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			subLable.setLayoutData(gridData);
			final RowLayout rowLayout = new RowLayout();
			subLable.setLayout(rowLayout);

			String disName = form.getColName();
			multiValueColumns.add(disName);

			for (final McVisitorCardColumnSubForm csf : subForm) {
				if (csf.getColId().equals(form.getColId())) {
					Button button = projectGuiUtil.createButton(subLable, SWT.CHECK);
					button.setText(KSUtil.getString(csf.getSubName()));
					if (from == null) {
						from = button;
					}

					button.setText(KSUtil.getString(csf.getSubName()));
					
					// 与默认值相同的选项设为选中
					String defVal = form.getDefVal();
					String subVal= csf.getSubName();
					
					PrintInfoUtil.print("  subForm--defVal:"+defVal+" subVal:"+subVal);
					if(KSUtil.isNotEmpty(defVal) && defVal.equals(subVal)){
							button.setSelection(true);
							button.redraw();
					}
					setNameTag(button, disName);
					setValueTag(button, csf.getSubValue());

				}
			}
		} else if (NumberUtils.isEqualsInt(form.getFormType(), 5)) {
			// Form type 5 is a read-only multi-select combo. Options whose name matches the
			// default start selected.
			createTitleText(contentComposite, KSUtil.getString(form.getDisName()) + "：");
			final KSCheckCombo combo = new KSCheckCombo(contentComposite, SWT.BORDER | SWT.READ_ONLY, new GridLayout(1, true));
			
			final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			combo.setLayoutData(gridData);

			String disName = form.getColName();
			from = combo;
			combo.setFieldName(disName);
			for (final McVisitorCardColumnSubForm csf : subForm) {
				if (csf.getColId().equals(form.getColId())) {
					String subText = KSUtil.getString(csf.getSubName());
					
					// 与默认值相同的选项设为选中
					combo.addItem(subText, csf.getSubValue());
					
					String defVal = form.getDefVal();
					String subVal= csf.getSubName();
					
					PrintInfoUtil.print("  subForm--defVal:"+defVal+" subVal:"+subVal);
					if(KSUtil.isNotEmpty(defVal) && defVal.equals(subVal)){
							
							combo.selectItem(subText);
							
							setValueTag(combo, subVal);
					}
					
					setValueTag(combo, csf.getSubValue());
					

				}
			}
		}
		
		// For form types other than 0 to 5, the result is null and nothing was created for the
		// column.
		return from;
	}

	/**
	 * Stores an option or id value under KS.VALUE. Null or disposed controls are skipped.
	 */
	private void setValueTag(Control btn, String value) {
		if(btn!=null && !btn.isDisposed()){
			btn.setData(KS.VALUE, value);
		}
	}

	/**
	 * Stores the column name the control stands for under KS.NAME. Null or disposed controls are
	 * skipped.
	 */
	private void setNameTag(Control btn, String name) {
		if(btn!=null && !btn.isDisposed()){
			btn.setData(KS.NAME, name);
		}
	}

	/**
	 * 添加一些链接事件
	 */
	private void addLinkListeners() {
		// One listener serves both links. It is attached only to the customer-type plus link and
		// the SMS link, and only when buildFields created them.
		MouseClickListener listener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				Widget source = e.widget;
				if (source.equals(saveButton)) {
					saveCard(false, null, null);
				} else if (source.equals(cusTypeAddLink)) {
					// 客户类型添加 添加权限
					VisitorClientType2018 visitorType = new VisitorClientType2018(contentComposite.getShell(),MainCtrl.getInstance().getVisitorCardCtrl());
					visitorType.open();
				} else if(source.equals(sendSmsLink)){
					// 能查看完整手机号时带入号码和联系人
					String[] phoneInfos =null; 
					// The SMS window is prefilled with the number and the contact name only when
					// getMaskedContact, asked without masking, reports the number as viewable and
					// it is not empty. Otherwise the window opens blank. Every click is also
					// recorded as a statistics event.
					if(currentCard!=null){
						String[] maskedContact = getShortcutCtrl().getMaskedContact(currentCard, "mobile",false);
						if(NumberUtils.object2boolean(maskedContact[1])){
							String phone = maskedContact[0];
							if(KSUtil.isNotEmpty(phone)){
								phoneInfos = new String[2];
								phoneInfos[0]=phone;
								phoneInfos[1]=currentCard.getLinkman();
							}
						}
					}
					NoteSendNoteShell.show(getShell(),phoneInfos);
					LocalStatisticsImpl.getInstance()
							.recordEvent(PCBuryDotKeys.SENDSMS_CARDMANAGE.name(),PCBuryDotKeys.SENDSMS_CARDMANAGE.label(),"1");
				} 
			}
		};
		if (cusTypeAddLink != null && !cusTypeAddLink.isDisposed()) {
			cusTypeAddLink.addMouseListener(listener);
		}
		if(sendSmsLink != null && !sendSmsLink.isDisposed()){
			sendSmsLink.addMouseListener(listener);
		}
	}

	/**
	 * 刷新访客名片
	 */
	public void refreshCard() {
		// Passes the current card back through showCard. Nothing happens when no card has been
		// loaded yet.
		showCard(currentCard);
	}

	/**
	 * 显示对应的访客名片信息
	 * 
	 * @param cardForm
	 */
	public void showCard(OcVisitorCardForm cardForm) {
		// A null card is ignored, so showCard never shows the empty panel. Only setCardData with a
		// null record id does that.
		if (cardForm == null) {
			return;
		}
		Long newRecId = cardForm.getRecId();
		setCardData(cardForm, newRecId);
	}

	/**
	 * 设置名片界面上的数据
	 * 
	 * @param cardForm
	 * @param curRecId
	 */
	public void setCardData(OcVisitorCardForm cardForm, Long curRecId) {
		try {
			// Only buildFields sets linkmanText, so null means the fields were never built. The
			// controller is asked to rebuild the columns, and this call ends.
			if (linkmanText == null) {
				KSIssueLogUtil.getInstance().print(" 名片界面重新创建一次  setData linkman 是空 ");
				getShortcutCtrl().refreshCardColumns(KSVisitorCard.this);
				return;
			}
			// Must run before currentCard is replaced. It parks the previous visitor's unsaved
			// edits and returns them, or returns null.
			Map<String, Object> draft = swapDraft(cardForm);

			boolean isShowUnUnsave = true;
			// While the controller marks this visitor's card as saving, the buttons and the card
			// are disabled and are not re-enabled below.
			if(cardForm!=null){
				//名片保存中时禁用按钮
				String visitorId = cardForm.getVisitorId();
				Map<String, Object> map = getShortcutCtrl().getSavingCard(visitorId);
				if(map!=null){
					String status = KSUtil.getString(map.get(KSKey.CORDSAVE_SAVESTATS));
					if(KSKey.CORDSAVE_ING.equals(status)){
						isShowUnUnsave = false;
						setActionButtons(false, "");
					}
				}
			}

			// With the yonghe service, this call never re-enables the buttons; they stay as they
			// are until a save or push callback resets them.
			boolean isMcmanagerbuhui = getShortcutCtrl().memoryService.hasIncrementService(IncrementServices.AF_YONGHEUSERID.name());
			if (isShowUnUnsave && !isMcmanagerbuhui) {
				setActionButtons(true, "");
			}
			
			// isUnSave is true when the visitor has a cached draft or a failed save. Such a card
			// is not replaced by a default card below.
			boolean isUnSave = showUnsavedTip(cardForm, curRecId);
			shownRecId = curRecId;
			// A null record id means the conversation has no visitor. The empty panel is shown,
			// and the card and both button rows are hidden.
			if (curRecId == null) {
				emptyPanel.setVisible(true);
				cardPanel.setVisible(false);
				if(buttonBar!=null){
					buttonBar.setVisible(false);
				}
				if(restoreBar!=null){
					restoreBar.setVisible(false);
				}
				layout();
			} else {
				emptyPanel.setVisible(false);
				cardPanel.setVisible(true);
				if(buttonBar!=null){
					buttonBar.setVisible(true);
				}
				if(restoreBar!=null){
					restoreBar.setVisible(true);
				}
				layout();
			}
			PrintInfoUtil.print(" 设置右侧名片的问题：  curRecId ："+currentRecId+" recId: "+curRecId +"  customerId: ");
			// Everything below runs only when the record changes. Showing the same record again
			// only updates visibility, button state and the warning strip.
			if (currentRecId == null || !NumberUtils.isEqualsLong(currentRecId, curRecId)) {
				
				Integer cusType = null;
				if (cardForm != null) {
					cusType = cardForm.getCusType();
				}

				currentRecId = curRecId;

				OcVisitorCardForm ocf=cardForm;
				// With no pending draft or failed save and no contact name, the card is rebuilt
				// from defaultForm with its times cleared. The visitor id, site and owner are
				// kept; without an owner, the current customer becomes the owner. If a draft was
				// just parked, the incoming card's values are copied over the defaults.
				if(!isUnSave && (cardForm==null || KSUtil.isEmpty(cardForm.getLinkman()))){
					try {
						Integer customerId=null;
						String visitorId=null;
						Integer siteId=null;
						if(ocf!=null){
							visitorId=cardForm.getVisitorId();
							siteId=cardForm.getSiteId();
							customerId=cardForm.getCustomerId();
						}
						ocf=new OcVisitorCardForm();
						ocf.setRecId(curRecId);
						// 设置默认的添加日期
						Date now=new Date();
						defaultForm.setAddtime(now);
						defaultForm.setLastChangeTime(now);
						BeanUtils.copyProperties(ocf, defaultForm);
						if(draft!=null){
							BeanUtils.copyProperties(ocf, cardForm);
						}
						ocf.setRecId(curRecId);
						ocf.setSiteId(siteId);
						ocf.setAddtime(null);
						ocf.setLastChangeTime(null);
						if(customerId!=null){
							ocf.setCustomerId(customerId);
						}else{
							ocf.setCustomerId(getShortcutCtrl().getCurrentCustomer().getBaseCustomerId());
						}
						if(visitorId!=null){
							ocf.setVisitorId(visitorId);
						}

					} catch (Exception e) {
					}
				}

				// A card without a visitor id takes it from the in-memory visitor record. It also
				// takes the site when that record is a TdVisitorInfoForm.
				String visitorId=ocf.getVisitorId();
				if(visitorId==null && curRecId!=null){
					BaseVisitorInfoForm baseForm = getShortcutCtrl().memoryService.findBaseVisitorInfo(curRecId);
					if(baseForm!=null){
						visitorId=baseForm.getBaseVisitorId();
						ocf.setVisitorId(visitorId);
						if(baseForm instanceof TdVisitorInfoForm){
							TdVisitorInfoForm tform=(TdVisitorInfoForm)baseForm;
							ocf.setSiteId(tform.getSiteId());
						}
					}
				}
				
				Map<String, Object> map = KSUtil.setBean2Map(ocf);
				PrintInfoUtil.print(" 设置右侧名片的问题  111： customerId: "+map.get("customerId"));

				// 保留界面上未保存的修改
				try {
					// Unsaved input survives the reload when the screen belongs to the same
					// visitor or has no visitor id. For each field, the screen value (or the draft
					// value when the screen is empty) is compared with the new card value and the
					// local database value. It is kept only if it differs from both. For example,
					// screen A, database B, new C keeps A, while screen A with database B and new
					// B shows B.
					Map<String, Object> currentMap = collectFormData(true);
					String newCurId = KSUtil.getString(currentMap.get("visitorId"));
					
					OcVisitorCardForm oform = myDao.getOcVisitorCardForm(visitorId);
					if(oform==null){
						oform=new OcVisitorCardForm();
					}
					Map<String, Object> dbMap = KSUtil.setBean2Map(oform);
					
					if(currentMap!=null && (KSUtil.isEmpty(newCurId)|| newCurId.equals(visitorId))){
						Set<String> keys = currentMap.keySet();
						for (String key : keys) {
							String curVal = KSUtil.getString(currentMap.get(key));	//界面上的
							
							//界面上为空时，采用转存的名片草稿
							if("".equals(curVal) && draft!=null){
								curVal = KSUtil.getString(draft.get(key));
							}
							String newVal = KSUtil.getString(map.get(key));			//新查出来的
							String dbVal = KSUtil.getString(dbMap.get(key));		//本地库中的
							
							// 界面值与新名片值不同，或界面为空而新名片有值，视为有修改
							boolean hasModify = true;
							if("".equals(curVal) || curVal.equals(newVal)){
								hasModify = false;
							}
							// An empty screen value facing a non-empty new value still counts as a
							// change. With database X and new Y, the field is therefore blanked;
							// with an empty database value, it shows Y.
							if("".equals(curVal) && !"".equals(newVal)){
								hasModify = true;
							}
							// 界面值与本地库值不同且本地库值与新名片值不同时，保留界面值
							if("mobile".equals(key)&& hasModify){
								if(!curVal.equals(dbVal) && !dbVal.equals(newVal)){
									newVal=curVal;
									map.put(key, newVal);
								}
							}
							if("phone".equals(key)&& hasModify){
								if(!curVal.equals(dbVal) && !dbVal.equals(newVal)){
									newVal=curVal;
									map.put(key, newVal);
								}
							}
							if("qq".equals(key)&& hasModify){
								if(!curVal.equals(dbVal) && !dbVal.equals(newVal)){
									newVal=curVal;
									map.put(key, newVal);
								}
							}
							if("msn".equals(key)&& hasModify){
								if(!curVal.equals(dbVal) && !dbVal.equals(newVal)){
									newVal=curVal;
									map.put(key, newVal);
								}
							}
							// For the customer type, a changed screen value is also copied onto
							// the card as an Integer before the usual keep rule applies.
							if("cusType".equals(key)){
								//客户类型同步到名片对象
								if(hasModify){
									ocf.setCusType(NumberUtils.object2Integer(curVal));
									if(!curVal.equals(dbVal) && !dbVal.equals(newVal) ){
										newVal=curVal;
										map.put(key, newVal);
									}
								}
							}else if(hasModify){
								if(!curVal.equals(dbVal) && !dbVal.equals(newVal) ){
									newVal=curVal;
									map.put(key, newVal);
								}
							}
						}
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("判断界面上要显示的名片数据",e);
				}
				
				PrintInfoUtil.print(" 设置右侧名片的问题  2222： customerId: "+map.get("customerId"));

				// From here on currentCard is the new card, and the masking below reads it.
				currentCard = ocf;

				//对手机号进行脱密处理
				if (mobileText != null && !mobileText.isDisposed()) {
					// getMaskedContact returns the text to show and a flag telling whether the
					// real value is viewable. The shown text is kept in originalMobile so saveCard
					// can tell whether it was edited. A viewable number, or any number on another
					// customer's card, is enabled only when viewable and grey otherwise, and the
					// SMS link follows the flag. On the owner's own card, a masked number stays
					// editable and white.
					String[] maskedContact = getShortcutCtrl().getMaskedContact(currentCard, "mobile",true);
					map.put("mobile", maskedContact[0]);
					originalMobile = maskedContact[0];
					
					boolean hasMobile = NumberUtils.object2boolean(maskedContact[1]);
					//名片的作者和当前客服 ID不相等，默认不能查看补全
					if(hasMobile|| !NumberUtils.isEqualsInt(currentCard.getCustomerId(),getShortcutCtrl().getCurrentCustomer().getBaseCustomerId()) ){
						mobileText.setEnabled(hasMobile);
						if(hasMobile){
							mobileText.setBackground(null);
							if(sendSmsLink !=null && !sendSmsLink.isDisposed()){
								sendSmsLink.setVisible(true);
							}
						}else{
							mobileText.setBackground(swtResources
									.getColor(R.color_grayd3));	
							if(sendSmsLink !=null && !sendSmsLink.isDisposed()){
								// 当查看不到手机号时，不显示发短信的按钮
								sendSmsLink.setVisible(false);
							}
						}
					}else{
						mobileText.setEnabled(true);
						mobileText.setBackground(null);
					}
				}
				// Phone, QQ and MSN follow the same rule as mobile, without the SMS link.
				if (phoneText != null && !phoneText.isDisposed()) {
					String[] maskedContact =  getShortcutCtrl().getMaskedContact(currentCard, "phone",true);
					map.put("phone", maskedContact[0]);
					originalPhone = maskedContact[0];
					boolean hasPhone = NumberUtils.object2boolean(maskedContact[1]);
					if(hasPhone || !NumberUtils.isEqualsInt(currentCard.getCustomerId(),getShortcutCtrl().getCurrentCustomer().getBaseCustomerId()) ){
						 phoneText.setEnabled(hasPhone);
						 if(hasPhone){
							 phoneText.setBackground(null);
						 }else{
							 phoneText.setBackground(swtResources.getColor(R.color_grayd3));	
						 }
					}else{
						phoneText.setEnabled(true);
						phoneText.setBackground(null);
					}
				}
				if (qqText != null && !qqText.isDisposed()) {
					String[] maskedContact = getShortcutCtrl().getMaskedContact(currentCard, "qq",true);
					map.put("qq", maskedContact[0]);
					originalQq = maskedContact[0];
					boolean hasQQ = NumberUtils.object2boolean(maskedContact[1]);
					if(hasQQ || !NumberUtils.isEqualsInt(currentCard.getCustomerId(),getShortcutCtrl().getCurrentCustomer().getBaseCustomerId()) ){
						qqText.setEnabled(hasQQ);
						if(hasQQ){
							qqText.setBackground(null);
						}else{
							qqText.setBackground(swtResources.getColor(R.color_grayd3));	
						}
					}else{
						qqText.setEnabled(true);
						qqText.setBackground(null);
					}
				}
				if (msnText != null && !msnText.isDisposed()) {
					String[] maskedContact = getShortcutCtrl().getMaskedContact(currentCard, "msn",true);
					map.put("msn", maskedContact[0]);
					originalMsn = maskedContact[0];
					boolean hasMSN = NumberUtils.object2boolean(maskedContact[1]);
					if(hasMSN || !NumberUtils.isEqualsInt(currentCard.getCustomerId(),getShortcutCtrl().getCurrentCustomer().getBaseCustomerId()) ){
						msnText.setEnabled(hasMSN);
						if(hasMSN){
							msnText.setBackground(null);
						}else{
							msnText.setBackground(swtResources.getColor(R.color_grayd3));	
						}
					}else{
						 msnText.setEnabled(true);
						 msnText.setBackground(null);
					}
				}
				// The remark is masked when it is not viewable or its masked form ends with
				// "****". The same pattern as smart fetch is used.
				String[] maskedContactRemark = getShortcutCtrl().getMaskedContact(currentCard, "remark",true);
				if(!Boolean.valueOf(NumberUtils.object2boolean(maskedContactRemark[1])) || KSUtil.getString(maskedContactRemark[0]).endsWith("****")) {
					String remark = KSUtil.getString(currentCard.getRemark());
					// 对备注中的号码脱敏
                    if (remark.length() > 3) {
                        remark = remark.replaceAll("(\\d[-\\d]{2})(\\d{4,})", "$1****");
                    }
                    map.put("remark", remark);
				}
				 
				//无权限时显示脱敏的联系人
				if (!visitorNameNumberRight && KSUtil.isNotEmpty(currentCard.getLinkman())) {
					// Without the name/number privilege, a non-empty contact name is replaced by
					// its masked form. saveCard recognises that form through maskedLinkman. On
					// another customer's card the field is also disabled. With the privilege, or
					// with an empty name, the field is enabled.
					maskedLinkman = getShortcutCtrl().getVisitorCustomerName(currentCard.getLinkman());
					map.put("linkman", maskedLinkman);
					
					if(!NumberUtils.isEqualsInt(currentCard.getCustomerId(),getShortcutCtrl().getCurrentCustomer().getBaseCustomerId())){
						linkmanText.setEnabled(false);
					}
				}else{
					linkmanText.setEnabled(true);
				}

				// Multi-value columns arrive as comma-joined strings and are split for the check
				// boxes, so "2,5" becomes ["2", "5"].
				if (multiValueColumns != null && multiValueColumns.size() > 0) {
					for (String key : multiValueColumns) {
						if (KSUtil.isNotEmpty(key)) {
							String values = KSUtil.getString(map.get(key));
							if (KSUtil.isNotEmpty(values)) {
								map.put(key, Arrays.asList(values.split(",")));
							}
						}
					}
				}

				
				// Dates are turned into timestamp strings, and cusStep and cid into text, so the
				// controls receive text forms of them.
				final Object addTimeObj = map.get("addtime");
				if (addTimeObj instanceof Date) {
					map.put("addtime", KSUtil.dateToTimestampString((Date)addTimeObj));
				}

				final Object lastChangeObj = map.get("lastChangeTime");
				if (lastChangeObj instanceof Date) {
					map.put("lastChangeTime", KSUtil.dateToTimestampString((Date)lastChangeObj));
				}
				
				
				final Object cusStepObj = map.get("cusStep");
				if(cusStepObj!=null){
					map.put("cusStep", frameUtil.toText(NumberUtils.object2Integer(cusStepObj)));
				}
				
				final Object cid = map.get("cid");
				if(cid!=null){
					map.put("cid", frameUtil.toText(NumberUtils.object2Integer(cid)));
				}

				frameUtil.fillControls(contentComposite, map);

				// 标签的特殊处理
				if (ocf != null && cusTypeTagPanel != null && !cusTypeTagPanel.isDisposed()) {
					// Tag ids come from the cusTypeTag JSON, whose values are the ids:
					// {"5":"5","9":"9"} gives 5 and 9. Without that JSON, the single cusType read
					// at the start of the reload is used. Errors affect only the tag panel and are
					// logged.
					try {
						String cusTypeTag = KSUtil.getString(map.get("cusTypeTag"));
						List<Long> tagIds = new ArrayList<Long>();
						if(KSUtil.isEmpty(cusTypeTag)){
							Long cusLongType = NumberUtils.object2Long(cusType);
							if(cusLongType!=null){
								tagIds.add(cusLongType);
							}
						}else{
							JSONObject idObject=JSONObject.fromObject(cusTypeTag);
							ArrayList<Map.Entry<?, ?>> entrySet=new ArrayList<Map.Entry<?, ?>>(idObject.entrySet());
							for(Map.Entry<?, ?> en:entrySet){
								long ll = NumberUtils.object2long(en.getValue());
								tagIds.add(ll);
							}
						}
						
						cusTypeTagPanel.displayTypes(tagIds,shownRecId);
					} catch (Exception e) {
						PrintInfoUtil.print("设置标签", e);
					}
				}
				
				// The card keeps the customer type it arrived with, and the company combo is then
				// initialised for this card.
				currentCard.setCusType(cusType);
				if (companyCombo != null) {
					frameUtil.initCompanyCombo(companyCombo, workOrderCtrl, currentCard);
				}

				SWTUtil.setTextFocusToLast(getDisplay().getFocusControl());
				
				// Filling the controls fires the deep modify listener. The flag is cleared now and
				// again 100 ms later, so these programmatic changes are not taken as user edits.
				userModified = false;
				getDisplay().timerExec(100, new Runnable() {
					@Override
					public void run() {
						userModified = false;
					}
				});
			}
		} catch (Throwable e) {
			PrintInfoUtil.print("设置名片界面上的数据", e);
		}
	}

	/**
	 * When isDraftSwitch says the user is leaving an edited card, the edits are collected and
	 * stored with CACHE status under the previous visitor's id. If every field is empty, that
	 * entry is removed instead. Otherwise a CACHE entry for the current visitor is dropped, and
	 * entries with other statuses are left alone. Returns the parked draft or null.
	 */
	private Map<String, Object> swapDraft(OcVisitorCardForm form) {
		Map<String, Object> draft = null;
		if(form!=null || currentCard!=null){
			if(isDraftSwitch(form)){
				draft = buildDraft();
				if(draft!=null){
					draft.put(KSKey.CORDSAVE_SAVESTATS, KSKey.CORDSAVE_CACHE);
					shortcutCtrl.putSavingCard(currentCard.getVisitorId(), draft);
				}else{
					shortcutCtrl.removeSavingCard(currentCard.getVisitorId());
				}
			}else{
				if(currentCard!=null){
					Map<String, Object> saving = shortcutCtrl.getSavingCard(currentCard.getVisitorId());
					if(saving!=null && KSKey.CORDSAVE_CACHE.equals(KSUtil.getString(saving.get(KSKey.CORDSAVE_SAVESTATS)))){
						shortcutCtrl.removeSavingCard(currentCard.getVisitorId());
					}
				}
			}
		}
		return draft;
	}
	
	/**
	 * True only when edits were made, a card is loaded, and the new form is null or has a
	 * different visitor id. A null current visitor id is compared as an empty string.
	 */
	private boolean isDraftSwitch(OcVisitorCardForm form){
		//有输入修改，且切换到其他访客或名片为空时，需要转存名片
		if(userModified && currentCard!=null && (form == null || !KSUtil.getString(currentCard.getVisitorId()).equals(form.getVisitorId()))){
			return true;
		}
		
		return false;
	}

	/**
	 * 名片是否保存中的状态检查处理
	 * @param form 
	 * @param recId
	 */
	private boolean showUnsavedTip(OcVisitorCardForm form, Long recId) {
		try {
			// Returns true and shows the strip for a failed save or a cached draft. A null form or
			// record id, a missing entry, or any other status hides the strip and returns false.
			if(form==null|| recId ==null ){
				unsavedTipPanel.setVisible(false);
				return false;
			}
			Map<String, Object> save = getShortcutCtrl().getSavingCard(form.getVisitorId());
			if(save!=null){
				String status = KSUtil.getString(save.get(KSKey.CORDSAVE_SAVESTATS));
				//各保存状态对应的提示
				Map<String, String> pStatusInfo = new HashMap<String, String>();
				pStatusInfo.put(KSKey.CORDSAVE_ERROR, "保存失败,请重新提交保存");
				pStatusInfo.put(KSKey.CORDSAVE_CACHE, "您还未保存信息");
				if (pStatusInfo.containsKey(status)) {
					unsavedTipLabel.setText(pStatusInfo.get(status));
					unsavedTipPanel.setVisible(true);
					return true;
				}
			}
			unsavedTipPanel.setVisible(false);
		} catch (Exception err) {
			PrintInfoUtil.print("名片未保存提醒", err);
		}
		return false;
	}

	/**
	 * 设置按钮状态，显示状态
	 * @param enable
	 */
	private void setActionButtons(boolean enable, String customText){
		// The disabled state keeps the current labels, so the busy text set in saveCard stays
		// until the buttons are enabled and their normal labels restored. cardPanel is toggled
		// with them, which locks the fields while a request runs.
		if(enable){
			if(saveButton != null && !saveButton.isDisposed()){
				saveButton.setBackground(swtResources.getImage(R.widget_buttonCls));
				saveButton.setText(Messages.base_save);
				saveButton.setEnabled(true);
			}
			if(pushButton != null && !pushButton.isDisposed()){
				pushButton.setEnabled(true);
				pushButton.setText(Messages.base_push);        
				pushButton.setBackground(swtResources.getImage(R.widget_buttonCls));
				pushButton.setEnabled(true);
			}
			if(smartFetchButton != null && !smartFetchButton.isDisposed()){
				smartFetchButton.setBackground(swtResources.getImage(R.widget_buttonCls));
				smartFetchButton.setText(Messages.base_smartmsg);
				smartFetchButton.setEnabled(true);
			}
			//允许编辑
			cardPanel.setEnabled(true);
		}else{
			if(saveButton != null && !saveButton.isDisposed() ){
				saveButton.setBackground(swtResources.getImage(R.widget_buttonDisabled));
				saveButton.setEnabled(false);
			}
			if(pushButton != null && !pushButton.isDisposed() ){
				pushButton.setEnabled(false);
				pushButton.setBackground(swtResources.getImage(R.widget_buttonDisabled));
			}
			if(smartFetchButton != null && !smartFetchButton.isDisposed()){
				smartFetchButton.setEnabled(false);
				smartFetchButton.setBackground(swtResources.getImage(R.widget_buttonDisabled));
			}
			//禁止编辑
			cardPanel.setEnabled(false);
		}
	}
	
	
	/**
	 * Label for the single action button, chosen by saveandpush_type. 1 gives the push label; 0
	 * and any other value give the save label.
	 */
	private String getSaveOrPushLabel(){
		int config = myDao.getIntConfigValue("saveandpush_type");
		if (config ==0) {
			//保存按钮
			return Messages.base_save;
		} else if (config==1) {
			//推送按钮
			return Messages.base_push;
		}
		return Messages.base_save;
	}
	
	/**
	 * Busy text, chosen by the same config and with the same fallback as getSaveOrPushLabel.
	 */
	private String getSavingText(){
		int config = myDao.getIntConfigValue("saveandpush_type");
		if (config ==0) {
			//保存按钮
			return "保存中...";
		} else if (config==1) {
			//推送按钮
			return "推送中...";
		}
		return "保存中...";
	}

	/**
	 * 触发保存事件
	 * 
	 * @param isPush
	 * @param extraData
	 * @param extraKey
	 */
	private void saveCard(final boolean isPush, final Map<String, Object> extraData, final String extraKey) {
		// No loaded card means no visitor is selected, so the save stops with a prompt.
		if(currentCard == null){
			//未选择访客
			KSPromptDialog.showErrorShort(contentComposite.getShell(), "请选择访客");
			return;
		}
		// The record id falls back to currentRecId, which is then also written onto the card. -1
		// is rejected as too frequent an action.
		Long firstVisitorId = currentCard.getRecId(); //当前名片的recId
		if (firstVisitorId == null && currentRecId != null) {
			firstVisitorId = currentRecId;
			currentCard.setRecId(currentRecId);
		}
		
		if(firstVisitorId == null){
			//未选择访客
			KSPromptDialog.showErrorShort(contentComposite.getShell(), "请选择访客");				
			return;
		}
		
		if(NumberUtils.isEqualsLong(firstVisitorId, -1L)){
			KSPromptDialog.showErrorShort(contentComposite.getShell(), "请勿频繁操作");		
			return;
		}
		
		
		Integer cardCustomerId = currentCard.getCustomerId();
		if (shortcutCtrl == null) {
			getShortcutCtrl();
		}
		// checkCardPermission decides whether the current customer may save a card owned by
		// cardCustomerId. If not, only an error is shown.
		Integer  currentCustomerId = getShortcutCtrl().getCurrentCustomer().getBaseCustomerId();
		// 检查当前客服是否有权限保存此名片
		if (!shortcutCtrl.checkCardPermission(currentCard, cardCustomerId)) {
			//no privilege
			KSPromptDialog.showErrorShort(contentComposite.getShell(), Messages.card_manageprivile);
		} else {
			// 收集值
			final Map<String, Object> formData = new HashMap<String, Object>();
			// Values are read from the controls. Multi-value lists are joined into single strings
			// before sending.
			frameUtil.collectValues(contentComposite, formData);

			for (String key : formData.keySet()) {
				Object obj = formData.get(key);
				if (obj instanceof Collection) {
					formData.put(key, KSUtil.list2String((List) obj));
				}
			}
			// 插入实体Id
			String visitorId = currentCard.getVisitorId();
			// A missing visitor id is looked up from the record. A record id known for that
			// visitor then replaces currentRecId before it goes into both the form data and the
			// card.
			if(visitorId == null) {
				TdVisitorInfoForm tdForm = getShortcutCtrl().memoryService.getTdVisitorInfo(firstVisitorId);
				if(tdForm != null) {
					visitorId = tdForm.getVisitorId();
				}
			}
			
			// The current customer is the default owner; the customer selector's value below
			// replaces it.
			formData.put("customerId", currentCustomerId);
			formData.put("visitorId" , visitorId); // 访客id
			formData.put("siteId", currentCard.getSiteId());
			formData.put("crmid", currentCard.getCrmid());
			// 插入recId
			Long recId= getShortcutCtrl().memoryService.getRecIdByVisitorId(visitorId);
			
			if(recId!=null){
				currentRecId=recId;
			}
			if (currentRecId != null) {
				formData.put("recId", currentRecId);
				currentCard.setRecId(currentRecId);
			} else {
				formData.put("recId", firstVisitorId);
				currentCard.setRecId(firstVisitorId);
			}

			// If the contact field still shows the masked name, the real name from the card is
			// sent instead.
			String linkman="";
			// 检查联系人
			if (!visitorNameNumberRight && linkmanText.getText().equals(maskedLinkman) && KSUtil.isNotEmpty(currentCard.getLinkman())) {
				linkman=currentCard.getLinkman();
				formData.put("linkman", linkman);
			}else{
				linkman=KSUtil.getString(formData.get("linkman"));
			}
			
			
			// An empty contact name falls back to the visitor's name after confirmation. The name
			// goes through getVisitorCustomerName, is cut at the first hyphen and has the
			// bracketed base_nin text removed, so "abc-123" becomes "abc". With no visitor name at
			// all, the save stops with the not-empty message.
			if (KSUtil.isEmpty(linkman)) {
				String alertMessage=null;
				if(linkmanDisName==null){
					alertMessage = Messages.err_1306;
				}else{
					alertMessage = KSValidateDialog.notEmptyMessage(linkmanDisName);
				}
				
				String visitorName=null;
				TdVisitorInfoForm vif = null;
				
				if (visitorId != null) {
					Long tdRecId = shortcutCtrl.memoryService.getRecIdByVisitorId(visitorId);
					vif = shortcutCtrl.memoryService.getTdVisitorInfo(tdRecId);
				} else {
					vif = shortcutCtrl.memoryService.getTdVisitorInfo(firstVisitorId);
				}
				
				if(vif!=null){
					visitorName=vif.getVisitorName();
				}
				
				visitorName=shortcutCtrl.getVisitorCustomerName(visitorName);
				if (KSUtil.isEmpty(visitorName)) {
					KSPromptDialog.showErrorShort(getShell(), alertMessage);
					return;
				}
				String[] visitorNames = visitorName.split("-");
				if(visitorNames!=null){
					visitorName = visitorNames[0].replace("["+Messages.base_nin+"]", "");
				}
				
				String tipmsg = "";
				if(linkmanDisName==null){
					tipmsg = Messages.err_1306;
				}else{
					tipmsg=KSUtil.getPromptingString(Messages.card_evaluate, linkmanDisName, visitorName);
				}
				
				KSConfirmDialog ksdialog = new KSConfirmDialog(getShell(), tipmsg);
				ksdialog.open();
				if (!ksdialog.isConfirmed()) {
					return;
				}
				formData.put("linkman", KSUtil.getString(visitorName));
			}

			// 处理标签的客户类型
			if (cusTypeTagPanel != null && !cusTypeTagPanel.isDisposed()) {
				//判断类型选择:
				List<Long> ids=cusTypeTagPanel.getSelectedTypeIds();
				// Selected tags become the JSON map stored as cusTypeTag, with each id mapped to
				// itself: ids 5 and 9 give {"5":"5","9":"9"}. cusType is set to the panel's first
				// type id.
				if(ids.size()>0){
					Integer tagId=cusTypeTagPanel.getFirstTypeId();
					formData.put("cusType",  KSUtil.getInteger(tagId));
					StringBuffer sbjson=new StringBuffer();
					sbjson.append("{");
					for(Long id:ids){
						if(sbjson.length()>1){
							sbjson.append(",");
						}
						sbjson.append("\"").append(id).append("\":").append("\"").append(id).append("\"");
					}
					sbjson.append("}");
					formData.put("cusTypeTag", sbjson.toString());
				}
			}

			// The mobile view flag decides for all four contact fields. When the number is not
			// viewable and the card belongs to someone else, the card's stored values are sent, so
			// text typed on screen does not replace them. In every other case, edited values from
			// the text boxes are used.
			boolean hasMobile = NumberUtils.object2boolean(shortcutCtrl.getMaskedContact(currentCard, "mobile",true)[1]);
			if(!hasMobile ){
				
				//名片的作者和当前客服 ID相等时，取界面上填写的联系方式
				if(NumberUtils.isEqualsInt(currentCard.getCustomerId(),currentCustomerId)){
					fillUnmaskedContacts(formData);
				}else{
					//名片的作者和当前客服ID不相等，补全的也不能填上去
					formData.put("mobile", currentCard.getMobile());
					formData.put("phone",  currentCard.getPhone());
					formData.put("qq", currentCard.getQq());
					formData.put("msn", currentCard.getMsn());
				}
			}else {
				fillUnmaskedContacts(formData);
			}
			// The company name is the trimmed text. cid is sent only while an item is selected, so
			// typing a name without choosing one clears the link.
			if (companyCombo != null) {
				formData.put("compName", companyCombo.getTextField().getText().trim());
				if (companyCombo.getSelectedItem() == null) {
					formData.put("cid", null);
				}else{
					formData.put("cid", KSUtil.Object2Long(formData.get("cid")));
				}
			}
			// The selector's chosen customer id overrides the default owner set above.
			String customer = KSUtil.getString(SWTUtil.getComboValue(customerCombo));
			if (customer != null) {
				formData.put("customerId", customer);
			}
			
			// Each required field must be non-null and non-empty. For extra-form fields with
			// sub-options, the value must also contain one of the sub-option values as a
			// substring; "2,5" passes with options "5" and "7". A failing field shows an error
			// tip, takes focus and stops the save. The customer-type name is shown as the card tag
			// label.
			if (requiredFieldMap.size() > 0) {
				for (Map.Entry<String, CardRequiredFrom> entry : requiredFieldMap.entrySet()) {
					Object obj = formData.get(entry.getKey());
					
					CardRequiredFrom csf = entry.getValue();
					
					if (columnSubForms != null) {
						if (obj != null && NumberUtils.object2boolean(csf.getIfExtraForm())) {
							//默认不符合 判断字段是是否有数据
							boolean isExtra=true;
							//该字段是否配置了子选项
							boolean isHaveExtraVal=false;
							for (McVisitorCardColumnSubForm subForm : columnSubForms) {
								if (subForm.getColId().equals(csf.getColId())) {
									isHaveExtraVal=true;
									//值中包含任一子选项即视为已填写
									if(obj.toString().contains(subForm.getSubValue())){
										isExtra=false;
										break;
									}
								}
							}
							
							if(isExtra && isHaveExtraVal){
								obj=null;
							}
							
						}
					}
					
					if (obj == null || "".equals(obj)) {
						String dispName=csf.getDisName();
						if("客户类型".equals(dispName)){
							dispName="名片标签";
						}
						
						SWTUtil.show3SecondErrorTip(cardPanel, KSValidateDialog.notEmptyMessage(dispName));
						csf.getControl().forceFocus();
						return;
					}
				}
			}
			
			// The busy text is set before the buttons are disabled, and disabling keeps it.
			// userModified is cleared because the screen now matches what is being saved.
			if(!isPush && saveButton!=null){
				saveButton.setText("保存中...");
			} else {
				pushButton.setText("推送中...");
			}
			setActionButtons(false, "");
			formData.put("channelType",currentCard.getChannelType()) ;
			userModified=false;
			// The controller saves the data. On success a push follows when one was requested,
			// using the shown record id and the extra data and key passed in. Push results reach
			// the widgets through asyncExec on the UI thread.
			shortcutCtrl.saveVisitorCard(this, null, formData,currentCard.getRecId(), new KsCommCommandImpl((Shell)contentComposite.getShell()) {
				@Override
				public void onSuccess(final Object result) {
					userModified=false;
					if (KSUtil.Object2Long(formData.get("cid")) != null) {
					}
					
					if (isPush) {
						getShortcutCtrl().pushCardData(getShell(), "kaapi_handpushhis", shownRecId,extraData,extraKey, new KsCommCommandImpl(getShell()) {	
							@Override
							public void onSuccess(final Object hintText) {
								//目前只有用合并 需要特殊处理
								boolean isMcmanagerbuhui = getShortcutCtrl().memoryService.hasIncrementService(IncrementServices.AF_YONGHEUSERID.name());
								// With the yonghe service, a hint text returned by the push is
								// shown as the tip message instead of the standard success text.
								if(hintText!=null && isMcmanagerbuhui){
									Display.getDefault().asyncExec(new Runnable() {
										public void run() {
											showCardTip(result, isPush,KSUtil.getString(hintText), 4);
											resetActionButtons();
										}
									});
								}else{
									Display.getDefault().asyncExec(new Runnable() {
										public void run() {
											showSaveResult(result, isPush);
											resetActionButtons();
										}
									});
								}
							}
							@Override
							public void doException(Throwable e) {
								super.doException(e);
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										resetActionButtons();
									}
								});
							}
						});
					} else {
						showSaveResult(result, isPush);
						resetActionButtons();
					}
				}
				@Override
				public void handleError(Throwable e, Object paramT) {
					// A null paramT means no record is attached. Only the error whose message is
					// "1301" is then shown, as a card tip. Otherwise paramT is the record whose
					// save failed.
					resetActionButtons();
					try{
						if (paramT==null) {
							String msg=e.getMessage();
							if (msg!=null&&msg.equals(String.valueOf(1301))) {
								String infosg = KSPromptDialog.resolveErrorMessage(e);
								showCardTip(currentCard.getRecId(), isPush,infosg, 4);
							}
							return;
						}

						
						String linkman=KSUtil.getString(formData.get("linkman"));
						Long paramRecId=NumberUtils.object2Long(paramT);
						
						//当前就选中表单
						if(NumberUtils.isEqualsLong(paramRecId, shownRecId)){
							// If the failed record is on screen, a plain error appears. Otherwise
							// the user is asked whether to switch to that visitor, through the
							// recent contact list for a KLastItem or by record id otherwise. A
							// generic network error appears when the dialog list does not know the
							// record.
							String msg=KSUtil.getPromptingString("【{0}】的名片信息保存失败，请确认您当前的网络状态，重新提交保存", linkman);
							KSPromptDialog.showErrorShort(getShell(),msg);
						}else{
							KSVerShell ksshell=(KSVerShell) getShell();
							KSDialogList ksDialogList = ksshell.getKsDialogList();
							String msg=KSUtil.getPromptingString("【{0}】的名片信息保存失败，请确认您当前的网络状态，是否切换至对应访客重新提交保存？", linkman);
							if(ksDialogList!=null){
								Object obj1 = ksDialogList.getVisitorData(paramRecId);
								if (obj1 instanceof KLastItem) {
									KLastItem lastItem=(KLastItem)obj1;
									KSRecentContact recentContact = ksDialogList.getRecentContact();
									//需要切换走了提醒:
									KSConfirmDialog ksdialog = new KSConfirmDialog(ksshell,msg);
									ksdialog.open();
									if(ksdialog.isConfirmed()){
										recentContact.onItemSelected(lastItem);
									}
								} else if (obj1 != null) {
									KSConfirmDialog ksdialog = new KSConfirmDialog(ksshell,msg);
									ksdialog.open();
									if(ksdialog.isConfirmed()){
										ksDialogList.selectVisitorById(paramRecId);
									}
								}else{
									KSPromptDialog.showErrorShort(getShell(),"名片提交保存失败，请确认您当前的网络状态");
								}
							}
						}
					} catch (Exception err) {
						PrintInfoUtil.print("doException 保存名片的错误处理",err);
						super.doException(e);
					}

				}
			});

		}
	}

	/**
	 * 填写未脱敏的号码功能
	 * @param formData
	 */
	private void fillUnmaskedContacts(Map<String, Object> formData) {
		// A field left as displayed, or still containing "****", sends the stored real value
		// instead of its text. Anything else typed is sent as is. For example, "138****" left
		// unchanged sends currentCard.getMobile(), while a newly typed "13900000000" is sent.
		// Fields that were not built are left out.
		if(mobileText != null){
			String newNumber = mobileText.getText().trim();
			if ( newNumber.equals(originalMobile) || newNumber.contains("****")) {
				formData.put("mobile", currentCard.getMobile());
			} else {
				formData.put("mobile", newNumber);
			}
		}
		if(phoneText != null){
			String newNumber = phoneText.getText().trim();
			if (newNumber.equals(originalPhone) || newNumber.contains("****")) {
				formData.put("phone", currentCard.getPhone());
			}else {
				formData.put("phone", newNumber);
			}
		}
		if(qqText != null){
			String newNumber = qqText.getText().trim();
            
            if (newNumber.equals(originalQq) || newNumber.contains("****")) {
                formData.put("qq", currentCard.getQq());
            }else {
                formData.put("qq", newNumber);
            }
		}
		if(msnText != null){
			String newNumber = msnText.getText().trim();
            
            if (newNumber.equals(originalMsn) || newNumber.contains("****")) {
                formData.put("msn", currentCard.getMsn());
            }else {
                formData.put("msn", newNumber);
            }
		}
	}				

	/**
	 * Collects the screen including customerId. customerId and visitorId are removed before the
	 * emptiness check, so ids alone never make a draft; at least one non-empty field is needed. A
	 * kept draft gets back the customer id, or the current customer if none, and the previous
	 * visitor's id from currentCard.
	 */
	private Map<String, Object> buildDraft() {
		Map<String, Object> formData = collectFormData(false);
		// 处理多值类型
		for (String key : formData.keySet()) {
			Object obj = formData.get(key);
			if (obj instanceof Collection) {
				formData.put(key, KSUtil.list2String((List) obj));
			}
		}
		boolean isHaveDraft=false;
		Object custId = formData.remove("customerId");
		formData.remove("visitorId");
		//判断是不是都是空 没有不保存
		for(Map.Entry<String, Object> d:formData.entrySet()){
			if(KSUtil.isNotEmpty(KSUtil.getString(d.getValue()) )){
				isHaveDraft=true;
				break;
			}
		}
		
		//有值才转存:
		if(isHaveDraft){
			if(custId!=null){
				formData.put("customerId", custId);
			}else{
				formData.put("customerId", getShortcutCtrl().getCurrentCustomer().getBaseCustomerId());
			}
			formData.put("visitorId", currentCard.getVisitorId());
			return formData;
		}
		return null;
	}

	/**
	 * Enables all action buttons and the card again with their normal labels; the save and push
	 * callbacks in saveCard call it on every outcome.
	 */
	protected void resetActionButtons() {
		setActionButtons(true, "");
	}

	/**
	 * Shows the save or the push success text for the given result.
	 */
	private void showSaveResult(Object result, boolean isPush) {
		String saveOKMsg = "保存成功";
		if (isPush) {
			saveOKMsg = "推送成功";
		}
		showCardTip(result, isPush, saveOKMsg, 0);
	}

	
	/**
	 * 显示保存结果
	 * @param result
	 * @param isPush
	 * @param message
	 */
	private  void showCardTip(Object result, boolean isPush,String message,int qty){

		// The result may be a card form or a bare record id. A tip appears only for the record on
		// screen, placed 30 pixels from the top of this panel and 30 pixels high. currentRecId is
		// then cleared, so the next setCardData reloads this record's data.
		Long recId=null;
		if(result instanceof OcVisitorCardForm){
			OcVisitorCardForm targetForm=(OcVisitorCardForm)result;
			recId = targetForm.getRecId();
		}else{
			recId=NumberUtils.object2Long(result);
		}
		
		//结果属于当前显示的访客时才提示
		if(NumberUtils.isEqualsLong(recId, shownRecId)){
			int distance = 30;
			autoTip = new KSCardAutoTip(getShell());
			Rectangle bounds = getBounds();
			bounds.y = distance;
			bounds.height = distance;
			autoTip.show(this, message, bounds,qty ,true);
			currentRecId = null;
			
		}
	}
	
	/**
	 * Returns an empty map when no card is loaded. Contact fields are taken raw from their text
	 * boxes, so they may hold masked text. setCardData passes true to drop customerId before
	 * comparing with the new card; buildDraft passes false to keep it.
	 */
	public Map<String, Object> collectFormData(boolean clearCustomerId) {
		Map<String, Object> formData = new HashMap<String, Object>();
		if (currentCard == null) {
			return formData;
		}
		frameUtil.collectValues(contentComposite, formData);
		// 插入访客Id
		formData.put("visitorId", currentCard.getVisitorId());
		//标签
		if (cusTypeTagPanel != null && !cusTypeTagPanel.isDisposed()) {
			List<Long> ids = cusTypeTagPanel.getSelectedTypeIds();
			if (ids.size() > 0) {
				Integer tagId = cusTypeTagPanel.getFirstTypeId();
				formData.put("cusType", KSUtil.getInteger(tagId));
				StringBuffer sbjson = new StringBuffer();
				sbjson.append("{");
				for (Long id : ids) {
					if (sbjson.length() > 1) {
						sbjson.append(",");
					}
					sbjson.append("\"").append(id).append("\":").append(
							"\"").append(id).append("\"");
				}
				sbjson.append("}");
				formData.put("cusTypeTag", sbjson.toString());
			}
		}
		// 联系方式取文本框中的内容
		if(mobileText != null && !mobileText.isDisposed()){
			formData.put("mobile", mobileText.getText().trim());
		}

		if(phoneText != null && !phoneText.isDisposed()){
			formData.put("phone", phoneText.getText().trim());
		}
		if(qqText != null && !qqText.isDisposed()){
			formData.put("qq", qqText.getText().trim());
		}
		if(msnText != null && !msnText.isDisposed()){
			formData.put("msn", msnText.getText().trim());
		}
		if(clearCustomerId){
			formData.remove("customerId");
		}
		return formData;
	}
	
	// 设置皮肤背景色
	public void applySkin() {
		// Only the background colour is set from the current skin.
		Image image = null;
		setBackground(swtResources.getSkinColor(SKINR.shColor_aclbge));
	}

	@Override
	public void refreshSkin() {

	}

	@Override
	public void initData() {

	}
	
	/**
	 * Fetched from MainCtrl on first use and cached. Some callbacks read shortcutCtrl directly,
	 * relying on an earlier call to have filled it.
	 */
	public ShortcutCtrl getShortcutCtrl() {
		if (shortcutCtrl == null) {
			shortcutCtrl = MainCtrl.getInstance().getShortcutCtrl();
		}
		return shortcutCtrl;
	}


	/**
	 * 创建一个标题文本控件-多行文本显示
	 * 
	 * @param parent
	 *            父容器
	 * @param text
	 *            文本
	 * @return 标题文本
	 */
	private StyledText createTitleText(Composite parent, String text) {
		// Titles are disabled styled text, so they cannot be edited. They are fixed at
		// textWidthHint pixels wide, with 3-pixel line spacing and the standard small font.
		StyledText label = projectGuiUtil.createStyledText(parent, 131146);
		label.setText(text);
		final GridData gridData = new GridData(768, 128, true, false);
		gridData.widthHint =textWidthHint;
		label.setLayoutData(gridData);
		label.setLineSpacing(3);
		label.setEnabled(false);
		label.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
		return label;
	}
	
	/**
	 * Always returns false; the card is saved through saveCard instead.
	 */
	@Override
	public boolean saveOrUpate() {
		return false;
	}

	public Long getCurrentRecId() {
		return currentRecId;
	}

	public void setCurrentRecId(Long currentRecId) {
		this.currentRecId = currentRecId;
	}
	
	/**
	 * Sets userModified on any modify event from c or its descendants. buildFields calls it on the
	 * content area only after every field exists.
	 */
	public void watchModify(Control c){
		SWTUtil.addDeepChildrenModifyListener(c, new KsCommCommand() {
			@Override
			public void doException(Throwable e) {				
			}
			
			@Override
			public void doCallback(Object resultData) {
				userModified = true;
			}
		});
	}


	public Long getShownRecId() {
		return shownRecId;
	}

	/**
	 * Closes the last save tip if it is still open.
	 */
	public void  closeTip(){
		if(autoTip!=null && !autoTip.isDisposed()){
			autoTip.close();
		}
	}

	public void setShownRecId(Long shownRecId) {
		this.shownRecId = shownRecId;
	}

	/**
	 * Lets callers mark or clear pending edits, which decides whether swapDraft parks a draft when
	 * the next visitor is shown.
	 */
	public void setUserModified(boolean userModified) {
		this.userModified = userModified;
	}
	
	/**
	 * 标签面板创建完成之后
	 */
	public void afterTagPanelCreated(){} 

}
