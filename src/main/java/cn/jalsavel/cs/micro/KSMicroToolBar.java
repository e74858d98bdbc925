/*
 * A hand-painted toolbar of icon buttons for the chat message area. Each button has a hit
 * rectangle, rebuilt on every paint, and an int state (0 normal, 1 hover, 2 pressed, 3 disabled)
 * that picks the icon to draw. onRefresh must run first: it reads privileges, picks the skin and
 * registers the paint and mouse listeners. Mouse move, down and up change states and call redraw,
 * and a release over a button runs its action on the message panel, a controller or a popup.
 * updateForVisitor and the setters set which buttons are disabled for the current visitor.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.cs.controller.EteSysCtrl;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.weibo.KSWeiboEmoticon;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.MainShell;
import cn.jalsavel.main.message.KSAltShell;
import cn.jalsavel.main.message.KSQwQRcode;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.resource.DirSkinRName;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * 工具条栏
 */
public class KSMicroToolBar extends KSPanel implements MouseListener, MouseTrackListener, MouseMoveListener {
	
	/**
	 * Target of key commands, screen capture and emoticon popups; set through setMessagePant, and
	 * sendKey does nothing while it is null.
	 */
	private KSMessagePant messagePant;

	/** @功能 */
	public static Rectangle altRect;
	/** @的按钮状态 [0,1,2,3]:[正常,高亮,按下,禁用] */
	private int altState;
	
	/** 表情 */
	private Rectangle feelingRect;
	/**
	 * Same 0–3 state scheme as altState; the other *State fields below follow it too.
	 */
	private int feelingState;
	
	/** 发送文件 */
	private Rectangle sendFileRect;
	private int sendFileState;
	
	// 发送卡片消息
	private Rectangle douyinCardRect;  
	private int douyinCardState;
		
	/** 截屏 */
	private Rectangle prtscrRect;
	private int prtscrState;
	/** 截屏右边箭头 */
	private Rectangle prtscrArrowRect;
	
	/** 语音 */
	private Rectangle soundRect;
	private int soundState;
	
	/** 翻译 */
	private Rectangle translateRect;
	private int translateState;

	/** 发送企微员工二维码/短链 */
	private Rectangle qwqrcodeRect;
	/**
	 * Only updateForVisitor, setEditable and mouse handling change it; resetButtons leaves it as
	 * it is.
	 */
	private int qwqrcodeState=0;
	/** 发短信 */
	private Rectangle notesendRect;
	private int notesendState;
	/** 是否可以发送短信 */
	private boolean canSendSms;
	/**
	 * Picks the skinNames image set over the default R images; onRefresh sets it from the shell
	 * type and leaves it unchanged for any other shell.
	 */
	private boolean dirsirSkin = false; 
	private DirSkinRName skinNames;
	//用于判断“会话分类”是否显示
	private boolean classifyEnabled;
	//用于判断“@同事是否可以提问人回话”是否显示
	private boolean canWrite;
	
	// 判断客户是否在场
	private boolean inRoom = true;
	
	/** 评价 */
	private Rectangle assessRect;
	private int assessState;
	/** 访客代写 */
	private Rectangle writeRect;
	private int writeState;

	// 会话标签
	private Rectangle classifyRect;
	private int classifyState=0;

	private Shell shell;
	
	private KSDouyinEmoticon douyinEmoticon;
	private KSMicroEmoticon microEmoticon;
	private KSWeiboEmoticon weiboEmoticon;
	
	/**
	 * Boxed so null means the join-other-dialog privilege has not been looked up yet;
	 * updateForVisitor fills it once and reuses it.
	 */
	private Boolean joinOtherDialog;
	
	/**
	 * Popup under the capture arrow; created lazily by createHideMenu and rebuilt after disposal.
	 */
	private Menu hideMenu;
	private MenuItem hideMenuItem;
	
	/**
	 * Cache for getMicroMessage3; stays null until the main shell returns a non-null view.
	 */
	private KSMicroMessage microMessage;

	
	public KSMicroToolBar(Composite parent, int style) {
		// Every hover or press change repaints the whole bar, so double buffering is added to
		// whatever style the caller passes.
		super(parent, style | SWT.DOUBLE_BUFFERED);
	}
	
