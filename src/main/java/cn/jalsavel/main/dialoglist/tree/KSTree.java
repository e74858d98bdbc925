/*
 * A custom-drawn SWT tree panel that holds KItem nodes under an invisible Swing tree root, and
 * handles scrolling, arrow-key navigation and hit testing itself. Each paint resets itemRects and
 * calls paintNode from offset 0. paintNode is the hook that draws rows and records each row's
 * rectangle; the base version draws nothing. getItemAt, getItemUnderMouse and the right-button
 * menu path all look items up in those rectangles. Scroll state (scrollY, contentHeight,
 * lastClientHeight) is shared between resize, scroll-bar and navigation handlers, which all end in
 * a throttled redraw.
 */
package cn.jalsavel.main.dialoglist.tree;

import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.dialoglist.KTree.KVItem;
import cn.jalsavel.main.dialoglist.VTree.KTreeColorRegistry;
import cn.jalsavel.resource.SWTResourceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

public class KSTree extends KsEnableVisiblePanel implements MouseListener, KeyListener, MouseTrackListener, MouseMoveListener,PaintListener,ResourceInterface{
    /**
     * Invisible root: top-level items are its direct children, and measureHeight and paint both
     * start from it.
     */
    protected DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
    /**
     * Rebuilt on every paint, so it only reflects the last painted layout. Iteration order is not
     * fixed, so if rectangles overlap, getItemAt may return either item.
     */
    protected Map<Rectangle,KItem> itemRects = new ConcurrentHashMap<Rectangle,KItem>(128);
    protected KTreeColorRegistry colorRegistry = KTreeColorRegistry.getInstance();
    /**
     * scrollY is the vertical pixel offset. A contentHeight below 1 makes updateVerticalScroll
     * measure the tree again before using it.
     */
    protected int  indentWidth = 5,scrollY = 0,contentWidth,scrollX = 0,lastClientHeight,contentHeight;
    /**
     * Last pointer position in control coordinates; null while the pointer is outside the control.
     */
    protected Point mousePos;
    protected KVItem lastVItem;
    protected KItem selectedItem;
    protected Color customColor;

    //是否新皮肤
    protected boolean flatSkin = false;


    public KSTree(Composite arg0, int arg1) {
        // DOUBLE_BUFFERED is OR'd into any style the caller passes, so painting is always
        // buffered.
        super(arg0, arg1|SWT.DOUBLE_BUFFERED);
        init();
    }

