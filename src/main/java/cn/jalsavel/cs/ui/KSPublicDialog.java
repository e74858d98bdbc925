package cn.jalsavel.cs.ui;

import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 公共对话框：子类设置窗口(configureShell)、创建内容(createContents)、添加监听(addListeners)，
 * 点击确定时保存选择(saveSelection)，点击取消时关闭
 */
public abstract class KSPublicDialog implements ResourceUiInterface {

	private Shell parentShell;
	private Shell dialogShell;

	/** 内容是否有修改 */
	protected boolean changed;

	protected KSArrowBtn okButton;
	protected KSArrowBtn cancelButton;

	public KSPublicDialog(Shell parentShell) {
		this.parentShell = parentShell;
	}

	/** 初始化默认值，在创建窗口前调用 */
	public abstract void initDefaults();

	/** 设置窗口的大小、标题 */
	public abstract void configureShell(Shell newShell);

	/** 创建内容 */
	public abstract void createContents(Composite parent);

	/** 添加监听 */
	public abstract void addListeners();

	/** 保存选择（确定按钮） */
	public abstract void saveSelection();

	/**
	 * 打开窗口，已打开时激活
	 */
	public void open() {
		if (!isClosed()) {
			dialogShell.setActive();
			return;
		}
		initDefaults();
		dialogShell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		dialogShell.setLayout(frameUtil.createGridLayout(1));
		dialogShell.setBackground(swtResources.getColor(R.color_white));
		dialogShell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		configureShell(dialogShell);

		Composite contentComposite = new Composite(dialogShell, SWT.NONE);
		contentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		contentComposite.setLayout(frameUtil.createGridLayout(1));
		createContents(contentComposite);
		createButtonBar(dialogShell);
		addListeners();

		frameUtil.centerShell(dialogShell);
		dialogShell.open();
	}

	private void createButtonBar(Composite parent) {
		Composite buttonComp = new Composite(parent, SWT.NONE);
		buttonComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(3, false);
		layout.marginRight = 10;
		buttonComp.setLayout(layout);
		projectGuiUtil.createLabel(buttonComp).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		okButton = new KSArrowBtn(buttonComp, SWT.NONE);
		okButton.setLabel(Messages.base_ok);
		okButton.setHitArea(null);
		okButton.setForeground(swtResources.getColor(R.color_black));
		okButton.initImageWithFrames(R.auto_btn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				saveOrUpate();
			}
		});

		cancelButton = new KSArrowBtn(buttonComp, SWT.NONE);
		cancelButton.setLabel(Messages.base_cancel);
		cancelButton.setHitArea(null);
		cancelButton.setForeground(swtResources.getColor(R.color_black));
		cancelButton.initImageWithFrames(R.auto_btn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				close();
			}
		});
	}

	public Shell getDialogShell() {
		return dialogShell;
	}

	public boolean isClosed() {
		return dialogShell == null || dialogShell.isDisposed();
	}

	public void close() {
		if (!isClosed()) {
			dialogShell.close();
		}
	}

	@Override
	public void initData() {
	}

	@Override
	public boolean saveOrUpate() {
		saveSelection();
		return true;
	}

	@Override
	public void refreshSkin() {
	}
}
