/*
 * Base for settings pages shown inside a shell. buildLayout first runs the subclass's
 * buildContent, then picks one of three layouts from useSubPanel and title, and hands a detail
 * composite to buildFields. collectValues reads back every direct child that carries a KEY_NAME
 * tag. onSetup wires the filter icon, which flips filterOn and calls refreshDialogState.
 * refreshDialogState, bindModifyListener and updateDialogFilter all reach the owning dialog
 * through parentFrame, cast to SetDialog.
 */
package cn.jalsavel.cs.setup;

import cn.jalsavel.cs.controller.setup.AutoResponseCtrl;
import cn.jalsavel.cs.controller.setup.PersonSetCtrl;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.ui.PublicShell;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * 是本项目里所有SetData数据接口的基类。
 * 
 *
 */
public abstract class SetDataBaseImpl extends PublicShell implements SetData {
	
	protected String title;
	protected Label iconLabel;
	
	/**
	 * When true, buildLayout adds a header (createHeader) above the titled section; otherwise
	 * title alone decides between the titled and the plain layout.
	 */
	protected boolean useSubPanel =  false;
	protected AutoResponseCtrl autoResponseCtrl;
	protected PersonSetCtrl personSetCtrl;
	/**
	 * Starts true, so the filter icon's hover and click images assume the filter is on until
	 * setFilterOn or a click changes it.
	 */
	private boolean filterOn = true;
	private KSFrame2015 parentFrame;

	protected SetDataBaseImpl(Composite parent) {
		super(parent);
		autoResponseCtrl = MainCtrl.getInstance().getAutoResponseCtrl();
		personSetCtrl = PersonSetCtrl.getInstance();
	}

	@Override
	public void initData() {
	}

	@Override
	public void reset() {
	}

	@Override
	public boolean saveOrUpate() {// default is always correct
		return true;
	}

	@Override
	public void buildLayout(Composite contentComp) {

		contentComp.setBackground(swtResources.getColor(R.color_grayf8));
		contentComp.setBackgroundMode(SWT.INHERIT_FORCE);
		
		// Runs before the layout is chosen, so a subclass can set title and useSubPanel here and
		// still have them honoured below.
		buildContent();

		if (useSubPanel) {
			Composite mainComp = new Composite(contentComp, SWT.NONE);
			mainComp.setLayout(frameUtil.createZeroMarginLayout(1));
			createHeader(mainComp);
			Composite subComp = new Composite(mainComp, SWT.NONE);
			GridLayout gl = frameUtil.createZeroMarginLayout(2);
			gl.marginLeft = 15;
			gl.marginTop = 15;
			subComp.setLayout(gl);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			subComp.setLayoutData(gd);

			projectGuiUtil.createLabel(subComp, SWT.NONE, title);
			Label line = projectGuiUtil.createLabel(subComp, SWT.NONE);
			line.setImage(swtResources.getImage(R.person_line));

			Composite detailComp = new Composite(subComp, SWT.NONE);
			detailComp.setLayout(new FillLayout());
			gd = new GridData(GridData.FILL_BOTH);
			gd.horizontalSpan = 2;
			detailComp.setLayoutData(gd);
			buildFields(detailComp);
		} else if (title != null) {
			Composite mainComp = new Composite(contentComp, SWT.NONE);
			GridLayout gl = new GridLayout(2, false);
			gl.marginTop = 10;
			gl.marginLeft = 15;
			gl.verticalSpacing = 0;
			mainComp.setLayout(gl);
			projectGuiUtil.createLabel(mainComp, SWT.NONE, title);
			Label line = projectGuiUtil.createLabel(mainComp, SWT.NONE);
			line.setImage(swtResources.getImage(R.person_line));

			Composite detailComp = new Composite(mainComp, SWT.NONE);
			detailComp.setLayout(new FillLayout());
			GridData gd = new GridData(GridData.FILL_BOTH);
			gd.horizontalSpan = 2;
			detailComp.setLayoutData(gd);
			buildFields(detailComp);
		} else {
			// No title: fields are built straight into a zero-margin single-column composite, with
			// no label or separator.
			Composite mainComp = new Composite(contentComp, SWT.NONE);
			mainComp.setLayout(frameUtil.createZeroMarginLayout(1));
			buildFields(mainComp);
		}
	}

	protected void createHeader(Composite parent) {
		
	}

	public abstract void buildContent();

