/*
 * Builds and runs a filter settings dialog for visitors, with four optional filters: by dwell
 * time, by message content, by source type and by site and style. Each filter control carries a
 * config key, and initData fills the controls from PersonSetCtrl's filter config. saveFilter
 * gathers the values from the panel, adds the source, time and site entries, and writes them
 * through myDao. The site tree is filled later by a background Job, which then restores the saved
 * site checks. Any edit made after loading calls markChanged, which enables Apply; closing with
 * unsaved changes asks the user to confirm first.
 */
package cn.jalsavel.cs.setup.screenvisitor;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.setup.PersonSetCtrl;
import cn.jalsavel.cs.setup.SetDialog;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Settings dialog that shows only the Apply button among the standard buttons.
 */
public class KSFilterShell extends SetDialog{
	protected PersonSetCtrl personSetCtrl;

	/**
	 * Filled in createBody in the order of the sourceTypes map; initData walks it to restore the
	 * saved selection.
	 */
	private List<Button> sourceButtons; // 用于保存来源类型按钮

	/**
	 * Holds the sourceType integers of the checked buttons and is the only source of the saved
	 * "f_so_c" value. trackSourceSelection and initData keep it in step with the buttons.
	 */
	private List<Integer> selectedSourceTypes; // 选中的来源

	public KSFilterShell(Composite parent) {
		super(parent);
		showOkButton = false;
		showCancelButton = false;
		showApplyButton = true;
		this.initWindow(Messages.bar_filter);
	}

	/**
	 * Root of every keyed control; frameUtil reads and writes form values through this composite.
	 */
	private Composite filterPanel; //过滤面板
	private Button timeCheck;
	private Combo timeCombo;
	private Text timeText;

	private Button infoCheck;
	private Combo infoCombo;
	private Text infoText;

	private Button sourceCheck;
	private Composite sourceGroup;

	private Button siteCheck;
	private Tree siteTree;

