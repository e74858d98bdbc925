package cn.jalsavel.frame.ktable;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellSelectionListener;
import de.kupzog.ktable.KTableModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * 基于KTable的表格：单元格内容由KSTableModel提供，每一行对应一个KsTableItem（保存该行的数据）。
 * 第0列为序号和多选框（CheckForm）。单元格内容为带点击监听的ContentForm时，点击其文字或图片
 * 时通知该监听。
 */
public class KSTable extends KTable {

	/** 行号 -> 行对象 */
	private Map<Integer, KsTableItem> items = new HashMap<Integer, KsTableItem>();

	private Color colorTopBorder;
	private Color colorLeftBorder;
	private Color colorRightBorder;

	public KSTable(Composite parent, int style) {
		super(parent, style);
		// 边框画在单元格之上
		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				drawBorders(e.gc);
			}
		});
		addCellSelectionListener(new KTableCellSelectionListener() {
			@Override
			public void cellSelected(int col, int row, int statemask) {
				notifyContentClick(col, row);
			}

			@Override
			public void fixedCellSelected(int col, int row, int statemask) {
			}
		});
	}

	private void drawBorders(GC gc) {
		Rectangle area = getClientArea();
		Color old = gc.getForeground();
		if (colorTopBorder != null) {
			gc.setForeground(colorTopBorder);
			gc.drawLine(0, 0, area.width - 1, 0);
		}
		if (colorLeftBorder != null) {
			gc.setForeground(colorLeftBorder);
			gc.drawLine(0, 0, 0, area.height - 1);
		}
		if (colorRightBorder != null) {
			gc.setForeground(colorRightBorder);
			gc.drawLine(area.width - 1, 0, area.width - 1, area.height - 1);
		}
		gc.setForeground(old);
	}

	/**
	 * 点击的单元格中有带监听的ContentForm，且鼠标落在其上次绘制的位置时通知监听
	 */
	@SuppressWarnings("unchecked")
	private void notifyContentClick(int col, int row) {
		KTableModel model = getModel();
		if (model == null) {
			return;
		}
		Object content = model instanceof KSTableModel ? ((KSTableModel) model).doGetContentAt(col, row) : model.getContentAt(col, row);
		List<ContentForm> forms = new ArrayList<ContentForm>();
		if (content instanceof ContentForm) {
			forms.add((ContentForm) content);
		} else if (content instanceof List<?>) {
			for (Object o : (List<Object>) content) {
				if (o instanceof ContentForm) {
					forms.add((ContentForm) o);
				}
			}
		}
		Point pt = toControl(getDisplay().getCursorLocation());
		for (ContentForm form : forms) {
			Rectangle bounds = form.getBounds();
			if (form.getListener() != null && bounds != null && bounds.contains(pt)) {
				Event event = new Event();
				event.widget = this;
				event.x = pt.x;
				event.y = pt.y;
				form.getListener().onClick(event, form, form.getText(), col, row);
				break;
			}
		}
	}

	public void setColorTopBorder(Color colorTopBorder) {
		this.colorTopBorder = colorTopBorder;
	}

	public void setColorLeftBorder(Color colorLeftBorder) {
		this.colorLeftBorder = colorLeftBorder;
	}

	public void setColorRightBorder(Color colorRightBorder) {
		this.colorRightBorder = colorRightBorder;
	}

	/**
	 * 设置行对象
	 */
	public void putItem(int row, KsTableItem item) {
		items.put(row, item);
	}

	public void addItem(int row, KsTableItem item) {
		putItem(row, item);
	}

	/**
	 * 获取行对象
	 */
	public KsTableItem getItem(int row) {
		return items.get(row);
	}

	public KsTableItem getItemAt(int row) {
		return getItem(row);
	}

	/**
	 * 清空所有行（行对象和单元格内容）
	 */
	public void clearItems() {
		KTableModel model = getModel();
		if (model instanceof KSTableModel) {
			((KSTableModel) model).clearCellContents();
		}
		items.clear();
	}

	public void removeAllItems() {
		clearItems();
	}

	/**
	 * 多选框勾选的行；没有勾选时返回当前行item（item为空时返回空数组）
	 */
	public KsTableItem[] getSelectedItems(KsTableItem item) {
		List<KsTableItem> list = new ArrayList<KsTableItem>();
		KTableModel model = getModel();
		if (model instanceof KSTableModel) {
			for (Map.Entry<Integer, KsTableItem> entry : items.entrySet()) {
				Object content = ((KSTableModel) model).doGetContentAt(0, entry.getKey());
				if (content instanceof CheckForm && ((CheckForm) content).checked) {
					list.add(entry.getValue());
				}
			}
		}
		if (list.isEmpty() && item != null) {
			list.add(item);
		}
		return list.toArray(new KsTableItem[list.size()]);
	}

	public KsTableItem[] getCheckedItems(KsTableItem item) {
		return getSelectedItems(item);
	}

	/**
	 * 勾选或取消勾选所有行的多选框
	 */
	public void selectAll(boolean checked) {
		KTableModel model = getModel();
		if (model instanceof KSTableModel) {
			for (Integer row : items.keySet()) {
				Object content = ((KSTableModel) model).doGetContentAt(0, row);
				if (content instanceof CheckForm) {
					((CheckForm) content).checked = checked;
				}
			}
		}
		redraw();
	}

}
