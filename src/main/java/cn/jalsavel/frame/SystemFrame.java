/*
 * Gathers shared SWT helpers for the client into one eagerly created singleton. It drags and
 * resizes shells through one reused Tracker and builds zero-margin layouts, spacer labels and
 * preset read-only combos from LocalSourceCtrl's memory service. A recursive walk writes a
 * name-to-value map into a control tree, and another reads values back, recording validation
 * failures in KSValidateText's static fields and raising KsValidateException after showing them.
 * It also paints image strips and icon captions, builds ordered visitor icon lists, and shows
 * delayed tips through shared timer runnables. Head images are cached in an ImageRegistry and
 * downloaded on a two-thread executor, with a per-URL request counter limiting retries.
 */
package cn.jalsavel.frame;

import cn.jalsavel.comm.LanguageType;
import cn.jalsavel.comm.MD5;
import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.maintool.WorkOrderCtrl;
import cn.jalsavel.cs.micro.KSMicroImageUtil;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MathUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.KsValidateException;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateText;
import cn.jalsavel.frame.widgets.KSCombo;
import cn.jalsavel.frame.widgets.KSRawCombo;
import cn.jalsavel.frame.widgets.KSText;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.frame.widgets.NorthPanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KSIconsFrom;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.dialoglist.VTree.KSItem;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.commoncfg.CcMarketingIndexForm;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.swing.tree.DefaultMutableTreeNode;

import net.sf.json.JSONObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.SystemShellTip;
import org.eclipse.swt.widgets.SystemTip;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tracker;

/**
 * Holds UI state that every caller shares through getInstance: the Tracker, the tip widgets with
 * their pending timer tasks, the recent-visitor list, the image registry and the download counters
 * and executor.
 */
public class SystemFrame implements ResourceInterface{
	/**
	 * Created when the class is initialised; the constructor is private, so this is the only
	 * instance and all fields below are global to the application.
	 */
	private static SystemFrame instance = new SystemFrame();
	/**
	 * Keys are strings such as an image id followed by width and height ("logo" + 32 + 32 gives
	 * "logo3232"); the image getters recreate the registry when it is null.
	 */
	private ImageRegistry imageRegistry;
	/**
	 * One Tracker serves both dragShell and resizeShell; it is rebuilt when null or disposed,
	 * otherwise its Move listeners are stripped before reuse.
	 */
	Tracker tracker;
	/**
	 * Lower bound on width that applyMinBounds enforces after a resize.
	 */
	private int minWidth = 100;
	/**
	 * Lower bound on height that applyMinBounds enforces after a resize.
	 */
	private int minHeight = 100;
	/**
	 * Built lazily by showShellTip and reused until disposed, so repeated hovers move and retext
	 * one tip instead of creating new ones.
	 */
	private SystemShellTip shellTip;
	/**
	 * Kept as one Runnable instance because Display.timerExec(-1, task) cancels a pending timer
	 * only for the same runnable object.
	 */
	private Runnable shellTipTask;
	/**
	 * The SystemTip shown by displayTip; each display disposes the previous one first.
	 */
	private SystemTip systemTip;
	/**
	 * Last requested tip area; scheduleTip skips a request with an equal rectangle, and clearTip
	 * resets it so the same area can show again.
	 */
	private Rectangle tipRectangle;
	/**
	 * Text of the latest tip request, read by showTipTask when its timer fires rather than when
	 * the tip is scheduled.
	 */
	private String tipText;
	/**
	 * Composite of the latest tip request; the tip is positioned relative to it and parented to
	 * its shell.
	 */
	private Composite tipComposite;
	/**
	 * Single shared runnable, again so scheduleTip and clearTip can cancel a pending tip by
	 * identity.
	 */
	private Runnable showTipTask;
	/**
	 * Newest visitor at index 0; recordRecentVisitor moves a repeated visitor to the front instead
	 * of adding a second entry.
	 */
	private LinkedList<BaseVisitorInfoForm> recentVisitors = new LinkedList<BaseVisitorInfoForm>();
	/**
	 * Maps the MD5 of an image URL to the number of download attempts; isRequestLimited stops
	 * further requests once the count passes 3 and never resets it.
	 */
	private Map<String, Integer> requestCounts = new HashMap<String, Integer>();
	/**
	 * Two worker threads run all background image downloads, so at most two downloads proceed at
	 * once and the rest queue.
	 */
	public ExecutorService executor = Executors.newFixedThreadPool(2);

	/**
	 * Returns the single instance created at class load.
	 */
	public static SystemFrame getInstance(){return instance;}

	private SystemFrame(){
		// Starts with an empty registry; later getters still check for null before use.
		imageRegistry = new ImageRegistry();
	}

	/**
	 * 将窗口在主显示器上居中
	 * @param shell
	 */
	public void centerShell(Shell shell){
		// A null or disposed shell is ignored rather than raising an SWT exception.
		if(shell == null || shell.isDisposed()){
			return;
		}
		// Only the monitor's width and height are used, so the result is relative to (0,0): a
		// 800x600 shell on a 1920x1080 monitor goes to (560, 240).
		Rectangle rec =  Display.getDefault().getPrimaryMonitor().getBounds();
		int clientWidth = rec.width;
		int clientHeight = rec.height;

		//居中
		shell.setLocation((clientWidth - shell.getBounds().width)/2, (clientHeight - shell.getBounds().height)/2);
	}

	/**
	 * Removes every Move listener on the shared Tracker; resizeShell adds a new anonymous listener
	 * on each call, and without this a drag would still run an earlier resize listener.
	 */
	private void clearTrackerListeners(){
		Listener[] listeners = tracker.getListeners(SWT.Move);
		if(listeners != null){
			for(int i = 0; i < listeners.length ; i++){
				tracker.removeListener(SWT.Move, listeners[i]);
			}
		}
	}

	/**
	 * Lets the user drag an outline of the shell and then moves the shell there, keeping part of
	 * it on screen; only a null pt stops the drag.
	 */
	public void dragShell(Shell shell, Point pt, int mouseDownX, int mouseDownY){
		if(pt == null){
			return;
		}
		Rectangle clientArea = shell.getClientArea();
		// Maps the client area to display coordinates because Tracker rectangles are in display
		// coordinates.
		Rectangle rectangle = Display.getCurrent().map(shell, null, clientArea);
		if(tracker == null || tracker.isDisposed()){
			tracker = new Tracker(Display.getCurrent(), SWT.NONE);
		}else{
			this.clearTrackerListeners();
		}

		// The stippled outline is what the user drags; the shell itself does not move until the
		// tracker closes.
		tracker.setStippled(true);
		tracker.setRectangles(new Rectangle[]{rectangle});

		// Tracker.open blocks until the mouse is released and returns false when the drag is
		// cancelled, in which case the shell stays where it was.
		if(!tracker.open()){
			return;
		}
		Rectangle rec = tracker.getRectangles()[0];
		// The new top edge is clamped to 0 so the title area cannot go above the screen.
		if(rec.y < 0){
			rec.y = 0;
		}
		Rectangle clientArea2 = shell.getDisplay().getClientArea();
		// Keeps at least 100 pixels below the top edge visible: with a display client height of
		// 1040 and a target y of 1000, y becomes 940.
		if(clientArea2.height - rec.y < 100){
			rec.y = clientArea2.height - 100;
		};

		//限制窗口不能完全拖出屏幕
		int xMin = - (rectangle.width - 200 - clientArea2.x);
		// With a 1920 wide client area, xMax is 1795, leaving at least 125 pixels visible at the
		// right.
		int xMax = clientArea2.x + clientArea2.width - 125;

		if(rec.x < xMin){
			rec.x = xMin;
		};

		if(rec.x > xMax){
			rec.x = xMax;
		};

		shell.setLocation(rec.x, rec.y);
	}

	/**
	 * Resizes the shell by dragging an outline; flags holds, in order, moveX, moveY, resizeX,
	 * resizeY, growX and growY, chosen by the caller for the edge or corner grabbed.
	 */
	public void resizeShell(final Shell shell, final NorthPanel northPanel, final Point pt, final boolean[] flags){
		if(pt == null){
			return;
		}
		// The mouse-down point; every Move event measures its offset from here, not from the
		// previous event, so rounding never accumulates.
		final Point start = pt;
		final Rectangle clientArea = shell.getClientArea();
		final Rectangle rectangle = Display.getCurrent().map(shell, null, clientArea);
		if(tracker == null || tracker.isDisposed()){
			tracker = new Tracker(Display.getCurrent(), SWT.NONE);
		}else{
			this.clearTrackerListeners();
		}

		tracker.setStippled(true);
		tracker.setRectangles(new Rectangle[]{rectangle});
		// Starting bounds in display coordinates; each event rebuilds the rectangle from these
		// plus the total offset.
		final Rectangle original = Display.getCurrent().map(shell, null, shell.getClientArea());
		Listener listener = new Listener(){
			@Override
			public void handleEvent(Event e){
				Rectangle rect = tracker.getRectangles()[0];
				// Dragging the left edge sets moveX, resizeX and not growX: moving the mouse from
				// x 100 to x 80 gives delta -20, negated to 20, so the width grows by 20 while x
				// moves 20 left.
				boolean moveX = flags[0], moveY = flags[1], resizeX = flags[2], resizeY = flags[3], growX = flags[4], growY = flags[5];
				// Without resizeX the width snaps back to the original, so a vertical-only edge
				// cannot change the width by accident.
				if(resizeX){
					int delta = e.x - start.x;
					if(!growX){
						delta = -delta;
					}
					rect.width = original.width + delta;
				}else{
					rect.width = original.width;
				}

				if(resizeY){
					int delta = e.y - start.y;
					if(!growY){
						delta = -delta;
					}
					rect.height = original.height + delta;
				}else{
					rect.height = original.height;
				}

				if(moveX){
					rect.x = original.x + e.x - start.x;
				}else{
					rect.x = original.x;
				}

				if (moveY) {
					rect.y = original.y + e.y - start.y;
				}
				else{
					rect.y = original.y;
				}
				tracker.setRectangles(new Rectangle[]{rect});
			}
		};
		// Added before open because open blocks; listeners added afterwards would miss the whole
		// drag.
		tracker.addListener(SWT.Move, listener);
		if(!tracker.open()){
			return;
		}

		// Only a completed drag reaches here, and the final rectangle goes through the size floor
		// before it is applied.
		applyMinBounds(shell, tracker.getRectangles()[0]);
	}

	private void applyMinBounds(Shell shell, Rectangle r){
		// Mutates r in place: a 60x300 result becomes 100x300 before setBounds.
		r.width = Math.max(minWidth, r.width);

		r.height = Math.max(minHeight, r.height);

		shell.setBounds(r);
	}

	/**
	 * Gives a marginless layout whose columns are not forced to equal width.
	 */
	public GridLayout createZeroMarginLayout(int columns){
		return createMarginlessGridLayout(columns, false);
	}

	public GridLayout createMarginlessGridLayout(int columns, boolean makeColumnsEqualWidth)
	{
		// Every margin and spacing is zeroed, so children touch and any gap must come from spacer
		// labels or layout data.
		GridLayout layout = new GridLayout(columns, makeColumnsEqualWidth);
		layout.marginBottom = 0;
		layout.marginTop = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		return layout;
	}

	public Label createDefaultLabel(Composite parent){
		// A horizontally filling label 10 pixels tall, used as vertical spacing.
		return createHeightLabel(parent, 10);
	}

