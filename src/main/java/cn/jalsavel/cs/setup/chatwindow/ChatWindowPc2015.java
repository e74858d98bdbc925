/*
 * Builds and drives an SWT settings panel for the PC chat window. It shows site and language
 * combos above a vertically scrolling stack of sections, each holding widgets bound to form field
 * keys. initData loads a CwPcCommCfgForm through autoAssignCtrl, and applyForm pours it, merged
 * with the entry for the selected site and language, into the widgets. validateForm runs before a
 * combo switch and from collectData: it checks the widgets and copies their values back into
 * cfgForm and siteLangForm. Scrolling and prepareLayout keep one section marked under stateKey as
 * focused. QR code images are loaded in a background Job and handed to the UI thread, where a
 * sequence number discards stale results.
 */
package cn.jalsavel.cs.setup.chatwindow;

import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.controller.setup.PersonSetCtrl;
import cn.jalsavel.cs.setup.autoassign.AntiClientPanel;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.ktable.ContentForm;
import cn.jalsavel.frame.ktable.KSTable;
import cn.jalsavel.frame.ktable.KSTableClickListener;
import cn.jalsavel.frame.ktable.KSTableModel;
import cn.jalsavel.frame.ktable.KsTableColumn;
import cn.jalsavel.frame.ktable.KsTableItem;
import cn.jalsavel.frame.ktable.KsTableItemCell;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.cw.CwPcCommCfgForm;
import cn.jalsavel.web.form.cw.CwPcCommSiteLangCfgForm;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Relies on members that are not declared in this class but come from AntiClientPanel or its
 * interfaces, such as frameUtil, projectGuiUtil, swtResources, clientSet, container and stateKey.
 */
public class ChatWindowPc2015 extends AntiClientPanel {

	/**
	 * Used to load server data, to check the advert service, and to read the current customer's
	 * company id for the image cache path.
	 */
	private AutoAssignCtrl autoAssignCtrl;

	// 站点下拉框
	private Combo siteCombo;
	// 语言下拉框
	private Combo languageCombo;

	// 滚动画板
	private KSScrollComposite scrollPanel;

	// 顶部面板
	private Composite topBar;
	// 聊天窗口面板
	private Composite windowPanel;
	// 离线留言面板
	private Composite offlinePanel;
	// 功能按钮面板
	private Composite funcButtonPanel;
	// 提示声音面板
	private Composite soundPanel;
	// 内嵌js代码区域
	private Composite scriptPanel;
	// 来访者信息收集、微信
	private Composite extraPanel;
	// 聊天窗口切换方式
	private Composite switchWayPanel;
	// 聊天窗口广告
	private Composite advertPanel;

	//聊天窗口表单
	private CwPcCommCfgForm cfgForm;
	
	// 定位功能列表
	private List<String> positionList;
	// 站点语言表单
	private CwPcCommSiteLangCfgForm siteLangForm;
	// 站点语言表单是否由模板复制而来
	private boolean siteLangFormCloned;

	//收藏本站
	private Button favEnableButton;

	//顺序表格
	private KSTable table;
	// 表格模型
	protected KSTableModel tableModel;

	//来访者信息
	private Button visitorEnableButton;


	/**
	 * Bordered box holding the QR image and its upload link; the wxEnableButton listener shows or
	 * hides it.
	 */
	private Composite qrPanel;	
	
	/**
	 * Shows the QR image at 55 by 55; showHeadImage stores the image's local path, or an empty
	 * string, under KS.VALUE.
	 */
	private Label headLabel;
	
	/**
	 * Kept as a field so applyForm can replay its selection event after filling values.
	 */
	private Button wxEnableButton;


	/**
	 * The image this panel currently owns on headLabel; showHeadImage disposes it once a newer
	 * image replaces it.
	 */
	private Image headImage;

	// 最近一次头像加载任务的序号
	private int headImageSeq;


	/**
	 * Created lazily and shared by every move-up and move-down cell of the position table.
	 */
	private KSTableClickListener tableClickListener;


	/**
	 * Set while a move click is handled, so that clicks arriving during it return at once; the
	 * finally block clears it.
	 */
	private boolean moveInProgress = false;


	/**
	 * Cached result of the default-config query, so loadDefault calls the server once and reuses
	 * the form afterwards.
	 */
	private CwPcCommCfgForm defaultForm;


	/**
	 * Stores the controller only; initUi builds the widgets.
	 */
	public ChatWindowPc2015(Composite parent, int style,AutoAssignCtrl autoAssignCtrl) {
		super(parent, style);
		this.autoAssignCtrl = autoAssignCtrl;
	}

