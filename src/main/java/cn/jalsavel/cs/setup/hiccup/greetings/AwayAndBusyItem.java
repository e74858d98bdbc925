/*
 * Creates one entry of the reply list: a full-width CLabel, 23 pixels high, that shows a reply
 * title and asks its owning AwayAndBusy to select it when pressed.
 */
package cn.jalsavel.cs.setup.hiccup.greetings;

import cn.jalsavel.cs.ui.PublicShell;
import cn.jalsavel.frame.listener.MouseClickListener;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

//左侧列表中每一个表项
public class AwayAndBusyItem extends PublicShell {
	protected AwayAndBusyItem(Composite parent, AwayAndBusy busy, String title) {
		super(parent);
		this.ownerBusy = busy;
		this.setTitle(title);

	}
	private AwayAndBusy ownerBusy; //所属项目
	private CLabel label;
	@Override
	public void buildLayout(Composite parent) {
		label = projectGuiUtil.createCLabel(parent);
		GridData g = new GridData(GridData.FILL_HORIZONTAL);
		g.heightHint = 23;
		label.setLayoutData(g);
		addClickListener();
	}
	private void addClickListener(){
		label.addMouseListener(new MouseClickListener(){
			// Selection happens on mouse down, not on a full click, so the highlight appears as
			// soon as the label is pressed.
			public void mouseDown(MouseEvent e) {
				ownerBusy.selectLabel(label);
			}
			@Override
			public void mouseClick(MouseEvent e) {
				onItemClicked();
			}
		});
	}
	
	private void onItemClicked(){
	}
	/**
	 * Applies the highlight look directly, without changing which label the owner treats as
	 * selected.
	 */
	public void setSelectedStyle(){
		label.setBackgroundImage(swtResources.getImage(R.base_hSclel));
		label.setForeground(swtResources.getColor(R.color_white));
	}
	
	public void setTitle(String text){
		label.setText(text);
	}
	public CLabel getLabel(){
		return label;
	}
}
