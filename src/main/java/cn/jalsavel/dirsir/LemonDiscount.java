/*
 * Lets the user pick an account and one of its available coupons, shows the coupon's details, and
 * sends the coupon's link as a message. initData fills the account combo from JSON held by the
 * message controller and fires a selection, which queries the coupon service with that account's
 * key. The reply fills the coupon combo and fires another selection, whose listener adds an
 * item-name list and a validity range to the coupon JSON and pushes it into fields matched by
 * name. Each combo keeps its JSON per option under the option index as a string key.
 */
package cn.jalsavel.dirsir;

import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public class LemonDiscount extends KSFrameDialog{

	private MessageCtrl messageCtrl;
	private Label accountLabel;
	private Combo accountCombo;
	private Combo couponCombo;
	private Composite formContent;
	/**
	 * Scrolling wrapper around formContent, refreshed when the account row is hidden.
	 */
	private KSScrollComposite scrollArea;
	
	public LemonDiscount(Shell parentShell,MessageCtrl messageCtrl) {
		super(parentShell);
		this.messageCtrl = messageCtrl;
	}
	/**
	 * Listeners are bound before initData because initData fires selection events that must reach
	 * them.
	 */
	@Override
	public void createInnerContent(Composite container) {
		setCompactTitle("发送柠檬红包");
		Composite scrollContainer = new Composite(container, SWT.NONE);
		scrollContainer.setLayout(new FillLayout());
		scrollContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// 内容区域——滚动面板 + 内容容器
		scrollArea = new KSScrollComposite(scrollContainer, false, SWT.VERTICAL);
		formContent = scrollArea.getContent();
		formContent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 15;
		layout.marginLeft = 15;
		layout.marginRight = 15;
		layout.verticalSpacing = 15;
		formContent.setLayout(layout);
		formContent.setBackground(swtResources.getColor(R.color_white));
		formContent.setBackgroundMode(262144);
		
		accountLabel = projectGuiUtil.createRightLabel(formContent, "选择账号：");
		accountCombo = projectGuiUtil.createCombo(formContent, SWT.READ_ONLY);
		accountCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		projectGuiUtil.createRightLabel(formContent, "红包名称：");
		couponCombo = projectGuiUtil.createCombo(formContent, SWT.READ_ONLY);
		couponCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Each info field is tagged with the JSON key it displays, so setFormValues can fill it
		// from the selected coupon.
		addInfoField(formContent, "红包金额", "preferentialAmount");
		addInfoField(formContent, "使用条件", "threshold");
		addInfoField(formContent, "适用项目", "itemName");
		addInfoField(formContent, "有效时间", "validTime");
		addInfoField(formContent, "已领取数", "receivedNum");
		addInfoField(formContent, "剩余领取", "restNum");
		
		createDefaultButtonBar(container);
		bindListeners();
		initData();
	}
	public void bindListeners() {
		couponCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Widget item = e.widget;
				if(item instanceof Combo){
					Combo combo = (Combo)item;
					// The option index doubles as the data key; with no selection the index is -1
					// and no data is found.
					JSONObject thirdLemoneCoupon = (JSONObject)combo.getData(String.valueOf(combo.getSelectionIndex()));
					if(thirdLemoneCoupon == null){
						return;
					}
					StringBuffer buf = new StringBuffer();
					// Joins the itemName of each itemList entry with commas, for example two
					// entries A and B give "A,B"; a missing or empty list falls back to
					// Messages.base_all.
					if(thirdLemoneCoupon.containsKey("itemList")){
						JSONArray ary = thirdLemoneCoupon.getJSONArray("itemList");
						int size = ary.size();
						if(ary == null || size <= 0){
							
						}else{
							for(int i=0;i<size;i++){
								JSONObject jo = ary.getJSONObject(i);
								if(buf.length() > 0){
									buf.append(",");
								}
								buf.append(jo.getString("itemName"));
							}
						}
					}
					if(buf.length()<1){
						buf.append(Messages.base_all);
					}
					// The derived values are written into the stored coupon object itself before
					// the form is filled.
					thirdLemoneCoupon.put("itemName", buf.toString());
					thirdLemoneCoupon.put("validTime", formatValidity(thirdLemoneCoupon));
					ResourceUiInterface.frameUtil.setFormValues(formContent, thirdLemoneCoupon);
				}
			}
		});
		
		accountCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Widget item = e.widget;
				if(item instanceof Combo){
					requestCoupons();
				}
			}
		});
	}
	
	/**
	 * Reads beginDate and endDate as millisecond timestamps and joins the two formatted dates with
	 * a separator.
	 */
	private String formatValidity(JSONObject item){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(NumberUtils.object2long(item.get("beginDate")));
		Date beginDate = c.getTime();
		StringBuffer buf = new StringBuffer();
		buf.append(KSUtil.dateToString(beginDate));
		c.setTimeInMillis(NumberUtils.object2long(item.get("endDate")));
		Date endDate = c.getTime();
		buf.append(" 至 ").append(KSUtil.dateToString(endDate));
		return buf.toString();
	}
	
	
	/**
	 * Expects a JSON array of accounts, each with a name and a thirdLemonKey stored under its
	 * option index; empty status text loads nothing, so no coupons are requested.
	 */
	@Override
	public void initData() {
		String ls = messageCtrl.localMemoryService.getStatusText();
		if(KSUtil.isNotEmpty(ls)){
			JSONArray list = JSONArray.fromObject(ls);
			int size=list.size();
			for (int i=0;i<list.size();i++) {
				JSONObject obj = list.getJSONObject(i);
				accountCombo.add(obj.getString("name"));
				accountCombo.setData(String.valueOf(i), obj.get("thirdLemonKey"));
			}
			accountCombo.select(0);
			// Selecting in code does not raise selection events in SWT, so the event is fired by
			// hand to load the first account's coupons.
			SWTUtil.doSwtEvent(accountCombo, SWT.Selection);
			// With a single account the account row is hidden and the layout and scroll area are
			// refreshed so the gap closes.
			if(size<2){
				accountCombo.setVisible(false);
				accountLabel.setVisible(false);
				accountLabel.getParent().layout();
				scrollArea.refreshLayout();
			}
		}
	}
	
	/**
	 * Requests the first page of up to 50 coupons for the selected account key and the user's
	 * company; a failure shows an error hint in the form instead of filling the combo.
	 */
	private void requestCoupons(){
		String appKey = (String)accountCombo.getData(String.valueOf(accountCombo.getSelectionIndex()));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNo", 1);
		params.put("compId", messageCtrl.myInfo().getBaseCompId());
		params.put("pageSize", 50);
		params.put("appKey", appKey);
		messageCtrl.queryData("availablecoupon_list", params, new KsCommCommand() {

			@Override
			public void doException(Throwable e) {
				String msg = Messages.getErrString(ErrorUtil.getExceptionCode(e));
				addHintTip(formContent,msg);
			}

			@Override
			public void doCallback(Object result) {
				fillCoupons(result);
			}
		});
	}
	
	/**
	 * Clears the coupon options first so entries from the previous account do not remain; null, an
	 * empty string or "[]" leaves the combo empty.
	 */
	public void fillCoupons(Object result){
		couponCombo.removeAll();
		if(result == null || "".equals(result) || "[]".equals(result)){
			return;
		}
		JSONArray coupons = JSONArray.fromObject(result);
		for(int i=0;i<coupons.size();i++){
			JSONObject thirdLemoneCoupon = coupons.getJSONObject(i);
			couponCombo.add(thirdLemoneCoupon.getString("couponName"));
			couponCombo.setData(String.valueOf(i), thirdLemoneCoupon);
		}
		couponCombo.select(0);
		// Firing the selection fills the detail fields for the first coupon.
		SWTUtil.doSwtEvent(couponCombo, SWT.Selection);
	}
	
	/**
	 * Without a selected coupon nothing is sent and the dialog stays open; otherwise the coupon
	 * URL replaces the editor content and is sent before closing.
	 */
	@Override
	public boolean saveOrUpate() {
		JSONObject thirdLemoneCoupon = (JSONObject)couponCombo.getData(String.valueOf(couponCombo.getSelectionIndex()));
		if(thirdLemoneCoupon == null){
			return false;
		}
		messageCtrl.setEditorContent(KSUtil.getString((Object) thirdLemoneCoupon.get("couponUrl")));
		messageCtrl.sendMessage2();
		close();
		return true;
	}
	
	/**
	 * 添加一个表单字段
	 * @param content
	 * @param labelTxt
	 * @param name
	 */
	private void addInfoField(Composite content, String labelTxt, String name) {
		// The field is disabled and takes no focus, so it only displays values; its name tag must
		// match a coupon JSON key.
		projectGuiUtil.createRightLabel(content, labelTxt + "：");
		StyledText styledText = projectGuiUtil.createStyledText(content, SWT.MULTI | SWT.WRAP | SWT.NO_FOCUS);
		styledText.setLineSpacing(3);
		styledText.setEnabled(false);
		styledText.setData(KS.NAME, name);
		GridData gd = new GridData();
		gd.widthHint = 270;
		styledText.setLayoutData(gd);
	}
	
	/**
	 * Fixed dialog size; content taller than this scrolls inside the scroll area.
	 */
	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(390, 345);
	}
}
