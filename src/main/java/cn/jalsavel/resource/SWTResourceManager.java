/*
 * Loads skin resources from two XML files and hands out cached SWT colors, images, fonts and
 * cursors from one shared instance. init() clears the earlier skin state. It then parses
 * skin/icon/icon.xml and the current skin's skin.xml into fatherMap, keyed "<element id>_<child
 * id>", so skin entries replace base entries with the same key. Values are hex color strings,
 * image paths relative to the working directory, or KSGcFrom regions of a sprite image; the lookup
 * and draw methods read this map and load images lazily into imgRegistry. init() must run before
 * the key-based getters, and dispose() releases the images and cursors these caches hold.
 */
package cn.jalsavel.resource;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SystemProcess;
import cn.jalsavel.frame.from.KSGcFrom;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 获取皮肤中的配置文件类：skin.xml icon.xml,进行初始化；
 */
@SuppressWarnings({ "restriction", "rawtypes" })
public class SWTResourceManager {
	
	// Created eagerly and returned by getInstance(); all callers share its maps and registries.
	private static SWTResourceManager SWTResource = new SWTResourceManager();
	
	// Working directory at class load; each relative resource path from the XML is appended
	// directly to it, with no separator added.
	private static String dir = System.getProperty("user.dir");
	public static String skinPath = dir + "/skin/";
	// Mutable: changing it and calling init() again loads skinPath + SKIN_NAME + "skin.xml", so
	// the name needs its trailing slash.
	public static String SKIN_NAME = "ksDefault/";                //默认皮肤名称
	
	// Keys that came from skin.xml; the next init() uses them to drop the previous skin's cached
	// images and colors before reparsing.
	private List<String> skinImgKey = new ArrayList<String>(); //皮肤下图片、颜色等Key值集合
	private static String fatherFile = dir + "/skin/icon/icon.xml";  //基础图片路径XML包含--按钮、标签
	// Holds String values (hex colors or image paths) and KSGcFrom sprite regions; callers tell
	// them apart with instanceof.
	private Map<String, Object> fatherMap = new HashMap<String, Object>();  //图片、颜色键值对【ColorRegistry、ImageRegistry】
	// Second copies of regions whose key starts with "douyin_" or "weibo_", searched by point
	// without touching fatherMap.
	private Map<String, KSGcFrom> douyinMap = new HashMap<String, KSGcFrom>();  //抖音表情（带表情文字）
	private Map<String, KSGcFrom> weiboMap = new HashMap<String, KSGcFrom>();   //微博表情（带表情文字）
	
    private ColorRegistry m_colorRegistry = new ColorRegistry();
    private ImageRegistry imgRegistry = new ImageRegistry();
	// Side length in pixels of the placeholder image, and of the rectangle reported when an image
	// can't be loaded.
	private final int MISSING_IMAGE_SIZE = 10;
	
	//デコレーション侧列表【装饰】
	public final int TOP_LEFT = 1;  
	public final int TOP_RIGHT = 2;
	public final int BOTTOM_LEFT = 3;
	public final int BOTTOM_RIGHT = 4;
	protected final int LAST_CORNER_KEY = 5;
	// Indexed by corner constants 1 to 4, so index 0 stays null; each slot maps a base image to a
	// map from decorator to composed image.
	private Map[] m_decoratedImageMap = new Map[LAST_CORNER_KEY];
	
	private FontRegistry m_fontRegistry = new FontRegistry();
	// Horizontal screen DPI, cached by getFontSize after the first successful lookup; 0 means it
	// has not been looked up yet.
	private int dpix;
	
    private Map<Integer, Cursor> m_idToCursorMap = new HashMap<Integer, Cursor>();
    