	@Override
	public void createBody(Composite parent) {
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 30;
		bodyCanvas.setLayoutData(gd);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		// These collections are created here, before any button is made, because
		// trackSourceSelection and initData depend on them.
		this.sourceButtons = new ArrayList<Button>();
		this.personSetCtrl = PersonSetCtrl.getInstance();
		selectedSourceTypes = new ArrayList<Integer>();
		//提示消息
		Composite prompt = new Composite(parent, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		Image image = swtResources.getImage(R.code_title2);
		gd.heightHint = image.getBounds().height;
		prompt.setLayoutData(gd);
		prompt.setBackgroundImage(image);
		prompt.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginLeft = 8;
		gridLayout.marginRight = 10;
		prompt.setLayout(gridLayout);
		projectGuiUtil.createCLabel(prompt, Messages.base_prompt + "："+ Messages.filter_tip, R.base_promptGif).setLayoutData(
				new GridData(SWT.FILL, GridData.CENTER, false, true));

		//内容面板
		filterPanel = new Composite(parent, SWT.NONE);
		gridLayout = frameUtil.createGridLayout(1);
		gridLayout.marginRight = 30;
		filterPanel.setLayout(gridLayout);
		filterPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		filterPanel.setBackground(swtResources.getColor(R.color_white));
		filterPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		gridLayout = frameUtil.createGridLayout(2);
		gridLayout.marginLeft = 25;
		gridLayout.marginRight = 30;
		gridLayout.marginBottom = 10;
		gridLayout.verticalSpacing = 5;
		filterPanel.setLayout(gridLayout);

		//按时间 过滤
		projectGuiUtil.createRightLabel(filterPanel, Messages.bar_filter_time+"："); //标签
		Composite timeGroup = new Composite(filterPanel,SWT.NONE);
		timeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		timeGroup.setLayout(new GridLayout(4, false));

		timeCheck = projectGuiUtil.createButton(timeGroup, SWT.CHECK, Messages.filter_timetip, null);
		// The KS.NAME key pairs each control with its config entry when the panel is filled from
		// or collected into a config map.
		timeCheck.setData(KS.NAME, "f_t_e");//配置键

		timeCombo = projectGuiUtil.createCombo(timeGroup, SWT.READ_ONLY);
		timeCombo.setData(KS.NAME, "f_t_k");//配置键
		timeCombo.add(Messages.filter_timeover);
		// Each combo index, as a string key, is paired with a value string: index "0" holds "1"
		// (over), "1" holds "2" (under), "2" holds "3". initData tests the saved "f_t_k" against 1
		// and 2.
		timeCombo.setData("0", String.valueOf(1));
		timeCombo.add(Messages.filter_timeunder);
		timeCombo.setData("1", String.valueOf(2));
		timeCombo.add(Messages.filter_timeamount);
		timeCombo.setData("2", String.valueOf(3));
		timeCombo.select(0);

		// One seconds field serves as both the over and the under bound; see initData and
		// saveFilter for how the two stored keys fold into it.
		timeText = projectGuiUtil.createText(timeGroup, SWT.BORDER, 5, "f_t_s_o_s_i");//配置键

		//数字文本框
		SWTUtil.setTextDigitsListener(timeText);

		gd = new GridData(50, -1);
		timeText.setLayoutData(gd);

		projectGuiUtil.createLabel(timeGroup, SWT.NONE, Messages.base_second);  //label

		// Any change inside the group marks the dialog as changed, but only once loading is over.
		addChangeListener(timeGroup);


		//按内容 过滤
		Label infoLabel = projectGuiUtil.createRightLabel(filterPanel,Messages.bar_filter_info+"："); //标签
		gd = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		gd.verticalIndent = 5;
		infoLabel.setLayoutData(gd);

		Composite infoGroup = new Composite(filterPanel,SWT.NONE);  //group
		gd = new GridData(GridData.FILL_HORIZONTAL);
		infoGroup.setLayoutData(gd);
		gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = 0;   //用于调整间隙
		gridLayout.marginHeight = 0;
		gridLayout.marginBottom = 5;
		infoGroup.setLayout(gridLayout);
		infoCheck = projectGuiUtil.createButton(infoGroup, SWT.CHECK, Messages.filter_infotitle, null);
		infoCheck.setData(KS.NAME, "f_i_e");  //配置键

		infoCombo = projectGuiUtil.createCombo(infoGroup, SWT.READ_ONLY);
		infoCombo.setData(KS.NAME, "f_i_k");  //配置键
		gd = new GridData();
		gd.horizontalIndent = 16;
		infoCombo.setLayoutData(gd);
		infoCombo.add(Messages.base_contain);
		// The content combo pairs index "0" with "0" (contains) and index "1" with "1" (does not
		// contain).
		infoCombo.setData("0", String.valueOf(0));
		infoCombo.add(Messages.base_discontain);
		infoCombo.setData("1", String.valueOf(1));
		infoCombo.select(0);

		infoText = projectGuiUtil.createText(infoGroup, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL, 1000, "f_i_c_t"); //配置键

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 90;
		gd.horizontalIndent = 16;
		infoText.setLayoutData(gd);

		addChangeListener(infoGroup);

		//设置提示语
		SWTUtil.addTipFocusListener(infoText,Messages.filter_infotip);

		//按来源类型过滤
		Label sourceLabel = projectGuiUtil.createRightLabel(filterPanel,	Messages.bar_filter_source+"：");
		gd = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		gd.verticalIndent = 5;
		sourceLabel.setLayoutData(gd);

		Composite sourceGroup0 = new Composite(filterPanel, SWT.NONE);
		sourceGroup0.setLayout(frameUtil.createGridLayout(1));
		sourceGroup0.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));


		sourceCheck = projectGuiUtil.createButton(sourceGroup0, SWT.CHECK, Messages.filter_typetip, null);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 5;
		sourceCheck.setLayoutData(gd);
		sourceCheck.setData(KS.NAME, "f_so_e");  //配置键

