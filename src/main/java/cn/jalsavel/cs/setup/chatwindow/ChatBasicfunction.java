/*
 * Builds the settings tab for a chat window's basic texts, bound to a CwSiteLangCfgForm for the
 * selected site and language. The tab holds the window title, a foreign display name, the offline
 * group name, a topic line, favorites settings and an embedded script. buildLayout creates the
 * rows and names each control after a form property. It then strips the Modify listeners from the
 * site and language combos and lets onSetup attach one shared selection listener. On a selection,
 * onDataChanged copies the controls into the current form, initData fetches the form for the new
 * choice, and loadData writes it back to the controls. getValidationError checks the required
 * texts, the script size, and the favorites fields only while the checkbox is ticked.
 */
package cn.jalsavel.cs.setup.chatwindow;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateText;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.cw.CwSiteLangCfgForm;

import java.util.HashMap;
import java.util.Map;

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
import org.eclipse.swt.widgets.Text;

/**
 * 聊天窗口->基本功能->客服信息显示设置->Tab页
 */
public class ChatBasicfunction extends PublicChatWindow{
	
	/**
	 * Form for the current site and language: initData replaces it, onDataChanged writes control
	 * values into it, and the default button overwrites its eight tab fields.
	 */
	private CwSiteLangCfgForm langCfgForm;
	
	/**
	 * Scroll content holding every named control; fillControls and collectFormData walk it, and
	 * the language row is created outside it.
	 */
	private Composite contentComposite;

	private Text windowTitleText;//窗口标题
	
	private Text offlineNameText;//离线组名称
	
	private Text embedJsText;//IE嵌入式脚本
	
	private Button favEnableButton;//是否启用收藏夹
	
	private Text favTitleText;//收藏夹标题
	
	private Text favUrlText;//收藏夹Url
	
	/**
	 * Private and only ever set to true, on the first site or language selection; while false, a
	 * null form in initData triggers the error-and-fallback path instead of loadData.
	 */
	private boolean reloadFlag;
	
	/**
	 * 构造
	 * @param parent
	 */
	public ChatBasicfunction(Composite parent) {
		super(parent);
	}

	/**
	 * 构建Layout
	 * @param parent
	 */
	@Override
	public void buildLayout(final Composite parent) {
		// Set before the inherited createLanguageRow runs on the next lines.
		languageEnabled = true;
		Composite contentWrapComposite = new Composite(parent, SWT.NONE);
		contentWrapComposite.setLayout(frameUtil.createGridLayout(1));
		createLanguageRow(contentWrapComposite);
		Composite content = new Composite(contentWrapComposite, SWT.NONE);
		content.setLayout(new FillLayout());
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The scroll wrapper fills the FillLayout cell, and every setting row is added to its
		// inner content composite rather than to the wrapper.
		contentComposite = new KSScrollComposite(content,SWT.NONE,SWT.V_SCROLL).getContent();
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		contentComposite.setLayout(gridLayout);
		/***********基本功能->客服信息显示设置->窗口标题*****************/
		windowTitleText = addSettingRow(contentComposite,Messages.chat_windowset, Messages.chat_windowsetti, Messages.chat_windowtitle, 100, true);
		setControlName(windowTitleText, "cwTitle");
		// Not required, so getValidationError does not check this field.
		Text foreignNameText = addTextRow(contentComposite,Messages.chat_foreignnameset, Messages.chat_foreignnamesettitle, Messages.chat_foreignname, 40);
		setControlName(foreignNameText, "cwDisCsName");
		/***********基本功能->客服信息显示设置->离线组名称*****************/
		offlineNameText = addSettingRow(contentComposite,Messages.chat_offlineset, Messages.chat_offlinesettitle, Messages.chat_offlinename, 100, true);
		setControlName(offlineNameText, "cwOffline");
		// A null title means no lookup row, and this caption matches no preview key.
		Text cwLwText =  addTextRow(contentComposite,Messages.chat_cwlwtip, null, Messages.chat_cwlwtip_title, 110);
		setControlName(cwLwText, "cwLwTopic");
		/****************收藏夹设置*****************/
		addFavoriteSection(contentComposite, Messages.chat_favorite);
		/************IE 嵌入式脚本****************/
		addEmbeddedScripting(contentComposite, Messages.chat_embeddedscripting);
		//创建保存按钮
		createDefaultButton(contentComposite);
		//给界面的Composite添加事件监听
		addChangeListener(contentComposite);
		//去掉站点下拉框的修改监听事件
		SWTUtil.removeListener(sourceSiteCombo, SWT.Modify, sourceSiteCombo.getListeners(SWT.Modify));
		//去掉语言下拉框的修改监听事件
		SWTUtil.removeListener(languageCombo, SWT.Modify, languageCombo.getListeners(SWT.Modify));
		//站点、语言的选择监听事件
		onSetup();
	}
	
