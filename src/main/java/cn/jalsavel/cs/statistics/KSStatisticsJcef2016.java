/*
 * Shows a statistics window whose body is an embedded Chromium browser and whose header is
 * custom-painted with tab buttons. Clicking a painted button goes through mouseUp and onTabClick
 * to navigateTo, which marks that tab selected and runs the page's click(...) script. Until the
 * load handler reports that loading has finished, that script waits in pendingScript. The page
 * talks back by setting document.title, and onTitleChange dispatches on the title text to close
 * the window, send SMS, reload, open visitor or WeChat cards, or launch external links.
 * showWindowAt keeps and reuses one static instance.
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
import cn.jalsavel.frame.widgets.KSTCefBrowser;
import cn.jalsavel.frame.widgets.jcef.DisplayHandler;
import cn.jalsavel.frame.widgets.jcef.MenuHandler;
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

import org.cef.browser.CefBrowser;
import org.cef.handler.CefLoadHandlerAdapter;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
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
 * 数据统计窗口
 */
@SuppressWarnings("restriction")
public class KSStatisticsJcef2016 extends RibbonShell {

	/**
	 * Embedded browser created in buildContent; every title command and every navigateTo script
	 * goes through it.
	 */
	private KSTCefBrowser browser;
	//页面加载完毕之后才执行js，未加载完时的脚本先暂存
	private boolean pageLoaded = false;
	/**
	 * Holds only the latest click(...) script asked for before the page finished loading, because
	 * each navigateTo call overwrites it. It is cleared only once executeScriptBoolean reports
	 * success.
	 */
	private String pendingScript;
	/**
	 * Base statistics page URL built in buildContent and reused by reloadPage. navigateTo declares
	 * its own local url, a page key, which hides this field.
	 */
	private String url;
	private LocalMemoryService memoryService;

	/**
	 * Each tab has a hit rectangle filled in by paintFrame (null until first painted) and a state.
	 * The state picks the image frame: 0 normal, 1 hover, 2 selected.
	 */
	private Rectangle marketRect;
	private int marketState = 0;

	private Rectangle newsRect;
	private int newsState = 0;

	private Rectangle dataRect;//数据统计
	private int dataState = 0;

	private Rectangle crmRect;//CRM
	private int crmState = 0;

	private Rectangle exportRect;//导出
	private int exportState = 0;

	/**
	 * Where a press began on a button that was not yet selected, so mouseUp can undo that press if
	 * the release lands outside every button.
	 */
	private Point pressPoint;
	/**
	 * Response body fetched by reloadPage's background job. It is reset to an empty string before
	 * each fetch and stays empty if the request throws.
	 */
	private String pageContent;
	/**
	 * Open visitor card windows keyed by rec id, created lazily by openVisitorCard; each window
	 * removes its own entry when disposed.
	 */
	private Map<Long ,VisitorCardAddModify> visitorCardWindows;
	private ShortcutCtrl shortcutCtrl;

	public KSStatisticsJcef2016(Shell parent, int style) {
		super(parent, style);
	}

	public KSStatisticsJcef2016(Display display, int style) {
		super(display, style);
	}

