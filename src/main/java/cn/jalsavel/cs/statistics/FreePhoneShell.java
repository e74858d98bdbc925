/*
 * Hosts an embedded browser that shows pages served under a core-service base URL, and turns
 * page-side signals into client actions. Pages signal by setting document.title to a string that
 * starts with "§". Two title listeners read that title and act on it. Server lookups and URL
 * fetches run in Eclipse Jobs, and results are handed back to the page on the UI thread through
 * asyncExec and browser.execute. The shell must be built in order: buildContent creates the
 * browser, baseUrl and linkLabel before onTabClick and bindListeners use them.
 */
package cn.jalsavel.cs.statistics;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.maintool.VisitorCardCtrl;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSStringUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.internal.extension.Extension;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * @功能：访客信息
 * 
 */
public class FreePhoneShell  extends RibbonShell {

	
	/**
	 * Created in buildContent; the title listeners, the job runnables, setCardName and onTabClick
	 * all use it, so none of them may run before buildContent.
	 */
	private Browser browser;
	private String pagePath;
	/**
	 * Ends with "&url=", so a page path concatenated onto it becomes the value of the url
	 * parameter.
	 */
	private String baseUrl;
	private Label linkLabel;
	
	/**
	 * SWT.NO_TRIM is ORed into the caller's style, so the shell is always created without the
	 * native title bar and border.
	 */
	public FreePhoneShell(Display display,int style) {
		super(display,style|SWT.NO_TRIM);
	}
	
