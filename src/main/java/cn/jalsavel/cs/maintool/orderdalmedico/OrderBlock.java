/*
 * Builds an appointment card as HTML from an appointment record, lets the user edit it in a rich
 * editor or as raw markup, and sends it. fillTemplate picks a template, replaces each {$label}
 * placeholder with a record value and tags the enclosing element with a title attribute naming
 * that label. saveOrUpate reads those titles back out of the edited HTML, writes the values into
 * the same record through bean setters, validates it, saves it through DialogListCtrl and then
 * sends the HTML to the visitor. Two tab labels switch a StackLayout between an HtmlEditor page
 * and a plain text page; each page is built on first show and synced from the other on every
 * switch.
 */
package cn.jalsavel.cs.maintool.orderdalmedico;

import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.DialogListCtrl;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.commoncfg.CcAppointCardTempForm;
import cn.jalsavel.web.form.onlinecs.OcAppointRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Relies on inherited helpers such as swtResources, frameUtil, projectGuiUtil and
 * createButtonBarWith, and overrides the superclass's saveOrUpate hook.
 */
public class OrderBlock extends LeaveWordDialog {

	private DialogListCtrl dialogListCtrl;

	private Composite contentPanel;

	private StackLayout stackLayout;

	private CLabel diagramLabel;

	private CLabel codeLabel;

	private CLabel selectedLabel;

	private HtmlEditor htmlEditor;

	private Text codeText;

	/**
	 * Set by fillTemplate and later filled and validated by saveOrUpate, so fillTemplate must run
	 * before the user can send.
	 */
	private OcAppointRecordForm appointRecord;

	/**
	 * DOTALL lets the lazy groups in both patterns span line breaks in the markup, and
	 * CASE_INSENSITIVE matches tags and the title attribute in any case.
	 */
	private static int exFlag = Pattern.MULTILINE | Pattern.DOTALL
			| Pattern.CASE_INSENSITIVE;

	/**
	 * Parallel to fieldNames: the label at index i is the placeholder text, and fieldNames[i] is
	 * the bean property read or written for it. Both arrays must keep the same length and order.
	 */
	private String[] fieldLabels = { "患者姓名", "性别", "年龄", "预约号", "预约科室",
			"预约专家", "预约时间", "联系方式" };

	private String[] fieldNames = { "patient", "sex", "age", "appId", "office",
			"doctor", "apptime", "connectWay" };
	
