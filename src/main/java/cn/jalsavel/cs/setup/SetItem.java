/*
 * Builds one tab entry of a SetDialog: an indicator label and a clickable tab label in the tab
 * area, plus an empty page composite in the dialog's content area. The page composite and the page
 * Class are stored on the tab label under "type" and "class" for SetDialog.showTab to read. A
 * press restyles the tab through the dialog, and the subclass's onActivated decides how the page
 * is then shown.
 */
package cn.jalsavel.cs.setup;

import cn.jalsavel.cs.ui.PublicShell;
import cn.jalsavel.frame.listener.MouseClickListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class SetItem extends PublicShell{
	
	SetDialog parentDialog;
	
	protected CLabel tabLabel;
	//协助实现在顶部菜单选项卡中，当前选择的options的下划线标信息
	protected Label indicatorLabel;
	
	protected SetItem(Composite parent, SetDialog parentDialog, Composite contentHolder) {
		super(parent);
		this.parentDialog = parentDialog;
		
		// Needs tabLabel to exist already, because the new content composite is attached to it.
		this.createContentHolder(contentHolder);
	}
	
	@Override
	public void buildLayout(Composite parent){
		indicatorLabel = frameUtil.createSpannedLabel(parent, 28, 23);
		Image tabImage = swtResources.getImage(R.base_hSclel);
		tabLabel = projectGuiUtil.createCLabel(parent, SWT.NONE);
		// 高度编辑为跟tab上的图片高度一致(此处保持跟其中图片大小一致)
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// Matches the label height to the selected-state background image.
		data.heightHint = tabImage.getBounds().height;
		
		tabLabel.setImage(swtResources.getImage(R.code_circle));
		tabLabel.setLayoutData(data);
		
		// Listeners are attached only after tabLabel has been created.
		this.onSetup();
	}
	
	private void createContentHolder(Composite contentHolder){
		Composite tabBind = new Composite(contentHolder, SWT.NONE);
		tabBind.setLayout(new FillLayout());
		tabLabel.setData("type", tabBind);
		
	}

	@Override
	protected void onSetup(){
		tabLabel.addMouseListener(
		new MouseClickListener(){
			@Override
			public void mouseDown(MouseEvent e) {
				// mouseDown restyles the tab at once; the page switch is left to onActivated from
				// the mouseClick hook.
				parentDialog.selectTab(tabLabel, indicatorLabel);
			}
			@Override
			public void mouseClick(MouseEvent e) {
				onActivated();
			}	
		});
	}
	
	public abstract void onActivated();
	
	/**
	 * 每个item显示的主标题
	 * @param title
	 */
	public void setTitle(String title){
		this.tabLabel.setText(title);
	}
	
	public CLabel getTabLabel(){
		return tabLabel;
	}
	
	public Label getIndicatorLabel(){
		return indicatorLabel;
	}
	
	public void markSelected(){
		tabLabel.setBackgroundImage(swtResources.getImage(R.base_hSclel));
		if (indicatorLabel != null){
			indicatorLabel.setBackgroundImage(swtResources.getImage(R.base_hSclel));
		}
		tabLabel.setForeground(swtResources.getColor(R.color_white));
		tabLabel.setImage(swtResources.getImage(R.code_circleSel));
	}

	public void setItemClass(Class<?> itemClass) {
		// The Class is stored, not an instance; showTab instantiates it on first display.
		tabLabel.setData("class", itemClass);
		
	}
}
