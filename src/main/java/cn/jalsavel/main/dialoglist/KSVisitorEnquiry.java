/*
 * Composite that lays out one search field, a white label and a single-line text box in a
 * two-column grid, built on demand by createField rather than in the constructor. addField and
 * addFieldWithListener both delegate to createField with autoFill true.
 */
package cn.jalsavel.main.dialoglist;

import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.resource.FontResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class KSVisitorEnquiry extends Composite implements ResourceInterface {
	private int style = 0;
	private Rectangle rightBounds;
	private Rectangle leftBounds;
	private String labelText;
	private Label titleLabel;
	private Text inputText;
	private Listener listener;

	public KSVisitorEnquiry(Composite parent, int style) {
		super(parent, style);
	}

	// 增加搜索框
	public void addField(int direction, final String label) {
		addFieldWithListener(direction, label, null);
	}

	public void addFieldWithListener(int direction, final String label, Listener listener) {
		createField(direction, label, listener, true);
	}

	/**
	 * Copies only the read-only, password and 0x800000 bits of direction into the text style;
	 * other bits are ignored. Each call adds a new label and text box to this composite and
	 * replaces the titleLabel and inputText references.
	 */
	public void createField(int direction, final String label, Listener listener, boolean autoFill) {
		labelText = label;
		this.listener = listener;
		int textStyle = SWT.SINGLE;
		if ((direction & SWT.READ_ONLY) != 0)
			textStyle |= SWT.READ_ONLY;
		if ((direction & 0x800000) != 0)
			textStyle |= 0x800000;
		if ((direction & SWT.PASSWORD) != 0)
			textStyle |= SWT.PASSWORD;
		// Query fields get a white composite background to match the white label and text box.
		if (R.main_query.equals(label))
			setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		GridLayout _GridLayout = frameUtil.createGridLayout(2);
		int left = 0;
		int right = 0;
		// Grid margins take the widths of the side bounds, or 0 when those bounds are null.
		if (leftBounds != null) {
			left = leftBounds.width;
		}
		if (rightBounds != null) {
			right = rightBounds.width;
		}
		_GridLayout.marginLeft = left;
		_GridLayout.marginRight = right;
		setLayout(_GridLayout);
		titleLabel = new Label(this, SWT.NONE);
		titleLabel.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
		titleLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// The label keeps its natural width and is centred vertically; the text box takes the
		// remaining width.
		titleLabel.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, true));
		inputText = new Text(this, textStyle);
		inputText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		inputText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, true));
		inputText.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
		initialize();
	}

	private void initialize() {
	}

}
