/*
 * Shows the chat window settings page as a scrollable list of rows, each with an icon, a bold
 * title, a detail line and an entry button. A row tied to a service that still has to be bought
 * shows a red notice and a buy button that opens the business link; otherwise the button calls
 * openSetting with the row title. openSetting matches that title against the message strings to
 * open the matching popup, keeping one popup of each kind in the fields and building a new one
 * when it is missing or disposed.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.setup.GenerateCodeCtrl;
import cn.jalsavel.cs.setup.AntiClientSet2015;
import cn.jalsavel.cs.setup.chatwindow.ChatWindowPc2015;
import cn.jalsavel.cs.ui.PublicShell;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class GenerateCodechatWindow extends PublicShell {
	/**广告图片设置*/
	private GenerateCodeadImageset adImageSet;
	/**底部广告标语*/
	private GenerateCodesloganSet sloganSet;
	/**底部广告设置*/
	private GenerateCodeBottomSet bottomSet;
	/**聊天窗口皮肤样式*/
	private GenerateCodeWindowSkin windowSkin;
	/**自定义网址*/
	private GenerateCodeCustomUrl customUrl;

	public GenerateCodechatWindow(Composite parentComuNavigation) {
		super(parentComuNavigation);
	}
	
	@Override
	public void buildLayout(Composite parent) {
		
		KSScrollComposite scrollComposite = new KSScrollComposite(parent);
		Composite composite = scrollComposite.getContent();
		
		composite.setLayout(frameUtil.createGridLayout(1));
		composite.setBackground(swtResources.getColor(R.color_white));
		
		createSimpleRow(composite, R.code_addimageset, Messages.code_addimageset, Messages.code_addimagesetti);
		if(LocalSourceCtrl.getInstance().getMemoryService().isVisitorBlocked(IncrementServices.AF_PC_CHATWINAD.name()) || IncrementServices.AF_PC_CHATWINAD.getIsSell()){
			createSettingRow(composite, R.code_sloganset, Messages.code_sloganset, Messages.code_slogansetti,IncrementServices.AF_PC_CHATWINAD.getIsSell()?IncrementServices.AF_PC_CHATWINAD.name():null);
		}
		createSettingRow(composite, R.code_bottomadvadver, Messages.code_bottomadvadvert, Messages.code_bottomadvadvertti,IncrementServices.AF_PC_BOTTOMAD.getIsSell()?IncrementServices.AF_PC_BOTTOMAD.name():null);
		createSimpleRow(composite, R.code_windowskin, Messages.code_windowskin, Messages.code_windowskinti);
		createSettingRow(composite, R.code_customurl, Messages.code_customurl, Messages.code_customurlti,IncrementServices.AF_OC_DIAURL.name());
		createSimpleRow(composite, R.code_windowcustom, Messages.code_windowcustom, Messages.code_windowcustomti);
		
	}

	/**创建独立行
	 * @param parent 父容器
	 * @param titleImg 标题图片
	 * @param title 标题
	 * @param detail 描述
	 */
	private void createSimpleRow(Composite parent, String titleImg,String title, String detail) {
		// A null incrementId makes needBuy false, so the row always gets the enter-setup button.
		createSettingRow(parent, titleImg, title, detail, null);
	}

	/**创建独立行
	 * @param parent 父容器
	 * @param titleImg 标题图片
	 * @param title 标题
	 * @param detail 描述
	 * @param incrementId 需购买的增值服务，可为null
	 */
	private void createSettingRow(Composite parent, String titleImg,final String title, String detail, String incrementId) {
		// Uses three columns where the icon and the entry button each span two rows, so the second
		// row has only its middle cell free and the detail label lands there, under the title.
		Composite rowComposite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Every row gets the same 65-pixel height hint.
		gridData.heightHint = 65;
		rowComposite.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginLeft = 30;
		gridLayout.marginRight = 30;
		rowComposite.setLayout(gridLayout);
		rowComposite.setBackgroundImage(swtResources.getImage(R.code_chatwinsetback));
		// INHERIT_FORCE lets the row's background image show behind all its children.
		rowComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		Label rowIcon = projectGuiUtil.createLabel(rowComposite);
		rowIcon.setImage(swtResources.getImage(titleImg));
		GridData gridData2 = new GridData();
		gridData2.verticalSpan = 2;
		rowIcon.setLayoutData(gridData2);
		
		Composite titleComposite = new Composite(rowComposite, SWT.NONE);
		GridLayout gridLayout2 = frameUtil.createGridLayout(2);
		gridLayout2.horizontalSpacing = 5;
		titleComposite.setLayout(gridLayout2);
		titleComposite.setLayoutData(new GridData(SWT.FILL, GridData.END, true, true));
		Label label = projectGuiUtil.createLabel(titleComposite, SWT.NONE, title);
		label.setFont(swtResources.getBoldFont(FontResources.f11));
		
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		// Same rule as the logo section: a non-empty incrementId for which isVisitorBlocked
		// returns false means the service still has to be bought.
		final boolean needBuy = KSUtil.isNotEmpty(incrementId) && !localMemoryService.isVisitorBlocked(incrementId);
		
		if(needBuy){
			Label titleLabel2 = projectGuiUtil.createLabel(titleComposite, SWT.NONE, Messages.base_thisbuy);
			titleLabel2.setForeground(swtResources.getColor(R.color_red));
		}
		
		// The title is passed as the key, so openSetting only reacts if the title equals one of
		// the message strings it checks.
		createEntryButton(rowComposite, title,incrementId,needBuy);
		
		Label rowDetail = projectGuiUtil.createLabel(rowComposite, SWT.NONE, detail);
		rowDetail.setLayoutData(new GridData(SWT.FILL,SWT.TOP,false,true));
		rowDetail.setForeground(swtResources.getColor(R.color_gray72));
	}
	
	/**
	 * needBuy is fixed when the row is built and picks both the label and the click action: the
	 * business link for link, or openSetting for key. holder is the control passed to
	 * openBusinessLink.
	 */
	protected KSArrowBtn createEntryButton(final Composite parent,final String key, final String link,final boolean needBuy) {
		final Composite holder = new Composite(parent,SWT.NONE);
		GridData gridData = new GridData(SWT.FILL,GridData.CENTER,false,true);
		gridData.verticalSpan = 2;
		holder.setLayoutData(gridData);
		holder.setLayout(new GridLayout(1, false));
		
		KSArrowBtn btn = new KSArrowBtn(holder, SWT.NONE);
		btn.setLabel(needBuy?Messages.base_buy:Messages.code_enteringsetup);
		btn.initImageWithFrames(R.widget_blueBtn, 5,new Listener() {
			@Override
			public void handleEvent(Event e) {
				if(needBuy){
					MainCtrl.getInstance().openBusinessLink(holder, link);
				}else{
					openSetting(key,parent);
				}
			}
		});
		return btn;
	}

	protected void openSetting(String key,Composite parent) {
		// The controller and code shell are read from the parent shell under GenerateCodeShell's
		// keys and handed to each new popup through setCodeShell and setCodeCtrl.
		GenerateCodeCtrl codeCtrl = (GenerateCodeCtrl)parent.getShell().getData(GenerateCodeShell.CTRL_KEY);
		GenerateCodeShell codeShell = (GenerateCodeShell)parent.getShell().getData(GenerateCodeShell.SHELL_KEY);
		// The branch is chosen by equals on the title; a key matching none of them does nothing.
		if(Messages.code_addimageset.equals(key)){
			// The cached popup is reused until its frame is disposed, then a new one is built on
			// the current shell.
			if(adImageSet==null || adImageSet.isFrameDisposed()){
				adImageSet = (GenerateCodeadImageset)new GenerateCodeadImageset(parent.getShell()).setCodeShell(codeShell).setCodeCtrl(codeCtrl);
			}
			adImageSet.open();	
		}else if(Messages.code_sloganset.equals(key)){
			if(sloganSet==null || sloganSet.isFrameDisposed()){
				sloganSet = (GenerateCodesloganSet)new GenerateCodesloganSet(parent.getShell()).setCodeShell(codeShell).setCodeCtrl(codeCtrl);
			}
			sloganSet.open();	
		}else if(Messages.code_bottomadvadvert.equals(key)){
			if(bottomSet==null || bottomSet.isFrameDisposed()){
				bottomSet = (GenerateCodeBottomSet)new GenerateCodeBottomSet(parent.getShell()).setCodeShell(codeShell).setCodeCtrl(codeCtrl);
			}
			bottomSet.open();	
		}else if(Messages.code_windowskin.equals(key)){
			if(windowSkin==null || windowSkin.isFrameDisposed()){
				windowSkin = (GenerateCodeWindowSkin)new GenerateCodeWindowSkin(parent.getShell()).setCodeShell(codeShell).setCodeCtrl(codeCtrl);
			}
			windowSkin.open();	
		}else if(Messages.code_customurl.equals(key)){
			if(customUrl==null || customUrl.isFrameDisposed()){
				customUrl = (GenerateCodeCustomUrl)new GenerateCodeCustomUrl(parent.getShell()).setCodeShell(codeShell).setCodeCtrl(codeCtrl);
			}
			customUrl.open();	
		}else if(Messages.code_windowcustom.equals(key)){
			// The window custom row opens the ChatWindowPc2015 panel through AntiClientSet2015
			// instead of a cached popup.
			AntiClientSet2015.openPanel(parent.getShell(),ChatWindowPc2015.class);
		}
	}
}
