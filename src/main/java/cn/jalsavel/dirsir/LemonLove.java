/*
 * Shows a paged list of goods cards for a chosen account inside an embedded browser, and lets the
 * operator open a card's goods page or send its link into the current chat editor. onRefresh
 * builds the widgets, wires the listeners and fills the account combo from the memory service's
 * status text. refresh shows a loading image and schedules loadGoodsCards, which requests
 * goodscard_list with the page, the company and the account key. renderGoodsCards writes the HTML
 * and keeps the card list. The page answers by setting document.title with a prefix, which the
 * title listener routes to sendGoods2 or openGoodsUrl; both look the id up in the kept list.
 */
package cn.jalsavel.dirsir;

import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.KSMessage;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

public class LemonLove extends KSPanel {

	private DirsirShortcutCtrl shortcutCtrl;

	private BaseVisitorInfoForm visitorInfoForm;

	private Browser browser;

	private CLabel refreshLabel;//刷新
	private Label previousPageLabel;
	private Label nextPageLabel;

	private Combo accountCombo;

	private Composite pagerComposite;
	/**
	 * Number of accounts read by loadAccounts; the account row stays visible only when this is
	 * above one, both at load time and after each card load.
	 */
	int accountCount = 0;

	// 分页设置
	private int pageNo = 1;
	/**
	 * Cards requested per page, dropped to 5 in onRefresh when KS.isconoleShow is set;
	 * updatePageButtons divides totals by it.
	 */
	private int pageSize = 50;

	/**
	 * Built once by getRefreshTask, so refresh can cancel and reschedule the very same Runnable
	 * instance.
	 */
	private Runnable refreshTask;

	/**
	 * Cards of the last rendered page, null until the first render; findGoods searches only this
	 * list, so ids resolve against the current page alone.
	 */
	private JSONArray goodsCardList;

	// 总页数
	private int pageCount = 0;

	public LemonLove(Composite parent, int style, DirsirShortcutCtrl shortcutCtrl) {
		super(parent, style);
		this.shortcutCtrl = shortcutCtrl;
	}

	@Override
	public void onRefresh() {
		// Builds three rows top to bottom: the account picker, the browser filling the rest, and a
		// toolbar with refresh, a stretching spacer, then previous and next.
		setLayout(frameUtil.createGridLayout(1));
		setBackground(swtResources.getColor(R.color_white));
		setBackgroundMode(262144);

		pagerComposite = new Composite(this, SWT.NONE);
		GridData gd_pagerComp = new GridData(GridData.FILL_HORIZONTAL);
		pagerComposite.setLayoutData(gd_pagerComp);
		GridLayout gl_pagerComp = frameUtil.createGridLayout(3);
		gl_pagerComp.horizontalSpacing = 5;
		gl_pagerComp.marginLeft = 10;
		gl_pagerComp.marginTop = 5;
		gl_pagerComp.marginRight = 15;
		pagerComposite.setLayout(gl_pagerComp);

		projectGuiUtil.createRightLabel(pagerComposite, "选择账号：");
		accountCombo = projectGuiUtil.createCombo(pagerComposite, SWT.READ_ONLY);
		accountCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		browser = new Browser(this, SWT.NONE);
		GridData toCreateGd = new GridData(GridData.FILL_BOTH);
		toCreateGd.verticalIndent = 5;
		browser.setLayoutData(toCreateGd);
		// The page is loaded from the application's plugins folder; this class calls
		// clearMessageHistory and appendHtml on it, and its markup calls sendGoods and
		// sendGoodsUrl.
		final String url = "file://" + FileUtil.getAppPath() + "/plugins/lemonLove.html";
		browser.setUrl(url);
		SWTUtil.appendContextMenuJs(browser);

		Composite toolbar = new Composite(this, SWT.NONE);
		toolbar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout glToolbar = new GridLayout(4, false);
		glToolbar.marginLeft = 5;
		glToolbar.marginRight = 10;
		toolbar.setLayout(glToolbar);

		refreshLabel = projectGuiUtil.createCLabelLink(toolbar, SWT.NONE, "刷新", R.shImg_lemonRefresh);

		projectGuiUtil.createLabel(toolbar).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		previousPageLabel = projectGuiUtil.createLabelLink(toolbar, Messages.base_previouspage);
		previousPageLabel.setEnabled(true);
		nextPageLabel = projectGuiUtil.createLabelLink(toolbar, Messages.base_nextpage);

		// The page size is settled before loadAccounts runs; selecting the first account there is
		// programmatic and fires no SelectionEvent, so no load starts yet.
		addListeners();
		if(KS.isconoleShow) {
			this.pageSize = 5;
		}

		loadAccounts();
	}

