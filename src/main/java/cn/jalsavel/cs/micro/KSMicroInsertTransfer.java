/*
 * Shows a small on-top popup, titled from Messages.micro_transfertip, with a sender's name and
 * message text, and a link that sends the visitor to the waiting list. openTransfer is the entry
 * point. After a 500 ms delay a background job looks up the visitor and, only when the current
 * customer id matches the visitor's current one, builds the popup on its own Display. It then runs
 * an event loop until the popup closes. showMessage has to run before the link is clicked, because
 * it sets the wxId and lastRecId fields that the click handler uses to look the visitor up again.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.main.status.SystemPShell;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorWaitingForm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class KSMicroInsertTransfer extends SystemPShell{

	private CLabel linkLabel;
	private CLabel tipLabel;
	private StyledText contentText;
	
	/**
	 * Set by showMessage and read by the link handler, which passes them to findVisitor and copies
	 * them into the waiting entry.
	 */
	private Long lastRecId;
	private String wxId;
	
	public KSMicroInsertTransfer(Shell parent, int style) {
		super(parent, style);
	}
	
	
	@Override
	public void createContent(Composite parent) {
		this.setTitle(Messages.micro_transfertip);
		
		// The body is a two-column grid: the tip icon spans two rows on the left, and the sender
		// tip label and the message text stack on the right.
		parent.setLayout(frameUtil.createGridLayout(1));
		
		Composite composite = new Composite(parent,SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint =310;
		composite.setLayoutData(gridData);
		composite.setLayout(new GridLayout(2,false));
		
		addTipIcon(composite);
		
		Composite composite2 = new Composite(composite,SWT.NONE);
		composite2.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite2.setLayout(new GridLayout(1,false));
		
		tipLabel = projectGuiUtil.createCLabel(composite2, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		tipLabel.setLayoutData(gridData);
		
		gridData = new GridData(GridData.FILL_BOTH);
		// The message box starts empty and showMessage fills it later.
		contentText = createContentText(composite2, Messages.micro_poststr, "", gridData);
		
		// Bottom bar: a label that fills the width pushes the insert link to the right edge.
		Composite composite3 = new Composite(parent, SWT.DOUBLE_BUFFERED);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint=30;
		composite3.setLayoutData(gridData);
		GridLayout layout= frameUtil.createGridLayout(5);
		layout.marginLeft = 20;
		layout.marginRight = 10;
		composite3.setLayout(layout);
		Label label = projectGuiUtil.createLabel(composite3);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		linkLabel = projectGuiUtil.createCLabelLink(composite3, SWT.NONE,Messages.micro_insert, R.microImg_jtranfer);
		
		bindLinkClick();
		
	}

	private void bindLinkClick(){
		MouseClickListener mouseClickListener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				if(e.widget.equals(linkLabel)){
					
					try {
						KSMicroCtrl microCtrl = KSMicroCtrl.getInstance();
						// The visitor is looked up again at click time, so the check uses its
						// owner and status at that moment, not those when the popup opened.
						WxVisitorDialogForm dialogForm = microCtrl.localMicroIml.findVisitor(wxId, lastRecId);
						Integer curCsId = dialogForm.getBaseCurCsId();
						
						// The visitor is queued only when the current customer still matches its
						// current id or its status equals 4; otherwise the popup just closes.
						if(NumberUtils.isEqualsInt(microCtrl.currentCustomerId(), curCsId) ||
								NumberUtils.isEqualsInt(dialogForm.getBaseCurStatus(), 4)	){
							List<WxVisitorWaitingForm> addList = new ArrayList<WxVisitorWaitingForm>();
							WxVisitorWaitingForm waitingForm = new WxVisitorWaitingForm();
							waitingForm.setLastRecId(lastRecId);
							waitingForm.setWxId(wxId);
							// A single waiting entry is sent for this visitor with current
							// customer id -1.
							waitingForm.setCurCusId(-1);
							addList.add(waitingForm);
							microCtrl.insertWaitingVisitors(addList, new KsCommCommandImpl((Shell)getShell()) {
								@Override
								public void callback(Object object) {
									// Closing is posted with asyncExec so it runs on the popup's
									// own display thread.
									KSMicroInsertTransfer.this.getDisplay().asyncExec(new Runnable() {
										@Override
										public void run() {
											KSMicroInsertTransfer.this.close();
										}
									});
								}
							});
						}else{
							close();
						}
					} catch (Exception e1) {
						PrintInfoUtil.print(e1);
					}
				}
			}
		};
		linkLabel.addMouseListener(mouseClickListener);
	}
	
	private StyledText createContentText(Composite parent,String tipText,String showText,GridData clientGridData){
		StyledText _detailAddrText = projectGuiUtil.createStyledText(parent, 524354);
		_detailAddrText.setLineSpacing(3);
		// Disabled, so the text is shown but cannot be edited.
		_detailAddrText.setEnabled(false);
		_detailAddrText.setLayoutData(clientGridData);
		_detailAddrText.setText(KSUtil.getString(showText));
		return _detailAddrText;
	}
	
	private void addTipIcon(Composite composite) {   
		Label label = projectGuiUtil.createLabel(composite, SWT.NONE);
		label.setImage(swtResources.getImage(R.main_tipks));
		GridData gridData=new GridData(GridData.FILL_VERTICAL);
		gridData.verticalSpan=2;
		label.setLayoutData(gridData);
	}
	
	public void showMessage(MessageBean msgBean){
		String senderName = KSUtil.getString(msgBean.getSenderName());
		// The record id comes from the sender id and the visitor id from the language type field
		// of the message.
		lastRecId = KSUtil.getLong(KSUtil.getString((Object) msgBean.getSenderId()));
		wxId = msgBean.getLanguageType();
		if(senderName!=null){
			String tipStr = KSUtil.getPromptingString(Messages.micro_tranvist, senderName);
			tipLabel.setText(tipStr);
		}
		String contentStr = KSUtil.getString((Object) msgBean.getMsgContent());
		// An empty body is replaced by a placeholder message, and HTML content is reduced to plain
		// text before display.
		if(KSUtil.isEmpty(contentStr))
			contentStr = Messages.micro_not;
		contentText.setText(Messages.micro_poststr+"："+HtmlUtil.Html2Text(contentStr));
	}
	
	private void createCloseLink(Composite composite){
		CLabel linkLabel = projectGuiUtil.createCLabelLink(composite,Messages.base_elide);
		linkLabel.setLayoutData(new GridData(768, 2, false, true));
		linkLabel.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				close();
			}
		});
	}
	
	
	public static void openTransfer(final MessageBean bean){
		Job job = new Job("openKSMicroTransfer") {

			@Override
			protected IStatus run(IProgressMonitor arg0) {

				// Runs on the job's worker thread; any failure is logged, and the job still
				// reports OK.
				try {
					KSMicroCtrl microCtrl = KSMicroCtrl.getInstance();
					Long recId = KSUtil.getLong(KSUtil.getString((Object) bean.getSenderId()));
					String wxId = bean.getLanguageType();
					
					WxVisitorDialogForm dialogForm = microCtrl.localMicroIml.findVisitor(wxId, recId);
					Integer curCsId = dialogForm.getBaseCurCsId();
					// Nothing is shown unless the current customer id matches the visitor's
					// current id.
					if(NumberUtils.isEqualsInt(microCtrl.currentCustomerId(), curCsId)){
						
						// A new Display is created on this worker thread, which makes it the
						// popup's UI thread, so this thread must run its own event loop below.
						Display display = new Display();
						Shell shell = new Shell(display);
						try {
							final KSMicroInsertTransfer transfer = new KSMicroInsertTransfer(shell, SWT.ON_TOP);
							// The size is fixed before init; then the content is filled and the
							// shell is placed at the bottom right before it opens.
							transfer.setSize(320, 300);
							transfer.init();
							transfer.showMessage(bean);
							transfer.showAtBottomRight();
							transfer.open();
							
							if(display!=null && !display.isDisposed()){
								final Runnable closeRunnable=new Runnable(){
									@Override
									public void run() {
										if(transfer!=null && !transfer.isDisposed())
											transfer.close();
									}
								};
								// A negative delay cancels any pending run of this runnable; the
								// second call closes the popup after 30000 ms if it is still open.
								display.timerExec(-1, closeRunnable);
								display.timerExec(30000, closeRunnable);
							}
						} catch (Exception e) {
							// If building fails, the hidden parent shell is disposed, so the loop
							// below ends at once and the display is freed.
							shell.dispose();
						}
						// The popup is a child of the hidden shell; the loop dispatches events
						// while that child exists, and afterwards the job's display is disposed.
						while (!shell.isDisposed() && shell.getShells().length > 0) { //事件循环，直到窗口关闭
							if (!display.readAndDispatch())
								display.sleep();
						}
						display.dispose();
					}
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
				return Status.OK_STATUS;
			}
		};
		// The job starts 500 ms after scheduling.
		job.schedule(500);
	}
}