	public OrderBlock(Shell parentShell, DialogListCtrl dialogListCtrl) {
		super(parentShell);
		this.dialogListCtrl = dialogListCtrl;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.dialog_sendorderbblock);
		shell.setSize(800, 600);
	}

	@Override
	public void createContent(Composite parent) {
		setCompactTitle(Messages.dialog_sendorderbblock);
		stackLayout = new StackLayout();
		Composite topPanel = new Composite(parent, SWT.NULL);
		Image topImage = swtResources.getImage(R.code_card);
		GridData topData = new GridData(GridData.FILL_HORIZONTAL);
		// The tab strip is exactly as tall as its background image.
		topData.heightHint = topImage.getBounds().height;
		topPanel.setLayoutData(topData);

		topPanel.setBackgroundImage(topImage);
		topPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout topLayout = frameUtil.createGridLayout(2);
		topLayout.marginLeft = 15;
		topLayout.horizontalSpacing = 10;
		topPanel.setLayout(topLayout);

		Composite bottomPanel = new Composite(parent, SWT.NULL);
		bottomPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bottomPanel.setLayout(frameUtil.createGridLayout(2));
		bottomPanel.setBackground(swtResources.getColor(R.color_white));

		contentPanel = new Composite(parent, SWT.NULL);
		contentPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		contentPanel.setLayout(stackLayout);
		// Selecting the diagram tab here builds the HtmlEditor at once. createCodeText later
		// copies from that editor, so this order must hold.
		diagramLabel = createTabLabel(topPanel, Messages.ororder_diagram,
				contentPanel);
		selectLabel(diagramLabel);// 选中图表显示
		codeLabel = createTabLabel(topPanel, Messages.ororder_code,
				contentPanel);
	
		// The code tab starts unselected, and this white text matches the unselected style that
		// selectLabel applies.
		codeLabel.setForeground(swtResources.getColor(R.color_white));

		createButtonBarWith(parent, Messages.file_send,
				Messages.base_cancel);
	}

	private CLabel createTabLabel(Composite parent, String text,
			Composite content) {
		final CLabel tabLabel = projectGuiUtil.createCLabel(parent,
				SWT.CENTER, text);
		GridData data = new GridData(SWT.FILL, GridData.END, false, true);
		Image image = swtResources.getImage(R.code_buttonnon);
		data.widthHint = image.getBounds().width;
		data.heightHint = image.getBounds().height;
		tabLabel.setFont(swtResources.getBoldFont(FontResources.f10));
		tabLabel.setLayoutData(data);
		tabLabel.setBackground(image);
		// The label takes the outline of its image as its shape.
		Region region = KSUtil.getRegion(image);
		tabLabel.setRegion(region);
		region.dispose();
		tabLabel.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				selectLabel(tabLabel);
			}
		});

		// Each tab owns one page composite in the stack, stored under KS.NAME so that
		// showLabelContent can find it.
		if (content != null) {
			Composite view = new Composite(content, SWT.NULL);
			GridLayout layout = frameUtil.createGridLayout(1);
			layout.marginTop = 3;
			layout.marginLeft = 1;
			layout.marginRight = 1;
			layout.marginBottom = 1;
			view.setLayout(layout);
			view.setBackground(swtResources
					.getColor(R.color_bluee4));
			tabLabel.setData(KS.NAME, view);
		}

		return tabLabel;
	}

	/**
	 * Ignores null and a click on the current tab; otherwise it restyles the old tab as
	 * unselected, styles the new one as selected and shows its page.
	 */
	private void selectLabel(CLabel selectItem) {
		if (selectItem != null && !selectItem.equals(selectedLabel)) {
			if (selectedLabel != null && !selectedLabel.isDisposed()) {
				selectedLabel.setBackground(swtResources
						.getImage(R.code_buttonnon));
				selectedLabel.setForeground(swtResources
						.getColor(R.color_white));
			}
			selectedLabel = selectItem;
			selectedLabel.setBackground(swtResources
					.getImage(R.code_buttonsel));
			selectedLabel
					.setForeground(swtResources.getColor(R.color_black));
			showLabelContent(selectItem);
		}

	}

	private void showLabelContent(CLabel item) {
		if (item == null)
			return;
		Composite content = (Composite) item.getData(KS.NAME);
		Control[] controls = content.getChildren();
		// A page is populated only the first time it is shown, when it has no children yet.
		if (controls == null || controls.length < 1) {
			if (diagramLabel == item) {
				createHtmlEditor(content);
				content.layout();
			} else if (codeLabel == item) {
				createCodeText(content);
				content.layout();
			}
		}

		PrintInfoUtil.print("diagramItem:" + (diagramLabel == item)
				+ " codeItem:" + (codeLabel == item));
		// Switching to the diagram pushes the trimmed raw markup into the editor, and switching to
		// code pulls the editor's HTML into the text, so edits made in either view survive a
		// switch.
		if (diagramLabel == item && codeText != null) {
			String html = codeText.getText().trim();
			htmlEditor.setContent(html);
		} else if( codeLabel == item && htmlEditor != null){
			codeText.setText(htmlEditor.getContent());
		}

		stackLayout.topControl = content;
		contentPanel.layout();
	}

	private void createHtmlEditor(Composite parent) {
		htmlEditor = new HtmlEditor(parent, SWT.NULL);

	}

	private void createCodeText(Composite parent) {
		codeText = projectGuiUtil.createText(parent, SWT.MULTI | SWT.V_SCROLL
				| SWT.WRAP, 4000, null);
		codeText.setLayoutData(new GridData(GridData.FILL_BOTH));
		codeText.setText(KSUtil.getString(htmlEditor.getContent()));
	}

	/**
	 * Chooses the phone template when the visitor's terminal type is "tt_mb" and the standard
	 * template otherwise, then substitutes the record values into it. Nothing is rendered if the
	 * editor does not exist yet, but the record is still stored.
	 */
	public void fillTemplate(CcAppointCardTempForm template,
			OcAppointRecordForm appointRecord) {
		this.appointRecord = appointRecord;
		if (htmlEditor != null) {
			Long recId = appointRecord.getRecId();
			TdVisitorInfoForm visitorInfo = dialogListCtrl.memoryService
					.getVisitorInfo(recId);
			String temp = "";
			if (visitorInfo != null) {
				String terminalType = visitorInfo.getTerminalType();
				if (terminalType != null && terminalType.equals("tt_mb")) {
					temp = KSUtil.getString(template.getPhoneCode());
					String apptime = appointRecord.getApptime();
					if (apptime == null) {
						apptime = KSUtil.dateToTimestampString(new Date());
					}
					// For phone templates the appointment time, or the current time if it is
					// missing, is reformatted by KSUtil.getPhoneApptime and stored back into the
					// record when the result is non-empty.
					apptime = KSUtil.getPhoneApptime(apptime);
					if (KSUtil.isNotEmpty(apptime)) {
						appointRecord.setApptime(apptime);
					}
				} else {
					temp = KSUtil.getString(template.getTempCode());
				}
			} else {
				temp = KSUtil.getString(template.getTempCode());
			}

			// Templates of four characters or fewer are shown without substitution.
			if (appointRecord != null && temp.length() > 4) {

				// A missing time defaults to the current time, so that its placeholder always has
				// a value.
				if (appointRecord.getApptime() == null) {
					appointRecord.setApptime(new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss").format(new Date()));
				}
				// replaces {$label} placeholders with the record's values and tags the element with title="label"
				Pattern p = Pattern.compile(
						"<([^>]*?)>([^>]*?)\\{\\$(.*?)\\}([^<]*?<)", exFlag);
				// Example: "<td>Time {$label}</td>" gives group 1 "td", group 2 "Time ", group 3
				// "label" and group 4 "<". It is rewritten as "<td title="label">Time VALUE<", and
				// "/td>" stays in place for the next match or appendTail.
				Matcher m = p.matcher(temp);
				StringBuffer sb = new StringBuffer();
				StringBuilder reSb = new StringBuilder();
				String val = null;
				while (m.find()) {
					// getFieldValue returns "" for an unknown label, so such a placeholder is
					// cleared rather than kept.
					val = getFieldValue(m.group(3), appointRecord);
					PrintInfoUtil.print("getOrderValue:" + val
							+ "  m.group()==" + m.group());
					PrintInfoUtil.print("1:" + m.group(1) + " 2=" + m.group(2)
							+ " 3=" + m.group(3) + " 4=" + m.group(4));
					if (val == null) {
						m.appendReplacement(sb,
								Matcher.quoteReplacement(m.group()));
						continue;
					}
					reSb.setLength(0);
					reSb.append("<").append(m.group(1)).append(" title=\"")
							.append(m.group(3)).append("\">")
							.append(KSUtil.getString(m.group(2))).append(val)
							.append(KSUtil.getString(m.group(4)));
					// quoteReplacement stops "$" or "\" inside a value from being read as a group
					// reference.
					m.appendReplacement(sb, Matcher.quoteReplacement(reSb.toString()));

				}
				m.appendTail(sb);

				temp = sb.toString();

			}
			htmlEditor.setContent(KSUtil.getString(temp));

		}
	}

	/**
	 * Finds the label's index, then reads the matching property through its JavaBean getter and
	 * converts it with KSUtil.getString. An unknown label, a null input or any reflection
	 * exception yields "".
	 */
	private String getFieldValue(String fieldLabel,
			OcAppointRecordForm appointRecord) {
		String value = "";
		if (fieldLabel == null || appointRecord == null)
			return value;

		for (int i = 0; i < fieldLabels.length; i++) {
			if (fieldLabels[i].equals(fieldLabel)) {
				try {
					PropertyDescriptor pd = new PropertyDescriptor(
							fieldNames[i], appointRecord.getClass());
					Method readMethod = pd.getReadMethod();
					value = KSUtil.getString(readMethod.invoke(appointRecord));
				} catch (Exception e) {
				}
				break;
			}
		}
		if (value == null || value.length() < 1) {
			value = "";
		}

		return value;
	}

	/**
	 * Blank values become null. Otherwise the value is converted to the property type: Date goes
	 * through stringToDateAuto and other types through their String constructor, so "12" becomes
	 * Long 12, for example. The setter is then invoked, and any failure is only printed.
	 */
	private void setFieldValue(String fieldLabel, String value,
			OcAppointRecordForm appointRecord) {
		PrintInfoUtil.print(fieldLabel + " = " + value);
		if (fieldLabel == null || appointRecord == null)
			return;
		value = StringUtils.trimToNull(value);
		for (int i = 0; i < fieldLabels.length; i++) {

			if (fieldLabels[i].equals(fieldLabel)) {
				try {
					PropertyDescriptor pd = new PropertyDescriptor(
							fieldNames[i], appointRecord.getClass());
					Class<?> type = pd.getPropertyType();

					Object vto = value;
					if (vto != null) {
						if (Date.class.isAssignableFrom(type)) {
							vto = KSUtil.stringToDateAuto(value);
						} else {
							Constructor<?> vc = type
									.getConstructor(String.class);
							vto = vc.newInstance(value);
						}

					}

					Method writeMethod = pd.getWriteMethod();
					writeMethod.invoke(appointRecord, vto);

				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
			}
		}

	}

	@Override
	public boolean saveOrUpate() {
		// Reads from whichever view is active, since the other view may be stale.
		String html = selectedLabel == diagramLabel ? htmlEditor.getContent()
				: codeText.getText().trim();
		html = normalizeColors(html);
		// HTML over 4000 bytes shows an error and returns false, so the dialog stays open.
		if (!KSValidateUtil.isMaxBytes(html, 4000)) {
			KSPromptDialog.showErrorShort(
					getShell(),
					KSValidateDialog.tooLargeBytesMessage(	Messages.dialog_sendorderbblock, 4000));
			return false;
		}
		String trimmedHtml = html.trim();
		if (trimmedHtml.length() > 4) {
			// Example: "<td title="label">Time Li<" yields the label "label" and the value "Time
			// Li". The quotes around the title are optional.
			Pattern p = Pattern
					.compile(
							"<[^>]*? title=\"?([^\\s\">]+)\"?[^>]*?>([^<]*?)<",
							exFlag);
			Matcher m = p.matcher(trimmedHtml);
			PrintInfoUtil.print(trimmedHtml);
			while (m.find()) {
				String fieldLabel = StringUtils.trimToNull(m.group(1));
				String fieldValue = StringUtils.trimToNull(m.group(2));
				if (fieldValue != null) {
					// Leading and trailing &nbsp; entities are removed from each value.
					fieldValue = fieldValue.replaceAll("^(&nbsp;)*|(&nbsp;)*$", "");

				}
				// A label that is not in fieldLabels matches no property and leaves the record
				// unchanged.
				setFieldValue(fieldLabel, fieldValue, appointRecord);

			}
			PrintInfoUtil.readBeanProperties(appointRecord);
		}

		// Validation may also rewrite the appointment time into timestamp form before the save.
		if (validateForm(appointRecord)) {

			setProgressVisible(true);
			// The HTML is wrapped in a span marked user="ks" and captured as final for the
			// callback.
			final String htmlContent = KSUtil.getString("<span user=\"ks\">" + html + "</span>");

			// The callback sends the wrapped HTML to the visitor, hides the frame shell if it is
			// still alive and shows the success prompt.
			dialogListCtrl.saveOrder(getFrameShell(), appointRecord,
					new KsCommCommandImpl(this) {
						@Override
						public void execute(Object returnObj) {
							MainCtrl.getInstance().getMessageCtrl().sendMessageToVisitor(KSUtil.getString(htmlContent));

							if (getFrameShell() != null && !getFrameShell().isDisposed()) {
								getFrameShell().setVisible(false);
							}
							KSPromptDialog.showPrompt(getFrameShell(),
								Messages.ororder_sendsucc, true);
						}
					});

		}
		return true;
	}

	/**
	 * Makes two passes. The first removes whitespace around ":" and ";" inside style attributes,
	 * and the second rewrites rgb(...) colours as hex.
	 */
	private String normalizeColors(String html) {
		// Null input, or input shorter than ten characters, is returned unchanged.
		if (html == null || html.length() < 10) {
			return html;
		}

		Pattern p = Pattern.compile("(?ims)style\\s*=\\s*\"[^\"]*\"");

		Matcher m = p.matcher(html);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String v = m.group();
			m.appendReplacement(sb,
					Matcher.quoteReplacement(v.replaceAll("\\s*(:|;)\\s*", "$1")));
		}
		m.appendTail(sb);
		html = sb.toString();

		// The leading \s* is consumed as well, so "color: rgb(...)" ends up as "color:#...".
		p = Pattern.compile("(?ims)\\s*rgb\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)");

		m = p.matcher(html);
		sb.setLength(0);
		while (m.find()) {
			// Example: rgb(255,0,16) gives "ff", "0" padded to "00" and "10", which together make
			// "#ff0010".
			int r = Integer.valueOf(m.group(1));
			int g = Integer.valueOf(m.group(2));
			int b = Integer.valueOf(m.group(3));
			String red = Integer.toHexString(r);
			String green = Integer.toHexString(g);
			String blue = Integer.toHexString(b);
			if (red.length() < 2) {
				red = "0" + red;
			}
			if (blue.length() < 2) {
				blue = "0" + blue;
			}
			if (green.length() < 2) {
				green = "0" + green;
			}
			m.appendReplacement(sb, "#" + red + green + blue);
		}

		m.appendTail(sb);

		return sb.toString();
	}

	/**
	 * Collects every problem into one message so that the user sees them all at once. A null
	 * record returns false with no prompt.
	 */
	private boolean validateForm(OcAppointRecordForm appointRecord) {
		if (appointRecord != null) {
			String appId = KSUtil.getString(appointRecord.getAppId());
			String patient = KSUtil.getString(appointRecord.getPatient());
			String apptime = KSUtil.getString(appointRecord.getApptime());
			String age = KSUtil.getString(appointRecord.getAge());
			String sex = KSUtil.getString(appointRecord.getSex());
			String office = KSUtil.getString(appointRecord.getOffice());
			String doctor = KSUtil.getString(appointRecord.getDoctor());
			String connectWay = KSUtil.getString(appointRecord.getConnectWay());
			StringBuffer alertMsg = new StringBuffer();
			if (KSUtil.isEmpty(appId)) {
				alertMsg.append(KSValidateDialog
						.notEmptyMessage(Messages.ororder_id));
			} else if (appId.length() > 50) {
				alertMsg.append(KSValidateDialog.tooLargeMessage(
						Messages.ororder_id, 50));
			}

			if (KSUtil.isEmpty(patient)) {
				alertMsg.append(KSValidateDialog
						.notEmptyMessage(Messages.ororder_name));
			} else if (patient.length() > 50) {
				alertMsg.append(KSValidateDialog.tooLargeMessage(
						Messages.ororder_name, 50));
			}
			if (KSUtil.isEmpty(apptime)) {
				alertMsg.append(KSValidateDialog
						.notEmptyMessage(Messages.ororder_time));
			} else if (apptime.length() > 20) {
				alertMsg.append(KSValidateDialog.tooLargeMessage(
						Messages.ororder_time, 20));
			} else {
				// A time that parses as a short date is rewritten as a timestamp string; any other
				// value is left unchanged.
				Date date = KSUtil.stringToShortDate(apptime);
				if (date != null) {
					appointRecord.setApptime(KSUtil.dateToTimestampString(date));
				}
			}
			// Age, sex, office, doctor and contact are optional and are only checked for length.
			if (age.length() > 20) {
				alertMsg.append(KSValidateDialog.tooLargeMessage(
						Messages.ororder_age, 20));
			}
			if (sex.length() > 10) {
				alertMsg.append(KSValidateDialog.tooLargeMessage(
						Messages.ororder_sex, 10));
			}
			if (office.length() > 100) {
				alertMsg.append(KSValidateDialog.tooLargeMessage(
						Messages.ororder_division, 100));
			}
			if (doctor.length() > 100) {
				alertMsg.append(KSValidateDialog.tooLargeMessage(
						Messages.ororder_expert, 100));
			}
			if (connectWay.length() > 30) {
				alertMsg.append(KSValidateDialog.tooLargeMessage(
						Messages.statustype_contact_way,
						30));
			}

			if (alertMsg.length() == 0)
				return true;
			else {
				KSValidateDialog.showPrompt(getShell(),
						alertMsg.toString());
			}
		}

		return false;
	}


}
