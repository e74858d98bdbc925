/*
 * Builds a settings page with three read-only fields. Each field captures a Ctrl+Alt shortcut from
 * a single key press, and the page loads and saves these shortcuts through personSetCtrl. Each
 * Text is tagged with a "name" that matches a key of the shortcut map. Loading walks the widget
 * tree to set each field's display text and stored key code, and saving walks it again to build a
 * name-to-code map. The shared usedKeys list holds the codes assigned in any field, so one key
 * cannot be bound twice; it must be cleared before every refill.
 */
package cn.jalsavel.cs.setup.personset.basicsetup;

import cn.jalsavel.cs.setup.SetDataBaseImpl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
* <p>Title: 基本设置-快捷键设置</p>
*/
public class HotKeys  extends SetDataBaseImpl{
	
	/**
	 * Key under which each Text stores the decimal key code as a string, separate from the
	 * "Ctrl+Alt+X" text it displays.
	 */
	private String dataKey = "hotkey";
	Composite container;
	private KSArrowBtn arrowBtn;
	/**
	 * Decimal key-code strings currently bound in any field; the key listener checks it to reject
	 * duplicates.
	 */
	private List<String> usedKeys = new ArrayList<String>();

	public HotKeys(Composite parent) {
		super(parent);
	}
	
	@Override
	public void buildContent() {
		this.title = Messages.bar_hotkeys;
	}

	@Override
	public void buildFields(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 10;
		layout.marginLeft = 25;
		layout.marginRight = 15;
		container.setLayout(layout);
		projectGuiUtil.createLabel(container, SWT.NONE, Messages.bar_hotkeystitle);
		Text text = createKeyRow(container, Messages.bar_hotkeysup); 
		// The name tag is what fillControl looks up in the shortcut map and what
		// collectControlValue uses as the saved key.
		tagText(text, "a_s_p_k");
		text = createKeyRow(container, Messages.bar_hotkeysdoen);
		tagText(text, "a_s_n_k");
		text = createKeyEditor(container, Messages.bar_cutscreen_key, false); 
		tagText(text, "a_cs_kd");
		arrowBtn = createArrowButton(container, Messages.base_default);
		addArrowListener();
		//为控件添加变更监听事件
		bindModifyListener(container);
	}
	
	/**
	 * <p>Description: 设置控件的名称</p>
	 * @param text
	 * @param name
	 */
	private void tagText(Text text, String name){
		// Only guards against a null argument, since the parameter is already typed Text.
		if(text instanceof Text){
			text.setData("name", name);
		}
	}
	
	private void addArrowListener(){
		MouseClickListener mouseClickListener = new MouseClickListener(){

			@Override
			public void mouseClick(MouseEvent e) {
				// Reloads the fields from personSetCtrl.getShortcutKeys(); usedKeys is cleared
				// first, because fillControl re-adds each loaded code and old entries would
				// otherwise block valid keys.
				if(e.getSource() == arrowBtn){
					Map map = personSetCtrl.getShortcutKeys();
					PrintInfoUtil.print("--------map: " + map.size());
					usedKeys.clear();
					fillControls(container, map);
				}
			}
		};
		arrowBtn.addMouseListener(mouseClickListener);
	}
	
	/**
	 * <p>Description: 创建快捷键设置</p>
	 * @param parent
	 * @param labelText
	 * @return
	 */
	private Text createKeyRow(Composite parent, String labelText){
		return createKeyEditor(parent, labelText, true);
	}
	
	private Text createKeyEditor(Composite parent, String labelText, boolean showTip){
		Composite component = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 15;
		layout.marginLeft = 0;
		layout.marginRight = 15;
		layout.verticalSpacing = 2;
		component.setLayout(layout);
		projectGuiUtil.createLabel(component, SWT.NONE, labelText + "：" +Messages.bar_hotkeysset);
		// Read-only, so the displayed text changes only through the key listener or fillControl,
		// never by typing.
		final Text text = projectGuiUtil.createText(component, SWT.BORDER | SWT.READ_ONLY , 500, null);
		text.setLayoutData(createFieldData());
		text.addKeyListener(new KeyAdapter(){

			@Override
			public void keyPressed(KeyEvent keyEvent) {
				// Accepts ASCII lowercase letters (97–122), digits (48–57) and the two codes that
				// are shown as ↑ and ↓; any other key is ignored.
				if((keyEvent.keyCode>=97 && keyEvent.keyCode<=122)
						|| (keyEvent.keyCode>=48 && keyEvent.keyCode<=57) || keyEvent.keyCode==16777217 || keyEvent.keyCode==16777218){
					String keyCode = Character.toUpperCase((char)keyEvent.keyCode) + "";
					String tmpKeyCode = keyEvent.keyCode + "";
					// Letters and arrow keys need different labels in the duplicate-key error, so
					// the arrow codes are mapped to ↑ and ↓ here.
					if(usedKeys.contains(tmpKeyCode)){
						if(keyEvent.keyCode==16777217)
							keyCode = "↑"; 
						else if(keyEvent.keyCode==16777218)
							keyCode = "↓";
						KSPromptDialog.showError(text.getShell(), KSUtil.getPromptingString(Messages.base_transfer_exist, "Ctrl+Alt+" + keyCode));
						return;
					}
					String lastKeyCode = KSUtil.getString(text.getData(dataKey));
					
					if(keyEvent.keyCode == 16777217)
						text.setText("Ctrl+Alt+↑");
					else if(keyEvent.keyCode==16777218)
						text.setText("Ctrl+Alt+↓");
					else
						text.setText("Ctrl+Alt+" + keyCode);
					// The previous code is released before the new one is recorded. For example, a
					// field holding "97" (A) that receives B (98) leaves usedKeys with "98" in
					// place of "97".
					text.setData(dataKey, tmpKeyCode);
					usedKeys.remove(lastKeyCode);
					usedKeys.add(tmpKeyCode);
				}
			}
		});

		// The tip label spans both grid columns so it sits on its own row under the label and
		// field; the screenshot editor is built without it.
		if(showTip){
			Label tip = projectGuiUtil.createLabel(component, SWT.NONE, Messages.bar_hotkeysdoentille);
			GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
			layoutData.horizontalSpan = 2;
			tip.setLayoutData(layoutData);
			tip.setForeground(swtResources.getColor(R.color_gray8));
		}
		
		return text;
	}
	
