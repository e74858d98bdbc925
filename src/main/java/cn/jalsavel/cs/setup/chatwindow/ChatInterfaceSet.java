/*
 * Builds the interface page of the chat window settings: five colour swatches, a switching-mode
 * radio pair, ten function-button check boxes and, when the chat-window advert service is enabled,
 * a table that orders the advert entries. Colours live in swatch backgrounds and the order lives
 * in positionList; frameUtil fills and collects every other value through named controls. initData
 * takes the form from ctrl and calls loadData, which turns stored hex strings into colours and
 * cwExPosition into positionList before drawing the table. Arrow clicks reorder positionList and
 * rebuild the table, and saveOrUpate writes colours, order and named controls back into the form.
 */
package cn.jalsavel.cs.setup.chatwindow;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.web.form.cw.CwCompCfgForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 聊天窗口-界面设置
 */
public class ChatInterfaceSet extends PublicChatWindow {
	/**
	 * Form being edited. initData obtains it, and the Default callback and saveOrUpate write into
	 * it in place.
	 */
	private CwCompCfgForm cfgForm;
	/**
	 * Root in which loadData and saveOrUpate fill and collect named controls.
	 */
	private Composite panel;
	/**
	 * Stays null when the advert service is off; refreshTable then returns without drawing.
	 */
	private KSTable table;
	/**
	 * Colour swatches. Each one's background is the value that gets saved, and clicking one opens
	 * a colour dialog.
	 */
	private Label customerMsgLabel,customerNameLabel,otherLabel,visitorMsgLabel,visitorNameLabel;
	/**
	 * Advert keys in display order, parsed from cwExPosition in loadData. Row i of the table is
	 * built from entry i, which the move listener relies on.
	 */
	private List<String> positionList;
	/**
	 * Created on first use and shared by every arrow label; each label supplies its own direction
	 * and row through its data.
	 */
	private MouseListener moveListener;
	
	public ChatInterfaceSet(Composite parent) {
		super(parent);
	}
	
	@Override
	public void buildLayout(Composite parent) {
		this.panel = new Composite(parent, SWT.NONE);
		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginTop = 10;
		panel.setLayout(layout);
		
		createTitleLabel(panel,Messages.chat_scriptcolour);
		// 创建字体颜色
		createFontColorSection(panel);
		
		createTitleLabel(panel, Messages.chat_changeway);
		//设置交谈窗口切换方式
		createChangeWaySection(panel);
		
		createTitleLabel(panel, Messages.chat_functionbutton);
		//创建功能按钮
		createFuncButtonSection(panel);
		
		// The advert table is built only under this check, so table can be null in every other
		// method.
		if(LocalSourceCtrl.getInstance().getMemoryService().isServiceEnabled(IncrementServices.AF_PC_CHATWINAD.name())){
			createTitleLabel(panel, Messages.chat_advertisingaset);
			//创建广告设置
			createAdvertSection(panel);
		}
		
		createDefaultButton(panel);
		
		addChangeListener(panel);
	}
	
	/**
	 * 广告设置
	 */
	private void createAdvertSection(Composite parent){
		//界面设置-广告设置
		createLookupRow(parent,Messages.chat_advertisingasetti, PreviewKeys.CW_JMSZ_ADVERT.toString());
		// The fill layout leaves a 40-pixel margin on each side of the table; the two columns are
		// 365 and 60 wide.
		Composite tableComposite = new Composite(parent, SWT.NONE);
		tableComposite.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		FillLayout layout = new FillLayout();
		layout.marginWidth = 40;
		tableComposite.setLayout(layout);
		this.table = new KSTable(tableComposite);
		this.table.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
		this.table.setRowHeight(28);
		new KSColumn(table,SWT.NONE,Messages.base_content).setColumnWidth(365);
		new KSColumn(table,SWT.NONE,Messages.card_sequence).setColumnWidth(60);
		this.table.recalculateColumns();
	}
	
	/**
	 * 功能按钮
	 */
	private void createFuncButtonSection(Composite parent){
		createLookupRow(parent,Messages.chat_functionbuttonti, PreviewKeys.CW_JMSZ_FUNCBTN.toString());
		// Ten columns with two cells per entry (check box plus a filler label from createGridLabel
		// with 30) give two rows of five buttons.
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(10,false);
		layout.marginLeft = 40;
		
		buttonComposite.setLayout(layout);
		
		setControlName(createFuncButton(buttonComposite, Messages.base_feeling),"cwFbEmotions");//表情
		setControlName(createFuncButton(buttonComposite, Messages.chat_sendfile), "cwFbSendfile");//发送文件
		setControlName(createFuncButton(buttonComposite, Messages.chat_screenshot),"cwFbCutpic"); //截屏
		setControlName(createFuncButton(buttonComposite, Messages.chat_saverecord),"cwFbSaverecord");//保存记录
		setControlName(createFuncButton(buttonComposite, Messages.visitor_printlontact),"cwFbPrint");//打印
		setControlName(createFuncButton(buttonComposite, Messages.chat_evaluate),"cwFbSv");//评价
		setControlName(createFuncButton(buttonComposite, Messages.chat_cls),"cwFbCls");//清屏
		setControlName(createFuncButton(buttonComposite, Messages.chat_setfont),"cwFbFontset");//字体设置
		setControlName(createFuncButton(buttonComposite, Messages.chat_gpsmap),"cwFbMap");//地图
		setControlName(createFuncButton(buttonComposite, Messages.chat_translate),"cwFbTranslate");//翻译
	}
	
