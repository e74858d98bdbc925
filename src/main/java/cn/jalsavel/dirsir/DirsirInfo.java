/*
 * Shows the currently selected visitor in one of up to three stacked cards: visitor details, VIP
 * details in an embedded browser, and a visitor card. Tabs are painted by hand on a bar, and
 * clicks are matched against the bounds recorded during the last paint. openWindow brings the
 * chosen card to the top and loads it from the stored visitorForm, while setVisitorInfo stores a
 * new form and refreshes only the visible card. The VIP page gets its HTML as appendHtml(...)
 * script strings and reports user actions back by setting document.title, which a title listener
 * handles. onRefresh must run before openWindow or setVisitorInfo, since it creates the tab bar,
 * the card container and the StackLayout they use.
 */
package cn.jalsavel.dirsir;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.FastjsonUtils;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.ColumnInputTypeEnum;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.KSShortcut;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.shortcut.KSVisitorCard;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.ec.EcAttributeDefinitionForm;
import cn.jalsavel.web.form.ec.EcVipGroupForm;
import cn.jalsavel.web.form.ec.EcVipInfoForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorInfoForm;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 查看访客 VIP 窗口
 */
public class DirsirInfo extends KSPanel{

	/**
	 * Supplies memoryService, VIP id lookup and the requestData/updateClientSettings calls used by
	 * the VIP card.
	 */
	private DirsirShortcutCtrl shortcutCtrl;
	/**
	 * 是否显示卡片功能
	 */
	private boolean cardEnabled;

	/**
	 * VIP 开通标记
	 */
	private boolean vipEnabled;
	/**
	 * Receives the visitor card panel once showVisitorCard first creates it.
	 */
	private KSShortcut shortcut;

	/** 布局主卡片组件*/
	private StackLayout stackLayout;
	/** 主卡片容器*/
	private Composite cardContainer;
	/**
	 * 选项卡面板
	 */
	private Composite tabBar;
	/**
	 * 访客信息选项卡边界信息
	 */
	private Rectangle visitorTabBounds;
	/**
	 * VIP 信息选项卡边界保存
	 */
	private Rectangle vipTabBounds;
	/** 选项卡状态：0 普通，2 选中 */
	private int visitorTabState=2;

	/**
	 * Same encoding as visitorTabState; passed to frameUtil.drawTab on every paint.
	 */
	private int vipTabState=0;

	/**
	 * Last form given to setVisitorInfo, or null for no visitor; every card loads from this value
	 * when openWindow shows it.
	 */
	private BaseVisitorInfoForm visitorForm;
	/**
	 * 卡片选项卡边界信息
	 */
	private Rectangle cardTabBounds;
	/**
	 * Same 0/2 encoding as the other tab states.
	 */
	protected int cardTabState =0;

	/**
	 * 访客信息窗口卡片
	 */
	private DirsirVisitorInfo visitorInfoPanel;
	/**
	 * VIP 信息窗口卡片
	 */
	private Browser vipBrowser;
	/**
	 * Class key of the card last requested through openWindow; setVisitorInfo uses it to pick
	 * which card to refresh, and a null key makes it refresh none.
	 */
	private Class currentPanelClass;
	/** 当前卡片对应的接待记录 id*/
	private Long  cardRecId=null;

	/** 当前访客卡片 **/
	private KSVisitorCard visitorCard;

	/** vip 编辑状态  **/
	private boolean vipModified=false;
	/**
	 * Receipt id of the form whose VIP info setVisitorInfo last loaded, so setting the same record
	 * again while the VIP card is visible does not reload it.
	 */
	private Long historyRecId=null;

	/** 保存当前 VIP 信息*/
	private EcVipInfoForm vipInfo;

	/**
	 * @param parent
	 * @param style
	 * @param ctrl
	 */
	public DirsirInfo(Composite parent, int style, DirsirShortcutCtrl ctrl,KSShortcut shortcut) {
		// Both flags are read once here and checked at every paint: the card tab shows only when
		// the AF_EC_NOCARD service is absent, the VIP tab only when AF_EC is present.
		super(parent, style);
		this.shortcutCtrl=ctrl;
		this.cardEnabled = !shortcutCtrl.memoryService.hasService(IncrementServices.AF_EC_NOCARD.name());
		this.vipEnabled=shortcutCtrl.memoryService.hasService(IncrementServices.AF_EC.name());
		this.shortcut=shortcut;
	}

