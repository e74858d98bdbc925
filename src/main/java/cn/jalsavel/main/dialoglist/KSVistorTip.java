/*
 * Builds and refreshes a popup tip showing details of a visitor in a tree list. createContent lays
 * out a two-column panel of rows whose value controls are tagged with a name under KS.NAME. show
 * stores the visitor form and anchor, hides the tip and queues one shared refresh runnable on the
 * display. refreshContent fills each tagged row, loads counts and recent track records in
 * background jobs, and writes the results back on the UI thread through asyncExec. It then shows
 * the tip at the anchor only if the parent tree's item under the mouse is still a visitor item,
 * and moves focus; a sequence counter drops stale track results.
 */
package cn.jalsavel.main.dialoglist;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dirsir.DirsirTrackShell;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KTree.KLastItem;
import cn.jalsavel.main.dialoglist.KTree.KSRecentContactTree;
import cn.jalsavel.main.dialoglist.KTree.KTree;
import cn.jalsavel.main.dialoglist.KTree.KVItem;
import cn.jalsavel.main.dialoglist.VTree.KSTree;
import cn.jalsavel.main.dialoglist.VTree.KSVItem;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.main.status.SystemPShell;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalDBService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class KSVistorTip extends SystemPShell {

	/**
	 * The tree this tip belongs to; its concrete type decides which hover check runs at the end of
	 * a refresh.
	 */
	private Composite parentComposite;
	/**
	 * Set to 340 in createContent and reused for track rows, so createContent must run before any
	 * refresh adds tracks.
	 */
	protected Integer contentWidth;

	private KsEnableVisiblePanel infoPanel;
	/**
	 * Anchor, form and focus target are stored by show and read later by the deferred refresh
	 * callbacks.
	 */
	private Point anchorPoint;
	private Rectangle anchorBounds;
	private TdVisitorInfoForm visitorForm;

	private Composite focusControl;

	public KSVistorTip(Composite parent, Shell shell, int style) {
		super(shell, style);
		this.parentComposite = parent;
	}

	@Override
	public void createContent(Composite composite) {
		// One outer column holding only infoPanel.
		composite.setLayout(frameUtil.createGridLayout(1));

		contentWidth = 340;

		infoPanel = new KsEnableVisiblePanel(composite, SWT.NONE);
		GridData layData = new GridData(GridData.FILL_BOTH);
		layData.widthHint = contentWidth;
		infoPanel.setLayoutData(layData);
		
		// Dirsir mode uses wider margins and no name header; otherwise a full-width name label and
		// a separator head the panel.
		if(dirsirMode){
			GridLayout gd = frameUtil.createGridLayout(2);
			gd.marginLeft = 15;
			gd.marginRight = 5;
			gd.marginBottom = 10;
			infoPanel.setLayout(gd);
		}else{
			infoPanel.setLayout(frameUtil.createGridLayout(2));
			// Tagged "visitorName", so refresh fills it through the reflective branch by calling
			// getVisitorName.
			createFormLabel(infoPanel, null, "", new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1)).setData(KS.NAME, "visitorName");
			projectGuiUtil.createLabel(infoPanel, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		}
		
		String visitor_visit_thispages = Messages.visitor_visit_thispages;
		if(dirsirMode){
			visitor_visit_thispages = Messages.visitor_tipnum;
		}
		// Count rows start at "0" and are filled later by background jobs; refresh expects each
		// tagged control to carry its title label under "title" data so both can be hidden
		// together.
		createLabel(infoPanel, visitor_visit_thispages, 0 + "").setData(KS.NAME, "webPages");
		
		String visitor_send_count = Messages.visitor_send_count;
		if(dirsirMode){
			visitor_send_count = Messages.visitor_tipnews;
		}
		createLabel(infoPanel, visitor_send_count, 0 + "").setData(KS.NAME, "sendCount");

		// Without this privilege the province and IP rows are never created, so refresh never
		// looks them up.
		boolean checkViewareaProvince = LocalSourceCtrl.getInstance().getMemoryService().hasPrivilege(Privileges.RE_OCVIEWAREA.name());

		if (checkViewareaProvince) {
			String visitor_source_province = Messages.visitor_source_province;
			if(dirsirMode){
				visitor_source_province = Messages.visitor_tipcities;
			}
			createLabel(infoPanel, visitor_source_province, null).setData(KS.NAME, "sourceProvince");
		}
		
		if (checkViewareaProvince) {
			String visitor_source_ip = Messages.visitor_source_ip;
			if(dirsirMode){
				visitor_source_ip = Messages.visitor_tipip;
			}
			createLabel(infoPanel, visitor_source_ip, null).setData(KS.NAME, "sourceIp");
		}
		
		String visitor_this_entertime = Messages.visitor_this_entertime;
		if(dirsirMode){
			visitor_this_entertime = Messages.visitor_tiptime;
		}
		createLabel(infoPanel, visitor_this_entertime, null).setData(KS.NAME, "curEnterTime");

		emptyHook();
		
	}

	private void emptyHook() {
	}

	/**
	 * Picks one label by precedence: robot reception, then invitation, then repeat visit, then
	 * first visit. Example: robot false, invite false, totalVisitTime 2 gives visitor_time_more; a
	 * totalVisitTime of 1 or 0 gives visitor_access_first.
	 */
	private String getAccessText(TdVisitorInfoForm visitorForm) {
		boolean onceRobotReceive = KSUtil.isTrue(visitorForm.getIsRobotReceive());// 机器人接待
		boolean onceInvite = KSUtil.isTrue(visitorForm.getOnceInvite());// 邀请接入
		int totalVisitTime = KSUtil.getInt(visitorForm.getTotalVisitTime());// 客户全局访问次数

		String access_character = "";
		
		if (onceRobotReceive) {// 机器人模式
			access_character = Messages.visitor_access_robot;
		} else if (onceInvite) {// 邀请来的客户
			access_character = Messages.visitor_access_invice;
		} else if (totalVisitTime > 1) {// 再次访问
			access_character = Messages.visitor_time_more;
		} else {// 首次访问
			access_character = Messages.visitor_access_first;
		}

		return access_character;
	}

	/**
	 * 设置显示
	 */
	public void show(Composite focusControl, TdVisitorInfoForm visitorForm, Point anchorPoint, Rectangle anchorBounds) {
		try {
			// These fields are read after a delay by refreshContent, so a later show call replaces
			// what a pending refresh will display.
			this.anchorPoint = anchorPoint;
			this.anchorBounds = anchorBounds;
			this.visitorForm = visitorForm;
			this.focusControl = focusControl;

			// Hidden first; the last step of the refresh decides whether it becomes visible again.
			this.setVisible(false);
			
			// While the track shell is showing in dirsir mode, the tip is raised to the Win32
			// topmost layer at its current position and size.
			if(dirsirMode && DirsirTrackShell.showing){
				OS.SetWindowPos(handle, OS.HWND_TOPMOST, getLocation().x, getLocation().y, getBounds().width, getBounds().height, 0);
			}

			// A delay of -1 cancels any pending run of this runnable; since getRefreshTask returns
			// the same instance, rapid show calls collapse into one refresh 100 ms after the last
			// call.
			this.getDisplay().timerExec(-1, getRefreshTask());
			this.getDisplay().timerExec(100, getRefreshTask());
			
		} catch (Throwable ex) {
			PrintInfoUtil.print("设置显示值", ex);
		}
	}

	private Runnable refreshTask;

	/**
	 * Incremented by each refresh; a track result is applied only if no newer refresh has started
	 * since.
	 */
	private int trackSeq;

	/**
	 * Created once and reused because cancellation through timerExec matches the runnable
	 * instance.
	 */
	private Runnable getRefreshTask() {
		if (refreshTask == null) {
			refreshTask = new Runnable() {
				public void run() {
					refreshContent();
				}
			};
		}
		return refreshTask;
	}

	private void refreshContent() {
		try {
			// Nothing to show until show has supplied a form.
			if (visitorForm == null) {
				return;
			}
			
			// Captured as final for use in the background jobs below.
			final Long recId = visitorForm.getRecId();
			
			final LocalDBService dbService = LocalSourceCtrl.getInstance().getDbService();

			if(dirsirMode){
				setTitle(visitorForm.getVisitorName());
				setSubTitle(getAccessText(visitorForm));
			}else{
				setTitle(getAccessText(visitorForm));
			}

			Control[] all = infoPanel.getAllChildren();
			if (all != null && all.length > 0) {
				for (final Control control : all) {
					String name = (String) control.getData(KS.NAME);
					Control titleControl = (Control) control.getData("title");

					if (KSUtil.isNotEmpty(name)) {
						if ("webPages".equals(name)) {
							// Page count is the size of the visit trace list for this record,
							// queried off the UI thread and written back through asyncExec.
							Job queryJob = new Job("query_webPages") {
								protected IStatus run(IProgressMonitor monitor) {
									try {
										PrintInfoUtil.print("  显示信息  11111: ");
										final int pageCount = dbService.findVisitTrace(recId).size();
										PrintInfoUtil.print("  显示信息  2222: ");

										Display.getDefault().asyncExec(new Runnable() {
											public void run() {
												((CLabel) control).setText(pageCount + "");
											}
										});
									} catch (Exception e) {
										PrintInfoUtil.print(e);
									}
									return Status.OK_STATUS;
								}
							};
							// Delay of 9*11 = 99 ms.
							queryJob.schedule(9*11);
						} else if ("sendCount".equals(name)) {
							Job queryJob = new Job("query_webPages") {
								@Override
								protected IStatus run(IProgressMonitor monitor) {
									try {
										PrintInfoUtil.print("  显示信息  33333: ");
										// The second element of the returned count array is used;
										// when it is below 1 the form's own send number is shown
										// instead, for example a database count of 0 with a form
										// value of 3 displays 3.
										final int sendCount = dbService.countVisitorMessages(recId)[1];
										PrintInfoUtil.print("  显示信息  44444: ");

										Display.getDefault().asyncExec(new Runnable() {
											public void run() {
												final CLabel tempLabel = (CLabel) control;
												if (tempLabel != null && !tempLabel.isDisposed()) {
													int showCount = sendCount;
													if (sendCount < 1 && visitorForm != null) {
														showCount = NumberUtils.object2int(visitorForm.getVisitorSendNum());
													}
													tempLabel.setText(showCount + "");
												}
											}
										});
									} catch (Exception e) {
										PrintInfoUtil.print(e);
									}
									return Status.OK_STATUS;
								}
							};
							// Delay of 6*28 = 168 ms.
							queryJob.schedule(6*28);
						} else if ("tracks".equals(name)) {
							// Track rows from the previous refresh are disposed so the list does
							// not grow; the track job below adds fresh ones.
							if (control != null && !control.isDisposed()) {
								control.dispose();
							}
						} else if ("curEnterTime".equals(name)) {
							// The enter-time row is hidden whenever the formatted time string is
							// empty.
							if (KSUtil.isEmpty(KSUtil.dateToTimestampString(visitorForm.getCurEnterTime()))) {
								titleControl.setVisible(false);
								control.setVisible(false);
							} else {
								titleControl.setVisible(true);
								control.setVisible(true);
								((CLabel) control).setText(KSUtil.dateToTimestampString(visitorForm.getCurEnterTime()));
							}
						} else {
							// 其余字段通过反射调用对应的 getter 取值
							String getterName = "get" + name.substring(0, 1).toUpperCase() + name.substring(1);
							// Example: name "sourceIp" calls getSourceIp. Only methods declared on
							// the form's own class are found, and a result that is not a String
							// fails the cast; either error is caught by the outer handler, which
							// ends this pass over the remaining controls.
							Object value = visitorForm.getClass().getDeclaredMethod(getterName).invoke(visitorForm);
							if (KSUtil.isEmpty((String) value)) {
								titleControl.setVisible(false);
								control.setVisible(false);
							} else {
								titleControl.setVisible(true);
								control.setVisible(true);
								((CLabel) control).setText(KSUtil.getString(value));
							}
						}
					}
				}
				// Relayout needed after rows change visibility or are disposed.
				infoPanel.layout();
			}
			
			// This refresh's sequence number, checked when the track results arrive.
			final int seq = ++trackSeq;
			Job queryJob = new Job("queryTrack") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						PrintInfoUtil.print("  显示信息  5555: ");
						
						final List<TdDialogRecordForm> records = dbService.findRecentVisitTrace(recId, 5);
						
						PrintInfoUtil.print("  显示信息  6666: ");
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								// A newer refresh has started, so these records are stale and
								// nothing is added or shown.
								if (seq != trackSeq) {
									return;
								}
								try{
									if (records != null && records.size() > 0) {
										// A separator and one label per record are added, all
										// tagged "tracks" so the next refresh disposes them.
										Label trackLabel = ResourceUiInterface.projectGuiUtil.createLabel(infoPanel,SWT.SEPARATOR | SWT.HORIZONTAL);
										trackLabel.setData(KS.NAME, "tracks");
										if(dirsirMode){
											GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
											data.verticalIndent = 10;
											trackLabel.setLayoutData(data);
										}else{
											trackLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
										}
										String recContent = "";
										for (TdDialogRecordForm vr : records) {
											// Record content is resolved to its system or track
											// value and then reduced from HTML to plain text.
											recContent = HtmlUtil.getSystemOrTrackValue(vr.getRecContent(), vr, -1);
											recContent = HtmlUtil.Html2Text(recContent);

											GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
											// 340 - 30 = 310 pixels, narrower than the panel width
											// hint.
											gridData.widthHint = contentWidth - 30;

											createFormLabel(infoPanel, recContent, "", gridData).setData(KS.NAME, "tracks");

										}
									}
								}catch(Throwable e){
									PrintInfoUtil.print(e);
								}
								
								// Positioning is queued as a further UI task so it runs after the
								// track rows have been added.
								getDisplay().asyncExec(new Runnable() {
									public void run() {
										try {
											if (anchorPoint != null
													&& anchorBounds != null) {
												// The tip is shown only if the item under the mouse
												// is still a visitor item of the matching tree type;
												// otherwise it stays hidden, as it does for any
												// other parent type.
												if (parentComposite instanceof KSTree) {
													if (((KSTree) parentComposite).getItemAtMouse() instanceof KSVItem) {
														showAt(anchorPoint,
																anchorBounds);
													} else {
														if (KSVistorTip.this != null
																&& !KSVistorTip.this
																		.isDisposed()) {
															KSVistorTip.this
																	.setVisible(false);
														}
														
													}
												} else if (parentComposite instanceof KSRecentContactTree) {
													if (((KSRecentContactTree) parentComposite)
															.getItemUnderMouse() instanceof KLastItem) {
														showAt(anchorPoint,
																anchorBounds);
													} else {
														if (KSVistorTip.this != null
																&& !KSVistorTip.this
																		.isDisposed()) {
															KSVistorTip.this.setVisible(false);
														}
													}
												} else if (parentComposite instanceof KTree) {
													if (((KTree) parentComposite)
															.getItemUnderMouse() instanceof KVItem) {
														showAt(anchorPoint,
																anchorBounds);
													} else {
														if (KSVistorTip.this != null
																&& !KSVistorTip.this
																		.isDisposed()) {
															KSVistorTip.this.setVisible(false);
														}
													}
												}
											}
										} catch (Throwable e) {
											PrintInfoUtil.print(e);
										} finally {
											// When the visitor's base status equals 1, focus goes
											// to the message controller's input; otherwise it
											// returns to the control passed to show.
											if (NumberUtils
													.isEqualsInt(
															visitorForm
																	.getBaseCurStatus(),
															1)) {
												MessageCtrl messageCtrl = MainCtrl
														.getInstance().getMessageCtrl();
												messageCtrl
														.activate();
												messageCtrl
														.focusInput();
											} else {
												focusControl.setFocus();
											}
										}
									}
								});
							}
						});
					} catch (Exception e) {
						PrintInfoUtil.print(e);
					}
					return Status.OK_STATUS;
				}
			};
			// Scheduled with no delay, unlike the two count jobs.
			queryJob.schedule();

		} catch (Exception e) {
			// Failures are logged and the tip stays in its current state.
			PrintInfoUtil.print("设置显示信息", e);
		}
	}

}
