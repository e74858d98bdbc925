/*
 * Lets the user name a custom visitor-history report, pick its report type, and choose and order
 * its display columns in a check tree, then hands the result to VisitorHistoryRecordCtrl. The
 * constructor takes the column list from savedResult[3]. createContent builds the widgets and then
 * runs initData, which fills the tree and sets aside the columns the user's privileges or enabled
 * services hide. Listeners and buttons keep the first tree row checked, and the move buttons
 * reorder rows by swapping their text, check state and data. saveOrUpate rebuilds the column list
 * from the tree in display order, appends the hidden columns, and then either notifies or saves
 * through the controller.
 */
package cn.jalsavel.cs.maintool.history;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.maintool.VisitorHistoryRecordCtrl;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 报表字段：自定义
 */
public class CustomReportEdit extends LeaveWordDialog {
	/**
	 * Four-slot array: name, report type key, list of checked column values, and the full column
	 * list; null when there is no earlier setting.
	 */
	private Object[] savedResult;
	/**
	 * 0 titles the dialog as an add and any other value as a modify; in manage mode, 1 also makes
	 * saveOrUpate call onCustomReportApplied instead of onCustomReportSelected.
	 */
	private int saveType; 
	/**
	 * Each entry is {value, columnText, columnName, shown flag}, where the flag may be a Boolean
	 * or a string that KSUtil.isTrue reads.
	 */
	private List<Object[]> columns;
	private boolean isManage = false;
	private VisitorHistoryRecordCtrl historyCtrl;
	/**
	 * Filled by initData; saveOrUpate appends these after the visible rows so they are kept in the
	 * saved list even though the user never sees them.
	 */
	private ArrayList<Object[]> hiddenColumns; // 隐藏的字段列表
	private Tree columnTree;
	private Text nameText;
	private Combo typeCombo;

	public CustomReportEdit(Shell parentShell, VisitorHistoryRecordCtrl historyCtrl, Object[] savedResult,int saveType, boolean isManage) {
		super(parentShell);
		this.historyCtrl = historyCtrl;
		this.savedResult = savedResult;
		this.saveType = saveType;
		this.isManage = isManage;
		if(savedResult != null) {
			// The dialog works on this same list object, and saveOrUpate clears it before building
			// its replacement.
			columns = (List<Object[]>) savedResult[3];
		}
		
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(450, 420);
		if (saveType == 0) {
			shell.setText(Messages.base_add + Messages.report_custome);
		}else{
			shell.setText(Messages.base_modify + Messages.report_custome);
		}
	}

