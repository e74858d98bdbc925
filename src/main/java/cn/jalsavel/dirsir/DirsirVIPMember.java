/*
 * Shows a member-management window whose title area holds a row of navigation tabs drawn by hand,
 * with an embedded browser below that shows the page for the selected tab. initData fetches the
 * tab definitions on a background job, then builds the ToolBarItem list, background images,
 * account data and login path on the UI thread, and opens the first tab. paintFrame lays out the
 * tabs and stores each one's hit rectangle, which the mouse handlers read to set hoverKey and
 * selectedKey. Switching tabs goes through onTabClick and the browser's progress listener, which
 * load pageUrl only after a local page has finished loading. The static instance keeps one window
 * open, and showWindow reuses it while it is not disposed.
 */
package cn.jalsavel.dirsir;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.statistics.RibbonShell;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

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
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.extension.Extension;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 会员管理
 * 
 */
public class DirsirVIPMember extends RibbonShell {

	/**
	 * Filled by initData, laid out by paintFrame and hit-tested by the mouse handlers; it stays
	 * null until initData first runs, so the handlers check for null.
	 */
	private List<ToolBarItem> toolBarItems;
	private Browser browser;
	/**
	 * Account map taken from the "accounts" entry of the server data; together with accountKey it
	 * decides whether the homeKey tab is drawn.
	 */
	private JSONObject accounts;
	private String accountKey;
	private Image bgIcon;
	private Image bgSelIcon;

	/**
	 * Path taken from the "url" entry of the server data, which onTabClick puts into every page
	 * URL.
	 */
	private String loginPath;
	private String pageUrl;
	/**
	 * Key of the open tab; initData sets it to the first item parsed only while it is still null,
	 * and clicks on this tab are ignored.
	 */
	private String selectedKey;

	private String hoverKey;
	private String homeKey = "gongzhonghao";
	
	/** 是否待加载 */
	private boolean loadPending = false;

	/**
	 * Single shared window used by showWindow; a disposed instance is replaced by a new one.
	 */
	private static DirsirVIPMember instance = null;

	public DirsirVIPMember(Shell parent, int shellStyle) {
		super(parent, shellStyle);
	}

	public DirsirVIPMember(Display display, int shellStyle) {
		super(display, shellStyle);
	}