    public static SWTResourceManager getInstance(){
    	return SWTResource;
    }
   
    
    public void init(){
    	fatherMap.clear();  //清空Map集合，防止重新初始化时出现问题；
    	douyinMap.clear();
    	weiboMap.clear();
		// The previous skin's cached images are removed and its registry colors disposed; getColor
		// later sees isDisposed() and creates fresh ones. Entries from icon.xml are not in this
		// list and keep their cached images.
		if(skinImgKey != null){
			for(String key : skinImgKey){
				imgRegistry.remove(key);
			}
			for(String key : skinImgKey){
				if(m_colorRegistry.getKeySet().contains(key)){
					Color color = m_colorRegistry.get(key);
					color.dispose();
					color = null;
				}
			}
		}
		skinImgKey.clear();
    	
    	// The base file is parsed first and the skin file second, so a later put with the same key
    	// overwrites and the skin wins.
    	Node node = parse(fatherFile);
    	parseRNode(node);
    	node = null;
    	
    	node = parse(skinPath + SKIN_NAME + "skin.xml");
    		// true records every key from this file in skinImgKey.
    		parseRNode(node, true);
    	node = null;
    }
   
    //-----------------------------------------------字体颜色操作相关-----------------------------------------------

    public Color getColor(int p_systemColorID) {
        // Display.getCurrent() is only non-null on the UI thread, so these color getters must be
        // called there.
        Display display = Display.getCurrent();
        return display.getSystemColor(p_systemColorID);
    }

    public Color getColor(int p_r, int p_g, int p_b) {
        return getColor(new RGB(p_r, p_g, p_b));
    }

    //======获取颜色
    public Color getColor(RGB p_rgb) {
        // The key is the uppercase hex form plus "_c", e.g. RGB(5,255,16) becomes "#05FF10_c",
        // which keeps it apart from the "<id>_<subId>" skin keys.
        String key = rgbTo16Value(p_rgb) + "_c";
        Color color = m_colorRegistry.get(key);
        // A missing or disposed entry creates a color for the caller and registers the RGB under
        // the key.
        if (color == null || color.isDisposed()) {
            Display display = Display.getCurrent();
            color = new Color(display, p_rgb);
            m_colorRegistry.put(key, p_rgb);
        }
        return color;
    }

    //======从节点集合中获取颜色值
    public Color getColor(String key) {
        // The key is a fatherMap key such as "<id>_<subId>"; its value is parsed by value16ToRgb,
        // so a value that isn't "#RRGGBB" yields black.
        Color color = m_colorRegistry.get(key);
        if (color == null || color.isDisposed()) {
            String colorValue = KSUtil.getString(fatherMap.get(key));
            Display display = Display.getCurrent();
            color = new Color(display, value16ToRgb(colorValue));
            m_colorRegistry.put(key, value16ToRgb(colorValue));
        }
        return color;
    }
    
    //======获取皮肤中所含的颜色
    public Color getSkinColor(String key) {
        // Same lookup as getColor(String): the registry first, then the stored hex value.
        Color color = m_colorRegistry.get(key);
        if (color == null || color.isDisposed()) {
            String colorValue = KSUtil.getString(fatherMap.get(key));
            Display display = Display.getCurrent();
            color = new Color(display, value16ToRgb(colorValue));
            m_colorRegistry.put(key, value16ToRgb(colorValue));
        }
        return color;
    }
    
    //======从节点集合中获取颜色值
    public String getColorValue(String key) {
    	String defaultColor = "#ff0000";
    	// Returns the stored value unconverted, e.g. the "#RRGGBB" text of a color entry or the
    	// path of an image entry.
    	return KSUtil.getString(fatherMap.get(key));
    }
    
    //========16进制颜色值换为RGB值
	public static RGB value16ToRgb(String value) {
		// Only the exact form "#RRGGBB" is parsed and anything else gives black. Example:
		// "#1A2B3C" gives red 26, green 43, blue 60. Non-hex digits make Hex2Int throw
		// NumberFormatException.
		if (value == null || !value.startsWith("#") || value.length() != 7) { return new RGB(0, 0, 0); }
		int r = Hex2Int(value.substring(1, 3));
		int g = Hex2Int(value.substring(3, 5));
		int b = Hex2Int(value.substring(5, 7));
		RGB rgb = new RGB(r, g, b);
		return rgb;
	}
	
	private static int Hex2Int(String hex) {
		return Integer.valueOf(hex, 16).intValue();
	}
	
    //======获取16进制颜色
    public static String rgbTo16Value(RGB p_rgb) {
        // null is treated as black, giving "#000000".
        if (p_rgb == null) {
            p_rgb = new RGB(0, 0, 0);
        }
        return "#" + int2Hex(p_rgb.red) + int2Hex(p_rgb.green) + int2Hex(p_rgb.blue);
    }
    