    public void init(){
        // The flat skin is chosen either by the hosting shell's type or by the globally selected
        // skin name.
        if(getShell() instanceof DirsirMainShell || KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME) ){
            flatSkin = true;
        }
        setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        // INHERIT_FORCE makes child controls draw with this white background.
        setBackgroundMode(SWT.INHERIT_FORCE);
        addPaintListener(this);
        addMouseListener(this);
        addMouseMoveListener(this);
        addMouseTrackListener(this);
        addKeyListener(this);
        // GTK takes the menu of a press before the MouseDown listeners run, so the right button's
        // menu is built here, from the MenuDetect that comes first, for the item under the pointer.
        addListener(SWT.MenuDetect, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // MenuDetect reports display coordinates, so the synthetic button-3 press is
                // converted to control coordinates before the item lookup.
                Event press = new Event();
                press.widget = KSTree.this;
                press.button = 3;
                Point point = toControl(event.x, event.y);
                press.x = point.x;
                press.y = point.y;
                // The item comes from the last paint's rectangles and is null when the pointer is
                // over empty space.
                onMenuPress(new MouseEvent(press), getItemAt(point));
            }
        });
        ScrollBar sb = getVerticalBar();
        if(sb!=null){
            sb.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    onVerticalScroll(event);
                }
            });
        }
        addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent arg0) {
                onControlResized(arg0);
            }
        });

        //控件销毁时回调
        addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {

            }
        });
    }

    @Override
    public void paintControl(PaintEvent event) {
        try {
            GC gc = event.gc;
            // Bounds of all previously painted items are cleared first, so an item not drawn this
            // time is not left with stale bounds.
            for(Rectangle rect : itemRects.keySet()){
                KItem item = itemRects.get(rect);
                if(item!=null)item.setBounds(null);
            }
            itemRects.clear();
            paintNode(rootNode,gc,0);
        } catch (Exception e) {
            PrintInfoUtil.print("KSTree", e);
        }
    }

    /**
     * 画项目节点
     * @param root
     * @param gc
     * @param offset 偏移
     * @return 返回偏移当前y的offset
     */
    protected int paintNode(DefaultMutableTreeNode root, GC gc,int offset) {
        // Base implementation draws nothing and returns the offset unchanged.
        return offset;
    }

    @Override
    public void mouseMove(MouseEvent arg0) {
        mousePos = new Point(arg0.x,arg0.y);
    }

    @Override
    public void mouseEnter(MouseEvent arg0) {
    }

    @Override
    public void mouseExit(MouseEvent arg0) {
        mousePos = null;
    }

    @Override
    public void mouseHover(MouseEvent arg0) {

    }

    @Override
    public void mouseDoubleClick(MouseEvent arg0) {

    }

    @Override
    public void mouseDown(MouseEvent arg0) {

    }

    @Override
    public void mouseUp(MouseEvent arg0) {

    }

    /**
     * Ignores selection events that do not move the position. Zeroing contentHeight forces a fresh
     * measure, and false means a redraw happens only if the position actually changes.
     */
    protected void onVerticalScroll(Event event) {
        ScrollBar sb = getVerticalBar();
        if(sb==null)return;
        int select = sb.getSelection();
        if(select == scrollY)return;
        contentHeight=0;
        updateVerticalScroll(select, false);
    }

    protected void onHorizontalScroll(Event event) {
        ScrollBar sb = getHorizontalBar();
        if(sb==null)return;
        int select = sb.getSelection();
        if(select == scrollX)return;
        updateHorizontalScroll(select, false);
    }

    /**
     * Shows or hides the horizontal bar from contentWidth. When shown, it clamps i to
     * 0..max-thumb. Example: contentWidth 500 and client width 200 give max 500 and thumb 200, so
     * a request of 400 becomes 300. b forces a redraw even when the position is unchanged.
     */
    private void updateHorizontalScroll(int i, boolean b) {
        ScrollBar sb = getHorizontalBar();
        int clientWidth = getClientArea().width;
        if(contentWidth<clientWidth){
            sb.setVisible(false);
            if(sb.getVisible()){
                sb.setVisible(false);
                scrollX = 0;
                sb.setThumb(clientWidth);
                redraw();
            }else if(b){
                redraw();
            }
        }else{
            if(!sb.getVisible()){
                sb.setPageIncrement(clientWidth);
                sb.setThumb(clientWidth);
                sb.setVisible(true);
            }
            sb.setMaximum(contentWidth);
            if(i>sb.getMaximum()-sb.getThumb()){
                i = sb.getMaximum()-sb.getThumb();
            }
            if(i<0)i=0;
            if(i!=scrollX || b){
                if(i!=scrollX){
                    scrollX = i;
                    sb.setSelection(scrollX);
                }
                redraw();
            }
        }
    }

    /**
     * Scroll bars are recomputed only when the client height changes; width-only resizes do
     * nothing here.
     */
    public void onControlResized(ControlEvent e) {
        Rectangle r = getClientArea();
        int lch = lastClientHeight;
        lastClientHeight = r.height;
        if(lch!=lastClientHeight){
            updateScroll();
        }
    }

    public void updateScroll(){
        scrollBy(0);
    }

    /**
     * Measures the tree again and adds n to scrollY only when n is positive. The bar stays visible
     * while content is taller than the client or the view is already scrolled. setValues sets max
     * to the content height, thumb and page to the client height, and increment to 10.
     */
    public void scrollBy(int n) {
        ScrollBar sb = getVerticalBar();
        if(sb==null)return;
        contentHeight = measureHeight(rootNode,0);
        if(n>0)scrollY += n;
        sb.setVisible(lastClientHeight < contentHeight||scrollY>0);
        if(sb.getVisible()){
            sb.setValues(scrollY, sb.getMinimum(), contentHeight, lastClientHeight, 10, lastClientHeight);
            updateVerticalScroll(scrollY, true);
        }else{
            // With no scrollable content, the bar is reset and the view returns to the top.
            sb.setMaximum(lastClientHeight);
            sb.setThumb(1);
            updateVerticalScroll(0, true);
        }
    }

    public void onItemChanged(KItem rootItem) {
    }

    /**
     * Clamps i into the scrollable range. Example: contentHeight 1000 with client height 300 gives
     * max 1000 and thumb 300, so 900 becomes 700. When the content fits, the bar is hidden and
     * scrollY resets to 0.
     */
    protected void updateVerticalScroll(int i, boolean b) {
        ScrollBar sb = getVerticalBar();
        int clientHeight = getClientArea().height;
        if(contentHeight<1)contentHeight = measureHeight(rootNode,0);
        if(contentHeight>clientHeight){
            if(!sb.getVisible()){
                sb.setPageIncrement(clientHeight);
                sb.setThumb(clientHeight);
                sb.setVisible(true);
            }
            sb.setMaximum(contentHeight);
            int sbmax = sb.getMaximum();
            int sbthumb = sb.getThumb();
            if(i>sbmax-sbthumb){
                i = sbmax-sbthumb;
            }
            if(i<0)i=0;
            if(i!=scrollY || b){
                if(i!=scrollY){
                    scrollY = i;
                    sb.setSelection(scrollY);
                }
                redraw();
            }
        }else{
            if(sb.getVisible()){
                sb.setVisible(false);
                scrollY = 0;
                sb.setThumb(clientHeight);
                redraw();
            }else if(b){
                redraw();
            }
        }
    }

    /**
     * Sums getItemHeight of the visible items, depth first, starting from offset. A collapsed
     * KItem adds nothing beyond its own row, and non-KItem children are skipped with their
     * subtrees. Example: two top-level items of height 20, the first expanded with one 20-high
     * child, measure 60.
     */
    protected int measureHeight(DefaultMutableTreeNode root, int offset){
        if(root instanceof KItem && !((KItem)root).isExpanded()){
            return offset;
        }
        for(int i=0;i<root.getChildCount();i++){
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)root.getChildAt(i);
            if(child instanceof KItem){
                KItem citem = (KItem)child;
                offset+=citem.getItemHeight();
                KItem parent = citem.getParentItem();
                if(parent==null||parent.isExpanded()){
                    offset = measureHeight(child, offset);
                }
            }
        }
        return offset;
    }

    /**
     * Moves the selection one visible row and scrolls by that row's height. selectedItem itself is
     * not assigned here; onItemSelected receives the new item.
     */
    public void navigate(int keyCode) {
        if(selectedItem!=null){
            int newScrollY = scrollY,vheight;
            KItem item = null;
            if(keyCode==SWT.ARROW_DOWN){
                KItem pt = selectedItem.getParentItem();
                if(pt==null)pt=selectedItem;
                DefaultMutableTreeNode node;
                // If the selection is expanded, its first child comes next; otherwise the node
                // after its last leaf comes next. Under a collapsed parent, only the next sibling
                // is used.
                if( pt.isExpanded() )
                    node = selectedItem.isExpanded() ? selectedItem.getNextNode() : selectedItem.getLastLeaf().getNextNode();
                else
                    node = selectedItem.getNextSibling();
                if(node instanceof KItem){
                    item = (KItem)node;
                    vheight = item.getItemHeight();
                    newScrollY = scrollY+vheight;
                    onItemSelected(item);
                }
            }else if(keyCode==SWT.ARROW_UP){
                DefaultMutableTreeNode node = selectedItem.getPreviousNode();
                if(node==null || "null".equals(node)){
                    return;
                }
                if(node instanceof KItem){
                    KItem pt = ((KItem)node).getParentItem();
                    // A previous node hidden under a collapsed parent is replaced by the
                    // selection's previous sibling.
                    if(pt!=null&&!pt.isExpanded())node = selectedItem.getPreviousSibling();
                }
                if(node instanceof KItem){
                    item = (KItem)node;
                    vheight = item.getItemHeight();
                    newScrollY = scrollY-vheight;
                    // Snaps to the top when less than one row remains. Example: scrollY 30 and
                    // height 20 give 10, which becomes 0, while scrollY 40 stays at 20.
                    if(newScrollY<vheight||newScrollY<0)newScrollY=0;
                    onItemSelected(item);
                }
            }
            // Scrolls only when the offset changed, and forces a redraw so the new selection
            // shows.
            if(newScrollY>=0 && newScrollY!=scrollY){
                updateVerticalScroll(newScrollY,true);
            }
        }
    }

    public KItem getItemUnderMouse(){
        if(mousePos==null)return null;
        return getItemAt(mousePos);
    }

    /**
     * The right button's press over an item (or none), from the MenuDetect: a subclass builds that
     * item's menu here. The base tree has no menu.
     */
    protected void onMenuPress(MouseEvent e, KItem item) {
    }

    /**
     * Linear scan over the last paint's rectangles; returns null for a null point or empty space.
     */
    public KItem getItemAt(Point pos){
        if(pos==null)return null;
        for(Rectangle key : itemRects.keySet()){
            if(key!=null && key.contains(pos)){
                return itemRects.get(key);
            }
        }
        return null;
    }

    public DefaultMutableTreeNode getRoot() {
        return rootNode;
    }

    /**
     * Positions 0..childCount-1 insert at that index; any other value, such as -1 or childCount,
     * appends to the end.
     */
    public void addItem(KItem item, int pos){
        if(item==null)return;
        int childCount = rootNode.getChildCount();
        if(pos>=0&&pos<childCount){
            rootNode.insert(item, pos);
        }else{
            rootNode.add(item);
        }
    }

    public void onItemToggled(KItem item, boolean expanded)
    {

    }

    /**
     * Removes only direct children of the root; a nested item passed here is left in place.
     */
    public void removeItem(KItem item){
        if(item==null)return;
        if(rootNode.isNodeChild(item))rootNode.remove(item);
    }

    public void clearChildren(KItem item)
    {
        if(item == null)
            return; else
            item.removeAllChildren();
    }

    public KItem getSelectedItem() {
        return selectedItem;
    }
    public void setCustomColor(Color color){
        customColor = color;
    }

    /**
     * Uses the color stored under the string config value when the boolean config flag is on, and
     * otherwise the skin's color.
     */
    public Color getConfiguredColor()
    {
        Color cl = null;
        if(myDao.getBooleanConfigValue("a_dsc_b_e")){
            String tmpClStr = myDao.getStringConfigValue("a_dsc_b");
            cl = swtResources.getColor(SWTResourceManager.value16ToRgb(tmpClStr));
        }else{
            cl = swtResources.getSkinColor(SKINR.dvlisColor_adscb);
        }
        return cl;
    }

    public void onItemSelected(KItem item){

    }

    /**
     * Drops the selection and all top-level items. Hit tests keep using the old rectangles until
     * the next paint.
     */
    public void clearItems(){
        selectedItem=null;
        rootNode.removeAllChildren();
    }

    public void setSelectedItem(KItem item){
        selectedItem=item;
    }

    @Override
    public void keyPressed(KeyEvent e) {

    }

    @Override
    public void keyReleased(KeyEvent e) {

    }

    //限制重绘频率
    private Long lastRedrawTime;
    /**
     * Together with lastRedrawTime, limits repaints to one per 112 ms. canRedraw is false while a
     * delayed redraw is pending.
     */
    private boolean canRedraw = true;
    @Override
    public void redraw() {
        try {
            // The very first call repaints at once and starts the timing.
            if(lastRedrawTime==null){
                canRedraw = true;
                super.redraw();
                lastRedrawTime = System.currentTimeMillis();//更新最后执行时间
                return;
            }
            //获取当前时间
            long now = System.currentTimeMillis();
            //得到当前时间与记录的最后修改业务的时间的时间差
            long delay = Math.abs(System.currentTimeMillis() - lastRedrawTime);
            //重绘间隔,112毫秒
            int waitTime = 112;
            if(delay>=waitTime){
                canRedraw = true;
                super.redraw();
                lastRedrawTime = now;//更新最后执行时间
            }else{
                // Only one timer is queued per window. Example: last repaint at 1000 and a call at
                // 1050 schedule a timer after 63 ms; it fires at 1113, which is past 112 ms, so it
                // repaints. Calls at 1060 and 1070 add no timers.
                if(canRedraw){
                    canRedraw = false;
                    Display.getDefault().timerExec((int)(waitTime-delay)+1,new Runnable() {
                        @Override
                        public void run() {
                            canRedraw = true;
                            redraw();
                        }
                    });
                }
            }
        } catch (Exception e) {
            PrintInfoUtil.print("tree 更新界面 33", e);
        }
    }


}
