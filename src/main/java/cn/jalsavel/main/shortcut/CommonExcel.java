/*
 * Drives the spreadsheet import and export of saved phrases ("common words") and their types
 * inside an ExcelPublicShell window. The form builders put belong and language combos on both
 * tabs, plus a file path row for import and an image button for export. Import parses the workbook
 * on the calling thread with parseExcelFile and validateRows, which also write a log through a
 * shared PrintWriter. It then uploads either inline JSON through shortcutCtrl or a serialized
 * object file from a background Job. Successful callbacks rebuild the local sqlite phrase types
 * for the chosen belong and refresh the view. Export hands belong and language to shortcutCtrl,
 * then records an operation log line with the exported count.
 */
package cn.jalsavel.main.shortcut;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.LanguageType;
import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.constant.CcConstant.COMMONLANGAHK;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.excel.CommonLeadInout;
import cn.jalsavel.cs.excel.CommonXmlDataVo;
import cn.jalsavel.cs.excel.ExcelPublicShell;
import cn.jalsavel.cs.excel1.ExcelRead;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalDBCommonLangImpl;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangExcelForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.httpclient.util.EncodingUtil;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Supplies the phrase-specific panels and the import and export logic for the hooks it overrides
 * from ExcelPublicShell. Combos, panels, the log path and the progress and result helpers all come
 * from that base class.
 */
public class CommonExcel extends ExcelPublicShell {
	
	/**
	 * Source of the current customer and the memory service, and the endpoint for inline upload,
	 * export, template download and view refresh.
	 */
	private ShortcutCtrl shortcutCtrl;
	/**
	 * Read once in the constructor from the RE_OC_EXPORTCOMMON privilege, so a privilege change
	 * while the window is open does not show or hide the export tab.
	 */
	boolean exportEnabled;
	
	/**
	 * Total row count from the last parse ("sum" from validateRows). It stays null when parsing
	 * returned nothing, and later upload callbacks read it when they show the result.
	 */
	private Integer importCount;
	
	public CommonExcel(Composite parent, ShortcutCtrl shortcutCtrl) {
		super(parent);
		this.shortcutCtrl = shortcutCtrl;
		// shortcutCtrl must already have its memoryService set, because it is dereferenced before
		// anything else runs.
		this.exportEnabled = shortcutCtrl.memoryService.isVisitorOnline(Privileges.RE_OC_EXPORTCOMMON.name());
		setText(Messages.word_impexp);   //导入导出
	}

	@Override
	public void createShellContent(Shell shell) {
		shell.setText(Messages.word_impexp);
		shell.setSize(640, 480);
	}

	@Override
	public void createContentArea(Composite parent) {
		setLogName(Messages.word_wordimport, Messages.word_wordexport);
		
		// codeTab can be absent, so the guard only hides it when it exists and the visitor lacks
		// the export privilege.
		if (codeTab != null) {
			codeTab.setVisible(exportEnabled);
		}
	}
	
	@Override
	protected void fillBanner(Composite infoRoot2, Composite contentSide) {
		((GridData)contentSide.getLayoutData()).heightHint = 45;
		// Three tip rows are added in this order under the banner, whose content side was given a
		// fixed height hint of 45 just before.
		createStyledRow(infoRoot2, Messages.word_eximp_tip1, R.code_item1);
		createStyledRow(infoRoot2, Messages.word_eximp_tip2, R.code_item2);
		createStyledRow(infoRoot2, Messages.word_eximp_tip3, R.code_item3);
	}

	@Override
	protected void createStepBody(Composite container) {
		// Layout order is info labels, a 40-pixel spacer, then the result panel, all stacked in
		// the given container.
		createInfoLabels(container);
		
		frameUtil.createSpacer(container, 40);
		
		createResultPanel(container);
	}
	
