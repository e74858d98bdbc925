/*
 * Builds the advanced-query dialog for the history record list: a five-column grid of labelled
 * filter controls, some shown only when the memory service grants area, source, record-id, union
 * or delete-query flags. Each control is tagged with a field name, and initData fills the controls
 * from the advanced query form held by historyRecord. Five combos load their items from
 * LocalHistoryDBServiceImpl on first mouse-down, and the dialog-tag tree loads through an
 * asynchronous controller query. saveOrUpate reads the controls back into that same form, records
 * a usage event for each filled field, asks the controller to refresh history and closes; onCancel
 * resets every control to defaults.
 */
package cn.jalsavel.cs.maintool.history;

import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.maintool.VisitorHistoryRecordCtrl;
import cn.jalsavel.cs.maintool.HistoryRecord;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSCardAutoTip;
import cn.jalsavel.frame.widgets.KsComboTree;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.service.local.impl.LocalHistoryDBServiceImpl;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.onlinecs.OcDialogClassificationCfgForm;
import cn.jalsavel.web.form.onlinecs.OcSourceTypeForm;
import cn.jalsavel.web.form.query.OcVisitorInfoAdvQueryForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

/**
 * Dialog whose controls act as a view of OcVisitorInfoAdvQueryForm: createContent builds them,
 * initData copies form values in, saveOrUpate copies them back out, and onCancel writes defaults
 * into them.
 */
public class HistoryQueryDialog extends LeaveWordDialog{
	
	/**
	 * Controller used for its memoryService and dbService, for the asynchronous
	 * dialog-classification query and for refreshHistory after a save.
	 */
	private VisitorHistoryRecordCtrl visitorHistoryCtrl;
	
	/**
	 * 历史记录
	 */
	private HistoryRecord historyRecord;
	
	/**
	 * 查询条件面板
	 */
	private Composite queryComposite;
	
	/**
	 * These five combos are created with style 0 and start with no items; addLazyLoadListeners
	 * fills them on first click. They stay null when their privilege-gated row is not built, which
	 * is why later code null-checks most of them.
	 */
	private Combo serviceEvaluateCombo;
	
	private Combo sourceProvinceCombo;
	
	private Combo keywordCombo;
	
	private Combo browserCombo;
	
	private Combo sourceIpInfoCombo;
	
	/**
	 * Kept in a field, but nothing else in this class reads it after createContent.
	 */
	private Text sourceIpText;
	
	/**
	 * Both arguments are stored for createContent, which runs later and reads historyRecord's
	 * advanced query form for initial values.
	 */
	public HistoryQueryDialog(Shell parentShell, HistoryRecord historyRecord, VisitorHistoryRecordCtrl visitorHistoryCtrl) {
		super(parentShell);
		this.visitorHistoryCtrl = visitorHistoryCtrl;
		this.historyRecord = historyRecord;
	}
	
	@Override
	public void initShellLayout(Shell shell) {}
	
	/**
	 * Counts the rows built so far; addRowSpacer uses its parity to decide where spacers go. Loop
	 * variables named k inside methods are separate locals and do not change it.
	 */
	int k = 0;
	
