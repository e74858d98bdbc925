/*
 * Hosts a rich-text editor page inside an SWT Browser and drives it through JavaScript calls. The
 * constructor builds a wrapper composite and a browser, then loads htmlEdit.html from the
 * application's plugins folder. Content given to setContent before the page finishes loading is
 * held in pendingContent and written when the load-completed event arrives. When modify listening
 * is on, the page reports edits by setting its title, and those edits reach the onTitleChanged
 * hook. The remaining methods forward enable, focus and listener calls to the browser or call
 * functions defined in the page.
 */
package cn.jalsavel.main.history;

import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.main.MainCtrl;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class HtmlEditor implements IEditor{

	/**
	 * parent is the caller's composite; wrapper sits between it and the browser and carries the
	 * border style.
	 */
	private Composite parent,wrapper;
	private Browser browser;
	/**
	 * True until the page's first load completes; while it is set, setContent only queues content,
	 * because the page's script functions are not defined yet.
	 */
	private boolean loading=true;
	/**
	 * Holds the last content given before the load completes; each call overwrites it, so only the
	 * newest survives.
	 */
	private String pendingContent;
	/**
	 * Read only when a load completes, so it must be set before the page finishes loading for the
	 * page's modify listener and the title handling to be installed.
	 */
	private boolean modifyListenerEnabled;

	public HtmlEditor(Composite parent) {
		this(parent, SWT.BORDER);
	}

	public HtmlEditor(Composite parent,int style) {
		this.parent=parent;
		initBrowser(style);
	}

	private void initBrowser(int style) {
		// A FillLayout is added only when the parent has no layout, so an existing layout is kept.
		if(parent.getLayout()==null){
			parent.setLayout(new FillLayout());
		}
		wrapper = new Composite(parent, style);
		// GridData takes effect only when the parent uses a GridLayout; under a FillLayout it is
		// ignored.
		wrapper.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		wrapper.setLayout(new FillLayout());
		
		browser = new Browser(wrapper, SWT.NONE);
		String url = "file://" + FileUtil.getAppPath() +"/plugins/htmlEdit.html";
		browser.setUrl(url);
		browser.addProgressListener(new ProgressAdapter() {
			@Override
			public void completed(ProgressEvent event) {
				// loading is cleared before the queued content is replayed; otherwise setContent
				// would queue it again instead of writing it.
				loading=false;
				if(pendingContent!=null){
					setContent(pendingContent);
				}
				if(modifyListenerEnabled){
					// Asks the page to start reporting edits; the result is only logged.
					boolean result = browser.execute("addModifyListener();");
					PrintInfoUtil.print("添加浏览器事件..."+result);
					
					browser.addTitleListener(new TitleListener() {
						@Override
						public void changed(TitleEvent event) {
							String aValue = event.title;
							// An empty title is skipped, which also covers the reset this handler
							// triggers below.
							if(aValue==null || "".equals(aValue))return;
							if (aValue.equals("V_C")) {
								onTitleChanged();
								// The title is cleared after each signal so the next edit can set
								// it again and fire another change event.
								browser.execute("document.title='';");
							}
						}
					});
				}
			}
		});
		
		browser.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				if (e.stateMask == SWT.CTRL && e.keyCode == 118) {
				}
			}
		});
		// The browser is disposed together with the parent composite.
		parent.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				disposeBrowser();
			}
		});
	}

	/**
	 * 从剪贴板中获取图片到文档中
	 */
	private void pasteFromClipboard() {
		// A bitmap is saved as a timestamp-named JPEG in the capture folder and inserted into the
		// page. A copied file list is inserted when its extension matches one of the listed image
		// types.
		Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard()
				.getContents(null);
		if (t.isDataFlavorSupported(DataFlavor.imageFlavor)) {
			if (t.getTransferDataFlavors()[0].getPrimaryType().equalsIgnoreCase("image")) {
				String filePath = FileUtil.getCapturePath()+"/"+System.currentTimeMillis()+".jpeg";
				File path = new File(filePath);
				try {
					ImageIO.write((RenderedImage) t.getTransferData(DataFlavor.imageFlavor), "jpeg",path);
					Clipboard clip = new Clipboard(browser.getDisplay());
					
					String html = "<img    src=\""+path.getAbsolutePath().replace("\\","/")+"\"   border=\"0\" onload=\"imgRefreshSize(this);\"  />";
                    
					ImageTransfer instance =ImageTransfer.getInstance();
					HTMLTransfer htmlTransfer =HTMLTransfer.getInstance();
					// The SWT clipboard is left offering both its current image and an HTML img
					// tag that points at the saved file.
					clip.setContents(new Object[]{clip.getContents(instance),html}, new Transfer[]{instance,htmlTransfer});
					clip.dispose();
					insertImage(path.getAbsolutePath().replace("\\","/"));
				} catch (IOException e) {
					PrintInfoUtil.print(e);
				} catch (UnsupportedFlavorException e) {
					PrintInfoUtil.print(e);
				}
			}
		}else if(t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
			try {
				String path = KSUtil.getString(t.getTransferData(DataFlavor.javaFileListFlavor));
				// Drops the first and last character of the file list's text form, leaving the
				// path.
				path = path.substring(1, path.length()-1);
				String ext = KSUtil.getExtention(path);
				if(ext!=null){
					ext = ext.toLowerCase();
				}
				if(KSUtil.isNotEmpty(path) && " .jpg.jpeg.gif.png.bmp".indexOf(ext)!=-1 ){
					insertImage(path.replace("\\","/"));
				}
			} catch (Exception e) {
				PrintInfoUtil.print("桌面复制图片", e);
			}
		}
	}
	
	private void insertImage(String path){
		String imagePath = StringUtils.trimToNull(path);
		if(imagePath==null){
			return;
		}
		if(!(imagePath.startsWith("http") || imagePath.startsWith("file:///"))){
			String imgUrl = MainCtrl.getInstance().getMessageCtrl().getUploadedFileKey(new File(imagePath));
			if(imgUrl!=null){
				imagePath = imgUrl;
			}else{
				imagePath = "file:///"+imagePath;
			}
		}
		browser.evaluate("insertKShtml('insertImage',\""+imagePath+"\")");
	}
	
	public void onContentSet() {}

	public void onTitleChanged() {}

	public void setModifyListenerEnabled(boolean modifyListenerEnabled) {
		this.modifyListenerEnabled = modifyListenerEnabled;
	}

	/**
	 *  设置编辑器的检测可输入字符长度
	 */
	@Override
	public boolean setContentLength2(int maxLength){
		// A maxLength of zero or less sends nothing and reports success.
		boolean result = true;
		if(maxLength>0){
			result = browser.execute("setContentLength(\""+maxLength+"\")");
		}
		return result;
	}
	
	@Override
	public boolean setContent(String content) {
		content = KSUtil.getString(content);
		content = content.replaceAll("src='//", "src='http://").replaceAll("src=\"//", "src=\"http://");
		if(loading){
			pendingContent=content;
			// Returns false while queued; the content is written once loading completes.
			return false;
		}
		content = KSUtil.string2Html(content);
		pendingContent=null;
		boolean result = browser.execute("setEditorContent(\""+content+"\")");
		// onContentSet runs only in modify-listening mode, after the page call.
		if(modifyListenerEnabled){
			onContentSet();
		}
		return result;
	}
	
	@Override
	public String getContent() {
		String content  = "";
		try {
			// Any SWTException from the script leaves the empty string as the result.
			content = (String)browser.evaluate("return getEditorContent()");
		} catch (SWTException e) {
			PrintInfoUtil.print(e);
		}
		return content;
	}
	
	@Override
	public void setEnabled(boolean enable) {
		browser.setEnabled(enable);
	}
	
	@Override
	public boolean isEnabled() {
		return browser.getEnabled();
	}
	
	private void disposeBrowser() {
		browser.dispose();
	}
	
	@Override
	public void focusEditor() {
		// Focuses the wrapper composite, which is the browser's parent, not the browser itself.
		browser.getParent().setFocus();
	}
	
	@Override
	public void addFocusListener(FocusListener fl) {
		browser.addFocusListener(fl);
	}
	
	@Override
	public void addTraverseListener(TraverseListener tl) {
		browser.addTraverseListener(tl);
	}
	@Override
	public Control getControl() {
		return browser;
	}

	public Composite getParent() {
		return parent;
	}

	public Composite getWrapper() {
		return wrapper;
	}
	
	/**
	 * 设置 HTML Editor 的默认值
	 */
	public void setDefaultContentLater(final String value){
		// Calls the page's setLastContentDefault 500 ms later on the default display's UI thread;
		// failures are only logged.
		Display.getDefault().timerExec(500,new Runnable(){
			public void run() {
				try {
					browser.execute("setLastContentDefault();");
				} catch (Exception e) {
					PrintInfoUtil.print("设置编辑器的默认值", e);
				}
			}
		});
	}
	
	/**
	 * 设置 : 访客关联的订单信息
	 */
	public void setOrderAppId2(final String orderAppId){
		// syncExec blocks the calling thread until the UI thread has passed the order id to the
		// page; failures are logged and not rethrown.
		Display.getDefault().syncExec(new Runnable(){
			public void run() {
				try {
					browser.execute("setOrderAppId('"+orderAppId+"');");
				} catch (Exception e) {
					PrintInfoUtil.print("设置编辑器的默认值", e);
				}
			}
		});
	}
	
}