	@Override
	public void buildContent(Shell contentParent) {
		// The memory service is fetched lazily here because paintFrame and navigateTo both
		// dereference it.
		if(memoryService == null) {
			memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		}
		
		callerIdState = 0;
		
		// The content area's height hint is the background image's height, so the header strip
		// that paintFrame tiles is exactly one image tall.
		Image contentAreaImg = swtResources.getImage(R.statics_back);
		GridData contentAreaGridData = new GridData(GridData.FILL_HORIZONTAL);
		contentAreaGridData.heightHint = contentAreaImg.getBounds().height;
		contentArea.setLayoutData(contentAreaGridData);
		
		Composite toolArea = new Composite(contentParent, SWT.DOUBLE_BUFFERED);
		GridLayout toolAreaGridLayout = new GridLayout(1, false);
		toolAreaGridLayout.marginHeight = 0;//和上边保持的间距
		toolAreaGridLayout.marginWidth = 0;//和右边保持的间距
		toolAreaGridLayout.marginLeft = 1;
		toolAreaGridLayout.marginRight = 1;
		toolAreaGridLayout.marginBottom = 3;
		toolArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		toolArea.setBackground(swtResources.getColor(R.color_white));
		toolArea.setLayout(toolAreaGridLayout);
		toolArea.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Composite comp = (Composite) e.widget;
				Rectangle rect = comp.getClientArea();
				gc.setForeground(swtResources.getSkinColor(R.color_blue19));
				// Draws the rounded border; the two short vertical lines that follow fill the top
				// of the left and right corners so the rounding shows mainly at the bottom.
				gc.drawRoundRectangle(0, 0, rect.width - 1, rect.height - 1, 8, 8);
				gc.drawLine(0, 0, 0, 2);
				gc.drawLine(rect.width - 1, 0, rect.width - 1, 2);
			}
		});

		StringBuffer sbUrl = new StringBuffer();
		sbUrl.append(Httptools.getCfsUrlValidate("cfs_statistics_index"));
		// The version parameter is appended with "&", so the URL returned by getCfsUrlValidate
		// must already contain a query part for the result to be well formed.
		sbUrl.append("&").append("curVersion").append("=").append("7.09.46");
		url = sbUrl.toString();
		PrintInfoUtil.print("  星河统计 url: " + url);

		//创建一个Browser用于显示网页的内容
		browser = new KSTCefBrowser(toolArea, SWT.EMBEDDED);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		//打开网页
		browser.showContent(url);
		// 右键菜单
		browser.addContextMenuHandler(new MenuHandler(browser.getFrame()));
		// The page sends commands by changing document.title, and this handler matches the new
		// title by exact text or prefix. Most branches set the title back to '' first, so the page
		// can raise the same command again and still produce a title change.
		browser.addDisplayHandler(new DisplayHandler(browser){
			@Override
			public void onTitleChange(CefBrowser browser, String title) {
				if (null != title) {
					if ("close".equalsIgnoreCase(title)) {// 关闭窗口
						getShell().close();
					} else if ("login".equalsIgnoreCase(title)) {// 重新登陆
						// The page asks for a re-login; this calls the page's checkLogin with the
						// current validation string.
						KSStatisticsJcef2016.this.browser.executeScriptBoolean("checkLogin('" + Httptools.getValidateString() + "')");
					} else if (null != title && title.startsWith("sendSMS")) {// 短信按钮
						if(KSStatisticsJcef2016.this.browser != null && !KSStatisticsJcef2016.this.browser.isDisposed()) {
							KSStatisticsJcef2016.this.browser.executeScriptBoolean("document.title=''");
						}

						// Drops the 7-character "sendSMS" prefix. The rest is split on "," into
						// receivers and each receiver on "§" into fields. For example
						// "sendSMSa§b,c§d" gives [[a,b],[c,d]], while a bare "sendSMS" gives one
						// receiver holding a single empty field.
						String[] temp = title.substring(7).split(",");

						List<String[]> receviers = new ArrayList<String[]>();
						if (null != temp && temp.length > 0) {
							for (String tempReceviers : temp) {
								receviers.add(tempReceviers.split("§"));
							}
						}
						NoteSendNoteShell.showWithList(getShell(), receviers);
					} else if (null != title && title.equals("RELOADERR")) {// 重新加载
						if(KSStatisticsJcef2016.this.browser != null && !KSStatisticsJcef2016.this.browser.isDisposed()) {
							KSStatisticsJcef2016.this.browser.executeScriptBoolean("document.title=''");
						}
						reloadPage();
					} else if (null != title && title.startsWith("T=§FEEDBACK_EXPORT")) {
						if (exportState == 2) {
							return;
						}
						marketState = 0;
						dataState = 0;
						crmState = 0;
						newsState = 0;
						exportState = 2;
						contentArea.redraw();
					} else if(null != title && title.startsWith("VISITORCARD=§")) {
						if (KSStatisticsJcef2016.this.browser != null && !KSStatisticsJcef2016.this.browser.isDisposed()) {
							KSStatisticsJcef2016.this.browser.executeScriptBoolean("document.title=''");
						}
						// The expected format is "VISITORCARD=§" followed by fields separated by
						// "┣". Field 0 is the visitor id, 1 the rec id and 2 the site id, and
						// openVisitorCard also reads field 3 (the name) when present.
						String[] temp = title.split("=§");
						// For example "VISITORCARD=§v1┣42┣7┣Ann" yields params [v1, 42, 7, Ann].
						// Titles with fewer than three fields are ignored after the title has been
						// cleared.
						if (temp.length < 2) return;
						String[] params = temp[1].split("┣");
						if (params.length < 3) return;

						String visitorId = params[0];
						Map<String ,Object> pm = new HashMap<String ,Object>();
						pm.put("visitorId", visitorId);
						String detailUrl = "oc_viscard_detail";
						// When KS.isNewLongurl is set, the detail request goes to
						// operate_viscard_detail and adds channelType=sdk; otherwise it goes to
						// oc_viscard_detail with only the visitor id.
						if (KS.isNewLongurl) {
							pm.put("channelType", "sdk");
							detailUrl = "operate_viscard_detail";
						}
						//查询客户信息
						getShortcutCtrl().editMicroDaumData(detailUrl, pm, new KsCommCommand() {
							@Override
							public void doException(Throwable ex){
								KSPromptDialog.showExceptionDefault(getShell(), ex);
							}
							@Override
							public void doCallback(Object obj){
								// The callback casts its result to OcVisitorCardForm, which may be
								// null. openVisitorCard handles a null form by building one from
								// params.
								OcVisitorCardForm occ = (OcVisitorCardForm) obj;
								openVisitorCard(occ ,params);
							}
						});
					} else if(null != title && title.startsWith("WECHATCARD=§")) {
						if (KSStatisticsJcef2016.this.browser != null && !KSStatisticsJcef2016.this.browser.isDisposed()) {
							KSStatisticsJcef2016.this.browser.executeScriptBoolean("document.title=''");
						}
						// For example "WECHATCARD=§oid┣15" gives openid "oid" and customer id 15.
						// Titles with fewer than two fields are ignored.
						String[] temp = title.split("=§");
						if (temp.length < 2) return;
						String[] params = temp[1].split("┣");
						if (params.length < 2) return;

						String openid = params[0];
						Long customerId = null;
						if (params.length > 1) {
							customerId = NumberUtils.object2Long(params[1]);
						}
						KSMicroDatumShell.openDatumShell(getShell(), openid, customerId ,new KsCommCommand() {
							@Override
							public void doException(Throwable ex) {
								KSPromptDialog.showExceptionDefault(getShell(), ex);
							}
							@Override
							public void doCallback(Object obj) {
								// A non-null callback value is taken as the visitor's openid, and
								// the page is asked to refresh that visitor through
								// refreshVisitorInfo.
								if (obj != null) {
									String wxOpenid = KSUtil.getString(obj);
									String editScript = "refreshVisitorInfo('"+ wxOpenid +"')";
									Boolean b = KSStatisticsJcef2016.this.browser.executeScriptBoolean(editScript);
									PrintInfoUtil.print(" b: " + b);
								}
							}
						});
					} else if (null != title && title.startsWith("OPENOUTLINK")) {//拦截跳转的外链
						if (KSStatisticsJcef2016.this.browser != null && !KSStatisticsJcef2016.this.browser.isDisposed()) {
							KSStatisticsJcef2016.this.browser.executeScriptBoolean("document.title=''");
						}
						// The link itself is not in the title. It is read by calling openOutlink()
						// on the page's parent, and only a non-empty result is launched.
						Object out = KSStatisticsJcef2016.this.browser.executeScriptObject(" return parent.openOutlink()");
						String outlink = KSUtil.getString(out);
						if (!"".equals(outlink)) {
							SWTUtil.programLaunchByIE(outlink);
						}
					}
				}
			}
		});

		//页面加载完毕事件
		browser.addLoadHandler(new CefLoadHandlerAdapter() {
			@Override
			public void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack, boolean canGoForward) {
				try {
					// Runs only when loading ends. Nothing in this class sets pageLoaded back to
					// false, so after the first completed load navigateTo executes its scripts
					// directly. A queued script that reports failure stays queued for the next
					// load end.
					if (!isLoading) {
						pageLoaded = true;
						if (pendingScript != null) {
							if(KSStatisticsJcef2016.this.browser.executeScriptBoolean(pendingScript)) {
								pendingScript = null;
							}
						}
					}
				} catch (Exception e) {
					PrintInfoUtil.print(" 设置字体大小", e);
				}
			}
		});
	}

	/**
	 * Applies title, icons and background to the window. SWT.INHERIT_FORCE makes child controls
	 * inherit the white background. initUi(0) runs before the window flashes.
	 */
	public void configureWindow(String title) {
		setToolTipText(title);
		setText(title);
		setImages(new Image[] { swtResources.getImage(R.main_ks16), swtResources.getImage(R.main_ks32) });
		setBackground(swtResources.getColor(R.color_white));
		setBackgroundMode(SWT.INHERIT_FORCE);
		initUi(0);
		Extension.FlashWindow(handle, true);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onTabClick(String tabName) {
		// Every tab click navigates with cfStatOpen true and no jump URL.
		navigateTo(tabName, true, null);
	}

	/**
	 * 导航到对应的页面
	 */
	public void navigateTo(String tabId, boolean cfStatOpen, String jumpUrl) {
		PrintInfoUtil.print("==========Id: " + tabId);
		String url = null;
		// Each known tab id maps to a page key, and its tab state becomes 2 while the others
		// become 0. "tradingarea" maps to "ekt" without changing any state, and an unknown id
		// leaves url null, so only the redraw happens.
		if("analysis".equals(tabId)) {

			marketState = 2;

			dataState = 0;
			crmState = 0;
			exportState = 0;
			newsState = 0;

			url = "analysis";
			BaseCustInfoForm custInfo = memoryService.getCustInfo();
			LocalStatisticsImpl.getInstance().recordEventWithCustomer(PCNewBuryDotkeys.OLD_VERSION_MARK_DIAGNOSIS_OPEN.name(), PCNewBuryDotkeys.OLD_VERSION_MARK_DIAGNOSIS_OPEN.label(), "1", custInfo);
		} else if("messageRecord".equals(tabId)){

			newsState = 2;

			marketState = 0;
			dataState = 0;
			crmState = 0;
			exportState = 0;

			url = "messageRecord";
		} else if("crm".equals(tabId)){

			crmState = 2;

			marketState = 0;
			dataState = 0;
			exportState = 0;
			newsState = 0;

			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MAIN_CRM.name(), PCBuryDotKeys.MAIN_CRM.label(), "1");

			url = "crm";

		} else if("semresult".equals(tabId)){

			dataState = 2;

			marketState = 0;
			crmState = 0;
			exportState = 0;
			newsState = 0;

			// The semresult tab opens "statistics2016" instead of "statistics" when
			// isVisitorBlocked reports AF_NEWDIA_2016.
			if(memoryService.isVisitorBlocked(IncrementServices.AF_NEWDIA_2016.name())) {
				url = "statistics2016";
			} else {
				url = "statistics";
			}
			LocalStatisticsImpl.getInstance().recordEvent(PCNewBuryDotkeys.OLD_VERSION_HD_DATA_STAT_OPEN.name(), PCNewBuryDotkeys.OLD_VERSION_HD_DATA_STAT_OPEN.label(), "1");
		} else if("tradingarea".equals(tabId)){

			url = "ekt";

		} else if("exportfile".equals(tabId)){

			exportState = 2;

			dataState = 0;
			marketState = 0;
			crmState = 0;
			newsState = 0;

			url = "exportfile";
		}
		
		// Clears hover states (1) but keeps the selected state (2) just set above, then repaints
		// the header.
		resetButtonStates();
		contentArea.redraw();

		if (url != null) {
			StringBuffer buf = new StringBuffer();
			// Builds click('key') or click('key','jumpUrl'). For example tab "crm" with jumpUrl
			// "x" gives click('crm','x').
			buf.append("click('").append(url).append("'");
			if(jumpUrl != null) {
				buf.append(",'").append(jumpUrl).append("'");
			}
			buf.append(")");
			// Before the first load completes, the script is stored instead of run; the load
			// handler executes it later.
			if (pageLoaded) {
				browser.executeScriptBoolean(buf.toString());
			} else {
				pendingScript = buf.toString();
			}
		}

		contentArea.redraw();
	}

	@Override
	protected void paintFrame(PaintEvent event) {
		GC gc = event.gc;
		Composite comp = (Composite)event.widget;
		Rectangle compSize = comp.getClientArea();

		Font oldFont = gc.getFont();
		int right = compSize.width - 5;
		gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));

		Image topImage = swtResources.getImage(R.statics_back);
		Rectangle imageRect = topImage.getBounds();
		//绘出背景
		int x1 = compSize.width - imageRect.width;
		int count = compSize.width / imageRect.width;
		for(int index = 0; index < count; index++) {
			gc.drawImage(topImage, x1, 0);
			x1 -= imageRect.width ;
		}
		int rest = compSize.width % imageRect.width;
		if (rest > 0) {
			gc.drawImage(topImage, rest - imageRect.width, 0);
		}

		Rectangle rect = new Rectangle(compSize.x, compSize.y, right, compSize.height);
		closeVisible = true;
		if (closeVisible) {
			// Title buttons are laid out from the right: each drawTitleButton returns its bounds,
			// and rect.width shrinks to that x so the next button sits to its left.
			closeBounds = drawTitleButton(gc, R.main_close, closeState, rect);
			rect.width = closeBounds.x;
		}
		if (restoreVisible) {
			restoreBounds = drawTitleButton(gc,maximized ? R.main_restore: R.main_max, restoreState, rect);
			rect.width = restoreBounds.x;
		}
		if (minVisible) {
			minBounds = drawTitleButton(gc, R.main_min, minState, rect);
			rect.width = minBounds.x;
		}

		int x = 15;
		int y = 10;
		Image titleImage = getImage();
		if (titleImage != null) {
			gc.drawImage(titleImage, x, y);
			x += titleImage.getBounds().width + 5;
		}

		// Menu buttons are laid out left to right from (23, 20), each advancing x by its width
		// plus 5. The rectangles they return are kept for the mouse hit tests. Each button is
		// drawn only when its memoryService checks pass.
		Rectangle menuRect = new Rectangle(23, 20, compSize.width, compSize.height);
		if(memoryService.isVisitorOnline(Privileges.RE_DIA.name())) {
			if(memoryService.isVisitorBlocked(IncrementServices.AF_CFS_DIA.name())) {
				marketRect = drawMenuButton(gc, Messages.main_market, R.statics_market, marketState, menuRect);
				menuRect.x += marketRect.width + 5;
			}
		}


		if(memoryService.isVisitorBlocked(IncrementServices.AF_NEWDIA_2016.name())) {
			if(memoryService.isVisitorOnline(Privileges.RE_OCREC_QUERY.name())) {
				newsRect = drawMenuButton(gc, Messages.main_news, R.statics_record, newsState, menuRect);
				menuRect.x += newsRect.width + 5;
			}
		}
		boolean newSearch = memoryService.isVisitorBlocked(IncrementServices.AF_CFS_MARKET.name());
		if(memoryService.isVisitorOnline(Privileges.RE_STAT.name())) {
			if(newSearch || memoryService.isVisitorBlocked(IncrementServices.AF_CFS_MARKET_JX.name())) {
				dataRect = drawMenuButton(gc, Messages.main_data, R.statics_data, dataState, menuRect);  
				menuRect.x += dataRect.width + 5;
			}
		}
		if(memoryService.isVisitorOnline(Privileges.RE_CRM.name())) {
			if(memoryService.isVisitorBlocked(IncrementServices.AF_CFS_CRM.name())) {
			}
		}

		if(memoryService.isVisitorOnline(Privileges.RE_STAT_EXPORT.name())) {
			exportRect = drawMenuButton(gc, Messages.main_down, R.statics_down, exportState, menuRect);
			menuRect.x += exportRect.width;
		}

		Image logoImage = swtResources.getImage(R.statics_logo);
		if(logoImage != null) {
			// The logo is right-aligned 28 pixels from the edge and placed 10 pixels below the
			// menu row's top.
			gc.drawImage(logoImage, compSize.width - logoImage.getBounds().width - 28, menuRect.y + 10);
		}

		gc.setFont(oldFont);
	}

	private Rectangle drawMenuButton(GC gc, String text, String imageId, int state, Rectangle rect) {
		// Menu button images hold three frames side by side, one per state.
		return drawIconButton(gc, text, imageId, state, 3, rect);
	}

	/**
	 * Returns the button's hit rectangle, or null when the image is missing. For example, a
	 * 240-pixel-wide image with rows 3 gives 80-pixel frames, and state 2 draws the frame starting
	 * at source x 160. The label is centred horizontally in white at y = height - text height +
	 * 15.
	 */
	private Rectangle drawIconButton(GC gc, String text, String imageId, int state, int rows, Rectangle rect) {
		Image buttonImage = swtResources.getImage(imageId);
		if (buttonImage == null) return null;
		int width = buttonImage.getBounds().width / rows;
		int height = buttonImage.getBounds().height;
		int x = rect.x;
		int y = rect.y;
		Rectangle r = new Rectangle(x, y, width, height);

		gc.drawImage(buttonImage, width * state, 0, width, height, x, y, width, height);
		if (text != null) {
			Point p = gc.textExtent(text);
			Color oldForeground = gc.getForeground();
			gc.setForeground(swtResources.getSkinColor(R.color_white));
			gc.drawString(text, x+(width - p.x)/2, height - p.y + 15, true);
			gc.setForeground(oldForeground);
		}

		return r;
	}

	/**
	 * A press on a button selects it visually (state 2). pressPoint is recorded only when the
	 * button was not already selected. Presses outside every button go to the frame's default
	 * handling.
	 */
	public void mouseDown(MouseEvent event) {
		Point point = new Point(event.x, event.y);

		if (marketRect != null && marketRect.contains(point)) {
			if (marketState != 2) pressPoint = point;
			marketState = 2;
			contentArea.redraw();
		} else if(newsRect != null && newsRect.contains(point)) {
			if (newsState != 2) pressPoint = point;
			newsState = 2;
			contentArea.redraw();
		} else if(dataRect != null && dataRect.contains(point)) {
			if (dataState != 2) pressPoint = point;
			dataState = 2;
			contentArea.redraw();
		} else if(crmRect != null && crmRect.contains(point)) {
			if (crmState != 2) pressPoint = point;
			crmState = 2;
			contentArea.redraw();
		} else if(exportRect != null && exportRect.contains(point)) {
			if (exportState != 2) pressPoint = point;
			exportState = 2;
			contentArea.redraw();
		} else {
			super.mouseDown(event);
		}
	}

	public void mouseDoubleClick(MouseEvent event) {
		Point point = new Point(event.x, event.y);

		// Double clicks on these buttons are consumed here, so they do not reach the frame's
		// default double-click handling.
		if ((marketRect != null && marketRect.contains(point)) || (dataRect != null && dataRect.contains(point))
				|| (crmRect != null && crmRect.contains(point)) || (exportRect != null && exportRect.contains(point))) {

		} else {
			super.mouseDoubleClick(event);
		}
	}

	public void mouseUp(MouseEvent event) {
		Point point = new Point(event.x, event.y);
		// Hover states are cleared first; then the button under the release runs its tab through
		// onTabClick, which sets the final states.
		resetButtonStates();

		if (marketRect != null && marketRect.contains(point)) {
			dataState = 0;
			crmState = 0;
			exportState = 0;
			newsState = 0;

			onTabClick("analysis");
			contentArea.redraw();
		} else if(newsRect != null && newsRect.contains(point)) {
			onTabClick("messageRecord");
			contentArea.redraw();
		}  else if(dataRect != null && dataRect.contains(point)) {
			marketState = 0;
			crmState = 0;
			exportState = 0;

			onTabClick("semresult");
			contentArea.redraw();
		} else if(crmRect != null && crmRect.contains(point)) {
			marketState = 0;
			dataState = 0;
			exportState = 0;

			onTabClick("crm");
			contentArea.redraw();
		} else if(exportRect != null && exportRect.contains(point)) {
			marketState = 0;
			dataState = 0;
			crmState = 0;
			newsState = 0;
			onTabClick("exportfile");

			contentArea.redraw();
		}else {
			// A release outside every button undoes the press that started on a button, using
			// pressPoint. pressPoint is then cleared whatever happened.
			super.mouseUp(event);
			if (pressPoint != null) {
				resetPressedState(pressPoint);
			}
		}

		pressPoint = null;
	}

	public void mouseMove(MouseEvent event) {
		Point point = new Point(event.x, event.y);
		// Clearing hover first keeps at most one button in the hover state. A selected button (2)
		// is never downgraded to hover.
		resetButtonStates();
		if (marketRect != null && marketRect.contains(point) && marketState != 2) {
			marketState = 1;
			contentArea.redraw();
		} else if(newsRect != null && newsRect.contains(point) && newsState != 2) {
			newsState = 1;
			contentArea.redraw();
		} else if(dataRect != null && dataRect.contains(point) && dataState != 2) {
			dataState = 1;
			contentArea.redraw();
		} else if(crmRect != null && crmRect.contains(point) && crmState != 2) {
			crmState = 1;
			contentArea.redraw();
		} else if(exportRect != null && exportRect.contains(point) && exportState != 2) {
			exportState = 1;
			contentArea.redraw();
		}  else {
			if (marketState != 2) marketState = 0;
			if (dataState != 2) dataState = 0;
			if (crmState != 2) crmState = 0;
			if (exportState != 2) exportState = 0;
			super.mouseMove(event);
		}
	}

	public void mouseExit(MouseEvent event) {
		resetButtonStates();
		super.mouseExit(event);
	}

	private void resetPressedState(Point point) {
		if (marketRect != null && marketRect.contains(point)) {
			marketState = 0;
		} else if(newsRect != null && newsRect.contains(point)) {
			newsState = 0;
		} else if(dataRect != null && dataRect.contains(point)) {
			dataState = 0;
		} else if (crmRect != null && crmRect.contains(point)) {
			crmState = 0;
		} else if (exportRect != null && exportRect.contains(point)) {
			exportState = 0;
		}
	}

	/**
	 * Shows a local loading image at once, then fetches the URL on a background Job so the UI
	 * thread is not blocked. The browser update is posted back with asyncExec because SWT widgets
	 * may only be touched on the UI thread.
	 */
	private void reloadPage() {
		String loadingHtml = 
				"<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\">"
						+"<tr><td>"
						+"<img src=\"file:///"+ FileUtil.getAppPath()+"/"+ swtResources.getImagePath(R.base_loading) +"\" align=\"center\" style=\"border:0px;\"/>"
						+"</td>"
						+"</tr>"
						+"</table>";
		if (browser!=null && !browser.isDisposed()) {
			browser.openHtmlInWindow(loadingHtml);
		}
		pageContent = "";
		Job job = new Job("ManualServiceJob"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					pageContent = KSUtil.getString(HttpRequestor.newInstance().doGet(url));
				} catch(Throwable t) {
					PrintInfoUtil.print(" 星河统计"  ,t);
				}
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (browser!=null && !browser.isDisposed()) {
							// Runs on the UI thread after the fetch. The disposal check matters
							// because the window may have closed while the request was running.
							if("".equals(pageContent)) {
								browser.openHtmlInWindow(pageContent);
							}
							browser.loadUrl(url);
						}
					}
				});

				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	private void resetButtonStates() {
		// Resets the cursor and turns every state except 2 (selected) back to 0, so only hover
		// highlighting is cleared.
		setCursor(null);
		if (marketState != 2) marketState = 0;
		if (dataState != 2) dataState = 0;
		if (crmState != 2) crmState = 0;
		if (exportState != 2) exportState = 0;
		if (newsState != 2) newsState = 0;
	}

	@Override
	public void updateRegion() {
		Region region = new Region(getDisplay());
		Rectangle rect = getBounds();
		int width = rect.width;
		int height = rect.height;
		// Cuts an L of three pixels from each corner so the window looks rounded. Top-left, for
		// example, loses (0,0), (1,0) and (0,1). The other corners mirror this pattern.
		region.add(0, 0, width, height);

		region.subtract(0, 0, 2, 1);
		region.subtract(0, 1, 1, 1);

		region.subtract(width - 1, height - 2, 2, 2);
		region.subtract(width - 2, height - 1, 1, 1);

		region.subtract(0, height - 2, 1, 2);
		region.subtract(1, height - 1, 1, 1);

		region.subtract(width - 2, 0, 2, 1);
		region.subtract(width - 1, 1, 1, 1);

		setRegion(region);
		region.dispose();
		region = null;
	}

	@Override
	public boolean saveOrUpate() {
		return false;
	}

	@Override
	public void refreshSkin() {
		
	}

	public static void showWindow(Display display, String moudle) {
		showWindowAt(display, moudle, null);
	}
	/**
	 * Reuses the live static instance, or else creates and configures a new one. Either way the
	 * window is then sized to 1000 by 700, restored, centred, maximize-toggled, opened and
	 * navigated to the module with cfStatOpen false. Around this sequence it is briefly set
	 * topmost and then back to normal, so it comes to the front without staying on top.
	 */
	public static void showWindowAt(Display display, String moudle, String jumpUrl) {
		if (instance != null && ! instance.isDisposed()) {
			instance.toggleMaximize();
		} else {
			instance = new KSStatisticsJcef2016(display, SWT.NONE);
			instance.configureWindow(Messages.ks_anlyse);
			instance.initData();
		}

		// -1: 置顶
		OS.SetWindowPos(instance.handle, -1,
				instance.getLocation().x, instance.getLocation().y,
				instance.getBounds().width, instance.getBounds().height, 0);
		instance.setSize(1000, 700);
		instance.setMinimized(false);
		frameUtil.centerShell(instance);
		instance.toggleMaximize();
		instance.open();
		instance.navigateTo(moudle, false, jumpUrl);

		// -2: 取消置顶
		OS.SetWindowPos(instance.handle, -2,
				instance.getLocation().x, instance.getLocation().y,
				instance.getBounds().width, instance.getBounds().height, 0);

	}

	/**
	 * The instance showWindowAt reuses while it is not disposed.
	 */
	private static KSStatisticsJcef2016 instance = null;
	
	private void openVisitorCard(OcVisitorCardForm occ ,String[] params) {
		// Card windows are keyed by the rec id taken from field 1. A live window for the same rec
		// id is centred and brought forward, and the method returns before any permission check or
		// new window.
		Long recId = NumberUtils.object2Long(params[1]);
		if(visitorCardWindows != null && visitorCardWindows.size() > 0) {
			VisitorCardAddModify visitorCardAddModify = visitorCardWindows.get(recId);
			if(visitorCardAddModify != null && !visitorCardAddModify.isClosed()) {
				//已经打开的，重新刷新下就可以了
				visitorCardAddModify.centerShellIfValid(visitorCardAddModify);
				visitorCardAddModify.applyMinimizedState(true);
				visitorCardAddModify.toggleMinimized();
				visitorCardAddModify.open();
				return;
			}
		}
		// When the fetched form is null or has no linkman, a fresh form is built from the title
		// fields: visitor id, site id from field 2, and the rec id.
		if (null==occ || KSUtil.isEmpty(occ.getLinkman())) {
			//名片已有信息的，采用已有的访客id，否则就不传递已有信息
			occ = new OcVisitorCardForm();
			occ.setVisitorId(params[0]);
			occ.setSiteId(NumberUtils.object2Integer(params[2]));
			occ.setRecId(recId);
		}

		Integer customerId = occ.getCustomerId();
		
		// The permission check uses the form's customer id. Without permission an error prompt is
		// shown and no window opens.
		boolean isPrivileges = getShortcutCtrl().checkCardPermission(occ, customerId);

		//没有权限的人,不能修改名片
		if (!isPrivileges) {
			KSPromptDialog.showErrorShort(getShell(), Messages.card_manageprivile);
			return;
		}
		final Long delayedRecId = recId;
		// The optional fourth title field is passed as the card's name. After a save, the page
		// refreshes that visitor through refreshVisitorInfo.
		VisitorCardAddModify visitorCardAddModify = new VisitorCardAddModify(getShell(), getShortcutCtrl(), occ, recId, params.length > 3 ? params[3] : null){
			@Override
			public void onCardSaved(String visitorId) {
				String editScript = "refreshVisitorInfo('"+ visitorId +"')";
				Boolean b = KSStatisticsJcef2016.this.browser.executeScriptBoolean(editScript);
				PrintInfoUtil.print(" b: "+b);
			}
			
			@Override
			public void dispose() {
				super.dispose();
				
				// Removing the entry on dispose means the next request for this rec id builds a
				// new window instead of finding a closed one.
				visitorCardWindows.remove(delayedRecId);
			}
		};
		if(visitorCardWindows == null) {
			visitorCardWindows = new HashMap<Long ,VisitorCardAddModify>();
		}
		visitorCardWindows.put(recId ,visitorCardAddModify);
		if (visitorCardAddModify != null && !visitorCardAddModify.isClosed()) {
			visitorCardAddModify.centerShellIfValid(visitorCardAddModify);
			visitorCardAddModify.applyMinimizedState(true);
			visitorCardAddModify.toggleMinimized();
			visitorCardAddModify.open();
		}
	}

	
	private ShortcutCtrl getShortcutCtrl() {
		// Fetched lazily from MainCtrl on first use and then cached for the window's lifetime.
		if (shortcutCtrl == null) {
			shortcutCtrl = MainCtrl.getInstance().getShortcutCtrl();
		}
		return shortcutCtrl;
	}
}