	/**
	 * Builds every filter row in a fixed order, then calls initData, adds key listeners and the
	 * button bar, and wires lazy loading. The lazy listeners come last, so initData has already
	 * set text on the still-empty lazy combos.
	 */
	@Override
	public void createContent(Composite parent) {
		setCompactTitle(Messages.base_advquery);
		
		// The two booleans come from isVisitorOnline called with privilege names. They decide
		// whether the area rows (province, IP, network company) and the source rows (keywords,
		// search engine, source page, source type) are built at all.
		LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		//是否看到地域信息
		boolean isViewArea = memoryService.isVisitorOnline(Privileges.RE_OCVIEWAREA.name());
		//是否看到客户来源信息
		boolean isViewSource = memoryService.isVisitorOnline(Privileges.RE_OCVIEWSOURCE.name());
		
		// Five columns hold two label-control pairs per grid line, plus the spacer that
		// addRowSpacer places between them.
		queryComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(5, false);
		gridLayout.marginTop= 10;
		gridLayout.marginBottom = 15;
		gridLayout.marginLeft = 30;
		gridLayout.marginRight = 30;
		gridLayout.verticalSpacing = 7;
		queryComposite.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 740 ;
		queryComposite.setLayoutData(gridData);
		
		Combo combo = null;
		Text text = null;
		// One LinkedHashMap is cleared and reused for each option list. Insertion order becomes
		// combo index order, so index 0 is always the all entry, which maps to a null value
		// meaning no filter.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		//0 对话类型
		map.put(Messages.base_all, null);
		// This option is added only when isVisitorBlocked returns true for the AF_ALLHD service
		// name, so the indexes of the following options shift by one when it is absent.
		if(memoryService.isVisitorBlocked(IncrementServices.AF_ALLHD.name())){
			map.put(Messages.visitor_dialogtype_onlyview, "dt_v_ov");  			//仅访客查看
		}
		map.put(Messages.visitor_dialogtype_noreceivedia, "dt_v_ovp");  	//访客未收录
		map.put(Messages.visitor_dialogtype_vnomsg, "dt_v_nm");  			//访客留言
		map.put(Messages.visitor_dialogtype_noaccept, "dt_c_na");  			//未接入
		map.put(Messages.visitor_dialogtype_snomsg, "dt_c_nm");  			//客服留言
		map.put(Messages.visitor_dialogtype_normal, "dt_d_n");  			//正常对话
		map.put(Messages.visitor_dialogtype_good, "dt_d_g");  				//好对话
		map.put(Messages.visitor_dialogtype_better, "dt_d_b");  			//优质对话
		map.put(Messages.visitor_dialogtype_other, "dt_d_o");  				//其他
		combo = createComboRow(queryComposite, Messages.visitor_dialog_type, map);
		setFieldName(combo, "dialogType");
		fieldLabels.put("dialogType", Messages.visitor_dialog_type);
		
		// The language row below is built with addLabel directly rather than through a row helper,
		// so the counter is advanced here to keep the spacer placement in step.
		addRowSpacer();//分割符
		
		//1 访客语言
		addLabel(queryComposite, Messages.visitor_lang + "：");
		combo = frameUtil.createLanguageComboWithEmpty(queryComposite, null, 1, Messages.base_all);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		setFieldName(combo, "language");
		fieldLabels.put("language", Messages.visitor_lang);
		
		//2 结束方式
		map.clear();
		map.put(Messages.base_all, null);
		map.put(Messages.visitor_endtype_visitorend, "et_v_e");		// 访客关闭
		map.put(Messages.visitor_end_type_customerend, "et_c_e");	// 客服关闭
		map.put(Messages.visitor_end_type_customeroff, "et_c_o");	// 客服掉线
		map.put(Messages.visitor_end_type_customerquit, "et_c_q");	// 客服注销
		map.put(Messages.visitor_end_type_dialogtimeout, "et_d_t");	// 对话超时
		map.put(Messages.dialog_record_transite, "et_t_s");			// 站内转接
		map.put(Messages.dialog_record_transocean, "et_t_c");		// 跨站转接
		map.put(Messages.dialog_record_refuse, "et_c_r");			// 拒绝接入
		combo = createComboRow(queryComposite, Messages.visitor_end_type, map);
		setFieldName(combo, "endType");
		fieldLabels.put("endType", Messages.visitor_end_type);

		//更新 对话请求类型
		map.clear();
		map.put(Messages.base_all, null);
		map.put(Messages.visttor_requesttype_customer, "rt_c");  //客服
		map.put(Messages.visttor_requesttype_visitor, "rt_v");  //访客
		map.put(Messages.visttor_requesttype_site, "rt_ct");  //网点
		map.put(Messages.visttor_requesttype_overthrough, "rt_ot");  //超越了
		combo = createComboRow(queryComposite, Messages.visttor_request_type, map);
		setFieldName(combo, "requestType");
		fieldLabels.put("requestType", Messages.visttor_request_type);
		
		//关键词以及搜索引擎
		if(isViewSource){
			addRowSpacer();//分割符
			
			//3 关键词 
		    addLabel(queryComposite, Messages.base_keywords + "：");
			Composite parent0 = new Composite(queryComposite, SWT.NONE);
			parent0.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			GridLayout gridLayout0 = frameUtil.createGridLayout(3);
			gridLayout0.horizontalSpacing = 5;
			parent0.setLayout(gridLayout0);
			
			combo = projectGuiUtil.createCombo(parent0);
			// Local index that shadows the field k, so this loop does not disturb spacer counting.
			int k =0;
			map.clear();
			// Fuzzy match maps to 1 and exact match to 2. Index 0 is selected by default, so
			// keytype is 1 unless the user changes it.
			map.put("模糊匹配", 1);
			map.put("精确匹配", 2);
			
			for (Iterator<String> it = map.keySet().iterator(); it.hasNext(); k++) {
				String key = it.next();
				combo.add(KSUtil.getString(key));
				combo.setData(k + "", map.get(key));
			}
			combo.select(0);
			
			setFieldName(combo, "keytype");
			fieldLabels.put("keytype", Messages.base_keywords);
			
			// This keyword combo is editable input, not a fixed list. Its suggestions are added
			// lazily, and the user's free text becomes the keyword value.
			keywordCombo = projectGuiUtil.createCombo(parent0, SWT.BORDER);
			keywordCombo.setBackground(swtResources.getColor(R.color_white));
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			keywordCombo.setLayoutData(gridData);
			setFieldName(keywordCombo, "keyword");
			fieldLabels.put("keyword", Messages.base_keywords);
			
			//4 搜索引擎
			combo = createComboRow(queryComposite, Messages.visitor_searchengine, null);
			setFieldName(combo, "searchEngine");
			fieldLabels.put("searchEngine", Messages.visitor_searchengine);
			
			//---搜索来源
			k = 0;
			combo.add(Messages.base_all);
			combo.setData(k + "", null);
			for (CcConstant.Searchs engSearchs : CcConstant.Searchs.values()) {
				k++;
				combo.add(Messages.getLanguageString(KSUtil.getString(engSearchs.name())));
				combo.setData(k + "", engSearchs.key().toLowerCase());
			}
			
			combo.select(0);
		}
		
		//地区信息
		if(isViewArea){
			//5 省份
			sourceProvinceCombo = combo = createComboRow(queryComposite, Messages.visitor_source_province, null, 0);
			setFieldName(combo, "sourceProvince");
			fieldLabels.put("sourceProvince", Messages.visitor_source_province);
		}
		
		//客户来源信息
		if(isViewSource){
			//6 来源网页
			text = createTextRow(queryComposite, Messages.base_source_page);
			setFieldName(text, "sourceUrl");
			fieldLabels.put("sourceUrl", Messages.base_source_page);
		}
		
		//地区信息
		if(isViewArea){
			//7 IP
			addRowSpacer();
			addLabel(queryComposite, Messages.visitor_source_ip + "：");
			Composite composite3 = new Composite(queryComposite, SWT.NONE);
			composite3.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			composite3.setLayout(frameUtil.createGridLayout(3));
			// The IP text sits in its own three-column composite, so it takes one cell of the
			// outer grid like the other rows.
			sourceIpText = text = projectGuiUtil.createText(composite3, SWT.BORDER, 300, null);
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			text.setBackground(swtResources.getColor(R.color_white));
			setFieldName(text, "sourceIp");
			fieldLabels.put("sourceIp", Messages.visitor_source_ip);
		}
			
		//8.1 访客id
		text = createTextRow(queryComposite, Messages.visitor_id);
		setFieldName(text, "visitorId");
		fieldLabels.put("visitorId", Messages.visitor_id);
		
		//来源信息
		if(isViewSource){
			//8 来源类型
			map.clear();
			map.put(Messages.base_all, null);
			map.put(Messages.visitor_sourcetype_enquire, 6);  		//咨询单
			map.put(Messages.visitor_sourcetype_link, 1);					//收录
			map.put(Messages.visitor_sourcetype_search2, 2);			//付费搜索
			map.put(Messages.visitor_sourcetype_blog, 3);				//博客
			map.put(Messages.visitor_sourcetype_bbs, 4);					//论坛
			map.put(Messages.visitor_sourcetype_email, 8);				//邮件
			map.put(Messages.visitor_sourcetype_friendly, 5);		//友情搜索
			map.put(Messages.visitor_sourcetype_weixin, 9);			//微信公众号
			map.put(Messages.visitor_sourcetype_mblog, 10);			//新浪微博
			map.put(Messages.visitor_sourcetype_zhikeduo, 17);		//知客多
			map.put(Messages.visitor_sourcetype_tencent, 22);		//腾讯系公众号
			map.put(Messages.visitor_sourcetype_fastapp, 18);		//fastapp
			map.put(Messages.visitor_sourcetype_sougou, 24);		//搜狗
			map.put(Messages.visitor_sourcetype_uc, 25);					//UC
			map.put(Messages.visitor_sourcetype_kuaishou, 26);		//快手
			
			
			map.put(Messages.visitor_sourcetype_xst, 13);		//效果图网
			
			map.put("百度消息中心", 14);		//百度消息中心
			
			map.put("百度搜索推广", 15);		//百度搜索推广
			map.put("百度信息流推广", 151);		//百度信息流推广
			map.put("百度熊掌号", 152);		//百度熊掌号
			map.put("百度自然搜索", 153);		//百度自然搜索
			map.put("百度百意", 154);		//百度百意
			map.put("百度其他", 155);		//百度其他
			map.put("百度知识营销", 156);		//百度知识营销
			map.put("百度PC搜索推广", 157);		//百度PC搜索推广
			map.put(Messages.visitor_sourcetype_toutiao, 16);		//今日头条
			map.put(Messages.visitor_sourcetype_360, 27);		//360
			// Custom source types from the memory service are appended with their own name as the
			// value, a String rather than an Integer. saveOrUpate uses that difference to store
			// them as sourceTypeStr with sourceType 7. A name equal to an existing key replaces
			// that entry's value in its original position.
			List<OcSourceTypeForm> sourceTypes = visitorHistoryCtrl.memoryService.getSourceTypes();
			if(sourceTypes!=null&&sourceTypes.size()>0){
				for (OcSourceTypeForm ocSourceTypeForm : sourceTypes) {
					String name = ocSourceTypeForm.getName();
					map.put(ocSourceTypeForm.getName(), name);
				}
			}
			combo = createComboRow(queryComposite, Messages.visitor_source_type, map);
			setFieldName(combo, "sourceType");
			fieldLabels.put("sourceType", Messages.visitor_source_type);
		}
		
		//9 服务评价
		serviceEvaluateCombo = combo = createComboRow(queryComposite, Messages.visitor_assess, null, 0);
		setFieldName(combo, "serviceEvaluate");
		fieldLabels.put("serviceEvaluate", Messages.visitor_assess);
		
		//10 系统浏览器
		browserCombo = combo = createComboRow(queryComposite, Messages.visitor_system_browser, null, 0);
		setFieldName(combo, "browser");
		fieldLabels.put("browser", Messages.visitor_system_browser);
		
		//地区相关
		if(isViewArea){
			//11 网络公司
			sourceIpInfoCombo = combo = createComboRow(queryComposite, Messages.visitor_netcompany, null, 0);
			setFieldName(combo, "sourceIpInfo");
			fieldLabels.put("sourceIpInfo", Messages.visitor_netcompany);
		}
	
		addRowSpacer();//分割符
		
		//12 首问客服
		addLabel(queryComposite, Messages.visitor_firstcsid + "：");
		// Customer trees are not named with setFieldName; saveOrUpate and initData read and write
		// their checked ids explicitly.
		newFirstCustomerTree = createCustomerTree(queryComposite,visitorHistoryCtrl);
		fieldLabels.put("newFirstCustomer", Messages.visitor_firstcsid);
		
		addRowSpacer();//分割符
		
		//13 接入客服
		addLabel(queryComposite, Messages.visitor_customer + "：");
		newCustomerTree = createCustomerTree(queryComposite,visitorHistoryCtrl);
		// Unlike the first-contact tree above, this tree and the robot-transfer tree below are set
		// to multi-select.
		newCustomerTree.setMultiSelect(true);
		fieldLabels.put("newCustomer", Messages.visitor_customer);

		//机器人转的客服列表
		addRowSpacer();//分割符
		addLabel(queryComposite, "机器人转人工客服：");
		robotCustomIdsTree = createCustomerTree(queryComposite,visitorHistoryCtrl);
		robotCustomIdsTree.setMultiSelect(true);
		fieldLabels.put("robotCustomIds", "机器人转人工客服");



		//客户分类
		custTypeTree = createClientTypeTree(queryComposite,Messages.report_clienteleclassify);
		fieldLabels.put("custType", Messages.report_clienteleclassify);
		
		//14 访客名称
		text = createTextRow(queryComposite, Messages.visitor_name);
		setFieldName(text, "visitorName");
		fieldLabels.put("visitorName", Messages.visitor_name);
		
		//15 访客发言条数
		Object[] arr2 = createNumberRangeRow(queryComposite, Messages.visitor_send_count);
		combo = (Combo) arr2[0];
		setFieldName(combo, "visitorSendNum"+"_sign");
		text = (Text) arr2[1];
		setFieldName(text, "visitorSendNum");
		fieldLabels.put("visitorSendNum", Messages.visitor_send_count);
		
		//16 客服发言条数
		Object[] arr3 = createNumberRangeRow(queryComposite, Messages.visitor_send_countserver);
		combo = (Combo) arr3[0];
		setFieldName(combo, "csSendNum"+"_sign");
		text = (Text) arr3[1];
		setFieldName(text, "csSendNum");
		fieldLabels.put("csSendNum", Messages.visitor_send_countserver);
		
		//17 对话搜索
		text = createTextRow(queryComposite, Messages.visitor_dialogsearch);
		setFieldName(text, "dialogSearch");
		fieldLabels.put("dialogSearch", Messages.visitor_dialogsearch);
		
		//18 访客轨迹搜索
		text = createTextRow(queryComposite, Messages.visitor_dvisittracksearch);
		setFieldName(text, "trackSearch");
		fieldLabels.put("trackSearch", Messages.visitor_dvisittracksearch);
		
		//19 对话所在页
		text = createTextRow(queryComposite, Messages.visitor_diapage);
		setFieldName(text, "diaPage");
		fieldLabels.put("diaPage", Messages.visitor_diapage);
		
		//20 首访页面
		text = createTextRow(queryComposite, Messages.visitor_firstweb);
		setFieldName(text, "curFirstViewPage");
		fieldLabels.put("curFirstViewPage", Messages.visitor_firstweb);
		
		//21 其他资料
		text = createTextRow(queryComposite, Messages.visitor_otherinfo);
		setFieldName(text, "info");
		fieldLabels.put("info", Messages.visitor_otherinfo);
		
		//22 访客设备
		map.clear();
		map.put(Messages.base_all, null);
		map.put(Messages.history_computer, "tt_pc");
		map.put(Messages.history_flatcomputer, "tt_ppc");
		map.put(Messages.history_hone, "tt_mb");
		combo = createComboRow(queryComposite, Messages.visitor_terminal_type, map, 8);
		setFieldName(combo, "terminalType");
		fieldLabels.put("terminalType", Messages.visitor_terminal_type);

		//23 qq号码
		text = createTextRow(queryComposite, Messages.card_qq);
		setFieldName(text, "qq");
		fieldLabels.put("qq", Messages.card_qq);
		
		//24 微信号码
		text = createTextRow(queryComposite, Messages.code_weixin);
		setFieldName(text, "msn");
		fieldLabels.put("msn", Messages.code_weixin);
		
		//25 手机号码
		text = createTextRow(queryComposite, Messages.history_mobile);
		setFieldName(text, "mobile");
		fieldLabels.put("mobile", Messages.history_mobile);
		
		//26 访客useragent
		text = createTextRow(queryComposite, Messages.tdvi_system_useragent);
		setFieldName(text, "userAgent");
		fieldLabels.put("userAgent", Messages.tdvi_system_useragent);
		
		//27 客服评分
		Object [] array = createComparatorRow(queryComposite, Messages.history_grade, null);
		setFieldName((Combo) array[0], "gradeNumSign");
		setFieldName((Text) array[1], "talkGrade");
		fieldLabels.put("talkGrade", Messages.history_grade);
		
		//对话对象备注
		text = createTextRow(queryComposite, Messages.cust_remark);
		setFieldName(text, "custRemark");
		fieldLabels.put("custRemark", Messages.cust_remark);
		
		addRowSpacer();//分割符
		
		addLabel(queryComposite, "对话标签：");
		// Each time fillTree runs, the tag tree marks its selection pending and reloads
		// classifications. initData also loads the tree asynchronously and restores the checked
		// tags.
		dialogClassifyTree = new KsComboTree(queryComposite, SWT.BORDER,32){
			
			@Override
			protected void fillTree(Tree tree) {
				setSelectionPending(true);
				//更新分类配置
				reloadClassifications();
			}
			
			@Override
			public void applySelection() {
				refreshSelectedText();
			}
			
			
			
		};	
		
		dialogClassifyTree.setDataType("clazzType");
		dialogClassifyTree.getPopupShell();
		dialogClassifyTree.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		//56 查询对话ID
		if(memoryService.isVisitorBlocked(IncrementServices.AF_OC_RECID.name())){
			text = createTextRow(queryComposite, Messages.history_recid);
			setFieldName(text, "recId");
			fieldLabels.put("recId", Messages.history_recid);
		}
		
		//56 首次应答时间
		Object[] rtFirstObjs = createComparatorRow(queryComposite, Messages.history_rtfirst, Messages.base_second);
		setFieldName((Combo) rtFirstObjs[0], "rtFirst_sign");
		setFieldName((Text) rtFirstObjs[1], "rtFirst");
		fieldLabels.put("rtFirst", Messages.history_rtfirst);
		
		//57 平均应答时间
		Object[] rtAvgObjs = createComparatorRow(queryComposite, Messages.history_rtavg, Messages.base_second);
		setFieldName((Combo) rtAvgObjs[0], "rtAvg_sign");
		setFieldName((Text) rtAvgObjs[1], "rtAvg");
		fieldLabels.put("rtAvg", Messages.history_rtavg);
		
		//58 最长应答时间
		Object[] rtLongestObjs = createComparatorRow(queryComposite, Messages.history_rtlongest, Messages.base_second);
		setFieldName((Combo) rtLongestObjs[0], "rtLongest_sign");
		setFieldName((Text) rtLongestObjs[1], "rtLongest");
		fieldLabels.put("rtLongest", Messages.history_rtlongest);
		
		//59 关键词对话
		text = createTextRow(queryComposite, Messages.history_keyworddialog);
		setFieldName(text, "keywordDialog");
		fieldLabels.put("keywordDialog", Messages.history_keyworddialog);
		
		//60 流程对话
		text = createTextRow(queryComposite, Messages.history_bidword);
		setFieldName(text, "bidWord");
		fieldLabels.put("bidWord", Messages.history_bidword);
		
		//61 关键词全局
		text = createTextRow(queryComposite, Messages.history_keywordall);
		setFieldName(text, "keywordAll");
		fieldLabels.put("keywordAll", Messages.history_keywordall);
		
		//62 对话线索
		map.clear();
		map.put(Messages.base_all, null);
		// Values here are the strings "1" and "2", not integers as in the source-type list.
		map.put("有线索", String.valueOf(1));  //有线索
		map.put("无线索", String.valueOf(2));  //无线索
		combo = createComboRow(queryComposite, Messages.history_dialogclues, map, 8);
		setFieldName(combo, "dialogClues");
		fieldLabels.put("dialogClues", Messages.history_dialogclues);

		//联系方式
		map.clear();
		map.put(Messages.base_all, null);
		map.put("留手机", String.valueOf(1));  //留手机
		map.put("留微信", String.valueOf(2));  //留微信
		map.put("留QQ", String.valueOf(3));  //留QQ
		map.put("无联系方式", String.valueOf(4));  //无联系方式
		combo = createComboRow(queryComposite, "联系方式", map,8);
		setFieldName(combo, "connectWay");
		fieldLabels.put("connectWay", "联系方式");

		//装入用户自定义的客户字段
		List<String> custFieldNames = visitorHistoryCtrl.dbService.getFilterableFields();
		if(custFieldNames!=null){
			for (String fieldName : custFieldNames) {
				text = createTextRow(queryComposite, fieldName);
				setFieldName(text, fieldName);
				fieldLabels.put(fieldName, fieldName);
			}
		}
		
		//隐私保护
		if(visitorHistoryCtrl.memoryService.isVisitorOnline(Privileges.RE_OCHDHISTORY_QUERYDELETE.name())){
			map.clear();
			map.put(Messages.base_all, null);
			map.put(Messages.visitor_notdel, 1);		//没有删除
			map.put(Messages.visitor_oneselfdel, 0);	//自己删除
			combo = createComboRow(queryComposite, Messages.visitor_delldiap, map);
			setFieldName(combo, "status");
			fieldLabels.put("status", Messages.visitor_delldiap);
		}
		map.clear();
		map = null;
		// Must run after every control exists, because setControlValues and the per-field setters
		// work on the controls built above.
		initData();
		
		addKeyListenerRecursive(queryComposite);
		createStatusButtonBar(parent, Messages.base_ok, Messages.base_clear, Messages.base_cancel);
		addLazyLoadListeners();
	}
	
