/*
 * Popup shell that shows one visitor's details beside a tree item. createContent builds a
 * two-column grid of captioned labels, each tagged under KS.NAME with a field name; dirsirMode
 * switches captions and margins, and the city and IP rows are added only for users holding the
 * RE_OCVIEWAREA privilege. showVisitorInfo stores the form and anchor, hides the tip, and
 * debounces a refresh through the display timer. refreshContent fills the tagged labels from the
 * form, the database and the app config cache. After a short background delay it returns to the UI
 * thread and shows the tip only if the mouse is still over a visitor item of the parent tree.
 */
package cn.jalsavel.main.dialoglist;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dirsir.DirsirTrackShell;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.dialoglist.KTree.KLastItem;
import cn.jalsavel.main.dialoglist.KTree.KSRecentContactTree;
import cn.jalsavel.main.dialoglist.KTree.KTree;
import cn.jalsavel.main.dialoglist.KTree.KVItem;
import cn.jalsavel.main.dialoglist.VTree.KSTree;
import cn.jalsavel.main.dialoglist.VTree.KSVItem;
import cn.jalsavel.main.status.SystemPShell;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.sdk.SdkAppCfgForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;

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
import org.eclipse.swt.widgets.Shell;

/**
 * 访客信息弹出提示
 */
public class KSSDKTip extends SystemPShell {

	/**
	 * Tree the tip belongs to; its concrete type decides which item-under-mouse lookup
	 * refreshContent uses.
	 */
	private Composite parentControl;
	/** Tip宽度 **/
	protected Integer tipWidth;
	/** 层面板 **/
	private KsEnableVisiblePanel contentPanel;

	/** 目标控件锚位置 **/
	private Point anchorPoint;
	/**
	 * Anchor point and bounds passed to showAt once the delayed check passes; both must be
	 * non-null or the tip is never shown.
	 */
	private Rectangle anchorBounds;

	/**
	 * Visitor being shown; refreshContent returns at once while it is null.
	 */
	private SdkTdVisitorInfoForm visitorForm;

	public KSSDKTip(Composite parent, Shell shell, int style) {
		super(shell, style);
		this.parentControl = parent;
	}

