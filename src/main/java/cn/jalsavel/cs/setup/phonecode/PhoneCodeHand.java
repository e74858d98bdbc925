/*
 * Lays out a three-column form for mobile code: a code box with copy and check links, a sample
 * image, and a preview URL field with a preview link. One click listener serves all three links
 * and tells them apart by their text. Callers fill the box with setCode and should call setShell
 * and setParams before a preview, because the preview job builds its URL from
 * codeShell.buildTestUrl(cfgId) plus extraParams; any exception there is only printed.
 */
package cn.jalsavel.cs.setup.phonecode;

import cn.jalsavel.cs.setup.generatecode.GenerateCodeShell;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class PhoneCodeHand implements ResourceUiInterface{

	private Composite parent;
	
	
	
	private GenerateCodeShell codeShell;
	
	/**
	 * The layout is built at once, so codeText exists as soon as the constructor returns.
	 */
	public PhoneCodeHand(Composite parent,int style) {
		this.parent=parent;
		this.buildLayout(this.parent);
		}

	private Text codeText;


	private Integer cfgId;
	private String extraParams;
	public void buildLayout(Composite composite) {
		GridLayout gridLayout=new GridLayout(3,false);
		gridLayout.marginTop=10;
		gridLayout.marginBottom=10;
		gridLayout.marginRight=10;
		gridLayout.marginLeft = 8;
		gridLayout.marginWidth=0;
		gridLayout.verticalSpacing = 15;
		composite.setLayout(gridLayout);
		composite.setBackground(swtResources.getColor(R.color_white));
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		// This label spans two rows at the top to line up with the code box, which also spans two
		// rows beside the copy and check links.
		Label movingLabel = projectGuiUtil.createRightLabel(composite,Messages.code_movingicon2+"：");
		GridData leftGridData = (GridData) movingLabel.getLayoutData();
		leftGridData.verticalIndent=5;
		leftGridData.grabExcessVerticalSpace=true;
		leftGridData.verticalAlignment=SWT.TOP;
		leftGridData.verticalSpan=2;
		Image codeimage = swtResources.getImage(R.code_sampleimg);
		int iconWidth = codeimage.getBounds().width;

		codeText = projectGuiUtil.createText(composite, SWT.BORDER | SWT.WRAP
				| SWT.V_SCROLL,
				4000, null);
		GridData ce = new GridData(GridData.FILL_VERTICAL);
		// Widths follow the sample image width: for a 300 px image the code box hints 276 px and
		// the preview field 295 px.
		ce.widthHint = iconWidth - 24;
		ce.verticalSpan=2;
		codeText.setLayoutData(ce);
		CLabel copyCodeLabel = projectGuiUtil.createCLabelLink(composite, Messages.code_compycode);
		GridData copyCodeLabelGd = new GridData();
		copyCodeLabelGd.verticalIndent=5;
		copyCodeLabel.setLayoutData(copyCodeLabelGd);
		CLabel detectionCodeLabel = projectGuiUtil.createCLabelLink(composite, Messages.code_detectionCode);
		GridData detectionCodeLabelGd = new GridData();
		detectionCodeLabelGd.grabExcessVerticalSpace=true;
		detectionCodeLabelGd.verticalAlignment=SWT.TOP;
		detectionCodeLabel.setLayoutData(detectionCodeLabelGd);
		
		Label sampleimgLabel = projectGuiUtil.createRightLabel(composite,Messages.code_sampleimg+"：");
		GridData sampleimgLabelGd = (GridData) sampleimgLabel.getLayoutData();
		projectGuiUtil.createLabel(composite, R.code_sampleimg);
		// Empty label fills column three so the preview row starts in column one.
		projectGuiUtil.createLabel(composite);
		
		Label previewTitle = projectGuiUtil.createRightLabel(composite,Messages.code_previewurl+"：");
		GridData previewTitleGd = (GridData) previewTitle.getLayoutData();
		final Text previewUrlText = projectGuiUtil.createText(composite, SWT.BORDER);
		GridData pre = new GridData();
		pre.widthHint = iconWidth - 5;
		previewUrlText.setLayoutData(pre);
		String httpUrl = Httptools.getBsHost();
		// The field is prefilled with the scheme of the BS host; a host with neither prefix leaves
		// it empty.
		if(httpUrl!=null&&httpUrl.startsWith("http://")){
			previewUrlText.setText("http://");
		}else if(httpUrl!=null&&httpUrl.startsWith("https://")){
			previewUrlText.setText("https://");
		}
		CLabel previewLabel = projectGuiUtil.createCLabelLink(composite, Messages.code_preview);
		
		
		
		
		MouseClickListener mouseClickListener = new MouseClickListener() {
			
			@Override
			public void mouseClick(MouseEvent e) {
				Widget widget = e.widget;
				// Links are matched by text, so their labels must keep the Messages strings.
				if(widget instanceof CLabel){
					CLabel clink = (CLabel) widget;
					String text = clink.getText();
					if(Messages.code_compycode.equals(text)){
						// The whole box is selected before copy so the full code reaches the
						// clipboard.
						codeText.selectAll();
						codeText.copy();
						KSPromptDialog.showPromptDefault(codeText.getShell(), Messages.code_copysucc);	
					}else if(Messages.code_detectionCode.equals(text)){
						String code = getCode();
						PhoneDetectionCode detectionCode = new PhoneDetectionCode(codeText.getShell(), code);
						detectionCode.open();
					}else if(Messages.code_preview.equals(text)){
						// No preview when the code box is blank.
						if(StringUtils.trimToNull(codeText.getText().trim())==null){
							return;
						}
						String urlText = "";
						// The field is read here on the UI thread, because SWT widgets may only be
						// touched from that thread and the job runs in the background.
						if(previewUrlText!=null&&!previewUrlText.isDisposed()){
							urlText = previewUrlText.getText().trim();
						}
						final String url = urlText;
						Job job = new Job("preview") {
							@Override
							protected IStatus run(IProgressMonitor monitor) {
								final StringBuilder param;
								try {
									param = codeShell.buildTestUrl(cfgId);
									if(extraParams!=null&&!"".equals(extraParams)){
										param.append(extraParams);
									}
									String bgUrl = url;
									if(bgUrl.equalsIgnoreCase("http://")||bgUrl.equalsIgnoreCase("https://")){
										bgUrl = "";
									}
									String encodeUrl ="" ;
									try {
										// UTF-8 is always supported, so encodeUrl stays empty only
										// when bgUrl is.
										encodeUrl = URLEncoder.encode(bgUrl, "utf-8");
									} catch (UnsupportedEncodingException e) {
									}
									if(!"".equals(encodeUrl)){
										param.append("&bgUrl=").append(encodeUrl);
									}
									SWTUtil.programLaunchByIE(param.toString());	
								} catch (Exception e) {
									PrintInfoUtil.print(e);
								}
								 // The job reports OK whether or not the launch succeeded.
								 return Status.OK_STATUS;
							}
						};
						job.schedule();
					}	
				}
			}
		};
		copyCodeLabel.addMouseListener(mouseClickListener);
		detectionCodeLabel.addMouseListener(mouseClickListener);
		previewLabel.addMouseListener(mouseClickListener);
	
		}
	


	public void setCode(String code) {
		this.codeText.setText(code);
	}

	/**
	 * Returns the code with surrounding whitespace trimmed.
	 */
	public String getCode() {
		String s = this.codeText.getText().trim();
		return s;
	}




	@Override
	public void refreshSkin() {}

	@Override
	public void initData() {}

	@Override
	public boolean saveOrUpate() {
		return false;
	}



	/**
	 * cfgId is passed to buildTestUrl and extraParams is appended after it when non-empty.
	 */
	public void setParams(Integer cfgId, String extraParams) {
		this.cfgId = cfgId;
		this.extraParams = extraParams;
	}

	public void setShell(GenerateCodeShell codeShell) {
		this.codeShell = codeShell;
	}
}
