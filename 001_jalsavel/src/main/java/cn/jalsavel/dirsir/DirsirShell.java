package cn.jalsavel.dirsir;

import cn.jalsavel.frame.KSVerShell;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class DirsirShell extends KSVerShell {
	public DirsirShell(Display display, int style) {
		super(display, style);
	}

	public DirsirShell(Shell shell, int style) {
		super(shell, style);
	}
}
