/*
 * Builds a settings dialog for customer invitation limits, with a time-limit section of three
 * numeric fields and a table of per-agent number limits. initData loads a
 * McCustomerInviteTimeLimitForm through a request and sets timeLimitForm. It copies that form's
 * time values into the panel and rebuilds the table from the form's list of per-agent forms. Table
 * text fields, row deletes and the add dialog all change that same list inside timeLimitForm, and
 * each of these paths marks the dialog modified. The modified flag decides whether saveOrUpate
 * sends an update and whether close asks the user to save first.
 */
package cn.jalsavel.cs.setup.servicemanage;

import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.controller.setup.ServiceManageCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.managecenter.McCustomerInviteNumLimitForm;
import cn.jalsavel.web.form.managecenter.McCustomerInviteTimeLimitForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Dialog state lives in timeLimitForm; each table row and number field keeps a reference to one of
 * that form's child forms, so edits go straight into the model.
 */
public class ServiceInvitationLimit extends KSFrameDialog {
	private AutoAssignCtrl autoAssignCtrl = new AutoAssignCtrl();
	
	private Composite timeLimitPanel,numberLimitPanel;
	/**
	 * Stays null until a load result arrives, the add button is used, or a save creates it. Its
	 * list of child forms is the only source of table rows.
	 */
	private McCustomerInviteTimeLimitForm timeLimitForm;
	private Label allSelectLink,selectNoneLink,deleteLink;
	private KSTable limitTable;
	/**
	 * A single shared instance, created lazily by getModifyListener and attached to every number
	 * field in the table.
	 */
	private ModifyListener modifyListener;

	public ServiceInvitationLimit(Shell shell,ServiceManageCtrl serviceManageCtrl){
		super(shell);
	}
	
	@Override
	public void createInnerContent(Composite composite) {
		setCompactTitle(Messages.service_invitelimit);
		
		composite.setBackground(swtResources.getColor(R.color_white));
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		//form
		Composite mainPanel = new Composite(composite,SWT.NONE);
		mainPanel.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		GridLayout layout = new GridLayout(1,false);
		layout.marginTop = 20;
		layout.marginLeft = layout.marginRight = 15;
		layout.verticalSpacing = 25;
		mainPanel.setLayout(layout);
		
		//时间限制
		timeLimitPanel = createSectionHeader(mainPanel,Messages.service_time,R.cm_intime,SWT.NONE);
		createTimeLimitPanel(timeLimitPanel);
		//人数限制
		numberLimitPanel = createSectionHeader(mainPanel,Messages.service_number,R.cm_innum,SWT.NONE);
		createNumberLimitPanel(numberLimitPanel);
		
		//默认的button
		createDefaultButtonBar(composite);
		
		//键盘事件
		addKeyListenerRecursive(mainPanel);
		// Must run after createNumberLimitPanel has created the three link labels; with null
		// labels the listener would be silently skipped.
		addLinkListeners();
		initData();
		
		//修改事件
		watchModifications(timeLimitPanel);
	}
	
