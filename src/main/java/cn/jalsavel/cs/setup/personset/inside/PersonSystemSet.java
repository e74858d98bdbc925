/*
 * Builds a settings page with two scrollable sections, general options and backup/restore, inside
 * the host panel from ClientPanel2015. createContent builds the sections, pads the bottom, loads
 * stored values with initData and binds change listeners. getValue later gathers the general form,
 * plus the language picked in a custom-drawn row, and hands them to PersonSetCtrl when the page is
 * dirty. Each section's stateKey value (2 for current, 0 otherwise) is kept in step by onScroll
 * and initExtraUi so that one section is marked current. The backup and restore buttons delegate
 * to PersonSetCtrl, and backup first offers to save unsaved edits.
 */
package cn.jalsavel.cs.setup.personset.inside;

import cn.jalsavel.comm.LanguageType;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.setup.PersonSetCtrl;
import cn.jalsavel.cs.setup.generatecode.window.ClientPanel2015;
import cn.jalsavel.cs.setup.personset.PersonSet2015;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * 系统设置
 */
public class PersonSystemSet extends ClientPanel2015 {

   /**
    * Shared controller instance that supplies the stored general settings, applies edits and runs
    * backup and restore.
    */
   private PersonSetCtrl personSetCtrl = PersonSetCtrl.getInstance();

   /**
    * Section containers built in createContent; onScroll and initExtraUi compare against them to
    * decide which section is current.
    */
   private Composite generalPanel;
   /**
    * The custom-drawn language row keeps its selection in its KS.VALUE data rather than in a form
    * control, so initData and getValue read and write it directly.
    */
   private Composite languagePanel;
   private Composite backupPanel;

   public PersonSystemSet(Composite parent, int widgetID) {
      super(parent, widgetID);
   }

   @Override
   public void createContent(Composite composite) {
      // Order index passed to createSectionPanel: the general section gets 0 and backup gets 1.
      int panelIndex = 0;

      // 创建 常规设置
      generalPanel = createSectionPanel(composite, Messages.bar_generalsettings, panelIndex++);
      createGeneralSettings(generalPanel);
      // The general section starts out marked current (state 2) before any scrolling happens.
      generalPanel.setData(stateKey, 2);

      // 创建 备份恢复
      backupPanel = createSectionPanel(composite, Messages.bar_backupdata, panelIndex++);
      createBackupSettings(backupPanel);

      // 为了滚动影藏最后一个余留，添加一个最小空白空间
      int headerHeight = 120;
      int bottomHeight = 35;
      Rectangle rect = communal.getBounds();

      int backupHeight = backupPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
      // Filler lets the last section scroll up to the top. With a 600 px tall host and a 200 px
      // backup section, this gives 600 - 120 - 35 - 200 = 245 px of blank space. If the backup
      // section is taller than what remains, no filler is added.
      int addHeight = rect.height - headerHeight - bottomHeight - backupHeight;
      if (addHeight > 0) {
         Composite spaceComposite2 = new Composite(composite, SWT.NONE);
         GridData gd = new GridData(GridData.FILL_HORIZONTAL);
         gd.heightHint = addHeight;
         spaceComposite2.setLayoutData(gd);
      }

      // 初始化数据
      initData();

      // 数据改变监听
      bindModifyListener(composite);
   }

   @Override
   public void initData() {
      Map<String, Object> dataMap = personSetCtrl.getGeneralConfig();
      frameUtil.fillControls(generalPanel, dataMap);

      // Needs languagePanel, which createGeneralSettings sets, so it must run after the sections
      // are built. The LANGUAGE entry is copied into the language row by hand, and the redraw
      // moves its highlight.
      String lang = KSUtil.getString(dataMap.get("LANGUAGE"));
      languagePanel.setData(KS.VALUE, lang);
      languagePanel.redraw();
   }

   @Override
   public Map<String, Object> getValue(boolean validate) {
      // Before createContent has built anything, there is nothing to report.
      if (contentComposite == null) {
         return null;
      }
      boolean changed = isDirty();
      // In validate mode, pending changes are reported as a map whose validate entry is false
      // instead of being saved. The backup button reads this map to decide whether to ask about
      // saving.
      if (validate && changed) {// 验证
         Map<String, Object> rst = new HashMap<String, Object>();
         rst.put("validate", false);
         return rst;
      }
      // Save mode collects and applies data only when the page is dirty, adding the language row's
      // selection under LANGUAGE. It returns null whether or not anything was applied.
      if (changed) {
         Map<String, Object> dataMap = new HashMap<String, Object>();
         frameUtil.collectFormData(generalPanel, dataMap);
         dataMap.put("LANGUAGE", KSUtil.getString(languagePanel.getData(KS.VALUE)));
         personSetCtrl.applyGeneralConfig(getShell(), dataMap);
      }
      return null;
   }

