/*
 * Shows a popup for choosing a skin. It lists the skin subfolders under the skin path and shows
 * each folder's skin.jpg as a thumbnail in a scrollable three-column grid. A paint listener draws
 * a check mark on the current skin's thumbnail. Clicking a thumbnail stores the new skin name,
 * reloads resources, saves the choice and asks every open shell to refresh its skin. Thumbnails
 * are cached in an image registry that is disposed when the popup closes, and init must be called
 * after construction to build the contents and open the popup.
 */
package cn.jalsavel.cs.util;

import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.frame.widgets.KSShell;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.KSShortcut;
import cn.jalsavel.main.KSStatusBar;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.main.status.SystemPShell;
import cn.jalsavel.main.status.SystemTray;
import cn.jalsavel.resource.SWTResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 更换皮肤面板
 */
public class KSSkin extends KSShell implements ResourceUiInterface{

	String skinDir = SWTResourceManager.getDir();
	/** 存放皮肤节点 */
	private Composite imgPanel;
	/** 当前选地皮肤 */
	private Label slIcon;
	/** 图片对象管理类对象 */
	private ImageRegistry imgRegistry = new ImageRegistry();
	public KSSkin(Shell parent) {
		super(parent);
		addListener();
	}
	public KSSkin(Display display){
		super(display);
		addListener();
	}

	/**
	 * @param composite 挂底座
	 * @param baseArea 底座大小
	 */
	public void init(Composite composite,Rectangle baseArea){
		setText("更换皮肤");
		createContents(new boolean[]{false,false,false,false,false,false,false}, false);
		int wid=340;
		setSize(wid, 185);
		Point dis=composite.toDisplay(-1, -1);
		// The popup's right edge lands 20 px past baseArea.x, just below the base: if the
		// composite's (-1,-1) maps to display point (99,49) and baseArea has x=500 and height=30,
		// the popup opens at (99+500-340+20, 49+30) = (279,79).
		setLocation(dis.x+baseArea.x-wid+20, dis.y+baseArea.height+0);
		this.open();
	}

	private void addListener(){
		this.addShellListener(new ShellAdapter() {
			public void shellDeactivated(ShellEvent e) {
			}
			public void shellClosed(ShellEvent e) {
				// The registry is set to null after disposal, so a repeated close event cannot
				// dispose it a second time.
				if(imgRegistry !=  null) {
					imgRegistry.dispose();
					imgRegistry = null;
				}
			}
		});
	}

	@Override
	public void createContent(Composite content) {
		FillLayout fillLayout=new FillLayout();
		fillLayout.marginWidth = 10;
		content.setLayout(fillLayout);
		// 可滚动区域
		KSScrollComposite scrollPanel=new KSScrollComposite(content,SWT.NONE,SWT.V_SCROLL);
		// Thumbnails are added to the scroll composite's inner content, not to the scroll
		// composite itself, so the vertical scroll bar covers them.
		imgPanel=scrollPanel.getContent();
		GridLayout gl = new GridLayout(3,false);
		gl.verticalSpacing = 10;
		imgPanel.setLayout(gl);
		String path = SWTResourceManager.getSkinPath();
		List<String> skinList = readfile(path);
		// 如果相应目录没有搜索到文件
		if (skinList == null || skinList.size() <= 0) {
			return;
		}
		// 读取文件
		int len = skinList.size();
		// Walks the list from its last entry to its first, so the thumbnails appear in the reverse
		// of the order readfile returned.
		for (int i = len-1; i >= 0 ; i--) {
			final String skinName = skinList.get(i);
			String skinPath = skinName+"/skin.jpg";
			// path is joined to the folder name with no separator, so the skin path must already
			// end in one; folders without skin.jpg get no thumbnail.
			File f = new File(path+skinPath);
			if(!f.exists()) {
				continue;
			}
			Label icon =projectGuiUtil.createLabel(imgPanel, SWT.BORDER);
			Image skinImg = getImage(path+skinPath);
			icon.setImage(skinImg);
			// SKIN_NAME matches with or without a trailing "/", because setSlSkin always stores it
			// with one.
			if(SWTResourceManager.SKIN_NAME.equals(skinName+"/") || SWTResourceManager.SKIN_NAME.equals(skinName)) {
				// The Boolean under KS.VALUE is the only selection state: the paint listener reads
				// it, and setSlSkin changes it.
				icon.setData(KS.VALUE, true);
				slIcon = icon;
			} else {
				icon.setData(KS.VALUE, false);
			}
			icon.addMouseListener(new MouseClickListener() {
				@Override
				public void mouseClick(MouseEvent e) {
					setSlSkin(icon, skinName);
				}
			});
			icon.addPaintListener(new PaintListener() {

				@Override
				public void paintControl(PaintEvent arg0) {
					Object obj = icon.getData(KS.VALUE);
					// 选中皮肤打钩
					if(obj instanceof Boolean && (Boolean)obj) {
						
						// Centres the check mark: a 100x80 thumbnail with a 20x20 mark gives x=40
						// and y=30. Only the width and height of the bounds are used.
						Rectangle rect = icon.getBounds();
						GC gc = new GC(icon);
						Image img = swtResources.getImage(R.main_skinSl);
						int x = (rect.width - img.getBounds().width) / 2;
						int y = (rect.height - img.getBounds().height) / 2;
						gc.drawImage(swtResources.getImage(R.main_skinSl), x, y);	
						gc.dispose();
					}
				}
				
			});

		}

	}
	/***
	 * 设置选中的皮肤
	 * @param skinName
	 */
	private void setSlSkin(final Label icon,final String skinName) {
        if(icon == null) {
        	return;
        }
		try {
			// The old thumbnail's flag is cleared and it is redrawn before the new one is marked,
			// so only one check mark is shown.
			if(slIcon != null) {
				slIcon.setData(KS.VALUE, false);
				slIcon.redraw();
			}
			icon.setData(KS.VALUE, true);
			slIcon = icon;
			icon.redraw();
			// The stored name gets a trailing "/", so the check in createContent compares it with
			// the name plus "/".
			SWTResourceManager.SKIN_NAME = skinName+"/";
			// 更新资源管理器
			swtResources.init();
            // 保存配置参数
	    	myDao.saveBaseConfigValue("skin13", SWTResourceManager.SKIN_NAME);
	    	myDao.updateConfigValue("skin13", SWTResourceManager.SKIN_NAME);
			MessageCtrl messageCtrl=MainCtrl.getInstance().getMessageCtrl();
			if(messageCtrl!=null){
				messageCtrl.updateNoticeUrl();
			}
		    //遍历shell,更新皮肤
		    Shell[] shells = Display.getDefault().getShells();
		    if(shells != null) {
		       for(Shell shell : shells) {
			    	if(shell instanceof KSShell) {
			    		KSShell ksShell = (KSShell)shell;
			    		ksShell.refreshSkin();
			    	} else if(shell instanceof SystemPShell) {
			    		SystemPShell ssShell = (SystemPShell)shell;
			    		ssShell.refreshSkin();
			    	}
		       }
		    }
	        SocketCtrl socketCtrl=SocketCtrl.getInstance();
	        if(socketCtrl != null) {
	           socketCtrl.refreshSkinAsync();
	        }
		} catch (Exception e) {
			// Any exception is logged here, and the steps after the failing one are skipped.
			PrintInfoUtil.print("换皮肤",e);
		}
	}

