/*
 * Builds and runs a dialog that transfers the current visitor to a colleague in the same company.
 * The constructor decides once, from an increment service, whether a site combo is shown. The
 * controller then calls updateSites, which fills that combo and then rebuilds the colleague tree
 * through loadServices and fillServiceTree. fillServiceTree caches the colleague list and the
 * server map, so the search button and each search-text change can rebuild the filtered tree on
 * their own. saveOrUpate reads the selected site and colleague, checks the input and hands the
 * transfer to the controller with a callback that reports success or failure.
 */
package cn.jalsavel.cs.controller.dialogList;

import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.ui.KSButton;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.from.KSTransferForm;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TransferThisCompanyView extends KSFrameDialog {
	private Combo siteCombo;
	private Tree serviceTree;
	/**
	 * Key of the first entry in the server map last passed to fillServiceTree; it is sent as the
	 * source site and stays null while that map is null or empty.
	 */
	private Integer firstSiteId;
	private Text visitorStateText;
	private Text serviceStateText;
	/**
	 * Tree row whose "colleagueId" data names the transfer target; the tree selection listener
	 * sets it, and so does fillServiceTree when it preselects the current customer's own row.
	 */
	private TreeItem selectedTreeItem;
	/**
	 * Site given to updateSites; it is the fallback when no combo exists, and the combo selection
	 * is compared with it to show or hide tipPanel.
	 */
	private Integer currentSiteId;
	private TransferThisCompanyCtrl ctrl;
	private boolean isWeb2016; //是否采用网站2016模式
	private Long visitorId;
	private KSButton showTipCheckBox;
	private Composite tipPanel;
	private Text searchText;
	private Composite contentComposite;
	/**
	 * Department name mapped to its top-level tree node, so colleagues of one department share one
	 * parent; it is cleared on every rebuild.
	 */
	private Map<String, TreeItem> deptItemMap = new HashMap<String, TreeItem>();
	private String jdNum;
	/**
	 * transferForms and serverMap are kept so the tree can be re-filtered without asking the
	 * controller again.
	 */
	private List<KSTransferForm> transferForms;
	private Map<Integer,String> serverMap;
	
	public TransferThisCompanyView(Shell parentShell,TransferThisCompanyCtrl ctrl,Long visitorId){
		super(parentShell);
		this.ctrl = ctrl;
		this.visitorId = visitorId;		
		// Read only here, so whether the site combo exists is fixed for the dialog's lifetime;
		// siteCombo stays null when the service is present, and every later use checks for that.
		isWeb2016 = ctrl.memoryService.hasIncrementService(IncrementServices.AF_WEB2016.name());
	}
	
	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.dialog_transfer_this);
		shell.setSize(500, 510);
	}
	
	@Override
	public void createInnerContent(Composite comp) {
		initDialog();
		createTitleLabel(comp,Messages.dialog_transfer_thisti);
		
		contentComposite = new Composite(comp, SWT.NONE);
		contentComposite.setBackground(swtResources.getColor(R.color_blueef));
		contentComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		contentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginLeft = 25;
		gridLayout.marginTop = 10;
		gridLayout.marginRight = 30;
		contentComposite.setLayout(gridLayout);
		if(!isWeb2016){
			projectGuiUtil.createRightLabel(contentComposite, Messages.dialog_selectsite+"：");
			siteCombo = new Combo(contentComposite, SWT.BORDER | SWT.READ_ONLY);
			siteCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			siteCombo.setBackground(swtResources.getColor(R.color_white));
		}
		
		
		// Empty label fills the first column of the two-column grid, so the search box lines up
		// under the combo.
		projectGuiUtil.createLabel(contentComposite);
		Composite searchComp = new Composite(contentComposite, SWT.BORDER);
		searchComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout searchGridLayout = frameUtil.createGridLayout(2);
		searchGridLayout.marginRight = 5;
		searchComp.setLayout(searchGridLayout);
		searchComp.setBackground(swtResources.getColor(R.color_white));
		
		searchText = projectGuiUtil.createText(searchComp, SWT.NONE);
		GridData gd_text_4 = new GridData(GridData.FILL_HORIZONTAL);
		gd_text_4.verticalIndent = 5;
		gd_text_4.heightHint = 16;
		searchText.setLayoutData(gd_text_4);
		searchText.setBackground(swtResources.getColor(R.color_white));
		// fillServiceTree treats text equal to this tip as an empty search.
		SWTUtil.addTipFocusListener(searchText, Messages.dialog_querytip);
		
		// The query button rebuilds with isFirstErr false, so the "no server" hint is not added
		// again.
		new KSArrowBtn(searchComp, SWT.NONE).initImageWithFrames(R.base_queryBtn,3, new Listener() {
			@Override
			public void handleEvent(Event event) {
				fillServiceTree(transferForms,serverMap,false);
			}
		});
		
		projectGuiUtil.createRightLabel(contentComposite, Messages.dialog_selectsevice+"：");
		
		serviceTree = projectGuiUtil.createTree(contentComposite, SWT.BORDER);
		serviceTree.setBackground(swtResources.getColor(R.color_white));
		GridData gd_table_tree = new GridData(GridData.FILL_HORIZONTAL);
		gd_table_tree.heightHint = 130;
		serviceTree.setLayoutData(gd_table_tree);
		
		GridData gd_table_server = new GridData(GridData.FILL_HORIZONTAL);
		gd_table_server.heightHint = 45;
		projectGuiUtil.createRightLabel(contentComposite, "备注：");
		serviceStateText = projectGuiUtil.createText(contentComposite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL, 200, null);
		serviceStateText.setLayoutData(gd_table_server);
		serviceStateText.setBackground(swtResources.getColor(R.color_white));
		// saveOrUpate treats text equal to this tip as an empty remark.
		SWTUtil.addTipFocusListener(serviceStateText, "输入你想对转接客服说的话");
		
		//开关栏
		tipPanel = new Composite(contentComposite,SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		gridData.horizontalIndent = 130;
		tipPanel.setLayoutData(gridData);
		tipPanel.setLayout(new GridLayout(1,false));
		
		showTipCheckBox = projectGuiUtil.crateKSButton(tipPanel, SWT.CHECK, "","访客端显示转接相应提示信息");
		projectGuiUtil.createLabel(tipPanel,"（仅针对启用“统一对外名称”时生效）",null,R.color_gray72);
		// Starts from the stored "a_dispgh" config; it is written back only in the success
		// callback of a transfer.
		showTipCheckBox.setSelection(myDao.getBooleanConfigValue("a_dispgh"));
		
		addDefaultButtonBar(comp);
		
		addListeners();
	}
	
	private void initDialog(){
		titleCentered = true;
		showMaxButton = false;
		resizable = false;
		super.setCompactTitle(Messages.dialog_transfer_this);
	}
	
	private Label createTitleLabel(Composite comp,String title){
		Composite titleComp = new Composite(comp, SWT.NONE);
		
		Image bgImage = swtResources.getImage(R.code_title2);
		GridData gd_titleComp = new GridData(GridData.FILL_HORIZONTAL);
		// Strip height follows the background image height, so the image is neither cut off nor
		// padded.
		gd_titleComp.heightHint = bgImage.getBounds().height;
		titleComp.setLayoutData(gd_titleComp);
		titleComp.setBackgroundImage(bgImage);
		titleComp.setBackgroundMode(SWT.INHERIT_FORCE);
		
		GridLayout layout = new GridLayout(2, false);
		layout.marginLeft = 15;
		titleComp.setLayout(layout);

		Label titleLabelValue = projectGuiUtil.createLabel(titleComp, SWT.NONE, Messages.base_prompt+"："+title);
		GridData gd_titleLabelValue = new GridData();
		gd_titleLabelValue.grabExcessVerticalSpace = true;
		gd_titleLabelValue.verticalAlignment = GridData.CENTER;
		titleLabelValue.setLayoutData(gd_titleLabelValue);
		
		return titleLabelValue;
	}
	
	/**
	 * 更新Combo
	 * @param siteMap
	 * @param serverMap
	 * @param transferForms
	 * @param currentSiteId
	 */
	public void updateSites(Map<Integer,String> siteMap,Map<Integer,String> serverMap,List<KSTransferForm> transferForms,Integer currentSiteId){
		this.currentSiteId = currentSiteId;
		
		if(siteCombo!=null){
			siteCombo.removeAll();
			int i=0;
			PrintInfoUtil.print("=============siteMap: "+siteMap);
			for(Map.Entry<Integer,String> entry :siteMap.entrySet()){
				siteCombo.add(KSUtil.getString(entry.getValue()));
				// Each row's site id is stored under its index as a string key ("0", "1", ...),
				// and getSelectedSiteId reads it back with the selection index; for example, the
				// third entry is stored under "2".
				siteCombo.setData(i+"",entry.getKey());
				// Preselects the row matching currentSiteId; if none matches, the selection index
				// stays -1 and the lookup uses key "-1", under which no id was stored.
				if(NumberUtils.isEqualsInt(NumberUtils.object2Integer(entry.getKey()), currentSiteId)){
					siteCombo.select(i);
					if(visitorStateText!=null) visitorStateText.setFocus();
				}
				i++;
			}
		}
		
		TdVisitorInfoForm visitor = ctrl.memoryService.getVisitorInfo(visitorId, false);
		Integer source = visitor.getBaseSourceType();
		// With more than one site, a mobile visitor or one whose base source type is 16, 26 or 19
		// gets a hint and a disabled combo; the hint is still added when no combo exists.
		if(siteMap.size() > 1 && (ctrl.isMobileSource(visitor)
			||NumberUtils.isEqualsInt(source, 16)
			||NumberUtils.isEqualsInt(source, 26)
			||NumberUtils.isEqualsInt(source, 19))){
			this.addHintTip(contentComposite, "该访客不支持跨站点转接");
			if(siteCombo!=null) siteCombo.setEnabled(false);
		}else if(siteCombo!=null){
			siteCombo.setToolTipText("");
			siteCombo.setEnabled(true);
		}
		
		// The tree is rebuilt after the combo is set, on every call.
		loadServices(transferForms,serverMap);
	}

	public void loadServices(List<KSTransferForm> transferForms,Map<Integer,String> serverMap){
		fillServiceTree(transferForms,serverMap,true);
	}
	
	public void fillServiceTree(List<KSTransferForm> transferForms,Map<Integer,String> serverMap,boolean isFirstErr){
		// Each call is a full rebuild; it runs on load, from the query button and on every
		// search-text change.
		serviceTree.removeAll();
		deptItemMap.clear();
		
		this.transferForms = transferForms;
		this.serverMap = serverMap;
		
		// Fixed first row that is always present, even when the list is null; its colleagueId of
		// -1 passes the null check in saveOrUpate.
		TreeItem firstWaitTreeItem = new TreeItem(serviceTree, SWT.NONE);
		firstWaitTreeItem.setText("等待应答 ");
		firstWaitTreeItem.setData("colleagueId", Integer.valueOf(-1));
		
		if(transferForms!=null){
			// Filtering is a plain case-sensitive substring match on the nickname; entries with a
			// null nickname are always skipped.
			String searchName = searchText.getText().trim();
			if(Messages.dialog_querytip.equals(searchName)){
				searchName = "";
			}
			StringBuffer sb = new StringBuffer();
			BaseCustInfoForm curCust = ctrl.getCurrentCustomer();
			TreeItem deptTreeItem = null;
			TreeItem curCustTreeItem = null;
			for(KSTransferForm serverForm : transferForms){
				Integer colleagueId = serverForm.getCustomerId();
				String nickName = serverForm.getNickname(); //客服昵称
				String deptName = null;
				if(nickName==null){
					continue;
				}
				if("".equals(searchName)||nickName.contains(searchName)){
					TreeItem treeItem = null;
					deptName = serverForm.getDeptName();
					// Example: A (Sales), B (no department), C (Sales) gives a Sales node holding
					// A and C, with B at top level; the department node is created when its first
					// colleague passes the filter.
					if (KSUtil.isEmpty(deptName)) {
						treeItem = new TreeItem(serviceTree, SWT.NONE);
					} else {
						deptTreeItem = deptItemMap.get(deptName);
						if (deptTreeItem!=null && !deptTreeItem.isDisposed()) {
							treeItem = new TreeItem(deptTreeItem, SWT.NONE);
						} else {
							deptTreeItem = new TreeItem(serviceTree, SWT.NONE);
							deptTreeItem.setText(deptName);
							deptItemMap.put(deptName, deptTreeItem);
							treeItem = new TreeItem(deptTreeItem, SWT.NONE);
						}
					}
					
					// Overwritten on every row, so the field keeps the value from the last row
					// shown.
					jdNum = serverForm.getJdNum();
					sb.setLength(0);
					// The current customer's own row takes its status from the customer form;
					// other rows take it from ctrl.getVisitorStatus. Each row reads
					// "status-nickname" followed by the dialogue-count prompt, and the shared
					// buffer is reset first.
					if(NumberUtils.isEqualsInt(curCust.getBaseCustomerId(), colleagueId)){
						curCustTreeItem = treeItem;
						sb.append(frameUtil.getStatusText(curCust.getBaseStatus()));
					}else{
						sb.append(frameUtil.getStatusText(ctrl.getVisitorStatus(colleagueId,serverForm.getStatus())));
					}
					treeItem.setData("colleagueId", colleagueId);
					sb.append("-").append(nickName).append(KSUtil.getPromptingString(Messages.dialog_dialonue, jdNum));
					treeItem.setText(sb.toString());
				}
			}
			for(Map.Entry<String,TreeItem> entry : deptItemMap.entrySet()){
				entry.getValue().setExpanded(true);
			}
			// The current customer's row becomes both the visible selection and the transfer
			// target only when it passes the filter.
			if(curCustTreeItem!=null){
				serviceTree.setSelection(curCustTreeItem);
				this.selectedTreeItem = curCustTreeItem;
			}
		}
		
		if(serverMap!=null){
			int i=0;
			// Only the first entry is read before the break, so which site counts as first depends
			// on the map's iteration order.
			for(Map.Entry<Integer,String> entry : serverMap.entrySet()){
				if(i==0){
					this.firstSiteId = NumberUtils.object2Integer(entry.getKey());
					i++;
					break;
				}
			}
		}
		
		// The empty-list hint appears only on the initial load, not on search rebuilds.
		if(isFirstErr && (transferForms==null || transferForms.size() < 1)){
			this.addHintTip(contentComposite, Messages.dialog_tt_noserver);
		}
	}
	
	@Override
	public boolean saveOrUpate(){
		//参数检查
		Integer siteId = this.getSelectedSiteId();
		Integer colleagueId = this.getSelectedColleagueId();
		Integer sourceSiteId = this.getFirstSiteId();
		// Stays empty whenever visitorStateText is null.
		String visitorState = "";
		if(visitorStateText!=null){
			visitorState = this.visitorStateText.getText().trim();
		}
		String serverState = this.serviceStateText.getText().trim();
		if("输入你想对转接客服说的话".equals(serverState)){
			serverState = "";
		}
		
		// Collects every failed check into one message; any failure shows it and returns false,
		// which leaves the dialog open.
		StringBuilder error = new StringBuilder();
		if(siteId==null){
			error.append(Messages.dialog_tt_select_siteid);
		}
		if(colleagueId==null){
			error.append('\n').append(Messages.dialog_tt_select_server);
		}
		if(visitorState.length()>200){
			error.append('\n').append(Messages.dialog_visitorstate+'：'+KSUtil.getPromptingString(Messages.base_limite_char,"0","200"));
		}
		if(serverState.length()>200){
			error.append('\n').append(Messages.dialog_sevicestate+'：'+KSUtil.getPromptingString(Messages.base_limite_char,"0","200"));
		}
		
		if(error.toString().length()>0){
			KSPromptDialog.showInfoWithTitle(getShell(), Messages.err_format, error.toString(), false);
			return false;
		}
		
		// Progress is shown before the asynchronous call; doException turns loading off again.
		this.setProgressVisible(true);
		
		final boolean showTip = showTipCheckBox.getSelection();
		//保存
		ctrl.transferVisitor(siteId, colleagueId,sourceSiteId,visitorState, serverState, showTip, new KsCommCommandImpl(this){
			@Override
			public void onSuccess(Object rs) {
				// The preference is saved before the disposal check, so it is kept even if the
				// dialog has closed.
				if(showTipCheckBox!=null) ResourceUiInterface.myDao.updateConfigValue("a_dispgh",String.valueOf(showTip));
				if(isFrameDisposed()) return;
				this.getOwner().setVisible(false);
				KSPromptDialog.showInfoDefaultTitle(this.getOwner(), Messages.ok_dialog_tran, true);
			}
			
			@Override
			public void doException(Throwable cause) {
				// On failure the exception code is mapped to a message, shown as a hint, and
				// ctrl.initView reloads the view for another try.
				setLoading(false);
				String errmsg = cause.getMessage();
				// An error message equal to "1406" triggers an asynchronous
				// refresh of visitor statuses before the error hint is shown and the view is
				// re-initialised.
				if((String.valueOf(1406)).equals(errmsg)){
					SocketCtrl.getInstance().refreshVisitorStatusAsync();
				}
				String message = Messages.getErrString(ErrorUtil.getExceptionCode(cause));
				addHintTip(contentComposite,message);
				ctrl.initView();
			}
		});
		
		return true;
	}
	
	public void addListeners(){
		// One adapter serves both the tree and the combo and tells them apart by event source.
		SelectionAdapter listener = new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				if(e.getSource()==siteCombo){
					if(visitorStateText!=null) visitorStateText.setFocus();
					Integer siteId = getSelectedSiteId();
					// tipPanel is shown only when the chosen site equals currentSiteId; layout()
					// reflows the parent after its visibility changes.
					ctrl.selectSite(siteId);
					if(currentSiteId!=null&&NumberUtils.isEqualsInt(siteId, currentSiteId)){
						if(tipPanel!=null){
							tipPanel.setVisible(true);
							tipPanel.getParent().layout();
						}
					}else{
						if(tipPanel!=null){
							tipPanel.setVisible(false);
							tipPanel.getParent().layout();
						}
					}
					
				}else if(e.getSource() == serviceTree){
					// A department node can be stored here too; it carries no "colleagueId" data.
					selectedTreeItem = (TreeItem) e.item;
				}
			}
		};
		
		serviceTree.addSelectionListener(listener);
		if(siteCombo!=null) siteCombo.addSelectionListener(listener);
		
		// Custom selection painting: hover highlighting is cleared, unselected rows keep native
		// drawing, and a selected row is filled across the full client width in the system
		// selection colour. Because both colours are the same, the gradient is solid. The
		// background is then restored, and clearing SELECTED stops the native highlight.
		serviceTree.addListener(SWT.EraseItem, new Listener() {
			Color headerForeground = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);
			Color headerBackground = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);
			@Override
			public void handleEvent(Event event) {
				event.detail &= ~SWT.HOT;
				int width = serviceTree.getClientArea().width;
				int x = 0;
				int y = event.y;
				if((event.detail & SWT.SELECTED) == 0) return;
				
				GC gc = event.gc;
				Color oldForeground = ResourceUiInterface.swtResources.getColor(R.color_white);
				Color oldBackground = gc.getBackground();
				gc.setForeground(headerForeground);
				gc.setBackground(headerBackground);
				gc.fillGradientRectangle(x, y, width, event.height, false);
				// Foreground is set to white here rather than to the GC's earlier foreground.
				gc.setForeground(oldForeground);
				gc.setBackground(oldBackground);
				event.detail &= ~SWT.SELECTED;
			}
		});
		
		// Every keystroke rebuilds the tree from the cached list and map.
		searchText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fillServiceTree(transferForms,serverMap,false);
			}
		});
	}
	
	public Integer getSelectedSiteId(){
		Integer siteId = null;
		try {
			// Without a combo the site is the one given to updateSites; any exception in the
			// lookup is swallowed and yields null.
			if(siteCombo==null) return currentSiteId;
			int index = siteCombo.getSelectionIndex();
			siteId = NumberUtils.object2Integer(siteCombo.getData(index+""));
		} catch (Exception e) {}
		return siteId;
	}
	
	public Integer getSelectedColleagueId(){
		Integer colleagueId = null;
		try {
			// Null when nothing is selected, because the exception is caught, and when the
			// selected row has no colleague id.
			colleagueId = NumberUtils.object2Integer(selectedTreeItem.getData("colleagueId"));
		} catch (Exception e) {}
		return colleagueId;
	}

	/**
	 * Set by fillServiceTree from the first server-map entry.
	 */
	public Integer getFirstSiteId() {
		return firstSiteId;
	}
}
