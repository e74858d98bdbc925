/*
 * Builds and runs a popup for the chat window's ad images: a right-side ad that is either an image
 * with a link or custom HTML, a smaller lower-right image ad, and a business logo. fillContent
 * lays out the fields on contentComposite and ends with refreshTitleAndLoad, which sets the
 * navigation path and calls initData. initData fetches the per-language ad forms, stores each on
 * languageCombo under its language code and drops languages without one, then reset shows the
 * selected language. Switching language first writes the fields back into the previous form, and
 * saveOrUpate sends all stored forms in one update.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.constant.GcConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2ChatWinAdSetForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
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

public class GenerateCodeadImageset extends GenerateCodePopup implements SetData {

	/**当前显示的表单*/
	private Gc2ChatWinAdSetForm	currentForm;
	/**内容面板*/
	private Composite contentComposite;
	/**
	 * reset sets its content from getRightAd1Custom after fillControls, and checks for null in
	 * case it runs before createRightAd1Section has built the editor.
	 */
	private HtmlEditor htmlEditor;

	public GenerateCodeadImageset(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	public void initShellLayout(Shell shell){
		shell.setText(Messages.code_addimageset);
		shell.setSize(720, 600);
		languageSelectable = true;
	}

	@Override
	public void fillContent(Composite parent){
		//标题
		setCompactTitle(Messages.code_addimageset);
		//标题栏
		createTitleBar(parent);
		//获取代码提示栏
		createPromptBar(parent, Messages.code_addilogo, PreviewKeys.GC_WINDOW_IMAGESET.toString());
		//滚动面板
		Composite scrolledParent = new Composite(parent, SWT.NONE);
		scrolledParent.setLayout(new FillLayout());
		scrolledParent.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Only vertical scrolling is requested, so content taller than the fixed popup height
		// scrolls up and down.
		KSScrollComposite scrollComposite = new KSScrollComposite(scrolledParent, SWT.NONE, SWT.V_SCROLL);
		Composite containerComposite = scrollComposite.getContent();
		containerComposite.setLayout(frameUtil.createGridLayout(1));
		
		//内容面板
		contentComposite = new Composite(containerComposite, SWT.NONE);
		contentComposite.setBackground(swtResources.getColor(R.color_white));
		// INHERIT_FORCE makes every child widget take the white background.
		contentComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		contentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		gridLayout.marginLeft = 25;
		gridLayout.marginTop = 10;
		contentComposite.setLayout(gridLayout);
		
		//偏右广告区域
		createSectionHeader(contentComposite, Messages.code_offsidead);
		createRightAd1Section(contentComposite);
		
		//偏右下广告区域
		createSectionHeader(contentComposite, Messages.code_offsidesmall);
		Text[] imgUrlText = createAdUrlFields(contentComposite, Messages.code_offsidesmalladdress, Messages.code_offsidesmallurl, "150*135");
		// Index 0 is the image address field and index 1 the link field; the 150*135 string is
		// only shown to the user as the suggested image size.
		imgUrlText[0].setData("name", "rightAd2Url");
		imgUrlText[1].setData("name", "rightAd2Link");
		KSValidateUtil.createUrl(imgUrlText[0], Messages.code_offsidesmalladdress, true);
		KSValidateUtil.createUrl(imgUrlText[1], Messages.code_offsidesmallurl, true);
		
		//商家标识区域
		CLabel descLabel = createLogoSection(contentComposite, Messages.code_businesslogo, IncrementServices.AF_PC_ENTLOGO);
		Text[] logoUrlText = createAdUrlFields(contentComposite, Messages.code_logoaddress, Messages.code_logourl, "130*40");
		logoUrlText[0].setData("name", "logoUrl");
		logoUrlText[1].setData("name", "logoLink");
		KSValidateUtil.createUrl(logoUrlText[0], Messages.code_logoaddress, true);
		KSValidateUtil.createUrl(logoUrlText[1], Messages.code_logourl, true);
		//如果没有"企业标识"权限，则禁止编辑
		if(descLabel==null){
			logoUrlText[0].setEnabled(false);
			logoUrlText[1].setEnabled(false);
		}
		
		// Must come after all controls exist, since it leads to initData and reset, which fill the
		// controls built above.
		refreshTitleAndLoad();
	}
	
	/**
	 * 创建"商家标识"区域
	 * @param parent 父容器
	 * @param title 标题
	 * @param incrementService 对应的增值服务
	 * @return 已开通时的标识图片标签，未开通时为null
	 */
	protected CLabel createLogoSection(final Composite parent, String title, final IncrementServices incrementService) {
		Composite topLeftComposite = new Composite(parent, SWT.NONE);
		topLeftComposite.setLayout(frameUtil.createGridLayout(2));
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		topLeftComposite.setLayoutData(data);
		Label titleLabel = projectGuiUtil.createLabel(topLeftComposite, SWT.NONE, title);
		titleLabel.setFont(swtResources.getBoldFont(FontResources.f11));
		
		final Composite logoComposite = new Composite(topLeftComposite, SWT.NONE);
		GridLayout gridLayout = frameUtil.createGridLayout(2);
		gridLayout.horizontalSpacing = 5;
		gridLayout.marginLeft = 5;
		logoComposite.setLayout(gridLayout);
		// Stretches horizontally, sits at the bottom of its cell and takes spare space in both
		// directions.
		logoComposite.setLayoutData(new GridData(SWT.FILL, GridData.END, true, true));
		
		final String serviceName = incrementService.name();
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		final boolean needBuy = KSUtil.isNotEmpty(serviceName) && !localMemoryService.isVisitorBlocked(serviceName);

		
		CLabel logoLabel = null;
		if(needBuy){
			Label titleLabel2 = projectGuiUtil.createLabel(logoComposite, SWT.NONE, Messages.base_thisbuy);
			titleLabel2.setForeground(swtResources.getColor(R.color_red));
			
			CLabel buyLabel = projectGuiUtil.createCLabelLink(logoComposite, SWT.NONE, Messages.base_buy, null);
			buyLabel.addMouseListener(new MouseClickListener() {
				@Override
				public void mouseClick(MouseEvent e) {
					if(needBuy){
						MainCtrl.getInstance().openBusinessLink(logoComposite, serviceName);
					}
				}
			});			
		}else{
			logoLabel = projectGuiUtil.createCLabel(logoComposite);
			logoLabel.setImage(swtResources.getImage(R.code_photoplace));
		}
		
		return logoLabel;
	}

	/**创建偏右广告区域*/
	private void createRightAd1Section(Composite parent) {
		// Both radio buttons carry the name rightAd1Type and differ only in value, 1 for the image
		// ad and 0 for custom content, so the pair holds one choice; the image fields sit under
		// the first button and the HTML editor under the second.
		Composite myComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		gridLayout.marginLeft = 15;
		gridLayout.marginTop = 5;
		myComposite.setLayout(gridLayout);
		myComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		//广告图片
		Button btn1 = projectGuiUtil.createButton(myComposite, SWT.RADIO, Messages.code_offsidimage, null);
		btn1.setData("name", "rightAd1Type");
		btn1.setData("value", 1);
		
		Text[] imgUrlText = createAdUrlFields(myComposite, Messages.code_cathetadvert, Messages.code_catheturl, "150*290");
		imgUrlText[0].setData("name", "rightAd1Url");
		imgUrlText[1].setData("name", "rightAd1Link");
		KSValidateUtil.createUrl(imgUrlText[0], Messages.code_cathetadvert, true);
		KSValidateUtil.createUrl(imgUrlText[1], Messages.code_catheturl, true);
		
		//自定义内容
		Button btn2 = projectGuiUtil.createButton(myComposite, SWT.RADIO, Messages.code_customcontent, null);
		btn2.setData("name", "rightAd1Type");
		btn2.setData("value", 0);
		
		Composite htmlEditComposite = new Composite(myComposite, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginLeft = 15;
		htmlEditComposite.setLayout(layout);
		GridData layoutData = new GridData();
		// The editor area gets a fixed 520 by 180 size hint rather than filling its parent.
		layoutData.widthHint = 520;
		layoutData.heightHint = 180;
		htmlEditComposite.setLayoutData(layoutData);
		
		htmlEditor = new HtmlEditor(htmlEditComposite);
		Control htmlEditorControl = htmlEditor.getControl();
		// Tagged rightAd1Custom, the same property reset loads through getRightAd1Custom, and the
		// validation rule caps it at 4000 bytes.
		htmlEditorControl.setData("name", "rightAd1Custom");
		KSValidateUtil.create(htmlEditorControl, Messages.code_customcontent, true).maxBytes(4000);
	}
	
	/**创建广告图片网址和广告链接的一行字段
	 * @param parent 父容器
	 * @param addressLabel 地址名称
	 * @param urlLabel 链接名称
	 * @param imgSize 图片大小
	 * @return 地址输入框和链接输入框
	 */
	private Text[] createAdUrlFields(Composite parent, String addressLabel, String urlLabel, String imgSize) {
		// Three columns put label, 320-wide address field and size hint in the first row; the link
		// row has only a label and a field, so its third cell stays empty. For imgSize 150*290 the
		// hint is the code_adviseimgsize message filled with that string.
		Composite imgUrlComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginLeft = 20;
		imgUrlComposite.setLayout(gridLayout);
		imgUrlComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		projectGuiUtil.createRightLabel(imgUrlComposite, addressLabel+"：");
		GridData gridData2 = new GridData();
		gridData2.widthHint = 320;
		Text text1 = projectGuiUtil.createText(imgUrlComposite, SWT.BORDER, 100, null);
		text1.setLayoutData(gridData2);
		projectGuiUtil.createLabel(imgUrlComposite, SWT.NONE, KSUtil.getPromptingString(Messages.code_adviseimgsize, imgSize));

		projectGuiUtil.createRightLabel(imgUrlComposite, urlLabel+"：");
		GridData gridData3 = new GridData();
		gridData3.widthHint = 320;
		Text text2 = projectGuiUtil.createText(imgUrlComposite, SWT.BORDER, 500, null);
		text2.setLayoutData(gridData3);
		
		return new Text[]{text1,text2};
	}
	
	
	@Override
	public void initData(){
		// Both the selected code item and its Gc2BasicCfgForm must exist, otherwise an error
		// dialog appears and no query is sent; the ad data itself comes from queryChatWinAds,
		// whose callback does the rest.
		try{
			Composite selCodeItem = getCodeShell().getSelectedCodeItem();
			if(selCodeItem==null){
				KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata, true);
				return;
			}
			Gc2BasicCfgForm basicCfgForm = (Gc2BasicCfgForm)selCodeItem.getData("value");
			if(basicCfgForm==null){
				KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata, true);
				return;
			}
			getCodeCtrl().queryChatWinAds(new KsCommCommandImpl(this) {
				@Override
				public void execute(Object entity) {
					@SuppressWarnings("unchecked")
					List<Gc2ChatWinAdSetForm> forms = (List<Gc2ChatWinAdSetForm>)entity;
					if(forms==null){
						KSPromptDialog.showErrorDefaultTitle(GenerateCodeadImageset.this.getFrameShell(), Messages.err_gc_noinitdata, true);
						return;
					}
					// Links each combo language to the form with the same language type and
					// removes languages that have none; if forms is empty, every item that has a
					// language code is removed.
					for (int i = 0; i < languageCombo.getItemCount(); i++){
						String languageCode = (String)languageCombo.getData(i+"");
						if(languageCode==null){
							continue;
						}
						boolean exists = false;
						for (Gc2ChatWinAdSetForm form : forms) {
							if(languageCode.equals(form.getLanguageType())){
								exists = true;
								languageCombo.setData(languageCode, form);
								break;
							}
						}
						if(!exists){
							// For items A, B, C where B has no form, B is removed at i = 1 and the
							// decrement makes the next pass look at index 1 again, which now holds
							// C.
							SWTUtil.removeComboItem(languageCombo, i);
							//移除后在同一位置继续检查
							i--;
						}
					}
					// The hasInit flag keeps the selection listener from being added twice when
					// initData runs again, which reset does when the selected language has no
					// form.
					if(languageCombo.getData("hasInit")==null){
						languageCombo.addSelectionListener(new SelectionAdapter(){
							@Override
							public void widgetSelected(SelectionEvent e){
								GenerateCodeadImageset.this.reset();
							}
						});
						languageCombo.setData("hasInit", true);
					}
					// Shows the selected language's form right away instead of waiting for a
					// selection change.
					GenerateCodeadImageset.this.reset();
				}
			});
		} catch (Exception e) {
			PrintInfoUtil.print("底部广告设置初始化数据", e);
			KSPromptDialog.showExceptionDefault(getFrameShell(), e);
		}
	}
	
	@Override
	public void reset(){
		String languageCode = (String)languageCombo.getData(languageCombo.getSelectionIndex()+"");
		if(languageCode==null){
			return;
		}
		Gc2ChatWinAdSetForm bean = (Gc2ChatWinAdSetForm)languageCombo.getData(languageCode);
		if(bean==null){
			initData();
			return;
		}
		if(bean!=null&&currentForm==bean){
			return;
		}
		//保存当前的语言数据
		if(currentForm!=null && bean!=currentForm){
			this.saveCurrentForm();
		}
		
		//显示数据
		frameUtil.fillControls(contentComposite, KSUtil.setBean2Map(bean));
		if(htmlEditor!=null){
			htmlEditor.setContent(bean.getRightAd1Custom());
		}
		currentForm = bean;
	}
	
	@Override
	public boolean saveOrUpate(){
		// Writes the shown fields into currentForm first so the latest edits are included, then
		// gathers each language's form in combo order.
		this.saveCurrentForm();
		//获取语言版本
		List<Gc2ChatWinAdSetForm> forms = new ArrayList<Gc2ChatWinAdSetForm>();
		for (int i = 0; i < languageCombo.getItemCount(); i++){
			String languageCode = (String)languageCombo.getData(i+"");
			if(languageCode==null){
				continue;
			}
			Gc2ChatWinAdSetForm bean = (Gc2ChatWinAdSetForm)languageCombo.getData(languageCode);
			if(bean!=null){
				forms.add(bean);
			}
		}
		// updateChatWinAds is called with the ADpic action only when at least one form exists, and
		// the popup closes in that call's callback; the method returns true either way.
		if(forms.size()>0){
			getCodeCtrl().updateChatWinAds(GcConstant.ChatADAction.ADpic, forms, this, new KsCommCommandImpl(this) {
				@Override
				public void execute(Object entity) {
					GenerateCodeadImageset.this.close();
				}
			});	
		}
		return true;
	}
	
	private void saveCurrentForm() {
		//保存当前的语言数据
		HashMap<String,Object> map = new HashMap<String, Object>();
		frameUtil.collectFormData(this.contentComposite, map);
		SWTUtil.map2Bean(map, this.currentForm);
	}
	
	@Override
	public String getValidationError() {
		return null;
	}

	public void refreshTitleAndLoad(){
		// Sets the navigation path to code name, chat window and this page when a code item with a
		// form is selected, then calls initData even when none is, leaving the error dialog to
		// initData.
		Composite selCodeItem = getCodeShell().getSelectedCodeItem();
		if(selCodeItem!=null){
			Gc2BasicCfgForm basicCfgForm = (Gc2BasicCfgForm)selCodeItem.getData("value");
			if(basicCfgForm!=null){
				updateNavigation(new String[]{basicCfgForm.getCodeName(),Messages.bar_chatwindow,Messages.code_addimageset});
			}
		}
		initData();
	} 

}
