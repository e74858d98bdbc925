/*
 * Builds the bubble-notification settings page: an auto-close checkbox with a two-character
 * seconds field, a header bar, and six notice rows that each end in a toggle label. Each
 * value-bearing control is tagged through setControlName with a string that also appears in
 * getBubbleKeys. That key array drives loading: initData asks personSetCtrl for those keys and
 * passes the map to fillValues on bubblePanel, and the restore-default click does the same with
 * default values. saveOrUpate collects from the same panel with collectValues2 and hands the map
 * to personSetCtrl along with the panel's shell.
 */
package cn.jalsavel.cs.setup.personset.message;

import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.resource.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class BubblePrompt extends WarningContent {

	private Button autoCloseTimeBtn;//自动关闭气泡
	private Text autoCloseTimeText;//自动关闭气泡的时间
	/**
	 * Root of every tagged control on this page; fillValues and collectValues2 are both given this
	 * composite, so a control placed outside it falls outside what they are handed.
	 */
	private Composite bubblePanel;
	private KSArrowBtn defaultArrowBtn;//默认

	public BubblePrompt(Composite parentComposite){
		super(parentComposite);
	}
	
	/**
	 * Always null, so this page adds no validation step before saving.
	 */
	@Override
	public String getValidationError() {	
		return null;
	}

	@Override
	public void buildContent() {
		title=Messages.bar_bubblepong;	
	}

	@Override
	public void buildFields(Composite parentComposite) {
		
		// Single-column stack holding, in order, a spacer, the auto-close row, the header bar, the
		// notice grid and the default button.
		bubblePanel = new Composite(parentComposite, SWT.NONE);
		GridLayout gr = frameUtil.createGridLayout(1);
		gr.marginRight = 36;
		gr.marginLeft = 15;
		gr.verticalSpacing = 5;
		bubblePanel.setLayout(gr);
		
		frameUtil.createHeightLabel(bubblePanel, 7);
		
		//----------------------------自动关闭
		Composite autoPanel = new Composite(bubblePanel, SWT.NONE);
		GridLayout autoLayout = frameUtil.createGridLayout(3);
		autoLayout.horizontalSpacing = 3;
		autoLayout.marginBottom = 0;
		autoPanel.setLayout(autoLayout);
		
		//----自动关闭对勾
		autoCloseTimeBtn = projectGuiUtil.createButton(autoPanel,SWT.CHECK);
		autoCloseTimeBtn.setText(Messages.bubble_autoclosetime);
		// "b_e" here and "b_a" below must stay equal to entries of getBubbleKeys, because that
		// array is what personSetCtrl is queried with.
		this.setControlName(autoCloseTimeBtn, "b_e");
		
		//----输入框，显示秒数
		autoCloseTimeText = projectGuiUtil.createText(autoPanel, SWT.BORDER|SWT.CENTER);
		GridData gd = new GridData(18, SWT.DEFAULT);
		autoCloseTimeText.setLayoutData(gd);
		// Two characters at most, so the largest number of seconds that fits is 99.
		autoCloseTimeText.setTextLimit(2);
		this.setControlName(autoCloseTimeText, "b_a");
		autoCloseTimeText.setBackground(swtResources.getColor(R.color_white));
		//----秒
		Label lb = projectGuiUtil.createLabel(autoPanel, SWT.NONE);
		lb.setText(Messages.base_second);
		
		Composite bPanel = new Composite(bubblePanel, SWT.NONE);		
		bPanel.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		
		bPanel.setBackgroundImage(swtResources.getImage(R.person_bar));
		// Three header cells (type label, separator image, status label), matching the three
		// columns of gridPanel below.
		GridLayout bLayout = frameUtil.createGridLayout(3);
		bLayout.marginRight = 30;
		bPanel.setLayout(bLayout);
		
		createFixedHeightCLabel(bPanel,SWT.NONE).setText(Messages.base_type);
		
		Label line = projectGuiUtil.createLabel(bPanel);
		line.setImage(swtResources.getImage(R.person_wal));

		//--------------开关
		Label rightLabel = projectGuiUtil.createLabel(bPanel,SWT.LEFT,Messages.base_status);
		GridData rightGd = new GridData();
		rightGd.widthHint = 80;
		// This changes the layout already installed on bPanel, and GridLayout reads its fields
		// when it lays out, so 5 replaces the 30 set above.
		bLayout.marginRight = 5;
		rightLabel.setLayoutData(rightGd);
		
		//--------------------------新消息
		Composite gridPanel = new Composite(bubblePanel, SWT.NONE);
		GridLayout gl = frameUtil.createGridLayout(3);
		gl.marginTop = 0;
		gl.marginBottom = 10;
		gl.marginRight = 5;
		gridPanel.setLayout(gl);
		
		gridPanel.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		
		// Each row builder returns its toggle label; that label, not the title, gets the config
		// name, for example "b_nm" for new messages.
		Label btn = null;
		btn = createSimpleNoticeRow(gridPanel, Messages.bubble_newmessag, Messages.bubble_newmessagtitle);
		this.setControlName(btn, "b_nm");
		
		btn = createSimpleNoticeRow(gridPanel, Messages.bubble_newvisitor, Messages.bubble_newvisitortitle);
		this.setControlName(btn, "b_nv");
		
		btn = createSimpleNoticeRow(gridPanel, Messages.bubble_newdialog, Messages.bubble_newdialogtitle);
		this.setControlName(btn, "b_nd");
		
		btn = createSimpleNoticeRow(gridPanel, Messages.bubble_newtransfer, Messages.bubble_newtransfertitle);
		this.setControlName(btn, "b_nt");
		
		btn = createSimpleNoticeRow(gridPanel, Messages.bubble_newcolleague, Messages.bubble_newcolleaguetitle);
		this.setControlName(btn, "b_ce");
		
		// Only this row passes drawLine true, so it is the only one whose description text is
		// shown.
		btn = createNoticeRow(gridPanel, Messages.bubble_assistdialog, Messages.bubble_assistdialogtitle, true);
		this.setControlName(btn, "b_adi");
		
		//--------------默认
		defaultArrowBtn = this.createArrowButton(bubblePanel, Messages.base_default);
		
		//给恢复默认按钮添加一个鼠标点击事件
		this.addArrowListener();
		
		bindModifyListener(parentComposite);
	}

	private void addArrowListener(){
		MouseClickListener l = new MouseClickListener(){
			public void mouseClick(MouseEvent e) {
				if(e.getSource() == defaultArrowBtn){
					// The raw cast adapts whatever getDefaultConfigs returns to the map type
					// fillValues takes; the defaults only fill the controls, and nothing is stored
					// until saveOrUpate runs.
					Map<String, Object> valueMap = (Map) personSetCtrl.getDefaultConfigs(getBubbleKeys());
					applyMap(valueMap);
				}
			}
		};
		defaultArrowBtn.addMouseListener(l);
	}

	
	//简单的一行
	private Label createSimpleNoticeRow(Composite parent,String title,String desc){
		return createNoticeRow(parent, title, desc, false);
	}
	
	//一行 
	private Label createNoticeRow(Composite parent, String title,String desc,boolean drawLine){
        //上面的横线
		Label line = projectGuiUtil.createLabel(parent);
		// Adds five lines to the three-column parent: a 2-px top line, the title/hidden/toggle
		// row, a 1-px line, the description label and a hidden separator.
		GridData lltgd = new GridData(SWT.FILL,SWT.CENTER,true,false);
		lltgd.heightHint = 2;
		lltgd.horizontalSpan=3;
		lltgd.verticalIndent = 5;
		line.setLayoutData(lltgd);
		//标题
		createFillCLabel(parent, SWT.LEFT).setText(title+" ");

		//隐藏
		createHiddenLabel(parent);
		//开关
		Label checkBtn = createToggleLabel(parent,SWT.CENTER,true);
		line = projectGuiUtil.createLabel(parent);
		lltgd = new GridData(SWT.FILL,SWT.CENTER,true,false);
		lltgd.horizontalSpan=3;
		lltgd.heightHint = 1;
		lltgd.widthHint = 1;
		line.setLayoutData(lltgd);		
		//描述标题
		Label descLb = projectGuiUtil.createLabel(parent);
		GridData descGd = new GridData(SWT.FILL,SWT.CENTER,true,false);
		descGd.horizontalSpan = 3;		
		descGd.horizontalIndent = 5;
		descLb.setLayoutData(descGd);
		descLb.setForeground(swtResources.getColor(R.color_gray72));
		// drawLine picks the description height: 13 px with desc as its text, otherwise 2 px with
		// no text, so desc is not shown when false.
		if(drawLine){
			descGd.heightHint = 13;
			descLb.setText(desc);
		}else{
			descGd.heightHint = 2;
		}

		//不可见的横线
		line = projectGuiUtil.createHSeparator(parent, 3);
		line.setVisible(false);
		return checkBtn;
	}
	
	
	@Override
	public void initData() {
		// The fill is bracketed by updateDialogFilter(false) and (true), so whatever that flag
		// governs is off while stored values are written into the controls.
		updateDialogFilter(false);
		Map<String, Object> valueMap = personSetCtrl.getConfigValues(getBubbleKeys());
		applyMap(valueMap);
		updateDialogFilter(true);
	}
    
	/**
	 * 将数据设置到控件中
	 */
	private void applyMap(Map<String, Object> valueMap) {
		fillValues(bubblePanel, valueMap);
	}

	@Override
	public boolean saveOrUpate() {
		// A fresh map each time, filled only from controls under bubblePanel; the method returns
		// true whatever the save call does.
		Map<String,Object> valueMap = new HashMap<String, Object>();

		collectValues2(bubblePanel, valueMap);
		//采集后，调用Control提供的方法保存
		personSetCtrl.saveConfigValues(bubblePanel.getShell(), valueMap);
		return true;
	}

	/**
	 * 返回所有气泡提示的键
	 */
	private String[] getBubbleKeys() {
		// Eight keys: the auto-close pair followed by the six row toggles in the order the rows
		// are built.
		String[] keys = new String[] { "b_e", "b_a", "b_nm", "b_nv", "b_nd",
				"b_nt", "b_ce", "b_adi" };
		return keys;
	}
}
