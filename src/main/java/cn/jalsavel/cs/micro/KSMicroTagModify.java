/*
 * A dialog that lists all WeChat tags with a check box, a name and a colour on each row. The rows
 * whose ids are in the given comma-separated list start out checked. initData fetches the tags
 * asynchronously, fills the table and also passes the list to the parent panel. On save, the
 * tagIds of the checked rows go to a KSMicroDatum, either the one set through setDatum or one
 * found from the main shell.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.ktable.CheckForm;
import cn.jalsavel.frame.ktable.ContentForm;
import cn.jalsavel.frame.ktable.KSTable;
import cn.jalsavel.frame.ktable.KSTableModel;
import cn.jalsavel.frame.ktable.KsTableColumn;
import cn.jalsavel.frame.ktable.KsTableItem;
import cn.jalsavel.frame.ktable.KsTableItemCell;
import cn.jalsavel.main.KSShortcut;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.web.form.weixin.WxTagsForm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 标签列表<br>
 * 同时该页面也可以做标签管理，设置标签属性
 * 
 *
 */
public class KSMicroTagModify extends KSFrameDialog {

	/**
	 * Shared request helper; its callback runs on the UI thread, so fillTable can update the table
	 * directly.
	 */
	private KSMicroTagCtrl tagCtrl = KSMicroTagCtrl.getInstance();

	/**
	 * Receives the fetched tag list. It also supplies the parent shell in the constructor, so it
	 * cannot be null there.
	 */
	private KSMicroTagPanel parentPanel;

	// 选中的标签列表,格式：id1,id2,....
	private String selTagIds;

	// 列表
	private KSTable tagTable;
	// 表格模型
	protected KSTableModel tableModel;

	/**
	 * Result of resolveDatum. It keeps its previous value when neither the explicit datum nor a
	 * main-shell lookup provides one.
	 */
	private KSMicroDatum currentDatum;
	
	/**
	 * Set through setDatum. When non-null, it takes precedence over the main-shell lookup.
	 */
	private KSMicroDatum datum;

	public KSMicroTagModify(final KSMicroTagPanel parentPanel, final String selIds) {
		super(parentPanel.getShell());
		this.parentPanel = parentPanel;
		this.selTagIds = selIds;
	}

	@Override
	public void initShellLayout(final Shell shell) {
		shell.setSize(400, 420);
		shell.setText(Messages.micro_tagmodify);
	}

	@Override
	public void createInnerContent(Composite mainCnt) {

		setCompactTitle(Messages.micro_tagmodify);

		createTable(mainCnt);

		createDefaultButtonBar(mainCnt);

		// Runs after the table exists, since the async callback fills tagTable and tableModel.
		initData();
	}

	@Override
	public void initData() {
		// The progress indicator is shown until the query returns; that callback is handled
		// through KsCommCommandImpl.
		setProgressVisible(true);
		tagCtrl.queryTagsAsync("wx_queryTags", null, new KsCommCommandImpl(this) {
			@Override
			public void onSuccess(Object bean) {
				List<WxTagsForm> tagList = (List<WxTagsForm>) bean;
				fillTable(tagList);

				if (parentPanel != null) {
					parentPanel.setTagList(tagList);
				}
			}
		});
	}

	/**
	 * 填充列表
	 * 
	 * @param tagList
	 */
	private void fillTable(List<WxTagsForm> tagList) {
		if (tagList != null) {
			// Row 0 is the header, so data rows start at 1. Column 0 holds the check state, so
			// cells start at column 1.
			int row = 1, col = 1, indexNo = 1;
			KsTableItem item;
			Long tagId;
			WxTagsForm form;
			ContentForm contentForm;
			CheckForm checkForm;

			// One row per tag plus the header; for example, 5 tags give 6 rows.
			tableModel.setRowCount(tagList.size() + 1);
			for (Iterator iterator = tagList.iterator(); iterator.hasNext();) {
				form = (WxTagsForm) iterator.next();
				col = 1;
				// 创建item
				tagTable.putItem(row, item = new KsTableItem(tagTable, SWT.NONE));

				// 是否选中
				checkForm = (CheckForm) tableModel.doGetContentAt(0, row);
				checkForm.sendNum = String.valueOf(indexNo);

				tagId = form.getTagId();
				// Each id is parsed and compared with the tag's id. For example, with selTagIds
				// "3,7" only the tags with ids 3 and 7 are checked, and a tag with a null id is
				// never checked.
				if (selTagIds != null) {
					for (String id : selTagIds.split(",")) {
						if (tagId == null || !tagId.equals(KSUtil.getLong(id))) {
							continue;
						}

						checkForm.checked = true;
						break;
					}
				}

				// The whole form is stored on the item, so collectColumnValues can later read
				// tagId from it.
				item.setData(KS.VALUE, form);

				// 标签名称
				new KsTableItemCell(item, row, col++, KSUtil.getString(form.getTagName()));

				contentForm = new ContentForm();
				// The tag colour is turned from its hex string into an RGB value before it is
				// resolved to a Color.
				contentForm.setColor(swtResources.getColor(SWTResourceManager
						.value16ToRgb(form.getTagColor())));
				new KsTableItemCell(item, row, col++, contentForm);

				indexNo++;
				row++;
			}
		} else {
			// With a null list, only the header row is left.
			tableModel.setRowCount(1);
		}

		// The model is initialised after all rows are set, and then the table is repainted.
		tableModel.initialize();

		tagTable.redraw();
	}

