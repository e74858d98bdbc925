/*
 * Builds a read-only details panel for a visitor's message and fills it on demand. buildLayout
 * must run first: it lays out label/value pairs in a two-column grid inside a scroll area and tags
 * each value box with a field name. showDetails then turns a form into a map keyed by those names,
 * adjusts a few values and hands the map to frameUtil.fillControls. Handling records are rebuilt
 * on every showDetails call in a child composite created after the fixed fields, and every path
 * ends by re-laying out the scroll area.
 */
package cn.jalsavel.cs.maintool.leaveword;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.ui.PublicShell;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSStringUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcLeavewordDealCsForm;
import cn.jalsavel.web.form.onlinecs.OcLeavewordForm;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * 留言详细信息：包含访客信息和处理记录（没有处理记录时，只有访客信息部分）
 */
public class VisitorLeaveWordDetails extends PublicShell{
	private Composite 			contentComposite;
	private KSScrollComposite 	scrollComposite;
	/**
	 * Null until the first showDetails call, then caches whether the user lacks the
	 * keyword-viewing privilege; the check is not repeated on later calls.
	 */
	private Boolean				keywordMasked;
	/**
	 * Holds the handling records of the message currently shown; showDetails replaces it wholesale
	 * each time.
	 */
	private Composite 			dealListComposite;

	public VisitorLeaveWordDetails(Composite parent) {
		super(parent);
	}

	@Override
	public void buildLayout(Composite parentComposite){
		// Comma-delimited list of optional fields to build, read from the parent's data. An empty
		// string builds every optional field; otherwise a field appears only if the string
		// contains its token, e.g. ",phone,email" builds phone and email but not username, QQ or
		// title. Time, source and content fields are always built.
		String hiddenItem = KSUtil.getString(parentComposite.getData(KS.VALUE));
		
		//scrollComposite
		scrollComposite = new KSScrollComposite(parentComposite);
		contentComposite = scrollComposite.getContent();
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.verticalSpacing = 10;
		gridLayout.marginTop = 2;
		contentComposite.setLayout(gridLayout);
		contentComposite.setBackground(swtResources.getColor(R.color_grayf5));
		// Forces every child to draw on this gray background instead of its own.
		contentComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		Text text;
		//留言时间
		text = createLabeledField(contentComposite, Messages.leaveword_time); setFieldName(text, "leaveTime");
		//用户名
		if("".equals(hiddenItem) || hiddenItem.contains(",username")){
			text = createLabeledField(contentComposite, Messages.visitor_truename); setFieldName(text, "username");
		}
		//电话
		if("".equals(hiddenItem) || hiddenItem.contains(",phone")){
			text = createLabeledField(contentComposite, Messages.visitor_phone); setFieldName(text, "phone");
		}
		//Email
		if("".equals(hiddenItem) || hiddenItem.contains(",email")){
			text = createLabeledField(contentComposite, Messages.leaveword_mailbox); setFieldName(text, "email");
		}
		//QQ
		if("".equals(hiddenItem) || hiddenItem.contains(",qq")){
			text = createLabeledField(contentComposite, Messages.card_qq); setFieldName(text, "qq");
		}

		//自定义项
		for (KSStringUtil.LEAVE_DIYCOL diycol : KSStringUtil.LEAVE_DIYCOL.values()) {
			// Custom columns are matched on their getName() value with no leading comma, unlike
			// the fixed fields above.
			if("".equals(hiddenItem) || hiddenItem.contains(diycol.getName())){
				text = createLabeledField(contentComposite, diycol.getValue()); setFieldName(text, diycol.name());
			}
		}
		
		//来源Ip
		text = createLabeledField(contentComposite, Messages.visitor_source_ip); setFieldName(text, "sourceIp");
		//来源地(省份)
		text = createLabeledField(contentComposite, Messages.visitor_source_province); setFieldName(text, "sourceProvince");
		//来源链接
		text = createLabeledField(contentComposite, Messages.visitor_source_link); setFieldName(text, "sourceUrl");
		//用户搜索的关键词
		text = createLabeledField(contentComposite, Messages.visitor_search_keyword); setFieldName(text, "keyword");
		
		//留言标题
		if("".equals(hiddenItem) || hiddenItem.contains(",leaveTopic")){
			text = createLabeledField(contentComposite, Messages.leaveword_title); setFieldName(text, "leaveTopic");
		}
		//留言内容
		text = createLabeledField(contentComposite, Messages.leaveword_content); setFieldName(text, "leaveContent");
	}
	
	//创建文本框项目
	private Text createLabeledField(Composite composite, String name) {
		// The value starts empty; showDetails fills it later by field name.
		return createLabeledFieldWithValue(composite, name, "");
	}
	
