/*
 * A fixed-size dialog shows an icon next to two labelled image buttons, with a bottom strip under
 * them. Each button's language key is captured in its double-click handler. A double-click runs
 * mClick, which picks the first or the second value from the optionPair string given to the
 * constructor. mClick then passes that value, or null, to setData.
 */
package cn.jalsavel.cs.ui;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.ProjectGuiUtil;
import cn.jalsavel.frame.view.KSPublicDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Base-class hooks drive the layout: setSize sets the shell, setShow sets the display flags, and
 * createCenter fills the body.
 */
public class WeixinSelectDialog extends KSPublicDialog {

    /**
     * Raw option string. mClick drops its first and last character and splits the rest on "§". For
     * example, "[a§b]" gives "a" for WEIXIN_GSOU and "b" for WEIXIN_FSEND.
     */
    private String optionPair;

    protected WeixinSelectDialog(Shell parentShell,String optionPair) {
        super(parentShell);
        this.optionPair = optionPair;
    }

    @Override
    public void setSize(Shell shell) {
        shell.setSize(370, 240);
        shell.setText(bc.getLanguageText("FUNCTION_VSINS"));
    }

    @Override
    public void setShow() {
        // These inherited flags turn off the base dialog's own button and progress areas; the
        // bottom strip built in createCenter takes their place.
        showButtons = false;
        showProgress = false;
        this.setShowMaxButton(false);
        this.setResizable(false);
    }

    @Override
    public void createCenter(Composite parent) {

        Composite ctr_ = new Composite(parent,SWT.NONE);
        ctr_.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Two columns: the icon spans both rows of the first column, and the two labels stack in
        // the second. The upper label is aligned END and the lower one BEGINNING, so the pair
        // meets at the row boundary.
        GridLayout gridLayout = new GridLayout(2,false);
        gridLayout.marginLeft = 50;
        gridLayout.verticalSpacing = 10;
        gridLayout.horizontalSpacing = 10;
        ctr_.setLayout(gridLayout);

        Image bac_i1 = rm.getSkinImage("sc_bac.png");
        ctr_.setBackgroundImage(bac_i1);
        // INHERIT_FORCE makes the child labels draw over the background image instead of their own
        // background.
        ctr_.setBackgroundMode(SWT.INHERIT_FORCE);

        Label icon_lb = new Label(ctr_,SWT.NONE);
        GridData gd_icon = new GridData(GridData.FILL,GridData.CENTER,false,true);
        gd_icon.verticalSpan = 2;
        icon_lb.setLayoutData(gd_icon);
        icon_lb.setImage(rm.getImage("images/icons/weixin_icon.png"));

        createIconLabel(ctr_,"WEIXIN_GSOU","images/icons/weixin_gsou.png",GridData.END);

        createIconLabel(ctr_,"WEIXIN_FSEND","images/icons/weixin_fsend.png",GridData.BEGINNING);

        //底部
        Composite btnCtr = new Composite(parent,SWT.NONE);
        Image btnImage = rm.getSkinImage("bottom_back.png");
        GridData gd_btnCtr = new GridData(GridData.FILL_HORIZONTAL);
        int height = btnImage.getBounds().height;
        // The strip's height comes from the image, so the background image fills it exactly.
        gd_btnCtr.heightHint = height;
        btnCtr.setLayoutData(gd_btnCtr);
        btnCtr.setBackgroundImage(btnImage);
        btnCtr.setBackgroundMode(SWT.INHERIT_FORCE);
        btnCtr.setLayout(KSUtil.createZeroMarginGridLayout(3));

        addListener();
    }

    /**
     * Static, so every dialog shares it. It is created lazily by the first createIconLabel call.
     */
    private static Cursor handCursor;

    /**
     * Sizes the label to its image and uses the image as the label's background, with white text
     * on top. It shows a hand cursor on hover and forwards double-clicks to mClick with the
     * label's key.
     */
    private CLabel createIconLabel(Composite ctr_,final String lakey,String imagePath,int verticalAlignment){
        Image iconImg = rm.getImage(imagePath);
        GridData gd_icon = new GridData(GridData.FILL,verticalAlignment,false,true);
        gd_icon.widthHint = iconImg.getBounds().width;
        gd_icon.heightHint = iconImg.getBounds().height;
        String name = bc.getLanguageText(lakey);
        CLabel cl = ProjectGuiUtil.createCLabel(ctr_,name,gd_icon);
        cl.setBackground(iconImg);
        cl.setForeground(rm.getColor("#FFFFFF"));
        cl.setFont(rm.getFont("n11"));
        //设置鼠标进入的样式
        if(handCursor == null){
            handCursor = rm.getCursor(ctr_.getDisplay(),SWT.CURSOR_HAND);
        }
        cl.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                try {
                    Control c = (Control)e.widget;
                    if(handCursor != null) {
                        c.setCursor(handCursor);
                    }
                } catch (Exception ee) {
                    // Failures are logged so that an exception never leaves the mouse listener.
                    PrintInfoUtil.printException(ee);
                }
            }
            public void mouseExit(MouseEvent e) {
                try {
                    Control c = (Control)e.widget;
                    // A null cursor puts the control back to its default cursor.
                    c.setCursor(null);
                } catch (Exception ee) {
                    PrintInfoUtil.printException(ee);
                }
            }
        });
        cl.addMouseListener(new MouseAdapter() {
            public void mouseDoubleClick(MouseEvent e) {
                mClick(lakey);
            }
        });
        return cl;
    }

    @Override
    public void addListener() {}

    public void mClick(String lakey) {
        // Stays null when optionPair is empty or the key matches neither label.
        String optionValue = null;
        if(KSUtil.isNotEmpty(optionPair)){
            String tmp = optionPair.substring(1,optionPair.length()-1);
            String[] 	pair = tmp.split("§");
            String gsouValue = null;
            String fsendValue = null;
            if(pair != null){
                gsouValue = pair[0];
                // String.split drops trailing empty parts, so "[a§]" yields one part and
                // fsendValue stays null.
                fsendValue = pair.length > 1 ? pair[1] : null;
            }
            if("WEIXIN_GSOU".equals(lakey)){
                optionValue = gsouValue;
            }else if("WEIXIN_FSEND".equals(lakey)){
                optionValue = fsendValue;
            }
        }
        setData(optionValue);
    }

    /**
     * Empty here: it receives the chosen value, or null, and does nothing with it.
     */
    public void setData(String optionValue){
    }


}
