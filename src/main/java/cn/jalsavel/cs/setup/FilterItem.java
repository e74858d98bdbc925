/*
 * Provides a filter-style tab for a setting dialog. buildLayout creates a narrow indicator label
 * and a full-width bold tab label, both with the filter background image, then calls onSetup.
 * Pressing the tab asks the parent dialog to select it, and a click runs onActivated. markSelected
 * switches both labels to the selected image.
 */
package cn.jalsavel.cs.setup;

import cn.jalsavel.frame.listener.MouseClickListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public abstract class FilterItem extends SetItem {

	protected FilterItem(Composite parentPanel, SetDialog dialog, Composite contentPanel) {
		super(parentPanel, dialog, contentPanel);
	}

	@Override
	public void buildLayout(Composite parent) {

		indicatorLabel = frameUtil.createSpannedLabel(parent, 10, 31);
		indicatorLabel.setBackgroundImage(swtResources.getImage(R.hiccup_filterShow));
		tabLabel = projectGuiUtil.createCLabel(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 31;
		tabLabel.setLayoutData(gridData);

		// The font is made per item and disposed with the tab label, since SWT fonts hold system
		// resources.
		final Font tabFont = new Font(Display.getDefault(), "宋体", 10, SWT.BOLD);
		tabLabel.setFont(tabFont);
		tabLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				tabFont.dispose();
			}
		});
		tabLabel.setBackgroundImage(swtResources.getImage(R.hiccup_filterShow));

		// Called last because the listener uses both labels, which must already exist.
		onSetup();

	}

	/** 
	 * @Title: addListeners
	 * @Description: 添加监听器
	 */
	@Override
	protected void onSetup() {
		tabLabel.addMouseListener(new MouseClickListener() {

			public void mouseDown(MouseEvent e) {
				// Hands both labels to the dialog so it can change which tab is shown as selected.
				parentDialog.selectFilterTab(tabLabel, indicatorLabel);
			}

			@Override
			public void mouseClick(MouseEvent e) {
				onActivated();
			}
		});
	}

	@Override
	public void markSelected() {
		tabLabel.setBackgroundImage(swtResources.getImage(R.hiccup_filterSel));
		indicatorLabel.setBackgroundImage(swtResources.getImage(R.hiccup_filterSel));
		tabLabel.setForeground(swtResources.getColor(R.color_black));
	}
}