   @Override
   protected void onScroll(Event e) {
      Point p = scrollComposite.getOrigin();
      Rectangle r11 = generalPanel.getBounds();
      Rectangle r13 = backupPanel.getBounds();

      Composite state1Composite = null;// 当前滚动到的Composite
      // The probe point sits 20 px in and 50 px below the top of the visible area. With an origin
      // y of 300 the probe is (20, 350), so whichever section's bounds contain y 350 becomes
      // current.
      Point p1 = new Point(20, p.y + 50);
      if (r11.contains(p1)) {
         state1Composite = generalPanel;
         generalPanel.setData(stateKey, 2);
         communal.onPanelCreated(this, generalPanel);
      } else if (r13.contains(p1)) {
         state1Composite = backupPanel;
         backupPanel.setData(stateKey, 2);
         communal.onPanelCreated(this, backupPanel);
      }
      // If the probe falls between or outside both sections, the markers stay as they were.
      if (state1Composite != null) {
         if (!state1Composite.equals(generalPanel)) {
            // Only the section that was hit keeps state 2; the other is reset to 0, and both
            // repaint to show the change.
            generalPanel.setData(stateKey, 0);
         }
         if (!state1Composite.equals(backupPanel)) {
            backupPanel.setData(stateKey, 0);
         }
         generalPanel.redraw();
         backupPanel.redraw();
      }
   }

   /**
    * 设置选中的界面
    */
   @Override
   public void initExtraUi(Composite navigationArea) {
      if (navigationArea == null) {
         return;
      }
      PrintInfoUtil.print("  设置选中的界面 开始 ------");
      ScrollBar sb = scrollComposite.getVerticalBar();
      int sbMin = sb.getMinimum();
      sb.getSelection();

      Rectangle rect = null;
      // Only the two section panels are recognised here; any other composite leaves the scroll
      // position and markers untouched.
      if (navigationArea.equals(generalPanel)) {
         rect = generalPanel.getBounds();
         generalPanel.setData(stateKey, 2);
      } else if (navigationArea.equals(backupPanel)) {
         rect = backupPanel.getBounds();
         backupPanel.setData(stateKey, 2);
      }
      if (rect != null) {
         if (!navigationArea.equals(generalPanel)) {
            generalPanel.setData(stateKey, 0);
         }
         if (!navigationArea.equals(backupPanel)) {
            backupPanel.setData(stateKey, 0);
         }
         generalPanel.redraw();
         backupPanel.redraw();
         // The scroll bar selection is the section's top relative to the bar's minimum, and the
         // origin is placed 10 px above the section. A panel at y 400 with minimum 0 gives
         // selection 400 and origin y 390.
         int selectIndex = rect.y - sbMin;

         sb.setSelection(selectIndex);
         scrollComposite.setOrigin(new Point(rect.x, rect.y - 10));
      }
   }

   // _________________ 私有方法 _________________

   /**
    * 创建 常规设置界面
    */
   private void createGeneralSettings(Composite panel) {
      // 内容panel
      Composite contentPanel = new Composite(panel, SWT.NONE);
      GridLayout gl = frameUtil.createGridLayout(1);
      gl.marginTop = 10;
      gl.marginLeft = 18;
      gl.marginRight = 18;
      gl.marginBottom = 0;
      gl.horizontalSpacing = 10;
      gl.verticalSpacing = 10;
      contentPanel.setLayout(gl);
      contentPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      // The third argument names the config entry each check box stands for.
      createButton(contentPanel, SWT.CHECK, "AUTORUN", Messages.bar_start);
      createButton(contentPanel, SWT.CHECK, "AUTOLOGIN", Messages.bar_autologin);
      // This check box exists only when the AF_OC_KSZX service is enabled; otherwise the form has
      // no control for a_mw_e.
      if (LocalSourceCtrl.getInstance().getMemoryService().isServiceEnabled(IncrementServices.AF_OC_KSZX.name())) {
         createButton(contentPanel, SWT.CHECK, "a_mw_e", Messages.bar_autokszx);
      }
      createButton(contentPanel, SWT.CHECK, "myconfig", Messages.bar_myconfig);
      createButton(contentPanel, SWT.CHECK, "a_caler", "系统自动清除内存");

      // Kept in a field because its value lives in the row's data, not in a standard control.
      languagePanel = createLanguageRow(contentPanel, Messages.bar_systemlanguage, "lang");
      
      Composite rowComposite = new Composite(contentPanel, SWT.NONE);
      rowComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      GridLayout rowLayout = new GridLayout(3, false);
      rowLayout.marginHeight = 0;
      rowLayout.marginWidth = 0;
      rowComposite.setLayout(rowLayout);
      Label keyLabel = projectGuiUtil.createRightLabel(rowComposite, Messages.bar_colse + "：");
      keyLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
      
      // Both radio buttons share the EXIT key and carry false and true in KS.VALUE, so the pair
      // stands for one on/off choice.
      Button radioBtna = createButton(rowComposite, SWT.RADIO, "EXIT", Messages.bar_noexit);
      radioBtna.setData(KS.VALUE, false);
      Button radioBtnb = createButton(rowComposite, SWT.RADIO, "EXIT", Messages.bar_exit);
      radioBtnb.setData(KS.VALUE, true);
   }

