/*
 * Builds and runs a window for creating a work order for one visitor, together with an editable
 * copy of that visitor's card. createBody lays out card fields from cached column settings, with
 * required ones first and optional ones behind an expand link. It then adds the order's title,
 * description, attachments, priority and group/handler pickers, and calls initData. initData loads
 * the card, groups, handlers and extra columns from the server, builds the extra-column fields and
 * fills every control whose KS.NAME matches a card key. saveOrUpate reads the controls back by the
 * same names, checks required fields and sends card and order as one JSON payload. Attachment ids
 * build up on the order as a comma-separated string through upload and delete callbacks, and
 * showWindow keeps at most one open window per visitor id.
 */
package cn.jalsavel.cs.maintool.visCard;

import cn.jalsavel.constant.JobConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.maintool.WorkOrderCtrl;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.ui.KSImgProgressBar;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSCheckCombo;
import cn.jalsavel.frame.widgets.KSCombo;
import cn.jalsavel.frame.widgets.KSComboItem;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSRawCombo;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.frame.widgets.KsComboTree;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.job.JobCompanyInfoForm;
import cn.jalsavel.web.form.job.JobExtendedColumnForm;
import cn.jalsavel.web.form.job.JobExtendedColumnRecordForm;
import cn.jalsavel.web.form.job.JobExtendedColumnValuesForm;
import cn.jalsavel.web.form.job.JobSheetForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;
import cn.jalsavel.web.form.n6.mc.McCustGpForm;
import cn.jalsavel.web.form.onlinecs.OcFileManagerForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.BooleanUtils;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

public class WorkOrderAdd extends KSFrame2015 {
	
	/**
	 * Controller used for every server call here: the initial query, the save, uploads, deletes,
	 * company lookups and card phone rules.
	 */
	private WorkOrderCtrl workCtrl;
	
	/**
	 * Caller-supplied context; the code reads the keys visitorId, recId, siteId and curStatus from
	 * it.
	 */
	private Map<String, Object> visitorParams;
	
	/**
	 * Sent as the order's add type; when the card has no owner yet, saveOrUpate maps 15 to card
	 * add type 6, 16 to 2 and anything else to 0.
	 */
	private int addType = 0 ;

	/**scrollPanel*/
	private KSScrollComposite scrollPanel;

	/**ContentPanel*/
	private Composite contentPanel2;

	/**
	 * Group picker; the data key for each item index holds the group id, and changing the
	 * selection rebuilds handlerCombo.
	 */
	private Combo groupCombo;


	/**
	 * Handler picker for the selected group; index 0 is a placeholder whose data is null.
	 */
	private Combo handlerCombo;

	/**
	 * Row of attachment items, one WorkFileItem for each uploaded file.
	 */
	private Composite attachmentPanel;

	/** 进度条 */
	private Composite loadingPanel;

	/** 输入面板 */
	private Composite formPanel;
	
	/**客服组和客服集合*/
	private List<Object[]> customerGroups;
	
	
	/** 访客名片 */
	private OcVisitorCardForm visitorCard;
	
	
	/** 单个附件大小上限（M） */
	private int maxFileSizeM = 2;
	
	/**表单对应的提交POJO*/
	private JobSheetForm jobSheet;
	
	
	/** 扩展字段 */
	private List<JobExtendedColumnForm> extendedColumns;
	
	/**是否可编辑名片 表单*/
	private boolean fieldsEditable;
	
	/**控件 list*/
	private List<Control> cardToggleControls;

	
	/**
	 * Card column used by the card-building code.
	 */
	private McVisitorCardColumnForm cardColumnForm = null;
	
	/**要选中 多选项的 字段名称*/
	private List<String> checkGroupColNames = new ArrayList<String>();
	
	/**
	 * Customer type tree, created only when the card columns include a shown cusType dropdown, so
	 * it can stay null.
	 */
	private KsComboTree cusTypeTree;
	
	/**时间 字段名称*/
	private List<String> dateColNames = new ArrayList<String>();
	
	/**
	 * Company field, created only for the compName text column; saveOrUpate and fillCardData both
	 * skip it when it is null.
	 */
	private KSRawCombo companyCombo;
	
	/**
	 * Pairs of {display name, field name} checked in order by saveOrUpate; the first empty one
	 * stops the save with an error naming it.
	 */
	private List<String[]> requiredFields = new ArrayList<String[]>();
	
	/**
	 * Set only when the card has text columns named mobile or phone; fillCardData then applies the
	 * controller's editability rule to them.
	 */
	private Text mobileText;
	private Text phoneText;
	/**
	 * Card fields only, keyed by column name, pointing at the input control; extra-column fields
	 * are never added, which is how saveOrUpate tells them apart.
	 */
	private Map<String, Control> controlsByName = new HashMap<String, Control>();

	/**
	 * Width for all field labels; markRequiredField also uses it to cap the measured text width
	 * when placing the asterisk.
	 */
	private int labelWidth = 100;


	/**
	 * Optional extra-column label/input pairs shown and hidden together by their expand link.
	 */
	private List<Control> extendedToggleControls;
	
	/*工单弹出框*/
	private static Map<String, WorkOrderAdd> openInstances = new HashMap<String, WorkOrderAdd>();
	
	/**
	 * The frame flags are set before initWindow builds the window, giving a centred title, no
	 * resizing and no maximise button.
	 */
	public WorkOrderAdd(Shell parent, int style, Map<String, Object> visitorParams, int addType) {
		super(parent, style);
		this.workCtrl = new WorkOrderCtrl();
		this.visitorParams = visitorParams;
		this.titleCentered = true;
		this.resizable = false;
		this.maxButtonVisible = false;
		this.addType = addType;
		this.initWindow(Messages.job_addword);
    }
	

