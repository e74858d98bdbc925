/*
 * Fills a read-only combo with the client types cached in the dialog list controller's memory
 * service and preselects the visitor's current type. Each item shows the type's icon and name and
 * carries the type id as a string value. createInnerContent builds the combo and button bar and
 * then calls initData, so the combo must exist before it is filled. saveOrUpate reads the chosen
 * value back as an integer and refuses an empty choice.
 */
package cn.jalsavel.cs.maintool.visCard;

import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSComboItem;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSRawCombo;
import cn.jalsavel.main.dialoglist.DialogListCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for picking one client type as a visitor's card type.
 */
public class VisitorCardTypeEdite extends KSFrameDialog {
	
	/**
	 * Supplies memoryService, which gives both the cached client type list and the
	 * isVisitorBlocked check used for type 100.
	 */
	private DialogListCtrl dialogListCtrl;
	
	/**
	 * Gives the current cusTypeId used for preselection, plus the recId, siteId and visitorId that
	 * saveOrUpate reads.
	 */
	private TdVisitorInfoForm visitorInfo;
	
    /**
     * Null until createInnerContent runs, which is why initData checks it before filling.
     */
    private KSRawCombo cardTypeCombo;
       
	public VisitorCardTypeEdite(Shell parentShell,DialogListCtrl dialogListCtrl,TdVisitorInfoForm visitorInfo) {
		super(parentShell);
		this.dialogListCtrl = dialogListCtrl;
		this.visitorInfo = visitorInfo;
	}
	
	@Override
	public void initShellLayout(Shell shell){		
		shell.setText(Messages.dialog_cardtype);	
        shell.setSize(370,140);
	}
	
	@Override
	public void createInnerContent(Composite parent){
		this.setCompactTitle(Messages.dialog_cardtype);
		
		Composite content = new Composite(parent,SWT.NONE);
		content.setLayoutData(new GridData(GridData.FILL_BOTH));		
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 15;
		gridLayout.marginLeft = 30;
		gridLayout.marginRight = 30;
		content.setLayout(gridLayout);
		content.setBackground(swtResources.getColor(R.color_grayf8));
		content.setBackgroundMode(SWT.INHERIT_FORCE);		
		
		this.projectGuiUtil.createRightLabel(content, Messages.dialog_cardtype + "：");	
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 17;
		// The selection listener does nothing, so picking an item has no effect until saveOrUpate
		// reads the combo value.
		cardTypeCombo = this.frameUtil.createKsRawCombo(content, SWT.READ_ONLY, gridData, new Listener(){
			public void handleEvent(Event event) {
			
			}
		});		
			
		this.createDefaultButtonBar(parent);
		
		// Runs after the combo exists, because initData fills it and returns early if it is
		// missing.
		this.initData();
	}

	@Override
	public void initData(){
		// A null list from the cache leaves the combo untouched, with no items and no
		// preselection.
		List<CrmClientTypeForm> typeList = this.dialogListCtrl.memoryService.getClientTypes();
		if (typeList == null || this.cardTypeCombo == null || this.cardTypeCombo.isDisposed()) {
			return;
		}
		boolean isProjectVersion = this.dialogListCtrl.memoryService.isVisitorBlocked(IncrementServices.AF_OC_MEMBER.name());
		KSComboItem item = null;
		// Items are cleared first, so calling initData again replaces the list instead of
		// appending duplicates.
		this.cardTypeCombo.clearItems();
		for(CrmClientTypeForm form : typeList){
			// Each cached type needs a non-null type id, since intValue is called on it below.
			Integer typeId = form.getTypeid();	
			// signPic is turned into an integer before the icon lookup, and an empty icon name is
			// passed as "" so the item gets no image.
			String signPic = KSUtil.getClientTypeIcon(KSUtil.getInteger(form.getSignPic())); 
			item = this.cardTypeCombo.addItem((KSUtil.isEmpty(signPic) ? "" : signPic),  KSUtil.getString(form.getTypename()), KSUtil.getString(form.getTypeid()));
			// Type id 100 is listed but only selectable when isVisitorBlocked returns true for
			// AF_OC_MEMBER.
			if(typeId.intValue() == 100){
				if (!isProjectVersion) {
					item.setEnabled(false);
				}
			}
		}
		
		Integer cusTypeId = this.visitorInfo.getCusTypeId();
		if(cusTypeId != null){
			// Combo values are type ids as strings, so the current id is converted the same way to
			// preselect it.
			this.cardTypeCombo.setValue(KSUtil.getString(cusTypeId));
		}
	}

	@Override
	public boolean saveOrUpate(){
		// An empty or non-numeric selection gives null. The error prompt is shown and false is
		// returned.
		Integer cradId = KSUtil.getInteger(this.cardTypeCombo.getValue());
		if(cradId == null){
			KSPromptDialog.showErrorShort(this.getShell(),KSValidateDialog.notEmptyMessage(Messages.dialog_cardtype));
			return false;
		}
		Map<String,Object> param = new HashMap<String, Object>(); 
		String visitorId = visitorInfo.getVisitorId();
		param.put("recId", visitorInfo.getRecId());
		param.put("siteId", visitorInfo.getSiteId());
		param.put("visitorId", visitorId);
		param.put("cusType", cradId);
		return true;
	}
	
}
