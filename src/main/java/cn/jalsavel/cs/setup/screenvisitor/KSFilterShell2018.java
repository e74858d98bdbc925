/*
 * Builds and runs a visitor filter settings dialog whose Apply button is the only one shown.
 * createBody lays out a quick filter section and a custom filter section inside a vertical scroll
 * area, attaches listeners, then calls initData, which loads the saved configuration into the
 * widgets while the confirmed flag is off. After that, every user change reaches notifyChanged,
 * which enables Apply. Saving gathers named controls, the selected source types, the site tree
 * checks and the visitor info rule rows into a config map and a filter file. A background job
 * fetches the site and style list and fills the tree on the UI thread.
 */
package cn.jalsavel.cs.setup.screenvisitor;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.OcConstant.FILTERINFOTYPE;
import cn.jalsavel.cs.controller.setup.PersonSetCtrl;
import cn.jalsavel.cs.setup.SetDialog;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.KSFilterForm;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.dialoglist.DialogList18Ctrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

public class KSFilterShell2018 extends SetDialog {

	/**
	 * Scrolling host for the whole body; each branch that changes visibility calls refreshLayout
	 * on it afterwards so the scroll range follows the new size.
	 */
	private KSScrollComposite scrollComposite;
	/**
	 * Content of scrollComposite; it holds both sections and is the root that initData fills and
	 * saveFilters collects from.
	 */
	private Composite contentComposite;
	/**
	 * Two-column panel holding the visitor info checkbox, its hint, the add link and one row per
	 * KSFilterForm; the rows are told apart from the fixed children by their validate data.
	 */
	private KsEnableVisiblePanel itemPanel;
	
	/**
	 * Every source type checkbox from both panels, in creation order; initData walks it to tick
	 * the saved types.
	 */
	private List<Button> sourceTypeButtons;
	/**
	 * Source type ids currently ticked. Button.setSelection raises no Selection event, so each
	 * place that ticks or unticks a source box by code also edits this list; saveFilters writes it
	 * as f_so_c.
	 */
	private List<Integer> sourceTypeList;
	private Button siteFilterButton;
	/**
	 * Two-level checked tree: roots are sites and children are styles, each carrying its id as
	 * KS.VALUE data.
	 */
	private Tree siteTree;
	private Button visitorInfoButton;
	private Button sourceFilterButton;
	private Button webVisitorButton;
	private Label sourceHintLabel;
	/**
	 * Four-column grid of the web source types; webVisitorButton ticks or clears all of them at
	 * once.
	 */
	private Composite sourceTypePanel1;
	/**
	 * Single column holding the six source types that are not counted as web visitors (11, 20, 12,
	 * 21, 23 and 29).
	 */
	private Composite sourceTypePanel2;
	private Button maliciousButton;
	private PersonSetCtrl personSetCtrl;
	/**
	 * Backing list for the visitor info rule rows; each row edits its form in place, the add and
	 * delete links grow and shrink the list, and saveFilters writes it to the filter file.
	 */
	private List<KSFilterForm> filterForms = new ArrayList<KSFilterForm>();
	private Button timeFilterButton;
	/**
	 * Holds three entries whose data is "1", "2" and "3"; it is enabled only while
	 * timeFilterButton is ticked.
	 */
	private Combo timeFilterCombo;
	/**
	 * Accepts only digits forming a number of at least 1, enforced by its Verify listener; it is
	 * editable only while timeFilterButton is ticked.
	 */
	private Text timeAmountText;

	/**
	 * Only Apply is shown; the three show flags are assigned before initWindow, so they are
	 * already set when it runs.
	 */
	public KSFilterShell2018(Shell parentShell) {
		super(parentShell);
		showCancelButton = false;
		showOkButton = false;
		showApplyButton = true;
		initWindow(Messages.bar_filter);
	}