    //======颜色值转换为Hex
    private static String int2Hex(int num) {
        String hexStr = Integer.toHexString(num);
        // Pads single digits so each channel has two characters: 5 becomes "05".
        if (hexStr.length() == 1) {
            hexStr = "0" + hexStr;
        }
        return hexStr.toUpperCase();
    }
	
	// Empty body, so dispose() releases no colors here; skin colors are disposed in init().
	public void disposeColors() {
	}
	
	//-----------------------------------------------图片基础操作类-----------------------------------------------

    public Image getImage(InputStream p_stream)throws IOException{
        // The stream is closed in finally even when ImageData can't decode it, so callers hand
        // over ownership of the stream.
        try{
            Display display = Display.getCurrent();
            ImageData data = new ImageData(p_stream);
            return new Image(display, data);
        }finally{
        	p_stream.close();
        }
    }

    protected ImageData getImageData(InputStream p_stream)throws IOException {
        try {
            return new ImageData(p_stream);
        }finally{
        	p_stream.close();
        }
    }
    
    // Loads a classpath resource relative to this class's package; any failure, including a
    // missing resource, is printed and null is returned.
    public ImageData getImageData(String key) {
    	ImageData imageData = null;
    	if (imageData == null) {
    		try{
    			imageData = getImageData(SWTResourceManager.class.getResourceAsStream(key));
    		}catch (Exception e) {
			  	PrintInfoUtil.print(e);
    		}
    	}
    	return imageData;
    }

    public Image getImage(String key){
        // Cached by key; the first call reads the fatherMap path, prefixed with dir, from disk. On
        // failure the error is printed, nothing is cached and null is returned, so the next call
        // retries.
        Image image = imgRegistry.get(key);
        if (image == null){
            try{
            	String file_txt = KSUtil.getString(fatherMap.get(key));
            	PrintInfoUtil.printStatus(" 路径 ： " + file_txt);
            	
            	//提供绝对路径；
            	File _file = new File(dir + file_txt);
            	
                image = getImage(new FileInputStream(_file));
                //保存
                imgRegistry.put(key, image);
            }catch (Exception e){
            	PrintInfoUtil.print(e);
            }
        }
        return image;
    }
    
    //返回节点集合中的图片路径
    public String getImagePath(String key) {
        // The raw path as stored from the XML, relative to dir.
        return KSUtil.getString(fatherMap.get(key));
    }
    
    //获取图形
    public KSGcFrom getKSGcFrom(Point point) {
    	
    	// Returns the first region that contains the point and has non-empty text; HashMap order
    	// decides which one when regions overlap. Regions without a place are skipped.
    	for(Map.Entry<String, Object> entry : fatherMap.entrySet()){
    		Object object = entry.getValue();
            if(object instanceof KSGcFrom){
            	KSGcFrom gcFrom = (KSGcFrom)object;
            	Rectangle place = gcFrom.getPlace();
            	String text = gcFrom.getText();
            	if(place == null)continue;
            	if(place.contains(point) && KSUtil.isNotEmpty(text)){
            		return gcFrom;
            	}
            }
    	}
    	return null;
    }
    
    //获取图形
    public KSGcFrom getKSGcFrom(String key) {
    	// Makes sure the sprite image sits in imgRegistry under its path before the region is
    	// returned, so later drawing hits the cache; a load failure is only printed and the region
    	// is still returned.
    	Object object = fatherMap.get(key);
        KSGcFrom gcFrom = null;
        if(object instanceof KSGcFrom){
        	gcFrom = (KSGcFrom)object;
        	String path = gcFrom.getPath();
        	
        	if(imgRegistry.get(path) == null){
        		//提供绝对路径；
            	File _file = new File(dir + path);
            	try{
                	Image image = getImage(new FileInputStream(_file));
                	//保存
                	imgRegistry.put(path, image);
            	}catch (Exception e){
			  	    PrintInfoUtil.print(e);
            	}
        	}
        }
        return gcFrom;
    }

