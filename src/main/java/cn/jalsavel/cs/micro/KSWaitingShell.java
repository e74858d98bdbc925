/*
 * Shows a fixed-size window that lists waiting visitors page by page and lets the user insert,
 * defer or refresh them. initData asks KSMicroCtrl for one page using the shared query form. Its
 * callback runs fillTable, which rebuilds the table and skips visitors already accepted locally.
 * The paging panel writes the new page and size into that same form through setPage and then
 * reloads. The three header links share one listener, and it reads the chosen rows back through
 * the selection helpers at the end of the class.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.ui.CreatePagingPanel;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.ktable.CheckForm;
import cn.jalsavel.frame.ktable.KSTable;
import cn.jalsavel.frame.ktable.KSTableModel;
import cn.jalsavel.frame.ktable.KsTableColumn;
import cn.jalsavel.frame.ktable.KsTableItem;
import cn.jalsavel.frame.ktable.KsTableItemCell;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.query.WxDialogQueryForm;
import cn.jalsavel.web.form.weixin.WxVisitorWaitingForm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * 类描述： 待接入用户
 */
public class KSWaitingShell extends KSFrame2015 {
	
	/**
	 * Shared singleton controller; it queries and inserts visitors and exposes localMicroIml for
	 * the accepted-record lookup and deferral.
	 */
	private KSMicroCtrl microCtrl = KSMicroCtrl.getInstance();
	private CLabel insertLabel;
	private CLabel yearnLabel;
	private CLabel refreshLabel;

	/**
	 * Row 0 is the header and data rows start at row 1, as fillTable and isDataLoaded both assume.
	 */
	private KSTable waitingTable;
	protected KSTableModel tableModel;
	
	/**
	 * Created lazily by getQueryForm and reused, so the page and size set by setPage survive each
	 * reload.
	 */
	private WxDialogQueryForm queryForm;
	private CreatePagingPanel pagingPanel;
	/**
	 * Replaced only when the table reports a non-empty selection, so a row picked earlier stays
	 * here when nothing is selected now.
	 */
	private KsTableItem selectedItem;
	
	public KSWaitingShell(Shell parent) {
		super(parent.getShell(), SWT.NONE);
		this.maxButtonVisible = false;
		this.titleCentered = true;
		this.resizable = false;
		
		//标题
		this.initWindow(Messages.micro_waiting);
	}
	
	/**
	 * 创建对话框工作面板
	 * @param bodyCanvas 工作面
	 */
	@Override
	public void createBody(Composite bodyCanvas) {
		//创建头部
		GridData headGridData = new GridData(GridData.FILL_HORIZONTAL);
		headGridData.heightHint = 30;
		this.bodyCanvas.setLayoutData(headGridData);
		this.bodyCanvas.setBackground(this.swtResources.getColor(R.color_blue37));
		
		Composite headComp = new Composite(bodyCanvas, SWT.NONE);
		Image bgImage = swtResources.getImage(R.microImg_wtolbg);
		GridData headCompGd = new GridData(GridData.FILL_HORIZONTAL);
		// Header height follows the background image's height, so the whole image shows.
		headCompGd.heightHint = bgImage.getBounds().height;
		headComp.setLayoutData(headCompGd);
		GridLayout headCompGl = this.frameUtil.createGridLayout(5);
		headCompGl.marginRight = 15;
		headComp.setLayout(headCompGl);
		headComp.setBackgroundImage(swtResources.getImage(R.microImg_wtolbg));
		// INHERIT_FORCE makes the child labels paint over the header's background image instead of
		// their own background.
		headComp.setBackgroundMode(SWT.INHERIT_FORCE);
		
		//抬头文字
		this.projectGuiUtil.createCLabel(headComp,Messages.micro_waitingtip, R.microImg_sigh);
		
		//填充
		Composite filledComp = this.frameUtil.createFilledComposite(headComp);
		// The grid has five columns: tip label, this filler, and three links. The filler takes the
		// spare width and pushes the links to the right edge.
		GridData filledCompGd = new GridData(GridData.FILL, GridData.CENTER, true, true);
		filledComp.setLayoutData(filledCompGd);
		
		//插入访客
		this.insertLabel = this.projectGuiUtil.createCLabelLink(headComp,SWT.NONE, Messages.micro_insert, R.microImg_insert);
		//暂缓
		this.yearnLabel = this.projectGuiUtil.createCLabelLink(headComp,SWT.NONE, Messages.micro_yearn, R.microImg_yearn);
		//刷新
		this.refreshLabel = this.projectGuiUtil.createCLabelLink(headComp,SWT.NONE, Messages.micro_refresh, R.microImg_refresh);

		//创建表格
		this.createTable(bodyCanvas);
		
		//创建分页面板
		this.createPagingPanel(bodyCanvas);
		
		//添加确定、取消按钮
		this.addTwoButtons(bodyCanvas, null, null);
		
		//添加事件
		addListeners();
	}
	
