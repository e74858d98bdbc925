/*
 * Builds a horizontal toolbar of clickable items, each an icon over a text label, inside a bar
 * composite that buildLayout creates while PublicShell's constructor runs. Every add method
 * funnels into addMenuItem, which creates the item, stores an optional class and panel under
 * PublicShell's keys, and attaches the same click and hover listeners to the item and both labels.
 * Subclasses implement onItemClicked to react; selectedItem records the current item, marked by a
 * selection background and region, while other items show a hover image.
 */
package cn.jalsavel.cs.ui;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.utils.NumberUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class KSToolBar extends PublicShell {

    /**
     * Assigned by buildLayout during the superclass constructor; because the field has no
     * initializer, this class's own field initialization does not overwrite it afterwards.
     */
    private Composite barComposite;
    private Composite selectedItem;

    protected KSToolBar(Composite parent) {
        super(parent);
    }

    @Override
    public void buildLayout(Composite parent) {
        // The parent's data under KS.NAME sets a left margin, applied only when it is non-null and
        // above zero.
        Integer leftMargin = NumberUtils.object2Integer(parent.getData(KS.NAME));
        barComposite = new Composite(parent, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.heightHint = 82;
        barComposite.setLayoutData(gd);
        barComposite.setBackgroundImage(swtResources.getImage(R.insideBar_hbar));
        barComposite.setBackgroundMode(SWT.INHERIT_FORCE);
        // With 20 columns, up to 20 items share one row; further items wrap to a new row.
        GridLayout barLayout = new GridLayout(20, false);
        if (leftMargin != null && leftMargin > 0) {
            barLayout.marginLeft = leftMargin;
        }
        barComposite.setLayout(barLayout);
    }

    /**
     * The add overloads differ only in which of panel, class, expandable and skipSelect they pass;
     * the rest default to null or false before reaching addMenuItem.
     */
    public Composite addItem(String text, String imageKey) {
        return addItemWithPanel(text, imageKey, null);
    }

    public Composite addItemExpandable(String text, String imageKey, boolean expandable) {
        return addMenuItem(text, imageKey, null, null, expandable, false);
    }

    public Composite addItemOptions(String text, String imageKey, boolean expandable, boolean skipSelect) {
        return addMenuItem(text, imageKey, null, null, expandable, skipSelect);
    }

    public Composite addItemWithPanel(String text, String imageKey, Composite panel) {
        return addItemWithClass(text, imageKey, panel, null);
    }

    public Composite addItemWithClass(String text, String imageKey, Composite panel, Class clazz) {
        return addMenuItem(text, imageKey, panel, clazz, false, false);
    }

    public Composite addItemWithClassFlag(String text, String imageKey, Composite panel, Class clazz, boolean skipSelect) {
        return addMenuItem(text, imageKey, panel, clazz, false, skipSelect);
    }

    /**
     * expandable appends ▼ to the text; with skipSelect a click leaves the selection unchanged and
     * leaving the item always clears its background.
     */
    public Composite addMenuItem(String text, String imageKey, Composite panel, Class clazz, boolean expandable, final boolean skipSelect) {
        final Composite item = new Composite(barComposite, SWT.NONE);
        if (clazz != null) {
            item.setData(classKey, clazz);
        }

        GridLayout gl = frameUtil.createZeroMarginLayout(1);
        gl.marginTop = 5;
        item.setLayout(gl);
        GridData gd = new GridData(GridData.FILL, GridData.CENTER, false, true);
        Image hSlback = swtResources.getImage(R.insideBar_hSlback);
        // Items are sized to the selection background image so that image fills each item exactly.
        gd.widthHint = hSlback.getBounds().width;
        gd.heightHint = hSlback.getBounds().height;
        item.setLayoutData(gd);

        //菜单图标
        Label iconLabel = projectGuiUtil.createLabel(item, SWT.NONE);
        // With an empty key the icon label stays without an image.
        if (KSUtil.isNotEmpty(imageKey)) {
            Image icon = swtResources.getImage(imageKey);
            if (icon == null) {
                icon = swtResources.getImage(imageKey);
            }
            iconLabel.setImage(icon);
        }
        iconLabel.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
        //菜单名称
        String str = expandable ? text + '▼' : text;
        CLabel textLabel = projectGuiUtil.createCLabel(item, SWT.CENTER, str);
        textLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));

        // 鼠标监听器
        MouseClickListener listener = new MouseClickListener() {
            @Override
            public void mouseDown(MouseEvent event) {
                // Selection is updated before the callback, so onItemClicked already sees the
                // clicked item as selectedItem.
                if (!skipSelect) {
                    setSelected(item);
                }
                onItemClicked(item);
            }
        };
        item.addMouseListener(listener);
        iconLabel.addMouseListener(listener);
        textLabel.addMouseListener(listener);

        // 鼠标跟踪监听器
        MouseTrackAdapter trackAdapter = new MouseTrackAdapter() {
            @Override
            public void mouseEnter(MouseEvent event) {
                // The hover image and its region are applied only to items that are not selected,
                // keeping the selection look intact.
                Image img = ResourceUiInterface.swtResources.getImage(R.insideBar_hBarenter);
                if (!item.equals(selectedItem)) {
                    item.setBackgroundImage(img);
                    Region r = KSUtil.getRegion(img);
                    item.setRegion(r);
                    r.dispose();
                }
            }

            @Override
            public void mouseExit(MouseEvent event) {
                // Leaving clears the background of unselected items, and of skipSelect items in
                // every case.
                if (skipSelect || !item.equals(selectedItem)) {
                    item.setBackgroundImage(null);
                }
            }
        };
        item.addMouseTrackListener(trackAdapter);
        iconLabel.addMouseTrackListener(trackAdapter);
        textLabel.addMouseTrackListener(trackAdapter);

        // The given panel gets a child panel with FillLayout, stored on the item under
        // componentKey so a subclass can fill it when the item is clicked.
        if (panel != null) {
            Composite parent = new KsEnableVisiblePanel(panel, SWT.NONE);
            parent.setLayout(new FillLayout());
            item.setData(componentKey, parent);
        }

        return item;
    }

    public abstract void onItemClicked(Composite item);

    /**
     * Null or the already-selected item is ignored; the previous item loses its background if
     * still alive, and the new one gets the selection image and region.
     */
    public void setSelected(Composite cp) {
        if (cp == null || cp.equals(selectedItem)) return;
        if (selectedItem != null && !selectedItem.isDisposed()) {
            selectedItem.setBackgroundImage(null);
        }
        selectedItem = cp;

        Image img = swtResources.getImage(R.insideBar_hSlback);
        cp.setBackgroundImage(img);
        Region r = KSUtil.getRegion(img);
        cp.setRegion(r);
        r.dispose();
    }

    /**
     * A null argument leaves that dimension as is; the new hints take effect on the bar's next
     * layout.
     */
    public void setBarSize(Integer width, Integer height) {
        GridData gd = (GridData) barComposite.getLayoutData();
        if (width != null) {
            gd.widthHint = width;
        }
        if (height != null) {
            gd.heightHint = height;
        }
    }

}
