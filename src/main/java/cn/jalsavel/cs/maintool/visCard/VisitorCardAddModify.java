/*
 * Builds an SWT window for adding or editing a visitor card and saves the result through the
 * SaveCardBaseCtrl it is given. createBody lays out a header and a sash: the left side is a form
 * generated from column definitions held in local memory, and the right side holds tabs for
 * appointment and contact records. The right side appears only when the persisted "c_vc_ri" flag
 * and modifiable are both true, and a header icon toggles it. The tabs build their panels on first
 * selection and requery their data on every selection. loadCardValues fills the form from the card
 * and masks private contact fields, and saveCard collects, repairs and validates the values, saves
 * them, and can push the card afterwards.
 */
package cn.jalsavel.cs.maintool.visCard;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.SaveCardBaseCtrl;
import cn.jalsavel.cs.controller.maintool.WorkOrderCtrl;
import cn.jalsavel.cs.maintool.history.RealtionEdite;
import cn.jalsavel.cs.maintool.history.RealtionTable;
import cn.jalsavel.cs.maintool.orderdalmedico.OrderDalMedicoTable;
import cn.jalsavel.cs.maintool.orderdalmedico.OrderEdite;
import cn.jalsavel.cs.statistics.FreePhoneShell;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalDBPushStatusImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.KSApi;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.from.CardRequiredFrom;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.CSashForm;
import cn.jalsavel.frame.widgets.KSCardAutoTip;
import cn.jalsavel.frame.widgets.KSCheckCombo;
import cn.jalsavel.frame.widgets.KSComboItem;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSRawCombo;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.crm.CrmContactForm;
import cn.jalsavel.web.form.job.JobCompanyInfoForm;
import cn.jalsavel.web.form.ksapi.KSApiPushStatusForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;
import cn.jalsavel.web.form.onlinecs.OcAppointRecordForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.query.OcAppointRecordQueryForm;
import cn.jalsavel.web.form.query.OcContactQueryForm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.collections.BeanMap;
import org.apache.commons.lang.BooleanUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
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

public class VisitorCardAddModify extends KSFrame2015 implements ResourceUiInterface {

	/**
	 * Controller behind every query, save, delete, push and contact-masking call in this window.
	 */
	private SaveCardBaseCtrl saveCtrl;
	/**
	 * Card being shown. A null card or one with an empty linkman means a new card: it gets the
	 * "add" title, and loadCardValues skips filling the form. saveCard reads it without a null
	 * check, so saving needs a non-null card.
	 */
	private OcVisitorCardForm visitorCardForm;
	/**
	 * When non-null, saveCard uses this in place of the card's own recId and copies it onto the
	 * card. New appointments, canSendCard and the local push-status record also use it.
	 */
	private Long recId;
	/**
	 * Together with sideBarOpen, decides whether the side area is shown, whether appointment lists
	 * load, and whether a save closes the window or only shows a tip.
	 */
	private boolean modifiable;

	//联系人显示名称
	private String linkmanDisName;

	//用于预填联系人名称的关键字
	private String keyword;

	//名片面板
	private Composite cardPanel;

	//推送功能是否开启
	private boolean pushEnabled;
	/**
	 * When set, a push after save uses type "kaapi_handpushleave" with this id. A card with no
	 * customer is then saved with addType 2.
	 */
	private Long pushLeaveId;
	/**
	 * Set by the push-tool constructor. It shows the push button, and it stops the local
	 * push-status record from being written after a push.
	 */
	private boolean fromPush;

	/**
	 * Stands in for the cusType combo. saveCard turns its selection into the cusType and
	 * cusTypeTag parameters.
	 */
	private VisitorTagPanel tagPanel;

	//名片窗体右侧面板是否展开
	private boolean sideBarOpen;

	//本地存储器
	private LocalMemoryService localMemory;

	//窗体高度
	private int panelHeight;

	/**
	 * Shows one tab container at a time. refreshTabContent sets its topControl to the selected
	 * tab's container.
	 */
	private StackLayout stackLayout;

	//堆栈容器
	private Composite stackContainer;

	//联系记录标签
	private CLabel followupTab;

	//预约/医疗标签
	private CLabel orderTab;

	//当前选中的标签
	private CLabel selectedTab;

	//联系记录 列表
	private RealtionTable contactTable;

	//预约/医疗 列表
	private OrderDalMedicoTable orderTable;

	//名片表单容器
	private Composite formContainer;

	//服务商下拉框
	private Combo customerCombo;

	//保存按钮
	private CLabel saveButton;

	//推送按钮
	private CLabel pushButton;

	//是否允许推送
	private boolean pushAllowed;

	//必填字段映射
	private Map<String, CardRequiredFrom> requiredFields = new HashMap<String, CardRequiredFrom>();

	private int formIndex;

	public void setModifiable(boolean modifiable) {
		this.modifiable = modifiable;
	}

	//滚动面板
	private KSScrollComposite scrollPanel;

	//预约编辑窗口
	private OrderEdite orderEditor;

	//联系记录编辑窗口
	private RealtionEdite contactEditor;

	//复选框字段集合
	private List<String> multiSelectColumns = new ArrayList<>();

	/**
	 * The contact Text fields are captured in createColumnControl only for type-0 columns with
	 * these names. They stay null when the column is not displayed, and every user checks them for
	 * null.
	 */
	private Text mobileText;
	private Text phoneText;
	private Text linkmanText;

	//工单功能是否启用
	private boolean jobSheetEnabled;
	/**
	 * Created on first use by whichever company-combo handler or loadCardValues needs it first,
	 * then shared.
	 */
	private WorkOrderCtrl workOrderCtrl;
	/**
	 * Exists only when job sheets are enabled and the compName column is a text column. saveCard
	 * reads its text and selection directly.
	 */
	private KSRawCombo companyCombo;
	private Text qqText;
	private Text msnText;

	/**
	 * Width hint given to every field prompt, so the prompt column lines up.
	 */
	private int labelWidth = 80;

	/**
	 * Cached on first loadCardValues. When false, the linkman is shown through
	 * getVisitorCustomerName, and saveCard keeps the stored linkman unless the user changed the
	 * shown text.
	 */
	private Boolean visitorNameNumber;
	/**
	 * Display form of the linkman as loaded. saveCard compares the current text against it to tell
	 * whether the user edited the name.
	 */
	private String originalLinkman = "";
	/**
	 * This flag and canManageOthers are Boolean so that null can mean "not read yet".
	 * loadCardValues fills both once.
	 */
	private Boolean cardDefNameEnabled;
	private Boolean canManageOthers;
	private String originalMobile;
	private String originalPhone;
	/**
	 * The stored QQ and MSN values hold the possibly masked text shown at load.
	 * collectContactFields keeps the card's real value when the field still equals this text.
	 */
	private String originalQq;
	private String originalMsn;

	//浅提示
	private KSCardAutoTip autoTip;

	/**
	 * One shared instance, created lazily by getEnterKeyListener and attached to every Text and
	 * Combo.
	 */
	protected KeyListener keyListener;

	/**
	 * Read-only variant: modifiable is false and no push options are set. As in the other
	 * constructors, a null card or an empty linkman gives the "add" title, otherwise "update".
	 */
	public VisitorCardAddModify(Shell parentShell, SaveCardBaseCtrl saveCtrl, OcVisitorCardForm ocVisitorCardForm, Long recId, String keyword) {
		super(parentShell, SWT.NONE);
		this.saveCtrl = saveCtrl;
		this.visitorCardForm = ocVisitorCardForm;
		this.recId = recId;
		this.keyword = keyword;
		this.modifiable = false;
		this.titleCentered = true;
		if (ocVisitorCardForm == null || KSUtil.isEmpty(ocVisitorCardForm.getLinkman())) {
			this.initWindow(Messages.card_add);
		} else {
			this.initWindow(Messages.card_update);
		}
	}

	/**
	 * Push-capable variant. usePushStyle allows the push button to show, and pushLeaveId switches
	 * pushes to the leave type.
	 */
	public VisitorCardAddModify(Shell parentShell, SaveCardBaseCtrl saveCtrl, OcVisitorCardForm ocVisitorCardForm, Long recId, String keyword, boolean usePushStyle, Long pushLeaveId) {
		super(parentShell, SWT.NONE);
		this.saveCtrl = saveCtrl;
		this.visitorCardForm = ocVisitorCardForm;
		this.recId = recId;
		this.keyword = keyword;
		this.pushLeaveId = pushLeaveId;
		this.modifiable = false;
		this.titleCentered = true;
		this.pushEnabled = usePushStyle;
		if (ocVisitorCardForm == null || KSUtil.isEmpty(ocVisitorCardForm.getLinkman())) {
			this.initWindow(Messages.card_add);
		} else {
			this.initWindow(Messages.card_update);
		}
	}

	/**
	 * Variant used with an explicit editable flag. fromPushTool shows the push button and skips
	 * the local push-status record.
	 */
	public VisitorCardAddModify(Shell parentShell, SaveCardBaseCtrl saveCtrl, OcVisitorCardForm ocVisitorCardForm, Long recId, boolean editable, String keyword, boolean fromPushTool) {
		super(parentShell, SWT.NONE);
		this.saveCtrl = saveCtrl;
		this.visitorCardForm = ocVisitorCardForm;
		this.recId = recId;
		this.modifiable = editable;
		this.keyword = keyword;
		this.fromPush = fromPushTool;
		this.titleCentered = true;
		if (ocVisitorCardForm == null || KSUtil.isEmpty(ocVisitorCardForm.getLinkman())) {
			this.initWindow(Messages.card_add);
		} else {
			this.initWindow(Messages.card_update);
		}
	}

	/**
	 * Writes the current side-area flag to the debug log.
	 */
	public void logIconState(Shell shell) {
		PrintInfoUtil.print("========iconShow:" + sideBarOpen);
	}

