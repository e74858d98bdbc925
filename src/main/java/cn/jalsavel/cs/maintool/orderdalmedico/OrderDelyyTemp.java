/*
 * Edits the HTML of appointment cards for one site, with a PC template and a phone template that
 * share a single HtmlEditor. createBody builds the editor area, the tab labels, a side panel and a
 * variable hint strip, then selects the PC tab. Choosing a site calls initData, which loads that
 * site's CcAppointCardTempForm and shows the code for the active tab. Switching tabs first cleans
 * and length-checks the editor text and writes it into the form field of the tab being left.
 * saveOrUpate writes the active tab's text into the form, sends the whole form, and then closes
 * the window and calls the onCardTempSaved hook.
 */
package cn.jalsavel.cs.maintool.orderdalmedico;

import cn.jalsavel.cs.controller.maintool.OrderManageCtrl;
import cn.jalsavel.cs.setup.generatecode.GenerateCodePreview;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcAppointCardTempForm;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.BeanMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**预约卡片模板设置*/
public class OrderDelyyTemp extends KSFrame2015{
	/**
	 * Controller that runs both the template load (oc_appoint_loadCardTemp) and the save
	 * (oc_appoint_updateCardTemp); it is supplied by the constructor.
	 */
	private OrderManageCtrl orderCtrl;
	/**
	 * Holds both template codes; it stays null until the first load returns. While it is null,
	 * switching tabs and saving store nothing, and showTemplateCode leaves the editor untouched.
	 */
	private CcAppointCardTempForm cardTempForm;
	
	/**电脑端模板*/
	private CLabel pcMouldLabel;

	/**手机端模板*/
	private CLabel phoneMouldLabel;
	
	/**站点Combo*/
	private Combo siteCombo; 
	
	/**
	 * One editor serves both tabs; which form field its text belongs to is decided only by
	 * selectedLabel.
	 */
	private HtmlEditor htmlEditor;
	
	/**
	 * Reused across clicks while it is still open; it is recreated when it is null or has been
	 * closed.
	 */
	private GenerateCodePreview codePreview;
	
	/**
	 * The active tab, always pcMouldLabel or phoneMouldLabel once createBody has run; every branch
	 * on the tab compares against these two with equals.
	 */
	private CLabel selectedLabel;
	
	public OrderDelyyTemp(Composite parent,OrderManageCtrl orderCtrl) {
		super(parent.getShell(),SWT.NONE);
		this.orderCtrl = orderCtrl;
		titleCentered = true;
		initWindow(Messages.base_yytemp);
	}

