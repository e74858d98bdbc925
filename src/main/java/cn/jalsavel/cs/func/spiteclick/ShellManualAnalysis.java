/*
 * Shows the manual malicious-click analysis for one visitor record and lets the operator send a
 * blocking action to that visitor. createCenter builds the header labels, the action combo with
 * its button, a keyword table and an HTML history browser, then calls initData, which asks the
 * controller for the analysis asynchronously. The result map arrives in onDataLoaded, which groups
 * the search history by keyword, picks the verdict and passes a values map to showAnalysis to fill
 * the table and the named labels. Selecting a keyword row renders its visits into the browser, and
 * the button sends the chosen action through attackVisitor using the stored result map.
 */
package cn.jalsavel.cs.func.spiteclick;

import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.main.dialoglist.DialogListCtrl;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.ProjectGuiUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.web.form.commoncfg.CcSfBlackListForm;
import cn.jalsavel.web.form.commoncfg.CcSfBlockActionForm;
import cn.jalsavel.web.form.commoncfg.CcSfBlockActionParamForm;
import cn.jalsavel.web.form.commoncfg.CcSfSearchHistoryForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**  
 * 手工分析点击来路方式
 */
public class ShellManualAnalysis extends WinPublic {

	private DialogListCtrl dialogListCtrl;			//控制器
	/**
	 * Caller-supplied query, sent unchanged to checkManualMalicious and read for recId, visitorId,
	 * siteId, searchStr and ifAttack; its ifAttack entry is flipped in place when an action is
	 * sent.
	 */
	private Map<String, Object> requestParams;
	private Browser historyBrowser;
	private Composite contentComposite;
	private Combo actionCombo;
	private KSTable keywordTable;
	/**
	 * Maps each keyword to its aggregated clicks, price and visit records; set by showAnalysis and
	 * read on row selection, so it is null until data has loaded.
	 */
	private Map<String,MaClickNumOrderForm> keywordOrderMap;
	/**
	 * Raw analysis result from the controller; it stays null until the load callback runs, and the
	 * button handler checks for that before acting.
	 */
	private Map<String, Object> resultMap;
	
	public ShellManualAnalysis(Shell parent,DialogListCtrl dialogListCtrl,Map<String, Object> requestParams) {
		super(parent);
		this.dialogListCtrl = dialogListCtrl;
		this.requestParams = requestParams;
	}

	/**
	 * 重置窗口尺寸
	 * @param shell
	 */
	public void setSize(Shell shell){
		shell.setText(bc.getText("SF_BLOCK_FRUIT"));
		shell.setSize(890, 600);
	}
	
	/**
	 * 创建中间的请求内容
	 * @param parent 父容器
	 */
	public void createCenter(final Composite parent){
		// Kept so showAnalysis can fill the named child controls of the whole panel once the data
		// arrives.
		contentComposite = parent;
		parent.setBackground(rm.getHexColor("#F8FCFF"));
		parent.setBackgroundMode(SWT.INHERIT_FORCE);
		ProjectGuiUtil.setGridLayout(parent, 10);
		addTitleItem(parent, "SPITECLICK_ANALYSIS");
		
		Composite compTmp1 = new Composite(parent, SWT.NONE);
		compTmp1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gl = new GridLayout(7, false);
		gl.marginLeft = 55;
		compTmp1.setLayout(gl);
		GridData gd = new GridData(300,15);gd.horizontalSpan=3;
		// Each value label is tagged with a name equal to a key put into the values map in
		// onDataLoaded; dataTime spans three grid cells so the long date range fits.
		addLabeledValue(compTmp1, "SPITECLICK_ANALYSISTIMES", gd).setData("name", "dataTime");
		GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);gd2.horizontalSpan=2;
		addLabeledValue(compTmp1, "SPITECLICK_SERVERID", gd2).setData("name", "visitorId");
		addLabeledValue(compTmp1, "SPITECLICK_SEONAME", new GridData(120,15)).setData("name", "searchEngine");
		addLabeledValue(compTmp1, "SPITECLICK_CLICKNUM", new GridData(60,15)).setData("name", "setNum");
		addLabeledValue(compTmp1, "SPITECLICK_ALLNUM", new GridData(60,15)).setData("name", "keydordNum");
		// Blacklist marker, left empty unless the visitor is already on the blacklist.
		Label labBack = ProjectGuiUtil.createLabel(compTmp1,"");
		labBack.setForeground(rm.getThemeColor("sk.rightPanel.font"));
		labBack.setData("name", "backlist");
		
		
		addTitleItem(parent, "SPITECLICK_SELSTYLES");
		Composite compTmp2 = new Composite(parent, SWT.NONE);
		compTmp2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gl2 = new GridLayout(3, false);
		gl2.marginLeft = 55;
		compTmp2.setLayout(gl2);
		
