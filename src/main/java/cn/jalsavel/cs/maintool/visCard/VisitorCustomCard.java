/*
 * Opens one embedded-browser window per visitor id and keeps these windows in a static map. Each
 * window passes its visitor id into the page by calling the page's loadData JavaScript function.
 * show either builds, centres and opens a new window or restores the existing one. The browser's
 * dispose listener removes the map entry, so a later show builds the window again.
 */
package cn.jalsavel.cs.maintool.visCard;

import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class VisitorCustomCard extends KSFrame2015 implements ResourceUiInterface{
	
	private OcVisitorCardForm visitorCardForm;
	private Browser browser;
	private static VisitorCustomCard currentCard=null;
	/**
	 * Shared by all windows and keyed by visitor id; entries are added in show and removed when
	 * the browser is disposed.
	 */
	private static Map<String, VisitorCustomCard> openCards=new HashMap<String, VisitorCustomCard>();
	
	public VisitorCustomCard(Display display, int style) {
		super(display, style);
		
	}
	
	public VisitorCustomCard(Shell parent,int style,OcVisitorCardForm visitorCardForm) {
		super(parent, style);
		this.visitorCardForm=visitorCardForm;
		this.initWindow(Messages.card_update);
	}

	@Override
	public void createBody(Composite body) {
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 30;
		bodyCanvas.setLayoutData( gd );
		bodyCanvas.setBackground( swtResources.getColor(R.color_blue37) );
		
		////////////////////////////////网页展示///////////////////////////
		final Composite ccComp = new Composite(body, SWT.NONE);
		GridData gd_ccComp = new GridData(GridData.FILL_BOTH);
		gd_ccComp.widthHint = 420;
		ccComp.setLayoutData(gd_ccComp);
		ccComp.setLayout( new FillLayout() );
		
		//直接应用系统自带的浏览器              
		browser = new Browser(ccComp, SWT.NONE);
		browser.setUrl("https://www.baidu.com/");
		this.initData();
		
		browser.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				openCards.remove(visitorCardForm.getVisitorId());
			}
		});
		this.setSize(420, 500);
	}

	@Override
	public void initData() {
		// The id is embedded through toJsString, so quotes or control characters in it cannot end
		// the script literal.
		browser.execute("loadData("+toJsString(visitorCardForm.getVisitorId())+")");
	}
	
	private static String toJsString(String value) {
		if (value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length() + 2);
		sb.append('\'');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('\'');
		return sb.toString();
	}
	
	/**
	 * 显示弹框
	 */
	public static void show(Shell parent,OcVisitorCardForm ocVisitorCardForm){
		VisitorCustomCard visitorCard=openCards.get(ocVisitorCardForm.getVisitorId());
		// A window still in the map but already closed is replaced by a new one.
		if (visitorCard==null||visitorCard.isClosed()) {
			visitorCard = new VisitorCustomCard(parent, SWT.NONE, ocVisitorCardForm);
			visitorCard.centerShellIfValid( visitorCard );
			visitorCard.applyMinimizedState(true);
			visitorCard.toggleMinimized();
			visitorCard.open();
			openCards.put(ocVisitorCardForm.getVisitorId(), visitorCard);
		}else{
			visitorCard.applyMinimizedState(true);
			visitorCard.toggleMinimized();
		}
	}
	
}
