/*
 * Shared base for the visitor hover tips. Subclasses build contentPanel in createContent with rows
 * tagged by KS.NAME. showVisitorInfo then queries the visitor by wxId, turns the result into a
 * key/value map and pushes each entry into the matching row through fillControl. The tip is hidden
 * at the start of each query, and a later UI-thread task shows it only if the mouse is still over
 * a visitor item of the parent tree. titleLabel and tagList come from subclasses; when either is
 * null, the title update or the tag matching is skipped.
 */
package cn.jalsavel.main.dialoglist.Micro;

import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSCombo;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.dialoglist.KTree.KLastItem;
import cn.jalsavel.main.dialoglist.KTree.KTree;
import cn.jalsavel.main.dialoglist.KTree.KVItem;
import cn.jalsavel.main.dialoglist.VTree.KSTree;
import cn.jalsavel.main.dialoglist.VTree.KSVItem;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.main.status.SystemPShell;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.weixin.WxTagsForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorInfoForm;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 微信的Tip.
 */
public abstract class KSPublicTip  extends SystemPShell{
	
	//父控件.
	protected Composite parentComposite;
	
	/**
	 * Width hint in pixels for contentPanel; the subclasses set it to 340.
	 */
	protected Integer tipWidth;
	
	//记录最新查询的标签列表.
	protected List<WxTagsForm> tagList;
	
	//记录需要赋值的Panel.
	protected KsEnableVisiblePanel contentPanel;
	
	//账号类型的标题Label.
	protected CLabel titleLabel;
	
	private Point anchorPoint;
	
	private Rectangle anchorBounds;
	
	/**
	 * 构造实例.
	 * @param parentComposite
	 * @param parentShell
	 * @param style
	 */
	public KSPublicTip(Composite parentComposite, Shell parentShell, int style) {
		super(parentShell,style);
		this.parentComposite=parentComposite;
	}
	
	//--------------------------------------查询展示数据----------------------------------------
	
	//记录查询到的结果.
	private WxVisitorInfoForm visitorInfo;
	
	/**
	 * Filled by getShortcutCtrl on first use.
	 */
	private ShortcutCtrl shortcutCtrl;
	