	@Override
	public boolean saveOrUpate() {
		String colName = "tagId";
		String tagIds = null;

		// Reads getTagId from each checked row. If nothing is checked, tagIds stays null.
		List<Object> list = collectColumnValues(tagTable, colName);
		if (list != null && list.size() >= 1) {
			tagIds = KSUtil.list2String(list);
		}

		// The chosen ids are handed to the resolved datum, which stores them and refreshes.
		KSMicroDatum microPanel = resolveDatum();
		microPanel.setTagsAndRefresh(tagIds);

		close();
		return true;
	}

	private void createTable(final Composite mainCnt) {
		tagTable = new KSTable(mainCnt, 197376);
		tagTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		Color whiteColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		tagTable.setBackground(whiteColor);
		tagTable.setColorTopBorder(KSTableModel.getRegisteredColor("tableheadtop"));
		tagTable.setColorLeftBorder(whiteColor);
		tagTable.setColorRightBorder(whiteColor);

		tableModel = new KSTableModel();
		tagTable.setModel(tableModel);

		// Keys are assigned by position. The first two visible columns show the tag name and
		// colour under these keys, and the third key has no visible column and holds the check
		// state.
		List<String> keyList = new ArrayList<String>();
		int columnIndex = 1;

		// 序号列
		keyList.add("indexNo");
		new KsTableColumn(tagTable, SWT.NONE, columnIndex, KSUtil.getString(Messages.micro_tagname))
				.setColumnWidth(columnIndex++, 125);

		// 标签颜色
		keyList.add("leaveTime");
		new KsTableColumn(tagTable, SWT.NONE, columnIndex, KSUtil.getString(Messages.micro_tagcolor))
				.setColumnWidth(columnIndex++, 70);

		// status列不显示 ,由于多选, 把status作为是否选中列
		keyList.add("status");

		// The column count comes from the key list, so there are 3 columns in total.
		tableModel.setColumnCount(keyList.size());
		tableModel.setColumnKeys(keyList);
	}

	/**
	 * 根据列名收集列值列表
	 * 
	 * @param table 列表对象
	 * @param col 列ID
	 * @return 列值集合
	 */
	public List<Object> collectColumnValues(KSTable table, String col) {
		List<Object> values = null;
		// Returns null for a missing table or an empty column name, and an empty list when no row
		// is checked.
		if (table == null || KSUtil.isEmpty(col)) {
			return values;
		}
		try {
			values = new ArrayList<Object>();

			KsTableItem items[] = table.getCheckedItems((KsTableItem) null);
			// Builds a getter name from the column name; for example, "tagId" becomes "getTagId".
			String getStr = "get" + col.substring(0, 1).toUpperCase() + col.substring(1);
			PrintInfoUtil.print(" getStr: " + getStr);
			if (items != null && items.length > 0) {
				for (KsTableItem item : items) {
					Object obj = item.getData(KS.VALUE);
					// getDeclaredMethod finds only methods declared on the object's own class, not
					// inherited ones. Any failure is logged and the values gathered so far are
					// returned.
					values.add(obj.getClass().getDeclaredMethod(getStr).invoke(obj));
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}

		return values;
	}

	private KSMicroDatum resolveDatum() {
		// With no explicit datum, it is looked up from the main shell: a DirsirMainShell supplies
		// its own datum, and otherwise the shortcut bar's panel is used when that bar exists.
		if (datum ==null ) {
			KSVerShell clientView = MainCtrl.getInstance().getMainShell();
			KSShortcut ksShortcut = clientView.getKsShortcut();

			// 终端信息
			if (clientView instanceof DirsirMainShell) {
				currentDatum = ((DirsirMainShell) clientView).getMicroDatum();
			} else if (ksShortcut != null) {
				currentDatum = ksShortcut.getMicroDatumPanel();
			}
		}else{
			currentDatum = datum;
		}
		
		return currentDatum;
	}
	
	public void setDatum(KSMicroDatum datum) {
		this.datum = datum;
	}
}
