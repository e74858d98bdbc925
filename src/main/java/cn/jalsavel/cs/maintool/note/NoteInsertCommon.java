/*
 * Dialog for picking a stored SMS phrase and handing it back to the opener. createContent builds a
 * category combo, a scrolling list of phrase rows and a paging panel, then calls
 * loadPhrases(null), which requests the categories and the first page of phrases through
 * ctrl.sendNote. The combo listener, the paging callback and loadPage all reload through
 * loadPhrases with the one shared map from getQueryParams, so page, page size, category id and URL
 * carry over between requests. Clicking a row highlights it and enables OK; saveOrUpate, also
 * reached by double-click, passes the trimmed phrase to the listener in Event.data and closes the
 * dialog.
 */
package cn.jalsavel.cs.maintool.note;

import cn.jalsavel.cs.controller.maintool.NotesendnoteCtrl;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.ui.CreatePagingPanel;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.resource.Messages;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 短语库
 */
public class NoteInsertCommon extends LeaveWordDialog {
	private NotesendnoteCtrl ctrl;
	/**
	 * Receives the chosen phrase: saveOrUpate calls it with the text in Event.data.
	 */
	private Listener listener;
	private KSScrollComposite scrollComposite;
	private Composite contentComposite;
	
	private CreatePagingPanel pagingPanel;
	private Combo categoryCombo;
	/**
	 * The highlighted row. After a reload it may point at a disposed widget, which is why it is
	 * checked with isDisposed before use.
	 */
	private StyledText selectedText;
	/**
	 * Created lazily by getQueryParams and reused for every phrase request.
	 */
	private Map<String,Object> queryParams;

