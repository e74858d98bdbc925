/*
 * Draws a centered empty-state notice for the shortcut bar and makes part of it clickable. Each
 * paint draws an optional image at the top, then one or two text lines chosen by the showTip,
 * activeTip and noWord flags. In the keyword case, the second line ends in an underlined link
 * whose bounds are stored in linkRect. The mouse handlers read linkRect from the last paint to
 * show a hand cursor and to fire the listener on mouse-up. setKeyword and setNoWord change only
 * fields, so their effect appears at the next paint triggered elsewhere.
 */
package cn.jalsavel.main.shortcut.common;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * 快捷条数据为空时，<br/>
 * 显示搜索不到记录提示，<br/>
 * 或没有小项时提示，如全局、个人全部为空，<br/>
 * 显示暂无权限的提示， <br/>
 */
public class CommonTypeBtn extends Composite implements PaintListener, MouseListener,ResourceUiInterface,MouseTrackListener, MouseMoveListener{
	/**
	 * Text shown in both tip lines and used as the link in the non-active case; an empty keyword
	 * suppresses the clickable line entirely.
	 */
	private String keyword = ""; //关键词
	private Listener listener; //点击后执行
	private Rectangle linkRect;
	private boolean activeTip = false; //当前激活的提示：true=没有找到和”关键词“相关的记录,点击重试,false=暂时没有[全局、个人]
	private boolean showTip = false; //显示提示：true=显示[*没有找到和”关键词“相关的记录,点击重试]，false=显示[您暂无个人个人答语权限]
	/**
	 * Consulted only when showTip is false: true picks the no-word texts, false the no-privilege
	 * texts.
	 */
	private boolean noWord = false;
	/**
	 * The control registers itself for its own paint, click, track and move events; OR-ing
	 * SWT.NONE (zero) leaves the caller's style unchanged.
	 */
	public CommonTypeBtn(Composite parent, int style,Listener listener) {
		super(parent, style | SWT.NONE);
		this.listener = listener;
		addListeners();
	}
	private void addListeners() {
		addPaintListener(this);
		addMouseListener(this);
		addMouseTrackListener(this);
		addMouseMoveListener(this);
	}
	@Override
	public void paintControl(PaintEvent event) {
		Composite comp = (Composite)event.widget;
        Rectangle area = comp.getClientArea();
        GC gc = event.gc;
        // 保存原始前景颜色
        Color oldFore = gc.getForeground();
        gc.setFont(swtResources.getFont("\u5fae\u8f6f\u96c5\u9ed1", FontResources.f10, SWT.NORMAL));
        
        //画图
        Image image = swtResources.getImage(R.shImg_wordNot);
        // Text starts 18 px below the image, or at the top when the image is missing; e.g. a 64 px
        // high image puts the first line at y=82.
        int startY = 0;
        if(image!=null){
        	Rectangle iamgeRect = image.getBounds();
        	int sx = (area.width-iamgeRect.width)/2;
        	int sy = 0;
        	gc.drawImage(image, sx, sy);
        	startY = sy + iamgeRect.height + 18;
        }
        StringBuilder sbuilded = new StringBuilder();
        // Cleared on every paint so hit testing stops as soon as a paint draws no link.
        linkRect = null;
        if(showTip){
	        if(activeTip){
	        	sbuilded.append(Messages.word_downtip);
	        }else{
	        	sbuilded.append(Messages.word_nottip).append(keyword).append(",");
	        }
	        String tip = sbuilded.toString();
	        gc.setForeground(swtResources.getColor(R.color_gray72));
	        Point fontP = gc.textExtent(tip);
	        gc.drawString(tip, (area.width - fontP.x) / 2, startY);
	        // Each following line sits 2 px below the previous line's text height.
	        startY = startY + fontP.y + 2;
	        // The clickable second line is drawn only for a non-empty keyword. Otherwise linkRect
	        // stays null.
	        if(keyword!=null && !"".equals(keyword)){
				//再检索下  #关键词
		        sbuilded.setLength(0);
		        // The prefix before the link depends on activeTip; the whole line (prefix +
		        // keyword) is measured to center it.
		        String pray = activeTip?Messages.word_pray:Messages.word_notclicktip;
		        sbuilded.append(pray).append(keyword);
		        fontP = gc.textExtent(sbuilded.toString());
		        int sx = (area.width - fontP.x) / 2;
		        //画文字
		        gc.drawString(pray, sx, startY, true);
		        // The link starts 3 px after the prefix; e.g. area 400, line width 200, prefix 120
		        // gives prefix x=100 and link x=223.
		        sx += (gc.textExtent(pray).x+3);
		        //画链接
		        if(linkRect==null) linkRect = new Rectangle(0,0,0,0);
		        gc.setForeground(swtResources.getColor(R.color_gray0));
		        // Active tip makes the retry word the link; otherwise the keyword itself is the
		        // link, with its own width recorded.
		        if(activeTip){
		        	tip = Messages.word_retry;
		        	linkRect.x =  sx;
		        	linkRect.y = startY;
		        	fontP = gc.textExtent(tip);
		        	linkRect.width = fontP.x;
		        	linkRect.height = fontP.y;
		        	gc.drawString(tip, linkRect.x, linkRect.y, true);
		        }else{
		        	linkRect.x =  sx;
		        	linkRect.y = startY;
		        	fontP = gc.textExtent(keyword);
		        	linkRect.width = fontP.x;
		        	linkRect.height = fontP.y;
		        	gc.drawString(keyword, linkRect.x, linkRect.y, true);
		        }
		        //画线
		        if(linkRect!=null){
		        	// Underline is drawn 2 px above the bottom of the link's text extent, spanning
		        	// exactly its width.
		        	int bottom = linkRect.y + (linkRect.height-2);
		        	gc.drawLine(linkRect.x, bottom, linkRect.x+linkRect.width, bottom);
		        }
	        }
        }else{
        	// Without showTip both lines are plain centered text and linkRect stays null, so
        	// nothing is clickable.
        	if(noWord){
        		sbuilded.append(Messages.word_nowordtip);
        	}else{
        		sbuilded.append(Messages.word_noprivilege);
        	}
	        String tip = sbuilded.toString();
	        gc.setForeground(swtResources.getColor(R.color_gray72));
	        Point fontP = gc.textExtent(tip);
	        gc.drawString(tip, (area.width - fontP.x) / 2, startY);
	        startY = startY + fontP.y + 2;
	        //第二行提示
	        tip = noWord?Messages.shortcut_word:Messages.word_noprivilegetip;
	        fontP = gc.textExtent(tip);
	        gc.drawString(tip, (area.width - fontP.x) / 2, startY,true);
        }
        // 恢复原始的前景颜色
        gc.setForeground(oldFore);
	}
	
