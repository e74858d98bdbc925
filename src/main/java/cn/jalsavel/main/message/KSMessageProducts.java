package cn.jalsavel.main.message;

import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.widgets.KSTCefBrowser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * 产品介绍界面
 */
public class KSMessageProducts extends Composite implements ResourceUiInterface {

	private KSTCefBrowser chromeBrowser;
	private Browser browser;

	/** 当前显示的地址 */
	private String url;

	public KSMessageProducts(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		this.setLayout(frameUtil.createGridLayout(1, true));
		//谷歌内核使用谷歌浏览器，否则使用系统浏览器
		if (ErrorUtil.isGoogleChrome()) {
			chromeBrowser = new KSTCefBrowser(this, SWT.EMBEDDED);
			chromeBrowser.setLayoutData(new GridData(GridData.FILL_BOTH));
		} else {
			browser = new Browser(this, SWT.NONE);
			browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		}
		this.layout();
	}

	/**
	 * 显示产品介绍页面，同一地址不重复加载
	 * @param url
	 */
	public void setUrl(String url) {
		if (url == null || url.equals(this.url)) {
			return;
		}
		this.url = url;
		if (chromeBrowser != null) {
			chromeBrowser.showContent(url);
		} else if (browser != null) {
			browser.setUrl(url);
		}
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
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
