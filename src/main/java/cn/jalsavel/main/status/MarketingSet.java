/*
 * Provides an SWT window for editing marketing-index counts, with three sections of numeric rows
 * on the left and a static tip panel on the right. Each row registers its edit box, percent bar
 * and percent label under one ITEM_ key. fillForm loads a CcMarketingIndexForm into the boxes and
 * shows each row's and each section's share of the grand total, and losing focus in any box reruns
 * that computation from the typed values. buildForm turns the boxes back into a form, which
 * saveOrUpate sends through MainCtrl and, on result, keeps as the new baseline before closing. On
 * close, the baseline is compared with the boxes, and the user is asked whether to save if they
 * differ. fillForm, buildForm and the recalculation read the maps and section texts that
 * createBody creates.
 */
package cn.jalsavel.main.status;

import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MathUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPercentLabel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.commoncfg.CcMarketingIndexForm;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 营销指数
 */
public class MarketingSet extends KSFrame2015{

	/**
	 * Baseline form: null until fillForm runs, and replaced by the sent form in the save callback.
	 * buildForm takes its company id and, when the card row is hidden, its CRM count from here,
	 * and isFormChanged compares against it.
	 */
	private CcMarketingIndexForm indexForm;

	public static final int SECTION_WEBSITE = 1;
	public static final int SECTION_WAY = 2;
	public static final int SECTION_VISITOR = 3;

	/**
	 * Keys shared by valueTexts, percentBars and percentLabels; each visible row is registered
	 * under one of these.
	 */
	public static final int ITEM_NEW_VISITORS = 1;
	public static final int ITEM_CARD_CUSTOMERS = 2;
	public static final int ITEM_COMEBACK_GREATER = 3;
	public static final int ITEM_COME_TO_VISIT = 4;
	public static final int ITEM_BBS = 5;
	public static final int ITEM_BLOG = 6;
	public static final int ITEM_MAILBOX = 7;
	public static final int ITEM_FRIENDLY = 8;
	public static final int ITEM_SEARCH_ENGINE = 9;
	public static final int ITEM_STUDENT = 10;
	public static final int ITEM_PAGE_VIEW = 12;

	private MainCtrl mainCtrl;
	/**
	 * The three maps are filled together in createVisitorRow, so they hold the same keys;
	 * recalculatePercents walks the keys of percentBars and looks up labels and parsed values by
	 * the same key.
	 */
	private Map<Integer, Text> valueTexts;
	private Map<Integer, KSPercentLabel> percentBars;
	private Map<Integer, CLabel> percentLabels;
	/**
	 * Section headlines: they start with the section label and are overwritten with the section's
	 * share, e.g. 【40.0%】, by fillForm or a recalculation.
	 */
	private StyledText websiteText;
	private StyledText wayText;
	private StyledText visitorText;
	/**会员CRM是否可用 */
	private boolean cardEnabled;
	private FocusListener focusListener;

	/**
	 * Opens on the parent's shell without a maximise button, with a centred title and a fixed
	 * size.
	 */
	public MarketingSet(Composite parent,MainCtrl mainCtrl) {
		super(parent.getShell(), SWT.NONE);
		this.mainCtrl=mainCtrl;

		this.maxButtonVisible = false;
		this.titleCentered = true;
		this.resizable = false;
		initWindow(Messages.market_number);
	}