	/**
	 * Builds the widget tree, then wires it. The order matters: both sections must exist before
	 * addChangeListeners walks contentComposite, and siteTree and sourceTypeList must exist before
	 * initListeners uses them. initListeners must also run before initData, which sends Selection
	 * events to the check buttons so the dependent controls take their state from the loaded
	 * values.
	 */
	@Override
	public void createBody(Composite parent) {
		// The controller is fetched once and kept; initData, addFilterRow and the site job all
		// read it through this field.
		if(personSetCtrl == null){
			personSetCtrl = PersonSetCtrl.getInstance();
		}
		GridData titleData = new GridData(GridData.FILL_HORIZONTAL);
		titleData.heightHint = 30;
		bodyCanvas.setLayoutData(titleData);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		Composite tipComposite = new Composite(parent, SWT.NONE);
		GridData tipGridData = new GridData(GridData.FILL_HORIZONTAL);
		Image tipImage = swtResources.getImage(R.code_title2);
		// The strip's height is taken from the background image so the whole image is shown.
		tipGridData.heightHint = tipImage.getBounds().height;
		tipComposite.setLayoutData(tipGridData);
		tipComposite.setBackgroundImage(tipImage);
		tipComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout tipLayout = new GridLayout(3,false);
		tipLayout.marginLeft = 8;
		tipLayout.marginRight = 10;
		tipComposite.setLayout(tipLayout);
		//创建提示
		CLabel tipLabel = projectGuiUtil.createCLabel(tipComposite, Messages.base_prompt + "：" + Messages.filter_tip, R.base_promptGif);
		tipLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));
		Composite dialogComposite = new Composite(parent, SWT.NONE);
        dialogComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        dialogComposite.setLayout(new FillLayout());
        scrollComposite = new KSScrollComposite(dialogComposite, SWT.NONE, SWT.V_SCROLL);
        contentComposite = scrollComposite.getContent();
        contentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        contentComposite.setBackground(swtResources.getColor(R.color_white));
        contentComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		// Two columns: the section titles sit beside their hint texts, and each section body spans
		// both.
		GridLayout layout = new GridLayout(2, false);
		layout.marginLeft = 21;
		layout.marginTop = 24;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginRight = 10;
		layout.horizontalSpacing = 0;
		contentComposite.setLayout(layout);
		
		//创建快捷筛选和自定义筛选部分
		createQuickFilterSection(contentComposite);
		createCustomFilterSection(contentComposite);
		addThreeButtons(parent, Messages.base_ok, Messages.base_cancel, Messages.base_app);
		
		// Installed after both sections exist, so every child created so far reports
		// modifications; rows added later get their own call in addFilterRow.
		addChangeListeners(contentComposite);
		
		initListeners();
		
		initData();

	}
	
	/**
	 * Attaches the UI behaviour: one shared selection adapter for the five check buttons that
	 * show, hide or enable parts of the form, a check listener and a custom selection painter for
	 * the site tree, and a job that loads the tree's contents.
	 */
	private void initListeners() {
		// Dispatches on button identity. Each branch only changes visibility, enablement or
		// colours and then relayouts, except the webVisitorButton branch, which also edits
		// sourceTypeList.
		SelectionAdapter buttonSelectionAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Widget widget = e.widget;
				if (widget instanceof Button) {
					Button button = (Button) widget;
					boolean selection = button.getSelection();
					// Disables the combo while the time filter is off. The text is made read-only
					// rather than disabled, so a white or gray background is set to show its
					// state.
					if (button.equals(timeFilterButton)) {
						timeFilterCombo.setEnabled(selection);
						timeAmountText.setEditable(selection);
						if (selection) {
							timeAmountText.setBackground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_white));
						} else {
							timeAmountText.setBackground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_grayec));
						}
					} else if (button.equals(visitorInfoButton)) {
						if (itemPanel != null) {
							Control[] cs = itemPanel.getAllChildren();
							if(cs != null){
								for (Control c : cs) {
									// Only controls tagged with validate data, that is the rule
									// rows made by addFilterRow, are hidden; the checkbox, hint
									// and add link stay visible.
									if((String) c.getData("validate") != null){
										c.setVisible(selection);
									}
								}
							}
							itemPanel.layout();
							scrollComposite.refreshLayout();
						}
					} else if (button.equals(sourceFilterButton)) {
						sourceHintLabel.setVisible(selection);
						sourceTypePanel2.setVisible(selection);
						// Both branches leave sourceTypePanel1 visible exactly when this checkbox
						// is ticked; the web visitor state does not change that outcome.
						if(webVisitorButton.getSelection() || selection){
							sourceTypePanel1.setVisible(selection);
						}else{
							sourceTypePanel1.setVisible(false);
						}
						webVisitorButton.setVisible(selection);
						sourceTypePanel1.getParent().layout();
						webVisitorButton.getParent().layout();
						scrollComposite.refreshLayout();
					} else if (button.equals(webVisitorButton)) {
						// Ticks or clears every box in the web panel to match. setSelection fires
						// no Selection event, so bindSourceTypeButton does not run and
						// sourceTypeList is updated here instead: adding skips ids already
						// present, and remove gets an Integer, so it removes that value, not an
						// index.
						Control[] cs = sourceTypePanel1.getChildren();
						for (Control c : cs) {
							if (c instanceof Button) {
								Button child = (Button) c;
								child.setSelection(selection);
								Integer sourceType = KSUtil.getInteger(child.getData("sourceType"));
								if(selection){
									if (!sourceTypeList.contains(sourceType)) {
										sourceTypeList.add(sourceType);
									}
								}else{
									sourceTypeList.remove(sourceType);
								}
							}
						}
						// Ticking also reveals the panel; unticking leaves its visibility to
						// sourceFilterButton.
						if(selection){
							sourceTypePanel1.setVisible(selection);
						}
						sourceTypePanel1.getParent().layout();
						scrollComposite.refreshLayout();
					} else if (button.equals(siteFilterButton)) {
						siteTree.setVisible(selection);
						siteTree.getParent().layout();
						scrollComposite.refreshLayout();
					}
				}
			}
		};
		
		if (timeFilterButton != null) {
			timeFilterButton.addSelectionListener(buttonSelectionAdapter);
		}
		if (visitorInfoButton != null) {
			visitorInfoButton.addSelectionListener(buttonSelectionAdapter);
		}
		if (sourceFilterButton != null) {
			sourceFilterButton.addSelectionListener(buttonSelectionAdapter);
		}
		if (siteFilterButton != null) {
			siteFilterButton.addSelectionListener(buttonSelectionAdapter);
		}
		if (webVisitorButton != null) {
			webVisitorButton.addSelectionListener(buttonSelectionAdapter);
		}
		
		// Keeps parent and child checks in step after a click on a checkbox (detail SWT.CHECK);
		// clicks on the row text are ignored.
		siteTree.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (e.detail == SWT.CHECK) {
                    TreeItem treeItem = (TreeItem) e.item;
                    TreeItem parentTreeItem = treeItem.getParentItem();
                    boolean isChecked = treeItem.getChecked();
                    // For a style item, the site is ticked whenever at least one sibling style is
                    // ticked. Unticking the last style leaves the site ticked.
                    if (parentTreeItem != null) {
                        treeItem.setChecked(isChecked);
                        TreeItem[] treeItems = parentTreeItem.getItems();
                        boolean flag = false;
                        for (TreeItem ti : treeItems) {
                            if (ti.getChecked()) {
                                flag = true;
                                break;
                            }
                        }
                        if(flag){
                            parentTreeItem.setChecked(flag);
                        }
                    } else {
                        treeItem.setChecked(isChecked);
                        if(isChecked == false){
                            TreeItem[] childTreeItems = treeItem.getItems();
                            for (TreeItem ti : childTreeItems) {
                                ti.setChecked(isChecked);
                            }
                        }
                    }
                    notifyChanged();
                }
            }
            
		});
		
		// Custom selection painting. The hot bit is cleared so hover is not drawn natively. For
		// selected rows, the full client width is filled with the list selection colour and then
		// the SELECTED bit is cleared, so the native selection drawing is skipped while the text
		// is still drawn over the fill.
		siteTree.addListener (SWT.EraseItem, new Listener() {
			final Color foregroundColor = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);
            final Color backgroundColor = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);
			@Override
			public void handleEvent(Event event) {
			    event.detail &= ~SWT.HOT;
                if ((event.detail & SWT.SELECTED) == 0) return;
                int clientWidth = siteTree.getClientArea().width;
                GC gc = event.gc;
                // Afterwards the foreground is set to the system white, while the background is
                // restored to what the GC held before.
                final Color oldForeground = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
                final Color oldBackground = gc.getBackground();
                gc.setForeground(foregroundColor);
                gc.setBackground(backgroundColor);
                gc.fillGradientRectangle(0, event.y, clientWidth, event.height, false);
                gc.fillRectangle(0, event.y, clientWidth, event.height);
                gc.setForeground(oldForeground);
                gc.setBackground(oldBackground);
                event.detail &= ~SWT.SELECTED;
			}
		});
		
		// Fetches the site and style list away from the UI thread; widgets are touched only inside
		// the asyncExec runnable. Every failure, including a reply code other than 8 turned into
		// ServerException, ends in the catch block, and the job always reports OK_STATUS.
		Job siteQueryJob = new Job("querysite") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage message = (KsMessage) Httptools.requestCore("nv_gc_listname");
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					// The bean is read as a list of maps carrying siteId, siteName, codeId and
					// codeName; a null bean leaves the tree empty.
					final ArrayList siteStyleList = (ArrayList) message.getBean();
					if(siteStyleList != null){
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								// The dialog may have been closed while the request ran, so a
								// disposed tree ends the update.
								if(siteTree == null || siteTree.isDisposed())return;
								for (Map map : (List<Map>)siteStyleList) {
									String siteId = KSUtil.getString(map.get("siteId"));
									String siteName = KSUtil.getString(map.get("siteName"));
									List<McCompanySiteInfoForm> companySites = personSetCtrl.getCompanySites();
									// A row is added only when its siteId equals the id of one of
									// the controller's company sites, compared as integers.
									for (McCompanySiteInfoForm mcCompanySiteInfoForm : companySites) {
										if(NumberUtils.isEqualsInt(mcCompanySiteInfoForm.getSiteId(), KSUtil.getInteger(siteId))){
											String codeId = KSUtil.getString(map.get("codeId"));
											String codeName = KSUtil.getString(map.get("codeName"));
											siteName = "[" + Messages.base_site + "]" + siteName;
											// Rows for the same site share one root. The root is
											// looked up by its prefixed label and created only the
											// first time; each row then adds one style child under
											// it.
											TreeItem siteTreeItem = findTreeItem(siteName);
											if(siteTreeItem == null){
												siteTreeItem = new TreeItem(siteTree, SWT.CHECK);
												siteTreeItem.setText(siteName);
												siteTreeItem.setData(KS.VALUE, siteId);
											}
											TreeItem styleTreeItem = new TreeItem(siteTreeItem, SWT.CHECK);
											styleTreeItem.setText("[" + Messages.base_style + "]" + codeName);
											styleTreeItem.setData(KS.VALUE, codeId);
										}
									}
								}
								// Restores the saved checks from the siteId<id> config keys
								// written by fillSiteConfig. A site with no key stays unticked,
								// and a value read as true leaves it unticked. Any other value
								// ticks the site and each style whose id appears in the
								// comma-separated list. For example, "3,5" ticks the site and its
								// styles 3 and 5, and "-1" ticks the site alone unless a style
								// carries that id.
								TreeItem[] siteTreeItem = siteTree.getItems();
								if(siteTreeItem != null){
	                                for (TreeItem ti : siteTreeItem) {
	                                    String siteId = "siteId" + KSUtil.getString(ti.getData(KS.VALUE));
	                                    if(myDao.configContains(siteId)){
	                                    	String configVal = myDao.getStringConfigValue(siteId);
	                                        boolean isShowAllStyle = KSUtil.getBoolean(configVal);
	                                        if (isShowAllStyle) {
	                                            ti.setChecked(false);
	                                        } else {
	                                            ti.setChecked(true);
	                                            TreeItem[] treeItems = ti.getItems();
	                                            if (treeItems != null && KSUtil.isNotEmpty(configVal)) {
	                                            	String[] checkedStyles = configVal.split(",");
	                                            	if( checkedStyles != null){
		                                                for (TreeItem tii : treeItems) {
		                                                    String vString = KSUtil.getString(tii.getData(KS.VALUE));
		                                                    for (String style : checkedStyles) {
		                                                        if (style != null && style.equals(vString)) {
		                                                            tii.setChecked(true);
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
							// Finds a root item by exact label text; returns null when none
							// matches or the tree is gone.
							private TreeItem findTreeItem(String cname) {
								if(siteTree == null || siteTree.isDisposed())return null;
								TreeItem[] items = siteTree.getItems();
								if(items != null){
									for (TreeItem treeItem : items) {
										String text = treeItem.getText();
										if(text != null && text.equals(cname)){
											return treeItem;
										}
									}
								}
								return null;
							}
						});
					}
				} catch (Exception e) {
					KSPromptDialog.showExceptionDefault(KSFilterShell2018.this.getShell(), e);
					PrintInfoUtil.print(e);
				}
		        return Status.OK_STATUS;
		    }
		};
		siteQueryJob.schedule();
	}

	/**
	 * Builds the custom filter area: rule type radios, the source type checkboxes in two panels,
	 * the malicious visitor option, the site tree and the visitor info rule panel.
	 * webVisitorButton and the source checkboxes carry no KS.NAME; their saved form is the f_so_c
	 * list, which initData and saveFilters handle in code.
	 */
	private void createCustomFilterSection(Composite parent) {
		Composite customFilterComposite = new Composite(parent, SWT.NONE);
		GridData customFilterData = new GridData(GridData.FILL_HORIZONTAL);
		customFilterData.verticalIndent = 22;
		customFilterData.horizontalSpan = 2;
		customFilterComposite.setLayoutData(customFilterData);
		customFilterComposite.setLayout(frameUtil.createZeroMarginLayout(2));
		projectGuiUtil.createLabel(customFilterComposite, SWT.NONE, "自定义筛选").setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.BOLD));
		projectGuiUtil.createStyledText(customFilterComposite, "");
		Composite bodyComposite = new KsEnableVisiblePanel(parent, SWT.NONE);
		GridData bodyData = new GridData(GridData.FILL_HORIZONTAL);
		bodyData.horizontalSpan = 2;
		bodyComposite.setLayoutData(bodyData);
		bodyComposite.setBackground(swtResources.getColor(R.color_grayfb));
		
		GridLayout bodyLayout = frameUtil.createGridLayout(2, false);
		bodyLayout.marginTop = 15;
		bodyLayout.marginLeft = 15;
		bodyLayout.marginBottom  = 15;
		bodyComposite.setLayout(bodyLayout);
		
		Label ruleTypeLabel = projectGuiUtil.createLabel(bodyComposite, SWT.NONE, "规则类型：");
		ruleTypeLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.BOLD));
		ruleTypeLabel.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, false, false));
		
		Composite ruleTypeComposite = new Composite(bodyComposite, SWT.NONE);
		GridLayout ruleTypeLayout = frameUtil.createGridLayout(2, false);
		ruleTypeLayout.marginBottom = 10;
		ruleTypeComposite.setLayout(ruleTypeLayout);
		GridData ruleTypeCompositeData = new GridData(GridData.FILL_HORIZONTAL);
		ruleTypeComposite.setLayoutData(ruleTypeCompositeData);
		// Both radios share the f_so_style name and carry "1" and "0" as values; the first is
		// selected by default.
		Button containRadio = projectGuiUtil.createButton(ruleTypeComposite, SWT.RADIO, "满足所有", null);
		containRadio.setData(KS.NAME, "f_so_style");
		containRadio.setData(KS.VALUE, "1");
		containRadio.setSelection(true);
		Button perfectRadio = projectGuiUtil.createButton(ruleTypeComposite, SWT.RADIO, "满足任意", null);
		perfectRadio.setData(KS.NAME, "f_so_style");
		perfectRadio.setData(KS.VALUE, "0");
		
		Label ruleSetLabel = projectGuiUtil.createLabel(bodyComposite, SWT.NONE, "设置规则：");
		ruleSetLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.BOLD));
		sourceFilterButton = projectGuiUtil.createButton(bodyComposite, SWT.CHECK, Messages.bar_filter_source, null);
		sourceFilterButton.setData(KS.NAME, "f_so_e");
		sourceFilterButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		webVisitorButton = projectGuiUtil.createButton(bodyComposite, SWT.CHECK, "网页访客", null);
		GridData sourceButtonData = new GridData();
		sourceButtonData.horizontalIndent = 75;
		sourceButtonData.horizontalSpan = 2;
		webVisitorButton.setLayoutData(sourceButtonData);
		// Empty label in the first grid column beside sourceTypePanel1; its visibility follows
		// sourceFilterButton.
		sourceHintLabel = projectGuiUtil.createLabel(bodyComposite, SWT.NONE, "");
		sourceTypePanel1 = new Composite(bodyComposite, SWT.NONE);
		GridData sourcePanelData1 = new GridData(GridData.FILL_HORIZONTAL);
		sourcePanelData1.horizontalIndent = 31;
		sourceTypePanel1.setLayoutData(sourcePanelData1);
		GridLayout sourcePanelLayout1 = new GridLayout(4, false);
		sourcePanelLayout1.marginHeight = 0;
		sourcePanelLayout1.marginWidth = 0;
		sourceTypePanel1.setLayout(sourcePanelLayout1);
		// Insertion order sets the order of the checkboxes, four per row. The keys are source type
		// ids, stored on each button as sourceType data.
		Map<Integer, String> sourceTypeLabelMap = new LinkedHashMap<Integer, String>();
		sourceTypeLabelMap.put(2, Messages.visitor_sourcetype_search2);
		sourceTypeLabelMap.put(5, Messages.visitor_sourcetype_friendly);
		sourceTypeLabelMap.put(6, Messages.visitor_sourcetype_dirinput);
		sourceTypeLabelMap.put(3, Messages.visitor_sourcetype_blog);
		sourceTypeLabelMap.put(9, Messages.visitor_sourcetype_weixin);
		sourceTypeLabelMap.put(28, Messages.visitor_sourcetype_wxkf);
		sourceTypeLabelMap.put(10, Messages.visitor_sourcetype_mblog);
		sourceTypeLabelMap.put(17, Messages.visitor_sourcetype_zhikeduo);
		sourceTypeLabelMap.put(18, Messages.visitor_sourcetype_fastapp);
		sourceTypeLabelMap.put(24, Messages.visitor_sourcetype_sougou);
		sourceTypeLabelMap.put(25, Messages.visitor_sourcetype_uc);
		sourceTypeLabelMap.put(26, Messages.visitor_sourcetype_kuaishou);
		sourceTypeLabelMap.put(19, Messages.visitor_sourcetype_tencent);
		sourceTypeLabelMap.put(13, Messages.visitor_sourcetype_xst);
		sourceTypeLabelMap.put(13, Messages.visitor_sourcetype_xst);
		sourceTypeLabelMap.put(14, "百度消息中心");
		sourceTypeLabelMap.put(15, "百度搜索推广");
		sourceTypeLabelMap.put(151, "百度信息流推广");
		sourceTypeLabelMap.put(152, "百度熊掌号");
		sourceTypeLabelMap.put(153, "百度自然搜索");
		sourceTypeLabelMap.put(154, "百度百意");
		sourceTypeLabelMap.put(155, "百度其他");
		sourceTypeLabelMap.put(156, "百度知识营销");
		sourceTypeLabelMap.put(157, "百度PC搜索推广");
		sourceTypeLabelMap.put(16, Messages.visitor_sourcetype_toutiao);
		sourceTypeLabelMap.put(4, Messages.visitor_sourcetype_bbs);
		sourceTypeLabelMap.put(8, Messages.visitor_sourcetype_email);
		sourceTypeLabelMap.put(1, Messages.visitor_sourcetype_link);
		sourceTypeButtons = new ArrayList<Button>();
		sourceTypeList = new ArrayList<Integer>();
		// Each checkbox is bound so user clicks update sourceTypeList and webVisitorButton, and it
		// is listed in sourceTypeButtons for initData.
		for (Integer key : sourceTypeLabelMap.keySet()) {
			Button button = projectGuiUtil.createButton(sourceTypePanel1, SWT.CHECK);
			button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			button.setText(sourceTypeLabelMap.get(key));
			button.setData("sourceType", key);
			bindSourceTypeButton(button);
			sourceTypeButtons.add(button);
		}
		// The map is reused for the second panel; its keys are the same six ids that
		// bindSourceTypeButton and initData treat as non-web sources.
		sourceTypeLabelMap.clear();
		sourceTypeLabelMap.put(11, Messages.visitor_sourcetype_sdk);
		sourceTypeLabelMap.put(20, "微客服");
		sourceTypeLabelMap.put(12, "小程序");
		sourceTypeLabelMap.put(21, "微博");
		sourceTypeLabelMap.put(23, Messages.base_douyin);
		sourceTypeLabelMap.put(29, "企业微信");
		sourceTypePanel2 = new Composite(bodyComposite, SWT.NONE);
		GridData sourcePanelData2 = new GridData();
		sourcePanelData2.horizontalIndent = 75;
		sourcePanelData2.horizontalSpan = 2;
		sourceTypePanel2.setLayoutData(sourcePanelData2);
		GridLayout sourcePanelLayout2 = frameUtil.createGridLayout(1, false);
		sourcePanelLayout2.verticalSpacing = 12;
		sourceTypePanel2.setLayout(sourcePanelLayout2);
		for (Integer key : sourceTypeLabelMap.keySet()) {
			Button button = projectGuiUtil.createButton(sourceTypePanel2, SWT.CHECK);
			button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			button.setText(sourceTypeLabelMap.get(key));
			button.setData("sourceType", key);
			bindSourceTypeButton(button);
			sourceTypeButtons.add(button);
		}
		// Spacer in the first column; the malicious, site and info rows below each pair an empty
		// label with a panel in the second column.
		Label label = projectGuiUtil.createLabel(bodyComposite, SWT.NONE, "");
		GridData labelData = new GridData();
		labelData.verticalIndent = 10;
		label.setLayoutData(labelData);
		
		Composite maliciousPanel = new KsEnableVisiblePanel(bodyComposite, SWT.NONE);
		GridData maliciousPanelData = new GridData(GridData.FILL_BOTH);
		maliciousPanelData.verticalIndent = 10;
		maliciousPanel.setLayoutData(maliciousPanelData);
		GridLayout maliciousPanelLayout = frameUtil.createGridLayout(1, false);
		maliciousPanel.setLayout(maliciousPanelLayout);
		maliciousButton = projectGuiUtil.createButton(maliciousPanel, SWT.CHECK, "隐藏系统识别为恶意的访客  (针对浏览中及已离开的访客)", null);
		maliciousButton.setData(KS.NAME, "f_malic");
		
		Label siteFilterLabel = projectGuiUtil.createLabel(bodyComposite, SWT.NONE, "");
		GridData siteFilterLabelData = new GridData();
		siteFilterLabelData.verticalIndent = 10;
		siteFilterLabel.setLayoutData(siteFilterLabelData);
		
		Composite sitePanel = new KsEnableVisiblePanel(bodyComposite, SWT.NONE);
		GridData sitePanelData = new GridData(GridData.FILL_BOTH);
		sitePanelData.verticalIndent = 10;
		sitePanel.setLayoutData(sitePanelData);
		GridLayout sitePanelLayout = frameUtil.createGridLayout(1, false);
		sitePanel.setLayout(sitePanelLayout);
		siteFilterButton = projectGuiUtil.createButton(sitePanel, SWT.CHECK, Messages.bar_filter_site, null);
		siteFilterButton.setData(KS.NAME, "f_s_e");
		SWTUtil.addDeepChildrenModifyListener(siteFilterButton, new KsCommCommand(){
			@Override
			public void doCallback(Object obj) {
				notifyChanged();
			}@Override
			public void doException(Throwable ex) {
			}
		});
		// Starts empty and is filled by the job in initListeners, so saving before the reply
		// arrives finds no site items.
		siteTree = projectGuiUtil.createTree(sitePanel, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION);
		GridData siteTreeData = new GridData();
		siteTreeData.horizontalIndent = 16;
		siteTreeData.heightHint = 90;
		siteTreeData.widthHint = 430;
		siteTree.setLayoutData(siteTreeData);
		
		Label infoLabel = projectGuiUtil.createLabel(bodyComposite, SWT.NONE, "");
		GridData infoLabelData = new GridData();
		infoLabelData.verticalIndent = 10;
		infoLabel.setLayoutData(infoLabelData);
		itemPanel = new KsEnableVisiblePanel(bodyComposite, SWT.NONE);
		GridData itemPanelData1 = new GridData(GridData.FILL_BOTH);
		itemPanelData1.verticalIndent = 10;
		itemPanel.setLayoutData(itemPanelData1);
		
		GridLayout infoPanelLayout = frameUtil.createGridLayout(2, false);
		infoPanelLayout.verticalSpacing = 5;
		itemPanel.setLayout(infoPanelLayout);
		visitorInfoButton = projectGuiUtil.createButton(itemPanel, SWT.CHECK, "访客信息", null);
		visitorInfoButton.setData(KS.NAME, "f_i_e");
		projectGuiUtil.createStyledText(itemPanel, "（除来源类型、站点风格外的所有访客信息，多个值之间“|”隔开）");
		// Adding a condition creates a blank form, appends it to filterForms and builds its row at
		// the end of itemPanel, then relayouts and enables Apply.
		CLabel addFilterLabel = projectGuiUtil.createCLabelLink(itemPanel, "添加条件");
		addFilterLabel.addMouseListener(new MouseClickListener(){
			@Override
			public void mouseClick(MouseEvent e) {
				KSFilterForm form = new KSFilterForm();
				filterForms.add(form);
				addFilterRow(itemPanel,form);
				itemPanel.layout();
				scrollComposite.refreshLayout();
				notifyChanged();
			}
		});
		GridData addFilterLabelData = new GridData();
		addFilterLabelData.horizontalIndent = 15;
		addFilterLabel.setLayoutData(addFilterLabelData);
		// Fills the second column beside the add link.
		projectGuiUtil.createLabel(itemPanel, SWT.NONE, "");
	}

	/**
	 * Loads the saved settings into the widgets. Confirmed stays false throughout, so
	 * notifyChanged ignores the modify events that filling causes. It is set true only at the end,
	 * and from then on user changes enable Apply.
	 */
	@Override
	public void initData() {
		setConfirmed(false);
		Map configMap = personSetCtrl.getAllFilterConfig();
		// Reconciles the time setting. With f_t_k 1, the f_t_s_o_s_i value is kept. With f_t_k 2
		// and f_t_s_u_s_i not -1, f_t_s_u_s_i is copied into f_t_s_o_s_i, the key bound to
		// timeAmountText. For example, f_t_k 2 and f_t_s_u_s_i 30 shows 30. saveFilters always
		// writes f_t_s_u_s_i as -1, so the copy happens only until the next save.
		Integer lastTermType = KSUtil.getInteger(configMap.get("f_t_k"));
		Integer lastTermSecond = KSUtil.getInteger(configMap.get("f_t_s_o_s_i"));
		Integer lastUredTermSecond = KSUtil.getInteger(configMap.get("f_t_s_u_s_i"));
		if(NumberUtils.isEqualsInt(lastTermType,1)){//大于
			configMap.put("f_t_s_o_s_i", lastTermSecond);
		}else if(NumberUtils.isEqualsInt(lastTermType,2) && !NumberUtils.isEqualsInt(lastUredTermSecond,-1)){//小于
			configMap.put("f_t_s_o_s_i", lastUredTermSecond);
		}
		// f_so_c is a comma-separated id list. Every button whose sourceType matches a listed id
		// is ticked and its id added to sourceTypeList, because setSelection raises no event. For
		// example, "2,11" ticks both boxes and also webVisitorButton, the latter because of 2.
		String sourceTypesString = KSUtil.getString(configMap.get("f_so_c"));
		if (KSUtil.isNotEmpty(sourceTypesString)) {
			String[] sourceTypeStrings = sourceTypesString.split("\\,");
			for (Button button : sourceTypeButtons) {
				for (String tag : sourceTypeStrings) {
					Integer sourceType = KSUtil.getInteger(tag);
					if (sourceType != null && sourceType.equals(NumberUtils.object2Integer(button.getData("sourceType")))) {
						button.setSelection(true);
						sourceTypeList.add(NumberUtils.object2Integer(button.getData("sourceType")));
						// Any loaded type outside these six keys also ticks webVisitorButton.
						if (!NumberUtils.isEqualsInt(11, sourceType) && 
								!NumberUtils.isEqualsInt(20, sourceType) &&
								!NumberUtils.isEqualsInt(12, sourceType) &&
								!NumberUtils.isEqualsInt(23, sourceType) &&
								!NumberUtils.isEqualsInt(29, sourceType) &&
								!NumberUtils.isEqualsInt(21, sourceType)) {
							webVisitorButton.setSelection(true);
						}
					}
				}
			}
		}
		// After fillControls, Selection is sent to three check buttons so the shared adapter sets
		// the dependent controls' visibility and enablement from the loaded values.
		frameUtil.fillControls(contentComposite, configMap);
		SWTUtil.doSwtEvent(timeFilterButton, SWT.Selection);
		SWTUtil.doSwtEvent(sourceFilterButton, SWT.Selection);
		SWTUtil.doSwtEvent(siteFilterButton, SWT.Selection);
		// Saved rule rows replace the in-memory list only when the file yields at least one form;
		// otherwise filterForms is kept as it is.
		List<KSFilterForm> infoFilters = DialogList18Ctrl.getInstance().loadFilterFile(KS.VISITORFILTER);
		if (infoFilters != null && infoFilters.size()>0 ) {
			filterForms = infoFilters;
		}
		if (filterForms != null && filterForms.size() > 0) {
			for (KSFilterForm form : filterForms) {
				addFilterRow(itemPanel, form);
			}
		}
		// Sent after the rows exist, so their visibility follows the loaded visitorInfoButton
		// state.
		SWTUtil.doSwtEvent(visitorInfoButton, SWT.Selection);
		setConfirmed(true);
	}
	
	/**
	 * Writes the settings every time. The dialogs are refreshed only when Apply was enabled, which
	 * also clears Apply, and the window closes only if closeShell is true.
	 */
	@Override
	protected void doSave(boolean closeShell) {
		saveFilters();
		if(isApplyEnabled()){
			PersonSetCtrl.getInstance().refreshDialogs();
			setApplyEnabled(false);
		}
		if(closeShell){
			close();
		}
	}
	
	/**
	 * When loading has finished and there are unsaved changes (Apply enabled), closing is first
	 * blocked and the user is asked. On confirmation saveOrUpate runs and the method returns with
	 * doit still false, skipping the base handler here. Declining, having no changes, or an error
	 * falls through to the base handler with doit set true.
	 */
	@Override
	public void onShellClose(ShellEvent e) {
		try {
			if(isConfirmed() && isApplyEnabled()){
				e.doit = false;
				KSConfirmDialog confirmDialog = new KSConfirmDialog(getShell(), Messages.base_changeinfo, Messages.base_changecontent);
				confirmDialog.open();
				if(confirmDialog.isConfirmed()){
					saveOrUpate();
					return;
				}
			}
		} catch (Throwable ex) {
			// Errors are always logged but shown to the user only when KS.isconoleShow is set.
			PrintInfoUtil.print("关闭筛选访客", ex);
			if(KS.isconoleShow){
				KSPromptDialog.showExceptionDefault(this.getShell(), ex);
			}
		}
		super.onShellClose(e);
		e.doit = true;
	}
	
	/**
	 * Builds one config map and writes it in a single updateConfigValues call. Named controls are
	 * collected first, so the explicit puts after them (f_so_c from sourceTypeList and f_t_s_u_s_i
	 * as -1) override any collected value. Site keys come from fillSiteConfig, and the rule rows
	 * go to a separate filter file.
	 */
	public void saveFilters() {
		Map<String, Object> configMap = new HashMap<String, Object>();
		frameUtil.collectFormData(contentComposite, configMap);
		configMap.put("f_so_c", KSUtil.list2String(sourceTypeList));
		configMap.put("f_t_s_u_s_i", "-1");
		if (this.filterForms != null) {
			DialogList18Ctrl.getInstance().saveFilterFile(this.filterForms, KS.VISITORFILTER);
		}
		fillSiteConfig(configMap);
		myDao.updateConfigValues(configMap);
	}

	/**
	 * Runs on user clicks only. Unticking removes the id and clears webVisitorButton once no box
	 * in the web panel is ticked. Ticking adds the id and ticks webVisitorButton unless the id is
	 * one of the six non-web types. For example, ticking 2 ticks webVisitorButton, ticking 11 does
	 * not, and unticking the last web box clears it.
	 */
	private void bindSourceTypeButton(final Button buttonSelect) {
		buttonSelect.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!buttonSelect.getSelection()) {
					// remove gets an Integer, so the value is removed, not an index.
					sourceTypeList.remove(KSUtil.getInteger(buttonSelect.getData("sourceType")));
					boolean flag = true;
					// Only the web panel is scanned, even when the unticked box is in the non-web
					// panel.
					Control[] cs = sourceTypePanel1.getChildren();
					for (Control control : cs) {
						if(control instanceof Button){
							if(((Button) control).getSelection()){
								flag = false;
								break;
							}
						}
					}
					if (flag) {
						webVisitorButton.setSelection(false);
					}
				} else {
					Integer type = KSUtil.getInteger(buttonSelect.getData("sourceType"));
					sourceTypeList.add(KSUtil.getInteger(buttonSelect.getData("sourceType")));
					if (NumberUtils.isEqualsInt(type, 11) || 
							NumberUtils.isEqualsInt(type, 20) ||
							NumberUtils.isEqualsInt(type, 21) ||
							NumberUtils.isEqualsInt(type, 23) ||
							NumberUtils.isEqualsInt(type, 29) ||
							NumberUtils.isEqualsInt(type, 12)) { //非网页来源直接跳过, 否则勾选网页访客
						return;
					}
					webVisitorButton.setSelection(true);
				}
			}
		});
	}

	/**
	 * Builds one rule row bound to form: a type combo, a term combo, a text field and a delete
	 * link. The form holds the row's state and each widget writes into it on change, so saving
	 * reads filterForms without touching the widgets. The row is tagged with validate data so the
	 * visitorInfoButton branch can show or hide it.
	 */
	private void addFilterRow(final Composite parent, final KSFilterForm form) {
		final Composite tr = new Composite(parent, SWT.NONE);
		tr.setData("validate","item");
		GridData trData = new GridData(GridData.FILL_HORIZONTAL);
		trData.horizontalSpan = 2;
		trData.horizontalIndent = 15;
		tr.setLayoutData(trData);
		GridLayout trLayout = new GridLayout(4, false);
		trLayout.marginHeight = 0;
		trLayout.marginWidth = 0;
		tr.setLayout(trLayout);
		final Combo typeCombo = projectGuiUtil.createCombo(tr, SWT.READ_ONLY);
		typeCombo.setData(KS.NAME, "f_info_style");
		GridData typeComboData = new GridData(GridData.FILL, GridData.BEGINNING, false, false);
		typeCombo.setLayoutData(typeComboData);
		// Insertion order fixes the combo indices; the data key for index i is String.valueOf(i)
		// and holds the FILTERINFOTYPE. history_recid is present only when the AF_OC_RECID service
		// is available; without it, every later entry moves up one index.
		Map<FILTERINFOTYPE, String> comboMap = new LinkedHashMap<FILTERINFOTYPE, String>();
		comboMap.put(FILTERINFOTYPE.tdvi_allnull, Messages.base_all);
		comboMap.put(FILTERINFOTYPE.visitor_name, Messages.visitor_name);
		comboMap.put(FILTERINFOTYPE.tdvi_visitor_id, Messages.tdvi_visitor_id);
		if(personSetCtrl.memoryService.hasService(IncrementServices.AF_OC_RECID.name())){
			comboMap.put(FILTERINFOTYPE.history_recid, Messages.history_recid);
		}
		comboMap.put(FILTERINFOTYPE.tdvi_pre_accept, Messages.tdvi_pre_accept);
		comboMap.put(FILTERINFOTYPE.tdvi_visit_first, Messages.tdvi_visit_first);
		comboMap.put(FILTERINFOTYPE.tdvi_visit_pretime, Messages.tdvi_visit_pretime);
		comboMap.put(FILTERINFOTYPE.tdvi_this_entertime, Messages.tdvi_this_entertime);
		comboMap.put(FILTERINFOTYPE.tdvi_visit_time, Messages.tdvi_visit_time);
		comboMap.put(FILTERINFOTYPE.tdvi_visit_pages, Messages.tdvi_visit_pages);
		comboMap.put(FILTERINFOTYPE.tdvi_otherinfo, Messages.tdvi_otherinfo);
		comboMap.put(FILTERINFOTYPE.history_classify, Messages.history_classify);
		comboMap.put(FILTERINFOTYPE.tdvi_source_province, Messages.tdvi_source_province);
		comboMap.put(FILTERINFOTYPE.tdvi_source_ip, Messages.tdvi_source_ip);
		comboMap.put(FILTERINFOTYPE.tdvi_amendip, Messages.tdvi_amendip);
		comboMap.put(FILTERINFOTYPE.tdvi_ip_infotip, Messages.tdvi_ip_infotip);
		comboMap.put(FILTERINFOTYPE.tdvi_ip_info, Messages.tdvi_ip_info);
		comboMap.put(FILTERINFOTYPE.tdvi_source_link, Messages.tdvi_source_link);
		comboMap.put(FILTERINFOTYPE.tdvi_search_keyword, Messages.tdvi_search_keyword);
		comboMap.put(FILTERINFOTYPE.tdvi_search_bidword, Messages.tdvi_search_bidword);
		comboMap.put(FILTERINFOTYPE.tdvi_search_dialogword, Messages.tdvi_search_dialogword);
		comboMap.put(FILTERINFOTYPE.tdvi_search_keywordall, Messages.tdvi_search_keywordall);
		comboMap.put(FILTERINFOTYPE.tdvi_view_page, Messages.tdvi_view_page);
		comboMap.put(FILTERINFOTYPE.tdvi_view_pagetitle, Messages.tdvi_view_pagetitle);
		comboMap.put(FILTERINFOTYPE.tdvi_diapage, Messages.tdvi_diapage);
		comboMap.put(FILTERINFOTYPE.tdvi_diapage, Messages.tdvi_diapage);
		comboMap.put(FILTERINFOTYPE.tdvi_system_resolution, Messages.tdvi_system_resolution);
		comboMap.put(FILTERINFOTYPE.tdvi_system_displaycolor, Messages.tdvi_system_displaycolor);
		comboMap.put(FILTERINFOTYPE.tdvi_system_os, Messages.tdvi_system_os);
		comboMap.put(FILTERINFOTYPE.tdvi_system_browser, Messages.tdvi_system_browser);
		comboMap.put(FILTERINFOTYPE.tdvi_system_lang, Messages.tdvi_system_lang);
		comboMap.put(FILTERINFOTYPE.tdvi_system_useragent, Messages.tdvi_system_useragent);
		comboMap.put(FILTERINFOTYPE.tdvi_micro_sex, Messages.micro_sex);
		comboMap.put(FILTERINFOTYPE.tdvi_appdevice, Messages.tdvi_appdevice);
		// iindex locates the form's saved type; a type not in the map, or null, leaves it at 0,
		// the first entry.
		int index = 0;
		int iindex = 0;
		for (Map.Entry<FILTERINFOTYPE, String> entry : comboMap.entrySet()) {
			FILTERINFOTYPE key = entry.getKey();
			typeCombo.add(entry.getValue());
			if(index == 0){
				typeCombo.setData(String.valueOf(index),key);
			}else{
				typeCombo.setData(String.valueOf(index), key);
			}
			if (key.equals(form.getInfoStyle())) {
				iindex = index;
			}
			index++;
		}
		typeCombo.select(iindex);

		final Combo termCombo = projectGuiUtil.createCombo(tr, SWT.READ_ONLY);
		termCombo.setData(KS.NAME, "f_i_k");
		GridData termComboData = new GridData(GridData.FILL, GridData.BEGINNING, false, false);
		termCombo.setLayoutData(termComboData);
		termCombo.add(Messages.base_contain);
		termCombo.setData(String.valueOf(0),String.valueOf(0));
		termCombo.add(Messages.base_discontain);
		termCombo.setData(String.valueOf(1),String.valueOf(1));
		termCombo.add(Messages.filter_timeamount);
		termCombo.setData(String.valueOf(2),String.valueOf(2));
		// The entries carry "0", "1" and "2", so the form's termStyle doubles as the index after
		// NumberUtils.object2int converts it.
		termCombo.select(NumberUtils.object2int(form.getTermStyle()));

		final Text ruleText = projectGuiUtil.createText(tr, SWT.WRAP | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL, "");
		ruleText.setTextLimit(1000);
		GridData ruleTextData = new GridData();
		ruleTextData.heightHint = 60;
		ruleTextData.widthHint = 270;
		ruleText.setLayoutData(ruleTextData);
		ruleText.setBackground(swtResources.getColor(R.color_white));
		ruleText.setTextLimit(1000);
		// The listener is attached before setText, and setText sends a Modify event, so the
		// initial content is also trimmed and written back into the form.
		ruleText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				Text text = (Text) e.widget;
				form.setContent(text.getText().trim());
			}
		});
		ruleText.setText(KSUtil.getString(form.getContent()));
		CLabel deleteFilterLabel = projectGuiUtil.createCLabelLink(tr, Messages.base_del);
		deleteFilterLabel.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				// Removing the form drops it from the next save; disposing the row removes its
				// widgets.
				filterForms.remove(form);
				tr.dispose();
				itemPanel.layout();
				scrollComposite.refreshLayout();
				notifyChanged();
			}
		});
		// Writes combo changes into the form: the type combo's value is cast to FILTERINFOTYPE and
		// the term combo's to String.
		SelectionAdapter visitorListenerAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Widget w = e.widget;
				if (w.equals(typeCombo)) {
					FILTERINFOTYPE style = (FILTERINFOTYPE)SWTUtil.getComboValue(typeCombo);
					form.setInfoStyle(style);
				} else if (w.equals(termCombo)) {
					String style = (String)SWTUtil.getComboValue(termCombo);
					form.setTermStyle(style);
				}
			}
		};
		typeCombo.addSelectionListener(visitorListenerAdapter);
		termCombo.addSelectionListener(visitorListenerAdapter);
		// Rows are created after createBody attached the change listeners, so each row needs its
		// own.
		addChangeListeners(tr);
	}

	/**
	 * Builds the quick filter area: a title and hint in the two content columns, then a body
	 * spanning both with the time row and two checkboxes named fDias and unDias.
	 */
	private void createQuickFilterSection(Composite parent) {
		Label quickFilterLabel = projectGuiUtil.createLabel(parent, SWT.NONE, "快捷筛选");
		quickFilterLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.BOLD));
		StyledText styledText = projectGuiUtil.createStyledText(parent, "（各筛选条件之间是或关系）");
		GridData styledTextData = new GridData();
		styledTextData.verticalIndent = 5;
		styledText.setLayoutData(styledTextData);
		Composite bodyComposite = new Composite(parent, SWT.NONE);
		GridData bodyData = new GridData(GridData.FILL_HORIZONTAL);
		bodyData.horizontalSpan = 2;
		bodyComposite.setLayoutData(bodyData);
		bodyComposite.setBackground(swtResources.getColor(R.color_grayfb));
		bodyComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout bodyLayout = new GridLayout(1, false);
		bodyLayout.marginTop = 10;
		bodyLayout.marginLeft = 10;
		bodyLayout.marginBottom = 10;
		bodyComposite.setLayout(bodyLayout);
		
		Composite subComposite = new Composite(bodyComposite, SWT.NONE);
		// Five columns: checkbox, condition combo, seconds field, unit label and hint.
		GridLayout subLayout = new GridLayout(5, false);
		subLayout.marginHeight = 0;
		subLayout.marginWidth = 0;
		subComposite.setLayout(subLayout);
		subComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		timeFilterButton = projectGuiUtil.createButton(subComposite, SWT.CHECK, Messages.filter_timetip, null);
		timeFilterButton.setData(KS.NAME, "f_t_e");
		timeFilterCombo = projectGuiUtil.createCombo(subComposite, SWT.READ_ONLY);
		timeFilterCombo.setData(KS.NAME, "f_t_k");
		timeFilterCombo.add(Messages.filter_timeover);
		// Entry indices 0 to 2 carry data "1" to "3", the values initData compares f_t_k against.
		timeFilterCombo.setData(String.valueOf(0), String.valueOf(1));
		timeFilterCombo.add(Messages.filter_timeunder);
		timeFilterCombo.setData(String.valueOf(1), String.valueOf(2));
		timeFilterCombo.add(Messages.filter_timeamount);
		timeFilterCombo.setData(String.valueOf(2), String.valueOf(3));
		timeFilterCombo.select(0);
		timeAmountText = projectGuiUtil.createText(subComposite, SWT.BORDER, Integer.valueOf(5), "f_t_s_o_s_i");
		// Checks each edit. The candidate number is the inserted text alone when it replaces from
		// the start; otherwise it is the current text with the insertion appended, whatever the
		// caret position. A non-empty insertion is rejected if that number is below 1 or if it
		// holds any non-digit, while deletions have empty text and always pass. For example,
		// typing 0 into an empty field gives 0 and is rejected, while typing 0 after 1 gives 10
		// and is kept.
		timeAmountText.addListener(SWT.Verify, new Listener() {
			@Override
	        public void handleEvent(Event e) {
	            String string = e.text;
                char[] chars = new char[string.length()];
                String text = timeAmountText.getText();
                int newInt;
                if(e.start == 0 && !"".equals(string)){
                    newInt = KSUtil.getInt(string);
                }else{
                    newInt = KSUtil.getInt(text + string);
                }
                if (newInt < 1 && !"".equals(string) ) {
                    e.doit = false;
                    return;
                }
                string.getChars(0, chars.length, chars, 0);
                for (int i = 0; i < chars.length; i++) {
                    if (!('0' <= chars[i] && chars[i] <= '9')) {
                        e.doit = false;
                        return;
                    }
                }
	        }
		});
		GridData timeAmounGridData = new GridData(50, -1);
		timeAmountText.setLayoutData(timeAmounGridData);
		projectGuiUtil.createLabel(subComposite, SWT.NONE, Messages.base_second);
		StyledText timeHintLabel = projectGuiUtil.createStyledText(subComposite, "（针对浏览中的访客）");
		GridData timeHingGridData = new GridData(GridData.FILL_HORIZONTAL);
		timeHintLabel.setLayoutData(timeHingGridData);
		timeHingGridData.verticalIndent = 5;
		Composite dialogComposite = new Composite(bodyComposite, SWT.NONE);
		dialogComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		dialogComposite.setLayout(frameUtil.createZeroMarginLayout(2));
		Button visitorDiaButton = projectGuiUtil.createButton(dialogComposite, SWT.CHECK, "显示有过对话的访客", null);
		visitorDiaButton.setData(KS.NAME, "fDias");
		StyledText diaHintLabel = projectGuiUtil.createStyledText(dialogComposite, "（针对浏览中及已离开的访客）");
		GridData diaHinGridData = new GridData();
		diaHinGridData.verticalIndent = 5;
		diaHintLabel.setLayoutData(diaHinGridData);
		Composite hiddenComposite = new Composite(bodyComposite, SWT.NONE);
		hiddenComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		hiddenComposite.setLayout(frameUtil.createZeroMarginLayout(2));
		Button hiddenDiaButton = projectGuiUtil.createButton(hiddenComposite, SWT.CHECK, "隐藏对话中未发消息访客", null);
		hiddenDiaButton.setData(KS.NAME, "unDias");
		StyledText hiddenHintLabel = projectGuiUtil.createStyledText(hiddenComposite, "（针对：自己对话、监控客服对话、机器人对话访客生效）");
		GridData hiddenHinGridData = new GridData();
		hiddenHinGridData.verticalIndent = 5;
		hiddenHintLabel.setLayoutData(hiddenHinGridData);
		Composite shareComposite = new Composite(bodyComposite, SWT.NONE);
		shareComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		shareComposite.setLayout(frameUtil.createZeroMarginLayout(2));
	}
	
    /**
     * Routes modify notifications from comp and all its descendants to notifyChanged; errors
     * reported to the callback are dropped.
     */
    private void addChangeListeners(Composite comp) {
        SWTUtil.addDeepChildrenModifyListener(comp, new KsCommCommand(){
            @Override
            public void doCallback(Object obj) {
                notifyChanged();
            }@Override
            public void doException(Throwable ex) {
            }
        });
    }
    
    /**
     * Turns Apply on once a change follows loading. It acts only when confirmed is set, which
     * initData does at its end, and only while Apply is still off, so repeated changes do nothing
     * more; every call logs both flags.
     */
    public void notifyChanged() {
        KSFilterShell2018 dialog = KSFilterShell2018.this;
        PrintInfoUtil.print("  : " + dialog.isConfirmed() + "  : " + !dialog.isApplyEnabled());
        if (dialog != null && dialog.isConfirmed() && !dialog.isApplyEnabled()) {
            dialog.setApplyEnabled(true);
        }
    }
	

	/**
	 * Writes one siteId<id> key per site root, plus f_s_c; the restore step in the site job reads
	 * them back. A ticked site stores its ticked style ids joined by KSUtil.list2String, or -1
	 * when none is ticked, and an unticked site stores true. For example, site 7 with styles 3 and
	 * 5 ticked gives siteId7 built from 3 and 5, site 8 ticked alone gives -1, site 9 unticked
	 * gives true, and f_s_c lists 7 and 8.
	 */
	private void fillSiteConfig(Map<String, Object> configMap) {
		List<String> siteList = new ArrayList<String>();
		List<String> styleList = new ArrayList<String>();
		TreeItem[] siteTreeItems = siteTree.getItems();
		if(siteTreeItems != null){
	        for (TreeItem si : siteTreeItems) {
	            boolean isChecked = si.getChecked();
	            String siteKey = KSUtil.getString(si.getData(KS.VALUE));
	            String key = "siteId" + siteKey;
	            if (isChecked) {
	                siteList.add(siteKey);
	                // styleList is shared across sites and cleared for each ticked one.
	                styleList.clear();
	                TreeItem[] childrenTreeItems = si.getItems();
	                if(childrenTreeItems != null){
	                    for (TreeItem st : childrenTreeItems) {
	                        if (st.getChecked()) {
	                            styleList.add(KSUtil.getString(st.getData(KS.VALUE)));
	                        }
	                    }
	                }
	                String str = KSUtil.list2String(styleList);
	                if (KSUtil.isEmpty(str)) {
	                    str = "-1";
	                }
	                configMap.put(key, str);
	            } else {
	                configMap.put(key, "true");
	            }
	        }
		}
        configMap.put("f_s_c", KSUtil.list2String(siteList));
    }

}
