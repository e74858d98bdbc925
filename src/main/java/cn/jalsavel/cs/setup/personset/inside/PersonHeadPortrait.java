/*
 * Shows an SWT dialog for picking an avatar, QR code or enterprise logo image, letting the user
 * drag it under a circular mask and uploading either the masked region or the original file. The
 * chosen image is loaded into shared fields (source image, bounds, drag offsets) that the paint
 * and mouse listeners read and update. Each paint of a large image also recomputes the selection
 * rectangle, which saving then crops to a PNG. Saving starts an asynchronous upload through the
 * controller, and the callbacks update the caller's UI and close the dialog on the display thread.
 */
package cn.jalsavel.cs.setup.personset.inside;

import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.controller.setup.PersonSetCtrl;
import cn.jalsavel.cs.setup.chatwindow.ChatWindowPublic2015;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSBtn2016;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;

import java.io.FileInputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 个人资料-头像修改
 */
public class PersonHeadPortrait extends KSFrameDialog{

	/**
	 * Exactly one of chatWindow and aboutMe is set, depending on the constructor used, and later
	 * branches choose titles, default images and callbacks by testing which one is non-null.
	 */
	private PersonSetCtrl personSetCtrl;
	private ChatWindowPublic2015 chatWindow;
	private String userId;
	private String customerId;
	private PersonAboutMe aboutMe;
	/**
	 * May be empty, in which case loadImage falls back to a bundled default image.
	 */
	private String initialPath;//原始图片的路径
	private String headType;
	private Composite previewCanvas;
	
	/**
	 * Path that is uploaded unchanged when no crop is produced, so it must point at a real file
	 * even for the default image.
	 */
	private String selectedPath;//选择的图片路径
	private Rectangle imageBounds;//图片原始的边框
	private Composite optionsPanel;

    private Image circleMask;//圆形遮盖层
    /**
     * Region of the source image under the mask, in source-pixel coordinates; it stays 0,0,0,0
     * until the first paint of an image larger than the canvas.
     */
    private Rectangle selection = new Rectangle(0,0,0,0);
    /**
     * Only DEFAULT and MOVE are assigned in this class: MOVE from mouse-down until mouse-up, which
     * gates drag handling in the move listener.
     */
    private States state = States.DEFAULT;//默认
    
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    private Rectangle[] handles;
    
    private int marginX = 10;
    private int marginY = 10;
    //裁剪圆边框右下角
    private int frameRight = 190;
    private int frameBottom = 190;
    
    /**
     * Offsets are measured from the image's top-left corner; they are reset to the margin on every
     * load and clamped during dragging.
     */
    private int offsetX = marginX;//偏移图片左上的横坐标
    private int offsetY = marginY;//偏移图片左上的纵坐标
    
    private int dragStartX;//拖动的开始横坐标
    private int dragStartY;//拖动的开始纵坐标
    /**
     * Set in loadImage as image size - 200 + margin, e.g. a 500-pixel-wide image gives 500 - 200 +
     * 10 = 310.
     */
    private int maxOffsetX;//最大偏移位置
    private int maxOffsetY;//最大偏移位置
    /**
     * Set by the paint listener: true when the whole image fits inside the canvas, which makes
     * saving upload the original file instead of a crop.
     */
    private boolean imageFitsFrame;
    private Image sourceImage;
    private Image croppedImage;
    
	/**
	 * 企业Logo修改
	 * @param chatWindow
	 * @param userId
	 * @param initialPath
	 */
	public PersonHeadPortrait(ChatWindowPublic2015 chatWindow,String userId,String initialPath) {
		// Enterprise-logo variant: the dialog is parented to the chat window's shell, and headType
		// is fixed to the head constant, so saving takes the uploadLogo path.
		super(chatWindow.getShell());
		this.personSetCtrl = PersonSetCtrl.getInstance();
		this.userId = userId;
		this.chatWindow = chatWindow;
		this.initialPath = initialPath;
		this.headType = PcConstant.PERSONABOUTME_HEAD;
		
		if(KSUtil.isNotEmpty(initialPath)){
			this.selectedPath = initialPath;
		}
	}