	/**
	 * Lays out the whole form top to bottom in a two-column grid (label, input). Everything must
	 * exist before initData runs at the end, because initData's callback fills and disables these
	 * controls.
	 */
	@Override
	public void createBody(Composite contentPanel) {
		// 设置头部背景色
		GridData params0 = new GridData(GridData.FILL_HORIZONTAL);
		// Fixed 30px header strip painted blue.
		params0.heightHint = 30;
		bodyCanvas.setLayoutData(params0);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		
		/* 主面板 */
		Composite mainPanel = new KsEnableVisiblePanel(contentPanel, SWT.None);
		// Main panel stacks the loading panel and the form panel; showLoading swaps which one is
		// visible.
		mainPanel.setLayout(frameUtil.createLayout(1));
		mainPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

		/* 进度条 */
		this.loadingPanel = new Composite(mainPanel, SWT.None);
		this.loadingPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.loadingPanel.setLayout(frameUtil.createLayout(1));
		KSImgProgressBar bar = new KSImgProgressBar(loadingPanel, SWT.NONE);
		bar.startAnimation(R.shImg_wordPace, 100L, 8);
		GridData layData = (GridData) bar.getLayoutData();
		layData.verticalIndent = 75;
		layData.grabExcessHorizontalSpace = true;
		layData.horizontalAlignment = GridData.CENTER;
		// Hidden at first; initData shows it while the server query runs.
		loadingPanel.setVisible(false);

		/* 输入面板 */
		formPanel = new Composite(mainPanel, SWT.None);
		formPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		formPanel.setLayout(new FillLayout());
		
		/* 滚动面板 */
		this.scrollPanel = new KSScrollComposite(formPanel, false, SWT.V_SCROLL);
		
		// All rows go into the scroll composite's content panel, so every change in visibility has
		// to be followed by scrollPanel.refreshLayout for the scroll range to update.
		this.contentPanel2 = scrollPanel.getContent();
		GridLayout layout = new GridLayout(2,false);
		layout.marginTop = 10;
		layout.marginRight = 30;
		layout.marginLeft = 20;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 10;
		contentPanel2.setLayout(layout);
		
		
		Label label = projectGuiUtil.createLabel(contentPanel2, SWT.NONE, "访客名片");
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 2;
		layoutData.horizontalIndent = 10;
		label.setLayoutData(layoutData);
		label.setFont(swtResources.getFont("微软雅黑", FontResources.f11, SWT.BOLD));
		
		// Card fields come from the local memory cache and are built at once, whereas extra
		// columns need the server reply and are added later in initData.
		buildCardFields();
		
		
		
		Label re_job_info = projectGuiUtil.createLabel(contentPanel2, SWT.NONE, "工单信息");
		GridData layoutData1 = new GridData(GridData.FILL_HORIZONTAL);
		layoutData1.horizontalSpan = 2;
		layoutData1.horizontalIndent = 10;
		re_job_info.setLayoutData(layoutData1);
		re_job_info.setFont(swtResources.getFont("微软雅黑", FontResources.f11, SWT.BOLD));
		
		//工单标题
		Control[] titleControls = createTextRowDefault( contentPanel2, "工单标题：", "title", 50);
		// Order title: single line, up to 50 characters, always required; the name "title" maps
		// onto the JobSheetForm property.
		requiredFields.add(new String[]{"工单标题", "title"});
		Control  titleLabel= titleControls[0];
		if (titleLabel != null) {
			markRequiredField(titleLabel, true);
		}
		
		//工单描述
		Control[] contentControls = createTextRow(contentPanel2, "工单描述：", "content", true, 4000);
		// Order description: multi-line, up to 4000 characters, always required.
		requiredFields.add(new String[]{"工单描述", "content"});
		Control contentLabel= contentControls[0];
		if (contentLabel != null) {
			markRequiredField(contentLabel, true);
		}
		
		//附件上传
		StyledText fileLabel22 = createTitleLabel(contentPanel2, "附件上传：");
		((GridData)fileLabel22.getLayoutData()).horizontalIndent = 1;
		// Upload button; before opening the file dialog it refuses when the order's
		// comma-separated attachment id string already has 5 or more entries.
		KSArrowBtn saveBtn = new KSArrowBtn(contentPanel2, SWT.NONE);
		saveBtn.setLabel("上传");
		saveBtn .setHitArea(null);
		saveBtn.setForeground(swtResources.getColor(R.color_black));
		saveBtn.initImageWithFrames(R.cad_workUpload, 3, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Counts ids by splitting on commas, for example "11,12,13,14,15" gives 5 and
				// shows the limit message instead of the chooser.
				if (KSUtil.getString(jobSheet.getAttachment()).split(",").length>=5) {
					KSPromptDialog.showErrorShort(getShell(), "最多只能上传5个附件，每个附件大小不超过"+maxFileSizeM+"M");
				}else {
					chooseAttachment();
				}
			}
		});
		GridData layoutData4 = (GridData)saveBtn.getLayoutData();
		layoutData4.grabExcessHorizontalSpace = false;
		layoutData4.grabExcessVerticalSpace = false;
		
		// Empty label fills the left column so the attachment row lines up under the inputs.
		projectGuiUtil.createLabel(contentPanel2);
		
		attachmentPanel = new Composite(contentPanel2, SWT.NONE);
		GridData layoutData2 = new GridData(GridData.FILL_HORIZONTAL);
		attachmentPanel.setLayoutData(layoutData2);
		RowLayout attachmentPanelLayout = new RowLayout();
		attachmentPanel.setLayout(attachmentPanelLayout);
		
		//优先级
		Control[] sheetPriority = createComboRow(contentPanel2, "优先级：", SWT.BORDER|SWT.READ_ONLY, true);
		// Priority options come from the JOB_PRIORITY enum in declaration order; the data under
		// each index string holds the enum's type value, which selectComboValue matches against.
		final Combo priorityCombo = (Combo)sheetPriority[1];
		int index = 0;
		
		for(JobConstant.JOB_PRIORITY s: JobConstant.JOB_PRIORITY.values()){
			priorityCombo.add(s.labvel());
			priorityCombo.setData(String.valueOf(index), s.type());
			index++;
		}
		// Second entry as a default; fillCardData later stores the MIDDLE type under
		// sheetPriority, and fillControl then picks the matching entry by data value.
		priorityCombo.select(1);
		// The name sheetPriority is both the key collected on save and the key fillCardData uses
		// when it presets the priority.
		priorityCombo.setData(KS.NAME, "sheetPriority");
		Control priorityLabel= sheetPriority[0];
		if (priorityLabel != null) {
			markRequiredField(priorityLabel, true);
		}
		
		
		
		//受理人
		StyledText receptLabel = createStyledLabel(contentPanel2, "  受理人：", SWT.TRAIL | SWT.WRAP | SWT.MULTI);
		((GridData)receptLabel .getLayoutData()).horizontalIndent = 1;
		
		// Group and handler pickers share one cell as a two-column inner grid.
		Composite combop = new Composite(contentPanel2, SWT.NONE);
		GridLayout clayout = new GridLayout(2, false);
		clayout.marginWidth = 0;
		combop.setLayout(clayout);
		GridData  cLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		combop.setLayoutData(cLayoutData);
		
		this.groupCombo = new Combo(combop, SWT.BORDER|SWT.READ_ONLY);
		groupCombo.setFont(swtResources.getFont(FontResources.f10, SWT.NONE));
		GridData gridData = new GridData();
		gridData.heightHint = 60;
		gridData.widthHint = 100;
		groupCombo.setLayoutData(gridData);
		// Collected under targetGroupId on save and copied into the job sheet by map2Bean.
		groupCombo.setData(KS.NAME, "targetGroupId");
		groupCombo.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				Combo groups = (Combo)e.widget;
				// Turns the selected combo value into an Integer group id; a null id makes
				// refreshHandlerCombo do nothing.
				Integer groupId = NumberUtils.object2Integer(SWTUtil.getComboValue(groups));
				refreshHandlerCombo(groupId);
			}
		});

		this.handlerCombo = new Combo(combop, SWT.BORDER|SWT.READ_ONLY);
		GridData hlayoutData = new GridData(GridData.FILL_HORIZONTAL);
		hlayoutData.heightHint = 60;
		// Collected under targetUserId; the placeholder entry's data is null.
		handlerCombo.setData(KS.NAME, "targetUserId");
		handlerCombo.setFont(swtResources.getFont(FontResources.f10, SWT.NONE));
		handlerCombo.setLayoutData(hlayoutData);
		
		
		// Footer added to the outer content panel, outside the scroll area, so the submit button
		// stays visible.
		Composite bottomPanel = new Composite(contentPanel, SWT.NONE);
		GridData layoutData7 = new GridData(GridData.FILL_HORIZONTAL);
		layoutData7.heightHint = 40;
		bottomPanel.setLayoutData(layoutData7);
		GridLayout bottomLayout = new GridLayout(1, false);
		bottomPanel.setLayout(bottomLayout);
	
		KSArrowBtn btn = new KSArrowBtn(bottomPanel, SWT.NONE);
		btn.setLabel(Messages.base_refer);
		btn.setHitArea(null);
		btn.setForeground(swtResources.getColor(R.color_white));
		btn.initImageWithFrames(R.cad_workSave, 3, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// The return value is ignored here; failures are reported through dialogs inside
				// saveOrUpate.
				saveOrUpate();
			}
		});
		GridData layoutData5 = (GridData)btn.getLayoutData();
		layoutData5.horizontalAlignment = GridData.CENTER;
		layoutData5.grabExcessHorizontalSpace = true;
		// Must come last because its async callback fills and toggles controls built above.
		initData();
	}
	
	@Override
	public void initData(){
		showLoading(true);
		// A fresh sheet on every load, which also drops any attachment ids gathered earlier.
		jobSheet = new JobSheetForm();
		Map data = new HashMap();
		data.put("visitorId", visitorParams.get("visitorId"));
		workCtrl.queryData("jobSheet_basicInfo", data, new KsCommCommandImpl(this){
			@Override
			public void onSuccess(Object obj) {
				try{
					Map resultMap = (Map)obj;
					visitorCard = (OcVisitorCardForm)resultMap.get("visitorCard");
					customerGroups = (List)resultMap.get("customersGroup");
					
					// Replaces the default 2 MB limit with the server value; object2int turns a
					// missing value into whatever that helper returns for null.
					maxFileSizeM = NumberUtils.object2int(resultMap.get("onlineFileNum"));
					
					extendedColumns = (List)resultMap.get("jobSheetExtendedColumn");
					List<McCustGpForm> groups = (List)resultMap.get("groups") ;
					// Extra fields have to exist before fillCardData walks the panel, or their
					// controls would not be filled.
					buildExtendedFields();
					fillCardData(visitorCard);
					int index = 0;
					for(McCustGpForm group: groups){
						groupCombo.add(group.getGroupName());
						// Data key is the item index as a string, for example "0" to the first
						// group's id, which is the shape SWTUtil.getComboValue and
						// selectComboValue read.
						groupCombo.setData(String.valueOf(index), group.getGroupId());
						index++;
					}
					groupCombo.select(0);
					// Fires a Selection event by hand because select() alone does not notify
					// listeners; this fills the handler combo for the first group.
					SWTUtil.doSwtEvent(groupCombo, SWT.Selection);
				} catch (Throwable e) {
					PrintInfoUtil.print("初始化添加工单界面",e);
				}finally{
					// Runs on success and on a thrown error alike, so the form never stays hidden
					// behind the spinner.
					showLoading(false);
				}
			}
			@Override
			public void doException(Throwable exception) {
				super.doException(exception);
				// Server errors get the base handling first and then hide the spinner.
				showLoading(false);
			}
		});
		
	}
	

	/**
	 * Copies card values into the form and decides whether card fields may be edited. The bean
	 * becomes a map; checkbox columns are turned into lists; every named control is filled; then
	 * permissions are applied to card controls, mobile/phone and the type tree. Errors are logged
	 * and leave the form as it is.
	 */
	private void fillCardData(OcVisitorCardForm waitCardData) {
		try {
			Map cardMap = KSUtil.setBean2Map(waitCardData);
			// Checkbox groups match with Collection.contains, so a stored value "a,b" becomes the
			// list [a, b] and the buttons with values a and b get ticked.
			if (checkGroupColNames!=null && checkGroupColNames.size() > 0) {
				for (String colName : checkGroupColNames) {
					if (KSUtil.isNotEmpty(colName)) {
						String value = KSUtil.getString(cardMap.get(colName));
						if (KSUtil.isNotEmpty(value)) {
							String[] split = value.split(",");
							cardMap.put(colName,Arrays.asList(split));
						}
					}
				}
			}
			

          if (waitCardData != null) { 
			if ((cusTypeTree != null) && (!cusTypeTree.isDisposed())) {
			  // Marks the tree selection as pending and then sets the card's type id, so the
			  // choice is applied even if the tree has not loaded its entries yet.
			  cusTypeTree.setSelectionPending(true);
			  cusTypeTree.setSelectedTypeId(waitCardData.getCusType());
			 }

			}

			// Presets priority through the shared fill so the sheetPriority combo selects the
			// MIDDLE entry.
			cardMap.put("sheetPriority", JobConstant.JOB_PRIORITY.MIDDLE.type());
			// Starts from the privilege check for managing other users' cards.
			this.fieldsEditable = workCtrl.localMemoryService.isVisitorOnline(Privileges.RE_OCVISITORCARD_MGROTHER.name());
			
			Integer customerId = waitCardData.getCustomerId();
			// Editing is blocked only when the card has an owner, that owner is not the current
			// user's base customer, and the privilege is missing. For example, owner 7, own id 3
			// and no privilege gives false; a card with no owner gives true.
			if ((customerId != null) && (!NumberUtils.isEqualsInt(workCtrl.myInfo().getBaseCustomerId(), customerId)) && (!this.fieldsEditable))
				{this.fieldsEditable = false;
			}else{
				this.fieldsEditable = true;
			}
			
			// Fills every descendant of the content panel, both card and order fields, from the
			// map.
			fillChildren(contentPanel2, cardMap);
			
			// Read-only mode disables each card input and any Buttons directly inside a composite
			// input, so radio and checkbox groups are locked too.
			if (!this.fieldsEditable) {
				Iterator nameIter = controlsByName.keySet().iterator();
				while (nameIter.hasNext()) {
					String cname = (String) nameIter.next();
					Control c = (Control) controlsByName.get(cname);
					c.setEnabled(this.fieldsEditable);
					if ((c instanceof Composite)) {
						Control[] controls = ((Composite) c).getChildren();
						for (Control cc : controls) {
							if ((cc instanceof Button)) {
								cc.setEnabled(this.fieldsEditable);
							}
						}
					}
				}
			}

			if ((this.mobileText != null) && (!this.mobileText.isDisposed())) {
				// getCardMobile returns {value, editable flag}; the shown value and whether the
				// box is enabled both come from the controller.
				String[] str = workCtrl.getCardMobile(waitCardData, "mobile", true);
				cardMap.put("mobile", str[0]);
				this.mobileText.setText(KSUtil.getString(str[0]));
				Boolean editable = NumberUtils.object2boolean(str[1]);
				this.mobileText.setEnabled(editable.booleanValue());
				if (!editable.booleanValue())
					this.mobileText.setBackground(swtResources.getColor(R.color_grayd3));
				else
					this.mobileText.setBackground(null);
			}
			if ((this.phoneText != null) && (!this.phoneText.isDisposed())) {
				String[] str = workCtrl.getCardMobile(waitCardData, "phone", true);
				cardMap.put("phone", str[0]);
				this.phoneText.setText(KSUtil.getString(str[0]));
				Boolean editable = NumberUtils.object2boolean(str[1]);
				this.phoneText.setEnabled(editable.booleanValue());
				if (!editable.booleanValue())
					this.phoneText.setBackground(swtResources.getColor(R.color_grayd3));
				else {
					this.phoneText.setBackground(null);
				}
			}
			if ((waitCardData != null) && (this.cusTypeTree != null) && (!this.cusTypeTree.isDisposed())) {
				// Sets the type again after permissions are known and locks both the tree and its
				// text field when editing is not allowed.
				this.cusTypeTree.setSelectedTypeId(waitCardData.getCusType());
				this.cusTypeTree.setEnabled(this.fieldsEditable);
				this.cusTypeTree.getTextField().setEnabled(this.fieldsEditable);
			}

			// Company options depend on the loaded card, so the combo is set up only now.
			if (this.companyCombo != null)
				this.frameUtil.initCompanyCombo(this.companyCombo, this.workCtrl, waitCardData);
		} catch (Exception e) {
			PrintInfoUtil.print("工单设置名片数据 ",e);
		}
	}
	
	/**
	 * 切换进度条和输入面板的显示
	 * @param show
	 */
	private void showLoading(boolean show) {
		// After the window is disposed there is nothing to toggle, so the call does nothing.
		if (loadingPanel == null || loadingPanel.isDisposed())
			return;
		// Queued with asyncExec so that server callbacks can call this too; the swap happens later
		// on the UI thread, not before this method returns.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					if (show) {
						loadingPanel.setVisible(true);
						formPanel.setVisible(false);
						// Laying out the shared parent makes the shown panel take over the space
						// the hidden one had.
						loadingPanel.getParent().layout();
					} else {
						loadingPanel.setVisible(false);
						formPanel.setVisible(true);
						formPanel.getParent().layout();
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("设置进度条", e);
				}
			}
		});
	}
	
	@Override
	public boolean saveOrUpate() {
		try {
			if(jobSheet==null){
				jobSheet = new JobSheetForm();
			}
			Map<String, Object> cardData = new HashMap<String, Object>();
			// Collects the values of named controls under the content panel into cardData, keyed
			// by the names given with KS.NAME, which is what the lookups below depend on.
			frameUtil.validateControls(contentPanel2, cardData, false);

			List<JobExtendedColumnRecordForm> extendedCols = new ArrayList<JobExtendedColumnRecordForm>();
			//保存时 遍历被勾选和用英文逗号拼接起来
			Iterator<String> it = cardData.keySet().iterator();
			// One pass that turns collection values (checkbox groups, multi-select combos) into
			// comma strings and gathers extra-column values.
			while (it.hasNext()) {
				String colName = it.next();
				// 多选 单选 下拉值值组合
				Object obj = cardData.get(colName);
				if (obj instanceof Collection) {
					// Replacing the value of a key that already exists does not change the map's
					// structure, so this is allowed while the key set is being iterated.
					cardData.put(colName, KSUtil.list2String((List) obj));
				}

				// Extra-column controls are named with their numeric column id, so a key that
				// parses as a Long, such as "42", becomes an extended record, while card names
				// like "mobile" do not.
				Long aLong = KSUtil.getLong(colName);
				if (aLong != null) {
					JobExtendedColumnRecordForm extendedCol = new JobExtendedColumnRecordForm();
					extendedCol.setColId(aLong);
					extendedCol.setValue(KSUtil.getString(cardData.get(colName)));
					extendedCols.add(extendedCol);
				}
			}
			if (companyCombo != null) {
				// The company is saved by its typed name, trimmed, whether or not an option was
				// picked.
				String compName = companyCombo.getTextField().getText().trim();
				this.visitorCard.setCompName(compName);
				cardData.put("compName", compName);
				companyCombo.getSelectedItem();
			}

			// Whether mobile/phone may be edited, using the same controller rule as fillCardData.
			Boolean visModile = NumberUtils.object2boolean(workCtrl.getCardMobile(this.visitorCard, "mobile", true)[1]);
			if ((requiredFields != null) && (requiredFields.size() > 0)) {
				int requiredSize = requiredFields.size();
				for (int index = 0; index < requiredSize; index++) {
					String[] required = requiredFields.get(index);
					Object value = cardData.get(required[1]);
					// A required field is checked when card editing is allowed or the field is not
					// a card field; mobile and phone are also skipped when they are locked. The
					// check then fails on null or empty text, for example a blank title.
					if (((this.fieldsEditable) || (!this.controlsByName.containsKey(required[1]))) && ((visModile.booleanValue()) || ((!"mobile".equals(required[1]))) && (!"phone".equals(required[1]))) && 
							((value == null) || (KSUtil.isEmpty(String.valueOf(value))))) {
						KSPromptDialog.showErrorShort(getShell(), KSValidateDialog.notEmptyMessage(required[0]));
						return false;
					}
				}
			}

			if (!visModile.booleanValue()) {
				// Locked phone values come from the stored card, not from the text boxes.
				cardData.put("mobile", visitorCard.getMobile());
				cardData.put("phone", visitorCard.getPhone());
			}

			for (String colName : dateColNames) {
				String timeDate = KSUtil.getString(cardData.get(colName));
			       if (!"".equals(timeDate)) {
					 // Date columns are parsed with the Messages.ok_date pattern and written back
					 // in KSUtil's standard date format.
					 timeDate = KSUtil.dateToString(KSUtil.stringDateAndTimeToDate(timeDate, Messages.ok_date));
					cardData.put(colName, timeDate);
				   }
			 }
			if ((this.cusTypeTree != null) && (!this.cusTypeTree.isDisposed())) {
				// The type tree is not a named control, so its selected id is added by hand.
				cardData.put("cusType", KSUtil.getInteger(this.cusTypeTree.getSelectedTypeId()));
			}
			// The same map fills both beans, so shared names (such as cusType on the card and
			// title on the sheet) land wherever a matching property exists.
			SWTUtil.map2Bean(cardData, this.visitorCard);
			SWTUtil.map2Bean(cardData, this.jobSheet);
			
			
			Map<String, Object> param = new HashMap<String, Object>();
			// A card with no owner is assigned to the current user's base customer and gets an add
			// type taken from this window's addType.
			if (visitorCard.getCustomerId() == null) {
				visitorCard.setCustomerId(workCtrl.myInfo().getBaseCustomerId());
				if (addType == 15)
					this.visitorCard.setAddType(6);
		        else if (addType == 16){
					this.visitorCard.setAddType(2);
		               }else{
					this.visitorCard.setAddType(0);
		         }
		    }
			Long recId = NumberUtils.object2Long(visitorParams.get("recId"));
			Long visrecId = visitorCard.getRecId();
			// The caller's recId is used when the card has none, null or 0; the sheet always takes
			// the caller's recId.
			if (visrecId == null || visrecId.longValue() == 0L) {
				visitorCard.setRecId(recId);
			}
			jobSheet.setCard(visitorCard);
			visitorCard.setSiteId(NumberUtils.object2Integer(visitorParams.get("siteId")));
			jobSheet.setVisitorId(KSUtil.getString(visitorParams.get("visitorId")));
			jobSheet.setExtendedColumns(extendedCols);
			jobSheet.setRecId(recId);
			jobSheet.setAddType(this.addType);
			
			// The sheet, with the card nested in it, goes out as a single JSON string under
			// jsonData.
			String jsonData = JSONObject.fromObject(jobSheet).toString();
		
			param.put("curStatus", this.visitorParams.get("curStatus"));
			param.put("jsonData", jsonData);
			// The spinner stays up until one of the callbacks below hides it.
			showLoading(true);
			workCtrl.saveData("jobSheet_add", param, new KsCommCommandImpl(this){
				@Override
				public void onSuccess(Object obj) {
					showLoading(false);
					try {

						ShortcutCtrl shortcutPanel = MainCtrl.getInstance().getShortcutCtrl();
						// If the shortcut panel is showing this same visitor, its card view is
						// refreshed with the values just saved.
						if (shortcutPanel != null) {
							String shortCutVisitorId = shortcutPanel.getVisitorId();
							String visVisitorId = visitorCard.getVisitorId();
							if (visVisitorId != null && visVisitorId.equals(shortCutVisitorId)) {
								NumberUtils.object2Long(((Map) obj).get("cid"));
								shortcutPanel.refreshVisitorCard(visitorCard);
							}
						}
					} catch (Exception e) {
						PrintInfoUtil.print("添加工单设置名片数据", e);
					}

					// The success prompt shows even if refreshing the shortcut panel failed, since
					// that failure is only logged.
					KSPromptDialog.showPrompt(getShell(), "工单创建成功，请到“工单中心”查看!", true);
				}
				@Override
				public void doException(Throwable exception) {
					showLoading(false);
					super.doException(exception);
				}
			});
		} catch (Exception e) {
			PrintInfoUtil.print("保存工单和名片数据",e);
			return false;
		}
		// Returns false when validation fails or the save data cannot be built. The save runs
		// asynchronously, so true means the request was sent, not that it succeeded.
		return true;
	}
	
	/**
	 * Builds the card section from cached column settings: required columns first, then one expand
	 * link, then optional columns hidden until the link is clicked. Only columns with ifDisForm
	 * true are shown, and form types 6 and 7 are skipped.
	 */
	private void buildCardFields() {
		try {
			LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
			List<McVisitorCardColumnForm> visitorCardColumns = memoryService.getVisitorCardColumns();
			List<McVisitorCardColumnSubForm> cardColumnSubForms = memoryService.getVisitorCardColumnSubs();
			// Rebuilds the toggle list from scratch so repeated calls do not keep stale controls.
			if (cardToggleControls == null) {
				cardToggleControls = new ArrayList<Control>();
			} else {
				cardToggleControls.clear();
			}
			// Collections.sort is stable, so this comparator only moves required columns (linkman
			// always counts as required) ahead of optional ones and keeps the cached order inside
			// each group.
			Collections.sort(visitorCardColumns, new Comparator<McVisitorCardColumnForm>() {
				@Override
				public int compare(McVisitorCardColumnForm arg0, McVisitorCardColumnForm arg1) {
					boolean required0 = NumberUtils.object2boolean(arg0.getIsRequired());
					if ("linkman".equals(arg0.getColName())) {
						required0 = true;
					}
					boolean required1 = NumberUtils.object2boolean(arg1.getIsRequired());
					if ("linkman".equals(arg1.getColName())) {
						required1 = true;
					}
					if (required0 && required1) {
						return 0;
					} else if (required0 && !required1) {
						return -1;
					} else if (!required0 && required1) {
						return 1;
					} else {
						return 0;
					}
				}

			});
			
			// Acts as a one-time flag: non-zero until the expand link is added before the first
			// optional column.
			int i = 1;
			input: for (McVisitorCardColumnForm cardColumnForm : visitorCardColumns) {
				if (!BooleanUtils.isTrue(cardColumnForm.getIfDisForm())) {
					continue input;
				} 
				boolean required = NumberUtils.object2boolean(cardColumnForm.getIsRequired());
				if ("linkman".equals(cardColumnForm.getColName())) {
					required = true;
				}
				// Types 6 and 7 have no case in createCardField, so they are filtered out before
				// it is called.
				if (NumberUtils.isEqualsInt(cardColumnForm.getFormType(), 6)
						|| NumberUtils.isEqualsInt(cardColumnForm.getFormType(), 7)) {
					// 类型6和7不显示
					continue;
				} else if (required) {
					createCardField(cardColumnForm, cardColumnSubForms, required);

				} else {
					if (i != 0) {
						int labelWidth=105;
						Label showCard = projectGuiUtil.createLabelLink(contentPanel2, "展开更多字段");
						GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
						layoutData.horizontalSpan = 2;
						layoutData.horizontalIndent = labelWidth;
						showCard.setLayoutData(layoutData);
						showCard.addMouseListener(new MouseAdapter() {
							// The link starts in the "expand" state, so the first click shows the
							// fields and changes the text to the collapse wording.
							private boolean isShowing = true;
							public void mouseUp(MouseEvent e) {
								Label label = (Label) e.widget;
								if (isShowing) {
									label.setText("收起更多信息");
								} else {
									label.setText("展开更多字段");
								}
								setCardFieldsVisible(isShowing);
								isShowing = !isShowing;
							}
						});
						i = 0;
					}
					// Optional label/input pairs are tracked so setCardFieldsVisible can hide and
					// show them together.
					Control[] controls = createCardField(cardColumnForm, cardColumnSubForms, required);
					cardToggleControls.add(controls[0]);
					cardToggleControls.add(controls[1]);
				}
			}
			// 默认不显示
			setCardFieldsVisible(false);
		} catch (Throwable t) {
			PrintInfoUtil.print(" 添加名片界面", t);
		}
	}
	
	/**
	 * Creates the label and input for one card column based on its form type (0 text, 1 multi-line
	 * text, 2 dropdown, 3 radio, 4 checkbox, 5 multi-select dropdown). Returns {label, input},
	 * registers required ones in requiredFields, marks the label and records the input in
	 * controlsByName under the column name.
	 */
	private Control[] createCardField(final McVisitorCardColumnForm cardColumnForm,final List<McVisitorCardColumnSubForm> cardColumnSubForms,boolean required) {
		Control[] controls = null;
		Integer colLen = cardColumnForm.getColLen();
		// A missing or non-positive length is replaced with 200 on the cached column object
		// itself.
		if (colLen == null || colLen < 1) {
			cardColumnForm.setColLen(200);
		}
		if (NumberUtils.isEqualsInt(cardColumnForm.getFormType(), 0)) {
			String disName = KSUtil.getString(cardColumnForm.getDisName());
			// The company column becomes a searchable combo with an "add" link in place of a plain
			// text box.
			if ("compName".equals(cardColumnForm.getColName())) {// 单独处理公司
				
				StyledText showName = createTitleLabel(contentPanel2, "  "+disName+"：");
				Composite combo = new Composite(contentPanel2, SWT.None);
				GridLayout layout = frameUtil.createGridLayout(2, false);
				combo.setLayout(layout);
				combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				companyCombo = new KSRawCombo(combo, SWT.None) {
					@Override
					public void toggleDropdown(Widget w) {
						// Options are reloaded each time the dropdown opens, so companies added
						// elsewhere show up.
						frameUtil.initCompanyCombo(companyCombo, workCtrl, visitorCard);
						super.toggleDropdown(w);
					}
					@Override
					public void onTextModified() {
						// Typing clears the chosen item and reloads matching options, so edited
						// text never stays tied to an old company id.
						setSelectedItem((KSComboItem)null);
						frameUtil.loadCompanyOptions(companyCombo, workCtrl, visitorCard, false);
					}
				};
				GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
				gridData.heightHint = 17;
				companyCombo.setLastBounds(new Rectangle(0, 0, 5, 0));
				companyCombo.setInitialBounds(new Rectangle(0, 0, 26, 0));
				companyCombo.setLayoutData(gridData);
				companyCombo.initializeWithListener(SWT.None, R.widget_kscombo, new Listener() {
					@Override
					public void handleEvent(Event event) {
						
					}
				});
				companyCombo.getTextField().setTextLimit(50);
				
				// Named cid while the required entry uses the column name, so its value is
				// collected under cid.
				setFieldName(companyCombo, "cid");

				Label addCompany = projectGuiUtil.createLabelLink(combo, R.base_add, null);
				GridData data = new GridData();
				data.horizontalIndent = 5;
				addCompany.setLayoutData(data);
				addCompany.addMouseListener(new MouseAdapter() {
					public void mouseUp(MouseEvent mouseUp) {

						// Opens the company window and, if a company was created, adds it and
						// selects it by id.
						WorkCompany c = new WorkCompany(getShell(), workCtrl);
						c.open();
						JobCompanyInfoForm companyForm = c.getCompanyInfo();
						if (companyForm != null) {
							companyCombo.addItemData(companyForm.getCname(), companyForm.getCid());
							companyCombo.setValue(companyForm.getCid());
						}
					}
				});

				if (required) {
					requiredFields.add(new String[] {cardColumnForm.getDisName(),cardColumnForm.getColName()});
				}
				controls = new Control[] { showName, combo };
			} else {

				StyledText showName = createTitleLabel(contentPanel2, "  "+KSUtil.getString(cardColumnForm.getDisName()) + "：");
				
				// Text limited to the column length, for example 200 after the default above, and
				// preset with the column's default value.
				Text text = projectGuiUtil.createText(contentPanel2, SWT.BORDER, cardColumnForm.getColLen(), null);
				text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				// 自定义 加 默认值
				String defVal=KSUtil.getString(cardColumnForm.getDefVal());
				text.setText(defVal);
				setFieldName(text, cardColumnForm.getColName());
				
				if (required) {
					requiredFields.add(new String[] {cardColumnForm.getDisName(),cardColumnForm.getColName()});
				}
				// Kept as fields so fillCardData can apply the controller's phone editability
				// rules to them.
				if ("mobile".equals(cardColumnForm.getColName())) {
					mobileText = text;
				} else if ("phone".equals(cardColumnForm.getColName())) {
					phoneText = text;
				}
				controls = new Control[] { showName, text };
			}

		} else if (NumberUtils.isEqualsInt(cardColumnForm.getFormType(), 1)) {
			String disName = KSUtil.getString(cardColumnForm.getDisName());
			StyledText showName = createTitleLabel(contentPanel2, "  "+disName + "：");
			
			Integer textColLen = cardColumnForm.getColLen();
			// Default length for multi-line text when none is set.
			if (textColLen == null) {
				textColLen = 200;
			}
			Text text = projectGuiUtil.createText(contentPanel2,	SWT.BORDER|SWT.V_SCROLL|SWT.WRAP, 
					textColLen, null);
			GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
			layoutData.heightHint = 100;
			text.setLayoutData(layoutData);
			setFieldName(text, cardColumnForm.getColName());
			String defVal=KSUtil.getString(cardColumnForm.getDefVal());
			text.setText(defVal);
			
			if (required) {
				requiredFields.add(new String[] { cardColumnForm.getDisName(), cardColumnForm.getColName() });
			}
			controls = new Control[] { showName, text };
		} else if (NumberUtils.isEqualsInt(cardColumnForm.getFormType(), 2)) {// 下拉
			PrintInfoUtil.print("-----------------: "+cardColumnForm.getDisName()+"  :"+cardColumnForm.getColName());
			String disName = KSUtil.getString(cardColumnForm.getDisName());
			if ("cusType".equals(cardColumnForm.getColName())) {
				
				StyledText showName = createTitleLabel(contentPanel2, "  "+Messages.cust_type+"：");
				GridData params = new GridData(GridData.FILL_HORIZONTAL);
				params.heightHint = 17;
				// Customer type gets a tree picker whose fillTree reloads client types whenever
				// the tree is filled.
				this.cusTypeTree = new KsComboTree(contentPanel2, SWT.BORDER|SWT.READ_ONLY){
					@Override
					protected void fillTree(Tree tree) {
						this.reloadClientTypes();
					}
				};
				cusTypeTree.setLayoutData(params);
				controls = new Control[] { showName, cusTypeTree };
				
				List clientTypes = workCtrl.localMemoryService.getClientTypes();
				// The tree is told whether the member service is blocked and receives the cached
				// client types.
				boolean disabled = workCtrl.localMemoryService.isVisitorBlocked(IncrementServices.AF_OC_MEMBER.name());
				cusTypeTree.setClientTypes(clientTypes, disabled);
			} else {
				StyledText showName = createTitleLabel(contentPanel2, "  "+KSUtil.getString(cardColumnForm.getDisName()) + "：");
				
				GridData params = new GridData(GridData.FILL_HORIZONTAL);
				params.heightHint = 17;
				
				KSRawCombo combo = frameUtil.createRawCombo(contentPanel2, SWT.READ_ONLY, params, new Listener() {
					@Override
					public void handleEvent(Event arg0) {
					}
				});
				
				int index = 0;
				// Options are the sub-rows whose colId equals this column's id; the item data and
				// the index-string data both hold the sub-value.
				for (McVisitorCardColumnSubForm subForm : cardColumnSubForms) {
					if (subForm.getColId().equals(cardColumnForm.getColId())) {
						combo.addItemData(KSUtil.getString(subForm.getSubName()), subForm.getSubValue());
						combo.setData(index + "", subForm.getSubValue());
						index++;
					}
				}

				if (required) {
					requiredFields.add(new String[] { cardColumnForm.getDisName(), cardColumnForm.getColName() });
				}
				setFieldName(combo, cardColumnForm.getColName());
				controls = new Control[] { showName, combo };
			
			}
		} else if (NumberUtils.isEqualsInt(cardColumnForm.getFormType(), 3)) {// 单选

			StyledText showName = createTitleLabel(contentPanel2, "  "+KSUtil.getString(cardColumnForm.getDisName()) + "：");
			
			Composite singBox = new Composite(contentPanel2, SWT.None);
			singBox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			RowLayout singLayout = new RowLayout();
			singBox.setLayout(singLayout);
			Button firstBtn = null;
			for (McVisitorCardColumnSubForm cardColumnForm1 : cardColumnSubForms) {
				if (cardColumnForm1.getColId().equals(cardColumnForm.getColId())) {
					// Each radio button is named after the column and carries its sub-value in
					// KS.VALUE, which is how setCheckValue and the value collection match it.
					Button sbutton = projectGuiUtil.createButton(singBox, SWT.RADIO,KSUtil.getString(cardColumnForm1.getSubName()), null);
					if(firstBtn==null){
						firstBtn  = sbutton;
					}
					setFieldName(sbutton, cardColumnForm.getColName());
					//默认值 单选复选
					String defVal=cardColumnForm.getDefVal();
					String subVal=cardColumnForm1.getSubValue();
					PrintInfoUtil.print("  subForm--defVal:"+defVal+" subVal:"+subVal);
					// Pre-selects the button whose sub-value equals the column's default value.
					if(KSUtil.isNotEmpty(defVal)&&defVal.equals(subVal)){
						sbutton.setSelection(true);
					}
					setFieldValue(sbutton, subVal);
				}
			}
			// A required radio group also selects its first option, so the field starts with a
			// value.
			if (required && firstBtn != null) {
				firstBtn.setSelection(true);
			}
			if (required) {
				requiredFields.add(new String[] { cardColumnForm.getDisName(), cardColumnForm.getColName() });
			}
			controls = new Control[] { showName, singBox };
		} else if (NumberUtils.isEqualsInt(cardColumnForm.getFormType(), 4)) {// 多选
			StyledText showName = createTitleLabel(contentPanel2, "  "+KSUtil.getString(cardColumnForm.getDisName()) + "：");

			Composite checkbox = new Composite(contentPanel2, SWT.None);
			checkbox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			RowLayout layout = new RowLayout();
			checkbox.setLayout(layout);

			String checkColName = cardColumnForm.getColName();
			// Listed so fillCardData splits stored comma values into lists for this column.
			checkGroupColNames.add(checkColName);
			for (McVisitorCardColumnSubForm cardColumnForm1 : cardColumnSubForms) {
				if (cardColumnForm1.getColId().equals(cardColumnForm.getColId())) {
					String disName2 = KSUtil.getString(cardColumnForm1.getSubName());
					Button sbutton = projectGuiUtil.createButton(checkbox, SWT.CHECK,disName2, null);
					sbutton.setText(disName2);
					setFieldName(sbutton, checkColName);
					//默认值 单选复选
					String defVal=cardColumnForm.getDefVal();
					String subVal=cardColumnForm1.getSubValue();
					PrintInfoUtil.print("  subForm--defVal:"+defVal+" subVal:"+subVal);
					if(KSUtil.isNotEmpty(defVal)&&defVal.equals(subVal)){
						sbutton.setSelection(true);
					}
					setFieldValue(sbutton, subVal);
				}
			}

			if (required) {
				requiredFields.add(new String[] { cardColumnForm.getDisName(), checkColName });
			}
			controls = new Control[] { showName, checkbox };
		} else if (NumberUtils.isEqualsInt(cardColumnForm.getFormType(), 5)) {
			// 下拉多选
			StyledText showName = createTitleLabel(contentPanel2, "  "+KSUtil.getString(cardColumnForm.getDisName()) + "：");

			// Multi-select dropdown named after the column; its items pair display names with
			// sub-values.
			KSCheckCombo checkCombo = new KSCheckCombo(contentPanel2, SWT.BORDER|SWT.READ_ONLY);
			checkCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			String checkName = cardColumnForm.getColName();
			checkCombo.setColName(checkName);
			for (McVisitorCardColumnSubForm cardColumnForm1 : cardColumnSubForms) {
				if (cardColumnForm1.getColId().equals(cardColumnForm.getColId())) {
					checkCombo.addItem(KSUtil.getString(cardColumnForm1.getSubName()),cardColumnForm1.getSubValue());
				}
			}
			if (required) {
				requiredFields.add(new String[] { cardColumnForm.getDisName(), checkName });
			}
			controls = new Control[] { showName, checkCombo };
			controls[0] = showName;
			controls[1] = checkCombo;
		} else if (NumberUtils.isEqualsInt(cardColumnForm.getFormType(), 6)
				|| NumberUtils.isEqualsInt(cardColumnForm.getFormType(), 7)) {
			// 类型6和7不显示
		}
		// Every type handled above sets both entries, and controls[1] is stored for the read-only
		// switch in fillCardData.
		if (controls[0] != null) {
			markRequiredField(controls[0], required);
		}
		controlsByName.put(cardColumnForm.getColName(), controls[1]);
		return controls;
	}
	
	/**
	 * Labels are read-only, right-aligned and wrapping.
	 */
	private StyledText createTitleLabel(Composite parent, String titleName) {
		return createStyledLabel(parent, titleName,  SWT.TRAIL | SWT.WRAP | SWT.MULTI | SWT.READ_ONLY);
	}
	
	private StyledText createStyledLabel(Composite parent, String titleName, int alignments) {
		// Every label gets the fixed labelWidth and is disabled, so it cannot take focus or be
		// edited.
		StyledText showName = projectGuiUtil.createStyledText(parent, alignments);
		showName.setText(titleName);
		GridData layoutData6 = new GridData();
		layoutData6.widthHint = labelWidth;
		showName.setLayoutData(layoutData6);
		showName.setLineSpacing(3);
		showName.setEnabled(false);
		showName.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
		return showName;
	}
	
	/**
	 * Adds a paint listener that draws a red asterisk to the left of the label text; it does
	 * nothing when required is false. Only StyledText and CLabel are handled, since those are the
	 * label types that expose text and a client area here.
	 */
	private void markRequiredField(Control control, boolean required) {
		if (required) {
			control.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent e) {
					Widget label = e.widget;
					String text = "";
					Rectangle bounds = null;
					if (label instanceof StyledText) {
						StyledText text2 = (StyledText) label;
						text = text2.getText();
						bounds = text2.getClientArea();
					} else if (label instanceof CLabel) {
						CLabel clabel = (CLabel) label;
						text = clabel.getText();
						bounds = clabel.getClientArea();
					}
					if (!"".equals(text) && bounds != null) {
						GC gc = e.gc;
						Point point = gc.textExtent(text);
						// Text at least as wide as labelWidth counts as labelWidth minus 5 so the
						// star stays inside, for example measured 120 becomes 95.
						if (point.x >= labelWidth) {
							point.x = labelWidth - 5;
						}

						// With right-aligned text the star sits just before it: client width 100
						// and text 60 gives x = 100 - 60 - 3 = 37; client height 20 and text
						// height 16 gives y = 2.
						int x = bounds.width - point.x - 3;// 星号的边距
						int y = (bounds.height - point.y) / 2;// 居中
						Color color = gc.getForeground();
						gc.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_red));
						gc.drawString("*", x, y, true);
						// The original colour is restored so later painting in the same GC is not
						// red.
						gc.setForeground(color);
					}
				}
			});
		}
	}

	/**
	 * Stores the value a button stands for under KS.VALUE; disposed or null controls are ignored.
	 */
	private void setFieldValue(Control control, String value) {
		if ((control == null) || (control.isDisposed()))
			return;
		control.setData(KS.VALUE, value);
	}

	/**
	 * Stores the field name under KS.NAME, the key used to fill and collect values.
	 */
	private void setFieldName(Control control, String value) {
		if ((control == null) || (control.isDisposed()))
			return;
		control.setData(KS.NAME, value);
	}
	
	
	/**
	 * Adds extra-column fields below the card section once the server reply arrives. They are
	 * ordered required first; optional ones follow a single expand link and start hidden. Key
	 * listeners are attached in finally, so they are installed even on the early return when there
	 * are no columns.
	 */
	private void buildExtendedFields() {
		try {
			if (extendedToggleControls == null) {
				extendedToggleControls = new ArrayList<Control>();
			} else {
				extendedToggleControls.clear();
			}
			if (this.extendedColumns == null || this.extendedColumns.size() < 1) {
				return;
			}
			// True until the expand link has been created before the first optional column.
			boolean isCollapsed = true;
			if (extendedToggleControls == null || extendedToggleControls.size() < 1) {
				// A stable sort that only moves required columns to the front.
				Collections.sort(this.extendedColumns, new Comparator<JobExtendedColumnForm>() {
					@Override
					public int compare(JobExtendedColumnForm arg0, JobExtendedColumnForm arg1) {
						boolean required0 = NumberUtils.object2boolean(arg0.getIsRequired()) ;
						boolean required1 = NumberUtils.object2boolean(arg1.getIsRequired()) ;
						if (required0 && required1) {
							return 0;
						} else if (required0 && !required1) {
							return -1;
						} else if (!required0 && required1) {
							return 1;
						} else {
							return 0;
						}
					}

				});
				for (JobExtendedColumnForm cardColumnForm : this.extendedColumns) {
					boolean required = NumberUtils.object2boolean(cardColumnForm.getIsRequired());
					
					Control[] controls = null;
					if (required) {
						// 必填 不要展开
						controls = createExtendedField(cardColumnForm, required);
					} else {
						if (isCollapsed) {
							int labelWidth=105;
							Label showCard = projectGuiUtil.createLabelLink(contentPanel2, "展开更多字段");
							GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
							layoutData.horizontalSpan = 2;
							layoutData.horizontalIndent = labelWidth;
							showCard.setLayoutData(layoutData);
							showCard.addMouseListener(new MouseAdapter() {
								private boolean isShowing = true;

								public void mouseUp(MouseEvent e) {
									Label label = (Label) e.widget;
									if (this.isShowing) {
										label.setText("收起更多信息");
									} else {
										label.setText("展开更多字段");
									}
									setExtendedFieldsVisible(this.isShowing);
									this.isShowing = (!this.isShowing);
								}
							});
							isCollapsed = false;
						}
						controls = createExtendedField(cardColumnForm, required);
						// Optional pairs are tracked so setExtendedFieldsVisible can toggle them
						// together.
						if (controls != null) {
							extendedToggleControls.add(controls[0]);
							extendedToggleControls.add(controls[1]);
						}
					}
					if (controls[0] != null) {
						markRequiredField(controls[0], required);
					}

					// Called on every pass, so optional fields created so far stay hidden.
					setExtendedFieldsVisible(false);
				}

			}
			// Lays out and refreshes the scroll area so the added rows get space.
			contentPanel2.layout();
			scrollPanel.refreshLayout();

		} catch (Throwable t) {
			PrintInfoUtil.print("创建工单界面", t);
		} finally {
			attachKeyListeners(contentPanel2);
		}

	}
	
	/**刷新受理人*/
	private void refreshHandlerCombo(Integer groupId) {
		if (groupId == null)
			return;
		if ((handlerCombo != null) && (!handlerCombo.isDisposed())) {
			handlerCombo.removeAll();
			handlerCombo.add("请选择受理人");
			handlerCombo.setData("0", null);
			int index = 1;
			// Each row is {user id, group id, display name}; rows whose group id matches are
			// added, with data index strings starting at "1", for example group 5 with two
			// handlers gives keys "1" and "2".
			for (Iterator iter = customerGroups.iterator(); iter.hasNext();) {
				Object[] param = (Object[]) iter.next();
				if (NumberUtils.isEqualsInt(NumberUtils.object2Integer(param[1]), groupId)) {
					handlerCombo.add(KSUtil.getString(param[2]));
					handlerCombo.setData(String.valueOf(index), param[0]);
					index++;
				}
			}
			// Always resets to the placeholder, so changing group clears the previous handler
			// choice.
			handlerCombo.select(0);
		}
	}
	
	/**
	 * Shows or hides optional card fields. When shown, an empty date control is set to now and an
	 * empty time control to 00:00:00, so expanding never leaves them blank.
	 */
	private void setCardFieldsVisible(boolean visible) {
	   if (visible) {
		  for (Control c : this.cardToggleControls) {
			 c.setVisible(visible);
		 	 Object checkDate = c.getData("ks_date");
		 	 String checkTime = (String) c.getData("ks_time");//获取CDateTime中的精确到时分秒数据类型
			 if ((checkDate instanceof Date) && ((c instanceof CDateTime))) {//若果是时间
				CDateTime cDateTime = (CDateTime) c;
				if ("".equals(cDateTime.getText().trim()))
					cDateTime.setSelection(new Date());
			 } else if ((checkTime != null) && (!"".equals(checkTime)) && ((c instanceof CDateTime))) {
				CDateTime cDateTime = (CDateTime) c;
				if ("".equals(cDateTime.getText().trim()))
					cDateTime.setSelection(KSUtil.stringDateAndTime("00:00:00"));
			}
		}
			 
			 
	} else {
		 for (Control c : this.cardToggleControls) {
			  c.setVisible(visible);
		 }
	}
	  contentPanel2.layout();
	  // Refreshes the scroll range because the content height changes with visibility.
	  scrollPanel.refreshLayout();
	}
	
	/**
	 * 设置更多信息是否显示
	 */
	private void setExtendedFieldsVisible(boolean visible) {
		// Nothing to toggle when there are no optional extra fields.
		if (extendedToggleControls == null || extendedToggleControls.size() < 1) {
			return;
		}
		if (visible) {
			for (Control c : extendedToggleControls) {
				c.setVisible(visible);
				Object checkDate = c.getData("ks_date");
				String checkTime = (String) c.getData("ks_time");
				// Controls created as date fields carry the ks_date marker, and time fields carry
				// ks_time.
				if (checkDate instanceof Date && c instanceof CDateTime) {
					CDateTime cDateTime = (CDateTime) c;
					if ("".equals(cDateTime.getText().trim())) {
						cDateTime.setSelection(new Date());
					}
				} else if (checkTime != null && !"".equals(checkTime) && c instanceof CDateTime) {
					CDateTime cDateTime = (CDateTime) c;
					if ("".equals(cDateTime.getText().trim())) {
						cDateTime.setSelection(KSUtil.stringDateAndTime("00:00:00"));
					}
				}
			}
		} else {
			for (Control c : extendedToggleControls) {
				c.setVisible(visible);
			}
		}
		contentPanel2.layout();
		formPanel.layout();
		formPanel.getParent().layout();
		scrollPanel.refreshLayout();
	}
	
	// 行：附件上传
	private void chooseAttachment() {
		FileDialog fileDialog = new FileDialog(this.getShell(), SWT.OPEN);
		// The first filter entry combines every allowed extension; the rest let the user pick one
		// type.
		fileDialog.setFilterExtensions(new String[]{"*.doc;*.docx;*.wps;*.xls;*.xlsx;*.csv;*.et;*.jpg;*.png;*.gif;*.jpeg;*.bmp;*.zip;*.rar;*.txt",
				"*.doc", "*.docx", "*.wps", "*.xls","*.xlsx","*.csv","*.et","*.jpg","*.png","*.gif","*.jpeg","*.bmp","*.zip","*.rar","*.txt"});
		String file = fileDialog.open();
		if (file != null) {
			try {
				File upFile = new File(file);
				// The limit is in MB, so the default of 2 allows 2 * 1024 * 1024 = 2,097,152
				// bytes; a larger file throws into the catch below, which shows the limit message.
				if (upFile.length()>maxFileSizeM*1024*1024) {
					throw new Exception();
				}
				this.workCtrl.uploadFile(file, new KsCommCommandImpl(this) {
					@Override
					public void onSuccess(Object obj) {
						PrintInfoUtil.print(" bean: "+obj);
						// 上传成功
						if (obj instanceof OcFileManagerForm) {
							OcFileManagerForm fileManagerForm = (OcFileManagerForm) obj;
							String attachment = jobSheet.getAttachment();
							// Ids are joined with commas: an existing "11" plus a new id 12 gives
							// "11,12".
							if(attachment!=null && !"".equals(attachment)){
								attachment = attachment+","+KSUtil.getString(fileManagerForm.getId());
							}else{
								attachment = KSUtil.getString(fileManagerForm.getId());
							}
							jobSheet.setAttachment(attachment);
							// The visible item is added only after the upload succeeds.
							addAttachmentItem(fileManagerForm);
						}
					}
				});
			}catch(Exception e) {
				KSPromptDialog.showErrorShort(this.getShell(), KSUtil.getPromptingString("最多只能上传5个附件，每个附件大小不超过{0}M", String.valueOf(maxFileSizeM)));
			}
		}
	}

	// 添加附件显示
	private void addAttachmentItem(OcFileManagerForm fileManagerForm) {
		WorkFileItem fileitem = new WorkFileItem(attachmentPanel, SWT.None,fileManagerForm, new Listener() {
			@Override
			public void handleEvent(Event event) {
				OcFileManagerForm form = (OcFileManagerForm) event.data;
				WorkFileItem item = (WorkFileItem) event.widget;
				removeAttachment(item, form);
			}
		});
		fileitem.initView();
		fileitem.setFileName(fileManagerForm.getFileName());

		// Lays out the attachment row and then refreshes the scroll range, since the row may wrap
		// onto a new line.
		attachmentPanel.layout();
		// 刷新附件滚动面板
		scrollPanel.refreshLayout();
	}
	
	/**
	 * Deletes the uploaded file on the server and, once that succeeds, removes its id from the
	 * attachment string and disposes the item; a null form does nothing.
	 */
	public void removeAttachment(final WorkFileItem fileitem, OcFileManagerForm fileManagerForm) {
		if (fileManagerForm == null) {
			return;
		}
		final String fileId = KSUtil.getString(fileManagerForm.getId());
		this.workCtrl.deleteUploadFile(fileId, new KsCommCommandImpl(this) {
			@Override
			public void onSuccess(Object obj) {

				String attachment = jobSheet.getAttachment();
				if(attachment!=null && !"".equals(attachment)){
					// For example "11,12" with fileId "12" becomes "11"; removing the last id
					// leaves an empty string.
					List<String> fileIds = KSUtil.string2ListString(attachment);
					if(fileIds!=null && fileIds.contains(fileId)) fileIds.remove(fileId);
					if(fileIds.size()>0){
						attachment = KSUtil.list2String(fileIds);
					}else{
						attachment = "";
					}
					jobSheet.setAttachment(attachment);
				}
				jobSheet.setAttachment(attachment);
				if (fileitem != null) {
					fileitem.dispose();
				}
				attachmentPanel.layout();
				scrollPanel.refreshLayout();
			}
		});
	}

	
	/**
	 * Creates the label and input for one extra column. Each input is named by
	 * String.valueOf(colId), which is what lets saveOrUpate send it as an extended record. Types
	 * run from 0 to 7, 6 being a date and 7 a time; any other type, or an exception, returns null.
	 */
	private Control[] createExtendedField(JobExtendedColumnForm cardColumnForm, boolean required) {
	    Control[] controls = null;
		try {
			if (NumberUtils.isEqualsInt(cardColumnForm.getFormType(), 0)) {

				String disName = cardColumnForm.getDisName();
				// Single-line text limited to 50 characters.
				controls = createTextRowWithLabel(contentPanel2, disName + "：", required, String.valueOf(cardColumnForm.getColId()), 50);
			
				if (required) {
					requiredFields.add(new String[] { disName, String.valueOf(cardColumnForm.getColId()) });
				}
			} else if (NumberUtils.isEqualsInt(cardColumnForm.getFormType(), 1)) {
				String disName = cardColumnForm.getDisName();
				// Multi-line text limited to 300 characters.
				controls = createTextRow(contentPanel2, disName + "：", String.valueOf(cardColumnForm.getColId()), required, 300);
				if (required) {
					requiredFields.add(new String[] { disName, String.valueOf(cardColumnForm.getColId()) });
				}
			} else if (NumberUtils.isEqualsInt(cardColumnForm.getFormType(), 2)) {

				String disName = cardColumnForm.getDisName();
				controls = createComboRow(contentPanel2, disName + "：", SWT.BORDER | SWT.READ_ONLY, required);
				final Combo combo = (Combo) controls[1];
				setFieldName(combo, String.valueOf(cardColumnForm.getColId()));

				List<JobExtendedColumnValuesForm> values = cardColumnForm.getValues();
				
				if (values != null) {
					int i=0;
					for (JobExtendedColumnValuesForm subForm : values) {
						combo.add(subForm.getText());
						// The data under each index holds the option text itself, so the stored
						// value is the text.
						combo.setData(String.valueOf(i), subForm.getText());
						i++;
					}
				}
				if (required) {
					requiredFields.add(new String[] { disName, String.valueOf(cardColumnForm.getColId()) });
				}
			} else if (NumberUtils.isEqualsInt(cardColumnForm.getFormType(), 3)) {
				// 单选
				StyledText showName = createTitleLabel(contentPanel2, "  "+KSUtil.getString(cardColumnForm.getDisName()) + "：");
				showName.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
				
				Composite singleRadio = new Composite(contentPanel2, SWT.None);
				singleRadio.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				RowLayout singLayout = new RowLayout();
				singleRadio.setLayout(singLayout);
				Button firstbtn = null;
				// Options come from the column's own values, kept only when their colId matches
				// this column.
				for (JobExtendedColumnValuesForm subForm : cardColumnForm.getValues()) {
					if (subForm.getColId().equals(cardColumnForm.getColId())) {
						Button sbutton = projectGuiUtil.createButton(singleRadio, SWT.RADIO, KSUtil.getString(subForm.getText()), null);
						if(firstbtn==null){
							firstbtn  = sbutton;
						}
						setFieldName(sbutton, String.valueOf(cardColumnForm.getColId()));
						setFieldValue(sbutton, String.valueOf(subForm.getText()));
					}
				}

				// A required radio group starts with its first option selected.
				if (required && firstbtn != null) {
					firstbtn.setSelection(true);
				}
				controls = new Control[] { showName, singleRadio };
			} else if (NumberUtils.isEqualsInt(cardColumnForm.getFormType(), 4)) {
				// 多选
				StyledText showName = createTitleLabel(contentPanel2, "  "+KSUtil.getString(cardColumnForm.getDisName()) + "：");
				showName.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
				Composite singleRadio = new Composite(contentPanel2, SWT.None);
				singleRadio.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				RowLayout singLayout = new RowLayout();
				singleRadio.setLayout(singLayout);

				String checkColName = String.valueOf(cardColumnForm.getColId());
				// Listed so stored comma values are split into lists when filling.
				checkGroupColNames.add(checkColName);
				for (JobExtendedColumnValuesForm subForm : cardColumnForm.getValues()) {
					if (subForm.getColId().equals(cardColumnForm.getColId())) {
						Button sbutton = projectGuiUtil.createButton(singleRadio, SWT.CHECK,KSUtil.getString(subForm.getText()), null);
						setFieldName(sbutton, checkColName);
						setFieldValue(sbutton, String.valueOf(subForm.getText()));
					}
				}

				if (required) {
					requiredFields.add(new String[] { cardColumnForm.getDisName(), checkColName });
				}
				controls = new Control[] { showName, singleRadio };
			} else if (NumberUtils.isEqualsInt(cardColumnForm.getFormType(), 5)) {
				// 下拉多选
				StyledText showName = createTitleLabel(contentPanel2, "  "+KSUtil.getString(cardColumnForm.getDisName()) + "：");
				showName.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
				KSCheckCombo checkCombo = new KSCheckCombo(contentPanel2, SWT.BORDER | SWT.READ_ONLY);
				checkCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

				String checkName = String.valueOf(cardColumnForm.getColId());
				checkCombo.setColName(checkName);
				for (JobExtendedColumnValuesForm subForm : cardColumnForm.getValues()) {
					if (subForm.getColId().equals(cardColumnForm.getColId())) {
						String str = KSUtil.getString(subForm.getText());
						checkCombo.addItem(str, String.valueOf(subForm.getText()));
					}
				}
				if (required) {
					requiredFields.add(new String[] { cardColumnForm.getDisName(), checkName });
				}
				controls = new Control[] { showName, checkCombo };
			} else if (NumberUtils.isEqualsInt(cardColumnForm.getFormType(), 6)) {
				// 日期类型
				StyledText showName = createTitleLabel(contentPanel2, "  "+KSUtil.getString(cardColumnForm.getDisName()) + "：");
				showName.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
				// Date picker that starts at the current date.
				CDateTime dateTime = projectGuiUtil.createData(contentPanel2, new Date());

				String dColName = String.valueOf(cardColumnForm.getColId());
				setFieldName(dateTime, dColName);
				controls = new Control[] { showName, dateTime };
				// 给控件设置一个自定义类型，隐藏控件展开时用
				dateColNames.add(dColName);
				dateTime.setData("ks_date", new Date());
			} else if (NumberUtils.isEqualsInt(cardColumnForm.getFormType(), 7)) {
				// 时间类型
				StyledText showName = createTitleLabel(contentPanel2, "  "+KSUtil.getString(cardColumnForm.getDisName()) + "：");
				showName.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
				CDateTime timeTime = projectGuiUtil.createTimes(contentPanel2, "00:00:00");
				setFieldName(timeTime, String.valueOf(cardColumnForm.getColId()));
				controls = new Control[] { showName, timeTime };
				// The ks_time marker lets the visibility toggle reset an empty time to 00:00:00.
				timeTime.setData("ks_time", "00:00:00");
			}

		} catch (Exception e) {
			PrintInfoUtil.print("工单创建更多界面 显示列", e);
		}
		return controls;
	}
	
	
	/**
	 * Builds a label and a bordered combo of the given style; the caller fills the items and their
	 * index data.
	 */
	private Control[] createComboRow(Composite contentPanel, String title, int comboStyle, boolean required) {
		StyledText showName = createTitleLabel(contentPanel, "  "+title);
		((GridData)showName.getLayoutData()).horizontalIndent = 1;
		showName.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
		
		Combo sheetPriority = new Combo(contentPanel, comboStyle);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 60;
		sheetPriority.setLayoutData(gridData);
		sheetPriority.setFont(swtResources.getFont(FontResources.f10, SWT.NONE));
		return new Control[] { showName, sheetPriority };
	}

	/**
	 * Builds a label and a multi-line wrapping text 60px high, with a character limit only when
	 * maxLength is positive and a KS.NAME only when name is non-empty.
	 */
	private Control[] createTextRow( Composite contentPanel, String title, String name, boolean required, Integer maxLength) {
		StyledText showName = createTitleLabel(contentPanel, "  "+title);
		((GridData)showName.getLayoutData()).horizontalIndent = 1;
		showName.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
		Text text = projectGuiUtil.createText(contentPanel, SWT.BORDER|SWT.V_SCROLL|SWT.WRAP|SWT.MULTI);
		GridData txLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		txLayoutData.heightHint = 60;
		text.setLayoutData(txLayoutData);
		text.setFont(swtResources.getFont(FontResources.f10, SWT.NONE));
		if (maxLength != null && maxLength > 0) {
			text.setTextLimit(maxLength);
		}
		if (KSUtil.isNotEmpty(name)) {
			text.setData(KS.NAME, name);
		}
		return new Control[] { showName, text };
	}
	
	/**
	 * Single-line text row with the bold-label flag set to true.
	 */
	private Control[] createTextRowDefault( Composite contentPanel, String title, String name, Integer maxLength) {
		return createTextRowWithLabel(contentPanel, title, true, name, maxLength);
	}
	
	/**
	 * Builds a label and a single-line text; the limit and name follow the same rules as
	 * createTextRow.
	 */
	private Control[] createTextRowWithLabel( Composite contentPanel, String title, boolean fontBold, String name, Integer maxLength) {
		StyledText showName = createStyledLabel(contentPanel, "  "+title, SWT.TRAIL | SWT.WRAP | SWT.MULTI);
		((GridData)showName.getLayoutData()).horizontalIndent = 1;
		showName.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
		Text text = projectGuiUtil.createText(contentPanel, SWT.BORDER);
		GridData txtLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		text.setLayoutData(txtLayoutData);
		text.setFont(swtResources.getFont(FontResources.f10, SWT.NONE));
		if (maxLength != null && maxLength > 0) {
			text.setTextLimit(maxLength);
		}
		if (KSUtil.isNotEmpty(name)) {
			text.setData(KS.NAME, name);
		}
		return new Control[] { showName, text };
	}
	
	/**
	 * Walks the panel tree depth-first and fills each control whose name is in data. A
	 * KsEnableVisiblePanel is walked through getAllChildren; KSRawCombo, KSCheckCombo and KSCombo
	 * are filled as a whole and their inner children are not visited.
	 */
	private List<Control> fillChildren(Composite parent, Map<String, Object> data) {
		List<Control> controls = new ArrayList<Control>();
		if ((parent == null) || (parent.isDisposed()))
			return controls;
		if ((parent instanceof Composite)) {
			Control[] children = null;
			if ((parent instanceof KsEnableVisiblePanel))
				children = ((KsEnableVisiblePanel) parent).getAllChildren();
			else
				children = parent.getChildren();
			for (Control child : children) {
				fillControl(child, data);

				if (((child instanceof KSRawCombo))
						|| ((child instanceof KSCheckCombo)) || 
						((child instanceof KSCombo)))
					continue;
				if ((child instanceof Composite)) {
					controls.addAll(fillChildren((Composite) child, data));
				}
			}
		} else {
			fillControl(parent, data);
		}
		return controls;
	}
	
	/**
	 * Fills a single control from data. A null or "null" value becomes empty; how it is applied
	 * depends on the control type. Returns the control when it is skipped (not a composite and its
	 * name not in data), otherwise null.
	 */
	private Control fillControl(Control c, Map<String, Object> data) {
		if ((data == null) || (data.size() < 1))
			return null;
		Object colName = c.getData(KS.NAME);
		if (((c instanceof Composite)) || (data.containsKey(colName))) {
			if (colName != null) {
				Object value = data.get(colName);
				if ((value == null) || ("null".equals(String.valueOf(value)))) {
					value = "";
				}

				if ((c instanceof Button)) {
					int style = c.getStyle();
					// 0x20 is SWT.CHECK and 0x10 is SWT.RADIO; both go through setCheckValue, and
					// any other button just stores the value.
					if ((style & 0x20) > 0)
						setCheckValue((Button) c, value);
					else if ((style & 0x10) > 0)
						setButtonValue((Button) c, value);
					else
						c.setData("value", value);
				} else if ((c instanceof Text)) {
					((Text) c).setText(KSUtil.getString(value));
					// Text that already carried a value in its data has that value updated as
					// well.
					Object c_value = c.getData("value");
					if (c_value != null) {
						c.setData("value", value);
					}
					// Sends a FocusOut after setting the text, so listeners that react to leaving
					// the field also run for filled values.
					SWTUtil.doSwtEvent(c, SWT.FocusOut);
				} else if ((c instanceof Label)) {
					if ((value instanceof java.sql.Date)) {
						value = KSUtil.dateToString((Date) value);
					} else if ((value instanceof Date)) {
						value = KSUtil.dateToTimestampString((Date) value);
					}
					((Label) c).setText(KSUtil.getString(value));
				} else if ((c instanceof Browser)) {
					((Browser) c).execute("setEditorContent(\"" + KSUtil.string2Html((String) value) + "\")");
				} else if ((c instanceof CDateTime)) {
					// A Date is set directly; a string is tried as date-and-time and then as time
					// only, and if both fail the raw text is shown. An empty value clears the
					// selection.
					if ((value instanceof Date)) {
						((CDateTime) c).setSelection((Date) value);
					} else if (!"".equals(value)) {
						Date date = KSUtil.stringDateAndTimeToDate(value.toString());
						if (date == null) {
							date = KSUtil.stringDateAndTime(value.toString());
						}
						if (date != null) {
							((CDateTime) c).setSelection(date);
						} else
							((CDateTime) c).setTextDateAndTime(value.toString(), true);
					} else {
						((CDateTime) c).setSelection(null);
					}
				} else if ((c instanceof KSRawCombo)) {
					((KSRawCombo) c).setValue(value);
				} else if ((c instanceof KSCombo)) {
					((KSCombo) c).selectByValue(value);
				} else if ((c instanceof StyledText)) {
					((StyledText) c).setText(KSUtil.getString(value));
				} else if ((c instanceof Combo)) {
					// Plain combos are matched by the data stored at each index, as
					// selectComboValue does.
					selectComboValue((Combo) c, value);
				} else {
					c.setData("value", value);
				}
			}
		} else {
			return c;
		}
		return null;
	}

	private void setButtonValue(Button button, Object value) {
		setCheckValue(button, value);
	}

	/**
	 * Ticks a button based on its KS.VALUE. With no value the tick follows KSUtil.isTrue; with a
	 * value it is ticked on an exact or string match, or when value is a collection that contains
	 * it. For example button "b" and value [a, b] gives ticked.
	 */
	public void setCheckValue(Button check, Object value) {
		if (value == null) {
			value = "";
		}
		Object checkVal = check.getData(KS.VALUE);
		if (checkVal == null) {
			check.setSelection(KSUtil.isTrue(value.toString()));
		} else if ((checkVal.equals(value)) || (checkVal.toString().equals(value.toString()))) {
			check.setSelection(true);
		} else {
			if ((value instanceof Collection)) {
				check.setSelection(((Collection) value).contains(checkVal));
			} else
				check.setSelection(false);
		}
	}
	/**
	 * Selects the first index whose data equals value; an empty or null value matches an item with
	 * empty or null data, such as a placeholder. Falls back to index 0 and returns true when
	 * nothing matches.
	 */
	private boolean selectComboValue(Combo combo, Object value) {
		boolean skipAndSelectFirst = true;
		for (int i = 0; i < combo.getItemCount(); i++) {
			Object d = combo.getData("" + i);
			if ((((value == null) || ("".equals(value))) && ((d == null) || ("".equals(d))))
					|| ((value != null) && (value.equals(d)))) {
				skipAndSelectFirst = false;
				combo.select(i);
				break;
			}
		}
		if (skipAndSelectFirst) {
			combo.select(0);
		}
		return skipAndSelectFirst;
	}
	
	/**
	 * Opens the work order window for a visitor, reusing the open window for the same visitor id
	 * instead of opening a second one.
	 */
	public static WorkOrderAdd showWindow(Shell parentWindow, Map<String, Object> visitorParams,int addType) {
        WorkOrderAdd window = null;
        String visitorId = KSUtil.getString(visitorParams.get("visitorId"));
        window = (WorkOrderAdd)openInstances.get(visitorId);
        
        // A window that is still open is toggled through minimise rather than rebuilt, so its
        // unsaved input is kept.
        if (window != null && !window.isClosed()){
            window.toggleMinimized();
        }else{
            //打开一个新窗口
        	window = new WorkOrderAdd(parentWindow, SWT.None, visitorParams,addType);
            // Fixed 410x550 size, matching the non-resizable frame set in the constructor.
            window.setSize(410, 550);
            window.centerShellIfValid(window);
            window.open();

            // Registered by visitor id; a closed window stays in the map until a new window for
            // that visitor replaces it.
            openInstances.put(visitorId, window);
        }
        // Called on both paths, so an existing window is also opened or brought back up after its
        // minimise toggle.
        window.open();
        return window;
	}
}
