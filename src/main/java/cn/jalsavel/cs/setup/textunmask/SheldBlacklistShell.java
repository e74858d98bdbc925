/*
 * Builds a dialog that adds or edits a blocked-visitor entry by IP pattern, visitor ID or area,
 * with an expiry time and a reason. The constructor stores the visitor context and builds the
 * window, and then initData picks the starting mode and fills in the fields. Clicks on the three
 * mode radios go through one shared mouse listener in bindListeners, which shows only the inputs
 * for that mode; only area mode shows the channel checkboxes. On save, the visible input is
 * checked, buildVisitorForm turns the widgets into a CcShieldVisitorForm, and that form goes to
 * the controller given by setController.
 */
package cn.jalsavel.cs.setup.textunmask;

import cn.jalsavel.constant.JobConstant;
import cn.jalsavel.cs.controller.KSSDKCtrl;
import cn.jalsavel.cs.controller.ShieldVisitorCtrl;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.commoncfg.CcShieldVisitorForm;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * 功能说明：屏蔽黑名单框
 *
 */
public class SheldBlacklistShell extends KSFrame2015{

	/**
	 * The three mode radios (ID, IP, area) share one parent composite, so selecting one clears the
	 * others; buildVisitorForm checks ipRadio first, then areaRadio, and treats anything else as
	 * ID mode.
	 */
	private Button ipRadio;		//IP通道按钮
	private Text ipText;
	private Button idRadio;		//访客通道按钮
	private Text idText;
	/**
	 * buildVisitorForm parses its text into the form's expiry date, and both validation paths read
	 * its selected Date, which must be strictly later than now.
	 */
	private CDateTime expireTime; //有效时间
	private Text reasonText;
	private CLabel faqLink; 	 //FAQ

	// *****************************
	private Integer siteId;		//站点ID
	/**
	 * Used in IP mode: if the typed IP pattern matches this address under StringUtils.ipStarMatch,
	 * it is also stored on the form as the visitor IP.
	 */
	private String visitorIp;	//访客IP
	/**
	 * Its null-ness decides whether initData starts in IP mode (null) or ID mode; saveOrUpate also
	 * compares it with the form's visitor ID to decide whether the record ID is kept.
	 */
	private String visitorId;		//访客标识
	/**
	 * Existing record ID; buildVisitorForm always copies it into the form, while saveOrUpate may
	 * pass null in its place as the separate save argument.
	 */
	private Long recId;
	private boolean isNew;
	/**
	 * Preselects the matching channel checkbox by its KS.NAME key ("online", "sdk", "weixin",
	 * "miniapp"), and is written as the form type in IP and ID modes; reload leaves it unchanged.
	 */
	private String channelType;	//屏蔽类型
	/**
	 * Stays null until setController is called; both save paths call it, so it must be set before
	 * the user confirms.
	 */
	private KSSDKCtrl controller;

	private Label idTitle;
	private Label ipTitle;
	private Label areaTitle;
	private Text areaText;
	/**
	 * Holds every mode-specific input and is where createTip shows validation messages.
	 */
	private Composite inputPanel;
	
	private Label channelLabel;
	/**
	 * Only read in area mode, where buildVisitorForm collects its checkbox states into a
	 * comma-separated type string.
	 */
	private Composite channelPanel;
	private Button areaRadio;
	
	private Button sdkButton;
	/**
	 * Created only when the matching service is enabled, so it and miniappButton can stay null;
	 * every use checks for null first.
	 */
	private Button weixinButton;
	private Button miniappButton;
	
	/**
	 * 构造方法.
	 * @param parentShell
	 */
	public SheldBlacklistShell(Shell parentShell ,String visitorId, String visitorIp,Integer siteId,
			Long recId,boolean isNew,String channelType) {
		// The parent's own shell is used as the frame's parent.
		super(parentShell.getShell(), SWT.NONE);
		
		this.visitorIp = visitorIp;
		this.visitorId = visitorId;
		this.siteId = siteId;
		this.recId = recId;
		this.isNew = isNew;
		this.channelType = channelType;
		
		// These window-button flags are assigned before initWindow is called.
		this.minButtonVisible = false;
		this.maxButtonVisible = false;
		this.closeButtonVisible = true;
		
		initWindow(Messages.shield_blacklist);
		
		//初始化数据
		initData();
	}