	//使用Gc画一个图形
    public Rectangle drawImage(GC gc, Rectangle position, String key){
    	// Returns null for a missing gc or position, and for keys that are absent or not regions.
    	if(gc == null || position == null)return null;
    	
    	Rectangle rectangle = null;
        Object object = fatherMap.get(key);
        
        if(object instanceof KSGcFrom){
        	KSGcFrom gcFrom = (KSGcFrom)object;
        	
        	String filePath = gcFrom.getPath();
        	// Images are cached by file path rather than by key, so every region of one sprite
        	// sheet shares one Image.
        	Image image = imgRegistry.get(filePath);
            
        	if (image == null){
            	//提供绝对路径；
            	File _file = new File(dir + filePath);
                try{
                	image = getImage(new FileInputStream(_file));
                	imgRegistry.put(filePath, image);        //保存
            	}catch (Exception e){
			  	    PrintInfoUtil.print(e);
            	}
            }
        	
        	//对GC画图形进行处理
        	if(image != null){
        		Rectangle place = gcFrom.getPlace();
        		
            	int w = place.width;
            	int h = place.height;
            	rectangle = new Rectangle(position.x,position.y,w,h);
            	// Copies the region at place from the sprite to position at the same size.
            	// Example: place (40,0,20,20) and position (5,5) copy sprite pixels 40..59 by
            	// 0..19 into 5..24 by 5..24, and (5,5,20,20) is returned.
            	gc.drawImage(image, place.x, place.y, w, h, position.x, position.y, w, h);
            	
        	}else{
        		// Nothing is drawn; the caller still gets a 10x10 rectangle at position to lay out
        		// around.
        		rectangle = new Rectangle(position.x,position.y,MISSING_IMAGE_SIZE,MISSING_IMAGE_SIZE);
        	}
        }
        return rectangle;
    }
    
    
    //获取抖音表情图形（加载其图片）
    public KSGcFrom getKSGcDouyinFrom(String key) {
    	// Same as getKSGcFrom: returns the fatherMap entry, not the douyinMap copy.
    	return getKSGcFrom(key);
    }
    
    //获取微博表情图形（加载其图片）
    public KSGcFrom getKSGcWeiboFrom(String key) {
    	return getKSGcFrom(key);
    }
    
    //按位置获取抖音表情
    public KSGcFrom getDouyinFrom(Point point) {
    	return getEmoticonFrom(douyinMap, point);
    }
    
    //按位置获取微博表情
    public KSGcFrom getWeiBoFrom(Point point) {
    	return getEmoticonFrom(weiboMap, point);
    }
    
    // Unlike getKSGcFrom(Point), no text is required here; the first containing region in map
    // order wins.
    private KSGcFrom getEmoticonFrom(Map<String, KSGcFrom> emoticonMap, Point point) {
    	for(KSGcFrom gcFrom : emoticonMap.values()){
    		Rectangle place = gcFrom.getPlace();
    		if(place != null && place.contains(point)){
    			return gcFrom;
    		}
    	}
    	return null;
    }
    
    /**
     * 获取登录界面图形：skinPath为空时使用节点中的图片，否则从skinPath（与默认登录图布局相同的登录背景）中截取
     */
    public KSGcFrom getLoginGcFrom(String key, String skinPath) {
    	Object object = fatherMap.get(key);
    	if(!(object instanceof KSGcFrom)){
    		return null;
    	}
    	KSGcFrom gcFrom = (KSGcFrom)object;
    	// Preloads the image so drawLoginImage finds it cached; the returned region is the shared
    	// fatherMap entry.
    	getLoginImage(gcFrom, skinPath);
    	return gcFrom;
    }
    
    //登录图片按文件路径缓存
    private Image getLoginImage(KSGcFrom gcFrom, String skinPath) {
    	// With a skinPath, the image comes from that path as given, not prefixed by dir, and is
    	// cached under it. The region's place still selects the area, so that file must share the
    	// default login layout.
    	String filePath = KSUtil.isNotEmpty(skinPath) ? skinPath : gcFrom.getPath();
    	Image image = imgRegistry.get(filePath);
    	if(image == null){
    		File _file = KSUtil.isNotEmpty(skinPath) ? new File(skinPath) : new File(dir + gcFrom.getPath());
    		try{
    			image = getImage(new FileInputStream(_file));
    			imgRegistry.put(filePath, image);
    		}catch (Exception e){
    			PrintInfoUtil.print(e);
    		}
    	}
    	return image;
    }
    
