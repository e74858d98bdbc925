package cn.jalsavel.cs.view;

import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.JdkVersion;
import cn.jalsavel.cs.util.KSStringUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * 关于界面
 *
 */
public class AboutKSShell extends KSFrameDialog{

	/**
	 * Assigned in createInnerContent before addLinkListeners runs; the shared click listener
	 * compares the event source against these two fields to choose which page to open.
	 */
	private Label termsLink;
	private Label privacyLink;
	
	public AboutKSShell(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * 初始化shell布局
	 * */
	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.about_kst);
		// Fixed window size of 450 by 320 pixels; the margins and indents below are sized to fit
		// inside it.
		shell.setSize(450, 320);
	}
	

	@Override
	public void  createInnerContent(Composite parent){
		setCompactTitle(Messages.about_kst);

		//区域  
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL|GridData.FILL_VERTICAL));
		composite.setBackground(swtResources.getColor(R.color_grayf8));
		// INHERIT_FORCE makes every child paint with this gray background instead of its own
		// default one.
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		// Two columns: the text column on the left and the image column on the right.
		GridLayout l = frameUtil.createGridLayout(2);
		l.marginRight=28;
		composite.setLayout(l);
		
		Composite textComposite = new Composite(composite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = 35;
		gridLayout.marginLeft = 15;
		gridLayout.verticalSpacing = 8;
		textComposite.setLayout(gridLayout);
		textComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		//logo
		Label logoText = projectGuiUtil.createLabel(textComposite, SWT.NONE);
		logoText.setImage(swtResources.getImage(R.main_ksScript));
		//占位标签
		frameUtil.createGridLabel(textComposite, 45);
		//版本号
		StringBuffer sb = new StringBuffer();
		sb.append("7.09.46");
		// The version label shows the fixed release number followed by the running Java major
		// version in square brackets.
		sb.append(" [").append(JdkVersion.getMajorJavaVersion()).append("]");
		projectGuiUtil.createLabel(textComposite, SWT.NONE, Messages.about_visons+"："+sb.toString());
		//版权声明
		projectGuiUtil.createLabel(textComposite, KSStringUtil.getCurrentYear(Messages.about_kuaisahang), null, R.color_grayad);
		projectGuiUtil.createLabel(textComposite, KSStringUtil.getCurrentYear(Messages.about_kuaisahang2), null, R.color_grayad);
		
		//规则内容
		Composite termsComposite = new Composite(textComposite, SWT.NONE);
		termsComposite.setLayout(frameUtil.createGridLayout(5));
		// Centered horizontally in the text column, taking extra horizontal space but not extra
		// vertical space.
		termsComposite.setLayoutData(new GridData(GridData.CENTER,GridData.FILL,true,false));
		
		termsLink = projectGuiUtil.createLabelLink(termsComposite, "《星联达会员服务条款》");
		termsLink.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		termsLink.setForeground(swtResources.getColor(R.color_blue4a));
		
		privacyLink = projectGuiUtil.createLabelLink(termsComposite, "《法律声明及隐私权政策》");
		privacyLink.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		privacyLink.setForeground(swtResources.getColor(R.color_blue4a));
		
		//右侧图
		Composite addComposite = new Composite(composite, SWT.NONE);
		GridLayout avLayout = frameUtil.createGridLayout(1);
		avLayout.marginTop=25;
		addComposite.setLayout(avLayout);
		addComposite.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		
		Label avLabel = projectGuiUtil.createLabel(addComposite, SWT.NONE);
		avLabel.setImage(swtResources.getImage(R.main_ks120));
		
		// Added to parent rather than composite, so the bar sits below both columns;
		// horizontalSpan 2 and heightHint 36 give it the full width and a fixed 36-pixel height.
		Composite btnComposite = new Composite(parent, SWT.NONE);
		GridData btnCgd = new GridData(GridData.FILL_HORIZONTAL);
		btnCgd.heightHint=36;
		btnCgd.horizontalSpan=2;
		btnComposite.setLayoutData(btnCgd );
		GridLayout buttonBarLayout = new GridLayout(6, false);
		buttonBarLayout.marginRight=15;
		btnComposite.setLayout(buttonBarLayout);
		
		//画框架顶线
		btnComposite.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				GC gc = event.gc;
				Composite buttonBar = (Composite) event.widget;
				Rectangle clientArea = buttonBar.getClientArea();
				Color oldForeground = gc.getForeground();
				gc.setForeground(swtResources.getColor(R.color_graycf));
				// Draws a one-pixel separator across the top of the bar at y = 1, then restores
				// the previous foreground so later painting with the same GC is not affected.
				gc.drawLine(0, 1, clientArea.width, 1);
				gc.setForeground(oldForeground);
			}
		});
		
		btnComposite.setBackground(swtResources.getColor(R.color_white));
		btnComposite.setBackgroundMode(SWT.INHERIT_FORCE);		
		
		// An empty label that fills the spare width pushes the OK button to the right edge of the
		// bar.
		projectGuiUtil.createLabel(btnComposite).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// The button's GridData is adjusted just after creation, which relies on the KSArrowBtn
		// constructor having set one; the 3-pixel indent moves it down inside the 36-pixel bar.
		okButton =  new KSArrowBtn(btnComposite, SWT.NONE);
		okButton.setLabel(Messages.base_ok);
		okButton.setHitArea(null);
		okButton.setForeground(swtResources.getColor(R.color_black));
		okButton.initImageWithFrames(R.auto_btn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				saveOrUpate();
			}
		});
		((GridData)okButton.getLayoutData()).verticalIndent=3;
		// Gives keyboard focus to the OK button when the dialog opens.
		okButton.forceFocus();
		// Must run after both link labels are created; called earlier, it would add listeners to
		// null fields.
		addLinkListeners();
	}
	
	/**
	 * One listener serves both links and picks the page by comparing the clicked widget with
	 * termsLink and privacyLink; a click on any other widget does nothing.
	 */
	private void addLinkListeners(){
		MouseClickListener mouseClickListener = new MouseClickListener() {
			
			@Override
			public void mouseClick(MouseEvent e) {
				Widget widget = e.widget;
				if(widget.equals(termsLink)){
					SWTUtil.programLaunchByIE("http://www.vendor.example/member_terms.html");
				}else if(widget.equals(privacyLink)){
					SWTUtil.programLaunchByIE("http://www.vendor.example/privacy_policy.html");
				}
			}
		};
		termsLink.addMouseListener(mouseClickListener);
		privacyLink.addMouseListener(mouseClickListener);
	}

	@Override
	public boolean saveOrUpate() {
		// Confirming only closes the window and reports success, since the dialog has nothing to
		// save.
		close();
		return true;
	}

}
