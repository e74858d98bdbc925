/*
 * Shows the notice home page in an embedded browser. When ErrorUtil reports a Chrome engine, the
 * layout adds a fixed-height banner browser. It then loads the notice page through KSTCefBrowser,
 * first asking a server endpoint for a per-customer page. Otherwise a plain SWT Browser loads the
 * notice URL. navigate sends later URLs to whichever of the two page browsers was created.
 */
package cn.jalsavel.main.message;

import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.widgets.KSTCefBrowser;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.web.form.base.BaseCustInfoForm;

import net.sf.json.JSONObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * 消息界面
 */
public class KSMessageNotice extends Composite implements ResourceUiInterface {
	
	/**
	 * loadNoticePage sets only one of chromeBrowser and browser, and navigate relies on that to
	 * pick its target.
	 */
	private KSTCefBrowser chromeBrowser;
	private Browser browser;

	public KSMessageNotice(Composite parent, int style) {
		// DOUBLE_BUFFERED is added to whatever style the caller passes.
		super(parent, style | SWT.DOUBLE_BUFFERED);
		this.initLayout();
	}
	
	/**
	 *  初始化布局
	 */
	private void initLayout(){
		this.setLayout(frameUtil.createGridLayout(1, true));
		
		
		//如果是谷歌内核则显示图片
		boolean isChorme = ErrorUtil.isGoogleChrome();
		if(isChorme){
			//顶部背景图
			Composite banner = new Composite(this, SWT.NONE);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			// The banner is fixed at 256 pixels high, with 20-pixel side margins and a 16-pixel
			// top margin; the browser inside fills the rest.
			gd.heightHint = 256;
			banner.setLayoutData(gd);
			GridLayout layout = frameUtil.createGridLayout(1, true);
			layout.marginLeft = 20;
			layout.marginRight = 20;
			layout.marginTop = 16;
			banner.setLayout(layout);
			// This local browser is separate from the chromeBrowser field, so navigate never
			// targets the banner.
			KSTCefBrowser chromeBrowser = new KSTCefBrowser(banner, SWT.EMBEDDED);
			chromeBrowser.setLayoutData(new GridData(GridData.FILL_BOTH));
			chromeBrowser.showContent("http://static.chat-vendor.example/kstchat/homepage/banner_html/index.html");
			chromeBrowser.setLayoutData(new GridData(GridData.FILL_BOTH));
		}
		
		//加载网页
		this.loadNoticePage();
	}

	/**
	 * 加载Notice页面
	 */
	private void loadNoticePage() {
		//主皮肤
		String skin13 = myDao.getBaseConfigValue("skin13");
		// Falls back to the current skin name when no skin13 setting is stored.
		if(KSUtil.isEmpty(skin13)){
			skin13 = SWTResourceManager.SKIN_NAME;
		}
		//主页检查
		String url = KS.KS_NOTICE2020;
		// KS.KS_NOTICE2020 is used first; when it is empty, the URL is read from Httptools under
		// ks_notice2012.
		if(KSUtil.isEmpty(url)){
			url = Httptools.getString("ks_notice2012");
		}
		//如果是谷歌内核，需要对参数进行修改
		boolean isChorme = ErrorUtil.isGoogleChrome();
		if(isChorme){
			BaseCustInfoForm custInfo = MainCtrl.getInstance().localMemoryService.getBaseCustInfo();
			// Builds the lookup request by appending &commCustId=<customer id> to the validated
			// core URL for login_userConfigHomepage.
			StringBuffer sb = new StringBuffer(Httptools.getCoreUrlValidate("login_userConfigHomepage"));
			sb.append("&");
			sb.append("commCustId");
			sb.append("=");
			sb.append(custInfo.getBaseCustomerId());
			try {
				// A non-empty bean string in the response replaces the whole URL. Otherwise, and
				// on any error, the default URL gets ?skin=<skin>; e.g. a skin named blue gives
				// url?skin=blue.
				String a_cu_va = JSONObject.fromObject(Httptools.getStringInputStream(sb.toString(),null)).getString("bean");
				if(KSUtil.isNotEmpty(a_cu_va)){
					url = a_cu_va;
				}else{
					url = url + "?skin=" + skin13;
				}
			} catch (Exception e) {
				PrintInfoUtil.print("人工客服加载网页出错",e);
				url = url + "?skin=" + skin13;
			}
			//google chrome浏览器
			chromeBrowser = new KSTCefBrowser(this, SWT.EMBEDDED);
			chromeBrowser.setLayoutData(new GridData(GridData.FILL_BOTH));
			chromeBrowser.showContent(url);
			chromeBrowser.setLayoutData(new GridData(GridData.FILL_BOTH));
		}else{
			browser = new Browser(this,SWT.NONE);
			browser.setLayoutData(new GridData(GridData.FILL_BOTH));
			browser.setUrl(url);
		}
		// Relayout is needed because the browser was added after the layout was set.
		this.layout();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public void onUrlChanged(final String url) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * Does nothing if neither page browser exists.
	 */
	public void navigate(String url){
		if(chromeBrowser != null){
			chromeBrowser.loadUrl(url);
		}else if(browser != null){
			browser.setUrl(url);
		}
	}

	@Override
	public boolean saveOrUpate() {
		return false;
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void refreshSkin() {
		
	}
}
