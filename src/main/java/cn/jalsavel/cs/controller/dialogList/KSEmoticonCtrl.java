/*
 * Manages a support agent's custom emoticon images on local disk and on a server. Originals are
 * kept in a sourcemap directory and scaled-down copies in a breviary directory, both under the
 * image root and keyed by company id and an offset customer id. The constructor builds both paths
 * and fills the shared synchronized set imageFiles from the breviary directory. Saving, syncing
 * and deleting then add or remove entries, while getPageFiles sorts that set by modification time
 * and slices it into pages. Network and resize work runs in Eclipse Jobs, and UI updates return to
 * the SWT display thread through asyncExec.
 */
package cn.jalsavel.cs.controller.dialogList;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.message.KSEmoticonBase;
import cn.jalsavel.resource.Messages;

import com.sun.imageio.plugins.gif.GIFImageReader;
import com.sun.imageio.plugins.gif.GIFImageReaderSpi;
import com.sun.imageio.plugins.gif.GIFImageWriter;
import com.sun.imageio.plugins.gif.GIFImageWriterSpi;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 表情控制类
 * 
 */
public class KSEmoticonCtrl extends BaseCtrl {
	/** 当前客服的企业Id */
	private Integer compId;
	/** 当前客服的Id */
	private Integer customerId;
	/** 自定义表情列表图片存放位置路径 */
	private String breviaryPath;
	/** 自定义图片大图原图存放位置路径 */
	private String sourcemapPath;
	/** 图片文件列表集Set(非分页原始数据) */
	private Set<File> imageFiles = Collections.synchronizedSet(new HashSet<File>());
	/** 默认显示第1页 */
	private int page = 1;
	/** 每页图片数量 */
	private int pageSize;
	/** 总页数 */
	private int pageCount;

	/**
	 * pageSize must be nonzero because getPageFiles divides by it. Loading the local files here
	 * means the set is filled before the first page is requested.
	 */
	public KSEmoticonCtrl(int pageSize) {
		this.pageSize = pageSize;
		compId = getCurrentCustomer().getBaseCompId();
		customerId = getCurrentCustomer().getBaseCustomerId();
		// Both paths end with a slash, so file names are appended directly. The same offset
		// customer id is used for the server path in syncEmoticons, so the two must change
		// together.
		breviaryPath = FileUtil.getImagePath() + "/" + compId + "/" + (customerId + 1100) + "/breviary/";
		sourcemapPath = FileUtil.getImagePath() + "/" + compId + "/" + (customerId + 1100) + "/sourcemap/";
		//缓存图片列表
		this.loadLocalFiles();
	}

	public void setPage(int page) {
		// Zero or negative values are raised to 1.
		this.page = page <= 0 ? 1 : page;
	}

	/**
	 * Refills imageFiles as a side effect of the filter: each accepted file is added inside
	 * accept. Returns the accepted files, or null if the directory is missing after mkdirs or
	 * listing throws.
	 */
	public File[] loadLocalFiles() {
		File[] files = null;
		// Clearing first means a failed listing leaves the set empty rather than stale.
		imageFiles.clear();
		try {
			File imagePath = new File(breviaryPath);
			if (!imagePath.exists()) {
				// Creating the directory on first use lets the listing return an empty array
				// instead of skipping.
				imagePath.mkdirs();
			}

			if (imagePath.exists() && imagePath.isDirectory()) {
				files = imagePath.listFiles(new FileFilter() {
					public boolean accept(File pathname) {
						String name = pathname.getName();
						if (KSUtil.isEmpty(name))
							return false;
						name = name.toLowerCase();
						String type = SWTUtil.getImgType(pathname);
						// The type comes from SWTUtil.getImgType, not the name. Any other type is
						// left out of both the returned array and the set.
						if (type.equals("jpg") || type.equals("png") || type.equals("gif") || type.equals("jpeg")) {
							imageFiles.add(pathname);
							return true;
						}
						return false;
					}
				});
			}

		} catch (Exception e) {
			// Exceptions are logged and swallowed, so the caller may get null and a partly filled
			// set.
			PrintInfoUtil.print("获得自定义表情", e);
		}
		return files;
	}
	
