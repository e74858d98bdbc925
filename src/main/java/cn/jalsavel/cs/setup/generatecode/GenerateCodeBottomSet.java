/*
 * Edits the chat window's bottom advertisement settings for each language: scroll direction,
 * visible rows, maximum count, scroll interval and an ordered list of ads. refreshPanel and
 * initData ask the controller for one settings form per language and store each on languageCombo
 * under its language key. Combo entries with no form are dropped, and reset then shows the
 * selected language's form. Before switching languages, reset writes the panel's edits back into
 * the form being left. Table buttons change the adTable rows and currentForm's ad list together,
 * so both keep the same order, and saveOrUpate sends every language's form in one controller call.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.constant.GcConstant;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateText;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2ChatWinAdSetForm;
import cn.jalsavel.web.form.generatecode2.Gc2ChatWinAdSetListForm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GenerateCodeBottomSet extends GenerateCodePopup implements SetData{

	/**
	 * 表单面板
	 */
	private Composite formPanel;
	
	/**
	 * 广告列表表格
	 */
	private KSTable adTable;
	
	/**
	 * 当前表单对象
	 */
	Gc2ChatWinAdSetForm currentForm;
	
	/**
	 * 新增广告数据
	 */
	private KsTableItem newItem;
	
	/**
	 * 构造方法
	 * 
	 * @param parentShell
	 */
	public GenerateCodeBottomSet(Shell parentShell){
		super(parentShell);
	}
	
	/**
	 * 初始化主窗体布局
	 * 
	 * @param shell
	 */
	@Override
	public void initShellLayout(Shell shell) {
		//设置标题
		shell.setText(Messages.code_bottomadvadvert);
		//设置语言可选
		languageSelectable = true;
	}

	/**
	 * 填充本窗体内容
	 * 
	 * @param parent
	 */
	@Override
	public void fillContent(Composite parent) {
		//设置紧凑型标题
		setCompactTitle(Messages.code_bottomadvadvert);
		//创建标题栏
		createTitleBar(parent);
		
		//创建提示条
		createPromptBar(parent,Messages.code_bottodesign,PreviewKeys.GC_WINDOW_MADVADVERT.toString());
		
		//表单面板
		formPanel = new Composite(parent,SWT.NONE);
		formPanel.setBackground(swtResources.getColor(R.color_white));
		formPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		formPanel.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		GridLayout buttonPanelLayout = frameUtil.createGridLayout(1);
		// The 25px left margin here, plus the 25px inside each row panel, indents the inputs under
		// their section headers.
		buttonPanelLayout.marginLeft = 25;
		buttonPanelLayout.marginTop = 10;
		formPanel.setLayout(buttonPanelLayout);
		
		//创建显示方向
		createSectionHeader(formPanel,Messages.code_bottomdirection);
		// Both radios share the name adScrollDir; collecting the form turns whichever one is
		// checked into its stored value, 1 or 0.
		this.createDirectionRadios(formPanel);
		//提示
		Label tipLabel = projectGuiUtil.createLabel(formPanel,Messages.code_directiontip,null,R.color_gray72);
		GridData tipGridData = new GridData(SWT.FILL,SWT.CENTER,true,false);
		tipGridData.horizontalIndent = 30;
		tipLabel.setLayoutData(tipGridData);
		// Five-pixel spacer between this section and the next.
		frameUtil.createHeightLabel(formPanel,5);  //分隔列表
		
		//可见行数
		createSectionHeader(formPanel,Messages.code_rownumber);
		Text viewColumnText = this.createNumberRow(formPanel,Messages.code_number,Messages.code_line,2);
		// This "name" key tags the widget for the frameUtil form fill and collect calls;
		// maxViewNum and adScrollInterval are tagged the same way below.
		viewColumnText.setData("name", "viewColumn");
		// Parses the trimmed text with KSUtil.getInt and accepts only 1 to 99. The two-digit limit
		// already caps the top, so the lower bound is what rejects input such as "0".
		viewColumnText.setData("validate",new KSValidateText(){
			@Override
			public boolean validate(Control obj) {
				int number = KSUtil.getInt(((Text)obj).getText().trim());
				return number >= 1 && number <= 99;
			}
			@Override
			public String getErrorMessage() {
				return KSValidateDialog.numberRangeMessage(
					Messages.code_rownumber,
					String.valueOf(1),
					String.valueOf(99)
				);
			}
			
		});
		//提示
		Label viewColumnTipLabel = projectGuiUtil.createLabel(formPanel,Messages.code_rownumbertip,null,R.color_gray72);
		GridData viewColumnTipGridData = new GridData(SWT.FILL,SWT.CENTER,true,false);
		viewColumnTipGridData.horizontalIndent = 30;
		viewColumnTipLabel.setLayoutData(viewColumnTipGridData);
		frameUtil.createHeightLabel(formPanel,5);
		
		//最大显示数
		createSectionHeader(formPanel,Messages.code_maxcount);
		// Two digits at most, like the row count, but no range validator is attached to this
		// field.
		Text maxViewNumText = this.createTextRow(formPanel,Messages.code_count,Messages.base_tiao,Messages.code_maxcountti,2);
		maxViewNumText.setData("name","maxViewNum");
		
		//滚动间隔
		createSectionHeader(formPanel,Messages.code_rolltimes);
		// Seconds between scrolls, three digits at most (up to 999).
		Text adScrollIntervalText = this.createTextRow(formPanel,Messages.base_time, Messages.base_second,Messages.code_rolltimesti,3);
		adScrollIntervalText.setData("name","adScrollInterval");
		
		//广告内容表格
		createSectionHeader(formPanel,Messages.code_advertcontent);
		this.createTablePanel(formPanel);
		
		// Loads the data only after every named widget and the table exist, because reset fills
		// them.
		this.refreshPanel();
	}
	/**
	 * 创建表格面板
	 * 
	 * @param parent
	 */
	private void createTablePanel(Composite parent){
		//表格面板
		Composite tablePanel = new Composite(parent, SWT.NONE);
		tablePanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout tablePanelLayout = new GridLayout(2, false);
		tablePanelLayout.marginLeft = 25;
		tablePanelLayout.marginRight = 40;
		tablePanel.setLayout(tablePanelLayout);
		
		//表格
		Composite aTablePanel = new Composite(tablePanel, SWT.NONE);
		// Fixed 560x130 box; FillLayout makes the table fill it exactly.
		aTablePanel.setLayoutData(new GridData(560, 130));
		aTablePanel.setLayout(new FillLayout());
		adTable = new KSTable(aTablePanel);
		//设置表头图片	
		adTable.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
		adTable.setRowHeight(28);
		//创建表格列
		KSColumn column;
		
		//标题
		column = new KSColumn(adTable,SWT.NONE,Messages.code_adverttitle);
		column.setSortPriority(100);
		//连接
		column = new KSColumn(adTable,SWT.NONE,Messages.code_advertlink);
		column.setSortPriority(100);
		//显示区域
		column = new KSColumn(adTable,SWT.NONE,Messages.code_showtarea);
		column.setSortPriority(100);
		//开始日期
		column = new KSColumn(adTable,SWT.NONE,Messages.base_begintime);
		column.setSortPriority(100);
		//结束日期
		column = new KSColumn(adTable,SWT.NONE,Messages.base_endtime);
		// The end-date column gets priority 120 and the other four get 100; recalculateColumns
		// then lays out the widths.
		column.setSortPriority(120);
		//重新计算列宽度
		adTable.recalculateColumns();
		
		//函数按钮组
		Composite buttonPanel = new Composite(tablePanel, SWT.NONE);
		GridData buttonPanelGridData = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
		buttonPanelGridData.widthHint = 100;
		buttonPanel.setLayoutData(buttonPanelGridData);
		GridLayout buttonPanelLayout = new GridLayout(1, false);
		buttonPanel.setLayout(buttonPanelLayout);
		//添加
		createArrowButton(buttonPanel, Messages.base_add);
		//修改
		createArrowButton(buttonPanel, Messages.base_modify);
		//删除
		createArrowButton(buttonPanel, Messages.base_del);
		//上移
		createArrowButton(buttonPanel, Messages.base_moveup);
		//下移
		createArrowButton(buttonPanel, Messages.base_movedown);
	}
	
	@Override
	public void onItemClicked(String item) {
		//添加
		if(Messages.base_add.equals(item)){
			GenerateCodeBottomEdit edit = new GenerateCodeBottomEdit(this.getParentShell(),this);
			// A new, empty entry; addEntry appends it to the list because it is not yet there.
			edit.setForm(new Gc2ChatWinAdSetListForm()).open();
		}
		//修改
		else if(Messages.base_modify.equals(item)){
			KsTableItem currentItem = this.getSelectedItem();
			if(currentItem == null){
				KSPromptDialog.showNoSelectionError(this.getShell());
				return;
			}
			GenerateCodeBottomEdit edit = new GenerateCodeBottomEdit(this.getParentShell(),this);
			Object obj = currentItem.getData("value");
			// The editor gets the same object stored on the row, so edits change it in place and
			// addEntry's identity check treats it as a modification.
			edit.setForm((Gc2ChatWinAdSetListForm)obj).open();
		}
		//删除
		else if(Messages.base_del.equals(item)){
			KsTableItem currentItem = this.getSelectedItem();
			if(currentItem == null){
				KSPromptDialog.showNoSelectionError(this.getShell());
				return;
			}
			if(!KSConfirmDialog.confirmMessage(this.getFrameShell()))
				return;
			Object obj = currentItem.getData("value");
			adTable.removeItem(currentItem);
			// The row and the matching list entry are removed together so that the table and the
			// list stay aligned.
			currentForm.getGc2ChatWinAdSetListForm().remove(obj);
		}
		//上移
		else if(Messages.base_moveup.equals(item)){
			KsTableItem currentItem = this.getSelectedItem();
			if(currentItem == null){
				KSPromptDialog.showNoSelectionError(this.getShell());
				return;
			}
			
			int index = adTable.indexOfItem(currentItem);
			// The top row cannot move up. For index 2, the row moves to 1, and list.remove(2) is
			// reinserted at 1, which swaps entries 1 and 2.
			if(index > 0){
				adTable.moveItem(index, index-1);
				List<Gc2ChatWinAdSetListForm> list = currentForm.getGc2ChatWinAdSetListForm();
				list.add(index-1, list.remove(index));
			}
		}
		//下移
		else if(Messages.base_movedown.equals(item)){
			KsTableItem currentItem = this.getSelectedItem();
			if(currentItem == null){
				KSPromptDialog.showNoSelectionError(this.getShell());
				return;
			}
			
			int index = adTable.indexOfItem(currentItem);
			// The last row cannot move down. For index 1 of 3, the row moves to 2; list.remove(2)
			// takes the entry below and reinserts it at 1, which swaps the pair.
			if(index >= 0 && index < adTable.getItems().size() - 1){
				adTable.moveItem(index, index+1);
				List<Gc2ChatWinAdSetListForm> list = currentForm.getGc2ChatWinAdSetListForm();
				list.add(index, list.remove(index+1));
			}
		}
	}
	
	/**
	 * 获取表格选择行
	 * @return
	 */
	private KsTableItem getSelectedItem(){
		// Takes the first entry of getVisibleItems as the row to act on, or null when there is
		// none; every caller then shows the no-selection error.
		KsTableItem[] list = adTable.getVisibleItems();
		if(list != null && list.length >= 1){
			return list[0];
		}
		return null;
	}
	
	/**
	 * 创建数字行
	 * @param parent
	 * @param text1
	 * @param text2
	 * @return Text
	 */
	private Text createNumberRow(Composite parent, String text1, String text2,int limit){
		// Same as a form row but without the grey hint label.
		return this.createTextRow(parent,text1,text2,null,limit);
	}
	
	/**
	 * 创建表单行
	 * @param parent
	 * @param text1
	 * @param text2
	 * @param text3
	 * @return Text
	 */
	private Text createTextRow(Composite parent, String text1, String text2, String text3,int limit){
		//容器
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Four columns: caption, digits field, unit label, and an optional hint; when text3 is
		// null the fourth cell stays empty.
		GridLayout panelLayout = new GridLayout(4, false);
		panelLayout.marginLeft = 25;
		panel.setLayout(panelLayout);
		
		//文本
		projectGuiUtil.createRightLabel(panel,text1+"：");
		//表单
		Text numberText = projectGuiUtil.createText(panel, SWT.BORDER, limit, null);
		//限制只能输入数字
		SWTUtil.setTextDigitsListener(numberText,limit);
		numberText.setLayoutData(new GridData(30, -1));
		//显示位置文本
		projectGuiUtil.createLabel(panel, SWT.NONE, text2);
		//提示
		if(text3 != null){
			Label prompt = projectGuiUtil.createLabel(panel, SWT.NONE, text3);
			prompt.setForeground(swtResources.getColor(R.color_gray8));
		}
		
		return numberText;
	}

	/**
	 * 创建方向单选组
	 * @param parent
	 */
	private void createDirectionRadios(Composite parent){
		//容器
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout panelLayout = new GridLayout(2, false);
		panelLayout.marginLeft = 25;
		panel.setLayout(panelLayout);
		
		//水平运动
		Button horizontalButton = projectGuiUtil.createButton(panel, SWT.RADIO, Messages.code_bottomlevel, null);
		horizontalButton.setData("name", "adScrollDir");
		// Horizontal scrolling is stored as 1 and vertical scrolling as 0.
		horizontalButton.setData("value", 1);
		//竖直运动
		Button verticalButton = projectGuiUtil.createButton(panel, SWT.RADIO, Messages.code_bottomvertical, null);
		verticalButton.setData("name", "adScrollDir");
		verticalButton.setData("value", 0);
	}
	
	@Override
	public void initData() {
		try{
			//设置主Panel表单，并填充数据
			Composite widget = getCodeShell().getSelectedCodeItem();
			// A code item holding a Gc2BasicCfgForm must be selected; without one, an error is
			// shown and nothing is queried.
			if(widget == null || ((Gc2BasicCfgForm)widget.getData("value")) == null){
				KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata,true);
				return;
			}
			
			// The query result arrives in this callback as a list with one form per language, or
			// null, which is treated as missing data.
			getCodeCtrl().queryChatWinAds(new KsCommCommandImpl(this) {
				@Override
				@SuppressWarnings("unchecked")
				public void execute(Object data) {
					List<Gc2ChatWinAdSetForm> list = (List<Gc2ChatWinAdSetForm>)data;
					if(list == null){
						KSPromptDialog.showErrorDefaultTitle(GenerateCodeBottomSet.this.getFrameShell(), Messages.err_gc_noinitdata,true);
						return;
					}
					
					// For each combo entry, the language read from key "i" gets the form whose
					// languageType matches, stored under the language key. A language with no form
					// is removed and i is stepped back so the entry that shifts into slot i is not
					// skipped. For example, with zh, en, ja and forms only for zh and en, ja is
					// removed and the loop ends at count 2.
					for(int i=0;i<languageCombo.getItemCount();i++){
						String language = (String)languageCombo.getData(i+"");
						if(language == null){
							continue;
						}
						
						boolean has = false;
						for(Gc2ChatWinAdSetForm obj : list){
							if(language.equals(obj.getLanguageType())){
								languageCombo.setData(language, obj);
								has = true;
								break;
							}
						}
						
						if(!has){
							SWTUtil.removeComboItem(languageCombo, i);
							i--;
						}
					}
					
					//注册监听器
					if(languageCombo.getData("hasInit") == null){
						languageCombo.addSelectionListener(new SelectionAdapter(){
							public void widgetSelected(SelectionEvent paramSelectionEvent) {
								GenerateCodeBottomSet.this.reset();
							}
						});
						languageCombo.setData("hasInit", true);
					}
					
					GenerateCodeBottomSet.this.reset();
				}
			});
		}catch (Exception e) {
			PrintInfoUtil.print(e);
			KSPromptDialog.showException(this.getFrameShell(),e,true);
		}
	}
	
	@Override
	public void reset() {
		// The selected index, as a string key, yields the language, and that language key yields
		// its form.
		String language = (String)languageCombo.getData(languageCombo.getSelectionIndex()+"");
		if(language == null){
			return;
		}
		
		Gc2ChatWinAdSetForm form = (Gc2ChatWinAdSetForm)languageCombo.getData(language);
		if(form == null){
			// A language with no stored form triggers a full reload, which calls reset again after
			// the query.
			initData();
			return ;
		}
		
		if(form != null && currentForm == form)
			return;
			
		//校验
		if(currentForm != null && form != currentForm){
			try {
				// Saves the panel's edits into the outgoing form before it is replaced. If
				// collecting fails, the combo goes back to the previous language and the panel is
				// left unchanged.
				collectFormData();
			}catch (Exception e) {
				frameUtil.selectComboItem(languageCombo,currentForm.getLanguageType());
				return;
			}
		}
		//填充表单数据
		frameUtil.setFormValues(formPanel,KSUtil.setBean2Map(form));
		// currentForm must be set before reloadTable, which reads its ad list.
		currentForm = form;
		
		this.reloadTable();
	}
	
	@Override
	public boolean saveOrUpate() {
		//数据收集
		collectFormData();
		//表单列表
		List<Gc2ChatWinAdSetForm> formList = new ArrayList<Gc2ChatWinAdSetForm>();
		for(int i=0;i<languageCombo.getItemCount();i++){
			String language = (String)languageCombo.getData(i+"");
			if(language == null){
				continue;
			}
			Gc2ChatWinAdSetForm form = (Gc2ChatWinAdSetForm)languageCombo.getData(language);
			if(form == null){
				continue;
			}
			formList.add(form);
		}
		// Sends all forms in combo order under the ADbuttom action, and the window closes only in
		// the success callback. The method returns true at once, and nothing is sent when no
		// language has a form.
		if(formList.size() > 0){
			getCodeCtrl().updateChatWinAds(GcConstant.ChatADAction.ADbuttom,formList,this,new KsCommCommandImpl(this) {
				@Override
				public void execute(Object data) {
					//关闭窗口
					GenerateCodeBottomSet.this.close();
				}
			});
		}
		return true;
	}
	
	/**
	 * 数据收集
	 */
	private void collectFormData(){
		// A fresh form is created when none is shown yet, so map2Bean always has a target.
		if(currentForm == null){
			currentForm = new Gc2ChatWinAdSetForm();
		}
		
		HashMap<String,Object> map = new HashMap<String, Object>();
		frameUtil.collectFormData(formPanel,map);
		SWTUtil.map2Bean(map,currentForm);
		
		//广告对象列表
		List<Gc2ChatWinAdSetListForm> gc2ChatWinAdSetListForm = null;
		// A disposed table leaves the list null, not empty. reloadTable then asks the
		// controller to load the list again.
		if(adTable!= null && !adTable.isDisposed() && adTable.getItems() != null){
			gc2ChatWinAdSetListForm = new ArrayList<Gc2ChatWinAdSetListForm>();
			for(KsTableItem item : adTable.getItems()){
				// Rows without a stored form are skipped.
				Gc2ChatWinAdSetListForm form = (Gc2ChatWinAdSetListForm)item.getData("value");
				if(form != null){
					gc2ChatWinAdSetListForm.add(form);
				}
			}
		}
		// Replaces the form's list with one rebuilt from the rows, so its order follows the table.
		currentForm.setGc2ChatWinAdSetListForm(gc2ChatWinAdSetListForm);
	}
	
	public void refreshPanel() {
		Composite widget = getCodeShell().getSelectedCodeItem();
		if(widget != null){
			Gc2BasicCfgForm cfgForm = (Gc2BasicCfgForm)widget.getData("value");
			if(cfgForm != null){
				// The navigation trail is the code name, the chat window, then this page; it is
				// set only when the selected item holds a config form.
				this.updateNavigation(new String[]{cfgForm.getCodeName(),Messages.bar_chatwindow,Messages.code_bottomadvadvert});
			}
		}
		this.initData();
	}
	
	/**
	 * 添加对象
	 * @param form
	 */
	public void addEntry(Gc2ChatWinAdSetListForm form){
		if(currentForm == null){
			currentForm = new Gc2ChatWinAdSetForm();
		}
		Collection<Gc2ChatWinAdSetListForm> gc2ChatWinAdSetListForm = currentForm.getGc2ChatWinAdSetListForm();
		if(gc2ChatWinAdSetListForm == null){
			gc2ChatWinAdSetListForm = new ArrayList<Gc2ChatWinAdSetListForm>();
			currentForm.setGc2ChatWinAdSetListForm((List<Gc2ChatWinAdSetListForm>)gc2ChatWinAdSetListForm);
		}else{
			for(Gc2ChatWinAdSetListForm obj : gc2ChatWinAdSetListForm){
				// An object already in the list comes back from a modify. Its selected row is
				// redrawn instead of a duplicate being appended.
				if(obj == form){//修改
					updateTableItem(getSelectedItem());
					return;
				}
			}
		}
		gc2ChatWinAdSetListForm.add(form);
		
		//新增
		newItem = createTableItem(form);
		this.reselectNewItem();
	}
	
	/**
	 * 创建表格行
	 */
	private KsTableItem createTableItem(Gc2ChatWinAdSetListForm form){
		// With no live table, no row is made and the entry exists only in the list.
		if(adTable== null || adTable.isDisposed()){
			return null;
		}
		KsTableItem item = new KsTableItem(adTable, SWT.NONE);
		// Key "value" is what onItemClicked, collectFormData and updateTableItem read back from
		// the row.
		item.setData("value", form);
		
		//标题
		new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getTitle()));
		//连接
		new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getLink()));
		//显示区域
		new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getArea()));
		//开始日期
		new KsTableItemCell(item, SWT.NONE, KSUtil.getString(KSUtil.dateToTimestampString(form.getStarttime())));
		//结束日期
		new KsTableItemCell(item, SWT.NONE, KSUtil.getString(KSUtil.dateToTimestampString(form.getEndtime())));
		
		return item;
	}
	
	/**
	 * 修改
	 * @param item
	 */
	private void updateTableItem(KsTableItem item){
		Gc2ChatWinAdSetListForm form = (Gc2ChatWinAdSetListForm)item.getData("value");
		if(form == null){
			// A row without a form is removed instead of redrawn.
			adTable.removeItem(item);
			return;
		}
		
		// The cell index advances in the same order as the five columns created in
		// createTablePanel.
		int i = 0;
		//标题
		item.getCell(i++).setText(form.getTitle());
		//连接
		item.getCell(i++).setText(form.getLink());
		//显示区域
		item.getCell(i++).setText(form.getArea());
		//开始日期
		item.getCell(i++).setText(KSUtil.dateToTimestampString(form.getStarttime()));
		//结束日期
		item.getCell(i++).setText(KSUtil.dateToTimestampString(form.getEndtime()));
	}
	
	/**
	 * 刷新新增类
	 */
	private void reselectNewItem(){
		// Refreshes the table, then selects the last added row, if there is one.
		adTable.refresh();
		if(newItem != null){
			adTable.setSingleSelection(newItem);
		}
	}
	
	/**
	 * 重新加载表格数据
	 */
	public void reloadTable(){
		if(adTable== null || adTable.isDisposed()){
			return ;
		}
		
		// Rebuilds every row from currentForm's list. A null list makes the controller load the
		// list instead, with an empty callback.
		adTable.clearItems();
		Collection<Gc2ChatWinAdSetListForm> gc2ChatWinAdSetListForm = currentForm.getGc2ChatWinAdSetListForm();
		if(gc2ChatWinAdSetListForm != null){
			for(Gc2ChatWinAdSetListForm form : gc2ChatWinAdSetListForm){
				createTableItem(form);
			}
			this.reselectNewItem();
		}else{
			getCodeCtrl().loadAdTableList(this,currentForm,new KsCommCommandImpl(this) {
				@Override
				public void execute(Object data) {
				}
			});
		}
	}
	
	@Override
	public String getValidationError() {
		// Returns no form-level error; the row-count rule is attached to its own text widget.
		return null;
	}
}