    //画登录界面图形，返回所画范围
    public Rectangle drawLoginImage(GC gc, Rectangle position, String key, String skinPath){
    	if(gc == null || position == null)return null;
    	KSGcFrom gcFrom = getLoginGcFrom(key, skinPath);
    	if(gcFrom == null)return null;
    	
    	// Already loaded by getLoginGcFrom, so this is normally a cache hit.
    	Image image = getLoginImage(gcFrom, skinPath);
    	if(image == null){
    		return new Rectangle(position.x,position.y,MISSING_IMAGE_SIZE,MISSING_IMAGE_SIZE);
    	}
    	Rectangle place = gcFrom.getPlace();
    	gc.drawImage(image, place.x, place.y, place.width, place.height, position.x, position.y, place.width, place.height);
    	return new Rectangle(position.x,position.y,place.width,place.height);
    }
    
    /**
     * 画来源图片（整张图片，如自定义来源图标）：key为节点名称或图片文件路径；
     * position有宽高时缩放到该大小，没有图片时返回null
     */
    public Rectangle drawSourceImage(GC gc, Rectangle position, String key){
    	if(gc == null || position == null || KSUtil.isEmpty(key))return null;
    	Image image = imgRegistry.get(key);
    	if(image == null){
    		// A fatherMap key resolves to its stored path under dir; any other key is opened as a
    		// file path. The cache key is the key itself.
    		File _file = fatherMap.containsKey(key) ? new File(dir + getImagePath(key)) : new File(key);
    		try{
    			image = getImage(new FileInputStream(_file));
    			imgRegistry.put(key, image);
    		}catch (Exception e){
    			PrintInfoUtil.print(e);
    			// Unlike drawImage, a load failure returns null instead of a placeholder
    			// rectangle.
    			return null;
    		}
    	}
    	Rectangle bounds = image.getBounds();
    	// A zero or negative width or height keeps the image's own size. Example: a 64x64 image at
    	// position (10,10,32,0) is drawn 32 wide and 64 high, and (10,10,32,64) is returned.
    	int w = position.width > 0 ? position.width : bounds.width;
    	int h = position.height > 0 ? position.height : bounds.height;
    	gc.drawImage(image, 0, 0, bounds.width, bounds.height, position.x, position.y, w, h);
    	return new Rectangle(position.x,position.y,w,h);
    }
    
    public Image getImage(Class<?> p_class, String p_name){
        // The key joins the class name and the resource name with "|", so equal resource names
        // under different classes are cached apart.
        String idx = p_class.getName() + '|' + p_name;
        Image image = imgRegistry.get(idx);
        if (image == null){
            try{
                image = getImage(p_class.getResourceAsStream(p_name));
                imgRegistry.put(idx, image);
            }catch (Exception p_e){
            	// A failed load caches the red placeholder under the key, so later calls return it
            	// without retrying.
            	image = getMissingImage();
                imgRegistry.put(idx, image);
            }
        }
        return image;
    }
    
    public Image getMissingImage(){
        // Creates a new image on every call; only getImage(Class, String) keeps it in the
        // registry.
        Image image = new Image(Display.getCurrent(), MISSING_IMAGE_SIZE, MISSING_IMAGE_SIZE);

        GC gc = new GC(image);
        gc.setBackground(getColor(SWT.COLOR_RED));
        gc.fillRectangle(0, 0, MISSING_IMAGE_SIZE, MISSING_IMAGE_SIZE);
        gc.dispose();
        return image;
    }

    public Image decorateImage(Image p_image, Image decorator){
        return decorateImage(p_image, decorator, BOTTOM_RIGHT);
    }

