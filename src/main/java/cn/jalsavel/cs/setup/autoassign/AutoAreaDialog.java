/*
 * Shows one site's automatic service-area assignments in a checkable table, and lets the user add,
 * modify and delete them and switch the feature on or off. initData asks AutoAssignCtrl for the
 * selected site's data, and fillTable rebuilds the rows and the filter toggle from the returned
 * form. The site combo, the delete link and a successful delete all go back through initData, so
 * the table always shows what the controller returned most recently. The add button and the
 * per-row modify links open a single shared AutoServeAreaEdit, which gets this dialog, the
 * controller and the live customerIds list.
 */
package cn.jalsavel.cs.setup.autoassign;

import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.ui.CreatePagingPanel;
import cn.jalsavel.cs.ui.KSCommonShell;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.managecenter.McServiceDistributeDetailForm;
import cn.jalsavel.web.form.managecenter.McServiceDistributeForm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

/**
 * Builds its widgets through the KSCommonShell hooks createBody and addMainContent, and loads data
 * through initData.
 */
public class AutoAreaDialog extends KSCommonShell {

	/**
	 * Created once in the constructor, used for every load, delete and enable call, and handed to
	 * each editor.
	 */
	protected AutoAssignCtrl autoAssignCtrl;
	/**
	 * Filled by fillTable with one customer ID per table row. It is cleared and refilled in place,
	 * never reassigned, so an editor built earlier still holds the same list.
	 */
	private List<Integer> customerIds = new ArrayList<Integer>(); //保留客户ID列表

	/**
	 * Each selection change reloads the table. getSelectedSiteId reads the site ID from data
	 * stored on this combo.
	 */
	private Combo siteCombo; //下拉框
	/**
	 * Its KS.VALUE data holds a Boolean meaning enabled, and every image swap on this label
	 * branches on that flag.
	 */
	private Label filterLabel;
	/**
	 * Reused across opens until its frame is disposed, so at most one editor exists at a time.
	 */
	private AutoServeAreaEdit serveAreaEdit;
	/**
	 * Created on first use and shared by every row's modify link.
	 */
	private MouseListener modifyListener;

	private KSTable table;
	protected CreatePagingPanel pagingPanel;
	/**
	 * createPagingPanel reads these two flags, so addMainContent must set them before it calls
	 * that method.
	 */
	protected boolean showSelectLinks = true;
	protected boolean showPageSize = true;

	public AutoAreaDialog(Composite parent) {
		super(parent);
		autoAssignCtrl = new AutoAssignCtrl();
	}

	@Override
	public void createBody() {
		setShowExtraArea(false);
		getShell().setText(Messages.auto_earea);
	}

	@Override
	public void addMainContent(Composite parent) {
		// Set here, before createPagingPanel runs below, so the paging panel gets the select and
		// delete links and no page-size control.
		showSelectLinks = true;
		showPageSize = false;

		Composite topBar = new Composite(parent, SWT.NONE);
		GridData topBarLd = new GridData(GridData.FILL_HORIZONTAL);
		topBarLd.heightHint = 58;
		topBar.setLayoutData(topBarLd);
		topBar.setBackgroundImage(swtResources.getImage(R.auto_barback));
		topBar.setBackgroundMode(SWT.INHERIT_FORCE);
		// There are three columns because createServeAreaSection adds exactly three children to
		// topBar: the icon, the left part and the right part.
		GridLayout topLayout = new GridLayout(3, false);
		topLayout.marginLeft = 8;
		topLayout.marginRight = 20;
		topLayout.marginBottom = 0;
		topLayout.horizontalSpacing = 0;
		topLayout.verticalSpacing = 0;
		topBar.setLayout(topLayout);
		createServeAreaSection(topBar);

		Composite mainPanel = new Composite(parent, SWT.NONE);
		// There are three columns: the table panel, a 1-pixel separator label and the fixed-width
		// right panel.
		mainPanel.setLayout(frameUtil.createGridLayout(3));
		mainPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite tablePanel = new Composite(mainPanel, SWT.NONE);
		tablePanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		tablePanel.setLayout(frameUtil.createGridLayout(1));
		Composite tablePlace = new Composite(tablePanel, SWT.NONE);
		tablePlace.setLayout(new FillLayout());
		tablePlace.setLayoutData(new GridData(GridData.FILL_BOTH));
		createTable(tablePlace);
		createPagingPanel(tablePanel);

		// This empty label, 1 pixel wide and filling vertically, acts as the divider between the
		// table and the right panel.
		GridData bgLd = new GridData(GridData.FILL_VERTICAL);
		bgLd.widthHint = 1;
		projectGuiUtil.createLabel(mainPanel).setLayoutData(bgLd);

		Composite rightPanel = new Composite(mainPanel, SWT.NONE);
		GridData rightPanelLD = new GridData(GridData.FILL_VERTICAL);
		rightPanelLD.widthHint = 285;
		rightPanel.setLayoutData(rightPanelLD);
		rightPanel.setLayout(frameUtil.createGridLayout(1));
		rightPanel.setBackground(swtResources.getColor(R.color_white));
		rightPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		createRightPanel(rightPanel);

		addBottomBar(parent);
	}