		ProjectGuiUtil.addCaption(compTmp2,bc.getText("SF_BLOCK_FRUIT")+"：");
		Label labResult = ProjectGuiUtil.createLabel(compTmp2,"");
		GridData gd3 = new GridData(90,15);gd3.horizontalSpan=2;
		labResult.setLayoutData(gd3); 		
		labResult.setForeground(rm.getThemeColor("sk.rightPanel.font"));
		labResult.setData("name", "result");
		
		ProjectGuiUtil.addCaption(compTmp2,bc.getText("SF_BLOCK_WAV")+"：");
		// The selected value must be an SfAction ordinal, because onButtonClick compares it with
		// those ordinals to choose the action parameter; the values map carries the configured
		// block type under the matching "action" key.
		actionCombo = SWTUtil.createCombo(compTmp2, SWT.NONE,(Integer)null, bc.getText("SF_BLOCK_NOATTACK"));
		actionCombo.setData("name", "action");
		// Undoes the helper's horizontal grab so the combo keeps its natural width and the button
		// sits right after it.
		GridData gd4 = (GridData)actionCombo.getLayoutData();
		gd4.grabExcessHorizontalSpace = false;
		gd4.horizontalAlignment = SWT.BEGINNING;
		
		//button
		createActionButton(compTmp2, "SF_BLOCK_ATTACK");			//拦截

		addTitleItem(parent, "SPITECLICK_CONTENT");
		Composite compTmp4 = new Composite(parent, SWT.NONE);
		compTmp4.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gl4 = new GridLayout(2, false);
		gl4.marginLeft = 55;
		compTmp4.setLayout(gl4);
		
		Composite tableContainer = new Composite(compTmp4, SWT.BORDER);
		tableContainer.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		tableContainer.setLayout(new FillLayout());
		createKeywordTable(tableContainer);
		
		Composite historyContainer = new Composite(compTmp4, SWT.BORDER);
		historyContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		historyContainer.setLayout(KSUtil.createGridLayout(1));
		Image headImg = rm.getImage("click_attack.png");
		historyContainer.setBackgroundImage(headImg);
		
		CLabel historyTitle = ProjectGuiUtil.createTitleLabel(historyContainer, bc.getText("VISITOR_TRACK"));
		GridData historyTitleLayout = new GridData(GridData.FILL_HORIZONTAL);
		historyTitleLayout.heightHint = headImg.getBounds().height;							
		historyTitle.setLayoutData(historyTitleLayout);
		historyTitle.setFont(rm.getFont("b10"));
		// Receives the page from loadHTML each time a keyword row is selected.
		historyBrowser = new Browser(historyContainer, SWT.NONE);
		historyBrowser.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite bottomContainer = new Composite(parent, SWT.NONE);
		Image bottomImage = rm.getImage("bottom_back.png");
		GridData gd5 = new GridData(GridData.FILL_HORIZONTAL);
		gd5.heightHint = bottomImage.getBounds().height;
		bottomContainer.setLayoutData(gd5);
		bottomContainer.setBackgroundImage(bottomImage);
		bottomContainer.setBackgroundMode(SWT.INHERIT_FORCE);
		bottomContainer.setLayout(KSUtil.createGridLayout(3));
		
