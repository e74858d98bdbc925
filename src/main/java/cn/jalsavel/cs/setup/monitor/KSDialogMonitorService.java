/*
 * Dialog for choosing and ordering the customers shown in the dialog-list monitor. initData loads
 * monitor data in a background Job, then adds one tree item per entry on the UI thread, checked
 * unless its id is in the no-show list. The up and down buttons swap item contents, the select-all
 * and select-none buttons set checks, and each of these, like toggling a checkbox, sets changed.
 * saveOrUpate sends the order, checked items first, through memoryService.addCommandEntry. Its
 * callback updates each customer's monitored flag, closes the dialog and refreshes the sidebar
 * only when changed is set.
 */
package cn.jalsavel.cs.setup.monitor;

import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.dialoglist.DialogListCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 对话监控 《设置-》监控设置(监控接设置)
 * 
 */
public class KSDialogMonitorService extends KSFrameDialog {

	// 页面是否改变过
	private boolean changed = false;
	/**
	 * Holds only top-level items, one per customer; each item's KS.VALUE data is the customer id.
	 */
	private Tree customerTree;
	private Composite contentPanel;
	private Image onlineIcon;
	private DialogListCtrl listCtrl;
	private KSDialogList dialogList;

	public KSDialogMonitorService(Shell parentShell, DialogListCtrl listCtrl,
			KSDialogList dialogList) {
		super(parentShell);
		this.dialogList = dialogList;
		this.listCtrl = listCtrl;
	}