	//创建文本框项目(设置item值信息)
	private Text createLabeledFieldWithValue(Composite composite, String name, String value) {
		projectGuiUtil.createRightLabel(composite, name + "：");
		GridData gridData = new GridData();
		gridData.verticalAlignment = SWT.TOP;

		gridData = new GridData();
		// The fixed 160-pixel width lets SWT.WRAP break long values onto several lines instead of
		// widening the column.
		gridData.widthHint = 160;

		// A read-only Text lets the value be selected and copied, which a Label does not.
		Text text = projectGuiUtil.createText(composite, SWT.WRAP | SWT.READ_ONLY);
		text.setEditable(false);
		text.setLayoutData(gridData);
		text.setForeground(swtResources.getSkinColor(R.color_blue2));
		text.setText(KSUtil.getString(value));
		// Clears any selection when focus leaves, so highlighted text does not stay marked in an
		// inactive field.
		text.addFocusListener(new FocusAdapter(){
			@Override
			public void focusLost(FocusEvent e) {
				Widget widget = e.widget;
				if (widget instanceof Text) {
			    	((Text)widget).clearSelection();
			    }
			}
		});

		return text;
	}
	
	//设置item的Name值
	private void setFieldName(Text text, String name) {
		if (text == null || text.isDisposed()) return;
		// These names match the keys of the map showDetails passes to fillControls, such as
		// leaveTime and sourceUrl.
		text.setData(KS.NAME, name);
	}
	/**
	 * 显示留言详情
	 */
	public void showDetails(OcLeavewordForm form, List<OcLeavewordDealCsForm> dealCsList){
		//清理
		if(dealListComposite != null){
			// Without this disposal, records from an earlier message would pile up below the new
			// ones.
			dealListComposite.dispose();
		}
		dealListComposite = new Composite(contentComposite, SWT.NONE);
		dealListComposite.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData();
		// Spanning both grid columns puts the records under the label/value pairs instead of in a
		// single column.
		gridData.horizontalSpan = 2;
		dealListComposite.setLayoutData(gridData);
		
		//是否隐藏关键字的内容
		if(keywordMasked == null){
			// Keywords are masked when the user lacks RE_OCVIEWKEYWORDS.
			keywordMasked = !LocalSourceCtrl.getInstance().getMemoryService().hasPrivilege(Privileges.RE_OCVIEWKEYWORDS.name());
		}

		PrintInfoUtil.print("访客留言详情 form:"+form+"  list:"+dealCsList);
		
		if (form == null) {
			// A blank form's map resets every field, and the record list stays empty.
			Map<String,Object> valuesMap = KSUtil.setBean2Map(new OcLeavewordForm());
			frameUtil.fillControls(contentComposite, valuesMap);
			dealListComposite.layout();
			contentComposite.layout();
			scrollComposite.refreshLayout();
			return;
		}
		//来源关键字屏蔽
		if(keywordMasked && KSUtil.isNotEmpty(form.getKeyword())){
			// This overwrites the keyword on the caller's own form object, so the caller also sees
			// *** afterwards.
			form.setKeyword("***");
		}
		
		Map<String,Object> valuesMap = KSUtil.setBean2Map(form);
		// Replaces the raw date with a timestamp string for display.
		valuesMap.put("leaveTime", KSUtil.dateToTimestampString(form.getLeaveTime()));
		
		//来源链接解编码
		String sourceUrl = KSUtil.getString(valuesMap.get("sourceUrl"));
		if(KSUtil.isNotEmpty(sourceUrl)){
			try {
				// If decoding throws, the map keeps the encoded URL and the panel still fills.
				valuesMap.put("sourceUrl", HtmlUtil.stringDecode(sourceUrl));
			} catch (Throwable t) {}
		}
		
		frameUtil.fillControls(contentComposite, valuesMap);
		
		// Without a record list, only the visitor part is shown and the new record composite stays
		// empty.
		if (dealCsList == null) {
			contentComposite.layout();
			scrollComposite.refreshLayout();
			return;
		}
		//处理记录
		PrintInfoUtil.print("访客留言详情 list:"+dealCsList.size());
		for(OcLeavewordDealCsForm dealCsForm : dealCsList){
			// Each record opens with a spacer label, a horizontal separator and another spacer,
			// then adds three label/value rows.
			Label separator = projectGuiUtil.createLabel(dealListComposite);
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.heightHint = 2;
			data.horizontalSpan = 2;
			separator.setLayoutData(data);
			projectGuiUtil.createHSeparator(dealListComposite, 2);
			//分割线
			separator = projectGuiUtil.createLabel(dealListComposite);
			data = new GridData(GridData.FILL_HORIZONTAL);
			data.heightHint = 2;
			data.horizontalSpan = 2;
			separator.setLayoutData(data);

			//处理时间
			createLabeledFieldWithValue(dealListComposite, Messages.leaveword_processing_time, KSUtil.dateToTimestampString(dealCsForm.getDealTime()));
			// Prefers the current agent name for the customer id; when that lookup returns an
			// empty string, the name saved with the record is used.
			String dealCs = frameUtil.getCustomerName(dealCsForm.getCustomerId());
			//根据处理客服得到处理坐席的名称
			if("".equals(dealCs)){
				dealCs = dealCsForm.getDealCs();
			}
			//处理座席
			createLabeledFieldWithValue(dealListComposite, Messages.leaveword_processing_server, dealCs);
			//处理内容
			createLabeledFieldWithValue(dealListComposite, Messages.leaveword_processing_content, KSUtil.getString(dealCsForm.getDealContent()));
		}
		// Laying out the content and then refreshing the scroll area resizes the scrolling region
		// to fit the new rows.
		contentComposite.layout();
		scrollComposite.refreshLayout();
	}
}
