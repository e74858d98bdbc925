/*
 * Shows a progress dialog for three background operations and reports on them through one status
 * label and one progress bar. The three operations are zipping recent application and visitor
 * files into an archive, exporting a common-phrase category tree to an Excel workbook, and
 * rebuilding a database by piping an sqlite3 dump into a fresh file. Each public starter method
 * sets the title and the button label, then does its work on an Eclipse Job or Timer thread and
 * reports through updateProgress, which moves widget updates onto the display thread. The button's
 * label decides what saveOrUpate does: open the output's folder or file, or open a panel picked by
 * the class given to repairDatabase. During a repair the button stays disabled until the poll sees
 * the process end, and close() refuses to close while closeable is false and the button is
 * disabled.
 */
package cn.jalsavel.main;

import cn.jalsavel.comm.LanguageType;
import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.excel.CommonLeadInout;
import cn.jalsavel.cs.maintool.HistoryRecord;
import cn.jalsavel.cs.maintool.RecentVisitors;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.main.shortcut.common.CommonItem;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcCommonLangExcelForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * 打开文件夹 进度条界面
 */
public class KSReduceSchedule extends KSFrame2015 {
	
	/**
	 * zipDirectory sets this to the archive path and exportCommonPhrases to the workbook path;
	 * saveOrUpate launches it or its parent folder.
	 */
	private String filePath;// 要打开的文件路径
	
	private ProgressBar progressBar2;// 进度条
	
	private Label statusLabel2;// 当前操作文件
	
	
	private static final int BUFFER_SIZE = 8192; //每次读取8kb
	
	/**
	 * Running byte count across all entries of the current archive. It is reset at the start of
	 * each zip job and divided by the estimated total to get the percent.
	 */
	private long bytesWritten = 0;
	
	/**
	 * Entry names already placed in the current archive, cleared per zip job; uniqueEntryName adds
	 * to it to avoid reusing a name.
	 */
	private Set<String> entryNames = new HashSet<String>();
	
	/**
	 * Lower bound on file modification time in addFile. The first addFile call sets it to now
	 * minus seven days, and it is then kept for the life of this dialog, so later archives from
	 * the same instance reuse that cutoff.
	 */
	private Long cutoffTime;
	
	/**
	 * Export rows filled by the collect methods; cleared at the start of each export job so
	 * repeated exports do not accumulate.
	 */
	private List<CcCommonLangExcelForm> exportForms = new ArrayList<CcCommonLangExcelForm>();
	
	/**
	 * Position counter read only by collectExportForms for IndexNo and TypeNo; reset to 1 per
	 * export.
	 */
	private int nodeIndex = 1;
	
	/**
	 * The sqlite3 pipeline started by repairDatabase; the poll task reads its exit value.
	 */
	private Process process;
	
	/**
	 * The latest poll task; scheduleRepairPoll cancels the previous one before building a new one.
	 */
	private TimerTask pollTask;
	
	private Timer timer;
	
	//打开的目标面板
	private Class targetClass;
	
	private boolean closeable = true;// 为false时，修复完成（按钮可用）前不能关闭窗口
	
	
	/**
	 * The maximize button is hidden and the title centered before initWindow builds the window;
	 * the title is empty because each operation method sets its own.
	 */
	public KSReduceSchedule(Shell parentShell) {
		super(parentShell, SWT.NONE);
		
		maxButtonVisible = false;
		titleCentered = true;
		initWindow("");
		
	}