	public Label createHeightLabel(Composite parent, Integer height){
		Label label = new Label(parent, SWT.NONE);
		// With a null height the label gets no layout data and sizes to its empty text.
		if(height != null){
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.heightHint = height;
			label.setLayoutData(gd);
		}
		label.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));
		return label;
	}

	public Label createDefaultGridLabel(Composite parent){
		// A 10 wide, 1 tall spacer cell, through createGridLabel and createSpannedLabel.
		return createGridLabel(parent, 10);
	}

	public Label createGridLabel(Composite parent, Integer width){
		// Passes 1 as the height hint, so the label occupies one grid cell of the given width.
		return createSpannedLabel(parent, width, 1);
	}

	public Label createSpannedLabel(Composite parent, Integer width, int height){
		Label label = new Label(parent, SWT.NONE);
		if(width != null){
			// GridData(width, height) sets width and height hints, so the parameter named height
			// is a pixel hint, not a row span.
			label.setLayoutData(new GridData(width.intValue(), height));
		}
		label.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));
		return label;
	}

	/**
	 * 按键递归填充控件内容，composite为空或已释放时返回空列表;
	 * @param composite 复合控件
	 * @param map 填充内容
	 * @return 未匹配的控件列表
	 */
	public List<Control> fillControls(Composite composite, Map<String, Object> map) {
		// Writes map values into every named descendant, depth first; fillControl returns null and
		// nothing else is added, so the returned list is always empty.
		List<Control> listNotFound = new ArrayList<Control>();
		// The composite itself is never filled, only its descendants.
		if(composite == null || composite.isDisposed()){
			return listNotFound;
		}
		if(composite instanceof Composite){
			Composite comp = (Composite)composite;

			Control[] controls;

			// KsEnableVisiblePanel supplies its children through getAllChildren instead of
			// getChildren.
			if(comp instanceof KsEnableVisiblePanel){
				KsEnableVisiblePanel panel = (KsEnableVisiblePanel)comp;
				controls = panel.getAllChildren();

			}else{
				controls = comp.getChildren();
			}


			// Each child is filled before its own children are visited, so a composite with a name
			// gets its value before its contents.
			for(Control control : controls){
				fillControl(control, map);
				//组合下拉框不需要管里面的组件
				if(control instanceof KSRawCombo){
					continue;
				}else{
					if(control instanceof Composite){
						listNotFound.addAll(fillControls((Composite)control, map));
					}
				}
			}
		}else{
			fillControl(composite, map);
		}
		return listNotFound;
	}

	/**
	 * 按控件名称填充Composite内容，map为空时返回空列表;
	 * @param composite 复合控件
	 * @param map 需要填充的内容
	 * @return 未匹配的控件列表
	 */
	public List<Control> fillChildren(Composite composite, Map<String, Object> map){
		// Same descent as fillControls but returns at once for a null or empty map, and it does
		// visit the inner widgets of a KSRawCombo.
		List<Control> listNotFound = new ArrayList<Control>();
		if(map == null || map.size() < 1){
			return listNotFound;
		}
		Control[] children = null;
		if(composite instanceof KsEnableVisiblePanel){
			KsEnableVisiblePanel panel = (KsEnableVisiblePanel)composite;
			children = panel.getAllChildren();
		}else{
			children = composite.getChildren();
		}
		if(children == null || children.length < 1){
			return listNotFound;
		}else{
			for(Control child : children){
				// fillControl always returns null, so this check never adds anything to the list.
				Control notFound = fillControl(child, map);
				if(child instanceof Composite){
					listNotFound.addAll(fillChildren((Composite)child, map));
				}
				if(notFound != null){
					listNotFound.add(notFound);
				}
			}
		}
		return listNotFound;
	}

	/**
	 * 填充控件
	 * @param control 待填充的控件
	 * @param map key = 控件名称, value = 填充内容
	 * @return 总是返回null
	 */
	public Control fillControl(Control control, Map<String, Object> map){
		// Nothing is written when the map is null or empty, so an empty map cannot blank a form.
		if(map == null || map.size() < 1){
			return null;
		}
		// Only controls that carry a name under KS.NAME take part; the name is the map key.
		Object name = control.getData(KS.NAME);
		if(name != null){
			Object value = map.get(name);
			// Both a missing value and anything whose string form is "null" become "", so absent
			// fields clear controls instead of showing the word null.
			if(value == null || "null".equals(String.valueOf(value))){
				value = "";
			}
			if(control instanceof Button){
				int style = control.getStyle();
				// The style bits separate checkboxes and radio buttons from push buttons, which
				// only get the value cached under "value".
				if((style & SWT.CHECK) > 0){
					//复选框
					setCheckValue((Button)control, value);
				}else if((style & SWT.RADIO) > 0){
					//单选钮
					setRadioValue((Button)control, value);
				}else{
					control.setData("value", value);
				}
			}else if(control instanceof Text){
				((Text)control).setText(KSUtil.getString(value));
				// The cached "value" is refreshed only when one was already set, so plain text
				// fields do not gain cached data.
				if(control.getData("value") != null){
					control.setData("value", value);
				}
				// Fires a FocusOut event so focus-out listeners run as though the user had just
				// left the field.
				SWTUtil.doSwtEvent(control, SWT.FocusOut);
			}else if(control instanceof Label){
				// java.sql.Date is tested first because it is a subclass of Date; SQL dates get
				// the date-only format and other dates the timestamp format.
				if(value instanceof java.sql.Date){
					value = KSUtil.dateToString((Date)value);
				}else if(value instanceof Date){
					value = KSUtil.dateToTimestampString((Date)value);
				}
				((Label)control).setText(KSUtil.getString(value));
			}else if(control instanceof Browser){
				((Browser)control).execute("setEditorContent(\"" + KSUtil.string2Html((String) value) + "\")");
			}else if(control instanceof CDateTime){
				// A Date is set directly; a non-empty string goes through two parsers in turn and
				// is set as raw text only if neither parses; "" clears the selection.
				if(value instanceof Date){
					((CDateTime)control).setSelection((Date)value);
				}else if(!"".equals(value)){
					Date date = KSUtil.stringDateAndTimeToDate(value.toString());
					if( date == null){
						date = KSUtil.stringDateAndTime(value.toString());
					}
					if(date != null){
						((CDateTime)control).setSelection(date);
					}else{
						((CDateTime)control).setTextDateAndTime(value.toString(), true);
					}
				}else{
					((CDateTime)control).setSelection(null);
				}
			}else if(control instanceof KSRawCombo){
				((KSRawCombo)control).setValue(value);
			}else if(control instanceof KSCombo){
				((KSCombo)control).selectByValue(value);
			}else if(control instanceof StyledText){
				((StyledText)control).setText(KSUtil.getString(value));
			}else if(Combo.class.isInstance(control)){
				// Combo.class.isInstance comes after the KSRawCombo and KSCombo tests, so those
				// custom combos use their own value methods.
				selectComboItem((Combo)control, value);
			}else{
				control.setData("value", value);
			}
		}
		return null;
	}

	/**
	 * 设置radio的value
	 * @param button 单选钮
	 * @param value 待设置的值
	 */
	public void setRadioValue(Button button, Object value){
		// Radio buttons follow exactly the checkbox rule, matching the button's cached "value"
		// against the given value.
		setCheckValue(button, value);
	}

	/**
	 * 设置checkBox的value
	 * @param button 复选框
	 * @param value 待设置的value
	 */
	public void setCheckValue(Button button, Object value){
		// A null value is treated as "" so the string comparisons below cannot fail.
		if(value == null){
			value = "";
		}
		Object data = button.getData("value");
		// A button with no cached value acts as a boolean flag and is selected when KSUtil.isTrue
		// accepts the value's string form.
		if(data == null){
			button.setSelection(KSUtil.isTrue(value.toString()));
		}else{
			// Equality is tried directly and by string form, so a cached Integer 2 matches a value
			// "2".
			if(data.equals(value) || data.toString().equals(value.toString())){
				button.setSelection(true);
			}else if(value instanceof Collection){
				button.setSelection(((Collection<?>)value).contains(data));
			}else{
				button.setSelection(false);
			}
		}
	}

	/**
	 * 选中包含value的combo item，如果未找到则返回true, 默认选中第一项;
	 * @param combo 下拉框
	 * @param value 需要选中的值
	 * @return 是否未找到
	 */
	public boolean selectComboItem(Combo combo, Object value){
		// Stays true until an item matches, so the caller can tell that the fallback first item
		// was selected.
		boolean flag = true;
		for(int i = 0,len = combo.getItemCount(); i < len; i++){
			// Item data is stored under the item index as a string key ("0", "1", ...), as the
			// combo builders below write it.
			Object data = combo.getData(i + "");
			// An empty or null value matches an item whose data is null or "", such as the
			// optional leading blank item; other values need equals to hold.
			if((value == null || "".equals(value)) && (data == null || "".equals(data)) || (value != null && value.equals(data))){
				flag = false;
				combo.select(i);
				break;
			}
		}
		// With data {"0": null, "1": "en"}, a value "fr" matches nothing, so item 0 is selected
		// and true is returned.
		if(flag){
			combo.select(0);
		}
		return flag;
	}

	/**
	 * 验证控件值是否合法;
	 * @param control 控件
	 * @param map 收集到的数据, key= fieldName, value = fieldValue
	 */
	public void validateControl(Control control, Map<String, Object> map) throws KsValidateException{
		// Collects into map and validates in one pass; on errors the prompt is shown and
		// KsValidateException is thrown.
		validateControls(control, map, true);
	}

	/**
	 * 验证控件值是否合法并收集数据;
	 * @param control 控件
	 * @param map 收集到的数据存放在此map中，key= fieldName, value = fieldValue
	 * @param isCheckValue 是否验证数据
	 */
	public void validateControls(Control control, Map<String, Object> map, boolean isCheckValue) throws KsValidateException{
		// Errors are recorded in KSValidateText's static fields, so they build up across the whole
		// walk until showValidateErrors resets them.
		try{
			if(control instanceof Composite){
				Composite composite = (Composite)control;
				Control[] controls;
				if(control instanceof KsEnableVisiblePanel){
					KsEnableVisiblePanel panel = (KsEnableVisiblePanel)control;
					controls = panel.getAllChildren();
				}else{
					controls = composite.getChildren();
				}
				for(Control child : controls){
					// Each child is collected and validated before its descendants, and a
					// KSRawCombo's inner widgets are skipped so only its combined value is read.
					collectControlValue(child, map, isCheckValue);
					//组合下拉框不需要管里面的组件
					if(child instanceof KSRawCombo){
						continue;
					}else{
						if(child instanceof Composite){
							validateControls(child, map, isCheckValue);
						}
					}
				}
			}else{
				collectControlValue(control, map, isCheckValue);
			}
		}catch(KsValidateException e){
			// A validator without continueOnError throws at once; if messages were recorded the
			// prompt is shown, which throws again, otherwise the exception passes on unchanged.
			if(isCheckValue && KSValidateText.firstInvalidControl != null && KSValidateText.errorMessages.size() > 0){
				showValidateErrors();
			}else{
				throw e;
			}
		}
		// Reached when every failing validator had continueOnError set, so all messages are shown
		// together once the walk is done.
		if(isCheckValue && KSValidateText.firstInvalidControl != null && KSValidateText.errorMessages.size() > 0){
			showValidateErrors();
		}
	}

	/**
	 * Shows every recorded message in one prompt, focuses the first failing control, clears the
	 * shared state and then always throws, so callers must treat the call as an abort.
	 */
	private void showValidateErrors(){
		try{
			if(KSValidateText.firstInvalidControl != null && KSValidateText.errorMessages.size() > 0){
				// Non-null messages are joined one per line, and the trailing newline is deleted
				// before the prompt is shown.
				StringBuilder messages = new StringBuilder();
				for(String message : KSValidateText.errorMessages){
					if(message != null){
						messages.append(message).append("\n");
					}
				}
				if(messages.length() > 0){
					messages.deleteCharAt(messages.length() - 1);
					KSValidateDialog.showPrompt(KSValidateText.firstInvalidControl.getShell(), messages.toString());
					try {
						// Focus is moved after the prompt, so the user lands on the field that
						// failed first.
						KSValidateText.firstInvalidControl.setFocus();;
					} catch (Exception e) {
						PrintInfoUtil.print(e);
					}
				}
			}
		}catch(Exception e){
			PrintInfoUtil.print(e);
		}
		// Reset runs even when building or showing the prompt failed, so a later validation never
		// sees stale messages.
		KSValidateText.reset();

		// A nested call that already showed the errors leaves the state reset, so an outer catch
		// finds no messages and just rethrows this exception.
		throw new KsValidateException();
	}

	/**
	 * 从控件组合收集数据；
	 * @param composite 复合控件
	 * @param map 收集到的数据存放在此map中，key= fieldName, value = fieldValue
	 * @return map 返回收集到的数据
	 */
	public Map<String, Object> collectFormData(Composite composite, Map<String, Object> map) {
		// The children are collected, and nested composites' children as fillControls fills them,
		// with validation always on.
		try{
			// A null map is replaced with a new HashMap, so the caller always gets a map back when
			// no error is thrown.
			if(map == null){
				map = new HashMap<String, Object>();
			}
			collectChildren(composite, map);
		}catch(KsValidateException e){
			// Same handling as validateControls: the prompt is shown when messages exist,
			// otherwise the exception is rethrown.
			if(KSValidateText.firstInvalidControl != null && KSValidateText.errorMessages.size() > 0){
				showValidateErrors();
			}else{
				throw e;
			}
		}

		// Covers failures that continued on error and so raised nothing during the walk.
		if(KSValidateText.firstInvalidControl != null && KSValidateText.errorMessages.size() > 0){
			showValidateErrors();
		}

		return map;
	}

	/** the children's values, then their own children's; a KSRawCombo's inner widgets are not walked */
	private void collectChildren(Composite composite, Map<String, Object> map) {
		// Children of a KsEnableVisiblePanel come from getAllChildren, the same child source the
		// fill methods use.
		Control[] children = null;
		if(composite instanceof KsEnableVisiblePanel){
			KsEnableVisiblePanel panel = (KsEnableVisiblePanel)composite;
			children = panel.getAllChildren();
		}else{
			children = composite.getChildren();
		}
		for (Control control : children) {
			collectControl(control, map);
			if(control instanceof Composite && !(control instanceof KSRawCombo)){
				collectChildren((Composite)control, map);
			}
		}
	}

	/**
	 * 从控件生成数据;
	 * @param control 待收集数据控件
	 * @param map 返回产生的数据
	 */
	protected void collectControl(Control control, Map<String, Object> map) {
		// Validation is always on here, so collectFormData cannot collect without validating.
		collectControlValue(control, map, true);
	}

	/**
	 * 从控件收集数据;
	 * @param control 待收集数据的控件
	 * @param map 返回产生的数据集合
	 * @param isCheckValue 是否验证数据
	 */
	protected void collectControlValue(Control control, Map<String, Object> map, boolean isCheckValue){
		// Controls whose KS.NAME data is missing or not a String are skipped, which leaves unnamed
		// layout widgets out of the map.
		Object data = control.getData(KS.NAME);
		if(data instanceof String){
			String name = (String)data;
			if(name != null){
				if(isCheckValue){
					// The validator is looked up under the "validate" key; a control without one
					// always passes.
					KSValidateText validate = (KSValidateText)control.getData("validate");
					if (validate != null && !validate.validate(control)) {
						KSValidateText.errorMessages.add(validate.getMessage());
						if(KSValidateText.firstInvalidControl == null){
							KSValidateText.firstInvalidControl = control;
						}
						// Unless continueOnError is true the walk stops at the first failure;
						// otherwise later controls are still checked and collected.
						if(!KSUtil.isTrue(validate.continueOnError)){
							throw new KsValidateException();
						}
					}
				}

				//如果已存在同名控件的值，需要将两个(或多个)值合并起来
				Object values = map.get(name);
				Collection<Object> valueList = null;
				if(values != null){
					// An existing Collection is appended to in place, so a list already in a
					// caller's map grows rather than being replaced.
					if(values instanceof Collection){
						valueList = (Collection<Object>)values;
					}else{
						valueList = new ArrayList<Object>();
						valueList.add(values);
					}
				}

				//先读取缓存的值
				Object value = control.getData(KS.VALUE);

				//如果读取到为label,但值为null, 则不读取值
				if(control instanceof Label && value == null){
					return;
				}

				if(control instanceof Button){
					//复选框
					Button button = (Button)control;
					// Checkboxes and radios without a cached value yield a Boolean; with one, the
					// cached value is kept when selected and becomes null when not.
					if((control.getStyle() & (SWT.CHECK | SWT.RADIO)) > 0){
						boolean flag = button.getSelection();
						if(value == null){
							value = button.getSelection();
						}else{
							if(!flag){
								value = null;
							}
						}
					}
				}else if(control instanceof StyledText){
					if(value == null){
						value = ((StyledText)control).getText();
					}
				}else if(control instanceof Text){
					//文本框
					if(value == null){
						value = ((Text)control).getText().trim();
					}
				}else if(control instanceof Browser){
					//富文本编辑器
					try {
						// The rich editor's content comes from a page script; if the script cannot
						// run the control is skipped.
						value = ((Browser)control).evaluate("return getEditorContent()");
					} catch (SWTException e) {
						return;
					}
				}else if(control instanceof CDateTime){
					// A CDateTime always gives its trimmed text, even when a value is cached.
					value = ((CDateTime)control).getText().trim();
					PrintInfoUtil.print("getCDateTime:" + name + " " + control  +  " = " + value);
				}else if(control instanceof KSRawCombo){
					value = ((KSRawCombo)control).getValue();
				}else if(control instanceof KSCombo){
					value = ((KSCombo)control).getValue();
				}else if(Combo.class.isInstance(control)){
					//下拉框
					Combo combo = (Combo)control;
					// A read-only combo yields the data stored for the selected index; an editable
					// one yields its typed text, trimmed.
					if ((combo.getStyle() & SWT.READ_ONLY) != 0) {
						int index = combo.getSelectionIndex();
						value = combo.getData(index + "");
					}else{
						String text = combo.getText().trim();
						value = text;
					}
				}

				// A null result never overwrites an earlier value or joins a list, and it is
				// stored as null only when the name is still absent.
				if(value != null){
					//如果存在多个值
					if(valueList != null){
						valueList.add(value);
						map.put(name, valueList);
					}else{
						//单个值
						map.put(name, value);
					}
				}else if(valueList == null){
					//单个空值
					map.put(name, null);
				}
			}
		}else{
			return;
		}
	}

	/**
	 * 获取单个控件的值
	 * @param control 获取值的控件
	 * @return  控件的值
	 */
	public Object getControlValue(Control control) {
		//先读取缓存的值
		Object value = control.getData("value");

		// Reads one control without validation or merging, using the cached "value" key; types
		// with no branch, such as Label, return that cached value as is.
		if(control instanceof Button){
			//复选框
			Button button = (Button)control;
			// Same selection rule as collectControlValue: the cached value is kept only while the
			// button is selected.
			if((control.getStyle() & (SWT.CHECK | SWT.RADIO)) > 0){
				boolean flag = button.getSelection();;
				if(value == null){
					value = button.getSelection();
				}else{
					if(!flag){
						value = null;
					}
				}
			}
		}else if(control instanceof Text){
			//文本框
			if(value == null){
				value = ((Text)control).getText().trim();
			}
		}else if(control instanceof Browser){
			//富文本编辑器
			try {
				value = ((Browser)control).evaluate("return getEditorContent()");
			} catch (SWTException e) {
				return null;
			}
		}else if(control instanceof CDateTime){
			value = ((CDateTime)control).getText().trim();
		}else if(control instanceof KSCombo){
			value = ((KSCombo)control).getValue();
		}else if(Combo.class.isInstance(control)){
			//下拉框
			Combo combo = (Combo)control;
			// Unlike collectControlValue this always takes the data of the selected index, whether
			// or not the combo is read-only.
			int index = combo.getSelectionIndex();
			value = combo.getData(index + "");
		}
		return value;
	}

	/**
	 * 画横向的图片条
	 * @param gc 画笔
	 * @param imagekey  用于加载图片的key
	 * @param surface 第几张图片(默认横向4等份)
	 * @param position 左上角坐标
	 * @return
	 */
	public Rectangle drawImageStrip(GC gc, String imagekey, int surface, Rectangle position){
		// Draws one quarter of a horizontal image strip with no text.
		return drawImageStripText(gc, null, imagekey, surface, position);
	}
	/**
	 * 画横向的图片条
	 * @param gc 画笔
	 * @param text 文本
	 * @param imageKey 图片key
	 * @param index 第几张图片(默认横向4等份)
	 * @param position 左上角坐标
	 * @return
	 */
	public Rectangle drawImageStripText(GC gc, String text, String imageKey, int index, Rectangle position){
		// Fixes the strip at four equal frames.
		return drawImageStripFrame(gc, text, imageKey, 4, index, position);
	}
	/**
	 * 画横向的图片条
	 * @param gc 画笔
	 * @param text 文本
	 * @param imageKey 图片key
	 * @param frameNum 整张图片横向分成多少份
	 * @param frameIndex 第几张图片
	 * @param position 左上角坐标
	 * @return
	 */
	public Rectangle drawImageStripFrame(GC gc, String text, String imageKey, int frameNum, int frameIndex, Rectangle position){
		// The strip image comes from swtResources by key; frames are equal slices of its width.
		Image image =  swtResources.getImage(imageKey);
		// A 400 pixel strip with frameNum 4 gives 100 pixel frames.
		int frameWidth = image.getBounds().width / frameNum;
		int frameHeight = image.getBounds().height;
		int startX = position.x;;
		Rectangle rectangle = new Rectangle(startX, position.y, frameWidth, frameHeight);
		// Copies only the chosen frame: with 100 pixel frames, frameIndex 2 copies source x 200 to
		// 300 onto position.x, position.y.
		gc.drawImage(image, frameWidth * frameIndex, 0, frameWidth, frameHeight, startX, position.y, frameWidth, frameHeight);
		if(text != null && !"".equals(text)){
			gc.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
			Point textExtent = gc.textExtent(text);
			int locationX;
			// With position.width 20, a 100 pixel frame and 40 pixel text, the offset is ceil(40 /
			// 2.0) = 20; without a width it is (100 - 40) / 2 = 30.
			if(position.width > 0){
				locationX = (int)Math.ceil((frameWidth - position.width - textExtent.x)/2.0);
			}else{
				locationX = (frameWidth - textExtent.x)/2;
			}
			// The text's vertical position comes from the frame height alone and is not offset by
			// position.y.
			int locationY = (frameHeight - textExtent.y)/2;	//强制中间对齐
			// Frame index 3 draws its text in gray, except for the R.message_dirclose strip; the
			// previous foreground is restored afterwards.
			if(frameIndex == 3 && !R.message_dirclose.equals(imageKey)){
				//画灰色不可点击字体
				Color color = gc.getForeground();
				gc.setForeground(swtResources.getColor(R.color_gray8));
				gc.drawString(text, position.x + locationX, locationY, true);
				gc.setForeground(color);
			}else{
				//画字体
				gc.drawString(text, position.x + locationX, locationY, true);
			}
		}
		// The rectangle covers the drawn frame, for callers to use as a hit area.
		return rectangle;
	}

	/**
	 * 画图标和文字
	 */
	public Rectangle drawImageBottomText(GC gc, String text, String imageKey, int messageCount,Rectangle position){
		// Draws a caption inside the box of an image sitting at the bottom of position's height;
		// the image itself is drawn only when messageCount is 2.
		Image image = swtResources.getImage(imageKey);
		int width = image.getBounds().width;
		int height = image.getBounds().height;
		int startX = position.x;
		// The box is bottom-aligned: with position.height 40 and a 24 pixel image its top is at y
		// 16.
		Rectangle rectangle = new Rectangle(startX, position.height -height, width, height);
		if(text != null && !"".equals(text)){
			Font f = gc.getFont();
			// Bold text is used only for messageCount 2, and only that branch restores the
			// previous font.
			if(messageCount == 2){
				gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.BOLD));
			}
			Point textExtent = gc.textExtent(text);
			int locationX = (width - textExtent.x)/2;
			// Centres the text vertically within the image box: with text 14 high in the box
			// above, y is 16 + 5 = 21.
			int locationY = position.height -height +(height - textExtent.y)/2;

			//图标字体
			if(messageCount == 2){
				Color color = gc.getForeground();
				// The blue caption colour applies only under the flat default skin; other skins
				// keep the current foreground.
				if(KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME)){
					gc.setForeground(swtResources.getColor(R.color_blue35));
				}
				if(image != null){
					gc.drawImage(image,0,0,width, height,rectangle.x,rectangle.y,width, height);
				}
				gc.drawString(text, position.x + locationX, locationY, true);
				gc.setFont(f);
				gc.setForeground(color);
			}else{
				gc.drawString(text, position.x + locationX, locationY, true);
			}
		}
		return rectangle;
	}

	/**
	 * 画图标和文字
	 * @param gc 画布
	 * @param text 文字
	 * @param imageKey 图片关键字
	 * @param messageCount 为2时先画图片并用粗体着色文字
	 * @param position 左上角坐标
	 */
	public Rectangle drawImageBottomStyled(GC gc, String text, String imageKey, int messageCount, Rectangle position){
		// Variant of drawImageBottomText that always colours the messageCount 2 caption with
		// R.color_blue0e, whatever the skin.
		Image image = swtResources.getImage(imageKey);
		int width = image.getBounds().width;
		int height = image.getBounds().height;
		int startX = position.x;
		Rectangle rectangle = new Rectangle(startX, position.height - height, width, height);
		if(text != null && !"".equals(text)){
			// Here the font switch, text measuring and colour change all stay inside the
			// messageCount 2 branch; other counts use the gc's current font.
			if(messageCount == 2){
				//图片
				if(image != null){
					gc.drawImage(image,0,0,width, height,rectangle.x,rectangle.y,width, height);
				}
				Font f = gc.getFont();
				gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.BOLD));
				Point textExtent = gc.textExtent(text);
				int locationX = (width - textExtent.x)/2;
				int locationY = position.height -height +(height - textExtent.y)/2;

				//图标字体
				Color color = gc.getForeground();
				gc.setForeground(swtResources.getColor(R.color_blue0e));
				gc.drawString(text, position.x + locationX, locationY, true);
				gc.setFont(f);
				gc.setForeground(color);
			}else{
				Point textExtent = gc.textExtent(text);
				int locationX = (width - textExtent.x)/2;
				int locationY = position.height -height +(height - textExtent.y)/2;

				gc.drawString(text, position.x + locationX, locationY, true);
			}
		}

		return rectangle;
	}

	/**
	 * A null status counts as 4; codes without a case, such as 5, keep the offline text set below.
	 */
	public String getStatusText(Integer status){
		 if(status == null){
			status = 4;
		}

		// Default that unlisted codes fall back to.
		String statusText = Messages.statustype_offline;
		switch(status){
		case 1:
			statusText = Messages.statustype_online;
			break;
		case 2:
			statusText = Messages.statustype_busy;
			break;
		case 3:
			statusText = Messages.statustype_leave;
			break;
		case 4:
			statusText = Messages.statustype_offline;
			break;
		case 6:
			statusText = Messages.statustype_dialog;
			break;
		}
		return statusText;
	}

	/**
	 * 获取状态的颜色
	 */
	public String getStatusColor(Integer statusType){
		// Null and every code outside 1 to 4, including 6, get the offline colour.
		if(statusType == null){
			statusType = 4;
		}
		String statusColor = "";
		switch(statusType){
		case 1:
			statusColor = R.dvListColor_online;
			break;
		case 2:
			statusColor = R.dvListColor_busy;
			break;
		case 3:
			statusColor = R.dvListColor_leave;
			break;
		case 4:
			statusColor = R.dvListColor_offline;
			break;
		default:
			statusColor = R.dvListColor_offline;
		}
		return statusColor;
	}


	/**
	 * 生成一个KSText
	 * @param comp 父控件
	 * @param comstyle SWT风格
	 * @param data gridData风格
	 * @return Text
	 */
	public Text createKsText(Composite comp, int comstyle, GridData data){
		// Returns the inner Text field, not the KSText wrapper, so callers set text and listeners
		// on the field directly.
		KSText kt = new KSText(comp, comstyle);
		// The wrapper reserves 10 pixels on each side around the inner field.
		kt.setLeftBounds(new Rectangle(0, 0, 10, 0));
		kt.setRightBounds(new Rectangle(0, 0, 10, 0));
		kt.setLayoutData(data);
		kt.initText(R.widget_kstext, SWT.NONE);
		Text text = kt.getTextField();
		text.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
		return text;
	}

	/**
	 * 生成一个KSCombo
	 * @param comp 父控件
	 * @param comboStyle SWT风格
	 * @param data gridData风格
	 * @return Combo
	 */
	public KSCombo createKsCombo(Composite comp, int comboStyle, GridData data, Listener listener){
		// Reserves 5 pixels at the left and 26 at the right before initialising with the combo
		// skin key and the caller's listener.
		KSCombo combo = new KSCombo(comp, comboStyle);
		combo.setLeftArea(new Rectangle(0, 0, 5, 0));
		combo.setRightArea(new Rectangle(0, 0, 26, 0));
		combo.setLayoutData(data);
		combo.initialize(comboStyle, R.widget_kscombo, listener);
		combo.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
		return combo;
	}

	/**
	 * 生成一个KSRawCombo
	 * @param comp 父控件
	 * @param comboStyle SWT风格
	 * @param data gridData风格
	 * @return Combo
	 */
	public KSRawCombo createKsRawCombo(Composite comp, int comboStyle, GridData data, Listener listener){
		// Same 5 and 26 pixel reservations as createKsCombo, but no font is set here.
		KSRawCombo combo = new KSRawCombo(comp, comboStyle);
		combo.setInitialBounds(new Rectangle(0, 0, 5, 0));
		combo.setLastBounds(new Rectangle(0, 0, 26, 0));
		combo.setLayoutData(data);
		combo.initializeWithListener(comboStyle, R.widget_kscombo, listener);
		return combo;
	}

	/**
	 * 圆角
	 * @param comp
	 * @param arcHeight
	 */
	public void roundCorners(Composite comp , int arcHeight){
		// Rounds all four corners of the composite with the given arc.
		setRoundedRegion(comp, arcHeight, true);
	}

	/**
	 * 设置一个圆角区域, allCorners为false时只设置上面的两个角
	 * @param w
	 */
	public void setRoundedRegion(Composite w, int arc, boolean allCorners){
		// Built from the full client area with each corner cut pixel by pixel; allCorners false
		// cuts only the top two.
		Region oldRegion = w.getRegion();
		Region region = new Region();
		Rectangle r = w.getClientArea();
		Point topLeft = new Point(r.x, r.y);
		Point topRight = new Point(topLeft.x + arc, topLeft.y + arc);
		// Starts from the whole client area; each subtractCorner call passes a corner point and
		// the point arc pixels inward along the diagonal, which acts as the circle centre.
		region.add(r);
		subtractCorner(topLeft, topRight, arc,  region);

		topLeft = new Point(r.x + r.width, r.y);
		topRight = new Point(topLeft.x - arc, topLeft.y + arc);
		subtractCorner(topLeft, topRight, arc,  region);
		if (allCorners) {
			topLeft = new Point(r.x, r.y + r.height);
			topRight = new Point(topLeft.x + arc, topLeft.y - arc);
			subtractCorner(topLeft, topRight, arc,  region);

			topLeft = new Point(r.x + r.width, r.y + r.height);
			// The bottom-right centre sits one pixel higher than the others.
			topRight = new Point(topLeft.x - arc, topLeft.y - arc - 1);
			subtractCorner(topLeft, topRight, arc,  region);
		}

		// The region is applied first; the replaced region and this one are disposed afterwards.
		w.setRegion(region);

		//最后释放相关对象
		if (oldRegion != null) {
			oldRegion.dispose();
		}
		region.dispose();
	}

	/**
	 * 从区域中移去角，形成圆角
	 * @param topLeft
	 * @param bottomRight
	 * @param round
	 * @param region
	 */
	public void subtractCorner(Point topLeft, Point bottomRight, int round, Region region){
		// The two points may come in any order, so the loop box is normalised to min and max on
		// each axis.
		int xmin, xmax;
		if (topLeft.x > bottomRight.x) {
			xmin = bottomRight.x;
			xmax = topLeft.x;
		}
		else {
			xmax = bottomRight.x;
			xmin = topLeft.x;
		}

		int ymin, ymax;
		if (topLeft.y > bottomRight.y) {
			ymin = bottomRight.y;
			ymax = topLeft.y;
		}
		else {
			ymax = bottomRight.y;
			ymin = topLeft.y;
		}

		// Pixels further than round from bottomRight are removed; arc 5 with centre (5,5) removes
		// (0,0), at 50 > 25, and keeps (4,1), at 17.
		int distance = round * round;
		for (int x = xmin; x < xmax; x++) {
			for (int y = ymin; y < ymax; y++) {
				int dx = bottomRight.x - x;
				int dy = bottomRight.y - y;
				// Upper bounds are exclusive, so right corners, whose point lies one past the last
				// pixel, cut only pixels inside the area.
				if (dx * dx + dy * dy > distance){
					region.subtract(x, y, 1, 1);
				}
			}
		}
	}

	/**
	 * 创建默认语言组合框
	 * @param parent  父容器
	 * @param defaultValue 默认值
	 */
	public Combo createLanguageCombo(Composite parent, String defaultValue){
		// One-column language combo with no blank entry.
		return createLanguageComboWithEmpty(parent, defaultValue, 1, null);
	}

	/**
	 * 创建默认语言组合框
	 * @param parent 父容器
	 * @param defaultValue 默认值
	 * @param span 占用列数
	 */
	public Combo createLanguageComboSpan(Composite parent, String defaultValue, int span){
		// Language combo spanning span columns, with no blank entry.
		return createLanguageComboWithEmpty(parent, defaultValue, span, null);
	}

	/**
	 * 创建默认语言组合框
	 * @param parent 父容器
	 * @param defaultValue 默认值
	 * @param span 占用列数
	 * @param empty 不为空时增加的首项文字
	 */
	public Combo createLanguageComboWithEmpty(Composite parent, String defaultValue, int span, String empty){
		// Item data is stored under index strings, as selectComboItem and the read-only branch of
		// collectControlValue expect.
		int index = 0;
		Combo combo = new Combo(parent, SWT.READ_ONLY | SWT.BORDER);
		GridData data = new GridData();
		data.horizontalSpan = span;
		combo.setLayoutData(data);
		combo.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		int selectIndex = 0;
		LocalMemoryService memorySerivce = LocalSourceCtrl.getInstance().getMemoryService();

		//添加空行
		if(KSUtil.isNotEmpty(empty)){
			// The optional blank entry takes index 0 with null data, shifting all languages up by
			// one.
			combo.add(empty);
			combo.setData(index + "", null);
			index ++;
		}
		LanguageType[] languageTypes = LanguageType.values();
		for (LanguageType languageType : languageTypes) {
			String value = languageType.getValue();
			//未开通繁体的不供选择
			if("zh_TW".equals(value) && !memorySerivce.hasIncrementService(IncrementServices.AF_OC_LANG_ZH_TW.name())){
				// Traditional Chinese is offered only with its increment service, and English,
				// just below, likewise.
				continue;
			}
			//未开通英语的不供选择
			if("en".equals(value) && !memorySerivce.hasIncrementService(IncrementServices.AF_OC_LANG_EN.name())){
				continue;
			}

			// Both the configured language and defaultValue set the selection; whichever matches
			// later in LanguageType order wins, and within one entry the defaultValue check runs
			// second.
			if(myDao.getLanguage().equals(value)){
				selectIndex = index;
			}
			combo.add(languageType.getName());
			combo.setData(index + "", value);
			if(value.equals(defaultValue)){
				selectIndex = index;
			}
			index ++;
		}
		// With no match index 0 is selected, which is the blank entry when one was added.
		combo.select(selectIndex);
		combo.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));
		return combo;
	}

	/**
	 * 创建默认站点组合框;
	 * @param parent 父容器
	 */
	public Combo createSiteCombo(Composite parent){
		// One-column site combo without a blank entry.
		return createSiteComboSpan(parent, 1);
	}

	/**
	 * 创建默认站点组合框;
	 * @param parent 父容器
	 * @param span
	 */
	public Combo createSiteComboSpan(Composite parent, int span){
		// Site combo spanning span columns, without a blank entry.
		return createSiteComboWithBlank(parent, span, null);
	}

	/**
	 * 创建默认站点组合框,并可以自己设置是否要加空;
	 * @param parent 父容器
	 * @param span 占用列数
	 * @param ifBlank 不为空时增加的首项文字
	 */
	public Combo createSiteComboWithBlank(Composite parent, int span, String ifBlank){
		// Item indices start at 0 and advance only when an item is added.
		int index = 0;
		LocalMemoryService memorySerivce = LocalSourceCtrl.getInstance().getMemoryService();

		Combo combo = new Combo(parent, SWT.READ_ONLY | SWT.BORDER);
		combo.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		GridData data = new GridData();
		data.horizontalSpan = span;
		data.widthHint = 100;
		combo.setLayoutData(data);
		// With no memory service the combo stays empty but still gets select(0) and the font.
		if(memorySerivce != null){
			List<McCompanySiteInfoForm> siteInfo = memorySerivce.getCompanySites();
			PrintInfoUtil.print("--------------siteInfo: " +  siteInfo);
			//没有设置站点
			if(siteInfo == null || siteInfo.size() < 1){
				// With no sites the combo returns empty, unselected and without the f9 font.
				return combo;
			}

			//添加空行
			if(KSUtil.isNotEmpty(ifBlank)){
				combo.add(ifBlank);
				combo.setData(index + "", null);
				index ++;
			}

			// Each site adds its name as text and its site id as data; an exception on one site is
			// swallowed and the rest are still added.
			for(McCompanySiteInfoForm form : siteInfo){
				try {
					combo.add(form.getSiteName());
					combo.setData(index + "", form.getSiteId());
					index ++;
				} catch (Exception e) {
				}
			}
		}
		// Selects the blank entry when present, otherwise the first site.
		combo.select(0);
		combo.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));
		PrintInfoUtil.print("---combo--: " +  combo);
		return combo;
	}

	/**
	 * 生成一个只读的客服combo;
	 * @param parent
	 */
	public Combo createCustomerCombo(Composite parent){
		// One-column customer combo that leaves out user type 1.
		return createCustomerComboSpan(parent, 1);
	}

	/**
	 * 创建一个客服下拉框;
	 * @param	parent 父控件
	 * @param	span  占用的单元格数
	 */
	public Combo createCustomerComboSpan(Composite parent, int span){
		// Customer combo spanning span columns, no blank entry, user type 1 left out.
		return createCustomerComboFull(parent, span, null, false);
	}

	/**
	 * 创建一个客服下拉框;
	 * @param	parent 父控件
	 * @param	span  占用的单元格数
	 * @param	ifBlank 不为空时增加的首项文字
	 * @param	ifSelf 是否包含用户类型为1的客服
	 */
	public Combo createCustomerComboFull(Composite parent, int span, String ifBlank, boolean ifSelf){
		// Read-only, so collectControlValue reads the selected customer id rather than the shown
		// name.
		Combo combo = new Combo(parent, SWT.READ_ONLY | SWT.BORDER);
		combo.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		combo.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));
		combo =  fillCustomerCombo(combo, span, ifBlank, ifSelf);
		return combo;
	}

	/**
	 * 生成一个只含当前客服的combo;
	 * @param parent
	 */
	public Combo createCustomerComboNamed(Composite parent, int span, String ifBlank){
		// Read-only combo offering only the logged-in customer plus an optional blank entry.
		Combo combo = new Combo(parent, SWT.READ_ONLY | SWT.BORDER);
		combo.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		combo.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));
		combo =  fillSelfCustomerCombo(combo, span, ifBlank);
		return combo;
	}


	/**
	 * 创建一个带边框的客服下拉框
	 * @param	parent 父控件
	 */
	public Combo createReadOnlyCustomerCombo(Composite parent){
		// Created without READ_ONLY, so collectControlValue reads its trimmed text rather than a
		// customer id.
		Combo combo = new Combo(parent, SWT.BORDER);
		combo.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		combo.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));
		combo =  fillCustomerCombo(combo, 1, null, false);
		return combo;
	}

	/**
	 * 用客服填充客服下拉框;
	 * @param combo
	 * @param span 占用列数
	 * @param ifBlank 不为空时增加的首项文字
	 * @param ifSelf 是否包含用户类型为1的客服
	 * @return
	 */
	public Combo fillCustomerCombo(Combo combo, int span,  String ifBlank, boolean ifSelf){

		//设置layout
		GridData data = new GridData();
		// Fixes the combo at 140 pixels wide.
		data.horizontalSpan = span;
		data.widthHint = 140;
		combo.setLayoutData(data);

		if(combo == null || combo.isDisposed()){
			return null;
		}

		LocalMemoryService service = LocalSourceCtrl.getInstance().getMemoryService();
		List<BaseCustInfoForm> custUsers = service.getCustInfos();

		// With no customers nothing is added and nothing is selected.
		if(custUsers != null && custUsers.size() >= 1){
			//如果填充空
			int index = 0;
			if(KSUtil.isNotEmpty(ifBlank)){
				combo.add(ifBlank);
				combo.setData(index + "", null);
				index ++;
			}
			for(BaseCustInfoForm cust : custUsers){
				try {
					Integer type = cust.getBaseUserType();
					// Customers whose user type is 1 are left out unless ifSelf is true.
					if(!ifSelf && NumberUtils.isEqualsInt(type, 1)){
						continue;
					}
					combo.add(KSUtil.getString(getCustomerNickName(cust.getBaseCustomerId())));
					combo.setData(index + "", cust.getBaseCustomerId());
					index ++;
				} catch (Exception e) {
				}
			}
			// Selects the blank entry when present, otherwise the first customer.
			combo.select(0);
		}
		return combo;
	}

	/**
	 * 用当前客服填充客服下拉框;
	 * @param combo
	 * @param span 占用列数
	 * @param ifBlank 不为空时增加的首项文字
	 * @return
	 */
	public Combo fillSelfCustomerCombo(Combo combo, int span,  String ifBlank){
		//设置layout
		GridData data = new GridData();
		// Fixes the combo at 140 pixels wide, as fillCustomerCombo does.
		data.horizontalSpan = span;
		data.widthHint = 140;
		combo.setLayoutData(data);

		if(combo == null || combo.isDisposed()){
			return null;
		}

		// Only the current customer is added, so the combo never lists other customers.
		LocalMemoryService service = LocalSourceCtrl.getInstance().getMemoryService();
		//获取自己的id
		Integer selfId = service.getCustInfo().getBaseCustomerId();

		//如果填充空
		int index = 0;
		if(KSUtil.isNotEmpty(ifBlank)){
			combo.add(ifBlank);
			combo.setData(index + "", null);
			index ++;
		}

		// The self entry follows the optional blank, and select(0) picks the blank when there is
		// one.
		combo.add(getCustomerNickName(selfId));
		combo.setData(index + "", selfId);
		combo.select(0);
		return combo;
	}


	/**
	 *  查找客服名称(优先使用标签昵称)
	 * @param custId 客服id
	 * @return
	 */
	public String getCustomerName(Integer custId){
		// Null ids give "" before any lookup.
		if(custId == null)
			return "";

		LocalMemoryService sourceService = LocalSourceCtrl.getInstance().getMemoryService();
		//查找自己
		BaseCustInfoForm custInfoForm = sourceService.getCustInfo();
		// The current customer is checked first, so the logged-in user is found without searching
		// the list; others are looked up by id.
		if(!custInfoForm.getBaseCustomerId().equals(custId)){
			custInfoForm = sourceService.getCustInfoById(custId);
		}
		return formatCustomerName(custInfoForm, true);
	}

	/**
	 *  查找客服昵称
	 * @param custId 客服id
	 * @return
	 */
	public String getCustomerNickName(Integer custId){
		// Same lookup as getCustomerName, but the tag nickname is never preferred.
		if(custId == null)
			return "";

		LocalMemoryService sourceService = LocalSourceCtrl.getInstance().getMemoryService();
		//查找自己
		BaseCustInfoForm custInfoForm = sourceService.getCustInfo();
		if(!custInfoForm.getBaseCustomerId().equals(custId)){
			custInfoForm = sourceService.getCustInfoById(custId);
		}
		return formatCustomerName(custInfoForm, false);
	}

	/**
	 *  获取客服姓名用于显示
	 * @param form 客服form;
	 * @return
	 */
	public String getCustomerDisplayName(BaseCustInfoForm form){
		// Formats a form already at hand, without the tag nickname.
		return formatCustomerName(form, false);
	}

	/**
	 * 格式化接待客服
	 * @param form 客服form
	 * @param isTagNickName 是否优先使用标签昵称
	 * @return 返回结果
	 */
	public String formatCustomerName(BaseCustInfoForm form, boolean isTagNickName){
		// Any Throwable, including a failed lookup, is logged and turns into "".
		try {
			if(form == null){
				return "";
			}
			// Once a current customer is known, user type 1 always shows the plain nickname and
			// ignores the display-name setting.
			if(LocalSourceCtrl.getInstance().getMemoryService().getCurrentCustInfo() != null
					&& NumberUtils.isEqualsInt(1, form.getBaseUserType())){
				return form.getBaseNickName();
			}

			// The "a_in_n" setting picks the format: NAME shows the user name, NAMEANDNICK shows
			// "userName[nick]", any other value shows the nickname alone.
			String customShowName = myDao.getStringConfigValue("a_in_n");
			StringBuilder result = new StringBuilder();
			if(form != null){
				if(KSKey.CSSHOWNAME.NAME.name().equals(customShowName)){
					result.append(KSUtil.getString(form.getBaseUserName()));
				}else if(KSKey.CSSHOWNAME.NAMEANDNICK.name().equals(customShowName)){
					result.append(KSUtil.getString(form.getBaseUserName())).append("[");
					String tagNickName = form.getTagNickName();
					if(isTagNickName && KSUtil.isNotEmpty(tagNickName)){
						result.append(KSUtil.getString(tagNickName)).append("]");
					}else{
						result.append(KSUtil.getString(form.getBaseNickName())).append("]");
					}
				}else{
					String tagNickName = form.getTagNickName();
					if(isTagNickName && KSUtil.isNotEmpty(tagNickName)){
						result.append(KSUtil.getString(tagNickName));
					}else{
						result.append(KSUtil.getString(form.getBaseNickName()));
					}
				}
			}
			return result.toString();
		} catch (Throwable e) {
			PrintInfoUtil.print("获取客服姓名和昵称",e);
		}
		return "";
	}

	/**
	 * 计算营销指数
	 * @param tdVisitorInfoForm 访客信息
	 * @param sourceService 本地缓存数据
	 * @return 返回(Integer)[0]对应营销指数Integer
	 * @return 返回(String)[1]对应匹配信息
	 */
	public Object[] calcMarketingIndex(TdVisitorInfoForm tdVisitorInfoForm, LocalMemoryService sourceService){
		// Index 0 holds the score from 0 to 100 and index 1 one line per matched factor; without a
		// marketing index config the result is 0 and "".
		Object[] result = {0, ""};
		int index = 0;
		CcMarketingIndexForm marketingIndex = sourceService.getMarketingIndex();
		if(marketingIndex == null){
			return result;
		}
		int total = 0;
		StringBuffer bf = new StringBuffer();
		try {
			//获取营销指数各项总和
			total = sumMarketingCounts(marketingIndex);
			//计算营销指数
			if(total != 0){
				// A total of 0 leaves the score at 0 and the text empty, which avoids dividing by
				// zero.
				int visitTime =  KSUtil.getInt(tdVisitorInfoForm.getTotalVisitTime());
				//访问次数
				if(visitTime >= 2 && visitTime <= 5){
					// Visit counts of 2 to 5 and of more than 5 use separate weights, and 0 or 1
					// count as a new visitor, so exactly one visit weight is added.
					index = index + KSUtil.getInt(marketingIndex.getZsViTime25());
					bf.append(" 【").append(Messages.market_cometovisit).append(": ").append(percentOf(KSUtil.getInt(marketingIndex.getZsViTime25()), total)).append("%】\n");
				}else if(visitTime > 5){
					index = index + KSUtil.getInt(marketingIndex.getZsViTime5());
					bf.append(" 【").append(Messages.market_cometogreatert).append(": ").append(percentOf(KSUtil.getInt(marketingIndex.getZsViTime5()), total)).append("%】\n");
				}else{
					index = index + KSUtil.getInt(marketingIndex.getZsViNew());
					bf.append(" 【").append(Messages.market_newvisitors).append(": ").append(percentOf(KSUtil.getInt(marketingIndex.getZsViNew()), total)).append("%】\n");
				}

				//未启用电商时才计算持卡客户
				boolean isNer = (!sourceService.hasIncrementService(IncrementServices.AF_EC.name()));

				//访客是否持卡用户
				if(tdVisitorInfoForm.getCusTypeId() != null && isNer){
					// The card-customer weight needs a customer type and the AF_EC increment
					// service switched off.
					index = index + KSUtil.getInt(marketingIndex.getZsViCrm());
					bf.append(" 【").append(Messages.market_cardcustomers).append(": ").append(percentOf(KSUtil.getInt(marketingIndex.getZsViCrm()), total)).append("%】\n");
				}

				// Source types 2, 15 and 157 share the search weight; 3, 4, 5 and 8 have their
				// own; any other source adds nothing.
				switch (KSUtil.getInt(tdVisitorInfoForm.getSourceType())) {
				//访客来源
				case 2:
				case 15:
				case 157:
					index = index + KSUtil.getInt(marketingIndex.getZsSrcSearch());
					bf.append(" 【").append(Messages.base_search_engine).append(": ").append(percentOf(KSUtil.getInt(marketingIndex.getZsSrcSearch()), total)).append("%】\n");
					break;
				case 3:
					index = index + KSUtil.getInt(marketingIndex.getZsSrcBlog());
					bf.append(" 【").append(Messages.market_blog).append(": ").append(percentOf(KSUtil.getInt(marketingIndex.getZsSrcBlog()), total)).append("%】\n");
					break;
				case 4:
					index = index + KSUtil.getInt(marketingIndex.getZsSrcBbs());
					bf.append(" 【").append(Messages.market_bbs).append(": ").append(percentOf(KSUtil.getInt(marketingIndex.getZsSrcBbs()), total)).append("%】\n");
					break;
				case 5:
					index = index + KSUtil.getInt(marketingIndex.getZsSrcFriendly());
					bf.append(" 【").append(Messages.visitor_sourcetype_friendly).append(": ").append(percentOf(KSUtil.getInt(marketingIndex.getZsSrcFriendly()), total)).append("%】\n");
					break;
				case 8:
					index = index + KSUtil.getInt(marketingIndex.getZsSrcEmail());
					bf.append(" 【").append(Messages.market_mailbox).append(": ").append(percentOf(KSUtil.getInt(marketingIndex.getZsSrcEmail()), total)).append("%】\n");
					break;
				}

				String dType = KSUtil.getString(tdVisitorInfoForm.getDialogType());
				//对话类型
				if(!"dt_v_ov".equals(dType) && !"dt_v_ovp".equals(dType)){
					// Any dialog type other than the two listed adds the chat weight.
					index = index + KSUtil.getInt(marketingIndex.getZsOpChat());
					bf.append(" 【").append(Messages.market_student).append(": ").append(percentOf(KSUtil.getInt(marketingIndex.getZsOpChat()), total)).append("%】\n");
				}

				//浏览页面数
				if(KSUtil.getInt(tdVisitorInfoForm.getCurVisitorPages()) > 3){
					// More than 3 pages in this visit adds the page-view weight.
					index = index + KSUtil.getInt(marketingIndex.getZsOpViewPage5());
					bf.append(" 【").append(Messages.market_pageview).append(": ").append(percentOf(KSUtil.getInt(marketingIndex.getZsOpViewPage5()), total)).append("%】\n");
				}
				// Integer division happens before Math.round: with matched weights 13 of a total
				// 40, 1300 / 40 gives 32, not 33.
				index = Math.round(index * 100 / total);
			}
		} catch (Throwable e) {
			PrintInfoUtil.print("计算营销指数出错！", e);
		}
		result[0] = index;
		result[1] = bf.toString();
		return result;
	}

	/**
	 * Adds all eleven weights, each read through KSUtil.getInt, so the score is a share of
	 * everything a visitor could match.
	 */
	private int sumMarketingCounts(CcMarketingIndexForm ix){
		int total = 0;
		total = total
				+ KSUtil.getInt(ix.getZsViCrm())
				+ KSUtil.getInt(ix.getZsViNew())
				+ KSUtil.getInt(ix.getZsViTime25())
				+ KSUtil.getInt(ix.getZsViTime5())
				+ KSUtil.getInt(ix.getZsSrcBbs()) + KSUtil.getInt(ix.getZsSrcBlog())
				+ KSUtil.getInt(ix.getZsSrcEmail()) + KSUtil.getInt(ix.getZsSrcFriendly())
				+ KSUtil.getInt(ix.getZsSrcSearch()) + KSUtil.getInt(ix.getZsOpChat())
				+ KSUtil.getInt(ix.getZsOpViewPage5());
		return total;
	}

	/**
	 * Multiplies as int and divides as double, then rounds to one decimal: 7 of 30 gives 23.333,
	 * shown as 23.3.
	 */
	private double percentOf(int part, int total){
		return MathUtil.round(part * 100 / (total * 1.0), 1);
	}

	/**
	 * 获取访客信息图标
	 */
	public List<KSIconsFrom> getVisitorIcons(TdVisitorInfoForm form){
		// The DIRSIR main version or the flat default skin switch every icon to its dvDirList_
		// form; the prefix string is also passed to getSearchIcon.
		boolean isStyle = false;
		String string = "dvList_";
		if(PcConstant.KSMIANVER.DIRSIR.name().equals(myDao.getBaseConfigValue("mainver")) || KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME)){
			isStyle = true;
			string = "dvDirList_";
		}
		List<KSIconsFrom> icons = new ArrayList<KSIconsFrom>();
		String maliciousStyle = form.getMaliciousStyle();
		// Only the first matching threat branch adds an icon; "-1" counts as normal only when the
		// visitor belongs to the current agent and otherwise adds nothing.
		if("-1".equals(form.getMaliciousStyle()) && MainCtrl.getInstance().getDialogListCtrl().isCurrentCs(form.getBaseCurCsId())){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(isStyle ? R.dvDirList_normal: R.dvList_normal);
			kf.setName("属正常访客");
			icons.add(kf);
		}else if("2".equals(maliciousStyle)){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(isStyle ? R.dvDirList_malicious : R.dvList_malicious);
			kf.setName("恶意访客");
			icons.add(kf);
		}else if("1".equals(maliciousStyle) && NumberUtils.object2int(form.getVisitorSendNum()) < 1){
			// Style "1" becomes the no-message icon only when the visitor sent fewer than one
			// message.
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(isStyle ? R.dvDirList_nomessage : R.dvList_nomessage);
			kf.setName("无消息访客");
			icons.add(kf);
		}else if(maliciousStyle != null && !"-1".equals(maliciousStyle)){
			// Any remaining non-null style, including "1" with sent messages, is shown as under
			// analysis.
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(isStyle ? R.dvDirList_suspected : R.dvList_suspected);
			kf.setName("分析中访客");
			icons.add(kf);
		}
		//已留联系方式
		if(KSUtil.isTrue(form.getHasContact())){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(R.dvDirList_stayPhone);
			kf.setName("已获联");
			icons.add(kf);
		}
		//被邀请过来
		if(KSUtil.isTrue(form.getOnceInvite())){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(isStyle ? R.dvDirList_accessInvice: R.dvList_accessInvice);
			kf.setName(Messages.bar_invited);
			icons.add(kf);
		}

		//先处理客户类型
		Integer cusTypeId = form.getCusTypeId();
		// Zero and negative customer types are skipped.
		if(cusTypeId != null && cusTypeId > 0){
			LocalMemoryService service = LocalSourceCtrl.getInstance().getMemoryService();
			// In the styled view type 100 always uses sign picture 14 and a fixed member label,
			// without looking up the client type.
			if(isStyle && NumberUtils.isEqualsInt(cusTypeId, 100)){
				//获取图片地址
				int signPic = 14;
				String icon = null;
				icon = KSUtil.getPromptingString("dvDirList_clienttypeicon_{0}", KSUtil.getString(signPic));
				KSIconsFrom kf = new KSIconsFrom();
				kf.setIcon(icon);
				kf.setName(Messages.cust_type + ":会员");
				icons.add(kf);
			}else{
				CrmClientTypeForm clientType = service.getClientType(cusTypeId);
				// Collectors.toMap throws IllegalStateException when two client types share a type
				// id; the map is passed to describeClientType for the label.
				Map map = service.getClientTypes().stream().collect(Collectors.toMap(CrmClientTypeForm::getTypeid, f->f));
				if(clientType != null && clientType.getSignPic() != null){
					String icon = null;
					if(isStyle){
						icon = KSUtil.getPromptingString("dvDirList_clienttypeicon_{0}", KSUtil.getString(clientType.getSignPic()));
					}else{
						icon = KSUtil.getPromptingString("dvList_clienttypeicon_{0}", KSUtil.getString(clientType.getSignPic()));
					}
					KSIconsFrom kf = new KSIconsFrom();
					kf.setIcon(icon);
					kf.setName(Messages.cust_type+":"+service.describeClientType(map, clientType));
					icons.add(kf);
				}
			}

		}
		//来访终端
		String termerForm = form.getTerminalType();

		// Only the two terminal codes shown get an icon; any other terminal type adds nothing.
		if(termerForm != null){
			if(termerForm.equals("tt_ppc")){
				//平板客户
				KSIconsFrom kf = new KSIconsFrom();
				kf.setIcon(isStyle ?  R.dvDirList_pad: R.dvList_pad);
				kf.setName(Messages.history_flatcomputer);
				icons.add(kf);
			}else if(termerForm.equals("tt_mb")){
				//手机客户
				KSIconsFrom kf = new KSIconsFrom();
				kf.setIcon(isStyle ?  R.dvDirList_phone : R.dvList_phone);
				kf.setName(Messages.history_hone);
				icons.add(kf);
			}
		}

		//免费电话
		if(KSUtil.isTrue(form.getHasFreePhone())){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(isStyle ?  R.dvDirList_freePhone: R.dvList_freePhone);
			kf.setName(Messages.free_ruel);
			icons.add(kf);
		}

		Integer sourceType = form.getSourceType();
		LocalMemoryService service = LocalSourceCtrl.getInstance().getMemoryService();
		// Source icons need the RE_OCVIEWSOURCE privilege; the third-source icon below does not.
		boolean isThreeMask = service.hasPrivilege(Privileges.RE_OCVIEWSOURCE.name());
		if(sourceType != null && isThreeMask){
			String searchEngine = form.getSearchEngine();
			// Search-engine visitors get an engine-specific icon and only when the engine name is
			// known; source type 6 gets no source icon.
			if(NumberUtils.isEqualsInt(sourceType, 2)){
				if(KSUtil.isNotEmpty(searchEngine)){
					searchEngine = searchEngine.toLowerCase();
					String name = getSearchIcon(string, searchEngine);
					KSIconsFrom kf = new KSIconsFrom();
					kf.setIcon(name);
					kf.setName(Messages.base_search_engine +":" + Messages.getLanguageString(searchEngine));
					icons.add(kf);
				}
			}else if(!NumberUtils.isEqualsInt(sourceType, 6)){
				// An unknown source code gives "" from getSourceTypeKey, and no icon is added.
				String key = getSourceTypeKey(sourceType);
				if(KSUtil.isNotEmpty(key)){
					String dirname = null;
					if(isStyle){
						dirname = R.getLanguageString("dvDirList_" + key);
					}else{
						dirname = R.getLanguageString("dvList_" + key);
					}
					KSIconsFrom kf = new KSIconsFrom();
					kf.setIcon( dirname);
					// Type 7 with a source URL shows the URL in the label and takes its icon from
					// resolveSourceUrl, marked with source type 7.
					if(NumberUtils.isEqualsInt(7, sourceType) && KSUtil.isNotEmpty(form.getSourceUrl())){
						kf.setName(Messages.visitor_source_type +":" + Messages.getLanguageString("visitor_sourcetype_" + key) + "【" + form.getSourceUrl() + "】");
						kf.setIcon(resolveSourceUrl(form.getSourceUrl()));
						kf.setSourceType(7);
					}else{
						kf.setName(Messages.visitor_source_type + ":" + Messages.getLanguageString("visitor_sourcetype_" + key));
					}
					icons.add(kf);
				}
			}
		}

		// The third source uses the same key mapping but shows no URL and needs no privilege.
		Integer threeSource = form.getThreeSource();
		if(threeSource != null){
			String key = getSourceTypeKey(threeSource);
			if(KSUtil.isNotEmpty(key)){
				String dirname = null;
				if(isStyle){
					dirname = R.getLanguageString("dvDirList_" + key);
				}else{
					dirname = R.getLanguageString("dvList_" + key);
				}
				KSIconsFrom kf = new KSIconsFrom();
				kf.setIcon(dirname);
				kf.setName(Messages.visitor_source_type + ":" + Messages.getLanguageString("visitor_sourcetype_" + key));
				icons.add(kf);
			}
		}

		//是否含有关键词
		String priceLevel = form.getPriceLevel();
		// The keyword icon appears only without a price level; a price level, checked next, needs
		// the RE_OCVIEWKEYWORDS privilege.
		if(KSUtil.isTrue(form.getIfKeyword()) && KSUtil.isEmpty(priceLevel)){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(isStyle ? R.dvDirList_ifKeyword : R.dvList_ifKeyword);
			kf.setName(Messages.ifkeyword);
			icons.add(kf);
		}else if(KSUtil.isNotEmpty(priceLevel) && service.hasPrivilege(Privileges.RE_OCVIEWKEYWORDS.name())){
			String icon = null;
			if(isStyle){
				icon = KSUtil.getPromptingString("dvDirList_price{0}", priceLevel.toLowerCase());
			}else{
				icon = KSUtil.getPromptingString("dvList_price{0}", priceLevel.toLowerCase());
			}
			// PriceLevel.valueOf throws IllegalArgumentException when the looked-up string names
			// no constant.
			String levelName = CcConstant.PriceLevel.valueOf(R.getLanguageString(priceLevel)).getDesc();
			String name = Messages.price_level + ":" + Messages.getLanguageString(levelName);
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(icon);
			kf.setName(name);
			icons.add(kf);
		}

		//是否是机器人接待
		if(KSUtil.isTrue(form.getIsRobotReceive())){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(isStyle ? R.dvDirList_accessRobot :  R.dvList_accessRobot);
			kf.setName(Messages.robot_service);
			icons.add(kf);
		}

		// More than one visit adds the repeat icon, here after the keyword and robot icons.
		Integer times = form.getTotalVisitTime();
		if(times != null && times > 1){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(isStyle ? R.dvDirList_accessRepeat : R.dvList_accessRepeat);
			kf.setName(Messages.visitor_time_more);
			icons.add(kf);
		}

		//机器人识别较差
		if(form.isIdentifyPoor()){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setName("机器人接待不佳/访客主动询问联系方式");
			kf.setIcon(isStyle ? R.dvDirList_identifyPoor : R.dvList_identifyPoor);
			icons.add(kf);
		}
		// Icons come back in the fixed order they were added, so callers can draw them left to
		// right.
		return icons;
	}

	/**
	 * 获取来源链接对应的名称
	 * @param fromurl
	 * @return
	 */
	private String resolveSourceUrl(String fromurl){
		return LocalSourceCtrl.getInstance().getMemoryService().getSourceTypeName(fromurl);
	}

	/**
	 * 获取访客信息图标(重复访问图标排在客户类型之前)
	 */
	public List<KSIconsFrom> getVisitorIconsSimple(TdVisitorInfoForm form){
		// Builds the same icons as getVisitorIcons under the same rules; only the position of the
		// repeat-visit icon differs.
		boolean isStyle = false;
		String string = "dvList_";
		if(PcConstant.KSMIANVER.DIRSIR.name().equals(myDao.getBaseConfigValue("mainver")) || KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME)){
			isStyle = true;
			string = "dvDirList_";
		}
		List<KSIconsFrom> icons = new ArrayList<KSIconsFrom>();
		String maliciousStyle = form.getMaliciousStyle();
		if("-1".equals(form.getMaliciousStyle()) && MainCtrl.getInstance().getDialogListCtrl().isCurrentCs(form.getBaseCurCsId())){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(isStyle ? R.dvDirList_normal: R.dvList_normal);
			kf.setName("属正常访客");
			icons.add(kf);
		}else if("2".equals(maliciousStyle)){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(isStyle ? R.dvDirList_malicious : R.dvList_malicious);
			kf.setName("恶意访客");
			icons.add(kf);
		}else if("1".equals(maliciousStyle) && NumberUtils.object2int(form.getVisitorSendNum()) < 1){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(isStyle ? R.dvDirList_nomessage : R.dvList_nomessage);
			kf.setName("无消息访客");
			icons.add(kf);
		}else if(maliciousStyle != null && !"-1".equals(maliciousStyle)){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(isStyle ? R.dvDirList_suspected : R.dvList_suspected);
			kf.setName("分析中访客");
			icons.add(kf);
		}
		//已留联系方式
		if(KSUtil.isTrue(form.getHasContact())){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(R.dvDirList_stayPhone);
			kf.setName("已获联");
			icons.add(kf);
		}

		//被邀请过来
		if(KSUtil.isTrue(form.getOnceInvite())){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(isStyle ? R.dvDirList_accessInvice: R.dvList_accessInvice);
			kf.setName(Messages.bar_invited);
			icons.add(kf);
		}

		// Placed right after the invited icon, before customer type, terminal and source icons.
		Integer times = form.getTotalVisitTime();
		if(times != null && times > 1){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(isStyle ? R.dvDirList_accessRepeat : R.dvList_accessRepeat);
			kf.setName(Messages.visitor_time_more);
			icons.add(kf);
		}

		//先处理客户类型
		Integer cusTypeId = form.getCusTypeId();
		if(cusTypeId != null && cusTypeId > 0){
			LocalMemoryService service = LocalSourceCtrl.getInstance().getMemoryService();
			if(isStyle && NumberUtils.isEqualsInt(cusTypeId, 100)){
				//获取图片地址
				int signPic = 14;
				String icon = null;
				icon = KSUtil.getPromptingString("dvDirList_clienttypeicon_{0}", KSUtil.getString(signPic));
				KSIconsFrom kf = new KSIconsFrom();
				kf.setIcon(icon);
				kf.setName(Messages.cust_type+":会员");
				icons.add(kf);
			}else{
				CrmClientTypeForm clientType = service.getClientType(cusTypeId);
				Map map = service.getClientTypes().stream().collect(Collectors.toMap(CrmClientTypeForm::getTypeid, f->f));
				if(clientType != null && clientType.getSignPic() != null){
					String icon = null;
					if(isStyle){
						icon = KSUtil.getPromptingString("dvDirList_clienttypeicon_{0}", KSUtil.getString(clientType.getSignPic()));
					}else{
						icon = KSUtil.getPromptingString("dvList_clienttypeicon_{0}", KSUtil.getString(clientType.getSignPic()));
					}
					KSIconsFrom kf = new KSIconsFrom();
					kf.setIcon(icon);
					kf.setName(Messages.cust_type+":"+service.describeClientType(map, clientType));
					icons.add(kf);
				}
			}

		}
		//来访终端
		String termerForm = form.getTerminalType();

		if(termerForm != null){
			if(termerForm.equals("tt_ppc")){
				//平板客户
				KSIconsFrom kf = new KSIconsFrom();
				kf.setIcon(isStyle ?  R.dvDirList_pad: R.dvList_pad);
				kf.setName(Messages.history_flatcomputer);
				icons.add(kf);
			}else if(termerForm.equals("tt_mb")){
				//手机客户
				KSIconsFrom kf = new KSIconsFrom();
				kf.setIcon(isStyle ?  R.dvDirList_phone : R.dvList_phone);
				kf.setName(Messages.history_hone);
				icons.add(kf);
			}
		}

		//免费电话
		if(KSUtil.isTrue(form.getHasFreePhone())){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(isStyle ?  R.dvDirList_freePhone: R.dvList_freePhone);
			kf.setName(Messages.free_ruel);
			icons.add(kf);
		}

		Integer sourceType = form.getSourceType();
		LocalMemoryService service = LocalSourceCtrl.getInstance().getMemoryService();
		boolean isThreeMask = service.hasPrivilege(Privileges.RE_OCVIEWSOURCE.name());
		if(sourceType != null && isThreeMask){
			String searchEngine = form.getSearchEngine();
			if(NumberUtils.isEqualsInt(sourceType, 2)){
				if(KSUtil.isNotEmpty(searchEngine)){
					searchEngine = searchEngine.toLowerCase();
					String name = getSearchIcon(string, searchEngine);
					KSIconsFrom kf = new KSIconsFrom();
					kf.setIcon(name);
					kf.setName(Messages.base_search_engine +":" + Messages.getLanguageString(searchEngine));
					icons.add(kf);
				}
			}else if(!NumberUtils.isEqualsInt(sourceType, 6)){
				String key = getSourceTypeKey(sourceType);
				if(KSUtil.isNotEmpty(key)){
					String dirname = null;
					if(isStyle){
						dirname = R.getLanguageString("dvDirList_" + key);
					}else{
						dirname = R.getLanguageString("dvList_" + key);
					}
					KSIconsFrom kf = new KSIconsFrom();
					kf.setIcon( dirname);
					if(NumberUtils.isEqualsInt(7, sourceType) && KSUtil.isNotEmpty(form.getSourceUrl())){
						kf.setName(Messages.visitor_source_type +":" + Messages.getLanguageString("visitor_sourcetype_" + key) + "【" + form.getSourceUrl() + "】");
						kf.setIcon(resolveSourceUrl(form.getSourceUrl()));
						kf.setSourceType(7);
					}else{
						kf.setName(Messages.visitor_source_type + ":" + Messages.getLanguageString("visitor_sourcetype_" + key));
					}
					icons.add(kf);
				}
			}
		}

		Integer threeSource = form.getThreeSource();
		if(threeSource != null){
			String key = getSourceTypeKey(threeSource);
			if(KSUtil.isNotEmpty(key)){
				String dirname = null;
				if(isStyle){
					dirname = R.getLanguageString("dvDirList_" + key);
				}else{
					dirname = R.getLanguageString("dvList_" + key);
				}
				KSIconsFrom kf = new KSIconsFrom();
				kf.setIcon(dirname);
				kf.setName(Messages.visitor_source_type + ":" + Messages.getLanguageString("visitor_sourcetype_" + key));
				icons.add(kf);
			}
		}

		//是否含有关键词
		String priceLevel = form.getPriceLevel();
		if(KSUtil.isTrue(form.getIfKeyword()) && KSUtil.isEmpty(priceLevel)){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(isStyle ? R.dvDirList_ifKeyword : R.dvList_ifKeyword);
			kf.setName(Messages.ifkeyword);
			icons.add(kf);
		}else if(KSUtil.isNotEmpty(priceLevel) && service.hasPrivilege(Privileges.RE_OCVIEWKEYWORDS.name())){
			String icon = null;
			if(isStyle){
				icon = KSUtil.getPromptingString("dvDirList_price{0}", priceLevel.toLowerCase());
			}else{
				icon = KSUtil.getPromptingString("dvList_price{0}", priceLevel.toLowerCase());
			}
			String levelName = CcConstant.PriceLevel.valueOf(R.getLanguageString(priceLevel)).getDesc();
			String name = Messages.price_level + ":" + Messages.getLanguageString(levelName);
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(icon);
			kf.setName(name);
			icons.add(kf);
		}

		//是否是机器人接待
		if(KSUtil.isTrue(form.getIsRobotReceive())){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(isStyle ? R.dvDirList_accessRobot :  R.dvList_accessRobot);
			kf.setName(Messages.robot_service);
			icons.add(kf);
		}

		//机器人识别较差
		if(form.isIdentifyPoor()){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setName("机器人接待不佳/访客主动询问联系方式");
			kf.setIcon(isStyle ? R.dvDirList_identifyPoor : R.dvList_identifyPoor);
			icons.add(kf);
		}
		return icons;
	}

	/**
	 * 获取离开访客信息图标
	 */
	public List<KSIconsFrom> getAshVisitorIcons(TdVisitorInfoForm form){
		// Here the styled icons depend on the visitor's status, not the skin: status 1 uses
		// dvDirList_ icons and any other status dvAshList_ ones.
		boolean isStyle = NumberUtils.isEqualsInt(form.getCurStatus(), 1);
		List<KSIconsFrom> icons = new ArrayList<KSIconsFrom>();
		
		//被邀请过来
		if(KSUtil.isTrue(form.getOnceInvite())){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(isStyle ? R.dvDirList_accessInvice: R.dvAshList_accessInvice);
			kf.setName(Messages.bar_invited);
			icons.add(kf);
		}
		
		//已留联系方式
		if(KSUtil.isTrue(form.getHasContact())){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon( R.dvDirList_stayPhone);
			kf.setName("已获联");
			icons.add(kf);
		}
		
		// Order is invited, contact, repeat visit, customer type, terminal, free phone, keyword or
		// price, robot, poor recognition; threat and source icons are not built here.
		Integer times = form.getTotalVisitTime();
		if(times != null && times > 1){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(isStyle ? R.dvDirList_accessRepeat : R.dvAshList_accessRepeat);
			kf.setName(Messages.visitor_time_more);
			icons.add(kf);
		}
		
		LocalMemoryService service = LocalSourceCtrl.getInstance().getMemoryService();
		
		//先处理客户类型
		Integer cusTypeId = form.getCusTypeId();
		// Type 100 takes the fixed member icon only when styled; otherwise it is looked up like
		// any other type.
		if(cusTypeId != null && cusTypeId > 0){
			if(isStyle && NumberUtils.isEqualsInt(cusTypeId, 100)){
				//获取图片地址
				int signPic = 14;
				String icon = null;
				icon = KSUtil.getPromptingString(isStyle ? "dvDirList_clienttypeicon_{0}" : "dvAshList_clienttypeicon_{0}", KSUtil.getString(signPic));
				KSIconsFrom kf = new KSIconsFrom();
				kf.setIcon(icon);  
				kf.setName(Messages.cust_type+":会员");
				icons.add(kf);
			}else{
				CrmClientTypeForm clientType = service.getClientType(cusTypeId);
				Map map = service.getClientTypes().stream().collect(Collectors.toMap(CrmClientTypeForm::getTypeid, f->f));
				if(clientType != null && clientType.getSignPic() != null){
					String icon = null;
					if(isStyle){
						icon = KSUtil.getPromptingString("dvDirList_clienttypeicon_{0}", KSUtil.getString(clientType.getSignPic()));
					}else{
						icon = KSUtil.getPromptingString("dvAshList_clienttypeicon_{0}", KSUtil.getString(clientType.getSignPic()));
					}
					KSIconsFrom kf = new KSIconsFrom();
					kf.setIcon(icon);
					kf.setName(Messages.cust_type+":"+service.describeClientType(map, clientType));
					icons.add(kf);
				}
			}

		}
		
		//来访终端
		String termerForm = form.getTerminalType();
		if(termerForm != null){
			if(termerForm.equals("tt_ppc")){
				//平板客户
				KSIconsFrom kf = new KSIconsFrom();
				kf.setIcon(isStyle ?  R.dvDirList_pad: R.dvAshList_pad);
				kf.setName(Messages.history_flatcomputer);
				icons.add(kf);
			}else if(termerForm.equals("tt_mb")){
				//手机客户
				KSIconsFrom kf = new KSIconsFrom();
				kf.setIcon(isStyle ?  R.dvDirList_phone : R.dvAshList_phone);
				kf.setName(Messages.history_hone);
				icons.add(kf);
			}
		}
		
		//免费电话
		if(KSUtil.isTrue(form.getHasFreePhone())){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(isStyle ?  R.dvDirList_freePhone: R.dvAshList_freePhone);
			kf.setName(Messages.free_ruel);
			icons.add(kf);
		}

		//是否含有关键词
		String priceLevel = form.getPriceLevel();
		// Same keyword and price rule as getVisitorIcons.
		if(KSUtil.isTrue(form.getIfKeyword()) && KSUtil.isEmpty(priceLevel)){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(isStyle ? R.dvDirList_ifKeyword : R.dvAshList_ifKeyword);
			kf.setName(Messages.ifkeyword);
			icons.add(kf);
		}else if(KSUtil.isNotEmpty(priceLevel) && service.hasPrivilege(Privileges.RE_OCVIEWKEYWORDS.name())){
			String icon = null;
			if(isStyle){
				icon = KSUtil.getPromptingString("dvDirList_price{0}", priceLevel.toLowerCase());
			}else{
				// The unstyled price icon uses the dvList_ prefix, not dvAshList_.
				icon = KSUtil.getPromptingString("dvList_price{0}", priceLevel.toLowerCase());
			}
			String levelName = CcConstant.PriceLevel.valueOf(R.getLanguageString(priceLevel)).getDesc();
			String name = Messages.price_level + ":" + Messages.getLanguageString(levelName);
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(icon);
			kf.setName(name);
			icons.add(kf);
		}

		//是否是机器人接待
		if(KSUtil.isTrue(form.getIsRobotReceive())){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setIcon(isStyle ? R.dvDirList_accessRobot :  R.dvAshList_accessRobot);
			kf.setName(Messages.robot_service);
			icons.add(kf);
		}

		//机器人识别较差
		if(form.isIdentifyPoor()){
			KSIconsFrom kf = new KSIconsFrom();
			kf.setName("机器人接待不佳/访客主动询问联系方式");
			kf.setIcon(isStyle ? R.dvDirList_identifyPoor : R.dvList_identifyPoor);
			icons.add(kf);
		}
		
		return icons;
	}

	/**
	 * Turns an engine name into an icon by prefixing string; an unknown engine always gets the
	 * dvList_search icon, whatever the prefix.
	 */
	public String getSearchIcon(String string, String searchEngine){
		String name = "";
		// The so360 entry is matched by its key() but looked up by its name(); the others match
		// and look up by name().
		if(CcConstant.Searchs.so360.key().equals(searchEngine)){
			name = CcConstant.Searchs.so360.name();
			name = R.getLanguageString(string + name);
		}else if(CcConstant.Searchs.baidu.name().equals(searchEngine)){
			name = R.getLanguageString(string + searchEngine);
		}else if(CcConstant.Searchs.google.name().equals(searchEngine)){
			name = R.getLanguageString(string + searchEngine);
		}else if(CcConstant.Searchs.yahoo.name().equals(searchEngine)){
			name = R.getLanguageString(string + searchEngine);
		}else if(CcConstant.Searchs.sogou.name().equals(searchEngine)){
			name = R.getLanguageString(string + searchEngine);
		}else if(CcConstant.Searchs.soso.name().equals(searchEngine)){
			name = R.getLanguageString(string + searchEngine);
		}else if(CcConstant.Searchs.bing.name().equals(searchEngine)){
			name = R.getLanguageString(string + searchEngine);
		}else if(CcConstant.Searchs.youdao.name().equals(searchEngine)){
			name = R.getLanguageString(string + searchEngine);
		}else if(CcConstant.Searchs.zhongsou.name().equals(searchEngine)){
			name = R.getLanguageString(string + searchEngine);
		}else if(CcConstant.Searchs.goojje.name().equals(searchEngine)){
			name = R.getLanguageString(string + searchEngine);
		}else if(CcConstant.Searchs.gougou.name().equals(searchEngine)){
			name = R.getLanguageString(string + searchEngine);
		}else if(CcConstant.Searchs.easou.name().equals(searchEngine)){
			name = R.getLanguageString(string + searchEngine);
		}else if(CcConstant.Searchs.sm.name().equals(searchEngine)){
			name = R.getLanguageString(string + searchEngine);
		}else{
			name = R.getLanguageString("dvList_search");
		}
		return name;
	}

	/**
	 * Unboxes its argument, so a null sourceType throws NullPointerException; the callers check
	 * for null first.
	 */
	public String getSourceTypeKey(Integer sourceType){
		String key = "";
		// Unlisted codes keep "", which callers treat as no icon; several codes share a key, such
		// as 13, 14 and 151 to 156.
		switch (sourceType) {
		case 1:
			key = "link";
			break;
		case 2:
			key = "VISITOR_SOURCETYPE_SEARCH2";
			break;
		case 3:
			key = "blog";
			break;
		case 4:
			key = "bbs";
			break;
		case 5:
			key = "friendly";
			break;
		case 6:
			key = "dirinput";
			break;
		case 7:
			key = "unknown";
			break;
		case 8:
			key = "email";
			break;
		case 9:// 微信
			key = "weixin";
			break;
		case 10:// 微博
			key = "mblog";
			break;
		case 13:
		case 14:
		case 156:
			key = "xst";
			break;
		case 15:
		case 157:
			key = "baidu";
			break;
		case 19:
		case 22:
			key = "tencent";
			break;
		case 151:
		case 152:
		case 153:
		case 154:
		case 155:
			key = "xst";
			break;
		case 16:// 头条
			key = "toutiao";  
			break;		
		case 24:
			key = "sogou";  
			break;		
		case 25:// uc
			key = "uc";  
			break;		
		case 26:// 快手
			key = "kuaishou";  
			break;		
		case 17:// 知客多
			key = "zhikeduo";  
			break;		
		case 18:
			key = "fastapp";  
			break;
		case 27:
			key = CcConstant.Searchs.so360.name();  
			break;		
			 
		}
		return key;
	}

	/**
	 * 按宽度截取字符串，超出部分用"..."代替
	 * @param gc
	 * @param s
	 * @param w 最大宽度
	 * @return
	 */
	public String truncateText(GC gc, String s, int w) {
		// Appends "..." when the text must be shortened.
		return truncateTextWithSuffix(gc, s, w, "...");
	}

	/**
	 * 按宽度截取字符串
	 * @param gc
	 * @param s
	 * @param w 最大宽度
	 * @param sign 截取后追加的后缀
	 * @return
	 */
	public String truncateTextWithSuffix(GC gc, String s, int w, String sign) {
		// Width is measured with the gc's current font, so the caller must set the font first.
		String temp = KSUtil.getString(s);
		try{
			Point pt = gc.textExtent(temp);
			int len = temp.length();

			//小于给定宽度，直接返回
			if(pt.x <= w){
				return temp;
			}
			//按比例计算、截取
			int cut = len * w / pt.x;
			// A cut of 0 leaves the text whole, and the second measurement decides what follows.
			if(cut > 0){
				temp = temp.substring(0, cut);
			}
			//截取后未超过给定宽度
			if(gc.textExtent(temp).x <= w){
				// When the guess fits, texts longer than 3 characters lose two more before the
				// suffix; 3 or fewer lose one.
				int toCut = temp.length();

				if(temp.length() <= 3){
					if(KSUtil.isNotEmpty(sign)){
						toCut--;
					}
					temp = temp.substring(0, toCut) + sign;

				}else if(temp.length() > 3){
					if(KSUtil.isNotEmpty(sign)){
						toCut = toCut - 2;
					}
					temp = temp.substring(0, toCut) + sign;
				}
			}else{
				// When the guess is still too wide, characters come off one at a time until the
				// width drops below w.
				int toCut = temp.length();
				int calc = gc.textExtent(temp).x;
				while(temp.length() > 0 && calc >= w){
					toCut--;
					temp = temp.substring(0, toCut);
					calc = gc.textExtent(temp).x;
				}
				// After that loop the suffix is added only when more than 3 characters remain;
				// shorter results come back without it.
				if(temp.length() > 3){
					toCut = temp.length();
					if(KSUtil.isNotEmpty(sign)){
						toCut = toCut - 2;
					}
					temp = temp.substring(0, toCut) + sign;
				}
			}

		}catch(Throwable e){
			PrintInfoUtil.print(e);
		}
		return temp;
	}

	/**
	 * 正常显示tip
	 * @param composite 复合控件;
	 * @param text
	 * @param rec
	 */
	public void showShellTip(Composite composite, String text, Rectangle rec){
		// Null or empty text, a missing rectangle or a disposed composite shows nothing.
		if(rec == null || composite == null || text == null || composite.isDisposed() || "".equals(text)){
			return;
		}
		// The tip is created once against the composite's shell and reused until disposed.
		if(shellTip == null || shellTip.isDisposed()){
			shellTip = new SystemShellTip(composite, composite.getShell());
		}
		shellTip.setTipText(text);
		Point computeSize = shellTip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Placed just under rec, converted to display coordinates.
		Point coor = composite.toDisplay(new Point(rec.x, rec.y + rec.height));
		Rectangle clientArea = Display.getCurrent().getClientArea();
		// When the tip would pass the display's bottom it is raised to fit and shifted right by
		// rec.x.
		if(coor.y +  computeSize.y > clientArea.height){
			coor.y = clientArea.height - computeSize.y;
			coor.x = coor.x + rec.x;
		}

		shellTip.setBounds(coor.x, coor.y, computeSize.x, computeSize.y);
		// Cancelling any pending open first means repeated calls restart the 500 ms delay instead
		// of queueing extra opens.
		shellTip.getDisplay().timerExec(-1, getShellTipTask());
		shellTip.getDisplay().timerExec(500, getShellTipTask());
	}

	/**
	 * Created once, so the cancel in showShellTip matches the runnable that was scheduled.
	 */
	private Runnable getShellTipTask() {
		if(shellTipTask == null){
			shellTipTask = new Runnable() {
				@Override
				public void run() {
					if(shellTip != null && !shellTip.isDisposed()){
						shellTip.open();
					}
				}
			};
		}
		return shellTipTask;
	}

	/**
	 * Closes the shared tip but keeps it for reuse by the next showShellTip.
	 */
	public void hideShellTip(){
		if(shellTip != null && !shellTip.isDisposed()){
			shellTip.close();
		}
	}

	/**
	 * 显示tip
	 * @param composite
	 * @param text
	 * @param rec
	 */
	public void showDelayedTip(Composite composite, String text, Rectangle rec){
		// Delegates to scheduleTip, so the tip appears after 500 ms.
		scheduleTip(composite, text, rec, true);
	}

	/**
	 * 延时显示SystemTip;
	 * @param composite
	 * @param text
	 * @param rec
	 * @param show
	 */
	public void scheduleTip(Composite composite, String text, Rectangle rec, boolean show){
		// A null composite or rectangle is ignored and leaves the current tip as it is.
		if(composite == null || rec == null){
			return;
		}

		//即将清除
		if(text == null || "".equals(text)){
			// Empty text cancels the pending tip and disposes the shown one, then continues, so a
			// later timer finds empty text and shows nothing.
			if(systemTip != null && !systemTip.isDisposed()){
				Display.getDefault().timerExec(-1, getShowTipTask());
				systemTip.dispose();
			}
		}
		//如果相同返回
		if(tipRectangle != null && rec.equals(tipRectangle)){
			// An equal rectangle to the previous request is ignored, so hovering within one area
			// does not reschedule the tip.
			return;
		}
		// Only the latest request is stored; an earlier pending timer will show this text and area
		// when it fires.
		tipRectangle = rec;
		tipText = text;
		tipComposite = composite;
		// Waits 500 ms so a quick pass over a control shows no tip.
		Display.getDefault().timerExec(500, getShowTipTask());
	}

	/**
	 * Reads the tip fields when the timer fires, so only the latest scheduleTip call is shown.
	 */
	public Runnable getShowTipTask() {
		if(showTipTask == null){
			showTipTask = new Runnable() {
				@Override
				public void run() {
					if(tipComposite != null && tipText != null && tipRectangle != null){
						displayTip(tipComposite, tipText, tipRectangle);
					}
				}
			};
		}
		return showTipTask;
	}

	/**
	 * 显示tip
	 * @param composite
	 * @param text
	 * @param rec
	 */
	private void displayTip(Composite composite, String text, Rectangle rec){
		// Same guards as showShellTip; empty text stored by scheduleTip ends here.
		if(rec == null || composite == null || text == null ||composite.isDisposed() || "".equals(text)){
			return;
		}
		// At most one SystemTip exists: the previous one is disposed before a new one is built.
		if(systemTip != null && !systemTip.isDisposed()){
			systemTip.dispose();
		}
		Shell shell = composite.getShell();
		// Parented to the composite's shell, with style 524288, and set to hide automatically.
		systemTip = new SystemTip(shell, 524288);
		// Anchored at rec's left edge and its vertical middle, in display coordinates.
		Point coor = composite.toDisplay(new Point(rec.x, rec.y + rec.height / 2));
		systemTip.setAutoHide(true);
		systemTip.setMessage(text);
		systemTip.setLocation(coor);
		systemTip.setVisible(true);

	}

	/**
	 * 清理
	 */
	public void clearTip(){
		// Clears the rectangle first so the next request for the same area is not skipped, then
		// cancels any pending show.
		tipRectangle = null;
		Display.getDefault().timerExec(-1, getShowTipTask());
		if(systemTip != null && !systemTip.isDisposed()){
			systemTip.dispose();
			systemTip = null;
			tipRectangle = null;
		}
	}

	/**
	 * 返回保存着最近联系人
	 * @return
	 */
	public List<BaseVisitorInfoForm> getRecentVisitors(){
		// Returns the live list, so the caller sees later changes and changes made through it
		// reach the shared list.
		return recentVisitors;
	}

	/**
	 * 是不是我接待过
	 * @param form
	 * @return
	 */
	public boolean isRecentVisitor(BaseVisitorInfoForm form){
		// Matches by visitor id; a null form is false, and a failed comparison is logged and also
		// gives false.
		try {
			if(form == null){
				return false;
			}
			if(recentVisitors != null){
				for(BaseVisitorInfoForm baseForm : recentVisitors){
					if(form.getBaseVisitorId().equals(baseForm.getBaseVisitorId())){
						return true;
					}
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("是否我接待过", e);
		}
		return false;
	}

	/**
	 * 添加最近联系人
	 * @param newest
	 */
	public void addRecentVisitor(BaseVisitorInfoForm newest){
		// Always records the visitor as served and puts it at the front.
		recordRecentVisitor(newest, true);
	}

	/**
	 * 记录最近联系人, 已存在时先移除再放到最前
	 * @param newest 访客
	 * @param serve 是否加入最近联系人
	 */
	public synchronized void recordRecentVisitor(BaseVisitorInfoForm newest, boolean serve){
		// Synchronized so two threads cannot reorder the shared list at once.
		try {
			String visitorId = newest.getBaseVisitorId();
			String visitorid = visitorId;
			// A visitor already in the list is removed first, and serve is then forced true, so a
			// repeated visitor moves to the front instead of dropping out.
			if(recentVisitors != null && recentVisitors.size() > 0){
				boolean b = false;
				for(BaseVisitorInfoForm baseForm : recentVisitors){
					visitorid = baseForm.getBaseVisitorId();
					if(visitorid != null && visitorid.equals(visitorId)){
						b = recentVisitors.remove(baseForm);
						PrintInfoUtil.print(" 测试: b : " + b);
						// The loop breaks right after the removal, so the list is not changed
						// while it is still being iterated.
						if(b == true){
							serve = true;
						}
						break;
					}
				}
			}

			// With serve false and no earlier entry, the visitor is not added.
			if(serve){
				//最近联系人时间
				newest.setBaseStatusTime(new Date());
				// The current agent id is appended to joinCsIds with "§" between ids: "12" with
				// agent 15 becomes "12§15"; an empty field becomes "15".
				Integer csid = newest.getBaseCurCsId();
				if(newest instanceof TdVisitorInfoForm){
					TdVisitorInfoForm leaveForm = (TdVisitorInfoForm)newest;
					String joinId = leaveForm.getJoinCsIds();
					if(StringUtils.isEmpty(joinId)){
						leaveForm.setJoinCsIds(StringUtils.getString(csid));
					}else{
						leaveForm.setJoinCsIds(joinId + "§" + StringUtils.getString(csid));
					}
				}else if(newest instanceof WxVisitorDialogForm){
					WxVisitorDialogForm leaveForm = (WxVisitorDialogForm) newest;
					String joinId = leaveForm.getJoinCsIds();
					if(StringUtils.isEmpty(joinId)){
						leaveForm.setJoinCsIds(StringUtils.getString(csid));
					}else{
						leaveForm.setJoinCsIds(joinId + "§" + StringUtils.getString(csid));
					}
					//离开时间
					leaveForm.setBaseLeaveTime(new Date());
				}else if(newest instanceof SdkTdVisitorInfoForm){
					SdkTdVisitorInfoForm leaveForm= (SdkTdVisitorInfoForm)newest;
					String joinId = leaveForm.getJoinCsIds();
					if(StringUtils.isEmpty(joinId)){
						leaveForm.setJoinCsIds(StringUtils.getString(csid));
					}else{
						leaveForm.setJoinCsIds(joinId + "§" + StringUtils.getString(csid));
					}
				}

				// New and moved visitors go to index 0, keeping the list newest first.
				recentVisitors.add(0, newest);
			}

			PrintInfoUtil.print(" 测试:" + recentVisitors.size());
		} catch (Exception e) {
			PrintInfoUtil.print("添加最近联系人 form", e);
		}
	}

	/**
	 * 获取缩放后的图片
	 */
	public Image getScaledImage(Image origImage, String imageId, int w, int h){
		// Returns null for a null source; otherwise the scaled copy is cached per id and size.
		if(origImage == null){
			return null;
		}
		// Width and height are part of the key, so each size is cached as its own image.
		String shortKey = imageId + w + h;
		if(imageRegistry == null){
			imageRegistry = new ImageRegistry();
		}
		// Disposed entries count as missing, so a disposed image is rebuilt instead of being
		// returned.
		Image image = imageRegistry.get(shortKey);
		if(image == null || image.isDisposed()){
			ImageData originalDatas = origImage.getImageData();
			ImageData newDatas = originalDatas.scaledTo(w, h);
			image = new Image(Display.getDefault(), newDatas);
			// Removes any stale entry before put, because ImageRegistry.put rejects a key already
			// present.
			imageRegistry.remove(shortKey);
			imageRegistry.put(shortKey, image);
		}
		return image;
	}

	/**
	 * 释放图片缓存
	 */
	public void disposeImageCache(){
		// ImageRegistry.dispose also disposes the images it holds, so images from the getters must
		// not be used after this.
		if(imageRegistry != null){
			imageRegistry.dispose();
		}
	}

	/**
	 * 画白色边框
	 * @param gc 画笔
	 * @param ctBounds 矩形边框
	 */
	public void drawWhiteBorder(GC gc, Rectangle ctBounds) {
		// White round rectangle with corner arcs of 6.
		gc.setForeground(swtResources.getColor(R.color_white));
		// Width and height minus 1 keep the stroke inside the bounds.
		gc.drawRoundRectangle(ctBounds.x, ctBounds.y, ctBounds.width - 1, ctBounds.height - 1, 6, 6);
	}

	/**
	 * 删除头像缓存(各尺寸)
	 */
	public void removeHeadImageCache(String headUrl){
		// A null URL or registry is ignored; any exception is only logged.
		try {
			if(imageRegistry == null || headUrl == null){
				return;
			}
			// Needs at least two path segments, because the key is the second-to-last one.
			String[] headUrls = headUrl.split("\\/");
			if(headUrls == null || headUrls.length < 2){
				return;
			}
			// For ".../abc/46" the id is "abc", so the removed keys are "abc2121", "abc2626",
			// "abc3838" and "abc4545".
			String imageKey = KSUtil.getString(headUrls[headUrls.length - 2]);

			int w = 0;
			int h = 0;
			// Four passes, one per cached head size: 21, 26, 38 and 45 pixels square.
			for(int i = 0; i < 4; i++){
				switch (i) {
				case 0:
					w = 21;
					h = 21;
					break;
				case 1:
					w = 26;
					h = 26;
					break;
				case 2:
					w = 38;
					h = 38;
					break;
				case 3:
					w = 45;
					h = 45;
					break;
				}
				// Builds keys the way getScaledImage does, id followed by width and height.
				String shortKey = imageKey + w + h;
				imageRegistry.remove(shortKey);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("删除头像", e);
		}
	}

	/**
	 * 获取头像
	 */
	public Image getHeadImage(String iconUrl, Integer url_type, int w, int h){
		// Ends in loadTreeHeadImage, which returns null in every case; no image is returned here.
		return getTreeHeadImage(null, iconUrl, url_type, w, h);
	}

	/**
	 * 获取头像
	 */
	public Image getTreeHeadImage(DefaultMutableTreeNode treeNode, String iconUrl, Integer url_type, int w, int h){
		// Always returns null; with a KItem or KSItem node the result reaches the node instead.
		return loadTreeHeadImage(treeNode, iconUrl, url_type, w, h, null);
	}

	/**
	 * 获取图片缓存key
	 * @param iconUrl
	 * @param url_type
	 * @param w
	 * @param h
	 * @param keyId 账号类型为4或5时使用的文件名
	 * @param accountType
	 * @param callBack 回调 可无
	 * @return
	 */
	public String getMicroImageKey(String iconUrl, Integer url_type, int w, int h, String keyId, Integer accountType, KsCommCommand callBack){
		// Empty URLs, and a true "a_market_e" setting, return null without touching the disk.
		if(KSUtil.isEmpty(iconUrl)){
			return null;
		}
		try {
			// Config read through myDao before any parsing.
			boolean a_market_e = KSUtil.getBoolean(myDao.getWebStringConfigValue("a_market_e"));
			if(a_market_e){
				return null;
			}
			String imageKey = null;
			String[] imageParms = iconUrl.split("\\/");
			// parseImageUrl gives the download URL and file name, and falls back to the original
			// URL with an empty name when parsing fails.
			imageParms = parseImageUrl(iconUrl, imageParms);
			// Account types 4 and 5 keep the caller's URL and keyId; every other type takes both
			// from the parsed URL.
			if(!NumberUtils.isEqualsInt(accountType, 5) && !NumberUtils.isEqualsInt(accountType, 4)){
				iconUrl = imageParms[0];
				keyId = imageParms[1];
			}

			// Rejects a keyId that would resolve outside the image directory, before any path is
			// used.
			checkInside(FileUtil.getImagePath() + "/" + url_type, keyId);
			String path = FileUtil.getImagePath() + "/" + url_type + "/" + keyId;
			final String afterDowPath = path;
			//缓存key
			imageKey = KSMicroImageUtil.getInstance().getImageKey(path, w, h);
			// The key is computed before the file is checked, so a missing file still yields
			// whatever key getImageKey gives for it.
			File file = new File(path);
			//先判断文件是否存在，存在再判断文件大小
			if(!file.exists() || file.length() < 1){
				// An empty placeholder still counts as missing, so the limit on requests is what
				// stops repeated downloads for a URL.
				if(isRequestLimited(iconUrl)){
					return "";
				}
				// Creates the directory and an empty placeholder file before the worker starts
				// downloading into that path.
				file.getParentFile().mkdirs();
				file.createNewFile();

				//启动线程下载图片
				final String finalIconUrl = iconUrl;
				// The download runs on the shared two-thread pool and the current key is returned
				// at once.
				executor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							Httptools.getFileFromServer(finalIconUrl, afterDowPath, null, false);
							String result = KSMicroImageUtil.getInstance().getImageKey(afterDowPath, w, h);
							//回调
							if(callBack != null){
								// The callback runs on the UI thread via asyncExec, with the key
								// recomputed from the downloaded file.
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										callBack.doCallback(result);
									}
								});
							}
						} catch (Exception e) {
							PrintInfoUtil.print("获取微信头像 11rul: " + finalIconUrl, e);
						}
					}
				});
			}else{
				// An existing file whose first key came back empty gets one more getImageKey call.
				if(imageKey == null || "".equals(imageKey)){
					imageKey = KSMicroImageUtil.getInstance().getImageKey(path, w, h);
				}
			}
			return imageKey;
		} catch (Exception e) {
			PrintInfoUtil.print("取当前画图片的key", e);
			return "";
		}
	}

	/**
	 * 同一图片请求超过3次后不再请求
	 * @param iconUrl
	 * @return
	 */
	private boolean isRequestLimited(String iconUrl){
		// Allows four attempts per URL: counts 0 to 3 are incremented and return false, and the
		// fifth call sees 4 > 3 and returns true.
		try {
			String md5IconUrl = MD5.MD5Encode(iconUrl);
			Integer number = Optional.ofNullable(requestCounts.get(md5IconUrl)).orElse(0);
			// Counts are never reset, so a URL that reached the limit stays blocked for the life
			// of the process.
			if(number > 3){
				return true;
			}else{
				number = number + 1;
				requestCounts.put(md5IconUrl, number);
			}
		} catch (Throwable e) {
			PrintInfoUtil.print("判断图片是不是已经请求了", e);
		}
		return false;
	}

	/**
	 * 解析图片下载地址和图片名称;
	 * @param iconUrl
	 * @param imageParms
	 * @return [0]下载地址, [1]图片名称
	 */
	private String[] parseImageUrl(String iconUrl, String[] imageParms){
		// Falls back to the original URL with an empty name when any exception occurs, such as a
		// URL with too few segments.
		String[] result = {iconUrl, ""};
		try {
			int len = imageParms.length;
			//处理第三方图片
			if(iconUrl.contains("sinaimg.cn") || iconUrl.contains("pstatp.com") || iconUrl.contains("byteimg.com")){
				// For the listed third-party hosts the URL is kept and the file name is the MD5 of
				// its last segment.
				String keyid = KSUtil.getString(imageParms[len - 1]);
				result[0] = iconUrl;
				result[1] = MD5.MD5Encode(keyid);
				return result;
			}else{
				//倒数第二个参数
				String keyid = KSUtil.getString(imageParms[len - 2]);
				if(imageParms.length > 5){
					String imagename = imageParms[len - 1];
					if(KSUtil.isNotEmpty(imagename)){
						iconUrl = iconUrl.substring(0, iconUrl.length() - imagename.length());
					}else{
						iconUrl = iconUrl.substring(0, iconUrl.length() - 1);
					}
				}else{
					iconUrl = iconUrl.substring(0, iconUrl.length() - 1);
				}
				// Five or fewer segments lose only the final character before "46" is appended.
				result[0] = iconUrl + "46";
				result[1] = keyid;
				return result;
			}
		} catch (Exception e) {
			PrintInfoUtil.print("取头像的url 地址", e);
		}
		return result;
	}

	/**
	 * 校验文件名解析后仍位于指定目录内
	 * @param baseDir 目录
	 * @param name 文件名
	 */
	private void checkInside(String baseDir, String name) throws IOException{
		// Both paths are made canonical, so ".." segments and symbolic links are resolved before
		// the comparison.
		File base = new File(baseDir).getCanonicalFile();
		File target = new File(baseDir + "/" + name).getCanonicalFile();
		// With base /img/3 the name "x.png" passes, while "../../x" resolves outside the base and
		// throws IOException.
		if(!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)){
			throw new IOException("文件路径不在目录内: " + name);
		}
	}

	/**
	 * 获取头像并设置到树节点上
	 * @param treeNode 树节点
	 * @param iconUrl 图片网络地址
	 * @param url_type 图片类型
	 * @param w 宽
	 * @param h 高
	 */
	public Image loadTreeHeadImage(final DefaultMutableTreeNode treeNode, String iconUrl, Integer url_type, final int w, final int h, KsCommCommand callBack){
		// Every path through this method returns null; the image key reaches the tree node from a
		// worker thread.
		if(KSUtil.isEmpty(iconUrl)){
			return null;
		}
		boolean a_market_e = KSUtil.getBoolean(myDao.getWebStringConfigValue("a_market_e"));
		if(a_market_e){
			return null;
		}

		// By default the file name comes from parseImageUrl while the download URL stays as passed
		// in.
		String[] imageParms = iconUrl.split("\\/");
		imageParms = parseImageUrl(iconUrl, imageParms);
		String keyId = imageParms[1];

		Object userObj = null;
		if(treeNode != null){
			userObj = treeNode.getUserObject();
		}
		// Only a visitor user object switches to the parsed URL, or for account types 4 and 5 to
		// the visitor id as file name.
		if(userObj instanceof BaseVisitorInfoForm){
		   	BaseVisitorInfoForm buddyForm = (BaseVisitorInfoForm)userObj;
			Integer accountType = buddyForm.getAccountType();
			if(!NumberUtils.isEqualsInt(accountType, 5) && !NumberUtils.isEqualsInt(accountType, 4)){
				keyId = imageParms[1];
				iconUrl = imageParms[0];
			}else{
				keyId = buddyForm.getBaseVisitorId();
			}
		}

		// Path is image root, then url_type, then the file name.
		String path = FileUtil.getImagePath() + "/" + url_type + "/" + keyId;
		final String afterDowPath = path;
		try {
			// Validated before the file is checked or created.
			checkInside(FileUtil.getImagePath() + "/" + url_type, keyId);
			File file = new File(path);
			//先判断文件是否存在，存在再判断文件大小
			if(file.exists() && file.length() >= 1){
				// An existing, non-empty file only needs its key computed, which still runs off
				// the calling thread.
				executor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							String imageKey = KSMicroImageUtil.getInstance().getImageKey(afterDowPath, w, h);
							if(KSUtil.isNotEmpty(imageKey)){
								if(treeNode instanceof KItem){
									((KItem)treeNode).setName(imageKey);
								}else if(treeNode instanceof KSItem){
									((KSItem)treeNode).setHint(imageKey);
								}
							}
						} catch (Exception e) {
							PrintInfoUtil.print("设置微信头像", e);
						}
					}
				});
			}else{
				// Missing or empty files respect the per-URL limit and return null once it is
				// reached.
				if(isRequestLimited(iconUrl)){
					return null;
				}
				file.getParentFile().mkdirs();
				file.createNewFile();

				//启动线程下载图片
				final String finalIconUrl = iconUrl;
				// Downloads into the placeholder, then hands the key to a KItem name or a KSItem
				// hint; other node types get nothing.
				executor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							Httptools.getFileFromServer(finalIconUrl, afterDowPath, null, false);
							String imageKey = KSMicroImageUtil.getInstance().getImageKey(afterDowPath, w, h);
							if(KSUtil.isNotEmpty(imageKey)){
								if(treeNode instanceof KItem){
									((KItem)treeNode).setName(imageKey);
								}else if(treeNode instanceof KSItem){
									((KSItem)treeNode).setHint(imageKey);
								}
							}
						} catch (Exception e) {
							PrintInfoUtil.print("获取微信头像 11", e);
						}
					}
				});
			}
		} catch (Exception e) {
			PrintInfoUtil.print("获取微信头像 22", e);
		}
		// Null is returned even when the file already existed.
		return null;
	}

	/**
	 * 获取对应图片网络地址的缩放头像，本地不存在时后台下载并设置到树节点;
	 * @param treeNode 树节点
	 * @param iconUrl 图片网络地址
	 * @param url_type 对应图片网络地址类型
	 * @param w  宽
	 * @param h 高
	 */
	public Image getCachedTreeImage(final DefaultMutableTreeNode treeNode, String iconUrl, Integer url_type, final int w, final int h){
		// Returns a cached or freshly scaled image; when the file is missing it starts a download
		// and returns null.
		if(KSUtil.isEmpty(iconUrl)){
			return null;
		}
		String[] imageParms = iconUrl.split("\\/");
		// The file name and key come from the last URL segment, with width and height added to the
		// key.
		final String imageKey = KSUtil.getString(imageParms[imageParms.length -1]);
		String shortKey = imageKey + w + h;
		if(imageRegistry == null){
			imageRegistry = new ImageRegistry();
		}
		// Cached, undisposed images are returned without touching the disk.
		Image image = imageRegistry.get(shortKey);
		if(image == null || image.isDisposed()){
			String path = FileUtil.getImagePath() + "/" + url_type + "/" + imageKey;
			File file = new File(path);
			try {
				checkInside(FileUtil.getImagePath() + "/" + url_type, imageKey);
				//先判断文件是否存在，存在再判断文件大小
				if(file.exists() && file.length() >= 1){
					// The file is loaded, scaled to w by h and cached, and the unscaled image is
					// disposed.
					FileInputStream inputStream = new FileInputStream(file);
					Image img = swtResources.getImage(inputStream);
					ImageData origImgData = img.getImageData();
					ImageData imgData = origImgData.scaledTo(w, h);
					image = new Image(Display.getDefault(), imgData);
					imageRegistry.put(shortKey, image);
					img.dispose();
				}else{
					// Missing files respect the per-URL limit; while blocked null is returned
					// without scheduling anything.
					if(isRequestLimited(iconUrl)){
						return null;
					}
					file.getParentFile().mkdirs();
					file.createNewFile();
					// Downloads in the background, replaces the cache entry and sets the image on
					// a KItem or KSItem node; this call still returns null.
					executor.execute(new Runnable() {
						@Override
						public void run() {
							try {
								Httptools.getFileFromServer(iconUrl, path);
								File scaledFile = new File(path);
								Image coverImg = swtResources.getImage(new FileInputStream(scaledFile));
								ImageData origImgData = coverImg.getImageData();
								ImageData imgData = origImgData.scaledTo(w, h);
								//先移除原缓存
								imageRegistry.remove(shortKey);
								//再生成新图
								Image scaledImage = new Image(Display.getDefault(), imgData);
								// Remove comes before put because put rejects an existing key.
								imageRegistry.put(shortKey, scaledImage);
								//删除原图
								coverImg.dispose();
								if(treeNode instanceof KItem){
									((KItem)treeNode).setImage(scaledImage);
								}else if(treeNode instanceof KSItem){
									((KSItem)treeNode).setIcon(scaledImage);
								}
							} catch (Exception e) {
								PrintInfoUtil.print("微信头像 11 iconUrl： " + iconUrl, e);
							}
						}
					});

				}
			} catch (SWTException s) {
			}catch (Throwable e) {
				PrintInfoUtil.print("sdk 头像:"+ file, e);
			}
		}
		return image;
	}

	/**
	 * 获取原尺寸图片，本地文件大小不符时从服务器下载
	 * @param iconUrl 相对地址
	 * @param url_type
	 * @param iconSize 文件大小
	 * @return
	 */
	public Image getSizedHeadImage(String iconUrl, Integer url_type, Long iconSize){
		// Returns the image at its original size, keyed only by file name.
		if(KSUtil.isEmpty(iconUrl)){
			return null;
		}

		String[] imageParms = iconUrl.split("\\/");
		final String imageKey = KSUtil.getString(imageParms[imageParms.length -1]);
		// iconUrl is relative here and is resolved against Httptools.getCoreHost().
		final String downloadUrl = Httptools.getCoreHost() + "/" + iconUrl;
		// No size in the key, since the image is never scaled.
		String shortKey = imageKey ;
		if(imageRegistry == null){
			imageRegistry = new ImageRegistry();
		}
		Image image = imageRegistry.get(shortKey);
		if(image == null || image.isDisposed()){
			String path = FileUtil.getImagePath() + "/" + url_type + "/" + imageKey;
			File file = new File(path);
			try {
				checkInside(FileUtil.getImagePath() + "/" + url_type, imageKey);
				// A local file counts only when its length equals iconSize, so a changed server
				// image is downloaded again.
				if(file.exists() && NumberUtils.isEqualsLong(iconSize, file.length())){
					FileInputStream inputStream = new FileInputStream(file);
					Image img = swtResources.getImage(inputStream);
					imageRegistry.put(shortKey, img);
					image = img;

				}else{
					file.getParentFile().mkdirs();
					file.createNewFile();
					// This download path has no per-URL limit, and this call returns null.
					executor.execute(new Runnable() {
						@Override
						public void run() {
							try {
								Httptools.getFileFromServer(downloadUrl, path, null, false);
								File scaledFile = new File(path);
								Image coverImg = swtResources.getImage(new FileInputStream(scaledFile));
								// The registry is updated on the UI thread; if another call cached
								// an image meanwhile, the new one is disposed instead.
								Display.getDefault().syncExec(new Runnable() {
									@Override
									public void run() {
										Image cached = imageRegistry.get(shortKey);
										if(cached != null && !cached.isDisposed()){
											coverImg.dispose();
										}else{
											imageRegistry.remove(shortKey);
											imageRegistry.put(shortKey, coverImg);
										}
									}
								});
							} catch (Exception e) {
								PrintInfoUtil.print("微客服管理界面图标", e);
							}
						}
					});

				}
			} catch (Exception e) {
				PrintInfoUtil.print("微信头像 path:" + file, e);
			}
		}
		return image;
	}

	/**
	 * 获取或下载图片，注意此处的长宽是图片在SWT里的尺寸，不是原图长宽。
	 * @param iconUrl 图片URL地址
	 * @param url_type 图片类型
	 * @param w 宽度
	 * @param h 高度
	 * @param iconSize 文件大小，与本地文件大小不符时重新下载
	 * @return 图片
	 */
	public Image getDownloadedImage(String iconUrl, Integer url_type, int w, int h, Long iconSize, KsCommCommand callBack){
		// Downloads in the background and returns null when the file is missing or stale.
		return getDownloadedImageOrCache(iconUrl, url_type, w, h, iconSize, callBack, true);
	}

	/**
	 * 获取或下载图片<br>
	 * 注意此处的长宽是图片在SWT里的尺寸，不是原图长宽<br>
	 * isDown为true时后台下载并返回null，否则同步下载<br>
	 */
	public Image getDownloadedImageOrCache(final String iconUrl, final Integer url_type, final int w, final int h, Long iconSize, final KsCommCommand callback, boolean isDown){
		// isDown chooses between a background download, which returns null, and a blocking
		// download on the calling thread.
		if(KSUtil.isEmpty(iconUrl)){
			return null;
		}

		String[] imageParms = iconUrl.split("\\/");

		// The key is the last URL segment without width or height, so the first size cached for a
		// file is returned for every later size.
		final String imageKey = KSUtil.getString(imageParms[imageParms.length -1]);
		final String downloadUrl = iconUrl;

		String shortKey = imageKey;
		if(imageRegistry == null){
			imageRegistry = new ImageRegistry();
		}
		// Cached images are returned as they are, ignoring w, h and iconSize.
		Image waitForSet = imageRegistry.get(shortKey);
		if(waitForSet == null || waitForSet.isDisposed()){
			String path = FileUtil.getImagePath() + "/" + url_type + "/" + imageKey;
			File file = new File(path);
			try {
				checkInside(FileUtil.getImagePath() + "/" + url_type, imageKey);
				// A file is downloaded again when it is missing or its length differs from
				// iconSize.
				if(!file.exists() || !NumberUtils.isEqualsLong(iconSize, file.length())){
					//不能频繁请求
					if(isRequestLimited(iconUrl)){
						// Beyond the per-URL limit null is returned, in either mode.
						return null;
					}
					File dirForImage = file.getParentFile();
					dirForImage.mkdirs();
					file.createNewFile();
					// Background mode creates the placeholder, queues the download and returns
					// null; the callback tells the caller to ask again.
					if(isDown){
						//启用线程下载图片，完成后重设缓存
						executor.execute(new Runnable() {
							@Override
							public void run() {
								try {
									// Skips the download when another call has already cached the
									// image.
									Image checkImage = imageRegistry.get(shortKey);
									if(checkImage == null || checkImage.isDisposed()){
										Httptools.getFileFromServer(downloadUrl, path, null, false);
										File scaledFile = new File(path);
										Image coverImg = swtResources.getImage(new FileInputStream(scaledFile));
										ImageData origImgData = coverImg.getImageData();
										ImageData imgData = origImgData.scaledTo(w, h);
										Image scaledImage = new Image(Display.getDefault(), imgData);
										imageRegistry.put(shortKey, scaledImage);
										//删除原图
										coverImg.dispose();
									}
									// The callback runs on the UI thread with null; the caller
									// must call again to fetch the cached image.
									if(callback != null){
										Display.getDefault().asyncExec(new Runnable() {
											@Override
											public void run() {
												callback.doCallback(null);
											}
										});
									}
								} catch (Exception e) {
									// On failure the key is removed, so the next call tries again,
									// within the request limit.
									imageRegistry.remove(shortKey);
									PrintInfoUtil.print("迷你留言皮肤图标", e);
								}
							}
						});
						return null;
					}
					// Blocking mode downloads on the calling thread before loading, so the caller
					// waits for the network.
					Httptools.getFileFromServer(downloadUrl, path, null, false);
				}
				// The loaded image is scaled to w by h and cached, and the unscaled copy is
				// disposed.
				FileInputStream inputStream = new FileInputStream(file);
				Image img = swtResources.getImage(inputStream);
				ImageData origImgData = img.getImageData();
				ImageData imgData = origImgData.scaledTo(w, h);
				waitForSet = new Image(Display.getDefault(), imgData);
				imageRegistry.put(shortKey, waitForSet);
				img.dispose();
			} catch (Exception e) {
				PrintInfoUtil.print("微客服管理界面图标 path:" + file, e);
				// Any failure, including a rejected path, caches a scaled R.pcwin_phonelogo under
				// the same key, so later calls return that image instead of retrying.
				Image origImg = swtResources.getImage(R.pcwin_phonelogo);
				ImageData origImgData = origImg.getImageData();
				ImageData imgData = origImgData.scaledTo(w, h);
				waitForSet = new Image(Display.getDefault(), imgData);
				imageRegistry.put(shortKey, waitForSet);
				origImg.dispose();
			}
		}

		return waitForSet;
	}
	/**
	 * 下载音频文件到本地，已存在时不再下载
	 * @param soundUrl 以&分隔的音频信息，最后一段为文件地址
	 * @return 本地文件路径
	 */
	public String downloadSoundFile(String soundUrl){
		// Returns null when the path was never built; once built it is returned even if the
		// download fails.
		String path = null;
		try {
			String[] str = soundUrl.split("&");
			if(str != null && str.length > 0){
				String audioLength = str[0];
				// Reading the second field throws for input without "&", which ends in the catch
				// and returns null.
				String fileType = str[1];
				String fileUrl = str[str.length - 1];

				String[] headUrls = fileUrl.split("/");
				String fileName = headUrls[headUrls.length - 1];

				// Validated before the path is built, so a file name with ".." cannot leave the
				// sound directory.
				checkInside(FileUtil.getSoundPath(), fileName);
				path = FileUtil.getSoundPath() + "/" + fileName;
				File file = new File(path);

				// An existing file is reused without checking its size or contents.
				if(!file.exists()){
					file.getParentFile().mkdirs();
					file.createNewFile();
					Httptools.getFileFromServer(fileUrl, path);
				}
			}

		} catch (Exception e) {
			PrintInfoUtil.print(" 下载音频", e);
		}

		return path;
	}

	/**
	 * 是否开启下载记录功能
	 * @return
	 */
	public boolean isDownloadRecordEnabled(){
		// Reads the "a_dl_re" boolean setting through myDao.
		return myDao.getBooleanConfigValue("a_dl_re");
	}

	/**
	 * Loads company options and keeps the visitor's own value.
	 */
	public void initCompanyCombo(KSRawCombo companyCombo, WorkOrderCtrl workOrderCtrl, OcVisitorCardForm vf){
		loadCompanyOptions(companyCombo, workOrderCtrl, vf, true);
	}

	/**
	 * Loads companies matching the combo's text and, through the callback, fills the combo and
	 * opens its drop-down.
	 */
	public void loadCompanyOptions(KSRawCombo companyCombo, WorkOrderCtrl workOrderCtrl, OcVisitorCardForm vf, boolean keepVisitorValue){
		if(companyCombo == null){
			return;
		}
		// Builds a fresh WorkOrderCtrl when none is given.
		if(workOrderCtrl == null){
			workOrderCtrl = new WorkOrderCtrl();
		}

		String ss = "jobSheet_companyQueryByName";

		Map<String, Object> map = new HashMap<String, Object>();

		// Searches by the trimmed text already typed in the combo.
		map.put("companyname", companyCombo.getTextField().getText().trim());
		workOrderCtrl.queryData(ss, map, new KsCommCommand() {
			@Override
			public void doCallback(Object bean) {
				PrintInfoUtil.print(" bean: " + bean);
				Long textid = null;
				String text = "";
				if(vf != null){
				}
				// Each row is an Object array with the company id at 0 and the name at 1.
				List<Object[]> companys = (List<Object[]>)bean;
				if(companys != null && companys.size() > 0){
					// Old items are cleared only when results arrive; an empty result clears the
					// combo as well.
					companyCombo.clearItems();
					//加入当前
					if(textid != null && textid > 0 && KSUtil.isNotEmpty(text)){
						if(keepVisitorValue){
							companyCombo.addItemData(text, textid);
							companyCombo.setValue(textid);
						}
					}else{
						if(KSUtil.isNotEmpty(text)){
							companyCombo.setText(text);;
						}
					}
					// Each row adds its name as text and its id as data; a row matching textid or
					// text is also selected when keepVisitorValue is set.
					for(Object[] o : companys){
						Long companyId = NumberUtils.object2Long(o[0]);
						String companyName = KSUtil.getString(o[1]);

						//不重复加入访客的公司
						if(!NumberUtils.isEqualsLong(textid, companyId) || !keepVisitorValue){
							companyCombo.addItemData(KSUtil.getString(o[1]), companyId);
						}
						if(keepVisitorValue && (NumberUtils.isEqualsLong(textid, companyId) || text.equals(companyName))){
							companyCombo.setValue(companyId);
						}
					}
					// The drop-down opens and both scroll bars are recomputed for the new items.
					companyCombo.setDropdownVisible(true);
					//更新水平和垂直滚动条
					companyCombo.updateVerticalBar();
					companyCombo.updateHorizontalBar();
				}else{
					//清理combo
					companyCombo.clearItems();
				}
			}
			@Override
			public void doException(Throwable throwable) {
				PrintInfoUtil.print("初始化公司数据 ", throwable);
			}
		});
	}

	/**
	 * 刷新dns缓存
	 */
	public void flushDns(){
		// Runs as a background Job so the command does not block the UI thread.
		new Job("flushdns") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Runs "cmd /c ipconfig /flushdns" through Runtime.exec; failures are only
					// logged.
					Runtime.getRuntime().exec(" cmd /c  ipconfig /flushdns ");
				} catch (Exception e) {
					PrintInfoUtil.print(" 刷新dns 缓存", e);
				}
				// Reports OK whether or not the command ran.
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * 用指定的键值填充尚未填写的控件; map为空时返回null;
	 * @param control
	 * @param map
	 * @return 总是返回null
	 */
	public Control fillEmptyControl(Control control, Map<String, Object> map) {
		// Like fillControl, but checkboxes, radios and text fields keep a value the user already
		// set; other types are overwritten.
		if(map == null || map.size() < 1){
			return null;
		}
		Object name = control.getData(KS.NAME);
		if(name != null){
			Object value = map.get(name);
			if(value == null || "null".equals(String.valueOf(value))){
				value = "";
			}
			if(control instanceof Button){
				int style = control.getStyle();
				// A checkbox or radio that is already selected keeps its state.
				if((style & SWT.CHECK) > 0){
					Button button = ((Button)control);
					if(!button.getSelection()){
						//复选框
						setCheckValue((Button)control, value);
					}
				}else if((style & SWT.RADIO) > 0){
					Button button =((Button)control);
					if(!button.getSelection()){
						//单选钮
						setRadioValue((Button)control, value);
					}
				}else{
					control.setData("value", value);
				}
			}else if(control instanceof Text){
				Text text = (Text) control;
				String textStr = text.getText().trim();
				// Text is written only when the trimmed field is empty.
				if("".equals(textStr)){
					((Text)control).setText(KSUtil.getString(value));
					if(control.getData("value") != null){
						control.setData("value", value);
					}
				}
				// FocusOut fires even when the text was left unchanged.
				SWTUtil.doSwtEvent(control, SWT.FocusOut);
			}else if(control instanceof Label){
				if(value instanceof java.sql.Date){
					value = KSUtil.dateToString((Date)value);
				}else if(value instanceof Date){
					value = KSUtil.dateToTimestampString((Date)value);
				}
				((Label)control).setText(KSUtil.getString(value));
			}else if(control instanceof Browser){
				((Browser)control).execute("setEditorContent(\"" + KSUtil.string2Html((String) value) + "\")");
			}else if(control instanceof CDateTime){
				if(value instanceof Date){
					((CDateTime)control).setSelection((Date)value);
				}else if(!"".equals(value)){
					Date date = KSUtil.stringDateAndTimeToDate(value.toString());
					if( date == null){
						date = KSUtil.stringDateAndTime(value.toString());
					}
					if(date != null){
						((CDateTime)control).setSelection(date);
					}else{
						((CDateTime)control).setTextDateAndTime(value.toString(), true);
					}
				}else{
					((CDateTime)control).setSelection(null);
				}
			}else if(control instanceof KSRawCombo){
				((KSRawCombo)control).setValue(value);
			}else if(control instanceof KSCombo){
				((KSCombo)control).selectByValue(value);
			}else if(control instanceof StyledText){
				((StyledText)control).setText(KSUtil.getString(value));
			}else if(Combo.class.isInstance(control)){
				selectComboItem((Combo)control, value);
			}else{
				control.setData("value", value);
			}
		}
		return null;
	}

	/**
	 * Channel visitor icons in this order: member and customer type icons from the form subtype,
	 * then contact, then robot.
	 */
	public List<KSIconsFrom> getChannelIcons(BaseVisitorInfoForm form){
		List<KSIconsFrom> icons = new ArrayList<KSIconsFrom>();
		if(form == null){
			return icons;
		}
		KSIconsFrom kf = null;
		try {
			// Uses the same style switch as getVisitorIcons.
			boolean isStyle = false;
			if(PcConstant.KSMIANVER.DIRSIR.name().equals(myDao.getBaseConfigValue("mainver")) || KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME)){
				isStyle = true;
			}
			// SDK visitors with a VIP id get the fixed member icon before their tagged customer
			// type.
			if(form instanceof SdkTdVisitorInfoForm){
				SdkTdVisitorInfoForm isf = (SdkTdVisitorInfoForm)form;
				if(isf.getVipId() != null){
					//获取图片地址
					int signPic = 14;
					String icon = null;
					icon = KSUtil.getPromptingString("dvDirList_clienttypeicon_{0}", KSUtil.getString(signPic));
					kf = new KSIconsFrom();
					kf.setIcon(icon);
					kf.setName(Messages.cust_type + ":会员");
					icons.add(kf);
				}
				// Adds at most one icon, for the first usable type in the tag JSON.
				String cusTypeTag = isf.getCusTypeTag();
				addIconsFromJson(icons, cusTypeTag, isStyle);
			}else if(form instanceof WxVisitorDialogForm){
				WxVisitorDialogForm isf = (WxVisitorDialogForm)form;
				String cusTypeTag = isf.getCusTypeTag();
				addIconsFromJson(icons, cusTypeTag, isStyle);
				//账号类型为7且不是群聊，有微信头像时显示企业微信图标
				if(NumberUtils.isEqualsInt(7, form.getAccountType()) && !NumberUtils.isEqualsInt(form.getIsRoom(), 1)){
					// Account type 7 outside a room gets the R.dvDirList_qywx icon only when a
					// WeChat icon is present.
					if(KSUtil.isNotEmpty(isf.getWxIcon())){
						kf = new KSIconsFrom();
						kf.setIcon(R.dvDirList_qywx);
						kf.setName("企业微信");
						icons.add(kf);
					}
				}
			}
			//已留联系方式
			if(KSUtil.isTrue(form.getHasContact())){
				kf = new KSIconsFrom();
				kf.setIcon(R.dvDirList_stayPhone);
				kf.setName("已获联");
				icons.add(kf);
			}
			//是否机器人服务接入
			if(KSUtil.isTrue(form.getBaseIsRobotReceive())){
				// icons is never null here, so this branch does not run.
				if(icons == null){
					icons = new ArrayList<KSIconsFrom>();
				}
				kf = new KSIconsFrom();
				kf.setIcon(isStyle ? R.dvDirList_accessRobot :  R.dvList_accessRobot);
				kf.setName(Messages.robot_service);
				icons.add(kf);
			}

		} catch (Throwable e) {
			PrintInfoUtil.print("渠道微客服图标", e);
		}
		return icons;
	}

	/**
	 * 按客户类型标签(JSON)添加第一个可用的客户类型图标
	 */
	private void addIconsFromJson(List<KSIconsFrom> icons, String cusTypeTag, boolean isStyle){
		// Does nothing for an empty tag.
		if(KSUtil.isNotEmpty(cusTypeTag)){
			// A malformed tag throws from JSONObject.fromObject, which getChannelIcons catches,
			// leaving a partial list.
			JSONObject json = JSONObject.fromObject(cusTypeTag);
			// Values are tried in the JSONObject's iteration order; the first that gives an icon
			// is added and the method returns.
			for(Iterator<?> it = json.entrySet().iterator(); it.hasNext();){
				KSIconsFrom kf = createClientTypeIcon(NumberUtils.object2Integer(((Map.Entry<?, ?>)it.next()).getValue()), isStyle);
				if(kf != null){
					icons.add(kf);
					return;
				}
			}
		}
	}
	
	/**
	 * Same customer type rule as the visitor icon lists; returns null for a missing or
	 * non-positive id, or a type without a sign picture.
	 */
	private KSIconsFrom createClientTypeIcon(Integer cusTypeId, boolean isStyle){
		KSIconsFrom kf = null;
		if(cusTypeId != null && cusTypeId > 0){
			LocalMemoryService service = LocalSourceCtrl.getInstance().getMemoryService();
			if(isStyle && NumberUtils.isEqualsInt(cusTypeId, 100)){
				//获取图片地址
				int signPic = 14;
				String icon = null;
				icon = KSUtil.getPromptingString("dvDirList_clienttypeicon_{0}", KSUtil.getString(signPic));
				kf = new KSIconsFrom();
				kf.setIcon(icon);
				kf.setName(Messages.cust_type + ":会员");
				return kf;
			}else{
				CrmClientTypeForm clientType = service.getClientType(cusTypeId);
				Map map = service.getClientTypes().stream().collect(Collectors.toMap(CrmClientTypeForm::getTypeid, f->f));
				if(clientType != null && clientType.getSignPic() != null){
					String icon = null;
					if(isStyle){
						icon = KSUtil.getPromptingString("dvDirList_clienttypeicon_{0}", KSUtil.getString(clientType.getSignPic()));
					}else{
						icon = KSUtil.getPromptingString("dvList_clienttypeicon_{0}", KSUtil.getString(clientType.getSignPic()));
					}
					kf = new KSIconsFrom();
					kf.setIcon(icon);
					kf.setName(Messages.cust_type+":"+service.describeClientType(map, clientType));
					return kf;
				}
			}
		}
		return null;
	}

	/*
	 * 以下为常用方法的其他名称，调用处使用这些名称
	 */

	public GridLayout createGridLayout(int columns){
		return createZeroMarginLayout(columns);
	}

	public GridLayout createGridLayout(int columns, boolean makeColumnsEqualWidth){
		return createMarginlessGridLayout(columns, makeColumnsEqualWidth);
	}

	public GridLayout createLayout(int columns){
		return createZeroMarginLayout(columns);
	}

	public GridLayout newGridLayout(int columns){
		return createZeroMarginLayout(columns);
	}

	public GridLayout newGridLayout(int columns, boolean makeColumnsEqualWidth){
		return createMarginlessGridLayout(columns, makeColumnsEqualWidth);
	}

	public GridLayout createColumnLayout(int columns){
		return createZeroMarginLayout(columns);
	}

	public String shortenText(GC gc, String s, int w){
		return truncateText(gc, s, w);
	}

	public String clipText(GC gc, String s, int w){
		return truncateText(gc, s, w);
	}

	/**
	 * A 10 by 1 spacer cell.
	 */
	public Label createSpacer(Composite parent){
		return createDefaultGridLabel(parent);
	}

	public Label createSpacer(Composite parent, Integer width){
		return createGridLabel(parent, width);
	}

	public Label createSpacer(Composite parent, Integer width, int height){
		return createSpannedLabel(parent, width, height);
	}

	public Label addSpacer(Composite parent){
		return createDefaultGridLabel(parent);
	}

	public Label addSpacer(Composite parent, Integer width){
		return createGridLabel(parent, width);
	}

	public Label addSpacer(Composite parent, Integer width, int height){
		return createSpannedLabel(parent, width, height);
	}

	public Label createBlankCell(Composite parent){
		return createDefaultGridLabel(parent);
	}

	public Label createEmptyLabel(Composite parent){
		return createDefaultGridLabel(parent);
	}

	public Label createPlaceholder(Composite parent){
		return createDefaultGridLabel(parent);
	}

	/**
	 * Returns the same 10 by 1 spacer label as createDefaultGridLabel, not a separator line.
	 */
	public Label addSeparator(Composite parent){
		return createDefaultGridLabel(parent);
	}

	/**
	 * Waits 500 ms before showing, like showShellTip.
	 */
	public void showToolTip(Composite composite, String text, Rectangle rec){
		showShellTip(composite, text, rec);
	}

	public void showTip(Composite composite, String text, Rectangle rec){
		showShellTip(composite, text, rec);
	}

	public void showFrameTip(Composite composite, String text, Rectangle rec){
		showShellTip(composite, text, rec);
	}

	public void showTooltip(Composite composite, String text, Rectangle rec){
		showShellTip(composite, text, rec);
	}

	public void hideToolTip(){
		hideShellTip();
	}

	public void hideTip(){
		hideShellTip();
	}

	/**
	 * Validates as it collects, so this can show the error prompt and throw KsValidateException.
	 */
	public Map<String, Object> collectValues(Composite composite, Map<String, Object> map){
		return collectFormData(composite, map);
	}

	public Map<String, Object> getValues(Composite composite, Map<String, Object> map){
		return collectFormData(composite, map);
	}

	/**
	 * Returns the empty list from fillControls.
	 */
	public List<Control> fillValues(Composite composite, Map<String, Object> map){
		return fillControls(composite, map);
	}

	public List<Control> setValues(Composite composite, Map<String, Object> map){
		return fillControls(composite, map);
	}

	public List<Control> setControlValues(Composite composite, Map<String, Object> map){
		return fillControls(composite, map);
	}

	public List<Control> setFormValues(Composite composite, Map<String, Object> map){
		return fillControls(composite, map);
	}

	/**
	 * Cached per id and size in the shared registry.
	 */
	public Image scaleImage(Image origImage, String imageId, int w, int h){
		return getScaledImage(origImage, imageId, w, h);
	}

	/**
	 * Uses the four-frame strip layout.
	 */
	public Rectangle drawTab(GC gc, String text, String imageKey, int index, Rectangle position){
		return drawImageStripText(gc, text, imageKey, index, position);
	}

	public Rectangle drawSkinTab(GC gc, String text, String imageKey, int index, Rectangle position){
		return drawImageStripText(gc, text, imageKey, index, position);
	}

	public Rectangle drawToolItem(GC gc, String imageKey, int index, Rectangle position){
		return drawImageStrip(gc, imageKey, index, position);
	}

	public Rectangle drawIcon(GC gc, String imageKey, int index, Rectangle position){
		return drawImageStrip(gc, imageKey, index, position);
	}

	public void drawBorder(GC gc, Rectangle bounds){
		drawWhiteBorder(gc, bounds);
	}

	public String getDisplayName(BaseCustInfoForm form){
		return getCustomerDisplayName(form);
	}

	public String getNameById(Integer custId){
		return getCustomerName(custId);
	}

	public String getCsName(Integer custId){
		return getCustomerName(custId);
	}

	/**
	 * Returns the status-dependent icon list of getAshVisitorIcons.
	 */
	public List<KSIconsFrom> getVisitorTags(TdVisitorInfoForm form){
		return getAshVisitorIcons(form);
	}

	public KSRawCombo createRawCombo(Composite comp, int comboStyle, GridData data, Listener listener){
		return createKsRawCombo(comp, comboStyle, data, listener);
	}

	/**
	 * Only centres the shell on the primary monitor.
	 */
	public void initShell(Shell shell){
		centerShell(shell);
	}

	/**
	 * 数字转成文字，为空时返回空串
	 */
	public String toText(Integer value){
		// Null gives "", any other value its decimal text.
		return value == null ? "" : String.valueOf(value);
	}

	/**
	 * 生成一个空白面板，由调用处设置布局数据
	 */
	public Composite createFilledComposite(Composite parent){
		// No layout data is set; the caller must add it before the parent lays out.
		return new Composite(parent, SWT.NONE);
	}

	/**
	 * 生成一个指定宽高的面板
	 */
	public Composite createPanel(Composite parent, int width, int height){
		// Width and height are size hints on the GridData, not fixed bounds.
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(width, height));
		return panel;
	}
}