	private void loadAccounts() {
		// The status text is read as a JSON array of objects with name and thirdLemonKey; empty
		// text leaves the combo empty.
		String acount = shortcutCtrl.memoryService.getStatusText();
		if(!KSUtil.isNotEmpty(acount)) {
			return;
		}

		JSONArray jsonArray = JSONArray.fromObject(acount);
		accountCount =jsonArray.size();
		for(int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);

			accountCombo.add(jsonObject.getString("name"));
			// Each key is stored as combo data under its index as a string, e.g. the second
			// account under "1", which loadGoodsCards reads back through the selection index.
			accountCombo.setData(String.valueOf(i), jsonObject.get("thirdLemonKey"));
		}

		accountCombo.select(0);
		// With zero or one account the picker row is hidden and the parent is laid out again.
		if(accountCount < 2) {
			pagerComposite.setVisible(false);
			pagerComposite.getParent().layout();
		}
	}

	private void ignoreTitle(String str) {
	}

	private void addListeners() {

		// 发送柠檬爱美
		browser.addTitleListener(new TitleListener() {
			@Override
			public void changed(TitleEvent event) {
				String title = event.title;
				// The page signals by setting its title to a prefix plus a goods id; resetting the
				// title to empty means a repeat of the same id is again a title change.
				if(title != null && title.startsWith("SENDGOODS=§")) {
					if(browser != null && !browser.isDisposed()) {
						browser.execute("document.title=''");
					}
					String data = title.substring("SENDGOODS=§".length());
					sendGoods2(data);
				} 
				else if(title != null && title.startsWith("SENDGOODSURL=§")) {// 打开商品地址
					if(browser != null && !browser.isDisposed()) {
						browser.execute("document.title=''");
					}
					String data = title.substring("SENDGOODSURL=§".length());
					openGoodsUrl(data);
				}
			}
		});

		// One listener serves all three toolbar labels, tells them apart by the event widget, and
		// reloads with the last stored visitor form.
		MouseClickListener clickListener = new MouseClickListener(){

			@Override
			public void mouseClick(MouseEvent arg0) {
				Widget widget = arg0.widget;
				if(widget.equals(refreshLabel)){
					refresh(visitorInfoForm);
				}else if(widget.equals(previousPageLabel)){
					// Previous stops at page 1.
					pageNo--;
					if(pageNo <  1) {
						pageNo = 1;
					}
					refresh(visitorInfoForm);
				}else if(widget.equals(nextPageLabel)){
					// Next stops at pageCount, which updatePageButtons sets to at least 1 once a
					// load has run.
					pageNo++;
					if(pageNo >= pageCount){
						pageNo = pageCount;
					}
					refresh(visitorInfoForm);
				}
			}
		};
		refreshLabel.addMouseListener(clickListener);
		previousPageLabel.addMouseListener(clickListener);
		nextPageLabel.addMouseListener(clickListener);

		// Switching account reloads with the current page number and the stored form.
		accountCombo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				if (event.widget instanceof Combo){
					refresh(visitorInfoForm);
				}
			}

		});

	}

	private void openGoodsUrl(String data) {
		// 查询商品
		JSONObject goods = findGoods(data);
		// An unknown id or a failed search returns null and nothing is launched; otherwise the
		// card's goodsUrl goes to SWTUtil.programLaunchByIE.
		if(goods == null) {
			return;
		}
		String goodsUrl = KSUtil.getString(goods.get("goodsUrl"));
		SWTUtil.programLaunchByIE(goodsUrl);
	}

	private void sendGoods2(String data) {
		if(KSUtil.isEmpty(data)) {
			return;
		}
		try {
			JSONObject goods = findGoods(data);

			// The card's goodsUrl is placed in the message editor, and how it is sent depends on
			// the message class the shell reports, with KSMessage assumed when it reports none.
			MessageCtrl messagesl = MainCtrl.getInstance().getMessageCtrl();
			String url = KSUtil.getString(goods.get("goodsUrl"));

			KSVerShell shell = (KSVerShell) getShell();
			Class forClass = shell.getMessagesl();
			if(forClass == null) {
				forClass = KSMessage.class;
			}
			// KSMessage and DirSirMessage send with sendMessage2; KSMicroMessage sends with the
			// micro message's visitor form and sends nothing when the shell has no micro message.
			if(KSMessage.class.equals(forClass) || DirSirMessage.class.equals(forClass)) {
				messagesl.setEditorContent(url);
				messagesl.sendMessage2();
			}else if(KSMicroMessage.class.equals(forClass)) {
				messagesl.setEditorContent(url);

				if (shell != null) {
					KSMicroMessage microMessage = shell.getMicroMessage();
					if(microMessage != null){
						messagesl.sendMessage(microMessage.getVisitorForm());
					}
				}
			}
		} catch (Exception e) {
			// Any exception during the lookup or the send is logged and nothing else happens.
			PrintInfoUtil.print("发送 柠檬爱美",e);
		}


	}

	private JSONObject findGoods(String data) {
		// 查询商品
		if(KSUtil.isEmpty(data)) {
			return null;
		}
		try {
			// Linear scan by goodsId string equality; the first match wins, and an exception, such
			// as the list not being loaded yet, is logged and ends in null.
			for(int k = 0; k < goodsCardList.size(); k++) {
				JSONObject goods = goodsCardList.getJSONObject(k);
				String mode_goodsId = goods.getString("goodsId");
				if(data.equals(mode_goodsId)) {
					return goods;
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("查询商品",e);
		}

		return null;
	}

	public void refresh(BaseVisitorInfoForm visitorInfoForm) {
		this.visitorInfoForm = visitorInfoForm;
		// Cancels any pending run of the shared task, then schedules it again 330 ms later, so a
		// burst of clicks or selections leads to a single load after the last one.
		this.getDisplay().timerExec(-1, getRefreshTask());

		// Clears the page and shows a centred loading image at once, before the delayed load
		// starts.
		browser.execute("clearMessageHistory()");

		//显示预载图片
		String appPath = FileUtil.getAppPath();
		appPath = appPath.replace("\\", "/");
		String loadingImg = swtResources.getImagePath(R.base_loading);
		String _html = "<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\"><tr><td><img src=\"file:///" + appPath + "/" + loadingImg + "\" align=\"center\" style=\"border:0px;\"/></td></tr></table>";
		appendBrowserHtml(browser, _html);

		this.getDisplay().timerExec(330, getRefreshTask());
	}

	private Runnable getRefreshTask() {
		if(refreshTask==null){
			refreshTask = new Runnable(){
				@Override
				public void run() {
					loadGoodsCards(visitorInfoForm);
				}
			};
		}
		return refreshTask;
	}

	@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
	public void loadGoodsCards(BaseVisitorInfoForm visitorInfoForm) {
		// updatePageButtons(1, 0) gives pageCount 1, which disables both previous and next until a
		// response arrives.
		browser.execute("clearMessageHistory()");

		// 更新页码按钮
		updatePageButtons(1, 0);

		// Without a visitor form nothing is requested: the no-record notice is shown and the
		// account row hidden.
		if(visitorInfoForm==null) {
			//显示无记录
			String  noRecordHtml = HtmlUtil.getNoDirsirHtml(Messages.history_norecord);
			appendBrowserHtml(browser, noRecordHtml);
			pagerComposite.setVisible(false);
			pagerComposite.getParent().layout();
			return;
		}
		if(accountCount > 1) {
			pagerComposite.setVisible(true);
			pagerComposite.getParent().layout();
		}
		//显示预载图片
		String appPath = FileUtil.getAppPath();
		appPath = appPath.replace("\\", "/");
		String loadingImg = swtResources.getImagePath(R.base_loading);
		String _html = "<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\"><tr><td><img src=\"file:///" + appPath + "/" + loadingImg + "\" align=\"center\" style=\"border:0px;\"/></td></tr></table>";
		appendBrowserHtml(browser, _html);

		// 查询商品数据 thirdLemonKey 
		String appKey =  (String) accountCombo.getData(String.valueOf(accountCombo.getSelectionIndex()));

		// Parameters are the field pageNo, the current customer's company id, pageSize and the
		// account key; the key is looked up with the selection index, so index -1 asks for "-1",
		// which loadAccounts never stores.
		Map map = new HashMap();
		map.put("pageNo",pageNo);
		map.put("compId", shortcutCtrl.getCurrentCustomer().getBaseCompId());
		map.put("pageSize",pageSize);

		map.put("appKey", appKey);

		// The reply goes to renderGoodsCards; on failure only clearMessageHistory runs.
		shortcutCtrl.requestServiceDataJson("goodscard_list",map,browser,new KsCommCommandImpl(this){
			@Override
			public void onResult(Object obj) {
				renderGoodsCards(obj);
			}

			@Override
			public void doException(Throwable caught) {
				browser.execute("clearMessageHistory()");
			}
		});
	}

	private void renderGoodsCards(Object result) {
		browser.execute("clearMessageHistory()");
		String recordString = KSUtil.getString(result);
		// An empty reply or an empty JSON array shows the no-record notice without parsing.
		if(!"".equals(recordString)&&!"[]".equals(recordString)) {

			JSONObject jsonObject = JSONObject.fromObject(result);
			int total = NumberUtils.object2int(jsonObject.get("total"));

			// This local pageNo from the response hides the field and only drives the buttons; the
			// field keeps the page that was requested.
			int pageNo = NumberUtils.object2int(jsonObject.get("pageNo"));
			// 更新页码按钮
			updatePageButtons(pageNo, total);

			// Kept so that later title signals from this page can be resolved by findGoods.
			goodsCardList = jsonObject.getJSONArray("goodsCardList");

			if (goodsCardList!=null && goodsCardList.size() >= 1) {
				StringBuffer buffer = new StringBuffer();

				for (int i = 0; i < goodsCardList.size(); i++) {
					JSONObject modeJson = (JSONObject) goodsCardList.get(i);

					String goodsId = modeJson.getString("goodsId");
					// Escaping is JS, then HTML, then JS. The id sits in a JS string inside an
					// onclick attribute, and the whole markup is later placed inside
					// appendHtml('...'). For example, a'b becomes a\'b, then a\&#39;b, then
					// a\\&#39;b.
					String goodsIdArg = escapeJs(escapeHtml(escapeJs(goodsId)));
					String goodsCover = modeJson.getString("goodsCover");
					String pic = "";
					if(KSUtil.isEmpty(goodsCover)) {
						pic = "images/noChanpin.jpg";
					}else {
						// Covers get @!scale200 appended; a missing cover falls back to
						// images/noChanpin.jpg, relative to the page.
						pic = (goodsCover + "@!scale200");
					}
					pic = escapeJs(escapeHtml(pic));

					buffer.append("<div class=\"bot\" style=\"overflow: hidden;\" ;=\"\">  ");
					// The backslash-quote pairs around the id turn into plain single quotes once
					// appendHtml('...') is parsed, so the handler reads sendGoodsUrl('id').
					buffer.append("<div class=\"bot-left\"><img  style=\"cursor: pointer;\" onclick=\"sendGoodsUrl(\\\'" + goodsIdArg + "\\\'); \"   src=\"").append(pic).append("\"> </div> ");

					buffer.append("<div class=\"bot-right\"><h3 style=\"cursor: pointer;\"  onclick=\"sendGoodsUrl(\\\'" + goodsIdArg + "\\\'); \" >").append(escapeJs(escapeHtml(KSUtil.getString( modeJson.getString("goodsName"))))).append("</h3> ");

					String price = modeJson.getString("goodsPrice");
		
					DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0

					// The price is divided by 100 and kept to two decimals, e.g. 1999 becomes
					// ¥19.99 and 5 becomes ¥0.05.
					String priceNew = "¥"+ df.format(NumberUtils.object2double(price) / 100);

					// A missing goodsPrice shows the no-quotation message instead of the formatted
					// value.
					if(price == null) {
						priceNew = Messages.dirsir_Noquotation;
					}

					buffer.append("<p><span style=\"color: rgb(234, 28, 28); font-weight: 600;\">").append(priceNew).append("</span> <a onclick=\"sendGoods(\\\'" + goodsIdArg + "\\\'); \" ").append("; \" href=\"javascript:void(0);\"> 发送</a><p></p> ");
					buffer.append("</div> <div style=\"clear: both;\"></div></div>");
				}

				String _html = buffer.toString(); 
				// All cards go to the page in one appendHtml call with single-quoted markup, which
				// is why every inserted value passes through escapeJs last.
				boolean bool = browser.execute("appendHtml('"+ _html +"')");
				PrintInfoUtil.print("设置订单详细 数据  bool： " + bool + "  _html: "+ _html );
			}else  {
				String  noRecordHtml = HtmlUtil.getNoDirsirHtml(Messages.history_norecord);
				appendBrowserHtml(browser, noRecordHtml);
			}
		}
		else {
			String  noRecordHtml = HtmlUtil.getNoDirsirHtml(Messages.history_norecord);
			appendBrowserHtml(browser, noRecordHtml);
		}


	}

	/**
	 * Replaces the five HTML-special characters with entities, e.g. <b> becomes &lt;b&gt;; null
	 * becomes an empty string.
	 */
	private static String escapeHtml(String s) {
		if(s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Backslash-escapes characters that would end or break a quoted JavaScript string, including
	 * U+2028 and U+2029, which JavaScript treats as line terminators; null becomes an empty
	 * string.
	 */
	private static String escapeJs(String s) {
		if(s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch(c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private void updatePageButtons(int pageNo, int total) {
		// pageCount is total divided by pageSize, rounded up, with a minimum of 1: total 101 and
		// pageSize 50 give 2 with remainder 1, so 3 pages; total 0 gives 1.
		if(total % pageSize == 0){
			pageCount = total / pageSize;
		}else if(total % pageSize > 0){
			pageCount = total / pageSize + 1;
		}
		if(pageCount == 0){
			pageCount = 1;
		}

		// Previous is disabled and greyed on page 1, next on the last page; a single page disables
		// both.
		if(pageNo < 2){
			previousPageLabel.setEnabled(false);
			previousPageLabel.setForeground(swtResources.getColor(R.color_gray72));
		}else{
			previousPageLabel.setEnabled(true);
			previousPageLabel.setForeground(swtResources.getColor(R.color_gray0));
		}
		if(pageNo >= pageCount){
			nextPageLabel.setEnabled(false);
			nextPageLabel.setForeground(swtResources.getColor(R.color_gray72));
		}else{
			nextPageLabel.setEnabled(true);
			nextPageLabel.setForeground(swtResources.getColor(R.color_gray0));
		}
	}

}
