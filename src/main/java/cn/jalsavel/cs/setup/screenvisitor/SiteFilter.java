/*
 * Lets the user choose which sites, and which styles under each site, the site filter covers,
 * using a two-level checkable tree. createBody builds the tree. addListeners wires up check
 * propagation and custom selection painting, and starts a background Job that fetches the site
 * list and fills the tree on the UI thread. The same job then restores saved check states from the
 * per-site keys "siteId<id>". saveOrUpate writes those keys back, together with the enabled flag
 * "f_s_e" and the checked-site list "f_s_c". fillConfigMap reads siteTree, so createBody must have
 * run first.
 */
package cn.jalsavel.cs.setup.screenvisitor;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class SiteFilter extends PublicFilter{
	
	/**
	 * Top-level items are sites and hold siteId under KS.VALUE. Their children are styles and hold
	 * codeId under KS.VALUE.
	 */
	private Tree siteTree;
    Composite parentComposite;
	
	public SiteFilter(Composite parentComposite) {
		super(parentComposite);
	}

	@Override
	public void buildContent() {
		title = Messages.bar_filter_site;
	}

	@Override
	public void createBody(Composite composite) {
		this.parentComposite = composite;
		// setHeaderText displays only the second argument.
		setHeaderText(Messages.bar_filter_site, Messages.bar_filter_site_title);
		
		Composite content = new Composite(composite, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		gl.marginLeft = 15;
    	content.setLayout(gl);
		content.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		projectGuiUtil.createLabel(content, SWT.NONE, Messages.bar_filter_site_info);
	    
		// The tree is added to the body composite rather than to content, so it can fill the
		// remaining space below the indented label.
		siteTree = projectGuiUtil.createTree(composite, SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK);
		GridData siteTree_gd = new GridData(GridData.FILL_BOTH);
		siteTree_gd.horizontalIndent = 15;
		siteTree.setLayoutData(siteTree_gd);
		siteTree.setBackground(swtResources.getColor(R.color_white));
		addListeners();
	}

	private void addListeners() {
		siteTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only checkbox toggles are handled here; selecting a row without toggling its box
				// is ignored.
				if(e.detail == SWT.CHECK){
					TreeItem selectTreeItem = (TreeItem) e.item;
					TreeItem parentTreeItem = selectTreeItem.getParentItem();
					boolean state = selectTreeItem.getChecked();
					// A style was toggled. If any style under the site is checked, the site is
					// checked too. Unchecking the last style does not uncheck the site: with
					// styles A and B, checking A checks the site, and unchecking A again leaves
					// the site checked.
					if(parentTreeItem!=null){//子节点
						selectTreeItem.setChecked(state);
						TreeItem[] parentItems = parentTreeItem.getItems();
						boolean needCheck = false;
						for (TreeItem parentItem : parentItems) {
							if(parentItem.getChecked()){
								needCheck = true;
								break;
							}
						}
						if(needCheck){
							parentTreeItem.setChecked(needCheck);
						}
					}else{//父节点
						selectTreeItem.setChecked(state);
						// Unchecking a site unchecks all of its styles. Checking a site leaves its
						// styles as they were.
						if(!state){
							TreeItem[] childItems = selectTreeItem.getItems();
							for (TreeItem childItem : childItems) {
								childItem.setChecked(state);
							}
						}
					}
					
					refreshDialogState();
				}
			}
		});
		
		siteTree.addListener (SWT.EraseItem, new Listener() {
			final Color foregroundColor = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);
			final Color backgroundColor = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);
		    public void handleEvent(Event event) {
		        // HOT is cleared so no hover highlight is drawn. For selected rows, the code
		        // paints its own full-width band and then clears SELECTED so the native selection
		        // is not drawn over it.
		        event.detail &= ~SWT.HOT;
		       // Rows that are not selected keep the native painting.
		       if ((event.detail & SWT.SELECTED) == 0) return; /* item not selected */
		       int clientWidth = siteTree.getClientArea().width;
		       GC gc = event.gc;
		       // The foreground is restored to system white, not to the GC's previous foreground.
		       Color oldForeground = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
		       Color oldBackground = gc.getBackground();
		       gc.setForeground(foregroundColor);
		       gc.setBackground(backgroundColor);
		       // Both colors are the same, so the gradient and the fill together give a solid band
		       // across the whole client width.
		       gc.fillGradientRectangle(0, event.y, clientWidth, event.height, false);
		       gc.fillRectangle(0, event.y, clientWidth, event.height);
		       gc.setForeground(oldForeground);
		       gc.setBackground(oldBackground);
		       event.detail &= ~SWT.SELECTED;
		    }
		});
		
		//获取站点信息
		Job job = new Job("querysite") {
			// Runs off the UI thread. A response code of 8 is treated as success. Any other code
			// is thrown as a ServerException and reported by the catch below, together with any
			// other failure. The method returns OK_STATUS whatever the outcome.
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage ksMessage = (KsMessage) Httptools.requestCore("nv_gc_listname");
					if(ksMessage.getCode() == 8){
						@SuppressWarnings("unchecked")
						final ArrayList<Map<String, String>> sites = (ArrayList<Map<String, String>>) ksMessage.getBean();
						if(sites!=null){
							// The tree may only be changed on the UI thread, so the update is
							// queued there with asyncExec.
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									// The response can arrive after the page has been closed. In
									// that case there is nothing to fill.
									if(siteTree == null || siteTree.isDisposed()){
										return;
									}
									// Each row describes one site/style pair. Only rows whose
									// siteId matches a company site are kept, and rows for the
									// same site are merged under one top-level item.
									for(Map<String, String> map : sites){
										String siteId = KSUtil.getString(map.get("siteId"));
										String siteName = KSUtil.getString(map.get("siteName"));
										// Only sites whose id matches an entry in
										// personSetCtrl.getCompanySites() are added; other rows are
										// dropped.
										List<McCompanySiteInfoForm> siteList = personSetCtrl.getCompanySites();
										for(McCompanySiteInfoForm form :  siteList){
											if(NumberUtils.isEqualsInt(form.getSiteId(), KSUtil.getInteger(siteId))){
												String codeId = KSUtil.getString(map.get("codeId"));
												String codeName = KSUtil.getString(map.get("codeName"));
												
												// The item is looked up by this prefixed display
												// text, so two sites with the same name would share
												// one item.
												siteName = "["+Messages.base_site+"]" + siteName;
												TreeItem siteItem = findItemByText(siteName);
												if(siteItem==null){
													siteItem = new TreeItem(siteTree, SWT.CHECK);
													siteItem.setText(siteName);
													siteItem.setData(KS.VALUE, siteId);
												}
												// A new style child is added for each matching row,
												// even if that codeId is already present under the
												// site.
												TreeItem codeTem = new TreeItem(siteItem, SWT.CHECK);
												codeTem.setText("["+Messages.base_style+"]" + codeName);
												codeTem.setData(KS.VALUE, codeId);
											}
										}
									}
									// Restores the saved checks. A site with no "siteId<id>" key
									// stays unchecked. If the value reads as true, the site is
									// excluded and left unchecked. Any other value checks the site
									// and is read as comma-separated codeIds to check. For
									// example, "3,7" checks the site and styles 3 and 7, while
									// "-1" checks only the site unless a style's codeId is "-1".
									TreeItem[] items = siteTree.getItems();
									if(items!=null){
										for (TreeItem treeItem : items) {
											String siteId = KSUtil.getString(treeItem.getData(KS.VALUE));
											String siteKey = "siteId" + siteId;
											if(ResourceUiInterface.myDao.configContains(siteKey)){
												String siteValue = ResourceUiInterface.myDao.getStringConfigValue(siteKey);
												if(KSUtil.getBoolean(siteValue)){
													treeItem.setChecked(false);
												}else{
													treeItem.setChecked(true);
													TreeItem[] childItems = treeItem.getItems();
													if(childItems!=null && KSUtil.isNotEmpty(siteValue)){
														String[] codeIds = siteValue.split(",");
														if(codeIds!=null){
															for (TreeItem childItem : childItems) {
																String codeId = KSUtil.getString(childItem.getData(KS.VALUE));
										                		for (String id : codeIds) {
										                			if(id!=null && id.equals(codeId)){
										                				childItem.setChecked(true);
										                			}
																}
															}
														}
													}
												}
											}
										}
									}
								}
								
								// Scans the top-level items for an exact text match and returns
								// null if there is none.
								private TreeItem findItemByText(String siteName) {
									TreeItem[] items = siteTree.getItems();
									if(items!=null){
										for (TreeItem treeItem : items) {
											String itemText = treeItem.getText();
											if(itemText!=null && itemText.equals(siteName)){
												return treeItem;
											}
										}
									}
									return null;
								}
								
							});
						}
						
					}else{
						throw new ServerException(ksMessage.getCode());
					}
				} catch (Exception e) {
					// On failure the error is shown and logged, and the tree stays empty.
					KSPromptDialog.showExceptionDefault(getParentFrame().getShell(), e);
					PrintInfoUtil.print(e);
				}
				return Status.OK_STATUS;
			}
			
		};
		job.schedule();
	}

	@Override
	public void initData() {
    	// Only the enabled flag is restored here. The tree's check states are restored by the
    	// loading job once the site list arrives.
    	updateDialogFilter(false);
    	boolean isOpen = KSUtil.isTrue(personSetCtrl.getSiteFilterConfig().get("f_s_e"));
    	setFilterOn(isOpen);
    	updateDialogFilter(true);
	}
	
	private Map<String, String> buildConfigMap(){
    	Map<String, String> configMap = new HashMap<String, String>();
		//获取访客范围配置项
		configMap.put("f_s_e", isFilterOn() + "");
		fillConfigMap(configMap);
    	return configMap;
    }

	@Override
	public boolean saveOrUpate() {
		// Always returns true, because nothing in this path reports a failure.
		myDao.updateConfigValues(buildConfigMap());
		return true;
	}
	
	/**
	 * For each checked site, "siteId<id>" holds the list of checked codeIds, or "-1" if none are
	 * checked, so a checked site's value is never empty or "true". Each unchecked site gets
	 * "true". For example, site 12 checked with no styles gives siteId12="-1", site 15 unchecked
	 * gives siteId15="true", and "f_s_c" then lists only 12.
	 */
	private void fillConfigMap(Map<String, String> configMap) {
		List<String> allId = new ArrayList<String>();
		List<String> codeIds = new ArrayList<String>();
		TreeItem[] items = siteTree.getItems();
		if(items!=null){
			for (TreeItem treeItem : items) {
				boolean visible = treeItem.getChecked();
				String siteId = KSUtil.getString(treeItem.getData(KS.VALUE));
				String siteKey = "siteId" + siteId;
				if(visible){
					allId.add(siteId);
					// codeIds is reused across sites, so it is cleared to keep each site's value
					// to its own styles.
					codeIds.clear();
					TreeItem[] childItems = treeItem.getItems();
					if(childItems!=null){
						for (TreeItem childItem : childItems) {
							boolean childVisible = childItem.getChecked();
							if(childVisible){
								String codeId = KSUtil.getString(childItem.getData(KS.VALUE));
								codeIds.add(codeId);
							}
						}
					}
					String siteValue = KSUtil.list2String(codeIds);
					if(KSUtil.isEmpty(siteValue)){
						siteValue = "-1";
					}
					configMap.put(siteKey, siteValue);
				}else{
					configMap.put(siteKey, true+"");
				}
				
			}
		}
		
		configMap.put("f_s_c", KSUtil.list2String(allId));
	}

}
