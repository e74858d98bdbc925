/*
 * Builds and creates a per-user data folder tree under the platform's default documents directory,
 * and provides file helpers for creating, writing, copying, zipping and unzipping files, plus an
 * SWT save dialog that asks before overwriting. The root path is resolved once and cached in
 * dataRoot. Each data-folder getter resolves the root first and then creates its subfolder on
 * demand, so calling a getter can create folders on disk. All folder names are joined with literal
 * backslashes, which gives Windows-style paths.
 */
package cn.jalsavel.cs.util;

import cn.jalsavel.frame.view.KSConfirmDialog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class FileUtil {
	
	//数据目录名字
	private static final String dataDirName = "\\JalsaVelDataNew";
	
	//用户数据目录名字
	private static final String userDirName = "\\user";
	
	//图片数据目录名字
	private static final String imagesDirName = "\\images";
	
	//配置文件数据目录名字
	private static final String configDirName = "\\config";
	
	//数据库数据目录名字
	private static final String dbDirName = "\\db";
	
	//文件数据目录名字
	private static final String fileDirName = "\\file";
	
	//截图数据目录名字
	private static final String captureDirName = "\\capture";
	
	/**
	 * Cache for the resolved data root; it remains null when neither lookup succeeds.
	 */
	private static String dataRoot = null;
	
	//获取数据的存放目录
	public static String getDataRoot() {
		// Resolution is lazy: the Swing default directory is tried first, and the registry-based
		// My Documents lookup is used only if that throws.
		if (KSUtil.isEmpty(dataRoot)) {
			try {
				dataRoot = ensureDir(FileSystemView.getFileSystemView()
						.getDefaultDirectory().getAbsolutePath()
						+ FileUtil.dataDirName);
			} catch (Throwable e) {
				try {
					String myDocuments = RegistUtil.getMyDocumentsPath();
					if (KSUtil.isNotEmpty(myDocuments)) {
						dataRoot = ensureDir(myDocuments + FileUtil.dataDirName);
					} else {
						// The error that gets logged is the original Swing failure, because the
						// fallback itself did not throw.
						PrintInfoUtil.printError("RegistUtil myDocuments 出错", e);
					}
				} catch (Throwable e1) {
					PrintInfoUtil.printError("RegistUtil myDocuments 出错", e1);
				}
			}
		}
		return dataRoot;
	}

	//获取用户数据目录
	public static String getUserDir(){
		return ensureDir(getDataRoot() + userDirName);
	}
	
	//获取图像数据目录
	public static String getImagesDir(){
		return ensureDir(getDataRoot() + imagesDirName);
	}
	
	//获取配置文件数据目录
	public static String getConfigDir(){
		return ensureDir(getDataRoot() + configDirName);
	}
	
	//获取数据库数据目录
	public static String getDbDir(){
		return ensureDir(getDataRoot() + dbDirName);
	}
	
	//获取数据文件数据目录
	public static String getFileDir(){
		return ensureDir(getDataRoot() + fileDirName);
	}
	
	//获取截图数据目录
	public static String getCaptureDir(){
		return ensureDir(getDataRoot() + captureDirName);
	}
	
	// 获取工作目录
	public static String getWorkingDir(){
		// Unlike the data-folder getters, the working-directory getters only build paths and never
		// create folders.
		return System.getProperty("user.dir");
	}
	
	// 获取工作目录config
	public static String getWorkingConfigDir(){
		return System.getProperty("user.dir") + FileUtil.configDirName;
	}
	
	// 获取工作目录images skins
	public static String getSkinsDir(){
		// The result is "<user.dir>\images\skins".
		return System.getProperty("user.dir") + imagesDirName + "\\skins";
	}

	/**
	 * Creates the folder and any missing parents, and returns the input string unchanged; the
	 * result of mkdirs is not checked.
	 */
	public static String ensureDir(String dirStr) {
		File dir = new File(dirStr);
		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdirs();
		}
		return dirStr;
	}
	
	/**
	 * Parents are created only when the path has a parent component, so a bare file name is
	 * created in the current directory; an IOException is logged and the File is still returned.
	 */
	public static File createFile(String path){
		File file = new File(path);
		try {
			if(!file.exists()){
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
			}
		} catch (IOException e) {
			PrintInfoUtil.printError("创建文件出错 path:"+file, e);
		}
		return file;
	}
	
	/**
	 * Creates the parent folders and an empty file when the file is absent; an IOException is
	 * logged rather than thrown.
	 */
	public static void ensureFile(File file){
		try {
			if(!file.exists()){
				file.getParentFile().mkdirs();  
				file.createNewFile();
			}
		} catch (IOException e) {
			PrintInfoUtil.printError("创建文件出错 path:"+file, e);
		}
	}
	
	/**
	 * Returns null if the writer cannot be opened, so callers must check for null and close the
	 * writer. FileWriter without an append flag truncates any existing content.
	 */
	public static PrintWriter createWriter(String path){
		PrintWriter pw = null;
		try {
			File file = createFile(path);
			pw = new PrintWriter(new FileWriter(file));
		} catch (Exception e) {
			PrintInfoUtil.printError("创建文件出错 path:"+path, e);
		}
		return pw;
	}
	
	/**
	 * Copies in 1 KB chunks and overwrites the destination. A failure is logged and rethrown, and
	 * both streams are closed in finally with close errors ignored.
	 */
	public static void copyFile(File srcPath,File descPath) throws Exception{
		FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcPath);
            fos = new FileOutputStream(descPath);
 
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = fis.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
        } catch (Exception e) {
        	PrintInfoUtil.printError("复制文件出错！", e);
        	throw e;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {}
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {}
        }
	}
	
	/**
	 * Reopens the dialog until the user cancels, picks a path that does not exist, or confirms
	 * overwriting an existing file; the filter extensions apply to every round.
	 */
	public static String chooseSaveFile(Shell shell, String[] exts, String defaultFileName, String overWriteTip){
		FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);
		fileDialog.setFilterExtensions(exts);
		String filePath = null;
		while(true){
			if(filePath==null){
				fileDialog.setFileName(defaultFileName);
			}else{
				fileDialog.setFileName(filePath);
			}
			
			filePath = fileDialog.open();
			// Cancelling returns null from the dialog; a blank path is treated the same way.
			if(StringUtils.trimToNull(filePath)==null){
				return null;
			}
			File file = new File(filePath);
			if(!file.exists()){
				return filePath;
			}
			// If the overwrite is declined, the loop reopens the dialog prefilled with the
			// rejected path.
			KSConfirmDialog dlg = new KSConfirmDialog(shell, overWriteTip);
			dlg.open();
			if(dlg.getConfirmValue()){
				return filePath;
			}
		}
	}
	
	
	/**
	 * 压缩文件
	 * @param files
	 * @param zipFile
	 */
	public static void zipFiles(List<File> files,File zipFile){
		
		// Each file is stored as a flat entry under its bare name, so two files with the same name
		// make putNextEntry throw a ZipException. That is logged and the remaining files are
		// skipped.
		byte[] buffer = new byte[1024];
		ZipOutputStream outputStream = null;
		FileInputStream fis = null;
	      try{
	         outputStream = new ZipOutputStream(new FileOutputStream(zipFile));
	         for(File file : files){
	        	 PrintInfoUtil.printInfo("压缩文件 " + file.getAbsolutePath());
		    	 fis = new FileInputStream(file);
		    	 outputStream.putNextEntry(new ZipEntry(file.getName()));
	    		 int length;
	    		 while((length = fis.read(buffer)) > 0){
	    			 outputStream.write(buffer, 0, length);
	    		 }
	    		 outputStream.closeEntry();
	    		 fis.close();
	    		 fis = null;
	         }
	    	 PrintInfoUtil.printInfo("压缩文件成功 " + zipFile.getAbsolutePath());
	    	 // Closing and nulling here prevents a second close in finally; on failure, finally
	    	 // closes whatever is still open.
	    	 outputStream.close();
	    	 outputStream = null;
	      }catch(IOException ex){
	    	  PrintInfoUtil.printError("压缩文件出错",ex);
	      }finally{
	    	  closeQuietly(fis);
	    	  closeQuietly(outputStream);
	      }
	}
	
	/**
	 * 解压zip文件
	 * @param zipFile
	 * @param decompPath
	 */
	public static void unzipFile(File zipFile, String decompPath){
		// Entry names are appended to decompPath directly, so decompPath must end with a
		// separator, for example "c:\temp\" + "a/b.txt".
		ZipFile zip = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			zip = new ZipFile(zipFile);
			Enumeration<?> entries = zip.entries();
	        while (entries.hasMoreElements()) {
	            ZipEntry entry = (ZipEntry)entries.nextElement();
	            // An entry such as "../x.txt" resolves outside decompPath and is skipped. If
	            // resolving the canonical path throws, the outer catch ends the whole extraction.
	            if (!isInsideDir(decompPath, decompPath + entry.getName())) {
	            	PrintInfoUtil.printInfo("跳过解压目录之外的条目 " + entry.getName());
	            	continue;
	            }
	            // Directory entries only create folders; no data is copied for them.
	            if (entry.isDirectory()) {
	            	System.err.println("111");
	            	String path = FileUtil.ensureDir(decompPath + entry.getName());
	            	System.err.println("111 :"+path);
	            	continue;
	            }
	            // A file entry's parent folder is created here, since the archive may have no
	            // separate directory entry for it.
	            String fileName = entry.getName();
	            File outFile = new File(decompPath + fileName);
	            if (outFile.getParentFile() != null) {
	            	outFile.getParentFile().mkdirs();
	            }
	            in = zip.getInputStream(entry);
	            out = new FileOutputStream(outFile);
	            byte[] buffer = new byte[1024];
	            int length;
	            while ((length = in.read(buffer)) > 0) {
	                out.write(buffer, 0, length);
	            }
	            // Streams are closed for each entry and then nulled, so finally closes only the
	            // streams left open by a failure.
	            in.close();
	            out.close();
	            in = null;
	            out = null;
	        }
	        zip.close();
	        zip = null;
		} catch (IOException e) {
			PrintInfoUtil.printError("解压文件出错",e);
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {}
			}
		}
    }

	/**
	 * Accepts null and ignores errors from close.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {}
		}
	}
	
	/**
	 * Compares canonical paths, so ".." segments and relative parts are resolved before the check.
	 */
	private static boolean isInsideDir(String baseDir, String path) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The separator is appended so that "c:\temp2\x" does not count as inside "c:\temp".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}
	
	public static void main(String[] args) {
		unzipFile(FileUtil.createFile("d:\\temp\\0903-OnlineUpdate3.0.1.87.zip"), "c:\\temp\\");
	}
}
