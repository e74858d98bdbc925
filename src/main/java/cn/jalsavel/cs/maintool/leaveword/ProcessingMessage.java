/*
 * Dialog for entering the handling note of one leave-word entry, identified by leaveWordId.
 * createContent builds a prompt banner, a remaining-character counter and a wrapping text area
 * capped at 500 characters, and a key listener keeps the counter in step with the text.
 * saveOrUpate passes the trimmed text, the id and the dialog itself to
 * VisitorLeaveWordCtrl.saveProcessing.
 */
package cn.jalsavel.cs.maintool.leaveword;

import cn.jalsavel.cs.controller.maintool.VisitorLeaveWordCtrl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ProcessingMessage extends LeaveWordDialog {

	private VisitorLeaveWordCtrl ctrl;
	private Long leaveWordId;
	private Text contentText; //处理内容
	private Label countLabel; //记数
	
	public ProcessingMessage(Shell parentShell, Long leaveWordId, VisitorLeaveWordCtrl ctrl) {
		super(parentShell);
		this.ctrl = ctrl;
		this.leaveWordId = leaveWordId;
	}

	@Override
	public void initShellLayout(Shell shell) {
		// Fixed size of 500 by 370 pixels.
		shell.setSize(500, 370);
	}

	@Override
	public void createContent(Composite parent) {
		this.setCompactTitle(Messages.leaveword_processing);
		//表单容器
		Composite topComposite = new Composite(parent, SWT.NONE);
		//顶部容器
		GridData topData = new GridData(GridData.FILL_HORIZONTAL);
		topData.heightHint = 38;
		topComposite.setLayoutData(topData);
		// INHERIT_FORCE lets the title label and the filler draw over the banner image.
		topComposite.setBackgroundImage(swtResources.getImage(R.history_hTitle2));
 		topComposite.setBackgroundMode(SWT.INHERIT_FORCE);
 	    GridLayout topLayout = new GridLayout(3, false);
 	    topLayout.marginLeft = 8;
 	    topLayout.marginRight = 10;
 	    topComposite.setLayout(topLayout);
        //提示标题
        CLabel titleLable = projectGuiUtil.createCLabel(topComposite, Messages.base_prompt + "：" + Messages.leaveword_manage, R.base_promptGif);
        titleLable.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
        projectGuiUtil.createLabel(topComposite);
        //中间容器
        Composite centerComposite = new Composite(parent, SWT.NONE);
        GridLayout centerLayout = new GridLayout(2, false);
        centerLayout.marginTop = 5;
        centerLayout.marginLeft = 15;
        centerLayout.marginRight = 15;
        centerLayout.marginBottom = 28;
        centerLayout.horizontalSpacing = 1;
        centerComposite.setLayout(centerLayout);
        //剩余
        projectGuiUtil.createLabel(centerComposite, SWT.NONE, Messages.leaveword_within);
        // Starts at 500 to match the empty text area.
        countLabel = projectGuiUtil.createLabel(centerComposite, SWT.NONE, "500");
        countLabel.setForeground(swtResources.getColor(R.color_red));
        GridData reamrk = new GridData(GridData.FILL_BOTH);
        centerComposite.setLayoutData(reamrk);
        //备注
        contentText = projectGuiUtil.createText(centerComposite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL, 500, null);
        contentText.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridData remarkData = new GridData(GridData.FILL_BOTH);
        remarkData.horizontalSpan = 2;
        contentText.setBackground(swtResources.getColor(R.color_white));
        // Replaces the layout data set above with one spanning both columns, so the text area sits
        // below the counter row.
        contentText.setLayoutData(remarkData);
	    //创建按钮bar
	    this.createDefaultButtonBar(parent);
	    this.addKeyListenerRecursive(parent);
	    this.addTextListener();

	}

	public void addTextListener(){
		contentText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// The trimmed text is counted, so leading and trailing spaces are free: 12
				// characters plus two trailing spaces shows 488. The counter updates only when a
				// key is released.
				int count = 500 - KSUtil.getString(contentText.getText().trim()).length();
				countLabel.setText(count+"");
			}
      	  });
	}
	
	@Override
	public boolean saveOrUpate() {
		String content = KSUtil.getString(contentText.getText().trim());
		// The dialog itself is passed along with the id and content; this method always returns
		// true.
		ctrl.saveProcessing(this, this.leaveWordId, content);
		return true;
	}

}