	@Override
	public void buildContent(Shell shell){
		// The tool area's height hint is the toolbar background image's height, so the tab row and
		// that image share the same vertical size.
		callerIdState = 0;
		Image bgImage=swtResources.getImage(R.microImg_toolbg);
		GridData toolData=new GridData(GridData.FILL_HORIZONTAL);
		toolData.heightHint=bgImage.getBounds().height;
		contentArea.setLayoutData(toolData);
		contentArea.setBackgroundImage(bgImage);

		Composite contentPanel = new Composite(shell, SWT.DOUBLE_BUFFERED);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginLeft = 1;
		gridLayout.marginRight = 1;
		gridLayout.marginBottom = 3;
		contentPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		contentPanel.setBackground(swtResources.getColor(R.color_white));
		contentPanel.setLayout(gridLayout);
		contentPanel.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				GC gc = event.gc;
				Composite c = (Composite) event.widget;
				Rectangle rect = c.getClientArea();
				gc.setForeground(swtResources.getSkinColor(R.color_grayd3));
				// The 8-pixel arc rounds all four corners, and the two short lines then redraw the
				// top edges at x 0 and width-1, so only the bottom corners stay round.
				gc.drawRoundRectangle(0, 0, rect.width - 1, rect.height - 1, 8, 8);
				gc.drawLine(0, 0, 0, 2);
				gc.drawLine(rect.width - 1, 0, rect.width - 1, 2);
			}
		});

		browser = new Browser(contentPanel, SWT.NONE);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		browser.addTitleListener(new TitleListener() {
			public void changed(TitleEvent event) {
				String title = event.title;
				// The reload link in showErrorPage sets the title to RELOADERR. The title is
				// cleared first so that a later click setting the same text counts as a change
				// again, and initData then fetches the data again.
				if (title != null && title.equals("RELOADERR")) {
					if (browser != null && !browser.isDisposed()) {
						browser.execute("document.title=''");
					}
					initData();
				} else if (title != null && title.equals("doStat")) { // 统计回调
					if (browser != null && !browser.isDisposed()) {
						browser.execute("document.title=''");
						String cfsHost = Httptools.getCfsHost();
						String cipheRString = Httptools.getCipheRString();
						// The page signals with the title doStat, and the host and cipher string
						// are handed back to it through its top.doStatBack function.
						browser.execute("top.doStatBack('" + cfsHost + "','" + cipheRString + "')");
					}
				}
			}
		});
		String html = FileUtil.getAppPath() + "/plugins/ablut.html";
		browser.setUrl(html);
		browser.addProgressListener(new ProgressAdapter() {
			public void completed(ProgressEvent event) {
				// Two-step load: onTabClick points the browser at a local page and sets loadPending,
				// and this handler then loads pageUrl once. Clearing the flag before setUrl keeps
				// the second completed event from loading the page again.
				if (loadPending) {
					loadPending = false;
					browser.setUrl(pageUrl);
				}
			}
		});
	}

	@Override
	protected void paintFrame(PaintEvent e){
		GC gc = e.gc;
		Composite c = (Composite) e.widget;
		Rectangle rect = c.getClientArea();
		Font oldFont = gc.getFont();

		int cx = rect.x;
		int cy = rect.y;
		int cw = rect.width - 5;
		int ch = rect.height;
		Rectangle temp = new Rectangle(cx, cy, cw, ch);

		closeVisible = true;

		if (closeVisible) {
			// temp.width is cut to each drawn button's x, so the next button (restore, then
			// minimise) is placed in the space left of the previous one.
			closeBounds = drawTitleButton(gc, R.main_close, closeState, temp);
			temp.width = closeBounds.x;
		}

		if (restoreVisible) {
			restoreBounds = drawTitleButton(gc, maximized ? R.main_restore : R.main_max, restoreState, temp);
			temp.width = restoreBounds.x;
		}

		if (minVisible) {
			minBounds = drawTitleButton(gc, R.main_min, minState, temp);
			temp.width = minBounds.x;
		}

		int sx = 15;
		int sy = 10;
		Image imgIcon = getImage();
		if (imgIcon != null) {
			gc.drawImage(imgIcon, sx, sy);
			sx += imgIcon.getBounds().width + 5;
		}

		String sText = getText();
		if (sText != null && !"".equals(sText)) {
			gc.setFont(swtResources.getFont(FontResources.f10, 0));
			gc.setForeground(swtResources.getColor(R.color_white));
			gc.drawString(sText, sx, sy, true);
		}

		sx = 50;
		sy = 35;
		Image logo=swtResources.getImage(R.dirsir_logo);
		gc.drawImage(logo, 15, sy);
		
		if (toolBarItems != null && toolBarItems.size() > 0) { // 界面导航切换
			// Tabs start 10 pixels after the logo. For example, a logo 100 wide gives sx = 50 +
			// 100 + 10 = 160.
			sx = sx + logo.getBounds().width + 10;

			// The selected-background image's size sets the width and height of every tab slot,
			// including slots drawn with bgIcon or with no background.
			Rectangle bounds = bgSelIcon.getBounds();
			gc.setFont(swtResources.getFont(FontResources.f11, 0));
			gc.setForeground(swtResources.getColor(R.color_white));
			for (ToolBarItem item : toolBarItems) {
				// The homeKey tab is drawn only when the first account's value is the string "2";
				// otherwise it is skipped and its bounds are not updated.
				if (item.getKey().equals(homeKey)) {
					if (accounts == null || accountKey == null) {
						continue;
					}

					String accountValue = accounts.getString(accountKey);
					if (!String.valueOf(2).equals(accountValue)) {
						continue;
					}
				}

				// Tabs line up along the bottom of the frame: the slot's top is the client height
				// minus the slot height.
				int itemY = rect.height - bounds.height;

				Image icon = item.getIcon();
				Rectangle iconBounds = icon.getBounds();

				Rectangle bgBounds = new Rectangle(sx, itemY, bounds.width, 0);
				if (item.getKey().equals(selectedKey)) {
					gc.drawImage(bgSelIcon, sx, itemY);
				} else {
					if (item.getKey().equals(hoverKey)) {
						gc.drawImage(bgIcon, sx, itemY);
					}
				}

				itemY = itemY + 5;
				// sx is moved temporarily to centre the icon. With a slot 80 wide at 160 and an
				// icon 32 wide, the icon goes to 160 + 24 = 184, and the text is centred under the
				// icon from there.
				sx = sx + (bounds.width - iconBounds.width) / 2;
				gc.drawImage(icon, sx, itemY);

				itemY = itemY + iconBounds.height + 2;
				String text = item.getText2();
				Point pos = gc.textExtent(text);
				bgBounds.height = bounds.height;
				gc.drawString(text, sx + (iconBounds.width - pos.x) / 2, itemY, true);

				// The next slot starts right after this one (160 + 80 = 240), because bgBounds
				// kept the slot's original x.
				sx = bgBounds.x + bounds.width;

				// These bounds are the hit areas the mouse handlers test, so they match what was
				// painted last.
				item.setBounds(bgBounds);
			}

		}

		gc.setFont(oldFont);
		
	}

	@Override
	public void mouseDown(MouseEvent e) {
		Point p = new Point(e.x, e.y);
		boolean currentResult = true;
		if (toolBarItems != null) {
			for (ToolBarItem item : toolBarItems) {
				Rectangle bounds = item.getBounds();
				String key = item.getKey();

				// A press on a tab other than the selected one is kept from the base class;
				// presses elsewhere, or on the selected tab, go on to super.mouseDown.
				if (bounds != null && bounds.contains(p) && !key.equals(selectedKey)) {
					currentResult = false;
				}
			}
		}

		if (currentResult) {
			super.mouseDown(e);
		}
	}

	@Override
	public void mouseUp(MouseEvent e) {
		Point p = new Point(e.x, e.y);
		boolean currentResult = true;
		if (toolBarItems != null) {
			for (ToolBarItem item : toolBarItems) {
				Rectangle bounds = item.getBounds();
				String key = item.getKey();

				// Selecting a tab clears the hover highlight, loads its page through onTabClick
				// and resets the cursor, and the redraw moves the selected background onto it.
				if (bounds != null && bounds.contains(p) && !key.equals(selectedKey)) {
					hoverKey = "";

					selectedKey = key;
					onTabClick(key);

					contentArea.setCursor(null);

					currentResult = false;

					contentArea.redraw();
				}
			}
		}

		if (currentResult) {
			super.mouseUp(e);
		}
	}

	@Override
	public void mouseExit(MouseEvent e) {
		hoverKey = "";

		contentArea.redraw();
		super.mouseExit(e);
	}

	@Override
	public void mouseMove(MouseEvent e) {
		Point p = new Point(e.x, e.y);
		boolean currentResult = true;
		if (toolBarItems != null) {
			for (ToolBarItem item : toolBarItems) {
				Rectangle bounds = item.getBounds();
				String key = item.getKey();

				// Only tabs that are not selected get a hover state and the hand cursor; when the
				// pointer is over no such tab, hoverKey is cleared and the base class handles the
				// move.
				if (bounds != null && bounds.contains(p) && !key.equals(selectedKey)) {
					hoverKey = key;

					contentArea.setCursor(swtResources.getCursor(KS.HAND));

					currentResult = false;

					contentArea.redraw();
				}
			}
		}

		if (currentResult) {
			hoverKey = "";
			super.mouseMove(e);
		}
	}

	/** 显示页面 */
	@Override
	public void onTabClick(String key) {
		PrintInfoUtil.print(" 设置显示   key : " + key);
		if (browser != null && !browser.isDisposed()) {
			// The browser is blanked and pageUrl built here, but only the local page is loaded
			// now; the progress listener in buildContent loads pageUrl once that page completes,
			// because loadPending is set.
			browser.setText("");
			// For example, with loginPath "nv2014/wx/cslogin.do" and key "kehu", the URL is the
			// core host, "/nv2014/wx/cslogin.do", the validation string, then "&key=kehu".
			pageUrl = Httptools.getCoreHost() + "/" + loginPath + Httptools.getValidateString() + "&key=" + key;
			loadPending = true;
			String html = FileUtil.getAppPath() + "/plugins/about.html";
			browser.setUrl(html);
		}
	}

	/** 初始化数据 */
	@Override
	public void initData() {
		if (toolBarItems == null) {
			toolBarItems = new ArrayList<ToolBarItem>();
		}

		// A centred loading image fills the browser while the job runs, and is later replaced by
		// the tab page or the reload link.
		String html = "<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\"><tr><td>"
				+ "<img src=\"file:///" + FileUtil.getAppPath() + "/" + swtResources.getImagePath(R.base_loading) + "\" align=\"center\" style=\"border:0px;\"/>"
				+ "</td></tr></table>";
		if (browser != null && !browser.isDisposed()) {
			browser.setText(html);
		}
		// The request runs on an Eclipse Job so the UI thread is not blocked. Any result other
		// than code 8 is thrown as a ServerException and ends in the reload link.
		Job job = new Job("initData") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage message = (KsMessage) Httptools.requestCore("ec_loadTopIcons");
					int msgCode = message.getCode();
					if (msgCode != 8) {
						throw new ServerException(msgCode);
					}

					if (isDisposed()) {
						return Status.OK_STATUS;
					}
					String jsonStr = KSUtil.getString(message.getBean());
					// When the server returns an empty object, a built-in definition with two
					// background images, a login path and four tabs is used in its place.
					if ("{}".equals(jsonStr)) {
						jsonStr = "{\"bg_icon\":{\"url\":\"images/weixin/top/seled.png\",\"size\":2505},\"bg_selicon\":{\"url\":\"images/weixin/top/m_over.png\",\"size\":2076},\"url\":\"nv2014/wx/cslogin.do\",\"icons\":[{\"icon\":{\"url\":\"images/weixin/top/xxjl.png\",\"size\":3241},\"text\":\"消息记录\",\"key\":\"xiaoxi\"},{\"icon\":{\"url\":\"images/weixin/top/kfgl.png\",\"size\":4023},\"text\":\"客户管理\",\"key\":\"kehu\"},{\"icon\":{\"url\":\"images/weixin/top/shezhi.png\",\"size\":3874},\"text\":\"设置中心\",\"key\":\"shezhi\"},{\"icon\":{\"url\":\"images/weixin/top/gzhshezhi.png\",\"size\":3521},\"text\":\"公众号设置\",\"key\":\"gongzhonghao\"}]}";
					}

					final JSONObject result = JSONObject.fromObject(jsonStr);
					// The parsed data is applied through asyncExec because images, fields read by
					// paintFrame and the browser all belong to the display thread.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							try {
								Integer compId = KSMicroCtrl.getInstance().localMemoryService.getCurrentUser().getCompId();
								for (Iterator iterator = result.keys(); iterator.hasNext();) {
									String key = KSUtil.getString(iterator.next());
									Object value = result.get(key);
									if (value instanceof JSONArray) {
										if ("icons".equals(key)) {
											JSONArray array = (JSONArray) value;
											for (int j = 0; j < array.size(); j++) {
												JSONObject iconJSON = array.getJSONObject(j);
												Object icon = iconJSON.get("icon");
												ToolBarItem item = new ToolBarItem();
												if (icon instanceof JSONObject) {
													JSONObject iconDetail = (JSONObject) icon;
													String iconUrl = iconDetail.getString("url");
													// The size value read from the JSON is passed with
													// the URL and company id to
													// frameUtil.getSizedHeadImage to get the image.
													Long iconSize = KSUtil.getLong(iconDetail.getString("size"));
													item.setIcon(frameUtil.getSizedHeadImage(iconUrl, compId, iconSize));
												}
												String itemKey = KSUtil.getString(iconJSON.getString("key"));
												item.setText2(KSUtil.getString(iconJSON.getString("text")));
												item.setKey(itemKey);

												// Only the first parsed item becomes selected, and
												// only when nothing was selected before, so a reload
												// keeps the tab the user already chose.
												if (selectedKey == null) {
													selectedKey = itemKey;
												}

												toolBarItems.add(item);
											}
										}
									} else if (value instanceof JSONObject) {
										if ("bg_icon".equals(key)) {
											JSONObject iconDetail = (JSONObject) value;
											String iconUrl = iconDetail.getString("url");
											Long iconSize = KSUtil.getLong(iconDetail.getString("size"));

											bgIcon = frameUtil.getSizedHeadImage(iconUrl, compId, iconSize);
										} else if ("bg_selicon".equals(key)) {
											JSONObject iconDetail = (JSONObject) value;
											String iconUrl = iconDetail.getString("url");
											Long iconSize = KSUtil.getLong(iconDetail.getString("size"));

											bgSelIcon = frameUtil.getSizedHeadImage(iconUrl, compId, iconSize);
										} else if ("accounts".equals(key)) {
											accounts = (JSONObject) value;
											if (accounts != null && accounts.size() > 0) {
												for (Object accountName : accounts.keySet()) {
													// The first key returned by the accounts map becomes
													// accountKey, and only while none is set yet; an
													// empty map leaves it null, which hides the homeKey
													// tab.
													if (accountKey == null) {
														accountKey = KSUtil.getString(accountName);
														break;
													}
												}
											}
										}
									} else {
										if ("url".equals(key)) {
											loginPath = KSUtil.getString(result.get(key));
										}
									}
								}

								// The window may have been closed while the data was being
								// applied; in that case it stops before redrawing or loading a
								// page.
								if (isDisposed()) {
									return;
								}

								if (contentArea != null) {
									contentArea.redraw();
								}
								// 显示选中的超链接菜单
								onTabClick(selectedKey);
							} catch (Exception e111) {
								PrintInfoUtil.print("电商版界面初始化数据 111 ", e111);
								showReloadError();
							}
						}
					});
				} catch (Exception e11) {
					PrintInfoUtil.print("微客服管理界面初始化数据", e11);
					showReloadError();
				}

				return Status.OK_STATUS;
			}
		};

		job.schedule();
	}
	
	/** 显示加载失败 */
	private void showReloadError(){
		// RELOADERR is the title that the listener in buildContent answers by calling initData
		// again.
		showErrorPage("RELOADERR");
	}
	
	/** 显示错误页面 */
	private void showErrorPage(final String key){
		// This can be called from the background job, so the page change is sent to the display
		// thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// The onclick sets document.title to the key, which the title listener in
				// buildContent acts on.
				String html = "<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\"><tr><td>"
						+ "<span style=\"font-size:13px;color:#4BB4E7;cursor:pointer;text-decoration:underline;\" onclick=\"document.title='"+key+"';\">" +
								Messages.err_base_reloadpage+"</span>" 
						+ "</td></tr></table>";
				if (browser != null && !browser.isDisposed()) {
					browser.setText(html);
				}
			}
		});
	}

	/** 初始化界面 */
	public void initWindow(String title) {
		setToolTipText(title);
		setText(title);
		setImages(new Image[] { swtResources.getImage(R.main_ks16), swtResources.getImage(R.main_ks32) });
		setBackground(swtResources.getColor(R.color_white));
		setBackgroundMode(SWT.INHERIT_FORCE);
		initUi(SWT.NONE);
		// The window is made to flash in the taskbar once it has been set up.
		Extension.FlashWindow(handle, true);
	}

	@Override
	public void refreshSkin() {
	}

	@Override
	public boolean saveOrUpate() {
		// Returns false, so this window reports nothing saved.
		return false;
	}

	public static void showWindow(Display display, Class clazz) {
		// An open instance is only brought forward; data is fetched only when a new window is
		// created.
		if (instance != null && !instance.isDisposed()) {
			instance.setActive();
		} else {
			instance = new DirsirVIPMember(display, SWT.NONE);
			instance.initWindow("智慧电商管理平台");
			instance.initData();
		}

		// -1: 置顶
		OS.SetWindowPos(instance.handle, -1, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width,
				instance.getBounds().height, 0);

		// Size, centring and un-minimising are applied on every call, so reopening the window also
		// resets its size to 1000 by 700 and centres it.
		instance.setSize(1000, 700);

		instance.setMinimized(false);
		frameUtil.centerShell(instance);
		instance.setActive();

		instance.open();

		// -2: 取消置顶
		OS.SetWindowPos(instance.handle, -2, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width,
				instance.getBounds().height, 0);
	}

	/**
	 * Holds the data for one navigation tab. Its bounds are null until paintFrame has drawn the
	 * tab, and the mouse handlers skip any item whose bounds are still null.
	 */
	private class ToolBarItem {

        private Image icon;
        private String text;
        private String key;
        private Rectangle bounds;

        public Image getIcon() {
            return icon;
        }

        public void setIcon(Image icon) {
            this.icon = icon;
        }

        public String getText2() {
            return text;
        }

        public void setText2(String text) {
            this.text = text;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public Rectangle getBounds() {
            return bounds;
        }

        public void setBounds(Rectangle bounds) {
            this.bounds = bounds;
        }

	}

}