	/**方法描述：初始化UI
	 */
	@Override
	public void initUi() {

		//设置格局
        GridLayout gl = frameUtil.createGridLayout(1);
        // One column: the fixed-height top bar above the scroll panel.
        this.setLayout(gl);

		// 顶部面板
		topBar = new Composite(this,SWT.NONE);
		// The heightHint set next holds the top bar at 30 pixels.
		topBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData)topBar.getLayoutData()).heightHint = 30;
		topBar.setBackground(swtResources.getColor(R.color_grayf4));

		// Five cells in one row: filler label, site label, site combo, language label, language
		// combo.
		GridLayout topBarGl = new GridLayout(5, false);
		topBarGl.marginRight = 10;
		topBar.setLayout(topBarGl);

		Label topLabel = projectGuiUtil.createLabel(topBar);
		// This empty label takes the spare width and pushes the combos to the right edge.
		topLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		//创建对应的下拉框
		projectGuiUtil.createLabel(topBar,SWT.NONE, Messages.base_site+"：");     
		siteCombo = frameUtil.createSiteComboSpan(topBar,1);

		//创建对应的下拉框
		Label langLabel = projectGuiUtil.createLabel(topBar,SWT.NONE, Messages.base_language+"：");
		GridData langLabelGd = new GridData();
		langLabelGd.horizontalIndent = 20;
		langLabel.setLayoutData(langLabelGd);
		languageCombo = frameUtil.createLanguageCombo(topBar,null);

		////////////////////////组装中间滚动面板//////////////////////////
		
		// 滚动画板
		scrollPanel = new KSScrollComposite(this,SWT.NONE,SWT.V_SCROLL);

		Composite sp =  scrollPanel.getContent();
		// fillValues, collectValues and listenForChanges all work on container, so every keyed
		// widget must sit under this scroll content.
		this.container=sp;
		scrollPanel.setContentLayoutData(new GridData(GridData.FILL_BOTH));

		// 设置面板布局
		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginTop = 10;
		layout.marginLeft = 14;
		layout.marginRight = 14;
		layout.marginBottom = 50;
		layout.verticalSpacing = 30;
		sp.setLayout(layout);

		// 获取滚动面板对应的滚动画布
		ScrolledComposite scrollCom  = scrollPanel.getScrolledComposite();
		
		// Running index passed to each createSectionHeader call, counting sections in creation
		// order.
		int i = 0;
		
		// 聊天窗口面板
		windowPanel = createSectionHeader(sp, Messages.chat_pctitle,i++);

		buildWindowPanel(windowPanel);
		// Starts the first section with state 2, the value onScrollSelect and prepareLayout give
		// the focused section; others get 0 there.
		windowPanel.setData(stateKey, 2);

		// 离线留言面板
		offlinePanel = createSectionHeader(sp, Messages.chat_pcoffline,i++);
		buildOfflinePanel(offlinePanel);

		// 网站嵌入Js脚本
		scriptPanel = createSectionHeader(sp, Messages.chat_embeddedscripting,i++);
		buildScriptPanel(scriptPanel);
		
		// 功能按钮面板
		funcButtonPanel = createSectionHeader(sp, Messages.chat_pcbtn,i++);
		buildFuncButtonPanel(funcButtonPanel);
		
		//提示声音面板
		soundPanel = createSectionHeader(sp, Messages.chat_pcsound,i++);
		buildSoundPanel(soundPanel);

		//聊天窗口切换方式
		switchWayPanel = createSectionHeader(sp, Messages.chat_pcway,i++);
		buildSwitchWayPanel(switchWayPanel);

        //记住，最后一个面板
		Composite lastPanel = switchWayPanel;

        //如果有“聊天窗口广告  ”模块的权限，才显示此部分设置内容。
		if(autoAssignCtrl.memoryService.hasService(IncrementServices.AF_PC_CHATWINAD.name())){
			// Built only with the advert service, so advertPanel, table and tableModel stay null
			// otherwise; refreshPositionTable returns early when table is null.
			advertPanel = createSectionHeader(sp, Messages.chat_pcadvertising,i++);
			buildAdvertPanel(advertPanel);
			// The bottom filler below is sized from whichever section ended up last.
			lastPanel = advertPanel;
		}
		
		// Every scroll-bar move re-evaluates which section counts as focused.
		scrollCom.getVerticalBar().addListener(SWT.Selection, new Listener(){
			@Override
			public void handleEvent(Event event) {
				onScrollSelect(event);
			}
		});

		// 计算底部填充高度
		int buttomHeight = clientSet.getBounds().height;
		// Filler height is the clientSet height minus 180 and the last section's preferred height.
		// For a height of 800 and a last section 200 tall, fixSize is 380 and a 420-pixel spacer
		// is added, so the content extends far enough for the last section to be scrolled up.
		int fixSize = 180+lastPanel.computeSize(-1, -1).y;
		
		int lastHeight = buttomHeight-fixSize;
		// No spacer when the result is zero or negative.
		if(lastHeight>0){
			Composite c = new Composite(sp, SWT.NONE);
			GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
			layoutData.heightHint = lastHeight;
			c.setLayoutData(layoutData);
		}
		

		// 初始化数据
		this.initData();
		//监听修改事件
		this.listenForChanges(sp);

		// Drops every Modify listener siteCombo carries at this point, so site switching is
		// handled only by the selection listeners bound next.
		SWTUtil.removeListener(siteCombo, SWT.Modify, siteCombo.getListeners(SWT.Modify));
		
		//给下拉框绑定事件
		this.bindComboListeners();
	}
	
	/**方法描述：为各个combo绑定事件
	 */
	private void  bindComboListeners(){
		
		// One adapter is shared by both combos, so selectedIndex remembers, per combo, the index
		// that passed validation last.
		SelectionAdapter selectionAdapter = new SelectionAdapter(){

			// Last index per combo that passed validation; a combo with no entry yet falls back to
			// index 0 on a failed switch.
			private Map<Widget,Integer> selectedIndex = new HashMap<Widget,Integer>();
	
			@Override
            public void widgetSelected(SelectionEvent e) {
				Widget widget = e.widget;
				// The adapter is shared by both combos, so the source widget decides which combo
				// is acted on.
				if(widget.equals(siteCombo) || widget.equals(languageCombo)){

					Combo combo = (Combo)widget;

					// The combo already shows the new choice, but siteLangForm still points to the
					// previous pair. validateForm therefore saves the current edits into the old
					// site-language entry before applyForm switches.
					if(!ChatWindowPc2015.this.validateForm()){
						// Validation failed: the combo goes back to its last accepted index. For
						// example, if index 2 was last accepted and the user picks 4 with an empty
						// title, the combo is set back to 2.
						e.doit = false;
						Integer index = selectedIndex.get(combo);
						combo.select(index==null ? 0 : index);
						return;
					}
					else{
						// Remembers the accepted index, then refills every widget for the new site
						// and language.
						selectedIndex.put(combo, combo.getSelectionIndex());
						ChatWindowPc2015.this.applyForm(ChatWindowPc2015.this.cfgForm);
					}
				}
			}


		};
		
		
		siteCombo.addSelectionListener(selectionAdapter);
		languageCombo.addSelectionListener(selectionAdapter);
		
	}
	
	
	
	/**方法描述：初始化数据
	 */
	@Override
	public void initData() {

		Map<String,Object> params = new HashMap<String,Object>();
		// Asks the server only for the CWPCCOMM panel's configuration.
		params.put("panelType", OcConstant.ClientSetParams.CWPCCOMM.name());
		// The progress indicator is shown while the request is pending.
		clientSet.setProgressVisible(true);
		autoAssignCtrl.loadServerData("nv2015_clientset_queryByPanel", params , new KsCommCommandImpl(clientSet) {

			@Override
			public void onSuccess(Object obj) {
				PrintInfoUtil.print("  bean: " + obj);
				CwPcCommCfgForm cfgForm = (CwPcCommCfgForm)obj;
				// The loaded form becomes the one that validateForm writes into and collectData
				// returns.
				ChatWindowPc2015.this.cfgForm = cfgForm;
				//调用form方法
				ChatWindowPc2015.this.applyForm(ChatWindowPc2015.this.cfgForm);
				// Filling widgets is not a user edit, so the changed flag is cleared after
				// applyForm.
				ChatWindowPc2015.this.setChanged(false);
			}
		});

    }
	
	/**方法描述：将表单数据设置到界面
	 * @param cfgForm 主form
	 */
	private void applyForm(CwPcCommCfgForm cfgForm){
		// Nothing to show without a form; the widgets keep their current values.
		if(cfgForm == null){
			return;
		}
		
		// Base values come from the main form; entries from the matching site-language form are
		// added on top with putAll and replace keys they share.
		Map<String,Object> data = KSUtil.setBean2Map(cfgForm);

		/*++++++++++++站点语言设置项++++++++++++++*/
		//获取站点语言集合
		List<CwPcCommSiteLangCfgForm> cwPcComSiteLangFormList = cfgForm.getCwPcCommSiteLangCfgForms();
		
		// Stays null when no site-language entry matches, so only main-form values are filled.
		Map<String,Object> siteLangCfgMaps = null;
		if(cwPcComSiteLangFormList != null){
			
			//获取站点ID
			Integer selectedSiteId = KSUtil.getInteger(SWTUtil.getComboValue(siteCombo));
			String selectedLanguage = KSUtil.getString(SWTUtil.getComboValue(languageCombo));
			for(CwPcCommSiteLangCfgForm langCfgForm:cwPcComSiteLangFormList){
				// The loop stops at the first entry that matches in either branch. An entry with
				// site id null or 1 and the selected language is a template: it is cloned, given
				// the selected site and language, and appended. The template test runs before the
				// exact test, so with entries [site 1 "zh", site 5 "zh"] and site 5 "zh" selected,
				// the site 1 entry is cloned and the site 5 entry is never reached.
				Integer siteId = langCfgForm.getSiteId();
				String languageType = langCfgForm.getLanguageType();
				
				//如果站点ID为null或者为1，则或取指定语言的站点，并为其设置站点id和语言
				if(siteId==null || siteId==1){
					//获取语言并比对语言是否一致
					if(selectedLanguage!=null && selectedLanguage.equals(languageType)){
						// Appends to the list of the cfgForm field, whichever form was passed in.
						List<CwPcCommSiteLangCfgForm> siteLangCfgForms = this.cfgForm.getCwPcCommSiteLangCfgForms();
						//移除之前的站点语言配置项
						if(this.siteLangFormCloned){
							// Removes the clone made by the previous switch, so at most one clone
							// from this panel sits in the list at a time.
							siteLangCfgForms.remove(this.siteLangForm);
						}
						
						try {
							// cloneBean builds a new bean and copies the template's properties, so
							// editing the clone leaves the template unchanged.
							this.siteLangForm = (CwPcCommSiteLangCfgForm)BeanUtilsBean.getInstance().cloneBean(langCfgForm);
							this.siteLangFormCloned = true;
							//设置新的站点与语言
							this.siteLangForm.setSiteId(selectedSiteId);
							this.siteLangForm.setLanguageType(selectedLanguage);
							//加入新的集合
							siteLangCfgForms.add(this.siteLangForm);
							// The values shown are read from the template entry itself, not from
							// the clone.
							siteLangCfgMaps = KSUtil.setBean2Map(langCfgForm);
						} catch (Exception e) {}
						
						// The first template hit ends the search.
						break;
					}
				}
				
				// Exact match when isEqualsInt reports the site ids equal and the language
				// matches.
				if(NumberUtils.isEqualsInt(selectedSiteId, siteId)){
					if(selectedLanguage!=null && selectedLanguage.equals(languageType)){
						// The stored entry itself is used, so later edits are written straight
						// into it.
						this.siteLangForm = langCfgForm;
						// Not a clone, so the next switch leaves this entry in the list.
						this.siteLangFormCloned = false;
						siteLangCfgMaps = KSUtil.setBean2Map(langCfgForm);
						break;
					}
				}
			}
		}
		if(siteLangCfgMaps!=null){
			// Site-language values override main-form values of the same key. After this the two
			// visitor checkbox groups are split into lists, fillValues runs, and the position list
			// and QR image are handled apart from fillValues.
			data.putAll(siteLangCfgMaps);
		}
		
		/*++++++++来访者信息收集--visit可见+required必填+++++++++*/
		
		//获取可见的来访者信息项
		String cwAdvVicDis = cfgForm.getCwAdvVicDis();
		//获取必填的来访者信息项
		String cwAdvVicReq = cfgForm.getCwAdvVicReq();
		
		//将visitor对应的值动态设置到复选框中
		//visit可见
		data.put("cwAdvVicDis", KSUtil.string2ListString(KSUtil.getString(cwAdvVicDis)));
		//required必填
		data.put("cwAdvVicReq", KSUtil.string2ListString(KSUtil.getString(cwAdvVicReq)));
		

		//设置form值
		frameUtil.fillValues(this.container, data);

		//定位功能数据，需要单独处理
		this.positionList = KSUtil.string2ListString(cfgForm.getCwExPosition());
		//重拉定位功能表
		this.refreshPositionTable(positionList);

		//个人微信二维码路径图片
		this.loadHeadImage(cfgForm.getCwWxIcon());
		
		// The enable checkboxes show or hide dependent panels from their Selection listeners;
		// replaying the event here brings that visibility in line with the values just filled in.
		SWTUtil.doSwtEvent(this.visitorEnableButton, SWT.Selection);
		SWTUtil.doSwtEvent(this.favEnableButton, SWT.Selection);
		SWTUtil.doSwtEvent(this.wxEnableButton, SWT.Selection);
		
	}
	
	
	/**方法描述：更新定位表数据
	 * @param positionList 定位集合
	 */
	private void refreshPositionTable(List<String> positionList){
		// The table exists only when the advert section was built.
		if(table==null){
			return;
		}
		// Old rows are removed before rebuilding from the list.
		table.clearItems();
		
		if(positionList!=null){
			// One row more than the entries, for the header row; data rows start at 1. Three
			// entries give four rows.
			tableModel.setRowCount(positionList.size()+1);
			// index is the 1-based sequence number shown in the first cell.
			int index = 1;
			int column = 1;
			int rowIndex = 1;
			for(String s : positionList){
				int colIndex = 0;
				KsTableItem tableItem = new KsTableItem(table,SWT.NONE);
				table.addItem(rowIndex,tableItem);
				// Each row gets three cells, at columns 0 to 2: sequence number, localized label,
				// and the move controls.
				new KsTableItemCell(tableItem,rowIndex,colIndex++,String.valueOf(index));

				//存放实际值
				tableItem.setData(KS.VALUE,s);
				// The label is looked up with the entry lowercased as the message key.
				new KsTableItemCell(tableItem,rowIndex,colIndex++,Messages.getLanguageString(s.toLowerCase()));

				List<Object> list = new ArrayList<Object>();
				
				String imgPath = R.cad_moveup;
				// The first row shows the disabled up image, and the row equal to the list size
				// shows the disabled down image. With three entries, row 1 gets no-up and row 3
				// gets no-down; the click handler and swapPosition bound-check moves anyway.
				if(index == 1){
					imgPath = R.cad_nomoveup;
				}
				
				//上移
				ContentForm contentForm = new ContentForm(Messages.base_moveup,swtResources.getImage(imgPath),true,this.getTableClickListener());
				list.add(contentForm);

				imgPath = R.cad_movedown;
				if(index == positionList.size()){
					imgPath = R.cad_nomovedown;
				}
				//下移
				contentForm = new ContentForm(Messages.base_movedown,swtResources.getImage(imgPath),true,this.getTableClickListener());
				list.add(contentForm);

				// The third cell holds both controls as one list.
				new KsTableItemCell(tableItem,rowIndex,colIndex++,list);

				index++;
				rowIndex++;
			}
		}
		else{
			// A null list leaves just the header row.
			tableModel.setRowCount(1);
		}
		// The model is initialized only after its row count and items are in place.
		tableModel.initialize();
		table.redraw();
	}
	
	/**方法描述：组装各个控件的值，存入form中
	 * @param ignoreChange 忽略修改
	 */
	@Override
	public Map<String,Object> collectData(boolean ignoreChange) {

		// Before initUi has run there are no widgets to read.
		if(container==null){
			return null;
		}
		boolean  isModify= this.isChanged();
		
		// Four outcomes: ignoreChange with changes gives {validate: false}; changes that fail
		// validation give {validate: true}; valid changes give the form under the CWPCCOMM name;
		// no changes give null.
		if(ignoreChange && isModify){

			Map<String,Object> toRightEntryMap = new HashMap<String,Object>();
			toRightEntryMap.put("validate", false);
			return toRightEntryMap;
		}
		else if(isModify){

			// validateForm also copies widget values into cfgForm and siteLangForm, so the form
			// returned below is current.
			if(!validateForm()){

				Map<String, Object> toDataManagerMap = new HashMap<String, Object>();
				toDataManagerMap.put("validate", true);
				return toDataManagerMap ;
			}
			
			Map<String, Object> toDataManagerMap = new HashMap<String, Object>();
			// The returned form carries its site-language list, including any clone applyForm
			// appended.
			toDataManagerMap.put(OcConstant.ClientSetParams.CWPCCOMM.name(), this.cfgForm);
			return toDataManagerMap ;
		}
		return null;
	}
	
	/**方法描述：验证表单
	 * @return  true:通过验证,false:未通过验证
	 */
	private boolean validateForm(){
		// Filled from every keyed widget under container.
		Map<String,Object> fieldMaps = new HashMap<String,Object>();

		/*------------页面控件的值存入到map中---------------------*/
		frameUtil.collectValues(this.container, fieldMaps);

		//1.窗口标题：不能为空
		String cwTitle =  KSUtil.getString(fieldMaps.get("cwTitle"));

		// On any failed check the error is shown, the section is focused and scrolled into view,
		// and false is returned before anything is copied, so both forms keep their previous
		// values.
		if("".equals(cwTitle)){
			KSPromptDialog.showErrorShort(this.getShell(), KSValidateDialog.notEmptyMessage(Messages.chat_windowtitle));
			clientSet.focusPanel(this,windowPanel);
			prepareLayout(windowPanel);
			return false;
		}

		//2.离线留言文本：不能为空
		String cwOffline =  KSUtil.getString(fieldMaps.get("cwOffline"));

		if("".equals(cwOffline)){

			KSPromptDialog.showErrorShort(this.getShell(), KSValidateDialog.notEmptyMessage(Messages.chat_offlinename));
			clientSet.focusPanel(this,offlinePanel);
			prepareLayout(offlinePanel);
			return false;
		}

		//3.网站嵌入JS内容不能超过4000字节
		String cwEmbedJs =  KSUtil.getString(fieldMaps.get("cwEmbedJs"));
		// The limit counts UTF-8 bytes, not characters. 1500 CJK characters take 3 bytes each,
		// 4500 in all, and are rejected.
		if(EncodingUtil.getBytes(cwEmbedJs,"UTF-8").length>4000){
			KSPromptDialog.showErrorShort(this.getShell(), KSValidateDialog.tooLargeBytesMessage(Messages.chat_embeddedscripting, 4000));
			clientSet.focusPanel(this,scriptPanel);
			prepareLayout(scriptPanel);
			return false;
		}
		
		// When collectValues returns a checkbox group as a List, it is joined into the single
		// string the beans hold, the reverse of the split in applyForm.
		Object cwAdvVicDis = fieldMaps.get("cwAdvVicDis");
		Object cwAdvVicReq = fieldMaps.get("cwAdvVicReq");
		
		if(cwAdvVicDis instanceof List){
			fieldMaps.put("cwAdvVicDis", KSUtil.list2String((List<String>)cwAdvVicDis));
		}
		
		if(cwAdvVicReq instanceof List){
			fieldMaps.put("cwAdvVicReq", KSUtil.list2String((List<String>)cwAdvVicReq));
		}
		
		//将控件值拷贝到主form中
		SWTUtil.map2Bean(fieldMaps, this.cfgForm);
		//将控件值拷贝到站点语言form中
		SWTUtil.map2Bean(fieldMaps, this.siteLangForm);
		// All three checks passed, and both forms now hold the widget values.
		return true;
	}
	
	/**方法描述：创建收藏面板
	 * @param parent 父容器
	 */
	private void buildFavoritePanel(Composite parent){
		// Same section layout as the other builders: a 1-column panel with 10-pixel top and
		// 18-pixel side margins.
		final Composite fieldPanel = new KsEnableVisiblePanel(parent, SWT.NONE);
		GridLayout gl = frameUtil.createGridLayout(1);
		gl.marginTop = 10;
		gl.marginLeft = 18;
		gl.marginRight = 18;
		gl.marginBottom = 0;
		gl.horizontalSpacing = 15;
		gl.verticalSpacing = 8;
		fieldPanel.setLayout(gl);
		
		// 来访者收藏本站
		favEnableButton = createButton(fieldPanel,SWT.CHECK,"cwFavEnable", Messages.chat_favoriteenabled);//来访者收藏本站
		
		// Holds the title and URL rows, which the checkbox shows or hides together.
		final Composite panel = new Composite(fieldPanel, SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns, so each labeled text and its required mark share one row.
		panel.setLayout(new GridLayout(3, false));
		
		//网址名称
		Text text = this.createLabeledText(panel, Messages.industrial_web,"cwFavTitle");
		// Site title limited to 50 characters.
		text.setTextLimit(50);
		
		//必填标识
		Label label = projectGuiUtil.createReqLabel(panel);
		
		//收藏网址
		Text uRlText = this.createLabeledText(panel, Messages.chat_collecturl,"cwFavUrl");
		// URL limited to 100 characters.
		uRlText.setTextLimit(100);
		
		//必填标识
		label = projectGuiUtil.createReqLabel(panel);
		
		//绑定收藏本站事件
		favEnableButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button)e.widget;
				// Checked shows the fields and unchecked hides them; refreshLayout then recomputes
				// the scroll area for the new height.
				if(button.getSelection()){
					panel.setVisible(true);
				}
				else{
					panel.setVisible(false);
				}
				Layout layout = panel.getLayout();
				scrollPanel.refreshLayout();
			}
			
		});
	}
	
	
	/**方法描述：创建聊天窗口广告面板
	 * @param parent 父容器
	 */
	private void buildAdvertPanel(Composite parent){
		// Two columns: heading and preview link on the first row, table on the second.
		final Composite fieldPanel = new KsEnableVisiblePanel(parent, SWT.NONE);
		GridLayout gl = frameUtil.createGridLayout(2);
		gl.marginTop = 10;
		gl.marginLeft = 18;
		gl.marginRight = 18;
		gl.marginBottom = 0;
		gl.horizontalSpacing = 15;
		gl.verticalSpacing = 8;
		fieldPanel.setLayout(gl);
		fieldPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		//投放位置
		Label tipLabel = projectGuiUtil.createLabel(fieldPanel, SWT.NONE, Messages.chat_pcadvplace);
		// Heading set at size f10 of the named font.
		tipLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
		
		//查看效果
		CLabel tip2rightLabel = this.createLinkLabel(fieldPanel, Messages.chat_lookup,PreviewKeys.CW_JMSZ_ADVERT.toString());
		
		//创建
		Composite tableWrapComp = new Composite(fieldPanel,SWT.NONE);
		// The table wrapper spans both columns at a fixed height of 120 pixels.
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		gd.heightHint = 120;
		tableWrapComp.setLayoutData(gd);
		FillLayout fl = new FillLayout();
		tableWrapComp.setLayout(fl);
		
		//创建表格
		table = new KSTable(tableWrapComp, 197376);
		//设置表格颜色
		Color clo = Display.getDefault().getSystemColor(1);
		table.setBackground(clo);
		table.setColorTopBorder(KSTableModel.getRegisteredColor("tableheadtop"));
		table.setColorLeftBorder(clo);
		table.setColorRightBorder(clo);
		// Rows carry no checkboxes; only the move controls are clickable.
		tableModel = new KSTableModel();
		tableModel.setCheckboxEnabled(false);
		//为表格设置model
		table.setModel(tableModel);
		
		// Headers are placed at columns 1 and 2, with widths 300 and 60.
		int col = 1;
		//列对象
		KsTableColumn column = new KsTableColumn(table,SWT.NONE,col,Messages.base_content);
		//设置列宽
		column.setColumnWidth(col++, 300);
		
		column = new KsTableColumn(table,SWT.NONE,col,Messages.card_sequence);
		//设置列宽
		column.setColumnWidth(col++, 60);
		// Three columns match the three cells refreshPositionTable adds to each row, indices 0 to
		// 2.
		tableModel.setColumnCount(3);
	}

	
	/**方法描述：创建聊天窗口切换方式面板
	 * @param parent 切换方式面板容器
	 */
	private void buildSwitchWayPanel(Composite parent){
		// Three columns hold the two radios and the preview link on one row.
		final Composite fieldPanel = new KsEnableVisiblePanel(parent, SWT.NONE);
		GridLayout gl = frameUtil.createGridLayout(3);
		gl.marginTop = 10;
		gl.marginLeft = 18;
		gl.marginRight = 18;
		gl.marginBottom = 0;
		gl.horizontalSpacing = 15;
		gl.verticalSpacing = 8;
		fieldPanel.setLayout(gl);
		
		//在页面内跳转
		Button button1 = createButton(fieldPanel,SWT.RADIO,"cwSwType",Messages.chat_whenpageswitch);
		// Both radios share the key cwSwType, each with its own value, so the checked radio
		// decides what collectValues stores under that key.
		setControlValue(button1,KSUtil.getString(true));

		//弹开新窗口
		Button button2 = createButton(fieldPanel,SWT.RADIO,"cwSwType", Messages.chat_popuewoindw);
		setControlValue(button2,KSUtil.getString(false));

		//查看效果
		CLabel tip2rightLabel = this.createLinkLabel(fieldPanel, Messages.chat_lookup,PreviewKeys.CW_JMSZ_CHANGEWAY.toString());

		//说明
		Label tipLabel = projectGuiUtil.createLabel(fieldPanel, SWT.NONE, Messages.chat_waytip);
		// The tip spans all three columns in gray text.
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 3;
		tipLabel.setLayoutData(layoutData);
		tipLabel.setForeground(swtResources.getColor(R.color_gray72));
	}
	
	
	/**方法描述：创建来访者信息收集面板
	 * @param parent 父容器
	 */
	private void buildVisitorPanel(Composite parent){
		// Two columns: the enable checkbox and preview link, then the two checkbox groups spanning
		// both.
		final Composite fieldPanel = new KsEnableVisiblePanel(parent, SWT.NONE);
		GridLayout gl = frameUtil.createGridLayout(2);
		gl.marginTop = 10;
		gl.marginLeft = 18;
		gl.marginRight = 18;
		gl.marginBottom = 0;
		gl.horizontalSpacing = 5;
		gl.verticalSpacing = 8;
		fieldPanel.setLayout(gl);
		fieldPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// 启用来访者信息
		visitorEnableButton = createButton(fieldPanel,SWT.CHECK,"cwAdvVicEnable", Messages.chat_visitorscollectti);
		
		//查看效果
		CLabel tip2rightLabel = this.createLinkLabel(fieldPanel, Messages.chat_lookup,PreviewKeys.CW_JMSZ_VISITORDATA.toString());
		
		// 生成来访者Field面板(可见)
		final Composite visitorPanel = buildContactFields(fieldPanel, Messages.chat_visitodata, "cwAdvVicDis");
		
		// 生成来访者Field面板(可选)
		final Composite opVisitorPanel = buildContactFields(fieldPanel, Messages.chat_nonrequired, "cwAdvVicReq");
		
		//绑定启用来访者信息事件
		visitorEnableButton.addSelectionListener(new SelectionAdapter(){
			// Both groups appear or disappear together; the parent is laid out again before the
			// scroll panel is refreshed.
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button)e.widget;
				if(button.getSelection()){
					visitorPanel.setVisible(true);
					opVisitorPanel.setVisible(true);
				}
				else{
					visitorPanel.setVisible(false);
					opVisitorPanel.setVisible(false);
				}
				Composite parent = button.getParent();
				parent.layout();
				scrollPanel.refreshLayout();
			}
			
		});
		
	}
	
	
	/**方法描述：创建来访者信息复选框
	 * @param parent
	 * @param lableText lable文本
	 * @param key  检测值
	 */
	private Composite buildContactFields(Composite parent,String lableText,String key){
		
		// Spans both columns of the parent.
		final Composite panel = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		panel.setLayoutData(gd);
		// A 13-column grid; the label and six checkboxes fill the first seven cells of one row.
		GridLayout gl = frameUtil.createGridLayout(13);
		gl.marginLeft = 25;
		panel.setLayout(gl);
		
		// Group label followed by a full-width colon.
		projectGuiUtil.createRightLabel(panel, lableText+"：");
		
		//姓名
		Button nameButton = createButton(panel,SWT.CHECK,key, Messages.base_name);
		// Every checkbox in the group shares key, and setControlValue gives each its own token;
		// the checked tokens make up the list joined in validateForm and split in applyForm. The
		// mobile checkbox uses the token "msn".
		setControlValue(nameButton,"name");
		nameButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		//邮件
		Button emailButton = createButton(panel,SWT.CHECK,key, Messages.base_email2);
		setControlValue(emailButton,"email");
		emailButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		//QQ
		Button qqButton = createButton(panel,SWT.CHECK,key, Messages.base_qq);
		setControlValue(qqButton,"qq");
		qqButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		//手机
		Button msnButton = createButton(panel,SWT.CHECK,key, Messages.base_mobile);
		setControlValue(msnButton,"msn");
		msnButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		//电话
		Button phoneButton = createButton(panel,SWT.CHECK,key, Messages.base_phone);
		setControlValue(phoneButton,"phone");
		phoneButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		//地址
		Button addressButton = createButton(panel,SWT.CHECK,key, Messages.base_address);
		setControlValue(addressButton,"address");
		addressButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Returned so the caller can toggle the whole row.
		return panel;
	}
	
	/** 【聊天窗口】部分
	 */
	private void buildWindowPanel(Composite parent){
		
		// Four columns: labeled title text, required mark and preview link.
		final Composite fieldPanel = new KsEnableVisiblePanel(parent, SWT.NONE);
		GridLayout gl = frameUtil.createGridLayout(4);
		gl.marginTop = 10;
		gl.marginLeft = 10;
		gl.marginRight = 18;
		gl.marginBottom = 0;
		gl.horizontalSpacing = 5;
		gl.verticalSpacing = 8;
		fieldPanel.setLayout(gl);
		
		//窗口标题
		Text titleText = this.createLabeledText(fieldPanel, Messages.chat_windowtitle,"cwTitle");
		// 100-character limit; validateForm rejects an empty title.
		titleText.setTextLimit(100);

		//必填标识
		Label label = projectGuiUtil.createReqLabel(fieldPanel);

		//查看效果
		CLabel tipLabel = this.createLinkLabel(fieldPanel, Messages.chat_lookup,PreviewKeys.CW_JMSZ_WIDOW.toString());
	}
	
	/** 【离线留言】部分
	 * @param parent
	 */
	private void buildOfflinePanel(Composite parent){
		// One column: checkbox, explanatory text, then the prompt row.
		final Composite fieldPanel = new KsEnableVisiblePanel(parent, SWT.NONE);
		GridLayout gl = frameUtil.createGridLayout(1);
		gl.marginTop = 10;
		gl.marginLeft = 20;
		gl.marginRight = 18;
		gl.marginBottom = 0;
		gl.horizontalSpacing = 5;
		gl.verticalSpacing = 8;
		fieldPanel.setLayout(gl);

		//启用
		Button enableButton = createButton(fieldPanel, SWT.CHECK, "cwOfflineEnable", "启用客服离线时提示信息");
		
		//提示文本
	    StyledText styledText = this.projectGuiUtil.createStyledText(fieldPanel, "启用时，访客点击咨询若无可接待客服，则会弹出所设置的提示信息；反之，则直接根据配置进入留言/免费电话界面，不弹相关提示", 20,1);
		// Width fixed at 570 pixels so the explanation wraps.
		GridData sgd = (GridData)styledText.getLayoutData();
		sgd.widthHint = 570;
		
		
		//创建
		Composite panel = new Composite(fieldPanel, SWT.NONE);
		// Inner 4-column row with no margins for the prompt text, required mark and preview link.
		GridData pgd = new GridData(GridData.FILL_BOTH);
		panel.setLayoutData(pgd);
		gl= new GridLayout(4,false);
		gl.marginLeft = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		panel.setLayout(gl);
		
		//离线提示
		Text titleText = this.createLabeledText(panel, "提示内容","cwOffline");
		// 100-character limit; validateForm rejects an empty cwOffline.
		titleText.setTextLimit(100);
		//必填标识
		Label label = projectGuiUtil.createReqLabel(panel);
		
		//查看效果
		CLabel tipLabel = this.createLinkLabel(panel, Messages.chat_lookup,PreviewKeys.CW_JMSZ_OFFLINE.toString());
	}
	

	/** 【功能按钮】部分
	 * @param parent
	 */
	private void buildFuncButtonPanel(Composite parent){
		// Two columns: tip and preview link, then the checkbox row spanning both.
		final Composite fieldPanel = new KsEnableVisiblePanel(parent, SWT.NONE);
		GridLayout gl = frameUtil.createGridLayout(2);
		gl.marginTop = 10;
		gl.marginLeft = 18;
		gl.marginRight = 18;
		gl.marginBottom = 0;
		gl.horizontalSpacing = 5;
		gl.verticalSpacing = 8;
		fieldPanel.setLayout(gl);
		
		//说明
		Label tipLabel = projectGuiUtil.createLabel(fieldPanel, SWT.NONE, Messages.chat_windowtip);
		tipLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
		
		//查看效果
		CLabel tip2rightLabel = this.createLinkLabel(fieldPanel, Messages.chat_lookup,PreviewKeys.CW_JMSZ_FUNCBTN.toString());
		
		// Six columns, so the 13 checkboxes below wrap into rows of six, six and one.
		Composite btnPanel = new Composite(fieldPanel, SWT.NONE);
		GridData btnPanelLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		btnPanelLayoutData.horizontalSpan = 2;
		btnPanel.setLayoutData(btnPanelLayoutData);
		GridLayout gl2 = new GridLayout(6, false);
		gl2.marginHeight = 0;
		gl2.marginLeft = 10;
		gl2.horizontalSpacing = 20;
		
		btnPanel.setLayout(gl2);
		
		//支持的功能按钮列表
		Button faceButton = createButton(btnPanel,SWT.CHECK,"cwFbEmotions", Messages.base_feeling);
		faceButton.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		
		Button sendFileButton = createButton(btnPanel,SWT.CHECK,"cwFbSendfile",Messages.chat_sendfile);
		sendFileButton.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		
		Button sendPictureButton = createButton(btnPanel,SWT.CHECK,"cwFbSendPic",Messages.chat_sendpic);
		sendPictureButton.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		
		Button cutPicButton = createButton(btnPanel,SWT.CHECK,"cwFbCutpic",Messages.chat_screenshot);
		cutPicButton.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		
		Button viewChatTouristButton = createButton(btnPanel,SWT.CHECK,"cwFbSaverecord", Messages.chat_saverecord);
		viewChatTouristButton.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		
		Button evButton = createButton(btnPanel,SWT.CHECK,"cwFbFc", Messages.free_ruel);
		evButton.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		
		Button svButton = createButton(btnPanel,SWT.CHECK,"cwFbSv", Messages.chat_evaluate);
		svButton.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		
		//字体设置
		Button fontSettingButton = createButton(btnPanel,SWT.CHECK,"cwFbFontset", Messages.chat_setfont);
		fontSettingButton.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		
		//地图定位
		Button mapButton = createButton(btnPanel,SWT.CHECK,"cwFbMap", Messages.chat_gpsmap);
		mapButton.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		
		Button translateButton = createButton(btnPanel,SWT.CHECK,"cwFbTranslate",Messages.chat_translate);
		translateButton.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
				
		Button printButton = createButton(btnPanel,SWT.CHECK,"cwFbPrint", Messages.visitor_printlontact);
		printButton.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		
		Button mobileButton = createButton(btnPanel,SWT.CHECK,"cwFbLw", Messages.base_desc_messageonline);
		mobileButton.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		
		// Toggles the QR box below through the listener added at the end of this method.
		wxEnableButton = createButton(btnPanel,SWT.CHECK,"cwWxEnable", Messages.code_weixin);
		wxEnableButton.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		

		//个人微信二维码
		qrPanel = new KsEnableVisiblePanel(fieldPanel, SWT.BORDER);
		GridData qrlayoutData = new GridData();
		qrlayoutData.horizontalIndent = 15;
		qrlayoutData.horizontalSpan = 2;
		qrPanel.setLayoutData(qrlayoutData);
		GridLayout qrgl2 = new GridLayout(2,false);
		qrgl2.verticalSpacing = 5;
		qrPanel.setLayout(qrgl2);

		//头像
		headLabel = projectGuiUtil.createLabel(qrPanel, SWT.NONE);
		// 55 by 55, the size loadHeadImage scales images to; it spans two rows beside the link and
		// hint.
		GridData labelLd = new GridData(55,55);
		labelLd.verticalSpan = 2;
		headLabel.setLayoutData(labelLd);
		headLabel.setImage(swtResources.getImage(R.person_default));
		
		headLabel.addPaintListener(new PaintListener(){
			@Override
			public void paintControl(PaintEvent e){
			}

		});
		
		//上传二维码
		Label linkLabel = projectGuiUtil.createLabelLink(qrPanel,"上传二维码");
		// The link sits at the bottom of its cell, above the format hint.
		GridData gd = new GridData(GridData.FILL_HORIZONTAL,GridData.END,false,true);
		gd.horizontalIndent = 5;
		linkLabel.setLayoutData(gd);
		
		//说明
		StyledText styledText2 = this.projectGuiUtil.createStyledText(qrPanel,"支持bmp/jpg/jpeg/gif/png文件格式",5,1);
		GridData gd2 = (GridData)styledText2.getLayoutData();
		gd2.verticalIndent = 5;
		gd2.grabExcessVerticalSpace = true;
		gd2.verticalAlignment = SWT.BEGINNING;
		
		// Opens a file chooser, checks the file size, and uploads the chosen image.
		linkLabel.addMouseListener(new MouseClickListener(){

			@Override
			public void mouseClick(MouseEvent e) {
				FileDialog dlg = new FileDialog (ChatWindowPc2015.this.getShell(),SWT.OPEN);
				// The first filter combines all accepted types; the others select one type each.
				dlg.setFilterExtensions(new String[]{"*.jpg;*.jpeg;*.gif;*.png;*.bmp","*.jpg","*.jpeg","*.gif","*.png","*.bmp"});
				String path = dlg.open();
				// null means the dialog was cancelled.
				if( path != null) {
					PrintInfoUtil.print(" path :"+path);
					try{
						File file = new File(path);
						// The limit is in megabytes; a limit of 2 allows up to 2 × 1024 × 1024 =
						// 2,097,152 bytes.
						Integer maxImageSizeMb = MainCtrl.getInstance().getMessageCtrl().getAllowFileSize();
						if(file.length()<=maxImageSizeMb*1024*1024){
							//上传二维码图片
							ChatWindowPc2015.this.uploadWxQrCode(path);
						}
						else{
							// Too large: the error shows the limit with an "M" suffix and nothing
							// is uploaded.
							KSPromptDialog.showErrorShort(ChatWindowPc2015.this.getShell(), KSUtil.getPromptingString(Messages.error_fsize,String.valueOf(maxImageSizeMb)+"M"));
						}
					}
					catch (Exception ex) {
						PrintInfoUtil.print("ChatWindowPc2015 微信",ex);
					}
				}
			}
		});
		
		// Gray tip under the whole function-button section.
		Label freeTipLabel = projectGuiUtil.createLabel(fieldPanel, SWT.NONE, Messages.chat_fretip);
        GridData freeTipLabelLayout = new GridData(GridData.FILL_HORIZONTAL);
        freeTipLabelLayout.horizontalIndent = 10;
        freeTipLabelLayout.horizontalSpan = 2;
        freeTipLabel.setLayoutData(freeTipLabelLayout);
        freeTipLabel.setForeground(swtResources.getColor(R.color_gray72));
        
        // qrPanel visibility follows the checkbox, then the parent and the scroll area are laid
        // out again.
        wxEnableButton.addSelectionListener(new SelectionAdapter(){
			
        	public void widgetSelected(SelectionEvent e){
        		Button button = (Button)e.widget;
        		boolean selection = button.getSelection();
        		qrPanel.setVisible(selection);
        		Composite parent = qrPanel.getParent();
        		parent.layout();
        		scrollPanel.refreshLayout();
        	}
		});
		
	}
	
	/**方法描述：上传二维码
	 * @param path
	 */
	private void uploadWxQrCode(String path){
		// Upload goes through the shared PersonSetCtrl instance with progress shown.
		PersonSetCtrl personSetCtrl = PersonSetCtrl.getInstance();
		clientSet.setProgressVisible(true);
		
        Map<String,Object> params = new HashMap<String,Object>();  
        // The style parameter marks the upload as a WeChat QR code.
        params.put("style", OcConstant.UPLOADINGICON.WXQRCODE.name());
        personSetCtrl.uploadFile("cmp_logo_upload",params, path, new KsCommCommandImpl(clientSet) {
			@Override
			public void onSuccess(Object obj) {
				// The result is taken as the server path of the uploaded image.
				ChatWindowPc2015.this.clientSet.setProgressVisible(false);
				String iconPath = KSUtil.getString(obj);
				// The path goes into cfgForm, and the panel is marked changed so collectData
				// returns the form.
				ChatWindowPc2015.this.cfgForm.setCwWxIcon(iconPath);
				ChatWindowPc2015.this.setChanged(true);
				ChatWindowPc2015.this.loadHeadImage(iconPath);
			}
		});
	}
	
	/**
	 * Does nothing before the QR box exists. Each call takes a new sequence number, and
	 * showHeadImage accepts only the latest: if call 1 finishes after call 2 was started, its
	 * image is discarded.
	 */
	private void loadHeadImage(final String url){
		if(headLabel!=null){
			final int seq = ++headImageSeq;
			// Eclipse Jobs run on a worker thread, so download and file reading stay off the UI
			// thread.
			Job setHeadProtrait = new Job("setHeadProtrait"){  	    
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try{

						//之前的图片资源在界面线程中替换后清除
						
						if(KSUtil.isEmpty(url)){
							// SWT widgets may only be touched on the UI thread, hence asyncExec
							// for every widget change.
							Display.getDefault().asyncExec(new Runnable() {
								public void run(){
									// An empty url clears the image and stores an empty value.
									showHeadImage(seq, null, "");
								}
							});
							
							return Status.OK_STATUS;
						}
						
						//本地不存在时从服务器下载图片
						final String imgPath = url;
						// The current customer's company id names a per-company cache folder.
						BaseCustInfoForm baseCustInfoForm = ChatWindowPc2015.this.autoAssignCtrl.getCurrentCustomer();
						// File name is the last segment after "/", so "a/b/qr.png" gives "qr.png".
						String[] temp = imgPath.split("\\/");
						String imgName = KSUtil.getString(temp[temp.length - 1]);
						// Download URL is the file host followed by the stored path.
						String url = Httptools.getFileHost() + imgPath ;//图片链接  
						//初始本地地址
						final String localImgPath = FileUtil.getImagePath()+"/"+baseCustInfoForm.getBaseCompId()+"/"+imgName;
						File file = new File(localImgPath);  
						// Downloads only when no cached file exists; a later image with the same
						// name reuses the cached file.
						if(!file.exists()){  
							FileUtil.createFile(localImgPath);
							Httptools.getFileFromServer(url, localImgPath);
						}  
						Image cropImage = ResourceUiInterface.swtResources.getImage(new FileInputStream(file));
						// Only the 55-by-55 scaled copy is kept, so the full-size image is
						// disposed right away.
						ImageData imageData = cropImage.getImageData().scaledTo(55, 55);
						final Image newImage = new Image(Display.getDefault(),imageData);
						cropImage.dispose();
						Display.getDefault().asyncExec(new Runnable() {
							public void run(){
								showHeadImage(seq, newImage, localImgPath);
							}
						});
					}catch (Throwable t) {
						// Any failure is logged; the Job still returns OK and the label keeps its
						// current image.
						PrintInfoUtil.print("显示头像",t);
					}
					return Status.OK_STATUS;
				}        	    
			};  
			setHeadProtrait.schedule();
		}
	}

	private void showHeadImage(int seq, Image image, String value){
		// A result from an older request is dropped, and its image disposed so it does not leak.
		if(seq != headImageSeq){
			if(image!=null){
				image.dispose();
			}
			return;
		}
		// The label is switched to the new image before the old one is disposed, so it never shows
		// a disposed image.
		Image oldImage = headImage;
		headImage = image;
		headLabel.setData(KS.VALUE, value);
		headLabel.setImage(image);
		//清除之前的图片资源
		if(oldImage!=null && !oldImage.isDisposed()){
			oldImage.dispose();
		}
	}


	/** 【提示声音】部分
	 * @param parent
	 */
	private void buildSoundPanel(Composite parent){
		// One column holding a single checkbox bound to cwAdvSound.
		final Composite fieldPanel = new KsEnableVisiblePanel(parent, SWT.NONE);
		GridLayout gl = frameUtil.createGridLayout(1);
		gl.marginTop = 10;
		gl.marginLeft = 18;
		gl.marginRight = 18;
		gl.marginBottom = 0;
		gl.horizontalSpacing = 5;
		gl.verticalSpacing = 8;
		fieldPanel.setLayout(gl);

		// 来访者提示声音
		Button voButton = createButton(fieldPanel,SWT.CHECK,"cwAdvSound",Messages.chat_visitorsopenal);
		
	}
	
	
	/** 【网站嵌入Js脚本】
	 * @param parent
	 */
	private void buildScriptPanel(Composite parent){
		final Composite fieldPanel = new KsEnableVisiblePanel(parent, SWT.NONE);
		GridLayout gl = frameUtil.createGridLayout(1);
		gl.marginTop = 10;
		gl.marginLeft = 18;
		gl.marginRight = 18;
		gl.marginBottom = 0;
		gl.horizontalSpacing = 5;
		gl.verticalSpacing = 8;
		fieldPanel.setLayout(gl);


		//创建文本区域
		Text text = projectGuiUtil.createText(fieldPanel,SWT.BORDER|SWT.V_SCROLL|SWT.WRAP| SWT.MULTI,4000, "cwEmbedJs", null,true);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// 60 pixels tall and 400 wide, scrolling vertically within that.
		gridData.heightHint = 60;
		gridData.widthHint = 400;
		text.setLayoutData(gridData);
		Label tipLabel = projectGuiUtil.createLabel(fieldPanel, SWT.NONE, Messages.chat_embeddedscriptingti);
		tipLabel.setForeground(swtResources.getColor(R.color_gray72));

	}

	/**方法描述：滚动条选择事件
	 * @param event 选择事件
	 */
	private void onScrollSelect(Event event){
		// Scroll origin in content coordinates.
		Point origin = scrollPanel.getOrigin();
		//获取“聊天窗口”面板
		Rectangle windowPanelBound = windowPanel.getBounds();
		//获取“离线留言”面板
		Rectangle offlinePanelBound = offlinePanel.getBounds();
		//获取“功能按钮”面板
		Rectangle funcButtonPanelBound = funcButtonPanel.getBounds();
		//获取“提示声音”面板
		Rectangle soundPanelBound = soundPanel.getBounds();
		//获取“网站嵌入Js脚本”面板
		Rectangle scriptPanelBound = scriptPanel.getBounds();
		//获取“来访者信息”面板
		Rectangle extraPanelBound = null;
		if(extraPanel!=null){
			extraPanelBound = extraPanel.getBounds();
		}
		
		//获取“聊天窗口切换方式”面板
		Rectangle switchWayPanelBound = switchWayPanel.getBounds();
		//窗口广告
		Rectangle advertPanelBound =  null;
		if(advertPanel!=null){
			advertPanelBound = advertPanel.getBounds();
		}
		
		Composite selectedGroup = null;
		// Probe point 50 pixels below the top of the view: at origin y 600 it is (20, 650), and
		// the section whose bounds contain it becomes focused.
		Point orgPoint = new Point(20,origin.y + 50);
		// Tested from the bottom section upward, and the first hit wins. These two methods show
		// the top bar for the window, offline and script sections and hide it for the rest.
		if(advertPanelBound!=null && advertPanelBound.contains(orgPoint)){
			selectedGroup = advertPanel;
			advertPanel.setData(stateKey, 2);
			clientSet.focusPanel(this,advertPanel);
			topBar.setVisible(false);
		}
		else if(switchWayPanelBound.contains(orgPoint)){
			selectedGroup = switchWayPanel;
			switchWayPanel.setData(stateKey, 2);
			clientSet.focusPanel(this,switchWayPanel);
			topBar.setVisible(false);
		}
		else if(extraPanelBound!=null && extraPanelBound.contains(orgPoint)){
			selectedGroup = extraPanel;
			extraPanel.setData(stateKey, 2);
			clientSet.focusPanel(this,extraPanel);
			topBar.setVisible(false);
		}
		else if(scriptPanelBound.contains(orgPoint)){
			selectedGroup = scriptPanel;
			scriptPanel.setData(stateKey, 2);
			clientSet.focusPanel(this,scriptPanel);
			topBar.setVisible(true);
		}
		else if(soundPanelBound.contains(orgPoint)){
			selectedGroup = soundPanel;
			soundPanel.setData(stateKey, 2);
			clientSet.focusPanel(this,soundPanel);
			topBar.setVisible(false);
		}
		else if(funcButtonPanelBound.contains(orgPoint)){
			selectedGroup = funcButtonPanel;
			funcButtonPanel.setData(stateKey, 2);
			clientSet.focusPanel(this,funcButtonPanel);
			topBar.setVisible(false);
		}
		else if(offlinePanelBound.contains(orgPoint)){
			selectedGroup = offlinePanel;
			offlinePanel.setData(stateKey, 2);
			clientSet.focusPanel(this,offlinePanel);
			topBar.setVisible(true);
		}
		else if(windowPanelBound.contains(orgPoint)){
			selectedGroup = windowPanel;
			windowPanel.setData(stateKey, 2);
			clientSet.focusPanel(this,windowPanel);
			topBar.setVisible(true);
		}
			
		
		// A probe that hits no section, such as one in a gap, changes nothing.
		if(selectedGroup!=null){
			if(!selectedGroup.equals(windowPanel)){
				windowPanel.setData(stateKey, 0);
			}
			if(!selectedGroup.equals(offlinePanel)){
				offlinePanel.setData(stateKey, 0);
			}
			if(!selectedGroup.equals(funcButtonPanel)){
				funcButtonPanel.setData(stateKey, 0);
			}
			if(!selectedGroup.equals(soundPanel)){
				soundPanel.setData(stateKey, 0);
			}
			if(!selectedGroup.equals(scriptPanel)){
				scriptPanel.setData(stateKey, 0);
			}
			if(extraPanel!=null && !selectedGroup.equals(extraPanel)){
				extraPanel.setData(stateKey, 0);
			}
			if(!selectedGroup.equals(switchWayPanel)){
				switchWayPanel.setData(stateKey, 0);
			}
			if(advertPanel!=null && !selectedGroup.equals(advertPanel)){
				advertPanel.setData(stateKey, 0);
			}
			
			
			// Every section repaints to show its new state.
			windowPanel.redraw();
			offlinePanel.redraw();
			funcButtonPanel.redraw();
			soundPanel.redraw();
			scriptPanel.redraw();
			if(extraPanel!=null){
				extraPanel.redraw();
			}
			switchWayPanel.redraw();
			if(advertPanel!=null){
				advertPanel.redraw();
			}
			
			// The panel is laid out again after the top bar's visibility change.
			topBar.getParent().layout();
		}
	}



	/** 跳转到某个Panel
	 * @param selectedGroup
	 */
	@Override
	public void prepareLayout(Composite selectedGroup) {
		//选中面板为空的场合
		if(selectedGroup==null){
			// Nothing to focus.
			return;
		}

		PrintInfoUtil.print("  设置选中的界面 开始 ------");
		ScrollBar scrollBar = scrollPanel.getVerticalBar();
		int min  = scrollBar.getMinimum();
		int selectBarIndex = scrollBar.getSelection();


		Rectangle panelBounds = null;
		// Same state and top-bar rules as onScrollSelect, but the section comes from the caller
		// instead of the scroll position.
		if(selectedGroup.equals(windowPanel)){
			panelBounds = windowPanel.getBounds();
			windowPanel.setData(stateKey, 2);
			topBar.setVisible(true);
		}
		else if(selectedGroup.equals(offlinePanel)){
			panelBounds = offlinePanel.getBounds();
			offlinePanel.setData(stateKey, 2);
			topBar.setVisible(true);
		}
		else if(selectedGroup.equals(funcButtonPanel)){
			panelBounds = funcButtonPanel.getBounds();
			funcButtonPanel.setData(stateKey, 2);
			topBar.setVisible(false);
		}
		else if(selectedGroup.equals(soundPanel)){
			panelBounds = soundPanel.getBounds();
			soundPanel.setData(stateKey, 2);
			topBar.setVisible(false);
		}
		else if(selectedGroup.equals(scriptPanel)){
			panelBounds = scriptPanel.getBounds();
			scriptPanel.setData(stateKey, 2);
			topBar.setVisible(true);
		}
		else if(selectedGroup.equals(extraPanel)){
			panelBounds = extraPanel.getBounds();
			extraPanel.setData(stateKey, 2);
			topBar.setVisible(false);
		}
		else if(selectedGroup.equals(switchWayPanel)){
			panelBounds = switchWayPanel.getBounds();
			switchWayPanel.setData(stateKey, 2);
			topBar.setVisible(false);
		}
		else if(selectedGroup.equals(advertPanel)){
			panelBounds = advertPanel.getBounds();
			advertPanel.setData(stateKey, 2);
			topBar.setVisible(false);
		}

		
		// A composite that is none of the sections leaves panelBounds null, and nothing changes.
		if(panelBounds!=null){

			if(!selectedGroup.equals(windowPanel)){
				windowPanel.setData(stateKey, 0);
			}
			if(!selectedGroup.equals(offlinePanel)){
				offlinePanel.setData(stateKey, 0);
			}
			if(!selectedGroup.equals(funcButtonPanel)){
				funcButtonPanel.setData(stateKey, 0);
			}
			if(!selectedGroup.equals(soundPanel)){
				soundPanel.setData(stateKey, 0);
			}
			if(!selectedGroup.equals(scriptPanel)){
				scriptPanel.setData(stateKey, 0);
			}
			if(extraPanel!=null && !selectedGroup.equals(extraPanel)){
				extraPanel.setData(stateKey, 0);
			}
			if(!selectedGroup.equals(switchWayPanel)){
				switchWayPanel.setData(stateKey, 0);
			}
			if(advertPanel!=null && !selectedGroup.equals(advertPanel)){
				advertPanel.setData(stateKey, 0);
			}
			
			
			windowPanel.redraw();
			offlinePanel.redraw();
			funcButtonPanel.redraw();
			soundPanel.redraw();
			scriptPanel.redraw();
			if(extraPanel!=null){
				extraPanel.redraw();
			}
			switchWayPanel.redraw();
			if(advertPanel!=null){
				advertPanel.redraw();
			}
			
			
			// After the layout, the bar is moved to the section's top and the origin set 10 pixels
			// above it; a section at y 400 gets origin y 390.
			topBar.getParent().layout();
			//设置滚动条位置
			scrollBar.setSelection(panelBounds.y - min);
			//设置原点坐标
			scrollPanel.setOrigin(new Point(panelBounds.x,panelBounds.y-10));
		}
	}
	
	
	/**方法描述：获取定位表格的点击监听
	 */
	private KSTableClickListener getTableClickListener(){
		// Built once and reused for every row.
		if(tableClickListener==null){
			tableClickListener = new KSTableClickListener(){
				@Override
				public void onClick(Event event, ContentForm contentForm,String tooltip, int index, int column){
					// Ignores clicks while a move is being handled.
					if(moveInProgress){
						return;
					}
					try{
					moveInProgress = true;
					KSTable table = (KSTable)event.widget;
					// The column argument is used as the row number: it selects the item here and
					// is compared with row counts below.
					KsTableItem tableItem = table.getItem(column);
					// No item means nothing to move; the finally block still clears the guard.
					if(tableItem==null){
						return;
					}
					
					table.setSelection(index,column,true);
					KSTableModel tableModel = (KSTableModel)table.getModel();
					Object value = tableItem.getData(KS.VALUE);
					if(value instanceof String){
						// The panel is marked changed as soon as a move control is clicked on a
						// data row, before the bound checks.
						ChatWindowPc2015.this.setChanged(true);
						//上移
						if(Messages.base_moveup.equals(tooltip)){
							// Up needs a row above it: row 3 swaps with row 2, while row 1 does
							// nothing.
							if(column > 1){
								int tmpCol = column;
								int orgCol = tmpCol-1;
								ChatWindowPc2015.this.swapPosition(table, tableModel, column, orgCol);
							}
						}
						//下移
						else if(Messages.base_movedown.equals(tooltip)){
							// Down only while the row is below the limit getDataRowCount gives
							// minus one.
							if(column < tableModel.getDataRowCount()-1){
								int tmpCol = column;
								int orgCol = tmpCol+1;
								ChatWindowPc2015.this.swapPosition(table, tableModel, column, orgCol);
							}
						}
					}
					
				}
				catch (Exception ex) {
					
				}
				finally{
					// Cleared on every exit, including early returns and exceptions.
					moveInProgress = false;
				}
				}
			};
		}
		return tableClickListener;
	}


	/**方法描述：位置移动
	 * @param table  表格对像
	 * @param tableModel 表格模型
	 * @param col  当前行号
	 * @param orgCol  目标行号
	 */
	private void swapPosition(KSTable table,KSTableModel tableModel, int col, int orgCol){
		// Data rows start at 1 after the header, so rows map to 0-based list indices.
		int index = col-1;
		int orgIndex = orgCol-1;
		int size = tableModel.doGetRowCount();

		//保证都在可操作的范围内
		if(index < 0 || orgIndex < 0 || orgIndex >= size ||  index >= size || index==orgIndex){
			// Out-of-range or equal indices leave the list untouched.
			return;
		}

		// Moves the element at index to orgIndex, then sends the displaced one back, which makes a
		// true swap. For [A,B,C,D] with index 3 and orgIndex 0: remove D gives [A,B,C], insert at
		// 0 gives [D,A,B,C], then the gap of 3 moves A to index 3, giving [D,B,C,A].
		if(index > orgIndex){//下标方式靠前，则为上移

			//待上移元素的原位置
			Object value = positionList.remove(index);
			positionList.add(orgIndex,(String)value);

			if(index-orgIndex>1){
				//目标行的原位置已经被占上，需要把原位置的值整体上移
				Object tempValue = positionList.remove(orgIndex+1);
				positionList.add(index,(String)tempValue);
			}
		}
		else if(index < orgIndex){//下标方式靠后，则为下移

			//目标行的元素移到当前位置
			Object value = positionList.remove(orgIndex);
			// Mirror of the up case: the target element moves to index. For [A,B,C] with index 0
			// and orgIndex 1, remove B gives [A,C] and insert at 0 gives [B,A,C]; adjacent moves
			// need no second step.
			positionList.add(index,(String)value);

			if(orgIndex-index>1){
				//目标行的原位置已经被占上，需要把原位置的值整体下移
				Object tempValue = positionList.remove(index+1);
				positionList.add(orgIndex,(String)tempValue);
			}
		}
		
		// Selects the entry at its new place, row orgIndex + 1.
		int maxSize = tableModel.doGetRowCount();
		if(orgIndex>=0 && orgIndex < maxSize){
			table.setSelection(1, orgIndex+1, true);
		}
		
		// The new order is written to cfgForm as a joined string so collectData returns it, and
		// the table is rebuilt to renumber rows and update the edge arrows.
		String cwExPosition = KSUtil.list2String(positionList);
		cfgForm.setCwExPosition(cwExPosition);
		//重拉定位功能表
		this.refreshPositionTable(positionList);
	}

	/**
	 * The first call fetches the default configuration and caches it; later calls reapply the
	 * cache without a request. The cfgForm field is not replaced, so the next validateForm copies
	 * the shown defaults into it, and the changed flag is left as it was.
	 */
	public void loadDefault() {
		if(this.defaultForm == null){
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("panelType", OcConstant.ClientSetParams.CWPCCOMM.name());
			// isDefault asks the server for the default values instead of the saved ones.
			params.put("isDefault", true);
			clientSet.setProgressVisible(true);
			autoAssignCtrl.loadServerData("nv2015_clientset_queryByPanel", params , new KsCommCommandImpl(clientSet) {

				@Override
				public void onSuccess(Object obj) {
					PrintInfoUtil.print("  bean: " + obj);
					CwPcCommCfgForm cfgForm = (CwPcCommCfgForm)obj;
					// Cached before applying, so a repeat call skips the server.
					ChatWindowPc2015.this.defaultForm = cfgForm;
					ChatWindowPc2015.this.applyForm(cfgForm);
				}
			});
		}
		else{
			//调用form方法
			this.applyForm(this.defaultForm);
		}
	}
}
