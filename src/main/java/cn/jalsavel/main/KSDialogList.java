package cn.jalsavel.main;

import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.controller.EteSysCtrl;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.micro.KSMicroDatum;
import cn.jalsavel.cs.micro.KSMicroLastPanel;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.micro.KSMicroRContactList;
import cn.jalsavel.cs.micro.KSWaitingShell;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSAudioPlayer;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.DefaultConfig;
import cn.jalsavel.dao.localImpl.LocalDBMicroImpl;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.layout.BorderData;
import cn.jalsavel.frame.layout.BorderLayout;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSComboItem;
import cn.jalsavel.frame.widgets.KSIconBtn;
import cn.jalsavel.main.dialoglist.DialogListCtrl;
import cn.jalsavel.main.dialoglist.KSFellowList;
import cn.jalsavel.main.dialoglist.KSMicroList;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.main.dialoglist.KSVisitorList;
import cn.jalsavel.main.dialoglist.KSVisitorListThree;
import cn.jalsavel.main.dialoglist.KSVistorQuery;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.dialoglist.KTree.KLastItem;
import cn.jalsavel.main.dialoglist.KTree.KTree;
import cn.jalsavel.main.dialoglist.VTree.KSItem;
import cn.jalsavel.main.dialoglist.VTree.KSTree;
import cn.jalsavel.main.dialoglist.timer.FlickingCTabItemIconTask;
import cn.jalsavel.main.manual.ManaulMessageRecord;
import cn.jalsavel.main.manual.ManualCustomer;
import cn.jalsavel.main.message.KSMessageVisitorInfo;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.main.shortcut.KSVisitorCard;
import cn.jalsavel.main.status.SystemTray;
import cn.jalsavel.resource.DirSkinRName;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tree;

public class KSDialogList extends KSDialogPantList {
    /**
     * Created in the constructor and passed to every sub-list this class builds; it also supplies
     * the memory service that holds the visitor, customer and feature-service data read
     * throughout.
     */
    private DialogListCtrl listCtrl;
    /**
     * Filled lazily from MainCtrl by notifyMessageCtrl and getMessageCtrl; it stays null until
     * MainCtrl has one, which is why each draft save or load checks it first.
     */
    private MessageCtrl messageCtrl;

    /**
     * Feature switches read once in the constructor and never re-read, so they keep their startup
     * values for the life of this instance.
     */
    private boolean microListEnabled;
    private boolean ecEnabled;
    private boolean newRobotDialogueEnabled;
    private boolean robotToArtificialEnabled;
    private boolean transferForceEnabled;

    /**
     * Tab frame indexes into an eight-frame sprite strip. An even frame is drawn with the
     * stretched selected background and an odd one without it, so 2 and 3 are the colleague tab's
     * selected and plain frames, 4 and 5 the recent tab's, and 6 and 7 the micro tab's.
     */
    private int defaultFellowSlot = 3;
    private int recentSlot = 4;
    private int defaultRecentSlot = 5;
    private int microSlot = 6;
    private int defaultMicroSlot = 7;

    private StackLayout outerStack;
    private Composite topPanel;
    private Composite contentPanel;

    /**
     * Visitor view container, built on the first openWindow(Composite.class); the tab bounds below
     * are recomputed on every paint of topPanel.
     */
    private Composite visitorPanel;
    private Rectangle visitorListBounds;
    /**
     * Frame of the visitor tab: 0 (even) paints it selected and 1 (odd) plain.
     * resetSelectionState, applySelectionState and toggleSelectionState flip it.
     */
    private int paintState = 0;
    /**
     * A tab's background is drawn only while its selIndex is negative. Opening a view sets its own
     * index to -1, and applySelectionState sets the others to 1 to suppress their highlight.
     */
    private int visitorSelIndex = -1;
    
    private KSMicroList microList;
    private Rectangle microListBounds;
    private int microSlotState = defaultMicroSlot;
    private int microSelIndex = -1;
    private KSFellowList fellowList;
    private Rectangle fellowListBounds;
    private int fellowSlotState = 3;
    private int fellowSelIndex = -1;
    private Rectangle recentListBounds;
    private int recentSlotState = 5;
    private int recentSelIndex = -1;
    private Rectangle allVisitorBounds;
    /**
     * Frame of the "all visitors" tab; it keeps the odd default micro frame and its selIndex stays
     * -1, so that tab is always drawn without the selected background.
     */
    private int slotState = defaultMicroSlot;
    private int unusedSelIndex = -1;

    /**
     * Static, so every instance shares one Timer, taken lazily from KSUtil.getVisitorTime; both
     * the auto-delete task and the tab-blink task are scheduled on it.
     */
    protected static Timer timer;
    private TimerTask autoDelTask;
    /**
     * Number of equal columns the tab strip is split into; onRefresh sets it to 5 or 4.
     */
    private int columnCount = 3;
    private Composite microPanel;
    
    /**
     * Class token of the view on top of the content stack. Composite.class stands for the visitor
     * view; the others are KSMicroList, KSFellowList and KSRecentContact, or null before the first
     * openWindow.
     */
    private Class currentView;

    private KSWaitingShell waitingShell;
    /**
     * Read-only combo for the micro auto-insert limit; its first entry means the feature is off
     * and is sent to the server as "0".
     */
    private Combo microLimitCombo;
    private Label filterLabel;
    /**
     * Check-item menu that filters the recent-contacts list; built on first use by
     * buildFilterMenu, and its selections are persisted under PcConstant.RECENTSTATUS.
     */
    private Menu filterMenu;
    private MenuItem allItem;
    private MenuItem visitorNumItem;
    private MenuItem noMsgItem;
    private MenuItem exceed48Item;
    private MenuItem within48Item;

    private MenuItem oneselfItem;

    private MenuItem monitorItem;

    /**
     * Button that opens the waiting-queue shell; exposed through getWaitingBtn so other code can
     * change its icon frame.
     */
    private KSIconBtn waitingBtn;

    private Composite recentPanel;
    private KSMicroLastPanel microLastPanel;
    private Composite lastPanel;
    private StackLayout lastStack;
    private Composite lastContainer;
    /**
     * Sub-tab of the recent view when the micro list is enabled: "mcs" shows KSRecentContact and
     * "wmc" shows KSMicroLastPanel. It stays null until buildRecentTabs runs.
     */
    private String recentTab;
    /**
     * Hit boxes of the two recent sub-tabs, returned by the drawImage calls in their paint
     * listener and tested on mouse clicks.
     */
    private Rectangle wmcTabBounds;
    private Rectangle mcsTabBounds;

    private Class lastView;
    /**
     * Inner stack inside the visitor panel that switches between the two tree variants when
     * listMode changes.
     */
    private StackLayout listStack;
    private Composite listContainer;
    private KSVistorQuery queryBar;

    /**
     * Frame index (0 to 3) into the four-frame left-panel toggle image on the Dirsir shell; hover,
     * exit and click move it between frames.
     */
    private int leftMenuState = 1;
    private FlickingCTabItemIconTask flickTaskA;
    private FlickingCTabItemIconTask flickTaskB;
    /**
     * Colleague who sent the latest colleague message, remembered so a fellow list built later can
     * select that colleague at once.
     */
    private Integer pendingCustomerId;
    /**
     * Running blink task; scheduleRefresh cancels it and replaces it, and the task itself exits
     * when it is no longer the one stored here.
     */
    private TimerTask flashTask;
    /**
     * Blink flags: fellowUnread blinks the colleague tab, while visitorUnread and microUnread both
     * blink the visitor tab.
     */
    private boolean fellowUnread = false;
    private boolean visitorUnread = false;
    private boolean microUnread = false;
    /**
     * Identity token for the sound Jobs, so playSound can cancel any of its own jobs still pending
     * before it schedules the next one.
     */
    private final Object jobFamily = new Object();

    //声音
	private KSAudioPlayer audioPlayer;
    private KSVerShell mainShell;
    private SystemTray systemTray;
    
	/**
	 * Balloon state shared between showBubble, showTipWindow and the tip runnable. tipShowing
	 * drops new tips while one is scheduled, and tipType chooses between the offline and the
	 * normal balloon.
	 */
	private boolean autoHide;
    private String bubbleText;
    private boolean bubbleVisible;
    private ToolTip tipNormal;
    private ToolTip tipOffline;
	private boolean tipShowing;
	private String tipType;
	private String tipText;
	/**
	 * Created once by getTipRunnable and reused, so Display.timerExec(-1, ...) can cancel a run of
	 * the same instance that is still pending.
	 */
	public Runnable tipRunnable;

    public KSDialogList(Composite parent, int style) {
        super(parent, style);
        // Feature flags are read once here; the micro list also needs KSKey.ISMICROLIST, set here:
        // WeChat dialogs get a list of their own where the company has the WeChat console. The list
        // controller is handed to MainCtrl for other parts to reach.
        MainCtrl mainCtrl = MainCtrl.getInstance();
        mainShell = mainCtrl.getMainShell();
        listCtrl = new DialogListCtrl(mainShell);
        KSKey.ISMICROLIST = listCtrl.memoryService.isServiceEnabled(IncrementServices.AF_MXCS.name());
        // KSKey.ISMICROLIST was just set from the same AF_MXCS check, so this flag equals that
        // service switch.
        microListEnabled = listCtrl.memoryService.isServiceEnabled(IncrementServices.AF_MXCS.name()) && KSKey.ISMICROLIST;
        ecEnabled = listCtrl.memoryService.isServiceEnabled(IncrementServices.AF_EC.name());
        newRobotDialogueEnabled = listCtrl.memoryService.isServiceEnabled(IncrementServices.AF_NEWROBOT_DIALOGUE.name());
        robotToArtificialEnabled = listCtrl.memoryService.isServiceEnabled(IncrementServices.AF_ROBOT_TO_ARTIFICIAL.name());
        transferForceEnabled = listCtrl.memoryService.isServiceEnabled(IncrementServices.AF_OC_TRANSFERDIA_FORCE.name());
        // Registering the controller lets MainCtrl callers reach the same DialogListCtrl instance
        // that this list uses.
        mainCtrl.setDialogListCtrl(listCtrl);
    }

    @Override
    public void onRefresh() {
        // One column per top tab, the last one "all visitors": 5 with the micro tab, 4 without.
        if(microListEnabled)
            columnCount = 5;
        else columnCount = 4;
        
        // The strip's height is the height of the message_mBack image, which is also its tiled
        // background, so the painted tabs fill it exactly.
        topPanel = new Composite(this, SWT.NONE);
        GridData topData = new GridData(GridData.FILL_HORIZONTAL);
        Image topBack = swtResources.getImage(SKINR.message_mBack);
        topData.heightHint = topBack.getBounds().height;
        topPanel.setLayoutData(topData);
        topPanel.setBackgroundImage(topBack);
        // contentPanel's StackLayout is what openWindowMode flips; it must exist before the
        // openWindow call below.
        outerStack = new StackLayout();
        contentPanel = new Composite(this, SWT.NONE);
        contentPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        contentPanel.setLayout(outerStack);
        
        // The visitor view opens first, so currentView is Composite.class before any tab click or
        // blink runs; the listeners are bound after it, once the stack has a top control.
        openWindow(Composite.class);
        bindListeners();
    }