	/**
	 * 异步显示访客信息.<br>
	 * 通过异步显示, 可以在获取数据后再判断展示tip
	 * @param visitorDialogForm
	 * @param point
	 * @param bounds
	 */
	public void showVisitorInfo(WxVisitorDialogForm visitorDialogForm, Point point, Rectangle bounds) {
		try{
			anchorPoint = point;
			anchorBounds = bounds;
			// Hides any earlier tip so old values are not shown while the new query is pending.
			setVisible(false);
			Map<String,Object> map=new HashMap<String, Object>();
			map.put("wxId", visitorDialogForm.getWxId());
			String cmdName="wx_queryVisitorInfo";
			// KS.isNewLongurl picks the alternate command name; the parameters stay the same.
			if(KS.isNewLongurl) cmdName="wechat_queryVisitorInfo"; 
			Integer accountType = visitorDialogForm.getAccountType();
			// Account types 3 to 7 each get their own title text, and any other value gets the
			// default. The title changes only if a subclass set titleLabel.
			if(titleLabel!=null && NumberUtils.isEqualsInt(accountType, 4)){
				titleLabel.setText("来源微博");
			}else if(titleLabel!=null && NumberUtils.isEqualsInt(accountType, 3)){
				titleLabel.setText("微信小程序");
			}else if(titleLabel!=null && NumberUtils.isEqualsInt(accountType, 5)){
				titleLabel.setText("抖音企业号");
			}else if(titleLabel!=null && NumberUtils.isEqualsInt(accountType, 6)){
				titleLabel.setText("接入场景:");
				}else if(titleLabel!=null && NumberUtils.isEqualsInt(accountType, 7)){
					titleLabel.setText("企业名称:");
			} else if (titleLabel != null) {
				titleLabel.setText("公  众  号");
			}
			map.put("channelType", KSMicroCtrl.getInstance().getAccoutnTypeStr(visitorDialogForm));
			getShortcutCtrl().editMicroDaumData(cmdName, map, new KsCommCommandImpl((Shell)this.getShell()) {
				
				@Override
				public void onResult(Object obj) {
					// Any other result type, including null, leaves the tip hidden.
					if(obj instanceof WxVisitorInfoForm){
						try{
							visitorInfo = (WxVisitorInfoForm) obj;
							if(visitorInfo == null) {
								visitorInfo = new WxVisitorInfoForm();
								return ;
							}
							// Starts from the bean's properties, then overrides the keys that need
							// display text; rows whose name has no key get "" in fillControl.
							Map<String,Object> m = KSUtil.setBean2Map(visitorInfo);
							Integer wxSex = visitorInfo.getWxSex();
							//实体中有java.sql.Timpstamp类型的时间，此类型的时间转换成string，只有year,month和day.
							m.put("lastDialogTime", KSUtil.dateToTimestampString(visitorInfo.getLastDialogTime()));
							// Sex 1 and 2 map to the man and woman messages, and 0 or null to
							// unknown; any other number keeps whatever setBean2Map put under
							// wxSex.
							if(wxSex != null) {
								if(wxSex == 1) m.put("wxSex", Messages.base_men);
								else if (wxSex == 0) m.put("wxSex", Messages.micro_unknown);
								else if(wxSex == 2) m.put("wxSex", Messages.base_women);
							}else m.put("wxSex", Messages.micro_unknown);
							//匹配对应的客服字段.
							String csIds = visitorInfo.getJoinCsIds();
							StringBuffer csNames = new StringBuffer();
							// Each id in csIds is compared with every known customer id, so "12,7"
							// yields the name of customer 12 then 7, comma-joined; an id with no
							// match adds nothing.
							if (StringUtils.isNotBlank(csIds)) {
								List<BaseCustInfoForm> baseCusts = getShortcutCtrl().memoryService.getCustomerList();
								String[] csIdsArray = csIds.split(",");
								if(csIdsArray != null && csIdsArray.length > 0) {
									for(String csId : csIdsArray) {
										for(BaseCustInfoForm csForm : baseCusts) {
											if(csId.equals(csForm.getBaseCustomerId().toString())) {
												if (csNames.length()>0) {
													csNames.append(",");
												}
												csNames.append(csForm.getBaseUserName());
											}
										}
									}
								}
							}
							
							//匹配标签.
							StringBuilder tagStr = new StringBuilder();
							// Names follow tagList order, not the order in tags, and the break
							// keeps duplicate ids from repeating a name. Example: tags "5,2" with
							// tagList [2,5] gives name-of-2, name-of-5.
							if(visitorInfo != null && tagList != null) {
								String tagIds = visitorInfo.getTags();
								if(tagIds != null) {
									String[] str = tagIds.split(",");
									for(WxTagsForm tag : tagList) {
										Long tagId = tag.getTagId();
										//匹配得到的tagIds是否匹配查询出来的标签数据.
										for(String temp : str) {
											if(tagId != null && tagId.equals(KSUtil.getLong(temp))){
												String name = KSUtil.getString(tag.getTagName());
												if(tagStr.length()>0) tagStr.append(",");
												tagStr.append(name);
												break;
											}
										}
									}
								}
							}
							
							String vcName = "";
							String wxCity = visitorInfo.getWxCity();
							// An empty city leaves vcName "" so the title is blank. Otherwise the
							// city goes into a channel-specific message, and types 3 and 6 and
							// unmatched types use the default message.
							if(KSUtil.isEmpty(wxCity)){
							}else if(NumberUtils.isEqualsInt(accountType, 4)){
								vcName = KSUtil.getPromptingString(Messages.micro_weibo, wxCity);
							}else if(NumberUtils.isEqualsInt(accountType, 5)){
								vcName = KSUtil.getPromptingString(Messages.micro_douyin, wxCity);
							}else if(NumberUtils.isEqualsInt(accountType, 7)){
								vcName = KSUtil.getPromptingString(Messages.micro_qywx,wxCity );
							}else{
								vcName = KSUtil.getPromptingString(Messages.micro_luser, wxCity);
							}
							// For type 6, the account row shows the subscribe-scene display value,
							// or a fixed scene value when the visitor has none.
							if(NumberUtils.isEqualsInt(accountType, 6)){
								if(KSUtil.isNotEmpty(visitorInfo.getWxSubscribeScene())) {
									m.put("accountName", CcConstant.WX_SUBSCRIBESCENE.getShowValue(visitorInfo.getWxSubscribeScene()));
								}else {
									m.put("accountName", CcConstant.WX_SUBSCRIBESCENE.WX_SUBSCRIBESCENE_SHIPH.getValue());
								}
							}
							
							setTitle(vcName);
							m.put("tags", tagStr.toString());
							m.put("joinCsIds", csNames.toString());
							m.put("lastDialogTime", KSUtil.dateToTimestampString(visitorInfo.getLastDialogTime()));
							
							// Every direct child of contentPanel is passed in; separators and
							// other children without KS.NAME are skipped inside fillControl.
							Control[] controls = contentPanel.getChildren();
							if (controls != null){
								for(Control control : controls){
									fillControl(control, m);
								}
							}
						}catch(Exception e){
							PrintInfoUtil.print(e);
						}
						// This still runs when filling failed, since the catch above only logs. It
						// is queued so it checks the mouse position after the result has arrived.
						getDisplay().asyncExec(new Runnable(){
							//鼠标下仍是访客项时才展示tip, 否则隐藏.
							@Override
							public void run() {
								try{
									// A null point or null bounds leaves the tip hidden.
									if((point != null) && bounds != null) {
										if(parentComposite instanceof KSTree) {
											if(((KSTree) parentComposite).getItemAtMouse() instanceof KSVItem){
												KSPublicTip.this.showAt(point, bounds);
											}else if(KSPublicTip.this != null && !KSPublicTip.this.isDisposed()){
												KSPublicTip.this.setVisible(false);
											}
										}else if(parentComposite instanceof KTree) {
											KItem kItem = ((KTree) parentComposite).getItemUnderMouse();
											if(kItem instanceof KVItem) 
												KSPublicTip.this.showAt(point, bounds);
											else if(kItem instanceof KLastItem)
												KSPublicTip.this.showAt(point, bounds);
											else if(KSPublicTip.this != null && !KSPublicTip.this.isDisposed()) 
												KSPublicTip.this.setVisible(false);
										}
									}
								}catch(Exception e){
									PrintInfoUtil.print(e);
								}
							}
						});
					}
				}
			});
		}catch(Throwable e){
			PrintInfoUtil.print("设置显示值", e);
		}
	}
	
