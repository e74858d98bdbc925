/*
 * A settings panel that lists, for the site chosen in a combo, each user's service area and
 * non-service area, and lets the user add, modify, delete checked rows in one request and switch
 * an enabled flag. buildLayout builds the header, the table and the paging panel. Choosing a site
 * or calling initData sends ctrl.loadServeAreaData, and its result goes to fillTable, which
 * rebuilds the rows. Each row and its modify link keep their McServiceDistributeDetailForm under
 * the "value" key, which deleteSelected and the shared modify listener read back. The status
 * label's "value" Boolean holds the current enabled state, and the label's images follow it.
 */
package cn.jalsavel.cs.setup.autoassign;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.managecenter.McServiceDistributeDetailForm;
import cn.jalsavel.web.form.managecenter.McServiceDistributeForm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Only one table and one edit dialog exist per panel; rows are replaced, never added to, on each
 * load.
 */
public class AutoServeArea extends PublicAutoAssign {
	/** 站点 */
	private Combo siteCombo;
	/** 过滤 */
	private Label statusLabel;
	
	/**
	 * Every row stores its McServiceDistributeDetailForm under "value", which deleteSelected reads
	 * to collect ids.
	 */
	private KSTable table;
	
	/**
	 * Opened both by the add button and by each row's modify link; it is checked for disposal
	 * before the add path opens it.
	 */
	private AutoServeAreaEdit editDialog;
	
	/**
	 * Created once by getModifyListener and shared by every modify link; it finds the clicked
	 * row's form through the event source's "value" data.
	 */
	private MouseListener modifyListener;
	
	
	public AutoServeArea(Composite parent) {
		super(parent);
	}
	
	@Override
	public void buildLayout(Composite parent) {
		// Turns on the inherited batch bar and turns paging off; initData loads a site's whole
		// list in one request.
		showBatchBar = true;
		pagingEnabled = false;
		//头部
		Composite headerComposite = new Composite(parent,SWT.NONE);
		GridData headerData = new GridData(GridData.FILL_HORIZONTAL);
		headerData.heightHint = 58;
		headerComposite.setLayoutData(headerData);
		headerComposite.setBackgroundImage(swtResources.getImage(R.auto_barback));
		// INHERIT_FORCE lets the header's child widgets draw over the bar background image instead
		// of their own background.
		headerComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		// Three columns: icon, description block, and the right-hand site and add area, each
		// spanning two rows.
		GridLayout layout = new GridLayout(3,false);
		layout.marginLeft = 8;
		layout.marginRight = 20;
		layout.marginBottom = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		headerComposite.setLayout(layout);
		createHeader(headerComposite);
		//表格
		Composite tableComposite = new Composite(parent,SWT.NONE);
		tableComposite.setLayout(new FillLayout());
		tableComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		createTable(tableComposite);
		//分页、底部
		createPagingPanel(parent);
	}
	
