/*
 * Provides the shared building blocks of a settings page: small SWT widget factories, an
 * image-based on/off toggle label, and a name-keyed bridge between controls and a value map. A
 * toggle's state lives in the label's "value" widget data, and its mouse handlers swap images by
 * reading that data. Controls that should take part in loading or saving are tagged with a "name"
 * data entry through setControlName. fillValues walks the composite tree and pushes map values
 * into named controls, and collectValues2 walks it again to read them back into a map. Subclasses
 * supply the validation message.
 */
package cn.jalsavel.cs.setup.personset.message;

import cn.jalsavel.cs.setup.SetDataBaseImpl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.resource.Messages;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class WarningContent extends SetDataBaseImpl {
	protected Composite parentComposite;
	/**
	 * Both start null; applyToggleText fills them from Messages the first time either is found
	 * empty.
	 */
	private String openText;
	private String closeText;
	public WarningContent(Composite composite) {
		super(composite);
		parentComposite = composite;
	}

	/**
	 * Stretches across the cell with a fixed 20 px height hint.
	 */
	CLabel createFixedHeightCLabel(Composite composite, int style) {
		CLabel label = projectGuiUtil.createCLabel(composite, style);
		GridData ld = new GridData(GridData.FILL_HORIZONTAL);
		ld.heightHint = 20;
		label.setLayoutData(ld);
		return label;

	}

	/**
	 * Vertical separator line with a fixed 1 by 22 hint.
	 */
	Label createSingleLineLabel(Composite composite) {
		Label label = projectGuiUtil.createLabel(composite, SWT.SEPARATOR | SWT.VERTICAL);
		label.setLayoutData(new GridData(1, 22));
		return label;
	}

	CLabel createFillCLabel(Composite composite, int style) {
		CLabel label = projectGuiUtil.createCLabel(composite, style);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return label;
	}

	CLabel createPlainCLabel(Composite composite, int style) {
		return projectGuiUtil.createCLabel(composite, style);
	}

	/**
	 * Builds an image-only toggle whose state is a Boolean under the "value" data key, so
	 * collectControlValue can read it back without extra bookkeeping.
	 */
	public Label createToggleLabel(Composite parent, int style, boolean init) {
		Label label = projectGuiUtil.createLabel(parent, style);
		GridData ld = new GridData(GridData.FILL_HORIZONTAL);
		ld.verticalSpan = 1;
		ld.horizontalAlignment = SWT.END;
		label.setLayoutData(ld);

		label.setData("value", Boolean.valueOf(init));
		if (init) {
			label.setImage(swtResources.getImage(R.hiccup_filter));
		} else {
			label.setImage(swtResources.getImage(R.hiccup_gray));
		}

		// Press shows a pressed image but changes nothing; only the click handler flips the stored
		// state.
		label.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseDown(MouseEvent me) {
				Label label = (Label) me.widget;
				Object obj = label.getData("value");
				// Missing data becomes an empty string so toString cannot be called on null;
				// toString is used because fillControl may store any map value here, not only a
				// Boolean.
				if (obj == null) {
					obj = "";
				}
				boolean oldValue = KSUtil.isTrue(obj.toString());
				if (oldValue) {
					label.setImage(swtResources.getImage(R.hiccup_filterDown));
				} else {
					label.setImage(swtResources.getImage(R.hiccup_down));
				}
			}

			@Override
			public void mouseClick(MouseEvent me) {
				Label label = (Label) me.widget;
				Object obj = label.getData("value");
				if (obj == null) {
					obj = "";
				}
				boolean oldValue = KSUtil.isTrue(obj.toString());
				if (oldValue) {
					label.setImage(swtResources.getImage(R.hiccup_gray));
				} else {
					label.setImage(swtResources.getImage(R.hiccup_filter));
				}

				// Stores the flipped state as a Boolean, then refreshDialogState runs so the
				// dialog sees the change at once.
				label.setData("value", !oldValue);
				refreshDialogState();

			}
		});
		// Hover images follow the same on/off state; leaving restores the resting image for that
		// state.
		label.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent me) {
				Label label = (Label) me.widget;
				Object obj = label.getData("value");
				if (obj == null) {
					obj = "";
				}
				boolean oldValue = KSUtil.isTrue(obj.toString());
				if (oldValue) {
					label.setImage(swtResources.getImage(R.hiccup_filterEnter));
				} else {
					label.setImage(swtResources.getImage(R.hiccup_enter));
				}
			}
			public void mouseExit(MouseEvent me) {
				Label label = (Label) me.widget;
				Object obj = label.getData("value");
				if (obj == null) {
					obj = "";
				}
				boolean oldValue = KSUtil.isTrue(obj.toString());
				if (oldValue) {
					label.setImage(swtResources.getImage(R.hiccup_filter));
				} else {
					label.setImage(swtResources.getImage(R.hiccup_gray));
				}
			}

		});

		return label;
	}

	void setToggleValue(CLabel label, boolean value) {
		applyToggleText(label, value);
	}

	/**
	 * Expects "value" to hold a Boolean, as applyToggleText stores; unset data would fail on
	 * unboxing.
	 */
	boolean isToggleOn(CLabel label) {
		return ((Boolean) label.getData("value")).booleanValue();
	}

	/**
	 * Sets padded open or close text and stores the matching Boolean, falling back to the Messages
	 * labels when no custom text is held.
	 */
	private void applyToggleText(CLabel label, boolean value) {
		if (KSUtil.isEmpty(this.openText)) {
			this.openText = Messages.base_open;
		}
		if (KSUtil.isEmpty(this.closeText)) {
			this.closeText = Messages.base_close;
		}
		if (value) {
			label.setText(" " + this.openText + " ");
			label.setData("value", Boolean.valueOf(true));
		} else {
			label.setText(" " + this.closeText + " ");
			label.setData("value", Boolean.valueOf(false));
		}
	}

	abstract public String getValidationError();

	/**
	 * Invisible 15 by 1 label that still occupies its grid cell, keeping columns aligned.
	 */
	Label createHiddenLabel(Composite composite) {
		Label hiddenLabel = projectGuiUtil.createLabel(composite, SWT.NONE);
		GridData centerData = new GridData(15, 1);
		hiddenLabel.setLayoutData(centerData);
		hiddenLabel.setVisible(false);
		return hiddenLabel;
	}

	/**
	 * Gray text indented 12 px, spanning the given number of columns.
	 */
	void createDescriptionLabel(Composite parent, String msg, int span) {
		CLabel label = projectGuiUtil.createCLabel(parent, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalSpan = span;
		gd.horizontalIndent = 12;
		label.setText(msg);
		label.setLayoutData(gd);
		label.setForeground(swtResources.getColor(R.color_gray72));
	}



	/**
	 * Disposed or null controls are skipped; controls without a name are ignored by both fill and
	 * collect.
	 */
	protected void setControlName(Control control, String name) {
		if (control != null && !control.isDisposed()) {
			control.setData("name", name);
		}
	}

	/**
	 * CLabel is itself a Composite in SWT, so it is tested first and treated as a leaf; other
	 * composites are searched recursively with the same map.
	 */
	protected void fillValues(Composite parent, Map vo) {
		Control[] contArr = parent.getChildren();
		for (final Control cont : contArr) {
			if (cont instanceof CLabel || !(cont instanceof Composite)) {
				fillControl(cont, vo);
			} else {
				fillValues((Composite) cont, vo);
			}
		}

	}


	/**
	 * Looks up the control's name in the map; unnamed controls are returned untouched.
	 */
	private Control fillControl(final Control cont, Map vo) {
		if (cont == null) {
			return cont;
		}
		Object name = cont.getData("name");
		PrintInfoUtil.print("----setValue -" + name + " :  " + cont.getClass());
		if (name == null) {
			return cont;
		}
		Object value = vo.get(name);
		// Plain labels are toggles: the raw value is stored and the "on" image is chosen only when
		// it reads as true.
		if (cont instanceof Label) {
			Label label = (Label) cont;
			label.setData("value", value);

			if (value != null && KSUtil.isTrue(value.toString())) {
				label.setImage(swtResources.getImage(R.hiccup_filter));
			} else {
				label.setImage(swtResources.getImage(R.hiccup_gray));
			}
		} else if (cont instanceof Text) {
			((Text) cont).setText(KSUtil.getString(value));
		} else if (cont instanceof Button) {
			((Button) cont).setSelection(KSUtil.isTrue(value.toString()));
		}

		return cont;
	}

	/**
	 * 收集控件信息
	 */
	protected void collectValues2(Composite parent, Map vo) {
		// Same traversal as fillValues, so every control filled from a key is written back under
		// that key.
		Control[] contArr = parent.getChildren();
		for (Control cont : contArr) {
			if (cont instanceof CLabel || !(cont instanceof Composite)) {
				collectControlValue(cont, vo);
			} else {
				collectValues2((Composite) cont, vo);
			}
		}
	}

	@Override
	protected void collectControlValue(Control control, Map vo) {
		Object name = control.getData("name");
		PrintInfoUtil.print("----get -name: " + name);
		if (name == null) {
			return;
		}
		// Labels and CLabels hand back whatever sits in "value", Text contributes its trimmed
		// text, and Button its selection.
		if (control instanceof Label) {
			Label label = (Label) control;
			if (name != null) vo.put(name, label.getData("value"));
		} else if (control instanceof CLabel) {
			CLabel label = (CLabel) control;
			if (name != null) vo.put(name, label.getData("value"));
		} else if (control instanceof Text) vo.put(name, ((Text) control).getText().trim());
		else if (control instanceof Button) vo.put(name, ((Button) control).getSelection());
	}

}
