/*
 * Builds the auto-assign window as a left menu of entries and a right content area driven by a
 * StackLayout, with one stacked page per entry. createMenuItem stores on each entry its label,
 * panel class and an empty page. selectItem updates the highlight and calls showPanel, which
 * builds the panel by reflection the first time its page is shown and then raises that page. The
 * service entry is selected at build time, while the principle panel is only created when first
 * selected, so principlePanel stays null until then. onShellClosed uses that panel to stop the
 * close when its form reports changes.
 */
package cn.jalsavel.cs.setup.autoassign;

import cn.jalsavel.cs.ui.KSCommonShell;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * 自动分配主Shell
 */
public class AutoAssignShell extends KSCommonShell {

	/** StackLayout */
	private StackLayout stackLayout;

	/** 内容区域 */
	private Composite contentArea2;

	/** 原则菜单项, 当前选中菜单项 */
	private Composite principleEntry,selectedEntry;

	/** 当前选菜单项标签 */
	private CLabel selectedLabel;
	
	/** 自动分配原则面板 */
	private AutoPrinciPle principlePanel;


	public AutoAssignShell(Composite parent) {
		super(parent);
	}

	@Override
	public void createBody() {
		setShowExtraArea(false);
		getShell().setText(Messages.bar_autoassign);
	}

	/** 标题区下面以下所有内容 */
	@Override
	public void addMainContent(Composite parent) {

		//布局管理器
		stackLayout = new StackLayout();

		// A three-column grid holds a 170px menu, a 1px separator line, and the content area
		// filling the rest.
		Composite mainCom = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		mainCom.setLayoutData(gd);
		mainCom.setLayout(frameUtil.createGridLayout(3));

		//面板菜单项
		Composite menuCom = new Composite(mainCom, SWT.NONE);
		menuCom.setLayout(new FillLayout());
		gd = new GridData(GridData.FILL_VERTICAL);
		gd.widthHint = 170;
		menuCom.setLayoutData(gd);

		//分隔区
		gd = new GridData(GridData.FILL_VERTICAL);
		gd.widthHint = 1;
		Label line = projectGuiUtil.createLabel(mainCom);
		line.setLayoutData(gd);
		line.setBackgroundImage(swtResources.getImage(R.insideBar_bottomback));

		//内容区
		contentArea2 = new Composite(mainCom, SWT.NONE);
		contentArea2.setLayout(stackLayout);
		contentArea2.setLayoutData(new GridData(GridData.FILL_BOTH));

		addBottomBar(parent);	//底部按钮
		// The menu is built last because creating entries adds their pages to contentArea2, and
		// the first selection immediately calls showPanel, which needs stackLayout and
		// contentArea2 already in place.
		createMenu(menuCom);	//菜单项
	}

	/**
	 * 创建面板菜单项
	 * @param comp
	 */
	private void createMenu(Composite comp) {
		comp.setBackground(swtResources.getColor(R.color_grayf1));
		comp.setBackgroundMode(SWT.INHERIT_FORCE);
		// Entries go into the scroll composite's content, so a long menu scrolls inside the 170px
		// column.
		Composite bodyCom = new KSScrollComposite(comp).getContent();
		bodyCom.setLayoutData(new GridData(GridData.FILL_BOTH));
		bodyCom.setLayout(frameUtil.createGridLayout(1));
		
		//分配服务
		Composite serviceEntry = createMenuItem(bodyCom, Messages.industrial_allotservice, contentArea2, AutoService.class);
		CLabel serviceLabel = (CLabel) serviceEntry.getData(componentKey);
		// Selecting the service entry here builds and shows its panel right away, making it the
		// initial page.
		selectItem(serviceEntry, serviceLabel);
		
		//原则
		this.principleEntry = createMenuItem(bodyCom, Messages.auto_principle, contentArea2, AutoPrinciPle.class);
	}

