/*
 * Shows a prompt with a caller-supplied row of buttons and records which one was clicked. Each
 * button stores its position under KS.VALUE. One shared listener copies that position into
 * selectedIndex and closes the shell. getSelectedIndex therefore returns the zero-based index of
 * the clicked button, or -1 when the window closed another way. The text setup matches the yes/no
 * confirm dialog, except that the icon is always frame 2.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 选择提示窗口
 */
public class KSConfirmUserButtonDialog extends KSHintDialog {
	
	private String title;
	private String hint;
	private String message;
	private String[] buttonTexts;
	/**
	 * -1 means no button was clicked.
	 */
	private int selectedIndex = -1;
	
	public KSConfirmUserButtonDialog(Shell shell,String title,String hint, String message,int iconIndex,String... buttonTexts) {
		super(shell, iconIndex);
		this.title = title;
		this.hint = hint;
		this.message = message;
		// With no trailing arguments Java passes an empty array, which gives no buttons; only an
		// explicit null gets the yes/no default below.
		this.buttonTexts = buttonTexts;
	}
	
	@Override
	public void createBottomBar(Composite parent){
		if(buttonTexts == null){
			buttonTexts = new String[]{Messages.base_yes,Messages.base_no};
		}
		
		Composite composite = new Composite(parent, SWT.NONE);
		Image image = swtResources.getImage(R.insideBar_bottomback);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		// The strip height is the height of its background image.
		gd.heightHint = image.getBounds().height;
		composite.setLayoutData(gd);
		// One column per button plus the filler, so two buttons give three columns and a single
		// row.
		GridLayout gridLayout = new GridLayout(buttonTexts.length + 1, false);
		gridLayout.marginRight = 10;
		composite.setLayout(gridLayout);
		composite.setBackgroundImage(image);
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		projectGuiUtil.createLabel(composite).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// 记录被点击按钮的序号并关闭窗口
		Listener ls = new Listener() {
			public void handleEvent(Event event) {
				// If the widget holds no convertible value, the previous index is kept and the
				// window still closes.
				Integer value = NumberUtils.object2Integer(event.widget.getData(KS.VALUE));
				if(value != null){
					selectedIndex = value;
				}
				getShell().close();
			}
		};
		for(int i=0;i<buttonTexts.length;i++){
			CLabel b = projectGuiUtil.createFocusButton(composite, buttonTexts[i], ls);
			// Stores the loop position, so the second button reports 1.
			b.setData(KS.VALUE,i);
		}
		
		setupContent();
	}
	

	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public void setupContent() {
		Composite content = titleLabel.getParent();
		// Overrides whatever icon index was passed to the constructor before the icon is redrawn.
		iconIndex = 2;
		iconLabel.redraw();
		if(KSUtil.isEmpty(title)){
			title = "";
		}
		getShell().setText(KSUtil.getString(title));
		setCompactTitle(title);
		if(KSUtil.isEmpty(hint)){
			titleLabel.setVisible(false);
		}else{
			titleLabel.setText(hint);
		}
		messageText.setText(KSUtil.getString(message));
		content.layout();
	}

}