	private void addLinkListeners(){
		// One listener serves all three links and tells them apart by comparing the clicked widget
		// with each field.
		MouseClickListener mouseClickListener = new MouseClickListener() {
			
			@Override
			public void mouseClick(MouseEvent arg0) {
				Widget widget = arg0.widget;
				if(widget.equals(allSelectLink)){
					limitTable.setAllChecked(true);
				}else if(widget.equals(selectNoneLink)){
					limitTable.setAllChecked(false);
				}else if(widget.equals(deleteLink)){
					KsTableItem[] tableItems = limitTable.getCheckedItems();
					if(tableItems==null || tableItems.length<1){
						KSPromptDialog.showNoSelectionError(getShell());
						return;
					}
					// Rows are removed only after the user confirms; with no checked row an error
					// prompt is shown and nothing changes.
					if(KSConfirmDialog.confirmMessage(getShell())){
						setModified(true);
						List<McCustomerInviteNumLimitForm> mcCustomerInviteLimitNumForms = timeLimitForm.getMcCustomerInviteLimitNumForms();
						for(KsTableItem tableItem:tableItems){
							if(tableItem!=null && !tableItem.isDisposed()){
								// refreshTable stored each row's child form under KS.VALUE, so
								// removing it from the shared list keeps the model in step with
								// the table.
								McCustomerInviteNumLimitForm form = (McCustomerInviteNumLimitForm)tableItem.getData(KS.VALUE);
								if(form!=null && mcCustomerInviteLimitNumForms!=null){
									mcCustomerInviteLimitNumForms.remove(form);
								}
							}
						}
						// An emptied list is replaced by null on the form, while the local
						// reference is still redrawn, giving zero rows.
						if(mcCustomerInviteLimitNumForms.size()<1){
							timeLimitForm.setMcCustomerInviteLimitNumForms(null);
						}
						refreshTable(mcCustomerInviteLimitNumForms);
					}
				}
				
			}
		};
		
		if(allSelectLink!=null) allSelectLink.addMouseListener(mouseClickListener);
		if(selectNoneLink!=null) selectNoneLink.addMouseListener(mouseClickListener);
		if(deleteLink!=null) deleteLink.addMouseListener(mouseClickListener);
	}
	
	/**
	 * 初始化数据
	 */
	@Override
	public void initData(){
		setProgressVisible(true);
		// The load is asynchronous; the form and table are filled only inside handleResult, and a
		// null result leaves the dialog empty.
		autoAssignCtrl.sendRequestDefault("nv_cm_cil_load", new KsCommCommandImpl(this){
			@Override
			public void handleResult(Object object) {
				if(object!=null){
					timeLimitForm = (McCustomerInviteTimeLimitForm)object;
					// Replaces null time values with 0 so the panel shows 0 rather than an empty
					// field.
					fillDefaultValues(timeLimitForm);
					List<McCustomerInviteNumLimitForm> mcCustomerInviteLimitNumForms = timeLimitForm.getMcCustomerInviteLimitNumForms();
					
					// The time texts were created with the names ivTimeRefuse, ivTimeSame and
					// ivTimeStay, which match the form's properties, so the map keys line up with
					// the fields.
					Map<String,Object> formValues = KSUtil.setBean2Map(timeLimitForm);
					frameUtil.setFormValues(timeLimitPanel, formValues);
					
					refreshTable(mcCustomerInviteLimitNumForms);
					//恢复标识
					setModified(false);
				}
			}
		});
	}
	
	/**
	 * Discards all rows and rebuilds one per child form. Each row holds a check cell with a
	 * 1-based number, user name, department, two number fields and a delete link. For example, a
	 * list of three forms gives rows " 1", " 2" and " 3".
	 */
	private void refreshTable(List<McCustomerInviteNumLimitForm> mcCustomerInviteLimitNumForms){
		// Any rebuild counts as a change; initData resets the flag after its own rebuild.
		setModified(true);
		limitTable.clearItems();
		if(mcCustomerInviteLimitNumForms!=null){
			int i = 1;
			for(final McCustomerInviteNumLimitForm limitForm:mcCustomerInviteLimitNumForms){
				KsTableItem tableItem = new KsTableItem(limitTable,SWT.NONE);
				tableItem.setData(KS.VALUE, limitForm);
				
				new KsTableItemCell(tableItem, SWT.CHECK, " "+i);
				
				new KsTableItemCell(tableItem,KSUtil.getString(limitForm.getUserName()));
				new KsTableItemCell(tableItem,KSUtil.getString(limitForm.getDeptName()));
				// The title passed here decides which of the two properties this field reads and
				// writes.
				createLimitText(new KsTableItemCell(tableItem,""),limitForm,Messages.service_invitemax);
				createLimitText(new KsTableItemCell(tableItem,""),limitForm,Messages.service_dialogmax);
				Label deleteLabel = projectGuiUtil.createLabelLink(new KsTableItemCell(tableItem,""), R.pcwin_del, "");
				// Removes this row's captured form from the live list without asking, then redraws
				// the whole table.
				deleteLabel.addMouseListener(new MouseClickListener() {
					
					@Override
					public void mouseClick(MouseEvent arg0) {
						List<McCustomerInviteNumLimitForm> mcCustomerInviteLimitNumForms = timeLimitForm.getMcCustomerInviteLimitNumForms();
						if(mcCustomerInviteLimitNumForms!=null){
							mcCustomerInviteLimitNumForms.remove(limitForm);
							if(mcCustomerInviteLimitNumForms.size()<1){
								timeLimitForm.setMcCustomerInviteLimitNumForms(null);
							}
							refreshTable(mcCustomerInviteLimitNumForms);
						}
					}
				});
				i++;
			}
		}
		// Column widths are recomputed after the rows change so the cells line up with the
		// headers.
		limitTable.recalculateColumns();
		limitTable.refresh();
	}
	