		sourceGroup = new Composite(sourceGroup0,SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 16;
		sourceGroup.setLayoutData(gd);
		// Four columns of equal width, so the source buttons wrap into rows of four.
		gridLayout = new GridLayout(4, true);


		sourceGroup.setLayout(gridLayout);

		// LinkedHashMap keeps insertion order, so the buttons appear in the order listed here and
		// not sorted by key.
		Map<Integer, String> sourceTypes = new LinkedHashMap<Integer, String>();
		sourceTypes.put(2, Messages.visitor_sourcetype_search2); //搜索
		sourceTypes.put(5, Messages.visitor_sourcetype_friendly);  //友情链接
		sourceTypes.put(6, Messages.visitor_sourcetype_dirinput);  //直接输入
		sourceTypes.put(3, Messages.visitor_sourcetype_blog);  //博客
		sourceTypes.put(9, Messages.visitor_sourcetype_weixin);  //微信
		sourceTypes.put(28, Messages.visitor_sourcetype_wxkf);  //微信
		sourceTypes.put(10, Messages.visitor_sourcetype_mblog);  //微博
		sourceTypes.put(17, Messages.visitor_sourcetype_zhikeduo);  //智客多
		sourceTypes.put(19, Messages.visitor_sourcetype_tencent);  //腾讯
		sourceTypes.put(18, Messages.visitor_sourcetype_fastapp);  //微信快捷
		sourceTypes.put(24, Messages.visitor_sourcetype_sougou);  //搜狗
		sourceTypes.put(25, Messages.visitor_sourcetype_uc);  //UC
		sourceTypes.put(26, Messages.visitor_sourcetype_kuaishou);  //快手
		sourceTypes.put(13, Messages.visitor_sourcetype_xst);  //小视听
		sourceTypes.put(16, Messages.visitor_sourcetype_toutiao);
		sourceTypes.put(4, Messages.visitor_sourcetype_bbs);  //论坛
		sourceTypes.put(8, Messages.visitor_sourcetype_email);  //邮箱
		sourceTypes.put(1, Messages.visitor_sourcetype_link); // 链接
		sourceTypes.put(11, Messages.visitor_sourcetype_sdk); // SDK
		sourceTypes.put(12, "微信小程序");

		Button b;
		for (Integer sourceType : sourceTypes.keySet()) {
			b = projectGuiUtil.createButton(sourceGroup, SWT.CHECK);
			b.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			b.setText(sourceTypes.get(sourceType));
			// The integer key is stored on the button and later read back by both
			// trackSourceSelection and initData.
			b.setData("sourceType",sourceType);
			this.trackSourceSelection(b);
			this.sourceButtons.add(b);
		}

		// Registered on the outer group, so the master checkbox and every source button count as
		// changes.
		addChangeListener(sourceGroup0);

		//按站点 过滤
		Label siteLabel = projectGuiUtil.createRightLabel(filterPanel,Messages.bar_filter_site+"："); //标签
		gd = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		gd.verticalIndent = 5;
		siteLabel.setLayoutData(gd);

		Composite siteGroup = new Composite(filterPanel,SWT.NONE);  //group
		siteGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		siteGroup.setLayout(new GridLayout(1, false));

		siteCheck = projectGuiUtil.createButton(siteGroup, SWT.CHECK, Messages.filter_sitetip, null);
		siteCheck.setData(KS.NAME, "f_s_e");  //配置键

		//站点复选框
        SWTUtil.addDeepChildrenModifyListener(siteCheck, new KsCommCommand() {
			public void doException(Throwable e) {
			}

			public void doCallback(Object data) {
				markChanged();
			}
		});

		siteTree = projectGuiUtil.createTree(siteGroup, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION);  //tree
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalIndent = 16;
		siteTree.setLayoutData(gd);
		siteTree.setBackground(swtResources.getColor(R.color_white));

		//按钮
		addThreeButtons(parent, Messages.base_ok, Messages.base_cancel,Messages.base_app);
		addListeners();

		initData();
	}

	/**
	 * Lets edits anywhere under the composite enable Apply through markChanged.
	 */
	private void addChangeListener(Composite siteGroup) {
		//[变化处理]
		SWTUtil.addDeepChildrenModifyListener(siteGroup, new KsCommCommand() {
			public void doException(Throwable e) {
			}
			public void doCallback(Object data) {
				markChanged();
			}
		});
	}

