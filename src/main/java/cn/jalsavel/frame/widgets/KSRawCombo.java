/*
 * A drop-down combo built from a label that shows the selected item's image, a text field and an
 * arrow button, plus a borderless popup shell whose list of KSComboItem rows is painted by hand.
 * Items are added to a list; opening the popup measures, sizes and positions it, and the paint
 * listener draws only rows whose trimmed text contains the typed filter, storing each drawn row's
 * bounds on the item. The mouse listeners hit-test those stored bounds, and selectItem copies the
 * chosen item into the label and text field. Scrolling is kept in verticalOffset and
 * horizontalOffset and synced with the popup's scroll bars. Child controls exist only after one of
 * the initialize methods has run, and most other members depend on them.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.cs.ui.KSPopupShell;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Combo whose drop-down list, filtering, hover and keyboard highlight and scrolling are all
 * handled by this class rather than by a native combo.
 */
public class KSRawCombo extends Composite implements ResourceInterface{
	
    private KSPopupShell       popupShell;
    /**
     * Event type reported to selectListener when a click lands on an item's action icon.
     */
    private int 			   clickEventType    = SWT.MouseUp;
    private Control 			     toggleButton;
    private Label 				          label;
    private Text 				    textField;
    /**
     * Pixel gap between an item's image and its text, and between the action icon and the right
     * edge of the row.
     */
    int  	 				iconGap = 5;
    private int					    state	= 0;
    private Rectangle 			initialBounds;
    private Rectangle 		 		lastBounds;
    /**
     * Registry key removed from the image registry when the combo is disposed.
     */
    private String					imageKey;
	private List<KSComboItem> 	   items;
    /**
     * Maximum popup list height in pixels; also used as the vertical thumb and page size and as
     * the row count cut-off when painting.
     */
    int					  visibleHeight   = 250;
    private KSComboItem         selectedItem;
    private Listener			 selectListener;
	/**
	 * Trimmed text typed in the field. Rows whose trimmed text does not contain it are skipped
	 * when painting, measuring width and summing height; null or empty shows every visible item.
	 */
	private String				   	filterText;
	/**
	 * When true, toggleDropdown clears filterText each time it opens the popup, so the full list
	 * is shown.
	 */
	private boolean                clearOnClose   = true;
	private Color 				    background    = getDisplay().getSystemColor(SWT.COLOR_WHITE);
    private Color               highlightColor  = getDisplay().getSystemColor(SWT.COLOR_BLUE); 
	private int                    padding        	= 5;
	/**
	 * Widest visible row in pixels, recomputed on every paint by computeMaxWidth; it is the
	 * horizontal scroll range.
	 */
	private int 					 contentWidth;
	/**
	 * Default row height, copied into each item as it is added.
	 */
	private int				    	  itemHeight	= 25;
	boolean                        keyReleased    = false;
	/**
	 * Created lazily by getRefreshTask and reused, so the same instance can be cancelled and
	 * rescheduled with timerExec.
	 */
	Runnable 					     refreshTask;
	/**
	 * Pixels scrolled down and across the list; kept within the scroll bar range by scrollVertical
	 * and scrollHorizontal.
	 */
	int							 verticalOffset	 = 0;
	int 						 horizontalOffset = 0;
	private Composite 			  popupContent;
	/**
	 * Row currently highlighted by the mouse or the arrow keys; the arrow keys move from it.
	 */
	private KSComboItem 		  hoveredItem;
	
	/**
	 * SWT.BORDER is always added to the given style. No children are created here; call an
	 * initialize method next.
	 */
	public KSRawCombo ( Composite parent, int style ) {
		super( parent, style | SWT.BORDER);
	}
	
	/**
	 * 初始化Combo
	 * @param style 该Combo的风格，该风格是按钮和Text风格的集合，主要设置按钮样式和Text样式
	 * @param imageKey 图片所在的缓存的key
	 */
	public void initialize(int style,String imageKey){
		// Same as initializeWithListener with no selection listener.
		initializeWithListener( style, imageKey,null);
	}
	
	/**
	 * 初始化Combo
	 * @param style 该Combo的风格，该风格是按钮和Text风格的集合，主要设置按钮样式和Text样式
	 * @param imageKey 图片所在的缓存的key
	 * @param listener 点击下拉项时的监听
	 */
	public void initializeWithListener(int style,String imageKey,Listener listener){
		// Delegates with clearOnClose set to true.
		initializeFull( style,imageKey,listener, true);
	}
	
	/**
	 * 初始化Combo
	 * @param style 该Combo的风格，该风格是按钮和Text风格的集合，主要设置按钮样式和Text样式
	 * @param imageKey 图片所在的缓存的key
	 * @param listener 点击下拉项时的监听
	 * @param isClearOnClose 打开下拉框时是否清空过滤的值
	 */
	public void initializeFull(int style,String imageKey,Listener listener,boolean isClearOnClose){
		
		this.imageKey = imageKey;
		this.selectListener = listener;
		this.clearOnClose = isClearOnClose;
		// The text style is taken from the style passed here, not from the constructor style; only
		// READ_ONLY, FLAT and the 0x400000 bit are carried over.
		int textStyle = SWT.SINGLE;
		if( (style & SWT.READ_ONLY) != 0  ){
			textStyle |= SWT.READ_ONLY;
		}
		if((style & SWT.FLAT) !=0 ){
			textStyle |= SWT.FLAT;
		}
		if((style & 0x400000) !=0 ){
			textStyle |= 0x400000;
		}

		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

		//布局
		setLayout(frameUtil.createGridLayout(3));
		//label控件
		label  = new Label(this,SWT.NONE);
		label.setFont(swtResources.getFont(FontResources.f9,SWT.NONE));
		label.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		label.setLayoutData(new GridData(GridData.BEGINNING,GridData.CENTER,false,true));
		
		//文本框控件
		textField = new Text(this,textStyle);
		textField.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		textField.setLayoutData(new GridData(GridData.FILL,GridData.CENTER,true,true));
		textField.setFont(swtResources.getFont(FontResources.f9,SWT.NONE));
		
		// createButton both stores the button in toggleButton and returns it, so subclasses can
		// replace the toggle control.
		toggleButton = createButton(this, style);
        
        //监听事件
        hookListeners();
		
	}
	
