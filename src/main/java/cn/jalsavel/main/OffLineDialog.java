/*
 * A dialog that offers to restart the application. The constructors store a heading and body text,
 * defaulting to two Messages entries, and initShellLayout fixes the shell size. createContent
 * builds an icon column, the heading and body, and a right-aligned row of two buttons. Both
 * buttons call MainCtrl.restartApp, the apply button with "true" and the OK button with "false",
 * and saveOrUpate repeats the apply action. When the dialog is disposed, onDisposed calls exitApp.
 */
package cn.jalsavel.main;

import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class OffLineDialog extends LeaveWordDialog{
	
	/**
	 * createContent reads content and title for the body text and the heading.
	 */
	private String content;
	private String title;
	private KSArrowBtn applyButton, okButton2;
	
	public OffLineDialog(Shell parShell) {
		this(parShell,Messages.offline_long,Messages.offline_longp);
	}
	
	public OffLineDialog(Shell parShell,String title, String content) {
		super(parShell);
		this.title = title; this.content = content;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.offline_reul);
		shell.setSize(420, 190);
	}

	@Override
	public void createContent(final Composite composite) {
		this.setCompactTitle(Messages.offline_reul);
		
		Composite middleSection = new Composite(composite, SWT.NONE);
		middleSection.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout mGridLayout = new GridLayout(2, false);
		mGridLayout.marginTop = 0; mGridLayout.marginLeft = 7;
		mGridLayout.marginRight = 12; mGridLayout.marginBottom = 15;
		middleSection.setLayout(mGridLayout);
		// INHERIT_FORCE makes child widgets draw with this composite's background.
		middleSection.setBackgroundMode(SWT.INHERIT_FORCE);
				
		//-----------图片区域 --------------------------
		Composite imgComp = new Composite(middleSection, SWT.NONE);
		GridData imgLData = new GridData(GridData.FILL_VERTICAL);
		imgLData.widthHint = 44;
		imgComp.setLayoutData(imgLData);
		imgComp.setLayout(new GridLayout(1, false));
		CLabel imgLabel = projectGuiUtil.createCLabel(imgComp,SWT.WRAP);
		Image image = (Image) swtResources.getImage(R.main_prompt);
		// The prompt image is treated as five equal slices side by side, and the label is one
		// slice wide. A 220-pixel-wide image gives a width of 44.
		int imgw = (int) image.getBounds().width/5;
		GridData imgGridData = new GridData(GridData.FILL_VERTICAL);
		imgGridData.widthHint = imgw;
		imgLabel.setLayoutData(imgGridData);

		imgLabel.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Image image = swtResources.getImage(R.main_prompt);
				if( image!=null){
					Rectangle bound = image.getBounds();
				int w0 =(int) bound.width/5; int h =bound.height;
				// Draws only the fifth slice, starting at source x = 4 × slice width, at the label
				// origin. With a width of 220 that copies pixels 176 to 219.
				gc.drawImage(image, w0*4, 0,w0, h, 0, 0, w0, h);
				}
			}
		});
		
		//------------右部内容区域----------------------
		Composite rightComp = new Composite(middleSection, SWT.NONE);
		GridData rightCLayoutData = new GridData(GridData.FILL_BOTH);
		rightCLayoutData.widthHint = 320;
		rightComp.setLayoutData(rightCLayoutData);
		GridLayout rightLayout = new GridLayout(1, false);
		rightLayout.marginTop = 3;
		rightComp.setLayout(rightLayout);
		
		CLabel ruleLabel = projectGuiUtil.createCLabel(rightComp, SWT.WRAP, title);
		ruleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,true, false));
		ruleLabel.setFont(swtResources.getBoldFont(FontResources.f11));
		
		StyledText infoLabel = projectGuiUtil.createStyledText(rightComp, content);
		GridData intoGriData = new GridData(GridData.FILL_BOTH);
		intoGriData.horizontalIndent = 3;
		infoLabel.setLayoutData(intoGriData);
		
		infoLabel.setFont(swtResources.getFont(FontResources.f10, SWT.NONE));
		
		Composite buttonComp = new Composite(composite, SWT.NONE);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.heightHint = 36;
		buttonComp.setLayoutData(layoutData);
		GridLayout gridLayout = new GridLayout(5, false);
		gridLayout.marginRight = 15;
		buttonComp.setLayout(gridLayout);
		// Paints a one-pixel divider at y = 1 across the whole row. The previous foreground is
		// restored so later painting on the same GC is unaffected.
		buttonComp.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Composite composite = (Composite) e.widget;
				Rectangle rect = composite.getClientArea();
				
				Color foreground = gc.getForeground();
				Color color = swtResources.getColor(R.color_graycf);
				gc.setForeground(color);
				gc.drawLine(0, 1, rect.width, 1);
				gc.setForeground(foreground);
			}
		});

		buttonComp.setBackground(swtResources.getColor(R.color_white));
		buttonComp.setBackgroundMode(SWT.INHERIT_FORCE);
		
		// An empty label that grabs spare width pushes the two buttons to the right edge.
		projectGuiUtil.createLabel(buttonComp).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			
		applyButton = new KSArrowBtn(buttonComp, SWT.NONE);
		applyButton.setLabel(Messages.offline_applong);
		applyButton.setHitArea(null);
		applyButton.setForeground(swtResources.getColor(R.color_black));
		// The apply button restarts the application with "true"; the OK button below passes
		// "false".
		applyButton.initImageWithFrames(R.auto_btn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				MainCtrl.getInstance().restartApp("true");
			}
		});
		// Reuses the GridData that KSArrowBtn already set on itself and adds a vertical indent to
		// it in place.
		GridData gridData = (GridData) applyButton.getLayoutData();
		gridData.verticalIndent = 3;
		
		okButton2 = new KSArrowBtn(buttonComp, SWT.NONE);
		okButton2.setLabel(Messages.base_ok);
		okButton2.setHitArea(null);
		okButton2.setForeground(swtResources.getColor(R.color_black));
		okButton2.initImageWithFrames(R.auto_btn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				MainCtrl.getInstance().restartApp("false");
			}
		});
		gridData = (GridData) okButton2.getLayoutData();
		gridData.verticalIndent = 3;
		//初始化数据
		this.onCreated();
	}

	/**
	 * 初始化数据
	 */
	public void onCreated() {
	}
	
	@Override
	public boolean saveOrUpate() {
		MainCtrl.getInstance().restartApp("true");
		return true;
	}

	@Override
	public void onCancel() {
	}
	
	@Override
	public void onDisposed() {
		// Disposing the dialog calls exitApp, passing a fixed label string.
		MainCtrl.getInstance().exitApp("离线 界面");
	}

}