	/**
	 * Wires the enable and disable logic for the four master checkboxes, keeps tree checks in
	 * step, custom-paints tree selection, and starts the background site load. It runs before
	 * initData, so the checkbox listener is already in place when initData fires the Selection
	 * events.
	 */
	protected void addListeners(){
		SelectionAdapter listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Widget widget = e.widget;
				if (widget instanceof Button) {
					Button button = (Button) widget;
					boolean selection = button.getSelection();

					// A master checkbox turns its controls on or off, and the text field also gets
					// a white or grey background so its read-only state is visible.
					if (button.equals(timeCheck)) { //按时间过滤
						timeCombo.setEnabled(selection);
						timeText.setEditable(selection);
						if(selection){
							timeText.setBackground(swtResources.getColor(R.color_white));
						}else{
							timeText.setBackground(swtResources.getColor(R.color_grayec));
						}
					} else if (button.equals(infoCheck)) { //按内容过滤
						infoCombo.setEnabled(selection);
						infoText.setEditable(selection);
						if(selection){
							infoText.setBackground(swtResources.getColor(R.color_white));
						}else{
							infoText.setBackground(swtResources.getColor(R.color_grayec));
						}
					} else if (button.equals(sourceCheck)) { //按来源过滤
						// Every child Button in the source group is switched; any checks already
						// set stay as they are while disabled.
						Control[] sourceButtons = sourceGroup.getChildren();
						if (sourceButtons != null && sourceButtons.length > 0) {
							for (Control c : sourceButtons) {
								if (c instanceof Button) {
									c.setEnabled(selection);
								}
							}
						}
					} else if (button.equals(siteCheck)) {  //按站点过滤
						siteTree.setEnabled(selection);
					}
				}
			}
		};

		//添加按钮监听事件
		if(timeCheck != null) timeCheck.addSelectionListener(listener);
		if(infoCheck != null) infoCheck.addSelectionListener(listener);
		if(sourceCheck != null) sourceCheck.addSelectionListener(listener);
		if(siteCheck != null) siteCheck.addSelectionListener(listener);

		//点击事件
		siteTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only checkbox clicks matter; selecting a row without touching its box changes
				// nothing.
				if (e.detail == SWT.CHECK) { //选中复选框
					TreeItem ti = (TreeItem) e.item;
					TreeItem pti = ti.getParentItem();
					boolean checked = ti.getChecked();
					// Checking a child checks its parent when at least one child is checked.
					// Unchecking the last child leaves the parent checked.
					if (pti != null) { //点击子节点，同步父节点的值
						ti.setChecked(checked);
						TreeItem[] childs = pti.getItems();
						checked = false;
						for(TreeItem child : childs){
							if(child.getChecked()){
								checked = true;
								break;
							}
						}
						if(checked){
							pti.setChecked(checked);
						}
					} else { //点击父节点，同步子节点
						ti.setChecked(checked);
						if(!checked){
							TreeItem[] childs = ti.getItems();
							for(TreeItem child : childs){
								child.setChecked(checked);
							}
						}
					}

					markChanged();
				}
			}
		});

		//自绘选中行的背景
		siteTree.addListener(SWT.EraseItem, new Listener() {

			// Both colours are the same system selection colour, so the gradient gives one solid
			// fill.
			final Color foregroundColor = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);
			final Color backgroundColor = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);

			public void handleEvent(Event event) {
				// Clearing HOT stops the platform hover highlight from being drawn.
				event.detail &= ~SWT.HOT;
				if ((event.detail & SWT.SELECTED) == 0)
					return; // 没有选中
				int clientWidth = siteTree.getClientArea().width;
				GC gc = event.gc;
				Color oldForeground = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
				Color oldBackground = gc.getBackground();
				gc.setForeground(foregroundColor); // 设置前景(渐变起始)色
				gc.setBackground(backgroundColor); // 设置背影(渐变终止)色
				gc.fillGradientRectangle(0, event.y, clientWidth, event.height, false); // 水平渐变
				gc.fillRectangle(0, event.y, clientWidth, event.height);
				gc.setForeground(oldForeground);
				gc.setBackground(oldBackground);
				// Clearing SELECTED after painting tells SWT not to draw its own selection
				// background over this one.
				event.detail &= ~SWT.SELECTED;
			}
		});

		//读取站点信息
		new Job("querysite") {
			@SuppressWarnings("unchecked")
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage result = (KsMessage) Httptools.requestCore("nv_gc_listname");
					// A result code of 8 counts as success; any other code becomes a
					// ServerException and is handled by the catch block below.
					if(result.getCode() != 8) {
						throw new ServerException(result.getCode());
					}
					final ArrayList<Map<String, Object>> siteList = (ArrayList<Map<String, Object>>) result.getBean();
					if(siteList!=null){
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								// The dialog may be closed before the request returns, so a
								// disposed tree ends the update.
								if (siteTree.isDisposed()) {
									return;
								}
								// Each row pairs one site with one style. Rows are kept only when
								// their siteId matches one of PersonSetCtrl's company sites. Rows
								// with the same prefixed name share one parent item, so a site
								// with styles A and B gives one site node with two style children.
								for (Map<String, Object> config : siteList) {
									String siteId = KSUtil.getString(config.get("siteId"));
									String siteName = KSUtil.getString(config.get("siteName"));
									for (McCompanySiteInfoForm site : personSetCtrl.getCompanySites()) {
										if(NumberUtils.isEqualsInt(site.getSiteId(),KSUtil.getInteger(siteId))){
											String styleId = KSUtil.getString(config.get("codeId"));
											String styleName = KSUtil.getString(config.get("codeName"));
											siteName = "["+Messages.base_site+"]" + siteName;
											//查找是否已经存在，不存在就创建
											TreeItem siteItem = findSiteItem(siteName);
											if(siteItem == null){
												siteItem = new TreeItem(siteTree, SWT.CHECK);
												siteItem.setText(siteName);
												siteItem.setData(KS.VALUE,siteId);
											}
											//风格作为子节点
											TreeItem styleItem = new TreeItem(siteItem, SWT.CHECK);
											styleItem.setText("["+Messages.base_style+"]" + styleName);
											styleItem.setData(KS.VALUE,styleId);
										}
									}
								}

								//显示选中的站点
								TreeItem[] items = siteTree.getItems();
								if (items != null) {
									for (TreeItem item : items) {
										String key = "siteId" + KSUtil.getString(item.getData(KS.VALUE));
										if (myDao.configContains(key)) {
											String value = myDao.getStringConfigValue(key);
											if(KSUtil.getBoolean(value)){  //站点未选中
												item.setChecked(false);
											}else{
												item.setChecked(true);
												TreeItem[] childs = item.getItems();
												if (childs != null && KSUtil.isNotEmpty(value)) {
													String[] styleIds = value.split(",");
													if (styleIds != null) {
														for (TreeItem child : childs) {
															String styleId = KSUtil.getString(child.getData(KS.VALUE));
															for (String id : styleIds) {
																if (id != null && id.equals(styleId)) {
																	child.setChecked(true);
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

							//查找节点
							private TreeItem findSiteItem(String siteName) {
								TreeItem[] items = siteTree.getItems();
								if(items != null){
									for(TreeItem item : items){
										String text = item.getText();
										if(text != null && text.equals(siteName)){
											return item;
										}
									}
								}
								return null;
							}
						});
					}

				} catch (Exception e) {
					// A failure is shown to the user and logged, and the job still returns OK.
					KSPromptDialog.showExceptionDefault(getShell(),e);
					PrintInfoUtil.print(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	@Override
	public void initData(){
		setConfirmed(false); //数据在初始化化时，不做变化的检测
		if(personSetCtrl == null){
			personSetCtrl =  PersonSetCtrl.getInstance();
		}
		Map<String, Object> config = personSetCtrl.getAllFilterConfig();
		Integer timeCondition = KSUtil.getInteger(config.get("f_t_k"));  //时间条件
		Integer start = KSUtil.getInteger(config.get("f_t_s_o_s_i"));
		Integer end = KSUtil.getInteger(config.get("f_t_s_u_s_i"));
		// Only "f_t_s_o_s_i" is bound to the text field. For the under mode (2) the saved upper
		// bound is copied into it unless it is -1. Example: f_t_k=2 and f_t_s_u_s_i=30 show 30.
		// Because saveFilter always writes -1 to the upper key, after a save the field comes from
		// "f_t_s_o_s_i" itself.
		if(NumberUtils.isEqualsInt(timeCondition,1)){ //大于
			config.put("f_t_s_o_s_i", start);
		}else if(NumberUtils.isEqualsInt(timeCondition,2)){
			if(!NumberUtils.isEqualsInt(end,-1)){
				config.put("f_t_s_o_s_i", end);
			}
		}

		String selectedSourceTypesStr = KSUtil.getString(config.get("f_so_c"));  //选中的来源
		if(KSUtil.isNotEmpty(selectedSourceTypesStr)){
			// For example "2,9" checks the search and WeChat buttons. setSelection fires no SWT
			// selection event, so trackSourceSelection never runs here and the list is filled
			// directly.
			String[]  selectedSourceTypeArr =selectedSourceTypesStr.split("\\,");
			for (Button b : this.sourceButtons) {
				for (String selectedSourceType : selectedSourceTypeArr) {
					Integer st = KSUtil.getInteger(selectedSourceType);
					if (st != null && st.equals( NumberUtils.object2Integer(b.getData("sourceType")) )) {
						b.setSelection(true);
						selectedSourceTypes.add(NumberUtils.object2Integer(b.getData("sourceType")));
					}
				}
			}
		}
		frameUtil.setControlValues(filterPanel, config);

		// Sending a Selection event to each master checkbox runs the addListeners handler, so
		// enabled states and backgrounds match the values just loaded.
		SWTUtil.doSwtEvent(timeCheck, SWT.Selection);
		SWTUtil.doSwtEvent(infoCheck, SWT.Selection);
		SWTUtil.doSwtEvent(sourceCheck, SWT.Selection);
		SWTUtil.doSwtEvent(siteCheck, SWT.Selection);
		setConfirmed(true);
	}

	@Override
	protected void doSave(boolean close){
		saveFilter();
		if(this.isApplyEnabled()){
			//保存并过滤
			PersonSetCtrl.getInstance().refreshDialogs();
			this.setApplyEnabled(false);
		}
		if(close){
			this.close();
		}
	}

	@Override
	public void onShellClose(ShellEvent event)  {
		try {
			//先判断是否发生变化
			if (isConfirmed() && this.isApplyEnabled() ) {
				event.doit = false;
				KSConfirmDialog dlg = new KSConfirmDialog(this.getShell(),Messages.base_changeinfo,Messages.base_changecontent);
				dlg.open();
				if (dlg.isConfirmed()){
					//保存设置
					saveOrUpate();
					return;
				}
			}
		} catch (Throwable e) {
			// An error here is logged, shown only when console display is on, and the close still
			// goes ahead.
			PrintInfoUtil.print("关闭筛选访客",e);
			if(KS.isconoleShow){
				KSPromptDialog.showExceptionDefault(getShell(), e);
			}
		}
		super.onShellClose(event);
		event.doit = true;
	}

	/**
	 * 保存修改内容
	 */
	public void saveFilter() {
		Map<String, Object> config = new HashMap<String, Object>();
		frameUtil.collectFormData(filterPanel, config); //获取数据
		//处理选中的来源类型
		config.put("f_so_c", KSUtil.list2String(selectedSourceTypes));
		//处理日期
		config.put("f_t_s_u_s_i", "-1");

		//处理站点
		fillSiteConfig(config);
		myDao.updateConfigValues(config); //保存至数据库
	}

	/**
	 * Keeps selectedSourceTypes in step with user clicks. remove takes the Integer, so it drops
	 * the first equal element and not an index.
	 */
	private void trackSourceSelection(final Button button){
		button.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				if(button.getSelection()){
					selectedSourceTypes.add(KSUtil.getInteger(button.getData("sourceType")));
				}else{
					selectedSourceTypes.remove(KSUtil.getInteger(button.getData("sourceType")));
				}
			}

		});

	}


	/**
	 * For each top-level site, "siteId" plus its id gets the checked style ids joined by
	 * KSUtil.list2String, or "-1" if none are checked; an unchecked site gets "true". "f_s_c"
	 * lists the checked site ids. These are the values the load code in addListeners reads back.
	 */
	private void fillSiteConfig(Map<String, Object> config) {
		List<String> siteIds = new ArrayList<String>();
		List<String> styleIds = new ArrayList<String>();
		//处理站点
		TreeItem[] items = siteTree.getItems();
		if(items != null){
			for(TreeItem item : items){
				boolean checked = item.getChecked();
				String siteId = KSUtil.getString(item.getData(KS.VALUE));
				String key = "siteId" + siteId;
				if(checked){
					siteIds.add(siteId);
					// styleIds is reused across sites, so it must be cleared for each checked
					// site.
					styleIds.clear();
					TreeItem[] childs = item.getItems();
					if(childs != null){
						for(TreeItem child : childs){
							if(child.getChecked()){
								styleIds.add(KSUtil.getString(child.getData(KS.VALUE)));
							}
						}

					}
					String v = KSUtil.list2String(styleIds);
					if(KSUtil.isEmpty(v)){
						v = "-1";
					}
					config.put(key,v);
				}else{
					config.put(key,"true");
				}
			}
		}
		config.put("f_s_c", KSUtil.list2String(siteIds));
	}

	/**
	 * 标记为发生变化
	 */
	public void markChanged(){
		SetDialog set = this;
		PrintInfoUtil.print("  : "+set.isConfirmed()+"  : "+ (set.isApplyEnabled()==false));
		if(set != null && set.isConfirmed() && set.isApplyEnabled() == false){
			set.setApplyEnabled(true);
		}
	}
}
