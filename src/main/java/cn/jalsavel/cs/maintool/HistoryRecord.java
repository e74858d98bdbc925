/*
 * Shows past visitor dialogue records for the checked sites and a time range in a paged, sortable
 * KSTable, with a tabbed detail area beside it. The query button and the collapse label share one
 * toolbar row with the site tree and the time pickers. queryRecords and reloadHistory pass the
 * chosen sites and times to recordCtrl, and fillTable puts the rows it is given on the table. A
 * row selection is debounced and then reaches switchView, which asks recordCtrl for the record,
 * track, info, detail, card, follow-up, appointment or leave-word content of the selected row; the
 * results come back through the show methods. State shared between these paths includes
 * advQueryForm (paging and sort), startTime2/endTime2, selectedRecId and the config values stored
 * through myDao.
 */
package cn.jalsavel.cs.maintool;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.constant.JobConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.ShieldVisitorCtrl;
import cn.jalsavel.cs.controller.maintool.VisitorHistoryRecordCtrl;
import cn.jalsavel.cs.maintool.history.CustomReportEdit;
import cn.jalsavel.cs.maintool.history.DialogueClassify;
import cn.jalsavel.cs.maintool.history.EditorClientType;
import cn.jalsavel.cs.maintool.history.HistoryDType;
import cn.jalsavel.cs.maintool.history.HistoryGrade;
import cn.jalsavel.cs.maintool.history.HistoryQueryDialog;
import cn.jalsavel.cs.maintool.history.KSShiftDelete;
import cn.jalsavel.cs.maintool.history.ModifycurEnterTime;
import cn.jalsavel.cs.maintool.history.RealtionEdite;
import cn.jalsavel.cs.maintool.visCard.KSMacropulseEdite;
import cn.jalsavel.cs.maintool.visCard.VisitorCardMinute;
import cn.jalsavel.cs.ui.CreatePagingPanel;
import cn.jalsavel.cs.ui.KSToolBar;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.KSOcHdVisitorInfoForm;
import cn.jalsavel.frame.ktable.CheckForm;
import cn.jalsavel.frame.ktable.ContentForm;
import cn.jalsavel.frame.ktable.KSTable;
import cn.jalsavel.frame.ktable.KSTableClickListener;
import cn.jalsavel.frame.ktable.KSTableModel;
import cn.jalsavel.frame.ktable.KsTableColumn;
import cn.jalsavel.frame.ktable.KsTableItem;
import cn.jalsavel.frame.ktable.KsTableItemCell;
import cn.jalsavel.frame.ktable.SortComparatorExample;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KsComboTree;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.history.RealtionOrderHtmlTable;
import cn.jalsavel.main.history.VisitorHistoryDialogRecord;
import cn.jalsavel.main.history.VisitorHistoryInfo;
import cn.jalsavel.main.history.VisitorHistoryRecordChrome;
import cn.jalsavel.main.history.VisitorHistoryTrack;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.service.local.impl.LocalDBServiceImpl;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.crm.CrmContactForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.onlinecs.OcAppointRecordForm;
import cn.jalsavel.web.form.onlinecs.OcDialogClassificationCfgForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.query.OcAppointRecordQueryForm;
import cn.jalsavel.web.form.query.OcContactQueryForm;
import cn.jalsavel.web.form.query.OcVisitorInfoAdvQueryForm;

import de.kupzog.ktable.KTableCellSelectionListener;
import de.kupzog.ktable.KTableSortOnClick;
import de.kupzog.ktable.KTableSortedModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.lang.BooleanUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Window for browsing history records; the toolbar bar fields stay null when the matching
 * privilege or service is missing, so handleToolClick never matches them.
 */
public class HistoryRecord extends HistoryDialog {
	/**
	 * Holds paging and sort state for history queries; it is created lazily by getAdvQueryForm and
	 * then updated by onPageChange and by header sort clicks.
	 */
	private volatile OcVisitorInfoAdvQueryForm advQueryForm;//高级查询
	private VisitorHistoryRecordCtrl recordCtrl;
	private ShieldVisitorCtrl shieldCtrl;
	/**
	 * True only when both the history-push increment service and privilege are present; it adds a
	 * push-status column right after the index column in buildColumns and fillTable.
	 */
	private boolean hisPushEnabled;// 历史访客推送功能
	
	//源站
	private KsComboTree siteTree;
	
	private Composite exportBar;
	private Composite reportBar;
	private Composite cardBar;
	private Composite appointBar;
	private Composite relationBar;
	private Composite setChatBar;
	private Composite shieldBar;
	private Composite columnBar;
	private Composite classifyBar;	// 标签
	private Composite custTypeBar;	//客户类型
	private Composite hongmaiBar; 
	private Composite gradeBar;		//体验评价
	private Composite dTypeBar;
	private Composite dialogTimeBar;//修改时间
	private Composite newVersionBar;//体验新版
	private Menu reportMenu;
	private MenuItem reportCustomItem;
	
	/**
	 * True when the account does NOT have the AF_EC_NOCARD service; it gates the card, follow-up
	 * and appointment tool items and tabs.
	 */
	private boolean noCardEnabled;
	
	private boolean pending;// 待处理


	private CustomReportEdit customReportEdit;// 报表编辑框
	
	private KSTable table;
	protected KSTableModel tableModel;
	private CLabel recordLabel, trackLabel, infoLabel, detailLabel, cardLabel, followupLabel, orderLabel,leaveWordLabel;
	
	private Composite bottomBar;	// 历史记录历史查询
	private Combo dayCombo;			// 时间段下拉
	private Label timeSlotLabel;
	private VisitorHistoryRecordChrome recordChrome;
	private VisitorHistoryTrack trackView;
	private VisitorHistoryInfo infoView;
	private VisitorCardMinute cardMinute;
	private VisitorHistoryDialogRecord dialogView;
	private RealtionOrderHtmlTable followupTable, orderTable,leaveWordTable;
	
	/**
	 * Rec id of the row last shown in switchView; fillTable uses it to select the same dialogue
	 * again after the table is refilled.
	 */
	private Long selectedRecId;
	private KsTableItem selectedItem;
	private HistoryQueryDialog queryDialog;
	/**
	 * One Runnable is kept so that timerExec(-1, task) can cancel a pending run of that same
	 * instance.
	 */
	private Runnable refreshTask; 
	/**
	 * Timestamp strings from the last queryRecords call; getQueryRange uses them for the
	 * "selectDay" range in place of the live time pickers.
	 */
	private String startTime2,endTime2; //高级检索查询
	private RealtionEdite editDialog;
	
	private CreatePagingPanel pagingPanel2; //历史
	private Menu exportMenu;
		
	public HistoryRecord(Composite parent, VisitorHistoryRecordCtrl visitorHistoryRecordCtrl) {
		super(parent);
		this.recordCtrl = visitorHistoryRecordCtrl;
		this.shieldCtrl = MainCtrl.getInstance().getShieldVisitorCtrl();
		titleCentered = true;// 标题居中
		// Note the negation: the card features are on when the no-card service is absent.
		this.noCardEnabled = !(shieldCtrl.memoryService.hasIncrementService(IncrementServices.AF_EC_NOCARD.name()));
		// Both the increment service and the privilege must be present, so either one alone leaves
		// the push column hidden.
		this.hisPushEnabled = (shieldCtrl.memoryService.hasIncrementService(IncrementServices.AF_OCHDHISTORY_PUSH.name()) && shieldCtrl.memoryService.hasPrivilege(Privileges.RE_OCHDHISTORY_PUSH.name()) );// 历史版本推送标签
		String title = Messages.history_dialog;
		if (KS.isconoleShow) {
			title += " (7.09.46)";
		}
		this.initWindow(title);
	}
	
