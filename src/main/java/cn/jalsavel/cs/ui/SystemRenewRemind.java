/*
 * Shows a borderless dialog that pages through services about to expire, one service per page, in
 * an embedded browser. The caller's list holds a header row at index 0, whose first element may
 * supply the details link, then one row per service with its key, remaining days and expiry date.
 * open shows nothing unless the list has at least two rows; createContents builds a red header
 * with a painted close button, the browser area and a paging bar. Next, initData maps service keys
 * to display names and drops rows whose key has no name, and showPage(1) renders the first
 * service. Paging clicks move currentIndex and re-render the page; the header close button and the
 * OK button both close the dialog.
 */
package cn.jalsavel.cs.ui;

import cn.jalsavel.comm.LanguageType;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * 系统即将到期的提醒
 *
 *
 */

public class SystemRenewRemind extends Dialog  implements ResourceUiInterface {
    //详情路径
    private String homeUrl;
    
    /**
     * Optional link control; addPagingListeners attaches the click listener only if this is
     * non-null at that point.
     */
    private Label linkLabel;
    private CLabel prevPageLabel;
    private CLabel nextPageLabel;
    private Label pageIndexLabel;
    /**
     * Row 0 is the header row and rows 1..size-1 are pages. Each page row is read as [service key,
     * remaining days, expiry Date]. initData removes rows from this same list object, so the
     * caller's list is changed too.
     */
    private List<Object[]> itemList;
    /**
     * 1-based page position into itemList; showPage never leaves it at 0, so the header row is
     * never rendered as a page.
     */
    private int currentIndex;
    // 提醒内容
    private Browser  noticeBrowser;
    /**
     * Area of the header's close button, recomputed on every paint. It stays null until the first
     * paint, so mouse events before then never hit the button.
     */
    protected Rectangle closeButtonBounds;
    /**
     * Frame index into the three-frame close sprite: 0 normal, 1 hovered, 2 pressed. The mouse
     * listeners set it and drawCloseButton reads it.
     */
    protected int closeButtonState = 0;
    
    /**
     * Built once by initData; maps an IncrementServices constant name to its display text. Rows
     * whose key has no entry are dropped.
     */
    private Map<String,String> serviceNameMap;
    /**
     * Static, so the hand cursor is fetched once and shared by every instance of this dialog.
     */
    private static Cursor handCursor;
    /**
     * One lazily created hover listener shared by both paging buttons and their wrapper
     * composites.
     */
    private MouseTrackListener pagingTrackListener;
    /**
     * Create an instance of this class
     * 
     * @param shell
     * @param itemList
     */
    public SystemRenewRemind(Shell shell,  ArrayList<Object[]> itemList) {
        // Only stores the list; no widget exists until open calls createContents.
        super(shell);
        this.itemList = itemList;
    }

    protected void setShellStyle(int newShellStyle) {
        // NO_TRIM removes the native title bar and border. That is why the header paints its own
        // close button and applyRoundedRegion trims the corners.
        super.setShellStyle(SWT.NO_TRIM | newShellStyle);
    }

