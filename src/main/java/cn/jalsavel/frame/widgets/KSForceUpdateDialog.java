/*
 * A yes/no prompt with its own inner layout and a "don't remind me next time" checkbox.
 * createInnerContent builds a left column that draws one frame of a five-frame icon strip and a
 * right column with the hint and message. Below them sits the checkbox, which writes config values
 * through myDao when toggled. It then calls createBottomBar and setupContent itself. Because
 * createBottomBar also calls setupContent, the texts are applied twice. As in the confirm dialog,
 * confirmed turns true only on yes.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.cs.ui.KSButton;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 选择提示窗口
 */
public class KSForceUpdateDialog extends KSHintDialog {

	private boolean confirmed = false;
	
	private String title;
	private String hint;
	private String message;
	/**
	 * Set only by the four-argument constructor; the five-argument one leaves it null, and this is
	 * the value saved when the checkbox is ticked.
	 */
	private String latestVersion;
	
	public KSForceUpdateDialog(Shell shell,String title,String message,String latestVersion) {
		this(shell, title, null, message, 2);
		// Assigned after this(...) returns, because the delegating call must come first.
		this.latestVersion = latestVersion;
	}
	
	public KSForceUpdateDialog(Shell shell,String title,String hint, String message,int iconIndex) {
		super(shell, iconIndex);
		this.title = title;
		this.hint = hint;
		this.message = message;
	}
	