	/**
	 * 个人资料-头像修改
	 * @param aboutMe
	 * @param customerId
	 * @param initialPath
	 * @param headType
	 */
	public PersonHeadPortrait(PersonAboutMe aboutMe,String customerId,String initialPath,String headType) {
		// Profile variant: headType decides whether saving uploads a QR code or a head portrait.
		super(aboutMe.getShell());
		this.aboutMe = aboutMe;
		this.personSetCtrl = PersonSetCtrl.getInstance();
		this.customerId = customerId;
		this.initialPath = initialPath;
		this.headType = headType;
		
		if(KSUtil.isNotEmpty(initialPath)){
			this.selectedPath = initialPath;
		}
	}

	@Override
	public void createInnerContent(Composite parent) {
		// The title depends on which constructor was used.
		if(aboutMe != null){
			setCompactTitle(PcConstant.PERSONABOUTME_QRCORE.equals(headType) ? "二维码" : "头像");
		}else if(chatWindow != null){
			setCompactTitle("企业Logo");
		}
		
		optionsPanel = new Composite(parent, SWT.NONE);
		optionsPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		optionsPanel.setLayout(new GridLayout(1, false));
		optionsPanel.setBackground(swtResources.getColor(R.color_white));
		optionsPanel.setBackgroundMode(SWT.INHERIT_FORCE);

		KSBtn2016 loadBtn = new KSBtn2016(optionsPanel, SWT.NONE);
		loadBtn.setText("上传图片");
		loadBtn.setRightAreaBounds(null);
		loadBtn.setForeground(swtResources.getColor(R.color_black));
		loadBtn.setupFrames(R.person_pcheadBtn, 3, new Listener() {
			@Override
			public void handleEvent(Event event) {
				FileDialog fileChooser = new FileDialog(getShell(), SWT.OPEN);
				fileChooser.setFilterExtensions(new String[]{"*.jpg;*.jpeg;*.gif;*.png;*.bmp","*.jpg","*.jpeg","*.gif","*.png","*.bmp"});
				// open() returns null when the user cancels, and then no image is loaded.
				selectedPath = fileChooser.open();
				if (selectedPath != null) {
					PrintInfoUtil.print(" path :" + selectedPath);
					loadImage(selectedPath);
				}
			}
		});
		loadBtn.setState(0);
		
		GridData loadBtnGd = (GridData) loadBtn.getLayoutData();
		loadBtnGd.verticalSpan = 10;
		loadBtnGd.grabExcessHorizontalSpace = true;
		loadBtnGd.horizontalAlignment = GridData.CENTER;
		
		// Preview area with a requested size of 200 x 200, matching the 200 used in loadImage's
		// offset limits and the paint listener's clamps; double buffering avoids flicker while
		// dragging repaints.
		previewCanvas = new Composite(optionsPanel, SWT.DOUBLE_BUFFERED | SWT.BORDER);
		GridData gridData = new GridData(GridData.CENTER, SWT.FILL, false, false);
		gridData.widthHint = 200;
		gridData.heightHint = 200;
		previewCanvas.setLayoutData(gridData);
		
		createButtonBarWith(parent, Messages.base_ok,Messages.base_cancel);
		
		// Loading before the listeners are attached still sets imageBounds before the first paint,
		// which the paint listener reads unguarded.
		loadImage(initialPath);
		addCanvasListeners();
		previewCanvas.setFocus();
		
		initHandles();
	}
	
	/**
	 * 加载图片
	 * @param path 图片路径
	 */
	public void loadImage(String path) {
        // The mask is always fetched from the shared resources, so the dispose listener never
        // frees it.
        circleMask = swtResources.getImage(R.person_pcheadCircle180);

		if(KSUtil.isEmpty(path)){
			// With no path, a bundled default is shown, and selectedPath is pointed at that
			// image's file under the application path so an unchanged save still uploads a file.
			if(aboutMe != null){
				sourceImage = swtResources.getImage(R.person_default);
				selectedPath = FileUtil.getAppPath()+swtResources.getImagePath(R.person_default);
			}else if(chatWindow != null){
				sourceImage = swtResources.getImage(R.pcwin_phonelogo);
				selectedPath = FileUtil.getAppPath()+swtResources.getImagePath(R.pcwin_phonelogo);
			}
		}else{
			try {
	            sourceImage = swtResources.getImage(new FileInputStream(path));
	        } catch (Exception e) {
	        	// If the file cannot be read or decoded, a placeholder image is shown instead of
	        	// raising an error.
	        	sourceImage = swtResources.getImage(R.person_pictures);
	        }
		}
		
        // Each load restarts the view at the top-left plus margin and resets the drag anchor.
        offsetX = 10;
        offsetY = 10;
        dragStartX = 0;
        dragStartY = 0;
        imageBounds = sourceImage.getBounds();
		
        // Drag limits keep the 200-pixel view inside the image plus the margin, e.g. an 800 x 600
        // image gives limits of 610 and 410.
        maxOffsetX = imageBounds.width - 200 + marginX;
        maxOffsetY = imageBounds.height - 200 + marginY;
        if (previewCanvas != null) {
            previewCanvas.redraw();
        }
	}
    