	/**
	 * Creates one number field in a table cell. The child form and the column title are stored on
	 * the text so the shared modify listener can find which property to write. A null property
	 * shows as 0.
	 */
	private void createLimitText(KsTableItemCell cell,McCustomerInviteNumLimitForm value,String title){
		Text numText = new Text(cell,SWT.BORDER);
		// Uses the SWTUtil digits listener with limit 3; the time fields use 4.
		SWTUtil.setTextDigitsListener(numText, 3);
		GridData textGridData = new GridData(GridData.CENTER,GridData.CENTER,true,true);
		textGridData.widthHint = 90;
		numText.setBackground(swtResources.getColor(R.color_white));
		numText.setLayoutData(textGridData);
		numText.setData(KS.VALUE, value);
		numText.setData(KS.TEXT, title);
		String numStr = "";
		if(Messages.service_invitemax.equals(title)){
			numStr = String.valueOf(NumberUtils.defaultValue(value.getIvNumIngMax(), 0));
			
		}else if(Messages.service_dialogmax.equals(title)){
			numStr = String.valueOf(NumberUtils.defaultValue(value.getIvNumDiaMax(), 0));
		}
		// The text is set before the modify listener is added, so this initial fill neither writes
		// to the form nor marks the dialog modified.
		numText.setText(numStr);
		numText.addModifyListener(getModifyListener());
	}

	@Override
	public boolean saveOrUpate() {
		if(isModified()){
			Map<String, Object> map = new HashMap<String,Object>();
			// Only the time panel is collected; table values already sit in the child forms, which
			// travel inside timeLimitForm.
			frameUtil.collectFormData(timeLimitPanel, map);
			if(timeLimitForm==null) timeLimitForm = new McCustomerInviteTimeLimitForm();
			SWTUtil.map2Bean(map, timeLimitForm);
			fillDefaultValues(timeLimitForm);
			// Asynchronous; the success prompt appears only when the result arrives.
			autoAssignCtrl.updateClientSettingsForm("nv_cm_cil_update", new KsCommCommandImpl(this){
				@Override
				public void handleResult(Object object){
					KSPromptDialog.showPrompt(ServiceInvitationLimit.this.getFrameShell(), Messages.service_savesucc, true);
				}
			}, timeLimitForm);
		}else{
			close();
		}
		return true;
	}

	@Override
	public boolean close() {
		try {
			if(isModified()){
				KSConfirmDialog confirmDialog = new KSConfirmDialog(this.getFrameShell(), Messages.base_changeinfo, Messages.base_changecontent);
				confirmDialog.open();
				if(confirmDialog.isConfirmed()){
					saveOrUpate();
					return false;
				}
			}
		}catch (Exception e) {
			PrintInfoUtil.print("系统设置要保存的数据",e);
		}
		return super.close();
	}

	/**
	 * Sets each null time field to 0 in place and leaves fields that already hold a value
	 * unchanged.
	 */
	private void fillDefaultValues(McCustomerInviteTimeLimitForm form){
		if(form==null) form = new McCustomerInviteTimeLimitForm();
		if(form.getIvTimeRefuse()==null) form.setIvTimeRefuse(0);
		if(form.getIvTimeSame()==null) form.setIvTimeSame(0);
		if(form.getIvTimeStay()==null) form.setIvTimeStay(0);
	}