	/**
	 * 添加事件
	 */
	public void addListeners() {
		// One listener serves all three links and picks the action by comparing e.widget with each
		// label.
		MouseClickListener mcl = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				Widget widget = e.widget;
				
				//插入访客
				if (widget.equals(insertLabel)) {
					List<WxVisitorWaitingForm> list = getSelectedValues(waitingTable,WxVisitorWaitingForm.class);
					if(list != null && list.size() >= 1) {
						// The controller gets every selected form, and the window closes only when
						// its command calls back.
						microCtrl.insertWaitingVisitors(list,new KsCommCommandImpl(KSWaitingShell.this) {
							@Override
							public void execute(Object object) {
								// The close is queued on the display thread rather than run inside
								// the callback directly.
								Display.getDefault().asyncExec(new Runnable(){
					            	@Override
					            	public void run(){
					            		KSWaitingShell.this.close();
					            	}
					            });
							};
							
						});
						
					} else {
						KSPromptDialog.showNoSelectionError(getShell());
					}
					
				} 
				
				//暂缓
				else if (widget.equals(yearnLabel)) {
					List<WxVisitorWaitingForm> list = getSelectedValues(waitingTable,WxVisitorWaitingForm.class);
					
					if(list != null && list.size() >= 1) {
						// Each selected visitor is deferred through the local implementation one
						// by one, and only then is the table reloaded.
						for (WxVisitorWaitingForm wf : list) {
							microCtrl.localMicroIml.deferVisitor(wf);
						}
						
						initData();
					} else {
						KSPromptDialog.showNoSelectionError(getShell());
					}
				}
				
				//刷新
				else if (widget.equals(refreshLabel)) {
					
					initData();
					
				}
				
			}
		};
		
		this.insertLabel.addMouseListener(mcl);
		this.yearnLabel.addMouseListener(mcl);
		this.refreshLabel.addMouseListener(mcl);
	}
		
	/**
	 * 新建表格
	 */
	private void createTable(Composite bodyCanvas) {
		
		this.waitingTable = new KSTable(bodyCanvas, 197376);
		this.waitingTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Color backgroundColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		this.waitingTable.setBackground(backgroundColor);
		this.waitingTable.setColorTopBorder(KSTableModel.getRegisteredColor("tableheadtop"));//表头的上边框色
		this.waitingTable.setColorLeftBorder(backgroundColor);
		this.waitingTable.setColorRightBorder(backgroundColor);
		
		tableModel = new KSTableModel();
		this.waitingTable.setModel(tableModel);
		
		// Keys are listed in column order, and column 0 holds the running index. Six headers take
		// colIndex from 1 to 7, which matches the seven keys passed to setColumnCount.
		List<String> colKeys = new ArrayList<String>();
		int colIndex = 1;
		colKeys.add("indexNo");
		new KsTableColumn(this.waitingTable, 0, colIndex, KSUtil.getString(Messages.micro_nickname)).setColumnWidth(colIndex++, 115);
		colKeys.add("leaveTime");
		new KsTableColumn(this.waitingTable, 0, colIndex, KSUtil.getString(Messages.micro_actual)).setColumnWidth(colIndex++, 80);
		colKeys.add("status");
		new KsTableColumn(this.waitingTable, 0, colIndex, KSUtil.getString(Messages.micro_area)).setColumnWidth(colIndex++, 90);
		colKeys.add("username");
		new KsTableColumn(this.waitingTable, 0, colIndex, KSUtil.getString(Messages.micro_news)).setColumnWidth(colIndex++, 170);
		colKeys.add("email");
		new KsTableColumn(this.waitingTable, 0, colIndex, KSUtil.getString(Messages.micro_newsnum)).setColumnWidth(colIndex++, 80);
		colKeys.add("qq");
		new KsTableColumn(this.waitingTable, 0, colIndex, KSUtil.getString(Messages.micro_time)).setColumnWidth(colIndex++, 80);	
		colKeys.add("cusName");
		
		tableModel.setColumnCount(colKeys.size());//设置列数
		tableModel.setColumnKeys(colKeys);//设置列和实体属性的对应关系
		
	}
	
	/** 初始化数据 */
	@Override
	public void initData() {
		this.setProgressVisible(true);// 显示进度条
		// The reply is handed to fillTable through the command; this method itself returns at
		// once.
		microCtrl.queryWaitingVisitors(getQueryForm(),new KsCommCommandImpl(this) {
			
			@Override
			@SuppressWarnings("unchecked")
			public void execute(Object object) {
				QueryResult<WxVisitorWaitingForm> queryResult = (QueryResult<WxVisitorWaitingForm>) object;
				fillTable(queryResult);
			}
		});
		
	}
	
	/** 等待列表是否已有数据（数据行从第1行开始） */
	public boolean isDataLoaded() {
		// Row 1 is the first data row, so a non-null item there means at least one visitor is
		// shown.
		return waitingTable.getItem(1) != null;
	}
	
	/** 填充表格数据 */
	private void fillTable(QueryResult<WxVisitorWaitingForm> queryResult) {
		
		// The query reply can arrive after the window has closed, and this return keeps it from
		// touching the table then.
		if(this.isClosed()) {
			return;
		}
		
		Integer curPage = queryResult.getCurPage();
		Integer pageSize = queryResult.getPageSize();
		Integer totalrecord = queryResult.getTotalrecord();
		
		//重新计算分页
		if(this.pagingPanel != null) {
			// Paging controls are recomputed from the reply, not from the query form.
			this.pagingPanel.computePaging(curPage, pageSize, totalrecord);
		}
		
		//原先的列表置空
		this.waitingTable.removeAllItems();
				
		List<WxVisitorWaitingForm> list = queryResult.getResultlist();
		if(list != null) {
			
			// Index numbers continue across pages, for example page 3 with size 20 starts at
			// (3-1)*20+1 = 41.
			int indexNo = (curPage-1) * pageSize +1;
			int rowNo = 1;
			int cellColNo = 1;
			// One extra row holds the header. Each skipped visitor lowers the count by one, so 5
			// results with 2 accepted give 6, then 4: the header plus 3 rows.
			this.tableModel.setRowCount(list.size() + 1);//设置记录数
			
			for (WxVisitorWaitingForm data : list) {
				//已接入队列则不显示
				Long csTranRecId = data.getLastRecId();
				
				// An accepted visitor uses neither indexNo nor rowNo, so the visible rows stay
				// contiguous and numbered without gaps.
				if(((KSMicroCtrl)this.microCtrl).localMicroIml.getAcceptedTranRec(csTranRecId) != null) {
					this.tableModel.setRowCount(this.tableModel.getRowCount() - 1);
					continue;
				}
				
				cellColNo = 1;
				KsTableItem item = new KsTableItem(this.waitingTable,SWT.NONE);
				this.waitingTable.putItem(rowNo, item);
				((CheckForm)this.tableModel.doGetContentAt(0, rowNo)).text = String.valueOf(indexNo);
				// The whole form is stored on the row under KS.VALUE, where all three selection
				// helpers read it back.
				item.setData(KS.VALUE, data);
				
				new KsTableItemCell(item, rowNo, cellColNo++, KSUtil.getString(data.getWxNick()));
				new KsTableItemCell(item, rowNo, cellColNo++, KSUtil.getString(data.getRealName()));
				new KsTableItemCell(item, rowNo, cellColNo++, KSUtil.getString(data.getWxCity()));
				new KsTableItemCell(item, rowNo, cellColNo++, KSUtil.getString(getMessageSummary(data.getLastNews())));
				new KsTableItemCell(item, rowNo, cellColNo++, KSUtil.getString(data.getNewsNum()));
				new KsTableItemCell(item, rowNo, cellColNo++, KSUtil.dateToTimestampString(data.getTranTime()));
				
				indexNo ++;
				rowNo ++;
			}
		} else {
			// With no result list, only the header row remains.
			this.tableModel.setRowCount(1);//设置记录数
		}
		
		// 初始化表格
		this.tableModel.initialize();
		if (!this.waitingTable.isDisposed()) {
			this.waitingTable.redraw();
		}
		
	}
	
	/**
	 * The stored last message is WeChat XML parsed into a map. MsgType is matched without regard
	 * to case. Text returns the Content value, image, voice and video return a bracketed label,
	 * and a missing or other type returns an empty string.
	 */
	private String getMessageSummary(String xml) {
		//将微信的xml请求报文转换成Map
		if(xml == null) {
			return "";
		}
		
		Map<String,String> requestMap = HtmlUtil.analyzeWxXml2Map(xml);
		String MsgType = StringUtils.trimToNull(requestMap.get("MsgType"));
		if(MsgType != null) {
			if("text".equalsIgnoreCase(MsgType)) {
				return requestMap.get("Content");
			} else if("image".equalsIgnoreCase(MsgType)) {
				return"[图片]";
			} else if("voice".equalsIgnoreCase(MsgType)) {
				return"[语音]";
			} else if("video".equalsIgnoreCase(MsgType)) {
				return"[视频]";
			}
		}
		return "";
		
	}
	
	/**创建分页按钮集 */
	private void createPagingPanel(Composite bodyCanvas) {
		// Each page change is routed to setPage, which reloads through initData.
		this.pagingPanel = new CreatePagingPanel(bodyCanvas, true) {
			@Override
			public void onPageChanged(int newPage, int newSize) {
				setPage(newPage, newSize);
			}
		};
		//添加GUI
		Composite panel = this.pagingPanel.getPanel();
		GridData pagingPanelGd = new GridData(20, SWT.DEFAULT);
		panel.setLayoutData(pagingPanelGd);
		panel.setLayout(new FillLayout());
	}
	
	private void setPage(int newPage, int newSize) {
		// The shared form is changed in place, so later refreshes stay on this page and size.
		WxDialogQueryForm wqf = this.getQueryForm();
		wqf.setCurPage(newPage);
		wqf.setPageSize(newSize);
		//初始化数据
		this.initData();
	}
	
	/** 获取查询对象 */
	public WxDialogQueryForm getQueryForm() {
		// On first use the form starts at page 1 with 20 rows per page.
		if (this.queryForm == null) {
			this.queryForm = new WxDialogQueryForm();
			this.queryForm.setCurPage(1);
			this.queryForm.setPageSize(20);
			return this.queryForm;
		}else {
			return this.queryForm;
		}
	}
	

	/**
	 * 获取表格中选择项的数据对象
	 * @return 选择项的数据对象; 若无选中项, 返回null
	 */
	public Object getSelectedData(KSTable table) {
		// Returns the data of the first selected row, or of the remembered selectedItem when
		// nothing is selected now. Any throwable is printed and null is returned.
		Object formObject = null;
		try {
			int[] indices = table.getRowSelection();
			if (indices != null && indices.length > 0) {
				this.selectedItem = table.getItem(indices[0]);
			}
			
			if (this.selectedItem == null)
				return formObject;
	
			KsTableItem firstItem = this.selectedItem;

			return firstItem != null ? firstItem.getData(KS.VALUE) : formObject;
		} catch (Throwable e) {
			PrintInfoUtil.print(e);
		}
		return formObject;
	}
	
	/**
	 * 获取表格中选择项某个实体属性的列表（该属性为普通类型，如String、Integer、Date等）
	 * @param propertyName 实体属性名称
	 * @return 选择项的某个实体属性的列表
	 */
	public List<Object> getSelectedPropertyValues(KSTable table,String propertyName) {
		
		List<Object> valueList = null;
		// A null table or empty property name gives null rather than an empty list.
		if (table == null || KSUtil.isEmpty(propertyName)) {
			return valueList;
		}
		
		int[] indices = table.getRowSelection();
		if (indices != null && indices.length > 0) {
			this.selectedItem = table.getItem(indices[0]);
		}
		
		try {
			valueList = new ArrayList<Object>();
			
			KsTableItem[] selectedArray = table.getSelectedItems(this.selectedItem);
			// The getter name is built from the property name, for example "wxNick" becomes
			// "getWxNick". getDeclaredMethod finds only methods declared on the object's own
			// class.
			String getStr = "get" + propertyName.substring(0, 1).toUpperCase()
					+ propertyName.substring(1);
			PrintInfoUtil.print(" getStr: " + getStr);
			if (selectedArray != null && selectedArray.length > 0) {
				for (KsTableItem item : selectedArray) {
					Object object = item.getData(KS.VALUE);
					Method method = object.getClass()
							.getDeclaredMethod(getStr);
					
					Object value = method.invoke(object);
					valueList.add(value);
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}

		return valueList;
	}
	
	/**
	 * 获取表格中选择项的数据对象的列表
	 * @param table 表格
	 * @return 选择项的数据对象列表; 若表格为null, 返回null
	 */
	public <T> List<T> getSelectedValues(KSTable table,Class<T> clz) {
		
		// A null table gives null, and otherwise the result is a list that may be empty. clz only
		// fixes T, and the cast below does no runtime check.
		List<T> formList = null;
		if(table == null) {
			return formList;
		}
		
		int[] indices = table.getRowSelection();
		if (indices != null && indices.length > 0) {
			this.selectedItem = table.getItem(indices[0]);
		}
		
		try {
			formList = new ArrayList<T>();
			
			// The remembered selectedItem is passed to the table along with the request for all
			// selected items.
			KsTableItem[] selectedArray = table.getSelectedItems(this.selectedItem);
			
			if (selectedArray != null && selectedArray.length > 0) {
				for (KsTableItem item : selectedArray) {
					
					@SuppressWarnings("unchecked")
					T object = (T) item.getData(KS.VALUE);
					
					formList.add(object);
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}

		return formList;
	}
}