    public Image decorateImage(Image p_image, Image p_decorator, int p_corner) {
        // Valid corners are 1 to 4, which also keeps the index inside m_decoratedImageMap.
        if (p_corner <= 0 || p_corner >= LAST_CORNER_KEY) {
            throw new IllegalArgumentException("Wrong decorate corner");
        }
        Map cornerDecoratedImageMap = m_decoratedImageMap[p_corner];
        if (cornerDecoratedImageMap == null) {
            cornerDecoratedImageMap = new HashMap();
            m_decoratedImageMap[p_corner] = cornerDecoratedImageMap;
        }

        // A two-level cache per corner, first by base image and then by decorator, so the same
        // base and decorator return the cached composite.
        Map decoratedMap = (Map) cornerDecoratedImageMap.get(p_image);
        if (decoratedMap == null) {
            decoratedMap = new HashMap();
            cornerDecoratedImageMap.put(p_image, decoratedMap);
        }

        Image result = (Image) decoratedMap.get(p_decorator);
        if (result == null) {
            Rectangle imageBounds = p_image.getBounds();
            Rectangle decoratorBounds = p_decorator.getBounds();
            // The composite has the base image's size, with the decorator drawn over it. Example:
            // a 32x32 base and an 8x8 decorator at BOTTOM_RIGHT put the decorator at (24,24).
            result = new Image(Display.getCurrent(), imageBounds.width, imageBounds.height);
            GC gc = new GC(result);
            gc.drawImage(p_image, 0, 0);
            if (p_corner == TOP_LEFT) {
                gc.drawImage(p_decorator, 0, 0);
            } else if (p_corner == TOP_RIGHT) {
                gc.drawImage(p_decorator, imageBounds.width - decoratorBounds.width, 0);
            } else if (p_corner == BOTTOM_LEFT) {
                gc.drawImage(p_decorator, 0, imageBounds.height - decoratorBounds.height);
            } else if (p_corner == BOTTOM_RIGHT) {
                gc.drawImage(p_decorator, imageBounds.width - decoratorBounds.width, imageBounds.height
                        - decoratorBounds.height);
            }
            gc.dispose();

            decoratedMap.put(p_decorator, result);
        }
        return result;
    }

    public void disposeImages() {
    	
    	// Releases the registry's images; composites from decorateImage live outside it and are
    	// disposed below.
    	if(imgRegistry != null){
    		imgRegistry.dispose();
    	}

        for (int decoratedImageMapIndex = 0; decoratedImageMapIndex < m_decoratedImageMap.length; decoratedImageMapIndex++) {
            Map cornerDecoratedImageMap = m_decoratedImageMap[decoratedImageMapIndex];
            if (cornerDecoratedImageMap != null) {
                for (Iterator I = cornerDecoratedImageMap.values().iterator(); I.hasNext();){
                    Map decoratedMap = (Map) I.next();
                    for (Iterator J = decoratedMap.values().iterator(); J.hasNext();) {
                        Image image = (Image) J.next();
                        image.dispose();
                    }
                    decoratedMap.clear();
                }
                cornerDecoratedImageMap.clear();
            }
        }
    }

    public Font getFont(FontResources p_fontResources, int p_style){
        return getFont(p_fontResources, p_style, false, false);
    }
    
    //指定字体名称，如"微软雅黑"
    public Font getFont(String p_fontName, FontResources p_fontResources, int p_style){
        // The key includes the face name, so the same size and style in different faces are cached
        // apart.
        String idx = p_fontName + '|' + p_fontResources.name() + '|' + p_style;
        Font font = m_fontRegistry.get(idx);
        // FontRegistry returns its default font for unknown keys, so equality with get("") means
        // the key isn't registered yet.
        if (font == null || font.equals(m_fontRegistry.get(""))) {
            int h = getFontSize(p_fontResources.getFontSize());
            FontData fontData = new FontData(p_fontName, h, p_style);
            font = new Font(Display.getCurrent(), fontData);
            m_fontRegistry.put(idx, new FontData[] { fontData });
        }
        return font;
    }
    
    public Font getBoldFont(FontResources p_fontResources){
        return getFont(p_fontResources, SWT.BOLD, false, false);
    }

    public Font getFont(FontResources p_fontResources, int p_style,boolean isStrikeout,boolean isUnderline){
        // The key and FontData use only the resource name and style, with an empty face name.
        String idx = p_fontResources.name() + '|' + p_style;
        Font font = m_fontRegistry.get(idx);
        if (font == null || font.equals(m_fontRegistry.get(""))) {
            int defaultHeight = p_fontResources.getFontSize();
            int h = getFontSize(defaultHeight);
            FontData fontData = new FontData("",h,p_style);
            font = new Font(Display.getCurrent(), fontData);
            m_fontRegistry.put(idx, new FontData[] { fontData });
        }
        return font;
    }
    
