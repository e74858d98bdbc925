/*
 * Serves as the abstract main window of the client. It installs display-wide filters: mouse clicks
 * close popups and refresh floating frames, wheel events are passed to the visitor list or the
 * nearest ScrolledComposite, and Ctrl+Alt hotkeys switch the message panel or step through the
 * visitor list. It brings itself to the front via Win32 topmost toggling and runs a background
 * timer that periodically trims the process working set. It also builds the system popup menu with
 * log export, history deletion, stats and help. Subclasses supply the concrete panels through the
 * abstract getters and the hooks that do nothing here. setHotKey must run before the key filter
 * can match, and mainCtrl must be set before menus or exit handling are used.
 */
package cn.jalsavel.frame;

import cn.jalsavel.cs.maintool.history.KSHistoryDataDelete;
import cn.jalsavel.cs.maintool.job.JobMessage;
import cn.jalsavel.cs.micro.KSDouyinEmoticon;
import cn.jalsavel.cs.micro.KSMicroEmoticon;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.ui.HolidayNotice;
import cn.jalsavel.cs.ui.KSCommonShell;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.ui.KSImgProgressShell;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSSkin;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.view.AboutKSShell;
import cn.jalsavel.cs.view.Minisite;
import cn.jalsavel.cs.view.Newbie;
import cn.jalsavel.cs.weibo.KSWeiboEmoticon;
import cn.jalsavel.dirsir.DirSirMessage;
import cn.jalsavel.dirsir.DirsirTrackShell;
import cn.jalsavel.dirsir.DirsirleftTol;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.enums.UserSafeType;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.KSMessage;
import cn.jalsavel.main.KSNewFeatureShell;
import cn.jalsavel.main.KSProtocolDialog;
import cn.jalsavel.main.KSReduceSchedule;
import cn.jalsavel.main.KSShortcut;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.login.LoginAccountSafety;
import cn.jalsavel.main.manual.ManualCustomer;
import cn.jalsavel.main.manual.ManualQueryShell;
import cn.jalsavel.main.message.KSAltShell;
import cn.jalsavel.main.message.KSEmoticon;
import cn.jalsavel.main.message.KSMessageEditor;
import cn.jalsavel.main.shortcut.KSWordQueryShell;
import cn.jalsavel.main.status.SystemTray;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;
import cn.jalsavel.web.form.share.McCustomerSafeInfoForm;