	/**
	 * Builds the static help panel: a title bubble shaped like its image, then two titled
	 * explanation rows split by a separator image.
	 */
	private void createRightPanel(Composite parent) {
		//创建指示
		Composite topBar = new Composite(parent, SWT.NONE);
		GridData topBarLd = new GridData(GridData.FILL_BOTH);
		topBarLd.heightHint = 150;
		topBar.setLayoutData(topBarLd);
		topBar.setBackgroundImage(swtResources.getImage(R.industrial_rightback));
		topBar.setBackgroundMode(SWT.INHERIT_FORCE);
		topBar.setLayoutData(topBarLd);
		GridLayout topLayout = frameUtil.createGridLayout(1);
		topLayout.marginTop = 15;
		topBar.setLayout(topLayout);

		Composite textArea = new Composite(topBar, SWT.NONE);
		GridData textLd = new GridData();
		Image image = swtResources.getImage(R.industrial_hishu);
		// The composite is sized exactly to the image, so the region built from that image lines
		// up with the background.
		textLd.widthHint = image.getBounds().width;
		textLd.heightHint = image.getBounds().height;
		textArea.setLayoutData(textLd);
		Region region = KSUtil.getRegion(image);
		textArea.setRegion(region);
		region.dispose();
		textArea.setBackgroundImage(image);
		textArea.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout pseudoLayout = frameUtil.createGridLayout(1);
		pseudoLayout.marginLeft = 10;
		textArea.setLayout(pseudoLayout);

		CLabel prompt = projectGuiUtil.createCLabel(textArea, SWT.NONE, Messages.code_rebecochishu);
		prompt.setFont(swtResources.getBoldFont(FontResources.f11));
		prompt.setForeground(swtResources.getColor(R.color_white));
		prompt.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));

		Composite bottomBar = new Composite(topBar, SWT.NONE);
		bottomBar.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout bottomLayout = new GridLayout(1, false);
		bottomLayout.marginTop = 10;
		bottomLayout.marginLeft = 8;
		bottomLayout.marginRight = 20;
		bottomLayout.marginBottom = 5;
		bottomBar.setLayout(bottomLayout);
		addInfoRow(bottomBar, Messages.industrial_shunt, Messages.industrial_shuntprompt);
		Label separator = projectGuiUtil.createLabel(bottomBar);
		separator.setImage(swtResources.getImage(R.industrial_splitline));
		GridData layoutData = new GridData(GridData.CENTER, SWT.FILL, true, false);
		layoutData.horizontalSpan = 2;
		separator.setLayoutData(layoutData);
		addInfoRow(bottomBar, Messages.industrial_scope, Messages.industrial_scopeprompt);
	}

	/**
	 * Adds one help row: a bold blue title with a marker icon, then the prompt text under it as
	 * styled text.
	 */
	protected void addInfoRow(Composite parent, String label, String prompt) {
		CLabel lb = projectGuiUtil.createCLabel(parent, SWT.NONE, label);
		lb.setImage(swtResources.getImage(R.industrial_place));
		lb.setFont(swtResources.getBoldFont(FontResources.f10));
		lb.setForeground(swtResources.getColor(R.color_blue0));

		projectGuiUtil.createStyledText(parent, prompt, 23, 1);
	}

	//添加服务区设置区域
	private void createServeAreaSection(final Composite parent) {
		// The icon spans both rows of the three-column top bar, beside the left and right parts.
		final CLabel titleIcon = projectGuiUtil.createCLabel(parent);
		GridData iconLd = new GridData();
		iconLd.verticalSpan = 2;
		titleIcon.setLayoutData(iconLd);
		titleIcon.setImage(swtResources.getImage(R.auto_area));

		//左侧区域
		final Composite leftPart = new Composite(parent, SWT.NONE);
		GridData leftLd = new GridData(SWT.LEFT, SWT.FILL, true, true);
		leftLd.verticalSpan = 2;
		leftPart.setLayoutData(leftLd);
		// There are five columns. The first row holds only the title, which spans all 5. The
		// second row holds the prompt, the site label, the combo and the add button spanning 2,
		// which is 1+1+1+2 = 5.
		GridLayout leftLayout = new GridLayout(5, false);
		leftLayout.marginLeft = 0;
		leftLayout.marginRight = 0;
		leftLayout.marginBottom = 0;
		leftLayout.verticalSpacing = 0;
		leftPart.setLayout(leftLayout);

		Label label = projectGuiUtil.createLabel(leftPart, SWT.NONE, Messages.auto_servearea);
		label.setFont(swtResources.getBoldFont(FontResources.f11));
		GridData layoutData = new GridData(SWT.FILL, SWT.BOTTOM, true, true);
		layoutData.horizontalSpan = 5;
		label.setLayoutData(layoutData);

		CLabel prompt = projectGuiUtil.createCLabel(leftPart, SWT.NONE, Messages.auto_serveareatit);
		prompt.setForeground(swtResources.getColor(R.color_gray72));
		prompt.setLayoutData(new GridData(SWT.FILL, GridData.END, true, true));

		projectGuiUtil.createRightLabel(leftPart, Messages.mysetup_source_site + "：");

		siteCombo = frameUtil.createSiteCombo(leftPart);
		((GridData) siteCombo.getLayoutData()).widthHint = 80;
		siteCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				initData();
			}
		});

		// The button is a CLabel whose size comes from its background image, so the hover and
		// pressed images in bindAddButton replace it in the same footprint.
		GridData addButtonLd = new GridData(SWT.BEGINNING, SWT.FILL, true, false);
		addButtonLd.horizontalSpan = 2;
		Image buttonImage = swtResources.getImage(R.invite_area);
		addButtonLd.widthHint = buttonImage.getBounds().width;
		addButtonLd.heightHint = buttonImage.getBounds().height;

		CLabel addButton = projectGuiUtil.createCLabel(leftPart, SWT.CENTER, Messages.base_add);
		addButton.setLayoutData(addButtonLd);
		addButton.setBackgroundImage(buttonImage);
		addButton.setForeground(swtResources.getColor(R.color_white));
		bindAddButton(addButton);

		//右侧区域
		final Composite rightPart = new Composite(parent, SWT.NONE);
		GridData rightLd = new GridData(SWT.RIGHT, SWT.FILL, true, true);
		rightLd.verticalSpan = 2;
		rightPart.setLayoutData(rightLd);
		GridLayout rightLayout = frameUtil.createGridLayout(2);
		rightLayout.verticalSpacing = 5;
		rightPart.setLayout(rightLayout);

		// The Boolean flag starts as true to match the enabled image. fillTable later overwrites
		// both through setFilterState.
		filterLabel = projectGuiUtil.createLabel(rightPart, "");
		filterLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
		filterLabel.setData(KS.VALUE, true);
		filterLabel.setImage(swtResources.getImage(R.hiccup_filter));
		bindFilterToggle(filterLabel);
	}

	@Override
	public void initData() {
		setProgressVisible(true);

		// The handler casts the returned object to McServiceDistributeForm and passes it to
		// fillTable, which rebuilds the rows and the filter state.
		autoAssignCtrl.loadServeAreaData(new KsCommCommandImpl(this) {

			@Override
			public void onResult(Object returnObject) {
				McServiceDistributeForm retForm = (McServiceDistributeForm) returnObject;
				fillTable(retForm);
			}

		}, getSelectedSiteId());
	}

	/**
	 * A blank detail form tagged with the current site is built only when a new editor is needed.
	 * An editor that is still open is reopened as it is.
	 */
	private void openServeAreaEdit() {
		if (serveAreaEdit == null || serveAreaEdit.isFrameDisposed()) {
			McServiceDistributeDetailForm newDetailForm = new McServiceDistributeDetailForm();
			newDetailForm.setSiteId(getSelectedSiteId());
			serveAreaEdit = new AutoServeAreaEdit(table.getShell(), newDetailForm, autoAssignCtrl, this, customerIds);
		}
		serveAreaEdit.open();
	}

	public void handlePageChange(int pageIndex, int pageSize) {
	}

	/**
	 * 设置表格所有行的选中状态。
	 * @param selectAll 是否全选
	 */
	public void setAllChecked(boolean selectAll) {
		table.setAllChecked(selectAll);
	}

	//删除所有选中的数据
	public void deleteSelected() {
		// Rows come from their check state, not the table selection, so this acts on the rows
		// ticked through setAllChecked or each row's checkbox cell.
		KsTableItem[] listItems = table.getCheckedItems();

		//如果没有选择
		if (listItems == null || listItems.length < 1) {
			KSPromptDialog.showNoSelectionError(table.getShell());
			return;
		}

		//确认是否要删除
		if (KSConfirmDialog.confirmMessage(table.getShell())) {
			//验证通过，确认删除
			List<Integer> ids = new ArrayList<Integer>(); //需要删除的ID列表
			PrintInfoUtil.print("-----------setAllDel----items :" + listItems);
			if (listItems != null && listItems.length > 0) {
				for (KsTableItem item2 : listItems) {
					// Each row's KS.VALUE data is the detail form fillTable stored, and its ID is
					// what gets deleted.
					ids.add(((McServiceDistributeDetailForm) item2.getData(KS.VALUE)).getId());
				}
			}
			// The collected IDs are joined into one string for the single delete call, which
			// covers every checked row.
			final String imgIds = KSUtil.list2String(ids);

			setProgressVisible(true);
			// On success the dialog shows the default delete message, then calls initData, so
			// removed rows disappear only after the controller has answered.
			autoAssignCtrl.deleteServeAreas(new KsCommCommandImpl(this) {
				@Override
				public void onResult(Object retCommand) {
					KSPromptDialog.showDeleteSuccessDefault(AutoAreaDialog.this.getShell());
					initData();
				}
			}, imgIds, getSelectedSiteId());
		}
	}

	/**
	 * Rebuilds the table from the form. A null form leaves the table and filter unchanged. A form
	 * with a null detail list still updates the filter and leaves the table and customerIds empty.
	 */
	public void fillTable(McServiceDistributeForm form) {
		if (form == null) {
			return;
		}
		// The filter state is applied before the detail-list check, so it reflects the form even
		// when there are no rows.
		setFilterState(KSUtil.isTrue(form.getEnabled()));

		List<McServiceDistributeDetailForm> list = form.getDetailForms();
		table.clearItems();
		customerIds.clear();
		if (list == null) {
			return;
		}
		// The row number starts at 1 and is shown in the checkbox cell with a leading space, so
		// the third row reads " 3".
		int sn = 1; //序号
		for (McServiceDistributeDetailForm bean : list) {
			KsTableItem item = new KsTableItem(table, SWT.NONE);
			item.setData(KS.VALUE, bean);
			// The eight cells below follow the eight columns created in createTable, in the same
			// order. Adding or moving a column means changing both places.
			new KsTableItemCell(item, SWT.CHECK, " " + sn);
			new KsTableItemCell(item, KSUtil.getString(bean.getLoginName()));
			new KsTableItemCell(item, KSUtil.getString(bean.getUserName()));
			new KsTableItemCell(item, KSUtil.getString(bean.getNickName()));
			new KsTableItemCell(item, KSUtil.getString(bean.getDeptName()));
			new KsTableItemCell(item, KSUtil.getString(bean.getDistrArea()));
			new KsTableItemCell(item, KSUtil.getString(bean.getNoDistrArea()));
			KsTableItemCell cell = new KsTableItemCell(item, SWT.NONE, "");
			//设置保留客户ID集合
			customerIds.add(bean.getCustomerId());
			// The link carries its row's form in KS.VALUE, so the one shared modify listener can
			// tell which row was clicked.
			CLabel label = projectGuiUtil.createCLabelLink(cell, SWT.NONE, Messages.base_modify, null);
			label.setData(KS.VALUE, bean);
			label.addMouseListener(getModifyListener());
			sn++;
		}
		table.recalculateColumns();
		table.refresh();
	}

	//修改按钮的监听器
	private MouseListener getModifyListener() {
		if (modifyListener == null) {
			modifyListener = new MouseClickListener() {
				@Override
				public void mouseClick(MouseEvent event) {
					CLabel eventLabel = (CLabel) event.getSource();
					McServiceDistributeDetailForm bean = (McServiceDistributeDetailForm) eventLabel.getData(KS.VALUE);
					// The clicked row's form is used only when a new editor is created. If an
					// editor is still open, it is reopened unchanged.
					if (serveAreaEdit == null || serveAreaEdit.isFrameDisposed()) {
						serveAreaEdit = new AutoServeAreaEdit(table.getShell(), bean, autoAssignCtrl, AutoAreaDialog.this, customerIds);
					}
					serveAreaEdit.open();
				}
			};
		}
		return modifyListener;
	}

	private void createTable(Composite parent) {
		table = new KSTable(parent, SWT.NONE) {
			@Override
			public void onItemSelected(KsTableItem item) {
			}
		};
		table.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
		table.setRowHeight(28);
		// The auto-number column is first, so it lines up with the checkbox cell that fillTable
		// creates first in each row.
		new KSColumn(table, SWT.NONE, Messages.base_autosn).setSortPriority(50);
		new KSColumn(table, SWT.NONE, Messages.base_loginname).setSortPriority(70);
		new KSColumn(table, SWT.NONE, Messages.auto_realname).setSortPriority(80);
		new KSColumn(table, SWT.NONE, Messages.base_nickname).setSortPriority(80);
		new KSColumn(table, SWT.NONE, Messages.auto_department).setSortPriority(70);
		// This is the only column that grabs extra horizontal space, so the served-area text gets
		// the leftover width.
		new KSColumn(table, SWT.NONE, Messages.auto_servearea).setGrabHorizontal(true);
		new KSColumn(table, SWT.NONE, Messages.auto_noservearea).setSortPriority(100);
		//最后一列 操作
		new KSColumn(table, SWT.NONE, Messages.card_operate).setSortPriority(70);
		table.recalculateColumns();
	}

	protected void createPagingPanel(Composite parent) {
		//PagingPanel 订制全选，全不选和删除
		pagingPanel = new CreatePagingPanel(parent, showPageSize) {
			@Override
			public void onPageChanged(int pageNumber, int pageSize) {
				handlePageChange(pageNumber, pageSize);
			}
		};

		if (showSelectLinks) {
			//订制右侧操作条
			Composite right = pagingPanel.getPanel();
			// There are three columns, one for each link: select all, select none and delete.
			GridLayout layout = new GridLayout(3, false);
			layout.marginLeft = 10;
			layout.horizontalSpacing = 10;
			layout.marginRight = 15;
			right.setLayout(layout);

			//“全选”“全不选”“删除”
			final Label selectAllLabel = projectGuiUtil.createLabelLink(right, Messages.base_allsel);
			final Label selectNoneLabel = projectGuiUtil.createLabelLink(right, Messages.base_selectnone);
			final Label deleteLabel = projectGuiUtil.createLabelLink(right, Messages.base_del);

			// A single listener serves all three links and picks the action by comparing the
			// clicked widget with each label.
			MouseClickListener selectListener = new MouseClickListener() {
				@Override
				public void mouseClick(MouseEvent e) {
					Widget widget = (Widget) e.widget;
					if (widget == selectAllLabel) {
						setAllChecked(true);
					} else if (widget == selectNoneLabel) {
						setAllChecked(false);
					} else if (widget == deleteLabel) {
						deleteSelected();
					}
				}
			};
			selectAllLabel.addMouseListener(selectListener);
			selectNoneLabel.addMouseListener(selectListener);
			if (deleteLabel != null) {
				deleteLabel.addMouseListener(selectListener);
			}
		}

	}

	/**
	 * The label's Boolean KS.VALUE flag is the current enabled state. A click sends the negated
	 * flag to the controller, and the image and flag are flipped only in the result handler. For
	 * example, with the flag true the click sends false, and on the reply the label turns gray and
	 * the flag becomes false.
	 */
	protected void bindFilterToggle(final Label label) {
		label.addMouseListener(new MouseClickListener() {

			// Shows the pressed image for the current state while the button is held down. The
			// enabled and disabled states use different pressed images.
			public void mouseDown(MouseEvent event) {
				if ((Boolean) label.getData(KS.VALUE)) {
					label.setImage(swtResources.getImage(R.hiccup_filterDown));
				} else {
					label.setImage(swtResources.getImage(R.hiccup_down));
				}
			}

			@Override
			public void mouseClick(MouseEvent e) {
				setProgressVisible(true);
				// The flag is read once at click time and kept in a final variable, so the result
				// handler flips the value the request was built from.
				final boolean enabledFlag = (Boolean) label.getData(KS.VALUE);

				autoAssignCtrl.setServeAreaEnabled(new KsCommCommandImpl(AutoAreaDialog.this) {

					@Override
					public void onResult(Object returnObject) {
						if (enabledFlag) {
							label.setImage(swtResources.getImage(R.hiccup_gray));
						} else {
							label.setImage(swtResources.getImage(R.hiccup_filter));
						}
						label.setData(KS.VALUE, !enabledFlag);
					}

				}, getSelectedSiteId(), !enabledFlag);
			}

		});

		// Hover swaps in an "enter" image for the current state. Exit restores the same filter and
		// gray images that setFilterState uses, so both paths agree.
		label.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				if ((Boolean) label.getData(KS.VALUE)) {
					label.setImage(swtResources.getImage(R.hiccup_filterEnter));
				} else {
					label.setImage(swtResources.getImage(R.hiccup_enter));
				}
			}

			public void mouseExit(MouseEvent e) {
				if ((Boolean) label.getData(KS.VALUE)) {
					label.setImage(swtResources.getImage(R.hiccup_filter));
				} else {
					label.setImage(swtResources.getImage(R.hiccup_gray));
				}
			}
		});
	}

	/**
	 * A click opens the editor through openServeAreaEdit. Pressing and hovering swap the
	 * background image, and leaving restores the default invite_area image.
	 */
	protected void bindAddButton(final CLabel addLabel) {
		addLabel.addMouseListener(new MouseClickListener() {

			@Override
			public void mouseClick(MouseEvent event) {
				openServeAreaEdit();
			}

			public void mouseDown(MouseEvent event) {
				if (event.getSource() == addLabel) {
					addLabel.setBackgroundImage(swtResources.getImage(R.invite_areadown));
				}
			}
		});

		addLabel.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				if (e.getSource() == addLabel) {
					addLabel.setBackgroundImage(swtResources.getImage(R.invite_areaenter));
				}
			}

			public void mouseExit(MouseEvent e) {
				if (e.getSource() == addLabel) {
					addLabel.setBackgroundImage(swtResources.getImage(R.invite_area));
				}
			}
		});
	}

	/**
	 * Keeps the label's flag and image in step. Every toggle, hover and press handler later reads
	 * this flag.
	 */
	private void setFilterState(boolean enabled) {
		filterLabel.setData(KS.VALUE, enabled);
		if (enabled) {
			filterLabel.setImage(swtResources.getImage(R.hiccup_filter));
		} else {
			filterLabel.setImage(swtResources.getImage(R.hiccup_gray));
		}
	}

	/**
	 * The combo's data is keyed by the selection index as a string, so index 2 reads key "2". With
	 * nothing selected, SWT returns -1 and the lookup uses key "-1".
	 */
	public Integer getSelectedSiteId() {
		int index = siteCombo.getSelectionIndex();
		return KSUtil.getInteger(siteCombo.getData(index + ""));
	}
}
