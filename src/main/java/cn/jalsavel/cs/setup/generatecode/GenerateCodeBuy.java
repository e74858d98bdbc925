/*
 * Shows a purchase prompt dialog with a message, a buy label and buy and cancel buttons. The
 * protected constructor keeps the controller and leaves all texts null, so default messages apply
 * and the prompt is built from the controller's maximum style and style count. The public
 * constructor takes custom texts, and any null among them still falls back to a default. A prompt
 * of "card" drops the image banner. saveOrUpate opens the buy preview only when no custom buy
 * label was given.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.cs.controller.setup.GenerateCodeCtrl;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 生成代码购买提示框
 */
public class GenerateCodeBuy extends LeaveWordDialog{

	/**
	 * 控制器
	 */
	private GenerateCodeCtrl ctrl;
	
	/**
	 * The four texts below are null unless given to the public constructor; each null is replaced
	 * by a default message where it is used.
	 */
	private String title;
	private String prompt;
	private String buyLabel;
	private String buttonText;
	
	/**
	 * 构造方法
	 * @param parent
	 */
	protected GenerateCodeBuy(Shell parent,GenerateCodeCtrl ctrl){
		super(parent);
		this.ctrl = ctrl;
	}
	
	
	/**
	 * 构造方法
	 * @param parent
	 */
	public GenerateCodeBuy(Shell parent,String title,String prompt,String buyLabel,String buttonText){
		super(parent);
		this.title = title;
		this.prompt = prompt;
		this.buyLabel = buyLabel;
		this.buttonText = buttonText;
	}

	@Override
	public void createContent(Composite parent) {
		//设置紧凑型标题
		setCompactTitle(title == null ? Messages.base_buy : title);
		
		// The "card" prompt hides the whole banner, including the prompt line.
		if(!"card".equals(prompt)){
			Composite imagePanel = new Composite(parent, SWT.NONE);
			Image image = swtResources.getImage(R.code_title2);
			GridData imagePanelGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			// The banner's height follows the background image's height, so the full image shows.
			imagePanelGridData.heightHint = image.getBounds().height;
			imagePanelGridData.horizontalSpan = 2;
			imagePanel.setLayoutData(imagePanelGridData);
			imagePanel.setBackgroundImage(image);
			imagePanel.setBackgroundMode(SWT.INHERIT_FORCE);
			GridLayout imagePanelLayout = new GridLayout(1, false);
			imagePanelLayout.marginLeft = 15;
			imagePanelLayout.marginRight = 10;
			imagePanel.setLayout(imagePanelLayout);
			
			// When prompt is null, the text comes from code_editetitle filled with the
			// controller's maximum style and style count; otherwise the given text is shown
			// unchanged.
			String promptContent = prompt == null ? 
				KSUtil.getPromptingString(Messages.code_editetitle, KSUtil.getString(ctrl.getMaxStyle()), KSUtil.getString(ctrl.getStyleCount()))
				: prompt;
			
			//提示信息
			projectGuiUtil.createCLabel(
				imagePanel,Messages.base_prompt+"："+promptContent,R.base_promptGif
			).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		
		CLabel cLabel = projectGuiUtil.createCLabel(parent,SWT.NONE, buyLabel == null ? Messages.code_buy : buyLabel);
		cLabel.setFont(swtResources.getFont(FontResources.f11,SWT.NONE));
		GridData contentGridData = new GridData(SWT.FILL,SWT.CENTER,false,true);
		contentGridData.horizontalIndent = 20;
		cLabel.setLayoutData(contentGridData);

		//创建按钮栏
		createButtonBarWith(parent,buttonText == null ? Messages.base_buy : buttonText,Messages.base_cancel);
		okButton.setForeground(swtResources.getColor(R.color_blue00));
	}
		
	@Override
	public void initShellLayout(Shell shell) {	
		//设置标题
		shell.setText(title == null ? Messages.base_buy : title);	
		// Fixed 420x160 window.
		shell.setSize(420,160);
	}	
	
	/**
	 * 保存数据或修改数据
	 * @return boolean
	 */
	@Override
	public boolean saveOrUpate() {
		// Opens the GC_BUY preview only for the default-label dialog; a custom-label dialog just
		// returns true.
		if(buyLabel == null){
			//保存访客操作行为
			MainCtrl.getInstance().openPreview(PreviewKeys.GC_BUY.name(),this.getFrameShell());
		}
		return true;
	}
}
