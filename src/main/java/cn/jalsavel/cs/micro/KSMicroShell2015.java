/*
 * Builds a borderless window whose painted header holds a logo, title buttons and a row of
 * clickable tabs, with an embedded browser below it that hosts the page. initData fetches the tab
 * configuration in a background Job. Then, on the UI thread, it fills toolBarItems, the two tab
 * background images, the account map and the page URL, repaints the header and loads the page.
 * paintFrame lays out the tabs and records each tab's bounds; the mouse handlers hit-test those
 * bounds to track hover and selection and call onTabClick, which passes the key to a script in the
 * page. The page talks back by setting document.title to command strings, which the title listener
 * clears and turns into reloads, account setup or account map updates.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.statistics.RibbonShell;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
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
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.internal.extension.Extension;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class KSMicroShell2015 extends RibbonShell{
	
	private boolean loaded = false;
	
	/**
	 * Tab key that paintFrame hides unless the account map holds "2" under accountKey.
	 */
	private String publicAccountKey = "gongzhonghao";
	
	/**
	 * Rebuilt by initData in configuration order, which is also the draw order; each item's bounds
	 * stay null until the first paint that lays it out.
	 */
	private List<ToolBarItem> toolBarItems;
	
	/**
	 * Filled from the "accounts" object of the configuration or created by the title listener when
	 * the page reports an account value.
	 */
	private JSONObject accounts ;
	
	/**
	 * Set only while null, either from the first key of the accounts object or from the first page
	 * report, and never replaced afterwards.
	 */
	private String accountKey ;
	
	/**
	 * Drawn behind the hovered tab.
	 */
	private Image normalBgImage;
	
	/**
	 * Drawn behind the selected tab; its width and height also size every tab cell, so it must be
	 * loaded whenever toolBarItems is non-empty.
	 */
	private Image selectedBgImage;
	
	/**
	 * Holds the relative path from the configuration until initData overwrites it with the full
	 * address it loads.
	 */
	private String pageUrl;
	
	/**
	 * Header widget, captured from the paint event in paintFrame; the mouse handlers redraw it, so
	 * it is null until the header has painted once.
	 */
	private Composite composite;
	
	/**
	 * Defaults to the first tab in the configuration and survives reloads, so a reload reopens on
	 * the same tab.
	 */
	private String selectedKey;
	
	/**
	 * Empty string or null means no tab is hovered.
	 */
	private String hoverKey;
	
	private Browser browser;
	
	private static KSMicroShell2015 instance;
	
	/**
	 * Both constructors add SWT.NO_TRIM, so the window has no native title bar and paintFrame
	 * draws one instead.
	 */
	public KSMicroShell2015(Display display, int style){
		super(display, (style | SWT.NO_TRIM));
	}
	
	public KSMicroShell2015(Shell parent, int style){
		super(parent, style | SWT.NO_TRIM);
	}
	
	@Override
	public void buildContent(Shell shell){
		this.callerIdState = 0;
		//表头
		final Image image = swtResources.getImage(R.microImg_toolbg);
		//客户区
		GridData logGD = new GridData(GridData.FILL_HORIZONTAL);
		// The header is exactly as tall as its background image, and paintFrame bottom-aligns the
		// tabs against that height.
		logGD.heightHint = image.getBounds().height;
		contentArea.setLayoutData(logGD);
		contentArea.setBackgroundMode(SWT.INHERIT_FORCE);
		contentArea.setBackgroundImage(image);//设置页面上方区域背景
		//主页
		Composite composite = new Composite(shell, SWT.DOUBLE_BUFFERED);
		GridLayout gLayout = new GridLayout(1,false);
		gLayout.marginHeight = 0;
		gLayout.marginWidth = 0;
		gLayout.marginLeft = 1;
		gLayout.marginRight = 1;
		// The one-pixel side margins and three-pixel bottom margin keep the browser from covering
		// the border drawn below.
		gLayout.marginBottom = 3;
		GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);
		composite.setBackground(swtResources.getColor(R.color_white));
		composite.setLayout(gLayout);
		composite.addPaintListener(new PaintListener(){
			public void paintControl(PaintEvent event) {
				GC gc = event.gc;
				//画边框效果
				Rectangle bounds = ((Composite) event.widget).getClientArea();
				gc.setForeground(swtResources.getSkinColor(R.microColor_toobarbg));
				// Rounded border with radius 8; the two short lines below square off the top
				// corners so the body meets the header without a gap.
				gc.drawRoundRectangle(0, 0, bounds.width - 1, bounds.height - 1, 8, 8);
				gc.drawLine(0, 0, 0, 2);
				gc.drawLine(bounds.width - 1, 0, bounds.width - 1, 2);
			}
		});
		
		//创建浏览器相关Widget
		this.browser = new Browser(composite, SWT.NONE);
		this.browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The page signals by setting document.title. Each recognised value is first reset to ''
		// so the page can send the same value again as a new change.
		this.browser.addTitleListener(new TitleListener(){
			public void changed(TitleEvent event) {
				String title = event.title;
				if(title != null && title.equals("RELOADERR")) {
					if(browser != null && !browser.isDisposed()) {
						browser.execute("document.title=''");
					}
					initData();
				} else if(title != null && title.equals("INITMICRO")) {
					if(browser != null && !browser.isDisposed()) {
						browser.execute("document.title=''");
					}
					initPublicAccount();
				} else if(title != null && title.equals("initPubAcountCfgWxinfo")) {
					if(browser != null && !browser.isDisposed()) {
						browser.execute("document.title=''");
					}
					initPublicAccount();
				} else if(title != null && title.startsWith("account_urlType=")) {
					if(browser != null && !browser.isDisposed()) {
						browser.execute("document.title=''");
					}
					title = title.substring("account_urlType=".length());
					if(KSUtil.isNotEmpty(title)) {
						int i = title.lastIndexOf("=");
						if(accountKey == null) {
							accountKey = title.substring(0,i);
						}
						String value = title.substring(i+1);
						if(accounts == null) {
							accounts = new JSONObject();
						}
						if(value != null) {
							accounts.put(accountKey, value);
							// Repainting the header re-checks whether the public account tab may
							// show.
							contentArea.redraw();
						}
					}
				}
			}
		});
		
		//初始化数据
		initData();
	}
	
	/**
	 * A press over a tab other than the selected one is not passed to super.mouseDown; presses
	 * anywhere else, including on the selected tab, go to the base class.
	 */
	public void mouseDown(MouseEvent e){//单击
		Point point = new Point(e.x, e.y);
		boolean bDown = true;
		if(toolBarItems != null) {
			for(ToolBarItem item : toolBarItems){
				Rectangle bounds = item.getBounds2();
				String hoverKey = item.getKey();
				if(bounds != null && bounds.contains(point) && ! hoverKey.equals(selectedKey)){
					bDown = false;
					break;
				}
			}
		}
		if(bDown){
			super.mouseDown(e);
		}
	}
	
	/**
	 * A release over an unselected tab selects it, clears the hover and tells the page; the base
	 * class sees only releases that hit no such tab.
	 */
	public void mouseUp(MouseEvent e){
		Point point = new Point(e.x, e.y);
		boolean bup = true;
		if(toolBarItems != null) {
			for(ToolBarItem item : toolBarItems){
				Rectangle bounds = item.getBounds2();
				String key = item.getKey();
				if(bounds != null && bounds.contains(point) && ! key.equals(selectedKey)){
					bup = false;
					this.hoverKey = "";
					this.selectedKey = key;
					onTabClick(key);
					// Resets the hand cursor, since the newly selected tab no longer counts as
					// hoverable.
					composite.setCursor(null);
					composite.redraw();
				}
			}
		}
		if(bup){
			super.mouseUp(e);
		}
	}
	
	public void mouseExit(MouseEvent e){
		this.hoverKey = "";
		composite.redraw();
		super.mouseExit(e);
	}

	/**
	 * Only unselected tabs get the hover state and hand cursor; a move anywhere else clears the
	 * hover and is handled by the base class.
	 */
	public void mouseMove(MouseEvent e) {
		Point point = new Point(e.x, e.y);
		boolean b = true;
		if(toolBarItems != null) {
			for(ToolBarItem item : toolBarItems){
				Rectangle bounds = item.getBounds2();
				String key = item.getKey();
				if(bounds != null && bounds.contains(point) && ! key.equals(selectedKey)){
					hoverKey = key;
					composite.setCursor(swtResources.getCursor(KS.HAND));
					b = false;
					composite.redraw();
				}
			}
		}
		if(b){
			this.hoverKey = "";
			super.mouseMove(e);
		}
	}
	
	protected void paintFrame(PaintEvent event){
		GC gc = event.gc;
		composite = (Composite)event.widget;
		Rectangle bounds = composite.getClientArea();
		Font oldFont = gc.getFont();
        
		int BUTTON_SPACE = 5;
		
		//画框
		Rectangle caBounds = new Rectangle(bounds.x,bounds.y,bounds.width-BUTTON_SPACE,bounds.height);
		//关闭按钮
		if(closeVisible){
			closeBounds = drawTitleButton(gc,R.main_close,closeState,caBounds);
			caBounds.width=closeBounds.x;
		}
		//最大化或重置按钮
		if(restoreVisible){
			restoreBounds = drawTitleButton(gc,maximized?R.main_restore:R.main_max,restoreState,caBounds);
			caBounds.width = restoreBounds.x;
		}
		//最小化按钮
		if(minVisible){
			minBounds = drawTitleButton(gc,R.main_min,minState,caBounds);
			caBounds.width = minBounds.x;
		}
       
		// The window icon sits at (15,10), and the title text starts 5 pixels after it.
		int x = 15;int y=10;
		//画头部图标
		Image icon = getImage();
		if(icon!=null){
            gc.drawImage(icon,x,y);
            x = x + icon.getBounds().width + 5;
        }
		
		//画程序名称
		String text = getText();
		if(text!=null && !"".equals(text)){
            gc.setFont(swtResources.getFont(FontResources.f10, SWT.NORMAL));
            gc.setForeground(swtResources.getColor(R.color_white));
            gc.drawString(text,x,y,true);
        }
		
		int offSetX = 50;
		int offSetY = 35;
		Image logoImg = swtResources.getImage(R.microImg_logo);
		gc.drawImage(logoImg, 15, offSetY);
		if(toolBarItems != null && toolBarItems.size() > 0) {
			// The tabs start 10 pixels to the right of the logo, e.g. a logo 120 wide gives a
			// first x of 50 + 120 + 10 = 180.
			offSetX += logoImg.getBounds().width + 10;
			
			Rectangle bgBounds = this.selectedBgImage.getBounds();
			//画功能项
			gc.setFont(swtResources.getFont(FontResources.f11, SWT.NORMAL));
			for (ToolBarItem toolBarItem : toolBarItems) {
				if(toolBarItem.getKey().equals(publicAccountKey)) {
					// The public account tab is skipped and takes no space unless the account map
					// value under accountKey is exactly "2".
					if(accounts == null || accountKey == null || ! String.valueOf(2).equals(accounts.getString(accountKey))) {//是否绑定有值
						continue;
					}
				}
				
				// Tabs are bottom-aligned: a header 90 high with a background image 60 high gives
				// a top of 30.
				int y1 = bounds.height - bgBounds.height;
				Image iconImg = toolBarItem.getIcon();
				Rectangle iconBounds = iconImg.getBounds();
				Rectangle tbBounds = new Rectangle(offSetX, y1, bgBounds.width, 0);
				
				if(toolBarItem.getKey().equals(selectedKey)) {
					gc.drawImage(this.selectedBgImage, offSetX, y1);
				} else if(toolBarItem.getKey().equals(hoverKey)) {
					gc.drawImage(this.normalBgImage, offSetX, y1);
				}
				
				int y2 = y1 + 5;
				// Centres the icon in a cell as wide as the background image, e.g. cell width 80
				// and icon width 32 put the icon 24 pixels into the cell.
				int x2 = offSetX + (bgBounds.width - iconBounds.width) / 2;
				gc.drawImage(iconImg, x2, y2);
				
				y2 = y2 + iconBounds.height + 2;
				String tbName = toolBarItem.getText2();
				Point txtPoint = gc.textExtent(tbName);
				tbBounds.height = bgBounds.height;
				// The label sits 2 pixels below the icon and is centred on the icon, not on the
				// cell.
				gc.drawString(tbName, x2 + (iconBounds.width - txtPoint.x) / 2 , y2, true);
				// The next tab starts 20 pixels after this icon's right edge, e.g. offSetX 180
				// with the numbers above gives x2 204 and a next offSetX of 204 + 32 + 20 = 256.
				offSetX = x2 + iconBounds.width + 20;//做下一个循环的x坐标值
				// These bounds become the hit area the mouse handlers test on later events.
				toolBarItem.setBounds(tbBounds);
			}
		}
		
		gc.setFont(oldFont);
	}
	
	/**
	 * 点击工具栏标签调用的方法
	 */
	@Override
	public void onTabClick(String key){
		PrintInfoUtil.print(" 设置显示   key : " + key);
		boolean b;
		if(browser != null && !browser.isDisposed()) {
			// The key is placed inside single quotes in the script call; the result of execute is
			// only logged.
			b = browser.execute("clickWxTab('"+key+"')");
			PrintInfoUtil.print(" b :"+b);
		}
	}
	
	private void configureWindow(){
		String text = Messages.micro_reul;
		setToolTipText(text);
		setText(text);
		Image[] imageArray = new Image[]{swtResources.getImage(R.main_ks16),swtResources.getImage(R.main_ks32)};
		setImages(imageArray);
		setBackground(swtResources.getColor(R.color_white));
		setBackgroundMode(SWT.INHERIT_FORCE);
		initUi(SWT.NONE);
		// Flashes the native window to draw attention once it has been set up.
		Extension.FlashWindow(handle, true);
	}
	
	public void refreshSkin(){
	}
	
	/**
	 * Shows a loading image while the request runs, and makes the page's "RELOADERR" signal call
	 * this method again.
	 */
	public void initData() {
		if(this.toolBarItems == null) {
			this.toolBarItems = new ArrayList<ToolBarItem>();
		} else {
			this.toolBarItems.clear();
		}
		
		final String HTML = "<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\"><tr><td><img src=\"file:///"+
			FileUtil.getAppPath()+"/"+swtResources.getImagePath(R.base_loading)+"\" align=\"center\" style=\"border:0px;\"/></td></tr></table>";
		if(browser != null && !browser.isDisposed()) {
			browser.setText(HTML);
		}
		
		Job job = new Job("initData"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					KsMessage message = (KsMessage)Httptools.requestCore("wx_loadWxTopIcons");
					// Any reply code other than 8 is raised as a ServerException and ends in the
					// reload page.
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					// Stops if the window was closed while the request was running.
					if(isDisposed()){return Status.OK_STATUS;}
					String cfgJson = KSUtil.getString(message.getBean());
					
					//服务端返回空配置时使用默认配置
					if("{}".equals(cfgJson)){
						cfgJson = "{\"bg_icon\":{\"url\":\"images/weixin/top/seled.png\",\"size\":2505},\"bg_selicon\":{\"url\":\"images/weixin/top/m_over.png\",\"size\":2076},\"url\":\"nv2014/wx/cslogin.do\",\"icons\":[{\"icon\":{\"url\":\"images/weixin/top/xxjl.png\",\"size\":3241},\"text\":\"消息记录\",\"key\":\"xiaoxi\"},{\"icon\":{\"url\":\"images/weixin/top/kfgl.png\",\"size\":4023},\"text\":\"客户管理\",\"key\":\"kehu\"},{\"icon\":{\"url\":\"images/weixin/top/shezhi.png\",\"size\":3874},\"text\":\"设置中心\",\"key\":\"shezhi\"},{\"icon\":{\"url\":\"images/weixin/top/gzhshezhi.png\",\"size\":3521},\"text\":\"公众号设置\",\"key\":\"gongzhonghao\"}]}";
					}
					
					final JSONObject config = JSONObject.fromObject(cfgJson);
					
					// Parsing runs on the UI thread because it creates images and updates fields
					// that painting reads.
					Display.getDefault().asyncExec(new Runnable(){
						public void run() {
							try {
								Integer compId = KSMicroCtrl.getInstance().localMemoryService.getCustInfo().getBaseCompId();
								// Arrays are used only under "icons", objects only under bg_icon,
								// bg_selicon and accounts, and any other value only under "url";
								// other keys are ignored.
								for (Iterator iterator = config.keys(); iterator.hasNext();) {//循环 bg_icon  bg_selicon  url  icons  accounts
									String key = KSUtil.getString(iterator.next());
									Object obj = config.get(key);
									if(obj instanceof JSONArray) {
										if("icons".equals(key)) {//各个图标
											JSONArray arr = (JSONArray)obj;//获取图标
											for(int i=0;i<arr.size();i++) {//获取到页面显示的文本及key 并保存在 toolBarItems list里
												JSONObject iconObj = arr.getJSONObject(i);
												Object iObj = iconObj.get("icon");
												ToolBarItem item = new ToolBarItem();
												if(iObj instanceof JSONObject) {
													JSONObject io = (JSONObject)iObj;
													String url = io.getString("url");//地址：如images/weixin/type.png
													Long size = KSUtil.getLong(io.getString("size"));
													item.setIcon(frameUtil.getSizedHeadImage(url,compId,size));
												}
												String tbKey = KSUtil.getString(iconObj.getString("key"));
												item.setText2(KSUtil.getString(iconObj.getString("text")));
												item.setKey(tbKey);
												if(selectedKey == null) {//默认选中第一项
													selectedKey = tbKey;
												}
												toolBarItems.add(item);
											}
										}
									} else if(obj instanceof JSONObject) {
										if("bg_icon".equals(key)) {
											JSONObject io = (JSONObject)obj;
											String url = io.getString("url");
											Long size = KSUtil.getLong(io.getString("size"));
											normalBgImage = frameUtil.getSizedHeadImage(url,compId,size);
										} else if("bg_selicon".equals(key)) {
											JSONObject io = (JSONObject)obj;
											String url = io.getString("url");
											Long size = KSUtil.getLong(io.getString("size"));
											selectedBgImage = frameUtil.getSizedHeadImage(url,compId,size);
										} else if("accounts".equals(key)) {
											accounts = (JSONObject)obj;
											if(accounts != null && accounts.size() > 0) {
												for (Iterator iterator2 = accounts.keySet().iterator(); iterator2.hasNext();) {
													String key2 = KSUtil.getString(iterator2.next());
													// Keeps the first account key only when none is set
													// yet, so a key reported earlier by the page wins.
													if(accountKey == null) {
														accountKey = key2;
														break;
													}
												}
											}
										}
									}else{
										if("url".equals(key)){//消息记录页面
											pageUrl = KSUtil.getString(config.get(key));
										}
									}
								}
								
								if(isDisposed()){return;}
								
								if(composite != null) {
									composite.redraw();
								}
								
								// Clears the loading page before navigating.
								browser.setText("");
								// The full address is the core host, '/', the relative path, the
								// validation string and the selected key, so the page opens on the
								// selected tab.
								pageUrl = Httptools.getCoreHost() + "/" + pageUrl + Httptools.getValidateString() + "&key=" + selectedKey;
								PrintInfoUtil.print(" url: "+pageUrl);
								browser.setUrl(pageUrl);
								
							} catch (Exception ex) {
								PrintInfoUtil.print("微客服管理界面初始化数据 111 ",  ex);
								showReloadPrompt();
								
							}
						}
					});
					
				}catch (Exception ex) {
					PrintInfoUtil.print("微客服管理界面初始化数据",  ex);
					showReloadPrompt();
				}
				return Status.OK_STATUS;
			}
	    };
	    job.schedule();
	}
	
	/**
	 * Triggered by the page's "INITMICRO" and "initPubAcountCfgWxinfo" signals; it fetches the
	 * account details in a background Job and passes account, chatDomain and compId to the page's
	 * showPubAcountCfgIndex script.
	 */
	private void initPublicAccount() {
		if(this.toolBarItems == null) {
			this.toolBarItems = new ArrayList<ToolBarItem>();
		}
		
		Job job = new Job("initMicroThepublic"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					KsMessage message = (KsMessage)Httptools.requestCore("wx_initWxWeb");
					// Any reply code other than 8 is raised as a ServerException and reported
					// through the exception dialog.
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					if(isDisposed()){return Status.OK_STATUS;}
					final Map bean = (Map)message.getBean();
					
					KSMicroShell2015.this.getDisplay().asyncExec(new Runnable(){
						public void run() {
							String account = KSUtil.getString(bean.get("account"));
							String chatDomain = KSUtil.getString(bean.get("chatDomain"));
							String compId = KSUtil.getString(bean.get("compId"));
							browser.execute("showPubAcountCfgIndex('"+account+"','"+chatDomain+"','"+compId+"')");
						}
					});
				}catch (Exception ex) {
					PrintInfoUtil.print("初始化微信公众号数据",  ex);
					KSPromptDialog.showExceptionDefault(KSMicroShell2015.this, ex);
				}
				return Status.OK_STATUS;
			}
	    };
	    job.schedule();
	}
	
	private void showReloadPrompt() {
        showErrorPage("RELOADERR");
    }
	
	/**
	 * Shows a clickable message whose onclick sets document.title to the given value, which the
	 * title listener then acts on.
	 */
	private void showErrorPage(final String title) {
		Display.getDefault().asyncExec(new Runnable(){
			public void run() {
				final String HTML = "<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\"><tr><td>"
						+ "<span style=\"font-size:13px;color:#4BB4E7;cursor:pointer;text-decoration:underline;\" onclick=\"document.title='"
						+ title + "';\">" + Messages.err_base_reloadpage
						+ "</span></td></tr></table>";
				if (browser != null && !browser.isDisposed()) {
					browser.setText(HTML);
				}
			}
		});
	}
	
	public boolean saveOrUpate(){
		// Always reports false.
		return false;
	}
	
	/**
	 * Cuts three pixels from each corner of the window region (two on the edge row and one on the
	 * next) so the borderless window has slightly rounded corners.
	 */
	protected void updateRegion(){		
		Region outerRegion = new Region(getDisplay());
		int width = getBounds().width;
		int height = getBounds().height;
		outerRegion.add(0, 0, width, height);
		
		outerRegion.subtract(0, 0, 2, 1);
		outerRegion.subtract(0, 1, 1, 1);
		
		outerRegion.subtract(width-1, height-2, 1, 2);
		outerRegion.subtract(width-2, height-1, 1, 1);
		
		outerRegion.subtract(0, height-2, 1, 2);
		outerRegion.subtract(1, height-1, 1, 1);
		
		outerRegion.subtract(width-2, 0, 2, 1);
		outerRegion.subtract(width-1, 1, 1, 1);
		
		
		
		setRegion(outerRegion);
		outerRegion.dispose();
		outerRegion = null;
	}
	
	/**
	 * Reuses the static instance until it is disposed, so repeated calls bring back the same
	 * window.
	 */
	public static void showMicroShell(final Display display){
		if(instance == null || instance.isDisposed()){
			instance = new KSMicroShell2015(display, SWT.NONE);
			instance.configureWindow();
		}
		
		// The window is made topmost while it is sized, centred, maximized and opened, then
		// dropped back to normal order, which brings it to the front without keeping it above
		// other windows.
		OS.SetWindowPos(instance.handle, OS.HWND_TOPMOST, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, 0);
		instance.setSize(1000, 700);
		instance.setMinimized(false);
		//居中显示
		frameUtil.centerShell(instance);
		
		instance.toggleMaximize();
		instance.open();
		
		OS.SetWindowPos(instance.handle, OS.HWND_NOTOPMOST, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, 0);
	}
	
	/**
	 * The text and bounds accessors are named getText2 and getBounds2 and are used only in this
	 * class.
	 */
	private class ToolBarItem {// 工具栏标签的属性：图标、页面显示的文字、key、坐标尺寸
		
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
		public Rectangle getBounds2() {
			return bounds;
		}
		public void setBounds(Rectangle bounds) {
			this.bounds = bounds;
		}
	}
	
}
