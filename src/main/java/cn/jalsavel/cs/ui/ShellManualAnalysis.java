/*
 * Runs a manual malicious-click check for one visitor and shows the result. The screen shows the
 * check period, the visitor, the search engine, the block threshold and click count, blacklist
 * status, a keyword table and a browser holding visit tracks. createInnerContent builds the
 * widgets, tagging value controls with KS.NAME keys that match the datamap keys built later, and
 * then calls initData. The asynchronous result flows through fillBlockData, which groups search
 * histories per keyword, and then through fillKeywordTable. Selecting a row renders that keyword's
 * tracks, and the action button sends a block action built from the stored result, so it does
 * nothing until a result has arrived.
 */
package cn.jalsavel.cs.ui;

import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.bean.MaClickNumOrderForm;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.dialoglist.DialogListCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcSfBlackListForm;
import cn.jalsavel.web.form.commoncfg.CcSfBlockActionForm;
import cn.jalsavel.web.form.commoncfg.CcSfBlockActionParamForm;
import cn.jalsavel.web.form.commoncfg.CcSfSearchHistoryForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 手动黑名单检测，点击次数统计
 * 
 */
public class ShellManualAnalysis extends KSFrameDialog {

	/**
	 * Controller used for the check and the block request. It also supplies the current customer's
	 * company id and the chat font colour for the track page.
	 */
	private DialogListCtrl dialogListCtrl;

	/**
	 * Caller's click parameters; recId, visitorId, siteId, searchStr and ifAttack are read from
	 * it, and applyBlockAction rewrites ifAttack in this same map.
	 */
	private Map<String, Object> params;
	private Browser historyBrowser;
	private Composite contentComposite;
	private Combo actionCombo;
	private KSTable keywordTable;

	/**
	 * Keyword to aggregated click form, replaced on each result; null until the first result
	 * arrives.
	 */
	private Map<String, MaClickNumOrderForm> keywordForms;
	/**
	 * Raw check result keyed by CcConstant.SfReturnMapKey; while it is null or empty, the action
	 * button does nothing.
	 */
	private Map<String, Object> resultMap;

