package cn.jalsavel.frame.widgets;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.listener.MouseClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 下拉多选框：文本框显示选中项的文字（逗号分隔），点击后弹出带复选框的选项列表。
 * 选中项的值（List）保存在控件的KS.VALUE数据中，收集和填充表单时按此数据读写。
 */
public class KSCheckCombo extends Composite implements ResourceInterface {

	private Text textField;
	private Shell popupShell;
	/** 选项的文字 */
	private List<String> texts = new ArrayList<String>();
	/** 选项的值 */
	private List<String> values = new ArrayList<String>();
	/** 选中的选项的值 */
	private List<String> checkedValues = new ArrayList<String>();

	public KSCheckCombo(Composite parent, int style) {
		this(parent, style, null);
	}

	public KSCheckCombo(Composite parent, int style, GridLayout layout) {
		super(parent, style & SWT.BORDER);
		if (layout == null) {
			layout = new GridLayout(1, false);
		}
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		textField = new Text(this, SWT.READ_ONLY);
		textField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		textField.setBackground(swtResources.getColor(R.color_white));
		textField.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				setPopupVisible(popupShell == null || popupShell.isDisposed());
			}
		});
	}

	/**
	 * 表单字段名
	 */
	public void setFieldName(String fieldName) {
		setData(KS.NAME, fieldName);
	}

	public void setColName(String colName) {
		setFieldName(colName);
	}

	public void addItem(String text, String value) {
		texts.add(text);
		values.add(value);
	}

	/**
	 * 选中指定文字的选项
	 */
	public void selectText(String text) {
		int index = texts.indexOf(text);
		if (index >= 0 && !checkedValues.contains(values.get(index))) {
			checkedValues.add(values.get(index));
			updateValue();
		}
	}

	public void selectItem(String text) {
		selectText(text);
	}

	/**
	 * 设置KS.VALUE时（填充表单）同时勾选对应的选项，值为集合或逗号分隔的字符串
	 */
	@Override
	public void setData(String key, Object value) {
		super.setData(key, value);
		if (KS.VALUE.equals(key) && checkedValues != null) {
			checkedValues.clear();
			Collection<?> list = null;
			if (value instanceof Collection) {
				list = (Collection<?>) value;
			} else if (value != null && KSUtil.isNotEmpty(value.toString())) {
				list = Arrays.asList(value.toString().split(","));
			}
			if (list != null) {
				for (Object v : list) {
					if (v != null && values.contains(v.toString())) {
						checkedValues.add(v.toString());
					}
				}
			}
			refreshText();
		}
	}

	/**
	 * 选中项改变后更新显示文字和KS.VALUE数据
	 */
	private void updateValue() {
		super.setData(KS.VALUE, checkedValues.isEmpty() ? null : new ArrayList<String>(checkedValues));
		refreshText();
	}

	private void refreshText() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			if (checkedValues.contains(values.get(i))) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(texts.get(i));
			}
		}
		if (textField != null && !textField.isDisposed()) {
			textField.setText(sb.toString());
			textField.setToolTipText(sb.toString());
		}
	}

	private void setPopupVisible(boolean visible) {
		if (!visible) {
			if (popupShell != null && !popupShell.isDisposed()) {
				popupShell.dispose();
			}
			popupShell = null;
			return;
		}
		popupShell = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP | SWT.BORDER);
		popupShell.setLayout(new GridLayout(1, false));
		popupShell.setBackground(swtResources.getColor(R.color_white));
		popupShell.setBackgroundMode(SWT.INHERIT_FORCE);
		for (int i = 0; i < texts.size(); i++) {
			final String value = values.get(i);
			Button button = new Button(popupShell, SWT.CHECK);
			button.setText(KSUtil.getString(texts.get(i)));
			button.setSelection(checkedValues.contains(value));
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					checkedValues.remove(value);
					if (((Button) e.widget).getSelection()) {
						checkedValues.add(value);
					}
					updateValue();
				}
			});
		}
		popupShell.addShellListener(new ShellAdapter() {
			@Override
			public void shellDeactivated(ShellEvent e) {
				if (getDisplay().getCursorControl() == textField) {
					return;
				}
				setPopupVisible(false);
			}
		});
		Rectangle bounds = getBounds();
		Point location = getParent().toDisplay(bounds.x, bounds.y + bounds.height);
		Point size = popupShell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		popupShell.setBounds(location.x, location.y, Math.max(size.x, bounds.width), size.y);
		popupShell.open();
	}

}
