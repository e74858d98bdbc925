/*
 * Hosts a framed SWT window with a painted title strip of navigation buttons and an embedded
 * browser that shows a server-side statistics page. Clicking a button goes through openModule,
 * which marks that button as selected and sends a click(...) script to the page. If the page has
 * not finished loading, the script is held in pendingScript until it has. The page talks back by
 * setting its document title to a command string, which the title listener parses to close the
 * window, send messages, reload, or open visitor and chat-contact card windows.
 * showStatisticsWindow reuses one static instance, and five parallel state fields control how each
 * button is painted.
 */
package cn.jalsavel.cs.statistics;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.maintool.note.NoteSendNoteShell;
import cn.jalsavel.cs.maintool.visCard.VisitorCardAddModify;
import cn.jalsavel.cs.micro.KSMicroDatumShell;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HttpRequestor;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.enums.PCNewBuryDotkeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.internal.extension.Extension;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Subclass of RibbonShell. It overrides the frame painting, the mouse handling and the window
 * region so that the statistics navigation buttons live in the title area.
 */
public class KSStatistics2016 extends RibbonShell {

	/** 页面是否已经完成加载 */
	private boolean pageLoaded = false;
	/** 页面加载完成后，要执行的js代码 */
	private String pendingScript;
	/**
	 * Embedded page. Script calls go into it, and title changes come back out of it as commands.
	 */
	private Browser browser;

	/**
	 * Full page address built once in buildContent and reused by every reload.
	 */
	private String statisticsUrl;
	
	/**
	 * Session data used to decide which navigation buttons are drawn and which tab name the data
	 * button maps to. It is filled lazily on the first buildContent.
	 */
	private LocalMemoryService memoryService;

	/** 市场带来绘制区域 */
	private Rectangle marketButtonBounds;
	/** 市场带来的按钮状态：正常、鼠标停留上方、按下 */
	private int marketButtonState = 0;

	/** 新增捕捉绘制区域 */
	private Rectangle recordButtonBounds;
	/** 消息记录的按钮状态：正常、鼠标停留上方、按下 */
	private int recordButtonState = 0;
	
	/** 数据绘制区域 */
	private Rectangle dataButtonBounds;
	/** 数据按钮状态：正常、鼠标停留上方、按下 */
	private int dataButtonState = 0;

	/** crm绘制区域 */
	private Rectangle crmButtonBounds;
	/** crm按钮状态：正常、鼠标停留上方、按下 */
	private int crmButtonState = 0;

	/** 导出资料绘制区域 */
	private Rectangle exportButtonBounds;
	/** 导出资料按钮状态：正常、鼠标停留上方、按下 */
	private int exportButtonState = 0;

	/**
	 * Point where a button was first pressed, recorded only when that button was not already
	 * selected. mouseUp uses it to undo the press if the release happens outside every button.
	 */
	private Point pressedPoint;
	/**
	 * Body of the background GET in loadStatisticsPage. It is reset to an empty string before each
	 * fetch, and the UI callback reads it.
	 */
	private String fetchedContent;
	/**
	 * Open visitor-card windows keyed by record id. A second request for the same record brings
	 * the existing window forward instead of opening a duplicate. The map is created lazily.
	 */
	private Map<Long, VisitorCardAddModify> visitorCardWindows;
	private ShortcutCtrl shortcutCtrl;

	/**
	 * The single window reused by showStatisticsWindow until it is disposed.
	 */
	private static KSStatistics2016 instance = null;

	public KSStatistics2016(Shell parent, int style) {
		super(parent, style);
	}

	public KSStatistics2016(Display parent, int style) {
		super(parent, style);
	}