	/**
	 * Builds the whole window body, sizes the window to match the side-area state, and finally
	 * loads the card values into the form.
	 */
	@Override
	public void createBody(final Composite parent) {
		GridData gd = null;

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 30;
		bodyCanvas.setLayoutData(gd);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		// Persisted across windows. The toggle icon writes it back under the same key every time
		// it is clicked.
		sideBarOpen = myDao.getBooleanConfigValue("c_vc_ri");
		localMemory = LocalSourceCtrl.getInstance().getMemoryService();
		PrintInfoUtil.print("========iconShow:" + sideBarOpen);
		// Job-sheet support comes from isVisitorBlocked on the AF_JOBSHEET service. It controls
		// the company combo and the customer-combo permission.
		jobSheetEnabled = localMemory.isVisitorBlocked(IncrementServices.AF_JOBSHEET.name());

		Composite displayPanel = new Composite(parent, SWT.NONE);
		gd = new GridData(GridData.FILL_BOTH);
		// A fixed width of 420 is used whenever the side area will not be shown, so the window
		// fits the card form alone.
		if (!sideBarOpen || !modifiable) {
			gd.widthHint = 420;
		}
		displayPanel.setLayoutData(gd);
		displayPanel.setLayout(frameUtil.createGridLayout(1));
		displayPanel.setBackground(swtResources.getColor(R.color_white));
		displayPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		Composite header = new Composite(displayPanel, SWT.NONE);
		final Image titleImage = swtResources.getImage(R.history_hTitle2);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = titleImage.getBounds().height;
		header.setLayoutData(gd);
		header.setBackgroundImage(titleImage);
		header.setBackgroundMode(SWT.INHERIT_FORCE);

		GridLayout gl = new GridLayout(2, false);
		gl.marginLeft = 15;
		header.setLayout(gl);

		//联系人，联系小记
		boolean hasVisitorPri = localMemory.isVisitorOnline(Privileges.RE_OCAPPOINTRECORD_QUERY.name()) && localMemory.isVisitorBlocked(IncrementServices.AF_OC_MEDICALAPPOINT.name());
		String infoTitle;
		if (hasVisitorPri) {
			infoTitle = Messages.card_visitortitle;
		} else {
			infoTitle = Messages.card_contactrecord;
		}
		CLabel promptLabel = projectGuiUtil.createCLabel(header, Messages.base_prompt + "：" + infoTitle, R.base_promptGif);

		Label iconLabel = projectGuiUtil.createLabelLink(header, null);
		// The toggle icon gets layout, image and click handling only when modifiable. Otherwise it
		// stays an empty label and the side area can never open.
		if (modifiable) {
			iconLabel.setLayoutData(new GridData(GridData.END, GridData.FILL, true, false));
			if (sideBarOpen && modifiable) {
				iconLabel.setImage(swtResources.getImage(R.insideBar_hleft));
			} else {
				iconLabel.setImage(swtResources.getImage(R.insideBar_hright));
			}
		}

		CSashForm sashForm = new CSashForm(displayPanel, SWT.HORIZONTAL);
		gd = new GridData(GridData.FILL_BOTH);
		sashForm.setLayoutData(gd);
		sashForm.setBackground(swtResources.getColor(R.color_blue6c));

		cardPanel = new Composite(sashForm, SWT.NONE);
		gd = new GridData(GridData.FILL_VERTICAL);
		gd.widthHint = 310;
		cardPanel.setLayoutData(gd);
		cardPanel.setLayout(frameUtil.createGridLayout(1));
		cardPanel.setBackground(swtResources.getColor(R.color_white));

		// A failure while building the form is logged rather than thrown, so the rest of the body
		// is still built.
		try {
			buildCardForm(cardPanel);
		} catch (Exception ex) {
			PrintInfoUtil.print("名片显示", ex);
		}

		Composite visualArea = new Composite(sashForm, SWT.NONE);
		visualArea.setLayout(frameUtil.createGridLayout(1));
		buildTabBar(visualArea);

		sashForm.setSashWidth(1);
		// The left sash child is fixed at 300 pixels, and -1 leaves the rest to the tab area.
		sashForm.setFixedSizes(new int[] { 300, -1 });

		addTwoButtons(parent, null, null);

		// This must run after the card form and tab bar exist, because it walks the control tree
		// once and only reaches controls present at this point.
		attachKeyListeners(parent);

		if (modifiable) {
			iconLabel.addMouseListener(new MouseClickListener() {
				@Override
				public void mouseClick(MouseEvent e) {
					Widget wid = e.widget;

					// Collapsing the side area. The height is the form's preferred size mapped
					// into window coordinates, plus the title image height plus 39, capped at 600.
					// For example, a mapped y of 400 and a 30-pixel title give 469, so the window
					// becomes 420 by 474. A result under 40 falls back to 650.
					if (sideBarOpen) {
						sashForm.setMaximizedControl(cardPanel);

						final Point topPt = formContainer.computeSize(-1, -1);
						Point mappedPt = Display.getDefault().map(formContainer, VisitorCardAddModify.this, topPt);
						int mappedHeight = mappedPt.y + titleImage.getBounds().height + 1 + 38;
						if (mappedHeight > 600) {
							mappedHeight = 600;
						}

						GridData layoutData = (GridData) displayPanel.getLayoutData();
						layoutData.heightHint = mappedHeight;
						// The same GridData object now belongs to both displayPanel and
						// formContainer, so they share one height hint.
						formContainer.setLayoutData(layoutData);

						panelHeight = mappedHeight + 5;
						if (panelHeight < 40) {
							panelHeight = 650;
						}
						setSize(420, panelHeight);
						frameUtil.centerShell(VisitorCardAddModify.this);
						sideBarOpen = false;
						myDao.updateConfigValue("c_vc_ri", sideBarOpen + "");
						((Label) wid).setImage(swtResources.getImage(R.insideBar_hright));
						if (autoTip != null && !autoTip.isDisposed()) {
							autoTip.close();
						}
					} else {
						sashForm.setMaximizedControl(null);
						setSize(900, 650);
						frameUtil.centerShell(VisitorCardAddModify.this);
						sideBarOpen = true;
						myDao.updateConfigValue("c_vc_ri", sideBarOpen + "");
						((Label) wid).setImage(swtResources.getImage(R.insideBar_hleft));

						frameUtil.centerShell(getParentShell());
						if (followupTab == selectedTab) {
							loadContactHistory();
						} else if (orderTab == selectedTab) {
							if (sideBarOpen && modifiable) {
								loadAppointments();
							}
						}
					}

					//刷新
					bodyCanvas.redraw();
					Display.getDefault().timerExec(100, new Runnable() {
						@Override
						public void run() {
							bodyCanvas.redraw();
						}
					});
					Display.getDefault().timerExec(100, new Runnable() {
						@Override
						public void run() {
							bodyCanvas.redraw();
						}
					});
				}
			});
		}

		displayPanel.pack();
		// The initial sizing repeats the toggle logic, but here it adds 40 instead of 5 and has no
		// 600 cap. A mapped y of 400 with a 30-pixel title gives 469 and a window of 420 by 509.
		if (sideBarOpen && modifiable) {
			setSize(900, 650);
		} else {
			final Point topPt = formContainer.computeSize(-1, -1);
			Point mappedPt = Display.getDefault().map(formContainer, VisitorCardAddModify.this, topPt);
			int mappedHeight = mappedPt.y + titleImage.getBounds().height + 1 + 38;
			GridData layoutData = (GridData) displayPanel.getLayoutData();
			layoutData.heightHint = mappedHeight;
			formContainer.setLayoutData(layoutData);
			panelHeight = mappedHeight + 40;
			sashForm.setMaximizedControl(cardPanel);
			setSize(420, mappedHeight + 40);
		}

		// Runs last because it writes into the Text fields and combos that buildCardForm created.
		loadCardValues();
	}

	/**
	 * Creates the tab strip and the stack container beneath it. When the appointment tab exists it
	 * is created and selected first, so its panel is built immediately. Otherwise the contact tab
	 * is selected.
	 */
	private void buildTabBar(final Composite parent) {
		Composite tabBar;
		Image barBg;
		GridLayout gl;
		GridData gd;

		stackLayout = new StackLayout();

		tabBar = new Composite(parent, SWT.NONE);
		barBg = swtResources.getImage(R.code_card);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = barBg.getBounds().height;
		tabBar.setLayoutData(gd);
		tabBar.setBackgroundImage(barBg);
		tabBar.setBackgroundMode(SWT.INHERIT_FORCE);

		gl = frameUtil.createGridLayout(2);
		gl.marginLeft = 15;
		gl.horizontalSpacing = 10;
		tabBar.setLayout(gl);

		final Composite contentPanel = new Composite(parent, SWT.NONE);
		contentPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		contentPanel.setLayout(frameUtil.createGridLayout(2));
		contentPanel.setBackground(swtResources.getColor(R.color_white));

		stackContainer = new Composite(contentPanel, SWT.NONE);
		stackContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		stackContainer.setLayout(stackLayout);

		boolean hasVisitorPri = localMemory.isVisitorOnline(Privileges.RE_OCAPPOINTRECORD_QUERY.name()) && localMemory.isVisitorBlocked(IncrementServices.AF_OC_MEDICALAPPOINT.name());
		if (hasVisitorPri) {
			orderTab = createTabLabel(tabBar, Messages.history_order, stackContainer);
			// This runs before followupTab exists. That is harmless, because refreshTabContent
			// only compares the selected tab by identity.
			selectTab(orderTab);
		}
		followupTab = createTabLabel(tabBar, Messages.fu_followup, stackContainer);
		followupTab.setForeground(swtResources.getColor(R.color_white));
		if (!hasVisitorPri) {
			selectTab(followupTab);
		}
	}