	/**
	 * 创建面板菜单项
	 * @param parent
	 * @param labelText
	 * @param stackComp
	 * @param controlClass
	 * @return
	 */
	private Composite createMenuItem(Composite parent, String labelText,Composite stackComp, Class<?> controlClass) {
		//外部容器
		final Composite entry = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Each row is 36px high; the left margin of 30 indents the label.
		gd.heightHint = 36;
		entry.setLayoutData(gd);
		GridLayout gl = frameUtil.createGridLayout(2);
		gl.marginLeft = 30;
		entry.setLayout(gl);
		entry.setBackgroundMode(SWT.INHERIT_FORCE);

		//标题
		final CLabel label = projectGuiUtil.createCLabel(entry, SWT.NONE, labelText);
		label.setImage(swtResources.getImage(R.code_circle));
		label.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, true));
		label.setFont(swtResources.getFont(FontResources.f11, SWT.NONE));

		//鼠标事件监听
		MouseClickListener mouseClickListener = new MouseClickListener() {
			// The same listener is added to the entry and its label, so a click anywhere on the
			// row selects it.
			public void mouseDown(MouseEvent me) {
				selectItem(entry, label);
			}
		};
		entry.addMouseListener(mouseClickListener);
		label.addMouseListener(mouseClickListener);

		// These data keys are read back elsewhere: componentKey gives the label (used by
		// createMenu and onShellClosed), classKey the panel class, and "type" the stacked page
		// used by showPanel.
		entry.setData(componentKey, label);
		if (controlClass != null) entry.setData(classKey, controlClass);

		//面板展示容器
		if (stackComp != null) {
			// The page starts empty; showPanel treats an empty page as not yet built.
			Composite typeComp = new Composite(stackComp, SWT.NONE);
			GridLayout gridLayout = frameUtil.createGridLayout(1);
			typeComp.setLayout(gridLayout);
			entry.setData("type", typeComp);
		}
		return entry;
	}

	/**
	 * 选中状态效果
	 * @param entry
	 * @param label
	 */
	private void selectItem(Composite entry, CLabel label) {
		// Re-selecting the current entry returns early, so showPanel is not run again.
		if (entry == null || entry.equals(selectedEntry)) return;
		// The previous entry's highlight is reverted only while its widget is still alive.
		if (selectedEntry != null && !selectedEntry.isDisposed()) {
			selectedEntry.setBackgroundImage(null);
			selectedLabel.setForeground(swtResources.getColor(R.color_black));
			selectedLabel.setImage(swtResources.getImage(R.code_circle));
		}
		selectedEntry = entry;
		selectedLabel = label;
		entry.setBackgroundImage(swtResources.getImage(R.code_sel));
		label.setForeground(swtResources.getColor(R.color_white));
		label.setImage(swtResources.getImage(R.code_circleSel));
		// selectedEntry is updated before showPanel, so a failed panel build still leaves the
		// highlight on the new entry.
		showPanel(entry);
	}

	/**
	 * 显示对应面板；如果面板不存在,进行初始化
	 * @param el
	 */
	public void showPanel(Composite el) {
		if (el == null) return;
		
		//参数准备
		Class<?> clazz = (Class<?>)el.getData(classKey);
		Composite parent = (Composite)el.getData("type");
		// Pages are built lazily: a page with no children has never had its panel created.
		Control[] childs = parent.getChildren();
		
		//面板容器,面板控制
		if (childs == null || childs.length == 0) {
			try {
				// The panel class must extend PublicAutoAssign and have a public constructor
				// taking a Composite. The new panel builds into the page, is given this shell, and
				// then loads its data.
				PublicAutoAssign publicAutoAssign = (PublicAutoAssign) clazz.getConstructor(Composite.class).newInstance(parent);
				if(publicAutoAssign instanceof AutoPrinciPle){
					// Kept so onShellClosed can ask this panel about unsaved changes.
					principlePanel = (AutoPrinciPle)publicAutoAssign;
				}
				publicAutoAssign.setShell(this);
				publicAutoAssign.initData();
				parent.layout();
			} catch (Exception e) {
				// A failure is only logged. The empty page is still raised below, and a later
				// selection of another entry and back will try to build it again.
				PrintInfoUtil.print(e);
			}
		}
		// Setting topControl and then laying out the container is what switches the visible panel.
		stackLayout.topControl = parent;
		contentArea2.layout();
	}


	/**
	 * 关闭窗口
	 */
	@Override
	public void onShellClosed(ShellEvent e){
		
		try{
			//拦截关闭事件
			if(principlePanel!=null &&  principlePanel.isFormChanged()){
				// Closing is cancelled first; it only goes through below if the user declines the
				// prompt or no change is reported.
				e.doit = false;
				// Switches to the principle page so the user sees the form the prompt is about.
				selectItem(principleEntry, (CLabel)principleEntry.getData(componentKey));
				KSConfirmDialog confirmDialog = new KSConfirmDialog(getShell(), Messages.base_changeinfo, Messages.base_changecontent);
				confirmDialog.open();
				//确认则保存并保留窗口,否则直接关闭
				if(confirmDialog.isConfirmed()){
					// On confirm the form is saved with isShowSuc true, and the window stays open
					// because doit is still false.
					principlePanel.saveForm(true);
					return;
				}
			}
		}catch(Throwable e1){
			// Any failure while checking or saving is logged, shown only when KS.isconoleShow is
			// set, and the window then closes normally.
			PrintInfoUtil.print("关闭自动分配配置",e1);
			if(KS.isconoleShow) KSPromptDialog.showExceptionDefault(getShell(),e1);
		}
		super.onShellClosed(e);
		// Forced to true after the base handler, so the close proceeds on every path that reaches
		// here.
		e.doit = true;
	}

}
