/*
 * Stand-in for org.eclipse.nebula.widgets.cdatetime.CDateTime (Nebula, not served; the client
 * used a build with setTextDateAndTime added). A date/time field: a Text that shows the value in
 * the field's pattern (default "yyyy-MM-dd HH:mm:ss") and a button that drops down SWT DateTime
 * pickers (calendar, and time when the pattern has hours). The text is the value: getSelection
 * reads it in the pattern, and is null when the field is empty or does not read as a date.
 */
package org.eclipse.nebula.widgets.cdatetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CDateTime extends Composite {

	private String pattern = "yyyy-MM-dd HH:mm:ss";
	private Text text;
	private Button button;

	public CDateTime(Composite parent, int style) {
		super(parent, style & SWT.BORDER);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);
		text = new Text(this, SWT.BORDER | SWT.SINGLE | (style & SWT.READ_ONLY));
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button = new Button(this, SWT.ARROW | SWT.DOWN);
		button.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));
		fitWidth();
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openPicker();
			}
		});
	}

	/**
	 * The SimpleDateFormat pattern of the text; the shown value is kept. Text that is no pattern
	 * (a text the missing bundle leaves as "NLS missing message: ...") leaves the pattern as it was.
	 */
	public void setPattern(String pattern) {
		Date date = getSelection();
		try {
			new SimpleDateFormat(pattern);
			this.pattern = pattern;
		} catch (IllegalArgumentException e) {
		}
		if (date != null) {
			setSelection(date);
		}
		fitWidth();
	}

	public void setFont(Font font) {
		super.setFont(font);
		text.setFont(font);
		fitWidth();
	}

	/** Makes the text wide enough for a value in the pattern. */
	void fitWidth() {
		GC gc = new GC(text);
		int width = gc.textExtent(new SimpleDateFormat(pattern).format(new Date())).x;
		gc.dispose();
		((GridData) text.getLayoutData()).widthHint = width + 12;
	}

	public String getText() {
		return text.getText();
	}

	/** The date in the text, or null when it is empty or not a date in the pattern. */
	public Date getSelection() {
		String value = text.getText().trim();
		if (value.length() == 0) {
			return null;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			return format.parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Shows the date in the pattern; null empties the field. */
	public void setSelection(Date date) {
		text.setText(date == null ? "" : new SimpleDateFormat(pattern).format(date));
	}

	/**
	 * Shows a value given as text. With parse, a value that reads as a date in the pattern is shown
	 * as the pattern writes it; any other value is shown as given.
	 */
	public void setTextDateAndTime(String value, boolean parse) {
		if (parse && value != null) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				format.setLenient(false);
				setSelection(format.parse(value.trim()));
				return;
			} catch (ParseException e) {
			}
		}
		text.setText(value == null ? "" : value);
	}

	public boolean setFocus() {
		return text.setFocus();
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		text.setEnabled(enabled);
		button.setEnabled(enabled);
	}

	/** A drop-down under the field with a calendar (and a time picker); OK takes the choice. */
	void openPicker() {
		final Shell popup = new Shell(getShell(), SWT.ON_TOP | SWT.TOOL | SWT.BORDER);
		popup.setLayout(new GridLayout(1, false));
		final boolean hasDate = pattern.indexOf('d') >= 0;
		final boolean hasTime = pattern.indexOf('H') >= 0 || pattern.indexOf('h') >= 0;
		final DateTime calendar = hasDate || !hasTime ? new DateTime(popup, SWT.CALENDAR) : null;
		final DateTime time = hasTime ? new DateTime(popup, SWT.TIME | SWT.MEDIUM) : null;
		final Calendar value = Calendar.getInstance();
		Date date = getSelection();
		if (date != null) {
			value.setTime(date);
		}
		if (calendar != null) {
			calendar.setDate(value.get(Calendar.YEAR), value.get(Calendar.MONTH), value.get(Calendar.DAY_OF_MONTH));
		}
		if (time != null) {
			time.setTime(value.get(Calendar.HOUR_OF_DAY), value.get(Calendar.MINUTE), value.get(Calendar.SECOND));
		}
		Button ok = new Button(popup, SWT.PUSH);
		ok.setText("OK");
		ok.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (calendar != null) {
					value.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
				}
				if (time != null) {
					value.set(Calendar.HOUR_OF_DAY, time.getHours());
					value.set(Calendar.MINUTE, time.getMinutes());
					value.set(Calendar.SECOND, time.getSeconds());
				}
				setSelection(value.getTime());
				popup.dispose();
			}
		});
		popup.addShellListener(new ShellAdapter() {
			public void shellDeactivated(ShellEvent e) {
				popup.dispose();
			}
		});
		popup.pack();
		popup.setLocation(toDisplay(0, getSize().y));
		popup.open();
	}
}