	/**
	 * fill控件.
	 * @param control
	 * @param data
	 * @return
	 */
	protected Control fillControl(Control control,Map<String, Object> data){
		// Null or empty data leaves the control untouched and returns null.
		if (data == null || data.size()<1) return null;
		Control c = null;
		Object conData = control.getData(KS.NAME);
		if (conData != null){
			// The control's KS.NAME value is the lookup key; a missing key gives "" so stale text
			// is cleared.
			Object obj = data.get(conData);
			if (obj == null) obj = "";
			if (control instanceof Text){
				((Text)control).setText(KSUtil.getString(obj));
				// A "value" entry is only updated when the control already has one.
				if (control.getData("value") != null){
					control.setData("value", obj);
				}
				// A synthetic FocusOut lets focus-out listeners react to the new text.
				SWTUtil.doSwtEvent(control,SWT.FocusOut);
			}else if (control instanceof Label){
				// java.sql.Date is tested first because it is also a java.util.Date. Date-only
				// values get the short format, and other dates get the timestamp format.
				if (obj instanceof java.sql.Date){
					obj = KSUtil.dateToString((Date)obj);
				}else if (obj instanceof Date){
					obj = KSUtil.dateToTimestampString((Date)obj);
				}
				((Label)control).setText(KSUtil.getString(obj));
			}else if (control instanceof CLabel){
				((CLabel)control).setText(KSUtil.getString(obj));
			}else if (control instanceof Browser){
				((Browser)control).execute("setEditorContent(\""+KSUtil.string2Html((String)obj)+"\")");
			}else if (control instanceof CDateTime){
				if (obj instanceof Date){
					((CDateTime)control).setSelection((Date)obj);
				}else if (!"".equals(obj)){
					// Two parsers are tried in turn; if both return null, the raw string is set as
					// text.
					Date d = KSUtil.stringDateAndTimeToDate(obj.toString());
					if(d==null) d=KSUtil.stringDateAndTime(obj.toString());
					if (d != null){
						((CDateTime)control).setSelection(d);
					}else{
						((CDateTime)control).setTextDateAndTime(obj.toString(), true);
					}
				}else{
					((CDateTime)control).setSelection(null);
				}
			}else if (control instanceof KSCombo){
				((KSCombo)control).selectByValue(obj);
			}else if (control instanceof StyledText){
				((StyledText)control).setText(KSUtil.getString(obj));
			}else{
				// Controls of other types only get the value stored as data.
				control.setData("value", obj);
			}
		}
		return c;
	}
	
	/**
	 * get shortcutCtrl.
	 * @return
	 */
	protected ShortcutCtrl getShortcutCtrl() {
		// Looked up once from MainCtrl, then reused.
		if(shortcutCtrl == null) shortcutCtrl = MainCtrl.getInstance().getShortcutCtrl();
		return shortcutCtrl;
	}
}
