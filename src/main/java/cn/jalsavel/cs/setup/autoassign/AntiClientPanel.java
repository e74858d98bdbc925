/*
 * Provides the shared base for the anti-harassment setting panels. Most lifecycle hooks here are
 * empty or return a fixed value, so subclasses fill them in, and the base adds helpers that build
 * the common widgets: section headers, tip buttons, labeled texts, arrow buttons, link labels and
 * card tips. A change flag is raised by listenForChanges whenever any descendant control is
 * modified, and is read back through isChanged. isDifferent compares two beans property by
 * property. Section headers are painted by hand from a state value kept on the header composite,
 * and each is registered on a child of treeItem, so setTreeItem must run before
 * createSectionHeader.
 */
package cn.jalsavel.cs.setup.autoassign;

import cn.jalsavel.cs.setup.AntiClientSet2015;
import cn.jalsavel.cs.ui.KSButton;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.ktable.KSTable;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSCardAutoTip;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * 防骚扰设置显示面板的基类.
 */
public class AntiClientPanel extends KsEnableVisiblePanel implements ResourceUiInterface{

	/**
	 * Data key under which each section header composite keeps its paint state; headers start at
	 * 0, and a value of 2 switches the painter to the highlighted style.
	 */
	protected String stateKey = "state";
	
	/**
	 * Tree node whose children stand for the sections; createSectionHeader dereferences it, so it
	 * must be set beforehand.
	 */
	protected KItem treeItem;
	
	protected Composite container; 
	
	/**
	 * Settings object handed in through setClientSet; the base class only stores it.
	 */
	protected AntiClientSet2015 clientSet;
	
	/**
	 * Starts false, is set by markChanged and is cleared only through setChanged(false).
	 */
	private boolean changed;
	
	public AntiClientPanel(Composite parent, int style) {
		super(parent, style);
	}
	
	public void initUi() {
		
	}

	@Override
	public void refreshSkin() {
		
	}

	@Override
	public void initData() {
		
	}
	
	/**
	 * The base implementation saves nothing and returns false.
	 */
	@Override
	public boolean saveOrUpate() {
		return false;
	}

	public void setTreeItem(KItem treeItem) {
		this.treeItem = treeItem;
	}
	
	public void prepareLayout(Composite parentContainer){
		
	}
	
	/**
	 * Walks the control tree depth-first and repaints every KSButton. A KSButton is redrawn but
	 * its own children are not searched, while any other composite is searched recursively.
	 */
	public void redrawButtons(Composite composite){
		Control[] children = composite.getChildren();
		for(Control child : children){
			if(child instanceof KSButton){
				child.redraw();
			}else if(child instanceof Composite){
				redrawButtons((Composite)child);
			}
		}
	}
	
	/**
	 * Disposes every live child control of the table, such as per-row widgets, but leaves the
	 * table itself in place; a null or disposed table and null or disposed children are skipped.
	 */
	public void clearTable(KSTable table){
		if(table == null || table.isDisposed()) return;
		Control[] itemControls = table.getChildren();
		if(itemControls != null && itemControls.length > 0){
			for(Control itemControl : itemControls){
				if(itemControl != null && !itemControl.isDisposed()){
					itemControl.dispose();
				}
			}
		}
	}
	
	public Map<String,Object> collectData(){
		return collectData(false);
	}
	
	/**
	 * The base returns null and ignores isUpdate; the no-argument overload forwards false.
	 */
	public Map<String,Object> collectData(boolean isUpdate){
		return null;
	}
	
