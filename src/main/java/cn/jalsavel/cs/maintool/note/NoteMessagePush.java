/*
 * Edits a list of mobile numbers that is saved as a push configuration. On open, initData queries
 * an SMS status: a status of 0 offers the business link and closes the window, and any other value
 * makes loadConfig fetch the saved comma-separated numbers. phoneNums holds each number as a
 * two-slot array, and each entry is shown as one NoteItem row in phoneListPanel. Adding, loading
 * and removing change both the list and the rows, then refresh the scroll area. saveOrUpate joins
 * slot 0 of every entry and sends the result with the sms_push_addConfig request. show keeps a
 * single static window.
 */
package cn.jalsavel.cs.maintool.note;

import cn.jalsavel.cs.controller.maintool.NotesendnoteCtrl;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcSMSPushConfigForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 *	短信设置-发送
 */
public class NoteMessagePush extends KSFrame2015 {
	
	private KSScrollComposite scrollArea;
	private Composite phoneListPanel;
	/**
	 * Entries are String[2] with only slot 0 filled here; removal goes through List.remove, which
	 * matches arrays by identity, so each row must hold the same array instance that is stored
	 * here.
	 */
	private List<String[]> phoneNums;
	
	private NotesendnoteCtrl ctrl;

	/**
	 * Shared by show so that only one window exists at a time.
	 */
	private static NoteMessagePush instance;

	public NoteMessagePush(Shell parent) {
		super(parent, SWT.NONE);
		this.resizable = false;
		this.maxButtonVisible = false;
		this.titleCentered = true;
		this.initWindow(Messages.note_messagepush);
	}

