/*
 * Dialog that shows two read-only contact rows and a machine code made by MD5.MD5Encode of
 * SystemProcess.getCpuidAndMacs, with a button that copies the code to the clipboard.
 * createInnerContent builds a banner, then a three-column grid filled by createInfoRow and
 * createInfoText, then a button bar from createButtonBarWith.
 */
package cn.jalsavel.cs.view;

import cn.jalsavel.comm.MD5;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SystemProcess;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 机器码
 * 
 * */
public class KSMachineCode extends KSFrameDialog{
	
	private Text machineCodeText;
	private KSArrowBtn copyButton;
	
	public KSMachineCode(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * 初始化shell布局
	 * */
	@Override
	public void initShellLayout(Shell shell) {
		// Fixed window size of 450 by 220 pixels.
		shell.setSize(450, 220);
		shell.setText(Messages.base_ksprompt);
	}
	
	
	@Override
	public void  createInnerContent(Composite parent){
		setCompactTitle(Messages.base_ksprompt);
		// Replaces the parent's layout with a single column so the banner, content and button bar
		// stack vertically.
		parent.setLayout(frameUtil.createGridLayout(1));
		parent.setBackground(swtResources.getColor(R.color_white));
		parent.setBackgroundMode(SWT.INHERIT_FORCE);
		
		Composite compositePrint = new Composite(parent, SWT.NONE);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.heightHint = 38;
		layoutData.horizontalSpan = 2;
		compositePrint.setLayoutData(layoutData);
		compositePrint.setBackgroundImage(swtResources.getImage(R.code_title2));
		compositePrint.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginLeft = 8;
		gridLayout.marginRight = 10;
		compositePrint.setLayout(gridLayout);
		CLabel promptLabel = projectGuiUtil.createCLabel(compositePrint, Messages.base_prompt + "：" + Messages.code_error, R.base_promptGif);
		promptLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));

		//内容
		Composite textComposite = new Composite(parent, SWT.NONE);
		textComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Three columns: each contact row is a caption plus a field spanning two cells, and the
		// machine-code row is caption, field and copy button.
		GridLayout textLayout = new GridLayout(3, false); 
		textLayout.marginTop = 15;
		textLayout.marginLeft = 35;
		textLayout.marginRight = 15;
		textLayout.verticalSpacing = 10;
		textLayout.marginBottom = 10;
		textComposite.setLayout(textLayout);
		
		// Spanning two columns makes caption plus field fill a three-column row; widthHint 260
		// fixes the field width.
		GridData textGd = new GridData(GridData.FILL_HORIZONTAL);
		textGd.horizontalSpan = 2;
		textGd.widthHint = 260;
		
		// Each info row gets its own layout data.
		createInfoRow(textComposite,Messages.code_qq ,"123456789",textGd);
		GridData phoneGd = new GridData(GridData.FILL_HORIZONTAL);
		phoneGd.horizontalSpan = 2;
		phoneGd.widthHint = 260;
		createInfoRow(textComposite,Messages.code_phone ,"000-0000000",phoneGd);
		//机器码
		GridData txtGd = new GridData(GridData.FILL_HORIZONTAL);
		// Plain GridData with a span of one leaves the third column for the copy button created
		// next.
		machineCodeText = createInfoText(textComposite, Messages.code_computer,txtGd);
		// Computed again each time the dialog is built, then passed through KSUtil.getString.
		machineCodeText.setText(KSUtil.getString(MD5.MD5Encode(SystemProcess.getCpuidAndMacs()))); 
		//按钮
		copyButton = new KSArrowBtn(textComposite, SWT.NONE);
		copyButton.setLabel(Messages.code_copy);
		copyButton.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// selectAll before copy puts the whole code on the clipboard whatever was selected
				// before; a prompt then confirms the copy.
				machineCodeText.selectAll();
				machineCodeText.copy();
				KSPromptDialog.showPromptDefault(getShell(),Messages.code_copysucc);
			}
		});
		
		createButtonBarWith(parent, null, null);
	}

	/**
	 * With a null gridData, a default is built that is vertically centered and 72 by 22 pixels;
	 * supplied data is used as given.
	 */
	public CLabel createInfoLabel(Composite parent,String text,GridData gridData){
		if(gridData==null){
			gridData = new GridData();
			gridData.verticalAlignment = SWT.CENTER;
			gridData.widthHint = 72;
			gridData.heightHint = 22;
		}
		final CLabel contactLabel = projectGuiUtil.createCLabel(parent, SWT.CENTER);
		contactLabel.setText(text);
		contactLabel.setLayoutData(gridData);
		return contactLabel;
	}
	
	/**
	 * Adds a caption label and a bordered, editable Text in two consecutive grid cells and returns
	 * the Text.
	 */
	private Text createInfoText(Composite parent,String label,GridData gridData){
		projectGuiUtil.createLabel(parent, SWT.NONE,label+"：");
		Text contactText = projectGuiUtil.createText(parent,SWT.BORDER);
		contactText.setLayoutData(gridData);
		return contactText;
	}
	
	private void createInfoRow(Composite buttonComposite, String key, String value,GridData gridData) {
		projectGuiUtil.createLabel(buttonComposite, SWT.NONE,key+"："); 
		// READ_ONLY lets the contact value be selected and copied but not edited.
		Text contactText = projectGuiUtil.createText(buttonComposite,SWT.READ_ONLY);
		contactText.setLayoutData(gridData);
		contactText.setText(value);
	}
	
}