	/**
	 * Returns true at the first readable property of clazz whose values differ between obj and
	 * _obj, and false if either object is null or no property differs. Integer, Long and Boolean
	 * values are normalized through KSUtil, and a String held by _obj is parsed first, so Integer
	 * 5 against "5" compares as numbers. Types are matched by boxed class, so a primitive int
	 * property falls into the last branch.
	 */
	@SuppressWarnings("unchecked")
	protected boolean isDifferent(Object obj,Object _obj,Class clazz){
		if(obj == null || _obj == null) return false;
		boolean res = false;
		Object[] nullParam = new Object[0];
		List<PropertyDescriptor> propertyList = new ArrayList<PropertyDescriptor>();
		PropertyDescriptor[] props = BeanUtilsBean.getInstance().getPropertyUtils().getPropertyDescriptors(clazz);  
        Map<String,Object> valueMap = new HashMap<String, Object>();
        for(PropertyDescriptor prop : props){
            propertyList.add(prop);
            Object propertyValue = null;
            Method readMethod = prop.getReadMethod();
            try {
                Object bv = readMethod.invoke(obj, nullParam);
                Object _mv = readMethod.invoke(_obj, nullParam);
                PrintInfoUtil.print("bv:"+bv+",_mv:"+_mv+",type:"+readMethod.getReturnType());
                if (readMethod.getReturnType() == Integer.class) {
                	int bi = KSUtil.getInt(NumberUtils.object2Integer(bv));
                	int _mi = (_mv instanceof String) ? KSUtil.getInt(KSUtil.getInt((String)_mv)) : KSUtil.getInt(NumberUtils.object2Integer(_mv));
                	PrintInfoUtil.print("Integer res:"+(bi != _mi));
        			if(bi != _mi) return true;
        		}else if (readMethod.getReturnType() == Long.class) {
        			long bl = KSUtil.getLong((Long)bv);
        			long _ml = (_mv instanceof String) ? KSUtil.getLong(KSUtil.getLong((String)_mv)) : KSUtil.getLong((Long)_mv);
        			PrintInfoUtil.print("Long res:"+(bl != _ml));
        			if(bl != _ml) return true;
        		}else if (readMethod.getReturnType() == Boolean.class) {
        			boolean bb = KSUtil.getBoolean((Boolean)bv);
        			boolean _mb = (_mv instanceof String) ? KSUtil.getBoolean(KSUtil.getBoolean((String)_mv)) : KSUtil.getBoolean((Boolean)_mv);
        			PrintInfoUtil.print("Boolean res:"+ (bb != _mb));
        			if(bb != _mb) return true;
        		}else {
        			// Any other type is compared by its string form after trimming, so "abc " and
        			// "abc" count as equal.
        			String bs = KSUtil.getString(bv);
        			String _ms = KSUtil.getString(_mv);
        			PrintInfoUtil.print("Object res:"+ !(bs.equals(_ms)));
            		if(!bs.trim().equals(_ms.trim())) return true;
        		}
            } catch (Exception e) {
            	// A property whose read fails, including one with no getter (a null readMethod
            	// throws here), is logged and skipped, so it never counts as a difference.
            	PrintInfoUtil.print(e);
            } 
            valueMap.put(prop.getName(), propertyValue);
        }
		return res;
	}
	