	@Override
	public void buildContent(Shell composite) {
		// Must be set before onTabClick below, which prefixes every page path with it.
		baseUrl = Httptools.getCoreUrlValidate("freephone_querydata")+"&url=";
		browser= new Browser(composite, SWT.NONE);
		GridData gData_4 = new GridData(GridData.FILL_BOTH);
		browser.setLayoutData(gData_4);
		
		// An empty Menu replaces the browser's default right-click menu.
		Menu menu = new Menu(browser);
		browser.setMenu(menu);
		// Every title change reaches this listener first and then the one added in bindListeners,
		// in registration order.
		browser.addTitleListener(new TitleListener() {
			public void changed(TitleEvent event) {
				try {
					//标题栏传递参数
					String title=StringUtils.trimToNull(event.title);
					// trimToNull already turns blank titles into null, so resetting the title to
					// '' after handling never dispatches again.
					if(title!=null && !"".equals(title)){
						if(title.startsWith("§")){
							
							
							// Branches are tested in this order, so a title containing
							// showvisitors or siteId= stops at this empty branch, and this
							// listener acts only on goshop and export.
							if(title.contains("showvisitors") || title.contains("siteId=")){
								// Visitor lists and card titles are handled by the title listener added in bindListeners.
							}else if(title.contains("showvisitors")){
								String visitors = (String) browser.evaluate("return get_visitors()");// 标题传值、
								PrintInfoUtil.print(" visitors: "+visitors);
								
								if(KSUtil.isNotEmpty(visitors)){
									Job job = new Job("FREEPHONE_QUERYCARDS") {
										@Override
										protected IStatus run(IProgressMonitor monitor) {
											try {
												Map<String,Object> params = new HashMap<String,Object>();
												params.put("ids",visitors);
												KsMessage msg = (KsMessage) Httptools.requestCore("freephone_querycards", params);
												if(msg.getCode()!=8){
													throw new ServerException(msg.getCode());
												}
												final JSONObject object = JSONObject.fromObject(msg.getBean());
												PrintInfoUtil.print("  : "+object.toString());
												Display.getDefault().asyncExec(new Runnable() {
									    			public void run(){
									    				//执行js脚本函数
									    				boolean b = browser.execute("set_cardname("+object.toString()+")");
									    				PrintInfoUtil.print("  b: "+b);
									    			}
									    		});
											} catch (Exception e1) {
												PrintInfoUtil.print(e1);
												getDisplay().asyncExec(new Runnable(){
													public void run(){
														KSPromptDialog.showException(getShell(),e1);
													}
												});
											}
											return Status.OK_STATUS;
										}
									};
									job.schedule();
								}
							} else if(title.contains("goshop")){
								// Opens the business link for the AF_FC_MIN increment service,
								// with the browser passed as the parent.
								MainCtrl.getInstance().openBusinessLink(browser,IncrementServices.AF_FC_MIN.name());
							}else if(title.contains("export")){
								
								// Fetching the validated export URL may do network work, so it
								// runs in a Job rather than on the UI thread.
								Job job = new Job("export") {
									@Override
									protected IStatus run(IProgressMonitor monitor) {
										try {
											final String coreUrlValidate = Httptools.getCoreUrlValidate("freephone_querycards_json");
											//异步刷新主线程
											Display.getDefault().asyncExec(new Runnable() {
												public void run(){
													// escapeJavaScript escapes quotes and backslashes so
													// the URL cannot end the single-quoted JS literal
													// early.
													boolean b = browser.execute("export('"+StringEscapeUtils.escapeJavaScript(coreUrlValidate)+"')");
													PrintInfoUtil.print(" export b: "+b);
												}
											});
										} catch (Exception e1) {
											PrintInfoUtil.print(e1);
											// Dialogs must be opened on the display thread. The
											// job still returns OK_STATUS, so the failure appears
											// only in this dialog and the log.
											getDisplay().asyncExec(new Runnable(){
												public void run(){
													KSPromptDialog.showException(getShell(),e1);
												}
											});
										}
										return Status.OK_STATUS;
									}
								};
								job.schedule();
							}else if(title.contains("siteId=")){
								
								// 标题格式：...recId=...visitorId=...siteId=...
								String data[] = title.split("siteId=");
								Long recId = null;
								String visitorId = null;
								Integer siteId =null;
								if(data.length >1){
									siteId = KSUtil.getInteger(data[1]);
									String data3[] = data[0].split("visitorId=");
									if(data3.length >1){
										visitorId =  data3[1];
										String data2[] = data3[0].split("recId=");
										if(data2.length >1){
											recId = Long.valueOf(data2[1]);
										}
									}
								}
								if(recId !=null && KSUtil.isNotEmpty(visitorId) && siteId !=null){
									final VisitorCardCtrl visitorCardCtrl = MainCtrl.getInstance().getVisitorCardCtrl();
									final OcVisitorCardForm cardForm = new OcVisitorCardForm();
									cardForm.setVisitorId(visitorId);
									cardForm.setSiteId(siteId);
									cardForm.setRecId(recId);
									Map<String,Object> params = new HashMap<String,Object>();
									params.put("visitorId", visitorId);
									String key = "oc_viscard_detail";
									visitorCardCtrl.requestCardData(key, params, new KsCommCommand() {
										public void doException(Throwable e) {
											PrintInfoUtil.print(" 对话列表右键 - 设置名片",e);
										}
										public void doCallback(Object obj) {
											OcVisitorCardForm cardFormTmp = (OcVisitorCardForm)obj;
											if(cardFormTmp==null || KSUtil.isEmpty(cardFormTmp.getLinkman()) ){
												cardFormTmp = cardForm;
											}
											//判断是否有权限操作当前名片
											Integer customerId = cardFormTmp.getCustomerId();
											if(!visitorCardCtrl.checkCardPermission(cardFormTmp,customerId)){
												KSPromptDialog.showError(getShell(), Messages.card_manageprivile);
												return;
											}
											visitorCardCtrl.openModifyDialog(getShell(),cardFormTmp,cardFormTmp.getLinkman());
										}
									});
								}else{
									KSPromptDialog.showError(getShell(), Messages.getErrString("1242"));
								}
							}else if(title.contains("RECORDID=")){
								String data[] = title.split("RECORDID=");
								String recordId = null;
								if(data.length >1){
									recordId = data[1];
								}
							}
							//重置标题
							browser.execute("document.title='';");
							
						}
					}
				} catch (Throwable e) {
					// Any Throwable is wrapped in ClientException code 9600 and only logged, so a
					// bad title never escapes into the SWT event loop.
					PrintInfoUtil.print(" 访客信息--（新）", new ClientException(9600,e));
				}
			}
		});
		
		// An 18-pixel strip across the bottom. INHERIT_FORCE lets its children draw over the shell
		// background image set in showWindow.
		Composite statusBar = new Composite(composite,SWT.NONE);
		GridData gData = new GridData(GridData.FILL_HORIZONTAL);
		gData.heightHint = 18;
		statusBar.setLayoutData(gData);
		statusBar.setLayout(frameUtil.createLayout(1));
		statusBar.setBackgroundMode(SWT.INHERIT_FORCE);
		
		linkLabel = projectGuiUtil.createLabelLink(statusBar,KSStringUtil.getCurrentYear(Messages.semrcrmtrad));
		linkLabel.setForeground(swtResources.getColor(R.color_white));
		gData = new GridData(GridData.CENTER, GridData.END, true, true);
		linkLabel.setLayoutData(gData);
		
		// Loads the callerid page as the default view; this works only because browser and baseUrl
		// already exist at this point.
		onTabClick("callerid");
		// Called last because the click listener it adds needs linkLabel to be non-null.
		bindListeners();
	}
	