	public abstract void buildFields(Composite detailComp);

	/**
	 * this method define a basic layout set 加载的页面基本样式
	 */
	public GridLayout createGridLayout(int column) {
		GridLayout gl = new GridLayout(column, false);
		gl.marginTop = 10;
		gl.marginLeft = 25;
		gl.marginRight = 15;
		gl.verticalSpacing = 10;
		return gl;
	}

	/**
	 * 这个方法主要用作后台数据的获取，即通过提取当前body中widget的相关值，插入给定的map type 当中
	 * 
	 * 最后返回的map为 key,value 对的形式 目前不支持1对多的情况，即一个 key 对应多个value
	 **/
	@SuppressWarnings("unchecked")
	protected Map collectValues(Composite parent, Map datas) {
		// Only direct children are visited; controls nested in inner composites are not collected.
		Control[] controls = parent.getChildren();
		if (datas == null)
			datas = new HashMap();
		for (Control control : controls) {
			collectControlValue(control, datas);
		}
		return datas;
	}

	@SuppressWarnings({ "unchecked" })
	protected void collectControlValue(Control control, Map datas) {
		// Controls without a KEY_NAME tag are skipped; several controls may share one name.
		Object key = control.getData(KEY_NAME);
		if (key != null) {
			Object values = datas.get(key);
			Collection list = null;
			if (values != null) {
				if (values instanceof Collection) {
					// If the key already holds a Collection, the new value is appended to it
					// instead of replacing the map entry.
					list = (Collection) values;
				} else {
					list = new ArrayList();
					list.add(values);
				}
			}
			Object value = control.getData(KEY_VALUE);
			if (control instanceof Button) {
				Button button = (Button) control;
				// Radio and check buttons: with no preset KEY_VALUE the value is the Boolean
				// selection; with a preset, only a checked button contributes it. Example: radios
				// named "mode" with values "a" and "b", "b" checked, gives mode="b".
				if ((control.getStyle() & (SWT.RADIO | SWT.CHECK)) > 0) {
					boolean isChecked = button.getSelection();
					if (value == null) {
						value = button.getSelection();
					} else {
						// an unchecked button with a preset value contributes nothing
						if (!isChecked)
							value = null;
					}
				}
			} else if (control instanceof Text) {
				Text text = (Text) control;
				String string = text.getText();
				// Text controls ignore any preset KEY_VALUE and always yield their trimmed text,
				// even an empty string.
				value = string.trim(); // an text control always has a value
			}
			// Null means the control contributes nothing, so an earlier entry under the same key
			// is kept.
			if (value == null) {
				return;
			}
			if (list != null)
				list.add(value);
			else
				datas.put(key, value);
		}
	}

	protected KSArrowBtn createDefaultArrowButton(Composite parent) {
		return createArrowButton(parent, Messages.base_default);
	}