	@Override
	public void mouseEnter(MouseEvent event) {
		// Same hit test as mouseMove: hand cursor only when the pointer is inside the last painted
		// link.
		if(linkRect==null || !linkRect.contains(event.x, event.y)){
			setCursor(null);
			return;
		}
        setCursor(swtResources.getCursor(KS.HAND));
	}

	@Override
	public void mouseExit(MouseEvent event) {
		setCursor(null);
	}

	@Override
	public void mouseMove(MouseEvent event) {
		if(linkRect==null || !linkRect.contains(event.x, event.y)){
			setCursor(null);
			return;
		}
        setCursor(swtResources.getCursor(KS.HAND));
	}

	
	@Override
	public void mouseHover(MouseEvent e) {
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}
	@Override
	public void mouseDown(MouseEvent e) {
	}
	@Override
	public void mouseUp(MouseEvent event) {
		// A release outside the link only resets the cursor; inside it the listener gets a fresh
		// Event.
		if(linkRect==null || !linkRect.contains(event.x, event.y)){
			setCursor(null);
			return;
		}
		if (listener != null) {
			Event ev = new Event();
			// doit carries activeTip, letting the listener tell a retry click (true) from a
			// keyword click (false).
			ev.doit = activeTip;
			listener.handleEvent(ev);
		}
	}

	@Override
	public void refreshSkin() {
		
	}

	/**
	 * No redraw here; the new keyword shows at the next paint.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public void initData() {
	}

	@Override
	public boolean saveOrUpate() {
		return false;
	}

	public void setShowTip(boolean showTip) {
		this.showTip = showTip;
		this.redraw();
	}

	/**
	 * Also sets showTip to the same value, so passing false switches to the no-word/no-privilege
	 * branch.
	 */
	public void setActiveTip(boolean activeTip) {
		this.showTip = activeTip;
		this.activeTip = activeTip;
		this.redraw();
	}
	/**
	 * noWord=true shows the no-word texts; false shows the keyword tip branch.
	 */
	public void setNoWordState(boolean noWord) {
		this.noWord = noWord;
		this.showTip = !noWord;
		this.redraw();
	}
	/**
	 * Unlike setNoWordState, leaves showTip alone and does not redraw.
	 */
	public void setNoWord(boolean noWord) {
		this.noWord = noWord;
	}

}
