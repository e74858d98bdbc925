/*
 * Shows a dialog where the user picks an entry from a customer-type combo tree for one or more
 * visitors, then sends a batch update through the history controller. createInnerContent builds a
 * two-column form. It reads the visible visitor card columns to relabel the tag field and to
 * decide whether a remark box appears, then calls initData to load client types into the tree.
 * saveOrUpate sends "his_dialogClassify_update" with either the id list or the single visitor id.
 * The success callback refreshes the history view and closes the dialog.
 */
package cn.jalsavel.cs.maintool.history;

import cn.jalsavel.cs.controller.maintool.VisitorHistoryRecordCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KsComboTree;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * 批量设置名片标签
 */
public class DialogCustomerType extends KSFrameDialog{

	private OcHdVisitorInfoForm visitorForm;
	/**
	 * When non-empty, this list takes precedence over visitorForm's single visitor id in
	 * saveOrUpate.
	 */
	private List<Object> visitorIds;
	
	private VisitorHistoryRecordCtrl historyCtrl;
	
	private KsComboTree tagTree;
	private Text remarkText;
	
	public DialogCustomerType(Shell parentShell,VisitorHistoryRecordCtrl historyCtrl,OcHdVisitorInfoForm visitorForm,List<Object> visitorIds) {
		super(parentShell);
		this.visitorForm = visitorForm;
		this.visitorIds = visitorIds;
		this.historyCtrl = historyCtrl;
	}

	@Override
	public void createInnerContent(Composite comp) {
		this.setCompactTitle("设置名片标签");

		Composite composite = new Composite(comp, SWT.NULL);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setBackground(swtResources.getColor(R.color_white));
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		GridLayout layout = new GridLayout(2,false);
		layout.marginLeft = 25;
		composite.setLayout(layout);
		
		// The hint spans both grid columns, so the label and field pairs below start on a fresh
		// row.
		GridData data = (GridData)projectGuiUtil.createStyledText(composite, "提示：您可批量设置对话标签，提高工作效率", SWT.COLOR_GREEN, 2).getLayoutData();
		data.verticalIndent = 5;

		String label = "名片标签：";
		String remarkLabel = "";
		Integer remarkLen = null;
		
		// Only columns with ifDisForm true count. A formType 2 "cusType" column renames the tag
		// label, and a "remark" column turns on the remark field with its display name and length.
		List<McVisitorCardColumnForm> allForms = historyCtrl.memoryService.getVisitorCardColumns();
		for(McVisitorCardColumnForm form : allForms){
			if(!BooleanUtils.isTrue(form.getIfDisForm())){
				continue;
			}
			if(NumberUtils.isEqualsInt(form.getFormType(), 2) && "cusType".equals(form.getColName())){
				label = KSUtil.getString(form.getDisName())+"：";
				continue;
			}
			if("remark".equals(form.getColName())){
				remarkLabel = KSUtil.getString(form.getDisName())+"：";
				remarkLen = form.getColLen();
				// A missing or non-positive column length falls back to 200; for example, colLen 0
				// gives a limit of 200.
				if(remarkLen == null || remarkLen < 1){
					remarkLen = 200;//默认备注长度为200
				}
			}
		}

		projectGuiUtil.createLabel(composite, SWT.NULL, label);
		// This layout data is applied to tagTree below, not to the label just created.
		data = new GridData(SWT.FILL, GridData.CENTER, false, true);
		data.heightHint = 18;
		data.widthHint = 200;
		
		tagTree = new KsComboTree(composite, SWT.BORDER){
	        @Override
	        protected void fillTree(final Tree tree) {
	            // Each refill of the tree marks a selection as pending before reloading the
	            // classification entries.
	            setSelectionPending(true);
	            
	            reloadClassifications();
	        }
		};
		tagTree.getPopupShell();
		tagTree.setLayoutData(data);
		
		// remarkLabel stays empty when no visible "remark" column exists, and then remarkText is
		// never created.
		if (KSUtil.isNotEmpty(remarkLabel)) {
			projectGuiUtil.createLabel(composite, SWT.NULL, remarkLabel);
			
			remarkText = projectGuiUtil.createText(composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
			data = new GridData(SWT.FILL, GridData.CENTER, false, true);
			data.widthHint = 175;
			data.heightHint = 30;
			remarkText.setLayoutData(data);

			remarkText.setTextLimit(100);
			// remarkLen is always non-null here, because it is assigned in the same branch that
			// makes remarkLabel non-empty, so this limit replaces the one above.
			remarkText.setTextLimit(KSUtil.getInt(remarkLen));
		}
		
		createDefaultButtonBar(comp);
		addKeyListenerRecursive(comp);
		// initData writes into tagTree, so it must run after the tree is built.
		initData();
	}

	@Override
	public void initData() {
		List customerTypeFormList = historyCtrl.memoryService.getClientTypes();
		// The tree receives the client types together with whether the AF_OC_MEMBER increment
		// service is enabled.
		boolean ifOltCus = historyCtrl.memoryService.hasIncrementService(IncrementServices.AF_OC_MEMBER.name());
        tagTree.setClientTypes(customerTypeFormList, ifOltCus);
        tagTree.setSelectionPending(true);
        // A null type id leaves nothing preselected.
        tagTree.setSelectedTypeId(null);
	}

	@Override
	public boolean saveOrUpate() {
		String commandCode = "his_dialogClassify_update";
		Map<String, Object> params = new HashMap<String, Object>();
		// A non-empty id list is sent whole; otherwise the single visitor id from visitorForm is
		// used.
		if(visitorIds != null && visitorIds.size() >= 1){
			params.put("visitorIds", visitorIds);
		}else{
			params.put("visitorIds", visitorForm.getVisitorId());
		}
		
		// The enter time is passed only when visitorForm exists; otherwise null is passed.
		historyCtrl.saveClassifyRecords(commandCode, params, visitorForm != null ? visitorForm.getCurEnterTime() : null,new KsCommCommandImpl(DialogCustomerType.this){
			@Override
			public void execute(Object data) {
				historyCtrl.refreshHistory();
				
				DialogCustomerType.this.close();
			}
		});
		// Returns true at once; the dialog closes only in the callback after the server replies.
		return true;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText("设置名片标签");
		shell.setSize(390, 185);
	}
	
}