	@Override
	public void createContent(Composite parent) {
		if (saveType == 0) {
			this.setCompactTitle(Messages.base_add + Messages.report_custome);
		}else{
			this.setCompactTitle(Messages.base_modify + Messages.report_custome);
		}

		// 标题栏
		Composite area =  new Composite(parent, SWT.NONE);
		Image titleIma = swtResources.getImage(R.history_hTitle);
		GridData rata = new GridData(GridData.FILL_HORIZONTAL);
		// Makes the title strip exactly as tall as its background image.
		rata.heightHint = titleIma.getBounds().height;
		area.setLayoutData(rata);
		area.setBackgroundImage(titleIma);
		area.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gl = frameUtil.createGridLayout(6);
		gl.marginLeft = 20;
		gl.marginRight = 20;
		area.setLayout(gl);

		this.projectGuiUtil.createLabel(area, SWT.NONE, Messages.report_name_label + "：");

		GridData layoutData = new GridData(SWT.FILL, GridData.CENTER, true, true);
		layoutData.widthHint = 130;
		this.nameText = projectGuiUtil.createText(area, SWT.BORDER, null);
		nameText.setLayoutData(layoutData);
		this.frameUtil.createSpacer(area);

		this.projectGuiUtil.createLabel(area, SWT.NONE, Messages.report_type_label + "：");
		this.typeCombo = projectGuiUtil.createCombo(area, SWT.READ_ONLY);

		GridData layoutData2 = new GridData(SWT.FILL, GridData.CENTER, false, true);
		layoutData2.widthHint = 130;
		this.typeCombo.setLayoutData(layoutData2);
		this.typeCombo.add(Messages.report_type_all);
		// Combo data is keyed by the item's index as a string, so saveOrUpate turns the selected
		// index into a type key with getData(index + ""). initData maps the key back to an index
		// with its own if-chain, so both lists must keep the same order.
		typeCombo.setData("0", "REPORT_TYPE_ALL");
		this.typeCombo.add(Messages.report_type_use);
		typeCombo.setData("1", "REPORT_TYPE_USE");
		this.typeCombo.add(Messages.report_type_miss);
		typeCombo.setData("2", "REPORT_TYPE_MISS");
		this.typeCombo.add(Messages.report_type_search);
		typeCombo.setData("3", "REPORT_TYPE_SEARCH");
		this.typeCombo.add(Messages.report_type_friend);
		typeCombo.setData("4", "REPORT_TYPE_FRIEND");
		this.typeCombo.add(Messages.report_type_bbs);
		typeCombo.setData("5", "REPORT_TYPE_BBS");
		this.typeCombo.add(Messages.report_type_direct);
		typeCombo.setData("6", "REPORT_TYPE_DIRECT");
		this.typeCombo.add(Messages.report_type_client);
		typeCombo.setData("7", "REPORT_TYPE_CLIENT");
		this.typeCombo.add(Messages.report_type_visitor);
		typeCombo.setData("8", "REPORT_TYPE_VISITOR");
		this.typeCombo.add(Messages.report_type_usemiss);
		typeCombo.setData("9", "REPORT_TYPE_USEMISS");
		this.typeCombo.add(Messages.report_type_robot);
		typeCombo.setData("10", "REPORT_TYPE_ROBOT");
		this.typeCombo.add(Messages.report_type_recept);
		typeCombo.setData("11", "REPORT_TYPE_RECEPT");
		this.typeCombo.select(0);

		Composite contentArea = new Composite(parent, SWT.NONE);
		GridLayout scgl = new GridLayout(2, false);
		scgl.marginLeft = 15;
		scgl.marginRight = 0;
		scgl.marginBottom = 20;
		contentArea.setLayout(scgl);
		contentArea.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 显示字段
		Composite groupBox = new Composite(contentArea, SWT.BORDER);
		groupBox.setLayout(frameUtil.createGridLayout(1));
		groupBox.setLayoutData(new GridData(GridData.FILL_BOTH));
		FillLayout groupBoxLayout = new FillLayout();
		groupBoxLayout.marginHeight = 5;
		groupBoxLayout.marginWidth = 5;
		groupBox.setLayout(groupBoxLayout);
		// 显示列
		this.columnTree = projectGuiUtil.createTree(groupBox, SWT.CHECK | SWT.FULL_SELECTION);


		// 按钮栏
		Composite buttonGroup = new Composite(contentArea, SWT.NONE);
		GridData bgGd = new GridData(GridData.FILL_VERTICAL);
		bgGd.widthHint = 80;
		buttonGroup.setLayoutData(bgGd);
		buttonGroup.setLayout(new GridLayout(1, false));

		KSArrowBtn checkAllBtn = new KSArrowBtn(buttonGroup, SWT.NONE);
		checkAllBtn.setLabel(Messages.base_checkall);
		checkAllBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				TreeItem[] items = columnTree.getItems();
				if(items==null || items.length<=0)return;
				for (TreeItem item : items) {
					item.setChecked(true);
				}
			}
		});

		GridData layoutData3_1 = (GridData)checkAllBtn.getLayoutData();
		// The cast relies on KSArrowBtn giving itself GridData; turning off vertical grab keeps
		// the buttons packed at the top of their column instead of spreading over its height.
		layoutData3_1.grabExcessVerticalSpace = false;

		KSArrowBtn reversedBtn = new KSArrowBtn(buttonGroup, SWT.NONE);
		reversedBtn.setLabel(Messages.base_selectanti);
		reversedBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				TreeItem[] items = columnTree.getItems();
				if(items==null || items.length<=0)return;
				for (TreeItem item : items) {
					item.setChecked(!item.getChecked());
				}
				// Re-checks the first row, which the tree keeps checked at all times. For example,
				// rows [true, false, true] invert to [false, true, false], and this line makes
				// them [true, true, false].
				items[0].setChecked(true);
			}
		});

		GridData layoutData3_2 = (GridData)reversedBtn.getLayoutData();
		layoutData3_2.grabExcessVerticalSpace = false;

		KSArrowBtn allNegationBtn = new KSArrowBtn(buttonGroup, SWT.NONE);
		allNegationBtn.setLabel(Messages.base_selectnone);
		allNegationBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				TreeItem[] items = columnTree.getItems();
				if(items==null || items.length<=0)return;
				for (TreeItem item : items) {
					item.setChecked(false);
				}
				// As with inversion, the first row stays checked, so select-none leaves exactly
				// one row checked.
				items[0].setChecked(true);
			}
		});

		GridData layoutData3_3 = (GridData)allNegationBtn.getLayoutData();
		layoutData3_3.grabExcessVerticalSpace = false;

		KSArrowBtn upMoveBtn = new KSArrowBtn(buttonGroup, SWT.NONE);
		upMoveBtn.setLabel(Messages.base_moveup);
		upMoveBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				moveUp();
			}
		});
		GridData layoutData3_4 = (GridData)upMoveBtn.getLayoutData();
		layoutData3_4.grabExcessVerticalSpace = false;

		KSArrowBtn downMoveBtn = new KSArrowBtn(buttonGroup, SWT.NONE);
		downMoveBtn.setLabel(Messages.base_movedown);
		downMoveBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				moveDown();
			}
		});
		GridData layoutData3_5 = (GridData)downMoveBtn.getLayoutData();
		layoutData3_5.grabExcessVerticalSpace = false;

		// 关闭按钮
		addKeyListenerRecursive(parent);
		createDefaultButtonBar(parent);
		// initData needs columnTree, nameText and typeCombo created above, and it sets
		// hiddenColumns, which saveOrUpate later appends.
		initData();
		addTreeListeners();// 添加listener
	}

	/**
	 * Adds custom painting for selected rows and a guard that keeps the first row checked.
	 */
	private void addTreeListeners(){
		columnTree.addListener(SWT.EraseItem,
				new Listener() {
			final Color colorFrom = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);
			final Color colorTo = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);
			public void handleEvent(Event event) {
				// Clearing HOT stops the native hover highlight; unselected rows are then left to
				// default painting.
				event.detail &= ~SWT.HOT;
				if((event.detail & SWT.SELECTED) == 0) return; /* item is not selected */

				int clientWidth = columnTree.getClientArea().width;                            
				GC gc = event.gc;
				Color oldBackground = gc.getBackground();
				Color coverForeground = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);

				gc.setForeground(colorFrom);
				gc.setBackground(colorTo);
				// Both colours are the system selection colour, so the gradient is flat; the plain
				// fill over it covers the whole client width rather than just the cell.
				gc.fillGradientRectangle(0, event.y, clientWidth, event.height, false);
				gc.fillRectangle(0, event.y, clientWidth, event.height);
				// White foreground is left on the GC so the item text drawn afterwards shows on
				// the selection colour, while the old background is restored.
				gc.setForeground(coverForeground);
				gc.setBackground(oldBackground);
				// Clearing SELECTED stops the platform from painting its own selection over this
				// fill.
				event.detail &= ~SWT.SELECTED;
			}
		});

		columnTree.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				// Only check-box clicks matter here; unchecking the first row is undone at once,
				// so the mouse can never leave that row unchecked.
				if(event.detail == SWT.CHECK) {
					TreeItem item = (TreeItem) event.item;
					int index = columnTree.indexOf(item);
					if(index == 0) {
						item.setChecked(true);
						return;
					}
				}
			}
		});
	}

	@Override
	public boolean saveOrUpate() {
		StringBuilder uPwdNull = new StringBuilder();
		String name = this.nameText.getText().trim();
		if (KSUtil.isEmpty(name)) {
			uPwdNull.append(KSUtil.getPromptingString(Messages.base_noempty2, Messages.report_name_label));
		}

		// -1 when nothing is selected; createContent selects index 0, so this normally holds a
		// type.
		int typeIndex = typeCombo.getSelectionIndex();
		if(typeIndex < 0){
			uPwdNull.append('\n' + KSUtil.getPromptingString(Messages.base_noempty2, Messages.report_type_label));
		}

		List<Integer> selectValues = new ArrayList<Integer>();
		if(columns!= null){
			// Clears the list object that still sits in the caller's savedResult[3]; a new list
			// then replaces the field.
			columns.clear();;
		}

		columns = new ArrayList<Object[]>();
		TreeItem[] items = columnTree.getItems();
		for (TreeItem item : items) {
			Integer value = NumberUtils.object2Integer(item.getData("value"));
			String columnText = (String) item.getData("columnText");
			String columnName = (String) item.getData("columnName");
			// Rows are stored in current tree order with the check state as the string "true" or
			// "false". value travels with its row through swaps, so a reorder changes list order
			// but not the values.
			columns.add(new Object[]{value, columnText, columnName, item.getChecked()+""});
			if(item.getChecked()){
				selectValues.add(value);
			}
		}
		// 添加隐藏项
		columns.addAll(hiddenColumns);
		// Only visible rows count here; hidden columns never satisfy this check.
		if(selectValues.size() < 1){
			uPwdNull.append('\n' + Messages.report_showcloumns_desc);
		}

		if (uPwdNull.length() < 1) {
			this.savedResult = new Object[4];
			savedResult[0] = name;
			// For example, index 2 gives getData("2"), which is REPORT_TYPE_MISS.
			savedResult[1] = typeCombo.getData(typeIndex + "");
			savedResult[2] = selectValues;
			savedResult[3] = columns;
			PrintInfoUtil.print( "访客历史报表设置  isManage:" + isManage + "  saveType:" + saveType);
			// Manage mode hands the result to the controller as applied (saveType 1) or selected
			// (any other value); otherwise the controller saves the columns.
			if(isManage){
				if(saveType == 1){
					historyCtrl.onCustomReportApplied(this.savedResult);
				}else{
					historyCtrl.onCustomReportSelected(this.savedResult);
				}
			}else{
				historyCtrl.saveReportColumns(this.savedResult);
			}
			close();
		} else {
			KSPromptDialog.showErrorShort(getFrameShell(), uPwdNull.toString());
		}

		return true;
	}

	@Override
	public void initData() {
		LocalSourceCtrl localsourceCtrl = LocalSourceCtrl.getInstance();
		boolean viewAreaPrivilege = localsourceCtrl.getMemoryService().hasPrivilege(Privileges.RE_OCVIEWAREA.name());
		boolean viewSourcePrivilege = localsourceCtrl.getMemoryService().hasPrivilege(Privileges.RE_OCVIEWSOURCE.name());
		boolean recIdEnabled = historyCtrl.memoryService.isServiceEnabled(IncrementServices.AF_OC_RECID.name());
		List<String> hiddens = new ArrayList<String>();
		if(!viewAreaPrivilege){
			hiddens.add("sourceProvince");
			hiddens.add("sourceIp");
			hiddens.add("sourceIpInfo");
		}

		if(!viewSourcePrivilege){
			hiddens.add("sourceType");
			hiddens.add("searchEngine");
			hiddens.add("keyword");
			hiddens.add("sourceUrl");
		}
		
		if(!recIdEnabled){
			hiddens.add("recId");
		}
		hiddenColumns = new ArrayList<Object[]>();
		// num counts every position in columns, null entries and hidden ones included, so it is
		// each column's original index. For [indexNo, sourceIp, visitTime] with sourceIp hidden,
		// the tree gets values 0 and 2 and the hidden entry gets 1.
		int num = 0;
		//设置树列表
		if(columns !=null){
			for (Object[] column : columns) {
				if(column != null) {
					String columnName = (String) column[2];
					if(hiddens.contains(columnName)){
						Object isView = column[3];
						Boolean flag = null;
						if(isView instanceof Boolean){
							flag = (Boolean)isView;
						}else {
							flag = KSUtil.isTrue( (String)isView);
						}
						// The first slot is replaced by the position, and the flag is turned into
						// a Boolean.
						hiddenColumns.add(new Object[]{num, column[1], columnName, flag});
					}else{
						TreeItem item = new TreeItem(columnTree, SWT.CHECK);
						String columnText =  KSUtil.getString(column[1]);
						Object[] languageColumn = historyCtrl.dbService.getFieldRowMap().get(columnText);
						// A text that is a key of the field-row map is shown as it is; otherwise
						// it is lowercased and looked up as a message key.
						if(languageColumn!=null){// 如果 是中文列表
							item.setText(columnText);
						}else {
							item.setText(Messages.getLanguageString(columnText.toLowerCase()));
						}
						item.setData("value", num);
						item.setData("columnText", column[1]);
						item.setData("columnName", columnName);
						Object isView = column[3];
						Boolean flag = null;
						// The column at position 0 is always shown checked, whatever was saved.
						if(num == 0){
							flag = true;
						}else {
							if(isView instanceof Boolean){
								flag = (Boolean)isView;
							}else {
								flag = KSUtil.isTrue( (String)isView);
							}
						}
						item.setChecked(flag);
					}
				}
				num++;
			}
		}
		//旧的配置
		if(this.savedResult == null) return;

		this.nameText.setText(KSUtil.getString((String) savedResult[0]));

		String type = (String) savedResult[1];
		// Keys must match the data set on the combo in createContent; an unknown key leaves index
		// 0 selected.
		if("REPORT_TYPE_ALL".equals(type)){
			this.typeCombo.select(0);
		}else if("REPORT_TYPE_USE".equals(type)){
			this.typeCombo.select(1);
		}else if("REPORT_TYPE_MISS".equals(type)){
			this.typeCombo.select(2);
		}else if("REPORT_TYPE_SEARCH".equals(type)){
			this.typeCombo.select(3);
		}else if("REPORT_TYPE_FRIEND".equals(type)){
			this.typeCombo.select(4);
		}else if("REPORT_TYPE_BBS".equals(type)){
			this.typeCombo.select(5);
		}else if("REPORT_TYPE_DIRECT".equals(type)){
			this.typeCombo.select(6);
		}else if("REPORT_TYPE_CLIENT".equals(type)){
			this.typeCombo.select(7);
		}else if("REPORT_TYPE_VISITOR".equals(type)){
			this.typeCombo.select(8);
		}else if("REPORT_TYPE_USEMISS".equals(type)){
			this.typeCombo.select(9);
		}else if("REPORT_TYPE_ROBOT".equals(type)){
			this.typeCombo.select(10);
		}else if("REPORT_TYPE_RECEPT".equals(type)){
			this.typeCombo.select(11);
		}

	}

	/**
	 * Acts on the first selected row, and does nothing with fewer than two rows, with no
	 * selection, or when that row is already at the top.
	 */
	private void moveUp(){
		int iCount = columnTree.getItemCount();
		int flag = columnTree.getSelection().length;
		if(iCount < 2 || flag == 0)return;
		TreeItem activeItem = columnTree.getSelection()[0];
		int index = columnTree.indexOf(activeItem);
		if(index<1)return;
		TreeItem aboveItem = columnTree.getItem(index-1);
		swapItems(activeItem, aboveItem);
	}

	/**
	 * Mirror of moveUp; the last row cannot move down.
	 */
	private void moveDown(){
		int iCount = columnTree.getItemCount();
		int flag = columnTree.getSelection().length;
		if(iCount < 2 || flag == 0)return;
		TreeItem activeItem = columnTree.getSelection()[0];
		int index = columnTree.indexOf(activeItem);
		if(index==iCount-1)return;
		TreeItem belowItem = columnTree.getItem(index+1);
		swapItems(activeItem, belowItem);
	}

	/**
	 * Swaps the visible text, check state and all three data values between two rows rather than
	 * moving TreeItems. Any swap involving the indexNo column is refused, which pins that column
	 * in place.
	 */
	private void swapItems(TreeItem activeItem,TreeItem otherItem){
		// 当前的项
		Integer value1 = NumberUtils.object2Integer(activeItem.getData("value"));
		String columnText1 = (String) activeItem.getData("columnText");
		String columnName1 = (String) activeItem.getData("columnName");

		String columnName2 = (String) otherItem.getData("columnName");

		if("indexNo".equals(columnName1) || "indexNo".equals(columnName2))return;
		// 需要交换的项
		String text1 = activeItem.getText().trim();
		Boolean flag1 = activeItem.getChecked();

		activeItem.setText(otherItem.getText().trim());
		activeItem.setChecked(otherItem.getChecked());
		activeItem.setData("value", NumberUtils.object2Integer(otherItem.getData("value")));
		activeItem.setData("columnText",(String) otherItem.getData("columnText"));
		activeItem.setData("columnName", columnName2);

		otherItem.setData("value", value1);
		otherItem.setData("columnText",columnText1);
		otherItem.setData("columnName", columnName1);
		otherItem.setText(text1);
		otherItem.setChecked(flag1);

		// 选中移动后的项
		columnTree.setSelection(otherItem);
	}

}