	/**
	 * <p>Description: 生成输入框的布局对象</p>
	 * @return
	 */
	private GridData createFieldData(){
		GridData layoutData = new GridData();
		layoutData.widthHint = 80;
		layoutData.heightHint = 13;
		return layoutData;
	}
	
	/**
	 * <p>Description: 加载数据</p>
	 */
	@Override
	public void initData() {
		updateDialogFilter(false);
		// Cleared before filling because fillControl appends every loaded key code to usedKeys.
		usedKeys.clear();
		Map map = personSetCtrl.getShortcutKeys();
		fillControls(container, map);
		updateDialogFilter(true);
	}
	
	/**
	 * <p>Description: 填写数据</p>
 	 * --1--遍历容器中的组件，设置值
	 * @param parent
	 * @param map
	 * @return
	 */
	public List<Control> fillControls(Composite parent, Map<String, Object[]> map){
		List<Control> list = new ArrayList<Control>();
		// An empty or null map leaves all fields untouched.
		if(map == null || map.size()<1)
			return list;
		Control[] controls = parent.getChildren();
		if(controls==null || controls.length<1)
			return list;
		for(Control control : controls){
			//填充控件的值
			Control fieldControl = fillControl(control, map);
			// Recurses because each Text sits inside a per-row Composite, not directly in
			// container.
			if(control instanceof Composite){
				//递归遍历容器中的所有控件，设置值
				fillControls((Composite)control, map);
			}
			if(fieldControl!=null)
				list.add(fieldControl);
		}
		return list;
	}
	
	private Control fillControl(Control control, Map<String, Object[]> map){
		if(map == null || map.size()<1)
			return null;
		Object data = control.getData("name");
		if(data==null)
			return null;
		// keyValue[0] holds the stored key code and keyValue[1] holds the display text, as read
		// below.
		Object[] keyValue = map.get(data);
		if(control instanceof Text){
			String key = KSUtil.getString(keyValue[1]);
			String keyId = KSUtil.getString(keyValue[0]);
			((Text)control).setText(key);
			control.setData(dataKey, keyId);
			usedKeys.add(keyId);
		}
		return null;
	}
	
	@Override
	public boolean saveOrUpate(){
		// Builds a name-to-key-code map from every tagged Text, passes it to personSetCtrl, then
		// updates the main shell's hotkey state; it returns true whatever the save does.
		Map<String, String> map = new HashMap<String, String>();
		this.collectHotKeys(container, map);
		PrintInfoUtil.print("-------map: " + map.size());
		personSetCtrl.saveConfigValues(container.getShell(), map);
		
		// The main shell's message component refreshes its hotkey data before setHotKey is called.
		MainCtrl.getInstance().getMainShell().getKsMessage().refreshHotKeys();
		//快捷键的数据保存完成后要及时注册
		MainCtrl.getInstance().getMainShell().setHotKey();
		
		return true;
	}
	
    @SuppressWarnings({ "unchecked", "rawtypes" })
	protected Map collectHotKeys(Composite parent, Map map){
    	Control[] controls = parent.getChildren();
    	// When parent has no children, the map is returned exactly as passed, even if that is
    	// null; a new HashMap is created only when there is something to walk.
    	if(controls==null || controls.length<1)
    		return map;
    	if(map == null)
    		map = new HashMap();
    	for(Control control : controls){
			if(control instanceof Composite){
				collectHotKeys((Composite)control, map);
			}
			collectControlValue(control, map);
		}
    	return map;
    }
    
    
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
	protected void collectControlValue(Control control, Map map){
		// Stores the key code from dataKey, not the displayed text, under the Text's "name" tag.
		if(control instanceof Text){
			Text text = (Text)control;
			String keyCode = (String)text.getData(dataKey);
			PrintInfoUtil.print(" ---: " + text.getData("name") + " : " + keyCode);
			map.put((String)text.getData("name"), keyCode);
		}
	}
}