	/**
	 * 构建界面
	 */
	@Override
	public void onRefresh() {
		// Builds a one-column grid: the tab bar on top, and below it a card container filling the
		// rest; the visitor card is created now, the VIP browser and visitor card only on first
		// use.
		this.setLayout(frameUtil.createGridLayout(1));

		//定义选项卡面板
		tabBar=new Composite(this, SWT.DOUBLE_BUFFERED);
		GridData layoutData=new GridData(GridData.FILL_HORIZONTAL);
		Image barImage = swtResources.getImage(SKINR.message_mBack);
		// The bar is exactly as tall as its background image, e.g. a 30px image gives a 30px bar.
		layoutData.heightHint=barImage.getBounds().height;
		tabBar.setLayoutData(layoutData);
		//设置选项卡面板的背景色为当前的皮肤的选项卡背景色
		tabBar.setBackgroundImage(barImage);

		//卡片区域
		cardContainer = new Composite(this, 0);
		// StackLayout shows only topControl, so all cards share cardContainer as parent and
		// openWindow switches them by changing topControl.
		stackLayout = new StackLayout();
		cardContainer.setLayout(stackLayout);
		cardContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		visitorInfoPanel=new DirsirVisitorInfo(cardContainer, 0);
		visitorInfoPanel.initView();
		// Listeners are added before the default card opens; visitorForm is still null here, so
		// the visitor card first shows the "not a visitor" page.
		addTabListeners();
		//默认打开访客信息卡片
		this.openWindow(DirsirVisitorInfo.class);
	}