	/**
	 * Makes a tab label sized and clipped to the button image, and stores a new empty container
	 * under KS.NAME. refreshTabContent reads that container back and fills it the first time the
	 * tab is shown.
	 */
	private CLabel createTabLabel(final Composite parent, final String labelText, Composite linkedPanel) {
		final CLabel tabLabel = projectGuiUtil.createCLabel(parent, SWT.CENTER, labelText);
		GridData gd = new GridData(GridData.FILL, GridData.END, false, true);
		Image buttonImg = swtResources.getImage(R.code_buttonnon);
		gd.widthHint = buttonImg.getBounds().width;
		gd.heightHint = buttonImg.getBounds().height;
		tabLabel.setFont(swtResources.getBoldFont(FontResources.f10));
		tabLabel.setLayoutData(gd);
		tabLabel.setBackground(buttonImg);
		Region regin = KSUtil.getRegion(buttonImg);
		tabLabel.setRegion(regin);
		regin.dispose();

		tabLabel.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				selectTab(tabLabel);
			}
		});

		//创建标签关联的内容容器
		if (linkedPanel != null) {
			Composite container = new Composite(linkedPanel, SWT.NONE);
			container.setLayout(frameUtil.createGridLayout(1));
			tabLabel.setData(KS.NAME, container);
		}
		return tabLabel;
	}

	/**
	 * Ignores null and the already selected tab. Otherwise it returns the old tab to the plain
	 * image with white text, highlights the new one with black text, and refreshes the content.
	 */
	private void selectTab(final CLabel tabButton) {
		if (tabButton == null || tabButton.equals(selectedTab)) {
			return;
		}
		if (selectedTab != null && !selectedTab.isDisposed()) {
			selectedTab.setBackground(swtResources.getImage(R.code_buttonnon));
			selectedTab.setForeground(swtResources.getColor(R.color_white));
		}
		selectedTab = tabButton;

		selectedTab.setBackground(swtResources.getImage(R.code_buttonsel));
		selectedTab.setForeground(swtResources.getColor(R.color_black));

		refreshTabContent();
	}

	//从堆栈容器中获取tab标签关联的panel
	public void refreshTabContent() {
		// On a tab's first visit its container has no children, so the panel is built and then
		// loaded. Later visits only reload. Appointments load only when the side area is open and
		// modifiable, in both paths. Finally the container is raised in the stack.
		if (selectedTab == null) {
			return;
		}
		final Composite contentContainer = (Composite) selectedTab.getData(KS.NAME);
		Control[] children = contentContainer.getChildren();
		if (children == null || children.length < 1) {
			//根据选中的标签创建对应的编辑器(如果不存在)
			if (followupTab == selectedTab) {
				buildContactPanel(contentContainer);
				loadContactHistory();
			} else if (orderTab == selectedTab) {
				buildAppointPanel(contentContainer);
				if (sideBarOpen && modifiable) {
					loadAppointments();
				}
			}
			contentContainer.layout();
		} else {
			if (followupTab == selectedTab) {
				loadContactHistory();
			} else if (orderTab == selectedTab) {
				if (sideBarOpen && modifiable) {
					loadAppointments();
				}
			}
		}
		stackLayout.topControl = contentContainer;
		stackContainer.layout();
	}

	/**
	 * Queries "oc_occontact_query" for the card's visitor, newest contact id first, up to 1000
	 * rows in one page, and fills the contact table in the callback. Does nothing for a null card
	 * or a disposed window.
	 */
	public void loadContactHistory() {
		if (visitorCardForm == null || isDisposed()) {
			return;
		}
		OcContactQueryForm contactQueryForm = new OcContactQueryForm();
		contactQueryForm.setVisitorId(visitorCardForm.getVisitorId());
		contactQueryForm.setOrderName("contactid");
		contactQueryForm.setOrderDesc("desc");
		contactQueryForm.setPageSize(1000);

		saveCtrl.queryData("oc_occontact_query", new BeanMap(contactQueryForm), new KsCommCommandImpl(this) {
			@Override
			public void onSuccess(Object arg0) {
				List list = ((QueryResult) arg0).getResultlist();
				contactTable.fillTable(list);
			}
		});
	}

	/**
	 * Same pattern as loadContactHistory, filtered by site and visitor and sorted by id
	 * descending. The callback checks orderTable because the appointment panel may not have been
	 * built yet.
	 */
	public void loadAppointments() {
		if (visitorCardForm == null) {
			return;
		}
		OcAppointRecordQueryForm queryForm = new OcAppointRecordQueryForm();
		queryForm.setPageSize(1000);
		queryForm.setCurPage(1);
		queryForm.setIsAdv(true);
		queryForm.setOrderName("id");
		queryForm.setOrderDesc("desc");
		queryForm.setSiteId(visitorCardForm.getSiteId());
		queryForm.setVisitorId(visitorCardForm.getVisitorId());

		saveCtrl.queryData("oc_appoint_query", queryForm.getMap(), new KsCommCommandImpl(this) {
			@Override
			public void onSuccess(Object arg0) {
				List list = ((QueryResult) arg0).getResultlist();
				if (orderTable != null) {
					orderTable.fillTable(list, saveCtrl);
				}
			}
		});
	}

	/**
	 * The header grid has seven columns, for the prompt and the buttons. Each button's label text
	 * is what handleAction dispatches on, so the labels must match the Messages constants exactly.
	 */
	private void buildContactPanel(Composite parent) {
		Composite header;
		final Image headerImg;
		GridData gd;
		GridLayout gl;
		CLabel headerText;

		header = new Composite(parent, SWT.NONE);
		headerImg = swtResources.getImage(R.history_hTitle2);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = headerImg.getBounds().height;
		header.setLayoutData(gd);
		header.setBackgroundImage(headerImg);
		header.setBackgroundMode(SWT.INHERIT_FORCE);

		gl = new GridLayout(7, false);
		gl.marginLeft = 5;
		header.setLayout(gl);

		headerText = projectGuiUtil.createCLabel(header, SWT.NONE, Messages.base_prompt + "：" + Messages.ororder_prompt_lx);
		headerText.setImage(swtResources.getImage(R.base_promptGif));
		headerText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));

		createOpButton(header, Messages.base_add);
		createOpButton(header, Messages.base_modify);
		createOpButton(header, Messages.base_del);

		Composite tablePanel = new Composite(parent, SWT.NONE);
		gd = new GridData(GridData.FILL_BOTH);
		tablePanel.setLayoutData(gd);
		tablePanel.setLayout(new FillLayout());

		contactTable = new RealtionTable(tablePanel);
	}

	private void buildAppointPanel(Composite parent) {
		Composite header;
		final Image headerImg;
		GridData gd;
		GridLayout gl;
		CLabel headerText;

		header = new Composite(parent, SWT.NONE);
		headerImg = swtResources.getImage(R.history_hTitle2);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = headerImg.getBounds().height;
		header.setLayoutData(gd);
		header.setBackgroundImage(headerImg);
		header.setBackgroundMode(SWT.INHERIT_FORCE);

		gl = new GridLayout(7, false);
		gl.marginLeft = 5;
		header.setLayout(gl);

		headerText = projectGuiUtil.createCLabel(header, SWT.NONE, Messages.base_prompt + "：" + Messages.ororder_prompt_yy);
		headerText.setImage(swtResources.getImage(R.base_promptGif));
		headerText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));

		createOpButton(header, Messages.base_add);
		createOpButton(header, Messages.base_modify);
		createOpButton(header, Messages.base_del);

		// The send-card button is added only when a recId was given and canSendCard finds that
		// visitor with current status 1.
		if (recId != null && canSendCard()) {
			createOpButton(header, Messages.ororder_sendcard);
		}

		Composite tablePanel = new Composite(parent, SWT.NONE);
		gd = new GridData(GridData.FILL_BOTH);
		tablePanel.setLayoutData(gd);
		tablePanel.setLayout(new FillLayout());

		orderTable = new OrderDalMedicoTable(tablePanel);
	}

	/**
	 * Looks up recId through getVisitorInfoOrQuery. Returns true only when an entry comes back with
	 * current status 1, and false when none does.
	 */
	private boolean canSendCard() {
		LocalMemoryService memory = LocalSourceCtrl.getInstance().getMemoryService();
		TdVisitorInfoForm visitorInfoForm = memory.getVisitorInfoOrQuery(recId);
		if (visitorInfoForm != null && NumberUtils.isEqualsInt(visitorInfoForm.getCurStatus(), 1)) {
			return true;
		}
		return false;
	}

	/**
	 * Both branches build the same vertical scroll wrapper. Only the branch without a side area
	 * gives the form a minimum width of 310.
	 */
	private void buildCardForm(Composite parent) {
		if (sideBarOpen) {
			Composite panel = new Composite(parent, SWT.NONE);
			panel.setLayout(new FillLayout());
			panel.setLayoutData(new GridData(GridData.FILL_BOTH));
			scrollPanel = new KSScrollComposite(panel, false, SWT.V_SCROLL);
			formContainer = scrollPanel.getContent();
		} else {
			Composite panel = new Composite(parent, SWT.NONE);
			panel.setLayout(new FillLayout());
			panel.setLayoutData(new GridData(GridData.FILL_BOTH));
			scrollPanel = new KSScrollComposite(panel, false, SWT.V_SCROLL);
			formContainer = scrollPanel.getContent();
			GridData gd = new GridData(GridData.FILL_BOTH);
			gd.minimumWidth = 310;
			formContainer.setLayoutData(gd);
		}

		// The form uses three columns: prompt, control, then a marker cell holding a red star or
		// an empty label. Each displayed column must add exactly three cells, or every later row
		// shifts.
		GridLayout gl = new GridLayout(3, false);
		gl.marginTop = 10;
		gl.marginRight = 15;
		formContainer.setLayout(gl);

		//创建表单--------------------------------------------------------------
		LocalMemoryService memory = LocalSourceCtrl.getInstance().getMemoryService();
		List<McVisitorCardColumnForm> columnForms = memory.getVisitorCardColumns();
		List<McVisitorCardColumnSubForm> subForms = memory.getVisitorCardColumnSubs();
		Control control;
		// Columns whose ifDisForm is not true are skipped entirely.
		for (McVisitorCardColumnForm columnForm : columnForms) {
			if (BooleanUtils.isTrue(columnForm.getIfDisForm())) {
				control = createColumnControl(columnForm, subForms);
				// The linkman always gets a star but is not put in requiredFields. saveCard checks
				// an empty linkman separately and can fill it from the keyword.
				if ("linkman".equals(columnForm.getColName())) {
					Label requiredLabel = projectGuiUtil.createLabel(formContainer, SWT.NONE);
					requiredLabel.setText("*");
					requiredLabel.setForeground(swtResources.getColor(R.color_red));
					this.linkmanDisName = columnForm.getDisName();
				} else if (saveCtrl.getExcludedFields().contains(columnForm.getColName())) {
					control.setEnabled(false);
					if ("addType".equals(columnForm.getColName())) {
						if (control instanceof Text) {
							Text nTxt = (Text) control;
							nTxt.setData(KS.NAME, "addTypeAndPosition");
						}
					}
					projectGuiUtil.createLabel(formContainer);
				} else if (NumberUtils.isEqualsInt(columnForm.getFormType(), 6) || NumberUtils.isEqualsInt(columnForm.getFormType(), 7)) {
					continue; //两类字段应不显示在名片表单区域
				} else if (NumberUtils.object2boolean(columnForm.getIsRequired())) {
					Label requiredLabel = projectGuiUtil.createLabel(formContainer);
					requiredLabel.setText("*");
					requiredLabel.setForeground(swtResources.getColor(R.color_red));
					if (control != null) {
						boolean isValueArray = NumberUtils.object2boolean(columnForm.getIfExtraForm()) && !(control instanceof Text);
						requiredFields.put(columnForm.getColName(), new CardRequiredFrom(columnForm.getDisName(), control, columnForm.getColId(), isValueArray));
					}
				} else {
					projectGuiUtil.createLabel(formContainer);
				}
			}
		}

		//服务商------
		List<BaseCustInfoForm> customerInfos = LocalSourceCtrl.getInstance().getMemoryService().getCustomerList();
		projectGuiUtil.createRightLabel(formContainer, Messages.card_server + "：");
		customerCombo = frameUtil.createCustomerCombo(formContainer);
		customerCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		customerCombo.removeAll();
		int selIndex = 0;
		int defaultIndex = 0;
		BaseCustInfoForm currCustomer = memory.getCustInfo();
		//默认选中当前登录的服务商
		for (BaseCustInfoForm customerInfo : customerInfos) {
			if (customerInfo == null) {
				continue;
			}
			String custName = frameUtil.getCustomerDisplayName(customerInfo);
			customerCombo.add(custName);
			customerCombo.setData(selIndex + "", customerInfo.getBaseCustomerId());
			setNameData(customerCombo, "customerId");
			Integer custId = customerInfo.getBaseCustomerId();
			if (NumberUtils.isEqualsInt(currCustomer.getBaseCustomerId(), custId)) {
				defaultIndex = selIndex;
			}
			setValueData(customerCombo, customerInfo.getBaseCustomerId() + "");
			selIndex++;
		}
		customerCombo.select(defaultIndex);
		// && binds tighter than ||. The combo is enabled by the manage-others privilege, or by job
		// sheets together with the other-info-modify privilege.
		boolean canChangeCustomer = memory.isVisitorOnline(Privileges.RE_OCVISITORCARD_MGROTHER.name()) || jobSheetEnabled && memory.isVisitorOnline(Privileges.RE_CT_OTHERINFO_MODIFY.name());
		customerCombo.setEnabled(canChangeCustomer);

		// The footer has five columns: a filler, save, optional smart card, optional push, and
		// another filler.
		Composite footer = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		footer.setLayoutData(gd);
		footer.setLayout(new GridLayout(5, false));

		Label sepLabel = projectGuiUtil.createLabel(footer, SWT.NONE);
		sepLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		//保存按钮
		saveButton = projectGuiUtil.createFocusButton(footer, Messages.base_save, new Listener() {
			@Override
			public void handleEvent(Event arg0) {
				saveCard(false, null, null);
			}
		});

		//智能名片按钮
		if (saveCtrl.memoryService.isVisitorBlocked(IncrementServices.AF_SMARTCARD.name())) {
			projectGuiUtil.createFocusButton(footer, Messages.base_smartmsg, new Listener() {
				@Override
				public void handleEvent(Event event) {
					setProgressVisible(true);
					saveCtrl.requestSmartCard(recId, visitorCardForm, new KsCommCommand() {
						@Override
						public void doException(Throwable t) {
							VisitorCardAddModify.this.setProgressVisible(false);
							SWTUtil.show3SecondSuccTip(parent, KSPromptDialog.getErrorMessage(t));
						}

						@Override
						public void doCallback(Object obj) {
							if (obj instanceof Map) {
								Map cardValue = (Map) obj;
								if (visitorCardForm.getVisitorId().equals(cardValue.get("visitorId"))) {
									final String linkmanStr = KSUtil.getString(cardValue.get("linkman"));
									if (KSUtil.isNotEmpty(linkmanStr)) {
										VisitorCardAddModify.this.getDisplay().timerExec(200, new Runnable() {
											@Override
											public void run() {
												linkmanText.setText(linkmanStr);
											}
										});
									}
									//mapping columns
									fillControls(formContainer, cardValue);
								}
							} else {
								SWTUtil.show3SecondSuccTip(parent, "智能获取名片数据没有取到，请重试");
							}
							VisitorCardAddModify.this.setProgressVisible(false);
						}
					});
				}
			});
		}
		boolean enableMacropulse = saveCtrl.memoryService.isVisitorBlocked(IncrementServices.AF_PLUGHONGMAI_DATA.name());
		boolean enableUserIdPush = saveCtrl.memoryService.isVisitorBlocked(IncrementServices.AF_YONGHEUSERID.name());
		boolean enablePush = saveCtrl.memoryService.isVisitorBlocked(IncrementServices.AF_OCHDHISTORY_PUSH.name());
		//任一推送功能开启且有推送权限时显示推送按钮
		pushAllowed = enablePush || enableMacropulse || enableUserIdPush ? saveCtrl.memoryService.isVisitorOnline(Privileges.RE_OCHDHISTORY_PUSH.name()) : false;
		if ((pushEnabled || fromPush) && pushAllowed) {
			pushButton = projectGuiUtil.createFocusButton(footer, Messages.base_push, new Listener() {
				@Override
				public void handleEvent(Event event) {
					pushCard();
				}
			});
		}

		Label scrollGap = projectGuiUtil.createLabel(footer, SWT.NONE);
		scrollGap.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	/**
	 * The services are checked in a fixed order. User-id push saves and pushes with an empty
	 * scheme id. Otherwise the macropulse editor opens, and only a successful save there passes
	 * its form values and key on to saveCard. Otherwise a plain save and push runs. With none
	 * enabled, nothing happens.
	 */
	private void pushCard() {
		boolean enableMacropulse = saveCtrl.memoryService.isVisitorBlocked(IncrementServices.AF_PLUGHONGMAI_DATA.name());
		boolean enableUserIdPush = saveCtrl.memoryService.isVisitorBlocked(IncrementServices.AF_YONGHEUSERID.name());
		boolean enablePush = saveCtrl.memoryService.isVisitorBlocked(IncrementServices.AF_OCHDHISTORY_PUSH.name());
		if (enableUserIdPush) {
			saveCard(pushAllowed, null, "");
		} else if (enableMacropulse) {
			KSMacropulseEdite pulseEdite = new KSMacropulseEdite(getParentShell(), saveCtrl) {
				@Override
				public boolean saveOrUpate() {
					boolean saved = super.saveOrUpate();
					if (saved) {
						Map<String, Object> fields = getFormValues();
						String activeKey = getCurrentKey();
						VisitorCardAddModify.this.saveCard(VisitorCardAddModify.this.pushAllowed, fields, activeKey);
					}
					return saved;
				}
			};
			pulseEdite.open();
		} else if (enablePush) {
			saveCard(pushAllowed, null, null);
		}
	}

	/**
	 * Swaps the background among the normal, hover and pressed images. On click it passes the
	 * button's label text to handleAction.
	 */
	private CLabel createOpButton(Composite parent, final String label) {
		final CLabel opButton = projectGuiUtil.createCLabel(parent, SWT.CENTER, label);

		final Image previewImage = swtResources.getImage(R.invite_preview);
		opButton.setLayoutData(new GridData(previewImage.getBounds().width, previewImage.getBounds().height));

		Region regin = KSUtil.getRegion(previewImage);
		opButton.setRegion(regin);
		regin.dispose();

		opButton.setBackgroundImage(previewImage);
		opButton.setForeground(swtResources.getColor(R.color_white));

		opButton.addMouseListener(new MouseClickListener() {

			@Override
			public void mouseDown(MouseEvent e) {
				opButton.setBackgroundImage(swtResources.getImage(R.invite_previewDown));
			}

			@Override
			public void mouseClick(MouseEvent e) {
				handleAction(label);
			}
		});

		opButton.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent event) {
				opButton.setBackgroundImage(swtResources.getImage(R.invite_previewEnter));
			}

			@Override
			public void mouseExit(MouseEvent event) {
				opButton.setBackgroundImage(previewImage);
			}
		});
		return opButton;
	}

	/**
	 * Recurses through nested composites and hands each leaf control to frameUtil.fillControl with
	 * the whole value map. KsEnableVisiblePanel children come from getAllChildren instead of
	 * getChildren.
	 */
	private void fillControls(Composite parent, Map<String, Object> fieldValues) {
		if (parent instanceof Composite) {
			Control[] children;
			if (parent instanceof KsEnableVisiblePanel) {
				children = ((KsEnableVisiblePanel) parent).getAllChildren();
			} else {
				children = parent.getChildren();
			}
			for (Control child : children) {
				if (child instanceof Composite) {
					fillControls((Composite) child, fieldValues);
				} else {
					frameUtil.fillControl(child, fieldValues);
				}
			}
		} else {
			frameUtil.fillControl(parent, fieldValues);
		}
	}

	/**
	 * Dispatches on the clicked label's text. Add, modify and delete act on whichever tab is
	 * selected, and adding anything first requires a saved card, meaning one with a linkman.
	 */
	private void handleAction(String actionLabel) {
		if (Messages.base_save.equals(actionLabel)) {
			saveCard(false, null, null);
		} else if (Messages.base_smartmsg.equals(actionLabel)) {
			setProgressVisible(true);
			saveCtrl.requestSmartCard(recId, visitorCardForm, new KsCommCommand() {
				@Override
				public void doException(Throwable t) {
					VisitorCardAddModify.this.setProgressVisible(false);
					SWTUtil.show3SecondSuccTip(cardPanel, KSPromptDialog.getErrorMessage(t));
				}

				@Override
				public void doCallback(Object obj) {
					if (obj instanceof Map) {
						Map map = (Map) obj;
						if (visitorCardForm.getVisitorId().equals(map.get("visitorId"))) {
							fillControls(formContainer, map);
						}
					} else {
						SWTUtil.show3SecondSuccTip(cardPanel, "智能获取名片数据没有取到，请重试");
					}
					VisitorCardAddModify.this.setProgressVisible(false);
				}
			});
		} else if (Messages.base_add.equals(actionLabel)) {
			if (followupTab == selectedTab) {
				if (visitorCardForm == null || KSUtil.isEmpty(visitorCardForm.getLinkman())) {
					KSPromptDialog.showError(this, Messages.ororder_orederaddcard);
					return;
				}
				if (!KSUtil.isEmpty(visitorCardForm.getLinkman())) {
					CrmContactForm contactForm = new CrmContactForm();
					contactForm.setVisitorId(visitorCardForm.getVisitorId());
					contactForm.setCrmid(visitorCardForm.getCrmid());
					openContactEditor(contactForm);
				}
				//预约
			} else if (orderTab == selectedTab) {
				if (visitorCardForm == null || KSUtil.isEmpty(visitorCardForm.getLinkman())) {
					KSPromptDialog.showError(this, Messages.ororder_orederaddcard);
					return;
				}
				if (KSUtil.isNotEmpty(visitorCardForm.getLinkman())) {
					OcAppointRecordForm recordForm = new OcAppointRecordForm();
					recordForm.setSiteId(visitorCardForm.getSiteId());
					recordForm.setVisitorId(visitorCardForm.getVisitorId());
					recordForm.setCustomerId(saveCtrl.getCurrentCustomer().getBaseCustomerId());
					// The appointment takes the window's recId when one was given, otherwise the
					// card's own.
					final Long rId = recId != null ? recId : visitorCardForm.getRecId();
					recordForm.setRecId(rId);
					recordForm.setPatient(visitorCardForm.getLinkman());
					openOrderEditor(this, recordForm);
				}
			}
		} else if (Messages.base_modify.equals(actionLabel)) {
			if (followupTab == selectedTab) {
				Object selectedRecord = SWTUtil.getTableItem(contactTable.getTable());
				if (selectedRecord == null) {
					KSPromptDialog.showNoSelectionError(this);
				} else {
					CrmContactForm contactForm = (CrmContactForm) selectedRecord;
					openContactEditor(contactForm);
				}
			} else if (orderTab == selectedTab) {
				Object selectedRecord = SWTUtil.getTableItem(orderTable.getTable());
				if (selectedRecord == null) {
					KSPromptDialog.showNoSelectionError(this);
				} else {
					OcAppointRecordForm recordForm = (OcAppointRecordForm) selectedRecord;
					Integer custId = saveCtrl.getCurrentCustomer().getBaseCustomerId();
					// Editing an appointment saved under another customer needs the manage-others
					// privilege. A record without an id skips the check.
					if (recordForm != null && recordForm.getId() != null && !NumberUtils.isEqualsInt(custId, recordForm.getCustomerId())) {
						if (!saveCtrl.memoryService.isVisitorOnline(Privileges.RE_OCAPPOINTRECORD_MGROTHER.name())) {
							KSPromptDialog.showError(this, Messages.ororder_privileges); //只有具备管理他人的权限才能修改。
							return;
						}
					}
					openOrderEditor(this, recordForm);
				}
			}
		} else if (Messages.base_del.equals(actionLabel)) {
			if (followupTab == selectedTab) {
				// Selected ids come back as one string. An empty string means nothing is selected,
				// and deletion also needs confirmation.
				String ids = SWTUtil.getTableItems(contactTable.getTable(), "contactid");
				if (KSUtil.isEmpty(ids)) {
					KSPromptDialog.showNoSelectionError(this); //请选择记录
				} else {
					if (KSConfirmDialog.confirmDelete(this)) {
						saveCtrl.deleteContacts(this, ids);
					}
				}
			} else if (orderTab == selectedTab) {
				String ids = SWTUtil.getTableItems(orderTable.getTable(), "id");
				if (KSUtil.isEmpty(ids)) {
					KSPromptDialog.showNoSelectionError(this); //请选择记录
				} else {
					if (KSConfirmDialog.confirmDelete(this)) {
						saveCtrl.deleteOrders(this, ids);
					}
				}
			}
		} else if (Messages.ororder_sendcard.equals(actionLabel)) {
			if (visitorCardForm == null || KSUtil.isEmpty(visitorCardForm.getLinkman())) {
				KSPromptDialog.showError(this, Messages.ororder_orederaddcard);
				return;
			}
			// Sending a card needs a saved card, a visitor with status 1, and a selected
			// appointment. Its recId is passed to the card dialog.
			if (canSendCard()) {
				Object selectedRecord = SWTUtil.getTableItem(orderTable.getTable());
				if (selectedRecord instanceof OcAppointRecordForm) {
					OcAppointRecordForm recordForm = (OcAppointRecordForm) selectedRecord;
					MainCtrl.getInstance().getDialogListCtrl().openOrderCard(this, recordForm.getRecId(), visitorCardForm, this);
				} else {
					KSPromptDialog.showError(this, Messages.ororder_sendcardnosel); //请选择一条预约记录后进行选卡发卡
				}
			} else {
				KSPromptDialog.showError(this, Messages.ororder_sendcarderr);
			}
		} else if (Messages.base_push.equals(actionLabel)) {
			// Same service order and behaviour as pushCard.
			boolean enableMacropulse = saveCtrl.memoryService.isVisitorBlocked(IncrementServices.AF_PLUGHONGMAI_DATA.name());
			boolean enableUserIdPush = saveCtrl.memoryService.isVisitorBlocked(IncrementServices.AF_YONGHEUSERID.name());
			boolean enablePush = saveCtrl.memoryService.isVisitorBlocked(IncrementServices.AF_OCHDHISTORY_PUSH.name());
			if (enableUserIdPush) {
				saveCard(pushAllowed, null, "");
			} else if (enableMacropulse) {
				KSMacropulseEdite pulseEdite = new KSMacropulseEdite(getParentShell(), saveCtrl) {
					@Override
					public boolean saveOrUpate() {
						boolean saved = super.saveOrUpate();
						if (saved) {
							Map<String, Object> fields = getFormValues();
							String activeKey = getCurrentKey();
							VisitorCardAddModify.this.saveCard(VisitorCardAddModify.this.pushAllowed, fields, activeKey);
						}
						return saved;
					}
				};
				pulseEdite.open();
			} else if (enablePush) {
				saveCard(pushAllowed, null, null);
			}
		}
	}

	/**
	 * Reuses a live editor. In that case the passed record is not used and the existing editor is
	 * simply reopened. A new editor saves through saveCtrl; on success it hides itself, reloads
	 * the list and, for a brand-new record the visitor can receive a card for, offers to open the
	 * card dialog before closing.
	 */
	public void openOrderEditor(final Shell parentShell, OcAppointRecordForm rchistoryForm) {
		if (rchistoryForm != null && (orderEditor == null || orderEditor.isFrameDisposed())) {
			orderEditor = new OrderEdite(parentShell, saveCtrl, rchistoryForm) {
				@Override
				public void saveRecord(final OcAppointRecordForm rchistoryForm) {
					VisitorCardAddModify.this.saveCtrl.saveOrder(parentShell, rchistoryForm, new KsCommCommandImpl(VisitorCardAddModify.this.orderEditor) {
						@Override
						public void onSuccess(Object obj) {
							if (!getFrameShell().isDisposed()) {
								getFrameShell().setVisible(false);
							}
							loadAppointments();
							if (visitorCardForm != null && KSUtil.isNotEmpty(visitorCardForm.getLinkman())) {
								if (canSendCard()) {
									if (rchistoryForm.getId() == null) {
										KSConfirmDialog confirmDialog = new KSConfirmDialog(getFrameShell(), Messages.base_ksprompt, Messages.ororder_afteradd);
										confirmDialog.open();
										if (confirmDialog.isConfirmed()) {
											MainCtrl.getInstance().getDialogListCtrl().openOrderCard(getFrameShell(), rchistoryForm.getRecId(), visitorCardForm, VisitorCardAddModify.this);
										}
										close();
									} else {
										KSPromptDialog.showPrompt(getFrameShell(), Messages.ororder_afterupdate, true);
									}
								} else {
									KSPromptDialog.showSaveSuccess(getFrameShell(), true);
								}
							} else {
								KSPromptDialog.showSaveSuccess(getFrameShell(), true);
							}

						}
					});
				}
			};
		}
		orderEditor.open();
	}

	/**
	 * Like openOrderEditor: a live contact editor is reopened as is, and a new one is created only
	 * after the previous one is disposed.
	 */
	private void openContactEditor(CrmContactForm crmContactForm) {
		if (contactEditor == null || contactEditor.isFrameDisposed()) {
			contactEditor = new RealtionEdite(this, crmContactForm);
		}
		contactEditor.open();
	}

	/**
	 * Adds the prompt and control cells for one column and returns the control. Form types are 0
	 * text or company combo, 1 multi-line text, 2 combo or tag panel, 3 radio group, 4 checkboxes,
	 * and 5 check combo. Any other type adds nothing and returns null.
	 */
	private Control createColumnControl(McVisitorCardColumnForm columnForm, List<McVisitorCardColumnSubForm> subForms) {
		Control control = null;
		Integer colLen = columnForm.getColLen();
		// A missing or non-positive length is written back onto the column form object as 200, and
		// later branches read that value as their text limit.
		if (colLen == null || colLen < 1) {
			columnForm.setColLen(200);
		}
		if (NumberUtils.isEqualsInt(columnForm.getFormType(), 0)) { //------文本型
			createPromptText(formContainer, KSUtil.getString(columnForm.getDisName()) + "：");
			if (jobSheetEnabled && "compName".equals(columnForm.getColName())) {
				Composite sub = new Composite(formContainer, SWT.NONE);
				sub.setLayout(frameUtil.createMarginlessGridLayout(2, false));
				sub.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

				// Opening the dropdown loads company options first. Typing clears the selection
				// and reloads options filtered by the text, so the saved cid is only set when an
				// item is picked.
				companyCombo = new KSRawCombo(sub, SWT.NONE) {
					@Override
					public void toggleDropdown(Widget source) {
						if (workOrderCtrl == null) {
							workOrderCtrl = new WorkOrderCtrl();
						}
						frameUtil.initCompanyCombo(this, workOrderCtrl, visitorCardForm);
						super.toggleDropdown(source);
					}

					@Override
					public void onTextModified() {
						setSelectedItem((KSComboItem) null);
						if (workOrderCtrl == null) {
							workOrderCtrl = new WorkOrderCtrl();
						}
						frameUtil.loadCompanyOptions(this, workOrderCtrl, visitorCardForm, false);
					}
				};
				GridData gd = new GridData(GridData.FILL_HORIZONTAL);
				gd.heightHint = 17;
				companyCombo.setLastBounds(new Rectangle(0, 0, 5, 0));
				companyCombo.setInitialBounds(new Rectangle(0, 0, 26, 0));
				companyCombo.setLayoutData(gd);
				companyCombo.initializeWithListener(0, R.widget_kscombo, new Listener() {
					@Override
					public void handleEvent(Event event) {
					}
				});
				companyCombo.getTextField().setTextLimit(50);
				control = companyCombo;
				// Named "cid" so the collected value lands under that key. saveCard then reads the
				// typed company name separately as compName.
				setNameData(companyCombo, "cid");

				Label addLabel = projectGuiUtil.createLabelLink(sub, R.base_add, null);
				GridData addData = new GridData();
				addData.horizontalIndent = 5;
				addLabel.setLayoutData(addData);
				// Opens the company editor modally. If a company is returned, it is added to the
				// combo and selected.
				addLabel.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseUp(MouseEvent e) {
						if (workOrderCtrl == null) {
							workOrderCtrl = new WorkOrderCtrl();
						}
						WorkCompany companyEditor = new WorkCompany(VisitorCardAddModify.this.getShell(), workOrderCtrl);
						companyEditor.open();
						JobCompanyInfoForm companyInfo = companyEditor.getCompanyInfo();
						if (companyInfo != null) {
							companyCombo.addItemData(companyInfo.getCname(), companyInfo.getCid());
							companyCombo.setValue(companyInfo.getCid());
						}
					}
				});
			} else {
				final Text nTxt = projectGuiUtil.createText(formContainer, SWT.BORDER, columnForm.getColLen(), null);
				nTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				nTxt.setText(KSUtil.getString(columnForm.getDefVal()));
				control = nTxt;
				setNameData(nTxt, columnForm.getColName());
				// These references let loadCardValues mask and enable the contact fields, and let
				// collectContactFields compare their edited text.
				if ("linkman".equals(columnForm.getColName())) {
					linkmanText = nTxt;
				} else if ("mobile".equals(columnForm.getColName())) {
					mobileText = nTxt;
				} else if ("phone".equals(columnForm.getColName())) {
					phoneText = nTxt;
				} else if ("qq".equals(columnForm.getColName())) {
					qqText = nTxt;
				} else if ("msn".equals(columnForm.getColName())) {
					msnText = nTxt;
				}
			}
		} else if (NumberUtils.isEqualsInt(columnForm.getFormType(), 1)) {
			createPromptText(formContainer, KSUtil.getString(columnForm.getDisName()) + "：");
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.heightHint = 100;
			Integer colLimit = columnForm.getColLen();
			if (colLimit == null) {
				colLimit = 200;
			}
			Text mTxt = projectGuiUtil.createText(formContainer, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP, colLimit, null);
			mTxt.setLayoutData(gd);
			setNameData(mTxt, columnForm.getColName());
			mTxt.setText(KSUtil.getString(columnForm.getDefVal()));
			control = mTxt;

		} else if (NumberUtils.isEqualsInt(columnForm.getFormType(), 2)) { //下拉框
			PrintInfoUtil.print("-----------------: " + columnForm.getDisName() + "  :" + columnForm.getColName());
			if ("cusType".equals(columnForm.getColName())) { //名片标签
				createPromptText(formContainer, Messages.cust_type + "：");
				tagPanel = new VisitorTagPanel(formContainer, 0, null, scrollPanel);
				tagPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				try {
					// Tag ids come from cusTypeTag, a JSON object whose values are ids, or else
					// from the single cusType. For example, {"3":"3","9":"9"} gives [3, 9], which
					// is the format saveCard writes. Parse errors are only logged.
					String cusTypeTag = KSUtil.getString(visitorCardForm.getCusTypeTag());
					List<Long> tagIds = new ArrayList<Long>();
					if (KSUtil.isEmpty(cusTypeTag)) {
						Long cusTypeId = NumberUtils.object2Long(visitorCardForm.getCusType());
						if (cusTypeId != null) {
							tagIds.add(cusTypeId);
						}
					} else {
						JSONObject cusTypeObj = JSONObject.fromObject(cusTypeTag);
						for (Object typeEntry : cusTypeObj.entrySet()) {
							tagIds.add(NumberUtils.object2Long(((Map.Entry) typeEntry).getValue()));
						}
					}
					tagPanel.displayTypes(tagIds, null);
				} catch (Exception ex) {
					PrintInfoUtil.print("设置标签", ex);
				}
				control = tagPanel;
			} else {
				projectGuiUtil.createRightLabel(formContainer, KSUtil.getString(columnForm.getDisName()) + "：");
				GridData gd = new GridData(GridData.FILL_HORIZONTAL);
				gd.heightHint = 17;
				KSRawCombo select = frameUtil.createRawCombo(formContainer, SWT.READ_ONLY, gd, new Listener() {
					@Override
					public void handleEvent(Event event) {
					}
				});

				// Only sub-options with this column's colId are added, and count is the index
				// among those. The default is preselected only for a new card, and here it is
				// matched against the option name, not its value.
				int count = 0;
				for (McVisitorCardColumnSubForm subForm : subForms) {
					if (subForm.getColId().equals(columnForm.getColId())) {
						select.addItemData(KSUtil.getString(subForm.getSubName()), subForm.getSubValue());
						String defVal = columnForm.getDefVal();
						String subVal = subForm.getSubName();
						PrintInfoUtil.print("  subForm--defVal:" + defVal + " subVal:" + subVal);
						if (visitorCardForm != null && KSUtil.isEmpty(visitorCardForm.getLinkman()) && KSUtil.isNotEmpty(defVal) && defVal.equals(subVal)) {
							select.selectItemAt(count);
						}
						count++;
					}
				}
				setNameData(select, columnForm.getColName());
				control = select;
			}
		} else if (NumberUtils.isEqualsInt(columnForm.getFormType(), 3)) {//单选型
			createPromptText(formContainer, KSUtil.getString(columnForm.getDisName()) + "：");
			Composite compRadio = new Composite(formContainer, SWT.NONE);
			compRadio.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			compRadio.setLayout(new RowLayout());

			// The radio composite is the returned control. Each radio carries the column name and
			// its own sub-value.
			control = compRadio;

			for (McVisitorCardColumnSubForm subForm : subForms) {
				if (subForm.getColId().equals(columnForm.getColId())) {
					Button subRd = projectGuiUtil.createButton(compRadio, SWT.RADIO | SWT.WRAP | SWT.MULTI, KSUtil.getString(subForm.getSubName()), null);
					setNameData(subRd, columnForm.getColName());
					String defVal = columnForm.getDefVal();
					String subVal = subForm.getSubValue();
					PrintInfoUtil.print("  subForm--defVal:" + defVal + " subVal:" + subVal);
					if (KSUtil.isNotEmpty(defVal) && defVal.equals(subVal)) {
						subRd.setSelection(true);
					}
					setValueData(subRd, subForm.getSubValue());
				}
			}
		} else if (NumberUtils.isEqualsInt(columnForm.getFormType(), 4)) {//复选
			createPromptText(formContainer, KSUtil.getString(columnForm.getDisName()) + "：");
			Composite compRadio = new Composite(formContainer, SWT.NONE);
			compRadio.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			compRadio.setLayout(new RowLayout());

			String colName = columnForm.getColName();
			// Recording the column lets loadCardValues split its stored comma-separated value into
			// a list. The first checkbox becomes the returned control, so a failed required check
			// focuses it.
			multiSelectColumns.add(colName);

			for (McVisitorCardColumnSubForm subForm : subForms) {
				if (subForm.getColId().equals(columnForm.getColId())) {
					Button subRd = projectGuiUtil.createButton(compRadio, SWT.CHECK, KSUtil.getString(subForm.getSubName()), null);
					if (control == null) {
						control = subRd;
					}
					subRd.setText(KSUtil.getString(subForm.getSubName()));
					setNameData(subRd, colName);
					String defVal = columnForm.getDefVal();
					String subVal = subForm.getSubValue();
					PrintInfoUtil.print("  subForm--defVal:" + defVal + " subVal:" + subVal);
					if (KSUtil.isNotEmpty(defVal) && defVal.equals(subVal)) {
						subRd.setSelection(true);
					}
					setValueData(subRd, subForm.getSubValue());
				}
			}
		} else if (NumberUtils.isEqualsInt(columnForm.getFormType(), 5)) {//下拉多选
			createPromptText(formContainer, KSUtil.getString(columnForm.getDisName()) + "：");

			KSCheckCombo mSelect = new KSCheckCombo(formContainer, SWT.BORDER | SWT.READ_ONLY);
			mSelect.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			String colName = columnForm.getColName();
			control = mSelect;
			mSelect.setFieldName(colName);
			for (McVisitorCardColumnSubForm subForm : subForms) {
				if (subForm.getColId().equals(columnForm.getColId())) {
					String subName = KSUtil.getString(subForm.getSubName());
					mSelect.addItem(subName, subForm.getSubValue());
					String defVal = columnForm.getDefVal();
					String subVal = subForm.getSubValue();
					// The default is applied only when the card has an empty linkman, meaning a
					// new card.
					if (KSUtil.isEmpty(visitorCardForm.getLinkman()) && KSUtil.isNotEmpty(defVal) && defVal.equals(subVal)) {
						this.setValueData(mSelect, subVal);
						mSelect.selectText(subName);
					}
				}
			}
		}
		return control;
	}

	/**
	 * A disabled, read-only, right-aligned StyledText works as a wrapping label of fixed width.
	 * Being disabled keeps it out of editing.
	 */
	private StyledText createPromptText(Composite parent, String label) {
		StyledText nameText = projectGuiUtil.createStyledText(parent, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.RIGHT);
		nameText.setText(label);
		GridData gd = new GridData();
		gd.widthHint = labelWidth;
		nameText.setLayoutData(gd);
		nameText.setLineSpacing(3);
		nameText.setEnabled(false);
		nameText.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
		return nameText;
	}

	/**
	 * Stores the value under KS.VALUE, and does nothing for a null or disposed control.
	 */
	private void setValueData(Control control, String value) {
		if (control == null || control.isDisposed()) {
			return;
		}
		control.setData(KS.VALUE, value);
	}

	/**
	 * Stores the field key under KS.NAME. saveCard and requiredFields look values up by these same
	 * column names, and a null or disposed control is ignored.
	 */
	private void setNameData(Control control, String value) {
		if (control == null || control.isDisposed()) {
			return;
		}
		control.setData(KS.NAME, value);
	}

	/**
	 * Caches three permission flags once. For an existing card it fills the form from a
	 * bean-to-map copy, adjusted first; then it sets up the company combo and prefills or focuses
	 * the linkman.
	 */
	public void loadCardValues() {
		if (cardDefNameEnabled == null) {
			cardDefNameEnabled = localMemory.isVisitorBlocked(IncrementServices.AF_OC_CARDDEFNAME.name());
		}

		if (canManageOthers == null) {
			canManageOthers = localMemory.isVisitorOnline(Privileges.RE_OCVISITORCARD_MGROTHER.name());
		}

		if (visitorNameNumber == null) {
			visitorNameNumber = localMemory.isVisitorOnline(Privileges.RE_VISITORNAME_NUMBER.name());
		}

		PrintInfoUtil.print("------------vcForm: " + visitorCardForm);
		if (visitorCardForm != null && !KSUtil.isEmpty(visitorCardForm.getLinkman())) {
			Map<String, Object> cardValues = KSUtil.setBean2Map(visitorCardForm);
			String[] values;
			Boolean canSeePrivate;
			// getMaskedContact returns the shown value and a can-see flag. When the user can see
			// the value, the field is enabled. When they cannot and the card belongs to another
			// customer, it is disabled and grayed. When they cannot but the card is the current
			// customer's, it stays enabled, showing the masked text.
			if (mobileText != null && !mobileText.isDisposed()) {
				values = saveCtrl.getMaskedContact(visitorCardForm, "mobile", true);
				cardValues.put("mobile", values[0]);
				canSeePrivate = NumberUtils.object2boolean(values[1]);
				if (canSeePrivate || !NumberUtils.isEqualsInt(visitorCardForm.getCustomerId(), saveCtrl.getCurrentCustomer().getBaseCustomerId())) {
					mobileText.setEnabled(canSeePrivate);
					if (!canSeePrivate) {
						mobileText.setBackground(swtResources.getColor(R.color_grayd3));
					} else {
						mobileText.setBackground(null);
					}
				} else {
					mobileText.setEnabled(true);
					mobileText.setBackground(null);
				}
			}

			if (phoneText != null && !phoneText.isDisposed()) {
				values = saveCtrl.getMaskedContact(visitorCardForm, "phone", true);
				cardValues.put("phone", values[0]);
				canSeePrivate = NumberUtils.object2boolean(values[1]);
				if (canSeePrivate || !NumberUtils.isEqualsInt(visitorCardForm.getCustomerId(), saveCtrl.getCurrentCustomer().getBaseCustomerId())) {
					phoneText.setEnabled(canSeePrivate);
					if (!canSeePrivate) {
						phoneText.setBackground(swtResources.getColor(R.color_grayd3));
					} else {
						phoneText.setBackground(null);
					}
				} else {
					phoneText.setEnabled(true);
					phoneText.setBackground(null);
				}
			}

			if (qqText != null && !qqText.isDisposed()) {
				values = saveCtrl.getMaskedContact(visitorCardForm, "qq", true);
				cardValues.put("qq", values[0]);
				originalQq = values[0];
				canSeePrivate = NumberUtils.object2boolean(values[1]);
				if (canSeePrivate || !NumberUtils.isEqualsInt(visitorCardForm.getCustomerId(), saveCtrl.getCurrentCustomer().getBaseCustomerId())) {
					qqText.setEnabled(canSeePrivate);
					if (!canSeePrivate) {
						qqText.setBackground(swtResources.getColor(R.color_grayd3));
					} else {
						qqText.setBackground(null);
					}
				} else {
					qqText.setEnabled(true);
					qqText.setBackground(null);
				}
			}

			if (msnText != null && !msnText.isDisposed()) {
				values = saveCtrl.getMaskedContact(visitorCardForm, "msn", true);
				cardValues.put("msn", values[0]);
				originalMsn = values[0];
				canSeePrivate = NumberUtils.object2boolean(values[1]);
				if (canSeePrivate || !NumberUtils.isEqualsInt(visitorCardForm.getCustomerId(), saveCtrl.getCurrentCustomer().getBaseCustomerId())) {
					msnText.setEnabled(canSeePrivate);
					if (!canSeePrivate) {
						msnText.setBackground(swtResources.getColor(R.color_grayd3));
					} else {
						msnText.setBackground(null);
					}
				} else {
					msnText.setEnabled(true);
					msnText.setBackground(null);
				}
			}

			values = saveCtrl.getMaskedContact(visitorCardForm, "remark", true);
			canSeePrivate = NumberUtils.object2boolean(values[1]);
			// When the remark is hidden or comes back masked, digit runs in the raw remark are
			// masked instead. For example, "13812345678" keeps its first three characters and
			// becomes "138****". Remarks of three characters or fewer are left unchanged.
			if (!canSeePrivate || KSUtil.getString(values[0]).endsWith("****")) {
				String remark = KSUtil.getString(visitorCardForm.getRemark());
				if (remark.length() > 3) {
					remark = remark.replaceAll("(\\d[-\\d]{2})(\\d{4,})", "$1****");
				}
				cardValues.put("remark", remark);
			}

			if (multiSelectColumns != null && multiSelectColumns.size() > 0) { //分割
				for (String key : multiSelectColumns) {
					if (KSUtil.isNotEmpty(key)) {
						String multiChoiceVal = (String) cardValues.get(key);
						if (KSUtil.isNotEmpty(multiChoiceVal)) {
							// "a,b" becomes the list [a, b], so checkbox-style controls can mark
							// each selected value.
							String[] strs = multiChoiceVal.split(",");
							cardValues.put(key, Arrays.asList(strs));
						}
					}
				}
			}

			//没有显示访客名称权限时不可编辑
			if (!visitorNameNumber && KSUtil.isNotEmpty(visitorCardForm.getLinkman())) {
				originalLinkman = saveCtrl.getVisitorCustomerName(visitorCardForm.getLinkman());
				cardValues.put("linkman", saveCtrl.getVisitorCustomerName(visitorCardForm.getLinkman()));
				if (!NumberUtils.isEqualsInt(visitorCardForm.getCustomerId(), saveCtrl.getCurrentCustomer().getBaseCustomerId())) {
					linkmanText.setEnabled(false);
				}
			} else {
				linkmanText.setEnabled(true);
			}

			// cusStep and cid are turned into text, and Date fields into timestamp strings, before
			// filling the controls.
			Object cusStepObj = cardValues.get("cusStep");
			if (cusStepObj != null) {
				cardValues.put("cusStep", frameUtil.toText(NumberUtils.object2Integer(cusStepObj)));
			}

			Object cidObj = cardValues.get("cid");
			if (cidObj != null) {
				cardValues.put("cid", frameUtil.toText(NumberUtils.object2Integer(cidObj)));
			}

			Object addtime = cardValues.get("addtime");
			if (addtime instanceof Date) {
				cardValues.put("addtime", KSUtil.dateToTimestampString((Date) addtime));
			}

			Object lastChangeTime = cardValues.get("lastChangeTime");
			if (lastChangeTime instanceof Date) {
				cardValues.put("lastChangeTime", KSUtil.dateToTimestampString((Date) lastChangeTime));
			}
			frameUtil.fillControls(formContainer, cardValues);
		}

		// This runs for new and existing cards alike, so the company combo is initialized either
		// way.
		if (companyCombo != null) {
			if (workOrderCtrl == null) {
				workOrderCtrl = new WorkOrderCtrl();
			}
			frameUtil.initCompanyCombo(companyCombo, workOrderCtrl, visitorCardForm);
		}

		// With no linkman, the keyword's part before the first "-" is prefilled and selected.
		// "Alice-123" gives "Alice". A keyword that splits into nothing is used whole.
		if (KSUtil.isEmpty(KSUtil.getString(linkmanText.getText())) && !KSUtil.isEmpty(keyword)) {
			linkmanText.setFocus();
			String linkmanName;
			String[] keys = keyword.split("-");
			linkmanName = keyword;
			if (keys.length > 0) {
				linkmanName = keys[0];
			}
			if (cardDefNameEnabled) {
				SWTUtil.addTipFocusListener(linkmanText, linkmanName, false);
			}
			linkmanText.setText(linkmanName);
			linkmanText.selectAll();
		} else {
			SWTUtil.setTextFocusToLast(linkmanText);
		}
	}

	/**
	 * Collects the form, joins list values into strings, adds ids, resolves the linkman, company,
	 * tags and protected contacts, and checks required fields. It then saves, and when
	 * pushAfterSave is set it pushes using mappedValues and serviceSchemeId. Any failed check
	 * returns before anything is sent.
	 */
	public void saveCard(final boolean pushAfterSave, final Map<String, Object> mappedValues, final String serviceSchemeId) {
		if (saveButton != null) {
			saveButton.forceFocus();
		}
		if (pushButton != null) {
			pushButton.forceFocus();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		frameUtil.collectFormData(formContainer, params);
		// Only existing keys are replaced during the loop, so iterating keySet while writing stays
		// valid.
		for (String k : params.keySet()) {
			Object v = params.get(k);
			if (v instanceof Collection) {
				params.put(k, KSUtil.list2String((List<?>) v));
			}
		}
		params.put("visitorId", visitorCardForm.getVisitorId());
		params.put("siteId", visitorCardForm.getSiteId());
		params.put("crmid", visitorCardForm.getCrmid());
		// A given recId also overwrites the card's recId, which is the id saveVisitorCard receives
		// below.
		if (recId != null) {
			params.put("recId", recId);
			visitorCardForm.setRecId(recId);
		} else {
			params.put("recId", visitorCardForm.getRecId());
		}

		//名片无服务商且有留言ID时标记添加类型
		if (visitorCardForm.getCustomerId() == null && pushLeaveId != null) {
			params.put("addType", 2);
		}

		String cardLinkman = "";
		// The typed name is used when the user has the name privilege or changed the shown text.
		// Otherwise the stored linkman is kept, so the masked display name is never saved over it.
		if (visitorNameNumber || !linkmanText.getText().equals(originalLinkman)) {
			cardLinkman = KSUtil.getString(params.get("linkman"));
		} else {
			cardLinkman = visitorCardForm.getLinkman();
			params.put("linkman", cardLinkman);
		}
		if (KSUtil.isEmpty(cardLinkman)) {
			String emptyTip = null;
			if (linkmanDisName == null) {
				emptyTip = Messages.err_1306;
			} else {
				emptyTip = KSValidateDialog.getRequiredMessage(linkmanDisName);
			}
			// An empty name with no keyword is an error. Otherwise the keyword's part before "-",
			// with the "[nin]" message marker removed, is offered in a confirmation, and
			// cancelling stops the save.
			if (KSUtil.isEmpty(keyword)) {
				KSPromptDialog.showError(getShell(), emptyTip); //姓名不能为空
				return;
			}

			String linkmanName = "";
			String[] keys = keyword.split("-");
			linkmanName = keyword;
			if (keys.length > 0) {
				linkmanName = keys[0].replace("[" + Messages.base_nin + "]", "");
			}

			String promptText = "";
			if (linkmanDisName == null) {
				promptText = Messages.err_1306;
			} else {
				promptText = KSUtil.getPromptingString(Messages.card_evaluate, linkmanDisName, linkmanName);
			}

			KSConfirmDialog confirmDialog = new KSConfirmDialog(getShell(), promptText);
			confirmDialog.open();
			if (!confirmDialog.isConfirmed()) {
				return;
			}

			params.put("linkman", KSUtil.getString(linkmanName));
		}

		//工单-名片单位
		if (companyCombo != null) {
			// The typed company name is always sent. cid is nulled when no list item is selected,
			// so free text is not linked to a company id.
			params.put("compName", companyCombo.getTextField().getText().trim());
			if (companyCombo.getSelectedItem() == null) {
				params.put("cid", null);
			} else {
				params.put("cid", KSUtil.Object2Long(params.get("cid")));
			}
		}

		//名片标签
		if (tagPanel != null && !tagPanel.isDisposed()) {
			// With selected tags [3, 9], cusType becomes the panel's first type id and cusTypeTag
			// becomes {"3":"3","9":"9"}. When no tag is selected, the collected values are left as
			// they are.
			List<Long> tagIds = tagPanel.getSelectedTypeIds();
			if (tagIds.size() > 0) {
				//构造属性一
				params.put("cusType", KSUtil.getInteger(tagPanel.getFirstTypeId()));
				StringBuffer typeJson = new StringBuffer();
				typeJson.append("{");
				for (Long tagId : tagIds) {
					if (typeJson.length() > 1) {
						typeJson.append(",");
					}
					typeJson.append("\"").append(tagId).append("\":\"").append(tagId).append("\"");
				}
				typeJson.append("}");
				//构造属性二
				params.put("cusTypeTag", typeJson.toString());
			}
		}

		//联系方式不可编辑且不是当前服务商添加的，保留原值
		String[] ns = saveCtrl.getMaskedContact(visitorCardForm, "mobile", true);
		Boolean canSeePrivate = NumberUtils.object2boolean(ns[1]);
		if (!canSeePrivate) {
			if (visitorCardForm.getCustomerId() != null && !NumberUtils.isEqualsInt(visitorCardForm.getCustomerId(), saveCtrl.getCurrentCustomer().getBaseCustomerId())) {
				params.put("mobile", visitorCardForm.getMobile());
				params.put("phone", visitorCardForm.getPhone());
				params.put("qq", visitorCardForm.getQq());
				params.put("msn", visitorCardForm.getMsn());
			} else {
				collectContactFields(params);
			}
		} else {
			collectContactFields(params);
		}

		// The card's linkman is updated here, before the save runs, and whatever its outcome.
		visitorCardForm.setLinkman(KSUtil.getString(params.get("linkman")));
		params.put("channelType", visitorCardForm.getChannelType());

		//执行必填字段验证检查
		if (requiredFields.size() > 0) {
			List<McVisitorCardColumnSubForm> subForms = localMemory.getVisitorCardColumnSubs();
			for (Map.Entry<String, CardRequiredFrom> mapped : requiredFields.entrySet()) {
				Object fieldValue = params.get(mapped.getKey());
				CardRequiredFrom sourceForm = mapped.getValue();
				if (subForms != null && fieldValue != null && NumberUtils.object2boolean(sourceForm.getIfExtraForm())) {
					boolean mappingFailed = true;
					boolean hasMapping = false;
					for (McVisitorCardColumnSubForm subForm : subForms) {
						if (subForm.getColId().equals(sourceForm.getColId())) {
							hasMapping = true;
							if (fieldValue.toString().contains(subForm.getSubValue())) {
								mappingFailed = false;
								break;
							}
						}
					}
					if (mappingFailed && hasMapping) {
						fieldValue = null;
					}
				}
				if (fieldValue == null || "".equals(KSUtil.getString(fieldValue).trim())) {
					String disName = sourceForm.getDisName();
					if ("客户类型".equals(disName)) { //客户类型显示为名片标签
						disName = "名片标签";
					}
					SWTUtil.show3SecondErrorTip(formContainer, KSValidateDialog.getRequiredMessage(disName));
					sourceForm.getControl().forceFocus();
					return;
				}
			}
		}

		//保存名片-------------
		setProgressVisible(true);
		saveCtrl.saveVisitorCard(null, this, params, visitorCardForm.getRecId(), new KsCommCommandImpl(this) {
			@Override
			public void onSuccess(Object obj) {
				try {
					// Normally pushes history under recId. Unless the window came from the push
					// tool, it first writes a READY push-status row locally, synchronously when a
					// record already exists and asynchronously otherwise. With a leave id, the
					// leave type and id are pushed instead.
					if (pushAfterSave) {
						String typeName = "kaapi_handpushhis";
						Long cardRecId = recId;
						if (pushLeaveId == null) {
							typeName = "kaapi_handpushhis";
							cardRecId = recId;
							if (!fromPush) { //不是推送工具传的参数
								boolean hasHis = LocalDBPushStatusImpl.getInstance().hasPushRecord(recId);
								KSApiPushStatusForm statusFrom = new KSApiPushStatusForm();
								statusFrom.setId(0L);
								statusFrom.setDataId(String.valueOf(recId));
								statusFrom.setStatusTime(new Date());
								statusFrom.setCustomerId(saveCtrl.getCurrentCustomer().getBaseCustomerId());
								statusFrom.setSiteId(visitorCardForm.getSiteId());
								statusFrom.setPushStatus(KSApi.PushStatus.READY.times());
								statusFrom.setCompId(1);
								if (hasHis) {
									LocalDBPushStatusImpl.getInstance().save(statusFrom);
								} else {
									LocalDBPushStatusImpl.getInstance().saveAsync(statusFrom);
								}
							}
						} else {
							typeName = "kaapi_handpushleave";
							cardRecId = pushLeaveId;
						}
						saveCtrl.pushCardData(VisitorCardAddModify.this.getParentShell(), typeName, cardRecId, mappedValues, serviceSchemeId, new KsCommCommandImpl(VisitorCardAddModify.this) {
							@Override
							public void onSuccess(final Object message) {
								// A window without an open side area, or a non-modifiable one,
								// closes after the push. Otherwise a tip shows the returned
								// message when user-id push is on, or a generic success text.
								boolean isModalDialog = (sideBarOpen && modifiable ? false : true);
								if (isModalDialog) {
									Display.getDefault().asyncExec(new Runnable() {
										@Override
										public void run() {
											VisitorCardAddModify.this.close();
										}
									});
									return;
								}
								boolean userIdPushEnabled = saveCtrl.memoryService.isVisitorBlocked(IncrementServices.AF_YONGHEUSERID.name());
								if (message != null && userIdPushEnabled) {
									Display.getDefault().asyncExec(new Runnable() {
										@Override
										public void run() {
											autoTip = VisitorCardAddModify.this.createPlainTip(cardPanel, KSUtil.getString(message));
										}
									});
								} else {
									Display.getDefault().asyncExec(new Runnable() {
										@Override
										public void run() {
											autoTip = VisitorCardAddModify.this.createPlainTip(cardPanel, Messages.base_push + "数据成功!");
										}
									});
								}
							}
						});
					}

					// Builds a small JSON string of visitorId, linkman and cusType for the
					// onCardSaved hook, which does nothing in this class.
					final StringBuffer params2Json = new StringBuffer();
					Object visitorId = params.get("visitorId");
					params2Json.append("{\"visitorId\":\"").append(visitorId).append("\",");
					params2Json.append("\"linkman\":\"").append(KSUtil.getString(params.get("linkman"))).append("\",");
					params2Json.append("\"cusType\":\"").append(KSUtil.getString(params.get("cusType"))).append("\"}");
					onCardSaved(params2Json.toString());

					// Without a push, the same close-or-tip rule applies right away. With a push,
					// the push callback applies it.
					if (!pushAfterSave) {
						boolean isModalDialog = (sideBarOpen && modifiable ? false : true);
						if (isModalDialog) {
							VisitorCardAddModify.this.close();
						} else {
							autoTip = VisitorCardAddModify.this.createPlainTip(cardPanel, Messages.ok_save);
						}
					}
					if (modifiable) {
						MainCtrl.getInstance().getMessageCtrl().reloadMessages();
					}
					// When the phone window is open, it receives the saved card, or a card rebuilt
					// from the record id, the visitor and the saved linkman if the save returned
					// none.
					FreePhoneShell phoneShell = MainCtrl.getInstance().getFreePhoneShell();
					if (phoneShell != null && !phoneShell.isDisposed()) {
						OcVisitorCardForm newVisForm = (OcVisitorCardForm) obj;
						if (newVisForm == null) {
							newVisForm = new OcVisitorCardForm();
							newVisForm.setRecId(visitorCardForm.getRecId());
							newVisForm.setVisitorId(visitorCardForm.getVisitorId());
							newVisForm.setLinkman(KSUtil.getString(params.get("linkman")));
						}
						phoneShell.setCardName(newVisForm);
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("保存名片成功后处理的事情 ", e);
				}
			}

			@Override
			public void onError(Throwable arg, Object callbackParam) {
				// An error whose message parses to 1255 is swallowed; every other error goes to
				// the default handler.
				if (!NumberUtils.isEqualsInt(KSUtil.getInteger(arg.getMessage()), 1255)) {
					super.onError(arg, callbackParam);
				}
			}

		});
	}

	/**
	 * Each field keeps the card's stored value when its text equals what was loaded or still
	 * contains the "****" mask. For example, an untouched "138****" keeps the real number, and new
	 * text replaces it.
	 */
	private void collectContactFields(Map<String, Object> params) {
		//未修改或含有掩码时保留原值
		if (mobileText != null) {
			String mobile = mobileText.getText().trim();
			if (mobile.equals(originalMobile) || mobile.contains("****")) {
				params.put("mobile", visitorCardForm.getMobile());
			} else {
				params.put("mobile", mobile);
			}
		}

		if (phoneText != null) {
			String phone = phoneText.getText().trim();
			if (phone.equals(originalPhone) || phone.contains("****")) {
				params.put("phone", visitorCardForm.getPhone());
			} else {
				params.put("phone", phone);
			}
		}

		if (qqText != null) {
			String qq = qqText.getText().trim();
			if (qq.equals(originalQq) || qq.contains("****")) {
				params.put("qq", visitorCardForm.getQq());
			} else {
				params.put("qq", qq);
			}
		}

		if (msnText != null) {
			String msn = msnText.getText().trim();
			if (msn.equals(originalMsn) || msn.contains("****")) {
				params.put("msn", visitorCardForm.getMsn());
			} else {
				params.put("msn", msn);
			}
		}
	}

	//保存编辑的联系信息----------
	public void saveContact(KsCommCommand command, CrmContactForm commentsForm) {
		// Passes the contact and its callback command straight to the controller.
		saveCtrl.saveContact(command, commentsForm);
	}

	/**
	 * Hook called after each successful save with the JSON summary built in saveCard.
	 */
	public void onCardSaved(String savedParams) {

	}

	/**
	 * Walks the tree recursively and attaches the shared listener to each Text and Combo. Combo is
	 * checked before Composite, so combos get the listener instead of being descended into.
	 */
	@Override
	protected void attachKeyListeners(Composite parent) {
		if (parent == null || parent.isDisposed()) {
			return;
		}
		Control[] children = parent.getChildren();
		if (children != null) {
			for (Control control : children) {
				if (control instanceof Text) {
					control.addKeyListener(getEnterKeyListener());
				} else if (control instanceof Combo) {
					control.addKeyListener(getEnterKeyListener());
				} else if (control instanceof Composite) {
					attachKeyListeners((Composite) control);
				}
			}
		}
	}

	/**
	 * Pressing Enter with exactly Ctrl held, on either Enter key, is cancelled by clearing doit.
	 * Ctrl with other modifiers is not matched.
	 */
	KeyListener getEnterKeyListener() {
		if (keyListener == null) {
			keyListener = new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.stateMask == SWT.CTRL && (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR)) {
						e.doit = false;
					}
				}

				@Override
				public void keyReleased(KeyEvent e) {
					Widget sourceWid = e.widget;
					if (sourceWid instanceof Text && (((Text) sourceWid).getStyle() & SWT.MULTI) != 0
							&& (e.stateMask != SWT.CTRL || e.keyCode != SWT.CR)) {
						return;
					}
				}
			};
		}
		return keyListener;
	}

	@Override
	public void setSize(int width, int height) {
		super.setSize(width, height);
	}

	@Override
	public void refreshSkin() {
	}

	@Override
	public void initData() {
	}

	@Override
	public boolean saveOrUpate() {
		return false;
	}

	/**
	 * The frame itself is the Shell, so dialogs opened with getShell() are parented to this
	 * window.
	 */
	@Override
	public Shell getShell() {
		return this;
	}

	/**
	 * Closes any open auto tip after the window is minimized or restored.
	 */
	@Override
	public void toggleMinimized() {
		super.toggleMinimized();
		if (autoTip != null && !autoTip.isDisposed()) {
			autoTip.close();
		}
	}

	@Override
	public void toggleMaximized() {
		// Closes any open auto tip after the window is maximized or restored.
		super.toggleMaximized();
		if (autoTip != null && !autoTip.isDisposed()) {
			autoTip.close();
		}
	}

}