	@Override
	public void createInnerContent(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Two columns, icon and text; the checkbox row below spans both.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 0;
		gridLayout.marginLeft = 15;
		gridLayout.marginRight = 12;
		gridLayout.marginBottom = 10;
		composite.setLayout(gridLayout);
		composite.setBackground(swtResources.getColor(R.color_white));
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		Composite comLeft = new Composite(composite, SWT.NONE);
		GridData gdComLeft = new GridData(SWT.FILL,GridData.CENTER,false,false);
		// Fixes the icon column at 44 pixels wide.
		gdComLeft.widthHint = 44;
		comLeft.setLayoutData(gdComLeft);
		comLeft.setLayout(new GridLayout(1,false));
		
		// Assigns the inherited iconLabel, so setupContent's redraw reaches this label.
		iconLabel = projectGuiUtil.createCLabel(comLeft,SWT.NONE);
		// 图片横向分为5帧，按iconIndex绘制其中一帧
		final Image promptImage = swtResources.getImage(R.main_prompt);
		GridData gd = new GridData(GridData.FILL_VERTICAL);
		// For a 200x40 strip, one frame is 40 wide, so widthHint is 45 and minimumHeight is 40;
		// without the image the width is 36+5=41.
		if(promptImage != null){
			Rectangle r = promptImage.getBounds();
			int x = r.width / 5;
			int y = r.height;
			gd.widthHint = x + 5;
			gd.minimumHeight = y;
		}else{
			int x = 36;
			int y = 36;
			gd.widthHint = x + 5;
			gd.minimumHeight = y;
		}
		gd.verticalSpan = 2;
		iconLabel.setLayoutData(gd);
		iconLabel.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				if(promptImage != null){
					Rectangle r = promptImage.getBounds();
					int x = r.width / 5;
					int y = r.height;
					// The source x is the frame width times iconIndex, so index 2 with 40-pixel
					// frames copies x 80-119; without the image nothing is drawn.
					gc.drawImage(promptImage,x * iconIndex, 0, x, y, 0, 0,x,y);
				}
			}
		});
		
		Composite content = new KsEnableVisiblePanel(composite, SWT.NONE);
		GridData gd2 = new GridData(GridData.FILL_BOTH);
		gd2.widthHint = 320;
		content.setLayoutData(gd2);
		GridLayout gridLayout2 = frameUtil.createGridLayout(1);
		gridLayout2.verticalSpacing = 2;
		content.setLayout(gridLayout2);
		// An empty spacer label above the text; another follows the message.
		Label l1 = projectGuiUtil.createLabel(content);
		GridData gdl1 = new GridData(GridData.FILL_VERTICAL);
		l1.setLayoutData(gdl1);
		
		
		// This label shows the hint, not the title; setupContent hides it when the hint is empty.
		titleLabel = projectGuiUtil.createCLabel(content, SWT.WRAP);
		GridData gd3 = new GridData(GridData.FILL_HORIZONTAL);
		titleLabel.setLayoutData(gd3);
		titleLabel.setFont(swtResources.getBoldFont(FontResources.f11));
		messageText = projectGuiUtil.createStyledText(content);
		GridData gd5 = new GridData(GridData.FILL_HORIZONTAL);
		gd5.horizontalIndent =3;
		messageText.setLayoutData(gd5);
		messageText.setFont(swtResources.getFont(FontResources.f10, SWT.NONE));
		Label l2 = projectGuiUtil.createLabel(content);
		GridData gdl2 = new GridData(GridData.FILL_VERTICAL);
		l2.setLayoutData(gdl2);
		
		//下次不再提醒的复选框Button
		KSButton button = projectGuiUtil.crateKSButton(composite, SWT.CHECK,"","下次不再提醒");	
		GridData gdb = new GridData(SWT.FILL,GridData.CENTER,false,false);
		gdb.horizontalIndent = 55;
		// Spans both columns and is indented 55 pixels, so it sits below the icon and text row.
		gdb.horizontalSpan = 2;
		button.setLayoutData(gdb);
		button.setFont(swtResources.getFont("微软雅黑", FontResources.f9,SWT.NONE));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Ticking saves "true" plus latestVersion under two keys; unticking saves only
				// "false" and leaves the stored version alone.
				if(((Button)e.widget).getSelection()){
					myDao.saveBaseConfigValue("d_nv_n_e", "true");
					myDao.saveBaseConfigValue("d_nv_n_v", latestVersion);
				}else{
					myDao.saveBaseConfigValue("d_nv_n_e", "false");
				}
			}
		});
		
		// The bottom bar goes into parent, not composite, so it sits below the whole content
		// block.
		createBottomBar(parent);
		setupContent();
	}

	@Override
	public void createBottomBar(Composite parent){
		Composite composite = new Composite(parent, SWT.NONE);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 36;
		composite.setLayoutData(gd);
		GridLayout gridLayout = new GridLayout(5, false);
		composite.setLayout(gridLayout);
		
		// 顶部分隔线
		composite.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle r = ((Composite) e.widget).getClientArea();
				Color oldColor = gc.getForeground();
				gc.setForeground(swtResources.getColor(R.color_graycf));
				gc.drawLine(0, 1, r.width, 1);
				gc.setForeground(oldColor);
			}
		});
		composite.setBackground(swtResources.getColor(R.color_white));
        composite.setBackgroundMode(SWT.INHERIT_FORCE);
        
		
		Label l = projectGuiUtil.createLabel(composite);
		l.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		yesButton = new KSArrowBtn(composite, SWT.NONE);
		yesButton.setLabel(Messages.base_yes);
		yesButton.setHitArea(null);
		yesButton.setForeground(swtResources.getColor(R.color_black));
		
		yesButton.initImageWithFrames(R.auto_btn, 5, new Listener() {
			public void handleEvent(Event event) {
				// The flag is set before closing so isConfirmed reads true after the dialog
				// returns.
				confirmed = true;
				getFrameShell().close();
			}
		});
		
		((GridData)yesButton.getLayoutData()).verticalIndent = 3;
		
		noButton = new KSArrowBtn(composite, SWT.NONE);
		noButton.setLabel(Messages.base_no);
		noButton.setHitArea(null);
		noButton.setForeground(swtResources.getColor(R.color_black));
		noButton.initImageWithFrames(R.auto_btn, 5, new Listener() {
			public void handleEvent(Event event) {
				// Closes without setting confirmed, so the answer stays "no".
				getFrameShell().close();
			}
		});
		((GridData)noButton.getLayoutData()).verticalIndent = 3;
		// Calls setFocus and then forceFocus, so yes receives focus even if the first call does
		// not take it.
		yesButton.setFocus();
		yesButton.forceFocus();
		// When reached through createInnerContent, this call runs first and the caller's
		// setupContent runs again right after it.
		setupContent();
	}
	

	public boolean isConfirmed() {
		return confirmed;
	}

	@Override
	public void setupContent() {
		// titleLabel's parent is the content panel built above; it is re-laid out after the texts
		// change.
		Composite content = titleLabel.getParent();
		iconLabel.redraw();
		// A null or empty title becomes "" before it reaches the shell text and the compact title.
		if(KSUtil.isEmpty(title)){
			title = "";
		}
		getShell().setText(KSUtil.getString(title));
		setCompactTitle(title);
		// With no hint, the hint label is hidden instead of showing empty text.
		if(KSUtil.isEmpty(hint)){
			titleLabel.setVisible(false);
		}else{
			titleLabel.setText(hint);
		}
		messageText.setText(KSUtil.getString(message));
		content.layout();
	}
}
