/*
 * Shows a small always-on-top window with the plain-text content of a phrase tree item, placed to
 * the left of the tree. The constructor builds the window, its title label and its read-only text
 * area once. Each call to show fills the text for one item, trims it to a fixed pixel width with
 * an ellipsis, sizes the window to fit and shows it, or hides it when called with false.
 */
package cn.jalsavel.cs.contents.shortcut;

import cn.jalsavel.cs.util.BizConfig;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.ResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 常用语内容预览窗口
 */
public class CommonWordToolTip {

	/** 省略号 */
	private static final String ELLIPSIS = "..."; //$NON-NLS-1$

	/**
	 * With these measuring flags, line breaks and tabs are expanded and mnemonic '&' is processed,
	 * so measured widths follow how the text is drawn.
	 */
	private static final int MEASURE_FLAGS = SWT.DRAW_TRANSPARENT | SWT.DRAW_DELIMITER | SWT.DRAW_TAB | SWT.DRAW_MNEMONIC;

	private Shell tipShell;

	private Composite panel;

	private BizConfig config;

	private ResourceManager resourceManager;

	/** 常用语内容 */
	private Text contentText;

	/**
	 * 构造方法.
	 * @param shell 父Shell
	 */
	public CommonWordToolTip(Shell shell) {
		// The window takes no focus, stays on top and is a tool window, so it can appear over the
		// tree without taking input.
		tipShell = new Shell(shell.getShell(), SWT.NO_FOCUS | SWT.ON_TOP | SWT.TOOL);
		initLayout();
	}

	/**
	 * 初始化界面布局
	 */
	private void initLayout() {

		config = BizConfig.getInstance();
		resourceManager = ResourceManager.getInstance();

		tipShell.setLayout(new FillLayout());

		panel = new Composite(tipShell, SWT.NONE);
		panel.setBackground(resourceManager.getColor("#eeefe1"));
		panel.setBackgroundMode(SWT.INHERIT_FORCE);

		GridLayout layout = new GridLayout(2, false);
		panel.setLayout(layout);

		CLabel titleLbl = null;

		titleLbl = new CLabel(panel, SWT.NONE);
		titleLbl.setText(config.getText("BASE_CONTENT") + '：');
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		titleLbl.setLayoutData(gridData);

		contentText = new Text(panel, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.heightHint = 40;
		gridData.widthHint = 200;
		gridData.horizontalSpan = 2;
		contentText.setLayoutData(gridData);
	}

	/**
	 * 显示指定常用语的内容
	 * @param treeItem TreeItem
	 * @param isSelected 是否显示
	 */
	public void show(TreeItem treeItem, boolean isSelected) {
		if (!isSelected) {
			tipShell.setVisible(false);
			return;
		}
		
		// 显示内容
		String value = HtmlUtil.Html2Text(KSUtil.getString((String) treeItem.getData("value")));
		
		// The GC is only used for measuring and is disposed once the bounds are set.
		GC gc = new GC(contentText.getDisplay());
		// The 580-pixel budget passed here is separate from the text area's width hint of 200.
		String content = truncateText(gc, value, 580);
		contentText.setText(content);

		// 计算弹出窗口的大小
		panel.layout();
		Point panelSize = panel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Rectangle parentBounds = treeItem.getParent().getBounds();
		Rectangle itemBounds = treeItem.getBounds(0);
		
		Point toolLoc = treeItem.getParent().toDisplay(parentBounds.x, itemBounds.y);

		// 显示在树的左侧
		tipShell.setBounds(toolLoc.x - panelSize.x, toolLoc.y, panelSize.x, panelSize.y);
		gc.dispose();
		
		tipShell.setVisible(true);
	}
	
	/**
	 * 按可用宽度截断文本，超出部分以省略号代替
	 */
	protected String truncateText(GC gc, String value, int availableWidth) {
		// A null value stays null. When the budget is no wider than the "..." itself, only "..."
		// is returned, or a value of at most three characters that fits within that width.
		if (value == null) {
			return null;
		}
		int w = gc.textExtent(ELLIPSIS, MEASURE_FLAGS).x;
		if (availableWidth <= w ){
			return value.length() > ELLIPSIS.length() ? ELLIPSIS : gc.textExtent(value, MEASURE_FLAGS).x > w ? ELLIPSIS : value;
		}
	
		int l = value.length();
		if (l <= 0) {
			return value;
		}
		// Scanning starts at offset 1, aligned to a cluster boundary, and moves one cluster at a
		// time, measuring each prefix plus the ellipsis.
		int max = 1;
		TextLayout textLayout = new TextLayout(getDisplay());
		textLayout.setText(value);
		int i = clampOffset(textLayout, max);
		String s = ""; //$NON-NLS-1$
		while (i < l) {
			String s1 = s;
			s = value.substring(0, i);
			// If the offset did not lengthen the prefix, it is bumped by one so the loop keeps
			// moving.
			if (s1.length() == s.length()) {
				i++;
				continue;
			}
			int smallestWidth = gc.textExtent(s, MEASURE_FLAGS).x;
			// Stop once prefix plus ellipsis exceeds the width, stepping back to the previous
			// cluster start so the kept prefix fits and no cluster is split.
			if (smallestWidth + w > availableWidth) {
				// With 10-pixel characters, a 12-pixel ellipsis and 580 pixels, the 57-character
				// prefix gives 582, so i steps back to 56 and the result is 56 characters plus
				// "...", 572 pixels wide.
				i = textLayout.getPreviousOffset(i, SWT.MOVEMENT_CLUSTER);
				break;
			}
			if (smallestWidth + w >= availableWidth) {
				break;
			}
			i = textLayout.getNextOffset(i, SWT.MOVEMENT_CLUSTER);
		}
		// When the scan reached the end but the whole text is still too wide, the last cluster is
		// dropped.
		if (i >= l && gc.textExtent(value, MEASURE_FLAGS).x > availableWidth) {
			i = textLayout.getPreviousOffset(l, SWT.MOVEMENT_CLUSTER);
		}
	
		// An offset of 0, or one at or past the end, returns the text unchanged.
		String shortedValue = i == 0 || i >= l ? value : value.substring(0, i) + ELLIPSIS; //$NON-NLS-1$
	
		textLayout.dispose();
		return shortedValue;
	}


	/**
	 * 获得显示设备
	 * @return Device
	 */
	private Device getDisplay() {
		return contentText.getDisplay();
	}

	/**
	 * 将偏移量对齐到字符簇的边界
	 * @param layout
	 * @param offset
	 * @return
	 */
	int clampOffset(TextLayout layout, int offset) {
		// Moving forward one cluster and back again gives the start of the cluster holding offset;
		// an offset at the text's end is returned as is.
		int clamped = layout.getNextOffset(offset, SWT.MOVEMENT_CLUSTER);
		if (clamped != offset) {
			return layout.getPreviousOffset(clamped, SWT.MOVEMENT_CLUSTER);
		}
		return offset;
	}

	/**
	 * 获得对应的Shell
	 * @return Shell
	 */
	public Shell getShell() {
		return tipShell;
	}

}
