/*
 * Shows a visitor's history: a toolbar that queries by visitor ID or IP over a date range, a
 * hand-painted tab bar, and a stack holding a dialog-record panel, a track panel and an info
 * panel. openWindow is the single path for tab clicks, the query button and refreshView. It checks
 * the date span, builds a parameter map from visitorForm, puts the chosen panel on top with a
 * loading page, and asks HistoryRecordCtrl to run the matching query. The paint listener records
 * each tab's rectangle and the mouse listener hit-tests against it, while the state fields (2
 * means selected) decide which tab is highlighted. No query runs until refreshView supplies a
 * visitorForm.
 */
package cn.jalsavel.main.message;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.history.HistoryRecordCtrl;
import cn.jalsavel.main.history.VisitorHistoryInfo;
import cn.jalsavel.main.history.VisitorHistoryRecord;
import cn.jalsavel.main.history.VisitorHistoryTrack;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class KSMessageVisitorHRecord extends KSPanel {
	
	private HistoryRecordCtrl historyCtrl = new HistoryRecordCtrl(); //历史记录控制类
	private VisitorHistoryRecord recordPanel; //会话记录面板
	/**
	 * Hit area of the record tab, rebuilt on each paint of the tab bar and read by the mouse
	 * listener; the track and info rectangles work the same way.
	 */
	private Rectangle recordBounds;
	/**
	 * Tab state: 2 marks the selected tab, and resetTabStates sets the others to SWT.NONE.
	 */
	private int recordState;
	private VisitorHistoryTrack trackPanel; //访问轨迹面板
	private Rectangle trackBounds;
	private int trackState;
	private VisitorHistoryInfo infoPanel; //访客资料面板
	private Rectangle infoBounds;
	private int infoState;
	private Composite tabBar; //标签栏
	private StackLayout contentStack; //内容区(堆栈)
	private Composite contentArea; //内容区
	private KSArrowBtn queryBtn;
	private CDateTime beginTime;
	private CDateTime endTime;
	private Button visitorIdBtn;
	
	/**
	 * Panel class last opened; the query button reopens it to rerun the query with the current
	 * dates.
	 */
	private Class pendingView; //当前显示的面板类型
	/**
	 * Passed to each panel's showNoRecordHtml; it is set only by refreshView.
	 */
	private boolean loadOnShow; //是否加载新会话
	/**
	 * Null until refreshView is called; while null, openWindow only switches panels and runs no
	 * query.
	 */
	private TdVisitorInfoForm visitorForm; //访客资料表单
	
	public KSMessageVisitorHRecord(Composite parent, int style) {
		super(parent, style);
	}
	
	@Override
	public void onRefresh(){
		/*********************************工具栏***************************************/
		setLayout(frameUtil.createLayout(1));
		
		final Composite toolbarBar = new Composite(this, SWT.NONE);
		GridData toolbarGd = new GridData(GridData.FILL_HORIZONTAL);
		toolbarBar.setLayoutData(toolbarGd);
		
		GridLayout toolbarGl = new GridLayout(5, false);
		toolbarBar.setLayout(toolbarGl);
		projectGuiUtil.createLabel(toolbarBar, SWT.NONE, Messages.base_querytype);
		//查询类型(按钮)
		visitorIdBtn = projectGuiUtil.createButton(toolbarBar, SWT.RADIO);
		visitorIdBtn.setText(Messages.visitor_id);
		visitorIdBtn.setSelection(true);
		
		Button ipBtn = projectGuiUtil.createButton(toolbarBar, SWT.RADIO);
		ipBtn.setText(Messages.visitor_ip);
		
		// When the AF_RO_REC service is disabled, a red notice and a link are added, and the link
		// opens the business page for that service.
		if(!LocalSourceCtrl.getInstance().getMemoryService().isServiceEnabled(IncrementServices.AF_RO_REC.name())){
			Label descLab = projectGuiUtil.createLabel(toolbarBar,SWT.NONE);
			descLab.setText(Messages.dl_recentvisitors_noadd_desc);
			descLab.setForeground(swtResources.getColor(R.color_red));
			projectGuiUtil.createLabelLink(toolbarBar,Messages.base_opennow).addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					MainCtrl.getInstance().openBusinessLink(toolbarBar,IncrementServices.AF_RO_REC.name());
				}
			});
		}
		
		
		final Composite toolbarBar2 = new Composite(this, SWT.NONE);
		GridLayout toolbarGl2 = new GridLayout(5, false);
		toolbarGl2.marginHeight = 0;
		toolbarBar2.setLayout(toolbarGl2);
		toolbarBar2.setLayoutData(toolbarGd);
		
		projectGuiUtil.createLabel(toolbarBar2, SWT.NONE, Messages.base_time);
		// The default range starts at 00:00:01 on the day given by KSUtil.getFirstDayOfMonth(-2)
		// and ends at 23:59:59 on KSUtil.getDate(0).
		beginTime = projectGuiUtil.createTime(toolbarBar2, KSUtil.getFirstDayOfMonth(-2) + " 00:00:01");
		
		projectGuiUtil.createLabel(toolbarBar2, SWT.NONE, Messages.base_to);
		endTime = projectGuiUtil.createTime(toolbarBar2, KSUtil.getDate(0) + " 23:59:59");
		queryBtn = new KSArrowBtn(toolbarBar2, SWT.NONE);
		queryBtn.setLabel(Messages.base_query);
		queryBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			public void handleEvent(Event event) {
				//按当前面板重新查询
				openWindow(pendingView);
			}
		}); 
		
		/*********************************会话记录/访客轨迹/访客最近访问***************************************/
		//标签栏
		tabBar = new Composite(this, SWT.NONE);
		GridData tabbarGd = new GridData(GridData.FILL_HORIZONTAL);
		Image headBgImg = swtResources.getImage(R.message_hist);
		// The tab bar is as tall as its background image, which drawTab relies on to anchor the
		// tabs at the bottom edge.
		tabbarGd.heightHint = headBgImg.getBounds().height;
		tabBar.setLayoutData(tabbarGd);
		tabBar.setBackgroundImage(headBgImg);
		
		//右边内容区(堆栈)
		contentStack = new StackLayout();
		contentArea = new Composite(this, SWT.NONE);
		GridData contentGd = new GridData(GridData.FILL_BOTH);
		contentArea.setLayoutData(contentGd);
		contentArea.setLayout(contentStack);
		
		//标签栏及事件处理
		initTabBar();
		
		//预先创建访客轨迹面板
		if(trackPanel == null) {
			trackPanel = new VisitorHistoryTrack(contentArea, SWT.NONE);
			trackPanel.onRefresh();
		}
		
		//缺省显示会话记录面板
		openWindow(VisitorHistoryRecord.class);
		setFocus();
	}
	
	//标签栏
	private void initTabBar() {
		tabBar.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				// The hit areas are cleared before repainting, so clicks only match tabs placed by
				// the most recent paint.
				recordBounds = null;
				trackBounds = null;
				infoBounds = null;
				
				GC gc = event.gc;
				gc.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
				
				org.eclipse.swt.graphics.Rectangle bounds = tabBar.getClientArea();
				int x = 5, y = 0;
				Point point = gc.textExtent(Messages.message_drecord);
				y = (bounds.height-point.y)/2 - 6;
				Rectangle textBounds = new Rectangle(x, y, 0, bounds.height);

				int margin = 10;
				recordBounds = drawTab(gc, Messages.message_drecord, R.message_histSl, recordState, textBounds);
				// Tabs are laid out left to right, each one advancing by its image width plus a 10
				// pixel margin. For example, with 80 pixel tab images the tabs start at x 5, 95
				// and 185.
				textBounds.x += recordBounds.width +margin;
				trackBounds = drawTab(gc, Messages.message_track, R.message_histSl, trackState, textBounds);
				textBounds.x += trackBounds.width +margin;
				infoBounds = drawTab(gc, Messages.message_info, R.message_histSl, infoState, textBounds);
				textBounds.x += infoBounds.width +margin;
			}

			/**
			 * 绘制单个标签
			 */
			private Rectangle drawTab(GC gc, String value, String imgName, int tabBarState, Rectangle textBounds) {
				Image bgImg = swtResources.getImage(imgName);
				int width = bgImg.getBounds().width, height = bgImg.getBounds().height;
				
				// The tab rectangle sits at the bottom of the bar, with y equal to the bar height
				// minus the tab image height.
				int s_x=textBounds.x, s_y=textBounds.height-height, s_width=width, s_height=height;
				Rectangle rectangle = new Rectangle(s_x, s_y, s_width, s_height);
				
				int x, y;
				if(value != null && !"".equals(value)) {
					Point point = gc.textExtent(value);
					// This centres the text in the image width: a 40 pixel wide label on an 80
					// pixel image starts 20 pixels into the tab.
					x = (width-point.x)/2;
					y = textBounds.height-height + (height - point.y)/2;
				} else {
					// An empty or null label returns the hit area without drawing anything.
					return rectangle;
				}
				
				//2: 选中状态
				if(tabBarState==2) {
					if(bgImg!=null) {
						gc.drawImage(bgImg, 0, 0, width, height, rectangle.x, rectangle.y, width, height);
					}
					Color color = gc.getForeground();
					gc.setForeground(swtResources.getColor(R.color_green66));
					gc.drawString(value, textBounds.x+x, y, true);
					gc.setForeground(color);
				} else {
					gc.drawString(value, textBounds.x+x, y, true);
				}

				return rectangle;
			}
		});
		
		MouseAdapter mouseListener = new MouseAdapter() {
			public void mouseDown(MouseEvent evt) {
				Point point = new Point(evt.x, evt.y);
				// The tabs are tested in the order record, track, info, and a click outside all
				// three is ignored.
				if(recordBounds!=null && recordBounds.contains(point)) {
					openWindow(VisitorHistoryRecord.class);
				} else if(trackBounds!=null && trackBounds.contains(point)) {
					openWindow(VisitorHistoryTrack.class);
				} else if(infoBounds!=null && infoBounds.contains(point)) {
					openWindow(VisitorHistoryInfo.class);
				} 
			}
		};
		tabBar.addMouseListener(mouseListener);
	}
	
	//显示会话记录/访客轨迹/访客资料
	@Override
	public void openWindow(Class pendingView) {
		if(pendingView == null) {
			return;
		}
		
		Composite topView = null;
		this.pendingView = pendingView;
		setFocus();
		
		Date beginTm = null;
		Date endTm = null;
		boolean isVId = false;
		String visitorId = null;
		String visitorIp = null;
		Integer siteId;
		
		Map<String, Object> params = null;
		// Dates and parameters are read only when a visitor form is present; otherwise params
		// stays null and no query is issued.
		if(visitorForm!=null) {
			beginTm = beginTime.getSelection();
			endTm = endTime.getSelection();
			
			// Unless the no-span-limit service is on, begin may be at most 3 months before end, or
			// 12 months if the span-limit service is on. For example, with a 3-month limit and end
			// on the 20th, a begin earlier than the 20th three months before is rejected with a
			// tip, while a begin exactly on that boundary passes because after is strict.
			if(!historyCtrl.localMemoryService.isServiceEnabled(IncrementServices.AF_HISTORY_TIME_NOSPANLIMIT.name())) {
				int month = -3;
				if(historyCtrl.localMemoryService.isServiceEnabled(IncrementServices.AF_HISTORY_TIME_SPANLIMIT.name())) {
					month = -12;
				}
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(endTm);
				calendar.add(Calendar.MONTH, month);
				if(calendar.getTime().after(beginTm)) {
					SWTUtil.show3SecondErrorTip(tabBar, "查询跨度不超过"+(-month)+"个月");
					return;
				}
			}
			String beginTimeStamp = KSUtil.dateToTimestampString(beginTm);
			String endTimeStamp = KSUtil.dateToTimestampString(endTm);
			isVId = visitorIdBtn.getSelection();
			visitorId = visitorForm.getVisitorId();
			visitorIp = visitorForm.getSourceIp();
			siteId = visitorForm.getSiteId();
			// This map, with keys isVId, visitorId, visitorIp, beginTime, endTime and siteId, is
			// handed to whichever query method runs below.
			params = new HashMap<String, Object>();
			params.put("isVId", isVId);
			params.put("visitorId", visitorId);
			params.put("visitorIp", visitorIp);
			params.put("beginTime", beginTimeStamp);
			params.put("endTime", endTimeStamp);
			params.put("siteId", siteId);
		}
		
		if(pendingView.equals(VisitorHistoryRecord.class)) {
			if(recordPanel == null) {
				recordPanel = new VisitorHistoryRecord(contentArea, SWT.NONE);
			}
			// The old content is cleared and the no-record page shown before the wait page and the
			// query replace it.
			recordPanel.clearContent();
			recordPanel.showNoRecordHtml(true, true,loadOnShow);
			// Every tab is reset first so that only the chosen one ends up at state 2, and the
			// redraw repaints the highlight.
			resetTabStates(SWT.NONE);
			recordState = 2;
			topView = recordPanel;
			tabBar.redraw();
			if(visitorForm!=null) {
				// Wait page shown until the query fills the panel.
				String loadingIcon = "file:///"+ FileUtil.getAppPath()+"/"+swtResources.getImagePath(R.base_loading);
				String waitHtml = "<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\"><tr><td>" +
				"<img src=\""+loadingIcon+"\" align=\"center\" style=\"border:0px;\"/>" +
				"</td></tr></table>";
				recordPanel.loadUrl(waitHtml);
				historyCtrl.queryDialogRecords(this, visitorForm, params);
			}
		} else if(pendingView.equals(VisitorHistoryTrack.class)) {
			if(trackPanel == null) {
				trackPanel = new VisitorHistoryTrack(contentArea, SWT.NONE);
				trackPanel.onRefresh();
			}
			trackPanel.clearContent();
			trackPanel.showNoRecordHtml(true, true,loadOnShow);
			resetTabStates(SWT.NONE);
			trackState = 2;
			topView = trackPanel;
			tabBar.redraw();
			if(visitorForm!=null) {
				String loadingIcon = "file:///"+ FileUtil.getAppPath()+"/"+swtResources.getImagePath(R.base_loading);
				String waitHtml = "<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\"><tr><td>" +
				"<img src=\""+loadingIcon+"\" align=\"center\" style=\"border:0px;\"/>" +
				"</td></tr></table>";
				trackPanel.loadUrl(waitHtml);
				historyCtrl.queryVisitorTracks(this, visitorForm, params);
			}
		} else if(pendingView.equals(VisitorHistoryInfo.class)) {
			if(infoPanel == null) {
				// Unlike the other two panels, the info panel gets no loading page before its
				// query.
				infoPanel = new VisitorHistoryInfo(contentArea, SWT.NONE, false, true);
				infoPanel.onRefresh();
			}
			infoPanel.clearContent();
			infoPanel.showNoRecordHtml(true, true,loadOnShow);
			resetTabStates(SWT.NONE);
			infoState = 2;
			topView = infoPanel;
			tabBar.redraw();
			if(visitorForm!=null) {
				historyCtrl.queryVisitorInfos(this, visitorForm, params);
			}
		} 
		
		// Any class other than the three panel types leaves the stack unchanged, although
		// pendingView still records it.
		if(topView != null) {
			contentStack.topControl = topView;
			topView.getParent().layout();
		}
	}
	
	private void resetTabStates(int state) {
		this.recordState = state;
		this.trackState = state;
		this.infoState = state;
	}
	
	/**
	 * This stores the new form and load flag, then reruns the query for whichever tab is currently
	 * open.
	 */
	public void refreshView(boolean loadOnShow,TdVisitorInfoForm visitorForm) {
		this.loadOnShow = loadOnShow;
		this.visitorForm = visitorForm;
		openWindow(this.pendingView);
	}
	
	/**
	 * 控制界面元素的显示状态
	 * @param enabled 是否开启
	 */
	public void setControlsEnabled(final boolean enabled) {
		// asyncExec runs the change later on the UI thread, so this can be called from threads
		// other than the UI thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				queryBtn.setEnabled(enabled); //查询
				tabBar.setEnabled(enabled); //标签栏
			}
		});
	} 
	
	//获取会话记录面板
	public VisitorHistoryRecord getRecordView() {
		return this.recordPanel;
	}
	
	//获取访客轨迹面板
	public VisitorHistoryTrack getTrackView() {
		return this.trackPanel;
	}
	
	//获取访客资料面板
	public VisitorHistoryInfo getInfoView() {
		return this.infoPanel;
	}
	
}
