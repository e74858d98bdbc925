/*
 * Builds and places a floating tip window that shows details of a visitor picked from a
 * dialog-list tree item. showTip looks the visitor up in memory, and buildTipContent rebuilds the
 * content composite. That content holds a status title, a close link, the item text, the source
 * province and IP when the privilege allows them, and the enter time. loadVisitStats then runs a
 * background Job that queries the visit trace, message counts and recent records, and posts the
 * results back to the UI thread. There the labels are filled, message lines are added, and the
 * shell is sized and shown beside the tree. contentComposite, pagesLabel and sendCountLabel are
 * shared between the build and that callback.
 */
package cn.jalsavel.main.dialoglist;

import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 访客记录提示框
 */
public class KSVistorOldTip extends BaseCtrl implements ResourceUiInterface {

	/**
	 * One shell is reused for every tip; only its content composite is replaced on each call.
	 */
	private Shell tipShell;
	private Composite contentComposite;
	private Label pagesLabel ;
	private Label sendCountLabel ;
	
	public KSVistorOldTip(Shell shell) {
		//创建一个不获取焦点的工具窗口
		this.tipShell = new Shell(shell, SWT.TOOL | SWT.NO_FOCUS);
		// FillLayout makes the single content composite fill the whole shell.
		this.tipShell.setLayout(new FillLayout());
	}

	/**
	 * Nothing is built unless the visitor is found in memory and the tree item is still alive; any
	 * Throwable from building is logged, not thrown to the caller.
	 */
	public void showTip(TreeItem item, Long recId){
		TdVisitorInfoForm visitorForm = memoryService.getVisitorInfo(recId);
		if(visitorForm!=null && item != null && !item.isDisposed()){
			try {
				buildTipContent(visitorForm, item);
			} catch (Throwable e) {
				PrintInfoUtil.print("对话列表访客信息-ToolTip",e);
			}
		}
	}
	
