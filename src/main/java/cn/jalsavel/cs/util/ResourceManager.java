package cn.jalsavel.cs.util;

import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.resource.SWTResourceManager;

import java.io.FileInputStream;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * 按颜色值(#RRGGBB)和图片文件名(skin/icon目录下)取资源，资源由SWTResourceManager缓存
 */
public class ResourceManager implements ResourceInterface{
	
	private static ResourceManager resourceManager = new ResourceManager();
	
	public static ResourceManager getInstance(){
		return resourceManager;
	}
	
	/** 16进制颜色值，如#FFFFFF */
	public Color getColor(String value){
		return swtResources.getColor(SWTResourceManager.value16ToRgb(value));
	}
	
	/** skin/icon目录下的图片文件，加载失败返回null */
	public Image getImage(String fileName){
		ImageRegistry registry = swtResources.getImgRegistry();
		Image image = registry.get(fileName);
		if(image == null){
			try{
				image = swtResources.getImage(new FileInputStream(SWTResourceManager.getIconPath() + "icon/" + fileName));
				registry.put(fileName, image);
			}catch(Exception e){
				PrintInfoUtil.print(e);
			}
		}
		return image;
	}

}
