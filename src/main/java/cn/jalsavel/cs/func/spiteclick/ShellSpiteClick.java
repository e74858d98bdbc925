/*
 * Builds the malicious-click window as a toolbar over a stack of pages, showing one page at a
 * time. The report, whitelist and blacklist pages appear only when the AF_OC_AUTOBLOCKING service
 * is granted; the third-party data and keyword pages always appear. Each page is built by
 * reflection the first time its toolbar item is chosen, and all pages share one SpiteClickCtrl.
 */
package cn.jalsavel.cs.func.spiteclick;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.spiteclick.SpiteClickCtrl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.view.KSCommonShell;
import cn.jalsavel.cs.ui.KSToolBar;
import cn.jalsavel.service.local.LocalMemoryService;

import java.lang.reflect.Constructor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 刷客拦截
 */
public class ShellSpiteClick extends KSCommonShell{

	private StackLayout stackLayout;
	private Composite pageContainer;
	private SpiteClickCtrl spiteClickCtrl;

	public ShellSpiteClick(Composite parent) {
		super(parent);
	}
	
	@Override
	public void  initShell(){
		setUnique(false);
		getShellWindow().setText(bundle.getText("SPITECLICK"));
	}

	
	@Override
	public void createContent(Composite parent) {
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		stackLayout = new StackLayout();
		// One controller for the whole window, handed to every page as it is built.
		spiteClickCtrl = new SpiteClickCtrl();
		
		//1、顶部功能组件
		parent.setData("name", 10);
		KSToolBar toolBar = new KSToolBar(parent){
			public void onItemSelected(Composite compItem){
				showComponent(compItem);
			}
		};
		
		//2、工作区域
		pageContainer = new Composite(parent, SWT.NONE);
		pageContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		pageContainer.setLayout(stackLayout);
		// Holds the item opened by default: the report item when authorized, otherwise the
		// third-party data item.
		Composite comp = null;

		boolean ifAuth = localMemoryService.hasService(IncrementServices.AF_OC_AUTOBLOCKING.name());
		// 点击报表
		if(ifAuth){
			comp = toolBar.addItem("SPITECLICK_REPORT", "click_report.png", pageContainer, CompClickReport.class);
		}
		
		// 第三方数据
		if(comp==null){
			comp = toolBar.addItem("SPITECLICK_THIRDDATA","click_thir.png",pageContainer, CompBlockParam.class);
		}else{
			toolBar.addItem("SPITECLICK_THIRDDATA","click_thir.png",pageContainer, CompBlockParam.class);
		}
		
		//点击关键词
		toolBar.addItem("BASE_KEYWORDS", "click_key.png", pageContainer, CompKeyword.class);
				
		// 白名单
		if(ifAuth){
			 toolBar.addItem("SPITECLICK_WHITELIST", "click_white.png", pageContainer, CompWhiteList.class);
		}
		// 黑名单
		if(ifAuth){
			toolBar.addItem("SPITECLICK_BLACKLIST", "click_black.png", pageContainer, CompBlackList.class);
		}
		
		// 打开默认的组件
		SWTUtil.doSwtEvent((Control)comp, 3);

		//3、底部区域
		Composite compBottom = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 36;
		compBottom.setLayoutData(gd);
		compBottom.setBackgroundImage(resManager.getImage("bottom_back.png"));
		compBottom.setBackgroundMode(SWT.INHERIT_FORCE);
		compBottom.setLayout(KSUtil.createGridLayout(2));
		createBottom(compBottom);
	}
	
	//显示组件
	public void showComponent(Composite compItem) {
		if (compItem == null) {
			return;
		}
		// 首次显示时创建组件
		Class<?> doClass = (Class<?>) compItem.getData(DATA_CLASS);
		Composite container = (Composite) compItem.getData(DATA_CONTAINER);
		Control[] controls = container.getChildren();

		if (controls == null || controls.length == 0) {
			try {
				// Page classes need a public constructor taking a Composite; a failure is only
				// logged, and the empty container is still brought to the top.
				Constructor<?> con = doClass.getConstructor(Composite.class);
				
				Object[] parentCompArray = new Object[] { (Composite) container};
				CompPublic cbase = (CompPublic)con.newInstance(parentCompArray);
				// Controller and owner are set before initContent, so the page can use them while
				// building its content.
				cbase.setCtrl(spiteClickCtrl).setOwner(this).initContent();
				container.layout();
			} catch (Exception e) {
				PrintInfoUtil.error(e);
			}
		}
		stackLayout.topControl = container;
		pageContainer.layout();
	}
	
}
