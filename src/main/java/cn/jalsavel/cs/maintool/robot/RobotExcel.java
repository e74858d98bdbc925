/*
 * Builds an SWT dialog that imports and exports robot knowledge-base entries as Excel .xls files
 * through the knowledge controller. On import, startImport opens a log writer, and parseExcelFile
 * reads the sheet with RobotKnowInOut, rejects invalid rows into that log, stamps the chosen
 * belong and language on the rest and packs them as JSON. The controller's "cc_no_import" request
 * then refreshes the in-memory knowledge types, schedules a version save and updates the open
 * RobotKnowShell. On export, the custom button picks a target file, swaps the form for a step
 * panel and calls startExport, which fetches rows with "cc_no_export" and writes them as a
 * workbook. Both directions share createColumns, so an exported sheet has the layout the import
 * expects.
 */
package cn.jalsavel.cs.maintool.robot;

import cn.jalsavel.comm.LanguageType;
import cn.jalsavel.cs.controller.maintool.RobotKnowledgeCtrl;
import cn.jalsavel.cs.excel.ExcelPublicShell;
import cn.jalsavel.cs.excel.RobotKnowDataVo;
import cn.jalsavel.cs.excel.RobotKnowInOut;
import cn.jalsavel.cs.maintool.RobotKnowShell;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.httpclient.util.EncodingUtil;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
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
 * 知识库导入导出Shell
 */
public class RobotExcel extends ExcelPublicShell {

	/** 知识库控制层 */
	private RobotKnowledgeCtrl knowledgeCtrl;

	/**
	 * Keeps the controller used for import, export, template download and the export operation
	 * log; the title comes from rk_impexp.
	 */
	public RobotExcel(Composite parentShell, RobotKnowledgeCtrl robotKnowledgeCtrl) {
		super(parentShell);
		this.knowledgeCtrl = robotKnowledgeCtrl;
		this.setText(Messages.rk_impexp);
	}

	/** 创建窗体内容 */
	@Override
	public void createShellContent(Shell shell) {
		// The window has a fixed size of 640 by 480, regardless of its content.
		shell.setText(Messages.rk_impexp);
		shell.setSize(640, 480);
	}

	@Override
	public void createContentArea(Composite container) {
		// Only passes the import and export operation names to the base shell; the panels
		// themselves are built in the other overridden create methods.
		setLogName(Messages.rk_impprot, Messages.rk_export);
	}

	/**
	 * 填充banner内容
	 */
	@Override
	protected void fillBanner(Composite importPanel, Composite exportPanel) {
		// The export panel gets three tip rows and the import panel gets two. The cast on the
		// returned row's layout requires createStyledRow to give it a GridLayout, otherwise a
		// ClassCastException is thrown.
		createStyledRow(exportPanel, Messages.rk_eximp_tip1, R.code_item1);
		createStyledRow(exportPanel, Messages.rk_eximp_tip2, R.code_item2);
		createStyledRow(exportPanel, Messages.rk_eximp_tip3, R.code_item3);
		Composite exportRow = createStyledRow(importPanel, Messages.rk_eximp_tip4, R.code_item4);
		((GridLayout)exportRow.getLayout()).marginTop = 8;
		createStyledRow(importPanel, Messages.rk_eximp_tip5, R.code_item5);
	}

	@Override
	protected void createStepBody(Composite parent) {
		// Step body order is info labels, a 40 pixel spacer, then the result panel that showResult
		// fills.
		createInfoLabels(parent);
		
		frameUtil.createSpacer(parent, 40);
		
		createResultPanel(parent);
	}