	/**
	 * Right-aligned label in its own cell, placed directly before the control it names.
	 */
	private void addLabel(Composite parent, String text){
		Label label = projectGuiUtil.createLabel(parent, SWT.RIGHT, text);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.RIGHT;
		label.setLayoutData(gridData);
	}
	
	/**
	 * Each call adds one to the row count and creates a spacer only on even counts. For example,
	 * k=1 adds none, k=2 puts a spacer before the second field, and k=3 adds none, so spacers fall
	 * between pairs. The printTask call only logs the count.
	 */
	private void addRowSpacer(){
		k++;
		PrintInfoUtil.printTask("  k : " + k +"  :" + (k%2==0));
		if(k%2==0)
			frameUtil.createSpacer(queryComposite, 8);
	}
	
	/**
	 * The KS.NAME data is the key under which this control's value appears in the maps used by
	 * setControlValues and validateControls. Null or disposed controls are skipped without error.
	 */
	private void setFieldName(Control con, String name){
		if(con == null || con.isDisposed()){
			return;
		}
		con.setData(KS.NAME, name);
	}
	
	/**
	 * A comparator row whose trailing label is Messages.base_tiao.
	 */
	private Object[] createNumberRangeRow(Composite parent, String label){
		return createComparatorRow(parent, label, Messages.base_tiao);
	}
	
