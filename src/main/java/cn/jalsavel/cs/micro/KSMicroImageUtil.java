/*
 * Packs scaled copies of source images as tiles stacked vertically in PNG sprite files, one sprite
 * per tile size, under a directory built from company and account ids, and draws single tiles back
 * onto SWT graphics contexts. getImageKey is the entry point: it returns a key at once when the
 * tile is already stored, otherwise it picks or starts the sprite for that size and calls
 * joinImages to append the tile. joinImages records each tile's sprite path and rectangle in
 * fromCache. drawImage2 reads that record, loads the sprite into the shared static ImageRegistry
 * and copies the tile out.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.from.KSGcFrom;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.web.form.base.BaseCustInfoForm;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class KSMicroImageUtil implements ResourceInterface{

	
	private KSMicroCtrl controller;
	/**
	 * Filled only by joinImages and emptied by disposeAll; keys are the source file name followed
	 * by width and height, e.g. "a.png" at 40 by 30 gives "a.png4030".
	 */
	private Map<String,KSGcFrom> fromCache = new ConcurrentHashMap<String,KSGcFrom>();		// key 图片key，value 图片来源
	private String microDir;		//微信账户目录
	private String compDir;			//公司id目录
	/**
	 * Static and created lazily on the default display by joinImages or drawImage2; keyed by
	 * sprite file path, so each sprite is loaded once and shared by all its tiles.
	 */
	private static ImageRegistry imageRegistry = null;
	
	/**
	 * Maps a tile size key such as "img4030.png" to the sprite file that currently receives tiles
	 * of that size.
	 */
	private Map<String,String> pathCache = new ConcurrentHashMap<String,String>();
	public static KSMicroImageUtil getInstance(){
		return TdHolder.instance;
	}
	
	/**
	 * The holder defers building the singleton, and so the directory cleanup in the constructor,
	 * until getInstance is first called; class initialization runs it once.
	 */
	private static class TdHolder{
		private static KSMicroImageUtil instance = new KSMicroImageUtil();
	}
	
	
	private KSMicroImageUtil() {
		controller = KSMicroCtrl.getInstance();
		BaseCustInfoForm custInfoForm = controller.localMemoryService.getCustInfo();
		if(custInfoForm != null){
			// The account directory name is the customer id plus 1100; without customer info both
			// directory names fall back to fixed strings.
			microDir = String.valueOf(custInfoForm.getBaseCustomerId()+1100);
			compDir = String.valueOf(custInfoForm.getBaseCompId());
		}else{
			microDir = "ksMicro";
			compDir = "ksTong";
		}
		//顺便清理文件夹
		StringBuffer path = new StringBuffer();
		path.append(FileUtil.getImagePath()).append("/").append(compDir).append("/");
		String compPath = path.toString();
		// deleteOldLogs is passed 15 for the company directory and 7 for the account directory
		// nested inside it.
		MainCtrl.getInstance().deleteOldLogs(compPath, 15);
		path.append(microDir).append("/");
		String microPath = path.toString();
		MainCtrl.getInstance().deleteOldLogs(microPath,7);
	}
	
	/**
	 * 1、如果没有整合过,返回key
	 * 2、如果图片已整合，返回key
	 */
	public synchronized String getImageKey(String srcPath,int width ,int height) {
		File file = new File(srcPath);
		StringBuffer key = new StringBuffer();
		key.append(file.getName());
		key.append(width).append(height);
		String o_key = key.toString();
		if(null != fromCache && fromCache.size()>0){
			KSGcFrom from = fromCache.get(o_key);
			// A stored tile is reused when its sprite is already in the registry or its file still
			// exists; if the sprite file has been deleted, control falls through and the tile is
			// appended again.
			if(from != null){
				String path = from.getPath();
				Image image = imageRegistry.get(path);
				File file2 = new File(path);
				if(image==null){
					if(file2.exists()){ //如果文件存在
						if(null == image || image.isDisposed()){
							try {
								// Reloading puts the sprite back into the registry so the next
								// draw need not read the file; a load failure is logged and the
								// key is still returned.
								Image i_image = loadImage(new FileInputStream(file2));
								imageRegistry.put(path, i_image);
							} catch (Exception e) {
								PrintInfoUtil.print("当前图片已整合",e);
							}
						}
						return o_key;
					}else{ //文件删除
						image =null;
					}
				}
				if(image != null){
					return o_key;
				}
			}
		}
		key.setLength(0);
		

		// Tiles of equal size share a sprite. "img" + width + height + ".png" selects it, and a
		// new sprite file gets a millisecond timestamp name on first use or after a rollover.
		key.append("img").append(width).append(height).append(".png"); 
		String cacheKey = key.toString();
		String palPath = pathCache.get(cacheKey);
		if(palPath == null){ //如果这个来源地址不存在则重新生成
			key.setLength(0);
			key.append(FileUtil.getImagePath()).append("/").append(compDir).append("/").append(microDir).append("/")

					.append(System.currentTimeMillis()).append("img.png"); 
			palPath = key.toString();
			pathCache.put(cacheKey, palPath);
		}
		String format="PNG";
		int y = getImageHeight(palPath);
		// Past 60000 pixels of height the size entry is dropped, so the recursive call starts a
		// fresh sprite file and appends the tile there; this call itself returns an empty string.
		if(y>60000){
			pathCache.remove(cacheKey);
			this.getImageKey(srcPath, width, height);
			return "";//高超出范围进行重新调用本方法
		}
		// The new canvas height is the current sprite height plus one tile, e.g. 80 + 40 = 120
		// when two 40-pixel tiles already exist.
		palPath=this.joinImages(srcPath,format,palPath,width,height,(y+height));
		return palPath;
	}
	
	/**
	 * 获取图片高度
	 * @param palPath
	 * @return
	 */
	private int getImageHeight(String palPath){
		// Returns 0 when the file is missing, holds at most one byte, or cannot be read;
		// joinImages then treats the sprite as empty.
		int y = 0;
		try {
			File file3 = new File(palPath);
			if(file3 != null && file3.exists() && file3.length()>1){
				BufferedImage read = ImageIO.read(file3);
				y=read.getHeight();
			}
		} catch (Exception e) {
			PrintInfoUtil.print("当前图片的高度",e);
		}
		return y;
	}

	
	
	
	/**
	 * 把源图片缩放后拼接到目标图片的下方，返回图片key
	 */
	@SuppressWarnings("resource")
	public synchronized String joinImages(String srcFile,String formatName,String destPath,int width,int height,int y) {
		String path="";
		try {
			if(imageRegistry ==null){
				imageRegistry = new ImageRegistry(Display.getDefault());
			}
			BufferedImage[] imgs = new BufferedImage[1];
			BufferedImage desPic = new BufferedImage(width,y,BufferedImage.TYPE_INT_RGB);
			int dx =0;
			File file3 = FileUtil.createFile(destPath);
			
			// Existing sprite rows are copied to the top and dx moves past them; the row copy
			// reads exactly width pixels per row, so the old sprite must be that wide.
			if(file3.exists() && file3.length()>1){
				imgs[0] = ImageIO.read(file3);
				int dh =imgs[0].getHeight();
				int[] arrayOfInt = new int[width*dh];
				desPic.setRGB(0, dx, width, dh, imgs[0].getRGB(0, 0, width, dh, arrayOfInt, 0, width), 0, width);
				desPic.flush();
				ImageIO.write(desPic,formatName, file3);
				dx+=dh;
				imgs[0]=null;
			}
			
			File srcImg =  new File(srcFile);
			StringBuffer key = new StringBuffer();
			key.append(srcImg.getName());
			key.append(width).append(height);
			// The returned key is built the same way as in getImageKey, so either result works
			// with getGcFrom; it is returned even when the source is missing, and then no tile is
			// recorded.
			path = key.toString();
			if(srcImg.exists() && srcImg.length()>1){
				imgs[0] = ImageIO.read(srcImg);
				BufferedImage smallPic = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				// The source is scaled to width by height and pasted at row dx, e.g. dx 80 with
				// height 40 fills rows 80 to 119.
				smallPic.getGraphics().drawImage(imgs[0], 0, 0, width, height, null);
				desPic.setRGB(0, dx, width, height, smallPic.getRGB(0, 0, width, height, new int[width*height], 0, width), 0, width);
				desPic.flush();
				ImageIO.write(desPic,formatName, file3);
				KSGcFrom from = new KSGcFrom();
				Rectangle pleace = new Rectangle(0,dx,width, height);
				from.setPlace(pleace);
				from.setPath(destPath);
				if(imageRegistry!=null){
					// Dropping the cached sprite makes the next draw reload the file that now
					// contains the new tile.
					imageRegistry.remove(destPath);
				}
				fromCache.put(path, from);
			}
			imgs[0] = null;
		} catch (Exception e) {
			PrintInfoUtil.print("Java拼接多张图片 srcFile: " + srcFile,e);
		}
		return path;
	}

	
	private double[][][] getPixelRgb(BufferedImage image) {
		int R=0;
		int G=0;
		int B=0;
		int width = image.getWidth();
		int height = image.getHeight();
		double[][][] pixeArray = new double[width][height][3];
		int minx = image.getMinX();
		int miny = image.getMinY();
		for (int i = minx; i < width; i++) {
			for (int j = miny; j < height; j++) {
				Object data = image.getRaster().getDataElements(i, j, null);
				R = image.getColorModel().getRed(data);
				G = image.getColorModel().getGreen(data);
				B = image.getColorModel().getBlue(data);
				pixeArray[i][j][0] = R;
				pixeArray[i][j][1] = G;
				pixeArray[i][j][2] = B;
			}
		}
		return pixeArray;
	}
	
	
	
	public KSGcFrom getGcFrom(String key){
		// Null and empty keys give null, which includes the empty string getImageKey returns on a
		// sprite rollover.
		if(key == null || "".equals(key))
			return null;
		return fromCache.get(key);
	}
	
	
	
	/**
	 * 绘制图片，垂直居中
	 * @param gc
	 * @param rec
	 * @param key
	 */
	public Rectangle drawImage3(GC gc,Rectangle rec,String key){
		return this.drawImage2(gc,rec,key,true);
	}
	
	
	/**
	 * 如果图片没有加载就加载图片
	 */
	public Rectangle drawImage2(GC gc,Rectangle rec, String key,boolean expends) {
		// Default result is a 10 by 10 box at the target origin, returned when the key is unknown
		// or the sprite cannot be loaded.
		Rectangle place = new Rectangle(rec.x,rec.y,10,10);
		try {
			if(imageRegistry ==null){
				imageRegistry = new ImageRegistry(Display.getDefault());
			}
			KSGcFrom frm = getGcFrom(key);
			if(frm != null){
				String path = frm.getPath();
				Image image = imageRegistry.get(path);
				if(image == null || image.isDisposed()){
					File file2 = new File(path);
					try {
						if(file2.exists() && file2.length()>0){
							image = loadImage(new FileInputStream(file2));
							imageRegistry.put(path, image);
						}
					} catch (Exception e) {
						PrintInfoUtil.print(e);
					}
				}
				if(image != null){
					Rectangle srcPlace = frm.getPlace();
					int width = srcPlace.width;
					int height = srcPlace.height;
					int y = 0;
					if(expends)
						y = (rec.height-height)/2;
					Rectangle bounds = image.getBounds();
					// If the recorded tile runs past the bottom of the loaded sprite, its source y
					// is moved up so the copied area stays inside the image.
					if((srcPlace.y+srcPlace.height)>bounds.height)
						srcPlace.y = bounds.height-srcPlace.height;
					place = new Rectangle(rec.x, rec.y+y, width, height);
					gc.drawImage(image, srcPlace.x, srcPlace.y, width, height, rec.x, rec.y+y, width, height);
				}else{					
					place = new Rectangle(rec.x,rec.y,10,10);
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("画微信头像图片",e);
		}
		return place;
	}
	
	
	/**
	 * Builds the image on the calling thread's Display, so it has to run on an SWT UI thread; the
	 * stream is closed whether decoding succeeds or fails.
	 */
	public Image loadImage(InputStream inputStream) throws IOException{
		try{
			Display dis = Display.getCurrent();
			ImageData idata = new ImageData(inputStream);
			Image result=new Image(dis, idata);
			return result;
		}finally{
			inputStream.close();
		}
	}
	

	
	/**
	 * 销毁所有图片更新图片
	 */
	public void disposeAll(){
		try {
			// The registry stays assigned after disposal and pathCache is kept, so later tiles
			// keep appending to the same sprite files.
			if(imageRegistry !=null){
				imageRegistry.dispose();
			}
			if(fromCache !=null){
				fromCache.clear();
			}
		} catch (Exception e) {
			PrintInfoUtil.print("删除微信头像信息",e);
		}
	}
}
