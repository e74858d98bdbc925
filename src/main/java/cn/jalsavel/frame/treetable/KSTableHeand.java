/*
 * Double-buffered composite that paints a 25 px column-header strip. Its paint listener calls
 * drawHeader, which fills the strip with two grey gradients, draws white separator lines and a
 * centered title for each column from getHeadForms, and outlines the strip. The column defaults
 * are built lazily the first time the map is empty.
 */
package cn.jalsavel.frame.treetable;

import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.main.dialoglist.VTree.KTreeColorRegistry;
import cn.jalsavel.main.dialoglist.VTree.KTreeConstant.KTreeColor;
import cn.jalsavel.resource.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class KSTableHeand extends Composite implements ResourceInterface {
	private KTreeColorRegistry colorRegistry=KTreeColorRegistry.getInstance();
	private Map<Integer,KSStyleHeadForm> headForms=new HashMap<Integer,KSStyleHeadForm>();
	
	public KSTableHeand(Composite parent, int style) {
		// DOUBLE_BUFFERED lets each repaint show the gradient and text without flicker.
		super(parent, style|SWT.DOUBLE_BUFFERED);
		this.installPaintHandler();
	}
	
	private void installPaintHandler() {
		this.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle bounds = KSTableHeand.this.getClientArea();
				// Narrows the width by one because drawRectangle covers width + 1 pixels. This
				// keeps the right border inside the client area.
				bounds.width-=1;
				drawHeader(gc, bounds);
			}
		});
	}
	
	
	/**
	 * 画头
	 * @param gc GC
	 * @param bounds 区域
	 * @return 表头高度
	 */
	private int drawHeader(GC gc,Rectangle bounds) {
		// The fixed header height. Each gradient half is 25 / 2 = 12 px.
		int top = 25;
		Map<Integer, KSStyleHeadForm> map = getHeadForms();
		int totalWidth = 0;
		int xPos = 0;
		int lastWidth = 0;

		Color fColor = gc.getForeground();
		Color bColor = gc.getBackground();
		
		gc.setForeground(colorRegistry.getColor(KTreeColor.GREY_F4.getValue())); 
		gc.setBackground(colorRegistry.getColor(KTreeColor.GREY_DA.getValue()));
		// The top half fades from light to darker grey and the bottom half fades back, which gives
		// a raised look.
		gc.fillGradientRectangle(0, 0, bounds.width, top/2, true);
		
		gc.setBackground(colorRegistry.getColor(KTreeColor.GREY_F4.getValue())); 
		gc.setForeground(colorRegistry.getColor(KTreeColor.GREY_DA.getValue()));
		gc.fillGradientRectangle(0, top/2, bounds.width, top/2, true);
		

		for (Map.Entry<Integer, KSStyleHeadForm> entry : map.entrySet()) {
			// Paired white lines sit either side of each column boundary after the first column.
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
				// Centers a title in its column. For example, a 60 px title in a 230 px column
				// starting at 0 is drawn at x 85.
				int x = xPos + (form.getWidth() - share.x) / 2;
				int y = (top - share.y) / 2;
				gc.setForeground(fColor);
				gc.drawString(title, x, y, true); 
	        }
			lastWidth = form.getWidth();
			xPos += lastWidth;
		}
		gc.setForeground(colorRegistry.getColor(KTreeColor.BLACK_AA.getValue()));
		// The border takes the height top - 1, so the strip spans rows 0 through 24.
		gc.drawRectangle(0, 0, bounds.width,top-1);
		gc.setBackground(bColor);
		gc.setForeground(fColor);

		return top;
	}
	
	/**
	 * 设置表头信息
	 */
	 public Map<Integer,KSStyleHeadForm> getHeadForms(){
		 // Builds the defaults only when the map is empty: widths 230, 90, 100 and 130 with
		 // message titles, and an untitled 2 px fifth column.
		 if(this.headForms.size()<1){
			for(int i=0;i<5;i++){
			 	KSStyleHeadForm form=new KSStyleHeadForm();
			 	switch(i){ 
			 		case 0: form.setWidth(230);form.setTitle(Messages.dialog_cardtype); break;
			 		case 1: form.setWidth(90);form.setTitle(Messages.card_serviceide); break;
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
	
}