    private void bindListeners() {
        topPanel.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                // Tab boxes are rebuilt on each paint, and the mouse handlers hit-test whatever
                // the latest paint stored.
                fellowListBounds = null;
                visitorListBounds = null; 
                
                GC gc = e.gc;
                Rectangle cr = topPanel.getClientArea();
                // Tabs are laid left to right from x = 5, and each returned width advances x. The
                // micro tab is drawn only when enabled, so the colleague tab moves one column left
                // without it.
                Rectangle visitorRect = new Rectangle(5, 0, cr.width, cr.height);
                visitorListBounds = drawTabImage(gc,SKINR.dvListImg_dvListSel, SKINR.message_mSel,paintState, visitorSelIndex,visitorRect);
                visitorRect.x += visitorListBounds.width;
                if(microListEnabled){
                    microListBounds = drawTabImage(gc,SKINR.dvListImg_dvListSel, SKINR.message_mSel,microSlotState, microSelIndex,visitorRect);
                    visitorRect.x += microListBounds.width;
                }
                
                fellowListBounds = drawTabImage(gc,SKINR.dvListImg_dvListSel, SKINR.message_mSel,fellowSlotState, fellowSelIndex,visitorRect);
                visitorRect.x += fellowListBounds.width;
                recentListBounds = drawTabImage(gc,SKINR.dvListImg_dvListSel, SKINR.message_mSel,recentSlotState, recentSelIndex,visitorRect);
                visitorRect.x += recentListBounds.width;
                allVisitorBounds = drawTabImage(gc,SKINR.dvListImg_dvListSel, SKINR.message_mSel,slotState, unusedSelIndex,visitorRect);
            }
            /**
             * 绘制一个选项卡，返回其所占区域
             */
            private Rectangle drawTabImage(GC gc,String iconKey,String skinrKey,int slotState,int selIndex, Rectangle visitorRect) {
                // The background image gives the native tab size; when no icon key is passed, the
                // returned box keeps that native width.
                Image mBackImg = swtResources.getImage(skinrKey);
                int msBgWidth = mBackImg.getBounds().width;
                int msBgHeight = mBackImg.getBounds().height;
                
                // The background band sits at the bottom of the strip, one image-height tall.
                Rectangle visitorBgRect = new Rectangle(visitorRect.x, visitorRect.height - msBgHeight, msBgWidth, msBgHeight);
                if(iconKey != null && !"".equals(iconKey)){
                    Image visitorColumnImg = swtResources.getImage(iconKey);
                    // The icon sprite holds eight equal frames side by side, and the frame drawn
                    // is chosen by the slot state passed in.
                    int visitorColumnWidth = visitorColumnImg.getBounds().width/8;
                    int visitorColumnHeight = visitorColumnImg.getBounds().height;
                    // Centres the icon vertically inside the background band rather than the whole
                    // strip.
                    int colHeight = visitorRect.height - msBgHeight + (msBgHeight-visitorColumnHeight)/2;
                    
                    // Column width: the strip width less 10 px, split evenly. Every tab gets this
                    // width whatever its icon size.
                    int visLength = (visitorRect.width - 10 )/columnCount;
                    
                    int visitorBgRectWidth = visitorBgRect.x;
                    int ow = 8;
                    // Worked example: a background 60 px wide gives nw = 44, and a column of 80
                    // gives able = 64 > 44, so one 44 px middle copy plus a 20 px remainder is
                    // drawn between the two 8 px caps, 80 px in all.
                    int able = (visLength - (ow*2)); // 伸缩长度 
                    int nw =  msBgWidth - (ow*2) ;    // 原本长度
                    // The selected background is painted only for an even frame, a negative
                    // selIndex and a skin other than the flat default skin.
                    if(mBackImg!=null && slotState%2==0 && selIndex<0 && !KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME)){
                    	//左边
                    	gc.drawImage(mBackImg, 0, 0,ow,msBgHeight,visitorBgRect.x, visitorBgRect.y,ow,msBgHeight);
                    	visitorBgRectWidth+=ow;
                    	//中间部分按伸缩长度平铺
                    	if(able > nw){
                    		int sss = (int)(able / nw) ;
                    		if(sss > 0){
                    			for(int i=0;i<sss;i++){
                    				gc.drawImage(mBackImg, ow, 0,nw,msBgHeight,visitorBgRectWidth, visitorBgRect.y,nw,msBgHeight);
                    				visitorBgRectWidth+=nw;
                    			}
                    		}
                    		// 最后一截 
                    		int lastNum = able % nw ;
                    		if(lastNum > 0){
                    			gc.drawImage(mBackImg, ow, 0,lastNum,msBgHeight,visitorBgRectWidth, visitorBgRect.y,lastNum,msBgHeight);
                    	    	visitorBgRectWidth+=lastNum;
                    		}
                    	}else{
                			// When the column is no wider than the native middle, a single slice
                			// of that middle, able px wide, is drawn.
                			gc.drawImage(mBackImg, ow, 0,able,msBgHeight,visitorBgRectWidth, visitorBgRect.y,able,msBgHeight);
                			visitorBgRectWidth += able;
                    	}
                    	// 右边
                    	gc.drawImage(mBackImg, msBgWidth-ow, 0,ow,msBgHeight,visitorBgRectWidth, visitorBgRect.y,ow,msBgHeight);
                    }
                    // The frame at x = frameWidth * slotState is drawn, centred in the column;
                    // frame 6 of an 8-frame strip 320 px wide starts at x = 240.
                    gc.drawImage(visitorColumnImg, visitorColumnWidth*slotState, 0,visitorColumnWidth,visitorColumnHeight,
                            visitorRect.x+(visLength-visitorColumnWidth)/2, colHeight,visitorColumnWidth,visitorColumnHeight);
                    
                    // The returned width is forced to the column share, so the caller's x advance
                    // and the hit box both equal visLength.
                    visitorBgRect.width = (visitorRect.width - 10 )/columnCount;
                }
                return visitorBgRect;
            }
        });

        MouseAdapter mouseListener = new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
            	Point point = new Point(e.x, e.y);
            	
            	// Every tab is put in its unselected frame first; the branch below then selects
            	// only the tab that was hit.
            	resetSelectionState(0);
                if(visitorListBounds != null && visitorListBounds.contains(point)){
                    // 访客列表 
                    resetVisitorView();
                }else if(microListBounds != null && microListBounds.contains(point)){
                	// 微信列表 
                	microSlotState = microSlot;
                	microUnread = false;
                	openWindow(KSMicroList.class);
                	topPanel.redraw();
                }else if(fellowListBounds != null && fellowListBounds.contains(point)){
                	// 同事列表 
                	fellowSlotState = 2;
                	openWindow(KSFellowList.class);
                	topPanel.redraw();
                }else if(recentListBounds != null && recentListBounds.contains(point)){
                	// 最近列表 
                	recentSlotState = recentSlot;
                	openWindow(KSRecentContact.class);
                	topPanel.redraw();
                }else if(allVisitorBounds != null && allVisitorBounds.contains(point)){
                	// 所有访客 
                	KSAllVisitorShell.show(mainShell, mainShell.getCentrRectangle());
                	restoreCurrentTab();
                	topPanel.redraw();
                }else{
                	// A click between tabs also restores the highlight that resetSelectionState
                	// cleared.
                	restoreCurrentTab();
                	topPanel.redraw();
                }
            }
            public void mouseDoubleClick(MouseEvent e) {
                Point point = new Point(e.x, e.y);
                if (visitorListBounds != null && visitorListBounds.contains(point)) {
                    Class showClass;
                    // A double click on the visitor tab swaps the tree variant: 1 becomes 3, and 3
                    // or any other value becomes 1.
                    switch (listMode) {
                    case 1:
                        listMode = 3;
                        showClass = KTree.class;
                        break;
                    case 3:
                        listMode = 1;
                        showClass = KSTree.class;
                        break;
                    default:
                        listMode = 1;
                        showClass = KSTree.class;
                        break;
                    }
                    // The mode is saved under "odl", which refreshSidebar reads when the visitor
                    // panel is next built.
                    myDao.updateConfigValue("odl", KSUtil.getString(Integer.valueOf(listMode)));
                    // Only the inner tree stack changes; the outer view and currentView stay as
                    // they are.
                    showListView(showClass);
                }
            }
        };
        topPanel.addMouseListener(mouseListener);
        
        topPanel.addMouseMoveListener(new MouseMoveListener() {
            @Override
            public void mouseMove(MouseEvent e) {
           	 Point point = new Point(e.x, e.y);
                if(visitorListBounds != null && visitorListBounds.contains(point)){
               	 // Each tab gets a delayed tooltip anchored at the pointer and the height of that
               	 // tab, plus a hand cursor; elsewhere the tip and cursor are cleared.
               	 frameUtil.showDelayedTip(topPanel, Messages.dl_visitorlist,new Rectangle(point.x,point.y,0,visitorListBounds.height));
               	 topPanel.setCursor(swtResources.getCursor(KS.HAND));
                }else if(microListBounds != null && microListBounds.contains(point)){
               	 frameUtil.showDelayedTip(topPanel, Messages.micro_dl_list,new Rectangle(point.x,point.y,0,microListBounds.height));
               	 topPanel.setCursor(swtResources.getCursor(KS.HAND));
                }else if(fellowListBounds != null && fellowListBounds.contains(point)){
               	 frameUtil.showDelayedTip(topPanel, Messages.dl_colleague,new Rectangle(point.x,point.y,0,fellowListBounds.height));
               	 topPanel.setCursor(swtResources.getCursor(KS.HAND));
                }else if(recentListBounds != null && recentListBounds.contains(point)){
                   	 frameUtil.showDelayedTip(topPanel, Messages.dl_lastvisitor_desc,new Rectangle(point.x,point.y,0,recentListBounds.height));
                   	 topPanel.setCursor(swtResources.getCursor(KS.HAND));
                    }else if(allVisitorBounds != null && allVisitorBounds.contains(point)){
                   	 frameUtil.showDelayedTip(topPanel, "所有访客",new Rectangle(point.x,point.y,0,allVisitorBounds.height));
                   	 topPanel.setCursor(swtResources.getCursor(KS.HAND));
                    }else{
               	 frameUtil.clearTip();
               	 topPanel.setCursor(null);
                }
            }
        });
         // Leaving the strip clears any pending tooltip so it cannot appear after the pointer is
         // gone.
         topPanel.addMouseTrackListener(new MouseTrackAdapter(){
             public void mouseExit(MouseEvent e) {
                 frameUtil.clearTip();
            }
        });
    }

    /**恢复访客视图*/
    private void resetVisitorView() {
        // Puts the visitor tab on its selected frame and the micro tab on its default frame before
        // switching views, because a click handler has just reset all tabs.
        paintState = 0;
        microSlotState = defaultMicroSlot;
    	microUnread = false;
        openWindow(Composite.class);
        
        topPanel.setFocus();
        topPanel.redraw();
    }

    public void showMicroList(Class classMicroList, boolean showMicroShell) {
        // Same steps as a micro-tab click; showMicroShell decides whether an already-built micro
        // list re-selects its item.
        resetSelectionState(0);
        microSlotState = microSlot;
        microUnread = false;
        openWindowMode(KSMicroList.class, showMicroShell);
        
        topPanel.redraw();
    }
    /**
     * 选择访客列表 或 员工列表 或  微信列表 
     */
    @Override
    public void openWindow(Class clazz){
        // openWindow always lets the micro list re-select its item; openWindowMode with false
        // skips that step for a list that already exists.
        openWindowMode(clazz, true);
    }
    /**
     * Works in two phases: state of the view being left is saved (drafts, dialog order), then the
     * target view is built on first use, tied to the message and shortcut panels, and raised. A
     * null class does nothing.
     */
    @Override
    public void openWindowMode(Class clazz,boolean showMicroShell){
        if (clazz == null) {
            return;
        }
        Composite currentPanel = null;
        // Leaving the visitor view saves the typed draft under the selected rec id. Mode 1 also
        // stores the dialogue order, and mode 3 releases its consult item.
        if(Composite.class.equals(currentView)){
            Long currentRecId = null;
            if (listMode == 1) {
                currentRecId = visitorList.getSelectedRecId();
                visitorList.saveDialogOrder();
            } else if (listMode == 3 && visitorListThree != null) {
                currentRecId = visitorListThree.getCurrentRecId();
                visitorListThree.releaseConsult();
            }
            if (messageCtrl != null) {
                messageCtrl.saveVisitorDraft(KSUtil.getLong(currentRecId));
            }
            LocalStatisticsImpl.getInstance();
        }else if(KSMicroList.class.equals(currentView)){
            if(microList != null){
            }
        }else if(KSFellowList.class.equals(currentView)){
            // fellowList is set whenever currentView is KSFellowList, since that view is only set
            // here after the list is built. A colleague's draft goes through the same
            // saveVisitorDraft, with the customer id converted via text to Long.
            BaseCustInfoForm selForm = fellowList.getSelectedForm();
            Integer currentCsId = null;
            if (selForm != null) {
                currentCsId = selForm.getBaseCustomerId();
            }
            if (messageCtrl != null) {
                messageCtrl.saveVisitorDraft(KSUtil.getLong(currentCsId+""));
            }
        }else if(KSRecentContact.class.equals(currentView)){
        	// The recent view stores its draft under its own selected rec id.
        	if(messageCtrl != null && recentContact != null){
        		Long currentRecId = recentContact.getSelectedRecId();
        		messageCtrl.saveVisitorDraft(KSUtil.getLong(currentRecId));
        	}
        }
        
        // currentView is set before any building, because updateShortcut, called through
        // showMessagePanel just below, reads it to decide which visitor card to show.
        currentView = clazz;
        if (clazz.equals(Composite.class)) {
        	showMessagePanel(KSMessage.class);
        	visitorSelIndex = -1;
            // The first visit builds the panel, and buildVisitorPanel ends in loadListMode, which
            // creates the tree for the current listMode.
            if (visitorPanel == null) {
                buildVisitorPanel(contentPanel);
            }
            /**
             * 显示 访客列表 同时 更新  聊天窗口 与 右侧当前 访客状态栏
             */
            Long currentRecId = null;
            showPanelForShell(Composite.class);
            Shell shellTop = getShell();
            if(shellTop instanceof MainShell){
                KSMessage message = ((MainShell) shellTop).getMessagePanel();
                if(message != null) {
                    // Stores the message panel's current page index in MessageCtrl before the
                    // visitor record is shown again.
                    int currentPageIndex = message.getCurrentPageIndex();
                    MessageCtrl currentCtrl = getMessageCtrl();
                    if(currentCtrl!=null){
                        currentCtrl.setLastIndex(currentPageIndex);
                    }
                } 
            }
            // In mode 1 visitorList exists here because loadListMode built it. The previous
            // selection is shown again in the message panel, re-selected, and the dialogue list is
            // re-sorted around it.
            if (listMode == 1) {
                currentRecId = visitorList.getSelectedRecId();
                notifyMessageCtrl(currentRecId, 1, Composite.class, true);
                visitorList.selectVisitorById(currentRecId);
                listCtrl.sortDialogueList(mainShell, currentRecId);
            } else if (listMode == 3 && visitorListThree != null) {
                currentRecId = visitorListThree.getCurrentRecId();
                // 通知访客记录管理器 展示 访客记录 
                notifyMessageCtrl(currentRecId, 1, Composite.class, true);
                visitorListThree.selectVisitorById(currentRecId);
            }
            currentPanel = visitorPanel;
            // Opening the visitor view cancels flickTaskA if one exists.
            if (flickTaskA != null) {
                flickTaskA.cancel();
            }
            // 加载访客信息保存的草稿 
            if( messageCtrl != null) {
                // Reloads the draft that the leave phase saved for this rec id, so typed text
                // survives switching tabs.
                messageCtrl.loadCurrentDraft(KSUtil.getLong(currentRecId));
            }
        } else if (clazz.equals(KSMicroList.class)) {
            microSelIndex = -1;
            showPanelForShell(KSMicroList.class);
            
            // First open: the panel is built, the message panel switched to KSMicroMessage,
            // visitors loaded from the local micro database, and nothing selected. Later opens
            // re-select only when showMicroShell is true.
            if (microList == null) {
                buildMicroPanel(contentPanel);
                showMessagePanel(KSMicroMessage.class);
                microList.loadVisitors(LocalDBMicroImpl.getInstance().getVisitorList());
                microList.selectItem(null,true);
            }else{
            	showMessagePanel(KSMicroMessage.class);
                if(showMicroShell){
                    microList.selectItem(null,true);
                }
            }
            currentPanel = microPanel;
            
            // Counts one micro-list visit in local statistics.
            LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_MICROLIST.name(), PCBuryDotKeys.DIALOGUE_MICROLIST.label(), "1");
        } else if (clazz.equals(KSFellowList.class)) {
        	// switchContent false makes the shortcut window open a null class, so the visitor card
        	// does not stay up for a colleague.
        	updateShortcut(KSMessage.class,false);
		    
            fellowSelIndex = -1;
            // Built on first open; a colleague who messaged before the list existed is selected
            // straight away.
            if(fellowList==null){
                fellowList = new KSFellowList(contentPanel, SWT.NONE,listCtrl);
                fellowList.initialize();
                if(pendingCustomerId != null){
                	fellowList.selectCustomer(pendingCustomerId);
                }
            }
            BaseCustInfoForm form = fellowList.getSelectedForm();
			Integer currentCsId = null;
			if (form != null) {
				currentCsId = form.getBaseCustomerId();
			}
            
            currentPanel = fellowList;
            if (flickTaskB != null) {
                flickTaskB.cancel();
            }
            
			// Clears the visitor card, as no visitor belongs to the colleague view; the last
			// argument is a caller tag string.
			MainCtrl.getInstance().getShortcutCtrl().showVisitorCard((BaseVisitorInfoForm)null,(String)null,(Long)null,"KSDialogList22");
			// Tab 2 is the colleague record tab, where visitors use 1. The Integer id becomes a
			// Long through its text.
			notifyMessageCtrl(currentCsId==null?null:Long.valueOf(currentCsId+""), 2, KSFellowList.class, false);
			if(messageCtrl != null) {
				messageCtrl.loadCurrentDraft(KSUtil.getLong(currentCsId+""));
			}
			showPanelForShell(KSFellowList.class);
			// The colleague's message panel is filled for the selected form, or cleared when no
			// colleague is selected.
			if(currentCsId!=null){
				fellowList.notifyMessagePanel(form);
			}else{
				fellowList.notifyMessagePanel(null);
			}
			
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_COLLEAGUELIST.name(), PCBuryDotKeys.DIALOGUE_COLLEAGUELIST.label(), "1");
        }else if(clazz.equals(KSRecentContact.class)){
            recentSelIndex = -1;
            
        	// With micro enabled the recent view is a two-sub-tab panel. The first build shows
        	// "mcs", and later opens re-show whichever sub-tab was chosen last.
        	if(microListEnabled){
            	if(recentPanel == null){
            		buildRecentTabs(contentPanel);
            	}else{
            		if(recentTab != null && recentTab.equals("wmc")){
            			showPanelForShell(KSMicroList.class);
            			showMessagePanel(KSMicroMessage.class);
            			showLastPanel(KSMicroRContactList.class);
            		}else if(recentTab != null && recentTab.equals("mcs")){
                        showPanelForShell(KSRecentContact.class);
                        showMessagePanel(KSMessage.class);
                        showLastPanel(KSRecentContact.class);
            		}
            	}
            	currentPanel = recentPanel;
            }else{
            	// 微信通道 不启用  
                showPanelForShell(KSRecentContact.class);
                showMessagePanel(KSMessage.class);
            	
            	if(recentContact == null){
                    buildRecentPanel(contentPanel);
                }
                Long currentRecId = recentContact.getSelectedRecId();
                
                // With no selected recent visitor, the keyword flag is cleared.
                if(currentRecId == null){
                	recentContact.setIfKeyword(null, false);
                }
                // 通知访客记录管理器 展示 访客记录 
                notifyMessageCtrl(currentRecId, 1, KSRecentContact.class, true);
            	
                // Clears the card's shown and current rec ids so the card reloads for the recent
                // selection instead of keeping the visitor-view one.
                if(recentContact != null) {
                	if(mainShell instanceof MainShell){
                		KSVisitorCard mainPanel = mainShell.getKsShortcut().getVisitorCardPanel();
                		if(mainPanel != null){
                        	mainPanel.setShownRecId(null);
                        	mainPanel.setCurrentRecId(null);
                		}
                	}
                	recentContact.restoreSelection();
                    recentContact.refreshLastWord();
                }
            	currentPanel = lastPanel;
            }
        	LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_LASTLIST.name(), PCBuryDotKeys.DIALOGUE_LASTLIST.label(), "1");
        }
        // Re-evaluates the blink flags for the new view, so the tab being opened stops blinking; a
        // failure is only logged so the view switch below still happens.
        try {
            refreshViewFlag(clazz, fellowUnread);
        } catch (Throwable e) {
            PrintInfoUtil.print(e);
        }

        // Raising the panel comes last, after every build and notification; layout() on the parent
        // makes the new top control show.
        if (currentPanel != null) {
            outerStack.topControl = currentPanel;
            currentPanel.getParent().layout();
        }
    }
    /**
     * 创建最近联系人面板
     * @param contentPanel
     */
    private void buildRecentPanel(Composite contentPanel){
    	// On the main shell a 31 px query bar goes on top; on the Dirsir shell a 30 px bar with
    	// the left-panel toggle goes at the bottom. The recent list fills the rest.
    	try {
    	    lastPanel = new Composite(contentPanel, SWT.NONE);
            GridData listData = new GridData(GridData.FILL_BOTH);
            lastPanel.setLayoutData(listData);
            lastPanel.setLayout(new BorderLayout());
            
            Shell shellTop = getShell();
            Composite leftQueryComp = null;
            String prompt = "";
            GridData gridData = new GridData(GridData.FILL, GridData.CENTER, true, true);
            
            if(shellTop instanceof MainShell){
                leftQueryComp = new Composite(lastPanel, SWT.NONE);
                leftQueryComp.setLayoutData(new BorderData(SWT.TOP, -1, 31));
                GridLayout gridLayout = frameUtil.createZeroMarginLayout(2);
                gridLayout.marginRight = 10;
                leftQueryComp.setLayout(gridLayout);
                leftQueryComp.setBackground(swtResources.getColor(R.color_white));
                leftQueryComp.setBackgroundMode(SWT.INHERIT_FORCE);
                gridData.heightHint = 31;
                prompt = R.main_query;
            }
            
            recentContact = new KSRecentContact(KSDialogList.this,lastPanel, SWT.NONE,listCtrl);
            recentContact.setLayoutData(new BorderData());
            // Gives the recent list the unread-count map of the active tree variant, or null when
            // that tree is not built yet.
            recentContact.setUnreadCounts(getUnreadCountMap());
            boolean isDirsir = false;
            if (shellTop instanceof DirsirMainShell) {
                //创建左导航按钮 
                isDirsir = true;
                DirsirMainShell dirsirMainShell = (DirsirMainShell) shellTop;
                leftQueryComp = new Composite(lastPanel, SWT.NONE);
                GridLayout gridLayout = frameUtil.createZeroMarginLayout(3);
                gridLayout.marginBottom = 1;
                gridLayout.marginLeft = 5;
                gridLayout.marginRight = 10;
                gridLayout.horizontalSpacing = 5;
                leftQueryComp.setLayout(gridLayout);
                leftQueryComp.setLayoutData(new BorderData(SWT.BOTTOM, -1, 30));
                
                leftQueryComp.setBackground(swtResources.getColor(R.color_white));
                leftQueryComp.setBackgroundMode(SWT.INHERIT_FORCE);
                gridData.heightHint = 30;
                prompt = R.dirsir_query;
                buildLeftToggle(dirsirMainShell, leftQueryComp);
            }
            
            KSVistorQuery vq = new KSVistorQuery(leftQueryComp, SWT.DOUBLE_BUFFERED, listCtrl) {
                @Override
                public void fillItemList() {
                    // The search field picks the query: dialogue text uses server type 1, visitor
                    // track uses type 4, and anything else searches the recent items in memory.
                    int type = -1;
                    String field = getSearchField();
                    if(Messages.dialog_dialogue.equals(field)){
                        type = 1;
                    }else if(Messages.dialog_visitortrack.equals(field)){
                        type = 4;
                    }
                    if(type == -1){
                        ConcurrentHashMap items = recentContact.getLastItems();
                        for(Long recId : (Set<Long>) items.keySet()){
                            BaseVisitorInfoForm visitorForm = (BaseVisitorInfoForm)((KLastItem)items.get(recId)).getUserObject();
                            String recentStatus = myDao.getStringConfigValue(PcConstant.RECENTSTATUS);
                            // An item is offered only when matchesRecentFilter returns false for
                            // the saved RECENTSTATUS value.
                            if(!recentContact.matchesRecentFilter(visitorForm, recentStatus)){
                                this.addFilteredItem(visitorForm.getBaseVisitorName(), visitorForm);
                            }
                        }
                    }else{
                        // Types 1 and 4 run a server query that returns rec ids through the
                        // callback; only ids that are also in the recent list are offered.
                        // doException does nothing, so a failed query offers no items.
                        queryRecentRecords(type, new KsCommCommand() {
                            @Override
                            public void doException(Throwable ex) {
                            }
                            
                            @Override
                            public void doCallback(Object callbackResult) {
                                ConcurrentHashMap items = recentContact.getLastItems();
                                for(Long recId : (List<Long>)callbackResult){
                                    KLastItem selectedItem = (KLastItem)items.get(recId);
                                    if(selectedItem!=null){
                                        BaseVisitorInfoForm visitorForm = (BaseVisitorInfoForm)selectedItem.getUserObject();
                                        String recentStatus = ResourceInterface.myDao.getStringConfigValue(PcConstant.RECENTSTATUS);
                                        if(!recentContact.matchesRecentFilter(visitorForm, recentStatus)){
                                            String name = visitorForm.getBaseVisitorName();
                                            addFilteredItem(name, visitorForm);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            };
            // 15 px left and 40 px right padding are reserved inside the query box.
            vq.setLeftRect(new Rectangle(0, 0, 15, 0));
            vq.setRightRect(new Rectangle(0, 0, 40, 0));
            vq.setLayoutData(gridData);
            vq.initQuery(0, prompt, new Listener() {
                @Override
                public void handleEvent(Event e) {
                    // Each form class gives its rec id through a different getter:
                    // TdVisitorInfoForm uses getRecId, the micro and SDK forms use getBaseRecId.
                    KSComboItem selectedItem = (KSComboItem) (e.data);
                    Object form = selectedItem.getValue();
                    if (form instanceof TdVisitorInfoForm) {
                        TdVisitorInfoForm visitorInfoForm = (TdVisitorInfoForm) form;
                        recentContact.updateVisitorSelection(visitorInfoForm.getRecId());
                    }else if(form instanceof WxVisitorDialogForm){
                        WxVisitorDialogForm visitorInfoForm = (WxVisitorDialogForm) form;
                        recentContact.updateVisitorSelection(visitorInfoForm.getBaseRecId());
                    }else if(form instanceof SdkTdVisitorInfoForm){
                        SdkTdVisitorInfoForm visitorInfoForm = (SdkTdVisitorInfoForm) form;
                        recentContact.updateVisitorSelection(visitorInfoForm.getBaseRecId());
                    }
                    LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_QUERYVISITOR.name(), PCBuryDotKeys.DIALOGUE_QUERYVISITOR.label(), "1");
                }
            },false);
            Text text = vq.getInputText();
            text.setFont(swtResources.getFont(FontResources.f10, SWT.NONE));
            
            SWTUtil.addTipFocusListener(text, Messages.visitor_find_tip);
            
            String recentStatus = myDao.getStringConfigValue(PcConstant.RECENTSTATUS);
            filterLabel = projectGuiUtil.createLabelLink(leftQueryComp, "已筛选");
            GridData gridData2 = new GridData(40, -1);
            gridData2.horizontalIndent = 10;
            filterLabel.setLayoutData(gridData2);
            // The label text is set once per saved entry, so it ends with the text for the last
            // entry; "ALL,ONESELF" ends as "已筛选", and an empty setting shows "筛选".
            List list = StringUtils.stringToList(recentStatus,",");
            if(list.size() > 0){
                for(int i=0;i<list.size();i++){
                    String filedStr = (String)list.get(i);
                    updateFilterLabel(filterLabel,filedStr);
                }
            }else{
                updateFilterLabel(filterLabel,"");
            }
            // isDirsir is fixed when the panel is built, so the menu always opens above a bottom
            // bar or below a top bar.
            bindFilterLabel(filterLabel,isDirsir);
            // The recent contacts are loaded only after the list and its filter label exist.
            MainCtrl.getInstance().loadRecentContacts();
        } catch (Throwable e) {
            // Any failure is logged and the panel may stay partly built; the caller continues with
            // whatever fields were set.
            PrintInfoUtil.print(" 创建最近联系人的访客 ",e);
        }
    }
    
    /**
     * Returns "筛选" for an empty value or ALL and "已筛选" for any other key; a null label only gets
     * the computed text back.
     */
    private String updateFilterLabel(Label label,String fieldStr) {
        String title = "筛选";
        if(!StringUtils.isEmpty(fieldStr) &&  !StringUtils.isEquals(PcConstant.RECENTKEY.ALL.name(),fieldStr)) {
            // 已经有选中的内容  ， 显示已筛选
            title = "已筛选";
        }
        if(label != null){
            label.setText(title);
        }
        return title;
    }
    private void bindFilterLabel(Label label,final boolean isDirsir) {
        if(label != null){
            // MouseClickListener fires once per click; the label from the event is passed on so
            // the menu is placed against it.
            label.addMouseListener(new MouseClickListener() {
                @Override
                public void mouseClick(MouseEvent e) {
                    Label label = (Label)e.widget;
                    showFilterMenu(label,isDirsir);
                }
            });
        }
    }
    /**
     * Builds the menu on first use and places it at the label's left edge, 10 px below the label's
     * y for a top bar or 20 px above it for a bottom bar.
     */
    protected void showFilterMenu(Label label,boolean isDirsir) {
        if (filterMenu == null || filterMenu.isDisposed()) {
            buildFilterMenu();
        }
        if (filterMenu != null && !filterMenu.isDisposed()) {
            Rectangle cr = label.getBounds();
            if(isDirsir){
                cr.y-=20;
            }else{
                cr.y+=10;
            }
            Point point = label.toDisplay(new Point(cr.x, cr.y));
            filterMenu.setLocation(point.x - cr.x, point.y);
            
            //加载按钮列表里的状态 
            List list = StringUtils.stringToList(myDao.getStringConfigValue(PcConstant.RECENTSTATUS),",");
            if(list.size() > 0){
                for(int i=0;i<list.size();i++){
                    String str = (String)list.get(i);
                    
                    if(PcConstant.RECENTKEY.ALL.name().equals(str)){
                        allItem.setSelection(true);
                    }
                    
                    if(PcConstant.RECENTKEY.VISITRNONUM.name().equals(str)){
                        noMsgItem.setSelection(true);
                    }
                    if(PcConstant.RECENTKEY.WEIXIN_EXCEED48.name().equals(str)){
                        exceed48Item.setSelection(true);
                    }
                    if(PcConstant.RECENTKEY.WEIXIN_WITHIN48.name().equals(str)){
                        within48Item.setSelection(true);
                    }
                    if(PcConstant.RECENTKEY.ONESELF.name().equals(str)){
                        oneselfItem.setSelection(true);
                    }
                    if(PcConstant.RECENTKEY.MONITORING.name().equals(str)){
                        monitorItem.setSelection(true);
                    }
                    if(PcConstant.RECENTKEY.VISITRNUM.name().equals(str)){
                        visitorNumItem.setSelection(true);
                    }
                }
            }
            filterMenu.setVisible(true);
        }
    }
    /**
     * Unchecks all seven filter items.
     */
    private void clearFilterMenu() {
         // 全部 
        allItem.setSelection(false);
        noMsgItem.setSelection(false);
        visitorNumItem.setSelection(false);
        exceed48Item.setSelection(false);
        within48Item.setSelection(false);
        oneselfItem.setSelection(false);
        monitorItem.setSelection(false);
    }
    /**
     * Returns at once when a live menu exists, so items and listeners are never added twice.
     * Otherwise seven check items are created, checked from the saved setting, and given one
     * shared listener.
     */
    private void buildFilterMenu() {
        if(filterMenu!= null && !filterMenu.isDisposed()) {
            return ;
        }
        filterMenu = new Menu(getShell());
        // 加载已有配置 
        List list = StringUtils.stringToList(myDao.getStringConfigValue(PcConstant.RECENTSTATUS),",");
        // 全部 
        allItem = new MenuItem(filterMenu, SWT.CHECK);
        allItem.setText(Messages.base_all);
        
        oneselfItem = new MenuItem(filterMenu, SWT.CHECK);
        oneselfItem.setText("自己对话");
        monitorItem = new MenuItem(filterMenu, SWT.CHECK);
        monitorItem.setText("监控对话");
        
        noMsgItem = new MenuItem(filterMenu, SWT.CHECK);
        noMsgItem.setText(Messages.dialog_showonomsg);
        visitorNumItem = new MenuItem(filterMenu, SWT.CHECK);
        visitorNumItem.setText(Messages.dialog_showomsg);
        exceed48Item = new MenuItem(filterMenu, SWT.CHECK);
        exceed48Item.setText(Messages.dialog_exceed);
        within48Item = new MenuItem(filterMenu, SWT.CHECK);
        within48Item.setText(Messages.dialog_within);
        
        if(list.contains(PcConstant.RECENTKEY.ALL.name())){
            allItem.setSelection(true);
        }
        
        if(list.contains(PcConstant.RECENTKEY.VISITRNUM.name())){
            visitorNumItem.setSelection(true);
        }
        if(list.contains(PcConstant.RECENTKEY.VISITRNONUM.name())){
            noMsgItem.setSelection(true);
        }
        if(list.contains(PcConstant.RECENTKEY.ONESELF.name())){
            oneselfItem.setSelection(true);
        }
        if(list.contains(PcConstant.RECENTKEY.MONITORING.name())){
            monitorItem.setSelection(true);
        }
        if(list.contains(PcConstant.RECENTKEY.WEIXIN_EXCEED48.name())){
            exceed48Item.setSelection(true);
        }
        if(list.contains(PcConstant.RECENTKEY.WEIXIN_WITHIN48.name())){
            within48Item.setSelection(true);
        }
        
        // Toggles one key in the saved comma list. VISITRNUM and VISITRNONUM exclude each other,
        // as do the two 48-hour keys; any non-ALL key drops ALL, and choosing ALL leaves only ALL.
        SelectionAdapter selectionAdapter = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                MenuItem item = (MenuItem) e.widget;
                String text = item.getText();
                String type = myDao.getStringConfigValue(PcConstant.RECENTSTATUS);
                List list = StringUtils.stringToList(type,",");
                String more = "";
                 
                // Items with translated text are matched by text; the two items with literal text
                // are matched by identity further down.
                if(Messages.base_all.equals(text)){
                    more = PcConstant.RECENTKEY.ALL.name();
                    noMsgItem.setSelection(false);
                    visitorNumItem.setSelection(false);
                    exceed48Item.setSelection(false);
                    within48Item.setSelection(false);
                    oneselfItem.setSelection(false);
                    monitorItem.setSelection(false);
                }else if(Messages.dialog_showomsg.equals(text)){
                    more = PcConstant.RECENTKEY.VISITRNUM.name();
                    if(list.contains(PcConstant.RECENTKEY.VISITRNONUM.name())){
                        list.remove(PcConstant.RECENTKEY.VISITRNONUM.name());
                        noMsgItem.setSelection(false);
                    }
                    allItem.setSelection(false);
                }else if(Messages.dialog_showonomsg.equals(text)){
                    more = PcConstant.RECENTKEY.VISITRNONUM.name();
                    if(list.contains(PcConstant.RECENTKEY.VISITRNUM.name())){
                        list.remove(PcConstant.RECENTKEY.VISITRNUM.name());
                        visitorNumItem.setSelection(false);
                    }
                    allItem.setSelection(false);
                }else if(Messages.dialog_exceed.equals(text)){
                    more = PcConstant.RECENTKEY.WEIXIN_EXCEED48.name();
                    allItem.setSelection(false);
                    if(list.contains(PcConstant.RECENTKEY.WEIXIN_WITHIN48.name())){
                        list.remove(PcConstant.RECENTKEY.WEIXIN_WITHIN48.name());
                        within48Item.setSelection(false);
                    }
                }else if(Messages.dialog_within.equals(text)){
                    more = PcConstant.RECENTKEY.WEIXIN_WITHIN48.name();
                    allItem.setSelection(false);
                    if(list.contains(PcConstant.RECENTKEY.WEIXIN_EXCEED48.name())){
                        list.remove(PcConstant.RECENTKEY.WEIXIN_EXCEED48.name());
                        exceed48Item.setSelection(false);
                    }
                }else if(item.equals(oneselfItem)){
                    more = PcConstant.RECENTKEY.ONESELF.name();
                    allItem.setSelection(false);
                }else if(item.equals(monitorItem)){
                    more = PcConstant.RECENTKEY.MONITORING.name();
                    allItem.setSelection(false);
                }else more = "";
                // Clicking a key already in the list removes it. For example, "VISITRNUM" plus a
                // click on the no-message item removes VISITRNUM, then adds VISITRNONUM, saving
                // "VISITRNONUM".
                if(list.contains(more)){
                    list.remove(more);
                }else{
                    // Choosing ALL when it is not saved replaces the whole list, so
                    // "ONESELF,MONITORING" becomes "ALL".
                    if(Messages.base_all.equals(text)){
                        list = new ArrayList();
                    }else list.remove(PcConstant.RECENTKEY.ALL.name());
                    list.add(more);
                }
                // An empty list shows "筛选"; otherwise the label follows the key just clicked.
                if (list.size() == 0) {
                    updateFilterLabel(filterLabel, "");
                } else {
                    updateFilterLabel(filterLabel, more);
                }
                // Saves first, then refreshRecent rebuilds the list, which reads the new setting
                // through the recent list's filter.
                myDao.updateConfigValue(PcConstant.RECENTSTATUS,StringUtils.listToString(list, ","));
                refreshRecent();
            }
        };
        allItem.addSelectionListener(selectionAdapter);
        visitorNumItem.addSelectionListener(selectionAdapter);
        noMsgItem.addSelectionListener(selectionAdapter);
        exceed48Item.addSelectionListener(selectionAdapter);
        within48Item.addSelectionListener(selectionAdapter);
        oneselfItem.addSelectionListener(selectionAdapter);
        monitorItem.addSelectionListener(selectionAdapter);
    }

    public void refreshRecent() {
    	// Does nothing until the recent list exists. It is rebuilt from the system frame's recent
    	// visitors plus every visitor the controller holds, for the current view.
    	if(recentContact != null){
    		List recentList = SystemFrame.getInstance().getRecentVisitors();
    		List visitors = listCtrl.getAllVisitors();
            recentContact.initVisitors(visitors,recentList,getCurrentView());
    	}
	}
	

    public void showPanelForShell(Class clazz) {
    	// Falls back to this control's shell when MainCtrl had no main shell at construction.
    	if(mainShell == null)
            mainShell = (KSVerShell) getShell();
        // On the Dirsir shell each list view picks its right-hand content. On the main shell only
        // the message panel changes: KSMessage for the visitor view, none for colleagues, and
        // KSMicroMessage for the micro and recent views.
        if (mainShell instanceof DirsirMainShell) {
            DirsirMainShell dirsirShell = (DirsirMainShell) mainShell;
            
            if (Composite.class.equals(clazz)) {
                dirsirShell.setDialogListClass(KSDialogList.class);
                dirsirShell.resetShortcutStates(0);
                
                // Mini-program visitors keep a micro-style right panel: a KSMicroDatum content
                // view is swapped for the visitor card, and a KSMessageVisitorInfo content view is
                // shown again.
                if(KSMicroCtrl.getInstance().isMiniProgramVisitor(dirsirShell.getVisitor())){
                    Class contentClass = dirsirShell.contentClass;
                    if(KSMicroDatum.class.equals(contentClass)){
                        dirsirShell.switchView(KSVisitorCard.class, false);
                    }else if(KSMessageVisitorInfo.class.equals(contentClass)){
                        dirsirShell.switchView(KSMessageVisitorInfo.class, false);
                    }
                }else{
                    dirsirShell.switchView(dirsirShell.activeClass, false);
                }
            } else if (KSMicroList.class.equals(clazz)) {
                dirsirShell.setDialogListClass(KSMicroList.class);
                dirsirShell.resetShortcutStates(0);
                dirsirShell.switchView(dirsirShell.contentClass, false);
            } else if (KSFellowList.class.equals(clazz)) {
                dirsirShell.setDialogListClass(KSFellowList.class);
                dirsirShell.resetShortcutStates(0);
                dirsirShell.switchView(KSShortcut.class, false);
            } else if(KSRecentContact.class.equals(clazz)){
                dirsirShell.setDialogListClass(KSRecentContact.class);
                dirsirShell.resetShortcutStates(0);
                Class currentClass = dirsirShell.getCurrentClass();
                
                // The recent view's right panel follows the selected item's type: a micro form
                // uses contentClass, a web visitor form uses activeClass, and a null class falls
                // back to activeClass.
                if(recentContact != null) {
                	KItem selectedNode = recentContact.getSelectedItem();
                	if(selectedNode != null){
                		Object selectedData = selectedNode.getUserObject();
                    	if(selectedData instanceof WxVisitorDialogForm){
                    		currentClass = dirsirShell.contentClass;
                    	}else if(selectedData instanceof TdVisitorInfoForm){
                    		currentClass = dirsirShell.activeClass;
                    	}
                	}
                }
                if(currentClass==null){
                	currentClass = dirsirShell.activeClass;
                }
                dirsirShell.switchView(currentClass, false);
            }
        } else if (Composite.class.equals(clazz)) {
            showMessagePanel(KSMessage.class);
        } else if (!KSFellowList.class.equals(clazz)) {
            showMessagePanel(KSMicroMessage.class);
        }
	}
    /**
     * The header row has five grid columns: a spacer, the waiting button, the auto-insert label,
     * the limit combo and a spacer. The micro list fills the space below it.
     */
    private void buildMicroPanel(Composite contentPanel) {
    	microPanel = new Composite(contentPanel,SWT.NONE);
    	microPanel.setLayout(frameUtil.createZeroMarginLayout(1));
        Composite queryComp = new Composite(microPanel, SWT.NONE);
        GridLayout gridLayout = frameUtil.createZeroMarginLayout(5);
        gridLayout.marginLeft = 5;
        queryComp.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.heightHint = 31;
        queryComp.setLayoutData(gridData);
        queryComp.setBackground(swtResources.getColor(R.microColor_ashWhite));

        Label label = projectGuiUtil.createLabel(queryComp, SWT.NONE);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        waitingBtn = new KSIconBtn(queryComp, SWT.NONE);
        waitingBtn.setText(Messages.micro_waiting);
        waitingBtn.setButtonWithColumns(R.microImg_wainsert, R.microImg_inserticon, 3, new Listener() {
            @Override
            public void handleEvent(Event event) {
            	// Resets the button's icon frame to 0. An open waiting shell is minimized or
            	// restored; otherwise a new 740 x 420 shell is created, filled, centred and
            	// opened. The wait count is queried again in either case.
            	waitingBtn.setIconIndex(0);
                if (waitingShell != null && !waitingShell.isClosed()) {
                    waitingShell.toggleMinimized();
                } else {
                    waitingShell = new KSWaitingShell(getShell());
                    waitingShell.initData();
                    waitingShell.setSize(740, 420);
                    waitingShell.centerShellIfValid(waitingShell);
                    waitingShell.open();
                }
                KSMicroCtrl.getInstance().queryWaitNum(false);
            }
        });
        label = projectGuiUtil.createLabel(queryComp, SWT.NONE, Messages.micro_autoinsert+"：");
        GridData gridData3 = new GridData();
        gridData3.horizontalIndent = 15;
        label.setLayoutData(gridData3);
        
        // Entry 0 means off; the others run from 5 to 30 in steps of 5, and loadMicroLimit selects
        // index 4 ("20") when the server gives no value.
        microLimitCombo = projectGuiUtil.createCombo(queryComp, SWT.READ_ONLY);
        microLimitCombo.add(Messages.micro_close);
        microLimitCombo.add("5");
        microLimitCombo.add("10");
        microLimitCombo.add("15");
        microLimitCombo.add("20");
        microLimitCombo.add("25");
        microLimitCombo.add("30");
        
        label = projectGuiUtil.createLabel(queryComp, SWT.NONE);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        microList = new KSMicroList(microPanel, SWT.NONE,listCtrl);
        microList.setLayoutData(new GridData(GridData.FILL_BOTH));
        SelectionAdapter sAdapter = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Object widget = e.widget;
                // A new choice is sent as "limit" through "wx_updateLimit", with "off" sent as
                // "0"; the server reply is not read.
                if (widget.equals(microLimitCombo)) {
                	String limitStr =  microLimitCombo.getText();
                	if(Messages.micro_close.equals(limitStr)){
                		limitStr = "0";
                	}
                	Map model = new HashMap();
                	model.put("limit", limitStr);
                	listCtrl.saveLimitCore("wx_updateLimit", model, new KsCommCommandImpl(KSDialogList.this){
                		@Override
                		public void onResult(Object result){
                		}
                	});
                }
            }
        };
        microLimitCombo.addSelectionListener(sAdapter);
        
        // The stored limit is fetched after the listener is attached; programmatic select calls on
        // an SWT Combo send no Selection event, so loading does not post it back.
        loadMicroLimit();
    }
    private void loadMicroLimit() {
    	listCtrl.saveLimitCore("wx_getLimit", null, new KsCommCommandImpl(KSDialogList.this){
    		@Override
    		public void onResult(Object result){
    			// A null reply selects "20", 0 selects "off", and any other value is shown as its
    			// text, so 15 shows "15".
    			Integer curLimit =  KSUtil.getInteger(result);
    			if(curLimit == null){
    				microLimitCombo.select(4);
    			}else{
    				if(curLimit.intValue() == 0){
    					microLimitCombo.select(0);
    				}else{
    					microLimitCombo.setText(KSUtil.getString(result));
    				}
    			}
    		}
    	});
    }
	private void buildRecentTabs(Composite contentPanel){
        recentPanel = new Composite(contentPanel, SWT.NONE);
        recentPanel.setLayout(frameUtil.createZeroMarginLayout(1));
        // The recent panel opens on the "mcs" sub-tab, matching the showLastPanel and
        // showMessagePanel calls at the end.
        recentTab = "mcs";
        Composite queryComp = new Composite(recentPanel, SWT.DOUBLE_BUFFERED);
        queryComp.setLayout(new GridLayout(2,false));
        queryComp.setBackground(swtResources.getColor(R.microColor_ashWhite));
        GridData listPanelData = new GridData(GridData.FILL_HORIZONTAL);
        listPanelData.heightHint = 32;
        queryComp.setLayoutData(listPanelData);
        
        
        queryComp.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Composite compIte = (Composite)e.widget;
				gc.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));
				Rectangle cr = compIte.getClientArea();
				int width = 15;
				int widthWmc = 75;
				int heightWmc = 22;
			    // Two 75 x 22 sub-tabs with 15 px gaps are centred; a 280 px bar gives x = (280 -
			    // 150 - 30) / 2 = 50.
			    int x = (cr.width - 2 * widthWmc - 2 * width)/2;
			    int y = (cr.height-heightWmc)/2;
			    Color sourceColor = gc.getForeground();
			    Rectangle rawLastRect = new  Rectangle(x,y, 0, 0);
			    // The chosen sub-tab uses the skin's image from languageKey with white text; the
			    // other uses mainLast_reule and the original foreground.
			    String iconKey = R.mainLast_reule;
			    if(recentTab != null && !"mcs".equals(recentTab)){
			    	gc.setForeground(sourceColor);
			    }else{
					gc.setForeground(swtResources.getColor(R.color_white));
				    iconKey = languageKey();
			    }
			    // drawImage returns the painted bounds, kept as the click box and used to centre
			    // the label text.
			    mcsTabBounds = swtResources.drawImage(gc, rawLastRect, iconKey);
			    Point sizemcs = gc.textExtent(Messages.micro_cs);
				int mcsX = (mcsTabBounds.width-sizemcs.x)/2+mcsTabBounds.x;
				int mcsY = (cr.height - sizemcs.y)/2;
				gc.drawString(Messages.micro_cs, mcsX, mcsY, true);
				
				String statusStr = "|";
				gc.setForeground(swtResources.getColor(R.microColor_dlline));
				Point sizeCspl = gc.textExtent(statusStr);
				y = (cr.height - sizeCspl.y)/2;
				// The "|" separator sits 15 px after the first sub-tab; the second sub-tab starts
				// 15 px after the separator.
				x = mcsTabBounds.x+mcsTabBounds.width+width;
				gc.drawString(statusStr, x, y, true);
				
				String wmcSourceUrl;
				if(recentTab != null && "wmc".equals(recentTab)){
				    gc.setForeground(swtResources.getColor(R.color_white));
                    wmcSourceUrl = languageKey();
				}else{
				    wmcSourceUrl = R.mainLast_reule;
				    gc.setForeground(sourceColor);
				}
				x+= width+sizeCspl.x;
				y = (cr.height-heightWmc)/2;
				
			    Rectangle rawLastWmcRect = new  Rectangle(x,y, 0, 0);
			    wmcTabBounds = swtResources.drawImage(gc, rawLastWmcRect, wmcSourceUrl);
			    // If the second image could not be drawn, its label is skipped and wmcTabBounds
			    // stays null, so clicks cannot hit it.
			    if(wmcTabBounds != null){
			    	Point size2wmc = gc.textExtent(Messages.micro_ms);
			    	int wmcX = (wmcTabBounds.width-size2wmc.x)/2+wmcTabBounds.x;
			    	int wmcY = (cr.height - size2wmc.y)/2;
			    	gc.drawString(Messages.micro_ms, wmcX, wmcY,true);
			    }
			    gc.setForeground(sourceColor);
			}
			private String languageKey(){
			    String rawLastRule = R.mainLast_reule;
		        // Drops the last character of SKIN_NAME and looks up "mainLast_" plus the rest, so
		        // each skin has its own selected image.
		        String ruleName = SWTResourceManager.SKIN_NAME.substring(0,SWTResourceManager.SKIN_NAME.length()-1);
		        return R.getLanguageString("mainLast_" +ruleName);
			}
		});
        
        queryComp.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				Point pointNow = new Point(e.x,e.y);
				Composite comp = (Composite)e.widget;
				if(wmcTabBounds != null && wmcTabBounds.contains(pointNow)){
					// showPanelForShell runs first and showMessagePanel last, so the message panel
					// matches the sub-tab even where showPanelForShell chose another.
					recentTab = "wmc";
					//同时 显示 相关联的 快捷方式组件  以及 消息界面组件 
					showPanelForShell(KSMicroList.class);
			        showLastPanel(KSMicroRContactList.class);
			        showMessagePanel(KSMicroMessage.class);
			        comp.redraw();
				}else if(mcsTabBounds != null && mcsTabBounds.contains(pointNow)){
					recentTab = "mcs";
					showPanelForShell(KSRecentContact.class);
                    showLastPanel(KSRecentContact.class);
                    showMessagePanel(KSMessage.class);
                    comp.redraw();
				}
			}
		});
        
        // The sub-tab content sits in its own stack below the bar, separate from the outer content
        // stack.
        lastStack = new StackLayout();
        lastContainer = new Composite(recentPanel, SWT.NONE);
        lastContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
        lastContainer.setLayout(lastStack);
        
        showLastPanel(KSRecentContact.class);
        showMessagePanel(KSMessage.class);
	}
	private void showLastPanel(Class clazz){
		// Does nothing before buildRecentTabs has created lastContainer.
		if(clazz == null || lastContainer == null){
			return;
		}
		Composite composite = null;
		if(KSRecentContact.class.equals(clazz)){
			// In the micro-enabled layout the recent list is created here inside lastContainer.
			// Each visit reloads its visitors and shows its selection's record again.
			if(recentContact == null){
	            recentContact = new KSRecentContact(KSDialogList.this,lastContainer, SWT.NONE,listCtrl);
	            recentContact.setUnreadCounts(getUnreadCountMap());
			}
			
            Long currentRecId = recentContact.getSelectedRecId();
			List recentList = frameUtil.getRecentVisitors();
            recentContact.initVisitors(listCtrl.getAllVisitors(),recentList,clazz);
            
            // 通知访客记录管理器 展示 访客记录 
            notifyMessageCtrl(currentRecId, 1, KSRecentContact.class, true);
            
            if(currentRecId == null){
            	recentContact.setIfKeyword(null, false);
            }
            composite = recentContact;
		}else if(KSMicroRContactList.class.equals(clazz)){
			// The micro recent panel is built once; each visit clears its selection and reloads
			// its data.
			if(microLastPanel == null){
				microLastPanel = new KSMicroLastPanel(lastContainer,SWT.NONE);
				microLastPanel.initUi();
			}
			
			microLastPanel.selectItem(null,false);
			microLastPanel.initData();
			composite = microLastPanel;
		}
		// lastView is set even when the class matched neither branch, but the stack changes only
		// when a panel was chosen.
		lastView = clazz;
		if(composite != null){
			lastStack.topControl = composite;
			composite.getParent().layout();
		}
	}
	private ConcurrentHashMap<Long,Integer> getUnreadCountMap(){
		// Null when the tree for the current mode has not been built.
		if(visitorList != null && listMode == 1){
	    	return visitorList.getUnreadCounts();
	    }else if(visitorListThree != null && listMode == 3){
	    	return visitorListThree.getUnreadMap();
	    }
		return null;
	}
    /**
     * 切换消息面板与快捷窗口
     * @param clazz
     */
    private void showMessagePanel(Class clazz){
        // Always switches content, so the visitor card follows the selection in the visitor and
        // recent views.
        updateShortcut(clazz, true);
    }
    /**
     * 所有快捷窗口  通知  
     * @param clazz
     * @param switchContent 是否切换快捷窗口内容
     */
    private void updateShortcut(Class clazz,boolean switchContent){
        if(KSMessage.class.equals(clazz)){
            // 网页 端访客 快捷方式显示 
            mainShell.setMesagePanel(KSMessage.class,"KSVisitorListThree 2");
            KSShortcut ksShortcut = mainShell.getKsShortcut();
            if(ksShortcut != null){
                if(switchContent){
                    // The card shows the active tree's selection in the visitor view or the recent
                    // list's selection in the recent view; other views leave the card as it is.
                    if(Composite.class.equals(currentView)){// 访客列表 视图 
                        Long currentId = null;
                        if(visitorList != null && listMode == 1){
                            currentId = visitorList.getSelectedRecId();
                        }else if(visitorListThree != null && listMode == 3){
                            currentId = visitorListThree.getCurrentRecId();
                        }
                        ksShortcut.showPanel(KSVisitorCard.class, currentId);
                    }else if(KSRecentContact.class.equals(currentView) && recentContact != null){
                        Long recId = recentContact.getSelectedRecId();
                        ksShortcut.showPanel(KSVisitorCard.class, recId);
                    }
                }else{
                    // With switchContent false the shortcut window is given a null class, which
                    // callers use to clear the card for the colleague view.
                    ksShortcut.openWindow((Class)null);
                }
            }
        }else if(KSMicroMessage.class.equals(clazz)){
            // 微信访客 快捷方式显示 
            mainShell.setMesagePanel(KSMicroMessage.class,"KSDialogList ");
            KSShortcut ksShortcut = mainShell.getKsShortcut();
            if(ksShortcut != null){
                // Micro views always show the micro datum panel in the shortcut window.
                ksShortcut.openWindow(KSMicroDatum.class);
            }
            
            Shell shellTop = getShell();
            if(shellTop instanceof DirsirMainShell){
                DirsirMainShell dirsirShell = (DirsirMainShell) shellTop;
            }
        }
    }
    /**
     * 显示 消息记录 
     * @param recId
     * @param activeTab
     * @param openView
     * @param resUnread
     */
    private void notifyMessageCtrl(Long recId,int activeTab,Class openView,boolean resUnread){
        // Fetches MessageCtrl lazily; while MainCtrl has none, no record is shown. Callers pass
        // tab 1 for visitors and 2 for colleagues.
        if (messageCtrl == null) {
            messageCtrl = MainCtrl.getInstance().getMessageCtrl();
        }
        if(messageCtrl!=null){
            // 通知访客记录管理器 展示 访客记录 
        	messageCtrl.showVisitorRecordForced(recId, activeTab, openView, resUnread);
        }
    }
    private void buildVisitorPanel(Composite contentPanel) {
        try {
            GridData gridData = null;
            visitorPanel = new Composite(contentPanel, SWT.NONE);
            visitorPanel.setBackground(swtResources.getColor(R.color_white));
            visitorPanel.setLayout(new BorderLayout());
            
            Shell shellTop = getShell();
            Composite leftQueryComp = null;
            String prompt = "";
            gridData = new GridData(GridData.FILL, GridData.CENTER, true, true);
            // The query bar sits at the top (31 px) on the main shell; on the Dirsir shell it sits
            // at the bottom (30 px) on the skin's status colour with the left-panel toggle.
            if (shellTop instanceof MainShell) {
                leftQueryComp = new Composite(visitorPanel, SWT.NONE);
                leftQueryComp.setLayoutData(new BorderData(SWT.TOP, -1, 31));
                GridLayout gridLayout = frameUtil.createZeroMarginLayout(1);
                leftQueryComp.setLayout(gridLayout);
                gridData.heightHint = 31;
                prompt = R.main_query;
            }
            // listContainer and listStack must exist before loadListMode at the end, because
            // showListView places the tree in them.
            listContainer = new Composite(visitorPanel, SWT.NONE);
            listContainer.setLayoutData(new BorderData());
            listStack = new StackLayout();
            listContainer.setLayout(listStack);
            if (shellTop instanceof DirsirMainShell) {
                DirsirMainShell dirsirMainShell = (DirsirMainShell) shellTop;
                leftQueryComp = new Composite(visitorPanel, SWT.NONE);
                GridLayout gridLayout = frameUtil.createZeroMarginLayout(2);
                gridLayout.marginBottom = 1;
                gridLayout.marginLeft = 5;
                gridLayout.marginRight = 5;
                gridLayout.horizontalSpacing = 5;
                leftQueryComp.setLayout(gridLayout);
                leftQueryComp.setLayoutData(new BorderData(SWT.BOTTOM, -1, 30));
                DirSkinRName skin = DirSkinRName.getInstance();
                leftQueryComp.setBackground(swtResources.getColor(skin.system_statusBback));
                leftQueryComp.setBackgroundMode(SWT.INHERIT_FORCE);
                gridData.heightHint = 30;
                prompt = R.dirsir_query;
                buildLeftToggle(dirsirMainShell,leftQueryComp);
            }
            queryBar = new KSVistorQuery(leftQueryComp, SWT.DOUBLE_BUFFERED,listCtrl) {
                @Override
                public void fillItemList() {
                    try {
                        int type = -1;
                        String field = getSearchField();
                        if(Messages.dialog_dialogue.equals(field)){
                            type = 1;
                        }else if(Messages.dialog_visitortrack.equals(field)){
                            type = 4;
                        }
                        // A plain name search uses every visitor in memory; types 1 and 4 ask the
                        // server and fill the drop-down when the callback returns.
                        if(type == -1){
                            List visitors = listCtrl.getAllVisitors();
                            if (visitors != null) {
                                fillVisitorList(visitors);
                            }
                        }else{
                            queryRecords(type, new KsCommCommand() {
                                @Override
                                public void doException(Throwable ex) {
                                }
                                
                                @Override
                                public void doCallback(Object callbackResult) {
                                    List visitors = (List)callbackResult;
                                    fillVisitorList(visitors);
                                }
                            });
                        }
                    } catch (Throwable e) {
                        PrintInfoUtil.print("访客列表 查询功能!!", e);
                    }
                }
            };
            queryBar.setLeftRect(new Rectangle(0, 0, 15, 0));
            queryBar.setRightRect(new Rectangle(0, 0, 40, 0));
            queryBar.setLayoutData(gridData);
            queryBar.initQuery(0, prompt, new Listener() {
                @Override
                public void handleEvent(Event e) {
                    KSComboItem selectedItem = (KSComboItem) (e.data);
                    Object form = selectedItem.getValue();
                    // A web visitor is expanded or selected through selectVisitorForm; micro and
                    // SDK forms go through the asynchronous selectVisitorById.
                    if (form instanceof TdVisitorInfoForm) {
                        TdVisitorInfoForm visitorInfoForm = (TdVisitorInfoForm) form;
                        selectVisitorForm(visitorInfoForm);
                    }else if(form instanceof WxVisitorDialogForm){
                        WxVisitorDialogForm visitorInfoForm = (WxVisitorDialogForm) form;
                        selectVisitorById(visitorInfoForm.getBaseRecId());
                    }else if(form instanceof SdkTdVisitorInfoForm){
                        SdkTdVisitorInfoForm visitorInfoForm = (SdkTdVisitorInfoForm) form;
                        selectVisitorById(visitorInfoForm.getBaseRecId());
                    }
                    LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_QUERYVISITOR.name(), PCBuryDotKeys.DIALOGUE_QUERYVISITOR.label(), "1");
                }
            },false);
            Text finalText = queryBar.getInputText();
            finalText.setFont(swtResources.getFont(FontResources.f10, SWT.NONE));
            
            SWTUtil.addTipFocusListener(finalText, Messages.visitor_find_tip);
            
            // Reads the saved mode and shows the matching tree, so the visitor panel is never left
            // without a list.
            loadListMode();
        } catch (Exception e) {
            PrintInfoUtil.print("访客列表", e);
        }
    }
    /**
     * 根据检索结果 刷新查询下拉列表
     * @param visitorList
     */
    private void fillVisitorList(List<BaseVisitorInfoForm> visitorList){
        // A null result leaves the previous drop-down items in place.
        if(visitorList == null){
            return;
        }
        queryBar.clearItems();
        for (BaseVisitorInfoForm form : visitorList) {
            String textValue = form.getBaseVisitorName();
            Long recId = form.getBaseRecId();
            boolean isAccept = listCtrl.isDialogAvailable(recId);
            Integer workerId = form.getBaseCurCsId();
            Integer status = form.getBaseCurStatus();
            
            // Visitors of the current agent are offered when their dialog is available. For others
            // with status 1, 2 or 3 and an available dialog, an item is added for each
            // customer-list entry whose id equals the visitor's agent. For any other status,
            // availability alone decides.
            if(!listCtrl.isCurrentCustomer(workerId)){
                boolean isVisitor = (NumberUtils.isEqualsInt(status, 1) || NumberUtils.isEqualsInt(status, 2) || NumberUtils.isEqualsInt(status, 3));
                if(isAccept && isVisitor){
                    List custList = listCtrl.memoryService.getCustomerList();
                    if(custList!=null){
                        for(BaseCustInfoForm cust : (List<BaseCustInfoForm>) custList){
                            if(NumberUtils.isEqualsInt(cust.getBaseCustomerId(), workerId)){
                                queryBar.addFilteredItem(textValue, form);
                            }
                        }
                    }
                }else{
                    if(isAccept){
                        queryBar.addFilteredItem(textValue, form); 
                    }
                }
            }else if(isAccept)
                queryBar.addFilteredItem(textValue, form);
        }
        // The drop-down is redrawn once, after the whole list has been processed.
        queryBar.refreshList();
    }
    // 左边栏伸缩按钮
    private void buildLeftToggle(final DirsirMainShell dirsirShell,Composite composite){
        // The toggle image has four frames in a row. Hover sets frame 1 (panel shown) or 3
        // (hidden), exit sets 0 or 2, and a click in frame 1 or 3 passes that number to
        // setLayoutMode and moves to 2 or 0.
        final DirSkinRName skin = DirSkinRName.getInstance();
        Composite transferComp = new Composite(composite, SWT.DOUBLE_BUFFERED);
        GridData toggleData = new GridData(GridData.FILL, GridData.CENTER, false, false);
        final Image switchBtnImg = swtResources.getImage(skin.dirsir_sHideLeft);
        final Rectangle imageBounds = switchBtnImg.getBounds();
        final int switchWidth = imageBounds.width/4;
        toggleData.widthHint = switchWidth;
        toggleData.heightHint = imageBounds.height;
        transferComp.setLayoutData(toggleData);
        transferComp.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent event) {
                GC gc = event.gc;
                gc.drawImage(switchBtnImg,leftMenuState*switchWidth,0,switchWidth, imageBounds.height,0, 0,switchWidth,imageBounds.height);
            }
        });
        transferComp.addMouseListener(new MouseAdapter() {
            public void mouseUp(MouseEvent e) {
                Composite view = (Composite)e.widget;
                // A click while the pointer has not yet hovered (frame 0 or 2) does nothing; for
                // example, shown panel, hover to 1, click gives setLayoutMode(1) and frame 2.
                if(leftMenuState == 1){
                    dirsirShell.setLayoutMode(leftMenuState);
                    leftMenuState = 2;
                }else if(leftMenuState == 3){
                    dirsirShell.setLayoutMode(leftMenuState);
                    leftMenuState = 0;
                }
                view.redraw();
            }
        });
        transferComp.addMouseMoveListener(new MouseMoveListener() {
            @Override
            public void mouseMove(MouseEvent e) {
                boolean showState = dirsirShell.isVisitorPanelVisible();
                Composite view = (Composite)e.widget;
                if(showState){
                    leftMenuState = 1;
                    view.setToolTipText("收起左侧菜单");
                }else{
                    view.setToolTipText("展开左侧菜单");
                    leftMenuState=3;
                }
                view.setCursor(swtResources.getCursor(KS.HAND));
                view.redraw();
            }
        });
        transferComp.addMouseTrackListener(new MouseTrackListener(){
            public void mouseHover(MouseEvent e) {
            }
            public void mouseExit(MouseEvent e) {
                boolean showState = dirsirShell.isVisitorPanelVisible();
                Composite view = (Composite)e.widget;
                if(showState){
                    leftMenuState = 0;
                }else{
                    leftMenuState=2;
                }
                view.setCursor(null);
                view.redraw();
            }
            public void mouseEnter(MouseEvent e) {
            }
        });
    }
    private void selectVisitorForm(TdVisitorInfoForm visitorForm) {
    	// Mode 1 expands the visitor in its tree; mode 3 selects it by rec id, skipping a form
    	// with no rec id.
    	if (visitorList != null && listMode == 1) {
    		visitorList.expandVisitor(visitorForm);
        } else if (visitorListThree != null && listMode == 3) {
        	Long currentRecId = visitorForm.getRecId();
            if(currentRecId != null){
            	visitorListThree.selectVisitorById(currentRecId);
            }
        }
	}
    public void showListView(Class listClass) {
        if (listClass == null) {
            return;
        }
        Composite currentPanel = null;
        // the list shown starts from the dialog that is open, whose input its next opening keeps as that visitor's draft
        Long openRecId = getMessageCtrl() == null ? null : getMessageCtrl().getRecId();
        // KSTree maps to KSVisitorList and KTree to KSVisitorListThree. Each is built and filled
        // on first use; later the micro search is cleared and the list reloaded. Any other class
        // does nothing.
        if (listClass.equals(KSTree.class)) {
            if (visitorList == null) {
                visitorList = new KSVisitorList(listContainer, SWT.NONE, this);
                visitorList.setDialogListCtrl(listCtrl);
                visitorList.reloadItems();
                List visitorInfoForms = listCtrl.getAllVisitors();
                visitorList.refreshVisitors(visitorInfoForms);
            } else {
                visitorList.setMicroSearch("");
                visitorList.reloadAllVisitors();
            }
            // Both variants are told which rec id the message panel has open, so their selection
            // follows the open dialogue.
            visitorList.setCurrentRecId(openRecId);
            currentPanel = visitorList;
        } else if (listClass.equals(KTree.class)) {
            if (visitorListThree == null) {
                visitorListThree = new KSVisitorListThree(listContainer, SWT.V_SCROLL, this);
                visitorListThree.setDialogListCtrl(listCtrl);
                visitorListThree.initTree();
                List visitorInfoForms = listCtrl.getAllVisitors();
                visitorListThree.setVisitors(visitorInfoForms);
            } else {
            	visitorListThree.filterMicro("");
                visitorListThree.refreshList();
            }
            visitorListThree.setCurrentRecId(openRecId);
            currentPanel = visitorListThree;
        }
        if (currentPanel != null) {
            // Only the inner tree stack changes; the outer content view stays as it is.
            listStack.topControl = currentPanel;
            currentPanel.getParent().layout();
        }
    }
    
    private void resetSelectionState(int state) {
    	// Puts every tab on its unselected, odd frame: 1 for visitors and the default slots for
    	// micro, colleague and recent.
    	paintState = 1;
        microSlotState = defaultMicroSlot;
        fellowSlotState = defaultFellowSlot;
        recentSlotState = defaultRecentSlot;
    }
    /**
     * Puts the tab of the view that is shown back on its selected frame.
     */
    private void restoreCurrentTab() {
        // Uses the same selected frames as the tab click handlers for the view that is on top.
        if (Composite.class.equals(currentView)) {
            paintState = 0;
        } else if (KSMicroList.class.equals(currentView)) {
            microSlotState = microSlot;
        } else if (KSFellowList.class.equals(currentView)) {
            fellowSlotState = 2;
        } else if (KSRecentContact.class.equals(currentView)) {
            recentSlotState = recentSlot;
        }
    }
    /**
     * 刷新访客列表
     */
    public void refreshVisitorList(List<TdVisitorInfoForm> visitorForms) {
        // Does nothing when the tree for the current mode is not built yet.
        if (visitorList != null && listMode == 1) {
        	visitorList.refreshVisitors(visitorForms);
        } else if (visitorListThree != null && listMode == 3) {
            visitorListThree.setVisitors(visitorForms);
        }
    }
    /**
     * 刷新访客列表
     */
    public void refreshVisitors(List<? extends BaseVisitorInfoForm> visitorForms) {
        refreshVisitorsFlag(visitorForms, true);
    }
    /**
     * 刷新访客列表
     * @param visitorForms
     * @param ifReload 是否重新筛选加载列表
     */
    public void refreshVisitorsFlag(List<? extends BaseVisitorInfoForm> visitorForms,boolean ifReload) {
        // ifReload is passed through so the tree can either refilter and reload or only update its
        // items.
        if (visitorList != null && listMode == 1) {
            visitorList.setVisitorList(visitorForms,ifReload);
        } else if (visitorListThree != null && listMode == 3) {
            visitorListThree.refreshVisitors(visitorForms,ifReload);
        }
    }
    
    /**
     * 闪烁访客
     */
    public void flashVisitor(Long[] recIds, String text) {
        // A flash is a row update without browse status or keyword ids.
        updateVisitorRow(recIds, null, null,text);
    }
    /**
     * 更新访客行
     * @param recIds
     * @param visitorBrowseStatus
     * @param keyWordIds
     * @param text
     */
    public void updateVisitorRow(final Long[] recIds, final Integer visitorBrowseStatus, final Integer[] keyWordIds, final String text) {
        // Only the first id decides the early return, the sound and the blink; the whole array is
        // passed to the row updates.
        final Long recId = recIds[0];
        if (recId == null) {
            return;
        }
        if (Display.getCurrent() == null) {
            // called from a socket job (receiveVisitorInfo): the rows are updated on the display thread
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    if (!isDisposed()) {
                        updateVisitorRow(recIds, visitorBrowseStatus, keyWordIds, text);
                    }
                }
            });
            return;
        }
        if (visitorList != null && listMode == 1) {
            visitorList.updateVisitorItem(recIds, visitorBrowseStatus);
        } else if (visitorListThree != null && listMode == 3) {
            visitorListThree.updateVisitorItem(recIds, visitorBrowseStatus);
        }
        // 更新 最近联系人的访客列表 
        if (recentContact != null) {
        	// The recent list updates its matching rows too, given the current view so it can tell
        	// whether it is shown.
        	recentContact.updateVisitorItem(recIds,keyWordIds,currentView);
        }
        //进行声音播放和图标闪烁
        if(listCtrl.isDialogAvailable(recId)){
        	handleVisitorStatus(recId);
        	if(listCtrl.needsBlinkRemind(recId)){//闪动提醒
            	 Display.getDefault().asyncExec(new Runnable(){
                     @Override
                     public void run() {
                         getDisplay().timerExec(200, new Runnable(){
                             @Override
                             public void run() {
                                 try {
                                     refreshView(currentView);
                                 } catch (Exception e) {
                                     PrintInfoUtil.print("闪动访客", e);
                                 }
                             }
                         });
                     }
                 });
            }
        }
    }
    
    public void removeVisitors(List<Long> exitVisitorRecIds) {
        try {
            // Removes departed visitors from the active tree and marks them as left in the recent
            // list; any error is only logged.
            if (visitorList != null && listMode == 1) {
                visitorList.removeVisitor(exitVisitorRecIds);
            } else if (visitorListThree != null && listMode == 3) {
                visitorListThree.removeVisitors(exitVisitorRecIds);
            }
            if(recentContact != null){
                recentContact.setVisitorLeave(exitVisitorRecIds, currentView);
            }
        } catch (Exception e) {
            PrintInfoUtil.print(" 访客转离开 KSDialogList",e);
        }
    }
    public void handleVisitorStatus(Long recId) {
    	if(recId == null){
    		return;
    	}
        // Chooses the sound and bubble for a visitor from its current status; an unknown visitor
        // or a null status does nothing.
        TdVisitorInfoForm visitorForm = listCtrl.memoryService.getTdVisitorInfo(recId);
        if (visitorForm == null) {
            return;
        }
        Integer visitorCsId = visitorForm.getCurCsId();
        Integer curStatus = visitorForm.getCurStatus();
        if (curStatus == null) {
            return;
        }
        switch (curStatus.intValue()) {
            case 1://会话中
                // Status 1 (in dialogue) with this agent: a visitor coming from the robot gets the
                // robot-to-human prompt when that service is on; otherwise the new-dialogue sound
                // and bubble.
                if(isCurrentCustomer(visitorCsId)){//我的对话中的访客
                    logForceJump();
                	if(robotToArtificialEnabled && NumberUtils.object2boolean(visitorForm.getFromRobot())){
                		switchRobotToHuman();  
	                }else{
	                	playNotifySound("s_nd", "我的对话中的访客");
	                    flashBubble("b_nd");
	                }
	            }else{//同事的对话中的访客
	                // Status 1 with a colleague: the customer list is scanned for that agent. A
	                // robot agent gets the robot sound first, so it never reaches the listening
	                // prompt; a human colleague gets s_nl and b_nld.
	                List customerList = listCtrl.memoryService.getCustomerList();
	                if(customerList != null){
	                    for(BaseCustInfoForm cust : (List<BaseCustInfoForm>) customerList){
	                        Integer csId = cust.getBaseCustomerId();
	                        if(listCtrl.isRobotById(visitorCsId) && NumberUtils.isEqualsInt(csId, visitorCsId)){
	                        	playRobotSound();
	                            flashBubble("b_robot");
	                            break;
	                        }
	                        
	                        if(NumberUtils.isEqualsInt(csId, visitorCsId)){
	                        	playNotifySound("s_nl", "同事的对话中的访客");
	                        	flashBubble("b_nld");
	                        	break;
	                        }
	                    }
	                }
	            }
                break;
            case 2:
                // Status 2 (transferring) prompts only when the visitor is being handed to this
                // agent.
                if (isCurrentCustomer(visitorCsId)) {
                    logForceJump();
                    playNotifySound("s_nt", "转接中的访客");
                    flashBubble("b_nt");
                }
            	break;
            case 4:
                // Status 4 (waiting for reply) prompts whoever the agent is.
                logForceJump();
                playNotifySound("s_nd", "等待应答的访客");
                flashBubble("b_nd");
                break;
            case 5:
            	// Status 5 (browsing) prompts only while the visitor has no leave time.
            	if(visitorForm.getLeaveTime() == null){
                    playNotifySound("s_nv", "浏览中的访客");
                    flashBubble("b_nv");
            	}
            	break;
            default:
            	break;
        }
    }
	// 机器人转人工
	private void switchRobotToHuman() {
    	// When no sound file is set for "s_fromRobot", the switch and path defaults are written
    	// from DefaultConfig first, so playNotifySound finds a file to play.
    	String switchFileName = myDao.getStringConfigValue("s_fromRobot");
    	if(KSUtil.isEmpty(switchFileName)){
            DefaultConfig defConfig = new DefaultConfig();
            myDao.updateConfigValue("s_fromRobot", (String)defConfig.getDefaultValues().get("s_fromRobot"));
            myDao.updateConfigValue("s_fromRobot_p", (String)defConfig.getDefaultValues().get("s_fromRobot_p"));
        }
        playNotifySound("s_fromRobot", "机器人转人工");//机器人转人工声音
        flashBubble("b_rfd");
	}
	
	// 强制跳转日志
	public void logForceJump(){
		// Only logs the force-jump setting, read on the UI thread; it changes nothing.
		Display.getDefault().asyncExec(new Runnable(){
            @Override
            public void run() {
                boolean forceJump = myDao.getBooleanConfigValue("a_dl_e");
                PrintInfoUtil.print("系统设置 - 强制跳转到访客对话列表 force:" + forceJump);
            }
        });
	}
	
    public void refreshFellowList() {
        // Does nothing before the colleague list exists; the tree is cleared and rebuilt on the UI
        // thread.
        if (fellowList != null) {
        	getDisplay().asyncExec(new Runnable(){
				@Override
				public void run() {
					fellowList.clearRoot();
	                fellowList.rebuildTree();
				}
        	});
        }
    }
    
    public void startAutoDeleteTimer() {
	   	// Each call cancels the previous auto-delete task and reads the settings again, so
	   	// settings changes take effect on the next call; purge drops cancelled tasks from the
	   	// shared timer's queue.
	   	if(timer == null)
	   		timer = KSUtil.getVisitorTime(); 
	    timer.purge();
        if (autoDelTask != null) {
        	autoDelTask.cancel();
        	autoDelTask = null;
        }
        
        final boolean isAutoDel = myDao.getBooleanConfigValue("a_ad_e");
        final int minute = myDao.getIntConfigValue("a_ad_v");
        PrintInfoUtil.print("系统设置 - 自动删除对话列表中已离开的访客 isAutoDel:" + isAutoDel + "  minute:" + minute);
        // Runs only when auto-delete is on and the minute value is at least 1; the task first runs
        // 60 s after scheduling and then every 60 s.
        if (isAutoDel && minute >= 1) {
        	autoDelTask = new TimerTask(){
				@Override
				public void run() {
					try {
						// Runs on the timer thread: first, visitors who left more than the set
						// number of minutes ago are cleared from the active tree.
						if(visitorList != null && listMode == 1) {
							visitorList.clearLeaveVisitors(minute);
						}else if(visitorListThree != null && listMode == 3) {
							visitorListThree.clearLeftVisitors(minute);
						}
						// Bulk clean-up starts only when memory holds more visitors than
						// KS.DELVISTER, which is divided by 100 while the console is shown; a
						// limit of 500 would then be 5.
						int delNum = KS.DELVISTER ;
						if(KS.isconoleShow){
							delNum = delNum/100 ;
						}
						Set recIds = listCtrl.memoryService.getVisitorIds();
						if(recIds != null && recIds.size() > delNum){
							// 本地访客列表 
							List localVisitorList = frameUtil.getRecentVisitors();
							for(final Long recId : (Set<Long>) recIds){
								boolean delete = true;
								// A visitor is kept when it appears in the local recent list;
								// every other id is flagged, removed from the micro database and
								// removed from the tree on the UI thread.
								if(localVisitorList != null){
									for(Object localForm : localVisitorList){
										Long localRecId = ((BaseVisitorInfoForm) localForm).getBaseRecId();
										if(localRecId != null && localRecId.equals(recId)){
											delete = false;
											break;
										}
									}
								}
								if(delete){
									final Long visitorId = recId;
									listCtrl.memoryService.setVisitorFlag(recId, true);
									listCtrl.microDb.removeVisitor(recId);
									
									// 从列表中移除访客
									if (visitorList != null && listMode == 1) {
										Display.getDefault().asyncExec(new Runnable(){
											@Override
											public void run() {
												visitorList.removeVisitor(visitorId, false);
											}
										});
										// Mode 1 removal is posted, so the loop goes on to the
										// next id.
										continue;
									}
									if(visitorListThree != null && listMode == 3) {
										Display.getDefault().asyncExec(new Runnable(){
											@Override
											public void run() {
												visitorListThree.removeVisitor(visitorId);
											}
										});
									}
								}
							}
							// Clears the set returned by getVisitorIds once the loop has finished
							// with it.
							recIds.clear();
						}
					} catch (Throwable e) {
						PrintInfoUtil.print(e);
					}
				}
        	};

			timer.schedule(autoDelTask, 60000L, 60000L);
        }
    }
    
    public void purgeVisitorList() {
    	// Same clean-up as the timer task, with 0 minutes passed as the age.
    	if(visitorList != null && listMode == 1) {
			visitorList.clearLeaveVisitors(0);
		}else if(visitorListThree != null && listMode == 3) {
			visitorListThree.clearLeftVisitors(0);
		}
    }
    public void removeVisitor(final long recId){
    	// Removes the rows without touching the memory cache.
    	removeVisitorLocal(recId, false);
    }
    public void removeVisitorLocal(final long recId,boolean deleteInfoCache){
    	// With deleteInfoCache the visitor is flagged in the memory service first; the rows are
    	// then removed from the active tree and the recent list on the UI thread.
    	if(deleteInfoCache) {
			try {
				// 删除缓存
				listCtrl.memoryService.setVisitorFlag(Long.valueOf(recId), deleteInfoCache);
			} catch (Exception e) {
				PrintInfoUtil.print("删除内存数据", e);
			}
		}
		getDisplay().asyncExec(new Runnable(){
			@Override
			public void run() {
				try {
    				if(visitorList != null && listMode == 1) {
    					visitorList.removeVisitor(Long.valueOf(recId), false);
    				}else if(visitorListThree != null && listMode == 3) {
    					visitorListThree.removeVisitor(recId);
    				}
    				if(recentContact != null) {
    					recentContact.removeVisitorItem(Long.valueOf(recId), currentView);
    				}
				} catch (Throwable e) {
					PrintInfoUtil.print(e);
				}
			}
		});
    }
    public void refreshAllLists() {
		// Mode 1 refreshes its marketing info and mode 3 refreshes every form; the recent list's
		// icons are refreshed as well.
		if(listMode != 2){
			if(listMode == 1) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						visitorList.refreshMarketInfo();
					}
				});
			}else if(listMode == 3) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						visitorListThree.refreshVisitorForm(null);
					}
				});
			}
        }
		if(recentContact != null) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					// Checked again on the UI thread because the posted runnable runs later.
					if(recentContact != null){
						recentContact.refreshAllIcons();
					}
				}
			});
		}
	}
    public void refreshVisitorViews(final Long recId) {
        // Refreshes every tree that exists, whatever listMode is, plus the recent list's tags.
        if (visitorList != null) {
        	Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					visitorList.refreshInviteTimeout(recId); 
				}
			});
        }
        
        if (visitorListThree != null) {
        	Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					visitorListThree.refreshVisitorForm(recId);
				}
			});
        }

        if (recentContact != null) {
        	Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if(recentContact != null){
						recentContact.refreshVisitorTags(recId);
					}
				}
			});
        }
    }
    public void renameVisitor(String defaultName,Long recId,String visitorName) {
        // In mode 3 the name is written into the stored form before the row is updated.
        if (listMode == 1) {
        	visitorList.updateVisitorName(recId,visitorName);
        }else if (listMode == 3) {
        	BaseVisitorInfoForm visitInfoForm = listCtrl.getVisitorInfo(recId);
            if (visitInfoForm != null) {
            	visitInfoForm.setBaseVisitorName(visitorName);
            	visitorListThree.updateVisitorForm(visitInfoForm);
            }
        }
        if (recentContact != null) {
        	recentContact.renameVisitor(defaultName, recId, visitorName);
        }
    }
    public void setRobotReceive(Long recId, Boolean notRobotReceive) {
        // Mode 3 stores the flag in the web visitor form and then updates the row.
        if (listMode == 1) {
        visitorList.setRobotReceive(recId, notRobotReceive);
        }else if (listMode == 3) {
        	TdVisitorInfoForm tdVisitor = listCtrl.getVisitorForm(recId);
             if (tdVisitor != null) {
            	 tdVisitor.setIsRobotReceive(notRobotReceive);
            	 visitorListThree.updateVisitorForm(tdVisitor);
             }
        }
        if (recentContact != null) {
        	recentContact.setRobotReceive(recId, notRobotReceive);
        }
    }
    public void onNewMessage(final Long recId) {
    	// The unread badge changes on the UI thread; the re-sort below runs in the calling thread.
    	Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run() {
				if (listMode == 1) {
					visitorList.updateUnread(recId);
        		} else if(listMode == 3) {
        			visitorListThree.changeUnread(recId);
        		}
			}
    	});
      
        try {
			Long currentRecId = getMessageCtrl().getRecId2();
			
			BaseVisitorInfoForm visitorForm = listCtrl.memoryService.getBaseVisitorInfo(recId, false);
			// Re-sorts only while the visitor view is shown and the visitor is in dialogue (status
			// 1): "CURDIALOGUE" only when it is the open dialog, "NEWAWAY" always.
			if(visitorForm!=null && Composite.class.equals(currentView)) {
				String val = myDao.getStringConfigValue("a_orrule");
				if(NumberUtils.isEqualsInt(visitorForm.getBaseCurStatus(), 1)){
					if(NumberUtils.isEqualsLong(currentRecId, recId) && KSKey.DIALOGUESORTING.CURDIALOGUE.name().equals(val)){
						refreshVisitor(recId);
					}else if(KSKey.DIALOGUESORTING.NEWAWAY.name().equals(val)){
						refreshVisitor(recId);
					}
				}
			 }
		} catch (Exception e) {
			PrintInfoUtil.print("处理新到消息对话列表排序功能 ", e);
		}
    }
    /**
     * 新到消息时  按排序规则 置顶
     * @param recId
     */
    public void onNewMessageDialog(Long recId) {
		// Counts a message as unread only for this agent's visitor or a waiting one (status 4),
		// and never for the dialog open in the message panel.
		try {
			BaseVisitorInfoForm visitorForm = listCtrl.memoryService.findBaseVisitorInfo(recId);
			if (visitorForm == null) {
				return;
			}
			if ((isCurrentCustomer(visitorForm.getBaseCurCsId()) || NumberUtils.isEqualsInt(visitorForm.getBaseCurStatus(), 4))
					&& !NumberUtils.isEqualsLong(recId, getMessageCtrl().getRecId2())) {
				if (listMode == 1) {
					visitorList.increaseUnread(recId);
				} else if (listMode == 3) {
					visitorListThree.increaseUnread(recId);
				}
				String val = myDao.getStringConfigValue("a_orrule");
				// Sorting rules under "a_orrule": VISITORHASNEWS and DIALOGUE always move the
				// visitor; NOTOPENDIALOGUE does so only when customer flag index 1 equals 1.
				if (KSKey.DIALOGUESORTING.VISITORHASNEWS.name().equals(val) || KSKey.DIALOGUESORTING.DIALOGUE.name().equals(val)) {
					// 访客重新排序
					refreshVisitor(recId);
				} else if (KSKey.DIALOGUESORTING.NOTOPENDIALOGUE.name().equals(val)) {
					Integer[] visitorDate = listCtrl.memoryService.getCustFlags(recId);
					boolean isShowSwitch = visitorDate[1].intValue() == 1;
					PrintInfoUtil.print("是否开口 num: "+isShowSwitch);
	                if (isShowSwitch) {
	                	refreshVisitor(recId);
	                }
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("新到消息", e);
		}
	}
    /**
     * 数据源有变时 更新界面
     */
    public void refreshViewers() {
    	// Refreshes every row of the active tree and the recent list's icons.
    	if(listMode != 2){
			if (visitorList != null && listMode == 1) {
                visitorList.refreshAllVisitorLists();
            } else if (listMode == 3) {
                visitorListThree.refreshAllVisitorLists();
            }
        }
        if (recentContact != null) {
            recentContact.refreshAllIcons();
        }
    }
    public void updateVisitorInfo(final BaseVisitorInfoForm form) {
    	// Runs on the UI thread so it can be called from socket threads; a failure is only logged.
    	Display.getDefault().asyncExec(()->{
    	    try {
                if (listMode == 1) {
                    visitorList.updateVisitorInfo(form);
                } else if (listMode == 3) {
                    visitorListThree.updateVisitorForm(form);
                }
                // 更新 最近联系人的访客列表信息 
                if (recentContact != null) {
                    recentContact.updateItemIcon(form);
                }
            } catch (Exception e) {
                PrintInfoUtil.print("修改访客信息", e);
            }
    	});
	}
	public void setCusType(Long recId,Integer cusId){
    	if(listMode != 2){
			// Mode 1 updates the row directly; mode 3 writes the type id into the stored form and
			// then updates the row.
			if (listMode == 1) {
                visitorList.setCusType(recId,cusId);
            } else if (listMode == 3) {
            	TdVisitorInfoForm tdVisitorInfo = listCtrl.getVisitorForm(recId);
            	if(tdVisitorInfo != null){
            		tdVisitorInfo.setCusTypeId(cusId);
            	}
            	visitorListThree.updateVisitorForm(tdVisitorInfo);
            }
        }
        if (recentContact != null) {
        	recentContact.setCusType(recId,cusId);
        }
	}
    /**
     * For the current customer's visitor: select it (onNewMessageDialog counts it unread), blink the
     * tab, then sound and bubble. A robot's visitor only gets the robot prompt, and a waiting
     * visitor (status 4) has its row refreshed.
     */
    public void handleIncomingMessage(MessageBean msgBean, Long recId, String content) {
    	if(recId == null){
    		return;
    	}
        TdVisitorInfoForm visitorForm = listCtrl.memoryService.getTdVisitorInfo(recId);
        if (visitorForm == null) {
            return;
        }
        Integer visitorCsId = visitorForm.getCurCsId();
        //当前客服的对话中
        if (isCurrentCustomer(visitorCsId)) {
            // The visitor is selected in the active tree before the blink and sound.
            if(listMode == 1) {
                visitorList.selectVisitorItem(recId);
            }else if(listMode == 3) {
                visitorListThree.selectVisitorItem(recId);
            }
            // its unread count grows once, in onNewMessageDialog, which SocketCtrl calls for the same message
            // showMainShell true sets visitorUnread, which makes the visitor tab blink.
            if(listCtrl.needsBlinkRemind(recId)){
            	Display.getDefault().asyncExec(new Runnable(){
                    @Override
                    public void run() {
                        scheduleRefresh(currentView, false, true);
                    }
                });
            }
            // Sound and bubble need an available dialog. The tray entry is added only when "w_nm"
            // is off, the same key for which showBubble brings the window forward.
            if(listCtrl.isDialogAvailable(recId)){
                playNotifySound("s_nm", "收到访客发送给客服的消息");
                flashBubble("b_nm");
                boolean isNMNT = myDao.getBooleanConfigValue("w_nm");
                if(!isNMNT)
                    notifyTray(visitorForm);
            }
        }else if(listCtrl.isRobotById(visitorCsId) && listCtrl.isDialogAvailable(recId)){ //机器人的消息
            playNotifySound("s_robot_msg", "收到访客发送机器人消息");
            flashBubble("b_rnm");
        }else if(listCtrl.isDialogAvailable(recId) && NumberUtils.isEqualsInt(4, visitorForm.getCurStatus())){
            updateVisitorStatus(recId);
        }
        int msgType = msgBean.getMsgType();
        //假如最近联系人不为空 则 显示最近消息内容
        if (recentContact != null && 8 != msgType) {
            String text;
            if(OcConstant.DialogRecordSubType.GREETINGS.name().equals(msgBean.getSubType())){
            	text = HtmlUtil.showGreetings(recId, content);
            }else{
            	text = content;
            }
            recentContact.addDialogRecord(recId, text, msgBean.getSendTime());
        }
    }
	public void setSenderColor(Object resultMsg, Color searchColor) {
		// Only message beans are handled; the sender id is read as the visitor's rec id.
		if(resultMsg instanceof MessageBean){
			MessageBean msgBean = (MessageBean)resultMsg;
			
			Long recId = NumberUtils.object2Long(msgBean.getSenderId());
			if(listMode == 1){
	            visitorList.selectVisitorWithColor(recId,searchColor);
	        }else if(listMode == 3){
	        	visitorListThree.updateVisitorColor(recId,searchColor);
	        }
		}
	}

	/**
     * 主窗口不可见时 显示托盘提示
     * @param form
     */
    private void notifyTray(final TdVisitorInfoForm form) {
    	Display.getDefault().asyncExec(()->{
    	    try {
                // The visitor is queued in the tray only while the main shell is hidden.
                if(!mainShell.getShell().getVisible()){
                    mainShell.getSystemTray().addPendingVisitor(form);
                }
            } catch (Exception e) {
                PrintInfoUtil.print(e);
            }
    	});
    }
    public void onCustomerMessage(Integer customerId) {
        // Ignored for a null id or a colleague this agent may not access.
        if (customerId == null) {
            return;
        }
        if (!listCtrl.canAccessCustomer(customerId)) {
            return;
        }
        // Stored so a colleague list built later selects this colleague at once.
        pendingCustomerId = customerId;
        if (fellowList != null) {
        	fellowList.selectCustomer(customerId);
        }
        // true sets fellowUnread so the colleague tab blinks, except in the colleague view, where
        // scheduleRefresh clears it.
        refreshViewFlag(currentView, true);
        playNotifySound("s_co", "收到客服发送给我的消息");
        flashBubble("b_ce");
    }
    
    public void refreshView(Class clazz) {
        // No forced colleague flag: scheduleRefresh works out every flag from the trees.
        refreshViewFlag(clazz, false);
    }
    /**
     * 刷新选项卡 闪烁状态
     * @param clazz
     * @param isUnread
     */
    public void refreshViewFlag(Class clazz, boolean isUnread) {
        // Never sets visitorUnread through showMainShell; only handleIncomingMessage passes true
        // for that.
        scheduleRefresh(clazz, isUnread, false);
    }
    /**
     * 刷新选项卡 并启动选项卡闪烁定时任务
     * @param clazz
     * @param isUnread
     */
    public void scheduleRefresh(final Class clazz, boolean isUnread,boolean showMainShell) {
    	// Recomputes the three blink flags for the given view and replaces the blink task; the
    	// whole body is guarded and only logs failures.
    	try {
    		 if(timer == null)
           	   timer = KSUtil.getVisitorTime();  
            timer.purge();
           this.fellowUnread = isUnread;
           this.visitorUnread = showMainShell;
           
           // In the visitor view its own flag is cleared; the colleague flag comes from the tree
           // unless forced, and the micro flag from the micro tree. The colleague tab also goes
           // back to its plain frame.
           if(clazz.equals(Composite.class)){
               visitorUnread = false;
               if(fellowList!=null && !isUnread){
                   fellowUnread = fellowList.hasFlashingChild(fellowList.getRootNode());
               }
               if(microList != null && !microUnread){
                   microUnread = microList.hasFlashing(microList.getRoot());
               }
               if (!microUnread) {
                   microUnread = hasPendingRefresh();
               }
               fellowSlotState = defaultFellowSlot;
           }else
            if(clazz.equals(KSFellowList.class)){
                if (!visitorUnread) {
                    if(listMode == 1) {
                        visitorUnread = visitorList.hasActiveTask(visitorList.getRootNode());
                    }else if(listMode == 3) {
                        visitorUnread = visitorListThree.hasTimingChild(visitorListThree.getRoot());
                    }
                    if(microList != null && !microUnread){
                        microUnread = microList.hasFlashing(microList.getRoot());
                    }
                    if (!microUnread) {
                        microUnread = hasPendingRefresh();
                    }
                }
                this.fellowUnread = false;
           }else if(clazz.equals(KSRecentContact.class)){
        	   if(listMode == 1) {
                   visitorUnread = visitorList.hasActiveTask(visitorList.getRootNode());
               }else if(listMode == 3) {
                   visitorUnread = visitorListThree.hasTimingChild(visitorListThree.getRoot());
               }
               if(fellowList!=null && !fellowUnread){
                   fellowUnread = fellowList.hasFlashingChild(fellowList.getRootNode());
               }
               if(microList!=null && !microUnread){
                   microUnread = microList.hasFlashing(microList.getRoot());
               }
               if (!microUnread) {
                   microUnread = hasPendingRefresh();
               }
           }else if(clazz.equals(KSMicroList.class)){
        	   if (!visitorUnread) {
        		   if(listMode == 1) {
        			   visitorUnread = visitorList.hasActiveTask(visitorList.getRootNode());
        		   }else if(listMode == 3) {
        			   visitorUnread = visitorListThree.hasTimingChild(visitorListThree.getRoot());
        		   }
               }
           	   if(fellowList != null && !fellowUnread){
           		   fellowUnread = fellowList.hasFlashingChild(fellowList.getRootNode());
           	   }
           	if(currentView!=null && currentView.equals(KSMicroList.class)){
            	microUnread = false;
            }
           }

           // When a task was running, the tab of the given view is put back on its proper frame if
           // its own flag is now false, so it does not stay on a half-blink frame.
           if (flashTask != null) {
               flashTask.cancel();
               flashTask = null;
               if (!visitorUnread && clazz.equals(Composite.class)) {
                   applySelectionState(KSVisitorList.class);
               }
               if (!fellowUnread && clazz.equals(KSFellowList.class)) {
                   applySelectionState(KSFellowList.class);
               }
               if (!microUnread && clazz.equals(KSMicroList.class)) {
                   applySelectionState(KSMicroList.class);
               }
           }
           // While any flag is set, a new task flips tab frames every 400 ms, starting after 10
           // ms. The timer only posts each flip to the UI thread, where a task that is no longer current does nothing.
           if (fellowUnread || visitorUnread || microUnread) {
               flashTask = new TimerTask() {
               	private boolean toggle = true;
                   @Override
                   public void run() {
                       final TimerTask self = this;
                       Display.getDefault().asyncExec(new Runnable() {
                           @Override
                           public void run() {
                       try {
                           if (flashTask != self) {
                               return;
                           }
                           // Each tick flips the colleague tab, and the visitor tab for visitor or
                           // micro unread unless the visitor view is on top; micro unread blinks
                           // the visitor tab, not the micro tab.
                           if (fellowUnread) {
                               if (toggle) {
                               	toggleSelectionState(KSFellowList.class);
                               } else {
                               	toggleSelectionState(KSFellowList.class);
                               }
                           }
                           if ((visitorUnread || microUnread)&& !Composite.class.equals(currentView)) {
                               if (toggle) {
                               	toggleSelectionState(KSVisitorList.class);
                               } else {
                               	toggleSelectionState(KSVisitorList.class);
                               }
                           }
                           topPanel.redraw();
                           toggle = !toggle;
                       } catch (Throwable e) {
                           PrintInfoUtil.print(e);
                       }
                           }
                       });
                   }
               };
               
               // Starts 10 ms later and repeats every 400 ms until scheduleRefresh cancels it.
               timer.schedule(flashTask, 10L, 400L);
           }
    	} catch (Throwable e) {
    		PrintInfoUtil.print(e);
    	}
    }
    private boolean hasPendingRefresh(){
    	return false;
    }
    /**
     * 对话中或等待应答的访客 刷新其状态
     * @param recId
     */
    public void updateVisitorStatus(Long recId){
        // Only visitors in dialogue (1) or waiting (4) get their status row and recent colour
        // refreshed.
        BaseVisitorInfoForm baseForm = listCtrl.memoryService.findBaseVisitorInfo(recId);
        if(baseForm == null)
            return;
        if(NumberUtils.isEqualsInt(baseForm.getBaseCurStatus(), 1) || NumberUtils.isEqualsInt(baseForm.getBaseCurStatus(), 4)){
            if(listMode == 1) {
                visitorList.refreshVisitorStatus(recId);
            }else if(listMode == 3) {
                visitorListThree.refreshVisitorStatus(recId);
            }
            if (recentContact != null) {
                recentContact.updateVisitorColor(recId);
            }
        }
    }
    /**
     * 访客查找提示框内容
     * @param searchKey
     * @return
     */
    public String findVisitorText(String searchKey) {
        // Empty text when no tree is built for the current mode.
        String findText = "";
        if (visitorList != null && listMode == 1) {
            findText = visitorList.getExitPrompt(searchKey);
        } else if (visitorListThree != null && listMode == 3) {
            findText = visitorListThree.buildExitPrompt(searchKey);
        }
        return findText;
    }
	
	/**
     * 客服在线状态改变时 修改列表上相应的图标
     */
    public void refreshOnlineStatus() {
        // Mode 1 refreshes its colleague rows and mode 3 resets its dialogue item; run on the UI
        // thread.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
            	try {
                    if (listMode == 1) {
                        visitorList.refreshAllColleagues();
                    } else if (listMode == 3) {
                    	visitorListThree.resetDialogingItem();
                    }
				} catch (Throwable e) {
					PrintInfoUtil.print("客服修改在线状态", e);
				}
              
            }
        });
    }
    
    public void refreshRecentRow(final Long recId) {
    	// Only the view that is shown is refreshed: a tree row in the visitor view, the tags in
    	// the recent view.
    	if (Composite.class.equals(currentView)) {
            if (visitorList != null && listMode == 1) {
            	visitorList.refreshWxVisitorRow(recId);
            }else if (visitorListThree != null && listMode == 3) {
                visitorListThree.refreshVisitorItem(recId,false);
            }
        }else if(recentContact != null && KSRecentContact.class.equals(currentView)){
        	recentContact.refreshVisitorTags(recId);
        }
    }
	public void setIfKeyword(final Long recId,final boolean ifKeyword) {
		// Mode 3 stores the keyword flag in the web visitor form and then redraws the row; nothing
		// is done when the form is unknown.
		Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run() {
				if(listMode == 1) {
	            	visitorList.setIfKeyword(recId,ifKeyword);
	        	}else if(listMode == 3) {
	            	TdVisitorInfoForm tdVisitor = listCtrl.getVisitorForm(recId);
	            	if(tdVisitor != null){
	            		tdVisitor.setIfKeyword(ifKeyword);
	            		visitorListThree.updateVisitorForm(tdVisitor);
	            	}
	        	}
			}	
		});
	}
	/**
	 * 修改价格等级
	 * @param recId
	 * @param level
	 */
	public void setPriceLevel(final Long recId, final String level) {
		// The price level goes into the active tree and into the recent list, on the UI thread.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if(listMode == 1) {
		        	visitorList.setPriceLevel(recId,level);
		    	}else if(listMode == 3) {
		    		TdVisitorInfoForm tdVisitor = listCtrl.getVisitorForm(recId);
		    		if(tdVisitor != null){
		        		tdVisitor.setPriceLevel(level);
		        		visitorListThree.updateVisitorForm(tdVisitor);
		        	}
		    	}
		
		    	if(recentContact != null)
		    		recentContact.setPriceLevel(recId,level);
			}
		});
	}
	public void removeVisitorTab(final Long recId) {
		Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run() {
		    	// Mode 1 removes the consult item; mode 3 only refreshes the form; the recent list
		    	// refreshes its tags.
		    	if(listMode != 2){
		    		if(listMode == 1) {
		    			visitorList.removeConsultItem(recId);
		    		}else if(listMode == 3) {
		    			visitorListThree.refreshVisitorForm(recId);
		    		}
		    	}
		    	if(recentContact != null){
		    		recentContact.refreshVisitorTags(recId);
		    	}
			}
		});
	}
	public void selectVisitor(final Long recId) {
		// A null id does nothing; mode 3 refreshes the visitor's item instead of calling a select
		// method.
		if(recId == null){
			return;
		}
		if(listMode == 1 && visitorList != null) {
	    	visitorList.selectVisitor(recId);
		}else if(listMode == 3 && visitorListThree != null) {
	    	visitorListThree.refreshVisitorForm(recId);
		}
	}
	/**
     * 刷新所有列表面板
     */
    public void refreshAllPanels() {
    	// syncExec blocks the caller until every existing list has refreshed; called on the UI
    	// thread it runs at once.
    	Display.getDefault().syncExec(new Runnable(){
            @Override
            public void run() {
		        if ( visitorList != null ) {
		        	visitorList.refreshAllItems();
		        }
		    	if (  visitorListThree != null) {
		    		visitorListThree.refreshAllItems();
		    	}
		    	
		    	if(microList != null){
		    		microList.refreshColors();
		    	}
		    	if(recentContact != null){
		    		recentContact.refreshRecentVisitors();
		    	}
    		}
    	});
    }
    /**
     * 刷新当前视图
     */
    public void refreshCurrentView() {
    	// Posts a re-open of the current view, which saves and reloads drafts and notifications as
    	// a tab click does; a null view does nothing.
    	Display.getDefault().asyncExec(new Runnable(){
            @Override
            public void run() {
    			openWindow(currentView);
    		}
    	});
    }
    
    /**
     * 更新客服在各列表中的显示
     * @param customerId
     */
    public void updateFellowState(final Integer customerId) {
    	// The colleague's rows are refreshed in the active tree and the colleague list, on the UI
    	// thread.
    	Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run() {
				try{
					if (listMode == 1) {
						visitorList.refreshColleagueItem(customerId, true);
					}else if(listMode == 3) {
						visitorListThree.updateCustomerItem(customerId,true);
					}
					if(fellowList != null){
						fellowList.updateCustomerItem(customerId,true);
					}
				}catch(Exception e){
					PrintInfoUtil.print(e);
				}
			}
		});
	}
	public void refreshFellowBadge() {
		// Refreshes the colleague list's items on the UI thread once it exists.
		getDisplay().asyncExec(new Runnable(){
			@Override
			public void run() {
				if(fellowList != null){
					fellowList.refreshItems();
				}
			}
		});
	}
    public void updateFellowStatus(){
    	// Mode 1 refreshes its own-agent row and mode 3 its header titles.
    	getDisplay().asyncExec(new Runnable(){
			@Override
			public void run() {
				if(listMode == 1) {
				    visitorList.refreshMyItem();
    			}else if(listMode == 3) {
    				visitorListThree.refreshHeadTitles();
    			}
			}
		});
    }
    /**
     * 是否为当前的客服
     * @param workValue
     * @return
     */
    public boolean isCurrentCustomer(Integer workValue){
        // True only when the id equals the logged-in customer's id, compared with
        // NumberUtils.isEqualsInt.
        if(NumberUtils.isEqualsInt(listCtrl.getCurrentCustomer().getBaseCustomerId(), workValue)){
            return true;
        }
        return false;
    }
    
	/**
	 * k is the config key that switches the sound on; the file path key is usually k + "_p",
	 * except "s_co", which uses "s_co_c", and "600" and "601", which share "s_jw_p". For example,
	 * "s_nm" plays the s_nm_p file only while s_nm is true and the path is not empty.
	 */
	public void playNotifySound(String k, String logpName) {
		PrintInfoUtil.print("播放声音 source:"+logpName+"  type:"+k );
		
		boolean isPlay = myDao.getBooleanConfigValue(k);
		String  file = null ;
		if("s_nm".equals(k)){
			file=myDao.getStringConfigValue("s_nm_p");
		}else if("s_robot_msg".equals(k)){
			file=myDao.getStringConfigValue("s_robot_msg_p");
		}else if("s_co".equals(k)){
			file=myDao.getStringConfigValue("s_co_c");
		}else if("s_nd".equals(k)){
			file=myDao.getStringConfigValue("s_nd_p");
		}else if("s_robot".equals(k)){
			file=myDao.getStringConfigValue("s_robot_p");
		}else if("s_nl".equals(k)){
			file=myDao.getStringConfigValue("s_nl_p");
		}else if("s_nt".equals(k)){
			file=myDao.getStringConfigValue("s_nt_p");
		}else if("s_fromRobot".equals(k)){
			file=myDao.getStringConfigValue("s_fromRobot_p");
		}else if("s_nv".equals(k)){
			file=myDao.getStringConfigValue("s_nv_p");
		}else if("s_timename".equals(k)){
			file=myDao.getStringConfigValue("s_timename_p");
		}else if(String.valueOf(600).equals(k) || String.valueOf(601).equals(k)){
			file=myDao.getStringConfigValue("s_jw_p");
		}
		PrintInfoUtil.print("系统设置 - 播放声音 type:"+k+"  isPlay:"+isPlay+"  file:"+file);
		if(isPlay && !StringUtils.isEmpty(file)){
			playSound(file);
		}
    }
	/**
     * 新到机器人对话声音提示音
     * */
    public void playRobotSound() {
        // Silent unless the new-robot-dialogue service is on. A missing switch counts as on, and a
        // missing file falls back to sound006.wav in the app config folder.
        try {
            if(!newRobotDialogueEnabled)
            	return;
            // 系统设置 -- 是否播放机器人对话声音
            String switchValue = myDao.getStringConfigValue("s_robot");
            if (KSUtil.isEmpty(switchValue)) {
                switchValue = "true";
        	}
            if (NumberUtils.object2boolean(switchValue)) {
                String url = myDao.getStringConfigValue("s_robot_p");
                if (KSUtil.isEmpty(url)) {
                    url = FileUtil.getAppConfigPath() + "/sound/sound006.wav";
                }
                playSound(url);
            }
        } catch (Exception e) {
            PrintInfoUtil.print("新到机器人对话", e);
        }
    }
    /**
     * Cancels jobs of this family first; with the 50 ms schedule delay, two calls 10 ms apart
     * cancel the first job while it still waits, so only the second sound plays.
     */
    public void playSound(final String file) {
    	Job.getJobManager().cancel(jobFamily);
        new Job("playSound") {
            protected IStatus run(IProgressMonitor monitor) {
                // The player is taken lazily inside the job, off the UI thread.
                if(audioPlayer == null){
                	audioPlayer = KSAudioPlayer.getInstance();
                }
                audioPlayer.play(file);
                return Status.OK_STATUS;
            }
            public boolean belongsTo(Object family) {
                return family == jobFamily;
            }
        }.schedule(50L);
    }
    public void flashBubble(String bubbleKey) {
    	// Shows the bubble with an empty message; the text comes from the key's own branch in
    	// showBubble.
    	showBubble(bubbleKey, "");
    }
    public void showBubble(String bubbleKey, String message) {
    	// Gets the shell and tray lazily; each key then decides whether the window is brought
    	// forward, whether it flashes, the bubble text, and whether the bubble shows at all.
    	if (mainShell == null) {
        	mainShell = (KSVerShell) getShell();
        }
        if (systemTray == null) {
        	systemTray = mainShell.getSystemTray();
        }
    	autoHide = true;
    	// The matching "w_" key brings the window forward; new messages, new dialogues and
    	// transfers also flash the window every time.
    	if ("b_nm".equals(bubbleKey)) { // 系统设置—收到消息提示
            if (myDao.getBooleanConfigValue("w_nm")) {
                mainShell.showAndFlashWindow();
            }
            mainShell.FlashWindow();
            bubbleText = Messages.bubble_newmessag;
            bubbleVisible = myDao.getBooleanConfigValue(bubbleKey);
        } else if ("b_rnm".equals(bubbleKey)) { // 系统设置—收到机器人消息提示
            if (myDao.getBooleanConfigValue("w_rnm")) {
                mainShell.showAndFlashWindow();
            }
            bubbleText = Messages.bubble_robotnewmessage;
            bubbleVisible = myDao.getBooleanConfigValue(bubbleKey);
        } else if ("b_ce".equals(bubbleKey)) { // 系统设置—新到一条同事消息
        	PrintInfoUtil.print("-----------新到一条同事消息----: "+myDao.getBooleanConfigValue("w_cl"));
            if (myDao.getBooleanConfigValue("w_cl")) {
                mainShell.showAndFlashWindow();
            }
            bubbleText = Messages.bubble_newcolleague;
            bubbleVisible = myDao.getBooleanConfigValue(bubbleKey);
        } else if ("b_nd".equals(bubbleKey)) { // 系统设置—新到对话
            if (myDao.getBooleanConfigValue("w_nd")) {
                mainShell.showAndFlashWindow();
            }
            mainShell.FlashWindow();
            bubbleText = Messages.bubble_newdialog;
            bubbleVisible = myDao.getBooleanConfigValue(bubbleKey);
        } else if ("b_robot".equals(bubbleKey)) { // 系统设置—新到机器人对话
            if (myDao.getBooleanConfigValue("w_robot")) {
                mainShell.showAndFlashWindow();
            }
            bubbleText = Messages.bubble_robotdialogue;
            bubbleVisible = myDao.getBooleanConfigValue(bubbleKey);
        } else if ("b_nld".equals(bubbleKey)) { // 系统设置—新聆听同事的对话
            if (myDao.getBooleanConfigValue("w_nld")) {
                mainShell.showAndFlashWindow();
            }
            bubbleText = Messages.bubble_newlisten;
            bubbleVisible = myDao.getBooleanConfigValue(bubbleKey);
        } else if ("b_nt".equals(bubbleKey)) { // 系统设置—新到转接
        	// With the forced-transfer service on, the transfer bubble is suppressed completely,
        	// with no flash or window change.
        	if(transferForceEnabled) {
        		bubbleVisible = false;
        		bubbleText = null;
        	}else {
        		if (myDao.getBooleanConfigValue("w_nt")) {
                    mainShell.showAndFlashWindow();
                }
                mainShell.FlashWindow();
                bubbleText = Messages.bubble_newtransfer;
                bubbleVisible = myDao.getBooleanConfigValue(bubbleKey);
        	}
        } else if ("b_rfd".equals(bubbleKey)) { // 系统设置—收到机器人转人工对话
        	if (myDao.getBooleanConfigValue("w_rnd")) {
                mainShell.showAndFlashWindow();
            }
	        bubbleText = Messages.bubble_from_robot;
	        bubbleVisible = myDao.getBooleanConfigValue(bubbleKey);
        } else if ("b_nv".equals(bubbleKey)) { // 系统设置—新到访客
            if (myDao.getBooleanConfigValue("w_nv")) {
                mainShell.showAndFlashWindow();
            }
            bubbleText = Messages.bubble_newvisitor;
            bubbleVisible = myDao.getBooleanConfigValue(bubbleKey);
        } else if ("b_timety".equals(bubbleKey)) { // 系统设置—访客超时未回复
            if (myDao.getBooleanConfigValue("w_timety")) {
                mainShell.showAndFlashWindow();
            }
            bubbleText = Messages.bubble_timeoutreplye;
            bubbleVisible = myDao.getBooleanConfigValue(bubbleKey);
        } else if ("b_ol".equals(bubbleKey)) { // 离线提醒
            bubbleText = Messages.system_offline_message;
            bubbleVisible = true;
         }
    	PrintInfoUtil.print("系统设置 - 冒泡与置顶 type:"+bubbleKey+"  bubbleMessage:"+bubbleText+"  bubbleVisible:"+bubbleVisible);
    	
    	// A balloon is shown only when its setting is on and text was set.
    	if (bubbleVisible && bubbleText != null) {
    		showTipWindow(bubbleKey,bubbleText);
        }
    }
	/**
     * 设置系统托盘提示界面
     */
    public void showTipWindow(String bubbleKey, String message) {
    	PrintInfoUtil.print("设置系统提示界面 isTip:"+tipShowing);
    	// While a balloon is scheduled, new ones are dropped; the flag is reset in the tip
    	// runnable's finally block.
    	if(tipShowing){
    		return;
    	}
    	tipShowing = true;
    	tipType = bubbleKey;
    	// The current time is added on a second line of the balloon text.
    	this.tipText = message+"\n"+KSUtil.Date2StringAndTimehm(new Date());
    	if (mainShell == null) {
        	mainShell = (KSVerShell) getShell();
        }
        if (systemTray == null) {
        	systemTray = mainShell.getSystemTray();
        }
        Display display = Display.getDefault();
		display.asyncExec(new Runnable(){
			@Override
			public void run(){
				// A negative delay cancels any pending run of the same runnable in SWT, so only
				// one balloon is shown, 500 ms later.
				display.timerExec(-1, getTipRunnable());
				display.timerExec(500, getTipRunnable());
			}
		});
    }
    /**
     * 托盘提示任务
     */
    public Runnable getTipRunnable(){
    	if(tipRunnable == null){
    		tipRunnable = new Runnable(){
    			@Override
    			public void run() {
    				try {
		    			// The offline balloon reuses a live error tooltip, disposing a normal one
		    			// first; every other type disposes the previous balloon and creates a
		    			// fresh information tooltip.
		    			if("b_ol".equals(tipType)) {
			    			if(tipOffline == null || tipOffline.isDisposed()){
			    				if(tipNormal != null){
			    					tipNormal.dispose();
			    					tipNormal = null;
			    				}
			    				tipOffline = new ToolTip(mainShell, SWT.BALLOON | SWT.ICON_ERROR);
				                tipOffline.setText(Messages.base_ksprompt);
			    			}
			    			// The tray item is given the tooltip to show, so the balloon appears
			    			// at the tray icon.
			    			systemTray.getTrayItem().setToolTip(tipOffline);
			    			tipOffline.setAutoHide(autoHide);
				            tipOffline.setMessage(tipText);
				            tipOffline.setVisible(true);
		    			}else{
		    				if(tipNormal != null && !tipNormal.isDisposed()){
			    				tipNormal.dispose();
			    				tipNormal = null;
			    			}else if(tipOffline != null) {
			                	tipOffline.dispose();
			    				tipOffline = null;
			                }
			    			tipNormal = new ToolTip(mainShell, SWT.BALLOON | SWT.ICON_INFORMATION);
			                tipNormal.setText(Messages.base_ksprompt);
			                systemTray.getTrayItem().setToolTip(tipNormal);
			                tipNormal.setAutoHide(autoHide);
				            tipNormal.setMessage(tipText);
				            tipNormal.setVisible(true);
		    			}
	    			} catch (Exception e) {
	    				PrintInfoUtil.print("设置系统提示界面", e);
	    				return;
					}finally{
						// Runs on success and on failure, so a failed balloon never blocks later
						// ones.
						tipShowing = false;
					}
		        }
    		};
    	}
    	return tipRunnable;
    }
    
    /**
     * 显示聆听同事的对话气泡
     */
    public void showNewListenBubble(final String serviceUserName, final String calleserUserName) {
    	// Shown only while "b_adi" is on. It reuses a live normal tooltip instead of disposing it,
    	// and does not touch tipShowing.
    	autoHide = true;
        bubbleText = "【" + serviceUserName + "】" + Messages.bubble_newlisten + "【" + calleserUserName + "】\n" + KSUtil.Date2StringAndTimehm(new Date());
        PrintInfoUtil.print("系统设置 - 冒泡 bubbleMessage:"+bubbleText);
        boolean isAdi = myDao.getBooleanConfigValue("b_adi");
        if (bubbleText != null && isAdi) {
        	Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                	if(systemTray == null)
                		systemTray = mainShell.getSystemTray();
                    if(tipNormal == null || tipNormal.isDisposed()){
        		        if (tipOffline != null) {
        		        	tipOffline.dispose();
        		        }
                    	tipNormal = new ToolTip(mainShell, SWT.BALLOON | SWT.ICON_INFORMATION);
                    	systemTray.getTrayItem().setToolTip(tipNormal);
                        tipNormal.setText(Messages.base_ksprompt);
                    }
                    tipNormal.setAutoHide(autoHide);
                    tipNormal.setMessage(bubbleText);
                    tipNormal.setVisible(true);
                }
            });
        }
    }
    /**
     * Redraws the strip and resets its background image for the new skin, then recolours each list
     * that exists.
     */
    @Override
    public void refreshSkin() {
        redraw();
        topPanel.redraw();
        topPanel.setBackgroundImage(swtResources.getImage(SKINR.message_mBack));
        if (visitorList != null) {
            visitorList.refreshAllItems();
        }
        if (microList != null) {
            microList.refreshColors();
        }
        if (visitorListThree != null) {
            visitorListThree.refreshAllItems();
        }
    }
    /**
     * Sets a tab's frame for the view on top: its own view gets the selected frame and selIndex
     * -1, and the other tabs get selIndex 1 so their background is not drawn. When another view is
     * on top, only the named tab is set plain. Tree.class is treated as the visitor tab.
     */
    public void applySelectionState(Class entityClass) {
        if (entityClass == null) {
        	return;
        }
        if(KSVisitorList.class.equals(entityClass) || Tree.class.equals(entityClass)){
            if (Composite.class.equals(currentView)) {
                paintState = 0;
                visitorSelIndex = -1;
                microSelIndex = 1;
                fellowSelIndex = 1;
                recentSelIndex = 1;
            } else {
            	paintState = 1;
                visitorSelIndex = 1;
            }
        }else if(KSFellowList.class.equals(entityClass)){
            if (entityClass.equals(currentView)) {
            	fellowSlotState = 2;
                fellowSelIndex = -1;
                microSelIndex = 1;
                visitorSelIndex = 1;
                recentSelIndex = 1;
            } else {
            	fellowSlotState = defaultFellowSlot;
                fellowSelIndex = 1;
            }
        }else if(KSRecentContact.class.equals(entityClass)){
            if (entityClass.equals(currentView)) {
                recentSlotState = 2;
                recentSelIndex = -1;
                microSelIndex = 1;
                visitorSelIndex = 1;
                fellowSelIndex = 1;
            } else {
                recentSlotState = defaultFellowSlot;
                recentSelIndex = 1;
            }
        }else if(KSMicroList.class.equals(entityClass)){
            if (entityClass.equals(currentView)) {
            	microSlotState = microSlot;
                microSelIndex = -1;
                recentSelIndex = 1;
                visitorSelIndex = 1;
                fellowSelIndex = 1;
            } else {
            	microSlotState = defaultMicroSlot;
                microSelIndex = 1;
            }
        }
        topPanel.redraw();
    }
    /**
     * Flips one tab between its selected and plain frames and sets selIndex 1, so only the icon
     * changes and no background appears; the blink task calls it on every tick.
     */
    public void toggleSelectionState(Class entityClass) {
    	if(KSVisitorList.class.equals(entityClass) || Tree.class.equals(entityClass)){
            if (paintState == 0) {
                paintState= 1;
            } else {
                paintState = 0;
            }
            visitorSelIndex = 1;
        }else if(KSFellowList.class.equals(entityClass)){
            if (fellowSlotState == 2) {
            	fellowSlotState = defaultFellowSlot;
            } else {
            	fellowSlotState = 2;
            }
            fellowSelIndex = 1;
        } else if(KSRecentContact.class.equals(entityClass)){
            if (recentSlotState == recentSlot) {
                recentSlotState = defaultRecentSlot;
            } else {
                recentSlotState = recentSlot;
            }
        }else if(KSMicroList.class.equals(entityClass)){
            if (microSlotState == microSlot) {
            	microSlotState = defaultMicroSlot;
            } else {
            	microSlotState = microSlot;
            }
            microSelIndex = 1;
        }
    }
    public void openVisitorCard(){
    	Object userObject = null;
    	Long recId = null;
    	String visitorId = null;
        // Reads the selected item of the active tree; a selection whose user object is not a
        // visitor form leaves the ids null.
        if(listMode == 1){
        	KSItem visitorItem = visitorList.getSelectedItem();
        	if(visitorItem != null){
        		userObject = visitorItem.getUserObject();
        	}
        }else if(listMode == 3){
        	KItem visitorItem = visitorListThree.getSelectedItem();
        	if(visitorItem != null){
        		userObject = visitorItem.getUserObject();
        	}
        }
        if(userObject instanceof BaseVisitorInfoForm){
        	BaseVisitorInfoForm visitorForm = (BaseVisitorInfoForm)userObject;
        	recId = visitorForm.getBaseRecId();
			visitorId = visitorForm.getBaseVisitorId();
        }
        // The card is not opened from the recent view.
        if(!KSRecentContact.class.equals(currentView)){
        	MainCtrl.getInstance().getShortcutCtrl().showVisitorCard((BaseVisitorInfoForm)userObject,visitorId,recId,"KSDialogList11");
        }
	}

	public void loadListMode() {
		// Reads the saved mode and shows the matching tree.
		refreshSidebar(true);
	}
	public void refreshSidebar(boolean showView){
	    // Resolves listMode from "odl": empty gives 3 when the multi-tab service is on, else 1; a
	    // true-like value gives 1; a number is used, with 0 mapped to 1 and 2 to 3. So "2" gives 3
	    // and "0" gives 1.
	    String defConfig = myDao.getStringConfigValue("odl");
        if (KSUtil.isEmpty(defConfig)) {
        	if(listCtrl.memoryService.isServiceEnabled(IncrementServices.AF_OC_MDISTAB.name())){
        		listMode = 3;
        	}else{
        		listMode = 1;
        	}
        } else if (KSUtil.isTrue(defConfig)) {
            listMode = 1;
        } else if (KSUtil.isEmpty(defConfig)) {
            listMode = 1;
        } else {
            listMode = KSUtil.getInt(defConfig);
            if (listMode == 0) {
                listMode = 1;
            }else if (listMode == 2) {
                listMode = 3;
            }
        }
        if(showView){
            showListView(getDefaultView());
        }
	}
    
    public void refreshMonitorConfig() {
    	// true refreshes the colleague rows as well.
    	setMonitorConfig(true);
	}
    /**
     * @param updateFellow 监控配置
     */
    public void setMonitorConfig(boolean updateFellow) {
    	// Every tree that exists gets the new config; the colleague list is rebuilt only when the
    	// colleague monitor-config service is on.
    	if (visitorList != null) {
    		visitorList.setMonitorConfig(updateFellow);
        }
    	if (visitorListThree != null) {
    		visitorListThree.refreshCustomers(updateFellow);
        }
    	if (listCtrl.memoryService.isServiceEnabled(IncrementServices.AF_COLLEAGUES_MONITORCONFIG.name())) {
    		refreshFellowList();
    	}
    }
    public void filterVisitorList() {
    	// Mode 1 refilters only when its tree exists; mode 3 refilters its tree.
    	if(visitorList != null && listMode == 1){
    		visitorList.filterVisitors();
    	}else if(listMode == 3){
    		visitorListThree.filterVisitors();
    	}
    }
    
    /**
     * 选中一个访客
     * @param recId
     */
    public void selectVisitorById(final Long recId) {
    	// Selects with no callback.
    	fetchVisitorNode(recId,(KsCommCommand)null);
    }
	/**
	 * 选中访客 并回调选中的节点
	 * @param recId
	 * @param callback
	 */
	public void fetchVisitorNode(final Long recId, final KsCommCommand callback) {
		// Selection happens on the UI thread; the callback then gets the selected tree node, or
		// null when nothing matched or no tree exists.
		getDisplay().asyncExec(new Runnable(){
			@Override
			public void run() {
				DefaultMutableTreeNode visitorItem=null;
				if (visitorList != null && listMode == 1) {
					visitorItem = visitorList.selectVisitorById(recId);
		        }else if(listMode == 3) {
		        	visitorItem = visitorListThree.selectVisitorById(recId);
		        }
				if(callback != null) callback.doCallback(visitorItem);
			}
		});
	}
	public void reselectVisitor(final Long recId) {
		getDisplay().asyncExec(new Runnable(){
			@Override
			public void run() {
				// 100 ms later the visitor is selected again, but only if it is still the selected
				// one, which refreshes the record shown.
				getDisplay().timerExec(100, new Runnable(){
					@Override
					public void run() {
						if (visitorList != null && listMode == 1) {
							Long vId = visitorList.getSelectedRecId();
							if(NumberUtils.isEqualsLong(vId, recId)){
								visitorList.selectVisitorById(recId);
							}
				        }else if(listMode == 3 && NumberUtils.isEqualsLong(visitorListThree.getCurrentRecId(), recId)) {
				        	visitorListThree.selectVisitorById(recId);
				        }
					}
				});
			}
		});
	}
	
	/**
     * 关闭当前访客时，清空右侧的访客信息和缓存数据
     */
	public void clearSelectedVisitor() {
		// A null id re-selects whatever is currently selected.
		setSelectedVisitor(null);
	}
	/**
	 * 重新选中当前访客 
	 * @param recId 为空时 选中当前访客
	 */
	public void setSelectedVisitor(final Long recId) {
		// Resets the card's user-modified flag, then re-selects the cached selection in the active
		// tree and, in the recent view, the recent list, when recId is null or matches it.
		getDisplay().asyncExec(new Runnable(){
			@Override
			public void run() {
				try {
		        	KSShortcut ksShortcut = mainShell.getKsShortcut();
		        	if(ksShortcut != null){
		        		KSVisitorCard visitorCard = ksShortcut.getVisitorCardPanel();
		        		if(visitorCard != null){
		        			visitorCard.setUserModified(false);
		        		}
		        	}
					Long cacheVisitor;
					if (visitorList != null && listMode == 1) {
						cacheVisitor = visitorList.getSelectedRecId();
						if(cacheVisitor != null && (recId == null || NumberUtils.isEqualsLong(recId, cacheVisitor))){
							visitorList.selectVisitorById(cacheVisitor);
						}
			        }else if(listMode == 3) {
			        	cacheVisitor = visitorListThree.getCurrentRecId();
			        	if(cacheVisitor != null && (recId == null || NumberUtils.isEqualsLong(recId, cacheVisitor))){
			        		visitorListThree.selectVisitorById(cacheVisitor);
			        	}
			        }
			        if(KSRecentContact.class.equals(currentView) && recentContact != null){
	            		cacheVisitor = recentContact.getCachedRecId();
            			if(cacheVisitor != null && (recId == null || NumberUtils.isEqualsLong(recId, cacheVisitor))){
            				recentContact.updateVisitorSelection(cacheVisitor);
            			}
		            }
				} catch (Throwable e) {
					PrintInfoUtil.print(" 设置选中的访客", e);
				}
			}
		});
	}
	
	public void applyVisitorFilter() {
		// Same as filterVisitorList.
		if(listMode == 1){
    		if (visitorList != null) {
    			visitorList.filterVisitors();
            }
    	}else if(listMode == 3){
    		visitorListThree.filterVisitors();
    	}
    }
	public Class getCurrentView() {
		return currentView;
	}
    
    public void scrollVisitorList(int direction) {
    	// Keyboard moves go to the micro list in the micro view, the recent list in the recent
    	// view, and otherwise the active tree.
    	if(currentView != null && KSMicroList.class.equals(currentView)){
    		microList.scrollToIndex(direction);
    	}else if (KSRecentContact.class.equals(getCurrentView()) && recentContact != null) {
    		recentContact.navigate(direction);
		} else if (listMode == 1) {
			visitorList.updateSelectedStatusOnly(direction);
		} else if (listMode == 3) {
			visitorListThree.moveSelection(direction);
		}
    }
    
    public void scrollRecentList(int index) {
    	// Like scrollVisitorList, but an index is passed and the micro list is not handled.
    	if (KSRecentContact.class.equals(getCurrentView()) && recentContact != null) {
    		recentContact.navigate(index);
		} else if (listMode == 1) {
			visitorList.updateSelectedStatus(index, true);
		} else if (listMode == 3) {
			visitorListThree.navigate(index);
		}
    }
	
	/**
	 * 当前显示的访客列表
	 * @return
	 */
	public Composite getActiveList() {
		// The active tree variant, or null when it is not built.
		Composite active = null;
		if (listMode == 1) {
			active = visitorList;
        } else if (listMode == 3) {
        	active = visitorListThree;
        }
		return active;
	}

	// 刷新 对话中或等待应答的访客 
	public void refreshVisitorDialog(final BaseVisitorInfoForm visitorInfoForm) {
		// Only visitors in dialogue (1) or waiting (4) are refreshed; micro and SDK forms update
		// their message preview, and web forms update their status row.
		try{
			if(visitorInfoForm == null){
				return;
			}
			Integer curStatus = visitorInfoForm.getBaseCurStatus();
			if (NumberUtils.isEqualsInt(curStatus, 1) || NumberUtils.isEqualsInt(curStatus, 4)) {
				if(listMode == 1){
					if(visitorInfoForm instanceof WxVisitorDialogForm || visitorInfoForm instanceof SdkTdVisitorInfoForm){
						visitorList.updateVisitorMessage(visitorInfoForm);
					}else if(visitorInfoForm instanceof TdVisitorInfoForm){
						Long recId = visitorInfoForm.getBaseRecId();
						visitorList.refreshVisitorStatus(recId);
					}
				}else if (listMode == 3) {
					if(visitorInfoForm instanceof WxVisitorDialogForm || visitorInfoForm instanceof SdkTdVisitorInfoForm){
						visitorListThree.refreshVisitorWindow(visitorInfoForm);
					}else if(visitorInfoForm instanceof TdVisitorInfoForm){
						Long recId = visitorInfoForm.getBaseRecId();
						visitorListThree.refreshVisitorStatus(recId);
					}
				}
			}
		}catch(Exception e){
			PrintInfoUtil.print("访客的消息数据 ", e);
		}
	}
	public void handleWxRecord(WxDialogRecordForm recordForm) {
		// A type 2 record sent by another customer is ignored; for this agent's own visitor the
		// row is highlighted in the active tree.
		if (recordForm == null) {
			return;
		}
		Long recId = recordForm.getRecId();
		WxVisitorDialogForm visitInfoForm = listCtrl.microDb.findVisitorByRecId(recId);
		if (visitInfoForm == null) {
			return;
		}

		Integer visCusId = visitInfoForm.getBaseCurCsId();
		Integer resource = recordForm.getCustomerId();
		if (2 == recordForm.getRecType().intValue() && resource != null && !isCurrentCustomer(resource)) {
			return;
		}
		if (isCurrentCustomer(visCusId)) {
			if (listMode == 1) {
				visitorList.selectVisitorWithColor(recId, (Color) null, true);
			} else if (listMode == 3) {
				visitorListThree.updateVisitorItemColor(recId, null, true);
			}
		}
	}
	/**
	 * 刷新该微信访客
	 * @param recordForm
	 */
	public void handleWxRecordRefresh(WxDialogRecordForm recordForm) {
		// Refreshes the micro visitor's row through refreshVisitorDialog, once it is found in the
		// micro database.
		if(recordForm == null) {
			return;
		}
		Long recId = recordForm.getRecId();
		WxVisitorDialogForm visitInfoForm = listCtrl.microDb.findVisitorByRecId(recId);
		if (visitInfoForm == null) {
			return;
		}
		refreshVisitorDialog(visitInfoForm);
	}
	public void handleSdkRecord(SdkTdDialogRecordForm recordForm) {
		// Same rules as handleWxRecord, for SDK visitors taken from the memory service.
		if (recordForm == null) {
			return;
		}
		Long recId = recordForm.getRecId();
		SdkTdVisitorInfoForm visitInfoForm = listCtrl.memoryService.getSdkVisitor(recId);
		if (visitInfoForm == null) {
			return;
		}

		Integer visCusId = visitInfoForm.getBaseCurCsId();
		Integer resource = recordForm.getCurCsId();
		if (2 == recordForm.getRecType().intValue() && resource != null && !isCurrentCustomer(resource)) {
			return;
		}
		if (isCurrentCustomer(visCusId)) {
			if (listMode == 1) {
				visitorList.selectVisitorWithColor(recId, (Color) null, true);
			} else if (listMode == 3) {
				visitorListThree.updateVisitorItemColor(recId, null, true);
			}
		}
	}
	public void handleSdkRecordRefresh(SdkTdDialogRecordForm recordForm) {
		// Refreshes the SDK visitor's row when the memory service knows it.
		Long recId = recordForm.getRecId();
		SdkTdVisitorInfoForm visitInfoForm = listCtrl.memoryService.getSdkVisitor(recId);
		if (visitInfoForm == null) {
			return;
		}
		refreshVisitorDialog(visitInfoForm);
	}
	public void setPaintState(int paintState) {
		this.paintState = paintState;
	}
	public void setFellowState(int fellowState) {
		this.fellowSlotState = fellowState;
	}
	public void redrawLists() {
		// Redraws both trees on the UI thread, whichever exist.
		Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run() {
				try {
					if (visitorList != null) {
						visitorList.redraw();
					}
					if (visitorListThree != null) {
						visitorListThree.redraw();
					}
				} catch (Exception e) {
					PrintInfoUtil.print("显示隐藏营销指数", e);
				}
			}
		});
	}
	public Object getVisitorData(Long recId) {
		// Looks the id up in the view on top: the active tree's item in the visitor view, the
		// recent item in the recent view, and null elsewhere.
		if(recId == null){
			return null;
		}
		if(Composite.class.equals(currentView)){
			if (visitorList != null && listMode == 1){
				return visitorList.getVisitorItemById(recId);
		    }
			if(visitorListThree != null && listMode == 3) {
		    	return visitorListThree.getVisitorItem(recId);
			}
		}else if(KSRecentContact.class.equals(currentView) && recentContact != null){
			return recentContact.getLastItem(recId);
		}
		return null;
	}
	/**
	 * 获取列表项数据
	 */
	public Object getVisitorNode(Long recId) {
		// Reads the active tree's item data whatever view is on top.
		if (visitorList != null && listMode == 1){
			return visitorList.getVisitorItemData(recId);
	    }
		if(visitorListThree != null && listMode == 3) {
	    	return visitorListThree.getVisitorItemData(recId);
		}
		return null;
	}
	public Long getSelectedId() {
		// Null when nothing is selected or no tree is built for the mode.
		Long selectId = null;
		if (visitorList != null && listMode == 1){
			selectId = visitorList.getSelectedRecId();
	    }else if(visitorListThree != null && listMode == 3) {
	    	selectId = visitorListThree.getCurrentRecId();
		}
		return selectId;
	}

	/**
	 * 更新微信访客数据   更新列表  和 微信快捷窗口
	 * @param wxVisitorForm
	 */
	public void updateWxVisitor(final WxVisitorDialogForm wxVisitorForm) {
		// Updates every list that holds the micro visitor, then the micro datum panel of either
		// shell type, on the UI thread; errors are only logged.
		getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				try{
					if (visitorList != null) {
						visitorList.refreshWxVisitor(wxVisitorForm);
					}
					if (visitorListThree != null) {
						visitorListThree.updateWxVisitor(wxVisitorForm);
					}
					boolean isWxCur = KSRecentContact.class.equals(currentView);
					if (recentContact != null) {
						recentContact.updateWxVisitor(wxVisitorForm,isWxCur);
					}
					
					// 更新 微信  快捷方式窗口  
					KSVerShell verShell = (KSVerShell) getShell();
					if(verShell instanceof DirsirMainShell){
					    KSMicroDatum microDatumPanel = ((DirsirMainShell)verShell).getMicroDatum();
					    if(microDatumPanel != null){
					    	microDatumPanel.onVisitorUpdated(wxVisitorForm);
					    }
					}else if(verShell instanceof MainShell){
						KSMicroDatum microDatumPanel = ((MainShell)verShell).getKsShortcut().getMicroDatumPanel();
						if(microDatumPanel != null){
						    microDatumPanel.onVisitorUpdated(wxVisitorForm);
						}
					}
				}catch(Throwable e){
					PrintInfoUtil.print("修改微信访客信息 KSDialogList", e);
				}
			}
		});
	}
	/**
	 * Writes the mode back to "odl" and maps it to a tree class; any mode other than 1 or 3
	 * becomes 1 with KSTree, so "true" read earlier is saved as "1".
	 */
	public Class getDefaultView() {
		 // 设置访客列表为缺省
        Class defaultClass = KSTree.class;
        myDao.updateConfigValue("odl", KSUtil.getString(Integer.valueOf(listMode)));
        switch (listMode) {
            case 1:
                defaultClass = KSTree.class;
                break;
            case 3:
                defaultClass = KTree.class;
                break;
            default:
                listMode = 1;
                break;
        }
        return defaultClass;
    }
	/**
	 * 未初始化时 返回为空
	 * @return the visitorList
	 */
	public KSVisitorList getVisitorList() {
		return visitorList;
	}
	/**
	 * 对话数：[0]等待应答的访客，[1]与自己对话中的访客
	 */
	public int[] getDialogCounts() {
		// Counts waiting visitors (status 4) of any agent, and this agent's visitors in dialogue
		// (status 1); for example, two waiting and one own dialogue give {2, 1}.
		int[] counts = new int[2];
		List<BaseVisitorInfoForm> forms = MainCtrl.getInstance().getBaseVisitorInfoForms();
		for (BaseVisitorInfoForm form : forms) {
			Integer status = form.getBaseCurStatus();
			if (NumberUtils.isEqualsInt(status, 4)) {
				counts[0]++;
			} else if (NumberUtils.isEqualsInt(status, 1) && isCurrentCustomer(form.getBaseCurCsId())) {
				counts[1]++;
			}
		}
		return counts;
	}
	/**
	 * 退出/注销前的提示：还有与自己对话中的访客时提示对话数，没有时返回空
	 */
	public String getStatusPrompt(String statusText) {
		// Empty when this agent has no dialogues; with 2 dialogues and "退出" it gives
		// "您还有2个对话正在进行中，确定退出吗？".
		int dialogCount = getDialogCounts()[1];
		if (dialogCount == 0) {
			return "";
		}
		return "您还有" + dialogCount + "个对话正在进行中，确定" + statusText + "吗？";
	}
	/**
	 * 打开手动发送消息的会话记录
	 */
	public void openDialogList() {
		// Selects the manual outbound page, shows its message-record panel, binds that record
		// view, and then clears the selected visitor.
		mainShell.selectedItem(ManualCustomer.class); // 选中手动外呼
		ManaulMessageRecord record = mainShell.getManualCustomer().getMessageRecord();
		mainShell.getManualCustomer().showPanel(ManaulMessageRecord.class);
		EteSysCtrl.getInstance().bindRecordView(record); // 设置绑定记录
		clearSelectedVisitor();
	}
	/**
	 * @return the listMode
	 */
	public int getListMode() {
		return listMode;
	}
	/**
	 * 未初始化时 返回为空
	 * @return the visitorListThree
	 */
	public KSVisitorListThree getVisitorListThree() {
		return visitorListThree;
	}
	/**
	 * @return the messageCtrl
	 */
	private MessageCtrl getMessageCtrl() {
		if (messageCtrl == null) {
            messageCtrl = MainCtrl.getInstance().getMessageCtrl();
        }
		return messageCtrl;
	}
	/**
	 * @return the microList
	 */
	public KSMicroList getMicroList() {
		return microList;
	}

	/**
	 * @return the waitingBtn
	 */
	public KSIconBtn getWaitingBtn() {
		return waitingBtn;
	}

	/**
	 * @return the microLastPanel
	 */
	public KSMicroLastPanel getMicroLastPanel() {
		return microLastPanel;
	}
	
	/**
	 * @param b 微信列表是否有未读
	 */
	public void setRecentUnread(boolean b) {
		this.microUnread = b;
	}	

	/**
	 * @return the waitingShell
	 */
	public KSWaitingShell getWaitingShell() {
		return waitingShell;
	}

	/**
	 * 显示或隐藏打开着的排队等待窗口
	 */
	public void setDialogVisible(boolean visible) {
		// Only a waiting shell that is still open is shown or hidden.
		if (waitingShell != null && !waitingShell.isClosed()) {
			waitingShell.setVisible(visible);
		}
	}

	/**
	 * 在主窗口标题中显示外部账号的昵称（头像无处显示）
	 */
	public void updateTitle(final String nickname, String avatarUrl) {
		// A blank nickname leaves the title unchanged; the title is set on the UI thread only
		// while this control is alive.
		if (KSUtil.isEmpty(nickname)) {
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!isDisposed()) {
					getShell().setText(Messages.main_title + " - " + nickname);
				}
			}
		});
	}

	/**
	 * @return
	 */
	public boolean isFellowUnread() {
		return fellowUnread;
	}

	/**
	 * @return the recentContact
	 */
	public KSRecentContact getRecentContact() {
		return recentContact;
	}

	/**
	 * @return the fellowList
	 */
	public KSFellowList getFellowList() {
		return fellowList;
	}


	/**
	 * Returns the active tree's two counts, or {0, 0} when the tree gives none.
	 */
	public int[] getVisitorScroll(){
		int[] visitorSlide = null;
		if(listMode == 1){
			visitorSlide = visitorList.getItemCounts();
		}else if(listMode == 3){
			visitorSlide = visitorListThree.getListCounts();
		}
		if(visitorSlide == null){
			visitorSlide = new int[]{0,0};
		}
		return visitorSlide;
	}
	
	/**
	 * 获取选中的访客id
	 * @return
	 */
	public Long getSelectedVisitorId() {
		Long recId = null;
		if(listMode == 1){
			recId = visitorList.getSelectedRecId();
		}else if(listMode == 3){
			recId = visitorListThree.getCurrentRecId();
		}
		return recId;
	}

	/**
	 * 更新筛选描述
	 */
	public void refreshFilterDesc() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					if (listMode == 1) {
						visitorList.updateFilterLabels();
					} else if (listMode == 3) {
						visitorListThree.updateFilterLabels();
					}
				} catch (Exception e) {
					PrintInfoUtil.print("设置筛选描述", e);
				}
			}
		});
	}
	
	/**
     * 在列表中查找 同一公众号下同一微信号的其他访客
     * @return
     */
    public BaseVisitorInfoForm findVisitorForm(String exitVisitorId,String wxId, Long accountId) {
    	// Searches the active tree.
    	if (listMode == 1) {
    		return findVisitorNode(visitorList.getRootNode(), exitVisitorId,wxId,accountId);
        }
    	if (listMode == 3) {
        	return findVisitorNode(visitorListThree.getRoot(), exitVisitorId,wxId,accountId);
        }
		return null;
    }
    /**
     * Depth-first search for another visitor (non-empty, different visitor id) with the same wxId
     * and account id. Forms that are neither web nor micro forms never match, and a null account
     * or empty wxId returns null at once.
     */
    public BaseVisitorInfoForm findVisitorNode(DefaultMutableTreeNode parent,String exitVisitorId,String wxId, Long accountId) {
    	if(accountId == null || KSUtil.isEmpty(wxId)){
    		return null;
    	}
    	for (int i = 0; i < parent.getChildCount() && parent.getChildCount() > 0; i++) {
    		DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
    		Object object = child.getUserObject();
    		if(object instanceof BaseVisitorInfoForm){
    			BaseVisitorInfoForm exitVisitorForm = (BaseVisitorInfoForm)object;
    			if (KSUtil.isNotEmpty(exitVisitorForm.getBaseVisitorId()) && !exitVisitorForm.getBaseVisitorId().equals(exitVisitorId)) {
					//是否为一个微信 通道的访客 && 一个公众号下的访客
					String exitWxId = "";
					Long exitAccountId = null;
					if(exitVisitorForm instanceof TdVisitorInfoForm){
						TdVisitorInfoForm tdVisitorForm = (TdVisitorInfoForm)exitVisitorForm;
						exitWxId = tdVisitorForm.getWxId();
						exitAccountId = tdVisitorForm.getAccountId();
					}else if(exitVisitorForm instanceof WxVisitorDialogForm){
						WxVisitorDialogForm wxVisitorForm = (WxVisitorDialogForm)exitVisitorForm;
						exitWxId = wxVisitorForm.getWxId();
						exitAccountId = wxVisitorForm.getAccountId();
					}
					// For example, wxId "a" with account 7 matches a different visitor whose form
					// also carries "a" and 7.
					if(NumberUtils.isEqualsLong(accountId, exitAccountId) && wxId.equals(exitWxId)){
						return exitVisitorForm;
					}
				}
    		}
    		// Child nodes are searched before the next sibling, so the first match in tree order
    		// wins.
    		BaseVisitorInfoForm visitorForm = findVisitorNode(child,exitVisitorId,wxId,accountId);
    		if (visitorForm != null) {
    			return visitorForm;
    		}
		}
		return null;
    }
    
	public Composite getActiveComposite() {
		// The active tree as a plain Composite, or null for any other mode.
		if (listMode == 1) {
			return visitorList;
        }
		if (listMode == 3) {
        	return visitorListThree;
        }
		return null;
	}

	public void handleListEvent(Event e) {
		// Passes the scroll event to the active tree.
		if (listMode == 1) {
			visitorList.handleScroll(e);
		} else if (listMode == 3) {
			visitorListThree.scrollByWheel(e);
		}
	}
	public void setSelectedStates(List<Integer> daHostArray) {
    	// Updates the hosting icons in the active tree.
    	if(listMode == 1){
    		visitorList.updateHostingIcons(daHostArray);
        }else if(listMode == 3){
        	visitorListThree.updateHostingIcons(daHostArray);
        }
	}
	public void refreshCache() {
		if(listMode == 1){
    		visitorList.removeConsultItem();
        }else if(listMode == 3){
        	visitorListThree.removeConsultItem();
        }
		
	}
	public void resetAll() {
		// Resets the tab frames, reopens the visitor view, then selects the consult item in the
		// active tree.
		resetSelectionState(0);
    	resetVisitorView();
    	if(listMode == 1){
    		visitorList.selectConsultItem();
        }else if(listMode == 3){
        	visitorListThree.selectConsultItem();
        }
	}
	public void refreshOther() {
		if(listMode == 1){
    		visitorList.openConsultVisitor();
        }else if(listMode == 3){
        	visitorListThree.closeConsult();
        }
	}
	public void updateVisitorLabel(String labelName, String labelColor) {
		if(listMode == 1){
    		visitorList.updateVisitorLabel(labelName, labelColor);
        }else if(listMode == 3){
        	visitorListThree.updateVisitorLabel(labelName, labelColor);
        }
	}
	public void clearVisitor(Long recId){
		// Sets the visitor's unread count to 0 in the recent list and in the active tree.
		if(recentContact != null)
            recentContact.setUnreadCount(recId, 0);
		if(listMode == 1){
    		visitorList.setUnread(recId, 0);
        }else if(listMode == 3){
        	visitorListThree.setUnread(recId, 0);
        }
	}
}
