/*
 * Paints a text field background from a two-state image and places an SWT Text over it. initText
 * stores the image key (the text field) and builds a two-column grid whose side margins come from
 * the left and right bounds, so setLeftBounds and setRightBounds must be called before it. It then
 * creates the Text and registers the listeners. The paint listener tiles the image as a left cap,
 * a repeated center and a right cap. hoverState, toggled by mouse enter and exit, chooses which
 * half of the image is used.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.resource.FontResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class KSText extends Composite implements ResourceInterface{
    private Text textField;
    private Rectangle rightBounds, leftBounds;
    private String text;
    /**
     * 0 for normal, 1 for hover; drawTiled multiplies it by the half-image width to choose the
     * source x.
     */
    private int hoverState = 0;

    public KSText(Composite parent, int style){
        super(parent, style);
    }

    public void initText(String text,int textStyle){
        this.text = text;

        // Margins equal to the cap widths keep the Text over the tiled center, clear of the caps.
        GridLayout layout = frameUtil.createGridLayout(2);
        int marginLeft=0,marginRight=0;
        if(leftBounds!=null)marginLeft = leftBounds.width;
        if(rightBounds!=null)marginRight = rightBounds.width;
        layout.marginLeft = marginLeft;
        layout.marginRight = marginRight;
        this.setLayout(layout);
        textField = new Text(this, textStyle);
        textField.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        textField.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,true));
        textField.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
        addListeners();
    }

    private void addListeners(){

        this.addPaintListener(new PaintListener(){
            @Override
            public void paintControl(PaintEvent event) {
                GC gc = event.gc;
                Rectangle clientArea = getClientArea();

                Rectangle bounds = new Rectangle(0,0,clientArea.width,clientArea.height);
                //Draw text field
                Rectangle textfieldArea = drawTiled(gc, text, hoverState, bounds);


                // Runs after drawing and writes x and height into the Rectangle given to
                // setRightBounds.
                if(rightBounds!=null){
                    int nx = textfieldArea.width - rightBounds.width ;
                    textfieldArea.width = nx;
                    rightBounds.x = nx;
                    rightBounds.height = textfieldArea.height;
                }
                if(leftBounds!=null){
                    textfieldArea.width = textfieldArea.width-leftBounds.width ;
                    textfieldArea.x = leftBounds.width;
                }

            }
            // The url argument is the image key, and x is the hover state: 0 reads the left half
            // of the image, 1 the right half.
            private Rectangle drawTiled(GC gc, String url, int x, Rectangle bounds){
                Image image = swtResources.getImage(url);
                //图片左右两半分别对应普通状态和悬停状态
                int imageWidth = image.getBounds().width/2;
                int imageHeight = image.getBounds().height;

                // The area sits at the bottom of the client area: y = bounds.height - imageHeight.
                Rectangle textfieldArea = new Rectangle(bounds.x, bounds.height - imageHeight, imageWidth, imageHeight);

                int leftWidth=0;
                int rightWidth=0;
                if(leftBounds!=null)leftWidth = leftBounds.width;
                if(rightBounds!=null)rightWidth = rightBounds.width;

                int marginX = textfieldArea.x;
                int marginTotalWidth = leftWidth+rightWidth;
                int centerWidth = bounds.width - marginTotalWidth;
                int imageImageshowX = imageWidth*x;
                if(image!=null){
                    gc.drawImage(image, imageImageshowX, 0,
                            leftWidth, imageHeight,
                            textfieldArea.x, textfieldArea.y,
                            leftWidth, imageHeight
                    );
                    marginX+=leftWidth;
                    // Width of the tileable middle of one half. With a half of 100, caps of 10 and
                    // 10, and bounds 270 wide: middle 80, centerWidth 250, three full tiles (240),
                    // a 10-pixel remainder, and the right cap at x 260.
                    int diffImgWidth = imageWidth-marginTotalWidth;
                    if(centerWidth>diffImgWidth){
                        int circleImageNumDiv = centerWidth/diffImgWidth;
                        if(circleImageNumDiv>0){
                            //循环画出背景
                            for(int i=0;i<circleImageNumDiv;i++){
                                gc.drawImage(image, imageImageshowX+leftWidth, 0,
                                        diffImgWidth, imageHeight,
                                        marginX, textfieldArea.y,
                                        diffImgWidth, imageHeight
                                );
                                //以偏移的方式画图
                                marginX+=diffImgWidth;
                            }
                        }
                        // 获取最后余下的差额
                        int diffCenterWidth = centerWidth%diffImgWidth;
                        if(diffCenterWidth>0){
                            gc.drawImage(image, imageImageshowX+leftWidth, 0,
                                    diffCenterWidth, imageHeight,
                                    marginX, textfieldArea.y,
                                    diffCenterWidth, imageHeight
                            );
                            marginX+=diffCenterWidth;
                        }
                    }else{
                        // The center fits within one middle slice, so that slice is drawn cropped
                        // to centerWidth.
                        gc.drawImage(image, imageImageshowX+leftWidth, 0,
                                centerWidth, imageHeight,
                                marginX, textfieldArea.y,
                                centerWidth, imageHeight
                        );
                        marginX+=centerWidth;
                    }
                    //画右面的部分
                    gc.drawImage(image, imageImageshowX+imageWidth-rightWidth, 0,
                            rightWidth, imageHeight,
                            marginX, textfieldArea.y,
                            rightWidth, imageHeight
                    );
                }

                return textfieldArea;
            }
        });

        MouseTrackAdapter mouseTrackListener = new MouseTrackAdapter(){
            public void mouseEnter(MouseEvent event) {
                hoverState = 1;
                redraw();
            }
            public void mouseExit(MouseEvent event) {
                hoverState = 0;
                redraw();
            }

        };

        // One listener on both the composite and the text field, so hovering either one switches
        // the state and repaints.
        this.addMouseTrackListener(mouseTrackListener);
        textField.addMouseTrackListener(mouseTrackListener);

        this.addFocusListener(new FocusAdapter(){
            // Focus that lands on the composite is passed on to the inner Text so typing works.
            public void focusGained(FocusEvent e) {
                //Also give the text field strong focus.
                textField.setFocus();

            }
        });
    }


    /** 设置文本右边控制样式**/
    public void setRightBounds(Rectangle rightBounds) {
        this.rightBounds = rightBounds;
    }
    /** 设置文本左面控制样式**/
    public void setLeftBounds(Rectangle leftBounds) {
        this.leftBounds = leftBounds;
    }

    public Text getTextField(){
        return textField;
    }

}
