/*
 * A window that lists the available cards and sends one when its row's send action is clicked.
 * `initData` queries the card list, and `renderCards` turns the returned JSON array into table
 * rows, keeping each row's JSON object on its item. On success the send closes the window; on
 * failure it shows the error as a tip. `showCardMessage` keeps one shared instance and builds a
 * new one only when none exists or the last one is closed. It reloads the data on every call.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.ktable.ContentForm;
import cn.jalsavel.frame.ktable.KSTable;
import cn.jalsavel.frame.ktable.KSTableClickListener;
import cn.jalsavel.frame.ktable.KSTableModel;
import cn.jalsavel.frame.ktable.KsTableColumn;
import cn.jalsavel.frame.ktable.KsTableItem;
import cn.jalsavel.frame.ktable.KsTableItemCell;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * 发送卡片消息shell
 * 
 */
@SuppressWarnings("rawtypes")
public class KSMicroCardMessage extends KSFrame2015 {

	private KSTable table;
	protected KSTableModel tableModel;
	private Composite tableHost;
	private KSTableClickListener clickListener;
	// 防止重复点击
	private boolean clicking = false;

	/**
	 * The window reused by `showCardMessage`.
	 */
	private static KSMicroCardMessage instance;

	public KSMicroCardMessage(Shell parent, int args) {
		super(parent, args);
	}

	@Override
	public void createBody(Composite body) {
		// 顶部布局
		GridData pd1 = new GridData(GridData.FILL_HORIZONTAL);
		pd1.heightHint = 30;
		bodyCanvas.setLayoutData(pd1);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		tableHost = new Composite(body, SWT.NONE);
		tableHost.setLayoutData(new GridData(GridData.FILL_BOTH));
		tableHost.setLayout(new FillLayout());

		// 表格区域
		table = new KSTable(tableHost, 197376);
		Color white = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		table.setBackground(white);
		table.setColorTopBorder(KSTableModel.getRegisteredColor("tableheadtop"));
		table.setColorLeftBorder(white);
		table.setColorRightBorder(white);

		tableModel = new KSTableModel();
		table.setModel(tableModel);
		tableModel.setPersistWidths(true);

		// `column` increases after each header, so the headers sit at columns 1, 2 and 3 with
		// widths 125, 350 and 50. The model's column count comes from the four keys.
		int column = 1;
		List columns = new ArrayList();
		columns.add("indexNo");
		new KsTableColumn(table, 0, column, "\u5361\u7247\u7c7b\u578b").setColumnWidth(column++, 125);
		columns.add("leaveTime");
		new KsTableColumn(table, 0, column, "\u540d\u79f0").setColumnWidth(column++, 350);
		columns.add("status");		
		columns.add("operate");
		new KsTableColumn(table, 0, column, Messages.base_operate).setColumnWidth(column++, 50);
		tableModel.setColumnKeys(columns);
		tableModel.setColumnCount(columns.size());

		tableModel.setCheckboxEnabled(false);

		// 添加按钮
		addTwoButtons(body, "", "");

	}

	@Override
	public void initData() {
		setProgressVisible(true);
		MainCtrl.getInstance().getMessageCtrl().queryCardList(new KsCommCommandImpl(this) {
			public void onSuccess(Object result) {
				renderCards(result);
			}
		});
	}