    //按屏幕DPI换算字号（以96为基准）
    private int getFontSize(int pixelHeight){
    	
    	// Scales to the 96 DPI base: at 120 DPI a size of 12 becomes 12*96/120 = 9, by integer
    	// division. If the lookup throws, including division by a zero DPI, the unscaled size is
    	// returned and the lookup is retried on the next call.
    	int h = pixelHeight;
    	
    	try {
    		if (dpix < 1) {
    			dpix = SystemProcess.getDeviceCaps()[0];
            }
    		h = pixelHeight * 96 / dpix;
		} catch (Exception e) {}
        return h;
    }

    // Empty body, so dispose() releases no fonts.
    public void disposeFonts() {
    	
    }

    public Cursor getCursor(int p_id) {
        // Cursors are created on the default display and kept per SWT cursor id until
        // disposeCursors.
        Integer key = p_id;
        Cursor result = (Cursor) m_idToCursorMap.get(key);
        if (result == null) {
            result = new Cursor(Display.getDefault(), p_id);
            m_idToCursorMap.put(key, result);
        }
        return result;
    }

    public void disposeCursors() {
        for (Iterator I = m_idToCursorMap.values().iterator(); I.hasNext();) {
            Cursor cursor = (Cursor) I.next();
            cursor.dispose();
        }
        // Clearing after disposing makes getCursor create fresh cursors later.
        m_idToCursorMap.clear();
    }
	
	/***********************************************************************************************/
	/**
	 * 使用DOM解析xml
	 * @param dom -- 解析文件路径;
	 * @return
	 * */
	public Node parse(String dom){
		//获取根节点，再将根节点下内容封装在集合中
		Node rootNode = null;
		try{
			PrintInfoUtil.print(" xmlFile: " + dom);
			//创建一个DocumentBuilderFactory
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//不解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			//创建一个DocumentBuilder
			DocumentBuilder builder = factory.newDocumentBuilder();
			//通过DocumentBuilder的parse(File); 解析XML
			Document doc = builder.parse(new File(dom));
			// getElementsByTagName(rootName).item(0) is the document element itself, since it is
			// the first element in document order with that name.
			String rootName = doc.getDocumentElement().getTagName();
			//获取根元素root节点
			rootNode = doc.getElementsByTagName(rootName).item(0);
		} catch (Exception e) {
		  // Any parse or I/O failure is printed and null is returned.
		  PrintInfoUtil.print("解析某个xml文件", e);
		}
		return rootNode;
	}
	
	//获取节点内容
	private void parseRNode(Node rootNode){
		parseRNode(rootNode,false);
	}
	
