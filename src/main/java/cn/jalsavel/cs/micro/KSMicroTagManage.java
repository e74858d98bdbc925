/*
 * A dialog that shows the server's tag list page in an embedded browser. The page takes part in
 * closing: close() first runs the page's csClose() script, and the page can close the dialog by
 * setting a title that starts with "close". If that script cannot run, the dialog closes in the
 * normal way.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * 标签管理
 * 
 *
 */
public class KSMicroTagManage extends KSFrameDialog {
	private Browser browser;

	protected KSMicroTagManage(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public void initShellLayout(Shell shell) {
		// Fixed size, and the title is shown in the window bar.
		shell.setSize(320, 480);
		shell.setText(Messages.micro_tagmanage);
	}

	@Override
	public void createInnerContent(Composite parent) {
		setCompactTitle(Messages.micro_tagmanage);

		Composite con = new Composite(parent, SWT.NONE);
		con.setLayoutData(new GridData(GridData.FILL_BOTH));
		con.setLayout(frameUtil.createGridLayout(1));

		browser = new Browser(con, SWT.NONE);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));

		String url = Httptools.getCoreUrlValidate("wx_cstaglist");
		browser.setUrl(KSUtil.getString(url));
		// When the console flag is off, an empty menu replaces the browser's default context menu,
		// so right-clicking shows no entries.
		if (!KS.isconoleShow) {
			Menu menu = new Menu(browser);
			browser.setMenu(menu);
		}

		// 底部关闭按钮
		createButtonBarWith(parent, null, Messages.base_close);

		// 监听关闭事件
		listenForCloseTitle();

	}

	public void listenForCloseTitle() {
		browser.addTitleListener(new TitleListener() {

			public void changed(final TitleEvent event) {
				try {
					String title = event.title;
					// Any title starting with "close", in any mix of upper and lower case,
					// triggers the close.
					if (title != null
							&& (title.toLowerCase().startsWith("close") || title
									.startsWith("CLOSE"))) {
						// Disposing the shell directly skips close(), so csClose() is not run a
						// second time.
						KSMicroTagManage.this.getShell().dispose();
					}

				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
			}
		});
	}

	@Override
	public boolean close() {
		if (browser != null) {
			browser.forceFocus();
		}

		// When the script runs, close() returns false and the dialog stays open until the page
		// changes its title. When the browser is missing or the script fails, the normal close
		// runs.
		boolean a = browser != null && browser.execute("csClose()");
		if (!a) {
			return super.close();
		} else {
			return false;
		}
	}
}