	@Override
	public void createBody(Composite parent) {
		// Gives the title canvas a fixed height of 30 and a blue background.
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 30;
		bodyCanvas.setLayoutData(gd);
		bodyCanvas.setBackground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_blue37));

		Composite bodyComp = new Composite(parent, SWT.NONE);
		bodyComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Three columns: the editing area on the left, a 1-pixel separator label, and a side panel
		// 240 wide on the right.
		bodyComp.setLayout(frameUtil.createGridLayout(3));
		
		Composite leftComp = new Composite(bodyComp, SWT.NONE);
		leftComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		leftComp.setLayout(frameUtil.createGridLayout(1));

		Composite comp1 = new Composite(leftComp, SWT.NONE);
		GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
		gd1.heightHint = 38;
		comp1.setLayoutData(gd1);
		comp1.setBackgroundImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.history_hTitle2));
		comp1.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout layout1 = new GridLayout(5,false);
		layout1.marginLeft = 8;
		layout1.marginRight = 10;
		comp1.setLayout(layout1);
		// The tip label grabs the spare horizontal space, and the empty label acts as a spring, so
		// the site label and combo sit at the right edge.
		CLabel tipLabel = projectGuiUtil.createCLabel(comp1, Messages.base_prompt+"："+Messages.ororder_temp_tip,ResourceUiInterface.R.base_promptGif);
		GridData lgd2 = new GridData(GridData.FILL,GridData.CENTER,true,true);
		tipLabel.setLayoutData(lgd2);
		frameUtil.createDefaultLabel(comp1); //弹簧
		projectGuiUtil.createRightLabel(comp1,Messages.mysetup_source_site+"：");
		// The cast on the next line assumes createSiteCombo has already given the combo GridData
		// layout data.
		siteCombo = frameUtil.createSiteCombo(comp1);
		((GridData)siteCombo.getLayoutData()).widthHint = 80;
		
		Composite comp2 = new Composite(leftComp, SWT.NONE);
		GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
		gd2.heightHint = 38;
		comp2.setLayoutData(gd2);
		comp2.setBackground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_white));
		comp2.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout layout2 = frameUtil.createGridLayout(2);
		layout2.marginLeft = 15;
		layout2.horizontalSpacing = 10;
		comp2.setLayout(layout2);
		
		// The PC tab is selected while selectedLabel is still null, so selectTemplate skips
		// storing any text and only highlights the label; cardTempForm is also null, so nothing is
		// loaded into the editor yet.
		pcMouldLabel = createTemplateLabel(comp2, Messages.ororder_pcmould);
		selectTemplate(pcMouldLabel);
		
		phoneMouldLabel = createTemplateLabel(comp2, Messages.ororder_phonemould);
		// The phone label starts with white text, the same look selectTemplate gives to a tab that
		// is not selected.
		phoneMouldLabel.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_white));
		
		htmlEditor = new HtmlEditor(leftComp,SWT.NONE);
		// This 4000 limit matches the length checks in saveOrUpate and selectTemplate.
		htmlEditor.setContentLength2(4000);//卡片信息内容限制4000字符
		
		Label lineLabel = frameUtil.createDefaultLabel(bodyComp);
		GridData lgd = new GridData(GridData.FILL_VERTICAL);
		lgd.widthHint = 1;
		lineLabel.setLayoutData(lgd);
		
		Composite rightComp = new Composite(bodyComp,SWT.NONE);
		GridData rgd = new GridData(GridData.FILL_VERTICAL);
		rgd.widthHint = 240;
		rightComp.setLayoutData(rgd);
		rightComp.setLayout(frameUtil.createGridLayout(1));
		buildSidePanel(rightComp);
		
		// The variable hint strip is added to parent, not bodyComp, so it spans the full width
		// below the body.
		Composite varComp = new Composite(parent,SWT.NONE);
		varComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(2,false);
		layout.marginLeft = 10;
		varComp.setLayout(layout);
		varComp.setBackground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_white));
		varComp.setBackgroundMode(SWT.INHERIT_FORCE);
		
		Label line2 = frameUtil.createDefaultLabel(bodyComp);
		GridData lgd2_1 = new GridData(GridData.FILL_HORIZONTAL);
		lgd2_1.heightHint = 1;
		line2.setLayoutData(lgd2_1);
		Label tagLabel = projectGuiUtil.createRightLabel(varComp, Messages.ororder_variable+"：");
		tagLabel.setFont(ResourceUiInterface.swtResources.getBoldFont(FontResources.f10));
		tagLabel.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_blue0));//蓝色
		StyledText tipText = projectGuiUtil.createStyledText(varComp, Messages.ororder_variableti);
		tipText.setEnabled(true);
		addDefaultButtons(parent);
		
		//初始化事件等
		bindSiteCombo();
	}
	
	/**创建右边版块*/
	public void buildSidePanel(Composite rightComp){
		// The side panel has two parts: a block 160 high with an image header and the skin link,
		// and below it a reminder block that fills the remaining height.
		Composite mosesComp = new Composite(rightComp, SWT.NONE);
		GridData mgd = new GridData(GridData.FILL_HORIZONTAL);
		mgd.heightHint = 160;
		mosesComp.setLayoutData(mgd);
		mosesComp.setBackgroundImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.industrial_rightback));
		mosesComp.setBackgroundMode(SWT.INHERIT_FORCE);
		mosesComp.setLayoutData(mgd);
		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginTop = 15;
		mosesComp.setLayout(layout);
		
		Composite mosesimgComp =  new Composite(mosesComp, SWT.NONE);
		GridData mgd2 = new GridData();
		Image mosesImg = ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.industrial_hishu);
		mgd2.widthHint = mosesImg.getBounds().width;
		mgd2.heightHint = mosesImg.getBounds().height;
		mosesimgComp.setLayoutData(mgd2);
		// Clips the header composite to the shape of its background image.
		Region region = KSUtil.getRegion(mosesImg);
		mosesimgComp.setRegion(region);//设置不规则区域
		region.dispose();
		mosesimgComp.setBackgroundImage(mosesImg);
		mosesimgComp.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout layout1 = frameUtil.createGridLayout(1);
		layout1.marginLeft = 10;
		mosesimgComp.setLayout(layout1);
		
		CLabel mosesLabel = projectGuiUtil.createCLabel(mosesimgComp, SWT.NONE, Messages.code_rebecochishu);
		mosesLabel.setFont(ResourceUiInterface.swtResources.getBoldFont(FontResources.f11));
		mosesLabel.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_white));
		mosesLabel.setLayoutData(new GridData(GridData.FILL,GridData.CENTER,false,true));
		
		Composite skinComp = new Composite(mosesComp,SWT.NONE);
		skinComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout sLayout = new GridLayout(1,false);
		sLayout.marginTop = 10;
		sLayout.marginLeft = 8;
		sLayout.marginRight = 20;
		sLayout.marginBottom = 5;
		skinComp.setLayout(sLayout);
		addSection(skinComp,Messages.ororder_moseskin,Messages.ororder_moseskinti);
		
		CLabel skinLabel = projectGuiUtil.createCLabelLink(skinComp,SWT.RIGHT,Messages.ororder_clickskinti, null);
		skinLabel.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.industrial_click));
		skinLabel.setCursor(ResourceUiInterface.swtResources.getCursor(KS.HAND));
		skinLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		skinLabel.addMouseListener(new MouseClickListener(){
			@Override
			public void mouseClick(MouseEvent arg0) {
				// Records whether the preview was newly made, so the title listener is attached
				// only once per preview window and does not stack up when the link is clicked
				// again.
				boolean created = false;
				if(codePreview==null || codePreview.isClosed()){
					codePreview = new GenerateCodePreview(getShell());
					codePreview.setSize(1000,680);
					created = true;
				}
				codePreview.setPreviewTitle(Messages.ororder_moseskin);
				// Shows a local page with a loading image first; the remote preview URL is set
				// only after the window has opened.
				String style = "body{margin:0px;padding:0px;height:100%;background-color:#ffffff;overflow:hidden;}";
				String loadImage = "file:///"+FileUtil.getAppPath()+"/"+ ResourceUiInterface.swtResources.getImagePath(ResourceUiInterface.R.base_loading);
				String content = "<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\"><tr>"+
						"<td><img src=\""+loadImage+"\" align=\"center\" style=\"border:0px;\"/></tr></td></table>";
				String loadHtml = HtmlUtil.loadCommHTML(style, content);
				codePreview.setBrowserText(loadHtml);
				codePreview.centerShellIfValid(codePreview);
				codePreview.open();
				
				// Tells the remote page which template is active: for example, with the phone tab
				// active the URL ends in "?iconType=1", and with the PC tab it ends in
				// "?iconType=0".
				String params = "?iconType=";
				if(selectedLabel.equals(pcMouldLabel)){
					params += 0;
				}else if(selectedLabel.equals(phoneMouldLabel)){
					params += 1;
				}
				codePreview.getBrowser().setUrl(Httptools.getCoreUrl("cc_appoint_preview")+params);
				if (created) codePreview.getBrowser().addTitleListener(new TitleListener() {
					public void changed(TitleEvent event) {
						// The page reports a choice by changing its title to include "selected".
						// The result of its getSelected() script then replaces the editor text and
						// the preview closes. The new text reaches cardTempForm only on the next
						// tab switch or save.
						if (event.title.contains("selected")) {
		                     String returnContent = (String)((Browser)event.widget).evaluate("return getSelected()");
		                     htmlEditor.setContent(returnContent);
		                     codePreview.close();
						}
					}
				});
			}
		});
		
		Composite remindComp = new Composite(rightComp,SWT.NONE);
		remindComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout rLayout = new GridLayout(1,false);
		rLayout.marginTop = 5;
		rLayout.marginLeft = 8;
		rLayout.marginRight = 20;
		rLayout.marginBottom = 10;
		remindComp.setLayout(rLayout);
		remindComp.setBackground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_white));
		remindComp.setBackgroundMode(SWT.INHERIT_FORCE);
		Label spLine2 = frameUtil.createDefaultLabel(remindComp);
		spLine2.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.industrial_splitline));
		spLine2.setLayoutData(new GridData(GridData.CENTER,SWT.TOP,true,false));
		frameUtil.createSpacer(remindComp,Integer.valueOf(10));
		addSection(remindComp,Messages.ororder_relatedtip,Messages.ororder_relatedtipti1);
		projectGuiUtil.createStyledText(remindComp,Messages.ororder_relatedtipti2,23,1);
	}
    /**添加小分区*/
	protected void addSection(Composite parent,String title,String content){
		CLabel titLabel = projectGuiUtil.createCLabel(parent, SWT.NONE, title);
		titLabel.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.industrial_place));
		titLabel.setFont(ResourceUiInterface.swtResources.getBoldFont(FontResources.f10));
		titLabel.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_blue0));
		projectGuiUtil.createStyledText(parent, content, 23, 1);
	}
	/**
	 * Only changes of the site combo reload the data; other widgets that share this adapter would
	 * be ignored.
	 */
	protected void bindSiteCombo(){
		SelectionAdapter sca = new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (e.widget == siteCombo) {
					initData();
				}
			}
		};
		//站点
		siteCombo.addSelectionListener(sca);
	}
	@Override
	public void initData() {
		Map<String,Object> postObj = new HashMap<String,Object>();
		postObj.put("siteId", getSiteId());
		setProgressVisible(true);
		orderCtrl.queryData("oc_appoint_loadCardTemp", postObj,new KsCommCommandImpl(this){
			@Override
			public void onResult(Object obj) {
				cardTempForm = (CcAppointCardTempForm)obj;
				showTemplateCode(cardTempForm);
			}
		});
	}
	
	/**去除style中冒号、分号两侧的空白，并将rgb颜色转为十六进制*/
	private String normalizeInlineColors(String html) {
		if (html == null || html.length() < 10) return html;

		// The flags make the match case-insensitive, multiline and dotall. It matches only
		// double-quoted style attributes, so single-quoted ones keep their spacing.
		String match = "(?ims)style\\s*=\\s*\"[^\"]*\"";
		String regex = "(:|;)";
		String replace = "$1";
		Pattern p = Pattern.compile(match);
		Matcher m = p.matcher(html);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String group = m.group();
			String newGroup = group.replaceAll("\\s*"+regex+"\\s*", replace);
			// quoteReplacement keeps any $ or \ inside the style text from being read as group
			// references.
			m.appendReplacement(sb, Matcher.quoteReplacement(newGroup));
		}
		m.appendTail(sb);
		
		html = sb.toString();
		
		// Unlike the first pass, this pass converts rgb(...) anywhere in the HTML, and its leading
		// \s* also removes whitespace before "rgb".
		String regex2= "(?ims)\\s*rgb\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)";
		Pattern p2 = Pattern.compile(regex2);
		Matcher m2 = p2.matcher(html);
		// Clears the buffer so it can be reused for the second pass.
		sb.setLength(0);
		
		while (m2.find()) {
			String code0 = Integer.toHexString(Integer.valueOf(m2.group(1)));
			String code1 = Integer.toHexString(Integer.valueOf(m2.group(2)));
			String code2 = Integer.toHexString(Integer.valueOf(m2.group(3)));
			// Each channel is padded to two hex digits, so a value of 0 becomes "00" and a value
			// of 10 becomes "0a".
			if (code0.length() < 2) code0 = "0" + code0;
			if (code2.length() < 2) code2 = "0" + code2;
			if (code1.length() < 2) code1 = "0" + code1;
			// The replacement holds only "#" and hex digits, so it needs no quoting.
			m2.appendReplacement(sb, "#" + code0 + code1 + code2);
		}
		m2.appendTail(sb);
		html = sb.toString();
		return html;
	}
	
	@Override
	public boolean saveOrUpate() {
		String content = KSUtil.getString(htmlEditor.getContent());
		content=normalizeInlineColors(content);//标准化内联样式
		PrintInfoUtil.print(" 保存数据:   "+content);
		// Text over 4000 characters only produces a message; the form is not changed and nothing
		// is sent.
		if(!KSValidateUtil.isMaxLength(content,4000)){
			String strMsg = KSValidateDialog.tooLargeMessage(Messages.base_yytemp,4000);
			KSPromptDialog.showMessage(getShell(),strMsg);
		}else if(cardTempForm!=null){
			cardTempForm.setSiteId(getSiteId());
			if (selectedLabel.equals(pcMouldLabel)) {
				cardTempForm.setTempCode(content);
			}else if (selectedLabel.equals(phoneMouldLabel)) {
				cardTempForm.setPhoneCode(content);
			}
			// BeanMap exposes the form's bean properties as a Map, and that map is passed to
			// saveTemplate.
			BeanMap beanMap = new BeanMap(cardTempForm);
			setProgressVisible(true);
			orderCtrl.saveTemplate("oc_appoint_updateCardTemp", beanMap, new KsCommCommandImpl(this){
				@Override
				public void onResult(Object obj) {
					// The window closes before the hook runs, and only after the server result has
					// arrived.
					close();
					onCardTempSaved(cardTempForm);
				}
			});
		}
		return true;
	}
	
	/**
	 * Empty hook that runs after a successful save; it receives the form that was sent.
	 */
	public void onCardTempSaved(CcAppointCardTempForm templateForm) {
	}
	
	/**
	 * Site ids are stored on the combo under the selected index as a string key: selecting item 2
	 * reads getData("2"), and with no selection the key becomes "-1".
	 */
	private Integer getSiteId() {
		int index = siteCombo.getSelectionIndex();
		return NumberUtils.object2Integer(siteCombo.getData(index + ""));
	}
	
	/**
	 * Both tabs start with the order_phoneitem image as their background and are sized to that
	 * image; a click routes to selectTemplate.
	 */
	private CLabel createTemplateLabel(Composite parent, String text) {
		final CLabel label = projectGuiUtil.createCLabel(parent, SWT.CENTER, text);
		GridData gd =  new GridData(GridData.FILL,GridData.END,false,true);
		Image img = ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.order_phoneitem);
		gd.widthHint = img.getBounds().width;
		gd.heightHint = img.getBounds().height;
		label.setFont(ResourceUiInterface.swtResources.getFont(FontResources.f10, SWT.NONE));
		label.setLayoutData(gd);
		label.setBackground(img);
		
		label.addMouseListener(new MouseClickListener(){
			@Override
			public void mouseClick(MouseEvent arg0) {
				selectTemplate(label);
			}
		});
		return label;
	}
	
	/**
	 * Clicking the tab that is already active does nothing. The text is stored for the tab being
	 * left before selectedLabel is reassigned, because showTemplateCode reads selectedLabel to
	 * decide what to load.
	 */
	private void selectTemplate(CLabel label) {
		if(label==null||label.equals(selectedLabel)){
			return;
		}
		if(selectedLabel!=null && !selectedLabel.isDisposed()){
			//获取html内容
			String content = KSUtil.getString(htmlEditor.getContent());
			content=normalizeInlineColors(content);//标准化内联样式
			PrintInfoUtil.print("设置选中项 :   "+content);
			// Text that is too long blocks the switch, so the current tab stays selected and keeps
			// its text.
			if(!KSValidateUtil.isMaxLength(content,4000)){
				String strMsg = KSValidateDialog.tooLargeMessage(Messages.base_yytemp,4000);
				KSPromptDialog.showMessage(getShell(),strMsg);
				return;
			}
			// Puts the unselected look back on the tab being left: the order_phoneitem background
			// with white text.
			selectedLabel.setBackground(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.order_phoneitem));
			selectedLabel.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_white));
			if (cardTempForm != null && selectedLabel.equals(pcMouldLabel)) {
				cardTempForm.setTempCode(content);
			}else if (cardTempForm != null && selectedLabel.equals(phoneMouldLabel)) {
				cardTempForm.setPhoneCode(content);
			}
		}
		selectedLabel = label;
		// The selected tab gets the order_pcitem background with black text.
		label.setBackground(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.order_pcitem));
		label.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_black));
		showTemplateCode(cardTempForm);
	}
	
	/**
	 * The parameter hides the field of the same name; initData passes the freshly loaded form, and
	 * selectTemplate passes the field.
	 */
	private void showTemplateCode(CcAppointCardTempForm cardTempForm) {
		if (cardTempForm == null) return;
		String code = "";
		if (selectedLabel.equals(pcMouldLabel)) {
			code = cardTempForm.getTempCode();
		} else if (selectedLabel.equals(phoneMouldLabel)) {
			code = cardTempForm.getPhoneCode();
		}
		
		htmlEditor.setContent(KSUtil.getString(code));
	}

}