	private Button createFuncButton(Composite parent, String title){
		Button button =  projectGuiUtil.createButton(parent, SWT.CHECK, title,null);
		frameUtil.createGridLabel(parent,30);
		return button;
	}
	
	
	/**
	 * 交谈窗口切换方式
	 */
	private void createChangeWaySection(Composite parent){
		createLookupRow(parent,Messages.chat_changewayti, PreviewKeys.CW_JMSZ_CHANGEWAY.toString());
		// Both radios share the name cwSwType and differ only by value, the string forms of true
		// and false, so one stored setting selects one of them.
		Composite changeWayComposite = new Composite(parent, SWT.NONE);
		changeWayComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(3,false);
		layout.marginLeft = 40;
		
		changeWayComposite.setLayout(layout);
		
		//切换方式
		Button pageButton = projectGuiUtil.createButton(changeWayComposite, SWT.RADIO, Messages.chat_whenpageswitch, null);
		setControlName(pageButton, "cwSwType");
		setControlValue(pageButton, KSUtil.getString(true));
		
		Button windowButton = projectGuiUtil.createButton(changeWayComposite, SWT.RADIO, Messages.chat_popuewoindw,null);
		setControlName(windowButton, "cwSwType");
		setControlValue(windowButton, KSUtil.getString(false));
	}
	
	
	private void createFontColorSection(Composite parent){
		String value = PreviewKeys.CW_JMSZ_FONTCOLOR.toString();
		createLookupRow(parent,Messages.chat_colorlogo, value);
		
		Composite fontColorComposite = new Composite(parent, SWT.NONE);
		fontColorComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Each swatch takes three cells (caption, swatch, filler), so nine columns hold three per
		// row: the five swatches fill a row of three and a row of two.
		GridLayout layout = new GridLayout(9,false);
		layout.marginLeft = 40;
		fontColorComposite.setLayout(layout);
		
		this.customerMsgLabel = createColorLabel(fontColorComposite, Messages.chat_sendmessage);
		this.customerNameLabel = createColorLabel(fontColorComposite, Messages.chat_servicname);
		this.otherLabel = createColorLabel(fontColorComposite, Messages.chat_heprompted);
		this.visitorMsgLabel = createColorLabel(fontColorComposite, Messages.chat_visitormessage);
		this.visitorNameLabel = createColorLabel(fontColorComposite, Messages.visitor_name);
	}
	
	private Label createColorLabel(Composite parent, String title){
		projectGuiUtil.createRightLabel(parent, title+"：");
		Label label = projectGuiUtil.createLabel(parent, SWT.BORDER);
		// Width hint 30, height hint 10.
		label.setLayoutData(new GridData(30,10));
		bindColorPicker(label);
		frameUtil.createGridLabel(parent, 30);
		return label;
	}
	
	/**
	 * Clicking a swatch opens a ColorDialog seeded with its current colour. Cancelling returns
	 * null and changes nothing; a chosen colour sets the background, stores its hex string under
	 * the data key value and marks the page changed. saveOrUpate reads the background, not that
	 * data entry. Any exception is printed and swallowed.
	 */
	private void bindColorPicker(Label label){
		label.addMouseListener(new MouseClickListener(){
			@Override
			public void mouseClick(MouseEvent e) {
				try {
					Label label = (Label)e.widget;
					if(label==null) return ;
					
					ColorDialog colorDialog = new ColorDialog(label.getShell());
					colorDialog.setRGB(label.getBackground().getRGB());
					RGB rgb = colorDialog.open();
					if(rgb != null){
						String value = SWTResourceManager.rgbTo16Value(rgb);
						label.setBackground(ResourceUiInterface.swtResources.getColor(rgb));
						label.setData("value", value);
						markChanged();
					}
				} catch (Exception e2) {
					PrintInfoUtil.print(e2);
				}
			}
		});
	}
	
