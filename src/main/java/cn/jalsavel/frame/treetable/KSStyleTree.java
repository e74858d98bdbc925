/*
 * Custom-painted tree table that draws its rows across fixed-width columns and handles mouse input
 * on them. paintControl clears every row's hit bounds, then paintNodes walks the node tree
 * depth-first, skips rows outside the scrolled view and picks a draw method by item type. Each
 * draw method records the row's rectangle in itemRects so getItemAt can find it. Head rows also
 * place an editor Text and clickable ContentForm images, whose bounds handleFormClick tests later.
 * A click selects and toggles a row only when press and release hit the same item, and registered
 * text fields are hidden on each paint unless that paint placed them.
 */
package cn.jalsavel.frame.treetable;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ktable.ContentForm;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.dialoglist.KTree.KVItem;
import cn.jalsavel.main.dialoglist.VTree.KTreeConstant.KTreeColor;
import cn.jalsavel.main.dialoglist.tree.KSTree;
import cn.jalsavel.main.shortcut.common.CommonHeadItem;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class KSStyleTree extends KSTree {
	
	/**
	 * Item under the pointer at the last press. mouseUp acts only when the release lands on this
	 * same item, and onItemSelected also overwrites it.
	 */
	private KItem pressedItem;
	/**
	 * Editors registered through addTextField. Every paint marks them unused first and then hides
	 * any that no head row placed again.
	 */
	private List<Text> textFields=new ArrayList<Text>();
	/**
	 * Maps a column index to its width and title. getHeadForms fills it lazily with five defaults
	 * unless setHeadForms already supplied a non-empty map.
	 */
	private Map<Integer,KSStyleHeadForm> headForms=new HashMap<Integer,KSStyleHeadForm>();
	
	public KSStyleTree(Composite parent, int style) {
		super(parent, style);
	}
	
	/**
	 * Expands or collapses an item. It does nothing when the selected flag already equals
	 * checking, and KVItem rows are never toggled. Head items switch level between 2 and 0, which
	 * picks the frame of their icon strip in drawHeadItem; other items swap between the down and
	 * right icons. The scroll range is recomputed before the repaint because collapsed children
	 * add no height in paintNodes.
	 */
	@Override
	public void onItemToggled(final KItem item,boolean checking){
		if(item==null) return;
		if(item.isSelected()!=checking){
			if(item instanceof KVItem) return;
			if(item instanceof KSTypeHeadItem){
				KSTypeHeadItem headItem=(KSTypeHeadItem) item;
				if(checking){
					headItem.setLevel(2);
				}else{
					headItem.setLevel(0);
				}
			}else{ 
				if(checking){
					item.setImage(swtResources.getImage(R.ktree_iconDown));
				}else{
					item.setImage(swtResources.getImage(R.ktree_iconight));
				}
			}
			item.setSelected(checking);
			this.updateScroll();
			this.redraw();
		}
    }
	
	/**
	 * Only records the pressed item. Selection waits for mouseUp, so releasing over a different
	 * row does nothing.
	 */
	@Override
	public void mouseDown(MouseEvent e) {
		KItem item = getItemAt(new Point(e.x, e.y));
		if(item!=pressedItem){
			pressedItem=item;
		}
	}
	

	@Override
	public void mouseUp(MouseEvent e) {
		try {
			mousePos = new Point(e.x, e.y);
			KItem item = getItemAt(mousePos);
			// A press and release on different items, or a press on empty space, is ignored.
			if(pressedItem==null || item!=pressedItem) return ;
			this.contentHeight=0;
			if(item instanceof KSTypeHeadItem){
				// handleFormClick returns false when a form image was hit, after firing
				// onFormClick. So select-and-toggle runs when no form was hit, or when a form was
				// hit on an item that is not yet selected.
				if(handleFormClick((KSTypeHeadItem)item, true) || pressedItem!=selectedItem){
					final KItem clickedItem = pressedItem;
					// Selection and toggle are deferred until the current event has been handled.
					// The item is copied into a final local because pressedItem is a field that
					// later events can change.
					getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							onItemSelected(clickedItem);
							onItemToggled(clickedItem, !clickedItem.isSelected());
						}
					});
				}
			}
		} catch (Exception ex) {
			PrintInfoUtil.print(ex);
		}
	}
	
	@Override
	public void mouseMove(MouseEvent e) {
		mousePos = new Point(e.x, e.y);
		KItem item = getItemAt(mousePos);
		// handleFormClick called with false only tests the hit and fires nothing.
		if(item instanceof KSTypeHeadItem){
			if(!handleFormClick((KSTypeHeadItem)item, false)){ //如果点中了扩展的内容，不需要显示为手型光标
				setCursor(null);
			}else{
				setCursor(swtResources.getCursor(KS.HAND));
			}
		}else{
			setCursor(null);
		}
	}
	
	//处理点击头扩展的按钮事件
	private boolean handleFormClick(KSTypeHeadItem item,boolean isMouseClick){
		// Returns true when the pointer hits none of the item's form images, which includes an
		// item with no forms, and false on a hit. With isMouseClick it also fires onFormClick for
		// the first form hit. The bounds come from the last drawHeadItem pass, and callers must
		// set mousePos first.
		List<ContentForm> forms = item.getContentForms();
		boolean flag=true;
		if(forms==null || forms.size()<=0) return flag;
		for(ContentForm form:forms){
			Rectangle bounds = form.getBounds();
			if(bounds!=null && bounds.contains(mousePos)){
				Object userObject = item.getUserObject();
				if(isMouseClick){
					onFormClick(userObject,form);
				}
				flag=false;
				break;
			}
		}
		return flag;
	}
	/**
	 * Empty hook for subclasses. It receives the head item's user object and the form image that
	 * was clicked.
	 */
	protected void onFormClick(Object userObject, ContentForm form){
	}

	/**
	 * Moves the highlight to item, and accepts null to clear it. The previous item's foreground is
	 * reset, and if it is a CommonHeadItem its level is reset to 0. The draw methods use the
	 * foreground color as the row fill, so resetting it removes the old highlight.
	 */
	@Override
	public void onItemSelected(KItem item) {
		if(selectedItem!=null) {
			selectedItem.setForeground(null);
			if(selectedItem instanceof CommonHeadItem){
				CommonHeadItem headItem=(CommonHeadItem) selectedItem;
				headItem.setLevel(0);
			}
		}
		this.pressedItem=item;
		selectedItem=item;
		if (selectedItem!=null) {
			// Keeps the new item's own color before the blue highlight replaces it.
			this.customColor=selectedItem.getForeground();
			selectedItem.setForeground( colorRegistry.getColor(KTreeColor.BLUE_AF.getValue()));
		} else {
			this.customColor=null;
		}
		this.updateScroll();
		this.redraw();
	}
	
	@Override
	public void paintControl(PaintEvent e) {
		// Clears the hit bounds from the last paint, so rows that are not drawn this time cannot
		// be found by getItemAt.
		Set<Rectangle> set = itemRects.keySet();
		for(Rectangle rect:set){
			KItem item = itemRects.get(rect);
			if(item!=null) item.setBounds(null);
		}
		itemRects.clear();
		int y = 0;
		Rectangle bounds = this.getClientArea();
		bounds.height -=2;
		bounds.width -=2;
		// Makes sure the default columns exist before the draw methods call getColumnWidth.
		getHeadForms();
		hideTextFields(); // 隐藏文本框

		GC gc = e.gc;
		// Uses a fixed font family name at size f9 for all row text.
		gc.setFont(swtResources.getFont("\u5fae\u8f6f\u96c5\u9ed1",FontResources.f9,SWT.NORMAL));
		
		y = paintNodes(rootNode, gc, y, 0, bounds);
		// Hides every registered field that no head row marked as used during this paint.
		updateTextFieldVisibility();
	}

	/**
	 * Paints items in virtual part to get correct hierarchy.
	 * @param node node to paint
	 * @param gc GC
	 * @param y y to start
	 * @param x x to start
	 * @param clientArea visible area
	 */
	private int paintNodes(DefaultMutableTreeNode node, GC gc, int y, int x, Rectangle clientArea)
	{
		if (node==null)
			return y;
		if (node.getChildCount() < 1)
			return y;

		Rectangle ca = this.getClientArea();
		int caWidth = ca.width;
		int caHeight = ca.height;
		
		// Clamps a negative scroll offset, so rows are never drawn below their natural position.
		if(scrollY<0) this.scrollY=0;
		
		for (int i = 0; i < node.getChildCount() && node.getChildCount() > 0; i++) {
			DefaultMutableTreeNode cn = (DefaultMutableTreeNode)node.getChildAt(i);
			if(!(cn instanceof KItem)) continue;
			KItem kitem = (KItem) cn;
			int itemHeight = kitem.getItemHeight() ;
			// yy is the row's top in window coordinates, while y is its position in the full
			// unscrolled list.
			int yy = (y - scrollY);
			
			// A row is shown only when its top lies inside the view. For example, with scrollY 30
			// and 20 px rows, the row at y 20 gets yy -10 and is skipped.
			boolean showItem = (y < scrollY || yy >= caHeight) ? false : true;
			if(yy < caHeight && yy>0){ //由于当前列的Y值小于区域有效高度时，则画出上一列的内容，保证每次绘制都能显示完整的一列的内容
				DefaultMutableTreeNode previousNode = kitem.getPreviousNode();
				if(previousNode instanceof KItem){
					KItem pItem=(KItem) previousNode;
					KItem parentItem = pItem.getParentItem();	
					// If the previous row sits under a collapsed parent, the parent is drawn
					// instead, because it is the visible row just above.
					if(parentItem!=null && !parentItem.isSelected()) pItem=parentItem; 
					int pItemHeight = pItem.getItemHeight();
					// The previous row is redrawn only when it still reaches into the view. For
					// example, yy 10 with a 20 px previous row draws that row at -10, and SWT
					// clips its top half.
					if(yy<pItemHeight){
						int pYY = (yy - pItemHeight);
						if(pItem instanceof KSTypeContentItem){
							drawContentItem((KSTypeContentItem)pItem, gc, pYY, caWidth);
						}else if(pItem instanceof KSTypeHeadItem) {
							drawHeadItem((KSTypeHeadItem) pItem, gc, pYY, caWidth);
						}else{
							drawItem(pItem, gc, pYY, caWidth);
						} // End if
					}
				}
			}
			
			KItem parentItem = kitem.getParentItem();	
			// A row is not drawn when its parent is collapsed or it lies outside the view.
			if((parentItem!=null && !parentItem.isSelected()) || !showItem) {
				// Once a skipped row's yy exceeds its own height, the method returns at once, so
				// its later siblings and their subtrees are not visited in this pass.
				if(yy>itemHeight) return y;
				// Rows under a collapsed parent add no height and their children are not walked.
				// Rows that are merely off-screen still advance y and recurse, so the rows below
				// them keep correct positions.
				if(parentItem==null || parentItem.isSelected()){
					y += itemHeight;
					y = paintNodes(cn, gc, y, x, clientArea);
				}
				// Clears stale bounds so a hidden row cannot be hit-tested.
				kitem.setBounds(null);
				continue;
			}else{
				if(kitem instanceof KSTypeContentItem){
					drawContentItem((KSTypeContentItem)kitem, gc, yy, caWidth);
				}else if(kitem instanceof KSTypeHeadItem) {
					drawHeadItem((KSTypeHeadItem) kitem, gc, yy, caWidth);
				}else{
					drawItem(kitem, gc, yy, caWidth);
				} // End if
			}
			y += itemHeight;
			y = paintNodes(cn, gc, y, x, clientArea);
		} // End for

		return y;

	} // End paintNodes()

	
	/**
	 * First half of a mark-and-hide pass. Every live field is flagged unused before the draw
	 * methods run.
	 */
	private void hideTextFields(){
		if(textFields.size()>0){
			for(Text text:textFields){
				if(text!=null && !text.isDisposed()){
					text.setData(KS.VALUE, false); // 不使用
				}
			}
		}
	}
	
	private void updateTextFieldVisibility() {
		if (textFields.size() > 0) {
			for (Text field : textFields) {
				if (field != null && !field.isDisposed()) {
					Object fieldData = field.getData(KS.VALUE);
					boolean fieldVisible = NumberUtils.object2boolean(fieldData);
					if (!fieldVisible) {
						// Only hides fields. Showing is done by drawHeadItem when it places an
						// editor.
						field.setVisible(fieldVisible);				}

				}
			}
		}
	
	}
	
	/**
	 * Draws a plain row across the full width: an optional fill, an icon and text that is
	 * shortened to fit.
	 */
	private void drawItem(KItem item, GC gc, int y, int caWidth) {
		int x = 0;
		int itemHeight = item.getItemHeight() ;
		String str = item.getText();
		int xs = 0;
		Color bgColor = gc.getBackground();
		Color fgColor = gc.getForeground();

		// The item's foreground color is painted as the row background, which is how
		// onItemSelected's highlight shows.
		Color color = item.getForeground();
		if(color!=null && !color.isDisposed()){
			Color background=gc.getBackground();
			gc.setBackground(color);
			gc.fillRectangle(x, y, caWidth, itemHeight);
			gc.setBackground(background);
		}        
		gc.setForeground(fgColor);
		gc.setBackground(bgColor);
		
		
		// Recording the bounds in the item and in itemRects lets getItemAt find this row after the
		// paint.
		Rectangle bounds=new Rectangle(x, y, caWidth, itemHeight);
		item.setBounds(bounds);
		itemRects.put(bounds, item);
		
		int hh=0;
		Image leftImg = item.getImage();
		// The content starts two indent widths in, plus the item's own indent. The icon's width
		// plus one indent then moves the text to the right.
		int x00 = indentWidth*2+item.getIndent() ;
		if (leftImg != null && !leftImg.isDisposed())
		{
			bounds=leftImg.getBounds();
			gc.drawImage(leftImg, x00, y+(itemHeight-bounds.height)/2);
			x00 += bounds.width+indentWidth;
		}
		
		 int drawableWidth = caWidth-x00;
         
         // The item's background color is used as the text color. When it is null, the current GC
         // color stays.
         color = item.getBackground();
         if (color != null)
         {
         	fgColor = gc.getForeground();
             gc.setForeground(color);
         }
         else
         {
             color = gc.getForeground();
         }
         
         if(str!=null){
        	Point point = gc.textExtent(str);
			gc.drawString(frameUtil.shortenText(gc, str, drawableWidth),  x00, y+(itemHeight-point.y)/2, true);
			x00 += point.x ;
			gc.setForeground(fgColor);
         }
	}

	
	/**
	 * Draws a head row across four columns: an expand icon and text in column 0, a centered icon2
	 * in column 1, the item's editor in column 2, and form images in column 3.
	 */
	private void drawHeadItem(KSTypeHeadItem item, GC gc, int y, int caWidth) {
		int x = 0;
		int itemHeight = item.getItemHeight() ;
		
		String str = item.getText();
		int str_width = 0;
		int str_height = 0;

		Color bgColor = gc.getBackground();
		Color fgColor = gc.getForeground();

		Color color = item.getForeground();
		if(color!=null && !color.isDisposed()){
			Color background = gc.getBackground();
			gc.setBackground(color);
			gc.fillRectangle(x, y, caWidth, itemHeight);
			gc.setBackground(background);
		}        
		gc.setForeground(fgColor); 
		gc.setBackground(bgColor);
		
		Rectangle bounds=new Rectangle(x, y, caWidth, itemHeight);
		item.setBounds(bounds);
		itemRects.put(bounds, item);
		
		int hh=0;
		Image leftImg = item.getImage();
		int x00 = indentWidth*2+item.getIndent() ;
		if (leftImg != null && !leftImg.isDisposed())
		{
			bounds=leftImg.getBounds();
			// The icon is a strip of four equal frames, and the item's level picks one. For
			// example, a 64 px strip gives 16 px frames, and level 2 reads source x 32.
			int each_width=bounds.width/4;
			int each_height=bounds.height;
			hh=(itemHeight-bounds.height)/2;
			gc.drawImage(leftImg,  item.getLevel()*each_width, 0,each_width,each_height, x00, y+hh, each_width, each_height); //展开图标
			x00 += each_width+indentWidth;
		}
		
		// The text is limited to column 0, so it never runs into column 1.
		int drawableWidth = this.getColumnWidth(0) - x00;
         
         if(str!=null){
        	Point point = gc.textExtent(str);
			gc.drawString(frameUtil.shortenText(gc, str,drawableWidth),  x00, y+(itemHeight-point.y)/2, true);
			x00 += point.x ;
         }
        
        /**************************以下为绘制第二列的内容**********************/
        
        /**************************绘制第二列content**********************/
        x00=this.getColumnWidth(0); 
        drawableWidth = this.getColumnWidth(1);
		Image itemImage = item.getIcon2();
		if (itemImage != null && !itemImage.isDisposed()) {
			// Centers icon2 within column 1. With the default widths 120 and 220, a 16 px icon
			// lands at 120 + (220 - 16) / 2 = 222.
			x00 += (drawableWidth - itemImage.getBounds().width) / 2;
			gc.drawImage(itemImage, x00, y + (itemHeight - itemImage.getBounds().height) / 2);
		}
		/**************************绘制第三列content**********************/
		x00=this.getColumnWidth(0)+this.getColumnWidth(1) ;
		drawableWidth = this.getColumnWidth(2);
		Text editor = item.getEditor();
		if (editor != null && !editor.isDisposed()) {
			GridData layoutData = (GridData) editor.getLayoutData();
			// The fallback editor size applies only when the editor has no GridData. Its width and
			// height hints otherwise set the size.
			int editorW=60,editorH=15;
			if(layoutData!=null){
				editorW=layoutData.widthHint;
				editorH=layoutData.heightHint;
			}
			int x01 = x00 + (drawableWidth - editorW) / 2;
			int _y = y + (itemHeight - editorH) / 2;
			// The editor is placed and marked as used only when its top is below the view's top
			// edge. Otherwise it keeps its unused flag and updateTextFieldVisibility hides it.
			if (_y > 0) {
				editor.setVisible(true);
				editor.setBounds(x01, _y, editorW, editorH);
				editor.setData(KS.VALUE, true);
			}
			/**************************绘制第四列content**********************/
			x00=this.getColumnWidth(0)+this.getColumnWidth(1)+this.getColumnWidth(2) ;
			drawableWidth = this.getColumnWidth(3);
			// Form images are drawn only for head items that have an editor. The first one sits 10
			// px into column 3, and each next one follows after its image width plus 10.
			List<ContentForm> forms = item.getContentForms();
			if (forms != null && forms.size()>0){
				x00+=10;
				for (ContentForm form : forms) {
					Image formImg = form.getImage();
					Rectangle imgRect = formImg.getBounds();
					int formY = y + (itemHeight-imgRect.height)/2;
					Rectangle formBounds = form.getBounds();
					// The form bounds are created once with 5 px of padding, then only moved on
					// later paints. handleFormClick hit-tests these rectangles.
					if(formBounds==null){
						formBounds=new Rectangle(x00, formY,imgRect.width+5,imgRect.height+5);
					}else{
						formBounds.x=x00;
						formBounds.y=formY;
					}
					gc.drawImage(formImg, x00, formY);
					form.setBounds(formBounds);
					x00+=imgRect.width+10;
				}
			}
		}
		gc.setForeground(fgColor);
		gc.setBackground(bgColor);
	}

	/**
	 * Draws a content row: an icon and shortened text in column 0, and image2 centered in column
	 * 1.
	 */
	private void drawContentItem(KSTypeContentItem item, GC gc, int y, int caWidth) {
		int x = 0;
		int itemHeight = item.getItemHeight() ;
		String str = item.getText();
		int str_width = 0;
		int str_height = 0;

		Color bgColor = gc.getBackground();
		Color fgColor = gc.getForeground();

		Color color = item.getForeground();
		if(color!=null && !color.isDisposed()){
			Color background = gc.getBackground();
			gc.setBackground(color);
			gc.fillRectangle(x, y, caWidth, itemHeight);
			gc.setBackground(background);
		}        
		
		
		Rectangle bounds=new Rectangle(x, y, caWidth, itemHeight);
		item.setBounds(bounds);
		itemRects.put(bounds, item);
		
		
		int hh=0;
		Image leftImg = item.getImage();
		int x00 = indentWidth*2+item.getIndent() ;
		if (leftImg != null && !leftImg.isDisposed())
		{
			bounds=leftImg.getBounds();
			hh=(itemHeight-bounds.height)/2;
			gc.drawImage(leftImg, x00, y+hh);
			x00 += bounds.width+indentWidth;
		}
		
		// For example, with column 0 at 120 px and x00 at 46, the text may use at most 74 px.
		int drawableWidth = this.getColumnWidth(0) - x00;
        
         
         if(str!=null){
        	 Point point = gc.textExtent(str);
        	gc.drawString(frameUtil.shortenText(gc, str, drawableWidth), x00, y+(itemHeight-point.y)/2, true);
        	x00 += point.x ;
            
         }
       /**************************绘制第二列content**********************/
        x00=this.getColumnWidth(0); 
        drawableWidth = this.getColumnWidth(1);
		Image itemImage = item.getImage2();
		if (itemImage != null && !itemImage.isDisposed()) {
			x00 += (drawableWidth - itemImage.getBounds().width) / 2;
			gc.drawImage(itemImage, x00, y + (itemHeight - itemImage.getBounds().height) / 2);
		}
		 
		 /**************************绘制第三列content**********************/
		x00=this.getColumnWidth(0)+this.getColumnWidth(1) ;
		drawableWidth = this.getColumnWidth(2);

		gc.setForeground(fgColor);
		gc.setBackground(bgColor);
	}
	
	
	/**
	 * 画头
	 * @param gc GC
	 * @param bounds 区域
	 * @return 表头高度
	 */
	private int drawHeader(GC gc,Rectangle bounds) {
		int top = 25;
		Map<Integer, KSStyleHeadForm> map = getHeadForms();
		int totalWidth = 0;
		int xPos = 0;
		int lastWidth = 0;

		Color fColor = gc.getForeground();
		Color bColor = gc.getBackground();
		
		gc.setForeground(colorRegistry.getColor(KTreeColor.GREY_F4.getValue())); 
		gc.setBackground(colorRegistry.getColor(KTreeColor.GREY_DA.getValue()));
		gc.fillGradientRectangle(0, 0, bounds.width, top/2, true);
		
		gc.setBackground(colorRegistry.getColor(KTreeColor.GREY_F4.getValue())); 
		gc.setForeground(colorRegistry.getColor(KTreeColor.GREY_DA.getValue()));
		gc.fillGradientRectangle(0, top/2, bounds.width, top/2, true);
		

		for (Map.Entry<Integer, KSStyleHeadForm> entry : map.entrySet()) {
			if (xPos > 0) {
				gc.setForeground(colorRegistry.getColor(KTreeColor.WHITE.getValue()));
				gc.drawLine(xPos - 1, 1, xPos - 1, top - 2); // 线宽度为1
				gc.setForeground(colorRegistry.getColor(KTreeColor.WHITE.getValue()));
				gc.drawLine(xPos + 1, 1, xPos + 1, top - 2); // 线宽度为1
			}

			KSStyleHeadForm form = entry.getValue();

			String title = form.getTitle();
	        if (title != null && !"".equals(title)) {
				Point share = gc.textExtent(title);
				int x = xPos + (form.getWidth() - share.x) / 2;
				int y = (top - share.y) / 2;
				gc.setForeground(fColor);
				gc.drawString(title, x, y, true); 
	        }
			lastWidth = form.getWidth();
			xPos += lastWidth;
		}
		gc.setForeground(colorRegistry.getColor(KTreeColor.BLACK_AA.getValue()));
		gc.drawRectangle(0, 0, bounds.width,top-1);
		gc.setBackground(bColor);
		gc.setForeground(fColor);

		return top;
	}
	

	
	/**
	 * 设置表头信息
	 */
	 private Map<Integer,KSStyleHeadForm> getHeadForms(){
		 // Builds the defaults only when the map is empty: widths 120, 220, 100 and 130 with
		 // message titles, then an untitled 2 px column 4.
		 if(this.headForms.size()<1){
			 for(int i=0;i<5;i++){
				 KSStyleHeadForm form=new KSStyleHeadForm();
				 switch(i){
				 	case 0: form.setWidth(120);form.setTitle(Messages.dialog_cardtype); break;
				 	case 1: form.setWidth(220);form.setTitle(Messages.card_serviceide); break;
				 	case 2: form.setWidth(100);form.setTitle(Messages.card_sequence); break;
				 	case 3: form.setWidth(130);form.setTitle(Messages.card_operate); break;
				 	case 4: form.setWidth(2);; break;
				 	default:break;
				 }
				 headForms.put(i, form);
			 } // End for
		 } // End if.
		 return headForms;
	 }
	 
	 /**
	  * Returns the width of column i, or 10 when no form exists for that index, for example a
	  * negative or unknown i.
	  */
	 private int getColumnWidth(int i){
		 if((i<0 && this.headForms!=null) || this.headForms.size()<0) return 10;
		 KSStyleHeadForm form = this.headForms.get(i);
		 int width=10;
		 if(form!=null){
			 width=form.getWidth() ;
		 }
		 return width;
	 }
	 
	 /**
	  * Registers an editor for the per-paint visibility pass. A null argument is ignored.
	  */
	 public void addTextField(Text text){
		if(text!=null){
			textFields.add(text);
		} // End if.
	 }
	 
	/**
	 * Replaces the column map. A non-empty map stops getHeadForms from creating the defaults.
	 */
	public void setHeadForms(Map<Integer, KSStyleHeadForm> headForms) {
			this.headForms = headForms;
	}

	/**
	 * Returns the live list, so changes made by the caller affect later paints.
	 */
	public List<Text> getTextFields() {
		return textFields;
	}
	 
}
