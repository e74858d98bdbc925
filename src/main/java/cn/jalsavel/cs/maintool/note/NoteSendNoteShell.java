/*
 * Builds and runs a window for sending an SMS to a list of mobile numbers, with a signature, a
 * message body and an optional scheduled time. The static show methods keep one shared instance,
 * hand it any preset numbers, and then call initData, which validates and lists those numbers and
 * asks the server for limits, an API key and the balance. numberList is the shared state: the
 * join, clear and per-item remove actions change it together with the matching NoteItem widgets,
 * and the painted number header reads its size. Edits to the body or signature repaint a second
 * header that shows remaining characters and the message count, and saveOrUpate checks the inputs
 * and posts the send request through the controller.
 */
package cn.jalsavel.cs.maintool.note;

import cn.jalsavel.cs.controller.maintool.NotesendnoteCtrl;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KSConfirm2015;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class NoteSendNoteShell extends KSFrame2015 {

	/**
	 * Numbers handed in by setNumbers before initData runs; index 0 of each array holds the mobile
	 * number, and invalid or duplicate entries are dropped rather than copied into numberList.
	 */
	private List<String[]> initialNumbers;// 初始化时的号码
	private Composite numberContainer;// 存放号码的容器
	/**
	 * Current recipients, with the number at index 0 of each array. It is created in initData, so
	 * the join button, isNumberUnique and the header paint all need initData to have run first.
	 */
	private List<String[]> numberList;// 最终的号码
	private KSScrollComposite scrollComposite;// 号码的容器
	/**
	 * Character budget for body plus signature, not counting the brackets: the server's maxlength
	 * minus prefixLength, so 70 becomes 68. It stays 0 until the status query succeeds.
	 */
	private int maxLength;// 限制的长度
	private int prefixLength = 2;// 签名外的【】所占长度
	/**
	 * API key from the status query, appended to the send URL in saveOrUpate; it is null if the
	 * query never succeeded.
	 */
	private String apiKey;
	/**
	 * Characters per billed message, taken from the server; while it is 0 the content header shows
	 * 0 messages instead of dividing by it.
	 */
	private int perLength;// 每条的长度
	private NotesendnoteCtrl ctrl;
	private Composite numberHeader;

	private Text signText;// 签名
	private Text contentText;// 编辑内容
	private Composite contentHeader;
	private Label insertLink;// 插入问候语
	private CLabel tipLabel;
	private Button realtimeButton;// 实时发送
	private CDateTime sendTime;// 发送时间

	private NoteInsertCommon insertDialog;
	/**
	 * The single window that showWithList reuses while it is still open.
	 */
	private static NoteSendNoteShell instance;

	public NoteSendNoteShell(Shell parent) {
		super(parent, SWT.NONE);
		titleCentered = false;
		maxButtonVisible = true;
		initWindow(Messages.note_sendnote);
	}

	@Override
	public void createBody(Composite body) {
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 30;
		bodyCanvas.setLayoutData(gridData);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));

		Composite headerComp = new Composite(body, SWT.NONE);
		Image image = swtResources.getImage(R.history_hTitle);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = image.getBounds().height;
		headerComp.setLayoutData(gridData);
		headerComp.setBackgroundImage(image);
		headerComp.setBackgroundMode(SWT.INHERIT_FORCE);

		GridLayout layout = new GridLayout(2, false);
		layout.marginLeft = 8;
		layout.marginRight = 10;
		headerComp.setLayout(layout);
		// 提示
		tipLabel = projectGuiUtil.createCLabel(headerComp, SWT.NONE, Messages.base_prompt + "："
				+ KSUtil.getPromptingString(Messages.note_tip, perLength + "") + "￥0");
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, true);
		tipLabel.setLayoutData(gridData);
		tipLabel.setImage(swtResources.getImage(R.base_promptGif));

		// 中间容器
		Composite centerComp = new Composite(body, SWT.NONE);
		centerComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		centerComp.setBackground(swtResources.getColor(R.color_grayf8));
		centerComp.setBackgroundMode(SWT.INHERIT_FORCE);

		layout = new GridLayout(1, false);
		layout.marginLeft = 15;
		layout.marginRight = 20;
		centerComp.setLayout(layout);

		// 号码标题
		numberHeader = createCountHeader(centerComp, Messages.note_number, Messages.note_totalnumber);
		Composite scroll = new Composite(centerComp, SWT.BORDER);
		scroll.setLayout(new FillLayout());
		scroll.setLayoutData(new GridData(GridData.FILL_BOTH));

		scrollComposite = new KSScrollComposite(scroll, SWT.NONE, SWT.V_SCROLL);
		numberContainer = scrollComposite.getContent();
		// Numbers are laid out three per row, one NoteItem composite per number.
		numberContainer.setLayout(new GridLayout(3, true));
		numberContainer.setBackground(swtResources.getColor(R.color_white));
		numberContainer.setBackgroundMode(SWT.INHERIT_FORCE);

		Composite inputComp = new Composite(centerComp, SWT.NONE);
		inputComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		inputComp.setLayout(new GridLayout(3, false));

		final Text numberText = projectGuiUtil.createText(inputComp, SWT.BORDER);
		numberText.setBackground(swtResources.getColor(R.color_white));
		gridData = new GridData();
		gridData.widthHint = 160;
		SWTUtil.setTextDigitsListener(numberText, 11);
		numberText.setLayoutData(gridData);
		// 加入按钮
		projectGuiUtil.createFocusButton(inputComp, Messages.note_join, new Listener() {
			public void handleEvent(Event event) {
				// The trimmed input must pass the strict mobile check and must not already be
				// listed. The same array is then stored in numberList and shown as an item, and
				// the header and scroll layout are refreshed so the count and scrollbar match.
				String mobile = numberText.getText().trim();
				if (!KSValidateUtil.isMobileStrict(mobile)) {
					KSPromptDialog.showErrorShort(getShell(), Messages.note_nophone);
					return;
				}
				if (isNumberUnique(mobile)) {
					// Only index 0 is filled; index 1 stays null for numbers typed here.
					final String[] noteNum = new String[2];
					noteNum[0] = mobile;
					numberList.add(noteNum);
					addNoteItem(noteNum);
					numberText.setText("");

					numberHeader.redraw();
					scrollComposite.refreshLayout();// 重新布局
				} else {
					KSPromptDialog.showErrorShort(getShell(), Messages.note_numrepeat);
				}
			}
		});
		// 清空按钮
		projectGuiUtil.createFocusButton(inputComp, Messages.note_clear, new Listener() {
			public void handleEvent(Event event) {
				// Disposes every item widget and empties numberList at the same time, keeping the
				// two in step; the header then repaints with a count of 0.
				for (Control child : numberContainer.getChildren()) {
					if (child != null && !child.isDisposed()) {
						child.dispose();
					}
				}
				numberList.clear();
				numberHeader.redraw();
				scrollComposite.refreshLayout();// 重新布局
			}
		});
		// 编辑内容
		contentHeader = createCountHeader(centerComp, Messages.note_editecount, Messages.note_countnum);

		contentText = projectGuiUtil.createText(centerComp, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 80;
		contentText.setLayoutData(gridData);
		contentText.setBackground(swtResources.getColor(R.color_white));

		Composite footComp = new Composite(centerComp, SWT.NONE);
		footComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		footComp.setLayout(new GridLayout(3, false));
		projectGuiUtil.createRightLabel(footComp, Messages.note_send + "：");
		signText = projectGuiUtil.createText(footComp, SWT.BORDER);
		signText.setBackground(swtResources.getColor(R.color_white));
		gridData = new GridData();
		gridData.widthHint = 160;
		signText.setLayoutData(gridData);
		insertLink = projectGuiUtil.createLabelLink(footComp, Messages.note_insert);

		Composite footComp2 = new Composite(centerComp, SWT.NONE);
		footComp2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		footComp2.setLayout(new GridLayout(4, false));
		projectGuiUtil.createRightLabel(footComp2, Messages.note_sendtype + "：");
		// 实时发送
		realtimeButton = projectGuiUtil.createButton(footComp2, SWT.RADIO, Messages.note_realtime, null);
		realtimeButton.setSelection(true);
		projectGuiUtil.createButton(footComp2, SWT.RADIO, Messages.note_timing, null);
		// The time picker starts at the current time and is read on send whichever radio button is
		// chosen.
		sendTime = projectGuiUtil.createTime(footComp2, new Date());

		// ====底部按钮====
		Composite bottomComp = new Composite(body, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 36;
		bottomComp.setLayoutData(gridData);
		bottomComp.setLayout(frameUtil.createColumnLayout(3));
		bottomComp.setBackgroundImage(swtResources.getImage(R.insideBar_bottomback));
		bottomComp.setBackgroundMode(SWT.INHERIT_FORCE);
		addDefaultButtons(bottomComp);

		addListeners();
	}

	// 创建标题
	private Composite createCountHeader(Composite centerComp, final String title, final String hint) {
		Composite headerComp = new Composite(centerComp, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 20;
		headerComp.setLayoutData(gridData);
		headerComp.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				gc.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));
				Composite comp = (Composite) e.widget;
				final Rectangle clientarea = comp.getClientArea();
				final String text = title;
				Font originalFont = gc.getFont();
				int x = 0;
				int y = 0;
				Point extent = gc.textExtent(text);
				y = (clientarea.height - extent.y) / 2;

				gc.setFont(swtResources.getBoldFont(FontResources.f10));
				gc.drawString(text, x, y, true);
				gc.setFont(originalFont);
				// 总数
				String totalText = hint;
				String[] hintTexts = totalText.split("§");
				if (hintTexts != null) {
					int totalWidth = clientarea.width;
					Color originalColor = gc.getForeground();
					if (hintTexts.length == 2) {
						totalText = hintTexts[1];
						extent = gc.textExtent(totalText);
						y = (clientarea.height - extent.y) / 2;
						gc.drawString(totalText, totalWidth - extent.x - 5, y, true);
						// Each piece's x is the previous piece's x minus its own width and a 2
						// pixel gap, starting 5 pixels in from the right edge.
						totalText = String.valueOf(numberList.size());
						int leftX = totalWidth - extent.x - 5 - gc.textExtent(totalText).x - 2;
						gc.setForeground(swtResources.getColor(R.color_blue));
						gc.drawString(totalText, leftX, y, true);
						gc.setForeground(originalColor);
						totalText = hintTexts[0];
						gc.drawString(totalText, leftX - gc.textExtent(String.valueOf(totalText)).x - 2, y, true);
					} else if (hintTexts.length == 3) {// 剩余数
						// 总数
						totalText = hintTexts[2];
						extent = gc.textExtent(totalText);
						y = (clientarea.height - extent.y) / 2;
						gc.drawString(totalText, totalWidth - extent.x - 5, y, true);// 总数
						// The count uses the trimmed body plus the trimmed signature without the
						// 【】 brackets, because maxLength already excludes them.
						totalText = contentText.getText().trim() + signText.getText().trim();
						int contentLength = totalText.length();
						boolean hasContent = KSUtil.isNotEmpty(totalText);
						totalText = "0";
						// The message count is the ceiling of length over perLength, so 130
						// characters at 60 per message gives ceil(2.17) = 3. Empty text or an
						// unknown perLength shows 0.
						if (perLength > 0 && hasContent) {
							// 总条数
							totalText = KSUtil.getString(KSUtil.getInt((int) Math.ceil(contentLength * 1.0 / perLength)));
						}
						int leftX = totalWidth - extent.x - 5 - gc.textExtent(totalText).x - 2;
						gc.setForeground(swtResources.getColor(R.color_blue));
						gc.drawString(totalText, leftX, y, true);
						gc.setForeground(originalColor);
						totalText = hintTexts[1];
						leftX = leftX - gc.textExtent(String.valueOf(totalText)).x - 2;
						gc.drawString(totalText, leftX, y, true);
						// 剩余数量
						totalText = KSUtil.getString(KSUtil.getInt(maxLength - contentLength));
						leftX = leftX - gc.textExtent(String.valueOf(totalText)).x - 2;
						gc.setForeground(swtResources.getColor(R.color_blue));
						gc.drawString(totalText, leftX, y, true);
						gc.setForeground(originalColor);
						totalText = hintTexts[0];
						gc.drawString(totalText, leftX - gc.textExtent(String.valueOf(totalText)).x - 2, y, true);
					}
				}
			}
		});
		return headerComp;
	}

	protected void addListeners() {
		// 计算编辑的内容即签名
		ModifyListener listener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				contentHeader.redraw();
			}
		};
		contentText.addModifyListener(listener);
		signText.addModifyListener(listener);
		// 插入问候语
		MouseClickListener clickListener = new MouseClickListener() {
			public void mouseClick(MouseEvent e) {
				if (((Object) e.widget).equals(insertLink)) {
					// The insert dialog is created once and reused until it is disposed. Its
					// callback replaces the whole body text with the chosen greeting rather than
					// inserting at the cursor.
					if (insertDialog == null || insertDialog.isFrameDisposed()) {
						insertDialog = new NoteInsertCommon(getShell(), ctrl, new Listener() {
							public void handleEvent(Event event) {
								String str = KSUtil.getString(event.data);
								contentText.setText(str);
							}
						});
					}
					insertDialog.open();
				}
			}
		};
		insertLink.addMouseListener(clickListener);
	}

	@Override
	public void initData() {
		// ctrl and numberList are created lazily, so their existing values are kept if initData
		// runs again.
		if (ctrl == null) {
			ctrl = new NotesendnoteCtrl();
		}

		if (numberList == null) {
			numberList = new ArrayList<String[]>();
		}

		// errorCount starts at -1 so it also records whether any entry failed. One rejected number
		// makes it 0, and the increment below turns that into the shown count of 1; with no
		// failures it stays -1 and no dialog appears. Null numbers are skipped without being
		// counted.
		int errorCount = -1;
		if (initialNumbers != null && initialNumbers.size() > 0) {
			for (String[] noteArr : initialNumbers) {
				String number = noteArr[0];
				if (number == null) {
					continue;
				}
				// isNumberUnique also rejects duplicates inside initialNumbers itself, because
				// accepted entries are added to numberList as the loop runs.
				if (isNumberUnique(number) && KSValidateUtil.isMobileStrict(number)) {
					addNoteItem(noteArr);
					numberList.add(noteArr);
				} else {
					errorCount++;
				}
			}
		}

		if (errorCount >= 0) {
			errorCount++;
			KSPromptDialog.showErrorShort(getShell(),
					KSUtil.getPromptingString(Messages.note_noformat, String.valueOf(errorCount)));
		}

		// Fetches the limits, API key, status and balance. The callback runs later, so the fields
		// it sets are unset until then.
		Map<String, Object> valueMap = new HashMap<String, Object>();
		valueMap.put("url", "/sms_api.php?act=get_info");
		setProgressVisible(true);

		ctrl.querySmsStatus(valueMap, new KsCommCommandImpl(this) {
			@Override
			public void doSuccess(Object obj) {
				try {
					if (obj != null) {
						JSONObject json = JSONObject.fromObject(obj);
						maxLength = KSUtil.getInt(KSUtil.getInteger(json.get("maxlength")));
						// Subtracting prefixLength reserves room for the 【】 that saveOrUpate wraps
						// around the signature.
						maxLength = maxLength - prefixLength;
						perLength = KSUtil.getInt(KSUtil.getInteger(json.get("perlength")));
						apiKey = KSUtil.getString(json.get("apikey"));

						int smsStatus = KSUtil.getInt(KSUtil.getInteger(json.get("smsstatus")));
						Double leftMoney = NumberUtils.object2Double(json.get("leftmoney"));
						// A missing or zero balance is reported before the service status is
						// checked. In both error cases the tip and headers are not refreshed.
						if (leftMoney == null || leftMoney.doubleValue() == 0) {
							KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.note_notsufunds, true);
						} else if (smsStatus == 0) {
							KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.note_didnotopen, true);
						} else {
							// Only here does the tip show the real per-message length and balance,
							// and the headers repaint using the new maxLength and perLength.
							tipLabel.setText(Messages.base_prompt + "："
									+ KSUtil.getPromptingString(Messages.note_tip, perLength + "") + "￥"
									+ KSUtil.getString(json.get("leftmoney")));// 提示
							contentHeader.redraw();
							numberHeader.redraw();
							scrollComposite.refreshLayout();// 重新布局
						}
					}
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
			}

			@Override
			public void doException(Throwable ex) {
				String message = ex.getMessage();
				// A specific error code in the exception message opens a confirm that offers to
				// launch the SMS function from the main controller, and this window closes right
				// after the confirm opens. Other errors fall back to the default handling.
				if (String.valueOf(9008).equals(message)) {
					KSConfirm2015 confirm2015 = new KSConfirm2015(getFrameShell(), Messages.note_unbounded) {
						@Override
						public boolean saveOrUpate() {
							close();
							MainCtrl.getInstance().launchFreePhoneWithKey(null, null, KSKey.FUNCTIONKEY.KEY_SMS.name());
							return true;
						}

						@Override
						public void onCancel() {
							close();
						}
					};
					confirm2015.setMessage(Messages.industrial_boundnspod);
					confirm2015.setCancelText(Messages.base_cancel);
					confirm2015.open();
					NoteSendNoteShell.this.close();
				} else {
					super.doException(ex);
				}
			}
		});
		scrollComposite.refreshLayout();// 重新布局
	}

	// 添加号码
	private void addNoteItem(String[] note) {
		// A null item or one with no elements is ignored.
		if (note == null || note.length < 1) {
			return;
		}

		new NoteItem(numberContainer, note, new Listener() {
			public void handleEvent(Event event) {
				String[] data = (String[]) event.data;
				// Arrays compare by identity, so this removes exactly the instance stored in
				// numberList.
				numberList.remove(data);// 从号码列表中移除该号码
				Widget widget = event.widget;
				if (widget instanceof Composite) {
					Composite comp = (Composite) widget;
					if (comp != null && !comp.isDisposed()) {
						comp.dispose();
					}
					numberHeader.redraw();
					scrollComposite.refreshLayout();// 重新布局
				}
			}
		});
	}

	public void refreshTitle() {
		okButton.setLabel(Messages.note_sendnote);
	}

	@Override
	public boolean saveOrUpate() {
		okButton.setFocus();

		final List<String> nums = new ArrayList<String>();
		// Checks run in this order: at least one number, then a non-empty signature, then the
		// combined length.
		if (numberList == null || numberList.size() < 1) {
			KSPromptDialog.showErrorShort(getShell(), Messages.note_adnumber);
			return false;
		}
		for (String[] array : numberList) {
			nums.add(array[0]);
		}
		String signStr = signText.getText().trim();
		if (KSUtil.isEmpty(signStr)) {
			KSPromptDialog.showErrorShort(getShell(), KSValidateDialog.notEmptyMessage(Messages.note_send));
			return false;
		}
		// The signature is wrapped in 【】 and appended after the body, so body "Hi" and signature
		// "Shop" give "Hi【Shop】".
		signStr = "【" + signStr + "】";
		String contentStr = KSUtil.getString(contentText.getText().trim() + signStr);

		// The limit is checked against maxLength plus the two brackets, which equals the server's
		// original maxlength. The error message, however, states the range as 1 to maxLength.
		if (KSUtil.isEmpty(contentStr) || contentStr.length() > maxLength + prefixLength) {
			KSPromptDialog.showErrorShort(getShell(),
					KSValidateDialog.lengthRangeMessage(Messages.note_ducount, 1, maxLength));
			return false;
		}

		// 1 means send now and 2 means send at the chosen time; the date, hour and minute are sent
		// in both cases.
		int send = 1;
		if (realtimeButton.getSelection()) {
			send = 1;// 实时发送
		} else {
			send = 2;// 定时发送
		}
		Date dateTime = sendTime.getSelection();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateTime);

		Map<String, Object> valueMap = new HashMap<String, Object>();

		// The key comes from the status query, and tels holds the numbers joined by
		// KSUtil.list2String.
		String responseUrl = "/openapi5.php?action=sendsms&apikey=" + apiKey;
		valueMap.put("tels", KSUtil.list2String(nums));
		valueMap.put("content", contentStr);
		valueMap.put("send", send);
		valueMap.put("send_by_time", KSUtil.dateToString(dateTime));
		valueMap.put("hour", calendar.get(Calendar.HOUR_OF_DAY));
		valueMap.put("minute", calendar.get(Calendar.MINUTE));
		valueMap.put("url", responseUrl);

		setProgressVisible(true);
		ctrl.sendNote(getShell(), valueMap, new KsCommCommandImpl(this) {
			@Override
			public void doSuccess(Object obj) {
				KSPromptDialog.showPrompt(getFrameShell(), Messages.note_sendsuccess, true);
			}
		});

		// Returns true as soon as the request starts; success is reported later by the callback's
		// prompt.
		return true;
	}

	/** 判断号码是否唯一 */
	private boolean isNumberUnique(String number) {
		// Scans numberList in order, comparing index 0; null entries never match.
		for (String[] arr : numberList) {
			String num = arr[0];
			if (num != null && num.equals(number)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Wraps the given array as the only entry, so nums[0] must be the mobile number. Null or empty
	 * input means no preset numbers.
	 */
	public static void show(Shell parent, String[] nums) {
		List<String[]> numList = null;
		if (nums != null && nums.length > 0) {
			numList = new ArrayList<String[]>();
			numList.add(nums);
		}
		showWithList(parent, numList);
	}

	public static void showWithList(Shell parent, List<String[]> nums) {
		// If a window is still open it is toggled minimized and the new numbers are ignored.
		// Otherwise a new window is built, given its numbers before initData reads them, sized,
		// centered and opened.
		if (instance != null && !instance.isClosed()) {
			instance.toggleMinimized();
		} else {
			instance = new NoteSendNoteShell(parent);
			instance.setNumbers(nums);
			instance.setSize(645, 515);
			instance.initData();
			instance.centerShellIfValid(instance);
			instance.open();
		}
	}

	public void setNumbers(List<String[]> nums) {
		this.initialNumbers = nums;
	}
}