	@Override
	public void buildHeader() {
		// Hides the server area, shows the select bar and reserves a progress row in the header.
		this.showServer = false;
		this.showSelectBar = true;
		setProgressRow(true);
	}
	
	
	@Override
	public void createToolbar(Composite parent) {
		Composite bar = new Composite(parent, SWT.NONE);
		
		// A 20-column grid that holds the spacers, labels, pickers, query button, advanced link,
		// tail checkbox and collapse label of the toolbar row.
		GridLayout barLayout = frameUtil.createGridLayout(20);
		barLayout.marginLeft = 13;
		barLayout.marginRight = 5;
		bar.setLayout(barLayout);
		
		Image barBg = swtResources.getImage(R.insideBar_htoolbar);
		GridData barData = new GridData(GridData.FILL_HORIZONTAL);
		barData.heightHint = barBg.getBounds().height;
		bar.setLayoutData(barData);
		bar.setBackground(swtResources.getColor(R.color_white));
		bar.setBackgroundMode(SWT.INHERIT_FORCE);
		
		frameUtil.addSpacer(bar);//空白
		
		//源站
		sourceLabel = projectGuiUtil.createLabel(bar, SWT.NONE, Messages.mysetup_source_site+"：");
		GridData labelGrid = new GridData();
		labelGrid.widthHint = 100;
		labelGrid.heightHint = 17;
		// A read-only combo holding a checkable site tree; both a confirmed selection and each
		// check change save the checked site ids right away.
		siteTree = new KsComboTree(bar, SWT.BORDER | SWT.READ_ONLY, SWT.CHECK, HistoryRecord.class) {
			@Override
			protected void fillTree(Tree tree) {
				// Adds one checkable item per company site, with the site id stored on the item;
				// the full list of ids is stored on the tree itself.
				List<McCompanySiteInfoForm> forms = recordCtrl.memoryService.getCompanySites();
				if (forms != null && forms.size() > 0) {
					Integer checked_siteId2 = null;
					Integer siteId = null;
					List<Integer> tmpIds = new ArrayList<Integer>();
					for (McCompanySiteInfoForm form : forms) {
						TreeItem treeItem = new TreeItem(tree, SWT.CHECK);
						treeItem.setText(KSUtil.getString(form.getSiteName()));
						siteId = form.getSiteId();
						treeItem.setData(KS.VALUE, siteId);
						tmpIds.add(siteId);
						if (checked_siteId2 == null) {
							checked_siteId2 = siteId;
						}
					}
					// The tree keeps the list of every site id next to the per-item ids.
					tree.setData(KS.VALUE, tmpIds);
				}
			}
			@Override
			public void applySelection() {
				updateTextFromTree();
				saveSiteConfig();
			}
			@Override
			public void onCheckChanged() {
				saveSiteConfig();
			}
		};
		siteTree.setLayoutData(labelGrid);
		
		frameUtil.addSpacer(bar);//空白
		
		/*--------------------*时间*------------------------*/
		projectGuiUtil.createLabel(bar, SWT.RIGHT, Messages.base_time+"：");
		// Both pickers start on today's date, spanning 00:00:00 to 23:59:59.
		startTime = projectGuiUtil.createTime(bar, KSUtil.getDate(0)+" 00:00:00");
		projectGuiUtil.createLabel(bar, SWT.RIGHT, Messages.base_to);
		endTime = projectGuiUtil.createTime(bar, KSUtil.getDate(0)+" 23:59:59");
		
		frameUtil.addSpacer(bar);//空白
		
		//查询
		queryBtn = createArrowButton(bar, Messages.base_query);
		GridData gd = (GridData) queryBtn.getLayoutData();
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.CENTER;
		frameUtil.addSpacer(bar);//空白
		//高级搜索
		advQueryLink = projectGuiUtil.createLabelLink(bar, Messages.base_advquery);
		
		// Adds the sync-local-database checkbox after a spacer.
		addToolbarTail(bar);// 空白，同步选框

		// 折叠
		CLabel enterLabel = projectGuiUtil.createCLabelLink(bar, SWT.NONE , "",  R.insideBar_hright);
		enterLabel.setLayoutData(new GridData(GridData.END, GridData.FILL, true, false));
		
		// Toggles the sash: when the left side is visible the leftPanel is maximized and the arrow
		// image flips, and a second click restores both sides.
		enterLabel.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				Widget widget = e.widget;
				if (leftVisible) {
					sashForm.setMaximizedControl(leftPanel);
					((CLabel) widget).setImage(swtResources.getImage(R.insideBar_hleft));
					leftVisible = false;
				} else {
					sashForm.setMaximizedControl(null);
					leftVisible = true;
					((CLabel) widget).setImage(swtResources.getImage(R.insideBar_hright));
				}
			}
		});
		// Must run last, because initData reads and sets siteTree, which is built above.
		initData();
	}
	
	@Override
	public void initData() {
		// Needs at least one company site, since the first site is the fallback when nothing valid
		// is saved.
		List<McCompanySiteInfoForm> forms = recordCtrl.memoryService.getCompanySites();
		//持久化源站
		McCompanySiteInfoForm baseForm=forms.get(0);
		BaseCustInfoForm user=recordCtrl.getCurrentCustomer();// 当前用户
		// The same compId_customerId key is written by saveSiteConfig, so the sites checked in one
		// session are restored in the next.
		String userKey=user.getBaseCompId() + "_" + user.getBaseCustomerId();
		String siteId=myDao.getBaseConfigValue(userKey);
		if(KSUtil.isEmpty(siteId)){// 如果为空
			siteId=String.valueOf(baseForm.getSiteId());
		} else {			// 如果不为空，看下是否存在，如果不存在，默认使用第一个
			// The saved value is a comma-separated id list. Both sides get a leading and a trailing
			// comma before matching, so "3,12" becomes ",3,12," and site 3 is tested as ",3,". If
			// no listed site matches, the first site is used.
			String siteIds="," + siteId + ",";
			boolean bExist=false;
			for(McCompanySiteInfoForm form:forms){
				String tempId="," + form.getSiteId() + ",";
				if(siteIds.contains(tempId)){// 只要其中一个在库里，就存在
					bExist=true;
					break;
				}
			}
			if(!bExist){
				siteId=String.valueOf(baseForm.getSiteId());
			}
		}
		
		// Checks the saved ids, which can be several comma-separated ids, or the fallback site,
		// and shows them as the combo text.
		siteTree.setCheckedIds(siteId);
		siteTree.updateTextFromTree();
	}
	
	@Override
	public void buildTopPanel(Composite parent) {
		Composite bar = new Composite(parent, SWT.NONE);
		bar.setLayout(frameUtil.createGridLayout(1));
		bar.setData(KS.NAME, 10);
		// Each item click goes to handleToolClick, which compares the clicked composite with the
		// stored bar fields.
		KSToolBar toolbar = new KSToolBar(bar) {
			@Override
			public void onItemClicked(Composite item) {
				handleToolClick(item);
			}
		};
		// The report item is always added; its menu gets a fixed "custom report" entry, and
		// rebuildReportMenu adds the report entries above it each time the menu opens.
		reportBar = toolbar.addItemOptions(Messages.base_report_common, R.history_report, true, true);
		
		reportMenu = new Menu(getShell());
		reportCustomItem = new MenuItem(reportMenu, SWT.PUSH);
		reportCustomItem.setText(Messages.report_custome);
		
		LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		
		// Card, follow-up and appointment items exist only while noCardEnabled is true; the
		// appointment item also needs its privilege and the medical-appointment service.
		if (noCardEnabled) {
			cardBar = toolbar.addItemOptions(Messages.dialog_cardset, R.history_card, false, true);
		}
		if (memoryService.hasPrivilege(Privileges.RE_OCAPPOINTRECORD_QUERY.name()) 
				&& memoryService.hasIncrementService(IncrementServices.AF_OC_MEDICALAPPOINT.name())&& noCardEnabled) {
			appointBar = toolbar.addItemOptions(Messages.history_order, R.history_appoint, false, true);
		}
		if (noCardEnabled) {
			relationBar = toolbar.addItemOptions(Messages.fu_followup, R.history_relation, false, true);
		}
		
		if (memoryService.hasPrivilege(Privileges.RE_MCCRMCUSTTYPE_QUERY.name())) {
			custTypeBar = toolbar.addItemOptions(Messages.card_servicetype, R.cad_stype, false, true);//客户类型
		}
		
		if (memoryService.hasPrivilege(Privileges.RE_OCHDHISTORY_GRADE.name())) {
			gradeBar = toolbar.addItemOptions(Messages.history_grade, R.history_grade, false, true);//体验评价
		}
		
        // The dialogue-tag item is added with no privilege check, unlike most of the items around
        // it.
        classifyBar = toolbar.addItemOptions("对话标签", R.history_classify, false, true);// 编辑标签
		
		if (memoryService.hasPrivilege(Privileges.RE_SHIELDVI.name())) {
			shieldBar = toolbar.addItemOptions(Messages.dialog_shield, R.history_shield, false, true);//屏蔽
		}
		
		columnBar = toolbar.addItemOptions(Messages.base_column_set, R.history_setcolumn, false, true); // 设置列
		
		if(memoryService.hasPrivilege(Privileges.RE_OCHDHISTORY_DIALOGUE.name())){
			setChatBar = toolbar.addItemOptions(Messages.visitor_setdialogue, R.history_setchat, false, true);//设置对话
			dTypeBar = toolbar.addItemOptions(Messages.history_dtype, R.history_setchat, false, true);//对话类型
		}
		
		//修改访客对话记录时间
		if(memoryService.hasIncrementService(IncrementServices.AF_MODIFY_DIALOGUETIME.name())
				&&memoryService.hasPrivilege(Privileges.RE_MODIFY_DIALOGUETIME.name())){
			dialogTimeBar = toolbar.addItemOptions("修改时间", R.history_dialoguetime, false, true);
		}
		if(memoryService.hasIncrementService(IncrementServices.AF_PLUGHONGMAI_DATA.name())){
			hongmaiBar = toolbar.addItemOptions("入库宏脉", R.history_hongmai, false, true);
		}
		
		if (memoryService.hasPrivilege(Privileges.RE_OCHDHISTORY_EXPORT.name())) {
			exportBar = toolbar.addItemOptions(Messages.base_loadout, R.history_exp, true, true);
		}
		
		// The "new version" item is always added and opens the browser-based history view.
		newVersionBar = toolbar.addItemOptions("体验新版", R.history_hNewhis, false, true);
	}
	
	private void showErrorTip(Composite parent, String text) {
		createTip(parent, text);
	}
	
	// 判断客户类型列是否在采集表单中显示
	private boolean hasCusTypeColumn() {
		List<McVisitorCardColumnForm> columnForms = recordCtrl.memoryService.getVisitorCardColumns();
		// Returns true only when some column has form type 2, is shown in the form and is named
		// "cusType"; an empty column list gives false.
		for (McVisitorCardColumnForm colForm : columnForms) {
			if (NumberUtils.isEqualsInt(colForm.getFormType(), 2)
					&& BooleanUtils.isTrue(colForm.getIfDisForm())
					&& "cusType".equals(colForm.getColName())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void addToolbarTail(Composite bar) {
		frameUtil.addSpacer(bar);
		// Checkbox whose state is read from and saved to the "history_syndata" config value.
		Button supportBtn=projectGuiUtil.createButton(bar, SWT.CHECK);
		supportBtn.setText(Messages.history_syndata);
		// The state is written back as the string form of the Boolean each time the box is
		// toggled.
		supportBtn.setSelection(myDao.getBooleanConfigValue("history_syndata"));// 是否支持同步本地库
		supportBtn.addSelectionListener(new SelectionAdapter() {// 选择事件
			public void widgetSelected(SelectionEvent e) {
				Widget widget=e.widget;
				if(widget instanceof Button){// 双重保险，防止类型不对
					Button temp=(Button)widget;
					myDao.updateConfigValue("history_syndata", KSUtil.getString(Boolean.valueOf(temp.getSelection())));
				}
			}
		});
	}
	
	@Override
	public void createPagingPanel(Composite parent) {
		super.createPagingPanel(parent);
		// The paging panel from the base class is cached so later paging calls reuse it.
		if (pagingPanel2 == null) {
			pagingPanel2 = this.getPagingPanel();
		}
		
		//历史分页默认
		int benginConfigs = myDao.getIntConfigValue("h_page");
		pagingPanel2.setPageSizeItems(benginConfigs);
		pagingPanel2.showVisitorLabel(true);
	}
	
	/**
	 * Dispatches on identity: each bar field is compared with the clicked composite, and fields
	 * left null for missing privileges simply never match.
	 */
	public void handleToolClick(Composite button) {
		if (button == null) {
			return;
		}
		//导出按钮
		if (exportBar == button) {
			// Export needs a logged-in session; otherwise an error for server code 1311 is shown
			// and no menu opens.
			if (!recordCtrl.memoryService.isLoggedIn()) {
				KSPromptDialog.showExceptionDefault(getParentShell(),
						new ServerException(1311));
				return;
			}
			// The export menu is built once and rebuilt only if it was disposed; the second check
			// leaves the method if building it still failed.
			if (exportMenu == null || exportMenu.isDisposed()) {
				createExportMenu(button);
			}
			if (exportMenu == null || exportMenu.isDisposed()) {
				return;
			}
			// Opens the menu right under the item: the display point of (-1,-1) plus the item's
			// height.
			Rectangle rect = button.getBounds();
			Point pt = button.toDisplay(new Point(-1, -1));
			exportMenu.setLocation(pt.x, pt.y + rect.height);
			exportMenu.setVisible(true);
		//报表
		} else if (reportBar == button) {
			// Rebuilt on every click so the menu lists the current reports and the saved
			// selection.
			rebuildReportMenu();
			if (reportMenu == null || reportMenu.isDisposed()) {
				return;
			}
			Rectangle rect = reportBar.getBounds();
			Point pt = reportBar.toDisplay(new Point(-1,-1));
			reportMenu.setLocation(pt.x, pt.y + rect.height);
			reportMenu.setVisible(true);
			// 埋点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_REPORTCOMMON.name(), PCBuryDotKeys.HISTORY_REPORTCOMMON.label(), "1");
			
			
		// 修改名片
		} else if (cardBar == button) {
			// Editing a card needs a selected row; the card is fetched for that dialogue before
			// the card dialog opens.
			Object visitorCard = getSelectedValue(table);// 选择的访客
			if (visitorCard == null) {
				showErrorTip(leftPanel,Messages.err_noselect);
			} else {
				final OcHdVisitorInfoForm visitor = (OcHdVisitorInfoForm) visitorCard;
				// The progress row shows while the card is fetched, and the callback hides it
				// again.
				setProgressVisible(true);
				// 通过对话去查找名片
				recordCtrl.fetchVisitorCard(visitor,new KsCommCommandImpl(this) {		//取数据
					@Override
					public void onCallback(Object result) {
						setProgressVisible(false);
						OcVisitorCardForm cardForm = (OcVisitorCardForm) result;
						openVisitorCard(cardForm, visitor, recordCtrl); 
					}
				});
			}
			// 埋点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_VISITORCARD.name(), PCBuryDotKeys.HISTORY_VISITORCARD.label(), "1");
			
		// 就诊预约记录按钮
		} else if (appointBar == button) {
			Object visitorCard = getSelectedValue(table);// 选择的访客
			if (visitorCard == null) {
				showErrorTip(leftPanel,Messages.err_noselect);
			} else {
				setProgressVisible(true);
				final OcHdVisitorInfoForm visitorForm = (OcHdVisitorInfoForm) visitorCard;
				recordCtrl.fetchVisitorCard(visitorForm,new KsCommCommandImpl(this) {		//取数据
					@Override
					public void onCallback(Object result) {
						setProgressVisible(false);
						final OcVisitorCardForm cardForm = (OcVisitorCardForm) result;
						// An appointment needs a card with a contact name; without one the user is
						// told to add a card and the card dialog opens instead.
						if(cardForm != null && !KSUtil.isEmpty(cardForm.getLinkman())){
							OcAppointRecordQueryForm queryForm = new OcAppointRecordQueryForm();
							queryForm.setVisitorId(cardForm.getVisitorId());
							queryForm.setRecId(visitorForm.getRecId());
							queryForm.setOrderName("apptime");
							// Appointments for the visitor and this dialogue, ordered by apptime;
							// the first result is edited if it has an id, otherwise a new form is
							// filled from the dialogue and the card.
							recordCtrl.queryData("oc_appoint_query", queryForm.getMap(), new KsCommCommandImpl(HistoryRecord.this) {
								@Override
								public void onCallback(Object result) {
									QueryResult qr = (QueryResult) result;
									List<OcAppointRecordForm> forms = qr.getResultlist();
									OcAppointRecordForm form = null;
									if (forms != null && !forms.isEmpty()) {
										form = forms.get(0);
									}
									if(form == null || form.getId() == null){
										new OcAppointRecordForm();
										form = new OcAppointRecordForm();
										form.setSiteId(visitorForm.getSiteId());
										form.setVisitorId(cardForm.getVisitorId());
										form.setRecId(visitorForm.getRecId());
										form.setPatient(cardForm.getLinkman());
									}
									MainCtrl.getInstance().getOrderManageCtrl().openEdit(HistoryRecord.this, form);
								}
							});
						}
						else{
							KSPromptDialog.showErrorMessageDefault(getCommandShell(), Messages.ororder_addcard);
							openVisitorCard(cardForm, visitorForm, recordCtrl); 
						}
					}
				});
			}
			// 埋点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_ORDER.name(), PCBuryDotKeys.HISTORY_ORDER.label(), "1");
			
		//管理联系人按钮    	联系人
		} else if (relationBar == button) {
			Object visitorCard = getSelectedValue(table);// 选择的访客
			if (visitorCard == null) {
				showErrorTip(leftPanel,Messages.err_noselect);
			} else {
				final OcHdVisitorInfoForm visitor = (OcHdVisitorInfoForm) visitorCard;
				// 通过对话去查找名片
				recordCtrl.fetchVisitorCard(visitor,new KsCommCommandImpl(this) {		//取数据
					@Override
					public void onCallback(Object result) {
						setProgressVisible(false);
						OcVisitorCardForm cardForm = (OcVisitorCardForm) result;
						// A follow-up contact needs a card with a contact name; when it has one, a
						// contact form holding only the visitor id opens in the relation editor.
						if(cardForm != null && !KSUtil.isEmpty(cardForm.getLinkman())){
							CrmContactForm crmContactForm = new CrmContactForm();
							crmContactForm.setVisitorId(visitor.getVisitorId());
							openRelationEdit(crmContactForm);
						}
						else{
							KSPromptDialog.showErrorMessageDefault(getCommandShell(), Messages.ororder_addcard);
							openVisitorCard(cardForm, visitor, recordCtrl); 
						}
					}
				});
			}
			// 埋点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_RELATION.name(), PCBuryDotKeys.HISTORY_RELATION.label(), "1");
		}else if(custTypeBar == button){ //编辑名片标签
			Object visitorCard = getSelectedValue(table);//当前选中的名片
			// Several rows can be tagged at once; when collectFieldValues finds no visitor ids,
			// the single selected row's visitor id is used.
			List<Object> visitorIdList = new ArrayList<Object>();
			// 收集选中记录的访客ID，存在没有名片的记录时不能打标签
			if (!collectFieldValues(table, "visitorId", visitorIdList)) {
				showErrorTip(leftPanel, "新增/修改名片标签必须先添加名片，请先移除没有名片的对话记录后在打标签");
				return;
			}
			
			if (visitorCard == null && visitorIdList.size() < 1) {
				showErrorTip(leftPanel,Messages.err_noselect);
				return;
			}
			
			// Reached only when the multi-row list is empty; the visitor id comes from the single
			// selected form.
			if (visitorIdList.size() < 1 && visitorCard instanceof OcHdVisitorInfoForm) {
				OcHdVisitorInfoForm visitorInfoForm = (OcHdVisitorInfoForm)visitorCard;
				visitorIdList.add(visitorInfoForm.getVisitorId());
			}
			
			EditorClientType editorClientType = new EditorClientType(getParentShell(), recordCtrl, visitorIdList);
			editorClientType.open();
			
			// 埋点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_CUSTOMERTYPE.name(), PCBuryDotKeys.HISTORY_CUSTOMERTYPE.label(), "1");
		} else if (setChatBar == button) {
			//打开对话设置界面
			MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", JobConstant.KSTabButton.cfgmgr.name() + "/" + JobConstant.KSTabButton.settingsdialog.name());
			// 埋点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_SETDIALOGUE.name(), PCBuryDotKeys.HISTORY_SETDIALOGUE.label(), "1");
		} else if (shieldBar == button) {// 屏蔽访客
			Object visitorCard = getSelectedValue(table);
			if (visitorCard == null) {
				showErrorTip(leftPanel,Messages.err_noselect);
				return;
			}
			final OcHdVisitorInfoForm visitor = (OcHdVisitorInfoForm) visitorCard;
			
			// 埋点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_SHIELDING.name(), PCBuryDotKeys.HISTORY_SHIELDING.label(), "1");
			
			String visitorId = visitor.getVisitorId();
			Integer siteId = visitor.getSiteId();
			String sourceIp = visitor.getSourceIp();
			shieldCtrl.openShieldVisitorWindow(getShell(), visitorId, sourceIp, siteId, visitor.getRecId(), true, "online");
		}
		else if (columnBar == button) {//设置列
			// One column editor is reused until its frame is disposed.
			if (customReportEdit == null || customReportEdit.isFrameDisposed()) {
				customReportEdit = new CustomReportEdit(getShell(), recordCtrl, recordCtrl.getCurrentReport(), 1, false);
			}
			customReportEdit.open();
			// 埋点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_COLUMNSE.name(), PCBuryDotKeys.HISTORY_COLUMNSE.label(), "1");
		} else if(this.classifyBar == button){//编辑对话标签
			Object visitorCard = getSelectedValue(table);// 选择的访客
			// Tags can go on several selected dialogues; form is null when only the rec id list is
			// filled, and DialogueClassify gets both.
			List<Object> recIdList = getSelectedFieldValues(table,"recId");
			if (visitorCard == null && (recIdList == null || recIdList.size() < 1)) {
				showErrorTip(leftPanel,Messages.err_noselect);
				return;
			}

			OcHdVisitorInfoForm form = (OcHdVisitorInfoForm) visitorCard;
			DialogueClassify dialogueClassify = new DialogueClassify(getShell(), recordCtrl, form, recIdList);
			dialogueClassify.open();
			// 埋点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_DIACLASSIFY.name(), PCBuryDotKeys.HISTORY_DIACLASSIFY.label(), "1");
		} else if (this.hongmaiBar == button) {
			Object visitor = this.getSelectedValue(table);
			if (visitor == null) {
				this.showErrorTip(leftPanel,Messages.err_noselect);
			} else {
				final OcHdVisitorInfoForm visitorForm = (OcHdVisitorInfoForm) visitor;
				recordCtrl.fetchVisitorCard(visitorForm,new KsCommCommandImpl(this) {		//取数据
					@Override
					public void onCallback(Object result) {
						setProgressVisible(false);
						final OcVisitorCardForm cardForm = (OcVisitorCardForm) result;
						if (cardForm != null && !KSUtil.isEmpty(cardForm.getLinkman())) {
							// Editor whose saveOrUpate also pushes the saved values for this
							// dialogue once the base save succeeds; the push callback does
							// nothing.
							new KSMacropulseEdite(HistoryRecord.this.getParentShell(), recordCtrl){
								
								@Override
								public boolean saveOrUpate() {
									// Pushing happens only after super.saveOrUpate returns true,
									// and that result is returned unchanged.
									boolean save=super.saveOrUpate();
									if(save){// 提交，向服务器发消息
										final Map<String, Object> callSave=this.getFormValues();
										String formSign=this.getCurrentKey();// 名片类别
										String hisOC="kaapi_handpushhis";
										Long dialogId=visitorForm.getRecId();// 对话ID
										recordCtrl.pushCardData(getFrameShell(), hisOC, dialogId, callSave, formSign, new KsCommCommandImpl(getFrameShell()) {
											@Override
											public void onCallback(Object result) {
											}
										});
									}
									return save;
								}
								
							}.open();
						} else {
							KSPromptDialog.showErrorMessageDefault(getCommandShell(), Messages.ororder_addcard);
							openVisitorCard(cardForm, visitorForm, recordCtrl);
						}
					}
				});
			}

			// 埋点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_MACROPULSE.name(), PCBuryDotKeys.HISTORY_MACROPULSE.label(), "1");
		}else if (this.newVersionBar == button) {
			MainCtrl.getInstance().getVisitorHistoryRecordCtrl().openHistoryBrowser("dialogRecord");
		} else if (this.dialogTimeBar == button) {
			Object visitor = this.getSelectedValue(table);
			if (visitor == null) {
				this.showErrorTip(leftPanel,Messages.err_noselect);
				return;
			}
			OcHdVisitorInfoForm form=(OcHdVisitorInfoForm) visitor;
			new ModifycurEnterTime(getShell(), recordCtrl, form).open(); 
			 // 埋点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_MODIFY.name(), PCBuryDotKeys.HISTORY_MODIFY.label(), "1");
		}else if (gradeBar == button) {
			 // Grading, like the time change and the dialogue type, works on the single selected
			 // row and shows the no-selection tip when nothing is selected.
			 Object visitor = this.getSelectedValue(table);
			 if (visitor == null) {
				  this.showErrorTip(leftPanel,Messages.err_noselect);
				  return;
			 }
			 OcHdVisitorInfoForm form=(OcHdVisitorInfoForm) visitor;
			 new HistoryGrade(getShell(),recordCtrl,form).open();
			 //埋点
			 LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_GRADE.name(), PCBuryDotKeys.HISTORY_GRADE.label(), "1");
		} else if (dTypeBar == button) {
			Object visitor = this.getSelectedValue(table);
			if (visitor == null) {
				this.showErrorTip(leftPanel, Messages.err_noselect);
				return;
			}
			OcHdVisitorInfoForm form = (OcHdVisitorInfoForm) visitor;
			new HistoryDType(getShell(),recordCtrl, form).open();
			// 埋点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_DTYPE.name(), PCBuryDotKeys.HISTORY_DTYPE.label(), "1");
		}
	}
	@Override
	public void buildLeftPanel(Composite composite) {
		// The table's style is passed as a raw integer constant.
		table = new KSTable(composite, 197376);
		Color white = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		table.setBackground(white);
		table.setColorTopBorder(KSTableModel.getRegisteredColor("tableheadtop"));
		table.setColorLeftBorder(white);
		table.setColorRightBorder(white);

		// Column widths are persisted by the model; buildColumns reads the saved widths back
		// through myDao.
		tableModel = new KSTableModel();
		table.setModel(tableModel);
		tableModel.setPersistWidths(true);
	}

	/**
	 * Column 0 is always the index/check column "indexNo", so data columns start at 1; the key
	 * list must match fillTable's cell order exactly.
	 */
	public void buildColumns(List<Object[]> columns) {
		try {
			if (columns == null) {
				return;
			}
			List<String> colNames = new ArrayList<String>();
			int col = 1;
			colNames.add("indexNo");
			int columnCount = columns.size();
			// The push-status column is placed at index 1 before the report columns, in both the
			// key list and the column count.
			if (hisPushEnabled) {//历史记录推送
				new KsTableColumn(table, SWT.NONE, col, Messages.history_pushstate).setColumnWidth(col++, 80);
				colNames.add("pushStatus");
				columnCount += 1;
			}
			tableModel.setColumnCount(columnCount);
			for(Object[] cols :columns){
				// Each entry's index 2 holds the column key and index 0 the title; an entry keyed
				// "indexNo" is skipped because column 0 already covers it.
				String colName = (String)cols[2];
				if(colName.equals("indexNo")){
					continue;
				}
				
				colNames.add(colName);
				String colTitle = KSUtil.getString(cols[0]);
				KsTableColumn ksTableColumn = new KsTableColumn(table, SWT.NONE, col, colTitle);
				// A saved width under the column key is used when it is at least 1, otherwise 120:
				// a saved 0 or no saved value gives 120.
				Integer width = myDao.getIntConfigValue(colName);
				if (width == null || width.intValue() < 1) {
					width = 120;
				}
				ksTableColumn.setColumnWidth(col++, width == null ? 80 : width);
			}
			tableModel.setColumnKeys(colNames);
		} catch (Throwable ex) {
			PrintInfoUtil.print(ex);
		}
	}
	

	@Override
	public void buildRightPanel(Composite parent) {
		LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		
		// The tabs share one StackLayout in tabHolder; switchView puts the chosen tab's panel on
		// top.
		stackLayout = new StackLayout();

		Composite scrlComposite = new Composite(parent, SWT.NONE);
		scrlComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridLayout = new GridLayout(4, false);
		gridLayout.horizontalSpacing = 0;
		scrlComposite.setLayout(gridLayout);
		scrlComposite.setBackgroundImage(swtResources.getImage(R.history_rightBack));
		scrlComposite.setBackgroundMode(SWT.INHERIT_FORCE);

		tabHolder = new Composite(parent, SWT.NONE);
		tabHolder.setLayout(stackLayout);
		tabHolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		recordLabel = createTab(scrlComposite, Messages.dialog_history_visitor);
		trackLabel = createTab(scrlComposite, Messages.visitor_track);
		infoLabel = createTab(scrlComposite, Messages.visitor_info);
		detailLabel = createTab(scrlComposite, Messages.dialogue_detail);
		
		// Card and follow-up tabs follow noCardEnabled, appointments also need the privilege and
		// the service, and leave words need their own query privilege.
		if (noCardEnabled) {
			cardLabel = createTab(scrlComposite, Messages.card_visitor);
		}
		if (noCardEnabled) {
			followupLabel = createTab(scrlComposite, Messages.fu_followup);
		}
		if (memoryService.hasPrivilege(Privileges.RE_OCAPPOINTRECORD_QUERY.name()) 
				&& memoryService.hasIncrementService(IncrementServices.AF_OC_MEDICALAPPOINT.name())&& noCardEnabled) {
			orderLabel = createTab(scrlComposite, Messages.history_order);
		}
		if (memoryService.hasPrivilege(Privileges.RE_OCLEAVEWORD_QUERY.name())) {
			leaveWordLabel = createTab(scrlComposite, Messages.leaveword_visiteor);
		}
		
		createBottomBar(parent);// 历史记录历史查询
		// 默认选中
		selectTab(recordLabel);// 默认
		// The track and info views are created up front so their show methods have a view to fill
		// before the tab is first opened.
		if (trackView == null) {
			Composite trackPanel = (Composite) trackLabel.getData("type");
			trackView = new VisitorHistoryTrack(trackPanel, SWT.NONE);
			trackView.showNoRecordHtml(true, true, true);
		}
		
		if (infoView == null) {
			Composite trackPanel = (Composite) infoLabel.getData("type");
			infoView = new VisitorHistoryInfo(trackPanel, SWT.NONE);
			infoView.showNoRecordHtml(true, true, true);
		}
		// Without the delete privilege the delete link is disposed; it is checked for null and
		// disposal first.
		if (!memoryService.hasPrivilege(Privileges.RE_OCHDHISTORY_DELETE.name())&& delLink!=null&&!delLink.isDisposed()) {
			delLink.dispose();//如果没有权限, 则把删除 图标去掉
		}
		// The batch delete link shows only with both the increment service and the privilege.
		boolean bShift = (memoryService.hasIncrementService(IncrementServices.AF_OCHD_SHIFTDELETE.name())&& memoryService.hasPrivilege(Privileges.RE_OCHD_SHIFTDELETE.name()));
		if (bShift) {
			shiftDelLink.setVisible(true);
		}
	}

	public void createBottomBar(final Composite container) {
		bottomBar = new Composite(container, SWT.NONE);
		final Image trackBtm = swtResources.getImage(R.history_historyBottom);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.heightHint = trackBtm.getBounds().height;
		bottomBar.setLayoutData(layoutData);
		GridLayout mainLayout = frameUtil.createGridLayout(1);
		mainLayout.marginTop = 10;
		mainLayout.marginLeft = 10;
		bottomBar.setLayout(mainLayout);
		bottomBar.setBackgroundImage(trackBtm);// 图片边框
		bottomBar.setBackgroundMode(SWT.INHERIT_FORCE);

		Composite torpComp = new Composite(bottomBar, SWT.NONE);
		GridLayout gridLayout_3 = frameUtil.createGridLayout(2);
		gridLayout_3.marginBottom = 5;
		torpComp.setLayout(gridLayout_3);
		torpComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		projectGuiUtil.createLabel(torpComp, SWT.NONE, Messages.history_daytitle+"：");
		dayCombo = projectGuiUtil.createCombo(torpComp);
		dayCombo.setBackground(swtResources.getColor(R.color_white));
		
		// The dropdown lists five fixed ranges: the query's own dates, the 7 or 30 days or 3
		// months before the selected record, or no limit.
		int defaultIndex = 1;
		String selectConfig = myDao.getStringConfigValue("h_sel");
		
		String[] selectedLabels = { Messages.history_selectday, Messages.history_before7day,Messages.history_before30day,Messages.history_before3month,Messages.history_allday };
		List<String> selectedValues = new ArrayList<String>();
		selectedValues.add("selectDay");
		selectedValues.add("before7Day");
		selectedValues.add("before30Day");
		selectedValues.add("before3Month");
		selectedValues.add("allDay");
		
		String h_sel = myDao.getStringConfigValue("h_sel");
		String selectValue;
		int selectedIndex = 0;

		// Each value is stored under its index as a string key ("0" to "4"), and the index whose
		// value equals the saved "h_sel" is kept.
		for (int i = 0, n = selectedLabels.length; i < n; i++) {
			selectValue = selectedValues.get(i);
			if (selectValue.equals(h_sel)) {
				selectedIndex = i;
			}
			dayCombo.add(KSUtil.getString(selectedLabels[i]));
			dayCombo.setData(i + "", selectValue);
			if ("selectDay".equals(selectConfig)) {
				dayCombo.select(i);
				defaultIndex = 0;
				}
		}
		// This call decides the shown choice: the saved range, or index 0 when nothing saved
		// matches.
		dayCombo.select(selectedIndex);//选中上次保存的时间段
		//时间段
		Composite middleComp = new Composite(bottomBar, SWT.NONE);
		middleComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		middleComp.setLayout(gridLayout_3);

		projectGuiUtil.createLabel(middleComp, SWT.NONE, Messages.history_timeslot+":");
		
		timeSlotLabel = projectGuiUtil.createLabel(middleComp);
		timeSlotLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		timeSlotLabel.setForeground(swtResources.getColor(R.color_gray0));
		
		// 文本框选择
		dayCombo.addSelectionListener(new SelectionAdapter() {
			// Changing the range reloads the current tab with load set to true.
			public void widgetSelected(SelectionEvent e) {
				CLabel selectedTab = getSelectedTab();
				HistoryRecord.this.switchView(selectedTab, true);
			}
		});
	}
	
	/**
	 * Shows the given tab for the selected row: the tab's panel is read from its "type" data, its
	 * view is created on first use, content is requested or a no-record page is shown, and then
	 * the panel is put on top of the stack.
	 */
	public void switchView(CLabel selectedTab, boolean load) {
		CLabel selectedTab2 = selectedTab;
		if (selectedTab2 == null || selectedTab2.isDisposed()) {
			return;
		}
		Composite panel = (Composite) selectedTab2.getData("type");
		// 获得选中的一行
		Object selectedvalue = getSelectedValue(table);// 选择的访客
		OcHdVisitorInfoForm form = null;
		// The selected rec id is remembered so fillTable can select this dialogue again after a
		// refresh.
		if (selectedvalue != null) {
			form = (OcHdVisitorInfoForm) selectedvalue;
			selectedRecId = form.getRecId();
		}
		// 对话记录
		if (selectedTab2 == recordLabel) {
			// The bottom range bar is shown only for the record, track, info and detail tabs,
			// which all query by getQueryRange; the other tabs hide it.
			bottomBar.setVisible(true);
			if (recordChrome == null) {
				recordChrome = new VisitorHistoryRecordChrome(panel, SWT.NONE);
			}
			if (form != null) {
				Integer siteId = form.getSiteId();
				Date curEnterTime = form.getCurEnterTime();
				String month = KSUtil.getYearAndMonth(curEnterTime);
				// The dialogue record is queried only when the history of the record's site
				// and enter month is kept (not deleted at the server). Otherwise the no-record page is shown.
				boolean result = recordCtrl.memoryService.isHistoryMonthKept(siteId,month);
				// Calling getQueryRange also updates the range label and saves the dropdown
				// choice.
				String[] dateInterval = getQueryRange();
				if (result) {
					recordCtrl.queryDialogRecord(getShell(), form,dateInterval[0], dateInterval[1], load);
				} else {
					String html = HtmlUtil.getNoRecordHtml(Messages.history_norecord);
					showRecordHtml(html, "");
				}
			} else {
				String html = HtmlUtil.getNoRecordHtml(Messages.history_norecord);
				showRecordHtml(html, "");
			}
			// 埋点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_RECORD.name(), PCBuryDotKeys.HISTORY_RECORD.label(), "1");
		} else if (selectedTab2 == trackLabel) {
			bottomBar.setVisible(true);
			if (trackView == null) {
				trackView = new VisitorHistoryTrack(panel, SWT.NONE);
				trackView.showNoRecordHtml(true, true, true);
			}
			if (form != null) {
				String[] dateInterval = getQueryRange();
				recordCtrl.showVisitorTracks(getShell(), form, dateInterval[0], dateInterval[1], load);
			} else {
				String html = HtmlUtil.getNoRecordHtml(Messages.history_norecord);
				showTrackHtml(html, "");
			}
			// 埋点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_TRACK.name(), PCBuryDotKeys.HISTORY_TRACK.label(), "1");
		} else if (selectedTab2 == infoLabel) {
			bottomBar.setVisible(true);
			if (infoView == null) {
				infoView = new VisitorHistoryInfo(panel, SWT.NONE);
				infoView.showNoRecordHtml(true, true, true);
			}
			if (form != null) {
				String[] dateInterval = getQueryRange();// 日期 时间                                                              
				recordCtrl.showVisitorInfo(getShell(), form, dateInterval[0], dateInterval[1],load);
			} else {
				String html = HtmlUtil.getNoRecordHtml(Messages.history_norecord);
				showInfoHtml(html, "");
			}
			// 埋点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_VISINFO.name(), PCBuryDotKeys.HISTORY_VISINFO.label(), "1");
		} else if (selectedTab2 == detailLabel) {
			bottomBar.setVisible(true);
			if (dialogView == null) {
				dialogView = new VisitorHistoryDialogRecord(panel, SWT.NONE);
				dialogView.showNoRecordHtml(true, true, true);
			}

			if (form != null) {
				String[] dateInterval = getQueryRange();// 日期 时间
				recordCtrl.showRequestDetail(getShell(), form, dateInterval[0], dateInterval[1],load);
			} else {
				String html = HtmlUtil.getNoRecordHtml(Messages.history_norecord);
				showDetailHtml(html, "");
			}
			// 埋点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_DETAIL.name(), PCBuryDotKeys.HISTORY_DETAIL.label(), "1");
		} else if (selectedTab2 == cardLabel) {
			// The card tab shows an empty card form when no row is selected.
			bottomBar.setVisible(false);
			if (cardMinute == null) {
				cardMinute = new VisitorCardMinute(panel);
			}
			if (form != null) {
				recordCtrl.showVisitorCard(getShell(), form);
			} else {
				this.showCardForm(new OcVisitorCardForm());
			}
			// 埋点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_CARD.name(), PCBuryDotKeys.HISTORY_CARD.label(), "1");
		} else if (selectedTab2 == followupLabel) {
			bottomBar.setVisible(false);
			if (followupTable == null) {
				followupTable = new RealtionOrderHtmlTable(panel, SWT.NONE);
				followupTable.showNoRecordHtml(true, true, true);
			}
			if (form != null) {
				// Follow-up contacts are listed in ascending order of the date they were added; a
				// "finding" page shows until the query returns.
				OcContactQueryForm queryForm = new OcContactQueryForm();
				queryForm.setVisitorId(form.getVisitorId());
				queryForm.setOrderName("contactadddate");
				queryForm.setOrderDesc("asc");
				followupTable.loadUrl(HtmlUtil.getNoRecordHtml(Messages.base_finding));
				
				recordCtrl.queryData("oc_occontact_query", queryForm.getMap(), new KsCommCommand() {
					@Override
					public void doException(Throwable e) {
						KSPromptDialog.showExceptionDefault(getShell(), e);
					}
					@Override
					public void doCallback(Object result) {
						// An empty or null result list shows the no-record page instead of a
						// table.
						List forms = ((QueryResult) result).getResultlist();
						String html = null;
						if (forms != null && forms.size() != 0) {
							html = HtmlUtil.parseRealtion2Html(forms,followupTable);
						} else {
							html = HtmlUtil.getNoRecordHtml(Messages.history_norecord);
						}
						followupTable.loadUrl(KSUtil.getString(html));
					}
				});
			} else {
				String html = HtmlUtil.getNoRecordHtml(Messages.history_norecord);
				followupTable.loadUrl(KSUtil.getString(html));
			}
			
			// 埋点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_FOLLOWUP.name(), PCBuryDotKeys.HISTORY_FOLLOWUP.label(), "1");
		} else if (selectedTab2 == orderLabel) {
			bottomBar.setVisible(false);
			if (orderTable == null) {
				orderTable = new RealtionOrderHtmlTable(panel, SWT.NONE);
				orderTable.showNoRecordHtml(true, true, true);
			}
			if (form != null) {
				OcAppointRecordQueryForm queryForm = new OcAppointRecordQueryForm();
				queryForm.setVisitorId(form.getVisitorId());
				queryForm.setOrderName("apptime");
				orderTable.loadUrl(HtmlUtil.getNoRecordHtml(Messages.base_finding));
				recordCtrl.queryData("oc_appoint_query", queryForm.getMap(), new KsCommCommand() {
					@Override
					public void doException(Throwable e) {
						KSPromptDialog.showExceptionDefault(getShell(), e);
					}
					@Override
					public void doCallback(Object result) {
						List forms = ((QueryResult) result).getResultlist();
						orderTable.clearContent();
						String html = null;
						if (forms != null && forms.size() != 0) {
							html = HtmlUtil.parseOrder2Html(forms,orderTable);
							PrintInfoUtil.print("------------查询预约就诊:"+html);
						} else {
							html = HtmlUtil.getNoRecordHtml(Messages.history_norecord);
						}
						orderTable.loadUrl(KSUtil.getString(html));
					}
				});
			} else {
				String html = HtmlUtil.getNoRecordHtml(Messages.history_norecord);
				orderTable.loadUrl(KSUtil.getString(html));
			}

			// 埋点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_ORDERRECORD.name(), PCBuryDotKeys.HISTORY_ORDERRECORD.label(), "1");
		} else if (selectedTab2 == leaveWordLabel) {	
			// Leave messages are requested before the view is set up, with the form possibly null.
			recordCtrl.showLeaveMessages(getShell(), form);
			
			bottomBar.setVisible(false);
			if (leaveWordTable == null) {
				leaveWordTable = new RealtionOrderHtmlTable(panel, SWT.NONE);
				leaveWordTable.showNoRecordHtml(true, true, true);
			}
			if (form != null) {
				Map<String, Object> extra = new HashMap<String, Object>();
				extra.put("recId", form.getRecId());// 对话ID 
				leaveWordTable.loadUrl(HtmlUtil.getNoRecordHtml(Messages.base_finding));
				recordCtrl.queryData("oc_lw_news", extra, new KsCommCommand() {
					@Override
					public void doException(Throwable e) {
						KSPromptDialog.showExceptionDefault(getShell(), e);
					}
					@Override
					public void doCallback(Object result) {
						// This query's result is cast straight to a List, unlike the QueryResult
						// of the follow-up and appointment queries.
						List forms=(List) result;
						leaveWordTable.clearContent();
						String html = null;
						if (forms != null && forms.size() != 0) {
								html = HtmlUtil.parseLeaveWord2Html(forms,leaveWordTable);
								PrintInfoUtil.print("------------查询留言记录:forms:" + forms.size() + ",html:" + html);
						} else {
							html = HtmlUtil.getNoRecordHtml(Messages.history_norecord);
						}
						leaveWordTable.loadUrl(KSUtil.getString(html));
					}
				});
			} else {
				String html = HtmlUtil.getNoRecordHtml(Messages.history_norecord);
				leaveWordTable.loadUrl(KSUtil.getString(html));
			}

			// 埋点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_LEAVEWORD.name(), PCBuryDotKeys.HISTORY_LEAVEWORD.label(), "1");
		}
		// The panel is laid out before it becomes the stack's top control, and then the holder and
		// its parent are laid out too.
		panel.layout();
		stackLayout.topControl = panel;
		tabHolder.layout();
		tabHolder.getParent().layout();
	}
	
	/**
	 * A tab click reuses cached content (load false), while a change in the range dropdown passes
	 * true.
	 */
	@Override
	public void onTabSelected(CLabel chatLabel) {
		switchView(chatLabel, false);
	}
	
	//取表格当前选择的会话
	private Runnable getRefreshTask() {
		// Built once and reused so the SWT timer can cancel its pending run by identity.
		if (refreshTask == null) {
			refreshTask = new Runnable() {
				@Override
				public void run() {
					CLabel selectedTab = getSelectedTab();
					HistoryRecord.this.onTabSelected(selectedTab);
				}
			};
		}
		return refreshTask;
	}
	
	@Override
	public void initView() {
		// One listener serves both the query button and the advanced-search link, telling them
		// apart by event source.
		final MouseClickListener clickListener = new MouseClickListener(){
			public void mouseDown(MouseEvent e) {
			}
			@Override
			public void mouseClick(MouseEvent e) {
				 if(e.getSource()==queryBtn){
					queryRecords();
				} else if (advQueryLink == e.getSource()) {
					// The advanced query dialog is reused until its frame is disposed.
					if(queryDialog == null || queryDialog.isFrameDisposed()){
						queryDialog = new HistoryQueryDialog(getShell(), HistoryRecord.this, recordCtrl);
					}
					queryDialog.open();
				}
			}
		};
		
		if(queryBtn != null){
			queryBtn.addMouseListener(clickListener);
		}
		if(advQueryLink != null){
			advQueryLink.addMouseListener(clickListener);
		}
		
		SelectionAdapter defaultSelectionAdapter = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(e.getSource()==reportCustomItem){
					recordCtrl.openCustomReport();//自定义报表
				}
			}
		};
		reportCustomItem.addSelectionListener(defaultSelectionAdapter);
		
		// 选中行后延迟刷新右侧面板
		table.addCellSelectionListener(new KTableCellSelectionListener() {
			public void fixedCellSelected(int col, int row, int statemask) {
			}
			// Debounce: timerExec with -1 cancels any pending refresh, and a new one runs after
			// 200 ms, so a burst of clicks loads the right panel only once.
			public void cellSelected(int col, int row, int statemask) {
				HistoryRecord.this.getShell().getDisplay().timerExec(-1, HistoryRecord.this.getRefreshTask());//清空线程
				HistoryRecord.this.getShell().getDisplay().timerExec(200, HistoryRecord.this.getRefreshTask());//再执行
			}
		});
		
		// This comparator treats every pair as equal, so the row order comes from the sort fields
		// set on the query form before refreshHistory.
		SortComparatorExample sortComparator = new SortComparatorExample(table, tableModel, -1, -1) {
			@Override
			public int doCompare(Object left, Object right, int col, int row) {
					return 0;
			}
		};
		table.addCellSelectionListener(new KTableSortOnClick(table,sortComparator) {
			public void fixedCellSelected(int col, int row, int statemask) {
				// Only header clicks on non-fixed columns past column 0 sort; custom-field columns
				// and columns with an empty key are left alone.
				if (table.getModel() instanceof KTableSortedModel && col > 0) {
					KSTableModel tableModel = (KSTableModel) table.getModel();
					Object data = null;
					String colKey = (String) tableModel.getColumnKeys().get(col);
					//自定义字段的列不支持排序
					if (recordCtrl.dbService.getFieldRowMap().containsKey(colKey)) {
						return;
					}
					if(KSUtil.isEmpty(colKey)){
						return;
					}
					OcVisitorInfoAdvQueryForm queryForm = getAdvQueryForm();
					
					if (row < tableModel.getFixedHeaderRowCount()&& col >= tableModel.getFixedHeaderColumnCount()) {
						// Cycle per column: first click sorts desc (state 1), the next asc (state
						// 2), the next clears the sort (state -1); clicking another column starts
						// again at desc.
						int newState = 1;// 排序状态
						if (tableModel.getSortColumn() == col && (tableModel.getSortState() == 1 || tableModel.getSortState() == 2)) {
							if (tableModel.getSortState() == 1) {
								newState = 2;
								
								String sortDir = "asc";
								queryForm.setSortName(colKey);
								queryForm.setSortType(sortDir);
							} else if (tableModel.getSortState() == 2) {
								newState = -1;
								queryForm.setSortName(null);
								queryForm.setSortType(null);
							}
						} else {
								String sortDir = "desc";
								queryForm.setSortName(colKey);
								queryForm.setSortType(sortDir);
						}

						// The server query is refreshed with the new sort fields, and the header's
						// sort state is updated afterwards.
						recordCtrl.refreshHistory();
						sortComparator.setColumnToCompare(col);
						sortComparator.setSortDirection(newState);
						tableModel.sort(sortComparator);
						table.redraw();
					}
				}
			}
		}); 
		
	}

	public void queryRecords() {
		// The local database is prepared and its malformed flag cleared before each query.
		recordCtrl.prepareDatabase(HistoryRecord.class, false);
		LocalDBServiceImpl.dbMalformed = false;
		queryBtn.setFocus();
		
		Date startDate = startTime.getSelection();//开始时间
		Date endDate = endTime.getSelection();    //结束时间
		//判断跨度是否在一个季度
		if(recordCtrl.memoryService.hasIncrementService(IncrementServices.HISTORYSEASON.name())){
			// With the HISTORYSEASON service, start and end must fall in the same season as given
			// by getSeason; otherwise the query stops with a tip, and if they match the dates are
			// saved.
			if(!myDao.getSeason(startDate).equals(myDao.getSeason(endDate))){
				showErrorTip(leftPanel,"请查看一个季度内的数据");
				return ;//如果不是同一季度那么就不能查询
			}else{
				//同一季度 前台保存查询日期
				myDao.setHistoryQueryDateTime(startDate, endDate);
			}
		}
		// These strings also become the "selectDay" range that getQueryRange uses for the detail
		// tabs.
		startTime2=KSUtil.dateToTimestampString(startDate);
		endTime2=KSUtil.dateToTimestampString(endDate);
		// The last rec id is cleared before the download starts.
		recordCtrl.clearLastRecId();//清除掉recId
		recordCtrl.downloadHistory(this.getSiteIds(), startTime2, endTime2);
	}

	/**
	 * Saves the checked ids as one string under the compId_customerId key that initData reads
	 * back.
	 */
	public void saveSiteConfig() {
		//保存历史记录源站
		String siteId = KSUtil.list2String(this.getSiteIds());					//历史记录源站
		BaseCustInfoForm user=recordCtrl.getCurrentCustomer();// 当前用户
		String userKey=user.getBaseCompId() + "_" + user.getBaseCustomerId();	//键值对以comId_userId为key以源站名为值
		myDao.saveBaseConfigValue(userKey, siteId);
	}
	
	public void reloadHistory() {
		recordCtrl.prepareDatabase(HistoryRecord.class, false);
		LocalDBServiceImpl.dbMalformed = false;
		queryBtn.setFocus();
		StringBuffer buffer = new StringBuffer();
		buffer.append(" 去服务器下载完成==》").append("本地数据查询 开始 ");
		PrintInfoUtil.testPrint(buffer);
		// Loads visitors for the first checked site only; whether this succeeds or fails, the
		// local data is then queried for all checked sites and the live picker times.
		recordCtrl.loadVisitors(getSiteId(),new KsCommCommand(){// 向服务器请求数据
			@Override
			public void doException(Throwable ex) {
				 // A failure still goes on to the local query, so the table is refilled from local
				 // data even when the server request fails.
				 try{
					//请求本地数据
					recordCtrl.queryVisitorInfo(HistoryRecord.this.getSiteIds(),
							KSUtil.dateToTimestampString(startTime.getSelection()),
							KSUtil.dateToTimestampString(endTime.getSelection()));
				 }catch(Exception ex2){
				    PrintInfoUtil.print("queryHistoryVisitorInfo ", ex2);
				}
			}
			@Override
			public void doCallback(Object result) {
				 try{
					//请求本地数据
					recordCtrl.queryVisitorInfo(HistoryRecord.this.getSiteIds(),
							KSUtil.dateToTimestampString(startTime.getSelection()),
							KSUtil.dateToTimestampString(endTime.getSelection()));
				 }catch(Exception ex){
		             PrintInfoUtil.print("queryHistoryVisitorInfo ", ex);
				}
			}});
	}
	
	private Integer getSiteId() {
		String siteId = siteTree.getCheckedIdsString();
		Integer siteIdInt = null;
		if (KSUtil.isNotEmpty(siteId)) {
			// The first of the comma-separated ids is used: "5,8" gives 5; no checked site gives
			// null.
			siteIdInt = NumberUtils.object2Integer(siteId.split(",")[0]);
		}
		return siteIdInt;
	}
	
	public List<Integer> getSiteIds() {
		return siteTree.getCheckedIdList();
	}

	/**
	 * The form is created once, with paging taken from the panel and status 1, and kept only when
	 * filled: queries on other threads ask for it at the same time. Later calls reuse it and only
	 * set isAdv again. onPageChange keeps its paging current.
	 */
	public OcVisitorInfoAdvQueryForm getAdvQueryForm() {//获取检索对象
		//历史分页
		if (pagingPanel2 == null) {
			pagingPanel2 = this.getPagingPanel();
		}
		if (advQueryForm==null ) {
			OcVisitorInfoAdvQueryForm form = new OcVisitorInfoAdvQueryForm();
			form.setMaxSize(pagingPanel2.getPageSize());//每页条数
			form.setPageNO(pagingPanel2.getInputPage());//当前第几页
			
			form.setStatus(1);// 状态始终1
			advQueryForm = form;
		}
		advQueryForm.setIsAdv(true);// 联动
		PrintInfoUtil.print(" -----------    paging -: "+pagingPanel2);
		return advQueryForm;
	}
	
	public void setCtrl(VisitorHistoryRecordCtrl recordCtrl) {
		this.recordCtrl = recordCtrl;
	}
	
	//刷新修改条数
	@Override
	public void onPageChange(int pageNo, int itemCount) {
		// Assumes advQueryForm was already created by getAdvQueryForm; the page and size are
		// written into it before the refresh, and the size is saved as "h_page".
		advQueryForm.setPageNO(pageNo);				//当前第几页
		advQueryForm.setMaxSize(itemCount);			//每页条数
		
		recordCtrl.refreshHistory();//自定义历史分页
		myDao.updateConfigValue("h_page", String.valueOf(itemCount));
	}


	@Override
	public void selectAll2(boolean canship) {
		table.selectAll(canship);
	}
	
	private void openRelationEdit(CrmContactForm contactInfoForm) {
		if (editDialog == null || editDialog.isFrameDisposed()) {
			editDialog = new RealtionEdite(HistoryRecord.this,contactInfoForm);
		}
		editDialog.open();
	}
	
	//历史记录的批量删除
	@Override
	protected void shiftDelete() {
		 // Batch delete works on all checked sites, not only on the first one.
		 KSShiftDelete kSShiftDelete =new KSShiftDelete(getShell(),recordCtrl,this.getSiteIds());
		 kSShiftDelete.open();
		 // 埋点 
		 LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_SHIFTDELETE.name(), PCBuryDotKeys.HISTORY_SHIFTDELETE.label(), "1");
		
	}
	
	//删除选中的记录
	@Override
	public void deleteSelected() {
		// Needs at least one selected rec id and a confirmation; it passes the saved report id,
		// the first checked site and the current query form to the controller.
		List<Object> recIds = this.getSelectedFieldValues(table, "recId");
		if (recIds != null && recIds.size() >= 1) {
			if(KSConfirmDialog.confirmMessage(getShell())){
				String reportId=myDao.getStringConfigValue("select_reportid");//  查找当前
				Integer siteId = getSiteId();
				recordCtrl.deleteHistoryInfos(getShell(),siteId,recIds,reportId,advQueryForm);
			}
		} else {
			this.showErrorTip(leftPanel, Messages.err_noselect);
		}
		 // 埋点 
		 LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_DEL.name(), PCBuryDotKeys.HISTORY_DEL.label(), "1");
	}

	
	//填充表格数据
	public void fillTable(List<OcHdVisitorInfoForm> forms, Map<Long, String> dialogues, Integer pageNO, Integer maxSize, Integer totalSize, Integer visitorCount) {
		// Fills the table: paging labels are updated, each form becomes a row whose cell order
		// follows recordCtrl.getDisplayColumns, and afterwards either the previous dialogue is
		// selected again or a debounced refresh is scheduled.
		if (pagingPanel2 == null) {
			pagingPanel2 = this.getPagingPanel();
		}
		PrintInfoUtil.print("----curPage: "+pageNO+" pageSize: "+maxSize+" totalRecord: "+totalSize);
		if(pagingPanel2 != null){
			pagingPanel2.computePaging(pageNO, maxSize, totalSize);
			pagingPanel2.setVisitorCount(visitorCount);
		}
		
		table.clearItems();
		// Running number of the first row: page 3 with 20 per page gives (3-1)*20+1 = 41.
		int index = (pageNO - 1) * maxSize + 1;
		List<Object[]> columns=recordCtrl.getDisplayColumns();
		Integer popId=-1;
		int row = 1;
		int col = 1;
		
		if (forms != null) {
			// Pending date moved back six months for the push-status cells; Calendar's lenient
			// rollover handles month underflow, so March (2) minus 6 gives September of the
			// previous year.
			Date day = MainCtrl.getInstance().getPendingDate();
			Calendar cal = Calendar.getInstance();
			cal.setTime(day);
			int month = cal.get(Calendar.MONTH);
			int monthParam = 6;
			month -= monthParam;
			cal.set(Calendar.MONTH, month);
			
			// Row 0 is the header, so data rows are numbered 1 to forms.size().
			tableModel.setRowCount(forms.size() + 1);
			KsTableItem receiveRow = null;
			
			for (OcHdVisitorInfoForm form : forms) {
				col = 1;
				receiveRow = new KsTableItem(table, SWT.NONE);
				table.putItem(Integer.valueOf(row), receiveRow);
				receiveRow.setData(KS.VALUE, form);
				// 序号
				CheckForm checkForm = (CheckForm) tableModel.doGetContentAt(0, row);
				checkForm.indexText = String.valueOf(index);
				//历史记录推送状态
				if (hisPushEnabled) {
					// The push-status cell takes column 1, matching the key order set in
					// buildColumns.
					Object status = getPushStatusContent(dialogues, form, cal);
					new KsTableItemCell(receiveRow, row, col++, status);
				}

				Long recId = form.getRecId();
				// Remembers which new row holds the previously selected dialogue, so it can be
				// selected again below.
				if (recId != null && recId.equals(selectedRecId)) {// 存在则返回行
					popId = row;
				}
				if (columns != null) {
					String colName;
					String value;
					for (Object[] col2 : columns) {
						colName=(String) col2[2];
						if ("indexNo".equals(colName)) {// 序号或 checked
							continue;
						}
						value=recordCtrl.getFieldValue(form, colName);
						String sourceUrl;
						Object content = null;
						// Page and source URL columns are decoded for display while the raw value
						// is kept; a decode failure is logged and the raw text is shown; empty
						// values give an empty, non-clickable cell.
						if("diaPage".equals(colName) || "sourceUrl".equals(colName)||"curFirstViewPage".equals(colName)){
							if(KSUtil.isEmpty(value)){
								new KsTableItemCell(receiveRow, row, col++, "");
								continue;
							}
							sourceUrl = value;
							if(KSUtil.isNotEmpty(sourceUrl)){
								try {
									sourceUrl = HtmlUtil.stringDecode(sourceUrl);
								} catch (Throwable e) {
									PrintInfoUtil.print("历史显示记录解码 ："+sourceUrl, e);
								}
							}
							// URL cells open the clicked text through the shared cell click
							// listener.
							ContentForm c = new ContentForm(sourceUrl,null,true,getCellClickListener());
							c.setRawValue(value);
							new KsTableItemCell(receiveRow, row, col++, c);
						
						} else if("info".equals(colName)){
							sourceUrl = value;
							if(KSUtil.isNotEmpty(sourceUrl)){
								try {
									sourceUrl = HtmlUtil.stringDecode(sourceUrl);
								} catch (Throwable e) {
									PrintInfoUtil.print("历史显示记录解码 ："+sourceUrl, e);
								}
							}
							new KsTableItemCell(receiveRow, row, col++, sourceUrl);
							
						}else if("custType".equals(colName)) { // 客户类型标签
							List<ContentForm> tagList = buildClassifyCells(receiveRow, NumberUtils.object2Long(form.getCustType()),
									form.getCusTypeTag());
							content = tagList.size() > 0 ? tagList : "";
							new KsTableItemCell(receiveRow, row, col++, content);
						} else if("dialogClassification".equals(colName)) {
							List<ContentForm> tagList = buildClassifyCells(receiveRow,form.getDialogClassification(),
									form.getClassifyTag());
							content = tagList.size() > 0 ? tagList : "";
							new KsTableItemCell(receiveRow, row, col++, content);
						} else if("visitorName".equals(colName)) {
							// A card icon comes before the name when isCard equals 1; that field
							// exists only on KSOcHdVisitorInfoForm.
							if (form instanceof KSOcHdVisitorInfoForm) {
								KSOcHdVisitorInfoForm kform = (KSOcHdVisitorInfoForm) form;
								boolean ifCard = NumberUtils.isEqualsInt(1, kform.getIsCard());
								if (ifCard) {
									content = new ContentForm(" "+value, swtResources.getImage(R.history_hascard));
								} else {
									content = KSUtil.getString(value);
								}
							} else {
								content = KSUtil.getString(value);
							}
							new KsTableItemCell(receiveRow, row, col++, content);
						}else{
							content = KSUtil.getString(value);
							new KsTableItemCell(receiveRow, row, col++, content);
						}
					}
				}
				row++;
				index++;
			}
		} else {
			tableModel.setRowCount(1);
		}
		
		// The model is initialized and redrawn only after every row's cells are in place.
		tableModel.initialize();
		table.redraw();
		
		// If the old dialogue is on the new page, its row is selected and the tab reloads right
		// away; otherwise the debounced refresh runs, as for a user click.
		if (popId != -1) {	
			table.setSelection(1, popId, true);//将ID行的事件发出
			CLabel selectedTab = getSelectedTab();
			onTabSelected(selectedTab);
		} else {
			HistoryRecord.this.getShell().getDisplay().timerExec(-1, HistoryRecord.this.getRefreshTask());//清空线程
			HistoryRecord.this.getShell().getDisplay().timerExec(200, HistoryRecord.this.getRefreshTask());//再执行
		}
	}
	
	/**
	 * Turns a stored tag value into tag cells; on any exception the tags found so far are
	 * returned.
	 */
	private List<ContentForm> buildClassifyCells(KsTableItem item, Long dialogClassification, String classifyTag) {
		List<ContentForm> tagList = new ArrayList<ContentForm>();
		try {
			String classify = KSUtil.getString(classifyTag);
			// With no tag JSON, the single classification id is looked up; with JSON, each entry's
			// value is taken as an id and keys are ignored: {"a":3,"b":7} gives cells for ids 3
			// and 7 if they exist.
			if (KSUtil.isEmpty(classify)) {
				ContentForm contentForm = findClassifyForm(dialogClassification);
				if (contentForm != null) {
					tagList.add(contentForm);
				}
			} else {
				JSONObject json = JSONObject.fromObject(classify);
				Set<?> entrys = json.entrySet();
				for (Object object : entrys) {
					Map.Entry<?, ?> entry = (Map.Entry<?, ?>)object;
					Object value = entry.getValue();
					ContentForm contentForm = findClassifyForm(NumberUtils.object2Long(value));
					if (contentForm != null) {
						tagList.add(contentForm);
					}
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("查询访客对话标签", e);
		}
		return tagList;
	}
	
	/**
	 * 查询对话标签
	 * @param recId 标签ID
	 * @return
	 */
	private ContentForm findClassifyForm(Long recId) {
		// The full id-to-config map goes to describeDialogClassification; a duplicate id makes
		// Collectors.toMap throw, which buildClassifyCells catches.
		List<OcDialogClassificationCfgForm> cfgForms = recordCtrl.memoryService.getDialogClassifications();
		Map<Long, OcDialogClassificationCfgForm> map = cfgForms.stream().collect(Collectors.toMap(OcDialogClassificationCfgForm::getId, cfg -> cfg));
		for (OcDialogClassificationCfgForm cfgForm : cfgForms) {
			if (NumberUtils.isEqualsLong(cfgForm.getId(), recId)) {
				// The icon comes from the config's signPic; an empty icon name gives a tag cell
				// without an image.
				String image = KSUtil.getClientTypeIcon(KSUtil.getInteger(cfgForm.getSignPic()));
				String cn = recordCtrl.memoryService.describeDialogClassification(map, cfgForm);
				return new ContentForm(cn, KSUtil.isEmpty(image) ? null : swtResources.getImage(image), true, null);
			}
		}
		return null;
	}
	
	/**
	 * Rebuilds the report entries each time the menu opens: old entries are disposed, one radio
	 * item per report is inserted ahead of the custom item, and a separator goes between them.
	 */
	private void rebuildReportMenu() {
		MenuItem[] items = reportMenu.getItems();
		for (MenuItem item : items) {
			if (item != reportCustomItem) {
				item.dispose();
				item = null;
			}
		}
		String name;
		int index = 0;
		List<Object[]> reportList = recordCtrl.getReportList();
		if (reportList != null) {
			// The saved report id is 1-based and the menu index 0-based: a saved 2 selects the
			// second entry, and selectIndex is then set to -1 so only one entry is selected.
			int selectIndex = myDao.getIntConfigValue("select_reportid") - 1;
			for (final Object[] mo : reportList) {
				final MenuItem item = new MenuItem(reportMenu, SWT.RADIO, index);
				name = (String) mo[0];
				item.setText(KSUtil.getString(name));
				if (selectIndex == index) {
					item.setSelection(true);
					selectIndex = -1;
				} 
				final int selectValue = index + 1;
				item.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// SWT sends radio events to the item losing selection as well, so only the
						// newly selected item saves its id, rebuilds the columns and refreshes.
						if (item.getSelection()) {
							myDao.updateConfigValue("select_reportid", selectValue + "");
							buildColumns(recordCtrl.getDisplayColumns());//切换报表时重建列
							recordCtrl.refreshHistory();
							// 埋点
							LocalStatisticsImpl.getInstance().recordEvent("HISTORY_" + KSUtil.getString(mo[1]), item.getText(), "1");
						}
					}
				});
				index++;
			}
		}
		// The separator goes after the last report, just before the custom item.
		new MenuItem(reportMenu, SWT.SEPARATOR, index);
	}
	
	/**
	 * Builds the three export items once; they share one adapter that asks for a file path and
	 * calls the matching controller export with the formatted picker dates.
	 */
	private void createExportMenu(Composite parent) {
		if (exportMenu != null && !exportMenu.isDisposed()) {
			return;
		}
		exportMenu = new Menu(parent.getShell());// 菜单
		final MenuItem openHtmlItem = new MenuItem(exportMenu, SWT.PUSH);
		openHtmlItem.setText(Messages.base_export_html);
		final MenuItem openExcelItem = new MenuItem(exportMenu, SWT.PUSH);
		openExcelItem.setText(Messages.base_export_excel);
		final MenuItem openCsvItem = new MenuItem(exportMenu, SWT.PUSH);
		openCsvItem.setText("导出CSV");
		SelectionAdapter adapter = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				HistoryRecord.this.queryBtn.setFocus();//主界面"查询"按钮
				final Widget widget = e.widget;
				// The default file name joins the history title and the formatted start and end
				// dates; a cancelled dialog returns null and nothing is exported.
				if (widget == openHtmlItem) {
					FileDialog chooser = new FileDialog(getShell(), SWT.SAVE);
					chooser.setFilterExtensions(new String[] { "*.html", "*.htm" });// 文件类型
					String start = KSUtil.getNewDateFormat(
							HistoryRecord.this.startTime.getSelection(),
							Messages.dialog_record_export_date);
					String end = KSUtil.getNewDateFormat(
							HistoryRecord.this.endTime.getSelection(),
							Messages.dialog_record_export_date);
					chooser.setFileName(Messages.dialog_record_history_journaling
							+ " " + start + "—" + end);
					String filePath = chooser.open();
					if (filePath != null) {
						recordCtrl.exportHtml(filePath, start, end);
					}
					// 埋点
					LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_HTML.name(), PCBuryDotKeys.HISTORY_HTML.label(), "1");
				} else if (widget == openExcelItem) {
					FileDialog chooser = new FileDialog(getShell(), SWT.SAVE);
					chooser.setFilterExtensions(new String[] { "*.xls" });// 文件类型
					String start = KSUtil.getNewDateFormat(
							HistoryRecord.this.startTime.getSelection(),
							Messages.dialog_record_export_date);
					String end = KSUtil.getNewDateFormat(
							HistoryRecord.this.endTime.getSelection(),
							Messages.dialog_record_export_date);
					chooser.setFileName(Messages.dialog_record_history_journaling
							+ " " + start + "—" + end);
					String filePath = chooser.open();
					if (filePath != null) {
						recordCtrl.exportExcel(filePath, start, end);
					}
					// 埋点
					LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_EXCEL.name(), PCBuryDotKeys.HISTORY_EXCEL.label(), "1");
				} else if (widget == openCsvItem) {
					FileDialog chooser = new FileDialog(getShell(), SWT.SAVE);
					chooser.setFilterExtensions(new String[] { "*.csv" });// 文件类型
					String start = KSUtil.getNewDateFormat(
							HistoryRecord.this.startTime.getSelection(),
							Messages.dialog_record_export_date);
					String end = KSUtil.getNewDateFormat(
							HistoryRecord.this.endTime.getSelection(),
							Messages.dialog_record_export_date);
					chooser.setFileName(Messages.dialog_record_history_journaling
							+ " " + start + "—" + end);
					String filePath = chooser.open();
					if (filePath != null) {
						recordCtrl.exportCsv(filePath, start, end);
					}
					// 埋点
					LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_CSV.name(), PCBuryDotKeys.HISTORY_CSV.label(), "1");
				}
			}
		};
		openHtmlItem.addSelectionListener(adapter);
		openExcelItem.addSelectionListener(adapter);
		openCsvItem.addSelectionListener(adapter);
	}
	
	/**
	 * Replaces the record view's content and scrolls to the given link.
	 */
	public void showRecordHtml(String html, String jsOnload) {	// 对话记录
		recordChrome.clearRecords();
		recordChrome.addRecord(html);
		recordChrome.scrollToLink(jsOnload);
	}
	
	//访客轨迹
	public void showTrackHtml(String html, String jsOnload) {
		// The other views may not be created yet, so each show method does nothing until its view
		// exists.
		if (trackView != null) {
			trackView.clearContent();
			trackView.loadUrl(html);
			trackView.executeScript(jsOnload);
		}
	}
		
	public void showInfoHtml(String html, String jsOnload) {//访客信息
		if (infoView != null) {
			infoView.clearContent();
			infoView.loadUrl(html);
			infoView.executeScript(jsOnload);
		}
	}
	
	public void showDetailHtml(String html, String jsOnload) {	// 对话明细
		if (dialogView != null) {
			dialogView.clearContent();
			dialogView.loadUrl(html);
			dialogView.executeScript(jsOnload);
		}
	}
	
	public void showCardForm(OcVisitorCardForm cardForm) {
		if (cardMinute != null) {
			cardMinute.showCard(cardForm);
		}
	}

	public VisitorHistoryInfo getInfoView() {
		return infoView;
	}
	
	/**
	 * Resets the controller's busy state and clears the company database before the base close;
	 * errors while clearing are ignored.
	 */
	@Override
	public void onShellClose(ShellEvent e) {
		PrintInfoUtil.closeValidateVisitor();
		//重置繁忙状态
		recordCtrl.resetState();
		try {
			myDao.setCompanyDB(null);
		} catch (Exception e2) {
		}
		super.onShellClose(e);
	}
	
	/**
	 * End of the selected record's enter date with 23:59:59 appended, or "" when no row is
	 * selected.
	 */
	private String getEnterEndTime() {
		Object value = this.getSelectedValue(table);
		OcHdVisitorInfoForm form = null;
		if (value != null) {
			form = (OcHdVisitorInfoForm) value;
			String endTime = KSUtil.dateToString(form.getCurEnterTime()) + " 23:59:59";
			return endTime;
		}
		return "";
	}
	
	/**
	 * Returns {begin, end} for the chosen range, shows it on the label and saves the choice as
	 * "h_sel"; on any error it logs and returns whatever was set so far, at worst two empty
	 * strings.
	 */
	private String[] getQueryRange() {// 返回开始，结束时间
		String[] dateInterval = { "", "" };
		try {
			Object value = null;
			value = SWTUtil.getComboValue(dayCombo);
			String beginTime = "", endTime = "";
			// 根据value判断
			if ("selectDay".equals(value)) {
				// Uses the last query's times when both are set, otherwise the live picker values.
				if (KSUtil.isEmpty(startTime2) || KSUtil.isEmpty(endTime2)) {
					beginTime = SWTUtil.getTime(startTime);
					endTime = SWTUtil.getTime(this.endTime);
				} else {
					beginTime = startTime2;
					endTime = endTime2;
				}
			} else if ("before7Day".equals(value)) {
				// The relative ranges end at the selected record's enter day, so with no selected
				// row both bounds stay empty; "allDay" also leaves them empty.
				String enterEndTime = getEnterEndTime();
				if (KSUtil.isNotEmpty(enterEndTime)) {
					endTime = enterEndTime;
					beginTime = KSUtil.getDateDay(enterEndTime, -7);
				}
			} else if ("before30Day".equals(value)) {
				String enterEndTime = getEnterEndTime();
				if (KSUtil.isNotEmpty(enterEndTime)) {
					endTime = enterEndTime;
					beginTime = KSUtil.getDateDay(enterEndTime, -30);
				}
			} else if ("before3Month".equals(value)) {
				String enterEndTime = getEnterEndTime();
				if (KSUtil.isNotEmpty(enterEndTime)) {
					endTime = enterEndTime;
					beginTime = KSUtil.getDateMonth(enterEndTime, -3);
				}
			} else if ("allDay".equals(value)) {
			}
			
			timeSlotLabel.setText(beginTime+" "+endTime);
			
			myDao.updateConfigValue("h_sel",(String)value);// 保存 当前选择
			bottomBar.layout();
			dateInterval[0] = beginTime;
			dateInterval[1] = endTime;
		} catch (Throwable e) {
			PrintInfoUtil.print("选择查询时间段出错", e);
		}
		return dateInterval;
	}
	
	private KSTableClickListener cellClickListener;
	/**
	 * Built once and shared by every URL cell in the table.
	 */
	private KSTableClickListener getCellClickListener(){
		if(cellClickListener==null){
			cellClickListener=new KSTableClickListener() {
				@Override
				public void onCellClick(Event event, ContentForm cellForm, String colName, int col, int row) {
					// Remembers the clicked row; a missing row shows the no-selection tip.
					selectedItem= table.getItemAt(row);
					if (selectedItem == null) {
						showErrorTip(leftPanel, Messages.err_noselect);
						return;
					}
					String text = cellForm.getText();
					if(KSUtil.isNotEmpty(text)){
						// A non-empty cell text is launched as a URL in the external program.
						SWTUtil.programLaunchByIE(text);
					}
				}
			};
		}
		return cellClickListener;
	}
	
	public VisitorHistoryRecordCtrl getCtrl() {
		return recordCtrl;
	}
	
	public CLabel getFollowupLabel() {
		return followupLabel;
	}
	
	public CLabel getOrderLabel() {
		return orderLabel;
	}
	
	public KsComboTree getSiteTree() {
		return siteTree;
	}
}
