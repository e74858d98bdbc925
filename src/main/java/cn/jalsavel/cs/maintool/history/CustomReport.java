/*
 * Dialog that shows an ordered list of entries as numbered rows, each entry an Object[] whose
 * first element is its display name, and lets the user add, modify, delete, restore defaults and
 * pick one. Each row takes two cells in a two-column grid: a number label, then a name label that
 * carries the entry under "obj" and its number under "index". selectReport moves the highlight and
 * keeps the chosen pair in selectedLabel and selectedNumLabel. createContent builds reportList
 * before loadReports fills it from the controller, using the selection stored under a config key.
 * Closing, including through the check and save buttons, walks the rows in order and passes the
 * entries and the selected row's 1-based position to the controller.
 */
package cn.jalsavel.cs.maintool.history;

import cn.jalsavel.cs.controller.maintool.VisitorHistoryRecordCtrl;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class CustomReport extends LeaveWordDialog {
	
	private VisitorHistoryRecordCtrl reportCtrl;
	private Composite reportList;
	private KSScrollComposite scrollPane;
	private CLabel selectedLabel;
	private Label selectedNumLabel;
	/**
	 * Number given to the most recently added row; appendReportItem numbers the next row from it,
	 * and deleting rows does not lower it.
	 */
	private int currentIndex;
	/**
	 * White text marks the highlighted row and black marks the others; these are system colors, so
	 * they are shared and not disposed here.
	 */
	protected static Color selectedColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
	protected static Color normalColor = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
	/**
	 * The edit dialog is kept between clicks and reused until it is disposed, so a reused one
	 * keeps the entry and mode it was created with.
	 */
	private CustomReportEdit editDialog;
	
	public CustomReport(Shell parentShell, VisitorHistoryRecordCtrl reportCtrl) {
		super(parentShell);
		this.reportCtrl = reportCtrl;
	}

	@Override
	public void initShellLayout(final Shell shell) {
		shell.setSize(410, 410);
		shell.setText(Messages.report_custome);
	}

	@Override
	public void createContent(final Composite parent) {
		setCompactTitle(Messages.report_custome);
		
		Composite headerComp = new Composite(parent, SWT.NONE);
		Image tipImage = swtResources.getImage(R.history_hTitle);
		GridData tipGD = new GridData(GridData.FILL_HORIZONTAL);
		tipGD.heightHint = tipImage.getBounds().height;
		headerComp.setLayoutData(tipGD);
		headerComp.setBackgroundImage(tipImage);
		headerComp.setBackgroundMode(SWT.INHERIT_FORCE);

		GridLayout headerLayout = new GridLayout(3, false);
		headerLayout.marginLeft = 8;
		headerLayout.marginRight = 10;
		headerComp.setLayout(headerLayout);

		CLabel promptLabel = projectGuiUtil.createCLabel(headerComp, SWT.NONE, Messages.base_prompt + "：" + Messages.report_dialog_desc);
		promptLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
		promptLabel.setImage(swtResources.getImage(R.base_promptGif));
		projectGuiUtil.createLabel(headerComp);
		
		
		final Composite bodyComp = new Composite(parent, SWT.NONE);
		GridLayout bodyLayout = new GridLayout(2, false);
		bodyLayout.marginLeft = 15;
		bodyLayout.marginRight = 0;
		bodyLayout.marginBottom = 20;
		bodyComp.setLayout(bodyLayout);
		bodyComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite listComp = new Composite(bodyComp, SWT.BORDER);
		listComp.setLayout(new FillLayout());
		listComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		this.scrollPane = new KSScrollComposite(listComp);
		reportList = this.scrollPane.getContent();
		// Two columns hold one row per entry, so children alternate number label, name label; the
		// delete handler relies on this order.
		reportList.setLayout(frameUtil.createGridLayout(2));
		
		
		Composite btnBar = new Composite(bodyComp, SWT.NONE);
		GridData btnBarGD = new GridData(GridData.FILL_VERTICAL);
		// A fixed 80-pixel button column sits beside the list, which takes the rest of the width.
		btnBarGD.widthHint = 80;
		btnBar.setLayoutData(btnBarGD);
		btnBar.setLayout(new GridLayout(1, false));
		
		KSArrowBtn addBtn = new KSArrowBtn(btnBar, SWT.NONE);
		addBtn.setLabel(Messages.base_add);
		addBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				if(editDialog == null || editDialog.isFrameDisposed()){
					// Mode 0 with the controller's default entry is used for adding; mode 1 with
					// the selected row's entry is used for modifying.
					editDialog = new CustomReportEdit(getShell(), reportCtrl, reportCtrl.getReportDefault(), 0, true);
				}
				editDialog.open();
				// The list is laid out again and the scroll area refreshed after open returns, so
				// rows changed while the dialog was up are sized and reachable.
				reportList.layout();
				scrollPane.refreshLayout();
			}
		});
		((GridData)addBtn.getLayoutData()).grabExcessVerticalSpace = false;
		KSArrowBtn modBtn = new KSArrowBtn(btnBar, SWT.NONE);
		modBtn.setLabel(Messages.base_modify);
		modBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				if(editDialog== null||editDialog.isFrameDisposed()){
					// With nothing selected there is no entry to modify, but a dialog that still
					// exists is reopened anyway.
					if(selectedLabel == null) return;
					editDialog = new CustomReportEdit(getShell(), reportCtrl, (Object[])selectedLabel.getData("obj"), 1, true);
				}
				editDialog.open();
			}
		});
		
		((GridData)modBtn.getLayoutData()).grabExcessVerticalSpace = false;
		KSArrowBtn delBtn = new KSArrowBtn(btnBar, SWT.NONE);
		delBtn.setLabel(Messages.base_del);
		delBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				// Two children mean a single row (number plus name), so the last entry cannot be
				// deleted.
				if(reportList.getChildren().length==2){
					KSPromptDialog.showErrorShort(CustomReport.this.getFrameShell(), Messages.report_delete_one);
					return;
				}
				if(selectedLabel == null || selectedNumLabel == null) return;
				if(KSConfirmDialog.confirmMessage(getShell())) {
					// Both cells of the selected row are removed and the selection is cleared
					// before reselecting, so selectReport finds no previous row to restyle.
					selectedNumLabel.dispose();
					selectedLabel.dispose();
					selectedNumLabel= null;
					selectedLabel= null;
					Control[] children= reportList.getChildren();
					// After removal the first two children are again a number and a name label;
					// deleting row 2 of 3, for example, moves the highlight to row 1.
					selectReport((CLabel)children[1], (Label)children[0]);
				}
				reportList.layout();
				scrollPane.refreshLayout();
			}
		});
		
		((GridData)delBtn.getLayoutData()).grabExcessVerticalSpace = false;
		KSArrowBtn defaultBtn = new KSArrowBtn(btnBar, SWT.NONE);
		defaultBtn.setLabel(Messages.base_def);
		defaultBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				KSConfirmDialog confirmDialog = new KSConfirmDialog(getShell(), Messages.base_default, Messages.report_default_desc);
				confirmDialog.open();
				if(confirmDialog.isConfirmed()){
					// The default list replaces every row, and its first entry becomes selected.
					loadReports(reportCtrl.getDefaultReportList(), 1);
				}
			}
		});
		((GridData)defaultBtn.getLayoutData()).grabExcessVerticalSpace = false;
		KSArrowBtn checkBtn = new KSArrowBtn(btnBar, SWT.NONE);
		checkBtn.setLabel(Messages.base_check);
		checkBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				// Closing here also saves, through the overridden close.
				close();
			}
		});
		((GridData)checkBtn.getLayoutData()).grabExcessVerticalSpace = false;
		
		//建立默认的按钮
		createDefaultButtonBar(parent);
		
		// Stored 1-based position of the selected row; a value that matches no row leaves no row
		// highlighted after loading.
		int selectedId = myDao.getIntConfigValue("select_reportid");
		loadReports(reportCtrl.getReportList(), selectedId);
		
		onLayoutDone();
	}
	
	public void loadReports( List<Object[]> reports,int selectedId){
		// Every existing cell is disposed first, so the list is rebuilt from reports alone.
		Control[] oldControls= reportList.getChildren();
		if(oldControls!=null&&oldControls.length>0){
			for(Control frm: oldControls){
				if(frm!=null&&!frm.isDisposed()){
					frm.dispose();
				}
			}
		}
		// Numbering starts at 1, matching selectedId and the position close computes; selectedId
		// 2, for example, highlights the second entry.
		int i= 1;
		for (final Object[] reportObj : reports) {
			if(selectedId==i){
				this.addReportItem(i, reportObj,true);
			}else{
				this.addReportItem(i, reportObj,false);
			}
			i++;
		}
		selectReport(selectedLabel, selectedNumLabel);
		reportList.layout();
		scrollPane.refreshLayout();
	}
	public CLabel addReportItem(int index, final Object[] reportObj,boolean selected) {
		final Label numLabel = projectGuiUtil.createLabel(reportList);
		// The number cell is 30 by 23 pixels, the same height as the name cell.
		numLabel.setLayoutData(new GridData(30, 23));
		
		// The text is the number, a dot and the name from element 0; index 3 with name Daily gives
		// 3.Daily.
		final CLabel itemLabel = projectGuiUtil.createCLabel(reportList, SWT.NONE, index + "." + KSUtil.getString((String)reportObj[0]));
		GridData itemLabelGD = new GridData(GridData.FILL_HORIZONTAL);
		itemLabelGD.heightHint = 23;
		itemLabel.setLayoutData(itemLabelGD);
		itemLabel.addMouseListener(new MouseClickListener() {
			
			@Override
			public void mouseDown(MouseEvent e) {
				selectReport(itemLabel, numLabel);
			}

		});
		// "index" keeps the row's number when updateSelectedLabel renames it; "obj" is what modify
		// edits and what close collects.
		itemLabel.setData("index", index);
		itemLabel.setData("obj", reportObj);
		if(selected){
			
			selectReport(itemLabel, numLabel);
		}
		
		// Overwritten on every add, so after loadReports it equals the number of entries loaded.
		currentIndex= index;
		return itemLabel;
	}
	public CLabel appendReportItem(final Object[] reportObj) {
		// The new row goes after the highest number handed out: with rows 1 to 3 and row 2
		// deleted, it is numbered 4.
		CLabel itemlabel= addReportItem(currentIndex+1, reportObj,false);
		reportList.layout();
		return itemlabel;
	}
	public void updateSelectedLabel(final Object[] reportObj) {
		if(reportObj ==null) return;
		
		// The row keeps its number, and only its name and entry change; selectedLabel must be set,
		// since it is read without a null check.
		int index = NumberUtils.object2Integer(selectedLabel.getData("index"));
		String name= KSUtil.getString((String)reportObj[0]);
		selectedLabel.setText(index + "." + name);
		selectedLabel.setData("obj", reportObj);
		reportList.layout();
	}
	/**
	 * 选中报表
	 * @param selectLabel
	 * @param selectNumLabel
	 */
	private void selectReport(CLabel selectLabel ,Label selectNumLabel) {
		// Null arrives when nothing is selected yet, for example from loadReports when no row
		// matched the stored position.
		if(selectLabel==null || selectNumLabel == null){
			return;
		}
		// Clicking the row that is already highlighted changes nothing.
		if(this.selectedLabel==null || !this.selectedLabel.equals(selectLabel)){
			// The previous row may already have been disposed by delete or a reload, so it is
			// restyled only while it is alive.
			if(this.selectedLabel !=null && !this.selectedLabel.isDisposed()){
				this.selectedLabel.setBackgroundImage(null);
				this.selectedLabel.setForeground(normalColor);
				this.selectedNumLabel.setBackgroundImage(null);
				this.selectedNumLabel.setForeground(normalColor);
			}	
			this.selectedLabel = selectLabel;
			this.selectedNumLabel = selectNumLabel;
			if(selectLabel !=null && !selectLabel.isDisposed()){
				selectLabel.setForeground(selectedColor);
				selectLabel.setBackgroundImage(swtResources.getImage(R.base_hSclel));
			}	
			if(selectNumLabel !=null && !selectNumLabel.isDisposed()){
				selectNumLabel.setForeground(selectedColor);
				selectNumLabel.setBackgroundImage(swtResources.getImage(R.base_hSclel));
			}	
		}
	}
	
	
	public void onLayoutDone(){
		
	}

	@Override
	public boolean saveOrUpate() {
		// Saving is done by close, so the save button and the check button share one path.
		close();
		return true;
	}
	
	@Override
	public boolean close() {
		List<Object[]> reports = new ArrayList<Object[]>();
		CLabel selectLabel;
		// i counts collected rows only, so selectIndex is the selected row's 1-based position:
		// with three rows and the second selected it is 2, and it stays 1 when no row matches.
		int i=1;
		int selectIndex=1;
		if(reportList!=null&&!reportList.isDisposed()){
			Control[] oldControls= reportList.getChildren();
			if(oldControls!=null&&oldControls.length>0){
				for(Control frm: oldControls){
					// Only name labels carry entries; number labels are skipped.
					if(frm instanceof CLabel ){
						selectLabel = (CLabel)frm;
						// A null selectedLabel matches no item.
						if(selectLabel.equals(this.selectedLabel)){
							selectIndex =i;
						}
						Object[] reportObj = (Object[]) selectLabel.getData("obj");
						// Rows without an entry are left out and do not advance the count.
						if(reportObj ==null) continue;
						PrintInfoUtil.print("要设置的报表 名称："+reportObj[1]+" 选择的id："+selectIndex);
						reports.add(reportObj);
						i++;
					}
				}
			}
			PrintInfoUtil.print("要设置的报表 list:"+reports.size()+"  selectId:"+selectIndex);
			reportCtrl.saveReportAndRefresh(reports,selectIndex);
		}
		
		PrintInfoUtil.print("要设置的报表 list:"+reports.size()+"  selectId:"+selectIndex);
		reportCtrl.saveReportAndRefresh(reports,selectIndex);
		return super.close();
	}
}
