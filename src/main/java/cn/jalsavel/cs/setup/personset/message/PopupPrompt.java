/*
 * Builds the popup-notification settings page. It has the same layout as the bubble page, with
 * four notice rows tagged "p_nl", "p_ul", "p_ta" and "p_fc" plus the auto-close pair "p_e" and
 * "p_a". getPopupKeys lists exactly those six names. initData and the restore-default button both
 * query personSetCtrl with that list and pass the result to fillValues on popupPanel. saveOrUpate
 * collects from popupPanel and hands the map to saveConfigValues.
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

public class PopupPrompt extends WarningContent{
	private Button autoCloseTimeBtn;//自动关闭弹窗
	private Text autoCloseTimeText;//自动关闭弹窗秒数
	private KSArrowBtn defaultArrowBtn;//默认
	/**
	 * Assigned only in buildFields; initData, saveOrUpate and the default-button listener all read
	 * it, so buildFields has to run first.
	 */
	private Composite popupPanel;
	
	public PopupPrompt(Composite parentComposite){
		super(parentComposite);
	}

	@Override
	public void buildContent() {
		// The visible title is this field; getValidationError returns null.
		title=Messages.bar_popuppong;
	}

	@Override
	public void buildFields(Composite parentComposite) {
       //----------------弹窗提示
		popupPanel = new Composite(parentComposite, SWT.NONE);
		
		GridLayout gl = frameUtil.createGridLayout(1);
		gl.verticalSpacing = 5;
		gl.marginRight = 36;
		gl.marginLeft = 15;

		popupPanel.setLayout(gl);
		
		frameUtil.createHeightLabel(popupPanel, 7);
		
		
		//----------------自动关闭
		Composite autoPanel = new Composite(popupPanel, SWT.NONE);
		GridLayout autoLayout = frameUtil.createGridLayout(3);
		autoLayout.horizontalSpacing = 3;
		autoLayout.marginBottom = 0;
		autoPanel.setLayout(autoLayout);
		
		//----自动关闭对勾
		autoCloseTimeBtn = projectGuiUtil.createButton(autoPanel,SWT.CHECK);
		// The names set here must match entries in getPopupKeys, since only those keys are
		// requested from personSetCtrl.
		this.setControlName(autoCloseTimeBtn, "p_e");
		autoCloseTimeBtn.setText(Messages.popup_autoclosetime);
		
		//----输入框，显示秒数
		autoCloseTimeText = projectGuiUtil.createText(autoPanel, SWT.BORDER|SWT.CENTER);
		GridData gd = new GridData(18, SWT.DEFAULT);
		autoCloseTimeText.setLayoutData(gd);
		// Two characters at most, so entries stop at values like 99.
		autoCloseTimeText.setTextLimit(2);
		this.setControlName(autoCloseTimeText, "p_a");
		autoCloseTimeText.setBackground(swtResources.getColor(R.color_white));

		//----秒
		Label lb = projectGuiUtil.createLabel(autoPanel, SWT.NONE);
		lb.setText(Messages.base_second);
		
		//---------------状态
		//---------------标题
		Composite bPanel = new Composite(popupPanel, SWT.NONE);		
		bPanel.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		
		bPanel.setBackgroundImage(swtResources.getImage(R.person_bar));
		// Three header cells, matching the three columns that firstPanel's rows use.
		GridLayout bLayout = frameUtil.createGridLayout(3);
		bLayout.marginRight = 35;
		bPanel.setLayout(bLayout);
		
		createFixedHeightCLabel(bPanel,SWT.NONE).setText(Messages.base_type);
		
		Label line = projectGuiUtil.createLabel(bPanel);
		line.setImage(swtResources.getImage(R.person_wal));

		//--------------开关
		Label rightLabel = projectGuiUtil.createLabel(bPanel,SWT.LEFT,Messages.base_status);
		GridData rightGd = new GridData();
		rightGd.widthHint = 80;
		// Writes to the layout already set on bPanel; GridLayout reads its fields at layout time,
		// so 5 takes the place of the 35 above.
		bLayout.marginRight = 5;
		rightLabel.setLayoutData(rightGd);
		
		//--------------------------新消息
		Composite firstPanel = new Composite(popupPanel, SWT.NONE);
		GridLayout fgl = frameUtil.createGridLayout(3);
		fgl.marginBottom = 10;
		fgl.marginRight = 5;
		firstPanel.setLayout(fgl);
		
		firstPanel.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		
		// Each row returns its toggle label, which is what receives the "p_" key; the title label
		// carries no name.
		Label btn = null;
		btn=createSimpleNoticeRow(firstPanel, Messages.popup_newleaveword, Messages.popup_newleaveword_desc);
		this.setControlName(btn, "p_nl");
		
		btn=createSimpleNoticeRow(firstPanel, Messages.popup_untreatedleaveword,Messages.popup_untreatedleaveword_desc);
		this.setControlName(btn, "p_ul");
		
		btn=createSimpleNoticeRow(firstPanel, Messages.popup_todayappoints,Messages.popup_todayappoints_desc);
		this.setControlName(btn, "p_ta");
		
		btn=createSimpleNoticeRow(firstPanel, Messages.free_calltip,Messages.free_calltipdesc);
		this.setControlName(btn, "p_fc");
		
		//默认
		defaultArrowBtn = createArrowButton(popupPanel, Messages.base_default);
		
		//给恢复默认按钮添加一个鼠标点击事件
		this.addArrowListener();

		//注册内容修改监听
		bindModifyListener(parentComposite);
	}
	
	
	private void addArrowListener(){
		MouseClickListener l = new MouseClickListener(){
			public void mouseClick(MouseEvent e) {
				if(e.getSource() == defaultArrowBtn){
					// Defaults for the popup keys only fill the controls; they are not stored
					// until saveOrUpate is called.
					Map<String, Object> valueMap = (Map) personSetCtrl.getDefaultConfigs(getPopupKeys());
					fillValues(popupPanel, valueMap);
				}
			}	
		};
		defaultArrowBtn.addMouseListener(l);
	}
	
	//简单的行
	private Label createSimpleNoticeRow(Composite parent,String title,String desc){
		//上面的横线
		Label line = projectGuiUtil.createLabel(parent);
		// Adds five lines to the three-column parent: a 2-px top line, the title/hidden/toggle
		// row, a 1-px line, a 2-px description label with no text set, and a hidden separator.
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
		descGd.heightHint = 2;
		descGd.horizontalSpan = 3;		
		descLb.setLayoutData(descGd);
		//不可见的横线
		line = projectGuiUtil.createHSeparator(parent, 3);
		line.setVisible(false);
		return checkBtn;
	}
	
	@Override
	public void initData() {
		// updateDialogFilter(false) before the fill and (true) after it keep whatever that flag
		// controls switched off while loaded values are written.
		updateDialogFilter(false);
		Map<String, Object> valueMap = personSetCtrl.getConfigValues(getPopupKeys());
		fillValues(popupPanel, valueMap);
		updateDialogFilter(true);
	}
	
	@Override
	public boolean saveOrUpate() {
		// Built fresh from controls under popupPanel; the method reports true regardless of what
		// saveConfigValues does.
		Map<String,Object> valueMap = new HashMap<String, Object>();
		collectValues2(popupPanel, valueMap);
		//采集后，调用Control提供的方法保存
		personSetCtrl.saveConfigValues(popupPanel.getShell(), valueMap);
		return true;
	}
	
	/**
	 * 得到弹出窗口的键
	 */
	private String[] getPopupKeys() {
		// Six keys: the auto-close pair, then the four row toggles in build order.
		String[] keys = new String[] { "p_e", "p_a", "p_nl", "p_ul", "p_ta",
				"p_fc"};
		return keys;
	}

	@Override
	public String getValidationError() {
		return null;
	}


}