	/**
	 * Adds the second title listener, which handles showvisitors and siteId= titles, and the
	 * status-bar link click.
	 */
	private void bindListeners(){
		//标题栏传递参数
		browser.addTitleListener(new TitleListener() {
			public void changed(TitleEvent event) {
				try {
					String title=StringUtils.trimToNull(event.title);
					if(title!=null && !"".equals(title)){
						if(title.startsWith("§")){
							
							if(title.contains("showvisitors")){
								// Runs the page's get_visitors() synchronously on the UI thread
								// while the event is handled; the result is the id list sent to
								// the server.
								String visitors = (String) browser.evaluate("return get_visitors()");// 标题传值、
								PrintInfoUtil.print(" visitors: "+visitors);
								// A null or empty id list sends no request.
								if(visitors==null || "".equals(visitors)){
									
								}else{
									Job job = new Job("FREEPHONE_QUERYCARDS") {
										@Override
										protected IStatus run(IProgressMonitor monitor) {
											try {
												Map<String,Object> params = new HashMap<String,Object>();
												params.put("ids",visitors);
												// Runs off the UI thread. Code 8 counts as success;
												// any other code is thrown as a ServerException
												// carrying that code, which the catch below shows in
												// a dialog.
												KsMessage msg = (KsMessage) Httptools.requestCore("freephone_querycards", params);
												if(msg.getCode()!=8){
													throw new ServerException(msg.getCode());
												}
												// The bean's JSON text is pasted directly into the
												// script, so the page's set_cardname receives it as
												// an object literal.
												final JSONObject object = JSONObject.fromObject(msg.getBean());
												PrintInfoUtil.print("  : "+object.toString());
												// The browser can only be touched on the display
												// thread, hence asyncExec from inside the job.
												Display.getDefault().asyncExec(new Runnable() {
									    			public void run(){
									    				//执行js脚本函数
									    				boolean b = browser.execute("set_cardname("+object.toString()+")");
									    				PrintInfoUtil.print("  b: "+b);
									    			}
									    		});
											} catch (Exception e1) {
												PrintInfoUtil.print(e1);
												getDisplay().asyncExec(new Runnable(){
													public void run(){
														KSPromptDialog.showException(getShell(),e1);
													}
												});
											}
											return Status.OK_STATUS;
										}
									};
									job.schedule();
								}
								
							}else if(title.contains("siteId=")){
								
								// 标题格式：...recId=...visitorId=...siteId=...
								String data[] = title.split("siteId=");
								// The title is split from the right. Example:
								// "§recId=12visitorId=v9siteId=3" splits on siteId= to give siteId
								// 3, then on visitorId= to give "v9", then on recId= to give 12. A
								// non-numeric recId makes Long.valueOf throw, and the outer catch
								// logs it.
								Long recId = null;
								String visitorId = null;
								Integer siteId =null;
								if(data.length >1){
									siteId = KSUtil.getInteger(data[1]);
									String data3[] = data[0].split("visitorId=");
									if(data3.length >1){
										visitorId =  data3[1];
										String data2[] = data3[0].split("recId=");
										if(data2.length >1){
											recId = Long.valueOf(data2[1]);
										}
									}
								}
								// All three values are required; otherwise error 1242 is shown and
								// no request is made.
								if(recId !=null && KSUtil.isNotEmpty(visitorId) && siteId !=null){
									final VisitorCardCtrl visitorCardCtrl = MainCtrl.getInstance().getVisitorCardCtrl();
									// A fallback form built only from the parsed ids, used when
									// the server returns no card or one without a linkman.
									final OcVisitorCardForm cardForm = new OcVisitorCardForm();
									cardForm.setVisitorId(visitorId);
									cardForm.setSiteId(siteId);
									cardForm.setRecId(recId);
									Map<String,Object> params = new HashMap<String,Object>();
									params.put("visitorId", visitorId);
									String key = "oc_viscard_detail";
									// With KS.isNewLongurl set, the request uses the
									// operate_viscard_detail key and adds channelType=online.
									if(KS.isNewLongurl){
										params.put("channelType","online");
										key = "operate_viscard_detail";
									}
									visitorCardCtrl.requestCardData(key, params, new KsCommCommand() {
										public void doException(Throwable e) {
											// Request failures are only logged; the user sees no
											// dialog.
											PrintInfoUtil.print(" 对话列表右键 - 设置名片",e);
										}
										public void doCallback(Object obj) {
							        			OcVisitorCardForm cardFormTmp = (OcVisitorCardForm)obj;
							        			if(cardFormTmp==null || KSUtil.isEmpty(cardFormTmp.getLinkman()) ){
							        				cardFormTmp = cardForm;
							        			}
												//判断是否有权限操作当前名片
						    					Integer customerId = cardFormTmp.getCustomerId();
						    					if(!visitorCardCtrl.checkCardPermission(cardFormTmp,customerId)){
						    						KSPromptDialog.showError(getShell(), Messages.card_manageprivile);
						    						return;
						    					}
						    					// Opens the card edit dialog, with the linkman
						    					// passed as its name argument.
						    					visitorCardCtrl.openModifyDialog(getShell(),cardFormTmp,cardFormTmp.getLinkman());
										}
									});
								}else{
									KSPromptDialog.showError(getShell(), Messages.getErrString("1242"));
								}
								
							}else if(title.contains("RECORDID=")){
								String data[] = title.split("RECORDID=");
								String recordId = null;
								if(data.length >1){
									recordId = data[1];
								}
							}
							//重置标题
							browser.execute("document.title='';");
							
						}
					}
				} catch (Throwable e) {
					PrintInfoUtil.print(" 访客信息--（新）", new ClientException(9600,e));
				}
			}
		});
	
		// The listener checks that the event came from linkLabel before opening the fixed site
		// with SWTUtil.programLaunchByIE.
		MouseClickListener clickListener = new MouseClickListener(){
			public void mouseClick(MouseEvent e) {
				if(e.widget.equals(linkLabel)){
					SWTUtil.programLaunchByIE("http://www.vendor.example");
				}
			}
		};
		linkLabel.addMouseListener(clickListener);
		
	}
	