	@Override
	public void createInnerContent(Composite parent) {

		setCompactTitle(Messages.dl_monitor_set);

		// --容器部分
		contentPanel = new Composite(parent, SWT.NONE);
		contentPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Two columns: the tree on the left and the button column on the right, with the title
		// spanning both.
		GridLayout gridLayout2 = new GridLayout(2, false);
		gridLayout2.marginLeft = 15;
		gridLayout2.marginTop = 10;
		gridLayout2.verticalSpacing = 10;
		contentPanel.setLayout(gridLayout2);
		contentPanel.setBackground(swtResources.getColor(R.color_grayf8));
		contentPanel.setBackgroundMode(SWT.INHERIT_FORCE);

		// 标题-----------------------------------------
		Label titleLabel = projectGuiUtil.createLabel(contentPanel, 0,
				"请选择要监控的客服");
		GridData titleGridData = new GridData(GridData.FILL_HORIZONTAL);
		titleGridData.horizontalSpan = 2;
		titleLabel.setLayoutData(titleGridData);
		titleLabel.setFont(swtResources.getFont(FontResources.f10, SWT.BOLD));

		// 机构树--------------------------------------------
		int treeStyle = SWT.FULL_SELECTION|SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL|SWT.CHECK;
		customerTree = projectGuiUtil.createTree(contentPanel, treeStyle);
		customerTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		customerTree.setBackground(swtResources.getColor(R.color_white));

		// 上移，下移, 全选，全部不选--------------------------------------------------
		Composite toolComposite = new Composite(contentPanel, SWT.NONE);
		GridData gridData3 = new GridData(GridData.FILL_VERTICAL);
		gridData3.widthHint = 95;
		toolComposite.setLayoutData(gridData3);

		GridLayout toolLayout = new GridLayout(1, false);
		toolLayout.marginTop = 10;
		toolLayout.marginBottom = 15;
		toolLayout.marginRight = 15;
		toolComposite.setLayout(toolLayout);
		
		//设置监控信息上移按钮
		KSArrowBtn upBtn = new KSArrowBtn(toolComposite, SWT.NONE);
		upBtn.setLabel(Messages.base_moveup);
		// Every button handler sets changed, so the save callback knows to refresh the sidebar.
		upBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			public void handleEvent(Event event) {
				moveUp();
				changed = true;
			}
		});
		// The cast assumes KSArrowBtn has already given itself GridData layout data.
		GridData gridData22 = (GridData)upBtn.getLayoutData();
		gridData22.grabExcessVerticalSpace = false;
		
		//设置监控信息下移按钮
		KSArrowBtn downBtn = new KSArrowBtn(toolComposite, SWT.NONE);
		downBtn.setLabel(Messages.base_movedown);
		downBtn.initImageWithFrames(R.widget_blueBtn, 5,new Listener() {
			public void handleEvent(Event event) {
				moveDown();
				changed = true;
			}
		});
		GridData gridData23 = (GridData)downBtn.getLayoutData();
		gridData23.grabExcessVerticalSpace = false;
		
		//设置全选按钮
		KSArrowBtn allSelectBtn = new KSArrowBtn(toolComposite, SWT.NONE);
		allSelectBtn.setLabel(Messages.base_allsel);
		allSelectBtn.initImageWithFrames(R.widget_blueBtn, 5,new Listener() {
			public void handleEvent(Event event) {
				setAllChecked(true);
				changed = true;
			}
		});
		GridData gridData24 = (GridData)allSelectBtn.getLayoutData();
		gridData24.grabExcessHorizontalSpace = true;
		gridData24.horizontalAlignment = SWT.CENTER;
		gridData24.grabExcessVerticalSpace = false;
		
		//设置全部不选按钮
		KSArrowBtn noneSelectBtn = new KSArrowBtn(toolComposite, SWT.NONE);
		noneSelectBtn.setLabel(Messages.base_selectnone);
		noneSelectBtn.initImageWithFrames(R.widget_blueBtn, 5,new Listener() {
			public void handleEvent(Event event) {
				setAllChecked(false);
				changed = true;
			}
		});
		GridData gridData25 = (GridData)noneSelectBtn.getLayoutData();
		gridData25.grabExcessHorizontalSpace = true;
		gridData25.horizontalAlignment = SWT.CENTER;
		gridData25.grabExcessVerticalSpace = false;

		// 创建按钮
		createDefaultButtonBar(parent);

		addTreeListeners();
		// 初始化数据
		initData();
	}

	/**
	 * 增加树的相关监控
	 */
	private void addTreeListeners() {
		
		//树的渐变背影色控制
		customerTree.addListener(SWT.EraseItem, new Listener() {
			// Both ends use the same system selection color, so the gradient fill is a solid band.
			final Color gradientStart = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);
			final Color gradientEnd = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);

			public void handleEvent(Event event) {
				// Clearing HOT suppresses the native hover highlight; unselected rows then return
				// and keep the default drawing.
				event.detail &= ~SWT.HOT;
				if ((event.detail & SWT.SELECTED) == 0)
					return; // item not selected

				int clientWidth = customerTree.getClientArea().width;
				GC gc = event.gc;
				Color oldForeground = swtResources.getColor(R.color_white);
				Color oldBackground = gc.getBackground();
				gc.setForeground(gradientStart);
				gc.setBackground(gradientEnd);
				gc.fillGradientRectangle(0, event.y, clientWidth, event.height, false);
				gc.setForeground(oldForeground);
				gc.setBackground(oldBackground);
				// Clearing SELECTED stops the native selection highlight from painting over the
				// band just drawn.
				event.detail &= ~SWT.SELECTED;
			}
		});

		//树的选中事件监听
		customerTree.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				int detail = e.detail;
				// Only checkbox toggles count as a change; plain row selection does not.
				if (detail == SWT.CHECK) {
					changed = true;
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
	}

	@Override
	public boolean saveOrUpate() {
		// Items come back in their current visual order, so swaps made with the up and down
		// buttons decide the saved order.
		TreeItem[] items = customerTree.getItems();
		List<Integer> showList = new ArrayList<Integer>();
		List<Integer> noShowList = new ArrayList<Integer>();
		// Keyed by object identity, so each cached PcCustomerInfo instance gets its own checked
		// flag whatever its equals does.
		final Map<PcCustomerInfo, Boolean> monitoredMap = new IdentityHashMap<PcCustomerInfo, Boolean>();
		for (TreeItem item : items) {
			Integer customerId = KSUtil.getInteger(item.getData(KS.VALUE));
			PcCustomerInfo customerInfo = listCtrl.memoryService.getCustomerInfo(customerId);
			boolean checked = item.getChecked();
			if(checked){
				showList.add(customerId);
			}else{
				noShowList.add(customerId);
			}
			
			// The in-memory flag is updated only once the save callback arrives.
			if(customerInfo!=null)
				monitoredMap.put(customerInfo, checked);
		}
		// Unchecked ids are appended after the checked ones. Example: A checked, B unchecked, C
		// checked gives sortList [A, C, B] and noShowList [B].
		if(noShowList.size()>0){
			showList.addAll(noShowList);
			
		}
		final Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("sortList", showList);
		resultMap.put("noShowList", noShowList);
		listCtrl.memoryService.addCommandEntry((Map)resultMap, KS.MONITORNAME, 
				new KsCommCommand(){

					@Override
					public void doException(Throwable exception) {
						// The error prompt is shown only if the tree still exists, that is, only
						// while the dialog is open.
						if (!customerTree.isDisposed()) {
							KSPromptDialog.showExceptionDefault(getShell(), exception);
						}
					}

					@Override
					public void doCallback(Object result) {
						for (Map.Entry<PcCustomerInfo, Boolean> entry : monitoredMap.entrySet()) {
							entry.getKey().setIsMonitored(entry.getValue());
						}
						// Both branches close the dialog; only the changed branch also refreshes
						// the sidebar.
						if (changed) {
							close();
							dialogList.refreshSidebar(true);
						} else {
							close();
						}
					}
			
				});
		return true;
	}

	@Override
	public void initData() {

		if (onlineIcon == null) {
			onlineIcon = swtResources.getImage(R.status_dlOnline);
		}
		
		// Data is fetched off the UI thread, and the tree items are created inside asyncExec
		// because widgets may only be touched on the display thread.
		Job job = new Job("initData") {
			protected IStatus run(IProgressMonitor monitor) {
				Map resultMap = listCtrl.memoryService.getMonitorData();
				final List<BaseCustInfoForm> showList = (List<BaseCustInfoForm>)resultMap.get("showList");
				final List<Integer> noShowList = (List<Integer>)resultMap.get("noShowList");
				
				// A missing or empty show list leaves the tree empty.
				if(showList==null || showList.size()<1)
					return Status.OK_STATUS;
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (showList != null) {
							for (BaseCustInfoForm baseCustomerInfo : showList) {
								TreeItem item = new TreeItem(customerTree, SWT.NONE);
								Integer customerId = baseCustomerInfo.getBaseCustomerId();
								// Ids in the no-show list start unchecked; every other entry
								// starts checked.
								if(noShowList!=null && noShowList.contains(customerId)){
									item.setChecked(false);
								}else{
									item.setChecked(true);
								}
								String customName = frameUtil.getDisplayName(baseCustomerInfo);
								item.setText(customName);
								item.setImage(onlineIcon);
								item.setData(KS.VALUE, customerId);
							}
						}
					}
				});
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 上移
	 */
	private void moveUp() {
		int itemCount = customerTree.getItemCount();
		int selectionCount = customerTree.getSelection().length;

		// Needs at least two items and a selection, and moves only the first selected item.
		if (itemCount >= 2 && selectionCount != 0) {
			// 上移下移
			TreeItem item = customerTree.getSelection()[0];
			int index = customerTree.indexOf(item);

			// The top item cannot move up.
			if (index < 1)
				return;

			TreeItem item2 = customerTree.getItem(index - 1);
			swapItems(item, item2);
		}

	}

	/**
	 * 下移
	 */
	private void moveDown() {
		int itemCount = customerTree.getItemCount();
		int selectionCount = customerTree.getSelection().length;

		if (itemCount >= 2 && selectionCount != 0) {
			// 上移下移
			TreeItem item = customerTree.getSelection()[0];
			int index = customerTree.indexOf(item);

			// The last item cannot move down.
			if (index == itemCount - 1)
				return;

			TreeItem item2 = customerTree.getItem(index + 1);
			swapItems(item, item2);
		}

	}

	/**
	 * 交换两个树节点
	 * @param source
	 * @param target
	 */
	private void swapItems(TreeItem source, TreeItem target) {
		// 单个转换
		Integer tagId = NumberUtils.object2Integer(source.getData("value"));
		// Text, check state and id are exchanged, but not the image, since every item shares
		// onlineIcon.
		String tagWord = source.getText().trim();
		Boolean isChecked = source.getChecked();
		
		source.setText(target.getText().trim());
		source.setChecked(target.getChecked());
		source.setData(KS.VALUE, NumberUtils.object2Integer(target.getData(KS.VALUE)));

		target.setData(KS.VALUE, tagId);
		target.setText(tagWord);
		target.setChecked(isChecked);

		// Selection follows the moved entry. Example: with index 2 selected, moving up swaps
		// contents with index 1 and selects index 1, so another click keeps moving the same
		// customer.
		customerTree.setSelection(target);
	}

	/**
	 * 树全选, 全不选
	 * @param checked 是否选中
	 */
	private void setAllChecked(boolean checked) {
		TreeItem[] allItems = customerTree.getItems();
		for (TreeItem item : allItems) {
			item.setChecked(checked);
			// Child items are checked as well, although initData creates only top-level items.
			TreeItem[] childItems = item.getItems();
			for (TreeItem childItem : childItems) {
				childItem.setChecked(checked);
			}
		}
	}

	/**
	 * 重载了父类方法，目的：修改对话框大小的
	 */
	@Override
	public void initShellLayout(Shell shell) {
		// The dialog opens at a fixed 450 by 380 pixels.
		shell.setSize(450, 380);
	}

}