	@Override
	public void createContent(Composite parent) {
		parent.setLayout(frameUtil.createGridLayout(1));
		// Width hint for the content panel, 340 pixels.
		tipWidth = 340;
		contentPanel = new KsEnableVisiblePanel(parent, SWT.NONE);
		GridData _gridData = new GridData(GridData.FILL_BOTH);
		_gridData.widthHint = tipWidth;
		contentPanel.setLayoutData(_gridData);
		if (dirsirMode) {
			GridLayout _GridLayout = frameUtil.createGridLayout(2);
			_GridLayout.marginLeft = 15;
			_GridLayout.marginRight = 5;
			_GridLayout.marginBottom = 10;
			contentPanel.setLayout(_GridLayout);
		} else {
			//标题头信息
			contentPanel.setLayout(frameUtil.createGridLayout(2));
			// In normal mode the first row is a name label spanning both columns; its tag
			// "visitorName" is resolved by reflection to getVisitorName in refreshContent. In
			// dirsirMode the name goes into the shell title instead.
			CLabel nameLabel = createFormLabel(contentPanel, null, "", new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			nameLabel.setData(KS.NAME, "visitorName");
			projectGuiUtil.createLabel(contentPanel, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		}
		//拜访信息
		int sendCount = 0;
		String sendCountTitleStr = Messages.visitor_send_count;
		if (dirsirMode) {
			sendCountTitleStr = Messages.visitor_tipnews;
		}
		// Starts at 0; refreshContent replaces it with a count read from the database.
		CLabel sendCountLabel = createLabel(contentPanel, sendCountTitleStr, sendCount + "");
		sendCountLabel.setData(KS.NAME, "sendCount");
		// The province and IP rows are created only when the current user holds this privilege, so
		// refreshContent never fills them otherwise.
		boolean isViewCity = LocalSourceCtrl.getInstance().getMemoryService().hasPrivilege(Privileges.RE_OCVIEWAREA.name());
		if (isViewCity) {
			String sourceProvinceStr = Messages.visitor_source_province;
			if (dirsirMode) {
				sourceProvinceStr = Messages.visitor_tipcities;
			}
			CLabel label = createLabel(contentPanel, sourceProvinceStr, null);
			label.setData(KS.NAME, "sourceProvince");
		}
		if (isViewCity) {
			String visitor_source_ip = Messages.visitor_source_ip;
			if (dirsirMode) {
				visitor_source_ip = Messages.visitor_tipip;
			}
			CLabel label = createLabel(contentPanel, visitor_source_ip, null);
			label.setData(KS.NAME, "sourceIp");
		}
		CLabel typeLabel = createLabel(contentPanel, Messages.visitor_source_type, null);
		typeLabel.setData(KS.NAME, "appId");
		String entertime = Messages.visitor_this_entertime;
		if (dirsirMode) {
			entertime = Messages.visitor_tiptime;
		}
		CLabel entertimeLabel = createLabel(contentPanel, entertime, null);
		entertimeLabel.setData(KS.NAME, "curVisitTime");
	}

	/**
	 * 在指定的位置显示弹出框
	 * 
	 * @param anchorPoint
	 * @param anchorBounds
	 */
	public void showVisitorInfo(SdkTdVisitorInfoForm form, Point anchorPoint, Rectangle anchorBounds) {
		try {
			this.anchorPoint = anchorPoint;
			this.anchorBounds = anchorBounds;
			this.visitorForm = form;
			// Hidden first so the tip for the previous visitor does not stay up while the new
			// content loads.
			setVisible(false);
			if (dirsirMode && DirsirTrackShell.showing) {
				OS.SetWindowPos(handle, OS.HWND_TOPMOST, getLocation().x, getLocation().y, getBounds().width, getBounds().height, 0);
			}
			// A negative delay cancels any pending run of the same Runnable, so rapid calls
			// collapse into one refresh 1 ms after the last call; this works only because
			// getRefreshTask returns one cached instance.
			getDisplay().timerExec(-1, getRefreshTask());
			getDisplay().timerExec(1, getRefreshTask());
		} catch (Throwable e) {
			PrintInfoUtil.print("设置显示值", e);
		}
	}

	private Runnable refreshTask;

	/**
	 * Creates one Runnable lazily and then reuses it, so timerExec can cancel it by identity.
	 */
	private Runnable getRefreshTask() {
		if (refreshTask == null) {
			refreshTask = new Runnable() {

				@Override
				public void run() {
					refreshContent();
				}
			};
		}
		return refreshTask;
	}

	/**
	 * 刷新显示内容
	 */
	private void refreshContent() {
		try {
			if (visitorForm == null) {
				return;
			}
			final Long visitorId = visitorForm.getRecId();
			String title_str = null;
			if (dirsirMode) {
				title_str = visitorForm.getVisitorName();
				setTitle(title_str);
				String subtitleName = getVisitorTypeText(visitorForm);
				setSubTitle(subtitleName);
			} else {
				title_str = getVisitorTypeText(visitorForm);
				setTitle(title_str);
			}
			// Each child is matched by its KS.NAME tag; untagged children such as the separator
			// are skipped.
			final Control[] allchildren = contentPanel.getAllChildren();
			if (allchildren != null && allchildren.length > 0) {
				for (Control _cl : allchildren) {
					String name = (String) _cl.getData(KS.NAME);
					if (KSUtil.isNotEmpty(name)) {
						// Children tagged "tracks" are disposed on each refresh.
						if ("tracks".equals(name)) {
							if (_cl != null && !_cl.isDisposed()) {
								_cl.dispose();
							}
						} else if ("sendCount".equals(name)) {
							Integer[] sendCountArr = LocalSourceCtrl.getInstance().getDbService().countVisitorMessages(visitorId);
							CLabel label = (CLabel) _cl;
							// Shows the second element of the counts array returned for this
							// visitor.
							label.setText(KSUtil.getString(sendCountArr[1]));
						} else if ("curVisitTime".equals(name)) {
							String curVisitTime = KSUtil.dateToTimestampString(visitorForm.getCurVisitTime());
							CLabel label = (CLabel) _cl;
							label.setText(KSUtil.getString(curVisitTime));
						} else if ("appId".equals(name)) {
							String appId = visitorForm.getAppId();
							StringBuffer sb = new StringBuffer();
							if (KSUtil.isNotEmpty(appId)) {
								SdkAppCfgForm appCfgForm = LocalSourceCtrl.getInstance().getMemoryService().getSdkAppCfg(appId);
								if (appCfgForm != null) {
									// Text is the app name, a full-width comma, then the edition,
									// e.g. "App，2"; it stays empty when appId is empty or no
									// config is cached.
									sb.append(appCfgForm.getAppName()).append("，").append(visitorForm.getAppEdition());
								}
							}
							CLabel label = (CLabel) _cl;
							label.setText(KSUtil.getString(sb.toString()));
						} else {
							//反射
							String methodName = "get" + name.substring(0, 1).toUpperCase() + name.substring(1);
							Object value = visitorForm.getClass().getDeclaredMethod(methodName).invoke(visitorForm);
							// A non-null value whose text is empty hides the row; otherwise the
							// row is shown with the value's text.
							if (value != null && KSUtil.isEmpty(value.toString())) {
								_cl.setVisible(false);
							} else {
								_cl.setVisible(true);
								CLabel label = (CLabel) _cl;
								label.setText(KSUtil.getString(value));
							}
						}
					}
				}
			}
			// Runs after a 294 ms delay off the UI thread, then hops back with asyncExec because
			// widgets may only be touched on the display thread.
			new Job("queryTrack") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						getDisplay().asyncExec(new Runnable() {

							@Override
							public void run() {
								try {
									if (anchorPoint != null && anchorBounds != null) {
										// Each parent tree type has its own item class. The tip
										// shows only if the item under the mouse is still a
										// visitor item; otherwise it is hidden, so moving away
										// during the delay cancels the popup.
										if (parentControl instanceof KSTree) {
											Object object = ((KSTree)parentControl).getItemAtMouse();
											if (object instanceof KSVItem) {
												showAt(anchorPoint, anchorBounds);
											} else {
												if (KSSDKTip.this != null && !KSSDKTip.this.isDisposed()) {
													setVisible(false);
												}
											}
										} else if (parentControl instanceof KSRecentContactTree) {
											Object object = ((KSRecentContactTree)parentControl).getItemUnderMouse();
											if (object instanceof KLastItem) {
												showAt(anchorPoint, anchorBounds);
											} else {
												if (KSSDKTip.this != null && !KSSDKTip.this.isDisposed()) {
													setVisible(false);
												}
											}
										} else if (parentControl instanceof KTree) {
											Object object = ((KTree)parentControl).getItemUnderMouse();
											if (object instanceof KVItem) {
												showAt(anchorPoint, anchorBounds);
											} else {
												if (KSSDKTip.this != null && !KSSDKTip.this.isDisposed()) {
													setVisible(false);
												}
											}
										}
									}
								} catch (Throwable e) {
									PrintInfoUtil.print(e);
								}
							}
						});
					} catch (Exception e) {
						PrintInfoUtil.print(e);
					}
					return Status.OK_STATUS;
				}
			}.schedule(294);
		} catch (Exception e) {
			PrintInfoUtil.print("设置显示信息", e);
		}
	}

	/** 获取访问信息 **/
	private String getVisitorTypeText(SdkTdVisitorInfoForm visitorForm) {
		// With both flags at 0 the text follows the total visit count: for example 3 gives
		// visitor_time_more, while 1 or 0 gives visitor_access_first.
		int isRobot = 0;
		int isInvice = 0;
		int visitTimes = KSUtil.getInt(visitorForm.getTotalVisitTime());
		String text = "";
		if (isRobot != 0) {
			text = Messages.visitor_access_robot;
		} else if (isInvice != 0) {
			text = Messages.visitor_access_invice;
		} else if (visitTimes > 1) {
			text = Messages.visitor_time_more;
		} else {
			text = Messages.visitor_access_first;
		}
		return text;
	}
}
