/*
 * Builds a panel with a painted toolbar holding two tabs, home and consult, above a stacked
 * content area. The content area switches between a message-notice panel and a conversation-record
 * panel. buildUi must be called after construction, since it creates the widgets that the
 * listeners and showPanel use. Each toolbar paint redraws both tabs from their state values (2 for
 * the shown tab, 0 for the other) and records their bounds. Mouse clicks are tested against those
 * bounds and switch panels through showPanel, which also updates the states and repaints the
 * toolbar.
 */
package cn.jalsavel.main.manual;

import cn.jalsavel.cs.controller.EteSysCtrl;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.main.message.KSMessageNotice;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class ManualCustomer extends Composite implements ResourceUiInterface{
	LocalMemoryService localMemoryService ;	
	private Composite contentComposite;	//内容容器
	private StackLayout stackLayout;	//栈布局
	private Composite toolbarComposite;	//工具栏容器
	
	protected KSMicroCtrl microCtrl;	//微管控
	
	private KSMessageNotice messageNotice;
	
	/**
	 * Null until the toolbar is first painted; click handling checks for null before hit-testing.
	 */
	private Rectangle homeTabBounds;//首页
	/**
	 * Starts at 2 because the notice panel is shown first; the consult state starts at 0.
	 */
	private int homeTabState=2;
	
	private ManaulMessageRecord messageRecord;
	private Rectangle consultTabBounds;//咨询
	private int consultTabState;

	/**
	 * Recorded before the class is matched, so an unrecognized class is still stored even though
	 * no panel changes.
	 */
	private Class currentPanelClass;
	
	public ManualCustomer(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		localMemoryService =LocalSourceCtrl.getInstance().getMemoryService();
	}
	
	public void buildUi(){
		//容器布局
		this.setLayout(frameUtil.createGridLayout(1));
		//工具栏
		toolbarComposite=new Composite(this, SWT.DOUBLE_BUFFERED);
		GridData compositeGridData=new GridData(GridData.FILL_HORIZONTAL);
		Image headImage=swtResources.getImage(SKINR.message_mBack);
		// The toolbar height follows the background image's height so the image fills it exactly.
		compositeGridData.heightHint=headImage.getBounds().height;
		toolbarComposite.setLayoutData(compositeGridData);
		toolbarComposite.setBackgroundImage(headImage);
		//内容容器
		contentComposite=new Composite(this, SWT.NONE);
		contentComposite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		contentComposite.setBackground(swtResources.getColor(cn.jalsavel.frame.ResourceUiInterface.R.color_white));
		stackLayout=new StackLayout();
		contentComposite.setLayout(stackLayout);
		//首页消息通知
		messageNotice=new KSMessageNotice(contentComposite, SWT.NONE);
		//会话记录
		messageRecord=new ManaulMessageRecord(contentComposite, SWT.NONE);
		// The record panel is refreshed once, when the UI is built.
		messageRecord.onRefresh();
		//保存微管控动作类
		microCtrl = KSMicroCtrl.getInstance();
		
		// The notice panel is shown first, matching the initial tab states.
		showPanel(KSMessageNotice.class);
		this.registerTabListeners();
	}
	private void registerTabListeners(){
		toolbarComposite.addPaintListener(new PaintListener(){
			public void paintControl(PaintEvent e) {
				// Both tab bounds are cleared and recomputed on every paint, so hit-testing always
				// uses the latest layout.
				ManualCustomer.this.consultTabBounds =null;//会话页签
				ManualCustomer.this.homeTabBounds=null;//首页
				GC gc = e.gc;
				gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
				int startX=5;	//起始位置
				Rectangle parentBounds= toolbarComposite.getClientArea();
				//计算起始高度
				Point extent= gc.textExtent(Messages.message_drecord);
				// Centers the text vertically, then moves it up 2 pixels. For example, a 30-pixel
				// toolbar with 16-pixel text starts at (30-16)/2-2 = 5.
				int oldY=(parentBounds.height-extent.y)/2 -2;
				Rectangle curBounds = new Rectangle(startX, oldY, 0, parentBounds.height);
				
				//首页页签
				ManualCustomer.this.homeTabBounds=frameUtil.drawTab(gc, "首页" , SKINR.message_mSel, homeTabState, curBounds);
				// Moves x past the home tab so the consult tab is drawn right after it.
				curBounds.x+=homeTabBounds.width;
				//咨询页签
				ManualCustomer.this.consultTabBounds =frameUtil.drawTab(gc, "咨询" , SKINR.message_mSel, consultTabState, curBounds);
				curBounds.x+=consultTabBounds.width;
				
			}});
		//鼠标点击响应动作
		MouseAdapter mouseAdapter=new MouseAdapter() {			
			public void mouseDown(MouseEvent e) {
				Point loc=new Point(e.x, e.y);
				// Both states start from the shown panel; the branch that matches then marks its own tab.
				consultTabState=(stackLayout.topControl==messageRecord)?2:0;
				homeTabState=(stackLayout.topControl==messageNotice)?2:0;
				// The consult tab is tested first; a click outside both tabs changes only the
				// states reset above.
				if(consultTabBounds!=null && consultTabBounds.contains(loc)){
					consultTabState=2;
					showPanel(ManaulMessageRecord.class);
					//重绘顶部工具栏
					toolbarComposite.redraw();
					//绑定视图信息
					EteSysCtrl.getInstance().bindRecordView(messageRecord);
					
				}else if(homeTabBounds!=null && homeTabBounds.contains(loc)){

					homeTabState=2;
					showPanel(KSMessageNotice.class);
					//重绘顶部工具栏
					toolbarComposite.redraw();
					
				}
				
			}
		};
		//设置鼠标事件
		toolbarComposite.addMouseListener(mouseAdapter);
	}
	
	/**
	 * 消息通知打开时调用
	 */
	private void onNoticeShown() {
		

	}
	
	//显示面板
	public void showPanel(Class panelClazz){
		//显示组件
		Composite showComposite=null;
		//保存当前显示的panel的class对象
		currentPanelClass=panelClazz;
		
		if(panelClazz.equals(ManaulMessageRecord.class)){	//会话记录
			// Showing the record panel clears the controller's window-opened flag if it was set.
			if(EteSysCtrl.getInstance().getWindowOpened()){
				EteSysCtrl.getInstance().setWindowOpened(false);
			}
			showComposite=messageRecord;
			consultTabState=2;
			homeTabState=0;
		}else if(panelClazz.equals(KSMessageNotice.class)){	//通知消息
			showComposite=messageNotice;
			homeTabState=2;
			consultTabState=0;
			this.onNoticeShown();	//打开消息通知处理
		}
		// Only the two known panel classes change the stack; any other class leaves the view as it
		// is.
		if(showComposite!=null){	//显示指定面板
			stackLayout.topControl=showComposite;
			// The stack layout shows its new top control only after layout() runs; the toolbar
			// redraw then updates the tab highlights.
			contentComposite.layout();
			toolbarComposite.redraw();
		}
		
	}

	
	
	public Class getCurrentPanelClass(){
		return currentPanelClass;
	}
	
	@Override
	public void refreshSkin() {

	}

	@Override
	public void initData() {

	}

	@Override
	public boolean saveOrUpate() {
		return false;
	}
	public ManaulMessageRecord getMessageRecord() {
		return messageRecord;
	}
}