	private void addCanvasListeners() {
		// Draws either a centred small image or a scrolled window into a large image, then
		// overlays the circular mask.
		previewCanvas.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                GC gc = e.gc;
                Rectangle r = ((Composite) e.widget).getClientArea();
                int canvasWidth = r.width;
                int canvasHeight = r.height;
                
                // Small-image case: an image narrower and shorter than the client area is drawn at
                // native size and centred, e.g. 120 x 80 on a 198 x 198 area lands at (39, 59).
                if (imageBounds.width < canvasWidth && imageBounds.height < canvasHeight) {
                	// Center image in canvas
                    int sourceX = 0;
                    int sourceY = 0;
                    int destX = (canvasWidth - imageBounds.width) / 2;
                    int destY = (canvasHeight - imageBounds.height) / 2;
                    int destWidth = imageBounds.width;
                    int destHeight = imageBounds.height;
                    gc.drawImage(sourceImage, sourceX, sourceY, destWidth, destHeight,
                                    destX, destY, destWidth, destHeight);
                    // Skips the overlay when the source itself is the mask image, which would
                    // otherwise be drawn twice.
                    if(!sourceImage.equals(circleMask)){
                        gc.drawImage(circleMask, marginX, marginY);//圆形遮盖
                    }
                	imageFitsFrame = true;
                } else {
                	imageFitsFrame = false;
                    int sourceX;
                    int sourceY;
                    int destX = 0;
                    int destY = 0;
                    // the same size is used for the source and the destination area
                    int destWidth = canvasWidth;
                    int destHeight = canvasHeight;
                    // A negative offset (dragged past the top-left, down to -10) shifts the
                    // drawing right and starts the source at margin - shift, e.g. offsetX -6 gives
                    // destX 6 and sourceX 4.
                    if (offsetX < 0) {
                        destX = -offsetX;
                        sourceX = marginX - destX;
                    } else {
                        sourceX = offsetX;
                    }
                    if (offsetY < 0) {
                        destY = -offsetY;
                        sourceY = marginY - destY;
                    } else {
                        sourceY = offsetY;
                    }
                    // A dimension smaller than the canvas is centred and drawn at full size along
                    // that axis, whatever the offset.
                    if (imageBounds.width < canvasWidth) {
                        sourceX = 0;
                        destX = (canvasWidth - imageBounds.width) / 2;
                        destWidth = imageBounds.width;
                    } else if (imageBounds.width == canvasWidth) {
                        destWidth = canvasWidth - sourceX;
                    } else {
                        // When the offset goes past image size - 200, the source start is pinned
                        // at that value and the surplus moves the drawing left, e.g. a 500-pixel
                        // image with offsetX 305 gives sourceX 300 and destX -5.
                        int difference = imageBounds.width - 200;
                        if (offsetX > difference) {
                            sourceX = difference;
                            int neg = offsetX - difference;
                            destX = -neg;
                        } else if (offsetX > 0) {
                            sourceX = offsetX;
                        }
                    }
                    if (imageBounds.height < canvasHeight) {
                        sourceY = 0;
                        destY = (canvasHeight - imageBounds.height) / 2;
                        destHeight = imageBounds.height;
                    } else if (imageBounds.width == canvasHeight) {
                        destHeight = canvasHeight - sourceY;
                    } else {
                        int difference = imageBounds.height - 200;
                        if (offsetY > difference) {
                            sourceY = difference;
                            int neg = offsetY - difference;
                            destY = -neg;
                        } else if (offsetY > 0) {
                            sourceY = offsetY;
                        }
                    }
                    // Failures while drawing are logged rather than thrown, so the mask and
                    // selection are still updated.
                    try {
                    gc.drawImage(sourceImage, sourceX, sourceY, destWidth, destHeight,
                                               destX, destY, destWidth, destHeight);
                    } catch (Exception exception) {
						PrintInfoUtil.print("头像的选择界面", exception);
					}
                    gc.drawImage(circleMask, marginX, marginY);//圆形遮盖
                    // The selection starts margin pixels into the shown source area, where the
                    // mask's circle sits, and is 180 x 180 from the frame corner minus the margin.
                    selection = new Rectangle(sourceX + marginX, sourceY + marginY, 
                    		frameRight - marginX, frameBottom - marginY);
                }
            }
        });

		/* add the mouse move listener for the image display canvas --- */
		previewCanvas.addMouseMoveListener(new MouseMoveListener() {
            @Override
            public void mouseMove(MouseEvent e) {
                int x = e.x;
                int y = e.y;
                if (state == States.MOVE) {
                    // Moving the mouse right by 20 lowers the offset by 20, so the image follows
                    // the cursor; the anchor is then moved to the current point so each event adds
                    // only its own change.
                    offsetX += dragStartX - x;
                    offsetY += dragStartY - y;
                    dragStartX = x;
                    dragStartY = y;
                    //上下左右的
                    if (offsetX < -marginX) offsetX = -marginX;
                    if (offsetY < -marginX) offsetY = -marginX;
                    if (offsetX > maxOffsetX) offsetX = maxOffsetX;
                    if (offsetY > maxOffsetY) offsetY = maxOffsetY;
                    previewCanvas.redraw();
                }
            }
        });
		
		//上下左右拖动
		previewCanvas.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
                state = States.DEFAULT;
                previewCanvas.setCursor(null);
            }

            @Override
            public void mouseDown(MouseEvent e) {
                // Any press on the canvas starts a drag from the press point and shows the move
                // cursor until release.
                state = States.MOVE;
                dragStartX = e.x;
                dragStartY = e.y;
                previewCanvas.setCursor(swtResources.getCursor(SWT.CURSOR_SIZEALL));
            }

			@Override
			public void mouseDoubleClick(MouseEvent e) {}
		});
		
		previewCanvas.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Shared default images are fetched again only to compare against, so images owned
				// by the resource cache are not disposed here.
				Image personDefaultImg = swtResources.getImage(R.person_default);//默认图片
				Image pcwinPhoneLogoImg = swtResources.getImage(R.pcwin_phonelogo);//默认logo
				boolean sourceFlag = !personDefaultImg.equals(sourceImage) && !pcwinPhoneLogoImg.equals(sourceImage);
				// Disposes a loaded source image only when it is not the mask or either default
				// image; a crop made by saving is always disposed.
				if(sourceImage != null && !sourceImage.isDisposed() && !sourceImage.equals(circleMask) && sourceFlag) {
					sourceImage.dispose();
				}
				if(croppedImage != null && !croppedImage.isDisposed()){
					croppedImage.dispose();
				}
			}
		});
	}
	
	/**
	 * 保存或更新
	 */
	@Override
	public boolean saveOrUpate() {
		//上传图片
		String capturePath = null;
		// A crop is made only when the last paint marked the image as larger than the canvas;
		// otherwise, or if cropping fails and returns null, the selected file is uploaded as is.
		if(!imageFitsFrame){
			capturePath = captureSelection();
		}
		if(capturePath == null){
			capturePath = selectedPath;
		}
		// The method returns true right after starting the upload; the dialog is closed later by
		// the result callbacks, not here.
		setProgressVisible(true);
		if(PcConstant.PERSONABOUTME_QRCORE.equals(headType)){//二维码
			personSetCtrl.uploadQrCode(capturePath, new KsCommCommandImpl(this){
				@Override
				public void onResult(Object data) {
					// The QR code result is turned into a full URL by prefixing the file host,
					// unlike the head-portrait result, which is stored as returned.
					String logoPath = Httptools.getFileHost() + "/" + KSUtil.getString(data);
					BaseCustInfoForm customer = personSetCtrl.getCurrentCustomer();
                    if(customer instanceof PcCustomerInfo && !"".equals(logoPath)){
                    	((PcCustomerInfo) customer).setWxQrCore(logoPath);
                    	// The callback may run off the UI thread, so widget updates and close()
                    	// are posted with asyncExec to run on the display thread.
                    	Display.getDefault().asyncExec(new Runnable() {
                    		public void run() {
                    			aboutMe.loadQrCode();
                    			aboutMe.setDirty(true);
                    			close();
                    		}
                    	});
                    }
				}
			});
		}else{//头像
			personSetCtrl.uploadLogo(userId, capturePath,new KsCommCommandImpl(this){
				@Override
				public void onResult(Object data) {
					// The profile caller gets the new path through the current customer record,
					// while the chat window is updated directly.
					if(aboutMe != null){
						String logoPath = KSUtil.getString(data);
						BaseCustInfoForm customer = personSetCtrl.getCurrentCustomer();
                        if(customer instanceof PcCustomerInfo && !"".equals(logoPath)){
                            ((PcCustomerInfo) customer).setHeadPortrait(logoPath);
                            Display.getDefault().asyncExec(new Runnable() {
                            	public void run() {
                            		aboutMe.loadHeadPortrait();
                            		close();
                            	}
                            });
                        }
					}else if(chatWindow != null){
						String logoPath = KSUtil.getString(data);
						chatWindow.setHeadPortrait(logoPath);
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								close();
							}
						});
					}
				}
			});
		}
		return true;
	}
	
	//保存截图的图片
	private String captureSelection(){
		try {
			// When the selection lies inside the image it is cropped as is; otherwise width and
			// height are cut back to the image edge, e.g. x 330 on a 500-pixel image gives 500 -
			// 330 = 170.
			if(selection.x + selection.width < sourceImage.getBounds().width && selection.y + selection.height < sourceImage.getBounds().height){
				cropImage(selection.x, selection.y, selection.width, selection.height);
			}else{
				int sourceWidth = selection.width;
				int sourceHeight = selection.height;
				
				if(selection.x + selection.width >= sourceImage.getBounds().width){
					sourceWidth = sourceImage.getBounds().width - selection.x;
				}
				if(selection.y + selection.height >= sourceImage.getBounds().height){
					sourceHeight = sourceImage.getBounds().height - selection.y;
				}
				cropImage(selection.x, selection.y, sourceWidth, sourceHeight);
			}
			// The crop is written as PNG into the capture folder under a timestamp name; any
			// failure is logged and null is returned so the caller falls back to the original
			// file.
			String path = FileUtil.getCapturePath()+"/"+System.currentTimeMillis()+".png";
			//保存
			ImageLoader imageLoader = new ImageLoader();
			imageLoader.data = new ImageData[] { croppedImage.getImageData() };
			imageLoader.save(path, SWT.IMAGE_PNG);
			return path;
		} catch (Exception e) {
			PrintInfoUtil.print("保存截图的图片",e);
		}
		return null;
	}
	
	/**
	 * 裁剪图片
	 * @param sourceX
	 * @param sourceY
	 * @param sourceWidth
	 * @param sourceHeight
	 */
	public void cropImage(int sourceX, int sourceY, int sourceWidth, int sourceHeight) {
    	// Copies pixels straight from the source image through a GC; width and height are clamped
    	// again so the copy never reads past the image's right or bottom edge.
    	GC gc = new GC(sourceImage);
        int width = Math.min(sourceWidth, sourceImage.getBounds().width - sourceX);
        int height = Math.min(sourceHeight, sourceImage.getBounds().height - sourceY);
        // Replaces any earlier crop in croppedImage; only the current one is disposed when the
        // canvas is disposed.
        croppedImage = new Image(getShell().getDisplay(), width, height);
        gc.copyArea(croppedImage, sourceX, sourceY);
        gc.dispose();
    }
	
	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(390, 360);
	}

    /**
     * Each state carries a system cursor looked up when the enum is first used, so that first use
     * must happen on the UI thread, where Display.getCurrent() is not null.
     */
    enum States {
        NORTH_WEST(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZENW)),
        NORTH(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZEN)),
        NORTH_EAST(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZENE)), 
        EAST(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZEE)),
        SOUTH_EAST(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZESE)), 
        SOUTH(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZES)),
        SOUTH_WEST(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZESW)), 
        WEST(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZEW)),
        MOVE(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZEALL)),
        DEFAULT(Display.getCurrent().getSystemCursor(SWT.CURSOR_NO));

        private Cursor cursor;

        States(Cursor cursor) {
            this.cursor = cursor;
        }

        public Cursor getCursor() {
            return cursor;
        }
    }

    /**
     * Fills eight 5 x 5 rectangles at the origin; nothing else in this class reads them.
     */
    private void initHandles() {
        handles = new Rectangle[8];
        for (int i = 0; i < handles.length; i++) {
            handles[i] = new Rectangle(0, 0, 5, 5);
        }
    }
}
