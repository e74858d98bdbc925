/*
 * Shows a visitor card as read-only rows inside a vertically scrolling composite. buildLayout adds
 * one labelled row per column whose form and list display flags are both true, and tags each value
 * control with a name through setData(KS.NAME). It then adds server and site rows. showCard walks
 * the same column list with the same filter and collects display values in a map keyed by those
 * names. It hands the map to frameUtil.fillControls, so buildLayout must run before showCard.
 */
package cn.jalsavel.cs.maintool.visCard;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.ui.PublicShell;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class VisitorCardMinute extends PublicShell {

	private Composite formComposite;
	
	/**
	 * Its content is formComposite; after filling, its layout is refreshed so the scroll extent
	 * follows the new content height.
	 */
	private KSScrollComposite scrollComposite;
	
	/**
	 * Created only when a cusType column passes the display filter, and showCard touches it only
	 * in that same case.
	 */
	private VisitorTagPanel tagPanel;

	public VisitorCardMinute(Composite parent){
		super(parent);
	}

	@Override
	public void buildLayout(Composite parent) {
		this.scrollComposite = new KSScrollComposite(parent, false, SWT.V_SCROLL);
		
		this.formComposite=scrollComposite.getContent();
		GridLayout gridLayout=new GridLayout(2,false);
		gridLayout.verticalSpacing=10;
		formComposite.setLayout(gridLayout);
		formComposite.setBackground(swtResources.getColor(R.color_grayf5));
		// INHERIT_FORCE makes every child label and text take the gray background.
		formComposite.setBackgroundMode(SWT.INHERIT_FORCE);


		List<McVisitorCardColumnForm> list = LocalSourceCtrl.getInstance().getMemoryService().getVisitorCardColumns();
		for (McVisitorCardColumnForm form : list) {
			// BooleanUtils.isTrue treats null as false, so both flags must be explicitly true;
			// showCard repeats this filter so rows and values line up.
			if (BooleanUtils.isTrue(form.getIfDisForm()) && BooleanUtils.isTrue(form.getIfDisList())) {
				this.addColumnRow(formComposite, form);
			}
		}
		
		this.projectGuiUtil.createRightLabel(this.formComposite, Messages.card_server + "：");
		GridData gridData = new GridData();
		gridData.widthHint = 160;
		// This name is the key showCard fills with the formatted customer id.
		this.setControlName(this.createReadOnlyText(), "customerId");
		
		this.projectGuiUtil.createRightLabel(this.formComposite, Messages.card_site + "：");
		gridData = new GridData();
		gridData.widthHint = 160;
		this.setControlName(this.createReadOnlyText(), "siteId");
	}
	
	private void addColumnRow(Composite parent, McVisitorCardColumnForm form) {
		String title = KSUtil.getString(form.getDisName());		
		// The cusType row always uses the localized customer type title instead of the configured
		// display name.
		if ("cusType".equals(form.getColName())) {
			title = Messages.cust_type;
		}
		this.projectGuiUtil.createRightLabel(this.formComposite, KSUtil.getString(title) + "：");

		GridData gridData = new GridData();
		gridData.widthHint = 160;
	
		if ("cusType".equals(form.getColName())) {
			// The customer type row gets a tag panel spanning the row width instead of a text
			// field.
			this.tagPanel = new VisitorTagPanel(this.formComposite, 0, null, this.scrollComposite, false);
			this.tagPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		} else if ("addType".equals(form.getColName())) {
			// The addType row is named addTypeAndPosition, which showCard fills straight from the
			// card form.
			this.setControlName(this.createReadOnlyText(), "addTypeAndPosition");
		} else {
			this.setControlName(this.createReadOnlyText(), form.getColName());
		}
	}
	
	private Text createReadOnlyText(){
		GridData gridData = new GridData();
		gridData.widthHint = 160;

		// WRAP with the fixed width hint of 160 lets long values wrap onto several lines instead
		// of widening the form.
		Text text = this.projectGuiUtil.createText(this.formComposite, SWT.READ_ONLY | SWT.WRAP);
		text.setLayoutData(gridData);
		text.setEditable(false);
		text.setForeground(swtResources.getColor(R.color_blue0));
		// Clears any leftover highlight when the field loses focus.
		text.addFocusListener(new FocusAdapter() {			
			public void focusLost(FocusEvent e) {
				Widget widget = e.widget;
				if (widget instanceof Text) {
					((Text) widget).clearSelection();
				}
			}
		});

		return text;
	}
	
	private void setControlName(Control control,String name){
		// Does nothing for a null or disposed control.
		if(control == null || control.isDisposed()){
			return;
		}
		control.setData(KS.NAME,name);
	}

	@SuppressWarnings("unchecked")
	public void showCard(OcVisitorCardForm cardForm) {
		// A null card shows an empty form instead of failing.
		if (cardForm == null) {
			cardForm = new OcVisitorCardForm();
		}
		LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		List<McVisitorCardColumnForm> vcList = memoryService.getVisitorCardColumns();

		String cusTypeTag = "";
		String cusType = "";
		Map<String, Object> filledValues = new HashMap<String, Object>();
		for (McVisitorCardColumnForm form : vcList) {
			if (!BooleanUtils.isTrue(form.getIfDisForm()) || !BooleanUtils.isTrue(form.getIfDisList())) {
				continue;
			}
			String columnName = form.getColName();
			if ("cusType".equals(columnName)) {
				cusTypeTag = KSUtil.getString(cardForm.getCusTypeTag());
				List<Long> types = new ArrayList<Long>();
				// With no tag JSON, the single cusType is used, so cusType 3 gives [3]. A tag like
				// {"a":1,"b":2} gives [1,2]: only the values are read and the keys are ignored.
				if (KSUtil.isEmpty(cusTypeTag)) {
					Long typeValue = NumberUtils.object2Long(cardForm.getCusType());
					if (typeValue != null) {
						types.add(typeValue);
					}
				} else {
					JSONObject jsonObject = JSONObject.fromObject(cusTypeTag);
					Set<Map.Entry<String, Object>> entrys = jsonObject.entrySet();
					for (Map.Entry<String, Object> entry : entrys) {
						types.add(NumberUtils.object2Long(entry.getValue()));
					}
				}
				this.tagPanel.displayTypes(types, null);
			} else {
				// Every other column's value comes from the visitor card controller, keyed by the
				// column name.
				Object columnValue = MainCtrl.getInstance().getVisitorCardCtrl().getColumnValue(cardForm, form);
				filledValues.put(columnName, columnValue);
			}
		}
		Integer customerId = cardForm.getCustomerId();
		Integer siteId = cardForm.getSiteId();
		filledValues.put("addTypeAndPosition", cardForm.getAddTypeAndPosition());
		
		filledValues.put("customerId", frameUtil.toText(customerId));
		// The site is shown by its area name, or left empty when there is no site id.
		filledValues.put("siteId", siteId == null ? "" : memoryService.getAreaName(cardForm.getSiteId()));
		// The two time columns are replaced by timestamp strings, whatever the loop stored for
		// them.
		filledValues.put("addtime", KSUtil.dateToTimestampString(cardForm.getAddtime()));
		filledValues.put("lastChangeTime", KSUtil.dateToTimestampString(cardForm.getLastChangeTime()));

		Object objValue = filledValues.get("cusStep");
		// For a numeric value such as "2", cusStep is replaced by frameUtil.toText of the integer,
		// and cid is handled the same way. Non-numeric values stay as they are.
		if (objValue != null && StringUtils.isNumeric(objValue.toString())) {
			filledValues.put("cusStep", frameUtil.toText(NumberUtils.object2Integer(objValue)));
		}
		objValue = filledValues.get("cid");
		if (objValue != null && StringUtils.isNumeric(objValue.toString())) {
			filledValues.put("cid", frameUtil.toText(NumberUtils.object2Integer(objValue)));
		}
		frameUtil.fillControls(formComposite, filledValues);

		// Wrapped text can change row heights, so the form is laid out again before the scroller
		// refreshes.
		formComposite.layout();
		scrollComposite.refreshLayout();
	}

}