	/**
	 * 显示窗口
	 */
	public void showWindow(){
		// The window text is the free_ruel message plus a fixed suffix. The 16- and 32-pixel icons
		// are registered for the different system icon sizes.
		String title = Messages.free_ruel;
		setText(title+" "+"1.0.1.28"); // 窗口标题
		setImages(new Image[]{ swtResources.getImage(R.main_ks16), swtResources.getImage(R.main_ks32)});
		setBackgroundImage(swtResources.getImage(R.freeCall_bg));
		setBackgroundMode(SWT.INHERIT_FORCE);
		
		// initDefault runs before centerShell, and FlashWindow then flashes the native window
		// handle to draw attention.
		initDefault();
		frameUtil.centerShell(this);
		Extension.FlashWindow(handle,true);
	}
	
	/**
	 * Builds a one-entry object literal mapping visitor id to linkman, with both escaped for
	 * single quotes. Example: id v9 and name O'Neil give set_cardname({'v9':'O\'Neil'}). A null
	 * form does nothing. Call only on the UI thread.
	 */
	public void setCardName(OcVisitorCardForm cardForm) {
		if(cardForm==null)return;
		String visitorId = StringEscapeUtils.escapeJavaScript(cardForm.getVisitorId());
		String name  = StringEscapeUtils.escapeJavaScript(cardForm.getLinkman());
		String ss = "{'"+visitorId+"':'"+name+"'}";
				boolean b = browser.execute("set_cardname("+ss+")");
		PrintInfoUtil.print("  b: "+b);
	}
	
	/**
	 * Maps a tab tag to a page under baseUrl. For example, "record" loads baseUrl +
	 * "onlinecs/freecall/all_records_sounds.htm" into the browser.
	 */
	@Override
	public void onTabClick(String tag){
		if("callerid".equals(tag)) {//来电记录
			pagePath = "onlinecs/freecall/all_records.htm";
		}else if("number".equals(tag)) {//电话
			pagePath = "onlinecs/freecall/tels.htm";
		}else if("drain".equals(tag)) {
			pagePath = "onlinecs/freecall/bobbles.htm";
		} else if("record".equals(tag)) {//录音
			pagePath = "onlinecs/freecall/all_records_sounds.htm";
		} else if("call".equals(tag)) {//来电
			pagePath = "onlinecs/freecall/call_msg_settings.htm";
		}else if("fund".equals(tag)) {//资金
			pagePath = "onlinecs/freecall/money.htm";
		}
		pagePath = baseUrl + pagePath;
		if(pagePath!=null){
			browser.setUrl(pagePath);
		}
	}
	
	
	/**
	 * Intentionally empty: the pages load their own data through the browser.
	 */
	@Override
	public void initData() {
	}
	
	/**
	 * Always returns false; this shell saves nothing itself.
	 */
	@Override
	public boolean saveOrUpate() {
		return false;
	}
	
	/**
	 * No-op; no skin refresh is applied to this shell.
	 */
	@Override
	public void refreshSkin() {
	}
}