	/**
	 * 创建内容区域
	 */
	@Override
	public void createBody(Composite parent) {

		//设置标题
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 30;
		bodyCanvas.setLayoutData(gridData);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));

		//最外面的布局
		Composite composite_out = new Composite(parent, SWT.NONE);
		composite_out.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Three columns: the left form, a 1-pixel label as a divider, and the 220-wide FAQ panel
		// on the right.
		composite_out.setLayout(frameUtil.createGridLayout(3));

		//********************************************************************
		//左边部分
		//********************************************************************
		//左边background
		Composite left_composite = new Composite(composite_out, SWT.NONE);
		left_composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		left_composite.setLayout(frameUtil.createGridLayout(1));
		left_composite.setBackground(swtResources.getSkinColor(R.color_grayf8));
		left_composite.setBackgroundMode(SWT.INHERIT_FORCE);

		//添加提示文字
		Composite composite_prompt = new Composite(left_composite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 38;
		composite_prompt.setLayoutData(gd);
		composite_prompt.setBackgroundImage(swtResources.getImage(R.code_title2));
		composite_prompt.setBackgroundMode(SWT.INHERIT_FORCE);

		//提示文字
		GridLayout gl2 = new GridLayout(3, false);
		gl2.marginLeft = 8;
		gl2.marginRight = 10;
		composite_prompt.setLayout(gl2);
		CLabel prompt_cLabel = projectGuiUtil.createCLabel(composite_prompt,
				Messages.base_prompt + "："
						+ Messages.shield_blackprompt,
				R.base_promptGif);
		prompt_cLabel.setLayoutData(new GridData(GridData.FILL,
				GridData.CENTER, false, true));
		// Empty filler cell in the three-column prompt row.
		frameUtil.createDefaultGridLabel(composite_prompt);

		//放空间的composite
		inputPanel = new KsEnableVisiblePanel(left_composite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1,false);
		gridLayout.marginLeft = 15;
		gridLayout.marginRight = 15;
		gridLayout.marginBottom = 10;
		gridLayout.marginTop = 5;
		inputPanel.setLayout(gridLayout);
		inputPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

		projectGuiUtil.createLabel(inputPanel, SWT.NONE, Messages.shield_passway+"：");

		Composite opComposite = new Composite(inputPanel, SWT.NONE);
		GridLayout op = new GridLayout(3,false);
		op.marginWidth=0;
		opComposite.setLayout(op);
		opComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Creation order sets the left-to-right order in the three-column row.
		idRadio = projectGuiUtil.createButton(opComposite, SWT.RADIO, Messages.shield_passid, null);
		ipRadio = projectGuiUtil.createButton(opComposite, SWT.RADIO, Messages.shield_passip, null);
		areaRadio = projectGuiUtil.createButton(opComposite, SWT.RADIO, Messages.shield_area, null);
		
		idTitle =  projectGuiUtil.createLabel(inputPanel, SWT.NONE,Messages.shield_passidtitle);
		idTitle.setForeground(swtResources.getColor(R.color_gray72));
		idText =  projectGuiUtil.createText(inputPanel, SWT.BORDER, Integer.valueOf(500), null);
		idText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		idText.setBackground(swtResources.getColor(R.color_white));
		// Registers Messages.visitor_id as this field's tip text.
		SWTUtil.addTipFocusListener(idText,Messages.visitor_id);
		
		ipTitle =  projectGuiUtil.createLabel(inputPanel, SWT.NONE,Messages.shield_passiptitle);
		ipTitle.setForeground(swtResources.getColor(R.color_gray72));
		ipText =  projectGuiUtil.createText(inputPanel, SWT.BORDER, Integer.valueOf(500), null);
		ipText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		ipText.setBackground(swtResources.getColor(R.color_white));
		// The tip text registered here is also what the IP validation treats as empty input.
		SWTUtil.addTipFocusListener(ipText,Messages.shield_ipsegment);
		
		areaTitle =  projectGuiUtil.createLabel(inputPanel, SWT.NONE,Messages.shield_areatip);
		areaTitle.setForeground(swtResources.getColor(R.color_gray72));
		// Multi-line area field with a 1000-character cap; entries are split on '|' at validation
		// time.
		areaText =  projectGuiUtil.createText(inputPanel, SWT.BORDER|SWT.MULTI|SWT.WRAP|SWT.V_SCROLL, Integer.valueOf(1000), null);
		GridData _gd = new GridData(GridData.FILL_HORIZONTAL);
		_gd.heightHint = 70;
		areaText.setLayoutData(_gd);
		areaText.setBackground(swtResources.getColor(R.color_white));

		//选择渠道
		channelLabel = projectGuiUtil.createLabel(inputPanel, SWT.NONE,"选择渠道：");
		channelPanel = new Composite(inputPanel, SWT.NONE);
		GridLayout ch = new GridLayout(4,false);
		ch.marginWidth = 0;
		channelPanel.setLayout(ch);
		channelPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		//网页渠道
		Button webButton = projectGuiUtil.createButton(channelPanel, SWT.CHECK, Messages.base_webvisiter, null);
		// The KS.NAME key is the channel code that gets preselected from channelType and joined
		// into the form type in area mode.
		webButton.setData(KS.NAME,"online");
		// If channelType matches no key, no checkbox starts selected; the listener below only
		// steps in once a box is clicked.
		if("online".equals(channelType)) webButton.setSelection(true);

		// Used only for its memoryService, which decides whether the WeChat and mini-program
		// checkboxes are created at all.
		ShieldVisitorCtrl _ctrl = MainCtrl.getInstance().getShieldVisitorCtrl();
		//SDK渠道
			sdkButton = projectGuiUtil.createButton(channelPanel, SWT.CHECK, Messages.base_sdk, null);
			sdkButton.setData(KS.NAME,"sdk");
			if("sdk".equals(channelType)) sdkButton.setSelection(true);

		//开启微信公众号业务时显示微信渠道
		if(_ctrl.memoryService.isServiceEnabled(IncrementServices.AF_MXCS.name())){
			weixinButton = projectGuiUtil.createButton(channelPanel, SWT.CHECK, Messages.micro_reul, null);
			weixinButton.setData(KS.NAME,"weixin");
			if("weixin".equals(channelType)) weixinButton.setSelection(true);
		}
		
		//微信小程序（开关控制）
		if(_ctrl.memoryService.isServiceEnabled(IncrementServices.AF_WECHAT_MINIAPP.name())){
			miniappButton = projectGuiUtil.createButton(channelPanel, SWT.CHECK, Messages.base_wechatminiapp, null);
			miniappButton.setData(KS.NAME,"miniapp");
			if("miniapp".equals(channelType)) miniappButton.setSelection(true);
		}

		//有效时间
		projectGuiUtil.createLabel(left_composite, SWT.NONE, Messages.base_expiretime);
		projectGuiUtil.createLabel(left_composite, SWT.NONE,Messages.shield_blacktimetitle);
		expireTime = projectGuiUtil.createTime(left_composite,"");
		GridData time_data = (GridData) expireTime.getLayoutData();
		time_data.horizontalAlignment = SWT.FILL;
		time_data.grabExcessHorizontalSpace = true;
		
		//空格
		frameUtil.createSpacer(left_composite, Integer.valueOf(15));
		//屏蔽原因
		projectGuiUtil.createLabel(left_composite, SWT.NONE,
				Messages.shield_blackreason + "：");
		GridData gd_text = new GridData(GridData.FILL_BOTH);
		reasonText = projectGuiUtil.createText(left_composite, SWT.BORDER
				| SWT.WRAP | SWT.V_SCROLL, Integer.valueOf(200),
				null);
		reasonText.setLayoutData(gd_text);
		// Limits input to 200 characters, the same figure passed to createText.
		reasonText.setTextLimit(200);
		reasonText.setBackground(swtResources.getColor(R.color_white));

		
		//********************************************************************
		//中间部分
		//********************************************************************
		GridData layoutData_mid = new GridData(GridData.FILL_VERTICAL);
		layoutData_mid.widthHint = 1;
		Label label_mid = projectGuiUtil.createLabel(composite_out);
		label_mid.setLayoutData(layoutData_mid);
		
		//********************************************************************
		//右边部分
		//********************************************************************
		Composite right_composite = new Composite(composite_out, SWT.NONE);
		GridData layoutData_right = new GridData(GridData.FILL_VERTICAL);
		layoutData_right.widthHint = 220;
		right_composite.setLayoutData(layoutData_right);
		GridLayout layout_right = frameUtil.createGridLayout(1);
		layout_right.marginBottom = 15;
		right_composite.setLayout(layout_right);
		right_composite.setBackground(swtResources.getColor(R.color_white));
		right_composite.setBackgroundMode(SWT.INHERIT_FORCE);

		createRightPanel(right_composite);
		
		//至少保留一个渠道被选中
		SelectionAdapter _listener = new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Button _selectButton = (Button) e.widget;
				boolean webSelected = webButton.getSelection();
				// Missing buttons count as unchecked, so only buttons that were created can keep
				// the rule satisfied.
				boolean sdkSelected = false;
				if(sdkButton != null){
					sdkSelected = sdkButton.getSelection();
				}

				boolean walletSelected = false;
				if(weixinButton != null){
					walletSelected = weixinButton.getSelection();
				}
				
				boolean miniappSelected = false;
				if(miniappButton != null){
					miniappSelected = miniappButton.getSelection();
				}

				if(!webSelected && !sdkSelected && !walletSelected
						&& !miniappSelected){
					_selectButton.setSelection(true);
					createTip(inputPanel,"请至少选择一个渠道");
				}
			}
		};
		
		webButton.addSelectionListener(_listener);
		if(sdkButton != null) sdkButton.addSelectionListener(_listener);
		if(weixinButton != null) weixinButton.addSelectionListener(_listener);
		if(miniappButton != null) miniappButton.addSelectionListener(_listener);

		//底部的按钮
		addDefaultButtons(parent);

		//绑定事件监听器
		bindListeners();

	}


	/**
	 * Builds a radio, a grey hint label and a 500-character text field in the given parent, and
	 * returns the radio at index 0 and the text at index 1; the label is not returned.
	 */
	private Control[] createOptionRow(Composite parent, String label,String text){
		Control[] _controls = new Control[2];
		Button _radio = projectGuiUtil.createButton(parent, SWT.RADIO, label, null);
		_controls[0]= _radio;

		Label _label = projectGuiUtil.createLabel(parent, SWT.NONE, text);
		_label.setForeground(swtResources.getColor(R.color_gray72));
		
		Text _text =  projectGuiUtil.createText(parent, SWT.BORDER, Integer.valueOf(500), null);
		_text.setBackground(swtResources.getColor(R.color_white));
		_text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_controls[1] = _text;
		return _controls;
	}
	
	/**
	 * 创建右边的组件.
	 * @param parent
	 */
	public void createRightPanel(Composite parent){

		//************************************
		// FAQ部分
		//************************************
		//外面的整体背景
		Composite coverPanel = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Fixed 150-pixel height for the first FAQ block.
		gd.heightHint = 150;
		coverPanel.setLayoutData(gd);
		coverPanel.setBackgroundImage(swtResources.getImage(R.industrial_rightback));
		coverPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		coverPanel.setLayoutData(gd);
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		gridLayout.marginTop = 15;
		coverPanel.setLayout(gridLayout);

		//标题背景
		Composite composite_img = new Composite(coverPanel, SWT.NONE);
		GridData layoutData = new GridData();
		Image hishu_back_img = swtResources.getImage(R.industrial_hishu);
		// The title composite is sized to the exact pixel bounds of its background image.
		layoutData.widthHint = hishu_back_img.getBounds().width;
		layoutData.heightHint = hishu_back_img.getBounds().height;
		composite_img.setLayoutData(layoutData);
		// The region built from the image gives the composite the image's outline.
		Region region = KSUtil.getRegion(hishu_back_img);
		composite_img.setRegion(region);
		region.dispose();
		composite_img.setBackgroundImage(hishu_back_img);
		composite_img.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout composite_img_layout = frameUtil.createGridLayout(1);
		composite_img_layout.marginLeft = 10;
		composite_img.setLayout(composite_img_layout);

		//提示内容
		CLabel title_label = projectGuiUtil.createCLabel(composite_img, SWT.NONE,
				Messages.code_rebecochishu);
		title_label.setFont(swtResources.getBoldFont(FontResources.f11));
		title_label.setForeground(swtResources.getColor(R.color_white));
		title_label.setLayoutData(new GridData(GridData.FILL,
				GridData.CENTER, false, true));
		Composite faqComposite = new Composite(coverPanel, SWT.NONE);
		faqComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout composite_img_layout2 = new GridLayout(1,false);
		composite_img_layout2.marginTop = 10;
		composite_img_layout2.marginLeft = 8;
		composite_img_layout2.marginRight = 15;
		composite_img_layout2.marginBottom = 5;
		faqComposite.setLayout(composite_img_layout2);

		//添加FAQ1
		addFaqItem(faqComposite,Messages.shield_blackfaq1,
				Messages.shield_blackfaqtip1);

		// The second FAQ block sits directly in the right column, not inside coverPanel, and fills
		// the remaining height.
		Composite faqComposite2 = new Composite(parent, SWT.NONE);
		faqComposite2.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout composite_img_layout3 = new GridLayout(1,false);
		composite_img_layout3.marginTop = 5;
		composite_img_layout3.marginLeft = 8;
		composite_img_layout3.marginRight = 15;
		composite_img_layout3.marginBottom = 10;
		faqComposite2.setLayout(composite_img_layout3);
		faqComposite2.setBackground(swtResources.getColor(R.color_white));
		faqComposite2.setBackgroundMode(SWT.INHERIT_FORCE);
		
		//分割线
		Label splitline_label = projectGuiUtil
				.createLabel(faqComposite2);
		splitline_label.setImage(swtResources
				.getImage(R.industrial_splitline));
		GridData gridData = new GridData(GridData.CENTER, SWT.TOP, true, false);
		splitline_label.setLayoutData(gridData);
		
		frameUtil.createSpacer(faqComposite2, Integer.valueOf(10));

		//添加FAQ2
		addFaqItem(faqComposite2,Messages.shield_blackfaq2,
				Messages.shield_blackfaqtip2);
		
		//"更多帮助"按钮
		faqLink = projectGuiUtil.createCLabelLink(faqComposite2, SWT.RIGHT,
				Messages.shield_faqcontent2link,R.industrial_click);
		faqLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}


	/**
	 * 添加常见问题项目.
	 * @param parent
	 * @param title
	 * @param tip
	 */
	private void addFaqItem(Composite parent,String title,String tip){
		// Bold title with a place-marker icon; the tip text goes in a styled-text block below it.
		CLabel faqcontentTip = projectGuiUtil.createCLabel(parent, SWT.NONE,
				title);
		faqcontentTip.setImage(swtResources
				.getImage(R.industrial_place));
		faqcontentTip.setFont(swtResources.getBoldFont(FontResources.f10));
		faqcontentTip.setForeground(swtResources.getColor(R.color_blue0));

		projectGuiUtil
		.createStyledText(parent,
				tip,
				23,1);

	}

	/**
	 * 获取CcShieldVisitorForm对象
	 * @return
	 */
	public CcShieldVisitorForm buildVisitorForm(){
		// Reads the current widget state directly and does no validation itself, so callers
		// validate first. Each call returns a new form, so calling it twice gives two separate
		// objects.
		CcShieldVisitorForm csvForm = new CcShieldVisitorForm();
		PrintInfoUtil.print("生成一个屏蔽访客的对象");

		Integer type = null;
		//IP屏蔽
		if(ipRadio.getSelection()){
			type = 0;
			//设置ip
			csvForm.setBeginIp(ipText.getText().trim());
			//既匹配星号屏蔽，又匹配当前IP 获取IP星号，判断是否匹配
			boolean match = StringUtils.ipStarMatch(csvForm.getBeginIp(), visitorIp);
			if(match){
				csvForm.setVisitorIp(visitorIp);
			}
			csvForm.setType(channelType);
		}//地区屏蔽
		else if(areaRadio.getSelection()){
			type = 2;
			csvForm.setVisitorArea(areaText.getText().trim());
			
			Map<String, Object> _dataMap = new HashMap<String, Object>();
			// Gathers channelPanel's child states into _dataMap, which the loop below reads as key
			// to checked flag.
			frameUtil.collectFormData(channelPanel, _dataMap);
			
			StringBuffer _typeStr = new StringBuffer();
			// Entries whose value NumberUtils.object2boolean reads as true have their keys joined
			// with commas; with two checked keys online and sdk the result is "online,sdk" or
			// "sdk,online", because HashMap iteration order is not defined.
			for(Map.Entry<String, Object> entry : _dataMap.entrySet()){
				if(NumberUtils.object2boolean(entry.getValue())){
					String _type = entry.getKey();
					if(_typeStr.length() > 0) _typeStr.append(",");
					_typeStr.append(_type);
				}
			}
			csvForm.setType(_typeStr.toString());
		}//访客ID屏蔽
		else{
			type = 1;
			csvForm.setVisitorId(idText.getText().trim());
			csvForm.setType(channelType);
		}

		//设置有效时间
		csvForm.setExpireTime(KSUtil.stringDateAndTimeToDate(expireTime.getText().trim(),Messages.ok_datetime));
		//屏蔽方式：0 ip屏蔽，1 id屏蔽，2 地区屏蔽
		csvForm.setMaskStyle(type);
		csvForm.setSiteId(siteId);
		//原因
		csvForm.setShieldReason(reasonText.getText().trim());
		//取黑名单ID
		csvForm.setRecId(recId);

		return csvForm;
	}

	/**
	 * 绑定监听器.
	 */
	public void bindListeners(){

		//添加鼠标监听事件
		MouseClickListener mouseClickListener = new MouseClickListener(){
			@Override
			public void mouseClick(MouseEvent evt) {
				Widget widget = evt.widget;

				//点击确定按钮
				if(evt.getSource() == okButton){
					
					boolean ipselected = ipRadio.getSelection();
					boolean areaSelected = areaRadio.getSelection();
					//ip
					if(ipselected){
						String _ip = ipText.getText().trim();
						_ip = KSUtil.getString(_ip);
						// Input equal to the IP field's tip text counts as empty.
						if(KSUtil.isEmpty(_ip) || Messages.shield_ipsegment.equals(_ip)){
							createTip(inputPanel,KSValidateDialog.requiredMessage(Messages.shield_passip));
							return;
						}else if(KSValidateUtil.isInvalidIp(_ip)){
							createTip(inputPanel,KSValidateDialog.invalidFormatMessage(Messages.shield_passip));
							return;
						}
					}//地区
					else if(areaSelected){
						String area = areaText.getText().trim();
						if(KSUtil.isEmpty(area)){
							createTip(inputPanel,KSValidateDialog.requiredMessage(Messages.shield_area));
							return;
						}
						// The pipe is escaped because split takes a regex. Example: "a|b|c" gives
						// 3 entries and passes; 21 or more entries are rejected. Trailing empty
						// pieces are dropped by split, so "a|b|" counts 2.
						String[] areas = area.split("\\|");
						if(areas == null || areas.length > 20){
							createTip(inputPanel,KSValidateDialog.customMessage(Messages.shield_area, Messages.base_numsmall, Integer.valueOf(20)));
							return;
						}
					}else{ //访客ID
						String _visitorId = KSUtil.getString(idText.getText().trim());
						if(KSUtil.isEmpty(_visitorId)){
							createTip(inputPanel,KSValidateDialog.requiredMessage(Messages.shield_passid));
							return ;
						}
					}
					//判断有效时间
					Date dateTime = expireTime.getSelection();
					// Rejects any expiry that is not strictly in the future: a selection equal to
					// now gives 0 and fails. A null selection would throw at getTime() here.
					if(new Date().getTime() - dateTime.getTime() >= 0){
						createTip(inputPanel,KSValidateDialog.formattedMessage(Messages.base_expiretime, Messages.err_base_expire));
						return;
					}
					controller.saveShieldVisitor(buildVisitorForm(), isNew,recId,ipselected,areaSelected);

				}else if(evt.getSource() == faqLink){
					// The tab path comes from the enum constant names, giving "cfgmgr/screen".
					cn.jalsavel.main.MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin",
							JobConstant.KSTabButton.cfgmgr.name() + "/" + JobConstant.KSTabButton.screen.name());

				}else if(evt.getSource() == ipRadio){
					idTitle.setVisible(false);
					idText.setVisible(false);
					ipTitle.setVisible(true);
					ipText.setVisible(true);
					areaTitle.setVisible(false);
					areaText.setVisible(false);
					channelLabel.setVisible(false);
					channelPanel.setVisible(false);
					
					// Re-lays out the parent after the visibility changes.
					ipTitle.getParent().layout();

				}
				else if(evt.getSource() == idRadio){
					idTitle.setVisible(true);
					idText.setVisible(true);
					ipTitle.setVisible(false);
					ipText.setVisible(false);
					areaTitle.setVisible(false);
					areaText.setVisible(false);
					channelLabel.setVisible(false);
					channelPanel.setVisible(false);
					idTitle.getParent().layout();
				}else if(widget == areaRadio){
					idTitle.setVisible(false);
					idText.setVisible(false);
					ipTitle.setVisible(false);
					ipText.setVisible(false);
					areaTitle.setVisible(true);
					areaText.setVisible(true);
					channelLabel.setVisible(true);
					channelPanel.setVisible(true);
					areaText.getParent().layout();
				}
			}
		};

		faqLink.addMouseListener(mouseClickListener);
		ipRadio.addMouseListener(mouseClickListener);
		idRadio.addMouseListener(mouseClickListener);
		areaRadio.addMouseListener(mouseClickListener);

	}



	/**
	 * 保存或更新.
	 * @return
	 */
	@Override
	public boolean saveOrUpate(){
		try{
			//****************************************************
			// 检测格式
			//****************************************************
			boolean ipselected = ipRadio.getSelection();
			boolean areaSelected = areaRadio.getSelection();
			//ip
			if(ipselected){
				String _ip = ipText.getText().trim();
				_ip = KSUtil.getString(_ip);
				if(KSUtil.isEmpty(_ip) || Messages.shield_ipsegment.equals(_ip)){
					KSValidateDialog.showPrompt(getShell(), KSValidateDialog.requiredMessage(Messages.shield_passip));
					return false;
				}else if(KSValidateUtil.isInvalidIp(_ip)){
					KSValidateDialog.showPrompt(getShell(), KSValidateDialog.invalidFormatMessage(Messages.shield_passip));
					return false;
				}
			}
			//地区
			else if(areaSelected){
				String area = areaText.getText().trim();
				if(KSUtil.isEmpty(area)){
					createTip(inputPanel,KSValidateDialog.requiredMessage(Messages.shield_area));
					return false;
				}
				String[] areas = area.split("\\|");
				if(areas == null || areas.length > 20){
					createTip(inputPanel,KSValidateDialog.customMessage(Messages.shield_area, Messages.base_numsmall, Integer.valueOf(20)));
					return false;
				}
			}
			else{ //访客ID
				String _visitorId = KSUtil.getString(idText.getText().trim());
				if(KSUtil.isEmpty(_visitorId)){
					KSValidateDialog.showPrompt(getShell(), KSValidateDialog.requiredMessage(Messages.shield_passid));
					return false;
				}
			}
			//判断有效时间
			Date dateTime = expireTime.getSelection();
			// A null selection throws at getTime(), is caught below, and makes the method return
			// false.
			if(new Date().getTime() - dateTime.getTime() >= 0){
				KSValidateDialog.showPrompt(getShell(), KSValidateDialog.formattedMessage(Messages.base_expiretime, Messages.err_base_expire));
				return false;
			}

			//****************************************************

			CcShieldVisitorForm ovForm = buildVisitorForm();

			//访客标识变化时不沿用原记录ID
			Long recID = recId;
			// Example: opened with visitorId "A", then saved in IP or area mode, where the form's
			// visitor ID is never set, or in ID mode with "B": the comparison fails and null is
			// passed as the record ID. A null original visitorId always keeps recId.
			if(visitorId != null && !visitorId.equals(ovForm.getVisitorId())){
				recID = null;
			}

			//保存
			controller.saveShieldVisitor(buildVisitorForm(), isNew,recID,ipselected,areaSelected);

		}
		catch(Exception e){
			// Exceptions are logged and the method returns false, as the validation steps above do.
			PrintInfoUtil.print("屏蔽访客出错",e);
			return false;
		}

		return true;
	}

	/**
	 * 初始化数据.
	 */
	@Override
	public void initData(){
		//判断radio
		if(areaRadio.getSelection()){
			areaRadio.setSelection(true);
			SWTUtil.doSwtEvent(areaRadio, SWT.MouseUp);
		}else if(visitorId == null){
			idRadio.setSelection(false);
			ipRadio.setSelection(true);
			SWTUtil.doSwtEvent(ipRadio, SWT.MouseUp);
		}//id有值
		else{
			idRadio.setSelection(true);
			ipRadio.setSelection(false);
			SWTUtil.doSwtEvent(idRadio, SWT.MouseUp);
		}

		//设置ip
		String ip = visitorIp;
		// KSUtil.getString is applied before setText, and the text is painted black and stored
		// under KS.VALUE alongside it.
		ip = KSUtil.getString(ip);
		ipText.setText(ip);
		ipText.setForeground(swtResources.getColor(R.color_black));
		ipText.setData(KS.VALUE, ip);

		//设置id
		String id = visitorId;
		id = KSUtil.getString(id);
		idText.setText(id);
		idText.setForeground(swtResources.getColor(R.color_black));
		idText.setData(KS.VALUE, id);

		//默认有效时间
		Date date = KSUtil.stringDateAndTimeToDate(KSUtil.getDateAndTime(1));
		expireTime.setSelection(date);
	}

	/**
	 * Reuses the open dialog for another visitor: it replaces the context fields except
	 * channelType and reruns initData. The reason text and channel checkboxes keep their current
	 * contents.
	 */
	public void reload(String visitorId, String visitorIp,Integer siteId,Long recId,boolean isNew){
		this.visitorIp = visitorIp;
		this.visitorId = visitorId;
		this.siteId = siteId;
		this.recId = recId;
		this.isNew = isNew;
		initData();
	}

	//**********************************************************
	//getters/setters
	//**********************************************************
	public void setController(KSSDKCtrl controller) {
		// Must be called before the user confirms, because both save paths call the controller
		// directly.
		this.controller = controller;
	}


}