	/**
	 * 创建时间限制
	 * @param parent
	 */
	private void createTimeLimitPanel(Composite parent){
		Composite limitPanel = new KsEnableVisiblePanel(parent,SWT.NONE);
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = gridLayout.marginRight = 18;
		gridLayout.marginBottom = 7;
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 8;
		limitPanel.setLayout(gridLayout);
		
		Text minutesText = createLimitRow(limitPanel,Messages.service_invitenum,Messages.base_lemon,Messages.service_invitenumtip,"ivTimeRefuse");
		SWTUtil.setTextDigitsListener(minutesText, 4);
		
		Text sameText = createLimitRow(limitPanel,Messages.service_invitetime,Messages.base_second,Messages.service_invitetimetip,"ivTimeSame");
		SWTUtil.setTextDigitsListener(sameText, 4);
		
		Text stayText = createLimitRow(limitPanel,Messages.service_lesstime,Messages.base_second,Messages.service_lesstimetip,"ivTimeStay");
		SWTUtil.setTextDigitsListener(stayText, 4);
	}
	
	/**
	 * Builds a four-column row: right-aligned label with a colon, a 40-pixel text named by
	 * textValue, a unit label and a gray tip.
	 */
	private Text createLimitRow(Composite parent,String label,String text1,String text2,String textValue){
		Composite comp = new Composite(parent,SWT.NONE);
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(4,false);
		comp.setLayout(layout);
		projectGuiUtil.createRightLabel(comp,label+"：");
		
		// textValue becomes the field's name, which frameUtil uses to match form keys when setting
		// and collecting values.
		Text minutesText = projectGuiUtil.createText(comp, SWT.BORDER, textValue);
		GridData gd = new GridData();
		gd.widthHint = 40;
		minutesText.setLayoutData(gd);
		projectGuiUtil.createLabel(comp, SWT.NONE, text1);
		projectGuiUtil.createLabel(comp, text2, null, R.color_gray72);
		
		return minutesText;
	}
	
	/**
	 * 创建人数限制
	 * @param parent
	 */
	private void createNumberLimitPanel(Composite parent){
		Composite composite = new KsEnableVisiblePanel(parent,SWT.NONE);
		GridLayout gl = frameUtil.createGridLayout(1);
		gl.marginTop = 10;
		gl.marginLeft = gl.marginRight = 18; 
		gl.horizontalSpacing = 5;
		gl.verticalSpacing = 8;
		composite.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gd);
		
		//提示
		projectGuiUtil.createStyledText(composite, Messages.service_numbertip);
		
		//新增客服
		KSArrowBtn addServiceLabel = new KSArrowBtn(composite, SWT.NONE);
		addServiceLabel.setLabel(" "+Messages.anti_selserver);
		addServiceLabel.setHitArea(null);
		addServiceLabel.setForeground(swtResources.getColor(R.color_white));
		addServiceLabel.initImageWithFrames(R.auto_addCustom,3,new Listener() {
			
			@Override
			public void handleEvent(Event arg0) {
				// Makes sure a form and a list exist before opening the editor. This lets the
				// editor work on the same list instance that the table draws and the save sends.
				if(autoAssignCtrl==null) autoAssignCtrl = new AutoAssignCtrl();
				if(timeLimitForm==null) timeLimitForm = new McCustomerInviteTimeLimitForm();
				List<McCustomerInviteNumLimitForm> selectedList = timeLimitForm.getMcCustomerInviteLimitNumForms();
				if(selectedList==null){
					selectedList = new ArrayList<McCustomerInviteNumLimitForm>();
					timeLimitForm.setMcCustomerInviteLimitNumForms(selectedList);
				}
				new ServiceAirlinesEdite(getFrameShell(),autoAssignCtrl,selectedList, new Listener() {
					
					@Override
					@SuppressWarnings("unchecked")
					public void handleEvent(Event arg0) {
						// The editor returns the list in the event data, and the table is rebuilt
						// from it.
						List<McCustomerInviteNumLimitForm> list = (List<McCustomerInviteNumLimitForm>)arg0.data;
						refreshTable(list);
					}
				}).open();
			}
		});
		
