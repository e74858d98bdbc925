/*
 * Opens a shell with a multi-line address field, a button, and an embedded browser that fills the
 * remaining space. Releasing the mouse on the button loads the address typed in the field, while a
 * selection of the button runs a script that appends a fixed HTML fragment to the current page.
 * The field is prefilled with an address followed by the value of a browser version system
 * property.
 */
package cn.jalsavel.cs.ui;

import cn.jalsavel.cs.util.FileUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.events.GestureEvent;
import org.eclipse.swt.events.GestureListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class KSBrowserTest extends Shell {

	public KSBrowserTest(Shell parent, int style) {
		super(parent, style);
		createContent();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	private void createContent() {
		setLayout(new GridLayout(1, false));
		Composite panel = new Composite(this, SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		panel.setLayout(new GridLayout(5, false));
		final Text text = new Text(panel, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 40;
		// When this property is unset, string concatenation puts the word null after the address
		// in the field.
		String version = System.getProperty("org.eclipse.swt.browser.IEVersion");
		text.setText("http://203.0.113.10:8888/KSOA   " + version);
		text.setLayoutData(gridData);

		Button btn = new Button(panel, SWT.PUSH);

		btn.setText("确定");

		final Browser browser = new Browser(this, SWT.NONE);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));

		String path = FileUtil.getAppPath() + "/mp3Test/KSMessageRecord.html";

		// setText renders its argument as page content, so the browser first shows the address as
		// plain text instead of loading it.
		browser.setText("http://203.0.113.10:8888/KSOA");
		browser.setJavascriptEnabled(true);
		browser.addGestureListener(new GestureListener() {
			
			@Override
			public void gesture(GestureEvent e) {
				
			}
		});
		browser.addProgressListener(new ProgressListener() {

			@Override
			public void completed(ProgressEvent event) {
			}

			@Override
			public void changed(ProgressEvent event) {
				Browser browser = (Browser) event.widget;
			}

		});

		getDisplay().timerExec(5000, new Runnable() {
			@Override
			public void run() {
			}
		});

		browser.setTouchEnabled(true);
		
		
		btn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The script works only if the loaded page defines appendHtml, and the fragment
				// sits inside single quotes, so it must contain no unescaped single quote.
				browser.execute("appendHtml('" +
				"<div class=\"msg_out\" id=\"out_15101975286720\"><div><span class=\"custName\">访客2</span> <span class=\"time\">(2017-11-09 11:18:54)</span></div>" +
				"<div class=\"msg_c\"><span class=\"custMsg\"  id=\"msg_15101975286720\"  ><span style=\"color:#FF0000;font-size:16px;font-family:宋体;\"><IMG " +
				"src=\"https://test.vendor.example/upload/277026/fileManage/171109144232355wvv.png\"></span></span></div></div>')");
			}
		});

		btn.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
				// Navigation runs on mouse up, separately from the selection listener, so one
				// click both loads the typed address and runs the append script.
				browser.setUrl(text.getText().trim());
			}

			@Override
			public void mouseDown(MouseEvent e) {

			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {

			}
		});

	}
}