	@SuppressWarnings({ "unchecked" })
	private void renderCards(Object result) {
		JSONArray wxMenuArray = JSONArray.fromObject(result);
		if (wxMenuArray != null && wxMenuArray.size() > 0) {
			int k = 1, j = 1, i = 1;
			// One extra row sits ahead of the cards. For three cards the row count is 4, and items
			// go into rows 1 to 3.
			tableModel.setRowCount(wxMenuArray.size() + 1);
			for (int m = 0; m < wxMenuArray.size(); m++) {
				// `k`, `j` and `i` all start at 1 and step together. So the item's row, the cells'
				// row and the displayed serial number are the same for each card.
				int col = 0;
				JSONObject wxMenu = (JSONObject) wxMenuArray.get(m);

				KsTableItem item = new KsTableItem(table, SWT.NONE);
				table.putItem(k++, item);
				// The send handler later reads the card id back from this stored JSON.
				item.setData(KS.VALUE, wxMenu);
				// 序号
				new KsTableItemCell(item, j, col++, String.valueOf(i));
				// 卡片类型
				new KsTableItemCell(item, j, col++, getTypeLabel(wxMenu));
				// 名称
				new KsTableItemCell(item, j, col++, wxMenu.get("name"));
				// 操作选项
				List<ContentForm> operateList = new ArrayList<ContentForm>();
				operateList.add(new ContentForm(Messages.micro_send, null, true, getClickListener()));
				new KsTableItemCell(item, j, col++, operateList);
				i++;
				j++;
			}
		} else {
			// With no cards, only the leading row remains.
			tableModel.setRowCount(1);
		}

		// 刷新列表
		tableModel.initialize();
		table.redraw();
	}

	/**
	 * Three known type strings map to fixed labels, and any other type is returned unchanged. A
	 * null object gives "". A missing "type" key makes json-lib's `getString` throw.
	 */
	private String getTypeLabel(JSONObject wxMenu) {
		if (wxMenu == null) {
			return "";
		}
		String typeStr = wxMenu.getString("type");
		if ("question_list".equals(typeStr)) {
			typeStr = "\u95ee\u9898\u5217\u8868";
		} else if ("h5".equals(typeStr)) {
			typeStr = "\u56fe\u7247\u94fe\u63a5";
		} else if ("unsupport".equals(typeStr)) {
			typeStr = "\u5176\u4ed6";
		}
		return typeStr;
	}

	/**
	 * One listener is created on first use and shared by the send cell of every row.
	 */
	private KSTableClickListener getClickListener() {
		if (clickListener == null) {
			clickListener = new KSTableClickListener() {
				@Override
				public void onClick(Event evt, ContentForm cForm, String contentKey, int colIndex, int rowIndex) {
					if (clicking) {
						return;
					}
					try {
						clicking = true;
						KSTable ksTable = (KSTable) evt.widget;
						KsTableItem item = ksTable.getItem(rowIndex);
						// A click on a row with no item does nothing; `finally` still clears
						// `clicking`.
						if (item == null) {
							return;
						}
						ksTable.setSelection(colIndex, rowIndex, true);
						// Only the send action is handled; any other content key just selects the
						// cell.
						if (Messages.micro_send.equals(contentKey)) {// 发送
							JSONObject json = (JSONObject)item.getData(KS.VALUE);
							final String cardId = json.getString("douyinCardId");
							setProgressVisible(true);
							MainCtrl.getInstance().getMessageCtrl().sendCardMessage(cardId, new KsCommCommandImpl(KSMicroCardMessage.this) {
								public void onSuccess(Object result) {
									setProgressVisible(false);
									close();
								}
								public void doException(Throwable t) {
									setProgressVisible(false);
									createTip(tableHost, KSPromptDialog.resolveErrorMessage(t));								
								}
							});
						}
					} catch (Exception e) {
						PrintInfoUtil.print("\u5361\u7247\u6d88\u606f\u53d1\u9001", e);
					} finally {
						clicking = false;
					}
				}
			};
		}
		return clickListener;
	}

	/**
	 * An open instance is toggled from its minimized state instead of being rebuilt. Either way
	 * the card list is queried again, and the window is set to 600×450 and centered before `open`.
	 */
	public static void showCardMessage(Shell rootShell) {
		if (instance == null || instance.isClosed()) {
			instance = new KSMicroCardMessage(rootShell, SWT.NONE);
			instance.initWindow("\u53d1\u9001\u5361\u7247\u6d88\u606f");
			instance.setMaxVisible(false);
			instance.resizable = false;
		} else {
			instance.toggleMinimized();
		}
		instance.initData();
		// 置顶
		OS.SetWindowPos(instance.handle, -1, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, 0);

		instance.setMinimized(false);
		instance.setSize(600, 450);
		frameUtil.centerShell(instance);
		instance.open();

		// 取消置顶
		OS.SetWindowPos(instance.handle, -2, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, 0);
	}
}