	@Override
	public void createBody(Composite body) {
		if(true){
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.heightHint = 30;
			bodyCanvas.setLayoutData(gd);
			bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		}
		//主面板
		body.setBackground(swtResources.getColor(R.color_grayf8));
		body.setBackgroundMode(SWT.INHERIT_FORCE);
		//提示信息区
		if(true){
			Composite promptPanel = new Composite(body, SWT.NONE);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			Image bg = swtResources.getImage(R.code_title2);
			// The band height is taken from the background image so the prompt strip matches the
			// image.
			gd.heightHint = bg.getBounds().height;
			promptPanel.setLayoutData(gd);
			promptPanel.setBackgroundImage(bg);
			promptPanel.setBackgroundMode(SWT.INHERIT_FORCE);
			GridLayout gl = new GridLayout(3, false);
			gl.marginLeft = 8;
			gl.marginRight = 10;
			promptPanel.setLayout(gl);
			Control promptLabel = projectGuiUtil.createCLabel(promptPanel, Messages.base_prompt+"："+ 
					Messages.note_pushpour,R.base_promptGif);
			promptLabel.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,true));
		}
		
		//工作区域
		Composite panel = new Composite(body, SWT.NONE);
		panel.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		GridLayout gl = new GridLayout(2, false);
		gl.marginLeft = 25;
		gl.marginRight = 25;
		gl.marginBottom = 10;
		
		panel.setLayout(gl);

		if(true){
			Label label = projectGuiUtil.createRightLabel(panel, Messages.note_jcnums+"：");
			GridData gd = new GridData();
			gd.verticalIndent = 5;
			label.setLayoutData(gd);
		}
		if(true){
			Composite phonePanel = new Composite(panel, SWT.NONE);
			phonePanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			GridLayout gl2 = frameUtil.createGridLayout(2);
			gl2.marginTop = 5;
			gl2.horizontalSpacing = 10;
			phonePanel.setLayout(gl2);
			final Text phoneText = projectGuiUtil.createText(phonePanel, SWT.BORDER);
			phoneText.setBackground(swtResources.getColor(R.color_white));
			
			GridData gd = new GridData();
			gd.widthHint = 160;
			SWTUtil.setTextDigitsListener(phoneText, 11);
			phoneText.setLayoutData(gd);
			Control addPhoneLabel = projectGuiUtil.createLabelLink(phonePanel, Messages.base_add);
			addPhoneLabel.addMouseListener(new MouseClickListener() {
				public void mouseClick(MouseEvent e) {
					String phone = phoneText.getText().trim();
					
					// The trimmed input must pass the strict mobile check before the size limit
					// and the duplicate check are applied.
					if(!KSValidateUtil.isMobileStrict(phone)){
						KSPromptDialog.showErrorShort(getShell(),Messages.note_nophone);
						return;
					}
					
					// Size is checked before adding, so the add is refused once the list already
					// holds more than 30 entries.
					if(phoneNums.size() > 30){
						KSPromptDialog.showErrorShort(getShell(),Messages.note_than30);
						return;
					}
					
					// Duplicates are compared on the trimmed text, so a number typed with
					// surrounding spaces still matches a stored one.
					if(isNewPhone(phone)){
						String[] phoneArr = new String[2];
						phoneArr[0] = phone;
						phoneNums.add(phoneArr);
						addPhoneRow(phoneArr);
						phoneText.setText("");// 清除文本框内容
						scrollArea.refreshLayout();
					}else{
						KSPromptDialog.showErrorShort(getShell(),Messages.note_numrepeat);
					}
				}
			});
		}
		// An empty label fills the first column of the two-column grid, so the list panel lines up
		// under the input in the second column.
		projectGuiUtil.createRightLabel(panel, "");
		if(true){// 显示列表
			Composite listPanel = new Composite(panel,SWT.BORDER);
			listPanel.setLayout(new FillLayout());
			listPanel.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));

			scrollArea = new KSScrollComposite(listPanel, SWT.NONE,SWT.V_SCROLL);
			phoneListPanel = scrollArea.getContent();
			// Three equal-width columns, so number rows wrap three to a line.
			GridLayout gl2 = new GridLayout(3, true);
			phoneListPanel.setLayout(gl2);
			phoneListPanel.setBackground(swtResources.getColor(R.color_white));
			phoneListPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		}

		// 添加默认按钮
		addDefaultButtons(body);
		// Runs last because loadConfig adds rows to phoneListPanel and refreshes scrollArea, both
		// created above.
		initData();
	}
	
	@Override
	public void initData() {
		// ctrl is created once and then reused by loadConfig and saveOrUpate; the status query
		// below uses its own new controller.
		if (ctrl == null) {
			ctrl = new NotesendnoteCtrl();
		}
		
		// An existing list is kept if initData runs again.
		if (phoneNums == null) {
			phoneNums = new ArrayList<String[]>();
		}
		setProgressVisible(true);
		
		//余额查询
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("url", "/sms_api.php?act=get_info");
		new NotesendnoteCtrl().queryData("sms_query_status4boss", map, new KsCommCommandImpl(this) {
			@Override
			public void onSuccess(Object obj) {
				try {
					if (obj == null) {
						return;
					}
					JSONObject jobject = JSONObject.fromObject(obj);
					Object smsObj = jobject.get("smsstatus");
					Integer smsstatus = KSUtil.getInteger(smsObj);
					if (KSUtil.getInt(smsstatus) == 0) {
						KSConfirmDialog dialog = new KSConfirmDialog(getParentShell(),Messages.note_balancetip);
						dialog.open();
						if(dialog.isConfirmed()){
							MainCtrl.getInstance().openBusinessLink(null, IncrementServices.AF_SMS.name());
						}
						// The window closes whether or not the user accepts the prompt.
						NoteMessagePush.this.close();
					}else{
						loadConfig();
					}
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
			}
			@Override
			public void doException(Throwable e) {
				// An exception whose message is 9008 gets the same closing outcome as status 0,
				// with the code shown in the error text; any other exception goes to the default
				// handler.
				if("9008".equals(e.getMessage())){
					KSPromptDialog.showErrorDetail(getFrameShell(), Messages.err_title, Messages.note_balancetip + "[9008]", false);
					NoteMessagePush.this.close();
				}else{
					super.doException(e);
				}
			}
		});
	}

	private void loadConfig() {
		setProgressVisible(true);
		ctrl.requestData("sms_push_loadConfig", null, new KsCommCommandImpl(NoteMessagePush.this) {
			@Override
			public void onSuccess(Object obj) {
				// The result is cast directly, so the loadConfig request must return an
				// OcSMSPushConfigForm.
				OcSMSPushConfigForm form = (OcSMSPushConfigForm) obj;
				String phones= KSUtil.getString(form.getPhoneNums());
				if(KSUtil.isNotEmpty(phones)){
					// Saved entries are checked for duplicates first and then for validity; for
					// example, the string "a,a,b" adds a and b once each, and any part that fails
					// the strict check is skipped.
					String[] phoneNums2 = phones.split(",");
					if (phoneNums2 != null) {
						for (String phone : phoneNums2) {
							String[] phoneArr = new String[2];
							phoneArr[0]=phone;
							if(isNewPhone(phone)){
								if(!KSValidateUtil.isMobileStrict(phone)){
									continue;
								}
								addPhoneRow(phoneArr);
								phoneNums.add(phoneArr);
							}
						}
					}
					// The layout is refreshed once, after all loaded rows have been added.
					scrollArea.refreshLayout();
				}
			}
		});
	}
	
	public void afterSave(){
	}

	/**
	 * 保存推送手机号设置
	 */
	@Override
	public boolean saveOrUpate() {
		okButton.setFocus();
		List<String> phoneList = new ArrayList<String>();
		// phoneNums is null only if initData has not run.
		if(phoneNums == null){
			KSPromptDialog.showErrorShort(getShell(),Messages.note_adnumber);
			return false;
		}
		//收集手机号
		for(String[] arr : phoneNums){
			String phone = arr[0];
			phoneList.add(phone);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phoneNums",KSUtil.list2String(phoneList));
		setProgressVisible(true);
		ctrl.requestData("sms_push_addConfig", map, new KsCommCommandImpl(this) {
			@Override
			public void onSuccess(Object obj) {
				KSPromptDialog.showSaveSuccess(getFrameShell(), true);
			}
		});
		// The return value does not reflect the request outcome; the success prompt appears only
		// from onSuccess.
		return true;
	}

	/**
	 * 增加手机号行
	 * 
	 * @param arr
	 */
	private void addPhoneRow(String[] arr) {
		// A null or empty array adds no row.
		if(arr == null || arr.length < 1)return;
		new NoteItem(phoneListPanel, arr, new Listener() {
			public void handleEvent(Event e) {
				// The array in e.data is removed from phoneNums, and the row widget is disposed so
				// that the list and the display stay matched.
				String[] num = (String[]) e.data;
				phoneNums.remove(num);
				Widget widget=e.widget;
				if(widget instanceof Composite){
					Composite item=(Composite)widget;
					if(item!=null&&!item.isDisposed())
						item.dispose();
					scrollArea.refreshLayout();
				}
			}
		});
	}

	/**
	 * 判断是否是同一手机号
	 */
	private boolean isNewPhone(String phone) {
		// Compares slot 0 of every entry by exact string equality, in a linear scan.
		for (String[] arr : phoneNums) {
			String tmpPhone = arr[0];
			if(tmpPhone!=null&&tmpPhone.equals(phone)){
				return false;
			}
		}
		return true;
	}

	/**
	 * 展示
	 * 
	 * @param shell
	 */
	public static void show(Shell shell) {
		// A window that is still open is toggled with toggleMinimized rather than duplicated; a
		// new one is built only after the previous one has closed.
		if (instance != null && !instance.isClosed()) {
			instance.toggleMinimized();
		} else {
			instance = new NoteMessagePush(shell);
			instance.setSize(520, 320);
			instance.centerShellIfValid(instance);
			instance.open();
		}
	}
}
