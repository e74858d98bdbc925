package cn.jalsavel.main.dialoglist;

import cn.jalsavel.main.KSDialogList;

import org.eclipse.swt.widgets.Composite;

public class KSVisitorListThree extends Composite {
	public KSVisitorListThree(Composite parent, int style, KSDialogList dialogList) {
		super(parent, style);
	}
}