    protected Control createContents(final Composite parent) {
        final Shell shell = parent.getShell();
        // The size is set before the region is built, because applyRoundedRegion reads the shell
        // bounds at the end of this method.
        shell.setSize(588, 407);
        parent.setLayoutData(new GridData(GridData.FILL_BOTH));
        parent.setLayout(frameUtil.createGridLayout(1));
        // INHERIT_FORCE makes children draw over their parent's background, so labels on the
        // coloured bars do not show their own background.
        parent.setBackgroundMode(SWT.INHERIT_FORCE);

        Composite tipComposite = new Composite(parent, SWT.DOUBLE_BUFFERED);
        GridLayout gl_tipComposite = frameUtil.createGridLayout(2);
        gl_tipComposite.marginRight = 5;
        gl_tipComposite.marginLeft = 15;
        tipComposite.setLayout(gl_tipComposite);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // Fixed 91-pixel header height; the paint listener centres both images vertically within
        // it.
        gd.heightHint = 91;
        tipComposite.setLayoutData(gd);
        tipComposite.setBackground(swtResources.getColor(R.color_redc8));
        
        tipComposite.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                Composite composite = (Composite) e.widget;
                Rectangle clientArea = composite.getClientArea();
                GC gc = e.gc;
                // The bold 11-point font is set on the GC, but only images are drawn below, so it
                // has no visible effect here.
                Font font = swtResources.getFont("微软雅黑", FontResources.f11, 1);
                gc.setFont(font);
                gc.setForeground(swtResources.getColor(R.color_white));
                
                Image tipCircleImage = swtResources.getImage(R.system_tipcircle);
                Rectangle circleImageBounds = tipCircleImage.getBounds();
                // Images are laid out left to right from x = 23. For example, with a 40-pixel-wide
                // circle image, the tip image starts at 23 + 40 + 10 = 73.
                int x = 23; int y = 0;
                // The vertical offset centres the image: a 91-pixel client area with a 51-pixel
                // image gives y = 20.
                gc.drawImage(tipCircleImage, x,  (clientArea.height - circleImageBounds.height) / 2);
                
                x = x + circleImageBounds.width + 10; 
                Image tipImage  = null;
                // Traditional Chinese gets its own tip image; any other language falls back to the
                // other image.
                if(myDao.getLanguage().equals( LanguageType.CHINESETRADITIONAL.getValue())){
                    tipImage = swtResources.getImage(R.system_renewTw);
                }else{
                    tipImage = swtResources.getImage(R.system_renewZn);
                }
                Rectangle tipImageBounds = tipImage.getBounds();
                gc.drawImage(tipImage, x,  (clientArea.height - tipImageBounds.height) / 2 );
                
                // Narrows the area by 5 pixels so the close button ends 5 pixels short of the
                // header's right edge.
                x = clientArea.width - 5;
                clientArea = new Rectangle(clientArea.x, clientArea.y, x, clientArea.height);
                // The returned bounds are kept so the mouse listeners can hit-test against exactly
                // what was just drawn.
                closeButtonBounds = drawCloseButton(gc, R.main_close,  closeButtonState, clientArea);
            }
        });
        tipComposite.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Point pointNow = new Point(e.x, e.y);
                // Press inside the button only switches to the pressed frame; the dialog closes on
                // release.
                if (closeButtonBounds != null && closeButtonBounds.contains(pointNow)) {
                    Composite compositeTab = (Composite) e.widget;
                    closeButtonState = 2;
                    compositeTab.redraw();
                }
            }
            public void mouseUp(MouseEvent e) {
                Point pointNow = new Point(e.x, e.y);
                // The shell closes only when the release is also inside the button, so pressing
                // and then dragging off cancels the close.
                if (closeButtonBounds != null && closeButtonBounds.contains(pointNow)) {
                    Composite compositeTab = (Composite) e.widget;
                    closeButtonState = 0;
                    compositeTab.redraw();
                    shell.close();
                }
            }
        });
        tipComposite.addMouseMoveListener(new MouseMoveListener() {// 鼠标移动监听
            public void mouseMove(MouseEvent e) {
                Point pointNow = new Point(e.x, e.y);
                Composite compositeTab = (Composite) e.widget;
                // Any movement outside the button resets to normal, and the header redraws on
                // every move, even when the state is unchanged.
                if (closeButtonBounds != null && closeButtonBounds.contains(pointNow)) {
                    closeButtonState = 1;
                } else {
                    closeButtonState = 0;
                }
                compositeTab.redraw();
            }
        });
        tipComposite.addMouseTrackListener(new MouseTrackAdapter() {// 鼠标移出监听
            // The state is reset whenever the pointer leaves with the button not in its normal frame.
            public void mouseExit(MouseEvent e) {
                if (closeButtonState != 0) {
                    Composite compositeTab = (Composite) e.widget;
                    closeButtonState = 0;;
                    compositeTab.redraw();
                }
            }
        });
        
        // Middle area that fills the remaining height between the header and the paging bar and
        // hosts the notice browser.
        Composite contentComposite = new Composite(parent, SWT.NONE);
        contentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout gl_contentComposite = frameUtil.createGridLayout(1);
        gl_contentComposite.marginLeft = 1;
        gl_contentComposite.marginRight = 1;
        gl_contentComposite.marginBottom = 5;
        gl_contentComposite.marginTop = 0;
        gl_contentComposite.verticalSpacing = 8;
        contentComposite.setLayout(gl_contentComposite);
        contentComposite.setBackground(swtResources.getColor(R.color_white));
        contentComposite.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                GC gc = e.gc;
                Composite composite = (Composite) e.widget;
                Rectangle clientArea = composite.getClientArea();
                gc.setForeground(swtResources.getSkinColor(R.color_grayba));
                // Starting the rectangle at y = -1 pushes its top edge out of view, leaving only
                // the left, right and bottom borders under the red header.
                gc.drawRectangle(0, -1, clientArea.width - 1, clientArea.height); //最外边框
                // Short vertical strokes from y 0 to 2 fill the top of each side border that the
                // offset rectangle leaves out.
                gc.drawLine(0, 0, 0, 2);// 上左短横线
                gc.drawLine(clientArea.width - 1,0, clientArea.width- 1, 2); //上右短横线
            }
        });
        noticeBrowser = new Browser(contentComposite, SWT.NONE);
        noticeBrowser.setLayoutData(new GridData(GridData.FILL_BOTH));
        // An item-less menu is attached in place of the browser's own right-click menu.
        Menu menu = new Menu(noticeBrowser);
        noticeBrowser.setMenu(menu);
        
        frameUtil.initShell(shell);
        
        Composite pagingComposite = new Composite(parent, SWT.DOUBLE_BUFFERED);
        pagingComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Five columns, left to right: previous button, page label, next button, a stretching
        // spacer, and the OK button.
        GridLayout gl_pagingComposite = new GridLayout(5, false);
        gl_pagingComposite.marginLeft = 10;
        gl_pagingComposite.marginRight = 10;
        gl_pagingComposite.marginBottom = 2;
        pagingComposite.setLayout(gl_pagingComposite);
        pagingComposite.setBackground(swtResources.getColor(R.color_grayf2));
        pagingComposite.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                GC gc = e.gc;
                Composite composite = (Composite) e.widget;
                Rectangle clientArea = composite.getClientArea();
                gc.setForeground(swtResources.getSkinColor(R.color_grayba));
                gc.drawRectangle(0, -1, clientArea.width - 1, clientArea.height - 1); //最外边框
                gc.drawLine(0, 0, 0, 2);// 上左短横线
                gc.drawLine(clientArea.width , 0, clientArea.width - 1, 2);
            }
        });
        prevPageLabel = createPagingButton(pagingComposite, Messages.base_previouspage, R.dirsir_pagingUp);
        // Starts as "0/0"; showPage overwrites it with current/total once at least one page
        // exists.
        pageIndexLabel = projectGuiUtil.createLabel(pagingComposite, SWT.CENTER, "0/0");
        // A width hint of 30 with the height left at its default (-1).
        GridData pageIndexLabelData = new GridData(30, -1);
        pageIndexLabel.setLayoutData(pageIndexLabelData);

        nextPageLabel = createPagingButton(pagingComposite, Messages.base_nextpage, R.dirsir_pagingNext);
        
        Label spacingLabel = projectGuiUtil.createLabel(pagingComposite);
        // The spacer takes all spare width, which pushes the OK button to the right edge.
        spacingLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        KSArrowBtn closeBtn = new KSArrowBtn(pagingComposite, SWT.NONE);
        closeBtn.setLabel(Messages.base_ok);
        closeBtn.setHitArea(null);
        closeBtn.setForeground(swtResources.getColor(R.color_black));
        closeBtn.initImageWithFrames(R.auto_btn, 5, new Listener() {
            public void handleEvent(Event event) {
                // The OK button closes the dialog just as the header's close button does.
                close();
            }
        });
        // Order matters: listeners need the paging labels created above, initData must filter
        // itemList before showPage indexes into it, and the region is built last.
        addPagingListeners();
        initData();
        showPage(1);
        
        applyRoundedRegion();
        
        return parent;
    }
    
    private void addPagingListeners(){
        // A single listener serves the link, previous and next controls, telling them apart by the
        // event's widget.
        MouseClickListener prevPageListener = new MouseClickListener(){
           public void mouseClick(MouseEvent e ){
              Widget widget = e.widget;
              if(widget == linkLabel){
                  SWTUtil.programLaunchByIE(homeUrl);
              }else if(widget == prevPageLabel){
                  // Moving back from page 1 gives 0. That is not below 0, so showPage(0) runs, and
                  // showPage turns 0 into 1, so page 1 stays shown.
                  currentIndex--;
                  if(currentIndex < 0 ){
                      currentIndex = 1 ;
                  }
                  showPage(currentIndex); 
              }else if(widget == nextPageLabel){
                  currentIndex++;
                  // Going forward from the last page is clamped. With 4 rows (pages 1..3),
                  // pressing next on page 3 gives 4, which is clamped back to 3.
                  if(currentIndex >= itemList.size() ){
                      currentIndex = itemList.size()-1; 
                  }
                  showPage(currentIndex); 
              }
           } 
         };
         if(linkLabel != null){
             linkLabel.addMouseListener(prevPageListener); 
         }
         prevPageLabel.addMouseListener(prevPageListener); 
         nextPageLabel.addMouseListener(prevPageListener); 
    }
    
    private void showPage(int currentIndex){
        // Page 0 would be the header row, so it is turned into page 1.
        if(currentIndex==0){
            currentIndex = 1;
        }
        // The index is stored before the early return, so currentIndex is updated even when
        // nothing is rendered.
        this.currentIndex = currentIndex;
        // With only the header row (or no list) there is nothing to render; the browser and page
        // label keep their previous content.
        if(itemList == null || itemList.size() <= 1){
            return ;
        }
        Object[] info = itemList.get(currentIndex);
        
        String kid = KSUtil.getString(info[0]); 
        // A missing or non-Date third element falls back to the current time, so the date text is
        // never built from null.
        Date etime = info[2] instanceof Date ? ((Date)info[2]) : null;
        if (etime == null) {
            etime = new Date();
        }
        StringBuffer sb = new StringBuffer();
        sb.append("<div style=\"padding:30px\">");
        sb.append("<div style=\" font-weight:bold; font-size:16px; color:#000; font-family:'微软雅黑';\">");
        // The title reads "【name】" followed by "about to expire"; buildExpiryText supplies the
        // bracketed name.
        sb.append(buildExpiryText(kid,true)).append(" </div>");
        sb.append("<div style=\"color:#3b3b3b; font-size:13px; font-family:'微软雅黑'; padding-top:20px; line-height:22px;\">");
        sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append("您订购的").append(buildExpiryText(kid,false)).append("<span style=\"color:#f41a13;\">");
        // Remaining days (element 1) and the formatted expiry date are filled into the
        // Messages.versions_days template and shown in a red span.
        sb.append(KSUtil.getPromptingString(Messages.versions_days, KSUtil.getString(info[1]), KSUtil.dateToString(etime))).append("</span>").append("到期，\"");
        sb.append(Messages.versions_timelyrenewal).append(" </div>");
        sb.append(" <div style=\"color:#3b3b3b; font-size:13px; font-family:'微软雅黑'; padding-top:20px; line-height:12px;\">");
        sb.append("&nbsp;&nbsp;&nbsp;&nbsp;").append(Messages.versions_warmclick).append("<a href=\"").append("https://test.support.example/bs/im/1136/1061/168168.htm").append("\"   target=\"_blank\" style=\" text-decoration:none; color:#1e83c2;\">");
        sb.append(Messages.versions_notescontact).append("</a>");
        sb.append("</div>");
        sb.append("</div>");
        String text = sb.toString();
        
        
        // overflow:hidden on the body stops the browser from scrolling the notice; zero padding
        // and margin let the inner divs set all spacing.
        String overflow = " style=\"overflow:hidden; padding:0px; margin:0px; background:#fcfbfb; \"";
        text = "<body "+overflow+">" + KSUtil.getString(text) + "</body>";
        noticeBrowser.setText(text);
        // Page count excludes the header row; 4 rows show labels "1/3" through "3/3".
        int maxLen = itemList.size() - 1;
        pageIndexLabel.setText(currentIndex + "/" + maxLen);
    }

    /**
     * Wraps the service's display name in 【】. With cofig true it appends "about to expire" for the
     * title; with false it appends "will, on" to lead into the sentence body. An unknown key gives
     * an empty name between the brackets.
     */
    private String buildExpiryText(String serviceName, boolean cofig) {
        StringBuilder sb = new StringBuilder();
        sb.append("【");
        // trim() runs on the result of KSUtil.getString, not on the raw map value, which may be
        // absent.
        sb.append(KSUtil.getString(serviceNameMap.get(serviceName)).trim());
        sb.append("】");
        if(cofig){
            sb.append("即将到期");
        }else{
            sb.append("即将在");
        }
        return sb.toString();
    }
    
    private CLabel createPagingButton(Composite pagingComposite, String text,
            String image) {
        // The image label sits in a fixed 22 by 21 composite so the hover background image has a
        // defined area to fill.
        Composite composite = new Composite(pagingComposite, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL, GridData.CENTER, false, true);
        gridData.widthHint = 22;
        gridData.heightHint =21;
        composite.setLayoutData(gridData);
        composite.setLayout(frameUtil.createGridLayout(1));

        CLabel btnLabel = projectGuiUtil.createCLabel(composite);
        btnLabel.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true,
                true));
        btnLabel.setImage(swtResources.getImage(image));
        btnLabel.setToolTipText(text);
        
        // The shared cursor is fetched once, on the first button of the first instance.
        if(handCursor == null){
            handCursor = swtResources.getCursor(KS.HAND);
        }
        // The listener is attached to both the label and its wrapper, so hovering over either the
        // image or the padding around it highlights the button.
        btnLabel.addMouseTrackListener(getPagingTrackListener());
        composite.addMouseTrackListener(getPagingTrackListener());
        return btnLabel;
    }

    private MouseTrackListener getPagingTrackListener() {
        if(pagingTrackListener == null){
            // Uses the same instance for every control; mouseEnter and mouseExit work out which
            // wrapper to change from the event widget.
            pagingTrackListener = new MouseTrackAdapter() { // 鼠标经过按钮变色
                public void mouseEnter(MouseEvent e) {
                    Control hoverControl = (Control) e.widget;
                    try {
                        Composite pagingComposite;
                        // A CLabel event changes its parent wrapper; a wrapper event changes the
                        // wrapper itself. In both cases the same composite gets the hover image.
                        if(hoverControl instanceof CLabel){
                            pagingComposite = 
                                (Composite) hoverControl.getParent();
                            
                        }else{
                            pagingComposite = ((Composite) hoverControl);
                        }
                        pagingComposite.setBackgroundImage(
                                swtResources.getImage(R.main_systemBack));
                        hoverControl.setCursor(handCursor);
                    }catch (Exception e2) {
                        PrintInfoUtil.print(e2);
                    }
                }
    
                public void mouseExit(MouseEvent e) {
                    Control hoverControl = (Control) e.widget;
                    try {
                        
                        Composite pagingComposite;
                        if(hoverControl instanceof CLabel){
                            pagingComposite = 
                                (Composite) hoverControl.getParent();
                        }else{
                            pagingComposite = ((Composite) hoverControl);
                        }
                        // Clearing the background image returns the wrapper to the bar's inherited
                        // colour. The cursor is set to the hand again here, not restored to a
                        // default.
                        pagingComposite.setBackgroundImage(null);
                        hoverControl.setCursor(handCursor);
                    }catch (Exception e2) {
                        PrintInfoUtil.print(e2);
                    }
    
                }
            };
        }
        return pagingTrackListener;
    }
    
    public void refreshSkin() {
    }

    /**
     * Runs from createContents after the widgets exist. It expects a non-empty itemList, which
     * open guarantees by requiring at least two rows.
     */
    public void initData() {
        // The map is filled only on the first call, so calling this again just reruns the URL
        // choice and row filtering.
        if(serviceNameMap == null){
            serviceNameMap = new HashMap<String, String>(); 
            serviceNameMap.put( IncrementServices.AF_OC_MONITORDIA.name(), Messages.dl_monitor);
            serviceNameMap.put( IncrementServices.AF_OC_AUTODISTRIBUTE.name(), Messages.bar_autoassign);
            serviceNameMap.put( IncrementServices.AF_OC_MEDICALAPPOINT.name(), Messages.history_order);
            serviceNameMap.put( IncrementServices.AF_OC_AUTOBLOCKING.name(), Messages.spiteclick);
            serviceNameMap.put( IncrementServices.AF_OC_MEMBER.name(), Messages.vip_manage);
            serviceNameMap.put( IncrementServices.AF_CFS_MARKET.name(), Messages.main_data);
            serviceNameMap.put( IncrementServices.AF_CFS_DIA.name(), Messages.main_market);
            serviceNameMap.put( IncrementServices.AF_CFS_CRM.name(), Messages.main_crm);
            serviceNameMap.put( IncrementServices.AF_FS_BLOG.name(), Messages.function_blog);
            serviceNameMap.put( IncrementServices.AF_FS_LT.name(), Messages.function_bbs);
            serviceNameMap.put( IncrementServices.AF_FS_WB.name(), Messages.function_mblog);
            serviceNameMap.put( IncrementServices.AF_OC_MSGFOREKNOW.name(), Messages.base_visitorwrite);
            serviceNameMap.put( IncrementServices.AF_OC_DIAHELP.name(), Messages.sound_newhelp);
            serviceNameMap.put( IncrementServices.AF_RO_REC.name(), Messages.dl_roamingnews);
            serviceNameMap.put( IncrementServices.AF_OC_TRANSFERDIA.name(), Messages.dialog_transfer);
            serviceNameMap.put( IncrementServices.AF_PC_FLOAT.name(), Messages.code_custommovingicon);
            serviceNameMap.put( IncrementServices.AF_PC_GROUPING.name(), Messages.code_customicon);
            serviceNameMap.put( IncrementServices.AF_PC_INVITE.name(), Messages.code_custominvite);
            serviceNameMap.put( IncrementServices.AF_OC_DIAURL.name(), Messages.code_customurl);
            serviceNameMap.put( IncrementServices.AF_PC_BOTTOMAD.name(), Messages.code_bottomadvad);
            serviceNameMap.put( IncrementServices.AF_PC_CHATWINAD.name(), Messages.code_sloganset);
            serviceNameMap.put( IncrementServices.AF_OC_DIAFORCE.name(), Messages.dl_forcedialog);
            serviceNameMap.put( IncrementServices.AF_OC_LANG_ZH_TW.name(), Messages.versions_langue);
            serviceNameMap.put( IncrementServices.AF_OC_SERVICEAREA.name(), Messages.auto_earea);
            serviceNameMap.put( IncrementServices.AF_PC_ENTLOGO.name(), Messages.code_businesslogo);
            serviceNameMap.put( IncrementServices.AF_OC_AUTOTG.name(), Messages.robot_autdeposit);
            serviceNameMap.put( IncrementServices.AF_OC_NOLIMIT.name(), Messages.function_reclined);
        }
        
        // Row 0 is the header row; only its first element is read here.
        Object[] info = itemList.get(0); 
        
        // The header row's first element is used only while homeUrl is still empty. If homeUrl is
        // already set, or the header is null or empty, the fixed support page replaces it.
        if(KSUtil.isEmpty(homeUrl) && (info != null && info.length > 0)){
            homeUrl= KSUtil.getString(info[0]); 
        }else{
            homeUrl = "http://kefu.support.example/bs/im.htm?cas=1061___168168&fi=1136";
        }
        // Walks the page rows from index 1, leaving the header row alone.
        int index = 1;
        while(index < itemList.size()){
            info = itemList.get(index);
            String kid = KSUtil.getString(info[0]); 
            if(KSUtil.isEmpty(serviceNameMap.get(kid))){
                // After a removal the next row slides into this index, so the loop continues
                // without incrementing to avoid skipping that row.
                itemList.remove(index);
                continue;
            }
            index++;
        }
        // If filtering left only the header row, the dialog closes itself during construction.
        // showPage(1) then returns early because size is at most 1.
        if(itemList.size() <= 1){
            close();
        }
    }

    public int open() {
        try {
            // Checks the row count before any widget is created; filtering of unknown services
            // happens later, in initData.
            if(itemList.size() <= 1){
                return 0;
            }
            if(this == null){
                return 0;
            }
            // Returns the dialog's return code. Any exception during opening is swallowed and
            // reported as 0.
            return super.open();
        }catch(Exception e){
            
        }
        return 0;
    }
    
    /**
     * Clips the shell to a region with small notches cut from each corner, so the borderless
     * window looks rounded. It uses the shell's current bounds, so any later resize would leave
     * the clip at the old size.
     */
    public void applyRoundedRegion() {
        Shell shell = this.getShell();
        if(shell == null){
            return;
        }
        Region region = new Region(shell.getDisplay());
        Rectangle rect = shell.getBounds();
        
        int width = rect.width;
        int height = rect.height;
        // The region starts as the full shell rectangle, and each corner then loses a few pixels.
        region.add(0, 0, width, height);
        
        // 过滤圆角部分
        region.subtract(0, 0, 2, 1);//↖
        region.subtract(0, 1, 1, 1);//↖
        region.subtract(width - 1, height - 2, 2, 2);//↘
        region.subtract(width - 2, height - 1, 1, 1);//↘
        region.subtract(0, height - 2, 1, 2); //↙
        region.subtract(1, height - 1, 1, 1);  //↙
        region.subtract(width - 2, 0, 2, 1); //↗
        region.subtract(width - 1, 1, 1, 1);//↗
        
        // The shell is clipped to the region before the Region handle is disposed.
        shell.setRegion(region);
        region.dispose();
        Region tempRegion = null;
    }
    
    public  boolean saveOrUpate() {
        // Always returns false; this dialog stores nothing.
        return false;
    }
    
    /**
     * Draws one frame from a close-button sprite made of three equal-width frames side by side and
     * returns where it was drawn. stropStatus picks the frame. For example, a 60-pixel-wide sprite
     * has 20-pixel frames, and state 1 copies source x 20 to 40 into the top-right corner of the
     * given area.
     */
    private Rectangle drawCloseButton(GC gc, String imgName, int stropStatus, Rectangle clientArea) {
        Image image = swtResources.getImage(imgName);
        int imgWidth = image.getBounds().width / 3;
        int imgHeight = image.getBounds().height;
        // Right-aligns the button inside the area passed in, which the caller has already narrowed
        // by 5 pixels.
        int x = clientArea.width - imgWidth;
        Rectangle closeButtonBounds = new Rectangle(x, 0, imgWidth, imgHeight); // close按钮的边界
        gc.drawImage(image, imgWidth * stropStatus, 0, imgWidth, imgHeight, x, 0, imgWidth, imgHeight); // 根据图片所处的状态绘制
        return closeButtonBounds;
    }
}