	protected KSArrowBtn createArrowButton(Composite parent, String string) {
		KSArrowBtn btn = new KSArrowBtn(parent, SWT.NONE);
		btn.setLabel(string);
		btn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				onArrowClick();
			}
		});
		// The cast requires KSArrowBtn to have set GridData; only its width and height hints are
		// copied into fresh GridData, and the rest of its settings are dropped.
		GridData ngd = (GridData) btn.getLayoutData();
		GridData gd = new GridData();
		gd.heightHint = ngd.heightHint;
		gd.widthHint = ngd.widthHint;
		btn.setLayoutData(gd);
		return btn;
	}

	protected void onArrowClick() {
	}

	@Override
	protected void onSetup() {
		// iconLabel must be non-null by the time onSetup runs, since listeners are added to it
		// directly.
		MouseClickListener mouseListener = new MouseClickListener() {
			public void mouseDown(MouseEvent e) {
				if(filterOn){
					iconLabel.setImage(swtResources.getImage(R.hiccup_filterDown));
				}else{
					iconLabel.setImage(swtResources.getImage(R.hiccup_down));
				}
			}
			@Override
			public void mouseClick(MouseEvent e) {
				// The image shown is the one for the state after the flip below, so the click
				// previews the new state before filterOn changes.
				if(filterOn){
					iconLabel.setImage(swtResources.getImage(R.hiccup_gray));
				}else{
					iconLabel.setImage(swtResources.getImage(R.hiccup_filter));
				}
				
				filterOn = !filterOn;
				refreshDialogState();
			}
		};
		iconLabel.addMouseListener(mouseListener);
		
		MouseTrackAdapter mouseTrackListener = new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				if(filterOn){
					iconLabel.setImage(swtResources.getImage(R.hiccup_filterEnter));
				}else{
					iconLabel.setImage(swtResources.getImage(R.hiccup_enter));
				}
			}
			public void mouseExit(MouseEvent e) {
				if(filterOn){
					iconLabel.setImage(swtResources.getImage(R.hiccup_filter));
				}else{
					iconLabel.setImage(swtResources.getImage(R.hiccup_gray));
				}
			}
		};
		iconLabel.addMouseTrackListener(mouseTrackListener);
	}
	
	/**
	 * Changes only the icon and the flag; unlike a click, it does not call refreshDialogState.
	 */
	protected void setFilterOn(boolean isOn){
		if(isOn){
			iconLabel.setImage(swtResources.getImage(R.hiccup_filter));
		}else{
			iconLabel.setImage(swtResources.getImage(R.hiccup_gray));
		}
		filterOn = isOn;
	}
	
	public boolean isFilterOn() {
		return filterOn;
	}

	@Override
	public String getValidationError() {
		return null;
	}

	/**
	 * 判断客户端配置是否发生变化
	 * */
	protected boolean isConfigChanged(Map<String,Object> data){ 
		boolean isChanged = false ;
		// Scanning stops at the first key that differs from the stored configuration, so the
		// result is true as soon as one mismatch is found.
		for(String key : data.keySet()){
			Object v = data.get(key);
			
			// AUTORUN is not compared; the scan goes on with the keys after it.
			if("AUTORUN".equals(key)){
				continue;
			}else if("AUTOLOGIN".equals(key)||"EXIT".equals(key)){
				PrintInfoUtil.print("###############EXIT################"+"\nkey:"+key+
						"\nv:"+v + "   _v:"+myDao.getBaseConfigValue(key)+"\n------------------------");
				// These keys are compared against the base config value read as a boolean; a null
				// value counts as false.
				if(BooleanUtils.isTrue((Boolean)v) != KSUtil.getBoolean(myDao.getBaseConfigValue(key))){
					isChanged = true ;
					break;
				}
			}else if("LANGUAGE".equals(key)){
				if(!StringUtils.isEquals((String)v, myDao.getBaseConfigValue(key))){
					isChanged = true;
					break;
				}
			}else if(v instanceof Boolean){
				if(BooleanUtils.isTrue((Boolean)v) != myDao.getBooleanConfigValue(key)){
					isChanged = true ;
					break;
				}
			}else{
				// Any other non-Boolean value is compared as a string, ignoring case, with null
				// treated as an empty string.
				if(!StringUtils.isEqualsIgnoreCase(v==null?"":v.toString(), myDao.getStringConfigValue(key))){
					isChanged = true ;
					break;
				}
			}
		}
		
		return isChanged;
	}

	public void setParentFrame(KSFrame2015 parentFrame2015) {
		this.parentFrame = parentFrame2015;
	}
	
	public KSFrame2015 getParentFrame() {
		return parentFrame;
	}
	
	public void bindModifyListener(Control ct){
		// Any modification in ct or its nested children calls refreshDialogState; exceptions
		// reported through the callback are ignored.
		SWTUtil.addDeepChildrenModifyListener(ct, new KsCommCommand() {
			@Override
			public void doException(Throwable ex) {
			}
			@Override
			public void doCallback(Object data) {
				refreshDialogState();
			}
		});
	}
	
	/**
	 * 更新 dialog 的 filterOn 变量
	 * */
	
	public void updateDialogFilter(boolean on){
		// parentFrame is expected to be a SetDialog; when it has not been set, nothing happens.
		SetDialog sDialog = (SetDialog)this.parentFrame;
		if(sDialog!=null){
			sDialog.setConfirmed(on);
		}
	}
	
	public void refreshDialogState(){
		SetDialog sDialog = (SetDialog)this.parentFrame;
		if(sDialog!=null){
			PrintInfoUtil.print("  : " + sDialog.isConfirmed() + "  : " + !sDialog.isApplyEnabled());
		}
		// Only ever turns Apply on, and only when the dialog is confirmed and Apply is currently
		// disabled; it never turns Apply off.
		if(sDialog!=null&&sDialog.isConfirmed()&&!sDialog.isApplyEnabled()){
			sDialog.setApplyEnabled(true);
		}
	}
}