	/**
	 * Builds a full-width header whose title and frame are drawn by the paint listener inside the
	 * 20-pixel top margin. The composite becomes the user object of treeItem's child at idx.
	 */
	protected Composite createSectionHeader(Composite parent, final String s, int idx)
	{
		Composite headerComp = new Composite(parent, SWT.DOUBLE_BUFFERED);
		headerComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gl = frameUtil.createGridLayout(1);
		gl.marginLeft = 4;
		gl.marginTop = 20;
		gl.marginRight = 4;
		gl.marginBottom = 20;
		headerComp.setLayout(gl);
		headerComp.setData(stateKey, 0);
		
		headerComp.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Composite comp = (Composite) e.widget;
				// Any state other than 2, including the initial 0, paints the normal style.
				int cstate = KSUtil.getInteger(comp.getData(stateKey));
				Rectangle r = comp.getClientArea();
				GridLayout gd = (GridLayout) comp.getLayout();

				Color oldColor = gc.getForeground();
				// In state 2 the frame lines are blue and drawn doubled; otherwise they are single
				// grey lines.
				if (cstate == 2)
					gc.setForeground(swtResources.getColor(R.color_blue37));
				else
					gc.setForeground(swtResources.getColor(R.color_graycf));

				int lx = 0;
				int ly = 0;
				int w = 16;
				// With marginTop 20, h = (20 - 2) / 2 = 9, so the top rule sits at y 9 inside the
				// title band.
				int h = (gd.marginTop - 2) / 2;
				int lh = h;
				gc.drawLine(lx, lh, w, lh);
				if (cstate == 2)
					gc.drawLine(lx, lh + 1, w, lh + 1);

				// The title begins 5 pixels past the 16-pixel leading rule, at x 21.
				lx = w + 5;
				
				Font old = gc.getFont();
				gc.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.BOLD));
				Point txtSize = gc.textExtent(s);
				// Centers the title in the margin band: text 14 pixels high gives ly = (20 - 14) /
				// 2 = 3.
				ly = (gd.marginTop - txtSize.y) / 2;
				Color oldc = null;
				// The title is always blue; only in the normal state does the foreground have to
				// be swapped and then restored.
				if (cstate != 2) {
					oldc = gc.getForeground();
					gc.setForeground(swtResources.getColor(R.color_blue37));
				}
				gc.drawString(s, lx, ly, true);
				if (oldc != null)
					gc.setForeground(oldc);
				gc.setFont(old);
				// The rule resumes 5 pixels after the title, so a 60-pixel title restarts it at x
				// 86, running to the right edge.
				lx += (txtSize.x + 5);
				lh = h;
				gc.drawLine(lx, lh, r.width, lh);
				if (cstate == 2)
					gc.drawLine(lx, lh + 1, r.width, lh + 1);

				// The left, right and bottom edges start at y = h so they join the top rule into a
				// box; the inner duplicate lines are drawn only in state 2.
				gc.drawLine(0, h, 0, r.height);
				if (cstate == 2)
					gc.drawLine(1, h, 1, r.height);
				if (cstate == 2)
					gc.drawLine(r.width - 2, h, r.width - 2, r.height - 1);
				gc.drawLine(r.width - 1, h, r.width - 1, r.height - 1);
				if (cstate == 2)
					gc.drawLine(0, r.height - 2, r.width - 2, r.height - 2);
				gc.drawLine(0, r.height - 1, r.width - 1, r.height - 1);

				// Restores the original foreground so later painting with the same GC is
				// unaffected.
				gc.setForeground(oldColor);
			}
		});
		
		KItem section = (KItem) treeItem.getChildAt(idx);
		section.setUserObject(headerComp);
		return headerComp;
	}
	
	protected Button createTipButton(Composite parent, int width, String labelValue, String btnName, String tipMessage)
	{
		return createTipButton(parent, width, labelValue, btnName, tipMessage, 3);
	}
	
	/**
	 * Creates the button and, when tipMessage is not empty, a grey styled text after it, which is
	 * stored on the button under KS.TEXT. The row is then padded with spanHorizontal spacer cells,
	 * or none when the span is 0 or less; the five-argument overload uses 3.
	 */
	protected Button createTipButton(Composite parent, int width, String labelValue, String btnName, String tipMessage, int spanHorizontal)
	{
		KSButton btn = projectGuiUtil.crateKSButton(parent, width, labelValue, btnName);
		if (KSUtil.isNotEmpty(tipMessage))
		{
			StyledText lblMonthTip = projectGuiUtil.createStyledText(parent, SWT.NONE, tipMessage, 18, 1, 1, R.color_gray72);
			lblMonthTip.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
			btn.setData(KS.TEXT, lblMonthTip);
		}
		if (spanHorizontal > 0)
			frameUtil.addSpacer(parent, spanHorizontal);
		return btn;
	}
	protected Button createButton(Composite parent, int width, String labelValue, String btnName){
		return projectGuiUtil.crateKSButton(parent,width,labelValue,btnName);
	}
	/**
	 * Appends a full-width colon to the label and indents it 20 pixels; the text field gets a
	 * 300-pixel width hint. Only the text field is returned.
	 */
	protected Text createLabeledText(Composite parent, String labelValue, String textName)
	{
		Label lblWarningTone = projectGuiUtil.createRightLabel(parent, labelValue+"：");
		GridData lblSuggestGD = new GridData();
		lblSuggestGD.horizontalIndent = 20;
		lblWarningTone.setLayoutData(lblSuggestGD);
		lblWarningTone.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NORMAL));
		Text txtData = projectGuiUtil.createText(parent,SWT.BORDER,textName);
		GridData txtSuggestGD = new GridData();
		txtSuggestGD.widthHint = 300;
		txtData.setLayoutData(txtSuggestGD);
		return txtData;
	}
	
	protected void addArrowButton(Composite subButtonsContainer, Listener clickListener)
	{
		addArrowButton(subButtonsContainer, clickListener, 0, 1);
	}
	
	/**
	 * Wraps the arrow button in its own one-column composite so that marginLeft and horizontalSpan
	 * apply to it; the shorter overload passes 0 and 1. The button is labeled
	 * Messages.base_default.
	 */
	protected void addArrowButton(Composite subButtonsContainer, Listener clickListener, int marginLeft, int horizontalSpan)
	{
		Composite comp = new Composite(subButtonsContainer, SWT.NONE);
		GridData colorBlockGD = new GridData();
		colorBlockGD.horizontalSpan = horizontalSpan;
		comp.setLayoutData(colorBlockGD);
		GridLayout gl = new GridLayout(1, false);
		gl.marginLeft = marginLeft;
		gl.marginWidth = 0;
		comp.setLayout(gl);
		
		createArrowBtn(comp, Messages.base_default, clickListener);
	}
	
	protected KSArrowBtn createArrowBtn(Composite buttonsContainer, String name, Listener clickListener)
	{
		KSArrowBtn searchButton = new KSArrowBtn(buttonsContainer, SWT.NONE);
		searchButton.setLabel(name);
		searchButton.setHitArea(null);
		searchButton.setForeground(swtResources.getColor(R.color_black));
		
		// The click listener is handed to initImageWithFrames together with R.auto_btn and a frame
		// count of 5.
		searchButton.initImageWithFrames(R.auto_btn, 5, clickListener);
		return searchButton;
	}
	/**
	 * This setter and setControlValue both do nothing for a null or disposed control.
	 */
	protected void setControlName(Control c,String name){
		if(c == null || c.isDisposed()){
			return;
		}
		c.setData(KS.NAME, name);
	}
	
	protected void setControlValue(Control c,String value){
		if(c == null || c.isDisposed()){
			return;
		}
		c.setData(KS.VALUE, value);
	}
	
	public void setClientSet(AntiClientSet2015 clientSet) {
		this.clientSet = clientSet;
	}
	
	/**
	 * Installs a modify listener on controlTop and its descendants through SWTUtil; every
	 * modification calls markChanged, and errors reported to doException are ignored.
	 */
	public void listenForChanges(Control controlTop) {
		SWTUtil.addDeepChildrenModifyListener(controlTop, new KsCommCommand(){
			@Override
			public void doException(Throwable t) {
			}
			@Override
			public void doCallback(Object obj) {
				markChanged();
			}
		});
	}
	
	public boolean isChanged() {
		return changed;
	}
	public void setChanged(boolean changed) {
		this.changed = changed;
	}
	
	protected CLabel createLookupLabel(Composite comp, final String keyword) {
		return createLinkLabel(comp, Messages.chat_lookup, keyword);
	}
	
	/**
	 * A click opens a preview of keyword in this panel's shell; createLookupLabel uses this with
	 * Messages.chat_lookup as the text.
	 */
	protected CLabel createLinkLabel(Composite comp, String name, final String keyword) {
		CLabel link = projectGuiUtil.createCLabelLink(comp, SWT.NONE, name, null);
		link.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
		link.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				MainCtrl.getInstance().openPreview(keyword, getShell());
			}});
		return link;
	}
	
	public void markChanged() {
		changed = true;
	}
	
	public void checkContainer() {
		if (container != null) {
		}
	}
	
	/**
	 * This overload passes arrow 4 and no listener, whereas the listener overload passes arrow 0;
	 * showDefaultTip is the listener overload with null.
	 */
	protected void showTip(Composite parent, String tip) {
		showCardTip(parent, tip, 4, null);
	}
	
	protected void showDefaultTip(Composite parent, String tip) {
		showTip(parent, tip, null);
	}
	
	protected void showTip(Composite parent, String tip, Listener showDefaultListener) {
		showCardTip(parent, tip, 0, showDefaultListener);
	}
	
	protected void showCardTip(Composite parent, String tip, int arrow, Listener showDefaultListener) {
		KSCardAutoTip cardTip = new KSCardAutoTip(parent.getShell(), showDefaultListener);
		// The tip area keeps the parent's x and width but uses a fixed y of 30 and height of 30.
		Rectangle bounds = parent.getBounds();
		bounds.y = 30;
		bounds.height = 30;
		cardTip.show(parent, tip, bounds, arrow, true);
	}

}