	/**
	 * Lays out a 30-high blue title canvas, then a three-column body: the grey left panel with the
	 * editable sections, a 1-wide vertical separator, and a 220-wide white right panel. Default
	 * buttons follow, and afterCreate runs last, once every row is registered.
	 */
	@Override
	public void createBody(Composite parent) {
		//标题区间
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 30;
		bodyCanvas.setLayoutData(gridData);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));

		// Created before createWebsiteSection, which registers each row into them.
		valueTexts = new HashMap<>();
		percentBars = new HashMap<>();
		percentLabels = new HashMap<>();

		//整体布局
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(frameUtil.createGridLayout(3));

		////////////////////////
		////左边功能设置区
		////////////////////////
		//左背景
		Composite compositeLeft = new Composite(composite, SWT.NONE);
		compositeLeft.setLayoutData(new GridData(GridData.FILL_BOTH));
		compositeLeft.setLayout(frameUtil.createGridLayout(1));
		compositeLeft.setBackground(swtResources.getColor(R.color_grayf8));
		compositeLeft.setBackgroundMode(SWT.INHERIT_FORCE);

		//标题项
		Composite titleComp = new Composite(compositeLeft, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 38;
		titleComp.setLayoutData(gridData);
		titleComp.setBackgroundImage(swtResources.getImage(R.code_title2));
		titleComp.setBackgroundMode(SWT.INHERIT_FORCE);

		GridLayout layout = new GridLayout(3, false);
		layout.marginLeft = 8;
		layout.marginRight = 10;
		titleComp.setLayout(layout);

		CLabel titleLabel = projectGuiUtil.createCLabel(titleComp, Messages.base_prompt+"："+Messages.market_numberti, R.base_promptGif);
		titleLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));

		//预留空间
		projectGuiUtil.createLabel(titleComp);

		//内容区间
		Composite formComp = new Composite(compositeLeft, SWT.NONE);
		formComp.setLayout(new GridLayout(1, false));
		formComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		createWebsiteSection(formComp);

		//间隔
		gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.widthHint = 1;
		Label splitLabel = projectGuiUtil.createLabel(composite, SWT.SEPARATOR|SWT.VERTICAL);
		splitLabel.setLayoutData(gridData);

		////////////////////////
		////右边专业推荐设置区
		////////////////////////
		//右背景
		Composite compositeRight = new Composite(composite, SWT.NONE);
		gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.widthHint = 220;
		compositeRight.setLayoutData(gridData);
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		gridLayout.marginBottom = 15;
		compositeRight.setLayout(gridLayout);
		compositeRight.setBackground(swtResources.getColor(R.color_white));
		compositeRight.setBackgroundMode(SWT.INHERIT_FORCE);
		createRightPanel(compositeRight);

		addDefaultButtons(parent);

		afterCreate();
	}

	/**
	 * 网站营销响应情况 [左半侧]
	 */
	private void createWebsiteSection(Composite composite) {
		// Builds three headline-plus-rows groups. The ITEM_ keys placed in each group must match
		// the ones fillForm and recalculatePercents add into the website, channel and visitor
		// totals, or the headline shares stop matching the rows.
		websiteText = createHighlightText(composite, Messages.market_website, R.DL_marketInfo);

		Composite leftContentComp = new Composite(composite, SWT.NONE);
		//主题内容
		GridLayout layout = new GridLayout(4, false);
		layout.marginLeft = 25;
		layout.marginRight = 10;
		leftContentComp.setLayout(layout);
		leftContentComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		//新客户数
		createVisitorRow(leftContentComp, Messages.market_newvisitors, ITEM_NEW_VISITORS);

		//在线会员 - CRM 有CRM会员时-才生效
		boolean không = mainCtrl.localMemoryService.hasService(IncrementServices.AF_EC_NOCARD.name());
		cardEnabled = !không;
		if(cardEnabled) {
			createVisitorRow(leftContentComp, Messages.market_cardcustomers, ITEM_CARD_CUSTOMERS);
		}

		//来访时长>2.5分钟
		createVisitorRow(leftContentComp, Messages.market_cometovisit, ITEM_COME_TO_VISIT);

		//老客户<=5天
		createVisitorRow(leftContentComp, Messages.market_cometogreatert, ITEM_COMEBACK_GREATER);

		wayText = createHighlightText(composite, Messages.market_wayaccess, R.DL_marketWay);
		
		Composite leftContentComp1 = new Composite(composite, SWT.NONE);
		leftContentComp1.setLayout(layout);
		leftContentComp1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		createVisitorRow(leftContentComp1, Messages.base_search_engine, ITEM_SEARCH_ENGINE);
		createVisitorRow(leftContentComp1, Messages.visitor_sourcetype_friendly, ITEM_FRIENDLY);
		createVisitorRow(leftContentComp1, Messages.market_blog, ITEM_BLOG);
		createVisitorRow(leftContentComp1, Messages.market_bbs, ITEM_BBS);
		createVisitorRow(leftContentComp1, Messages.market_mailbox, ITEM_MAILBOX);

		visitorText = createHighlightText(composite, Messages.market_visitorsoperation, R.DL_marketVisitor);

		Composite leftContentComp2 = new Composite(composite, SWT.NONE);
		leftContentComp2.setLayout(layout);
		leftContentComp2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		createVisitorRow(leftContentComp2, Messages.market_student, ITEM_STUDENT);
		createVisitorRow(leftContentComp2, Messages.market_pageview, ITEM_PAGE_VIEW);
	}

	/**
	 * 编辑项行
	 */
	private void createVisitorRow(Composite composite, String label, int itemNo) {
		// Adds one row to the four-column grid: a 160-wide caption, a 50-wide edit box, a bar
		// inside its own composite, and a label starting at 0%. It then registers the box, bar and
		// label under itemNo; reusing an itemNo would replace the earlier row's entries in all
		// three maps.
		projectGuiUtil.createCLabel(composite, SWT.NONE, label).setLayoutData(new GridData(160, -1));

		// 5 is passed to both createText and SWTUtil.setTextDigitsListener; the focus listener
		// reruns recalculatePercents for every row.
		Text visitorText = projectGuiUtil.createText(composite, SWT.BORDER, 5, null);
		SWTUtil.setTextDigitsListener(visitorText, 5);
		visitorText.setLayoutData(new GridData(50, -1));
		visitorText.setBackground(swtResources.getColor(R.color_white));
		visitorText.addFocusListener(getFocusLostListener());

		Composite progressComp = new Composite(composite, SWT.NONE);
		progressComp.setLayout(frameUtil.createGridLayout(1));
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 60;
		progressComp.setLayoutData(gridData);

		KSPercentLabel progressBar = new KSPercentLabel(progressComp, SWT.NONE, 110);
		CLabel percentLabel = projectGuiUtil.createCLabel(composite, SWT.NONE, "0%");
		percentLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		percentLabel.setLayout(frameUtil.createGridLayout(1));

		valueTexts.put(itemNo, visitorText);
		percentBars.put(itemNo, progressBar);
		percentLabels.put(itemNo, percentLabel);
	}

	/**
	 * Builds the right column: a background box holding a title badge and the first tip, followed
	 * by two more tips. The form logic never reads any of these widgets back.
	 */
	private void createRightPanel(Composite composite) {
		Composite rightComp = new Composite(composite, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 160;
		rightComp.setLayoutData(gridData);

		Image hishuImage = swtResources.getImage(R.industrial_hishu);
		rightComp.setBackgroundImage(swtResources.getImage(R.industrial_rightback));
		rightComp.setBackgroundMode(SWT.INHERIT_FORCE);
		rightComp.setLayoutData(gridData);

		GridLayout gridLayout = frameUtil.createGridLayout(1);
		gridLayout.marginTop = 15;
		rightComp.setLayout(gridLayout);

		// Sized to the badge image's bounds and clipped to the region that KSUtil.getRegion
		// derives from that image.
		Composite hishuComp = new Composite(rightComp, SWT.NONE);
		gridData = new GridData();
		gridData.widthHint = hishuImage.getBounds().width;
		gridData.heightHint = hishuImage.getBounds().height;
		hishuComp.setLayoutData(gridData);

		Region region = KSUtil.getRegion(hishuImage);
		hishuComp.setRegion(region);
		region.dispose();
		hishuComp.setBackgroundImage(hishuImage);
		hishuComp.setBackgroundMode(SWT.INHERIT_FORCE);

		gridLayout = frameUtil.createGridLayout(1);
		gridLayout.marginLeft = 10;
		hishuComp.setLayout(gridLayout);

		CLabel hishuLabel = projectGuiUtil.createCLabel(hishuComp, SWT.NONE,Messages.code_rebecochishu);
		hishuLabel.setFont(swtResources.getBoldFont(FontResources.f11));
		hishuLabel.setForeground(swtResources.getColor(R.color_white));
		hishuLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));

		Composite itemComp1 = new Composite(rightComp, SWT.NONE);
		itemComp1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Two columns, icon then text, with no gap between them; the same settings are rebuilt for
		// each tip.
		GridLayout itemLayout = new GridLayout(2, false);
		itemLayout.marginTop = 0;
		itemLayout.marginLeft = 10;
		itemLayout.marginRight = 14;
		itemLayout.marginBottom = 0;
		itemLayout.horizontalSpacing = 0;

		itemComp1.setLayout(itemLayout);
		createRightItem(itemComp1, Messages.market_right_1, R.code_item1);

		Composite itemComp2 = new Composite(composite, SWT.NONE);
		itemComp2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		itemLayout = new GridLayout(2, false);
		itemLayout.marginTop = 0;
		itemLayout.marginLeft = 10;
		itemLayout.marginRight = 14;
		itemLayout.marginBottom = 0;
		itemLayout.horizontalSpacing = 0;
		itemComp2.setLayout(itemLayout);
		createRightItem(itemComp2, Messages.market_right_2, R.code_item2);

		Composite itemComp3 = new Composite(composite, SWT.NONE);
		itemComp3.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		itemLayout = new GridLayout(2, false);
		itemLayout.marginTop = 0;
		itemLayout.marginLeft = 10;
		itemLayout.marginRight = 14;
		itemLayout.marginBottom = 0;
		itemLayout.horizontalSpacing = 0;

		itemComp3.setLayout(itemLayout);
		createRightItem(itemComp3, Messages.market_right_3, R.code_item3);

	}

	/**
	 * Each tip is an icon label aligned to the top of its cell, beside a styled text that gets a
	 * 4-pixel top margin.
	 */
	private void createRightItem(Composite composite, String text, String imgKey) {
		CLabel contentText = projectGuiUtil.createCLabel(composite,SWT.NONE);
		Image img = swtResources.getImage(imgKey);
		contentText.setImage(img);
		contentText.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		StyledText visitorText = projectGuiUtil.createStyledText(composite, text, 3
		, 1);
		visitorText.setTopMargin(4);
	}

	/**
	 * 响应情况文字设置
	 */
	protected StyledText createHighlightText(Composite composite, String label, String imgKey) {
		// Returns the read-only, disabled StyledText that shows a section's figure. A bold CLabel
		// with the section icon sits beside it in a two-column title row.
		Composite titleComp = new Composite(composite, SWT.NONE);
		GridLayout layout = frameUtil.createGridLayout(2);
		layout.marginLeft = 8;
		titleComp.setLayout(layout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		titleComp.setLayoutData(gridData);

		 /**图标和标题*/
		CLabel titleLabel = projectGuiUtil.createCLabel(titleComp, SWT.NONE, label);
		titleLabel.setFont(swtResources.getBoldFont(FontResources.f10));
		titleLabel.setImage(swtResources.getImage(imgKey));

		final StyledText styledText = projectGuiUtil.createStyledText(titleComp, SWT.SINGLE | SWT.READ_ONLY);
		styledText.setText(label);
		styledText.setFont(swtResources.getBoldFont(FontResources.f10));
		
		styledText.setEnabled(false);
		styledText.setLayout(frameUtil.createGridLayout(1));
		// The pattern 【.*?】 is lazy, so each full-width bracket pair is a separate match; this
		// call colours the initial label text.
		SWTUtil.setStyledTextColor(styledText, swtResources.getColor(R.color_blue), "【.*?】", styledText.getText().trim());
		// setText replaces the content, so this listener reapplies the blue colouring each time
		// fillForm or recalculatePercents writes a bracketed figure.
		styledText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent arg0) {
				SWTUtil.setStyledTextColor(styledText, ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_blue), "【.*?】", styledText.getText().trim());
			}
		});
		return styledText;
	}

	/**
	 * 编辑框失去焦点时,重新计算百分比
	 */
	private FocusListener getFocusLostListener() {
		// Any edit box losing focus reruns recalculatePercents over all rows. This way the bars,
		// labels and headlines follow the typed values before anything is saved.
		if(focusListener != null) {
			return focusListener;
		}
		return new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				recalculatePercents();
			}
		};
	}

	/**
	 * Empty hook called at the end of createBody, after every row and panel exists.
	 */
	protected void afterCreate() {
	}

	/** 对表单进行填充 */
	public void fillForm(CcMarketingIndexForm form) {
		// Stores the form as the baseline (an empty form when null), then writes its counts with
		// each share of the grand total. Example with the card row shown: website rows 3, 1, 2 and
		// 2, channel rows summing to 4, and visitor rows summing to 8 give a total of 20. The
		// headlines then read 【40.0%】, 【20.0%】 and 【40.0%】, and the new-visitor row shows 15.0%.
		indexForm = form!=null ? form : new CcMarketingIndexForm();
		// From here the parameter refers to the non-null baseline.
		form = indexForm;
		
		int total = 0;
		int totalWebsite = 0;
		int totalWay = 0;
		int totalVisitor = 0;

		/**新客户数 */
		int newVisitors = KSUtil.getInt(form.getZsViNew());
		total += newVisitors;
		totalWebsite += newVisitors;
		/**在线会员=crm */
		int cardCustomers = 0;
		// The CRM count only joins the totals when its row exists, matching recalculatePercents,
		// which sums only the registered boxes.
		if(cardEnabled) {
			cardCustomers = KSUtil.getInt(form.getZsViCrm());
			total += cardCustomers;
			totalWebsite += cardCustomers;
		}
		/**来访时长： >2.5分钟*/
		int cometToVisit = KSUtil.getInt(form.getZsViTime25());
		total += cometToVisit;
		totalWebsite += cometToVisit;

		/**老客户： <=5天 */
		int comebackGreater = KSUtil.getInt(form.getZsViTime5());
		total += comebackGreater;
		totalWebsite += comebackGreater;
		
		/**BBS */
		int bbs = KSUtil.getInt(form.getZsSrcBbs());
		total += bbs;
		totalWay += bbs;

		/**Blog */
		int blog = KSUtil.getInt(form.getZsSrcBlog());
		total += blog;
		totalWay += blog;

		/**电子邮箱 */
		int email = KSUtil.getInt(form.getZsSrcEmail());
		total += email;
		totalWay += email;

		/**友情链接 */
		int friendly = KSUtil.getInt(form.getZsSrcFriendly());
		total += friendly;
		totalWay += friendly;
		
		/**直接搜索 */
		int search = KSUtil.getInt(form.getZsSrcSearch());
		total += search;
		totalWay += search;
		
		/**在线咨询 */
		int student = KSUtil.getInt(form.getZsOpChat());
		total += student;
		totalVisitor += student;

		/**浏览页面(5个以上) */ 
		int pageView = KSUtil.getInt(form.getZsOpViewPage5());
		total += pageView;
		totalVisitor += pageView;

		// A zero total returns before any widget is written, so the boxes and headlines keep what
		// they held. recalculatePercents, by contrast, writes 0% everywhere in that case.
		if(total == 0) {
			return;
		}

		/**左侧网站营销响应区 */
		double totalP = calcPercent(totalWebsite, total);
		websiteText.setText("【"+totalP+"%】");
		
		/**左侧网站营销 - 渠道 */
		double totalP1 = calcPercent(totalWay, total);
		wayText.setText("【"+totalP1+"%】");
		
		/**左侧网站营销 - 访客提升 */
		double totalP2 = calcPercent(totalVisitor, total);
		visitorText.setText("【"+totalP2+"%】");

		/**各单项百分比与进度条 */
		updateRow(ITEM_NEW_VISITORS, newVisitors, total);
		if(cardEnabled) {
			updateRow(ITEM_CARD_CUSTOMERS, cardCustomers, total);
		}
		updateRow(ITEM_COME_TO_VISIT, cometToVisit, total);
		updateRow(ITEM_COMEBACK_GREATER, comebackGreater, total);
		
		updateRow(ITEM_BBS, bbs, total);
		updateRow(ITEM_BLOG, blog, total);
		updateRow(ITEM_MAILBOX, email, total);
		updateRow(ITEM_FRIENDLY, friendly, total);
		updateRow(ITEM_SEARCH_ENGINE, search, total);
		
		updateRow(ITEM_STUDENT, student, total);
		updateRow(ITEM_PAGE_VIEW, pageView, total);
	}

	/**
	 * Shows one row: the raw count in its box, the percent cut to int on the bar (33.3 becomes
	 * 33), and the calcPercent double on the label, e.g. 40.0%. An item with no registered box is
	 * ignored.
	 */
	private void updateRow(int itemNo, int value, int total) {
		Text text = valueTexts.get(itemNo);
		if(text == null) {
			return;
		}
		KSPercentLabel progressBar = percentBars.get(itemNo);
		CLabel label = percentLabels.get(itemNo);

		double percent = calcPercent(value, total);

		text.setText(value+"");
		progressBar.setPercent((int)percent);
		label.setText(percent + "%");
	}

	/**
	 * 重新计算各个百分比
	 */
	private void recalculatePercents() {
		// Rebuilds every percentage from the typed boxes rather than from the stored form. Each
		// box is parsed through KSUtil.getInteger and KSUtil.getInt and summed. The parsed values
		// are kept in a map so that the section sums below use the same numbers.
		Map<Integer, Integer> values = new HashMap<>();
		int total = 0;
		int value = 0;
		for(Integer itemNo : valueTexts.keySet()) {
			value = KSUtil.getInt(KSUtil.getInteger(valueTexts.get(itemNo).getText().trim()));
			total += value;
			values.put(itemNo, value);
		}
		// A zero total would divide by zero in calcPercent, so every bar, label and headline is
		// reset to 0 instead.
		if(total == 0) {
			for(Integer itemNo :  percentBars.keySet()) {
				percentBars.get(itemNo).setPercent(0);
				percentLabels.get(itemNo).setText("0%");
			}
			websiteText.setText("【0%】");
			wayText.setText("【0%】");
			visitorText.setText("【0%】");
		} else {
			for(Integer itemNo :  percentBars.keySet()) {
				double percent = calcPercent(KSUtil.getInt(values.get(itemNo)), total);
				percentBars.get(itemNo).setPercent((int)percent);
				percentLabels.get(itemNo).setText(percent + "%");
			}
			
			//计算网站
			double websiteP = 0;
			int websiteTotal = 0;
			websiteTotal += KSUtil.getInt(values.get(ITEM_NEW_VISITORS));
			// Only counted when the card row exists; otherwise values has no entry under that key.
			if(cardEnabled) {
				websiteTotal += KSUtil.getInt(values.get(ITEM_CARD_CUSTOMERS));
			}
			websiteTotal += KSUtil.getInt(values.get(ITEM_COME_TO_VISIT));
			websiteTotal += KSUtil.getInt(values.get(ITEM_COMEBACK_GREATER));
			websiteP = calcPercent(websiteTotal, total);
			websiteText.setText("【"+websiteP+"%】");
			
			//渠道
			double wayP = 0;
			int wayTotal = 0;
			wayTotal += KSUtil.getInt(values.get(ITEM_BBS));
			wayTotal += KSUtil.getInt(values.get(ITEM_BLOG));
			wayTotal += KSUtil.getInt(values.get(ITEM_MAILBOX));
			wayTotal += KSUtil.getInt(values.get(ITEM_FRIENDLY));
			wayTotal += KSUtil.getInt(values.get(ITEM_SEARCH_ENGINE));
			wayP = calcPercent(wayTotal, total);
			wayText.setText("【"+wayP+"%】");

			//访客提升
			double visitorP = 0;
			int visitorTotal = 0;
			visitorTotal += KSUtil.getInt(values.get(ITEM_STUDENT));
			visitorTotal += KSUtil.getInt(values.get(ITEM_PAGE_VIEW));
			visitorP = calcPercent(visitorTotal, total);
			visitorText.setText("【"+visitorP+"%】");
		}
	}

	/**
	 * value*100 is computed in int arithmetic, divided by the total as a double, then passed to
	 * MathUtil.round with 1; for example, 8 of 20 gives 800/20.0 = 40.0. Callers check for a zero
	 * total first, because this division would yield NaN or infinity instead of throwing.
	 */
	private double calcPercent(int value, int total) {
		return MathUtil.round(value*100/((total)*1.0), 1);
	}
	
	/**
	 * Turns the edit boxes back into a form, used both for saving and for the change check. Before
	 * fillForm has run there is no baseline, so an empty form is returned without reading the
	 * boxes.
	 */
	private CcMarketingIndexForm buildForm(){
		CcMarketingIndexForm form = new CcMarketingIndexForm();
		
		if(indexForm==null) {
			return form;
		}
		
		String s = "";
		Integer integer = 0;
		
		/**新客户数*/
		form.setZsViNew(KSUtil.getInteger(valueTexts.get(ITEM_NEW_VISITORS).getText().trim()));
		/**在线会员 */
		if(cardEnabled) {
			Text text = valueTexts.get(ITEM_CARD_CUSTOMERS);
			if(text != null) {
				s = valueTexts.get(ITEM_CARD_CUSTOMERS).getText().trim();
			}
			form.setZsViCrm(KSUtil.getInteger(s));
		} else {
			// With the card row hidden, the baseline's CRM count is carried over, so saving keeps
			// it unchanged.
			form.setZsViCrm(indexForm.getZsViCrm());
		}
		
		/**来访时长>2.5分钟*/
		form.setZsViTime25(KSUtil.getInteger(valueTexts.get(ITEM_COME_TO_VISIT).getText().trim()));
		/**老客户 <=5天*/
		form.setZsViTime5(KSUtil.getInteger(valueTexts.get(ITEM_COMEBACK_GREATER).getText().trim()));

		/**BBS */
		form.setZsSrcBbs(KSUtil.getInteger(valueTexts.get(ITEM_BBS).getText().trim()));
		/**Blog */
		form.setZsSrcBlog(KSUtil.getInteger(valueTexts.get(ITEM_BLOG).getText().trim()));
		/**电子邮箱 */
		form.setZsSrcEmail(KSUtil.getInteger(valueTexts.get(ITEM_MAILBOX).getText().trim()));
		/**友情链接 */
		form.setZsSrcFriendly(KSUtil.getInteger(valueTexts.get(ITEM_FRIENDLY).getText().trim()));
		/**直接搜索 */
		form.setZsSrcSearch(KSUtil.getInteger(valueTexts.get(ITEM_SEARCH_ENGINE).getText().trim()));
		/**在线咨询 */
		form.setZsOpChat(KSUtil.getInteger(valueTexts.get(ITEM_STUDENT).getText().trim()));
		/**浏览页面(5个以上) */ 
		form.setZsOpViewPage5(KSUtil.getInteger(valueTexts.get(ITEM_PAGE_VIEW).getText().trim()));

		// The company id has no box and is copied from the baseline.
		form.setCompId(indexForm.getCompId());
		return form;
	}
	
	/**
	 * Starts an asynchronous save and returns true at once with the progress indicator shown; the
	 * window stays open until the callback runs.
	 */
	@Override
	public boolean saveOrUpate() {
		final CcMarketingIndexForm form = buildForm();
		
		setProgressVisible(true);
		mainCtrl.saveMarketingIndex(form, new KsCommCommandImpl(this){
			@Override
			public void onResult(Object obj){
				// The sent form becomes the baseline, so a later change check compares against
				// what was saved.
				indexForm = form;
				// Closing and refreshing are queued on the display thread through asyncExec. The
				// isClosed check stops an already closed window from being closed again.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run(){
						if(!MarketingSet.this.isClosed()) {
							MarketingSet.this.close();
						}
						MainCtrl.getInstance().getMainShell().getKsDialogList().refreshCurrentView();
					}
				});
			}
		});
		return true;
	}
	
	
	/**
	 * 窗口表单是否有变化
	 */
	private boolean isFormChanged() {
		// onShellClose treats a true result from KSUtil.compareMapAndBean as unsaved edits. That
		// call compares the baseline, turned into a map, with a form rebuilt from the boxes.
		return KSUtil.compareMapAndBean(KSUtil.setBean2Map(indexForm), buildForm());
	}

	@Override
	public void onShellClose(ShellEvent e) {
		/*检查表单是否有变化*/
		if(isFormChanged()){
			// Vetoed up front so the window stays open while the confirm dialog is shown.
			e.doit = false;//确认取消不执行退出事件
			KSConfirmDialog dialog = new KSConfirmDialog(this.getShell(), Messages.base_changeinfo, Messages.base_changecontent);
			dialog.open();
			if(dialog.isConfirmed()) {
				// On confirmation, closing is left to the save callback, which closes the window
				// once the result arrives.
				saveOrUpate();//有修改则执行更新操作
				return;//执行了更新操作,会进入更新的回调函数
			}
		}
		/*表单未做任何修改,直接退出*/
		super.onShellClose(e);
		// A declined prompt also reaches this point, so the window closes without saving; doit is
		// set back to true after the base handler runs.
		e.doit = true;
	}
}