	 /**
	   * 读取某个文件夹下的所有子文件夹名（不含icon）
	   */
	  public static List<String> readfile(String filepath) {
		  // Returns an empty list, never null, when the path is not a directory or reading fails.
		  // Subfolder names keep File.list order, and a folder named "icon" is left out.
		  List<String> fordName = new ArrayList<String>();
	         try {

	               File file = new File(filepath);
	               if (file.isDirectory()) {
	                 String[] filelist = file.list();
	                 for (int i = 0; i < filelist.length; i++) {
	                	 File readfile = new File(filepath + "/" + filelist[i]);		
	                	 if(readfile.isDirectory()) {
	                		 //读取文件夹名字
	                		 String name =  readfile.getName();
	                		 PrintInfoUtil.print("name="+name);
	                		 if(!"icon".equals(name)) {
	                			 fordName.add(name);
	                		 }       
	                	 }
	                 }
	               }

	         } catch (Exception e) {
	         }
			return fordName;
	  }
	  /**
		 * 按路径读取图片，读取失败时返回缺省图片
		 * @param path 图片路径
		 * @return 图片
		 */
		private Image getImage(String path){
			// On a cache miss the file is read and the stream is closed in finally. On failure the
			// missing image is cached under the same path, so a bad file is not read again.
			Image image=imgRegistry.get(path);
			if(image==null){
				try {
					PrintInfoUtil.printStatus(" 路径 ： " +path);
					File file = new File(path);
					FileInputStream in = new FileInputStream(file);
					try {
						image=swtResources.getImage(in);
					} finally {
						in.close();
					}
					imgRegistry.put(path,image);
				} catch (Exception e) {
					image=swtResources.getMissingImage();
					imgRegistry.put(path,image);
					PrintInfoUtil.print(e);
				}
			}
			return image;
		}
	/**
	 * The interface methods below play no part in this popup: they do nothing, or return null or
	 * false.
	 */
	@Override
	public void initData() {
		
	}
	@Override
	public boolean saveOrUpate() {
		return false;
	}
	@Override
	public KSShortcut getKsShortcut() {
		return null;
	}
	@Override
	public SystemTray getSystemTray() {
		return null;
	}
	@Override
	public KSDialogList getKsDialogList() {
		return null;
	}
	@Override
	public void setSlClass(Class cls) {
		
	}
	@Override
	public KSStatusBar getStatusBar() {
		return null;
	}
	@Override
	public void refreshSkin() {
		// Sets the background image from the newly loaded resources, then runs the base class
		// refresh.
		this.setBackgroundImage(swtResources.getImage(SKINR.mainImg_mainbg));
		super.refreshSkin();
	}
	@Override
	public void setMesagePanel(Class obj, String status) {
		
	}
}