	/**
	 * Paints the tabs and routes clicks on them to openWindow.
	 */
	private void addTabListeners(){
		tabBar.addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent e) {
				// The visitor and VIP bounds are cleared and recomputed on each paint;
				// cardTabBounds is only assigned when cardEnabled is true.
				vipTabBounds =null;
				visitorTabBounds =null;
				GC gc = e.gc;
				gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.BOLD));

				//设置第一个选项按钮的初始边界
				Rectangle clientArea =  tabBar.getClientArea();
				// Tabs are laid left to right from x=10, each starting where the previous ended; a
				// visitor tab 80px wide puts the VIP tab at x=90, and a 70px VIP tab puts the card
				// tab at x=160.
				Rectangle bounds=new Rectangle(10,0,clientArea.width,clientArea.height);

				//添加访客信息选项卡
				visitorTabBounds = frameUtil.drawTab(gc,  Messages.dirsir_visitorInfo, SKINR.shImg_shortcutSel, visitorTabState, bounds);
				bounds.x +=visitorTabBounds.width;
				if(vipEnabled){
					//添加 VIP 信息选项卡
					vipTabBounds = frameUtil.drawTab(gc,  Messages.dirsir_vipInfo, SKINR.shImg_shortcutSel, vipTabState, bounds);
					bounds.x += vipTabBounds.width;
				}

				if(cardEnabled){
					//添加卡片选项卡
					cardTabBounds = frameUtil.drawTab(gc,  Messages.shortcut_card, SKINR.shImg_shortcutSel, cardTabState, bounds);
				}

			}
		});
		//选项卡按钮鼠标监听器
		MouseAdapter mouseAdapter = new MouseAdapter(){
			// Before the first paint all bounds are null, so clicks are ignored; tabs are tested
			// in the order visitor, VIP, card and the first hit wins.
			public void mouseDown(MouseEvent e) {
				Point clicked = new Point(e.x, e.y);
				// When a tab is hit, all tabs drop to state 0 first; only that tab is then set to 2
				// (selected).
				if (visitorTabBounds != null && visitorTabBounds.contains(clicked)) {
					resetTabStates(0);
					visitorTabState=2;
					openWindow(DirsirVisitorInfo.class);
					// Redrawing makes the paint listener render the new tab states.
					tabBar.redraw();
				}
				//处理卡片按钮的点击事件
				else if (vipTabBounds != null && vipTabBounds.contains(clicked)) {
					resetTabStates(0);
					vipTabState=2;
					openWindow(Browser.class);
					tabBar.redraw();
				}else if (cardTabBounds != null && cardTabBounds.contains(clicked)) {
					resetTabStates(0);
					cardTabState=2;
					openWindow(KSVisitorCard.class);
					tabBar.redraw();
				}
			}
		};
		//给选项卡面板添加鼠标监听器
		tabBar.addMouseListener(mouseAdapter);
	}

	@Override
	public void openWindow(Class panelClass){
		// The key is stored even when null, so setVisitorInfo then refreshes nothing; each branch
		// sets only its own tab to 2, the mouse handler having reset the others.
		currentPanelClass=panelClass;
		if(panelClass==null){
			return;
		}
		Composite _card=null;
		// Each branch loads content for the stored visitorForm and records a statistics event with
		// the value "1".
		if (DirsirVisitorInfo.class.equals(panelClass)) {
			visitorTabState=2;
			_card=visitorInfoPanel;
			loadVisitorInfo(visitorForm);
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MAIN_VISITORINFO.name(), PCBuryDotKeys.MAIN_VISITORINFO.label(), "1");
		} else if (Browser.class.equals(panelClass)) {
			vipTabState=2;
			// The browser is created on the first VIP open and reused afterwards.
			if(vipBrowser==null){
				loadVipBrowser(cardContainer);
			}
			loadVipInfo(visitorForm);
			_card = vipBrowser;
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MAIN_VIPINFO.name(), PCBuryDotKeys.MAIN_VIPINFO.label(), "1");
		}else if (KSVisitorCard.class.equals(panelClass)){
			showVisitorCard();
			_card = visitorCard;
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MAIN_EDITECARD.name(), PCBuryDotKeys.MAIN_EDITECARD.label(), "1");
		}

		// An unrecognised class leaves _card null, so the visible card stays unchanged.
		if(_card!=null){
			//设置卡片组件为顶层可见，从而实现切换
			stackLayout.topControl = _card;
			//重新布局
			_card.getParent().layout();
		}
	}

	/**
	 * 嵌入 卡片详情
	 */
	private void showVisitorCard(){
		// This local ShortcutCtrl comes from MainCtrl and shadows the DirsirShortcutCtrl field for
		// the rest of the method; on first use the card is built, registered with shortcut, and
		// cardRecId cleared so the record check below reloads.
		ShortcutCtrl shortcutCtrl = MainCtrl.getInstance().getShortcutCtrl();
		if(visitorCard==null){
			visitorCard = new KSVisitorCard(cardContainer, SWT.NONE);
			visitorCard.buildLayout();
			shortcut.setVisitorCardPanel(visitorCard);
			shortcutCtrl.setCardColumnsReady(true);
			cardRecId=null;
		}

		// Card columns are refreshed every time the card is shown.
		if(shortcutCtrl!=null && shortcutCtrl.isCardColumnsReady()){
			shortcutCtrl.refreshCardColumns(visitorCard);
		}

		Long cardDatetime=null;
		// The card is queried only when the form's receipt id differs from cardRecId by
		// NumberUtils.isEqualsLong; showing receipt 42 twice runs one query.
		if(visitorForm!=null && !NumberUtils.isEqualsLong(visitorForm.getBaseRecId(),cardRecId)){
			String visitorId = visitorForm.getBaseVisitorId();
			Long recId = visitorForm.getBaseRecId();
			cardRecId=recId;
			//查询 卡片信息
			shortcutCtrl.showVisitorCard(visitorForm,visitorId,recId,"DirsirInfo");
		}else if (visitorForm==null){
			// With no visitor the card is given an empty form and a null datetime.
			visitorCard.setCardData(new OcVisitorCardForm(),cardDatetime);
		}
	}

	/**
	 * Loads the local dirsirVipInfo.html page and listens for the three titles it sets; each
	 * handler resets the title to empty so the same signal sent again is seen as a change.
	 */
	private void loadVipBrowser(Composite parent){
		vipBrowser=new Browser(parent, SWT.NONE);
		vipBrowser.setUrl("file://"+FileUtil.getAppPath()+"/plugins/dirsirVipInfo.html");
		SWTUtil.appendContextMenuJs(vipBrowser);
		vipBrowser.addTitleListener(new TitleListener() {
			public void changed(TitleEvent event) {
				String title = event.title;
				//添加分组  VIP_ADD
				if(title!=null && title.equals("VIP_ADD")){
					if(vipBrowser!=null && !vipBrowser.isDisposed()){
						vipBrowser.execute("document.title=''");
					}
					// After the group dialog returns, groups are queried again so the select shows
					// any edits.
					DirsirGroupManage gm=new DirsirGroupManage(getShell());
					gm.open();
					loadVipGroups(vipInfo);
				}
				//保存信息
				else if(title!=null && title.equals("SAVEVIPINfo")){
					// The flag is cleared before saving, and saving reads the values straight from
					// the page; nothing is saved until renderVipForm has set vipInfo.
					vipModified =false;
					if(vipBrowser!=null && !vipBrowser.isDisposed()){
						vipBrowser.execute("document.title=''");
					}
					if (vipInfo == null) {
						return;
					}
					Long vipId=vipInfo.getVipId();
					saveVipInfo(vipId);
				}
				//当 vip 下拉  或者 说明信息修改
				else if(title!=null && title.equals("V_C")){
					if(vipBrowser!=null && !vipBrowser.isDisposed()){
						vipBrowser.execute("document.title=''");
					}
					// Marks unsaved edits so confirmVipChanges will prompt before the record is
					// replaced.
					vipModified =true;
				}

			}
		});
	}

	/**
	 * Sets all three tab states to the same value; the mouse handler passes 0 before selecting one
	 * tab.
	 */
	private void resetTabStates(int selected){
		visitorTabState=selected;
		vipTabState =selected;
		cardTabState=selected;
	}


	/**
	 * 打开访客信息
	 * @param _form 访客信息，为空时显示访客不存在
	 */
	public void setVisitorInfo(BaseVisitorInfoForm _form) {
		// The form is always stored so a later tab switch loads it, but only the visible card is
		// refreshed now.
		visitorForm=_form;

		if(DirsirVisitorInfo.class.equals(currentPanelClass)){
			// 设置访客详细信息线程处理对象
			loadVisitorInfo(_form);
		}else if (Browser.class.equals(currentPanelClass)){
			if(vipBrowser==null){
				loadVipBrowser(cardContainer);
			}
			// Reloads only when the receipt id changes; if the user discards edits,
			// confirmVipChanges has already reloaded from visitorForm, which is already _form, and
			// returns false to avoid a second load.
			if(_form!=null &&  !NumberUtils.isEqualsLong(_form.getBaseRecId(),historyRecId)){
				historyRecId=_form.getBaseRecId();
				//提交信息
				if ( confirmVipChanges() ){
					loadVipInfo(_form);
				}
			}
			else if(_form==null &&  historyRecId!=null){
				// The "not a visitor" page is written once, and the null historyRecId stops later
				// null forms from writing it again.
				historyRecId=null;
				vipBrowser.execute("clearMessageHistory()");
				// 设置 访客不存在
				String _html = HtmlUtil.getNoDirsirHtml(Messages.history_isnotvisitor);
				appendBrowserHtml(vipBrowser, _html);
			}
		}else if (KSVisitorCard.class.equals(currentPanelClass)){
			showVisitorCard();
		}
	}


	/**更新 VIP 信息
	 * @return 为 false 时表示放弃了修改并重新加载
	 */
	public  boolean confirmVipChanges(){
		// Returns true unless the user declines to save: with no VIP loaded, no VIP id or no edits
		// it returns true without asking. The save it starts is asynchronous, and vipModified is
		// always cleared before returning.
		boolean isVipChanged=true;
		if (vipInfo == null) {
			return isVipChanged;
		}
		// 修改提交信息 订单
		Long vipId= vipInfo.getVipId();
		if (vipId == null) {
			return isVipChanged;
		}
		if(vipModified ){
			KSConfirmDialog dialog =new KSConfirmDialog(getShell(),KSUtil.getPromptingString(Messages.dirsir_modityInfo, vipInfo.getVipName()));
			dialog.open();
			if(dialog.isConfirmed()){
				saveVipInfo(vipId);
			}else{
				isVipChanged=false;
				//重新加载 VIP 信息
				loadVipInfo(this.visitorForm);
			}
		}
		vipModified =false;
		return isVipChanged;
	}


	/**
	 * 显示指定接待访客信息
	 * @param visitor
	 */
	private void loadVisitorInfo(final BaseVisitorInfoForm visitor){
		// Chooses the rendering by the form's runtime type; a form of any other type just leaves
		// the cleared panel. Exceptions are only logged.
		try{

			visitorInfoPanel.clearContentWithFlags(true, true, true);
			if(visitor==null){
				visitorInfoPanel.clearContent();
				//如果未传入访客信息，则显示访客信息为空
				String noDataHtml=HtmlUtil.getNoDirsirHtml(Messages.history_isnotvisitor);
				visitorInfoPanel.setHtmlContent(noDataHtml);
			}
			else if(visitor instanceof TdVisitorInfoForm){
				// Cached info for the receipt id renders at once; otherwise a loading image is
				// shown and the query result, or a no-record page on failure, replaces it.
				TdVisitorInfoForm visitorInfo=shortcutCtrl.memoryService.getVisitorInfo(visitor.getBaseRecId());
				if(visitorInfo==null){
					//显示加载效果
					String html=
						"<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\">"+
								"<tr><td>"+
								"<img src=\"file:///"+FileUtil.getAppPath()+"/"+swtResources.getImagePath(R.base_loading)+"\" "+
								"align=\"center\" style=\"border:0px;\"/></td></tr>"+
						"</table>";
					visitorInfoPanel.setHtmlContent(html);

					final TdVisitorInfoForm searcher=(TdVisitorInfoForm)visitor;
					MainCtrl.getInstance().queryInfo(searcher,searcher.getVisitorId(), searcher.getRecId(), new KsCommCommand(){
						public void doCallback(Object obj) {
							TdVisitorInfoForm visitor=(TdVisitorInfoForm)obj;
							visitorInfoPanel.renderVisitorInfo(visitor);
						}
						public void doException(Throwable e) {
							PrintInfoUtil.print("查询访客信息", e);
							visitorInfoPanel.setHtmlContent(HtmlUtil.getNoDirsirHtml(Messages.history_norecord));
						}
					});
				}else{
					visitorInfoPanel.renderVisitorInfo(visitorInfo);
				}
			}
			else if(visitor instanceof SdkTdVisitorInfoForm){
				visitorInfoPanel.renderSdkVisitorInfo((SdkTdVisitorInfoForm)visitor);
			}
			else if(visitor instanceof WxVisitorDialogForm){
				// WeChat visitors are looked up by wxId and channel type; the endpoint name
				// depends on KS.isNewLongurl, and the error handler is empty, so a failure leaves
				// the cleared panel.
				String _wxId=visitor.getBaseVisitorId();
				Map<String, Object> _data=new HashMap<String, Object>();
				_data.put("wxId", _wxId);
				String url="wx_queryVisitorInfo";
				if(KS.isNewLongurl){
					url="wechat_queryVisitorInfo";
				}
				_data.put("channelType", KSMicroCtrl.getInstance().getAccoutnTypeStr(visitor));
				MainCtrl.getInstance().getShortcutCtrl().editMicroDaumData(url,_data,new KsCommCommandImpl(DirsirInfo.this) {
					public void onSuccess(Object _obj){
						if(_obj != null && _obj instanceof WxVisitorInfoForm){
							WxVisitorInfoForm wxVisitorInfoForm=(WxVisitorInfoForm)_obj;
							visitorInfoPanel.renderWxVisitorInfo((WxVisitorDialogForm)visitor, wxVisitorInfoForm);
						}
					}
					public void doException(Throwable e) { }
				});
			}
		}catch(Exception e){
			PrintInfoUtil.print("设置访客信息", e);
		}

	}

	/**
	 * 显示指定接待访客的 VIP 信息
	 */
	private void loadVipInfo(final BaseVisitorInfoForm visitor){
		// vipInfo is cleared first, so save and confirm see no VIP until renderVipForm sets it
		// again. A null visitor shows "not a visitor", a null VIP id shows "not logged in", and
		// otherwise a loading image stays until the request completes.
		vipBrowser.execute("clearMessageHistory()");
		vipInfo=null;
		if(visitor==null){
			//如果未传入访客信息，则显示访客信息为空
			String noDataHtml= HtmlUtil.getNoDirsirHtml(Messages.history_isnotvisitor);
			appendBrowserHtml(vipBrowser, noDataHtml);
			return;
		}
		Map<String,Object> _data=new HashMap<String, Object>();
		//查询vipID
		final Long vipId=shortcutCtrl.getVipId2(visitor);
		if(vipId==null){
			// 未登录
			String noDataHtml= HtmlUtil.getNoDirsirHtml(Messages.dirsir_Notlogged);
			appendBrowserHtml(vipBrowser, noDataHtml);
			return;
		}
		_data.put("vipId",vipId);

		//显示 默认加载效果
		String _html="<div style=\"width:100%;margin-top: 150px;text-align:center;vertical-align:middle;\">"+
				"<img src=\"images/dirsirLoading.gif\" align=\"center\" style=\"border:0px;\"/></div>";
		// The HTML is put inside a single-quoted JavaScript string, so it must hold no single
		// quotes; this literal uses only double quotes.
		String _script="appendHtml('"+_html+"')";
		vipBrowser.execute(_script);
		// Only an EcVipInfoForm result goes on to attribute loading; any other result, null
		// included, shows the no-record page.
		shortcutCtrl.requestData("ec_vipinfo_load",_data, new KsCommCommandImpl(DirsirInfo.this) {
			public void onSuccess(Object _obj) {
				PrintInfoUtil.print("  bean: " + _obj);
				if (_obj != null && _obj instanceof EcVipInfoForm) {
					EcVipInfoForm vipForm = (EcVipInfoForm) _obj;
					loadVipAttributes(vipForm);
				} else {
					vipBrowser.execute("clearMessageHistory()");
					String noDataHtml = HtmlUtil.getNoDirsirHtml(Messages.history_norecord);
					appendBrowserHtml(vipBrowser, noDataHtml);
				}
			}

		});

	}

	/**
	 * Attribute definitions are cached in the memory service; when the cache is empty they are
	 * fetched once, converted to EcAttributeDefinitionForm by a fastjson serialise-and-parse round
	 * trip, stored, then used to render.
	 */
	private void loadVipAttributes(final EcVipInfoForm vipForm){
		//查询 属性字段
		List<EcAttributeDefinitionForm> attris=LocalSourceCtrl.getInstance().getMemoryService().getAttributeDefinitions();
		if(CollectionUtils.isEmpty(attris)){
			//请求VIP 属性
			HashMap<String,Object> _data=new HashMap<String, Object>();
			shortcutCtrl.requestData("ec_vipinfo_param_config",_data, new KsCommCommandImpl(DirsirInfo.this) {
				public void onSuccess(Object _obj) {
					PrintInfoUtil.print("  bean: " + _obj);
					if (_obj != null && _obj instanceof List && CollectionUtils.isNotEmpty((List)_obj)) {
						List<EcAttributeDefinitionForm> definitions = FastjsonUtils.newInstance().gsonToList(
								JSON.toJSONString(_obj), EcAttributeDefinitionForm.class);
						LocalSourceCtrl.getInstance().getMemoryService().setAttributeDefinitions(definitions);
						renderVipForm(vipForm,definitions);
					} else {
						vipBrowser.execute("clearMessageHistory()");
						String noDataHtml = HtmlUtil.getNoDirsirHtml(Messages.history_norecord);
						appendBrowserHtml(vipBrowser, noDataHtml);
					}
				}

			});
		}else{
			renderVipForm(vipForm, attris);
		}
	}



	/**
	 * Builds the whole VIP table as one appendHtml script. An attribute becomes a row only if its
	 * keyName exists in the VIP's JSON form and its display flag is true: keyName "remark" with
	 * display on and a remark present gives a row, a missing key gives none. vipInfo is set first
	 * because renderSelectRow reads it.
	 */
	private void renderVipForm(EcVipInfoForm vip,List<EcAttributeDefinitionForm> attributes ){
		vipInfo=vip;
		vipBrowser.execute("clearMessageHistory()");

		StringBuffer _html=new StringBuffer();
		_html.append("<table style=\"margin-top:5px\"  width=\"100%\" border=\"0\">");
		JSONObject json=JSONObject.fromObject(vip);
		for(EcAttributeDefinitionForm attribute:attributes){
			if(json.containsKey(attribute.getKeyName()) && NumberUtils.object2boolean(attribute.getDisplayEnable()) ){
				_html.append(renderAttribute(json,attribute));
			}
		}

		// 添加 按钮
		_html.append("<tr ><td height=\"50px\"></td><td   align=\"center\" style=\"height:22px\">");
		// The \\' sequences reach the script as \', so those quotes stay inside the single-quoted
		// appendHtml string; the button calls saveResult() in the page.
		_html.append("<div  style=\" width:72px; height:22px;line-height: 22px; " +
				"text-align:center;display: table-cell; cursor:pointer;vertical-align:middle;\" class=\"imgbt\" onclick=\"saveResult()\" " +
				"onmouseover=\"this.className=\\'imgbt_over\\'\" onmousedown=\"this.className=\\'imgbt_down\\'\" " +
				"onmouseup=\"this.className=\\'imgbt_over\\'\" onmouseout=\"this.className=\\'imgbt\\'\">");
		_html.append(Messages.dirsir_vipeok).append("</div>");
		_html.append("</td><td ></td></tr>");
		_html.append(" </table>");

		String html = _html.toString();
		String _script = "appendHtml('" + html + "')";
		// The result of execute is only logged.
		boolean bool = vipBrowser.execute(_script);
		PrintInfoUtil.print(" 设置会员信息 添加内容  bool： " + bool + "  _html: " + html);
	}

	/** 加载 VIP 分组   **/
	private void loadVipGroups(final EcVipInfoForm vip){
		// 获取 VIP 分组字段
		final String _code = "ec_vipgroup_query";
		// Builds an object literal of group id to JSON-quoted name, e.g. groups 1 "A" and 2 "B"
		// give {"1":"A","2":"B"}. Timers then run setOption at 100ms, setValues at 200ms and a
		// final flag reset at 300ms, in that order, and each clears vipModified so the page being
		// filled is not left counted as a user edit.
		shortcutCtrl.requestData(_code, new KsCommCommandImpl(DirsirInfo.this) {
			public void onSuccess(Object _obj) {
				// 设置下拉分组
				final List<EcVipGroupForm> groups = (List<EcVipGroupForm>) _obj;
				StringBuilder groupVision = new StringBuilder();
				if (groups != null && groups.size() > 0) {
					groupVision.append("{");
					for (EcVipGroupForm group : groups) {
						groupVision.append("\"").append(group.getGroupId()).append("\":")
								.append(JSON.toJSONString(KSUtil.getString(group.getGroupName())));
						groupVision.append(",");
					}
					int _count = groupVision.length();
					// Drops the trailing comma; this runs only inside the non-empty branch, so the
					// builder holds at least "{" plus one entry.
					groupVision.delete(_count - 1, _count);
					groupVision.append("}");
				}
				// Length is above zero only when groups were found, so an empty result skips
				// setOption.
				if (groupVision.length() > 0 ) {
					final String vcode= groupVision.toString();
					getDisplay().timerExec(100, new Runnable() {
						@Override
						public void run() {
							try {
								Object obj1 = vipBrowser.evaluate("return setOption(" + vcode + ")");
								PrintInfoUtil.print(" 设置分组下拉值  obj :" + obj1 + " vcode: " + vcode);
							}catch (Throwable e){
								PrintInfoUtil.print("  设置分组下拉值  vcode： "+ vcode, e);
							}finally {
								vipModified =false;
							}
						}
					});

				}
				// The builder is reused to form an object literal carrying the VIP's group id as a
				// string, passed to the page's setValues.
				if(vip!=null){
					groupVision.setLength(0);
					groupVision.append("{");
					groupVision.append("\"").append("groupId").append("\":\"").append(vip.getGroupId()).append("\",");
					if(KSUtil.isEmpty(vip.getRemark())){
						// 无说明时的默认信息
						String remark= Messages.dirsir_vipNotip;
					}
					groupVision.append("}");
					final String code = groupVision.toString();
					getDisplay().timerExec(200, new Runnable() {
						@Override
						public void run() {
							// textOnfocus is told whether a remark exists before setValues fills
							// the fields.
							boolean b = vipBrowser.execute("textOnfocus("+ KSUtil.isNotEmpty(vip.getRemark()) +"); setValues("+ code +")");
							PrintInfoUtil.print(" 设置值 b:" + b + " code: "+code);
							vipModified =false;
						}
					});
				}
				getDisplay().timerExec(300,new Runnable() {
					@Override
					public void run() {
						vipModified =false;
					}
				});
			}
		});
	}

	private String renderAttribute(JSONObject vip,  EcAttributeDefinitionForm attribute ){
		// An unknown input type gives no row; known types other than the three below are shown as
		// read-only input rows.
		ColumnInputTypeEnum c= ColumnInputTypeEnum.getColumnTypeEnum(attribute.getInputType());
		if(c==null){
			return "";
		}
		//显示名称
		String _name=attribute.getDisplayName();
		//值
		String _value=vip.getString(attribute.getKeyName());
		//是否可以编辑
		boolean editable=attribute.getEditable();
		switch (c){
			case INPUT:
				return renderInputRow(_name, _value, editable);
			case SELECT:
				 return renderSelectRow(_name, _value, editable);
			case TEXTAREA:
				return renderTextareaRow(_name, _value, editable);
			default:
				return renderInputRow(_name, _value, false);
		}
	}

	/**
	 * A null value becomes empty; editable rows get a cell holding a single space, others show the
	 * escaped value in a div with a matching tooltip.
	 */
	private String renderInputRow(String name,String value,boolean editable){
		StringBuffer _html=new StringBuffer();
		if(value==null){
			value="";
		}
		String _name = escapeMarkup(name);
		String _value = escapeMarkup(KSUtil.getString(value));
		_html.append("<tr><td  class=\"tb-l\"><div class=\"tb-l-div\" " +
				"title=\"").append(_name).append("\">")
				.append(_name).append("</div></td>");
		_html.append("<td colspan=\"2\"  class=\"tb-r\">");
		if(NumberUtils.object2boolean(editable)){
			_html.append(" ");
		}else{
			_html.append("<div class=\"tb-l-div\" title=\"")
					.append(_value)
					.append("\">")
					.append(_value)
					.append("</div>");
		}
		_html.append("</td></tr>");
		return _html.toString();
	}
	private String renderSelectRow(String name,String value,boolean editable){
		StringBuffer _html=new StringBuffer();

		// The select named groupId is emitted with no options; loadVipGroups, started here with
		// the vipInfo set by renderVipForm, fills it later through setOption. The add icon sets
		// the VIP_ADD title handled in loadVipBrowser.
		String _name= HtmlUtil.checkHtml(name);
		_html.append("<tr><td  class=\"tb-l\"><div class=\"tb-l-div\" title=\"")
				.append(_name).append("\">")
				.append(_name).append("</div></td>");
		_html.append(" <td class=\"tb-r\">  <select   style=\"width:100%\" " +
				"name=\"groupId\"  onchange=\"modifyListener()\"  >");
		_html.append("</select></td> ");
		_html.append("<td>");
		_html.append("<div id=\"vip_add\" " +
				"onclick=\"document.title=\\'VIP_ADD\\'\"  " +
				"style=\"cursor:pointer; width:16px;height:16px; ");
		_html.append("background: url(images/base_add.png) 0px 0px;\" " +
				"onmouseover=\"this.style.backgroundPosition=\\'-16px 0px\\'\" " +
				"onmousedown=\"this.style.backgroundPosition=\\'-32px 0px\\'\" " +
				"onmouseout=\"this.style.backgroundPosition=\\'0px 0px\\'\" " +
				"onmouseup=\"this.style.backgroundPosition=\\'0px 0px\\'\"  ></div>");
		_html.append("</tr>");
		// 设置 VIP 分组信息
		loadVipGroups(vipInfo);
		return _html.toString();
	}
	/**
	 * Messages.dirsir_vipNotip acts as a placeholder, put back on blur when the text is empty and
	 * removed on focus; saveVipInfo treats that exact text as no remark. Values are escaped, so a
	 * newline becomes &#10; and the script string stays on one line.
	 */
	private String renderTextareaRow(String name,String value,boolean editable){
		StringBuffer _html = new StringBuffer();
		String _name = escapeMarkup(name);
		_html.append("<tr><td  class=\"tb-l\"><div class=\"tb-l-div\" " +
				"title=\"").append(_name).append("\">")
				.append(_name).append("</div></td>");
		_html.append(" <td class=\"tb-r\"> <textarea   style=\"width:100%;height:60px;" +
				"color: rgb(0, 0,0);white-space: pre-wrap|pre-line|pre\" ;  name=\"remark\"  id=\"remarkId\"  onkeyup=\"modifyListener()\" ");
		_html.append("  onfocus=\"if(value==\\'").append(Messages.dirsir_vipNotip);
		_html.append("\\' ){value=\\'\\' ; textOnfocus(true); }\"  onblur=\"if (value ==\\'\\'){value=\\'");
		_html.append(Messages.dirsir_vipNotip).append("\\' ; textOnfocus(false) ;}\" >");
		//textarea 中的换行需转为 &#10;
		if(!StringUtils.isEmpty(value)){
			_html.append(escapeMarkup(value));
		}
		_html.append("</textarea></td></tr>");
		return _html.toString();
	}

	/** 转义文本，使其可作为普通文本放入 appendHtml 的单引号脚本字符串中 */
	private static String escapeMarkup(String text){
		if(text==null){
			return "";
		}
		StringBuilder sb=new StringBuilder(text.length());
		for(int i=0;i<text.length();i++){
			char ch=text.charAt(i);
			switch(ch){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				case '\\': sb.append("&#92;"); break;
				case '\n': sb.append("&#10;"); break;
				case '\r': sb.append("&#13;"); break;
				case '\u2028': sb.append("&#8232;"); break;
				case '\u2029': sb.append("&#8233;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	/** 保存 VIP **/
	private void saveVipInfo(final Long vipId){
		// Reads groupId and remark from the page, checks the remark size, then sends an
		// asynchronous update; on success only the cached vipInfo is updated, and any exception is
		// logged.
		try {
			if (vipId == null) {
				return;
			}
			final Object groupId = vipBrowser.evaluate("return getValue('groupId')");
			final String remark = KSUtil.getString(vipBrowser.evaluate("return getValue('remark')"));
			// The limit counts UTF-8 bytes, not characters: 1500 Chinese characters at 3 bytes
			// each make 4500 bytes and are rejected.
			if (EncodingUtil.getBytes(remark, "UTF-8").length > 4000) {
				String alertText = KSValidateDialog.tooLargeBytesMessage(Messages.dirsir_vipexplain, 4000);
				KSPromptDialog.showErrorShort(getShell(),alertText);
				return;
			}
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("groupId", groupId);
			// The placeholder text is sent as a null remark, and the success handler then leaves
			// the cached remark unchanged.
			if (Messages.dirsir_vipNotip.equals(remark)) {
				data.put("remark", null);
			} else {
				data.put("remark", remark);
			}
			data.put("vipId", vipId);
			shortcutCtrl.updateClientSettings("ec_vipinfo_update", new KsCommCommandImpl((Shell) getShell()) {
				public void onSuccess(Object obj) {
					if (vipInfo != null) {
						vipInfo.setGroupId(NumberUtils.object2Long(groupId));
						if (!Messages.dirsir_vipNotip.equals(remark)) {
							vipInfo.setRemark(remark);
						}
					}
					KSPromptDialog.showSaveSuccessDefault(getOwner());
				}
			}, data);
		}catch (Exception e){
			PrintInfoUtil.print("保存会员说明", e);
		}
	}
}