	/**
	 * Builds a two-column export panel: a fixed icon column on the left and a form column with
	 * belong, language and an image-backed export button on the right. Clicking the button asks
	 * for a target file, swaps the form for the step panel and starts startExport.
	 */
	@Override
	protected void createExportForm(final Composite parent) {
		
		/* 获取系统登录帐号客户信息 */
		LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		
		/* 导出面板 */
		exportRoot = new KsEnableVisiblePanel(parent, SWT.NONE);
		exportRoot.setLayout(frameUtil.createGridLayout(2));
		exportRoot.setLayoutData(new GridData(GridData.FILL_BOTH));
		exportRoot.setBackground(swtResources.getColor(R.color_white));
		exportRoot.setBackgroundMode(SWT.INHERIT_FORCE);
		
		/* 左侧的icon */
		Composite iconSide = new Composite(exportRoot, SWT.NONE);
		// Margins of 100 left and 20 top push the icon away from the panel edge. The icon column
		// fills only vertically, so the form column takes the remaining width.
		GridLayout iconLayout = frameUtil.createGridLayout(1);
		iconLayout.marginLeft = 100;
		iconLayout.marginTop = 20;
		iconSide.setLayout(iconLayout);
		iconSide.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		
		Label expCommonIcon = projectGuiUtil.createLabel(iconSide);
		expCommonIcon.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, true));
		expCommonIcon.setImage(swtResources.getImage(R.excel_exportIcon));
		
		/* 表单内容 */
		exportFormPanel = new Composite(exportRoot, SWT.NONE);
		GridLayout exportFormLayout = new GridLayout(1, false);
		exportFormLayout.marginTop = 30;
		exportFormLayout.verticalSpacing = 10;
		exportFormPanel.setLayout(exportFormLayout);
		exportFormPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		projectGuiUtil.createCLabel(exportFormPanel, SWT.NONE, Messages.word_language + "：");
		
		Composite exportRangePanel = new Composite(exportFormPanel, SWT.NONE);
		exportRangePanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		GridLayout exportRangeLayout = new GridLayout(2, false);
		exportRangeLayout.marginLeft = 15;
		exportRangePanel.setLayout(exportRangeLayout);
		
		// The communal label is passed to the combo only when the visitor holds
		// RE_CCCOMMONLANG_HIDECOMP, and null is passed otherwise.
		projectGuiUtil.createLabel(exportRangePanel, SWT.NONE, Messages.word_exbelongs + "：");  //导出 所属
		String hideCompName = null;
		if(memoryService.isVisitorOnline(Privileges.RE_CCCOMMONLANG_HIDECOMP.name())){
			hideCompName = Messages.base_communal;
		}
		exportBelongCombo = frameUtil.createCustomerComboFull(exportRangePanel, 1,hideCompName, false);
		
		((GridData) exportBelongCombo.getLayoutData()).widthHint = 160;
		exportBelongCombo.setForeground(swtResources.getColor(R.color_green00));
		
		BaseCustInfoForm formCust = memoryService.getCustInfo();
		// Same privilege as the check above, evaluated again for the rebuild below.
		boolean hideComp = memoryService.isVisitorOnline(Privileges.RE_CCCOMMONLANG_HIDECOMP.name());
		// Without the OTHER_UP privilege the combo is rebuilt with at most two entries. Each
		// item's id is stored under its index as a string, e.g. with hideComp "0" maps to null
		// (communal) and "1" to the visitor's base customer id; without it "0" maps to the
		// customer id. startExport treats a null belong id as the public belong.
		if(!memoryService.isVisitorOnline(Privileges.RE_CCCOMMONLANG_OTHER_UP.name())){  //没有操作其他所属的权限时，只列出自己的所属
			exportBelongCombo.removeAll();
			if(hideComp) {
				// The key is taken from getItemCount() before add(), so it equals the index the
				// new item will receive.
				exportBelongCombo.setData(exportBelongCombo.getItemCount()+"",null);		
				exportBelongCombo.add(Messages.base_communal);
			}
			PrintInfoUtil.print("========exBelong.getItemCount()=====: "+exportBelongCombo.getItemCount());
			exportBelongCombo.setData(exportBelongCombo.getItemCount()+"",formCust.getBaseCustomerId());
			String compName = frameUtil.getCustomerDisplayName(formCust);
			exportBelongCombo.add(compName);
			// Always preselects the first entry of the rebuilt list, i.e. communal when present,
			// otherwise the visitor's own customer.
			exportBelongCombo.select(0);
		}
		
		projectGuiUtil.createLabel(exportRangePanel, SWT.NONE, Messages.word_exlanguage + "：");  //导出 语言
		exportLanguageCombo = frameUtil.createLanguageCombo(exportRangePanel, null);
		
		((GridData) exportLanguageCombo.getLayoutData()).widthHint = 160;
		exportLanguageCombo.setForeground(swtResources.getColor(R.color_green00));

		frameUtil.createSpacer(exportFormPanel, 40);
		
		/* 导出按钮 */
		Composite expBtnRoot = new Composite(exportFormPanel, SWT.NONE);
		// The button composite is sized to the bounds of its resting image, so the image exactly
		// covers it.
		Image expBtnReul = swtResources.getImage(R.excel_expbtnReul);
		GridData expBtnData = new GridData(expBtnReul.getBounds().width, expBtnReul.getBounds().height);
		expBtnData.horizontalIndent = 15;
		expBtnRoot.setLayoutData(expBtnData);
		GridLayout expBtnLayout = new GridLayout(3, false);
		expBtnLayout.marginLeft = 10;
		expBtnRoot.setLayout(expBtnLayout);
		
		// INHERIT_FORCE makes the label child draw over the composite's background image instead
		// of its own background.
		expBtnRoot.setBackgroundImage(expBtnReul);
		expBtnRoot.setBackgroundMode(SWT.INHERIT_FORCE);
		
		hintLabel = projectGuiUtil.createLabel(expBtnRoot);
		hintLabel.setText(Messages.word_excelword);
		hintLabel.setForeground(swtResources.getColor(R.color_white));
		hintLabel.setFont(swtResources.getBoldFont(FontResources.f16));
		hintLabel.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
		
		// One listener instance is attached to both the composite and its label, so a click on
		// either starts the same export flow.
		MouseClickListener imClkLis = new MouseClickListener(){
			@Override
			public void mouseClick(MouseEvent me) {
				// Only .xls is offered for export, and a null path, meaning no file was chosen,
				// leaves the form untouched.
				String filePath = FileUtil.openFileDialog(getShell(), new String[] { "*.xls" },
						Messages.word_word, Messages.base_file_exists);
				if (filePath != null) {
					try {
						/* 初始化进入下一步 */
						exportFormPanel.setVisible(false);
						// The step panel is created lazily on the first export and reused
						// afterwards unless it has been disposed.
						if(exportPanel==null || exportPanel.isDisposed()) {
							exportPanel = createStepPanel(exportRoot, exportBelongCombo, exportLanguageCombo);
							((GridLayout)exportPanel.getLayout()).marginTop = 30;
						}
						updateExportInfo();
						exportPanel.setVisible(true);
						exportRoot.layout();
						
						// The OK button becomes a disabled Return button before the export starts,
						// and only the doException path re-enables it.
						setOkButton(Messages.base_return, false); //返回
						
						startExport(filePath);
					} catch (Throwable throwable) {
						PrintInfoUtil.print("导出常用语", throwable);
					}
				}
			}
			// The pressed image is set here. The enter and exit handlers below restore the hover
			// and resting images.
			public void mouseDown(MouseEvent e) {
				expBtnRoot.setBackgroundImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.excel_expbtnDown));
			}
		};
		expBtnRoot.addMouseListener(imClkLis);
		hintLabel.addMouseListener(imClkLis);
		
		MouseTrackAdapter imEntLis = new MouseTrackAdapter(){
			public void mouseEnter(MouseEvent arg0) {
				expBtnRoot.setBackgroundImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.excel_expbtnEnter));
			}
			public void mouseExit(MouseEvent arg0) {
				expBtnRoot.setBackgroundImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.excel_expbtnReul));
			}
		};
		expBtnRoot.addMouseTrackListener(imEntLis);
		hintLabel.addMouseTrackListener(imEntLis);
	}

	/**
	 * Builds the import form: belong and language combos, a hint, and a path text field with a
	 * browse button. Import itself reads the chosen combos and the path later through
	 * parseExcelFile.
	 */
	@Override
	protected void createImportForm(Composite parent) {
		
		/* 获取系统登录帐号客户信息 */
		LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		
		/* 创建常用语表单 */
		importFormPanel = new Composite(parent, SWT.NONE);
		
		GridLayout formLayout = new GridLayout(1, false);
		formLayout.marginLeft = 30;
		formLayout.marginTop  = 20;
		importFormPanel.setLayout(formLayout);
		
			projectGuiUtil.createCLabel(importFormPanel, SWT.NONE,
				Messages.word_language + "：");
			
			Composite langRangePanel = new Composite(importFormPanel, SWT.NONE);
			langRangePanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			GridLayout langRangeLayout = new GridLayout(2, false);
			langRangeLayout.marginLeft = 15;
			langRangePanel.setLayout(langRangeLayout);
			
			
			String hideCompName = null;
			// Evaluated once here and reused both for the combo label and for the optional
			// communal entry in the rebuild below.
			boolean hideComp = memoryService.isVisitorOnline(Privileges.RE_CCCOMMONLANG_HIDECOMP.name());
			if(hideComp) {
				hideCompName = Messages.base_communal;
			}
			projectGuiUtil.createLabel(langRangePanel, SWT.NONE, Messages.word_belongs + "：");  //所属
			importBelongCombo = frameUtil.createCustomerComboFull(langRangePanel, 1, hideCompName, false);
			
			((GridData) importBelongCombo.getLayoutData()).widthHint = 160;
			importBelongCombo.setForeground(swtResources.getColor(R.color_green00));
			
			BaseCustInfoForm formCust = memoryService.getCustInfo();
			// Same index-keyed rebuild as in the export form. A null id selects the public belong
			// in parseExcelFile, through getImportBelongId.
			if(!memoryService.isVisitorOnline(Privileges.RE_CCCOMMONLANG_OTHER_UP.name())){  //没有操作其他所属的权限时，只列出自己的所属
				importBelongCombo.removeAll();
				if(hideComp) {
					importBelongCombo.setData(importBelongCombo.getItemCount()+"",null);		
					importBelongCombo.add(Messages.base_communal);
				}
				importBelongCombo.setData(importBelongCombo.getItemCount()+"",formCust.getBaseCustomerId());
				String compName = frameUtil.getCustomerDisplayName(formCust);
				importBelongCombo.add(compName);
				importBelongCombo.select(0);
			}
					
			projectGuiUtil.createLabel(langRangePanel, SWT.NONE, Messages.word_limportlanguage + "：");  //导入语言
			importLanguageCombo = frameUtil.createLanguageCombo(langRangePanel, null);
			
			((GridData) importLanguageCombo.getLayoutData()).widthHint = 160;
			importLanguageCombo.setForeground(swtResources.getColor(R.color_green00));
			
		frameUtil.createSpacer(importFormPanel, 40);
	
		/* 创建链接文件 Composite */
		GridData spanData3 = new GridData();
		spanData3.horizontalSpan = 3;
		CLabel linkFileTitle = projectGuiUtil.createCLabel(importFormPanel, SWT.NONE, Messages.word_limporttitle + "：");
		linkFileTitle.setLayoutData(spanData3);
		
		// Three columns hold label, text field and browse button. The grey hint above them spans
		// all three columns.
		Composite filePathPanel = new Composite(importFormPanel, SWT.NONE);
		filePathPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout filePathLayout = new GridLayout(3, false);
		filePathLayout.marginLeft = 15;
		filePathPanel.setLayout(filePathLayout);
			
			Label impHintLabel = projectGuiUtil.createLabel(filePathPanel, SWT.NONE, Messages.word_wordpath);
			GridData impHintData = new GridData(GridData.FILL_HORIZONTAL);
			impHintData.horizontalSpan = 3;
			impHintLabel.setLayoutData(impHintData);
			impHintLabel.setForeground(swtResources.getColor(R.color_gray72));
		
			/* 存放本地文件的路径 */
			projectGuiUtil.createLabel(filePathPanel, SWT.NONE, Messages.word_filepath + "：");  //文件路径
			filePathText = projectGuiUtil.createText(filePathPanel, SWT.BORDER);		
			// Fixed size hint of 209 by 15 for the path field, independent of the window width.
			filePathText.setLayoutData(new GridData(209, 15));
			filePathText.setBackground(swtResources.getColor(R.color_white));
			
			browseButton = new KSArrowBtn(filePathPanel, SWT.NONE);
			browseButton.setLabel(Messages.word_browse);   //浏览
			// The first filter entry joins .xls, .xlsx and .et so all three show at once. A
			// cancelled or empty selection keeps the existing path text.
			browseButton.initImageWithFrames(R.widget_blueBtn, 5, new Listener(){
				@Override
				public void handleEvent(Event event) {
					FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
					fd.setFilterExtensions(new String[] { "*.xls;*.xlsx;*.et", "*.xls", "*.xlsx", "*.et" });
					String selected = fd.open();
					if(KSUtil.isNotEmpty(selected)) {
						filePathText.setText(KSUtil.getString(selected));
					}
				}
			});
			
		// Called only after every widget of the form exists.
		bindListeners();
	}
	
	/**
	 * Runs the whole import on the calling thread up to the upload: parse and validate, then pick
	 * one of three outcomes. A positive "sum" uploads, a sum of 0 reports zero rows, and anything
	 * else, including a parse that left the map empty, shows an error dialog.
	 */
	@Override
	public void startImport(String filePath) {
		setProgressVisible2(true);
		setProgress(0);
		setOkButton(Messages.base_loadin, false);  //导入中...
		// The writer is not closed in this method's normal flow while an upload is pending. The
		// upload callbacks still append duplicate and hotkey notes to it, and they close it when
		// they finish.
		final PrintWriter writer = FileUtil.createWriteFile(logPath);
		Map<String, Object> mapresult = null;
		// This default text is replaced only when parsing fails with the message "9606". The other
		// rethrown failure keeps the default.
		String message = Messages.base_parsedfileserror + ",请用excel 编辑后保存后再导入";   //解析文件失败!
		try {
			mapresult = parseExcelFile(filePath, writer);
		} catch (Exception ex) {
			if ("9606".equals(ex.getMessage())) {
				message = KSPromptDialog.resolveErrorMessage(ex);
			}
		}
		// importCount is a field, so it is cleared first and stays null when mapresult is null.
		importCount = null;
		if(mapresult!=null) {
			// "sum" is only put by validateRows when the read sheet had at least one row. For an
			// empty sheet the map stays empty and the final else branch is taken.
			importCount = NumberUtils.object2Integer(mapresult.get("sum"));
			
		}
		
		// Upload requires at least one counted row, e.g. sum 5 uploads while sum 0 falls to the
		// zero-result branch.
		if (mapresult != null && mapresult.size() >= 1 && importCount != null && importCount >= 1) {// 解析成功,开始上传
			
			final String jsonData = KSUtil.getString(mapresult.get("jsonData"));
			final Integer compCsId = KSUtil.getInteger(mapresult.get("compCsId"));
			// Inline JSON is used only when it is at most 40000 characters and the window is not
			// the business import. A 40001-character payload, or any business import, goes through
			// the serialized file Job instead.
			if(jsonData.length() <= 40000 && !Messages.word_importBusiness.equals(currentTitle)) {		
				// The parsed forms are taken out of the map and emptied, so the map passed
				// upstream carries only jsonData and the metadata fields.
				List<CcCommonLangExcelForm> forms = (List<CcCommonLangExcelForm>)mapresult.remove("forms");//移除形成的form

				if(forms != null){
					forms.clear();
				}
				// The callback receives the server's result map. Both paths in it close the
				// writer, in doCallback at its end and in doException.
				shortcutCtrl.importCommonWord("cc_cl_nimport", mapresult, new KsCommCommand(){
					@Override
					public void doCallback(Object obj) {
						try {
							setButtonEnabled(false);
							setProgress(80);
							
							//更新常用语
							Integer baseCustomerId = shortcutCtrl.getCurrentCustomer().getBaseCustomerId();
							Integer baseCompId = shortcutCtrl.getCurrentCustomer().getBaseCompId();
							@SuppressWarnings("unchecked")
							Map<String,Object> result = (HashMap<String,Object>)obj;			
							if(result != null) {
								List<CcCommonLangTypeForm> langTypes = (List<CcCommonLangTypeForm>) result.get("langType");
								List<CcCommonLangForm> commonLang = (List<CcCommonLangForm>) result.get("commonLang");
								List<CcCommonLangForm> clearCommonLangs = (List<CcCommonLangForm>) result.get("clearCommonLang");
								Integer succImportNum = NumberUtils.object2Integer(result.get("succImportNum"));
								List<CcCommonLangForm> repeatList = (List<CcCommonLangForm>) result.get("repeatList");
								
								String lastSelect = ResourceUiInterface.myDao.getStringConfigValue("a_cl_f");
								
								Integer belongValue = getImportBelongId();
								
								// The in-memory type list is replaced before the local database is
								// rewritten.
								shortcutCtrl.memoryService.setCommonLangTypes(langTypes);
								/* 保存到本地sqlite数据库 */
								LocalDBCommonLangImpl localDBCommonLangImpl = LocalDBCommonLangImpl.getInstance();
								//先清空本地常用语类型
								localDBCommonLangImpl.deleteTypesByMap(null);
								// Scope for deleting local phrases: compId is always the base
								// company. customerId is compCsId when it differs from the
								// company, e.g. compCsId 12 with company 5 gives 12, otherwise the
								// visitor's base customer id.
								Map<String,Object> conditionMap = new HashMap<String,Object>();
								conditionMap.put("compId", baseCompId);
								
								if (compCsId != null && !NumberUtils.isEqualsInt(compCsId, baseCompId)) {
									conditionMap.put("customerId",compCsId);
								} else {
									conditionMap.put("customerId",baseCustomerId);
								}
	
								// Delete comes before both saves, so the local store ends up
								// holding exactly the types and phrases returned by the server for
								// that scope.
								localDBCommonLangImpl.deleteLangsByMap(conditionMap);
								localDBCommonLangImpl.saveTypes(langTypes);
								localDBCommonLangImpl.saveLangs(commonLang);
								// Each duplicate is logged with its id and title using the fixed
								// template, after a blank separator line.
								if (repeatList != null) {
									//提示重复的常用语
									writer.println();
									for (CcCommonLangForm recd :repeatList ) {								
										writer.println(KSUtil.getPromptingString("【序号:{0}】的【{1}】在系统中已存在",KSUtil.getString(recd.getId()), recd.getTitle()));												
									}							
								}
								// The header line is printed once, only when at least one record
								// had its hotkey cleared by the server.
								if(clearCommonLangs.size()>0){
									/* 导入失败日志记录 */
									writer.println();
									writer.println(Messages.err_word_kjjct);
								}
								// For each cleared record with a non-empty hotkey, the enum
								// constant whose name equals its assist key is found. The log then
								// shows the constant's url joined to the key, e.g. url U and
								// hotkey A give "U+A".
								for (CcCommonLangForm commonLangForm : clearCommonLangs) {
									for (COMMONLANGAHK commonlangahk : CcConstant.COMMONLANGAHK.values()) {
										String hotkey = commonLangForm.getHotkey(); 
										if(KSUtil.isNotEmpty(hotkey)){
											String assistHotkey = commonLangForm.getAssistHotKey();
											String assistKey = commonlangahk.name(); 
											
											if (assistKey.equals(assistHotkey)) {
												writer.println(KSUtil.getPromptingString(Messages.err_word_record,KSUtil.getString(commonLangForm.getTitle()),KSUtil.getString(commonlangahk.url()+"+"+hotkey)));
											}
										}
									}
								}
								
	
								// Total comes from the local parse and the success count from the
								// server, so the two can differ.
								showResult(importCount, succImportNum);
								
								shortcutCtrl.refreshCommonWords(false);
								setProgress(100);
								setProgressVisible2(false);
								setButtonEnabled(true);			//上传完成后设置按钮可用	
							}	
						}catch (Throwable throwable) {
							PrintInfoUtil.print("导入常用语！", throwable);
							doException(throwable);
						}
						writer.close();
					}
					@Override
					public void doException(Throwable ex) {
						PrintInfoUtil.print("常用语 执行导入方法 ", ex);
						writer.close();
						setOkButton(Messages.base_return, true);
						// A null total with the extracted exception code as the second argument is
						// how a failure is reported to showResult.
						showResult(null, KSUtil.getInt(ErrorUtil.getExceptionCode(ex)));
						setProgress(100);
						setProgressVisible2(false);
						setButtonEnabled(true);
					}
				});
			
			}else {
				// In this branch the forms stay in mapresult. They travel only inside the temp
				// file.
				final List<CcCommonLangExcelForm> forms = (List<CcCommonLangExcelForm>)mapresult.get("forms");
				/* 数据量大时将对象信息写入到文件中再上传 */
				String fileName = "comm_"+ KSUtil.dateToTimestamp(new Date())+".txt";
				// Temp file under the logs folder, named with a timestamp.
				// It is deleted in the Job's finally block whatever the
				// upload outcome.
				final String filePath2 = FileUtil.getLogsPath()+"/"+fileName;
				// The file is created before writing so the stream below can open it.
				File logFilecs = FileUtil.createFile(filePath2);
				
				try {
					// Only metadata goes as request fields. typeIds is the comma-joined set of
					// type numbers from the sheet.
					Map<String,Object> dataMap = new HashMap<String,Object>();
					dataMap.put("languageType",mapresult.get("languageType"));
					dataMap.put("belongType",mapresult.get("belongType"));   
					dataMap.put("compCsId",compCsId);
					dataMap.put("typeIds",mapresult.get("typeIds"));  //保存在form的类型id
					// Try-with-resources closes both streams before the upload reads the file.
					// Serialization needs the list and its elements to be Serializable, and a
					// failure lands in the catch below.
					try (FileOutputStream fos = new FileOutputStream(logFilecs);
							ObjectOutputStream oos = new ObjectOutputStream(fos)) {
						oos.writeObject(forms);
					}
					// The list is emptied once its contents are on disk. Neither branch touches it
					// again afterwards.
					forms.clear();
					
					// The network call runs off the UI thread. Every widget update inside the Job
					// is posted through Display.asyncExec.
					Job job = new Job("importCommonWord File") {
						protected IStatus run(IProgressMonitor monitor) {
							try {
								String validatePath;
								// The business import window posts to the swt_file endpoint, and
								// every other title uses the plain file endpoint.
								if(Messages.word_importBusiness.equals(currentTitle)) {
									validatePath = Httptools.getCoreUrlValidate("cc_cl_nimport_swt_file");
								}else {
									validatePath = Httptools.getCoreUrlValidate("cc_cl_nimport_file");
								}
								List<String> fileList = new ArrayList<String>();
								fileList.add(filePath2);
								KsMessage ksMsg = (KsMessage)Httptools.getFileStream(validatePath, fileList, dataMap);
								// Code 8 is treated as success. Any other code is raised as a
								// ServerException carrying that code and handled by the catch
								// below.
								if (ksMsg.getCode() == 8) {
									HashMap<String,Object> result = (HashMap<String,Object>)ksMsg.getBean();
									Display.getDefault().asyncExec(new Runnable() {
										@Override
										public void run() {
											try {
											setButtonEnabled(false);
											setProgress(80);
															
											//更新常用语
											Integer baseCustomerId = shortcutCtrl.getCurrentCustomer().getBaseCustomerId();
											Integer baseCompId = shortcutCtrl.getCurrentCustomer().getBaseCompId();
											if (result != null) {
												List<CcCommonLangTypeForm> langTypes = (List<CcCommonLangTypeForm>) result.get("langType");
												List<CcCommonLangForm> clearCommonLangs = (List<CcCommonLangForm>) result.get("clearCommonLang");
												List<CcCommonLangForm> repeatList = (List<CcCommonLangForm>) result.get("repeatList");
												Integer succImportNum = NumberUtils.object2Integer(result.get("succImportNum"));
												String lastSelect = ResourceUiInterface.myDao.getStringConfigValue("a_cl_f");
														
												Integer belongValue = getImportBelongId();
												PrintInfoUtil.print("常用语类型：" + langTypes.size());
												PrintInfoUtil.print("被清除快捷键的记录："+clearCommonLangs.size());
												PrintInfoUtil.print("导入的belongValue："+belongValue);
												PrintInfoUtil.print("右侧范围当前选中lastSelect："+lastSelect);
												shortcutCtrl.memoryService.setCommonLangTypes(langTypes);
												/* 保存到本地sqlite数据库 */
												LocalDBCommonLangImpl localDBCommonLangImpl = LocalDBCommonLangImpl.getInstance();
												//先清空本地常用语类型
												localDBCommonLangImpl.deleteTypesByMap(null);
												Map<String,Object> conditionMap = new HashMap<String,Object>();
												conditionMap.put("compId", baseCompId);
												
												if (compCsId != null && !NumberUtils.isEqualsInt(compCsId, baseCompId)) {
													conditionMap.put("customerId",compCsId);
												} else {
													conditionMap.put("customerId",baseCustomerId);
												}
					
												// Unlike the inline path, only types are saved
												// locally here. Phrases are deleted for the scope
												// and then rebuilt through reloadCommonWords.
												localDBCommonLangImpl.deleteLangsByMap(conditionMap);
												/* 保存常用语类型数据 */
												localDBCommonLangImpl.saveTypes(langTypes);
												if (repeatList != null) {
													//提示重复的常用语
													writer.println();
													for (CcCommonLangForm recd :repeatList ) {								
														writer.println(KSUtil.getPromptingString("【序号:{0}】的【{1}】在系统中已存在",KSUtil.getString(recd.getId()), recd.getTitle()));						
													}							
												}
												if (clearCommonLangs.size() > 0) {
													/* 导入失败日志记录 */
													writer.println();
													writer.println(Messages.err_word_kjjct);
												}
												for (CcCommonLangForm commonLangForm : clearCommonLangs) {
													for (COMMONLANGAHK commonlangahk : CcConstant.COMMONLANGAHK.values()) {
														String hotkey = commonLangForm.getHotkey();
														if (KSUtil.isNotEmpty(hotkey)) {
															String assistHotkey = commonLangForm.getAssistHotKey();													
															String assistKey = commonlangahk.name();														
															if (assistKey.equals(assistHotkey)) {
																writer.println(KSUtil.getPromptingString(Messages.err_word_record, KSUtil.getString(commonLangForm.getTitle()),KSUtil.getString(commonlangahk.url() + "+" + hotkey)));
															}
														}
													}
												}
												// importCount is the field set by this window's last
												// parse, read here when the runnable executes.
												showResult(importCount, succImportNum);
												//刷新界面
												shortcutCtrl.reloadCommonWords("", null);
												setProgress(100);
												setProgressVisible2(false);
												setButtonEnabled(true);
											}
											} catch (Throwable throwable) {
												PrintInfoUtil.print("常用语 执行导入方法 ", throwable);
												setOkButton(Messages.base_return, true);
												showResult(null, KSUtil.getInt(ErrorUtil.getExceptionCode(throwable)));
												setProgress(100);
												setProgressVisible2(false);
												setButtonEnabled(true);
											}
											writer.close();
										}
									});
									
								} else {
									throw new ServerException(ksMsg.getCode());
								}	
							} catch (Throwable ex) {
								PrintInfoUtil.print("常用语 执行导入方法 ", ex);
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										writer.close();
										String errMessage = ex.getMessage();
										int errorCode = 0;
										// A message containing "Read timed out" is reported with
										// the fixed code 94081 instead of the code extracted from
										// the exception.
										if (errMessage != null && errMessage.contains("Read timed out")) {
											errorCode = 94081;
										} else {
											errorCode = KSUtil.getInt(ErrorUtil.getExceptionCode(ex));
										}
										setOkButton(Messages.base_return, true);
										showResult(null,errorCode);
										setProgress(100);
										setProgressVisible2(false);
										setButtonEnabled(true);
									}
								});
							} finally {
								if (logFilecs != null) {
									logFilecs.delete();
								}
							}
							// The Job always returns OK, so failures reach the user only through
							// showResult and not through the job framework.
							return Status.OK_STATUS;
						}
					};
				   job.schedule();	 
				} catch (Exception e1) {
					PrintInfoUtil.print(e1);
					writer.close();
					setOkButton(Messages.base_return, true);
					showResult(null, KSUtil.getInt(ErrorUtil.getExceptionCode(e1)));
					setProgress(100);
					setProgressVisible2(false);
					setButtonEnabled(true);
				}
			}
			
		} else if(importCount != null && importCount == 0){//未解析到可导入的数据
			// Rows were read but none was counted as having a title or content. The result shows 0
			// of 0, and the OK button is not switched to Return here.
			showResult(0, 0);
			setProgress(100);
			setProgressVisible2(false);
			writer.close();
			
		} else {//解析失败
			// Reached for a failed parse or an empty sheet. The result panel is hidden and the
			// stored message is shown in an error dialog.
			setOkButton(Messages.base_return, true);
			showResult(importCount, 0);
			setProgress(100);
			setResultVisible(false);
			KSPromptDialog.showErrorShort(getShell(), message);
			writer.close();
		}
	}
	
	/**
	 * Posts the raw spreadsheet to the cc_cl_import_excel endpoint from a Job, with no local
	 * parsing. The total shown comes from the server's "count" rather than from importCount.
	 */
	private void startUserFileImport(final String filePath,final Integer belongId,final String languageId){
		Job job = new Job("userFuleImport") {
			protected IStatus run(IProgressMonitor monitor) {
				PrintWriter writer = null;
				try {
					// The writer is opened inside the Job and closed in the finally block whatever
					// the outcome.
					writer = FileUtil.createWriteFile(logPath);
					// A null belong id means public: belongType 1 with the company id. Otherwise
					// belongType 0 with the given id, the same rule parseExcelFile applies.
					Integer compCsId = belongId;
					Integer baseCompId = shortcutCtrl.getCurrentCustomer().getBaseCompId();
					int belongType = 1;
					if(compCsId == null) {
						compCsId = baseCompId;
					} else {
						belongType = 0;
					}
					String validatePath = Httptools.getCoreUrl("cc_cl_import_excel");
					
					List<String> fileList = new ArrayList<String>();
					fileList.add(filePath);
					Map<String,Object> dataMap = new HashMap<String,Object>();
					dataMap.put("languageType",languageId);
					dataMap.put("belongType",belongType);   
					dataMap.put("compCsId",compCsId);
					
					// The type field sent is 1 for the business import window and 0 for any other.
					if(Messages.word_importBusiness.equals(currentTitle)) {
						dataMap.put("type",1);
					} else {
						dataMap.put("type",0);
					}
					
					KsMessage ksMsg = (KsMessage)Httptools.getFileStream(validatePath, fileList, dataMap);
					if (ksMsg.getCode() == 8) {
						setButtonEnabled(false);
						setProgress(80);
						//更新常用语
						Integer baseCustomerId = shortcutCtrl.getCurrentCustomer().getBaseCustomerId();
						
						@SuppressWarnings("unchecked")
						HashMap<String,Object> result = (HashMap<String,Object>)ksMsg.getBean();
						
						if (result != null) {
							List<CcCommonLangTypeForm> langTypes = (List<CcCommonLangTypeForm>) result.get("langType");
							List<CcCommonLangForm> commonLangs = (List<CcCommonLangForm>) result.get("commonLang");
							List<CcCommonLangForm> clearCommonLangs = (List<CcCommonLangForm>) result.get("clearCommonLang");
							Integer succImportNum = NumberUtils.object2Integer(result.get("succImportNum"));
							Integer count = NumberUtils.object2Integer(result.get("count"));
							// A non-empty server error message is appended to the log after the
							// duplicate and hotkey notes.
							String errorMessage = KSUtil.getString(result.get("errorMessage"));
							List<CcCommonLangForm> repeatList = (List<CcCommonLangForm>) result.get("repeatList");
							
							String lastSelect = ResourceUiInterface.myDao.getStringConfigValue("a_cl_f");
									
							PrintInfoUtil.print("常用语类型：" + langTypes.size());
							PrintInfoUtil.print("常用语：" + commonLangs.size());
							PrintInfoUtil.print("被清除快捷键的记录："+clearCommonLangs.size());
							PrintInfoUtil.print("右侧范围当前选中lastSelect："+lastSelect);
							shortcutCtrl.memoryService.setCommonLangTypes(langTypes);
							/* 保存到本地sqlite数据库 */
							LocalDBCommonLangImpl localDBCommonLangImpl = LocalDBCommonLangImpl.getInstance();
							//先清空本地常用语类型
							localDBCommonLangImpl.deleteTypesByMap(null);
							// Same delete scope rule as the other import paths: the company id
							// plus either the chosen belong or the visitor's customer id.
							Map<String,Object> conditionMap = new HashMap<String,Object>();
							conditionMap.put("compId", baseCompId);
							
							if (compCsId != null && !NumberUtils.isEqualsInt(compCsId, baseCompId)) {
								conditionMap.put("customerId",compCsId);
							} else {
								conditionMap.put("customerId",baseCustomerId);
							}
							
							localDBCommonLangImpl.deleteLangsByMap(conditionMap);
							/* 保存常用语类型数据 */
							localDBCommonLangImpl.saveTypes(langTypes);
							/* 保存常用语数据 */
							localDBCommonLangImpl.saveLangs(commonLangs);
							if (repeatList != null) {
								//提示重复的常用语
								writer.println();
								for (CcCommonLangForm recd :repeatList ) {								
									writer.println(KSUtil.getPromptingString("【序号:{0}】的【{1}】在系统中已存在",KSUtil.getString(recd.getId()), recd.getTitle()));						
								}							
							}
							if (clearCommonLangs.size() > 0) {
								/* 导入失败日志记录 */
								writer.println();
								writer.println(Messages.err_word_kjjct);
							}
							if(KSUtil.isNotEmpty(errorMessage)) {
								writer.println();
								writer.println(errorMessage);
							}
							for (CcCommonLangForm commonLangForm : clearCommonLangs) {
								for (COMMONLANGAHK commonlangahk : CcConstant.COMMONLANGAHK.values()) {
									String hotkey = commonLangForm.getHotkey();
									if (KSUtil.isNotEmpty(hotkey)) {
										String assistHotkey = commonLangForm.getAssistHotKey();													
										String assistKey = commonlangahk.name();														
										if (assistKey.equals(assistHotkey)) {
											writer.println(KSUtil.getPromptingString(Messages.err_word_record, KSUtil.getString(commonLangForm.getTitle()),KSUtil.getString(commonlangahk.url() + "+" + hotkey)));
										}
									}
								}
							}
							// Final copies let the anonymous Runnable read the counts after the
							// Job moves on.
							final Integer finalSuccImportCount = succImportNum;
							final Integer finalImportCount = count;
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									showResult(finalImportCount, finalSuccImportCount);
									//刷新界面
									shortcutCtrl.refreshCommonWords(false);
									setProgress(100);
									setProgressVisible2(false);
									setButtonEnabled(true);
								}
							});
						}
					} else {
						throw new ServerException(ksMsg.getCode());
					}
				} catch (Throwable throwable) {
					PrintInfoUtil.print("常用语导入 ", throwable);
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							setOkButton(Messages.base_return, true);
							showResult(null, KSUtil.getInt(ErrorUtil.getExceptionCode(throwable)));
							setProgress(100);
							setProgressVisible2(false);
							setButtonEnabled(true);
						}
					});
				} finally {
					if (writer != null) {
						writer.close();
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();	 
	}
	
	private Map<String,Object> parseExcelFile(String filePath,PrintWriter writer) throws Exception {
		
		Map<String,Object> result = new HashMap<String,Object>();
		try {
			// The log starts with operation, file, belong and language lines before any row errors
			// are written.
			writer.println(Messages.impexp_operate + Messages.word_wordimport);
			writer.println(Messages.impexp_file + filePath);
			writer.println(Messages.impexp_belong + importBelongCombo.getText().trim());
			writer.println(Messages.impexp_language + importLanguageCombo.getText().trim());
			
			String belongName = "";
			Integer baseCompId = shortcutCtrl.getCurrentCustomer().getBaseCompId(); //组织编号
			Integer compCsId = baseCompId;
			int belongType = 1;
			String belongValue = "";
			
			// A null id selects the public belong, using the company id. Otherwise the row belongs
			// to that id, e.g. id 77 gives belongValue "77", belongType 0 and compCsId 77.
			Integer belongIntValue = getImportBelongId();
			PrintInfoUtil.print("===============compCsId: "+belongIntValue);
			if(belongIntValue==null) {//公有语
				belongValue = String.valueOf(baseCompId);
				compCsId = baseCompId;
			} else {//私有语
				belongValue = String.valueOf(belongIntValue);
				belongType = 0;
				compCsId = belongIntValue;
			}
			
			//构建XML列：ID(typeNo),parentid(pNo),title，html(content)
			CommonXmlDataVo[] listVO = this.buildXmlColumns();
			//加载当前客户下的“常用语类型”
			Map<String,Integer> typeMap = loadTypeMap(belongValue);
			PrintInfoUtil.print("常用语导入belongValue："+belongValue);
			PrintInfoUtil.print("常用语导入typeMap："+typeMap);
			PrintInfoUtil.print("常用语导入language："+getImportLanguage());
			PrintInfoUtil.print("常用语导入belongType："+belongType);
			PrintInfoUtil.print("常用语导入compCsId："+compCsId);
			PrintInfoUtil.print("常用语导入filePath："+filePath);
			// The generic column reader maps the nine columns from buildXmlColumns onto
			// CcCommonLangExcelForm.
			CommonLeadInout commonLeadInout = new CommonLeadInout(CcCommonLangExcelForm.class,listVO);
			
			// ExcelRead loads the workbook and finds the header rows first. Its stop-reading flag,
			// or the business import title, switches to the generic reader, which opens the file
			// again. The same two flags also select the validation mode in validateRows.
			ExcelRead excelRead = new ExcelRead(belongType, getImportLanguage());
			excelRead.loadWorkbook(filePath);
				
			excelRead.findHeaderRows();
			Boolean isSWT = Messages.word_importBusiness.equals(currentTitle);
			List<CcCommonLangExcelForm> forms;
			Boolean stopReading = excelRead.getStopReading();
			if (stopReading || isSWT) {
				forms = (List<CcCommonLangExcelForm>)commonLeadInout.readRecords(new File(filePath), getImportLanguage(), belongType,currentTitle);
			} else {
				forms = excelRead.readForms();
			}
			validateRows(forms, writer, result, compCsId, belongType, typeMap, stopReading, isSWT);
			
		} catch (Exception ex) {
			String message = ex.getMessage();
			if ("9606".equals(message)) {
				throw ex;
			} else if ("Unable to construct record instance".equals(message)){
				throw ex;
			} else {
				PrintInfoUtil.print("解析Excel出错", ex);
			}
		}
		return result;
	}
	
	/**
	 * Checks each row, writes one error line per bad row, counts rows that have a title or
	 * content, and looks up each type id by name. It also normalises hotkeys, drops flagged rows
	 * in generic-reader mode, and stores sum, jsonData, metadata, forms and joined typeIds in
	 * result. If the list is empty, result is left untouched.
	 */
	private void validateRows(List<CcCommonLangExcelForm> forms, PrintWriter writer, Map<String,Object> result, Integer compCsId, int belongType, Map<String,Integer> typeMap, Boolean stopReading, Boolean isSWT) {
		String guoDou = ";";
		Integer importNum = 0; //最终导入个数
		PrintInfoUtil.print("常用语导入excel size："+forms.size());
		setProgress(20);
		int excelTotal = forms.size();    // excel内总的行数
		// Row number for the generic-reader mode. It starts at 2 and grows before each row, so the
		// first data row is reported as 3.
		int formlRate = 0; //行号(记录报错时的行号)
		// Holds every typeNo in the sheet, null included. It is used for the parent-id check and
		// sent as typeIds.
		HashSet<Integer> typeNoSet = new HashSet<Integer>();
		if(forms!=null && excelTotal>0) {
			for(CcCommonLangExcelForm form : forms) {
				typeNoSet.add(form.getTypeNo());
			}
			String et1 = "【"+Messages.word_excel_typeid+"】";  //ID、typeNo
			String et2 = "【"+Messages.word_excel_typename+"】";  //类型名称、typeName
			String et5 = "";
			String et6 = "";
			String et3;  //标题、title
			String et4;  //内容、content
			
			if(!stopReading && !isSWT) {
				et3 = "【常用语"+Messages.base_title+"】";
				et4 = "【常用语"+Messages.base_content+"】";
			} else {
				et3 = "【常用语"+Messages.base_title+"】";
				et4 = "【常用语"+Messages.base_content+"】";
			}
			
			String et7 = "【"+Messages.word_excel_pid+"】";  //“父ID”、pNo
			String et8 = "【"+Messages.word_excel_lvevl+"】";  //“序号”、levelNo
			 
			String error = Messages.base_de;  //的		
			String noNull = Messages.base_noempty;   //不能为空
			String formatError = Messages.err_format; //格式错误
			
			// Rows to drop before upload. They are filled only in generic-reader or business mode.
			List<CcCommonLangExcelForm> excList = new ArrayList<CcCommonLangExcelForm>();
			boolean errorTitlePrinted = false; //是否已写出无效记录的标题
			formlRate = 2;
			
			for(CcCommonLangExcelForm form : forms) {
				// Stays true unless the row lacks content. A row is removed later only when it has
				// an error and this flag is still true, so rows flagged for empty content stay in
				// the list.
				boolean no = true;
				/** 类型常用语 */
				String typeName = form.getTypeName();    //所属类型名称
				Integer typeNo = form.getTypeNo();
				Integer pNo = form.getPNo();
				Integer levelNo = form.getLevelNo();    //levelNo
				/** 常用语Form */
				String title = KSUtil.getString(form.getTitle());    //title 标题
				int nameLength = title.length();
				String content = KSUtil.getString(form.getContent());    //content
				// The title limit counts characters but the content limit counts UTF-8 bytes, e.g.
				// 1500 three-byte Chinese characters make 4500 bytes and exceed 4000.
				int contentLength = EncodingUtil.getBytes(content, "UTF-8").length;
				formlRate += 1;
				boolean isNotitle = KSUtil.isEmpty(title);  //标题是否空
				boolean isNocontent = KSUtil.isEmpty(content);  //内容是否空
				boolean isNoTypeName = KSUtil.isEmpty(typeName);  //类型名称为空
				StringBuilder errorBuilder = new StringBuilder();  //errorBuilder错误信息
				
				// In ExcelRead mode the checks in this block run only for rows with a positive
				// index, which is also used as the error prefix. Other rows get no prefix.
				Integer idxx = form.getExcelIndex();
				String errorPrex = "";
				if(!stopReading && !isSWT) {
					if(idxx!=null && idxx>0 ) {
						errorPrex = "【"+Messages.base_sn+":"+idxx+"】";
										
						if(KSUtil.isEmpty(typeName)) {//类型非空校验
							appendError(et2, error, noNull, errorBuilder, errorPrex);
						}
						if(!isNoTypeName && typeName.length()>200) {
							if (errorBuilder.length()>0) {
								errorBuilder.append(et2).append(KSUtil.getPromptingString(Messages.base_limite_char, "1", "200")).append(guoDou).append("  标题名称 ["+title+"]");
							}else {
								errorBuilder.append(errorPrex).append(error).append(et2).append(KSUtil.getPromptingString(Messages.base_limite_char, "1", "200")).append(guoDou).append("  标题名称 ["+title+"]");
							}	
						}
						// A blank indexed row is counted here, since the general count below skips
						// rows with neither title nor content. It is reported as missing both
						// fields.
						if(isNotitle && isNocontent) {
							no = false;
							importNum++;
							if (errorBuilder.length()>0) {  //必填项：标题，内容
								errorBuilder.append(et3).append(noNull).append(guoDou).append(et4).append(noNull).append(guoDou);
							}else {
								errorBuilder.append(errorPrex).append(error).append(et3).append(noNull).append(guoDou).append(et4).append(noNull).append(guoDou);
							}	
						}
					}
				}else {
					// Generic mode also checks typeNo and levelNo for positive values and pNo
					// against the sheet's own type numbers.
					errorPrex = "【"+Messages.base_sn+":"+formlRate+"】";
					if(KSUtil.isEmpty(typeName)) {//类型非空校验
						appendError(et2, error, noNull, errorBuilder, errorPrex);
					}
					if(!isNoTypeName && typeName.length()>200) {
						if (errorBuilder.length()>0) {
							errorBuilder.append(et2).append(KSUtil.getPromptingString(Messages.base_limite_char, "1", "200")).append(guoDou).append("  标题名称 ["+title+"]");
						}else {
							errorBuilder.append(errorPrex).append(error).append(et2).append(KSUtil.getPromptingString(Messages.base_limite_char, "1", "200")).append(guoDou).append("  标题名称 ["+title+"]");
						}	
					}
					
					if (KSUtil.getInt(typeNo)<=0) {
						errorBuilder.append(errorPrex).append(error).append(et1).append(formatError).append(guoDou);
					}
					// A parent id must be 0, null or one of the sheet's typeNos, e.g. with typeNos
					// {1,2} a pNo of 3 is a format error.
					if(!typeNoSet.contains(pNo)&& pNo!=null &&pNo!=0) {//父ID不在本表中
						appendError(et7, error, formatError, errorBuilder, errorPrex);
					}
					if (KSUtil.getInt(levelNo)<=0) {
						appendError(et8, error, formatError, errorBuilder, errorPrex);
					}
					
				}	
				
				// Any row with a title or content counts toward "sum", even if it has errors.
				if(!isNotitle || !isNocontent) {
					importNum++;
				}
				// A title missing beside present content is an error, and `no` stays true, so in
				// generic mode such a row is removed.
				if(isNotitle && !isNocontent){
					appendError(et3, error, noNull, errorBuilder, errorPrex);
				}
				else if(!isNotitle && isNocontent){
					no = false;
					appendError(et4, error, noNull, errorBuilder, errorPrex);					
				}
				
				// The 200 limit applies to titles, and the 4000-byte content check below runs even
				// when the title is empty.
				if(!isNotitle && nameLength > 200) {
					if (errorBuilder.length()>0) {
						errorBuilder.append(et3).append(KSUtil.getPromptingString(Messages.base_limite_char, "1", "200")).append(guoDou).append("  标题名称 ["+title+"]");
					}else {
						errorBuilder.append(errorPrex).append(error).append(et3).append(KSUtil.getPromptingString(Messages.base_limite_char, "1", "200")).append(guoDou).append("  标题名称 ["+title+"]");
					}
				}
				if(contentLength > 4000) {
					if (errorBuilder.length()>0) {
						errorBuilder.append(et4).append(KSUtil.getPromptingString(Messages.base_limite_char, "1", "4000")).append("  标题名称 ["+title+"]");
					}else {
						errorBuilder.append(errorPrex).append(error).append(et4).append(KSUtil.getPromptingString(Messages.base_limite_char, "1", "4000")).append("  标题名称 ["+title+"]");
					}
				}
				
				// The invalid-records header is written once, before the first row error.
				if(errorBuilder.length()>0) { //判断长度是否为0
					if(!errorTitlePrinted) {
						errorTitlePrinted = true;
						//无效日志
						writer.println();
						writer.println(Messages.base_noloadin);
					}
					writer.println(errorBuilder);		
					// Only generic or business mode removes rows with errors. In ExcelRead mode a
					// row with errors is still uploaded.
					if(no && (isSWT || stopReading)) {
						//有错误的记录不上传
						excList.add(form);
					}
				}
				
				PrintInfoUtil.print("导入的常用语 【typeName】"+typeName+"  【title】"+title+"  【typeNo】"+form.getTypeNo()+"  【parentNo】"+form.getPNo()+"  【pNo】"+typeNoSet+"  【levelNo】"+form.getLevelNo());
				
				// Type ids come from the local types of the chosen belong, keyed by name. An
				// unknown name leaves typeId null.
				Integer typeId = typeMap.get(typeName);
				form.setTypeId(typeId);
				
				// A valid hotkey is "prefix+key" where the prefix matches an enum url ignoring
				// case and the key is one character. The key is upper-cased and the constant's
				// name is stored as assist key. Anything else clears the hotkey to "", e.g. "U+b"
				// becomes "B" while "U+F1" is cleared.
				String oldHot = form.getHotkey(); 
				if(KSUtil.isNotEmpty(oldHot)){
					String assistHoy = "";
					String newHotKey = "";
					
					if(oldHot.contains("+")) {
						// lastIndexOf means only the text after the final plus is the key, so
						// "a+b+c" has prefix "a+b" and key "c".
						assistHoy = oldHot.substring(0,oldHot.lastIndexOf("+"));
						boolean isHaving = false;
						for (COMMONLANGAHK commonLangahk : CcConstant.COMMONLANGAHK.values()) {
							String url = commonLangahk.url();
							if(url.toUpperCase().equals(assistHoy.toUpperCase())) {
								isHaving =true;
								String hoy = oldHot.substring(oldHot.lastIndexOf("+")+1);
								if(hoy.length() != 1) {//多国字符只截取占用1个字数的
									form.setHotkey("");
								} else {
									String key = commonLangahk.name();
									newHotKey = toUpperKey(hoy);
									form.setHotkey(newHotKey);
									form.setAssistHotKey(key);
								}
								break;
							}
						}
						if(!isHaving) {
							form.setHotkey("");
						}
					} else {
						form.setHotkey("");
					}
				
				}
				else{
					form.setHotkey("");
				}
				
			}	
			// Only rows collected in excList are dropped, and the remaining rows are serialised
			// below.
			forms.removeAll(excList);//移除错误的form，再继续执行上传方法
			PrintInfoUtil.print("常用语导入request size："+forms.size());
			// The length of this JSON decides in startImport between inline upload and the
			// temp-file Job.
			String jsonData = JSONArray.fromObject(forms).toString();
			// "sum" is the counted total, not the number of forms sent, so the two differ when
			// rows are removed or blank indexed rows were counted.
			result.put("sum", importNum);
			result.put("jsonData", jsonData);
			result.put("languageType",getImportLanguage());
			result.put("belongType",belongType);   
			result.put("compCsId",compCsId);
			result.put("forms", forms);
			result.put("typeIds", joinTypeIds(typeNoSet));
			setProgress(50);
		}	
		
	}
	/**
	 * The first error of a row gets the row prefix and the connector word, and later ones append
	 * only label, message and ";". E.g. prefix P and connector D give "P D【X】msg;【Y】msg;".
	 */
	private void appendError(String et11, String error,String formatError, StringBuilder errorBuilder, String errorPrex) {
		if (errorBuilder.length()>0) {
			errorBuilder.append(et11).append(formatError).append(";");
		}else {
			errorBuilder.append(errorPrex).append(error).append(et11).append(formatError).append(";");
		}
	}
	
	/**
	 * Upper-cases with the default locale.
	 */
	private String toUpperKey(String hoy) {
        return hoy.toUpperCase();
	}

	/**
	 * Joins the type numbers with commas in HashSet iteration order, which is unspecified. E.g.
	 * {3,7} may give "3,7" or "7,3", and a null member is written as "null".
	 */
	private String joinTypeIds(HashSet<Integer> typeNoSet){
		if(typeNoSet == null) {
			return "";
		}
		StringBuffer sb =new StringBuffer();
		for (Integer id : typeNoSet) {
			if(sb.length() > 0) {
				sb.append(",");
			}
			sb.append(id);
		}
		return sb.toString();
	}
	
	/**
	 * Nine column definitions in a fixed order. Those for typeNo, typeName, pNo and content carry
	 * an extra fourth argument (id, title, parentid, html).
	 */
	public CommonXmlDataVo[] buildXmlColumns(){
		CommonXmlDataVo[] listVO = new CommonXmlDataVo[9];
		listVO[0] = new CommonXmlDataVo("typeNo", Messages.word_excel_typeid, Integer.class, "id");//构建ID(typeNo),parentid(pNo),title，html(content)
		listVO[1] = new CommonXmlDataVo("typeName", Messages.word_excel_typename, String.class, "title");   //类型名称
		listVO[2] = new CommonXmlDataVo("pNo", Messages.word_excel_pid, Integer.class, "parentid");  //“父ID”
		listVO[3] = new CommonXmlDataVo("levelNo", Messages.word_excel_lvevl, Integer.class);  //“序号”
		listVO[4] = new CommonXmlDataVo("languageType",Messages.base_languagetype,String.class);  //语言类型
		listVO[5] = new CommonXmlDataVo("belongType",Messages.word_belongtype,String.class);  //所属类型
		listVO[6] = new CommonXmlDataVo("title",Messages.base_title,String.class);   //标题
		listVO[7] = new CommonXmlDataVo("content",Messages.base_content,String.class,"html");   //内容
		listVO[8] = new CommonXmlDataVo("hotkey",Messages.base_hotkey,String.class);   //快键
		
		
		return listVO;
	}
	
	/**加载类型*/
	private Map<String,Integer> loadTypeMap(String belongValue){
		// Maps each local type's content text to its type id for the given belong. Null entries
		// are skipped, and for duplicate names the last one listed wins.
		Integer baseCompId = shortcutCtrl.getCurrentCustomer().getBaseCompId(); //组织编号
		Integer baseCustomerId = shortcutCtrl.getCurrentCustomer().getBaseCustomerId();
		Map<String,Integer> typeMap = new HashMap<String, Integer>();
		List<CcCommonLangTypeForm> langTypeList = LocalDBCommonLangImpl.getInstance().listLangTypes(baseCompId, baseCustomerId, belongValue);
		for (CcCommonLangTypeForm ccCommonLangTypeForm : langTypeList) {
			if (ccCommonLangTypeForm != null) {
				typeMap.put(ccCommonLangTypeForm.getContent(), ccCommonLangTypeForm.getTypeId());
			}			
		}
		
		return typeMap;
	}
	
	/**
	 * A null export belong means public, using the company id with belongType 1. Otherwise
	 * belongType 0 with the selected id is sent.
	 */
	@Override
	public void startExport(String filePath) {
		//获得所属的编号和值
		setProgressVisible2(true);
		setProgress(0);
		Integer baseCompId = shortcutCtrl.getCurrentCustomer().getBaseCompId(); //组织编号
		
		Integer compCsId = baseCompId;
		int belongType = 1;
		Integer belong = getExportBelongId();
		PrintInfoUtil.print("===========belong: "+belong);
		if(belong != null) {
			belongType = 0;
			compCsId = belong;
		}
		Map<String,Object> k = new HashMap<String, Object>();
		k.put("languageType",getExportLanguage() );    //获得要导出的语言
		k.put("belongType",belongType);
		k.put("compCsId", compCsId);
		// The nickname is looked up for the same id that is sent as compCsId.
		k.put("nickName", shortcutCtrl.memoryService.getCustInfoName(compCsId));
		setProgress(20);
		shortcutCtrl.exportCommonWord("cc_cl_export_excel2021", k, filePath, new KsCommCommand() {
			@Override
			@SuppressWarnings("unchecked")
			public void doCallback(Object obj) {
			
				setProgress(80);
				try {
					int count = 0;
					// The count stays 0 when the callback object is not a Map. It is shown as both
					// total and success count.
					if (obj instanceof Map<?, ?>) {
						Map<String,Object> map = (Map<String,Object>)obj;
						count = NumberUtils.object2int(map.get("count"));
					}
					// The log is sent before the result is shown. sendExportLog catches its own
					// failures, so a logging error does not block the result.
					sendExportLog(k,count);
					setProgress(100);
					showResult(count, count);
					setProgressVisible2(false);
				} catch (Throwable ex) {
					PrintInfoUtil.print("导出的数据", ex);
					doException(ex);
				}
			}
			@Override
			public void doException(Throwable ex) {
				setOkButton(Messages.base_return, true);
				showResult(null, KSUtil.getInt(ErrorUtil.getExceptionCode(ex)));
				
				setProgress(100);
				setProgressVisible2(false);
			}
		});
	}
	
	@Override
	public void downloadTemplate(){
		FileDialog fd = new FileDialog(getShell(), SWT.SAVE);
		fd.setFilterExtensions(new String[] { "*.xls" });
		fd.setFileName(Messages.word_exceltemplet);
		String templetpath = fd.open();
		if(templetpath != null){
			shortcutCtrl.downloadTemplet(getShell(), templetpath);
		}
	}
	
	/**
	 * 常用语导出日志
	 * @param k
	 * @param count
	 */
	private void sendExportLog(Map<String,Object> k,Integer count){
		// Builds a readable log line from belong name and id, language name and count, and sends
		// it with operation code 33. When the id is null or its name is empty, the generic company
		// label is used instead, and the id part is omitted only when the id is null.
		try {
			StringBuffer logSb = new StringBuffer();
			Integer compCsId = KSUtil.getInteger(k.get("compCsId"));
			String compName2 = Messages.card_compname;
			if(compCsId != null){
				String compName = shortcutCtrl.memoryService.getCustInfoName(compCsId);
				if(KSUtil.isNotEmpty(compName)){
					compName2 = compName;
				}
			}
			
			logSb.append("导出了“常用语”中[所属：").append(compName2);
			if(compCsId != null){
				logSb.append("(").append(compCsId).append(")，");
			}
			String languageType = KSUtil.getString(k.get("languageType"));
			String languageNames = null;
			LanguageType[] langTypes = LanguageType.values();
			// The loop does not break, so the last LanguageType whose value matches wins. With no
			// match the name stays null and is appended as "null".
			for (LanguageType tp : langTypes) {
				if(tp.getValue().equals(languageType)){
					languageNames = tp.getName();
				}
			}
			logSb.append(" 语言种类：").append(languageNames);   
			logSb.append("]").append(" 的共").append(count);
			logSb.append("条常用语记录");
			
			shortcutCtrl.saveVisitorOperLog(Integer.valueOf(33), logSb.toString());
							
		} catch (Throwable ex) {
			PrintInfoUtil.print("发送常用语导出日志",ex);
		}
	}

}