	protected NoteInsertCommon(Shell parentShell, NotesendnoteCtrl ctrl,Listener listener) {
		super(parentShell);
		this.ctrl = ctrl;
		this.listener = listener;
	}
	
	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.note_insert);
		shell.setSize(580, 460);
	}
	
	@Override
	public void createContent(Composite parent) {
		setCompactTitle(Messages.note_insert);

		Composite queryComposite = new Composite(parent, SWT.NONE);
		Image image = swtResources.getImage(R.history_hTitle);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// The bar's height matches the height of its background image.
		gridData.heightHint = image.getBounds().height;
		queryComposite.setLayoutData(gridData);
		queryComposite.setBackgroundImage(image);
		queryComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout(5, false);
		gridLayout.marginLeft = 8;
		gridLayout.marginRight = 20;
		queryComposite.setLayout(gridLayout);
		
		CLabel label = projectGuiUtil.createCLabel(queryComposite, SWT.NONE, Messages.base_prompt+"："+Messages.note_comtip);
		label.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));
		label.setImage(swtResources.getImage(R.base_promptGif));

		//分隔线
		frameUtil.createDefaultLabel(queryComposite).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		projectGuiUtil.createRightLabel(queryComposite, Messages.note_type);
		categoryCombo = projectGuiUtil.createCombo(queryComposite, SWT.READ_ONLY);
		categoryCombo.setLayoutData(new GridData(90,SWT.DEFAULT));
		
		// scrollComposite
		Composite scrollWrapComposite = new Composite(parent, SWT.NONE);
		scrollWrapComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		scrollWrapComposite.setLayout(new FillLayout());
		
		// The list scrolls vertically only.
		scrollComposite = new KSScrollComposite(scrollWrapComposite, SWT.NONE, SWT.V_SCROLL);
		contentComposite = scrollComposite.getContent();

		GridLayout contentGridLayout = new GridLayout(1, false);
		contentGridLayout.marginLeft = 0;
		contentGridLayout.marginRight = 0;
		contentGridLayout.horizontalSpacing = 0;
		contentComposite.setLayout(contentGridLayout);
		contentComposite.setBackground(swtResources.getColor(R.color_white));
		contentComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		// 分页组件
		pagingPanel = new CreatePagingPanel(parent, true) {
			@Override
			public void onPageChanged(int curPage, int pageSize) {
				// Page changes go through loadPage, which stores the page and size in the shared
				// map before reloading.
				NoteInsertCommon.this.loadPage(curPage,pageSize);
			}
		};
		
		Composite panel = pagingPanel.getPanel();
		panel.setLayout(new GridLayout());
		panel.setLayoutData(new GridData(10, SWT.DEFAULT));

		// 生成默认按钮面板
		createDefaultButtonBar(parent);

		// The first load runs last because getQueryParams reads the paging panel built above.
		bindCategoryListener();
		
		//加载短语
		loadPhrases(null);
	}

	//添加短语项
	private void addPhraseItem(String phrase) {
		// NO_FOCUS stops rows from taking keyboard focus; clicks still reach the mouse listener.
		StyledText styledText = projectGuiUtil.createStyledText(contentComposite, SWT.WRAP | SWT.NO_FOCUS);
		styledText.setEditable(false);
		styledText.setTopMargin(5);
		styledText.setLineSpacing(5);
		styledText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		styledText.setBackground(swtResources.getColor(R.color_bluee5));
		// A leading tab indents each row, and saveOrUpate trims it off again; e.g. "Hi " shows as
		// a tab plus "Hi " and is sent as "Hi".
		styledText.setText(KSUtil.getString("\t"+phrase));
		styledText.addMouseListener(new MouseClickListener(){
			@Override
			public void mouseClick(MouseEvent arg0) {
				StyledText text = (StyledText)arg0.widget;
				selectPhrase(text);
			}
			@Override
			public void mouseDoubleClick(MouseEvent arg0) {
				StyledText text = (StyledText)arg0.widget;
				// A double-click picks the row directly, without highlighting it, and submits at
				// once.
				selectedText = text;
				saveOrUpate();
			}
		});
	}
	
	//点击短语项事件
	private void selectPhrase(StyledText text) {
		//还原原来选中的短语背景色
		if(selectedText != null && !selectedText.isDisposed()){
			// Returns the previously selected row to the normal row colour.
			selectedText.setBackground(swtResources.getColor(R.color_bluee5));
		}
		selectedText = text;
		selectedText.setBackground(swtResources.getColor(R.color_bluec0));
		// OK becomes usable only once a row is selected; each loadPhrases call disables it again.
		setButtonsEnabled(true);
	}

	
	//加载短语(params为空时同时查询短语类别)
	public void loadPhrases(Map<String,Object> params){
		//设置按钮不可点击
		setButtonsEnabled(false);
		//查询短语类别
		if(params == null){
			// With null params, the shared map is used and the category list is rebuilt as well.
			params = getQueryParams();
			
			Map<String,Object> queryParamsMap = new HashMap<String,Object>();
			queryParamsMap.put("url", "/sms_phrase_json.php?act=phrase_category");
			// Categories use their own map with a perpage of 20000, not the shared paging values.
			queryParamsMap.put("perpage", 20000);
			ctrl.sendNote(getShell(), queryParamsMap, new KsCommCommandImpl(this) {
				@SuppressWarnings("rawtypes")
				@Override
				public void execute(Object retObj) {
					try {
						categoryCombo.removeAll();
						categoryCombo.add(Messages.base_all);
						// Combo entries are keyed by index string: key "0" (All) holds null, and
						// JSON entry i gets key i with its id. catIndex advances only for JSON
						// objects, so skipped entries leave no gap between combo index and key.
						categoryCombo.setData("0", null);
						if(retObj != null){
							int catIndex = 1;
							JSONObject root =JSONObject.fromObject(retObj);
							for (Object item : (JSONArray) root.get("data")) {
								if (!(item instanceof JSONObject))continue;
								JSONObject itemJSONObject = (JSONObject) item;
								categoryCombo.add(KSUtil.getString(itemJSONObject.get("name")));
								categoryCombo.setData(catIndex+"", KSUtil.getString(itemJSONObject.get("id")));
								catIndex++;
							}
						}
						// Each category reload resets the selection to All.
						categoryCombo.select(0);
					} catch (Exception e) {
						PrintInfoUtil.print(e);
					}
				}
			});
		}
		//查询短语
		params.put("categoryid", getSelectedCategoryId());
		// The category id is read from the combo's selection at this moment. Both entries are
		// written into params, which is the shared map whenever getQueryParams supplied it.
		params.put("url", "/sms_phrase_json.php?act=phrase");
		setProgressVisible(true);
		ctrl.sendNote(getShell(), params, new KsCommCommandImpl(this) {
			@SuppressWarnings("rawtypes")
			@Override
			public void execute(Object retObj) {
				// Old rows are disposed before the new ones are added, so each response replaces
				// the whole list.
				clearResultItems();
				if(retObj != null){
					JSONObject root = JSONObject.fromObject(retObj);
					for (Object item : (JSONArray) root.get("data")) {
						if (!(item instanceof JSONObject)) continue;
						JSONObject itemJSONObject = (JSONObject) item;
						addPhraseItem(KSUtil.getString(itemJSONObject.get("content")));
					}
					if(pagingPanel!=null){
						// Paging takes the page number and total count from the response, but the
						// page size from the shared map.
						pagingPanel.computePaging(KSUtil. getInteger(root.get("curpage")), KSUtil.getInteger(getQueryParams().get("perpage")), KSUtil.getInteger(root.get("recordcount")));
					}
				}
				// Also runs for a null response, which leaves the list empty.
				scrollComposite.refreshLayout();
			}

			private void clearResultItems() {
				if(contentComposite != null){
					for(Control child : contentComposite.getChildren()){
						if(child == null || child.isDisposed()){
							continue;
						}
						child.dispose();
					}
				}
			}
		});
	}

	
	//设置按钮标灰或启用
	private void setButtonsEnabled(boolean enabled){
		if(enabled){
			okButton.setBackgroundImage(swtResources.getImage(R.widget_buttonCls));
			okButton.setForeground(swtResources.getColor(R.color_black));
			okButton.setEnabled(enabled);
		}else{
			okButton.setForeground(swtResources.getColor(R.color_gray6));
			okButton.setBackgroundImage(swtResources.getImage(R.widget_buttonDisabled));
			okButton.setEnabled(enabled);
		}
	}
	
	//获取选择的短语类别
	private String getSelectedCategoryId() {
		// Any exception while reading the combo leaves the id null.
		String categoryId = null;
		try {
			int selectionIndex = categoryCombo.getSelectionIndex();
			// Looks up the id under the selection index as a string, matching the keys set when
			// the categories load.
			categoryId = KSUtil.getString(categoryCombo.getData(selectionIndex+""));
		} catch (Exception e) {}
		return categoryId;
	}
	
	//注册类别选择事件
	public void bindCategoryListener (){
		SelectionAdapter selectionAdapter = new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
			   // Reloads with the shared map from the first page, keeping the perpage last set
			   // by loadPage.
			   if (e.widget.equals(categoryCombo)){ HashMap<String, Object> params = getQueryParams(); params.put("curpage", 1); loadPhrases(params);}
			}
		};
		this.categoryCombo.addSelectionListener(selectionAdapter);
	}
	
	/**
	 * 分页组件分页回调函数
	 * @param curPage   当前页
	 * @param pageSize     新的分页大小
	 */
	private void loadPage(int curPage, int pageSize) {
		// Mutates the single shared map, so the page size persists into later category reloads.
		HashMap<String, Object> params = getQueryParams();
		params.put("curpage", curPage);
		params.put("perpage", pageSize);
		loadPhrases(params);
	}
	

	// 提供公用的查询参数数据
	private HashMap<String, Object> getQueryParams() {
		// The first call seeds the page and size from the paging panel, so pagingPanel must
		// already exist.
		if(queryParams==null){
			queryParams = new HashMap<String, Object>();
			queryParams.put("curpage", pagingPanel.getInputPage());
			queryParams.put("perpage", pagingPanel.getPageSize());
		}
		// The cast holds because queryParams is only ever assigned a HashMap here.
		return (HashMap<String, Object>)queryParams;
	}
	
	@Override
	public boolean saveOrUpate(){
		// With no live selection nothing is sent, yet the dialog still closes and returns true.
		if(selectedText != null && !selectedText.isDisposed()){
			Event event = new Event();
			event.data = selectedText.getText().trim();
			listener.handleEvent(event);
		}
		close();
		return true;
	}
}
