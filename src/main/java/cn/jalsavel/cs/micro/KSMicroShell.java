package cn.jalsavel.cs.micro;

import cn.jalsavel.cs.statistics.MarketingSehll;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSStringUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.NorthPanel;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

public class KSMicroShell extends MarketingSehll {
	
	public Browser browser;
	private Label copyrightLink;
	/**
	 * The single live window, replaced only when it is null or disposed.
	 */
	private static KSMicroShell instance;
	
	protected KSMicroShell(Display display) {
		super(display, 8);
	}
	
	@Override
	public void createContent(Composite parent) {
		NorthPanel northPanel= getNorthPanel();
		Image image = swtResources.getImage(R.insideBar_wtop);
		GridData northButtobData = (GridData) northPanel.getLayoutData();
		// The header is sized to the height of its background image, so the whole bar image shows.
		northButtobData.heightHint = image.getBounds().height;
		northPanel.setLayoutData(northButtobData);
		northPanel.setBackgroundImage(image);
		northPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		parent.setLayout(frameUtil.createLayout(1)); 
		
		this.setBackgroundImage(swtResources.getImage(R.freeCall_bg));
		// Must exist before initData runs at the end of this method, since initData dereferences
		// browser.
		browser = new Browser(parent, SWT.NONE);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		browser.setMenu(new Menu(browser));
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridData compositeData = new GridData(GridData.FILL_HORIZONTAL);
		// Fixes the footer strip at 18 pixels while the browser above takes the remaining space.
		compositeData.heightHint=18;
		composite.setLayoutData(compositeData);
		composite.setLayout(frameUtil.createLayout(1));
		composite.setBackgroundMode(SWT.INHERIT_FORCE);	
		copyrightLink = projectGuiUtil.createLabelLink(composite, KSStringUtil.getCurrentYear(Messages.semrcrmtrad) );
		copyrightLink.setForeground(swtResources.getColor(R.color_white));
		// GridData constants 2 and 3 are CENTER and END, so the label sits centred horizontally at
		// the bottom of the strip.
		GridData linkData = new GridData(2, 3, true, true);
		copyrightLink.setLayoutData(linkData);

		//初始加载数据;
		initData();
		//绑定监听;
		addListeners();
	}
	
	private void addListeners() {
		MouseClickListener mouseClickListener=new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				if(e.widget.equals(copyrightLink)) {
					SWTUtil.programLaunchByIE("http://www.chatdesk.example");	
				}
			}
		};
		// Only listens if createLabelLink returned a label.
		if (copyrightLink != null) {
			copyrightLink.addMouseListener(mouseClickListener);
		}
	}

	public static void show(Display display){
		// An already open window is reused, so repeated calls raise the existing one and skip
		// building a second one.
		if(instance==null || instance.isDisposed()){
			instance = new KSMicroShell(display);
			instance.setText(Messages.micro_reul);
			instance.setToolTipText(Messages.micro_reul);
			instance.setImage(swtResources.getImage(R.main_ks16));
            instance.setImages(new Image[] {swtResources.getImage(R.main_ks16),swtResources.getImage(R.main_ks32)});
            instance.initShell(new boolean[]{true,true,true,true,true,false,false,false},false);
        	instance.setBackgroundImage(null);
            instance.setBackground(swtResources.getColor(R.microColor_funtbg));
            instance.setFont(swtResources.getBoldFont(FontResources.f10));
		}
		// -1: HWND_TOPMOST，先置顶窗口
		OS.SetWindowPos(instance.handle,-1,instance.getLocation().x, instance.getLocation().y,instance.getBounds().width,instance.getBounds().height, 0);
		// Applied on every call, so a window the user resized returns to 1000 x 740 and is then
		// centred.
		instance.setSize(1000, 740);
		instance.setMinimized(false);
		frameUtil.centerShell(instance);
		// -2: HWND_NOTOPMOST，再取消置顶
		OS.SetWindowPos(instance.handle,-2,instance.getLocation().x, instance.getLocation().y,instance.getBounds().width,instance.getBounds().height, 0);
		instance.open();
	}
	
	@Override
	public boolean saveOrUpate() {
		// Always returns false, whatever the window holds.
		return false;
	}

	@Override
	public void initData() {
		String wxVcode=Httptools.getCoreUrlValidate("wx_login");
		// Each call reloads the page from the URL fetched at that moment.
		browser.setUrl(wxVcode);
	}
}