		// The progress area must exist before initData, which shows it; initData runs last so the
		// table, browser and labels all exist when the asynchronous callback fills them.
		addProgress(bottomContainer);

		//初始化数据
		this.initData();
	}
	
	//创建关键词table
	private void createKeywordTable(Composite parent){
		// Row selection goes to onKeywordSelected; each row carries its MaClickNumOrderForm under
		// the "value" data key.
		keywordTable = new KSTable(parent, SWT.NONE){
			public void onSelect(KsTableItem currentItem) {
				onKeywordSelected(currentItem);
			}
		};
		Image headImg = rm.getImage("table_head.png");
		keywordTable.setHeadImage(headImg);
		keywordTable.setItemHeight(28);
		
		// Column order matches the three cells added per row in showAnalysis: keyword, click
		// count, price.
		KSColumn keywordCol = new KSColumn(keywordTable, SWT.NONE, bc.getText("BASE_KEYWORDS"));
		keywordCol.setWidth(80);
		
		KSColumn keynumCol = new KSColumn(keywordTable, SWT.NONE, bc.getText("SF_BLOCK_KEYNUM"));
		keynumCol.setWidth(100);
		
		KSColumn keymoneyCol = new KSColumn(keywordTable, SWT.NONE, bc.getText("SF_KEYWORD_KEYMONEY"));
		keymoneyCol.setWidth(135);
		
		keywordTable.refresh();
	}
	
	/**
	 * 添加一个信息面板
	 * @param parent 父容器
	 * @param labelKey 标签名称Key
	 * @param valueLayout value的布局
	 */
	private Label addLabeledValue(Composite parent,String labelKey,GridData valueLayout){
		// Adds a caption and an empty value label, returning the value label so the caller can tag
		// it with a name; a null layout keeps the helper's default layout.
		ProjectGuiUtil.addCaption(parent, bc.getText(labelKey)+"：");
		Label labVal = ProjectGuiUtil.createLabel(parent,""); 
		if(valueLayout!=null){
			labVal.setLayoutData(valueLayout);
		}
		labVal.setForeground(rm.getThemeColor("sk.rightPanel.font"));
		return labVal;
	}
	
	/**
	 * 创建按钮
	 */
	private CLabel createActionButton(Composite parent, final String key){
		// Image label used as a button: its region is cut to the button image's shape, and the
		// background swaps between pressed, hover and normal images.
		final CLabel label = ProjectGuiUtil.createImageLabel(parent, bc.getText(key),null);
		final Image image = rm.getImage("invite_preview.png");
		GridData previewLayout = new GridData(image.getBounds().width,image.getBounds().height);
		previewLayout.horizontalIndent = 10;
		label.setLayoutData(previewLayout);
		label.setRegion(KSUtil.getRegion(image));
		label.setBackgroundImage(image);
		label.setForeground(rm.getHexColor("#FFFFFF"));
		label.addMouseListener(new MouseClickListener(){
			public void mouseDown(MouseEvent e) {
				label.setBackgroundImage(rm.getImage("invite_previewdown.png"));
			}
			public void mouseClick(MouseEvent arg0) {
				onButtonClick(key);
			}
		});
		label.addMouseTrackListener(new MouseTrackAdapter(){
			public void mouseEnter(MouseEvent arg0) {
				label.setBackgroundImage(rm.getImage("invite_previewenter.png"));
			}
			public void mouseExit(MouseEvent arg0) {
				// Leaving restores the normal image, which also clears the pressed look.
				label.setBackgroundImage(image);
			}
		});
		return label;
	}
	
	//拦截 
	private void onButtonClick(String key){
		//如果没有分析结果
		if(resultMap==null || resultMap.size()<1){
			// Nothing to act on before the asynchronous analysis has returned, or when it returned
			// an empty map.
			return ; 
		}
		if("SF_BLOCK_ATTACK".equals(key)){			//拦截
			
			CcSfBlockActionParamForm blockActionParam = (CcSfBlockActionParamForm)resultMap.get(CcConstant.SfReturnMapKey.actionparam);
			
			Integer actionType = (Integer)SWTUtil.getComboValue(actionCombo);
			// With no action chosen or no stored action parameters, it leaves silently without
			// asking for confirmation.
			if(actionType==null || blockActionParam==null){
				return;
			}
			KSConfirmDialog dialog = new KSConfirmDialog(this.getShell(), bc.getText("SF_BLOCK_ATTACKCALLER"), bc.getText("SF_BLOCK_ATTACKCALLER")+"？");
			dialog.open();
			if (dialog.isConfirmed()) {
				Map<String,Object> queryCon = new HashMap<String,Object>();
				queryCon.put("recId", requestParams.get("recId"));
				// Flips the ifAttack flag in the map passed to the constructor, so the change is
				// visible to whoever holds that map; a missing flag stays missing.
				if(requestParams.get("ifAttack")!=null){
					//取反
					requestParams.put("ifAttack",!KSUtil.isTrue(requestParams.get("ifAttack").toString()));
				}				
				queryCon.put("siteId", requestParams.get("siteId"));
				queryCon.put("actionType", actionType);
				queryCon.put("compId", dialogListCtrl.getCurrentCustomer().getBaseCompId());
				// The parameter sent depends on the action; for example the favorite action joins
				// label and URL as label§url, and an ordinal matching none of the listed actions
				// sends an empty string.
				String actionParam="";
				if(actionType.intValue()==CcConstant.SfAction.warn.ordinal()){
					actionParam = blockActionParam.getAlertCharAct();
				}else if(actionType.intValue()==CcConstant.SfAction.favorite.ordinal()){
					actionParam = blockActionParam.getFavActLabel()+"§"+blockActionParam.getFavActUrl();
				}else if(actionType.intValue()==CcConstant.SfAction.window.ordinal()){
					actionParam = blockActionParam.getAlertWinAct();
				}else if(actionType.intValue()==CcConstant.SfAction.attack.ordinal()){
					actionParam = blockActionParam.getAlertWinAct();
				}else if(actionType.intValue()==CcConstant.SfAction.direct.ordinal()){
					actionParam = blockActionParam.getUrlDirectAct();
				}else if(actionType.intValue()==CcConstant.SfAction.warn2.ordinal()){
					actionParam = blockActionParam.getAlertCharAct2();
				}
				queryCon.put("actionParam", actionParam);
				this.setProgressBarVisible(true);
				// Success only shows a confirmation prompt; nothing on screen is reloaded.
				dialogListCtrl.attackVisitor(queryCon, new KsCommCommandImpl(this){
					public void onSuccess(Object data) {
						KSPromptDialog.openSuccess(ShellManualAnalysis.this.getShellKs(), bc.getText("SF_KEYWORD_ATTACKOK"));						
					}				
				});
			}	
		}
	}
	
	/**
	 * 初始化加载数据
	 */
	public void initData(){
		this.setProgressBarVisible(true);
		// The analysis result comes back in onSuccess and is handed to onDataLoaded.
		dialogListCtrl.checkManualMalicious(requestParams, new KsCommCommandImpl(this) {
			public void onSuccess(Object data) {
				onDataLoaded(data);
			}
		});
	}

	//选择了某一个关键词
	private void onKeywordSelected(KsTableItem currentItem){
		if(currentItem == null){
			return ;
		}
		// The row data is the aggregated form placed by showAnalysis; its records are then fetched
		// through keywordOrderMap by keyword.
		String keywordValue = ((MaClickNumOrderForm)currentItem.getData("value")).getKeyword();
		List<OcHdDialogRecordForm> olist=null;
		if(KSUtil.isNotEmpty(keywordValue)){
			olist= keywordOrderMap.get(keywordValue).getRecords();
			//以时间进行倒排序
			Collections.sort(olist, new Comparator<OcHdDialogRecordForm>() {
				public int compare(OcHdDialogRecordForm o1, OcHdDialogRecordForm o2) {
						return Long.compare(o2.getAddTime().getTime(), o1.getAddTime().getTime());
					}
			});
		}
		PrintInfoUtil.info("-----------olist: "+(olist==null?null:olist.get(0).getRecId()));
		// An empty keyword leaves olist null, and that null is passed on to the HTML builder.
		String html = loadHTML(olist);
		
		historyBrowser.setText(html);
		historyBrowser.layout();
	}
	
	//所有的数据加载完成
	private void onDataLoaded(Object data) {
		//设置访客信息
		resultMap = (Map<String,Object>)data;
		
		//唯一ID
		Long recId = (Long)requestParams.get("recId");
		// recId is stamped on every visit record built below; visitorId is shown as given.
		String visitorId = (String)requestParams.get("visitorId");
		
		// Keys come from CcConstant.SfReturnMapKey; a null history list leaves the keyword table
		// empty.
		CcSfBlackListForm blackForm = (CcSfBlackListForm)resultMap.get(CcConstant.SfReturnMapKey.black);
		CcSfBlockActionForm blockActionForm = (CcSfBlockActionForm)resultMap.get(CcConstant.SfReturnMapKey.action);
		List<CcSfSearchHistoryForm> history = (List<CcSfSearchHistoryForm>)resultMap.get(CcConstant.SfReturnMapKey.history);
		
		//分析结果日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The analysis window is shown as begin——end in yyyy-MM-dd HH:mm:ss.
		String beginStr = sdf.format(resultMap.get(CcConstant.SfReturnMapKey.begindate));
		String endStr = sdf.format(resultMap.get(CcConstant.SfReturnMapKey.enddate));
		
		Map<String,MaClickNumOrderForm> keywordMap = new HashMap<String,MaClickNumOrderForm>();
		
		Map<String, Object> values = new HashMap<String, Object>();
		Integer blockType = null;
		String resultStr="";
		String backList = "";
		
		// Groups history by keyword, each entry adding one click and one visit record: entries a,
		// a, b give a with 2 clicks and two records and b with 1 click; the price comes from the
		// first entry seen for each keyword.
		if(history!=null){
			for(CcSfSearchHistoryForm f:history){
				String keyStr = f.getKeyword();
				MaClickNumOrderForm od = keywordMap.get(keyStr);
				if(od==null){
					od = new MaClickNumOrderForm(keyStr, 0);
					keywordMap.put(keyStr, od);
					od.setPrice(f.getKeywordPrice());
				}
				//点击+1
				od.setClickNum(od.getClickNum()+1);
				
				//聊天片断记录
				OcHdDialogRecordForm dialogRecord = new OcHdDialogRecordForm();
				dialogRecord.setRecContent(f.getOraTrack());		//拜访轨迹
				dialogRecord.setAddTime(f.getAddtime());
				dialogRecord.setRecId(recId);
				// Each search visit is wrapped as a dialog record carrying the raw track and its
				// time, so the shared visitor-history renderer can display it.
				dialogRecord.setRecType(4);
				
				List<OcHdDialogRecordForm> olist = od.getRecords();
				if(olist==null){
					olist = new ArrayList<OcHdDialogRecordForm>();
					od.setRecords(olist);
				}
				olist.add(dialogRecord);
			}
		}
		
		//已经被加入黑名单
		if(blackForm.getId()!=null ){
				resultStr = bc.getText("SF_BLOCK_PARTSPIT");
				backList = bc.getText("SF_BLOCK_BLACKLIST");
				blockType = blockActionForm.getBlockType();
		}else if(blackForm.getClickTimes().intValue() >= blockActionForm.getBlockTimes().intValue()){
			//加入黑名单
			resultStr = bc.getText("SF_BLOCK_PARTSPIT");
			blockType = blockActionForm.getBlockType();
		}else{
			resultStr = bc.getText("SF_BLOCK_NOPARTSPIT");//非刷客
		}
		
		// Keys match the name data set on controls in createCenter; keymap is not a control and is
		// taken out by showAnalysis.
		values.put("dataTime", beginStr+"——"+endStr);
		values.put("visitorId", visitorId);
		values.put("searchEngine", requestParams.get("searchStr"));
		
		values.put("result", resultStr);
		values.put("backlist", backList);
		values.put("action",blockType);		//拦截类型
		values.put("setNum", blockActionForm.getBlockTimes());
		values.put("keydordNum", blackForm.getClickTimes());
		values.put("keymap", keywordMap);
		
		this.showAnalysis(values);
	}
	
	/**
	 * 显示分析结果
	 */
	private void showAnalysis(Map<String, Object> values){
		//记录结果即处理数量计算
		keywordOrderMap = (Map<String,MaClickNumOrderForm>)values.get("keymap");
		// Rows follow the HashMap's iteration order, not click count or keyword order.
		MaClickNumOrderForm[] keymapTmp = keywordOrderMap.values().toArray(new MaClickNumOrderForm[0]);
		
		// Old rows are cleared so a repeated load does not duplicate keywords.
		keywordTable.clearItems();	
		KsTableItem keywordItem;
		KsTableItemCell keywordCell ;
		if(keymapTmp!=null && keymapTmp.length>0){
			for(MaClickNumOrderForm f:keymapTmp){
				keywordItem= new KsTableItem(keywordTable, SWT.NONE);
				keywordItem.setData("value", f);
				// Three cells per row in column order: keyword, click count, price.
				keywordCell = new KsTableItemCell(keywordItem, SWT.NONE, KSUtil.getString(f.getKeyword()));
				keywordCell = new KsTableItemCell(keywordItem,SWT.NONE, KSUtil.getString((Object)Integer.valueOf(f.getClickNum())));
				PrintInfoUtil.info("--price: "+f.getPrice());
				keywordCell = new KsTableItemCell(keywordItem,SWT.NONE, KSUtil.getString(f.getPrice()));
			}
		}
		keywordTable.refresh();
		keywordTable.repaint();
		
		// Hands the values map and the whole panel to SystemFrame to fill the named controls.
		SystemFrame.getInstance().fillControls(contentComposite, values);
	}
	
	/**
	 * 生成html
	 * @param patrolContent List<OcHdDialogRecordForm>
	 * @return
	 */
	public String loadHTML(List<OcHdDialogRecordForm> patrolContent){
		StringBuilder html = new StringBuilder();
		html.append("<html>");
		html.append("<head>");
		html.append("<BASE target=_blank >");			//链接在新窗口打开
		html.append(HtmlUtil.loadVisitorHistoryStyle(dialogListCtrl.memoryService.getChatWinFontColor()));
		html.append("</head>");
		html.append("<body id='ksHistoryBody'  >");
		html.append("\n");
		// Records are rendered into the messageHistory div; a null list is passed straight through
		// to the renderer.
		html.append("<div id='messageHistory' contentEditable=false style='word-break:break-all; width:100%; height:100%; overflow-x:hidden;'>").append(HtmlUtil.parseVisitorHistoryRecord2Html(patrolContent,(String)null)).append("</div>");
		
		// Defines clearVisitorTrack and appendHtml for script callers; appendHtml adds markup to
		// the history div and scrolls the body to its end.
		html.append("<script language='javascript'>");html.append("\n");
		html.append("ksBody=document.getElementById('ksHistoryBody'); ");html.append("\n");
		html.append("mh=document.getElementById('messageHistory'); ");html.append("\n");
		html.append("function clearVisitorTrack(){mh.innerHTML='';}");html.append("\n");
		html.append("function appendHtml(value){ ");
		html.append("\tmh.innerHTML+=value;");
		html.append("\tdocument.body.scrollTop=document.body.scrollHeight;");
		html.append("}");
		html.append("</script>");
		
		html.append("</body>");
		html.append("</html>");
		return html.toString();
		
	}
}
