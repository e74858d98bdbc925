/*
 * Shows an agreement window built from a scrollable body holding the terms paragraph, a start
 * button, an agree checkbox and two clickable links that open the terms pages in a browser.
 * createInnerContent builds every widget and only then calls addListeners, so the fields are set
 * before any listener reads them. Ticking the checkbox moves the start button between states 0 and
 * 3. A click on the start button runs saveOrUpate, which sends the acceptance on a background Job
 * and closes the window on the UI thread once the request ends, whether it worked or not.
 */
package cn.jalsavel.main;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.listener.DialogEscTraverseListener;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.resource.FontResources;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public class KSProtocolDialog extends KSFrameDialog {

	/** 开始使用按钮 */
	private KSArrowBtn startButton;

	/** 同意并遵守 */
	private Button agreeButton;

	/** 会员服务条款标签链接 */
	private Label memberTermsLink;

	/** 法律声明及隐私权政策标签链接 */
	private Label privacyPolicyLink;

	public KSProtocolDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	public void createInnerContent(Composite parent) {
		// These flags are set before any widget is built, so the frame hides its close, maximize
		// and minimize buttons and does not center the title.
		this.showCloseButton = false;
		this.titleCentered = false;
		this.showMaxButton = false;
		this.showMinButton = false;
		
		Image backgroundImage = swtResources.getImage(R.main_protocolLogo);
		Rectangle backgroundImageSize = backgroundImage.getBounds();
		GridData titleBGGridData = new GridData(GridData.FILL_HORIZONTAL);
		// The title bar is as tall as the logo image, so the whole image shows; a logo 120 px tall
		// gives a 120 px title bar.
		titleBGGridData.heightHint = backgroundImageSize.height;
		this.titleBar.setLayoutData(titleBGGridData);
		titleBar.setBackgroundImage(backgroundImage);
		
		// FillLayout lets the single scroll composite take the whole content area.
		parent.setLayout(new FillLayout());
		
		// getContent returns the inner composite that scrolls, and every later widget is added to
		// it rather than to the scroll wrapper.
		Composite scrollComp = new KSScrollComposite(parent, true, SWT.H_SCROLL | SWT.V_SCROLL).getContent();
		scrollComp.setBackground(swtResources.getColor(1));
		// INHERIT_FORCE makes each child paint this background instead of its own.
		scrollComp.setBackgroundMode(SWT.INHERIT_FORCE);
		
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		scrollComp.setLayoutData(gridData);
		
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		gridLayout.marginLeft = 27;
		gridLayout.marginRight = 27;
		gridLayout.marginTop = 40;
		gridLayout.marginBottom = 10;
		scrollComp.setLayout(gridLayout);
		
		StyledText styledTextLabel = projectGuiUtil.createStyledText(scrollComp, "\t\t为保障您的使用权益，请在正式使用本产品前认真阅读《云聊宝会员服务条款》与《法律声明及隐私权政策》，" +
				"并承诺您在使用本产品期间严格遵守法律法规，如使用本产品期间有违规行为，云聊宝有权立即终止服务并追究法律责任。", 5, 1);
		styledTextLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NORMAL));
		styledTextLabel.setForeground(swtResources.getColor(R.color_black));
		// The GridData set by createStyledText is reused here. A widthHint of 380 with no
		// horizontal grab fixes the wrap width, so the paragraph breaks at 380 px instead of
		// stretching with the window.
		gridData = (GridData)styledTextLabel.getLayoutData();
		gridData.grabExcessHorizontalSpace = false;
		gridData.widthHint = 380;
		styledTextLabel.setLineSpacing(3);
		styledTextLabel.setEditable(false);
		
		startButton = new KSArrowBtn(scrollComp, SWT.NONE);
        startButton.setLabel("开始使用");
        startButton.setHitArea(null);
        startButton.setForeground(swtResources.getColor(R.color_black));
        // The listener given here is what runs on a click, so pressing the button starts
        // saveOrUpate.
        startButton.initImageWithFrames(R.main_protocolBtn, 4, new Listener(){
            @Override
            public void handleEvent(Event arg0) {
            	saveOrUpate();
            }
        });
        startButton.setTextColor(R.color_white);
        startButton.setForeground(swtResources.getColor(R.color_white));
        
        gridData = (GridData)startButton.getLayoutData();
        gridData.grabExcessVerticalSpace = false;
        gridData.verticalIndent = 40;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.CENTER;
        // The button starts in state 3, the same state addListeners restores when the checkbox is
        // cleared.
        startButton.setState(3);
        startButton.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
        
        
        // The footer row holds the checkbox and both links and is centered under the button.
        Composite footerComp = new Composite(scrollComp, SWT.NORMAL);
        gridLayout = frameUtil.createGridLayout(5);
        gridLayout.marginTop = 10;
        footerComp.setLayout(gridLayout);
        footerComp.setLayoutData(new GridData(GridData.CENTER, GridData.FILL, true, false));
		
        agreeButton = projectGuiUtil.createButton(footerComp, SWT.CHECK, "同意并遵守", R.color_gray3b);
        memberTermsLink = projectGuiUtil.createLabelLink(footerComp, "《云聊宝会员服务条款》");
        memberTermsLink.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
        privacyPolicyLink = projectGuiUtil.createLabelLink(footerComp, "《法律声明及隐私权政策》");
        privacyPolicyLink.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
        
        this.addListeners();
	}
	
	/**
	 * 保存或者更新数据
	 */
	@Override
	public boolean saveOrUpate() {
		Job job = new Job(KSProtocolDialog.class.getSimpleName()) {
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {
					// The call passes no parameters, and its result is cast straight to KsMessage.
					KsMessage km = (KsMessage) Httptools.requestCore("accountsafe_acceptAgreement", null);
					// Any code other than 8 is thrown as a ServerException, so it reaches the same
					// catch as network errors; that catch only logs, and the window still closes.
					if (km.getCode() != 8) {
						throw new ServerException(km.getCode());
					}
				} catch (Exception e) {
					PrintInfoUtil.print("同意并遵守云聊宝博", e);
				} finally {
					// The Job runs off the UI thread, and SWT widgets may only be touched on the
					// display thread, so close is posted with asyncExec.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							close();
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		
		// Returns true at once, before the request has finished.
		return true;
	}
	
	/**
	 * Reads the widget fields, so it must run after createInnerContent has created them.
	 */
	private void addListeners() {
		agreeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent se) {
				Widget wg = se.widget;
				
				if (wg.equals(agreeButton)) {
					Button agreeButton = (Button) se.widget;
					// Checked moves the button to state 0, and unchecked puts it back to state 3.
					startButton.setState(agreeButton.getSelection() ? 0 : 3);
				}
			}
		});
		
		// One listener serves both labels and picks the page by the widget that raised the click.
		MouseClickListener openBrowserListener = new MouseClickListener(){
			@Override
			public void mouseClick(MouseEvent event) {
				Widget wg = event.widget;
				if (wg.equals(memberTermsLink)) {
					SWTUtil.programLaunchByIE("http://www.yunliao.example/member_terms.html");
				} else if(wg.equals(privacyPolicyLink)) {
					SWTUtil.programLaunchByIE("http://www.yunliao.example/privacy_policy.html");
				}
			}
		};
		memberTermsLink.addMouseListener(openBrowserListener);
		privacyPolicyLink.addMouseListener(openBrowserListener);
		
		getShell().addTraverseListener(new DialogEscTraverseListener());
	}
	
	@Override
	public void initShellLayout(Shell shell) {
		Image bgImage = swtResources.getImage(R.main_protocolLogo);
		// Width follows the logo image, while height is fixed at 342 px.
		shell.setSize(bgImage.getBounds().width, 342);
	}
}
