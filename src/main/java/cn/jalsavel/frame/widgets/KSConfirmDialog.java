/*
 * Shows a yes/no question on top of KSHintDialog and reports which answer was chosen. The
 * constructors only store the title, hint, message and icon index. createBottomBar builds the
 * button strip and then calls setupContent, which pushes the stored text into the titleLabel,
 * iconLabel and messageText fields the base class owns. Only the yes button sets confirmed before
 * closing, so callers read isConfirmed after open returns. The static helpers build the dialog
 * with preset texts, open it and return that flag.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 选择提示窗口
 */
public class KSConfirmDialog extends KSHintDialog {

	/**
	 * Starts false and is set true only by the yes button, so closing the window any other way
	 * reads as "no".
	 */
	private boolean confirmed = false;
	
	/**
	 * The title goes to the shell text and the compact title, the hint to titleLabel and the
	 * message to messageText, all in setupContent.
	 */
	private String title;
	private String hint;
	private String message;
	
	public KSConfirmDialog(Shell shell, String message) {
		// Uses the system alert text as the title, no hint and icon index 2, the same default icon
		// as the two- and three-text constructors.
		this(shell, Messages.system_alert_message, null, message, 2);
	}
	
	public KSConfirmDialog(Shell shell, String title, String message) {
		this(shell, title, null, message, 2);
	}
	
	public KSConfirmDialog(Shell shell,String title,String hint, String message) {
		this(shell, title, hint, message, 2);
	}
	
	public KSConfirmDialog(Shell shell,String title,String message,int iconIndex) {
		this(shell, title, null, message, iconIndex);
	}
	
	/**
	 * Every other constructor ends here; only iconIndex goes to the base class.
	 */
	public KSConfirmDialog(Shell shell,String title,String hint, String message,int iconIndex) {
		super(shell, iconIndex);
		this.title = title;
		this.hint = hint;
		this.message = message;
	}
	
	@Override
	public void createBottomBar(Composite parent){
		Composite composite = new Composite(parent, SWT.NONE);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 36;
		composite.setLayoutData(gd);
		// Five columns hold the three children (filler, yes, no), so they stay on one row.
		GridLayout gridLayout = new GridLayout(5, false);
		composite.setLayout(gridLayout);
		
		// 顶部分隔线
		composite.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle r = ((Composite) e.widget).getClientArea();
				Color oldColor = gc.getForeground();
				gc.setForeground(swtResources.getColor(R.color_graycf));
				// Draws a one-pixel separator at y=1 across the full width, above the buttons.
				gc.drawLine(0, 1, r.width, 1);
				gc.setForeground(oldColor);
			}
		});
		composite.setBackground(swtResources.getColor(R.color_white));
        // INHERIT_FORCE makes the label and both buttons paint over the white background.
        composite.setBackgroundMode(SWT.INHERIT_FORCE);
        
		
		Label l = projectGuiUtil.createLabel(composite);
		// The filler grabs the spare width, which pushes the two buttons to the right edge.
		l.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		yesButton = new KSArrowBtn(composite, SWT.NONE);
		yesButton.setLabel(Messages.base_yes);
		yesButton.setHitArea(null);
		yesButton.setForeground(swtResources.getColor(R.color_black));
		
		yesButton.initImageWithFrames(R.auto_btn, 5, new Listener() {
			public void handleEvent(Event event) {
				// Setting the flag before closing means isConfirmed is already true once the
				// dialog returns.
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
				// Closes without touching confirmed, so it stays false.
				getFrameShell().close();
			}
		});
		((GridData)noButton.getLayoutData()).verticalIndent = 3;
		
		// Runs after the buttons exist; it fills the text widgets that the base class created.
		setupContent();
	}
	

	public boolean isConfirmed() {
		return confirmed;
	}

	@Override
	public void setupContent() {
		// The label's parent is re-laid out at the end so changed text and visibility take effect.
		Composite content = titleLabel.getParent();
		iconLabel.redraw();
		// A null or empty title becomes "" before it reaches the shell text and setCompactTitle.
		if(KSUtil.isEmpty(title)){
			title = "";
		}
		getShell().setText(KSUtil.getString(title));
		setCompactTitle(title);
		// With no hint, the hint label is hidden rather than showing empty text.
		if(KSUtil.isEmpty(hint)){
			titleLabel.setVisible(false);
		}else{
			titleLabel.setText(hint);
		}
		messageText.setText(KSUtil.getString(message));
		content.layout();
	}

	public static boolean confirmMessage(Shell shell) {
		// Shows the shared default message with the delete title and the default hint.
		return showConfirm(shell,Messages.base_msgcontent);
	}
	
	public static boolean confirmDelete(Shell shell) {
		return confirmMessage(shell);
	}
	
	public static boolean confirmDeleteItem(Shell shell,int count) {
		
		// The hint is base_msgtitle2 filled with the count, for example count 3 passes the string
		// "3". Unlike showConfirm, the shell is not checked first.
		KSConfirmDialog kd = new KSConfirmDialog(shell, Messages.base_del_title, KSUtil.getPromptingString(Messages.base_msgtitle2,KSUtil.getString(count)),Messages.base_msgcontent);
		kd.open();
		return kd.isConfirmed();
	}

	public static boolean showConfirm(Shell shell,String message) {
		// A null or disposed shell returns false without showing anything.
		if (shell == null || shell.isDisposed())
			return false;
		KSConfirmDialog kd = new KSConfirmDialog(shell, Messages.base_del_title, Messages.base_msgtitle, message);
		kd.open();
		return kd.isConfirmed();
	}
}