	//获取节点内容
	private void parseRNode(Node rootNode, boolean isSkin){
		// Expected layout: a root with a path attribute, and child elements with an id; inside
		// each are color elements (id, value) and icon elements. Keys are "<element id>_<child
		// id>".
		NodeList list = rootNode.getChildNodes();
		NamedNodeMap rootAttr = rootNode.getAttributes();
		Node attrNode = null;
		String imgPath = null;
		
		if(rootAttr != null){
			// The root's path prefix is joined to icon names by plain concatenation, so it must
			// end with a separator.
			attrNode = rootAttr.getNamedItem(KSRTag.path.name());
			imgPath = attrNode.getNodeValue();
		}
		
		for (int x = 0; x < list.getLength();x++){
			Node subNode = list.item(x);
			rootAttr = subNode.getAttributes();
			if (subNode instanceof Element){
				// Every element child must carry an id; text nodes between elements are skipped by
				// the Element check.
				attrNode = rootAttr.getNamedItem(KSRTag.id.name());
				String id = attrNode.getNodeValue();
	        	
				//解析某节点，获取其子节点内容-----
				NodeList pList = subNode.getChildNodes();
				
				for(int y = 0;y < pList.getLength(); y ++){
					Node pNode = pList.item(y);
					NamedNodeMap pAttrs = pNode.getAttributes();
					String nodeName = pNode.getNodeName();
					
					// The color value is stored as text and converted only when getColor reads it.
					if (KSRTag.color.name().equals(nodeName)) {  //获取颜色
						if(pAttrs != null){
							attrNode = pAttrs.getNamedItem(KSRTag.id.name());
							String subId = attrNode.getNodeValue();
							String mainId = id + "_" + subId;
							
							attrNode = pAttrs.getNamedItem(KSRTag.value.name());
							String value = attrNode.getNodeValue();
							
							fatherMap.put(mainId, value);
							
							if(isSkin){
								skinImgKey.add(mainId);
							}
						}
					}else if (KSRTag.icon.name().equals(nodeName)) {  //获取图形
						if(pAttrs != null){
							attrNode = pAttrs.getNamedItem(KSRTag.id.name());
							String subId = attrNode.getNodeValue();
							String mainId = id + "_" + subId;
							
							attrNode = pAttrs.getNamedItem(KSRTag.name.name());
							// An icon with its own name is a whole image file, and only its path
							// is stored.
							if(attrNode != null && !"".equals(attrNode)){
								String icon = attrNode.getNodeValue();
								
								String text = imgPath + icon;
								
								PrintInfoUtil.printStatus("  图片路径 ： " + text);
								if(isSkin){
									skinImgKey.add(mainId);
								}
								fatherMap.put(mainId, text);
								
							}else{
								// Without a name, the icon is a region of the parent element's
								// image, given by x, y, width and height attributes, all of which
								// must be present.
								mainId = id + "_" + subId;
								
								attrNode = pAttrs.getNamedItem(KSRTag.x.name());
								String xValue = attrNode.getNodeValue();
								attrNode = pAttrs.getNamedItem(KSRTag.y.name());
								String yValue = attrNode.getNodeValue();
								attrNode = pAttrs.getNamedItem(KSRTag.width.name());
								String width = attrNode.getNodeValue();
								attrNode = pAttrs.getNamedItem(KSRTag.height.name());
								String height = attrNode.getNodeValue();
								
								int _x = KSUtil.getInt(xValue);
								int _y = KSUtil.getInt(yValue);
								int _width =  KSUtil.getInt(width);
								int _height =  KSUtil.getInt(height);
								
								attrNode = subNode.getAttributes().getNamedItem(KSRTag.name.name());
								String iconName = attrNode.getNodeValue();
								
								//图形范围
								Rectangle place = new Rectangle(_x,_y,_width,_height);
								
								KSGcFrom gcFrom = new KSGcFrom();
								gcFrom.setPath(imgPath + iconName);
								gcFrom.setPlace(place);
								
								//表情的XML文件存储
								if(iconName.equals("micro_smilies.png")){
									// Regions cut from "micro_smilies.png" must carry a text
									// attribute; other sprites get no text here, so
									// getKSGcFrom(Point) does not return them.
									String text = pAttrs.getNamedItem(KSRTag.text.name()).getNodeValue();
									gcFrom.setText(text);
								}
								
								if(isSkin){
									skinImgKey.add(mainId);
								}
								fatherMap.put(mainId,gcFrom);
								
								//抖音、微博表情另存一份带表情文字的图形，不影响默认表情的查找
								Map<String, KSGcFrom> emoticonMap = mainId.startsWith("douyin_") ? douyinMap : mainId.startsWith("weibo_") ? weiboMap : null;
								if(emoticonMap != null){
									KSGcFrom emoticon = new KSGcFrom();
									emoticon.setPath(gcFrom.getPath());
									emoticon.setPlace(place);
									attrNode = pAttrs.getNamedItem(KSRTag.text.name());
									if(attrNode != null){
										emoticon.setText(attrNode.getNodeValue());
									}
									emoticonMap.put(mainId, emoticon);
								}
							}
						}
					}
				}
			}
		}
	}
	
	public void dispose(){
		// disposeColors and disposeFonts have empty bodies, so this releases images, composites
		// and cursors.
		disposeColors();
		disposeImages();
		disposeFonts();
		disposeCursors();
	}
	
    public void removeImage(String key){
        // Drops the cache entry, so the next getImage(String) for the key reads the file again.
        imgRegistry.remove(key);
    }


	public static String getSkinPath() {
		return skinPath;
	}


	//基础图片目录（icon/所在目录）
	public static String getIconPath() {
		// The base skin folder under dir, independent of later changes to skinPath.
		return dir + "/skin/";
	}


	public static String getDir() {
		return dir;
	}


	// Exposes the shared cache that every image getter in this class reads and fills.
	public ImageRegistry getImgRegistry() {
		return imgRegistry;
	}

}
