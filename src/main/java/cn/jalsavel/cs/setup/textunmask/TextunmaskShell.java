/*
 * Shows a paged table of shielded visitors beside a detail pane and forwards list actions to the
 * shield controller. fillTable rebuilds the rows from a page of results, updates paging and
 * refreshes the detail pane through onTabSelected. Query criteria live in one lazily created
 * advanced-query form. buildQueryForm refreshes that form with the date range and server before
 * use, and onPageChange updates its paging fields and reloads. Toolbar clicks unshield the checked
 * rows, copy their visitor IDs or IPs, or delete expired records. Each row keeps its
 * CcShieldVisitorForm under KS.VALUE, and the selection helpers read it back from there.
 */
package cn.jalsavel.cs.setup.textunmask;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.ShieldVisitorCtrl;
import cn.jalsavel.cs.maintool.HistoryDialog;
import cn.jalsavel.cs.ui.CreatePagingPanel;
import cn.jalsavel.cs.ui.KSToolBar;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.history.VisitorHistoryInfo;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcShieldVisitorForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.query.CcShieldVisitorAdvQuerForm;
import cn.jalsavel.web.form.weixin.WxVisitorInfoForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class TextunmaskShell extends HistoryDialog {

	/**
	 * Controller that loads, deletes and queries shield records for this view and opens the
	 * advanced-query window.
	 */
	private ShieldVisitorCtrl shieldCtrl;
	
	/**
	 * The four toolbar items are told apart by reference in handleToolBarClick, so these fields
	 * must hold the exact composites addItemOptions returned.
	 */
	private Composite unshieldButton;
	
	private Composite copyIdButton;
	
	private Composite copyIpButton;
	
	private Composite delExpireButton;
	
	private KSTable table;
	
	private CLabel infoLabel;
	
	/**
	 * 描述：访客信息
	 */
	private VisitorHistoryInfo historyInfo;
	
	/**
	 * Created on the first buildQueryForm call and reused afterwards, so paging and criteria
	 * persist between loads; onPageChange relies on it already existing.
	 */
	private CcShieldVisitorAdvQuerForm advQueryForm;
	
	/**
	 * Obtained lazily from getPagingPanel by whichever of buildRightPanel, buildQueryForm or
	 * fillTable runs first.
	 */
	private CreatePagingPanel pagingPanel7;
	
	
	private ShortcutCtrl shortcutCtrl;
	
	//是否需要返回按钮
	private boolean isNeedBackBtn;
	
	public TextunmaskShell(Composite parent,ShieldVisitorCtrl shieldCtrl) {
		super(parent);
		
		this.shieldCtrl = shieldCtrl;
		
		// The fields are assigned before initWindow, so any overridden build method it triggers
		// already sees the controller.
		this.isNeedBackBtn = true;
		this.initWindow(Messages.bar_shiledlist);
	}

	@Override
	public void buildHeader() {
		this.showLanguage = false;
		this.showSourceSite = false;
		this.showSelectBar = true;
	}
	
	@Override
	protected void buildTopPanel(Composite panel) {
		Composite toolBarPanel = new Composite(panel, SWT.NONE);
		toolBarPanel.setLayout(frameUtil.createGridLayout(1));
		toolBarPanel.setData(KS.NAME, Integer.valueOf(10));
		// Clicks on any toolbar item are routed to handleToolBarClick.
		KSToolBar toolbar = new KSToolBar(toolBarPanel) {
			@Override
			public void onItemClicked(Composite clickLabel) {
				handleToolBarClick(clickLabel);
			}
		};
		unshieldButton = toolbar.addItemOptions(Messages.bar_textunmask,R.shield_unshield,false, true);
		copyIdButton = toolbar.addItemOptions(Messages.bar_textunmask_copyid,R.shield_copyid, false,true);
		copyIpButton = toolbar.addItemOptions(Messages.bar_textunmask_copyip,R.shield_copyip,false, true);
		delExpireButton = toolbar.addItemOptions(Messages.bar_delexpire,R.shield_delovertime,false, true);
	}

	@Override
	public void buildLeftPanel(Composite panel) {
		// Selecting a row reloads whichever detail tab is currently selected.
		table = new KSTable(panel, SWT.NONE) {
			@Override
			public void onItemSelected(KsTableItem item) {
				CLabel selectedTab = getSelectedTab();
				onTabSelected(selectedTab);
			}
		};
		table.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
		table.setRowHeight(28);
		
		// The column order matches the order in which fillTable creates each row's cells, so the
		// two must be changed together.
		new Column(table, SWT.NONE, Messages.base_autosn).setColumnWidth(50);
		new Column(table, SWT.NONE, Messages.base_addtime).setColumnWidth(130);
		new Column(table, SWT.NONE, Messages.shield_type).setColumnWidth(70);//屏蔽方式
		new Column(table, SWT.NONE, Messages.shield_type_id).setColumnWidth(100);
		new Column(table, SWT.NONE, Messages.shield_type_ip).setColumnWidth(90);
		new Column(table, SWT.NONE, Messages.shield_type_area).setColumnWidth(90);//地区
		new Column(table, SWT.NONE, "屏蔽渠道").setColumnWidth(90);
		new Column(table, SWT.NONE, Messages.base_expiretime).setColumnWidth(130);//屏蔽过期时间
		new Column(table, SWT.NONE, Messages.shield_server).setColumnWidth(70);
		Column shieldReasonCol = new Column(table, SWT.NONE, Messages.shield_reason);//屏蔽原因
		shieldReasonCol.setColumnWidth(230);
		shieldReasonCol.setGrabHorizontal(false);
		
		table.recalculateColumns();
	}	
	
	@Override
	public void addToolbarExtras(Composite toolExtras) {
		if (toggleLabel != null) {
			toggleLabel.setText(Messages.unshield_prompt);
		}
		//默认为本月1号
		startTime.setSelection(KSUtil.stringDateAndTimeToDate(KSUtil.getFirstDayOfMonth(0)+" 00:00:00"));
	}
	
	@Override
	public void buildRightPanel(Composite panel) {
		// The detail tabs share tabHolder through this StackLayout, and onTabSelected swaps its
		// topControl to the selected tab's content composite.
		stackLayout = new StackLayout();	

		//添加内容
		Composite compositeTabs = new Composite(panel, SWT.NULL);
		GridLayout layout = new GridLayout(4, false);	
		layout.horizontalSpacing = 0;
		compositeTabs.setLayout(layout);
		compositeTabs.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		compositeTabs.setBackgroundImage(swtResources.getImage(R.history_rightBack));
		compositeTabs.setBackgroundMode(SWT.INHERIT_DEFAULT);

		tabHolder = new Composite(panel, SWT.NONE);
		tabHolder.setLayout(stackLayout);
		tabHolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		//标签
		infoLabel = createTab(compositeTabs, Messages.message_info);
		//默认显示信息标签
		selectTab(infoLabel);
		
		//分页面板初始化
		if (pagingPanel7 == null) {
			pagingPanel7 = getPagingPanel();
		}
		
		// The inherited delete link is relabelled with the unshield text, which matches
		// deleteSelected; that method unshields the checked rows.
		if (delLink != null && !delLink.isDisposed()) {
			delLink.setText(Messages.bar_textunmask);
		}
	}
		
	@Override
    public void onTabSelected(CLabel item) {
		PrintInfoUtil.print("----item: "+item);
		// A null tab gives nothing to show, so the stack is left unchanged.
		if (item == null) {
			return;
		}
		// Details come from the record stored on the item getFirstItem returns; with no item, info
		// stays null and a placeholder page is shown.
		KsTableItem tableItem = getFirstItem(table);
		CcShieldVisitorForm info = null;
		
		Composite tabItem = (Composite) item.getData("type");
		
		if (tableItem != null) {
			info = (CcShieldVisitorForm) tableItem.getData(KS.VALUE);
		}
		PrintInfoUtil.print("----info: "+info);
		if (item == infoLabel) {
			if (historyInfo == null) {
				// The info browser is created once inside the tab's content composite and then
				// reused.
				historyInfo = new VisitorHistoryInfo(tabItem, SWT.NONE);
				historyInfo.showNoRecordHtml(true,true,true);
			}
			if(info != null){
				
				Long recId = info.getRecId();
				String visitorId = info.getVisitorId();
				String channelSource  = info.getType();
				// Area shields (code 2) and records without a recId are not looked up; they get a
				// no-record page.
				if(NumberUtils.isEqualsInt(2, info.getMaskStyle()) || recId == null){
					historyInfo.loadUrl(HtmlUtil.getNoRecordHtml(Messages.base_norecord));
				}else if(channelSource == null || "online".equals(channelSource)){
					setProgressVisible(true);
					shieldCtrl.queryVisitorInfo(visitorId,recId,buildQueryForm(),new KsCommCommandImpl(this){
						@Override
						public void onResult(Object value) {
							//加载访客信息
							OcHdVisitorInfoForm visitorInfo = (OcHdVisitorInfoForm)value;
							List<OcHdVisitorInfoForm> infoList = new ArrayList<OcHdVisitorInfoForm>();
							String html = "";
							
							historyInfo.clearContent();
							// A null result, or one without a visitor ID, counts as no record.
							if(visitorInfo == null || visitorInfo.getVisitorId() == null){
								historyInfo.loadUrl(HtmlUtil.getNoRecordHtml(Messages.base_norecord));
							}else{
								infoList.add(visitorInfo);
								if(infoList.size()>0){
									html = HtmlUtil.parseVisitorHistoryInfo2Html(infoList,historyInfo);
								}
								historyInfo.loadUrl(KSUtil.getString(html));
							}
							// The loading state is cleared on every path through this callback.
							setLoading(false);
						}
					});
				}else if("weixin".equals(channelSource)){
					Map<String,String> params = new HashMap<>();
					params.put("wxId", visitorId);
					
					setProgressVisible(true);
					// The request name depends on KS.isNewLongurl, and the channel type is derived
					// from the visitor ID through KSMicroCtrl.
					String methodName = "wx_queryVisitorInfo";
					if(KS.isNewLongurl){
						methodName = "wechat_queryVisitorInfo";
					}
					params.put("channelType", KSMicroCtrl.getInstance().getAccountTypeName(visitorId));
					getShortcutCtrl().editMicroDaumData(methodName, params, new KsCommCommandImpl(this){
						@Override
						public void onResult(Object value) {
							//加载微信访客信息
							historyInfo.clearContent();
							// Any other kind of result leaves the pane cleared.
							if(value instanceof WxVisitorInfoForm){
								WxVisitorInfoForm visitorInfo = (WxVisitorInfoForm)value;
								String html = HtmlUtil.parseWxVisitorInfoToHrml(visitorInfo);
								historyInfo.loadUrl(KSUtil.getString(html));
							}
							setLoading(false);
							
						}
					});
					
				}
			}else{
				// With no record, the placeholder page is shown.
				historyInfo.showNoRecordHtml(true, true, false);
			}
			
			//刷新布局
			tabItem.layout();
		}
			
		// This runs for every tab, not only the info tab, so the content of any selected tab is
		// brought to the top.
		stackLayout.topControl = tabItem;
		tabHolder.layout();
	}
	
	/**
	 * 初始化组件
	 */
	@Override
	public void initView() {
		// One listener serves both the advanced-query link and the query button and tells them
		// apart by event source.
		MouseClickListener mouseClickListener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				
				if(e.getSource() == advQueryLink){
					//打开高级查询窗口
					shieldCtrl.openAdvancedQueryWindow();
				}else if(e.getSource() == queryBtn){
					shieldCtrl.loadShieldVisitors();
				}
			}
		};
		// Either control may be null, so each one is wired only if it is present.
		if (advQueryLink != null){
			advQueryLink.addMouseListener(mouseClickListener);
		}
		if (queryBtn != null){
			queryBtn.addMouseListener(mouseClickListener);
		}
		
	}

	private void handleToolBarClick(Composite clickLabel) {

		// Unshield needs at least one checked row; an empty ID list shows the no-selection error
		// instead of calling the controller.
		if (clickLabel == unshieldButton) {
			String ids = getSelectedIds();
			if (KSUtil.isEmpty(ids)) {
				KSPromptDialog.showNoSelectionError(getShell());
			}else{
				shieldCtrl.deleteShieldVisitors(ids);
			}
		} else if (clickLabel == delExpireButton) {
			// Deleting expired records needs no selection.
			shieldCtrl.deleteExpiredRecords();
		}else if(clickLabel == copyIdButton ){
			// Both copy actions put a comma-separated list on the clipboard; an empty list shows
			// an error and copies nothing.
			String visitorIds = getSelectedVisitorIds();
			if (KSUtil.isEmpty(visitorIds)) {
				KSPromptDialog.showErrorShort(getShell(), Messages.base_copyerr_id);
			}else{
				SWTUtil.copyToClipboard(visitorIds);
				KSPromptDialog.showPromptDefault(getShell(), Messages.base_copysucc);
			}
		}else if(clickLabel == copyIpButton ){
			String ips = getSelectedIps();
			if (KSUtil.isEmpty(ips)) {
				KSPromptDialog.showErrorShort(getShell(), Messages.base_copyerr_ip);
			}else{
				SWTUtil.copyToClipboard(ips);
				KSPromptDialog.showPromptDefault(getShell(), Messages.base_copysucc);
			}
		}
	}

	public CcShieldVisitorAdvQuerForm buildQueryForm() {
		
		queryBtn.setFocus();
		if (pagingPanel7 == null) {
			pagingPanel7 = getPagingPanel();
		}
		
		// Paging values are taken from the panel only when the form is first created; later page
		// changes arrive through onPageChange.
		if (advQueryForm == null) {
			advQueryForm = new CcShieldVisitorAdvQuerForm();
			advQueryForm.setMaxSize(pagingPanel7.getPageSize());
			advQueryForm.setPageNo(pagingPanel7.getInputPage());
		}
		
		// The date range, adv flag and server are overwritten on every call so they follow the
		// current widgets, while other criteria on the form stay as they were set.
		advQueryForm.setBeginTime(KSUtil.dateToTimestampString(startTime.getSelection()));
		advQueryForm.setEndTime(KSUtil.dateToTimestampString(endTime.getSelection()));
		advQueryForm.setIsAdv(true);

		advQueryForm.setCustomerId(getSelectedServerId());
		
		return advQueryForm;
	}
	
	/**
	 * 描述：换页事件
	 */
	@Override
	public void onPageChange(int newPageIndicator, int newRowCount) {

		// Assumes buildQueryForm has already created advQueryForm; the new page and size are
		// stored before the reload so the load uses them.
		advQueryForm.setPageNo(newPageIndicator);
		advQueryForm.setMaxSize(newRowCount);
		shieldCtrl.loadShieldVisitors();
	}

	/**
	 * 功能说明：查询反馈的信息记录
	 */
	public void fillTable(List<CcShieldVisitorForm> items, Integer pageNo, Integer maxSize, Integer totalRecord) {

		table.clearItems();
		if (pagingPanel7 == null) {
			pagingPanel7 = getPagingPanel();
		}
		if (pagingPanel7 != null) {
			pagingPanel7.computePaging(pageNo, maxSize, totalRecord);
		}
		if (items != null) {
			//序号
			int i = (pageNo - 1) * maxSize + 1;
			for (CcShieldVisitorForm item : items) {
				
				KsTableItem dataItem = new KsTableItem(table, SWT.NONE);
				new KsTableItemCell(dataItem, SWT.CHECK, " " + i);
				new KsTableItemCell(dataItem, SWT.NONE, KSUtil.dateToTimestampString(item.getAddDate()));
				new KsTableItemCell(dataItem, SWT.NONE, getMaskStyleName(item.getMaskStyle()));
				new KsTableItemCell(dataItem, SWT.NONE, KSUtil.getString(item.getVisitorId()));
				new KsTableItemCell(dataItem, SWT.NONE, KSUtil.getString(item.getBeginIp()));
				new KsTableItemCell(dataItem, SWT.NONE, KSUtil.getString(item.getVisitorArea()));
				new KsTableItemCell(dataItem, SWT.NONE, getTypeName(item.getType()));
				new KsTableItemCell(dataItem, SWT.NONE, KSUtil.dateToTimestampString(item.getExpireTime()));
				new KsTableItemCell(dataItem, SWT.NONE, shieldCtrl.getCustomerName(item.getCustomerId()));
				new KsTableItemCell(dataItem, SWT.NONE, KSUtil.getString(item.getShieldReason()));
				i++;
	
				// The record is stored on the row so that the selection helpers and onTabSelected
				// can read it back.
				dataItem.setData(KS.VALUE, item);
			}
		}
		// Once the rows are rebuilt, the table is re-laid out and the current detail tab is
		// reloaded for the new first record.
		table.recalculateColumns();
		table.refresh();
		//重新刷新右侧面板信息
		onTabSelected(getSelectedTab());
	}
	
	/**
	 * Maps a channel code to its display label; codes that KSUtil.isEmpty reports as empty, and
	 * unknown codes, give an empty string.
	 */
	private String getTypeName(String channelSource) {
		
		if(KSUtil.isEmpty(channelSource)){
			return "";
		}
		
		if("online".equals(channelSource)) {
			return Messages.base_webvisiter;
		}else if("weixin".equals(channelSource)) {
			return Messages.micro_reul;
		}else if("miniapp".equals(channelSource)) {
			return Messages.base_wechatminiapp;
		}else if("sdk".equals(channelSource)) {
			return Messages.base_sdk;
		}else if("microblog".equals(channelSource)) {
			return "微博";
		}else if("wxkf".equals(channelSource)) {
			return Messages.visitor_sourcetype_wxkf;
		}else if("qywx".equals(channelSource)) {
			return Messages.visitor_sourcetype_qywx;
		}
		return "";
	}

	/**
	 * Decodes the mask-style code with the same mapping as the advanced-query combo (1 ID, 0 IP, 2
	 * area); null or any other code gives an empty string.
	 */
	public String getMaskStyleName(Integer maskStyle){
		
		String maskStyleName = "";
		if(maskStyle == null){
			maskStyleName = "";
		}else if(1 == maskStyle.intValue()){
			maskStyleName = Messages.shield_type_id;
		}else if(0 == maskStyle.intValue()){
			maskStyleName = Messages.shield_type_ip;
		}else if(2 == maskStyle.intValue()){
			maskStyleName = Messages.shield_type_area;
		}
		
		return maskStyleName;
	}
	
	@Override
	public void deleteSelected() {
		// Performs the same action as the unshield toolbar button.
		String ids = getSelectedIds();
		if (KSUtil.isEmpty(ids)) {
			KSPromptDialog.showNoSelectionError(getShell());
		}else{
			shieldCtrl.deleteShieldVisitors(ids);
		}
	}

	/**
	 * 功能说明：多选或则全不选按钮的切换
	 */
	@Override
	public void selectAll2(boolean select) {
		// 全选或全不选
		table.setAllChecked(select);
	}
	
	
	
	/**
	 * Collects the IDs of the checked rows, skipping null, disposed or record-less rows, and joins
	 * them with KSUtil.list2String; a null checked array returns an empty string at once.
	 */
	public String getSelectedIds() {

		List<Integer> ids = new ArrayList<Integer>();
		KsTableItem[] chekedItems = table.getCheckedItems();
		if (chekedItems == null) {
			return "";
		}

		for (KsTableItem checkedItem : chekedItems) {
			if (checkedItem == null || checkedItem.isDisposed()) {
				continue;
			}
			CcShieldVisitorForm info = (CcShieldVisitorForm) checkedItem.getData(KS.VALUE);
			if (info != null) {
				ids.add(info.getId());
			}
		}
		return KSUtil.list2String(ids);
	}
	
	
	/**
	 * Joins the checked rows' visitor IDs with commas and skips blank ones, so rows with IDs a,
	 * blank and b give "a,b". A comma is added only once the buffer is non-empty, so the result
	 * never starts with one.
	 */
	public String getSelectedVisitorIds() {

		StringBuffer visitorIds = new StringBuffer();
		KsTableItem[] chekedItems = table.getCheckedItems();
		if (chekedItems == null) {
			return "";
		}

		for (KsTableItem checkedItem : chekedItems) {
			if (checkedItem == null || checkedItem.isDisposed()) {
				continue;
			}
			CcShieldVisitorForm info = (CcShieldVisitorForm) checkedItem.getData(KS.VALUE);
			if (info != null && !StringUtils.isBlank(info.getVisitorId())) {
				if(visitorIds.length()>0){
					visitorIds.append(",");
				}
				visitorIds.append(KSUtil.getString(info.getVisitorId()));
			}
		}
		return visitorIds.toString();
	}

	/**
	 * 描述：获取选用的IP
	 * @return
	 */
	public String getSelectedIps() {

		// Uses the same joining as getSelectedVisitorIds, applied to each checked row's begin IP.
		StringBuffer beginIps = new StringBuffer();;
		KsTableItem[] chekedItems = table.getCheckedItems();
		if (chekedItems == null) {
			return "";
		}
		for (KsTableItem checkedItem : chekedItems) {
			if (checkedItem == null || checkedItem.isDisposed()) {
				continue;
			}
			CcShieldVisitorForm info = (CcShieldVisitorForm) checkedItem.getData(KS.VALUE);
			if (info != null && !StringUtils.isBlank(info.getBeginIp())) {
				if(beginIps.length()>0){
					beginIps.append(",");
				}
				beginIps.append(KSUtil.getString(info.getBeginIp()));
			}
		}
		return beginIps.toString();
	}
	
	/**
	 * Fetched from MainCtrl on first use and then cached in the field.
	 */
	private ShortcutCtrl getShortcutCtrl() {
		if(shortcutCtrl == null){
			shortcutCtrl = MainCtrl.getInstance().getShortcutCtrl();
		}
		return shortcutCtrl;
	}

}
