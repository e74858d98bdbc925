/*
 * Hosts an embedded SWT browser in a fixed 800x600 window and drives local HTML templates through
 * JavaScript calls: the code preview page, the icon picker page, and a generated page that posts
 * code to a remote preview endpoint. Each navigation clears pageLoaded, and work that arrives
 * before the page finishes (pendingCode, iconSrcList) is queued and replayed by the progress
 * listener on completion. The page talks back by changing its document title: a title ending in
 * "close" closes the window, "Preview" launches the external preview, and a title starting with
 * "§" reports an icon choice. currentUrl records which template is loaded so callers only navigate
 * when it differs.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.generatecode2.BaseAdvIcon;
import cn.jalsavel.web.form.generatecode2.Gc2FloatAdvancedIconForm;
import cn.jalsavel.web.form.generatecode2.Gc2GroupingAdvancedIconForm;
import cn.jalsavel.web.form.generatecode2.Gc2InviteAdvancedIconForm;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GenerateCodePreview extends KSFrame2015{
	/**预览模板*/
	private String previewPageUrl = "file://"+FileUtil.getAppPath().replaceAll("\\\\", "/")+"/plugins/priview.html";
	/**图标模板*/
	private String imagePageUrl = "file://"+FileUtil.getAppPath().replaceAll("\\\\", "/")+"/plugins/showimg.html";


	/**
	 * True from the moment previewCode attaches its one-shot title listener until that listener
	 * sees the Preview title; while true, further previewCode calls only update backgroundUrl.
	 */
	private boolean previewPending = false;
	private String backgroundUrl;
	private Browser browser;
	protected KSArrowBtn okButton;
	protected CLabel titleLabel;
	protected CLabel hintLabel;
	/**
	 * Set by the progress listener when a load completes and cleared by every setBrowserUrl or
	 * setBrowserText, so JavaScript is only executed once the template's functions exist.
	 */
	private boolean pageLoaded;
	/**
	 * Code waiting for the preview template to finish loading; writeCode2 clears it once it has
	 * been written.
	 */
	private String pendingCode;
	private String pendingSource;
	private String pendingImgUrl;
	/**
	 * Non-null only between a bind call and the first renderIcons run that reaches the page; the
	 * progress listener uses it to decide whether icons still need drawing.
	 */
	private List<String> iconSrcList; //待显示的图片列表
	private Text targetText;
	private TitleListener iconTitleListener;
	/**
	 * Compared case-insensitively with the template URLs to skip reloading a page that is already
	 * shown; previewCode sets it to null, so the next template request navigates again.
	 */
	private String currentUrl;
	private List<BaseAdvIcon> iconList;
	private Composite bottomBar;

	public GenerateCodePreview(Shell parentShell) {
		super(parentShell.getShell(), SWT.NONE);
		titleCentered = true;
		initWindow(Messages.code_preview);
		setSize(800, 600);

	}

	public void refreshShell(){
		getShell().setSize(800, 600);
		getShell().setText(Messages.code_preview);
	}

	public void resizeShell(){
		getShell().setSize(800, 600);
	}

	@Override
	public void createBody(final Composite parent) {
		// The header canvas is held to a 30 pixel high strip, and the browser below takes all
		// remaining space.
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 30;
		bodyCanvas.setLayoutData(gd);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		browser = new Browser(parent, SWT.NONE);

		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Replays queued work after each load finishes, which makes calls made before the page was
		// ready take effect.
		browser.addProgressListener(new ProgressAdapter() {
			public void completed(final ProgressEvent event) {
				pageLoaded = true;
				if (pendingCode != null)
					writeCode2(pendingCode);
				if (pendingSource != null)
					previewCode(pendingSource, pendingImgUrl);
				if (iconSrcList != null) {
					renderIcons();
				}
			}
		});
		// Disposing the parent also disposes the browser through the overridden dispose.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(final DisposeEvent e) {
				dispose();
			}
		});
		// A null URL loads the preview template.
		setBrowserUrl(null);
		browser.addTitleListener(new TitleListener() {
			@Override
			public void changed(TitleEvent event) {
				// Besides closing on request from a page, this is how the generated preview script
				// shuts the window after opening a new window in Internet Explorer.
				if(event.title.endsWith("close")){
					browser.close();
					getShell().close();
				}
			}
		});

		bottomBar = new Composite(parent,SWT.NONE);
		GridData bottomBarData = new GridData(GridData.FILL_HORIZONTAL);
		bottomBarData.heightHint = 36;
		bottomBar.setLayoutData(bottomBarData);
		bottomBar.setBackgroundImage(swtResources.getImage(R.insideBar_bottomback));
		bottomBar.setBackgroundMode(SWT.INHERIT_FORCE);

		bottomBar.setLayout(frameUtil.createGridLayout(2));

		createButtonBar(bottomBar);
	}

	@Override
	public void dispose() {
		if (browser != null && !browser.isDisposed()) {
			browser.dispose();
		}
		super.dispose();
	}

	public void createButtonBar(Composite parent) {
		Composite buttonCmp = new Composite(parent, SWT.NONE);
		GridData buttonCmpData = new GridData(GridData.FILL_HORIZONTAL);
		final Image leftImage = swtResources.getImage(R.insideBar_bottomback);
		buttonCmpData.horizontalSpan=2;
		buttonCmpData.heightHint=leftImage.getBounds().height;
		buttonCmp.setLayoutData(buttonCmpData);
		buttonCmp.setLayout(frameUtil.createGridLayout(9));
		buttonCmp.setBackgroundImage(leftImage);
		buttonCmp.setBackgroundMode(SWT.INHERIT_FORCE);

		projectGuiUtil.createLabel(buttonCmp).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		okButton = new KSArrowBtn(buttonCmp,SWT.NONE);
		okButton.setLabel(Messages.base_ok);
		okButton.initImageWithFrames(R.widget_blueBtn,5,new Listener() {
			@Override
			public void handleEvent(Event event) {
				try{
					// execute returns false when the script cannot be run, for example when the
					// page defines no getUrl function; only then does the button close the window,
					// and any exception is ignored.
					if(!browser.execute("getUrl()")){
						close();
					}
				}catch(Exception ex){
				}
			}
		});
		frameUtil.createDefaultGridLabel(buttonCmp);
	}

	/**
	 * 设置浏览器展示路径
	 * @param url
	 */
	public void setBrowserUrl(String url){
		// Falls back to the same template path held in previewPageUrl.
		if(url==null){
			url = "file://"+FileUtil.getAppPath().replaceAll("\\\\", "/")+"/plugins/priview.html";
		}
		PrintInfoUtil.print(" browser url: "+url);
		browser.setUrl(url);
		// Cleared after setUrl so the completion of this new load is what sets it again.
		pageLoaded = false;
		currentUrl = url;
	}

	public void setBrowserText(String html){
		// Resets pageLoaded but leaves currentUrl as it was.
		browser.setText(html);
		pageLoaded = false;
	}

	private TitleListener getIconTitleListener(){
		// One listener instance is created and reused so bind calls can remove it before adding it
		// back, keeping it registered once.
		if(iconTitleListener==null) {
			iconTitleListener = new TitleListener() {
				@Override
				public void changed(TitleEvent event) {
					if (event.title.startsWith("§")) {
						String preImgSrc = event.title.replaceFirst("§", "");
						// A bare "§" carries no selection and just closes the window.
						if (preImgSrc.length() > 0) {
							if (targetText != null && !targetText.isDisposed()) {
								try {
									if(iconList!=null){
										// With an icon list the remainder is an index, so a title
										// of §3 selects the fourth icon and its preview image
										// source replaces the text; without a list the remainder
										// itself is written to the text.
										int index = Integer.valueOf(preImgSrc);
										BaseAdvIcon icon = iconList.get(index);
										preImgSrc = icon.getPreImgSrc();
										// The icon id is written only when the text already
										// carries a value entry, keeping id-based and URL-based
										// targets apart.
										if(targetText.getData("value")!=null){
											targetText.setData("value", icon.getIconId());
										}
									}
									targetText.setText(preImgSrc);
									// A control stored under the class key receives a synthetic
									// MouseDown so it can react to the new value; parse, index and
									// cast failures are swallowed.
									Control control = (Control) targetText.getData("class");
									if (control != null && !control.isDisposed()) {
										SWTUtil.doSwtEvent(control, SWT.MouseDown);
									}
								} catch (Exception e) {
                                }
							}
						}
						// Any title starting with "§" closes the window, whether or not the
						// selection succeeded.
						close();
					}
				}
			};
		}
		return iconTitleListener;
	}

	//************************************* 关键js的执行 ***********************************
	/**
	 * 展示代码
	 * @param html
	 */
	public void showCode(String html,boolean isPriview){
		if(isPriview){
			setBrowserUrl(previewPageUrl);
		}
		writeCode2(html);
	}

	public void writeCode2(String html){
		// Navigating clears pageLoaded, so the first call only queues the code; when the load
		// completes the progress listener calls this method again, the URL now matches, and the
		// code is written and the queue cleared.
		if(currentUrl==null||!currentUrl.equalsIgnoreCase(previewPageUrl)){
			setBrowserUrl(previewPageUrl);
		}
		if(pageLoaded) {
			pendingCode=html;
			// The converted code is placed inside a double-quoted JavaScript string argument to
			// the page's writeCode function.
			browser.execute("writeCode(\"" + KSUtil.string2Html(html) + "\")");
			pendingCode = null;
		} else {
			pendingCode = html;
		}
	}

	/**
	 * 在产品上预览页面
	 * @param gcCode
	 */
	public void previewCode(String gcCode,String bgUrl){
		backgroundUrl = bgUrl;
		// The stored background URL is still updated, so the pending launch uses the latest value.
		if(previewPending) {
			return;
		}
		browser.addTitleListener(new TitleListener() {
			private Boolean[] launched = new Boolean[] { false };
			@Override
			public void changed(TitleEvent event) {
				PrintInfoUtil.print(this+":Preview:"+event.title);
				// The background URL is encoded for the query string; on that title the external
				// preview is launched once, then the listener removes itself and clears
				// previewPending so a later previewCode can attach a new one.
				if("Preview".equals(event.title)) {
					synchronized (launched) {
						String bgUrl = "";
						try {
							bgUrl = URLEncoder.encode(backgroundUrl,"utf-8");
						} catch (UnsupportedEncodingException e) {

						}
						if(!launched[0] && previewPending) {
							launched[0] = true;
							SWTUtil.programLaunch(Httptools.getCoreUrl("nv_gc_preview_jump") + "?priview=yes&bgUrl="+bgUrl);
						}
						//只能统计一次
						browser.removeTitleListener(this);
						previewPending = false;
					}
				}
				// After every title event seen by this listener the page title is blanked through
				// script.
				if(browser != null && !browser.isDisposed()) {
					browser.execute("document.title='';");
				}

			}
		});
		previewPending = true;
		buildPreviewHtml(gcCode, bgUrl);
		// The generated page replaces the template, so currentUrl is cleared to force the next
		// writeCode2 or bind call to reload its template.
		currentUrl = null;
		pendingSource=null;
		pendingImgUrl=null;
	}

	/**
	 * 选择和绑定图标
	 * @param textImgUrl
	 * @param iconList
	 */
	public void bindIcons(Text textImgUrl,List<BaseAdvIcon> iconList, boolean flag) {
		// Preview image sources are collected first, and renderIcons draws one entry per element
		// of this list.
		if(iconList!=null) {
			List<String> iconSrcList = new ArrayList<String>();
			for(BaseAdvIcon icon : iconList) {
				iconSrcList.add(icon.getPreImgSrc());
			}
			this.iconSrcList = iconSrcList;
		}
		// The bottom bar with the OK button is removed, leaving the browser as the picker's only
		// control.
		bottomBar.dispose();
		this.targetText = textImgUrl;
		this.iconList = iconList;
		if(currentUrl==null||!currentUrl.equalsIgnoreCase(imagePageUrl)){
			setBrowserUrl(imagePageUrl);
		}
		// The cached listener is removed before being added so repeated binds do not register it
		// twice.
		if(iconTitleListener!=null) {
			browser.removeTitleListener(iconTitleListener);
		}
		browser.addTitleListener(getIconTitleListener());
		renderIcons();
	}

	/**
	 * 绑定默认图片链接给标题弹出层的调用
	 * @param targetText
	 * @param bindUrl  绑定图片链接
	 */
	public void bindDefaultImage(Text targetText,String bindUrl) {
		// A blank or whitespace-only URL leaves nothing to show, so the window closes instead.
		bindUrl = StringUtils.trimToNull(bindUrl);
		if(bindUrl == null) {
			close();
			return;
		}
		setBrowserUrl(bindUrl);
		this.targetText = targetText;
		if(this.iconTitleListener!=null) {
			browser.removeTitleListener(this.iconTitleListener);
		}
		browser.addTitleListener(getIconTitleListener());
		// After each load the page receives the target text's current, trimmed value so it can
		// mark it as the default image.
		browser.addProgressListener(new ProgressAdapter() {
			public void completed(final ProgressEvent event) {
				browser.execute("setDefImg('"+StringEscapeUtils.escapeJavaScript(GenerateCodePreview.this.targetText.getText().trim())+"')");
			}
		});
	}

	public void bindIconsWithListeners(List<BaseAdvIcon> iconList,ProgressListener progressListen,TitleListener titleListener) {
		if(iconList!=null) {
			List<String> iconSrcList = new ArrayList<String>();
			for(BaseAdvIcon icon : iconList) {
				iconSrcList.add(icon.getPreImgSrc());
			}
			this.iconSrcList = iconSrcList;
		}
		bottomBar.dispose();
		this.iconList = iconList;
		if(currentUrl==null||!currentUrl.equalsIgnoreCase(imagePageUrl)){
			setBrowserUrl(imagePageUrl);
		}
		// Removing before adding keeps a caller's listener from being registered twice when this
		// method is called again.
		if(titleListener != null){
			browser.removeTitleListener(titleListener);
			browser.addTitleListener(titleListener);
		}
		if(progressListen != null)
		{
			browser.removeProgressListener(progressListen);
			browser.addProgressListener(progressListen);
		}
		renderIcons();
	}


	private void renderIcons(){
		// Runs only once the image page has loaded and there is at least one icon; earlier calls
		// are repeated by the progress listener.
		if(pageLoaded && iconList != null && iconList.size() > 0) {
			PrintInfoUtil.print("clearimg():" + browser.execute("clearimg()"));
			// 按第一个图标的类型设置图片区域的列数和宽高
			BaseAdvIcon firstIcon = iconList.get(0);
			// The first icon decides the grid: invite icons give 2 columns at 50%, grouping and
			// float icons 4 at 25%, and any other type 5 at 20%, each with a 300 height argument.
			if(firstIcon instanceof Gc2InviteAdvancedIconForm) {
				browser.execute("setImgArea(2,'50%','300')");
			}else if(firstIcon instanceof Gc2GroupingAdvancedIconForm) {
				browser.execute("setImgArea(4,'25%','300')");
			}else if (firstIcon instanceof Gc2FloatAdvancedIconForm) {
				browser.execute("setImgArea(4,'25%','300')");
			}else {
				browser.execute("setImgArea(5,'20%','300')");
			}
			for(int i=0;i<iconSrcList.size();i++) {
				BaseAdvIcon icon = iconList.get(i);
				// Source, name and language type are each escaped for a single-quoted JavaScript
				// string before being passed to addImg.
				String addJs = "addImg('"+StringEscapeUtils.escapeJavaScript(StringUtils.trimToEmpty(icon.getPreImgSrc()))+"','"+ StringEscapeUtils.escapeJavaScript(KSUtil.getString(icon.getIconName()))+"','"+StringEscapeUtils.escapeJavaScript(String.valueOf(icon.getLanguageType()))+"')";
				browser.execute(addJs);
			}
			if(targetText != null) {
				// The current text is the default selection; when the text carries a value entry,
				// it is read as an icon id and the matching icon's image source is preselected
				// instead, and conversion errors keep the text value.
				String value = StringUtils.trimToNull(targetText.getText().trim());
				Object data = targetText.getData("value");
				if(data != null) {
					try {
						Integer iconId = NumberUtils.object2Integer(data);
						for(BaseAdvIcon icon : iconList) {
							if(iconId.equals(icon.getIconId())) {
								value = icon.getPreImgSrc();
								break;
							}
						}
					} catch (Exception e) {

					}
				}
				if(value != null) {
					browser.execute("selImg('"+StringEscapeUtils.escapeJavaScript(value)+"')");
				}
			}
			// Clearing the list stops the progress listener from drawing the same icons again on a
			// later load.
			iconSrcList = null;
		}
	}

	public void setPreviewTitle(String title) {
		// Does nothing until the body canvas exists; the canvas is redrawn so the new title
		// appears.
		if (bodyCanvas != null) {
			setText(KSUtil.getString(title));
			bodyCanvas.redraw();
		}
	}

	public Browser getBrowser() {
		return browser;
	}

	/**
	 * 生成预览窗口代码
	 * @param gcCode
	 */
	private void buildPreviewHtml(String gcCode, String bgUrl){
		PrintInfoUtil.print("-----GCCodePreviewDialog html=---"+gcCode);
		StringBuilder html = new StringBuilder();
		html.append("<script type=\"text/javascript\">");
		//如下为兼容IE10的脚本代码 start

		html.append("var isMsie10=false;");
		html.append("try{");
		// The pattern matches either an MSIE 10 token or a Trident rv: token in the user agent
		// string; if the check throws, isMsie10 stays false.
		html.append("isMsie10=navigator.userAgent.toLowerCase().search(/(msie 10\\s|trident.*rv:)([\\w.]+)/)!=-1;");
		html.append("}catch(e){}");
		html.append("try{");
		// The function is invoked immediately with the escaped code, writing a hidden POST form to
		// the preview endpoint and submitting it; the timestamp field gives each submission a
		// distinct value.
		html.append("var gcCodeFunc=function(gcCode){");
		html.append("var fStr='<form name=\"myForm\" action=\"").append(Httptools.getCoreUrl("nv_gc_preview_jump")).append("\" ';");
		// For the matched browsers the form targets a new window and sends priview=yes, after
		// which the title close shuts this window through the listener in createBody.
		html.append("if(isMsie10){fStr+=' target=\"_blank\" ';}");
		html.append("fStr+=' method=\"post\"><input type=\"hidden\" id=\"gcCode\" name=\"gcCode\"/><input type=\"hidden\" name=\"ts\" value=\"").append(System.currentTimeMillis()).append("\"/><input type=\"hidden\" id=\"bgUrl\" name=\"bgUrl\"/>';");
		html.append("if(isMsie10){fStr+='<input type=\"hidden\" id=\"priview\" name=\"priview\" value=\"yes\"/>';}");
		html.append("fStr+='</form>';");
		html.append("document.write(fStr);");
		html.append("document.getElementById('gcCode').value=gcCode;");
		html.append("document.getElementById('myForm').submit();");
		html.append("if(isMsie10){document.title='close';}");
		html.append("}");
		// The code is converted, then escaped so it cannot end the surrounding script block early.
		html.append("(\"").append(escapeScriptEnd(KSUtil.string2Html(gcCode))).append("\");");
		html.append("}catch(e){alert(e.message);}");

		//如下为兼容IE10的脚本代码 end

		html.append("</script>");

		browser.setText(html.toString());
	}

	/**
	 * Case-insensitive; a"</SCRIPT>"b becomes a"</script\>"b, since the doubled backslash in the
	 * replacement yields one literal backslash and the tag is rewritten in lower case.
	 */
	private String escapeScriptEnd(String str) {
		Pattern p = Pattern.compile("</script>",Pattern.CASE_INSENSITIVE);
		Matcher m=p.matcher(str);//操作的字符串
		StringBuffer sb = new StringBuffer();
		while(m.find()) {
			m.appendReplacement(sb, "</script\\\\>");
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
