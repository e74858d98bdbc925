package cn.jalsavel.main.dialoglist;

import cn.jalsavel.main.KSDialogList;

import org.eclipse.swt.widgets.Composite;

public class KSVisitorList extends Composite {
	public KSVisitorList(Composite parent, int style, KSDialogList dialogList) {
		super(parent, style);
	}
}
