/*
 * Modal dialog that creates one appointment invite for the current visitor. createInnerContent
 * lays out a template tree on the left and the form on the right. buildFormFields adds the title,
 * send-time and content fields, then starts initData, which loads the account's templates
 * asynchronously. When they arrive only TEXT templates are listed, and the first is selected and
 * copied into the form; any later tree selection does the same. saveOrUpate validates the form,
 * posts it to the create endpoint with the visitor id in the path, and on success marks the dialog
 * saved and closes it, so callers read isSaved afterwards.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.constant.WechatConstant;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.httpclient.util.EncodingUtil;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.KSStyleText;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

public class KSOrderInviteEdite extends KSFrameDialog{

	private WxVisitorDialogForm visitorForm;
	private ShortcutCtrl shortcutCtrl;

	private Tree templateTree;

	private Composite contentPanel;

	private Text titleText;//邀请主题
	private CDateTime sendTimePicker;//邀请时间
	private KSStyleText contentText;

	/**
	 * Becomes true only in the success callback of the create request; it stays false when the
	 * dialog is closed any other way.
	 */
	private boolean saved = false;

	public KSOrderInviteEdite(Shell parentShell, ShortcutCtrl shortcutCtrl, WxVisitorDialogForm visitorForm) {
		super(parentShell);
		this.shortcutCtrl = shortcutCtrl;
		this.visitorForm = visitorForm;
	}

	@Override
	public void createInnerContent(Composite parent){
		setCompactTitle("新建预约模板");
		contentPanel = new Composite(parent, SWT.NONE);
		contentPanel.setBackground(swtResources.getColor(SWT.COLOR_WHITE));
		contentPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		contentPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gl = frameUtil.createGridLayout(2);
		gl.marginLeft = 15;
		gl.marginTop = 10;
		gl.marginRight = 5;
		contentPanel.setLayout(gl);

		// The tree is fixed at 190 px wide while the form takes the remaining space.
		templateTree = new Tree(contentPanel, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_VERTICAL);
		gd.widthHint = 190;
		templateTree.setLayoutData(gd);

		// Both gradient ends use the same system colour, so the selection fill drawn below is
		// solid.
		final Color gradientForeground = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);
		final Color gradientBackground = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);

		templateTree.addListener(SWT.EraseItem, new Listener() {
			public void handleEvent(Event event) {
				// Clearing HOT stops the native hover highlight on every row; the rest of the
				// handler applies only to selected rows.
				if((event.detail & SWT.HOT) != 0){
					event.detail &= ~SWT.HOT;
				}
				if ((event.detail & SWT.SELECTED) == 0) return;
				Tree tree = (Tree)event.widget;
				int rightEdge =tree.getClientArea().width;
				GC gc = event.gc;
				Color oldForeground = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
				Color oldBackground = gc.getBackground();
				gc.setForeground(gradientForeground);
				gc.setBackground(gradientBackground);
				// The selected row is filled across the whole client width. SELECTED is then
				// cleared so the native selection is not drawn over it. Afterwards the foreground
				// is left at white and the background is restored.
				gc.fillGradientRectangle(0, event.y, rightEdge, event.height, false);
				gc.fillRectangle(0, event.y, rightEdge, event.height);
				gc.setForeground(oldForeground);
				gc.setBackground(oldBackground);
				event.detail &= ~SWT.SELECTED;
			}
		});

		//表单
		Composite formComp = new Composite(contentPanel, SWT.NONE);
		formComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout subGl = new GridLayout(1, false);
		subGl.marginLeft = 10;
		formComp.setLayout(subGl);

		// buildFormFields also starts the template request and the tree binding, so the fields
		// exist before any template can be shown.
		buildFormFields(formComp);

		createDefaultButtonBar(parent);

	}

	private void buildFormFields(Composite parent){
		// A red asterisk is drawn at x=1 over the label's leading space to mark a required field;
		// the same painter is repeated for the other two labels.
		projectGuiUtil.createCLabel(parent, SWT.NONE, " 邀请主题").addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				GC gc = event.gc;
				Color oldFg = gc.getForeground();
				gc.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_red));
				gc.drawString("*", 1, 2, true);
				gc.setForeground(oldFg);
			}
		});

		titleText = projectGuiUtil.createText(parent, SWT.BORDER);
		GridData gd = new GridData();
		gd.widthHint = 265;
		titleText.setLayoutData(gd);
		// The widget limits the title to 20 characters; emptiness is checked on save.
		titleText.setTextLimit(20);

		CLabel sendTimeLabel = projectGuiUtil.createCLabel(parent, SWT.NONE, " 邀请时间");
		sendTimeLabel.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				GC gc = event.gc;
				Color oldFg = gc.getForeground();
				gc.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_red));
				gc.drawString("*", 1, 2, true);
				gc.setForeground(oldFg);
			}
		});
		GridData layoutDataTime = new GridData(GridData.FILL_HORIZONTAL);
		layoutDataTime.verticalIndent = 10;
		sendTimeLabel.setLayoutData(layoutDataTime);

		// The earliest selectable send time comes from KSUtil. Saving separately rejects any time
		// that is not after the moment of saving.
		Date minDate = KSUtil.stringDateAndTimeToDate(KSUtil.getDateAndTime(1));
		this.sendTimePicker = projectGuiUtil.createTime(parent, minDate);

		CLabel inviteTextLabel = projectGuiUtil.createCLabel(parent, SWT.NONE, " 邀请语");
		inviteTextLabel.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				GC gc = event.gc;
				Color oldFg = gc.getForeground();
				gc.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_red));
				gc.drawString("*", 1, 2, true);
				gc.setForeground(oldFg);
			}
		});
		GridData layoutDatainviteTextLabel = new GridData(GridData.FILL_HORIZONTAL);
		layoutDatainviteTextLabel.verticalIndent = 10;
		inviteTextLabel.setLayoutData(layoutDatainviteTextLabel);

		contentText = new KSStyleText(parent, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		GridData gdContentText = new GridData(480, 310);
		contentText.setLayoutData(gdContentText);
		contentText.getVerticalBar().setVisible(false);//隐藏滚动条
		// The widget caps content at 600 characters, while save separately limits it to 4000 UTF-8
		// bytes.
		contentText.setTextLimit(600);

		// Called only after contentText exists, because the template callback writes into the form
		// fields.
		initData();
		bindTreeSelection();
	}

	private void bindTreeSelection(){
		templateTree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				Widget item = event.item;
				// Only real tree items are handled. The item's stored JSON template fills the form
				// and replaces anything already typed.
				if (item instanceof Item) {
					TreeItem treeItem = (TreeItem) item;
					showTemplate(treeItem);
				}
			}
		});
	}

	@Override
	public void initData(){
		Map<String,Object> params = new HashMap<>();
		params.put("accountId", visitorForm.getAccountId());
		params.put("compId", shortcutCtrl.getCurrentCustomer().getBaseCompId());
		shortcutCtrl.saveOrderInviteQuiet(Httptools.getWebchatProperty("wechat_invite_template_list"), params,new KsCommCommandImpl(this) {
			@Override
			public void onSuccess(Object obj) {
				//加载邀请模板
				fillTemplates(obj);
			}
		});


	}

	private void fillTemplates(Object obj){
		// A null result leaves the tree empty and the form blank.
		if(obj == null){
			return ;
		}

		JSONArray array = JSONArray.fromObject(obj);
		TreeItem defaultTreeItem = null;
		for (Iterator<?> iter = array.iterator(); iter.hasNext();) {
			JSONObject jsonObject = (JSONObject) iter.next();
			//仅展示出TEXT 类型
			if(jsonObject.getString("type").equals("TEXT")){
				TreeItem newTreeItem = new TreeItem(templateTree, SWT.NONE);
				newTreeItem.setText(jsonObject.getString("title"));
				newTreeItem.setData(KS.VALUE, jsonObject);
				// Remembers the first listed TEXT template so it can be preselected, e.g. types
				// IMAGE, TEXT, TEXT preselect the second element.
				if(defaultTreeItem == null){
					defaultTreeItem = newTreeItem;
				}
			}

		}
		if(defaultTreeItem != null){
			templateTree.setSelection(defaultTreeItem);
			showTemplate(defaultTreeItem);
		}

	}

	private void showTemplate(TreeItem item){
		// The tree text is the template title. The content is stored as HTML and converted to
		// plain text before display.
		titleText.setText(item.getText());
		JSONObject template = (JSONObject)item.getData(KS.VALUE);
		contentText.setText(HtmlUtil.Html2Text(template.getString("content")));
	}


	@Override
	public boolean saveOrUpate() {
		// Title and content are trimmed, so whitespace-only input counts as empty.
		String title = titleText.getText().trim();
		Date sendTime = this.sendTimePicker.getSelection();
		String content = contentText.getText().trim();

		//检查表单内容
		StringBuffer errorMessage = new StringBuffer();
		if(KSUtil.isEmpty(title)){
			errorMessage.append(KSValidateDialog.notEmptyMessage("邀请主题"));
		}

		if(KSUtil.isEmpty(content)){
			errorMessage.append(KSValidateDialog.notEmptyMessage("邀请语"));
		}else if(EncodingUtil.getBytes(content, "UTF-8").length>4000){
			errorMessage.append(KSValidateDialog.lengthRangeMessage("邀请语", 1, 4000));
		}
		// A send time equal to or earlier than now is rejected, e.g. a time 1 ms before saving
		// gives a difference of 1 and fails.
		if((new Date().getTime() - sendTime.getTime() )>= 0){
			errorMessage.append("预约邀请时间不能小于当前时间，请重新选择");
		}
		if(errorMessage.length() != 0){
			SWTUtil.show3SecondErrorTip(contentPanel, errorMessage.toString());
		}else{
			//提交保存邀请信息

			Map<String,Object> params = new HashMap<>();
			params.put("title", title);
			params.put("type", WechatConstant.ReplyType.TEXT.name());
			params.put("sendTime", KSUtil.dateToTimestampString(sendTime));
			params.put("content", content);
			params.put("accountId", visitorForm.getAccountId());
			params.put("inviteType", WechatConstant.InviteType.APPOINTMENT.name());
			params.put("compId", shortcutCtrl.getCurrentCustomer().getBaseCompId());
			params.put("customerId", shortcutCtrl.getCurrentCustomer().getBaseCustomerId());

			// The visitor id goes into the create endpoint's path rather than into the parameters,
			// and type and inviteType are fixed to TEXT and APPOINTMENT.
			String url = Httptools.getWebchatProperty("wechat_invite_appointment_create") + "/" + visitorForm.getBaseVisitorId();
			shortcutCtrl.saveOrderInvite(url, params, new KsCommCommandImpl(this) {

				@Override
				public void onSuccess(Object obj) {
					saved = true;
					close();
				}
				@Override
				public void doException(Throwable t) {
					String errorCode = t.getMessage();
					// Error code 1213 in the exception message gets the same past-time text as the
					// local check. Any other failure shows the resolved error message, and the
					// dialog stays open.
					if(String.valueOf(1213).equals(errorCode)){
						SWTUtil.show3SecondErrorTip(contentPanel, "预约邀请时间不能小于当前时间，请重新选择");
					}else{
						SWTUtil.show3SecondErrorTip(contentPanel, KSPromptDialog.resolveErrorMessage(t));
					}

				}
			});
		}

		// Returns true on every path, including failed validation, so the result does not show
		// whether the invite was saved.
		return true;
	}

	@Override
	public void initShellLayout(Shell newShell) {
		// Fixed dialog size of 785 by 563 pixels.
		newShell.setSize(785, 563);
	}


	public boolean isSaved() {
		return saved;
	}

}
