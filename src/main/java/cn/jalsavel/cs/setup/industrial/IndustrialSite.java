/*
 * A site-management page: a title bar with an add-site button that starts hidden, a table of
 * sites, and a left panel of explanatory text with two preview links. initData hands this page to
 * industrialCtrl.loadSiteList, and fillSiteList rebuilds the table from a list of site forms,
 * keeping the previously first visible site selected. Each row carries a sort-number editor plus
 * modify and binding links that open dialogs. Those dialogs are cached in fields and reused until
 * disposed. Saving a sort number calls updateSiteSort and, once the command returns, reloads the
 * whole list through initData.
 */
package cn.jalsavel.cs.setup.industrial;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class IndustrialSite extends PublicIndustrial{
	
	private CLabel addSiteLabel;
	private CLabel titleLabel;

	/**
	 * Cached add-site dialog, rebuilt only when missing or disposed.
	 */
	private IndustrialNameEdite siteEditDialog;
	private IndustrialSiteDService siteService;
	private KSTable siteTable;
	
	/**
	 * Created once by getSortListener and shared by the sort editors of all rows; each editor
	 * label carries its own row and type in its data.
	 */
	private MouseClickListener sortClickListener;
	/**
	 * These two dialogs are shared by all rows: while one is still open, clicking another row's
	 * link reopens it with the form it was first built with.
	 */
	private IndustrialNameEdite nameEditDialog;
	private IndustrialBindingEdite bindingDialog;
	
	public IndustrialSite(Composite parent) {
		super(parent);
		
	}
	
    @Override
    public void createTopBar(Composite content){
        Composite canvasComp = new Composite(content, SWT.NONE);
        canvasComp.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
	    canvasComp.setLayout(frameUtil.createGridLayout(1));
	    
	    // createTitleBar returns the top composite at index 0 and the title label at index 1; the
	    // add label is placed in that top composite.
	    Control[] items = createTitleBar(canvasComp, Messages.industrial_sitetitle, false);
	    Composite topComp = (Composite) items[0];
	    titleLabel = (CLabel) items[1];
	    
	    addSiteLabel = createAddLabel(topComp, Messages.industrial_addsite);
	    
	    // Stays hidden until fillSiteList finds the controller reports at least one site.
	    addSiteLabel.setVisible(false);
	    
	    Composite comp = new Composite(canvasComp, SWT.NONE);
	    comp.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
	    comp.setLayout(new FillLayout());
	    
	    createSiteTable(comp);
    }
    
    /**
     * Sizes the label to its background image, and swaps the image on mouse down, enter and exit.
     * A click passes the label's own text to onActionClicked, so the text doubles as the action
     * selector.
     */
    private CLabel createAddLabel(Composite topComp,final String text) {
		Image modifyImage = swtResources.getImage(R.invite_preview);
		GridData addData = new GridData();
    	addData.widthHint = modifyImage.getBounds().width;
    	addData.heightHint = modifyImage.getBounds().height;
		
		CLabel modifyLabel = projectGuiUtil.createCLabel(topComp, SWT.CENTER, text);
		modifyLabel.setLayoutData(addData);
	    modifyLabel.setBackgroundImage(modifyImage);
	    modifyLabel.setForeground(swtResources.getColor(R.color_white));
	    modifyLabel.addMouseListener(new MouseClickListener(){

			@Override
			public void mouseClick(MouseEvent e) {
				onActionClicked(text);
			}
			
			@Override
			public void mouseDown(MouseEvent paramMouseEvent) {
				((Control)paramMouseEvent.widget).setBackgroundImage(swtResources.getImage(R.invite_previewDown));
			}
			
		});
	    
	    modifyLabel.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent paramMouseEvent) {
				((Control)paramMouseEvent.widget).setBackgroundImage(swtResources.getImage(R.invite_previewEnter));
			}

			public void mouseExit(MouseEvent paramMouseEvent) {
				((Control)paramMouseEvent.widget).setBackgroundImage(swtResources.getImage(R.invite_preview));
			}
		});
	    
		return modifyLabel;
	}
    
    private void onActionClicked(String text) {
    	// Matching is by message text, so the label text must equal Messages.industrial_addsite
    	// exactly; the add dialog starts from a new empty form, and the modify-site branch does
    	// nothing.
    	if (Messages.industrial_addsite.equals(text)){
			
    		if (siteEditDialog == null || siteEditDialog.isFrameDisposed()) {
    			McCompanySiteInfoForm s =new McCompanySiteInfoForm();
    			siteEditDialog = new IndustrialNameEdite(getParentShell(), s,industrialCtrl);
			}
	        
	    	siteEditDialog.open();
	    	
		} else if (Messages.industrial_modifysite.equals(text)) {
		}
	}
    
	/**
	 * Returns the first visible row, or null when the table is null or shows no rows.
	 */
	public KsTableItem getFirstItem(KSTable table){
    	KsTableItem item =null;	
    	if(table!=null ){
    		KsTableItem[] items =table.getVisibleItems();
    		if(items!=null&&items.length>0){
    			item=items[0];
    		}
    	}
    	return item;
    }
    
    private void createSiteTable(Composite content){
    	KSTable greetTable = new KSTable(content, SWT.NONE) {
			@Override
			public void onItemSelected(KsTableItem item) {
			}
		};
		// Row height is taken from the header image so rows and header match.
		Image headerImage = swtResources.getImage(R.insideBar_tableHead);
		greetTable.setHeaderImage(headerImage);
		greetTable.setRowHeight(headerImage.getBounds().height);

		// Column order must match the cell order fillSiteList creates: row number, name,
		// abbreviation, bound domains, sort number, operations. The domain column takes the
		// remaining width.
		KSColumn column = new KSColumn(greetTable, SWT.NONE,Messages.base_autosn);
		column.setColumnWidth(70);
		column = new KSColumn(greetTable, SWT.NONE,Messages.code_sitename);
		column.setColumnWidth(130);
		column = new KSColumn(greetTable, SWT.NONE,Messages.code_siteabbreviation);
		column.setColumnWidth(110);
		column = new KSColumn(greetTable, SWT.NONE,Messages.code_parkeddomains);
		column.setGrabHorizontal(true);
		column = new KSColumn(greetTable, SWT.NONE,Messages.card_sequencenumber);
		column.setColumnWidth(70);
		column = new KSColumn(greetTable, SWT.NONE,Messages.card_operate);
		column.setColumnWidth(120);
		greetTable.recalculateColumns();
		this.siteTable=greetTable;
    }
    
	@Override
	public void createLeftPanel(Composite leftComp) {

		leftComp.setBackground(swtResources.getColor(R.color_white));
		leftComp.setBackgroundMode(SWT.INHERIT_FORCE);

		//1
		Composite splitComp = new Composite(leftComp, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 160;
		splitComp.setLayoutData(gridData);
		splitComp.setBackgroundImage(swtResources.getImage(R.industrial_rightback));
		splitComp.setBackgroundMode(SWT.INHERIT_FORCE);
		splitComp.setLayoutData(gridData);
		GridLayout sl = frameUtil.createGridLayout(1);
		sl.marginTop = 15;
		splitComp.setLayout(sl);
		
		Composite atcomp = new Composite(splitComp, SWT.NONE); 
		GridData ll=new GridData();
		Image image = swtResources.getImage(R.industrial_hishu);
		
	    ll.widthHint = image.getBounds().width;
		ll.heightHint = image.getBounds().height;
		
		atcomp.setLayoutData(ll);
		// The composite is clipped to the outline computed from the image, so only the image's
		// shape is drawn and receives clicks.
		Region region=KSUtil.getRegion(image);
		atcomp.setRegion(region);
		region.dispose();
		atcomp.setBackgroundImage(image);
		atcomp.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout layout3 = frameUtil.createGridLayout(1);
		layout3.marginLeft = 10;
		atcomp.setLayout(layout3);
		CLabel siteNumCountLabel=projectGuiUtil.createCLabel(atcomp, SWT.NONE,Messages.code_rebecochishu);
		
		siteNumCountLabel.setFont(swtResources.getBoldFont(FontResources.f11));
		siteNumCountLabel.setForeground(swtResources.getColor(R.color_white));
		siteNumCountLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));
		
		Composite textComp = new Composite(splitComp, SWT.NONE);
		textComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 10;
		layout.marginLeft = 8;
		layout.marginRight = 20;
		layout.marginBottom = 5;
		textComp.setLayout(layout);
		
		createPlaceField(textComp, Messages.industrial_setbenefit1, Messages.industrial_setbenefitti1);
		
		final CLabel siteLink = projectGuiUtil.createCLabelLink(textComp, SWT.RIGHT, Messages.industrial_setlink, R.industrial_click);
		siteLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		createSplitLine(leftComp);
		
		//2
		Composite editComp = new Composite(leftComp, SWT.NONE);
		editComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout1 = new GridLayout(1, false);
		layout1.marginTop = 10;
		layout1.marginLeft = 8;
		layout1.marginRight = 20;
		layout1.marginBottom = 5;
		editComp.setLayout(layout1);
		
		createPlaceField(editComp, Messages.industrial_setbenefit, Messages.industrial_setbenefitti);
		
		final CLabel citeLink = projectGuiUtil.createCLabelLink(editComp, SWT.RIGHT, Messages.industrial_cite, R.industrial_click);
		citeLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		createSplitLine(leftComp);
		
		//3
		Composite siteComp = new Composite(leftComp, SWT.NONE);
		siteComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout2 = new GridLayout(1, false);
		layout2.marginTop = 10;
		layout2.marginLeft = 8;
		layout2.marginRight = 20;
		layout2.marginBottom = 5;
		siteComp.setLayout(layout2);
		
		createPlaceField(siteComp, Messages.industrial_parkeddomains, Messages.industrial_parkeddomainsti);
		
		// One listener serves both links and tells them apart by widget identity; each opens its
		// preview inside this page's shell.
		MouseClickListener labelListener = new MouseClickListener() {
			
			@Override
			public void mouseClick(MouseEvent e) {
				Widget widget = e.widget;
				
				if (widget == siteLink) {
					MainCtrl.getInstance().openPreviewInComposite(PreviewKeys.IN_WEB_SITE.toString(),null,
							getIndustrialShell());
				} else if(widget == citeLink) {
					MainCtrl.getInstance().openPreviewInComposite(PreviewKeys.IN_WEB_CITE.toString(),null,
							getIndustrialShell());
				}
			}
		};
		siteLink.addMouseListener(labelListener);
		citeLink.addMouseListener(labelListener);
	}

	private void createSplitLine(Composite leftComp) {
		Composite lineComp = new Composite(leftComp, SWT.NONE);
		lineComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout1 = new GridLayout(1, false);
		layout1.marginLeft = 8;
		layout1.marginRight = 20;
		lineComp.setLayout(layout1);
		lineComp.setBackground(swtResources.getColor(R.color_white));
		lineComp.setBackgroundMode(SWT.INHERIT_FORCE);
		Label line = projectGuiUtil.createLabel(lineComp);
		line.setImage(swtResources.getImage(R.industrial_splitline));
		line.setLayoutData(new GridData(GridData.CENTER, SWT.TOP, true, false));
	}
    
    /**
     * Only labels whose KS.NAME data is 2 save anything; a missing or disposed row is ignored. For
     * type 2 the listener shows loading and takes the site id from the row's form. It parses the
     * new number from the Text stored under "numbear", then sends both to updateSiteSort, whose
     * result reloads the list through initData.
     */
    private MouseListener getSortListener(){
        if (sortClickListener == null) {
        	sortClickListener = new MouseClickListener() {
				
				@Override
				public void mouseClick(MouseEvent e) {
					
					CLabel sortLabel = (CLabel) e.getSource();
					Integer type = NumberUtils.object2Integer(sortLabel.getData(KS.NAME));
					KsTableItem item = (KsTableItem) sortLabel.getData(KS.VALUE);
					PrintInfoUtil.print("-----------------保存排序---------------: "+item);
					if(item==null||item.isDisposed())return;
					if(type.intValue()==2){
						IndustrialSite.this.getIndustrialShell().setLoading(true);
						//修改域名对应站点排序
						McCompanySiteInfoForm form  = (McCompanySiteInfoForm) item.getData(KS.VALUE);
						final Integer siteId = form.getSiteId();
						Text numbearText  = (Text) sortLabel.getData("numbear");
						Integer afterNumbear =  KSUtil.getInteger(numbearText.getText().trim());
						industrialCtrl.updateSiteSort(siteId, afterNumbear, new KsCommCommandImpl(IndustrialSite.this.getIndustrialShell()) {
							
							@Override
							public void onCommandResult(Object obj) {
								//初始化数据
								IndustrialSite.this.initData();
							}
						});
						
					}
				}
			};
        }
        return sortClickListener;
    }
    
	@Override
	public void reset() {
		
	}	

	@Override
	public void initData() {
		industrialCtrl.loadSiteList(this);
	}
	
	public void fillSiteList(List<McCompanySiteInfoForm> allSites){
		// The add label is shown only when the controller reports more than zero sites, e.g. 3
		// sites shows it and 0 hides it.
		if(industrialCtrl.getSiteSize()>0){
			addSiteLabel.setVisible(true);
		}else{
			addSiteLabel.setVisible(false);
		}
		// Before clearing, remember the site of the first visible row so the same site is selected
		// again after the rebuild: if that row held site 7, the new row for site 7 gets selected.
		Integer upSiteId = null;
		KsTableItem[] items = siteTable.getVisibleItems();
		if(items!=null&&items.length>0){
			McCompanySiteInfoForm form = (McCompanySiteInfoForm) items[0].getData("value");
			upSiteId = form.getSiteId();
		}
		siteTable.clearItems();
		// A null list leaves the table cleared, without recalculating columns or refreshing.
		if(allSites==null)return;
		// One-based row number, shown in the first cell and passed to createEdit together with the
		// list size, e.g. rows 1 to 4 of a 4-site list.
		int num = 1;
		for (final McCompanySiteInfoForm form : allSites) {
			final KsTableItem item =new KsTableItem(siteTable,SWT.NONE);
			new KsTableItemCell(item,32," "+num);
			// The form is stored under "value"; both the reselection lookup above and the row link
			// listener read it back from there.
			item.setData("value", form);
			new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getSiteName()));
			new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getShortName()));
			new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getDomainBind()));
			projectGuiUtil.createEdit(item, form.getIndexNo(), num, allSites.size(),getSortListener());
			KsTableItemCell container =new KsTableItemCell(item, SWT.NONE,"");
	        final CLabel modifyLink = projectGuiUtil.createCLabelLink(container, SWT.NONE, Messages.industrial_modifysite, null);
	        final CLabel bindingLink = projectGuiUtil.createCLabelLink(container, SWT.NONE, Messages.industrial_binding, null);
	        // A listener per row captures that row's item and reads its form at click time.
	        MouseListener listener = new MouseClickListener() {
				
				@Override
				public void mouseClick(MouseEvent e) {
					
					Widget widget = e.widget;
					McCompanySiteInfoForm s  = (McCompanySiteInfoForm) item.getData("value");
					if (widget.equals(modifyLink)) {
			    		if (nameEditDialog == null || nameEditDialog.isFrameDisposed()) {
			    			nameEditDialog = new IndustrialNameEdite(getParentShell(),s,industrialCtrl);
						}
			    		nameEditDialog.open();
					}else if(widget.equals(bindingLink)){
						if (bindingDialog == null || bindingDialog.isFrameDisposed()) {
							bindingDialog = new IndustrialBindingEdite(getParentShell(), s,industrialCtrl);
						}
						bindingDialog.open();
					}
				}
			};
			modifyLink.addMouseListener(listener);
			// Binding listener is attached only when the link label was actually created.
			if(bindingLink!=null){
				bindingLink.addMouseListener(listener);
			}
			modifyLink.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));
	       if(form.getSiteId().equals(upSiteId)){
	    	   item.setSelected(true);
	       }
	        num++;
		}
		// Columns are recalculated after all rows exist, so widths account for the new cells
		// before the refresh redraws.
		siteTable.recalculateColumns();
		siteTable.refresh();
	}

	@Override
	public boolean saveOrUpate() {
		return false;
	};
}
