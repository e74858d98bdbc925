/*
 * Builds a non-resizable feedback dialog with a title strip, a grid of nine clickable category
 * tiles and a text area prefilled with a tip. Each tile stores its type number 1–9 under KS.VALUE.
 * selectItem tracks the chosen tile by swapping background images, and the first tile is selected
 * when the body is built. On submit, saveOrUpate checks the selection and text, fills an
 * OcCsFeedbackForm and passes it to mainCtrl.saveFeedback. The callback hides the window and shows
 * a thank-you prompt.
 */
package cn.jalsavel.main.status;

import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcCsFeedbackForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 客户端问题反馈
 */
public class FeedbackShell extends KSFrame2015 {
	private MainCtrl mainCtrl;
	private Composite selectedItem;
	private StyledText issueText;
	/**
	 * Trimmed prefilled tip text; submitted content equal to it is rejected like empty input.
	 */
	private String originalIssue; //反馈意见=source：原始显示语句，不允许保存原始语句

	public FeedbackShell(Composite parent, MainCtrl mainCtrl) {
		super(parent.getShell(), SWT.NONE);
		this.mainCtrl = mainCtrl;
		resizable = false;
		maxButtonVisible = false;
		titleCentered = true;
		initWindow(Messages.feedback);
	}
	
	@Override
	public void createBody(Composite parent) {
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 30;
		bodyCanvas.setLayoutData(gd);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		parent.setBackground(swtResources.getColor(R.color_bluef1));
		// Forces child controls to inherit the light background.
		parent.setBackgroundMode(SWT.INHERIT_FORCE);
		//标题
		Composite titleComp = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 38;
		titleComp.setLayoutData(gridData);
		titleComp.setBackgroundImage(swtResources.getImage(R.code_title2));
		titleComp.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout titlelay = new GridLayout(3, false);
		titlelay.marginLeft = 8 ; 
		titlelay.marginRight = 10 ;
		titleComp.setLayout(titlelay);
		CLabel l = projectGuiUtil.createCLabel(titleComp, Messages.base_prompt+"："+ Messages.feedback_title,R.base_promptGif);
		GridData gdx = new GridData(GridData.FILL, GridData.CENTER, false, true);
		l.setLayoutData(gdx);
		//反馈途径
		Composite contentComp = new Composite(parent, SWT.NONE);
		GridData gd2 = new GridData(SWT.FILL, SWT.FILL,true,true);
		contentComp.setLayoutData(gd2);
		// Three columns, so the nine tiles fall into three rows of three.
		GridLayout layout2 = new GridLayout(3,false);
		layout2.marginLeft = 90 ;
		layout2.marginRight = 85 ;
		layout2.horizontalSpacing = 40;
		contentComp.setLayout(layout2);
		contentComp.setData(new GridData(SWT.FILL, SWT.FILL,true,true));
		//实现 列表
		Composite item = createFeedbackItem(contentComp, Messages.feedback_onlinecs,R.feedback_onlice,1);
		// Preselecting the first tile means a category is chosen even if the user never clicks
		// one.
		this.selectItem(item);
		createFeedbackItem(contentComp, Messages.base_desc_freecall,R.feedback_freecall,2);
		createFeedbackItem(contentComp, Messages.feedback_notefsend,R.feedback_notefsend,3);
		createFeedbackItem(contentComp, Messages.spiteclick,R.feedback_click,4);
		createFeedbackItem(contentComp, Messages.main_data,R.feedback_semresult,5);
		
		createFeedbackItem(contentComp, Messages.main_market,R.feedback_agnose,6);
		createFeedbackItem(contentComp, Messages.main_crm,R.feedback_crm,7);
		createFeedbackItem(contentComp, Messages.tradingarea,R.feedback_garea,8);
		createFeedbackItem(contentComp, Messages.feedback_otherissues,R.feedback_other,9);
		//问题描述
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout xlayout = new GridLayout(1,false);
		xlayout.marginLeft = 25;
		xlayout.marginRight = 25;
		xlayout.marginBottom = 10;
		composite.setLayout(xlayout);
		gd2 = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gd2);
		projectGuiUtil.createLabel(composite, SWT.NONE,Messages.feedback_issue+"：").setFont(swtResources.getBoldFont(FontResources.f10));
		