	/**
	 * 创建下拉按钮
	 * @param style Combo的风格
	 */
	protected Control createButton (KSRawCombo parent, int style) {
		
		// Builds a down-arrow button, flat when the combo style has SWT.FLAT, placed at the end of
		// the three-column grid.
		int buttonStyle = SWT.ARROW | SWT.DOWN;
		if( (style & SWT.FLAT)!=0 ){
			buttonStyle |= SWT.FLAT;
		}
		toggleButton = new Button(this, buttonStyle);
		toggleButton.setFont(swtResources.getFont(FontResources.f9,SWT.NONE));
		toggleButton.setLayoutData(new GridData(GridData.END,GridData.FILL,false,true));
		return toggleButton;
	}
	
	/**
	 * Task that creates the popup if needed, shows it, redraws, resyncs both scroll bars and puts
	 * focus back in the text field so typing can go on.
	 */
	private Runnable getRefreshTask() {
		if(refreshTask == null){
			refreshTask = new Runnable() {
				public void run ()  {
					if(popupShell == null || popupShell.isDisposed()){
						createPopup();
					}
					setDropdownVisible(true);
					popupContent.redraw();
					updateVerticalBar();
					updateHorizontalBar();
					textField.setFocus();
				}
			};
		}
		return refreshTask;
		
	}
	
