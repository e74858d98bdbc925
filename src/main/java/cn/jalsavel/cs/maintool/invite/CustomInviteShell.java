/*
 * Manages a list of custom invites in a dialog: a numbered table with add, modify and delete
 * buttons beside it, and an HTML editor below whose content the OK action sends into the current
 * chat. The list lives in inviteList, which only refreshInviteTable assigns. addInvite,
 * onInviteChanged and deleteSelected change or redraw the list through that same method, and
 * onDisposed or submitInvites hand it to CustomInviteCtrl.saveInviteList. Add and modify go
 * through inviteCtrl.openInviteEdit, and refreshInviteTable has to be called with a list before
 * addInvite or deleteSelected can work on it. Selecting a row copies its content into the editor,
 * where it can be changed before sending.
 */
package cn.jalsavel.cs.maintool.invite;

import cn.jalsavel.cs.controller.setup.CustomInviteCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.individual.PcCustomInviteForm;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class CustomInviteShell extends KSFrameDialog {
	private CustomInviteCtrl inviteCtrl;
	/** 定制的邀请 */
	private List<PcCustomInviteForm> inviteList;

	private KSTable inviteTable;

	private HtmlEditor contentEditor;

	public CustomInviteShell(Composite parent, CustomInviteCtrl inviteCtrl) {
		super(parent.getShell());
		this.inviteCtrl = inviteCtrl;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.invite);
		shell.setSize(500, 570);
	}

	@Override
	public void createInnerContent(Composite composite) {
		super.setCompactTitle(Messages.invite);

		Composite rootComposite = new Composite(composite, SWT.NONE);
		rootComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		rootComposite.setBackground(swtResources.getColor(R.color_white));
		rootComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		rootComposite.setLayout(frameUtil.createGridLayout(1));

		createSectionTitle(rootComposite, Messages.invite_main_topic1);

		// 表格
		Composite tableComposite = new Composite(rootComposite, SWT.NONE);
		tableComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		GridLayout layout = new GridLayout(2, false);
		layout.marginRight = 20;
		layout.marginLeft = 20;
		tableComposite.setLayout(layout);

		// 表格区域
		Composite tableArea = new Composite(tableComposite, SWT.BORDER);
		tableArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		tableArea.setLayout(new FillLayout());
		createTableArea(tableArea);

		// 工具按钮区域
		Composite buttonArea = new Composite(tableComposite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_VERTICAL);
		gd.widthHint = 78;
		buttonArea.setLayoutData(gd);
		buttonArea.setLayout(new GridLayout(1, false));
		createButtonArea(buttonArea);

		// The editor area is added to the outer composite, not rootComposite, so it sits below the
		// whole table section and above the button bar.
		createEditorArea(composite);
		createDefaultButtonBar(composite);
	}

	private void createEditorArea(Composite composite) {
		Composite rootComposite = new Composite(composite, SWT.NONE);
		rootComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		rootComposite.setLayout(frameUtil.createGridLayout(1));
		rootComposite.setBackground(swtResources.getColor(R.color_white));
		rootComposite.setBackgroundMode(SWT.INHERIT_FORCE);

		createSectionTitle(rootComposite, Messages.invite_main_topic2);

		Composite editorComposite = new Composite(rootComposite, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginLeft = 25;
		layout.marginRight = 25;
		layout.marginBottom = 6;
		editorComposite.setLayout(layout);
		editorComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		contentEditor = new HtmlEditor(editorComposite);
	}

	private void createTableArea(Composite tableArea) {
		inviteTable = new KSTable(tableArea) {
			@Override
			public void onItemSelected(KsTableItem item) {
				// refreshInviteTable stores each row's form under KS.VALUE; the raw HTML content,
				// not the table's plain-text rendering, is loaded into the editor.
				PcCustomInviteForm form = (PcCustomInviteForm) item.getData(KS.VALUE);
				contentEditor.setContent(form.getContent());
			}
		};
		inviteTable.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));

		int lineHeight = 28;
		inviteTable.setRowHeight(lineHeight);
		(new KSColumn(inviteTable, SWT.NONE, Messages.base_autosn)).setSortPriority(50);
		(new KSColumn(inviteTable, SWT.NONE, Messages.base_title)).setSortPriority(100);
		(new KSColumn(inviteTable, SWT.NONE, Messages.base_content)).setGrabHorizontal(true);
		inviteTable.recalculateColumns();
	}

	private void createButtonArea(Composite buttonArea) {
		createArrowButton(buttonArea, Messages.base_add);
		createArrowButton(buttonArea, Messages.base_modify);
		createArrowButton(buttonArea, Messages.base_del);
	}

	protected KSArrowBtn createArrowButton(Composite parent, final String label) {
		KSArrowBtn arrowBtn = new KSArrowBtn(parent, SWT.NONE);
		arrowBtn.setLabel(label);
		// Each button's listener keeps its own label, which handleButtonClick compares against the
		// Messages constants to choose the action.
		arrowBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				handleButtonClick(label);
			}
		});
		((GridData) arrowBtn.getLayoutData()).grabExcessVerticalSpace = false;
		return arrowBtn;
	}

	private void handleButtonClick(String label) {
		if (Messages.base_add.equals(label)) {
			// A new form has a null id, so the edit dialog opens with the add title.
			inviteCtrl.openInviteEdit(new PcCustomInviteForm());
		} else if (Messages.base_modify.equals(label)) {
			// Modify and delete both need a row from getSelectedForm; without one, a no-selection
			// error is shown and nothing else happens.
			PcCustomInviteForm inviteForm = getSelectedForm();
			if (inviteForm == null) {
				KSPromptDialog.showNoSelectionError(getShell());
			} else {
				inviteCtrl.openInviteEdit(getSelectedForm());
			}
		} else if (Messages.base_del.equals(label)) {
			if (getSelectedForm() == null) {
				KSPromptDialog.showNoSelectionError(getShell());
			} else {
				if (KSConfirmDialog.confirmMessage(getShell())) {
					deleteSelected();
				}
			}
		}
	}

	private Label createSectionTitle(Composite parent, String title) {
		Composite promptComposite = new Composite(parent, SWT.NONE);
		Image backImage = swtResources.getImage(R.code_title2);
		GridData promptLabelGd = new GridData(GridData.FILL_HORIZONTAL);
		promptLabelGd.heightHint = backImage.getBounds().height;
		promptComposite.setLayoutData(promptLabelGd);
		promptComposite.setBackgroundImage(backImage);
		promptComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginLeft = 15;
		promptComposite.setLayout(layout);

		Label contentLabel = projectGuiUtil.createLabel(promptComposite, SWT.NONE, Messages.base_prompt + "：" + title);
		GridData contentGd = new GridData();
		contentGd.grabExcessVerticalSpace = true;
		contentGd.verticalAlignment = SWT.CENTER;
		contentLabel.setLayoutData(contentGd);
		return contentLabel;
	}

	/**
	 * 发送编辑器中的邀请内容，内容长度不合规时给出提示
	 * */
	@Override
	public boolean saveOrUpate() {
		String content = contentEditor.getContent();
		int length = KSValidateDialog.byteLength(content);
		// Content is sent only when its byte length is between 1 and 400, the same range the edit
		// dialog checks; 401 bytes shows the range prompt and keeps the dialog open.
		if (length != 0 && length <= 400) {
			// Sending goes through the main controller's message controller, and the dialog closes
			// right after the call.
			MainCtrl.getInstance().getMessageCtrl().sendChatContent(KSUtil.getString(content));
			this.close();
		} else {
			String message = KSValidateDialog.lengthRangeMessage(Messages.base_content, 1, 400);
			KSValidateDialog.showPrompt(getShell(), message);
		}
		return true;
	}

	/**
	 * 添加新邀请
	 */
	public void addInvite(PcCustomInviteForm inviteForm) {
		// The new form is appended to the shared list and the whole table is rebuilt, which also
		// gives the form the next sequence id.
		inviteList.add(inviteForm);
		refreshInviteTable(inviteList);
	}

	/**
	 * 修改邀请后
	 */
	public void onInviteChanged(PcCustomInviteForm inviteForm) {
		// Only the table is rebuilt from inviteList; the argument is not read, so edits appear
		// only if they were made on a form already in the list.
		refreshInviteTable(inviteList);
	}

	/**
	 * 删除已选行
	 */
	private void deleteSelected() {
		PcCustomInviteForm inviteForm = getSelectedForm();
		// List.remove(Object) drops the first element equal to the selected form, and the rebuild
		// renumbers the rest; deleting row 2 of 3 gives the former row 3 the id 2.
		inviteList.remove(inviteForm);
		refreshInviteTable(inviteList);
	}

	/**
	 * 关闭窗口
	 */
	@Override
	public void onDisposed() {
		// Closing the dialog saves the current list, the same call that submitInvites makes.
		inviteCtrl.saveInviteList(inviteList);
	}

	public KsTableItem getSelectedItem() {
		KsTableItem selectedItem = null;
		// The row is taken as the first entry of getVisibleItems, and null is returned when that
		// array is null or empty.
		KsTableItem[] allSelectedRows = inviteTable.getVisibleItems();
		if (allSelectedRows != null && allSelectedRows.length > 0) {
			selectedItem = allSelectedRows[0];
		}
		return selectedItem;
	}

	public PcCustomInviteForm getSelectedForm() {
		KsTableItem item = getSelectedItem();
		if (item != null) {
			return (PcCustomInviteForm) item.getData(KS.VALUE);
		}
		return null;
	}

	/**
	 * 绑定邀请列表
	 */
	public void refreshInviteTable(List<PcCustomInviteForm> inviteList) {
		KsTableItem item;
		inviteTable.clearItems();
		if (inviteList != null) {
			// The field is replaced only for a non-null list; a null argument clears the rows but
			// keeps the previous list.
			this.inviteList = inviteList;
			int number = 1;
			for (PcCustomInviteForm inviteForm : inviteList) {
				// Ids are rewritten to the 1-based row position on every rebuild, so an id shows
				// the current order rather than a stored key.
				inviteForm.setId(number);
				item = new KsTableItem(inviteTable, SWT.NONE);
				new KsTableItemCell(item, SWT.NONE, " " + number);
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(inviteForm.getTitle()));
				// The content column shows HtmlUtil.Html2Text of the content, while KS.VALUE keeps
				// the form with its original HTML.
				new KsTableItemCell(item, SWT.NONE, HtmlUtil.Html2Text(KSUtil.getString(inviteForm.getContent())));
				number++;
				item.setData(KS.VALUE, inviteForm);
			}
		}
		inviteTable.recalculateColumns();
		inviteTable.refresh();
	}

	/**
	 * 保存邀请列表
	 */
	public void submitInvites() {
		inviteCtrl.saveInviteList(inviteList);
	}

}