	/**
	 * Builds a label, then a three-column composite holding a comparator combo, a digits-only text
	 * and an optional trailing label. Each comparator string is also stored as data under its
	 * index, so index 1 carries ">". The combo starts on "=", and the array gives callers both
	 * controls to name.
	 */
	private Object[] createComparatorRow(Composite parent, String label, String rowEndLabel){
		addRowSpacer();
		Object objs[] = new Object[2];
		Combo combo = null;
		Text text = null;
		//label
		addLabel(parent, label + "：");
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridLayout = frameUtil.createGridLayout(3);
		gridLayout.horizontalSpacing = 5;
		composite.setLayout(gridLayout);
		String[] comparator = {"=", ">", "<"};
		combo = projectGuiUtil.createCombo(composite);
		objs[0] = combo;
		int k = 0;
		for (String option : comparator) {
			combo.add(option);
			combo.setData(k + "", option);
			k++;
		}
		combo.select(0);
		
		//input value
		text = projectGuiUtil.createText(composite, SWT.BORDER, 5, null);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.setBackground(swtResources.getColor(R.color_white));
		SWTUtil.setTextDigitsListener(text);
		objs[1] = text;
		// The trailing unit label is added only when rowEndLabel is not empty; the grade row
		// passes null and gets none.
		if(KSUtil.isNotEmpty(rowEndLabel)){
			projectGuiUtil.createLabel(composite,SWT.NONE, rowEndLabel);
		}
		return objs;
	}
	