	/**
	 * IE 嵌入式脚本
	 * @param parent
	 * @param text
	 */
	private void addEmbeddedScripting(final Composite parent , String text){
		//创建标题Label 
		createTitleLabel(parent, text);
		// A nested one-column grid indents the script block 40 pixels under its title.
		Composite outputComposite = new Composite(parent,SWT.NONE);
		outputComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout glOutputLayout = new GridLayout(1,false);
		glOutputLayout.marginLeft = 40;
		glOutputLayout.marginRight = 30;
		outputComposite.setLayout(glOutputLayout);
		projectGuiUtil.createStyledText(outputComposite, Messages.chat_embeddedscriptingti);
		
		// The 60-pixel height with V_SCROLL and WRAP gives a small multi-line box instead of the
		// 14-pixel single line used elsewhere.
		GridData defaultIntroductionData = new GridData(GridData.FILL_HORIZONTAL);
		defaultIntroductionData.heightHint = 60;
		defaultIntroductionData.widthHint = 400;
		// The 4000 limit here matches the byteLength check in getValidationError, so the two must change
		// together.
		embedJsText = projectGuiUtil.createText(outputComposite, SWT.V_SCROLL  | SWT.WRAP | SWT.BORDER,4000,null);
		embedJsText.setLayoutData(defaultIntroductionData);
		setControlName(embedJsText, "cwEmbedJs");
	}
	
	
	/**
	 * 收藏夹
	 * @param parent
	 * @param text
	 */
	private void addFavoriteSection(final Composite parent,String text){
		createTitleLabel(parent, text);
		// Two-column grid so each favorites label sits beside its text box.
		final Composite favoriteComposite = new Composite(parent,SWT.NONE);
		favoriteComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout glOutputLayout = new GridLayout(2,false);
		glOutputLayout.marginLeft = 40;
		glOutputLayout.marginBottom = 10;
		favoriteComposite.setLayout(glOutputLayout);
		/*******启用收藏夹复选框 与 帮助提示**********/
		Composite composite = new Composite(favoriteComposite,SWT.NONE);
		composite.setLayout(frameUtil.createGridLayout(2));
		GridData gdComposite = new GridData();
		gdComposite.horizontalSpan = 2;
		composite.setLayoutData(gdComposite);
		favEnableButton = projectGuiUtil.createButton(composite, SWT.CHECK, Messages.chat_favoriteenabled,null);
		setControlName(favEnableButton, "cwFavEnable");
		// The listener enables the title and URL fields only while ticked; loadData fires a
		// synthetic Selection so a freshly loaded cwFavEnable value also sets this state.
		favEnableButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	if(e.widget == favEnableButton){
            		if(favEnableButton.getSelection()){
            			favTitleText.setEnabled(true);
            			favUrlText.setEnabled(true);
            		}else{
            			favTitleText.setEnabled(false);
            			favUrlText.setEnabled(false);
            		}
            	}
            }
        });
		Label helpLabel =  projectGuiUtil.createLabel(composite);
		helpLabel.setImage(swtResources.getImage(R.base_help));
		helpLabel.setToolTipText(Messages.chat_favoritetitle);
		/********** 收藏夹 标题 **********************/
		favTitleText = addLabeledText(favoriteComposite,Messages.industrial_web, 50);
		setControlName(favTitleText, "cwFavTitle");
		/********** 收藏夹 网址 **********************/
		favUrlText =  addLabeledText(favoriteComposite,Messages.chat_collecturl, 100);
		setControlName(favUrlText, "cwFavUrl");
		// The attached validator accepts the trimmed text only if KSValidateUtil.isUrl approves
		// it; getValidationError itself checks only that the field is not empty.
		favUrlText.setData("validate",new KSValidateText(false){
			@Override
			public boolean validate(Control control) {
				return KSValidateUtil.isUrl(((Text)control).getText().trim());
			}
			@Override
			public String getErrorMessage() {
				return KSValidateDialog.invalidUrlMessage(Messages.chat_collecturl);
			}
		});
	}
	

	
	/**
	 * Same as addSettingRow but with no required marker.
	 */
	private Text addTextRow(final Composite parent,String text1,String text1title,String text2,int maxLength) {
		return addSettingRow(parent, text1, text1title, text2, maxLength, false);
	}
	
	
	/**
	 * The lookup key is chosen by comparing text1 with the known captions, e.g. chat_offlineset
	 * gives CW_JMSZ_OFFLINE; other captions leave it null, and the lookup row is only built when
	 * text1title is not null.
	 */
	private Text addSettingRow(final Composite parent,String text1,String text1title,String text2,int maxLength,boolean isReq) {
		/** 创建标题 **/
		createTitleLabel(parent, text1);

		/** 创建快速查找 **/
		String cwcode = null;
		if(Messages.chat_windowset.equals(text1)){
			cwcode = PreviewKeys.CW_JMSZ_WIDOW.toString();//窗口标题
		}else if(Messages.chat_foreignnameset.equals(text1)){
			cwcode = PreviewKeys.CW_JMSZ_FOREIGNNAME.toString();//外籍设置
		}else if(Messages.chat_offlineset.equals(text1)){
			cwcode = PreviewKeys.CW_JMSZ_OFFLINE.toString();//离线组名称
		}
		
		if(text1title != null){
			createLookupRow(parent, text1title, cwcode);
		}
		final Composite titleComposite =  new Composite(parent, SWT.NONE);
		titleComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout glOutputLayout = frameUtil.createGridLayout(3);
		glOutputLayout.marginLeft = 45;
		glOutputLayout.marginBottom = 10;
		titleComposite.setLayout(glOutputLayout);
		
		Text text = addLabeledText(titleComposite, text2, maxLength);
		/** 必填项 **/
		if(isReq){
			createRequiredHint(titleComposite);
		}else{
			// An empty label fills the third column so the next row starts aligned.
			projectGuiUtil.createLabel(titleComposite);
		}
		return text;
	}
	
	
	/** 创建带标签的单行文本框 **/
	private Text addLabeledText(final Composite parent, String labelName,int textLimit){
		return createLabeledText(parent, labelName, textLimit, null);
	}

	/**
	 * labelName gets a full-width colon; with no GridData the box is bordered at 280 by 14,
	 * otherwise it takes the given data with V_SCROLL and WRAP and no border, the local named
	 * width holding those style bits.
	 */
	private Text createLabeledText(final Composite parent, String labelName,int textLimit, GridData gridData) {
		projectGuiUtil.createRightLabel(parent, labelName + "：");
		GridData layoutData =null;
		int width = SWT.BORDER;
		if (gridData == null) {
			layoutData = new GridData();
			layoutData.widthHint = 280;
			layoutData.heightHint = 14;
		} else {
			layoutData = gridData;
			width = SWT.V_SCROLL | SWT.WRAP;
		}
		Text text = projectGuiUtil.createText(parent, width, textLimit, null);
		text.setLayoutData(layoutData);
		return text;
	}
	

	@Override
	protected void onSetup() {
		// One adapter serves both combos: it sets reloadFlag, saves the visible values into the
		// outgoing langCfgForm, then loads the form for the new selection.
		SelectionAdapter sa = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	reloadFlag = true;
				onDataChanged();
				initData();
            }
        };
		sourceSiteCombo.addSelectionListener(sa);
        languageCombo.addSelectionListener(sa);
	}

	
	/*
	 * 初始化数据
	 */
	@Override
	public void initData() {
		// The result may be null when no configuration exists for this pair.
		langCfgForm = ctrl.getSiteLangCfgForm(getSelectedLanguage(), getSelectedSiteId());
		// Before any selection, a missing form shows an error, selects the first language and
		// fires Selection; that runs the adapter above, which sets reloadFlag, so the repeat
		// initData reaches loadData even if the form is still null.
		if(langCfgForm == null&&!reloadFlag){
			KSPromptDialog.showErrorShort(this.getParentShell(),Messages.getErrString("1229"));
			languageCombo.select(0);
			SWTUtil.doSwtEvent(languageCombo, SWT.Selection);
		}else{
			loadData();
		}
	}

	@Override
	public void loadData() {
		setUpdating(false);
		// Keys of this map are the form's property names, which fillControls matches against the
		// control names set in buildLayout.
		Map<String,Object> obj = KSUtil.setBean2Map(langCfgForm);
		//显示到界面
		frameUtil.fillControls(contentComposite, obj);
		//是否启用收藏夹选择事件
		SWTUtil.doSwtEvent(favEnableButton, SWT.Selection);
		// The control fill and the checkbox event above run between setUpdating(false) and this
		// call.
		setUpdating(true);
	}
	
	/*
	 * 恢复默认(重写 恢复默认按钮的事件)
	 */
	@Override
    protected void onButtonClick(String buttonName) {
		// Only the restore-defaults button is handled here.
		if(Messages.base_default.equals(buttonName)){
			// The default form arrives asynchronously, and only the eight fields on this tab are
			// copied into langCfgForm, so its other properties keep their values; loadData then
			// redraws and markChanged records the change.
			ctrl.getDefaultSiteLangCfgForm(getSelectedLanguage(),getSelectedSiteId(), new KsCommCommandImpl(getParentShell()){
    			@Override
    			public void onSuccess(Object result) {
    				CwSiteLangCfgForm form = (CwSiteLangCfgForm)result;
    				langCfgForm.setCwTitle(form.getCwTitle());
    				langCfgForm.setCwDisCsName(form.getCwDisCsName());
    				langCfgForm.setCwOffline(form.getCwOffline());
    				langCfgForm.setCwFavEnable(form.getCwFavEnable());
    				langCfgForm.setCwFavTitle(form.getCwFavTitle());
    				langCfgForm.setCwFavUrl(form.getCwFavUrl());
    				langCfgForm.setCwEmbedJs(form.getCwEmbedJs());
    				langCfgForm.setCwLwTopic(form.getCwLwTopic());
    				loadData();
    				//编辑过自定义
    				markChanged();
    			}
			});
		}
    }
	
	@Override
	protected void onDataChanged() {
		// Values are keyed by control name, so map2Bean fills the matching langCfgForm properties.
		Map<String, Object> resultMap = new HashMap<>();
		//取出界面上的设置
		frameUtil.collectFormData(contentComposite, resultMap);
		SWTUtil.map2Bean(resultMap, langCfgForm);		
	}

	/*
	 * 保存数据
	 */
	@Override
	public boolean saveOrUpate() {
		// Only copies the controls into langCfgForm and returns false; no request is sent here.
		this.onDataChanged();
		return false;
	}

	/*
	 * 检查数据(界面的效验)
	 */
	@Override
	public String getValidationError() {
		//窗口标题
		String windowTitle = KSUtil.getString(windowTitleText.getText().trim());
		//离线组名称
		String offlineName = KSUtil.getString(offlineNameText.getText().trim());
		//IE嵌入式脚本
		String embedjs = KSUtil.getString(embedJsText.getText().trim());
		// All messages are appended into one string, e.g. an empty title plus a ticked checkbox
		// with an empty URL yields two not-empty messages.
		StringBuffer sb = new StringBuffer();
		if(KSUtil.isEmpty(windowTitle)){
			sb.append(KSValidateDialog.notEmptyMessage(Messages.chat_windowtitle));
		}
		if(KSUtil.isEmpty(offlineName)){
			sb.append(KSValidateDialog.notEmptyMessage(Messages.chat_offlinename));
		}
		//检查IE嵌入式脚本
		if(KSValidateDialog.byteLength(embedjs)>4000){
			sb.append(KSValidateDialog.tooLargeMessage(Messages.chat_embeddedscripting, 4000));
		}
		//收藏夹
		if(favEnableButton.getSelection()){
			String favTitle = favTitleText.getText().trim();
			String favUrl = favUrlText.getText().trim();
			if(KSUtil.isEmpty(favTitle)){
				sb.append(KSValidateDialog.notEmptyMessage(Messages.industrial_web));
			}
			if(KSUtil.isEmpty(favUrl) ){
				sb.append(KSValidateDialog.notEmptyMessage(Messages.chat_collecturl));
			}
		}
		if(sb.length() > 0){
			return sb.toString();
		}
		// Null means the tab passed every check.
		return null;
	}
	
}