	@Override
	protected void createImportForm(Composite container) {
		// Import form is a single column indented 30 pixels, holding the belong/language row, a
		// spacer and the file path row.
		importFormPanel = new Composite(container, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginLeft = 30;
		gridLayout.marginTop = 20;
		importFormPanel.setLayout(gridLayout);

		projectGuiUtil.createCLabel(importFormPanel, SWT.NONE, Messages.word_language + "：");
		Composite containLang = new Composite(importFormPanel, SWT.NONE);
		containLang.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridLayout2 = new GridLayout(2, false);
		gridLayout2.marginLeft = 15;
		containLang.setLayout(gridLayout2);
		//---所属
		projectGuiUtil.createLabel(containLang, SWT.NONE, Messages.word_belongs + "：");
		// Only the trimmed text of this combo and the language combo is written to the import log;
		// the values sent come from getImportBelongId and getImportLanguage.
		importBelongCombo = frameUtil.createCustomerComboNamed(containLang, 1, Messages.base_company);
		((GridData)importBelongCombo.getLayoutData()).widthHint = 160;
		importBelongCombo.setForeground(swtResources.getColor(R.color_green00));
		//---语言
		projectGuiUtil.createLabel(containLang, SWT.NONE, Messages.word_limportlanguage + "：");
		importLanguageCombo = frameUtil.createLanguageCombo(containLang, null);
		((GridData)importLanguageCombo.getLayoutData()).widthHint = 160;
		importLanguageCombo.setForeground(swtResources.getColor(R.color_green00));
		//---
		frameUtil.createSpacer(importFormPanel, 40);
		//---
		GridData gridData18 = new GridData();
		gridData18.horizontalSpan = 3;
		projectGuiUtil.createCLabel(importFormPanel, SWT.NONE, Messages.word_limporttitle+"：").setLayoutData(gridData18);
		//---
		Composite containLink = new Composite(importFormPanel, SWT.NONE);
		containLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridLayout3 = new GridLayout(3, false);
		gridLayout3.marginLeft = 15;
		containLink.setLayout(gridLayout3);
		Label label_4 = projectGuiUtil.createLabel(containLink, SWT.NONE, Messages.word_wordpath);
		GridData gd_lblNewLabel_4 = new GridData(GridData.FILL_HORIZONTAL);
		gd_lblNewLabel_4.horizontalSpan = 3;
		label_4.setLayoutData(gd_lblNewLabel_4);
		label_4.setForeground(swtResources.getColor(R.color_gray72));
		projectGuiUtil.createLabel(containLink, SWT.NONE, Messages.word_filepath + "：");
		filePathText = projectGuiUtil.createText(containLink, SWT.BORDER);
		// The path field has a fixed hint of 209 by 15 pixels rather than filling the row, leaving
		// space for the browse button in the third column.
		GridData gd_text = new GridData(209, 15);
		filePathText.setLayoutData(gd_text);
		
		browseButton = new KSArrowBtn(containLink, SWT.NONE);
		browseButton.setLabel(Messages.word_browse);
		// A cancelled or empty dialog result leaves the previously typed path untouched; only .xls
		// and .et files are offered.
		browseButton.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setFilterExtensions(new String[] { "*.xls", "*.et" });
				String filePath = dialog.open();
				if (KSUtil.isNotEmpty(filePath)) {
					filePathText.setText(KSUtil.getString(filePath));
				}
			}
		});
		bindListeners();
	}

	@Override
	protected void createExportForm(Composite container) {
		//---设置专门的父容器
		exportRoot = new KsEnableVisiblePanel(container, SWT.NONE);
		exportRoot.setLayout(frameUtil.createGridLayout(2));
		exportRoot.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		exportRoot.setBackground(swtResources.getColor(R.color_white));
		exportRoot.setBackgroundMode(SWT.INHERIT_FORCE);
		
		//---导出部分提示左侧图片
		Composite tipArrowPanel = new Composite(exportRoot, SWT.NONE);
		GridLayout las = frameUtil.createGridLayout(1);
		las.marginLeft = 100; las.marginTop = 20;
		tipArrowPanel.setLayout(las);
		tipArrowPanel.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		Label iconLabel = projectGuiUtil.createLabel(tipArrowPanel, "");
		iconLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, true));
		iconLabel.setImage(swtResources.getImage(R.excel_exportIcon));
		//---导出按钮部分
		exportFormPanel = new Composite(exportRoot, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = 30; gridLayout.verticalSpacing = 10;
		exportFormPanel.setLayout(gridLayout);
		exportFormPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		projectGuiUtil.createCLabel(exportFormPanel, SWT.NONE, Messages.word_language + "：");
		Composite containLang = new Composite(exportFormPanel, SWT.NONE);
		containLang.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridLayout2 = new GridLayout(2, false);
		gridLayout2.marginLeft = 15;
		containLang.setLayout(gridLayout2);
		//---所属
		projectGuiUtil.createLabel(containLang, SWT.NONE, Messages.word_exbelongs + "：");
		exportBelongCombo = frameUtil.createCustomerComboNamed(containLang, 1, Messages.base_company);
		((GridData)exportBelongCombo.getLayoutData()).widthHint = 160;
		exportBelongCombo.setForeground(swtResources.getColor(R.color_green00));
		//---语言
		projectGuiUtil.createLabel(containLang, SWT.NONE, Messages.word_exlanguage + "：");
		exportLanguageCombo = frameUtil.createLanguageCombo(containLang, null);
		((GridData)exportLanguageCombo.getLayoutData()).widthHint = 160;
		exportLanguageCombo.setForeground(swtResources.getColor(R.color_green00));
		//---
		frameUtil.createSpacer(exportFormPanel, 40);

		//---导出按钮，自定义需要添加鼠标事件
		final Composite exportButton = new Composite(exportFormPanel, SWT.NONE);
		// The button's size is taken from the image bounds so the background image fits exactly;
		// this normal image is also restored on mouse exit.
		Image btnImg = swtResources.getImage(R.excel_expbtnReul);
		GridData btnGrData = new GridData(btnImg.getBounds().width, btnImg.getBounds().height);
		btnGrData.horizontalIndent = 15;
		exportButton.setLayoutData(btnGrData);
		exportButton.setLayout(new GridLayout(3, false));
		exportButton.setBackgroundImage(btnImg);
		exportButton.setBackgroundMode(SWT.INHERIT_FORCE);
		hintLabel = projectGuiUtil.createLabel(exportButton);
		hintLabel.setText(Messages.rk_excelrobt);
		hintLabel.setForeground(swtResources.getColor(R.color_white));
		hintLabel.setFont(swtResources.getBoldFont(FontResources.f12));
		hintLabel.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));

		//---设置鼠标的响应效果
		MouseClickListener clickListener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent event) {// 单击事件
				// A null result means the dialog was cancelled, so nothing changes. Otherwise the
				// form is hidden and the step panel is created once, or again if it was disposed.
				// The root is re-laid out so the swap shows, the OK button becomes a disabled
				// "return", and the export starts.
				String toXlsFile = FileUtil.openFileDialog(getShell(), new String[] { "*.xls" }, Messages.rk_knowledge, Messages.base_file_exists);
				if (toXlsFile != null) {
					try {
						exportFormPanel.setVisible(false);//直接隐藏就可以了
						if (exportPanel == null || exportPanel.isDisposed()) {
							//没有面板就创建
							exportPanel = createStepPanel(exportRoot, exportBelongCombo, exportLanguageCombo);
							((GridLayout)exportPanel.getLayout()).marginTop = 30;
						}
						updateExportInfo();//---更新面板部分信息
						exportPanel.setVisible(true);
						exportRoot.layout();// 需要更新这个父容器
						setOkButton(Messages.base_return, false);//<---注意，多语言
						startExport(toXlsFile);
					} catch(Throwable e) {
						// Any failure while switching panels or starting the export is only
						// printed; the form stays hidden.
						PrintInfoUtil.print("导出常用语", e);
					}
				}
			};
			// Shows the pressed image; nothing resets it on mouse up, only exit or enter change it
			// again.
			public void mouseDown(MouseEvent e) {
				exportButton.setBackgroundImage(swtResources.getImage(R.excel_expbtnDown));
			};
		};
		// The label covers most of the composite and SWT delivers mouse events to the control
		// under the pointer, so both need the same listeners.
		exportButton.addMouseListener(clickListener);
		hintLabel.addMouseListener(clickListener);

		MouseTrackAdapter trackListener = new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				exportButton.setBackgroundImage(swtResources.getImage(R.excel_expbtnEnter));
			}
			public void mouseExit(MouseEvent e) {
				exportButton.setBackgroundImage(swtResources.getImage(R.excel_expbtnReul));
			}
		};
		exportButton.addMouseTrackListener(trackListener);
		hintLabel.addMouseTrackListener(trackListener);
	}

	@Override
	public void startImport(String fileName) {
		// Progress starts at 0, and the OK button shows a disabled loading text until a result
		// arrives.
		setProgressVisible2(true);
		setProgress(0);// 进度
		setOkButton(Messages.base_loadin, false);
		final PrintWriter writer = FileUtil.createWriteFile(logPath);
		
		// The map holds "sum", "jsonData" and "version" only when parsing succeeded; after an
		// exception it is empty.
		Map<String, Object> map = parseExcelFile(fileName, writer);

		final Integer sumCount = NumberUtils.object2Integer(map.get("sum"));
		// A sum of 0 means no non-blank rows, for example a sheet with only a header, and shows a
		// 0/0 result. A missing sum means parsing failed and shows an error dialog with an enabled
		// return button. Both paths close the log writer before returning.
		if(map == null || map.size() < 1 || sumCount == null || sumCount == 0) {// 解析文件出错
			if(sumCount != null && sumCount == 0) {
				showResult(0, 0); 
				setProgress(100);
				setProgressVisible2(false);
				writer.close();
			} else {
				//导入面板的确定按钮显示为“返回”
				setOkButton(Messages.base_return, true);
				setProgress(100);
				setProgressVisible2(false);
				KSPromptDialog.showErrorShort(getShell(), Messages.base_parsedfileserror);
				writer.close();
			}
			return;
		}
	
		// The callback and exception handler each close the writer, since it stays open across the
		// asynchronous request.
		knowledgeCtrl.runExcelRobotKnow("cc_no_import", map, new KsCommCommand() {
			@Override
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public void doCallback(Object data) {
				
				setButtonEnabled(false);// 禁用按钮
				setProgress(80);// 进度
				
				// The result map must carry "knowType", "robotKnow" and "succImportNum"; the casts
				// and the size call rely on them being present.
				HashMap<String, Object> resultMap = (HashMap<String, Object>) data;
				final List knowType = (List) resultMap.get("knowType");
				final Map robotKnow = (Map) resultMap.get("robotKnow");
				final int count = NumberUtils.object2Integer(resultMap.get("succImportNum"));
				PrintInfoUtil.print("知识库导入 知识库类别："+ knowType.size());
				PrintInfoUtil.print("知识库导入 map："+ robotKnow);
				PrintInfoUtil.print("知识库导入 成功导入记录数："+ count);

				// 更新内存知识类别
				knowledgeCtrl.memoryService.setRobotKnowTypes(knowType);

				// Saving knowledge versions runs as an Eclipse Job, off the calling thread, and is
				// not awaited before the result is shown.
				new Job("downloadRobotKnow") {
					protected IStatus run(IProgressMonitor monitor) {
						knowledgeCtrl.saveRobotKnowVersions(robotKnow);
						return Status.OK_STATUS;
					}
				}.schedule();

				// 显示结果
				showResult(sumCount, count); 

				// Widget access must happen on the display thread, and the type list is pushed
				// only when the knowledge shell exists and is still open.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// 更新知识类别列表
						RobotKnowShell knowShell = knowledgeCtrl.getRobotKnowShell();
						if (knowShell != null && !knowShell.isClosed()) {
							knowShell.setTypeOptions(knowType);
						}
					}
				});
				
				setProgress(100);// 进度
				setProgressVisible2(false);
				setButtonEnabled(true);// 打开按钮
				
				writer.close();
			}
			@Override
			public void doException(Throwable e) {
				writer.close();
				//导入面板的确定按钮显示为“返回”
				setOkButton(Messages.base_return, true);
				// 显示结果
				showResult(null, KSUtil.getInt(ErrorUtil.getExceptionCode(e)));
				setProgress(100);// 进度
				setProgressVisible2(false);
				setButtonEnabled(true);// 打开按钮
			}
		});
	}

	@SuppressWarnings("rawtypes")
	private Map<String, Object> parseExcelFile(String filePath, PrintWriter writer){

		// The log opens with the operation, file, belong and language lines before any row errors.
		writer.println(Messages.impexp_operate + Messages.rk_impprot);
		writer.println(Messages.impexp_file + filePath);
		writer.println(Messages.impexp_belong + importBelongCombo.getText().trim());
		writer.println(Messages.impexp_language + importLanguageCombo.getText().trim());
		
		Map<String, Object> map = new HashMap<String, Object>();
		//---获取公共参数
		int belong = 0;
		// belong is 1 when a site id is selected; otherwise it is 0 and compSiteId stays null.
		Integer compSiteId = getImportBelongId();
		if(compSiteId != null) belong = 1;

		//---
		RobotKnowDataVo[] columns = createColumns();
		PrintInfoUtil.print("知识库导入filePath："+ filePath);
		PrintInfoUtil.print("知识库导入belong："+ compSiteId);
		PrintInfoUtil.print("知识库导入language："+ getImportLanguage());
		
		// The same column array is both registered statically and passed to the reader instance.
		RobotKnowInOut exportFile = new RobotKnowInOut(CcRobotKnowForm.class, columns);
		RobotKnowInOut.registerVos(CcRobotKnowForm.class, columns);
		try {
			List<CcRobotKnowForm> excelKnow = exportFile.readExcel(new File(filePath));
			PrintInfoUtil.print("知识库导入excel size："+ excelKnow.size());
			setProgress(20);
			
			// The prefix is built before the increment, so the first record is reported as row 2,
			// just under the header, the next as 3.
			int excelRow = 2;// 从第二行开始
			int count = 0;// 非空记录数
			
			String log_id = "【"+ Messages.rk_im_typeid +"】";
			String log_name = "【"+ Messages.rk_im_typename +"】";
			String log_question = "【"+ Messages.base_question +"】";
			String log_keyword = "【"+ Messages.base_keywords +"】";
			String log_answer = "【"+ Messages.base_answer +"】";
			
			String log_line = Messages.base_de ;
			String log_must = Messages.base_noempty;
			String log_format = Messages.err_format ;
			
			boolean isDeWrite = false;
			List<CcRobotKnowForm> removeList = new ArrayList<CcRobotKnowForm>();
			for(CcRobotKnowForm form : excelKnow){
				String log_prefix = "【"+ Messages.base_autosn + ":"+ excelRow +"】";
				
				//---取值
				Integer indexNo = form.getIndexNo();
				String name = KSUtil.getString(form.getKnowledgeTypeName());
				String question = KSUtil.getString(form.getTitle());
				String keyword = KSUtil.getString(form.getKeywords());
				String answer = KSUtil.getString(form.getAnswerContent());
				// The length is measured in UTF-8 bytes, not characters. For example, 700 CJK
				// characters take 2100 bytes and exceed the 2000 limit.
				byte[] answerByteNums = EncodingUtil.getBytes(answer, "UTF-8");
				int nums = answerByteNums.length;
				
				//---
				excelRow ++; 
				boolean questionEmpty = KSUtil.isEmpty(question);
				boolean keywordEmpty = KSUtil.isEmpty(keyword) ;
				boolean answerEmpty = KSUtil.isEmpty(answer);
				//---记录数判断01
				if(!questionEmpty|| !keywordEmpty|| !answerEmpty) count ++;
				//---字段非空判断
				StringBuilder wrongLog = new StringBuilder();
				if(KSUtil.getInt(indexNo) <= 0){
					wrongLog.append(log_prefix).append(log_line).append(log_id).append(log_format).append(";");
				}
				if(KSUtil.isEmpty(name)){
					if(wrongLog.length() > 0) wrongLog.append(log_name).append(log_must).append(";");
					else wrongLog.append(log_prefix).append(log_line).append(log_name).append(log_must).append(";");
				}
				// These three checks require question, keyword and answer to be either all filled
				// or all empty. A row with only an answer reports both question and keyword as
				// missing.
				if(questionEmpty && (!keywordEmpty || !answerEmpty)){
					if(wrongLog.length() > 0) wrongLog.append(log_question).append(log_must).append(";");
					else wrongLog.append(log_prefix).append(log_line).append(log_question).append(log_must).append(";");
				}
				if(keywordEmpty && (!questionEmpty || !answerEmpty)){
					if(wrongLog.length() > 0) wrongLog.append(log_keyword).append(log_must).append(";");
					else wrongLog.append(log_prefix).append(log_line).append(log_keyword).append(log_must).append(";");
				}
				if(answerEmpty && (!questionEmpty || !keywordEmpty)){
					if(wrongLog.length() > 0) wrongLog.append(log_answer).append(log_must).append(";");
					else wrongLog.append(log_prefix).append(log_line).append(log_answer).append(log_must).append(";");
				}
				// The length message has no trailing ";", unlike the other errors.
				if(nums > 2000){
					if(wrongLog.length() > 0) wrongLog.append(log_answer).append(KSUtil.getPromptingString(Messages.base_limite_char,"1","2000"));
					else wrongLog.append(log_prefix).append(log_line).append(log_answer).append(KSUtil.getPromptingString(Messages.base_limite_char,"1","2000"));
				}
				if(wrongLog.length() > 0){//---文件格式有错误
					// The base_noloadin heading is written once, before the first rejected row,
					// and only if any row is rejected.
					if(!isDeWrite){
						isDeWrite = true;
						writer.println();
						writer.println(Messages.base_noloadin);
					}
					// Rejected rows are collected and removed after the loop, because removing
					// during the for-each would throw ConcurrentModificationException.
					removeList.add(form);
					writer.println(wrongLog);
					
					continue;
				}
				
				//---设置数值
				form.setBelong(belong);
				form.setCompSiteId(compSiteId);
				form.setLanguageType(getImportLanguage());
			}
			excelKnow.removeAll(removeList);
			// The import version is the controller's next version and is sent alongside the data.
			int version = knowledgeCtrl.dbService.getNextVersion();
			PrintInfoUtil.print("知识库导入request size："+ count);
			// The JSON is built from the remaining valid rows only, so jsonData can hold fewer
			// entries than "sum".
			String requestStr = JSONArray.fromObject(excelKnow).toString();
			map.put("sum", count);// 需要导入数据的个数
			map.put("jsonData", requestStr);// 导入请求的数据，json
			map.put("version", version);// 导入版本号
			
			setProgress(50);// 进度
		} catch(Throwable e) {
			// Any exception, including one from readExcel, is only printed, and the empty map
			// makes startImport show the parse error.
			PrintInfoUtil.print("知识库导入解析Excel出错", e);
		}
		return map;
	}
	

	@Override
	public void startExport(String fileName) {

		setProgressVisible2(true);
		setProgress(0);// 进度
		
		// By default, export uses belong 0 with the current customer's base company id. A selected
		// site switches belong to 1 and uses that site id.
		Integer companyId = knowledgeCtrl.getCurrentCustomer().getBaseCompId();
		int belong = 0;//所属
		Integer compSiteId = companyId;// 公司编号
		Integer siteId = getExportBelongId();
		if(siteId != null){
			belong = 1;
			compSiteId = siteId;
		}
		
		//---
		final Map<String, Object> exportParams = new HashMap<String, Object>();
		exportParams.put("languageType", getExportLanguage());
		exportParams.put("belong", belong);
		exportParams.put("siteId", compSiteId);
		
		setProgress(20);//进度
		
		knowledgeCtrl.runExcelRobotKnow("cc_no_export", exportParams, new KsCommCommand() {
			@Override
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public void doCallback(Object data) {
	
				setProgress(50);// 进度
				// A null list shows an empty result. Otherwise the rows are written in
				// createColumns order to the chosen file.
				List<CcRobotKnowForm> result = (List<CcRobotKnowForm>) data;
				if(result != null){
					int size = result.size();
					logExport(exportParams, size);
		
					RobotKnowInOut exportFile = new RobotKnowInOut(CcRobotKnowForm.class, createColumns());
					try {
						HSSFWorkbook wb = exportFile.exportToWorkbook(Messages.rk_knowledge, result);
						// The stream is closed in finally, so a failed write still releases the
						// file.
						FileOutputStream fileOut = new FileOutputStream(fileName);
						try {
							wb.write(fileOut);
						} finally {
							fileOut.close();
						}
						setProgress(80);// 进度
						showResult(result.size(), result.size());
					} catch (Throwable e) {
						PrintInfoUtil.print("知识库 ---------导出的数据",e);
						// Write failures are routed to doException, and execution then continues,
						// so progress still ends at 100.
						doException(e);
					}
				} else {
					// 没有可导出的数据
					showResult(0, null);
				}
				setProgress(100);// 进度
				setProgressVisible2(false);
			}
			@Override
			public void doException(Throwable e) {
				setOkButton(Messages.base_return, true);
				// 显示结果
				showResult(null, KSUtil.getInt(ErrorUtil.getExceptionCode(e)));
				setProgress(100);// 进度
				setProgressVisible2(false);
			}
		});
	}
	
	/**
	 * Ten columns are defined, each naming a CcRobotKnowForm property, its header text and its
	 * type. The array order is the sheet's column order for both reading and writing.
	 */
	public RobotKnowDataVo[] createColumns(){
		RobotKnowDataVo[] columns = new RobotKnowDataVo[10];
		columns[0] = new RobotKnowDataVo("indexNo", Messages.rk_im_typeid, Integer.class);
		columns[1] = new RobotKnowDataVo("knowledgeTypeName", Messages.rk_im_typename, String.class);
		columns[2] = new RobotKnowDataVo("languageType", Messages.base_languagetype, String.class);
		columns[3] = new RobotKnowDataVo("belong", Messages.word_belongtype, String.class);
		columns[4] = new RobotKnowDataVo("keywords", Messages.base_keywords, String.class);
		columns[5] = new RobotKnowDataVo("title", Messages.base_question, String.class);
		columns[6] = new RobotKnowDataVo("askNums", Messages.rk_askNums, String.class);
		columns[7] = new RobotKnowDataVo("usefulNums", Messages.rk_usefulNums, String.class);
		columns[8] = new RobotKnowDataVo("uselessNums", Messages.rk_uselessNums, String.class);
		columns[9] = new RobotKnowDataVo("answerContent", Messages.base_answer, String.class);
		return columns;
	}

	/**
	 * 下载知识库导入模板
	 */
	@Override
	public void downloadTemplate() {
		// A null result means the save dialog was cancelled, and then no template is written.
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setFilterExtensions(new String[] { "*.xls" });
		dialog.setFileName(Messages.rk_exceltemplet);
		String filePath = dialog.open();
		if(filePath != null){
			knowledgeCtrl.downloadTemplet(getShell(), filePath);
		}
	}
	
	private void logExport(Map<String, Object> params,Integer result) {
		try {
			StringBuffer log = new StringBuffer();
			//---所属
			Integer siteId = KSUtil.getInteger(params.get("siteId"));
			// The site name replaces the company-name default only when the memory service knows
			// the id.
			McCompanySiteInfoForm siteIndo = knowledgeCtrl.memoryService.getCompanySiteInfo(siteId);
			String firstOpt = Messages.card_compname;
			if(siteIndo != null){
				firstOpt = siteIndo.getSiteName();
			}
			log.append("导出了“知识库管理”中[所属：").append(firstOpt);
			if(siteId != null){
				log.append("(").append(siteId).append(")，");
			}
			
			//---语言种类
			String language = KSUtil.getString(params.get("languageType"));
			String languageName = null;
			// The loop does not stop at a match, so the last LanguageType with an equal value
			// wins. With no match, "null" is appended.
			for(LanguageType l : LanguageType.values()){
				if(l.getValue().equals(language)){
					languageName = l.getName();
				}
			}
			log.append(" 语言种类：").append(languageName);
			//---
			log.append("] 的共").append(result);
			log.append("条知识库记录");
			
			// The log is saved with the operation type 33 and the built text.
			knowledgeCtrl.saveVisitorOperLog(33, log.toString());
		} catch(Throwable e) {
			// Logging failures are only printed and do not affect the export result already shown.
			PrintInfoUtil.print("发送知识库导出日志",e);
		}
	}
}
