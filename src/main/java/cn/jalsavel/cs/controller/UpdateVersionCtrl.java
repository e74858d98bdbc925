/*
 * Opens a single reusable update-version window and launches an external updater executable from
 * the application folder with the given paths.
 */
package cn.jalsavel.cs.controller;

import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.view.UpdateVersionShell;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;

import java.io.IOException;

import org.eclipse.swt.widgets.Shell;

public class UpdateVersionCtrl extends BaseCtrl{
		
	private UpdateVersionShell updateVersionShell;
	
	/**
	 * 打开更新版本窗口
	 * @param parent
	 */
	public void openUpdateVersionWindow(Shell parent, OnlineCsVersionForm kSVersionForm){
		// A reused window keeps the version form it was created with; a new kSVersionForm is
		// ignored until the window is disposed.
		if(updateVersionShell == null || updateVersionShell.isFrameDisposed()){
			updateVersionShell = new UpdateVersionShell(parent.getShell(), this, kSVersionForm);
		}
        updateVersionShell.open();
	}
	
	
	/**
	 * 查找更新程序文件并且执行
	 * @param shell 
	 * @param targetPath 目标路径
	 * @param sourcePath 源路径
	 * @param isUpdateSunNet 更新更新程序
	 * @throws IOException 
	 */
	public void launchUpdater(Shell shell, String targetPath, String sourcePath, Boolean isUpdateSunNet) throws IOException{
   	 	// Nothing runs when either path is null.
   	 	if(targetPath != null && sourcePath != null){
   	 		PrintInfoUtil.print("-----------------url1: "+targetPath+" url2:  "+sourcePath);
		 	String appPath = FileUtil.getAppPath();
		 	appPath += "/OnlineUpdate01.exe";
		 	PrintInfoUtil.print("-----------------appPath: "+appPath);
		 	// exec starts the updater without waiting for it. IOException propagates to the
		 	// caller. The flag becomes "true", "false" or, for null, "null".
		 	Runtime.getRuntime().exec(new String[]{appPath, targetPath, sourcePath, String.valueOf(isUpdateSunNet)});
		}
	}

}