   /**
    * 创建 备份恢复
    */
   private void createBackupSettings(Composite panel) {
      // 内容panel
      Composite contentPanel = new Composite(panel, SWT.NONE);
      GridLayout gl = frameUtil.createGridLayout(1);
      gl.marginTop = 15;
      gl.marginLeft = 18;
      gl.marginRight = 18;
      gl.marginBottom = 0;
      gl.horizontalSpacing = 10;
      gl.verticalSpacing = 10;
      contentPanel.setLayout(gl);
      contentPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      // 备份按钮行
      Composite ilsRow = new Composite(contentPanel, SWT.NONE);
      GridLayout ilsgl = new GridLayout(1, false);
      ilsgl.marginHeight = 0;
      ilsgl.marginWidth = 0;
      ilsRow.setLayout(ilsgl);

      createArrowBtn(ilsRow, Messages.base_backup, new Listener() {
         @Override
         public void handleEvent(Event event) {
            // 提交数据
            PersonSet2015 communal2 = (PersonSet2015) communal;
            // collectData(true) asks for validate mode. A non-empty result whose validate entry is
            // not true means unsaved edits exist, so the user is asked whether to save them first.
            Map<String, Object> dataMap = communal2.collectData(true);
            if (dataMap.size() > 0 && !NumberUtils.object2boolean(dataMap.get("validate"))) {
               KSConfirmDialog dialog = new KSConfirmDialog(getShell(), Messages.base_changeinfo, Messages.base_changecontent);
               dialog.open();
               if (dialog.isConfirmed()) {
                  // The backup below runs whether or not the user confirmed the save.
                  communal2.saveData(dataMap, false);
               }
            }

            // 执行备份
            personSetCtrl.backupData(communal);
         }
      });
      Label desLabel21 = projectGuiUtil.createLabel(contentPanel, SWT.NONE, Messages.bar_backuppersonatsettitle1);
      desLabel21.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
      desLabel21.setForeground(swtResources.getColor(R.color_gray72));
      StyledText styledText = projectGuiUtil.createStyledText(contentPanel, Messages.bar_backuppersonatsettitle, 3, 1);
      styledText.setForeground(swtResources.getColor(R.color_black));
      styledText.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));

      // 恢复按钮行
      Composite ilsRow2 = new Composite(contentPanel, SWT.NONE);
      GridLayout ilsgl2 = new GridLayout(1, false);
      ilsgl2.marginHeight = 0;
      ilsgl2.marginTop = 5;
      ilsgl2.marginWidth = 0;
      ilsRow2.setLayout(ilsgl2);

      createArrowBtn(ilsRow2, Messages.base_restore, new Listener() {
         @Override
         public void handleEvent(Event event) {
            // 执行恢复
            personSetCtrl.restoreData(communal);
         }
      });
      StyledText styledText21 = projectGuiUtil.createStyledText(ilsRow2, Messages.bar_restorepersonatsettitle, 3, 1);
      styledText21.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));

   }

   /**
    * 创建语言选择行
    *
    * @param parent 父容器
    * @param rowName 行名称
    * @param configName 配置名称
    */
   private Composite createLanguageRow(Composite parent, String rowName, String configName) {
      
      Composite rowComposite = new Composite(parent, SWT.NONE);
      rowComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      GridLayout rowLayout = new GridLayout(2, false);
      rowLayout.marginHeight = 0;
      rowLayout.marginWidth = 0;
      rowComposite.setLayout(rowLayout);
      Label keyLabel = projectGuiUtil.createRightLabel(rowComposite, rowName + "：");
      keyLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
      
      // Double buffering keeps the full repaint on every selection from flickering. The initial
      // value comes from myDao, and initData later overwrites it with the stored LANGUAGE entry.
      final Composite languaColComposite = new Composite(rowComposite, SWT.DOUBLE_BUFFERED);
      GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
      gridData.heightHint = 25;
      languaColComposite.setLayoutData(gridData);

      // 初始化值
      languaColComposite.setData(KS.VALUE, myDao.getLanguage());

      // Maps each drawn box to its language value; the paint listener fills it and the mouse
      // listeners read it. SWT Rectangle compares by value, so repainting overwrites the same
      // keys. Until the first paint the map is empty, and clicks do nothing.
      final Map<Rectangle, String> valueByRect = new HashMap<Rectangle, String>();

      languaColComposite.addPaintListener(new PaintListener() {
         public void paintControl(PaintEvent e) {

            GC gc = e.gc;
            int x = 0;
            int y = 0;
            int w = 20;
            int h = 20;
            gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
            Composite curr = (Composite) e.widget;
            Rectangle rect = curr.getClientArea();
            String value = KSUtil.getString(curr.getData(KS.VALUE));
            // Boxes are centred vertically: with a 25 px tall client area, y = (25 - 20) / 2 = 2.
            y = (rect.height - h) / 2;
            for (LanguageType be : LanguageType.values()) {
               y = (rect.height - h) / 2;
               String langValue = be.getValue();
               be.getName();

               String showStr;
               // Only three languages are drawn. Any other LanguageType is skipped before x
               // advances, so it leaves no gap.
               if (LanguageType.CHINESE.getValue().equals(langValue)) {
                  showStr = Messages.chat_leavecn;
               } else if (LanguageType.CHINESETRADITIONAL.getValue().equals(langValue)) {
                  showStr = Messages.chat_leavetw;
               } else if (LanguageType.ENGLISH.getValue().equals(langValue)) {
                  showStr = Messages.chat_leaveen;
                  // The highlight test and the value stored for a click both use the upper-cased
                  // English value.
                  langValue = langValue.toUpperCase();
               } else {
                  continue;
               }

               // The selected box is drawn white on blue; the others are gray on light gray.
               if (value.equals(langValue)) {
                  gc.setForeground(swtResources.getColor(R.color_white));
                  gc.setBackground(swtResources.getColor(R.color_blue28));
               } else {
                  gc.setForeground(swtResources.getColor(R.color_gray67));
                  gc.setBackground(swtResources.getColor(R.color_grayef));
               }
               gc.fillRoundRectangle(x, y, w, h, 2, 2);
               Rectangle rect2 = new Rectangle(x, y, w, h);
               valueByRect.put(rect2, langValue);// 记录坐标值，用于计算鼠标点击是的状态
               Point size = gc.textExtent(showStr);
               int xp = x + (w - size.x) / 2;
               int yp = y + (h - size.y) / 2;
               gc.drawString(showStr, xp, yp, true);
               // The next box starts 10 px past the previous box's right edge: with x=0 and w=20
               // the next x is 30.
               x = x + (w + 10);
            }
         }
      });

      languaColComposite.addMouseMoveListener(new MouseMoveListener() {
         public void mouseMove(MouseEvent e) {
            Composite curr = (Composite) e.widget;
            boolean hasCursor = false;
            // Shows the hand cursor only while the pointer is over a language box, and the default
            // cursor elsewhere.
            for (Rectangle rect : valueByRect.keySet()) {
               if (rect != null && rect.contains(e.x, e.y)) {
                  curr.setCursor(swtResources.getCursor(KS.HAND));
                  hasCursor = true;
                  break;
               }
            }
            if (!hasCursor) {
               curr.setCursor(null);
            }
         }
      });

      languaColComposite.addMouseTrackListener(new MouseTrackAdapter() {
         // Runs the same test on entry, so the cursor is right even before the first move event.
         public void mouseEnter(MouseEvent e) {
            Composite curr = (Composite) e.widget;
            boolean hasCursor = false;
            for (Rectangle rect : valueByRect.keySet()) {
               if (rect != null && rect.contains(e.x, e.y)) {
                  curr.setCursor(swtResources.getCursor(KS.HAND));
                  hasCursor = true;
                  break;
               }
            }
            if (!hasCursor) {
               curr.setCursor(null);
            }
         }

         public void mouseExit(MouseEvent e) {
            Composite curr = (Composite) e.widget;
            curr.setCursor(null);// 恢复成默认的鼠标状态
         }
      });

      languaColComposite.addMouseListener(new MouseAdapter() {
         public void mouseUp(MouseEvent e) {
            Composite curr = (Composite) e.widget;
            for (Rectangle rect : valueByRect.keySet()) {
               if (rect != null && rect.contains(e.x, e.y)) {
                  // Marking the page dirty makes getValue save the new LANGUAGE; the redraw then
                  // moves the highlight to the clicked box.
                  markDirty();
                  curr.setData(KS.VALUE, valueByRect.get(rect));
                  curr.redraw();
                  break;
               }
            }
         }
      });
      
      // The caller keeps this composite, since its KS.VALUE holds the chosen language.
      return languaColComposite;
   }

}