	/**
	 * Must run after the label, text field and button exist, since it registers listeners on each
	 * of them.
	 */
	private void hookListeners() {
		
        MouseAdapter mouseListener = new MouseAdapter(){
                public void mouseDown( MouseEvent event ) {
                    Widget dropdown = event.widget;
                    toggleDropdown(dropdown);
                }
        };
        // Guarded because an overriding createButton may return null or a disposed control.
        if(toggleButton != null && !toggleButton.isDisposed()){
        	toggleButton.addMouseListener(mouseListener);
            
        }
        this.addMouseListener(mouseListener);
        label.addMouseListener(mouseListener);
        
        // Focus given to the composite is passed on to the text field.
        this.addFocusListener(new FocusAdapter(){

			@Override
			public void focusGained(org.eclipse.swt.events.FocusEvent e) {
				textField.setFocus();
				
			}
        });
        
        // getStyle() is the constructor style, so read-only behaviour depends on the style given
        // to the constructor, not the one given to initialize.
        if((getStyle() & SWT.READ_ONLY)!=0 ){
        	
        	textField.addMouseListener(mouseListener);
        	textField.addKeyListener(new KeyAdapter(){
        		@Override
        		public void keyReleased( KeyEvent e ) {
        			// Enter only reaches onEnterPressed when the popup is absent, disposed or
        			// hidden.
        			if((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) ){
        				if(popupShell == null || popupShell.isDisposed() || !popupShell.getVisible()){
        					onEnterPressed();
        				}
        			}
        		}
        		
        	});
        }else{
        	
        	// 如果是可编辑时，点击事件不从这里出，从TEXT监听
            textField.addFocusListener(new FocusAdapter(){
                @Override
                public void focusLost(FocusEvent e) {
                	// Hides the popup unless focus moved into the popup itself, cancels any
                	// pending refresh, then clears text that matches no item.
                	if(popupShell != null && !popupShell.isDisposed() && popupShell != getDisplay().getActiveShell()){
                		popupShell.setVisible(false);
                	}
                	getDisplay().timerExec(-1, getRefreshTask());
                	clearInvalidText();
                }
                @Override
				public void focusGained(FocusEvent e) {
                	// All text is selected on focus only while no filter is set.
                	if(filterText == null || "".equals(filterText)){
                		textField.selectAll();
                	}
				}
            });
            textField.addKeyListener(new KeyAdapter(){
                
                @Override
                public void keyReleased( KeyEvent event ) {
                	keyReleased = true;
                	if(event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR){
                		// With the popup open, Enter passes popupContent and SWT.MouseUp to
                		// SWTUtil.doSwtEvent; otherwise it calls onEnterPressed. Either way no
                		// filtering follows.
                		boolean isPopupOpen = (popupShell != null && !popupShell.isDisposed() && popupShell.getVisible());
                		if(isPopupOpen){
                    		SWTUtil.doSwtEvent(popupContent,SWT.MouseUp);
                    	}else{
                    		onEnterPressed();
                    	}
                		return;
                	}
                	// Arrow keys move the highlight only while the popup is visible. Indices run
                	// over the whole items list, filtered items included.
                	if((event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN)
                			&& popupShell != null && !popupShell.isDisposed() && popupShell.getVisible()){
                		if(event.keyCode == SWT.ARROW_UP){
                			if(selectedItem != null){
                				selectedItem.setColor(null);
                			}
                			if(hoveredItem != null){
                				hoveredItem.setColor(null);
                			}
                			// Starts from the hovered row, else the selected row. With neither,
                			// the index is -1, so Up gives 0 and Down also gives 0 (for 5 items,
                			// -1 is below 4, so it becomes 0). From row 3, Up gives 2 and Down
                			// gives 4, clamped to 0 and size-1.
                			int selectedIndex = items.indexOf(hoveredItem);
                			if(selectedIndex < 0){
                				selectedIndex = getSelectedIndex();
                			}
                			if(selectedIndex <= 0){
                				selectedIndex = 0;
                			}else{
                				selectedIndex--;
                			}
                			KSComboItem selectedItemTemp = items.get(selectedIndex);
	                        selectedItemTemp.setColor(highlightColor);
	                        hoveredItem = selectedItemTemp;
                			
                		}else if(event.keyCode  == SWT.ARROW_DOWN){
                			if(selectedItem != null){
                				selectedItem.setColor(null);
                			}
                			if(hoveredItem != null){
                				hoveredItem.setColor(null);
                			}
                			int selectedIndex = items.indexOf(hoveredItem);
                			if(selectedIndex < 0){
                				selectedIndex = getSelectedIndex();
                			}
                			if(selectedIndex >= items.size() - 1){
                				selectedIndex = items.size()-1;
                			}else{
                				selectedIndex ++;
                			}
                			KSComboItem selectedItemTemp = items.get(selectedIndex);
                			selectedItemTemp.setColor(highlightColor);
                			hoveredItem = selectedItemTemp;
                		}
                		popupContent.redraw();
                		return;
                	}
                	// Any other key sets the filter and debounces the refresh: the pending task is
                	// cancelled with -1 and rescheduled for 300 ms, so a run of keystrokes
                	// refreshes once, 300 ms after the last one.
                	Text text = (Text)event.widget;
	                filterText = text.getText().trim();
	                getDisplay().timerExec(-1, getRefreshTask());
	                getDisplay().timerExec(300, getRefreshTask());
                }

            });
        	
        }
        textField.addModifyListener(new ModifyListener() {
        	// Per-listener memory of the last trimmed text, so onTextModified fires only when the
        	// trimmed value changes; adding a trailing space does not trigger it.
        	String lastText = "";
			public void modifyText(ModifyEvent e) {
				String text = ((Text)e.widget).getText().trim();
				if(!lastText.equals(text)){
					onTextModified();
					lastText = text;
				}
			}
        });
        
        // A wheel event over the text field moves focus to the list.
        textField.addListener(SWT.MouseWheel, new Listener() { 
        	public void handleEvent(Event e) { 
            	if(popupContent != null && !popupContent.isDisposed()){
            		popupContent.setFocus();
            	}
            } 
        }); 
        
        // Display-wide filter: while this combo's shell is active, a mouse down on any widget
        // outside the combo closes the popup unless the popup is the active shell. After the combo
        // is disposed, the filter removes itself on the next mouse down.
        getDisplay().addFilter( SWT.MouseDown, new Listener( ) {
			
			// True when widget is the control or any descendant, found by a depth-first search
			// through Composite children.
			private boolean isWithin(Control control, Widget widget){
				if(control == widget){
					return true;
				}
				boolean returnFlag = false;
				if(control instanceof Composite){
					for(Control item : ((Composite)control).getChildren()){
						if(isWithin(item, widget)){
							return true;
						}
					}
				}
				return returnFlag;
			}
			
			public void handleEvent( Event event ) {
				if(isDisposed()){
					Display.getDefault().removeFilter(SWT.MouseDown, this);
				}else if( getDisplay().getActiveShell( ) == getShell( ) ) {
					if(!isWithin(KSRawCombo.this, event.widget)) {
						if( popupShell != null && !popupShell.isDisposed() && popupShell != getDisplay().getActiveShell()) {
							setDropdownVisible( false );
						}
					}
				}
			}
		});
        
        // Registry entries are removed only when an imageKey was given and the registry exists;
        // the popup is always closed.
        addDisposeListener(new DisposeListener(){
        	public void widgetDisposed(DisposeEvent e) {
        		ImageRegistry imgRegistry = swtResources.getImgRegistry();
        		if(KSRawCombo.this.imageKey != null && imgRegistry != null){
        			imgRegistry.remove(KSRawCombo.this.imageKey);
        			imgRegistry.remove(R.long_del);
        		}
        		if(popupShell != null && !popupShell.isDisposed()){
        			popupShell.close();
        		}
        	};
        	
        });
	}
	
    /**
     * 如果是模糊处理，这在文本框失去焦点时，如果所选的没有在下拉框里，清空界面值
     */
    private void clearInvalidText() {
    	// Compares the trimmed text with each item's text, hidden or filtered items included. With
    	// no match the field is emptied and the selection dropped; with an empty or null item list
    	// nothing changes.
    	try {
        	String text = textField.getText().trim();
        	if(items != null && items.size() > 0){
        		boolean isExists = false;
        		for(KSComboItem item : items){
        			if(item.getText().equals(text)){
        				isExists = true;
        			}
        		}
        		if(!isExists){
        			textField.setText("");
        			if(selectedItem != null){
        				selectedItem.setColor(null);
        				selectedItem = null;
        			}
        		}
        	}
		} catch (Exception e) {
			PrintInfoUtil.print("断值不存在时，界面数据清空",e);
		}
		
	}

	/**
	 * Reacts only to events from the button, label or text field; clicks reported by the composite
	 * itself match none of them and are ignored. A visible popup is closed; otherwise it is
	 * created if needed, shown, its scroll bars resynced, and the list given focus.
	 */
	public void toggleDropdown(Widget dropdownEvent) {

    	if((dropdownEvent == toggleButton || dropdownEvent.equals(label) || dropdownEvent.equals(textField) )){
        	boolean isVisible = popupShell != null && !popupShell.isDisposed()  && popupShell.getVisible() ? true : false;
        	if(isVisible){
        		setDropdownVisible( false );
        	}else{

        		if(popupShell == null || popupShell.isDisposed()){
        			createPopup();
        		}

        		if(clearOnClose){
        			filterText = null;
        		}
				setDropdownVisible( true );
        		updateVerticalBar();
        		updateHorizontalBar();
        		if(popupContent != null && !popupContent.isDisposed()){
        			popupContent.setFocus();
        		}
        		
        	}
        }
    }