	/**
	 * Advances the row counter before adding a label and a bordered text that fills the rest of
	 * its cell.
	 */
	private Text createTextRow(Composite parent, String label){
		addRowSpacer();
		Text text = null;
		addLabel(parent, label + "：");
		text = projectGuiUtil.createText(parent, SWT.BORDER, 300, null);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.setBackground(swtResources.getColor(R.color_white));
		return text;
	}
	
	/**
	 * Uses the default style value 8; the lazy combos call the four-argument form with 0 instead.
	 */
	private Combo createComboRow(Composite parent, String label, Map<String, Object> dataMap){
		return createComboRow(parent, label, dataMap, 8);
	}
	
	/**
	 * Adds each map key as visible text (through KSUtil.getString) and stores its value as data
	 * under the item's index string, so index "2" gives the third value. With a null map the combo
	 * has no items, and select(0) still runs.
	 */
	private Combo createComboRow(Composite parent, String label, Map<String, Object> dataMap, Integer  comboStyle){
		addRowSpacer();
		Combo combo = null;
		addLabel(parent, label + "：");
		combo = projectGuiUtil.createCombo(parent, comboStyle);
		combo.setBackground(swtResources.getColor(R.color_white));
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.minimumWidth = 220;
		combo.setLayoutData(gridData);
		int k = 0;
		if(dataMap!=null){
			Iterator it = dataMap.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				Object value = dataMap.get(key);
				combo.add(KSUtil.getString(key));
				combo.setData(k + "", value);
				k++;
			}
		}
		combo.select(0);
		return combo;
	}
	
	/**
	 * The tree's data type is clientType. It loads the memory service's client types, leaving out
	 * any whose delStatus is 1, then checks the ids stored in the form's custType. fillTree
	 * reloads the types each time the tree is filled.
	 */
	private KsComboTree createClientTypeTree(Composite parent, String label) {
		addRowSpacer();
		KsComboTree combo = null;
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		List<CrmClientTypeForm> clientTypes = localMemoryService.getClientTypes();
		addLabel(parent, label + "：");
		combo = new KsComboTree(parent, SWT.BORDER,32){
			@Override
			protected void fillTree(Tree tree) {
				reloadClientTypes();
			}
			
			@Override
			public void applySelection() {
				refreshSelectedText();
			}
			
		};
		combo.setDataType("clientType");
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		combo.loadClientTypes(clientTypes.stream().filter(c -> Objects.isNull(c.getDelStatus()) || c.getDelStatus() != 1).collect(Collectors.toList()), true, 2);
		String custType = historyRecord.getAdvQueryForm().getCustType();
		combo.setSelectionPending(true);
		combo.setCheckedIds(custType);
		return combo;
	}

	/**
	 * Copies the stored query into the controls: the bean is turned into a map, custom field
	 * values are merged in, and setControlValues matches map keys to control names. Trees and lazy
	 * combos are then set one by one, and dialog tags wait for an asynchronous query.
	 */
	@Override
	public void initData() {
		OcVisitorInfoAdvQueryForm visitorInfoAdvQueryForm = historyRecord.getAdvQueryForm();
		PrintInfoUtil.print("----sourceProvince: "+visitorInfoAdvQueryForm.getSourceProvince());
		Map<String, Object> dataMap = KSUtil.setBean2Map(visitorInfoAdvQueryForm);
		//合并自定义字段的值
		if(visitorInfoAdvQueryForm.getCustFildsMap()!=null){
			dataMap.putAll(visitorInfoAdvQueryForm.getCustFildsMap());
		}
		//sourceType为7时表示自定义来源类型，改用sourceTypeStr回填
		Integer sourceType = NumberUtils.object2Integer(dataMap.get("sourceType"));
		String sourceTypeStr = visitorInfoAdvQueryForm.getSourceTypeStr();
		
		if(NumberUtils.isEqualsInt(sourceType, 7) && sourceTypeStr!=null){
			dataMap.put("sourceType", sourceTypeStr);
		}
		
		frameUtil.setControlValues(queryComposite, dataMap);
		//处理首问，接入等特殊对象
		if(newFirstCustomerTree!=null){
			newFirstCustomerTree.setCheckedIds(visitorInfoAdvQueryForm.getNewFirstCustomer());
		}
		if(newCustomerTree!=null){
			newCustomerTree.setCheckedIds(visitorInfoAdvQueryForm.getNewCustomer());
		}
		//机器人转的客服列表
		if(robotCustomIdsTree!=null){
			robotCustomIdsTree.setCheckedIds(visitorInfoAdvQueryForm.getRobotCustomIds());
		}
		if(custTypeTree !=null) {
			custTypeTree.setCheckedIds(visitorInfoAdvQueryForm.getCustType());
		}
		// The lazy combos have no items yet, so their stored values are shown as plain text
		// instead of being selected.
		if(serviceEvaluateCombo!=null){
			serviceEvaluateCombo.setText(KSUtil.getString(visitorInfoAdvQueryForm.getServiceEvaluate()));
		}
		if(sourceProvinceCombo!=null){
			sourceProvinceCombo.setText(KSUtil.getString(visitorInfoAdvQueryForm.getSourceProvince()));
		}
		if(keywordCombo!=null){
			keywordCombo.setText(KSUtil.getString(visitorInfoAdvQueryForm.getKeyword()));
		}
		if(browserCombo!=null){
			browserCombo.setText(KSUtil.getString(visitorInfoAdvQueryForm.getBrowser()));
		}
		if(sourceIpInfoCombo!=null){
			sourceIpInfoCombo.setText(KSUtil.getString(visitorInfoAdvQueryForm.getSourceIpInfo()));
		}
		// The classification list comes back through a callback. It is cached in the memory
		// service and then used to fill the tree and re-check the form's saved tags.
		if(this.dialogClassifyTree != null) {
			final OcVisitorInfoAdvQueryForm queryForm = visitorInfoAdvQueryForm;
			visitorHistoryCtrl.queryData("dialogClassify_query", null, new KsCommCommandImpl(this) {
				@Override
				public void onResult(Object data) {
					List<OcDialogClassificationCfgForm> list = (List<OcDialogClassificationCfgForm>) data;
					visitorHistoryCtrl.memoryService.setDialogClassifications(list);
					fillClassifyTree(dialogClassifyTree, list, queryForm);
				}
			});
		}
	}
	
	/**
	 * 更新对话标签树
	 * @param treeEditor tree编辑器
	 * @param list 对话分类配置
	 * @param queryForm 查询条件，用于回填已选项
	 */
	private void fillClassifyTree(KsComboTree treeEditor, List<OcDialogClassificationCfgForm> list, OcVisitorInfoAdvQueryForm queryForm) {
		// The result can arrive after the dialog is closed, so a missing or disposed tree ends the
		// call.
		if(treeEditor == null || treeEditor.isDisposed()) {
			return;
		}
		
		// Entries with delStatus 1 are left out. Then the form's dialogClassification ids are
		// checked.
		treeEditor.loadClassifications(list.stream().filter(c -> Objects.isNull(c.getDelStatus()) || c.getDelStatus() != 1).collect(Collectors.toList()), null);
		
		treeEditor.setCheckedIds(queryForm.getDialogClassification());
	}
	
	/**
	 * Replaces all items. Any item 16 characters or longer is cut to its first 15 characters, and
	 * the cut text is used as both display and data: a 20-character province name keeps characters
	 * 0 to 14.
	 */
	private void fillComboItems(Combo combo, List<String> items){
		if(combo != null){
			combo.removeAll();
		}
		if(items==null)
			return;
		int k = 0;
		for (String item : items) {
			if(item.length()>=16){
				item = item.substring(0,15);
			}
			combo.add(KSUtil.getString(item));
			combo.setData(k + "", item);
			k++;
		}
	}

	/**
	 * One shared listener serves all five lazy combos and tells them apart by the event's widget.
	 * On the first mouse-down on a combo it queries that field's values with the current form,
	 * fills the combo and then removes itself from that combo only, so each query runs at most
	 * once per dialog.
	 */
	public void addLazyLoadListeners(){
		MouseClickListener listener = new MouseClickListener(){
			public void mouseDown(MouseEvent e) {
				Widget widget = e.widget;
				if(widget.equals(serviceEvaluateCombo)){
					OcVisitorInfoAdvQueryForm queryForm = historyRecord.getAdvQueryForm();
					List<String> items = LocalHistoryDBServiceImpl.getInstance().queryFieldValues("serviceEvaluate", queryForm);
					fillComboItems(serviceEvaluateCombo, items);
					serviceEvaluateCombo.removeMouseListener(this);
				}else if(widget.equals(sourceProvinceCombo)){
					OcVisitorInfoAdvQueryForm queryForm = historyRecord.getAdvQueryForm();
					List<String> items = LocalHistoryDBServiceImpl.getInstance().queryFieldValues("sourceProvince", queryForm);
					fillComboItems(sourceProvinceCombo, items);
					sourceProvinceCombo.removeMouseListener(this);
				}else if(widget.equals(keywordCombo)){
					OcVisitorInfoAdvQueryForm queryForm = historyRecord.getAdvQueryForm();
					List<String> items = LocalHistoryDBServiceImpl.getInstance().queryFieldValues("keyword", queryForm);
					
					String keyword = queryForm.getKeyword();
					
					// The saved keyword is kept among the suggestions. If the query returns null,
					// the list holds just the keyword; if the keyword is missing from the list, it
					// goes to the front.
					if(items == null && KSUtil.isNotEmpty(keyword)){
						items = new ArrayList<String>();
						items.add(queryForm.getKeyword());
					}else if(items != null){
						boolean isExists = false;
						for (String item : items) {
							if(item.equals(keyword)){
								isExists = true;
							}
						}
						if(!isExists && keyword != null){
							items.add(0, keyword);
						}
					}
					if(items != null && items.size() >0){
						fillComboItems(keywordCombo, items);
					}
					// Filling the combo removes all items first, so the current keyword is written
					// back as text afterward.
					if(KSUtil.isNotEmpty(keyword)){
						keywordCombo.setText(keyword);
					}
					
					keywordCombo.removeMouseListener(this);
				}else if(widget.equals(browserCombo)){
					OcVisitorInfoAdvQueryForm queryForm = historyRecord.getAdvQueryForm();
					List<String> items = LocalHistoryDBServiceImpl.getInstance().queryFieldValues("browser", queryForm);
					fillComboItems(browserCombo, items);
					browserCombo.removeMouseListener(this);
				}else if(widget.equals(sourceIpInfoCombo)){
					OcVisitorInfoAdvQueryForm queryForm = historyRecord.getAdvQueryForm();
					List<String> items = LocalHistoryDBServiceImpl.getInstance().queryFieldValues("sourceIpInfo", queryForm);
					fillComboItems(sourceIpInfoCombo, items);
					sourceIpInfoCombo.removeMouseListener(this);
				} 
			}
		};
		if(serviceEvaluateCombo!=null){
			serviceEvaluateCombo.addMouseListener(listener);
		}
		if(sourceProvinceCombo!=null){
			sourceProvinceCombo.addMouseListener(listener);
		}
		if(keywordCombo!=null){
			keywordCombo.addMouseListener(listener);
		}
		if(browserCombo!=null){
			browserCombo.addMouseListener(listener);
		}
		if(sourceIpInfoCombo!=null){
			sourceIpInfoCombo.addMouseListener(listener);
		}
	}
	
	/**
	 * Maps each field name to its display label; saveOrUpate only records a usage event for keys
	 * found here.
	 */
	private Map<String,String> fieldLabels = new HashMap<String,String>();
	
	private KsComboTree newFirstCustomerTree;
	
 	private KsComboTree newCustomerTree;

 	private KsComboTree robotCustomIdsTree;

	private KsComboTree custTypeTree;
	
	private KsComboTree dialogClassifyTree;
	
	/**
	 * Returns false only when the union rule rejects the visitor name, leaving the dialog open.
	 * Otherwise it updates the form held by historyRecord, refreshes history and closes. Any
	 * Throwable is printed, and true is still returned.
	 */
	@Override
	public boolean saveOrUpate() {
		try{
			boolean enableUnion = visitorHistoryCtrl.memoryService.isVisitorBlocked(IncrementServices.AF_DIY_HDUNION.name());
			Map<String, Object> dataMap = new HashMap<String, Object>();
			// Fills dataMap with the current control values, keyed by the names given through
			// setFieldName.
			frameUtil.validateControls(queryComposite, dataMap, false);
			
			//判断如果开启union联合查询，且不能同时使用 "&&" 和 "||"
			if(enableUnion){
				String visitorName = KSUtil.getString(dataMap.get("visitorName"));
				if(!"".equals(visitorName) && visitorName.contains("||") && visitorName.contains("&&")){
					showTip("“&&”和“||”联接查询不能同时使用");
					return false;
				}
			}
			
			// Only non-null values of the current filterable fields go into custFields, which
			// replaces the form's custom field map as a whole.
			List<String> custFieldNames = visitorHistoryCtrl.dbService.getFilterableFields();
			Map<String, Object> custFields = new HashMap<String, Object>();
			for (String fieldName : custFieldNames == null ? new ArrayList<String>() : custFieldNames) {
				Object fieldVal = dataMap.get(fieldName);
				if(fieldVal != null){
					custFields.put(fieldName, fieldVal);
				}
			}
			
			//转成form对象 Start
			OcVisitorInfoAdvQueryForm visitorInfoAdvQueryForm = historyRecord.getAdvQueryForm();
			visitorInfoAdvQueryForm.setIsAdv(true);
			SWTUtil.map2Bean(dataMap, visitorInfoAdvQueryForm);
			visitorInfoAdvQueryForm.setCustFildsMap(custFields);
			// Each filled field with a known label is recorded once. For example, visitorName
			// "abc" records HISTORY_VISITORNAME with the visitor name label and count "1".
			for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
				if(KSUtil.isNotEmpty(KSUtil.getString(entry.getValue())) && fieldLabels.containsKey(entry.getKey())){
					LocalStatisticsImpl.getInstance().recordEvent("HISTORY_" + entry.getKey().toUpperCase(), fieldLabels.get(entry.getKey()), "1");
				}
			}
			//对sourceType特别处理
			Object sourceTypeObj = dataMap.get("sourceType");
			if(KSUtil.getInteger(sourceTypeObj)==null && sourceTypeObj!=null){
				visitorInfoAdvQueryForm.setSourceTypeStr(KSUtil.getString(sourceTypeObj));
				visitorInfoAdvQueryForm.setSourceType(7);
			}
			
			// Tree selections are not in dataMap, so their checked ids are copied into the form as
			// strings here.
			if(custTypeTree != null) {
				String custeTypeStr = custTypeTree.getCheckedIdsString();
				visitorInfoAdvQueryForm.setCustType(custeTypeStr);
			}
			if(dialogClassifyTree != null) {
				String dialogClassifyStr = dialogClassifyTree.getCheckedIdsString();
				visitorInfoAdvQueryForm.setDialogClassification(dialogClassifyStr);
			}

			//处理首问，接入等特殊对象 Start
			if(newFirstCustomerTree!=null){
				String newFirstCustomer = newFirstCustomerTree.getCheckedIdsString();
				visitorInfoAdvQueryForm.setNewFirstCustomer(newFirstCustomer);
				if(KSUtil.isNotEmpty(visitorInfoAdvQueryForm.getNewFirstCustomer()))
					LocalStatisticsImpl.getInstance().recordEvent("HISTORY_" + "NEWFIRSTCUSTOMER", fieldLabels.get("newFirstCustomer"), "1");
			}
			if(newCustomerTree!=null){
				String newCustomer = newCustomerTree.getCheckedIdsString();
				visitorInfoAdvQueryForm.setNewCustomer(newCustomer);
				if(KSUtil.isNotEmpty(visitorInfoAdvQueryForm.getNewCustomer()))
					LocalStatisticsImpl.getInstance().recordEvent("HISTORY_" + "NEWCUSTOMER", fieldLabels.get("newCustomer"), "1");
			}
			if(robotCustomIdsTree!=null){
				String robotCustomIds = robotCustomIdsTree.getCheckedIdsString();
				visitorInfoAdvQueryForm.setRobotCustomIds(robotCustomIds);
			}
			visitorHistoryCtrl.refreshHistory();
			close();
		}catch(Throwable e){
			PrintInfoUtil.print(e);
		}
		return true;
	}
	
	/**
	 * Shows a tip over the query panel's full width, placed at y 30 with height 30.
	 */
	private void showTip(String msg) {
		KSCardAutoTip cardTip = new KSCardAutoTip(getShell());
		Rectangle rect = this.queryComposite.getBounds();
		rect.y = 30;
		rect.height = 30;
		cardTip.show(this.queryComposite, msg, rect, SWT.NONE, true);
	}

	/**
	 * Writes defaults into the controls rather than into historyRecord's form, so the stored query
	 * changes only when saveOrUpate runs. Defaults are "=" for both send-count signs, an empty
	 * province, status 1 and containIp 1; trees and lazy combos are cleared separately.
	 */
	@Override
	public void onCancel() {
		OcVisitorInfoAdvQueryForm visitorInfo = new OcVisitorInfoAdvQueryForm();
		visitorInfo.setVisitorSendNum_sign("=");
		visitorInfo.setCsSendNum_sign("=");
		visitorInfo.setSourceProvince("");	
		visitorInfo.setStatus(1);
		visitorInfo.setContainIp(1);
	    Map<String, Object> rawData = KSUtil.setBean2Map(visitorInfo);
		frameUtil.setControlValues(queryComposite, rawData);
		//处理首问，接入等特殊对象
		if(newFirstCustomerTree!=null){
			newFirstCustomerTree.setCheckedIds("");
		}
		if(newCustomerTree!=null){
			newCustomerTree.setCheckedIds("");
		}
		//机器人转的客服列表
		if(robotCustomIdsTree!=null){
			robotCustomIdsTree.setCheckedIds("");
		}
		// serviceEvaluateCombo and browserCombo are created in every case by createContent, so
		// they need no null check here.
		serviceEvaluateCombo.setText("");
		if(sourceProvinceCombo!=null){
			sourceProvinceCombo.setText("");
		}
		if(keywordCombo!=null){
			keywordCombo.setText("");
		}
		browserCombo.setText("");
		if(custTypeTree!=null) {
			custTypeTree.setCheckedIds("");
		}
		if(sourceIpInfoCombo!=null){
			sourceIpInfoCombo.setText("");
		}
		if(dialogClassifyTree!=null){
			dialogClassifyTree.setCheckedIds("");
		}
	}
	
}
