/*
 * Builds the body of a tip panel as a one-column layout that holds a two-column content panel of
 * labeled rows: account name, sex, visit time and latest access time. Two labels spanning both
 * columns are created, one before the first row and one before the last. Each row's value is
 * tagged with a KS.NAME key and given count as its string value. initData runs last, after all
 * rows exist.
 */
package cn.jalsavel.main.dialoglist.Micro;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class KSDouyinTip extends KSPublicTip {

	private CLabel tipLabel;

	public KSDouyinTip(Composite parent, Shell shell, int style) {
		super(parent, shell, style);
	}

	@Override
	public void createContent(Composite composite) {
		composite.setLayout(frameUtil.createGridLayout(1));
		// Set here before the width hint below reads it.
		tipWidth = 340;

		// 个人信息
		{
			contentPanel = new KsEnableVisiblePanel(composite, SWT.NONE);
			// dirsirMode adds margins of 15 left, 5 right and 10 bottom; otherwise the plain
			// two-column layout is used.
			if(dirsirMode){
				GridLayout gridLayout = frameUtil.createGridLayout(2);
				gridLayout.marginLeft = 15;
				gridLayout.marginRight = 5;
				gridLayout.marginBottom = 10;
				contentPanel.setLayout(gridLayout);
			}else{
				contentPanel.setLayout(frameUtil.createGridLayout(2));
			}
			GridData gdContent = new GridData(GridData.FILL_BOTH);
			gdContent.widthHint= tipWidth;
			contentPanel.setLayoutData(gdContent);

			// Horizontal span 2 makes this label fill a whole row of the two-column grid.
			projectGuiUtil.createLabel(contentPanel, 258).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,false, 2, 1));

			// count is never incremented, so every row receives the string "0".
			int count = 0;
			{
				// 抖音企业号
				createLabel(contentPanel ,"抖音企业号", count + "").setData(KS.NAME,"accountName");
			}

			{
				// 性别
				String microSex = Messages.micro_sex;
				// In dirsirMode a fixed, space-padded caption replaces the localized one.
				if(dirsirMode){
					microSex = "性      别";
				}
				createLabel(contentPanel ,microSex, count + "").setData(KS.NAME,"wxSex");
			}

			{
				// 来访时间
				createLabel(contentPanel ,Messages.tdvi_visit_time, count + "").setData(KS.NAME,"dialogCount");
			}

			projectGuiUtil.createLabel(contentPanel, 258).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,false, 2, 1));

			{
				// 最新接入
				createLabel(contentPanel ,Messages.micro_touchtime, count + "").setData(KS.NAME,"lastDialogTime");
			}
		}
		
		// Called only after every tagged row has been created.
		initData();
	}
}