    private void createPopup(){
    	if(popupShell == null || popupShell.isDisposed()){
    		// The popup is a child of the combo's shell, so it moves and closes with that shell.
    		popupShell = new KSPopupShell( getShell(), SWT.NO_TRIM );
    		popupShell.addShellListener(new ShellAdapter(){
    			@Override
    			public void shellDeactivated(ShellEvent e) {
    				// When the popup loses activation, it is hidden 100 ms later if it still
    				// exists.
    				popupShell.getDisplay().timerExec(100, new Runnable(){
						public void run() {
							if(popupShell != null && !popupShell.isDisposed() ){
			    				popupShell.setVisible(false);
			    			}
						}
	    			});
    				
    			}
    		});
    		popupShell.setLayout( new FillLayout() );
    		
    		// Double buffered, with both scroll bars; scrolling is done by repainting with the
    		// offsets, not by moving child controls.
    		popupContent = new Composite(popupShell, SWT.DOUBLE_BUFFERED | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    		popupContent.setBackground(background);
    		
    		popupContent.addPaintListener(new PaintListener(){
    			public void paintControl(PaintEvent e) {
    				
    				if(items == null || items.size() <= 0){
    					return;
    				}
    				
    				GC gc = e.gc;
    				int  start  = 0;
    				int itemWidth = padding;
    				Rectangle clientArea = popupContent.getClientArea();
    				PrintInfoUtil.print(" 清空位置  :");
    				// computeMaxWidth also clears every item's bounds, so only rows drawn in this
    				// paint can be hit by the mouse handlers afterwards.
    				computeMaxWidth();
    				
    				PrintInfoUtil.print(" textStr:  " + filterText +" isKeyReleased: "+keyReleased );
    				int index = 0;
    				// Chooses the first row from verticalOffset. Scrolling is by whole rows, and a
    				// partly scrolled row is skipped. With itemHeight 25: offset 60 gives 60/25 =
    				// 2, remainder 10, so row 3. Offset 50 gives row 2 if item 0 is visible, else
    				// 3. Offsets 1 to 24 give row 0.
    				if(verticalOffset > 0 && verticalOffset < itemHeight){
    					index = 0;
    				}else{
    					int yOffset = verticalOffset % itemHeight;
    					index = verticalOffset / itemHeight;
    					if(items.get(0).isVisible() && yOffset <= 0){
    						index += 0;
    					}else{
    						index += 1;
    					}
    				}
    				// start is the y of the next row, growing by each drawn row's own height;
    				// skipped rows add nothing.
    				for(int i = index;i < items.size(); i++){
    					
    					KSComboItem item = items.get(i);
    					String text = item.getText().trim();
    					if((filterText != null && !"".equals(filterText) 
    							&& !text.contains(filterText)) || !item.isVisible()){
        					
        					PrintInfoUtil.print(" 画  111: " + index);
    						continue;
    					}
    					
    					// Each row's content starts at padding, shifted left by the horizontal
    					// scroll offset.
    					itemWidth = -horizontalOffset + padding;
    					// Per-item height, which hides the field of the same name inside this
    					// loop.
    					int itemHeight = item.getHeight();
    					Color itemBg = item.getColor();
    					// A coloured row is filled across the full client width, and its text is
    					// then drawn in the list background colour so it stands out.
    					if(itemBg != null){
    						Color oldBG = gc.getBackground();
        					gc.setBackground(itemBg);
        					gc.fillRectangle(0, start, clientArea.width, itemHeight);
        					gc.setBackground(oldBG);
    					}
    					Image image = item.getImage();
    					
    					if(image != null){

    						//图标和列表之间5px间隔
    						int imgWidth = image.getBounds().width;
    						// The image is centred vertically in the row and the text starts
    						// iconGap pixels after it.
    						gc.drawImage(image,itemWidth,start + ((itemHeight - image.getBounds().height) / 2));
    						itemWidth += imgWidth + iconGap;
    					}
    					
    					String text2 = item.getText().trim();
						if(text2 != null && !"".equals(text2)){
    						Point textExtent = gc.textExtent(text2);
    						//滚动条向右滑，图标会露出来，文本的位置差图标大小
    						int y = (itemHeight - textExtent.y) / 2;
    						Color oldFont = gc.getForeground();
    						if(itemBg != null){
    							gc.setForeground(background);
    						}
    						gc.drawString(text2, itemWidth, start + y,true);
    						if(itemBg != null){
    							gc.setForeground(oldFont);
    						}
    					}
						String iconPath = item.getIconPath();
						if(iconPath != null){
							Rectangle bounds = new Rectangle(0,start,clientArea.width, itemHeight);
							// The icon strip is treated as 3 frames, and the item's icon index
							// chooses which frame is drawn at the row's right edge.
							item.setIconBounds(drawItemIcon(gc, null,iconPath,3,item.getIconIndex(),bounds));
						}
    					
    					item.setBounds(new Rectangle(0,start,clientArea.width, itemHeight));
    					
    					// The check comes after the row is drawn and its bounds are stored, so the
    					// first row starting at or below visibleHeight is still painted.
    					if(start >= visibleHeight) break;
        				
        				start += itemHeight;
    				}
    				PrintInfoUtil.print(" textStr:完成");
    			}
    			
    			// Splits the image at imagePath into maxState equal-width frames and draws frame
    			// state right-aligned in bounds. Example: a 48 px wide strip with maxState 3 gives
    			// 16 px frames; state 1 copies source x 16 to 32 to x = bounds.width - 16 -
    			// iconGap. Returns where the frame was drawn.
    			public Rectangle drawItemIcon(GC gc,String text ,String imagePath,int maxState,int state,Rectangle bounds) {

    				Image image = swtResources.getImage(imagePath);
    				int imgWidthSource = image.getBounds().width/maxState;
    				int imgHeightSource = image.getBounds().height;
    				int x = bounds.width - imgWidthSource - iconGap;
    				int y = (bounds.height - imgHeightSource)/2 + bounds.y ;
    				Rectangle iconBounds = new Rectangle(x, y,imgWidthSource,imgHeightSource);
    				gc.drawImage(image,0+imgWidthSource * state, 0,
    						imgWidthSource, imgHeightSource, 
    						x, y,
    						imgWidthSource, imgHeightSource);
    				
    				// Only runs for a non-empty text; the paint listener passes null.
    				if(text != null && !"".equals(text)){
    					Point point = gc.textExtent(text);
    					int offset;
    					if(bounds.width > 0){
    						offset = (int) Math.ceil(( imgWidthSource - bounds.width - point.x  )/2d);
    					}else{
    						offset = (imgWidthSource - point.x) /2;
    					}
    					
    					gc.drawString(text, offset, ( ( imgHeightSource  - point.y ) /2  ),true);
    				}
    				
    				return iconBounds;
    			}
    		});
    		// A selectListener, when set, gets the item as event data. A click on the item's action
    		// icon sends clickEventType and clears the filter with the popup left open. Elsewhere
    		// the click selects the item, closes the popup and sends SWT.None.
    		popupContent.addMouseListener(new MouseClickListener(){
    			@Override
    			public void mouseClick(MouseEvent e) {
    				Point point = new Point(e.x, e.y);
    				if(items == null || items.size() <= 0){
        				return;
        			}
    				// The first item whose stored bounds contain the point is used; rows not drawn
    				// in the last paint have null bounds and never match.
    				for(KSComboItem item : items){
        				Rectangle bounds = item.getBounds();
        				if(bounds != null && bounds.contains(point)){
        					Event event = new Event();
        					event.widget = e.widget;
        					event.button = e.button;
        					event.count = e.count;
        					event.data = item;
        					event.display = e.display;
        					Rectangle iconBounds = item.getActionBounds();
        					if(iconBounds != null && iconBounds.contains(point)){
	        					filterText = null;
	        					event.type = clickEventType;
        					}else{
        						event.type = SWT.None;
        						selectItem(item);
        						setDropdownVisible(false);
        						selectedItem = item;
        					}
        					if(selectListener != null) selectListener.handleEvent(event);
        					break;
        				}
        			}
    			}
    			
    			// On press, an item whose action area is under the pointer gets state 2 and all
    			// others go back to 0.
    			public void mouseDown(MouseEvent e) {
    				
    				Point point = new Point(e.x, e.y);
    				
    				if(items == null || items.size() <= 0){
        				return;
        			}
    				for(KSComboItem item : items){
        				Rectangle bounds = item.getActionBounds();
        				if(bounds != null && bounds.contains(point)){
        					item.setState(2);
        				}else{
        					item.setState(0);
        				}
        			}
    				popupContent.redraw();
    			}
    			
    		});
    		// Hovering colours the row under the pointer and uncolours every other row, the
    		// selected one included. An action icon under the pointer gets state 1.
    		popupContent.addMouseMoveListener(new MouseMoveListener(){
    			@Override
    			public void mouseMove(MouseEvent e) {
    				PrintInfoUtil.print(" 开始的  :");
    				Point point = new Point(e.x, e.y);
    				
    				if(items == null || items.size() <= 0){
        				return;
        			}
    				boolean isImage = false;
    				KSComboItem mouseItem = null;
    				for(KSComboItem item : items){
        				Rectangle bounds = item.getBounds();
        				
        				if(bounds == null || !bounds.contains(point)){
        					item.setColor(null);
        					//复原状态,鼠标放上去时要显示出来
        				}else{
        					item.setColor(highlightColor);
        					mouseItem = item;
        				}
        				
        				bounds = item.getActionBounds();
        				if(bounds != null && bounds.contains(point)){
        					item.setState(1);
        					isImage = true;
        				}else{
        					item.setState(0);
        				}
        			}
    				PrintInfoUtil.print(" 设置选中  :");
    				// Redraws when the hovered row changes, when the pointer is over no row, or
    				// over an icon, which avoids repainting on every move within the same row.
    				if(mouseItem == null || hoveredItem != mouseItem || isImage){
    					hoveredItem = mouseItem;
    					popupContent.redraw();
    				}
    			}
    		});
    		// On resize the vertical bar is resynced only when the content is taller than
    		// visibleHeight; the horizontal bar is always resynced.
    		popupContent.addControlListener(new ControlAdapter() {
				
				@Override
				public void controlResized(ControlEvent e) {
					
					if(computeTotalHeight() > visibleHeight){
						updateVerticalBar();
					}
					
					updateHorizontalBar();
					
				}
			});
    		
    		// Scroll bar selections are forwarded to onVerticalScroll and onHorizontalScroll,
    		// which repaint at the new offset.
    		ScrollBar verticalBar = popupContent.getVerticalBar();
            if (verticalBar != null) {
                verticalBar.addListener(SWT.Selection, new Listener() {
                    public void handleEvent(Event e) {
                        onVerticalScroll(e);
                    }
                });
            }
            ScrollBar horizontalBar = popupContent.getHorizontalBar();
            if (horizontalBar != null) {
            	horizontalBar.addListener(SWT.Selection, new Listener() {
                    public void handleEvent(Event e) {
                    	onHorizontalScroll(e);
                    }
                });
            }
    		
    	}
    }
    
    /**
     * 设置item宽度
     */
    private void computeMaxWidth() {
    	
    	// contentWidth grows to the widest visible text plus image plus 2*padding. Example:
    	// padding 5, 100 px text and a 16 px image give 126. When no item is visible,
    	// contentWidth and horizontalOffset reset to 0.
    	if(items == null || items.size() <= 0){
			return;
		}
    	
    	// Text is measured with a GC created on the combo itself, not on the popup list, and the
    	// GC is disposed at the end.
    	GC gc = new GC(this);
    	boolean isAllInit = true;
    	contentWidth = 0;
    	for(KSComboItem item : items){
    		// Clears every item's stored bounds so that stale positions from an earlier paint
    		// cannot be hit.
    		item.setIconBounds(null);
    		item.setBounds(null);
    		String text = item.getText().trim();
    		if((filterText != null && !"".equals(filterText) 
					&& !text.contains(filterText)) || !item.isVisible()){
				continue;
			}
    		Point point = gc.textExtent(text);
    		Image image = item.getImage();
    		if(image != null){
    			point.x += image.getBounds().width;
    		}
    		if(contentWidth < point.x + 2 * padding){
    			contentWidth = point.x + 2 * padding;
    			isAllInit = false;
    		}
    	}
    	if(isAllInit){
    		contentWidth = 0;
    		horizontalOffset = 0;
    	}
    	
    	gc.dispose();
	}

	/**
     * 重新设置滚动条
     */
    public void updateVerticalBar() {
        // setValues takes selection, minimum, maximum, thumb, increment and page. Example: content
        // height 510 with visibleHeight 250 gives maximum 510 and thumb 250, so the selection can
        // run from 0 to 260.
        if(popupContent == null || popupContent.isDisposed()) return;
    	ScrollBar vBar = popupContent.getVerticalBar();
        if (vBar != null) {
        	int height = computeTotalHeight();
        	// The bar shows only when the content is taller than visibleHeight; otherwise the view
        	// is reset to the top.
        	vBar.setVisible(visibleHeight < height);
        	if(vBar.getVisible()){
        		vBar.setValues(verticalOffset, vBar.getMinimum(), height, visibleHeight, 10, visibleHeight);
        		scrollVertical(verticalOffset,true);
        	}else{
        		vBar.setMaximum(visibleHeight);
        		vBar.setThumb(10);
        		scrollVertical(0,true);
        	}
        }
    }
    
    /**
     * 重新设置横向滚动条
     */
    public void updateHorizontalBar() {
        if(popupContent == null || popupContent.isDisposed()) return;
    	ScrollBar hBar = popupContent.getHorizontalBar();
        if (hBar != null) {
        	// Same scheme across: the range is contentWidth and the thumb is the client width; the
        	// view is reset to the left when everything fits.
        	int width = popupContent.getClientArea().width; 
        	hBar.setVisible(width < contentWidth);
        	if(hBar.getVisible()){
        		hBar.setValues(horizontalOffset, hBar.getMinimum(), contentWidth, width, 10, width);
        		scrollHorizontal(horizontalOffset,true);
        	}else{
        		hBar.setMaximum(width);
        		hBar.setThumb(10);
        		scrollHorizontal(0,true);
        	}
        }
    }
    
    
    
    /**
     * Does nothing when the selection equals verticalOffset, so only real changes repaint.
     */
    protected void onVerticalScroll( Event e ) {
        ScrollBar vBar = popupContent.getVerticalBar();
        if (vBar == null) return;
        int selection = vBar.getSelection();
        if (selection == verticalOffset) return;
        scrollVertical(selection,false);
    }
    
    protected void onHorizontalScroll( Event e ) {
        ScrollBar hBar = popupContent.getHorizontalBar();
        if (hBar == null) return;
        int selection = hBar.getSelection();
        if (selection == horizontalOffset) return;
        scrollHorizontal(selection,false);
    }
    
    /**
     * When the content fits, the offset stays as it is and the list is repainted only when
     * isSetVBar is true. Otherwise the bar is shown and the position clamped to 0..maximum-thumb:
     * contentWidth 300 and width 200 allow 0 to 100.
     */
    private void scrollHorizontal(int hPos,boolean isSetVBar) {
    	ScrollBar hBar = popupContent.getHorizontalBar();
    	int width = popupContent.getClientArea().width;
    	if(contentWidth < width){
    		hBar.setVisible(false);
    		if(hBar.getVisible()){
    			hBar.setVisible(false);
    			horizontalOffset = 0;
    			hBar.setThumb(width);
    			popupContent.redraw();
    		}else if (isSetVBar){
    			popupContent.redraw();
    		}
    	}else{
    		
    		if(!hBar.getVisible()){
    			hBar.setPageIncrement(width);
    			hBar.setThumb(width);
    			hBar.setVisible( true );
    		}
    		hBar.setMaximum(contentWidth);
    		
    		if (hPos > hBar.getMaximum() - hBar.getThumb()) {
    			hPos = hBar.getMaximum() - hBar.getThumb();
            }
    		
    		if(hPos < 0){
    			hPos = 0;
    		}
    		// isSetVBar forces a repaint even when the position did not change, as resyncs after a
    		// content change need.
    		if (hPos != horizontalOffset || isSetVBar) {
    			if(hPos != horizontalOffset){
    				horizontalOffset = hPos;
    				hBar.setSelection( horizontalOffset );
    			}
    			popupContent.redraw();
            }
    	}
    }
    
    /**
     * Same clamping down the list: height 510 and visibleHeight 250 allow 0 to 260. When the
     * content fits and the bar was visible, the bar is hidden and the offset reset to 0.
     */
    private void scrollVertical( int vPos,boolean isSetVBar ) {
    	ScrollBar vBar = popupContent.getVerticalBar();
        int height = computeTotalHeight();
        if(height > visibleHeight ){
        	if(!vBar.getVisible()){
	        	vBar.setPageIncrement(visibleHeight);
	        	vBar.setThumb(visibleHeight);
	        	vBar.setVisible( true );
        	}
        	vBar.setMaximum(height);
        	
    		if (vPos > vBar.getMaximum() - vBar.getThumb()) {
    			vPos = vBar.getMaximum() - vBar.getThumb();
            }
    		
    		if(vPos < 0){
    			vPos = 0;
    		}
    		if (vPos != verticalOffset || isSetVBar) {
    			if(vPos != verticalOffset){
    				verticalOffset = vPos;
    				vBar.setSelection( verticalOffset );
    			}
    			popupContent.redraw();
            }
        }else if(vBar.getVisible()){
        	vBar.setVisible(false);
        	verticalOffset = 0;
        	vBar.setThumb(visibleHeight);
        	popupContent.redraw();
        }else if (isSetVBar){
			popupContent.redraw();
		}
    }
    
	/**
	 * 计算所选项的总高度
	 * @return
	 */
	private int computeTotalHeight() {
		// Starts at 10 pixels and adds each visible, unfiltered item's height. Hidden or filtered
		// items add itemHeight only when KSUtil.getInteger of their data matches 100 under
		// NumberUtils.isEqualsInt. Example: three shown rows of 25 give 85.
		int h = 10;
		if(items == null || items.size() <= 0){
			return h;
		}
		for(KSComboItem item : items){
			String text = item.getText().trim();
			if((filterText != null && !"".equals(filterText) 
						&& !text.contains(filterText)) || !item.isVisible() ){
				if(NumberUtils.isEqualsInt(KSUtil.getInteger(item.getData()),100)){
					h += itemHeight;
				}
				continue;
			}
			h += item.getHeight();
		}
		return h;
	}
    
    /**
     * Sets the receiver's drop-down visible to the argument, which can be
     * true to open the drop down, and false to close it. 
     * 
     * @param isOpen the new visible state
     */
    public void setDropdownVisible(boolean isOpen) {
	    // Opens the popup with 2 pixels added to the computed height.
	    showPopup(isOpen, 2);
	}
	
	/**
	 * Opens/closes the popup shell
	 * @param show if true the shell will be opened, if false it will be closed
	 * @param showParents extra height added to the popup shell
	 */
    public void showPopup(boolean show, int showParents) {
    	
    	// onPopupOpening runs on both opening and closing. When opening, the list height is capped
    	// at visibleHeight and showParents is added: a total of 85 gives a 87 px shell, a total of
    	// 600 gives 252. The shell is placed just below the combo at its width.
    	if(popupContent == null || popupContent.isDisposed()) return;
    	
    	onPopupOpening();
    	if (show) {
    		
    		int h = computeTotalHeight();
    		if(h > visibleHeight){
    			h = visibleHeight;
    		}
    		if(h < 1){
    			return;
    		}
			h = h + showParents;
			Rectangle shellRect = this.getBounds();
			Point theDropDownTableOriginAbsolute = this.toDisplay(-1, -1);
			popupShell.setBounds(theDropDownTableOriginAbsolute.x, theDropDownTableOriginAbsolute.y + shellRect.height, shellRect.width, h);
			popupShell.setVisible(true);
        }else{
        	if(popupShell != null && !popupShell.isDisposed()) {
				popupShell.close();
			}
        }
    }
	
    /**
     * 弹出窗口
     */
    public void onPopupOpening(){
    	
    }
    
    /**
     * Empty hook for subclasses, called when Enter is pressed with the popup closed.
     */
    public void onEnterPressed(){
    	
    }
    
    /**
     * 文本框值变化
     */
    public void onTextModified(){
    	
    }
    
    public void setInitialBounds(Rectangle initialBounds) {
		this.initialBounds = initialBounds;
	}


	public void setLastBounds(Rectangle lastBounds) {
		this.lastBounds = lastBounds;
	}
	
	/**
	 * Adds one item per entry of texts, which must not be null. imageKeys and data, when given,
	 * need at least as many entries as texts.
	 */
	public KSRawCombo addItems( String[] imageKeys, String[] texts){
		return addItemsWithData(imageKeys, texts ,null);
	}
	
	public KSRawCombo addItemsWithData( String[] imageKeys, String[] texts,Object[] data){
		for(int i=0;i < texts.length;i++){
			addItem(imageKeys != null ? imageKeys[i] : null, texts != null ?  texts[i] : "",data != null ?data[i] : null);
		}
		return this;
	}
	
	public void addItemData(String text,Object data){
		addItem(null,text,data);
	}
	
    public KSComboItem addItem(String imageKeys, String text,Object data){
    	return addItemWithIcon(imageKeys, text,data, null);
    }
    /**
     * Creates the list on first use. Each item takes the current itemHeight, and an item with an
     * icon path starts in state 0. Adding an item does not repaint an open popup.
     */
    public KSComboItem addItemWithIcon(String imageKeys, String text,Object data,String iconPath){
    	if(items == null){
    		items = new ArrayList<KSComboItem>();
    	}
    	KSComboItem item = new KSComboItem();
    	if(KSUtil.isNotEmpty(imageKeys)){
    		item.setImage(swtResources.getImage(imageKeys));
    	}
    	item.setText(KSUtil.getString(text));
    	item.setHeight(itemHeight);
    	item.setData(data);
    	if(iconPath!= null ){
    		item.setIconPath(iconPath);
    		item.setState(0);
    	}
    	items.add(item);
    	return item;
    }
    
    /**
     * ArrayList.remove throws for an index out of range. An existing popup is repainted and its
     * scroll bars resynced.
     */
    public void removeItemAt(int index) {
    	if(items != null){
    		items.remove(index);
			if(popupContent != null && !popupContent.isDisposed()){
				popupContent.redraw();
				updateVerticalBar();
				updateHorizontalBar();
			}
    	}
    	
	}
    
    /**
     * Removes only the first item whose data equals the argument, with null matching null; the
     * break is needed because the loop is iterating the same list. If a popup exists, the filter
     * is cleared and the popup reopened.
     */
    public void removeItem(Object data) {
    	if(items != null && items.size() > 0){
    		for(KSComboItem item : items){
    			Object value = item.getData();
    			if((value == null && data == null) 
    					|| (data != null && data.equals(value))){
    				items.remove(item);
    				break;
    			}
    		}
    	}
    	if(popupContent != null && !popupContent.isDisposed()){
    		filterText = null;
			popupContent.redraw();
			setDropdownVisible(true);
			updateVerticalBar();
			updateHorizontalBar();
    	}
	}
    
    /**
     * Matches an item when its data equals value or its trimmed text equals value. Every match is
     * passed to selectItem, so the last match in list order becomes selectedItem. Null, an empty
     * string or no match clears the label image, the text and the selection.
     */
    public void setValue(Object value) {
    	
    	boolean isNotSelected = true;
    	
    	if(value != null && !"".equals(value)){
    		if(items != null && items.size() > 0){
    			for(KSComboItem item : items){
    				Object data = item.getData();
    				String text = item.getText().trim();
    				if( (data == null && value == null)
    					|| (value != null && value.equals(data)) 
    					|| text.equals(value)){
    					selectItem(item);
    					isNotSelected = false;
    				}else{
    					item.setColor(null);
    				}
    			}
    		}
    		if(isNotSelected){
    			label.setImage(null);
    			textField.setText("");
    			if(selectedItem != null){
    				selectedItem.setColor(null);
    				selectedItem = null;
    			}
    			if(hoveredItem != null){
    				hoveredItem.setColor(null);
    			}
    		}
    	}else{
			label.setImage(null);
			textField.setText("");
			if(selectedItem != null){
				selectedItem.setColor(null);
				selectedItem = null;
			}
			if(hoveredItem != null){
				hoveredItem.setColor(null);
			}
    	}
    }
    
    public void setText(String text) {
    	if(text != null && textField != null && !textField.isDisposed()){
    		textField.setText(text);
    	}
    }
    
    /**
     * The index is not checked, so ArrayList.get throws when it is out of range.
     */
    public void selectItemAt(int index) {
    	if(items != null && items.size() > 0 ){
    		KSComboItem item = items.get(index);
    		if(selectedItem != null){
    			selectedItem.setColor(null);
    		}
    		selectItem(item);
    	}
	}
    
    public void addModifyListener(ModifyListener listener) {
    	textField.addModifyListener(listener);
	}
    
    /**
     * Updates the label image and lays out the combo, highlights the item with state 1, and writes
     * its text into the field. That fires the modify listeners, so onTextModified runs if the
     * trimmed text changed.
     */
    private void selectItem(KSComboItem item) {
    	Image image = item.getImage();
    	String text = item.getText().trim();
		if(image != null){
			label.setImage(image);
			label.getParent().layout();
		}else{
			label.setImage(null);
			label.getParent().layout();
		}
		
		item.setColor(highlightColor);
		item.setState(1);
		textField.setText(KSUtil.getString(text));
		selectedItem = item;
		
	}

	/**
	 * Returns the selected item's data even if the field was edited afterwards; with no selection,
	 * the trimmed field text.
	 */
	public Object getValue() {
    	Object data;
    	if(selectedItem != null){
    		data = selectedItem.getData();
    	}else{
    		data = textField.getText().trim();
    	}
    	return data;
    }
    
	/**
	 * 当输入的是value而不是出现在下拉内容中时，系统会认为选择为空、<br/>
	 * 这回使用输入的值为提交的参数！
	 * @return
	 */
    public Object getTypedValue() {
    	// Returns the trimmed text from the field.
    	Object data = textField.getText().trim();
    	if(data == null && selectedItem != null){
    		data = selectedItem.getData();
    	}
    	return data;
    }
    
    /**
     * -1 when there are no items or nothing is selected.
     */
    public int getSelectedIndex() {
    	int index = -1;
    	if(items != null && items.size() > 0 && selectedItem != null){
    		index = items.indexOf(selectedItem);
    	}
    	return index;
    }
    
    public int getItemCount() {
    	int count = 0;
    	if(items != null){
    		count = items.size();
    	}
    	return count;
    }
    
    /**
     * Leaves selectedItem and hoveredItem as they are and does not repaint the popup.
     */
    public void clearItems() {
    	if(items != null){
    		items.clear();
    	}
	}
    
	public Text getTextField() {
		return textField;
	}
	
	public Control getButton() {
		return toggleButton;
	}

	public void setSelectedItem(KSComboItem selectedItem) {
		this.selectedItem = selectedItem;
	}

	public KSComboItem getSelectedItem() {
		return selectedItem;
	}
    
}
