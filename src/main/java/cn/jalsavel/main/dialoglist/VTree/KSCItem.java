/*
 * Extends the tree list item with the texts, hit-test rectangles, unread count and checked flag
 * that a dialog-list row carries, and turns mouse clicks on that row into actions. Callers store
 * each icon rectangle through its setter. handleClick later tests the event point against the
 * email, customer-ID and mobile rectangles in that order. For a customer form user object it then
 * opens a mail reply, a colleague history or an SMS window. The background colour is kept in this
 * class's own field rather than in the inherited one.
 */
package cn.jalsavel.main.dialoglist.VTree;

import cn.jalsavel.cs.maintool.note.NoteSendNoteShell;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.DialogListCtrl;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.n6.mc.McCustInfoForm;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

/**
 * 具备Checkbox功能的列表Item
 */
public class KSCItem extends KSItem {

	private static final long serialVersionUID = 1891755516807579632L;

	/** 对话列表控制器实例 */
	private DialogListCtrl dialogListCtrl;

	/** 标题 */
	private String title;

	/** 列表Item的位置 */
	private Rectangle itemBounds;

	/** 副标题 */
	private String subtitle;

	/** 备注 */
	private String remark;

	/** 历史对话摘要 */
	private String summary;

	/** 访客状态 */
	private String status;

	/** 客户ID位置 */
	private Rectangle customerIdBounds;

	/** 背景色 */
	private Color background2;
	
	/** 备注图标位置 */
	private Rectangle noteBounds;
	
	/** 邮件图标位置 */
	private Rectangle emailBounds;
	
	/** 手机图标位置 */
	private Rectangle mobileBounds;
	
	/** 关键字 */
	private String keyword;
	
	/** 未读消息数量 */
	private Integer badgeCount;
	
	/** 是否被选中 */
	private boolean checked;

	/**
	 * Becomes the last child of parentItem; KSItem's constructor takes the tree from the parent.
	 */
	public KSCItem(KSItem parentItem,Object userObject){
		super(parentItem,userObject);
	}

	/**
	 * A negative position, or one past the child count, appends the item instead of inserting it.
	 */
	public KSCItem(KSItem parentItem,Object userObject, int position) {
		super(parentItem, userObject, position);

	}

	/**
	 * Registers the item directly with the tree at the given position instead of under a parent.
	 */
	public KSCItem(KSTree tree,Object userObject, int position) {
		super(tree, userObject, position);
	}
	
	/**
	 * 鼠标事件
	 */
	public void handleClick(Event e){

		Object userObject = this.getUserObject();

		// SWT reports the left button as 1; each branch below acts only on it, so other buttons do
		// nothing.
		int buttonCode = e.button;

		// Any other user object type, including null, makes the click a no-op.
		if (userObject instanceof BaseCustInfoForm) {

			BaseCustInfoForm custInfoForm = (BaseCustInfoForm)userObject;
			// A rectangle left null because its setter was never called skips that branch; when
			// rectangles overlap, the earlier branch wins, in the order email, then customer ID,
			// then mobile.
			Rectangle bemailBounds = this.getEmailBounds();
			Rectangle bcustomerIdBounds = this.getCustomerIdBounds();
			Rectangle bmobileBounds = this.getMobileBounds();
			//鼠标左键 - 发送邮件
			if(buttonCode == 1 && bemailBounds != null && bemailBounds.contains(e.x, e.y)){
				// For a form that is neither PcCustomerInfo nor McCustInfoForm the map stays
				// empty, and the mail window opens with no receivers entry.
				Map<String,Object> map = new HashMap<String, Object>();
				if(custInfoForm instanceof PcCustomerInfo){
					PcCustomerInfo customerInfo = (PcCustomerInfo)custInfoForm;
					map.put("receivers",customerInfo.getEmail());
				}else if(custInfoForm instanceof McCustInfoForm){
					McCustInfoForm mcCustInfoForm = (McCustInfoForm)custInfoForm;
					map.put("receivers",mcCustInfoForm.getUserName());
				}
				MainCtrl.getInstance().getEmailCtrl().openSendmailReply(2, map);
				//鼠标左键 - 获取同事历史
			}else if(buttonCode == 1 && bcustomerIdBounds != null && bcustomerIdBounds.contains(e.x, e.y)){
				Integer cid = custInfoForm.getBaseCustomerId();
				MainCtrl.getInstance().openColleagueHistory(cid);
				//发送短信
			}else if(buttonCode == 1 && bmobileBounds != null && bmobileBounds.contains(e.x, e.y)){

				// Stays null unless the form is a PcCustomerInfo with a non-empty mobile; in that
				// case it holds the number at index 0 and the display name at index 1.
				String[] customerInfo = null;
				//只有用户端有手机号码
				if(custInfoForm instanceof PcCustomerInfo){
					PcCustomerInfo customerInfo2 = (PcCustomerInfo)custInfoForm;
					String number = customerInfo2.getMobile();
					if(KSUtil.isNotEmpty(number)){
						customerInfo = new String[2];
						customerInfo[0] = number;
						customerInfo[1] = SystemFrame.getInstance().getCustomerDisplayName(custInfoForm);
					}
				}
				// The SMS window opens even when customerInfo is still null.
				NoteSendNoteShell.show(getShell(), customerInfo);
			}
		}
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Rectangle getItemBounds() {
		return itemBounds;
	}
	public void setItemBounds(Rectangle itemBounds) {
		this.itemBounds = itemBounds;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Rectangle getCustomerIdBounds() {
		return customerIdBounds;
	}
	public void setCustomerIdBounds(Rectangle customerIdBounds) {
		this.customerIdBounds = customerIdBounds;
	}
	public void setDialogListCtrl(DialogListCtrl dialogListCtrl) {
		this.dialogListCtrl = dialogListCtrl;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public Rectangle getNoteBounds() {
		return noteBounds;
	}
	public void setNoteBounds(Rectangle noteBounds) {
		this.noteBounds = noteBounds;
	}
	public Integer getBadgeCount() {
		return badgeCount;
	}
	public void setBadgeCount(Integer badgeCount) {
		this.badgeCount = badgeCount;
	}
	public Rectangle getEmailBounds() {
		return emailBounds;
	}
	public void setEmailBounds(Rectangle emailBounds) {
		this.emailBounds = emailBounds;
	}
	/**
	 * Reads background2, not the field that KSItem's getBackground returns, so both accessors here
	 * must stay overridden together or a colour set through one would be missed by the other.
	 */
	@Override
	public Color getBackground() {
		return background2;
	}
	@Override
	public void setBackground(Color background) {
		this.background2 = background;
	}
	public Rectangle getMobileBounds() {
		return mobileBounds;
	}
	public void setMobileBounds(Rectangle mobileBounds) {
		this.mobileBounds = mobileBounds;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}


}
