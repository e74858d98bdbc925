package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 对话窗口的自定义链接地址（当前选择的风格）
 */
public class GenerateCodeCustomUrl extends GenerateCodePopup {

	/** 链接地址 **/
	private Text urlText;

	public GenerateCodeCustomUrl(Shell parent) {
		super(parent);
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.code_customurl);
		shell.setSize(560, 220);
		languageSelectable = false;
	}

	@Override
	public void fillContent(Composite parent) {
		setCompactTitle(Messages.code_customurl);

		Composite urlComposite = new Composite(parent, SWT.NONE);
		urlComposite.setBackground(swtResources.getColor(R.color_white));
		urlComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		urlComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout urlLayout = new GridLayout(2, false);
		urlLayout.marginLeft = 25;
		urlLayout.marginRight = 25;
		urlLayout.marginTop = 15;
		urlComposite.setLayout(urlLayout);

		projectGuiUtil.createRightLabel(urlComposite, Messages.code_customurl + "：");
		urlText = projectGuiUtil.createText(urlComposite, SWT.BORDER, "customUrl");
		urlText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		projectGuiUtil.createLabel(urlComposite);
		projectGuiUtil.createLabel(urlComposite, Messages.code_customurlti, null, R.color_gray72);
	}

	@Override
	public void initData() {
		// 当前选择的风格
		Composite selectNode = getCodeShell().getSelectedCodeItem();
		Gc2BasicCfgForm basicCfgForm = selectNode == null ? null : (Gc2BasicCfgForm) selectNode.getData("value");
		if (basicCfgForm == null) {
			KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata, true);
			return;
		}
		urlText.setText(KSUtil.getString(basicCfgForm.getCustomUrl()));
	}

	@Override
	public boolean saveOrUpate() {
		// 保存成功后关闭窗口；地址没有变化时控制器直接关闭窗口
		getCodeCtrl().updateCustomUrl(urlText.getText().trim(), this, new KsCommCommandImpl(this) {
			@Override
			public void onResult(Object obj) {
				GenerateCodeCustomUrl.this.close();
			}
		});
		return true;
	}
}