		//表格
		createLimitTable(composite);
		
		//全选、全不选、删除
		Composite subComp = new Composite(composite,SWT.NONE);
		subComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout subLayout = new GridLayout(3,false);
		subLayout.horizontalSpacing = 10;
		subLayout.marginHeight = 0;
		subComp.setLayout(subLayout);
		
		//”全选“
		allSelectLink = projectGuiUtil.createLabelLink(subComp,Messages.base_allsel);
		
		//”全不选“
		selectNoneLink = projectGuiUtil.createLabelLink(subComp,Messages.base_selectnone);
		
		
		//”删除“
		deleteLink = projectGuiUtil.createLabelLink(subComp,Messages.base_del);
	}
	
	/**
	 * Builds the table area with a fixed 240-pixel height and a 2-pixel fill margin in which a
	 * gray border is painted. Column order must match the cell order in refreshTable: number,
	 * name, department, invite max, dialog max, operate.
	 */
	private void createLimitTable(Composite parent){
		Composite limitTableComp = new Composite(parent,SWT.DOUBLE_BUFFERED);
		GridData  gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 240;
		limitTableComp.setLayoutData(gd);
		FillLayout layout = new FillLayout();
		layout.marginWidth = layout.marginHeight = 2;
		limitTableComp.setLayout(layout);
		limitTableComp.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent paintEvent) {
				Composite composite = (Composite) paintEvent.widget;
				GC gc = paintEvent.gc;
				gc.setForeground(swtResources.getColor(R.color_graycf));

				Rectangle clientArea = composite.getClientArea();
				// Width and height minus 1 keep the right and bottom edges inside the client area.
				gc.drawRectangle(0, 0, clientArea.width-1, clientArea.height-1);
			}
		});
		
		limitTable = new KSTable(limitTableComp,SWT.NONE){
			@Override
			public void onItemSelected(KsTableItem selectedTableItem) {}
		};
		limitTable.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
		limitTable.setRowHeight(28);
		new KSColumn(limitTable, SWT.NONE, Messages.base_autosn).setSortPriority(50);
		new KSColumn(limitTable, SWT.NONE, Messages.chat_servicname).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new KSColumn(limitTable, SWT.NONE, Messages.auto_department).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new KSColumn(limitTable, SWT.NONE, Messages.service_invitemax).setSortPriority(120);
		new KSColumn(limitTable, SWT.NONE, Messages.service_dialogmax).setSortPriority(120);
		new KSColumn(limitTable, SWT.NONE, Messages.base_operate).setSortPriority(50);
		limitTable.recalculateColumns();
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.service_loginastrict);
		shell.setSize(850, 680);
	}
	
	/**
	 * Creates a group box whose frame and title are drawn by a paint listener. The top margin ends
	 * at 20 because the later assignment wins. That margin holds the frame's top line and the
	 * centred icon and title.
	 */
	protected Composite createSectionHeader(Composite parent,String title,String titleImageName,int methodType){
		Composite composite = new Composite(parent,SWT.DOUBLE_BUFFERED);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginLeft = layout.marginRight = 4;
		layout.marginTop = layout.marginTop = 3;
		layout.marginTop = 20;
		layout.marginBottom = 20;
		composite.setLayout(layout);
		composite.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent paintEvent) {
				GC gc = paintEvent.gc;
				//2 表示双线边框
				int borderType = 0;
				Composite composite = (Composite) paintEvent.widget;
				Rectangle clientArea = composite.getClientArea();
				GridLayout layout = (GridLayout)composite.getLayout();
				
				Color orignalForeground = gc.getForeground();
				
				int x1,y1,x2,y2;
				
				// The top line sits at y = (20 - 2) / 2 = 9 and first runs as a 16-pixel stub
				// before the icon.
				x1=0;y1=(layout.marginTop-2)/2;x2=16;y2=y1;
				if(borderType==2){
					gc.setForeground(ResourceUiInterface.swtResources.getColor(R.color_blue37));
				}else{
					gc.setForeground(ResourceUiInterface.swtResources.getColor(R.color_graycf));
				}
				gc.drawLine(x1, y1, x2, y2);
				if(borderType==2){
					gc.drawLine(x1, y1+1, x2, y2+1);
				}
				
				//写文字
				if(title!=null && !"".equals(title)){
					// The icon starts 5 pixels after the stub, at x = 21. With an icon 16 wide,
					// the title starts at 21 + 16 + 5 = 42.
					x1 = x2 + 5;
					Image titleImage = ResourceUiInterface.swtResources.getImage(titleImageName);
					Rectangle rect = titleImage.getBounds();
					gc.drawImage(titleImage,x1,(layout.marginTop-rect.height)/2);
					
					x1 += (rect.width + 5);
					Font font = gc.getFont();
					gc.setFont(ResourceUiInterface.swtResources.getFont("微软雅黑", FontResources.f10, SWT.BOLD));
					Point point = gc.textExtent(title);
					Color fg = null;
					if(borderType!=2){
						fg = gc.getForeground();
						gc.setForeground(ResourceUiInterface.swtResources.getColor(R.color_blue37));
					}
					// The title is centred in the top margin; for example, text 18 pixels high is
					// drawn at y = (20 - 18) / 2 = 1.
					gc.drawString(title, x1, (layout.marginTop-point.y)/2, true);
					if(fg!=null) gc.setForeground(fg);
					gc.setFont(font);
					
					// The rest of the top line resumes 5 pixels after the title, or at x = 0 when
					// there is no title.
					x1 =  x1 + (point.x + 5);
				}else{
					x1 = 0;
				}
				y1 = y2 = (layout.marginTop-2)/2;
				gc.drawLine(x1, y1, clientArea.width, y2);
				if(borderType==2){
					gc.drawLine(x1, y1+1, clientArea.width, y2+1);
				}
				
				//左边框
				x1=x2=0;y1=(layout.marginTop-2)/2;y2=clientArea.height;
				gc.drawLine(x1, y1, x2, y2);
				if(borderType==2){
					gc.drawLine(x1+1, y1, x2+1, y2);
				}
				
				//右边框
				x1=x2=clientArea.width-1;y1=(layout.marginTop-2)/2;y2=clientArea.height-1;
				if(borderType==2){
					gc.drawLine(x1-1, y1, x2-1, y2);
				}
				gc.drawLine(x1, y1, x2, y2);
				
				//底边框
				x1=0;y1=clientArea.height-2;x2=clientArea.width-2;y2=y1;
				if(borderType==2){
					gc.drawLine(x1, y1, x2, y2);
				}
				x1=0;y1=clientArea.height-1;x2=clientArea.width-1;y2=y1;
				gc.drawLine(x1, y1, x2, y2);
				
				// The original colour is restored so later painting on this GC is not affected.
				gc.setForeground(orignalForeground);
			}
		});
		return composite;
	}
	
	/**
	 * Creates the shared listener on first use. For a number field it marks the dialog modified,
	 * then parses the trimmed text. The stored title decides whether the invite or dialog maximum
	 * of the stored child form receives the value.
	 */
	private ModifyListener getModifyListener(){
		if(modifyListener==null){
			modifyListener = new ModifyListener() {
	
				@Override
				public void modifyText(ModifyEvent event) {
					Widget widget = event.widget;
					if(widget instanceof Text){
						Text limitText = (Text)widget;
						setModified(true);
						int value = KSUtil.getInt(limitText.getText().trim());
						McCustomerInviteNumLimitForm limitForm = (McCustomerInviteNumLimitForm)limitText.getData(KS.VALUE);
						String title = KSUtil.getString((Object)limitText.getData(KS.TEXT));
						if(Messages.service_invitemax.equals(title)){
							limitForm.setIvNumIngMax(value);
						}else if(Messages.service_dialogmax.equals(title)){
							limitForm.setIvNumDiaMax(value);
						}
					}
				}
			};
		}
		return modifyListener;
	}
}