		gd2 = new GridData(GridData.FILL_HORIZONTAL);
		gd2.heightHint = 120;
		issueText = projectGuiUtil.createStyledText(composite, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP);
		issueText.setLayoutData(gd2);
		issueText.setBackground(swtResources.getColor(R.color_white));
		issueText.setLineSpacing(3);
		issueText.setMargins(2, 2, 2, 2);
		issueText.setForeground(swtResources.getColor(R.color_gray72));
		issueText.setText(Messages.feedback_issue_tip);
		// Captured right after the tip is set so saveOrUpate can detect unchanged text.
		originalIssue = issueText.getText().trim();
		issueText.addFocusListener(SWTUtil.getTipFocusListener(originalIssue));
		//提交按钮
        addDefaultButtons(parent);
	}
	
	/**
	 * 添加一项数据
	 */
	public Composite createFeedbackItem(Composite parent,String title,String key,int type){
		Composite platform = new Composite(parent,SWT.NONE);
		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginTop = 20;
		layout.marginBottom = 15;
		platform.setLayout(layout);
		GridData gridData = new GridData(GridData.FILL, GridData.CENTER,false,true);
		Image image = swtResources.getImage(R.feedback_back);
		Rectangle rect = image.getBounds();
		gridData.widthHint = rect.width;
		gridData.heightHint = rect.height;
		platform.setBackgroundImage(image);
		platform.setLayoutData(gridData);
		platform.setData(KS.VALUE, type);
		Label label = projectGuiUtil.createLabel(platform, SWT.NONE);
		// The icon is loaded only for a non-empty key; otherwise the label stays blank but still
		// takes its grid cell.
		if (KSUtil.isNotEmpty(key)) {
			image = swtResources.getImage(key);
			if(image==null) image = swtResources.getImage(key);
			label.setImage(image);
		}
		gridData = new GridData(GridData.CENTER, GridData.CENTER, true, true);
		label.setLayoutData(gridData);
		
		CLabel lb = projectGuiUtil.createCLabel(platform, SWT.CENTER, title);
		gridData = new GridData(GridData.FILL, GridData.CENTER, false, true);
		lb.setLayoutData(gridData);
		lb.setForeground(swtResources.getColor(R.color_black03));
		
		//处理点击事件
		MouseClickListener clickListener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				selectItem(platform);
			}
		};
		platform.addMouseListener(clickListener);
		label.addMouseListener(clickListener);
		lb.addMouseListener(clickListener);
		return platform;
	}
	
	/**
	 * Ignores null and the already-selected tile. Otherwise it restores the previous tile's normal
	 * background, unless that tile was disposed, then marks and focuses the new one.
	 */
	private void selectItem(Composite item){
		if(item==null || item.equals(selectedItem)){
			return;
		}
		Image bgImage;
		if(selectedItem!=null && !selectedItem.isDisposed()){
			//恢复原始背景
			bgImage = swtResources.getImage(R.feedback_back);
			selectedItem.setBackgroundImage(bgImage);
		}
		this.selectedItem = item;
		if(selectedItem!=null){
			bgImage = swtResources.getImage(R.feedback_backsel);
			item.setBackgroundImage(bgImage);
			item.setFocus();
		}
	}
	
	@Override
	public boolean saveOrUpate(){
		String content = issueText.getText().trim();
		// No selection, blank text or the untouched tip all produce the same "cannot be empty"
		// error and stop the save.
		if(selectedItem==null || KSUtil.isEmpty(content) || content.equals(originalIssue)){
			KSPromptDialog.showErrorShort(getShell(),KSUtil.getPromptingString(Messages.base_noempty2, Messages.feedback_issue));
			return true;
		}
		// The 2000 limit is checked on byte length from KSValidateDialog, not character count.
		if(KSValidateDialog.byteLength(content)>2000){
			KSPromptDialog.showErrorShort(this.getShell(),KSValidateDialog.tooLargeMessage( Messages.feedback_issue, 2000));
			return true;
		}
		OcCsFeedbackForm formBean = new OcCsFeedbackForm();
		// Feed type is the 1–9 number stored on the selected tile.
		formBean.setFeedType(KSUtil.getInteger(selectedItem.getData(KS.VALUE)));
		formBean.setFeedContent(KSUtil.getString(content));
		formBean.setCsVersion("7.09.46");
		// The progress indicator is shown before the save request is handed to mainCtrl.
		this.setProgressVisible(true);
		mainCtrl.saveFeedback(formBean,new KsCommCommandImpl(this) {
			@Override
			public void execute(Object result) {
				// The owner is hidden only if not yet disposed; the thank-you prompt is shown on
				// it either way.
				if(!getOwner().isDisposed())
					getOwner().setVisible(false);
				KSPromptDialog.showPrompt(getOwner(), Messages.feedback_thankidea, true);
			}
		});
		return true;
	}	
	
}
