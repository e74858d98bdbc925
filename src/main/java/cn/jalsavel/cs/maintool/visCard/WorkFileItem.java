/*
 * A fixed 125x39 tile in a row layout that shows a file-type icon, the file name shortened to fit,
 * and a rounded border. While the pointer is over the tile, a delete icon is drawn in its
 * top-right corner. Each paint rebuilds hitArea, and mouseUp and mouseMove both test against it. A
 * release inside that area sends the handler an Event that carries the file form. initView must be
 * called first to set the size and register all four listeners.
 */
package cn.jalsavel.cs.maintool.visCard;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.web.form.onlinecs.OcFileManagerForm;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * 文件项：显示文件图标、名称，悬浮时显示删除按钮
 *
 */
public class WorkFileItem extends Composite implements PaintListener,MouseTrackListener,MouseMoveListener,MouseListener, ResourceUiInterface{
	
	/**
	 * Gets the delete Event; if it is null, releases inside the hit area do nothing.
	 */
	private Listener handler;
	
	/**
	 * Returned as event.data so the handler can tell which file the tile stands for.
	 */
	private OcFileManagerForm fileForm;
	
	//悬浮
	private int hovered = 0;
	
	/**
	 * Bounds of the delete icon in widget coordinates, replaced on every paint; it stays null
	 * until the first paint, so any earlier release or move is ignored.
	 */
	private Rectangle hitArea;
	
	/**
	 * Used for both the icon lookup and the label; setFileName does not redraw, so a change shows
	 * on the next paint.
	 */
	private String fileName = "";

	public WorkFileItem(Composite parent, int style,OcFileManagerForm fileForm,Listener handler) {
		super(parent, style);
		this.handler = handler;
		this.fileForm = fileForm;
	}
	
	/**
	 * Without this call the tile has no size hint and reacts to no mouse or paint events.
	 */
	public void initView(){
		RowData rowData = new RowData();
		rowData.width = 125;
		rowData.height = 39;
		setLayoutData(rowData);
		
		//监听事件
		this.addMouseListener(this);
		addPaintListener(this);
		addMouseMoveListener(this);
		addMouseTrackListener(this);
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		
	}

	@Override
	public void mouseDown(MouseEvent e) {
		
	}

	@Override
	public void mouseUp(MouseEvent e) {
		Point point = new Point(e.x,e.y);
		
		// Only the release point is tested, so the press can start anywhere on the tile.
		if(hitArea!=null && hitArea.contains(point) && handler!=null){
			Event event = new Event();
			event.data = fileForm;
			event.widget = this;
			handler.handleEvent(event);
		}
	}

	@Override
	public void paintControl(PaintEvent e) {
		Composite composite = (Composite)e.widget;
		GC gc = e.gc;
		Rectangle rect = composite.getClientArea();
		
		String delImg = R.cad_workdel;
		Image delIcon = swtResources.getImage(delImg);
		Rectangle delRect = delIcon.getBounds();
		
		int x = 2;
		int y = 0;
		
		//获取图片
		String iconUrl = getIconResource();
		
		// Centers an icon taken as 27 px tall, shifted 2 px down to sit inside the border that
		// starts at y=4; for a 39 px client area, y = (39-27)/2+2 = 8.
		y = (rect.height-27)/2+2;
		Rectangle bounds = new Rectangle(x, y, 0, 0);
		// The zero-size bounds only give the position; the returned rectangle gives the icon width
		// used for the text layout below.
		Rectangle iconRect = swtResources.drawImage(gc, bounds, iconUrl);
		
		// The name is shortened to the width left after the icon plus a 10 px margin.
		int maxWidth = rect.width-iconRect.width-10;
		//文字
		String showName = frameUtil.shortenText(gc, fileName, maxWidth);
		Point point = gc.textExtent(showName);
		x += iconRect.width+3;
		y = (rect.height-point.y)/2+2;
		gc.drawString(showName, x,y,true);
		
		gc.setForeground(swtResources.getColor(R.color_grayea));
		// The border is 9 px narrower than the tile, so the delete icon at the far right overhangs
		// its corner.
		gc.drawRoundRectangle(0, 4, rect.width-9, rect.height-6,5,5);
		
		// The icon sits flush with the top-right corner; for a 125 px wide client area and a 16 px
		// icon, x = 109.
		x = rect.width-delRect.width;
		y = 0;
		if(hovered==1){
			gc.drawImage(delIcon, x, y);
		}
		// Recorded even when the icon is not drawn, so the clickable area does not depend on
		// hovered.
		hitArea = new Rectangle(x, y, delRect.width, delRect.height);
	}
	
	/**
	 * 得到图标
	 */
	private String getIconResource(){
		// Returned when no suffix below matches.
		String iconUrl = R.jobwork_unknown;
		try {
			// The whole name is tested by suffix and the match is case-sensitive, so "A.JPG" gets
			// the unknown icon.
			String ext = fileName;
			
			
			if(ext.endsWith(".jpg") || ext.endsWith(".png") || ext.endsWith(".gif") || ext.endsWith(".jpeg") || ext.endsWith(".bmp")){		//图片
				iconUrl = R.jobwork_img;
			}else if(ext.endsWith(".zip") || ext.endsWith(".rar")){		//压缩
				iconUrl = R.jobwork_zip;
			}else if(ext.endsWith(".doc") || ext.endsWith(".docx") || ext.endsWith(".wps")){		//word
				iconUrl = R.jobwork_word;
			}else if(ext.endsWith(".xls") || ext.endsWith(".xlsx") || ext.endsWith(".csv") || ext.endsWith(".et")){	//execl
				iconUrl = R.jobwork_execl;
			}else if(ext.endsWith(".pub") || ext.endsWith(".ppt")){		//ppt
				iconUrl = R.jobwork_ppt;
			}else if(ext.endsWith(".txt")){	//文本
				iconUrl = R.jobwork_text;
			}
		} catch (Exception e) {
			// For example, a null fileName throws on endsWith; the error is logged and the unknown
			// icon is returned.
			PrintInfoUtil.print("图片类型",e);
		}
		return iconUrl;
	}

	@Override
	public void refreshSkin() {
		
	}

	@Override
	public void initData() {
		
	}

	@Override
	public boolean saveOrUpate() {
		return false;
	}

	@Override
	public void mouseEnter(MouseEvent e) {
		// Entering shows the delete icon; leaving hides it, and each change repaints.
		hovered = 1;
		redraw();
	}

	@Override
	public void mouseExit(MouseEvent e) {
		hovered = 0;
		redraw();
	}

	@Override
	public void mouseHover(MouseEvent e) {
		
	}

	@Override
	public void mouseMove(MouseEvent e) {
		Point point = new Point(e.x,e.y);
		// Also sets the hover state when the enter event was missed, repainting only when the
		// state actually changes.
		if(hovered!=1){
			hovered = 1;
			redraw();
		}
		// The hand cursor marks the delete area; clearing the cursor restores the default.
		if(hitArea!=null && hitArea.contains(point)){
			setCursor(swtResources.getCursor(KS.HAND));
		}else{
			setCursor(null);
		}
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