	public ShellManualAnalysis(Shell parentShell, DialogListCtrl dialogListCtrl, Map<String, Object> clickParams) {
		super(parentShell);
		this.dialogListCtrl = dialogListCtrl;
		this.params = clickParams;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.sf_block_fruit);
		shell.setSize(890, 600);
	}

	@Override
	public void createInnerContent(Composite container) {
		this.contentComposite = container;
		this.setCompactTitle(Messages.sf_block_fruit);
		// INHERIT_FORCE makes every child widget paint over the grey background rather than its
		// own.
		container.setBackground(swtResources.getColor(R.color_grayf5));
		container.setBackgroundMode(SWT.INHERIT_FORCE);
		frameUtil.createGridLabel(container, 10);

		this.createSectionTitle(container, Messages.spiteclick_analysis);
		Composite blockBoard = new Composite(container, SWT.NONE);
		blockBoard.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Seven columns fit two rows exactly: dataTime takes caption 1 plus value 3, and visitorId
		// takes 1 plus 2, giving 7. The second row holds three caption/value pairs of 2 each plus
		// the blacklist label, also 7.
		GridLayout blockLayout = new GridLayout(7, false);
		blockLayout.marginLeft = 55;
		blockBoard.setLayout(blockLayout);

		GridData gd = new GridData(300, 15);
		gd.horizontalSpan = 3;
		// Each KS.NAME tag below must equal a key that fillBlockData puts in datamap, or that
		// control stays blank.
		this.createInfoLabel(blockBoard, Messages.spiteclick_analysistimes, gd).setData(KS.NAME, "dataTime");
		GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
		gd2.horizontalSpan = 2;
		this.createInfoLabel(blockBoard, Messages.spiteclick_serverid, gd2).setData(KS.NAME, "visitorId");
		this.createInfoLabel(blockBoard, Messages.spiteclick_seoname, new GridData(120, 15)).setData(KS.NAME, "searchEngine");
		this.createInfoLabel(blockBoard, Messages.spiteclick_clicknum, new GridData(60, 15)).setData(KS.NAME, "setNum");
		this.createInfoLabel(blockBoard, Messages.spiteclick_allnum, new GridData(60, 15)).setData(KS.NAME, "keydordNum");
		// Shows blacklist text only when the visitor has a blacklist record; otherwise it receives
		// an empty string.
		Label backlistLbl = projectGuiUtil.createLabel(blockBoard);
		backlistLbl.setForeground(swtResources.getColor(R.color_blue2));
		backlistLbl.setData(KS.NAME, "backlist");

		this.createSectionTitle(container, Messages.spiteclick_selstyles);
		Composite selstylesComp = new Composite(container, SWT.NONE);
		selstylesComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout selstylesLayout = new GridLayout(3, false);
		selstylesLayout.marginLeft = 55;
		selstylesComp.setLayout(selstylesLayout);

		projectGuiUtil.createRightLabel(selstylesComp, Messages.sf_block_fruit + "：");
		// The value spans the two remaining columns, so the action combo and button start on the
		// next row.
		Label result = projectGuiUtil.createLabel(selstylesComp);
		GridData gd3 = new GridData(90, 15);
		gd3.horizontalSpan = 2;
		result.setLayoutData(gd3);
		result.setForeground(swtResources.getColor(R.color_blue2));
		result.setData(KS.NAME, "result");

		projectGuiUtil.createRightLabel(selstylesComp, Messages.sf_block_wav + "：");
		// The combo's value is read as an integer action type by applyBlockAction, and its
		// "action" tag receives the configured block type from the result.
		actionCombo = SWTUtil.initAttackActions(selstylesComp, SWT.NONE, null, Messages.sf_block_noattack);
		actionCombo.setData(KS.NAME, "action");
		actionCombo.setBackground(swtResources.getColor(R.color_white));
		((GridData) actionCombo.getLayoutData()).grabExcessHorizontalSpace = false;
		((GridData) actionCombo.getLayoutData()).horizontalAlignment = GridData.BEGINNING;
		// The button text is also passed to applyBlockAction, which only acts when it equals
		// Messages.sf_block_attack.
		createActionButton(selstylesComp, Messages.sf_block_attack);

		this.createSectionTitle(container, Messages.spiteclick_content);
		Composite contentArea = new Composite(container, SWT.NONE);
		GridData gridData_1 = new GridData(GridData.FILL_BOTH);
		contentArea.setLayoutData(gridData_1);
		// The keyword table takes only the width it needs, and the browser fills the rest of the
		// row.
		GridLayout sashCompositeLayout_1 = new GridLayout(2, false);
		sashCompositeLayout_1.marginLeft = 55;
		contentArea.setLayout(sashCompositeLayout_1);

		/*** 关键词表格区域 ***/
		Composite tableComp = new Composite(contentArea, SWT.BORDER);
		tableComp.setLayoutData(new GridData(GridData.FILL_VERTICAL));

		tableComp.setLayout(new FillLayout());
		this.createKeywordTable(tableComp);

		/*** 浏览器区域***/
		Composite visitorMsgBorder = new Composite(contentArea, SWT.BORDER);
		visitorMsgBorder.setLayoutData(new GridData(GridData.FILL_BOTH));

		visitorMsgBorder.setLayout(frameUtil.createGridLayout(1));
		Image barImage = swtResources.getImage(R.insideBar_lbar);
		visitorMsgBorder.setBackgroundImage(barImage);
		CLabel msgTitle = projectGuiUtil.createCLabel(visitorMsgBorder, SWT.NONE, Messages.visitor_track);
		GridData titleLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		// Matches the title height to the bar image so the background strip lines up with the
		// title.
		titleLayoutData.heightHint = barImage.getBounds().height;
		msgTitle.setLayoutData(titleLayoutData);
		msgTitle.setFont(swtResources.getBoldFont(FontResources.f10));

		// 创建浏览器
		historyBrowser = new Browser(visitorMsgBorder, SWT.NONE);
		historyBrowser.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.createButtonBarWith(container, null, null);
		// Runs last because its callback fills the table, the browser and the tagged labels, which
		// must already exist.
		this.initData();
	}

	private void createKeywordTable(Composite tableComp) {
		// Routes every row selection to showKeywordHistory.
		keywordTable = new KSTable(tableComp, SWT.NONE) {
			@Override
			public void onItemSelected(KsTableItem autoService) {
				showKeywordHistory(autoService);
			}
		};
		keywordTable.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
		keywordTable.setRowHeight(28);
		// 关键词
		new KSColumn(keywordTable, SWT.NONE, Messages.base_keywords).setSortPriority(80);
		// 点击次数
		new KSColumn(keywordTable, SWT.NONE, Messages.sf_block_keynum).setSortPriority(100);
		// 价格
		new KSColumn(keywordTable, SWT.NONE, Messages.sf_keyword_keymoney).setSortPriority(135);
		keywordTable.recalculateColumns();
	}

	/**
	 * Adds a right-aligned caption ending in a full-width colon, then an empty value label. It
	 * returns the value label so the caller can tag it; a null gd leaves the label's default
	 * layout data.
	 */
	private Label createInfoLabel(Composite container, String title, GridData gd) {
		projectGuiUtil.createRightLabel(container, title + "：");
		Label lbl = projectGuiUtil.createLabel(container);
		if (gd != null)
			lbl.setLayoutData(gd);
		lbl.setForeground(swtResources.getColor(R.color_blue2));
		return lbl;
	}

	/**
	 * Builds an image-shaped button clipped to the region of its background image. Hover and press
	 * swap in other images, and leaving restores the default one; a click passes signText to
	 * applyBlockAction.
	 */
	private CLabel createActionButton(Composite container, final String signText) {
		final CLabel clearVisitorBtn = projectGuiUtil.createCLabel(container, SWT.CENTER, signText);
		final Image clearVisitorImg = swtResources.getImage(R.invite_preview);
		GridData gd_ClearVisitorBtn = new GridData(clearVisitorImg.getBounds().width, clearVisitorImg.getBounds().height);
		gd_ClearVisitorBtn.horizontalIndent = 10;
		clearVisitorBtn.setLayoutData(gd_ClearVisitorBtn);
		Region region = KSUtil.getRegion(clearVisitorImg);
		clearVisitorBtn.setRegion(region);
		region.dispose();
		clearVisitorBtn.setBackgroundImage(clearVisitorImg);
		clearVisitorBtn.setForeground(swtResources.getColor(R.color_white));
		clearVisitorBtn.addMouseListener(new MouseClickListener() {
			public void mouseDown(MouseEvent e) {
				clearVisitorBtn.setBackgroundImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.invite_previewDown));
			}

			@Override
			public void mouseClick(MouseEvent e) {
				applyBlockAction(signText);
			}
		});
		clearVisitorBtn.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				clearVisitorBtn.setBackgroundImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.invite_previewEnter));
			}

			public void mouseExit(MouseEvent e) {
				clearVisitorBtn.setBackgroundImage(clearVisitorImg);
			}
		});
		return clearVisitorBtn;
	}

	/**
	 * Sends the chosen block action for this visitor after a confirmation dialog. It stops
	 * silently if no result has arrived, if the combo value is not an integer, or if the result
	 * holds no action parameter form.
	 */
	private void applyBlockAction(String title) {
		if (resultMap == null || resultMap.size() < 1)
			return;
		if (Messages.sf_block_attack.equals(title)) {
			CcSfBlockActionParamForm paramForm = (CcSfBlockActionParamForm) resultMap.get(CcConstant.SfReturnMapKey.actionparam);
			Integer actionType = NumberUtils.object2Integer(SWTUtil.getComboValue(actionCombo));
			if (actionType == null || paramForm == null)
				return;
			KSConfirmDialog confirDg = new KSConfirmDialog(this.getShell(), Messages.sf_block_attackcaller, Messages.sf_block_attackcaller + "？");
			confirDg.open();
			if (confirDg.isConfirmed()) {
				Map<String, Object> maps = new HashMap<String, Object>();
				maps.put("recId", params.get("recId"));
				// Flips ifAttack inside the caller's params, not inside the request, and only when
				// the key is present; the new value is the negation of KSUtil.isTrue on its string
				// form.
				if (params.get("ifAttack") != null)
					params.put("ifAttack", !KSUtil.isTrue(params.get("ifAttack").toString()));
				maps.put("siteId", params.get("siteId"));
				maps.put("actionType", actionType);
				maps.put("compId", dialogListCtrl.getCurrentCustomer().getBaseCompId());
				// The action parameter depends on the type. Favorite joins the label and URL with
				// '§', for example "Bookmark§" followed by the URL. Window and attack both send
				// the alert window text, and an unmatched type sends an empty string.
				String actionParam = "";
				if (actionType == CcConstant.SfAction.warn.ordinal()) {
					actionParam = paramForm.getAlertCharAct();
				} else if (actionType == CcConstant.SfAction.favorite.ordinal()) {
					actionParam = paramForm.getFavActLabel() + "§" + paramForm.getFavActUrl();
				} else if (actionType == CcConstant.SfAction.window.ordinal()) {
					actionParam = paramForm.getAlertWinAct();
				} else if (actionType == CcConstant.SfAction.attack.ordinal()) {
					actionParam = paramForm.getAlertWinAct();
				} else if (actionType == CcConstant.SfAction.direct.ordinal()) {
					actionParam = paramForm.getUrlDirectAct();
				} else if (actionType == CcConstant.SfAction.warn2.ordinal()) {
					actionParam = paramForm.getAlertCharAct2();
				}
				maps.put("actionParam", actionParam);
				// Shows progress while the request runs; the callback only shows a success prompt.
				this.setProgressVisible(true);
				dialogListCtrl.attackVisitor(maps, new KsCommCommandImpl(this) {
					@Override
					public void onResult(Object message) {
						KSPromptDialog.showPromptDefault(ShellManualAnalysis.this.getFrameShell(), Messages.sf_keyword_attackok);
					}
				});
			}

		}
	}

	@Override
	public void initData() {
		this.setProgressVisible(true);
		// 初始化数据，并加载到界面上去
		dialogListCtrl.checkManualMalicious(params, new KsCommCommandImpl(this) {
			@Override
			public void onResult(Object message) {
				ShellManualAnalysis.this.fillBlockData(message);
			}
		});
	}

	/**
	 * Renders the selected keyword's tracks, newest first. The row's KS.VALUE form supplies the
	 * key used to look the tracks up in keywordForms.
	 */
	private void showKeywordHistory(KsTableItem autoService) {
		if (autoService == null)
			return;
		String key = ((MaClickNumOrderForm) autoService.getData(KS.VALUE)).getKey();
		List<OcHdDialogRecordForm> olist = null;
		if (KSUtil.isNotEmpty(key)) {
			olist = keywordForms.get(key).getOraTracks();
			// Sorts the stored list in place by swapping the arguments, which gives descending
			// addTime. For example, records at 10:00 and 10:05 show 10:05 first, and later
			// selections see the list already sorted.
			Collections.sort(olist, new Comparator<OcHdDialogRecordForm>() {
				@Override
				public int compare(OcHdDialogRecordForm form, OcHdDialogRecordForm form1) {
					return form1.getAddTime().compareTo(form.getAddTime());
				}
			});
		}
		if (olist != null && !olist.isEmpty())
			PrintInfoUtil.print("-----------olist: " + olist.get(0).getRecId());
		// Replaces the whole page on every selection. An empty key leaves olist null, which goes
		// to buildHistoryHtml as is.
		historyBrowser.setText(this.buildHistoryHtml(olist));
		historyBrowser.layout();
	}

	/**
	 * Turns the check result into display data. It expects the blacklist form, the action form,
	 * the history list, and begin and end dates in the map; the two forms are dereferenced without
	 * null checks.
	 */
	private void fillBlockData(Object message) {
		resultMap = (Map<String, Object>) message;
		Long recId = (Long) params.get("recId");
		String visitorId = (String) params.get("visitorId");

		CcSfBlackListForm ccBlackForm = (CcSfBlackListForm) resultMap.get(CcConstant.SfReturnMapKey.black);
		CcSfBlockActionForm ccActionForm = (CcSfBlockActionForm) resultMap.get(CcConstant.SfReturnMapKey.action);

		List<CcSfSearchHistoryForm> histories = (List<CcSfSearchHistoryForm>) resultMap.get(CcConstant.SfReturnMapKey.history);
		// Both dates must be values SimpleDateFormat.format accepts, such as Date or Number, or
		// formatting throws.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String beginDate = format.format(resultMap.get(CcConstant.SfReturnMapKey.begindate));
		String enDate = format.format(resultMap.get(CcConstant.SfReturnMapKey.enddate));
		Map<String, MaClickNumOrderForm> keymap = new HashMap<String, MaClickNumOrderForm>();
		Map<String, Object> datamap = new HashMap<String, Object>();

		String result = "", backlist = "";
		// Groups histories by keyword, counting clicks and keeping the price from the first
		// history seen. For example, histories A, B, A give A a count of 2 and B a count of 1,
		// with A's price taken from its first entry.
		if (histories != null) {
			for (CcSfSearchHistoryForm history : histories) {
				String keyword = history.getKeyword();
				MaClickNumOrderForm order = keymap.get(keyword);
				if (order == null) {
					order = new MaClickNumOrderForm(keyword, 0);
					keymap.put(keyword, order);
					order.setPrice(history.getKeywordPrice());
				}
				order.setNum(order.getNum() + 1);

				// Each history becomes a record of type 4 under the caller's recId, so HtmlUtil
				// can render it as a track entry.
				OcHdDialogRecordForm tableForm = new OcHdDialogRecordForm();
				tableForm.setRecContent(history.getOraTrack());
				tableForm.setAddTime(history.getAddtime());
				tableForm.setRecId(recId);
				tableForm.setRecType(4);
				List<OcHdDialogRecordForm> olist = order.getOraTracks();
				if (olist == null) {
					olist = new ArrayList<OcHdDialogRecordForm>();
					order.setOraTracks(olist);
				}
				olist.add(tableForm);
			}
		}

		// A blacklist record marks the visitor as malicious and shows blacklist text. Otherwise
		// the click count is compared with the threshold: with a threshold of 5, 5 clicks count as
		// malicious and 4 do not. Only malicious results preselect the configured block type;
		// otherwise the action stays null.
		Integer actionType = null;
		if (ccBlackForm.getId() != null) {
			result = Messages.sf_block_partspit;
			backlist = Messages.sf_block_blacklist;
			actionType = ccActionForm.getBlockType();
		} else if (ccBlackForm.getClickTimes() >= ccActionForm.getBlockTimes()) {
			result = Messages.sf_block_partspit;
			actionType = ccActionForm.getBlockType();
		} else {
			result = Messages.sf_block_nopartspit;
		}

		// Keys here match the KS.NAME tags set in createInnerContent.
		datamap.put("dataTime", beginDate + "——" + enDate);
		datamap.put("visitorId", visitorId);
		datamap.put("searchEngine", params.get("searchStr"));
		datamap.put("result", result);
		datamap.put("backlist", backlist);
		datamap.put("action", actionType);
		datamap.put("setNum", ccActionForm.getBlockTimes());
		datamap.put("keydordNum", ccBlackForm.getClickTimes());
		// Carries the grouped keywords to fillKeywordTable, which stores them for row selection.
		datamap.put("keymap", keymap);
		this.fillKeywordTable(datamap);
	}

	private void fillKeywordTable(Map<String, Object> datamap) {
		keywordForms = (Map<String, MaClickNumOrderForm>) datamap.get("keymap");
		// keymap is a HashMap, so row order follows hashing, not the order of first clicks.
		MaClickNumOrderForm[] infos = keywordForms.values().toArray(new MaClickNumOrderForm[] {});
		// Clears old rows so a repeated result does not duplicate keywords.
		keywordTable.clearItems();
		if (infos != null && infos.length > 0) {
			for (MaClickNumOrderForm info : infos) {
				KsTableItem item = new KsTableItem(keywordTable, SWT.NONE);
				// The row keeps its form so showKeywordHistory can recover the keyword.
				item.setData(KS.VALUE, info);
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(info.getKey()));
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(Integer.valueOf(info.getNum())));
				PrintInfoUtil.print("--price: " + info.getPrice());
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(info.getPrice()));
			}
		}
		keywordTable.recalculateColumns();
		keywordTable.refresh();
		// Runs after the table is filled, pushing the datamap values into the tagged controls
		// under contentComposite.
		frameUtil.fillControls(contentComposite, datamap);
	}

	/**
	 * Builds a full page for the visitor-track browser. It uses a style from the chat font colour
	 * and a div holding the rendered records, and links open in new windows. The script defines
	 * clearVisitorTrack and appendHtml, which appends markup and scrolls to the bottom.
	 */
	public String buildHistoryHtml(List<OcHdDialogRecordForm> historyForms) {
		StringBuilder buff = new StringBuilder();
		buff.append("<html>");
		buff.append("<head>");
		buff.append("<BASE target=_blank >");
		buff.append(HtmlUtil.loadVisitorHistoryStyle(dialogListCtrl.memoryService.getChatWinFontColor()));
		buff.append("</head>");
		buff.append("<body id='ksHistoryBody'  >");
		buff.append("\n");
		buff.append("<div id='messageHistory' contentEditable=false style='word-break:break-all; width:100%; height:100%; overflow-x:hidden;'>").append(HtmlUtil.parseVisitorHistoryRecord2Html(historyForms, null)).append("</div>");
		buff.append("<script language='javascript'>");
		buff.append("\n");
		buff.append("ksBody=document.getElementById('ksHistoryBody'); ");
		buff.append("\n");
		buff.append("mh=document.getElementById('messageHistory'); ");
		buff.append("\n");
		buff.append("function clearVisitorTrack(){mh.innerHTML='';}");
		buff.append("\n");
		buff.append("function appendHtml(value){ ");
		buff.append("\tmh.innerHTML+=value;");
		buff.append("\tdocument.body.scrollTop=document.body.scrollHeight;");
		buff.append("}");
		buff.append("</script>");
		buff.append("</body>");
		buff.append("</html>");
		return buff.toString();
	}

	/**
	 * Adds a full-width row spanning two parent columns, with a bold title and a separator image
	 * beside it. It returns the title label.
	 */
	protected Label createSectionTitle(Composite parentComposite, String title) {
		Composite comp = new Composite(parentComposite, SWT.CENTER);
		GridLayout compLayout = this.frameUtil.createGridLayout(2);
		compLayout.marginLeft = 25;
		comp.setLayout(compLayout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		comp.setLayoutData(gd);
		Label lblTitle = projectGuiUtil.createLabel(comp, SWT.NONE, title);
		lblTitle.setFont(swtResources.getBoldFont(FontResources.f10));
		CLabel cLabelLine = projectGuiUtil.createCLabel(comp);
		cLabelLine.setImage(swtResources.getImage(R.code_photoplace));
		return lblTitle;
	}

}