	/**
	 * 保存自定义图片
	 * 
	 * @param shell 展现的界面
	 * @param sourcePath 打开的本地图片
	 * @param callback 保存成功后的回调方法
	 */
	public void saveCustomImage(final Shell shell, final String sourcePath, final KsCommCommand callback) {
		try {
			// The new name is twelve timestamp digits plus the source extension. A second save
			// within the same second maps to an existing target and is skipped without any message
			// or callback.
			String timestamp = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
			String extension = KSUtil.getExtention(sourcePath);
			String targetPath = sourcemapPath + timestamp + extension;
			File target = new File(targetPath);
			final File sourceFile = new File(sourcePath);
			// The allowed size is treated as megabytes and converted to bytes, so 2 gives 2097152.
			// A larger source shows an error before anything is written.
			long maxSize = MainCtrl.getInstance().getMessageCtrl().getAllowFileSize() * 1024 * 1024;
			if (sourceFile.length() > maxSize) {
				KSPromptDialog.showErrorShort(shell, Messages.sf_menu_imagesize);
				return;
			}
			if (!target.exists()) {
				target.getParentFile().mkdirs();
				// Runs in this order: upload, copy the original, build the thumbnail. If the
				// upload throws, nothing is stored locally and the callback never runs; the job
				// still reports OK.
				new Job("imageSave") {
					protected IStatus run(IProgressMonitor monitor) {
						try {
							String savePath = breviaryPath + timestamp + extension;
							Map<String, String> para = new HashMap<String, String>();
							para.put("saveName", timestamp);
							Httptools.sendFileToBS("cs_di_upload", sourcePath, (Map)para);
							KSUtil.copyFile(new File(sourcePath), target);
							String type = SWTUtil.getImgType(sourceFile);
							// 等比例resize图片
							if (type.equals("gif")) {
								// A GIF is shrunk frame by frame to fit roughly 32 by 32 and then
								// added to the page set.
								resizeGif(sourcePath, savePath, 32, 32);
								imageFiles.add(new File(savePath));
							} else if (type.equals("jpg") || type.equals("png") || type.equals("gif") || type.equals("jpeg")) {
								// A still image is scaled with its aspect ratio kept. Other types
								// get no thumbnail and no set entry, but the copied original
								// remains.
								resizeImage(sourcePath, 32, 32, 100, savePath);
								imageFiles.add(new File(savePath));
							}

							// 执行回调操作
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									if (callback != null) {
										callback.doCallback(null);
									}
								}
							});
						} catch (Throwable e) {
							PrintInfoUtil.print("保存自定义图片", e);
						}
						return Status.OK_STATUS;
					}
				}.schedule();
			}
		} catch (Exception e2) {
			PrintInfoUtil.print("保存自定义图片", e2);
		}

	}

	/**
	 * 同步自定义表情
	 */
	public void syncEmoticons(final KSEmoticonBase emoticonBase) {
		// The set is cleared on the caller's thread, so pages read empty until the job refills it.
		imageFiles.clear();
		new Job("imageSave") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// 从服务器获取自定义表情列表
					final KsMessage returnMsg = (KsMessage) Httptools.requestBs("cs_di_download");
					// Any reply code other than 8 throws. The catch block then re-enables the UI
					// without touching the local directories.
					if (returnMsg.getCode() != 8) {
						throw new ServerException(returnMsg.getCode());
					}
					// A null list skips all local rebuilding, but the UI is still refreshed below.
					List<String> remoteFiles = (List<String>) returnMsg.getBean();
					String uploadPathFormat = Messages.sf_menu_address;
					String uploadPathValue = KSUtil.getPromptingString(uploadPathFormat, "" + compId, "" + (customerId + 1100));
					String uploadUrl = Httptools.getUploadFileUrl() + uploadPathValue;
					// 下载图片
					if (remoteFiles != null) {
						// 删除并重建缩略图文件夹和原图文件夹
						File breviaryDir = new File(breviaryPath);
						if (breviaryDir.exists()) {
							deleteRecursively(breviaryDir);
							breviaryDir.mkdirs();
						} else {
							breviaryDir.mkdirs();
						}
						File sourcemapDir = new File(sourcemapPath);
						if (sourcemapDir.exists()) {
							deleteRecursively(sourcemapDir);
							sourcemapDir.mkdirs();
						} else {
							sourcemapDir.mkdirs();
						}
						for (String fileName : remoteFiles) {
							File localFile = new File(sourcemapPath + fileName);
							// isInsideDir rejects names that resolve outside the sourcemap
							// directory or to the directory itself, such as "../x.png" or an empty
							// name.
							if (!isInsideDir(sourcemapDir, localFile)) {
								PrintInfoUtil.print("同步自定义表情, 忽略文件: " + fileName);
								continue;
							}
							File target = new File(uploadUrl + fileName);
							if (!target.exists()) {
								Httptools.getFileFromServer(uploadUrl + fileName, sourcemapPath + fileName);
							}
						}
						// 缩略图
						// 本地子目录或图片文件
						if (sourcemapDir.exists() && sourcemapDir.isDirectory()) {
							File imagePath = new File(breviaryPath);
							if (!imagePath.exists()) {
								imagePath.mkdirs();
							}
							// The returned array is discarded. The filter is used only to build
							// thumbnails and refill imageFiles.
							sourcemapDir.listFiles(new FileFilter() {
								@Override
								public boolean accept(File pathname) {
									String name = pathname.getName();
									if (KSUtil.isEmpty(name))
										return false;
									name = name.toLowerCase();
									String type = SWTUtil.getImgType(pathname);
									// The thumbnail is stored under the lowercased name, so
									// "Smile.PNG" becomes breviary "smile.png".
									File pic = new File(breviaryPath + name);
									PrintInfoUtil.print("  name 1111 : " + name + " type: " + type);

									if (type.equals("jpg") || type.equals("png") || type.equals("jpeg")) {
										if (!pic.exists()) {
											resizeImage(pathname.getPath(), 32, 32, 100, breviaryPath + name);
										}
										imageFiles.add(new File(breviaryPath + name));
										return true;
									} else if (type.equals("gif")) {
										// A GIF that fails to resize is logged and left out of the
										// set, and the remaining files are still processed.
										try {
											if (!pic.exists()) {
												resizeGif(pathname.getPath(), breviaryPath + name, 32, 32);
											}
											imageFiles.add(new File(breviaryPath + name));
										} catch (Exception e) {
											PrintInfoUtil.print(e);
										}
										return true;
									}
									return false;
								}
							});
						}
					}

					// 更新界面
					Display.getDefault().asyncExec(new Runnable() {
						// The same refresh runs in the catch block, so the widget is re-enabled
						// whether the sync succeeds or fails. Disposed widgets are skipped.
						public void run() {
							if (emoticonBase != null && !emoticonBase.isDisposed()) {
								emoticonBase.emptyHook();
								emoticonBase.setEnabled(true);
							}
						}
					});

				} catch (Throwable e) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if (emoticonBase != null && !emoticonBase.isDisposed()) {
								emoticonBase.emptyHook();
								emoticonBase.setEnabled(true);
							}
						}
					});
					PrintInfoUtil.print("保存自定义图片", e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * 删除自定义图片图片
	 * 
	 * @param fileName
	 *            需删除的图片
	 */
	public void deleteImage(final Shell shell, final String fileName) {
		// An empty name returns without touching the disk or the server.
		if (KSUtil.isEmpty(fileName)) {
			return;
		}
		// The same name is used in both directories. The set entry is removed by File equality
		// with a path built from breviaryPath.
		String breviaryFile = breviaryPath + fileName;
		String sourcemapFile = sourcemapPath + fileName;
		File file1 = new File(breviaryFile);
		File file2 = new File(sourcemapFile);
		if (file1.exists()) {
			file1.delete();
			imageFiles.remove(file1);
		}
		if (file2.exists()) {
			file2.delete();
		}

		// The server delete runs after the local files are already gone. A server failure is only
		// logged, so the two sides can diverge.
		new Job("delImage") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// 同时异步删除远端服务器上存储的自定义图片
					Map<String, String> param = new HashMap<String, String>();
					param.put("fileName", fileName);
					KsMessage returnMsg = (KsMessage) Httptools.requestBs("cs_di_delete", (Map)param);
					if (returnMsg.getCode() != 8) {
						throw new ServerException(returnMsg.getCode());
					}
					// The shell is shown again on the display thread only after the server
					// confirms the delete with code 8.
					if (shell != null && !shell.isDisposed())
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								if (shell != null) {
									shell.setVisible(true);
								}
							}
						});
				} catch (Throwable e) {
					PrintInfoUtil.print("删除自定义图片", e);
				}

				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * 缩小gif图片
	 * 
	 * @param sourcePath
	 *            图片原来的存放路径
	 * @param targetPath
	 *            缩小后图片的存放路径
	 * @param width
	 *            缩小后的图片宽度
	 * @param height
	 *            缩小后的图片高度
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static void resizeGif(String sourcePath, String targetPath, int width, int height) throws FileNotFoundException, IOException {
		ImageInputStream ciis = null;
		ImageInputStream ios = null;
		try {
			File sourceFile = new File(sourcePath);
			BufferedImage bim = ImageIO.read(sourceFile);	
			int oldSWidth = bim.getWidth();
			int oldSHeight = bim.getHeight();
			// Images below 32 in both dimensions are copied unchanged; this check uses the
			// constant, not the width and height arguments.
			if (oldSWidth < 32 && oldSHeight < 32) {
				// 图片放大
				KSUtil.copyFile(sourceFile, new File(targetPath));
			} else {
				double widthRatio = (double) oldSWidth / width; // 宽度缩小倍数
				double heightRatio = (double) oldSHeight / height; // 高度缩小倍数
				// Because the else branch needs at least one dimension of 32 or more, the larger
				// ratio is at least 1 and per is at least 1, as subsampling requires. For 100x50
				// into 32x32 the ratios are 3.125 and 1.5625, so per is 3, giving 34x17.
				int per = widthRatio < heightRatio ? (int) heightRatio : (int) widthRatio; // 缩率

				ciis = new FileImageInputStream(sourceFile);
				ios = new FileImageOutputStream(new File(targetPath));
				// The GIF reader and writer are built directly from the JDK's internal classes
				// instead of being looked up through ImageIO.
				ImageReader reader = new GIFImageReader(new GIFImageReaderSpi()); // 原图片格式解码原
				reader.setInput(ciis);
				ImageReadParam irp = new ImageReadParam(); // 用于指定如何对输入的Gif图片进行解码
				irp.setSourceSubsampling(per, per, 0, 0); // 设置缩放比例
				
				ImageWriter writer = new GIFImageWriter(new GIFImageWriterSpi()); // 生成后图片的格式编码者
				writer.setOutput(ios);
				ImageWriteParam iwp = new ImageWriteParam(Locale.CHINA); // 用于指定图片如何输出
				
				IIOMetadata metadata = writer.getDefaultStreamMetadata(iwp);					
				writer.prepareWriteSequence(metadata); // 解码准备
				// getNumImages(true) scans the whole stream to count frames. readAll keeps each
				// frame's own metadata, so frame delays carry over.
				for (int j = reader.getMinIndex(); j < reader.getNumImages(true); j++) { // 对每帧进行解码
					IIOImage iioimage = reader.readAll(j, irp); // 解码每一帧
					writer.writeToSequence(iioimage, iwp); // 编码
					writer.setOutput(ios);
				}
				writer.endWriteSequence(); // 编码完毕
				reader.dispose();
				writer.dispose();
			}
		} catch (Exception e1) {
			PrintInfoUtil.print(" gif 图片", e1);
			// Failures are logged and rethrown as IOException, while finally closes both streams.
			throw new IOException(e1);
		} finally {
			if (ciis != null)
				try {
					ciis.close();
					ciis = null;
				} catch (Exception e) {
				}
			if (ios != null)
				try {
					ios.close();
					ios = null;
				} catch (Exception e) {
				}
		}
	}

	/**
	 * 图片缩放
	 * 
	 * @param sourcePath
	 *            原图片路径
	 * @param width
	 *            缩放后宽度
	 * @param height
	 *            缩放后高度
	 * @param percent
	 *            比例
	 * @param targetPath
	 *            要保存的新图片路径
	 */
	public static void resizeImage(String sourcePath, int width, int height, int percent, String targetPath) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		// Toolkit loads images asynchronously, so waitForID below blocks until the pixels are
		// available before the size is read.
		Image image = toolkit.getImage(sourcePath);
		MediaTracker tracker = new MediaTracker(new Container());
		tracker.addImage(image, 0);
		String formatName = "JPEG";
		// Only a .png suffix selects PNG; every other source uses JPEG for this first write.
		if (sourcePath.toLowerCase().endsWith(".png")) {
			formatName = "PNG";
		}
		FileOutputStream fos = null;
		try {
			tracker.waitForID(0);
			double w = (double) width;
			double h = (double) height;
			double r = w / h;
			int imageW = image.getWidth(null);
			int imageH = image.getHeight(null);
			if (imageW < 32 && imageH < 32) {
				//图片放大
				KSUtil.copyFile(new File(sourcePath), new File(targetPath));
			} else {
				double ir = (double) imageW / imageH;
				// Fits the image inside the box while keeping its ratio. For 100x50, ir is 2 and r
				// is 1, so height becomes 16 and width stays 32. For 50x100, width becomes 16.
				if (r < ir)
					height = (int) (width / ir);
				else
					width = (int) (height * ir);
				// Very thin images can round to zero, such as 1000x10 giving height 0, which is
				// raised to 1 because BufferedImage needs positive sizes.
				if (width < 1) {
					width = 1;
				}
				if (height < 1) {
					height = 1;
				}
				// TYPE_INT_RGB has no alpha channel.
				BufferedImage bMap = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				// 输出文件
				ImageIO.write(bMap, formatName, new File(targetPath));
				Graphics2D g2d = bMap.createGraphics();
				g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g2d.drawImage(image, 0, 0, width, height, null);
				// writeImage overwrites the target using the format named by the target's own
				// extension.
				writeImage(bMap, targetPath);
			}
		} catch (Throwable e1) {
			// Every error is logged and swallowed, so callers cannot tell whether a thumbnail was
			// written.
			PrintInfoUtil.print(" png jpg图片", e1);
		} finally {
			if (fos != null) {
				try {
					fos.close();
					fos = null;
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 写图像文件
	 * 
	 * @param image
	 *            图像
	 * @param outFile
	 *            输出文件路径
	 * @throws IOException
	 */
	private static void writeImage(BufferedImage image, String outFile) throws IOException {
		// The format name is the text after the last dot, so "a.jpeg" gives "jpeg". ImageIO.write
		// returns false without writing when no writer matches.
		ImageIO.write(image, outFile.substring(outFile.lastIndexOf(".") + 1), new File(outFile));
	}

	/**
	 * 获取指定页对应的对象列表
	 * 
	 * @param page
	 *            指定页码
	 * @return 自定义表情图片集合
	 */
	public List<File> getPageFiles(int page) {
		if (imageFiles == null || imageFiles.size() < 0)
			return null;
		List<File> result = new ArrayList<File>();
		List<File> temp = new ArrayList<File>();
		
		// The synchronized set is copied into a list, then sorted oldest first by lastModified.
		temp.addAll(imageFiles);
		Collections.sort(temp,new Comparator<File>() {
			@Override
			public int compare(File o1, File o2) {
				return Long.compare(o1.lastModified(), o2.lastModified());
			}
		});

		//总页数
		pageCount = (temp.size() - 1) / pageSize + 1;
		//页码限制在有效范围内
		page = page <= 0 ? 1 : page;
		// A page past the end is clamped: page 5 of 3 becomes 3, with from 8 and to 12 cut to 10,
		// returning 2 files.
		page = page > pageCount ? pageCount : page;
		
		int from = (page - 1) * pageSize;
		int to = page * pageSize;
		from = from < 0 ? 0 : from;
		to = to > temp.size() ? temp.size() : to;
		for (int i = from; i < to; i++) {
			result.add(temp.get(i));
		}
		return result;
	}

	/**
	 * Holds the value from the last getPageFiles call, or 0 before any call.
	 */
	public int getPageCount() {
		// 不用每次都计算，在get列表时已经获得了
		return pageCount;
	}

	public void nextPage() {
		// Neither this nor previousPage checks bounds, so the field can go below 1 or past
		// pageCount.
		this.page++;
	}

	public void previousPage() {
		this.page--;
	}
	
	//目录递归删除
	public void deleteRecursively(File path){//刪除某个文件夾下的所有文件夾和文件
		// Children are deleted first because File.delete removes a directory only once it is
		// empty.
		if(path.isDirectory()){
			File[] p = path.listFiles();//递歸刪除目录中的子目录下
			for(int i=0;i<p.length;i++){
				deleteRecursively(p[i]);
			}
		} 
		path.delete();
	}
	
	public String getSourcemapPath() {
		return sourcemapPath;
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		// Canonical paths resolve ".." and symbolic links before the prefix test. Excluding an
		// equal path rejects names that point at the directory itself.
		java.nio.file.Path base = dir.getCanonicalFile().toPath();
		java.nio.file.Path child = file.getCanonicalFile().toPath();
		return !child.equals(base) && child.startsWith(base);
	}
}
