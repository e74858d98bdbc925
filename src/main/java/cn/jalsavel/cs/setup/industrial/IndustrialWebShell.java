/*
 * Window that hosts the industrial web-address page. createBody makes the inherited bodyCanvas a
 * 30-pixel blue title strip. It then puts an IndustrialWeb page, linked back to this shell, as the
 * top control of a StackLayout container and adds the button bar.
 */
package cn.jalsavel.cs.setup.industrial;

import cn.jalsavel.cs.ui.KSFrame2015;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 行业设置网址维护窗体
 */
public class IndustrialWebShell extends KSFrame2015 {

	public IndustrialWebShell(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * body部分
	 */
	@Override
	public void createBody(Composite parent) {
		
		//--标题栏-----------------------------------
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 30;
		bodyCanvas.setLayoutData(gridData);

		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		
        //--容器部分------------------------
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		StackLayout stackLayout = new StackLayout();
		container.setLayout(stackLayout);
		
		//显示行业设置主页面
		IndustrialWeb industrialWeb = new IndustrialWeb(container);
		industrialWeb.setShell(this);
		// StackLayout shows only topControl, and the layout call below is needed so that control
		// is actually sized and shown.
		stackLayout.topControl = industrialWeb.getContainer();

		container.layout();
		
        //--创建按钮栏-------------------
		addTwoButtons(parent, "", "");
	}
	
}