	@Override
	public void buildContent(Shell shell) {
		if (memoryService == null) {
			memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		}
		callerIdState = 0;

		// The header background image sets the height of the content area, so the painted strip
		// and the button row share the same vertical extent.
		Image statisticsRoomBack = swtResources
				.getImage(R.statics_back);
		GridData contentAreaData = new GridData(GridData.FILL_HORIZONTAL);
		contentAreaData.heightHint = statisticsRoomBack.getBounds().height;
		contentArea.setLayoutData(contentAreaData);

		Composite mainArea = new Composite(shell, SWT.DOUBLE_BUFFERED);

		GridLayout mainAreaLayout = new GridLayout(1, false);
		mainAreaLayout.marginHeight = 0;
		mainAreaLayout.marginWidth = 0;
		mainAreaLayout.marginLeft = 1;
		mainAreaLayout.marginRight = 1;
		mainAreaLayout.marginBottom = 3;
		mainArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		mainArea.setBackground(swtResources.getColor(R.color_white));
		mainArea.setLayout(mainAreaLayout);
		// Draws a 1px rounded border around the browser area. The two short vertical lines at the
		// top corners square off the upper edge so it meets the header without a rounded gap.
		mainArea.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				gc.setForeground(swtResources
						.getSkinColor(R.color_blue19));
				Rectangle cArea = ((Composite) e.widget).getClientArea();
				gc.drawRoundRectangle(0, 0, cArea.width - 1, cArea.height - 1,
						8, 8);
				gc.drawLine(0, 0, 0, 2);
				gc.drawLine(cArea.width - 1, 0, cArea.width - 1, 2);
			}
		});

		browser = new Browser(mainArea, SWT.NONE);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Command channel from the page. Each branch below matches a title prefix, and most of
		// them reset document.title first so that a later identical command registers as a new
		// change.
		browser.addTitleListener(new TitleListener() {
			@Override
			public void changed(TitleEvent event) {
				String title = StringUtils.trimToNull(event.title);
				if (title != null) {
					if ("close".equalsIgnoreCase(title)) {
						getShell().close();
					} 
					else if ("login".equalsIgnoreCase(title)) {
						browser.execute("checkLogin('"+ Httptools.getValidateString() + "')");
					} 
					// 发消息
					else if (title != null && title.startsWith("sendSMS")) {
						if (browser != null && !browser.isDisposed()) browser.execute("document.title=''");
						
						// Message recipients arrive as comma-separated items with fields split by
						// §. For example, "sendSMSa§b,c§d" becomes [["a","b"],["c","d"]] before it
						// is handed to the message dialog.
						String[] array = title.substring("sendSMS".length()).split(",");
						List<String[]> resultlist = new ArrayList<String[]>();
						if (array != null && array.length > 0) {
							for(String item : array) {
								resultlist.add(item.split("§"));
							}
						}
						NoteSendNoteShell.showWithList(getShell(), resultlist);
					} 
					else if (title != null && title.equals("RELOADERR")) {
						if (browser != null && !browser.isDisposed()) browser.execute("document.title=''");
						// 重新加载url
						loadStatisticsPage();
					} 
					else if (title != null && title.startsWith("T=§FEEDBACK_EXPORT")) {
						// The page reports that it switched to the export view on its own. The
						// export button is then marked as the only selected one so the header
						// matches, and no redraw happens when it is already selected.
						if(exportButtonState != 2){
							marketButtonState = 0; // 市场带来
							dataButtonState = 0; // 资源统计
							crmButtonState = 0; // crm
							recordButtonState = 0; // 消息记录
							exportButtonState = 2; // 咨询记录
							contentArea.redraw();
						}
					} 
					else if (title != null && title.startsWith("VISITORCARD=§")) {
						if (browser != null && !browser.isDisposed())
							browser.execute("document.title=''");

						// Expected format is "VISITORCARD=§id┣rec┣site[┣extra]". After the split,
						// detail[0] is the visitor id, detail[1] the record id, detail[2] the site
						// id, and an optional detail[3] is passed on to the card window.
						String[] array = title.split("=§");
						if (array.length < 1) return;
						final String[] detail = array[1].split("┣");
						if (detail.length < 3) return;
						// 访客id
						String visitorId = detail[0];
						
						Map<String, Object> filters = new HashMap<String, Object>();
						filters.put("visitorId", visitorId);
						String path = "oc_viscard_detail";
						// With the new URL scheme, the detail query goes to a different path and
						// carries a channel type. Otherwise the older path is used with only the
						// visitor id.
						if (KS.isNewLongurl ) {
							filters.put("channelType", "sdk");
							path = "operate_viscard_detail";
						}
						// The card data is loaded asynchronously. The card window opens only from
						// the callback, and a failure is shown as an error dialog.
						getShortcutCtrl().queryData(path, filters, new KsCommCommand(){
							@Override
							public void doException(Throwable e) {
								KSPromptDialog.showExceptionDefault(getShell(), e);
							}

							@Override
							public void doCallback(Object thisData) {
								OcVisitorCardForm thisForm =  (OcVisitorCardForm)thisData;
								openVisitorCard(thisForm, detail);
							}
	
						});
					} // 微信名片 
					else if (title != null && title.startsWith("WECHATCARD=§")) {
						if (browser != null && !browser.isDisposed()) browser.execute("document.title=''");
						
						// Expected format is "WECHATCARD=§id┣rec". At least two parts are
						// required. The second part is parsed into the record id passed to the
						// contact window.
						String[] array = title.split("=§");
						if (array.length < 1) return;
						final String[] detail = array[1].split("┣");
						if (detail.length < 2) return;
						String visitorId = detail[0];
						Long recId = null;
						if(detail.length > 1){
							 recId = NumberUtils.object2Long(detail[1]);
						}
						
						KSMicroDatumShell.openDatumShell(getShell(), visitorId, recId, new KsCommCommand(){
							@Override
							public void doException(Throwable e) {
							}

							@Override
							public void doCallback(Object thisData) {
								// After the contact window returns a result, its HTML is escaped
								// for a JavaScript string literal and pushed into the page through
								// refreshVisitorInfo.
								if(null != thisData) {
									String htmlResult = KSUtil.getString(thisData);
									String jsTxt = "refreshVisitorInfo('"+ StringEscapeUtils.escapeJavaScript(htmlResult) +"')";
									Boolean b = browser.execute(jsTxt);
									PrintInfoUtil.print(" b: "+b);
								}
							}
						});
					} // 跳转外部链接
					else if (title != null && title.startsWith("OPENOUTLINK")){
						if (browser != null && !browser.isDisposed()) browser.execute("document.title=''");
						
						// The link target is obtained by calling openOutlink in the parent frame.
						// An empty result opens nothing.
						String result = KSUtil.getString(browser.evaluate(" return parent.openOutlink()"));
						if(!"".equals(result)){
							SWTUtil.programLaunchByIE(result);
						}
					}
				}
			}
		});
		// Marks the page as ready and flushes any click script that openModule queued before
		// loading finished. The script stays queued if execute reports failure, so the next
		// completed load retries it.
		browser.addProgressListener(new ProgressAdapter() {
			public void completed(ProgressEvent event) {
				pageLoaded = true;
				if (pendingScript != null) {
					if (browser.execute(pendingScript)) {
						pendingScript = null;
					}
				}
			}
		});

		StringBuffer urlBuffer = new StringBuffer();
		
		// 主url
		String url = Httptools.getCfsUrlValidate("cfs_statistics_index");		
		urlBuffer.append(url);
		// The client version parameter is appended with "&", so the base URL returned by Httptools
		// is treated as already carrying a query string.
		urlBuffer.append("&").append("curVersion")
				.append("=").append("7.09.46");
		statisticsUrl = urlBuffer.toString();
		PrintInfoUtil.print("  数据中心 url: "+statisticsUrl);
		loadStatisticsPage();
	}

	/**
	 * Sets the title, tooltip and taskbar icons, builds the UI through initUi, and flashes the
	 * taskbar entry so the new window draws attention.
	 */
	public void initWindow(String name) {
		// 设置快捷提示语
		this.setToolTipText(name);
		// 设置标题
		this.setText(name);
		// 设置图标（系统任务栏图标、桌面图标）
		this.setImages(new Image[] { swtResources.getImage(R.main_ks16),
				swtResources.getImage(R.main_ks32) });
		// 设置背景、前景颜色
		setBackground(swtResources.getColor(R.color_white));
		// 设置空白区域背景颜色
		setBackgroundMode(SWT.INHERIT_FORCE);
		// 初始化window
		initUi(SWT.NONE);
		// 闪动标题栏
		Extension.FlashWindow(handle, true);
	}

	@Override
	public void onTabClick(String name) {
		openModule(name, true, null);
	}
	
	/**
	 * Maps a button name to the tab name the page's click() function expects and makes that button
	 * the only selected one. For example, openModule("crm", true, null) sends click('crm'). A
	 * textItem of a'b adds a second, escaped argument: click('crm','a\'b'). An unknown name sends
	 * no script but still redraws.
	 */
	public void openModule(String name, boolean openLast, String textItem){
		PrintInfoUtil.print("==========Id: "+name);
		String tabName = null;
		
		if ("analysis".equals(name)) {
			// 市场带来
			marketButtonState = 2;
			// 数据按钮
			dataButtonState = 0;
			// crm
			crmButtonState = 0;
			exportButtonState = 0;
			recordButtonState = 0;
			// 关键词分析
			tabName = "analysis";
			// Opening the analysis tab records a usage event tied to the current customer info.
			BaseCustInfoForm custInfoForm = memoryService.getCustInfo();
			LocalStatisticsImpl.getInstance().recordEventWithCustomer(PCNewBuryDotkeys.OLD_VERSION_MARK_DIAGNOSIS_OPEN.name(), 
					PCNewBuryDotkeys.OLD_VERSION_MARK_DIAGNOSIS_OPEN.label(), "1", custInfoForm);
		} 
		// 新增会话记录
		else if("messageRecord".equals(name)){
			recordButtonState = 2;
			marketButtonState = 0;
			dataButtonState = 0;
			crmButtonState = 0;
			exportButtonState = 0;
			tabName = "messageRecord";
		}
		else if ("crm".equals(name)) {
			// crm
			crmButtonState = 2;
			marketButtonState = 0;
			dataButtonState = 0;
			exportButtonState = 0;
			recordButtonState = 0;
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MAIN_CRM.name(), PCBuryDotKeys.MAIN_CRM.label(), "1");
			tabName = "crm";
		} 
		else if ("semresult".equals(name)) {
			// 资源统计按钮
			dataButtonState = 2;
			marketButtonState = 0;
			crmButtonState = 0;
			exportButtonState = 0;
			recordButtonState = 0;
			// AF_NEWDIA_2016 功能存在
			if(memoryService.isVisitorBlocked(IncrementServices.AF_NEWDIA_2016.name())) {
				tabName = "statistics2016";
			}else{
				tabName = "statistics";
			}
			// 统计一下老产品过去的数据统计的使用频率
			LocalStatisticsImpl.getInstance().recordEvent(PCNewBuryDotkeys.OLD_VERSION_HD_DATA_STAT_OPEN.name(), 
					PCNewBuryDotkeys.OLD_VERSION_HD_DATA_STAT_OPEN.label(), "1");
		} 
		else if ("tradingarea".equals(name)) {
			tabName = "ekt";
		}
		else if ("exportfile".equals(name)) {
			// 咨询记录
			exportButtonState = 2;
			dataButtonState = 0;
			marketButtonState = 0;
			crmButtonState = 0;
			recordButtonState = 0;
			tabName = "exportfile";
		}
		
		// Demotes any hover highlight while keeping the selection set above.
		resetButtonStates();
		contentArea.redraw();
		if (tabName != null) {
			StringBuffer sb = new StringBuffer();
			sb.append("click('").append(tabName).append("'");
			if(textItem!=null){
				sb.append(",'").append(StringEscapeUtils.escapeJavaScript(textItem)).append("'");
			}
			sb.append(")");
			// Runs the script now if the page is ready. Otherwise it replaces any earlier queued
			// script, so only the latest request survives until loading completes.
			if (pageLoaded) {
				browser.execute(sb.toString());
			} else {
				pendingScript = sb.toString();
			}

		}
		contentArea.redraw();
	}

	@Override
	protected void paintFrame(PaintEvent e) {
		GC gc = e.gc;
		Rectangle cArea = ((Composite) e.widget).getClientArea();
		Font oldFont = gc.getFont();
		int right = cArea.width - 5;

		gc.setFont(swtResources.getFont("\u5fae\u8f6f\u96c5\u9ed1", FontResources.f9, SWT.NORMAL));

		Image statisticsRoomBack = swtResources
				.getImage(R.statics_back);

		Rectangle sb = statisticsRoomBack.getBounds();

		int x = cArea.width - sb.width;

		// The background is tiled from the right edge leftwards. For a 1000px width and a 300px
		// image, num is 3, so tiles land at x=700, 400 and 100, and the remainder pass below fills
		// 0–100.
		int num = cArea.width / sb.width;

		for (int i = 0; i < num; i++) {
			gc.drawImage(statisticsRoomBack, x, 0);
			x -= sb.width;
		}

		// The leftover width on the left gets one more tile, shifted left so that only its right
		// part shows. With 1000 % 300 = 100, it is drawn at x=-200.
		int markRight = cArea.width % sb.width;

		if (markRight > 0)
			gc.drawImage(statisticsRoomBack, markRight - sb.width, 0);

		Rectangle area = new Rectangle(cArea.x, cArea.y, right, cArea.height);

		closeVisible = true;

		// Window buttons are laid out right to left. Each one shrinks area.width to its own x, so
		// the next button sits just to its left.
		if (closeVisible) {
			closeBounds = drawTitleButton(gc, R.main_close, closeState, area);
			area.width = closeBounds.x;
		}

		if (restoreVisible) {
			restoreBounds = drawTitleButton(gc, maximized ? R.main_restore : R.main_max,
					restoreState, area);
			area.width = restoreBounds.x;
		}

		if (minVisible) {
			minBounds = drawTitleButton(gc, R.main_min, minState, area);
			area.width = minBounds.x;
		}

		// 窗口图标
		int leftX = 15;
		int leftY = 10;
		Image image = getImage();
		if (image != null) {
			gc.drawImage(image, leftX, leftY);
			leftX += (image.getBounds().width + 5);
		}

		// Navigation buttons start at (23,20) and advance left to right by each button's width
		// plus a 5px gap. The export button adds no gap because it is last.
		Rectangle ia = new Rectangle(23, 20, cArea.width, cArea.height);
		
		// 市场带来按钮
		if (memoryService.isVisitorOnline(Privileges.RE_DIA.name()) && memoryService.isVisitorBlocked(IncrementServices.AF_CFS_DIA.name())) {
			marketButtonBounds = drawNavButton(gc, Messages.main_market, R.statics_market, marketButtonState, ia);
			ia.x += (marketButtonBounds.width + 5);
		}
		
		// 新增捕捉：会话管理
		if(memoryService.isVisitorBlocked(IncrementServices.AF_NEWDIA_2016.name()) && memoryService.isVisitorOnline(Privileges.RE_OCREC_QUERY.name())){
			recordButtonBounds = drawNavButton(gc, Messages.main_news, R.statics_record, recordButtonState, ia);
			ia.x += (recordButtonBounds.width + 5);
		}

		// 查询资源统计按钮是否存在
		boolean statisticsFlag = memoryService.isVisitorBlocked(IncrementServices.AF_CFS_MARKET.name());
		// 资源统计按钮（市场统计）
		if (memoryService.isVisitorOnline(Privileges.RE_STAT.name()) && (statisticsFlag || memoryService.isVisitorBlocked(IncrementServices.AF_CFS_MARKET_JX.name())) ) {
			dataButtonBounds = drawNavButton(gc, Messages.main_data, R.statics_data, dataButtonState, ia);
			ia.x += (dataButtonBounds.width + 5);
		}
		
		if(memoryService.isVisitorOnline(Privileges.RE_CRM.name()) && memoryService.isVisitorBlocked(IncrementServices.AF_CFS_CRM.name())) {
		}
		
		// 导出资料按钮
		if (memoryService.isVisitorOnline(Privileges.RE_STAT_EXPORT.name())) {
			exportButtonBounds = drawNavButton(gc, Messages.main_down, R.statics_down, exportButtonState, ia);
			ia.x += exportButtonBounds.width;
		}

		Image imageLogo = swtResources.getImage(R.statics_logo);
		if (imageLogo != null) {
			// The logo is right-aligned with a 28px margin and placed 10px below the button row's
			// top.
			gc.drawImage(imageLogo, cArea.width - imageLogo.getBounds().width - 28, ia.y + 10 );
		}

		gc.setFont(oldFont);
	}

	private Rectangle drawNavButton(GC gc, String text, String imageId, int state, Rectangle ia) {
		return drawNavButtonImage(gc, text, imageId, state, 3, ia);
	}

	/**
	 * Draws one frame of a horizontal sprite strip containing j equal slices and selects slice i
	 * by the button state. For a 240px image with j=3, w is 80, and state 1 copies source x
	 * 80–160. The label is centered horizontally in white. The method returns the drawn rectangle,
	 * or null when the image is not found.
	 */
	private Rectangle drawNavButtonImage(GC gc, String text, String imageId,
			int i, int j, Rectangle ia) {

		Image image = swtResources.getImage(imageId);
		if (image != null) {
			int w = image.getBounds().width / j;// 切片数量为 j
			int h = image.getBounds().height;
			int x = ia.x;
			Rectangle rectangle = new Rectangle(x, ia.y, w, h);
			gc.drawImage(image, w * i, 0, w, h, x, ia.y, w, h);
			if (text != null) {
				Point cp = gc.textExtent(text);
				Color co = gc.getForeground();
				gc.setForeground(swtResources.getSkinColor(R.color_white));
				gc.drawString(text, x + (w - cp.x) / 2, (h - cp.y) + 15, true);
				gc.setForeground(co);
			}

			return rectangle;
		}
		return null;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		Point p = new Point(e.x, e.y);
		if ((marketButtonBounds != null) && (marketButtonBounds.contains(p))) {
			if (marketButtonState != 2) pressedPoint = p;
			marketButtonState = 2;
			contentArea.redraw();
		} else if ((recordButtonBounds != null) && (recordButtonBounds.contains(p))){
			if (recordButtonState != 2) pressedPoint = p;
			recordButtonState=2;
			contentArea.redraw();
		} else if ((dataButtonBounds != null) && (dataButtonBounds.contains(p))) {
			if (dataButtonState != 2) pressedPoint = p;
			dataButtonState = 2;
			contentArea.redraw();
		} else if ((crmButtonBounds != null) && (crmButtonBounds.contains(p))) {
			if (crmButtonState != 2) pressedPoint = p;
			crmButtonState = 2;
			contentArea.redraw();
		} else if ((exportButtonBounds != null) && (exportButtonBounds.contains(p))) {
			if (exportButtonState != 2) pressedPoint = p;
			exportButtonState = 2;
			contentArea.redraw();
		} else {
			super.mouseDown(e);
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		Point p = new Point(e.x, e.y);
		if (((marketButtonBounds == null) || (!marketButtonBounds.contains(p)))
				&& ((recordButtonBounds == null) || (!recordButtonBounds.contains(p)))
				&& ((dataButtonBounds == null) || (!dataButtonBounds
						.contains(p)))
				&& ((crmButtonBounds == null) || (!crmButtonBounds.contains(p))) && ((exportButtonBounds == null) || (!exportButtonBounds.contains(p)))) {
			super.mouseDoubleClick(e);
		}
	}

	@Override
	public void mouseUp(MouseEvent e) {
		Point p = new Point(e.x, e.y);
		resetButtonStates();
		if ((marketButtonBounds != null) && (marketButtonBounds.contains(p))) {
			dataButtonState = 0;
			crmButtonState = 0;
			exportButtonState = 0;
			recordButtonState = 0;
			onTabClick("analysis");
			contentArea.redraw();
		} else if ((recordButtonBounds != null) && (recordButtonBounds.contains(p))){
			onTabClick("messageRecord");
			contentArea.redraw();
		} else if ((dataButtonBounds != null) && (dataButtonBounds.contains(p))) {
			marketButtonState = 0;
			crmButtonState = 0;
			exportButtonState = 0;
			onTabClick("semresult");
			contentArea.redraw();
		} else if ((crmButtonBounds != null) && (crmButtonBounds.contains(p))) {
			marketButtonState = 0;
			dataButtonState = 0;
			exportButtonState = 0;
			onTabClick("crm");
			contentArea.redraw();
		} else if ((exportButtonBounds != null) && (exportButtonBounds.contains(p))) {
			marketButtonState = 0;
			dataButtonState = 0;
			crmButtonState = 0;
			recordButtonState = 0;
			onTabClick("exportfile");
			contentArea.redraw();
		} 
		else {
			super.mouseUp(e);
			if (pressedPoint != null) {
				clearPressedButton(pressedPoint);
			}
		}
		pressedPoint = null;
	}

	@Override
	public void mouseMove(MouseEvent e) {
		Point p = new Point(e.x, e.y);
		resetButtonStates();
		if ((marketButtonBounds != null) && (marketButtonBounds.contains(p)) && marketButtonState != 2) {
			marketButtonState = 1;
			contentArea.redraw();
		} else if ((recordButtonBounds != null) && (recordButtonBounds.contains(p)) && recordButtonState != 2){
			recordButtonState=1;
			contentArea.redraw();
		} else if ((dataButtonBounds != null) && (dataButtonBounds.contains(p)) && dataButtonState != 2) {
			dataButtonState = 1;
			contentArea.redraw();
		} else if ((crmButtonBounds != null) && (crmButtonBounds.contains(p)) && crmButtonState != 2) {
			crmButtonState = 1;
			contentArea.redraw();
		} else if ((exportButtonBounds != null) && (exportButtonBounds.contains(p)) && exportButtonState != 2) {
			exportButtonState = 1;
			contentArea.redraw();
		} else {
			if (marketButtonState != 2) {
				marketButtonState = 0;
			}
			if (dataButtonState != 2) {
				dataButtonState = 0;
			}
			if (crmButtonState != 2) {
				crmButtonState = 0;
			}
			if(exportButtonState != 2) exportButtonState = 0;
			super.mouseMove(e);
		}
	}

	@Override
	public void mouseExit(MouseEvent e) {
		resetButtonStates();
		super.mouseExit(e);
	}

	/**
	 * 清空按钮状态
	 */
	private void clearPressedButton(Point p) {
		if ((marketButtonBounds != null) && (marketButtonBounds.contains(p))) {
			marketButtonState = 0;
		} else if ((recordButtonBounds != null) && (recordButtonBounds.contains(p))) {
			recordButtonState = 0;
		} else if ((dataButtonBounds != null) && (dataButtonBounds.contains(p))) {
			dataButtonState = 0;
		} else if ((crmButtonBounds != null) && (crmButtonBounds.contains(p))) {
			crmButtonState = 0;
		}else if ((exportButtonBounds != null) && (exportButtonBounds.contains(p))) {
			exportButtonState = 0;
		}
		
	}

	/**
	 * First shows a local loading image, then fetches the page in a background Job. The browser is
	 * then pointed at the URL from the UI thread through asyncExec, because browser calls are made
	 * only on the display thread. A failed fetch is logged, and the URL is loaded anyway.
	 */
	private void loadStatisticsPage() {
		StringBuffer loadingSb = new StringBuffer();
		

		loadingSb
				.append(
						"<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\"><tr><td><img src=\"file:///")
				.append(FileUtil.getAppPath()).append(
						"/" + swtResources.getImagePath(R.base_loading) + "\" align=\"center\" style=\"border:0px;\"/></td></tr></table>");

		if (browser != null && !browser.isDisposed()) {
			browser.setText(loadingSb.toString());
		}

		fetchedContent = "";

		Job job = new Job("ManualServiceJob") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				// 尝试连接服务器
				try {
					fetchedContent = KSUtil.getString(HttpRequestor
							.newInstance().doGet(statisticsUrl));
				} catch (Throwable e1) {
					PrintInfoUtil.print(" 数据中心", e1);
				}
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (browser != null && !browser.isDisposed()) {
							if ("".equals(fetchedContent)) {
								browser.setText(fetchedContent);
							}
							browser.setUrl(statisticsUrl);
						}
					}
				});
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Clears the cursor and drops every hover state (1) back to normal. A selected state (2) is
	 * left untouched.
	 */
	private void resetButtonStates() {
		this.setCursor(null);
		if (marketButtonState != 2) {
			marketButtonState = 0;
		}
		if (dataButtonState != 2) {
			dataButtonState = 0;
		}
		if (crmButtonState != 2) {
			crmButtonState = 0;
		}
		if (exportButtonState != 2) {
			exportButtonState = 0;
		}
		if (recordButtonState != 2) {
			recordButtonState = 0;
		}
	}

	@Override
	public void updateRegion() {
		Region region = new Region(getDisplay());
		Rectangle bounds = this.getBounds();
		int w = bounds.width;
		int h = bounds.height;
		region.add(0, 0, w, h);
		region.subtract(0, 0, 2, 1);
		region.subtract(0, 1, 1, 1);
		region.subtract(w - 1, h - 2, 2, 2);
		region.subtract(w - 2, h - 1, 1, 1);
		region.subtract(0, h - 2, 1, 2);
		region.subtract(1, h - 1, 1, 1);
		region.subtract(w - 2, 0, 2, 1);
		region.subtract(w - 1, 1, 1, 1);
		setRegion(region);
		region.dispose();
		region = null;
	}

	/**
	 * If a window for this record id is already open, it is restored and brought forward instead
	 * of being recreated.
	 */
	private void openVisitorCard(OcVisitorCardForm form, final String[] detail) {
		final Long recId = NumberUtils.object2Long(detail[1]);
		if(visitorCardWindows !=null && visitorCardWindows.size() >0){
			VisitorCardAddModify window = visitorCardWindows.get(recId);
			if(window !=null && !window.isClosed()){
				
				window.centerShellIfValid(window);
				window.applyMinimizedState(true);
				window.toggleMinimized();
				window.open();	
				return;
				
			}
		}
		// 重新开一个访客名片
		if(null == form || KSUtil.isEmpty(form.getLinkman())) {
			// 访客id
			form = new OcVisitorCardForm();
			form.setVisitorId(detail[0]);
			form.setSiteId(NumberUtils.object2Integer(detail[2]));
			form.setRecId(recId);
		}
		Integer customerId = form.getCustomerId();
		if(!getShortcutCtrl().checkCardPermission(form, customerId)) {
			// 无管理权限
			KSPromptDialog.showErrorShort(getShell(), Messages.card_manageprivile);
		} 
		else {
			// A saved card pushes its HTML back into the page. Disposing the window removes its
			// entry from the map, so a later request opens a new one.
			VisitorCardAddModify thisWindow = new VisitorCardAddModify(this.getShell(), getShortcutCtrl(), form, recId, detail.length > 3 ? detail[3] : null) {
				@Override
				public void onCardSaved(String htmlResult) {
					String jsTxt = "refreshVisitorInfo('"+ StringEscapeUtils.escapeJavaScript(htmlResult) +"')";
					Boolean b = KSStatistics2016.this.browser.execute(jsTxt);
					PrintInfoUtil.print(" b: "+b);
				}

				@Override
				public void dispose() {
					super.dispose();
					visitorCardWindows.remove(recId);
				}
			};
			if(visitorCardWindows ==null){
				visitorCardWindows = new HashMap<Long, VisitorCardAddModify>();
			}
			visitorCardWindows.put(recId, thisWindow);
			if (thisWindow != null && !thisWindow.isClosed()) {
				thisWindow.centerShellIfValid(thisWindow);
				thisWindow.applyMinimizedState(true);
				thisWindow.toggleMinimized();
				thisWindow.open();
			}
		}
	}
	
	/**
	 * Lazily takes the shortcut controller from the main controller on first use and caches it.
	 */
	private ShortcutCtrl getShortcutCtrl() {
		if(shortcutCtrl == null) {
			shortcutCtrl = MainCtrl.getInstance().getShortcutCtrl();
		}
		return shortcutCtrl;
	}
	@Override
	public void refreshSkin() {
	}
	@Override
	public void initData() {
	}
	@Override
	public boolean saveOrUpate() {
		return false;
	}
	
	public static void openStatistics(Display parent, final String tabName){
		showStatisticsWindow(parent, tabName, null);
	}
	
	/**
	 * Creates the singleton window when it is absent or disposed. Otherwise the existing window is
	 * reused. The window is made topmost for the duration of sizing, centering and opening, then
	 * set back to normal z-order, which brings it to the front without keeping it pinned. The
	 * requested tab is opened last, and its script is queued if the page is still loading.
	 */
	public static void showStatisticsWindow(Display parent, String tabName, String textItem){
		if (instance == null || instance.isDisposed()) {
			instance = new KSStatistics2016(parent, SWT.NONE);
			instance.initWindow(Messages.ks_anlyse);
			instance.initData();
		}
		else {
			instance.toggleMaximize();
		}
		
		// 先置顶显示，打开后取消置顶
		OS.SetWindowPos(instance.handle, OS.HWND_TOPMOST, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, SWT.NONE);
		instance.setSize(1000, 700);
		instance.setMinimized(false); 
		frameUtil.centerShell(instance);
		instance.toggleMaximize();
		instance.open();
		instance.openModule(tabName, false, textItem);
		OS.SetWindowPos(instance.handle, OS.HWND_NOTOPMOST, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, SWT.NONE);
	}
}
