/*
 * Runs the visitor leave-word dialog: a toolbar of actions, a paged table of leave words on the
 * left, and a stack of detail tabs on the right. Loading is left to VisitorLeaveWordCtrl. The
 * dialog builds the shared OcVisitorLeavewordAdvQueryForm, and the controller hands results back
 * through fillTable, updateDealRecords, showCardMinute and showHistoryRecord. Query, paging and
 * header-click sorting all change that one queryForm and then call refreshLeaveWords, so page
 * number and order fields carry across reloads. buildColumns must run before fillTable, because
 * fillTable writes cells under the same columnFilter conditions and in the same order.
 * lastSelectedTab, lastLeaveId and lastVisitorId let onTabSelected skip reloading a tab whose row
 * has not changed.
 */
package cn.jalsavel.cs.maintool;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.maintool.VisitorLeaveWordCtrl;
import cn.jalsavel.cs.maintool.leaveword.FilterLeaveWord;
import cn.jalsavel.cs.maintool.leaveword.VisitorLeaveWordDetails;
import cn.jalsavel.cs.maintool.visCard.VisitorCardAddModify;
import cn.jalsavel.cs.maintool.visCard.VisitorCardMinute;
import cn.jalsavel.cs.maintool.visCard.WorkOrderAdd;
import cn.jalsavel.cs.ui.CreatePagingPanel;
import cn.jalsavel.cs.ui.KSToolBar;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSStringUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ktable.CheckForm;
import cn.jalsavel.frame.ktable.ContentForm;
import cn.jalsavel.frame.ktable.KSTable;
import cn.jalsavel.frame.ktable.KSTableModel;
import cn.jalsavel.frame.ktable.KsTableColumn;
import cn.jalsavel.frame.ktable.KsTableItem;
import cn.jalsavel.frame.ktable.KsTableItemCell;
import cn.jalsavel.frame.ktable.SortComparatorExample;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.history.KSRecord;
import cn.jalsavel.main.history.VisitorHistoryDialogRecord;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.onlinecs.OcLeavewordDealCsForm;
import cn.jalsavel.web.form.onlinecs.OcLeavewordForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.query.OcVisitorLeavewordAdvQueryForm;

import de.kupzog.ktable.KTableCellSelectionListener;
import de.kupzog.ktable.KTableSortOnClick;
import de.kupzog.ktable.KTableSortedModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * 访客留言处理界面.
 */
public class VisitorLeaveWordRecord extends HistoryDialog {
	/** 访客主控 */
	private VisitorLeaveWordCtrl visitorCtrl;
	/** 关键词隐藏 */
	private Boolean keywordHidden;
	/** 启用推送 */
	private boolean pushHistoryEnabled;
	/** 本地内存缓存实例. */
	LocalMemoryService memoryService;

	/**
	 * Toolbar buttons, matched by reference in onToolBarClick; jobSheetButton, cardButton and
	 * filterButton stay null when buildTopPanel skips them for a missing service or privilege.
	 */
	private Composite processingButton;
	private Composite replyButton;
	private Composite jobSheetButton;
	private Composite filterButton;
	private Composite cardButton;
	private Composite exportButton;

	/**
	 * Set in buildTopPanel from the no-card increment service and read again in buildRightPanel to
	 * decide whether the card tab is created.
	 */
	private boolean cardEnabled;

	/** 导出按钮对应菜单. */
	private Menu exportMenu;
	/**
	 * Created on first filter click and reused until disposed, so its loaded filter config
	 * survives between openings.
	 */
	private FilterLeaveWord filterDialog;

	/** 留言编号与名片对话框映射. */
	private Map<Long, VisitorCardAddModify> cardDialogs;

	private KSTable table;
	protected KSTableModel tableModel;

	/**
	 * Comma-prefixed field names such as ",phone,email"; the empty string means every optional
	 * column is shown, and the value is also passed to exports and the details view.
	 */
	private String columnFilter = "";

	/**
	 * Tab labels; each stores its content composite under the "type" data key, and cardTab stays
	 * null when cards are disabled.
	 */
	private CLabel detailsTab;
	private CLabel replyTab;
	private CLabel historyTab;
	private CLabel cardTab;

	/**
	 * Views are built lazily the first time their tab is shown, except historyView, which
	 * buildRightPanel creates up front.
	 */
	private VisitorLeaveWordDetails detailsView;
	private VisitorHistoryDialogRecord historyView;
	private VisitorCardMinute cardMinuteView;
	private KSRecord replyView;

	/**
	 * Tab, leave id and visitor id of the last load, used by onTabSelected to skip reloading an
	 * unchanged tab.
	 */
	private CLabel lastSelectedTab;
	private Long lastLeaveId;
	private String lastVisitorId;
	/**
	 * Leave id of the row last shown in a tab; fillTable uses it to reselect the same row after
	 * the table is rebuilt.
	 */
	private Long selectedLeaveId;
	/**
	 * Kept as one instance so timerExec(-1, task) can cancel a pending run of the very same
	 * Runnable.
	 */
	private Runnable tabRefreshTask;
	/**
	 * Created once in buildAdvQueryForm and then mutated by paging and sort clicks, so each reload
	 * reuses the last page and order.
	 */
	private OcVisitorLeavewordAdvQueryForm queryForm;
	private CreatePagingPanel pagingPanel5;

	//---------------------------------------- 公共方法 ----------------------------------------//