	private void createHeader(Composite headerComposite){
		//图标
		CLabel hicon = projectGuiUtil.createCLabel(headerComposite);
		GridData hiconGridData = new GridData();
		// The icon, the description block and the right-hand area all span two rows, so the header
		// has one visual row of three blocks.
		hiconGridData.verticalSpan = 2;
		hicon.setLayoutData(hiconGridData);
		hicon.setImage(swtResources.getImage(R.auto_area));
		//描述
		Composite desComposite = new Composite(headerComposite,SWT.NONE);
		GridData desCompositeData = new GridData(SWT.LEFT,SWT.FILL,true,true);
		desCompositeData.verticalSpan = 2;
		desComposite.setLayoutData(desCompositeData);
		GridLayout desCompositeLayout = new GridLayout(2, false);
		desCompositeLayout.marginLeft = 0;
		desCompositeLayout.marginRight = 0;
		desCompositeLayout.marginBottom = 0;
		desCompositeLayout.verticalSpacing = 0;
		desComposite.setLayout(desCompositeLayout);
		//标题1
		Label htitle1 = projectGuiUtil.createLabel(desComposite,SWT.NONE,Messages.auto_servearea);
		htitle1.setFont(swtResources.getBoldFont(FontResources.f11));
		GridData htitle1Data = new GridData(SWT.FILL,SWT.BOTTOM,true,true);
		htitle1Data.horizontalSpan = 2;
		htitle1.setLayoutData(htitle1Data);
		//标题2
		CLabel htitle2 = projectGuiUtil.createCLabel(desComposite,SWT.NONE,Messages.auto_serveareatit);
		htitle2.setForeground(swtResources.getColor(R.color_gray72));
		htitle2.setLayoutData(new GridData(SWT.FILL,GridData.END,true,true));
		//过滤
		statusLabel = projectGuiUtil.createLabel(desComposite,"");
		statusLabel.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,false,true));
		// Seeded to TRUE because the mouse listeners cast this data to Boolean on every event;
		// updateFilterLabel overwrites it once data is loaded.
		statusLabel.setData("value", Boolean.TRUE);
		statusLabel.setImage(swtResources.getImage(R.hiccup_filter));
		//按钮、站点选择区
		Composite middleComposite = new Composite(headerComposite,SWT.NONE);
		GridData middleCompositeData = new GridData(SWT.RIGHT,SWT.FILL,true,true);
		middleCompositeData.verticalSpan = 2;
		middleComposite.setLayoutData(middleCompositeData);
		GridLayout siteGridLayout = frameUtil.createGridLayout(2);
		siteGridLayout.verticalSpacing = 5;
		middleComposite.setLayout(siteGridLayout);
		//来源站点
		projectGuiUtil.createRightLabel(middleComposite,Messages.mysetup_source_site + "：");
		// getSelectedSiteId reads the site id stored on this combo under the selected index as a
		// string key.
		siteCombo = frameUtil.createSiteCombo(middleComposite);
		((GridData)siteCombo.getLayoutData()).widthHint = 80;
		siteCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new site selection reloads the table for that site.
				initData();
			}

		});
		//添加
		GridData addData = new GridData(SWT.RIGHT,SWT.FILL,true,false);
		addData.horizontalSpan = 2;
		Image addImage = swtResources.getImage(R.invite_area);
		// The add label is sized to its background image so the whole image shows and the label
		// text sits on it.
		addData.widthHint = addImage.getBounds().width;
		addData.heightHint = addImage.getBounds().height;
		CLabel addLabel = projectGuiUtil.createCLabel(middleComposite, SWT.NONE, Messages.base_add);
		addLabel.setBackgroundImage(addImage);
		addLabel.setLayoutData(addData);
		addLabel.setForeground(swtResources.getColor(R.color_white));
		//操作绑定
		bindPreviewButton(addLabel);
		bindFilterToggle(statusLabel);
	}

	private void createTable(Composite tableContainer){
		// Row selection does nothing; actions come through checkboxes, the batch bar and the
		// modify links.
		table = new KSTable(tableContainer,SWT.NONE){
			@Override
			public void onItemSelected(KsTableItem item) {}
		};
		table.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
		table.setRowHeight(28);
		// Eight columns in the order fillTable adds cells: row number, login name, real name,
		// nickname, department, service area, non-service area, operation; only the service area
		// column grabs spare width.
		new KSColumn(table, SWT.NONE,Messages.base_autosn).setSortPriority(50);
		new KSColumn(table, SWT.NONE,Messages.base_loginname).setSortPriority(70);
		new KSColumn(table, SWT.NONE,Messages.auto_realname).setSortPriority(80);
		new KSColumn(table, SWT.NONE,Messages.base_nickname).setSortPriority(80);
		new KSColumn(table, SWT.NONE,Messages.auto_department).setSortPriority(70);
		new KSColumn(table, SWT.NONE,Messages.auto_servearea).setGrabHorizontal(true);
		new KSColumn(table, SWT.NONE,Messages.auto_noservearea).setSortPriority(100);
		new KSColumn(table, SWT.NONE,Messages.card_operate).setSortPriority(70);
		table.recalculateColumns();
	}
	
	@Override
	protected void openEditDialog() {
		// When no dialog exists or it has been disposed, a new detail form is prepared with the
		// site currently selected.
		if(editDialog==null||editDialog.isFrameDisposed()){
			new McServiceDistributeDetailForm().setSiteId(getSelectedSiteId());
		}
		editDialog.open();
	}
	
	@Override
	public void initData() {
		shell.setProgressVisible(true);//显示进度条
		ctrl.loadServeAreaData(new KsCommCommandImpl(shell) {
			@Override
			public void onResult(Object obj) {
				// The result is cast to McServiceDistributeForm; fillTable ignores null and leaves
				// the table as it was.
				fillTable((McServiceDistributeForm)obj);
			}
		},getSelectedSiteId());
	}

	@Override
	public boolean saveOrUpate() {
		// The panel saves nothing itself; changes go through the edit dialog, the delete request
		// and the enabled switch.
		return false;
	}
	
	@Override
	protected void bindPreviewButton(final CLabel addLabel){
		//监听
		addLabel.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseDown(MouseEvent e) {
				if(e.getSource() == addLabel){
					addLabel.setBackgroundImage(ResourceUiInterface.swtResources.getImage(R.invite_areadown));
				}
			}
			@Override
			public void mouseClick(MouseEvent e) {
				openEditDialog();
			}
		});
		//鼠标滑过事件
		addLabel.addMouseTrackListener(new MouseTrackAdapter() {
		       @Override
		       public void mouseEnter(MouseEvent e) {
					if(e.getSource() == addLabel){
						addLabel.setBackgroundImage(ResourceUiInterface.swtResources.getImage(R.invite_areaenter));
					}
		       }

		       @Override
		       public void mouseExit(MouseEvent e) {
					if(e.getSource() == addLabel){
						addLabel.setBackgroundImage(ResourceUiInterface.swtResources.getImage(R.invite_area));
					}
		       }
		});
	}
	
	public void fillTable(McServiceDistributeForm resultForm) {
		// A null form leaves both the rows and the filter label unchanged.
		if(resultForm==null){return;}
		// The filter label is synced from the loaded enabled flag before the rows are rebuilt.
		updateFilterLabel(KSUtil.isTrue(resultForm.getEnabled()));
		List<McServiceDistributeDetailForm> detailForms = resultForm.getDetailForms();
		// Rows are cleared before the null check, so a form with no detail list shows an empty
		// table.
		table.clearItems();
		if(detailForms==null){return;}
		
		// Row numbers start at 1 and are shown with a leading space, so the third row reads " 3".
		int indx = 1;
		for (McServiceDistributeDetailForm detailForm : detailForms) {
			KsTableItem item = new KsTableItem(table, SWT.NONE);
			// deleteSelected reads this form back to get its id.
			item.setData("value", detailForm);//记录原对象
			new KsTableItemCell(item, 32, " "+indx);
			new KsTableItemCell(item, KSUtil.getString(detailForm.getLoginName()));
			new KsTableItemCell(item, KSUtil.getString(detailForm.getUserName()));
			new KsTableItemCell(item, KSUtil.getString(detailForm.getNickName()));
			new KsTableItemCell(item, KSUtil.getString(detailForm.getDeptName()));
			new KsTableItemCell(item, KSUtil.getString(detailForm.getDistrArea()));
			new KsTableItemCell(item, KSUtil.getString(detailForm.getNoDistrArea()));
			//操作
			KsTableItemCell operCell = new KsTableItemCell(item, SWT.NONE, "");
			CLabel modifyLabel = projectGuiUtil.createCLabelLink(operCell, SWT.NONE, Messages.base_modify,null);
			modifyLabel.setData("value", detailForm);
			modifyLabel.addMouseListener(getModifyListener());
			indx++;
		}
		// Columns are recalculated after all rows exist so widths fit the new content.
		table.recalculateColumns();
		table.refresh();
	}

	/**
	 * 全选
	 */
	@Override
	public void setAllChecked(boolean isCheck){
		table.setAllChecked(isCheck);
	}
	
	/**
	 * 删除全选
	 */
	@Override
	public void deleteSelected(){
		KsTableItem[] items = table.getCheckedItems();
		// With nothing checked, the user gets a no-selection prompt and no request; otherwise they
		// must confirm.
		if(items==null||items.length<1){
			KSPromptDialog.showNoSelectionError(table.getShell());
			return;
		}
		if(!KSConfirmDialog.confirmMessage(table.getShell())){return;}
		List<Integer> list = new ArrayList<Integer>();
		PrintInfoUtil.print("-----------setAllDel----items :"+items);
		if (items!=null&&items.length>0){
			for(KsTableItem item:items){  
				// Each checked row's form id is collected; with rows 2 and 5 checked, the list
				// holds those two forms' ids.
				McServiceDistributeDetailForm detailForm = (McServiceDistributeDetailForm)item.getData("value");
				list.add(detailForm.getId());
            } 
		}
		
		// KSUtil.list2String joins the ids into the single string sent with the site id.
		final String ids = KSUtil.list2String(list);
		shell.setProgressVisible(true);
		ctrl.deleteServeAreas(new KsCommCommandImpl(shell) {
			@Override
			public void onResult(Object obj) {
				// After a successful delete a success prompt is shown and the table is reloaded
				// from the server.
				KSPromptDialog.showDeleteSuccessDefault(shell.getShell());
				initData();
			}
		},ids,getSelectedSiteId());
	}

	private MouseListener getModifyListener(){
		// Built on first use so that every modify link in every reload shares one listener.
		if(modifyListener==null){
			modifyListener = new MouseClickListener(){
				@Override
				public void mouseClick(MouseEvent e) {
					// The cast holds because this listener is only added to the CLabel modify
					// links built in fillTable.
					CLabel modifyLabel = (CLabel)e.getSource();
					McServiceDistributeDetailForm detailForm = (McServiceDistributeDetailForm)modifyLabel.getData("value");
					if(editDialog!=null&&editDialog.isFrameDisposed()){
					}
					editDialog.open();
				}
			};
		}
		return modifyListener;
	}

	/**
	 * filter绑定
	 */
	protected void bindFilterToggle(final Label filterLabel){
		// Image states follow the "value" flag: when true, hiccup_filter is normal,
		// hiccup_filterEnter is hover and hiccup_filterDown is pressed; when false, hiccup_gray,
		// hiccup_enter and hiccup_down.
		filterLabel.addMouseListener(new MouseClickListener() {

			@Override
			public void mouseDown(MouseEvent e) {
				if((Boolean)filterLabel.getData("value")){
					filterLabel.setImage(ResourceUiInterface.swtResources.getImage(R.hiccup_filterDown));
				}else{
					filterLabel.setImage(ResourceUiInterface.swtResources.getImage(R.hiccup_down));
				}
			}

			@Override
			public void mouseClick(MouseEvent e) {
				shell.setProgressVisible(true);
				// The current state is captured before the asynchronous call, and the request
				// sends its negation. Only on success are the image and flag flipped: with value
				// TRUE, false is sent, then the image turns gray and the value becomes FALSE.
				final boolean filterOn = (Boolean)filterLabel.getData("value");
				ctrl.setServeAreaEnabled(new KsCommCommandImpl(shell) {
					@Override
					public void onResult(Object obj) {
						if(!filterOn){
							filterLabel.setImage(ResourceUiInterface.swtResources.getImage(R.hiccup_filter));
						}else{
							filterLabel.setImage(ResourceUiInterface.swtResources.getImage(R.hiccup_gray));
						}
						filterLabel.setData("value", !filterOn);
					}
				},getSelectedSiteId(),!filterOn);
			}

		});
		// Hover and exit images are picked from the same flag, so a failed request leaves the
		// label showing its old state.
		filterLabel.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e){
				if((Boolean)filterLabel.getData("value")){
					filterLabel.setImage(ResourceUiInterface.swtResources.getImage(R.hiccup_filterEnter));
				}else{
					filterLabel.setImage(ResourceUiInterface.swtResources.getImage(R.hiccup_enter));
				}
			}
			public void mouseExit(MouseEvent e){
				if((Boolean)filterLabel.getData("value")){
					filterLabel.setImage(ResourceUiInterface.swtResources.getImage(R.hiccup_filter));
				}else{
					filterLabel.setImage(ResourceUiInterface.swtResources.getImage(R.hiccup_gray));
				}
			}
		});
	}
	
	/**
	 * Keeps the stored flag and the image in step, as the click handler relies on the flag.
	 */
	private void updateFilterLabel(boolean isTrue){
		statusLabel.setData("value", isTrue);
		if(isTrue){
			statusLabel.setImage(swtResources.getImage(R.hiccup_filter));
		}else{
			statusLabel.setImage(swtResources.getImage(R.hiccup_gray));
		}
	}

	public Integer getSelectedSiteId() {
		// With nothing selected the index is -1, so the lookup key is "-1".
		int index = siteCombo.getSelectionIndex();
		return KSUtil.getInteger(siteCombo.getData(index+""));
	}
	
}