	private void buildTipContent(final TdVisitorInfoForm form, TreeItem item) {
		try{
			Label nameLbl = null;
			Label pagesLbl = null;
			Label sendMsgLabel = null;
			Color bgColor = swtResources.getColor(SKINR.system_topBback);
			// The old content is disposed first so the shell holds only one composite; swapping
			// the field is also how a callback from an earlier load learns that it is stale.
			if(contentComposite!=null && !contentComposite.isDisposed()){
				contentComposite.dispose();
			}
			this.contentComposite = new Composite(tipShell, SWT.NONE);
			contentComposite.setBackground(bgColor);
			// INHERIT_FORCE makes every child label take the skin background colour.
			contentComposite.setBackgroundMode(SWT.INHERIT_FORCE);
			GridLayout gridLayout = new GridLayout(1, true);
			contentComposite.setLayout(gridLayout);
			Object c = null;
			
			Composite vinfoTitleComp = new Composite(contentComposite, SWT.NONE);
			vinfoTitleComp.setLayout(frameUtil.createGridLayout(2));
			GridData gridData = new  GridData(GridData.FILL_HORIZONTAL);
			vinfoTitleComp.setLayoutData(gridData);
			
			// This label takes the first column of the two-column title row, and the close link
			// takes the second, aligned right.
			Label lbl = projectGuiUtil.createLabel(vinfoTitleComp, SWT.NONE);
			
			{
				Boolean isRobotReceive = form.getIsRobotReceive();
				Boolean onceInvite = form.getOnceInvite();
				Integer totalVisitTime = form.getTotalVisitTime();
				
				lbl.setText(getVisitStatusText(isRobotReceive,onceInvite,totalVisitTime));
	 		}
			lbl.setFont(swtResources.getBoldFont(FontResources.f9));
			lbl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			Link cLbl = new Link(vinfoTitleComp, SWT.RIGHT);
			cLbl.setText("<a>"+Messages.base_close+"</a>");
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalAlignment = SWT.RIGHT;
			cLbl.setLayoutData(gd);
			
			lbl = projectGuiUtil.createLabel(contentComposite, SWT.NONE);
			// The item's "text" data is cast to String; if it is absent the label stays blank.
			Object colValue = item.getData("text");
			if(colValue!=null){
				lbl.setText((String)colValue);
			}
			
			Label separator = projectGuiUtil.createLabel(contentComposite, SWT.SEPARATOR |SWT.HORIZONTAL);
			separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			// The count labels are created empty here and filled later by the job, so their place
			// in the layout is fixed before the data arrives.
			pagesLabel = projectGuiUtil.createLabel(contentComposite, SWT.NONE);
			pagesLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			sendCountLabel = projectGuiUtil.createLabel(contentComposite, SWT.NONE);
			sendCountLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			//<!-- 客户浏览地区  -->
			boolean bl = memoryService.hasPrivilege(Privileges.RE_OCVIEWAREA.name());
				
			if(bl && StringUtils.isNotEmpty(form.getSourceProvince())){
				lbl = projectGuiUtil.createLabel(contentComposite, SWT.NONE);
				String sourceProvince = KSUtil.getString(form.getSourceProvince());
				lbl.setText(Messages.visitor_source_province + "："+sourceProvince);
			}
			if(bl && StringUtils.isNotEmpty(form.getSourceIp())){
				lbl = projectGuiUtil.createLabel(contentComposite, SWT.NONE);
				String sourceIp = KSUtil.getString(form.getSourceIp());
				lbl.setText(Messages.visitor_source_ip + "："+sourceIp);
			}
	 	 	lbl = projectGuiUtil.createLabel(contentComposite, SWT.NONE);
	 	 	lbl.setText(Messages.visitor_this_entertime+"："+KSUtil.dateToTimestampString(form.getCurEnterTime()));
	 	 	
	 	 	
	 	 	// The call comes after every synchronous label exists, so the callback adds message
	 	 	// lines below them; the shell is only made visible inside that callback.
	 	 	this.loadVisitStats(form.getRecId(), item);
	 	 	
	 	 	// The close link only hides the shell; its content stays until the next showTip or
	 	 	// clear.
	 	 	cLbl.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent arg0) {
					if(!tipShell.isDisposed()){
						tipShell.setVisible(false);
					}
				}
			});
		} catch (Exception e) {
			PrintInfoUtil.print("对话列表中访客树项提示框实现2[recId]:"+form.getRecId(), new ClientException(9600,e));
	 	}
	}

	private synchronized void loadVisitStats(final Long recId, final TreeItem item){
		// The composite is captured now so the UI callback can tell whether a newer tip has
		// replaced it.
		final Composite ownComposite = contentComposite;
		Job job = new Job("setData") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {
					// The database queries run on the job's worker thread, off the UI thread.
					List<?> visitPagesList = dbService.findVisitTrace(recId);
					final int pages = visitPagesList.size();

					// 下标1为访客发送消息数
					final int sendCount = dbService.countVisitorMessages(recId)[1];
					
					final List<TdDialogRecordForm> msgs = (List<TdDialogRecordForm>)dbService.findRecentVisitTrace(recId, 5);
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
				 	 		// This stale check also covers clear: clear disposes the composite
				 	 		// without replacing the field, so the disposed labels end the
				 	 		// callback.
				 	 		if(ownComposite != contentComposite || item.isDisposed() || pagesLabel.isDisposed() || sendCountLabel.isDisposed()){
				 	 			return;
				 	 		}
				 	 		pagesLabel.setText(Messages.visitor_visit_thispages+"："+KSUtil.getString(pages));
				 	 		sendCountLabel.setText(Messages.visitor_send_count+"："+KSUtil.getString(sendCount));
				 	 		
				 	 		// The separator and the message lines are added only when at least one
				 	 		// record comes back.
				 	 		if(msgs!=null && msgs.size()>0){
				 	 			//　分隔符
	 	 						projectGuiUtil.createLabel(contentComposite, SWT.SEPARATOR |SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	 	 						
				 	 			for (TdDialogRecordForm msgForm : msgs) {
	 	 							Label msgLbl = projectGuiUtil.createLabel(contentComposite, SWT.NONE);
				 	 				msgLbl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
									String msgContent = msgForm.getRecContent();
									// Each record's content goes through HtmlUtil and is then
									// reduced to plain text for the label.
									String isHtmlValue = HtmlUtil.getSystemOrTrackValue(msgContent,msgForm,-1);
									isHtmlValue = HtmlUtil.Html2Text(isHtmlValue);
	 	 							msgLbl.setText(isHtmlValue);
								}
				 	 		}
				 	 		
				 	 		// The values -1 mean SWT.DEFAULT, which gives the composite's
				 	 		// preferred size after the new lines were added.
				 	 		Point size = contentComposite.computeSize(-1, -1);
				 	 		Rectangle treeBounds = item.getParent().getBounds();
				 	 		Rectangle selectedItemBounds = (Rectangle) item.getBounds(0);
				 	 		int treeY = selectedItemBounds.y;
				 	 		// Display coordinates of the tree's left edge at the top of the item.
				 	 		Point point = item.getParent().toDisplay(0, treeY);
				 	 		
				 	 		Rectangle showArea = SWTUtil.getShowArea(tipShell);
				 	 		
				 	 		int width = 0; int height =0;
				 	 		
				 	 		//赋值Ｙ值
				 	 		int afterHeight = size.y + point.y;
				 	 		PrintInfoUtil.print("========height:"+afterHeight +" : "+showArea.height);
				 	 		int y = point.y;
				 	 		// Example: preferred height 200, item top at 900, show-area height
				 	 		// 1000; afterHeight is 1100, which is more than 1000, so y becomes 800
				 	 		// and the tip's bottom meets the area's bottom.
				 	 		if(afterHeight > showArea.height){
				 	 			y = showArea.height - size.y;
				 	 		}
				 	 		// The tip sits just right of the tree; width and height stay 0, so the
				 	 		// shell takes exactly the preferred size.
				 	 		tipShell.setBounds(point.x + treeBounds.width, y,
				 	 				size.x + width, size.y + height);
				 	 		tipShell.layout();
				 	 		tipShell.setVisible(true);
						}
					});
				} catch (Throwable  e) {
					PrintInfoUtil.print("访客提示信息 访客发送消息数 出错!", e);
				}
				// The job reports OK even when a query fails; the failure is only logged and the
				// labels stay unfilled.
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	
	/**
	 * Both disposal checks allow a call before any tip was built or after the shell was disposed.
	 */
	public void clear(){
		if(contentComposite!=null && !contentComposite.isDisposed()){
			contentComposite.dispose();
		}
		if(tipShell!=null && !tipShell.isDisposed()){
			tipShell.setVisible(false);
		}
	}
	
	@Override
	public boolean saveOrUpate() {
		return false;
	}

	@Override
	public void initData() {
	}

	@Override
	public void refreshSkin() {
	}
	
	private Shell getTipShell() {
		return tipShell;
	}
	 
	/**
	 * The checks run in priority order: robot reception beats an invite, and an invite beats the
	 * visit count. With robot false, invite false and a total of 3, the text is the repeat-visit
	 * message; with a total of 1 it is the first-visit message.
	 */
	private String getVisitStatusText(Boolean isRobotReceive,Boolean onceInvice,Integer totalTime){
		boolean _isRobotReceive = KSUtil.isTrue(isRobotReceive);
		boolean _onceInvice = KSUtil.isTrue(onceInvice);
		int _totalTime = KSUtil.getInt(totalTime);

		String txt = "";
		if(_isRobotReceive){
			//机器人接待
			txt = Messages.visitor_access_robot;
		} else if(_onceInvice){
			txt = Messages.visitor_access_invice;
		} else if(_totalTime>1){
			txt = Messages.visitor_access_repeat;
		} else {
			txt = Messages.visitor_access_first;
		}
		return txt;
	}
		
}