import edu.stanford.suif.keepresident.KernelInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.extension.Extension;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.ole.win32.OleControlSite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public abstract class KSVerShell extends Shell implements ResourceUiInterface{
	/**
	 * Controller, message panels and dialog list shared with subclasses. The key filter and
	 * mouse-wheel filter read them, so subclasses must assign them before those events arrive.
	 */
	protected MainCtrl mainCtrl;
	protected KSMessage ksMessage;
	protected DirSirMessage driMessage;
	protected KSMicroMessage microMessage;
	protected KSDialogList ksDialogList;
	protected boolean isLeftTolOpen = true;

	public KSVerShell(Display display, int style) {
		super(display,style);
	}

	public KSVerShell(Shell shell) {
		this(shell, 0);
	}

	/**
	 * NO_TRIM is always OR-ed in for child shells, so no native title bar or border is drawn
	 * whatever style the caller passes.
	 */
	public KSVerShell(Shell shell, int style) {
		super(shell, style | SWT.NO_TRIM);
	}
	@Override
	public Control[] getChildren() {
		List<Control> list = new ArrayList<Control>();
		for(Control c:super.getChildren()){
			if(c!=null && c.getVisible()){
				list.add(c);
			}
		}
		return list.toArray(new Control[list.size()]);
	}
	public Control[] getTrueChildren() {
		return super.getChildren();
	}
	/**
	 * Key codes read from config by setHotKey; they stay 0 until it runs, and the KeyDown filter
	 * compares against them.
	 */
	private int csHotKey,upHotKey,downHotKey;

	/**
	 * Re-reading config here lets hotkey changes take effect without reinstalling the KeyDown
	 * filter, because the filter reads these fields on every key press.
	 */
	public void setHotKey() {
		// 初始化快捷键信息
		csHotKey = myDao.getIntConfigValue("a_cs_kd");// 访客切换快捷键
		upHotKey = myDao.getIntConfigValue("a_s_p_k");// 向上选择快捷键
		downHotKey = myDao.getIntConfigValue("a_s_n_k");// 向下选择快捷键
		PrintInfoUtil.print("设置快捷键  hotKey: " + csHotKey + "  up: " + upHotKey + "  down: " + downHotKey);
	}
	/**
	 * Must be called once after construction, because each call adds another set of display-wide
	 * filters and a second call would double every handler.
	 */
	protected void addVerListener() {
		this.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				// The close is always vetoed first; the window is only hidden, or the app exits
				// through mainCtrl, which keeps the shell alive for the tray.
				e.doit = false;
				boolean b = KSUtil.isTrue(myDao.getBaseConfigValue("EXIT"));
				PrintInfoUtil.print("-------shellClosed---------------b：" + b);
				if (b) {
					KSConfirmDialog ksConfirmDialog = new KSConfirmDialog(getShell(), 
							Messages.statustype_prompt, 
							Messages.base_exitapp_desc, 
							Messages.statustype_prompt_content);
					ksConfirmDialog.open();
					if (ksConfirmDialog.isConfirmed()) {
						mainCtrl.exitApp("关闭主界面退出系统");
					}
				} else {
					setVisible(false);
				}
			}
		});
		final Display display = getDisplay();
		// A display filter sees mouse-downs in every shell, not just this one, so clicks in popups
		// and floating frames also reach this code.
		display.addFilter(SWT.MouseDown, new Listener() {
            public void handleEvent(Event event) {
            	try {
		            Widget widget = event.widget;
		            if (widget instanceof Control) {
		            	
						// Deferred with asyncExec so the click's own handlers run first; the
						// widget is then re-checked for disposal because the click may have closed
						// it.
						display.asyncExec(new Runnable() {
		                    public void run() {
		                    	final Control control = (Control) widget;
		                    	if(control == null || control.isDisposed()){
		                    		return;
		                    	}
		                    	final Shell wShell = control.getShell();
		                    	Set<KSCommonShell> set = KSCommonShell.instances;
		                    	if(wShell.equals(KSVerShell.this)){
		                			// 关闭鼠标经过弹窗
		                    		closePopover();
		                    	}
		                    	// 可见性
		                    	boolean isVerVisible = wShell.equals(KSVerShell.this) && KSVerShell.this.equals(display.getActiveShell());
		                    	if(set != null && set.size() > 0 && isVerVisible){
	                        		// Closed frames are collected and removed after the loop,
	                        		// because removing from the set while iterating it would throw
	                        		// ConcurrentModificationException.
	                        		Set<KSCommonShell> removeSet = new HashSet<KSCommonShell>();
	                        		for(KSCommonShell frame : set){
	                        			Shell shell = frame.getShell();
	                        			boolean visible = false;
	                        			Point ppp = null;
	                        			if(shell != null && !shell.isDisposed()){
	                        				visible = shell.getVisible();
	                        				ppp = shell.getSize();
	                        			}
	                        			if(frame.isClosed()){
	                        				removeSet.add(frame);
	                        				continue;
	                        			}
	                        			// Only frames that are shown with a positive size get
	                        			// their title bar redrawn; a disposed shell keeps visible
	                        			// false and is skipped.
	                        			if(visible && ppp != null && ppp.x > 0 && ppp.y > 0){
	                        				frame.updateTitleBar();
	                        			}
	                        		}
	                        		if(removeSet.size() > 0) set.removeAll(removeSet);
	                        	}
                    	
		                    	minimizeFrames(display, wShell, isVerVisible);
                    }
                });
            }
       } catch (Throwable t) {
    	   PrintInfoUtil.print(" mainShell mouseDown ", t);
       }
     }
   });
   display.addFilter(SWT.MouseWheel, new Listener() {
       @Override
		public void handleEvent(Event event) {
       	try {
			// The focus control is used rather than event.widget, so the wheel is routed by where
			// the keyboard focus sits.
			Control control = event.display.getFocusControl();
			if (control instanceof OleControlSite){
				Composite p = control.getParent();
				while (p != null){
					if (p instanceof KSMessageEditor){
						// With an empty editor the wheel scrolls the visitor list instead of the
						// editor; once text is typed the editor keeps the wheel.
						if(KSUtil.isEmpty(((KSMessageEditor) p).getMsgContent2())){
							getKsDialogList().handleListEvent(event);
						}
						break;
				    } else {
				    	p = p.getParent();
				    }
				}
			}else if(control!=null && control.getClass().getName().startsWith(KSMicroMessage.class.getName())){
				if(control instanceof StyledText){
					if(KSUtil.isEmpty(((StyledText) control).getText().trim())){
						getKsDialogList().handleListEvent(event);
					}
				}
			}
			// The outer scroll is only considered when the wheel position falls outside the focus
			// control's bounds.
			if(control != null && !control.getBounds().contains(event.x, event.y)){
				boolean needBroadcast = false;
				// In SWT a positive count means the wheel rolled up, so isNext is true for upward
				// scrolling.
				boolean isNext = event.count > 0;
				if (control instanceof Text) {
			        Text text = (Text)control;
			        if ((text.getStyle() & SWT.MULTI) != 0) {
			            ScrollBar verticalBar = ((Text)control).getVerticalBar();
			            int i = 0;
			            // The multi-line text still owns the wheel while its bar is strictly
			            // between top and bottom. For example, with maximum 100 and thumb 20,
			            // selection 50 keeps it, while 0 or 80 passes the scroll outward.
			            if(verticalBar!=null && (i=verticalBar.getSelection()) > 0 && i < (verticalBar.getMaximum()-verticalBar.getThumb())){
			            	// begin or end
			            }else{
			            	needBroadcast = true;
			            }
			        }
			    }else if (control instanceof OleControlSite){
					Composite p = control.getParent();
					while (p != null){
						if (p instanceof Browser){
							Browser browser = (Browser)p;
							try{
								{
							    	String js =
							    	"var bd=document.documentElement||document.body;if("+(isNext?true:false)+"){return bd.scrollTop==0}" +
							    	"else{return bd.scrollTop>=bd.scrollHeight-bd.clientHeight}";
									Object ret = browser.evaluate(js);
									if(KSUtil.getBoolean(ret.toString())){
										needBroadcast = true;
									}
							    }
							}catch(Exception e){
								PrintInfoUtil.print(e);
							}
							break;
					    } else {
					    	p = p.getParent();
					    }
					}
				}
				if(needBroadcast){
					ScrollBar verticalBar = null;
					Composite wc = control.getParent();
					if(wc==null){
						return;
					}
					// Walks up parent composites until one with a vertical scrollbar is found; it
					// returns quietly if it reaches the top without one.
					while(verticalBar==null){
						verticalBar = wc.getVerticalBar();
						if(verticalBar==null){
							wc = wc.getParent();
							if(wc==null){
								return;
							}
						}
					}
					if(verticalBar==null){
						return;
					}
					// Only an exact ScrolledComposite is scrolled (subclasses are not). The origin
					// moves by one increment per event regardless of count; for example, origin y
					// 120, increment 10 and wheel up gives 110.
					if(wc.getClass() == ScrolledComposite.class){
						ScrolledComposite sc = (ScrolledComposite)wc;
						Point p = sc.getOrigin();
						p.y = p.y + (event.count > 0?-1:1)*verticalBar.getIncrement();
						sc.setOrigin(p);
					}
				} 
			}
       	} catch (Throwable t) {
       		PrintInfoUtil.print(" mainShell MouseWheel", t);
    	}
      }
    });
		Listener keyListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (event.type == SWT.KeyDown) {
					// stateMask must equal Ctrl+Alt exactly, so pressing Shift as well does not
					// trigger any hotkey.
					int hotCtrl = SWT.CTRL | SWT.ALT;
					int hotkey = event.keyCode;
					char up = (char) upHotKey;
					char down = (char) downHotKey;
					char keyChar = (char) hotkey;
					if (event.stateMask == hotCtrl && hotkey == csHotKey) {// 切换业务快捷键
						// getMessagesl returns null in this class, so the micro panel is chosen
						// only when a subclass reports that class. Otherwise the first non-null of
						// ksMessage and driMessage receives cutScreen.
						Class messageCls = getMessagesl();
						if (KSMicroMessage.class.equals(messageCls)){
							microMessage.cutScreen();
						}else if (ksMessage != null){
							ksMessage.cutScreen();
						}else if(driMessage != null){
							driMessage.cutScreen();
						}
					} else if (event.stateMask == hotCtrl && keyChar == (char) up) {
						// doit is cleared so the focused control does not also act on the Up or
						// Down hotkey.
						event.doit = false;
						ksDialogList.scrollVisitorList(SWT.ARROW_UP);
					} else if (event.stateMask == hotCtrl && keyChar == (char) down) {
						event.doit = false;
						ksDialogList.scrollVisitorList(SWT.ARROW_DOWN);
					}
				}
			}
		};
		getDisplay().addFilter(SWT.KeyDown, keyListener);
	}
	/**
	 * Closes at most one popup per call: the first shell in display order that matches any listed
	 * type, then it stops.
	 */
	public void closePopover(){
		try{
			Shell[] shells = Display.getDefault().getShells();
			if (shells != null){
				for (Shell shell : shells){
					if (shell instanceof KSSkin){
						shell.close();
						break;
					}else if (shell instanceof KSEmoticon){
						shell.close();
						break;
					}else if (shell instanceof KSDouyinEmoticon){
						shell.close();
						break;
					}else if (shell instanceof DirsirleftTol){
						shell.close();
						break;
					}else if (shell instanceof DirsirTrackShell){
						shell.close();
						break;
					}else if (shell instanceof KSAltShell){
						shell.close();
						break;
					}else if (shell instanceof KSWordQueryShell){
						shell.close();
						break;
					}else if (shell instanceof ManualQueryShell){
						shell.close();
						break;
					}else if (shell instanceof KSMicroEmoticon){
						shell.close();
						break;
					}else if (shell instanceof JobMessage){
						shell.close();
						break;
					}else if (shell instanceof KSWeiboEmoticon){
						shell.close();
						break;
					}else if (shell instanceof KSImgProgressShell){
						shell.close();
						break;
					}else if (shell instanceof HolidayNotice){
						shell.close();
						break;
					}
				}
			}
		}catch(Exception e){
			PrintInfoUtil.print("关闭弹窗",e);
		}
	}
	/**
	 * While the main shell is the active one, every visible, non-zero-sized KSFrame2015 is
	 * minimized to its title strip. Closed frames are pruned after the loop.
	 */
	private void minimizeFrames(Display display, Shell wShell, boolean isVerVisible) {
		try{
			// openFrames is a shared static set, so pruning closed frames here also affects other
			// users of KSFrame2015.openFrames.
			Set<KSFrame2015> openFrames = KSFrame2015.openFrames;
			if(openFrames != null && openFrames.size() > 0 && isVerVisible){
				Set<KSFrame2015> removeSet = new HashSet<KSFrame2015>();
				for(KSFrame2015 frame : openFrames){
					boolean visible = false;
					Point ppp = null;
					if(frame != null && !frame.isDisposed()){
						visible = frame.getVisible();
						ppp = frame.getSize();
					}
					if(frame.isClosed()){
						removeSet.add(frame);
						continue;
					}
					if(visible && ppp != null && ppp.x > 0 && ppp.y > 0){
						frame.restoreIfMinimized();
					}
				}
				if(removeSet.size() > 0) openFrames.removeAll(removeSet);
			}
		}catch(Exception e){
			PrintInfoUtil.print("frame2015  最小化界面",e);
		}
	}
	
	/**
	 * Config a_caler controls the memory timer. If it is empty, "true" is saved and the timer
	 * starts. In console mode it always starts. If it is "false", nothing happens. Any other value
	 * also starts the timer.
	 */
	public void setTimer() {
		String str = myDao.getBaseConfigValue("a_caler");
		if(str == null || "".equals(str)){
			myDao.saveBaseConfigValue("a_caler", "true");
		}else if(KS.isconoleShow){
			// 直接设置timer
		}else if("false".equals(str)){
			return;
		}
		// Runs in an Eclipse job so creating KernelInterface and the native process-handle lookup
		// stay off the UI thread.
		Job job = new Job("timerCaler") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if(cleanPeriod < 0) cleanPeriod = 2110000;
				try{
					// Locking the shell serialises callers: showMainShell, showAndFlashWindow and
					// newOpen all call setTimer, and each call cancels the previous task so only
					// one task runs on the single shared Timer.
					synchronized (KSVerShell.this) {
					if(cleanTimer == null) cleanTimer = new Timer("清除内存");
					if(cleanTask != null) cleanTask.cancel();
					// The kernel interface and the current-process handle are created once and
					// reused by every later task.
					if(kernel == null){
						kernel = new KernelInterface();
						processHandle = kernel.call("GetCurrentProcess");
					} 
					cleanTimer.schedule(cleanTask = new TimerTask() {
						@Override
						public void run() {
							try{
								if(KS.isconoleShow){
									// In console mode the trim runs only when more than 200 MB of
									// heap is free. For example, 300 MB free trims, while 150 MB
									// free skips that run.
									if(Runtime.getRuntime().freeMemory()/(1024*1024) > 200L){
										// SetProcessWorkingSetSize with -1 and -1 asks Windows to
										// trim the process working set; the JVM heap itself is
										// unaffected.
										kernel.call_nz("SetProcessWorkingSetSize",processHandle, -1, -1);
									}
								}else{
									kernel.call_nz("SetProcessWorkingSetSize",processHandle, -1, -1);
								}
							}catch(Throwable t){
							}
						}
					}, new Date(), cleanPeriod);
					}
				}catch(Throwable t){
				}
				return Status.OK_STATUS;
			}		
		};
		job.schedule();
	}

	/**
	 * State for the working-set timer. It is shared between setTimer's job and timerCaler, and the
	 * job guards it by locking the shell.
	 */
	private Timer cleanTimer;
	private TimerTask cleanTask;
	private int cleanPeriod = 2110000;
	private KernelInterface kernel;
	private int processHandle;
	
	/**
	 * Cancels the shared timer and all its tasks, and swallows any exception.
	 */
	public void timerCaler(){
		try{
			if(cleanTimer != null){
				cleanTimer.purge();
				cleanTimer.cancel();
			} 
		}catch(Exception e){}
	}
	
	/**
	 * Used only as the job family of show jobs, so cancel(showJobLock) removes any show job still
	 * waiting.
	 */
	private final Object showJobLock = new Object();
	

	/**
	 * Subclasses provide the concrete window pieces. The non-abstract hooks below do nothing, or
	 * return null or false, in this class, so callers must allow for null unless a subclass
	 * overrides them.
	 */
	public abstract void doMaximize();

	public abstract KSShortcut getKsShortcut();

	public abstract SystemTray getSystemTray();

	public abstract KSDialogList getKsDialogList();

	public abstract void setSlClass(Class cls);

	public abstract KSPanel getStatusBar();

	public void setMainText(String str) {
	}

	public abstract void setMesagePanel(Class cls, String simpleName);

	public void init(String str) {
	}

	public void selectedItem(Class cls) {
	}

	public KSPanel getKsMessage() {
		return null;
	}

	public KSMicroMessage getMicroMessage() {
		return null;
	}

	public  void restoreRatio() {
	}

	public void restoreHide() {
	}

	public void refresPanel() {
	}

	public Class getMessagesl() {
		return null;
	}

	/**
	 * syncExec blocks the calling thread until the UI thread has shown the window, so it is safe
	 * to call from a background thread but waits for the UI.
	 */
	public void showMainShell(boolean show) {
		if (show) {
			if(KS.isconoleShow){
				PrintInfoUtil.testPrintStackS(Thread.currentThread());
			}
			getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					try{
						setMinimized(false);
						KSVerShell.this.open();
						KSVerShell.this.setVisible(true);
						// The window is made topmost and then not topmost right after, so Windows
						// raises it above other windows without leaving it always-on-top.
						OS.SetWindowPos(handle, OS.HWND_TOPMOST, getLocation().x, getLocation().y,getBounds().width, getBounds().height, 0x0000);// 总是在最前右边，置前
						forceActive();
						setActive();
						OS.SetWindowPos(handle, OS.HWND_NOTOPMOST, getLocation().x, getLocation().y,getBounds().width, getBounds().height, 0x0000);
						setVisible(true);
						setTimer();
					}catch(Throwable t){
						PrintInfoUtil.print("是否显示主界面 show:"+show,t);
					}
				}
			});
		} else {
			setMinimized(true);
			// Hiding also minimizes it, so the next show always goes through the restore path
			// above.
			setVisible(false);
		}
	}
	/**
	 * The main event loop runs until this shell is disposed. An exception during dispatch is
	 * logged and the loop continues, so one bad handler does not end the app. Disposal ends the
	 * JVM.
	 */
	public void sleepShell(Display display,KSVerShell shell) {
		while (shell != null && !shell.isDisposed()) {
			boolean nextEvent = false;
			try {
				nextEvent = display.readAndDispatch();
			} catch (Throwable t) {
				PrintInfoUtil.print(t);
			}
			if (!nextEvent) {
				display.sleep();
			}
		}
		System.exit(0);
	}
	
	public void FlashWindow(){
		getDisplay().asyncExec(new Runnable(){
			public void run() {
				// Posted asynchronously so it can be called from any thread; the native flash
				// needs the UI thread.
				Extension.FlashWindow(getShell().handle, true);
			}
		});
	}
	
	public void showAndFlashWindow(){
		if(KS.isconoleShow){
			PrintInfoUtil.testPrintStackS(Thread.currentThread());
		}
		// Cancelling the waiting job first coalesces bursts: several calls within the one-second
		// delay show the window only once.
		Job.getJobManager().cancel(showJobLock);
		Job showJob = new Job("showAndFlashWindow") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				getDisplay().asyncExec(() -> {
					try {
						Shell wShell = getShell();
						PrintInfoUtil.print("==显示并闪动主界面: " + (wShell.getDisplay().getActiveShell() == wShell) + "  visible: " + wShell.getVisible() + " Minimized: "
								+ wShell.getMinimized());
						
						// If the window is already active and not minimized it only flashes.
						// Otherwise it restores, opens, raises with the topmost toggle, activates
						// and then flashes.
						if (getDisplay().getActiveShell() == wShell && !wShell.getMinimized()) {
							OS.SetWindowPos(wShell.handle, OS.HWND_TOPMOST, wShell.getLocation().x,
									wShell.getLocation().y, wShell.getBounds().width, wShell.getBounds().height, 0x0000);// 总是在最前右边，置前
							Extension.FlashWindow(wShell.handle, true);
							OS.SetWindowPos(wShell.handle, OS.HWND_NOTOPMOST, wShell.getLocation().x,
									wShell.getLocation().y, wShell.getBounds().width, wShell.getBounds().height, 0x0000);
						} else {
							// 取消最小化
							if (wShell.getVisible())
								wShell.setMinimized(false);
							wShell.setMinimized(false);
							wShell.open();
							OS.SetWindowPos(wShell.handle, OS.HWND_TOPMOST, wShell.getLocation().x,
									wShell.getLocation().y, wShell.getBounds().width, wShell.getBounds().height, 0x0000);// 总是在最前右边，置前
							wShell.setVisible(true);
							wShell.forceActive();
							wShell.setActive();
							OS.SetWindowPos(wShell.handle, OS.HWND_NOTOPMOST, wShell.getLocation().x,
									wShell.getLocation().y, wShell.getBounds().width, wShell.getBounds().height, 0x0000);
							Extension.FlashWindow(wShell.handle, true);
							wShell.setVisible(true);
							setTimer();
						}
					} catch (Throwable t) {
					    PrintInfoUtil.print("显示并闪动主界面", t);
					}
				});
				return Status.OK_STATUS;
			}

			@Override
			public boolean belongsTo(Object family) {
				return (family == showJobLock);
			}

		};
		// No show is scheduled while the app is exiting, which avoids reopening a shell that is
		// being torn down.
		if(!mainCtrl.isExiting()){
			showJob.schedule(1000);
		}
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
	public void openNewbile(){
		new Newbie(getShell()).open();
	}
	
	public void openMinisite(){
		openMinisite(true);
	}
	
	/**
	 * isDelay waits 10 seconds before opening; the menu path passes false so a click opens it at
	 * once.
	 */
	public void openMinisite(boolean isDelay){
		final Display display = getDisplay();
		Job job = new Job("openMinisite") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The minisite opens on the program's display (SWT allows no second one), in a
				// hidden host shell of its own.
				display.asyncExec(new Runnable() {
				public void run() {
				Shell shell = new Shell(display);
				try {
					OS.SetWindowPos(shell.handle, OS.HWND_TOPMOST, shell.getLocation().x,
							shell.getLocation().y, shell.getBounds().width, shell.getBounds().height, 0x0000);// 总是在最前右边，置前
					// The minisite is reused while it is alive and only recreated after disposal.
					if(minisite == null || minisite.isDisposed()){
						minisite = new Minisite(shell,SWT.NO_TRIM);
					}
					minisite.setMinimized(false);
					minisite.open();
					OS.SetWindowPos(shell.handle, OS.HWND_NOTOPMOST, shell.getLocation().x,
							shell.getLocation().y, shell.getBounds().width, shell.getBounds().height, 0x0000);
					// Minisite is a top-level shell of the display, so the host shell is done with.
					shell.dispose();
				} catch (Exception t) {
				    PrintInfoUtil.print(t);
				    // On failure the host shell is disposed.
				    shell.dispose();
				}
				}
				});
				return Status.OK_STATUS;
			}
		};
		if(isDelay){
			job.schedule(10000);
		}else{
			job.schedule();
		}
	}
	/**
	 * Cached minisite window, created on first open and reused until disposed.
	 */
	private Minisite minisite;

	/**
	 * Popup menu items kept as fields because the selection listener compares event.widget against
	 * them. Optional items stay null when not created.
	 */
	private Menu popupMenu;

	private MenuItem newbieItem;

	private MenuItem minisiteItem;

	private MenuItem countItem;
	
	private MenuItem exitItem;

	private Menu countMenu;

	private MenuItem loginTimesItem;

	private MenuItem siteDialogsItem;

	private MenuItem myDialogsItem;

	private MenuItem inviteItem;

	private MenuItem visitCardItem;

	private MenuItem spareItem;
	
	/**
	 * The popup menu is built lazily once, but the stats submenu is rebuilt on every open so its
	 * numbers are current.
	 */
	protected void openKSShellMenu(Rectangle b) {
		if (popupMenu == null || popupMenu.isDisposed())
			createPopupMenu(b);
		if (popupMenu == null || popupMenu.isDisposed())
			return;
		// 更新统计数据
		showCountMenu(countItem,b);
		countItem.setMenu(countMenu);
		// b is in this shell's coordinates; the menu opens just below it in display coordinates.
		// For example, b at (10,5) with height 20 in a shell whose client origin is (100,200)
		// gives (110,225).
		Point xy = toDisplay(new Point(b.x, b.y));
		popupMenu.setLocation(xy.x, xy.y + b.height);
		popupMenu.setVisible(true);
	}
	private void createPopupMenu(Rectangle b){
		if (popupMenu != null && !popupMenu.isDisposed())
			return;
		popupMenu = new Menu(getShell());
		
		MenuItem exportLogItem = new MenuItem(popupMenu, SWT.CASCADE);
		exportLogItem.setText(Messages.main_exportlog);
		Menu exportLogMenu = new Menu(exportLogItem);
		exportLogItem.setMenu(exportLogMenu);
		MenuItem exportFileLogItem = new MenuItem(exportLogMenu, SWT.PUSH);
		exportFileLogItem.setText(Messages.main_exportfilelog);
		MenuItem exportDBLogItem = new MenuItem(exportLogMenu, SWT.PUSH);
		exportDBLogItem.setText(Messages.main_exportdblog);

		MenuItem deleteHistoryLogItem = new MenuItem(exportLogMenu, SWT.PUSH);
		deleteHistoryLogItem.setText("按月删除本地历史数据 ");

		countItem = new MenuItem(popupMenu, SWT.CASCADE);
		countItem.setText(Messages.base_count);
		showCountMenu(countItem,b);
		countItem.setMenu(countMenu);
	
		new MenuItem(popupMenu, SWT.SEPARATOR);

		MenuItem checkUpdateItem = new MenuItem(popupMenu, SWT.PUSH);
		checkUpdateItem.setText(Messages.about_checknewversion);
		MenuItem newFeatureItem = new MenuItem(popupMenu, SWT.PUSH);
		newFeatureItem.setText(Messages.newfeature);
		
		// The newbie item exists only with the code-list privilege and without the disabling
		// increment service; the minisite item exists only with a session token.
		if (mainCtrl.localMemoryService.hasPrivilege(Privileges.RE_CCGENERATECODEMGR_LIST.name()) && !mainCtrl.localMemoryService.hasIncrementService(IncrementServices.AF_GRNERATECODE_DISABLE.name())){
			newbieItem = new MenuItem(popupMenu, SWT.PUSH);
			newbieItem.setText(Messages.newbie);
		}if(KSUtil.isNotEmpty(mainCtrl.getSessionToken())){
			minisiteItem = new MenuItem(popupMenu, SWT.PUSH);
			minisiteItem.setText(Messages.minisite);
		}
		MenuItem helpItem = new MenuItem(popupMenu, SWT.CASCADE);
		helpItem.setText("关于我们");
		Menu helpMenu = new Menu(helpItem);
		helpItem.setMenu(helpMenu);
		MenuItem onlineHelpItem = new MenuItem(helpMenu, SWT.PUSH);
		onlineHelpItem.setText(Messages.online_help);

		MenuItem websiteItem = new MenuItem(helpMenu, SWT.PUSH);
		websiteItem.setText(Messages.web_site);
		MenuItem aboutItem = new MenuItem(helpMenu, SWT.PUSH);
		aboutItem.setText(Messages.about_kst);


		new MenuItem(popupMenu, SWT.SEPARATOR);

		MenuItem exitMenuItem = new MenuItem(popupMenu, SWT.PUSH);

		exitMenuItem.setText(Messages.base_exit_system);
		exitMenuItem.setImage(swtResources.getImage(R.status_menuExit));

		// One listener serves every item and branches on which widget fired. Optional items that
		// were not created are null, so their branches can never match.
		SelectionAdapter selectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Widget widget = event.widget;
				if (widget == checkUpdateItem) {
					mainCtrl.checkUpdate((OnlineCsVersionForm) null);
				} else if (widget == onlineHelpItem) {
					String onlineHelpId = "online_help";
					String str = Httptools.getString(onlineHelpId);
					PrintInfoUtil.print("--------str: " + str);
					SWTUtil.programLaunchByIE(Httptools.getString(onlineHelpId));
				} else if (widget == websiteItem) {
					SWTUtil.programLaunchByIE("http://www.vendor-site.example");
				} else if (widget == aboutItem) {
					new AboutKSShell(getShell()).open();
				} else if(widget == newbieItem){
					openNewbile();
				} else if(widget == countItem){

				} else if(widget == minisiteItem){
					openMinisite(false);
				} else if (widget == newFeatureItem){
					KSNewFeatureShell.showNewFeature(getDisplay());
				} else if (widget == exportFileLogItem){
					FileDialog fd = new FileDialog(getShell(), SWT.SAVE);
					fd.setFilterExtensions(new String[]{"*.zip"});
					BaseCustInfoForm custinfo = mainCtrl.myInfo();
					StringBuilder sb = new StringBuilder();
					sb.append(Messages.main_ksfilelog);
					sb.append("_").append(custinfo.getBaseCompId());
					sb.append("_").append(custinfo.getBaseLoginName());
					// The suggested zip name is the prefix, company id, login name and formatted
					// date joined by underscores. For example, company 12 and login agent1 give
					// prefix_12_agent1_date.
					sb.append("_").append(KSUtil.getNewDateFormat(new Date(), Messages.dialog_record_export_date));
					fd.setFileName(sb.toString());
					String path = fd.open();
					if (path != null){
						KSReduceSchedule ksRS = new KSReduceSchedule(getShell());
						ksRS.setSize(300, 160);
						ksRS.centerShellIfValid(ksRS);
						ksRS.open();
						ksRS.deriveArchive(FileUtil.getLogsPath(), path, exportFileLogItem.getText());
					}
				} else if (widget == exportDBLogItem){
					FileDialog fd = new FileDialog(getShell(), SWT.SAVE);
					fd.setFilterExtensions(new String[]{"*.zip"});
					BaseCustInfoForm custinfo = mainCtrl.myInfo();
					StringBuilder sb = new StringBuilder();
					sb.append(Messages.main_ksdblog);
					sb.append("_").append(custinfo.getBaseCompId());
					sb.append("_").append(custinfo.getBaseLoginName());
					sb.append("_").append(KSUtil.getNewDateFormat(new Date(), Messages.dialog_record_export_date));
					fd.setFileName(sb.toString());
					String path = fd.open();
					if (path != null){
						KSReduceSchedule ksRS = new KSReduceSchedule(getShell());
						ksRS.setSize(300, 160);
						ksRS.open();
						Integer customerId = custinfo.getBaseCompId();
						Integer custId = custinfo.getBaseCustomerId();
						// The company's whole database folder is zipped; the customer id is passed
						// along as a string.
						ksRS.zipDirectory(FileUtil.getDBPath() + "/" + customerId, path, exportDBLogItem.getText(), custId + "");
					}
				} else if (widget == exportLogItem){
					
				} else if (widget == deleteHistoryLogItem) {
					// Deletion is refused while the pending flag is true, so history that is still
					// downloading is not cut off.
					if(KSUtil.isTrue(mainCtrl.getPendingFlag())){
						KSPromptDialog.showInfoShort(getShell(), "暂时无法删除，请等待历史数据下载完后再次操作，以确保记录完整 ");
						return ;
					}
					Integer compId = mainCtrl.myInfo().getBaseCompId(); 
					// The history database path is DBPath/compId/ followed by compId and the
					// history name. Without that file there is nothing to delete.
					String hisDbFile = FileUtil.getDBPath()+ "/"+compId+"/"+compId+myDao.getHistoryName();
					if(!new File(hisDbFile).exists()){
						KSPromptDialog.showInfoShort(getShell(), "本地数据库不存在，请重新登录客服端");
						return ;
					}
					KSHistoryDataDelete ksHistoryDataDelete = new KSHistoryDataDelete(getShell());
					ksHistoryDataDelete.setSize(390, 120);
					ksHistoryDataDelete.centerShellIfValid(ksHistoryDataDelete);
					ksHistoryDataDelete.setProgressRow(false);
					ksHistoryDataDelete.open();
				} else if (widget == exitItem) {
					mainCtrl.openFreePhone(KSVerShell.this);
				} else if (widget == exitMenuItem) {
					mainCtrl.confirmExit("KSVerShell 菜单退出系统");
				}
			}
		};
		checkUpdateItem.addSelectionListener(selectionListener);
		onlineHelpItem.addSelectionListener(selectionListener);
		websiteItem.addSelectionListener(selectionListener);
		aboutItem.addSelectionListener(selectionListener);
		exportFileLogItem.addSelectionListener(selectionListener);
		exportDBLogItem.addSelectionListener(selectionListener);

		if(newFeatureItem != null){
			newFeatureItem.addSelectionListener(selectionListener);
		}
		if(minisiteItem != null){
			minisiteItem.addSelectionListener(selectionListener);
		}
		if(newbieItem != null){
			newbieItem.addSelectionListener(selectionListener);
		}
		
		if(deleteHistoryLogItem != null){
			deleteHistoryLogItem.addSelectionListener(selectionListener);
		}

		if(exitItem != null){
			exitItem.addSelectionListener(selectionListener);
		}
		exitMenuItem.addSelectionListener(selectionListener);
	}

	/**
	 * Stats are fetched from the MainCtrl singleton on every call, then the submenu is rebuilt
	 * from them before being placed at b.
	 */
	private void showCountMenu(MenuItem countItem,Rectangle b) {
		Map<String, Object> map = MainCtrl.getInstance().collectRealtimeStats();
		fillCountMenu(map,countItem);
		if (countMenu == null || countMenu.isDisposed())
			return;
		countMenu.setLocation(b.x, b.y);
		countMenu.setVisible(true);
	}
	/**
	 * Any previous submenu is disposed first so repeated opens do not leak menus. The item fields
	 * then point into the new submenu.
	 */
	private void fillCountMenu(Map<String, Object> map,MenuItem countItem) {
		if (countMenu != null && !countMenu.isDisposed()) {
			countMenu.dispose();
			countMenu = null;
		}
		countMenu = new Menu(countItem);
		
		MenuItem item = new MenuItem(countMenu, SWT.PUSH);
		item.setText("实时数据");
		
		// Index 0 is the waiting-for-reply count and index 1 the count of dialogs with this agent,
		// as the item labels show.
		int[] visitorScroll = mainCtrl.getMainShell().getKsDialogList().getVisitorScroll();
		
		item = new MenuItem(countMenu, SWT.PUSH);
		item.setText("等待应答："+visitorScroll[0]);
		
		item = new MenuItem(countMenu, SWT.PUSH);
		item.setText("与自己对话中："+visitorScroll[1]);
		
		List<BaseVisitorInfoForm> list = mainCtrl.getBaseVisitorInfoForms();
		
		int len = list.size();
		int talk = 0,single = 0;
		// Status 1 counts as talking and statuses 0 and 6 are ignored; every other value counts as
		// single. For example, statuses 1,1,0,3,6 give talk 2 and online 3.
		for(int i=0;i<len;i++){
			Integer status = list.get(i).getBaseCurStatus();
			if(NumberUtils.isEqualsInt(status, 1)){
				talk ++;
			}else if(NumberUtils.isEqualsInt(status, 6) || NumberUtils.isEqualsInt(status, 0)){
				
			}else{
				single ++;
			}
		}
		item = new MenuItem(countMenu, SWT.PUSH);
		item.setText("当前总对话数（负责站点）："+talk);
		
		item = new MenuItem(countMenu, SWT.PUSH);
		item.setText("在线访客数（负责站点）："+(talk+single));


		new MenuItem(countMenu, SWT.SEPARATOR);
		
		item = new MenuItem(countMenu, SWT.PUSH);
		item.setText("本次登录累计数据");
		
		loginTimesItem = new MenuItem(countMenu, SWT.PUSH);
		loginTimesItem.setText(Messages.statusbar_netstate_time+"："+map.get("loginTimes"));
		siteDialogsItem = new MenuItem(countMenu, SWT.PUSH);
		siteDialogsItem.setText(Messages.statusbar_netstate_amount+"："+map.get("siteDialogs"));
		myDialogsItem = new MenuItem(countMenu, SWT.PUSH);
		myDialogsItem.setText(Messages.statusbar_netstate_individualnum+"："+map.get("myDialogs"));
		inviteItem = new MenuItem(countMenu, SWT.PUSH);
		inviteItem.setText(Messages.statusbar_netstate_invitevisitornum+"："+map.get("myInvites"));
		visitCardItem = new MenuItem(countMenu, SWT.PUSH);
		visitCardItem.setText(Messages.statusbar_netstate_visitcardnum+"："+map.get("visitorInfos"));
	}
	
	/**
	 * The account-safety dialog is skipped when the stored version equals that one string.
	 * setTimer and onEmptyHook always run after open; any failure is only logged.
	 */
	public void newOpen(){
		try{
			if(!KS.isconoleShow){
				doMaximize();
			}
			if("7.09.46".equals(myDao.getBaseConfigValue("version"))){
				super.open();
			}else{
				super.open();
				opeAccountSafety();
			}
			setFocus();
			setTimer();
			mainCtrl.onEmptyHook();
		}catch(Exception e){
			PrintInfoUtil.print("打开主界面",e);
		}
	}
	private List<McCustomerSafeInfoForm> safeInfos;
	/**
	 * The list is stored before anything else so opeAccountSafety can read it. An empty list
	 * throws on get(0), which is caught and logged.
	 */
	public void setAccountSafety(List<McCustomerSafeInfoForm> forms) {
		safeInfos = forms;
		try{
			final McCustomerSafeInfoForm mForm = forms.get(0);
			if(mForm != null && UserSafeType.NOAGREEMENT.equals(mForm.getSafeType())){
				getDisplay().asyncExec(new Runnable(){
					public void run() {
						new KSProtocolDialog(KSVerShell.this).open();
						// The safety dialog follows the protocol dialog only when there is more
						// than one form and it has not been shown yet.
						if(forms.size()>1 && accountSafetyPending){
							opeAccountSafety();
						}
					}
				});
			}else if(accountSafetyPending){
				opeAccountSafety();
			}
		}catch(Exception e){
			PrintInfoUtil.print("安全提内容",e);
		}
	}
	
	/**
	 * Cleared by opeAccountSafety, so setAccountSafety opens the safety dialog only while it is
	 * still true.
	 */
	private boolean accountSafetyPending = true;
	
	public void opeAccountSafety(){
		// Without stored forms the dialog is not opened and the flag is left unchanged.
		if(safeInfos == null || safeInfos.size() <= 0){
			return;
		}
		accountSafetyPending = false;
		getDisplay().asyncExec(new Runnable(){
			@Override
			public void run() {
				new LoginAccountSafety(KSVerShell.this,KSVerShell.this.mainCtrl,safeInfos).open();
			}
		});
	}
	
	/**
	 * Closes only the first word-query shell found, the same as one branch of closePopover.
	 */
	public void closeKSWordQueryShell() {
		try{
			Shell[] shells = Display.getDefault().getShells();
			if (shells != null){
				for (Shell shell : shells){
					if (shell instanceof KSWordQueryShell){
						shell.close();
						break;
					}
				}
			}
		}catch(Exception e){
			PrintInfoUtil.print("关闭常用语查询界面",e);
		}
	}
	
	/**
	 * Base versions return null; subclasses that own these parts override them.
	 */
	public Rectangle getMainShowRect(){
		return null;
	}
	
	public Rectangle getCentrRectangle(){
		return null;
    }
	public DirSirMessage getDriMessage(){
		return driMessage;
	}

	public ManualCustomer getManualCustomer() {
		return null;
	}
	public Class getSlClass() {
		return null;
	}
}
