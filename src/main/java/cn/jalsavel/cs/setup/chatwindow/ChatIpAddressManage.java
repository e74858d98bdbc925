/*
 * Lays out an IP address page on AntiClientPanel. initUi fills the panel with a vertically
 * scrolling area, points the inherited container at that area's content and adds one section
 * header. The constructor keeps the given controller in autoAssignCtrl.
 */
package cn.jalsavel.cs.setup.chatwindow;

import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.setup.autoassign.AntiClientPanel;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 聊天窗口-IP地址管理
 */
public class ChatIpAddressManage extends AntiClientPanel {
	private KSScrollComposite scrollComposite;
	private Composite pcTitleGroup;
	private AutoAssignCtrl autoAssignCtrl;
	
	public ChatIpAddressManage(Composite parent, int style,AutoAssignCtrl autoAssignCtrl) {
		super(parent, style);
		this.autoAssignCtrl = autoAssignCtrl;
	}

	@Override
	public void initUi() {
		this.setLayout(frameUtil.createGridLayout(1));
		
		this.scrollComposite = new KSScrollComposite(this, SWT.NONE, SWT.V_SCROLL);
		// container is inherited. It must point at the scroll area's content before the
		// layout and header are attached to it.
		this.container = scrollComposite.getContent();
		scrollComposite.setContentLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		
		
		// Container spacing is 10 at the top, 14 on each side, 50 at the bottom and 30 between
		// stacked sections.
		GridLayout layout = this.frameUtil.createGridLayout(1);
		layout.marginTop = 10;
		layout.marginLeft = 14;
		layout.marginRight = 14;
		layout.marginBottom = 50;
		layout.verticalSpacing = 30;

		container.setLayout(layout);

		this.scrollComposite.updateMinSize();
		
		int index = 0;
		// index++ passes 0 for this first header and leaves index at 1.
		this.pcTitleGroup = this.createSectionHeader(this.container, Messages.chat_pctitle, index++);
		this.styleHeader(pcTitleGroup);
		this.pcTitleGroup.setData(stateKey, 2);
	}
	
	private void styleHeader(Composite group) {
		
	}
}