	public void setInRoom(boolean inRoom){
		this.inRoom=inRoom;
	}
	@Override
	public void onRefresh() {
		skinNames = DirSkinRName.getInstance();
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		// Privileges are read only here, so a later privilege change shows only after the next
		// onRefresh.
		canSendSms = localMemoryService.hasPrivilege(Privileges.RE_SENDSMS.name());
		//判断“@同事是否可以提问人回话”是否显示
		canWrite=localMemoryService.hasIncrementService(IncrementServices.AF_OC_MSGFOREKNOW.name());
		// Always true at this point, so only inRoom and the shell type gate the tag button.
		classifyEnabled = true;
		shell = getShell();
		if(shell instanceof MainShell ){
			dirsirSkin = false;
		}else if(shell instanceof DirsirMainShell){
			dirsirSkin = true;
		}
		// Listeners are added on each call to onRefresh.
		this.registerListeners();
	}
	
	private void registerListeners() {
		this.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				// 取客户区
				Rectangle clientRect = getClientArea();
				// Buttons are laid out left to right with a 5 px margin and 5 px between them:
				// with 20 px icons the first starts at x=5, the second at 30 and the third at 55.
				final int gap = 5;
				Rectangle nextRect = new Rectangle(clientRect.x + gap, clientRect.y + gap, clientRect.width, clientRect.height);
				// Buttons that are drawn only under some conditions lose their old hit area here,
				// so a button hidden on this paint cannot be hovered or clicked; feeling,
				// send-file and assess are drawn every time, and alt is cleared in its own else
				// branch.
				douyinCardRect = prtscrRect = soundRect = translateRect = notesendRect = classifyRect = writeRect = qwqrcodeRect = null;
				
				if(inRoom){
					// @
					altRect = frameUtil.drawIcon(gc, dirsirSkin? skinNames.dirsir_alt: R.message_alt, altState, nextRect);
					nextRect.x += altRect.width + gap;
				}else{
					altRect = null;
				}
				
				feelingRect = frameUtil.drawIcon(gc, dirsirSkin? skinNames.dirsir_feeling: R.message_feeling, feelingState, nextRect);
				nextRect.x += feelingRect.width + gap;
				
				sendFileRect = frameUtil.drawIcon(gc, dirsirSkin? skinNames.dirsir_sendFile: R.message_sendFile, sendFileState, nextRect);
				nextRect.x += sendFileRect.width + gap;
				
				/* 发送抖音等卡片消息 */
				if(inRoom){
					douyinCardRect = frameUtil.drawIcon(gc, dirsirSkin? skinNames.dirsir_douyinCard: R.message_douyinCard , douyinCardState, nextRect);
					nextRect.x += douyinCardRect.width  + gap;
				}
				
				if(inRoom){
					prtscrRect = frameUtil.drawIcon(gc, dirsirSkin? skinNames.dirsir_prtscr: R.message_prtscr, prtscrState, nextRect);
					// The arrow keeps its own width but is pinned to the right end of the capture
					// icon: with a 30 px icon, a 10 px arrow and nextRect.x=100, the arrow gets
					// x=120 and covers 120–130, with the icon's y and height.
					if(prtscrArrowRect != null){
						int xDiff = prtscrRect.width - prtscrArrowRect.width;
						prtscrArrowRect.x = nextRect.x + xDiff;
						prtscrArrowRect.y = prtscrRect.y;
						prtscrArrowRect.height  = prtscrRect.height;
					}
					nextRect.x += prtscrRect.width + gap;
				}
				
				if(inRoom){
					soundRect = frameUtil.drawIcon(gc, dirsirSkin? skinNames.dirsir_sound: R.message_sound, soundState, nextRect);
					nextRect.x += soundRect.width + gap;
				}
				
				// 评价
				assessRect = frameUtil.drawIcon(gc, dirsirSkin? skinNames.dirsir_assess: R.message_assess, assessState, nextRect);
				nextRect.x += assessRect.width + gap;
				
				if(inRoom){
					translateRect = frameUtil.drawIcon(gc, dirsirSkin? skinNames.dirsir_translate: R.message_translate, translateState, nextRect);
					nextRect.x += translateRect.width + gap;
				}
				
				// SMS needs the visitor in the room, the send-SMS privilege and the default skin,
				// and it has only one image.
				if(inRoom && canSendSms && !dirsirSkin){
					notesendRect = frameUtil.drawIcon(gc, R.message_notesem, notesendState, nextRect);
					nextRect.x += notesendRect.width + gap;
				}
				// 会话标签
				if(inRoom && !(shell instanceof DirsirMainShell) && classifyEnabled ){
					classifyRect = frameUtil.drawIcon(gc, dirsirSkin? skinNames.dirsir_classify: R.message_classify, classifyState, nextRect);
					nextRect.x += classifyRect.width + gap;
				}
				if(inRoom && canWrite){
					writeRect = frameUtil.drawIcon(gc, dirsirSkin? skinNames.dirsir_write: R.message_write, writeState, nextRect);
					nextRect.x += writeRect.width + gap;
				}
				if(inRoom){
					qwqrcodeRect = frameUtil.drawIcon(gc, dirsirSkin? skinNames.dirsir_qwqrcode: R.message_qwqrcode, qwqrcodeState, nextRect);
					nextRect.x += qwqrcodeRect.width + gap;
				}
			}
		});
		
		// The class is its own mouse, track and move listener, so the handlers below act on the
		// hit rectangles of the most recent paint.
		addMouseListener(this);
		addMouseTrackListener(this);
		addMouseMoveListener(this);
	}

	public void mouseEnter(MouseEvent event) {
		//当鼠标第一次放到某区域的时候
	}

	public void mouseExit(MouseEvent event) {
		//鼠标离开区域
		resetStates(0);
		this.redraw();
		frameUtil.hideTip();
	}

	public void mouseMove(MouseEvent event) {

		Point pt = new Point(event.x, event.y);
		// Every enabled button goes back to normal first, so at most the one button under the
		// pointer ends up highlighted.
		resetStates(0);
		
		if(feelingRect != null && feelingRect.contains(pt)){
			// A disabled button is not highlighted, but its tooltip still shows.
			if(feelingState != 3){
				feelingState = 1;
				this.redraw();
			}
			frameUtil.showTip(this, Messages.base_feeling, new Rectangle(pt.x, pt.y, 0, feelingRect.height));
			
		}else if(altRect != null && altRect.contains(pt)){
			if(altState != 3){
				altState = 1;
				this.redraw();
			}
			frameUtil.showTip(this, "@功能", new Rectangle(pt.x, pt.y, 0, altRect.height));
			
		}else if(sendFileRect != null && sendFileRect.contains(pt)){
			if(sendFileState != 3){
				sendFileState = 1;
				this.redraw();
			}
			frameUtil.showTip(this, Messages.base_sendfile_desc, new Rectangle(pt.x, pt.y, 0, sendFileRect.height));
			
		}else if(douyinCardRect != null && douyinCardRect.contains(pt)){
			if(douyinCardState != 3){
				douyinCardState = 1;
				this.redraw();
			}
			frameUtil.showTip(this, "卡片消息", new Rectangle(pt.x, pt.y, 0, douyinCardRect.height));
			
		}else if(prtscrRect != null && prtscrRect.contains(pt)){
			if(prtscrState != 3){
				prtscrState = 1;
				this.redraw();
			}
			// The capture shortcut letter is a stored int config value turned into a char and
			// upper-cased; a stored 97 would show as "Ctrl+Alt+A".
			String kd=String.valueOf((char)myDao.getIntConfigValue("a_cs_kd")).toUpperCase();
			frameUtil.showTip(this, Messages.base_cutscreen_desc+"Ctrl+Alt+"+kd, new Rectangle(pt.x, pt.y, 0, prtscrRect.height));
			
		}else if(soundRect != null && soundRect.contains(pt)){
			if(soundState != 3){
				soundState = 1;
				this.redraw();
			}
			frameUtil.showTip(this, Messages.micro_sound, new Rectangle(pt.x, pt.y, 0, soundRect.height));
			
		}else if(assessRect != null && assessRect.contains(pt)){
			if(assessState != 3){
				assessState = 1;
				this.redraw();
			}
			frameUtil.showTip(this, Messages.base_assess_desc, new Rectangle(pt.x, pt.y, 0, assessRect.height));
			
		}else if(translateRect != null && translateRect.contains(pt)){
			if(translateState != 3){
				translateState = 1;
				this.redraw();
			}
			frameUtil.showTip(this, Messages.base_translate_desc, new Rectangle(pt.x, pt.y, 0, translateRect.height));
			
		}else if(notesendRect != null && notesendRect.contains(pt)){
			if(notesendState != 3){
				notesendState = 1;
				this.redraw();
			}
			frameUtil.showTip(this, Messages.note_sendnote, new Rectangle(pt.x, pt.y, 0, notesendRect.height));
			
		}else if(writeRect != null && writeRect.contains(pt)){
			if(writeState != 3){
				writeState = 1;
				this.redraw();
			}
			frameUtil.showTip(this, Messages.base_visitorwrite_desc, new Rectangle(pt.x, pt.y, 0, writeRect.height));

		}else if(qwqrcodeRect != null && qwqrcodeRect.contains(pt)){
			if(qwqrcodeState != 3){
				qwqrcodeState = 1;
				this.redraw();
			}
			frameUtil.showTip(this, "发送企微员工二维码/短链 ", new Rectangle(pt.x, pt.y, 0, qwqrcodeRect.height));
			
		}else if(classifyRect != null && classifyRect.contains(pt)){//判断是否包含会话分类按钮
			if(classifyState != 3){
				classifyState = 1;
				this.redraw();
			}
			frameUtil.showTip(this, "对话标签", new Rectangle(pt.x, pt.y, 0, classifyRect.height));
		}
		pt = null;
	}

	public void mouseHover(MouseEvent event) {

	}

	/**
	 * Press only shows state 2; the action runs in mouseUp, and only if the release lands on an
	 * enabled button.
	 */
	public void mouseDown(MouseEvent event) {

		Point pt = new Point(event.x, event.y);

		resetStates(0);
		
		if(feelingRect != null && feelingRect.contains(pt) && feelingState != 3){
			feelingState = 2;
			this.redraw();
		}else if(altRect != null && altRect.contains(pt) && altState != 3){
			altState = 2;
			this.redraw();
		}else if(sendFileRect != null && sendFileRect.contains(pt) && sendFileState != 3){
			sendFileState = 2;
			this.redraw();
		}else if(douyinCardRect != null && douyinCardRect.contains(pt) && douyinCardState != 3){
			douyinCardState = 2;
			this.redraw();
		}else if(prtscrRect != null && prtscrRect.contains(pt) && prtscrState != 3){
			prtscrState = 2;
			this.redraw();
		}else if(soundRect != null && soundRect.contains(pt) && soundState != 3){
			soundState = 2;
			this.redraw();
		}else if(assessRect != null && assessRect.contains(pt) && assessState != 3){
			assessState = 2;
			this.redraw();
		}else if(translateRect != null && translateRect.contains(pt) && translateState != 3){
			translateState = 2;
			this.redraw();
		}else if(notesendRect != null && notesendRect.contains(pt) && notesendState != 3){
			notesendState = 2;
			this.redraw();
		}else if(writeRect != null && writeRect.contains(pt) && writeState != 3){
			writeState = 2;
			this.redraw();
		}else if(qwqrcodeRect != null && qwqrcodeRect.contains(pt) && qwqrcodeState != 3){
			qwqrcodeState =2;
			this.redraw();
		}else if(classifyRect != null && classifyRect.contains(pt) && classifyState != 3){
			classifyState = 2;
			this.redraw();
		}
		
		pt = null;
	}

	public void mouseUp(MouseEvent event) {

		Point pt = new Point(event.x, event.y);
		
		// Clears the pressed look of every enabled button before the action runs.
		resetStates(0);
		
		if(altRect != null && altRect.contains(pt) && altState != 3){
			altState = 0;
			showAltShell(altRect);
		}else if(feelingRect != null && feelingRect.contains(pt) && feelingState != 3){
			feelingState = 0;
			this.redraw();
			MessageCtrl msgCtrl = MainCtrl.getInstance().getMessageCtrl();
			Long csVisitorId = msgCtrl.getRecId();
			
			// 访客信息
			BaseVisitorInfoForm visitorForm = null;
			// The visitor form comes from the micro message view if one exists, otherwise from the
			// memory service for the current rec id without creating a new entry.
			KSMicroMessage microMessage = getMicroMessage3();
			if(microMessage != null){
				visitorForm = microMessage.getVisitorForm();
			}
			if(visitorForm == null){
				visitorForm = msgCtrl.localMemoryService.getVisitorInfoOrCreate(csVisitorId, false);
			}
			
			Integer channelType = KSMicroCtrl.getInstance().getChannelType(visitorForm);
			
			// The channel type picks the emoticon panel: 4 opens the weibo panel, 5 the douyin
			// panel, and anything else, null included, the micro panel.
			if(NumberUtils.isEqualsInt(channelType, 4)){
				showWeiboEmoticon(feelingRect);
			}else if(NumberUtils.isEqualsInt(channelType, 5)){
				showDouyinEmoticon(feelingRect);
			}else{
				showMicroEmoticon(feelingRect);
			}
			
		}else if(sendFileRect != null && sendFileRect.contains(pt) && sendFileState != 3){
			sendFileState = 0;
			if(messagePant != null){
				// Toolbar actions are sent to the message panel as single-character commands: 'S'
				// here, 'D' for sound, 't' for translate and 'w' for write, with case kept as
				// passed.
				sendKey('S');
				PrintInfoUtil.print("============发送文件============");					
			}
			this.redraw();
		}else if(douyinCardRect != null && douyinCardRect.contains(pt) && douyinCardState != 3){
			douyinCardState = 0;
			this.redraw();
			
			KSMicroCardMessage.showCardMessage(this.getShell());
		}else if(prtscrRect != null && prtscrRect.contains(pt) && prtscrState != 3){
			// The arrow sits inside the capture rectangle, so it is tested first: a click on it
			// opens the hide-window menu instead of capturing.
			if(prtscrArrowRect != null && prtscrArrowRect.contains(pt)){
				//显示截图后隐藏窗口的选择项.
				showHideMenu(prtscrArrowRect);
			}else {
				messagePant.cutScreen();
			}
			prtscrState = 0;
			this.redraw();
		}else if(soundRect != null && soundRect.contains(pt) && soundState != 3){
			soundState = 0;
			if(messagePant != null){
				sendKey('D');
			}
			this.redraw();
		}else if(assessRect != null && assessRect.contains(pt) && assessState != 3){
			assessState = 0;
			// The assess button is also drawn when the visitor is not in the room; then it calls
			// the empty, overridable hideHook instead of sending an evaluation.
			if(!inRoom){
				this.hideHook();
			}else{
				// 评价
				MainCtrl.getInstance().getMessageCtrl().sendServiceValue();
			}
			this.redraw();
		}else if(translateRect != null && translateRect.contains(pt) && translateState != 3){
			translateState = 0;
			if(messagePant != null){
				sendKey('t');
			}
			this.redraw();
		}else if(notesendRect != null && notesendRect.contains(pt) && notesendState != 3){
			notesendState = 0;
			MainCtrl.getInstance().getMessageCtrl().openNoteSender();
			this.redraw();
		}else if(writeRect != null && writeRect.contains(pt) && writeState != 3){
			writeState = 0;
			sendKey('w');
			this.redraw();
		}else if(qwqrcodeRect != null && qwqrcodeRect.contains(pt) && qwqrcodeState != 3){
			qwqrcodeState = 0;
			this.redraw();

			MessageCtrl msgCtrl = MainCtrl.getInstance().getMessageCtrl();
			new KSQwQRcode(this.getShell(), msgCtrl.getRecId()).open();
		}else if(classifyRect != null && classifyRect.contains(pt) && classifyState != 3){
			//会话分类的话，直接显示分类选择框
			classifyState = 0;
			MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
			// Uses the message controller's rec id, else the micro controller's current one; with
			// neither, no tag dialog opens.
			Long csVisitorId = messageCtrl.getRecId();
			if(csVisitorId == null){
				KSMicroCtrl ctrl = KSMicroCtrl.getInstance();
				csVisitorId = ctrl.getCurrentRecId();
			}
			if(csVisitorId != null){
				// Looks in local memory first and then in the micro chat data; the visitor passed
				// on may still be null.
				BaseVisitorInfoForm visitor = messageCtrl.localMemoryService.findBaseVisitorInfo(csVisitorId);
				if(visitor == null){
					// 本地内存中没有时从微聊数据中查找
					visitor = messageCtrl.localMicroIml.findVisitorByRecId(csVisitorId);
				}
				messageCtrl.openDialogueClassify(getShell(), visitor);
			}
		}
		pt = null;
	}
	
	private void showAltShell(Rectangle rect){
		// Fixed 240×300 popup whose location is the @ button's top-left corner turned into display
		// coordinates.
		KSAltShell altShell = new KSAltShell(this.getShell());
		altShell.setSize(240, 300);
		Point locPt = this.toDisplay(new Point(rect.x, rect.y));
		altShell.setVisibleAt(true, locPt.x, locPt.y);
	}
	
	/**
	 * Empty here; the only caller is the assess click when the visitor is not in the room.
	 */
	public void hideHook(){
		
	}
	
	private void showDouyinEmoticon(Rectangle rect){
		try{
			// The popup is reused while its shell is alive and rebuilt when the shell is missing
			// or disposed; the same pattern follows for the micro and weibo panels.
			if(this.douyinEmoticon == null){
				this.douyinEmoticon = new KSDouyinEmoticon(this.getShell(), messagePant);
			}else {
				Shell emoShell = this.douyinEmoticon.asShell();
				if(emoShell == null || emoShell.isDisposed()){
					this.douyinEmoticon = new KSDouyinEmoticon(this.getShell(), messagePant);
				}
			}
			Point locPt = this.toDisplay(new Point(rect.x, rect.y));
			this.douyinEmoticon.showAt(true, locPt.x, locPt.y);
		}catch(Throwable t){
			PrintInfoUtil.print(t);
		}
	}
	
	private void showMicroEmoticon(Rectangle rect){
		try{
			if(this.microEmoticon == null){
				this.microEmoticon = new KSMicroEmoticon(this.getShell(), messagePant);
			}else {
				Shell emoShell = this.microEmoticon.asShell();
				if(emoShell == null || emoShell.isDisposed()){
					this.microEmoticon = new KSMicroEmoticon(this.getShell(), messagePant);
				}
			}
			Point locPt = this.toDisplay(new Point(rect.x, rect.y));
			this.microEmoticon.showAt(true, locPt.x, locPt.y);
		}catch(Throwable t){
			PrintInfoUtil.print(t);
		}
	}
	
	private void showWeiboEmoticon(Rectangle rect){
		try{
			if(this.weiboEmoticon == null){
				this.weiboEmoticon = new KSWeiboEmoticon(this.getShell(), messagePant);
			}else {
				Shell emoShell = this.weiboEmoticon.asShell();
				if(emoShell == null || emoShell.isDisposed()){
					this.weiboEmoticon = new KSWeiboEmoticon(this.getShell(), messagePant);
				}
			}
			Point locPt = this.toDisplay(new Point(rect.x, rect.y));
			this.weiboEmoticon.showAt(true, locPt.x, locPt.y);
		}catch(Throwable t){
			PrintInfoUtil.print(t);
		}
	}
	
	public void mouseDoubleClick(MouseEvent arg0) {

	}

	/** 向消息面板发送按键指令 */
	private void sendKey(char key){
		if(messagePant != null){
			messagePant.handleCharInput(key);
		}
	}

	/**
	 * State 3 stays set here, so hover and click handling never re-enable a disabled button; only
	 * setEditable, updateForVisitor and the setters can.
	 */
	private void resetStates(int state){
		if(feelingState != 3){
			feelingState = state;
		}
		if(altState != 3){
			altState = state;
		}
		if(sendFileState != 3){
			sendFileState = state;
		}
		if(douyinCardState != 3){
			douyinCardState = state;
		}
		if(prtscrState != 3){
			prtscrState = state;
		}
		if(soundState != 3){
			soundState = state;
		}
		if(assessState != 3){
			assessState = state;
		}
		if(translateState != 3){
			translateState = state;
		}
		if(notesendState != 3){
			notesendState = state;
		}
		if(writeState != 3)writeState = state;
		if(qwqrcodeState != 3)qwqrcodeState = state;
		if(classifyState != 3)classifyState = state;
	}

	public void setMessagePant(KSMessagePant message){
		this.messagePant = message;
	}

	@Override
	public void setEditable(boolean editable){
		// Sets every button except the conversation tag button, whose state this leaves unchanged.
		feelingState = sendFileState = douyinCardState= prtscrState = soundState = assessState = translateState =notesendState= writeState= qwqrcodeState = altState = (editable ? 0 : 3);
		redraw();
	}

	public void updateForVisitor(BaseVisitorInfoForm visitor) {

		// A null visitor disables the buttons that setEditable covers and skips the rest.
		if(visitor == null){
			setEditable(false);
			return;
		}
		if(NumberUtils.isEqualsInt(1, visitor.getIsRoom())){
			inRoom = true;
		}else{
			inRoom = false;
		}
		KSMicroCtrl ctrl = KSMicroCtrl.getInstance();
		Integer channelType = ctrl.getChannelType(visitor);

		// A null status is treated as 6, so it takes the case 6 path instead of failing in the
		// switch.
		Integer baseCurStatus = NumberUtils.defaultValue(visitor.getBaseCurStatus(), 6);  // 防止baseCurStatus空的情况
        switch (baseCurStatus) {
            case 1: case 2:
            	
            	Integer baseCurCsId = visitor.getBaseCurCsId();
            	// With no message panel, statuses 1 and 2 change nothing and trigger no redraw.
            	if(messagePant != null){
            		
            		MessageCtrl ctrl3 = messagePant.getMessageCtrl();  
            		if(joinOtherDialog == null){
            			LocalMemoryService localMemoryService = ctrl3.localMemoryService;  
            			joinOtherDialog = localMemoryService.hasPrivilege(Privileges.RE_JOINOTHERDIA.name());
            		}
            		
            		// Enabled when this agent is the visitor's current agent or holds the
            		// join-other-dialog privilege; otherwise disabled.
            		if(NumberUtils.isEqualsInt(baseCurCsId, ctrl3.myInfo().getBaseCustomerId()) || joinOtherDialog) {
            			setEditable(true);
            		}else{
            			setEditable(false);
            		}
            		
            		// Channel overrides run after setEditable: for channel 5 send-file and card
            		// become normal, while capture, sound, write, QR code and @ become disabled.
            		if(NumberUtils.isEqualsInt(3, channelType)){
						sendFileState = soundState = writeState = qwqrcodeState = douyinCardState = altState = 3;
					}else if(NumberUtils.isEqualsInt(4, channelType)){
						sendFileState = soundState = prtscrState = writeState = qwqrcodeState = douyinCardState = altState = 3;
					}else if(NumberUtils.isEqualsInt(5, channelType)){
						sendFileState = douyinCardState = 0;
						prtscrState = soundState = writeState = qwqrcodeState = altState = 3;
					}else if(NumberUtils.isEqualsInt(6, channelType) || NumberUtils.isEqualsInt(7, channelType)){
						sendFileState = soundState = 0;
						prtscrState = writeState = qwqrcodeState = douyinCardState = altState = 3;
					}
            		// Runs after setEditable and the channel overrides, so an in-room visitor
            		// always gets @ back in the normal state here.
            		if(NumberUtils.isEqualsInt(1, visitor.getIsRoom())){
            			altState = 0;
            		}
            	}
                break;
            // Status 4 sets a fixed mix: the five listed buttons are disabled and the rest are
            // normal, whatever the agent's role.
            case 4:
            	feelingState = 0;
            	sendFileState = prtscrState = soundState = assessState = douyinCardState = 3;
            	translateState = notesendState = qwqrcodeState = 0;
            	writeState = 0;
            	altState = 0;
            	redraw();
                break;
            case 5:
            	// Case 5 has no break: an SDK visitor is enabled here and then checked again by
            	// app id in case 6, and other visitors go straight to the case 6 else branch.
            	if(visitor instanceof SdkTdVisitorInfoForm){
            		setEditable(true);
            		assessState = 3;
            	}
            	// 继续执行下一分支
            case 6 :
            	
                if (visitor instanceof SdkTdVisitorInfoForm){
					// For an SDK visitor whose app id matches, every button in these two lines is
					// disabled; any other SDK visitor gets all buttons except assess.
					if (EteSysCtrl.getInstance().isAppId(((SdkTdVisitorInfoForm)visitor).getAppId())) {
						feelingState = sendFileState = douyinCardState = altState = 3;
						prtscrState = soundState = assessState = translateState = notesendState = writeState =  qwqrcodeState = 3;
					}else{
						setEditable(true);
						assessState = 3;
					}
				}else{
					// A visitor that is not an SDK visitor may only use emoticons and translate.
					feelingState = 0;
					sendFileState = prtscrState = soundState = assessState = notesendState = writeState = qwqrcodeState = douyinCardState = altState = 3;
					translateState = 0;
				}
				redraw();
                break;
            default:
                // Any other status disables the buttons setEditable covers.
                setEditable(false);
                redraw();
                break;
        }

        // Runs after every case, so a WeChat dialog always ends with assess and write disabled; no
        // redraw follows these two changes.
        if(visitor instanceof WxVisitorDialogForm){
        	// 微信不计算评价
        	assessState = 3;
        	// 微信不能提问访客
        	writeState = 3;
        }
	}
		
	/** 重置工具栏按钮状态 */
	public void resetButtons(){
		// Disables sound, assess, capture, send-file and card, and sets emoticons and translate to
		// normal; other buttons keep their state.
		setSoundAndAssessState(3);
		setPrtscrState(3);
		setSendFileState(3);
		douyinCardState  = 3;
		setFeelingState(0);
		setTranslateState(0);
		redraw();
	}
	
	public void showHideMenu(Rectangle rect){
		// Builds the menu if it is missing or disposed, then gives up if it still cannot be used.
		if(hideMenu == null || hideMenu.isDisposed()){
			createHideMenu();
		}
		if(hideMenu == null||hideMenu.isDisposed()) {
			return;
		}
		
		Point locPt = this.toDisplay(new Point(rect.x, rect.y));
		//以按钮 左下为坐标原点
		this.hideMenu.setLocation(locPt.x, locPt.y + rect.height);
		this.hideMenu.setVisible(true);
	}
	
	private void createHideMenu(){
		if(hideMenu != null && !hideMenu.isDisposed()) return;
		hideMenu = new Menu(getShell());
		// A CHECK item, so its checked state persists between captures; selecting it also starts a
		// capture right away.
		hideMenuItem = new MenuItem(hideMenu, SWT.CHECK);
		hideMenuItem.setText(Messages.capture_screen_hideshell);
		hideMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				messagePant.cutScreen();
			}
		});
	}
	
	/**
	 * Lets callers read whether the hide-window option is checked.
	 */
	public MenuItem getHideMenuItem() {
		return hideMenuItem;
	}
	
	public void setAssessEnabled(boolean enabled){
		this.assessState = enabled ? 0 : 3;
		// @ is disabled whatever the assess argument is.
		this.altState = 3;
		// asyncExec queues the repaint on the UI thread, so this setter can be called from other
		// threads.
		Display.getDefault().asyncExec(this::redraw);
	}

	public void onDispose() {
	}
	
	public KSMicroMessage getMicroMessage3(){
		// Fetched lazily from the main shell; a null result is asked for again on the next call.
		if(microMessage == null){
			microMessage = MainCtrl.getInstance().getMainShell().getMicroMessage();
		}
		return microMessage;
	}
	public void setFeelingState(int feelingState) {
		this.feelingState = feelingState;
	}
	// 设置发送文件状态
	public void setSendFileState(int sendFileState) {
		this.sendFileState = sendFileState;
	}
	// 设置截屏状态
	public void setPrtscrState(int prtscrState) {
		this.prtscrState = prtscrState;
	}

	// 同时设置语音和评价状态
	public void setSoundAndAssessState(int soundState) {
		// One value sets both sound and assess.
		this.soundState = soundState;
		this.assessState = soundState;
	}

	// 设置翻译状态
	public void setTranslateState(int translateState) {
		this.translateState = translateState;
	}

	// 截屏右边箭头
	public void setPrtscrArrowRect(Rectangle prtscrArrowRect) {
		// Positioned by the painter on each paint; while it is null, every capture-button click
		// captures and the menu never opens.
		this.prtscrArrowRect = prtscrArrowRect;
	}

	public int getPrtscrState() {
		return this.prtscrState;
	}

	public void setNotesendState(int notesendState) {
		this.notesendState = notesendState;
	}

}
