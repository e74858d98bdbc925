/*
 * Finds and creates the client's data folders under the user's documents directory, and provides
 * file copy, zip, unzip, delete and JSON-line import helpers. The data root is looked up once and
 * cached in rootPath. Every sub-folder getter builds on that root and passes the result through
 * createPath, so the folder exists when the path is returned. Archiving goes through compress,
 * compressDirectory and compressFile, which recurse over a tree and share one ZipOutputStream.
 * Extraction checks each entry against the target folder before it writes anything.
 */
package cn.jalsavel.cs.util;

import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;

import java.beans.PropertyDescriptor;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.filechooser.FileSystemView;

import net.sf.ezmorph.object.DateMorpher;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class FileUtil {
	/** 数据存放的根目录 */
	private static final String ROOT = "/JalsaVelDataNew";
	/** 升级包的目录名称 */
	public static final String SQROOT = "JalsaVelDataNew";
	/** 用户根目录*/
	private static final String USER = "/user";
	/** 图片的根目录*/
	private static final String IMAGE = "/images";
	/** 音频的根目录*/
	private static final String SOUND = "/sound";
	/** 配置根目录*/
	private static final String CONFIG = "/config";
	/** 记录下载数据库的目录*/
	private static final String DB = "/db";
	/** 记录客服聊天的目录*/
	private static final String FILE = "/file";
	/** capture 根目录*/
	private static final String CAPTURE = "/capture";
	
	/** 客服端日志根目录*/
	private static final String LOGS = "/logs";
	/** 文件备份根目录*/
	private static final String FILEBACK = "/fileback";

	/** 文档根目录*/
	private static String rootPath;
	/**流的读写Buffer**/
	private static final int BUFFER = 8192;
	/**KSTChat的file**/
	private static File KSTChatFile=null;
	/**
	 * 获取数据存放的根目录
	 * 
	 * @return
	 */
	public static String getRootPath() {
		// The root is cached only once it is non-empty. If both lookups fail, rootPath stays
		// empty, so every later call repeats the whole lookup.
		if(KSUtil.isEmpty(rootPath)) {
			try {
				// Swing's default directory is the user's documents folder on common desktop
				// setups. ROOT is appended to it, and the folder is created straight away.
				rootPath = createPath(FileSystemView.getFileSystemView().getDefaultDirectory().getAbsolutePath()+ROOT);
			} catch (Throwable e) {
				try {
					String dir=RegistUtil.myDocuments();
					if(KSUtil.isNotEmpty(dir)){
						rootPath =  createPath(dir+ROOT);
					}else{
						// The error logged here is the first failure from the Swing lookup,
						// because the registry call returned nothing rather than throwing.
						PrintInfoUtil.print("RegistUtil myDocuments 出错", e);
					}
				} catch (Throwable e2) {
					PrintInfoUtil.print("RegistUtil myDocuments 出错", e2);
				}
			}
		}
		return rootPath;
	}

	/**
	 * 获取用户根目录
	 * 
	 * @return
	 */
	public static String getUserPath() {
		// None of these sub-folder getters cache anything. Each call rebuilds the string and runs
		// createPath again, so a folder deleted while the program runs comes back on the next
		// call.
		return createPath(getRootPath() + USER);
	}

	/**
	 * 获取图片根目录
	 * 
	 * @return
	 */
	public static String getImagePath() {
		return createPath(getRootPath() + IMAGE);
	}

	/**
	 * 获取音频根目录
	 * 
	 * @return
	 */
	public static String getSoundPath() {
		return createPath(getRootPath() + SOUND);
	}
	
	/**
	 * 获取配置根目录
	 * 
	 * @return
	 */
	public static String getConfigPath() {
		return createPath(getRootPath() + CONFIG);
	}
	
	/**
	 * 获取记录下载下来的数据库表存放的文件
	 * 
	 * @return
	 */
	public static String getDBPath() {
		return createPath(getRootPath() + DB);
	}
	
	/**
	 * 获取客服端的日志存放目录
	 * 
	 * @return
	 */
	public static String getLogsPath() {
		return createPath(getRootPath() + LOGS);
	}

	/**
	 * 获取客服聊天记录的存放目录
	 * 
	 * @return
	 */
	public static String getFilePath() {
		return createPath(getRootPath() + FILE);
	}


	/**
	 * 获取capture根目录
	 * 
	 * @return
	 */
	public static String getCapturePath() {
		return createPath(getRootPath() + CAPTURE);
	}
	
	/**
	 * 文件备份根目录
	 * 
	 * @return
	 */
	public static String getFileBackPath() {
		return createPath(getRootPath() + FILEBACK);
	}

	/**
	 * 获取应用程序运行的目录
	 * 
	 * @return
	 */
	public static String getAppPath() {
		// The working directory of the JVM, not the data root, so it depends on how the program
		// was launched.
		return System.getProperty("user.dir");
	}
	/**
	 * 获取应用程序运行的目录下CONFIG 目录
	 * 
	 * @return
	 */
	public static String getAppConfigPath() {
		// Depends on the working directory, not on getRootPath().
		return System.getProperty("user.dir")+"/config";
	}
	
	/**
	 * 获取应用程序运行的目录下skins 目录
	 * 
	 * @return
	 */
	public static String getAppSkinsPath() {
		return System.getProperty("user.dir")+"/images/skins";
	}

	/**
	 * 创建目录
	 * 
	 * @param path
	 * @return
	 */
	public static String createPath(String path) {
		File f = new File(path);
		// If a regular file already sits at this path, mkdirs fails and its result is not checked.
		// The path string is still returned unchanged.
		if (!f.exists() || !f.isDirectory()) {// 如果目录不存在
			f.mkdirs();
		}
		try {
			if (!f.canWrite()) {
				PrintInfoUtil.print("创建目录...");
				// The return value of setWritable is ignored. A failure to grant write access only
				// shows up later, when something is written there.
				f.setWritable(true);
			}
		} catch (Throwable e) {
			PrintInfoUtil.print(e);
		}
		// Returns the argument itself, which lets the getters above wrap their concatenation in a
		// single call.
		return path;
	}

	/**
	 * 根据路径创建文件
	 * 
	 * @param path
	 * @return
	 */
	public static File createFile(String path) {
		// A bare file name has no parent directory to create. An existing file is left untouched.
		File f = new File(path);
		try {
			if (!f.exists()) {
				if (f.getParentFile() != null) f.getParentFile().mkdirs();
				// Runs only when nothing exists at the path. Any IOException from here, or from a
				// parent that could not be created, is logged and the File is still returned.
				f.createNewFile();
			}
		} catch (IOException e) {
			PrintInfoUtil.print("创建文件出错 path:" + f, e);
		}
		return f;
	}
	
	/**
	 * 根据文件对象创建文件
	 * 
	 * @param f
	 */
	public static void createFile(File f) {
		try {
			if (!f.exists()) {
				if (f.getParentFile() != null) f.getParentFile().mkdirs();
				f.createNewFile();
			}
		} catch (IOException e) {
			PrintInfoUtil.print("创建文件出错 path:" + f, e);
		}
	}

	/**
	 * 创建文件并写入缓冲流
	 * 
	 * @param path
	 * @return
	 */
	public static PrintWriter createWriteFile(String path) {
		PrintWriter writer = null;
		try {
			File f = createFile(path);
			// FileWriter truncates any existing content. On failure this method returns null, so
			// callers must check for null and must close the writer themselves.
			writer = new PrintWriter(new FileWriter(f));
		} catch (Exception e) {
			PrintInfoUtil.print("创建文件出错 path:" + path, e);
		}
		return writer;
	}

	/**
	 * 复制文件
	 * 
	 * @param src
	 *            源文件
	 * @param dest
	 *            目标文件
	 * @throws Exception
	 */
	public static void copyFile(File src, File dest) throws Exception {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			// The destination is truncated or created by FileOutputStream, but its parent
			// directory must already exist.
			byte[] by = new byte[1024];
			int count = 0;
			while ((count = in.read(by)) != -1) {
				out.write(by, 0, count);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("复制文件出错！", e);
			// Logs the error and then rethrows it, so callers still see the failure.
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
			// Each stream has its own try, so a failing in.close() does not keep out from being
			// closed.
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 将字节内容写入文件
	 * 
	 * @param b
	 *            文件内容
	 * @param dest
	 *            目标文件
	 * @throws Exception
	 */
	public static void copyBase64File(byte[] b, File dest) throws Exception {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(dest);
			// The bytes are written exactly as given. No Base64 decoding happens in this method.
			out.write(b);
		} catch (Exception e) {
			PrintInfoUtil.print("复制文件出错！", e);
			throw e;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 打开保存文件S
	 * 
	 * @param shell
	 * @param filterExtensions
	 * @param defaultFileName
	 * @param msg
	 * @return
	 */
	public static String openFileDialog(Shell shell,
			String[] filterExtensions, String defaultFileName, String msg) {
		FileDialog dlg = new FileDialog(shell, SWT.SAVE);
		dlg.setFilterExtensions(filterExtensions);
		boolean flag = true;
		String path = null;
		// Loops until the user chooses a path that does not exist yet, agrees to overwrite, or
		// cancels.
		while (flag) {
			// The first pass suggests defaultFileName. After the user declines an overwrite, the
			// rejected path is shown again so it can be edited.
			if (path == null) {
				dlg.setFileName(defaultFileName);
			} else {
				dlg.setFileName(path);
			}
			path = dlg.open();
			// SWT's open() returns null on cancel, and a blank result is treated the same way, so
			// the caller gets null.
			if (StringUtils.trimToNull(path) == null) {
				return null;
			}
			File f = new File(path);
			if (!f.exists()) {
				return path;
			} else {
				// msg is the overwrite question. Declining goes back round the loop.
				KSConfirmDialog confirm = new KSConfirmDialog(shell, msg);
				confirm.open();
				if (confirm.isConfirmed()) {
					return path;
				}
			}
		}
		return null;
	}

	/**
	 * @param files
	 *            // 需要压缩的文件
	 * @param zipFile
	 *            // 生成的zip name
	 */
	public static void ZipFiles(List<File> files, File zipFile) {
		byte[] b = new byte[1024];
		FileOutputStream fos = null;
		ZipOutputStream out = null;
		FileInputStream fis = null;
		try {
			fos = new FileOutputStream(zipFile);
			out = new ZipOutputStream(fos);
			for (File file : files) {
				// a data file the agent never made (no e-mail account, no invites) is not backed up
				if (!file.exists()) {
					continue;
				}
				PrintInfoUtil.print("压缩文件 " + file.getAbsolutePath());
				fis = new FileInputStream(file);
				ZipEntry ze = new ZipEntry(file.getName());
				out.putNextEntry(ze);
				int len = 0;
				while ((len = fis.read(b)) > 0) {
					out.write(b, 0, len);
				}
				out.closeEntry();
				// Each input stream is closed once it has been copied. The finally block covers
				// the stream that was open if a copy failed part way.
				fis.close();
			}
			PrintInfoUtil.print("压缩文件成功 " + zipFile.getAbsolutePath());
			// Closing here writes the zip directory. The later closeQuietly call on the same
			// stream then has nothing left to do.
			out.close();
		} catch (IOException e) {
			PrintInfoUtil.print("压缩文件出错",e);
		} finally {
			closeQuietly(fis);
			closeQuietly(out);
			closeQuietly(fos);
		}
	}

	/**
	 * @param Directorys
	 *            // 需要压缩的文件 文件夹
	 * @param zipFile
	 *            // 生成的zip name
	 */
	public static void ZipDirectory(List<String> Directorys, File zipFile) {
		byte[] b = new byte[1024];
		FileOutputStream fos = null;
		ZipOutputStream out = null;
		FileInputStream fis = null;
		try {
			fos = new FileOutputStream(zipFile);
			out = new ZipOutputStream(fos);
			for (String directory : Directorys) {
				PrintInfoUtil.print("压缩文件 夹" +directory);
				if (new File(directory).isDirectory()) {
					// Folders go through the recursive path with an empty base, so their entries
					// start with the folder's own name, for example logs/a.txt.
					compress(new File(directory), out, "");
					continue;
				}
				fis = new FileInputStream(directory);
				// A plain file is stored under its full given path followed by "/", rather than by
				// its name alone.
				ZipEntry ze = new ZipEntry(directory+"/");
				out.putNextEntry(ze);
				int len = 0;
				while ((len = fis.read(b)) > 0) {
					out.write(b, 0, len);
				}
				out.closeEntry();
				fis.close();
			}
			PrintInfoUtil.print("压缩文件 夹成功 " + zipFile.getAbsolutePath());
			out.close();
		} catch (IOException e) {
			PrintInfoUtil.print("压缩文件 夹出错",e);
		} finally {
			closeQuietly(fis);
			closeQuietly(out);
			closeQuietly(fos);
		}
	}
	/*
	 * 解压文件
	 * @param zipFile
	 *            //文件名称
	 */
	public static void UnZipFiles(File zipFile, String savePath) throws Exception {
		// savePath is joined by plain string concatenation, so it must end with a separator.
		// "/tmp/out/" with entry a/b.txt gives /tmp/out/a/b.txt. "/tmp/out" would give
		// /tmp/outa/b.txt, which resolveZipEntryPath rejects.
		ZipFile zf = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			zf = new ZipFile(zipFile);
			ZipEntry ze = null;
			for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) {
				ze = (ZipEntry) entries.nextElement();
				if (ze.isDirectory()) {
					// Directory entries only create folders. Files are handled below, and their
					// parents are also made there.
					createPath(resolveZipEntryPath(savePath, ze.getName()));
				} else {
					String name = ze.getName();
					String file = resolveZipEntryPath(savePath, name);
					is = zf.getInputStream(ze);
					// createFile makes the parent folders, because a file entry may come before
					// the entry for its folder or have no folder entry at all.
					FileUtil.createFile(file);
					os = new FileOutputStream(file);
					byte[] b = new byte[1024];
					int len = 0;
					while ((len = is.read(b)) > 0) {
						os.write(b, 0, len);
					}
					is.close();
					os.close();
				}
			}
			zf.close();
		} catch (IOException e) {
			PrintInfoUtil.print("解压文件出错", e);
			// The error is logged and rethrown. Files extracted before the failure stay on disk.
			throw e;
		} finally {
			closeQuietly(is);
			closeQuietly(os);
			if (zf != null) {
				try {
					zf.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 计算压缩包条目的解压路径，条目必须位于解压目录之内
	 */
	private static String resolveZipEntryPath(String savePath, String name) throws IOException {
		String file = savePath + name;
		// getCanonicalPath resolves ".." segments and links, so an entry such as ../x.txt resolves
		// to a path outside the base and is rejected.
		String base = new File(savePath).getCanonicalPath();
		String target = new File(file).getCanonicalPath();
		// Comparing against the base plus a separator stops a sibling such as /tmp/outer from
		// passing as if it were inside /tmp/out.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		// A target equal to the base, for example from an entry "./", is allowed.
		if (!target.equals(base) && !target.startsWith(prefix)) {
			throw new IOException("压缩包条目位于解压目录之外: " + name);
		}
		// The joined string is returned, not the canonical form, so callers write to the path as
		// the zip named it.
		return file;
	}

	/**
	 * 读取客服端导出的访客列表Json 文件
	 * 
	 * @param path
	 * @return
	 */
	public static List<OcHdVisitorInfoForm> readHdVisitors(String path) {
		// Reads one JSON object per line in GBK encoding. A missing file gives an empty list. A
		// line that fails to parse ends the loop, but the records read before it are still
		// returned.
		List<OcHdVisitorInfoForm> visitors = new ArrayList<OcHdVisitorInfoForm>();
		InputStreamReader read = null;
		try {
			String encoding = "GBK";
			File file = new File(path);
			if (file.isFile() && file.exists()) {
				read = new InputStreamReader(new FileInputStream(file), encoding);
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				String dateFormat = "yyyy-MM-dd HH:mm:ss";
				String[] par = { dateFormat };
				// The morpher registry belongs to json-lib as a whole, so this date format also
				// applies to later toBean calls elsewhere. Each call registers it once more.
				JSONUtils.getMorpherRegistry().registerMorpher(new DateMorpher(par));
				while ((lineTxt = bufferedReader.readLine()) != null) {
					// Any property whose type the registered morphers cannot convert comes from
					// json-lib's default conversion.
					OcHdVisitorInfoForm form = (OcHdVisitorInfoForm) JSONObject.toBean(JSONObject.fromObject(lineTxt),OcHdVisitorInfoForm.class);
					visitors.add(form);
				}
				read.close();
			} else {
				PrintInfoUtil.print("找不到指定的文件");
			}
		} catch (Exception e) {
			PrintInfoUtil.print("读取文件内容出错",e);
		} finally {
			closeQuietly(read);
		}
		return visitors;
	}

	/**
	 * 读取客服端导出的会话列表Json 文件
	 * 
	 * @param path
	 * @return
	 */
	public static List<OcHdDialogRecordForm> readHdDialogRecords(String path) {
		// Works like readHdVisitors, with the same encoding, the same date format and the same
		// partial result when a line fails.
		List<OcHdDialogRecordForm> records = new ArrayList<OcHdDialogRecordForm>();
		InputStreamReader read = null;
		try {
			String encoding = "GBK";
			File file = new File(path);
			if (file.isFile() && file.exists()) {
				read = new InputStreamReader(new FileInputStream(file), encoding);
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				String dateFormat = "yyyy-MM-dd HH:mm:ss";
				String[] par = { dateFormat };
				JSONUtils.getMorpherRegistry().registerMorpher(new DateMorpher(par));
				while ((lineTxt = bufferedReader.readLine()) != null) {
					OcHdDialogRecordForm form = (OcHdDialogRecordForm) JSONObject.toBean(JSONObject.fromObject(lineTxt), OcHdDialogRecordForm.class);
					records.add(form);
				}
				read.close();
			} else {
				PrintInfoUtil.print("找不到指定的文件");
			}
		} catch (Exception e) {
			PrintInfoUtil.print("读取文件内容出错",e);
		} finally {
			closeQuietly(read);
		}
		return records;
	}

	public static void main(String[] args) {
		try {
			List<OcHdDialogRecordForm> list=FileUtil.readHdDialogRecords("D:\\My Documents\\JalsaVelDataNew\\file\\115115\\11738\\history\\2011-12\\r28\\27");
			// On an empty list, get(0) throws, and the catch below prints that exception.
			readBeanProperties(list.get(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * 读取bean的各个属性值
	 * @param bean
	 */
	public static void readBeanProperties( Object bean) {
		// Calls every readable getter through BeanUtils and throws the values away. Failures on
		// single properties are swallowed, so the only effect is whatever the getters themselves
		// do.
		if (bean != null) {
			// 获取对象的属性名称
			PropertyDescriptor[] field = PropertyUtils.getPropertyDescriptors(bean);
			for (int j = 0; j < field.length; j++) {
				String type = field[j].getName();
				try {
					BeanUtils.getProperty(bean, type);
				} catch (Exception e){}
			}
		}
	}

	/**
	 * 压缩多级文件夹
	 * @param folders
	 * @param zipFile
	 */
	public static boolean compress(List<File> folders, File zipFile) {
		// Returns true only if every folder was written and the stream closed. compressFile wraps
		// read errors in a RuntimeException, which the Throwable catch turns into false.
		FileOutputStream fos = null;
		ZipOutputStream zos = null;
		try {
				fos = new FileOutputStream(zipFile);
				CheckedOutputStream cos = new CheckedOutputStream(fos, new CRC32());
				zos = new ZipOutputStream(cos);
				String baseDir = "";
				for (File file : folders) {
					compress(file, zos, baseDir);
				}
				if (zos != null) {
					zos.close();
				}
				return true;
		} catch (Throwable e) {
			PrintInfoUtil.print("压缩多级文件夹出错",e);
		} finally {
			closeQuietly(zos);
			closeQuietly(fos);
		}
		return false;
	}

	/** 关闭流，忽略关闭时的异常 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Dispatches on the file type. This is the recursion entry shared by compress(List, File) and
	 * ZipDirectory.
	 */
	private static void compress(File file, ZipOutputStream zos, String baseDir) {
		if (file.isDirectory()) {
			compressDirectory(file, zos, baseDir);
		} else {
			compressFile(file, zos, baseDir);
		}
	}

	/** 压缩一个目录 */
	private static void compressDirectory(File dir, ZipOutputStream zos, String baseDir) {
		if (!dir.exists())
			return;

		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			compress(files[i], zos, baseDir + dir.getName() + "/");
		}
	}

	/** 压缩一个文件 */
	private static void compressFile(File file, ZipOutputStream zos, String baseDir) {
		// A file that has disappeared since the folder was listed is skipped without any error.
		if (!file.exists()) {
			return;
		}
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			ZipEntry entry = new ZipEntry(baseDir + file.getName());
			zos.putNextEntry(entry);
			int count;
			byte data[] = new byte[BUFFER];
			while ((count = bis.read(data, 0, BUFFER)) != -1) {
				zos.write(data, 0, count);
			}
			zos.flush();
			bis.close();
		} catch (Exception e) {
			// The checked exception is wrapped so that the recursive methods need no throws
			// clause. It ends in the caller's catch.
			throw new RuntimeException(e);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 删除文件夹
	 * @param f
	 * @throws Throwable
	 */
	public static boolean deletedir(File f) throws Throwable {
		// Children are removed depth-first before the folder itself, because File.delete() does
		// not remove a folder that still has contents.
		if (f.isDirectory()) {
			File[] dirfile = f.listFiles();
			for (int i = 0; i < dirfile.length; i++) // 调用删除文件的方法deletefile
			{
				if (dirfile[i].isDirectory()) {
					deletedir(dirfile[i]);
				} else {
					deletefile(dirfile[i]);
				}
			}
		}
		// The results of the delete calls are ignored, so true is returned even when some files
		// could not be removed. A plain file passed in is deleted here as well.
		f.delete(); // 刪除目錄本身
		return true;
	}

	/**
	 * 删除文件
	 * @param f
	 * @throws Throwable
	 */
	public static boolean deletefile(File f) throws Throwable {
		// Only regular files are removed, and the method always returns true.
		if (f.isFile()) {
			f.delete(); // 删除文件
		}
		return true;
	}

	/** 判断桌面端是否存在 返回KSTChat*/
	public static File existsKSTChat(){
		try{
			// The cached File is reused while it exists. Once it is missing, both locations are
			// searched again.
			if(FileUtil.KSTChatFile==null||!KSTChatFile.exists()){
				FileUtil.KSTChatFile=new File(FileUtil.getAppPath());
				// The desktop executable is first looked for in the parent of the working
				// directory. A working directory of C:/app/bin gives a candidate under C:/app.
				String filepath=FileUtil.KSTChatFile.getParent()+"/KSTChat.exe";
				FileUtil.KSTChatFile=new File(filepath);
				if(!FileUtil.KSTChatFile.exists()){
					String path=RegistUtil.getKSTChatPath();
					if(KSUtil.isNotEmpty(path)){
						// If the registry gives no path, filepath keeps the first candidate. The
						// returned File may therefore not exist, and callers must check exists().
						filepath=path+"/KSTChat.exe";
					}
					FileUtil.KSTChatFile=new File(filepath);
				}
			}
		}catch(Exception e){
			PrintInfoUtil.print("判断桌面端是否存在",e);
		}
		return FileUtil.KSTChatFile;
	}
	
	
	/**
	 * 获取临时缓存数据文件夹
	 * @return
	 */
	public static String getCachePath(){
		
		SimpleDateFormat sdf =new SimpleDateFormat("yyyyMMddHHmmss");
		// The folder is named down to the second and is not created here. Two calls within the
		// same second get the same path.
		return getRootPath()+"/kstCache/"+sdf.format(new Date())+"/";
		
	}
}
