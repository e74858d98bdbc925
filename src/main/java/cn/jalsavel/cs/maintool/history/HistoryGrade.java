/*
 * A small dialog that gives a conversation record a score and a remark, pre-filled from the
 * visitor form it was opened with. createInnerContent builds a score combo and a remarks box, then
 * calls initData to copy the form's existing grade and remarks into them. saveOrUpate sends the
 * record id, score, remarks and current customer id through the history controller. Only in the
 * controller's success callback is the local history database updated, the history refreshed and
 * the dialog closed.
 */
package cn.jalsavel.cs.maintool.history;

import cn.jalsavel.cs.controller.maintool.VisitorHistoryRecordCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.impl.LocalHistoryDBServiceImpl;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 给会话评分的小窗口
 */
public class HistoryGrade extends KSFrameDialog {

	/**
	 * Supplies the current customer for the save, and performs both the remote save and the
	 * history refresh.
	 */
	private VisitorHistoryRecordCtrl historyRecordCtrl;
	
	/**
	 * The record being graded: its recId keys the save, and its stored grade and remarks seed the
	 * fields.
	 */
	private OcHdVisitorInfoForm visitorInfoForm;
	
	public HistoryGrade(Shell parentShell,VisitorHistoryRecordCtrl historyRecordCtrl,OcHdVisitorInfoForm visitorInfoForm) {
		super(parentShell);
		this.historyRecordCtrl = historyRecordCtrl;
		this.visitorInfoForm = visitorInfoForm;
	}
	
	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.history_grade);
        shell.setSize(400, 240);
	}
	
	/**
	 * Both widgets are created in createInnerContent, so initData and saveOrUpate must run after
	 * it.
	 */
	private Text remarksText;
	private Combo gradeCombo;
	
	@Override
	public void createInnerContent(Composite parent) {
		super.setCompactTitle(Messages.history_grade);

		Composite gradeComposite = new Composite(parent,SWT.NONE);
		gradeComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		gradeComposite.setBackground(swtResources.getColor(R.color_grayf8));
		gradeComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginLeft = 20;
		gridLayout.marginTop = 15;
		gridLayout.marginRight = 20;
		gridLayout.verticalSpacing = 10;
		gradeComposite.setLayout(gridLayout);
		
		projectGuiUtil.createRightLabel(gradeComposite, Messages.history_score+"：");
		gradeCombo = projectGuiUtil.createCombo(gradeComposite, SWT.NONE);
		// The list offers 1 and then 10 through 100 in steps of ten, eleven choices in all, with 1
		// selected by default.
		gradeCombo.add("1");
		for(int i=1;i<11;i++){
			gradeCombo.add(String.valueOf(i*10));
		}
		gradeCombo.setLayoutData(new GridData(100, -1));
		gradeCombo.select(0);
		// Three characters are enough for 100, and the verify listener below keeps typed values
		// from going past it.
		gradeCombo.setTextLimit(3);
		gradeCombo.addListener(SWT.Verify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				String string = event.text;
				int keyCode = event.keyCode;
				int start = event.start;
				char[] chars = new char[string.length()];
				// Every insertion, typed or pasted, is range-checked on the text it would produce.
				// Once that text has three digits, it may not exceed 100. For example, "10"+"0" = 100
				// is allowed, but "10"+"5" = 105 is rejected.
				if(string.length()>0){
					String recentlyText = gradeCombo.getText();
					// Builds the text as it would read after the edit by replacing the range
					// start..end with the inserted string; for example, "15" with its first
					// character replaced by "9" gives "95".
					String newText = recentlyText.substring(0, start) + string + recentlyText.substring(event.end);
					if(newText.length()>=3){						
						int i = KSUtil.getInt(newText);
						if(i>100){
							event.doit = false; // 不允许
							return;
						}
					}
				}
				// Any non-digit in the inserted text cancels the edit, while deletions carry empty
				// text and pass both checks.
				string.getChars(0, chars.length, chars, 0);
				for (int i = 0; i < chars.length; i++) {
					if ('0' > chars[i] || chars[i] > '9') {
						event.doit = false; // 不允许
						return;
					}
				}
			}
		});
		
		Label remarksLabel = projectGuiUtil.createRightLabel(gradeComposite, Messages.history_remarks + "：");				
		remarksLabel.setLayoutData(new GridData(SWT.FILL,SWT.BEGINNING,false,false));
		remarksText = projectGuiUtil.createText(gradeComposite, SWT.BORDER|SWT.MULTI|SWT.V_SCROLL|SWT.WRAP, 100, null);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 90;
		remarksText.setLayoutData(gridData);
		remarksText.setBackground(swtResources.getColor(R.color_white));
		
		// The button bar is added after the grid so it sits below the fields, and initData runs
		// last because it needs both widgets.
		createDefaultButtonBar(parent);
		
		initData();
	}

	@Override
	public void initData() {
		Integer talkGrade = visitorInfoForm.getTalkGrade();
		if(talkGrade!=null){
			// A stored grade replaces the default "1". It can be a value not in the list, because
			// the combo also accepts typed text.
			gradeCombo.setText(KSUtil.getString(talkGrade));
		}
		//备注
		remarksText.setText(KSUtil.getString(visitorInfoForm.getTalkGradeRemarks()));
	}
	
	@Override
	public boolean saveOrUpate() {
		Object result = null;
		String urlPath = null;
		// The endpoint name depends on whether responses are JSON, but the same four parameters
		// are sent either way.
		if(KS.isHttpResJson){
			urlPath = "his_talkGrade_add";
		}else{
			urlPath = "oc_his_addGrade";
		}
		Map<String,Object> params = new HashMap<String, Object>();
		
		// Values are read once into finals, so the success callback writes to the local database
		// exactly what was sent.
		final String grade = gradeCombo.getText().trim();
		final String remarks = remarksText.getText().trim();
		final Integer customerId = historyRecordCtrl.getCurrentCustomer().getBaseCustomerId();
		
		params.put("recId", visitorInfoForm.getRecId());
		params.put("talkGrade", grade);
		params.put("talkGradeRemarks", remarks);
		params.put("talkGradeUser", customerId);
		
		super.setProgressVisible(true);
		this.historyRecordCtrl.saveHistoryGrade(urlPath, params, new KsCommCommandImpl(this) {
					
					@Override
					public void onSuccess(Object rs) {
						//修改本地数据库
						LocalHistoryDBServiceImpl.getInstance().updateTalkGrade(KSUtil.getInteger(grade), remarks, customerId, KSUtil.dateToTimestampString(new Date()), visitorInfoForm);
						//刷新历史记录
						HistoryGrade.this.historyRecordCtrl.refreshHistory();
						// Closing happens only on this success path, after the local update and
						// the refresh.
						HistoryGrade.this.close();
					}
				});
		// The return value does not depend on the save's outcome, which is handled in the
		// callback.
		return true;
	}


}
