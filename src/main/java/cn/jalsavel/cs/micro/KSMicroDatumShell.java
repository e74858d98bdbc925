/*
 * A window that hosts one `KSMicroDatum` editor. `openDatumShell` keeps one window per `code` in a
 * static map and replaces an entry whose window has been disposed. It then sizes, centers and
 * opens the window, and only after that loads the datum for `code` and `id`. The datum's
 * `setToolTipText` is redirected to the window title.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.resource.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class KSMicroDatumShell extends KSFrame2015 {

	private KsCommCommand command;
	
	private KSMicroDatum datum;
	
	/**
	 * Keyed by `code`. Disposed windows stay in the map until the next open with the same code
	 * replaces them.
	 */
	private static Map<String,KSMicroDatumShell> instances=new HashMap<String, KSMicroDatumShell>();

	public KSMicroDatumShell(Shell parent, int args, KsCommCommand command) {
		super(parent,args);
		this.command = command;
		titleCentered = true;
		maxButtonVisible = false;
		
		initWindow(Messages.card_add);
	}

	@Override
	public void createBody(Composite body) {
		// 顶部布局
		GridData pd1 = new GridData(GridData.FILL_HORIZONTAL);
		pd1.heightHint = 30;
		bodyCanvas.setLayoutData(pd1);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		
		// The overridden `setToolTipText` turns the datum's tooltip text into the window title.
		datum = new KSMicroDatum(this, body, SWT.NONE, command) {
			@Override
			public void setToolTipText(String text) {
				KSMicroDatumShell.this.initWindow(text);
			}
		};
		datum.setLayoutData(new GridData(GridData.FILL_BOTH));
		datum.buildLayout(true);
		
		addTwoButtons(body, null, null);
	}
	
	public void loadDatum(String code, Long id) {
		if (datum != null) {
			datum.loadVisitor(code, id);
		}
	}

	public static void openDatumShell(Shell parent, String code, Long id) {
		openDatumShell(parent, code, id, null);
	}
	
	public static void openDatumShell(Shell parent, String code, Long id, KsCommCommand command) {
		// A null `code` returns at once; no window is looked up or created.
		if (code == null) return;
		KSMicroDatumShell instance =  instances.get(code);
		if(instance==null || instance.isDisposed()){
			instances.remove(code);
			instance = new KSMicroDatumShell(parent,SWT.NONE, command);
			instances.put(code,instance);
		}
		instance.setSize(320, 460);
		instance.centerShellIfValid(instance);
		instance.setMinVisible(false);
		instance.open();
		// Loading runs after `open`, so it reaches both new and reused windows.
		instance.loadDatum(code, id);
	}
}