	@Override
	public void createBody(Composite shell) {

		// The header canvas is fixed at 30 px high across the full width.
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 30;
		bodyCanvas.setLayoutData(gd);
		bodyCanvas.setBackground(
				swtResources.getColor(R.color_blue37));

		Composite hisContainer = new Composite(shell, SWT.NONE);
		hisContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 10;
		layout.marginLeft = 15;
		layout.marginRight = 15;
		hisContainer.setLayout(layout);
		hisContainer.setBackground(
				swtResources.getColor(R.color_grayf8));

		// INHERIT_FORCE makes the label and progress bar draw on the container's gray background.
		hisContainer.setBackgroundMode(SWT.INHERIT_FORCE);

		statusLabel2 = projectGuiUtil.createLabel(hisContainer, SWT.NONE, Messages.main_derivefile);
		GridData gd3 = new GridData(GridData.FILL_HORIZONTAL);
		statusLabel2.setLayoutData(gd3);

		progressBar2 = new ProgressBar(hisContainer, SWT.NONE);
		GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
		gd1.heightHint = 24;
		progressBar2.setLayoutData(gd1);
		// A 0 to 100 range lets the percent values from updateProgress be used directly as the
		// selection.
		progressBar2.setMaximum(100);
		progressBar2.setMinimum(0);

		// Bottom bar: a six-column grid in which an empty filler label takes the spare width and
		// pushes the button to the right.
		Composite bottomCon = new Composite(shell, SWT.DOUBLE_BUFFERED);
		GridData bottomGd = new GridData(GridData.FILL_HORIZONTAL);
		bottomGd.heightHint = 36;
		bottomCon.setLayoutData(bottomGd);
		GridLayout bottomlayout = new GridLayout(6, false);
		bottomlayout.marginRight = 15;
		bottomCon.setLayout(bottomlayout);
		// Draws a 1-pixel light gray separator across the top of the bar at y=1, and restores the
		// GC foreground so later painting is unaffected.
		bottomCon.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
		         Composite canvas = (Composite) e.widget;
		         Rectangle rect = canvas.getClientArea();
		         Color oldColor = gc.getForeground();
		         gc.setForeground(swtResources.getColor(
						 R.color_graycf));
		         gc.drawLine(0, 1, rect.width, 1);
		         gc.setForeground(oldColor);
			}
		});
		bottomCon.setBackground(
				swtResources.getColor(R.color_white));

		bottomCon.setBackgroundMode(SWT.INHERIT_FORCE);

		projectGuiUtil.createLabel(bottomCon, SWT.NONE)
				.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// The single action button; each operation changes its label, and saveOrUpate reads the
		// label back to decide what a click does.
		okButton = new KSArrowBtn(bottomCon, SWT.NONE);
		okButton.setLabel(Messages.main_opendirectory);
		okButton.setHitArea(null);
		okButton.setForeground(
				swtResources.getColor(R.color_black));
		okButton.initImageWithFrames(
				R.auto_btn, 5, new Listener() {
					@Override
					public void handleEvent(Event event) {
						saveOrUpate();
					}
				});
		
		((GridData) okButton.getLayoutData()).verticalIndent = 3;
		

	}
	
	public void setCloseable(boolean closeable) {
		this.closeable = closeable;
	}
	
	@Override
	public void close() {
		// Closing is blocked only when all of these hold: closeable is false, the button exists
		// and is not disposed, and the button is disabled, which is the state repairDatabase sets
		// until the poll enables it.
		if (!closeable && okButton != null && !okButton.isDisposed() && !okButton.getEnabled()) {
			return;
		}
		super.close();
	}
	
	/**
	 * 打开文件夹
	 * 
	 */
	@Override
	public boolean saveOrUpate() {
		// The action is chosen by comparing the label text with message constants. For example,
		// after zipDirectory the label is "open directory", so a click opens the archive's folder.
		String ctrl = KSUtil.getString(this.okButton.getLabel());
		
		// With a path set, "open directory" launches the parent folder of filePath with the
		// desktop handler and "open file" launches the file itself; any other label skips this
		// block.
		if (KSUtil.isNotEmpty(this.filePath)) {
			File temp = new File(this.filePath);
			if (Messages.main_opendirectory.equals(ctrl)) {
				Program.launch(temp.getParent());
			} else if (Messages.main_openfile.equals(ctrl)) {
				Program.launch(filePath);
			}	
		}

		//打开指定的面板
		if (Messages.main_openpanel.equals(ctrl)) {
			
			// Only the HistoryRecord and RecentVisitors targets open a panel and close the dialog;
			// any other targetClass, including null, leaves the dialog open. The method returns
			// true in every case.
			if(HistoryRecord.class.equals(targetClass)){
				MainCtrl.getInstance().getVisitorHistoryRecordCtrl().openHistory();
				this.close();
			}else if(RecentVisitors.class.equals(targetClass)){
				MainCtrl.getInstance().openRecentVisitors();	
				this.close();
			}
			
		
		}
		return true;
	}

	public void deriveArchive(String path, String runPath, String title){

		// With a null type, besides the recent application files only files under path modified
		// within seven days and the contents of "back" directories are taken.
		zipDirectory(path, runPath, title,null);
	}

	/**
	 * 压缩文件和文件夹(历史库)
	 * 
	 * @param path
	 *            要被压缩的文件或者文件夹
	 * @param runPath
	 *            生成的压缩文件路径
	 */
	public void zipDirectory(final String path, final String runPath, String title, final String type) {

		// The label is reset to "open directory" so that a click after zipping opens the archive's
		// folder.
		this.filePath = runPath;
		if (this.okButton != null) {
			this.okButton.setLabel(Messages.main_opendirectory);
		}
		this.setText(title);
		bodyCanvas.redraw();
		// The work runs on an Eclipse Job thread; every UI change from there goes through
		// updateProgress.
		Job job = new Job("zip") {

			protected IStatus run(IProgressMonitor monitor) {
				ZipOutputStream zos = null;
				CheckedOutputStream cos = null;
				FileOutputStream out = null;
				long fileCount = 0l;
				try {
					// These are instance fields, reset here so a second zip from the same dialog
					// starts at 0 percent with no entry names taken.
					bytesWritten = 0l;
					entryNames.clear();
					File targetFile = FileUtil.createFile(runPath);// 创建文件
					List<File> archiveFileList = new ArrayList<File>();// 要压缩的文件列表
					// 最近七天使用的文件
					long fileSize = 0l;// 要压缩文件总大小
					// MainCtrl first fills the list with recent application files, whose lengths
					// are summed here; collectFiles then appends visitor files and returns their
					// size. The sum is the denominator for the per-chunk percent.
					MainCtrl.getInstance().collectRecentFiles(archiveFileList, FileUtil.getAppPath());
					for (File f : archiveFileList) {
						fileSize = fileSize + f.length();
					}
					long visitorFileSize = collectFiles(archiveFileList, path, type);
					fileSize = fileSize + visitorFileSize;// 压缩文件大小， 包括使用文件和 访客文件

					// Top-level entries start with an empty relative path; addDirectory passes
					// "name/" down to its children.
					String baseDir = "";
					// If nothing was collected, no stream is opened, the file from createFile is
					// left as it is, and the job still reports success at 100.
					if (archiveFileList != null && archiveFileList.size() > 0) {
						out = new FileOutputStream(targetFile);
						cos = new CheckedOutputStream(out, new CRC32());
						zos = new ZipOutputStream(cos);
						for (File file : archiveFileList) {
							addEntry(file, zos, baseDir, fileSize);
						}
						zos.close();
					}
					// Forces 100 because the estimated total and the bytes actually written need
					// not match exactly.
					updateProgress(Messages.main_derivesuc, 100L);
					PrintInfoUtil.print("压缩文件成功 " + targetFile.getAbsolutePath());
				} catch (Exception e) {
					// fileCount is not advanced in this method, so the failure text is shown with
					// the bar set to 0.
					updateProgress(Messages.main_derivefail, fileCount);
					PrintInfoUtil.print("压缩文件出错", e);
				} finally {
					// Each stream is closed on its own and close errors are swallowed, so a
					// failing close of the zip stream still lets the file stream close.
					if (zos != null) {
						try {
							zos.close();
						} catch (IOException e) {
						}
					}
					if (cos != null) {
						try {
							cos.close();
						} catch (IOException e) {
						}
					}
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
				}
				// OK is returned even on failure; the outcome is reported only through the label
				// text.
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	// 判断文件件还是文件夹
	private void addEntry(File file, ZipOutputStream zos, String relPath, long fileCount) {

		// relPath is the folder prefix inside the archive; fileCount is the estimated total byte
		// count, passed unchanged down the recursion.
		if (file.isDirectory()) {
			addDirectory(file, zos, relPath, fileCount);
		} else {
			addFile(file, zos, relPath, fileCount);
		}
	}

	// 压缩文件夹
	private void addDirectory(File dir, ZipOutputStream zos, String relPath, long fileCount) {

		if (!dir.exists()) {
			return;
		}

		File[] children = dir.listFiles();

		for (int i = 0; i < children.length; i++) {

			// Each child gets the prefix relPath + folder name + "/". For example, a top-level
			// folder logs holding a.txt yields the entry "logs/a.txt".
			addEntry(children[i], zos, relPath + dir.getName() + "/", fileCount);
		}
	}

	// 压缩文件
	private void addFile(File file, ZipOutputStream zos, String relPath, long fileCount) {

		BufferedInputStream bis = null;
		// Missing files are skipped silently.
		if (!file.exists()) {
			return;
		}
		// 早于最近7天的文件不复制
		if(cutoffTime==null || cutoffTime<1L){
			// 7 * 86400000 ms is seven days and fits in an int.
			cutoffTime = System.currentTimeMillis() - 7 * 86400000;
		}
		long lm = file.lastModified();
		//时间过滤
		if(lm<cutoffTime){
			return;
		}
		
		// Any read or zip failure is rethrown unchecked, so it propagates through addEntry and
		// addDirectory to the job's catch and ends the whole archive with the failure message.
		try {
			String fileName = file.getName();
			bis = new BufferedInputStream(new FileInputStream(file));
			// Top-level files get an empty relPath, so a name already used is prefixed with the
			// names of the file's parent folders.
			zos.putNextEntry(new ZipEntry(uniqueEntryName(file, relPath + fileName)));

			int bytesRead;// 每次的字节数
			byte[] buffer = new byte[BUFFER_SIZE];
			StringBuffer text = new StringBuffer();
			while ((bytesRead = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
				zos.write(buffer, 0, bytesRead);
				// Percent = bytes written so far across all entries * 100 / estimated total. For
				// example, 30 MB written of 120 MB gives 25; a total of 0 gives 0 instead of
				// dividing by zero.
				bytesWritten += bytesRead;
				// 共压缩 百分比
				long percent = fileCount > 0 ? bytesWritten * 100L / fileCount : 0L;
				// 显示 文件名 + 百分比
				text.setLength(0);
				text.append(Messages.main_derivefile).append("：").append(fileName );
				text.append("  (").append(percent).append("%)");
				// One UI update is queued per 8 KB chunk.
				this.updateProgress(text.toString(), percent);

			}
			zos.flush();
			bis.close();
		} catch (Exception e) {
			// 读取文件出错
			throw new RuntimeException(e);
		} finally {

			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Starts from a name that is already unique if possible and prepends ancestor folder names
	 * until the set accepts it. Example: for C:/app/logs/dir/a.txt with entryName "dir/a.txt", the
	 * first loop skips one parent per '/', so parent becomes logs. If "dir/a.txt" is taken, the
	 * name becomes "logs/dir/a.txt", then "app/logs/dir/a.txt", and so on.
	 */
	private String uniqueEntryName(File file, String entryName) {
		File parent = file.getParentFile();
		for (int i = entryName.indexOf('/'); i >= 0 && parent != null; i = entryName.indexOf('/', i + 1)) {
			parent = parent.getParentFile();
		}
		String name = entryName;
		// If the ancestors run out, the name is returned even though it is already in the set;
		// ZipOutputStream rejects a duplicate entry with a ZipException, which ends the job as a
		// failure.
		while (!entryNames.add(name) && parent != null) {
			name = parent.getName() + "/" + name;
			parent = parent.getParentFile();
		}
		return name;
	}

	private void updateProgress(final String text, final long percent) {
		// Returns early before createBody or after the dialog is disposed, so background jobs can
		// keep reporting after the window closes.
		if ( statusLabel2==null
				|| statusLabel2.isDisposed() ) {
			return;
		}
		// Callers run on Job and Timer threads. asyncExec runs the widget updates on the display
		// thread, and disposal is checked again there because the window may close between
		// queueing and running.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {

				if ( statusLabel2 != null &&!statusLabel2.isDisposed() ) {
					statusLabel2.setText(text);
				}

				// Percent -1 updates only the text and leaves the bar where it was; the error
				// paths use it.
				if (progressBar2 != null && !progressBar2.isDisposed() && percent>-1) {
					progressBar2.setSelection((int) percent);
				}
			}
		});
	}

	// 计算目录下的所有文件(包括它的子文件夹包含的文件)大小
	private long collectFiles(final List<File> fileList, String vistitorPath,final String type) {
		File targetDir = new File(vistitorPath);
		long visitorFileSize = 0l;// 要压缩文件总大小
		int days = 7;// 保存最近7天时间段
		// Files directly under the visitor path count only if modified within the last seven days.
		final long saveDuration = System.currentTimeMillis() - days * 86400000;
		String temp = "";
		if (type != null) {
			// With a type given, directories whose name contains the type text, or the text of
			// type + 1100, are also taken. For example, type "5" matches names containing "5" or
			// "1105".
			temp = String.valueOf(NumberUtils.object2Integer(type)+1100);
		}
		final String finalTemp = temp;
		
		final String  TMPL_BACK= "back";
		// One-element holder for the size of the "back" contents, since the anonymous filter
		// cannot assign a captured local directly.
		final long[] backSize = new long[1];
		// 判断文件保存最近7天的（包含7天）,访客未上线,临时存储的文件
		FileFilter fileFiter = new FileFilter() {

			@Override
			public boolean accept(File file) {
				long lastModified = file.lastModified();
				if (file.isFile() && lastModified > saveDuration) {
					return true;
				} else if (file.isDirectory()) {
					String value = file.getName();
					// back 目录的内容单独收集，目录本身不加入
					if(TMPL_BACK.equals(value)){
						backSize[0] += collectFiles(fileList, file.getAbsolutePath(),type);
						return false;
					}
					if (KSUtil.isNotEmpty(type) && value.contains(type)) {
						return true;
					}
					
					if (KSUtil.isNotEmpty(finalTemp) && value.contains(finalTemp)) {
						return true;
					}
				}
				return false;
			}
		};

		// listFiles returns null when targetDir is missing or not a directory; then only the back
		// size, 0, is returned.
		File[] files = targetDir.listFiles(fileFiter);
		if (files != null) {
			for (File file : files) {
				// Accepted directories are added whole, so addDirectory later archives all their
				// files from the last seven days, but their size is summed by sumRecentFileSize,
				// which counts only files from the last three days.
				if (file.isDirectory()) {
					visitorFileSize = visitorFileSize + sumRecentFileSize(fileList, file);
				} else {

					visitorFileSize = visitorFileSize + file.length();
				}
				fileList.add(file);
			}
		}
		return visitorFileSize + backSize[0];
	}

	// 计算目录下的文件大小
	private long sumRecentFileSize(List<File> fileList, File file) {
		// Recursive sum: a directory contributes the sum of its children, and a file counts only
		// if modified within three days. Any exception is logged and that subtree counts as 0.
		try {
			long totalFileSize = 0l;// 要压缩文件总大小
			int days = 3;// 保存最近3天时间段

			final long saveDuration = System.currentTimeMillis() - days * 86400000;

			// 判断文件保存最近3天的（包含3天）,访客未上线,临时存储的文件
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (File f : files) {
					totalFileSize = totalFileSize + sumRecentFileSize(fileList, f);// 递归调用，以获取文件夹下面的文件
				}
			} else if (file.isFile() && file.lastModified() > saveDuration) {
				totalFileSize = totalFileSize + file.length();
			}
			return totalFileSize;
		} catch (Exception e) {
			PrintInfoUtil.print("读取目录下的文件", e);
		}
		return 0l;
	}
	
	/**
	 * 导出常用语
	 */
	public void exportCommonPhrases(final ShortcutCtrl ctrl,final CommonItem item,String title,final String filePath,final String languageType) {
		// A null item returns before the title is set or a job is started.
		if(item==null){
			return;
		}
		this.filePath = filePath;
		// The bar is set to 1 at once so the dialog shows activity before the job runs.
		this.updateProgress(Messages.base_processing, 1l);
		this.setText(title);
		Job job = new Job("exportWordData") {

			protected IStatus run(IProgressMonitor monitor) {
				try {
					updateProgress(Messages.base_processing, 20l);
					
					// Only a category node is exported; for any other user object the job ends
					// with no further update, leaving the bar at 20.
					Object userObject = item.getUserObject();
					if(userObject instanceof CcCommonLangTypeForm){
						CcCommonLangTypeForm selectTypeForm = (CcCommonLangTypeForm) userObject;
						Integer compCsId = selectTypeForm.getCompCsId();
						String compName = ctrl.memoryService.getCustInfoName(compCsId);
						// budge counts only the direct children of item. The log and the result
						// message both record every exported row.
						int budge = item.getChildCount();
						
						Integer belongType = selectTypeForm.getBelongType();
						if (belongType == null) {
							// A missing belongType is logged as 1.
							belongType = 1;
						}
						if (belongType.intValue() == 0) {
							compCsId = selectTypeForm.getCompCsId();
						}
						
						if(exportForms != null){
							exportForms.clear();
						}
						// nodeIndex is reset together with exportForms, before the flat collector
						// fills the rows.
						nodeIndex = 1;
					
						//递归遍历、编辑语当前分类下所有分类、话语信息
						collectExportFormsFlat(item,null,languageType);
						//抽象显示进度条
						updateProgress(Messages.base_processing, 30l);
						// sendExportLog reads back languageType and compCsId from this map;
						// belongType and typeId are only stored.
						Map<String,Object> mapLog=new HashMap<String, Object>();
						mapLog.put("languageType",languageType);
						mapLog.put("belongType",belongType);
						mapLog.put("compCsId",compCsId);
						mapLog.put("typeId",selectTypeForm.getTypeId());
						//发送日志
						updateProgress(Messages.base_processing, 50l);
						// The log is written before the workbook; sendExportLog swallows its own
						// failures, so logging cannot stop the export.
						sendExportLog(ctrl, mapLog, exportForms.size());
						updateProgress(Messages.base_processing, 60l);
						// For each row whose assist key equals a COMMONLANGAHK constant's name,
						// the hotkey gets that constant's url and "+" prefixed.
						for(CcCommonLangExcelForm form:exportForms){
							for(CcConstant.COMMONLANGAHK  comlangahkType:CcConstant.COMMONLANGAHK.values()){
								if(comlangahkType.name().equals(form.getAssistHotKey())){
									form.setHotkey(KSUtil.getString(comlangahkType.url()+"+"+form.getHotkey()));
								}
							}
						}
						updateProgress(Messages.base_processing, 70l);
						// CommonLeadInout builds the workbook from the row class and the column
						// set supplied by ctrl, with compName passed along.
						HSSFWorkbook workbook = new CommonLeadInout(CcCommonLangExcelForm.class, ctrl.getWordColumns()).createWorkbook(Messages.word_word, exportForms, compName);
						// The stream is closed in finally even if write throws; the exception then
						// reaches the outer catch.
						FileOutputStream os = new FileOutputStream(filePath);
						try {
							workbook.write(os);
						} finally {
							os.close();
						}
						int toatlSize=exportForms.size();
						StringBuffer message=new StringBuffer();
						String base_tiao=Messages.base_tiao;
						// The exported count is every collected row, which for the flat collector
						// is every phrase under item at any depth; the not-exported count is
						// always 0.
						message.append(Messages.base_loadoutnum+"：").
						append(Messages.base_hasloadout).append("【"+toatlSize+"】").append(base_tiao).append("，").
						append(Messages.base_noloadout).append("【0】").append(base_tiao);
						updateProgress(message.toString(),100L);
						
					}
					
				} catch (Exception e) {
					// 其它异常, 弹出异常错误信息
					String errCode = ErrorUtil.getExceptionCode(e);
					// The exception is mapped to an error code and a localized message, shown with
					// -1 so the bar is left unchanged.
					String errString = Messages.getErrString(errCode);
					updateProgress(errString,-1L);
					PrintInfoUtil.print("导出当前节点的常用语",e);
				}
				return Status.OK_STATUS;

			}
		};
		job.schedule();
		
	}
	
	/**
	 * 解析热键
	 * @param assistHotKey
	 */
	private String resolveHotkey(String assistHotKey,String hotkey){
		// The first constant whose name equals assistHotKey gives the prefix: the result is url()
		// + "+" + hotkey, passed through KSUtil.getString. If no name matches, hotkey is returned
		// unchanged.
		for(CcConstant.COMMONLANGAHK comlangahkType:CcConstant.COMMONLANGAHK.values()){
			if(comlangahkType.name().equals(assistHotKey)){
				hotkey=KSUtil.getString(comlangahkType.url()+"+"+hotkey);
				break;
			}
		}
		return hotkey;
	}
	
	/**
	 * 取得子类的导出内容
	 * @param item
	 */
	private void collectExportForms(CommonItem item,CcCommonLangExcelForm parentForm,String languageType){
		// Hierarchical variant: categories are numbered with nodeIndex in visit order, and every
		// failure, including a non-category item, is logged and ends that subtree while rows
		// already added stay.
		try {
			if(item==null){
				return;
			}
			Object nodeType = item.getUserObject();
			//取得分类信息
			CcCommonLangExcelForm exportForm=new CcCommonLangExcelForm();
			CcCommonLangTypeForm commonLangTypeForm=(CcCommonLangTypeForm)nodeType;
			//分类Id
			exportForm.setTypeId(commonLangTypeForm.getTypeId());
			exportForm.setTypeName(commonLangTypeForm.getContent());//分类名称
			exportForm.setIndexNo(nodeIndex);//分类下的话在常用语的位置
			exportForm.setLanguageType(languageType);
			exportForm.setTypeNo(nodeIndex);//常用语所属分类在常用语数据树的位置
			Integer levelNo = exportForm.getLevelNo();
			// The top call with no parent gets level 1, and each child category gets its parent's
			// level + 1; above level 1 PNo is level - 1. Example: root at level 1, its subcategory
			// at level 2 with PNo 1, and a grandchild at level 3 with PNo 2.
			if(levelNo==null && parentForm==null){
				levelNo=1;
				exportForm.setLevelNo(levelNo);
			}else if(parentForm!=null){
				levelNo=NumberUtils.object2int(parentForm.getLevelNo())+1;
				exportForm.setLevelNo(levelNo);
			}
			exportForm.setPId(commonLangTypeForm.getPid());
			exportForm.setCompCsId(commonLangTypeForm.getCompCsId());
			exportForm.setBelongType(commonLangTypeForm.getBelongType());
			
			if(levelNo > 1){
				//Excel常用语父节点的位置
				exportForm.setPNo(levelNo-1);
			}
			nodeIndex++;
			//父节点的位置
			Integer parentNo = exportForm.getLevelNo() + 1;
			//添加父类
			int childrenCount = item.getChildCount();
			// A category without children becomes a row itself; a category with children emits
			// only its phrase rows and its subcategories' rows.
			if(childrenCount<1){
				//不存在子节点(子分类/话语)
				exportForms.add(exportForm);
				return;
			}
			Object obj = null;
			for(int i = 0 ; i < item.getChildCount() && item.getChildCount()>0 ;i++){
				//子类信息
				CommonItem chlidItem = (CommonItem) item.getChildAt(i);
				obj = chlidItem.getUserObject();
				if (obj instanceof CcCommonLangTypeForm) {
					//常用语分类，递归调用自己，取出该分类下的话语信息
					collectExportForms(chlidItem,exportForm,languageType);
				} else if (obj instanceof CcCommonLangForm) {
					CcCommonLangExcelForm childExportForm = new CcCommonLangExcelForm();
					//常用语值对象
					CcCommonLangForm childForm = (CcCommonLangForm) obj;
					childExportForm.setId(childForm.getId());
					childExportForm.setTitle(childForm.getTitle());
					childExportForm.setHotkey(childForm.getHotkey());
					childExportForm.setAssistHotKey(childForm.getAssistHotKey());
					//话语内容
					childExportForm.setContent(childForm.getContent());
					childExportForm.setBelongType(childForm.getBelongType());
					//设置话语所属公司Id
					childExportForm.setCompCsId(childForm.getCompCsId());
					//语言种类
					childExportForm.setLanguageType(childForm.getLanguageType());
					//话语所属分类编号
					childExportForm.setTypeId(childForm.getTypeId());
					//话语所属分类名称
					childExportForm.setTypeName(commonLangTypeForm.getContent());
					// Phrase rows take IndexNo from the category form and LevelNo, PNo and TypeNo
					// from the enclosing category's export row.
					childExportForm.setIndexNo(commonLangTypeForm.getIndexNo());
					//话语所属分类位置信息
					childExportForm.setLevelNo(exportForm.getLevelNo());
					//公司Id
					childExportForm.setCompCsId(commonLangTypeForm.getCompCsId());
					childExportForm.setBelongType(commonLangTypeForm.getBelongType());
					
					if(exportForm.getLevelNo() > 1){
						//Excel常用语父节点的位置
						childExportForm.setPNo(exportForm.getLevelNo() - 1);
					}
					childExportForm.setTypeNo(exportForm.getTypeNo());
					exportForms.add(childExportForm);
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("取得子类的导出内容", e);
		}
	}
	
	
	/**
	 * 取得子类的导出内容
	 * @param item
	 */
	private void collectExportFormsFlat(CommonItem item,CcCommonLangExcelForm parentForm,String languageType){
		// Only phrases become rows; a category contributes its path as the type name. Example:
		// phrases under "Greeting" inside "Sales" get the type name "Sales/Greeting". Categories
		// without phrases produce no row.
		try {
			if(item==null){
				return;
			}
			Object nodeType = item.getUserObject();
			//取得分类信息
			CcCommonLangExcelForm exportForm=new CcCommonLangExcelForm();
			// A non-category item throws ClassCastException here; it is caught below and logged,
			// which ends this subtree.
			CcCommonLangTypeForm commonLangTypeForm=(CcCommonLangTypeForm)nodeType;
			//分类Id
			exportForm.setTypeId(commonLangTypeForm.getTypeId());
			if(parentForm!=null){
				exportForm.setTypeName(parentForm.getTypeName()+"/"+commonLangTypeForm.getContent());//分类名称
			}else{
				exportForm.setTypeName(commonLangTypeForm.getContent());//分类名称
			}
			exportForm.setLanguageType(languageType);
			
			exportForm.setBelongType(commonLangTypeForm.getBelongType());
		
			int childrenCount = item.getChildCount();
			Object obj = null;
			for(int i = 0 ; i < childrenCount && childrenCount>0 ;i++){
				//子类信息
				CommonItem chlidItem = (CommonItem) item.getChildAt(i);
				obj = chlidItem.getUserObject();
				if (obj instanceof CcCommonLangTypeForm) {
					//常用语分类，递归调用自己，取出该分类下的话语信息
					collectExportFormsFlat(chlidItem,exportForm,languageType);
				} else if (obj instanceof CcCommonLangForm) {
					CcCommonLangExcelForm childExportForm = new CcCommonLangExcelForm();
					//常用语值对象
					CcCommonLangForm childForm = (CcCommonLangForm) obj;
					childExportForm.setTitle(childForm.getTitle());
					// The hotkey gets its assist prefix here, so the row carries the combined key
					// text.
					String hotKey=resolveHotkey(childForm.getAssistHotKey(), childForm.getHotkey());
					childExportForm.setHotkey(hotKey);
					//话语内容
					childExportForm.setContent(childForm.getContent());
					childExportForm.setBelongType(childForm.getBelongType());
					childExportForm.setLanguageType(childForm.getLanguageType());
					childExportForm.setTypeName(exportForm.getTypeName());
					exportForms.add(childExportForm);
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("取得子类的导出内容", e);
		}
	}

	
	
	/**
	 * 通过 sqlite3 导出再导入的方式修复数据库
	 * @param sourcePath
	 * @param compId
	 * @param clazz 
	 */
	public void repairDatabase(final String sourcePath,Integer compId,final Class clazz) {
		// Read later by saveOrUpate to choose the panel to open.
		this.targetClass=clazz;
		this.setText(Messages.main_repairdatabase);
		bodyCanvas.redraw();
		if (this.okButton != null) {
			// "Open panel" label, so a click after the repair opens the panel for targetClass.
			this.okButton.setLabel(Messages.main_openpanel);
			// Stays disabled until the repair poll sees the process exit.
			this.okButton.setEnabled(false);
		}
		this.updateProgress(Messages.main_repairdata, 0l);
		// Any leftover new.db is deleted so sqlite3 loads into an empty file; otherwise its parent
		// folders are created.
		final String tempDbPath = FileUtil.getDBPath() + "/" + compId + "/tmpl/new.db";
		// 初始化new.db
		File newDBFile = new File(tempDbPath);
		if (!newDBFile.exists()) {
			newDBFile.getParentFile().mkdirs();
		} else {
			newDBFile.delete();
		}
		// The KSUtil timer is kept in a field and used for every poll reschedule.
		timer = KSUtil.getVisitorTime();
		try {
			PrintInfoUtil.print(" toTask");
			Runtime runtime = Runtime.getRuntime();
			// The command runs in the root path, so the relative sourcePath and
			// "db/<compId>/tmpl/new.db" resolve against it; orlPath is the absolute form of the
			// source, used for its size and the copy back.
			File workingDir = new File(FileUtil.getRootPath());// 运行路径
			final String orlPath = FileUtil.getRootPath() + "/" + sourcePath;
			final String newPath = "db/" + compId + "/tmpl/new.db";
			// Windows cmd pipeline: the first sqlite3 prints the source database as SQL text and
			// the second runs that text into new.db.
			String command = "cmd /c  echo .dump | sqlite3 \"" + sourcePath + "\" | sqlite3  \"" + newPath+"\"";
			process = runtime.exec(command,null, workingDir);
			Job resourceJob = new Job("HistoryLibrary") {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						// The job only schedules the first poll, one second after launch.
						pollTask = scheduleRepairPoll(orlPath, tempDbPath);
						timer.schedule(pollTask, 1000);
					} catch (Exception e) {
						PrintInfoUtil.print(e);
					}
					return Status.OK_STATUS;
				}
			};
			resourceJob.schedule();
			try {
				
				// This side's ends of the process streams are closed at once; progress comes only
				// from the exit value and the output file size.
				process.getErrorStream().close();
				process.getInputStream().close();
				process.getOutputStream().close();
			} catch (Exception e) {
				PrintInfoUtil.print(e);
			}
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
	}
	
	
	/**
	 * 创建任务,定时器
	 */
	public TimerTask scheduleRepairPoll(final String orlPath, final String desPath) {

		// Cancelling and purging leaves at most one pending poll.
		if (pollTask != null) {
			pollTask.cancel();
			pollTask = null;
		}
		timer.purge();
		pollTask = new TimerTask() {
			@Override
			public void run() {
				// While the process runs, exitValue throws IllegalThreadStateException. The catch
				// builds a fresh task with scheduleRepairPoll, which replaces pollTask, and runs
				// it a second later, so polling repeats each second until exit.
				try {
					File orlFile = new File(orlPath);
					File newDBFile = new File(desPath);
					long fileSize = orlFile.length();
					// A floor of 1 avoids division by zero when the original is missing or empty.
					if (fileSize < 1) {
						fileSize = 1;
					}
					// Percent is the new file's size against the original's. For example, 10 MB
					// rebuilt of a 40 MB original gives 25.
					long reval = (newDBFile.length() * 100) / fileSize;

					PrintInfoUtil.print(" createTask index: " + reval);
					updateProgress(Messages.main_repairdata, reval);
					
					// 进程未结束时抛出 IllegalThreadStateException
					int value = process.exitValue();
					PrintInfoUtil.print(" value: " + value);
					// Exit codes 0 and 1 both count as done: the rebuilt file is copied over the
					// original, the temporary file is deleted, success is shown and the button is
					// enabled. Any other code raises IllegalStateException, handled below.
					if (value == 0 || value == 1) {
						copyWithProgress(newDBFile, orlFile, fileSize);
						if (newDBFile.exists()) {
							newDBFile.delete();
						}
						updateProgress(Messages.main_recoverysucc, 100L);
						int cd=process.exitValue();
						Display.getDefault().asyncExec(new Runnable() {

							@Override
							public void run() {
								if (okButton != null && !okButton.isDisposed() ) {
									okButton.setEnabled(true);
								}
							}
						});
					} else {
						throw new IllegalStateException("exit value: " + value);
					}
				} catch (IllegalThreadStateException ise) {
					//任务重新执行
					timer.schedule(scheduleRepairPoll(orlPath,desPath), 1000);
				} catch (Exception e) {
					// On error the message is shown with -1 and the button is enabled so the
					// dialog can close; any other Throwable is only logged.
					String errString = Messages.getErrString(ErrorUtil.getExceptionCode(e));
					updateProgress(errString, -1L);
					PrintInfoUtil.print(e);
					enableOkButton();
				} catch (Throwable e) {
					PrintInfoUtil.print(e);
				}
			}
		};
		return pollTask;
	}

	
	/**
	 * Runs on the display thread and skips a disposed or missing button.
	 */
	private void enableOkButton() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (okButton != null && !okButton.isDisposed()) {
					okButton.setEnabled(true);
				}
			}
		});
	}

	/**
	 * fileLen is the denominator; the repair passes the original's length, at least 1. For
	 * example, 512 KB copied against 2 MB gives 25. Failures are logged and rethrown, and both
	 * streams are closed separately in finally.
	 */
	public void copyWithProgress(File from, File to,long fileLen) throws Exception {
		FileInputStream input = null;
		FileOutputStream output = null;
		long total = 0;
		long fileSize = 0l;
		try {
			input = new FileInputStream(from);
			output = new FileOutputStream(to);
			byte[] buf = new byte[1024];
			int bytesRead;
			fileSize = fileLen;
			updateProgress(Messages.main_recoverydata, total);
			while ((bytesRead = input.read(buf)) != -1) {
				output.write(buf, 0, bytesRead);
				total += bytesRead;
				long rate = total * 100;
				long progress = rate / fileSize;// 当前复制的进度
				updateProgress(Messages.main_recoverydata, progress);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("复制文件出错！", e);
			throw e;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
			}
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
			}

		}
	}
	
	
	/**
	 * 发送导出常用语日志
	 */
	private void sendExportLog(ShortcutCtrl ctrl,Map<String,Object> map,Integer size){
		// Builds the log text: the company name defaults to card_compname and is replaced by the
		// cached name when one exists, then the id and the language name are added. The text is
		// saved with log type 33, and any Throwable is only logged.
		try{
			StringBuffer conTent = new StringBuffer();
			
			//取得登录者所属公司名称或者别名称
			Integer compCsId = KSUtil.getInteger(map.get("compCsId"));
			String compName = Messages.card_compname;
			if (compCsId != null) {
				String name = ctrl.memoryService.getCustInfoName(compCsId);
				if(KSUtil.isNotEmpty(name)){
					compName = name;
				}
			}
			conTent.append("导出了“常用语”中");
			conTent.append("[所属：");
			conTent.append(compName);
			if (compCsId != null) {
				conTent.append("(").append(compCsId).append(")，");
			}
			//语言种类
			String languageType = KSUtil.getString(map.get("languageType"));
			String languageTypeName = null;
			// The last matching language wins; with no match, the null name is appended as "null".
			for(LanguageType type:LanguageType.values()){
				if(type.getValue().equals(languageType)){
					languageTypeName = type.getName();
				}
			}
			conTent.append(" 语言种类：").append(languageTypeName).append("]");
			conTent.append(" 的共").append(size).append("条常用语记录");
			//儲存操作日志
			ctrl.saveVisitorOperLog(Integer.valueOf(33), conTent.toString());
		} catch (Throwable e) {
			PrintInfoUtil.print("发送常用语导出日志",e);
		}

	}

}