	/**
	 * Moves one advert entry by one step. curSelected is -1 on up arrows and +1 on down arrows, so
	 * destIndex is the neighbouring row. refreshTable builds rows in list order, so indexOfItem
	 * also gives the list index.
	 */
	private MouseListener getMoveListener(){
		if(this.moveListener==null){
			this.moveListener = new MouseClickListener(){

				@Override
				public void mouseClick(org.eclipse.swt.events.MouseEvent e) {
					CLabel label = (CLabel)e.getSource();
					Integer curSelected = (Integer) label.getData("curSelected");
					KsTableItem item = (KsTableItem) label.getData("value");
					if(item!=null && !item.isDisposed()){
						Composite parent = label.getParent(); 
						while((parent=parent.getParent())!=null && !(parent instanceof KsTableItem)); //找到item
						
						int curIndex = table.indexOfItem(item);
						int destIndex = curIndex + curSelected.intValue();
						
						// Blocks moves past either end: the up arrow on row 0 gives destIndex -1,
						// and the down arrow on the last row gives destIndex equal to the size.
						// The greyed arrows still carry this listener, so this check is what stops
						// them.
						if(curIndex<0 || curIndex>=positionList.size() || destIndex<0 || destIndex>=positionList.size()) return ; //不在合法范围内
						if(curIndex == destIndex) return ;
						
						// A one-step move swaps neighbours: from [a,b,c], an up click on row 2
						// moves c to index 1, giving [a,c,b]. For a larger gap, the second move
						// sends the displaced entry to the vacated slot: [a,b,c,d] from 3 to 1
						// becomes [a,d,b,c] and then [a,d,c,b].
						if(curIndex>destIndex){ //上移
							positionList.add(destIndex, positionList.remove(curIndex));
							if(curIndex-destIndex>1) positionList.add(curIndex, positionList.remove(destIndex+1));
						}else if(curIndex<destIndex){ //下移
							positionList.add(curIndex, positionList.remove(destIndex));
							if(destIndex-curIndex>1) positionList.add(destIndex, positionList.remove(curIndex+1));
						}
						
						// The whole table is rebuilt from the reordered list.
						refreshTable(positionList);
						markChanged();
						
					}
				}};
		}
		return this.moveListener;
	}
	
	/**
	 * Clears the table, then adds one row per key. The caption is the language string for the
	 * lowercased key, and the second cell holds the up and down arrows. index counts from 1, so
	 * the first row gets the disabled up image and the last row the disabled down image; a
	 * single-entry list gets both. A null list leaves the table empty.
	 */
	private void refreshTable(List<String> list){
		if(table==null) return ;
		table.clearItems();
		if(list==null) return ;
		
		int index = 1;
		for(String k : list){
			KsTableItem item = new KsTableItem(table, SWT.NONE);
			item.setData("value", k);
			new KsTableItemCell(item, Messages.getLanguageString(k.toLowerCase()));
			
			KsTableItemCell cell = new KsTableItemCell(item, SWT.NONE, "");
			CLabel upLabel = projectGuiUtil.createCLabelLink(cell, SWT.NONE,"", null);
			String upImage = R.cad_moveup;
			if(index==1) upImage = R.cad_nomoveup;
			upLabel.setImage(swtResources.getImage(upImage));
			upLabel.setData("curSelected", -1);
			upLabel.addMouseListener(this.getMoveListener());
			// Each arrow keeps its row item under value, so the listener can look up the row's
			// current index.
			upLabel.setData("value", item);
			
			CLabel downLabel = projectGuiUtil.createCLabelLink(cell, SWT.NONE,"", null);
			String downImage = R.cad_movedown;
			if(index==list.size()) downImage = R.cad_nomovedown;
			
			downLabel.setData("curSelected", 1);
			downLabel.setData("value", item);
			downLabel.setImage(swtResources.getImage(downImage));
			downLabel.addMouseListener(this.getMoveListener());
			index++;
		}
		this.table.recalculateColumns();
		this.table.refresh();
	}
	
	@Override
	public void initData() {
		// The form is read from ctrl once here; later loadData calls reuse it.
		this.cfgForm = ctrl.getCompCfgForm();
		this.loadData();
	}
	
