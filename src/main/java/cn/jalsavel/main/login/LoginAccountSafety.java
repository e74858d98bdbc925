/*
 * Shows a login safety warning that lists one row per account-safety issue, each with a link that
 * opens personal settings and closes the dialog. createInnerContent builds the header and button
 * bar, then initData turns safeInfoList into rows and sets promptText. paintTitleBar later draws
 * that count over a background image, together with a language strip, the shell icon and the
 * title. The fields container, promptText and safeInfoList are shared between these steps, and
 * close empties the list.
 */
package cn.jalsavel.main.login;

import cn.jalsavel.comm.LanguageType;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.enums.UserSafeType;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.share.McCustomerSafeInfoForm;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class LoginAccountSafety extends KSFrameDialog {
	
	/**
	 * Used by every row's link to open the personal settings view.
	 */
	private MainCtrl mainCtrl;
	private Composite container;
	private List<McCustomerSafeInfoForm> safeInfoList;
	/**
	 * Set by initData and read by paintTitleBar; while it is still null, the count is not drawn.
	 */
	private String promptText;
	
	public LoginAccountSafety(Shell parentShell,MainCtrl mainCtrl,List<McCustomerSafeInfoForm> safeInfoList) {
		super(parentShell);
		this.mainCtrl=mainCtrl;
		this.safeInfoList=safeInfoList;
	}

	@Override
	public void createInnerContent(final Composite shellContent) {
		setCompactTitle(Messages.login_safetytips);
		// Colours the parent of the content area so the area around the rows matches the header
		// strip.
		shellContent.getParent().setBackground(this.swtResources.getColor(R.color_grayf2));

		container = new Composite(shellContent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gl_container = frameUtil.createGridLayout(1);
		container.setLayout(gl_container);
		
		container.setBackground(this.swtResources.getColor(R.dvListColor_headFback));
		container.setBackgroundMode(SWT.INHERIT_FORCE);

		Composite titleComp = new Composite(container, SWT.NONE);
		GridData gd=new GridData(GridData.FILL_HORIZONTAL); gd.heightHint=42;
		titleComp.setLayoutData(gd);
		GridLayout titleCl = new GridLayout(3, false); 
		titleComp.setLayout(titleCl);
		titleComp.setBackground(this.swtResources.getColor(R.color_grayf2));
		titleComp.setBackgroundMode(SWT.INHERIT_FORCE);
		
		CLabel titleImge = projectGuiUtil.createCLabel(titleComp,Messages.login_hiddentrouble, R.long_safetyIcom);
		titleImge.setFont(swtResources.getFont("微软雅黑", FontResources.f11, 1));
		
		Label line1 = projectGuiUtil.createLabel(container, SWT.NONE);
		line1.setBackground(swtResources.getSkinColor(R.color_graye6));
		GridData gd4_line1=new GridData(GridData.FILL_HORIZONTAL);
		gd4_line1.heightHint=1;
		line1.setLayoutData(gd4_line1);
		
		// The OK button goes through saveOrUpate, which only closes the dialog.
		createButtonBarWith(shellContent, Messages.base_ok, null).setBackground(swtResources.getColor(R.color_grayf2));
		addKeyListenerRecursive(container);
		
		//初始化数据
		initData();
	}

	@Override
	public void initData() {
		if(null!=safeInfoList){
			promptText=KSUtil.getPromptingString(Messages.login_totalitems,String.valueOf(safeInfoList.size()));
			for(McCustomerSafeInfoForm scsif:safeInfoList){
				UserSafeType ust=scsif.getSafeType();
				String info=scsif.getSafeInfo();
				if(UserSafeType.DEFLOGINNAME.equals(ust)){
					// The offset 8 places the red highlight inside the formatted tip, so it only
					// lines up if the message template puts info at that position.
					addSafetyItem(container, KSUtil.getPromptingString(Messages.login_moidfynametip,info), Messages.login_moidfyname, 8, info);
				}else if(UserSafeType.PWDTOOSIMPLE.equals(ust)){
					// An empty info is passed here, so this row gets no highlight.
					addSafetyItem(container, Messages.login_pawdsimpletip, Messages.login_moidfypawd, 0, "");
				}else if(UserSafeType.PWDOVERTIME.equals(ust)){
					addSafetyItem(container, KSUtil.getPromptingString(Messages.login_moidfypawdtip,info), Messages.login_moidfypawd, 3, info);
				}else if(UserSafeType.REMOTELOGIN.equals(ust)){
					addSafetyItem(container, KSUtil.getPromptingString(Messages.login_distlogintip,info), Messages.login_moidfypawd, 17, info);
				}
			}
			// Rows are added after the container was first laid out, so it must be laid out again
			// for them to show.
			container.layout();
		}
	}
	
	/**
	 * The style argument is a character offset for the highlight, not an SWT style bit. Each row
	 * holds a circle icon, the styled tip and a link in three columns; a one-pixel separator
	 * follows each row.
	 */
	private void addSafetyItem(Composite parent,String textText,final String linkText,int style,String info){
		final Composite composite = new Composite(parent, SWT.NONE);
		GridData gd1=new GridData(GridData.FILL_HORIZONTAL); gd1.heightHint=65;
		composite.setLayoutData(gd1);
		GridLayout cl = new GridLayout(3, false); 
		cl.marginLeft = 15; cl.marginRight = 30;
		composite.setLayout(cl);
		composite.setBackground(this.swtResources.getColor(R.dvListColor_headFback));
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		Label circleCLabel = projectGuiUtil.createLabel(composite, R.long_safetyCircle);
		circleCLabel.setLayoutData(new GridData(SWT.FILL, GridData.VERTICAL_ALIGN_BEGINNING, false, true));
		
		StyledText text = projectGuiUtil.createStyledText(composite, textText, 5, 1);
		((GridData)(text.getLayoutData())).verticalIndent=3;
		text.setFont(swtResources.getFont("微软雅黑", FontResources.f9, 0));
		// The highlight is applied only when info has text, so no zero-length range is ever set.
		if(null!=info && !"".equals(info))
			text.setStyleRange(createStyleRange(style, info.length(), swtResources.getColor(R.color_red)));
		
		final Label link = projectGuiUtil.createLabelLink(composite, linkText);
		link.setFont(swtResources.getFont("微软雅黑", FontResources.f9, 0));
		link.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent arg0) {
				// The link text decides the target: the rename link opens settings with (true, 0),
				// and every other link uses (false, 1).
				if(Messages.login_moidfyname.equals(linkText))
					mainCtrl.openPersonSet(true, 0);
				else
					mainCtrl.openPersonSet(false, 1);
				close();
			}
		});
		
		// The separator is added to parent rather than to the row, so it spans the full width
		// between rows.
		Label line = projectGuiUtil.createLabel(parent, SWT.NONE);
		line.setBackground(swtResources.getSkinColor(R.color_graye6));
		GridData gd4_line=new GridData(GridData.FILL_HORIZONTAL);
		gd4_line.heightHint=1;
		line.setLayoutData(gd4_line);
	}
	
	/**
	 * Sets only the foreground colour; the background stays null so the text keeps the inherited
	 * background.
	 */
	private StyleRange createStyleRange(int start,int length,Color color){
		return new StyleRange(start,length,color,null);
	}

	@Override
	public boolean saveOrUpate() {
		close();
		return true;
	}

	@Override
	public void paintTitleBar(final PaintEvent e) {
		GC g = e.gc;
		Rectangle cb = ((Composite) e.widget).getClientArea();

		Font oldFont = g.getFont();
		if (this.titleFont == null) {
			this.titleFont = swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE);
		}
		g.setFont(titleFont);

		int right = cb.width - 5;
		Rectangle buttonBounds = new Rectangle(cb.x, cb.y, right, cb.height);
		//画关闭按钮
		showCloseButton = true;
		if (showCloseButton) {
			final int state = closeButtonState;
			closeButtonBounds = drawCaptionButton(g, R.main_close, state, buttonBounds);
			// Narrows buttonBounds to end where the close button starts, so the title is later
			// shortened to stop before it.
			buttonBounds.width = closeButtonBounds.x;
		}
		
		// 画语言
		Image comamsgImage=swtResources.getImage(R.long_safetylang);
		String lang=this.myDao.getLanguage();
		int imgIndex=0,imgX=32,imgY=57;
		Rectangle comamsgBounds = comamsgImage.getBounds();
		// The image holds two variants stacked vertically. Simplified Chinese uses the top half
		// and traditional Chinese the bottom; any other language keeps the top. For a 40 px tall
		// image, traditional draws source rows 20 to 40 at (32, 57).
		int imgHight=comamsgBounds.height/2;
		if(LanguageType.CHINESE.getValue().equals(lang))
			imgIndex=0;
		else if(LanguageType.CHINESETRADITIONAL.getValue().equals(lang))
			imgIndex=1;
		g.drawImage(comamsgImage, 0, imgIndex*imgHight, comamsgBounds.width, imgHight, imgX, imgY, comamsgBounds.width, imgHight);
		
		// 画提示
		g.setForeground(swtResources.getColor(R.color_white));
		int promptMaxW=500,promptY=65;
		Font oldFont1 = g.getFont();
		g.setFont(swtResources.getFont("微软雅黑", FontResources.f11, 0));
		if (promptText != null) {
			Point promptSize = g.textExtent(promptText);
			// Right-aligns the count 35 px from the edge; with a 400 px client area and 100 px of
			// text, x is 265.
			int promptX=cb.width - promptSize.x - 35;
			g.drawString(promptText,promptX, promptY+2, true);
		}
		g.setFont(oldFont1);
		
		int left = 9;
		int centerOffset = 7;

		// 画程序图标
		Image icon = getFrameShell().getImage();
		Rectangle clientArea = titleBar.getClientArea();
		if (icon != null){
			final Rectangle ib = icon.getBounds();
			// titleCentered chooses between centring vertically in the title bar and a fixed 7 px
			// offset.
			final int iconY = this.titleCentered ? ((clientArea.height - ib.height) / 2) : centerOffset;
			g.drawImage(icon, left, iconY);
			left += icon.getBounds().width + 2;
		}
		
		//画标题
		String text = getFrameShell().getText();
		if (text != null && !"".equals(text)) {
			Point ps = g.textExtent(text);
			final int textY = this.titleCentered ? ((clientArea.height - ps.y) / 2) : centerOffset;
			// The room left for the title runs from after the icon to the close button's x.
			int textRight = buttonBounds.width - left;
			g.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
			g.drawString(frameUtil.shortenText(g, text, textRight), left, textY + 2, true);
		}
		g.setFont(oldFont);
	}
	
	@Override
	public void setCompactTitle(String title) {
		if (title == null){
			title = "";
		}
		this.showMaxButton = false;
		this.showMinButton = false;
		this.titleFont = swtResources.getFont("微软雅黑", FontResources.f9, 0);
		getFrameShell().setImage(swtResources.getImage(R.main_ksAnti));
		getFrameShell().setText(title);

		GridData gd_titleBar = new GridData(GridData.FILL_HORIZONTAL);
		Image captionBg=swtResources.getImage(R.long_safetybg);
		gd_titleBar.heightHint = captionBg.getBounds().height;
		titleBar.setLayoutData(gd_titleBar);
		titleBar.setBackgroundImage(captionBg);
	}	
	
	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.service_loginastrict);
		// The shell is exactly as wide as the title background image, so that image spans the full
		// width; the height is fixed at 466.
		shell.setSize(swtResources.getImage(R.long_safetybg).getBounds().width, 466);
	}
	
	@Override
	public boolean close() {
		if(null!=safeInfoList){
			safeInfoList.clear();
			safeInfoList=null;
		}
		return super.close();
	}
}