	/**
	 * 构造函数.
	 *
	 * @param parent    父窗口
	 * @param ctrl 访客主控
	 */
	public VisitorLeaveWordRecord(Composite parent, VisitorLeaveWordCtrl ctrl) {
		super(parent);
		this.visitorCtrl = ctrl;
		closeButtonVisible = true;
		initWindow(Messages.leaveword_visiteor);
		// The push-status column needs both the push increment service and the push privilege.
		pushHistoryEnabled = ctrl.memoryService.hasIncrementService(IncrementServices.AF_OCHDHISTORY_PUSH.name()) && ctrl.memoryService.hasPrivilege(Privileges.RE_OCHDHISTORY_PUSH.name());
		// Keywords are masked unless the user holds the view-keywords privilege; a value already
		// assigned is kept.
		if (keywordHidden == null) {
			keywordHidden = !ctrl.memoryService.hasPrivilege(Privileges.RE_OCVIEWKEYWORDS.name());
		}
	}

	/**
	 * 构造工具栏.
	 */
	@Override
	public void buildHeader() {
		// Flags read by the base dialog to show the type combo and the select bar, hide the server
		// selector and enable paging.
		this.showType = true;
		this.showServer = false;
		this.showSelectBar = true;
		this.pageable = true;
	}

	/**
	 * 增加用于记录过滤选择.
	 */
	@Override
	public void addToolbarExtras(Composite comp) {
		// Index 0 is "all", 1 normal, 2 the other filter; the selected index is sent as filterType
		// by buildAdvQueryForm, and the default is 1.
		typeCombo.add(Messages.base_all);
		typeCombo.add(Messages.leaveword_normal);
		typeCombo.add(Messages.leaveword_dustl);
		typeCombo.select(1);
		typeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				visitorCtrl.refreshLeaveWords();
			}
		});
		// Shifts each site's data key up by one so slot 0 can hold "all"; for example "0"->A,
		// "1"->B become "1"->A, "2"->B. Walking downward copies each entry before it is
		// overwritten.
		int i = siteCombo.getItemCount() - 1;
		for (; i >= 0; --i) {
			siteCombo.setData((i + 1) + "", siteCombo.getData("" + (i)));
		}
		siteCombo.add(Messages.base_all, 0);
		// The "all" entry carries null data, so selecting it yields no site restriction.
		siteCombo.setData("0", null);
		siteCombo.select(0);
		if (startTime != null) {
			// Start time defaults to midnight of the day returned by KSUtil.getFirstDayOfMonth(0).
			Date date = KSUtil.stringDateAndTimeToDate(KSUtil.getFirstDayOfMonth(0) + " 00:00:00");
			startTime.setSelection(date);
		}
	}

	/**
	 * 构造顶部按钮栏.
	 */
	@Override
	public void buildTopPanel(Composite panel) {
		// memoryService is first assigned here; buildRightPanel reads it later for the delete
		// privilege.
		memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		Composite cd = new Composite(panel, SWT.NONE);
		cd.setLayout(frameUtil.createColumnLayout(1));
		cd.setData(KS.NAME, 10);

		KSToolBar toolbar = new KSToolBar(cd) {
			@Override
			public void onItemClicked(Composite citem) {
				onToolBarClick(citem);
			}
		};
		// Each optional button is added only if its increment service or privilege is present;
		// exportButton gets the extra true option.
		processingButton = toolbar.addItemOptions(Messages.leaveword_processing, R.leave_deal, false, true);
		replyButton = toolbar.addItemOptions(Messages.email_response, R.leave_ponse, false, true);
		if (memoryService.isEnabled(IncrementServices.AF_JOBSHEET.name())) {
			jobSheetButton = toolbar.addItemOptions(Messages.job_addword, R.leave_jobwork, false, true);
		}
		cardEnabled = !memoryService.isEnabled(IncrementServices.AF_EC_NOCARD.name());
		if (cardEnabled) {
			cardButton = toolbar.addItemOptions(Messages.dialog_cardset, R.history_card, false, true);
		}
		exportButton = toolbar.addItemOptions(Messages.base_loadout, R.history_exp, true, true);
		if (memoryService.hasPrivilege(Privileges.RE_OCLEAVEWORD_FILTER.name())) {
			filterButton = toolbar.addItemOptions(Messages.leaveword_setleaveword, R.leave_filter, false, true);
		}
	}

	/**
	 * 创建导出按钮的菜单选项.
	 *
	 * @param comp 父容器
	 */
	private void createExportMenu(Composite comp) {
		// Focus moves to the query button each time; an existing undisposed menu is reused instead
		// of rebuilt.
		queryBtn.setFocus();
		if (exportMenu != null && exportMenu.isDisposed() == false) {
			return;
		}
		exportMenu = new Menu(comp.getShell());
		final MenuItem exportHtmlItem = new MenuItem(exportMenu, SWT.PUSH);
		exportHtmlItem.setText(Messages.base_export_html);
		final MenuItem exportExcelItem = new MenuItem(exportMenu, SWT.PUSH);
		exportExcelItem.setText(Messages.base_export_excel);
		// One listener serves both items and tells them apart by event source.
		SelectionAdapter listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (e.getSource() == exportHtmlItem) {
					FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
					fileDialog.setFilterExtensions(new String[] { "*.html", "*.htm" });
					// Suggested file name is the title plus the toolbar start and end dates,
					// formatted with the export date pattern and joined by a dash.
					fileDialog.setFileName(Messages.leaveword_visiteor + 
							" " + KSUtil.getNewDateFormat(KSUtil.dateToTimestampString(startTime.getSelection()), Messages.dialog_record_export_date) + 
							"—" + KSUtil.getNewDateFormat(KSUtil.dateToTimestampString(endTime.getSelection()), Messages.dialog_record_export_date));
					String outFile = fileDialog.open();
					// open() returns null when the save dialog is cancelled, so nothing is
					// exported then.
					if (outFile != null) {
						// Passes the current column filter so the export covers the same optional
						// columns as the table.
						visitorCtrl.exportToHtml(outFile, columnFilter);
					}
				} else if (e.getSource() == exportExcelItem) {
					FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
					fileDialog.setFilterExtensions(new String[] { "*.xls" });
					fileDialog.setFileName(Messages.leaveword_visiteor + 
							" " + KSUtil.getNewDateFormat(KSUtil.dateToTimestampString(startTime.getSelection()), Messages.dialog_record_export_date) + 
							"—" + KSUtil.getNewDateFormat(KSUtil.dateToTimestampString(endTime.getSelection()), Messages.dialog_record_export_date));
					String outFile = fileDialog.open();
					if (outFile != null) {
						visitorCtrl.exportToExcel(outFile, columnFilter);
					}
				}
			}
		};
		exportHtmlItem.addSelectionListener(listener);
		exportExcelItem.addSelectionListener(listener);
	}

	/**
	 * 窗口工具按钮点击事件.
	 *
	 * @param comp 被点击的按钮
	 */
	public void onToolBarClick(Composite comp) {
		// A null source is ignored; a null optional button field cannot match a real component.
		if (comp == null) {
			return;
		} else if (processingButton == comp) {
			// Every row action first needs a selected row and shows the no-selection error
			// otherwise.
			Long leaveId = getSelectedLeaveId();
			if (leaveId == null) {
				KSPromptDialog.showNoSelectionError(getShell());
			} else {
				visitorCtrl.openProcessing(leaveId);
			}
		} else if (jobSheetButton == comp) {
			OcLeavewordForm form = getSelectedForm();
			if (form == null) {
				KSPromptDialog.showNoSelectionError(getShell());
			} else {
				Map map = new HashMap();
				map.put("visitorId", form.getVisitorId());
				map.put("recId", form.getRecId());
				map.put("siteId", form.getSiteId());
				TdVisitorInfoForm infoForm = visitorCtrl.memoryService.getVisitorInfo(form.getRecId());
				// Status falls back to 6 when the memory service has no visitor info for this rec
				// id.
				Integer status = 6;
				if (infoForm != null) {
					status = infoForm.getCurStatus();
				}
				map.put("curStatus", status);
				WorkOrderAdd.showWindow(getShell(), map, 16);
			}
		} else if (replyButton == comp) {
			OcLeavewordForm form = getSelectedForm();
			if (form == null) {
				KSPromptDialog.showNoSelectionError(getShell());
			} else {
				Long ids = form.getLeaveId();
				String receiveAddress = KSUtil.getString(form.getEmail());
				String subject = Messages.leaveword_response_title;
				String siteName = KSUtil.getString(form.getUsername());
				String leaveTime = KSUtil.getString(KSUtil.dateToTimestampString(form.getLeaveTime()));
				// Leave content is trimmed and prefixed with two full-width spaces before being
				// put into the visitor email template.
				String content = "　　" + KSUtil.getString(form.getLeaveContent()).trim();
				// Fills Messages.email_model2visitor with the username, formatted leave time and
				// content.
				String emailContent = KSUtil.getPromptingString(Messages.email_model2visitor, siteName, leaveTime, content);
	
				Map map = new HashMap();
				map.put("leaveId", ids);
				map.put("receivers", receiveAddress);
				map.put("subject", subject);
				map.put("content", emailContent);
				MainCtrl.getInstance().getEmailCtrl().openSendmailReply(1, getShell(), map);
			}
		} else if (filterButton == comp) {
			// Filter config is loaded only when a new dialog is created, not on every open.
			if (filterDialog == null || filterDialog.isDisposed()) {
				filterDialog = new FilterLeaveWord(getShell(), visitorCtrl);
				visitorCtrl.loadFilterConfig(filterDialog);
			}
			filterDialog.open();
		} else if (exportButton == comp) {
			// Builds the menu on demand; the second check returns when no usable menu exists after
			// that.
			if (exportMenu == null || exportMenu.isDisposed()) {
				createExportMenu(comp);
			}
			if (exportMenu == null || exportMenu.isDisposed()) {
				return;
			}
			Rectangle rect = comp.getBounds();
			// Places the menu directly under the button: screen position of the button's top-left
			// plus its height.
			Point pt = comp.toDisplay(new Point(-1, -1));
			exportMenu.setLocation(pt.x, pt.y + rect.height);
			exportMenu.setVisible(true);
		} else if (cardButton == comp) {
			OcLeavewordForm leaveword = getSelectedForm();
			if (leaveword == null) {
				KSPromptDialog.showNoSelectionError(getShell());
			} else {
				// A card needs the visitor's rec id; without it only a tooltip is shown.
				if (leaveword.getRecId() == null) {
					createTip(table, "对应访客未生成，无法添加名片");
					return;
				}
				// Card dialogs are keyed by leave id, so a second click on the same row brings the
				// open dialog to front instead of opening another.
				final Long cardKey = leaveword.getLeaveId();
				if (cardDialogs != null && cardDialogs.size() > 0) {
					VisitorCardAddModify dialog = cardDialogs.get(cardKey);
					if (dialog != null && dialog.isDisposed() == false) {
						dialog.forceActive();
						return;
					}
				}
				OcVisitorCardForm card = visitorCtrl.queryVisitorCard(getShell(), leaveword);
				// With no stored card, or one with an empty linkman, a blank card is prefilled
				// with the row's visitor, site and rec id.
				if (card == null || KSUtil.isEmpty(card.getLinkman())) {
					card = new OcVisitorCardForm();
					card.setVisitorId(leaveword.getVisitorId());
					card.setSiteId(leaveword.getSiteId());
					card.setRecId(leaveword.getRecId());
				}
				Integer customerId = card.getCustomerId();
				// The controller checks the card and its customer id; on refusal no dialog opens.
				if (visitorCtrl.checkCardPermission(card, customerId) == false) {
					KSPromptDialog.showErrorShort(getShell(), Messages.card_manageprivile);
					return;
				}
				// Overriding dispose removes the map entry, so closing the dialog lets the next
				// click create a fresh one.
				final VisitorCardAddModify addCardDialog = new VisitorCardAddModify(getShell(), visitorCtrl, card, leaveword.getRecId(), leaveword.getUsername(), true, leaveword.getLeaveId()) {
					@Override
					public void dispose() {
						super.dispose();
						VisitorLeaveWordRecord.this.cardDialogs.remove(cardKey);
					}
				};
				// The map is created on first use, before the put, so dispose always finds it.
				if (cardDialogs == null) {
					cardDialogs = new HashMap<>();
				}
				cardDialogs.put(cardKey, addCardDialog);
				addCardDialog.centerShellIfValid(addCardDialog);
				addCardDialog.open();
			}
		}
	}

	/**
	 * 构造左边表格.
	 */
	@Override
	public void buildLeftPanel(Composite panel) {
		table = new KSTable(panel, 197376);
		// White background and side borders make only the registered table-head top border
		// visible.
		Color win = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		table.setBackground(win);
		table.setColorTopBorder(KSTableModel.getRegisteredColor("tableheadtop"));
		table.setColorLeftBorder(win);
		table.setColorRightBorder(win);
		tableModel = new KSTableModel();
		table.setModel(tableModel);
	}

	/**
	 * 根据过滤字符构造表格栏目.
	 *
	 * @param filter 字段名过滤
	 */
	public void buildColumns(String filter) {
		// Stored so fillTable and export use the same filter that built these headers.
		columnFilter = filter;
		List<String> columnKeys = new ArrayList<>();
		// Column 0 is the check/index column keyed "indexNo", so data columns start at 1 and
		// colInd advances once per added column.
		int colInd = 1;
		// 序号
		columnKeys.add("indexNo");
		if (pushHistoryEnabled) {
			String language = Messages.history_pushstate;
			KsTableColumn column = new KsTableColumn(table, SWT.NONE, colInd, language);
			column.setColumnWidth(colInd++, 80);
			columnKeys.add("pushStatus");
		}
		String language = Messages.leaveword_time;
		KsTableColumn column = new KsTableColumn(table, SWT.NONE, colInd, KSUtil.getString(language));
		column.setColumnWidth(colInd++, 125);
		columnKeys.add("leaveTime");

		language = Messages.leaveword_status;
		column = new KsTableColumn(table, SWT.NONE, colInd, KSUtil.getString(language));
		column.setColumnWidth(colInd++, 70);
		columnKeys.add("status");

		language = Messages.leaveword_leatype;
		column = new KsTableColumn(table, SWT.NONE, colInd, KSUtil.getString(language));
		column.setColumnWidth(colInd++, 90);
		columnKeys.add("leaveType");

		language = Messages.visitor_source_link;
		column = new KsTableColumn(table, SWT.NONE, colInd, KSUtil.getString(language));
		column.setColumnWidth(colInd++, 100);
		columnKeys.add("sourceUrl");

		language = Messages.visitor_search_keyword;
		column = new KsTableColumn(table, SWT.NONE, colInd, KSUtil.getString(language));
		column.setColumnWidth(colInd++, 100);
		columnKeys.add("keyword");

		// Optional columns appear when the filter is empty or contains the comma-prefixed name;
		// ",phone,email" shows phone and email but not username or qq.
		if ("".equals(filter) || filter.contains(",username")) {
			language = Messages.pc_name;
			column = new KsTableColumn(table, SWT.NONE, colInd, KSUtil.getString(language));
			column.setColumnWidth(colInd++, 70);
			columnKeys.add("username");
		}
		if ("".equals(filter) || filter.contains(",phone")) {
			language = Messages.visitor_phone;
			column = new KsTableColumn(table, SWT.NONE, colInd, KSUtil.getString(language));
			column.setColumnWidth(colInd++, 90);
			columnKeys.add("phone");
		}
		if ("".equals(filter) || filter.contains(",email")) {
			language = Messages.visitor_email;
			column = new KsTableColumn(table, SWT.NONE, colInd, KSUtil.getString(language));
			column.setColumnWidth(colInd++, 110);
			columnKeys.add("email");
		}
		if ("".equals(filter) || filter.contains(",qq")) {
			language = Messages.card_qq;
			column = new KsTableColumn(table, SWT.NONE, colInd, KSUtil.getString(language));
			column.setColumnWidth(colInd++, 110);
			columnKeys.add("qq");
		}
		// 下面是对应的动态自定义栏目.
		for (KSStringUtil.LEAVE_DIYCOL diycol : KSStringUtil.LEAVE_DIYCOL.values()) {
			// Custom columns match on getName() without a comma prefix and are keyed by the enum's
			// name().
			if ("".equals(filter) || filter.contains(diycol.getName())) {
				language = diycol.getValue();
				column = new KsTableColumn(table, SWT.NONE, colInd, KSUtil.getString(language));
				column.setColumnWidth(colInd++, 110);
				columnKeys.add(diycol.name());
			}
		}
		// 处理客服.
		language = Messages.leaveword_processing_server;
		column = new KsTableColumn(table, SWT.NONE, colInd, KSUtil.getString(language));
		column.setColumnWidth(colInd++, 80);
		columnKeys.add("cusName");
		// 省份.
		language = Messages.visitor_source_province;
		column = new KsTableColumn(table, SWT.NONE, colInd, KSUtil.getString(language));
		column.setColumnWidth(colInd++, 100);
		columnKeys.add("sourceProvince");
		// 所属网站.
		language = Messages.base_site;
		column = new KsTableColumn(table, SWT.NONE, colInd, KSUtil.getString(language));
		column.setColumnWidth(colInd++, 80);
		columnKeys.add("siteId");
		
		// Column count equals the key list, index column included; the sort handler maps a clicked
		// column index back to these keys.
		tableModel.setColumnCount(columnKeys.size());
		tableModel.setColumnKeys(columnKeys);
	}

	/**
	 * 构造右边窗口.
	 */
	@Override
	public void buildRightPanel(Composite panel) {
		// The stack layout shows one tab composite at a time inside tabHolder; the top bar holds
		// up to four tab labels.
		stackLayout = new StackLayout();
		Composite temp = new Composite(panel, SWT.NONE);
		// 按钮.
		GridLayout layout = new GridLayout(4, false);
		layout.horizontalSpacing = 0;
		temp.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		temp.setLayoutData(gd);
		temp.setBackgroundImage(swtResources.getImage(R.insideBar_lbar));
		temp.setBackgroundMode(SWT.INHERIT_FORCE);
		tabHolder = new Composite(panel, SWT.NONE);
		tabHolder.setLayout(stackLayout);
		gd = new GridData(GridData.FILL_BOTH);
		tabHolder.setLayoutData(gd);
		detailsTab = createTab(temp, Messages.leaveword_details);
		// The details tab is selected before the other tabs exist, making it the initial tab.
		selectTab(detailsTab);
		replyTab = createTab(temp, Messages.email_response_content);
		historyTab = createTab(temp, Messages.dialog_record);
		// historyView is created here, unlike the other views; onTabSelected and showHistoryRecord
		// use it without a null check.
		if (historyView == null) {
			Composite tabcmp = (Composite)historyTab.getData("type");
			historyView = new VisitorHistoryDialogRecord(tabcmp, SWT.NONE);
			historyView.showNoRecordHtml(true, true, true);
		}
		if (cardEnabled) {
			cardTab = createTab(temp, Messages.card_visitor);
		}
		// 无删除权限时移除删除链接.
		if (!memoryService.hasPrivilege(Privileges.RE_OCLEAVEWORD_DELETE.name())) {
			getPagingPanel();
			if (delLink != null && !delLink.isDisposed()) {
				delLink.dispose();
			}
		}
	}

	/**
	 * 切换到指定标签页并载入内容.
	 */
	@Override
	public void onTabSelected(CLabel sItem) {
		PrintInfoUtil.print("---------sItem: -----" + sItem);
		if (sItem == null) {
			return;
		}
		// Each tab label carries its content composite under the "type" data key.
		final Composite tabcmp = (Composite)sItem.getData("type");
		OcLeavewordForm form = getSelectedForm();
		Long leaveId = null;
		if (form != null) {
			leaveId = form.getLeaveId();
		}
		// Recorded before any early return so a later fillTable can reselect this leave word.
		selectedLeaveId = leaveId;
		String visitorId = null;
		if (form != null) {
			visitorId = form.getVisitorId();
		}
		if (sItem == detailsTab) {
			if (detailsView == null) {
				// The details view takes the column filter and controller from its composite's
				// data when it is built.
				tabcmp.setData(KS.VALUE, columnFilter);
				tabcmp.setData("vlCtrl", visitorCtrl);
				detailsView = new VisitorLeaveWordDetails(tabcmp);
			}
			if (leaveId == null) {
				detailsView.showDetails(null, null);
			} else {
				// 相同则不需要重新载入;
				if (lastSelectedTab == detailsTab && NumberUtils.isEqualsLong(leaveId, lastLeaveId)) {
					return;
				}
				if (visitorCtrl != null && leaveId != null) {
					// The details branch only asks the controller for processing records;
					// updateDealRecords is the method that draws details with them.
					visitorCtrl.queryProcessingRecords(leaveId);
				} else {
					detailsView.showDetails(null, null);
				}
			}
		} else if (sItem == replyTab) {
			if (replyView == null) {
				replyView = new KSRecord(tabcmp);
			}
			// The reply tab has no cache check and is refilled on every selection, showing a
			// no-record page when the reply is empty.
			boolean b = replyView.clearMessages();
			PrintInfoUtil.print("------b: " + b);
			if (form != null) {
				PrintInfoUtil.print("------leaveword.getReplyContent(): " + form.getReplyContent());
				if (KSUtil.isEmpty(form.getReplyContent())) {
					replyView.appendHtml3(HtmlUtil.getNoRecordHtml(Messages.history_norecord));
				} else {
					replyView.appendHtml3(form.getReplyContent());
				}
			} else {
				replyView.appendHtml3(HtmlUtil.getNoRecordHtml(Messages.history_norecord));
			}
		} else if (sItem == historyTab) {
			// 相同则不需要重新载入;
			if (lastSelectedTab == historyTab && KSUtil.getString(visitorId).equals(KSUtil.getString(lastVisitorId))) {
				return;
			}
			historyView.clearContent();
			if (visitorCtrl != null && visitorId != null && form != null) {
				// 检测月份是否已经载入.
				Integer siteId = form.getSiteId();
				String yearStr = KSUtil.getYearAndMonth(form.getLeaveTime());
				// History loads only when the memory service reports the leave time's year-month
				// as kept; otherwise a no-record page is shown.
				boolean reloadable = visitorCtrl.memoryService.isHistoryMonthKept(siteId, yearStr);
				if (reloadable) {
					// The load is limited to the toolbar's current start and end time.
					visitorCtrl.loadHistoryDialogs(siteId, form.getRecId(), visitorId, null, KSUtil.dateToTimestampString(startTime.getSelection()), KSUtil.dateToTimestampString(endTime.getSelection()));
				} else {
					historyView.loadHtml(HtmlUtil.getNoRecordHtml(Messages.history_norecord));
				}
			} else {
				historyView.loadHtml(HtmlUtil.getNoRecordHtml(Messages.history_norecord));
			}
		} else if (sItem == cardTab) {
			// 相同则不需要重新载入;
			if (lastSelectedTab == cardTab && visitorId != null && visitorId.equals(lastVisitorId)) {
				return;
			}
			if (cardMinuteView == null) {
				cardMinuteView = new VisitorCardMinute(tabcmp);
			}
			if (visitorCtrl != null && visitorId != null) {
				visitorCtrl.loadVisitorCard(visitorId);
			} else {
				cardMinuteView.showCard(null);
			}
		}
		// Reached by every branch that did not return early, so the cache always describes the
		// last real load.
		lastSelectedTab = sItem;
		lastLeaveId = leaveId;
		lastVisitorId = visitorId;

		tabcmp.layout();
		// topControl must be set before tabHolder.layout() for the stack to switch composites.
		stackLayout.topControl = tabcmp;
		tabHolder.layout();
	}

	/**
	 * 获取标签页刷新任务.
	 */
	private Runnable getTabRefreshTask() {
		// Debounce helper: cancelling and rescheduling this one task on each event means rapid
		// selections within 200 ms produce a single onTabSelected call.
		if (tabRefreshTask == null) {
			tabRefreshTask = new Runnable() {
				@Override
				public void run() {
					CLabel tab = getSelectedTab();
					onTabSelected(tab);
				}
			};
		}
		return tabRefreshTask;
	}

	public void updateDealRecords(List<OcLeavewordDealCsForm> bforms) {
		// Draws the details for the currently selected row with the processing records passed in;
		// detailsView must already exist.
		detailsView.showDetails(getSelectedForm(), bforms);
	}

	@Override
	public void initView() {
		// Shared mouse listener that opens advanced query or reloads, depending on which control
		// was clicked.
		MouseClickListener mouseListener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent event) {
				if (event.getSource() == advQueryLink) {
					visitorCtrl.openAdvancedQuery();
				} else if (event.getSource() == queryBtn) {
					visitorCtrl.refreshLeaveWords();
				}
			}
		};
		if (actionButton != null) {
			actionButton.addMouseListener(mouseListener);
		}
		if (advQueryLink != null) {
			advQueryLink.addMouseListener(mouseListener);
		}
		if (queryBtn != null) {
			queryBtn.addMouseListener(mouseListener);
		}
		// 监听切换选择.
		table.addCellSelectionListener(new KTableCellSelectionListener() {
			public void cellSelected(int col, int row, int statemask) {
				// Cancels any pending refresh and schedules a new one, so scrolling through rows
				// loads tabs only once selection settles.
				getShell().getDisplay().timerExec(-1, getTabRefreshTask());
				getShell().getDisplay().timerExec(200, getTabRefreshTask());
			}
			public void fixedCellSelected(int col, int row, int statemask) {
			}
		});

		// doCompare returns 0 for every pair, so local sorting never orders by cell content; the
		// column click sets order fields on queryForm before reloading.
		SortComparatorExample comparator = new SortComparatorExample(table, tableModel, -1, -1) {
			@Override
			public int doCompare(Object content1, Object content2, int col, int row) {
				return 0;
			}
		};
		table.addCellSelectionListener(new KTableSortOnClick(table, comparator) {
			public void fixedCellSelected(int col, int row, int statemask) {
				try {
					// Ignores clicks when the model is not sortable or on column 0, the index
					// column.
					if (!(VisitorLeaveWordRecord.this.table.getModel() instanceof KTableSortedModel) || col <= 0) {
						return;
					}
					KSTableModel model = (KSTableModel)VisitorLeaveWordRecord.this.table.getModel();
					// Only clicks on header rows over non-fixed columns change sorting.
					if (!(row < model.getFixedHeaderRowCount() && col >= model.getFixedHeaderColumnCount())) {
						return;
					}
					int newSortState = 1;
					String key = (String)model.getColumnKeys().get(col);
					// Columns without a key and the push-status column cannot be sorted.
					if (KSUtil.isEmpty(key) || "pushStatus".equals(key)) {
						return;
					}
					// Clicking the same column cycles its sort state: first click state 1 with
					// "desc", second state 2 with "asc", third state -1 with order cleared. For
					// example, three clicks on leaveTime give desc, asc, then no order.
					if (model.getSortColumn() == col && (model.getSortState() == 1 || model.getSortState() == 2)) {
						if (model.getSortState() == 1) {
							newSortState = 2;
							String orderDesc = "asc";
							queryForm.setOrderName(key);
							queryForm.setOrderDesc(orderDesc);
						} else if (model.getSortState() == 2) {
							newSortState = -1;
							queryForm.setOrderName(null);
							queryForm.setOrderDesc(null);
						}
					} else {
						String orderDesc = "desc";
						queryForm.setOrderName(key);
						queryForm.setOrderDesc(orderDesc);
					}
					visitorCtrl.refreshLeaveWords(); // 重新载入数据，刷新表单.
					comparator.setColumnToCompare(col);
					comparator.setSortDirection(newSortState);
					model.sort(comparator);
					VisitorLeaveWordRecord.this.table.redraw();
				} catch (Exception ex) {
					// Any failure in the sort handler is printed and swallowed, leaving the table
					// as it was.
					PrintInfoUtil.print(ex);
				}
			}
		});
	}

	public OcVisitorLeavewordAdvQueryForm getAdvQueryForm() {
		// Refreshes the form without resetting the type or site combos.
		return buildAdvQueryForm(null, false);
	}

	/**
	 * @param siteId 不为空时网站选择重置为全部
	 * @param reset 是否重置
	 */
	public OcVisitorLeavewordAdvQueryForm buildAdvQueryForm(Long siteId, boolean reset) {
		queryBtn.setFocus();
		// The form is created once, with page size and page number from the paging panel; later
		// calls keep its page and order fields and only refresh time, type and site.
		if (queryForm == null) {
			if (pagingPanel5 == null) {
				pagingPanel5 = getPagingPanel();
			}
			queryForm = new OcVisitorLeavewordAdvQueryForm();
			queryForm.setMaxSize(pagingPanel5.getPageSize());
			queryForm.setPageNO(pagingPanel5.getInputPage());
		}
		queryForm.setBeginTime(KSUtil.dateToTimestampString(startTime.getSelection()));
		queryForm.setEndTime(KSUtil.dateToTimestampString(endTime.getSelection()));
		queryForm.setAdvQuery(true);
		// 类型.
		if (reset) {
			// Reset selects index 0, the "all" type filter.
			typeCombo.select(0);
		}
		queryForm.setFilterType(typeCombo.getSelectionIndex());

		// 网站.
		if (siteId != null) {
			// Only whether siteId is null matters; its value is not used, and a non-null value
			// resets the site combo to "all".
			siteCombo.select(0);
		}
		queryForm.setSiteId(getSelectedSiteId());
		return queryForm;
	}

	/**
	 * 翻页
	 */
	@Override
	public void onPageChange(int pageNO, int maxSize) {
		// Updates the shared form before reloading, so the reload uses the new page and page size.
		queryForm.setPageNO(pageNO);
		queryForm.setMaxSize(maxSize);
		visitorCtrl.refreshLeaveWords();
	}

	/**
	 * 选择全部复选框.
	 */
	@Override
	public void selectAll2(boolean checked) {
		table.selectAll(checked);
	}

	/**
	 * 删除选择复选框已经选择.
	 */
	@Override
	public void deleteSelected() {
		// Collects the leaveId of every checked row; deletion runs only after the user confirms.
		List ids = getSelectedFieldValues(table, "leaveId");
		if (ids == null || ids.size() < 1) {
			KSPromptDialog.showNoSelectionError(getShell());
			return;
		}
		if (KSConfirmDialog.confirmMessage(getShell())) {
			visitorCtrl.deleteLeaveWords(ids);
		}
	}

	public void fillTable(List<OcLeavewordForm> leaveWords, Long leaveId, Integer pageNO, Integer maxSize, Integer pageCount) {
		// Rows are cleared first; the paging panel is fetched once and cached for later calls.
		table.clearItems();
		if (pagingPanel5 == null) {
			pagingPanel5 = getPagingPanel();
		}
		int selectRow = -1;
		// 启动分页条.
		if (pagingPanel5 != null) {
			pagingPanel5.computePaging(pageNO, maxSize, pageCount);
		}

		if (leaveWords != null) {
			int indexNo = 1;
			int rowIndex = 1;
			// One extra row for the header row 0, so 20 leave words give 21 model rows.
			tableModel.setRowCount(leaveWords.size() + 1);
			// 半年前的日期作为阈值.
			Date date = MainCtrl.getInstance().getSystemDate();
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			int month = cal.get(Calendar.MONTH);
			cal.set(Calendar.MONTH, month - 6);
			for (OcLeavewordForm leaveword : leaveWords) {
				int columnIndex = 1;
				KsTableItem row = new KsTableItem(table, SWT.NONE);
				table.addItem(rowIndex, row);
				// 序号
				CheckForm checkForm = (CheckForm)tableModel.doGetContentAt(0, rowIndex);
				checkForm.text = String.valueOf(indexNo);
				row.setData(KS.VALUE, leaveword);

				// 推送状态.
				if (pushHistoryEnabled) {
					Object lusty = getLeavewordPushStatus(leaveword, cal);
					new KsTableItemCell(row, rowIndex, columnIndex++, lusty);
				}
				new KsTableItemCell(row, rowIndex, columnIndex++, KSUtil.dateToTimestampString(leaveword.getLeaveTime()));
				ContentForm ruled = getStatusContent(leaveword.getStatus());
				new KsTableItemCell(row, rowIndex, columnIndex++, ruled);
				String doClose = getLeaveTypeName(leaveword.getLeaveType());
				new KsTableItemCell(row, rowIndex, columnIndex++, doClose);
				String proxy = leaveword.getSourceUrl();
				// The source URL is decoded for display; if decoding throws, the raw value is
				// kept.
				if (KSUtil.isNotEmpty(proxy)) {
					try {
						proxy = HtmlUtil.stringDecode(proxy);
					} catch (Throwable e) {
					}
				}
				new KsTableItemCell(row, rowIndex, columnIndex++, KSUtil.getString(proxy));
				String keyword = leaveword.getKeyword();
				// 过滤关键词(keyword).
				if (keywordHidden && KSUtil.isNotEmpty(keyword)) {
					keyword = "***";
				}
				new KsTableItemCell(row, rowIndex, columnIndex++, KSUtil.getString(keyword));

				// These conditions must stay identical to buildColumns, or cells would fall under
				// the wrong headers.
				if ("".equals(columnFilter) || columnFilter.contains(",username")) {
					doClose = KSUtil.getString(leaveword.getUsername());
					new KsTableItemCell(row, rowIndex, columnIndex++, doClose);
				}
				if ("".equals(columnFilter) || columnFilter.contains(",phone")) {
					doClose = KSUtil.getString(leaveword.getPhone());
					new KsTableItemCell(row, rowIndex, columnIndex++, doClose);
				}
				if ("".equals(columnFilter) || columnFilter.contains(",email")) {
					doClose = KSUtil.getString(leaveword.getEmail());
					new KsTableItemCell(row, rowIndex, columnIndex++, doClose);
				}
				if ("".equals(columnFilter) || columnFilter.contains(",qq")) {
					doClose = KSUtil.getString(leaveword.getQq());
					new KsTableItemCell(row, rowIndex, columnIndex++, doClose);
				}
				for (KSStringUtil.LEAVE_DIYCOL diycol : KSStringUtil.LEAVE_DIYCOL.values()) {
					if ("".equals(columnFilter) || columnFilter.contains(diycol.getName())) {
						doClose = visitorCtrl.getDiyColumnValue(diycol.name(), leaveword);
						new KsTableItemCell(row, rowIndex, columnIndex++, doClose);
					}
				}
				// 处理客服.
				Integer userId = leaveword.getCusId();
				// Prefers the current name for the customer id from frameUtil and falls back to
				// the name stored on the leave word.
				doClose = frameUtil.getCustomerName(userId);
				if (KSUtil.isEmpty(doClose)) {
					doClose = leaveword.getCusName();
				}
				new KsTableItemCell(row, rowIndex, columnIndex++, KSUtil.getString(doClose));

				// 省份.
				doClose = leaveword.getSourceProvince();
				new KsTableItemCell(row, rowIndex, columnIndex++, KSUtil.getString(doClose));
				// 所属网站.
				McCompanySiteInfoForm sitef = visitorCtrl.memoryService.getCompanySite(leaveword.getSiteId());
				doClose = "";
				if (sitef != null) {
					doClose = sitef.getSiteName();
				}
				new KsTableItemCell(row, rowIndex, columnIndex++, doClose);
				// 选择状态.
				Long id = leaveword.getLeaveId();
				// The row to select matches either the previously shown leave id or the leaveId
				// argument; with several matches the last one wins.
				if (id != null) {
					if (id.equals(selectedLeaveId) || id.equals(leaveId)) {
						selectRow = rowIndex;
					}
				}
				++indexNo;
				++rowIndex;

				// 保存实体.
				row.setData(KS.VALUE, leaveword);
			}
		} else {
			tableModel.setRowCount(1);
		}
		tableModel.initialize();
		table.redraw();
		// Clearing the cache forces onTabSelected to reload even when the reselected row is the
		// same leave word.
		if (selectRow != -1) {
			// 选中并执行加载.
			table.setSelection(1, selectRow, false);
			lastLeaveId = null;
			lastSelectedTab = null;
			onTabSelected(getSelectedTab());
		} else {
			// Without a row to reselect, the debounced refresh updates the tabs for whatever
			// selection remains.
			getShell().getDisplay().timerExec(-1, getTabRefreshTask());
			getShell().getDisplay().timerExec(200, getTabRefreshTask());
		}
	}

	public ContentForm getStatusContent(Integer status) {
		// Null is treated as 0; 1 gives "done" in blue, 0 "undone" in red, and any other value an
		// empty text with no color.
		if (status == null) {
			status = 0;
		}
		//返回值初始化  返回默认值为空
		String text = "";
		Color LEAVE_STATUS_COLOR = null;
		//已处理
		if (1 == status.intValue()) {
			text = Messages.leaveword_status_done;
			LEAVE_STATUS_COLOR = swtResources.getColor(R.color_blue);
		}
		// 未处理
		else if (0 == status.intValue()) {
			text = Messages.leaveword_status_undo;
			LEAVE_STATUS_COLOR = swtResources.getColor(R.color_red);
		}
		return new ContentForm(text, LEAVE_STATUS_COLOR);
	}

	public String getLeaveTypeName(Integer leaveType) {
		// Maps types 0 to 4 to their message names; null or any other value gives an empty string.
		if (leaveType == null) {
			return "";
		}
		if (2 == leaveType.intValue()) {
			return Messages.leaveword_type_freephone;
		}
		if (0 == leaveType.intValue()) {
			return Messages.leaveword_type_onlinecs;
		}
		if (1 == leaveType.intValue()) {
			return Messages.leaveword_type_sms;
		}
		if (3 == leaveType.intValue()) {
			return Messages.leaveword_type_ophone;
		}
		if (4 == leaveType.intValue()) {
			return Messages.leaveword_type_mini;
		}
		return "";
	}

	public void setVisitorCtrl(VisitorLeaveWordCtrl visitorCtrl) {
		this.visitorCtrl = visitorCtrl;
	}

	public OcLeavewordForm getSelectedForm() {
		// Returns null when no row is selected.
		Object value = getSelectedValue(table);
		if (value != null) {
			return (OcLeavewordForm)value;
		}
		return null;
	}

	public Long getSelectedLeaveId() {
		OcLeavewordForm leaveword = getSelectedForm();
		if (leaveword != null) {
			return leaveword.getLeaveId();
		}
		return null;
	}

	public String getSelectedVisitorId() {
		OcLeavewordForm leaveword = getSelectedForm();
		if (leaveword != null) {
			return leaveword.getVisitorId();
		}
		// Returns an empty string rather than null when nothing is selected, unlike
		// getSelectedLeaveId.
		return "";
	}
	
	public void showHistoryRecord(String rid) {
		// Clears the history view before loading the given record id.
		historyView.clearContent();
		historyView.loadUrl(rid);
	}

	@Override
	public void onShellClose(ShellEvent e) {
		super.onShellClose(e);
		// Tells the controller to reload the site configuration next time.
		visitorCtrl.setNeedLoadSiteCfg(true);
	}

	public void showCardMinute(OcVisitorCardForm visitorCard) {
		PrintInfoUtil.print(" ---- 设置访客名片------: " + visitorCard);
		// cardMinuteView is built the first time the card tab is shown.
		cardMinuteView.showCard(visitorCard);
	}

	/**
	 * Index of the type filter: 0 all, 1 normal, 2 the other, as added in addToolbarExtras.
	 */
	public Integer getFilterIndex() {
		return typeCombo.getSelectionIndex();
	}
	public String getFilterText() {
		return typeCombo.getText();
	}

}