	@Override
	public void loadData() {
		// Without a form nothing is loaded, and setUpdating is not called.
		if(cfgForm == null) return ;
		this.setUpdating(false);
			// Swatches are coloured from the stored hex strings through value16ToRgb.
			this.customerMsgLabel.setBackground(swtResources.getColor(SWTResourceManager.value16ToRgb(cfgForm.getCwFcCustomerMsg())));
			this.customerNameLabel.setBackground(swtResources.getColor(SWTResourceManager.value16ToRgb(cfgForm.getCwFcCustomerName())));
			this.otherLabel.setBackground(swtResources.getColor(SWTResourceManager.value16ToRgb(cfgForm.getCwFcOther())));
			this.visitorMsgLabel.setBackground(swtResources.getColor(SWTResourceManager.value16ToRgb(cfgForm.getCwFcVisitorMsg())));
			this.visitorNameLabel.setBackground(swtResources.getColor(SWTResourceManager.value16ToRgb(cfgForm.getCwFcVisitorName())));
			
			Map<String, Object> data = KSUtil.setBean2Map(cfgForm);
			
			frameUtil.setControlValues(panel, data);
			
			// positionList is set even when the advert table was not built, so saveOrUpate still
			// writes the stored order back.
			this.positionList = KSUtil.string2ListString(cfgForm.getCwExPosition());
			if(this.table!=null) this.table.clearItems();
			this.refreshTable(this.positionList);
		this.setUpdating(true);
	}
	
	@Override
	protected void onButtonClick(String action) {
		if(Messages.base_default.equals(action)){
			// Only this page's fields are copied from the default form: five colours, the
			// switching mode, ten function buttons and the advert order. The held form's other
			// properties are left alone. loadData then redraws everything, including the table in
			// the new order.
			ctrl.getDefaultCompCfgForm(new KsCommCommandImpl(this.getParentShell()){
				@Override
				public void onResult(Object data) {
					CwCompCfgForm cfgForm = (CwCompCfgForm) data;
					ChatInterfaceSet.this.cfgForm.setCwFcCustomerMsg(cfgForm.getCwFcCustomerMsg());
					ChatInterfaceSet.this.cfgForm.setCwFcCustomerName(cfgForm.getCwFcCustomerName());
					ChatInterfaceSet.this.cfgForm.setCwFcOther(cfgForm.getCwFcOther());
					ChatInterfaceSet.this.cfgForm.setCwFcVisitorMsg(cfgForm.getCwFcVisitorMsg());
					ChatInterfaceSet.this.cfgForm.setCwFcVisitorName(cfgForm.getCwFcVisitorName());
					ChatInterfaceSet.this.cfgForm.setCwSwType(cfgForm.getCwSwType());
					ChatInterfaceSet.this.cfgForm.setCwFbEmotions(cfgForm.getCwFbEmotions());
					ChatInterfaceSet.this.cfgForm.setCwFbSendfile(cfgForm.getCwFbSendfile());
					ChatInterfaceSet.this.cfgForm.setCwFbCutpic(cfgForm.getCwFbCutpic());
					ChatInterfaceSet.this.cfgForm.setCwFbSaverecord(cfgForm.getCwFbSaverecord());
					ChatInterfaceSet.this.cfgForm.setCwFbPrint(cfgForm.getCwFbPrint());
					ChatInterfaceSet.this.cfgForm.setCwFbSv(cfgForm.getCwFbSv());
					ChatInterfaceSet.this.cfgForm.setCwFbCls(cfgForm.getCwFbCls());
					ChatInterfaceSet.this.cfgForm.setCwFbFontset(cfgForm.getCwFbFontset());
					ChatInterfaceSet.this.cfgForm.setCwFbMap(cfgForm.getCwFbMap());
					ChatInterfaceSet.this.cfgForm.setCwFbTranslate(cfgForm.getCwFbTranslate());
					ChatInterfaceSet.this.cfgForm.setCwExPosition(cfgForm.getCwExPosition());
					ChatInterfaceSet.this.loadData();
					markChanged();
				}
			});
		}
	}
	
	@Override
	public boolean saveOrUpate() {
		// Without a form nothing is saved.
		if(cfgForm==null) return false;
		// Colours are read back from the swatch backgrounds and stored as hex strings through
		// rgbTo16Value.
		cfgForm.setCwFcCustomerMsg(SWTResourceManager.rgbTo16Value(this.customerMsgLabel.getBackground().getRGB()));
		cfgForm.setCwFcCustomerName(SWTResourceManager.rgbTo16Value(this.customerNameLabel.getBackground().getRGB()));
		cfgForm.setCwFcOther(SWTResourceManager.rgbTo16Value(this.otherLabel.getBackground().getRGB()));
		cfgForm.setCwFcVisitorMsg(SWTResourceManager.rgbTo16Value(this.visitorMsgLabel.getBackground().getRGB()));
		cfgForm.setCwFcVisitorName(SWTResourceManager.rgbTo16Value(this.visitorNameLabel.getBackground().getRGB()));
		// The order is joined from positionList as the arrows left it.
		cfgForm.setCwExPosition(KSUtil.getString(KSUtil.list2String(positionList)));
		
		Map<String, Object> data = new HashMap<String, Object>();
		// Named controls such as the radios and check boxes are copied in after the explicit
		// setters above.
		frameUtil.collectFormData(panel, data);
		SWTUtil.map2Bean(data, cfgForm);
		// Returns false on every path.
		return false;
	}
}
